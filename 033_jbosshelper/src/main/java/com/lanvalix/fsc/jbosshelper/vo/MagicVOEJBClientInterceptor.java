package com.lanvalix.fsc.jbosshelper.vo;

import org.jboss.ejb.plugins.AbstractInterceptor;
import org.jboss.invocation.Invocation;

/**
 * EJB2 interceptor which swaps the thread context class loader
 * for the duration of the invocation.
 */
public final class MagicVOEJBClientInterceptor extends AbstractInterceptor {

	private static final long serialVersionUID = 1L;
	private static final MagicVOEJBClientInterceptor singleton = new MagicVOEJBClientInterceptor();
	private final transient MagicVOContextClassLoader contextLoader = new MagicVOContextClassLoader(getClass().getClassLoader());

	/**
	 * {@inheritDoc}
	 */
	public Object invoke(Invocation invocation) throws Exception {
		Object result;

		Thread myThread = Thread.currentThread();
		//retain the old class loader and restore it once the rest of the chain has run
		ClassLoader restoreContextLoader = myThread.getContextClassLoader();
		try {
			myThread.setContextClassLoader(this.contextLoader);
			result = super.invoke(invocation);
		} finally {
			// Restored in finally, even when the rest of the chain throws.
			myThread.setContextClassLoader(restoreContextLoader);
		}

		return result;
	}

	/**
	 * Deserialization of this class results in a singleton.
	 * @return The singleton.
	 */
	Object readResolve() {
		// Every deserialized instance collapses to this one.
		return singleton;
	}  

	/**
	 * {@inheritDoc}
	 */
	public String getName() {
		return MagicVOEJB3ClientInterceptor.class.getSimpleName();
	}

}
