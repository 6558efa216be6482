/*
 * Drives CircDeskPerformanceFormatter with hand-built request entries and checks its table of
 * under and over threshold percentages per circulation action, matching the text exactly. Each
 * test builds one entry per array index, pairing a time with a URL and its parameters, and passes
 * each entry to readEntry. getOutput is read only after every entry has been fed, so the formatter
 * must keep its tallies across readEntry calls. main and suite() let the class run on its own or
 * inside the shared test runner.
 */
package com.lanvalix.fsc.destiny.client.apps.logparser.formatter;

import com.lanvalix.fsc.destiny.client.apps.logparser.LogEntryObject;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the under/over threshold summary produced by
 * CircDeskPerformanceFormatter for library and textbook circulation requests.
 */
public final class CircDeskPerformanceFormatterTest extends DestinyTestCase {

   /**
    * This attribute is used to determine which tests should be allowed to run
    * within this test
    */
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Every expected row ends in this pair and assertEquals compares exactly, so the formatter must
    * emit \r\n line breaks whatever the platform.
    */
   public static final String CRLF = "\r\n";

   /**
    * JUnit 3 uses the name passed here to pick which test method this instance runs.
    */
   public CircDeskPerformanceFormatterTest(String testName) {
      super(testName);
   }

   /**
    * Only delegates to DestinyTestCase, because each test builds its formatter and entries locally
    * and needs no shared fixture.
    */
   public void setUp() throws Exception {
      super.setUp();
   }

   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Simple test tests most basic case.
    */
   public void testFrontToBack_library() throws Exception {
      // At a 2.0 second threshold, the four checkout times 1500, 2500, 1000 and 1000 give 3 under
      // and 1 over (75%/25%). The four checkin times 500, 900, 2100 and 2800 give 2 and 2
      // (50%/50%). The 3000 ms /presentinventoryform.do entry appears in no row.
      int[] TIME = { 1500, 2500, 3000, 1000, 1000, 500, 900, 2100, 2800 };
      String[] URLs = {
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/presentinventoryform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckinform.do",
         "/circulation/servlet/handlecheckinform.do",
         "/circulation/servlet/handlecheckinform.do",
         "/circulation/servlet/handlecheckinform.do" };

      CircDeskPerformanceFormatter formatter =
         new CircDeskPerformanceFormatter(2.0f);
      LogEntryObject[] entries = new LogEntryObject[URLs.length];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setCategory("request");
         entries[index].setUrl(URLs[index]);
         // textbookMode=false on every entry is what places these checkouts and checkins in the
         // Library rows rather than the Textbook ones.
         entries[index].setUrlParams("textbookMode=false");
         entries[index].setMillis(new Integer(TIME[index]));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();

      String EXPECTED =
         CRLF
            + "                                UNDER 2.0 Sec     OVER 2.0 Sec"
            + CRLF
            + "Library Checkout                75.00% (3)        25.00% (1)"
            + CRLF
            + "Library Checkin                 50.00% (2)        50.00% (2)"
            + CRLF;
      assertEquals(EXPECTED, result);
   }

   /**
    * Simple test tests most basic case.
    */
   public void testFrontToBack_textbook() throws Exception {
      int[] TIME = { 1500, 2500, 3100, 1000, 1000, 500, 900, 2100, 300, 2800 };
      String[] URLs = {
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckoutform.do",
         "/circulation/servlet/handlecheckinform.do" };

      // The row follows from the flags. toTeacherMode=true sends entries 0 and 1 (1500, 2500) to
      // the teacher row, and toClassMode=true sends entries 2 and 3 (3100, 1000) to the class row.
      // With both false, entries 4 to 6 (1000, 500, 900) go to the patron row. The checkin (300)
      // goes to Textbook Checkin. Entry 7 has textbookMode=false (2100 ms) and shows up in no
      // expected row.
      String[] URLPARAMS =
         {
            "toTeacherMode=true&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=false&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=true&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=false&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=false&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=true&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=false&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=true&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=false&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=false&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=false&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=false&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=false&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=false&textbookMode=true "
               + "patronID=100",
            "toTeacherMode=false&copyInCrumb=false&searchString=%2F8527837"
               + "&ButtonNameChangeTextbookClass=&actionOnCopyList="
               + "&lostCopyID=&toClassMode=false&textbookMode=false "
               + "patronID=100",
            "barcode=X078355&textbookMode=true&changedConditionCopyID=" };

      // At 3.1 seconds the 3100 ms class checkout is counted OVER, so a time equal to the
      // threshold does not count as under; that is why the class row reads 50.00% (1) against
      // 50.00% (1).
      CircDeskPerformanceFormatter formatter =
         new CircDeskPerformanceFormatter(3.1f);
      LogEntryObject[] entries = new LogEntryObject[URLs.length];
      for (int index = 0; index < entries.length; index++) {
         entries[index] = new LogEntryObject();
         entries[index].setCategory("request");
         entries[index].setUrl(URLs[index]);
         entries[index].setUrlParams(URLPARAMS[index]);
         entries[index].setMillis(new Integer(TIME[index]));
         formatter.readEntry(entries[index]);
      }

      String result = formatter.getOutput();

      // A row with nothing over the threshold still prints 0.00% (0) rather than being dropped.
      String EXPECTED =
         CRLF
            + "                                UNDER 3.1 Sec     OVER 3.1 Sec"
            + CRLF
            + "Textbook Checkout to patron     100.00% (3)       0.00% (0)"
            + CRLF
            + "Textbook Checkout to teacher    100.00% (2)       0.00% (0)"
            + CRLF
            + "Textbook Checkout to class      50.00% (1)        50.00% (1)"
            + CRLF
            + "Textbook Checkin                100.00% (1)       0.00% (0)"
            + CRLF;
      assertEquals(EXPECTED, result);
   }

   /**
    * Calls DestinyConfigurator.configure() before passing this class's name to DestinyTestRunner,
    * so the tests can run from the command line.
    */
   public static void main(String args[]) {
      DestinyConfigurator.configure();
      String[] testCaseName = { CircDeskPerformanceFormatterTest.class
         .getName() };
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * The new suite holds no tests, so countTestCases() is 0 and the result comes from
    * getSpecificTestMethods whatever test_type holds.
    */
   public static Test suite() {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
         return newSuite; // Run all
      } else {
         return (getSpecificTestMethods(CircDeskPerformanceFormatterTest.class));
      }
   }
}
