package com.lanvalix.fsc.jbosshelper.vo;

import org.apache.log4j.Logger;

/**
 * A simple place holding classloader to allow for runtime dynamic proxy classes.
 */
class MagicVOContextClassLoader extends ClassLoader {

    private static final Logger logger = Logger.getLogger(MagicVOContextClassLoader.class);

    public MagicVOContextClassLoader(ClassLoader parent) {
        super(parent);
    }

    /** {@inheritDoc} */
    public Class loadClass(String className) throws ClassNotFoundException {
        Class result = null;
        try {
            // The parent is always tried first. Generation is only a fallback.
            result = super.loadClass(className);
        } catch (ClassNotFoundException cnfe) {
            result = loadMagicVOImplClass(this, className);
            if (result == null) {
                // Rethrows the parent's original exception when nothing could be generated.
                throw(cnfe);
            }
        }
        return result;
    }

    /**
     * Attempts to load a magic backing vo for the supplied class name.
     * @param defaultClassLoader The classloader to use for delegating to for
     * loading the class.
     * @param name name of the class.
     * @return The generated class, or null if none could be generated.
     * @throws ClassNotFoundException If the backing interface could not be loaded.
     */
    public static Class loadMagicVOImplClass(ClassLoader defaultClassLoader, String name) throws ClassNotFoundException {

        Class result = null;

        String magicIntfName = MagicVOBuilder.getInterfaceNameFromImplName(name);
        // A null here means the name is not a MagicVO implementation name, so null is returned
        // without loading anything.
        if (magicIntfName != null) {
            //we have to throw the proper class error
            Class magicIntf = defaultClassLoader.loadClass(magicIntfName);
            try {
                result = MagicVOBuilder.buildVO(magicIntf).getClass();
                logger.debug("MagicVO implementation generated for interface: " + magicIntfName);
            } catch (Exception ex) {
                logger.error("Error generating magicVO implementation for interface: " + magicIntfName, ex);
            }
        }

        return result;
    }
}
