package com.lanvalix.fsc.howk.provider.api;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import junit.framework.TestCase;

import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Fetches MARC records through the version 1 provider client from a small HTTP server on
 * 127.0.0.1: records fetched once are served from the provider cache after that.
 */
public class ProviderClientFactoryTest extends TestCase
{
  private HttpServer server;
  private final List<String> asked = new ArrayList<String>();

  protected void setUp() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        ByteArrayOutputStream request = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b = in.read(); b >= 0; b = in.read())
        {
          request.write(b);
        }
        // Answers each requested document id with a record whose MARC data is the id's bytes.
        StringBuilder records = new StringBuilder();
        Matcher ids = Pattern.compile("\"(doc-\\d+)\"").matcher(request.toString("UTF-8"));
        while (ids.find())
        {
          asked.add(exchange.getRequestURI().getPath() + " " + ids.group(1));
          records.append(records.length() > 0 ? "," : "").append("{\"documentID\":\"").append(ids.group(1))
            .append("\",\"marcData\":\"").append(java.util.Base64.getEncoder().encodeToString(ids.group(1).getBytes("UTF-8"))).append("\"}");
        }
        byte[] body = ("{\"providerResultVOs\":[" + records + "],\"exceptionList\":[]}").getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/json");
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
    ProviderClientFactory.reset();
  }

  public void testMarcRecordsAreCached() throws Exception
  {
    // The provider checks who calls it.
    ProviderClientFactory.getConfiguration().setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));
    ProviderInterface provider = ProviderClientFactory.getInterface("127.0.0.1", server.getAddress().getPort(), "/rest", SSLMode.NONE, 1);

    UDMarcData first = provider.retrieveMarcRecord(new UDDocumentListVO(Arrays.asList("doc-1", "doc-2")), "loc", "tok");
    UDMarcData second = provider.retrieveMarcRecord(new UDDocumentListVO(Arrays.asList("doc-2", "doc-3")), "loc", "tok");

    assertEquals(Arrays.asList("/rest/ud/v1/marc doc-1", "/rest/ud/v1/marc doc-2", "/rest/ud/v1/marc doc-3"), asked);
    assertEquals(2, first.getProviderResultVOs().size());
    assertEquals(2, second.getProviderResultVOs().size());
    for (ProviderResultVO record : second.getProviderResultVOs())
    {
      assertEquals(record.getDocumentID(), new String(record.getMarcData(), "UTF-8"));
    }
  }

  public void testConfigureChecksTheCertificate()
  {
    ProviderClientFactory.configure();
    assertEquals(SSLMode.STRICT, ProviderClientFactory.getConfiguration().getSSLMode());
  }

  public void testVersionChoosesTheClient() throws Exception
  {
    int port = server.getAddress().getPort();
    assertTrue(ProviderClientFactory.getInterface("127.0.0.1", port, "/rest", SSLMode.NONE, 5) instanceof ProviderClientImpl5);
    // Versions past the newest one get the newest client.
    assertTrue(ProviderClientFactory.getInterface("127.0.0.1", port, "/rest", SSLMode.NONE, 14) instanceof ProviderClientImpl11);
    try
    {
      ProviderClientFactory.getInterface("127.0.0.1", port, "/rest", SSLMode.NONE, 0);
      fail("version 0 must be refused");
    }
    catch (Exception expected)
    {
      assertTrue(expected.getMessage(), expected.getMessage().contains("API version is 0"));
    }
  }
}
