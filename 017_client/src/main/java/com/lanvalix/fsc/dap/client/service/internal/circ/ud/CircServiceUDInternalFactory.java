/*
 * Hands out one internal circulation client per server host and port. getInterface reads a shared
 * map keyed by host and port without locking. On a miss it takes a lock, checks again, runs
 * configure on that host's scope and stores a new CircServiceUDInternalImpl for the scope. While a
 * mock set through setMockInterface is non-null, it is returned instead for every host.
 */
package com.lanvalix.fsc.dap.client.service.internal.circ.ud;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class CircServiceUDInternalFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
    public static       String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

    /**
     * Checked on every getInterface call before the cache; setting it back to null brings the
     * cached proxies back into use.
     */
    private static CircServiceUDInternal mockInterface = null;
    private static Map<String, CircServiceUDInternal> interfaceCache = new ConcurrentHashMap<String, CircServiceUDInternal>();

    private static final Object syncToken = new Serializable() {

        private static final long serialVersionUID = 1L;
    };

    /**
     * getInterface runs this only when a key is first cached, so app identity arguments passed on
     * later calls for that host never reach the configuration.
     */
    public static void configure(
            String serverHostName, String serverPort,
            String appName, String appVersion,
            String appLanguage) {

        ClientConfiguration config = ClientFactory.getConfiguration(getHostScope(serverHostName, serverPort));
        config.setRefIDRequired(false);
        config.setProperty(serverHostName, "remote", "hostName");
        config.setProperty(serverPort, "remote", "hostPort");
        config.setProperty("/dap/rest", "remote", "rootPath");
        config.setProperty("false", "config", "requireAppIdentity");

        config.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
    }

    /**
     * Each host and port maps to its own scope, "circUDInternal:" followed by them, so configure
     * for one host leaves another host's settings alone.
     */
    private static String getHostScope(String serverHostName, String port) {
        return CircServiceUDInternalImpl.SCOPE + ":" + serverHostName + ":" + port;
    }

    public static CircServiceUDInternal getInterface(
            String serverHostName, String serverPort,
            String appName, String appVersion,
            String appLanguage) {

        CircServiceUDInternal result = null;

        if(mockInterface != null) {
            result = mockInterface;
        }

        else {
            // Unlike the scope, the key has no CircServiceUDInternalImpl.SCOPE prefix. Host "h"
            // with port "80" gives the key "h:80" and a scope of that prefix followed by ":h:80".
            String key = serverHostName+":"+serverPort;
            result = interfaceCache.get(key);

            if(result == null) {
                synchronized(syncToken) {
                    result = interfaceCache.get(key);
                    if(result == null) {
                        // Configures before constructing, all inside the lock, so the scope's
                        // settings are in place before the proxy is stored and other threads can
                        // see it.
                        configure(serverHostName, serverPort, appName, appVersion, appLanguage);
                        result = new CircServiceUDInternalImpl(getHostScope(serverHostName, serverPort));
                        interfaceCache.put(key, result);
                    }
                }

            }
        }

        return result;
    }

    public static void setMockInterface(CircServiceUDInternal impl) {
        mockInterface = impl;
    }

}
