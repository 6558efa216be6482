package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Tests for the AddStringToPreviousSubfield punctuators. Each test builds a tag from an ordered
 * subfield list, runs one punctuator on it, and checks the subfield just before the trigger code,
 * because that is the one the punctuator appends to. The trigger subfield itself is never asserted
 * on.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase {


   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      // The value ends in a double quote, which is one of the endings that block the period. The
      // expected value is the input unchanged, down to both quote marks.
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('n', "n data"));

      BibMarc marc = new BibMarc();
      // The order in which subfields were added decides which one counts as previous. Here 'a'
      // comes right before 'n'.
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      // punctuate changes the tag's subfields in place. The result is read back through
      // getSubfield, not from a return value.
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      // An exclamation point is one of the six endings that block the period, so "a data!" must
      // come back as is.
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('n', "n data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * This is the baseline for the 's' rule. Because 'a' ends in a plain letter, "a data" becomes
    * "a data.": one period is appended and nothing else changes.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
      /*the '.' should be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Each No test for the 's' rule changes only the final character of 'a'. No1 through No6 cover
    * hyphen, semicolon, question mark, single quote, double quote and exclamation point, in that
    * order.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      // Single quotes wrap the value, and the closing one is the final character that blocks the
      // period.
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * The comma rule fires only when the subfield before 'p' is 'n', so "n data" becomes "n data,".
    * Three subfields are used so that the previous subfield is 'n' and not the first one in the
    * list.
    */
   public void testSUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N_Yes() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '2', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N.punctuate(tag);

      assertEquals("should have added ','", "n data,", tag.getSubfield('n').getData());
   }

   /**
    * This uses the same field and indicators as the Yes case, with 'b' in place of 'n'. The
    * subfield before 'p' is then 'b', and it must keep no comma.
    */
   public void testSUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N_No1() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('b', "b data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '2', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N.punctuate(tag);

      assertEquals("should not have added ','", "b data", tag.getSubfield('b').getData());
   }

   /**
    * This is the mirror of the comma rule: a period goes onto the previous subfield only when that
    * subfield is not 'n'. For the two codes these tests use, 'n' and 'b', exactly one of the comma
    * and period punctuators adds text. A change to either condition should keep the pair in step.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_Yes() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('b', "b data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '2', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N.punctuate(tag);

      assertEquals("should have added '.'", "b data.", tag.getSubfield('b').getData());
   }

   /**
    * Here 'n' before 'p' blocks the period, even though "n data" ends in a letter.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_No1() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '2', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N.punctuate(tag);

      assertEquals("should not have added '.'", "n data", tag.getSubfield('n').getData());
   }

   /**
    * This rule joins the code test with the six-ending test, and either one alone keeps the period
    * off. In the Yes case 'a' ends in a letter and no 'n' comes before 'p', so "a data" becomes "a
    * data.".
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
      /*the '.' should be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * The period is blocked by the code 'n' alone, since the data ends in a plain letter. The test
    * shows the code check applies without any blocking ending.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "n data", tag.getSubfield('n').getData());
   }

   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      // A trailing hyphen blocks the period here just as it does for the 's' rule.
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      // The closing single quote is the last character, so the period is kept off.
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No7() throws Exception {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }


   /**
    * Here 'a' comes right before 'c', ends in a letter, and no 'd' is present. "a data" gains a
    * trailing comma.
    */
   public void testSUBFIELD_C_AND_COMMA_UNLESS_D_ENDING_HYPHEN_AND_CURRENT_OBJECTIONS_C_WRAPPED_WITHIN_PARENS_Yes() throws Exception {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_UNLESS_D_ENDING_HYPHEN_AND_CURRENT_OBJECTIONS_C_WRAPPED_WITHIN_PARENS.punctuate(tag);

      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

}
