package com.lanvalix.fsc.dap.client.service.internal.circ.fs;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Creates and caches {@link CircServiceInternal} clients.
 */
public class CircServiceInternalFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
    /**
     * Not final, so any caller can change this default at run time. It starts as English.
     */
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

    /**
     * 300000 ms = 300 s = 5 minutes.
     */
    private static final long ALT_READ_TIMEOUT_MILLIS = 300000L; // 5 minutes


    /**
     * When this is non-null, getInterface returns it for every host and port and never touches the
     * cache or configure.
     */
    private static CircServiceInternal mockInterface = null;

    /**
     * Keyed by "host:port", for example "svc:8080". Each distinct pair gets its own configured
     * implementation.
     */
    private static Map<String, CircServiceInternal> interfaceCache = 
	new ConcurrentHashMap<String, CircServiceInternal>();

    /**
     * This object serves only as the lock monitor for cache creation.
     */
    private static final Object syncToken = new Serializable(){
        private static final long serialVersionUID = 1L;
    };

    /**
     * Writes host, port, root path and app identity into the client configuration for the host and
     * port's scope. It is called from getInterface while syncToken is held.
     */
    public static void configure(String host, String port, String appName, 
        String appVersion, String appLanguage) {

        ClientConfiguration config = 
            ClientFactory.getConfiguration(getHostScope(host, port));
        
        // Neither a reference id nor an app identity is demanded on requests, yet an identity is
        // still attached below.
        config.setRefIDRequired(false);
	config.setProperty(host, "remote", "hostName");
	config.setProperty(port, "remote", "hostPort");
	config.setProperty("/dap/rest", "remote", "rootPath");
	config.setProperty("false", "config", "requireAppIdentity");
	
	ApplicationIdentity appIdentity = 
	    new ApplicationIdentity(appName, appVersion, appLanguage);
	
	config.setAppIdentity(appIdentity);
    }

    /**
     * Returns "circInternal:" followed by host and port, for example "circInternal:svc:8080".
     * getInterface hands it to the implementation, which looks up its proxy by that scope.
     */
    private static String getHostScope(String host, String port) {
        return CircServiceInternalImpl.SCOPE + ":" + host + ":" + port;
    }

    /**
     * Returns a proxy to the circ service on the given host and port,
     * configuring it on first use.
     * @param host	String host name of the service
     * @param port	String port of the service
     * @param appName	String name of this application
     * @param appVersion String version of the application accessing the service
     * @param appLanguage String language of the application
     * @return a {@link CircServiceInternal}
     */
    public static CircServiceInternal getInterface(String host, String port, 
        String appName, String appVersion, String appLanguage) {

        CircServiceInternal result = null;

        if (mockInterface != null) {
            result = mockInterface;
        }
        else {
            String key = host + ":" + port;
	    result = interfaceCache.get(key);
	    
            // double checked locking
            if (result == null) {
                synchronized (syncToken) {
		    // Reads the cache again under the lock, so two threads that both missed earlier do not
		    // both configure and insert.
		    result = interfaceCache.get(key);
		
		    if (result == null) {
                        // Configure must run before the implementation is used, because the
                        // implementation resolves its proxy from this scope on each call.
                        configure(host, port, appName, appVersion, appLanguage);
                        result = new CircServiceInternalImpl(getHostScope(host, port));
                        interfaceCache.put(key, result);
                    }
                }
            }
        }
        
        return result;
    }

    /**
     * Inject a mocked-up implementation of {@link CircServiceInternal} 
     * for testing/replacing the default proxy.  
     * Pass in 'null' to revert back to the default 
     * proxy to communicate with the remote service.  
     * @param circServiceInternal The {@link CircServiceInternal} to use in this 
     * JVM instance.
     */
    public static void setMockInterface(CircServiceInternal circServiceInternal) {
        mockInterface = circServiceInternal;
    }
    
}
