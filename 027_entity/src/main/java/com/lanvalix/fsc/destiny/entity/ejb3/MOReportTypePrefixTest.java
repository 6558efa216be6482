package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is the JUnit test case for MOReportTypePrefix.
 * 
 * @see MOReportTypePrefix
 */
public final class MOReportTypePrefixTest extends DestinyTestCase {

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
	public MOReportTypePrefixTest(String name) {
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
	 * Test method for MOReportTypePrefix.create(String).
	 */
	public void testCreate() throws Exception {
		MOReportTypePrefix mop = null;
		try {
			// trackAdds is paired with removeAdds in the finally block. setup is only assigned in
			// suite(), so these tests must run through that suite.
			setup.trackAdds();

			// The fixture's site ID is read once, so the value that is set and the value compared
			// later are the same.
			Long siteID = setup.getSiteID();

			// create a new MOReportTypePrefix
			mop = MOReportTypePrefix.create("blah");

			// lookup the persisted version of it and ensure that the
			// attributes are set correctly
			mop = MOReportTypePrefix.findByPrimaryKey(mop.getPrefixID());
			assertEquals("prefix", "blah", mop.getPrefix());
			// A new entity starts with material type 0, no site and withDewey false.
			assertEquals("matType", 0, mop.getMaterialType());
			assertNull("siteID", mop.getSiteID());
			Timestamp mopTS = mop.getUpdated();
			assertTrue(TimestampHelper.compareTimestamps(TimestampHelper
					.getNow(), mopTS, 1));
			assertFalse("withDewey", mop.isWithDewey());

			// set an invalid SiteID and try to save it
			try {
				// -1 is used as a site ID that matches no site, so the update must throw. fail
				// throws an Error, which the catch of Exception below lets through.
				mop.setSiteID(new Long(-1));
				EJBHelper.update(mop);
				fail("SiteID was invalid. Update should have failed.");
			}
			// this is good.. expected an exception.
			catch (Exception ex) {
			}

			// set a valid SiteID and save it
			mop.setSiteID(siteID);
			mop = EJBHelper.update(mop);

			// reload the object and ensure that the values reloaded correctly.
			mop = MOReportTypePrefix.findByPrimaryKey(mop.getPrefixID());
			assertEquals("prefix", "blah", mop.getPrefix());
			assertEquals("matType", 0, mop.getMaterialType());
			assertEquals("siteID", siteID, mop.getSiteID());
			// Saving the site change is expected to leave the updated stamp unchanged.
			assertEquals("updated", mopTS, mop.getUpdated());
			assertFalse("withDewey", mop.isWithDewey());
		} finally {
			// cleanup
			EJBHelper.deleteNoThrow(mop);
			setup.removeAdds();
		}
	} // end of testCreate

	/**
	 * Test method for toString.
	 * 
	 * @throws Exception
	 */
	public void testToString() throws Exception {
		MOReportTypePrefix mop = null;
		try {
			setup.trackAdds();

			Long siteID = setup.getSiteID();

			// create a new MOReportTypePrefix
			mop = MOReportTypePrefix.create("blah");

			// check the string form of the new object
			String actual = mop.toString();
			// Only the start and the closing " }" are checked, because the updated stamp at the
			// end depends on when the row was made. A new entity prints siteID as null,
			// materialType 0 and withDewey false.
			String expected = "MOReportTypePrefix = { prefixID: "
					+ mop.getPrefixID()
					+ ", siteID: null, prefix: blah, materialType: 0, "
					+ "withDewey: false, updated: ";

			assertTrue("toString", actual.startsWith(expected));
			assertTrue("toString", actual.endsWith(" }"));

			// reload the object, set all of the values, save and reload it
			// and check the string form again.
			mop = MOReportTypePrefix.findByPrimaryKey(mop.getPrefixID());
			String prefix = RandomHelper.getFunnyWord();
			// 2 differs from the default 0, so the second string shows that the set value was
			// saved and reloaded.
			int materialType = 2;
			mop.setSiteID(siteID);
			mop.setPrefix(prefix);
			mop.setMaterialType(materialType);
			mop.setWithDewey(true);
			mop = EJBHelper.update(mop);
			// The reload makes toString print the stored values rather than the ones just set in
			// memory.
			mop = MOReportTypePrefix.findByPrimaryKey(mop.getPrefixID());
			actual = mop.toString();
			expected = "MOReportTypePrefix = { prefixID: " + mop.getPrefixID()
					+ ", siteID: " + siteID + ", prefix: " + prefix
					+ ", materialType: " + materialType + ", "
					+ "withDewey: true, updated: ";
			assertTrue("toString", actual.startsWith(expected));
			assertTrue("toString", actual.endsWith(" }"));
		} finally {
			// cleanup
			EJBHelper.deleteNoThrow(mop);
			setup.removeAdds();
		}
	} // end of testToString

	/**
	 * This is the main method for this test case.
	 * 
	 * @param args
	 *            command-line arguments are not used
	 */
	public static void main(String[] args) {
		DestinyConfigurator.configure();
		String testCaseName[] = { MOReportTypePrefixTest.class.getName() };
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

		// A freshly built TestSuite counts zero tests, so this branch always runs.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(MOReportTypePrefixTest.class);
		}
		setup = new EntityTestSetup(newSuite);
		return setup;
	} // end of suite

} // end of class
