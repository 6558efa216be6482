package com.lanvalix.fsc.destiny.authapi.impl;

import java.io.OutputStream;
import java.net.InetSocketAddress;

import junit.framework.TestCase;

import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Authenticates through the factory's interface against a small HTTP server on 127.0.0.1.
 */
public class AuthAPIFactoryTest extends TestCase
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
        byte[] body = ("<authresult userGUID=\"guid-7\" isAdmin=\"true\"><patronFirstName>Ada</patronFirstName>"
          + "<patronLastName>Byron</patronLastName></authresult>").getBytes("UTF-8");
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

  public void testAuthenticate() throws Exception
  {
    // The factory asks for TLS; this server speaks plain HTTP.
    AuthAPIFactory.configure();
    assertEquals(SSLMode.STRICT, ClientFactory.getConfiguration(AuthAPIFactory.SCOPE).getSSLMode());
    ClientFactory.getConfiguration(AuthAPIFactory.SCOPE).setSSLMode(SSLMode.NONE);
    AuthenticationResult result = AuthAPIFactory.getInterface("127.0.0.1", String.valueOf(server.getAddress().getPort()))
      .getAuthenticate("ctx", "north", "ada", "secret");

    assertTrue(requested, requested.startsWith("/rest/destinyauthapi/authenticate?"));
    assertTrue(requested, requested.contains("username=ada"));
    assertEquals("guid-7", result.getUserGUID());
    assertEquals("Byron", result.getPatronLastName());
  }
}
