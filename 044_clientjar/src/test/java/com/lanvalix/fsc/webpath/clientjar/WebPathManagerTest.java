package com.lanvalix.fsc.webpath.clientjar;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Opens a theme through the manager against a small WebPath server on 127.0.0.1: the manager
 * connects the customer first, then asks for the theme.
 */
public class WebPathManagerTest extends TestCase
{
  private HttpServer server;
  private final List<String> requested = new ArrayList<String>();
  private final List<String> customers = new ArrayList<String>();

  protected void setUp() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        String path = exchange.getRequestURI().getPath();
        requested.add(path);
        customers.add(exchange.getRequestHeaders().getFirst("customerNumber"));
        String type = "text/plain";
        String reply = "connected";
        if (path.endsWith("/theme"))
        {
          type = "text/xml";
          reply = "<WPEDOC><TID>100</TID><NEXTTID>101</NEXTTID><THEMEIMAGE>space.gif</THEMEIMAGE>"
            + "<WPE_HEADING><HEADINGNUMBER>7025</HEADINGNUMBER><HEADING>Planets</HEADING><LEVEL>2</LEVEL></WPE_HEADING></WPEDOC>";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", type);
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
    WebPathManager.resetCache();
  }

  public void testThemeAfterConnect() throws Exception
  {
    WebPathManager manager = new WebPathManager("127.0.0.1", String.valueOf(server.getAddress().getPort()), "sig", "1.0", "English", null, null);

    WPEThemeResult theme = manager.doWebPathTheme("1206579", 100L);

    assertEquals(Arrays.asList("/resource/connect", "/resource/theme"), requested);
    assertEquals(Long.valueOf(101), theme.getNextThemeID());
    assertEquals("Planets", theme.getWebPathHeadingElements().get(0).getHeading());
    assertEquals(2, theme.getWebPathHeadingElements().get(0).getLevel());
  }

  public void testEachCustomerConnects() throws Exception
  {
    WebPathManager manager = new WebPathManager("127.0.0.1", String.valueOf(server.getAddress().getPort()), "sig", "1.0", "English", null, null);

    manager.connect("3100001");
    manager.connect("3100002");

    assertEquals(Arrays.asList("/resource/connect", "/resource/connect"), requested);
    assertEquals(Arrays.asList("3100001", "3100002"), customers);
  }
}
