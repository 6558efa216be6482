/*
 * Unit tests for the constants of RemoveTrailingPunctuationFromPreviousSubfield; each test checks
 * how one constant treats the subfield sitting just before a chosen subfield code. Every test
 * builds an ordered list of Subfield objects, wraps it in a BibSubfieldTag through
 * BibMarc.createSubfieldTag with a tag number and two indicators, calls punctuate on that tag, and
 * reads the earlier subfield back by its code. Tests ending in Yes expect that earlier subfield to
 * lose its last character. Tests ending in No or a numbered No expect its text back unchanged,
 * because it ends in a form the constant's name marks as an exception. Each test makes its own
 * list, record and tag, so no test depends on another or on the order they run in. suite() and
 * main() hand the class to the project's test machinery.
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

public class RemoveTrailingPunctuationFromPreviousSubfieldTest
        extends DestinyTestCase {
    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * The name goes straight to DestinyTestCase; under the JUnit 3 conventions this class follows
     * (junit.framework imports, assertEquals, test-prefixed methods), it names the single test
     * method an instance runs.
     */
    public RemoveTrailingPunctuationFromPreviousSubfieldTest(String name) {
        super(name);
    }

    /**
     * Removal path for the constant keyed on subfield b. The list holds a then b, so a is the
     * subfield before b, and "a data." (seven characters) is expected to come back as "a data"
     * (six), with only the final period gone.
     */
    public void
    testSUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD_Yes()
            throws Exception {
        // List order is what decides which subfield counts as the previous one, since punctuate
        // receives nothing but the tag.
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        // The cast narrows the result of createSubfieldTag to the BibSubfieldTag that punctuate is
        // given here; any other returned type would throw ClassCastException before the punctuator
        // runs. This group of subfield b tests uses tag 100 with indicators '1' and ' '.
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(100,'1',' ',subfields);
        // The call's result is not kept, so the assertion below passes only if punctuate changes
        // subfield data that is reachable through this same tag object.
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD.
                punctuate(tag);
        // The message comes first, then the expected text, then the text actually read back from
        // subfield a after punctuation.
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Exception for a hyphen in subfield d: the list is d then b, so d is the previous subfield,
     * yet "d data-" must keep its final hyphen.
     */
    public void
    testSUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The hyphen is the last character, so a plain strip of one character would leave "d
        // data"; the assertion checks that this did not happen.
        subfields.add(new Subfield('d', "d data-"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(100,'1',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD.
                punctuate(tag);
        // Only subfield d is read back; subfield b is not checked in this test.
        assertEquals("should not have removed '-'",
                     "d data-",
                     tag.getSubfield('d').getData());
    }

    /**
     * Exception for a closing parenthesis in subfield q: "(q data)" sits just before b and its
     * final ')' is expected to stay.
     */
    public void
    testSUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('q', "(q data)"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(100,'1',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD.
                punctuate(tag);
        // The expected text equals the input, all eight characters including both parentheses.
        assertEquals("should not have removed ')'",
                     "(q data)",
                     tag.getSubfield('q').getData());
    }

    /**
     * Exception for an ending initial: "a data x." ends with a one-letter word followed by a
     * period, and that period must stay, unlike the "a data." case where a four-letter word comes
     * before the period.
     */
    public void
    testSUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The only change from the Yes case is the extra " x" before the period, so the two tests
        // together pin down the single-letter rule.
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(100,'1',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data x.",
                     tag.getSubfield('a').getData());
    }

    /**
     * Same shape as the subfield b tests but keyed on h, under tag 245 with indicators '0' and
     * '0'. "a data." before h is expected to become "a data".
     */
    public void
    testSUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The period here follows the four-letter word "data", so no exception applies and the
        // last character is stripped.
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('h', "h data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(245,'0','0',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing square bracket exception for the h constant: "[a data]" before h is expected back
     * unchanged.
     */
    public void
    testSUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "[a data]"));
        subfields.add(new Subfield('h', "h data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(245,'0','0',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        // Had the bracket been stripped, the result would read "[a data", which is what this
        // assertion guards against.
        assertEquals("should not have removed ']'",
                     "[a data]",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing parenthesis exception for the h constant: "(a data)" must keep its final ')'.
     */
    public void
    testSUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "(a data)"));
        subfields.add(new Subfield('h', "h data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(245,'0','0',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing curly bracket exception for the h constant. With the two tests above, this covers
     * each of the three closing brackets the constant's name lists.
     */
    public void
    testSUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "{a data}"));
        subfields.add(new Subfield('h', "h data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(245,'0','0',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '}'",
                     "{a data}",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_I has no exception in its name, and only the removal path is tested: under tag 246
     * with indicators '0' and ' ', "a data." before i becomes "a data".
     */
    public void testSUBFIELD_I_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        // Subfield i is the target; a, listed before it, is the one whose punctuation is changed.
        subfields.add(new Subfield('i', "i data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_I.punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Removal path for the g constant that has exceptions: under tag 246, "a data." before g loses
     * its period and reads "a data".
     */
    public void
    testSUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Greater-than exception: "<a data>" before g stays whole. This constant's list of kept
     * endings adds '>' to the three closing brackets kept by the h constant.
     */
    public void
    testSUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The angle brackets wrap the whole text, but only the final '>' is named by the constant;
        // the opening '<' is simply carried along.
        subfields.add(new Subfield('a', "<a data>"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '>'",
                     "<a data>",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing parenthesis exception for the g constant: "(a data)" is expected back unchanged.
     */
    public void
    testSUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "(a data)"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing square bracket exception for the g constant: "[a data]" keeps its ']'.
     */
    public void
    testSUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "[a data]"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed ']'",
                     "[a data]",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing curly bracket exception for the g constant, the last of the four endings in its name
     * that these tests cover.
     */
    public void
    testSUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_No4()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "{a data}"));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '}'",
                     "{a data}",
                     tag.getSubfield('a').getData());
    }

    /**
     * Removal path for the f constant, the one with the longest list of exceptions: "a data."
     * before f under tag 246 loses its period.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // "data" is more than one letter, so the ending-initial exception does not apply to this
        // period.
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Ending-initial exception for f: "a data x." keeps its period because a single letter
     * precedes it.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data x.",
                     tag.getSubfield('a').getData());
    }

    /**
     * Question mark exception for f: "a data?" is expected back with its '?' in place.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data?"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '?'",
                     "a data?",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing curly bracket exception for f: "{a data}" stays whole.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "{a data}"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '}'",
                     "{a data}",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing parenthesis exception for f: "(a data)" keeps its ')'.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No4()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "(a data)"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Single quote exception for f: the text is wrapped in apostrophes and the final one must
     * stay.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No5()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "'a data'"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed ''''",
                     "'a data'",
                     tag.getSubfield('a').getData());
    }

    /**
     * Double quote exception for f: the Java escapes \" put a real double quote at each end of the
     * data, and the final one must stay.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No6()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // The data string is nine characters long: a double quote, "a data", and a second double
        // quote.
        subfields.add(new Subfield('a', "\"a data\""));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '\"'",
                     "\"a data\"",
                     tag.getSubfield('a').getData());
    }

    /**
     * Exclamation point exception for f: "a data!" keeps its '!'.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No7()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data!"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed '!'",
                     "a data!",
                     tag.getSubfield('a').getData());
    }

    /**
     * Closing square bracket exception for f, the last of the eight endings in this constant's
     * name that the tests cover.
     */
    public void
    testSUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET_No8()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "[a data]"));
        subfields.add(new Subfield('f', "f data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(246,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET.
                punctuate(tag);
        assertEquals("should not have removed ']'",
                     "[a data]",
                     tag.getSubfield('a').getData());
    }

    /**
     * Removal path for the subfield b constant that guards bracket pairs, abbreviations, closing
     * parentheses and period-colon endings. Here the stripped mark is a semicolon: under tag 300
     * with blank indicators, "a data;" becomes "a data".
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // Unlike earlier removal tests, the trailing mark is ';' rather than '.', showing this
        // constant does not strip periods alone.
        subfields.add(new Subfield('a', "a data;"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should have removed ';'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Square bracket pair exception: "[a data]" opens and closes with brackets and is expected
     * back unchanged.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "[a data]"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed ']'",
                     "[a data]",
                     tag.getSubfield('a').getData());
    }

    /**
     * Angle bracket pair exception: "<a data>" stays whole, so '<' and '>' count as a pair for
     * this constant.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "<a data>"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed '>'",
                     "<a data>",
                     tag.getSubfield('a').getData());
    }

    /**
     * Parenthesis pair exception: "(a data)" is expected back unchanged.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "(a data)"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Abbreviation exception: "a data ill." ends in a three-letter word and a period, and that
     * period stays. The ending-initial rule cannot explain this case, because "ill" is not a
     * single letter.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No4()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data ill."));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data ill.",
                     tag.getSubfield('a').getData());
    }

    /**
     * Bare closing parenthesis exception: "a data)" has no opening parenthesis, yet its ')' still
     * stays, so this case does not depend on the bracket-pair rule tested just above.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No5()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data)"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Period-colon exception with a space: "a data. :" ends in a period, a space and a colon, and
     * none of the three is removed.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No6()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // With a colon last, a single-character strip would give "a data. "; the expected value
        // rules that out.
        subfields.add(new Subfield('a', "a data. :"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed '. :'",
                     "a data. :",
                     tag.getSubfield('a').getData());
    }

    /**
     * Period-colon exception without a space: "a data.:" is also kept, so the test pair shows the
     * space between the two marks does not change the outcome.
     */
    public void
    testSUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON_No7()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data.:"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON.
                punctuate(tag);
        assertEquals("should not have removed '.:'",
                     "a data.:",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_B_AND_COLON strips a colon: "a data:" before b under tag 300 becomes "a data",
     * seven characters down to six.
     */
    public void testSUBFIELD_B_AND_COLON_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data:"));
        subfields.add(new Subfield('b', "b data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_B_AND_COLON.
                punctuate(tag);
        assertEquals("should have removed ':'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Removal path for the subfield c constant whose exceptions mirror the bracketed b constant,
     * except that it ends in a period-semicolon rule. "a data;" before c loses its semicolon.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data;"));
        // c is the target here, so a, listed first, is the previous subfield.
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should have removed ';'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Square bracket pair exception for c: "[a data]" is expected back unchanged.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "[a data]"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed ']'",
                     "[a data]",
                     tag.getSubfield('a').getData());
    }

    /**
     * Angle bracket pair exception for c: "<a data>" keeps both ends.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "<a data>"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed '>'",
                     "<a data>",
                     tag.getSubfield('a').getData());
    }

    /**
     * Parenthesis pair exception for c: "(a data)" stays whole.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "(a data)"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Abbreviation exception for c: "a data ill." keeps its final period, as the matching b test
     * does.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No4()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data ill."));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data ill.",
                     tag.getSubfield('a').getData());
    }

    /**
     * Bare closing parenthesis exception for c: "a data)" keeps its ')' with no opening
     * parenthesis present.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No5()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data)"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "a data)",
                     tag.getSubfield('a').getData());
    }

    /**
     * Period-semicolon exception without a space: "a data ill.;" ends in '.' then ';', and neither
     * mark is removed, even though a lone ';' is stripped in the Yes test.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No6()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data ill.;"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed '.;'",
                     "a data ill.;",
                     tag.getSubfield('a').getData());
    }

    /**
     * Period-semicolon exception with a space: "a data ill. ;" is kept too, so the space between
     * period and semicolon makes no difference.
     */
    public void
    testSUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON_No7()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data ill. ;"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON.
                punctuate(tag);
        assertEquals("should not have removed '. ;'",
                     "a data ill. ;",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_C_AND_SEMICOLON removal path: "a data;" before c becomes "a data". This constant
     * has no exception tests.
     */
    public void testSUBFIELD_C_AND_SEMICOLON_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data;"));
        subfields.add(new Subfield('c', "c data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_C_AND_SEMICOLON.
                punctuate(tag);
        assertEquals("should have removed ';'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_E_AND_PLUS_SIGN strips a plus sign: "a data+" before e under tag 300 becomes "a
     * data".
     */
    public void testSUBFIELD_E_AND_PLUS_SIGN_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data+"));
        subfields.add(new Subfield('e', "e data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(300,' ',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_E_AND_PLUS_SIGN.
                punctuate(tag);
        assertEquals("should have removed '+'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_V under tag 490 with indicators '0' and ' ': the semicolon ending "a data;" before
     * v is expected to be removed.
     */
    public void testSUBFIELD_V_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data;"));
        subfields.add(new Subfield('v', "v data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(490,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_V.punctuate(tag);
        assertEquals("should have removed ';'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_A, with the list in the order b then a. Subfield b comes after a in letter order
     * but before it in the list, and b is the one stripped, so "previous" means list position, not
     * code order.
     */
    public void testSUBFIELD_A_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // "b data;" is seven characters; the expected "b data" is six.
        subfields.add(new Subfield('b', "b data;"));
        subfields.add(new Subfield('a', "a data"));
        BibMarc marc = new BibMarc();
        // Tag 521 with indicators '3' and ' ' is the record used for this constant.
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(521,'3',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_A.punctuate(tag);
        assertEquals("should have removed ';'",
                     "b data",
                     tag.getSubfield('b').getData());
    }

    /**
     * Removal path for the v constant with the d, q and initial exceptions, under tag 600 with
     * indicators '1' and '7'. "a data." before v becomes "a data".
     */
    public void
    testSUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('v', "v data"));
        // A subfield 2 follows v in every test of this group; the expected removal shows that a
        // subfield placed after the target does not stop it.
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Hyphen exception keyed on code d: the list is a, d, v, 2, so d is directly before v and "d
     * data-" must keep its hyphen.
     */
    public void
    testSUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // "a data" has no trailing mark, so subfield a is not at issue; only d is asserted.
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data-"));
        subfields.add(new Subfield('v', "v data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '-'",
                     "d data-",
                     tag.getSubfield('d').getData());
    }

    /**
     * Parenthesis exception keyed on code q: with a, q, v, 2, the q subfield "(q data)" is
     * directly before v and must stay whole.
     */
    public void
    testSUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('q', "(q data)"));
        subfields.add(new Subfield('v', "v data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(q data)",
                     tag.getSubfield('q').getData());
    }

    /**
     * Ending-initial exception for v: "a data x." directly before v keeps its period because one
     * letter precedes it.
     */
    public void
    testSUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('v', "v data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data x.",
                     tag.getSubfield('a').getData());
    }

    /**
     * The x constant repeats the v group's rules with x as the target. Under tag 600, "a data."
     * before x loses its period.
     */
    public void
    testSUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('x', "x data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Hyphen exception for x: d sits between a and x, so it is the previous subfield, and "d
     * data-" keeps its hyphen.
     */
    public void
    testSUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data-"));
        subfields.add(new Subfield('x', "x data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '-'",
                     "d data-",
                     tag.getSubfield('d').getData());
    }

    /**
     * Parenthesis exception for x: "(q data)" directly before x is expected back unchanged.
     */
    public void
    testSUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('q', "(q data)"));
        subfields.add(new Subfield('x', "x data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(q data)",
                     tag.getSubfield('q').getData());
    }

    /**
     * Ending-initial exception for x: "a data x." keeps its period; here the letter x is part of
     * the data, not the subfield code.
     */
    public void
    testSUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('x', "x data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data x.",
                     tag.getSubfield('a').getData());
    }

    /**
     * Removal path for the y constant: "a data." directly before y, with subfield 2 after, becomes
     * "a data".
     */
    public void
    testSUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('y', "y data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Hyphen exception for y: the d subfield between a and y keeps its final '-'.
     */
    public void
    testSUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data-"));
        subfields.add(new Subfield('y', "y data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '-'",
                     "d data-",
                     tag.getSubfield('d').getData());
    }

    /**
     * Parenthesis exception for y: "(q data)" before y keeps its ')'.
     */
    public void
    testSUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('q', "(q data)"));
        subfields.add(new Subfield('y', "y data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(q data)",
                     tag.getSubfield('q').getData());
    }

    /**
     * Ending-initial exception for y: a period after the single letter x is kept.
     */
    public void
    testSUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('y', "y data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        // The call is written on one line here, but it is the same punctuate call on the y
        // constant as in the other y tests.
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data x.",
                     tag.getSubfield('a').getData());
    }

    /**
     * Removal path for the z constant, the last of the four sharing the d, q and initial
     * exceptions: "a data." before z becomes "a data".
     */
    public void
    testSUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('z', "z data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Hyphen exception for z: "d data-" directly before z is expected back unchanged.
     */
    public void
    testSUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No1()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('d', "d data-"));
        subfields.add(new Subfield('z', "z data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '-'",
                     "d data-",
                     tag.getSubfield('d').getData());
    }

    /**
     * Parenthesis exception for z: "(q data)" directly before z keeps its closing parenthesis.
     */
    public void
    testSUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No2()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('q', "(q data)"));
        subfields.add(new Subfield('z', "z data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed ')'",
                     "(q data)",
                     tag.getSubfield('q').getData());
    }

    /**
     * Ending-initial exception for z: "a data x." is expected back whole, period included.
     */
    public void
    testSUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD_No3()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data x."));
        subfields.add(new Subfield('z', "z data"));
        subfields.add(new Subfield('2', "sears"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(600,'1','7',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.
            SUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD.
                punctuate(tag);
        assertEquals("should not have removed '.'",
                     "a data x.",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_G is a separate constant from the g constant with bracket exceptions and is tested
     * only on removal: under tag 730 with indicators '0' and ' ', "a data." before g becomes "a
     * data".
     */
    public void testSUBFIELD_G_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('g', "g data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(730,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_G.punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_M under tag 730: the period ending "a data." before m is expected to be removed.
     */
    public void testSUBFIELD_M_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('m', "m data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(730,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_M.punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * SUBFIELD_D under tag 730: d is the target here, not the previous subfield as in the hyphen
     * exception tests, and "a data." before it loses its period.
     */
    public void testSUBFIELD_D_Yes()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "a data."));
        subfields.add(new Subfield('d', "d data"));
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag =
            (BibSubfieldTag)marc.createSubfieldTag(730,'0',' ',subfields);
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_D.punctuate(tag);
        assertEquals("should have removed '.'",
                     "a data",
                     tag.getSubfield('a').getData());
    }

    /**
     * Entry point for running this class by hand outside a suite.
     */
    public static void main(String[] args) {
        // run all of the tests in this file
        String[] testCaseName = { RemoveTrailingPunctuationFromPreviousSubfieldTest.class.getName() };
        // The runner receives a one-element array holding this class's fully qualified name.
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite the JUnit runner picks up, returning the Test interface type.
     */
    public static Test suite() {
        // The value is null when the test_type system property is not set.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // The suite built on the previous line has no tests yet, so countTestCases() returns 0,
        // the last clause holds and the branch is entered whatever test_type holds.
        if (testType != null || newSuite == null ||
            newSuite.countTestCases() < 1) {
            // getSpecificTestMethods is called unqualified from a static method and is not
            // declared here, so it is a static method inherited through DestinyTestCase; its
            // result replaces the empty suite.
            newSuite =
                    getSpecificTestMethods(RemoveTrailingPunctuationFromPreviousSubfieldTest.class);
        }
        // The suite returned is the one getSpecificTestMethods built, since the branch above
        // replaces the empty one.
        return newSuite;
    }

}
