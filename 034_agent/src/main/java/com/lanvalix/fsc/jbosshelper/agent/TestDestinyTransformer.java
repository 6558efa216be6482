package com.lanvalix.fsc.jbosshelper.agent;

import java.io.ByteArrayInputStream;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;

import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.LoaderClassPath;

/**
 * Lets tests patch java.util.TimeZone and then put the saved original bytes back through the same
 * retransformation path.
 */
public class TestDestinyTransformer extends DestinyTransformer
{
    private static int serialNumber = 0;

    public enum Transform { ORIGINAL_TO_MODIFIED, ORIGINAL_TO_MODIFIED_SAVE_TESTONLY, MODIFIED_TO_ORIGINAL_TESTONLY};
    
    /**
     * switch to toggle between the manual class transformation for testing
     */
    private Transform transform = Transform.ORIGINAL_TO_MODIFIED;
    
    public Transform getTransform()
    {
        return transform;
    }
    public void setTransform(Transform transform)
    {
        this.transform = transform;
    }
    
    public TestDestinyTransformer(final String paramsString)
    {
        super(paramsString);
        // Always saves the originals, so MODIFIED_TO_ORIGINAL_TESTONLY has bytes to restore.
        setSaveOriginalTimeZoneBytecodes(true);
    }
    
    @Override
    public byte[] transform(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer) {
        // Both ORIGINAL_TO_MODIFIED modes take the same path. Whether bytes are saved depends on
        // the flag set in the constructor, not on the enum value.
        switch(transform) {
            case ORIGINAL_TO_MODIFIED_SAVE_TESTONLY:
            case ORIGINAL_TO_MODIFIED:
                return super.transform(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
            case MODIFIED_TO_ORIGINAL_TESTONLY:
                return transformModifiedToOriginal(loader, className, classBeingRedefined, protectionDomain, classfileBuffer);
            default:
                return null;
        }
    }
    
    /**
     * test-specific function to replace the modified bytecodes with the original bytecodes
     */
    public byte[] transformModifiedToOriginal(ClassLoader loader, String className, Class<?> classBeingRedefined, ProtectionDomain protectionDomain, byte[] classfileBuffer)
    {
        byte[] result = null;
        // Returns null, which keeps the current class, unless TimeZone originals were captured
        // earlier. The saved bytes pass through Javassist unchanged, with no methods replaced.
        if (className.equalsIgnoreCase("java/util/TimeZone"))
        {
            if (!loadingSet.contains(className) && (this.originalTimeZoneBytecodes != null))
            {
                try
                {
                    System.err.println("DestinyTransformer: transformModifiedToOriginal: Loading " + className);
                    loadingSet.add(className);

                    ClassPool classPool = new ClassPool();
                    classPool.importPackage("java.util");
                    classPool.appendClassPath( new LoaderClassPath( loader ) );
                    classPool.appendClassPath( new ClassClassPath( Object.class ) );
              
                    ByteArrayInputStream inStream = null;
                    try
                    {
                        // rebuild the class from the saved original bytecodes
                        inStream = new ByteArrayInputStream(originalTimeZoneBytecodes);
                        CtClass clazz = classPool.makeClass(inStream);
                        result = clazz.toBytecode();
                    } catch (Exception ex) {
                        System.err.println("DestinyTransformer: transform: Unable to inject enhancements to class: " + className);
                        ex.printStackTrace(System.err);
                    }

                } 
                finally
                {
                    loadingSet.remove(className);
                }
            }    
        }
        return result;
    }
    
    
     /**
      * The base premain registers a plain DestinyTransformer, so the test-only modes are not
      * available from this entry point.
      */
     public static void premain(String agentArgs, Instrumentation inst)
    {
        System.err.println("TestDestinyTransformer:premain");

        DestinyTransformer.premain(agentArgs, inst);
    }
}
