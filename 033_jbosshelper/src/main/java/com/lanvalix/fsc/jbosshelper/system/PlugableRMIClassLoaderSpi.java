package com.lanvalix.fsc.jbosshelper.system;

import java.net.MalformedURLException;
import java.rmi.server.RMIClassLoaderSpi;

import org.jboss.system.JBossRMIClassLoader;

/**
 * PlugableRMIClassLoaderSpi attempt to allow for a secondary classloader for 
 * classes that span out to different jvms.
 */
public class PlugableRMIClassLoaderSpi extends JBossRMIClassLoader {
	
	private static ClassNotFoundHandler notFoundHandler = null;
	
	
    /**
     * RMIClassLoader reads the java.rmi.server.RMIClassLoaderSpi property once, when it chooses
     * its provider, so call this before the first RMI class load.
     */
    public static void registerAsDefaultRMIClassLoader() {
    	System.setProperty(RMIClassLoaderSpi.class.getName(),
                PlugableRMIClassLoaderSpi.class.getName());
    }
    
    /**
     * Sets the callback used when an exception is thrown by
     * the default loader.
     */
    public static void setNotFoundHandler(ClassNotFoundHandler handler) {
    	notFoundHandler = handler;
    }	
	
    /**
     * loadClass will utilize the standard JBossRMIClassLoader loadClass.
     * If that method fails with ClassNotFoundException, then the notFoundHandler
     * will at least be called. 
     */
    @Override
    public Class<?> loadClass(String codebase, String name, ClassLoader defaultClassLoader) throws MalformedURLException, ClassNotFoundException {
        Class result = null;
    	try {
        	result = super.loadClass(codebase, name, defaultClassLoader);
    	} catch (ClassNotFoundException cnfe) {
    		// Read the static handler once, so a concurrent setNotFoundHandler cannot change it
    		// between the null check and the call.
    		ClassNotFoundHandler handler = notFoundHandler;
    		if (null != handler) {
    			result = handler.loadClass(defaultClassLoader, name);
    			
    			// A null result from the handler rethrows the default loader's original exception.
    			if (null == result)
    				throw cnfe;
    		} else {
    			throw cnfe;
    		}
    	}
        
        return result;
    }
 
}
