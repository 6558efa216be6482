/*
 * Checks, case by case, when a punctuation rule appends a period to the last subfield of a MARC
 * tag and when it leaves the data alone. Every test builds its own BibMarc, makes a subfield tag
 * from a tag number, two indicator characters and an ordered list of Subfield code and data pairs,
 * calls punctuate on one AddStringToLastSubfield constant, and reads one subfield back through
 * getSubfield to compare its data. Tests are grouped by rule constant: the Yes case has a plain
 * ending gain one '.', and each numbered No case has an ending or an indicator value that must
 * leave the text untouched. No fields are shared between tests, so results do not depend on run
 * order. main and suite let the class run alone or be gathered into a suite.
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
 * Within each group of tests the tag number stays the same; the indicators change in just two
 * cases (264 with ind2 '4', and 505 with ind1 '1'), so every other difference in outcome comes
 * from how the last subfield's text ends.
 */
public class AddStringToLastSubfieldTest extends DestinyTestCase {
    
    /**
     * A class-level label holding "UNIT"; being static and final, it can be read from the class
     * itself without building a test instance.
     */
    static final public String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Passes the given name unchanged to the DestinyTestCase constructor and does no setup of its
     * own, which is why every test builds its subfields, BibMarc and tag inside its own body.
     */
    public AddStringToLastSubfieldTest(String name) {
        super(name);
    }
    
