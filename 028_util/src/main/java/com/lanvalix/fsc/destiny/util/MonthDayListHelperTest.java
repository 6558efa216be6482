/*
 * Tests MonthDayListHelper.gimmeNextDate, which takes a comma-separated list of month/day entries
 * and a reference time. It returns the earliest listed date that falls strictly after that time,
 * or null when the list or the time is missing or malformed. Each test calls the static method
 * directly. The date tests use fixed timestamps from makeTimestamp, whose month argument is
 * zero-based, so the results don't depend on the clock. The tests that only expect null use
 * getNow. suite() selects the test methods and wraps them in a UtilTestSetup kept in a static
 * field, and main configures logging before running the class by name.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for MonthDayListHelper class.
 * 
 * @see MonthDayListHelper
 * 
 */
public class MonthDayListHelperTest extends DestinyTestCase {
	/** The test type for this class to be grouped into. */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Set by suite() on each call to the wrapper that suite() returns.
	 */
	private static UtilTestSetup setup;

	/**
	 * Default constructor.
	 * 
	 * @param Name_
	 *            name of the test case
	 */
	public MonthDayListHelperTest(String Name_) {
		super(Name_);
	}

	/*
	 * Test method for
	 * 'com.lanvalix.fsc.destiny.util.MonthDayListHelper.gimmeNextDate(String, Timestamp)'
	 */
	public void test_gimmeNextDate_monthDayListNull() throws Exception {

		// A null list is expected to give null instead of throwing; the live clock is used because
		// only the null result is checked.
		final Timestamp result = MonthDayListHelper.gimmeNextDate(null,
				TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_monthDayListEmptyString() throws Exception {

		// An empty list yields no date, so null is expected.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("",
				TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_monthDayListWhitespace() throws Exception {

		// A list holding only spaces is treated like the empty list and is not parsed as an entry.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("  ",
				TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_NowIsNull() throws Exception {

		// A valid entry with no reference time still gives null, so the reference time is
		// required.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5",
				null);
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_MonthDayInvalidJustPlainBad()
			throws Exception {

		// Text with no slash separator is rejected.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("xxx",
				TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_MonthDayInvalidNotNumeric() throws Exception {

		// Each side of the slash must be numeric; a bad month and a bad day are checked
		// separately.
		Timestamp result = MonthDayListHelper.gimmeNextDate("xx/1",
				TimestampHelper.getNow());
		assertNull("should fail", result);
		result = MonthDayListHelper.gimmeNextDate("1/xx", TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_MonthDayInvalidBadMonth() throws Exception {

		// Months below 1 or above 12, including negative values and zero, are rejected.
		Timestamp result = MonthDayListHelper.gimmeNextDate("-1/1",
				TimestampHelper.getNow());
		assertNull("should fail", result);
		result = MonthDayListHelper.gimmeNextDate("0/1", TimestampHelper.getNow());
		assertNull("should fail", result);
		result = MonthDayListHelper.gimmeNextDate("13/1", TimestampHelper.getNow());
		assertNull("should fail", result);
		// The value 1 written with four leading zeros is expected to fail, although two-digit
		// forms such as 06 pass in the leading-zeroes test below.
		result = MonthDayListHelper.gimmeNextDate("00001/1",
				TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_MonthDayInvalidBadDay() throws Exception {

		// Days below 1 and an out-of-range day of 40 are rejected whatever the month.
		Timestamp result = MonthDayListHelper.gimmeNextDate("1/-1",
				TimestampHelper.getNow());
		assertNull("should fail", result);
		result = MonthDayListHelper.gimmeNextDate("1/0", TimestampHelper.getNow());
		assertNull("should fail", result);
		result = MonthDayListHelper.gimmeNextDate("1/40", TimestampHelper.getNow());
		assertNull("should fail", result);
		// As in the month case, a day of 1 padded to six characters is expected to give null.
		result = MonthDayListHelper.gimmeNextDate("1/000001",
				TimestampHelper.getNow());
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_MonthDayInvalidDayBeyondEndOfMonth()
			throws Exception {

		// The month argument is zero-based, so (2015, 0, 1) is the first day of 2015, which is not
		// a leap year.
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2015, 0, 1, 0,
				0, 0);

		// With the reference time in 2015, "2/29" must fall in 2015, which has no such day, and
		// the test expects null rather than a roll-forward to a later leap year.
		Timestamp result = MonthDayListHelper.gimmeNextDate("2/29", pseudoNow);
		assertNull("should fail", result);
		result = MonthDayListHelper.gimmeNextDate("1/32", pseudoNow);
		assertNull("should fail", result);
		// Day 31 in a 30-day month is rejected, so the day is checked against the month's real
		// length and not just the range 1 to 31.
		result = MonthDayListHelper.gimmeNextDate("11/31", pseudoNow);
		assertNull("should fail", result);

	}

	public void test_gimmeNextDate_HappyPathOneMonthDayNoSpacesDateInThisYear()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 0, 1, 0,
				0, 0);

		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5", pseudoNow);
		assertNotNull("should not fail", result);
		// List month 6 maps to makeTimestamp month 5 because the list is one-based and
		// makeTimestamp is zero-based; the result carries a midnight time.
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathOneMonthDayNoSpacesPreceedingZeroesDateInThisYear()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 0, 1, 0,
				0, 0);

		Timestamp result = MonthDayListHelper.gimmeNextDate("6/5", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

		// One leading zero on either part is accepted, and all four spellings give the same date.
		result = MonthDayListHelper.gimmeNextDate("06/5", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

		result = MonthDayListHelper.gimmeNextDate("6/05", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

		result = MonthDayListHelper.gimmeNextDate("06/05", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathOneMonthDayNoSpacesDateInNextYear()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 6, 1, 0,
				0, 0);

		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5", pseudoNow);
		assertNotNull("should not fail", result);
		// The reference time is July 2016 (month 6 zero-based), after June 5, so the entry rolls
		// to June 5 of the next year.
		assertEquals("value", TimestampHelper.makeTimestamp(2017, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathOneMonthDayNoSpacesDateMatchesToday()
			throws Exception {
		// The reference time is exactly midnight on June 5, 2016. The expected 2017 result shows
		// that a date equal to the reference time does not count; only a strictly later one does.
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 5, 5, 0,
				0, 0);

		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2017, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathOneMonthDayWithSpaces()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 0, 1, 0,
				0, 0);

		// Spaces, and a tab, around the numbers and the slash are ignored.
		final Timestamp result = MonthDayListHelper.gimmeNextDate(" 6    /\t5 ",
				pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayInOrderDateInThisYearFirstDate()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 0, 1, 0,
				0, 0);

		// Both entries lie ahead of the reference time, so the earlier one, June 5, is chosen.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5,10/30",
				pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayInOrderDateInThisYearDuplicateFirstDate()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 0, 1, 0,
				0, 0);

		// A duplicate entry does not change the result.
		final Timestamp result = MonthDayListHelper.gimmeNextDate(
				"6/5,6/5,10/30", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayInOrderDateInThisYearDuplicateOutOfOrderFirstDate()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 0, 1, 0,
				0, 0);

		// The result is the same when the duplicate is not adjacent to its twin.
		final Timestamp result = MonthDayListHelper.gimmeNextDate(
				"6/5,10/30,6/5", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayInOrderDateInThisYearSecondDate()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 6, 1, 0,
				0, 0);

		// With the reference time in July, June 5 has already passed this year, so October 30
		// (month 9) of the same year beats June 5 of the next year.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5,10/30",
				pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 9, 30, 0,
				0, 0), result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayInOrderDateInThisYearDuplicateSecondDate()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 6, 1, 0,
				0, 0);

		final Timestamp result = MonthDayListHelper.gimmeNextDate(
				"6/5,10/30,10/30", pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2016, 9, 30, 0,
				0, 0), result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayInOrderDateInNextYear()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 10,
				1, 0, 0, 0);

		// November is past both entries, so each entry rolls into 2017 and the earliest there,
		// June 5, is returned.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("6/5,10/30",
				pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2017, 5, 5, 0, 0, 0),
				result);

	}

	public void test_gimmeNextDate_HappyPathMultipleMonthDayOutOfOrder()
			throws Exception {
		final Timestamp pseudoNow = TimestampHelper.makeTimestamp(2016, 10,
				1, 0, 0, 0);

		// The same entries in reverse order give the same answer, so the earliest candidate is
		// chosen by date, not by its position in the list.
		final Timestamp result = MonthDayListHelper.gimmeNextDate("10/30,6/5",
				pseudoNow);
		assertNotNull("should not fail", result);
		assertEquals("value", TimestampHelper.makeTimestamp(2017, 5, 5, 0, 0, 0),
				result);

	}

	/**
	 * Command-line way of running these tests.
	 * 
	 * @param args
	 *            Command-line arguments
	 */
	public static void main(String[] args) {
		String[] testCaseName = new String[] { MonthDayListHelperTest.class
				.getName() };
		// Logging is configured before the runner starts.
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of test methods to run, wrapped in a
	 * <code>UtilTestSetup</code>.
	 * 
	 * @return the <code>UtilTestSetup</code> wrapping this class's test methods
	 * 
	 * @see UtilTestSetup
	 * @see DestinyTestCase
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A fresh TestSuite holds no tests, so this branch always runs and getSpecificTestMethods
		// always supplies the suite.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase
					.getSpecificTestMethods(MonthDayListHelperTest.class);
		}
		// The returned Test is the UtilTestSetup wrapper around the selected methods, and the same
		// object is kept in the static field.
		setup = new UtilTestSetup(newSuite);
		return setup;
	}
}
