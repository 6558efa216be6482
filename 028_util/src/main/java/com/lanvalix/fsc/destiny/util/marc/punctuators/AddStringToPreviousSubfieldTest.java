/*
 * Checks how each AddStringToPreviousSubfield constant appends a punctuation string to the
 * subfield just before a chosen subfield code, or leaves that subfield alone when the constant's
 * condition blocks it. Every test builds its own list of Subfield code/data pairs and passes it,
 * with a tag number and two indicator characters, to a fresh BibMarc's createSubfieldTag. It then
 * calls punctuate on the resulting BibSubfieldTag and reads one subfield back by code to compare
 * its data. No state is shared between tests, so they can run in any order. Cases come in
 * families: a Yes case shows the appended text, such as "a data" becoming "a data,", and No cases
 * show inputs that must come back unchanged. The expected strings also fix whether a space goes
 * before the mark and which trailing characters are stripped first.
 */
package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;
import com.lanvalix.fsc.test.DestinyTestRunner;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests that check how AddStringToPreviousSubfield adds punctuation to the subfield
 * before a given subfield.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
 
   /**
    * Passes the test name up to DestinyTestCase; under the JUnit 3 style this class follows, that
    * name tells an instance which test method it runs.
    */
   public AddStringToPreviousSubfieldTest(String name)
   {
      super(name);
   }

   // SUBFIELD_D_AND_COMMA 
   ///////////
   public void testSUBFIELD_D_AND_COMMA_Yes() throws Exception
   {
      // Fixture: 'a' followed by 'd', so 'a' is the subfield before the trigger code 'd' and is
      // where the comma should land. List order matters because "previous" is positional, as the
      // multi-subfield fixtures further down show.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('d', "d data") );
      BibMarc marc = new BibMarc();
      // Arguments are the tag number, 100 here, then two indicator characters. The IND2 tests
      // further down switch the third argument between ' ' and '0', which shows it is the second
      // indicator. The cast throws ClassCastException, failing the test before punctuate runs, if
      // createSubfieldTag returns another tag type.
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      // Nothing is taken back from this call. The change is made on the tag's own subfield, so the
      // assertion reads the result back through tag.getSubfield after punctuate has run.
      AddStringToPreviousSubfield.SUBFIELD_D_AND_COMMA.punctuate(tag);
      // JUnit's assertEquals takes message, expected, actual. "a data" plus "," gives the expected
      // "a data,", and the message is shown only when the two strings differ.
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   // SUBFIELD_M_AND_COMMA 
   ///////////
   public void testSUBFIELD_M_AND_COMMA_Yes() throws Exception
   {
      // Same shape as the 'd' case, but 'm' is the trigger and the tag is 730 with first indicator
      // '2'. The expectation is again a bare comma with no space, so "a data" becomes "a data,".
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
      // The semicolon goes on with no space before it, so "a data" becomes "a data;". This sets it
      // apart from SUBFIELD_V_AND_SPACE_AND_SEMICOLON below, which inserts " ;".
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
      // Trigger 'r' in tag 730. As with 'd' and 'm', the appended string is a single comma, giving
      // "a data,".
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
      // Tag 490 with first indicator '0'. The appended text is two characters, a space then a
      // semicolon, so "a data" (6 characters) becomes "a data ;" (8 characters).
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('v', "v data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(490, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_V_AND_SPACE_AND_SEMICOLON.punctuate(tag);
      assertEquals("should have added ' ;'", "a data ;", tag.getSubfield('a').getData()); 
   }
   // SUBFIELD_X_AND_COMMA 
   ///////////
   public void testSUBFIELD_X_AND_COMMA_Yes() throws Exception
   {
      // Trigger 'x' in the same 490 tag shape. A plain comma is appended, so "a data" becomes "a
      // data,".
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
      // This fixture has no 'd' subfield, so the hyphen exception in the constant's name has
      // nothing to match. The comma is expected on 'a', the subfield directly before 'j'.
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('j', "j data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   /**
    * Here a 'd' whose data ends in '-' sits between 'a' and 'j', which makes 'd' the previous
    * subfield. The expectation is that it stays "d data-" rather than becoming "d data-,". The
    * assertion reads 'd' alone, so this case says nothing about 'a'.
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
      // Same setup as the 'j' case, with 'e' as the trigger. No 'd' is present, so 'a' gets the
      // comma and reads "a data,".
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('e', "e data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(100, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());  
   }
   /**
    * A 'd' ending in a hyphen directly before 'e' withholds the comma. Only 'd' is checked, and it
    * must still read "d data-".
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
      // Tag 600 with indicators '1' and '7', holding subfields a, t and a trailing '2'. Only the
      // subfield before 't' matters; that is 'a', and it is expected to gain a period: "a data.".
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('t', "t data") );
      // The '2' subfield follows 't', so it is not the previous subfield for this trigger. The
      // assertion does not read it.
      subfields.add( new Subfield('2', "sears") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(600, '1', '7', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());  
   }
   /**
    * Inserting a 'd' that ends in '-' between 'a' and 't' makes 'd' the previous subfield. The
    * period is expected to be held back, leaving "d data-" instead of "d data-.".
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
      // Tag 730. "a data" ends in none of the listed characters (hyphen, semicolon, question mark,
      // single quote, double quote, exclamation point), so the period goes on: "a data.".
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('f', "f data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());  
   }
   /**
    * The previous subfield ends in '-', the first exception listed in the constant's name. "a
    * data-" must come back as is, not as "a data-.".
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
   /**
    * A trailing ';' is on the exception list, so the expected data stays "a data;" with no period
    * after the semicolon.
    */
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
   /**
    * A trailing '?' blocks the period; "a data?" is expected unchanged rather than "a data?.".
    */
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
    * The data is wrapped in single quotes, so its last character is a single quote. That ending
    * blocks the period and "'a data'" stays as it was.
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
    * The Java literal "\"a data\"" holds eight characters, with a double quote at each end. The
    * closing double quote is the ending under test, and it suppresses the period.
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
   /**
    * A trailing '!' is the last exception in the name; "a data!" is expected back untouched.
    */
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
      // Same rule as the 'f' family, now triggered by 'h'. "a data" has no excluded ending, so it
      // becomes "a data.".
      List subfields = new ArrayList();
      subfields.add( new Subfield('a', "a data") );
      subfields.add( new Subfield('h', "h data") );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());  
   }
   /**
    * Hyphen ending before 'h'. The expected value "a data-" shows that no period was appended
    * after the hyphen.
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
   /**
    * Semicolon ending before 'h'. "a data;" must stay as is, with no period added after the
    * semicolon.
    */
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
   /**
    * Question-mark ending before 'h'. The expected "a data?" rules out the combined "a data?."
    * result.
    */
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
   /**
    * Closing single quote before 'h'. "'a data'" is expected unchanged, so the period is withheld
    * for quoted data too.
    */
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
   /**
    * Closing double quote, written as \" in the literal, before 'h'. The eight-character value
    * must come back unchanged.
    */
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

   /**
    * Exclamation ending before 'h'. "a data!" must not gain a trailing period.
    */
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('h', "h data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * The 'k' trigger follows the same six-exception rule. Plain "a data" in tag 730 gains a period
    * and reads "a data.".
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Hyphen ending before 'k'. The expected "a data-" shows the period was withheld.
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending before 'k'. "a data;" must remain exactly as given.
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   /**
    * Question-mark ending before 'k'. The expected "a data?" rules out the five-character-suffix
    * result "a data?.".
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   /**
    * Single-quoted data before 'k' ends with a quote character, which blocks the period.
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   /**
    * Double-quoted data before 'k'. The closing double quote blocks the period and the value stays
    * the same.
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   /**
    * Exclamation ending before 'k'. "a data!" stays without a period.
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('k', "k data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * The 'l' trigger with plain "a data" before it. No excluded ending is present, so a period is
    * appended: "a data.".
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Hyphen ending before 'l'. The expected value "a data-" rules out "a data-.".
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending before 'l'. "a data;" must not pick up a period.
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   /**
    * Question-mark ending before 'l'. "a data?" is expected back as is.
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   /**
    * Data wrapped in single quotes before 'l'. The trailing quote blocks the period.
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   /**
    * Data wrapped in double quotes before 'l'. The trailing double quote blocks the period.
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   /**
    * Exclamation ending before 'l'. "a data!" must stay without a trailing period.
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('l', "l data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * The 'n' trigger under the same six-exception rule. "a data" before 'n' becomes "a data.".
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Hyphen ending before 'n'. The period is withheld, so "a data-" is expected.
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('n', "n data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending before 'n'. "a data;" is expected unchanged.
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('n', "n data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   /**
    * Question-mark ending before 'n'. "a data?" must not become "a data?.".
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('n', "n data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   /**
    * Single-quoted data before 'n' ends in a quote, which blocks the period.
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();		
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('n', "n data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag =(BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);		
      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }


   /**
    * Double-quoted data before 'n'. The closing double quote keeps the period off.
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('n', "n data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   /**
    * Exclamation ending before 'n'. "a data!" is expected to come back as is.
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('n', "n data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * The 's' trigger. Plain "a data" has no excluded ending, so it gains a period: "a data.".
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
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
    * Hyphen ending before 's'. "a data-" must stay without a period.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending before 's'. "a data;" must not become "a data;.".
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   /**
    * Question-mark ending before 's'. "a data?" is expected unchanged.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   /**
    * Single-quoted data before 's'. The trailing quote blocks the period.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   /**
    * Double-quoted data before 's'. The closing double quote blocks the period.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   /**
    * Exclamation ending before 's'. This is the last of the six endings tested for this trigger,
    * and "a data!" stays as is.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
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
    * Tag 245 with indicators '0' and '2', holding subfields a, n and p. The subfield before 'p' is
    * 'n', and the test expects a comma on it: "n data,". 'a' is not the previous subfield and is
    * not checked.
    */
   public void testSUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N_Yes() throws Exception
   {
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
    * Here 'b' takes the place of 'n' before 'p'. Because the previous code is not 'n', 'b' must
    * stay "b data" with no comma.
    */
   public void testSUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N_No1() throws Exception
   {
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
    * Mirror of the comma constant above: with 'b' before 'p' a period is expected, so "b data"
    * becomes "b data.".
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_Yes() throws Exception
   {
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
    * With 'n' directly before 'p', the period constant is expected to leave 'n' as "n data". In
    * the 'n' fixture the comma constant acts instead, as its Yes case shows.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_No1() throws Exception
   {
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
    * Tag 730. 'a' sits directly before 'p' with no excluded ending, so "a data" becomes "a data.".
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception
   {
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
    * 'n' before 'p' blocks the period on its own: "n data" has none of the excluded endings, yet
    * it must remain unchanged.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception
   {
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

   /**
    * No 'n' is present, but 'a' ends in '-', so the ending exception holds and "a data-" stays as
    * is.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending on 'a' before 'p'. The expected "a data;" shows no period was added.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception
   {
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

   /**
    * Question-mark ending on 'a' before 'p'. "a data?" must not gain a period.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception
   {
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

   /**
    * Single-quoted 'a' before 'p'. The closing quote withholds the period.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception
   {
      /*the '.' should not be added*/
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);

      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   /**
    * Double-quoted 'a' before 'p'. The closing double quote withholds the period.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception
   {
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

   /**
    * Exclamation ending on 'a' before 'p'. This is the seventh No case, and "a data!" stays
    * unchanged.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No7() throws Exception
   {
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
    * Tag 100 with first indicator '2'. 'c' holds "c data" with no parentheses and there is no 'd'
    * subfield, so neither exception in the name applies. The comma goes onto 'a', giving "a
    * data,".
    */
   public void testSUBFIELD_C_AND_COMMA_UNLESS_D_ENDING_HYPHEN_AND_CURRENT_OBJECTIONS_C_WRAPPED_WITHIN_PARENS_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '2', ' ', subfields);

      /*invoke the addString punctuator*/
      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_UNLESS_D_ENDING_HYPHEN_AND_CURRENT_OBJECTIONS_C_WRAPPED_WITHIN_PARENS.punctuate(tag);

      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * Tag 246. "a data x." ends with a single letter followed by a period, which the name calls an
    * initial. With that ending present, a comma is added after the period, keeping it: "a data
    * x.,".
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data x." ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
      assertEquals( "should have added ','" , "a data x.," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * "a data" ends in a letter with no period, so there is no initial ending. The expected value
    * shows 'a' gets no comma.
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
      assertEquals( "should not have added ','" , "a data" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * The comma is wanted when the previous data ends with one of seven closing marks, and Yes1
    * through Yes7 cover one mark each. Here "a data?" becomes "a data?,", with the question mark
    * kept.
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data?" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "a data?," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Closing curly bracket: "{a data}" becomes "{a data},", with the comma placed after the
    * bracket.
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "{a data}" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "{a data}," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Closing parenthesis: "(a data)" becomes "(a data),".
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "(a data)" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "(a data)," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Closing single quote: "'a data'" becomes "'a data',".
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "'a data'" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "'a data'," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Closing double quote: the eight-character quoted value gains a ninth character, a comma,
    * after its final quote.
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes5() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "\"a data\"" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "\"a data\"," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Exclamation point: "a data!" becomes "a data!,".
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes6() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data!" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "a data!," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Closing square bracket, the last mark in the name: "[a data]" becomes "[a data],".
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes7() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "[a data]" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added ','" , "[a data]," , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * "a data" ends in none of the seven marks, so the comma is withheld and the data comes back
    * unchanged.
    */
   public void testSUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data" ) );
      subfields.add( new Subfield( 'f' , "f data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should not have added ','" , "a data" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Tag 246. 'i' directly before 'a' receives a colon with no space: "i data" becomes "i data:".
    */
   public void testSUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'i' , "i data" ) );
      subfields.add( new Subfield( 'a' , "a data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I.punctuate( tag );
      assertEquals( "should have added ':'" , "i data:" , tag.getSubfield( 'i' ).getData() );
   }

   /**
    * 'g' before 'a' is not 'i', so the expected value shows 'g' left as "g data".
    */
   public void testSUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'g' , "g data" ) );
      subfields.add( new Subfield( 'a' , "a data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I.punctuate( tag );
      assertEquals( "should not have added ':'" , "g data" , tag.getSubfield( 'g' ).getData() );
   }

   /**
    * Tag 246. 'n' is directly before 'p'. With no trailing period to strip, the result is "n data"
    * plus ",", giving "n data,".
    */
   public void testSUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_Yes1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'n' , "n data" ) );
      subfields.add( new Subfield( 'p' , "p data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N.punctuate( tag );
      assertEquals( "should have added ','" , "n data," , tag.getSubfield( 'n' ).getData() );
   }

   /**
    * "n data." has its final period removed before the comma is added: "n data." to "n data" to "n
    * data,". Without the removal the result would be "n data.,".
    */
   public void testSUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_Yes2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'n' , "n data." ) );
      subfields.add( new Subfield( 'p' , "p data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N.punctuate( tag );
      assertEquals( "should have removed '.' and added ','" , "n data," , tag.getSubfield( 'n' ).getData() );
   }

   /**
    * 'a' precedes 'p' instead of 'n', so 'a' stays "a data" with no comma and nothing removed.
    */
   public void testSUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data" ) );
      subfields.add( new Subfield( 'p' , "p data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N.punctuate( tag );
      assertEquals( "should not have added ','" , "a data" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * Tag 246. 'a' precedes 'n', and no 'g' or 'h' is present, so the period is added: "a data.".
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data" ) );
      subfields.add( new Subfield( 'n' , "n data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should have added '.'" , "a data." , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * A 'g' whose data ends in ')' is the previous subfield. The period is held back, leaving "(g
    * data)".
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET_No1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'g' , "(g data)" ) );
      subfields.add( new Subfield( 'n' , "n data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should not have added '.'" , "(g data)" , tag.getSubfield( 'g' ).getData() );
   }

   /**
    * An 'h' whose data ends in ']' is the previous subfield. The expected "[h data]" shows no
    * period was appended.
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET_No2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'h' , "[h data]" ) );
      subfields.add( new Subfield( 'n' , "n data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 246 , '0' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET.punctuate( tag );
      assertEquals( "should not have added '.'" , "[h data]" , tag.getSubfield( 'h' ).getData() );
   }

   /**
    * Tag 260 with blank indicators and two 'a' subfields, so the first 'a' is the one before the
    * second. The expected "a data ;" matches the first 'a' gaining " ;"; the second has nothing
    * after it.
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data" ) );
      subfields.add( new Subfield( 'a' , "a data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
      assertEquals( "should have added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * A trailing period is stripped before " ;" is added: "a data." to "a data" to "a data ;".
    * Without the strip the result would be "a data. ;".
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data." ) );
      subfields.add( new Subfield( 'a' , "a data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
      assertEquals( "should have removed '.' and added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * A trailing comma is stripped in the same way, so "a data," ends as "a data ;".
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data," ) );
      subfields.add( new Subfield( 'a' , "a data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
      assertEquals( "should have removed ',' and added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * A trailing colon is stripped too: "a data:" to "a data" to "a data ;".
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add( new Subfield( 'a' , "a data:" ) );
      subfields.add( new Subfield( 'a' , "a data" ) );
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag( 260 , ' ' , ' ' , subfields );
      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate( tag );
      assertEquals( "should have removed ':' and added ' ;'" , "a data ;" , tag.getSubfield( 'a' ).getData() );
   }

   /**
    * A trailing space is stripped before the space-semicolon goes on. This avoids the doubled
    * space in "a data  ;" and gives "a data ;".
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data "));
      subfields.add(new Subfield('a', "a data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ' ' and added ' ;'", "a data ;", tag.getSubfield('a').getData());
   }

   /**
    * "a data x." ends with an initial and a period. This constant leaves it whole and keeps the
    * period, so the data stays "a data x.".
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data x."));
      subfields.add(new Subfield('a', "a data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ' ;'", "a data x.", tag.getSubfield('a').getData());
   }

   /**
    * Complement of the previous constant: here the initial ending is what allows punctuation. The
    * period is not among the stripped characters, so "a data x." becomes "a data x. ;".
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data x."));
      subfields.add(new Subfield('a', "a data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ' ;'", "a data x. ;", tag.getSubfield('a').getData());
   }

   /**
    * "a data" has no initial ending, so this constant adds nothing. For the two fixtures "a data"
    * and "a data x.", each one is punctuated by exactly one of the two constants.
    */
   public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('a', "a data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ' ;'", "a data", tag.getSubfield('a').getData());
   }

   /**
    * Tag 260 with two 'b' subfields. The first 'b' precedes the second and gains a space and a
    * colon: "b data :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data"));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ' :'", "b data :", tag.getSubfield('b').getData());
   }

   /**
    * A trailing period on the first 'b' is stripped first: "b data." to "b data" to "b data :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data."));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed '.' and added ' :'", "b data :", tag.getSubfield('b').getData());
   }

   /**
    * A trailing comma is stripped first, so "b data," also ends as "b data :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data,"));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ',' and added ' :'", "b data :", tag.getSubfield('b').getData());
   }

   /**
    * A trailing semicolon is stripped in this family, where the colon family strips a colon: "b
    * data;" becomes "b data :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data;"));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ';' and added ' :'", "b data :", tag.getSubfield('b').getData());
   }

   /**
    * A trailing space is stripped before " :" goes on, giving one space rather than "b data  :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data "));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ' ' and added ' :'", "b data :", tag.getSubfield('b').getData());
   }


   /**
    * "b data x." ends with an initial and a period, so this constant adds nothing and strips
    * nothing.
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data x."));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ' :'", "b data x.", tag.getSubfield('b').getData());
   }

   /**
    * Initial-ending complement for 'b': the period is kept and " :" is appended, so "b data x."
    * becomes "b data x. :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data x."));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ' :'", "b data x. :", tag.getSubfield('b').getData());
   }

   /**
    * Without an initial ending this complement constant adds nothing, and "b data" is returned
    * unchanged.
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('b', "b data"));
      subfields.add(new Subfield('b', "b data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ' :'", "b data", tag.getSubfield('b').getData());
   }

   /**
    * Tag 260. 'a' precedes 'c' and gains a bare comma: "a data" becomes "a data,".
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * A trailing period is stripped before the comma: "a data." to "a data" to "a data,".
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data."));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed '.' and added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * A trailing colon is stripped before the comma, so "a data:" becomes "a data,".
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data:"));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ':' and added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * A trailing semicolon is stripped before the comma, so "a data;" becomes "a data,".
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ';' and added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * A trailing space is stripped, so the comma sits right against the text: "a data " becomes "a
    * data,".
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data "));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ' ' and added ','", "a data,", tag.getSubfield('a').getData());
   }


   /**
    * An initial-and-period ending makes this constant leave "a data x." as it is.
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data x."));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ','", "a data x.", tag.getSubfield('a').getData());
   }

   /**
    * Complement for 'c': the initial ending is kept, period included, and a comma is added after
    * it: "a data x.,".
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data x."));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ','", "a data x.,", tag.getSubfield('a').getData());
   }

   /**
    * "a data" has no initial ending, so the complement constant adds no comma.
    */
   public void testSUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('c', "c data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ','", "a data", tag.getSubfield('a').getData());
   }

   /**
    * Tag 260. 'a' precedes 'f' and gains a space and a colon: "a data :".
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('f', "f data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ' :'", "a data :", tag.getSubfield('a').getData());
   }

   /**
    * A trailing period is stripped before " :", giving "a data :" rather than "a data. :".
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data."));
      subfields.add(new Subfield('f', "f data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed '.' and added ' :'", "a data :", tag.getSubfield('a').getData());
   }

   /**
    * A trailing comma is stripped before " :", so "a data," ends as "a data :".
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data,"));
      subfields.add(new Subfield('f', "f data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ',' and added ' :'", "a data :", tag.getSubfield('a').getData());
   }

   /**
    * A trailing semicolon is stripped before " :", so "a data;" becomes "a data :".
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('f', "f data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ';' and added ' :'", "a data :", tag.getSubfield('a').getData());
   }

   /**
    * A trailing space is stripped so that only one space comes before the colon: "a data :".
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data "));
      subfields.add(new Subfield('f', "f data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have removed ' ' and added ' :'", "a data :", tag.getSubfield('a').getData());
   }

   /**
    * An initial-and-period ending blocks this constant entirely, so "a data x." is expected back
    * unchanged.
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data x."));
      subfields.add(new Subfield('f', "f data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ' :'", "a data x.", tag.getSubfield('a').getData());
   }

   /**
    * Complement for 'f': with an initial ending the period stays and " :" is added, so "a data x."
    * becomes "a data x. :".
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data x."));
      subfields.add(new Subfield('f', "f data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should have added ' :'", "a data x. :", tag.getSubfield('a').getData());
   }

   /**
    * "a data" has no initial ending, so the complement constant leaves it alone.
    */
   public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('f', "f data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
      assertEquals("should not have added ' :'", "a data", tag.getSubfield('a').getData());
   }

   /**
    * Tag 260. 'f' directly before 'g' receives a comma: "f data" becomes "f data,".
    */
   public void testSUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('f', "f data"));
      subfields.add(new Subfield('g', "g data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F.punctuate(tag);
      assertEquals("should have added ','", "f data,", tag.getSubfield('f').getData());
   }

   /**
    * 'a' before 'g' is not 'f', so the expected value shows 'a' left as "a data".
    */
   public void testSUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F_No() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('g', "g data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F.punctuate(tag);
      assertEquals("should not have added ','", "a data", tag.getSubfield('a').getData());
   }

   /**
    * Tag 300 with a constant that has no condition in its name. 'a' before 'b' gains " :", so "a
    * data" becomes "a data :".
    */
   public void testSUBFIELD_B_AND_SPACE_COLON_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('b', "b data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(300, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON.punctuate(tag);
      assertEquals("should have added ' :'", "a data :", tag.getSubfield('a').getData());
   }

   /**
    * Unconditional as well: 'a' before 'c' in tag 300 gains a space and a semicolon, giving "a
    * data ;".
    */
   public void testSUBFIELD_C_AND_SPACE_SEMICOLON_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('c', "c data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(300, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_C_AND_SPACE_SEMICOLON.punctuate(tag);
      assertEquals("should have added ' ;'", "a data ;", tag.getSubfield('a').getData());
   }

   /**
    * The appended string is a space and a plus sign, so "a data" becomes "a data +".
    */
   public void testSUBFIELD_E_AND_SPACE_PLUS_SIGN_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('e', "e data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(300, ' ', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_E_AND_SPACE_PLUS_SIGN.punctuate(tag);
      assertEquals("should have added ' +'", "a data +", tag.getSubfield('a').getData());
   }

   /**
    * Tag 505 with first indicator '0' and a blank second indicator. 'r' precedes 't' and gains a
    * space and two hyphens: "r data --".
    */
   public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('r', "r data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G.punctuate(tag);
      assertEquals("should have added ' --'", "r data --", tag.getSubfield('r').getData());
   }

   /**
    * Same subfields, but the second indicator is now '0'. That blocks the addition, so 'r' stays
    * "r data".
    */
   public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G_No1() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('r', "r data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G.punctuate(tag);
      assertEquals("should not have added ' --'", "r data", tag.getSubfield('r').getData());
   }

   /**
    * With a blank second indicator but 'g' before 't', the constant adds nothing. The period
    * constant tested next acts in this fixture instead.
    */
   public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G_No2() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G.punctuate(tag);
      assertEquals("should not have added ' --'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * Tag 505 with a blank second indicator. 'g' directly before 't' gains a period: "g data.".
    * This is the same fixture where the hyphen constant above added nothing.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
   }

   /**
    * Second indicator '0' blocks the period, so "g data" is expected unchanged.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No1() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * 'r' before 't' is not 'g', so 'r' gets no period.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No2() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('r', "r data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "r data", tag.getSubfield('r').getData());
   }

   /**
    * 'g' already ends in a period. The expected "g data." shows no second period, which would have
    * given "g data..".
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No3() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data."));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added additional '.'", "g data.", tag.getSubfield('g').getData());
   }

   /**
    * A hyphen ending on 'g' blocks the period, so the data stays "g data-".
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No4() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data-"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
   }

   /**
    * A closing-parenthesis ending on 'g' blocks the period, so the data stays "(g data)".
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No5() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "(g data)"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
   }

   /**
    * Reverse indicator rule: this constant acts when the second indicator is '0'. With 'g' before
    * 't' and 'g' as the first subfield, "g data" gains a period.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_Yes() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
   }

   /**
    * Identical subfields with a blank second indicator. For this constant that blocks the period,
    * so 'g' stays unchanged.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No1() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * Second indicator is '0', but 'r' precedes 't', and 'r' must stay "r data".
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No2() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('r', "r data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "r data", tag.getSubfield('r').getData());
   }

   /**
    * Subfields t, g, t with second indicator '0'. The first subfield is 't', which blocks the
    * period, so 'g' before the second 't' stays "g data". The next constant's Yes case reuses this
    * fixture.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No3() 
   throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('t', "t data"));
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));
      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);

      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
      assertEquals("should not have added '.'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * 'g' already ends in a period, so no second period is added and the data stays "g data.".
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No4()
               throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data."));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN
                  .punctuate(tag);
      assertEquals("should not have added additional '.'", "g data.", tag.getSubfield('g')
         .getData());
   }

   /**
    * A trailing hyphen on 'g' blocks the period under this constant too.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No5()
               throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data-"));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
   }

   /**
    * A trailing ')' on 'g' blocks the period, so "(g data)" stays as given.
    */
   public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No6()
               throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "(g data)"));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
   }

   /**
    * Same t, g, t fixture that left 'g' unchanged under the period constant. Here the first
    * subfield is 't' and the second indicator is '0', so 'g' gains " --": "g data --".
    */
   public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T_Yes()
               throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('t', "t data"));
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T
                  .punctuate(tag);
      assertEquals("should have added ' --'", "g data --", tag.getSubfield('g').getData());
   }

   /**
    * The t, g, t subfields with a blank second indicator. That blocks this constant, so 'g' stays
    * "g data".
    */
   public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T_No1()
               throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('t', "t data"));
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T
                  .punctuate(tag);
      assertEquals("should not have added ' --'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * Second indicator '0', but the first subfield is 'g', not 't'. That case is excluded, so
    * nothing is added.
    */
   public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T_No2()
               throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T
                  .punctuate(tag);
      assertEquals("should not have added ' --'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * Tag 505 with indicators '0' and '0'. 'g' before 'r' gains a space and a slash: "g data /".
    */
   public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T.punctuate(tag);
      assertEquals("should have added ' /'", "g data /", tag.getSubfield('g').getData());
   }

   /**
    * 't' directly before 'r' blocks the slash, so the expected value shows 't' left as "t data".
    */
   public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('t', "t data"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T.punctuate(tag);
      assertEquals("should not have added ' /'", "t data", tag.getSubfield('t').getData());
   }

   /**
    * A blank second indicator lets the slash through: 'g' before 'r' becomes "g data /".
    */
   public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO.punctuate(tag);
      assertEquals("should have added ' /'", "g data /", tag.getSubfield('g').getData());
   }

   /**
    * The same fixture with second indicator '0' blocks this constant, leaving "g data".
    */
   public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', '0', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO.punctuate(tag);
      assertEquals("should not have added ' /'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * Subfields t, g, r. The first subfield is 't', so the condition in the name does not block,
    * and 'g' before 'r' gains " /".
    */
   public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('t', "t data"));
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T
                  .punctuate(tag);
      assertEquals("should have added ' /'", "g data /", tag.getSubfield('g').getData());
   }

   /**
    * Subfields g, r, t. The first subfield is 'g', so the slash is withheld even though 'g'
    * directly precedes 'r'. The 't' at the end does not count as first.
    */
   public void testSUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('g', "g data"));
      subfields.add(new Subfield('r', "r data"));
      subfields.add(new Subfield('t', "t data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T
                  .punctuate(tag);
      assertEquals("should not have added ' /'", "g data", tag.getSubfield('g').getData());
   }

   /**
    * Tag 700 with first indicator '1'. With no 'd' present, 'a' before 'k' gains a period: "a
    * data.".
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('k', "k data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * A 'd' ending in '-' placed before 'k' becomes the previous subfield. The period is withheld
    * and only 'd' is checked.
    */
   public void testSUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('k', "k data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * Same rule for 'p' in tag 700: with no 'd' present, "a data" becomes "a data.".
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * A hyphen-ending 'd' before 'p' must stay "d data-" with no period.
    */
   public void testSUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('p', "p data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * For 'r' this rule adds a comma rather than a period, so "a data" becomes "a data,".
    */
   public void testSUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * A hyphen-ending 'd' before 'r' blocks the comma, so the expected value is "d data-".
    */
   public void testSUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('r', "r data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added ','", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * The 's' trigger in tag 700. With no 'd' present, 'a' gains a period.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * A 'd' that ends in '-' before 's' keeps its data as is.
    */
   public void testSUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('s', "s data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * The 'l' trigger in tag 700. With no 'd' present, "a data" becomes "a data.".
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('l', "l data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * A hyphen-ending 'd' before 'l' is expected to stay "d data-".
    */
   public void testSUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('l', "l data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * The 'f' trigger in tag 700. 'a' gains a period because no 'd' precedes 'f'.
    */
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('f', "f data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * A 'd' ending in '-' directly before 'f' blocks the period.
    */
   public void testSUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('f', "f data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * The 'h' trigger in tag 700. 'a' gains a period, "a data.".
    */
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('h', "h data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * A hyphen-ending 'd' before 'h' is expected unchanged.
    */
   public void testSUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('h', "h data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * For 'm' this rule appends a comma, so "a data" becomes "a data,".
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_Yes() throws Exception
   {
      List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('m', "m data"));

      BibMarc marc = new BibMarc();
      BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN
                  .punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

   public void testSUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception
   {
      // The locals are final because nothing reassigns them.
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('d', "d data-"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      // Storing the constant in a variable of type AddStringToPreviousSubfield shows each constant
      // is an instance of that class, so punctuate is an instance method.
      final AddStringToPreviousSubfield punctuator = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "d data-", tag.getSubfield('d').getData());
   }

   /**
    * Tag 700. 'a' before the single 'n' is not itself 'n', so it gains a comma: "a data,".
    */
   public void testSUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N_Yes() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N;
      punctuator.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * Subfields a, n, n. The first 'n' precedes the second 'n', so the comma is withheld and
    * getSubfield('n') is expected to return "n data". 'a' before the first 'n' is not read here.
    */
   public void testSUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N_No() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      subfields.add(new Subfield('n', "n data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "n data", tag.getSubfield('n').getData());
   }

   /**
    * Complement of the comma constant, using the same a, n, n fixture. The first 'n', which
    * precedes another 'n', gains a period: "n data.".
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_Yes() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      subfields.add(new Subfield('n', "n data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N;
      punctuator.punctuate(tag);
      assertEquals("should have added '.'", "n data.", tag.getSubfield('n').getData());
   }

   /**
    * With a single 'n' preceded by 'a', the previous code is not 'n'. 'a' is expected to stay "a
    * data".
    */
   public void testSUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_No() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('n', "n data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "a data", tag.getSubfield('a').getData());
   }

   /**
    * Tag 730. 'a' before 'g' with none of the six excluded endings gains a period: "a data.".
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Hyphen ending on 'a' before 'g', so the period is withheld.
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending before 'g'. "a data;" is expected unchanged.
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "a data;", tag.getSubfield('a').getData());
   }

   /**
    * Question-mark ending before 'g'. The expected value rules out "a data?.".
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
   }

   /**
    * Single-quoted data before 'g'. The closing quote keeps the period off.
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "'a data'", tag.getSubfield('a').getData());
   }

   /**
    * Double-quoted data before 'g'. The closing double quote keeps the period off.
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "\"a data\"", tag.getSubfield('a').getData());
   }

   /**
    * Exclamation ending before 'g'. "a data!" stays as is.
    */
   public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('g', "g data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * The 'm' trigger with the six-ending exception appends a comma, not a period: "a data" becomes
    * "a data,".
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
   }

   /**
    * Hyphen ending before 'm' blocks the comma, so "a data-" is expected.
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data-"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "a data-", tag.getSubfield('a').getData());
   }

   /**
    * Semicolon ending before 'm'. The expected "a data;" rules out "a data;,".
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data;"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "a data;", tag.getSubfield('a').getData());
   }

   /**
    * Question-mark ending before 'm' blocks the comma.
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data?"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "a data?", tag.getSubfield('a').getData());
   }

   /**
    * Single-quoted data before 'm'. The closing quote keeps the comma off.
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "'a data'"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "'a data'", tag.getSubfield('a').getData());
   }

   /**
    * Double-quoted data before 'm'. The closing double quote keeps the comma off.
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "\"a data\""));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "\"a data\"", tag.getSubfield('a').getData());
   }

   /**
    * Exclamation ending before 'm'. "a data!" comes back without a comma.
    */
   public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6()
         throws Exception
         {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data!"));
      subfields.add(new Subfield('m', "m data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
      punctuator.punctuate(tag);
      assertEquals("should not have added ','", "a data!", tag.getSubfield('a').getData());
   }

   /**
    * Tag 800 with first indicator '1' and a constant that has no condition in its name. 'a' before
    * 'l' gains a period.
    */
   public void testSUBFIELD_L_AND_PERIOD_Yes() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('l', "l data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD;
      punctuator.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Unconditional period for 'f' in tag 800, so "a data" becomes "a data.".
    */
   public void testSUBFIELD_F_AND_PERIOD_Yes() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('f', "f data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD;
      punctuator.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Unconditional period for 's' in tag 800, so "a data" becomes "a data.".
    */
   public void testSUBFIELD_S_AND_PERIOD_Yes() throws Exception
   {
      final List<Subfield> subfields = new ArrayList<Subfield>();
      subfields.add(new Subfield('a', "a data"));
      subfields.add(new Subfield('s', "s data"));
      final BibMarc marc = new BibMarc();
      final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfields);
      final AddStringToPreviousSubfield punctuator
            = AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD;
      punctuator.punctuate(tag);
      assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
   }

   /**
    * Command-line entry point that runs this class's tests through DestinyTestRunner.
    */
   public static void main(final String[] args)
   {
      // DestinyTestRunner.main receives the fully qualified class name as its single argument.
      String[] testCaseName = {AddStringToPreviousSubfieldTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      // System.getProperty returns null when test_type has not been set, so a null value stands
      // for the property being absent.
      final String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // The suite is kept as built only when test_type is unset and the suite already counts at
      // least one test. Otherwise it is replaced by getSpecificTestMethods, which this class does
      // not declare and so inherits from DestinyTestCase or a class above it.
      if (testType == null && newSuite != null && newSuite.countTestCases() >= 1)
      {
         // keep the suite as it is
      }
      else
      {
         // returning specific test methods
         newSuite = getSpecificTestMethods(AddStringToPreviousSubfieldTest.class);
      }
      return newSuite;
   }
}
