/*
 * JUnit 3 tests for BibSubfieldTag, with tags created through BibMarc. They check how MARC
 * subfields become display strings, sort keys, keywords and standard-number values, how subfields
 * are replaced, and how a site id or short name is read from subfield 5 on 69X tags. The two
 * heading tests build one tag per row of parallel arrays with buildTestSubfieldTag. They compare
 * each result with the string buildResultString predicts from the same row, so the arrays and both
 * helpers must stay in step. The other tests use small fixed subfield lists. suite() builds the
 * runnable set through getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTagTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public BibSubfieldTagTest(String name) {
        super(name);
    }


    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * The tag holds one subfield whose code and data are both blanks, so it has none of a, n or p,
     * and buildSortable is expected to return null.
     */
    public void testBuildSortableNullReturn() throws Exception { //cover prev uncovered code
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, ' ', ' ', new Subfield(' ', " "));
        assertNull(tag.buildSortable("anp", "np"));
    }

    /**
     * Each row i describes one tag: tags[i] is its number, nonRepeat[i] the codes added once,
     * repeat[i] the codes added again with data suffixed by 1, and the series arrays give the
     * expected second heading for 800 to 811. For 245, the row "abnp"/"np" produces subfields a,
     * b, n, p, n1, p1 and the expected display "a b n p n1 p1".
     */
    public void testGetHeadingDisplayable() throws Exception {
        //tags, nonRepeat, repeat and the series specials arrays are parallel; their length must match SUBFIELD_CODE_INFO
        int[] tags = new int[] {130, 222, 240, 245, 246, 247, 730, 740, 41, 534, 100, 110, 111, 700, 710, 711, 600, 610, 611, 630, 648, 650, 651, 655, 657, 658, 690, 691, 692, 693, 694, 695, 696, 697, 698, 699, 400, 410, 411, 440, 490, 800, 810, 811, 830};
        String[] nonRepeat = new String[] {"adklmnps", "ab", "adklmnps", "abnp", "abnp", "abnp", "adklmnps", "anp", "a", "abcefklmnptxz", "abcdjq", "abcdn", "acden", "abcdjq", "abcdn", "acden", "abcdejklmnpqtvxyz", "abcdklmnptvxyz", "acdeklnptvxyz", "adklmnpsvxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "ab", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "abcdklnpt", "abcdklnpt", "acdklnpt", "anp", "a", "abcdjklmnpqt", "abcdklnpt", "acdeklnpt", "adklnp"}; //assumes the repeatable chars are subsets of non repeatable chars
        String[] repeat = new String[] {"dkmnp", "", "dkmnp", "np", "np", "np", "dkmnp", "np", "a", "fknxz", "cj", "bdn", "en", "cj", "bdn", "en", "cejkmnpvxyz", "bdkmnpvxyz", "eknpvxyz", "dkmnpvxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "b", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "cknp", "bdknp", "knp", "np", "a", "cjkmnp", "bdknp", "eknp", "dknp"}; //assumes the repeatable chars are subsets of non repeatable chars
        //specials test data only repesents the difference between the non repeatable and repeatable
        String[] seriesSpecialsNonRepeat = new String[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "tklnp", "tklnp", "tklnp", null}; //assumes the repeatable chars are subsets of non repeatable chars
        String[] seriesSpecialsRepeat = new String[] {null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, null, "knp", "knp", "knp", null};
        // Tying the row count to getSubfieldCodeInfo means the 45 tag numbers here must match the
        // length of the class's own table, so a rule added to BibSubfieldTag without a row here
        // fails before any heading is checked.
        assertEquals("Mismatch between SUBFIELD_CODE_INFO and tags", BibSubfieldTag.getSubfieldCodeInfo().length, tags.length); //test sanity check
        assertEquals("Mismatch between nonRepeat and tags", nonRepeat.length, tags.length);
        assertEquals("Mismatch between repeat and tags", repeat.length, tags.length);
        assertEquals("Mismatch between seriesSpecialsNonRepeat and tags", seriesSpecialsNonRepeat.length, tags.length);
        assertEquals("Mismatch between seriesSpecialsRepeat and tags", seriesSpecialsRepeat.length, tags.length);

        // All 45 tags go into one record, so the checking loop has to fetch them back by number
        // with getAllTags.
        BibMarc marc = new BibMarc(2);
        for (int pos = 0; pos < tags.length; pos++) {
            marc.addTag(buildTestSubfieldTag(tags[pos],' ',' ', nonRepeat[pos], repeat[pos]));
        }

        // A lookup may return several tags for one number; each extra tag advances pos so it is
        // compared with the next row, and the outer loop then resumes after the rows already
        // consumed.
        for (int pos = 0; pos < tags.length; pos++) {
        List tagList = marc.getAllTags(tags[pos]);
        Iterator itr = tagList.iterator();
            while(itr.hasNext()) {
                SubfieldTag theTag = (SubfieldTag)itr.next();
                List values = theTag.getHeadingDisplayable();
                int tagNumber = theTag.getTagNumber();
                // 800, 810 and 811 fall in this range and must return a second heading built only
                // from the series-special codes, for example "t k l n p k1 n1 p1"; 830 falls
                // outside it and expects one value.
                boolean isSpecialSeries = (tagNumber >= 800 && tagNumber < 812);
                assertEquals("Incorrect number of displayable string returned tag=" + tagNumber, isSpecialSeries ? 2 : 1, values.size());
                // For 6XX rows the prediction puts "-- " before v, x, y and z, so 650 with
                // "avxyz"/"vxyz" expects "a -- v -- x -- y -- z -- v1 -- x1 -- y1 -- z1".
                boolean subject = (tagNumber >= 600 && tagNumber < 700);
                assertEquals("Displayable tag build incorrectly for " + tagNumber, buildResultString(nonRepeat[pos], repeat[pos], false, subject), values.get(0));
                if (isSpecialSeries) {
                    assertEquals("Displayable tag build incorrectly for " + tagNumber, buildResultString(seriesSpecialsNonRepeat[pos], seriesSpecialsRepeat[pos], false, subject), values.get(1));
                }
                if (itr.hasNext()) {
                    pos++; //further tags with the same number are matched against the following test rows
                }
            }        
        }
    }

    /**
     * Uses the same row scheme as the display test over 31 tag numbers that leave out 041, 534,
     * 691 to 699 and 800 to 811. The prediction passes asSortKey true and isSubjTag false, so no
     * dashes appear, and the plain space-separated codes go through makeSortKey with 9999 as its
     * second argument.
     */
    public void testGetHeadingSortKey() throws Exception {
        int[] tags = new int[] {100, 110, 111, 700, 710, 711, 130, 222, 240, 245, 246, 247, 730, 740, 600, 610, 611, 630, 648, 650, 651, 655, 657, 658, 690, 400, 410, 411, 440, 490, 830};
        String[] nonRepeat = new String[] {"abcdjq", "abcdn", "acden", "abcdjq", "abcdn", "acden", "adklmnps", "ab", "adklmnps", "abnp", "abnp", "abnp", "adklmnps", "anp", "abcdejklmnpqtvxyz", "abcdklmnptvxyz", "acdeklnptvxyz", "adklmnpsvxyz", "avxyz", "avxyz", "avxyz", "avxyz", "avxyz", "ab", "avxyz", "abcdklnpt", "abcdklnpt", "acdklnpt", "anp", "a", "adklnp"}; //assumes the repeatable chars are subsets of non repeatable chars
        String[] repeat = new String[] {"cj", "bdn", "en", "cj", "bdn", "en", "dkmnp", "", "dkmnp", "np", "np", "np", "dkmnp", "np", "cejkmnpvxyz", "bdkmnpvxyz", "eknpvxyz", "dkmnpvxyz", "vxyz", "vxyz", "vxyz", "vxyz", "vxyz", "b", "vxyz", "cknp", "bdknp", "knp", "np", "a", "dknp"}; //assumes the repeatable chars are subsets of non repeatable chars
        BibMarc marc = new BibMarc(2);
        for (int pos = 0; pos < tags.length; pos++) {
            marc.addTag(buildTestSubfieldTag(tags[pos],' ',' ', nonRepeat[pos], repeat[pos]));
        }

        for (int pos = 0; pos < tags.length; pos++) {
        List tagList = marc.getAllTags(tags[pos]);
        Iterator itr = tagList.iterator();
            while(itr.hasNext()) {
                SubfieldTag theTag = (SubfieldTag)itr.next();
                List values = theTag.getHeadingSortKey();
                // Unlike the 800 to 811 display headings, every tag here, 830 included, must yield
                // exactly one sort key.
                assertEquals("Incorrect number of sortable strings returned", 1, values.size());
                assertEquals("Displayable tag built incorrectly for " + theTag.getTagNumber(), StringHelper.makeSortKey(buildResultString(nonRepeat[pos], repeat[pos], true, false), 9999), values.get(0));
                if (itr.hasNext()) {
                    pos++; //further tags with the same number are matched against the following test rows
                }
            }
        }
    }

    //test all standard numbers
        public void testDisplayableStandardNumbers() throws Exception {

            // Display shows every number subfield of the tag in order, a then y or z, joined by
            // single spaces with hyphens kept. The sort test below uses only subfield a.
            List list = new ArrayList();
            list.add (new Subfield('a', "0020296703"));
            list.add (new Subfield('z', "0020293607"));
            BibSubfieldTag tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(20, ' ', ' ', list);
            assertEquals ("normalized ISBN", "0020296703 0020293607", tag.getDisplayable());

            list = new ArrayList();
            list.add (new Subfield('a', "2005-256543"));
            list.add (new Subfield('z', "2010-14580"));
            tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(10, ' ', ' ', list);
            assertEquals ("normalized LCCN", "2005-256543 2010-14580", tag.getDisplayable());

            list = new ArrayList();
            list.add (new Subfield('a', "1077-7199"));
            list.add (new Subfield('y', "0029-0564"));
            list.add (new Subfield('z', "0046-225X"));
            tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(22, ' ', ' ', list);
            assertEquals ("normalized ISSN", "1077-7199 0029-0564 0046-225X", tag.getDisplayable());
        }



    /**
     * Uses the same blank-subfield tag as the sortable null test: buildDisplayable with codes a, n
     * and p finds nothing to show and must return null.
     */
    public void testBuildDisplayableNullReturn() throws Exception { //cover prev uncovered code
        BibMarc marc = new BibMarc();
        BibSubfieldTag tag = (BibSubfieldTag)marc.createSubfieldTag(245, ' ', ' ', new Subfield(' ', " "));
        assertNull(tag.buildDisplayable("anp", "np"));
    }


    //test all standard numbers
        public void testGetSortableWithStandardNumbers() throws Exception {

            // The sort form keeps only subfield a and drops y and z. The ISBN passes through
            // unchanged, the LCCN loses its hyphen and gains two leading spaces, and the ISSN only
            // loses its hyphen.
            List list = new ArrayList();
            list.add (new Subfield('a', "0020296703"));
            list.add (new Subfield('z', "0020293607"));
            BibSubfieldTag tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(20, ' ', ' ', list);
            assertEquals ("normalized ISBN", "0020296703", tag.getSortable());

            list = new ArrayList();
            //Check LCCN normalization: [yy]yy-[n...]nnnn...  =>    [yy]yy[nnnn]nn...n
            list.add (new Subfield('a', "2005-256543"));
            list.add (new Subfield('z', "2010-14580"));
            tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(10, ' ', ' ', list);
            assertEquals ("normalized ISBN", "  2005256543", tag.getSortable());

            list = new ArrayList();
            list.add (new Subfield('a', "1077-7199"));
            list.add (new Subfield('y', "0029-0564"));
            list.add (new Subfield('z', "0046-225X"));
            tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(22, ' ', ' ', list);
            assertEquals ("normalized ISBN", "10777199", tag.getSortable());
        }



    /**
     * For an 800 with subfields a and t, both heading lists hold two entries in the same order,
     * the whole heading first and the t-only title second. Each sort key here equals the
     * upper-cased displayed string, so the two lists pair by index.
     */
    public void testDisplableAndSortable8XXTagsAreInSync() throws Exception {
        List list = new ArrayList();
        list.add(new Subfield('a', "suba DATA"));
        list.add(new Subfield('t', "subt DATA"));
        BibSubfieldTag tag = (BibSubfieldTag)new BibMarc().createSubfieldTag(800, ' ', ' ', list);
        List displayableList = new ArrayList();
        displayableList = tag.getHeadingDisplayable();
        List sortableList = new ArrayList();
        sortableList = tag.getHeadingSortKey();

        assertEquals("suba DATA subt DATA", displayableList.get(0));
        assertEquals("subt DATA", displayableList.get(1));
        assertEquals("SUBA DATA SUBT DATA", sortableList.get(0));
        assertEquals("SUBT DATA", sortableList.get(1));

    }

    /**
     * Subfield 2 is left out of the display, and v, a subdivision, follows " -- ", while a to d
     * are joined by single spaces, giving "A B C D -- V".
     */
    public void testBuildDisplayableAllSubfieldsPunctuates() throws Exception {
        BibMarc marc = new BibMarc();
        List subfields = new ArrayList();
        subfields.add(new Subfield('a',"A"));
        subfields.add(new Subfield('b',"B"));
        subfields.add(new Subfield('c',"C"));
        subfields.add(new Subfield('d',"D"));
        subfields.add(new Subfield('v',"V"));
        subfields.add(new Subfield('2',"SUB2"));
        SubfieldTag theTag = marc.createSubfieldTag(600, ' ', ' ', subfields);
        assertEquals("displayable form of 6xx all subfields", "A B C D -- V", theTag.getDisplayable());
    }

    public void testGetDisplayableSupportsUnicode() throws Exception {
        // When these non-ASCII letters and symbols are not the last character, all of them must
        // survive display unchanged.
        String EMBEDDED_PUNCTUAION = "\u00FD\u015F\u00A1\u00BF\u00A3\u00B0\u00A9\u00AE";  //"ýş¡¿£°©®"
        SubfieldTag tag = null;
        BibMarc marc = new BibMarc();
        tag = marc.createSubfieldTag(245, ' ', ' ', 'a', EMBEDDED_PUNCTUAION);
        assertEquals("Unicode and all support chars should be preserved, including punctuation not at the end", EMBEDDED_PUNCTUAION, tag.getDisplayable());
        //special punctuation at the end is stripped
        for (int i = 0; i < "\u00A1\u00BF".length(); i++){
            marc = new BibMarc();
            tag = marc.createSubfieldTag(245, ' ', ' ', 'a', "\u00FD\u015F" + "\u00A1\u00BF".charAt(i));
            assertEquals("all supported special punctuation should be stripped if the last char", "\u00FD\u015F", tag.getDisplayable());
        }
    }

    public void testGetSortableSupportsUnicode() throws Exception {
        SubfieldTag tag = null;
        BibMarc marc = new BibMarc();
        tag = marc.createSubfieldTag(245, ' ', ' ', 'a', "\u00FD\u015F"); //"ýş"
        // Sorting strips the diacritics and upper-cases, so "ýş" becomes "YS".
        assertEquals("YS", tag.getSortable());
    }

    public void testGetKeywordsSupportsUnicode() throws Exception {
        SubfieldTag tag = null;
        BibMarc marc = new BibMarc();
        tag = marc.createSubfieldTag(245, ' ', ' ', 'a', "\u00FD\u015F"); //"ýş"
        // Keywords for the whole tag and for subfield a alone are normalised the same way, and
        // both give "YS".
        assertEquals("YS", tag.getKeywords());
        assertEquals("YS", tag.getKeywordsFromSubfield('a'));
    }

    /**
     * Trace: adding b to a tag holding only a is a plain add, giving 2 subfields. A second b
     * replaces the first in place, so the count stays 2. After addSubfield puts in another b,
     * addOrReplaceSubfield changes only the first b, leaving the second alone with a count of 3.
     */
    public void testAddOrReplaceSubfield() throws Exception {
        BibSubfieldTag tag = null;
        BibMarc marc = new BibMarc();
        tag = (BibSubfieldTag)marc.createSubfieldTag(245, ' ', ' ', 'a', "title");
        tag.addOrReplaceSubfield (new Subfield('b', "b data"));
        assertEquals (2, tag.getAllSubfields().size());
        assertEquals ("should have done a plain old add", "b data", tag.getSubfield('b').getData());
        assertEquals ("a tag should be unaffected", "title", tag.getSubfield('a').getData());

        tag.addOrReplaceSubfield (new Subfield('b', "xxx"));
        assertEquals ("should NOT have added - should have replaced", 2, tag.getAllSubfields().size());
        assertEquals ("should have updated b's data", "xxx", tag.getSubfield('b').getData());
        assertEquals ("a tag should be unaffected", "title", tag.getSubfield('a').getData());

        tag.addSubfield(new Subfield('b', "another b data"));
        tag.addOrReplaceSubfield (new Subfield('b', "yyy"));
        assertEquals ("should NOT have added - should have replaced", 3, tag.getAllSubfields().size());
        assertEquals ("should have updated 1st b's data", "yyy", tag.getSubfields('b').get(0).getData());
        assertEquals ("should have updated 1st b's data", "another b data", tag.getSubfields('b').get(1).getData());
    }

    /**
     * A site id needs a tag from 690 to 699, a subfield a and a subfield 5 of the form
     * Destiny(number); each case below removes one of these and expects null. With several 5
     * subfields, the first whose parentheses hold a number wins, so 123 is returned past
     * "Destiny(Bad)".
     */
    public void testGetSiteSpecificSiteID() throws Exception {
        ArrayList list = new ArrayList();
        list.add (new Subfield('a', "Mary,"));
        list.add (new Subfield('5', "Destiny(107)"));
        BibSubfieldTag tag = new BibSubfieldTag(600, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteID()); //wrong tag

        //no subfield data
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteID());

        //no number in parens
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        list.add (new Subfield('5', "Bad"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteID());

        //multiple matching fields - use first valid one
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        list.add (new Subfield('5', "Destiny(Bad)"));
        list.add (new Subfield('5', "Destiny(123)"));
        list.add (new Subfield('5', "Destiny(Ouch!)"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNotNull (tag.getSiteSpecificSiteID());
        assertEquals (123, tag.getSiteSpecificSiteID().longValue());

        //single matching field - use it
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        list.add (new Subfield('5', "Destiny(107)"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        // setTagNumber changes the number on the same tag object, so the one Destiny(107) subfield
        // is checked under each number from 690 to 699 inclusive.
        for (int newTagNumber=690;newTagNumber<=699; newTagNumber ++){
            tag.setTagNumber(newTagNumber);
            assertNotNull (tag.getSiteSpecificSiteID());
            assertEquals (107, tag.getSiteSpecificSiteID().longValue());
        }

        //no subfield a
        list = new ArrayList();
        list.add (new Subfield('x', "Bubba,"));
        list.add (new Subfield('5', "Destiny(107)"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteID());
    }

    /**
     * Tag 600, a 690 without subfield 5 and a 5 without parentheses all give null. On 690 the text
     * inside DestinyShortSiteName(...) comes back as a string.
     */
    public void testGetSiteSpecificSiteShortName() throws Exception {
        ArrayList list = new ArrayList();
        list.add (new Subfield('a', "Mary,"));
        list.add (new Subfield('5', "DestinyShortSiteName(Bubba)"));
        BibSubfieldTag tag = new BibSubfieldTag(600, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteShortName()); //not site specific tag

        //no subfield data
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteShortName());

        //no name in parens
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        list.add (new Subfield('5', "Bad"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNull (tag.getSiteSpecificSiteShortName());

        //single matching field - use it
        list = new ArrayList();
        list.add (new Subfield('a', "Bubba,"));
        list.add (new Subfield('5', "DestinyShortSiteName(Bubba)"));
        tag = new BibSubfieldTag(690, 0, 0, ' ', ' ', list);
        assertNotNull (tag.getSiteSpecificSiteShortName());
        assertEquals ("Bubba", tag.getSiteSpecificSiteShortName());
    }

    /**
     * Both calls put the first subfield a ahead of the earlier x and drop subfields 8 and 5. The
     * (true, true) form upper-cases, pads the number in Extra1 to ten digits, joins with spaces
     * and ends directly with the tag's tagID. The (false, false) form keeps case and numbers and
     * joins the parts with " -- ".
     */
    public void testBuildSortableSubject() throws Exception {
        ArrayList list = new ArrayList();
        list.add (new Subfield('x', "Fred"));
        list.add (new Subfield('a', "George"));
        list.add (new Subfield('8', "Ignored"));
        list.add (new Subfield('5', "Destiny(107)"));
        list.add (new Subfield('v', "More"));
        list.add (new Subfield('x', "Extra1"));
        list.add (new Subfield('a', "Last"));
        BibSubfieldTag tag = new BibSubfieldTag(600, 0, 0, ' ', ' ', list);
        assertEquals ("GEORGE FRED MORE EXTRA0000000001 LAST"+tag.tagID, tag.buildLocalSubject(true, true));
        assertEquals ("George -- Fred -- More -- Extra1 -- Last", tag.buildLocalSubject(false, false));
    }


/**
 * Predicts output from codes alone, because buildTestSubfieldTag stores each code letter as its
 * own data and repeats as the letter plus 1. The first code gets no leading space or dash, and
 * charAt(0) throws if nonRepeat is empty. Repeats follow all non-repeats, the same order the
 * builder adds them, so ("ab", "b", false, false) gives "a b b1".
 */
private String buildResultString(String nonRepeat, String repeat, boolean asSortKey, boolean isSubjTag) {
        StringBuffer buffer = new StringBuffer();
        buffer.append(nonRepeat.charAt(0));
        for (int pos=1; pos < nonRepeat.length(); pos++) {
            buffer.append(' ');
            char data = nonRepeat.charAt(pos);
            if (!asSortKey && isSubjTag && (data == 'v' || data == 'x' || data == 'y' || data == 'z')) {
                buffer.append("-- ");  //subject subdivisions are displayed after a spaced dash
            }
            //skip over subfield data and just add the subfield code for the expected results
            buffer.append(data);
        }
        for (int pos=0; pos < repeat.length(); pos++) {
            buffer.append(' ');
            char data = repeat.charAt(pos);
            if (!asSortKey && isSubjTag && (data == 'v' || data == 'x' || data == 'y' || data == 'z')) {
                buffer.append("-- ");  //subject subdivisions are displayed after a spaced dash
            }
            //skip over subfield data and just add the subfield code for the expected results
            buffer.append(data);
            buffer.append('1'); //all repeat characteres have a 1 following
        }
        return buffer.toString();
    }

    /**
     * Before every real subfield it inserts one coded with a digit from 0 to 9 (pos modulo 10)
     * holding filler data, so matching the expected strings also shows that those digit-coded
     * subfields stay out of headings. The row "ab"/"b" gives 0, a="a", 1, b="b", 0, b="b1".
     */
    static SubfieldTag buildTestSubfieldTag(int num, char ind1, char ind2, String nonRepeat, String repeat) throws BaseException {
        List subfields = new ArrayList();
        //add some non-specific tag data, to display that their values are not taken into account and that they don't break anything
        for (int pos=0; pos < nonRepeat.length(); pos++) {
            subfields.add(new Subfield(Integer.toString(pos%10).charAt(0), "lksajfd"));
            subfields.add(new Subfield(nonRepeat.charAt(pos), "" + nonRepeat.charAt(pos)));
        }
        for (int pos=0; pos < repeat.length(); pos++) {
            subfields.add(new Subfield(Integer.toString(pos%10).charAt(0), "lksajfd"));
            subfields.add(new Subfield(repeat.charAt(pos), repeat.charAt(pos)+"1"));
        }
        BibMarc bibMarc = new BibMarc();
        // Each tag is made by its own BibMarc with a blank coding scheme set before creation. The
        // heading tests then add the returned tag to their shared record.
        bibMarc.setCharacterCodingScheme(' ');
        return bibMarc.createSubfieldTag(num, ind1, ind2, subfields);
    }

    /**
     * Logging is configured before this class name is handed to the test runner, so log output
     * from the tested code is set up when the class is run on its own.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure(); //set up logging
        String[] testCaseName = {BibSubfieldTagTest.class.getName()};
        com.lanvalix.fsc.test.DestinyTestRunner.main(testCaseName);
    }

    /**
     * A fresh TestSuite holds no cases, so countTestCases() is below 1 and the branch runs. The
     * returned suite is therefore the one getSpecificTestMethods builds for this class, whether or
     * not test_type is set.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibSubfieldTagTest.class);
        }
        return newSuite;
    }

}
