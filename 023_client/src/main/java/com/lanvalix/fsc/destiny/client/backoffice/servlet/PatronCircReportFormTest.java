/*
 * Unit-tests the static scheduled-time calculation of the patron circulation report form against
 * fixed starting timestamps. Each call passes two integers, a time-of-day string and a starting
 * time, and the result is compared with an expected timestamp or with null. suite() collects the
 * class's test methods and wraps them in a BaseTestSetup.
 */
package com.lanvalix.fsc.destiny.client.backoffice.servlet;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

public class PatronCircReportFormTest extends DestinyTestCase {
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   private static BaseTestSetup setup = null;

   public PatronCircReportFormTest(String testName) {
      super(testName);
   }

   @Override
   public void setUp() throws Exception {
      super.setUp();
   }

   @Override
   public void tearDown() throws Exception {
      super.tearDown();
   }

   /**
    * Tests that the calculated scheduled time is correct based on the
    * recurrence, day of week/date, and time.
    * 
    * @throws Exception
    */
   public void testCreateScheduledTime() throws Exception {
      // The expected values read with zero-based months: the leap-year case expects day 29 under
      // month 1, and the year-transition case expects month 11 of the prior year.
      Timestamp startingTime = TimestampHelper.makeTimestamp(2005, 5, 21, 14, 0, 0);
      Timestamp actual = PatronCircReportForm.createScheduledTime(0, 2, "8:30 am", startingTime);
      // A first argument of 0 yields no scheduled time at all, so a null result is expected.
      assertNull("Shouldn't have calculated a scheduled time", actual);

      actual = PatronCircReportForm.createScheduledTime(1, 2, "8:30 am", startingTime);
      Timestamp expected = TimestampHelper.makeTimestamp(2005, 5, 20, 8, 30, 0);
      assertEquals("Should have calculated the correct scheduled time", expected, actual);

      actual = PatronCircReportForm.createScheduledTime(2, 4, "12:45 pm", startingTime);
      // Every non-null result falls before the starting time: from day 21 the expectations step
      // back to day 20 and day 15, with the hour and minute taken from the string, so 12:45 pm
      // becomes 12:45.
      expected = TimestampHelper.makeTimestamp(2005, 5, 15, 12, 45, 0);
      assertEquals("Should have calculated the correct scheduled time", expected, actual);

      // Leap Year (February)
      startingTime = TimestampHelper.makeTimestamp(2000, 2, 1, 14, 0, 0);
      actual = PatronCircReportForm.createScheduledTime(1, 4, "12:45 pm", startingTime);
      expected = TimestampHelper.makeTimestamp(2000, 1, 29, 12, 45, 0);
      assertEquals("Should have calculated the correct scheduled time", expected, actual);

      // Transition to previous calendar year.
      startingTime = TimestampHelper.makeTimestamp(2000, 0, 1, 14, 0, 0);
      actual = PatronCircReportForm.createScheduledTime(2, 4, "12:45 pm", startingTime);
      expected = TimestampHelper.makeTimestamp(1999, 11, 29, 12, 45, 0);
      assertEquals("Should have calculated the correct scheduled time", expected, actual);
   }

   public static void main(String[] args) {
      DestinyConfigurator.configure();

      String[] testCaseName = { PatronCircReportFormTest.class.getName() };
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite() {
      String testType = System.getProperty("test_type");
      // Fall back to the class's specific test methods when a test type is set
      // or the suite is empty.
      TestSuite newSuite = new TestSuite();
      // The suite is freshly created and empty, so countTestCases() is 0 and the fallback is taken
      // on every run.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(PatronCircReportFormTest.class);
      }
      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
