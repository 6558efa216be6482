/*
 * Exercises the static date and time helpers of TimestampHelper under JUnit 3. It covers JDBC
 * escape literals, pattern formatting, and parsing with range and validity checks. It also covers
 * day offsets from now, statistical-year boundaries for a start month, day and month boundaries, a
 * state-inventory default end date and a same-day assertion. Expected values are built with
 * makeTimestamp, whose month argument the tests treat as zero-based like Calendar (3 is April), or
 * directly with GregorianCalendar. Several expectations are fixed wall-clock strings or epoch
 * offsets, so they depend on the JVM's default time zone.
 */
package com.lanvalix.fsc.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import junit.awtui.TestRunner;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public final class TimestampHelperTest extends TestCase {

	// Test type this test belongs to
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	// Indicates if it is possible to run this test standalone
	public static final boolean RUNS_STANDALONE = true;

	// Instantiate a copy of itself
	//
	public TimestampHelperTest(String name) {
		// JUnit 3 keeps the name and, when this instance runs, invokes the public test method with
		// that name.
		super(name);
	}

	// Inject something here that you need in every test
	// In this case we don't need it, so skip it
	//
	@Override
	protected void setUp() {
	}

	// Nothing to clean up
	//
	@Override
	protected void tearDown() {
	}

	
	public void testMakeLiteralForDatabaseWithNoTrunc() {
        // A null timestamp yields null rather than a literal; false keeps the milliseconds, which
        // the expected strings show as three digits after the seconds.
        assertEquals("Literal for Date not right", null, TimestampHelper
                .makeLiteralForDatabase(null, false));
        // Midnight on 1 January 2001 (month 0) must come out in the JDBC escape form {ts
        // 'yyyy-MM-dd HH:mm:ss.SSS'} with a fraction of .000.
        assertEquals("Literal for Date not right",
                "{ts '2001-01-01 00:00:00.000'}", TimestampHelper
                        .makeLiteralForDatabase(TimestampHelper.makeTimestamp(
                                2001, 0, 1, 0, 0, 0), false));
        // The milliseconds are added through the calendar so the instant has a sub-second part; 10
        // ms must appear zero-padded as .010.
        Calendar cal = new GregorianCalendar(2001, 0, 1, 0, 0, 0);
        cal.add(Calendar.MILLISECOND, 10);
        Timestamp time = new Timestamp(cal.getTime().getTime());
        assertEquals("Literal for Date not right",
                "{ts '2001-01-01 00:00:00.010'}", TimestampHelper
                        .makeLiteralForDatabase(time, false));

        // Month 10 is November; hour, minute and second 9 must be padded to 09, and 8 ms to .008.
        cal = new GregorianCalendar(2001, 10, 25, 9, 9, 9);
        cal.add(Calendar.MILLISECOND, 8);
        time = new Timestamp(cal.getTime().getTime());
        assertEquals("Literal for Date not right",
                "{ts '2001-11-25 09:09:09.008'}", TimestampHelper
                        .makeLiteralForDatabase(time, false));

        // 21:59:49 plus 831 ms checks the 24-hour clock and a full three-digit fraction.
        cal = new GregorianCalendar(2001, 3, 1, 21, 59, 49);
        cal.add(Calendar.MILLISECOND, 831);
        time = new Timestamp(cal.getTime().getTime());
        assertEquals("Literal for Date not right",
                "{ts '2001-04-01 21:59:49.831'}", TimestampHelper
                        .makeLiteralForDatabase(time, false));

    }
	
	public void testConvertDateToString() throws Exception {
		// Timestamp(0) is midnight UTC at the epoch; the expected 12/31/69 holds only where the
		// default zone is behind UTC, so that instant falls on the previous local day.
		Timestamp ts = new Timestamp(0);
		Timestamp someTime = TimestampHelper.makeTimestamp(2002, 3, 5, 7, 17, 0);
		// Minute 8 checks that mm pads to 08.
		Timestamp someZeroPadTime = TimestampHelper.makeTimestamp(2002, 3, 5, 7, 8, 0);
		// Month 11 and hour 23 must give 12/25/2002 11:03 PM under the 12-hour h and a fields.
		Timestamp someOtherTime = TimestampHelper.makeTimestamp(2002, 11, 25, 23, 3, 0);

		// Check date format
		assertEquals("12/31/69", TimestampHelper.convertDateToString(ts, "M/d/yy"));
		assertEquals("4/5/02", TimestampHelper.convertDateToString(someTime, "M/d/yy"));

		assertEquals("12/31/1969", TimestampHelper.convertDateToString(ts, "M/d/yyyy"));
		assertEquals("4/5/2002", TimestampHelper.convertDateToString(someTime, "M/d/yyyy"));
		
		// Check date + time format
		assertEquals("4/5/2002 7:17 AM", TimestampHelper.convertDateToString(someTime, "M/d/yyyy h:mm a"));
		assertEquals("12/25/2002 11:03 PM", TimestampHelper.convertDateToString(someOtherTime, "M/d/yyyy h:mm a"));

		// Check the re-format of a date string.
		assertEquals("4/5/2002", TimestampHelper.convertDateToString(TimestampHelper.convertStringToDateTime("4/5/2002", "M/d/yyyy"), "M/d/yyyy"));
		// Parsing 4/5/2002 and reformatting with MM/dd/yy shows that the parsed value keeps the
		// full year and that padding comes only from the output pattern.
		assertEquals("04/05/02", TimestampHelper.convertDateToString(TimestampHelper.convertStringToDateTime("4/5/2002", "M/d/yyyy"), "MM/dd/yy"));

		// Check time
		assertEquals("7:17 AM", TimestampHelper.convertDateToString(someTime, "h:mm a"));
		assertEquals("7:08 AM", TimestampHelper.convertDateToString(someZeroPadTime, "h:mm a"));
	}

	public void testConvertStringToDateTimeWithFormat() throws Exception {
		Timestamp controlDateTime = null;
		String dateTimeString = null;
		Timestamp testDateTime = null;

		// Date only
		controlDateTime = TimestampHelper.makeTimestamp(1974, 0, 2, 0, 0, 0);
		// Each case formats a known timestamp and parses it back with the same pattern, so the
		// control values hold no time finer than the pattern expresses; here 74 must parse back as
		// 1974.
		dateTimeString = TimestampHelper.convertDateToString(controlDateTime, "M/d/yy");
		testDateTime = TimestampHelper.convertStringToDateTime(dateTimeString, "M/d/yy");
		assertTrue("Timestamps should be identical", testDateTime.equals(controlDateTime));

		// Date and time
		controlDateTime = TimestampHelper.makeTimestamp(1974, 0, 2, 6, 39, 0);
		// The 12-hour pattern must bring 6:39 AM back as hour 6, not 18.
		dateTimeString = TimestampHelper.convertDateToString(controlDateTime, "M/d/yyyy h:mm a");
		testDateTime = TimestampHelper.convertStringToDateTime(dateTimeString, "M/d/yyyy h:mm a");
		assertTrue("Timestamps should be identical", testDateTime.equals(controlDateTime));
		
		// Date and time
		controlDateTime = TimestampHelper.makeTimestamp(1974, 1, 4, 15, 39, 30);
		dateTimeString = TimestampHelper.convertDateToString(controlDateTime, "MM/dd/yyyy HH:mm:ss");
		// Month 1 is February; HH gives 15 rather than 3 PM, and ss keeps the 30 seconds through
		// the round trip.
		assertEquals("02/04/1974 15:39:30", dateTimeString);
		testDateTime = TimestampHelper.convertStringToDateTime(dateTimeString, "MM/dd/yyyy HH:mm:ss");
		assertTrue("Timestamps should be identical", testDateTime.equals(controlDateTime));
		
		// Date and time
		controlDateTime = TimestampHelper.makeTimestamp(200, 1, 4, 15, 39, 30);
		try{
			testDateTime = TimestampHelper.convertStringToDateTime(TimestampHelper.convertDateToString(controlDateTime, "MM/dd/yyyy HH:mm:ss"), "MM/dd/yyyy HH:mm:ss");
			// fail throws AssertionFailedError, which the ParseException handler does not catch,
			// so reaching it fails the test.
			fail("Should get parseexception cause sql server cannot handle the date");
		} catch(ParseException ex){
			// expected
		}

		// Date and time
		controlDateTime = TimestampHelper.makeTimestamp(10000, 1, 4, 15, 39, 30);
		try{
			testDateTime = TimestampHelper.convertStringToDateTime(TimestampHelper.convertDateToString(controlDateTime, "MM/dd/yyyy HH:mm:ss"), "MM/dd/yyyy HH:mm:ss");
			fail("Should get parseexception cause sql server cannot handle the date");
		} catch(ParseException ex){
			// expected
		}
	}

	public void testConvertStringToDate() throws Exception {
		// 21,600,000 ms is six hours after the epoch, so this equals local midnight on 1 January
		// 1970 only where the default zone is six hours behind UTC.
		Timestamp ts = new Timestamp(21600000);

		// Check date format
		assertEquals(ts, TimestampHelper.convertStringToDateTime("01/01/70", "MM/dd/yy"));
		// A dash-separated input must parse under the slash pattern to the same instant.
		assertEquals(ts, TimestampHelper.convertStringToDateTime("01-01-70", "MM/dd/yy"));

		assertEquals(ts, TimestampHelper.convertStringToDateTime("1/1/1970", "MM/dd/yyyy"));
		// A four-digit year is accepted under yy, and 9999 lies inside the allowed range.
		assertNotNull(TimestampHelper.convertStringToDateTime("12/31/9999", "MM/dd/yy"));
		
		// Check incomplete date
		assertNull(TimestampHelper.convertStringToDateTime("", "MM/dd/yy"));
		assertNull(TimestampHelper.convertStringToDateTime(null, "MM/dd/yy"));
		
		// Invalid dates
		try {
			// Day 98 must be rejected rather than rolled into a later month, and month 99 in the
			// next case likewise.
			ts = TimestampHelper.convertStringToDateTime("9/98/99", "MM/dd/yy");
			fail("Should not format invalid date values.");
			}
		catch (ParseException pe) {}

		try {
			ts = TimestampHelper.convertStringToDateTime("99/9/999", "MM/dd/yy");
			fail("Should not format invalid date values.");
			}
		catch (ParseException pe) {}

		try {
			// Text with no digits must fail to parse.
			ts = TimestampHelper.convertStringToDateTime("poop", "MM/dd/yy");
			fail("Should not format invalid date values.");
			}
		catch (ParseException pe) {}

		try {
			// 1752 lies below the accepted year range and 10000 above it.
			ts = TimestampHelper.convertStringToDateTime("12/31/1752", "MM/dd/yy");
			fail("Should not format invalid date values.");
			}
		catch (ParseException pe) {}
		
		try {
			ts = TimestampHelper.convertStringToDateTime("12/31/10000", "MM/dd/yy");
			fail("Should not format invalid date values.");
			}
		catch (ParseException pe) {}
	}
	
	public void testAddDaysToNow() throws Exception {
		Timestamp now = TimestampHelper.getNow(true);
		// Expected values come from the one captured now, moved with GregorianCalendar
		// DAY_OF_YEAR, which keeps the local time of day across daylight-saving changes and year
		// ends.
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(new Date(now.getTime()));
		cal.add(GregorianCalendar.DAY_OF_YEAR, 1);
		Timestamp tomorrow = new Timestamp(cal.getTime().getTime());
		assertEquals(tomorrow, TimestampHelper.addDaysToNow(1, true));

		// The calendar is reset to now before each offset so the offsets do not accumulate.
		cal.setTime(new Date(now.getTime()));
		cal.add(GregorianCalendar.DAY_OF_YEAR, -1);
		Timestamp yesterday = new Timestamp(cal.getTime().getTime());
		assertEquals(yesterday, TimestampHelper.addDaysToNow(-1, true));

		cal.setTime(new Date(now.getTime()));
		cal.add(GregorianCalendar.DAY_OF_YEAR, 365);
		Timestamp nextYear = new Timestamp(cal.getTime().getTime());
		assertEquals(nextYear, TimestampHelper.addDaysToNow(365, true));

		cal.setTime(new Date(now.getTime()));
		cal.add(GregorianCalendar.DAY_OF_YEAR, -365);
		Timestamp lastYear = new Timestamp(cal.getTime().getTime());
		assertEquals(lastYear, TimestampHelper.addDaysToNow(-365, true));
	}

	public void testGimmeStartOfStatYear() {
		// Make some timestamps and check
		//
		Timestamp theTime = TimestampHelper.makeTimestamp(2001, 0, 15, 8,
				30, 0);
		// With start month 7 (August), 15 January 2001 comes before 1 August 2001, so its
		// statistical year began 1 August 2000; 20 September 2001 comes after, so its year began 1
		// August 2001.
		assertEquals("Calendar day before statistical day should be previous year",
				TimestampHelper.makeTimestamp(2000, 7, 1, 0, 0, 0), TimestampHelper.gimmeStartOfStatYear(theTime, 7));

		theTime = TimestampHelper.makeTimestamp(2001, 8, 20, 9, 15, 0);
		assertEquals("Calendar day after statistical day should be current year",
				TimestampHelper.makeTimestamp(2001, 7, 1, 0, 0, 0), TimestampHelper.gimmeStartOfStatYear(theTime, 7));
	}

	public void testGimmeStartOfNextStatYear() {
		// Make some timestamps and check
		//
		Timestamp theTime = TimestampHelper.makeTimestamp(2001, 0, 15, 8,
				30, 0);
		// The next statistical year starts one year after the current one: 1 August 2001 for the
		// January date, 1 August 2002 for the September date.
		assertEquals("Calendar day before statistical day should be current year",
				TimestampHelper.makeTimestamp(2001, 7, 1, 0, 0, 0), TimestampHelper.gimmeStartOfNextStatYear(theTime, 7));

		theTime = TimestampHelper.makeTimestamp(2001, 8, 20, 9, 15, 0);
		assertEquals("Calendar day after statistical day should be next year",
				TimestampHelper.makeTimestamp(2002, 7, 1, 0, 0, 0), TimestampHelper.gimmeStartOfNextStatYear(theTime, 7));
	}

	public void testGimmeEndOfStatYear() {
		// Make some timestamps and check
		//
		Timestamp theTime = TimestampHelper.makeTimestamp(2001, 0, 15, 8,
				30, 0);
		// The end is the last second before the next start, 31 July (month 6) at 23:59:59, in 2001
		// for January and 2002 for September.
		assertEquals("Calendar day before statistical day should be current year",
				TimestampHelper.makeTimestamp(2001, 6, 31, 23, 59, 59), TimestampHelper.gimmeEndOfStatYear(theTime, 7));

		theTime = TimestampHelper.makeTimestamp(2001, 8, 20, 9, 15, 0);
		assertEquals("Calendar day after statistical day should be next year",
				TimestampHelper.makeTimestamp(2002, 6, 31, 23, 59, 59), TimestampHelper.gimmeEndOfStatYear(theTime, 7));
	}

	public void testGimmeStartOfLastStatYear() {
		// Make some timestamps and check
		//
		Timestamp theTime = TimestampHelper.makeTimestamp(2001, 0, 15, 8,
				30, 0);
		// The previous statistical year starts one year before the current one: 1 August 1999 for
		// January 2001, 1 August 2000 for September 2001.
		assertEquals("Calendar day before statistical day should be current year",
				TimestampHelper.makeTimestamp(1999, 7, 1, 0, 0, 0), TimestampHelper.gimmeStartOfLastStatYear(theTime, 7));

		theTime = TimestampHelper.makeTimestamp(2001, 8, 20, 9, 15, 0);
		assertEquals("Calendar day after statistical day should be next year",
				TimestampHelper.makeTimestamp(2000, 7, 1, 0, 0, 0), TimestampHelper.gimmeStartOfLastStatYear(theTime, 7));
	}

	public void testGimmeEndOfLastStatYear() {
		// Make some timestamps and check
		//
		Timestamp theTime = TimestampHelper.makeTimestamp(2001, 0, 15, 8,
				30, 0);
		// Unlike gimmeEndOfStatYear, the expected end of the previous statistical year is 31 July
		// at 00:00:00, not 23:59:59: in 2000 for January 2001 and 2001 for September 2001.
		assertEquals("Calendar day before statistical day should be current year",
				TimestampHelper.makeTimestamp(2000, 6, 31, 0, 0, 0), TimestampHelper.gimmeEndOfLastStatYear(theTime, 7));

		theTime = TimestampHelper.makeTimestamp(2001, 8, 20, 9, 15, 0);
		assertEquals("Calendar day after statistical day should be next year",
				TimestampHelper.makeTimestamp(2001, 6, 31, 0, 0, 0), TimestampHelper.gimmeEndOfLastStatYear(theTime, 7));
	}

	public void testGimmeAWeekAgo_TruncatedToSecond() {
		// Only getNanos is compared, so this checks that both results share a sub-second part,
		// which is zero when both are truncated to the second, not that they are the same instant.
		assertEquals("Did not truncated date to second", TimestampHelper.addDaysToNow(-7).getNanos(),
				TimestampHelper.gimmeAWeekAgo().getNanos());
	}

	public static void testMakeEndOfDay() throws Exception {
		// Make 2 timestamps and check
		//
		Timestamp inputTimestamp = TimestampHelper.makeTimestamp(2002, 7, 22,
				15, 40, 15);
		Timestamp expectedTimestamp = TimestampHelper.makeTimestamp(2002, 7,
				22, 23, 59, 59);
		Timestamp nullTimestamp = null;

		// The date is kept and the time set to 23:59:59, so 15:40:15 on 22 August (month 7)
		// becomes 23:59:59 that day.
		assertEquals("output from makeEndOfDay incorrect", expectedTimestamp,
				TimestampHelper.setToLastSecondOfDay(inputTimestamp));

		// Null in gives null out rather than an exception.
		assertNull("null timestamp ", TimestampHelper
				.setToLastSecondOfDay(nullTimestamp));
	}

	public static void testMakeStartOfDay() throws Exception {
		// Make 2 timestamps and check
		//
		Timestamp inputTimestamp = TimestampHelper.makeTimestamp(2002, 7, 22,
				15, 40, 15);
		Timestamp expectedTimestamp = TimestampHelper.makeTimestamp(2002, 7,
				22, 0, 0, 0);
		Timestamp nullTimestamp = null;

		// The date is kept and the time of day zeroed.
		assertEquals("output from makeStartOfDay incorrect", expectedTimestamp,
				TimestampHelper.setToFirstSecondOfDay(inputTimestamp));

		assertNull("null timestamp ", TimestampHelper
				.setToFirstSecondOfDay(nullTimestamp));
	}
	
	public void testGetDefaultScheduledEndDateForStateInventory()
			throws Exception {
		// Inputs are built in the current year so the expectations hold whenever the test runs;
		// month 7, day 31 is 31 August.
		Timestamp firstOfYear = TimestampHelper.makeTimestamp(
				TimestampHelper.getCurrentYear(), 0, 1, 1, 1, 1);
		Timestamp novOfYear = TimestampHelper.makeTimestamp(
				TimestampHelper.getCurrentYear(), 10, 1, 1, 1, 1);
		Timestamp aug31 = TimestampHelper.makeTimestamp(
				TimestampHelper.getCurrentYear(), 7, 31, 1, 1, 1);
		Timestamp result = TimestampHelper
				.getDefaultScheduledEndDateForStateInventory(firstOfYear);
		// 1 January, before 31 August, gives 31 August 23:59:59 of the same year.
		assertEquals(TimestampHelper.makeTimestamp(TimestampHelper
				.getCurrentYear(), 7, 31, 23, 59, 59), result);
		result = TimestampHelper
				.getDefaultScheduledEndDateForStateInventory(novOfYear);
		// 1 November, after 31 August, rolls to the next year.
		assertEquals(TimestampHelper.makeTimestamp(TimestampHelper
				.getCurrentYear() + 1, 7, 31, 23, 59, 59), result);
		result = TimestampHelper
				.getDefaultScheduledEndDateForStateInventory(aug31);
		// 31 August itself at 01:01:01 also rolls to the next year, though it is earlier in the
		// day than 23:59:59, so reaching that day counts as past.
		assertEquals(TimestampHelper.makeTimestamp(TimestampHelper
				.getCurrentYear() + 1, 7, 31, 23, 59, 59), result);
	}

	public void testAssertSameDay() throws Exception {
		Timestamp t = TimestampHelper.makeTimestamp(2006, 2, 13, 23, 59, 59);
		// The same timestamp twice, then two times twelve hours apart on 13 March 2006 (month 2),
		// must not throw.
		TimestampHelper.assertSameDay("failed", t, t);

		Timestamp t1 = TimestampHelper.makeTimestamp(2006, 2, 13, 11, 59, 59);
		Timestamp t2 = TimestampHelper.makeTimestamp(2006, 2, 13, 23, 59, 59);
		TimestampHelper.assertSameDay("failed", t1, t2);

		try {
			Timestamp t3 = TimestampHelper.makeTimestamp(2006, 2, 13, 11, 59,
					59);
			Timestamp t4 = TimestampHelper.makeTimestamp(2006, 2, 12, 21, 0, 59);
			// 13 and 12 March differ, so assertSameDay must throw AssertionFailedError into the
			// empty handler.
			TimestampHelper.assertSameDay("failed", t3, t4);
			throw new Exception(
					"different days, should have failed - Exception required because fail() gets caught in next line");
		} catch (AssertionFailedError er) {
		}
	}

	public void testGimmeStartDateOfMonth() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		// The expected value is the first day of the current month at 00:00:00.000 local time,
		// built from the current clock.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Timestamp result = new Timestamp(cal.getTime().getTime());
		assertEquals("Date Value Should First day of the month", TimestampHelper
				.gimmeStartDayOfMonth(), result);
	}

	public void testGimmeEndDateOfMonth() {
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTimeInMillis(System.currentTimeMillis());
		// getActualMaximum gives 28 to 31 by month and leap year, so this is the real last day;
		// milliseconds are cleared, so the helper must return 23:59:59.000.
		cal.set(Calendar.DAY_OF_MONTH, cal
				.getActualMaximum(Calendar.DAY_OF_MONTH));
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MILLISECOND, 0);
		Timestamp result = new Timestamp(cal.getTime().getTime());
		assertEquals("Date Value Should Last day of the month", TimestampHelper.gimmeEndDayOfMonth(),
				result);
	}

	public static void main(String[] args) {
		String[] testCaseName = { TimestampHelperTest.class.getName() };
		// The AWT runner is JUnit 3's graphical runner; it loads the test class by this name.
		TestRunner.main(testCaseName);
	}

	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A freshly created TestSuite holds no tests, so countTestCases() is 0 and this branch
		// always runs, collecting every test method whatever test_type is.
		if (	(testType != null) || (newSuite == null) ||
				(newSuite.countTestCases() < 1) ) {
			
			newSuite = new TestSuite(TimestampHelperTest.class);
		}
		
		return new CommonUtilsTestSetup(newSuite);
	}
}
