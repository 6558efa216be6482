package com.lanvalix.fsc.jbosshelper.system;

/**
 * Specifies a mechanism for getting a class's Class object when 
 * it could not be found by the class loader.
 */
public interface ClassNotFoundHandler {

	/**
	 * Attempts to load a class after the default loader failed to find it.
	 * If null is returned, the originating exception is thrown by the caller.
	 * 
	 * @param classLoader the current class loader 
	 * @param className the name of the class to load, not null
	 * @return the loaded class, or null
	 * @throws ClassNotFoundException if the class was unable to be loaded
	 */
    public Class loadClass(ClassLoader classLoader, String className)
			throws ClassNotFoundException;
}
