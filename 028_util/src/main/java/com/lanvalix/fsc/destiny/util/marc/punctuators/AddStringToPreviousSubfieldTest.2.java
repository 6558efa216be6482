package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests the punctuation rules which add a string to the previous subfield.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase {

	/**
	 * Only the exclamation-point case is run for subfield h. Since "a data!" already ends in '!',
	 * the rule must leave subfield a unchanged.
	 */
	public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		// The trailing '!' is what keeps the period from being added. Ending with a letter instead
		// would make the expected result "a data.".
		subfields.add(new Subfield('a', "a data!"));
		subfields.add(new Subfield('h', "h data"));
		BibMarc marc = new BibMarc();
		// The cast to BibSubfieldTag throws a ClassCastException if createSubfieldTag returns a
		// different tag type, so a wrong factory result fails here rather than at the assertion.
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		// punctuate changes the tag in place, so the assertion below reads the result back from
		// this same tag object.
		AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		// Only the preceding subfield a is checked here; the data of subfield h is not asserted.
		assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
	}

	/**
	 * Positive case: subfield a ends in a letter, so the rule appends a period and "a data"
	 * becomes "a data.". The _No1 to _No6 tests after it end subfield a with one excluded
	 * character each, in the order the rule name lists them: hyphen, semicolon, question mark,
	 * single quote, double quote, exclamation point.
	 */
	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		// Subfield a has no trailing punctuation here, which is what causes the period to be
		// added.
		subfields.add(new Subfield('a', "a data"));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		// The expected value is the input plus exactly one '.', with no space or other separator
		// added.
		assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		// The hyphen is the first of the excluded endings named by the rule.
		subfields.add(new Subfield('a', "a data-"));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data;"));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data?"));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		// This value both starts and ends with a single quote. The rule name depends only on the
		// ending, and the expected value shows nothing is appended after the closing quote.
		subfields.add(new Subfield('a', "'a data'"));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		// The escaped quotes make the Java value a string wrapped in double quotes, so its last
		// character is a double quote.
		subfields.add(new Subfield('a', "\"a data\""));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data!"));
		subfields.add(new Subfield('k', "k data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
	}

	/**
	 * Same positive case as for subfield k, now triggered by a following subfield l.
	 */
	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data"));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data-"));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data;"));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data?"));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "'a data'"));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "\"a data\""));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data!"));
		subfields.add(new Subfield('l', "l data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
	}

	/**
	 * Same positive case, triggered by a following subfield n; the expected result is again "a
	 * data.".
	 */
	public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data"));
		subfields.add(new Subfield('n', "n data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data-"));
		subfields.add(new Subfield('n', "n data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data;"));
		subfields.add(new Subfield('n', "n data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "a data?"));
		subfields.add(new Subfield('n', "n data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
	}

	public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();		
		subfields.add(new Subfield('a', "'a data'"));
		subfields.add(new Subfield('n', "n data"));
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
		AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
		assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
	}

}
