/*
 * Hands out one RoleServiceUDInternal client per host and port. The first request for a pair
 * configures a ClientFactory scope built from RoleServiceUDInternalImpl.SCOPE, creates an impl
 * bound to that scope and caches it, and later requests reuse that instance. While a mock is set,
 * it is returned for every host and the cache is left alone.
 */
package com.lanvalix.fsc.dap.client.service.internal.role.ud;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class RoleServiceUDInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

	private static RoleServiceUDInternal mockInterface = null;

	private static Map<String, RoleServiceUDInternal> interfaceCache = new ConcurrentHashMap<String, RoleServiceUDInternal>();
	// Double-checked locking
	private static final Object syncToken = new Serializable() {private static final long serialVersionUID = 1L;};

	/**
	 * Points the scope at the given host and port under root path /dap/rest, drops the ref ID and
	 * app identity requirements and records the caller's identity.
	 */
	public static void configure(String remoteHost, String remotePort, String appName, String appVersion, String appLanguage) {
		ClientConfiguration cc = ClientFactory.getConfiguration(getHostScope(remoteHost, remotePort));
		cc.setRefIDRequired(false);
		cc.setProperty(remoteHost, "remote", "hostName");
		cc.setProperty(remotePort, "remote", "hostPort");
		cc.setProperty("/dap/rest", "remote", "rootPath");
		cc.setProperty("false", "config", "requireAppIdentity");
		cc.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
	}

	/**
	 * Each host and port has its own ud scope.
	 */
	private static String getHostScope(String remoteHost, String port) {
		return RoleServiceUDInternalImpl.SCOPE + ":" + remoteHost + ":" + port;
	}

	public static RoleServiceUDInternal getInterface(String remoteHost, String remotePort, String appName, String appVersion, String appLanguage) {
		RoleServiceUDInternal roleServiceInternal = null;
		if (mockInterface != null) {
			roleServiceInternal = mockInterface;
		} else {
			// The key leaves out the app fields, so a later call with a different identity gets
			// the first instance. For example, "svc" and "8080" give the key "svc:8080" and the
			// scope "roleUDInternal:svc:8080".
			String hostName = remoteHost + ":" + remotePort;
			roleServiceInternal = interfaceCache.get(hostName);
			if (roleServiceInternal == null) {
				synchronized (syncToken) {
					// Checked again inside the lock so that a thread that lost the race reuses the
					// instance the winner stored.
					roleServiceInternal = interfaceCache.get(hostName);
					if (roleServiceInternal == null) {
						configure(remoteHost, remotePort, appName, appVersion, appLanguage);
						roleServiceInternal = new RoleServiceUDInternalImpl(getHostScope(remoteHost, remotePort));
						interfaceCache.put(hostName, roleServiceInternal);
					}					
				}
			}
		}
		return roleServiceInternal;
	}

	// testing method
	public static void setMockInterface(RoleServiceUDInternal mockInterfaceIn) {
		// Passing null turns the mock off, and getInterface then goes back to the cache.
		mockInterface = mockInterfaceIn;
	}

}
