/*
 * JUnit tests for the Transfer entity: each test creates sites, builds a transfer through
 * Transfer.create, changes it, writes it back with EJBHelper.update and reads it again through a
 * finder to check what was stored. The static EntityTestSetup built in suite() wraps every test
 * and serves as the fixture that adds and removes test sites and transfers and hands out a
 * database connection. Most tests call trackAdds first and removeAdds in a finally block, so rows
 * made during a test are removed even when an assertion fails. Two tests also query and update the
 * Transfer table with plain SQL, to check how boolean flags are stored and that a reload sees
 * changes made outside the entity.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestUser;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TransferDPOTest extends DestinyTestCase {


    /**
     * JUnit 3 uses the name to pick the test method that this instance runs.
     */
    public TransferDPOTest(String name) {
        super(name);
    }

    public void setUp() throws Exception {
        super.setUp();
    }


    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * Checks the three-argument create, where the last argument becomes the collection type, then
     * a flag round trip and the upper-casing of the PO number.
     */
    public void testCreate() throws Exception {
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();

        Transfer bean = null;

        try {
            setup.add(site1);
            setup.add(site2);

            // Taken before create so the stored creation time can be checked against it within a
            // 10000 window below.
            Timestamp NOW = TimestampHelper.getNow();
            bean = Transfer.create(site1.getSiteID(),
                                   site2.getSiteID(),
                                   4);

            assertNotNull("id bad", bean.getTransferID());
            assertEquals("Invalid from", site1.getSiteID(), bean.getFromSiteID());
            assertEquals("Invalid to site", site1.getSiteID(),
                         bean.getFromSiteID());
            assertTrue("Invalid created",
                       TimestampHelper.within(NOW, bean.getCreated(), 10000));
            // A transfer built by the short create starts with this flag off.
            assertEquals("Invalid flag", false, bean.isFinalizedWithLostCopies());

            bean.setFinalizedWithLostCopies(true);
            bean = EJBHelper.update(bean);
            // Invalidating the entity cache before the lookup makes the finder reload the row, so
            // the assertion checks what was stored rather than a cached instance.
            EJBHelper.invalidateEntityCache(Transfer.class);
            bean = Transfer.findByPrimaryKey(bean.getTransferID());

            assertEquals("Invalid flag", true, bean.isFinalizedWithLostCopies());

            Long id = bean.getTransferID();
            EJBHelper.invalidateEntityCache(Transfer.class);
            bean = Transfer.findByPrimaryKey(id);

            assertEquals(id, bean.getTransferID());
            assertEquals(4,
                         bean.getCollectionType());


            // The sortable form is derived from the PO number, so "joe" reads back as "JOE".
            bean.setPONumber("joe");
            bean = EJBHelper.update(bean);
            bean = Transfer.findByPrimaryKey(bean.getTransferID());
            assertEquals("JOE", bean.getSortablePONumber());
        }
        finally {
            EJBHelper.removeNoThrow(bean);
            setup.remove(site2);
            setup.remove(site1);
        }
    }

    /**
     * Builds a transfer from a fully filled TransferVO, checks that the entity and the value read
     * back from it agree, then reuses that value to create a second transfer.
     */
    public void testCreateUsingValue() throws Exception {
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();

        Transfer bean = null;
        Transfer bean2 = null;

        try {
            // From here on each setup.add is recorded, so the removeAdds call in finally undoes
            // all of them.
            setup.trackAdds();
            setup.add(site1);
            setup.add(site2);

            Timestamp NOW = TimestampHelper.getNow();

            TransferVO val = TransferVO.getInstance();

            val.setCollectionType(1);
            val.setCreated(NOW);
            val.setFinalizedWithLostCopies(true);
            val.setFromMemberID(null);
            val.setFromSiteID(site1.getSiteID());
            val.setPONumber(null);
            val.setStateTransferID(null);
            val.setToMemberID(null);
            val.setToSiteID(site2.getSiteID());
            val.setTransferType(0);
            val.setUserID(null);
            val.setRemovedAtFromSite(false);
            val.setRemovedAtToSite(true);

            bean = Transfer.create(val);
            assertNotNull("id bad", bean.getTransferID());
            assertEquals("colltype", 1,
                         bean.getCollectionType());
            assertTrue("Invalid created",
                       TimestampHelper.within(NOW, bean.getCreated(), 10000));
            assertEquals("Invalid flag", true, bean.isFinalizedWithLostCopies());
            assertNull("frommember", bean.getFromMemberID());
            assertEquals("Invalid from", site1.getSiteID(), bean.getFromSiteID());
            assertNull("po", bean.getPONumber());
            assertNull("statexferid", bean.getStateTransferID());
            assertNull("toMember", bean.getToMemberID());
            assertEquals("Invalid to site", site2.getSiteID(), bean.getToSiteID());
            assertEquals("transType", 0,
                         bean.getTransferType());
            assertNull("user", bean.getUserID());
            // The value never set a login, so the new transfer has none.
            assertNull("login", bean.getLoginID());
            assertFalse("removedFrom", bean.isRemovedAtFromSite());
            assertTrue("removedTo", bean.isRemovedAtToSite());

            // Reading the value back checks the reverse mapping, from entity to value object,
            // field by field.
            val = bean.getTransferValue();

            assertEquals("colltype", 1,
                         val.getCollectionType());
            assertTrue("Invalid created",
                       TimestampHelper.within(NOW, val.getCreated(), 10000));
            assertEquals("Invalid flag", true, val.isFinalizedWithLostCopies());
            assertNull("frommember", val.getFromMemberID());
            assertEquals("Invalid from", site1.getSiteID(), val.getFromSiteID());
            assertNull("po", val.getPONumber());
            assertNull("statexferid", val.getStateTransferID());
            assertNull("toMember", val.getToMemberID());
            assertEquals("Invalid to site", site2.getSiteID(), val.getToSiteID());
            assertEquals("transType", 0,
                         val.getTransferType());
            assertNull("user", val.getUserID());
            assertNull("login", val.getLoginID());
            assertFalse("removedFrom", val.isRemovedAtFromSite());
            assertTrue("removedTo", val.isRemovedAtToSite());

            bean.setUserID(TestPatron.getSiteAdmin(site1).getUserID());
            bean.setLoginID(TestPatron.getSiteAdmin(site1).getLoginName());
            bean = EJBHelper.update(bean);
            // Looks the transfer up by the id held in the value just read, which is the same row
            // that was updated.
            bean = Transfer.findByPrimaryKey(val.getTransferID());

            assertEquals("User", TestPatron.getSiteAdmin(site1).getUserID(),
                         bean.getUserID());
            assertEquals("loging", TestPatron.getSiteAdmin(site1).getLoginName(),
                         bean.getLoginID());

            // Clearing the id and resetting the dirty flags lets the same value object serve as
            // input for a new row, here with the user, login and both removed flags changed.
            val.setTransferID(null);
            val.setUserID(TestPatron.getSiteAdmin(site2).getUserID());
            val.setLoginID(TestPatron.getSiteAdmin(site2).getLoginName());
            val.setRemovedAtToSite(false);
            val.setRemovedAtFromSite(true);
            val.resetDirtyFlags(true);

            bean2 = Transfer.create(val);
            assertNotNull("id bad", bean2.getTransferID());
            assertEquals("User", TestPatron.getSiteAdmin(site2).getUserID(),
                         bean2.getUserID());
            assertEquals("loging", TestPatron.getSiteAdmin(site2).getLoginName(),
                         bean2.getLoginID());

            val = bean2.getTransferValue();
            // Reloaded so the checks below read what was stored for the second transfer, not only
            // what create returned.
            bean2 = Transfer.findByPrimaryKey(val.getTransferID());

            assertEquals("User", TestPatron.getSiteAdmin(site2).getUserID(),
                         bean2.getUserID());
            assertEquals("loging", TestPatron.getSiteAdmin(site2).getLoginName(),
                         bean2.getLoginID());
            assertFalse("removedTo", bean2.isRemovedAtToSite());
            assertTrue("removedFrom", bean2.isRemovedAtFromSite());


        }
        finally {
            // Both transfers are removed before the tracked sites; either may still be null if a
            // step above failed.
            EJBHelper.removeNoThrow(bean);
            EJBHelper.removeNoThrow(bean2);
            setup.removeAdds();
        }
    }

    /**
     * Sets every settable field on an existing transfer, saves it, clears the cache and checks
     * that each value survives the round trip unchanged.
     */
    public void testPersistMemberFields() throws Exception
    {
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();
        TestUser user = TestDistrictUser.getInstance();
        Transfer bean = null;

        try {
            setup.trackAdds();
            setup.add(site1);
            setup.add(site2);

            bean = Transfer.create(site1.getSiteID(),
                                   site2.getSiteID(),
                                   4);

            Timestamp ts = TimestampHelper.getNow();

            bean.setCollectionType(1);
            bean.setCreated(ts);
            bean.setFinalizedWithLostCopies(true);
            // The member and state-transfer ids are fixed numbers only checked for equality after
            // the reload.
            bean.setFromMemberID(new Long(123));
            bean.setToMemberID(new Long(456));
            bean.setPONumber("abc");
            bean.setStateTransferID(new Long(888));
            bean.setFromSiteID(site1.getSiteID());
            bean.setToSiteID(site2.getSiteID());
            bean.setTransferType(0);
            bean.setUserID(user.getUserID());
            bean.setLoginID(user.getLoginName());

            bean = EJBHelper.update(bean);
            EJBHelper.invalidateEntityCache(Transfer.class);
            bean = Transfer.findByPrimaryKey(bean.getTransferID());

            assertEquals("collType", 1,
                         bean.getCollectionType());
            // Compared with assertEquals rather than within, so the stored creation time must
            // match exactly.
            assertEquals("created", ts, bean.getCreated());
            assertEquals("finalized", true, bean.isFinalizedWithLostCopies());
            assertEquals("po#", "abc", bean.getPONumber());
            assertEquals("fromSite", site1.getSiteID(), bean.getFromSiteID());
            assertEquals("toSite", site2.getSiteID(), bean.getToSiteID());
            assertEquals("transType", 0,
                         bean.getTransferType());
            assertEquals("user", user.getUserID(), bean.getUserID());
            assertEquals("login", user.getLoginName(), bean.getLoginID());
            assertEquals("stateID", new Long(888), bean.getStateTransferID());
            assertEquals("fromID", new Long(123), bean.getFromMemberID());
            assertEquals("toID", new Long(456), bean.getToMemberID());

        }
        finally {
            EJBHelper.removeNoThrow(bean);
            setup.removeAdds();
        }
    }

    /**
     * Marks a transfer as removed at both its from site and its to site, then expects the finder
     * to no longer return it.
     */
    public void testDeleteOfRemovedTransfer() throws Exception {
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();
        try {
            setup.trackAdds();
            setup.add(site1);
            setup.add(site2);
            Long transferID = null;

            Transfer bean =
            Transfer.create(site1.getSiteID(),
                            site2.getSiteID(),
                            1);

            transferID = bean.getTransferID();
            bean.setRemovedAtFromSite(true);
            bean.setRemovedAtToSite(true);

            bean = EJBHelper.update(bean);
            // Only this transfer's cache entry is invalidated, so the finder must go to the
            // database for it.
            EJBHelper.invalidateEntityCache(Transfer.class, transferID);

            try {
                bean = Transfer.findByPrimaryKey(transferID);
                // Reached only if the lookup succeeds, which this test treats as a failure; the
                // FinderException is the expected outcome.
                fail("Should not have found transfer");
            }
            catch (FinderException ex) {
                //ok
            }
        }
        finally{
            // Only the tracked sites are removed here; the transfer itself gets no explicit
            // removal.
            setup.removeAdds();
        }
    }

    /**
     * Checks how the sortable PO number is built from a mixed value.
     */
    public void testSortablePONumber() throws Exception
    {
        TestSite site1 = new TestSite();
        TestSite site2 = new TestSite();
        Transfer bean = null;

        try {
            setup.add(site1);
            setup.add(site2);

            bean = Transfer.create(site1.getSiteID(),
                                   site2.getSiteID(),
                                   4);

            bean.setPONumber("abc 400");
            bean = EJBHelper.update(bean);
            bean = Transfer.findByPrimaryKey(bean.getTransferID());
            // "abc 400" becomes "ABC 0000000400": the text is upper-cased and the number 400 is
            // left-padded with zeros to ten digits.
            assertEquals("SortablePONumber", "ABC 0000000400",
                         bean.getSortablePONumber());
        }
        finally {
            EJBHelper.removeNoThrow(bean);
            setup.remove(site2);
            setup.remove(site1);
        }
    }

    /**
     * Creates two transfers to the same textbook site, only the first with state transfer id 500,
     * and expects the finder to return that first one.
     */
    public void testFindByStateTransferID() throws Exception {
        TestTransfer[] transfer = TestTransfer.createArray(2, 1);
        TestSiteTextbook tst = new TestSiteTextbook();
        try {
            setup.trackAdds();
            setup.add(tst);
            // The fields are set before setup.add, since that call is what stores the transfers.
            transfer[0].setStateTransferID(new Long(500));
            transfer[0].setToSiteID(tst.getSiteID());
            transfer[1].setToSiteID(tst.getSiteID());
            setup.add(transfer);
            Transfer t = Transfer.findByStateTransferID(new Long(500));
            assertEquals(t.getTransferID(), transfer[0].getTransferID());
        }
        finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks that the pending discrepancy flag is written to its column as 0 or 1, that a direct
     * SQL change is seen after a cache reload, and that a value object keeps its own copy of the
     * flag.
     */
    public void testPendingDiscrepancy() throws Exception
    {
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            TestSiteTextbook site = new TestSiteTextbook();
            setup.add(site);
            TestSiteTextbook site2 = new TestSiteTextbook();
            setup.add(site2);

            // The transfer runs from a new textbook site to the fixture's own site.
            TestTransfer t = TestTransfer.getInstance(1);
            t.setFromSite(site);
            t.setToSiteID(siteID);
            setup.add(t);

            // A new transfer must have PendingDiscrepancy = 0; the count is 1 only when that one
            // row matches.
            long count = DbUtil.getQueryCount(conn,
                                              "SELECT COUNT(*) FROM Transfer"
                                              + " WHERE TransferID = " +
                                              t.getTransferID() + " AND PendingDiscrepancy = 0");
            assertEquals("Should be false", 1, count);

            Transfer tr = Transfer.findByPrimaryKey(t.getTransferID());
            TransferVO val = tr.getTransferValue();
            val.setPendingDiscrepancy(true);
            // The change reaches the entity through setTransferValue and is saved by update.
            tr.setTransferValue(val);
            tr = EJBHelper.update(tr);

            count = DbUtil.getQueryCount(conn,
                                         "SELECT COUNT(*) FROM Transfer"
                                         + " WHERE TransferID = " +
                                         t.getTransferID() + " AND PendingDiscrepancy = 1");
            assertEquals("Should be true", 1, count);

            // Resets the column behind the entity's back; exactly one row must change.
            int updated =
            DbUtil.executeUpdateWithCount(conn,
                                          "UPDATE Transfer set PendingDiscrepancy = 0"
                                          + " WHERE TransferID = " + tr.getTransferID());
            assertEquals("Wrong number of updates", 1, updated);
            // Without this the finder could return the cached entity that still holds true.
            EJBHelper.invalidateEntityCache(Transfer.class,
                                            tr.getTransferID());
            tr = Transfer.findByPrimaryKey(tr.getTransferID());
            assertFalse("Wrong Pending", tr.isPendingDiscrepancy());
            // The value object read before the SQL change keeps its own flag, so it still reports
            // true.
            assertTrue("Wrong Pending", val.isPendingDiscrepancy());

            val.resetDirtyFlags(true);
            // Dirty flags are reset before create, as in the other value-based creates, and the
            // new transfer takes the flag from the value.
            Transfer tr2 = Transfer.create(val);
            assertTrue("Wrong Pending", tr2.isPendingDiscrepancy());
        }
        finally {
            setup.removeAdds();
        }

    }

    /**
     * Same sequence as the pending discrepancy test, applied to the fromUpdateFile flag.
     */
    public void testFromUpdateFile() throws Exception
    {
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();

        try {
            setup.trackAdds();

            TestSiteTextbook site = new TestSiteTextbook();
            setup.add(site);
            TestSiteTextbook site2 = new TestSiteTextbook();
            setup.add(site2);

            TestTransfer t = TestTransfer.getInstance(1);
            t.setFromSite(site);
            t.setToSiteID(siteID);
            setup.add(t);

            long count = DbUtil.getQueryCount(conn,
                                              " SELECT COUNT(*) FROM Transfer"
                                              + " WHERE transferID = " + t.getTransferID()
                                              + " AND fromUpdateFile = 0");
            assertEquals("Should be false", 1, count);

            Transfer tr = Transfer.findByPrimaryKey(t.getTransferID());
            TransferVO val = tr.getTransferValue();
            val.setFromUpdateFile(true);
            tr.setTransferValue(val);
            tr = EJBHelper.update(tr);

            count = DbUtil.getQueryCount(conn,
                                         " SELECT COUNT(*) FROM Transfer"
                                         + " WHERE transferID = " + t.getTransferID()
                                         + " AND fromUpdateFile = 1");
            assertEquals("Should be true", 1, count);

            int updated =
            DbUtil.executeUpdateWithCount(conn,
                                          " UPDATE Transfer SET fromUpdateFile = 0 "
                                          + " WHERE transferID = " + tr.getTransferID());
            assertEquals("Wrong number of updates", 1, updated);
            EJBHelper.invalidateEntityCache(Transfer.class,
                                            tr.getTransferID());
            tr = Transfer.findByPrimaryKey(tr.getTransferID());
            assertFalse("Wrong flag", tr.isFromUpdateFile());
            assertTrue("Wrong flag", val.isFromUpdateFile());

            // The id is cleared before reuse so the value describes a new transfer instead of the
            // existing row.
            val.setTransferID(null);
            val.resetDirtyFlags(true);
            Transfer tr2 = Transfer.create(val);
            assertTrue("Wrong flag", tr2.isFromUpdateFile());

        }
        finally {
            setup.removeAdds();
        }

    }



    /**
     * Sets up logging through DestinyConfigurator, then runs this class with the project's test
     * runner.
     */
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
    // run this test
        String [] testCaseName = {TransferDPOTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Filled in by suite() and read by every test method, so the tests depend on suite() having
     * built it first.
     */
    private static EntityTestSetup setup = null;


    /**
     * A newly built TestSuite holds no tests, so countTestCases() < 1 holds on every call and the
     * suite always comes from getSpecificTestMethods, whether or not test_type is set.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if(testType != null
           || newSuite == null
           || newSuite.countTestCases() < 1)
        {
          newSuite = getSpecificTestMethods(TransferDPOTest.class);
        }
        // The fixture wraps the suite and is kept in the static field the tests use.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

    public static final String TEST_MODE = "DISTRICT";
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

}
