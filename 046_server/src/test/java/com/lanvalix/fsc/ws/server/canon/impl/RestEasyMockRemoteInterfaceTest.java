package com.lanvalix.fsc.ws.server.canon.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.server.servlet.SecurityFilterTest.CatalogResource;
import com.lanvalix.fsc.ws.server.servlet.SecurityFilterTest.CatalogService;

import junit.framework.TestCase;

/**
 * The in-process transport: a ClientFactory client whose remote interface is
 * RestEasyMockRemoteInterface reaches the configured resource class through RESTEasy's mock
 * dispatcher, canonical redirect included, with no server or socket.
 */
public class RestEasyMockRemoteInterfaceTest extends TestCase {

	@Override
	protected void tearDown() throws Exception {
		ClientConfiguration.destroyInstance("inprocess");
	}

	public void testClientReachesTheResourceInProcess() {
		ClientConfiguration config = ClientConfiguration.getInstance("inprocess");
		config.setHost("localhost");
		config.setPort(8080);
		config.setRootPath("/");
		config.setProperty("false", "config", "requireAppIdentity");
		config.setProperty(RestEasyMockRemoteInterface.class.getName(), "remote", "interface");
		config.setProperty(CatalogResource.class.getName(), "remote", RestEasyMockRemoteInterface.PROPERTY_POJO_CLASS);

		CatalogService catalog = ClientFactory.getInterface("inprocess", CatalogService.class);
		assertEquals("results for moby dick page 1 session null", catalog.search("moby dick", "1", "s1"));
		assertTrue(CatalogResource.seen, CatalogResource.seen.contains("canonTS"));
	}
}
