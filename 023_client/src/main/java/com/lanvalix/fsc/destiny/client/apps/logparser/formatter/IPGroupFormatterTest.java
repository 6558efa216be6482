/*
 * Drives IPGroupFormatter with request entries from several client addresses and checks its
 * report, matching the text exactly. The report has one block per address, each listing that
 * address's URLs with counts and average seconds. Each entry's NDC supplies the address and its
 * URL supplies the row, and every entry goes through readEntry before getOutput is called once.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the per-IP URL counts and average times produced by
 * IPGroupFormatter.
 */
public final class IPGroupFormatterTest extends DestinyTestCase {

   /**
    * This attribute is used to determine which tests should be allowed to run
    * within this test
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Expected lines end in \r\n and are compared exactly, so the formatter must emit the same
    * breaks.
    */
   public static final String CRLF = "\r\n";

   public IPGroupFormatterTest(String testName) {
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
      String[] NDC =
         {
            "(127.0.0.1 ID:16414 siteID:100)",
            "(127.0.0.1 ID:16414 siteID:100)",
            "(127.0.0.2 ID:16414 siteID:100)",
            "(127.0.0.1 ID:16414 siteID:122)",
            "(203.0.113.1 ID:16414)" };
      String[] URLs =
         {
            "/main.do",
            "/presentcheckoutform.do",
            "/main.do",
            "/presentinventoryform.do",
            "/main.do" };

      // With 9999 as the first argument and both flags false, every URL of every address appears
      // and no overall summary follows the blocks.
      IPGroupFormatter formatter = new IPGroupFormatter(9999, false, false);
      LogEntryObject[] entries = new LogEntryObject[5];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setNdc(NDC[index]);
         entries[index].setUrl(URLs[index]);
         // Every request takes 100 ms, so each average prints as 0.100 seconds.
         entries[index].setMillis(new Integer(100));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();

      // Each block starts with an "IPAddress:" line and indents its rows by four spaces. It closes
      // with a blank line and a Total URLs line counting only that address's entries: 3, 1 and 1,
      // summing to the five entries fed.
      String EXPECTED =
         CRLF
            + "IPAddress: 127.0.0.1"
            + CRLF
            + "    ACTION                                                                                COUNT   AVERAGE SECONDS"
            + CRLF
            + "    /main.do........................................................................          1   0.100"
            + CRLF
            + "    /presentcheckoutform.do.........................................................          1   0.100"
            + CRLF
            + "    /presentinventoryform.do........................................................          1   0.100"
            + CRLF
            + CRLF
            + "                                                                          Total URLs          3"
            + CRLF
            + "IPAddress: 127.0.0.2"
            + CRLF
            + "    ACTION                                                                                COUNT   AVERAGE SECONDS"
            + CRLF
            + "    /main.do........................................................................          1   0.100"
            + CRLF
            + CRLF
            + "                                                                          Total URLs          1"
            + CRLF
            + "IPAddress: 203.0.113.1"
            + CRLF
            + "    ACTION                                                                                COUNT   AVERAGE SECONDS"
            + CRLF
            + "    /main.do........................................................................          1   0.100"
            + CRLF
            + CRLF
            + "                                                                          Total URLs          1"
            + CRLF;

      assertEquals(EXPECTED, result);
   }

   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String[] testCaseName = { IPGroupFormatterTest.class.getName() };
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
         return (getSpecificTestMethods(IPGroupFormatterTest.class));
      }
   }
}
