package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryParser;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.StringReader;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Parses a log and checks that URLResponseTimeFormatter lists the response times for one servlet
 * path, split by query string.
 */
public final class URLResponseTimeFormatterTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   private static final String CRLF = "\r\n";//end of line

   /**
    * Constructor for the test class
    *
    * @param testName The name of the test
    */
   public URLResponseTimeFormatterTest(String testName)
   {
      super(testName);
   }

   /**
    * This method must be called before every test case.
    *
    * @exception Exception the test cannot be set up
    */
   public void setUp() throws Exception
   {
      super.setUp();
   }

   /**
    * This method must be called after every test case
    *
    * @exception Exception the test cannot be torn down
    */
   public void tearDown() throws Exception
   {
      super.tearDown();
   }

   /**
    * This method tests front to back operation of the URLResponseTimeFormatter class
    *
    * @exception Exception the log cannot be parsed or formatted
    */
   public void testFrontToBack() throws Exception
   {
      // Unlike the severity log, an empty field sits between the NDC and the timing value here,
      // marked by two tabs in a row. The first line is for a different path and must be left out
      // of the report.
      final String LOG =
      "2006-12-20 16:17:38"+'\t'+"INFO"+'\t'+"request"+'\t'+"(172.16.10.140 Context:demo  ID:12 siteID:134)"+'\t'+'\t'+"547"+'\t'+"/common/servlet/handleloginform.do?reasonForLogin=&userLoginName=destinyadmin&submit.y=0&submit.x=0&userLoginPassword=********&fromLoginLink=true"+CRLF+
      "2006-12-20 16:17:38"+'\t'+"INFO"+'\t'+"request"+'\t'+"(172.16.10.140 Context:demo  ID:11 siteID:134)"+'\t'+'\t'+"16"+'\t'+"/common/servlet/main.do"+CRLF+
      "2006-12-20 16:17:38"+'\t'+"INFO"+'\t'+"request"+'\t'+"(172.16.10.140 Context:demo  ID:15 siteID:134)"+'\t'+'\t'+"31"+'\t'+"/common/servlet/main.do"+CRLF+
      "2006-12-20 16:17:38"+'\t'+"INFO"+'\t'+"request"+'\t'+"(172.16.10.140 Context:demo  ID:15 siteID:134)"+'\t'+'\t'+"32"+'\t'+"/common/servlet/main.do?doIt=false"+CRLF;
      // Both main.do and main.do?doIt=false are reported, so matching is on the path before the
      // query string. handleloginform.do is not reported.
      URLResponseTimeFormatter testObj = new URLResponseTimeFormatter("/common/servlet/main.do");
      LogEntryParser lep = new LogEntryParser(new StringReader(LOG),null,null);
      LogEntryObject entry = null;
      // Reads until getNextEntry returns null at end of input.
      do
      {
         entry = lep.getNextEntry();
         if(entry != null) {
            testObj.readEntry(entry);
         }
      } while(entry != null);
      String result = testObj.getOutput();

      // Rows run from slowest to fastest: 32, 31, 16. A request without a query string shows as
      // <no params>; otherwise the text after '?' is shown. The two plain main.do requests stay as
      // separate rows rather than being merged.
      final String EXPECTED =
         CRLF +
         "Response times for '/common/servlet/main.do':" + CRLF +
         CRLF +
         "doIt=false......................................................................        32" + CRLF +
         "<no params>.....................................................................        31" + CRLF +
         "<no params>.....................................................................        16" + CRLF +
         CRLF;
      assertEquals(EXPECTED,result);
   }

   /**
    * The main method which kicks off the Test Reflection
    *
    * @param args The array of command line arguments
    */
   public static void main(String[] args)
   {
      DestinyConfigurator.configure();
      String[]testCaseName =
      {
         URLResponseTimeFormatterTest.class.getName()
      };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The method which runs the reflection of the test class
    *
    * @return The Test Suite to run
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite ts = new TestSuite();
      ts.addTest(new URLResponseTimeFormatterTest("testFrontToBack"));
      // ts already holds testFrontToBack, so it is kept only when test_type is unset. When
      // test_type is set, the suite comes from getSpecificTestMethods instead.
      if(testType != null || (ts == null || ts.countTestCases() < 1)) {
         ts = DestinyTestCase.getSpecificTestMethods(URLResponseTimeFormatterTest.class);
      }
      return ts;
   }
}
