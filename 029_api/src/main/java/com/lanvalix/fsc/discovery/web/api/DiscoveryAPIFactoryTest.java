/*
 * Checks that each of six DiscoveryAPIFactory getters runs the one-time configuration. It also
 * checks that configuration merges the new scope with the legacy shelfapisecure scope, with the
 * new scope winning. The configured flag and the cached configurations are static, so each test
 * starts and ends with reset(). Settings are supplied through system properties before the first
 * getter call, because configuration is read only once per reset.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.DeploymentMode;
import com.lanvalix.fsc.ws.client.WebServiceFactory;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;

public class DiscoveryAPIFactoryTest  extends Assert {

	@Before
	public void beforeEach() {
		DiscoveryAPIFactory.reset();
	}
	
	@After
	public void afterEach() {
		DiscoveryAPIFactory.reset();
	}
	
	@Test
	public void testConfiguration_APIPathsCovered() {
		
		// Each reset, get and assert group proves that one getter alone flips the configured flag
		// from false to true.
		DiscoveryAPIFactory.reset();
		assertFalse(DiscoveryAPIFactory.isConfigured());
		DiscoveryAPIFactory.getSearchInterface();
		assertTrue(DiscoveryAPIFactory.isConfigured());
		
		DiscoveryAPIFactory.reset();
		assertFalse(DiscoveryAPIFactory.isConfigured());
		DiscoveryAPIFactory.getAuthenticationInterface();
		assertTrue(DiscoveryAPIFactory.isConfigured());

		DiscoveryAPIFactory.reset();
		assertFalse(DiscoveryAPIFactory.isConfigured());
		DiscoveryAPIFactory.getCirculationInterface();
		assertTrue(DiscoveryAPIFactory.isConfigured());

		DiscoveryAPIFactory.reset();
		assertFalse(DiscoveryAPIFactory.isConfigured());
		DiscoveryAPIFactory.getCustomizationInterface();
		assertTrue(DiscoveryAPIFactory.isConfigured());

		DiscoveryAPIFactory.reset();
		assertFalse(DiscoveryAPIFactory.isConfigured());
		// getLegacyInterface is included because it builds its result through ShelfAPIFactory
		// rather than WebServiceFactory, yet it still calls configure first.
		DiscoveryAPIFactory.getLegacyInterface();
		assertTrue(DiscoveryAPIFactory.isConfigured());

		DiscoveryAPIFactory.reset();
		assertFalse(DiscoveryAPIFactory.isConfigured());
		DiscoveryAPIFactory.getSynchronizationInterface();
		assertTrue(DiscoveryAPIFactory.isConfigured());
	}
	
	@Test
	public void testConfiguration_LegacyFallback() {

		// Only the legacy keys are set, so remapConfigurationProperty finds no new-scope value and
		// copies these into the new configuration.
		System.setProperty("com.lanvalix.fsc.ws.client.shelfapisecure.remote.hostName","foo.com");
		System.setProperty("com.lanvalix.fsc.ws.client.shelfapisecure.remote.hostPort","8889");
		System.setProperty("com.lanvalix.fsc.ws.client.shelfapisecure.remote.rootPath","/foo/root");
		
		SearchInterface searchInterface = DiscoveryAPIFactory.getSearchInterface();
		assertNotNull(searchInterface);
		
		ClientConfiguration config = DiscoveryAPIFactory.getConfiguration();
		assertEquals("foo.com", config.getHost());
		assertEquals(8889L, config.getPort());
		assertEquals("/foo/root", config.getRootPath());
	}
	

	@Test
	public void testConfiguration_NewConfigurationsTakePrecedent() {
		
		// The scope is built the same way as in DiscoveryAPIFactory.getCurrentScope, so the keys
		// below land in the scope the factory reads.
		String scope = WebServiceFactory.getScope(SearchInterface.class, DeploymentMode.getDeploymentMode());
		
		// if both exist, the new value wins
		System.setProperty("com.lanvalix.fsc.ws.client." + scope + ".remote.hostName","notfoo.com");
		System.setProperty("com.lanvalix.fsc.ws.client." + scope + ".remote.hostPort","8888");
		System.setProperty("com.lanvalix.fsc.ws.client." + scope + ".remote.rootPath","/notfoo/root");
		System.setProperty("com.lanvalix.fsc.ws.client.shelfapisecure.remote.hostName","foo.com");
		System.setProperty("com.lanvalix.fsc.ws.client.shelfapisecure.remote.hostPort","8889");
		System.setProperty("com.lanvalix.fsc.ws.client.shelfapisecure.remote.rootPath","/foo/root");
		
		SearchInterface searchInterface = DiscoveryAPIFactory.getSearchInterface();
		assertNotNull(searchInterface);
		
		ClientConfiguration config = DiscoveryAPIFactory.getConfiguration();
		// Each legacy value, such as port 8889, is ignored because the new-scope value, here 8888,
		// is found first.
		assertEquals("notfoo.com", config.getHost());
		assertEquals(8888L, config.getPort());
		assertEquals("/notfoo/root", config.getRootPath());
	}
}
