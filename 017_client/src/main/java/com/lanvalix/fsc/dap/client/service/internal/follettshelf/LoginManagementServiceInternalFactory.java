/*
 * Builds and caches one LoginManagementServiceInternal per host and port. The first request for a
 * pair writes that pair's client settings into its own ClientFactory scope, then creates an
 * instance bound to that scope; later requests reuse it. A mock set through setMockInterface is
 * returned instead, for every host and port, while it is set.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class LoginManagementServiceInternalFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

    private static LoginManagementServiceInternal mockInterface = null;
    /**
     * Keyed by "hostname:port", for example "h1:8080"; the ConcurrentHashMap lets hits be read
     * without taking the lock.
     */
    private static Map<String, LoginManagementServiceInternal> interfaceCache =
        new ConcurrentHashMap<String, LoginManagementServiceInternal>();
    private static final Object syncToken = new Serializable() {

        private static final long serialVersionUID = 1L;

    };

    public static void configure(String hostname, String port, String application, String appVers, String appLanguage) {

        ClientConfiguration config = ClientFactory.getConfiguration(getHostScope(hostname, port));
        config.setRefIDRequired(false);
        config.setProperty(hostname, "remote", "hostName");
        config.setProperty(port, "remote", "hostPort");
        config.setProperty("/dap/rest", "remote", "rootPath");
        config.setProperty("false", "config", "requireAppIdentity");
        config.setAppIdentity(new ApplicationIdentity(application, appVers, appLanguage));

    }

    /**
     * Each host and port writes into its own scope's configuration.
     */
    private static String getHostScope(String hostname, String port) {
        // Hostname "h1" and port "8080" give "LoginManagementServiceInternal:h1:8080".
        return LoginManagementServiceInternalImpl.SCOPE + ":" + hostname + ":" + port;
    }

    public static LoginManagementServiceInternal getInterface(String hostname, String port, String application, String appVers,
        String appLanguage) {
        LoginManagementServiceInternal result = null;
        if (mockInterface != null) {
            result = mockInterface;
        } else {
            String key = hostname + ":" + port;
            result = interfaceCache.get(key);
            // Checked again under the lock so that two threads missing the same pair at once
            // configure it and create an instance only once.
            if (result == null) {
                synchronized (syncToken) {
                    result = interfaceCache.get(key);
                    if (result == null) {
                        // Configure runs before the put, so no thread can take an instance from
                        // the cache before its scope is set up. The application, version and
                        // language take effect only here, on the first request for a pair; later
                        // requests with other values get the cached instance.
                        configure(hostname, port, application, appVers, appLanguage);
                        interfaceCache.put(key, result = new LoginManagementServiceInternalImpl(getHostScope(hostname, port)));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Passing null brings back the cached path; the cache is left as it was, so instances made
     * before the mock are reused.
     */
    public static void setMockInterface(LoginManagementServiceInternal mock) {
        mockInterface = mock;
    }
}
