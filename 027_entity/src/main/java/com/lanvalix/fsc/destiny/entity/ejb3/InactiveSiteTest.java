/*
 * Checks that InactiveSite.create stores a new site with the given site type and name and derives
 * its sort key from the name. The check runs inside the static EntityTestSetup that suite()
 * builds, and main() configures logging before handing the class to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class InactiveSiteTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";
	private static EntityTestSetup setup = null;

	public InactiveSiteTest(String name) {
		super(name);
	}
	
	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}	
	
	
	public void testAddInactiveSite() throws Exception {
		
		// Starts as null, so removeNoThrow in finally receives null if create throws.
		InactiveSite is = null;
		
		try {
			is = InactiveSite.create(setup.getSiteTypeIDDefaultHighSchool(),"Test Temp School");
			assertNotNull(is.getSiteID());
			assertEquals(setup.getSiteTypeIDDefaultHighSchool(), is.getSiteTypeID());
			// The expected sort key comes from makeSortKey with width 240, applied to the same
			// name passed to create.
			assertEquals(StringHelper.makeSortKey("Test Temp School",240), is.getSiteSortKey());
			assertEquals("Test Temp School", is.getSiteName());
			
		} finally {
			EJBHelper.removeNoThrow(is);
		}
		
		
	}	

	
	
	
	public static void main(String[] args) {

		//configure logging
		DestinyConfigurator.configure();
		// Debug output is switched on only for this stand-alone run.
		DestinyConfigurator.showDebug();

		String[] testCaseName = { InactiveSiteTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * tells the test framework to run only these specific test methods (for the
	 * specified type)
	 * 
	 * @return
	 */
	public static Test suite() {

		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new TestSuite has no tests, so getSpecificTestMethods always provides the suite.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(InactiveSiteTest.class);
		}

		setup = new EntityTestSetup(newSuite);

		return setup;
	}
	
}
