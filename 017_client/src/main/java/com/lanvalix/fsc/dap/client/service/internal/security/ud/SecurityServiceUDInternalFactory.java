/*
 * Builds and caches one SecurityServiceUDInternal client for each host and port. getInterface
 * returns the mock when one is set. Otherwise it looks the client up in interfaceCache, and on a
 * miss it runs configure to write that host's ClientConfiguration scope before it creates an Impl
 * bound to the same scope. The Impl looks up ClientFactory on every call, so the settings that
 * configure writes are what its calls use.
 */
package com.lanvalix.fsc.dap.client.service.internal.security.ud;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class SecurityServiceUDInternalFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
    /**
     * While this is non-null, getInterface returns it for every host and port, and neither
     * configures nor caches anything.
     */
    private static SecurityServiceUDInternal mockInterface = null;

    /**
     * Keys are "host:port" without the SCOPE prefix. Entries are never removed, so a later call
     * for the same host with a different app name, version or language still gets the first
     * client.
     */
    private static Map<String, SecurityServiceUDInternal> interfaceCache = new ConcurrentHashMap<>();
    private static final Object syncToken = new Serializable() {
        private static final long serialVersionUID = 1L;
    };

    public static void configure(String hostName,
                                 String hostPort,
                                 String appName,
                                 String appVersion,
                                 String appLanguage) {

        // Each host and port pair writes to its own scope, SecurityServiceUDInternalImpl.SCOPE
        // followed by host and port.
        String scope = getHostScope(hostName, hostPort);
        ClientConfiguration config = ClientFactory.getConfiguration(scope);

        // Assure that Client WS-Call Reference ID XML header is not included in WS Calls
        config.setRefIDRequired(false);

        config.setProperty(hostName, "remote", "hostName");
        config.setProperty(hostPort, "remote", "hostPort");
        // Every host gets the same root path "/dap/rest", and app identity is switched off as a
        // requirement.
        config.setProperty("/dap/rest", "remote", "rootPath");
        config.setProperty("false", "config", "requireAppIdentity");
        ApplicationIdentity appIdent =
            new com.lanvalix.fsc.ws.client.ApplicationIdentity(appName,
                                                              appVersion,
                                                              appLanguage);
        config.setAppIdentity(appIdent);
    }

    /**
     * For example, host "svc" and port "8080" give "securityServiceUDInternalReader:svc:8080",
     * which is the scope that both configure and the Impl use.
     */
    private static String getHostScope(String host, String port) {
        return SecurityServiceUDInternalImpl.SCOPE + ":" + host + ":" + port;
    }

    /**
     * <p>
     * Return an instance of the client WebService interface.
     * </p>
     * @param hostName
     * @param hostPort
     * @param appName
     * @param appVersion
     * @param appLanguage
     */
    public static SecurityServiceUDInternal getInterface(final String hostName,
                                                         final String hostPort,
                                                         final String appName,
                                                         final String appVersion,
                                                         final String appLanguage) {
        SecurityServiceUDInternal result = null;
        if (mockInterface != null) {
            result = mockInterface;
        }
        else {
            final String key = hostName + ":" + hostPort;
            result = interfaceCache.get(key);
            if (result == null) {
                // The cache is read again inside the lock so that when two threads miss at once,
                // only the first one configures and creates the client, and the second reuses it.
                synchronized (syncToken) {
                    result = interfaceCache.get(key);
                    if (result == null) {
                        // configure runs before the Impl is created, so the scope already holds
                        // the host settings before any call goes through it.
                        configure(hostName, hostPort, appName, appVersion, appLanguage);
                        result = new SecurityServiceUDInternalImpl(getHostScope(hostName, hostPort));
                        interfaceCache.put(key, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Set the MOCK INTERFACE to the provided implementation.
     *
     * @param mockImpl The mock implementation of the service interface.
     */
    public static void setMockInterface(SecurityServiceUDInternal mockImpl) {
        // Passing null turns mocking off, and getInterface goes back to the cache.
        mockInterface = mockImpl;
    }
}
