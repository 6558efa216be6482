/*
 * Hands out the ShelfAPIInterface the program uses, building a ShelfAPIImpl lazily and configuring
 * the shelfapi client scope before first use. A mock set through setMockInterface takes precedence
 * over the real instance in both getInterface variants. Creation uses double-checked locking on
 * syncToken with realInterface volatile, so concurrent first calls configure and build it once.
 * The deprecated host/port variant also records the host and port it last applied, and it rebuilds
 * the configuration and the instance whenever a caller passes different ones.
 */
package com.lanvalix.fsc.shelfapi.impl;

import com.lanvalix.fsc.shelfapi.interfaces.ShelfAPIInterface;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.io.Serializable;

public class ShelfAPIFactory {
	private static volatile ShelfAPIInterface realInterface = null;
	private static ShelfAPIInterface mockInterface = null;
	private static boolean shelfAPIConfigured = false;
	/**
	 * Private lock object used only to guard the configuring and building of realInterface.
	 */
	private static final Object syncToken = new Serializable() {
		private static final long serialVersionUID = 1L;
	};

	private static String host = null;
	private static String port = null;

	@Deprecated
	public static ShelfAPIInterface getInterface(String host, String port) {
		ShelfAPIInterface result = null;
		
		if(mockInterface != null) {
			result = mockInterface;
		} else {
			// Rebuilds when there is no instance, nothing has been configured yet, or the
			// requested host or port differs from the recorded one; the same test is repeated
			// inside the lock so that only one thread acts.
			if(realInterface == null || shelfAPIConfigured == false || getHost() == null || getPort() == null || 
				(!getHost().equals(host) || !getPort().equals(port))) {
				synchronized (syncToken) {
					if(realInterface == null || shelfAPIConfigured == false || getHost() == null || getPort() == null || 
						(!getHost().equals(host) || !getPort().equals(port))) {
						configure(host, port);
						realInterface = new ShelfAPIImpl();
					}
				}
			}
			result = realInterface; 
		}
		return result;
	}
	
	public static ShelfAPIInterface getInterface() {
		ShelfAPIInterface result = null;
		
		if(mockInterface != null) {
			result = mockInterface;
		} else {
			if(realInterface == null) {
				synchronized (syncToken) {
					if(realInterface == null) {
						configure();
						realInterface = new ShelfAPIImpl();
					}
				}
			}
			result = realInterface; 
		}
		return result;
	}

	/**
	 * Passing null removes the mock, so later calls fall back to the real instance.
	 */
	public static void setMockInterface(ShelfAPIInterface mock) {
		mockInterface = mock;
	}

	private static void configure() {
		// The flag makes this run at most once, and it also skips the work if the deprecated
		// host/port path has already configured the scope.
		if (shelfAPIConfigured == false) {
			ClientConfiguration config = ClientFactory.getConfiguration(ShelfAPIImpl.SCOPE);

			config.setProperty("/rest", "remote", "rootPath");

			// Read timeouts in milliseconds: 600000 (ten minutes) for the shelfapi.sendfile key
			// and 300000 (five minutes) for shelfapi.reports.titlecopyresults.
			config.setProperty("600000", new String[] {"remote", "shelfapi.sendfile", "readTimeoutMillis"});
			config.setProperty("300000", new String[] {"remote", "shelfapi.reports.titlecopyresults", "readTimeoutMillis"});
			config.setRefIDRequired(false);
			shelfAPIConfigured = true;
		}
	}
	
	@Deprecated
	private static void configure(String host, String port) {
		if (shelfAPIConfigured == false || getHost() == null || getPort() == null || 
			(!getHost().equals(host) || !getPort().equals(port))) {
			ClientConfiguration config = ClientFactory.getConfiguration(ShelfAPIImpl.SCOPE);

			// A null host or port leaves that property as the scope already had it, but the null
			// is still recorded by setHost or setPort below.
			if (host != null) {
				config.setProperty(host, "remote", "hostName");
			}
			if (port != null) {
				config.setProperty(port, "remote", "hostPort");
			}
			
			config.setProperty("/rest", "remote", "rootPath");

			config.setProperty("600000", new String[] {"remote", "shelfapi.sendfile", "readTimeoutMillis"});
			config.setProperty("300000", new String[] {"remote", "shelfapi.reports.titlecopyresults", "readTimeoutMillis"});
			config.setRefIDRequired(false);
			
			// Recording the values here is what lets later calls with the same host and port skip
			// reconfiguring.
			setHost(host);
			setPort(port);
			shelfAPIConfigured = true;
		}
	}

	public static String getHost() {
		return host;
	}

	private static void setHost(String host) {
		ShelfAPIFactory.host = host;
	}

	public static String getPort() {
		return port;
	}

	private static void setPort(String port) {
		ShelfAPIFactory.port = port;
	}
	
	/**
	 * Flushes the cached number of reviews needing approval, so the next
	 * request goes to shelfapi again.
	 */
	public static void clearGetReviewsNeedingApprovalCache() {
		ClientConfiguration config = ClientFactory.getConfiguration(ShelfAPIImpl.SCOPE);
		config.getCacheProvider().flushCache("getNumberOfReviewsNeedingApproval");
	}
}
