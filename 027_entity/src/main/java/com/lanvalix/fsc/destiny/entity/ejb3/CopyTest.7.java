package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestLegacyLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestLocation;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;

// Tests for copy handling: copy lookup, location search, Lanvalix eBook triggers and eBook URLs,
// automatic barcode assignment for copies and textbooks, and copy state constraints.
public final class CopyTest extends DestinyTestCase {
    // ~ Instance fields
    // ------------------------------------------------------------
    private Long siteID;
    /**
     * Shared by every test. Each test removes what it added in its finally block, so later tests
     * start from the same data.
     */
    private static EntityTestSetup setup;

    // ~ Methods
    // ----------------------------------------------------------------

    public void testLookupCopy() throws Exception {
        Long siteID = setup.getSiteID();
        TestBibAndCopy bc = new TestBibAndCopy();

        try {
            setup.add(bc, siteID);
            Copy copy;

            // everything exists...
            copy = CopySpecs.lookupCopy(bc.getCopyID());
            assertNotNull(copy);

            // nothing exists...
            copy = CopySpecs.lookupCopy(new Long(0));
            assertNull(copy);

            // With false, a missing copy gives null; with true, it must throw.
            copy = CopySpecs.lookupCopy(new Long(0), false);
            assertNull(copy);

            // fail() must raise something that the catch (Exception) below does not catch;
            // otherwise this check could never fail.
            try {
                copy = CopySpecs.lookupCopy(new Long(0), true);
                fail("no exception");
            } catch (Exception ex) {

            }
        } finally {
            setup.remove(bc);
        }
    }

    public void testFindByLocation() throws Exception {
        Long siteID = setup.getSiteID();
        TestTextbookBibAndCopy[] tbCopies = TestTextbookBibAndCopy
                .createArray(4);
        Long locationID = null;

        try {
            // A null location ID must give an empty, non-null collection. This is checked before
            // any location exists.
            Collection col = Copy.findCopiesByLocationID(locationID);
            assertNotNull(col);
            assertEquals(0, col.size());

            // add locations
            locationID = TestLocation.addLocation(siteID, "Location 1");

            // set location on some copies, all copies but the last
            // note tbCopies length is four, which means three has a locationID
            for (int x = 0; x < (tbCopies.length - 1); x++) {
                // The loop stops one short of the end, so of the four copies only three get the
                // location and the last has none, matching the count of 3 asserted below.
                tbCopies[x].getTestCopy().locationID = locationID;
            }
            // The location is set before the copies are added, so it is stored with them.
            setup.add(tbCopies, siteID);

            col = Copy.findCopiesByLocationID(locationID);
            assertNotNull(col);
            assertEquals(3, col.size());

            // copies should come back in insert order
            Iterator iter = col.iterator();
            // This relies on the finder returning copies in the order the array was added.
            Copy copy = (Copy) iter.next();
            assertEquals(tbCopies[0].getCopyID(), copy.getCopyID());
            copy = (Copy) iter.next();
            assertEquals(tbCopies[1].getCopyID(), copy.getCopyID());
            copy = (Copy) iter.next();
            assertEquals(tbCopies[2].getCopyID(), copy.getCopyID());
        } finally {
            setup.remove(tbCopies);
            // The location is removed only after the copies that were given it.
            TestLocation.removeLocation(locationID);
        }
    }

