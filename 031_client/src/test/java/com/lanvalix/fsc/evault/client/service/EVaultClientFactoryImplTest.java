package com.lanvalix.fsc.evault.client.service;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.lanvalix.fsc.evault.client.data.EpubHighlightCollectionVO;
import com.lanvalix.fsc.evault.client.data.EpubHighlightVO;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Calls an eVault REST interface through the factory's proxy against a small HTTP server on 127.0.0.1.
 */
public class EVaultClientFactoryImplTest extends TestCase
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
        byte[] body = "<highlights><highlight index=\"2\" offset=\"17\"/><highlight index=\"3\" offset=\"0\"/></highlights>".getBytes("UTF-8");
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

  public void testEpubHighlightsThroughProxy()
  {
    EVaultClientFactory factory = new EVaultClientFactoryImpl("http://127.0.0.1:" + server.getAddress().getPort(), 5000, 4, 2);
    BookServiceCommon books = factory.getClient(BookServiceCommon.class);

    EpubHighlightCollectionVO highlights = books.getEpubHighlights(42L, 1, 4, "cat", Boolean.TRUE);

    assertTrue(requested, requested.startsWith("/rest/ebook/42/epub/highlight?"));
    assertTrue(requested, requested.contains("words=cat"));
    assertEquals(2, highlights.getHighlights().size());
    assertEquals(new EpubHighlightVO(2, 17), highlights.getHighlights().get(0));
  }

  public void testBookContentLinksBodyReachesCaller()
  {
    EVaultClientFactory factory = new EVaultClientFactoryImpl("http://127.0.0.1:" + server.getAddress().getPort(), 5000, 4, 2);
    BookServiceFss books = factory.getClient(BookServiceFss.class);

    String links = books.getBookContentLinks(42L, "3", Boolean.FALSE);

    assertTrue(requested, requested.startsWith("/rest/ebook/42/contentLinks?"));
    assertTrue(links, links.startsWith("<highlights><highlight index=\"2\""));
  }

  public void testBlankUrlIsRejected()
  {
    try
    {
      new EVaultClientFactoryImpl("  ");
      fail("a blank eVault URL must be refused");
    }
    catch (IllegalArgumentException expected)
    {
    }
  }
}
