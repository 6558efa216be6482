package com.lanvalix.fsc.destiny.bcconnector.impl;

import com.lanvalix.fsc.destiny.bcconnector.interfaces.DataConnectorInterface;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceThreadLocal;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class DataConnectorFactory {
    public static final String APP_LANGUAGE_ENGLISH = "English";

    public static int SERVER_RESPONSE_TIMEOUT_MILLIS = 300000;
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
    
    private static DataConnectorInterface mockInterface = null;
    private static Map<String,DataConnectorInterface> interfaceCache = new ConcurrentHashMap<String,DataConnectorInterface>();
    
    private static final Object syncToken = new Serializable() {
      private static final long serialVersionUID = 1L;  
    };
    
    public static void configure(final String ilsHost, final String ilsPort, final String appName, final String appVersion, final String appLanguage) {
        final ClientConfiguration clientConfiguration = ClientFactory.getConfiguration(getHostScope(ilsHost));
        clientConfiguration.setSSLMode(SSLMode.STRICT);
        clientConfiguration.setRefIDRequired(false);
        clientConfiguration.setProperty(ilsHost, new String[]{"remote", "hostName"}); 
        clientConfiguration.setProperty(ilsPort, new String[]{"remote", "hostPort"});
        clientConfiguration.setProperty("/rest", new String[]{"remote", "rootPath"});
        clientConfiguration.setCommunicationReadTimeoutMillis(SERVER_RESPONSE_TIMEOUT_MILLIS);
        clientConfiguration.setProperty("false", new String[]{"config", "requireAppIdentity"});
        clientConfiguration.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
        clientConfiguration.setProperty("com.lanvalix.fsc.destiny.bcconnector.impl.DataConnectorClientInterceptor", new String[]{"interceptor", "className"});
        
        // SET OUR CUSTOM INVOCATION TRACKER
        WebServiceThreadLocal.get().setInvocationTracker(new DataConnectorInvocationTracker());
    }
    private static String getHostScope(final String ilsHostIgnored) {
        return "ils";
    }
    
    public static DataConnectorInterface getInterface(String ilsHost, String ilsPort, String appName, String appVersion, String appLanguage) {
        DataConnectorInterface result = null;
        
        if (mockInterface != null) {
            result = mockInterface;
        }
        else {
            final String key = new StringBuilder(String.valueOf(ilsHost)).append(":").append(ilsPort).toString();
            result = interfaceCache.get(key);
            
            // cache miss?
            if (result == null) {
                // synchronize any cache updates
                synchronized (syncToken) {
                    // cache miss would have been recorded BEFORE we were able to enter this synchronized block. now that we're synchronized, 
                    // re-check if a previous "winner" of the synchronization tug-o-war around this synchronized block created a cache entry 
                    // between the time we failed our cache hit and successfully entering this synchronized block...
                    result = interfaceCache.get(key);
                    
                    // cache miss survived synchronized block double-checking? our job now is to create that entry--all other threads that showed up 
                    // late to the synchronized party will see the cache entry when they finally enter this synchronized block.
                    if (result == null) {
                        configure(ilsHost, ilsPort, appName, appVersion, appLanguage);
                        result = new DataConnectorImpl(ilsHost, ilsPort);
                        interfaceCache.put(key, result);
                    }
                }
            }
        }
        
        return result;
    }
    
    public static void setMockInterface(DataConnectorInterface mock) {
        mockInterface = mock;
    }
}
