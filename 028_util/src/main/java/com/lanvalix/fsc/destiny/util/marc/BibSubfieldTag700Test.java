/*
 * Unit tests for the 700 personal-name tag (BibSubfieldTag700) and its punctuation rules. A few
 * tests build tags through BibMarc, from numbers, from XML or straight from the constructor, and
 * check class, clone independence and subfield data. Most tests pass a code/data table to doit,
 * which builds a tag with indicators '1' and ' ' unless others are given, and logs it before and
 * after punctuateMe to stderr and to a shared file. doit also checks that blank subfields were
 * dropped, and the tests then assert the exact punctuated text of each remaining subfield through
 * two local assertEquals overloads. The static PrintStream is opened by the first doit call and
 * reused by every later one.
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

public class BibSubfieldTag700Test extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared by every doit call in the JVM: null until the first punctuation test runs, then the
     * same stream is appended to for the rest of the run.
     */
    static PrintStream ps = null;

    /**
     * JUnit 3 style constructor; the name selects which test method this instance runs.
     */
    public BibSubfieldTag700Test( String name )
    {
        super(name);
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#setUp()
     */
    @Override
    protected void setUp() throws Exception
    {
        // Only delegates, so any fixture behaviour comes from DestinyTestCase.
        super.setUp();
    }

    /**
     * @see com.lanvalix.fsc.test.DestinyTestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    // /////////////////////////////////////////////////////////////////
    // create and clone tests
    // /////////////////////////////////////////////////////////////////
    public void test700_createAndClone() throws Exception
    {
        // BibMarc acts as the factory, picking the tag class from the tag number, so a 700 request
        // must yield the 700-specific subclass.
        BibMarc marc = new BibMarc();
        SubfieldTag tag1 = marc.createSubfieldTag(700, '1', ' ');
        assertTrue("Incorrect class returned for 700 tag", tag1 instanceof BibSubfieldTag700);

        // clone must give an independent copy: after the original's first indicator changes from
        // '1' to 'x', the clone must still report '1'.
        SubfieldTag tag2 = tag1.clone();
        assertTrue("Incorrect class returned for 700 tag", tag2 instanceof BibSubfieldTag700);
        tag1.setFirstIndicator('x');
        assertFalse("Updated clone, should not change original",
                tag1.getFirstIndicator() == tag2.getFirstIndicator());

        // Negative check: another tag number (245) must get some other class, so the factory is
        // not returning the 700 class for every number.
        SubfieldTag tag3 = marc.createSubfieldTag(245, ' ', ' ');
        assertTrue("Incorrect class returned for 245 tag", !(tag3 instanceof BibSubfieldTag700));
    }

    // /////////////////////////////////////////////////////////////////
    // create from xml tests
    // /////////////////////////////////////////////////////////////////
    public void test700_XMLCreate() throws Exception
    {
        // Builds the XML form by hand: tag number, both indicators and a tagID attribute, then one
        // 'a' and two 'c' subfield elements.
        BibMarc marc = new BibMarc();

        // create xml marc-text for an 700 tag with an 'a' and two 'c' subfields
        String tagAData = "Personal name";
        String tagC1Data = "Titles and words associated with a name 1";
        String tagC2Data = "Titles and words associated with a name 2";

        StringBuffer marcString = new StringBuffer();
        marcString.append("<tag number=\"").append(700).append("\" indicator1=\"1\" indicator2=\" \" tagID=\"5\">");
        marcString.append("<subfield code=\"a\">").append(tagAData).append("</subfield>");
        marcString.append("<subfield code=\"c\">").append(tagC1Data).append("</subfield>");
        marcString.append("<subfield code=\"c\">").append(tagC2Data).append("</subfield>");
        marcString.append("</tag>");

        // The string overload of createSubfieldTag parses the XML and must still pick the 700
        // subclass.
        SubfieldTag tag1 = marc.createSubfieldTag(marcString.toString());

        // check base tag type
        assertTrue("Incorrect class returned for XML 700 tag", tag1 instanceof BibSubfieldTag700);

        // check contents of the tag
        assertEquals("invalid count of tags", 3, tag1.getAllSubfields().size());
        // Three subfields in total, split 1 and 2 by code, so repeated 'c' elements must be kept
        // as separate subfields, not merged.
        assertEquals("invalid count of 700 subfield 'a' tags", 1, tag1.getSubfields('a').size());
        assertEquals("invalid count of 700 subfield 'c' tags", 2, tag1.getSubfields('c').size());

        assertEquals("invalid data in 'a' subfield", tagAData, tag1.getSubfield('a').getData());
        // Repeated subfields keep document order: index 0 holds the first 'c' element's text and
        // index 1 the second.
        assertEquals("invalid data in first 'c' subfield", tagC1Data, tag1
                .getSubfields('c')
                .get(0).getData());
        assertEquals("invalid data in second 'c' subfield", tagC2Data, tag1
                .getSubfields('c')
                .get(1).getData());
    }

    // /////////////////////////////////////////////////////////////////
    // tag construction tests
    // /////////////////////////////////////////////////////////////////
    public void test700Constructor() throws Exception
    {
        // create a list of random subfields for a 700 tag
        List<Subfield> subfields = new ArrayList<Subfield>();

        // a - Personal name (NR)
        String PERSONAL_NAME = RandomHelper.getChars(10);
        // Builds one subfield for each of the 27 codes listed below, each with random data, so a
        // pass cannot come from a fixed default value.
        subfields.add(new Subfield('a', PERSONAL_NAME));

        // b - Numeration (NR)
        String NUMERATION = RandomHelper.getChars(10);
        subfields.add(new Subfield('b', NUMERATION));

        // c - Titles and words associated with a name (R)
        String TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
        subfields.add(new Subfield('c', TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME));

        // d - Dates associated with a name (NR)
        String DATES_ASSOCIATED_WITH_A_NAME = RandomHelper.getChars(10);
        subfields.add(new Subfield('d', DATES_ASSOCIATED_WITH_A_NAME));

        // e - Relator term (R)
        String RELATOR_TERM = RandomHelper.getChars(10);
        subfields.add(new Subfield('e', RELATOR_TERM));

        // f - Date of a work (NR)
        String DATE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('f', DATE_OF_A_WORK));

        // g - Miscellaneous information (NR)
        String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
        subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));

        // h - Medium (NR)
        String MEDIUM = RandomHelper.getChars(10);
        subfields.add(new Subfield('h', MEDIUM));

        // j - Attribution qualifier (R)
        String ATTRIBUTION_QUALIFIER = RandomHelper.getChars(10);
        subfields.add(new Subfield('j', ATTRIBUTION_QUALIFIER));

        // k - Form subheading (R)
        String FORM_SUBHEADING = RandomHelper.getChars(10);
        subfields.add(new Subfield('k', FORM_SUBHEADING));

        // l - Language of a work (NR)
        String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));

        // m - Medium of performance for music (R)
        String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add(new Subfield('m', MEDIUM_OF_PERFORMANCE_FOR_MUSIC));

        // n - Number of part/section of a work (R)
        String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));

        // o - Arranged statement for music (R)
        String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add(new Subfield('o', ARRANGED_STATEMENT_FOR_MUSIC));

        // p - Name of part/section of a work (R)
        String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));

        // q - Fuller form of name (NR)
        String FULLER_FORM_OF_NAME = RandomHelper.getChars(10);
        subfields.add(new Subfield('q', FULLER_FORM_OF_NAME));

        // r - Key for music (NR)
        String KEY_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add(new Subfield('r', KEY_FOR_MUSIC));

        // s - VERSION (NR)
        String VERSION = RandomHelper.getChars(10);
        subfields.add(new Subfield('s', VERSION));

        // t - Title of a work (NR)
        String TITLE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('t', TITLE_OF_A_WORK));

        // u - Affiliation (NR)
        String AFFILIATION = RandomHelper.getChars(10);
        subfields.add(new Subfield('u', AFFILIATION));

        // x - International Standard Serial Number (NR)
        String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER));

        // 0 - Authority record control number (R)
        String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER));

        // 3 - Materials specified (NR)
        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
        subfields.add(new Subfield('3', MATERIALS_SPECIFIED));

        // 4 - Relator code (R)
        String RELATOR_CODE = RandomHelper.getChars(10);
        subfields.add(new Subfield('4', RELATOR_CODE));

        // 5 - Institution to which field applies (NR)
        String INSTITUTION_TO_WHICH_FIELD_APPLIES = RandomHelper.getChars(10);
        subfields.add(new Subfield('5', INSTITUTION_TO_WHICH_FIELD_APPLIES));

        // 6 - Linkage (NR)
        String LINKAGE = RandomHelper.getChars(10);
        subfields.add(new Subfield('6', LINKAGE));

        // 8 - Field link and sequence number (R)
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));

        // create an 700 tag with the subfields created earlier
        BibSubfieldTag700 tag700 = new BibSubfieldTag700(0, 0, '1', ' ', subfields);

        // ensure that each subfield of the tag holds the data passed to the constructor
        assertEquals("Personal name", PERSONAL_NAME, tag700.getSubfield('a').getData());
        // Each code appears only once in the list, so getSubfield(code) is unambiguous and must
        // return that code's own random string.
        assertEquals("Numeration", NUMERATION, tag700.getSubfield('b').getData());
        assertEquals("Titles and words associated with a name",
                TITLES_AND_WORDS_ASSOCIATED_WITH_A_NAME, tag700.getSubfield('c').getData());
        assertEquals("Dates associated with a name", DATES_ASSOCIATED_WITH_A_NAME, tag700
                .getSubfield('d')
                .getData());
        assertEquals("Relator term", RELATOR_TERM, tag700.getSubfield('e').getData());
        assertEquals("Date of a work", DATE_OF_A_WORK, tag700.getSubfield('f').getData());
        assertEquals("Miscellaneous information", MISCELLANEOUS_INFORMATION, tag700
                .getSubfield('g')
                .getData());
        assertEquals("Medium", MEDIUM, tag700.getSubfield('h').getData());
        assertEquals("Attribution qualifier", ATTRIBUTION_QUALIFIER, tag700
                .getSubfield('j')
                .getData());
        assertEquals("Form subheading", FORM_SUBHEADING, tag700.getSubfield('k').getData());
        assertEquals("Language of a work", LANGUAGE_OF_A_WORK, tag700.getSubfield('l').getData());
        assertEquals("Medium of performance for music", MEDIUM_OF_PERFORMANCE_FOR_MUSIC, tag700
                .getSubfield('m')
                .getData());
        assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, tag700
                .getSubfield('n')
                .getData());
        assertEquals("Arranged statement for music", ARRANGED_STATEMENT_FOR_MUSIC, tag700
                .getSubfield('o')
                .getData());
        assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, tag700
                .getSubfield('p')
                .getData());
        assertEquals("Fuller form of name", FULLER_FORM_OF_NAME, tag700.getSubfield('q').getData());
        assertEquals("Key for music", KEY_FOR_MUSIC, tag700.getSubfield('r').getData());
        assertEquals("VERSION", VERSION, tag700.getSubfield('s').getData());
        assertEquals("Title of a work", TITLE_OF_A_WORK, tag700.getSubfield('t').getData());
        assertEquals("Affiliation", AFFILIATION, tag700.getSubfield('u').getData());
        assertEquals("International Standard Serial Number",
                INTERNATIONAL_STANDARD_SERIAL_NUMBER, tag700.getSubfield('x').getData());
        assertEquals("Authority record control number", AUTHORITY_RECORD_CONTROL_NUMBER, tag700
                .getSubfield('0')
                .getData());
        assertEquals("Materials specified", MATERIALS_SPECIFIED, tag700.getSubfield('3').getData());
        assertEquals("Relator code", RELATOR_CODE, tag700.getSubfield('4').getData());
        assertEquals("Institution to which field applies", INSTITUTION_TO_WHICH_FIELD_APPLIES,
                tag700.getSubfield('5').getData());
        assertEquals("Linkage", LINKAGE, tag700.getSubfield('6').getData());
        assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag700
                .getSubfield('8')
                .getData());
    }

    // /////////////////////////////////////////////////////////////////
    // punctuation tests
    // /////////////////////////////////////////////////////////////////
    private BibSubfieldTag700 doit(String[][] strings) throws Exception
    {
        // Shortcut for the usual indicators, first '1' and second blank, which most punctuation
        // tests use.
        return doit('1', ' ', strings);
    }

    /**
     * Builds, logs, punctuates and sanity-checks a tag. Each row of strings is {code, data}; only
     * the first character of row[0] is used as the code, and an empty row[0] would throw from
     * charAt. The punctuated tag is returned for field-by-field assertions.
     */
    private BibSubfieldTag700 doit(char first, char second, String[][] strings) throws Exception
    {
        List<Subfield> subfields = new ArrayList<Subfield>();
        Subfield subfield;
        // The starting value -1 is overwritten when the loop starts at 0.
        int i = -1;
        int nonEmptySubfields = 0;
        for (i = 0; i < strings.length; i++)
        {
            subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
            subfields.add(subfield);

            // Counts rows whose trimmed data is not empty. For {"a", "       "}, {"b", "Blurg!"}
            // the count is 1, which is the size the tag must have after punctuation.
            if (!StringHelper.isEmpty(subfield.getData().trim()))
            {
                nonEmptySubfields++;
            }
        }

        // Indicators are passed through, so callers such as the tests with '0' or '2' can exercise
        // indicator-dependent rules inside punctuateMe.
        BibSubfieldTag700 tag700 = new BibSubfieldTag700(0, 0, first, second, subfields);

        // Logs the subfield dump before punctuation; the same dump goes to the file so before and
        // after lines sit in pairs.
        System.err.println("\nBefore:" + tag700.asSubfieldDump());

        // Lazy open on the first call. FileOutputStream(String) truncates an existing file, so
        // each run replaces the previous run's output, and later calls reuse the stream.
        if (ps == null)
        {
            ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir() + "Story_58584_Tag700_Examples_Part_XXX.txt"));
        }
        // A failed open throws out of doit instead of leaving ps null, so after the block above
        // this branch always runs.
        if (ps != null)
        {
            // CRLF prefix so each before/after pair starts on its own line in the text file
            // whatever the platform.
            ps.println("\r\nBefore:" + tag700.asSubfieldDump());
        }
        
        // Cloned before punctuateMe mutates tag700 in place, so the untouched copy can be compared
        // with the result at the end.
        BibSubfieldTag700 beforeTag = (BibSubfieldTag700) tag700.clone();
        // Punctuates in place: it may append, strip or wrap text and remove subfields; the asserts
        // that follow pin down exactly which.
        tag700.punctuateMe();
        System.err.println(" After:" + tag700.asSubfieldDump());
        if(ps != null)
        {
            ps.println(" After:" + tag700.asSubfieldDump());
        }
        
        // Only a diagnostic: an unchanged tag prints a note but does not fail the test.
        if (beforeTag.equals(tag700))
        {
        	System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        }
        
        // The subfield count must equal the number of non-blank input rows, so punctuateMe must
        // drop whitespace-only or empty subfields and keep all others. {"q", ","} counts as one
        // and must stay present even though its text becomes empty.
        assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag700
                .getSubfields()
                .size());

        return tag700;
    }

    /**
     * Overload keyed by subfield code; it checks getSubfieldData(code). The tests expect null here
     * when punctuation removed every subfield with that code, and the code is appended to the
     * message so failures name it.
     */
    void assertEquals(String message, SubfieldTag tag, char code, String expected) throws Exception
    {
        assertEquals(message + " code=" + code, expected, tag.getSubfieldData(code));
    }

    /**
     * Overload for repeated codes: index picks the occurrence within getSubfields(code), 0 being
     * the first. An index past the last occurrence throws from List.get rather than failing the
     * assertion.
     */
    void assertEquals(String message, SubfieldTag tag, int index, char code, String expected)
            throws Exception
    {
        assertEquals(message + " code=" + code + " occurence=" + index, expected, tag
                .getSubfields(code)
                .get(index)
                .getData());
    }

    public void test700_TestCase1b() throws Exception
    {
            // An 'a' ending in an initial with a period, followed by 'e', keeps that period and
            // gains a comma, giving ".,"; the 'e' already ends in a period and is left alone.
            BibSubfieldTag700 tag700 = doit(new String[][]
                    {
                            { "a", "IngPen, Robert R." },
                            { "e", "ill." }
                    });

            assertEquals("bad match", tag700, 'a', "IngPen, Robert R.,");
            assertEquals("bad match", tag700, 'e', "ill.");

    }

    public void test700_Punct_NoSubfields() throws Exception
    {
        List<Subfield> subfields = new ArrayList<Subfield>();

        // An empty subfield list goes straight to the constructor; the only check is that
        // punctuateMe completes without throwing.
        BibSubfieldTag700 tag700 = new BibSubfieldTag700(0, 0, '1', ' ', subfields);

        tag700.punctuateMe();
    }

    public void test700_Punct_AOnly_EndsWithoutPeriod_PeriodIsAddedToEnd() throws Exception
    {
        // Single 'a' with no ending mark: being last, it gets a closing period.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "Nixon, Richard M"}});

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.");
    }

    public void test700_Punct_AWithD_DEndsWithDash_NoPeriodAddedToEnd() throws Exception
    {
        // 'a' followed by 'd' gets a comma. A 'd' ending in a hyphen (an open range) is last but
        // gets no period.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "Nixon, Richard M"}, {"d", "1913-"}});

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M,");
        assertEquals("bad match", tag700, 'd', "1913-");
    }

    public void test700_Punct_AWithD_DEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd()
            throws Exception
    {
        // Same as above but 'd' is a closed range with no trailing hyphen, so, as the last
        // subfield, it gets the closing period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M" },
                        { "d", "1913-1994" }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M,");
        assertEquals("bad match", tag700, 'd', "1913-1994.");
    }

    public void test700_Punct_AWithD_AEndsWithPeriodDEndsWithDash_CommaAddedToA_NoPeriodAddedToEnd()
            throws Exception
    {
        // An 'a' already ending in a period still gets the comma before 'd', appended after the
        // period (".,"), not replacing it.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M." },
                        { "d", "1913-" }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.,");
        assertEquals("bad match", tag700, 'd', "1913-");
    }

    public void test700_Punct_AWithD_AEndsWithPeriodDEndsWithoutDash_CommaAddedToA_PeriodIsAddedToEnd()
            throws Exception
    {
        // Combines the two rules above: ".," on 'a' and a closing period on the closed 'd' range.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M." },
                        { "d", "1913-1994" }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.,");
        assertEquals("bad match", tag700, 'd', "1913-1994.");
    }

    public void test700_Punct_AWithQ_AEndsWithPeriodQEndsWithCloseParen_NoCommaAddedToA_NoPeriodIsAddedToEnd()
            throws Exception
    {
        // 'a' followed by a 'q' already in parentheses: no comma on 'a', and a last 'q' ending in
        // ")" gets no period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M." },
                        { "q", "(Richard Milhous)" }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.");
        assertEquals("bad match", tag700, 'q', "(Richard Milhous)");
    }

    public void test700_LastTagMaybeAddPunct_BibSubfieldClassWithNoObjectors() throws Exception
    {
        // create a list of subfields for a 700 tag
        List<Subfield> subfields = new ArrayList<Subfield>();

        // a - Personal name (NR)
        subfields.add(new Subfield('a', "Nixon, Richard M."));

        // q - Fuller form of name (NR)
        subfields.add(new Subfield('q', "(Richard Milhous)"));

        // create an 700 tag with the subfields created earlier
        BibSubfieldTag700 tag700 = new BibSubfieldTag700(0, 0, '1', ' ', subfields);

        // Uses the punctuator directly with "!" and an empty objector array. There is no
        // assertion; the test only checks that punctuate runs when no objector is configured.
        AddStringToLastSubfield punct = new AddStringToLastSubfield("!", new ISubfieldObjector[0]);

        punct.punctuate(tag700);
    }

    // //////////
    // AWithB - A
    // //////////
    public void test700_Punct_AWithB_AEndsWithoutPunct_PeriodIsAddedToEnd() throws Exception
    {
        // 'a' followed by 'b' gets no separator; 'b' as last gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "John Paul"}, {"b", "II"}});

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'b', "II.");
    }

    public void test700_Punct_AWithB_AEndsWithPunctNotTerminatingInitialLetter_PunctNotRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // Before 'b', a single trailing period after a multi-letter word is removed from 'a'.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "John Paul Blooby."}, {"b", "II"}});

        assertEquals("bad match", tag700, 'a', "John Paul Blooby");
        assertEquals("bad match", tag700, 'b', "II.");
    }

    public void test700_Punct_AWithB_AEndsWithPunctTerminatingInitialLetter_PunctIsNotRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // When the period follows a single-letter initial, as in "Q.", it stays on 'a' before 'b'.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "John Paul Q."}, {"b", "II"}});

        assertEquals("bad match", tag700, 'a', "John Paul Q.");
        assertEquals("bad match", tag700, 'b', "II.");
    }

    public void test700_Punct_AWithB_AEndsWithMultiplePeriodsTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // A run of periods after an initial is removed entirely, not cut down to one: "Q....."
        // becomes "Q".
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "John Paul Q....."}, {"b", "II"}});

        assertEquals("bad match", tag700, 'a', "John Paul Q"); // extra trailing marks
                                                                // removed
        assertEquals("bad match", tag700, 'b', "II.");
    }

    public void test700_Punct_AWithB_AEndsWithMultipleMiscPunctTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // A mixed run of marks after an initial, ".?.,.", is also removed completely.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "John Paul Q.?.,."}, {"b", "II"}});

        assertEquals("bad match", tag700, 'a', "John Paul Q"); // extra trailing marks
                                                                // removed
        assertEquals("bad match", tag700, 'b', "II.");
    }

    public void test700_Punct_AWithB_AEndsWithMultipleMiscPunct_MultiplesRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // A mixed run of marks, "?.,:?", is removed completely, leaving the bare letter "Q".
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "John Paul Q?.,:?"}, {"b", "II"}});

        assertEquals("bad match", tag700, 'a', "John Paul Q"); // extra trailing marks
                                                                // removed
        assertEquals("bad match", tag700, 'b', "II.");
    }

    public void test700_Punct_AWithB_AEndsWithMultiplePunctNotTerminatingInitialLetter_MultiplesRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // Repeated periods after a full word are stripped as well, leaving "Blarby" with no mark.
        BibSubfieldTag700 tag700 = doit(new String[][]
                { { "a", "John Paul Blarby....." }, { "b", "II" } });

        assertEquals("bad match", tag700, 'a', "John Paul Blarby"); // extra markes
                                                                     // removed
        assertEquals("bad match", tag700, 'b', "II.");
    }

    // //////////////
    // AWithDAndB - A D B
    // //////////////
    public void test700_Punct_AWithDAndB_DEndsWithHyphen_HyphenIsNotRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // Order a, d, b: 'a' gets the comma because a 'd' follows; the open 'd' keeps its hyphen
        // and takes nothing before 'b'; 'b' ends with the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "d", "1887-" },
                        { "b", "II" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul,");
        assertEquals("bad match", tag700, 'd', "1887-");
        assertEquals("bad match", tag700, 'b', "II.");
    }

    // //////////////
    // AWithQAndB - A Q B
    // //////////////
    public void test700_Punct_AWithQAndB_QEndsWithCloseParen_ParenIsNotRemoved_PeriodAddedToEnd()
            throws Exception
    {
        // A parenthesised 'q' ending in "!)" is left as is and 'a' gets no comma before it; only
        // the last subfield 'b' changes.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "q", "(Johnny-Boy!)" },
                        { "b", "II" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'q', "(Johnny-Boy!)");
        assertEquals("bad match", tag700, 'b', "II.");
    }

    // ///////
    // AWithBAndC - A B C
    // ///////
    public void test700_Punct_AWithBAndC_CommaAddedToB_PeriodAddedToEnd() throws Exception
    {
        // 'b' followed by 'c' gets a comma, and 'c' as last gets the period; 'a' before 'b' stays
        // bare.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "b", "II" },
                        { "c", "Pope" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'b', "II,");
        assertEquals("bad match", tag700, 'c', "Pope.");
    }

    public void test700_Punct_AWithBEndsWithCommaAndC_CommaLeftOnB_PeriodAddedToEnd()
            throws Exception
    {
        // A 'b' already ending in a comma is not given a second one.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "b", "II," },
                        { "c", "Pope" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'b', "II,");
        assertEquals("bad match", tag700, 'c', "Pope.");
    }

    // ////////////
    // AWithBAndDAndU - A B D U
    // ////////////
    public void test700_Punct_AWithBAndDAndU_CommaAddedToB_PeriodAddedToEnd() throws Exception
    {
        // 'b' gets the comma before 'd'; the open 'd' range gets nothing before 'u'; 'u' ends with
        // the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "b", "II" },
                        { "d", "1886-" },
                        { "u", "The Vatican" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'b', "II,");
        assertEquals("bad match", tag700, 'd', "1886-");
        assertEquals("bad match", tag700, 'u', "The Vatican.");
    }

    // ///////
    // AWithBAndE - A B E
    // ///////
    public void test700_Punct_AWithBAndE_CommaAddedToB_PeriodAddedToEnd() throws Exception
    {
        // 'b' gets a comma before 'e', and the last 'e' gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "b", "II" },
                        { "e", "religious fanatic" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'b', "II,");
        assertEquals("bad match", tag700, 'e', "religious fanatic.");
    }

    // /////////////////
    // AWithBAndMultipleEs - A B E C E
    // /////////////////

    public void test700_Punct_AWithBAndMultipleEs_CommaAddedBefore1stE_CommaAddedBeforeC_CommaAddedBefore2ndE_PeriodAddedToEnd()
            throws Exception
    {
        // Five subfields with 'e' twice: every subfield from 'b' up to the second 'e' ends with a
        // comma, and only the last one gets the period. The index overload tells the two 'e'
        // values apart.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "b", "II" },
                        { "e", "religious fanatic" },
                        { "c", "pope-guy" },
                        { "e", "religious fanatic" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'b', "II,");
        assertEquals("bad match", tag700, 0, 'e', "religious fanatic,"); // comma
        assertEquals("bad match", tag700, 'c', "pope-guy,");
        assertEquals("bad match", tag700, 1, 'e', "religious fanatic.");
    }

    // //////////
    // AWithQWithNoParens - A Q U
    // //////////
    public void test700_Punct_AWithQWithNoParensAndEndingU_QEnclosedInParens_PeriodAddedToEnd()
            throws Exception
    {
        // A 'q' without parentheses is wrapped in them. Followed by 'u', it gets no comma, unlike
        // a 'q' followed by 'd' below.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "q", "And The Band" },
                        { "u", "The Vatican" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'q', "(And The Band)");
        assertEquals("bad match", tag700, 'u', "The Vatican.");
    }

    public void test700_Punct_AWithQWithNoParensAtTheEnd_QEnclosedInParens_NoPeriodAddedToEndDueToQ()
            throws Exception
    {
        // Wrapped 'q' as last subfield: it ends in ")" after wrapping, so no period is added.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "q", "And The Band" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul");
        assertEquals("bad match", tag700, 'q', "(And The Band)");
    }

    // //////////
    // AWithDInTheMiddle - A D U
    // //////////
    public void test700_Punct_AWithDInTheMiddleWithOpenDeathDate_CommaAddedBeforeD_PeriodAddedToEnd()
            throws Exception
    {
        // 'a' gets the comma before 'd'; the open 'd' range is left without comma or period before
        // 'u', and 'u' gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "d", "1886-" },
                        { "u", "The Vatican" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul,");
        assertEquals("bad match", tag700, 'd', "1886-");
        assertEquals("bad match", tag700, 'u', "The Vatican.");
    }

    public void test700_Punct_AWithDInTheMiddleWithClosedDeathDate_CommaAddedBeforeD_PeriodAddedToEnd()
            throws Exception
    {
        // A closed range in the middle is also left untouched before 'u': no comma, no period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "d", "1886-2306" },
                        { "u", "The Vatican" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul,");
        assertEquals("bad match", tag700, 'd', "1886-2306");
        assertEquals("bad match", tag700, 'u', "The Vatican.");
    }

    public void test700_Punct_AWithDInTheMiddleWithEmbeddedPeriod_CommaAddedBeforeD_PeriodAddedToEnd()
            throws Exception
    {
        // A 'd' with an embedded period ("d. " prefix) in the middle is likewise unchanged.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "d", "d. 2763" },
                        { "u", "The Vatican" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul,");
        assertEquals("bad match", tag700, 'd', "d. 2763");
        assertEquals("bad match", tag700, 'u', "The Vatican.");
    }

    public void test700_Punct_AWithDWithOpenDeathDateFollowedByCAtTheEnd_NoCommaAfterD_PeriodAddedToEnd()
            throws Exception
    {
        // An open 'd' range before a final 'c' gets no comma; 'c' gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "d", "1886-" },
                        { "c", "Popage" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul,");
        assertEquals("bad match", tag700, 'd', "1886-");
        assertEquals("bad match", tag700, 'c', "Popage.");
    }

    public void test700_Punct_AWithDWithOpenDeathDateFollowedByEAtTheEnd_NoCommaAfterD_PeriodAddedToEnd()
            throws Exception
    {
        // Same with a final 'e': the hyphen-ended 'd' stays bare and 'e' takes the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "John Paul" },
                        { "d", "1886-" },
                        { "e", "Popage" }
                });

        assertEquals("bad match", tag700, 'a', "John Paul,");
        assertEquals("bad match", tag700, 'd', "1886-");
        assertEquals("bad match", tag700, 'e', "Popage.");
    }

    public void test700_Punct_QWithParensWithNoCommaFollowedByDWithPeriod_AddsCommaToQ()
            throws Exception
    {
        // A parenthesised 'q' followed by 'd' gets a comma after ")". A 'd' already ending in a
        // period is unchanged, and 'a' ending "M." gets no comma before 'q'.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M." },
                        { "q", "(Richard Milhous)" },
                        { "d", "1913-1994." }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.");
        assertEquals("bad match", tag700, 'q', "(Richard Milhous),");
        assertEquals("bad match", tag700, 'd', "1913-1994.");
    }

    // //////////
    // QOnly - Q
    // //////////
    public void test700_Punct_EmptyQ() throws Exception
    {
        // A single empty 'q' counts as zero non-blank rows, so doit requires the tag to have no
        // subfields left.
        doit(new String[][]{{"q", ""}});
    }

    public void test700_Punct_QWithOneChar_EncloseQInParens_NoPeriodAddedToEnd() throws Exception
    {
        // A one-character 'q' is still wrapped, giving "(X)", and as last gets no period.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"q", "X"}});

        assertEquals("bad match", tag700, 'q', "(X)");
    }

    public void test700_Punct_QWithOneComma_EmptiesQAndNoParens() throws Exception
    {
        // A 'q' holding only "," is reduced to an empty string but, per doit's count of one, stays
        // as a subfield and is not wrapped.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"q", ","}});

        assertEquals("bad match", tag700, 'q', "");
    }

    public void test700_Punct_QWithOneOpenParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception
    {
        // A lone "(" is wrapped like any other text, giving "(()", so existing parentheses must be
        // matched at both ends to count.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"q", "("}});

        assertEquals("bad match", tag700, 'q', "(()");
    }

    public void test700_Punct_QWithOneCloseParen_EncloseQInParens_NoPeriodAddedToEnd() throws Exception
    {
        // A lone ")" is wrapped too, giving "())".
        BibSubfieldTag700 tag700 = doit(new String[][]{{"q", ")"}});

        assertEquals("bad match", tag700, 'q', "())");
    }

    public void test700_Punct_AWithQWithNoParensAndNoCommaThenDAtEnd_EncloseQInParens_AddsCommaBeforeD()
            throws Exception
    {
        // Unwrapped 'q' before 'd' becomes "(...)," : wrapped first, then given the comma that
        // precedes 'd'.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M." },
                        { "q", "Richard Milhous" },
                        { "d", "1913-1994." }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.");
        assertEquals("bad match", tag700, 'q', "(Richard Milhous),");
        assertEquals("bad match", tag700, 'd', "1913-1994.");
    }

    public void test700_Punct_AWithQWithNoParensAndCommaThenDAtEnd_EncloseQInParensAccountsForComma_AddsCommaBeforeD()
            throws Exception
    {
        // A trailing comma inside an unwrapped 'q' is moved outside: "text," becomes "(text),"
        // rather than "(text,),".
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Nixon, Richard M." },
                        { "q", "Richard Milhous," },
                        { "d", "1913-1994." }
                });

        assertEquals("bad match", tag700, 'a', "Nixon, Richard M.");
        assertEquals("bad match", tag700, 'q', "(Richard Milhous),");
        assertEquals("bad match", tag700, 'd', "1913-1994.");
    }

    public void test700_Punct_AWithColonAndDWithEndingWhiteSpaceAtEnd__AddsCommaBeforeD_TrimsD_PeriodAddedToEnd()
            throws Exception
    {
        // An 'a' ending in ':' keeps it and still gets a comma (":,"); the 'd' trailing spaces are
        // trimmed before the closing period is added.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Deuchert, David:" },
                        { "d", "1861      " }
                });

        assertEquals("bad match", tag700, 'a', "Deuchert, David:,");
        assertEquals("bad match", tag700, 'd', "1861.");
    }

    // //////////////////
    // AAndQWithWhiteSpace - A Q
    // //////////////////
    public void test700_Punct_AAndQWithStartingAndEndingWhiteSpaceAtEnd_EncloseQInParens_NoPeriodAddedToEnd()
            throws Exception
    {
        // Leading and trailing spaces in 'q' are trimmed before wrapping, giving "(Blurg!)"; 'a'
        // gets no comma before 'q'.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Deuchert, David" },
                        { "q", "    Blurg!      " }
                });

        assertEquals("bad match", tag700, 'a', "Deuchert, David");
        assertEquals("bad match", tag700, 'q', "(Blurg!)");
    }

    // //////////////////
    // test700_Punct_AAllWhiteSpaceAndBAtEnd - A B
    // //////////////////
    public void test700_Punct_AAllWhiteSpaceAndBAtEndWithEndingPunctuation_EmptiesA_NoPeriodAddedToEnd()
            throws Exception
    {
        // A whitespace-only 'a' is removed, so its lookup yields null. The remaining 'b' ends in
        // '!', which counts as closing punctuation, so no period is added.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "       " },
                        { "b", "Blurg!" }
                });

        assertEquals("bad match", tag700, 'a', null);
        assertEquals("bad match", tag700, 'b', "Blurg!");
    }

    // //////////////////
    // test700_Punct_AAndJAllWhiteSpace- A J
    // //////////////////
    public void test700_Punct_AAndJAllWhiteSpace_EmptiesJ() throws Exception
    {
        // A whitespace-only last 'j' is removed, so 'a' becomes the last subfield and gets the
        // period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Blah" },
                        { "j", "                " }
                });

        assertEquals("bad match", tag700, 'a', "Blah.");
        assertEquals("bad match", tag700, 'j', null);
    }

    // //////////////////
    // test700_Punct_AAllWhiteSpaceAndEAtEnd - A E
    // //////////////////
    public void test700_Punct_AAllWhiteSpaceAndEAtEnd_NoCommaAddedToA_PeriodAddedToEnd()
            throws Exception
    {
        // With blank 'a' removed, 'e' is the only subfield left and gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "            "}, {"e", "What"}});

        assertEquals("bad match", tag700, 'a', null);
        assertEquals("bad match", tag700, 'e', "What.");
    }

    // //////////////////
    // test700_Punct_AAndKAllWhiteSpaceAndEAtEnd - A K E
    // //////////////////
    public void test700_Punct_AAndKAllWhiteSpaceAndEAtEnd_NoCommaAddedToK_PeriodAddedToEnd()
            throws Exception
    {
        // Blank 'k' is removed before separators are chosen: 'a' gets the comma it would take
        // before 'e', and 'e' gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Paul, John" },
                        { "k", "            " },
                        { "e", "What" }
                });

        assertEquals("bad match", tag700, 'a', "Paul, John,");
        assertEquals("bad match", tag700, 'k', null);
        assertEquals("bad match", tag700, 'e', "What.");
    }

    // //////////////////
    // test700_Punct_AWithBWhiteSpaceAndCWhiteSpaceAndInterleavedMultipleEs -A B E C E
    // //////////////////
    public void test700_Punct_AWithBWhiteSpaceAndCWhiteSpaceAndInterleavedMultipleEs_NoCommaAddedToCOrE_CommaAddedBeforeC_PeriodAddedToEnd()
            throws Exception
    {
        // Blank 'b' and 'c' are removed, leaving a, e, e: 'a' and the first 'e' get commas, the
        // second 'e' the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Paul, John" },
                        { "b", "             " },
                        { "e", "religious fanatic" },
                        { "c", "                  " },
                        { "e", "religious fanatic" }
                });

        assertEquals("bad match", tag700, 'a', "Paul, John,");
        assertEquals("bad match", tag700, 'b', null); // no comma
        assertEquals("bad match", tag700, 0, 'e', "religious fanatic,"); // comma
        assertEquals("bad match", tag700, 'c', null);
        assertEquals("bad match", tag700, 1, 'e', "religious fanatic.");
    }

    // //////////////////
    // test700_Punct_AEmptyAndDEmpty - A D
    // //////////////////
    public void test700_Punct_AEmptyAndDEmpty() throws Exception
    {
        // Both subfields empty: doit requires zero subfields afterwards, and both lookups must be
        // null.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", ""}, {"d", ""}});

        assertEquals("bad match", tag700, 'a', null);
        assertEquals("bad match", tag700, 'd', null);
    }

    // //////////////
    // AAndC - A C
    // //////////////
    public void test700_Punct_AAndCEnclosedInParens_NoCommaAddedToA_PeriodAddedToEnd()
            throws Exception
    {
        // 'c' in parentheses after 'a': no comma on 'a', and the ")"-ended last 'c' gets no
        // period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "DChwazzzzzzz" },
                        { "c", "(The King)" }
                });

        assertEquals("bad match", tag700, 'a', "DChwazzzzzzz"); // no comma
        assertEquals("bad match", tag700, 'c', "(The King)");
    }

    public void test700_Punct_AAndCEnclosedInParensWithPeriod_CommaAddedToA() throws Exception
    {
        // A period after the closing parenthesis of a final 'c' is stripped, leaving "(The King)";
        // 'a' still gets no comma.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "DChwazzzzzzz" },
                        { "c", "(The King)." }
                });

        assertEquals("bad match", tag700, 'a', "DChwazzzzzzz");
        assertEquals("bad match", tag700, 'c', "(The King)");
    }

    // //////////////
    // AAnd4 - A 4
    // //////////////
    public void test700_Punct_AAnd4_PeriodAddedToEnd() throws Exception
    {
        // A '4' code after 'a' does not take the closing period; it goes on 'a' and '4' stays
        // unchanged.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Blrafffffff" },
                        { "4", "whoooooooozit" }
                });

        assertEquals("bad match", tag700, 'a', "Blrafffffff.");
        assertEquals("bad match", tag700, '4', "whoooooooozit");
    }

    // //////////////
    // AAndT - A T
    // //////////////
    public void test700_Punct_AAndT_PeriodAddedToA_PeriodAddedToEnd() throws Exception
    {
        // 'a' followed by 't' gets a period rather than a comma, and 't' as last also gets one.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Blrafffffff" },
                        { "t", "whoooooooozit" }
                });

        assertEquals("bad match", tag700, 'a', "Blrafffffff.");
        assertEquals("bad match", tag700, 't', "whoooooooozit.");
    }

    // ////////////
    // Actual Sample Data
    // ////////////

    public void test700_MARC1() throws Exception
    {
        // Sample-style record: "C. G." initials in 'a' stay as is, unwrapped 'q' becomes "(...),"
        // before 'd', and the closed 'd' range gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Jung, C. G." },
                        { "q", "Carl Gustav" },
                        { "d", "1875-1961" }
                });

        assertEquals("bad match", tag700, 'a', "Jung, C. G.");
        assertEquals("bad match", tag700, 'q', "(Carl Gustav),");
        assertEquals("bad match", tag700, 'd', "1875-1961.");
    }

    public void test700_MARC2() throws Exception
    {
        // 'a' gets the period and the trailing '4' is unchanged.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Walter, Johannes" },
                        { "4", "prf" }
                });

        assertEquals("bad match", tag700, 'a', "Walter, Johannes.");
        assertEquals("bad match", tag700, '4', "prf");
    }

    public void test700_MARC3() throws Exception
    {
        // a, d, e, 5: the closed 'd' gets a comma before 'e', 'e' takes the period, and the
        // trailing '5' is unchanged.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Jefferson, Thomas" },
                        { "d", "1743-1826" },
                        { "e", "former owner" },
                        { "5", "MH" }
                });

        assertEquals("bad match", tag700, 'a', "Jefferson, Thomas,");
        assertEquals("bad match", tag700, 'd', "1743-1826,");
        assertEquals("bad match", tag700, 'e', "former owner.");
        assertEquals("bad match", tag700, '5', "MH");
    }

    public void test700_MARC4() throws Exception
    {
        // Same shape as test700_MARC2: period on 'a', '4' unchanged.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Weber, Lucas" },
                        { "4", "egr" }
                });

        assertEquals("bad match", tag700, 'a', "Weber, Lucas.");
        assertEquals("bad match", tag700, '4', "egr");
    }

    public void test700_MARC5() throws Exception
    {
        // Second indicator '2'. 'c' ends with a period before 't'; the comma inside 't' is kept
        // and only its end gains a period, as does 'f'.
        BibSubfieldTag700 tag700 = doit('1', '2', new String[][]
        {
                { "a", "Hills, John" },
                { "c", "surveyor" },
                { "t", "Sketch of Allens town, June 1778" },
                { "f", "1976" }
        });

        assertEquals("bad match", tag700, 'a', "Hills, John,");
        assertEquals("bad match", tag700, 'c', "surveyor.");
        assertEquals("bad match", tag700, 't', "Sketch of Allens town, June 1778.");
        assertEquals("bad match", tag700, 'f', "1976.");
    }

    public void test700_MARC6() throws Exception
    {
        // 'd' gets a period before 't', then 't' and 'p' each end with one.
        BibSubfieldTag700 tag700 = doit('1', '2', new String[][]
        {
                { "a", "Rossini, Gioacchino" },
                { "d", "1792-1868" },
                { "t", "Mosè in Egitto" },
                { "p", "Dal tuo stellato soglio" }
        });

        assertEquals("bad match", tag700, 'a', "Rossini, Gioacchino,");
        assertEquals("bad match", tag700, 'd', "1792-1868.");
        assertEquals("bad match", tag700, 't', "Mosè in Egitto.");
        assertEquals("bad match", tag700, 'p', "Dal tuo stellato soglio.");
    }

    public void test700_MARC7() throws Exception
    {
        // 't' and 'm' get commas; 'n' values end with periods, including "op.62", whose inner
        // period does not count as an ending; 'p' and 'f' end with periods.
        BibSubfieldTag700 tag700 = doit('1', '2', new String[][]
        {
                { "a", "Mendelssohn-Bartholdy, Felix" },
                { "d", "1809-1847" },
                { "t", "Lieder ohne Worte" },
                { "m", "piano" },
                { "n", "op.62" },
                { "n", "No. 6" },
                { "p", "Frühlingslied" },
                { "f", "1970" }
        });

        assertEquals("bad match", tag700, 'a', "Mendelssohn-Bartholdy, Felix,");
        assertEquals("bad match", tag700, 'd', "1809-1847.");
        assertEquals("bad match", tag700, 't', "Lieder ohne Worte,");
        assertEquals("bad match", tag700, 'm', "piano,");
        assertEquals("bad match", tag700, 'n', "op.62.");
        assertEquals("bad match", tag700, 1, 'n', "No. 6.");
        assertEquals("bad match", tag700, 'p', "Frühlingslied.");
        assertEquals("bad match", tag700, 'f', "1970.");
    }

    public void test700_MARC8() throws Exception
    {
        // 't' ends with a period before 'k', and 'k' and 'f' each end with one.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Bizet, Georges" },
                        { "d", "1869-1951" },
                        { "t", "Carmen" },
                        { "k", "Selections" },
                        { "f", "1983" }
                });

        assertEquals("bad match", tag700, 'a', "Bizet, Georges,");
        assertEquals("bad match", tag700, 'd', "1869-1951.");
        assertEquals("bad match", tag700, 't', "Carmen.");
        assertEquals("bad match", tag700, 'k', "Selections.");
        assertEquals("bad match", tag700, 'f', "1983.");
    }

    public void test700_MARC9() throws Exception
    {
        // A closed 'd' before 'e' gets a comma, as in test700_MARC3, and 'e' takes the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Ford, John" },
                        { "d", "1894-1973" },
                        { "e", "direction" }
                });

        assertEquals("bad match", tag700, 'a', "Ford, John,");
        assertEquals("bad match", tag700, 'd', "1894-1973,");
        assertEquals("bad match", tag700, 'e', "direction.");
    }

    public void test700_MARC10() throws Exception
    {
        // 't' gets a comma before 'm', while 'm' gets a period before 'k', so the mark depends on
        // the code that follows.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Beethoven, Ludwig van" },
                        { "d", "1770-1827" },
                        { "t", "Sonatas" },
                        { "m", "piano" },
                        { "k", "Selections" }
                });

        assertEquals("bad match", tag700, 'a', "Beethoven, Ludwig van,");
        assertEquals("bad match", tag700, 'd', "1770-1827.");
        assertEquals("bad match", tag700, 't', "Sonatas,");
        assertEquals("bad match", tag700, 'm', "piano.");
        assertEquals("bad match", tag700, 'k', "Selections.");
    }

    public void test700_MARC11() throws Exception
    {
        // Commas inside 'm' are kept; only the end gets the period before 'f'.
        BibSubfieldTag700 tag700 = doit('1', '2', new String[][]
        {
                { "a", "Debussy, Claude" },
                { "d", "1862-1918" },
                { "t", "Sonatas" },
                { "m", "flute, viola, harp" },
                { "f", "1986" }
        });

        assertEquals("bad match", tag700, 'a', "Debussy, Claude,");
        assertEquals("bad match", tag700, 'd', "1862-1918.");
        assertEquals("bad match", tag700, 't', "Sonatas,");
        assertEquals("bad match", tag700, 'm', "flute, viola, harp.");
        assertEquals("bad match", tag700, 'f', "1986.");
    }

    public void test700_MARC12() throws Exception
    {
        // 'm' and 'n' get commas, the latter before 'r', and 'r' as last gets the period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Ries, Ferdinand" },
                        { "d", "1784-1838" },
                        { "t", "Octets" },
                        { "m", "piano, winds, strings" },
                        { "n", "op. 128" },
                        { "r", "A b-flat major" }
                });

        assertEquals("bad match", tag700, 'a', "Ries, Ferdinand,");
        assertEquals("bad match", tag700, 'd', "1784-1838.");
        assertEquals("bad match", tag700, 't', "Octets,");
        assertEquals("bad match", tag700, 'm', "piano, winds, strings,");
        assertEquals("bad match", tag700, 'n', "op. 128,");
        assertEquals("bad match", tag700, 'r', "A b-flat major.");
    }

    public void test700_MARC13() throws Exception
    {
        // First indicator '0' with a single 'a': a closing period is added.
        BibSubfieldTag700 tag700 = doit('0', ' ', new String[][]{{"a", "Father Divine"}});

        assertEquals("bad match", tag700, 'a', "Father Divine.");
    }

    public void test700_MARC14() throws Exception
    {
        // Text already ending in a period after an initial is left unchanged.
        BibSubfieldTag700 tag700 = doit('0', ' ', new String[][]{{"a", "R. M. B."}});

        assertEquals("bad match", tag700, 'a', "R. M. B.");
    }

    public void test700_MARC15() throws Exception
    {
        // An open 'd' range as last subfield gets no period; 'a' gets the comma.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "Verez Peraza, Elena"}, {"d", "1919-"}});

        assertEquals("bad match", tag700, 'a', "Verez Peraza, Elena,");
        assertEquals("bad match", tag700, 'd', "1919-");
    }

    public void test700_MARC16() throws Exception
    {
        // A single 'a' already ending in "A." is unchanged.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "Salamin C., Marcel A."}});

        assertEquals("bad match", tag700, 'a', "Salamin C., Marcel A.");
    }

    public void test700_MARC17() throws Exception
    {
        // Backquotes inside the text are not treated as punctuation; 'a' gets the comma and 'd'
        // the period.
        BibSubfieldTag700 tag700 = doit(new String[][]{{"a", "Ibn al-Mu`tazz, `Abd Allah"}, {"d", "861-908"}});

        assertEquals("bad match", tag700, 'a', "Ibn al-Mu`tazz, `Abd Allah,");
        assertEquals("bad match", tag700, 'd', "861-908.");
    }

    public void test700_MARC18() throws Exception
    {
        // 'a' gets no comma before the parenthesised 'c', but that 'c' gets a comma after ")"
        // before 'd', and 'd' ends with a period.
        BibSubfieldTag700 tag700 = doit('0', ' ', new String[][]{{"a", "Spagna"}, {"c", "(Artist)"}, {"d", "ca. 1450-1528"}});

        assertEquals("bad match", tag700, 'a', "Spagna");
        assertEquals("bad match", tag700, 'c', "(Artist),");
        assertEquals("bad match", tag700, 'd', "ca. 1450-1528.");
    }

    public void test700_MARC19() throws Exception
    {
        // A 'c' with inner commas keeps them and gains one more at its end before 'd'.
        BibSubfieldTag700 tag700 = doit('0', ' ', new String[][]{
                {"a", "Charles Edward"},
                {"c", "Prince, grandson of James II, King of England"},
                {"d", "1720-1788"}
                });

        assertEquals("bad match", tag700, 'a', "Charles Edward,");
        assertEquals("bad match", tag700, 'c', "Prince, grandson of James II, King of England,");
        assertEquals("bad match", tag700, 'd', "1720-1788.");
    }

    public void test700_MARC20() throws Exception
    {
        // Three 'e' values after 'd': the first two end with commas, the third with the period;
        // indexes 1 and 2 pick the later occurrences.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Hecht, Ben" },
                        { "d", "1893-1964" },
                        { "e", "writing" },
                        { "e", "direction" },
                        { "e", "production" }
                });

        assertEquals("bad match", tag700, 'a', "Hecht, Ben,");
        assertEquals("bad match", tag700, 'd', "1893-1964,");
        assertEquals("bad match", tag700, 'e', "writing,");
        assertEquals("bad match", tag700, 1, 'e', "direction,");
        assertEquals("bad match", tag700, 2, 'e', "production.");
    }

    public void test700_MARC21() throws Exception
    {
        // An 'a' beginning with an initial is unchanged before 'q'. 'q' is wrapped with a trailing
        // comma, the open 'd' stays bare before 't', 't' ends with a period before 'h', and 'h'
        // with one too.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "E., Sheila" },
                        { "q", "Escovedo" },
                        { "d", "1959-" },
                        { "t", "Dawn, the beginning" },
                        { "h", "Sound recording" },

                });

        assertEquals("bad match", tag700, 'a', "E., Sheila");
        assertEquals("bad match", tag700, 'q', "(Escovedo),");
        assertEquals("bad match", tag700, 'd', "1959-");
        assertEquals("bad match", tag700, 't', "Dawn, the beginning.");
        assertEquals("bad match", tag700, 'h', "Sound recording.");
    }

    public void test700_MARC22() throws Exception
    {
        // 't' gets a period before 'l', and 'l' and 'f' each end with one.
        BibSubfieldTag700 tag700 = doit('1', '2', new String[][]{
                {"a", "Shakespeare, William"},
                {"d", "1564-1616"},
                {"t", "Selections"},
                {"l", "German"},
                {"f",  "1982"}
                });

        assertEquals("bad match", tag700, 'a', "Shakespeare, William,");
        assertEquals("bad match", tag700, 'd', "1564-1616.");
        assertEquals("bad match", tag700, 't', "Selections.");
        assertEquals("bad match", tag700, 'l', "German.");
        assertEquals("bad match", tag700, 'f', "1982.");
    }

    public void test700_MARC23() throws Exception
    {
        // An 's' already ending in a period is unchanged; the open 'd' stays bare and 't' gets the
        // period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                        { "a", "Harrison, Tinsley Randolph" },
                        { "d", "1900-" },
                        { "t", "Principles of internal medicine" },
                        { "s", "9th ed." },
                });

        assertEquals("bad match", tag700, 'a', "Harrison, Tinsley Randolph,");
        assertEquals("bad match", tag700, 'd', "1900-");
        assertEquals("bad match", tag700, 't', "Principles of internal medicine.");
        assertEquals("bad match", tag700, 's', "9th ed.");
    }

    public void test700_MARC24()throws Exception
    {
        // The trailing comma in the array initializer is valid Java and adds no row; 'a' gets the
        // period.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                {"a", "Herrman, Egbert"},
                {"4", "org"},
                });

        assertEquals("bad match", tag700, 'a', "Herrman, Egbert.");
        assertEquals("bad match", tag700, '4', "org");
    }

    public void test700_MARC25()throws Exception
    {
        // Repeated '4' codes are both left unchanged; the period goes on 'a'.
        BibSubfieldTag700 tag700 = doit(new String[][]
                {
                {"a", "Galway, James"},
                {"4", "prf"},
                {"4", "cnd"}
                });

        assertEquals("bad match", tag700, 'a', "Galway, James.");
        assertEquals("bad match", tag700, '4', "prf");
        assertEquals("bad match", tag700, 1, '4', "cnd");
    }

    public static void main(String[] args)
    {
        // Sets up configuration from the log4j utility package before handing this class name to
        // DestinyTestRunner.
        DestinyConfigurator.configure();

        String[] testCaseName =
        { BibSubfieldTag700Test.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
        // The "test_type" system property is read; when it is set, getSpecificTestMethods decides
        // the suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A TestSuite just constructed holds no tests, so countTestCases() is 0 and the suite
        // returned is the one getSpecificTestMethods builds for this class.
        if (testType == null && newSuite != null && (newSuite.countTestCases() >= 1))
        {
            // do nothing, test already exists
        }
        else
        {
            newSuite = getSpecificTestMethods(BibSubfieldTag700Test.class);
        }
        return newSuite;
    }
}
