/*
 * Tests the TransferItems entity, which ties one copy (a textbook or an asset) to a Transfer
 * between sites, against the database through EntityTestSetup. Each test builds its own bibs,
 * copies, sites and transfers. It then creates items either from IDs or from a TransferItemsVO and
 * checks the catalog fields copied onto the item, its flags and its finder queries, sometimes
 * counting rows directly with SQL. The shared static setup is assigned only in suite(), so suite()
 * has to run before any test. Each test undoes its rows in a finally block, either one by one or
 * through trackAdds and removeAdds.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.entity.data.TestTransferItems;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestCopyTextbook;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class TransferItemsTest extends DestinyTestCase
{
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  
  /**
   * Shared fixture that supplies the site ID, the connection and the add/remove helpers. It stays
   * null until suite() assigns it, so a test method run without suite() fails with a
   * NullPointerException at its first setup call.
   */
  private static EntityTestSetup setup = null;
  
  /**
   * The name goes to the JUnit base so this instance knows which test method it runs.
   */
  public TransferItemsTest(String name)
  {
    super(name);
  }

  @Override
  public void setUp() throws Exception 
  {
    super.setUp();
  }

  @Override
  public void tearDown() throws Exception
  {
    super.tearDown();
  }
  
  /**
   * Runs the barcode-finder checks with "T " as the preferred textbook prefix handed to every
   * lookup.
   */
  public void testFindByCopyBarcode() throws Exception
  {
    impl_FindByCopyBarcode("T ");
  }
  
  /**
   * Creates one textbook copy and a transfer that holds it. It then checks that two barcodes other
   * than the copy's raise FinderException, and that the copy's own barcode finds the item, which
   * can then be marked received and saved.
   */
  private void impl_FindByCopyBarcode(String preferredLanvalixClassicTextbookPrefix) throws Exception
  {
    Long siteID = setup.getSiteID();
    Transfer bean = null;
    TransferItems item = null;
    TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
    try
    {
      setup.add(tbx);
      // The transfer goes from the setup site to the same site; these tests only need a transfer
      // ID to attach items to.
      bean = Transfer.create(siteID, siteID, 1);
      item = TransferItems.create(bean.getTransferID(), tbx.getBibID(), tbx.getCopyID(), null);
      
      try
      {
        // A barcode wrapped in single quotes must match nothing; reaching fail means the finder
        // returned an item instead of throwing.
        TransferItems.findByCopyBarcode(bean.getTransferID(), "'asdf'", preferredLanvalixClassicTextbookPrefix);
        fail("Should not be found");
      }
      catch (FinderException fex)
      {
      }
      try
      {
        // "P 100" starts with a different prefix from the "T " passed in and must also come back
        // not found.
        TransferItems.findByCopyBarcode(bean.getTransferID(), "P 100", preferredLanvalixClassicTextbookPrefix);
        fail("Should not be found");
      }
      catch (FinderException fex)
      {
      }
      
      // The copy's real barcode must resolve to the item; a FinderException here fails the test.
      TransferItems items = TransferItems.findByCopyBarcode(bean.getTransferID(), tbx.getBarcode(),
              preferredLanvalixClassicTextbookPrefix);
      // Marking the found item received and saving it through EJBHelper.update checks that the
      // finder result is writable; the returned bean replaces the old reference.
      items.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
      items = EJBHelper.update(items);
    }
    finally
    {
      // Cleanup runs whether or not an assertion failed. The item and the transfer start as null
      // so this block also works when creation threw before they were assigned.
      EntityTestSetup.remove(tbx);
      EJBHelper.removeNoThrow(item);
      EJBHelper.removeNoThrow(bean);
    }
  }
  
  /**
   * Removing a Copy entity must set isCopyDeleted on the transfer item for that copy and leave the
   * item of the other copy in the same transfer untouched.
   */
  public void testTriggerDeleteCopyMarksTransferItemsDeleted() throws Exception
  {
    TestTextbookBibAndCopies bibCopies = TestTextbookBibAndCopies.create(2);
    TestTransfer transfer = TestTransfer.getInstance(1);
    TestSiteTextbook site = new TestSiteTextbook();
    try
    {
      // trackAdds comes before any add so that removeAdds in the finally block pairs with the
      // site, the bibs and copies, and the transfer with its items.
      setup.trackAdds();
      setup.add(site);
      setup.add(bibCopies);
      
      transfer.setFromSiteID(setup.getSiteID());
      transfer.setToSiteID(site.getSiteID());
      // Gives the transfer one item per copy in bibCopies before it is added, so
      // setup.add(transfer) stores both items.
      transfer.addTransferItems(bibCopies);
      setup.add(transfer);
      
      // Each copy is in only this transfer, so the first element is its item. An empty result
      // would make next() throw NoSuchElementException.
      Collection<TransferItems> col = TransferItems.findByCopyID(bibCopies.copies[0].getCopyID());
      TransferItems item = col.iterator().next();
      assertFalse("copy was not deleted yet", item.isCopyDeleted());
      col = TransferItems.findByCopyID(bibCopies.copies[1].getCopyID());
      item = col.iterator().next();
      assertFalse("copy was not deleted yet", item.isCopyDeleted());
      
      // Only the second copy is removed, so the first copy's item serves as the control checked
      // below.
      Copy.findByPrimaryKey(bibCopies.copies[1].getCopyID()).remove();
      
      col = TransferItems.findByCopyID(bibCopies.copies[0].getCopyID());
      item = col.iterator().next();
      assertFalse("copy was not deleted", item.isCopyDeleted());
      col = TransferItems.findByCopyID(bibCopies.copies[1].getCopyID());
      item = col.iterator().next();
      assertTrue("copy was deleted", item.isCopyDeleted());
    }
    finally
    {
      setup.removeAdds();
    }
  }

  /**
   * Checks that create copies catalog data onto the item, and that a reload by business key
   * returns the same values.
   */
  public void testCreate() throws Exception
  {
    Long siteID = setup.getSiteID();
    Transfer bean = null;
    TransferItems item = null;
    TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
    try
    {
      setup.add(tbx);
      bean = Transfer.create(siteID, siteID, 1);
      item = TransferItems.create(bean.getTransferID(), tbx.getBibID(), tbx.getCopyID(), null);
      
      // These entities are read back so the item's fields can be compared with the bib and copy
      // they were taken from.
      BibMaster bm = BibMaster.findByPrimaryKey(tbx.getBibID());
      Copy copy = Copy.findByPrimaryKey(tbx.getCopyID());
      
      assertEquals(bean.getTransferID(), item.getTransferID());
      assertEquals(tbx.getCopyID(), item.getCopyID());
      assertEquals("bibID", tbx.getBibID(), item.getBibID());
      assertEquals(tbx.getTitle(), item.getTitle());
      assertEquals(bm.getTitleSortKey(), item.getTitleSortable());
      assertEquals(bm.getTitlePeekISBN(), item.getIsbn());
      assertEquals(copy.getCopyBarcode(), item.getOriginalCopyBarcode());
      assertEquals(copy.getSortableCopyBarcode(), item.getOriginalCopyBarcodeSortable());
      assertEquals(bm.getPublisher(), item.getPublisher());
      assertEquals(bm.getPublicationYear(), item.getCopyright());
      // A new item has no finalized barcode, status 0, original copy status 0 and both flags
      // false.
      assertNull(item.getFinalizedBarcode());
      assertFalse(item.isCopyDeleted());
      assertFalse(item.isUnknownBarcode());
      assertEquals(0, item.getStatus());
      assertEquals(new Long(0), item.getOriginalCopyStatus());
      
      // Clearing the TransferItems cache before the lookup makes findByBusinessKey load the row
      // again, so the second round of asserts checks what was stored rather than the bean already
      // in memory.
      EJBHelper.invalidateEntityCache(TransferItems.class);
      // The business key is transfer ID, copy ID and state copy ID; testMissing builds the same
      // key with a null third part.
      TransferItemsBusinessKey pk = new TransferItemsBusinessKey(
          bean.getTransferID(), tbx.getCopyID(), tbx.getStateCopyID());
      item = TransferItems.findByBusinessKey(pk);
      
      assertEquals(bean.getTransferID(), item.getTransferID());
      assertEquals(tbx.getCopyID(), item.getCopyID());
      assertEquals(tbx.getTitle(), item.getTitle());
      assertEquals(bm.getTitleSortKey(), item.getTitleSortable());
      assertEquals(bm.getTitlePeekISBN(), item.getIsbn());
      assertEquals(copy.getCopyBarcode(), item.getOriginalCopyBarcode());
      assertEquals(copy.getSortableCopyBarcode(), item.getOriginalCopyBarcodeSortable());
      assertEquals(bm.getPublisher(), item.getPublisher());
      assertEquals(bm.getPublicationYear(), item.getCopyright());
      assertNull(item.getFinalizedBarcode());
      assertFalse(item.isCopyDeleted());
      assertEquals(0, item.getStatus());
      assertEquals(new Long(0), item.getOriginalCopyStatus());
      
      // The item is removed and the variable nulled so the finally block does not remove it a
      // second time.
      item.remove();
      item = null;
      
      // The count covers the whole table, so this holds only when no other TransferItems rows
      // exist, including rows left by other tests.
      assertEquals(0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM TransferItems"));
    }
    finally
    {
      EntityTestSetup.remove(tbx);
      EJBHelper.removeNoThrow(item);
      EJBHelper.removeNoThrow(bean);
    }
  }
  
  /**
   * A supplement bib under a parent textbook gets an abbreviation in front of its title:
   * supplementStatus 1 gives "TE - " and 2 gives "RK - ". For example, a bib titled "Teachers
   * Edition" with status 1 is stored on the item as "TE - Teachers Edition".
   */
  public void testCreateBuildsCorrectHeaderOnTitleForTextbooks() throws Exception
  {

        Long siteID = setup.getSiteID();
        Transfer bean = null;
        TransferItems item = null;
        TransferItems item2 = null;
        try
        {
            setup.trackAdds();
            TestTextbook txt = new TestTextbook();
            setup.add(txt);

            TestTextbookBibAndCopy ttTE = new TestTextbookBibAndCopy();
            ttTE.setTitle("Teachers Edition");
            // The parent bib and supplementStatus are set on the test bib before setup.add, so
            // they are stored before TransferItems.create reads the bib.
            ttTE.getTestBib().setParentBibID(txt.getBibID());
            ttTE.getTestBib().supplementStatus = 1;
            setup.add(ttTE);

            TestTextbookBibAndCopy ttRK = new TestTextbookBibAndCopy();
            ttRK.getTestBib().setParentBibID(txt.getBibID());
            ttRK.setTitle("Resource Kit");
            ttRK.getTestBib().supplementStatus = 2;
            setup.add(ttRK);

            bean = Transfer.create(siteID, siteID, 1);
            item = TransferItems.create(bean.getTransferID(), ttTE.getBibID(), ttTE.getCopyID(), null);
            assertEquals("TE - " + ttTE.getTitle(), item.getTitle());

            item2 = TransferItems.create(bean.getTransferID(), ttRK.getBibID(), ttRK.getCopyID(), null);
            assertEquals("RK - " + ttRK.getTitle(), item2.getTitle());
        }
        finally
        {
            // The items are removed before the transfer and before removeAdds deletes the bibs and
            // copies they point to.
            EJBHelper.removeNoThrow(item);
            EJBHelper.removeNoThrow(item2);
            EJBHelper.removeNoThrow(bean);
            setup.removeAdds();
        }
  }
  
  /**
   * Applies the same prefix rule as the test above, but builds the items from a TransferItemsVO
   * that holds only transfer, bib and copy IDs. The prefixed title therefore has to be filled in
   * from the bib during create.
   */
  public void testCreateBuildsCorrectHeaderOnTitleForTextbooksOtherEJBCreate() throws Exception
  {

        Long siteID = setup.getSiteID();
        Transfer bean = null;
        TransferItems item = null;
        TransferItems item2 = null;
        try
        {
            setup.trackAdds();
            TestTextbook txt = new TestTextbook();
            setup.add(txt);

            TestTextbookBibAndCopy ttTE = new TestTextbookBibAndCopy();
            ttTE.setTitle("Teachers Edition");
            ttTE.getTestBib().setParentBibID(txt.getBibID());
            ttTE.getTestBib().supplementStatus = 1;
            setup.add(ttTE);

            TestTextbookBibAndCopy ttRK = new TestTextbookBibAndCopy();
            ttRK.getTestBib().setParentBibID(txt.getBibID());
            ttRK.setTitle("Resource Kit");
            ttRK.getTestBib().supplementStatus = 2;
            setup.add(ttRK);

            bean = Transfer.create(siteID, siteID, 1);
            {
                TransferItemsVO tiv = TransferItemsVO.getInstance();
                tiv.setTransferID(bean.getTransferID());
                tiv.setBibID(ttTE.getBibID());
                tiv.setCopyID(ttTE.getCopyID());
                item = TransferItems.create(tiv);
            }

            assertEquals("TE - " + ttTE.getTitle(), item.getTitle());
            // The VO's unknown-barcode flag is left unset for this item and comes out false.
            assertFalse("unknown barcode", item.isUnknownBarcode());
            

            {
                TransferItemsVO tiv = TransferItemsVO.getInstance();
                tiv.setTransferID(bean.getTransferID());
                tiv.setBibID(ttRK.getBibID());
                tiv.setCopyID(ttRK.getCopyID());
                // Setting the flag on the VO carries through to the created item, as the assertion
                // below checks.
                tiv.setUnknownBarcode(true);
                item2 = TransferItems.create(tiv);
            }

            assertEquals("RK - " + ttRK.getTitle(), item2.getTitle());
            
            assertTrue("unknown barcode", item2.isUnknownBarcode());
        }
        finally
        {
            EJBHelper.removeNoThrow(item);
            EJBHelper.removeNoThrow(item2);
            EJBHelper.removeNoThrow(bean);
            setup.removeAdds();
        }
  }
  
    /**
     * Repeats the VO-based check for assets: textbook assets with setSupplementType 1 and 2 get
     * the same "TE - " and "RK - " prefixes that supplementStatus gives textbook bibs.
     */
    public void testCreateBuildsCorrectHeaderOnTitleForAssetTextbooksOtherEJBCreate() throws Exception
    {

        Long siteID = setup.getSiteID();
        Transfer bean = null;
        TransferItems item = null;
        TransferItems item2 = null;
        try
        {
            setup.trackAdds();
            TestAsset txt = TestAsset.createTextbookAsset();
            setup.add(txt);

            TestAssetAndItem ttTE = new TestAssetAndItem();
            ttTE.asset.setTitle("Teachers Edition");
            // Each supplement is marked as a textbook asset, like the parent built by
            // createTextbookAsset.
            ttTE.asset.setTextbookAsset(true);
            ttTE.asset.setParentBibID(txt.getBibID());
            ttTE.asset.setSupplementType(1);
            setup.add(ttTE);

            TestAssetAndItem ttRK = new TestAssetAndItem();
            ttRK.asset.setParentBibID(txt.getBibID());
            ttRK.asset.setTitle("Resource Kit");
            ttRK.asset.setTextbookAsset(true);
            ttRK.asset.setSupplementType(2);
            setup.add(ttRK);

            // This transfer passes 4 as the third argument, where the textbook tests pass 1.
            bean = Transfer.create(siteID, siteID, 4);
            {
                TransferItemsVO tiv = TransferItemsVO.getInstance();
                tiv.setTransferID(bean.getTransferID());
                tiv.setBibID(ttTE.getBibID());
                tiv.setCopyID(ttTE.getCopyID());
                item = TransferItems.create(tiv);
            }

            assertEquals("TE - " + ttTE.asset.getTitle(), item.getTitle());
            assertFalse("unknown barcode", item.isUnknownBarcode());

            {
                TransferItemsVO tiv = TransferItemsVO.getInstance();
                tiv.setTransferID(bean.getTransferID());
                tiv.setBibID(ttRK.getBibID());
                tiv.setCopyID(ttRK.getCopyID());
                tiv.setUnknownBarcode(true);
                item2 = TransferItems.create(tiv);
            }

            assertEquals("RK - " + ttRK.asset.getTitle(), item2.getTitle());

            assertTrue("unknown barcode", item2.isUnknownBarcode());
        }
        finally
        {
            EJBHelper.removeNoThrow(item);
            EJBHelper.removeNoThrow(item2);
            EJBHelper.removeNoThrow(bean);
            setup.removeAdds();
        }
    }
  
  public void testCreateWithNullBibID() throws Exception
  {
    Long siteID = setup.getSiteID();
    Transfer bean = null;
    TransferItems item = null;
    TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
    try
    {
      setup.add(tbx);
      bean = Transfer.create(siteID, siteID, 1);
      item = TransferItems.create(bean.getTransferID(), null, tbx.getCopyID(), null);
      
      BibMaster bm = BibMaster.findByPrimaryKey(tbx.getBibID());
      Copy copy = Copy.findByPrimaryKey(tbx.getCopyID());
      
      assertEquals(bean.getTransferID(), item.getTransferID());
      assertEquals(tbx.getCopyID(), item.getCopyID());
      assertEquals("bibID", null, item.getBibID());
      assertEquals(tbx.getTitle(), item.getTitle());
      assertEquals(bm.getTitleSortKey(), item.getTitleSortable());
      assertEquals(bm.getTitlePeekISBN(), item.getIsbn());
      assertEquals(copy.getCopyBarcode(), item.getOriginalCopyBarcode());
      assertEquals(copy.getSortableCopyBarcode(), item.getOriginalCopyBarcodeSortable());
      assertEquals(bm.getPublisher(), item.getPublisher());
      assertEquals(bm.getPublicationYear(), item.getCopyright());
      assertNull(item.getFinalizedBarcode());
      assertEquals(0, item.getStatus());
      assertEquals(new Long(0), item.getOriginalCopyStatus());
      
      EJBHelper.invalidateEntityCache(TransferItems.class);
      TransferItemsBusinessKey pk = new TransferItemsBusinessKey(
          bean.getTransferID(), tbx.getCopyID(), tbx.getStateCopyID());
      item = TransferItems.findByBusinessKey(pk);
      
      assertEquals(bean.getTransferID(), item.getTransferID());
      assertEquals(tbx.getCopyID(), item.getCopyID());
      assertEquals(tbx.getTitle(), item.getTitle());
      assertEquals(bm.getTitleSortKey(), item.getTitleSortable());
      assertEquals(bm.getTitlePeekISBN(), item.getIsbn());
      assertEquals(copy.getCopyBarcode(), item.getOriginalCopyBarcode());
      assertEquals(copy.getSortableCopyBarcode(), item.getOriginalCopyBarcodeSortable());
      assertEquals("Expected <" + bm.getPublisher() + "> but was <" + item.getPublisher() + ">. ", bm.getPublisher(), item.getPublisher());
      assertEquals(bm.getPublicationYear(), item.getCopyright());
      assertNull(item.getFinalizedBarcode());
      assertEquals(0, item.getStatus());
      assertEquals(new Long(0), item.getOriginalCopyStatus());
      
      item.remove();
      item = null;
      
      assertEquals(0, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM TransferItems"));
    }
    finally
    {
      EntityTestSetup.remove(tbx);
      EJBHelper.removeNoThrow(item);
      EJBHelper.removeNoThrow(bean);
    }
  }

  /**
   * Changes status, finalized barcode and the copy-deleted flag, then checks them through the bean
   * and through direct SQL counts.
   */
  public void testUpdate() throws Exception
  {
    Long siteID = setup.getSiteID();
    Transfer bean = null;
    TransferItems item = null;
    TestTextbookBibAndCopy tbx = new TestTextbookBibAndCopy();
    try
    {
      setup.add(tbx);
      bean = Transfer.create(siteID, siteID, 1);
      item = TransferItems.create(bean.getTransferID(), tbx.getBibID(), tbx.getCopyID(), null);
      // The cache is cleared both before the changes and after update, so the getters and the SQL
      // counts below see the saved row.
      EJBHelper.invalidateEntityCache(TransferItems.class);
      item.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
      item.setFinalizedBarcode("X 333");
      item.setCopyDeleted(true);
      item = EJBHelper.update(item);
      EJBHelper.invalidateEntityCache(TransferItems.class);
      
      // STATUS_RECEIVED reads back as 1, the same number the SQL filter below uses.
      assertEquals(1, item.getStatus());
      assertEquals("X 333", item.getFinalizedBarcode());
      // Each count filters on this transfer's ID, so exactly one row matches once the update
      // reaches the database. The copy-deleted flag set to true is stored as 1.
      assertEquals(1, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM TransferItems where transferID = " +
          bean.getTransferID() + " AND status = " + 
          1));
      assertEquals(1, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM TransferItems where transferID = " +
          bean.getTransferID() + " AND finalizedBarcode = 'X 333'"));
      assertEquals(1, DbUtil.getQueryCount(setup.getConnection(),
          "SELECT COUNT(*) FROM TransferItems where transferID = " +
          bean.getTransferID() + " AND CopyDeleted = 1"));
    }
    finally
    {
      EntityTestSetup.remove(tbx);
      EJBHelper.removeNoThrow(item);
      EJBHelper.removeNoThrow(bean);
    }
  }
  
  /**
   * Checks that the not-received finder returns every unreceived item of a transfer, and that
   * receiving one item drops it from the result.
   */
  public void testFindByTransferID() throws Exception
  {
    Long siteID = setup.getSiteID();
    Transfer bean = null;
    TransferItems item = null;
    TransferItems item2 = null;
    TestTextbookBibAndCopy[] tbs = TestTextbookBibAndCopy.createArray(2, 1);
    try
    {
      setup.trackAdds();
      setup.add(tbs);
      bean = Transfer.create(siteID, siteID, 1);
      item = TransferItems.create(bean.getTransferID(), tbs[0].getBibID(), tbs[0].getCopyID(), null);
      item2 = TransferItems.create(bean.getTransferID(), tbs[1].getBibID(), tbs[1].getCopyID(), null);
      
      // Both items start unreceived, so both come back, tbs[0] first and then tbs[1].
      Collection<TransferItems> col = TransferItems.findByTransferIDNotReceived(bean.getTransferID());
      assertEquals("Number of items found.", 2, col.size());
      Iterator<TransferItems> iter = col.iterator();
      TransferItems i = iter.next();
      assertEquals(tbs[0].getCopyID(), i.getCopyID());
      assertEquals("bib", tbs[0].getBibID(), i.getBibID());
      i = iter.next();
      assertEquals(tbs[1].getCopyID(), i.getCopyID());
      assertEquals("bib", tbs[1].getBibID(), i.getBibID());
      
      // Finds the second item again by business key and marks it received, which leaves one item
      // for the finder below.
      TransferItems ti = TransferItems.findByBusinessKey(
          new TransferItemsBusinessKey(bean.getTransferID(), 
          tbs[1].getCopyID(), tbs[1].getStateCopyID()));
      ti.setStatus(TransferItemsSpecs.STATUS_RECEIVED);
      ti = EJBHelper.update(ti);
      
      col = TransferItems.findByTransferIDNotReceived(bean.getTransferID());
      assertEquals("Number of items found.", 1, col.size());
    }
    finally
    {
      setup.removeAdds();
      EJBHelper.removeNoThrow(item);
      EJBHelper.removeNoThrow(item2);
      EJBHelper.removeNoThrow(bean);
    }
  }
  
  /**
   * Four items added in array order come back in reverse array order, tbs[3] first. The expected
   * order depends on the titles that createArray(4, 2) gives the bibs, which this test does not
   * set itself.
   */
  public void testFindByTransferID_SortsByTitle() throws Exception
  {
    Long siteID = setup.getSiteID();
    // The array holds all four items so the finally block can remove each one even if an assertion
    // fails partway.
    TransferItems[] item = new TransferItems[4];
    Transfer bean = null;
    try
    {
      setup.trackAdds();
      TestTextbookBibAndCopy[] tbs = TestTextbookBibAndCopy.createArray(4, 2);
      setup.add(tbs);
      bean = Transfer.create(siteID, siteID, 1);
      item[0] = TransferItems.create(bean.getTransferID(), tbs[0].getBibID(), tbs[0].getCopyID(), null);
      item[1] = TransferItems.create(bean.getTransferID(), tbs[1].getBibID(), tbs[1].getCopyID(), null);
      item[2] = TransferItems.create(bean.getTransferID(), tbs[2].getBibID(), tbs[2].getCopyID(), null);
      item[3] = TransferItems.create(bean.getTransferID(), tbs[3].getBibID(), tbs[3].getCopyID(), null);

      Collection<TransferItems> col = TransferItems.findByTransferIDNotReceived(bean.getTransferID());
      assertEquals("Number of items found.", 4, col.size());
      Iterator<TransferItems> iter = col.iterator();
      TransferItems i = iter.next();
      assertEquals(tbs[3].getBibID(), i.getBibID());
      i = iter.next();
      assertEquals(tbs[2].getBibID(), i.getBibID());
      i = iter.next();
      assertEquals(tbs[1].getBibID(), i.getBibID());
      i = iter.next();
      assertEquals(tbs[0].getBibID(), i.getBibID());
    }
    finally
    {
      setup.removeAdds();
      EJBHelper.removeNoThrow(item[0]);
      EJBHelper.removeNoThrow(item[1]);
      EJBHelper.removeNoThrow(item[2]);
      EJBHelper.removeNoThrow(item[3]);
      EJBHelper.removeNoThrow(bean);
    }

  }
  
  /**
   * Checks that findByCopyID returns the item for copies that sit on no site and travel in a
   * transfer with no from site.
   */
  public void testFindByCopyID() throws Exception
  {
    TestTextbookBibAndCopy[] tbc = TestTextbookBibAndCopy.createArray(2);
    // These copies have no barcode and in-transit status and are attached to no site below, which
    // matches the null from site of the transfer.
    tbc[0].testCopy.setBarcode(null);
    tbc[0].testCopy.setStatus(CopySpecs.STATUS_IN_TRANSIT);
    tbc[1].testCopy.setBarcode(null);
    tbc[1].testCopy.setStatus(CopySpecs.STATUS_IN_TRANSIT);
    TestTransfer trans = TestTransfer.getInstance(1);
    TestTransferItems[] item = TestTransferItems.createArray(2);
    
    try
    {
      setup.trackAdds();
      setup.add(tbc[0].getTestBib());
      setup.add(tbc[1].getTestBib());
      
      TestCopyHelper.addCopyToNoSite(tbc[0].testBib, tbc[0].testCopy);
      TestCopyHelper.addCopyToNoSite(tbc[1].testBib, tbc[1].testCopy);
      
      trans.setFromSiteID(null);
      trans.setToSiteID(setup.getSiteID());
      setup.add(trans);
      
      // The test sets only copy ID and transfer ID on each item; the title and bib ID asserted
      // below do not come from this test.
      item[0].setCopyID(tbc[0].getCopyID());
      item[0].setTransferID(trans.getTransferID());
     
      item[1].setCopyID(tbc[1].getCopyID());
      item[1].setTransferID(trans.getTransferID());
      setup.add(item);
      
      // Each copy is in one transfer only, so the first item found is the one added here.
      Collection<TransferItems> col = TransferItems.findByCopyID(tbc[0].getCopyID());
      TransferItems val = col.iterator().next();
      assertEquals("transferid", trans.getTransferID(), val.getTransferID());
      assertEquals("title", tbc[0].getTitle(), val.getTitle());
      assertEquals("bib", tbc[0].getBibID(), val.getBibID());
      
      col = TransferItems.findByCopyID(tbc[1].getCopyID());
      val = col.iterator().next();
      assertEquals("transferid", trans.getTransferID(), val.getTransferID());
      assertEquals("title", tbc[1].getTitle(), val.getTitle());
      assertEquals("bib", tbc[1].getBibID(), val.getBibID());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Checks that an item's unknown-barcode flag matches the flag on its copy.
   */
  public void testUnknownBarcode() throws Exception
  {
    TestTextbookBibAndCopy tbc = new TestTextbookBibAndCopy();
    TestTextbookBibAndCopy tbc2 = new TestTextbookBibAndCopy();
    TestTransfer trans = TestTransfer.getInstance(1);
    TestTransferItems item = TestTransferItems.getInstance();
    TestTransferItems item2 = TestTransferItems.getInstance();
    
    try
    {
      setup.trackAdds();
      setup.add(tbc);
      setup.add(tbc2);
      
      // Only the second copy's CopyTextbook is flagged and saved, before any transfer item exists
      // for it.
      CopyTextbook ct = CopyTextbook.findByPrimaryKey(tbc2.getCopyID());
      ct.setUnknownBarcode(true);
      ct = EJBHelper.update(ct);
      
      trans.setFromSiteID(null);
      trans.setToSiteID(setup.getSiteID());
      setup.add(trans);
      
      item.setCopyID(tbc.getCopyID());
      item.setTransferID(trans.getTransferID());
      setup.add(item);
      
      item2.setCopyID(tbc2.getCopyID());
      item2.setTransferID(trans.getTransferID());
      setup.add(item2);
      
      // findActiveTransferItemByCopyID returns a single item, and the flag reads false for tbc and
      // true for tbc2.
      TransferItems ti = TransferItems.findActiveTransferItemByCopyID(tbc.getCopyID());
      assertFalse("unknownbarcode", ti.isUnknownBarcode());
      
      ti = TransferItems.findActiveTransferItemByCopyID(tbc2.getCopyID());
      assertTrue("unknownbarcode", ti.isUnknownBarcode());
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  /**
   * Only items in the given transfer and bib whose copies have unknown barcodes and that are not
   * yet received come back. Here that is ubCopy alone out of three copies of one bib.
   */
  public void testFindByTransferIDAndBibIDUnknownBarcodes() throws Exception
  {
    TestTextbookBibAndCopy tbCopy = new TestTextbookBibAndCopy();
    TestCopyTextbook ubCopy = new TestCopyTextbook();
    TestCopyTextbook ubCopyReceived = new TestCopyTextbook();
    // A plain copy of the same bib, used only in the second transfer.
    TestCopyTextbook tbCopy2 = new TestCopyTextbook(); 
    TestSiteTextbook site2 = new TestSiteTextbook();
    
    try
    {
      setup.trackAdds();
      setup.add(site2);
      
      // add a bib to a site
      tbCopy.setBarcode(null);
      setup.add(tbCopy);
      
      // add a copy to the same bib
      ubCopy.setUnknownBarcode(true);
      ubCopy.setBarcode(null);
      ubCopy.setBibID(tbCopy.getBibID());
      TestCopyHelper.addCopy(setup.getSiteID(), ubCopy.getBibID(), 
          ubCopy);
      
      // A second unknown-barcode copy of the same bib. It is received below and so must be left
      // out of the results.
      ubCopyReceived.setUnknownBarcode(true);
      ubCopyReceived.setBarcode(null);
      ubCopyReceived.setBibID(tbCopy.getBibID());
      TestCopyHelper.addCopy(setup.getSiteID(), ubCopyReceived.getBibID(), 
          ubCopyReceived);
      
      // put the copies in a transfer
      TestTransfer transfer = TestTransfer.getInstance(1);
      transfer.setFromSiteID(setup.getSiteID());
      transfer.setToSiteID(site2.getSiteID());
      // The first transfer holds one normal copy and two unknown-barcode copies of one bib.
      transfer.addTransferItems(tbCopy);
      transfer.addTransferItems(ubCopy);
      transfer.addTransferItems(ubCopyReceived);
      setup.add(transfer);
      
      // Receive one of the copies in the transfer
      TestTransfer.receiveTransferItem(transfer.getTransferID(), ubCopyReceived.getCopyID(), 
          RandomHelper.getBarcodeCopyTextbookClassic());
      
      // put a non-UB Copy in another transfer
      tbCopy2.setBarcode(null);
      tbCopy2.setBibID(tbCopy.getBibID());
      TestCopyHelper.addCopy(setup.getSiteID(), tbCopy2.getBibID(), 
          tbCopy2);
      
      TestTransfer transfer2 = TestTransfer.getInstance(1);
      transfer2.setFromSiteID(setup.getSiteID());
      transfer2.setToSiteID(site2.getSiteID());
      transfer2.addTransferItems(tbCopy2);
      setup.add(transfer2);
      
      // try calling the method with the first transfer. we assert the counts to make sure
      // that the received unknown barcode copy (ubCopyReceived) doesn't show up
      // also make sure that the non-unknown barcode copy (tbCopy) doesn't show up
      Collection<TransferItems> c = TransferItems.findByTransferIDAndBibIDUnknownBarcodes(transfer.getTransferID(), tbCopy.getBibID());
      assertEquals("count", 1, c.size());
      TransferItems ti = c.iterator().next();
      assertEquals("copyID", ubCopy.getCopyID(), ti.getCopyID());
      assertEquals("unknown barcode flag", true, ti.isUnknownBarcode());
      
      // call the method with the second transfer, assert no unknown barcode copies are found
      c = TransferItems.findByTransferIDAndBibIDUnknownBarcodes(transfer2.getTransferID(), tbCopy.getBibID());
      assertEquals("count", 0, c.size());
      
    }
    finally
    {
      setup.removeAdds();
    }

  }
  
  /**
   * Checks that the Missing flag defaults to 0, is saved through the value object, is read back
   * after a direct database change, and is kept when an item is created from a VO.
   */
  public void testMissing() throws Exception
  {
    Connection conn = setup.getConnection();
    Long siteID = setup.getSiteID();
    
    try
    {
      setup.trackAdds();
      TestSiteTextbook site = new TestSiteTextbook();
      setup.add(site);
      
      TestSiteTextbook site2 = new TestSiteTextbook();
      setup.add(site2);
      
      // Creating bib and copy
      TestTextbookBibAndCopy bib = new TestTextbookBibAndCopy();
      // The bib and its first copy go to the new site, which is the transfer's from site. The
      // extra copy goes to the setup site and is used only for the item created at the end.
      setup.add(bib, site);
      
      TestCopyTextbook copy = new TestCopyTextbook();
      TestCopyHelper.addCopy(siteID, bib.getBibID(), copy);
      
      // Creating transfer
      TestTransfer t = TestTransfer.getInstance(1);
      t.setFromSite(site);
      t.setToSiteID(siteID);
      t.addTransferItems(bib);
      setup.add(t);
      
      // Checking default Missing flag
      long count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems " +
  			"WHERE TransferID = " + t.getTransferID() + " AND Missing = 0");
      assertEquals("Should be false", 1, count);
      
      // Marking the transfer item as missing
      TransferItemsBusinessKey pk = new TransferItemsBusinessKey(t.getTransferID(), bib.getTestCopy().getCopyID(), null);
      TransferItems tri = TransferItems.findByBusinessKey(pk);
      
      // The flag is changed through the value object: read it, set missing, write it back, then
      // save with update.
      TransferItemsVO val = tri.getTransferItemsValue();
      val.setMissing(true);
      tri.setTransferItemsValue(val);
      tri = EJBHelper.update(tri);
      
      // Checking Missing flag was stored
      count = DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM TransferItems " +
  			"WHERE TransferID = " + t.getTransferID() + " AND missing = 1");
      assertEquals("Should be true", 1, count);
      
      // Clearing Missing directly in the database
      int updated = DbUtil.executeUpdateWithCount(conn, "UPDATE TransferItems set Missing = 0 WHERE " +
          "TransferID = " + t.getTransferID());
      assertEquals("Wrong number of updates", 1, updated);
      
      // Clearing the cached entry for this key makes findByPrimaryKey load the row again and see
      // the cleared flag.
      EJBHelper.invalidateEntityCache(TransferItems.class, pk);
      
      tri = TransferItems.findByPrimaryKey(tri.getTransferItemsID());
      assertFalse("Wrong Missing", tri.isMissing());
      
      // Reuses the VO read earlier, now pointing at the second copy with missing set, to check
      // that create keeps the flag from the VO.
      val.setCopyID(copy.getCopyID());
      val.setMissing(true);
      TransferItems tr2 = TransferItems.create(val);
      
      assertTrue("Wrong Missing", tr2.isMissing());
    }
    finally
    {
      setup.removeAdds();
    }
  }
 
  /**
   * Runs this class alone through DestinyTestRunner, identified by its class name.
   */
  public static void main(String[] args) throws Exception 
  {
    String[] testCaseName = {TransferItemsTest.class.getName()};
    DestinyTestRunner.main(testCaseName);
  }

  /**
   * Builds the suite and wraps it in the shared EntityTestSetup, storing that in the static field
   * every test uses.
   */
  public static Test suite() 
  {
    String testType = System.getProperty("test_type");
    
    TestSuite newSuite = new TestSuite();

    // newSuite has just been created empty, so countTestCases() is 0 and this branch is taken
    // whether or not test_type is set. The tests therefore always come from
    // getSpecificTestMethods.
    if (testType != null
        || newSuite == null || newSuite.countTestCases() < 1)
       newSuite = getSpecificTestMethods(TransferItemsTest.class);
    
    // The EntityTestSetup wrapper is returned instead of the bare suite, so the tests run inside
    // it.
    setup = new EntityTestSetup(newSuite);
    
    return setup;
  }
}
