package com.lanvalix.fsc.discovery.web.api;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.lanvalix.fsc.discovery.web.api.data.SearchResult;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Searches through the discovery API's search interface on a small HTTP server on 127.0.0.1.
 */
public class DiscoverySearchTest extends TestCase
{
  private HttpServer server;
  private String requested;

  protected void setUp() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        requested = exchange.getRequestURI().toString();
        byte[] body = "{\"totalCount\":2,\"searchTerm\":\"moon\",\"preferredView\":\"grid\"}".getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
    DiscoveryAPIFactory.reset();
  }

  protected void tearDown()
  {
    server.stop(0);
    DiscoveryAPIFactory.reset();
  }

  public void testSearch() throws Exception
  {
    ClientConfiguration config = DiscoveryAPIFactory.getConfiguration();
    config.updateHostInfo("127.0.0.1", server.getAddress().getPort(), "/rest");
    config.setProperty("NONE", "remote", "sslMode");
    config.setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));

    SearchResult result = DiscoveryAPIFactory.getSearchInterface().search("moon", true, "grid", 0, 25, 1, false, 0, null, null);

    assertTrue(requested, requested.startsWith("/rest/search/search?"));
    assertTrue(requested, requested.contains("searchTerm=moon"));
    assertEquals(2, result.getTotalCount());
    assertEquals("grid", result.getPreferredView());
  }
}
