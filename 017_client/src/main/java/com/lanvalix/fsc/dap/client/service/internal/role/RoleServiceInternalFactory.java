/*
 * Hands out one RoleServiceInternal client per host and port. The first request for a pair
 * configures a ClientFactory scope named from RoleServiceInternalImpl.SCOPE, builds an impl bound
 * to that scope and caches it, and later requests for the pair reuse that instance. A mock set
 * through setMockInterface is returned instead, for every host.
 */
package com.lanvalix.fsc.dap.client.service.internal.role;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class RoleServiceInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

	private static RoleServiceInternal mockInterface = null;

	/**
	 * The key is "host:port" only, so app name, version and language take effect just on a pair's
	 * first call. For example, "svc" and "8080" give the key "svc:8080" and the scope
	 * "userInternal:svc:8080".
	 */
	private static Map<String, RoleServiceInternal> interfaceCache = new ConcurrentHashMap<String, RoleServiceInternal>();
	// Double-checked locking
	private static final Object syncToken = new Serializable() {private static final long serialVersionUID = 1L;};

	/**
	 * Points the scope at the host, port and root path /dap/rest, drops the ref ID and app
	 * identity requirements and records the caller's identity. getInterface runs this before
	 * building the impl.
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
	 * Each host and port maps to its own scope, the impl's name followed by them.
	 */
	private static String getHostScope(String remoteHost, String port) {
		return RoleServiceInternalImpl.SCOPE + ":" + remoteHost + ":" + port;
	}

	public static RoleServiceInternal getInterface(String remoteHost, String remotePort, String appName, String appVersion, String appLanguage) {
		RoleServiceInternal roleServiceInternal = null;
		if (mockInterface != null) {
			roleServiceInternal = mockInterface;
		} else {
			String hostName = remoteHost + ":" + remotePort;
			roleServiceInternal = interfaceCache.get(hostName);
			if (roleServiceInternal == null) {
				synchronized (syncToken) {
					// Read again under the lock so that two threads missing together configure and
					// build only once.
					roleServiceInternal = interfaceCache.get(hostName);
					if (roleServiceInternal == null) {
						configure(remoteHost, remotePort, appName, appVersion, appLanguage);
						roleServiceInternal = new RoleServiceInternalImpl(getHostScope(remoteHost, remotePort));
						interfaceCache.put(hostName, roleServiceInternal);
					}					
				}
			}
		}
		return roleServiceInternal;
	}

	// testing method
	public static void setMockInterface(RoleServiceInternal mockInterfaceIn) {
		mockInterface = mockInterfaceIn;
	}

}
