/*
 * Feeds request log entries to DefaultFormatter and checks two outputs: a table of counts and
 * average times per URL, and a count of searches by type. The first test compares the whole output
 * exactly. The second only checks that each search line appears somewhere in the text. In both
 * tests every entry is passed through readEntry before getOutput is called once.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the per-URL counts, average times and search summary produced by
 * DefaultFormatter.
 */
public final class DefaultFormatterTest extends DestinyTestCase {

   /**
    * This attribute is used to determine which tests should be allowed to run
    * within this test
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Expected rows end in \r\n and are compared exactly, so the formatter's line breaks must
    * match.
    */
   public static final String CRLF = "\r\n";

   public DefaultFormatterTest(String testName) {
      super(testName);
   }

   public void setUp() throws Exception {
      super.setUp();
   }

   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Simple test tests most basic case.
    */
   public void testFrontToBack() throws Exception {
      // The NDC strings differ in IP and siteID, and the last has no siteID, yet entries are
      // tallied by URL alone: /main.do three times and the other two once each, which gives Total
      // URLs 5.
      String[] NDC = {"(127.0.0.1 ID:16414 siteID:100)",
                      "(127.0.0.1 ID:16414 siteID:100)",
                      "(127.0.0.1 ID:16414 siteID:100)",
                      "(127.0.0.2 ID:16414 siteID:122)",
                      "(203.0.113.1 ID:16414)"};
      String[] URLs = {"/main.do",
                       "/presentcheckoutform.do",
                       "/main.do",
                       "/presentinventoryform.do",
                       "/main.do"};

      // With 9999 as the first argument all 3 distinct URLs are listed, hence "Displaying 3 out of
      // 3 entries". The second argument is false here and true in testSearchSummary, the test that
      // checks the search lines.
      DefaultFormatter formatter = new DefaultFormatter(9999, false);
      LogEntryObject[] entries = new LogEntryObject[5];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setNdc(NDC[index]);
         entries[index].setUrl(URLs[index]);
         // Every entry takes 100 ms, so each average prints as 0.100 seconds.
         entries[index].setMillis(new Integer(100));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();

      String EXPECTED = CRLF
         + "Displaying 3 out of 3 entries."
         + CRLF
         + "ACTION                                                                                COUNT   AVERAGE SECONDS"
         + CRLF
         + "/main.do........................................................................          3   0.100"
         + CRLF
         + "/presentcheckoutform.do.........................................................          1   0.100"
         + CRLF
         + "/presentinventoryform.do........................................................          1   0.100"
         + CRLF
         + CRLF
         + "                                                                      Total URLs          5"
         + CRLF;

      assertEquals(EXPECTED, result);
   }

   /**
    * Tests the summary output.
    */
   public void testSearchSummary() throws Exception {
      // The expected counts add up to the eight entries. title.x appears twice, author.x once,
      // subject.x twice and keyword.x once. That leaves PRESSED ENTER at 2 for "abcd" and for the
      // entry that names searchType=keyword but has no keyword.x, which is not counted as KEYWORD.
      String[] PARAMs = {"title.x=29&keywordText=Be+first+in+the",
                         "author.x=2&keywordText=Pat+Quinlan",
                         "subject.x=2&keywordText=bears",
                         "title.x=2&keywordText=Eddie+farted",
                         "subject.x=2&keywordText=dogs",
                         "keyword.x=2&keywordText=japan&siteTypeID=-2",
                         "abcd",
                         "keywordText=myths&searchType=keyword&siteTypeID=-2"
      };

      DefaultFormatter formatter = new DefaultFormatter(9999, true);
      LogEntryObject[] entries = new LogEntryObject[PARAMs.length];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         // A null NDC must be accepted without failing, since nothing here expects an exception.
         entries[index].setNdc(null);
         entries[index].setCategory("request");
         entries[index].setUrl(
            "/cataloging/servlet/handlebasicsearchform.do");
         entries[index].setUrlParams(PARAMs[index]);
         entries[index].setMillis(new Integer(100));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();

      String[] EXPECTED =
         { "KEYWORD........ 1"
         + CRLF
         , "TITLE.......... 2"
         + CRLF
         , "PRESSED ENTER.. 2"
         + CRLF
         , "SUBJECT........ 2"
         + CRLF
         , "SERIES......... 0"
         + CRLF
         , "AUTHOR......... 1"
         + CRLF };
      // Uses contains instead of assertEquals, so the order of the search lines and any other
      // output do not affect the result.
      for (int x = 0; x < EXPECTED.length; x++) {
         assertTrue("\nExpected to find:\n" + EXPECTED[x] + "\nwithin:\n"
            + result, StringHelper.contains(result, EXPECTED[x]));
      }
   }

   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String[] testCaseName = { DefaultFormatterTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The new suite holds no tests, so countTestCases() is 0 and getSpecificTestMethods supplies
    * the result.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
         return newSuite; // Run all
      } else {
         return (getSpecificTestMethods(DefaultFormatterTest.class));
      }
   }
}
