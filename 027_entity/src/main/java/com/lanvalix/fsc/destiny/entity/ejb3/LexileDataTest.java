/*
 * Exercises the LexileData entity against a live database. Each test fills a LexileDataHeadingsVO
 * with a code, a level and optional standard numbers, then creates the entity through
 * LexileData.create. It then checks the derived displayable and sortable strings, the
 * LexileHeadings rows that hold standard numbers, and the LexileBibMasterJoin rows that link the
 * entity to BibMaster records whose tag 10 or tag 20 MARC data match. The SQL counts run over the
 * connection of the static EntityTestSetup built in suite(), so that method must run before any
 * test. Every test removes what it created in a finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.data.TestLexile;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class LexileDataTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Static and shared by all test methods. It is assigned only in suite(), which wraps the suite
     * in it. Tests use it for a database connection, and testFindByBibID also uses it to track and
     * later delete created records. It stays null if a test method runs without going through
     * suite().
     */
    private static EntityTestSetup setup = null;

    /**
     * Creates new LexileDataTest
     */
    public LexileDataTest(String  Name_) {
        super(Name_);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Round trip for one entity: create it, check the copied and derived fields, remove it, and
     * prove the row is gone through the primary-key finder.
     */
    public void testCreateAndRemoveLexile() throws Exception {
        LexileData ld = null;
        Long lexileID = null;

        LexileDataHeadingsVO vo = LexileDataHeadingsVO.getInstance();
        vo.setLexileCode("AD");
        vo.setLexileLevel(1010);

        try {
            ld = LexileData.create(vo);
            // The generated ID is kept so the finder can look the entity up again after remove().
            lexileID = ld.getLexileID();
                    assertEquals("Code", vo.getLexileCode(), ld.getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld.getLexileLevel());
                    // The displayable form puts the code first, then a space and the level, so AD
                    // and 1010 give "AD 1010". The sortable form puts the level first with no
                    // separator, so "1010AD" orders by level before code.
                    assertEquals("Displayable", "AD 1010", ld.getDisplayable());
                    assertEquals("Sortable", "1010AD", ld.getSortable());
            ld.remove();
            try
            {
                // After removal the finder must throw FinderException. If it returns anything,
                // fail() ends the test.
                LexileData.findByPrimaryKey(lexileID);
                fail("Entity should have been removed");
            }
            catch(FinderException ex)
            {
                //this is an expected result and counts as a successfull test.
            }
        } finally {
            // The entity is normally already removed here, so this second remove throws and is
            // swallowed. The catch also absorbs the NullPointerException raised when create failed
            // and ld is still null.
            try {
                ld.remove();
            } catch (Exception ex) {
                // entity already removed, do nothing
            }
        }
    }

    /**
     * Same round trip as the test above, but with a level of zero, to pin down how the derived
     * strings treat the lowest level.
     */
    public void testCreateAndRemoveLexileWithZeroLevel() throws Exception {
        LexileData ld = null;
        Long lexileID = null;

        LexileDataHeadingsVO vo = LexileDataHeadingsVO.getInstance();
        vo.setLexileCode("BR");
        vo.setLexileLevel(0);

        try {
            ld = LexileData.create(vo);
            lexileID = ld.getLexileID();
                    assertEquals("Code", "BR", ld.getLexileCode());
                    assertEquals("Level", 0, ld.getLexileLevel());
                    // A zero level still takes four digits in the sortable form (0 becomes
                    // "0000BR"), so it sorts ahead of a level such as 1010.
                    assertEquals("Sortable", "0000BR", ld.getSortable());
                    // The displayable form drops a zero level entirely and shows only the code,
                    // with no trailing space.
                    assertEquals("Displayable", "BR", ld.getDisplayable());
            ld.remove();
            try
            {
                LexileData.findByPrimaryKey(lexileID);
                fail("Entity should have been removed");
            }
            catch(FinderException ex)
            {
                //this is an expected result and counts as a successfull test.
            }
        } finally {
            try {
                ld.remove();
            } catch (Exception ex) {
                // entity already removed, do nothing
            }
        }
    }

    /**
     * Three entities cover the three shapes of input: code and level, level only, and code only.
     */
    public void testCreateLexileCreatesCorrectDisplayableAndSortable() throws Exception {
        LexileData[] ld = new LexileData[3];

        try {
            LexileDataHeadingsVO vo = LexileDataHeadingsVO.getInstance();
            vo.setLexileCode("AD");
            vo.setLexileLevel(1010);
            ld[0] = LexileData.create(vo);
                    assertEquals("Code", vo.getLexileCode(), ld[0].getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld[0].getLexileLevel());
                    assertEquals("Displayable", "AD 1010", ld[0].getDisplayable());
                    assertEquals("Sortable", "1010AD", ld[0].getSortable());

            // A fresh VO is fetched each time so the code or level set for the previous entity
            // does not carry over.
            vo = LexileDataHeadingsVO.getInstance();
            // With no code set, both derived forms are expected to be the bare level "1010", with
            // no separator and no suffix.
            vo.setLexileLevel(1010);
            ld[1] = LexileData.create(vo);
                    assertEquals("Code", vo.getLexileCode(), ld[1].getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld[1].getLexileLevel());
                    assertEquals("Displayable", "1010", ld[1].getDisplayable());
                    assertEquals("Sortable", "1010", ld[1].getSortable());

            vo = LexileDataHeadingsVO.getInstance();
            // With no level set, the VO default flows through. The expected results match the
            // explicit-zero case: displayable is the code alone and sortable is "0000AD".
            vo.setLexileCode("AD");
            ld[2] = LexileData.create(vo);
                    assertEquals("Code", vo.getLexileCode(), ld[2].getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld[2].getLexileLevel());
                    assertEquals("Displayable", "AD", ld[2].getDisplayable());
                    assertEquals("Sortable", "0000AD", ld[2].getSortable());
        } finally {
            try {
                ld[0].remove();
                ld[1].remove();
                ld[2].remove();
            } catch (Exception ex) {
                // entity already removed, do nothing
            }
        }
    }

    /**
     * Feeds a 20-character code to show the separate length limits on the stored code and on the
     * two derived strings.
     */
    public void testCreateLexileCreatesCorrectDisplayableAndSortableWhenTooLong() throws Exception {
        LexileData[] ld = new LexileData[3];

        try {
            LexileDataHeadingsVO vo = LexileDataHeadingsVO.getInstance();
            vo.setLexileCode("ADXBROESIRPWEORITOYR");
            vo.setLexileLevel(1010);
            ld[0] = LexileData.create(vo);
                    // The stored code keeps only its first ten characters: "ADXBROESIRPWEORITOYR"
                    // becomes "ADXBROESIR".
                    assertEquals("Code", "ADXBROESIR", ld[0].getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld[0].getLexileLevel());
                    // The displayable form is capped at fifteen characters and is built from the
                    // full input code, not the stored ten. "ADXBROESIRPWEORITOYR 1010" cut to 15
                    // gives "ADXBROESIRPWEOR", so the level disappears entirely.
                    assertEquals("Displayable", "ADXBROESIRPWEOR", ld[0].getDisplayable());
                    // The sortable form is "1010" plus the full 20-character code, 24 characters
                    // in all, cut to 15. That gives "1010ADXBROESIRP": four level digits and
                    // eleven code characters.
                    assertEquals("Sortable", "1010ADXBROESIRP", ld[0].getSortable());

            vo = LexileDataHeadingsVO.getInstance();
            vo.setLexileLevel(1010);
            ld[1] = LexileData.create(vo);
                    assertEquals("Code", vo.getLexileCode(), ld[1].getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld[1].getLexileLevel());
                    // Without a code, the length limits do not come into play and the plain level
                    // comes back unchanged.
                    assertEquals("Displayable", "1010", ld[1].getDisplayable());
                    assertEquals("Sortable", "1010", ld[1].getSortable());

            vo = LexileDataHeadingsVO.getInstance();
            vo.setLexileCode("ADXBROESIRPWEORITOYR");
            ld[2] = LexileData.create(vo);
                    assertEquals("Code", "ADXBROESIR", ld[2].getLexileCode());
                    assertEquals("Level", vo.getLexileLevel(), ld[2].getLexileLevel());
                    assertEquals("Displayable", "ADXBROESIRPWEOR", ld[2].getDisplayable());
                    // The padded default level "0000" followed by the long code, cut to 15, gives
                    // "0000ADXBROESIRP".
                    assertEquals("Sortable", "0000ADXBROESIRP", ld[2].getSortable());
        } finally {
            try {
                ld[0].remove();
                ld[1].remove();
                ld[2].remove();
            } catch (Exception ex) {
                // entity already removed, do nothing
            }
        }
    }

    /**
     * Checks that each standard number on the VO becomes one LexileHeadings row under its tag
     * number, with its tag data in stored form.
     */
    public void testCreateLexileHeadings() throws Exception {
        LexileData ld = null;
        Long lexileID = null;

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();
        ISBN isbn = new ISBN("0-937175-59-5");
        final String LCCN = "95-156543";
        // The form the LCCN is expected to take in TagData. The raw hyphenated string is not what
        // the table holds.
        final String NORMALIZED_LCCN = "   95156543";

        try {
            ldhValue.addStandardNumber(isbn);
            // Tag number 10 makes the factory build an LCCN from the string; tag 20 is used for
            // ISBNs elsewhere in this class.
            ldhValue.addStandardNumber(StandardNumberFactory.create(10, LCCN));
            ldhValue.setLexileCode("AD");
            ldhValue.setLexileLevel(800);
            Collection col = ldhValue.getMatchFields();
            Iterator iter = col.iterator();
            iter.next();
            ld = LexileData.create(ldhValue);
            lexileID = ld.getLexileID();

            // Should be two standard number headings added

            String sql = "SELECT COUNT(*) FROM LexileHeadings WHERE LexileID="
                + lexileID;


            // One heading per standard number, and nothing else, for this LexileID.
            assertEquals("Check that we added all of the std numbers", 2l,
                DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            // The ISBN row sits under tag 20. Its expected TagData comes from
            // getSortableExtended() on the same ISBN object rather than from a literal, so it
            // follows whatever form that method produces.
            sql = "SELECT COUNT(*) FROM LexileHeadings WHERE "
                + "LexileID=" + lexileID + " AND TagNumber=" + 20
                + " AND TagData='" + isbn.getSortableExtended() + "'";

            assertEquals("Check that the ISBN was added", 1l,
                DbUtilCommon.getQueryCount(setup.getConnection(), sql));
            // The LCCN row sits under tag 10 and is matched against the normalized constant, not
            // against the input "95-156543".
            sql = "SELECT COUNT(*) FROM LexileHeadings WHERE "
                + "LexileID=" + lexileID + " AND TagNumber=" + 10
                + " AND TagData='" + NORMALIZED_LCCN + "'";

            assertEquals("Check that the LCCN was added", 1l,
                DbUtilCommon.getQueryCount(setup.getConnection(), sql));
        } finally {
            EJBHelper.removeNoThrow(ld);
        }
    }

    /**
     * Only valid standard numbers (ISBN, LCCN) should be added to the lexile
     * headings. Make sure that we have not directly exposed the lexile headings
     * as our standard number match fields collection.
     */
    public void testCreateAndRemoveLexileWithInvalidStandardNumbers()
        throws Exception {

        // Three numbers are added, and the test expects only one of them to reach the headings
        // table.
        LexileData ld = null;

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();
        ldhValue.setLexileCode("AD");
        ldhValue.setLexileLevel(917);

        ISBN invalidISBN = new ISBN("00001");
        ldhValue.addStandardNumber(invalidISBN);
        ISBN validISBN = new ISBN("0688300391");
        ldhValue.addStandardNumber(validISBN);

        LCCN invalidLCCN = new LCCN("00000");
        ldhValue.addStandardNumber(invalidLCCN);

        try {
            ld = LexileData.create(ldhValue);
            // The count is limited to tags 10 and 20, so heading rows under any other tag would
            // not affect it. Exactly one row is expected, for the ISBN built from "0688300391".
            assertEquals("Should be one standard number heading", 1,
                DbUtil.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM lexileheadings WHERE lexileID = "
                + ld.getLexileID() + " AND TagNumber IN (10, 20)"));
        } finally {
            try {
                ld.remove();
            } catch (Exception ex) {
                // entity already removed, do nothing
            }
        }
    }

    /**
     * Test that creating a LexileData after the BibMaster creates a relation
     * of the two objects
     */
    public void testLexileBibRelationAdded() throws Exception {
        // Order under test: the BibMaster already exists when the lexile is created, so creating
        // the lexile must find the bib.
        LexileData ld = null;
        Long lexileID = null;

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();
        BibMaster bib = null;
        final String AUTHOR = RandomHelper.getAuthorFemale();
        final String TITLE = "Max rules the world with Leo: Vol. " + RandomHelper.getDigitOfPI();
        final String LCCN = "99-2923";

        try {
            // The same LCCN string goes on the lexile here and into the bib's tag 10 below; that
            // shared value is the only thing linking the two.
            ldhValue.addStandardNumber(StandardNumberFactory.create(10, "99-2923"));
            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923"))); // LCCN

            // The bib is created and its MARC data saved before the lexile exists. The result of
            // EJBHelper.update is reassigned and used from then on.
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            ldhValue.setLexileCode("AD");
            ldhValue.setLexileLevel(1000);
            // Creating the lexile at this point must match the saved bib by LCCN and write the
            // join row.
            ld = LexileData.create(ldhValue);
            lexileID = ld.getLexileID();

            // confirm bibid and lexileData are related

            String sql = "SELECT COUNT(*) FROM LexileBibMasterJoin WHERE LexileID="
                + lexileID + " AND BibID="
                + bib.getBibID();

            // Exactly one join row is expected for this LexileID and BibID pair.
            assertEquals("Lexile and bibmaster should be related", 1l,
                DbUtilCommon.getQueryCount(setup.getConnection(), sql));

        } finally {
            EJBHelper.removeNoThrow(ld);
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * Test that creating a BibMaster after the Lexile  creates a relation
     * of the two objects
     */
    public void testLexileBibAddedAfter() throws Exception {
        // Mirror of the previous test: the lexile exists first, so the join row must appear when
        // the matching bib is saved.
        LexileData ld = null;
        Long lexileID = null;

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();
        BibMaster bib = null;
        final String AUTHOR = RandomHelper.getAuthorFemale();
        final String TITLE = "Max rules the world with Leo: Vol. " + RandomHelper.getDigitOfPI();
        final String LCCN = "99-2923";

        try {
            ldhValue.addStandardNumber(StandardNumberFactory.create(10, "99-2923"));
            ldhValue.setLexileCode("AD");
            ldhValue.setLexileLevel(1000);
            ld = LexileData.create(ldhValue);
            lexileID = ld.getLexileID();

            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923"))); // LCCN

            // The bib is created and its MARC written after the lexile. The join must come from
            // this save, since the lexile was created with no bib to match.
            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            // confirm bibid and lexileData are related

            String sql = "SELECT COUNT(*) FROM LexileBibMasterJoin WHERE LexileID="
                + lexileID + " AND BibID="
                + bib.getBibID();

            // The same single-row check as before, now proving the match also runs in the
            // bib-to-lexile direction.
            assertEquals("Lexile and bibmaster should be related", 1l,
                DbUtilCommon.getQueryCount(setup.getConnection(), sql));

        } finally {
            EJBHelper.removeNoThrow(ld);
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * Test that creating a Lexile creates a relation of all BibMaster records
     * that have standard number matches
     */
    public void testLexileBibMultipleRelationsAddedAndCascadingDelete()
    throws Exception {

        // Three bibs match the lexile in different ways. All three must be joined, and removing
        // the lexile must delete its headings and join rows.
        LexileData ld = null;
        Long lexileID = null;

        BibMaster[] bib = new BibMaster[3];

        final String AUTHOR = RandomHelper.getAuthorFemale();
        final String TITLE = "Max rules the world with Leo: Vol. " + RandomHelper.getDigitOfPI();
        final String LCCN = "99-2923";
        final String ISBN = "1-893115-02-X";

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();

        try{

            // create 3 bibmaster records with different combinations of standard
            // numbers.
            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923"))); // LCCN

            // The first bib carries only the LCCN in tag 10.
            bib[0] = BibMaster.createBibMaster();
            bib[0].updateMARCData(marc);
            bib[0] = EJBHelper.update(bib[0]);


            marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X"))); // ISBN

            // The second bib carries only the ISBN in tag 20, so it can match through that number
            // alone.
            bib[1] = BibMaster.createBibMaster();
            bib[1].updateMARCData(marc);
            bib[1] = EJBHelper.update(bib[1]);

            marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923"))); // LCCN
            marc.addTag(marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', "1-893115-02-X"))); // ISBN

            // The third bib carries both numbers, so it matches the lexile twice over.
            bib[2] = BibMaster.createBibMaster();
            bib[2].updateMARCData(marc);
            bib[2] = EJBHelper.update(bib[2]);

             //create Lexile record
            ldhValue.addStandardNumber(StandardNumberFactory.create(10, "99-2923"));
            // The lexile gets both numbers, so a bib holding either one should match it.
            ldhValue.addStandardNumber(StandardNumberFactory.create(20, "1-893115-02-X"));

            ldhValue.setLexileCode("BR");
            ldhValue.setLexileLevel(1000);

            // The bibs already exist, so all three join rows must be written during this create.
            ld = LexileData.create(ldhValue);
            lexileID = ld.getLexileID();

            //   Check to be sure that all three bibs are related to the Lexile

            String sql = "SELECT COUNT(*) FROM LexileBibMasterJoin WHERE LexileID="
                + lexileID + " AND BibID="
                + bib[0].getBibID();

                // The first bib is joined through the LCCN alone.
                assertEquals("Lexile and bibmaster should be related", 1l,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM LexileBibMasterJoin WHERE LexileID="
                + lexileID + " AND BibID="
                + bib[1].getBibID();

                // The second bib is joined through the ISBN alone.
                assertEquals("Lexile and bibmaster should be related", 1l,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM LexileBibMasterJoin WHERE LexileID="
                + lexileID + " AND BibID="
                + bib[2].getBibID();

                // The third bib matches on both numbers, yet the count must be exactly 1. A double
                // match still yields a single join row.
                assertEquals("Lexile and bibmaster should be related", 1l,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            // remove the lexile
            ld.remove();
            // Cleared so the finally block does not try to remove the already-deleted entity.
            ld = null;
            sql = "SELECT COUNT(*) FROM LexileHeadings WHERE LexileID="
                + lexileID;
                // Removing the lexile must cascade to its standard-number headings.
                assertEquals("The heading should have been deleted", 0l,
                    DbUtilCommon.getQueryCount(setup.getConnection(), sql));

            sql = "SELECT COUNT(*) FROM LexileBibMasterJoin WHERE LexileID="
                + lexileID;
            // The join rows must also go. The bibs themselves remain and are removed in the
            // finally block.
            assertEquals("The bibMasterJoin records should have been deleted", 0l,
                DbUtilCommon.getQueryCount(setup.getConnection(), sql));

        } finally {
            EJBHelper.removeNoThrow(ld);
            EJBHelper.removeNoThrow(bib[0]);
            EJBHelper.removeNoThrow(bib[1]);
            EJBHelper.removeNoThrow(bib[2]);
        }
    }

    /**
     * Builds two bibs and four lexiles, then checks that findByBibID returns exactly the lexiles
     * joined to each bib.
     */
    public void testFindByBibID()
    throws Exception {

        final String AUTHOR = RandomHelper.getAuthorFemale();
        final String TITLE = "Max rules the world with Leo: Vol. " + RandomHelper.getDigitOfPI();
        final String LCCN = "99-2923";
        final String ISBN = "1-893115-02-X";

        final String AUTHOR2 = RandomHelper.getAuthorMale();
        final String TITLE2 = "Sam rules the world with Leo: Vol. " + RandomHelper.getDigitOfPI();
        final String LCCN2 = "95-156543";
        final String ISBN2 = "1-861005-06-7";

        try {

            // Starts recording: every object passed to setup.add is deleted by setup.removeAdds in
            // the finally block.
            setup.trackAdds();

            // create two bibs with Lexile relations
            TestBib tbib = new TestBib();
            setup.add(tbib);
            // TestBib supplies a persisted bib. It is reloaded here so its MARC data can be
            // replaced with the first LCCN.
            BibMaster bib = BibMaster.findByPrimaryKey(tbib.getBibID());

            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923"))); // LCCN
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            // Lexile 1 carries the first bib's LCCN plus an ISBN, so it matches the first bib by
            // LCCN.
            TestLexile tl1 = TestLexile.makeLexile(1000, "AD",
                new StandardNumber[] {
                    StandardNumberFactory.create(10, "99-2923"),
                    StandardNumberFactory.create(20, "1-893115-02-X")
                }
            );
            setup.add(tl1);

            TestBib tbib2 = new TestBib();
            setup.add(tbib2);
            bib = BibMaster.findByPrimaryKey(tbib2.getBibID());

            marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE2)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR2)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "95-156543"))); // LCCN
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);


            // Lexile 2 carries the second bib's LCCN, "95-156543". No bib in this test holds its
            // ISBN.
            TestLexile tl2 = TestLexile.makeLexile(2000, "BR",
                new StandardNumber[] {
                    StandardNumberFactory.create(10, "95-156543"),
                    StandardNumberFactory.create(20, "1-861005-06-7")
                }
            );
            setup.add(tl2);

            // make a LexileData matching only the ISBN
            TestLexile tl4 = TestLexile.makeLexile(4000, "EL",
                new StandardNumber[] {
                    StandardNumberFactory.create(20, "1-893115-02-X")
                }
            );
            // Lexile 4 shares only the ISBN "1-893115-02-X". The first bib's MARC has no tag 20,
            // so lexile 4 is not expected to match it.
            setup.add(tl4);

            // make a LexileData without lex_code
            TestLexile tl5 = TestLexile.makeLexile(5000, null,
                new StandardNumber[] {
                    StandardNumberFactory.create(10, "99-2923")
                }
            );
            // Lexile 5 has a null code but the first bib's LCCN. It is expected to match, showing
            // that a missing code does not exclude a lexile.
            setup.add(tl5);

            //  search for lexiles which match the first bib
            Collection coll = LexileData.findByBibID(tbib.getBibID());

            // Lexiles 1 and 5 match the first bib by LCCN; lexile 4 does not. That gives a count
            // of 2.
            assertEquals("Incorrect number of matches.", 2, coll.size());

            Collection expected = new ArrayList();
            expected.add( tl1.getLexileID());
            expected.add( tl5.getLexileID());

            Collection actual = new ArrayList();
            Iterator iter = coll.iterator();
            while (iter.hasNext()) {
                Long element = ((LexileData)iter.next()).getLexileID();
                actual.add(element);
            }
            // Together with the size check above, containsAll means the result is exactly lexiles
            // 1 and 5.
            assertTrue("Incorrect lexile found.", actual.containsAll(expected));

            // there should only be one Lexile relation for bibId2

            coll = LexileData.findByBibID(tbib2.getBibID());

            // Only lexile 2 shares the second bib's LCCN, so a single result is expected.
            assertEquals("Incorrect number returned.", 1, coll.size());
            LexileData ldFound = (LexileData)coll.iterator().next();

            assertEquals("Incorrect lexile found.", tl2.getLexileID(),
                ldFound.getLexileID());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Two entities are created so that a finder returning the wrong row, or the first row found,
     * would fail at least one of the checks.
     */
    public void testFindByPrimaryKey() throws Exception {
        LexileData ld = null;
        Long lexileID = null;

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();

        LexileData ld2 = null;
        Long lexileID2 = null;

        LexileDataHeadingsVO ldhValue2 = LexileDataHeadingsVO.getInstance();

        try {
            ldhValue.setLexileCode("ZZ");
            ldhValue.setLexileLevel(917);
            ld = LexileData.create(ldhValue);
            lexileID = ld.getLexileID();

            ldhValue2.setLexileCode("AA");
            ldhValue2.setLexileLevel(1700);
            ld2 = LexileData.create(ldhValue2);
            lexileID2 = ld2.getLexileID();

            LexileData foundLd = LexileData.findByPrimaryKey(ld.getLexileID());
                assertEquals("Did not find the right id!", lexileID,
                    foundLd.getLexileID());

            foundLd = LexileData.findByPrimaryKey(ld2.getLexileID());
                assertEquals("Did not find the right id!", lexileID2,
                    foundLd.getLexileID());
        } finally {
            EJBHelper.removeNoThrow(ld);
            EJBHelper.removeNoThrow(ld2);
        }
    }

    // test that when a lexile is created, the mcfeely version of the
    // associated bibmaster is cleared.
    public void testLexileUpdateClearsMcFeelyVersion()
    throws Exception {
        // The version is set, read back, and then expected to be null once a matching lexile is
        // created.
        LexileData ld = null;

        LexileDataHeadingsVO ldhValue = LexileDataHeadingsVO.getInstance();
        BibMaster bib = null;
        final String AUTHOR = RandomHelper.getAuthorFemale();
        final String TITLE = "Max rules the world with Leo: Vol. " + RandomHelper.getDigitOfPI();
        final String LCCN = "99-2923";

        try {

            ldhValue.addStandardNumber(StandardNumberFactory.create(10, "99-2923"));
            BibMarc marc = new BibMarc();

            marc.addTag(marc.createSubfieldTag(245, '1', '0', new Subfield('a', TITLE)));
            marc.addTag(marc.createSubfieldTag(100, ' ', ' ', new Subfield('a', AUTHOR)));
            marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', "99-2923"))); // LCCN

            bib = BibMaster.createBibMaster();
            bib.updateMARCData(marc);
            bib = EJBHelper.update(bib);

            // Set a version for the new bib
            Long setVersion = Long.valueOf(1);

            // The version is keyed by a document ID derived from the bib ID through the test-only
            // helper. The same ID is used for the set and both reads.
            String documentId = UniversalDiscoverySpecs
                .documentIDForBib_TEST_ONLY(setup.getConnection(), bib.getBibID());
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(
                documentId, setVersion);

            Long version = UniversalDiscoveryMcFeelyVersionHelper.
                getMarcSiteInfoVersion(documentId);
            // Reading the version back first proves it was really stored. The later null then
            // shows that creating the lexile cleared it, not that it was never set.
            assertEquals("Version", setVersion, version);

            ldhValue.setLexileCode("AD");
            ldhValue.setLexileLevel(1000);
            // The lexile shares the bib's LCCN, so creating it links the two, and the bib's
            // version is expected to be cleared.
            ld = LexileData.create(ldhValue);

            // associated bibmaster's version should be null
            version = UniversalDiscoveryMcFeelyVersionHelper.
                getMarcSiteInfoVersion(documentId);
            // The version for the same document ID must now read as null.
            assertNull("No Version", version);

        } finally {
            EJBHelper.removeNoThrow(ld);
            EJBHelper.removeNoThrow(bib);
        }
    }

    /**
     * Entry point for running this class alone. It calls DestinyConfigurator.configure() first,
     * then hands the class name to DestinyTestRunner.
     */
    public static void main(java.lang.String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = {LexileDataTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite and stores its EntityTestSetup wrapper in the static field that the tests
     * read.
     */
    public static Test suite() {
        // The test_type system property is read, but the check below passes even when it is null.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A newly built TestSuite holds no tests, so countTestCases() is 0. The branch is
        // therefore taken on every call, and the suite always comes from getSpecificTestMethods.
        if(testType != null || newSuite == null
            || newSuite.countTestCases() < 1) {

            newSuite = getSpecificTestMethods(LexileDataTest.class);
        }
        // Wrapping the suite gives the tests their database connection. Storing the wrapper in the
        // static field is what lets the test methods reach it.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
