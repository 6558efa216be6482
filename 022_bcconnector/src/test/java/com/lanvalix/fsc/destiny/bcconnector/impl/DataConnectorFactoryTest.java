package com.lanvalix.fsc.destiny.bcconnector.impl;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.security.KeyPair;

import junit.framework.TestCase;

import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorResult;
import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorStatus;
import com.lanvalix.fsc.destiny.bcconnector.interfaces.DataConnectorInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.impl.RSACipherKey;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Calls the connector through the factory against a small HTTP server on 127.0.0.1, with the
 * district's key store and client.properties made on the class path, and checks the signed request.
 */
public class DataConnectorFactoryTest extends TestCase
{
  private HttpServer server;
  private String requested;
  private String instance;
  private String datetime;
  private String signature;

  protected void setUp() throws Exception
  {
    File classes = new File(DataConnectorFactoryTest.class.getResource("/").toURI());
    File keystore = new File(classes, "bc-destiny.dat");
    keystore.delete();
    for (String alias : new String[] {"bc", "destiny"})
    {
      Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
        "-genkeypair", "-alias", alias, "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=" + alias,
        "-keystore", keystore.getPath(), "-storepass", "secret1", "-keypass", "secret1").inheritIO().start();
      assertEquals(0, keytool.waitFor());
    }
    FileWriter props = new FileWriter(new File(classes, "client.properties"));
    props.write("districtName=North\ndistrictId=7\npassword1=secret1\npassword2=secret1\n");
    props.close();

    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        requested = exchange.getRequestURI().toString();
        instance = exchange.getRequestHeaders().getFirst("bc-instance");
        datetime = exchange.getRequestHeaders().getFirst("bc-datetime");
        signature = exchange.getRequestHeaders().getFirst("bc-sig");
        byte[] body = "<result><status>ERROR_TOKEN_INVALID</status><messages><message>unknown token</message></messages></result>"
          .getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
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

  public void testSignedPatronHashRequest() throws Exception
  {
    DataConnectorInterface connector = DataConnectorFactory.getInterface("127.0.0.1",
      String.valueOf(server.getAddress().getPort()), "Tester", "1.0", DataConnectorFactory.APP_LANGUAGE_ENGLISH);
    assertEquals(SSLMode.STRICT, ClientFactory.getConfiguration(DataConnectorImpl.SCOPE).getSSLMode());
    // The factory asks for TLS; this server speaks plain HTTP.
    ClientFactory.getConfiguration(DataConnectorImpl.SCOPE).setSSLMode(SSLMode.NONE);

    DataConnectorResult result = connector.getPatronHash("tok9", "abc");

    assertTrue(requested, requested.startsWith("/rest/ils/bc/tok9/patron/hash/abc"));
    assertEquals("North-7", instance);
    KeyPair district = KeystoreUtil.getLocalKeyPair("/bc-destiny.dat", "secret1", "bc", "secret1");
    assertTrue(new RSACipherKey(district.getPublic()).verify(datetime + "~getPatronHash~tok9~abc", signature));
    assertEquals(DataConnectorStatus.ERROR_TOKEN_INVALID, result.getStatus());
    assertEquals("unknown token", result.getMessages().get(0));
  }
}
