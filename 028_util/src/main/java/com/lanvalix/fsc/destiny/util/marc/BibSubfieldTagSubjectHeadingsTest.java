/*
 * JUnit 3 tests for subject-heading tags made by BibMarc.createSubfieldTag: they check which tag
 * class comes back for each tag number and how the third character argument, plus an optional
 * subfield code and value, drives each classification predicate on BibSubfieldTagSubjectHeadings.
 * Each test builds its own BibMarc and its own tags, so no state passes between test methods. The
 * static suite method builds the set of tests to run through
 * DestinyTestCase.getSpecificTestMethods, and main hands this class to DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit test for the BibSubfieldTagSubjectHeadings class. 
 */
public class BibSubfieldTagSubjectHeadingsTest extends DestinyTestCase {

	/*
	 * tests to run...
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Constructs a test case with the given name.
	 */
	public BibSubfieldTagSubjectHeadingsTest(String name) {
		// JUnit 3 uses this name to choose which test method the instance runs.
		super(name);
	}

	/**
	 * Tests which subfield tag class is created for each tag number. 
	 */
	public void testSubjectHeadingsConstruction() throws Exception {
		BibMarc marc = new BibMarc();
		// These two flags fill the second column of each table row and say which class the first
		// column's tag number must yield.
		int CREATES_SUBJECT_HEADING_TAG = 1;
		int CREATES_SUBFIELD_TAG = 0;
		// The 600-series numbers expected to give the subject-heading class are 600, 610, 611,
		// 630, 648, 650, 651 and 655; 653, 654 and 656 to 658 should give a plain BibSubfieldTag.
		int [][]tags = new int[][]{
				{600,CREATES_SUBJECT_HEADING_TAG},
				{610,CREATES_SUBJECT_HEADING_TAG},
				{611,CREATES_SUBJECT_HEADING_TAG},
				{630,CREATES_SUBJECT_HEADING_TAG},
				{648,CREATES_SUBJECT_HEADING_TAG},
				{650,CREATES_SUBJECT_HEADING_TAG},
				{651,CREATES_SUBJECT_HEADING_TAG},
				{655,CREATES_SUBJECT_HEADING_TAG},
				{653,CREATES_SUBFIELD_TAG},
				{654,CREATES_SUBFIELD_TAG},
				{656,CREATES_SUBFIELD_TAG},
				{657,CREATES_SUBFIELD_TAG},
				{658,CREATES_SUBFIELD_TAG}
		};
		for(int i=0; i<tags.length; i++) {
			// (char)32 is a space, passed for both character arguments, so only the tag number
			// varies across rows.
			SubfieldTag stag = marc.createSubfieldTag(tags[i][0], (char)32, (char)32);
			if(tags[i][1] == CREATES_SUBJECT_HEADING_TAG) {
				assertTrue("Expected tag " + tags[i][0] + " to return a BibSubfieldTagSubjectHeadings", stag instanceof BibSubfieldTagSubjectHeadings);
			} else {
				assertTrue("Expected tag " + tags[i][0] + " to return a BibSubfieldTag", stag instanceof BibSubfieldTag);
			}
		}
	}
		
