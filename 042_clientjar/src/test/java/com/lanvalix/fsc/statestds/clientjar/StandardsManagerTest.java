package com.lanvalix.fsc.statestds.clientjar;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Lists the regions of a small standards server on 127.0.0.1 through the manager: it connects with
 * the customer's credentials, reads the root document, and serves it from its disk cache after that.
 */
public class StandardsManagerTest extends TestCase
{
  private HttpServer server;
  private File cache;
  private final List<String> requested = new ArrayList<String>();
  private String authorization;
  private String connectReply = "OK";

  protected void setUp() throws Exception
  {
    cache = Files.createTempDirectory("ss").toFile();
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        requested.add(exchange.getRequestURI().toString());
        authorization = exchange.getRequestHeaders().getFirst("Authorization");
        String reply = exchange.getRequestURI().getPath().endsWith("/connect") ? connectReply
          : "<ssdoc><type>root</type><children><child oid=\"5\">http://127.0.0.1/statestds/5</child></children></ssdoc>";
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Cache-Control", "max-age=600");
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

  public void testRegionsAreReadOnceThenCached() throws Exception
  {
    StandardsManager manager = new StandardsManager("http://127.0.0.1:" + server.getAddress().getPort() + "/statestds/",
      cache.getPath(), "sig", "1.0", null);

    List<StandardRegion> regions = manager.getRegions("1234");
    manager.getRegions("1234");

    assertEquals(Arrays.asList("/statestds/connect?app=sig&ver=1.0", "/statestds/?app=sig&ver=1.0"), requested);
    // The password is the customer number times 3.
    assertEquals("Basic " + Base64.getEncoder().encodeToString("1234:3702".getBytes("UTF-8")), authorization);
    assertEquals(1, regions.size());
    assertEquals(Long.valueOf(5), regions.get(0).getOid());
    assertTrue(new File(cache, "0/null.xml").exists());
  }

  public void testRefusedConnectionReportsTheServersError() throws Exception
  {
    connectReply = "<ERROR>Customer 1234 has no subscription</ERROR>";
    StandardsManager manager = new StandardsManager("http://127.0.0.1:" + server.getAddress().getPort() + "/statestds/",
      cache.getPath(), "sig", "1.0", null);

    try
    {
      manager.getRegions("1234");
      fail("a refused connection must be reported");
    }
    catch (StandardsManagerException expected)
    {
      assertEquals("Customer 1234 has no subscription", expected.getMessage());
    }
    assertEquals(1, requested.size());
  }
}
