package com.lanvalix.fsc.jbosshelper.agent;

import java.io.ByteArrayInputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.instrument.UnmodifiableClassException;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javassist.CannotCompileException;
import javassist.ClassClassPath;
import javassist.ClassPool;
import javassist.CtClass;
import javassist.CtMethod;
import javassist.LoaderClassPath;

/**
 * This class file transformer does two things:
 * 
 * 1. Patch the java.util.TimeZone class so that "hasPermission" always 
 * returns false and "getDefaultRef" is replaced by the body given in 
 * DestinyTimeZone.
 * 
 * 2. Add HttpOnly and Secure (if enabled) to the Set-Cookie headers sent 
 * from the underlying tomcat
 *
 */
public class DestinyTransformer implements ClassFileTransformer {
    
    /**
     * copy of the unmodified java.util.TimeZone bytecodes, kept only when
     * saveOriginalTimeZoneBytecodes is set
     */
    protected byte[] originalTimeZoneBytecodes = null;
    public byte[] getOriginalTimeZoneBytecodes()
    {
        return originalTimeZoneBytecodes;
    }
    public void setOriginalTimeZoneBytecodes(byte[] bytecodes)
    {
        this.originalTimeZoneBytecodes = bytecodes;
    }
    protected boolean saveOriginalTimeZoneBytecodes = false;
    public boolean isSaveOriginalTimeZoneBytecodes()
    {
        return saveOriginalTimeZoneBytecodes;
    }
    public void setSaveOriginalTimeZoneBytecodes(boolean saveOriginalTimeZoneBytecodes)
    {
        this.saveOriginalTimeZoneBytecodes = saveOriginalTimeZoneBytecodes;
    }
    
    
    /**
     * Names of classes being rewritten right now. A re-entrant transform call for the same name
     * returns null instead of rewriting again.
     */
    protected final Set<String> loadingSet = Collections.<String>synchronizedSet(new HashSet<String>());
    
    /**
     * The agent argument string is only logged.
     */
    public DestinyTransformer(String paramsString) {
        // paramsString holds the agent arguments passed to premain
        System.err.println("DestinyTransformer: Create a new TimeZone class transformer agent: paramsString: " 
                + (paramsString == null ? "[none]" : paramsString));
    }

