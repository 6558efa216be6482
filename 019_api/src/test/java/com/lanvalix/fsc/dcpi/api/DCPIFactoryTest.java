package com.lanvalix.fsc.dcpi.api;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import junit.framework.TestCase;

import com.lanvalix.fsc.dcpi.api.data.MetaRecordClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordsClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagClientVO;
import com.lanvalix.fsc.shelfapi.impl.ShelfAPIImpl;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Reads a shelf e-book's record through the search interface from a small index and shelf server
 * on 127.0.0.1: the record gets its true shelf availability and keeps only the tags asked for.
 */
public class DCPIFactoryTest extends TestCase
{
  private HttpServer server;
  private final List<String> requested = new ArrayList<String>();

  protected void setUp() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        String path = exchange.getRequestURI().getPath();
        requested.add(path);
        String reply;
        if (path.endsWith("/urlparameter"))
        {
          reply = "12";
        }
        else if (path.endsWith("/site/status"))
        {
          reply = "<shelf><title ktsid=\"77\" copies=\"0\" in_use=\"true\"/></shelf>";
        }
        else
        {
          reply = "<record><GUID>r1</GUID><tags>" + tag("Lanvalix Designation", "LanvalixShelf")
            + tag("Provider Control Number", "77") + tag("Title", "Moon Walk") + "</tags></record>";
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", path.endsWith("/urlparameter") ? "text/plain" : "text/xml");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
      }
    });
    server.start();
  }

  private static String tag(String name, String value)
  {
    return "<tag><name>" + name + "</name><value>" + value + "</value></tag>";
  }

  protected void tearDown()
  {
    server.stop(0);
    DCPIFactory.reset();
  }

  public void testShelfEBookGetsTrueStatus() throws Exception
  {
    int port = server.getAddress().getPort();
    ClientConfiguration index = DCPIFactory.getClientConfiguration(DCPIServerSpecs.SCOPE_NAME_SEARCH);
    index.updateHostInfo("127.0.0.1", port, "/dcpi");
    index.setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));
    ClientConfiguration shelf = ClientFactory.getConfiguration(ShelfAPIImpl.SCOPE);
    shelf.updateHostInfo("127.0.0.1", port, "/rest");
    shelf.setAppIdentity(new ApplicationIdentity("Tester", "1.0", "English"));

    MetaRecordsClientVO result = DCPIFactory.getSearchInterface().getRecords("m1", new String[] {"r1"}, "Title", "FS True Status");

    assertEquals("/dcpi/search/record/r1", requested.get(0));
    assertTrue(requested.toString(), requested.contains("/rest/shelfapi/site/status"));
    MetaRecordClientVO record = result.getRecords().get(0);
    assertEquals(2, record.getTags().size());
    assertEquals("Moon Walk", TagClientVO.findTagsByName(record.getTags(), "title").get(0).getValue());
    assertEquals("INUSE", TagClientVO.findTagsByName(record.getTags(), "FS True Status").get(0).getValue());
  }

  public void testBlankMemberIsNotFoundWithoutAsking() throws Exception
  {
    try
    {
      DCPIFactory.getSearchInterface().getMember(" ");
      fail("a blank member GUID must not be found");
    }
    catch (DCPIObjectNotFoundException expected)
    {
      assertEquals(DCPIException.Reason.OBJECT_NOT_FOUND, expected.getReason());
    }
    assertTrue(requested.isEmpty());
  }
}
