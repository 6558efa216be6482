package com.lanvalix.fsc.destiny.entity.ejb3;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.MergeBibResult;
import com.lanvalix.fsc.destiny.entity.data.MergeDeletedBibResult;
import com.lanvalix.fsc.destiny.entity.data.TestAudit;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * These tests cover merging bibs. They check results by counting rows per BibID before and after
 * each merge call.
 */
public final class BibMasterSessionTest extends DestinyTestCase
{
    /**
     * This setup is shared by every test in the class; each test undoes its own adds through
     * trackAdds and removeAdds.
     */
    private static EntityTestSetup setup = null;
    private BibMasterSessionBean bean = null;

    /**
     * Bibs merged before an invalid bib ID stay merged; the bibs after it
     * are not merged.
     */
    public void testMergeBibsIndividualTransactions_partialSuccess() throws Exception
    {
        TestTextbookBibAndCopy bestBib = new TestTextbookBibAndCopy();
        TestTextbookBibAndCopy[] bibs = TestTextbookBibAndCopy.createArray(4);
        try
        {
            // Everything added after trackAdds, including any system property, is removed by
            // removeAdds in the finally block, even when an assert fails.
            setup.trackAdds();
            setup.add(bibs);
            setup.add(bestBib);            
            List<Long> mergeList = new ArrayList<Long>();
            mergeList.add(bibs[0].getBibID());
            mergeList.add(bibs[1].getBibID());
            // BibID 1 is expected not to exist (the fail message says so), and it sits between
            // bibs[1] and bibs[2]. The failure therefore comes after two bibs are merged and
            // before the last two, which is what the asserts below check.
            mergeList.add(new Long(1));
            mergeList.add(bibs[2].getBibID());
            mergeList.add(bibs[3].getBibID());
            
            try
            {
                BibMasterSession bms = (BibMasterSession)EJBFactory.lookup(BibMasterSessionBean.class);
                // This goes through the session looked up from EJBFactory, not the bean field. The
                // asserts after the catch require the merges done before the invalid ID to remain
                // after the exception.
                bms.TEST_ONLY_DO_NOT_USE_mergeBibsWrapTransaction(bestBib.getBibID(), mergeList);
                fail("Should fail due to invalid BibID (not found)");
            }
            catch (BaseException ex)
            {
                // ignore, expected exception
            }

            // A count of 0 means the bib rows of bibs[0] and bibs[1] were removed by the merge and
            // are still gone after the exception.
            assertEquals("should have merged in these bibs (shouldn't have been rolled back)",
                    0, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID IN (" + 
                            bibs[0].getBibID() + "," +
                            bibs[1].getBibID() + ")"));
            // Each TestTextbookBibAndCopy carries one copy, so both moved copies must now point at
            // bestBib: 2 rows.
            assertEquals("should have merged in these copies (shouldn't have been rolled back)",
                    2, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM Copy WHERE BibID=" + bestBib.getBibID() +
                            " AND CopyID IN (" + 
                            bibs[0].getCopyID() + "," +
                            bibs[1].getCopyID() + ")"));
            // Both bibs after the invalid ID must still exist, so the merge stopped at the bad ID
            // and did not skip past it.
            assertEquals("should NOT have merged in these bibs",
                    2, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID IN (" + 
                            bibs[2].getBibID() + "," +
                            bibs[3].getBibID() + ")"));
            // None of the copies of bibs[2] and bibs[3] may have moved to bestBib.
            assertEquals("should NOT have merged in these copies",
                    0, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM Copy WHERE BibID=" + bestBib.getBibID() +
                            " AND CopyID IN (" + 
                            bibs[2].getCopyID() + "," +
                            bibs[3].getCopyID() + ")"));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Assert not only that these deleted contains these entries,
     * but they should have correct data (minimal check at the moment).
     */
    private void checkDeletedBibsContains(List<MergeDeletedBibResult> deletedBibs, TestBibAndCopy[] expectedContents) throws Exception
    {
        assertEquals("deleted count", expectedContents.length, deletedBibs.size());
        
        for (int i = 0; i < expectedContents.length; i++)
        {
            boolean found = false;
            Iterator<MergeDeletedBibResult> iterator = deletedBibs.iterator();
            // The search stops at the first entry with a matching BibID.
            while (iterator.hasNext() && !found)
            {
                MergeDeletedBibResult deleted = iterator.next();
                found = deleted.getDeletedBib().getBibID().equals(expectedContents[i].getBibID()); 
            }
            
            // Each expected bib gets its own message naming the missing ID.
            assertTrue("did not find deleted bibID " + expectedContents[i].getBibID() + " in list", found);
        }
    }
  
