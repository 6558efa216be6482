package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryParser;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Feeds a small tab-separated log through SeverityFormatter and compares the whole report text, so
 * any change in padding, spacing or line endings fails the test.
 */
public final class SeverityFormatterTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   private static final String CRLF = "\r\n";//end of line

   /**
    * Constructor for the test class
    *
    * @param testName The name of the test
    */
   public SeverityFormatterTest(String testName)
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
    * This method tests front to back operation of the SeverityFormatter class
    *
    * @exception Exception the log cannot be parsed or formatted
    */
   public void testFrontToBack() throws Exception
   {
      // One INFO request line and two identical WARN lines. Fields are split by single tabs, and
      // each line ends with CRLF.
      final String LOG =
        "2006-12-20 16:17:09"+'\t'+"INFO"+'\t'+"request"+'\t'+"(172.16.0.171 Context:destiny  ID:1 siteID:0)"+'\t'+"812"+'\t'+"/consortium/servlet/presentlistconsortiummembersform.do?consortiumContextMode=true"+CRLF+
        "2006-12-20 16:17:30"+'\t'+"WARN"+'\t'+"AbstractInstanceCache"+'\t'+"()"+'\t'+"Unable to passivate due to ctx lock, id=DB:demo PK:"+CRLF+
        "2006-12-20 16:17:30"+'\t'+"WARN"+'\t'+"AbstractInstanceCache"+'\t'+"()"+'\t'+"Unable to passivate due to ctx lock, id=DB:demo PK:"+CRLF;
      // Only WARN is requested, so the INFO line must not reach the report.
      List severityLevels = new ArrayList();
      severityLevels.add("WARN");
      SeverityFormatter testObj = new SeverityFormatter(severityLevels);
      LogEntryParser lep = new LogEntryParser(new StringReader(LOG),null,null);
      LogEntryObject entry = null;
      // getNextEntry returns null at end of input, and the null check keeps that end marker out of
      // readEntry.
      do
      {
         entry = lep.getNextEntry();
         if(entry != null) {
            testObj.readEntry(entry);
         }
      } while(entry != null);
      String result = testObj.getOutput();

      // The two WARN lines share one message, so they collapse into one row with count 2. The
      // total is 2, not 3, because the INFO line is left out.
      final String EXPECTED =
         CRLF +
         "Severity Levels:" + CRLF +
         CRLF +
         "WARN" + CRLF +
         CRLF +
         "Unable to passivate due to ctx lock, id=DB:demo PK:.............................         2" + CRLF +
         CRLF +
         "                                                                   Total Entries         2" + CRLF;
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
         SeverityFormatterTest.class.getName()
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
      ts.addTest(new SeverityFormatterTest("testFrontToBack"));
      // ts already holds testFrontToBack, so this hand-built suite is kept only when test_type is
      // unset. When test_type is set, the suite comes from getSpecificTestMethods instead.
      if(testType != null || (ts == null || ts.countTestCases() < 1)) {
         ts = DestinyTestCase.getSpecificTestMethods(SeverityFormatterTest.class);
      }
      return ts;
   }
}
