package com.lanvalix.fsc.jbosshelper.vo;

import java.io.Serializable;

import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.joinpoint.Invocation;

public final class MagicVOEJB3ClientInterceptor implements Interceptor, Serializable {
	
	private static final long serialVersionUID = 1L;
	private static final MagicVOEJB3ClientInterceptor singleton = new MagicVOEJB3ClientInterceptor();
	/**
	 * Transient, so it is not serialized. readResolve swaps any deserialized copy for the
	 * singleton, which has a loader.
	 */
	private final transient MagicVOContextClassLoader contextLoader = new MagicVOContextClassLoader(getClass().getClassLoader());
	
	/** {@inheritDoc} */
	public Object invoke(Invocation invocation) throws Throwable {
		Object result;
		
		Thread myThread = Thread.currentThread();
		//retain the old class loader and override the context loader with our loader,
		//which can generate the implementation of the VO class, for the rest of the chain
		ClassLoader restoreContextLoader = myThread.getContextClassLoader();
		try {
			myThread.setContextClassLoader(this.contextLoader);
			result = invocation.invokeNext();
		} finally {
			// Restored in finally, so an exception from the chain does not leave the thread on the
			// MagicVO loader.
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
