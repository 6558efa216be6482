/*
 * Caches ReviewServiceInternalImpl instances by "hostname:port" and, under a lock, configures each
 * new pair's ClientFactory scope before creating its instance. A mock set through setMockInterface
 * is returned for every request while it is set.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Hands out one ReviewServiceInternal per host and port. Each pair's own reviewInternal scope is
 * configured the first time that pair is requested.
 */
public class ReviewServiceInternalFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
    /**
     * 5 * 60 * 1000L is 300000 milliseconds, five minutes.
     */
    private final static long ALT_READ_TIMEOUT_MILLIS = 5 * 60 * 1000L;

    private static ReviewServiceInternal mockInterface = null;
    private static Map<String, ReviewServiceInternal> interfaceCache = new ConcurrentHashMap<String, ReviewServiceInternal>();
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
     * The result holds hostname and port, so each pair has its own configuration.
     */
    private static String getHostScope(String hostname, String port) {
        // Hostname "h1" and port "8080" give "reviewInternal:h1:8080".
        return ReviewServiceInternalImpl.SCOPE + ":" + hostname + ":" + port;
    }

    /**
     * application, appVers and appLanguage reach configure only on the first request for a pair;
     * later requests with other values get the instance already cached.
     */
    public static ReviewServiceInternal getInterface(String hostname, String port, String application, String appVers,
            String appLanguage) {
        ReviewServiceInternal result = null;
        if (mockInterface != null) {
            result = mockInterface;
        } else {
            String key = hostname + ":" + port;
            result = interfaceCache.get(key);
            if (result == null) {
                // The second lookup under the lock stops two threads that missed the cache at once
                // from both configuring the pair and creating an instance.
                synchronized (syncToken) {
                    result = interfaceCache.get(key);
                    if (result == null) {
                        // Configure comes before the put, so an instance taken from the cache
                        // always has its scope set up.
                        configure(hostname, port, application, appVers, appLanguage);
                        interfaceCache.put(key, result = new ReviewServiceInternalImpl(getHostScope(hostname, port)));
                    }
                }
            }
        }

        return result;
    }

    /**
     * Null restores the cached path; instances already cached stay in use.
     */
    public static void setMockInterface(ReviewServiceInternal mock) {
        mockInterface = mock;
    }
}
