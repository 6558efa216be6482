/*
 * Caches one JobService client per host and port and configures that pair's ClientFactory scope
 * just before its first client is built. A static mock, once set, is returned instead for every
 * host and port. Otherwise getInterface reads the ConcurrentHashMap. On a miss it takes the lock,
 * checks again, configures, and stores a new JobServiceImpl whose scope matches the one just
 * configured.
 */
package com.lanvalix.fsc.dap.client.service.job;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class JobServiceFactory
{
    public static final String APP_LANGUAGE_ENGLISH = "English";
    
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
    
    private static JobService mockInterface = null;
    
    private static Map<String, JobService> interfaceCache = new ConcurrentHashMap<String, JobService>();
    
    private static final Object syncToken = new Serializable() {private static final long serialVersionUID = 1L;};

    public static void configure(String host, String port, String appName, String appVersion, String appLanguage)
    {
        ClientConfiguration config = ClientFactory.getConfiguration(getHostScope(host, port));
        config.setRefIDRequired(false);
		config.setProperty(host, "remote", "hostName");
        config.setProperty(port, "remote", "hostPort");
        config.setProperty("/dap/rest", "remote", "rootPath");
        config.setProperty("false", "config", "requireAppIdentity");
        config.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
    }

    /**
     * Returns a scope per host and port, so each cached client reads its own configuration.
     */
    private static String getHostScope(String host, String port)
    {
        // For host a and port 80 this gives jobService:a:80, the same scope that the new
        // JobServiceImpl is handed in getInterface.
        return JobServiceImpl.SCOPE + ":" + host + ":" + port;
    }

    public static JobService getInterface(String host, String port, String appName, String appVersion, String appLanguage)
    {
        JobService result = null;
        if (mockInterface != null)
        {
            result = mockInterface;
        }
        else
        {
            // With the same pair, the cache key is a:80. The key omits the SCOPE prefix because
            // the map only holds JobService clients.
            String key = host + ":" + port;
            result = interfaceCache.get(key);
            if (result == null)
            {
                synchronized (syncToken)
                {
                    // Repeated under the lock so that a thread that waited behind another builder
                    // finds the client already cached and does not configure the scope a second
                    // time.
                    result = interfaceCache.get(key);
                    if (result == null)
                    {
                        // Configuration happens only here, so appName, appVersion and appLanguage
                        // passed on later calls for a pair that is already cached are ignored.
                        configure(host, port, appName, appVersion, appLanguage);
                        interfaceCache.put(key, result = new JobServiceImpl(getHostScope(host, port)));
                    }
                }
            }
        }
        return result;
    }

    public static void setMockInterface(JobService mock)
    {
        mockInterface = mock;
    }

}
