/*
 * JUnit tests for the TransferItems entity: they create items that point at test transfers and
 * copies, look them up by business key, copy barcode, transfer ID and state copy ID, and check the
 * isStateCopy flag. Each test adds its fixture entities through the shared static EntityTestSetup.
 * setUp starts tracking those adds and tearDown removes them. The setup field is assigned only in
 * suite(), so the tests depend on suite() running before setUp.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConsortiumMember;
import com.lanvalix.fsc.destiny.entity.data.TestStateRepository;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopies;
import com.lanvalix.fsc.destiny.entity.data.TestStateTextbookAndCopy;
import com.lanvalix.fsc.destiny.entity.data.TestTransfer;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopies;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit tests for TransferItems entity bean.
 */
public final class TransferItemsCPTest extends EntityDestinyTestCase
{
   // CONSTANTS --------------------------------------------------------------
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "CONSORTIUM";
   // INITIALIZATION ---------------------------------------------------------
   public TransferItemsCPTest(String name)
   {
      super(name);
   }
   
   // PROPERTIES -------------------------------------------------------------
  
   // The setup object used for testing.
   private static EntityTestSetup setup = null;

   
   
   // JUNIT METHODS ----------------------------------------------------------
   public void setUp() throws Exception
   {
      super.setUp();
      // Record every entity added from here on so that tearDown can delete it; setup is still null
      // if the class is run without suite().
      setup.trackAdds();
   }

   public void tearDown() throws Exception
   {
      // remove any entities added
      setup.removeAdds();

      // Added entities are removed before the base class tears down.
      super.tearDown();
   }

   /**
    * Checks that we can find the transferItems instance by prefix.
    * 
    * @throws Exception if we fail
    */
   public void testCanFindStateTransferItems_X() throws Exception
   {
      // The two prefix tests differ only in the prefix handed to findByCopyBarcode.
      impl_CanFindStateTransferItems("X ");
   }

   /**
    * Checks that we can find the transferItems instance by prefix.
    * 
    * @throws Exception if we fail
    */
   public void testCanFindStateTransferItems_T() throws Exception
   {
      impl_CanFindStateTransferItems("T ");
   }

