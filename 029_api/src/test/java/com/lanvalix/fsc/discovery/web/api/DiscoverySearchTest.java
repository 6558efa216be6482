package com.lanvalix.fsc.discovery.web.api;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import junit.framework.TestCase;

import com.lanvalix.fsc.discovery.web.api.data.SearchResult;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Searches through the discovery API's search interface on a small HTTP server on 127.0.0.1.
 */
public class DiscoverySearchTest extends TestCase
{
  private HttpServer server;
  private String requested;
  private String answer = "{\"totalCount\":2,\"searchTerm\":\"moon\",\"preferredView\":\"grid\"}";
  private final HttpHandler handler = new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        requested = exchange.getRequestURI().toString();
        byte[] body = answer.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    };

  protected void setUp() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", handler);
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

  public void testSearchAnswerWithBooks() throws Exception
  {
    answer = "{\"totalCount\":1,\"books\":[{\"title\":\"Goodnight Moon\",\"author\":\"Brown, Margaret Wise\",\"ktsID\":42}]}";
    ClientConfiguration config = DiscoveryAPIFactory.getConfiguration();
    config.updateHostInfo("127.0.0.1", server.getAddress().getPort(), "/rest");
    config.setProperty("NONE", "remote", "sslMode");
    config.setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));

    SearchResult result = DiscoveryAPIFactory.getSearchInterface().search("moon", true, "grid", 0, 25, 1, false, 0, null, null);

    assertEquals("Goodnight Moon", result.getBooks().get(0).getTitle());
    assertEquals(Long.valueOf(42), result.getBooks().get(0).getKtsID());
  }

  public void testSearchWithTheFactorysSSLMode() throws Exception
  {
    File keystore = new File(Files.createTempDirectory("discovery-ssl").toFile(), "server.jks");
    Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "server",
      "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1", "-validity", "2", "-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "changeit", "-keypass", "changeit")
      .redirectErrorStream(true).start();
    keytool.getInputStream().readAllBytes();
    assertEquals(0, keytool.waitFor());
    KeyStore store = KeyStore.getInstance(keystore, "changeit".toCharArray());
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, "changeit".toCharArray());
    // The factory's mode checks the certificate, so the JVM trusts this one while the test runs.
    TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
    trust.init(store);
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
    SSLContext jvmDefault = SSLContext.getDefault();
    HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(context));
    https.createContext("/", handler);
    https.start();
    try
    {
      SSLContext.setDefault(context);
      ClientConfiguration config = DiscoveryAPIFactory.getConfiguration();
      config.updateHostInfo("127.0.0.1", https.getAddress().getPort(), "/rest");
      config.setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));

      SearchResult result = DiscoveryAPIFactory.getSearchInterface().search("moon", true, "grid", 0, 25, 1, false, 0, null, null);

      assertEquals(2, result.getTotalCount());
      assertEquals(SSLMode.STRICT, config.getSSLMode());
    }
    finally
    {
      SSLContext.setDefault(jvmDefault);
      https.stop(0);
    }
  }
}
