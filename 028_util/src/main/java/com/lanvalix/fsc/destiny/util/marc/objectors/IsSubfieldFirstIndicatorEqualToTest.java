/*
 * Checks the objectors that flag a subfield by its first indicator. The tests pass that indicator
 * as the second argument to isObjectionable, with the first argument 't', the second indicator
 * blank, the code 'g' and the data "blah". ONE flags '1' and rejects '0', and NOT_ONE does the
 * reverse.
 */
package com.lanvalix.fsc.destiny.util.marc.objectors;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IsSubfieldFirstIndicatorEqualToTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor for IsSubfieldFirstIndicatorEqualToTest.
	 * 
	 * @param name
	 */
	public IsSubfieldFirstIndicatorEqualToTest(String name) {
		// Hands the test method name on to DestinyTestCase.
		super(name);
	}

	public void testIsSubfieldFirstIndicatorEqualToONE_Yes() throws Exception {
		assertTrue("should: first indicator is '1'", IsSubfieldFirstIndicatorEqualTo.ONE.isObjectionable('t', '1', ' ', 'g', "blah"));
	}

	public void testIsSubfieldFirstIndicatorEqualToONE_No() throws Exception {
		assertFalse("should not: first indicator is '0'", IsSubfieldFirstIndicatorEqualTo.ONE.isObjectionable('t', '0', ' ', 'g', "blah"));
	}

	public void testIsSubfieldFirstIndicatorEqualToNOT_ONE_Yes() throws Exception {
		// NOT_ONE inverts ONE: the same '0' that ONE rejected above is flagged here.
		assertTrue("should: first indicator is '0'", IsSubfieldFirstIndicatorEqualTo.NOT_ONE.isObjectionable('t', '0', ' ', 'g', "blah"));
	}

	public void testIsSubfieldFirstIndicatorEqualToNOT_ONE_No() throws Exception {
		assertFalse("should not: first indicator is '1'", IsSubfieldFirstIndicatorEqualTo.NOT_ONE.isObjectionable('t', '1', ' ', 'g', "blah"));
	}

	public static void main(String[] args) {
		String[] testCaseName = { IsSubfieldFirstIndicatorEqualToTest.class.getName() };
		// Runs only this class through DestinyTestRunner, using its fully qualified name.
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so the specific test methods are always picked up
		if (null != testType || null == newSuite || newSuite.countTestCases() < 1) {
			// As in the other objector tests, the suite always comes from getSpecificTestMethods
			// for this class, whatever test_type holds.
			newSuite = getSpecificTestMethods(IsSubfieldFirstIndicatorEqualToTest.class);
		}
		return newSuite;

	}
}
