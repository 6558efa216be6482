package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

/**
 * Each test builds one tag from two or three subfields, runs a single punctuator constant, and
 * checks only the subfield just before the one that triggers the rule. The data of the triggering
 * subfield itself is never asserted.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase { 

    /**
     * The first three tests each end one a value with a different removable character: a comma, a
     * semicolon, then a space. All three must come out as "a data :".
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data,"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ',' and added ' :'", "a data :", tag.getSubfield('a').getData());
    }

    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data;"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ';' and added ' :'", "a data :", tag.getSubfield('a').getData());
    }

    /**
     * A trailing space is stripped like the other punctuation before ' :' is added. The result has
     * one space before the colon, not two.
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data "));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ' ' and added ' :'", "a data :", tag.getSubfield('a').getData());
    }

    /**
     * "a data x." ends in a single letter and a period, which counts as an initial. So this
     * constant leaves the subfield as it is instead of stripping the period and adding ' :'.
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ' :'", "a data x.", tag.getSubfield('a').getData());
    }

    /**
     * This is the same input as the previous No test, but this constant has the opposite rule.
     * Ending with an initial and a period is what lets ' :' be appended, and the period is kept,
     * giving "a data x. :".
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ' :'", "a data x. :", tag.getSubfield('a').getData());
    }

    /**
     * "a data" does not end with an initial and a period, so this constant appends nothing.
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ' :'", "a data", tag.getSubfield('a').getData());
    }

    /**
     * A comma is appended only when the subfield before g has code f. The No test puts a before g
     * and expects the a data unchanged.
     */
    public void testSUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('f', "f data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F.punctuate(tag);
        assertEquals("should have added ','", "f data,", tag.getSubfield('f').getData());
    }

    public void testSUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F_No() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(260, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F.punctuate(tag);
        assertEquals("should not have added ','", "a data", tag.getSubfield('a').getData());
    }

    /**
     * These 300-tag constants append ' :', ' ;' and ' +' to the a data before b, c and e. Only the
     * plain case with nothing to strip is tested.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(300, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON.punctuate(tag);
        assertEquals("should have added ' :'", "a data :", tag.getSubfield('a').getData());
    }

    public void testSUBFIELD_C_AND_SPACE_SEMICOLON_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(300, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_C_AND_SPACE_SEMICOLON.punctuate(tag);
        assertEquals("should have added ' ;'", "a data ;", tag.getSubfield('a').getData());
    }

    public void testSUBFIELD_E_AND_SPACE_PLUS_SIGN_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('e', "e data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(300, ' ', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_E_AND_SPACE_PLUS_SIGN.punctuate(tag);
        assertEquals("should have added ' +'", "a data +", tag.getSubfield('a').getData());
    }

    /**
     * The 505 tag is built with ind1 '0' and ind2 blank. The blank second indicator is what allows
     * ' --' to be added after r.
     */
    public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('r', "r data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G.punctuate(tag);
        assertEquals("should have added ' --'", "r data --", tag.getSubfield('r').getData());
    }

    /**
     * Only ind2 differs from the previous test ('0' instead of blank), and that change alone keeps
     * the ' --' off.
     */
    public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G_No1() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('r', "r data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G.punctuate(tag);
        assertEquals("should not have added ' --'", "r data", tag.getSubfield('r').getData());
    }

    /**
     * With g before t, no ' --' is added even though ind2 is blank. The period constants below
     * handle that case instead.
     */
    public void testSUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G_No2() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G.punctuate(tag);
        assertEquals("should not have added ' --'", "g data", tag.getSubfield('g').getData());
    }

    /**
     * With ind2 blank and g just before t, this constant appends a period to the g data.
     */
    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No1() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data", tag.getSubfield('g').getData());
    }

    /**
     * Here r, not g, comes before t, so no period is added.
     */
    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No2() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('r', "r data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "r data", tag.getSubfield('r').getData());
    }

    /**
     * A g value that already ends in a period does not get a second one. The next two tests check
     * the same for a hyphen and a closing parenthesis.
     */
    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No3() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data."));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added additional '.'", "g data.", tag.getSubfield('g').getData());
    }

    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No4() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data-"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
    }

    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No5() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "(g data)"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
    }

    /**
     * This constant mirrors the previous group on ind2. It adds the period only when ind2 is '0',
     * and the No1 test with ind2 blank expects no change.
     */
    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_Yes() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No1() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', ' ', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data", tag.getSubfield('g').getData());
    }

    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No2() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('r', "r data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "r data", tag.getSubfield('r').getData());
    }

    /**
     * The tag opens with t, so the g data stays unchanged. This holds even though g stands before
     * the second t and ind2 is '0', both of which add the period in the Yes test of this group.
     */
    public void testSUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN_No3() 
    throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('t', "t data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('t', "t data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(505, '0', '0', subfields);
        
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data", tag.getSubfield('g').getData());
    }
}
