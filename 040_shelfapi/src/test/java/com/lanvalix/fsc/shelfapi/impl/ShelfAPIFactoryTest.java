package com.lanvalix.fsc.shelfapi.impl;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.lanvalix.fsc.shelfapi.data.EbookStatisticsResults;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Reads a site's e-book statistics through the factory's interface from a small HTTP server on
 * 127.0.0.1.
 */
public class ShelfAPIFactoryTest extends TestCase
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
        byte[] body = "<ebookStatisticsResults><checkoutsToday>3</checkoutsToday><readOnlinesThisYear>41</readOnlinesThisYear></ebookStatisticsResults>"
          .getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
  }

  protected void tearDown()
  {
    server.stop(0);
  }

  public void testEbookStats() throws Exception
  {
    // The shelf checks who calls it.
    ClientFactory.getConfiguration(ShelfAPIImpl.SCOPE).setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));
    EbookStatisticsResults stats = ShelfAPIFactory.getInterface("127.0.0.1", String.valueOf(server.getAddress().getPort()))
      .getEbookStats(5L);

    assertTrue(requested, requested.startsWith("/rest/shelfapi/ebookStats?"));
    assertTrue(requested, requested.contains("site=5"));
    assertEquals(3, stats.getCheckoutsToday());
    assertEquals(41, stats.getReadOnlinesThisYear());
  }
}
