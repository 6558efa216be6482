/*
 * Unit tests for the 830 subfield tag class. They build tags through the BibMarc factory, from XML
 * text and through the direct constructor, then check which class is chosen, that clones are
 * independent, subfield lookup, keyword text, the repeatable and indexed code strings, and the
 * displayable string. Most of the file is punctuation cases: each hands a table of code/data pairs
 * to doit, which builds the tag, clones it, runs punctuateMe and returns the punctuated tag for
 * the two assertEquals overloads to check by code and occurrence. doit also writes before and
 * after dumps to standard error and to a temporary text file through the static ps stream. That
 * stream is opened by the first doit call and shared by every later one.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibSubfieldTag830Test extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared by all doit calls in this JVM. It stays null until the first call opens the dump
     * file, after which each punctuation case appends its before and after dumps to the same
     * stream.
     */
    static PrintStream ps = null;

    /**
     * Constructs a <code>BibSubfieldTag830Test</code> object with the given name.
     */
    public BibSubfieldTag830Test(String name) {
        super(name);
    }

    /**
     * Set up the testing environment.
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Clean up the testing environment.
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    // ----------------------------------------------------
    // beginning of test cases
    // ----------------------------------------------------


    public void test830_createAndClone() throws Exception {
        BibMarc marc = new BibMarc();

        // The factory picks the class from the tag number: 830 must yield the 830 subclass, while
        // 245 further down must not.
        SubfieldTag tag = marc.createSubfieldTag(830, ' ', '0');
        assertTrue("Incorrect class returned for 830 tag", tag instanceof BibSubfieldTag830);

        // The copy must keep the 830 subclass, not just the tag number.
        SubfieldTag tag2 = tag.clone();
        assertTrue("Incorrect class returned for 830 tag", tag2 instanceof BibSubfieldTag830);

        // Changing the original's first indicator from ' ' to 'x' must leave the clone at ' ', so
        // the two objects share no indicator state.
        tag.setFirstIndicator('x');
        assertFalse("Updated clone, should not change original",
                tag.getFirstIndicator() == tag2.getFirstIndicator());
        
        // Negative check: a different tag number from the same factory must not produce the 830
        // subclass.
        tag = marc.createSubfieldTag(245, ' ', ' ');
        assertTrue("Incorrect class returned for 245 tag", !(tag instanceof BibSubfieldTag830));
    }

    public void test830_XMLCreate() throws Exception {
        final BibMarc marc = new BibMarc();

        final String tagD1Data = "Date of treaty signing 1";
        final String tagD2Data = "Date of treaty signing 2";
        final String tag3Data = "Materials specified";

        StringBuffer marcString = new StringBuffer();
        // The number, the indicators and tagID are XML attributes. The two 'd' elements share a
        // code, so this also checks that repeated subfields survive parsing in document order.
        marcString.append("<tag number=\"830\" indicator1=\" \" indicator2=\"0\" tagID=\"5\">")
            .append("<subfield code=\"d\">")
            .append(tagD1Data)
            .append("</subfield>")
            .append("<subfield code=\"d\">")
            .append(tagD2Data)
            .append("</subfield>")

            .append("<subfield code=\"3\">")
            .append(tag3Data)
            .append("</subfield>")
            
            .append("</tag>");

        // The assertion after this call requires the number attribute alone to select the 830
        // subclass when parsing XML.
        final SubfieldTag tag4 = marc.createSubfieldTag(marcString.toString());

        assertTrue("Incorrect class returned for XML 830 tag", tag4 instanceof BibSubfieldTag830);
        // Three subfields in all, two 'd' and one '3', matching the three subfield elements in the
        // string.
        assertEquals("invalid count of tags", 3,
                tag4.getAllSubfields().size());

        assertEquals("invalid count of 830 subfield 'd' tags", 2,
                tag4.getSubfields('d').size());

        assertEquals("invalid count of 830 subfield '3' tags", 1,
                tag4.getSubfields('3').size());

        // get(0) and get(1) must follow element order, so the first-listed 'd' text comes back
        // first.
        assertEquals("invalid data in first 'd' subfield", tagD1Data,
                tag4.getSubfields('d').get(0).getData());

        assertEquals("invalid data in second 'd' subfield", tagD2Data,
                tag4.getSubfields('d').get(1).getData());

        // With a single '3' present, getSubfield('3') must return that one subfield.
        assertEquals("invalid data in '3' subfield", tag3Data,
                tag4.getSubfield('3').getData());
    }

    /**
     * Builds an 830 tag through the factory with first indicator ' ' and the given second
     * indicator, adding one subfield for each non-null argument. Passing null leaves that code
     * out. Subfields are added in the fixed order a, d, f, g, h, k, l, m, n, o, p, r, s, t, v, w,
     * x, 0, 3, 6, 8, whatever subset is present.
     */
    private static BibSubfieldTag830 createNew830(final BibMarc marc,
                                                  char secondIndicator,
            String uniformTitle,
            String dateOfTreatySigning,
            String dateOfAWork,
            String miscellaneousInformation,
            String medium,
            String formSubheading,
            String languageOfAWork,
            String mediumOfPerformanceForMusic,
            String numberOfPartSectionOfAWork,
            String arrangedStatementForMusic,
            String nameOfPartSectionOfAWork,
            String keyForMusic,
            String version,
            String titleOfAWork,
            String volumeSequentialDesignation,
            String bibliographicRecordControlNumber,
            String internationalStandardSerialNumber,
            String authorityRecordControlNumber,
            String materialsSpecified,
            String linkage,
            String fieldLinkAndSequenceNumber
    )

        throws Exception {
        // The cast holds because the factory returns the 830 subclass for tag number 830, as
        // test830_createAndClone checks.
        final BibSubfieldTag830 tag = (BibSubfieldTag830)marc.createSubfieldTag(830, ' ', secondIndicator);

        // Each null check lets a caller omit a code entirely; no empty subfield is created in its
        // place.
        if(uniformTitle != null)
            tag.addSubfield(new Subfield('a', uniformTitle));

        if(dateOfTreatySigning != null)
            tag.addSubfield(new Subfield('d', dateOfTreatySigning));

        if(dateOfAWork != null)
            tag.addSubfield(new Subfield('f', dateOfAWork));

        if(miscellaneousInformation != null)
            tag.addSubfield(new Subfield('g', miscellaneousInformation));

        if(medium != null)
            tag.addSubfield(new Subfield('h', medium));

        if(formSubheading != null)
            tag.addSubfield(new Subfield('k', formSubheading));

        if(languageOfAWork != null)
            tag.addSubfield(new Subfield('l', languageOfAWork));

        if(mediumOfPerformanceForMusic != null)
            tag.addSubfield(new Subfield('m', mediumOfPerformanceForMusic));

        if(numberOfPartSectionOfAWork != null)
            tag.addSubfield(new Subfield('n', numberOfPartSectionOfAWork));

        if(arrangedStatementForMusic != null)
            tag.addSubfield(new Subfield('o', arrangedStatementForMusic));

        if(nameOfPartSectionOfAWork != null)
            tag.addSubfield(new Subfield('p', nameOfPartSectionOfAWork));

        if(keyForMusic != null)
            tag.addSubfield(new Subfield('r', keyForMusic));

        if(version != null)
            tag.addSubfield(new Subfield('s', version));

        if(titleOfAWork != null)
            tag.addSubfield(new Subfield('t', titleOfAWork));

        if(volumeSequentialDesignation != null)
            tag.addSubfield(new Subfield('v', volumeSequentialDesignation));

        if(bibliographicRecordControlNumber != null)
            tag.addSubfield(new Subfield('w', bibliographicRecordControlNumber));

        if(internationalStandardSerialNumber != null)
            tag.addSubfield(new Subfield('x', internationalStandardSerialNumber));

        // The digit codes 0, 3, 6 and 8 are added after all the letters, so they end the subfield
        // list.
        if(authorityRecordControlNumber != null)
            tag.addSubfield(new Subfield('0', authorityRecordControlNumber));

        if(materialsSpecified != null)
            tag.addSubfield(new Subfield('3', materialsSpecified));

        if(linkage != null)
            tag.addSubfield(new Subfield('6', linkage));

        if(fieldLinkAndSequenceNumber != null)
            tag.addSubfield(new Subfield('8', fieldLinkAndSequenceNumber));

        return tag;
    }

    public void test830Constructor() throws Exception {
        // Each of the 21 codes gets a fresh random 10-character value, so a lookup that returned
        // another code's data would fail the matching assertion.
        List<Subfield> subfields = new ArrayList<Subfield>();

        String UNIFORM_TITLE = RandomHelper.getChars(10); 
        subfields.add(new Subfield('a', UNIFORM_TITLE));

        String DATE_OF_TREATY_SIGNING = RandomHelper.getChars(10);
        subfields.add(new Subfield('d', DATE_OF_TREATY_SIGNING));

        String DATE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('f', DATE_OF_A_WORK));

        String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
        subfields.add(new Subfield('g', MISCELLANEOUS_INFORMATION));

        String MEDIUM = RandomHelper.getChars(10);
        subfields.add(new Subfield('h', MEDIUM));

        String FORM_SUBHEADING = RandomHelper.getChars(10);
        subfields.add(new Subfield('k', FORM_SUBHEADING));

        String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('l', LANGUAGE_OF_A_WORK));
        
        String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add(new Subfield('m', MEDIUM_OF_PERFORMANCE_FOR_MUSIC));
       
        String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('n', NUMBER_OF_PART_SECTION_OF_A_WORK));

        String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add(new Subfield('o', ARRANGED_STATEMENT_FOR_MUSIC));

        String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('p', NAME_OF_PART_SECTION_OF_A_WORK));

        String KEY_FOR_MUSIC = RandomHelper.getChars(10);
        subfields.add(new Subfield('r', KEY_FOR_MUSIC));

        String VERSION = RandomHelper.getChars(10);
        subfields.add(new Subfield('s', VERSION));

        String TITLE_OF_A_WORK = RandomHelper.getChars(10);
        subfields.add(new Subfield('t', TITLE_OF_A_WORK));

        String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
        subfields.add(new Subfield('v', VOLUME_SEQUENTIAL_DESIGNATION));

        String BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('w', BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER));

        String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('x', INTERNATIONAL_STANDARD_SERIAL_NUMBER));

        String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('0', AUTHORITY_RECORD_CONTROL_NUMBER));

        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
        subfields.add(new Subfield('3', MATERIALS_SPECIFIED));

        String LINKAGE = RandomHelper.getChars(10);
        subfields.add(new Subfield('6', LINKAGE));
       
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
        subfields.add(new Subfield('8', FIELD_LINK_AND_SEQUENCE_NUMBER));
       
        // Builds straight from the list without the BibMarc factory; both indicators are ' '.
        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, ' ', ' ', subfields);

        // One assertion per code, covering the same 21 codes that createNew830 knows.
        assertEquals("Uniform title", UNIFORM_TITLE, tag.getSubfield('a').getData());
        assertEquals("Date of treaty signing", DATE_OF_TREATY_SIGNING, tag.getSubfield('d').getData());
        assertEquals("Date of a work", DATE_OF_A_WORK, tag.getSubfield('f').getData());
        assertEquals("Miscellaneous information", MISCELLANEOUS_INFORMATION, tag.getSubfield('g').getData());
        assertEquals("Medium", MEDIUM, tag.getSubfield('h').getData());
        assertEquals("Form subheading", FORM_SUBHEADING, tag.getSubfield('k').getData());
        assertEquals("Language of a work", LANGUAGE_OF_A_WORK, tag.getSubfield('l').getData());
        assertEquals("Medium of performance for music", MEDIUM_OF_PERFORMANCE_FOR_MUSIC, tag.getSubfield('m').getData());
        assertEquals("Number of part/section of a work", NUMBER_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('n').getData());
        assertEquals("Arranged statement for music", ARRANGED_STATEMENT_FOR_MUSIC, tag.getSubfield('o').getData());
        assertEquals("Name of part/section of a work", NAME_OF_PART_SECTION_OF_A_WORK, tag.getSubfield('p').getData());
        assertEquals("Key for music", KEY_FOR_MUSIC, tag.getSubfield('r').getData());
        assertEquals("Version", VERSION, tag.getSubfield('s').getData());
        assertEquals("Title of a work", TITLE_OF_A_WORK, tag.getSubfield('t').getData());
        assertEquals("Volume/sequential designation", VOLUME_SEQUENTIAL_DESIGNATION, tag.getSubfield('v').getData());
        assertEquals("Bibliographic record control number", BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER, tag.getSubfield('w').getData());
        assertEquals("International Standard Serial Number", INTERNATIONAL_STANDARD_SERIAL_NUMBER, tag.getSubfield('x').getData());
        assertEquals("Authority record control number", AUTHORITY_RECORD_CONTROL_NUMBER, tag.getSubfield('0').getData());
        assertEquals("Materials specified", MATERIALS_SPECIFIED, tag.getSubfield('3').getData());
        assertEquals("Linkage", LINKAGE, tag.getSubfield('6').getData());
        assertEquals("Field link and sequence number", FIELD_LINK_AND_SEQUENCE_NUMBER, tag.getSubfield('8').getData());
    }

    public void test830GetKeywords() throws Exception {
        // Random values keep the keyword check from passing by chance on fixed text, and they
        // differ on every run.
        String UNIFORM_TITLE = RandomHelper.getChars(10); 
        String DATE_OF_TREATY_SIGNING = RandomHelper.getChars(10);
        String DATE_OF_A_WORK = RandomHelper.getChars(10);
        String MISCELLANEOUS_INFORMATION = RandomHelper.getChars(10);
        String MEDIUM = RandomHelper.getChars(10);
        String FORM_SUBHEADING = RandomHelper.getChars(10);
        String LANGUAGE_OF_A_WORK = RandomHelper.getChars(10);
        String MEDIUM_OF_PERFORMANCE_FOR_MUSIC = RandomHelper.getChars(10);
        String NUMBER_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        String ARRANGED_STATEMENT_FOR_MUSIC = RandomHelper.getChars(10);
        String NAME_OF_PART_SECTION_OF_A_WORK = RandomHelper.getChars(10);
        String KEY_FOR_MUSIC = RandomHelper.getChars(10);
        String VERSION = RandomHelper.getChars(10);
        String TITLE_OF_A_WORK = RandomHelper.getChars(10);
        String VOLUME_SEQUENTIAL_DESIGNATION = RandomHelper.getChars(10);
        String BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
        String INTERNATIONAL_STANDARD_SERIAL_NUMBER = RandomHelper.getChars(10);
        String AUTHORITY_RECORD_CONTROL_NUMBER = RandomHelper.getChars(10);
        String MATERIALS_SPECIFIED = RandomHelper.getChars(10);
        String LINKAGE = RandomHelper.getChars(10);
        String FIELD_LINK_AND_SEQUENCE_NUMBER = RandomHelper.getChars(10);
       
        BibMarc marc = new BibMarc();
        // All 21 subfields are supplied, so the expected string below shows exactly which codes
        // getKeywords leaves out.
        BibSubfieldTag830 tag = createNew830(marc,
                '0',

                UNIFORM_TITLE,
                DATE_OF_TREATY_SIGNING,
                DATE_OF_A_WORK,
                MISCELLANEOUS_INFORMATION,
                MEDIUM,
                FORM_SUBHEADING,
                LANGUAGE_OF_A_WORK,
                MEDIUM_OF_PERFORMANCE_FOR_MUSIC,
                NUMBER_OF_PART_SECTION_OF_A_WORK,
                ARRANGED_STATEMENT_FOR_MUSIC,
                NAME_OF_PART_SECTION_OF_A_WORK,
                KEY_FOR_MUSIC,
                VERSION,
                TITLE_OF_A_WORK,
                VOLUME_SEQUENTIAL_DESIGNATION,
                BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER,
                INTERNATIONAL_STANDARD_SERIAL_NUMBER,
                AUTHORITY_RECORD_CONTROL_NUMBER,
                MATERIALS_SPECIFIED,
                LINKAGE,
                FIELD_LINK_AND_SEQUENCE_NUMBER
                );

        // The expected text is 17 of the 21 values, each normalized and joined by single spaces in
        // the order the helper added them. The values for codes f, t, x and 3 are absent. Changing
        // the add order in createNew830 or the set of indexed codes changes this expectation.
        assertEquals("Incorrect list of keywords",
                StringHelper.normalizeKeywordForLucene(UNIFORM_TITLE) + " " +
                StringHelper.normalizeKeywordForLucene(DATE_OF_TREATY_SIGNING) + " " +
                StringHelper.normalizeKeywordForLucene(MISCELLANEOUS_INFORMATION) + " " +
                StringHelper.normalizeKeywordForLucene(MEDIUM) + " " +
                StringHelper.normalizeKeywordForLucene(FORM_SUBHEADING) + " " +
                StringHelper.normalizeKeywordForLucene(LANGUAGE_OF_A_WORK) + " " +
                StringHelper.normalizeKeywordForLucene(MEDIUM_OF_PERFORMANCE_FOR_MUSIC) + " " +
                StringHelper.normalizeKeywordForLucene(NUMBER_OF_PART_SECTION_OF_A_WORK) + " " +
                StringHelper.normalizeKeywordForLucene(ARRANGED_STATEMENT_FOR_MUSIC) + " " +
                StringHelper.normalizeKeywordForLucene(NAME_OF_PART_SECTION_OF_A_WORK) + " " +
                StringHelper.normalizeKeywordForLucene(KEY_FOR_MUSIC) + " " +
                StringHelper.normalizeKeywordForLucene(VERSION) + " " +
                StringHelper.normalizeKeywordForLucene(VOLUME_SEQUENTIAL_DESIGNATION) + " " +
                StringHelper.normalizeKeywordForLucene(BIBLIOGRAPHIC_RECORD_CONTROL_NUMBER) + " " +
                StringHelper.normalizeKeywordForLucene(AUTHORITY_RECORD_CONTROL_NUMBER) + " " +
                StringHelper.normalizeKeywordForLucene(LINKAGE) + " " +
                StringHelper.normalizeKeywordForLucene(FIELD_LINK_AND_SEQUENCE_NUMBER),
                tag.getKeywords());
    }

    /***************************************************************************
     * Other tests
     **************************************************************************/

    public void testRepeatableSubfields() throws Exception {
        // A null subfield list is accepted here, so the repeatable code string cannot depend on
        // any subfields being present.
        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        assertEquals("bad repeatable", "dknp",
                tag.getRepeatableSubfieldCodes());
    }


    public void testIndexedSubfields() throws Exception {
        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        // Six codes in this order. The displayable test below iterates over exactly this string.
        assertEquals("bad indexed", "adklnp",
                tag.getIndexedSubfieldCodes());
    }


    public void testGetSubfieldTagDisplayable_AllIndexedSubfields()
            throws Exception {

        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        String indexedSubfieldCodes = tag.getIndexedSubfieldCodes();

        // add each code present in indexedSubfieldCodes
        for (int i=0; i<indexedSubfieldCodes.length(); i++) {
            // Three spaces separate the label from the code, so every value tests space
            // collapsing: 'SF   a' must display as 'SF a'.
            String data = "SF   " + indexedSubfieldCodes.charAt(i);
            // With i running from 0 to 5 over 'adklnp', only i = 3 ('l') gets a period, and only i
            // = 2 ('k') and i = 5 ('p') get a trailing space.
            if ((i % 4) == 3)    // append period to every fourth one
                data = data + ".";
            if ((i % 3) == 2)    // append trailing space to every third one
                data = data + " ";
            tag.addSubfield(new Subfield(indexedSubfieldCodes.charAt(i), data));
        }
        // getDisplayable must keep the period on 'l', drop the trailing spaces on 'k' and 'p', and
        // join the subfields with one space each.
        String disp = tag.getDisplayable();
        assertEquals("bad disp", "SF a SF d SF k SF l. SF n SF p", disp);

        // The two-argument overload must give the identical string for this data.
        disp = tag.getDisplayable(2,true);
        assertEquals("bad disp", "SF a SF d SF k SF l. SF n SF p", disp);
    }


    public void testGetSubfieldTagDisplayable_RemoveMultipleSpaces()
            throws Exception {

        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        // Leading spaces are dropped and the inner run of four spaces shrinks to one.
        tag.addSubfield(new Subfield('a', "   All    about circles"));
        assertEquals("bad removal", "All about circles", tag.getDisplayable());
    }


    public void testGetSubfieldTagDisplayable_RemoveTrailingSpaces()
            throws Exception {

        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        // A trailing colon is kept, while the three spaces after it are removed.
        tag.addSubfield(new Subfield('a', "   All    about circles:   "));
        assertEquals("bad removal", "All about circles:", tag.getDisplayable());
    }


    public void testGetSubfieldTagDisplayable_RemoveTrailingPunct()
            throws Exception {

        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        // A final period stays part of the displayed text.
        tag.addSubfield(new Subfield('a', "   All    about circles."));
        assertEquals("bad removal", "All about circles.", tag.getDisplayable());

        tag = new BibSubfieldTag830(0, 0, '1', ' ', null);
        // A trailing ' /' is stripped together with the space before it, unlike the period above.
        tag.addSubfield(new Subfield('a', "   All    about circles /"));
        assertEquals("bad removal", "All about circles", tag.getDisplayable());
    }


    /**
     * Shorthand for the two-argument doit with second indicator '0'. Every punctuation case below
     * goes through this overload.
     */
    private BibSubfieldTag830 doit(String[][] strings) throws Exception
    {
    	return doit( '0', strings );
    }

    /**
     * Runs one punctuation case. Each row is {code, data}, and only the first character of the
     * code string is used. It builds a tag with first indicator ' ', dumps it, keeps a clone of
     * the unpunctuated state, calls punctuateMe on the original, dumps again and returns the
     * punctuated tag. Rows whose data trims to empty are not counted, so the final assertion
     * requires punctuateMe to remove them. For example, rows {a, "Title"} and {v, "  "} give
     * nonEmptySubfields 1, and the tag must hold one subfield afterwards.
     */
    private BibSubfieldTag830 doit(char secondIndicator, String[][] strings) throws Exception
    {
        List<Subfield> subfields = new ArrayList<Subfield>();
        int i = -1;
        int nonEmptySubfields = 0;
        for (i = 0;i<strings.length;i++)
        {
            Subfield subfield = new Subfield(strings[i][0].charAt(0), strings[i][1]);
            subfields.add(subfield);
            // Trimming first means whitespace-only data counts as empty here, matching what the
            // punctuated tag is expected to drop.
            if (!StringHelper.isEmpty(subfield.getData().trim()))
                nonEmptySubfields++;
        }

        BibSubfieldTag830 tag = new BibSubfieldTag830(0, 0, ' ', secondIndicator, subfields);
        System.err.println("\nBefore:"+tag.asSubfieldDump());
        // Opened once and then reused, so dumps from all cases collect in one file in the
        // temporary directory.
        if(ps == null)
          ps = new PrintStream(new FileOutputStream(FileHelper.getTmpDir()+"Story_58584_Tag830_Examples_Part_XXX.txt"));
        if(ps != null)
          ps.println("\r\nBefore:"+tag.asSubfieldDump());
        // The clone must be taken before punctuateMe so that it keeps the unpunctuated subfields
        // for the equality check below.
        BibSubfieldTag830 tag2 = (BibSubfieldTag830)tag.clone();
        // Punctuates in place: the tag variable, not a returned copy, carries the result that the
        // callers assert on.
        tag.punctuateMe();
        System.err.println(" After:"+tag.asSubfieldDump());
        if(ps != null)
        {
          ps.println(" After:"+tag.asSubfieldDump());
          // If the clone equals the punctuated tag, punctuateMe changed nothing, and the dump
          // records that.
          if(tag2.equals(tag))
            ps.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        }
        if(tag2.equals(tag))
          System.err.println("==> Tags are equal, thus Destiny will not suggest any punctuation changes");
        // The size comes from the punctuated tag, not from the row count, so any blank rows must
        // be gone by now.
        assertEquals("Punctuated tag has wrong number of subfields", nonEmptySubfields, tag.getSubfields().size());
	return tag;
    }

    /**
     * Checks the data that getSubfieldData returns for one code. The code is appended to the
     * message so a failure names the subfield.
     */
    void assertEquals(String message, SubfieldTag tag, char code, String expectedData) throws Exception
    {
        assertEquals(message + " code=" + code,
                expectedData,
                tag.getSubfieldData(code));
    }

    /**
     * occurence is a zero-based index into getSubfields(code), so 1 means the second subfield with
     * that code. An index past the end makes List.get throw instead of failing the assertion.
     */
    void assertEquals(String message, SubfieldTag tag, int occurence, char code, String expectedData) throws Exception
    {
        assertEquals(message + " code=" + code + " occurence=" + occurence,
                expectedData,
                tag.getSubfields(code).get(occurence).getData());
    }

    /**
     * An 'a' followed by 'o' gets ';' with no space before it, unlike the ' ;' added before 'v'.
     * The last subfield gets the closing period.
     */
    public void test830_Punct_AWithO_AddsSemicolonBeforeO_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"o", "Arranged statement for music"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title;");
        assertEquals("bad match", tag, 'o', "Arranged statement for music.");
    }

    /**
     * Before 'p' the 'a' takes a period, and 'p', being last, takes the closing period.
     */
    public void test830_Punct_AWithP_AddsPeriodBeforeP_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"p", "Name of part/section of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'p', "Name of part/section of a work.");
    }

    /**
     * With 'n' then 'p', the 'a' ends with a period before 'n', while 'n' ends with a comma before
     * 'p'.
     */
    public void test830_Punct_AWithNAndP_AddsPeriodBeforeN_AddsCommaBeforeP_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"n", "Number of part/section of a work"},
                    {"p", "Name of part/section of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'n', "Number of part/section of a work,");
        assertEquals("bad match", tag, 'p', "Name of part/section of a work.");
    }

    /**
     * A title already ending in '?' is left as is, instead of taking the period that 'p' would
     * otherwise add.
     */
    public void test830_Punct_AWithP_AWithFinalPunct_LeavesBeforePAlone_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title?"},
                    {"p", "Name of part/section of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title?");
        assertEquals("bad match", tag, 'p', "Name of part/section of a work.");
    }

    /**
     * Before 'v' the added mark is a space then a semicolon, giving 'Uniform title ;'.
     */
    public void test830_Punct_AWithV_AddsSpaceSemicolonBeforeV_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"v", "Volume/sequential designation"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title ;");
        assertEquals("bad match", tag, 'v', "Volume/sequential designation.");
    }

    /**
     * Before 'x' the 'a' takes a comma, and 'x' ends with the closing period.
     */
    public void test830_Punct_AWithX_AddsCommaBeforeX_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"x", "International Standard Serial Number"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title,");
        assertEquals("bad match", tag, 'x', "International Standard Serial Number.");
    }
    public void test830_Punct_AWithN_AddsPeriodBeforeN_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"n", "Number of part/section of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'n', "Number of part/section of a work.");
    }

    /**
     * '!' counts as existing final punctuation, just like '?' above.
     */
    public void test830_Punct_AWithN_AWithFinalPunct_LeavesBeforeNAlone_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title!"},
                    {"n", "Number of part/section of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title!");
        assertEquals("bad match", tag, 'n', "Number of part/section of a work.");
    }

    /**
     * In this case and the next four, codes h, l, k, s and f each put a period on the 'a' before
     * them, and each takes the closing period itself.
     */
    public void test830_Punct_AWithH_AddsPeriodBeforeH_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"h", "Medium"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'h', "Medium.");
    }

    public void test830_Punct_AWithL_AddsPeriodBeforeL_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"l", "Language of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'l', "Language of a work.");
    }

    public void test830_Punct_AWithK_AddsPeriodBeforeK_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"k", "Form subheading"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'k', "Form subheading.");
    }

    public void test830_Punct_AWithS_AddsPeriodBeforeS_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"s", "Version"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 's', "Version.");
    }

    public void test830_Punct_AWithF_AddsPeriodBeforeF_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                    {"f", "Date of a work"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
        assertEquals("bad match", tag, 'f', "Date of a work.");
    }

    /**
     * A lone 'a' still receives the closing period.
     */
    public void test830_Punct_A_AddsPeriodToEnd() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Uniform title"},
                });

        assertEquals("bad match", tag, 'a', "Uniform title.");
    }

    /**
     * A closing double quote counts as final punctuation, so no period is added after it.
     */
    public void test830_Punct_A_AWithFinalPunct_LeavesAlone() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "\"Uniform title\""},
                });

        assertEquals("bad match", tag, 'a', "\"Uniform title\"");
    }

    /**
     * A closing parenthesis also suppresses the closing period.
     */
    public void test830_Punct_A_AWithClosingPunct_LeavesAlone() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "(Uniform title)"},
                });

        assertEquals("bad match", tag, 'a', "(Uniform title)");
    }

    /**
     * The 'a' keeps its '!'. The 'n' gets a period before 'l', and 'l', being last, gets the
     * closing period.
     */
    public void test830_TestCaseJudyY1() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Hello reader!"},
                    {"n", "Level 1"},
                    {"l", "Spanish"},
                });

        assertEquals("bad match", tag, 'a', "Hello reader!");
        assertEquals("bad match", tag, 'n', "Level 1.");
        assertEquals("bad match", tag, 'l', "Spanish.");
    }

    /**
     * With two 'n' subfields, the first takes a period before the second, and the second is
     * checked through occurrence 1.
     */
    public void test830_TestCaseJudyY2() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Sunshine books"},
                    {"n", "Level 1"},
                    {"n", "Set F"},
                });

        assertEquals("bad match", tag, 'a', "Sunshine books.");
        assertEquals("bad match", tag, 'n', "Level 1.");
        assertEquals("bad match", tag, 1, 'n', "Set F.");
    }

    /**
     * Input that is already punctuated comes back unchanged. The 3b case below has the same
     * subfields with the marks stripped and must reach exactly this result.
     */
    public void test830_TestCaseJudyY3a() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Read Write, Inc. phonics."},
                    {"n", "Set u,"},
                    {"p", "Orange."},
                    {"p", "Non-fiction."},
                });

        assertEquals("bad match", tag, 'a', "Read Write, Inc. phonics.");
        assertEquals("bad match", tag, 'n', "Set u,");
        assertEquals("bad match", tag, 'p', "Orange.");
        assertEquals("bad match", tag, 1, 'p', "Non-fiction.");
    }

    /**
     * The marks added here equal those already present in 3a: a period after 'a', a comma after
     * 'n' before 'p', and a period after each 'p'.
     */
    public void test830_TestCaseJudyY3b() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Read Write, Inc. phonics"},
                    {"n", "Set u"},
                    {"p", "Orange"},
                    {"p", "Non-fiction"},
                });

        assertEquals("bad match", tag, 'a', "Read Write, Inc. phonics.");
        assertEquals("bad match", tag, 'n', "Set u,");
        assertEquals("bad match", tag, 'p', "Orange.");
        assertEquals("bad match", tag, 1, 'p', "Non-fiction.");
    }

    /**
     * 'N.T.' already ends with a period, so no second one is added, here or in the unpunctuated 4b
     * version.
     */
    public void test830_TestCaseJudyY4a() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Bible."},
                    {"p", "N.T."},
                    {"p", "Romans."},
                    {"l", "English."},
                    {"s", "Revised standard."},
                });

        assertEquals("bad match", tag, 'a', "Bible.");
        assertEquals("bad match", tag, 'p', "N.T.");
        assertEquals("bad match", tag, 1, 'p', "Romans.");
        assertEquals("bad match", tag, 'l', "English.");
        assertEquals("bad match", tag, 's', "Revised standard.");
    }

    /**
     * Each of 'Bible', 'Romans', 'English' and 'Revised standard' gains one period, giving the
     * same subfields as 4a.
     */
    public void test830_TestCaseJudyY4b() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Bible"},
                    {"p", "N.T."},
                    {"p", "Romans"},
                    {"l", "English"},
                    {"s", "Revised standard"},
                });

        assertEquals("bad match", tag, 'a', "Bible.");
        assertEquals("bad match", tag, 'p', "N.T.");
        assertEquals("bad match", tag, 1, 'p', "Romans.");
        assertEquals("bad match", tag, 'l', "English.");
        assertEquals("bad match", tag, 's', "Revised standard.");
    }

    /**
     * Already punctuated data, including the '1988.' on the last 'f', is left as given.
     */
    public void test830_TestCaseJudyY5a() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Bible."},
                    {"p", "N.T."},
                    {"l", "Chinese."},
                    {"f", "1988."},
                });

        assertEquals("bad match", tag, 'a', "Bible.");
        assertEquals("bad match", tag, 'p', "N.T.");
        assertEquals("bad match", tag, 'l', "Chinese.");
        assertEquals("bad match", tag, 'f', "1988.");
    }

    /**
     * Unpunctuated twin of 5a: 'f' is last, so '1988' becomes '1988.', and the others gain periods
     * as in 5a.
     */
    public void test830_TestCaseJudyY5b() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Bible"},
                    {"p", "N.T."},
                    {"l", "Chinese"},
                    {"f", "1988"},
                });

        assertEquals("bad match", tag, 'a', "Bible.");
        assertEquals("bad match", tag, 'p', "N.T.");
        assertEquals("bad match", tag, 'l', "Chinese.");
        assertEquals("bad match", tag, 'f', "1988.");
    }

    /**
     * An ISSN-shaped 'x' after 'a' gives a comma on 'a' and a period on 'x'.
     */
    public void test830_TestCaseJudyY6() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Hello reader"},
                    {"x", "0090-0206"},
                });

        assertEquals("bad match", tag, 'a', "Hello reader,");
        assertEquals("bad match", tag, 'x', "0090-0206.");
    }

    /**
     * Repeats the unpunctuated Bible / N.T. / Chinese / 1988 input and expectations exactly.
     */
    public void test830_TestCaseChumpTask1() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Bible"},
                    {"p", "N.T."},
                    {"l", "Chinese"},
                    {"f", "1988"},
                });

        assertEquals("bad match", tag, 'a', "Bible.");
        assertEquals("bad match", tag, 'p', "N.T.");
        assertEquals("bad match", tag, 'l', "Chinese.");
        assertEquals("bad match", tag, 'f', "1988.");
    }

    /**
     * The comma inside the 'm' data is not treated as final punctuation: 'm' still gets a comma
     * before 'r', as 'a' does before 'm'.
     */
    public void test830_TestCaseChumpTask2() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Concertos"},
                    {"m", "violin, string orchestra"},
                    {"r", "D major"},
                });

        assertEquals("bad match", tag, 'a', "Concertos,");
        assertEquals("bad match", tag, 'm', "violin, string orchestra,");
        assertEquals("bad match", tag, 'r', "D major.");
    }

    /**
     * A single unpunctuated series title takes the closing period.
     */
    public void test830_TestCaseMARC1() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Wonders of man series"},
                });

        assertEquals("bad match", tag, 'a', "Wonders of man series.");
    }

    /**
     * The 'a' ends with ')' yet still takes ' ;' before 'v'. The period inside the parentheses
     * does not count as final punctuation.
     */
    public void test830_TestCaseMARC2() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Sport (International Union of Students. Physical Education and Sports Dept.)"},
                    {"v", "v. 10"},
                });

        assertEquals("bad match", tag, 'a', "Sport (International Union of Students. Physical Education and Sports Dept.) ;");
        assertEquals("bad match", tag, 'v', "v. 10.");
    }

    /**
     * A lone 'a' ending in ')' gets no closing period, matching the '(Uniform title)' case.
     */
    public void test830_TestCaseMARC3() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Monograph (University of California, Los Angeles. Dept. of Continuing Education in Health Sciences)"},
                });

        assertEquals("bad match", tag, 'a', "Monograph (University of California, Los Angeles. Dept. of Continuing Education in Health Sciences)");
    }

    /**
     * Same shape as the previous ' ;' case, with a bare number in 'v' that still takes the closing
     * period.
     */
    public void test830_TestCaseMARC4() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Musica da camera (Oxford University Press)"},
                    {"v", "72"},
                });

        assertEquals("bad match", tag, 'a', "Musica da camera (Oxford University Press) ;");
        assertEquals("bad match", tag, 'v', "72.");
    }

    public void test830_TestCaseMARC5() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Basic nursing skills (Robert J. Brady Company)"},
                    {"v", "tape 14"},
                });

        assertEquals("bad match", tag, 'a', "Basic nursing skills (Robert J. Brady Company) ;");
        assertEquals("bad match", tag, 'v', "tape 14.");
    }

    /**
     * An apostrophe inside the text does not stop the closing period.
     */
    public void test830_TestCaseMARC6() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Gerritsen collection of women's history"},
                });

        assertEquals("bad match", tag, 'a', "Gerritsen collection of women's history.");
    }

    /**
     * The 'h' data ending in ']' is left without a period even though it is the last subfield.
     */
    public void test830_TestCaseMARC7() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Teenage years"},
                    {"h", "[Videorecording]"},
                });

        assertEquals("bad match", tag, 'a', "Teenage years.");
        assertEquals("bad match", tag, 'h', "[Videorecording]");
    }

    public void test830_TestCaseMARC8() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"a", "Bibliographies of modern authors (San Bernardino, Calif.)"},
                    {"v", "no. 27"},
                });

        assertEquals("bad match", tag, 'a', "Bibliographies of modern authors (San Bernardino, Calif.) ;");
        assertEquals("bad match", tag, 'v', "no. 27.");
    }

    /**
     * A '3' placed first keeps its data as given, including the trailing ':'. The 'a' after it
     * takes a comma before 'x'.
     */
    public void test830_TestCaseMARC9() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"3", "1980:"},
                    {"a", "DHEW publication"},
                    {"x", "0090-0206"},
                });

        assertEquals("bad match", tag, '3', "1980:");
        assertEquals("bad match", tag, 'a', "DHEW publication,");
        assertEquals("bad match", tag, 'x', "0090-0206.");
    }

    /**
     * A trailing hyphen on '3' is also left alone.
     */
    public void test830_TestCaseMARC10() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"3", "1982-"},
                    {"a", "DHHS publication"},
                    {"x", "0276-4733"},
                });

        assertEquals("bad match", tag, '3', "1982-");
        assertEquals("bad match", tag, 'a', "DHHS publication,");
        assertEquals("bad match", tag, 'x', "0276-4733.");
    }

    /**
     * '<May 1986->' on '3' stays unchanged, and the 'a' after it, being last, takes the closing
     * period.
     */
    public void test830_TestCaseMARC11() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"3", "<May 1986->"},
                    {"a", "Tourism research series"},
                });

        assertEquals("bad match", tag, '3', "<May 1986->");
        assertEquals("bad match", tag, 'a', "Tourism research series.");
    }

    /**
     * Data on '3' that contains '. ' is still left as given, and the 'a' takes a comma before 'x'.
     */
    public void test830_TestCaseMARC12() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"3", "v. 1-8"},
                    {"a", "Collection Byzantine"},
                    {"x", "0223-3738"},
                });

        assertEquals("bad match", tag, '3', "v. 1-8");
        assertEquals("bad match", tag, 'a', "Collection Byzantine,");
        assertEquals("bad match", tag, 'x', "0223-3738.");
    }

    /**
     * The escaped e-acute in the title passes through unchanged, and the comma is appended after
     * it.
     */
    public void test830_TestCaseMARC13() throws Exception
    {
        BibSubfieldTag830 tag = doit( 
                new String[][]{
                    {"3", "v. 9"},
                    {"a", "Collection des universit\u00e9s de France"},
                    {"x", "0184-7155"},
                });

        assertEquals("bad match", tag, '3', "v. 9");
        assertEquals("bad match", tag, 'a', "Collection des universit\u00e9s de France,");
        assertEquals("bad match", tag, 'x', "0184-7155.");
    }

    /**
     *
     * Runs the test cases.  A test case is any method whose name begins with
     * "test".
     *
     * @param args arguments to the test (no arguments are passed at this time)
     */
    public static void main(String[] args) {
        // Configuration runs first, then this class's name is handed to the test runner as its
        // only argument.
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] {
            BibSubfieldTag830Test.class.getName()
        };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Establishes a suite of tests to be executed.
     * @return The generated suite.
     */
    public static Test suite() {
        // Whether or not test_type is set, the condition below ends up true, because a freshly
        // built TestSuite counts zero test cases.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // always run tagged test cases
        if ((null != testType) || (null == newSuite) || (newSuite.countTestCases() < 1)) {
            // The returned suite therefore comes from getSpecificTestMethods for this class, not
            // from the empty suite built above.
            newSuite = getSpecificTestMethods(BibSubfieldTag830Test.class);
        }
        return newSuite;
    }
}
