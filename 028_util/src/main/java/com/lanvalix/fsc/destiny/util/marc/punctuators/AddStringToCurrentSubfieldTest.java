/*
 * Checks the punctuator that appends " --" to the 't' subfield of a 505 field created through
 * BibMarc.createSubfieldTag. Each test builds a subfield list, creates the tag with both
 * indicators given, calls punctuate on the tag and reads back the data of the 't' subfield. The
 * append happens when the second indicator is '0' and 't' is not the first subfield. A blank
 * second indicator or a leading 't' leaves the data unchanged.
 */
package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AddStringToCurrentSubfieldTest extends DestinyTestCase {

	public final static String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructor for AddStringToCurrentSubfieldTest.
	 * 
	 * @param name
	 */
	public AddStringToCurrentSubfieldTest(String name) {
		super(name);
	}

	/**
	 * With subfields g, t, g and indicators '0' and '0', "t1 data" plus " --" gives "t1 data --".
	 */
	public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<>();
		subfields.add(new Subfield('g', "g1 data"));
		subfields.add(new Subfield('t', "t1 data"));
		subfields.add(new Subfield('g', "g2 data"));
		BibMarc marc = new BibMarc();
		// Tag 505 with first indicator '0' and second indicator '0'. The next test changes only
		// the second indicator.
		BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
		AddStringToCurrentSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T.punctuate(tag);

		assertEquals("should have added ' --'", "t1 data --", tag.getSubfield('t').getData());
	}

	/**
	 * Same subfields as above, but the second indicator is ' ', so nothing is appended.
	 */
	public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T_No1() throws Exception {
		List<Subfield> subfields = new ArrayList<>();
		subfields.add(new Subfield('g', "g1 data"));
		subfields.add(new Subfield('t', "t1 data"));
		subfields.add(new Subfield('g', "g2 data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
		AddStringToCurrentSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T.punctuate(tag);

		assertEquals("should not have added ' --'", "t1 data", tag.getSubfield('t').getData());
	}

	/**
	 * The second indicator is '0' again, but 't' is now the first subfield, and that alone blocks
	 * the append.
	 */
	public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T_No2() throws Exception {
		List<Subfield> subfields = new ArrayList<>();
		subfields.add(new Subfield('t', "t1 data"));
		subfields.add(new Subfield('g', "g1 data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
		AddStringToCurrentSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T.punctuate(tag);

		assertEquals("should not have added ' --'", "t1 data", tag.getSubfield('t').getData());
	}

	public static void main(String[] args) {
		String[] testCaseName = { AddStringToCurrentSubfieldTest.class.getName() };
		// Runs only this class through DestinyTestRunner, using its fully qualified name.
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// The new suite is empty, so the specific test methods are always picked up
		if (null != testType || null == newSuite || newSuite.countTestCases() < 1) {
			// The suite always comes from getSpecificTestMethods for this class, so every test
			// above is included whatever test_type holds.
			newSuite = getSpecificTestMethods(AddStringToCurrentSubfieldTest.class);
		}
		return newSuite;

	}
}
