/*
 * Runs JUnit tests against the FundingSource finders. Each test adds one or two test funding
 * sources under the site ID captured in setUp, finds them by name or primary key, and checks the
 * returned ID. Each test removes its fixtures in finally with EntityTestSetup.remove. Because
 * suite() starts from an empty suite, every test method runs.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestFundingSource;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *	Test the {@link FundingSource} bean. 
 */
public final class FundingSourceTest extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	/**
	 * Assigned in suite(). setUp reads the site ID from it, so every test needs suite() to have
	 * run first.
	 */
	private static EntityTestSetup setup = null;
	
	/**
	 * Copied from setup before each test and passed when each fixture is added, so every funding
	 * source belongs to that site.
	 */
	private Long siteID;
	
	public FundingSourceTest(String name) {
		super(name);
	}

	public void setUp() throws Exception {
		super.setUp();
		siteID = setup.getSiteID();
	}

	public void tearDown() throws Exception {
		super.tearDown();		
	}
	
	public void testFindByNameWorksWhenSortKeyIsDifferentThanName() throws Exception {
		TestFundingSource fs = TestFundingSource.getInstance();
		// The name contains a '/'. The finder must still match the stored name exactly, even
		// though its sort key differs from it.
		fs.setName("ALKSJDHKAWUFHA/ALSKJOZ");
		try {
			setup.add(fs, siteID);
			FundingSource bean = FundingSource.findByName(fs.getName());
			assertEquals(fs.getFundingSourceID(), bean.getFundingSourceID());
		} finally {
			EntityTestSetup.remove(fs);
		}
	}
	
	public void testFindByNameWorksAbove50Chars() throws Exception {
		TestFundingSource fs = TestFundingSource.getInstance();
		// With a 60-digit name, the finder is expected to return the same source both for the full
		// string and for its first 50 characters.
		String chars60 = RandomHelper.getDigits(60);
		fs.setName(chars60);
		try {
			setup.add(fs, siteID);
			FundingSource bean = FundingSource.findByName(chars60);
			assertEquals("Should be able to find by original long string", 
				fs.getFundingSourceID(), bean.getFundingSourceID());
			bean = FundingSource.findByName(StringHelper.leftMost(chars60, 50));
			assertEquals("Should be able to find by new truncated string", 
				fs.getFundingSourceID(), bean.getFundingSourceID());
		} finally {
			EntityTestSetup.remove(fs);
		}
	}
	
	public void testFindByName() throws Exception {
		// With two sources, each lookup must return its own ID, not simply the first row found.
		TestFundingSource[] fs = TestFundingSource.createArray(2);
		try {
			setup.add(fs, siteID);
			FundingSource bean = FundingSource.findByName(fs[0].getName());
			assertEquals(fs[0].getFundingSourceID(), bean.getFundingSourceID());
			bean = FundingSource.findByName(fs[1].getName());
			assertEquals(fs[1].getFundingSourceID(), bean.getFundingSourceID());
		} finally {
			EntityTestSetup.remove(fs);
		}
	}
	
	public void testFindByPrimaryKey() throws Exception {
		TestFundingSource[] fs = TestFundingSource.createArray(2);
		try {
			setup.add(fs, siteID);
			FundingSource bean = FundingSource.findByPrimaryKey(fs[0].getFundingSourceID());
			assertEquals(fs[0].getFundingSourceID(), bean.getFundingSourceID());
			bean = FundingSource.findByPrimaryKey(fs[1].getFundingSourceID());
			assertEquals(fs[1].getFundingSourceID(), bean.getFundingSourceID());
		} finally {
			EntityTestSetup.remove(fs);
		}
	}
	
	public static void main(String[] args) throws Exception {
		final String testCaseName[] = {FundingSourceTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 *	Create a test suite for the test case. All tests are run when the
	 *	system property <b>test_type</b> is set or the suite is empty.
	 */	
	public static Test suite() {

		final String testType = System.getProperty("test_type");
		// The suite is created empty, so countTestCases() is 0 and getSpecificTestMethods always
		// supplies every test, whether or not test_type is set.
		TestSuite newSuite = new TestSuite();
		
		// turn on all tests when a test type is given or the suite is empty
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(FundingSourceTest.class);
		}
		// The suite is wrapped in an EntityTestSetup and stored statically so that setUp can read
		// the site ID from it.
		setup = new EntityTestSetup(newSuite); 
		return setup;
	}
}
