package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.util.ArrayList;
import java.util.List;

// Tests check how the punctuators add or remove punctuation at the end of a
// previous subfield.
public class AddStringToPreviousSubfieldTest extends DestinyTestCase {
    
    /**
     * The trailing space counts as removable, so "a data " is trimmed to "a data" before " ;" is
     * added. The result is "a data ;" with one space, not two.
     */
    public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The first subfield is the previous one that gets punctuated. The second 'a' is what the
        // rule looks for before it.
        subfields.add(new Subfield('a', "a data "));
        subfields.add(new Subfield('a', "a data"));

        BibMarc marc = new BibMarc();
        // Every test builds tag 260 with blank indicators. Only the subfield codes and data differ
        // between tests.
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        // The check reads getSubfield('a') and expects the first, punctuated 'a', not the second
        // one.
        assertEquals("should have removed ' ' and added ' ;'", "a data ;", tag.getSubfield('a').getData());
    }

    /**
     * "x." is a single letter followed by a period, which this rule treats as an initial. In that
     * case the period is kept and " ;" is not added, so the data stays "a data x.".
     */
    public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('a', "a data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ' ;'", "a data x.", tag.getSubfield('a').getData());
    }
    
    /**
     * This is the reverse of the rule above: it only acts when the data ends in an initial and a
     * period. Period is not in its remove list, so " ;" goes after it, giving "a data x. ;".
     */
    public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('a', "a data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ' ;'", "a data x. ;", tag.getSubfield('a').getData());
    }
    
    /**
     * Data that does not end in an initial is left as it is by this variant, although the
     * _UNLESS_ENDING_ variant would punctuate it.
     */
    public void testSUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('a', "a data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ' ;'", "a data", tag.getSubfield('a').getData());
    }

    /**
     * With no trailing punctuation, nothing is removed and " :" is simply appended.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ' :'", "b data :", tag.getSubfield('b').getData());
    }

    /**
     * A period after a whole word is not an initial, so it is removed before " :" is added.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data."));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed '.' and added ' :'", "b data :", tag.getSubfield('b').getData());
    }

    /**
     * A trailing comma is in this rule's remove list and is replaced by " :".
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data,"));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ',' and added ' :'", "b data :", tag.getSubfield('b').getData());
    }

    /**
     * A trailing ';' such as the 'a' rule produces is replaced by " :" rather than kept next to
     * it.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data;"));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ';' and added ' :'", "b data :", tag.getSubfield('b').getData());
    }

    /**
     * The trailing space is removed first, so only one space separates the data from ':'.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data "));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ' ' and added ' :'", "b data :", tag.getSubfield('b').getData());
    }

    
    /**
     * Same initial-and-period exception as for 'a': "b data x." is left unchanged.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data x."));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ' :'", "b data x.", tag.getSubfield('b').getData());
    }
    
    /**
     * The period of the initial stays and " :" follows it, giving "b data x. :".
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data x."));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ' :'", "b data x. :", tag.getSubfield('b').getData());
    }
    
    /**
     * With no initial at the end, this variant adds nothing.
     */
    public void testSUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('b', "b data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ' :'", "b data", tag.getSubfield('b').getData());
    }
    
    /**
     * Here the punctuated subfield is the 'a' just before the 'c'. The comma is added with no
     * leading space, unlike the " ;" and " :" rules, so "a data" becomes "a data,".
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        // A 'c' subfield after the 'a' is what triggers the comma on the 'a'.
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ','", "a data,", tag.getSubfield('a').getData());
    }

    /**
     * A plain period is dropped before the comma is added, giving "a data," and not "a data.,".
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed '.' and added ','", "a data,", tag.getSubfield('a').getData());
    }

    /**
     * A trailing colon is replaced by the comma.
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data:"));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ':' and added ','", "a data,", tag.getSubfield('a').getData());
    }

    /**
     * A trailing semicolon is replaced by the comma.
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data;"));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ';' and added ','", "a data,", tag.getSubfield('a').getData());
    }

    /**
     * The trailing space is removed, so the comma sits directly after the text.
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data "));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed ' ' and added ','", "a data,", tag.getSubfield('a').getData());
    }

    
    /**
     * The initial-and-period ending blocks the comma, so the data stays "a data x.".
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ','", "a data x.", tag.getSubfield('a').getData());
    }
    
    /**
     * The period of the initial is not removed, so the comma lands right after it: "x." ends as
     * "x.,".
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ','", "a data x.,", tag.getSubfield('a').getData());
    }

    /**
     * Without an initial at the end, this variant does not add a comma.
     */
    public void testSUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD_No() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('c', "c data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have added ','", "a data", tag.getSubfield('a').getData());
    }
    
    /**
     * An 'f' subfield makes the 'a' before it end in " :", the same ending the 'b' rule gives.
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('f', "f data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have added ' :'", "a data :", tag.getSubfield('a').getData());
    }

    /**
     * A plain period on the 'a' is removed before " :" is added, giving "a data :".
     */
    public void testSUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_Yes2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('f', "f data"));

        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
     
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should have removed '.' and added ' :'", "a data :", tag.getSubfield('a').getData());
    }

}
