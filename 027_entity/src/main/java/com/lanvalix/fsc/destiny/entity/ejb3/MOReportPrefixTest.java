package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is the JUnit test case for MOReportPrefix.
 * 
 * @see MOReportPrefix
 */
public final class MOReportPrefixTest extends DestinyTestCase {

	/**
	 * Specifies which kinds of tests should be run when this test case is
	 * automatically added to the target environment's test cases. Specifying
	 * multiple test types using <code>"+"</code> (with no space) to delimit
	 * multiple test types<br>
	 * Values:<br>
	 * <code>CORE</code> DPO and interface level testing<br>
	 * <code>REGRESSION</code> database side-effect testing<br>
	 * <code>UNIT</code> pure JUnit testing<br>
	 * <code>PERFORMANCE</code> performance testing<br>
	 * <code>INTERGRATION</code> testing that runs entire application suite <br>
	 * Example:<br>
	 * <code>public static final String TEST_ALL_TEST_TYPE = "CORE+UNIT+PERFORMANCE";</code>
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Class constructor
	 * 
	 * @param name
	 *            the name of the Test
	 */
	public MOReportPrefixTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
	} // end of setUp

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	} // end of tearDown

	/** this is the EJB test-fixture */
	private static EntityTestSetup setup;

	/**
	 * Test method for MOReportPrefix.create(String).
	 */
	public void testCreate() throws Exception {

		MOReportPrefix mop = null;
		try {
			// trackAdds is paired with removeAdds in the finally block, so what the fixture
			// records in between is undone even when an assertion fails. setup is only assigned in
			// suite(), so this test has to run through that suite.
			setup.trackAdds();

			// create a new MOReportPrefix
			mop = MOReportPrefix.create("blah");

			// lookup the persisted version of it and ensure that the
			// attributes are set correctly
			mop = MOReportPrefix.findByPrimaryKey(mop.getPrefixID());
			assertEquals("prefix", "blah", mop.getPrefix());
			// A new prefix starts with report type 0, no site and withDewey false.
			assertEquals("rptType", 0, mop.getReportType());
			assertNull("siteID", mop.getSiteID());
			Timestamp mopTS = mop.getUpdated();
			// The updated stamp must lie within a tolerance of 1 of the current time, as
			// TimestampHelper compares them.
			assertTrue(TimestampHelper.compareTimestamps(TimestampHelper
					.getNow(), mopTS, 1));
			assertFalse("withDewey", mop.isWithDewey());

			// set an invalid SiteID and try to save it
			try {
				// No site with ID 222 is expected to exist, so the update must be rejected. fail
				// throws AssertionFailedError, an Error, so the empty catch of Exception below
				// does not swallow it.
				mop.setSiteID(new Long(222));
				EJBHelper.update(mop);
				fail("SiteID was invalid.  Update should have failed.");
			}
			// this is good.. expected an exception.
			catch (Exception ex) {
			}

			// set a valid SiteID and save it
			mop.setSiteID(setup.getSiteID());
			mop = EJBHelper.update(mop);

			// reload the object and ensure that the values reloaded correctly.
			mop = MOReportPrefix.findByPrimaryKey(mop.getPrefixID());
			assertEquals("prefix", "blah", mop.getPrefix());
			assertEquals("rptType", 0, mop.getReportType());
			assertEquals("siteID", setup.getSiteID(), mop.getSiteID());
			// Saving the site change is expected to leave the updated stamp as it was at creation.
			assertEquals("updated", mopTS, mop.getUpdated());
			assertFalse("withDewey", mop.isWithDewey());
		} finally {
			// cleanup
			EJBHelper.deleteNoThrow(mop);
			setup.removeAdds();
		}
	}

	/**
	 * This is the main method for this test case.
	 * 
	 * @param args
	 *            command-line arguments are not used
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String testCaseName[] = { MOReportPrefixTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	} // end of main

	/**
	 * Factory method for obtaining the active Test suite for this test case,
	 * wrapped in the entity test fixture.
	 * 
	 * @return current Test suite
	 */
	public static Test suite() {
		// get the test_type from the System properties
		String testType = System.getProperty("test_type");

		TestSuite newSuite = new TestSuite();

		// A freshly built TestSuite counts zero tests, so this branch always runs and the suite
		// always comes from getSpecificTestMethods.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(MOReportPrefixTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	} // end of suite

} // end of class
