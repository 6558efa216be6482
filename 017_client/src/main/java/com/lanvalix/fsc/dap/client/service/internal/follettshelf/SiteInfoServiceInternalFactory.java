/*
 * Caches SiteInfoServiceInternalImpl instances by "hostname:port". On a miss it takes a lock,
 * checks again, configures that pair's ClientFactory scope and only then stores a new instance.
 * While a mock is set, it is returned instead, for every host and port.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Hands out one SiteInfoServiceInternal per host and port. Each pair's own siteInfoInternal scope
 * is configured only when that pair is first requested.
 */
public class SiteInfoServiceInternalFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

    private static SiteInfoServiceInternal mockInterface = null;
    /**
     * The ConcurrentHashMap lets hits be read without the lock; only a miss takes syncToken.
     */
    private static Map<String, SiteInfoServiceInternal> interfaceCache = new ConcurrentHashMap<>();
    private static final Object syncToken = new Serializable() {

        private static final long serialVersionUID = 1L;

    };

    /**
     * Public, so it can be run directly; each run sets the same properties again on the pair's
     * configuration, with the identity passed this time.
     */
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
     * Host name and port are part of the scope, so each pair has its own configuration.
     */
    private static String getHostScope(String hostname, String port) {
        // Hostname "h1" and port "8080" give "siteInfoInternal:h1:8080".
        return SiteInfoServiceInternalImpl.SCOPE + ":" + hostname + ":" + port;
    }

    /**
     * The identity arguments matter only on the first request for a pair; later requests get the
     * cached instance whatever values they pass.
     */
    public static SiteInfoServiceInternal getInterface(String hostname, String port, String application, String appVers,
            String appLanguage) {
        SiteInfoServiceInternal result = null;
        if (mockInterface != null) {
            result = mockInterface;
        } else {
            String key = hostname + ":" + port;
            result = interfaceCache.get(key);
            if (result == null) {
                synchronized (syncToken) {
                    result = interfaceCache.get(key);
                    if (result == null) {
                        // Configuring before the put means a cached instance always has its scope
                        // ready.
                        configure(hostname, port, application, appVers, appLanguage);
                        interfaceCache.put(key, result = new SiteInfoServiceInternalImpl(getHostScope(hostname, port)));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Clearing with null leaves the cache as it was.
     */
    public static void setMockInterface(SiteInfoServiceInternal mock) {
        mockInterface = mock;
    }
}
