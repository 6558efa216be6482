/*
 * Checks the objectors keyed on the tag's first subfield code. The tests pass that code as the
 * first argument to isObjectionable, while the indicators stay blank, the subfield code is 'g' and
 * the data is "blah". T flags 't' and rejects 'n', and NOT_T does the reverse.
 */
package com.lanvalix.fsc.destiny.util.marc.objectors;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IsTagFirstSubfieldCodeEqualToTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor for IsTagFirstSubfieldCodeEqualToTest.
	 * 
	 * @param name
	 */
	public IsTagFirstSubfieldCodeEqualToTest(String name) {
		super(name);
	}

	public void testIsTagFirstSubfieldCodeEqualToTestT_Yes() throws Exception {
		// The fourth argument is 'g', not 't', so the true result here comes from the first
		// argument alone.
		assertTrue("should: first subfield code is 't'", IsTagFirstSubfieldCodeEqualTo.T.isObjectionable('t', ' ', ' ', 'g', "blah"));
	}

	public void testIsTagFirstSubfieldCodeEqualToTestT_No() throws Exception {
		// Changing only the first argument from 't' to 'n' turns the result false.
		assertFalse("should not: first subfield code is 'n'", IsTagFirstSubfieldCodeEqualTo.T.isObjectionable('n', ' ', ' ', 'g', "blah"));
	}

	public void testIsTagFirstSubfieldCodeEqualToTestNOT_T_Yes() throws Exception {
		assertTrue("should: first subfield code is 'n'", IsTagFirstSubfieldCodeEqualTo.NOT_T.isObjectionable('n', ' ', ' ', 'g', "blah"));
	}

	public void testIsTagFirstSubfieldCodeEqualToTestNOT_T_No() throws Exception {
		assertFalse("should not: first subfield code is 't'", IsTagFirstSubfieldCodeEqualTo.NOT_T.isObjectionable('t', ' ', ' ', 'g', "blah"));
	}

	public static void main(String[] args) {
		String[] testCaseName = { IsTagFirstSubfieldCodeEqualToTest.class.getName() };
		// Runs only this class by passing its fully qualified name to DestinyTestRunner.main.
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so the specific test methods are always picked up
		if (null != testType || null == newSuite || newSuite.countTestCases() < 1) {
			// The suite is always built by getSpecificTestMethods, whatever test_type holds.
			newSuite = getSpecificTestMethods(IsTagFirstSubfieldCodeEqualToTest.class);
		}
		return newSuite;

	}
}