    /**
     * Tag 100 with indicators '0' and '0' and subfields a, d, g: g is added last and ends in the
     * letter 'a', so the expected text is 'g data' with one '.' after it, seven characters in all,
     * 'g data.'.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
        // The list is filled in a, d, g order, and the assertion below checks g, the subfield
        // appended last; a and d keep plain endings so they give the rule nothing to react to.
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        // createSubfieldTag takes the tag number, the two indicator characters and the list; the
        // result is cast to BibSubfieldTag, the type these tests call getSubfield on.
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        // Whatever punctuate returns is not used; the outcome is read back from the tag
        // afterwards, so for the assertion to pass the added period must be visible through the
        // tag's own subfield.
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        // Exactly one period is expected: 6 characters in, 7 out. A rule that appended twice, or
        // that changed a different subfield and left g alone, would fail this comparison.
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    /**
     * The last subfield is d and its text ends with '-', so 'd data-' must come back as the same
     * seven characters rather than 'd data-.'. No4 uses the same trailing hyphen under code e
     * instead of d.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        // Only the final character differs from the plain case; the hyphen sits directly after
        // 'data' with no space.
        subfields.add(new Subfield('d', "d data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
    }

    /**
     * The last subfield is q and its whole text is wrapped in parentheses, so it ends with ')';
     * the expected result is '(q data)' unchanged. No3 and No5 repeat this ending under codes c
     * and e.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('q', "(q data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "(q data)", tag.getSubfield('q').getData());
    }

    /**
     * Same shape as No2 with code c as the last subfield: '(c data)' ends with ')' and must stay
     * eight characters long, not become '(c data).'.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('c', "(c data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "(c data)", tag.getSubfield('c').getData());
    }

    /**
     * The last subfield is e ending with '-'; 'e data-' must stay as it is, matching what No1
     * expects for code d with the same ending.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('e', "e data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "e data-", tag.getSubfield('e').getData());
    }

    /**
     * The last subfield is e closed by ')'; '(e data)' must come back unchanged, the e counterpart
     * of the q and c cases in No2 and No3.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('e', "(e data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "(e data)", tag.getSubfield('e').getData());
    }

    /**
     * g ends with three periods: 'g data...' is nine characters, and the test expects those same
     * nine, not a tenth character from another '.'.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "g data..."));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        // The expected value equals the input, so any appended character, not just a period, would
        // fail here.
        assertEquals("should not have added '.'", "g data...", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '?', so 'g data?' stays seven characters; a question mark already closes the
     * text and no period follows it.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "g data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "g data?", tag.getSubfield('g').getData());
    }

    /**
     * g is enclosed in single quotes, so its last character is an apostrophe; ''g data'' must come
     * back unchanged at eight characters.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "'g data'"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "'g data'", tag.getSubfield('g').getData());
    }

    /**
     * The data is written with escaped double quotes, giving the eight characters "g data"
     * including both quote marks; the closing '"' is last and no period may follow it.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No9() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "\"g data\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "\"g data\"", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '!', so 'g data!' must stay unchanged; this finishes the endings checked for
     * this rule on tag 100.
     */
    public void testPERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No10() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "g data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "g data!", tag.getSubfield('g').getData());
    }

    /**
     * A different rule constant on tag 245, indicators '0' and '0', with the same a, d, g
     * subfields as the first group; the plain ending of g again yields 'g data.'.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    /**
     * Subfields are added d then a, so a is the last one here although its code sorts first; 'a
     * data x.' ends with a lone letter, x, followed by a period, and must stay nine characters
     * rather than become 'a data x..'.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('d', "d data"));
        // The space before 'x' makes it a single letter standing alone, which is the shape this
        // case needs to reach the end of the text.
        subfields.add(new Subfield('a', "a data x."));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        // getSubfield('a') is the subfield appended last, because the list was built d first and a
        // second.
        assertEquals("should not have added '.'", "a data x.", tag.getSubfield('a').getData());
    }

    /**
     * b is last and ends with three periods; 'b data...' must keep its nine characters with no
     * fourth period.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data..."));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "b data...", tag.getSubfield('b').getData());
    }

    /**
     * b ends with '?', so 'b data?' comes back unchanged under this rule on tag 245.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "b data?", tag.getSubfield('b').getData());
    }

    /**
     * b is wrapped in single quotes and ends with an apostrophe; ''b data'' must not gain a
     * trailing '.'.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "'b data'"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "'b data'", tag.getSubfield('b').getData());
    }

    /**
     * b is wrapped in escaped double quotes, eight characters in total; the closing '"' must stay
     * last.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "\"b data\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "\"b data\"", tag.getSubfield('b').getData());
    }

    /**
     * b ends with '!', so 'b data!' stays as it is; this is the last case for the rule on tag 245.
     */
    public void testPERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT.punctuate(tag);
        assertEquals("should not have added '.'", "b data!", tag.getSubfield('b').getData());
    }

    /**
     * Tag 260 with both indicators blank and subfields a, b, g; g ends in a letter, so the rule
     * appends a period and 'g data' becomes 'g data.'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '-', so 'g data-' must stay seven characters with no period after the hyphen.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '?'; the expected text is 'g data?' unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data?", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '!'; the expected text is 'g data!' unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data!", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ':'; a colon already ends the text, so 'g data:' is expected back without a
     * period after it.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data:"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data:", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ';'; 'g data;' must come back unchanged rather than as 'g data;.'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data;"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data;", tag.getSubfield('g').getData());
    }

    /**
     * g is wrapped in parentheses and ends with ')'; '(g data)' must stay eight characters.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "(g data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
    }

    /**
     * g is wrapped in angle brackets and ends with '>'; '<g data>' must come back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "<g data>"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "<g data>", tag.getSubfield('g').getData());
    }

    /**
     * g is wrapped in square brackets and ends with ']'; '[g data]' must come back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "[g data]"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "[g data]", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ','; even though a comma does not close a sentence, the expected text is 'g
     * data,' with no period added.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No9() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data,"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data,", tag.getSubfield('g').getData());
    }

    /**
     * A second rule constant on the same tag 260 with blank indicators and the same a, b, g
     * subfields as the previous group; a plain ending again gives 'g data.'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    /**
     * g already ends with '.', so the data must not double it: seven characters in, seven out, 'g
     * data.'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data."));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        // This message differs from the others because the ending is itself the character the rule
        // would add.
        assertEquals("should not have added additional '.'", "g data.", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '!', so 'g data!' comes back unchanged under this rule.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data!", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '?', so 'g data?' comes back unchanged under this rule.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data?", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '-', so 'g data-' comes back unchanged under this rule.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
    }

    /**
     * g is enclosed in parentheses and ends with ')'; '(g data)' must stay as it is, which
     * finishes the endings checked for this rule.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "(g data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(260, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN.punctuate(tag);
        assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
    }

    /**
     * Tag 264 with ind1 blank and ind2 '1', subfields a, b, g; with ind2 '1' and a plain ending
     * the period is added, 'g data' to 'g data.'. No10 keeps this rule and changes ind2 to '4'.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should have added '.'", "g data.", tag.getSubfield('g').getData());
    }

    /**
     * Same tag and ind2 '1' as the Yes case; g ends with '-', so 'g data-' must stay unchanged.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data-", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '?'; with ind2 '1' the expected text is 'g data?' unchanged.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data?", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '!'; with ind2 '1' the expected text is 'g data!' unchanged.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data!", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ':'; 'g data:' must come back without a period after the colon.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data:"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data:", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ';'; 'g data;' must come back without a period after the semicolon.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data;"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data;", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ')'; '(g data)' must stay eight characters long.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "(g data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "(g data)", tag.getSubfield('g').getData());
    }

    /**
     * g ends with '>'; '<g data>' must come back unchanged.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "<g data>"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "<g data>", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ']'; '[g data]' must come back unchanged.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "[g data]"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "[g data]", tag.getSubfield('g').getData());
    }

    /**
     * g ends with ','; 'g data,' must come back unchanged, the same result the tag 260 group
     * expects for a comma.
     */
    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No9() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        subfields.add(new Subfield('g', "g data,"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '1', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "g data,", tag.getSubfield('g').getData());
    }

    /**
     * Tag 500 with blank indicators and a single subfield a, which is then both the first and the
     * last subfield; 'a data' becomes 'a data.' with one period.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should have added '.'", "a data.", tag.getSubfield('a').getData());
    }

    public void testPERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA_No10() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('c', "copyright 2010"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(264, ' ', '4', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA.punctuate(tag);
        assertEquals("should not have added '.'", "copyright 2010", tag.getSubfield('c').getData());
    }

    /**
     * The only subfield already ends with '.', so 'a data.' must keep its seven characters with no
     * second period.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added additional '.'", "a data.", tag.getSubfield('a').getData());
    }

    /**
     * The only subfield ends with '?', so 'a data?' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "a data?", tag.getSubfield('a').getData());
    }

    /**
     * The only subfield ends with '!', so 'a data!' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "a data!", tag.getSubfield('a').getData());
    }

    /**
     * The only subfield ends with '-', so 'a data-' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "a data-", tag.getSubfield('a').getData());
    }

    /**
     * A period followed by a closing double quote: the escaped text is nine characters, a quote,
     * 'a data.' and a quote, and it must stay nine with no period after the final '"'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "\"a data.\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added additional '.'", "\"a data.\"", tag.getSubfield('a').getData());
    }

    /**
     * '?' followed by a closing double quote; the nine-character text with escaped quotes must
     * come back as it went in.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "\"a data?\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"a data?\"", tag.getSubfield('a').getData());
    }

    /**
     * '!' followed by a closing double quote; the text must come back unchanged, with the quote
     * still last.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "\"a data!\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"a data!\"", tag.getSubfield('a').getData());
    }

    /**
     * '-' followed by a closing double quote; the text must come back unchanged, with the quote
     * still last.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "\"a data-\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(500, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"a data-\"", tag.getSubfield('a').getData());
    }

    /**
     * Tag 505 with ind1 '0' and ind2 blank, subfields a, g, r; r is last and ends plainly, so 'r
     * data' becomes 'r data.'.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "r data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should have added '.'", "r data.", tag.getSubfield('r').getData());
    }

    /**
     * Identical subfields and data to the Yes case; only ind1 changes from '0' to '1', and 'r
     * data' must then stay without a period, so this pair isolates the first indicator.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "r data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '1', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "r data", tag.getSubfield('r').getData());
    }

    /**
     * Back to ind1 '0'; r is wrapped in angle brackets and ends with '>', so '<r data>' must come
     * back unchanged.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "<r data>"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "<r data>", tag.getSubfield('r').getData());
    }

    /**
     * With ind1 '0', r ends with '?', so 'r data?' comes back unchanged.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "r data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "r data?", tag.getSubfield('r').getData());
    }

    /**
     * With ind1 '0', r ends with '!', so 'r data!' comes back unchanged.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "r data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "r data!", tag.getSubfield('r').getData());
    }

    /**
     * With ind1 '0', r ends with '-', so 'r data-' comes back unchanged.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "r data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "r data-", tag.getSubfield('r').getData());
    }

    /**
     * '?' followed by a closing double quote; the quoted r text must keep the '"' as its last
     * character.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "\"r data?\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"r data?\"", tag.getSubfield('r').getData());
    }

    /**
     * '!' followed by a closing double quote; the quoted r text must come back unchanged.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "\"r data!\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"r data!\"", tag.getSubfield('r').getData());
    }

    /**
     * '-' followed by a closing double quote; the quoted r text must come back unchanged, which
     * finishes the cases for tag 505.
     */
    public void testPERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('g', "g data"));
        subfields.add(new Subfield('r', "\"r data-\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(505, '0', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"r data-\"", tag.getSubfield('r').getData());
    }

    /**
     * Tag 521 with blank indicators and subfields a and b; b is last and ends plainly, so 'b data'
     * becomes 'b data.'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should have added '.'", "b data.", tag.getSubfield('b').getData());
    }

    /**
     * b already ends with '.', so 'b data.' must keep its seven characters rather than gain a
     * second period.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data."));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added additional '.'", "b data.", tag.getSubfield('b').getData());
    }

    /**
     * b is wrapped in parentheses and ends with ')'; '(b data)' must come back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "(b data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "(b data)", tag.getSubfield('b').getData());
    }

    /**
     * b is wrapped in square brackets and ends with ']'; '[b data]' must come back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "[b data]"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "[b data]", tag.getSubfield('b').getData());
    }

    /**
     * b is wrapped in angle brackets and ends with '>'; '<b data>' must come back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "<b data>"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "<b data>", tag.getSubfield('b').getData());
    }

    /**
     * b ends with '!', so 'b data!' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "b data!", tag.getSubfield('b').getData());
    }

    /**
     * b ends with '?', so 'b data?' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "b data?", tag.getSubfield('b').getData());
    }

    /**
     * b ends with '-', so 'b data-' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "b data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "b data-", tag.getSubfield('b').getData());
    }

    /**
     * b is wrapped in escaped double quotes, eight characters in all; the closing '"' is last and
     * must stay last.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('b', "\"b data\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(521, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE.punctuate(tag);
        assertEquals("should not have added '.'", "\"b data\"", tag.getSubfield('b').getData());
    }

    /**
     * Tag 730 with blank indicators and subfields a and d; d is last and ends plainly, so 'd data'
     * becomes 'd data.'.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_Yes() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should have added '.'", "d data.", tag.getSubfield('d').getData());
    }

    /**
     * d ends with '-', so 'd data-' must stay unchanged under this rule on tag 730.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No1() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data-"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "d data-", tag.getSubfield('d').getData());
    }

    /**
     * d ends with ';', so 'd data;' must come back without a period after the semicolon.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No2() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data;"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "d data;", tag.getSubfield('d').getData());
    }

    /**
     * d ends with '?', so 'd data?' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No3() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data?"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "d data?", tag.getSubfield('d').getData());
    }

    /**
     * d is wrapped in single quotes and ends with an apostrophe; ''d data'' must come back
     * unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No4() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "'d data'"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "'d data'", tag.getSubfield('d').getData());
    }

    /**
     * d is wrapped in escaped double quotes and ends with '"'; the eight-character text must come
     * back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No5() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "\"d data\""));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "\"d data\"", tag.getSubfield('d').getData());
    }

    /**
     * d ends with '!', so 'd data!' comes back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No6() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data!"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "d data!", tag.getSubfield('d').getData());
    }

    /**
     * d is wrapped in parentheses and ends with ')'; '(d data)' must come back unchanged.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No7() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "(d data)"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "(d data)", tag.getSubfield('d').getData());
    }

    /**
     * d is wrapped in square brackets and ends with ']'; '[d data]' must come back unchanged,
     * which finishes the cases for tag 730.
     */
    public void testPERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_No8() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "[d data]"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag) marc.createSubfieldTag(730, ' ', ' ', subfields);
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET.punctuate(tag);
        assertEquals("should not have added '.'", "[d data]", tag.getSubfield('d').getData());
    }

    /**
     * Runs just this class from the command line: the one-element array holds the fully qualified
     * name from getName(), and that array is what DestinyTestRunner.main receives.
     */
    public static void main(String[] args) {
        String[] testCaseName = {AddStringToLastSubfieldTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * Builds the suite that the JUnit tooling asks for through this static method.
     */
    public static Test suite() {
        // Holds null when the JVM was started without a test_type system property.
        String testType = System.getProperty("test_type");
        
        // A TestSuite made with the no-argument constructor holds no tests, so countTestCases()
        // returns 0 at this point.
        TestSuite newSuite = new TestSuite();
        // With countTestCases() at 0 the third test is true whatever test_type holds, so newSuite
        // is replaced by the suite getSpecificTestMethods builds for this class.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(AddStringToLastSubfieldTest.class);
        }
        // Returns the suite built from getSpecificTestMethods, since the branch above replaced the
        // empty one.
        return newSuite;
    }
}