	/**
	 * Tests the isSears method. 
	 */
	public void testIsSears() throws Exception {
		BibMarc marc = new BibMarc();
		// The cast depends on tag 600 yielding BibSubfieldTagSubjectHeadings, which
		// testSubjectHeadingsConstruction asserts; if it did not, this line would throw
		// ClassCastException.
		BibSubfieldTagSubjectHeadings tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6');
		assertEquals("Should not have found sears", false, tag.isSears());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7');
		assertEquals("Should not have found sears", false, tag.isSears());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "test");
		assertEquals("Should not have found sears", false, tag.isSears());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "testIsSears");
		assertTrue("Should have found sears", tag.isSears());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6', '2', "test");
		assertEquals("Should not have found sears", false, tag.isSears());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6', '2', "testIsSears");
		assertEquals("Should not have found sears", false, tag.isSears());
	}

	/**
	 * Tests the isLibraryOfCongress method. 
	 */
	public void testIsLibraryOfCongress() throws Exception {
		BibMarc marc = new BibMarc();
		BibSubfieldTagSubjectHeadings tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6');
		assertEquals("Should not have found LibraryOfCongress", false, tag.isLibraryOfCongress());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '0');
		assertTrue("Should have found LibraryOfCongress", tag.isLibraryOfCongress());
	}

	/**
	 * Tests the isLibraryOfCongressChildrensLiterature method. 
	 */
	public void testIsLibraryOfCongressChildrensLiterature() throws Exception {
		BibMarc marc = new BibMarc();
		BibSubfieldTagSubjectHeadings tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6');
		assertEquals("Should not have found LibraryOfCongressChildrensLiterature", false, tag.isLibraryOfCongressChildrensLiterature());

		// '1' is the value that makes isLibraryOfCongressChildrensLiterature true.
		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '1');
		assertTrue("Should have found LibraryOfCongressChildrensLiterature", tag.isLibraryOfCongressChildrensLiterature());
	}

	/**
	 * Tests the isLocal method. 
	 */
	public void testIsLocal() throws Exception {
		BibMarc marc = new BibMarc();
		BibSubfieldTagSubjectHeadings tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6');
		assertEquals("Should not have found Local", false, tag.isLocal());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7');
		assertEquals("Should not have found Local", false, tag.isLocal());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "test");
		assertEquals("Should not have found Local", false, tag.isLocal());

		// isLocal follows the same rule as isSears: it needs both '7' and the value "testIsLocal"
		// in subfield '2', and '6' with the same value stays false.
		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "testIsLocal");
		assertTrue("Should have found Local", tag.isLocal());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6', '2', "test");
		assertEquals("Should not have found Local", false, tag.isLocal());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6', '2', "testIsLocal");
		assertEquals("Should not have found Local", false, tag.isLocal());
	}

	/**
	 * Tests the isCanadian method. 
	 */
	public void testIsCanadian() throws Exception {
		BibMarc marc = new BibMarc();
		// isCanadian is false for '2' but true for both '5' and '6'.
		BibSubfieldTagSubjectHeadings tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '2');
		assertEquals("Should not have found Canadian", false, tag.isCanadian());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '5');
		assertTrue("Should have found Canadian", tag.isCanadian());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6');
		assertTrue("Should have found Canadian", tag.isCanadian());
	}

	/**
	 * Tests the isOther method. 
	 */
	public void testIsOther() throws Exception {
		BibMarc marc = new BibMarc();
		
		// Taken together, the asserts here make isOther false for '0', '1', '5' and '6', and for
		// '7' when subfield '2' holds "testIsSears" or "testIsLocal". It is true for '2', '3',
		// '4', '8', '9', for a bare '7', and for '7' with any other value. These are the cases no
		// other predicate above claims.
		BibSubfieldTagSubjectHeadings tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '0');
		assertEquals("Should not have found Other", false, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '1');
		assertEquals("Should not have found Other", false, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '2');
		assertEquals("Should have found Other", true, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '3');
		assertEquals("Should have found Other", true, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '4');
		assertEquals("Should have found Other", true, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '5');
		assertEquals("Should not have found Other", false, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '6');
		assertEquals("Should not have found Other", false, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7');
		assertEquals("Should have found Other", true, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "testIsSears");
		assertEquals("Should not have found Other", false, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "testIsLocal");
		assertEquals("Should not have found Other", false, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7', '2', "testIsSomethingElse");
		assertEquals("Should have found Other", true, tag.isOther());

		// The bare '7' case is checked again after the subfield variants and still gives true on
		// the new tag.
		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '7');
		assertEquals("Should have found Other", true, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '8');
		assertEquals("Should have found Other", true, tag.isOther());

		tag = (BibSubfieldTagSubjectHeadings)marc.createSubfieldTag(600, (char)32, '9');
		assertEquals("Should have found Other", true, tag.isOther());
	}

	/**
	 * The local main method, which dispatches this test. 
	 */
	public static void main(String argv[]) {
		// DestinyTestRunner.main takes an array of test class names; this holds only this class's
		// name.
		String[] testCaseName = { BibSubfieldTagSubjectHeadingsTest.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	/**
	 * Return a suite with the test methods defined in the 'test-type' given. 
	 */
	public static Test suite() {
		// Reads the test_type system property, which is null when it is not set.
		String testType = System.getProperty("test_type"); 
		TestSuite newSuite = new TestSuite();
		// A newly made TestSuite holds no tests, so countTestCases is below one at this point.
		if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
			// The suite built by getSpecificTestMethods from this class replaces the empty one and
			// is what gets returned.
			newSuite = DestinyTestCase.getSpecificTestMethods(BibSubfieldTagSubjectHeadingsTest.class);
		}
		return newSuite;
	}
}
