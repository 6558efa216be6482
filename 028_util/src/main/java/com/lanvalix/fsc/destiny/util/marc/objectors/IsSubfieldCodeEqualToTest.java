/*
 * Checks the objectors that flag a subfield by its own code. Each test calls isObjectionable with
 * the first argument fixed at 't', both indicators blank and data "blah", and changes only the
 * fourth argument. Every constant gets a pair of tests: a code it should flag returns true, and a
 * different code returns false. Plain constants such as G and N flag only their own code, while
 * the NOT_ constants flag any code except their own.
 */
package com.lanvalix.fsc.destiny.util.marc.objectors;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public class IsSubfieldCodeEqualToTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor for IsSubfieldCodeEqualToTest.
	 * 
	 * @param name
	 */
	public IsSubfieldCodeEqualToTest(String name) {
		// Hands the test method name on to DestinyTestCase.
		super(name);
	}

	/**
	 * 'g' differs from 'f', so NOT_F flags it.
	 */
	public void testIsSubfieldCodeEqualToNOT_F_Yes() throws Exception {
		assertTrue("should: subfield is _g", IsSubfieldCodeEqualTo.NOT_F.isObjectionable('t', ' ', ' ', 'g', "blah"));
	}

	public void testIsSubfieldCodeEqualToNOT_F_No() throws Exception {
		assertFalse("should not: subfield is _f", IsSubfieldCodeEqualTo.NOT_F.isObjectionable('t', ' ', ' ', 'f', "blah"));
	}

	public void testIsSubfieldCodeEqualToG_Yes() throws Exception {
		assertTrue("should: subfield is _g", IsSubfieldCodeEqualTo.G.isObjectionable('t', ' ', ' ', 'g', "blah"));
	}

	/**
	 * G rejects 't' even though the first argument is also 't', which shows the first argument
	 * does not drive this check.
	 */
	public void testIsSubfieldCodeEqualToG_No() throws Exception {
		assertFalse("should not: subfield is _t", IsSubfieldCodeEqualTo.G.isObjectionable('t', ' ', ' ', 't', "blah"));
	}

	public void testIsSubfieldCodeEqualToNOT_G_Yes() throws Exception {
		assertTrue("should: subfield is _f", IsSubfieldCodeEqualTo.NOT_G.isObjectionable('t', ' ', ' ', 'f', "blah"));
	}

	public void testIsSubfieldCodeEqualToNOT_G_No() throws Exception {
		assertFalse("should not: subfield is _g", IsSubfieldCodeEqualTo.NOT_G.isObjectionable('t', ' ', ' ', 'g', "blah"));
	}

	/**
	 * NOT_I is tested with 'f' here; any code other than 'i' is expected to give the same true
	 * result.
	 */
	public void testIsSubfieldCodeEqualToNOT_I_Yes() throws Exception {
		assertTrue("should: subfield is _f", IsSubfieldCodeEqualTo.NOT_I.isObjectionable('t', ' ', ' ', 'f', "blah"));
	}

	public void testIsSubfieldCodeEqualToNOT_I_No() throws Exception {
		assertFalse("should not: subfield is _i", IsSubfieldCodeEqualTo.NOT_I.isObjectionable('t', ' ', ' ', 'i', "blah"));
	}

	public void testIsSubfieldCodeEqualToN_Yes() throws Exception {
		assertTrue("should: subfield is _n", IsSubfieldCodeEqualTo.N.isObjectionable('t', ' ', ' ', 'n', "blah"));
	}

	public void testIsSubfieldCodeEqualToN_No() throws Exception {
		assertFalse("should not: subfield is _t", IsSubfieldCodeEqualTo.N.isObjectionable('t', ' ', ' ', 't', "blah"));
	}

	public void testIsSubfieldCodeEqualToNOT_N_Yes() throws Exception {
		assertTrue("should: subfield is _f", IsSubfieldCodeEqualTo.NOT_N.isObjectionable('t', ' ', ' ', 'f', "blah"));
	}

	public void testIsSubfieldCodeEqualToNOT_N_No() throws Exception {
		assertFalse("should not: subfield is _n", IsSubfieldCodeEqualTo.NOT_N.isObjectionable('t', ' ', ' ', 'n', "blah"));
	}

	/**
	 * The first and fourth arguments are both 't' here. The No case below keeps the first at 't',
	 * passes 'n' as the fourth and gets false, so T reads the fourth argument.
	 */
	public void testIsSubfieldCodeEqualToT_Yes() throws Exception {
		assertTrue("should: subfield is _t", IsSubfieldCodeEqualTo.T.isObjectionable('t', ' ', ' ', 't', "blah"));
	}

	public void testIsSubfieldCodeEqualToT_No() throws Exception {
		assertFalse("should not: subfield is _n", IsSubfieldCodeEqualTo.T.isObjectionable('t', ' ', ' ', 'n', "blah"));
	}

	/**
	 * Runs only this class, passing its fully qualified name as the sole argument to
	 * DestinyTestRunner.main.
	 */
	public static void main(String[] args) {
		String[] testCaseName = { IsSubfieldCodeEqualToTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		// test_type only feeds the condition below, and a null value still falls through to the
		// empty-suite clause.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so the specific test methods are always picked up
		if (null != testType || null == newSuite || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(IsSubfieldCodeEqualToTest.class);
		}
		// The suite returned is the one getSpecificTestMethods built for this class, never the
		// empty one created above.
		return newSuite;

	}
}
