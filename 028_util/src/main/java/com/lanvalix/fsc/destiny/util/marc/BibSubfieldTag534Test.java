/*
 * JUnit 3 tests for the 534 tag class, run against a fresh BibMarc in each test. They check that
 * the BibMarc factory returns the right class from a tag number and from an XML string, and that a
 * clone does not share the original's indicators. They also check that the constructor stores each
 * subfield, that the keyword string follows subfield order, and the repeatable and indexed code
 * strings. The display tests check that spaces are collapsed and trailing spaces and some trailing
 * punctuation are removed. The helper createNew534 builds a fully populated tag for the keyword
 * test, and suite() decides which test methods JUnit runs.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * BibSubfieldTag534Test Tester.
 * 
 */

public class BibSubfieldTag534Test extends DestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * JUnit 3 passes the test method name here, and the base class uses it to pick which test to
	 * run.
	 */
	public BibSubfieldTag534Test(String name) {
		super(name);
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
	}

	@Override
	protected void tearDown() throws Exception {
		super.tearDown();
	}

	/**
	 * Checks that the factory picks the subclass from the tag number alone and that clone()
	 * returns the same subclass.
	 */
	public void test534_createAndClone() throws Exception {

		BibMarc marc = new BibMarc();

		// test creation of object
		SubfieldTag tag = marc.createSubfieldTag(534, ' ', ' ');
		assertTrue("Incorrect class returned for 534 tag", tag instanceof BibSubfieldTag534);

		// Test clone
		SubfieldTag tag2 = tag.clone();
		assertTrue("Incorrect class returned for 534 tag", tag2 instanceof BibSubfieldTag534);
		// The original is changed after cloning, so the assertion that follows passes only if the
		// clone kept its own blank first indicator instead of sharing state with the original.
		tag.setFirstIndicator('x');
		assertFalse("Updated clone, should not change original", tag.getFirstIndicator() == tag2.getFirstIndicator());

		// create different tag and make sure it is NOT a 534
		SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
		assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag534));
	}

	/**
	 * Builds a tag from an XML string holding one 'a' and two 'o' subfields, then checks the
	 * class, the counts and the data.
	 */
	public void test534_XMLCreate() throws Exception {
		BibMarc marc = new BibMarc();
		String tagAData = "Main entry of original";
		String tagO1Data = "Other resource identifier 1";
		String tagO2Data = "Other resource identifier 2";

		// Create from XMLString
		StringBuffer marcString = new StringBuffer();
		// Both 'o' subfields carry the same code, so this XML also checks that repeated codes are
		// kept in the order they appear. getSubfields('o').get(0) must be the first one written.
		marcString.append("<tag number=\"534\" indicator1=\" \" indicator2=\" \" tagID=\"5\">").append(
				"<subfield code=\"a\">").append(tagAData).append("</subfield>").append("<subfield code=\"o\">").append(
				tagO1Data).append("</subfield>").append("<subfield code=\"o\">").append(tagO2Data).append("</subfield>")
				.append("</tag>");
		SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());

		assertTrue("Incorrect class returned for XML 534 tag", tag4 instanceof BibSubfieldTag534);
		// The total of 3 counts every subfield, including both copies of the repeated code.
		assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());
		assertEquals("invalid count of 534 subfield 'a' tags", 1, tag4.getSubfields('a').size());
		assertEquals("invalid count of 534 subfield 'o' tags", 2, tag4.getSubfields('o').size());

		assertEquals("invalid data in 'a' subfield", tagAData, tag4.getSubfield('a').getData());
		assertEquals("invalid data in first 'o' subfield", tagO1Data, tag4.getSubfields('o').get(0)
				.getData());
		assertEquals("invalid data in second 'o' subfield", tagO2Data, tag4.getSubfields('o').get(1)
				.getData());
	}// test534_XMLCreate

	/**
	 * creates and returns a new 534 tag with the matching subfields
	 * 
	 * @param marc
	 * @param mainEntryOfOriginal
	 * @param editionStatementOfOriginal
	 * @param publicationDistributionEtcOfOriginal
	 * @param physicalDescriptionEtcOfOriginal
	 * @param seriesStatementOfOriginal
	 * @param keyTitleOfOriginal
	 * @param locationOfOriginal
	 * @param materialSpecificDetails
	 * @param noteAboutOriginal
	 * @param otherResourceIdentifier
	 * @param introductoryPhrase
	 * @param titleStatementOfOriginal
	 * @param internationalStandardSerialNumber
	 * @param internationalStandardBookNumber
	 * @param linkage
	 * @param fieldLinkAndSequenceNumber
	 * @return
	 * @throws Exception
	 */
	private static BibSubfieldTag534 createNew534(BibMarc marc, String mainEntryOfOriginal,
			String editionStatementOfOriginal, String publicationDistributionEtcOfOriginal,
			String physicalDescriptionEtcOfOriginal, String seriesStatementOfOriginal, String keyTitleOfOriginal,
			String locationOfOriginal, String materialSpecificDetails, String noteAboutOriginal,
			String otherResourceIdentifier, String introductoryPhrase, String titleStatementOfOriginal,
			String internationalStandardSerialNumber, String internationalStandardBookNumber, String linkage,
			String fieldLinkAndSequenceNumber) throws Exception {
		// The cast expects the factory to return the 534 subclass for this number, as
		// test534_createAndClone checks. Any other class would throw ClassCastException here.
		BibSubfieldTag534 tag = (BibSubfieldTag534) marc.createSubfieldTag(534, ' ', ' ');

		// Each non-null argument adds one subfield and each null is skipped, so a caller can leave
		// out any code. Subfields are added in the fixed order a, b, c, e, f, k, l, m, n, o, p, t,
		// x, z, 6, 8. The expected keyword string in test534GetKeywords follows this same order.
		if (mainEntryOfOriginal != null)
			tag.addSubfield(new Subfield('a', mainEntryOfOriginal));

		if (editionStatementOfOriginal != null)
			tag.addSubfield(new Subfield('b', editionStatementOfOriginal));

		if (publicationDistributionEtcOfOriginal != null)
			tag.addSubfield(new Subfield('c', publicationDistributionEtcOfOriginal));

		if (physicalDescriptionEtcOfOriginal != null)
			tag.addSubfield(new Subfield('e', physicalDescriptionEtcOfOriginal));

		if (seriesStatementOfOriginal != null)
			tag.addSubfield(new Subfield('f', seriesStatementOfOriginal));

		if (keyTitleOfOriginal != null)
			tag.addSubfield(new Subfield('k', keyTitleOfOriginal));

		if (locationOfOriginal != null)
			tag.addSubfield(new Subfield('l', locationOfOriginal));

		if (materialSpecificDetails != null)
			tag.addSubfield(new Subfield('m', materialSpecificDetails));

		if (noteAboutOriginal != null)
			tag.addSubfield(new Subfield('n', noteAboutOriginal));

		if (otherResourceIdentifier != null)
			tag.addSubfield(new Subfield('o', otherResourceIdentifier));

		if (introductoryPhrase != null)
			tag.addSubfield(new Subfield('p', introductoryPhrase));

		if (titleStatementOfOriginal != null)
			tag.addSubfield(new Subfield('t', titleStatementOfOriginal));

		if (internationalStandardSerialNumber != null)
			tag.addSubfield(new Subfield('x', internationalStandardSerialNumber));

		if (internationalStandardBookNumber != null)
			tag.addSubfield(new Subfield('z', internationalStandardBookNumber));

		// The numeric codes '6' and '8' are added after all the letter codes.
		if (linkage != null)
			tag.addSubfield(new Subfield('6', linkage));

		if (fieldLinkAndSequenceNumber != null)
			tag.addSubfield(new Subfield('8', fieldLinkAndSequenceNumber));

		return tag;
	}

	/**
	 * 
	 * Method: 534 <BibSubfieldTag534 constructor> Builds a tag from a list of
	 * subfields and checks that each subfield's data can be read back.
	 * 
	 */
	public void test534Constructor() throws Exception {

		// Gives each of the sixteen codes one random ten-character value, so the read-back checks
		// below do not depend on fixed strings.
		List<Subfield> subfields = new ArrayList<>();

		String MAIN_ENTRY_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('a', MAIN_ENTRY_OF_ORIGINAL));

		String EDITION_STATEMENT_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('b', EDITION_STATEMENT_OF_ORIGINAL));

		String PUBLICATION_DISTRIBUTION_ETC_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('c', PUBLICATION_DISTRIBUTION_ETC_OF_ORIGINAL));

		String PHYSICAL_DESCRIPTION_ETC_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('e', PHYSICAL_DESCRIPTION_ETC_OF_ORIGINAL));

		String SERIES_STATEMENT_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('f', SERIES_STATEMENT_OF_ORIGINAL));

		String KEY_TITLE_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('k', KEY_TITLE_OF_ORIGINAL));

		String LOCATION_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('l', LOCATION_OF_ORIGINAL));

		String MATERIAL_SPECIFIC_DETAILS = RandomHelper.getChars(10);
		subfields.add(new Subfield('m', MATERIAL_SPECIFIC_DETAILS));

		String NOTE_ABOUT_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('n', NOTE_ABOUT_ORIGINAL));

		String OTHER_RESOURCE_IDENTIFIER = RandomHelper.getChars(10);
		subfields.add(new Subfield('o', OTHER_RESOURCE_IDENTIFIER));

		String INTRODUCTORY_PHRASE = RandomHelper.getChars(10);
		subfields.add(new Subfield('p', INTRODUCTORY_PHRASE));

		String TITLE_STATEMENT_OF_ORIGINAL = RandomHelper.getChars(10);
		subfields.add(new Subfield('t', TITLE_STATEMENT_OF_ORIGINAL));

		String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER));

		String INTERNATIONAL_STANDARD_BOOK_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('z', INTERNATIONAL_STANDARD_BOOK_NUMBER));

		String LINKAGE = RandomHelper.getChars(10);
		subfields.add(new Subfield('6', LINKAGE));

		String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
		subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

		// The subfield list is passed straight to the constructor, with blank indicators, instead
		// of being built through BibMarc.
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, ' ', ' ', subfields);

		// Every assertion uses the same message text, so when one fails the expected value in the
		// report is what shows which code went wrong.
		assertEquals("Series statement", MAIN_ENTRY_OF_ORIGINAL, tag.getSubfield('a').getData());
		assertEquals("Series statement", EDITION_STATEMENT_OF_ORIGINAL, tag.getSubfield('b').getData());
		assertEquals("Series statement", PUBLICATION_DISTRIBUTION_ETC_OF_ORIGINAL, tag.getSubfield('c').getData());
		assertEquals("Series statement", PHYSICAL_DESCRIPTION_ETC_OF_ORIGINAL, tag.getSubfield('e').getData());
		assertEquals("Series statement", SERIES_STATEMENT_OF_ORIGINAL, tag.getSubfield('f').getData());
		assertEquals("Series statement", KEY_TITLE_OF_ORIGINAL, tag.getSubfield('k').getData());
		assertEquals("Series statement", LOCATION_OF_ORIGINAL, tag.getSubfield('l').getData());
		assertEquals("Series statement", MATERIAL_SPECIFIC_DETAILS, tag.getSubfield('m').getData());
		assertEquals("Series statement", NOTE_ABOUT_ORIGINAL, tag.getSubfield('n').getData());
		assertEquals("Series statement", OTHER_RESOURCE_IDENTIFIER, tag.getSubfield('o').getData());
		assertEquals("Series statement", INTRODUCTORY_PHRASE, tag.getSubfield('p').getData());
		assertEquals("Series statement", TITLE_STATEMENT_OF_ORIGINAL, tag.getSubfield('t').getData());
		assertEquals("Series statement", INTERNATIONAL_STANDARD_SERIAL_NUMBER, tag.getSubfield('x').getData());
		assertEquals("Series statement", INTERNATIONAL_STANDARD_BOOK_NUMBER, tag.getSubfield('z').getData());
		assertEquals("Series statement", LINKAGE, tag.getSubfield('6').getData());
		assertEquals("Series statement", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());

	}// end test534Constructor

	/**
	 * Method: 534 <BibSubfieldTag534 getKeywords> This method returns a list of
	 * keywords that the user can search on. These are normalized keywords that may
	 * not exactly match the actual data in the tag because they have been
	 * normalized, stopped, etc. They should however match the keywords from a
	 * lucene search
	 * 
	 */
	public void test534GetKeywords() throws Exception {
		BibMarc marc = new BibMarc();

		BibSubfieldTag534 tag = (BibSubfieldTag534) marc.createSubfieldTag(534, ' ', ' ');

		// Random values are used so the test checks how keywords are built and assembled, not any
		// fixed text.
		String MAIN_ENTRY_OF_ORIGINAL = RandomHelper.getChars(10);

		String EDITION_STATEMENT_OF_ORIGINAL = RandomHelper.getChars(10);

		String PUBLICATION_DISTRIBUTION_ETC_OF_ORIGINAL = RandomHelper.getChars(10);

		String PHYSICAL_DESCRIPTION_ETC_OF_ORIGINAL = RandomHelper.getChars(10);

		String SERIES_STATEMENT_OF_ORIGINAL = RandomHelper.getChars(10);

		String KEY_TITLE_OF_ORIGINAL = RandomHelper.getChars(10);

		String LOCATION_OF_ORIGINAL = RandomHelper.getChars(10);

		String MATERIAL_SPECIFIC_DETAILS = RandomHelper.getChars(10);

		String NOTE_ABOUT_ORIGINAL = RandomHelper.getChars(10);

		String OTHER_RESOURCE_IDENTIFIER = RandomHelper.getChars(10);

		String INTRODUCTORY_PHRASE = RandomHelper.getChars(10);

		String TITLE_STATEMENT_OF_ORIGINAL = RandomHelper.getChars(10);

		String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);

		String INTERNATIONAL_STANDARD_BOOK_NUMBER = RandomHelper.getChars(10);

		String LINKAGE = RandomHelper.getChars(10);

		String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);

		// Replaces the empty tag made above with one that has every code filled in, one value per
		// code.
		tag = createNew534(marc, MAIN_ENTRY_OF_ORIGINAL, EDITION_STATEMENT_OF_ORIGINAL,
				PUBLICATION_DISTRIBUTION_ETC_OF_ORIGINAL, PHYSICAL_DESCRIPTION_ETC_OF_ORIGINAL,
				SERIES_STATEMENT_OF_ORIGINAL, KEY_TITLE_OF_ORIGINAL, LOCATION_OF_ORIGINAL, MATERIAL_SPECIFIC_DETAILS,
				NOTE_ABOUT_ORIGINAL, OTHER_RESOURCE_IDENTIFIER, INTRODUCTORY_PHRASE, TITLE_STATEMENT_OF_ORIGINAL,
				INTERNATIONAL_STANDARD_SERIAL_NUMBER, INTERNATIONAL_STANDARD_BOOK_NUMBER, LINKAGE,
				FIELD_LINK_AND_SEQUENCE_NUMBER);

		// The expected value joins each value, normalized by
		// StringHelper.normalizeKeywordForLucene, with single spaces, in the order createNew534
		// adds the subfields. The 'o' value is not in this string, so getKeywords is expected to
		// leave it out while still including the '6' and '8' values.
		assertEquals("Incorrect list of keywords", StringHelper.normalizeKeywordForLucene(MAIN_ENTRY_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(EDITION_STATEMENT_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(PUBLICATION_DISTRIBUTION_ETC_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(PHYSICAL_DESCRIPTION_ETC_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(SERIES_STATEMENT_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(KEY_TITLE_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(LOCATION_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(MATERIAL_SPECIFIC_DETAILS) + " "
				+ StringHelper.normalizeKeywordForLucene(NOTE_ABOUT_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(INTRODUCTORY_PHRASE) + " "
				+ StringHelper.normalizeKeywordForLucene(TITLE_STATEMENT_OF_ORIGINAL) + " "
				+ StringHelper.normalizeKeywordForLucene(INTERNATIONAL_STANDARD_SERIAL_NUMBER) + " "
				+ StringHelper.normalizeKeywordForLucene(INTERNATIONAL_STANDARD_BOOK_NUMBER) + " "
				+ StringHelper.normalizeKeywordForLucene(LINKAGE) + " "
				+ StringHelper.normalizeKeywordForLucene(FIELD_LINK_AND_SEQUENCE_NUMBER), tag.getKeywords());

	}// end test534GetKeywords

	/**
	 * Only the order and set of codes in the returned string are checked. The blank subfield list
	 * passed to the constructor plays no part in this.
	 */
	public void testRepeatableSubfields() throws Exception {
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, '1', ' ', null);
		assertEquals("bad repeatable", "fknxz", tag.getRepeatableSubfieldCodes());
	}

	public void testIndexedSubfields() throws Exception {
		// None of '6', '8' or 'o' appear in the expected indexed code string.
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, '1', ' ', null);
		assertEquals("bad indexed", "abcefklmnptxz", tag.getIndexedSubfieldCodes());
	}

	/**
	 * Adds one subfield for each indexed code, in index order, with a value built from the code.
	 * The display output has to collapse the inner spaces and keep the periods.
	 */
	public void testGetSubfieldTagDisplayable_AllIndexedSubfields() throws Exception {
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, '1', ' ', null);

		String indexedSubfieldCodes = tag.getIndexedSubfieldCodes();
		for (int i = 0; i < indexedSubfieldCodes.length(); i++) {
			// Each value starts as "SF" plus three spaces plus the code. In the index order
			// "abcefklmnptxz", i = 3 is 'e' and gets "SF   e.", and i = 11 is 'x' and gets both a
			// period and a trailing space, giving "SF   x. ". Both show up as "SF e." and "SF x."
			// in the expected string.
			String data = "SF   " + indexedSubfieldCodes.charAt(i);
			// Every fourth value (i = 3, 7, 11) ends with a period, so the test checks that a
			// period inside the joined text is kept.
			if ((i % 4) == 3) {
				data += ".";
			}
			// Every third value (i = 2, 5, 8, 11) gets a trailing space, so the test checks that
			// extra spaces between subfields are collapsed to one.
			if ((i % 3) == 2) {
				data += " ";
			}
			tag.addSubfield(new Subfield(indexedSubfieldCodes.charAt(i), data));
		}

		// The display string is expected to join all thirteen values with single spaces, with no
		// leading or trailing space.
		String disp = tag.getDisplayable();
		assertEquals("bad disp",
				"SF a SF b SF c SF e. SF f SF k SF l SF m. SF n SF p SF t SF x. SF z", disp);

		// run test again, specifying all items should be displayed even if they
		// are repeatable
		disp = tag.getDisplayable(2, true);
		assertEquals("bad disp",
				"SF a SF b SF c SF e. SF f SF k SF l SF m. SF n SF p SF t SF x. SF z", disp);
	}

	public void testGetSubfieldTagDisplayable_RemoveMultipleSpaces() throws Exception {
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, '1', ' ', null);
		// Leading spaces are dropped and runs of inner spaces become one.
		tag.addSubfield(new Subfield('a', "   All    about circles"));
		assertEquals("bad removal", "All about circles", tag.getDisplayable());
	}

	public void testGetSubfieldTagDisplayable_RemoveTrailingSpaces() throws Exception {
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, '1', ' ', null);
		// A trailing colon stays and the spaces after it are removed.
		tag.addSubfield(new Subfield('a', "   All    about circles:   "));
		assertEquals("bad removal", "All about circles:", tag.getDisplayable());
	}

	public void testGetSubfieldTagDisplayable_RemoveTrailingPunct() throws Exception {
		// Should not remove period on abbreviations
		BibSubfieldTag534 tag = new BibSubfieldTag534(0, 0, '1', ' ', null);
		// A final period is expected to stay in the display text.
		tag.addSubfield(new Subfield('a', "   All    about circles."));
		assertEquals("bad removal", "All about circles.", tag.getDisplayable());

		tag = new BibSubfieldTag534(0, 0, '1', ' ', null);
		// A trailing space followed by a slash is expected to be removed entirely, leaving no
		// space at the end.
		tag.addSubfield(new Subfield('a', "   All    about circles /"));
		assertEquals("bad removal", "All about circles", tag.getDisplayable());
	}

	/**
	 * Method: main This method is used as a convenience. It sets up the system
	 * logger and runs this test case with the Destiny test runner.
	 * 
	 */
	public static void main(String[] args) {
		// The logging setup has to run before the runner starts, because the tests and the classes
		// they use may log.
		DestinyConfigurator.configure();// needed for Log4j

		// The runner takes class names as its arguments, so this runs just this test class.
		String[] testCaseName = { BibSubfieldTag534Test.class.getName() };
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {

		// The test_type system property is null when it is not set on the command line.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();
		// A TestSuite that was just created is never null and holds zero test cases, so this
		// condition holds on every call. The suite is always replaced by the methods
		// DestinyTestCase.getSpecificTestMethods chooses for this class.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {

			newSuite = DestinyTestCase.getSpecificTestMethods(BibSubfieldTag534Test.class);
		}
		return newSuite;

	}

} // end class
