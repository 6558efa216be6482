/*
 * Hands out one cached NotificationServiceInternal client per host and port, or a test mock for
 * every request once one is set. On a miss, getInterface calls configure, which writes host, port,
 * the fixed "/dap/rest" root path and the application identity into a ClientFactory scope derived
 * from the host and port. Only then does it build a NotificationServiceInternalImpl over that
 * scope. Cache, mock and lock are static, so they are shared process-wide.
 */
package com.lanvalix.fsc.dap.client.service.internal.notifications;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class NotificationServiceInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;		
	private static NotificationServiceInternal mockInterface = null;
	/**
	 * Keys omit the scope prefix: "hostA:80" here, "NotificationServiceInternalImpl:hostA:80" in
	 * ClientFactory.
	 */
	private static Map<String, NotificationServiceInternal> interfaceCache = new ConcurrentHashMap<String, NotificationServiceInternal>();
	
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
	 * Each host and port maps to its own NotificationServiceInternalImpl scope, so configure for
	 * one leaves the others' settings alone.
	 */
	private static String getHostScope(String host, String port) {
		return NotificationServiceInternalImpl.SCOPE + ":" + host + ":" + port;
	}

	/**
	 * The identity arguments take effect only when this call creates the stub; a cached stub keeps
	 * the identity of its first caller.
	 */
	public static NotificationServiceInternal getInterface(String server,
			String port, String appName, String appVersion, String appLanguage) {
		NotificationServiceInternal result = null;
		if (mockInterface != null) {
			result = mockInterface;
		} else {
			// Clients are cached per host and port.
			String hostScope = server + ":" + port;
			result = interfaceCache
					.get(hostScope);
			if (result == null) {
				synchronized (syncToken) {
					// This second check under the lock stops two racing threads from both
					// configuring and creating a stub.
					result = interfaceCache.get(hostScope);
					if (result == null) {
						configure(server, port, appName, appVersion,
								appLanguage);
						result = new NotificationServiceInternalImpl(getHostScope(server, port));
						interfaceCache.put(hostScope, result);
					}
				}
			}
		}
		return result;
	}

	public static void setMockInterface(NotificationServiceInternal mock) {
		mockInterface = mock;
	}

}
