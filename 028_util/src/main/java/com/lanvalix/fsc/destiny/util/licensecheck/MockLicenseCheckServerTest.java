/*
 * Checks LicenseCheck against a MockLicenseCheckServer. Each test creates the server, sets the
 * status or support expiration dates it should report, calls a static LicenseCheck method and
 * asserts on the result, stopping the server in a finally block. setUp removes the testing
 * consortium property PTERODACTYL_PLATTER before every test, and tearDown sets it to 4171971
 * afterwards. suite() always builds its tests with getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.licensecheck;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.lookup.LongStringLookupList;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A JUnit test case for LicenseCheck using a Mock HTTP server.
 *
 */
public class MockLicenseCheckServerTest
	extends DestinyTestCase
{

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final boolean RUNS_STANDALONE = true;

	/**
	 * Creates a new MockLicenseCheckServerTest instance.
	 *
	 * @param name a <code>String</code> value containing the test name.
	 */
	public MockLicenseCheckServerTest(String name)
	{
		super(name);
	}

	@Override
	public void setUp() throws Exception
	{
		super.setUp();
		// Paired with tearDown, which writes the property back after each test.
		UtilTestSetup.removeTestingConsortiumGlobalProperty("PTERODACTYL_PLATTER");
	}

	@Override
	public void tearDown() throws Exception
	{
		// Writes a fixed value rather than the value the property held before setUp.
		UtilTestSetup.setTestingConsortiumGlobalProperty("PTERODACTYL_PLATTER", String.valueOf(4171971));
		super.tearDown();
	}

	public void testStatus()
		throws Exception
	{
		MockLicenseCheckServer server = null;
		try
		{
			server = new MockLicenseCheckServer();

			// Status 0 is expected to report support as current, and status 3 as not current; the
			// status 3 check is run twice.
			server.setCurrentStatus(0);
			assertTrue("should be valid", LicenseCheck.isLibrarySupportCurrent("2222222"));
			server.setCurrentStatus(3);
			assertFalse("should not be valid", LicenseCheck.isLibrarySupportCurrent("1111111"));
			server.setCurrentStatus(3);
			assertFalse("should not be valid", LicenseCheck.isLibrarySupportCurrent("1111111"));

		}
		finally
		{
			if (server != null) server.stopServer();
		}
	}

	public void testProductSupportExpireDates_ALL() throws Exception
	{
		MockLicenseCheckServer server = null;
		try
		{
			server = new MockLicenseCheckServer();
			System.out.println("ALL: " + server.toString());

			// No product support dates are expected yet
			server.setCurrentStatus(10);
			LongStringLookupList result = LicenseCheck.getAllProductSupportExpireDates("1111111");
			assertEquals("Should be Empty", 0, result.size());

			// Of the five dates, the first four map in order to IDs 21, 22, 27 and 23 per the
			// asserts below (25, 20, 50 and 20 days out); the fifth is null and adds no entry,
			// giving a size of 4.
			server.setSupportExpireIn30Days(
				TimestampHelper.addDaysToNow(25),
				TimestampHelper.addDaysToNow(20),
				TimestampHelper.addDaysToNow(50),
				TimestampHelper.addDaysToNow(20),
				null);

			result = LicenseCheck.getAllProductSupportExpireDates("3333333");

			assertEquals("Should have 4 product Type expire dates", 4, result.size());
			// The expected string is rebuilt with the same addDaysToNow offset and formatted by
			// HttpTestUtil for comparison with the returned description.
			assertEquals("Expiration Date for Library",
							  HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.addDaysToNow(25)),
							  result.getDescriptionForID(new Long("21")));
			assertEquals("Expiration Date for Textbook",
							  HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.addDaysToNow(20)),
							  result.getDescriptionForID(new Long("22")));
			assertEquals("Expiration Date for Resource",
							  HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.addDaysToNow(50)),
							  result.getDescriptionForID(new Long("27")));
			assertEquals("Expiration Date for Media",
							  HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.addDaysToNow(20)),
							  result.getDescriptionForID(new Long("23")));

		}
		finally
		{
			if (server != null) server.stopServer();
		}
	}

	public void testProductSupportExpireDates_LIB_TB() throws Exception
	{
		MockLicenseCheckServer server = null;
		try
		{
			server = new MockLicenseCheckServer();
			System.out.println("LIB_TB: " + server.toString());

			// Only the second date is set, so only ID 22 should appear, with today's date, and IDs
			// 21, 23 and 27 should return null.
			server.setSupportExpireIn30Days(null,
											TimestampHelper.getNow(),
											null,
											null,
											null);
			LongStringLookupList result = LicenseCheck.getAllProductSupportExpireDates("4444444");
			assertEquals("Should have 1 product Type expire dates", 1, result.size());
			assertEquals("Expiration Date for Textbook",
							  HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.getNow()),
							  result.getDescriptionForID(new Long("22")));
			assertNull("Expiration Date for Library", result.getDescriptionForID(new Long("21")));
			assertNull("Expiration Date for Media", result.getDescriptionForID(new Long("23")));
			assertNull("Expiration Date for Resource", result.getDescriptionForID(new Long("27")));

		}
		finally
		{
			if (server != null) server.stopServer();
		}
	}

	public static void main(String[] args) throws Exception
	{
		// Logging is configured before DestinyTestRunner runs this class by name.
		DestinyConfigurator.configure();
		String[] testCaseName = { MockLicenseCheckServerTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Get the test suite for this test class.
	 *
	 * @return a <code>Test</code> value
	 */
	public static Test suite()
	{
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// newSuite is still empty here, so countTestCases() < 1 always holds and the suite always
		// comes from getSpecificTestMethods.
		if (testType != null
			|| newSuite == null
			|| newSuite.countTestCases() < 1 )
		{
			newSuite = getSpecificTestMethods(MockLicenseCheckServerTest.class);
		}
		return newSuite;
	}

}