    public void testMergeBibsIndividualTransactions_completeSuccessResultPopulated() throws Exception
    {
        TestBibAndCopy bestBib = new TestBibAndCopy();
        TestBibAndCopy[] bibs = TestBibAndCopy.createArray(4);
        try
        {
            setup.trackAdds();
            setup.add(bibs);
            setup.add(bestBib);            
            List<Long> mergeList = new ArrayList<Long>();
            mergeList.add(bibs[0].getBibID());
            mergeList.add(bibs[1].getBibID());
            mergeList.add(bibs[2].getBibID());
            mergeList.add(bibs[3].getBibID());
            
            // On full success all four bibs are merged into bestBib in one call.
            MergeBibResult result = bean.mergeBibsIndividualTransactions(bestBib.getBibID(), mergeList);
            assertNotNull(result);
            assertEquals("bestBibID", bestBib.getBibID(), result.getBestBib().getBibID());
            // Each TestBibAndCopy has one copy, so four merged bibs give 4 moved copies.
            assertEquals("copies moved", 4, result.getCopiesMoved());
            
            // TODO check for data
            checkDeletedBibsContains(result.getDeletedBibs(), bibs);
            // A run with no failures leaves the error list null rather than empty.
            assertNull(result.getErrors());
            // Both rollup counters stay 0 for this merge.
            assertEquals(0, result.getMaxRollupsAllowed_globalMerge());
            assertEquals(0, result.getTotalRollupsExecuted_globalMerge());

            // A count of 0 means every merged bib row was removed.
            assertEquals("should have merged in all bibs",
                    0, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM BibMaster WHERE BibID IN (" + 
                            bibs[0].getBibID() + "," +
                            bibs[1].getBibID() + "," +
                            bibs[2].getBibID() + "," +
                            bibs[3].getBibID() + ")"));
            // All four copies must now point at bestBib.
            assertEquals("should have merged in all copies",
                    4, DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM Copy WHERE BibID=" + bestBib.getBibID() +
                            " AND CopyID IN (" + 
                            bibs[0].getCopyID() + "," +
                            bibs[1].getCopyID() + "," +
                            bibs[2].getCopyID() + "," +
                            bibs[3].getCopyID() + ")"));            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testMergeFacadeGroup2_mergeCopyMove() throws Exception
    { 
        TestBibAndCopies oldBib = TestBibAndCopies.create(10);
        TestBib newBib = new TestBib();
        // The batch size is 2 against 10 copies. The group 2 call must still report and move all
        // 10, so it takes at least 5 batches.
        TestSystemProperty copyMoveProp = new TestSystemProperty("MERGE_BIBS_COPY_BATCH_COUNT", "2");
        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            // The batch property is added before the merge call so the merge reads the test value.
            setup.add(copyMoveProp);
            setup.add(oldBib);
            setup.add(newBib);
            
            assertEquals("copies on old bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));
            
            // The return value must equal the total copies moved, not the size of one batch.
            assertEquals("should have moved", oldBib.copies.length, 
                    bean.mergeFacadeGroup2_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy"));
            
            // All copies are gone from the old bib and all are on the new one; no copy was lost or
            // duplicated.
            assertEquals("copies on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));        
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Ensure that the batch property is honored.
     */
    public void testMergeCopyMoveHonorsBatchProperty() throws Exception
    { 
        final int TOTAL = 10;
        final int CHUNK = 5;
        TestBibAndCopies oldBib = TestBibAndCopies.create(10);
        TestBib newBib = new TestBib();
        // CHUNK and TOTAL below must match this "5" and the 10 passed to create; changing one
        // without the others breaks the counts.
        TestSystemProperty copyMoveProp = new TestSystemProperty("MERGE_BIBS_COPY_BATCH_COUNT", "5");
        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            setup.add(copyMoveProp);
            setup.add(oldBib);
            setup.add(newBib);
            
            assertEquals("copies on old bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));
            
            // mergeCopies moves at most one batch per call. With 10 copies and a batch of 5 the
            // calls return 5, 5, then 0.
            assertEquals("should have moved", CHUNK, 
                    bean.mergeCopies(newBib.getBibID(), oldBib.getBibID(), "dummy"));
            
            assertEquals("copies on old bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));

            // call again to move the remaining five (the total is 10, so these are all)
            assertEquals("should have moved", CHUNK, 
                    bean.mergeCopies(newBib.getBibID(), oldBib.getBibID(), "dummy"));

            assertEquals("copies on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));
            
            // call again to ensure nothing happens
            assertEquals("should have moved", 0, 
                    bean.mergeCopies(newBib.getBibID(), oldBib.getBibID(), "dummy"));

            assertEquals("copies on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + oldBib.getBibID()));
            assertEquals("copies on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Copy WHERE BibID=" + newBib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testMergeFacadeGroup4_mergeHoldMove() throws Exception
    { 
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestHoldCopy[] holds = new TestHoldCopy[10];
        TestBib newBib = new TestBib();
        // With a batch of 2, the 10 holds need 5 batches, yet the single group 4 call below must
        // move them all.
        TestSystemProperty holdMoveProp = new TestSystemProperty("MERGE_BIBS_HOLD_BATCH_COUNT", "2");
        
        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            setup.add(holdMoveProp);
            setup.add(oldBib);
            setup.add(newBib);
            
            for (int i = 0; i < holds.length; i++)
            {
                // Each hold is created pending, by the site admin, against the old bib.
                holds[i] = TestHoldCopy.createPending(setup.getSiteAdmin(), oldBib);
            }
            setup.add(holds);
            
            // All 10 holds start on the old bib and none on the new one, so the counts after the
            // merge show a full move.
            assertEquals("holds on old bib", holds.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
            
            bean.mergeFacadeGroup4_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("holds on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", holds.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Ensure that the batch property is honored.
     */
    public void testMergeHoldMoveHonorsBatchProperty() throws Exception
    { 
        final int TOTAL = 10;
        final int CHUNK = 5;
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestHoldCopy[] holds = new TestHoldCopy[10];
        TestBib newBib = new TestBib();
        TestSystemProperty holdMoveProp = new TestSystemProperty("MERGE_BIBS_HOLD_BATCH_COUNT", "5");

        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            setup.add(holdMoveProp);
            setup.add(oldBib);
            setup.add(newBib);

            for (int i = 0; i < holds.length; i++)
            {
                holds[i] = TestHoldCopy.createPending(setup.getSiteAdmin(), oldBib);
            }
            setup.add(holds);
            
            assertEquals("holds on old bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
            
            // The return value is not checked here; only the row counts are, so a batch of 5
            // leaves 5 holds on each bib.
            bean.mergeHolds(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("holds on old bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));

            bean.mergeHolds(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("holds on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
            
            // A call with no holds left on the old bib must change nothing.
            bean.mergeHolds(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("holds on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + oldBib.getBibID()));
            assertEquals("holds on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Hold WHERE BibID=" + newBib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testMergeFacadeGroup5_mergeAuditMove() throws Exception
    { 
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestAudit[] audits = TestAudit.createArray(10);
        TestBib newBib = new TestBib();
        // With a batch of 2, the 10 audits need 5 batches, and the single group 5 call must move
        // them all.
        TestSystemProperty auditMoveProp = new TestSystemProperty("MERGE_BIBS_AUDIT_BATCH_COUNT", "2");
        
        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            setup.add(auditMoveProp);
            setup.add(oldBib);
            setup.add(newBib);
            
            for (int i = 0; i < audits.length; i++)
            {
                // The audit rows are pointed at the old bib and its copy before setup.add, so they
                // are inserted already attached to it.
                audits[i].setBibID(oldBib.getBibID());
                audits[i].setCopyID(oldBib.getCopyID());
                audits[i].setTransType(1);
                audits[i].setPatronID(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());
            }
            setup.add(audits);
            
            assertEquals("audits on old bib", audits.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            bean.mergeFacadeGroup5_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("audits on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", audits.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Ensure that the batch property is honored.
     */
    public void testMergeAuditMoveHonorsBatchProperty() throws Exception
    { 
        final int TOTAL = 10;
        final int CHUNK = 5;
        TestBibAndCopy oldBib = new TestBibAndCopy();
        TestAudit[] audits = TestAudit.createArray(10);
        TestBib newBib = new TestBib();
        TestSystemProperty auditMoveProp = new TestSystemProperty("MERGE_BIBS_AUDIT_BATCH_COUNT", "5");
        
        Connection conn = setup.getConnection();
        
        try
        {
            setup.trackAdds();
            setup.add(auditMoveProp);
            setup.add(oldBib);
            setup.add(newBib);
            
            for (int i = 0; i < audits.length; i++)
            {
                audits[i].setBibID(oldBib.getBibID());
                audits[i].setCopyID(oldBib.getCopyID());
                audits[i].setTransType(1);
                audits[i].setPatronID(TestPatron.getSiteAdmin(setup.getSiteID()).getPatronID());
            }
            setup.add(audits);
            
            assertEquals("audits on old bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            // Each call moves one batch of 5 audits; the third call finds none and changes
            // nothing.
            bean.mergeAudits(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("audits on old bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", CHUNK, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            bean.mergeAudits(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("audits on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));

            bean.mergeAudits(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("audits on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + oldBib.getBibID()));
            assertEquals("audits on new bib", TOTAL, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Audit WHERE BibID=" + newBib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    public void testMergeFacadeGroup6_mergeTransferItemsMove() throws Exception
    { 
        TestBibAndCopies oldBib = TestBibAndCopies.create(10);

        // A second site is needed as the other end of the transfer from the setup site.
        TestSite lib2 = new TestSite();
        TestTransfer transfer;
        TestBib newBib = new TestBib();
        // With a batch of 2, the 10 transfer items need 5 batches, and the group 6 call must still
        // move them all.
        TestSystemProperty transferItemMoveProp = new TestSystemProperty("MERGE_BIBS_TRANSFER_ITEMS_BATCH_COUNT", "2");
        Connection conn = setup.getConnection();
        try
        {
            setup.trackAdds();
            setup.add(lib2);
            setup.add(transferItemMoveProp);
            setup.add(oldBib);
            setup.add(newBib);
            
            // The transfer goes from the setup site to lib2.
            transfer = TestTransfer.getInstance(setup.getSiteID(), 
                    lib2.getSiteID(),
                    0);
            setup.add(transfer);
            
            for (int i = 0; i < oldBib.copies.length; i++)
            {
                // One transfer item is added per copy, so the old bib starts with 10 items, as the
                // count below expects.
                TestTransferItems.addTransferItem(conn, transfer.getTransferID(), oldBib.copies[i].getCopyID());
            }

            // TransferItems rows are counted by BibID, so moving them means changing that column
            // from the old bib to the new one.
            assertEquals("transfer items on old bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
            
            bean.mergeFacadeGroup6_chunkedTransactions(newBib.getBibID(), oldBib.getBibID(), "dummy");
            
            assertEquals("transfer items on old bib", 0, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + oldBib.getBibID()));
            assertEquals("transfer items on new bib", oldBib.copies.length, 
                    DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems WHERE BibID=" + newBib.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
}