    /**
     * Returns null for every class except the two matched names, and also when rewriting fails.
     * Under the ClassFileTransformer contract, null leaves the class bytes unchanged.
     */
    @Override
    public byte[] transform(
            ClassLoader loader,
            String className,
            Class<?> classBeingRedefined,
            ProtectionDomain protectionDomain,
            byte[] classfileBuffer)
            {
        byte[] result = null;

        // Class names arrive in internal form with slashes, and they are compared
        // case-insensitively.
        if (className.equalsIgnoreCase("org/apache/tomcat/util/http/ServerCookie"))
        {
            if (!loadingSet.contains(className))
            {
                try
                {
                    System.err.println("DestinyTransformer: transform: Loading " + className);
                    loadingSet.add(className);
                    
                    // The pool searches the defining loader first, then the loader of Object.
                    // importPackage lets injected source use simple names from that package.
                    ClassPool classPool = new ClassPool();
                    classPool.importPackage("org.apache.tomcat.util.http");
                    classPool.appendClassPath( new LoaderClassPath( loader ) );
                    classPool.appendClassPath( new ClassClassPath( Object.class ) );

                    ByteArrayInputStream inStream = null;
                    try
                    {
                        inStream = new ByteArrayInputStream(classfileBuffer);
                        CtClass clazz = classPool.makeClass(inStream);
                        injectForceSecureCookies(clazz);
                       
                        result = clazz.toBytecode();
                    } catch (Exception ex) {
                        System.err.println("DestinyTransformer: transform: Unable to inject enhancements to class: " + className);
                        ex.printStackTrace(System.err);
                    }   
                } finally {
                    // Removed in finally so a failed rewrite does not block later transforms of
                    // this class.
                    loadingSet.remove(className);
                }
            }
        }
        if (className.equalsIgnoreCase("java/util/TimeZone"))
        {
            if (!loadingSet.contains(className))
            {
                try
                {
                    System.err.println("DestinyTransformer: transform: Loading " + className);
                    loadingSet.add(className);
                    
                    ClassPool classPool = new ClassPool();
                    classPool.importPackage("java.util");
                    classPool.appendClassPath( new LoaderClassPath( loader ) );
                    classPool.appendClassPath( new ClassClassPath( Object.class ) );
              
                    ByteArrayInputStream inStream = null;
                    try
                    {
                        // The copy has to be taken before injection, because the test transformer
                        // later restores the class from these bytes.
                        if (isSaveOriginalTimeZoneBytecodes())
                        {
                            // save a copy of the original bytecodes
                            originalTimeZoneBytecodes = classfileBuffer.clone();
                        }
                        inStream = new ByteArrayInputStream(classfileBuffer);
                        CtClass clazz = classPool.makeClass(inStream);
                        injectHulkRadiation(clazz);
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
     * Replaces the body of every declared method whose name is in DestinyTimeZone.METHODS, so all
     * overloads of a name get the same body. A compile failure is logged, that method stays as it
     * was, and the loop continues.
     */
    private void injectHulkRadiation(CtClass javaUtilTimeZoneClazz)
    {
        if (javaUtilTimeZoneClazz.isInterface()) {
            return;
        }
        // duplicate the existing methods so we don't modify them while iterating across the
        // original list
        int len = javaUtilTimeZoneClazz.getDeclaredMethods().length;
        CtMethod[] methods = new CtMethod[len];
        System.arraycopy(javaUtilTimeZoneClazz.getDeclaredMethods(), 0, methods, 0, len);
        
        for (int i = 0; i < methods.length; i++)
        {
            CtMethod method = methods[i];
            
            int methodIndex = DestinyTimeZone.findMethodIndex(method.getName());
            
            if (methodIndex != -1)
            {
                try 
                {
                    System.err.println("DestinyTransformer: transforming method "+method.getName());
                    
                    method.setBody(DestinyTimeZone.METHOD_BODY[methodIndex]);
                }
                catch (CannotCompileException ex)
                {
                    System.err.println("Unable to compile class "+javaUtilTimeZoneClazz.getName()+" method: " + method.getName());
                    ex.printStackTrace(System.err);
                }
            }
        }
    }
    
    /**
     * Appends cookie attributes after appendCookieValue returns. $1 is Javassist's first method
     * parameter, and it must support append(String).
     */
    private void injectForceSecureCookies(CtClass serverCookieClazz)
    {
        if (serverCookieClazz.isInterface()) {
            return;
        }
        // duplicate the existing methods so we don't modify them while iterating across the
        // original list
        int len = serverCookieClazz.getDeclaredMethods().length;
        CtMethod[] methods = new CtMethod[len];
        System.arraycopy(serverCookieClazz.getDeclaredMethods(), 0, methods, 0, len);
        
        for (int i = 0; i < methods.length; i++)
        {
            CtMethod method = methods[i];
            
            String methodName = method.getName();
            if ("appendCookieValue".equals(methodName))
            {
                StringBuilder extraBaggage = new StringBuilder();

                // The properties are read on every call, so changing them at runtime takes effect
                // without retransforming.
                extraBaggage.append(" if (System.getProperty(\"ENABLE_SECURE_ONLY_COOKIE\") != null) {");


                // add a Secure tag when the ENABLE_SECURE_ONLY_COOKIE system property is set
                extraBaggage.append("$1.append(\"; Secure\");}");

                // add HttpOnly unless the DISABLE_HTTP_ONLY_COOKIE system property is set
                extraBaggage.append("if (System.getProperty(\"DISABLE_HTTP_ONLY_COOKIE\") == null) {");
                
                // Example: with neither property set, the suffix is "; HttpOnly". With only
                // ENABLE_SECURE_ONLY_COOKIE set, it is "; Secure; HttpOnly".
                extraBaggage.append("$1.append(\"; HttpOnly\");}");


                try 
                {
                    System.err.println("DestinyTransformer: transforming method "+methodName);
                    // insertAfter code runs only when the method returns normally, not when it
                    // throws.
                    method.insertAfter(extraBaggage.toString());
                }
                catch (CannotCompileException ex)
                {
                    System.err.println("Unable to compile class "+serverCookieClazz.getName()+" method: " + methodName);
                    ex.printStackTrace(System.err);
                }
            }
        }
    }
    
    /**
     * Agent entry point.
     */
    public static void premain(String agentArgs, Instrumentation inst)
    {
        System.err.println("DestinyTransformer:premain");
        
        // Snapshot taken before registering. Classes loaded later pass through transform on their
        // own, so only these need explicit retransforming.
        Class[] classes = inst.getAllLoadedClasses();
        inst.addTransformer(new DestinyTransformer(agentArgs), true);

        List<Class> candidates = new ArrayList<Class>();
        for(Class c:classes)
        {
            if ("java.util.TimeZone".equals(c.getName()))
            {
                System.err.println("DestinyTransformer: transform: java.util.TimeZone already loaded");
                candidates.add(c);
            }
        }    
        
        try
        {
            // retransform java.util.TimeZone if it was already loaded
            // before the transformer was registered
            if (!candidates.isEmpty())
            {
                System.err.println("DestinyTransformer: retransforming java.util.TimeZone");
                // Invokes transform on the registered transformer for each listed class.
                inst.retransformClasses(candidates.toArray(new Class[0]));
            }
        }
        catch (UnmodifiableClassException uce)
        {
            // Failure is only logged. The JVM keeps running with TimeZone unpatched.
            System.err.println("DestinyTransformer: FAIL retransforming java.util.TimeZone");
            uce.printStackTrace(System.err);
        }
    }
}
