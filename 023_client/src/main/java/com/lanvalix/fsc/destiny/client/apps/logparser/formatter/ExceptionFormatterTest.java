/*
 * Drives ExceptionFormatter with log entries whose messages name exceptions and checks its report
 * of counts, matching the text exactly. One test builds the formatter with false and expects a
 * flat list of messages. The other passes true and sets a level on each entry, and expects one
 * block of messages under each level heading. In both tests every entry goes through readEntry
 * before getOutput is called once. suite() decides which of the two methods run when no test_type
 * property is set.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the exception counts produced by ExceptionFormatter, with and without
 * grouping by level.
 */
public final class ExceptionFormatterTest extends DestinyTestCase {
   /**
    * This attribute is used to determine which tests should be allowed to run
    * within this test
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * The expected text ends every line, and the report itself, in \r\n, and assertEquals compares
    * it exactly.
    */
   private static final String CRLF = "\r\n";
   
   public ExceptionFormatterTest(String testName) {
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
      String[] NDC = { "(127.0.0.1 ID:16414 siteID:100)",
                       "(127.0.0.1 ID:16414 siteID:100)",
                       "(127.0.0.1 ID:16414 siteID:100)",
                       "(127.0.0.2 ID:16414 siteID:122)" };
      // Entries are counted by the whole message text. The two IOException entries merge into a
      // count of 2, while OutOfMemoryError and OutOfMemoryError2 stay separate rows because their
      // text differs. Total Exceptions is therefore 4.
      String[] MESSAGES = { "java.io.IOException",
                            "java.io.IOException",
                            "java.lang.OutOfMemoryError",
                            "java.lang.OutOfMemoryError2" };
      
      // With false and no level set on any entry, the expected output has no level headings, only
      // the merged list of messages.
      ExceptionFormatter formatter = new ExceptionFormatter(false);
      LogEntryObject[] entries = new LogEntryObject[NDC.length];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setNdc(NDC[index]);
         entries[index].setMessage(MESSAGES[index]);
         entries[index].setMillis(new Integer(100));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();
      
      // The report ends with a blank line after the total as well as after the list, so the text
      // closes with two CRLF pairs.
      String EXPECTED = CRLF
                      + "Exceptions:"
                      + CRLF
                      + CRLF
                      + "java.io.IOException.............................................................          2"
                      + CRLF
                      + "java.lang.OutOfMemoryError......................................................          1"
                      + CRLF
                      + "java.lang.OutOfMemoryError2.....................................................          1"
                      + CRLF
                      + CRLF
                      + "                                                                Total Exceptions          4"
                      + CRLF
                      + CRLF;

      assertEquals(EXPECTED, result);
   }

   /**
    * Test that the ExceptionFormatter can separate by Severity and the
    * exception's messages.
    */
   public void testFrontToBack_BreakExceptions() throws Exception {
      String[] NDC = { "(127.0.0.1 ID:16414 siteID:100)",
                       "(127.0.0.1 ID:16414 siteID:100)",
                       "(127.0.0.1 ID:16414 siteID:100)",
                       "(127.0.0.2 ID:16414 siteID:122)" };
      String[] MESSAGES = { "java.io.IOException",
                            "java.io.IOException",
                            "java.lang.OutOfMemoryError",
                            "java.lang.OutOfMemoryError2" };
      // Two WARN and two FATAL entries, one level per message index, so the IOException pair falls
      // under WARN and both OutOfMemoryError variants fall under FATAL.
      String[] LEVELS = { "WARN",
                          "WARN",
                          "FATAL",
                          "FATAL" };      
      // true makes the formatter split counts by each entry's level, which readEntry reads through
      // setLevel.
      ExceptionFormatter formatter = new ExceptionFormatter(true);
      LogEntryObject[] entries = new LogEntryObject[NDC.length];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setNdc(NDC[index]);
         entries[index].setMessage(MESSAGES[index]);
         entries[index].setLevel(LEVELS[index]);
         entries[index].setMillis(new Integer(100));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();
      
      // The FATAL block comes before WARN; each heading sits on its own line and each block is
      // followed by a blank line. The total still covers all 4 entries across both levels.
      String EXPECTED = CRLF
                      + "Exceptions:"
                      + CRLF
                      + CRLF
                      + "FATAL"
                      + CRLF
                      + "java.lang.OutOfMemoryError......................................................          1"
                      + CRLF
                      + "java.lang.OutOfMemoryError2.....................................................          1"
                      + CRLF
                      + CRLF
                      + "WARN"
                      + CRLF
                      + "java.io.IOException.............................................................          2"
                      + CRLF
                      + CRLF
                      + "                                                                Total Exceptions          4"
                      + CRLF
                      + CRLF;

      assertEquals(EXPECTED, result);
   }
   
   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String[] testCaseName = { ExceptionFormatterTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The suite gets testFrontToBack_BreakExceptions before the check, so countTestCases() is 1.
    * With no test_type property only that method runs. Otherwise getSpecificTestMethods chooses.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      newSuite.addTest(new ExceptionFormatterTest("testFrontToBack_BreakExceptions"));
      if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
         return newSuite; // Run all
      } else {
         return (getSpecificTestMethods(ExceptionFormatterTest.class));
      }
   }
}
