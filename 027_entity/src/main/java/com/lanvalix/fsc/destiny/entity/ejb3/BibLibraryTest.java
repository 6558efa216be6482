/*
 * Exercises the BibLibrary entity, the per-bib data kept alongside a BibMaster and derived from
 * its MARC record, against the database from inside the server. Each test builds TestBib objects
 * and inserts them through the static BibMasterTestSetup that suite() creates. Most tests then
 * change the MARC with BibMaster.updateMARCData, usually followed by EJBHelper.update, reload the
 * BibLibrary, and assert on derived fields such as brief status, summary, LCCN, grade levels,
 * Lexile, extent and publisher. Every test cleans up in a finally block, either by removing single
 * objects or by pairing trackAdds() at the start with removeAdds() at the end. Title suggestions
 * can be steered through a static hook in VopacSearchHelper, which setUp clears before each test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.vopac.VopacSearchHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ExtentVO;
import com.lanvalix.fsc.destiny.util.InterestGradeLevels;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubfieldTag521;
import com.lanvalix.fsc.destiny.util.marc.MarcHelper;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.math.BigDecimal;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit tests for the BibLibrary bean (and entity).
 *
 */
@ServerSideTest
public final class BibLibraryTest extends DestinyTestCase
{
    /**
     * Type of this test.
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared fixture, assigned only in suite(). Test methods get the database connection, the site
     * ID and the add/remove helpers from it. If the class runs without going through suite(), it
     * stays null and the first setup call in a test throws NullPointerException.
     */
    private static BibMasterTestSetup setup = null;

    /**
     * Constructor.
     * 
     * @param name the name of the test case.
     */
    public BibLibraryTest(String name)
    {
        super(name);
    }
    
    /**
     * Runs the superclass setup first, then resets the suggested-title hook to null. A list
     * injected by one test therefore cannot change the title suggestions that another test sees.
     */
    protected void setUp() throws Exception
    { 
        super.setUp();
        
        VopacSearchHelper.setSuggestedTitles_testOnly(null);
    }

    /**
     * Tests that the creation of a BibLibrary bean causes a row to be inserted in the database.
     * 
     * @throws Exception if a testing error occurs.
     */
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void testCreate()
        throws Exception
    {
        // Raw JDBC connection from the shared setup, used for the direct delete and the row count
        // below, both of which bypass the entity layer.
        Connection conn = setup.getConnection();
        
        TestBib bib = new TestBib();
        try
        {
            // trackAdds marks the start of a batch, so that removeAdds in the finally block
            // deletes what is added after this point.
            setup.trackAdds();

            // The direct delete that follows shows that adding the bib leaves a BibLibrary row
            // with the same ID. That row is removed so that create can insert it again.
            setup.add(bib);

            // destroy row
            DbUtil.executeUpdate(conn, "delete from BibLibrary where bibid = " + bib.ID );

            // The row was deleted with plain SQL behind the entity layer. The BibLibrary cache is
            // therefore dropped before creating, so the create starts from the database state
            // rather than from an instance loaded before the delete.
            EJBHelper.invalidateEntityCache(BibLibrary.class);
            BibLibrary bibLib = new BibLibrary(bib.ID, true);
            bibLib = EJBHelper.create(bibLib);
            // The primary key of BibLibrary is the bib ID, so the created entity must report the
            // ID it was constructed with.
            assertEquals("primary key", bib.ID, bibLib.getBibID() );
            // Counts rows in SQL, so the check proves the insert reached the table and not only
            // the entity layer.
            assertEquals("BibLibrary row should exist", 1L, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM BibLibrary WHERE BibID = " + bib.ID ) );
            
            // Looks up the new row by primary key through the entity layer after the insert has
            // been counted.
            bibLib = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, bib.ID);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Test that the <code>BibLibrary</code> bean is related to the correct <code>BibMaster</code>.
     * 
     * @throws Exception if testing error occurs.
     */
    public void testBibmasterRelation()
        throws Exception
    {
        TestBib bib = new TestBib();
        // The unrelated bib is inserted too, so at least two BibMasters exist and the ID assertion
        // can tell them apart.
        TestBib bibNotRelated = new TestBib();
        try
        {
            setup.trackAdds();

            setup.add(bib);
            setup.add(bibNotRelated);
            
            BibLibrary library = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, bib.ID);
            
            // Navigates from the library entity to its owning master. The assertion requires the
            // master's ID to equal the bib ID used for the lookup.
            BibMaster master = library.getBibMaster();
            assertEquals( "bibID", bib.ID, master.getBibID() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Brief status is recomputed from the MARC record. The record from buildMarc with these
     * arguments counts as brief, and adding a 305 tag makes it full.
     */
    public void testSynchronizeMarcDataFromBibMaster_Brief()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.add(bib);

            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();

            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 2, false);
            bm.updateMARCData(marc);
            // EJBHelper.update returns the instance to use afterwards, so bm is reassigned before
            // getBibLibrary is called on it again.
            bm = EJBHelper.update(bm);
            
            bibLib = bm.getBibLibrary();
            assertTrue( "brief", bibLib.getIsBrief() );

            // now add some real good tags
            marc.addTag( marc.createSubfieldTag(305, ' ', ' ', new Subfield( 'a', "I have have no idea what this tag does") ) );
            
            // This time only updateMARCData runs, with no EJBHelper.update. The test still expects
            // the BibLibrary reloaded by primary key to show the record as no longer brief.
            bm.updateMARCData(marc);
            
            bibLib
                = BibLibrary.findByPrimaryKey( bibLib.getBibID() );
            assertFalse( "brief", bibLib.getIsBrief() );
        }
        finally
        {
            setup.remove(bib);
        }
    }

    /**
     * A record without a 520 note gives an empty-string summary, not null. Once a 520 $a is added,
     * the summary is the note text unchanged; at 33 characters it is well under the 125 characters
     * used by the long-summary test.
     */
    public void testSynchronizeMarcDataFromBibMaster_Summary()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.add(bib);

            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();

            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 2, false);
            bm.updateMARCData(marc);

