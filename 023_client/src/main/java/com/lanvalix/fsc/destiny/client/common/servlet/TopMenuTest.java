package com.lanvalix.fsc.destiny.client.common.servlet;

import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *	This class is for testing the TopMenu class functionality.
 */
public final class TopMenuTest extends DestinyTestCase {

	public TopMenuTest(String testName) {
		super(testName);
	}

	protected void setUp() throws Exception {
		super.setUp();
	}

	protected void tearDown() throws Exception {
		super.tearDown();
	}

/**
 * 	Placeholder that always passes until this suite is removed.
 *
 */
	public void testAddGoToLanvalixShelfButton_LanvalixShelf_WithTarget() throws Exception {
		// This test makes no real check and always passes; the message states when the whole suite
		// is to be removed.
		assertTrue("Remove this entire suite after all suite-related test failures gone from xptool.", 
				true);
    }
    
    
/**
 * 	Placeholder that always passes until this suite is removed.
 *
 */
	public void testAddGoToLanvalixShelfButton_WhenNoLevel2Menus_ThenDoesNotAddAny() throws Exception {
		assertTrue("Remove this entire suite after all suite-related test failures gone from xptool.", 
				true);
    }

    public static void main(String[] args) {
		DestinyConfigurator.configure();
        String[] testCaseName = new String[] {TopMenuTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * This holds the wrapper built by the last call to suite() and is replaced on every call.
	 */
	private static  BaseTestSetup setup=null;	

/**
 *	Return a suite of tests for this class.  All tests or selected tests can
 *	be returned depending on the test type system property.
 *	@see DestinyTestRunner
 *	@see TestSuite
 *	@see com.lanvalix.fsc.destiny.session.common.BaseTestSetup
 */
	public static Test suite() throws Exception {
		// Get the test type.
		final String TEST_TYPE = System.getProperty("test_type");
		// Build the test suite.
		TestSuite newSuite = new TestSuite();
		// Add the individual methods if the test type was found or the suite is empty.
		if (TEST_TYPE != null || newSuite == null || newSuite.countTestCases() < 1) {
			// A new TestSuite is empty, so this branch always runs.
			newSuite = getSpecificTestMethods(TopMenuTest.class);
		}
		// Return the test suite.
		setup = new BaseTestSetup(newSuite);
		// The BaseTestSetup wrapper is returned instead of the bare suite, so its setup runs
		// around these tests.
		return setup;

	}
}
