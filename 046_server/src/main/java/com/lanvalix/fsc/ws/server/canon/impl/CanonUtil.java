package com.lanvalix.fsc.ws.server.canon.impl;

import com.lanvalix.fsc.ws.client.canon.CanonRedirector;

public class CanonUtil {
	
	/** 
	 * Finds the redirector class and creates a new instance.
	 * 
	 * @param impl The implementation class that should
	 * 	be checked for the redirector class.
	 * @return A new instance of the class referenced by the given
	 * 	implementation class; null if no redirector class found.
	 * @throws InstantiationException If an issue occurs creating
	 * 	the new instance.
	 */
	public static Object getRedirectorInstance(Class<?> impl) throws InstantiationException {
		Object result = null;
		Class<?> clazz = findRedirectorImplClass(impl);
		if (clazz != null) {
			try {
				// newInstance needs an accessible no-argument constructor. An
				// IllegalAccessException is rewrapped so callers only have to handle
				// InstantiationException, and its cause is kept only as message text.
				result = clazz.newInstance();
			} catch (InstantiationException e) {
				throw e;
			} catch (IllegalAccessException e) {
				throw new InstantiationException("Could not instantiate " + clazz.getName() + " due to an IllegalAccessException exception: " + e.getLocalizedMessage());
			}
		}
		return result;
	}
	
	/**
	 * Searches for the CanonRedirector annotation on the given
	 * class to check for a redirector class.
	 * 
	 * @param impl The implementation class for which the
	 * 	canon redirector class should be searched.
	 * @return The class from the <code>CanonRedirector</code> annotation
	 * 	or null if none found.
	 */
	public static Class<?> findRedirectorImplClass(Class<?> impl) {
		Class<?> result = null;
		// impl must not be null. A class without the annotation yields null, so callers must check
		// the result before using it.
		CanonRedirector	redirector = impl.getAnnotation(CanonRedirector.class);
		if (redirector != null) {
			result = redirector.value();
		}
		return result;
	}
}
