/*
 * Web class loader that tries normal WebClassLoader loading first and falls back to a
 * MagicVOContextClassLoader, which can generate MagicVOImpl classes.
 */
package com.lanvalix.fsc.jbosshelper.vo;

import javax.management.ObjectName;

import org.jboss.mx.loading.RepositoryClassLoader;
import org.jboss.web.WebClassLoader;

/**
 * Web class loader which falls back to a MagicVOContextClassLoader
 * when a class cannot be found.
 */
public class MagicVOWebClassLoader extends WebClassLoader {

    private ClassLoader voClassLoader = null;
    
    /**
     * Constructor.
     * @param containerName
     * @param parent
     */
    public MagicVOWebClassLoader(ObjectName containerName, RepositoryClassLoader parent) {
        super(containerName, parent);
        // Built with a null parent, so its own delegation goes only to the bootstrap loader.
        voClassLoader = new MagicVOContextClassLoader(null);
    }
    
    /** {@inheritDoc} */
    public Class loadClass(String className) throws ClassNotFoundException {
        return loadClass(className, true);
    }
    
    /** {@inheritDoc} */    
    public Class loadClass(String className, boolean resolve) throws ClassNotFoundException {
        Class result = null;
        try {
            // Loads without resolving so that resolveClass runs only on a class that was actually
            // found.
            result = super.loadClass(className, false);
            if (resolve) {
                resolveClass(result);
            }
        } catch (ClassNotFoundException cnfe) {
            // If the fallback also fails, its ClassNotFoundException reaches the caller.
            result = voClassLoader.loadClass(className);
        }

        return result;
    }
}
