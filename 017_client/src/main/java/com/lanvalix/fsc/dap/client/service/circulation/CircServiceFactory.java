/*
 * Hands out one circulation client per host and port, creating and configuring it on first request
 * and caching it in a static map shared by all callers. configure writes the remote host, port,
 * root path and app identity into the ClientFactory configuration for that host's scope.
 * getInterface then builds the CircServiceImpl that reads that scope. A static mock, when set, is
 * returned in place of any cached or new client.
 */
package com.lanvalix.fsc.dap.client.service.circulation;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class CircServiceFactory
{
    public final static String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
    private static CircService mockInterface = null;
    /**
     * Keyed by host:port without the scope prefix, e.g. lib:8080, while the scope is
     * circ:lib:8080. ConcurrentHashMap lets getInterface read without locking.
     */
    private static Map<String, CircService> interfaceCache = new ConcurrentHashMap<>();
    private static final Object syncToken = new Serializable() { private static final long serialVersionUID = 1L; };

    public static void configure(final String host, final String port, final String appName,
                                 final String appVersion, final String appLanguage)
    {
        // getHostScope gives each host and port its own scope, such as "circ:lib:8080", which
        // the CircServiceImpl created for them reads from.
        ClientConfiguration config = ClientFactory.getConfiguration(CircServiceFactory.getHostScope(host, port));
        config.setRefIDRequired(false);
        config.setProperty(host, "remote", "hostName");
        config.setProperty(port, "remote", "hostPort");
        config.setProperty("/dap/rest", "remote", "rootPath");
        config.setProperty("false", "config", "requireAppIdentity");
        config.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
    }
    
    private static String getHostScope(String host, String port)
    {
        return CircServiceImpl.SCOPE + ":" + host + ":" + port;
    }
    
    public static CircService getInterface(String host, String port, String appName,
                                           String appVersion, String appLanguage)
    {
        CircService result = null;
        if(mockInterface != null)
            result = mockInterface;
        else
        {
            String key = host + ":" + port;
            result = interfaceCache.get(key);
            if(result == null)
            {
                synchronized(syncToken)
                {
                    // Read again under the lock because another thread may have created the client
                    // while this one waited. Without this check both threads would configure, and
                    // the later put would replace the first instance.
                    result = interfaceCache.get(key);
                    if(result == null)
                    {
                        // App name, version and language are used only here, on the first call for
                        // a host and port; later calls with other values get the cached client
                        // unchanged.
                        CircServiceFactory.configure(host, port, appName, appVersion, appLanguage);
                        result = new CircServiceImpl(getHostScope(host, port));
                            
                        interfaceCache.put(key, result);
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Static and shared by all callers; passing null goes back to the cache, whose entries remain.
     */
    public static void setMockInterface(CircService mock)
    {
        mockInterface = mock;
    }
}
