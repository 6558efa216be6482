package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.Collection;

/**
 * Tests for the Copy entity.
 */
public final class CopyTest extends DestinyTestCase {

    /**
     * Shared by every test. Each test calls trackAdds first and removeAdds in its finally block.
     */
    private static EntityTestSetup setup;

    public void testDeleteCopyCleansHolds() throws Exception {
        try {
            setup.trackAdds();
            //add Library copy w/ hold
            final BibAndCopyID bibCopy = TestBibAndCopyHelper.addBibAndCopy(
                setup.getSiteID(), "TITLE", "AUTHOR", 2, "T 2222", "FIC 111");

            // Gives the first bib a second copy, so the bib still has a copy after copy #1 is
            // removed below.
            TestCopyHelper.addCopy(setup.getSiteID(), bibCopy.getBibID(), "T 2224", "FIC 113", null);

            // A second bib with its own copy hold. Its count must stay at 1 after copy #1 is
            // removed.
            final BibAndCopyID bibCopy2 = TestBibAndCopyHelper.addBibAndCopy(
                setup.getSiteID(), "TITLE", "AUTHOR", 2, "T 2223", "FIC 112");

            TestHoldCopy thc = TestHoldCopy.createReady(setup.getDefaultPatron(), bibCopy.getBibID(), bibCopy.getCopyID());
            setup.add(thc);

            TestHoldTitle tht = TestHoldTitle.createPending(setup.getDefaultPatron(), bibCopy.getBibID());
            setup.add(tht);

            TestHoldCopy thc2 = TestHoldCopy.createReady(setup.getDefaultPatron(), bibCopy2.getBibID(), bibCopy2.getCopyID());
            setup.add(thc2);

            // Counts type 1 rows for copy #1, to compare against the count after removal.
            assertEquals("1 copy hold expected", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID = "
                + bibCopy.getCopyID() + " AND type = " + 1L));

            // Counts type 0 rows on the bib with no copy ID.
            assertEquals("1 title hold expected", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE bibID = "
                + bibCopy.getBibID() + " AND copyID IS NULL AND type = " + 0L));

