package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.shelfapi.impl.ShelfAPIFactory;
import com.lanvalix.fsc.shelfapi.impl.ShelfAPIImpl;
import com.lanvalix.fsc.shelfapi.impl.ShelfAPISecureImpl;
import com.lanvalix.fsc.shelfapi.interfaces.ShelfAPIInterface;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.DeploymentMode;
import com.lanvalix.fsc.ws.client.WebServiceFactory;

import java.io.Serializable;

/**
 * Provides a factory that hands out the API interfaces created by the <code>WebServiceFactory</code>.
 * 
 * This is considered the entry point to the API and the starting point to the client side of the
 * API.
 * 
 * @see WebServiceFactory
 */
public class DiscoveryAPIFactory {
	
	/**
	 * Lock shared by configure and reset, so a reset cannot run in the middle of remapping.
	 */
	private final static Object syncToken = new Serializable(){};

	/**
	 * Each getter runs configure first so the remapped host, port, path and SSL settings exist
	 * before the factory builds the client.
	 */
	public static CirculationGuiInterface getCirculationGuiInterface() {
		configure();
		return WebServiceFactory.getInstance(CirculationGuiInterface.class);
	}
	

	public static ShelfAccessInterface getShelfAccessInterface() {
		configure();
		return WebServiceFactory.getInstance(ShelfAccessInterface.class);
	}
	
	public static void mockShelfAccessInterface(ShelfAccessInterface mock) {
		WebServiceFactory.mockInstance(ShelfAccessInterface.class, mock);
	}
	
	public static AuthenticationInterface getAuthenticationInterface() {
		configure();
		return WebServiceFactory.getInstance(AuthenticationInterface.class);
	}

	public static void mockAuthenticationInterface(AuthenticationInterface mock) {
		WebServiceFactory.mockInstance(AuthenticationInterface.class, mock);
	}
	
	public static CirculationInterface getCirculationInterface() {
		configure();
		return WebServiceFactory.getInstance(CirculationInterface.class);
	}

	public static void mockCirculationGuiInterface(CirculationGuiInterface mock) {
		WebServiceFactory.mockInstance(CirculationGuiInterface.class, mock);
	}
	
	public static void mockCirculationInterface(CirculationInterface mock) {
		WebServiceFactory.mockInstance(CirculationInterface.class, mock);
	}

	public static SearchInterface getSearchInterface() {
		configure();
		return WebServiceFactory.getInstance(SearchInterface.class);
	}

	public static void mockSearchInterface(SearchInterface mock) {
		WebServiceFactory.mockInstance(SearchInterface.class, mock);
	}

	public static SiteCustomizationInterface getCustomizationInterface() {
		configure();
		return WebServiceFactory.getInstance(SiteCustomizationInterface.class);
	}
	
	public static void mockSiteCustomizationInterface(SiteCustomizationInterface mock) {
		WebServiceFactory.mockInstance(SiteCustomizationInterface.class, mock);
	}

	public static LanvalixShelfSyncInterface getSynchronizationInterface() {
		configure();
		return WebServiceFactory.getInstance(LanvalixShelfSyncInterface.class);
	}
	
	public static void mockLanvalixShelfSyncInterface(LanvalixShelfSyncInterface mock) {
		WebServiceFactory.mockInstance(LanvalixShelfSyncInterface.class, mock);
	}
	
	public static ShelfAPIInterface getLegacyInterface() {
		configure();
		return ShelfAPIFactory.getInterface();
	}
	
	public static void mockLegacyInterface(ShelfAPIInterface mock) {
		WebServiceFactory.mockInstance(ShelfAPIInterface.class, mock);
	}
	
	/**
	 * Gets the configuration for resource served up in this API.
	 * 
	 * @return configuration instance
	 */
	public static ClientConfiguration getConfiguration() {
		return ClientConfiguration.getInstance(getCurrentScope());
	}
	
	/**
	 * Resets the Discovery API factory configuration so that new configuration can be pulled on the next request.
	 */
	public static void reset() {
		// Drops the stored configurations and cached client instances, then clears the flag. The
		// next getter then reads the properties again and remaps them.
		synchronized (syncToken) {
			ClientConfiguration.destroyInstance(ShelfAPIImpl.SCOPE);
			ClientConfiguration.destroyInstance(getCurrentScope());
			WebServiceFactory.reset(ShelfAPIInterface.class);
			WebServiceFactory.resetAll();
			configured = false;
		}
	}

	/**
	 * Gets the current scope for this API
	 * @return the string representing the scope of this API component
	 */
	public static final String getCurrentScope() {
		// The scope depends on the deployment mode, so each mode reads its own set of properties.
		return WebServiceFactory.getScope(SearchInterface.class, DeploymentMode.getDeploymentMode());
	}
	
	/**
	 * Tracks if the configuration has been pulled in from existing values. This is needed
	 * so that legacy <code>ShelfAPI</code> properties can participate and provide a fallback.
	 */
	private static boolean configured = false; 
	
	/**
	 * Is the configuration done
	 * @return the flag
	 */
	static boolean isConfigured() {
		return configured;
	}

	/**
	 * Configures up the client configuration with defaults so that the WebServiceFactory can be in "prod mode" using 
	 * secure SSL communications to the same server. If values exist, then those are used. 
	 */
	private synchronized static void configure() {
		
		// The method is also synchronized on the class. Both locks are taken in the same order
		// here, and reset takes only syncToken.
		synchronized (syncToken) {
			if (!configured) {
				
				// new settings win over legacy settings; the chosen value is written back to both
				
				ClientConfiguration newConfig = getConfiguration();
				ClientConfiguration legacyConfig = ClientConfiguration.getInstance(ShelfAPISecureImpl.SCOPE);
				
				// Defaults apply only when neither configuration has a value. For example, with no
				// hostPort anywhere, both configurations get "443". With only a legacy hostName
				// "foo.com", the new configuration also gets "foo.com".
				remapConfigurationProperty(newConfig, legacyConfig, "remote", "hostName", "127.0.0.1");
				remapConfigurationProperty(newConfig, legacyConfig, "remote", "hostPort", "443");
				remapConfigurationProperty(newConfig, legacyConfig, "remote", "rootPath", "/rest");
				remapConfigurationProperty(newConfig, legacyConfig, "remote", "sslMode", "STRICT");
				
				// Set only after all four properties are written, and under the lock, so no caller
				// sees the flag before the remapping is finished.
				configured = true;
			}
		}
	}

	private static void remapConfigurationProperty(ClientConfiguration newConfig, ClientConfiguration legacyConfig, String category, String property, String defaultValue) {

		// Lookup order is new, then legacy, then default. The chosen value is written to both
		// configurations so they agree afterwards.
		String propertyValue = newConfig.getProperty(null, new String[] {category, property});
		if (propertyValue == null) {
			propertyValue = legacyConfig.getProperty(null, new String[] {category, property});
		}
		if (propertyValue == null) {
			propertyValue = defaultValue;
		}
		newConfig.setProperty(propertyValue, new String[] {category, property});
		legacyConfig.setProperty(propertyValue, new String[] {category, property});
	}
}
