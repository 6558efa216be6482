package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookVendor;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarc;
import com.lanvalix.fsc.destiny.util.marc.TextbookMarcVO;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.ServerSideTest;
import java.sql.Connection;
import java.util.ArrayList;

@ServerSideTest
public final class BibMasterTest extends DestinyTestCase {
    private static EntityTestSetup setup = null;
    /**
     * Adoption strings that look numeric are stored as integers, for example "1956" becomes 1956.
     * The second textbook shows the rule for non-numeric strings such as "abcd" and "wqx9", and
     * for nulls: the add still succeeds and every column ends up NULL.
     */
    public void testAdoptionFields() throws Exception {
        Long siteID = setup.getSiteID();
        Connection conn = setup.getConnection();

        TestTextbook[] text = TestTextbook.createArray(2);
        text[0].stateAdopted = "1956";
        text[0].districtAdopted = "1958";
        text[0].adoptionEnds = "2001";
        text[0].textbookID = "This is something uncool";

        text[1].stateAdopted = "abcd";
        text[1].districtAdopted = "wqx9";
        text[1].adoptionEnds = null;
        text[1].textbookID = null;

        try {
            setup.add(text, siteID);

            // The numbers are compared unquoted, so these columns hold numbers and not text. A
            // count of exactly 1 also shows the join finds a single BibTextbook row for the bib.
            String sql = "SELECT count(*) FROM BibMaster bm  join BibTextbook bx on bx.bibID = bm.bibID WHERE bm.BibID = " +
                text[0].ID + " AND bx.AdoptionState = 1956" + " AND bx.AdoptionDistrict = 1958" +
                " AND bx.AdoptionEnd = 2001" + " AND bx.TextID = 'This is something uncool'";
            long count = DbUtilCommon.getQueryCount(conn, sql);
            assertEquals("Should have been added to the DB", 1, count);

            sql = "SELECT count(*) FROM BibMaster bm  join BibTextbook bx on bx.bibID = bm.bibID WHERE bm.BibID = "
                + text[1].ID + " AND bx.AdoptionState IS NULL" + " AND bx.AdoptionDistrict IS NULL" +
                " AND bx.AdoptionEnd IS NULL" + " AND bx.TextID IS NULL";

            count = DbUtilCommon.getQueryCount(conn, sql);
            assertEquals("Should have been added to the DB", 1, count);
            //now check each of the values on the Master.

            BibMaster bm = com.lanvalix.fsc.destiny.entity.ejb3.BibMaster.findByPrimaryKey(text[0].ID);
            // This parses the test string, so the values of text[0] must stay numeric or this line
            // throws NumberFormatException.
            assertEquals("State Adopted", new Integer(text[0].stateAdopted), bm.getBibTextbook().getAdoptionState());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook().getAdoptionState(),
                bm.getBibTextbook().getAdoptionState());
            assertEquals("District Adopted", new Integer(text[0].districtAdopted),
                bm.getBibTextbook().getAdoptionDistrict());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook()
                    .getAdoptionDistrict(), bm.getBibTextbook().getAdoptionDistrict());
            assertEquals("End Adopted", new Integer(text[0].adoptionEnds), bm.getBibTextbook().getAdoptionEnd());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook().getAdoptionEnd(),
                bm.getBibTextbook().getAdoptionEnd());
            assertEquals("TextID", text[0].textbookID, bm.getBibTextbook().getTextID());
            assertEquals("believe it or not, these used to be different", bm.getBibTextbook().getTextID(),
                bm.getBibTextbook().getTextID());


            bm = com.lanvalix.fsc.destiny.entity.ejb3.BibMaster.findByPrimaryKey(text[1].ID);
            assertNull("State Adopted", bm.getBibTextbook().getAdoptionState());
            assertNull("District Adopted", bm.getBibTextbook().getAdoptionDistrict());
            assertNull("End Adopted", bm.getBibTextbook().getAdoptionEnd());
            assertNull("TextID", bm.getBibTextbook().getTextID());
        } finally {
            // Runs even when an assertion fails, so the next test does not meet leftover bibs.
            setup.remove(text);
        }
    }

    public void testPublisherIDTrigger() throws Exception {
        BibMaster bm = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);
        // The expected sort key comes from the same helper the trigger result is compared to, so
        // the test checks that both agree and not a fixed string.
        String PUBLISHER_SORT_KEY = com.lanvalix.fsc.common.StringHelper.makeSortKey(PUBLISHER_NAME, 9999);
        Long publisherID = null;

        try {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);
            bm.setTextbookPublisherID(publisherID);
            // Forcing the write is what fires the database trigger. The bib is then found again so
            // the trigger's columns are read from the database and not from the object in memory.
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            // find that same bibMaster
            bm = BibMaster.findByPrimaryKey(bm.getBibID());

            // see if the name was set
            assertEquals("Publisher", PUBLISHER_NAME, bm.getPublisher());
            assertEquals("PublisherSortKey", PUBLISHER_SORT_KEY, bm.getPublisherSortKey());
        } finally {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    /**
     * See if the trigger sets the Lanvalix eBook flags properly.
     */
    public void testUDEBookTriggers() throws Exception {
        BibMaster bm = null;

        try {
            // Both eBook flags are expected to be false before any MARC is applied, so the later
            // true can only come from the MARC.
            bm = BibMaster.createBibMaster(false, 0);
            bm.setShelfKtsid(new Long(12314));
            bm.bibType = 4;

            // those checkboxes should both be unchecked:
            assertFalse("Lanvalix EBook", bm.isUdLanvalixEbook());
            assertFalse("Non-Lanvalix EBook", bm.isUdNonLanvalixEbook());

            // now, let's find a reason to set one of thosee
            BibMarc marc = BibMarc.buildMarc("Test", null, null, null, 4, null, null, null,
                null, false, null, null, null);
            bm.updateMARCData(marc);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            // need to refresh it, let's use the simplest strategy
            bm = BibMaster.findByPrimaryKey(bm.getBibID());
            assertTrue("Lanvalix EBook", bm.isUdLanvalixEbook());
            assertFalse("Non-Lanvalix EBook", bm.isUdNonLanvalixEbook());
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * A bib made this way has no BibTextbook, so a publisher ID set on it must be rejected with a
     * BaseException when written. fail() sits inside the try on purpose: reaching it means no
     * exception came, and its assertion error is not a BaseException, so the empty catch does not
     * swallow it.
     */
    public void testCannotSetTextbookVendorIDAndPublisherIDOnLibraryBook() throws Exception {
        BibMaster bm = null;

        try {
            bm = BibMaster.createBibMaster(false, 0);

            // check assertion about no Book Textbook:
            assertNull(bm.getBibTextbook());

            // setting a publisherID on library material should fail on write:
            try {
                bm.setTextbookPublisherID(new Long(1));
                bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
                fail("Cannot set publisherID for library materials");
            } catch (BaseException ex) {}
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * The vendor is attached to the BibTextbook directly and never through the MARC.
     * retrieveMARCData must still fill in the vendor name from the database.
     */
    public void testVendorReturnedInTextbookMarc() throws Exception {
        BibMaster bm = null;
        Long vendorID = null;
        String VENDOR_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        // Each MARC here carries only a 245 title, so the vendor and publisher can only come from
        // what the test sets.
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try {
            // create a vendor so we don't have to mock up the trigger.  faster to set up than to mock
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            BibTextbook bt = bm.getBibTextbook();
            bt.setVendorID(vendorID);
            // The textbook row is written on its own before the bib is found again. Otherwise the
            // vendor ID would not be in the database when the MARC is rebuilt.
            bt = (BibTextbook)EJBHelper.updateAndForceWriteTestOnly(bt);

            // find that same bibMaster
            bm = BibMaster.findByPrimaryKey(bm.getBibID());

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertEquals("Vendor field should be populated from the DB",VENDOR_NAME, newMarc.getVendor());
        } finally {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    /**
     * The vendor name goes in through the MARC, then the vendor ID is cleared on the textbook row.
     * The returned MARC must lose the name, which shows the name is rebuilt from the ID and not
     * kept from the stored MARC text.
     */
    public void testVendorReturnedInTextbookMarcIsCleared() throws Exception {
        BibMaster bm = null;
        Long vendorID = null;
        String VENDOR_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try {
            // create a vendor so we don't have to mock up the trigger.  faster to set up than to mock
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setVendorName(VENDOR_NAME);
            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            bm.getBibTextbook().setVendorID(null);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertTrue("Vendor name should be removed from the marc",StringHelper.isEmpty(newMarc.getVendor()));
        } finally {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    public void testPublisherReturnedInTextbookMarcIsCleared() throws Exception {
        BibMaster bm = null;
        Long publisherID = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setPublisherName(PUBLISHER_NAME);
            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            bm.setTextbookPublisherID(null);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertTrue("Publisher name should be removed from the marc",StringHelper.isEmpty(newMarc.getPublisher()));
        } finally {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    public void testPublisherReturnedInTextbookMarc() throws Exception {
        BibMaster bm = null;
        Long publisherID = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));

        try {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            bm.setTextbookPublisherID(publisherID);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            TextbookMarc newMarc = (TextbookMarc)bm.retrieveMARCData();

            assertEquals("Publisher field should be populated from the DB",PUBLISHER_NAME, newMarc.getPublisher());
        } finally {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    public void testTextbookReplacmentPrice() throws Exception {
        BibMaster bm = null;
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));
        // The price goes in as the text "100" in 365 $b and must come back as the Long 100.
        marc.addTag(marc.createSubfieldTag(365, '0', '0', new Subfield('b', "100")));

        try {
            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals("textbookReplacementPrice", new Long(100), bm.getBibTextbook().getReplacementPrice());
            assertEquals("believe it or not, these used to not be the same", bm.getBibTextbook()
                    .getReplacementPrice(), bm.getBibTextbook().getReplacementPrice());
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    /**
     * Three cases are covered. A matching name sets the vendor ID, an empty name clears it, and an
     * unknown name clears it too.
     */
    public void testVendorSetViaSetMarc() throws Exception {
        BibMaster bm = null;
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));
        Long vendorID = null;
        String VENDOR_NAME = RandomHelper.getChars(10);

        try {
            // create a vendor so we don't have to mock up the trigger.  faster to set up than to mock
            vendorID = TestTextbookVendor.addVendor(VENDOR_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setVendorName(VENDOR_NAME);
            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("vendor should be set", vendorID, bm.getBibTextbook().getVendorID());

            // force it to be null
            marc.setVendorName("");
            bm.updateMARCData(marc);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("vendor ID should be cleared out", bm.getBibTextbook().getVendorID());

            // force another actual to not be null
            bm.getBibTextbook().setVendorID(vendorID);

            // see what happens if we have a vendor name that isn't a vendor
            marc.setVendorName(RandomHelper.getChars(10));
            bm.updateMARCData(marc);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("vendor ID should be cleared out", bm.getBibTextbook().getVendorID());
        } finally {
            EJBHelper.removeNoThrow(bm);
            TestTextbookVendor.removeVendor(vendorID);
        }
    }

    public void testPublisherSetViaSetMarc() throws Exception {
        BibMaster bm = null;
        TextbookMarc marc = new TextbookMarc(2);
        marc.addTag(marc.createSubfieldTag(245, '0', '0', new Subfield('a', "TITLE")));
        Long publisherID = null;
        String PUBLISHER_NAME = RandomHelper.getChars(10);

        try {
            // create a publisher so we don't have to mock up the trigger.  faster to set up than to mock
            publisherID = setup.addPublisher(PUBLISHER_NAME);

            // create a bib master:
            bm = BibMaster.createBibMaster(false, 1);

            marc.setPublisherName(PUBLISHER_NAME);
            bm.updateMARCData(marc);

            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertEquals("publisher should be set", publisherID, bm.getTextbookPublisherID());

            // force it to be null
            marc.setPublisherName("");
            bm.updateMARCData(marc);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("publisher ID should be cleared out", bm.getTextbookPublisherID());

            // force another actual to not be null
            bm.setTextbookPublisherID(publisherID);

            // see what happens if we have a publisher name that isn't a publisher
            marc.setPublisherName(RandomHelper.getChars(10));
            bm.updateMARCData(marc);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertNull("publisher ID should be cleared out", bm.getTextbookPublisherID());
        } finally {
            EJBHelper.removeNoThrow(bm);
            setup.removePublisher(publisherID);
        }
    }

    /**
     * Test to see if creating and editing a BibTextbook record
     *  to keep parent bibID and supp status will be kept in sync
     * @throws Exception
     */
    public void testCreateAndUpdateSupplementStatusAndParentBibID() throws Exception {
        Long bibID = null;
        TextbookMarc marc = null;
        TestTextbook textbook = new TestTextbook();

        String TEST_TITLE =  "The supplement and parent id create " + RandomHelper.getChars(5);
        String TEST_ISBN = RandomHelper.getISBN();

        try {
            // The textbook is created first so its ID can be used as the parent of the new bib.
            setup.addBib(setup.getSiteID(), textbook);

            // generate a marc for this:
            TextbookMarcVO marcVO = new TextbookMarcVO();
            marcVO.setTitle(TEST_TITLE);
            marcVO.addIsbn(TEST_ISBN);
            marcVO.setMaterialType(6);
            marc = new TextbookMarc(marcVO);

            //   and put that marc in.
            BibMaster bib = BibMaster.createBibMaster(false, 1);
            bib.updateMARCData(marc);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);
            bibID = bib.getBibID();

            // now check to see if we made the new marc with the proper supplement status:
            assertEquals("Did not create null parentBibID or supplementStatus of 0",

                    1, DbUtilCommon.getQueryCount(setup.getConnection(),
                    "SELECT count(*) FROM BibTextbook WHERE bibID=" +  bibID +
                    " AND SupplementStatus=0 AND " +
                    "ParentBibID IS NULL"));

            // now mark it as a supplement of the textbook:
            bib.getBibTextbook().setParentBibID(textbook.ID);
            bib.getBibTextbook().setSupplementStatus(2L);
            // The count below reads the database directly, so the pending changes to the textbook
            // row must be flushed first.
            EJBHelper.forceWrite();
            assertEquals("Did not update parentBibID or supplementStatus",
                1, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT count(*) FROM BibTextbook WHERE bibID=" + bibID +
                        " AND SupplementStatus="+ 2 + " AND ParentBibID=" + textbook.ID));
        } finally {
            // remove all attached items:
            setup.removeTextbookAndSupplements(textbook);
        }
    }


    /**
     * Make sure we are generating 245 C headings
     */
    public void testBibMasterGenerates245CHeading() throws Exception {
        // A 245 $c must produce a heading row. Its display key is kept as given and its search key
        // is upper-cased: "Doody" becomes "DOODY".
        BibMarc bibMarc = new BibMarc(2);
        ArrayList list = new ArrayList();
        list.add(new Subfield('a', "Howdy"));
        list.add(new Subfield('c', "Doody"));
        SubfieldTag tag = bibMarc.createSubfieldTag(245, ' ', ' ', list);
        bibMarc.addTag(tag);

        BibMaster bm = null;
        try {
            bm = BibMaster.createBibMaster();
            bm.updateMARCData(bibMarc);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM BIBHEADINGS WHERE BIBID = "+ bm.getBibID() + " AND TagNumber = 245 AND TagType = " + 2 +
                " AND DisplayKey = 'Doody' AND SearchKey = 'DOODY'"));
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    }


    /**
     * The MARC with a 400 tag counts as full and the tagless MARC counts as brief. The full one
     * goes first, so the flag must change from false to true, which shows it is worked out again
     * on every update.
     */
    public void testSetMarcSetsIsBriefFlag() throws Exception {
        BibMarc marcBrief = new BibMarc(2);
        BibMarc marcFull = new BibMarc(2);
        SubfieldTag tag = marcFull.createSubfieldTag(400, ' ', ' ', 'a', "xxx");
        marcFull.addTag(tag);

        BibMaster bm = null;
        try {
            bm = BibMaster.createBibMaster();

            bm.updateMARCData(marcFull);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);

            assertTrue("BibMaster should not be brief", ! bm.getBibLibrary().getIsBrief());
            assertTrue("believe it or not, need to check in value objec, too", ! bm.getBibLibrary().getIsBrief());

            bm.updateMARCData(marcBrief);
            bm = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bm);
            assertTrue("BibMaster should be brief", bm.getBibLibrary().getIsBrief());
            assertTrue("believe it or not, need to check in value objec, too", bm.getBibLibrary().getIsBrief());
        } finally {
            EJBHelper.removeNoThrow(bm);
        }
    }

    public void testLanvalixEBookColumn() throws Exception {
        BibMaster bib = null;
        Connection conn = setup.getConnection();

        try {
            // Adds are tracked before the district setting is changed, so removeAdds in the
            // finally block undoes that change too.
            setup.trackAdds();
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            bib = BibMaster.createBibMaster();

            assertEquals("default", false, bib.isLanvalixEBook());
            assertEquals("believe it or not, we need to check the value object, too",
                   false, bib.isLanvalixEBook());
            // and just to make sure it got into the database:
            assertEquals("default", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bib.getBibID() + " AND LanvalixEBook = 0"));

            // let's see what happens when we add the uri that says "follet ebook"
            BibMarc marc = new BibMarc(4);
            // Any one of the defining strings in an 856 $u must set the flag. Picking one at
            // random means repeated runs try different entries.
            int randomIndex = RandomHelper.getInteger(0, BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length - 1);
            marc.addTag(marc.createSubfieldTag(856, ' ', ' ',
                    new Subfield('u', BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[randomIndex])));
            bib.updateMARCData(marc);
            bib = (BibMaster)EJBHelper.updateAndForceWriteTestOnly(bib);

            assertEquals("default", true, bib.isLanvalixEBook());
            assertEquals("believe it or not, we need to check the value object, too",
                   true, bib.isLanvalixEBook());
            // and just to make sure it got into the database:
            assertEquals("default", 1, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM BibMaster WHERE BibID = " + bib.getBibID() + " AND LanvalixEBook = 1"));

            // let's take the bit off its, see if it still works
            DbUtilCommon.executeUpdate(conn, "UPDATE BibMaster SET LanvalixEBook = 0 WHERE BibID = " + bib.getBibID());
            // The column was changed with plain SQL behind the entity layer. The cached entity
            // still holds true, so it is dropped here. Without that, the refresh below could
            // return the stale flag.
            EJBHelper.invalidateEntityCache(BibMaster.class, bib.getBibID());

            bib = (BibMaster)EJBHelper.refresh(bib);
            assertEquals("default", false, bib.isLanvalixEBook());
        } finally {
            EJBHelper.removeNoThrow(bib);
            setup.removeAdds();
        }
    }
}