    public void testLanvalixEBookTrigger() throws Exception {

        BibMaster bib = null;
        Copy copy = null;
        try {
            // Everything added after trackAdds, including the district setting, is undone by
            // removeAdds in the finally block.
            setup.trackAdds();

            // ensure district flag is off
            setup.add(TestConfigDistrict.getInstance()
                    .andSetOnIntegratedLanvalixShelf(false));

            // test all possible ebook urls
            for (int i = 0; i < BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS.length; i++) {
                // Each defining string gets its own bib and copy, removed at the end of the
                // iteration, so a leftover from one string cannot satisfy the next.
                try {
                    bib = BibMaster.createBibMaster();
                    BibMarc marc = new BibMarc(4);
                    marc.addTag(marc.createSubfieldTag(856, ' ', ' ',
                        new Subfield('u',
                                BibMarc.LANVALIX_EBOOKS_DEFINING_STRINGS[i])));

                    bib.updateMARCData(marc);
                    // The bib must be persisted with the URL before the copy is created, because
                    // the copy's eBook flag is read at creation.
                    bib = (BibMaster) EJBHelper.update(bib); // persist bib

                    copy = Copy.create(siteID, bib.getBibID(), RandomHelper
                            .getBarcodeCopy(), setup.getDefaultCircTypeID(),
                        true);

                    assertEquals("lanvalix ebook", true, copy.isLanvalixEBook());

                    // removed the url
                    marc.deleteTag(856);
                    bib.updateMARCData(marc);
                    bib = (BibMaster) EJBHelper.update(bib); // persist bib

                    // the lanvalix ebook flag comes from triggers,
                    // so update copy from db
                    copy = Copy.findByPrimaryKey(copy.getCopyID());
                    assertEquals("lanvalix ebook", false, copy.isLanvalixEBook());
                } finally {
                    // The copy is removed before the bib it was created on. removeNoThrow keeps a
                    // cleanup error from hiding an assertion failure.
                    EJBHelper.removeNoThrow(copy);
                    EJBHelper.removeNoThrow(bib);
                }
            }
        } finally {
            setup.removeAdds();
        }
    }

    public void testCopyEBookURL() throws Exception {
        Copy copy = null;
        TestConfigSite configSite = null;
        TestLegacyLanvalixEBook eBook = null;
        try {
            setup.trackAdds();

            // ensure district flag is off
            setup.add(TestConfigDistrict.getInstance()
                    .andSetOnIntegratedLanvalixShelf(false));
            configSite = TestConfigSite.getCurrentSite(siteID);
            configSite.setCustomerNumber("5917271");
            setup.add(configSite);

            // add a normal lanvalix ebook, with a distirct customer number
            eBook = TestLegacyLanvalixEBook
                    .createLanvalixEBook("35")
                    .andAdd856WithDestinyCustomerNumber(
                            siteID,
                            "5",
                            new TestLegacyLanvalixEBook.TestLegacyLanvalixEBookCopy[] { TestLegacyLanvalixEBook
                                    .createCopyAvailableInDestinyAndFDR() });
            setup.add(eBook);

            copy = Copy.findByPrimaryKey(eBook.getCopyID(0, 0));

            // should be null
            assertNull(copy.getLanvalixEBookURL());

            // set lanvalix ebook url
            copy.setLanvalixEBookURL("klsahdfhdfs");
            // The entity returned by update replaces the old reference, and later calls use it.
            copy = (Copy) EJBHelper.update(copy);

            // check value was persisted
            assertEquals(
                1L,
                DbUtilCommon.getQueryCount(setup.getConnection(),
                    " SELECT COUNT(*) FROM Copy WHERE copyID = "
                            + eBook.getCopyID(0, 0)
                            + " AND lanvalixEBookURL LIKE 'klsahdfhdfs'"));

            // set the url via db
            setup
                    .executeUpdate("UPDATE Copy SET lanvalixEBookURL='testurl' WHERE copyID = "
                            + eBook.getCopyID(0, 0));

            // clear entity cache
            EJBHelper.invalidateEntityCache(Copy.class);

            // fetch copy
            copy = Copy.findByPrimaryKey(copy.getCopyID());

            // check that value was persisted
            assertEquals("testurl", copy.getLanvalixEBookURL());

            // set a very long lanvalix ebook url
            String bigString = RandomHelper.getChars(5600);
            // 5600 characters checks that a long URL is kept whole after update.
            copy.setLanvalixEBookURL(bigString);
            copy = (Copy) EJBHelper.update(copy);

            // check that we haven't truncated the value
            assertEquals("should not be truncated", bigString, copy
                    .getLanvalixEBookURL());

        } finally {
            setup.removeAdds();
        }

    }

