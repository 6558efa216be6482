/*
 * Declares a JUnit 3 test class for ThreadedTestRunner whose only test method has an empty body.
 * main starts it through the text runner. suite() builds a suite from the class's test methods and
 * wraps it in CommonUtilsTestSetup.
 */
package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for the ThreadedTestRunner class
 */
public class ThreadedTestRunnerTest extends TestCase {

	/**
	 * Test type this test belongs to.
	 */
	final public static String TEST_ALL_TEST_TYPE = "UNIT";
	
	/**
	 * Creates the test with the given name.
	 */
	public ThreadedTestRunnerTest(String title) {
		super(title);
	}

	public void setup() throws Exception {
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
	
	public void testPlaceHolder() throws Exception {
	}
	
	public static void main(String[] args) {
		String[] s = {"-noloading", ThreadedTestRunnerTest.class.getName()};
		TestRunner.main(s);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A freshly made TestSuite holds no tests, so this branch runs even when test_type is
		// unset.
		if (testType != null || newSuite.countTestCases() < 1) {
			newSuite = new TestSuite(ThreadedTestRunnerTest.class);
		}
		return new CommonUtilsTestSetup(newSuite);
	}
}
