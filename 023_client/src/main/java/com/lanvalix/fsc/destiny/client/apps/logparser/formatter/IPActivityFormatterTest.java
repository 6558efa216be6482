/*
 * Drives IPActivityFormatter with request entries from several client addresses and checks its
 * table of request counts, average response times and deviations, matching the text exactly. Each
 * entry's NDC supplies the address, and readEntry is called for all five entries before getOutput
 * builds the table once.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the per-IP request counts, average response times and deviations
 * produced by IPActivityFormatter.
 */
public final class IPActivityFormatterTest extends DestinyTestCase {

   /**
    * This attribute is used to determine which tests should be allowed to run
    * within this test
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * The expected text breaks lines with \r\n and is compared exactly.
    */
   public static final String CRLF = "\r\n";

   public IPActivityFormatterTest(String testName) {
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
         { "(127.0.0.1 ID:16414 siteID:100)", "(127.0.0.1 ID:16414 siteID:100)", "(127.0.0.1 ID:16414 siteID:101)",
            "(127.0.0.2 ID:16414 siteID:122)", "(203.0.113.1 ID:16414)" };

      int[] millis = { 1243, 73, 7523, 9863, 521 };

      IPActivityFormatter formatter = new IPActivityFormatter(false);
      LogEntryObject[] entries = new LogEntryObject[5];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setNdc(NDC[index]);
         entries[index].setMillis(new Integer(millis[index]));
         entries[index].setCategory("request");
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();

      // The Total row comes first with deviation 0.00, then the addresses in falling order of
      // average. Numbers use comma grouping and two decimals, and cells are padded to fixed
      // widths, trailing spaces included.
      String EXPECTED =
         CRLF
            + "IP ADDRESS                    REQUESTS       AVG RESPONSE   DEVIATION           "
            + CRLF
            + "--------------------------------------------------------------------------------"
            + CRLF
            + "Total                         5              3,844.60       0.00                "
            + CRLF
            + "127.0.0.2                     1              9,863.00       6,018.40            "
            + CRLF
            + "127.0.0.1                     3              2,946.33       (898.27)            "
            + CRLF
            + "203.0.113.1                   1              521.00         (3,323.60)          "
            + CRLF;

      assertEquals(EXPECTED, result);
   }

   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String[] testCaseName = { IPActivityFormatterTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The new suite holds no tests, so the result always comes from getSpecificTestMethods.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
         return newSuite; // Run all
      } else {
         return (getSpecificTestMethods(IPActivityFormatterTest.class));
      }
   }
}
