package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb.AutoEntityTestHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.Barcode;
import com.lanvalix.fsc.destiny.util.BarcodeHelper;
import com.lanvalix.fsc.destiny.util.CallNumber;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.xml.CopyAssetXML;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.CreateException;

/**
 * Tests for the Copy entity against a live database: sortable data repair, barcode uniqueness,
 * synchronized creation, composite subtype rows and the CopyArchive trigger. Cleanup is done in
 * finally blocks, usually through trackAdds and removeAdds, so rows made by a test are removed
 * even when an assertion fails.
 */
public final class CopyTest extends DestinyTestCase {

    private Long siteID;

    /**
     * Shared fixture that supplies the connection, the site, default circ types and cleanup for
     * every test.
     */
    private static EntityTestSetup setup;

    /**
     * Test the scenario when the copy's sortable data needs to be updated.
     */
    public void testUpdateSortable() throws Exception {
        Timestamp YESTERDAY = TimestampHelper.getYesterday();
        TestBibAndCopy tbc = new TestBibAndCopy();

        Connection conn = setup.getConnection();

        try {
            setup.trackAdds();
            // The call number is set explicitly so the prefix, Dewey number and sortable form can
            // be compared with the values derived from it.
            tbc.setCallNumber("[FIC] r/123.4564512345 qw/qw/e");
            setup.add(tbc);

            // Tinker with the copy
            DbUtil.executeUpdate(conn, "UPDATE Copy \n" + "SET " + "SortableCopyBarcode='BOGUS', "
                    + "CallNumberPrefix='A E'," + "DeweyNumber=691.1234, " + "SortableCallNumber='A', " + "Updated="
                    + TimestampHelper.makeLiteralForDatabase(YESTERDAY) + " \n" + "WHERE CopyID ="
                    + tbc.getCopyID());

            // Clear the cache
            EJBHelper.invalidateEntityCache(Copy.class, tbc.getCopyID());

            // Do the Update with the SortableData
            Copy c = Copy.findByPrimaryKey(tbc.getCopyID());
            c.updateSortableData();
            c = (Copy)EJBHelper.update(c);

            // Clear the cache again
            EJBHelper.invalidateEntityCache(Copy.class, tbc.getCopyID());

            Copy copy = Copy.findByPrimaryKey(tbc.getCopyID());
            // Expected values come from the original call number of the test copy, not from the
            // bogus values written above.
            CallNumber orgCallNumber = tbc.getTestCopy().getCallNumberInfo();

            // Sortable data is derived, so repairing it must not count as a user edit and must not
            // move the Updated time.
            assertEquals("The updated time should not be changed.", YESTERDAY, copy.getUpdated());
            assertEquals("The Copy barcode should have been fixed.",
                    new Barcode(tbc.getBarcode(), 2, Barcode.PREFERRED_TEXTBOOK_PREFIX_UNUSED).getSortable(),
                    copy.getSortableCopyBarcode());
            assertEquals("The sortable call number should have been fixed.", tbc.getSortableCallNumber(),
                    copy.getSortableCallNumber());
            assertEquals("The dewey number should have been fixed.",
                    new Double(orgCallNumber.getDeweyNumberAsBigDecimal().doubleValue()),
                    new Double(copy.getDeweyNumber().doubleValue()));
            assertEquals("The prefix should have been fixed.", orgCallNumber.getCallNumberPrefix(),
                    copy.getCallNumberPrefix());
        } finally {
            setup.removeAdds();
        }
    }

    public void testAddCopyWithNextAvailableBarcodeWithLanvalixClassic() throws Exception {
        TestBib bib = new TestBib();

        TestCopy testCopy = new TestCopy();
        Copy copy = null;
        Long siteID = setup.getSiteID();

        try {
            setup.add(bib, siteID);

            // get next available (T-1)
            Barcode expectedBarcode = BarcodeHelper.getNextHighestCopyBarcode(setup.getConnection(), siteID, null, 1, 0,
                    0, null);

            testCopy.barcode = expectedBarcode.getDisplayable();

            TestCopyHelper.addCopy(siteID, bib, testCopy);

            expectedBarcode.increment();

            // add copy with next available (get next T-2)
            copy = Copy.create(siteID, bib.ID, setup.getDefaultCircTypeID(), 1, true);

            assertEquals("Wrong barcode added", expectedBarcode.getDisplayable(), copy.getCopyBarcode());

        } finally {
            // Only the test copy and the bib are removed here; the copy made by Copy.create is not
            // added through setup.
            setup.remove(testCopy);
            setup.remove(bib);
        }

    }

