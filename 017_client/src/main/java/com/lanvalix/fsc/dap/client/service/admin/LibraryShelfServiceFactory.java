package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * LibraryShelfServiceFactory provides static methods that facilitate
 * access to remote service implementations of the LibraryShelfService interface
 *
 *
 */

public class LibraryShelfServiceFactory
{
    public final static String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

    private static LibraryShelfService mockInterface = null;
    private static Map<String, LibraryShelfService> interfaceCache = new ConcurrentHashMap<String, LibraryShelfService>();
    private static final Object syncToken = new Serializable()
    {
        private static final long serialVersionUID = 1L;
    };

    public static void configure(
        String host,
        String port,
        String appName,
        String appVersion,
        String appLanguage)
    {
        ClientConfiguration config = ClientFactory
            .getConfiguration(getHostScope(host, port));
        config.setRefIDRequired(false);
        config.setProperty(host, "remote",
            "hostName");
        config.setProperty(port, "remote",
            "hostPort");
        config.setProperty("/dap/rest", "remote",
            "rootPath");
        config.setProperty("false", "config",
            "requireAppIdentity");
        config.setAppIdentity(new ApplicationIdentity(appName, appVersion,
            appLanguage));
    }

    private static String getHostScope(String host, String port)
    {
        return LibraryShelfServiceImpl.SCOPE + ":" + host + ":" + port;
    }

    public static LibraryShelfService getInterface(
        String host,
        String port,
        String appName,
        String appVersion,
        String appLanguage)
    {
        LibraryShelfService result = null;

        // Are we to use a mock interface?
        //
        if (mockInterface != null)
        {
            // Yes; use the assigned mock interface
            //
            result = mockInterface;
        }
        // No mock interface; build the real thing
        //
        else
        {
            // Retrieve the interface from the cache
            //
            final String key = host + ":" + port;
            result = interfaceCache.get(key);
            if (result == null)
            {
                // The interface was not found in the cache; use the mutex
                // to share configuration and update of the cache
                //
                synchronized (syncToken)
                {
                    result = interfaceCache.get(key);
                    if (result == null)
                    {
                        configure(host, port, appName, appVersion, appLanguage);
                        interfaceCache.put(key, result =
                            new LibraryShelfServiceImpl(getHostScope(host, port)));
                    }
                }
            }
        }
        return result;
    }

    public static void setMockInterface(
        LibraryShelfService mock)
    {
        mockInterface = mock;
    }
}
