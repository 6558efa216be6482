/*
 * Supplies PHCServiceInternal clients, one cached stub per host and port, unless a test mock has
 * been set, in which case the mock is returned for any arguments. A cache miss runs configure
 * first, filling a ClientFactory scope built from SCOPE, host and port with connection settings
 * and the caller's application identity. It then constructs a PHCServiceInternalImpl bound to that
 * same scope so its lookups find those settings.
 */
package com.lanvalix.fsc.dap.client.service.internal.phc;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class PHCServiceInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;		
	private static PHCServiceInternal mockInterface = null;
	/**
	 * Keyed by strings such as "hostA:80"; the configured scope for that key is
	 * "userInternal:hostA:80".
	 */
	private static Map<String, PHCServiceInternal> interfaceCache = new ConcurrentHashMap<String, PHCServiceInternal>();
	private static final Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1L;
	};

	public static void configure(String host, String port, String appName,
			String appVersion, String appLanguage) {
		ClientConfiguration config = ClientFactory.getConfiguration(getHostScope(host, port));
		config.setRefIDRequired(false);
		config.setProperty(host, new String[] { "remote", "hostName" });
		config.setProperty(port, new String[] { "remote", "hostPort" });
		config.setProperty("/dap/rest", new String[] { "remote", "rootPath" });
		config.setProperty("false", new String[] { "config",
				"requireAppIdentity" });
		config.setAppIdentity(new ApplicationIdentity(appName, appVersion,
				appLanguage));
	}

	/**
	 * Each host and port maps to its own userInternal scope, so configure for one leaves the
	 * others' settings alone.
	 */
	private static String getHostScope(String host, String port) {
		return PHCServiceInternalImpl.SCOPE + ":" + host + ":" + port;
	}

	/**
	 * Only the first call for a host and port applies its appName, appVersion and appLanguage; the
	 * stub it caches is reused regardless of later values.
	 */
	public static PHCServiceInternal getInterface(String server, String port,
			String appName, String appVersion, String appLanguage) {
		PHCServiceInternal result = null;
		if (mockInterface != null) {
			result = mockInterface;
		} else {
			// Clients are cached per host and port.
			String hostScope = server + ":" + port;
			result = interfaceCache.get(hostScope);
			if (result == null) {
				synchronized (syncToken) {
					// Checked again under the lock so concurrent misses configure only once.
					result = interfaceCache.get(hostScope);
					if (result == null) {
						configure(server, port, appName, appVersion,
								appLanguage);
						result = new PHCServiceInternalImpl(getHostScope(server, port));
						interfaceCache.put(hostScope, result);
					}
				}
			}
		}
		return result;
	}

	public static void setMockInterface(PHCServiceInternal mock) {
		mockInterface = mock;
	}

}
