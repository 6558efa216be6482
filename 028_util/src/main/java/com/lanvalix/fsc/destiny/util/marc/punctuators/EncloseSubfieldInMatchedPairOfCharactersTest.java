/*
 * Checks the punctuation rules held as constants of EncloseSubfieldInMatchedPairOfCharacters, each
 * of which wraps one subfield's data in parentheses or square brackets. Every test builds a
 * three-subfield list with the target subfield in the middle, turns it into a BibSubfieldTag
 * through a fresh BibMarc, calls punctuate on one rule, and then reads the target subfield back
 * from the same tag to compare its data with an expected string. The expected values show that an
 * allowed trailing mark ends up outside the closing character, while the "No" cases show data
 * ending in "=" or ";" left as it was. No state is shared between tests, so they can run in any
 * order; main and suite let the class run alone or be gathered by a runner.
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
 * Each test method targets one rule constant and one shape of trailing punctuation, named with a
 * Yes or No suffix for whether enclosing is expected.
 */
public class EncloseSubfieldInMatchedPairOfCharactersTest extends DestinyTestCase {
	/**
	 * A compile-time constant, so any class that reads it gets the value "UNIT" inlined at compile
	 * time.
	 */
	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	
    /**
     * Takes the test method name and hands it to DestinyTestCase unchanged; nothing else is set up
     * here.
     */
    public EncloseSubfieldInMatchedPairOfCharactersTest(String name) {
        super(name);
    }
    

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_L_AND_PARENS --
    public void testSUBFIELD_L_AND_PARENS_Yes() throws Exception {
    	// The list order becomes the subfield order in the tag, so the target subfield sits
    	// between two others and is checked with a neighbour on each side.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'l', "l data" ) );
    	subfieldList.add( new Subfield( 'v', "v data" ) );
        BibMarc marc = new BibMarc();        
        // Arguments are the field tag and two indicator characters followed by the subfields; the
        // cast throws ClassCastException if the factory returns another subfield-tag type.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(490, '0', ' ', subfieldList);        
        // punctuate is called only for its effect on the tag; its result, if any, is ignored and
        // the check below reads the same tag object.
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_L_AND_PARENS.punctuate(subfieldTag);        
        // With no trailing mark the whole data is wrapped: "l data" becomes "(l data)".
        assertEquals( "should have enclosed _l subfield in parens", "(l data)", subfieldTag.getSubfield( 'l' ).getData() );    	
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA --
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_Yes1() throws Exception {
    	// The same layout as the test above, with subfield q as the target and t after it.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'q', "q data" ) );
    	subfieldList.add( new Subfield( 't', "t data" ) );
        BibMarc marc = new BibMarc();        
        // Each test makes its own BibMarc and tag, so a rule applied here cannot leak into another
        // test.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA.punctuate(subfieldTag);        
        // Plain data with no ending mark is wrapped whole: "q data" becomes "(q data)".
        assertEquals( "should have enclosed _q subfield in parens", "(q data)", subfieldTag.getSubfield( 'q' ).getData() );    	
    }
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// This variant ends the target data with a comma to check that the comma is treated as an
    	// allowed ending.
    	subfieldList.add( new Subfield( 'q', "q data," ) );
    	subfieldList.add( new Subfield( 't', "t data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(100, '0', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA.punctuate(subfieldTag);        
        // The comma is kept but moved outside: "q data," is wrapped as "(q data)" and then the ","
        // follows, giving "(q data),".
        assertEquals( "should have enclosed _q subfield in parens", "(q data),", subfieldTag.getSubfield( 'q' ).getData() );    	
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD --
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD_Yes1() throws Exception {
    	// Subfield 2 follows the target here instead of a letter subfield; the rule still acts
    	// only on q.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'q', "q data" ) );
    	subfieldList.add( new Subfield( '2', "sears" ) );
        BibMarc marc = new BibMarc();        
        // This field uses the indicator pair '1' and '7', unlike the earlier tests.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(600, '1', '7', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD.punctuate(subfieldTag);        
        // With nothing trailing, the result is the plain wrap "(q data)".
        assertEquals( "should have enclosed _q subfield in parens", "(q data)", subfieldTag.getSubfield( 'q' ).getData() );
    }
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// A comma ending, the first of the two endings this rule's name allows.
    	subfieldList.add( new Subfield( 'q', "q data," ) );
    	subfieldList.add( new Subfield( '2', "sears" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(600, '1', '7', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD.punctuate(subfieldTag);        
        // "q data," gives "(q data),", the same shape as the comma-only rule above.
        assertEquals( "should have enclosed _q subfield in parens", "(q data),", subfieldTag.getSubfield( 'q' ).getData() );
    }
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD_Yes3() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// A period ending, the second allowed ending for this rule.
    	subfieldList.add( new Subfield( 'q', "q data." ) );
    	subfieldList.add( new Subfield( '2', "sears" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(600, '1', '7', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD.punctuate(subfieldTag);        
        // The period goes outside the parentheses: "q data." becomes "(q data).".
        assertEquals( "should have enclosed _q subfield in parens", "(q data).", subfieldTag.getSubfield( 'q' ).getData() );
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD --
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes1() throws Exception {
    	// Same three-subfield layout, now for the rule whose name adds a space-semicolon ending.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'q', "q data" ) );
    	subfieldList.add( new Subfield( 't', "t data" ) );
        BibMarc marc = new BibMarc();        
        // A field with indicator '1' and a blank second indicator.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // No trailing mark, so the whole value is wrapped.
        assertEquals( "should have enclosed _q subfield in parens", "(q data)", subfieldTag.getSubfield( 'q' ).getData() );
    }
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// A comma ending for the wider rule, which must behave as it does in the narrower rules.
    	subfieldList.add( new Subfield( 'q', "q data," ) );
    	subfieldList.add( new Subfield( 't', "t data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // "q data," becomes "(q data),".
        assertEquals( "should have enclosed _q subfield in parens", "(q data),", subfieldTag.getSubfield( 'q' ).getData() );
    }
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes3() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// The data ends with a space and then a semicolon; the two characters are the ending this
    	// test covers.
    	subfieldList.add( new Subfield( 'q', "q data ;" ) );
    	subfieldList.add( new Subfield( 't', "t data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // The space and semicolon stay together outside the parentheses: "q data ;" becomes "(q
        // data) ;", so the space is not pulled inside.
        assertEquals( "should have enclosed _q subfield in parens", "(q data) ;", subfieldTag.getSubfield( 'q' ).getData() );
    }
    public void testSUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes4() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// A period ending for the same rule.
    	subfieldList.add( new Subfield( 'q', "q data." ) );
    	subfieldList.add( new Subfield( 't', "t data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(800, '1', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // "q data." becomes "(q data).".
        assertEquals( "should have enclosed _q subfield in parens", "(q data).", subfieldTag.getSubfield( 'q' ).getData() );
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD --
    public void testSUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes1() throws Exception {
    	// Subfield d is the target here, between a and g, under a rule with the same ending set as
    	// the q rule above.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'd', "d data" ) );
    	subfieldList.add( new Subfield( 'g', "g data" ) );
        BibMarc marc = new BibMarc();        
        // A field with indicator '2' and a blank second indicator.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // "d data" becomes "(d data)".
        assertEquals( "should have enclosed _d subfield in parens", "(d data)", subfieldTag.getSubfield( 'd' ).getData() );
    }
    public void testSUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Comma ending on the d subfield.
    	subfieldList.add( new Subfield( 'd', "d data," ) );
    	subfieldList.add( new Subfield( 'g', "g data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // "d data," becomes "(d data),", the comma left outside.
        assertEquals( "should have enclosed _d subfield in parens", "(d data),", subfieldTag.getSubfield( 'd' ).getData() );
    }
    public void testSUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes3() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Space-semicolon ending on the d subfield.
    	subfieldList.add( new Subfield( 'd', "d data ;" ) );
    	subfieldList.add( new Subfield( 'g', "g data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // "d data ;" becomes "(d data) ;", keeping the space before the semicolon.
        assertEquals( "should have enclosed _d subfield in parens", "(d data) ;", subfieldTag.getSubfield( 'd' ).getData() );
    }
    public void testSUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD_Yes4() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Period ending on the d subfield.
    	subfieldList.add( new Subfield( 'd', "d data." ) );
    	subfieldList.add( new Subfield( 'g', "g data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(730, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD.punctuate(subfieldTag);        
        // "d data." becomes "(d data).".
        assertEquals( "should have enclosed _d subfield in parens", "(d data).", subfieldTag.getSubfield( 'd' ).getData() );
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD --
    public void testSUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_COLON_OR_SPACECOLON_OR_PERIOD_Yes1() throws Exception {
    	// Subfield g is the target, followed by p; this rule's allowed endings are comma, colon
    	// with or without a space before it, and period.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'g', "g data" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        // The same tag and indicators are used by the g tests and the first group of h tests.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "g data" becomes "(g data)".
        assertEquals( "should have enclosed _g subfield in parens", "(g data)", subfieldTag.getSubfield( 'g' ).getData() );
    }
    public void testSUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_COLON_OR_SPACECOLON_OR_PERIOD_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Comma ending on g.
    	subfieldList.add( new Subfield( 'g', "g data," ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "g data," becomes "(g data),".
        assertEquals( "should have enclosed _g subfield in parens", "(g data),", subfieldTag.getSubfield( 'g' ).getData() );
    }
    public void testSUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_COLON_OR_SPACECOLON_OR_PERIOD_Yes3() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Space-colon ending: a space then a colon.
    	subfieldList.add( new Subfield( 'g', "g data :" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // The pair stays outside as given: "g data :" becomes "(g data) :".
        assertEquals( "should have enclosed _g subfield in parens", "(g data) :", subfieldTag.getSubfield( 'g' ).getData() );
    }
    public void testSUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_COLON_OR_SPACECOLON_OR_PERIOD_Yes4() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// A bare colon with no space before it, a separate allowed ending from the space-colon
    	// case above.
    	subfieldList.add( new Subfield( 'g', "g data:" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // No space is added: "g data:" becomes "(g data):", so the output keeps whichever colon
        // form the input had.
        assertEquals( "should have enclosed _g subfield in parens", "(g data):", subfieldTag.getSubfield( 'g' ).getData() );
    }
    public void testSUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_COLON_OR_SPACECOLON_OR_PERIOD_Yes5() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Period ending on g.
    	subfieldList.add( new Subfield( 'g', "g data." ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "g data." becomes "(g data).".
        assertEquals( "should have enclosed _g subfield in parens", "(g data).", subfieldTag.getSubfield( 'g' ).getData() );
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD --
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD_Yes1() throws Exception {
    	// The h subfield is the target and square brackets are used instead of parentheses, with
    	// the same ending set as the g rule.
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'h', "h data" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        // The same tag and indicators as the g tests, so only the rule and target subfield change.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "h data" becomes "[h data]".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data]", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Comma ending on h.
    	subfieldList.add( new Subfield( 'h', "h data," ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "h data," becomes "[h data],".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data],", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD_Yes3() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Space-colon ending on h.
    	subfieldList.add( new Subfield( 'h', "h data :" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "h data :" becomes "[h data] :".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data] :", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD_Yes4() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Bare colon ending on h.
    	subfieldList.add( new Subfield( 'h', "h data:" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "h data:" becomes "[h data]:".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data]:", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD_Yes5() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Period ending on h.
    	subfieldList.add( new Subfield( 'h', "h data." ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(246, '2', ' ', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD.punctuate(subfieldTag);        
        // "h data." becomes "[h data].".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data].", subfieldTag.getSubfield( 'h' ).getData() );
    }

    // -- EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON --
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_Yes1() throws Exception {
    	// Square brackets on h again, under a rule that allows space-colon, space-slash, period or
    	// comma endings and leaves the data alone when it ends in "=" or ";".
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	subfieldList.add( new Subfield( 'h', "h data" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        // A field tag with '0' for both indicators, used by every test of this rule.
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // No ending mark: "h data" becomes "[h data]".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data]", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_Yes2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Space-colon ending under this rule.
    	subfieldList.add( new Subfield( 'h', "h data :" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // "h data :" becomes "[h data] :".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data] :", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_Yes3() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Space-slash ending, which only this rule's tests cover.
    	subfieldList.add( new Subfield( 'h', "h data /" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // The space and slash stay outside together: "h data /" becomes "[h data] /".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data] /", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_Yes4() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Period ending under this rule.
    	subfieldList.add( new Subfield( 'h', "h data." ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // "h data." becomes "[h data].".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data].", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_Yes5() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Comma ending under this rule.
    	subfieldList.add( new Subfield( 'h', "h data," ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // "h data," becomes "[h data],".
        assertEquals( "should have enclosed _h subfield in square brackets", "[h data],", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_No1() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Data ending in an equals sign, one of the two endings that stop the rule from acting.
    	subfieldList.add( new Subfield( 'h', "h data=" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // The value must come back exactly as given, "h data=", with no brackets added anywhere.
        assertEquals( "should not have enclosed _h subfield in square brackets", "h data=", subfieldTag.getSubfield( 'h' ).getData() );
    }
    public void testSUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON_No2() throws Exception {
    	List<Subfield> subfieldList = new ArrayList<>();
    	subfieldList.add( new Subfield( 'a', "a data" ) );
    	// Data ending in a bare semicolon with no space before it, the other ending that stops the
    	// rule.
    	subfieldList.add( new Subfield( 'h', "h data;" ) );
    	subfieldList.add( new Subfield( 'p', "p data" ) );
        BibMarc marc = new BibMarc();        
        BibSubfieldTag subfieldTag = (BibSubfieldTag) marc.createSubfieldTag(245, '0', '0', subfieldList);        
        com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON.punctuate(subfieldTag);        
        // The value must stay exactly "h data;"; the rule does not wrap the data or move the
        // semicolon.
        assertEquals( "should not have enclosed _h subfield in square brackets", "h data;", subfieldTag.getSubfield( 'h' ).getData() );
    }

    /**
     * Runs only this class by passing its fully qualified name as the sole argument to
     * DestinyTestRunner.main.
     */
    public static void main(String[] args) {
        String[] testCaseName = {EncloseSubfieldInMatchedPairOfCharactersTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }
    
    /**
     * Builds the Test that a JUnit runner gets when it asks this class for its suite.
     */
    public static Test suite() {
    	
    	//first, check the system property to see if a test type has been requested
    	String testType = System.getProperty("test_type"); 
    	// A new TestSuite starts with no tests, so its countTestCases() is 0.
    	TestSuite newSuite = new TestSuite(); 
    	// Because the new suite counts 0 cases, "countTestCases() < 1" holds and the branch runs
    	// whether or not test_type was set.
    	if ( testType!=null || newSuite == null || newSuite.countTestCases() < 1)
    	{
    		// The suite is replaced with the one DestinyTestCase.getSpecificTestMethods builds
    		// from this class.
    		newSuite = DestinyTestCase.getSpecificTestMethods( EncloseSubfieldInMatchedPairOfCharactersTest.class );
    	}
    	// The returned suite is the one built in the branch above, since the branch always runs.
    	return newSuite;
	}
    
}
