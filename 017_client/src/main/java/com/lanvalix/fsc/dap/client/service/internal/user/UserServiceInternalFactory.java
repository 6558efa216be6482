package com.lanvalix.fsc.dap.client.service.internal.user;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Factory used to produce instances of the client interface used to communicate with the UserServiceInternal
 * WebService of a local or remote host.
 */
public class UserServiceInternalFactory {
    public static final String APP_LANGUAGE_ENGLISH = "English";
    public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
    /**
     * When non-null, getInterface returns this and skips both the cache and configure.
     */
    private static UserServiceInternal mockInterface = null;

    /**
     * Keyed by "hostName:hostPort"; entries are only added, never removed.
     */
    private static Map<String, UserServiceInternal> interfaceCache = new ConcurrentHashMap<>();
    private static final Object syncToken = new Serializable() {
        private static final long serialVersionUID = 1L;
    };

    /**
     * Writes host, port, the fixed root path and the application identity into the scope returned
     * by getHostScope. Reference ID headers are turned off, and an identity is set even though
     * requireAppIdentity is "false".
     */
    public static void configure(String hostName,
                                 String hostPort,
                                 String appName,
                                 String appVersion,
                                 String appLanguage) {

        String scope = getHostScope(hostName, hostPort);
        ClientConfiguration config = ClientFactory.getConfiguration(scope);

        // Assure that Client WS-Call Reference ID XML header is not included in WS Calls
        config.setRefIDRequired(false);

        config.setProperty(hostName, "remote", "hostName");
        config.setProperty(hostPort, "remote", "hostPort");
        config.setProperty("/dap/rest", "remote", "rootPath");
        config.setProperty("false", "config", "requireAppIdentity");
        ApplicationIdentity appIdent =
                new com.lanvalix.fsc.ws.client.ApplicationIdentity(appName,
                                                                  appVersion,
                                                                  appLanguage);
        config.setAppIdentity(appIdent);
    }

    private static String getHostScope(String host, String port) {
        // Each host and port pair gets its own "userInternal" scope, which holds that host and
        // port.
        return UserServiceInternalImpl.SCOPE + ":" + host + ":" + port;
    }

    /**
     * <p>
     * Return an instance of the client WebService interface.
     * </p>
     *
     * @param hostName
     * @param hostPort
     * @param appName
     * @param appVersion
     * @param appLanguage
     */
    public static UserServiceInternal getInterface(final String hostName,
                                                          final String hostPort,
                                                          final String appName,
                                                          final String appVersion,
                                                          final String appLanguage) {
        UserServiceInternal result = null;
        if (mockInterface != null) {
            result = mockInterface;
        }
        else {
            // A null hostName or hostPort becomes the text "null" here, for example "null:null".
            final String key = hostName + ":" + hostPort;
            result = interfaceCache.get(key);
            if (result == null) {
                synchronized (syncToken) {
                    // Checked again under the lock so that two threads that both missed the first
                    // lookup do not each configure and create an instance.
                    result = interfaceCache.get(key);
                    if (result == null) {
                        configure(hostName, hostPort, appName, appVersion, appLanguage);
                        result = new UserServiceInternalImpl(getHostScope(hostName, hostPort));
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
    public static void setMockInterface(UserServiceInternal mockImpl) {
        // Passing null restores the cached path.
        mockInterface = mockImpl;
    }
}
