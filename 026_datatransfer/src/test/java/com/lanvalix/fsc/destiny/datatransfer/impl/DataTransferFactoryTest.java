package com.lanvalix.fsc.destiny.datatransfer.impl;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.TimeZone;

import junit.framework.TestCase;

import com.lanvalix.fsc.destiny.datatransfer.DataObjectFactory;
import com.lanvalix.fsc.destiny.datatransfer.data.Course;
import com.lanvalix.fsc.destiny.datatransfer.data.DataTransferResult;
import com.lanvalix.fsc.destiny.datatransfer.data.DataTransferStatus;
import com.lanvalix.fsc.destiny.datatransfer.data.Section;
import com.lanvalix.fsc.destiny.datatransfer.enums.Action;
import com.lanvalix.fsc.destiny.datatransfer.interfaces.DataTransferInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Sends a section, built by the object factory from its course and teacher, through the transfer
 * client to a small HTTP server on 127.0.0.1.
 */
public class DataTransferFactoryTest extends TestCase
{
  private HttpServer server;
  private String requested;
  private String sent;

  protected void setUp() throws Exception
  {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", new HttpHandler()
    {
      public void handle(HttpExchange exchange) throws java.io.IOException
      {
        requested = exchange.getRequestURI().toString();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        InputStream in = exchange.getRequestBody();
        for (int b = in.read(); b >= 0; b = in.read())
        {
          body.write(b);
        }
        sent = body.toString("UTF-8");
        byte[] reply = "<Result Status=\"SUCCESS\"><Messages><Message>queued</Message></Messages></Result>".getBytes("UTF-8");
        exchange.getResponseHeaders().add("Content-Type", "application/xml");
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
      }
    });
    server.start();
  }

  protected void tearDown()
  {
    server.stop(0);
  }

  public void testSendSection() throws Exception
  {
    DataObjectFactory objects = new DataObjectFactory("partner", TimeZone.getTimeZone("UTC"));
    Course course = objects.createCourse(Action.ADD, "C1", "0119");
    course.setSchoolCourseInfoRefId("SCI-1");
    Section section = objects.createSection(Action.ADD, "S1", "0119", course, objects.createTeacher(Action.ADD, "T1", "0119"));
    section.setStartDate("2026-09-01");
    section.setEndDate("2027-06-15");
    section.setSectionInfoRefId("SI-1");
    section.setSectionIdentifier("PHYS-1");
    section.setMeets1("MWF");

    DataTransferInterface transfer = DataTransferFactory.getInterface("127.0.0.1", String.valueOf(server.getAddress().getPort()),
      "Tester", "1.0", DataTransferFactory.APP_LANGUAGE_ENGLISH);
    assertEquals(SSLMode.STRICT, ClientFactory.getConfiguration(DataTransferImpl.SCOPE + ":127.0.0.1:" + server.getAddress().getPort()).getSSLMode());
    // The factory asks for TLS; this server speaks plain HTTP.
    ClientFactory.getConfiguration(DataTransferImpl.SCOPE + ":127.0.0.1:" + server.getAddress().getPort()).setSSLMode(SSLMode.NONE);
    DataTransferResult result = transfer.sendData("north", "tok", section);

    assertTrue(requested, requested.startsWith("/rest/datatransfer/dataEvent?"));
    assertTrue(sent, sent.contains("&lt;SchoolCourseInfoRefId&gt;SCI-1&lt;/SchoolCourseInfoRefId&gt;"));
    assertTrue(sent, sent.contains("&lt;TeacherRefId1&gt;T1&lt;/TeacherRefId1&gt;"));
    assertEquals(DataTransferStatus.SUCCESS, result.getStatus());
  }

  public void testIncompleteObjectIsNotSent() throws Exception
  {
    DataObjectFactory objects = new DataObjectFactory("partner", TimeZone.getTimeZone("UTC"));
    Course course = objects.createCourse(Action.ADD, "C2", "0119");

    try
    {
      DataTransferFactory.getInterface("127.0.0.1", String.valueOf(server.getAddress().getPort()), "Tester", "1.0",
        DataTransferFactory.APP_LANGUAGE_ENGLISH).sendData("north", "tok", course);
      fail("a course without its name must be refused");
    }
    catch (IllegalArgumentException expected)
    {
      assertTrue(expected.getMessage(), expected.getMessage().contains("className cannot be null or empty"));
    }
    assertNull(requested);
  }
}
