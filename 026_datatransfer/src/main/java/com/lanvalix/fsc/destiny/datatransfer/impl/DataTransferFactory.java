/*
 * Builds and caches one data-transfer client per host and port, preparing the client configuration
 * for that host first. getInterface returns a mock when one is set; otherwise it looks up a
 * scope:host:port key and, on a miss, configures and constructs an implementation under a lock.
 * The mock and the cache are static, so they are shared across the whole process.
 */
package com.lanvalix.fsc.destiny.datatransfer.impl;

import com.lanvalix.fsc.destiny.datatransfer.interfaces.DataTransferInterface;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class DataTransferFactory {
	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

	private static DataTransferInterface mockInterface = null;
	private static Map<String, DataTransferInterface> interfaceCache = new ConcurrentHashMap<String, DataTransferInterface>();
	private static final Object syncToken = new Serializable() { private static final long serialVersionUID = 1; };

	public static void configure(String host, String port, String appName, String appVersion, String appLanguage) {
		ClientConfiguration config = ClientFactory.getConfiguration(getHostScope(host, port));

		config.setSSLMode(SSLMode.STRICT);
		config.setRefIDRequired(false);
		config.setProperty(host, new String[] { "remote", "hostName" });
		config.setProperty(port, new String[] { "remote", "hostPort" });
		config.setProperty("/rest", new String[] { "remote", "rootPath" });
		config.setProperty("false", new String[] { "config", "requireAppIdentity" });

		config.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
	}

	private static String getHostScope(String host, String port) {
		// For host h and port 8443 the key is SCOPE followed by ":h:8443".
		return DataTransferImpl.SCOPE + ":" + host + ":" + port;
	}

	public static DataTransferInterface getInterface(String host, String port, String appName, String appVersion, String appLanguage) {
		DataTransferInterface result = null;

		// A set mock takes precedence and ignores every argument.
		if (mockInterface != null)
			result = mockInterface;
		else {
			String key = getHostScope(host, port);

			result = interfaceCache.get(key);

			if (result == null) {
				synchronized (syncToken) {
					// The second lookup inside the lock stops two threads that both missed from
					// creating two instances for one key.
					result = interfaceCache.get(key);

					if (result == null) {
						// configure runs only on the first miss for a key, so later calls with
						// another app name, version or language leave those settings unchanged.
						configure(host, port, appName, appVersion, appLanguage);
						interfaceCache.put(key, result = new DataTransferImpl(host, port));
					}
				}
			}
		}

		return result;
	}

	public static void setMockInterface(DataTransferInterface mock) {
		// Passing null restores normal cached lookup.
		mockInterface = mock;
	}
}