    public void testDuplicateBarcodesOnCreate() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestCopy[] copy = TestCopy.createArray(2);

        try {
            setup.trackAdds();
            setup.add(bib);

            // set duplicates
            for (int i = 0; i < copy.length; i++) {
                copy[i].setBarcode("T 1");
            }

            copy[0].ID = Copy.create(siteID, bib.ID, copy[0].getBarcode(), setup.getCircTypeRegular(siteID))
                    .getCopyID();
            try {
                copy[1].ID = Copy.create(siteID, bib.ID, copy[1].getBarcode(), setup.getCircTypeRegular(siteID))
                        .getCopyID();
                fail("Expected to throw a CreateException because the barcodes are duplicates");
            } catch (CreateException ex) {
                // success...
            }

        } finally {
            setup.remove(copy);
            // removeAdds runs after the explicit remove, for rows that were tracked while setting
            // up the bib.
            setup.removeAdds();
        }
    }

    public void testDuplicateBarcodesOnEdit() throws Exception {

        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestCopy[] copy = TestCopy.createArray(2);
        Copy c;

        copy[0].setBarcode("T 1");
        copy[1].setBarcode("T 2");

        try {
            setup.trackAdds();

            setup.add(bib);
            TestCopyHelper.addCopies(siteID, bib, copy);

            c = Copy.findByPrimaryKey(copy[1].ID);
            try {
                // Lower case "t 1" is expected to clash with the existing "T 1", so the uniqueness
                // check on edit must ignore case as well.
                c.setCopyBarcode("t 1");
                c = (Copy)EJBHelper.update(c);
                fail("Expected to throw a RemoteException because we " + "are attempting to duplicate a barcode");
            } catch (RuntimeException ex) {
                // success...
            }

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    public void testCreateCopyWithNullBarcode() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();

        TestCopy copy = new TestCopy();
        copy.setBarcode(null);

        try {
            setup.trackAdds();

            setup.add(bib);
            Copy c = Copy.create(siteID, bib.ID, copy.getBarcode(), setup.getCircTypeRegular(siteID));
            copy.ID = c.getCopyID();

            // Test that the call to getStatus automatically handles the status.
            // Since the copy has no barcode, it cannot be STATUS_AVAILABLE.
            // It should automatically be changed to STATUS_INTRANSIT.
            assertEquals("Status should automatically be set to InTransit if we give it a null barcode",
                    105L, c.getStatus());

            try {
                c.setStatus(0L);
                c = (Copy)EJBHelper.update(c);
                fail("Should not be able to set STATUS_AVAILABLE on a copy with no barcode");
            } catch (Exception ex) {
                // Expected exception. Cannot have status "available" if there is no barcode.
            }

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    public void testCreateTextbookCopyWithNullBarcode() throws Exception {
        Long siteID = setup.getSiteID();
        TestTextbook bib = new TestTextbook();

        TestCopyTextbook copy = new TestCopyTextbook();
        copy.setBarcode(null);

        try {
            setup.trackAdds();

            setup.add(bib);
            Copy c = Copy.create(siteID, bib.ID, copy.getBarcode(), null);
            copy.ID = c.getCopyID();

            // Test that the call to getStatus automatically handles the status.
            // A textbook copy with no barcode should be STATUS_AVAILABLE.
            assertEquals("Status should automatically be set to Available if we give it a null barcode",
                    0L, c.getStatus());

        } finally {
            setup.remove(copy);
            setup.removeAdds();
        }
    }

    public void testCreateCopyScynchonization() throws Exception {

        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();

        try {
            setup.add(bib);

            // First, set a "testingWaitToCreateCopy" system property, so that we have time
            // to attempt to create a copy before the first creation completes.
            setup.setTestingSystemProperty("testingWaitToCreateCopy", "1000");

            CopyCreateThread[] ccThreads = new CopyCreateThread[] {
                    new CopyCreateThread(siteID, bib.ID, "T 1", this.setup.getDefaultCircTypeID()),
                    new CopyCreateThread(siteID, bib.ID, "t 1", this.setup.getDefaultCircTypeID()) };
            Thread[] threads = new Thread[] { new Thread(ccThreads[0]), new Thread(ccThreads[1]), };

            // launch two threads in simultaneous bid to create a copy with the same
            // barcode. Due to synchronization, this must not be allowed.
            for (int i = 0; i < threads.length; i++) {
                threads[i].start();
            }

            int count = 10;
            // Polls once a second while either thread still reports -1. The short-circuit means
            // count drops only while waiting, so count ends below zero only after all ten polls
            // are used up, roughly ten seconds.
            while ((ccThreads[0].getRc() == -1 || ccThreads[1].getRc() == -1) && count-- > 0) {
                Thread.sleep(1000);
            }
            // timed out?
            if (count < 0) {
                fail("Race condition for CopyCreateThreads never occured");
                // fail throws, so the test stops here whether or not the return is present.
                return; // unreachable
            }

            // Exactly one thread must return 0 and the other 2. Both 0 or both 2 means the two
            // creates were not serialized against each other.
            if (!((ccThreads[0].getRc() == 0) && (ccThreads[1].getRc() == 2)
                    || (ccThreads[1].getRc() == 0) && (ccThreads[0].getRc() == 2))) {
                fail("Either both threads succeeded, or both failed.");
                return; // unreachable
            }

        } finally {
            setup.remove(bib);
            // Removed in finally so later tests are not slowed by the create delay, even when this
            // test fails.
            setup.removeTestingSystemProperty("testingWaitToCreateCopy");

        }
    }

    public void testAssetFields() throws Exception {
        TestAssetAndItem tbc = new TestAssetAndItem();
        tbc.item.copyAssetValue.setCondition(0);
        try {
            setup.add(tbc);
            TestCopyHelper.updateCopyAssetXML(tbc.item,
                    new CopyAssetXML(AssetTemplate.findRootNode().getAssetTemplateHierarchyValue()));

            Copy copy = Copy.findByPrimaryKey(tbc.getCopyID());
            CopyAsset copyAsset = copy.getCopyAsset();
            AutoEntityTestHelper.autoTestintField(setup.getConnection(), copyAsset, tbc.getCopyID(), new Integer(0),
                    false, "CopyAsset", "CopyID", "Condition", "Condition");

        } finally {
            setup.remove(tbc);
        }
    }

    public void testAddTextbookCopyNoBarcodeOnlyInTrasitLostAndAvailable() throws Exception {
        TestTextbook text = new TestTextbook();
        TestCircType ct = TestCircType.getInstance();
        Copy copy;
        try {
            setup.add(ct);
            setup.add(text);
            copy = Copy.create(siteID, text.ID, RandomHelper.getBarcodeCopy(), ct.getCircTypeID());
            CopyVO value = copy.getCopyValue();
            // The same value object is reused for each status. The barcode must stay null after
            // every setCopyValue call.
            value.setCopyBarcode(null);
            value.setSiteID(null);
            value.setStatus(0L);
            copy.setCopyValue(value);
            assertNull("copy barcode", copy.getCopyBarcode());
            value.setStatus(105L);
            copy.setCopyValue(value);
            assertNull("copy barcode", copy.getCopyBarcode());
            value.setStatus(200L);
            // A lost date is set together with status 200 so that the value is consistent when it
            // is applied.
            value.setDateLost(TimestampHelper.getNow());
            copy.setCopyValue(value);
            assertNull("copy barcode", copy.getCopyBarcode());

        } finally {
            setup.remove(text);
            setup.remove(ct);
        }

    }

    /**
     * There is a Composite pattern with the Copy entity and the CopySubType. This patern means that
     * one can get a Copy and extract a VO and get all the attributes.
     * 
     * Create three Copies so that all three types are created with the respective DetailVO data.
     * 
     * 1. Library 2. Asset 3. Textbook
     * 
     */
    public void testCompositeCopyCreate() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestTextbook tex = new TestTextbook();
        TestAsset asset = TestAsset.getInstance();
        Copy copy = null;
        Long copyID = null;
        try {
            setup.trackAdds();
            setup.add(asset);
            setup.add(bib);
            setup.add(tex);

            copy = Copy.create(siteID, bib.ID, RandomHelper.getBarcodeCopy(), null);
            copyID = copy.getCopyID();
            // The bib type alone decides which subtype row Create makes. Each copy must have
            // exactly one row in its own subtype table and none in the other two.
            assertEquals("CopyLibrary was created", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyLibrary WHERE CopyID = " + copyID));
            assertNotNull(copy.getCopyLibrary());
            assertNull(copy.getCopyTextbook());
            assertNull(copy.getCopyAsset());
            // Deleting the copy must also delete its subtype row; the count below checks this.
            EJBHelper.delete(copy);
            assertEquals("CopyLibrary was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyLibrary WHERE CopyID = " + copyID));

            copy = Copy.create(siteID, asset.getBibID(), RandomHelper.getBarcodeCopy(), null);
            copyID = copy.getCopyID();
            assertEquals("CopyAsset was created", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyAsset WHERE CopyID = " + copyID));
            assertNull(copy.getCopyLibrary());
            assertNull(copy.getCopyTextbook());
            assertNotNull(copy.getCopyAsset());
            EJBHelper.delete(copy);
            assertEquals("CopyAsset was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyAsset WHERE CopyID = " + copyID));

            copy = Copy.create(siteID, tex.ID, RandomHelper.getBarcodeCopy(), null);
            copyID = copy.getCopyID();
            assertEquals("CopyTextbook was created", 1, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyTextbook WHERE CopyID = " + copyID));
            assertNull(copy.getCopyLibrary());
            assertNotNull(copy.getCopyTextbook());
            assertNull(copy.getCopyAsset());
            EJBHelper.delete(copy);
            assertEquals("CopyTextbook was deleted", 0, DbUtil.getQueryCount(setup.getConnection(),
                    "SELECT COUNT(*) FROM CopyTextbook WHERE CopyID = " + copyID));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Get the Copy entity attributes from the master (base class) and the subclasses CopyLibrary, CopyAsset and
     * CopyTextbook.
     * 
     */
    public void testCompositeCopyGetter() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib bib = new TestBib();
        TestTextbook tex = new TestTextbook();
        TestAsset asset = TestAsset.getInstance();
        Copy copy = null;
        // The same barcode is reused for all three copies; this works only because each copy is
        // deleted before the next is created, since a duplicate barcode makes Copy.create throw
        // CreateException.
        String COPY_BARCODE = RandomHelper.getBarcodeCopy();
        String TEXT = RandomHelper.getChars(5);

        try {
            setup.trackAdds();
            setup.add(asset);
            setup.add(bib);
            setup.add(tex);

            copy = Copy.create(siteID, bib.ID, COPY_BARCODE, null);
            CopyLibrary cl = copy.getCopyLibrary();
            cl.setDescription1(TEXT);
            // The subtype entity is updated on its own. The composite value read from the copy
            // afterwards must show the new field.
            cl = (CopyLibrary)EJBHelper.update(cl);
            CopyVO value = copy.getCopyValue();
            assertNotNull("Composite value", value);
            assertEquals("Attribute from base copy", COPY_BARCODE, value.getCopyBarcode());
            assertEquals("Attribute from composite value", TEXT, value.getCopyLibraryValue().getDescription1());
            EJBHelper.delete(copy);

            copy = Copy.create(siteID, tex.ID, COPY_BARCODE, null);
            CopyTextbook ct = copy.getCopyTextbook();
            ct.setCircSinceLastConditionChange(20);
            ct = (CopyTextbook)EJBHelper.update(ct);
            CopyVO value1 = copy.getCopyValue();
            assertNotNull("Composite value", value1);
            assertEquals("Attribute from base copy", COPY_BARCODE, value1.getCopyBarcode());
            assertEquals("Attribute from composite value", 20,
                    value1.getCopyTextbookValue().getCircSinceLastConditionChange());
            EJBHelper.delete(copy);

            copy = Copy.create(siteID, asset.getBibID(), COPY_BARCODE, null);
            CopyVO value2 = copy.getCopyValue();
            assertNotNull("Composite value", value2);
            assertEquals("Attribute from base copy", COPY_BARCODE, value2.getCopyBarcode());
            EJBHelper.delete(copy);

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * Update the copyasset table directly, read entity attributes to ensure the
     * entity reflects the database values.
     * 
     * @throws Exception
     */
    public void testExcersizeCustodian() throws Exception {
        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        TestAsset asset = TestAsset.getInstance();
        Connection conn = setup.getConnection();
        String BARCODE = RandomHelper.getBarcodeCopy();

        try {

            setup.trackAdds();
            setup.add(patron);
            setup.add(patron2);
            setup.add(asset);

            Copy c = Copy.create(siteID, asset.getBibID(), BARCODE, null);
            CopyAsset ca = c.getCopyAsset();
            ca.setCustodian(patron.getPatronID());
            ca = (CopyAsset)EJBHelper.update(ca);

            // get the count from the db.
            long count = DbUtil.getQueryCount(conn,
                    "select count(*) from copyasset where custodian = " + patron.getPatronID());

            // update the db directly.
            Long copyID = c.getCopyID();
            // Direct SQL bypasses the entity, so the cached CopyAsset is invalidated before the
            // value is read back.
            DbUtil.executeUpdate(conn,
                    "update copyasset set custodian = " + patron2.getPatronID() + " where copyid = " + copyID);
            // clear cache.
            EJBHelper.invalidateEntityCache(CopyAsset.class);

            // verify value.
            c = Copy.findByPrimaryKey(c.getCopyID());
            assertEquals("Wrong custodian value", patron2.getPatronID(), c.getCopyAsset().getCustodian());

            // update the db again with null.
            DbUtil.executeUpdate(conn, "update copyasset set custodian = NULL where copyid = " + copyID);
            // clear cache.
            EJBHelper.invalidateEntityCache(CopyAsset.class);
            // verify value.
            c = Copy.findByPrimaryKey(c.getCopyID());
            assertNull("Custodian should be null", c.getCopyAsset().getCustodian());

            assertEquals("Database not updated.", 1, count);
        } finally {
            setup.removeAdds();
        }
    }

    public void testUpdateCopyArchiveTrigger() throws Exception {
        TestBibAndCopy bib = new TestBibAndCopy();
        TestPatron patron = TestPatron.getInstance();

        try {
            setup.trackAdds();

            setup.add(patron);
            setup.add(bib);

            // The copy is checked out before its columns are changed directly in the database.
            TestCircHelper.checkOutCopy(bib.testCopy, patron);

            String sql, checkSql;

            // Test CallNumberPrefix
            sql = "UPDATE Copy SET CallNumberPrefix = '999' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND CallNumberPrefix = '999'";
            // Raw SQL bypasses the entity layer entirely, so a matching CopyArchive row can only
            // have come from the database side. Each column is checked on its own, and exactly one
            // archive row must hold the new value.
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test CallNumber
            sql = "UPDATE Copy SET CallNumber = '123.456' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND CallNumber = '123.456'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test DeweyNumber
            sql = "UPDATE Copy SET DeweyNumber = '654.321' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND DeweyNumber = '654.321'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test CopyBarcode
            sql = "UPDATE Copy SET CopyBarcode = 'T 123456' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND CopyBarcode = 'T 123456'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test SortableCopyBarcode
            sql = "UPDATE Copy SET SortableCopyBarcode = 'T0000123' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND SortableCopyBarcode = 'T0000123'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test Temporary
            sql = "UPDATE Copy SET Temporary = 1 WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND Temporary = 1";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test Acquired
            Timestamp now = TimestampHelper.getNow();
            // The same literal is used in the UPDATE and in the check, so the timestamp comparison
            // matches exactly.
            String timestamp = TimestampHelper.makeLiteralForDatabase(now, true);
            sql = "UPDATE Copy SET Acquired = " + timestamp + " WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID() + " AND Acquired = "
                    + timestamp;
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

            // Test Price
            sql = "UPDATE Copy SET Price = '5995' WHERE CopyID = " + bib.getCopyID();
            checkSql = "SELECT count(*) FROM CopyArchive WHERE " + "CopyID = " + bib.getCopyID()
                    + " AND Price = '5995'";
            DbUtil.executeUpdate(setup.getConnection(), sql);
            assertEquals(1, DbUtil.getQueryCount(setup.getConnection(), checkSql));

        } finally {
            setup.removeAdds();
        }
    }
}
