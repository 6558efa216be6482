package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.FixedTag;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collection;
import java.util.List;

/**
 * Server-side tests that save bibs through BibMaster and check the headings and MARC that result.
 * Each test removes the bibs it created in its finally block.
 */
@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {

    private static EntityTestSetup setup = null;

    public void testInvalidHeadings() throws Exception {
        // Set up some standard numbers, some of them invalid
        BibMaster bibMaster = null;
        BibMarc marc = new BibMarc();
        Subfield lccnSub = new Subfield('a', "i-am-not-valid");
        SubfieldTag lccnTag = marc.createSubfieldTag(10, ' ', ' ', lccnSub);
        marc.addTag(lccnTag);
        Subfield isbnSub = new Subfield('a', "0-937175-59-4");
        SubfieldTag isbnTag = marc.createSubfieldTag(20, ' ', ' ', isbnSub);
        marc.addTag(isbnTag);
        isbnSub = new Subfield('a', "0-937175-59-5");
        isbnTag = marc.createSubfieldTag(20, ' ', ' ', isbnSub);
        marc.addTag(isbnTag);
        Subfield issnSub = new Subfield('a', "1077-7198");
        SubfieldTag issnTag = marc.createSubfieldTag(22, ' ', ' ', issnSub);
        marc.addTag(issnTag);
        issnSub = new Subfield('a', "0046-225X");
        issnTag = marc.createSubfieldTag(22, ' ', ' ', issnSub);
        marc.addTag(issnTag);
        SubfieldTag tag100 = marc.createSubfieldTag(100, '0', '0', new Subfield(
                'a', "Adams, Cecil"));
        marc.addTag(tag100);
        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0',
                new Subfield('a', "More of the Straight Dope"));
        marc.addTag(tag245);

        marc.setMaterialType(2);
        // Now apply this Marc to a new bib,forcing a write
        Statement stmt = null;
        ResultSet rs = null;
        try {
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(marc);
            // The forced write returns the entity to use afterwards, and bibID is read from that
            // returned object.
            bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // Now verify results...
            Long bibID = bibMaster.getBibID();
            stmt = setup.getConnection().createStatement();
            // Sorting on TagNumber and then tagType fixes the row order, so the rows can be
            // asserted one by one. The two 100 headings are told apart only by tag type, and the
            // 2000 quiz heading sorts last.
            String q = "SELECT * FROM BibHeadings WHERE BibID=" + bibID + " ORDER BY TagNumber, tagType";
            rs = stmt.executeQuery(q);
            // An 008 heading is expected even though no 008 tag was added to the MARC.
            assertTrue("Expected 008 heading", rs.next());
            assertEquals("Expected 008 heading", 8, rs.getInt("TAGNUMBER"));
            assertTrue("Expected 020 heading", rs.next());
            assertEquals("Expected 020 heading", 20, rs.getInt("TAGNUMBER"));
            // The search key is the ISBN-13 form of "0-937175-59-5", the copy whose check digit
            // holds: 0×10+9×9+3×8+7×7+1×6+7×5+5×4+5×3+9×2 = 248, 248 mod 11 = 6, 11−6 = 5.
            // Prefixing 978 gives check digit 0, so "9780937175590". The "-4" copy fails the check
            // and gets no heading.
            assertEquals("ISBN value incorrect", "9780937175590", rs.getString("SEARCHKEY"));
            assertTrue("Expected 022 heading", rs.next());
            assertEquals("Expected 022 heading", 22, rs.getInt("TAGNUMBER"));
            // Only "0046-225X" is indexed. Its weights 8..2 give 78, 78 mod 11 = 1, and 11−1 = 10
            // is written X. "1077-7198" sums to 134, which needs a check digit of 9 rather than 8.
            // The key drops the hyphen.
            assertEquals("ISBN value incorrect", "0046225X", rs.getString("SEARCHKEY"));
            assertTrue("Expected 100 heading", rs.next());
            assertEquals("Expected 100 heading", 100, rs.getInt("TAGNUMBER"));
            // The author key is upper-cased with the comma dropped: "Adams, Cecil" becomes "ADAMS
            // CECIL".
            assertEquals("Author name incorrect", "ADAMS CECIL", rs.getString("SEARCHKEY"));
            // There should also be a Vopac 100 heading
            assertTrue("Expected Vopac 100 heading", rs.next());
            assertEquals("Expected Vopac 100 heading", 100, rs.getInt("TAGNUMBER"));
            assertEquals("Vopac Author name incorrect", "ADAMS CECIL", rs.getString("SEARCHKEY"));
            // No LCCN heading since it was not a valid LCCN
            assertTrue("Expected 245 heading", rs.next());
            assertEquals("Expected 245 heading", 245, rs.getInt("TAGNUMBER"));
            assertEquals("Incorrect title", "MORE OF THE STRAIGHT DOPE", rs.getString("SEARCHKEY"));

            // There should also be a quiz bib heading
            assertTrue("Expected quiz bib heading", rs.next());
            assertEquals("Expected 2000 heading", 2000, rs.getInt("TAGNUMBER"));

            // Should be no other headings
            assertTrue("Should not be any more headings", !rs.next());

        } finally {
            // bibMaster stays null if createBibMaster threw, so there is nothing to remove.
            if (bibMaster != null) {
                EJBHelper.removeNoThrow(bibMaster);
            }
            // The result set is closed before the statement that produced it.
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
    } // end testInvalidHeadings

    public void testBuildHeadingsWithTemporary() throws Exception {

        // add a temporary bib
        // verify that there is only 1 heading of tag type 7
        BibAndCopyID bibCopy = null;
        Long siteID = setup.getSiteID();
        final Connection conn = setup.getConnection();
        try {
            bibCopy = TestBibAndCopyHelper.addTempBibAndCopy(siteID, "Test headings on temp", "Jordan Sample",
                    2, "T 2840478", 0L);

            // query it
            String query = "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bibCopy.bibID + " AND TagType <> "
                    + 7;
            // should be 4 - one each for the 100 245 quiz bib heading language tag 008
            assertEquals("Should be four (4) headings: 100 tag, 245 tag, quiz bib heading, Language tag 8", 4L,
                    DbUtilCommon.getQueryCount(conn, query));

            query = "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bibCopy.bibID + " AND TagType = "
                    + 7;
            assertEquals("Should be one 1 heading for the 100", 1L, DbUtilCommon.getQueryCount(conn, query));
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
        }
    }

    public void testBuildHeadingsForWPE() throws Exception {
        // add a WPE item Bib
        Long bibID = null;
        final Connection conn = setup.getConnection();
        try {

            bibID = TestBibHelper.addWebPathExpressBib(RandomHelper.getTitle(), "");

            String query = "SELECT COUNT(*) FROM BibHeadings WHERE BibID = " + bibID + " AND CollectionType = "
                    + 3;
            // This checks only that some heading carries collection type 3, not how many do.
            assertTrue("Collection Type Should Be COLLECTION_TYPE_WPE", DbUtilCommon.getQueryCount(conn, query) > 0L);
        } finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    public void testIsTemporary() throws Exception {
        BibMaster bib = null;
        try {
            bib = BibMaster.createBibMaster();
            // new bibs are permanent by default
            assertEquals("New bib should be permanent by default", false, bib.getBibLibrary().getTemporary());
            BibLibrary bl = bib.getBibLibrary();
            bl.setTemporary(true);
            // Only the BibLibrary is written. The bib is then re-read by key so the flag comes
            // from stored state, and after the write the modified flag is expected to be cleared.
            bl = (BibLibrary) EJBHelper.updateAndForceWriteTestOnly(bl);
            BibMaster foundBM = BibMaster.findByPrimaryKey(bib.getBibID());
            assertEquals("New bib should now be temporary", true, foundBM.getBibLibrary().getTemporary());
            assertFalse("temp Modified should be set to false", foundBM.getBibLibrary().isTemporaryModified());
        } finally {
            if (bib != null) {
                TestBibHelper.removeBib(bib.getBibID());
            }
        }
    }

    /*
     * Class under test for boolean isTextbook()
     */
    @SuppressWarnings("boxing")
    public void testIsTextbook() throws Exception {
        final Connection conn = setup.getConnection();
        BibMaster bib = null;
        try {
            bib = BibMaster.createBibMaster();
            BibMarc bibMarc = EntityTestSetup.createMarc(new String[][] { { "245", "a", "My Title" }, { null, "c", "Twain, Mark" } });
            TextbookMarc marc = new TextbookMarc(bibMarc.toString());

            // should be false
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
            // verify that the underlying marc is really what was saved
            assertEquals(false, bib.retrieveMARCData() instanceof TextbookMarc);
            assertEquals("New bib should not be a textbook by default", 0, bib.getCollectionType());
            assertEquals("believe it or not, neet to check value object, too", 0, bib.getCollectionType());
            long count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibHeadings WHERE bibID = " + bib.getBibID());
            assertTrue("Should have at least one heading", count > 0);
            // This first bib is removed here because bib is reassigned next. The finally block
            // only removes whichever bib is held last.
            TestBibHelper.removeBib(bib.getBibID());
            // create the bib as a textbook
            bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
            // verify that the underlying marc is really what was saved
            assertEquals(true, bib.retrieveMARCData() instanceof TextbookMarc);
            assertEquals("New bib should be a textbook ONLY if it's created that way", 1, bib.getCollectionType());
            assertEquals("believe it or not, neet to check value object, too", 1, bib.getCollectionType());
            count = DbUtilCommon.getQueryCount(conn, "SELECT count(*) FROM BibHeadings WHERE bibID = " + bib.getBibID());
            // A collection-type-1 bib gets no headings, yet the author and its sort key are still
            // derived: "Twain, Mark" becomes "TWAIN MARK".
            assertTrue("Shouldn't have any headings", count == 0);
            assertEquals("Twain, Mark", bib.getAuthor());
            assertEquals("TWAIN MARK", bib.getAuthorSortKey());

        } finally {
            if (bib != null) {
                TestBibHelper.removeBib(bib.getBibID());
            }
        }

    } // testIsTextbook

    /**
     * This verifies that you still have to reindex headings when the bib type changes even though the MARCData
     * stays the same.
     *
     * @throws Exception
     */
    public void testModifyBibType() throws Exception {
        BibMaster bibMaster = null;
        BibMarc originalMarc = new BibMarc();
        // The random suffix keeps the title unique, so the finder can only hit this bib.
        String testTitle = "Bib Type Knowledge " + RandomHelper.getChars(10);
        Subfield sub = new Subfield('a', testTitle);
        SubfieldTag tag = originalMarc.createSubfieldTag(245, '1', '0', sub);
        originalMarc.addTag(tag);

        sub = new Subfield('a', "Robin");
        tag = originalMarc.createSubfieldTag(100, '1', '0', sub);
        originalMarc.addTag(tag);

        originalMarc.setMaterialType(2);
        // Now apply this marc to a new bib,forcing a write
        try {
            bibMaster = BibMaster.createBibMaster();
            bibMaster.updateMARCData(originalMarc);
            bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);

            // Now verify results...
            Collection bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 2, 0);
            assertTrue("Should have found bib record", !bibCollection.isEmpty());
            // The same MARC object is changed only in material type. The finder can match the new
            // type only if headings are rebuilt, even though the MARC data is otherwise unchanged.
            originalMarc.setMaterialType(4);
            // Now apply the changed marc to the bib,forcing a write
            bibMaster.updateMARCData(originalMarc);
            bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // Now verify results...
            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 4, 0);
            assertTrue("Should have found ebook record", !bibCollection.isEmpty());

            originalMarc.setMaterialType(3);
            // Now apply the changed marc to the bib,forcing a write
            bibMaster.updateMARCData(originalMarc);
            bibMaster = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bibMaster);
            // Now verify results...
            bibCollection = BibMaster.findByTitleAndMaterial(testTitle, 3, 0);
            assertTrue("Should have found bib record", !bibCollection.isEmpty());
        } finally {
            if (bibMaster != null) {
                EJBHelper.removeNoThrow(bibMaster);
            }
        }
    }

    public void testSetMARCDataSquishesCorrectly() throws Exception {
        BibMarc marc = new BibMarc();
        marc.addTag(marc.createSubfieldTag(245, '0', '4', new Subfield('a', "The right choice")));
        // This empty 300 is dropped when the MARC is saved, so the stored MARC differs from ours
        // while our copy still has it.
        marc.addTag(marc.createSubfieldTag(300, ' ', ' ', new Subfield('a', "")));
        BibMaster bm = null;
        try {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
            BibMarc bibMarc = bm.retrieveMARCData();
            // verify that the underlying marc is really what was saved
            assertFalse("Bib's MARC and our MARC should NOT be the same!", bibMarc.toString().equals(marc.toString()));
            assertNotNull("Our MARC should still have a 300 tag!", marc.getTag(300));
            // the empty 300 tag should have been removed from the saved MARC
            assertNull("Bib's MARC should NOT have a 300 tag!", bibMarc.getTag(300));
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    } // testSetMARCDataSquishesCorrectly

    public void testDisplayableStandardNumber() throws Exception {
        // The leading spaces are part of the value and appear in the displayed LCCN.
        final String LCCN = "   98-19283";
        final String ISBN = "1-56006-649-0";
        final String ISSN = "1087-6944";

        // first just try an ISSN
        BibMarc marc = new BibMarc(2);
        marc.addTag(
                marc.createSubfieldTag(22, ' ', ' ', new Subfield('a', ISSN)));
        BibMaster bm = null;
        try {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
            // verify that the ISSN "defaults up"
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("Displayable standard number", "ISSN: 1087-6944", bm.getDisplayableStandardNumber());
            assertEquals("believe it or not, these were once different", bm.getDisplayableStandardNumber(), bm
                    .getDisplayableStandardNumber());
            assertNull("Displayable LCCN", bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISSN: 1087-6944", bm.getDisplayableISBNOrISSN());
            assertEquals("believe it or not, these were once different", bm.getDisplayableISBNOrISSN(), bm
                    .getDisplayableISBNOrISSN());
        } finally {
            EJBHelper.removeNoThrow(bm);
        }

        // now try an ISSN and then an ISBN
        marc.addTag(
                marc.createSubfieldTag(20, ' ', ' ', new Subfield('a', ISBN)));
        try {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            // With both present, ISBN takes precedence over ISSN for both getters.
            assertEquals("Displayable standard number", "ISBN: 1-56006-649-0", bm.getDisplayableStandardNumber());
            assertNull("Displayable LCCN", bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISBN: 1-56006-649-0", bm.getDisplayableISBNOrISSN());
        } finally {
            EJBHelper.removeNoThrow(bm);
        }

        // Now add an LCCN so that all three are present
        marc.addTag(marc.createSubfieldTag(10, ' ', ' ', new Subfield('a', LCCN)));
        try {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(marc);
            bm = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bm);

            // Now verify results...
            assertEquals("Displayable standard number", "LCCN:    98-19283", bm.getDisplayableStandardNumber());
            assertEquals("Displayable LCCN", "LCCN:    98-19283", bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("believe it or not, these were once different",
                    bm.getBibLibrary().getDisplayableLCCN(), bm.getBibLibrary().getDisplayableLCCN());
            assertEquals("Displayable ISBN or ISSN", "ISBN: 1-56006-649-0", bm.getDisplayableISBNOrISSN());
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /*
     * The 001 tag is created when the MARC data is retrieved
     */
    public void test001IsCreatedWhenCallingGetMarcData() throws Exception {
        BibMarc marc = null;
        Long bibID = null;
        try {
            bibID = EntityTestSetup.addBib(setup.getSiteID(), RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);
            BibMaster bib = BibMaster.findByPrimaryKey(bibID);
            marc = bib.retrieveMARCData();
            @SuppressWarnings("unchecked")
            List<FixedTag> tags = marc.getAllTags(1);
            assertEquals("The should only be 1 001 tag", 1, tags.size());
            // The 001 holds the bib ID as a decimal string.
            assertEquals("The 001 should be the bibID", bibID.toString(), tags.get(0).getTagData());
            //ask again just to verify it doesn't get recreated
            marc = bib.retrieveMARCData();
            tags = marc.getAllTags(1);
            assertEquals("The should only be 1 001 tag", 1, tags.size());
            assertEquals("The 001 should be the bibID", bibID.toString(), tags.get(0).getTagData());
        } finally {
            TestBibHelper.removeBib(bibID);
        }
    }

    public void test001IsNotSavedInDB() throws Exception {
        Connection connection = null;
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        Long bibID = null;
        BibMarc marc = null;
        try {
            bibID = EntityTestSetup.addBib(setup.getSiteID(), RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);

            BibMaster bib = BibMaster.findByPrimaryKey(bibID);
            marc = bib.retrieveMARCData();
            //add a 001 manually
            marc.deleteTag(1);
            marc.addTag(marc.createFixedTag(1, "thisisa001"));
            bib.updateMARCData(marc);
            bib = (BibMaster) EJBHelper.updateAndForceWriteTestOnly(bib);
            bib = BibMaster.findByPrimaryKey(bibID);

            // Now verify results...
            connection = setup.getConnection();
            // This reads the stored column directly because retrieveMARCData adds a 001, as the
            // previous test shows, so it could not prove what was saved. WITH (NOLOCK) reads
            // without shared locks, so uncommitted rows are visible too.
            statement = connection.prepareStatement("SELECT MARCDATA FROM BIBMASTER WITH (NOLOCK) WHERE BIBID = ?");
            statement.setLong(1, bibID);
            resultSet = statement.executeQuery();
            assertTrue("Row does not exist", resultSet.next());
            String MARCData = DbUtilCommon.getNTextFromResultSet(resultSet, "MarcData");
            // An empty column becomes an empty BibMarc, which also has no 001, so the assertion
            // below holds in both branches.
            if (MARCData.length() > 0) {
                marc = new BibMarc(MARCData);
            } else {
                marc = new BibMarc();
            }
            assertTrue("Should have not found a 001", marc.getAllTags(1).size() == 0);
        } finally {
            DbUtilCommon.closeNoThrow(resultSet);
            DbUtilCommon.closeNoThrow(statement);
            TestBibHelper.removeBib(bibID);
        }
    }
}