   /**
    * Tests the basic ability to find a transferItem that goes where members are real entities
    * 
    * @param preferredLanvalixClassicTextbookPrefix what type of book we want to find
    * @throws Exception if we fail
    */
   private void impl_CanFindStateTransferItems(String preferredLanvalixClassicTextbookPrefix) throws Exception
   {
      TestStateRepository tsr = TestStateRepository.getInstance();
      TestStateTextbookAndCopy tbx = new TestStateTextbookAndCopy();
      
      TestConsortiumMember tcm = TestConsortiumMember.getInstance();
      TestSiteTextbook tst = new TestSiteTextbook();
      // Two transfers with the same endpoints let the same state copy appear in two transfer
      // items, which the findByStateCopyID check relies on.
      TestTransfer tt = TestTransfer.getInstance(1);
      TestTransfer tt2 = TestTransfer.getInstance(1);
      
      // add parent entities...
      setup.add(tsr);
      setup.add(tcm);
      // The current member is switched between adds: tbx is added while tsr is current, tst while
      // tcm is current, and tsr is made current again for the rest of the test.
      setup.useConsortiumMember(tsr);
      setup.add(tbx);
      setup.useConsortiumMember(tcm);
      setup.add(tst);
      setup.useConsortiumMember(tsr);

      tt.setFromMemberID(tsr.getMemberID());
      // Each transfer goes from the repository member, with no site, to tcm's site.
      tt.setFromSiteID(null);
      tt.setToMemberID(tcm.getMemberID());
      tt.setToSiteID(tst.getSiteID());
      setup.add(tt);

      tt2.setFromMemberID(tsr.getMemberID());
      tt2.setFromSiteID(null);
      tt2.setToMemberID(tcm.getMemberID());
      tt2.setToSiteID(tst.getSiteID());
      setup.add(tt2);
      
      // Both items are created with a null copy ID and only the state copy ID; ti keeps the first
      // one. The cache is cleared after each create so that later reads go to the database.
      TransferItems ti = TransferItems.create(tt.getTransferID(), tbx.getBibID(), null, tbx.getCopyID());
      EJBHelper.invalidateEntityCache(TransferItems.class);
      TransferItems.create(tt2.getTransferID(), tbx.getBibID(), null, tbx.getCopyID());
      EJBHelper.invalidateEntityCache(TransferItems.class);

      assertEquals(null, ti.getCopyID());
      assertEquals(tbx.getStateCopyID(), ti.getStateCopyID());
      assertEquals("bibid", tbx.getBibID(), ti.getBibID());

      // simple search by business key
      EJBHelper.invalidateEntityCache(TransferItems.class);
      // The business key uses tt's transfer ID, a null copy ID and the state copy ID, matching how
      // the first item was created.
      TransferItemsBusinessKey pk = new TransferItemsBusinessKey(tt.getTransferID(), null, tbx.getStateCopyID());
      ti = TransferItems.findByBusinessKey(pk);

      assertEquals(null, ti.getCopyID());
      assertEquals(tbx.getStateCopyID(), ti.getStateCopyID());
      assertEquals("bibid", tbx.getBibID(), ti.getBibID());

      // search by copy barcode...
      ti = TransferItems.findByCopyBarcode(tt.getTransferID(), tbx.getBarcode(), preferredLanvalixClassicTextbookPrefix);

      assertEquals(null, ti.getCopyID());
      assertEquals(tbx.getStateCopyID(), ti.getStateCopyID());
      assertEquals("bibid", tbx.getBibID(), ti.getBibID());

      // does transfer return a list?
      Collection<TransferItems> c = TransferItems.findByTransferID(tt.getTransferID(), null);
      // Only one item belongs to tt; the other belongs to tt2.
      assertEquals(1, c.size());

      ti = c.iterator().next();
      assertEquals(null, ti.getCopyID());
      assertEquals(tbx.getStateCopyID(), ti.getStateCopyID());
      assertEquals("bibid", tbx.getBibID(), ti.getBibID());

      // look by state copy ID
      c = TransferItems.findByStateCopyID(tbx.getStateCopyID());
      // Both items share the state copy, and the checks below expect tt's item to come back first
      // and tt2's second.
      assertEquals("Should have 2 transfer items", 2, c.size());
      Iterator<TransferItems> itr = c.iterator();
      
      TransferItems result = itr.next();
      assertEquals(null, result.getCopyID());
      assertEquals("Should be the first transferID", tt.getTransferID(), result.getTransferID());
      assertEquals(tbx.getStateCopyID(), result.getStateCopyID());
      assertEquals("bibid", tbx.getBibID(), ti.getBibID());
      
      result = itr.next();
      assertEquals(null, result.getCopyID());
      assertEquals("Should be the second transferID", tt2.getTransferID(), result.getTransferID());
      assertEquals(tbx.getStateCopyID(), result.getStateCopyID());
      assertEquals("bibid", tbx.getBibID(), ti.getBibID());
      
      try
      {
         // A null state copy ID must raise FinderException rather than return an empty collection.
         TransferItems.findByStateCopyID(null);
         fail("Even though we could have nulls in the database we are throwing a finder exception here");
      }
      catch(FinderException ex)
      {
         // as we would expect...
      }
      // result is tt2's item, so after it is removed exactly one row remains; the count assumes
      // the table held only the two items created in this test.
      result.remove();
      assertEquals(1L, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM TransferItems"));
   }
   
   /**
    * Tests that our automatic assignment of StateCopy works
    * 
    * @throws Exception if we fail
    */
   public void testStateCopy() throws Exception
   {
      // The raw connection is used later to change a column directly, without going through the
      // bean.
      Connection conn = setup.getConnection();
      TestStateRepository repository = TestStateRepository.getInstance();
      setup.add(repository);
      TestConsortiumMember member = TestConsortiumMember.getInstance();
      setup.add(member);
      member.useMe();
      TestSiteTextbook site = new TestSiteTextbook();
      setup.add(site);
      TestSiteTextbook site2 = new TestSiteTextbook();
      setup.add(site2);
      // Synchronization runs once the member and both sites exist, before any textbook data is
      // added.
      setup.runStateSynchronizationNow();
      
      // A local bib with two copies and a state textbook with two copies are both placed at the
      // first site.
      TestTextbookBibAndCopies local = TestTextbookBibAndCopies.create(2);
      setup.add(local, site);
      
      TestStateTextbookAndCopies state = TestStateTextbookAndCopies.create(2);
      setup.add(state, site);
      
      TestTransfer t = TestTransfer.getInstance(1);
      t.setFromSite(site);
      t.setToSite(site);
      setup.add(t);
      
      // isStateCopy is derived from the copy that is passed in: a local copy gives false and a
      // copy of the state textbook gives true.
      TransferItems ti = TransferItems.create(t.getTransferID(), local.getBibID(), local.copies[0].getCopyID(), null);
      assertFalse(ti.isStateCopy());
      
      TransferItems ti2 = TransferItems.create(t.getTransferID(), state.getBibID(), state.copies[0].getCopyID(), null);
      assertTrue(ti2.isStateCopy());
      
      // The second transfer goes from the member's site to the repository, and its item is created
      // from the state copy ID alone, with a null copy ID.
      TestTransfer t2 = TestTransfer.getInstance(1);
      t2.setFromMemberID(member.getMemberID());
      t2.setFromSiteID(site.getSiteID());
      t2.setToSiteID(repository.getSiteID());
      t2.setToMemberID(repository.getMemberID());
      setup.add(t2);
      Long stateCopyID = state.copies[0].getStateCopyID();
      TransferItems ti3 = TransferItems.create(t2.getTransferID(), state.getBibID(), null, stateCopyID);
      assertTrue(ti3.isStateCopy());
      
      // StateCopy is cleared in the database directly, and exactly one row must match this
      // transfer and state copy.
      int updated = DbUtil.executeUpdateWithCount(conn, "UPDATE TransferItems SET StateCopy = 0 WHERE TransferID = "+t2.getTransferID()+" AND StateCopyID = "+stateCopyID);
      assertEquals("Wrong number updated", 1, updated);
      TransferItemsBusinessKey pk = new TransferItemsBusinessKey(t2.getTransferID(), null, stateCopyID);
      // The cache entry for this key is invalidated so that findByPrimaryKey reloads the row and
      // sees the cleared flag rather than the cached true value.
      EJBHelper.invalidateEntityCache(TransferItems.class, pk);
      ti3 = TransferItems.findByPrimaryKey(ti3.getTransferItemsID());
      assertFalse(ti3.isStateCopy());
   }
   
   /**
    * Runs this class through DestinyTestRunner.
    */
   public static void main(String[] args) throws Exception
   {
      String[] testCaseName = {TransferItemsCPTest.class.getName()};
      DestinyTestRunner.main(testCaseName);
   }
   
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      // The freshly built suite holds no tests, so getSpecificTestMethods always supplies the
      // tests that run.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(TransferItemsCPTest.class);
      }

      // The EntityTestSetup wraps the suite, is returned as the Test to run, and is kept in the
      // static field that setUp and tearDown use.
      setup = new EntityTestSetup(newSuite);
      return setup;
   }
}
