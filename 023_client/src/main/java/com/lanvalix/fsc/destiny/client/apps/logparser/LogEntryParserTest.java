/*
 * Unit tests that pin down how LogEntryParser turns tab-separated log text into LogEntryObject
 * values. Each test wraps literal log text in a StringReader, builds a parser on it with an
 * optional pair of range bounds, and pulls entries one at a time with getNextEntry, checking every
 * parsed field. Tests with several lines reuse one parser across calls, so the reader position
 * carries from one entry to the next, and they end by expecting null once the input is used up.
 * Expected times come from the parser's own convertStringToDateTime with the same pattern as the
 * log's first column, so the comparisons test field splitting rather than date handling. suite and
 * main let the class run under the project's runner.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.StringReader;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style case: each public void method whose name starts with test is one test, and the
 * name passed to the constructor picks which one a given instance runs.
 */
public final class LogEntryParserTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * The name is handed to DestinyTestCase and must match a test method name for JUnit to find the
    * method to run.
    */
   public LogEntryParserTest(String testName)
   {
      super(testName);
   }

   /**
    * Only delegates, so any fixture work done by DestinyTestCase still happens before each test;
    * no state is shared between tests because each one builds its own reader and parser.
    */
   @Override
   public void setUp() throws Exception
   {
      super.setUp();
   }

   /**
    * Delegates so DestinyTestCase can undo whatever its setUp did; keep the super call if per-test
    * cleanup is added here.
    */
   @Override
   public void tearDown() throws Exception
   {
      super.tearDown();
   }

   /**
    * Request lines carry an empty column after the context field, then an optional elapsed-time
    * column, then the URL. The first entry has no time column, so millis must be null; the second
    * has 281, so millis is the Integer 281.
    */
   public void testGetNextEntry_singleEntryURL() throws Exception
   {
      final String[] EXPECTED_CATEGORY = { "initialrequest", "request" };
      final String[] EXPECTED_NDC = { "(172.26.70.237 ID:10190 siteID:178 userID:178)", "(10.21.10.30 ID:20247 siteID:103)" };
      final Integer[] EXPECTED_MILLIS = { null, new Integer(281) };
      final String[] EXPECTED_URL = { "/circulation/servlet/presentcheckinform.do", "/cataloging/servlet/presenttitledetailform.do" };
      // In the second entry the URL column is followed by two more tab-separated columns, and the
      // parser is expected to fold them into the query string joined by single spaces, giving
      // "bibID=179179&siteTypeID=1 copyID=123456 patronID=123456".
      final String[] EXPECTED_URL_PARAMS = { "l2m=Check+In", "bibID=179179&siteTypeID=1 copyID=123456 patronID=123456" };
      final Timestamp[] EXPECTED_TIME = { LogEntryParser.convertStringToDateTime("2004-10-14 07:03:23", "yyyy-MM-dd HH:mm:ss"),
                                          LogEntryParser.convertStringToDateTime("2004-10-26 16:20:17", "yyyy-MM-dd HH:mm:ss") };
      final String[] ENTRY = { "2004-10-14 07:03:23\tWARN\tinitialrequest\t(172.26.70.237 ID:10190 siteID:178 userID:178)\t\t/circulation/servlet/presentcheckinform.do?l2m=Check+In",
                           "2004-10-26 16:20:17\tWARN\trequest\t(10.21.10.30 ID:20247 siteID:103)\t\t281\t/cataloging/servlet/presenttitledetailform.do?bibID=179179&siteTypeID=1\tcopyID=123456\tpatronID=123456" };

      // A fresh reader and parser per string, so each ENTRY element is parsed as the only line of
      // its input.
      for (int index = 0; index < ENTRY.length; index++)
      {
         StringReader reader = new StringReader(ENTRY[index]);
         // Passing null for both bounds means no time filtering, so every well-formed line is
         // returned.
         LogEntryParser parser = new LogEntryParser(reader, null, null);
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_TIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", EXPECTED_NDC[index], object.getNdc());
         assertEquals("millis", EXPECTED_MILLIS[index], object.getMillis());
         // URL lines leave the message null: text after the elapsed-time column goes into url and
         // url params, never into message.
         assertEquals("message", null, object.getMessage());
         assertEquals("url", EXPECTED_URL[index], object.getUrl());
         assertEquals("url params", EXPECTED_URL_PARAMS[index], object.getUrlParams());
      }
   }

   /**
    * Two edge cases: an elapsed time of "0" must become Integer 0, not null, and a URL without '?'
    * must give a null params value rather than an empty string.
    */
   public void testGetNextEntry_singleEntryURLNoParams() throws Exception
   {
      final String ENTRY = "2006-02-05 00:00:07\tWARN\trequest\t(10.63.10.77 ID:18994)\t\t0\t/district/servlet/listsitesform.do";
      final StringReader reader = new StringReader(ENTRY);
      final LogEntryParser parser = new LogEntryParser(reader, null, null);
      final LogEntryObject object = parser.getNextEntry();

      assertNotNull(object);
      final Timestamp expectedTime = LogEntryParser.convertStringToDateTime("2006-02-05 00:00:07", "yyyy-MM-dd HH:mm:ss");
      assertEquals("time", expectedTime, object.getDateTime());
      assertEquals("category", "request", object.getCategory());
      assertEquals("ndc", "(10.63.10.77 ID:18994)", object.getNdc());
      assertEquals("millis", new Integer(0), object.getMillis());
      assertEquals("message", null, object.getMessage());
      assertEquals("url", "/district/servlet/listsitesform.do", object.getUrl());
      assertEquals("url params", null, object.getUrlParams());
   }

   /**
    * Message lines have no empty column after the context field "()", so the fifth column and
    * everything after it is the message. Tabs inside the message stay as tabs, unlike the tabs
    * after a URL, which become spaces.
    */
   public void testGetNextEntry_singleEntryMessage() throws Exception
   {
      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-26 17:30:30", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:19:33", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobLauncher", "JobWrapper" };
      final String[] EXPECTED_MESSAGE = { "RAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280",
                                          "Invoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315" };
      final String[] ENTRY = { "2004-10-26 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280",
                               "2004-10-26 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315" };

      for (int index = 0; index < ENTRY.length; index++)
      {
         StringReader reader = new StringReader(ENTRY[index]);
         LogEntryParser parser = new LogEntryParser(reader, null, null);
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", "()", object.getNdc());
         // With no elapsed-time column millis stays null, and url and url params are null because
         // the line is read as a message line.
         assertEquals("millis", null, object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }
   }

   /**
    * Two lines joined by CRLF go through one parser; each getNextEntry call must stop at the line
    * break and return just one entry, with the CRLF left out of the first message.
    */
   public void testGetNextEntry_multipleEntriesMessage() throws Exception
   {
      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-26 17:30:30", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:19:33", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobLauncher", "JobWrapper" };
      final String[] EXPECTED_MESSAGE = { "RAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280",
                                          "Invoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315" };

      final String ENTRY = "2004-10-26 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-26 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      // One parser for the whole input: the loop depends on getNextEntry picking up where the
      // previous call stopped.
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      for (int index = 0; index < EXPECTED_DATETIME.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", "()", object.getNdc());
         assertEquals("millis", null, object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }

      // After the last line the parser is expected to return null rather than throw or return an
      // empty object; callers loop until this null.
      assertNull(parser.getNextEntry());
   }

   /**
    * Message lines and URL lines mixed in one input: the parser has to choose per line. Entries 0
    * and 3 have "()" followed straight by text and parse as messages; entries 1 and 2 have an
    * empty column, an elapsed time (281 and 31) and a URL with '?', so message is null and url and
    * params are filled.
    */
   public void testGetNextEntry_multipleEntriesMessagesAndURLs() throws Exception
   {
      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-26 17:30:30", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 16:20:17", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:27:01", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:19:33", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobLauncher", "request", "request", "JobWrapper" };
      final String[] EXPECTED_NDC = { "()", "(10.21.10.30 ID:20247 siteID:103)", "(10.74.10.70 ID:19037 siteID:509 userID:16169)", "()" };
      final String[] EXPECTED_URL = { null, "/cataloging/servlet/presenttitledetailform.do", "/circulation/servlet/presentcheckoutform.do", null };
      final Integer[] EXPECTED_MILLIS = { null, new Integer(281), new Integer(31), null };
      final String[] EXPECTED_URL_PARAMS = { null, "bibID=179179&siteTypeID=1", "l2m=Check+Out", null };
      final String[] EXPECTED_MESSAGE = { "RAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280", null, null,
                                          "Invoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315" };

      final String ENTRY = "2004-10-26 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-26 16:20:17\tWARN\trequest\t(10.21.10.30 ID:20247 siteID:103)\t\t281\t/cataloging/servlet/presenttitledetailform.do?bibID=179179&siteTypeID=1\r\n" +
                           "2004-10-26 08:27:01\tWARN\trequest\t(10.74.10.70 ID:19037 siteID:509 userID:16169)\t\t31\t/circulation/servlet/presentcheckoutform.do?l2m=Check+Out\r\n" +
                           "2004-10-26 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      // Index i of each expected array describes the i-th entry returned, so the arrays must stay
      // the same length and in input order.
      for (int index = 0; index < EXPECTED_DATETIME.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", EXPECTED_NDC[index], object.getNdc());
         assertEquals("millis", EXPECTED_MILLIS[index], object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", EXPECTED_URL[index], object.getUrl());
         assertEquals("url params", EXPECTED_URL_PARAMS[index], object.getUrlParams());
      }

      assertNull(parser.getNextEntry());
   }

   /**
    * Lines that do not start with a timestamp, here the exception name and the tab-indented "at"
    * frames, are expected to belong to the entry above. The message keeps them with their original
    * CRLF and leading tabs, which is why MESSAGE is "Login Failure\r\n" followed by EXCEPTION
    * unchanged.
    */
   public void testGetNextEntry_LoginException() throws Exception
   {
      final String EXCEPTION = "com.lanvalix.fsc.destiny.session.common.LoginFailureException: Patron doesn't belong to the site.\r\n\t" +
         "at com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean.loginUser(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;Ljava.lang.Long;Ljava.lang.String;Ljava.lang.String;Z)" +
         "V(SourceFile:242)\r\n\t" +
         "at com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean.loginUser(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;Ljava.lang.Long;Ljava.lang.String;Ljava.lang.String;)" +
         "V(SourceFile:151)";

      final String MESSAGE = "Login Failure\r\n" + EXCEPTION;

      // Only the first line has a timestamp; everything after it is continuation text for this one
      // entry.
      final String ENTRY = "2004-10-26 08:26:39\tWARN\tLoginForm\t(10.10.12.151 ID:19143 siteID:0)\tLogin Failure\r\n" + EXCEPTION;

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      LogEntryObject object = parser.getNextEntry();

      assertNotNull(object);
      final Timestamp expectedDateTime = LogEntryParser.convertStringToDateTime("2004-10-26 08:26:39", "yyyy-MM-dd HH:mm:ss");
      assertEquals("time", expectedDateTime, object.getDateTime());
      assertEquals("category", "LoginForm", object.getCategory());
      assertEquals("ndc", "(10.10.12.151 ID:19143 siteID:0)", object.getNdc());
      assertEquals("millis", null, object.getMillis());
      // Line breaks are kept inside the message, not rebuilt or trimmed, so comparing against the
      // exact concatenation checks that.
      assertEquals("message", MESSAGE, object.getMessage());
      assertEquals("url", null, object.getUrl());
      assertEquals("url params", null, object.getUrlParams());
   }

   /**
    * A multi-line entry between two single-line ones. The continuation lines must join the middle
    * entry, and the next line starting with a timestamp must start the third entry instead of
    * being swallowed.
    */
   public void testGetNextEntry_multipleEntriesMessagesAndException() throws Exception
   {
      final String EXCEPTION = "java.lang.SOMEBOGUSERROR\r\n\t" +
                               "at com.lanvalix.fsc.destiny.session.backoffice.remote.data.PatronCircReportParameters.gimmeReportSubTitle" +
                               "(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;)" +
                               "Ljava.lang.String;(SourceFile:383)\r\n\t" +
                               "at com.lanvalix.fsc.destiny.session.backoffice.remote.PatronCircReportJob.populateParameters" +
                               "()" +
                               "Ljava.util.Map;(SourceFile:369)\r\n\t" +
                               "at com.lanvalix.fsc.destiny.session.backoffice.remote.BaseReportJob.run" +
                               "()" +
                               "V(SourceFile:140)\r\n\t" +
                               "at com.lanvalix.fsc.churchill.JobWrapper.run" +
                               "()" +
                               "V(JobWrapper.java:126)\r\n\t" +
                               "at java.lang.Thread.run" +
                               "()" +
                               "V(Unknown Source)\r\n\t" +
                               "at java.lang.Thread.startThreadFromVM" +
                               "(Ljava.lang.Thread;)" +
                               "V(Unknown Source)";

      final String MESSAGE = "Runtime exception running job: Checked Out/Overdue/Fines - Running - JobID: 36776 - SiteID: 311 - UserID: 9019\r\n" + EXCEPTION;

      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-26 17:30:30", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:30:23", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:19:33", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobLauncher", "JobWrapper", "JobWrapper" };
      final String[] EXPECTED_MESSAGE = { "RAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280",
                                          MESSAGE,
                                          "Invoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315" };

      // The middle line is built from MESSAGE, so the "\r\n" after it is the break that ends the
      // multi-line entry before the last line.
      final String ENTRY = "2004-10-26 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-26 08:30:23\tWARN\tJobWrapper\t()\t" + MESSAGE + "\r\n" +
                           "2004-10-26 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      // Three calls are expected to give three entries: if continuation lines were read as entries
      // of their own, the count and the message at index 1 would not match.
      for (int index = 0; index < EXPECTED_DATETIME.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", "()", object.getNdc());
         assertEquals("millis", null, object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }

      assertNull(parser.getNextEntry());
   }

   /**
    * Same exception text as the test above but as the only entry, so the continuation lines run to
    * end of input with no following timestamp line to end them.
    */
   public void testGetNextEntry_singleEntryException() throws Exception
   {
      final String EXCEPTION = "java.lang.SOMEBOGUSERROR\r\n\t" +
                               "at com.lanvalix.fsc.destiny.session.backoffice.remote.data.PatronCircReportParameters.gimmeReportSubTitle" +
                               "(Lcom.lanvalix.fsc.destiny.session.common.SessionStoreProxy;)" +
                               "Ljava.lang.String;(SourceFile:383)\r\n\t" +
                               "at com.lanvalix.fsc.destiny.session.backoffice.remote.PatronCircReportJob.populateParameters" +
                               "()" +
                               "Ljava.util.Map;(SourceFile:369)\r\n\t" +
                               "at com.lanvalix.fsc.destiny.session.backoffice.remote.BaseReportJob.run" +
                               "()" +
                               "V(SourceFile:140)\r\n\t" +
                               "at com.lanvalix.fsc.churchill.JobWrapper.run" +
                               "()" +
                               "V(JobWrapper.java:126)\r\n\t" +
                               "at java.lang.Thread.run" +
                               "()" +
                               "V(Unknown Source)\r\n\t" +
                               "at java.lang.Thread.startThreadFromVM" +
                               "(Ljava.lang.Thread;)" +
                               "V(Unknown Source)";

      final String MESSAGE = "Runtime exception running job: Checked Out/Overdue/Fines - Running - JobID: 36776 - SiteID: 311 - UserID: 9019\r\n" + EXCEPTION;

      final String ENTRY = "2004-10-26 08:30:23\tWARN\tJobWrapper\t()\t" + MESSAGE;

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      LogEntryObject object = parser.getNextEntry();

      assertNotNull(object);
      final Timestamp expectedDateTime = LogEntryParser.convertStringToDateTime("2004-10-26 08:30:23", "yyyy-MM-dd HH:mm:ss");
      assertEquals("time", expectedDateTime, object.getDateTime());
      assertEquals("category", "JobWrapper", object.getCategory());
      assertEquals("ndc", "()", object.getNdc());
      assertEquals("millis", null, object.getMillis());
      assertEquals("message", MESSAGE, object.getMessage());
      assertEquals("url", null, object.getUrl());
      assertEquals("url params", null, object.getUrlParams());
   }

   /**
    * This line has no level column: time, category, context, then text. The continuation lines do
    * begin with a timestamp, but their second column is STDOUT, and the parser is still expected
    * to keep them in this entry's message, so the message must equal EXCEPTION exactly and there
    * is only one entry.
    */
   public void testGetNextEntry_singleEntrySTDOUTException() throws Exception
   {
      final String EXCEPTION = "System exception :\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\tjava.lang.Exception: Stack trace\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat java.lang.Thread.dumpStack()V(Unknown Source)\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat org.apache.jsp.common.reportsystemcondition_jsp._jspService(reportsystemcondition_jsp.java:91)\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat org.apache.jasper.runtime.HttpJspBase.service(HttpJspBase.java:94)\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat javax.servlet.http.HttpServlet.service(HttpServlet.java:810)\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat org.apache.jasper.servlet.JspServletWrapper.service(JspServletWrapper.java:324)\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat org.apache.jasper.servlet.JspServlet.serviceJspFile(JspServlet.java:292)\r\n" +
                               "2006-08-28 09:57:06\tSTDOUT\t(192.168.2.3 ID:67 siteID:133 userID:459)\t\tat org.apache.jasper.servlet.JspServlet.service(JspServlet.java:236)";

      // Category is the second column here, which is why getCategory must return
      // "reportsystemcondition" rather than a level name.
      final String ENTRY = "2006-08-28 09:57:06\treportsystemcondition\t(192.168.2.3 ID:67 siteID:133 userID:459)\t" + EXCEPTION;

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      LogEntryObject object = parser.getNextEntry();

      assertNotNull(object);
      final Timestamp expectedDateTime = LogEntryParser.convertStringToDateTime("2006-08-28 09:57:06", "yyyy-MM-dd HH:mm:ss");
      assertEquals("time", expectedDateTime, object.getDateTime());
      assertEquals("category", "reportsystemcondition", object.getCategory());
      assertEquals("ndc", "(192.168.2.3 ID:67 siteID:133 userID:459)", object.getNdc());
      assertEquals("millis", null, object.getMillis());
      assertEquals("message", EXCEPTION, object.getMessage());
      assertEquals("url", null, object.getUrl());
      assertEquals("url params", null, object.getUrlParams());
   }

   /**
    * Date and time bounds in month-day-year form. Tracing the four lines: 2004-11-02 is after
    * 10-30 12:00 and is dropped, 10-29 17:30:30 and 10-27 08:30:23 are inside and returned, 10-26
    * is before 10-27 00:00 and is dropped. The first line being out of range does not stop the
    * parse, so later lines are still checked.
    */
   public void testGetNextEntry_withDateTimeRange() throws Exception
   {
      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-29 17:30:30", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-27 08:30:23", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobLauncher", "JobWrapper" };
      final String[] EXPECTED_MESSAGE = { "RAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280",
                                          "message 3" };

      final String ENTRY = "2004-11-02 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315\r\n" +
                           "2004-10-29 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-27 08:30:23\tWARN\tJobWrapper\t()\tmessage 3\r\n" +
                           "2004-10-26 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      // Non-null bounds turn on filtering: getNextEntry skips lines outside the range and returns
      // the next one inside it.
      LogEntryParser parser = new LogEntryParser(reader, "10-27-2004 00:00:00", "10-30-2004 12:00:00");

      for (int index = 0; index < EXPECTED_DATETIME.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", "()", object.getNdc());
         assertEquals("millis", null, object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }

      assertNull(parser.getNextEntry());
   }

   /**
    * Time-only bounds compare just the time of day and ignore the date. 07:19:33 is before
    * 08:00:00 and 17:30:30 is after 12:00:00, so both are dropped; 08:30:23 and 08:19:33 are kept
    * even though they fall on different days.
    */
   public void testGetNextEntry_withHourRange() throws Exception
   {
      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-27 08:30:23", "yyyy-MM-dd HH:mm:ss"),
                                              LogEntryParser.convertStringToDateTime("2004-10-26 08:19:33", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobWrapper", "JobWrapper" };
      final String[] EXPECTED_MESSAGE = { "message 3",
                                          "Invoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315" };

      final String ENTRY = "2004-11-02 07:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315\r\n" +
                           "2004-10-29 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-27 08:30:23\tWARN\tJobWrapper\t()\tmessage 3\r\n" +
                           "2004-10-26 08:19:33\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, "08:00:00", "12:00:00");

      for (int index = 0; index < EXPECTED_DATETIME.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", "()", object.getNdc());
         assertEquals("millis", null, object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }

      assertNull(parser.getNextEntry());
   }

   /**
    * Checks that a bound is read as a time value, not compared as text, when its hour has one
    * digit.
    */
   public void testGetNextEntry_withOneDigitHourRange() throws Exception
   {
      final String ENTRY = "2004-10-27 08:30:23\tWARN\tJobWrapper\t()\tbefore\r\n" +
                           "2004-10-27 10:15:00\tWARN\tJobWrapper\t()\tinside\r\n" +
                           "2004-10-27 11:00:00\tWARN\tJobWrapper\t()\tafter";

      // A one-digit hour bound stands for the same time as its two-digit form: 9:00:00 to
      // 10:30:00 keeps the 10:15:00 entry and drops those at 08:30:23 and 11:00:00.
      LogEntryParser parser = new LogEntryParser(new StringReader(ENTRY), "9:00:00", "10:30:00");

      LogEntryObject object = parser.getNextEntry();
      assertNotNull(object);
      assertEquals("message", "inside", object.getMessage());
      assertNull(parser.getNextEntry());
   }

   /**
    * Equal start and end bounds must keep a line stamped exactly at that second, so both ends
    * count as inside. 08:30:24 and 08:30:22 are one second out on either side and are dropped,
    * which leaves one entry.
    */
   public void testGetNextEntry_withSameSecondRange() throws Exception
   {
      final Timestamp[] EXPECTED_DATETIME = { LogEntryParser.convertStringToDateTime("2004-10-27 08:30:23", "yyyy-MM-dd HH:mm:ss") };
      final String[] EXPECTED_CATEGORY = { "JobWrapper" };
      final String[] EXPECTED_MESSAGE = { "message 3" };

      final String ENTRY = "2004-11-02 08:30:24\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315\r\n" +
                           "2004-10-29 17:30:30\tWARN\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-27 08:30:23\tWARN\tJobWrapper\t()\tmessage 3\r\n" +
                           "2004-10-26 08:30:22\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, "08:30:23", "08:30:23");

      for (int index = 0; index < EXPECTED_DATETIME.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("time", EXPECTED_DATETIME[index], object.getDateTime());
         assertEquals("category", EXPECTED_CATEGORY[index], object.getCategory());
         assertEquals("ndc", "()", object.getNdc());
         assertEquals("millis", null, object.getMillis());
         assertEquals("message", EXPECTED_MESSAGE[index], object.getMessage());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }

      assertNull(parser.getNextEntry());
   }

   /**
    * The second column of a line with a level is returned by getLevel unchanged, for each of the
    * four level names used here.
    */
   public void testGetNextEntry_parsesLoggingLevel() throws Exception
   {
      final String[] EXPECTED_LEVEL = { "WARN", "ERROR", "FATAL", "INFO" };

      final String ENTRY = "2004-11-02 08:30:24\tWARN\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315\r\n" +
                           "2004-10-29 17:30:30\tERROR\tJobLauncher\t()\tRAM UPDATE: \tfree Memory: 988035536\ttotal Memory: 1342177280\r\n" +
                           "2004-10-27 08:30:23\tFATAL\tJobWrapper\t()\tmessage 3\r\n" +
                           "2004-10-26 08:30:22\tINFO\tJobWrapper\t()\tInvoking run on job: Overdue/Fines - Running - JobID: 36773 - SiteID: 102 - UserID: 1315";

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      // Only level and the null URL fields are checked, so this test does not depend on the
      // message or category splitting.
      for (int index = 0; index < EXPECTED_LEVEL.length; index++)
      {
         LogEntryObject object = parser.getNextEntry();

         assertNotNull(object);
         assertEquals("logging level", EXPECTED_LEVEL[index], object.getLevel());
         assertEquals("millis", null, object.getMillis());
         assertEquals("url", null, object.getUrl());
         assertEquals("url params", null, object.getUrlParams());
      }

      assertNull(parser.getNextEntry());
   }

   /**
    * This message line has an empty column after the context field, like a URL line, but its text
    * has no elapsed time and no '?'. The parser is expected to skip the empty column and keep the
    * whole multi-line text, CRLF breaks included, as the message.
    */
   public void testGetNextEntry_parsesJavaScriptErrors() throws Exception
   {
      final String MESSAGE = "Quest javascript client error:\r\n" +
                             "User Agent: Mozilla/5.0 (Windows; U; Windows NT 5.2; en-US; rv:1.8.1.14) Gecko/20080404 Firefox/2.0.0.14\r\n" +
                             "Browser Name: Firefox\r\n" +
                             "Browser Version: 2.0.0.14\r\n" +
                             "OS Name: Windows 2003/XP 64-bit\r\n" +
                             "'TypeError: $(\"bawgawegwa\") has no properties' in eventListener.js (shelfBrowsePreLoadListener) " +
                             "(line: 144 | lastEventId: shelfBrowsePreLoadListener)";

      // The context field here holds two spaces in a row; it must come back whole as part of the
      // line, not be split on the spaces.
      final String ENTRY = "2008-05-13 06:45:25\tERROR\tReportErrorForm\t(127.0.0.1 Context:sampledistrict  ID:2 siteID:104 userID:104)\t\t" + MESSAGE;

      StringReader reader = new StringReader(ENTRY);
      LogEntryParser parser = new LogEntryParser(reader, null, null);

      LogEntryObject object = parser.getNextEntry();
      assertNotNull(object);
      assertEquals("category", "ReportErrorForm", object.getCategory());
      assertEquals("message", MESSAGE, object.getMessage());

      assertNull(parser.getNextEntry());
   }

   /**
    * A line with an empty column after "()" and a '?' in its text is read as a URL line:
    * everything before the first '?', with the "No update found, Request: " prefix, becomes url,
    * and the rest becomes params. With no elapsed-time column, millis stays null.
    */
   public void testGetNextEntry_parsesAutoUpdateLogEntry() throws Exception
   {
      final String ENTRY = "2010-02-23 00:00:03\tINFO\tAutoUpdateServlet\t()\t\tNo update found, Request: /update" +
                             "?destinyVersion=9.0+%28rc21%29" +
                             "&clientDomain=upper-circ" +
                             "&osDescription=Windows+2003+Standard+Edition" +
                             "&customerNumber=3559780" +
                             "&productTypeLibrary=true" +
                             "&productTypeTextbook=false" +
                             "&productTypeAsset=false" +
                             "&productTypeMedia=false" + "\r\n";

      final StringReader reader = new StringReader(ENTRY);
      final LogEntryParser parser = new LogEntryParser(reader, null, null);

      final LogEntryObject object = parser.getNextEntry();
      assertNotNull(object);
      assertEquals("logging level", "INFO", object.getLevel());
      assertEquals("millis", null, object.getMillis());
      assertEquals("url", "No update found, Request: /update", object.getUrl());
      final String params = object.getUrlParams();
      assertEquals("url params",
                   "destinyVersion=9.0+%28rc21%29" +
                   "&clientDomain=upper-circ" +
                   "&osDescription=Windows+2003+Standard+Edition" +
                   "&customerNumber=3559780" +
                   "&productTypeLibrary=true" +
                   "&productTypeTextbook=false" +
                   "&productTypeAsset=false" +
                   "&productTypeMedia=false",
                   params);

      assertNull(parser.getNextEntry());
   }

   /**
    * Lets the class run on its own: configuration is done first so it is already set when
    * DestinyTestRunner starts the tests named in the array, here only this class.
    */
   public static void main(String[] args)
   {
      DestinyConfigurator.configure();
      String[] testCaseName = new String[]
      {
          LogEntryParserTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * A freshly made TestSuite holds no tests, so countTestCases() is 0, the condition holds on
    * every call, and the returned suite always comes from DestinyTestCase.getSpecificTestMethods
    * for this class. The test_type system property is read, but as coded it does not change which
    * branch is taken.
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      if (testType != null || ( newSuite == null ) || ( newSuite.countTestCases() < 1 ))
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(LogEntryParserTest.class);
      }

      return newSuite;
   }
}
