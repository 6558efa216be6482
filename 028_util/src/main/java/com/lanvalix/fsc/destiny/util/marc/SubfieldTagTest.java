/*
 * Unit tests that pin down how MARC subfield tags order, punctuate, display, sort and index their
 * subfields. Most tests build a tag either directly through a tag-specific constructor or through
 * BibMarc.createSubfieldTag, add Subfield objects, call one operation and then compare exact
 * strings or list positions. Several tests add tags to a BibMarc and read them back with getTag,
 * so they also check that changes made through updateSubfield and updateTag reach the record. The
 * suite method hands the class to getSpecificTestMethods, and main configures the environment
 * before running the class through DestinyTestRunner.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test class for <code>SubfieldTag</code>
 *
 */
public class SubfieldTagTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Constructor for SubfieldTagTest.
     * @param name
     */
    public SubfieldTagTest(String name) {
        // The name goes to the DestinyTestCase constructor unchanged, and each instance is built
        // with it.
        super(name);
    }

    /**
     * @throws java.lang.Exception
     * @see junit.framework.TestCase#setUp()
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @throws java.lang.Exception
     * @see junit.framework.TestCase#tearDown()
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Builds a 245 tag holding a, p and n, then inserts codes one at a time and checks the whole
     * list after each step. The resulting order is a, h, b, c, p, n, and m ends up after n. A code
     * that is already present is replaced where it stands, so the count stays the same.
     */
    public void testAddModifySubfieldWithProperOrder() throws Exception {
        List subfields = new ArrayList();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('p', "p data"));
        subfields.add(new Subfield('n', "n data"));
        SubfieldTag tag = new BibSubfieldTag245(0, 0, '1', '0', subfields);
        // 'b' is not present yet, so it is inserted after 'a' and before 'p' rather than at the
        // end, and the size grows from 3 to 4.
        tag.addModifySubfieldWithProperOrder(new Subfield('b', "b data"));
        assertEquals(4, tag.getAllSubfields().size());
        assertEquals('a', tag.getAllSubfields().get(0).getCode());
        assertEquals("a data", tag.getAllSubfields().get(0).getData());
        assertEquals('b', tag.getAllSubfields().get(1).getCode());
        assertEquals("b data", tag.getAllSubfields().get(1).getData());
        assertEquals('p', tag.getAllSubfields().get(2).getCode());
        assertEquals("p data", tag.getAllSubfields().get(2).getData());
        assertEquals('n', tag.getAllSubfields().get(3).getCode());
        assertEquals("n data", tag.getAllSubfields().get(3).getData());

        // the existing 'b' subfield should be replaced
        tag.addModifySubfieldWithProperOrder(new Subfield('b', "more b data"));
        assertEquals(4, tag.getAllSubfields().size());
        assertEquals('a', tag.getAllSubfields().get(0).getCode());
        assertEquals("a data", tag.getAllSubfields().get(0).getData());
        assertEquals('b', tag.getAllSubfields().get(1).getCode());
        assertEquals("more b data", tag.getAllSubfields().get(1).getData());
        assertEquals('p', tag.getAllSubfields().get(2).getCode());
        assertEquals("p data", tag.getAllSubfields().get(2).getData());
        assertEquals('n', tag.getAllSubfields().get(3).getCode());
        assertEquals("n data", tag.getAllSubfields().get(3).getData());
        
        // 'c' goes between 'b' and 'p', so the positions of 'p' and 'n' each move down by one.
        tag.addModifySubfieldWithProperOrder(new Subfield('c', "c data"));
        assertEquals(5, tag.getAllSubfields().size());
        assertEquals('a', tag.getAllSubfields().get(0).getCode());
        assertEquals("a data", tag.getAllSubfields().get(0).getData());
        assertEquals('b', tag.getAllSubfields().get(1).getCode());
        assertEquals("more b data", tag.getAllSubfields().get(1).getData());
        assertEquals('c', tag.getAllSubfields().get(2).getCode());
        assertEquals("c data", tag.getAllSubfields().get(2).getData());
        assertEquals('p', tag.getAllSubfields().get(3).getCode());
        assertEquals("p data", tag.getAllSubfields().get(3).getData());
        assertEquals('n', tag.getAllSubfields().get(4).getCode());
        assertEquals("n data", tag.getAllSubfields().get(4).getData());
        
        
        // 'h' is placed right after 'a' and ahead of 'b', which shows the insertion point follows
        // a per-code order and not alphabetical order.
        tag.addModifySubfieldWithProperOrder(new Subfield('h', "h data"));
        assertEquals(6, tag.getAllSubfields().size());
        assertEquals('a', tag.getAllSubfields().get(0).getCode());
        assertEquals("a data", tag.getAllSubfields().get(0).getData());
        assertEquals('h', tag.getAllSubfields().get(1).getCode());
        assertEquals("h data", tag.getAllSubfields().get(1).getData());
        assertEquals('b', tag.getAllSubfields().get(2).getCode());
        assertEquals("more b data", tag.getAllSubfields().get(2).getData());
        assertEquals('c', tag.getAllSubfields().get(3).getCode());
        assertEquals("c data", tag.getAllSubfields().get(3).getData());
        assertEquals('p', tag.getAllSubfields().get(4).getCode());
        assertEquals("p data", tag.getAllSubfields().get(4).getData());
        assertEquals('n', tag.getAllSubfields().get(5).getCode());
        assertEquals("n data", tag.getAllSubfields().get(5).getData());
        
        // 'm' lands after 'n' at index 6, at the end of the list.
        tag.addModifySubfieldWithProperOrder(new Subfield('m', "m data"));
        assertEquals(7, tag.getAllSubfields().size());
        assertEquals('a', tag.getAllSubfields().get(0).getCode());
        assertEquals("a data", tag.getAllSubfields().get(0).getData());
        assertEquals('h', tag.getAllSubfields().get(1).getCode());
        assertEquals("h data", tag.getAllSubfields().get(1).getData());
        assertEquals('b', tag.getAllSubfields().get(2).getCode());
        assertEquals("more b data", tag.getAllSubfields().get(2).getData());
        assertEquals('c', tag.getAllSubfields().get(3).getCode());
        assertEquals("c data", tag.getAllSubfields().get(3).getData());
        assertEquals('p', tag.getAllSubfields().get(4).getCode());
        assertEquals("p data", tag.getAllSubfields().get(4).getData());
        assertEquals('n', tag.getAllSubfields().get(5).getCode());
        assertEquals("n data", tag.getAllSubfields().get(5).getData());
        assertEquals('m', tag.getAllSubfields().get(6).getCode());
        assertEquals("m data", tag.getAllSubfields().get(6).getData());
    }

    /**
     * The quasi-MARC display is the tag number, a space, the two indicator characters, and then
     * each subfield as an underscore, its code and its data. Subfields appear in stored order, so
     * z, 2 and a are not re-sorted.
     */
    public void testDisplayQuasiMicrolif() throws Exception{
        List subfields = new ArrayList();
        subfields.add(new Subfield('z', "Zombo"));
        subfields.add(new Subfield('2', "sears"));
        subfields.add(new Subfield('a', "Alpha Noodle-Brain"));
        SubfieldTag tag = new BibSubfieldTag600(0, 0, '1', '2', subfields);
        assertEquals("600 12_zZombo_2sears_aAlpha Noodle-Brain", tag.getDisplayableQuasiMicrolif());
        // The same list object is reused, so clearing it gives the next tag no subfields.
        subfields.clear();
        //test a tag without subfields and with blank indicators
        tag = new BibSubfieldTag600(0, 0, ' ', ' ', subfields);
        // With no subfields and blank indicators, the result is "600", one space and two blank
        // indicator characters, six characters in all.
        assertEquals("600   ", tag.getDisplayableQuasiMicrolif());
    }

    /**
     * Only one trailing character is removed per call. For "asdf " the space goes, while for "asdf
     * &" the ampersand goes and the space before it stays, which gives "asdf ".
     */
    public void testStripTrailingPuncuation() throws Exception {
        Assert.assertEquals("asdf", SubfieldTag.stripTrailingPuncuation("asdf"));
        Assert.assertEquals("asdf", SubfieldTag.stripTrailingPuncuation("asdf "));
        Assert.assertEquals("asdf ", SubfieldTag.stripTrailingPuncuation("asdf &"));
    }

    /**
     * Subfield must keep its data exactly as given. Trailing spaces, inner runs of spaces and data
     * made only of spaces all come back from getData unchanged.
     */
    public void testDoesNotStripTrailingSpaces() throws Exception {
        Subfield sub = new Subfield('z', "Zombo");
        assertEquals("Zombo", sub.getData());

        sub = new Subfield('z', "Zombo ");
        assertEquals("Zombo ", sub.getData());

        sub = new Subfield('z', "Zombo                   ");
        assertEquals("Zombo                   ", sub.getData());

        sub = new Subfield('z', "Zombo                   1");
        assertEquals("Zombo                   1", sub.getData());

        sub = new Subfield('z', "                ");
        assertEquals("                ", sub.getData());

    }


    /**
     * isPunctuationToStrip is checked against the same exclusion string for every character. Each
     * character that appears in that string gives false, and so does the letter 'a', while '{',
     * which is not in the string, gives true. '?' is asserted twice with the same result.
     */
    public void testBuildSortableNullReturn() throws Exception {
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('a', "\":;,.!?)}]-"));
        Assert.assertEquals(true, SubfieldTag.isPunctuationToStrip('{', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('?', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip(':', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip(';', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip(',', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('.', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('!', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('?', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip(')', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('}', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip(']', "\":;,.!?)}]-"));
        Assert.assertEquals(false, SubfieldTag.isPunctuationToStrip('-', "\":;,.!?)}]-"));
    }

    /**
     * addSubfields takes a string of subfield XML elements and adds one subfield per element to an
     * 852 tag that starts empty. Each code, including the digits '9' and '5', must then be found
     * by getSubfield.
     */
    public void testAddSubfieldsXML() throws Exception {
    	final String ADDITIONAL_SUBFIELDS = "<subfield code=\"a\">a</subfield>" +
				"<subfield code=\"9\">9</subfield>" +
				"<subfield code=\"5\">5</subfield>";

    	BibMarc marc = new BibMarc();
    	SubfieldTag tag = marc.createSubfieldTag(852, ' ', ' ');

    	tag.addSubfields(ADDITIONAL_SUBFIELDS);
    	assertNotNull("subfield 'a'", tag.getSubfield('a'));
    	assertNotNull("subfield '9'", tag.getSubfield('9'));
    	assertNotNull("subfield '5'", tag.getSubfield('5'));
    }

	/**
	 * For a 300 tag the punctuation of each subfield depends on which subfield follows it. An 'a'
	 * directly before 'e' gets " +", an 'a' before 'c' gets " ;", a 'c' before 'e' gets " +", and
	 * the final 'e' always ends with a period.
	 */
	public void testPunctuate300Tag() throws Exception {
		
		BibMarc marc = new BibMarc();
		
		// total punctuate
        SubfieldTag tag = marc.createSubfieldTag(300, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Poop"));
        tag.addSubfield(new Subfield('e', "King shiznit"));
        tag.punctuateMe();
        assertEquals("Poop +", tag.getSubfield('a').getData());
        assertEquals("King shiznit.", tag.getSubfield('e').getData());

		// only the final _e
        tag = marc.createSubfieldTag(300, ' ', ' ');
        tag.addSubfield(new Subfield('e', "King shiznit"));
        tag.punctuateMe();
        assertEquals("King shiznit.", tag.getSubfield('e').getData());
        
        // total complete
        tag = marc.createSubfieldTag(300, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Poop"));
        tag.addSubfield(new Subfield('c', "29 cm."));
        tag.addSubfield(new Subfield('e', "King shiznit"));
        tag.punctuateMe();
        assertEquals("Poop ;", tag.getSubfield('a').getData());
        // The 'c' data already ends in a period ("29 cm."), and the " +" is still added after it,
        // because it is followed by 'e'.
        assertEquals("29 cm. +", tag.getSubfield('c').getData());
        assertEquals("King shiznit.", tag.getSubfield('e').getData());
        
	}

    /**
     * punctuateMe wraps each 'h' of a 246 tag in square brackets and leaves 'a' as it is. Data
     * that already starts and ends with brackets must not be bracketed a second time.
     */
    public void testAddBracesAround246h() throws Exception {

        BibMarc marc = new BibMarc();

        // everything is right the way it should be
        SubfieldTag tag = marc.createSubfieldTag(246, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Testament"));
        tag.addSubfield(new Subfield('h', "King shiznit"));
        tag.punctuateMe();
        assertEquals("Testament", tag.getSubfield('a').getData());
        assertEquals("[King shiznit]", tag.getSubfield('h').getData());

        // test edge case where _h
        // already has brackets around it.
        tag = marc.createSubfieldTag(246, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Testament"));
        tag.addSubfield(new Subfield('h', "King shiznit"));
        tag.addSubfield(new Subfield('h', "[Already bracketed]"));
        tag.punctuateMe();
        assertEquals("Testament", tag.getSubfield('a').getData());
        // getSubfields returns every 'h' in stored order, so index 0 is the one that was added
        // first.
        List subfields = tag.getSubfields('h');
        assertEquals("Should be 2 _h subfields", 2, subfields.size());
        assertEquals("[King shiznit]", ((Subfield)subfields.get(0)).getData());
        assertEquals("[Already bracketed]", ((Subfield)subfields.get(1)).getData());
    }

	/**
	 * In a 440 tag, 'a' ends with a period when 'p' or 'n' follows it and with a comma when 'x'
	 * follows it. 'n' before 'p' gets a comma, and 'x' or 'p' before 'v' gets " ;". The last
	 * subfield, including a lone 'a', gets nothing added.
	 */
	public void testPunctuate440Tag() throws Exception {
		
		BibMarc marc = new BibMarc();
		
        SubfieldTag tag = marc.createSubfieldTag(440, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Wiley series in probability and statistics"));
        tag.addSubfield(new Subfield('p', "Applied probability and statistics"));
        tag.punctuateMe();
        assertEquals("Wiley series in probability and statistics.", tag.getSubfield('a').getData());
        assertEquals("Applied probability and statistics", tag.getSubfield('p').getData());

        tag = marc.createSubfieldTag(440, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Annals of the New York Academy of Sciences"));
        tag.addSubfield(new Subfield('x', "0077-8923"));
        tag.addSubfield(new Subfield('v', "v. 498"));
        tag.punctuateMe();
        assertEquals("Annals of the New York Academy of Sciences,", tag.getSubfield('a').getData());
        assertEquals("0077-8923 ;", tag.getSubfield('x').getData());
        assertEquals("v. 498", tag.getSubfield('v').getData());
        
        tag = marc.createSubfieldTag(440, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Journal of polymer science"));
        tag.addSubfield(new Subfield('n', "Part C"));
        tag.addSubfield(new Subfield('p', "Polymer symposia"));
        tag.addSubfield(new Subfield('v', "no. 39"));
        tag.punctuateMe();
        assertEquals("Journal of polymer science.", tag.getSubfield('a').getData());
        assertEquals("Part C,", tag.getSubfield('n').getData());
        assertEquals("Polymer symposia ;", tag.getSubfield('p').getData());
        assertEquals("no. 39", tag.getSubfield('v').getData());

        tag = marc.createSubfieldTag(440, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Journal of polymer science"));
        tag.punctuateMe();
        assertEquals("Journal of polymer science", tag.getSubfield('a').getData());

        
        
	}
	
	/**
	 * The same quoted text goes through two tag numbers. A 500 tag leaves it alone even though it
	 * ends in a quote, while a 520 tag still adds a period after the closing quote, giving ".\".".
	 */
	public void testPunctuate500Tag() throws Exception {
		
		BibMarc marc = new BibMarc();

        // a '500' tag keeps its data as is, a '520' tag gets a trailing period
        SubfieldTag tag = marc.createSubfieldTag(500, ' ', ' ');
        tag.addSubfield(new Subfield('a', "\"Journal of polymer science.\""));
        tag.punctuateMe();
        assertEquals("\"Journal of polymer science.\"", tag.getSubfield('a').getData());
        
        tag = marc.createSubfieldTag(520, ' ', ' ');
        tag.addSubfield(new Subfield('a', "\"Journal of polymer science.\""));
        tag.punctuateMe();
        assertEquals("\"Journal of polymer science.\".", tag.getSubfield('a').getData());
    }

    /**
     * For a 600 tag a trailing comma on 'a' is removed when 'b' follows it, 'b' and 'c' end with a
     * comma whether or not they had one, and the final 'd' gets a period. Both input sets
     * therefore give the same four results.
     */
    public void testPunctuate600TagSpecialCondition () throws Exception {

        ArrayList list = new ArrayList();
        list.add(new Subfield('a', "Mary,"));
        list.add(new Subfield('b', "I,"));
        list.add(new Subfield('c', "Queen of England,"));
        list.add(new Subfield('d', "1808-1873"));

        BibSubfieldTag600 tag = new BibSubfieldTag600(0, 0,
                                                      ' ', ' ', list);
        tag.punctuateMe();

        assertEquals("Mary", tag.getSubfield('a').getData());
        assertEquals("I,", tag.getSubfield('b').getData());
        assertEquals("Queen of England,", tag.getSubfield('c').getData());
        assertEquals("1808-1873.", tag.getSubfield('d').getData());
        
        // The list is cleared and refilled, then handed to a new tag; the earlier tag's results
        // were already checked.
        list.clear();
        list.add(new Subfield('a', "Mary"));
        list.add(new Subfield('b', "I"));
        list.add(new Subfield('c', "Queen of England"));
        list.add(new Subfield('d', "1808-1873"));
        
        
        tag = new BibSubfieldTag600(0, 0,
                                                      ' ', ' ', list);
        tag.punctuateMe();

        assertEquals("Mary", tag.getSubfield('a').getData());
        assertEquals("I,", tag.getSubfield('b').getData());
        assertEquals("Queen of England,", tag.getSubfield('c').getData());
        assertEquals("1808-1873.", tag.getSubfield('d').getData());

        // When 'd' follows 'a' directly, 'a' gets a comma. A 'd' ending in a hyphen ("1984-") gets
        // no period, and the 'x' subfields before the trailing '2' are left unchanged, including
        // "Iago!".
        list.clear();
        list.add(new Subfield('a', "Shakes"));
        list.add(new Subfield('d', "1984-"));
        list.add(new Subfield('x', "Characters"));
        list.add(new Subfield('x', "Iago!"));
        list.add(new Subfield('2', "sears"));

        tag = new BibSubfieldTag600(0, 0,
                                                      ' ', ' ', list);
        tag.punctuateMe();
        
        assertEquals("Shakes,", tag.getSubfield('a').getData());
        assertEquals("1984-", tag.getSubfield('d').getData());
        List lister = tag.getSubfields('x');
        assertEquals("Characters", ((Subfield)lister.get(0)).getData());
        assertEquals("Iago!", ((Subfield)lister.get(1)).getData());
        
    }

    public void testNormalizationWithTurkishChars() throws Exception {
        String[] stringA = {"\u00E2", "\u00C2"};
        String[] stringC = {"\u00E7", "\u00C7"};
        String[] stringG = {"\u011F", "\u011E"};
        String[] stringI = {"\u00EE", "\u00CE", "\u0131", "\u0130"};
        String[] stringO = {"\u00F6", "\u00D6"};
        String[] stringS = {"\u015F", "\u015E"};
        String[] stringU = {"\u00FB", "\u00DB", "\u00FC"};

        validateArray(stringA , "A");
        validateArray(stringC , "C");
        validateArray(stringG , "G");
        validateArray(stringI , "I");
        validateArray(stringO , "O");
        validateArray(stringS , "S");
        validateArray(stringU , "U");
    }

    /**
     * Skip the nonfiling indicator when inserting words into the keywords field
     * @throws Exception
     */
    public void testGetKeywordsSplitsWordsBasedOnNonfilingIndicatorOf245() throws Exception {
        List subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        SubfieldTag tag = new BibSubfieldTag245(0, 0, ' ', '2', subs);
        String result = tag.getKeywords(false);
        assertEquals("L TEST", result);

        subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        tag = new BibSubfieldTag245(0, 0, ' ', '6', subs);
        result = tag.getKeywords(false);
        assertEquals("LTEST", result);

        subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        tag = new BibSubfieldTag245(0, 0, ' ', ' ', subs);
        result = tag.getKeywords(false);
        assertEquals("LTEST", result);

        subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        tag = new BibSubfieldTag245(0, 0, ' ', 'w', subs);
        result = tag.getKeywords(false);
        assertEquals("LTEST", result);

        subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        tag = new BibSubfieldTag245(0, 0, ' ', '0', subs);
        result = tag.getKeywords(false);
        assertEquals("LTEST", result);

        // The space already separates "un" and "test", so indicator '3' changes only the case
        // here.
        subs = new ArrayList();
        subs.add(new Subfield('a', "un test"));
        tag = new BibSubfieldTag245(0, 0, ' ', '3', subs);
        result = tag.getKeywords(false);
        assertEquals("UN TEST", result);

        // The same data and indicator on a 600 tag gives "LTEST", so this splitting happens only
        // on the 245 tag.
        subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        tag = new BibSubfieldTag600(0, 0, ' ', '2', subs);
        result = tag.getKeywords(false);
        assertEquals("LTEST", result);

        // Only the first subfield is split by the indicator; the second 'a'-like text in 'b' is
        // joined as "LTEST", giving "L TEST LTEST".
        subs = new ArrayList();
        subs.add(new Subfield('a', "l'test"));
        subs.add(new Subfield('b', "l'test"));
        tag = new BibSubfieldTag245(0, 0, ' ', '2', subs);
        result = tag.getKeywords(false);
        assertEquals("L TEST LTEST", result);
    }

    /**
     * Of the three subfields in a 690 tag, only 'a' appears in the keywords; the '2' and '5' data
     * ("Sears", "Destiny(108)") are left out.
     */
    public void testGetKeywordsRemovesSiteSpecificSubField() throws Exception {
        List subs = new ArrayList();
        subs.add(new Subfield('a', "Subjectx"));
        subs.add(new Subfield('2', "Sears"));
        subs.add(new Subfield('5', "Destiny(108)"));
        SubfieldTag tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', subs);
        String result = tag.getKeywords(false);
        assertEquals("SUBJECTX", result);
    }

    /**
     * A new 245 tag with blank indicators is built for each string, so one failing form does not
     * affect the next. This calls the no-argument getKeywords, unlike the tests above, which pass
     * false.
     */
    private void validateArray(String[] testString, String expectedString){
        for(int i = 0; i < testString.length; i++){
            ArrayList list = new ArrayList();
            list.add(new Subfield('a', testString[i]));
            BibSubfieldTag tag = new BibSubfieldTag245(0, 0, ' ', ' ', list);
            assertEquals("Should be " + expectedString + ".", expectedString, tag.getKeywords());
        }
    }

    /**
     * getDisplayable joins subfields with single spaces, collapses runs of spaces inside and at
     * the start of data, and removes the trailing " /" from the last subfield. "Sphere:" keeps its
     * colon because it is not the last subfield.
     */
    public void testGetSubfieldTagDisplayable() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        Subfield sub = new Subfield('a', "Sphere:");
        SubfieldTag tag = marc.createSubfieldTag(999, '1', '5', sub);
        sub = new Subfield('b', "   All    about circles.");
        tag.addSubfield(sub);
        sub = new Subfield('c', "Michael Crichton /");
        tag.addSubfield(sub);
        marc.addTag(tag);
        
        //this is the 'standard' marc tag
        //we removed last char of the subject(if it is punction)
        String dispTag = tag.getDisplayable();
        assertEquals("Sphere: All about circles. Michael Crichton", dispTag);
        
        //test to verify trailing spaces are zapped
        sub = new Subfield('a', "Sphere: ");
        tag = marc.createSubfieldTag(999, '1', '5', sub);
        dispTag = tag.getDisplayable();
        assertEquals("trailing spaces not zapped", "Sphere:", dispTag);

        // assure that any null/empty/blank strings do not contribute trailing spaces
        // and that the field itself does not end in trailing spaces
       sub = new Subfield('a', "Sphere: ");
       tag = marc.createSubfieldTag(999, '1', '5', sub);
       sub = new Subfield('b', "");
       tag.addSubfield(sub);
       dispTag = tag.getDisplayable();
       assertEquals("trailing spaces not zapped", "Sphere:", dispTag);

        // don't strip trailing punctuation for 245 tag
        tag = marc.createSubfieldTag(245, ' ', ' ');
        tag.addSubfield(new Subfield('a', "Sphere:"));
        tag.addSubfield(new Subfield('b', "   All    about circles."));
        tag.addSubfield(new Subfield('c', "Michael Crichton"));
        dispTag = tag.getDisplayable(2, true);
        assertEquals("Sphere: All about circles.", dispTag);

        // only some subfields of a 100 tag are displayed
        tag = marc.createSubfieldTag(100, ' ', ' ');
        tag.addSubfield(new Subfield('a', "a"));
        tag.addSubfield(new Subfield('b', "b"));
        tag.addSubfield(new Subfield('c', "c"));
        tag.addSubfield(new Subfield('d', "d"));
        tag.addSubfield(new Subfield('e', "e"));
        tag.addSubfield(new Subfield('f', "f"));
        tag.addSubfield(new Subfield('g', "g"));
        tag.addSubfield(new Subfield('q', "q!"));
        dispTag = tag.getDisplayable(2, true);
        assertEquals("a b c d q!", dispTag);
   }    
    
    
    /**
     * The expected sort key holds 'a', 'b' and 'p' in upper case, separated by single spaces,
     * while 'c' and 'h' are left out.
     */
    public void testGetSortableOn245Tag() throws Exception {
        BibMarc bibMarc = new BibMarc();
        bibMarc.setCharacterCodingScheme(' ');
        SubfieldTag tag = bibMarc.createSubfieldTag(245, '0', '0');
        tag.addSubfield(new Subfield('a', "apples"));
        tag.addSubfield(new Subfield('b', "oranges"));
        tag.addSubfield(new Subfield('c', "pears"));
        tag.addSubfield(new Subfield('h', "peaches"));
        tag.addSubfield(new Subfield('p', "alpha"));
        assertEquals("Only a and b are indexed subfields", "APPLES ORANGES ALPHA", tag.getSortable());
    }
    
    /**
     * For 245, 240 and 440 the second indicator gives how many leading characters to skip before
     * building the sort key. '4' drops "The ", '2' drops "A " and '9' drops "12345678 ", and each
     * leaves "SCIENCE FICTION DAILY".
     */
    public void testNonfilingCharacters() throws Exception {
        BibMarc bibMarc = new BibMarc();
        bibMarc.setCharacterCodingScheme(' ');
        SubfieldTag tag = bibMarc.createSubfieldTag(245, '0', '4');      
        Subfield sub = new Subfield('a',"The Science fiction daily");
        tag.addSubfield(sub);
        assertEquals("The nonfiling characters must be removed", "SCIENCE FICTION DAILY", tag.getSortable());
        
        tag = bibMarc.createSubfieldTag(240, '0', '2');
        sub = new Subfield('a',"A Science fiction daily");
        tag.addSubfield(sub);
        assertEquals("The nonfiling characters must be removed", "SCIENCE FICTION DAILY", tag.getSortable());
        
        tag = bibMarc.createSubfieldTag(440, '0', '9');
        sub = new Subfield('a',"12345678 Science fiction daily");
        tag.addSubfield(sub);
        assertEquals("The nonfiling characters must be removed", "SCIENCE FICTION DAILY", tag.getSortable());
        
        // "Sphere" has only six characters, fewer than the nine the indicator asks for, so nothing
        // is removed.
        tag = bibMarc.createSubfieldTag(245, '0', '9');
        sub = new Subfield('a',"Sphere");
        tag.addSubfield(sub);
        assertEquals("Sortable title will be left alone when nonfiling is invalid", "SPHERE", tag.getSortable());
               
        // ensure that tags with indicator '9' nonfiling characters will not drop the first charcter
        tag = bibMarc.createSubfieldTag(245, '9', '0');
        sub = new Subfield('a',"Sphere");
        tag.addSubfield(sub);
        assertEquals("Sortable title will be empty", "SPHERE", tag.getSortable());
        
        // 130, 730 and 740 tags take their nonfiling characters from the first indicator
        tag = bibMarc.createSubfieldTag(130, '4', '0');
        sub = new Subfield('a',"The Science fiction daily");
        tag.addSubfield(sub);
        assertEquals("The nonfiling characters must be removed", "SCIENCE FICTION DAILY", tag.getSortable());
        
        tag = bibMarc.createSubfieldTag(730, '2', '0');
        sub = new Subfield('a',"A Science fiction daily");
        tag.addSubfield(sub);
        assertEquals("The nonfiling characters must be removed", "SCIENCE FICTION DAILY", tag.getSortable());
        
        tag = bibMarc.createSubfieldTag(740, '9', '0');
        sub = new Subfield('a',"12345678 Science fiction daily");
        tag.addSubfield(sub);
        assertEquals("The nonfiling characters must be removed", "SCIENCE FICTION DAILY", tag.getSortable());
        
        // ensure that tags with first indicator 0 will NOT drop the first charcter
        tag = bibMarc.createSubfieldTag(130, '0', '9');
        sub = new Subfield('a', "Sphere");
        tag.addSubfield(sub);
        assertEquals("Sortable title will be empty", "SPHERE", tag.getSortable());
    }        
    
    /**
     * In the sort key, text is upper-cased, punctuation such as ':' and '.' is dropped, and
     * numbers are zero-padded. "2001" becomes "0000002001" and "1" becomes "0000000001", while the
     * ten-digit "1234567891" and the eleven-digit "12345678912" stay as they are. "23.34" becomes
     * "000000002334", which matches padding "23" to ten digits and appending "34".
     */
    public void testGetSubfieldTagSortable() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        Subfield sub = new Subfield('a', "Sphere 2001:");
        SubfieldTag tag = marc.createSubfieldTag(999, '1', '5', sub);
        sub = new Subfield('b', "All about 1 circles 1234567891.");
        tag.addSubfield(sub);
        sub = new Subfield('c', "Michael 23.34 Crichton 12345678912");
        tag.addSubfield(sub);
        marc.addTag(tag);
        
        //this is the 'standard' marc tag
        String dispTag = tag.getSortable();
        assertEquals("SPHERE 0000002001 ALL ABOUT 0000000001 CIRCLES 1234567891 MICHAEL 000000002334 CRICHTON 12345678912",
                dispTag);
        
        //test to verify trailing spaces are zapped
        sub = new Subfield('a', "Sphere: ");
        tag = marc.createSubfieldTag(999, '1', '5', sub);
        dispTag = tag.getSortable();
        assertEquals("trailing spaces not zapped", "SPHERE", dispTag);

        // assure that any null/empty/blank strings do not contribute trailing spaces
        // and that the field itself does not end in trailing spaces
        sub = new Subfield('a', "Sphere: ");
        tag = marc.createSubfieldTag(999, '1', '5', sub);
        sub = new Subfield('b', "");
        tag.addSubfield(sub);
        dispTag = tag.getSortable();
        assertEquals("trailing spaces not zapped", "SPHERE", dispTag);
    }
    
    /**
     * A 245 tag gets three 'k' subfields mixed among a, b and c, and a 600 tag is added as well,
     * so getTag(245) must pick the right tag out of the record.
     */
    public void testGetAllSubfields() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        Subfield sub = new Subfield('a', "Sphere");
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
        sub = new Subfield('k', "Book");
        tag.addSubfield(sub);
        sub = new Subfield('b', "Remainder of Title");
        tag.addSubfield(sub);
        sub = new Subfield('k', "Hardcover");
        tag.addSubfield(sub);
        sub = new Subfield('c', "Responsibility");
        tag.addSubfield(sub);
        sub = new Subfield('k', "Another form");
        tag.addSubfield(sub);
        marc.addTag(tag);
        
        sub = new Subfield('a', "Science fiction");
        tag = marc.createSubfieldTag(600, '0', '0', sub);
        marc.addTag(tag);
        
        // first, we'll test retrieving instances of a single type of Subfield
        // through the getSubfields(char c) method
        tag = (SubfieldTag)marc.getTag(245);
        ArrayList subList = (ArrayList)tag.getSubfields('a');
        assertEquals("We should have returned 1 subfield a", 1, subList.size());
        assertEquals("Sphere", ((Subfield)subList.get(0)).getData());
        assertEquals('a', ((Subfield)subList.get(0)).getCode());
        
        // getSubfields('k') returns every 'k' in the order it was added, and subfields with other
        // codes are not included.
        subList = (ArrayList)tag.getSubfields('k');
        assertEquals("We should have returned 3 subfield k", 3, subList.size());
        assertEquals("Book", ((Subfield)subList.get(0)).getData());
        assertEquals('k', ((Subfield)subList.get(0)).getCode());
        assertEquals("Hardcover", ((Subfield)subList.get(1)).getData());
        assertEquals('k', ((Subfield)subList.get(1)).getCode());
        assertEquals("Another form", ((Subfield)subList.get(2)).getData());
        assertEquals('k', ((Subfield)subList.get(2)).getCode());
        
        // now, we'll test retrieving all Subfields through the getAllSubfields() method.
        // note also that this test verifies that changing the Subfields returned in the List
        // returned from getAllSubfields is not reflected in the tag
        subList = (ArrayList)tag.getAllSubfields();
        sub = (Subfield)subList.get(0);
        sub.setData("The Andromeda Strain");
        sub.setCode('b');
        subList.clear();
        
        // we now use getAllSubfields again to make sure that clearing the returned List
        // returns to us a List that is refreshed with all subfield data.
        subList = (ArrayList)tag.getAllSubfields();
        // All six subfields come back in insertion order, with the three 'k' entries still at
        // indexes 1, 3 and 5.
        assertEquals("We should have returned 6 subfields", 6, subList.size());
        assertEquals("Sphere", ((Subfield)subList.get(0)).getData());
        assertEquals('a', ((Subfield)subList.get(0)).getCode());
        assertEquals("Book", ((Subfield)subList.get(1)).getData());
        assertEquals('k', ((Subfield)subList.get(1)).getCode());
        assertEquals("Remainder of Title", ((Subfield)subList.get(2)).getData());
        assertEquals('b', ((Subfield)subList.get(2)).getCode());
        assertEquals("Hardcover", ((Subfield)subList.get(3)).getData());
        assertEquals('k', ((Subfield)subList.get(3)).getCode());
        assertEquals("Responsibility", ((Subfield)subList.get(4)).getData());
        assertEquals('c', ((Subfield)subList.get(4)).getCode());
        assertEquals("Another form", ((Subfield)subList.get(5)).getData());
        assertEquals('k', ((Subfield)subList.get(5)).getCode());
    }
    
    /**
     * Deletes the middle 'k' ("Hardcover"). The list fetched before the delete keeps its three
     * entries, while the tag drops from six subfields to five and a fresh getSubfields('k')
     * returns only "Book" and "Another form".
     */
    public void testDeleteSubfield() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        Subfield sub = new Subfield('a', "Sphere");
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
        sub = new Subfield('k', "Book");
        tag.addSubfield(sub);
        sub = new Subfield('b', "Remainder of Title");
        tag.addSubfield(sub);
        sub = new Subfield('k', "Hardcover");
        tag.addSubfield(sub);
        sub = new Subfield('c', "Responsibility");
        tag.addSubfield(sub);
        sub = new Subfield('k', "Another form");
        tag.addSubfield(sub);
        marc.addTag(tag);
        
        sub = new Subfield('a', "Science fiction");
        tag = marc.createSubfieldTag(600, '0', '0', sub);
        marc.addTag(tag);
        
        tag = (SubfieldTag)marc.getTag(245);
        List subList = tag.getSubfields('k');
        assertEquals("We should have 3 'k's in the List", 3, subList.size());
        
        sub = (Subfield)subList.get(1);
        tag.deleteSubfield(sub);
        assertEquals("We should still have 3 'k's in the List", 3, subList.size());
        assertEquals("The tag should contain five subfields", 5, tag.getAllSubfields().size());
        subList = tag.getSubfields('k');
        assertEquals("There should only be 2 'k's left.", 2, subList.size());
        
        sub = (Subfield)subList.get(0);
        assertEquals("Book", sub.getData());
        sub = (Subfield)subList.get(1);
        assertEquals("Another form", sub.getData());
    }
    
    public void testUpdateSubfield() throws Exception {
        BibMarc marc = new BibMarc();
        marc.setCharacterCodingScheme(' ');
        Subfield sub = new Subfield('a', "Sphere");
        SubfieldTag tag = marc.createSubfieldTag(245, '1', '5', sub);
        sub = new Subfield('k', "Book");
        tag.addSubfield(sub);
        sub = new Subfield('b', "Remainder of Title");
        tag.addSubfield(sub);
        sub = new Subfield('k', "Hardcover");
        tag.addSubfield(sub);
        sub = new Subfield('c', "Responsibility");
        tag.addSubfield(sub);
        sub = new Subfield('k', "Another form");
        tag.addSubfield(sub);
        marc.addTag(tag);
        
        sub = new Subfield('a', "Science fiction");
        tag = marc.createSubfieldTag(600, '0', '0', sub);
        marc.addTag(tag);
        
        // here we'll grab a tag, pull out the subfield 'a', and update the
        // value.
        tag = (SubfieldTag)marc.getTag(245);
        List subList = tag.getSubfields('a');
        assertEquals("There is only one 'a' subfield", 1, subList.size());
        sub = (Subfield)subList.get(0);
        sub.setData("The Andromeda Strain");
        sub.setCode('z');
        tag.updateSubfield(sub);
        marc.updateTag(tag);
        
        // now make sure that getting the tag again from the marc record reflects
        // the change we just made.
        tag = (SubfieldTag)marc.getTag(245);
        subList = tag.getSubfields('a');
        assertEquals("There should be NO 'a' subfields", 0, subList.size());
        subList = tag.getSubfields('z');
        assertEquals("There is only one 'z' subfield", 1, subList.size());
        sub = (Subfield)subList.get(0);
        assertEquals("The Andromeda Strain", sub.getData());
        assertEquals('z', sub.getCode());
    }

    /**
     * A 264 tag built with a and c gets 'b' inserted between them, so the list reads a, b, c and
     * not a, c, b.
     */
    public void testAddModifySubfieldWithProperOrder_264() throws Exception {
        List subfields = new ArrayList();
        subfields.add(new Subfield('a', "a data"));
        subfields.add(new Subfield('c', "c data"));
        SubfieldTag tag = new BibSubfieldTag(264, 0, 0, ' ', '1',
                                             subfields);
        tag.addModifySubfieldWithProperOrder(new Subfield('b', "b data"));
        assertEquals(3, tag.getAllSubfields().size());
        assertEquals('a', tag.getAllSubfields().get(0).getCode());
        assertEquals("a data", tag.getAllSubfields().get(0).getData());
        assertEquals('b', tag.getAllSubfields().get(1).getCode());
        assertEquals("b data", tag.getAllSubfields().get(1).getData());
        assertEquals('c', tag.getAllSubfields().get(2).getCode());
        assertEquals("c data", tag.getAllSubfields().get(2).getData());
    }
    
    /**
     * For a 264 tag with a, b and c, punctuateMe adds " :" to 'a', "," to 'b' and a final period
     * to 'c'.
     */
    public void testPunctuate264Tag() throws Exception {
        BibMarc bibMarc = new BibMarc();
        SubfieldTag tag = bibMarc.createSubfieldTag(264, ' ', '1',
                                                 new Subfield[] { new Subfield('a', "New York"),
                                                                  new Subfield('b', "ABCD"),
                                                                  new Subfield('c', "c1999") });
        tag.punctuateMe();
        assertEquals("New York :", tag.getSubfieldData('a'));
        assertEquals("ABCD,", tag.getSubfieldData('b'));
        assertEquals("c1999.", tag.getSubfieldData('c'));
    }

	/**
	 * Runs this test case.
	 * 
	 * @param args The arguments to this application
	 */
	public static void main(String[] args) {
		// Configuration runs before the runner starts, and the runner gets an array holding only
		// this class's fully qualified name.
		DestinyConfigurator.configure();
		String[] testCaseName = {SubfieldTagTest.class.getName()};
         DestinyTestRunner.main(testCaseName);
	}
    
    /**
     * The test_type system property is read but only compared against null. A freshly created
     * TestSuite holds no tests and reports zero from countTestCases, so the branch always runs and
     * the suite returned is the one built by getSpecificTestMethods for this class.
     */
    public static Test suite() {
    	final String testType = System.getProperty("test_type");
    	
    	TestSuite newSuite = new TestSuite();
    	
    	if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
    		newSuite = getSpecificTestMethods(SubfieldTagTest.class);
    	}
        
        return newSuite;
    }	
}
