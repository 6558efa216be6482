package com.lanvalix.fsc.dap.client.service.internal.sharednote;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.Map;

/**
 * Hands out client instances for the internal shared note service, one per host and port, or a
 * test double when one is set.
 */
public class SharedNoteServiceInternalFactory {

	public static final String APP_LANGUAGE_ENGLISH = "English";
	public static String DEFAULT_APP_LANGUAGE = APP_LANGUAGE_ENGLISH;
	/**
	 * When non-null, getInterface returns this and skips the cache and configure.
	 */
	private static SharedNoteServiceInternal mockInterface = null;

	private static Map<String, SharedNoteServiceInternal> interfaceCache = new ConcurrentHashMap<>();
	private static final Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1L;
	};

	public static void configure(String __hostName,
								 String __hostPort,
								 String __appName,
								 String __appVersion,
								 String __appLanguage) {

		// Each host and port pair has its own scope, SharedNoteServiceInternalImpl.SCOPE followed
		// by host and port.
		String __scope = getHostScope(__hostName, __hostPort);
		ClientConfiguration __config = ClientFactory.getConfiguration(__scope);

		// Assure that Client WS-Call Reference ID XML header is not included in WS Calls
		__config.setRefIDRequired(false);

		__config.setProperty(__hostName, "remote", "hostName");
		__config.setProperty(__hostPort, "remote", "hostPort");
		__config.setProperty("/dap/rest", "remote", "rootPath");
		__config.setProperty("false", "config", "requireAppIdentity");
		ApplicationIdentity __appIdent =
			new com.lanvalix.fsc.ws.client.ApplicationIdentity(__appName,
															  __appVersion,
															  __appLanguage);
		__config.setAppIdentity(__appIdent);
	}

	private static String getHostScope(String host, String port) {
		return SharedNoteServiceInternalImpl.SCOPE + ":" + host + ":" + port;
	}

	/**
	 * <p>
	 * Return an instance of the client WebService interface.
	 * </p>
	 * @param hostName
	 * @param hostPort
	 * @param appName
	 * @param appVersion
	 * @param appLanguage
	 */
	public static SharedNoteServiceInternal getInterface(final String hostName,
														final String hostPort,
														final String appName,
														final String appVersion,
														final String appLanguage) {
		SharedNoteServiceInternal result = null;
		if (mockInterface != null) {
			result = mockInterface;
		}
		else {
			// A null hostName or hostPort becomes the text "null" in this key.
			final String key = hostName + ":" + hostPort;
			result = interfaceCache.get(key);
			if (result == null) {
				synchronized (syncToken) {
					// The repeated lookup under the lock keeps two threads from both configuring
					// and creating.
					result = interfaceCache.get(key);
					if (result == null) {
						configure(hostName, hostPort, appName, appVersion, appLanguage);
						result = new SharedNoteServiceInternalImpl(getHostScope(hostName, hostPort));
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
	public static void setMockInterface(SharedNoteServiceInternal mockImpl) {
		mockInterface = mockImpl;
	}
}