            assertEquals( "", bibLib.getDisplayableSummary());
            
            // now try updating the bib
            marc.addTag( marc.createSubfieldTag(520, ' ', ' ', new Subfield( 'a', "I have an idea what this tag does") ) );
            
            bm.updateMARCData(marc);
            // The summary is checked only after the update is written and BibLibrary is fetched
            // again by primary key.
            bm = EJBHelper.update(bm);
            
            bibLib
                = BibLibrary.findByPrimaryKey( bibLib.getBibID() );
            assertEquals( 
                "I have an idea what this tag does"
              , bibLib.getDisplayableSummary() );
        }
        finally
        {
            setup.remove(bib);
        }
    }

    public void testSynchronizeMarcDataFromBibMaster_DisplayableLCCN()
        throws Exception
    {
        TestBib bib = new TestBib();
        String lccn = RandomHelper.getLCCN();
        try
        {
            // Clearing lccn on the TestBib before insertion makes the stored bib start without
            // one, which the null assertion below checks.
            bib.lccn = null;
            
            setup.add(bib);
            
            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();
            
            assertNull( "bibLib.lccn not null", 
                bibLib.getDisplayableLCCN() );
            
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            // The random LCCN goes into 010 $a, the tag this test expects BibLibrary to read its
            // displayable LCCN from.
            marc.addTag( marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', lccn) ) );
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            
            bibLib
                = BibLibrary.findByPrimaryKey( bib.getBibID() );
            
            // The expected value comes from MarcHelper.getDisplayableLCCN on the same record, so
            // the test follows whatever formatting that helper applies instead of fixing a literal
            // string.
            assertEquals( "LCCN set"
                        , MarcHelper.getDisplayableLCCN(marc)
                        , bibLib.getDisplayableLCCN() );
        }
        finally
        {
            setup.remove(bib);
        }
    }

    /**
     * The summary text is far longer than 125 characters. BibLibrary must produce exactly what
     * StringHelper.truncateToWordAddingEllipses(summary, 125) does, cut at a word boundary with
     * ellipses added.
     */
    public void testSynchronizeMarcDataFromBibMaster_DisplayableSummary()
        throws Exception
    {
        TestBib bib = new TestBib();
        String summary = 
            "This is going to be a really long summary not so we can verify " +
            "not only the fact that the summary note displays but also verification " +
            "that we can display an extremely long summary. We don't want to be able " +
            "to allow a MARC Record to go on forever without restricting the number " +
            "of characters. Right now we have decided to restrict the number of characters " +
            "on the hover to 150, assuming we will stop at the nearest full word that does " +
            "not exceed 150.";
        try
        {
            setup.add(bib);
            
            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);  
            // Starts from the bib's stored MARC rather than a newly built record, so the 520 note
            // is the only change.
            BibMarc marc = bm.retrieveMARCData();   
            marc.addTag( marc.createSubfieldTag(520, ' ', ' ', new Subfield('a', summary) ) );
            
            BibLibrary bibLib = bm.getBibLibrary();

            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            // Reloads by primary key after the update, so the assertion sees the stored summary
            // rather than the instance fetched before the change.
            bibLib
                = BibLibrary.findByPrimaryKey( bib.getBibID() );
            
            assertEquals( StringHelper.truncateToWordAddingEllipses(summary, 125),
                          bibLib.getDisplayableSummary() );
        }
        finally
        {
            setup.remove(bib);
        }
    }

    /**
     * The interest grade level is read from a 521 tag with first indicator '2'. Its $a holds the
     * description of the second predefined range, gradeLevels[1], which the assertions expect to
     * sort from 2 to 5.
     */
    public void testSynchronizeMarcDataFromBibMaster_InterestGradeLevel()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.trackAdds();
            
            // Clearing interestGradeLevel on the TestBib means the bib starts without one, so any
            // value found later comes from the 521 tag.
            bib.interestGradeLevel = null;
            setup.add(bib);
            
            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();
            
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            
            // The same array supplies both the text written into the record and the expected
            // displayable value, so the two cannot drift apart in wording.
            final InterestGradeLevels.InterestGradeLevel[] gradeLevels = InterestGradeLevels.getMarcInterestGradeLevelRangesArray();

            // grades 2-5 in the marc record
            SubfieldTag tag = marc.createSubfieldTag(521, '2', ' ', new Subfield('a', gradeLevels[1].getRangeDescription()) );
            ((BibSubfieldTag521) tag).isWellFormedInterestGradeLevel();
            
            // The cast on the line above works only because createSubfieldTag returns a
            // BibSubfieldTag521 for tag 521; any other type would throw ClassCastException.
            marc.addTag(tag);
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            bibLib
                = BibLibrary.findByPrimaryKey( bibLib.getBibID() );
            
            // The displayable field keeps the range description text, while the from and to
            // sortable fields hold the range ends as numbers: 2 and 5 for this range.
            assertNotNull( "displayable interest grade level should not be blank", 
                bibLib.getInterestGradeLevelDisplayable());
            
            assertEquals("interest grade level displayable did not match", 
                gradeLevels[1].getRangeDescription(),
                bibLib.getInterestGradeLevelDisplayable());
            
            assertEquals("interest grade level from sortable did not match", 
                2, bibLib.getInterestGradeLevelFromSortable());
            
            assertEquals("interest grade level to sortable did not match", 
                5, bibLib.getInterestGradeLevelToSortable());
            
            assertEquals("interest grade level displayable did not match", 
                    gradeLevels[1].getRangeDescription(),
                    bibLib.getInterestGradeLevelDisplayable());
                
            assertEquals("interest grade level from sortable did not match", 
                    2, bibLib.getInterestGradeLevelFromSortable());
                
            assertEquals("interest grade level to sortable did not match", 
                    5, bibLib.getInterestGradeLevelToSortable());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A 521 tag with first indicator '0' carries a reading grade level. Its $a "5.6" is expected
     * to be stored as a BigDecimal.
     */
    public void testSynchronizeMarcDataFromBibMaster_ReadingGradeLevel()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.trackAdds();
            
            // With readingGradeLevel cleared before insertion, the bib starts with no reading
            // grade, which the null assertion confirms.
            bib.readingGradeLevel = null;
            setup.add(bib);
            
            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();
            
            assertNull("bibLib.readingGradeLevel is null",
                bibLib.getReadingGradeLevel());
                
            
            BibMarc marc 
                = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            
            // reading grade of 5.6 in the marc record
            SubfieldTag tag = marc.createSubfieldTag(521, '0', ' ', new Subfield('a', "5.6"));
            ((BibSubfieldTag521) tag).isWellFormedReadingGradeLevel();
            
            marc.addTag(tag);
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            
            // Reloads through BibMaster and navigates to BibLibrary, rather than calling
            // BibLibrary.findByPrimaryKey as other tests do.
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            bibLib = bm.getBibLibrary();
            
            assertNotNull("reading grade level should not be null", 
                bibLib.getReadingGradeLevel());
            
            // BigDecimal.equals compares scale as well as value, so the stored value must be 5.6
            // with exactly one decimal place; 5.60 would fail this check.
            assertEquals("reading grade level should be 5.6",
                new BigDecimal("5.6"), bibLib.getReadingGradeLevel());
            
            assertEquals("reading grade level should be 5.6",
                    new BigDecimal("5.6"), bibLib.getReadingGradeLevel());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testSynchronizeMarcDataFromBibMaster_LexileDisplayableSortable()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            // With lexile cleared before insertion, the Lexile displayable and sortable fields
            // come back as empty strings, while the Fountas and Pinnell sortable field is null, so
            // the two families use different empty values.
            bib.lexile = null;
            setup.add(bib);
            
            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();
            
            assertEquals( "bibLib.lexileDisplayable not null",
            		"", bibLib.getLexileDisplayable() );
            assertEquals( "bibLib.lexileSortable not null",
                "", bibLib.getLexileSortable() );
            
            // tests initial Fountas and Pinnell settings
            assertEquals( "bibLib.FountasAndPinnell not null"
            		, "" ,bibLib.getFountasAndPinnell() );
            assertNull( "bibLib.FountasAndPinnellSortable not null"
                , bibLib.getFountasAndPinnellSortable() );
            
            // Lexile 34
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);            
            // A 521 with $a "34" and $b "LEXILE" is the Lexile form. The sortable value left-pads
            // the number with zeros to four digits and adds two spaces, so "34" becomes "0034  ";
            // as text, "0034" then sorts before a value such as "0120".
            SubfieldTag tag = marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "34"));
            tag.addSubfield(new Subfield('b', "LEXILE"));
            ((BibSubfieldTag521) tag).isWellFormedLexile();
            marc.addTag(tag);
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            bibLib = bm.getBibLibrary();
            assertEquals( "Lexile displayable set", "34", bibLib.getLexileDisplayable() );
            assertEquals( "Lexile sortable set", "0034  ", bibLib.getLexileSortable() );
            
            // tests Fountas and Pinnell set to empty string
            assertEquals( "bibLib.FountasAndPinnell should be empty"
        		, "", bibLib.getFountasAndPinnell() );
            assertNull( "bibLib.FountasAndPinnellSortable not null"
                , bibLib.getFountasAndPinnellSortable() );
            
            // Fountas and Pinnell WB 
            tag = marc.createSubfieldTag(521, ' ', ' ', new Subfield('a', "WB"));
            // A second 521 in the same record, with $a "WB" and $b "Fountas", is the Fountas and
            // Pinnell form. It sits next to the Lexile tag, so the following assertions also check
            // that neither tag overwrites the fields of the other.
            tag.addSubfield(new Subfield('b', "Fountas"));
            ((BibSubfieldTag521) tag).isWellFormedFountasAndPinnell();
            marc.addTag(tag);
            bm.updateMARCData(marc);
            // The BibMaster is reloaded straight after updateMARCData with no EJBHelper.update,
            // and the new Fountas and Pinnell values are still expected.
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            bibLib = bm.getBibLibrary();
            assertEquals( "Lexile displayable set", "34", bibLib.getLexileDisplayable() );
            assertEquals( "Lexile sortable set", "0034  ", bibLib.getLexileSortable() );
            
            // tests Fountas and Pinnell to be WB
            assertEquals( "bibLib.FountasAndPinnell should be WB"
        		, "WB", bibLib.getFountasAndPinnell() );
            // Level "WB" maps to the Integer 0 in the sortable field; this is the only mapping the
            // test fixes.
            assertEquals( "bibLib.FountasAndPinnellSortable should be 0"
        		, new Integer(0), bibLib.getFountasAndPinnellSortable() );
            
            // retests Lexile and Fountas and Pinnell
            assertEquals( "Lexile displayable set1", "34", bibLib.getLexileDisplayable() );
            assertEquals( "Lexile sortable set1", "0034  ", bibLib.getLexileSortable() );
            assertEquals( "bibLib.FountasAndPinnell should be WB"
        		, "WB", bibLib.getFountasAndPinnell() );
            assertEquals( "bibLib.FountasAndPinnellSortable should be 0"
        		, new Integer(0), bibLib.getFountasAndPinnellSortable() );
        }
        finally
        {
            setup.remove(bib);
        }
    }
    
    /**
     * In a 260 tag, $c "1994" becomes the Integer publication year on BibMaster, while $a, the
     * place, is stored in BibLibrary's publisher260a. $b is added, but no assertion here reads it.
     */
    public void testSynchronizeMarcDataFromBibMaster_PublisherFields()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.add(bib);

            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            BibLibrary bibLib = bm.getBibLibrary();
            
            // Before any 260 tag is present, the publication year is null and publisher260a is an
            // empty string.
            assertNull( "bibLib.lccn be null", 
                bm.getPublicationYear() );
            
            assertEquals("bibLib.lccn be null", 
                        "", bibLib.getPublisher260a() );
            
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            
            SubfieldTag tag = marc.createSubfieldTag(260, ' ', ' ', new Subfield( 'a', "New York" ) );
            tag.addSubfield( new Subfield( 'b', "Macmillian" ) );
            tag.addSubfield( new Subfield( 'c', "1994" ) );
            marc.addTag( tag );
            
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            
            bibLib
                = BibLibrary.findByPrimaryKey( bib.getBibID() );

            // The publication year is read from bm, the instance returned by EJBHelper.update, and
            // not from the reloaded BibLibrary.
            assertEquals( "PublicationYear"
                        , new Integer(1994)
                        , bm.getPublicationYear() );
            
            assertEquals( "Publisher260a"
                    , "New York"
                    , bibLib.getPublisher260a() );
            
            assertEquals( "PublicationYear"
                    , new Integer(1994)
                    , bm.getPublicationYear() );
        
            assertEquals( "Publisher260a"
                    , "New York"
                    , bibLib.getPublisher260a() );
        }
        finally
        {
            setup.remove(bib);
        }
    }
    
    public void testSynchronizeMarcDataFromBibMaster_PublisherFields_RDA_Record()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            // Marks the TestBib as RDA before insertion, so publication data is read from 264 tags
            // instead of 260.
            bib.setRda( true );
            
            setup.add(bib);

            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            
            BibLibrary bibLib = bm.getBibLibrary();
            
            assertNull( "bibLib.lccn be null", 
                bm.getPublicationYear() );
            
            assertEquals("bibLib.lccn be null", 
                        "", bibLib.getPublisher260a() );
            
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            
            // 264 with second indicator 4: date in subfield c
            SubfieldTag tag264 = marc.createSubfieldTag( 264, ' ', '4', new Subfield( 'c', "2007" ) );
            // This 264 has second indicator '4' and carries only the date 2007. The assertions
            // expect that date not to become the publication year.
            marc.addTag(tag264);

            // 264 with second indicator 1: a => place, b => publisher name, c => year
            tag264 = marc.createSubfieldTag( 264, ' ', '1', new Subfield( 'a', "Philadelphia" ) );
            tag264.addSubfield( new Subfield( 'b', "Joebob" ) );
            tag264.addSubfield( new Subfield( 'c', "1998" ) );
            // Second indicator '1' marks the publication statement. Its $c 1998 is the expected
            // year and its $a the expected publisher260a, so this tag wins over the indicator-4
            // one even though it was added after it.
            marc.addTag(tag264);
            
            // convertRecordToRda returns the record to store, so its result replaces marc before
            // updateMARCData.
            marc = MarcHelper.convertRecordToRda( marc );
            
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);

            bibLib
                = BibLibrary.findByPrimaryKey( bib.getBibID() );

            assertEquals( "PublicationYear"
                        , new Integer(1998)
                        , bm.getPublicationYear() );
            
            assertEquals( "Publisher260a"
                    , "Philadelphia"
                    , bibLib.getPublisher260a() );
        }
        finally
        {
            setup.remove(bib);
        }
    }
    
    /**
     * A 300 $a of "34" carries no unit and cannot be split into quantity and unit, so both stay
     * null. The displayable extent keeps the raw text, and the sort key zero-pads the number to
     * ten digits: "0000000034".
     */
    public void testSynchronizeMarcDataFromBibMaster_Extent()
        throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            bib.extent = null;
            setup.add(bib);

            BibMaster bm
               = BibMaster.findByPrimaryKey(bib.ID);
            
            BibLibrary bibLib = bm.getBibLibrary();
            
            assertEquals( "bibLib.extent not null", 
                "", bibLib.getExtent() );
            assertEquals( "bibLib.extentSortable not null",
                "", bibLib.getExtentSortKey() );
            
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            
            SubfieldTag tag = marc.createSubfieldTag(300, ' ', ' ', new Subfield( 'a', "34" ) );
            marc.addTag(tag);
            
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            bibLib
                = BibLibrary.findByPrimaryKey( bib.getBibID() );
            
            //Leave null if parsing cannot be done
            assertEquals( "extent quantity should be null", 
            		null, bibLib.getExtentQuantity() );
            assertEquals( "extent unit should be null", 
            		null, bibLib.getExtentUnit() );
            //Set displayable item
            assertEquals( "extent displayable set", "34", bibLib.getExtent() );
            assertEquals( "extent sortable set", "0000000034", bibLib.getExtentSortKey() );
            
			assertEquals( "extent displayable set1", 
            	"34", bibLib.getExtent() );
            assertEquals( "extent sortable set1", 
                "0000000034", bibLib.getExtentSortKey() );
            
        }   
        finally
        {
            setup.remove(bib);
        }
    }
    
    /**
     * With "34 pp." the quantity parses to 34 and the unit maps to ExtentVO.UNIT_PAGE. The sort
     * key is the ten-digit padded quantity, a space, then the unit in upper case without its
     * period: "0000000034 PP".
     */
    public void testSynchronizeMarcDataFromBibMaster_Extent_setExtentQuantityAndUnit()
    			
    	throws Exception
	    {
	        TestBib bib = new TestBib();
	        try
	        {
	            // Extent is cleared on the TestBib, so the only 300 data is the tag added below
	            // and the starting extent and sort key are empty strings.
	            bib.extent = null;
	            setup.add(bib);

	            BibMaster bm
	               = BibMaster.findByPrimaryKey(bib.ID);
	            
	            BibLibrary bibLib = bm.getBibLibrary();
	            
	            assertEquals( "bibLib.extent not null", 
	                "", bibLib.getExtent() );
	            assertEquals( "bibLib.extentSortable not null",
	                "", bibLib.getExtentSortKey() );
	            
	            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
	            
	            SubfieldTag tag = marc.createSubfieldTag(300, ' ', ' ', new Subfield( 'a', "34 pp." ) );
	            marc.addTag(tag);
	            
	            bm.updateMARCData(marc);
	            bm = EJBHelper.update(bm);
	            bibLib
	                = BibLibrary.findByPrimaryKey( bib.getBibID() );
	            
	            assertEquals( "extent quantity should be 34", 
	            		new Long(34), bibLib.getExtentQuantity() );
	            assertEquals( "extent unit should be page", 
	            		ExtentVO.UNIT_PAGE, bibLib.getExtentUnit() );
	            assertEquals( "extent displayable set", "34 pp.", bibLib.getExtent() );
	            assertEquals( "extent sortable set", "0000000034 PP", bibLib.getExtentSortKey() );
	            
	        	assertEquals( "extent quantity should be 34", 
	        			new Long(34), bibLib.getExtentQuantity() );
	        	assertEquals( "extent unit should be page", 
	        			ExtentVO.UNIT_PAGE, bibLib.getExtentUnit() );
	            	assertEquals( "extent displayable set1", 
	                "34 pp.", bibLib.getExtent() );
	                assertEquals( "extent sortable set1", 
	                    "0000000034 PP", bibLib.getExtentSortKey() );
	        }   
	        finally
	        {
	            setup.remove(bib);
	        }
    }
    
    /**
     * Both 300 tags are attached to the TestBib before insertion, so BibLibrary derives its values
     * when the bib is created, with no updateMARCData call. With both tags in pages, the first
     * tag's 30 is used, not 50 and not their sum 80.
     */
    public void testSynchronizeMarcDataFromBibMaster_Extent_Multiple300s_AllPages()
		
    	throws Exception
	    {
	        TestBib bib = new TestBib();
	        try
	        {
	        	bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "30 pages"));
	        	bib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "50 pages"));

	            setup.add(bib);

	            BibMaster bm
	               = BibMaster.findByPrimaryKey(bib.ID);
	            
	            BibLibrary bibLib = bm.getBibLibrary();
	            	            
	            assertEquals( "extent quantity should be 30", 
	            		new Long(30), bibLib.getExtentQuantity() );
	            assertEquals( "extent unit should be page", 
	            		ExtentVO.UNIT_PAGE, bibLib.getExtentUnit() );
	            
	        }   
	        finally
	        {
	            setup.remove(bib);
	        }
    }
    
    /**
     * Same check with a single 300 tag holding two $a subfields: again the first value, 30 pages,
     * is used.
     */
    public void testSynchronizeMarcDataFromBibMaster_Extent_Multiple300as_AllPages()
			
	    	throws Exception
		    {
		        TestBib bib = new TestBib();
		        try
		        {
		        	SubfieldTag tag = BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "30 pages");
		        	tag.addSubfield(new Subfield('a', "50 pages"));
		        	bib.addSubfieldTagToList(tag);

		            setup.add(bib);

		            BibMaster bm
		               = BibMaster.findByPrimaryKey(bib.ID);
		            
		            BibLibrary bibLib = bm.getBibLibrary();
		            	            
		            assertEquals( "extent quantity should be 30", 
		            		new Long(30), bibLib.getExtentQuantity() );
		            assertEquals( "extent unit should be page", 
		            		ExtentVO.UNIT_PAGE, bibLib.getExtentUnit() );
		            
		        }   
		        finally
		        {
		            setup.remove(bib);
		        }
    }
    
    /**
     * When pages and minutes are mixed, minutes are chosen in either order. "30 pages" then "50
     * minutes" gives 50 minutes, and "30 minutes" then "50 pages" gives 30 minutes.
     */
    public void testSynchronizeMarcDataFromBibMaster_Extent_Multiple300as_MixOfPagesAndMinutes()
			
	    	throws Exception
		    {
		        TestBib bibPagesBeforeMinutes = new TestBib();
		        TestBib bibMinutesBeforePages = new TestBib();
		        try
		        {
		            // trackAdds lets one removeAdds call delete both bibs and whatever else is
		            // added after this point.
		            setup.trackAdds();
		            
		        	SubfieldTag tag = BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "30 pages");
		        	tag.addSubfield(new Subfield('a', "50 minutes"));
		        	bibPagesBeforeMinutes.addSubfieldTagToList(tag);

		        	SubfieldTag tag2 = BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "30 minutes");
		        	tag2.addSubfield(new Subfield('a', "50 pages"));
		        	bibMinutesBeforePages.addSubfieldTagToList(tag2);

		        	setup.add(bibPagesBeforeMinutes);
		            setup.add(bibMinutesBeforePages);

		            // For bib with pages first, we will arbitrarily use minutes
		            BibMaster bm
		               = BibMaster.findByPrimaryKey(bibPagesBeforeMinutes.ID);
		            
		            BibLibrary bibLib = bm.getBibLibrary();
		            	            
		            assertEquals( "extent quantity should be 50", 
		            		new Long(50), bibLib.getExtentQuantity() );
		            assertEquals( "extent unit should be page", 
		            		ExtentVO.UNIT_MINUTE, bibLib.getExtentUnit() );

		            // Creates a BibTextbook for the pages-first bib, sets its supplement status to
		            // 0 and writes it before the minutes-first bib is checked.
		            BibTextbook tbBean = BibTextbook.create(bm.getBibID());
		            tbBean.setSupplementStatus(0L);
		            EJBHelper.update(tbBean);
		            
		            // For bib with minutes first, we will arbitrarily use minutes
		            bm
		            = BibMaster.findByPrimaryKey(bibMinutesBeforePages.ID);
		            
		            bibLib = bm.getBibLibrary();
		            		            
		            assertEquals( "extent quantity should be 30", 
		            		new Long(30), bibLib.getExtentQuantity() );
		            assertEquals( "extent unit should be page", 
		            		ExtentVO.UNIT_MINUTE, bibLib.getExtentUnit() );
		            
		        }   
		        finally
		        {
		            setup.removeAdds();
		        }
    }
    
    /**
     * Same minutes-over-pages rule, with the values split across two separate 300 tags instead of
     * repeated $a subfields in one tag.
     */
    public void testSynchronizeMarcDataFromBibMaster_Extent_Multiple300s_MixOfPagesAndMinutes()
			
	    	throws Exception
		    {
		        TestBib bibPagesBeforeMinutes = new TestBib();
		        TestBib bibMinutesBeforePages = new TestBib();
		        try
		        {
		            setup.trackAdds();
		            
		            bibPagesBeforeMinutes.addSubfieldTagToList(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "30 pages"));
		        	bibPagesBeforeMinutes.addSubfieldTagToList(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "50 minutes"));

		        	bibMinutesBeforePages.addSubfieldTagToList(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "30 minutes"));
		        	bibMinutesBeforePages.addSubfieldTagToList(BibMarc.createNewSubFieldTag(300, ' ', ' ', 'a', "50 pages"));

		            setup.add(bibPagesBeforeMinutes);
		            setup.add(bibMinutesBeforePages);

		            // For bib with pages first, we will arbitrarily use minutes
		            BibMaster bm
		               = BibMaster.findByPrimaryKey(bibPagesBeforeMinutes.ID);
		            BibLibrary bibLib = bm.getBibLibrary();
		            	            
		            assertEquals( "extent quantity should be 50", 
		            		new Long(50), bibLib.getExtentQuantity() );
		            assertEquals( "extent unit should be page", 
		            		ExtentVO.UNIT_MINUTE, bibLib.getExtentUnit() );

		            // For bib with minutes first, we will arbitrarily use minutes
		            bm
		            = BibMaster.findByPrimaryKey(bibMinutesBeforePages.ID);
		            
		            bibLib = bm.getBibLibrary();
		            
		            assertEquals( "extent quantity should be 30", 
		            		new Long(30), bibLib.getExtentQuantity() );
		            assertEquals( "extent unit should be page", 
		            		ExtentVO.UNIT_MINUTE, bibLib.getExtentUnit() );
		        }   
		        finally
		        {
		            setup.removeAdds();
		        }
    }

    public void testSynchronizeMarcDataFromBibMaster_SupportsMedia()
        throws Exception
    {
        TestSiteMedia siteMedia = new TestSiteMedia();
        TestBib bib = new TestBib();
        String lccn = RandomHelper.getLCCN();
        try
        {
            setup.add(siteMedia);
            // The site media is added first, and the bib is then added with it. The LCCN sync is
            // therefore checked for a bib tied to site media, with the same expected value as in
            // the plain case.
            setup.add(bib, siteMedia);
            
            BibMarc marc = TestBibHelper.buildMarc("Cool Marc Record", "Ray Keach", 4, false);
            marc.addTag( marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', lccn) ) );
            
            BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
            
            bm.updateMARCData(marc);
            bm = EJBHelper.update(bm);
            
            // Loads the BibLibrary through EJBHelper.findByPK instead of the entity's own finder,
            // after the update has been written.
            BibLibrary bibLib
                = (BibLibrary) EJBHelper.findByPK(
                     BibLibrary.class, bib.ID );
            
            assertEquals( "LCCN set", MarcHelper.getDisplayableLCCN(marc), bibLib.getDisplayableLCCN() );
        }
        finally
        {
            setup.remove(bib);
        }
    }
    
    /**
     * setTemporary sets the modified flag only when the value actually changes, and a forced write
     * clears the flag. Setting the value it already holds leaves the flag off.
     */
    public void testTemporaryWritesDataWhenActuallyModified()
            throws Exception
    {
        TestBib bib = new TestBib();
        try
        {
            setup.add(bib);
            
            BibLibrary bibLib = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, bib.ID );
            bibLib.setTemporary( true );
            assertTrue( "temp Modified should be set to true", bibLib.isTemporaryModified() );
            
            // updateAndForceWriteTestOnly writes the entity and returns the instance to use
            // afterwards. That instance holds the written value and has the modified flag cleared.
            bibLib = EJBHelper.updateAndForceWriteTestOnly( bibLib );
            assertTrue( "Temporary", bibLib.getTemporary() );
            assertFalse( "temp Modified should be set to false", bibLib.isTemporaryModified() );
            
            // 'set' to the same value and verify that false is still set
            bibLib.setTemporary( true );
            assertFalse( "temp Modified should be set to false", bibLib.isTemporaryModified() );
            
            // Changing true to false is a real change, so the flag comes back on until the next
            // forced write.
            bibLib.setTemporary( false );
            assertTrue( "temp Modified should be set to true", bibLib.isTemporaryModified() );
            
            bibLib = EJBHelper.updateAndForceWriteTestOnly( bibLib );
            assertFalse( "Temporary", bibLib.getTemporary() );
            assertFalse( "temp Modified should be set to false", bibLib.isTemporaryModified() );

        }
        finally
        {
            setup.remove(bib);
        }
    }
    
    /**
     * Test that the the BibLibrary dirty handling works properly for the isBrief property when
     * site specific data changes.
     * 
     * @throws Exception if an error occurs.
     */
    public void testIsBriefForSiteSpecific()
        throws Exception
    {
        // createBrief gives a bib that is brief on its own. Each of the two bibs gets a 690
        // site-specific subject for the setup's site, with a different text.
        TestBib tb = TestBib.createBrief();
        tb.addSiteSpecificSubject(690, setup.getSiteID(), "yoyo");
        
        TestBib tb2 = TestBib.createBrief();
        tb2.addSiteSpecificSubject(690, setup.getSiteID(), "yoyo2");

        // Declared outside the try block so the finally block can remove it with the two bibs.
        TestSiteMedia tsm = null;
        try
        {            
            setup.add(tb);
            
            tsm = new TestSiteMedia( );

            // The site media is created only after tb has been added, so tb is stored without it
            // and stays brief. tb2 is then added with tsm and must not be brief, so the only
            // difference between the cases is the site media passed to add.
            setup.add( tsm );            
            
            BibLibrary bibLib = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, tb.ID);
            assertTrue(bibLib.getIsBrief());
            
            setup.add(tb2, tsm);
            
            bibLib = (BibLibrary) EJBHelper.findByPK(BibLibrary.class, tb2.ID);
            assertFalse(bibLib.getIsBrief());
        }
        finally
        {
            setup.remove(tb);
            setup.remove(tb2);
            setup.remove(tsm);
        }
    }

    /**
     * Test that even when Title Suggestions returns no titles BibLibrary does not break
     */
    public void testTitleSuggestions_Handles_No_Results() throws Exception
    {
        TestBib bib = new TestBib();
        Long siteID = setup.getSiteID();

        try
        {
            setup.trackAdds();
            setup.add(bib);

            // An empty list is injected as the suggested titles, and getTitleSuggestions must then
            // return an empty collection rather than fail.
            VopacSearchHelper.setSuggestedTitles_testOnly(new ArrayList<>());

            BibMaster bm = BibMaster.findByPrimaryKey(bib.ID);
            Collection titleSuggestions = bm.getBibLibrary().getTitleSuggestions(siteID, 5);
            assertEquals("Should return and empty list", 0, titleSuggestions.size());

            List suggestedTitles = new ArrayList<>();
            suggestedTitles.add(139037L);
            // With one ID injected, the result has one entry even though up to 50 were requested,
            // so the count argument acts as an upper limit here.
            VopacSearchHelper.setSuggestedTitles_testOnly(suggestedTitles);
            titleSuggestions = bm.getBibLibrary().getTitleSuggestions(siteID, 50);
            assertEquals("should now have a list of titles", 1, titleSuggestions.size());
        }
        finally
        {
            // Resetting to null here as well keeps the injected list from outliving this test even
            // when an assertion fails.
            VopacSearchHelper.setSuggestedTitles_testOnly(null);
            setup.removeAdds();
        }
    }

    /**
     * With no injected list, suggestions come from the database. Five bibs with copies are created
     * and four are checked out. tbc[1] shares its series 1, personal name and place with tbc[0].
     * tbc[2] and tbc[3] share only the personal name with tbc[0]. tbc[4] gets no extra tags.
     */
    public void testTitleSuggestionsUsesDatabaseQuery()
        throws Exception
    {
        Long siteID = setup.getSiteID();

        try
        {
            setup.trackAdds();

            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);

            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);

            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(5);
            // This BibMarc only serves to create subfield tags for the TestBibs; the record itself
            // is never stored.
            BibMarc marc = new BibMarc();
            tbc[0].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));

            tbc[1].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));

            tbc[2].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));

            tbc[3].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[3].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[3].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[3].testBib
                .addSubfieldTagToList(
                    marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));

            // All five bib-and-copy pairs are inserted in one call after their tags are attached,
            // so the stored records include the tags.
            setup.add(tbc);

            // Check out copies of 4 of the 5 bibs; tbc[0] is checked out twice,
            // making it the most checked out.
            TestCircHelper.checkOutCopy( tbc[0].getCopyID(), p1.getPatronID() );
            TestCircHelper.checkOutCopy( tbc[0].getCopyID(), p2.getPatronID() );
            TestCircHelper.checkOutCopy( tbc[1].getCopyID(), p2.getPatronID() );
            TestCircHelper.checkOutCopy( tbc[2].getCopyID(), p2.getPatronID() );
            // tbc[4] is never checked out.
            TestCircHelper.checkOutCopy( tbc[3].getCopyID(), p2.getPatronID() );

            BibMaster bm = BibMaster.findByPrimaryKey(tbc[0].getBibID());
            BibLibrary bibLibrary = bm.getBibLibrary();
            Collection titleSuggestions = bibLibrary.getTitleSuggestions(siteID, 5);
            // Only the count is checked. Three is the number of other bibs that were checked out;
            // tbc[0] itself and the never-circulated tbc[4] are excluded, although up to five
            // results were allowed.
            assertEquals( "Expect 3 results", 3, titleSuggestions.size() );

        }
        finally
        {
            setup.removeAdds();
        }

    }

    /**
     * Test that the extent trailing colon is stripped out
     *
     * @throws Exception for failed test
     */
    public void testExtentHasTrailingColonStripped() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib1 = new TestBib();
            // " :" and ";" after "159 p." are both removed from the displayable extent, leaving
            // "159 p." in each case; the period that belongs to the abbreviation is kept.
            bib1.addSubfieldTagToList( new BibMarc().createSubfieldTag( 300, ' ', ' ', 'a', "159 p. :" ) );
            setup.add(bib1);

            TestBib bib2 = new TestBib();
            bib2.addSubfieldTagToList( new BibMarc().createSubfieldTag( 300, ' ', ' ', 'a', "159 p.;" ) );
            setup.add(bib2);

            BibLibrary b = (BibLibrary) EJBHelper.findByPK( BibLibrary.class, bib1.getBibID() );
            assertEquals( "159 p.", b.getExtent() );

            b = (BibLibrary) EJBHelper.findByPK( BibLibrary.class, bib2.getBibID() );
            assertEquals( "159 p.", b.getExtent() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Adding a MARC tag that matches the provider's tag number, subfield and detection data is
     * expected to set the provider's ID on BibLibrary during the update. The SQL count then
     * confirms that exactly one BibLibrary row points at that provider.
     */
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void testUpdateBibAutomaticallyLinksDigitalContentProviders()
        throws Exception
    {
        TestDigitalContentProvider provider = TestDigitalContentProvider.getInstance();
        TestBib bib = new TestBib();
        
        try
        {
            setup.trackAdds();
            
            setup.add( provider );
            // The bib takes the provider's bib type before insertion, so both its type and the tag
            // added below correspond to the provider.
            bib.setBibType( provider.getBibType() );
            setup.add( bib );

            BibMaster bm = BibMaster.findByPrimaryKey( bib.getBibID() );
            // Reads the stored MARC so the provider tag is added to the existing record instead of
            // replacing it.
            BibMarc marc = bm.retrieveMARCData();
            SubfieldTag tag = marc.createSubfieldTag( provider.getTagNumber()
                                                    , ' '
                                                    , ' '
                                                    , provider.getSubfield()
                                                    , provider.getDetectionData() );
            marc.addTag( tag );
            bm.updateMARCData( marc );
            
            bm = EJBHelper.update( bm );
            
            assertEquals( "should be linked"
                        , provider.getDigitalContentProviderID()
                        , bm.getBibLibrary().getDigitalContentProviderID() );
            assertEquals( "should be linked"
                        , 1L
                        , DbUtil.getQueryCount(
                                    setup.getConnection()
                                  , "SELECT COUNT(*) FROM BibLibrary WHERE DigitalContentProviderID = " + provider.getDigitalContentProviderID() ) );
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Main method.
     * 
     * @param args NOT USED.
     */
    public static void main(String[] args)
    {
        // Sets up logging with debug output before DestinyTestRunner runs this class by name.
        DestinyConfigurator.configure();
        DestinyConfigurator.showDebug();

        String[] testCaseName = { BibLibraryTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }


    /**
     * Return the tests specified in the test_type property of the system properties.
     * 
     * @return the constructed Test.
     */
    public static Test suite()
    {
        // allow specification of specific types of tests to run
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1)
        {
            // A new TestSuite starts with zero test cases, so getSpecificTestMethods builds the
            // suite for this class.
            newSuite = getSpecificTestMethods(BibLibraryTest.class);
        }

        // The returned wrapper is also kept in the static field, so it exists before any test
        // method runs and reaches for setup.
        setup = new BibMasterTestSetup(newSuite);
        return setup;
    }
}
