/*
 * Tests a tag subclass that a BibMarc factory returns for tag number 260, built from a number,
 * from XML, and by its constructor, then its clone and what punctuateMe does to the end of each
 * subfield. Most punctuation tests go through doit, which turns {code, data} pairs into a tag and
 * keeps an unpunctuated clone. It then punctuates the tag in place, logs the before and after
 * dumps to stderr and to one shared file stream, and checks that only non-empty subfields remain.
 * Each test then uses the two assertEquals overloads to compare single subfields with the expected
 * text, looked up by code alone or by code plus a zero-based occurrence.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTag260Test extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared by every doit call in the JVM. The first call opens it on a file in the temporary
     * directory, and later calls write their before and after dumps to the same stream, so one run
     * gathers all the punctuation examples in one file.
     */
    static PrintStream ps = null;

    /**
     * @see junit.framework.TestCase#TestCase(java.lang.String)
     */
    public BibSubfieldTag260Test(String name) {
        // The name is the test method to run, which the JUnit 3 TestCase constructor needs.
        super(name);
    }

    /**
     * @see junit.framework.TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Checks that the factory picks the class by tag number: 260 gives BibSubfieldTag260 and 245
     * does not. It also checks that clone keeps the subclass.
     */
    public void test260_createAndClone() throws Exception {
        BibMarc marc = new BibMarc();
        SubfieldTag tag = marc.createSubfieldTag(260, ' ', ' ');
        assertTrue(
                "Incorrect class returned for 260 tag",
                tag instanceof BibSubfieldTag260);
        // Cloned while both first indicators are still ' ', so the later comparison shows whether
        // the clone has its own indicator or reads the original's.
        SubfieldTag tag2 = tag.clone();
        assertTrue(
                "Incorrect class returned for 260 tag",
                tag2 instanceof BibSubfieldTag260);

        // Only the original changes here. If the clone shared that state, both would report 'x'
        // and the assertFalse below would fail.
        tag.setFirstIndicator('x');
        assertFalse(
                "Updated clone, should not change original",
                tag.getFirstIndicator() == tag2.getFirstIndicator());

        // make sure 245 just returns SubfieldTag
        SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
        assertTrue(
                "Incorrect class returned for 245 tag",
                !(tag3 instanceof BibSubfieldTag260));
    }

    /**
     * Builds the tag from XML with one a and two c subfields, then checks that the repeated code
     * keeps both values in the order they appear in the XML.
     */
    public void test260_XMLCreate() throws Exception {
        BibMarc marc = new BibMarc();

        // create a test tag with data in it.
        String tagAData = "Place of publication, distribution, etc.";
        String tagC1Data = "Date of publication, distribution, etc. 1";
        String tagC2Data = "Date of publication, distribution, etc. 2";
        StringBuffer marcString = new StringBuffer();
        // The tagID attribute is supplied, but no assertion below reads it back.
        marcString.append(
                "<tag number=\"260\" indicator1=\" \" indicator2=\" \" tagID=\"5\">")
                .append("<subfield code=\"a\">").append(tagAData).append(
                        "</subfield>").append("<subfield code=\"c\">").append(
                        tagC1Data).append("</subfield>").append(
                        "<subfield code=\"c\">").append(tagC2Data).append(
                        "</subfield>").append("</tag>");

        // create the marc tag.
        SubfieldTag tag = marc.createSubfieldTag(marcString.toString());
        // check for correct class return.
        assertTrue(
                "Incorrect class returned for XML 260 tag",
                tag instanceof BibSubfieldTag260);
        // check for correct subfield creation
        assertEquals("invalid count of tags", 3, tag.getAllSubfields().size());
        // The total of three must split as one a and two c, so the second c must not have replaced
        // the first.
        assertEquals(
                "invalid count of 260 subfield 'a' tags",
                1,
                tag.getSubfields('a').size());
        assertEquals(
                "invalid count of 260 subfield 'c' tags",
                2,
                tag.getSubfields('c').size());
        // check that data can be pulled from the subfields.
        assertEquals(
                "invalid data in 'a' subfield",
                tagAData,
                tag.getSubfield('a').getData());
        // Index 0 must hold the first c in the XML and index 1 the second.
        assertEquals(
                "invalid data in first 'c' subfield",
                tagC1Data,
                tag.getSubfields('c').get(0).getData());
        assertEquals(
                "invalid data in second 'c' subfield",
                tagC2Data,
                tag.getSubfields('c').get(1).getData());
    }

    /**
     * Gives nine subfields, one for each code a, b, c, e, f, g, 3, 6 and 8, each holding 10 random
     * characters. A match can only come from the data being stored under the right code.
     */
    public void test260Constructor() throws Exception {

        // The list order here is the order the subfields are handed to the constructor.
        List<Subfield> subfields = new ArrayList<Subfield>();
        String PLACE_OF_PUBLICATION_DISTRIBUTION_ETC = RandomHelper
                .getChars(10);// Random string
        subfields
                .add(new Subfield('a', PLACE_OF_PUBLICATION_DISTRIBUTION_ETC));
        String NAME_OF_PUBLISHER_DISTRIBUTOR_ETC = RandomHelper.getChars(10);// Random
                                                                             // string
        subfields.add(new Subfield('b', NAME_OF_PUBLISHER_DISTRIBUTOR_ETC));
        String DATE_OF_PUBLICATION_DISTRIBUTION_ETC = RandomHelper
                .getChars(10);// Random string
        subfields.add(new Subfield('c', DATE_OF_PUBLICATION_DISTRIBUTION_ETC));
        String PLACE_OF_MANUFACTURE = RandomHelper.getChars(10);// Random string
        subfields.add(new Subfield('e', PLACE_OF_MANUFACTURE));
        String MANUFACTURER = RandomHelper.getChars(10);// Random string
        subfields.add(new Subfield('f', MANUFACTURER));
        String DATE_OF_MANUFACTURE = RandomHelper.getChars(10);// Random string
        subfields.add(new Subfield('g', DATE_OF_MANUFACTURE));
        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);// Random string
        subfields.add(new Subfield('3', MATERIALS_SPECIFIED));
        String LINKAGE = RandomHelper.getChars(10);// Random string
        subfields.add(new Subfield('6', LINKAGE));
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);// Random
                                                                          // string
        subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

        /*
         * make sure correct data is put into right fields
         */
        BibSubfieldTag260 tag = new BibSubfieldTag260(
                0,
                0,
                ' ',
                ' ',
                subfields);
        // Each code appears once, so getSubfield(code) has a single candidate, and any mix-up
        // between codes shows as a mismatch.
        assertEquals(
                "Place of publication, distribution, etc.",
                PLACE_OF_PUBLICATION_DISTRIBUTION_ETC,
                tag.getSubfield('a').getData());
        assertEquals(
                "Name of publisher, distributor, etc.",
                NAME_OF_PUBLISHER_DISTRIBUTOR_ETC,
                tag.getSubfield('b').getData());
        assertEquals(
                "Date of publication, distribution, etc.",
                DATE_OF_PUBLICATION_DISTRIBUTION_ETC,
                tag.getSubfield('c').getData());
        assertEquals("Place of manufacture", PLACE_OF_MANUFACTURE, tag
                .getSubfield('e').getData());
        assertEquals("Manufacturer", MANUFACTURER, tag.getSubfield('f')
                .getData());
        assertEquals("Date of manufacture", DATE_OF_MANUFACTURE, tag
                .getSubfield('g').getData());
        assertEquals("Materials specified", MATERIALS_SPECIFIED, tag
                .getSubfield('3').getData());
        assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
        assertEquals(
                "Field link and sequence number",
                FIELD_LINK_AND_SEQUENCE_NUMBER,
                tag.getSubfield('8').getData());
    }

    /**
     * Shortcut for the common case of a blank first indicator.
     */
    private BibSubfieldTag260 doit(String[][] strings) throws Exception {
        return doit(' ', strings);
    }

    /**
     * Builds a tag from {code, data} pairs, punctuates it in place and returns it. Only the first
     * character of each code string is used, so {"a", "London"} becomes code 'a' with data
     * "London"; an empty code string would fail at charAt(0).
     */
    private BibSubfieldTag260 doit(
            char firstIndicator,
            String[][] strings) throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        int i = -1;
        // Counts the subfields whose data is not empty after trimming. The closing assertion
        // expects punctuation to leave exactly this many. Example: {a "London"}, {b "   "} gives
        // 1, so the tag must end with one subfield.
        int nonEmptySubfields = 0;
        for (i = 0; i < strings.length; i++) {
            Subfield subfield = new Subfield(strings[i][0].charAt(0),
                    strings[i][1]);
            subfields.add(subfield);
            // Trimming first means data made only of spaces counts as empty.
            if (!StringHelper.isEmpty(subfield.getData().trim())) {
                nonEmptySubfields++;
            }
        }

        // firstIndicator goes in as the third argument, and the fourth, the second indicator, is
        // always blank here.
        BibSubfieldTag260 tag = new BibSubfieldTag260(
                0,
                0,
                firstIndicator,
                ' ',
                subfields);
        // Dumped before punctuation, so a failing case shows the input next to the result printed
        // after punctuateMe.
        System.err.println("\nBefore:" + tag.asSubfieldDump());

        // Opened on the first doit call only; the file name is joined directly onto
        // FileHelper.getTmpDir().
        if (ps == null) {
            ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir()
                    + "Story_58584_Tag260_Examples_Part_XXX.txt"));
        }
        if (ps != null) {
            ps.println("\r\nBefore:" + tag.asSubfieldDump());
        }

        // Cloned before punctuateMe so that tag2 keeps the input state for the equality checks
        // below.
        BibSubfieldTag260 tag2 = (BibSubfieldTag260) tag.clone();

        // Changes tag in place; tag2 still holds the input.
        tag.punctuateMe();
        System.err.println(" After:" + tag.asSubfieldDump());
        if (ps != null) {
            ps.println(" After:" + tag.asSubfieldDump());
            // Equality here means punctuateMe made no change, as expected for inputs that are
            // already punctuated, such as test260_TestCase6.
            if (tag2.equals(tag)) {
                ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
            }
        }
        if (tag2.equals(tag)) {
            System.err
                    .println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        }

        // Example: five non-empty pairs must still give five subfields after punctuation, so
        // punctuation may drop empty subfields but must not merge or add any.
        assertEquals(
                "Punctuated tag has wrong number of subfields",
                nonEmptySubfields,
                tag.getSubfields().size());
        // Returns the punctuated tag so each test can check single subfields.
        return tag;
    }

    void assertEquals(
            String message,
            SubfieldTag tag,
            char code,
            String expectedData) throws Exception {
        // Compares what getSubfieldData returns for the code with expectedData. The code is added
        // to the message so a failure names the subfield.
        assertEquals(message + " code=" + code, expectedData, tag
                .getSubfieldData(code));
    }

    void assertEquals(
            String message,
            SubfieldTag tag,
            int occurence,
            char code,
            String expectedData) throws Exception {
        // occurence is a zero-based index into the subfields that have this code, so 1 checks the
        // second a or b in the tag.
        assertEquals(
                message + " code=" + code + " occurence=" + occurence,
                expectedData,
                tag.getSubfields(code).get(occurence).getData());
    }

    /**
     * The input is already fully punctuated: a ends " :", b ends "," and c ends ".". Every
     * subfield is expected back unchanged.
     */
    public void test260_TestCase6() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Minneapolis, Minn. :" },
                { "b", "Free Spirit Pub.," }, { "c", "c1996." } });

        assertEquals("bad match", tag, 'a', "Minneapolis, Minn. :");
        assertEquals("bad match", tag, 'b', "Free Spirit Pub.,");
        assertEquals("bad match", tag, 'c', "c1996.");
    }

    /**
     * Two place and publisher groups, already punctuated. The first b ends " ;" before the second
     * a, and every value is expected to stay as given.
     */
    public void test260_TestCase7And8() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London :" }, { "b", "Octopus ;" },
                { "a", "New York :" }, { "b", "Penguin," }, { "c", "1978." } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Octopus ;");
        assertEquals("bad match", tag, 1, 'a', "New York :");
        assertEquals("bad match", tag, 1, 'b', "Penguin,");
        assertEquals("bad match", tag, 'c', "1978.");
    }

    /**
     * Two a subfields in a row, the first ending " ;", with every value expected unchanged.
     */
    public void test260_TestCase8a() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London ;" }, { "a", "New York :" },
                { "b", "Penguin," }, { "c", "1978." } });
        assertEquals("bad match", tag, 'a', "London ;");
        assertEquals("bad match", tag, 1, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Penguin,");
        assertEquals("bad match", tag, 'c', "1978.");
    }

    /**
     * A bracket opened in a and closed in b; the punctuation already present after "]" is expected
     * to be kept.
     */
    public void test260_TestCase9() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] {
                { "a", "[S.l. :" },
                { "b", "s.n.]," },
                { "c", "2003." } });

        assertEquals("bad match", tag, 'a', "[S.l. :");
        assertEquals("bad match", tag, 'b', "s.n.],");
        assertEquals("bad match", tag, 'c', "2003.");

    }

    /**
     * An a ending in "," and followed by another a is expected to become "London ;". The c ends in
     * "]", so it gets no period.
     */
    public void test260_TestCaseMKC1() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London," }, { "a", "New York :" },
                { "b", "Hamlyn," }, { "c", "[1969]" } });

        assertEquals("bad match", tag, 'a', "London ;");
        assertEquals("bad match", tag, 1, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Hamlyn,");
        assertEquals("bad match", tag, 'c', "[1969]");
    }

    /**
     * "London :" followed by another a is expected to change to "London ;", and the last subfield,
     * "1978", gains a period.
     */
    public void test260_TestCaseMKC2() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London :" }, { "a", "New York :" },
                { "b", "Penguin," }, { "c", "1978" } });

        assertEquals("bad match", tag, 'a', "London ;");
        assertEquals("bad match", tag, 1, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Penguin,");
        assertEquals("bad match", tag, 'c', "1978.");
    }

    /**
     * No assertion: it passes as long as punctuateMe copes with an empty subfield list without
     * throwing.
     */
    public void test260_Punct_NoSubfields() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        BibSubfieldTag260 tag = new BibSubfieldTag260(
                0,
                0,
                ' ',
                ' ',
                subfields);

        tag.punctuateMe();
    }

    /**
     * The first a ends with "M.", which is expected to keep its period and gain " ;". The last a
     * gets a final period.
     */
    public void test260_Punct_2As_FirstAWithFinalInitial_LeavesPeriodAndAddsSpaceSemicolon_AddsPeriodToEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "A.M." }, { "a", "New York" } });
        assertEquals("bad match", tag, 'a', "A.M. ;");
        assertEquals("bad match", tag, 1, 'a', "New York.");
    }

    public void test260_Punct_AWith2ndA_1stAEndsWithoutSpaceSemicolon_SpaceSemicolonAddedTo1stA_PeriodIsAddedToEnd()
            throws Exception {
        // Same layout with no initials: "London" gains " ;" and the last a gains "." because
        // nothing follows it.
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "a", "New York" } });
        assertEquals("bad match", tag, 'a', "London ;");
        assertEquals("bad match", tag, 1, 'a', "New York.");
    }

    /**
     * The expected values give " :" to the a before the first b and to the b before the next b,
     * and a period to the last b.
     */
    public void test260_Punct_AWith2Bs_SpaceSemicolonAddedBeforeBothBs_PeriodIsAddedToEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "b", "Octopus" },
                { "b", "Penguin" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Octopus :");
        assertEquals("bad match", tag, 1, 'b', "Penguin.");
    }

    /**
     * An a followed by c gets a comma with no space. The c is the last subfield, so "2666" becomes
     * "2666.".
     */
    public void test260_Punct_AWithC_CommaAddedBeforeC_PeriodIsAddedToEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "c", "2666" } });
        assertEquals("bad match", tag, 'a', "London,");
        assertEquals("bad match", tag, 'c', "2666.");
    }

    /**
     * A c already ending in "!" is expected to get no period.
     */
    public void test260_Punct_AWithCWithPunct_CommaAddedBeforeC_PunctLeftAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "c", "2666!" } });
        assertEquals("bad match", tag, 'a', "London,");
        assertEquals("bad match", tag, 'c', "2666!");
    }

    /**
     * An a followed by q is expected to stay bare, and a q ending in ")" is left as is.
     */
    public void test260_Punct_AWithQ_QWithClosingParen_PunctLeftAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "q", "(666 printing)" } });
        assertEquals("bad match", tag, 'a', "London");
        assertEquals("bad match", tag, 'q', "(666 printing)");
    }

    /**
     * The c ends in ">", so no period is added.
     */
    public void test260_Punct_AWithC_CWithClosingAngleBracket_CommaAddedBeforeC_PunctLeftAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "c", "<6666->" } });
        assertEquals("bad match", tag, 'a', "London,");
        assertEquals("bad match", tag, 'c', "<6666->");
    }

    /**
     * The c ends in "]", so no period is added, although the "i.e." inside the brackets has
     * periods.
     */
    public void test260_Punct_AWithC_CWithClosingBracket_CommaAddedBeforeC_PunctLeftAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "c", "1953 [i.e. 1971]" } });
        assertEquals("bad match", tag, 'a', "London,");
        assertEquals("bad match", tag, 'c', "1953 [i.e. 1971]");
    }

    /**
     * The last b already ends in a comma, and no period is expected after it.
     */
    public void test260_Punct_AWithB_BWithEndingComma_SpaceColonAddedBeforeB_PunctLeftAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "b", "Penguin," } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Penguin,");
    }

    /**
     * An a followed by e stays bare, an e followed by f gets " :", and an f ending in ")" is left
     * alone.
     */
    public void test260_Punct_AWithEAndF_FWithPunct_SpaceSemicolonAddedBeforeF_PunctLeftAloneAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "e", "(Twickenham" },
                { "f", "CTD Printers)" } });
        assertEquals("bad match", tag, 'a', "London");
        assertEquals("bad match", tag, 'e', "(Twickenham :");
        assertEquals("bad match", tag, 'f', "CTD Printers)");
    }

    /**
     * With g added, the f before g gets ",", and the g that closes the parenthesis is untouched.
     */
    public void test260_Punct_AWithEAndFAndG_GWithPunct_SpaceSemicolonAddedBeforeF_CommaAddedBeforeG_PunctLeftAloneAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "e", "(Twickenham" },
                { "f", "CTD Printers" }, { "g", "1963 printing)" } });
        assertEquals("bad match", tag, 'a', "London");
        assertEquals("bad match", tag, 'e', "(Twickenham :");
        assertEquals("bad match", tag, 'f', "CTD Printers,");
        assertEquals("bad match", tag, 'g', "1963 printing)");
    }

    /**
     * An a followed by g stays bare, and the g in parentheses is left alone.
     */
    public void test260_Punct_AWithG_GWithPunct_PunctLeftAloneAtEnd()
            throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "g", "(1963 printing)" } });
        assertEquals("bad match", tag, 'a', "London");
        assertEquals("bad match", tag, 'g', "(1963 printing)");
    }

    /**
     * Runs an AddStringToLastSubfield punctuator with "!" and an empty objector array straight on
     * the tag, not through punctuateMe. With no assertion, it only checks that punctuate completes
     * when no objector is given.
     */
    public void test260_BibSubfieldClassWithNoObjectors() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "London"));
        subfields.add(new Subfield('b', "Octopus"));
        BibSubfieldTag260 tag = new BibSubfieldTag260(
                0,
                0,
                '1',
                ' ',
                subfields);
        AddStringToLastSubfield punct = new AddStringToLastSubfield(
                "!",
                new ISubfieldObjector[0]);// no objectors
        punct.punctuate(tag);
    }

    /**
     * Two groups: the first b before the second a gets " ;", the second b before c gets ",", and
     * the c gets a period.
     */
    public void test260_TestCaseMARC1() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Paris" }, { "b", "Gauthier-Villars" },
                { "a", "Chicago" }, { "b", "University of Chicago Press" }, { "c", "1955" } });
        assertEquals("bad match", tag, 'a', "Paris :");
        assertEquals("bad match", tag, 'b', "Gauthier-Villars ;");
        assertEquals("bad match", tag, 1, 'a', "Chicago :");
        assertEquals("bad match", tag, 1, 'b', "University of Chicago Press,");
        assertEquals("bad match", tag, 'c', "1955.");
    }

    /**
     * First indicator '2' with a 3 subfield first. The 3 is expected unchanged, and with no c the
     * last b takes the final period.
     */
    public void test260_TestCaseMARC2() throws Exception {
        BibSubfieldTag260 tag = doit('2', new String[][] { { "3", "1980-May 1993" },
                { "a", "London" }, { "b", "Vogue" } });
        assertEquals("bad match", tag, '3', "1980-May 1993");
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Vogue.");
    }

    /**
     * Indicator '3': the first b before another b gets " :", and the last b already ends in "." so
     * it stays as given.
     */
    public void test260_TestCaseMARC3() throws Exception {
        BibSubfieldTag260 tag = doit('3', new String[][] { { "3", "1998-" },
                { "a", "Washington, D.C. :" }, { "b", "National Agriculture Library" },
                { "b", "For sale by the Supt. of Docs., U.S. G.P.O." } });
        assertEquals("bad match", tag, '3', "1998-");
        assertEquals("bad match", tag, 'a', "Washington, D.C. :");
        assertEquals("bad match", tag, 'b', "National Agriculture Library :");
        assertEquals(
                "bad match",
                tag,
                1,
                'b',
                "For sale by the Supt. of Docs., U.S. G.P.O.");
    }

    /**
     * "N.Y." is expected to keep its period, with " :" added after it.
     */
    public void test260_TestCaseMARC4() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York, N.Y." }, { "b", "Elsevier" },
                { "c", "1984" } });
        assertEquals("bad match", tag, 'a', "New York, N.Y. :");
        assertEquals("bad match", tag, 'b', "Elsevier,");
        assertEquals("bad match", tag, 'c', "1984.");
    }

    /**
     * An a ending in "]" still gets " :".
     */
    public void test260_TestCaseMARC5() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Rio [de Janeiro]" }, { "b", "Delta" },
                { "c", "1967" } });
        assertEquals("bad match", tag, 'a', "Rio [de Janeiro] :");
        assertEquals("bad match", tag, 'b', "Delta,");
        assertEquals("bad match", tag, 'c', "1967.");
    }

    public void test260_TestCaseMARC6() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Cambridge [Cambridgeshire]" },
                { "b", "University of Cambridge Press" }, { "c", "1980" } });
        assertEquals("bad match", tag, 'a', "Cambridge [Cambridgeshire] :");
        assertEquals("bad match", tag, 'b', "University of Cambridge Press,");
        assertEquals("bad match", tag, 'c', "1980.");
    }

    public void test260_TestCaseMARC7() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "a[S.l.]" }, { "b", "Insight Press" },
                { "c", "1981" } });
        assertEquals("bad match", tag, 'a', "a[S.l.] :");
        assertEquals("bad match", tag, 'b', "Insight Press,");
        assertEquals("bad match", tag, 'c', "1981.");
    }

    /**
     * Commas and a parenthesis inside a and c do not change the endings: " :" after a, "," after b
     * and "." after c.
     */
    public void test260_TestCaseMARC8() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Washington, D.C. (1649 K St., N.W., Washington 20006)" },
                { "b", "Wider Opportunities for Women" }, { "c", "1979 printing, c1975" } });
        assertEquals(
                "bad match",
                tag,
                'a',
                "Washington, D.C. (1649 K St., N.W., Washington 20006) :");
        assertEquals("bad match", tag, 'b', "Wider Opportunities for Women,");
        assertEquals("bad match", tag, 'c', "1979 printing, c1975.");
    }

    /**
     * A bracket opened in a and closed in b. The b gets "," after "]", and a c ending in "]" gets
     * nothing.
     */
    public void test260_TestCaseMARC9() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Belfast [i.e. Dublin" }, { "b", "s.n.]" },
                { "c", "1946 [reprinted 1965]" } });
        assertEquals("bad match", tag, 'a', "Belfast [i.e. Dublin :");
        assertEquals("bad match", tag, 'b', "s.n.],");
        assertEquals("bad match", tag, 'c', "1946 [reprinted 1965]");
    }

    /**
     * "s.n." keeps its period and gains a comma, and a c ending in "]" is left alone.
     */
    public void test260_TestCaseMARC10() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[S.l." }, { "b", "s.n." }, { "c", "15--?]" } });
        assertEquals("bad match", tag, 'a', "[S.l. :");
        assertEquals("bad match", tag, 'b', "s.n.,");
        assertEquals("bad match", tag, 'c', "15--?]");
    }

    /**
     * Two a subfields followed by b: the first a gets " ;" and the second gets " :".
     */
    public void test260_TestCaseMARC11() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York" }, { "a", "Berlin" },
                { "b", "Springer Verlag" }, { "c", "1977" } });
        assertEquals("bad match", tag, 'a', "New York ;");
        assertEquals("bad match", tag, 1, 'a', "Berlin :");
        assertEquals("bad match", tag, 'b', "Springer Verlag,");
        assertEquals("bad match", tag, 'c', "1977.");
    }

    public void test260_TestCaseMARC12() throws Exception {
        // A c ending in "-" is expected without a period, as in the other tests whose dates end in
        // "-".
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[Reston, Va.?]" },
                { "b", "U.S. Geological Survey" }, { "a", "Washington, D.C." },
                { "b", "For sale by the Supt. of Docs., U.S. G.P.O." }, { "c", "1986-" } });
        assertEquals("bad match", tag, 'a', "[Reston, Va.?] :");
        assertEquals("bad match", tag, 'b', "U.S. Geological Survey ;");
        assertEquals("bad match", tag, 1, 'a', "Washington, D.C. :");
        assertEquals(
                "bad match",
                tag,
                1,
                'b',
                "For sale by the Supt. of Docs., U.S. G.P.O.,");
        assertEquals("bad match", tag, 'c', "1986-");
    }

    /**
     * The expected second b drops the period of "Co." before the comma, giving "Co,".
     */
    public void test260_TestCaseMARC13() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[Philadelphia]" },
                { "b", "United States Pharacopeial Convention" }, { "a", "[s.l.]" },
                { "b", "Distributed by Mack Pub. Co." }, { "c", "1980-" } });
        assertEquals("bad match", tag, 'a', "[Philadelphia] :");
        assertEquals(
                "bad match",
                tag,
                'b',
                "United States Pharacopeial Convention ;");
        assertEquals("bad match", tag, 1, 'a', "[s.l.] :");
        assertEquals("bad match", tag, 1, 'b', "Distributed by Mack Pub. Co,");
        assertEquals("bad match", tag, 'c', "1980-");
    }

    public void test260_TestCaseMARC14() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[New York]" },
                { "b", "American Statistical Association" }, { "c", "1975" } });
        assertEquals("bad match", tag, 'a', "[New York] :");
        assertEquals("bad match", tag, 'b', "American Statistical Association,");
        assertEquals("bad match", tag, 'c', "1975.");
    }

    /**
     * Two b subfields: the one before another b gets " :" and the one before c gets ",".
     */
    public void test260_TestCaseMARC15() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Washington, D.C." },
                { "b", "U.S. Dept. of Agriculture, Forest Service" },
                { "b", "For sale by the Supt. of Docs. U.S. G.P.O." }, { "c", "1981" } });
        assertEquals("bad match", tag, 'a', "Washington, D.C. :");
        assertEquals(
                "bad match",
                tag,
                'b',
                "U.S. Dept. of Agriculture, Forest Service :");
        assertEquals(
                "bad match",
                tag,
                1,
                'b',
                "For sale by the Supt. of Docs. U.S. G.P.O.,");
        assertEquals("bad match", tag, 'c', "1981.");
    }

    public void test260_TestCaseMARC16() throws Exception {
        // A c made of a year range gains a period because it ends in a digit.
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Victoria, B.C." }, { "b", "[s.n.]" },
                { "c", "1898-1945" } });
        assertEquals("bad match", tag, 'a', "Victoria, B.C. :");
        assertEquals("bad match", tag, 'b', "[s.n.],");
        assertEquals("bad match", tag, 'c', "1898-1945.");
    }

    public void test260_TestCaseMARC17() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Paris" }, { "b", "Gauthier-Villars" },
                { "a", "Chicago" }, { "b", "University of Chicago Press" }, { "c", "1955" } });
        assertEquals("bad match", tag, 'a', "Paris :");
        assertEquals("bad match", tag, 'b', "Gauthier-Villars ;");
        assertEquals("bad match", tag, 1, 'a', "Chicago :");
        assertEquals("bad match", tag, 1, 'b', "University of Chicago Press,");
        assertEquals("bad match", tag, 'c', "1955.");
    }

    public void test260_TestCaseMARC18() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York" }, { "b", "Xerox Films" },
                { "c", "1973" } });
        assertEquals("bad match", tag, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Xerox Films,");
        assertEquals("bad match", tag, 'c', "1973.");
    }

    /**
     * The comma inside "1967, c1965" does not stop the final period.
     */
    public void test260_TestCaseMARC19() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "b", "Collins" },
                { "c", "1967, c1965" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Collins,");
        assertEquals("bad match", tag, 'c', "1967, c1965.");
    }

    /**
     * "Tenn." is expected to lose its period before " :", while "N.Y." in test260_TestCaseMARC4
     * keeps it.
     */
    public void test260_TestCaseMARC20() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Oak Ridge, Tenn." },
                { "b", "U.S. Dept. of Energy" }, { "c", "April 15, 1977" } });
        assertEquals("bad match", tag, 'a', "Oak Ridge, Tenn :");
        assertEquals("bad match", tag, 'b', "U.S. Dept. of Energy,");
        assertEquals("bad match", tag, 'c', "April 15, 1977.");
    }

    public void test260_TestCaseMARC21() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "b", "Sussex Tapes" },
                { "c", "1968 [i.e. 1971]" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Sussex Tapes,");
        assertEquals("bad match", tag, 'c', "1968 [i.e. 1971]");
    }

    /**
     * A c followed by g gets no period, and the g in parentheses is left alone.
     */
    public void test260_TestCaseMARC22() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "b", "Macmillan" },
                { "c", "1971" }, { "g", "(1973 printing)" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Macmillan,");
        assertEquals("bad match", tag, 'c', "1971");
        assertEquals("bad match", tag, 'g', "(1973 printing)");
    }

    /**
     * A lone c subfield gets the final period.
     */
    public void test260_TestCaseMARC23() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "c", "1908-1924" } });
        assertEquals("bad match", tag, 'c', "1908-1924.");
    }

    /**
     * A c followed by e is expected to stay bare, and the e gets " :".
     */
    public void test260_TestCaseMARC24() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[S.l." }, { "b", "s.n.]" },
                { "c", "1970" }, { "e", "(London" }, { "f", "High Fidelity Sound Studios)" } });
        assertEquals("bad match", tag, 'a', "[S.l. :");
        assertEquals("bad match", tag, 'b', "s.n.],");
        assertEquals("bad match", tag, 'c', "1970");
        assertEquals("bad match", tag, 'e', "(London :");
        assertEquals("bad match", tag, 'f', "High Fidelity Sound Studios)");
    }

    /**
     * Repeated a, b and c groups: the c before the next a gets " ;", and the final c ending in "]"
     * gets nothing.
     */
    public void test260_TestCaseMARC25() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Paris" }, { "b", "Impr. Vincent" },
                { "c", "1798" }, { "a", "[i.e. Bruxelles" }, { "b", "Moens" }, { "c", "1883]" } });
        assertEquals("bad match", tag, 'a', "Paris :");
        assertEquals("bad match", tag, 'b', "Impr. Vincent,");
        assertEquals("bad match", tag, 'c', "1798 ;");
        assertEquals("bad match", tag, 1, 'a', "[i.e. Bruxelles :");
        assertEquals("bad match", tag, 1, 'b', "Moens,");
        assertEquals("bad match", tag, 1, 'c', "1883]");
    }

    /**
     * "<1981- >" ends in ">", so no period is added.
     */
    public void test260_TestCaseMARC26() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Stuttgart" }, { "b", "Klett-Cotta" },
                { "c", "<1981- >" } });
        assertEquals("bad match", tag, 'a', "Stuttgart :");
        assertEquals("bad match", tag, 'b', "Klett-Cotta,");
        assertEquals("bad match", tag, 'c', "<1981- >");
    }

    public void test260_TestCaseMARC27() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" }, { "b", "[s.n.]" },
                { "c", "1889-1912" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "[s.n.],");
        assertEquals("bad match", tag, 'c', "1889-1912.");
    }

    /**
     * "etc." loses its period before " :", and the last b already ends in "." so it is left as
     * given.
     */
    public void test260_TestCaseMARC28() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Chicago, etc." }, { "b", "Time Inc." } });
        assertEquals("bad match", tag, 'a', "Chicago, etc :");
        assertEquals("bad match", tag, 'b', "Time Inc.");
    }

    public void test260_TestCaseMARC29() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York" }, { "b", "E.P. Dutton" },
                { "c", "1980" }, { "e", "(Moscow" }, { "f", "Russky Yazyk)" } });
        assertEquals("bad match", tag, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "E.P. Dutton,");
        assertEquals("bad match", tag, 'c', "1980");
        assertEquals("bad match", tag, 'e', "(Moscow :");
        assertEquals("bad match", tag, 'f', "Russky Yazyk)");
    }

    public void test260_TestCaseMARC30() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[Pennsylvania" }, { "b", "s.n.]" },
                { "c", "1878-[1927?]" }, { "e", "(Gettysburg" }, { "f", "J.E. Wible, Printer)" } });
        assertEquals("bad match", tag, 'a', "[Pennsylvania :");
        assertEquals("bad match", tag, 'b', "s.n.],");
        assertEquals("bad match", tag, 'c', "1878-[1927?]");
        assertEquals("bad match", tag, 'e', "(Gettysburg :");
        assertEquals("bad match", tag, 'f', "J.E. Wible, Printer)");
    }

    /**
     * A c followed by e stays bare even though it ends in a digit, here "c1860".
     */
    public void test260_TestCaseMARC31() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York" },
                { "b", "Published by W. Schaus" }, { "c", "c1860" }, { "e", "(Boston" },
                { "f", "Printed at J.H. Bufford's)" } });
        assertEquals("bad match", tag, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Published by W. Schaus,");
        assertEquals("bad match", tag, 'c', "c1860");
        assertEquals("bad match", tag, 'e', "(Boston :");
        assertEquals("bad match", tag, 'f', "Printed at J.H. Bufford's)");
    }

    /**
     * Every subfield code in one tag: c before e stays bare, e gets " :", f before g gets ",", and
     * g ends with ")".
     */
    public void test260_TestCaseMARC32() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" },
                { "b", "Arts Council of Great Britain" }, { "c", "1976" }, { "e", "(Twickenham" },
                { "f", "CTD Printers" }, { "g", "1974)" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Arts Council of Great Britain,");
        assertEquals("bad match", tag, 'c', "1976");
        assertEquals("bad match", tag, 'e', "(Twickenham :");
        assertEquals("bad match", tag, 'f', "CTD Printers,");
        assertEquals("bad match", tag, 'g', "1974)");
    }

    /**
     * Two groups plus e and f: "Md.", "Va." and "Tenn." all lose their period before " :", and the
     * bracketed words inside b do not change its ending.
     */
    public void test260_TestCaseMARC33() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] {
                { "a", "Bethesda, Md." },
                { "b", "Toxicology Information Program, National Library of Medicine [producer]" },
                { "a", "Springfield, Va." },
                { "b", "National Technical Information Service [distributor]" },
                { "c", "1974-" }, { "e", "(Oak Ridge, Tenn." },
                { "f", "Oak Ridge National Laboratory [generator])" } });

        assertEquals("bad match", tag, 'a', "Bethesda, Md :");
        assertEquals(
                "bad match",
                tag,
                'b',
                "Toxicology Information Program, National Library of Medicine [producer] ;");
        assertEquals("bad match", tag, 1, 'a', "Springfield, Va :");
        assertEquals(
                "bad match",
                tag,
                1,
                'b',
                "National Technical Information Service [distributor],");
        assertEquals("bad match", tag, 'c', "1974-");
        assertEquals("bad match", tag, 'e', "(Oak Ridge, Tenn :");
        assertEquals(
                "bad match",
                tag,
                'f',
                "Oak Ridge National Laboratory [generator])");
    }

    public void test260_TestCaseMARC34() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Harmondsworth" },
                { "b", "Penguin" }, { "c", "1949" }, { "g", "(1963 printing)" } });
        assertEquals("bad match", tag, 'a', "Harmondsworth :");
        assertEquals("bad match", tag, 'b', "Penguin,");
        assertEquals("bad match", tag, 'c', "1949");
        assertEquals("bad match", tag, 'g', "(1963 printing)");
    }

    /**
     * Two a subfields, then b and c: " ;" and " :" on the a subfields, "," on b, and no period on
     * a c ending in "-".
     */
    public void test260_TestCaseMARC35() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Paris" }, { "a", "New York" },
                { "b", "Vogue" }, { "c", "1964-" } });
        assertEquals("bad match", tag, 'a', "Paris ;");
        assertEquals("bad match", tag, 1, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Vogue,");
        assertEquals("bad match", tag, 'c', "1964-");
    }

    public void test260_TestCaseMARC36() throws Exception {
        BibSubfieldTag260 tag = doit('2', new String[][] { { "3", "1980-May 1993" },
                { "a", "London" }, { "b", "Vogue" } });
        assertEquals("bad match", tag, '3', "1980-May 1993");
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Vogue.");
    }

    public void test260_TestCaseMARC37() throws Exception {
        BibSubfieldTag260 tag = doit('3', new String[][] { { "3", "June 1993-" },
                { "a", "London" }, { "b", "Elle" } });
        assertEquals("bad match", tag, '3', "June 1993-");
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Elle.");
    }

    public void test260_TestCaseMARC38() throws Exception {
        BibSubfieldTag260 tag = doit('2', new String[][] { { "3", "2000?-2002" },
                { "a", "New York" }, { "b", "Columbia University Press" } });
        assertEquals("bad match", tag, '3', "2000?-2002");
        assertEquals("bad match", tag, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Columbia University Press.");
    }

    public void test260_TestCaseMARC39() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York, N.Y." }, { "b", "E. Steiger" },
                { "c", "1878-1879" } });
        assertEquals("bad match", tag, 'a', "New York, N.Y. :");
        assertEquals("bad match", tag, 'b', "E. Steiger,");
        assertEquals("bad match", tag, 'c', "1878-1879.");
    }

    public void test260_TestCaseMARC40() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[Pennsylvania" }, { "b", "s.n.]" },
                { "c", "1878-[1927?]" }, { "e", "(Gettysburg" }, { "f", "J.E. Wible, Printer)" } });
        assertEquals("bad match", tag, 'a', "[Pennsylvania :");
        assertEquals("bad match", tag, 'b', "s.n.],");
        assertEquals("bad match", tag, 'c', "1878-[1927?]");
        assertEquals("bad match", tag, 'e', "(Gettysburg :");
        assertEquals("bad match", tag, 'f', "J.E. Wible, Printer)");
    }

    public void test260_TestCaseMARC41() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Tulsa, Okla." },
                { "b", "Winchester Press" }, { "c", "<1981- >" } });
        assertEquals("bad match", tag, 'a', "Tulsa, Okla :");
        assertEquals("bad match", tag, 'b', "Winchester Press,");
        assertEquals("bad match", tag, 'c', "<1981- >");
    }

    /**
     * A c fully in brackets gets no period.
     */
    public void test260_TestCaseMARC42() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "London" },
                { "b", "Howard League for Penal Reform" }, { "c", "[c1965-c1983]" } });
        assertEquals("bad match", tag, 'a', "London :");
        assertEquals("bad match", tag, 'b', "Howard League for Penal Reform,");
        assertEquals("bad match", tag, 'c', "[c1965-c1983]");
    }

    /**
     * No c: the last b takes the final period.
     */
    public void test260_TestCaseMARC43() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "[New York]" },
                { "b", "American Statistical Association" } });
        assertEquals("bad match", tag, 'a', "[New York] :");
        assertEquals("bad match", tag, 'b', "American Statistical Association.");
    }

    /**
     * "Co." in b loses its period before ",", while "G.P.O." in test260_TestCaseMARC45 keeps its
     * period before ",".
     */
    public void test260_TestCaseMARC44() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Colombia, S.C." },
                { "b", "H.W. Williams Co." }, { "c", "1982" } });
        assertEquals("bad match", tag, 'a', "Colombia, S.C. :");
        assertEquals("bad match", tag, 'b', "H.W. Williams Co,");
        assertEquals("bad match", tag, 'c', "1982.");
    }

    public void test260_TestCaseMARC45() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Washington" }, { "b", "U.S. G.P.O." },
                { "c", "1981-" } });
        assertEquals("bad match", tag, 'a', "Washington :");
        assertEquals("bad match", tag, 'b', "U.S. G.P.O.,");
        assertEquals("bad match", tag, 'c', "1981-");
    }

    /**
     * "1981-<1982>" ends in ">", so no period is added.
     */
    public void test260_TestCaseMARC46() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "New York" }, { "b", "Macmillan" },
                { "c", "1981-<1982>" } });
        assertEquals("bad match", tag, 'a', "New York :");
        assertEquals("bad match", tag, 'b', "Macmillan,");
        assertEquals("bad match", tag, 'c', "1981-<1982>");
    }

    public void test260_TestCaseMARC47() throws Exception {
        BibSubfieldTag260 tag = doit(new String[][] { { "a", "Amsterdam" }, { "b", "Elsevier" },
                { "c", "1979-" } });
        assertEquals("bad match", tag, 'a', "Amsterdam :");
        assertEquals("bad match", tag, 'b', "Elsevier,");
        assertEquals("bad match", tag, 'c', "1979-");
    }

    /**
     * Sets up logging through DestinyConfigurator before handing this class name to
     * DestinyTestRunner.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { BibSubfieldTag260Test.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // Read only as part of the condition below.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A new TestSuite counts zero test cases, so this condition holds and the suite built by
        // getSpecificTestMethods for this class is returned whether or not test_type is set.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibSubfieldTag260Test.class);
        }

        return newSuite;
    }

}
