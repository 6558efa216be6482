/*
 * Unit tests for BibSubType's static lookups: a single record by subtype ID, a record by bib type
 * plus name, the display text for an ID, and the full subtype list for a bib type. Each test calls
 * the finders directly, with no fixture from setUp, and checks IDs, types, names and list order.
 * The class can run alone through main, or be gathered by suite() via
 * DestinyTestCase.getSpecificTestMethods.
 */
package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

/**
 * Test Class BibSubType
 */
public final class BibSubTypeTest extends DestinyTestCase 
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true;

    /**
     * Constructor to invoke parent.
     * @param name String
     */
    public BibSubTypeTest(String name)
    {
        super(name);
    }

    /** @see junit.framework.TestCase#setUp() */
    @Override
    protected void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * @see junit.framework.TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception
    {
        super.tearDown();
    }

    /** 
     * Test findByBibSubTypeID method
     * @throws Exception if any.
     */ 
    public void testFindByBibSubTypeID() throws Exception
    {
        // Subtype 112 is expected to be DVD under bib type 5, and the returned object must carry
        // the same ID it was looked up by.
        BibSubType bst = BibSubType.findByBibSubTypeID(112); // DVD
        assertNotNull(bst);
        assertEquals(5, bst.getBibType());
        assertEquals("DVD", bst.getBibSubTypeName());
        assertEquals(112, bst.getBibSubTypeID());

        // An ID with no subtype gives null rather than an exception, so callers must check for
        // null.
        bst = BibSubType.findByBibSubTypeID(247);
        assertNull(bst);
    }

    /** Test findByBibTypeAndName method */
    public void testFindByBibTypeAndName() throws Exception
    {
        BibSubType bst = BibSubType.findByBibTypeAndName(5, "DVD");
        assertNotNull(bst);
        assertEquals(5, bst.getBibType());
        assertEquals("DVD", bst.getBibSubTypeName());
        assertEquals(112, bst.getBibSubTypeID());

        bst = BibSubType.findByBibTypeAndName(5, "JOJO");
        assertNull(bst);

        // The lookup matches bib type and name together: DVD exists under type 5, but (2, "DVD")
        // still gives null, just as an unknown name under a valid type does.
        bst = BibSubType.findByBibTypeAndName(2, "DVD");
        assertNull(bst);

        // getBibSubTypeText maps an ID straight to its name string without handing back the
        // BibSubType object.
        String val = BibSubType.getBibSubTypeText(153);
        assertEquals("Playaway", val);
        val = BibSubType.getBibSubTypeText(161);
        assertEquals("Audiobook - Digital", val);
    }

    /** Test findAllBibSubTypesByBibTypeID method */
    public void testFindAllBibSubTypesByBibTypeID() throws Exception
    {
        // The list for a type is expected in name order with "Other" always last: "Video CD" comes
        // before "Other" even though O precedes V.
        List<BibSubType> l = BibSubType.findAllBibSubTypesByBibTypeID(5, false);
        assertEquals(14, l.size());
        assertEquals("Blu-ray Disc", l.get(0).getBibSubTypeName());
        assertEquals("DVD", l.get(1).getBibSubTypeName());
        assertEquals("Film", l.get(2).getBibSubTypeName());
        assertEquals("Filmstrip", l.get(3).getBibSubTypeName());
        assertEquals("HD-DVD", l.get(4).getBibSubTypeName());
        assertEquals("Playaway View", l.get(5).getBibSubTypeName());
        assertEquals("Podcast", l.get(6).getBibSubTypeName());
        assertEquals("Sony ProDATA", l.get(7).getBibSubTypeName());
        assertEquals("Streaming Video", l.get(8).getBibSubTypeName());
        assertEquals("Transparency", l.get(9).getBibSubTypeName());
        assertEquals("VHS", l.get(10).getBibSubTypeName());
        assertEquals("Vidcast", l.get(11).getBibSubTypeName());
        assertEquals("Video CD", l.get(12).getBibSubTypeName());
        assertEquals("Other", l.get(13).getBibSubTypeName());

        // Type 14 shares names such as Podcast and Other with type 5, so names are unique only
        // within a bib type; index 8 is left unchecked, and only the size of 10 constrains it.
        l = BibSubType.findAllBibSubTypesByBibTypeID(14, false);
        assertEquals(10, l.size());
        assertEquals("Audio Cassette", l.get(0).getBibSubTypeName());
        assertEquals("Compact Disc", l.get(1).getBibSubTypeName());
        // Digital Audio Tape before DVD-A, and MiniDisc before MP3, show that the order ignores
        // case: by raw character codes the uppercase V and P would sort first.
        assertEquals("Digital Audio Tape", l.get(2).getBibSubTypeName());
        assertEquals("DVD-A", l.get(3).getBibSubTypeName());
        assertEquals("MiniDisc", l.get(4).getBibSubTypeName());
        assertEquals("MP3", l.get(5).getBibSubTypeName());
        assertEquals("MP4", l.get(6).getBibSubTypeName());
        assertEquals("Podcast", l.get(7).getBibSubTypeName());
        assertEquals("Other", l.get(9).getBibSubTypeName());

        l =
            BibSubType.findAllBibSubTypesByBibTypeID(
                16,
                false);
        // Type 16 repeats most type 14 names and also lists Audiobook - Digital and Playaway, the
        // same texts checked for IDs 161 and 153 above.
        assertEquals(12, l.size());
        assertEquals("Audio Cassette", l.get(0).getBibSubTypeName());
        assertEquals("Audiobook - Digital", l.get(1).getBibSubTypeName());
        assertEquals("Compact Disc", l.get(2).getBibSubTypeName());
        assertEquals("Digital Audio Tape", l.get(3).getBibSubTypeName());
        assertEquals("DVD-A", l.get(4).getBibSubTypeName());
        assertEquals("MiniDisc", l.get(5).getBibSubTypeName());
        assertEquals("MP3", l.get(6).getBibSubTypeName());
        assertEquals("MP4", l.get(7).getBibSubTypeName());
        assertEquals("Playaway", l.get(8).getBibSubTypeName());
        assertEquals("Podcast", l.get(9).getBibSubTypeName());
        assertEquals("Super Audio CD", l.get(10).getBibSubTypeName());
        assertEquals("Other", l.get(11).getBibSubTypeName());

        // Types 3, 2, 9 and 15 follow the same rule: every list checked ends with Other, whatever
        // its size.
        l = BibSubType.findAllBibSubTypesByBibTypeID(3, false);
        assertEquals(7, l.size());
        assertEquals("Archive", l.get(0).getBibSubTypeName());
        assertEquals("Document", l.get(1).getBibSubTypeName());
        assertEquals("Executable", l.get(2).getBibSubTypeName());
        assertEquals("Game", l.get(3).getBibSubTypeName());
        assertEquals("Interactive Multimedia", l.get(4).getBibSubTypeName());
        assertEquals("Media File", l.get(5).getBibSubTypeName());
        assertEquals("Other", l.get(6).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(2, false);
        assertEquals(9, l.size());
        assertEquals("Braille", l.get(0).getBibSubTypeName());
        assertEquals("Hardcover", l.get(1).getBibSubTypeName());
        assertEquals("Large Print", l.get(2).getBibSubTypeName());
        assertEquals("Paperback", l.get(3).getBibSubTypeName());
        assertEquals("Picture Book", l.get(4).getBibSubTypeName());
        // Hyphenated names sort on their full text, so the three Reference entries stay together
        // after Picture Book.
        assertEquals("Reference - Dictionary", l.get(5).getBibSubTypeName());
        assertEquals("Reference - Encyclopedia", l.get(6).getBibSubTypeName());
        assertEquals("Reference - Other", l.get(7).getBibSubTypeName());
        assertEquals("Other", l.get(8).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(9, false);
        assertEquals(4, l.size());
        assertEquals("Atlases", l.get(0).getBibSubTypeName());
        assertEquals("Globes", l.get(1).getBibSubTypeName());
        assertEquals("Maps", l.get(2).getBibSubTypeName());
        assertEquals("Other", l.get(3).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(15, false);
        assertEquals(4, l.size());
        assertEquals("Journal", l.get(0).getBibSubTypeName());
        assertEquals("Magazine", l.get(1).getBibSubTypeName());
        assertEquals("Newspaper", l.get(2).getBibSubTypeName());
        assertEquals("Other", l.get(3).getBibSubTypeName());
    }

    /** main
     * @param args as command line arguments.
     */
    public static void main(String[] args)
    {
        // Override logger defaults
        DestinyConfigurator.configure();

        // DestinyTestRunner receives this class's fully qualified name as its only argument, after
        // logging is configured above.
        String[] testCaseName = { BibSubTypeTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /** suite
     * @return junit.framework.Test as the containing list of test cases
     */
    public static junit.framework.Test suite()
    {
        // A fresh TestSuite counts 0 tests, so the branch below runs whether or not test_type is
        // set, and the suite always comes from getSpecificTestMethods.
        String testType = System.getProperty("test_type");

        junit.framework.TestSuite newSuite = new junit.framework.TestSuite();

        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(BibSubTypeTest.class);
        }

        return newSuite;
    }
}
