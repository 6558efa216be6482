/*
 * Checks the objectors that flag a subfield by its second indicator. The tests pass that indicator
 * as the third argument to isObjectionable, with the first argument 't', the first indicator
 * blank, the code 'g' and the data "blah". ZERO and FOUR flag only their own digit and both reject
 * '1'. NOT_ZERO flags '1' and rejects '0'.
 */
package com.lanvalix.fsc.destiny.util.marc.objectors;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IsSubfieldSecondIndicatorEqualToTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor for IsSubfieldSecondIndicatorEqualToTest.
	 * 
	 * @param name
	 */
	public IsSubfieldSecondIndicatorEqualToTest(String name) {
		// Hands the test method name on to DestinyTestCase.
		super(name);
	}

	public void testIsSubfieldSecondIndicatorEqualToZERO_Yes() throws Exception {
		assertTrue("should: second indicator is '0'", IsSubfieldSecondIndicatorEqualTo.ZERO.isObjectionable('t', ' ', '0', 'g', "blah"));
	}

	public void testIsSubfieldSecondIndicatorEqualToZERO_No() throws Exception {
		assertFalse("should not: second indicator is '1'", IsSubfieldSecondIndicatorEqualTo.ZERO.isObjectionable('t', ' ', '1', 'g', "blah"));
	}

	public void testIsSubfieldSecondIndicatorEqualToFOUR_Yes() throws Exception {
		// Only the third argument differs from the ZERO cases, so '4' is what FOUR matches here.
		assertTrue("should: second indicator is '4'", IsSubfieldSecondIndicatorEqualTo.FOUR.isObjectionable('t', ' ', '4', 'g', "blah"));
	}

	public void testIsSubfieldSecondIndicatorEqualToFOUR_No() throws Exception {
		assertFalse("should not: second indicator is '1'", IsSubfieldSecondIndicatorEqualTo.FOUR.isObjectionable('t', ' ', '1', 'g', "blah"));
	}

	public void testIsSubfieldSecondIndicatorEqualToNOT_ZERO_Yes() throws Exception {
		// '1', the value that both ZERO and FOUR reject, is exactly what NOT_ZERO flags.
		assertTrue("should: second indicator is '1'", IsSubfieldSecondIndicatorEqualTo.NOT_ZERO.isObjectionable('t', ' ', '1', 'g', "blah"));
	}

	public void testIsSubfieldSecondIndicatorEqualToNOT_ZERO_No() throws Exception {
		assertFalse("should not: second indicator is '0'", IsSubfieldSecondIndicatorEqualTo.NOT_ZERO.isObjectionable('t', ' ', '0', 'g', "blah"));
	}

	public static void main(String[] args) {
		String[] testCaseName = { IsSubfieldSecondIndicatorEqualToTest.class.getName() };
		// Runs this class alone through DestinyTestRunner, using its fully qualified name.
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so the specific test methods are always picked up
		if (null != testType || null == newSuite || newSuite.countTestCases() < 1) {
			// Because the suite built just above is empty, this line is reached whether or not
			// test_type is set.
			newSuite = getSpecificTestMethods(IsSubfieldSecondIndicatorEqualToTest.class);
		}
		return newSuite;

	}
}
