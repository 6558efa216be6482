package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.awt.Point;
import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *	This class is for testing the SystemHealthReportsForm class functionality.
 */
public final class SystemHealthReportsFormTest extends DestinyTestCase {

	public SystemHealthReportsFormTest(String testName) {
		super(testName);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

/**
 * 	Verify that getIntervalDescription() returns the correct information.
 *  <BR><BR>
 *  The function being tested is in the SystemHealthReportsForm class.
 *
 */
	@SuppressWarnings("deprecation")
	public void testGetIntervalDescription() throws Exception {
		// Declarations for testing.
		Object[][] cases = new Object[][] {
			{TimestampHelper.makeTimestamp(2010, 11, 1, 7, 1, 0), TimestampHelper.makeTimestamp(2010, 11, 1, 7, 2, 0), "Time - Number of minutes in time interval: 1"},
			{TimestampHelper.makeTimestamp(2010, 11, 1, 7, 1, 0), TimestampHelper.makeTimestamp(2010, 11, 1, 7, 7, 0), "Time - Number of minutes in time interval: 6"},
			{TimestampHelper.makeTimestamp(2010, 11, 1, 7, 1, 0), TimestampHelper.makeTimestamp(2010, 11, 1, 7, 11, 20), "Time - Number of minutes in time interval: 10"},
			{TimestampHelper.makeTimestamp(2010, 11, 1, 7, 1, 0), TimestampHelper.makeTimestamp(2010, 11, 1, 7, 11, 40), "Time - Number of minutes in time interval: 11"},
			{TimestampHelper.makeTimestamp(2010, 11, 1, 7, 1, 0), TimestampHelper.makeTimestamp(2010, 11, 1, 7, 1, 3), "Time - Number of minutes in time interval: 0"}
		};
		// Initialize testing variables.
		SystemHealthReportsForm form = new SystemHealthReportsForm();

		// Each case expects the whole minutes between the two times, rounded to the nearest
		// minute. For example, 7:01:00 to 7:11:20 is 10 min 20 s and gives 10, 7:11:40 gives 11,
		// and a 3 s interval gives 0.
		for (int i = 0; i < cases.length; i++) {
			Timestamp startTime = (Timestamp)cases[i][0];
			Timestamp stopTime = (Timestamp)cases[i][1];
			String expected = (String)cases[i][2];
			// The form takes epoch milliseconds, so each Timestamp is passed as getTime().
			assertEquals("Incorrect interval description in case: "+i, expected, form.getIntervalDescription(startTime.getTime(), stopTime.getTime()));
		}
	}

/**
 * 	Verify that getDisplayableCoreHours() returns the correct string of text.
 *  <BR><BR>
 *  The function being tested is in the SystemHealthReportsForm class.
 *
 */
	public void testGetDisplayableCoreHours() throws Exception {
		// Declarations for testing.
		final String ORIG_START = System.getProperty("SERVER_UPTIME_CORE_START_HOUR");
		// Both values are saved so the finally block can restore them. A null here means the
		// property was unset, and it must be cleared again rather than set, because
		// System.setProperty rejects a null value.
		final String ORIG_END = System.getProperty("SERVER_UPTIME_CORE_END_HOUR");
		try {
			String[][] testCases = new String[][] {
				{null, null, "* Core Downtime is considered to be Monday through Friday, 8:00 AM to 5:00 PM"},
				{"17", "20", "* Core Downtime is considered to be Monday through Friday, 5:00 PM to 8:00 PM"}
			};
			// With both properties unset, the default core hours 8 to 17 are expected, and hours
			// are shown in 12-hour form, so 17 to 20 reads "5:00 PM to 8:00 PM".
			for (int i = 0; i < testCases.length; i++) {
				// Get the test data.
				String[] testCase = testCases[i];
				String coreStart = testCase[0];
				String coreEnd = testCase[1];
				String expected = testCase[2];
				// Initialize testing related variables.
				if (coreStart == null) {
					// Clearing makes the form fall back to its default hour for this case.
					System.clearProperty("SERVER_UPTIME_CORE_START_HOUR");
				} else {
					System.setProperty("SERVER_UPTIME_CORE_START_HOUR", coreStart);
				}
				if (coreEnd == null) {
					System.clearProperty("SERVER_UPTIME_CORE_END_HOUR");
				} else {
					System.setProperty("SERVER_UPTIME_CORE_END_HOUR", coreEnd);
				}
				// Confirm the correct data was returned.
				assertEquals("Unexpected result at index "+i, expected, SystemHealthReportsForm.getDisplayableCoreHours());
			}
		} finally {
			// Reset testing related variables.
			if (ORIG_START == null) {
				System.clearProperty("SERVER_UPTIME_CORE_START_HOUR");
			} else {
				System.setProperty("SERVER_UPTIME_CORE_START_HOUR", ORIG_START);
			}
			if (ORIG_END == null) {
				System.clearProperty("SERVER_UPTIME_CORE_END_HOUR");
			} else {
				System.setProperty("SERVER_UPTIME_CORE_END_HOUR", ORIG_END);
			}
		}
	}

/**
 * 	Verify that getCoreHoursForUptimeReport() returns the correct information.
 *  <BR><BR>
 *  The function being tested is in the SystemHealthReportsForm class.
 *
 */
	public void testGetCoreHoursForUptimeReport() throws Exception {
		// Declarations for testing.
		final String ORIG_START = System.getProperty("SERVER_UPTIME_CORE_START_HOUR");
		final String ORIG_END = System.getProperty("SERVER_UPTIME_CORE_END_HOUR");
		final LongLongLookup DEFAULT_CORE_HOURS = new LongLongLookup(8L, 17L);
		// Every assertion must leave the properties as they were before, even if it fails, or
		// later tests would read these hours.
		try {
			// Test data.
			Object[][] testCases = new Object[][] {
				{null, null, DEFAULT_CORE_HOURS},
				{"10", null, new LongLongLookup(10L, 17L)},
				{null, "15", new LongLongLookup(8L, 15L)},
				{"20", null, DEFAULT_CORE_HOURS},
				{"17", null, DEFAULT_CORE_HOURS},
				{"17", "20", new LongLongLookup(17L, 20L)},
				{"9", "2", DEFAULT_CORE_HOURS},
				{"-1", "2", DEFAULT_CORE_HOURS},
				{"10", "-2", DEFAULT_CORE_HOURS},
				{"5:00", null, DEFAULT_CORE_HOURS},
				{"5.5", null, DEFAULT_CORE_HOURS},
				{"five", null, DEFAULT_CORE_HOURS},
				{"", null, DEFAULT_CORE_HOURS},
				{null, "5:00", DEFAULT_CORE_HOURS},
				{null, "5.5", DEFAULT_CORE_HOURS},
				{null, "five", DEFAULT_CORE_HOURS},
				{null, "", DEFAULT_CORE_HOURS},
				{"24", null, DEFAULT_CORE_HOURS},
				{null, "24", DEFAULT_CORE_HOURS},
				{"25", "50", DEFAULT_CORE_HOURS},
				{"five", "10", new LongLongLookup(8L, 10L)}
			};
			// Run the tests.
			for (int i = 0; i < testCases.length; i++) {
				// The expected results give these rules. Each hour must be a whole number from 0
				// to 23, and an unset or bad value is replaced by its default (8 or 17) on its
				// own. The start must then be strictly less than the end, or both fall back to 8
				// to 17. So "five","10" gives 8 to 10, while "17" with the default end 17 gives
				// the default pair.
				Object[] testCase = testCases[i];
				String coreStart = (String)testCase[0];
				String coreEnd = (String)testCase[1];
				LongLongLookup expected = (LongLongLookup)testCase[2];
				if (coreStart == null) {
					System.clearProperty("SERVER_UPTIME_CORE_START_HOUR");
				} else {
					System.setProperty("SERVER_UPTIME_CORE_START_HOUR", coreStart);
				}
				if (coreEnd == null) {
					System.clearProperty("SERVER_UPTIME_CORE_END_HOUR");
				} else {
					System.setProperty("SERVER_UPTIME_CORE_END_HOUR", coreEnd);
				}
				// LongLongLookup results are compared with equals, not by identity.
				assertEquals("Unexpected result at index "+i, expected, SystemHealthReportsForm.getCoreHoursForUptimeReport());
			}
		} finally {
			// Reset testing related variables.
			if (ORIG_START == null) {
				System.clearProperty("SERVER_UPTIME_CORE_START_HOUR");
			} else {
				System.setProperty("SERVER_UPTIME_CORE_START_HOUR", ORIG_START);
			}
			if (ORIG_END == null) {
				System.clearProperty("SERVER_UPTIME_CORE_END_HOUR");
			} else {
				System.setProperty("SERVER_UPTIME_CORE_END_HOUR", ORIG_END);
			}
		}
	}

/**
 * 	Verify that getServerDowntimeOverlayCoordinates() returns the correct information.
 *  <BR><BR>
 *  The function being tested is in the SystemHealthReportsForm class.
 *
 */
	public void testGetServerDowntimeOverlayCoordinates() throws Exception {
		// Declarations for testing.
		final String ORIG_START = System.getProperty("SERVER_UPTIME_CORE_START_HOUR");
		final String ORIG_END = System.getProperty("SERVER_UPTIME_CORE_END_HOUR");
		try {
			// Test data.
			Object[][] testCases = new Object[][] {
				{null, null, new Point(479, 1020)},
				{"0", "23", new Point(0, 1380)},
				{"10", "15", new Point(599, 900)}
			};
			// Run the tests
			for (int i = 0; i < testCases.length; i++) {
				// The expected x is the start hour in minutes minus one, but not below zero, and y
				// is the end hour in minutes. For example, 8 to 17 gives (479, 1020), 10 to 15
				// gives (599, 900), and 0 to 23 gives (0, 1380).
				Object[] testCase = testCases[i];
				String coreStart = (String)testCase[0];
				String coreEnd = (String)testCase[1];
				Point expected = (Point)testCase[2];
				if (coreStart == null) {
					System.clearProperty("SERVER_UPTIME_CORE_START_HOUR");
				} else {
					System.setProperty("SERVER_UPTIME_CORE_START_HOUR", coreStart);
				}
				if (coreEnd == null) {
					System.clearProperty("SERVER_UPTIME_CORE_END_HOUR");
				} else {
					System.setProperty("SERVER_UPTIME_CORE_END_HOUR", coreEnd);
				}
				assertEquals("Unexpected result at index "+i, expected, SystemHealthReportsForm.getServerDowntimeOverlayCoordinates());
			}
		} finally {
			// Reset testing related variables.
			if (ORIG_START == null) {
				System.clearProperty("SERVER_UPTIME_CORE_START_HOUR");
			} else {
				System.setProperty("SERVER_UPTIME_CORE_START_HOUR", ORIG_START);
			}
			if (ORIG_END == null) {
				System.clearProperty("SERVER_UPTIME_CORE_END_HOUR");
			} else {
				System.setProperty("SERVER_UPTIME_CORE_END_HOUR", ORIG_END);
			}
		}
	}

    public static void main(String[] args) {
		DestinyConfigurator.configure();
        String[] testCaseName = new String[] {SystemHealthReportsFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

/**
 *	Return a suite of tests for this class.  All tests or selected tests can
 *	be returned depending on the test type system property.
 *	@see DestinyTestRunner
 *	@see TestSuite
 */
	public static Test suite() throws Exception {
		// Get the test type.
		final String TEST_TYPE = System.getProperty("test_type");
		// Build the test suite.
		TestSuite newSuite = new TestSuite();
		// Add the individual methods if the test type was found or the suite is empty.
		if (TEST_TYPE != null || newSuite == null || newSuite.countTestCases() < 1) {
			// A new TestSuite is empty, so this branch always runs and the suite is always built
			// from getSpecificTestMethods, whether or not test_type is set.
			newSuite = getSpecificTestMethods(SystemHealthReportsFormTest.class);
		}
		// Return the test suite.
		return newSuite;
	}
}
