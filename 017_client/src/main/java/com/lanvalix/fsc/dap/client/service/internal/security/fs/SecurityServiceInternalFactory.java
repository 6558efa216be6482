/*
 * Hands out one SecurityServiceInternal client per host and port. The first request for a pair
 * configures a ClientFactory scope named from SecurityServiceInternalImpl.SCOPE, builds an impl
 * bound to it and caches it, and later requests return the cached instance. A mock set through
 * setMockInterface overrides this for every host.
 */
package com.lanvalix.fsc.dap.client.service.internal.security.fs;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class SecurityServiceInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

	private static SecurityServiceInternal mockInterface = null;

	/**
	 * The key is "host:port" alone, so the app name, version and language passed on a pair's first
	 * call stick. For example, "svc" and "8080" give the key "svc:8080" and the scope
	 * "securityServiceInternalReader:svc:8080".
	 */
	private static Map<String, SecurityServiceInternal> interfaceCache = new ConcurrentHashMap<String, SecurityServiceInternal>();
	// Double-checked locking
	private static final Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1L;
	};

	/**
	 * Sets the scope's host, port and root path /dap/rest, clears the ref ID and app identity
	 * requirements and attaches the given identity. getInterface calls this before constructing
	 * the impl.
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
	 * Each host and port resolves to its own scope.
	 */
	private static String getHostScope(String remoteHost, String port) {
		return SecurityServiceInternalImpl.SCOPE + ":" + remoteHost + ":" + port;
	}

	public static SecurityServiceInternal getInterface(String remoteHost, String remotePort, String appName, String appVersion, String appLanguage) {
		SecurityServiceInternal securityServiceInternal = null;
		if (mockInterface != null) {
			securityServiceInternal = mockInterface;
		} else {
			String hostName = remoteHost + ":" + remotePort;
			securityServiceInternal = interfaceCache.get(hostName);
			if (securityServiceInternal == null) {
				synchronized (syncToken) {
					// Looked up again while holding the lock so that concurrent first callers
					// configure and build the client just once.
					securityServiceInternal = interfaceCache.get(hostName);
					if (securityServiceInternal == null) {
						configure(remoteHost, remotePort, appName, appVersion, appLanguage);
						securityServiceInternal = new SecurityServiceInternalImpl(getHostScope(remoteHost, remotePort));
						interfaceCache.put(hostName, securityServiceInternal);
					}
				}
			}
		}
		return securityServiceInternal;
	}

	// testing method
	public static void setMockInterface(SecurityServiceInternal mockInterfaceIn) {
		// Setting null disables the mock and restores the cached per-host clients.
		mockInterface = mockInterfaceIn;
	}

}
