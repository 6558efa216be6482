package com.lanvalix.fsc.jbosshelper.vo;

import com.lanvalix.fsc.jbosshelper.system.ClassNotFoundHandler;
import com.lanvalix.fsc.jbosshelper.system.PlugableRMIClassLoaderSpi;

/**
 * Class-not-found handler which delegates to the MagicVOContextClassLoader
 * so that MagicVOImpl class names can be generated on demand.
 */
public class MagicVOClassNotFoundHandler implements ClassNotFoundHandler {

    /**
     * Call this method to plug in the behavior.
     */
    public static void registerPlugin() {
        // Each call installs a new handler instance.
        PlugableRMIClassLoaderSpi.setNotFoundHandler(new MagicVOClassNotFoundHandler());
    }

    /** {@inheritDoc} */
    public Class loadClass(ClassLoader defaultClassLoader, String name) throws ClassNotFoundException {
        // Returns null when the name is not a MagicVO implementation name or generation fails. An
        // unloadable backing interface throws ClassNotFoundException.
        return MagicVOContextClassLoader.loadMagicVOImplClass(defaultClassLoader, name);
    }

}
