package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests for monitoring machines; the test is obsolete and always passes.
 * 
 */
public final class MonitorMachinesTest extends DestinyTestCase {
	/** The test type for this class to be grouped into. */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * @param testName
	 *            name of the test case
	 */
	public MonitorMachinesTest(String testName) {
		super(testName);
	}

	/**
	 * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();

	}

	/**
	 * @throws Exception
	 *             If anything goes wrong.
	 * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Obsolete test; always passes.
	 * 
	 * 
	 * @throws Exception
	 *             If anything goes wrong.
	 */
	public void testMonitorMachines() throws Exception {
		// Asserts a constant, so this passes without checking any machine.
		assertTrue("obsoleted jdoe - 9/21/2010 ", true);
	}

	/**
	 * Main method for running these tests.
	 * 
	 * @param args
	 *            command-line arguments
	 */
	public static void main(String args[]) {
		// Sets up logging before the runner starts the tests.
		DestinyConfigurator.configure();
		String[] testCaseName = new String[] { MonitorMachinesTest.class
				.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Builds the suite of test methods to run.
	 * 
	 * @return the <code>TestSuite</code> holding this class's test methods
	 * 
	 * @see DestinyTestCase
	 */
	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// A new TestSuite is empty, so this branch always runs and getSpecificTestMethods decides
		// which methods are included.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase
					.getSpecificTestMethods(MonitorMachinesTest.class);
		}
		return newSuite;
	}
}