    public void testAddCopyWithNextHighestBarcodeWithLanvalixClassic()
            throws Exception {
        TestBib bib = new TestBib();
        Copy copy = null;
        Long siteID = setup.getSiteID();
        try {

            setup.add(bib, siteID);

            // The expected value is computed before the create, with nothing added in between, so
            // auto-assign type 0 should hand out exactly this barcode.
            Barcode expectedBarcode = BarcodeHelper
                    .getNextHighestCopyBarcode(setup.getConnection(), siteID,
                        null, 1, 0, 0, null);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 0, true);

            assertEquals("Wrong barcode added", expectedBarcode
                    .getDisplayable(), copy.getCopyBarcode());
        } finally {
            setup.remove(bib);
        }
    }

    public void testAddCopyWithNextAvailableBarcode() throws Exception {
        TestBib bib = new TestBib();
        TestCopy testCopy = new TestCopy();
        Copy copy = null;
        Long siteID = setup.getSiteID();
        try {

            setup.add(bib, siteID);

            Barcode expectedBarcode = BarcodeHelper
                    .getNextHighestCopyBarcode(setup.getConnection(), siteID,
                        null, 1, 0, 0, null);

            // The barcode after the expected one is taken first, leaving the expected one as a
            // gap. Mode 1 must fill that gap rather than move past the taken barcode.
            testCopy.barcode = expectedBarcode.getNextBarcode()
                    .getDisplayable();

            TestCopyHelper.addCopy(siteID, bib, testCopy);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 1, true);

            assertEquals("Wrong barcode added", expectedBarcode
                    .getDisplayable(), copy.getCopyBarcode());
        } finally {
            setup.remove(bib);
        }
    }

    public void testAddCopyWithNextAvailableBarcodeWithStartingAt()
            throws Exception {
        TestBib bib = new TestBib();
        TestCopy testCopy = new TestCopy();
        Long siteID = setup.getSiteID();

        try {

            setup.add(bib, siteID);

            Barcode t1 = BarcodeHelper.getNextHighestCopyBarcode(setup
                    .getConnection(), siteID, null, 1, 0, 0, null);
            Barcode t2 = t1.getNextBarcode();
            Barcode t3 = t2.getNextBarcode();
            testCopy.barcode = t2.getDisplayable();

            TestCopyHelper.addCopy(siteID, bib, testCopy);

            // The search starts at t2, which is taken, so the result is t3. t1 is below the
            // starting point and is ignored even though it is free.
            Copy copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 1, t2, true);

            assertEquals("Wrong barcode added", t3.getDisplayable(), copy
                    .getCopyBarcode());

        } finally {

            // The copy is removed before the bib it was added to.
            setup.remove(testCopy);
            setup.remove(bib);
        }

    }

    /**
     * Runs the same check for both textbook prefixes.
     */
    public void testAddCopyWithNextAvailableTextbookBarcode() throws Exception {
        impl_AddCopyWithNextAvailableTextbookBarcode("X ");
        impl_AddCopyWithNextAvailableTextbookBarcode("T ");
    }

    private void impl_AddCopyWithNextAvailableTextbookBarcode(
            String preferredLanvalixClassicTextbookPrefix) throws Exception {
        TestTextbook bib = new TestTextbook();
        TestCopyTextbook testCopy = new TestCopyTextbook();
        Copy copy = null;
        Long siteID = setup.getSiteID();

        // The snapshot is taken before the setters below run, so it holds the original site
        // settings; they are written back in the finally block even if an assertion fails.
        ConfigSite configSite = ConfigSite.findByPrimaryKey(siteID);
        ConfigSiteVO originalValue = configSite.getConfigSiteValue();
        originalValue.resetDirtyFlags(true);

        try {
            // The library symbology is changed first so that a barcode built from it could not
            // start with the textbook prefix.
            configSite.setLibrarySymbologyCode(3);
            configSite.setLibrarySymbologyPrefix("123");
            configSite.setLibrarySymbologyTotalLength(14);
            configSite.setPreferredLanvalixClassicTextbookPrefix(BarcodeHelper
                    .buildPreferredLanvalixClassicTextbookPrefixFlag(preferredLanvalixClassicTextbookPrefix));
            configSite = (ConfigSite) EJBHelper.update(configSite);
            setup.add(bib, siteID);

            Barcode x1 = BarcodeHelper.getNextHighestTextbookBarcode(setup
                    .getConnection(), siteID, null, 1, 0, false,
                preferredLanvalixClassicTextbookPrefix);

            Barcode x2 = x1.getNextBarcode();
            testCopy.barcode = x2.getDisplayable();
            TestCopyHelper.addCopy(siteID, bib, testCopy);

            // Mode 1 fills the gap at x1 because x2 is already taken.
            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 1, true);

            assertEquals("Wrong barcode added", x1.getDisplayable(), copy
                    .getCopyBarcode());

            // The library prefix is set to "123" above, so this prefix check shows that the
            // textbook definition produced the barcode, not the library one.
            assertTrue("Make sure textbook symbology definition was used", copy
                    .getCopyBarcode().startsWith(
                        preferredLanvalixClassicTextbookPrefix));

        } finally {
            // The site configuration is restored before the test rows are removed.
            configSite.setConfigSiteValue(originalValue);
            configSite = (ConfigSite) EJBHelper.update(configSite);
            setup.remove(testCopy);
            setup.remove(bib);
        }
    }

    public void testAddCopyWithNextHighestTextbookBarcode() throws Exception {
        impl_AddCopyWithNextHighestTextbookBarcode("X ");
        impl_AddCopyWithNextHighestTextbookBarcode("T ");
    }

    private void impl_AddCopyWithNextHighestTextbookBarcode(
            String preferredLanvalixClassicTextbookPrefix) throws Exception {
        TestTextbook bib = new TestTextbook();
        TestCopyTextbook testCopy = new TestCopyTextbook();
        Copy copy = null;

        try {
            setup.trackAdds();
            // A separate textbook site is used, so the shared site's configuration is never
            // changed; removeAdds drops it along with its configuration.
            TestSiteTextbook textbookSite = new TestSiteTextbook();
            setup.add(textbookSite);
            TestConfigSite configSite = TestConfigSite
                    .getInstance(textbookSite.getSiteID());
            configSite.setPreferredLanvalixClassicTextbookPrefix(BarcodeHelper
                    .buildPreferredLanvalixClassicTextbookPrefixFlag(preferredLanvalixClassicTextbookPrefix));
            setup.add(configSite, textbookSite);

            setup.add(bib, textbookSite);
            Barcode x1 = BarcodeHelper.getNextHighestTextbookBarcode(setup
                    .getConnection(), textbookSite.getSiteID(), null, 1, 0,
                false, preferredLanvalixClassicTextbookPrefix);
            Barcode x2 = x1.getNextBarcode();
            Barcode x3 = x2.getNextBarcode();
            testCopy.barcode = x2.getDisplayable();
            TestCopyHelper.addCopy(textbookSite.getSiteID(), bib, testCopy);

            // Mode 0 continues past the highest barcode in use. With x1 free and x2 taken, the
            // next highest is x3, even though x1 is still open.
            copy = Copy.create(textbookSite.getSiteID(), bib.ID, setup
                    .getDefaultCircTypeID(), 0, true);

            assertEquals("Wrong barcode added", x3.getDisplayable(), copy
                    .getCopyBarcode());

        } finally {
            // The copy added through the helper is removed before removeAdds drops the bib and
            // site it belongs to.
            setup.remove(testCopy);
            setup.removeAdds();
        }
    }

    public void testAddCopyWithNextHighestBarcodeWithMod10() throws Exception {
        TestBib bib = new TestBib();
        Copy copy = null;
        Long siteID = setup.getSiteID();

        ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
        ConfigSiteVO saveValue = cs.getConfigSiteValue();
        saveValue.resetDirtyFlags(true);

        String prefix = "1234";
        int barcodeLength = 14;
        int symbology = 3;

        try {

            // The symbology settings are saved before the expected barcode is computed, and the
            // same prefix, code and length are passed explicitly to the helper.
            cs.setLibrarySymbologyTotalLength(barcodeLength);
            cs.setLibrarySymbologyPrefix(prefix);
            cs.setLibrarySymbologyCode(symbology);
            cs = (ConfigSite) EJBHelper.update(cs);

            setup.add(bib, siteID);

            Barcode expectedBarcode = BarcodeHelper.getNextHighestCopyBarcode(
                setup.getConnection(), siteID, prefix, symbology,
                barcodeLength, 0, null);

            copy = Copy.create(siteID, bib.ID, setup
                    .getDefaultCircTypeID(), 0, true);

            assertEquals("Wrong barcode added", expectedBarcode
                    .getDisplayable(), copy.getCopyBarcode());
        } finally {
            setup.remove(bib);
            // The configuration is put back after the bib is removed, and even if an assertion
            // failed.
            cs.setConfigSiteValue(saveValue);
            cs = (ConfigSite) EJBHelper.update(cs);
        }
    }

    /**
     * Five threads each create 10 copies on one bib with auto-assign type 1, so 50 barcodes are
     * handed out concurrently; any exception from a create counts as an error.
     */
    public void testAddCopyAssignBarocdeConcurrency() throws Exception {
        TestBib bib = new TestBib();
        Long siteID = setup.getSiteID();
        Long circTypeID = setup.getDefaultCircTypeID();
        try {
            setup.add(bib, siteID);

            PoundAddCopyWithAutoAssignBarcode[] threads = new PoundAddCopyWithAutoAssignBarcode[5];

            boolean done = false;
            while (!done) {
                // Threads are built only on the first pass; each starts itself in its constructor.
                if (threads[0] == null) {
                    for (int i = 0; i < threads.length; i++) {
                        threads[i] = new PoundAddCopyWithAutoAssignBarcode(
                            siteID, bib.ID, circTypeID, 1);
                    }
                }

                // All threads count as done only when every one has finished; the check stops at
                // the first unfinished thread.
                done = true;
                for (int i = 0; (i < threads.length) && done; i++) {
                    done = threads[i].done;
                }
                // Polls every 100 ms until all threads finish.
                MiscHelper.sleep(100);
            }

            int numErrors = 0;
            for (int i = 0; i < threads.length; i++) {
                numErrors += threads[i].numErrors;
            }
            assertEquals("Did not expect any add errors", 0, numErrors);
        } finally {
            setup.remove(bib);
        }
    }

    public void testConstraint_copy_copystate_check() throws Exception {
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        try {
            setup.add(bibCopy);

            // With an ordinary status, clearing the barcode must be refused with an SQLException;
            // the second update below succeeds because it also sets status 105.
            String sql = "UPDATE Copy SET CopyBarcode = NULL, "
                    + "SortableCopyBarcode = NULL WHERE CopyID ="
                    + bibCopy.getCopyID();
            try {
                DbUtil.executeUpdate(setup.getConnection(), sql);
                fail("Expected constraint to prevent copy barcode being set "
                        + "to NULL unless status is InTransit");
            } catch (SQLException se) {
                // we expect this to blow up
            }
            sql = "UPDATE Copy SET CopyBarcode = NULL, Status = 105"
                    + " WHERE CopyID = "
                    + bibCopy.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

        } finally {
            setup.remove(bibCopy);
        }
    }

    /**
     * Each update runs against the row as the previous statement left it, and a rejected update
     * changes nothing. So after 104 is refused the status stays 108, after 103 is refused it stays
     * 100, and the update at 570 nulls the site of a copy whose status is still 100.
     */
    public void testConstraint_copy_copystate_check_textbook() throws Exception {
        TestTextbookBibAndCopy textbook = new TestTextbookBibAndCopy();
        try {
            setup.trackAdds();
            setup.add(textbook);

            String sql = "UPDATE Copy SET CopyBarcode = NULL, status=105"
                    + ", SortableCopyBarcode = NULL "
                    + "WHERE CopyID =" + textbook.getCopyID();

            // should work if status is 105
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // is allowed with status 200 also
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=200"
                    + ", SortableCopyBarcode = NULL "
                    + "WHERE CopyID =" + textbook.getCopyID();

            DbUtil.executeUpdate(setup.getConnection(), sql);

            // is allowed with status 0

            sql = "UPDATE Copy SET CopyBarcode = NULL, status=0"
                    + ", SortableCopyBarcode = NULL "
                    + "WHERE CopyID =" + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);
            // is allowed with status 108
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=108"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // A NULL barcode is rejected for statuses 104 and 103 here but accepted for 105, 200,
            // 0, 108 and 100, so reordering these statements changes which status each later one
            // starts from.
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=104"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();

            // should not work if status is OutForRepairs
            try {
                DbUtil.executeUpdate(setup.getConnection(), sql);
                fail("Expected constraint to prevent copy barcode being set "
                        + "to NULL when status is out for repairs");
            } catch (SQLException se) {
                // we expect this to blow up
            }
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=100"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();

            DbUtil.executeUpdate(setup.getConnection(), sql);
            
            
            sql = "UPDATE Copy SET CopyBarcode = NULL, status=103"
                + ", SortableCopyBarcode = NULL "
                + "WHERE CopyID =" + textbook.getCopyID();

            // should not work if status is On Order
            try {
                DbUtil.executeUpdate(setup.getConnection(), sql);
                fail("Expected constraint to prevent copy barcode being set "
                        + "to NULL when status is on Order");
            } catch (SQLException se) {
                // we expect this to blow up
            }

            // should work if site is null
            sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, "
                    + "SortableCopyBarcode = NULL WHERE CopyID ="
                    + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // should work if status is 105 and site is null
            sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, "
                    + "Status = 105 WHERE CopyID = "
                    + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

            // should work if status is 200 and site is null
            sql = "UPDATE Copy SET CopyBarcode = NULL, siteID = null, "
                    + "Status = 200 WHERE CopyID = "
                    + textbook.getCopyID();
            DbUtil.executeUpdate(setup.getConnection(), sql);

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This class automatically starts itself when the constructor is called.
     */
    private static final class PoundAddCopyWithAutoAssignBarcode extends Thread {
        int numErrors = 0;

        boolean done = false;

        Long siteID = null;

        Long bibID = null;

        Long circTypeID = null;

        int autoAssignType = 1;

        PoundAddCopyWithAutoAssignBarcode(Long siteID, Long bibID,
                Long circTypeID, int autoAssignType) throws Exception {
            this.siteID = siteID;
            this.bibID = bibID;
            this.circTypeID = circTypeID;
            this.autoAssignType = autoAssignType;
            start();
        }

        @Override
        public void run() {
            // Ten creates per thread.
            for (int i = 0; i < 10; i++) {
                try {
                    Copy copy = Copy.create(siteID, bibID, circTypeID,
                        autoAssignType, true);
                    System.out.println("Added copy: " + copy.getCopyBarcode());

                } catch (Exception ex) {
                    ex.printStackTrace();
                    numErrors++;
                }
            }
            // Set after all 10 attempts, whether or not any of them failed.
            done = true;
        }
    }
}
