/*
 * Creates and caches client stubs for the ebook servlet, one per host and port. getInterface
 * returns a test mock when one is set. Otherwise, on a cache miss, it calls configure to write
 * connection settings into a ClientFactory scope named after the host and port. It then wraps that
 * same scope in an EbookServletServiceImpl, which finds its client by that name. All state is
 * static and shared across the process.
 */
package com.lanvalix.fsc.dap.client.service.internal.legacy;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

public class EbookServletServiceFactory {

    public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;

	private static EbookServletService mockInterface = null;
    /**
     * Keyed by "host:port", e.g. "hostA:80", while the matching configured scope is
     * "ebookservlet:hostA:80".
     */
    private static Map<String, EbookServletService> interfaceCache = new ConcurrentHashMap<String, EbookServletService>();
	private static final Object syncToken = new Serializable() {private static final long serialVersionUID = 1L;};

    public static void configure(String host, String port, String appName, String appVersion, String appLanguage) {
        ClientConfiguration config = ClientFactory.getConfiguration(getHostScope(host, port));
        config.setRefIDRequired(false);
        config.setProperty(host, new String[] { "remote", "hostName" });
        config.setProperty(port, new String[] { "remote", "hostPort" });
        config.setProperty("/dap/rest", new String[] { "remote", "rootPath" });
        config.setProperty("false", new String[] { "config", "requireAppIdentity" });
        config.setAppIdentity(new ApplicationIdentity(appName, appVersion, appLanguage));
    }
    
	/**
	 * Each host and port maps to its own ebookservlet scope, so configure for one leaves the
	 * others' settings alone.
	 */
	private static String getHostScope(String host, String port) {
		return EbookServletServiceImpl.SCOPE + ":" + host + ":" + port;
	}

	/**
	 * appName, appVersion and appLanguage count only on the first call for a host and port; later
	 * calls get the cached stub whatever they pass.
	 */
	public static EbookServletService getInterface(String server, String port, String appName, String appVersion, String appLanguage) {
		EbookServletService result = null;
		if (mockInterface != null) {
			result = mockInterface;
		}
		else {
			// Clients are cached per host and port.
			String hostScope = server + ":" + port;
			result = interfaceCache.get(hostScope);
			if (result == null) {
				synchronized (syncToken) {
					// Re-read under the lock so that two threads missing together configure and
					// build the stub only once.
					result = interfaceCache.get(hostScope);
					if (result == null) {
						configure(server,port, appName, appVersion, appLanguage);
						result = new EbookServletServiceImpl(getHostScope(server, port));
						interfaceCache.put(hostScope, result);
					}
				}
			}
		}
		return result;
	}

	public static void setMockInterface(EbookServletService mock) {
		mockInterface = mock;
	}
}
