package com.lanvalix.fsc.test;

/**
 * Class loader used to define a single class from its raw class data.
 */
public class RemoteSingleClassLoader extends ClassLoader
{
    public RemoteSingleClassLoader(ClassLoader contextLoader)
    {
        super(contextLoader);
    }

    /**
     * A new loader per call, with contextLoader as parent, so the same class name can be defined
     * again on a later call.
     */
    public static Class define(String className, byte[] classData, ClassLoader contextLoader)
    {
        RemoteSingleClassLoader loader = new RemoteSingleClassLoader(contextLoader);
        return loader.defineClass(className, classData, 0, classData.length);
    }
}
