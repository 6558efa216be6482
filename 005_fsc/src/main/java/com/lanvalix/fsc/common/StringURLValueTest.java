package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for the StringURLValue class
 */
public class StringURLValueTest extends TestCase {
	
	/**
	 * Test type this test belongs to.
	 */
	final public static String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Creates the test with the given name.
	 */
	public StringURLValueTest(String title) {
		super(title);
	}
	
	public void setup() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Without at least one test method, building the suite from this class would add a failing
	 * warning test in JUnit 3.
	 */
	public void testPlaceHolder() throws Exception {}

	public static void main(String[] args) {
		String[] s = {"-noloading", StringURLValueTest.class.getName()};
		TestRunner.main(s);
	}

	public static Test suite() {
		/* Runs all tests of this class when test_type is set or the suite is empty */
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// The freshly created suite is always empty, so this branch always runs.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = new TestSuite(StringURLValueTest.class);
		}
		return new CommonUtilsTestSetup(newSuite);
	}

}
