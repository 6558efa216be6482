/*
 * Checks how five punctuator constants of RemoveTrailingPunctuationFromLastSubfield treat the end
 * of a tag's final subfield, using JUnit 3 test methods. Every test builds its own subfield list
 * and its own BibMarc, and has that BibMarc create a BibSubfieldTag with a given tag number and
 * indicators. It then calls punctuate on the tag and reads the last subfield back through the tag
 * to compare its data with an expected string. The result is read from the tag after the call and
 * any return value is ignored, so the tests rely on punctuate editing the tag in place. Tests
 * share no state, so they can run in any order. Each constant gets one Yes case, where exactly one
 * trailing mark is dropped, and several No cases, where the ending must be left as it is.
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

/**
 * Test cases for {@link RemoveTrailingPunctuationFromLastSubfield}.
 */
public class RemoveTrailingPunctuationFromLastSubfieldTest extends DestinyTestCase
   {

      /**
       * Public constant that labels this test class with the type string "UNIT".
       */
      public static final String TEST_ALL_TEST_TYPE = "UNIT";

      //
      // Constructors
      //
      
      public RemoveTrailingPunctuationFromLastSubfieldTest(String aName){
         // JUnit 3 runs a test case by the name given here, which has to match one of the test
         // methods below; the name is passed to DestinyTestCase unchanged.
         super(aName);
      }

      //
      // Test Valid and Invalid conditions
      //
      
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
         // Yes case for the UNLESS_CODE_A_... constant: a two-subfield tag whose last subfield,
         // 'b', ends with a semicolon, a mark the test expects to be stripped.
         List<Subfield> subfields = new ArrayList<Subfield>();
         // Subfield 'a' is added first so that 'b' ends the list; the assertion reads only 'b',
         // the last subfield.
         subfields.add(new Subfield('a', "a data"));
         // Worked example: "b data;" is 7 characters, and dropping the final ';' leaves the
         // 6-character "b data" that the assertion expects, with the inner space untouched.
         subfields.add(new Subfield('b', "b data;"));
         // A fresh BibMarc per test keeps tests independent; here it is used only to create the
         // tag.
         BibMarc marc = new BibMarc();
         // Tag 245 with indicators '0' and '0' wraps the list; if a different tag type came back,
         // the cast would throw ClassCastException and fail the test before any punctuation ran.
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         // punctuate is called on the shared static constant rather than a new instance, and the
         // outcome is read from the tag afterward, so the change has to be made on the tag itself.
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         // The expected value is the input minus its last character, which makes this the group's
         // only case where data changes.
         assertEquals("should have removed ';'", "b data", tag.getSubfield('b').getData());
      }

      /**
       * The only subfield, and so the last one, has code 'a' and ends in "x." (a lone letter after
       * a space, then a period). Both conditions in the constant's first exception hold at once,
       * so the period must stay; this case does not separate the code condition from the ending
       * condition.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data x."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed '.'", "a data x.", tag.getSubfield('a').getData());
      }

      /**
       * Space-colon ending: "b data :" must keep both the space and the colon. A bare ':' without
       * the space is not tried in this group.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data :"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed ' :'", "b data :", tag.getSubfield('b').getData());
      }

      /**
       * The last subfield here has code 'c' rather than 'b', so the check is exercised on
       * whichever subfield ends the tag; its " /" ending, a space then a slash, must stay.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('c', "c data /"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed ' /'", "c data /", tag.getSubfield('c').getData());
      }

      /**
       * Closing square bracket ends the data; the expected value is the input unchanged, "[b
       * data]".
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "[b data]"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed ']'", "[b data]", tag.getSubfield('b').getData());
      }

      /**
       * Closing parenthesis case, built like the bracket case above with ')' in place of ']'.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "(b data)"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed ')'", "(b data)", tag.getSubfield('b').getData());
      }

      /**
       * Contrast with the Yes case: under this constant a plain trailing period is kept, so "b
       * data." stays 7 characters, while the 246 group's constant removes the same ending.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed '.'", "b data.", tag.getSubfield('b').getData());
      }

      /**
       * Ellipsis: all three periods must survive, so removing even one would leave "b data.." and
       * fail the assertion.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No7() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data..."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed '...'", "b data...", tag.getSubfield('b').getData());
      }

      /**
       * Question-mark ending; the data is expected back unchanged as "b data?".
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No8() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data?"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed '?'", "b data?", tag.getSubfield('b').getData());
      }

      /**
       * Single quotes wrap the data, and the closing apostrophe, the last character, must stay.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No9() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "'b data'"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed ''''", "'b data'", tag.getSubfield('b').getData());
      }

      /**
       * Double-quote ending; the Java escapes give an 8-character value, "b data" between double
       * quotes, which must come back unchanged.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No10() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "\"b data\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed '\"'", "\"b data\"", tag.getSubfield('b').getData());
      }

      /**
       * Exclamation-point ending, the final kept ending checked for this constant.
       */
      public void testUNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No11() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data!"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, '0', '0', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
         assertEquals("should not have removed '!'", "b data!", tag.getSubfield('b').getData());
      }

      /**
       * Yes case for the UNLESS_ENDING_WITH_INITIAL_... constant: "b data." loses its period and
       * becomes "b data", an ending the first group's constant keeps.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data."));
         BibMarc marc = new BibMarc();
         // Tag 246 with first indicator '0' and a space as second indicator; every test in this
         // group uses the same tag and indicators.
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         // One character is removed: the 7-character "b data." becomes the 6-character "b data".
         assertEquals("should have removed '.'", "b data", tag.getSubfield('b').getData());
      }

      /**
       * Initial-and-period ending without any code condition: the last subfield is 'b', and "x."
       * after a space keeps its period.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No1() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data x."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed '.'", "b data x.", tag.getSubfield('b').getData());
      }

      /**
       * Hyphen ending; "b data-" is expected back whole.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No2() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data-"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed '-'", "b data-", tag.getSubfield('b').getData());
      }

      /**
       * A trailing semicolon is kept under this constant, the reverse of the 245 group's Yes case,
       * where the same "b data;" loses its ';'.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No3() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data;"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed ';'", "b data;", tag.getSubfield('b').getData());
      }

      /**
       * Question-mark ending, which is kept under both this constant and the first group's
       * constant.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No4() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data?"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed '?'", "b data?", tag.getSubfield('b').getData());
      }

      /**
       * Closing curly brace; braces first appear in this group, as the 245 group uses none.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No5() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "{b data}"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed '}'", "{b data}", tag.getSubfield('b').getData());
      }

      /**
       * Closing parenthesis after matching parentheses; the data is expected unchanged.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No6() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "(b data)"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed ')'", "(b data)", tag.getSubfield('b').getData());
      }

      /**
       * Single quotes around the data; the closing apostrophe must remain.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No7() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "'b data'"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed ''''", "'b data'", tag.getSubfield('b').getData());
      }

      /**
       * Double quotes around the data; the closing quote must remain, keeping the value at 8
       * characters.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No8() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "\"b data\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed '\"'", "\"b data\"", tag.getSubfield('b').getData());
      }

      /**
       * Exclamation-point ending, kept as "b data!".
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No9() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "b data!"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed '!'", "b data!", tag.getSubfield('b').getData());
      }

      /**
       * Closing square bracket, the last ending checked for this constant; "[b data]" must come
       * back unchanged.
       */
      public void testUNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No10() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('b', "[b data]"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(246, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
         assertEquals("should not have removed ']'", "[b data]", tag.getSubfield('b').getData());
      }

      /**
       * Yes case for the constant whose name ends in ..._OR_ENDING_WITH_INITIAL_AND_PERIOD: the
       * last subfield has code 'v', and "v data." becomes "v data".
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('v', "v data."));
         BibMarc marc = new BibMarc();
         // Tag 490 with indicators '0' and blank; subfield 'v' is added after 'a', so it is the
         // one the assertion reads.
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
         // A plain period goes here, as in the 246 group but unlike the 245 group.
         assertEquals("should have removed '.'", "v data", tag.getSubfield('v').getData());
      }

      /**
       * Angle-bracket ending: '>' closes "<v data>" and must stay; this is the first group that
       * tests '>'.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD_No1() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('v', "<v data>"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
         assertEquals("should not have removed '>'", "<v data>", tag.getSubfield('v').getData());
      }

      /**
       * Closing parenthesis after matching parentheses; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD_No2() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('v', "(v data)"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
         assertEquals("should not have removed ')'", "(v data)", tag.getSubfield('v').getData());
      }

      /**
       * Closing square bracket; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD_No3() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('v', "[v data]"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
         assertEquals("should not have removed ']'", "[v data]", tag.getSubfield('v').getData());
      }

      /**
       * Closing curly brace; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD_No4() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('v', "{v data}"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
         assertEquals("should not have removed '}'", "{v data}", tag.getSubfield('v').getData());
      }

      /**
       * Initial before the period: "v data x." ends with the lone letter x and a period, so the
       * period stays, while the plain "v data." in the Yes case lost it.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD_No5() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data"));
         subfields.add(new Subfield('v', "v data x."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
         assertEquals("should not have removed '.'", "v data x.", tag.getSubfield('v').getData());
      }

      /**
       * Yes case for the UNLESS_ENDING_WITH_PERIOD_... constant: the single subfield 'a' is also
       * the last one, and "a data;" drops its semicolon to give "a data".
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_Yes() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data;"));
         BibMarc marc = new BibMarc();
         // Tag 500 with both indicators blank; in this group each tag holds only subfield 'a'.
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should have removed ';'", "a data", tag.getSubfield('a').getData());
      }

      /**
       * Quoted period: the data is "a data." wrapped in double quotes, so the final character is
       * the quote and the period sits just before it; nothing may be removed, including the
       * closing quote.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No1() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data.\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '.'", "\"a data.\"", tag.getSubfield('a').getData());
      }

      /**
       * Same quoted pattern with a question mark just before the closing quote.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No2() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data?\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '?'", "\"a data?\"", tag.getSubfield('a').getData());
      }

      /**
       * Same quoted pattern with an exclamation point just before the closing quote.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No3() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data!\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '!'", "\"a data!\"", tag.getSubfield('a').getData());
      }

      /**
       * Hyphen just before the closing quote; the 9-character value must come back unchanged.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No4() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data-\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '-'", "\"a data-\"", tag.getSubfield('a').getData());
      }

      /**
       * Unquoted variant: a bare trailing period is kept under this constant, whereas the 246 and
       * 490 groups' constants remove it.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No5() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '.'", "a data.", tag.getSubfield('a').getData());
      }

      /**
       * Bare question mark, the unquoted twin of the quoted case above.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No6() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data?"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '?'", "a data?", tag.getSubfield('a').getData());
      }

      /**
       * Bare exclamation point, kept.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No7() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data!"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '!'", "a data!", tag.getSubfield('a').getData());
      }

      /**
       * Bare hyphen; the four unquoted endings in this group mirror the four quoted ones in No1 to
       * No4.
       */
      public void testUNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No8() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data-"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(500, ' ', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '-'", "a data-", tag.getSubfield('a').getData());
      }

      /**
       * Yes case for the longest constant: "a data;" loses its ';'. The cases below cover the
       * closing brackets tested in the 490 group together with the quoted and bare endings tested
       * in the 500 group.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_Yes() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data;"));
         BibMarc marc = new BibMarc();
         // Tag 505 with indicators '0' and blank, again with subfield 'a' alone.
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         // The same input and result as the 500 group's Yes case, under a different constant and
         // tag.
         assertEquals("should have removed ';'", "a data", tag.getSubfield('a').getData());
      }

      /**
       * Angle-bracket ending; "<a data>" must stay.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No1() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "<a data>"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '>'", "<a data>", tag.getSubfield('a').getData());
      }

      /**
       * Closing parenthesis; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No2() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "(a data)"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed ')'", "(a data)", tag.getSubfield('a').getData());
      }

      /**
       * Closing square bracket; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No3() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "[a data]"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed ']'", "[a data]", tag.getSubfield('a').getData());
      }

      /**
       * Closing curly brace; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No4() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "{a data}"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '}'", "{a data}", tag.getSubfield('a').getData());
      }

      /**
       * Period just before a closing double quote; neither character may go.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No5() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data.\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '.'", "\"a data.\"", tag.getSubfield('a').getData());
      }

      /**
       * Question mark just before a closing double quote; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No6() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data?\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '?'", "\"a data?\"", tag.getSubfield('a').getData());
      }

      /**
       * Exclamation point just before a closing double quote; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No7() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data!\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '!'", "\"a data!\"", tag.getSubfield('a').getData());
      }

      /**
       * Hyphen just before a closing double quote; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No8() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "\"a data-\""));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '-'", "\"a data-\"", tag.getSubfield('a').getData());
      }

      /**
       * Bare trailing period; kept, as in the 500 group.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No9() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data."));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '.'", "a data.", tag.getSubfield('a').getData());
      }

      /**
       * Bare question mark; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No10() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data?"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '?'", "a data?", tag.getSubfield('a').getData());
      }

      /**
       * Bare exclamation point; kept.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No11() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data!"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '!'", "a data!", tag.getSubfield('a').getData());
      }

      /**
       * Bare hyphen, the last ending tested in the class; "a data-" must come back unchanged.
       */
      public void testUNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_No12() throws Exception {
         List<Subfield> subfields = new ArrayList<Subfield>();
         subfields.add(new Subfield('a', "a data-"));
         BibMarc marc = new BibMarc();
         BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
         RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN.punctuate(tag);
         assertEquals("should not have removed '-'", "a data-", tag.getSubfield('a').getData());
      }

      //
      // Main, Suite, and Runner
      //
      
      /**
       * Runs this test case with the Destiny test runner.
       */
      public static void main(String[] args) {
         // The fully qualified class name is passed as if it were the only command-line argument.
         String[] testCaseName = {RemoveTrailingPunctuationFromLastSubfieldTest.class.getName()};
         // Hands control to DestinyTestRunner's own entry point; this method does no other setup.
         DestinyTestRunner.main(testCaseName);
      }

      /**
       * JUnit 3 runners look for a public static suite() method returning Test and use its result
       * in place of collecting test methods on their own.
       */
      public static Test suite(){
         // System.getProperty returns null when the JVM was started without a test_type property.
         String testType = System.getProperty("test_type");
         TestSuite newSuite = new TestSuite();
         // newSuite was just created empty, so countTestCases() returns 0 and the condition holds
         // whether or not test_type is set.
         if (testType != null || newSuite == null || newSuite.countTestCases() < 1){
            // getSpecificTestMethods is a static helper reached through the superclass chain; it
            // is given this class object, and its result becomes the suite returned.
            newSuite = getSpecificTestMethods(RemoveTrailingPunctuationFromLastSubfieldTest.class);
         }
         return newSuite;
      }
}