            assertEquals("1 hold expected for copy2", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID = "
                + bibCopy2.getCopyID()));

            //now remove copy #1 and retest
            Copy copy = Copy.findByPrimaryKey(bibCopy.copyID);
            // Removing the copy must delete its type 1 holds. The title hold and the hold on the
            // other copy must stay.
            copy.remove();

            assertEquals("0 copies expected", 0, DbUtil.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM Copy WHERE copyID = " + bibCopy.getCopyID()));

            assertEquals("0 copy holds expected", 0, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold"
                + " WHERE copyID = " + bibCopy.getCopyID() + " AND type = "
                + 1L));

            // Not filtered by bib, so this expects no other type 0 row with a null copyID in Hold.
            assertEquals("1 title hold expected", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID IS NULL AND type = 0"));

            assertEquals("1 hold expected for copy2", 1, DbUtil.getQueryCount(
                setup.getConnection(), "SELECT COUNT(*) FROM Hold" + " WHERE copyID = "
                + bibCopy2.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    public void testCreateWithNoBarcodeSetsStatusOfInTransitCorrectly() throws Exception {
        // One slot per kind of copy, filled in order. Copies made by Copy.create do not go through
        // setup.add, so the finally block removes each one itself.
        final Copy[] copies = new Copy[4];
        try {
            setup.trackAdds();
            // Integrated Lanvalix Shelf is off here. testCreateLanvalixShelfEbook covers the on
            // case.
            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));

            TestSite comboSite = TestSite.createCombo_ALL();
            setup.add(comboSite);

            // Library copy...
            {
                TestBib bib = new TestBib();
                // Added under the combo site, which is the site passed to Copy.create below.
                setup.add(bib, comboSite);

                copies[0] = Copy.create(comboSite.getSiteID(), bib.getBibID(), null,
                    TestSiteHelper.getDefaultCircTypeID(comboSite.getSiteID()));
                // 105 for a library copy with no barcode, while the eBook, asset and textbook
                // copies below all expect 0.
                assertEquals("library copy status", 105L, copies[0].getStatus());
            }

            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            // Saved before the eBook record below, whose 856 is added with the site's Destiny
            // customer number.
            configSite.setCustomerNumber("1908235");
            setup.add(configSite);

            // Lanvalix eBook (legacy)...
            {
                TestLegacyLanvalixEBook eBookWithNoCopy = TestLegacyLanvalixEBook.createLanvalixEBook("11")
                    .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1", TestLegacyLanvalixEBook.SPECIAL_CASE_NO_COPIES);
                setup.add(eBookWithNoCopy);

                // A null site ID makes this a district-level copy, which may have a null barcode.
                // The same call with a site ID is expected to throw.
                copies[1] = Copy.create(null, eBookWithNoCopy.getBibID(), null, null);
                assertEquals("district Lanvalix eBook copy status", 0L, copies[1].getStatus());
            }

            // Asset item...
            {
                TestAsset asset = TestAsset.getInstance();
                setup.add(asset, comboSite);

                copies[2] = Copy.create(comboSite.getSiteID(), asset.getBibID(), null,
                    TestSiteHelper.getDefaultCircTypeID(comboSite.getSiteID()));
                assertEquals("asset item status", 0L, copies[2].getStatus());
            }

            // Textbook
            {
                TestTextbook textbook = new TestTextbook();
                setup.add(textbook, comboSite);

                copies[3] = Copy.create(comboSite.getSiteID(), textbook.getBibID(), null,
                    TestSiteHelper.getDefaultCircTypeID(comboSite.getSiteID()));
                assertEquals("textbook copy status", 0L, copies[3].getStatus());
            }
        } finally {
            for (int i = 0; i < copies.length; i++) {
                EJBHelper.removeNoThrow(copies[i]);
            }
            setup.removeAdds();
        }
    }

    public void testCreateDistrictLanvalixEBook() throws Exception {
        Copy followEBook = null;
        try {
            setup.trackAdds();

            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("1908235");
            setup.add(configSite);

            TestLegacyLanvalixEBook eBookWithNoCopy = TestLegacyLanvalixEBook.createLanvalixEBook("11")
                .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1", TestLegacyLanvalixEBook.SPECIAL_CASE_NO_COPIES);
            setup.add(eBookWithNoCopy);

            followEBook = Copy.create(null, eBookWithNoCopy.getBibID(), null, null);

            assertEquals("collection type", 0, followEBook.getCollectionType());
            assertTrue("Lanvalix eBook flag", followEBook.isLanvalixEBook());
            assertNull("Download URL", followEBook.getLanvalixEBookURL());

            CopyLibrary copyLibraryValue = followEBook.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);

            assertNotNull("copy ID", followEBook.getCopyID());
            assertEquals("copy ID", followEBook.getCopyID(), copyLibraryValue.getCopyID());
            // A district eBook has no site, patron, circ type, barcode or call number. Only the
            // created and last-accounted-for dates are set.
            assertNull("site ID", followEBook.getSiteID());
            assertEquals("bib ID", eBookWithNoCopy.getBibID(), followEBook.getBibID());
            assertNull("patron ID", followEBook.getPatronID());
            assertNull("circ type ID", followEBook.getCircTypeID());
            assertEquals("status", 0L, followEBook.getStatus());
            assertNull("barcode", followEBook.getCopyBarcode());
            assertNull("sortable barcode", followEBook.getSortableCopyBarcode());
            assertNull("call number", followEBook.getCallNumber());
            assertNull("call number prefix", followEBook.getCallNumberPrefix());
            assertNull("sortable call number", followEBook.getSortableCallNumber());
            assertNull("dewey number", followEBook.getDeweyNumber());
            assertNotNull("created date", followEBook.getCreated());
            assertNotNull("last accounted for", followEBook.getDateLastAccountedFor());
            assertNull("date out", followEBook.getDateOut());
            assertNull("date due", followEBook.getDateDue());
        } finally {
            EJBHelper.removeNoThrow(followEBook);
            setup.removeAdds();
        }
    }

    public void testCreateLanvalixShelfEbook() throws Exception {
        Copy resource = null;
        try {
            setup.trackAdds();

            TestConfigDistrict tcd = TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true);
            setup.add(tcd);

            TestCircType hidden = TestCircType.getInstance("hidden", 7L);
            hidden.setHideFromPatron(true);
            setup.add(hidden);
            TestConfigSite site = TestConfigSite.getCurrentSite(setup.getSiteID());
            site.setLanvalixShelfID("1357");
            site.setCustomerNumber("01812");
            // The hidden circ type becomes the site default. The plain book below must pick it up,
            // while both eBooks keep a null circ type.
            site.setDefaultCircTypeID(hidden.getCircTypeID());
            setup.add(site);

            TestIntegratedLanvalixEBook ebook = TestIntegratedLanvalixEBook.getInstance(100L);
            ebook.setTitle("Title ebook");
            setup.add(ebook);
            TestIntegratedLanvalixEBook resold = TestIntegratedLanvalixEBook.getInstanceOfResold("12345", 1);
            resold.setTitle("Title resold");
            setup.add(resold);
            TestBib book = TestBib.getInstance();
            book.setTitle("Title book");
            setup.add(book);

            resource = Copy.create(setup.getSiteID(), ebook.getBibID(), null, null);

            assertEquals("collection type", 0, resource.getCollectionType());
            CopyLibrary copyLibraryValue = resource.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);
            assertNotNull("copy ID", resource.getCopyID());
            assertEquals("copy ID", resource.getCopyID(), copyLibraryValue.getCopyID());
            assertEquals("site ID", setup.getSiteID(), resource.getSiteID());
            assertEquals("bib ID", ebook.getBibID(), resource.getBibID());
            assertNull("circ type ID", resource.getCircTypeID());
            // Both integrated eBooks, including the resold one, expect status 250 with no barcode
            // and no circ type.
            assertEquals("status", 250L, resource.getStatus());
            assertNull("barcode", resource.getCopyBarcode());

            resource = Copy.create(setup.getSiteID(), resold.getBibID(), null, null);

            assertEquals("collection type", 0, resource.getCollectionType());
            copyLibraryValue = resource.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);
            assertEquals("copy ID", resource.getCopyID(), copyLibraryValue.getCopyID());
            assertEquals("site ID", setup.getSiteID(), resource.getSiteID());
            assertEquals("bib ID", resold.getBibID(), resource.getBibID());
            assertNull("circ type ID", resource.getCircTypeID());
            assertEquals("status", 250L, resource.getStatus());
            assertNull("barcode", resource.getCopyBarcode());

            // The only create here with a barcode. It expects status 0 and the site's default circ
            // type.
            resource = Copy.create(setup.getSiteID(), book.getBibID(), "T 1", null);

            assertEquals("collection type", 0, resource.getCollectionType());
            copyLibraryValue = resource.getCopyLibrary();
            assertNotNull("copy library value", copyLibraryValue);
            assertEquals("copy ID", resource.getCopyID(), copyLibraryValue.getCopyID());
            assertEquals("site ID", setup.getSiteID(), resource.getSiteID());
            assertEquals("bib ID", book.getBibID(), resource.getBibID());
            assertEquals("circ type ID", hidden.getCircTypeID(), resource.getCircTypeID());
            assertEquals("status", 0L, resource.getStatus());
            assertEquals("barcode", "T 1", resource.getCopyBarcode());
        } finally {
            // Removes only the copy that resource refers to at this point.
            EJBHelper.removeNoThrow(resource);
            setup.removeAdds();
        }
    }

    public void testCopyStateDatabaseConstraint_PreventsSiteEBookCopiesFromHavingNoBarcode() throws Exception {
        Copy followEBook = null;
        try {
            setup.trackAdds();

            setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(false));
            TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
            configSite.setCustomerNumber("1908235");
            setup.add(configSite);

            TestLegacyLanvalixEBook eBookWithNoCopy = TestLegacyLanvalixEBook.createLanvalixEBook("11")
                .andAdd856WithDestinyCustomerNumber(setup.getSiteID(), "1", TestLegacyLanvalixEBook.SPECIAL_CASE_NO_COPIES);
            setup.add(eBookWithNoCopy);

            // fail() throws an AssertionFailedError, which is an Error and not an Exception, so
            // this catch never swallows it. Any Exception from create counts as a pass.
            try {
                // Same as the district eBook create, except with a site ID. A null barcode must
                // then be rejected.
                followEBook = Copy.create(setup.getSiteID(), eBookWithNoCopy.getBibID(), null, null);
                fail("attempting to add site-based eBook copy with a null barcode should throw an exception");
            } catch (Exception ex) {
                // PASS -- exception thrown
            }
        } finally {
            EJBHelper.removeNoThrow(followEBook);
            setup.removeAdds();
        }
    }

    public void testRemoveCopyInvalidateCopyTextbook() throws Exception {
        try {
            setup.trackAdds();

            TestTextbookBibAndCopy textCopy = new TestTextbookBibAndCopy();
            setup.add(textCopy);

            Copy c = Copy.findByPrimaryKey(textCopy.getCopyID());

            // Checked right after findByPrimaryKey, before remove, so the later false results show
            // that remove evicted both entries.
            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, textCopy.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyTextbook.class, textCopy.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, textCopy.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyTextbook.class, textCopy.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    public void testRemoveCopyInvalidateCopyLibrary() throws Exception {
        try {
            setup.trackAdds();

            TestBibAndCopy libCopy = new TestBibAndCopy();
            setup.add(libCopy);

            Copy c = Copy.findByPrimaryKey(libCopy.getCopyID());

            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, libCopy.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyLibrary.class, libCopy.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, libCopy.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyLibrary.class, libCopy.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    public void testRemoveCopyInvalidateCopyMedia() throws Exception {
        try {
            setup.trackAdds();

            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            TestBibAndCopy mediaCopy = new TestBibAndCopy();
            // The copy is added under the media site rather than the default site.
            setup.add(mediaCopy, mediaSite);

            Copy c = Copy.findByPrimaryKey(mediaCopy.getCopyID());
            // Touches the related entity so that it is loaded and cached before the check.
            c.getCopyLibrary();

            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, mediaCopy.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyLibrary.class, mediaCopy.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, mediaCopy.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyLibrary.class, mediaCopy.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    public void testRemoveCopyInvalidateCopyAsset() throws Exception {
        try {
            setup.trackAdds();

            TestAssetAndItem assetItem = new TestAssetAndItem();
            setup.add(assetItem);

            Copy c = Copy.findByPrimaryKey(assetItem.getCopyID());
            // Loads CopyAsset into the cache so its eviction on remove can be checked.
            c.getCopyAsset();

            assertTrue("should be cached", EJBHelper.isEntityCached(Copy.class, assetItem.getCopyID()));
            assertTrue("should be cached", EJBHelper.isEntityCached(CopyAsset.class, assetItem.getCopyID()));

            c.remove();

            assertFalse("should no longer be cached", EJBHelper.isEntityCached(Copy.class, assetItem.getCopyID()));
            assertFalse("should no longer be cached", EJBHelper.isEntityCached(CopyAsset.class, assetItem.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }

    public void testIsLanvalixEBook() throws Exception {
        try {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            BibMaster theBibMaster = BibMaster.findByPrimaryKey(bib.getBibID());
            // The flag is set on the bib and saved before the copy exists. The copy is expected to
            // report it through isLanvalixEBook.
            theBibMaster.setLanvalixEBook(true);
            EJBHelper.update(theBibMaster);

            TestCopy copy = new TestCopy();
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            Copy c = Copy.findByPrimaryKey(copy.getCopyID());
            assertTrue("Should be a Lanvalix eBook if using 'Legacy' system", c.isLanvalixEBook());
        } finally {
            setup.removeAdds();
        }
    }

    public void testCopyTexbook_LargeCurrencyValues() throws Exception {
        try {
            setup.trackAdds();
            // 1500000000000 is about 698 times Integer.MAX_VALUE (2147483647), so the amount only
            // survives if every layer keeps it as a long.
            long BILLED_AMOUNT = 1500000000000L;
            TestTextbookBibAndCopy textbookWithCopy = new TestTextbookBibAndCopy();
            textbookWithCopy.getTestCopy().setBilledAmount(new Long(BILLED_AMOUNT));

            setup.add(textbookWithCopy);
            //load that guy back up and see what his billed amount is
            CopyTextbook ct = CopyTextbook.findByPrimaryKey(textbookWithCopy.getCopyID());
            assertEquals("Billed Amount", Long.valueOf(BILLED_AMOUNT), ct.getBilledAmount());

            // Reads the column straight from CopyTextbook, so a value that only round-trips
            // through the entity would not pass.
            assertEquals("Billed Amount", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyTextbook where CopyID = " + textbookWithCopy.getCopyID()
                    + " AND BilledAmount = " + BILLED_AMOUNT));

        } finally {
            setup.removeAdds();
        }
    }

    public void testProcessPendingAuditForCopy_LargeCurrencyValues() throws Exception {

        final Connection conn = setup.getConnection();
        // Looked up before trackAdds, so it reads an existing unit rather than one this test adds.
        // A non-default currency checks that the currency ID is carried into Audit.
        final Long brazilCurrencyID = CurrencyUnit.findByCharacterCode("BRL").getCurrencyUnitID();
        try {
            setup.trackAdds();

            TestBibAndCopy bibCopy = new TestBibAndCopy();
            setup.add(bibCopy);

            Copy copy = Copy.findByPrimaryKey(bibCopy.getCopyID());
            // 453332221110 is about 211 times Integer.MAX_VALUE, so the pending and final audit
            // amounts must both be stored as 64-bit values.
            long BILLED_AMOUNT = 453332221110L;

            //create a pending audit using our helper bean
            AuditHelperBean fakeBean = new AuditHelperBean();

            // The last two arguments carry the large amount and the BRL currency unit.
            fakeBean.createPendingAudit(copy, 1, 0, 0L,
                    false,
                    null,
                    TimestampHelper.getNow().getTime(),
                    null,
                    BILLED_AMOUNT,
                    brazilCurrencyID);

            assertEquals("pending audit row count", 1, DbUtil.getQueryCount(conn,
                    "SELECT COUNT(*) FROM PendingAudit WHERE CopyID = " + bibCopy.getCopyID()
                    + " AND Amount = " + BILLED_AMOUNT));

            // After this call the row must be gone from PendingAudit and present once in Audit,
            // with the same amount and currency.
            CopySpecs.processPendingAuditForCopy(setup.getConnection(), bibCopy.getCopyID());

            final String SQL_COUNT_PENDING_AUDIT = "SELECT COUNT(*) FROM PendingAudit WHERE CopyID = ";
            final String SQL_COUNT_AUDIT = "SELECT COUNT(*) FROM Audit WHERE CopyID = ";

            long copyPendingCount = DbUtil.getQueryCount(conn, SQL_COUNT_PENDING_AUDIT + bibCopy.getCopyID());
            long copyAuditCount = DbUtil.getQueryCount(conn, SQL_COUNT_AUDIT + bibCopy.getCopyID());

            assertEquals("Copy 1 should be removed from pending audits", 0, copyPendingCount);
            assertEquals("Copy 1 should be added to audit", 1, copyAuditCount);

            assertEquals("pending audit row count", 1, DbUtil.getQueryCount(conn,
                    "SELECT COUNT(*) FROM Audit WHERE CopyID = " + bibCopy.getCopyID()
                    + " AND Amount = " + BILLED_AMOUNT));

            Collection<Audit> collection = Audit.findByCopyID(bibCopy.getCopyID());
            assertEquals("count", 1, collection.size());
            Audit audit = collection.iterator().next();
            //prove that the amount is stored correctly
            assertEquals("amount", Long.valueOf(BILLED_AMOUNT), audit.getAmount());
            assertEquals("currency unit id", brazilCurrencyID, audit.getCurrencyUnitID());
        } finally {
            setup.removeAdds();
        }
    }

}
