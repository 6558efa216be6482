/*
 * Unit tests for the 245 subfield tag class: building it through the MARC factory from a tag
 * number and indicators or from an XML fragment, cloning it, building it straight from a subfield
 * list, and above all the automatic punctuation done by punctuateMe. Most punctuation tests go
 * through doit, which builds a tag from code/data string pairs, clones it, punctuates the original
 * in place, logs before and after dumps, and checks that only non-blank subfields survive. Each
 * test then compares every subfield's text with the expected punctuated form through the two local
 * assertEquals helpers, one looking up by code and one by code and zero-based occurrence. The
 * static PrintStream is opened by the first doit call and shared by every later call in the same
 * JVM, so all dumps of one run land in one file.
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

public class BibSubfieldTag245Test extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared log stream for the before/after dumps; stays null until the first doit call opens it,
     * and is static so every test method of the run appends to the same file instead of reopening
     * it.
     */
    static PrintStream ps = null;

    /**
     * Takes the test method name, as JUnit 3 style cases do, and hands it to the superclass.
     */
    public BibSubfieldTag245Test(String name) {
        super(name);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception {
        // Only delegates; no shared fixture is needed because every test builds its own tag and
        // subfield list.
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // Only delegates; the shared log stream is not closed here, so it stays open across tests.
        super.tearDown();
    }

    /**
     * Checks that the factory and clone both yield the 245 subclass, that a clone is independent
     * of its original, and that other tag numbers get a different class.
     */
    public void test245_createAndClone() throws Exception {
        BibMarc marc = new BibMarc();
        // Indicators '0' and '0' are passed as chars; the tag number alone decides which subclass
        // the factory returns.
        SubfieldTag tag = marc.createSubfieldTag(245, '0', '0');
        assertTrue("Incorrect class returned for 245 tag",
                tag instanceof BibSubfieldTag245);
        // clone is declared to return SubfieldTag, so the instanceof check proves the subclass is
        // kept rather than falling back to the base type.
        SubfieldTag tag2 = tag.clone();
        assertTrue("Incorrect class returned for 245 tag",
                tag2 instanceof BibSubfieldTag245);
        // Changing the original after cloning must not reach the clone; doit depends on the same
        // independence when it compares the untouched clone with the punctuated tag.
        tag.setFirstIndicator('x');
        assertFalse("Updated clone, should not change original",
                tag.getFirstIndicator() == tag2.getFirstIndicator());
        // A 490 tag from the same factory must not be a 245 instance, which shows the factory
        // chooses the class by tag number.
        SubfieldTag tag3 = marc.createSubfieldTag(490, ' ', ' ');
        assertTrue("Incorrect class returned for 490 tag",
                !(tag3 instanceof BibSubfieldTag245));
    }

    /**
     * Covers the factory overload that parses an XML fragment and checks that repeated subfield
     * codes are kept separately and in order.
     */
    public void test245_XMLCreate() throws Exception {

        BibMarc marc = new BibMarc();
        String tagAData = "Title";
        String tagK1Data = "Form 1";
        String tagK2Data = "Form 2";
        StringBuffer marcString = new StringBuffer();
        // The fragment holds one tag element with number, indicator1, indicator2 and tagID
        // attributes, then three subfield elements: one 'a' and two 'k'.
        marcString
                .append(
                        "<tag number=\"245\" indicator1=\"0\" indicator2=\"0\" tagID=\"5\">")
                .append("<subfield code=\"a\">").append(tagAData).append(
                        "</subfield>").append("<subfield code=\"k\">").append(
                        tagK1Data).append("</subfield>").append(
                        "<subfield code=\"k\">").append(tagK2Data).append(
                        "</subfield>").append("</tag>");
        SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());
        assertTrue("Incorrect class returned for XML 245 tag",
                tag4 instanceof BibSubfieldTag245);
        // Three subfields in total means the two 'k' entries were not merged into one.
        assertEquals("invalid count of tags", 3, tag4.getAllSubfields().size());
        assertEquals("invalid count of 245 subfield 'a' tags", 1, tag4
                .getSubfields('a').size());
        // getSubfields returns every subfield with the code, here both 'k' entries.
        assertEquals("invalid count of 245 subfield 'k' tags", 2, tag4
                .getSubfields('k').size());
        assertEquals("invalid data in 'a' subfield", tagAData, tag4
                .getSubfield('a').getData());
        // Index 0 must hold the first 'k' from the XML and index 1 the second, so document order
        // is kept.
        assertEquals("invalid data in first 'k' subfield", tagK1Data,
                tag4.getSubfields('k').get(0).getData());
        assertEquals("invalid data in second 'k' subfield", tagK2Data,
                tag4.getSubfields('k').get(1).getData());
    }

    /**
     * Builds a tag directly from one subfield of each code the test knows for 245 and checks that
     * every value is stored unchanged under its code.
     */
    public void test245Constructor() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        {
            // Random ten-character values make sure each check reads back the stored text rather
            // than a default that happens to match.
            final String TITLE = RandomHelper.getChars(10);
            subfields.add(new Subfield('a', TITLE));
            final String REMAINDER_OF_TITLE = RandomHelper.getChars(10);
            subfields.add(new Subfield('b', REMAINDER_OF_TITLE));
            final String STATEMENT_OF_RESPONSIBILITY_ETC = RandomHelper
                    .getChars(10);
            subfields.add(new Subfield('c', STATEMENT_OF_RESPONSIBILITY_ETC));
            final String INCLUSIVE_DATES = RandomHelper.getChars(10);
            subfields.add(new Subfield('f', INCLUSIVE_DATES));
            final String BULK_DATES = RandomHelper.getChars(10);
            subfields.add(new Subfield('g', BULK_DATES));
            final String MEDIUM = RandomHelper.getChars(10);
            subfields.add(new Subfield('h', MEDIUM));
            final String FORM = RandomHelper.getChars(10);
            subfields.add(new Subfield('k', FORM));
            final String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper
                    .getChars(10);
            subfields
                    .add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));
            final String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper
                    .getChars(10);
            subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));
            final String VERSION = RandomHelper.getChars(10);
            subfields.add(new Subfield('s', VERSION));

            // The numeric codes '6' and '8' are accepted alongside the letter codes and looked up
            // the same way.
            final String LINKAGE = RandomHelper.getChars(10);
            subfields.add(new Subfield('6', LINKAGE));
            final String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper
                    .getChars(10);
            subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

            // The first two int arguments are 0 and 0, as doit also passes; the indicators here
            // are '1' and a space.
            BibSubfieldTag245 tag = new BibSubfieldTag245(0, 0, '1', ' ',
                    subfields);
            // No punctuation is applied in this test, so each getSubfield result must equal the
            // raw input exactly.
            assertEquals("Title", TITLE, tag.getSubfield('a').getData());
            assertEquals("Remainder of title", REMAINDER_OF_TITLE, tag
                    .getSubfield('b').getData());
            assertEquals("Statement of responsibility, etc.",
                    STATEMENT_OF_RESPONSIBILITY_ETC, tag.getSubfield('c')
                            .getData());
            assertEquals("Inclusive dates", INCLUSIVE_DATES, tag.getSubfield(
                    'f').getData());
            assertEquals("Bulk dates", BULK_DATES, tag.getSubfield('g')
                    .getData());
            assertEquals("Medium", MEDIUM, tag.getSubfield('h').getData());
            assertEquals("Form", FORM, tag.getSubfield('k').getData());
            assertEquals("Number of part/section of a work",
                    NUMBER_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('n')
                            .getData());
            assertEquals("Name of part/section of a work",
                    NAME_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('p')
                            .getData());
            assertEquals("Version", VERSION, tag.getSubfield('s').getData());
            assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
            assertEquals("Field link and sequence number",
                    FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8')
                            .getData());
        }
    }

    /**
     * Shorthand for the common case: delegates with first indicator '1' and second indicator '0'.
     */
    private BibSubfieldTag245 doit(String[][] strings) throws Exception {
        return doit('1', '0', strings);
    }

    /**
     * Builds, clones, punctuates and logs one tag, then checks the subfield count; returns the
     * punctuated tag for the caller's per-subfield checks.
     */
    private BibSubfieldTag245 doit(char firstIndicator, char secondIndicator,
            String[][] strings) throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        int i = -1;
        int nonEmptySubfields = 0;
        // Each row is a pair {code, data}; only the first character of the code string is used, so
        // {"a", "Title"} becomes a subfield with code 'a' and data "Title".
        for (i = 0; i < strings.length; i++) {
            Subfield subfield;
            subfields.add(subfield = new Subfield(strings[i][0].charAt(0),
                    strings[i][1]));
            // Data whose trimmed form StringHelper.isEmpty reports as empty is still added to the
            // list but not counted, so a row such as {"b", "  "} raises the list size without
            // raising nonEmptySubfields.
            if (StringHelper.isEmpty(subfield.getData().trim()))
                continue;
            ++nonEmptySubfields;
        }// for
        // The int arguments 0 and 0 match the direct construction test; only the indicators vary
        // between callers.
        BibSubfieldTag245 tag = new BibSubfieldTag245(0, 0, firstIndicator,
                secondIndicator, subfields);

        // The dump goes to standard error before punctuation so a failing run shows the input next
        // to the output.
        System.err.println("\nBefore:" + tag.asSubfieldDump());
        // Opened only on the first call of the run; the file name is appended directly to the temp
        // directory path, with no separator added in between.
        if (ps == null)
            ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir()
                    + "Story_58584_Tag245_Examples_Part_XXX.txt"));
        if (ps != null)
            ps.println("\r\nBefore:" + tag.asSubfieldDump());
        // The clone keeps the unpunctuated state, since punctuateMe changes the tag it is called
        // on.
        BibSubfieldTag245 tag2 = (BibSubfieldTag245) tag.clone();
        // Punctuation works in place on tag; after this call tag holds the punctuated subfields
        // and tag2 the originals.
        tag.punctuateMe();
        System.err.println(" After:" + tag.asSubfieldDump());
        if (ps != null) {
            ps.println(" After:" + tag.asSubfieldDump());
            // Equality with the clone means punctuation changed nothing, as with input that is
            // already correctly punctuated.
            if (tag2.equals(tag)) {
                String msg = "==> Tags are equal, thus Destiny will not suggest any punctuation changes";
                ps.println(msg);
            }// if
        }// if
        // Printed to standard error as well, independent of whether the log file could be opened.
        if (tag2.equals(tag)) {
            String msg = "==> Tags are equal, thus Destiny will not suggest any punctuation changes";
            System.err.println(msg);
        }// if

        // The expected count is the number of non-blank input rows; with four non-blank rows the
        // punctuated tag must hold exactly four subfields, so punctuation may drop blank subfields
        // but must keep all others.
        assertEquals("Punctuated tag has wrong number of subfields",
                nonEmptySubfields, tag.getSubfields().size());
        // The punctuated tag is returned, not the clone, so callers check the output of
        // punctuateMe.
        return tag;
    }

    /**
     * Compares the data that getSubfieldData returns for the code; the code is added to the
     * message so a failure names the subfield.
     */
    void assertEquals(String message, SubfieldTag tag, char code,
            String expectedData) throws Exception {
        assertEquals(message + " code=" + code, expectedData, tag
                .getSubfieldData(code));
    }

    /**
     * The occurrence is zero-based, so 1 selects the second subfield with the code; an index past
     * the end makes List.get throw instead of failing the assertion.
     */
    void assertEquals(String message, SubfieldTag tag, int occurence,
            char code, String expectedData) throws Exception {
        assertEquals(message + " code=" + code + " occurence=" + occurence,
                expectedData, tag.getSubfields(code).get(occurence)
                        .getData());
    }

    /**
     * Input that is already punctuated must come out unchanged: 'a' ends with a period before 'n',
     * 'n' with a comma before 'p', 'p' with " /" before 'c', and 'c' ends the field with a period.
     */
    public void test245_TestCase4And5() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Dissertation abstracts." }, { "n", "Part 1," },
                { "p", "The humanities and the sciences /" },
                { "c", "National Science Association." }, });
        assertEquals("bad match", tag, 'a', "Dissertation abstracts.");
        assertEquals("bad match", tag, 'n', "Part 1,");
        assertEquals("bad match", tag, 'p', "The humanities and the sciences /");
        assertEquals("bad match", tag, 'c', "National Science Association.");
    }

    /**
     * Same pattern with 'h' last: 'p' before 'h' is left with no added mark, and the bracketed 'h'
     * keeps its final period.
     */
    public void test245_TestCase4And5a() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { { "a", "Test of 245." },
                { "n", "Volume one," },
                { "p", "This is the time of my life" },
                { "h", "[sound recording]." } });
        assertEquals("bad match", tag, 'a', "Test of 245.");
        assertEquals("bad match", tag, 'n', "Volume one,");
        assertEquals("bad match", tag, 'p', "This is the time of my life");
        assertEquals("bad match", tag, 'h', "[sound recording].");
    }

    /**
     * 'n' followed by 'c' keeps its " /" ending and nothing is appended to it.
     */
    public void test245_TestCase4b() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Test of 245 subfield n." },
                { "n", "Volume one /" }, { "c", "Jim Jones." }, });
        assertEquals("bad match", tag, 'a', "Test of 245 subfield n.");
        assertEquals("bad match", tag, 'n', "Volume one /");
        assertEquals("bad match", tag, 'c', "Jim Jones.");
    }

    /**
     * An 'a' ending in " =" before 'b' is left alone, and 'b' already ends with a period, so no
     * second one is added.
     */
    public void test245_TestCaseJudyY1() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Japan Report =" }, { "b", "Nihon." }, });
        assertEquals("bad match", tag, 'a', "Japan Report =");
        assertEquals("bad match", tag, 'b', "Nihon.");
    }

    /**
     * An 'a' ending in " ;" is kept as the link to 'b', 'b' keeps " /" before 'c', and 'c' keeps
     * its period.
     */
    public void test245_TestCaseJudyY2() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { { "a", "Sam I am ;" },
                { "b", "One fish, two fish /" }, { "c", "Dr. Seuss." }, });
        assertEquals("bad match", tag, 'a', "Sam I am ;");
        assertEquals("bad match", tag, 'b', "One fish, two fish /");
        assertEquals("bad match", tag, 'c', "Dr. Seuss.");
    }

    /**
     * A semicolon with no space before it in 'a' is left as is, but the trailing comma on 'b' is
     * replaced because 'c' follows: "...c2," becomes "...c2 /".
     */
    public void test245_TestCaseJudyY3() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Dedication;" },
                { "b",
                        "a selection from the public speeches of Her Majesty Queen Elizabeth I c2," },
                { "c", "compiled by Joan Werner Laurie." }, });
        assertEquals("bad match", tag, 'a', "Dedication;");
        assertEquals(
                "bad match",
                tag,
                'b',
                "a selection from the public speeches of Her Majesty Queen Elizabeth I c2 /");
        assertEquals("bad match", tag, 'c', "compiled by Joan Werner Laurie.");
    }

    /**
     * 'a' followed by 'h' receives no punctuation; the bracketed 'h' keeps " /" before 'c'.
     */
    public void test245_TestCaseMKC1() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Chicken Little" }, { "h", "[kit] /" },
                { "c", "retold and illustrated by Steven Kellog." }, });
        assertEquals("bad match", tag, 'a', "Chicken Little");
        assertEquals("bad match", tag, 'h', "[kit] /");
        assertEquals("bad match", tag, 'c',
                "retold and illustrated by Steven Kellog.");
    }

    /**
     * 'h' ending " :" before 'b' is kept, and 'b' already ends with a period.
     */
    public void test245_TestCaseMKC2() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "The Magnetic Way" }, { "h", "[kit] :" },
                { "b", "fairytales." }, });
        assertEquals("bad match", tag, 'a', "The Magnetic Way");
        assertEquals("bad match", tag, 'h', "[kit] :");
        assertEquals("bad match", tag, 'b', "fairytales.");
    }

    // punctuating a tag without any subfields must not fail
    public void test245_Punct_NoSubfields() throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        // Built directly instead of through doit, which would also log the dump and assert a
        // subfield count.
        BibSubfieldTag245 tag = new BibSubfieldTag245(0, 0, '1', ' ', subfields);
        tag.punctuateMe();
    }

    /**
     * Runs the last-subfield punctuator on its own, with the string "!" and no objectors; the test
     * passes when punctuate returns normally, since the resulting data is not checked.
     */
    public void test245_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors()
            throws Exception {
        List<Subfield> subfields = new ArrayList<Subfield>();
        subfields.add(new Subfield('a', "Sam I am /"));
        subfields.add(new Subfield('c', "Dr. Seuss."));
        BibSubfieldTag245 tag = new BibSubfieldTag245(0, 0, '1', '0', subfields);
        // An empty ISubfieldObjector array supplies no objectors at all, rather than null.
        AddStringToLastSubfield punct = new AddStringToLastSubfield("!",
                new ISubfieldObjector[0]);
        punct.punctuate(tag);
    }

    /**
     * Worked case: "Title" is followed by 'b', so " :" is added to give "Title :"; 'b' is the last
     * subfield and ends in a letter, so it gets a period.
     */
    public void test245_Punct_AWithB_AEndsWithoutPunct_SpaceColonIsAddedToA_PeriodIsAddedToEnd()
            throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { { "a", "Title" },
                { "b", "Remainder of Title" } });
        assertEquals("bad match", tag, 'a', "Title :");
        assertEquals("bad match", tag, 'b', "Remainder of Title.");
    }

    /**
     * 'a' keeps its own semicolon, 'b' before 'c' gets " /", and 'c', ending in a bare initial,
     * gets a final period.
     */
    public void test245_AT_21662_TitleAutoPunctuation245TagFlagTagWhenInvalidPunctOnSaveWhenCkPunctSelected()
            throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Rainy Monday;" },
                { "b", "Tales of Weather" }, { "c", "Smith, J. W" },

        });
        assertEquals("bad match", tag, 'a', "Rainy Monday;");
        assertEquals("bad match", tag, 'b', "Tales of Weather /");
        assertEquals("bad match", tag, 'c', "Smith, J. W.");
    }

    /**
     * A single bracketed 'a' still gets a period after the closing bracket: "[Man smoking at
     * window]" becomes "[Man smoking at window].".
     */
    public void test245_TestCaseMARC1() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] { { "a", "[Man smoking at window]" }, });
        assertEquals("bad match", tag, 'a', "[Man smoking at window].");
    }

    /**
     * With indicators '0' and '3', 'a' before 'h' stays bare, 'h' keeps its " =", and the " = "
     * inside 'b' does not stop the final period.
     */
    public void test245_TestCaseMARC2() throws Exception {
        BibSubfieldTag245 tag = doit('0', '3', new String[][] {
                { "a", "Le Bureau" }, { "h", "[filmstrip] =" },
                { "b", "La Oficina = Das B\u00fcro" }, });
        assertEquals("bad match", tag, 'a', "Le Bureau");
        assertEquals("bad match", tag, 'h', "[filmstrip] =");
        assertEquals("bad match", tag, 'b', "La Oficina = Das B\u00fcro.");
    }

    /**
     * Trace: 'a' before 'p' gets ".", 'p' before 'n' gets ".", 'n' before 'h' stays bare, 'h' is
     * wrapped in brackets and gets " /" before 'c', and 'c' ends with ".".
     */
    public void test245_TestCaseMARC3() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Heritage Books archives" },
                { "p", "Underwood biographical dictionary" },
                { "n", "Volumes 1 & 2 revised" },
                { "h", "electronic resource" },
                { "c",
                        "Laverne Galeener-Moore" }, });
        // The period on 'a' follows from 'p' being the next subfield, not from 'a' being first.
        assertEquals("bad match", tag, 'a', "Heritage Books archives.");
        assertEquals("bad match", tag, 'p', "Underwood biographical dictionary.");
        assertEquals("bad match", tag, 'n', "Volumes 1 & 2 revised");
        assertEquals("bad match", tag, 'h', "[electronic resource] /");
        assertEquals("bad match", tag, 'c', "Laverne Galeener-Moore.");
    }

    /**
     * 'b' already ends with "Inc.", so the existing period counts as the field end and no second
     * period is added; 'a' still gets " :".
     */
    public void test245_TestCaseMARC4() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Cancer research" },
                { "b",
                        "official organ of the American Association for Cancer Research, Inc." }, });
        assertEquals("bad match", tag, 'a', "Cancer research :");
        assertEquals(
                "bad match",
                tag,
                'b',
                "official organ of the American Association for Cancer Research, Inc.");
    }

    /**
     * Plain title and subtitle: " :" after 'a' and a period after 'b'.
     */
    public void test245_TestCaseMARC5() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { { "a", "Statistics" },
                { "b", "facts or fiction" }, });
        assertEquals("bad match", tag, 'a', "Statistics :");
        assertEquals("bad match", tag, 'b', "facts or fiction.");
    }

    /**
     * A bracketed title that is the only subfield gets a period outside the bracket.
     */
    public void test245_TestCaseMARC6() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "[Nocturne, dance house]" }, });
        assertEquals("bad match", tag, 'a', "[Nocturne, dance house].");
    }

    /**
     * A single plain 'a' gets only a final period.
     */
    public void test245_TestCaseMARC7() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { {
                "a", "War of the worlds" }, });
        assertEquals("bad match", tag, 'a', "War of the worlds.");
    }

    /**
     * Same single-subfield rule with the default indicators from the short doit overload.
     */
    public void test245_TestCaseMARC8() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { {
                "a", "Harvard project manager" }, });
        assertEquals("bad match", tag, 'a', "Harvard project manager.");
    }

    /**
     * Bracketed single title with indicators '0' and '0' gets "." after "]".
     */
    public void test245_TestCaseMARC9() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] { {
                "a", "[Diary]" }, });
        assertEquals("bad match", tag, 'a', "[Diary].");
    }

    /**
     * A leading "--" does not change the end rule; the final period is still added.
     */
    public void test245_TestCaseMARC10() throws Exception {
        BibSubfieldTag245 tag = doit('1', '0', new String[][] {
                {
                "a", "--as others see us" }, });
        assertEquals("bad match", tag, 'a', "--as others see us.");
    }

    /**
     * Second indicator '4' does not affect punctuation here: the title still just gets a period.
     */
    public void test245_TestCaseMARC11() throws Exception {
        BibSubfieldTag245 tag = doit('0', '4', new String[][] { {
                "a", "The Year book of medicine" }, });
        assertEquals("bad match", tag, 'a', "The Year book of medicine.");
    }

    /**
     * A title ending in "..." gets no period, so the data is unchanged after punctuation.
     */
    public void test245_TestCaseMARC12() throws Exception {
        BibSubfieldTag245 tag = doit('1', '2', new String[][] {
                {
                "a",
                "A report to the legislature for the year ..." }, });
        assertEquals("bad match", tag, 'a',
                "A report to the legislature for the year ...");
    }

    /**
     * An apostrophe inside the title has no effect; the period is appended.
     */
    public void test245_TestCaseMARC13() throws Exception {
        BibSubfieldTag245 tag = doit('1', '2', new String[][] {
                { "a", "L'enfant criminal" }, });
        assertEquals("bad match", tag, 'a', "L'enfant criminal.");
    }

    /**
     * An ellipsis inside the brackets is not at the end of the data, so the period after "]" is
     * still added.
     */
    public void test245_TestCaseMARC14() throws Exception {
        BibSubfieldTag245 tag = doit('0', '5', new String[][] {
                {
                "a",
                "[The Part of Pennsylvania that ... townships]" }, });
        assertEquals("bad match", tag, 'a',
                "[The Part of Pennsylvania that ... townships].");
    }

    /**
     * Double hyphens inside and at the start of the title are left alone; only the period is
     * added.
     */
    public void test245_TestCaseMARC15() throws Exception {
        BibSubfieldTag245 tag = doit('1', '6', new String[][] {
                { "a", "--the serpent--snapping eye" }, });
        assertEquals("bad match", tag, 'a', "--the serpent--snapping eye.");
    }

    /**
     * An ellipsis in the middle of the title does not count as final punctuation, so a period is
     * appended.
     */
    public void test245_TestCaseMARC16() throws Exception {
        BibSubfieldTag245 tag = doit('1', '7', new String[][] {
                {
                "a",
                "The ... annual report to the Governor" }, });
        assertEquals("bad match", tag, 'a', "The ... annual report to the Governor.");
    }

    /**
     * Accented letters given as Unicode escapes are treated like other letters; the period follows
     * the last one.
     */
    public void test245_TestCaseMARC17() throws Exception {
        BibSubfieldTag245 tag = doit('1', '2', new String[][] {
                { "a", "L'\u00e9t\u00e9" }, });
        assertEquals("bad match", tag, 'a', "L'\u00e9t\u00e9.");
    }

    /**
     * A single transliterated title gets only a final period.
     */
    public void test245_TestCaseMARC18() throws Exception {
        BibSubfieldTag245 tag = doit('1', '3', new String[][] {
                {
                "a",
                "He Mone tou Horous Sina" }, });
        assertEquals("bad match", tag, 'a', "He Mone tou Horous Sina.");
    }

    /**
     * Full title, subtitle and statement of responsibility: 'a' gets " :", 'b' gets " /", 'c' gets
     * ".".
     */
    public void test245_TestCaseMARC19() throws Exception {
        BibSubfieldTag245 tag = doit('1', '4', new String[][] {
                { "a", "Ton meionoteton eunoia" }, { "b", "mythistorema" },
                { "c", "Spyrou Gkrintzou" }, });
        assertEquals("bad match", tag, 'a', "Ton meionoteton eunoia :");
        assertEquals("bad match", tag, 'b', "mythistorema /");
        assertEquals("bad match", tag, 'c', "Spyrou Gkrintzou.");
    }

    /**
     * 'a' ends in " =" and is kept, and the long 'b' with an accented 'à' ends in a letter, so it
     * gets a period.
     */
    public void test245_TestCaseMARC20() throws Exception {
        BibSubfieldTag245 tag = doit('1', '5', new String[][] {
                {
                "a",
                "Ton Dionos Romaikon historion eikositria biblia =" },
                {
                        "b",
                        "Dionis Romanarum historiarum libri XXIII, \u00e0 XXXVI ad LVIII vsque" }, });
        assertEquals("bad match", tag, 'a',
                "Ton Dionos Romaikon historion eikositria biblia =");
        assertEquals("bad match", tag, 'b',
                "Dionis Romanarum historiarum libri XXIII, \u00e0 XXXVI ad LVIII vsque.");
    }

    /**
     * 'a' ends with a closing curly quote, which is not treated as punctuation, so " :" is still
     * added after it.
     */
    public void test245_TestCaseMARC21() throws Exception {
        BibSubfieldTag245 tag = doit('1', '5', new String[][] {
                { "a", "The \u201cwinter mind\u201d" },
                { "b", "William Bronk and American letters" },
                { "c", "Burt Kimmelman" }, });
        assertEquals("bad match", tag, 'a', "The \u201cwinter mind\u201d :");
        assertEquals("bad match", tag, 'b', "William Bronk and American letters /");
        assertEquals("bad match", tag, 'c', "Burt Kimmelman.");
    }

    /**
     * Commas inside the title are left alone; only a period is added at the end.
     */
    public void test245_TestCaseMARC22() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                {
                "a",
                "Map of Amish farmland, Lancaster County, Pennsylvania" }, });
        assertEquals("bad match", tag, 'a',
                "Map of Amish farmland, Lancaster County, Pennsylvania.");
    }

    /**
     * A 'c' of only "..." stays unchanged, while 'a' before 'c' gets " /".
     */
    public void test245_TestCaseMARC23() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Proceedings" }, { "c", "..." }, });
        assertEquals("bad match", tag, 'a', "Proceedings /");
        assertEquals("bad match", tag, 'c', "...");
    }

    /**
     * A 'b' of only "..." stays unchanged, while 'a' before 'b' gets " :".
     */
    public void test245_TestCaseMARC24() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "ETZ" }, { "b", "..." }, });
        assertEquals("bad match", tag, 'a', "ETZ :");
        assertEquals("bad match", tag, 'b', "...");
    }

    /**
     * Single title with indicators '0' and '0' gets a period.
     */
    public void test245_TestCaseMARC25() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] { { "a", "John Eager Howard" }, });
        assertEquals("bad match", tag, 'a', "John Eager Howard.");
    }

    /**
     * A backtick inside the title has no effect on the period that is added.
     */
    public void test245_TestCaseMARC26() throws Exception {
        BibSubfieldTag245 tag = doit('1', '3',
                new String[][] { { "a", "al-Sharq al-`Arabi" }, });
        assertEquals("bad match", tag, 'a', "al-Sharq al-`Arabi.");
    }

    /**
     * A trailing ellipsis after a space still counts as final punctuation, so nothing is added.
     */
    public void test245_TestCaseMARC27() throws Exception {
        BibSubfieldTag245 tag = doit('1', '3',
                new String[][] { {
                "a", "An interpretation of Zarahemla ..." }, });
        assertEquals("bad match", tag, 'a', "An interpretation of Zarahemla ...");
    }

    /**
     * An internal hyphen is left alone; the period is appended.
     */
    public void test245_TestCaseMARC28() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { { "a",
                "Nineteenth-century bird prints" }, });
        assertEquals("bad match", tag, 'a', "Nineteenth-century bird prints.");
    }

    /**
     * The ", or," alternative-title pattern inside 'a' is left untouched; only the end period is
     * added.
     */
    public void test245_TestCaseMARC29() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Under the hill, or, The story of Venus and Tannhauser" }, });
        assertEquals("bad match", tag, 'a',
                "Under the hill, or, The story of Venus and Tannhauser.");
    }

    /**
     * Bracketed single title gets "." after the bracket.
     */
    public void test245_TestCaseMARC30() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "[Seventeen poems]" }, });
        assertEquals("bad match", tag, 'a', "[Seventeen poems].");
    }

    /**
     * A title ending with a closing parenthesis gets a period after it: "(1961)" becomes
     * "(1961).".
     */
    public void test245_TestCaseMARC31() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a",
                        "Concerto for piano, with chamber music ensemble, op. 26 (1961)" }, });
        assertEquals("bad match", tag, 'a',
                "Concerto for piano, with chamber music ensemble, op. 26 (1961).");
    }

    /**
     * 'a' keeps its " ;" before 'b', and 'b' ending in "..." needs no period.
     */
    public void test245_TestCaseMARC32() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Hamlet ;" }, { "b", "Romeo and Juliette ; Othello ..." }, });
        assertEquals("bad match", tag, 'a', "Hamlet ;");
        assertEquals("bad match", tag, 'b', "Romeo and Juliette ; Othello ...");
    }

    /**
     * 'a' before 'h' stays bare, 'h' keeps " ;", and 'b' ending in "..." stays unchanged.
     */
    public void test245_TestCaseMARC33() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Oklahoma" }, { "h", "[sound recording] ;" },
                { "b", "Carousel ; South Pacific ..." }, });
        assertEquals("bad match", tag, 'a', "Oklahoma");
        assertEquals("bad match", tag, 'h', "[sound recording] ;");
        assertEquals("bad match", tag, 'b', "Carousel ; South Pacific ...");
    }

    /**
     * Repeated 'p': the first 'p' is followed by another 'p' and gets ".", the second is followed
     * by 'h' and stays bare, and 'h' is bracketed and gets " /" before 'c'.
     */
    public void test245_TestCaseMARC34() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Portals to the world" },
                {
                "p",
                        "Selected Internet resources" }, { "p", "Maldives" },
                {
                        "h",
                        "electronic resource" },
                {
                        "c",
                        "created and maintained by the Asian Division, Area Studies Directorate" }, });
        assertEquals("bad match", tag, 'a', "Portals to the world.");
        assertEquals("bad match", tag, 'p', "Selected Internet resources.");
        // Occurrence 1 is the second 'p', which must stay unpunctuated because 'h' follows it.
        assertEquals("bad match", tag, 1, 'p', "Maldives");
        assertEquals("bad match", tag, 'h', "[electronic resource] /");
        assertEquals("bad match", tag, 'c',
                "created and maintained by the Asian Division, Area Studies Directorate.");
    }

    /**
     * Plain title and subtitle with the default indicators: " :" and ".".
     */
    public void test245_TestCaseMARC35() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Private eyeballs" },
                {
                "b",
                        "a golden treasury of bad taste" }, });
        assertEquals("bad match", tag, 'a', "Private eyeballs :");
        assertEquals("bad match", tag, 'b', "a golden treasury of bad taste.");
    }

    /**
     * A bracketed 'b' at the end gets a period after the bracket.
     */
    public void test245_TestCaseMARC36() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                {
                "a",
                "Conference on Industrial Development in the Arab Countries" },
                { "b", "[proceedings]" }, });
        // 'a' gets " :" because 'b' follows, even though 'b' is bracketed.
        assertEquals("bad match", tag, 'a',
                "Conference on Industrial Development in the Arab Countries :");
        assertEquals("bad match", tag, 'b', "[proceedings].");
    }

    /**
     * 'a' keeps " ;", and 'b', which starts with "and," and ends in a letter, gets a period.
     */
    public void test245_TestCaseMARC37() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] { { "a", "Lord Macaulay's essays ;" },
                { "b", "and, Lays of ancient Rome" }, });
        assertEquals("bad match", tag, 'a', "Lord Macaulay's essays ;");
        assertEquals("bad match", tag, 'b', "and, Lays of ancient Rome.");
    }

    /**
     * The " : " inside 'b' is not its end, so 'b' still gets a final period.
     */
    public void test245_TestCaseMARC38() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Distribution of the principal kinds of soil" },
                {
                "b",
                        "orders, suborders, and great groups : National Soil Survey Classification of 1967" }, });
        assertEquals("bad match", tag, 'a',
                "Distribution of the principal kinds of soil :");
        assertEquals(
                "bad match",
                tag,
                'b',
                "orders, suborders, and great groups : National Soil Survey Classification of 1967.");
    }

    /**
     * Lower-case subtitle: 'a' gets " :" and 'b' gets ".".
     */
    public void test245_TestCaseMARC39() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Colorado heritage" }, {
                "b",
                        "the journal of the Colorado Historical Society" }, });
        assertEquals("bad match", tag, 'a', "Colorado heritage :");
        assertEquals("bad match", tag, 'b',
                "the journal of the Colorado Historical Society.");
    }

    /**
     * A colon inside 'b' does not stop the final period.
     */
    public void test245_TestCaseMARC40() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Ceramic forum international" },
                { "b", "CFI : Berichte der DKG" }, });
        assertEquals("bad match", tag, 'a', "Ceramic forum international :");
        assertEquals("bad match", tag, 'b', "CFI : Berichte der DKG.");
    }

    /**
     * Bracketed 'b' at the end gets a period after the bracket.
     */
    public void test245_TestCaseMARC41() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Trade Union Fellowship Program" },
                {
                "b",
                        "[announcement]" }, });
        assertEquals("bad match", tag, 'a', "Trade Union Fellowship Program :");
        assertEquals("bad match", tag, 'b', "[announcement].");
    }

    /**
     * "1:20000" holds a colon with no spaces; it is left as is and the period is added at the end.
     */
    public void test245_TestCaseMARC42() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Map of Nelson, Richmond, Motueka" }, {
                        "b",
                        "scale 1:20000" }, });
        assertEquals("bad match", tag, 'a', "Map of Nelson, Richmond, Motueka :");
        assertEquals("bad match", tag, 'b', "scale 1:20000.");
    }

    /**
     * An " = " inside the last 'b' does not stop the final period.
     */
    public void test245_TestCaseMARC43() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Rock mechanics" }, {
                        "b",
                        "journal of the International Society for Rock Mechanics = Felsmechanik" }, });
        assertEquals("bad match", tag, 'a', "Rock mechanics :");
        assertEquals("bad match", tag, 'b',
                "journal of the International Society for Rock Mechanics = Felsmechanik.");
    }

    /**
     * A bare 'h' is wrapped in brackets and gets " :" before 'b': "microform" becomes "[microform]
     * :", while 'a' before 'h' stays bare.
     */
    public void test245_TestCaseMARC44() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Gentlemen's quarterly" },
                { "h", "microform" },
                {
                        "b",
                        "GQ" }, });
        // 'a' stays unpunctuated because the next subfield is 'h'.
        assertEquals("bad match", tag, 'a', "Gentlemen's quarterly");
        assertEquals("bad match", tag, 'h', "[microform] :");
        assertEquals("bad match", tag, 'b', "GQ.");
    }

    /**
     * Same 'h' rule with indicators '0' and '0': "[electronic resource] :" before 'b'.
     */
    public void test245_TestCaseMARC45() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] { { "a", "Focus on grammar" }, {
                "h", "electronic resource" }, { "b", "basic level" }, });
        assertEquals("bad match", tag, 'a', "Focus on grammar");
        assertEquals("bad match", tag, 'h', "[electronic resource] :");
        assertEquals("bad match", tag, 'b', "basic level.");
    }

    /**
     * 'b' followed by 'n' gets a period, 'n' followed by 'p' gets a comma ("Part III,"), and the
     * last 'p' gets a period.
     */
    public void test245_TestCaseMARC46() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] { { "a", "Love from Joy" },
                { "b", "letters from a farmer\u2019s wife" }, { "n", "Part III" },
                {
                        "p", "1987-1995, At the bungalow" }, });
        assertEquals("bad match", tag, 'a', "Love from Joy :");
        assertEquals("bad match", tag, 'b', "letters from a farmer\u2019s wife.");
        assertEquals("bad match", tag, 'n', "Part III,");
        assertEquals("bad match", tag, 'p', "1987-1995, At the bungalow.");
    }

    /**
     * A long 'b' with an internal " = " and an accented final letter still gets a period.
     */
    public void test245_TestCaseMARC47() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "International review of applied psychology" }, {
                        "b",
                        "the journal of the International Association of Applied Psychology = Revue internationale de psychologie appliqu\u00e9e" }, });
        assertEquals("bad match", tag, 'a',
                "International review of applied psychology :");
        assertEquals(
                "bad match",
                tag,
                'b',
                "the journal of the International Association of Applied Psychology = Revue internationale de psychologie appliqu\u00e9e.");
    }

    /**
     * Indicators '0' and '4': 'a' before 'c' gets " /" and 'c' gets ".".
     */
    public void test245_TestCaseMARC48() throws Exception {
        BibSubfieldTag245 tag = doit('0', '4', new String[][] {
                { "a", "The plays of Oscar Wilde" }, { "c", "Alan Bird" }, });
        assertEquals("bad match", tag, 'a', "The plays of Oscar Wilde /");
        assertEquals("bad match", tag, 'c', "Alan Bird.");
    }

    /**
     * The " ; " separators inside 'c' are left alone; only the final period is added.
     */
    public void test245_TestCaseMARC49() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "How to play chess" },
                { "c", "Kevin Wicker ; with a foreword by David Pritchard ; illustrated by Karel Feuerstein" }, });
        assertEquals("bad match", tag, 'a', "How to play chess /");
        assertEquals("bad match", tag, 'c',
                "Kevin Wicker ; with a foreword by David Pritchard ; illustrated by Karel Feuerstein.");
    }

    /**
     * Three subfields: 'a' gets " :", 'b' gets " /", and 'c' with internal semicolons gets ".".
     */
    public void test245_TestCaseMARC50() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "He who hunted birds in his father's village" }, {
                        "b",
                        "the dimensions of a Haida myth" }, {
                        "c",
                        "Gary Snyder ; preface by Nathaniel Tarn ; edited by Donald Allen" }, });
        assertEquals("bad match", tag, 'a',
                "He who hunted birds in his father's village :");
        assertEquals("bad match", tag, 'b', "the dimensions of a Haida myth /");
        assertEquals("bad match", tag, 'c',
                "Gary Snyder ; preface by Nathaniel Tarn ; edited by Donald Allen.");
    }

    /**
     * 'a' before 'p' gets ".", 'p' before 'c' gets " /", and 'c' ends with a period even though it
     * holds many internal periods in initials.
     */
    public void test245_TestCaseMARC51() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Island series" },
                { "p", "Penrhyn, bethymetry" },
                {
                        "c",
                        "compilation by K.B. Lewis, P. Larkin, and T.T. Rongo ; bathymetric compilation and contouring by K.B. Lewis, T.T. Rongo and A.T. Utanga ; drawn by S.C. Glover" }, });
        assertEquals("bad match", tag, 'a', "Island series.");
        assertEquals("bad match", tag, 'p', "Penrhyn, bethymetry /");
        assertEquals(
                "bad match",
                tag,
                'c',
                "compilation by K.B. Lewis, P. Larkin, and T.T. Rongo ; bathymetric compilation and contouring by K.B. Lewis, T.T. Rongo and A.T. Utanga ; drawn by S.C. Glover.");
    }

    /**
     * A 'c' holding " = " and " / " inside it still gets a period at its end.
     */
    public void test245_TestCaseMARC52() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Project directory" }, {
                        "c",
                        "TDC = R\u00e9pertoire des projets / CDT" }, });
        assertEquals("bad match", tag, 'a', "Project directory /");
        assertEquals("bad match", tag, 'c',
                "TDC = R\u00e9pertoire des projets / CDT.");
    }

    /**
     * A period and " / " inside 'c' do not count as its end; a final period is added.
     */
    public void test245_TestCaseMARC53() throws Exception {
        BibSubfieldTag245 tag = doit('1', '4', new String[][] {
                { "a", "The analysis of the law" },
                { "c", "Sir Matthew Hale. The students companion / Giles Jacob" }, });
        assertEquals("bad match", tag, 'a', "The analysis of the law /");
        assertEquals("bad match", tag, 'c',
                "Sir Matthew Hale. The students companion / Giles Jacob.");
    }

    /**
     * 'a' before 'n' gets ".", and 'n' before 'c' gets " /" rather than a comma.
     */
    public void test245_TestCaseMARC54() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Management report" }, { "n", "Part I" }, {
                        "c",
                        "U.S. Navy's Military Sealift Command" }, });
        assertEquals("bad match", tag, 'a', "Management report.");
        assertEquals("bad match", tag, 'n', "Part I /");
        assertEquals("bad match", tag, 'c', "U.S. Navy's Military Sealift Command.");
    }

    /**
     * 'a' before 'c' gets " /", and 'c' with an internal " = " and " / " gets a final period.
     */
    public void test245_TestCaseMARC55() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] {
                        {
                        "a", "Retail et volaille" },
                        {
                                "c",
                                "Bureau des statistiques de Qu\u00e9bec = Livestock and poultry / Quebec Bureau of Statistics" }, });
        assertEquals("bad match", tag, 'a', "Retail et volaille /");
        assertEquals(
                "bad match",
                tag,
                'c',
                "Bureau des statistiques de Qu\u00e9bec = Livestock and poultry / Quebec Bureau of Statistics.");
    }

    /**
     * A bare 'h' before 'c' is wrapped in brackets and gets " /"; 'a' before 'h' stays bare.
     */
    public void test245_TestCaseMARC56() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] { { "a", "Concerto per piano n. 21, K 467" },
                { "h", "sound recording" },
                { "c", "W.A. Mozart. L'assedio di Corinto. Ouverture / G. Rossini" }, });
        assertEquals("bad match", tag, 'a', "Concerto per piano n. 21, K 467");
        assertEquals("bad match", tag, 'h', "[sound recording] /");
        assertEquals("bad match", tag, 'c',
                "W.A. Mozart. L'assedio di Corinto. Ouverture / G. Rossini.");
    }

    /**
     * 'a' ending in a comma before 'f' is kept, and 'f' at the end gets a period.
     */
    public void test245_TestCaseMARC57() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] { { "a", "Short-Harrison-Symmes family papers," }, { "f", "1760-1878" }, });
        assertEquals("bad match", tag, 'a', "Short-Harrison-Symmes family papers,");
        assertEquals("bad match", tag, 'f', "1760-1878.");
    }

    /**
     * With no 'a', 'k' leads the field and keeps its comma, 'f' before 'b' gets " :", and 'b'
     * ending in "]" gets a period after it.
     */
    public void test245_TestCaseMARC58() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] {
                { "k", "Letter," }, { "f", "1901 March 6" },
                { "b", "Dublin, to Henrik Ibsen, Kristiana [Oslo]" }, });
        assertEquals("bad match", tag, 'k', "Letter,");
        assertEquals("bad match", tag, 'f', "1901 March 6 :");
        assertEquals("bad match", tag, 'b',
                "Dublin, to Henrik Ibsen, Kristiana [Oslo].");
    }

    /**
     * 'f' followed by 'g' stays bare, and 'g' at the end gets a period.
     */
    public void test245_TestCaseMARC59() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "k", "Records," }, { "f", "1939-1973" }, { "g", "1965-1972" }, });
        assertEquals("bad match", tag, 'k', "Records,");
        assertEquals("bad match", tag, 'f', "1939-1973");
        assertEquals("bad match", tag, 'g', "1965-1972.");
    }

    /**
     * 'k' followed by 'g' is left without any added mark, even without a trailing comma.
     */
    public void test245_TestCaseMARC60() throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] { { "k", "Employment applications" }, { "g", "Jan.-Dec. 1985" }, });
        assertEquals("bad match", tag, 'k', "Employment applications");
        assertEquals("bad match", tag, 'g', "Jan.-Dec. 1985.");
    }

    /**
     * Indicators '0' and '4': bare 'h' before 'b' becomes "[microform] :".
     */
    public void test245_TestCaseMARC61() throws Exception {
        BibSubfieldTag245 tag = doit('0', '4', new String[][] {
                { "a", "The Green bag" }, { "h", "microform" },
                {
                "b",
                        "a useless but entertaining magazine for lawyers" }, });
        assertEquals("bad match", tag, 'a', "The Green bag");
        assertEquals("bad match", tag, 'h', "[microform] :");
        assertEquals("bad match", tag, 'b',
                "a useless but entertaining magazine for lawyers.");
    }

    /**
     * A bare 'h' that ends the field is bracketed and gets a period: "[sound recording].".
     */
    public void test245_TestCaseMARC62() throws Exception {
        BibSubfieldTag245 tag = doit('1', '4',
                new String[][] {
                { "a", "The New Lost City Ramblers with Cousin Emmy" },
                { "h", "sound recording" }, });
        assertEquals("bad match", tag, 'a', "The New Lost City Ramblers with Cousin Emmy");
        assertEquals("bad match", tag, 'h', "[sound recording].");
    }

    /**
     * Bare 'h' before 'c' becomes "[microform] /", and 'a' before 'h' stays bare.
     */
    public void test245_TestCaseMARC63() throws Exception {
        BibSubfieldTag245 tag = doit('1', '4',
                new String[][] { { "a", "The royal gazette" }, { "h", "microform" }, {
                        "c",
                        "New Brunswick" }, });
        assertEquals("bad match", tag, 'a', "The royal gazette");
        assertEquals("bad match", tag, 'h', "[microform] /");
        assertEquals("bad match", tag, 'c', "New Brunswick.");
    }

    /**
     * An already bracketed 'a' before 'h' stays unchanged, and the last 'h' is bracketed and gets
     * ".".
     */
    public void test245_TestCaseMARC64() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] { { "a", "[Geode]" }, { "h", "realia" }, });
        assertEquals("bad match", tag, 'a', "[Geode]");
        assertEquals("bad match", tag, 'h', "[realia].");
    }

    /**
     * 'a' before 'p' gets ".", 'p' before 'h' stays bare, and 'h' before 'c' becomes "[microform]
     * /".
     */
    public void test245_TestCaseMARC65() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Daily report" },
                { "p", "People's Republic of China" },
                {
                "h",
                        "microform" }, {
                        "c",
                        "FBIS" }, });
        assertEquals("bad match", tag, 'a', "Daily report.");
        assertEquals("bad match", tag, 'p', "People's Republic of China");
        assertEquals("bad match", tag, 'h', "[microform] /");
        assertEquals("bad match", tag, 'c', "FBIS.");
    }

    /**
     * 'c' holds a period and a " / " inside it; only a final period is added.
     */
    public void test245_TestCaseMARC66() throws Exception {
        BibSubfieldTag245 tag = doit('1', '4',
                new String[][] {
                { "a", "The printer's manual" },
                { "h", "microform" },
                {
                "c",
                        "by Caleb Stower ; with a new introduction by John Bidwell. The printer's companion / by Edward Grattan ; with a new introduction by Clinton Sisson" }, });
        assertEquals("bad match", tag, 'a', "The printer's manual");
        assertEquals("bad match", tag, 'h', "[microform] /");
        assertEquals(
                "bad match",
                tag,
                'c',
                "by Caleb Stower ; with a new introduction by John Bidwell. The printer's companion / by Edward Grattan ; with a new introduction by Clinton Sisson.");
    }

    /**
     * 'h' keeps " ;" before 'b', 'b' with internal " ; " gets " /" before 'c', and 'c' gets ".".
     */
    public void test245_TestCaseMARC67() throws Exception {
        BibSubfieldTag245 tag = doit(
                '0',
                '3',
                new String[][] { { "a", "La mer" }, { "h", "[sound recording] ;" },
                        { "b", "Khamma ; Rhapsody for clarinet and orchestra" }, {
                        "c",
                                "Claude Debussy" }, });
        assertEquals("bad match", tag, 'a', "La mer");
        assertEquals("bad match", tag, 'h', "[sound recording] ;");
        assertEquals("bad match", tag, 'b',
                "Khamma ; Rhapsody for clarinet and orchestra /");
        assertEquals("bad match", tag, 'c', "Claude Debussy.");
    }

    /**
     * 'a' already ending in " :" before 'k' is kept, 'k' keeps its comma, and 'f' at the end gets
     * a period.
     */
    public void test245_TestCaseMARC68() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Four years at Yale :" },
                {
                "k", "diaries," },
                {
                        "f", "1903 Sept. 16-1907 Oct. 5" }, });
        assertEquals("bad match", tag, 'a', "Four years at Yale :");
        assertEquals("bad match", tag, 'k', "diaries,");
        assertEquals("bad match", tag, 'f', "1903 Sept. 16-1907 Oct. 5.");
    }

    /**
     * Trace: 'a' before 'k' and 'k' before 'f' stay bare, 'f' before 'p' gets ".", 'p' before 'h'
     * stays bare, and the last 'h' is bracketed around its inner parentheses and gets ".".
     */
    public void test245_TestCaseMARC69() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "PL 17 Hearing Files" }, {
                        "k",
                        "Case Files" }, { "f", "1974" }, { "p", "District 6" },
                {
                        "h",
                        "microfilm (jacketted in fiche)" }, });
        assertEquals("bad match", tag, 'a', "PL 17 Hearing Files");
        assertEquals("bad match", tag, 'k', "Case Files");
        assertEquals("bad match", tag, 'f', "1974.");
        assertEquals("bad match", tag, 'p', "District 6");
        assertEquals("bad match", tag, 'h', "[microfilm (jacketted in fiche)].");
    }

    /**
     * 'a' before 'b' gets " :", 'b' already ending " :" before 'k' is kept, 'k' keeps its comma,
     * and 'f' before 'c' gets " /".
     */
    public void test245_TestCaseMARC70() throws Exception {
        BibSubfieldTag245 tag = doit(
                '1',
                '4',
                new String[][] { { "a", "The charity ball" },
                        { "b", "a comedy in four acts :" }, {
                        "k",
                                "typescript," }, { "f", "1889" }, {
                        "c", "by David Belasco and Henry C. DeMille" }, });
        assertEquals("bad match", tag, 'a', "The charity ball :");
        assertEquals("bad match", tag, 'b', "a comedy in four acts :");
        assertEquals("bad match", tag, 'k', "typescript,");
        assertEquals("bad match", tag, 'f', "1889 /");
        assertEquals("bad match", tag, 'c',
                "by David Belasco and Henry C. DeMille.");
    }

    /**
     * 'a' before 'n' gets ".", and 'n' at the end gets ".".
     */
    public void test245_TestCaseMARC71() throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] { { "a", "Faust" }, { "n", "Part one" }, });
        assertEquals("bad match", tag, 'a', "Faust.");
        assertEquals("bad match", tag, 'n', "Part one.");
    }

    /**
     * Same 'a'/'n' rule with indicators '1' and '4'.
     */
    public void test245_TestCaseMARC72() throws Exception {
        BibSubfieldTag245 tag = doit('1', '4',
                new String[][] { { "a", "The Bookman" }, { "n", "Part B" }, });
        assertEquals("bad match", tag, 'a', "The Bookman.");
        assertEquals("bad match", tag, 'n', "Part B.");
    }

    /**
     * 'a' before 'p' gets ".", and the last 'p' gets ".".
     */
    public void test245_TestCaseMARC73() throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] { { "a", "Advanced calculus" }, { "p", "Student handbook" }, });
        assertEquals("bad match", tag, 'a', "Advanced calculus.");
        assertEquals("bad match", tag, 'p', "Student handbook.");
    }

    /**
     * The first 'p' ends in "Mio." and is followed by 'b', so its period is replaced by " :" to
     * give "Mio :"; the second 'p' before 'c' gets " /".
     */
    public void test245_TestCaseMARC74() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                {
                "a", "Internationale Strassenkarte" },
                {
                        "p", "Europe 1:2.5 Mio." }, {
                        "b",
                                "mit Register = International road map" },
                {
                        "p", "Europe, 1:2.5 mio : with index" },
                {
                        "c", "RV Reise- und Verkehrsverlag" }, });
        assertEquals("bad match", tag, 'a', "Internationale Strassenkarte.");
        assertEquals("bad match", tag, 'p', "Europe 1:2.5 Mio :");
        assertEquals("bad match", tag, 'b',
                "mit Register = International road map.");
        // Occurrence 1 is the second 'p'; its internal " : " is kept and " /" is appended for the
        // following 'c'.
        assertEquals("bad match", tag, 1, 'p',
                "Europe, 1:2.5 mio : with index /");
        assertEquals("bad match", tag, 'c', "RV Reise- und Verkehrsverlag.");
    }

    /**
     * 'p' before 'c' gets " /", and a 'c' of only "..." stays unchanged.
     */
    public void test245_TestCaseMARC75() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Historical statistics" }, { "p", "Supplement" },
                { "c", "..." }, });
        assertEquals("bad match", tag, 'a', "Historical statistics.");
        assertEquals("bad match", tag, 'p', "Supplement /");
        assertEquals("bad match", tag, 'c', "...");
    }

    /**
     * A one-letter 'n' followed by 'p' gets a comma: "A" becomes "A,".
     */
    public void test245_TestCaseMARC76() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Dissertation abstracts" }, { "n", "A" },
                { "p", "The humanities and social sciences" }, });
        assertEquals("bad match", tag, 'a', "Dissertation abstracts.");
        assertEquals("bad match", tag, 'n', "A,");
        assertEquals("bad match", tag, 'p', "The humanities and social sciences.");
    }

    /**
     * Trace: 'a' gets "." before 'p', the first 'p' gets "." before 'n', 'n' gets "," before the
     * second 'p', and that 'p' gets " :" before 'b'.
     */
    public void test245_TestCaseMARC77()
            throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] {
                        { "a", "Deutsche Bibliographie" }, {
                        "p",
                                "W\u00f6chentliches Verzeichnis" },
                        { "n", "Reihe B" }, {
                        "p",
                        "Beilage, Erscheinungen ausserhalb des Verlagsbuchhandels" },
                        { "b", "Amtsblatt der Deutschen Bibliothek" } });
        assertEquals("bad match", tag, 'a', "Deutsche Bibliographie.");
        assertEquals("bad match", tag, 'p', "W\u00f6chentliches Verzeichnis.");
        assertEquals("bad match", tag, 'n', "Reihe B,");

        // Occurrence 1 is the second 'p'; its internal comma is left alone and " :" is added
        // because 'b' follows.
        assertEquals(
                "bad match",
                tag,
                1,
                'p',
                "Beilage, Erscheinungen ausserhalb des Verlagsbuchhandels :");
        assertEquals("bad match", tag, 'b', "Amtsblatt der Deutschen Bibliothek.");
    }

    /**
     * The first 'n' is followed by another 'n' and gets ".", while the second 'n' is followed by
     * 'p' and gets ",".
     */
    public void test245_TestCaseMARC78() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Zentralblatt f\u00fcr Bakteriologie, Parasitenkunde, Infektionskrankheiten und Hygiene" }, { "n", "1. Abt. Originale" },
                { "n", "Reihe B" }, { "p", "Hygiene, Krankenhaushygiene, Betriebshygiene, pr\u00e4ventive Medizin" }, });
        assertEquals("bad match", tag, 'a', "Zentralblatt f\u00fcr Bakteriologie, Parasitenkunde, Infektionskrankheiten und Hygiene.");
        assertEquals("bad match", tag, 'n', "1. Abt. Originale.");
        // Occurrence 1 is the second 'n', checked for the comma that 'p' after it calls for.
        assertEquals("bad match", tag, 1, 'n', "Reihe B,");
        assertEquals("bad match", tag, 'p', "Hygiene, Krankenhaushygiene, Betriebshygiene, pr\u00e4ventive Medizin.");
    }

    /**
     * Parallel title: 'p' ending " =" before 'b' is kept, 'b' before the second 'n' gets ".", that
     * 'n' gets "," before the second 'p', and the last 'p' gets ".".
     */
    public void test245_TestCaseMARC79()
            throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                {
                        "a",
                        "Annual report of the Minister of Supply and Service Canada under the Corporations and Labour Unions Returns Act" },
                { "n", "Part II" }, { "p", "Labour unions =" },
                {
                        "b",
                        "Rapport annuel du ministre des Approvisionnements et services Canada pr\u00e9sent\u00e9 sous l'empire et des syndicates ouvriers" },
                { "n", "Partie II" }, { "p", "Syndicats ouvriers" }, });
        assertEquals(
                "bad match",
                tag,
                'a',
                "Annual report of the Minister of Supply and Service Canada under the Corporations and Labour Unions Returns Act.");
        assertEquals("bad match", tag, 'n', "Part II,");
        assertEquals("bad match", tag, 'p', "Labour unions =");
        assertEquals(
                "bad match",
                tag,
                'b',
                "Rapport annuel du ministre des Approvisionnements et services Canada pr\u00e9sent\u00e9 sous l'empire et des syndicates ouvriers.");

        // Occurrence 1 reaches the second 'n' and second 'p' of the parallel title.
        assertEquals("bad match", tag, 1, 'n', "Partie II,");
        assertEquals("bad match", tag, 1, 'p', "Syndicats ouvriers.");
    }

    /**
     * An 's' subfield at the end gets a period, and 'a' before 's' gets ".".
     */
    public void test245_TestCaseMARC80() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Director's report of the Association of Insurance Adjusters" }, { "s", "Member release" }, });
        assertEquals("bad match", tag, 'a',
                "Director's report of the Association of Insurance Adjusters.");
        assertEquals("bad match", tag, 's', "Member release.");
    }

    /**
     * Single title with the default indicators gets a period.
     */
    public void test245_TestCaseMARC81() throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] { { "a", "Cosmic search" }, });
        assertEquals("bad match", tag, 'a', "Cosmic search.");
    }

    /**
     * The ", ou," pattern inside 'a' is left alone; only the end period is added.
     */
    public void test245_TestCaseMARC82() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0',
                new String[][] { { "a", "Marcel Marceau, ou, L'art du mime" }, });
        assertEquals("bad match", tag, 'a', "Marcel Marceau, ou, L'art du mime.");
    }

    /**
     * An exclamation mark does not block the colon for a following 'b': "Welcome aboard!" becomes
     * "Welcome aboard! :".
     */
    public void test245_TestCaseMARC83() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Welcome aboard!" }, { "b", "your career as a flight attendant" }, {
                        "c",
                        "Becky S. Bock, Cheryl A. Cage" }, });
        assertEquals("bad match", tag, 'a', "Welcome aboard! :");
        assertEquals("bad match", tag, 'b',
                "your career as a flight attendant /");
        assertEquals("bad match", tag, 'c', "Becky S. Bock, Cheryl A. Cage.");
    }

    /**
     * A title ending in "..." gets nothing added.
     */
    public void test245_TestCaseMARC84() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Annual report for fiscal year ..." }, });
        assertEquals("bad match", tag, 'a', "Annual report for fiscal year ...");
    }

    /**
     * A title ending in "?" that is the last subfield gets no period, so the data stays "Who is
     * it?".
     */
    public void test245_TestCaseMARC85() throws Exception {
        BibSubfieldTag245 tag = doit(
                '0',
                '0',
                new String[][] { { "a", "Who is it?" }, });
        assertEquals("bad match", tag, 'a', "Who is it?");
    }

    /**
     * 'c' ends in "]" after an abbreviation inside the brackets, so the period goes after the
     * bracket.
     */
    public void test245_TestCaseMARC86() throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] {
                        {
                        "a",
                                "Hearne Brothers official polyconic projection map of Greater Knoxville with all of Knox County" },
                        {
                        "c", "Hearne Brothers, cartographers ; production staff, G. Lee Graham ... [et. al.]" }, });
        assertEquals("bad match", tag, 'a',
                "Hearne Brothers official polyconic projection map of Greater Knoxville with all of Knox County /");
        assertEquals("bad match", tag, 'c',
                "Hearne Brothers, cartographers ; production staff, G. Lee Graham ... [et. al.].");
    }

    /**
     * 'a' with an internal ", or," gets " :", 'b' gets " /", and 'c' gets ".".
     */
    public void test245_TestCaseMARC87() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Ahab's wife, or, The star-gazer" }, { "b", "a novel" }, {
                        "c",
                        "by Sena Jeter Naslund ; illustrations by Christopher Wormell" }, });
        assertEquals("bad match", tag, 'a', "Ahab's wife, or, The star-gazer :");
        assertEquals("bad match", tag, 'b', "a novel /");
        assertEquals("bad match", tag, 'c',
                "by Sena Jeter Naslund ; illustrations by Christopher Wormell.");
    }

    /**
     * A bare 'h' that ends the field becomes "[microform].", and 'a' before it stays bare.
     */
    public void test245_TestCaseMARC88() throws Exception {
        BibSubfieldTag245 tag = doit(
                '0',
                '0',
                new String[][] { { "a", "Rubber world" }, { "h", "microform" }, });
        assertEquals("bad match", tag, 'a', "Rubber world");
        assertEquals("bad match", tag, 'h', "[microform].");
    }

    /**
     * 'a' before 'c' gets " /", and 'c' gets ".".
     */
    public void test245_TestCaseMARC89() throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] { { "a", "Moby-Dick, or, The whale" }, {
                        "c",
                        "by Herman Melville" }, });
        assertEquals("bad match", tag, 'a', "Moby-Dick, or, The whale /");
        assertEquals("bad match", tag, 'c', "by Herman Melville.");
    }

    /**
     * 'a' ending in "!" gets " :" before 'b', 'b' gets " /" before 'c', and 'c' gets ".".
     */
    public void test245_TestCaseMARC90() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] { {
                "a", "Welcome!" },
                { "b",
                        "a biblical and practical guide to receiving new members" },
                { "c",
                        "Ervin R. Stutzman ; foreword by Marlene Kropf" }, });
        assertEquals("bad match", tag, 'a', "Welcome! :");
        assertEquals("bad match", tag, 'b',
                "a biblical and practical guide to receiving new members /");
        assertEquals("bad match", tag, 'c',
                "Ervin R. Stutzman ; foreword by Marlene Kropf.");
    }

    /**
     * Unlike the last-subfield case, a "?" followed by 'b' still gets " :" appended: "Who's
     * inventing what? :".
     */
    public void test245_TestCaseMARC91() throws Exception {
        BibSubfieldTag245 tag = doit('0', '0', new String[][] {
                { "a", "Who's inventing what?" },
                {
                        "b",
                        "patents granted in the United States as reported in the Official gazette of the United States Patent and Trademark Office" }, });
        assertEquals("bad match", tag, 'a', "Who's inventing what? :");
        assertEquals("bad match", tag, 'b',
                "patents granted in the United States as reported in the Official gazette of the United States Patent and Trademark Office.");
    }

    /**
     * An all-capital abbreviation inside the title does not stop the final period.
     */
    public void test245_TestCaseMARC92() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "NBA in action" }, });
        assertEquals("bad match", tag, 'a', "NBA in action.");
    }

    /**
     * Initials with periods inside the title are not the end, so a period is still appended.
     */
    public void test245_TestCaseMARC93()
            throws Exception {
        BibSubfieldTag245 tag = doit(
                new String[][] { { "a", "H.G. Wells and the world state" }, });
        assertEquals("bad match", tag, 'a', "H.G. Wells and the world state.");
    }

    /**
     * A parenthesised abbreviation in the middle of the title is left alone, and the period goes
     * at the end.
     */
    public void test245_TestCaseMARC94() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Mercer County, Virginia (W. Va.) 1850 census" }, });
        assertEquals("bad match", tag, 'a', "Mercer County, Virginia (W. Va.) 1850 census.");
    }

    /**
     * 'a' with an internal ellipsis gets " /" before 'c', and 'c' with accented letters gets ".".
     */
    public void test245_TestCaseMARC95() throws Exception {
        BibSubfieldTag245 tag = doit(new String[][] {
                { "a", "Azul ... y poemas" }, { "c", "Rub\u00e9n Dar\u00edo" }, });
        assertEquals("bad match", tag, 'a', "Azul ... y poemas /");
        assertEquals("bad match", tag, 'c', "Rub\u00e9n Dar\u00edo.");
    }

    /**
     * Lets the class run on its own: sets up logging through the log4j configurator, then hands
     * this class name to the test runner.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String testCaseName[] = { BibSubfieldTag245Test.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite JUnit runs for this class; the test_type system property is read first.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A newly built TestSuite counts zero test cases, so this condition holds on every call
        // and the returned suite is the one that getSpecificTestMethods builds for this class.
        if ((testType != null) || (newSuite == null)
                || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(BibSubfieldTag245Test.class);
        }
        return newSuite;
    }
}
