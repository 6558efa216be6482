package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests for AddStringToPreviousSubfield. Each test builds a MARC tag with subfields, runs one
 * punctuator over it, and checks the resulting subfield data for the expected punctuation being
 * added or removed.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase {

	/**
	 * The double negative in the rule name means the comma is added only when the previous
	 * subfield ends with a single-letter initial and a period. "x." is that case. The period is
	 * kept and the comma goes after it, so "a data x." becomes "a data x.,".
	 */
	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data x." ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		// Each test builds a fresh BibMarc and subfield list, so no punctuation carries over
		// between tests.
		BibMarc marc = new BibMarc();
		// Tag 246 with indicators '0' and ' ' is the field every title-style rule here is run
		// against.
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
	    // The expected value is the whole subfield text after punctuation, so any extra space or
	    // duplicated mark fails the test.
	    assertEquals( "should have added ','" , "a data x.," , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * "a data" ends in a plain word, not an initial and period. The rule therefore leaves the
	 * previous subfield exactly as it was.
	 */
	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
	    assertEquals( "should not have added ','" , "a data" , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * Yes1 to Yes7 each cover one of the seven closing marks in the rule name: ?, }, ), ', ", !
	 * and ]. In every case the comma is appended after the mark, never in place of it.
	 */
	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data?" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    // Only the subfield before f is checked. The f subfield itself is never asserted on.
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "a data?," , tag.getSubfield( 'a' ).getData() );
	}

	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "{a data}" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "{a data}," , tag.getSubfield( 'a' ).getData() );
	}

	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes3() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "(a data)" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "(a data)," , tag.getSubfield( 'a' ).getData() );
	}

	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes4() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "'a data'" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "'a data'," , tag.getSubfield( 'a' ).getData() );
	}

	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes5() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "\"a data\"" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "\"a data\"," , tag.getSubfield( 'a' ).getData() );
	}

	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes6() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data!" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "a data!," , tag.getSubfield( 'a' ).getData() );
	}

	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes7() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "[a data]" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added ','" , "[a data]," , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * Text ending in a letter matches none of the seven marks, so no comma is added.
	 */
	public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data" ) );
		subfields.add( new Subfield( 'f' , "f data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should not have added ','" , "a data" , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * The colon goes onto subfield i because i directly precedes a. The assertion reads i, not a.
	 */
	public void testSUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'i' , "i data" ) );
		subfields.add( new Subfield( 'a' , "a data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I.punctuate( tag );
	    assertEquals( "should have added ':'" , "i data:" , tag.getSubfield( 'i' ).getData() );
	}

	/**
	 * The subfield before a is g, not i, so g must stay unchanged. Only the code of the preceding
	 * subfield decides whether the colon is added.
	 */
	public void testSUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I_No() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'g' , "g data" ) );
		subfields.add( new Subfield( 'a' , "a data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I.punctuate( tag );
	    assertEquals( "should not have added ':'" , "g data" , tag.getSubfield( 'g' ).getData() );
	}

	/**
	 * A previous n with no trailing period simply gets the comma: "n data" becomes "n data,".
	 */
	public void testSUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_Yes1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'n' , "n data" ) );
		subfields.add( new Subfield( 'p' , "p data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N.punctuate( tag );
	    assertEquals( "should have added ','" , "n data," , tag.getSubfield( 'n' ).getData() );
	}

	/**
	 * Unlike the f rule, which keeps a trailing period, this rule replaces it. "n data." becomes
	 * "n data," and not "n data.,". A later change to period handling must keep these two rules
	 * apart.
	 */
	public void testSUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_Yes2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'n' , "n data." ) );
		subfields.add( new Subfield( 'p' , "p data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N.punctuate( tag );
	    assertEquals( "should have removed '.' and added ','" , "n data," , tag.getSubfield( 'n' ).getData() );
	}

	/**
	 * The subfield before p is a, not n, so neither the period removal nor the comma applies.
	 */
	public void testSUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_No() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data" ) );
		subfields.add( new Subfield( 'p' , "p data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N.punctuate( tag );
	    assertEquals( "should not have added ','" , "a data" , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * The previous subfield is a, which is neither g nor h, so the period is always added: "a
	 * data" becomes "a data.".
	 */
	public void testSUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET_Yes() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data" ) );
		subfields.add( new Subfield( 'n' , "n data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should have added '.'" , "a data." , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * A g subfield ending with ')' blocks the period. Both the subfield code and its final
	 * character must match for the exception to apply.
	 */
	public void testSUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET_No1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'g' , "(g data)" ) );
		subfields.add( new Subfield( 'n' , "n data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should not have added '.'" , "(g data)" , tag.getSubfield( 'g' ).getData() );
	}

	/**
	 * An h subfield ending with ']' blocks the period in the same way. Swapping the brackets
	 * between g and h is a separate case that these tests do not cover.
	 */
	public void testSUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET_No2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'h' , "[h data]" ) );
		subfields.add( new Subfield( 'n' , "n data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET.punctuate( tag );
	    assertEquals( "should not have added '.'" , "[h data]" , tag.getSubfield( 'h' ).getData() );
	}

	/**
	 * Tag 260 carries two repeated 'a' subfields. Only the first has a following 'a', so it is the
	 * one that gets " ;" (space and semicolon). The space is part of the added string, not a
	 * separator added elsewhere.
	 */
	public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data" ) );
		subfields.add( new Subfield( 'a' , "a data" ) );
		BibMarc marc = new BibMarc();
		// Tag 260 is built with two blank indicators, unlike the 246 tags above.
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
	    assertEquals( "should have added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * A trailing period on an ordinary word is removed before " ;" is appended: "a data." becomes
	 * "a data ;". "data." does not end with an initial, so the UNLESS clause does not apply.
	 */
	public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data." ) );
		subfields.add( new Subfield( 'a' , "a data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
	    assertEquals( "should have removed '.' and added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * A trailing comma is stripped the same way: "a data," becomes "a data ;".
	 */
	public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data," ) );
		subfields.add( new Subfield( 'a' , "a data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
	    assertEquals( "should have removed ',' and added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
	}

	/**
	 * A trailing colon is stripped too, which completes the three marks the rule removes.
	 */
	public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() throws Exception {
		List<Subfield> subfields = new ArrayList<Subfield>();
		subfields.add( new Subfield( 'a' , "a data:" ) );
		subfields.add( new Subfield( 'a' , "a data" ) );
		BibMarc marc = new BibMarc();
		BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
	    AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
	    assertEquals( "should have removed ':' and added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
	}

}
