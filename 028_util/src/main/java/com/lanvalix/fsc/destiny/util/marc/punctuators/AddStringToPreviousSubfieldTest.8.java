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
 * Each test builds one tag from a short subfield list, applies one shared
 * AddStringToPreviousSubfield constant, and then reads back the subfield that sits before the
 * trigger code. Tests ending in "Yes" expect the string to be appended to that earlier subfield.
 * Tests ending in "No" expect its data to be left exactly as given.
 */
public class AddStringToPreviousSubfieldTest extends DestinyTestCase {

    /**
     * The subfield before m is d, and its data ends in a hyphen, so no comma may be appended. Only
     * the d data is checked; if the rule ignored the hyphen, the result would be "d data-,".
     */
    public void testSUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN_No() throws Exception {
        final List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data-"));
        subfields.add(new Subfield('m', "m data"));
        final BibMarc marc = new BibMarc();
        // The cast relies on createSubfieldTag returning a BibSubfieldTag for tag 700. Any other
        // return type would fail here with a ClassCastException before the punctuator runs.
        final BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(700, '1', ' ', subfields);
        final AddStringToPreviousSubfield punctuator = AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN;
        // punctuate changes the tag's subfields in place, so the assertion reads the result
        // straight from the same tag.
        punctuator.punctuate(tag);
        assertEquals("should not have added ','", "d data-", tag.getSubfield('d').getData());
    }

    /**
     * With a then n, the n is preceded by a, which is not n. So the comma goes onto the a data: "a
     * data" becomes "a data,".
     */
    public void testSUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N_Yes() throws Exception {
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
     * Only the n that getSubfield returns is checked here. An n that directly follows another n
     * must not receive a comma. The a subfield before the first n is not asserted in this test.
     */
    public void testSUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N_No() throws Exception {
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
     * This is the reverse rule: the period is added only when the subfield before n is itself an
     * n. With a, n, n, the n in the middle gets it, and "n data" becomes "n data.".
     */
    public void testSUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_Yes() throws Exception {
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
     * Here the only n is preceded by a, so the period rule does not fire. The a data must stay "a
     * data" with nothing appended.
     */
    public void testSUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N_No() throws Exception {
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
     * For tag 730 with a then g, the a data ends in a plain letter. So a period is appended,
     * giving "a data.".
     */
    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes()
            throws Exception {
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
     * The six "No" cases for the g rule each end the preceding data in one of the excluded
     * characters. Their order is hyphen, semicolon, question mark, single quote, double quote and
     * exclamation point, and in every case no period may be added.
     */
    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1()
            throws Exception {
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

    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2()
            throws Exception {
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

    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3()
            throws Exception {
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
     * The data is wrapped in single quotes, so its last character is a single quote. That is the
     * case excluded here, not the quote at the start.
     */
    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4()
            throws Exception {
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
     * The Java escapes produce data that ends in a double quote character, and that final quote is
     * what blocks the period.
     */
    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5()
            throws Exception {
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

    public void testSUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6()
            throws Exception {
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
     * These are the same six exclusions as the g rule, but the string appended is a comma and the
     * trigger code is m. The "Yes" case shows "a data" becoming "a data,".
     */
    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes()
            throws Exception {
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
     * A trailing hyphen suppresses the comma, so "a data-" must come back unchanged.
     */
    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1()
            throws Exception {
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

    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2()
            throws Exception {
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

    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3()
            throws Exception {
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
     * The last character is the closing single quote, so no comma is appended after it.
     */
    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4()
            throws Exception {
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

    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5()
            throws Exception {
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

    public void testSUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6()
            throws Exception {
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
     * The l, f and s rules on tag 800 are tested only for the appending case. Each expects a
     * period after the a data, and there is no case here where the period is withheld.
     */
    public void testSUBFIELD_L_AND_PERIOD_Yes() throws Exception {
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

    public void testSUBFIELD_F_AND_PERIOD_Yes() throws Exception {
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

    public void testSUBFIELD_S_AND_PERIOD_Yes() throws Exception {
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
     * This runs only this class, passing its fully qualified name to DestinyTestRunner.
     */
    public static void main(final String[] args) {
        String[] testCaseName = {AddStringToPreviousSubfieldTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The test_type system property is read here when the suite is built. The suite that is
     * returned is the one getSpecificTestMethods builds for this class.
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType == null && newSuite != null && newSuite.countTestCases() >= 1) {
            // keep the suite as it is
        } else {
            // returning specific test methods
            newSuite = getSpecificTestMethods(AddStringToPreviousSubfieldTest.class);
        }
        return newSuite;
    }

}
