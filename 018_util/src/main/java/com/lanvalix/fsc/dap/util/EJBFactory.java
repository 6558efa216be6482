package com.lanvalix.fsc.dap.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.ejb.Local;
import javax.ejb.Remote;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

/**
 * Utility class for all EJB lookups. This class works when running
 * the DAP within JBoss and from outside of JBoss.
 */
public final class EJBFactory {

    private static final String appName = "dap-ear";
    private static final String moduleName = "dap-ejb";
    private static final String JNDI_FACTORY_URL_PACKAGES = "org.jboss.ejb.client.naming";

    private static Map<String, InitialContext> contexts = null;
    private static InitialContext localContext = null;
    private static boolean insideJBoss = false;

    static {
        contexts = Collections.synchronizedMap(new HashMap<String, InitialContext>());
        // This is decided once at class initialisation, so setting the property later has no
        // effect.
        insideJBoss = System.getProperty("jboss.server.name") != null;
    }
    
    public static Object lookup(String jndiName) throws RuntimeException {
        Object result = null; 

        try {
            Context context = lookupInitialContext();
            result = context.lookup(jndiName);
        }
        catch (NamingException e) {
            throw new RuntimeException("Failed to lookup ejb " + jndiName, e);
        }
        
        return result;
    }
    
    public static Object lookup(String providerUrl, String jndiName) throws RuntimeException {
        Object result = null; 

        try {
            Context context = lookupInitialContext(providerUrl);
            result = context.lookup(jndiName);
        }
        catch (NamingException e) {
            throw new RuntimeException("Failed to lookup ejb " + jndiName, e);
        }
        
        return result;
    }
    
    public static void flushContextCache() {
        // Only the provider-URL cache is cleared; localContext is kept.
        synchronized(contexts) {
            contexts.clear();
        }
    }
    
    public static boolean isRunningInsideJBoss() {
        return insideJBoss;
    }

    /**
     * Returns the InitialContext of this deployment when running inside JBoss,
     * otherwise the one for the configured JNDI url.
     * 
     * @return The initial context.
     * @throws NamingException
     */    
    private static InitialContext lookupInitialContext() throws NamingException {
        InitialContext context = null;
        
        if (insideJBoss) {
            // from inside the container we can simply cache the context for this deployment      
            synchronized(contexts) { 
                if (localContext == null) {
                    Properties env = new Properties();
                    env.put(Context.URL_PKG_PREFIXES, JNDI_FACTORY_URL_PACKAGES);        
                    localContext = new InitialContext(env);
                }
                context = localContext;
            }
        }
        else {
            String providerURL = DAPConfig.getJndiUrl();
            context = lookupInitialContext(providerURL);
        }

        return context;
    }
    
	private static InitialContext lookupInitialContext(String providerURL) throws NamingException {
		// Contexts are cached per providerURL string; a null URL is a valid key in this map.
		InitialContext context = contexts.get(providerURL);
		
		if (context == null) {
			Properties env = new Properties();
	    	env.put(Context.URL_PKG_PREFIXES, JNDI_FACTORY_URL_PACKAGES);
	    	// The provider URL is both the cache key and, when given, the provider of this environment.
	    	if (providerURL != null) {
	    		env.put(Context.PROVIDER_URL, providerURL);
	    	}
	    	env.put("jboss.naming.client.ejb.context", true);			
			context = new InitialContext(env);
			contexts.put(providerURL, context);
		}
		
		return context;
	}

    /**
     * Look up the given ejb class.
     * 
     * @param clazz
     * @return Object
     * @throws RuntimeException
     */
    public static Object lookup(Class<?> clazz) throws RuntimeException {       
        return lookup(lookupJNDIName(clazz));
    }
    
    /**
     * Look up the given ejb class.
     * 
     * @param clazz
     * @return Object
     * @throws RuntimeException
     */
    public static Object lookup(String providerUrl, Class<?> clazz) throws RuntimeException {       
        return lookup(providerUrl, lookupJNDIName(clazz));
    }
    
    /**
     * Lookup and return the jndi name for the given class.
     * 
     * @param clazz
     * @return String
     */
    private static String lookupJNDIName(Class<?> clazz) {
        String name = null;
        // getInterfaces lists only interfaces declared directly on clazz, not those inherited from
        // superclasses.
        Class<?>[] interfaces = clazz.getInterfaces();
        
        if (insideJBoss) {
            Class<?> localInterface = null;
            
            for(Class<?> anInterface : interfaces) {
                // If several interfaces carry the annotation, the last one in declaration order
                // wins.
                if (anInterface.getAnnotation(Local.class) != null) {
                    localInterface = anInterface;
                }
            }
            
            if (localInterface == null) {
                throw new RuntimeException("EJB " + clazz.getName() + " does not have a local interface");
            }
            
            // Example: "java:global/dap-ear/dap-ejb/MyBean!com.x.MyLocal".
            name = "java:global/" + appName + "/" + moduleName + "/" + clazz.getSimpleName() + "!" + localInterface.getName();
        }
        else {
            //Build the jndi name of the remote class.
            Class<?> remoteInterface = null;
            
            for(Class<?> anInterface : interfaces) {
                if (anInterface.getAnnotation(Remote.class) != null) {
                    remoteInterface = anInterface;
                }
            }
            
            if (remoteInterface == null) {
                throw new RuntimeException("EJB " + clazz.getName() + " does not have a remote interface");
            }
            
            // jndi name of remote interface.
            name = "ejb:" + appName + "/" + moduleName + "//" + clazz.getSimpleName() + "!" + remoteInterface.getName();
        } 
        
        return name;
    }    

}
