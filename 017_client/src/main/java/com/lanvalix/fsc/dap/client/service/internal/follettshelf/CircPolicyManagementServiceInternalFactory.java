package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Hands out one client per host and port, or the test mock when one is set.
 */
public class CircPolicyManagementServiceInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

	private static CircPolicyManagementServiceInternal mockInterface = null;
	
	private static Map<String,CircPolicyManagementServiceInternal> interfaceCache = 
		new ConcurrentHashMap<String, CircPolicyManagementServiceInternal>();	
	
	/**
	 * Lock object used only to guard the first creation of a cached client.
	 */
	private static final Object syncToken = new Serializable()
	{
		private static final long serialVersionUID = 1L;
	};
	
	/**
	 * This method configures the client connection to the service tier
	 * and must be called prior to calling any of the web services.
	 * @param host - The host machine to connect to
	 * @param port - The port on the host machine
	 * @param appName - The application name
	 * @param appVersion - The version of the application
	 * @param appLanguage - The language of the application
	 */
	public static void configure(String host, String port, String appName, String appVersion, String appLanguage) {
		ClientConfiguration config = 
			ClientFactory.getConfiguration(getHostScope(host, port));
		config.setRefIDRequired(false);
		config.setProperty(host, "remote", "hostName");
		config.setProperty(port, "remote", "hostPort");
		// Root path under which every service path is resolved.
		config.setProperty("/dap/rest", "remote", "rootPath");
		config.setProperty("false", "config", "requireAppIdentity");
		config.setAppIdentity(new ApplicationIdentity(appName,appVersion,appLanguage));
	}

	/** 
	 * This method returns the registered client web services scope used for a host and port;
	 * each pair has its own scope
	 * @param host - The host machine to connect to
	 * @param port - The port on the host machine
	 * @return The registered client web services scope
	 */
	private static String getHostScope(String host, String port) {
            return CircPolicyManagementServiceInternalImpl.SCOPE + ":" + host + ":" + port;
	}
	/**
	 * The cache key is host and port joined by a colon; for example, "h" and "8080" give "h:8080".
	 * App name, version and language take effect only on the first call with that key. When a mock
	 * is set it wins, and configure is never called. Inside the lock the map is read again, so two
	 * threads that miss at once configure and create only one client.
	 */
	public static CircPolicyManagementServiceInternal getInterface(String host, String port, String appName, String appVersion, String appLanguage) {
		CircPolicyManagementServiceInternal result = null;
		if (mockInterface != null) {
			result = mockInterface;
		} else {
			String key = host + ":" + port;
			result = interfaceCache.get(key);
			if (result == null) {
				synchronized(syncToken) {
					result = interfaceCache.get(key);
					if (result == null) {
                                            configure(host, port, appName, appVersion, appLanguage);
                                            interfaceCache.put(key, result = new CircPolicyManagementServiceInternalImpl(getHostScope(host, port)));
					}
				}
			}
		}
		return result;
	}

	/**
	 * This method replaces the implementation operations with a mock implementation
	 * @param mock - The mock implementation of the service
	 */
	public static void setMockInterface(CircPolicyManagementServiceInternal mock) {
		mockInterface = mock;
	}
}
