package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Unit tests that check how AddStringToPreviousSubfield adds punctuation to the subfield
 * before a given subfield.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
 
   /**
    * The name is passed up as the test's name, as the test-method style here (public void test...,
    * assertEquals) expects.
    */
   public AddStringToPreviousSubfieldTest(String name)
   {
      super(name);
   }

   // SUBFIELD_D_AND_COMMA 
   ///////////
   public void testSUBFIELD_D_AND_COMMA_Yes() throws Exception
   {
      // Subfields keep the order they are added in. The punctuator works on the subfield directly
      // before 'd', which here is 'a', so 'a' gets the comma.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('d', "d data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      // punctuate changes the tag in place and returns nothing used here. The assertion reads the
      // result back from the same tag through getSubfield.
      AddStringToPreviousSubfield.SUBFIELD_D_AND_COMMA.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   // SUBFIELD_M_AND_COMMA 
   ///////////
   public void testSUBFIELD_M_AND_COMMA_Yes() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('m', "m data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }

   // SUBFIELD_O_AND_SEMICOLON 
   ///////////
   public void testSUBFIELD_O_AND_SEMICOLON_Yes() throws Exception
   {
      // This uses the same layout as the comma cases, but 'o' gets a semicolon with no space
      // before it. Compare the " ;" added before 'v'.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('o', "o data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_O_AND_SEMICOLON.punctuate(tag);
      assertEquals("should have added ';'", "a data;", tag.getSubfield('a').getData()); 
   }
   // SUBFIELD_R_AND_COMMA 
   ///////////
   public void testSUBFIELD_R_AND_COMMA_Yes() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('r', "r data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData()); 
   }
   // SUBFIELD_V_AND_SPACE_AND_SEMICOLON 
   ///////////
   public void testSUBFIELD_V_AND_SPACE_AND_SEMICOLON_Yes() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('v', "v data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_V_AND_SPACE_AND_SEMICOLON.punctuate(tag);
      // The expected suffix is a space followed by a semicolon, " ;". The other constants here add
      // a single character, so a check on the last character alone would miss the space.
      assertEquals("should have added ' ;'", "a data ;", tag.getSubfield('a').getData()); 
   }
   // SUBFIELD_X_AND_COMMA 
   ///////////
   public void testSUBFIELD_X_AND_COMMA_Yes() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('x', "x data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_X_AND_COMMA.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   // SUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN 
   ///////////
   public void testSUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN_Yes() throws Exception
   {
      // No 'd' subfield is present, so the hyphen exception cannot apply and the comma goes on
      // 'a'.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('j', "j data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   /**
    * Unlike the Yes case, 'd' now lies between 'a' and 'j', so 'd' is the subfield before 'j'. Its
    * trailing hyphen means no comma is added, and only 'd' is asserted.
    */
   public void testSUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN_No1() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('d', "d data-") );
      subfields.add( new Subfield('j', "j data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should not have added ','", "d data-", tag.getSubfield('d').getData());  
   }
   // SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN
   ///////////
   public void testSUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN_Yes() throws Exception
   {
      // With no 'd' subfield, 'a' is the subfield before 'e' and takes the comma.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('e', "e data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   /**
    * As with 'j', 'd' is the subfield directly before 'e' and ends in a hyphen, so the expected
    * 'd' data is unchanged. The 'a' subfield is not asserted here.
    */
   public void testSUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN_No1() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('d', "d data-") );
      subfields.add( new Subfield('e', "e data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should not have added ','", "d data-", tag.getSubfield('d').getData());  
   }
   // SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN
   ///////////
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN_Yes() throws Exception
   {
      // Subfield '2' follows 't', so 't' is not the last subfield. The expected "a data." shows
      // that a subfield after the target does not move the period away from the subfield just
      // before 't'.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('t', "t data") );
      subfields.add( new Subfield('2', "sears") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(600, '1', '7', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());  
   }
   /**
    * Here 'd' ends in a hyphen and sits directly before 't', so 'd' is the subfield that would
    * take the period. The test expects it to stay "d data-". Only 'd' is asserted; 'a' is not
    * checked.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN_No1() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('d', "d data-") );
      subfields.add( new Subfield('t', "t data") );
      subfields.add( new Subfield('2', "sears") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(600, '1', '7', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());  
   }
   ///////////
   // SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT  
   ///////////
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
      // "a data" ends in a letter, none of the excluded characters, so a period is expected on
      // 'a'.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());  
   }
   /**
    * Each No case below ends the subfield before 'f' with one of the listed characters and expects
    * its data unchanged. The order is hyphen, semicolon, question mark, single quote, double
    * quote, then exclamation point.
    */
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data-") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data;") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data?") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());  
   }
   /**
    * The value also starts with a single quote, but it is the trailing quote that the rule checks.
    * The expected data keeps both quotes and gets no period.
    */
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "'a data'") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());  
   }
   /**
    * The escaped quotes make the data begin and end with a double quote. The trailing one blocks
    * the period, so the stored value stays exactly as given.
    */
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "\"a data\"") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data!") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());  
   }
   // SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT
   ///////////
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
      // "a data" ends in a letter, so the subfield before 'h' gets a period, the same as the 'f'
      // rule.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());  
   }
   /**
    * These cases mirror the 'f' set for 'h', in the same order of ending characters. Both rules
    * are expected to skip the period on the same endings.
    */
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data-") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data;") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data?") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "'a data'") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());  
   }
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "\"a data\"") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());  
   }
}
