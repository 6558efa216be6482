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

    /**
     * Read by name rather than used in this class, so the constant name and value must stay as
     * they are.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true;

    /**
     * Constructor to invoke parent.
     * @param name String
     */
    public BibSubTypeTest(String name)
    {
        // JUnit 3 style: the name is the test method this instance runs.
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
        // Lookup by ID must return the full record: ID 112 is the subtype DVD under bib type 5.
        BibSubType bst = BibSubType.findByBibSubTypeID(112); // DVD
        assertNotNull(bst);
        assertEquals(5, bst.getBibType());
        assertEquals("DVD", bst.getBibSubTypeName());
        assertEquals(112, bst.getBibSubTypeID());

        // An ID with no record must yield null rather than throw.
        bst = BibSubType.findByBibSubTypeID(247);
        assertNull(bst);
    }

    /** Test findByBibTypeAndName method */
    public void testFindByBibTypeAndName() throws Exception
    {
        // The reverse lookup must give back the same record that ID 112 returns above.
        BibSubType bst = BibSubType.findByBibTypeAndName(5, "DVD");
        assertNotNull(bst);
        assertEquals(5, bst.getBibType());
        assertEquals("DVD", bst.getBibSubTypeName());
        assertEquals(112, bst.getBibSubTypeID());

        // An unknown name under a valid bib type yields null.
        bst = BibSubType.findByBibTypeAndName(5, "JOJO");
        assertNull(bst);

        // Names match only within the given bib type: DVD exists under type 5 but not under type
        // 2.
        bst = BibSubType.findByBibTypeAndName(2, "DVD");
        assertNull(bst);

        // getBibSubTypeText returns just the name; 161 is the subtype listed second for bib type
        // 16 below.
        String val = BibSubType.getBibSubTypeText(153);
        assertEquals("Playaway", val);
        val = BibSubType.getBibSubTypeText(161);
        assertEquals("Audiobook - Digital", val);
    }

    /** Test findAllBibSubTypesByBibTypeID method */
    public void testFindAllBibSubTypesByBibTypeID() throws Exception
    {
        // Each list is expected in name order ignoring case, with Other always last whatever its
        // spelling would sort to.
        List<BibSubType> l = BibSubType.findAllBibSubTypesByBibTypeID(5, false);
        assertEquals(14, l.size());
        assertEquals("Blu-ray Disc", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("DVD", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Film", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("Filmstrip", ((BibSubType)l.get(3)).getBibSubTypeName());
        assertEquals("HD-DVD", ((BibSubType)l.get(4)).getBibSubTypeName());
        assertEquals("Playaway View", ((BibSubType)l.get(5)).getBibSubTypeName());
        assertEquals("Podcast", ((BibSubType)l.get(6)).getBibSubTypeName());
        assertEquals("Sony ProDATA", ((BibSubType)l.get(7)).getBibSubTypeName());
        assertEquals("Streaming Video", ((BibSubType)l.get(8)).getBibSubTypeName());
        assertEquals("Transparency", ((BibSubType)l.get(9)).getBibSubTypeName());
        assertEquals("VHS", ((BibSubType)l.get(10)).getBibSubTypeName());
        assertEquals("Vidcast", ((BibSubType)l.get(11)).getBibSubTypeName());
        assertEquals("Video CD", ((BibSubType)l.get(12)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(13)).getBibSubTypeName());

        // The case rule shows here: Digital Audio Tape precedes DVD-A and MiniDisc precedes MP3,
        // which an ordinal sort would reverse since capitals sort before lowercase.
        l = BibSubType.findAllBibSubTypesByBibTypeID(14, false);
        assertEquals(10, l.size());
        assertEquals("Audio Cassette", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("Compact Disc", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Digital Audio Tape", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("DVD-A", ((BibSubType)l.get(3)).getBibSubTypeName());
        assertEquals("MiniDisc", ((BibSubType)l.get(4)).getBibSubTypeName());
        assertEquals("MP3", ((BibSubType)l.get(5)).getBibSubTypeName());
        assertEquals("MP4", ((BibSubType)l.get(6)).getBibSubTypeName());
        assertEquals("Podcast", ((BibSubType)l.get(7)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(9)).getBibSubTypeName());

        // Type 16 shares the type 14 names checked above and also holds Audiobook - Digital and
        // Playaway, giving 12 entries.
        l =
            BibSubType.findAllBibSubTypesByBibTypeID(
                16,
                false);
        assertEquals(12, l.size());
        assertEquals("Audio Cassette", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("Audiobook - Digital", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Compact Disc", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("Digital Audio Tape", ((BibSubType)l.get(3)).getBibSubTypeName());
        assertEquals("DVD-A", ((BibSubType)l.get(4)).getBibSubTypeName());
        assertEquals("MiniDisc", ((BibSubType)l.get(5)).getBibSubTypeName());
        assertEquals("MP3", ((BibSubType)l.get(6)).getBibSubTypeName());
        assertEquals("MP4", ((BibSubType)l.get(7)).getBibSubTypeName());
        assertEquals("Playaway", ((BibSubType)l.get(8)).getBibSubTypeName());
        assertEquals("Podcast", ((BibSubType)l.get(9)).getBibSubTypeName());
        assertEquals("Super Audio CD", ((BibSubType)l.get(10)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(11)).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(3, false);
        assertEquals(7, l.size());
        assertEquals("Archive", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("Document", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Executable", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("Game", ((BibSubType)l.get(3)).getBibSubTypeName());
        assertEquals("Interactive Multimedia", ((BibSubType)l.get(4)).getBibSubTypeName());
        assertEquals("Media File", ((BibSubType)l.get(5)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(6)).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(2, false);
        assertEquals(9, l.size());
        assertEquals("Braille", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("Hardcover", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Large Print", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("Paperback", ((BibSubType)l.get(3)).getBibSubTypeName());
        assertEquals("Picture Book", ((BibSubType)l.get(4)).getBibSubTypeName());
        assertEquals("Reference - Dictionary", ((BibSubType)l.get(5)).getBibSubTypeName());
        assertEquals("Reference - Encyclopedia", ((BibSubType)l.get(6)).getBibSubTypeName());
        assertEquals("Reference - Other", ((BibSubType)l.get(7)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(8)).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(9, false);
        assertEquals(4, l.size());
        assertEquals("Atlases", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("Globes", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Maps", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(3)).getBibSubTypeName());

        l = BibSubType.findAllBibSubTypesByBibTypeID(15, false);
        assertEquals(4, l.size());
        assertEquals("Journal", ((BibSubType)l.get(0)).getBibSubTypeName());
        assertEquals("Magazine", ((BibSubType)l.get(1)).getBibSubTypeName());
        assertEquals("Newspaper", ((BibSubType)l.get(2)).getBibSubTypeName());
        assertEquals("Other", ((BibSubType)l.get(3)).getBibSubTypeName());
    }

    /** main
     * @param args as command line arguments.
     */
    public static void main(String[] args)
    {
        // Override logger defaults
        DestinyConfigurator.configure();

        String[] testCaseName = { BibSubTypeTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /** suite
     * @return junit.framework.Test as the containing list of test cases
     */
    public static junit.framework.Test suite()
    {
        String testType = System.getProperty("test_type");

        junit.framework.TestSuite newSuite = new junit.framework.TestSuite();

        // A TestSuite created just above is never null and holds no tests, so this branch is
        // always taken and the returned suite always comes from getSpecificTestMethods, whatever
        // test_type holds.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(BibSubTypeTest.class);
        }

        return newSuite;
    }
}
