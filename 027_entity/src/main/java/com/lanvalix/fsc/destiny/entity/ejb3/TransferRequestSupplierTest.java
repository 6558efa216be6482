/*
 * Exercises the TransferRequestSupplier entity against the persistence layer. The tests create
 * supplier rows with the four-argument factory and from a value object. They check that removing a
 * user clears the row's user ID and that removing the bib removes the row. They also check that
 * the two finders return the expected rows in the expected order. Each test calls
 * setup.trackAdds() first and setup.removeAdds() in a finally block, so fixtures added through the
 * shared EntityTestSetup are undone even when an assertion fails. The shared setup is assigned
 * only in suite(), so the tests must be run through it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequest;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequestSupplier;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * The test suite for TransferRequestSupplier.
 */
public final class TransferRequestSupplierTest
      extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Shared fixture helper used by every test method. It stays null until suite() wraps the suite
    * in a new EntityTestSetup, so a test run without suite() would dereference null on its first
    * setup call.
    */
   private static EntityTestSetup setup = null;

   public TransferRequestSupplierTest(String name)
   {
      super(name);
   }

   /**
    * The per-test hooks only delegate to DestinyTestCase. Entity fixtures are built inside each
    * test through the shared setup.
    */
   public void setUp() throws Exception
   {
      super.setUp();
   }

   public void tearDown() throws Exception
   {
      super.tearDown();
   }
   
   /**
    * Checks that deleting a district user shows up in a later supplier lookup. After
    * setup.remove(du), re-reading the supplier row by primary key must give a null user ID, not
    * the old one.
    */
   public void testDeleteDistrictUserFlushesTheCache() throws Exception
   {
      TestDistrictUser du = TestDistrictUser.createTextbook();
      TestTextbook txt = new TestTextbook();
      TestSiteTextbook tst = new TestSiteTextbook();
      try
      {
         setup.trackAdds();
         setup.add(du);
         setup.add(tst);
         
         // The textbook is added together with tst. The supplier row below uses tst's site as the
         // supplying site for the request that du made at the setup site.
         setup.add(txt, tst);
         TestTransferRequest ttr = TestTransferRequest.getInstance(setup.getSiteID(), txt.getBibID(), du.getUserID());
         setup.add(ttr);
         TestTransferRequestSupplier ttrs = TestTransferRequestSupplier.getInstance(ttr.getTransferRequestID(),tst.getSiteID(), 3L);
         setup.add(ttrs);
         // Removing the district user must leave the supplier row in place with its user ID
         // nulled, which findByPrimaryKey then re-reads.
         setup.remove(du);
         assertNull(TransferRequestSupplier.findByPrimaryKey(ttrs.getPrimaryKey()).getUserID());
      }
      finally
      {
         setup.removeAdds();
      }
      
   }

   /**
    * Test create to insure we can creat a new supplier request from a value object.
    * @throws Exception
    */
   public void testCreateWithVO() throws Exception
   {
      TestSite site1 = new TestSite();
      TransferRequest bean = null;
      TransferRequestSupplier supplierBean = null;
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bnc = new TestBibAndCopy();
      // A fixed past timestamp is written into the value object as lastUpdated. The assertEquals
      // further down shows that create(vo) keeps the supplied value, whereas for the four-argument
      // create the test only checks that it is non-null.
      final Timestamp YESTERDAY = TimestampHelper.getYesterday();
      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(patron, site1);
         setup.add(bnc, site1);

         Timestamp now = TimestampHelper.getNow();

         // The parent request is created directly on the entity rather than through setup.add. For
         // that reason the finally block removes it itself whenever supplierBean is still set.
         bean = TransferRequest.create(setup.getSiteID(), bnc.getBibID(),
               new Long(1), now, patron.getUserID());
         
         // Every field gets a value that differs from what testCreate shows as the default:
         // promised 1, requested 2, deleted flag true, status PENDING. This lets each assertion
         // tell a copied value from a default one.
         TransferRequestSupplierVO vo = TransferRequestSupplierVO.getInstance();
         vo.setCopiesPromised(new Long(1));
         vo.setCopiesRequested(new Long(2));
         vo.setDeletedBySupplier(true);
         vo.setLastUpdated(YESTERDAY);
         vo.setSiteID(site1.getSiteID());
         vo.setStatus(TransferRequestStatus.PENDING);
         vo.setTransferRequestID(bean.getTransferRequestID());
         vo.setUserID(patron.getUserID());
         
         // The created row is keyed by the pair (transfer request ID, supplying site ID). That key
         // is rebuilt as pk so the row can be looked up again after fixtures are removed.
         supplierBean = TransferRequestSupplier.create(vo);

         // need to find them...
         TransferRequestSupplierPK pk = new TransferRequestSupplierPK(bean
               .getTransferRequestID(), site1.getSiteID());

         assertEquals("invalid transfer request id", bean
               .getTransferRequestID(), supplierBean.getTransferRequestID());
         assertEquals("Invalid site", site1.getSiteID(), supplierBean
               .getSiteID());
         assertEquals("Invalid userid", patron.getUserID(), supplierBean
               .getUserID());
         assertEquals("Invalid date added", YESTERDAY, supplierBean.getLastUpdated());
         assertEquals("wrong request count", new Long(2), supplierBean
               .getCopiesRequested());
         assertEquals("copies promised", new Long(1), supplierBean
               .getCopiesPromised());
         assertEquals("status is still open", TransferRequestStatus.PENDING,
               supplierBean.getStatus());
         assertTrue("not deleted by sending site", supplierBean.isDeletedBySupplier());

         // now remove the user
         setup.remove(patron);
         // The row is re-read by key instead of reusing the old reference, which shows the stored
         // row now has a null user ID once the patron is gone.
         supplierBean = TransferRequestSupplier.findByPrimaryKey(pk);
         assertNull("Should not get a user id", supplierBean.getUserID());

         // now remove the bib...
         setup.remove(bnc);
         // Removing the bib must take the supplier row with it, so the finder is expected to throw
         // FinderException. Reaching fail() means the row survived.
         try
         {
            TransferRequestSupplier.findByPrimaryKey(pk);
            fail("Found transfer request supplier record for " + pk);
         }
         catch (FinderException ex)
         {
            // this is ok
            supplierBean = null;
         }
      }
      finally
      {
         // supplierBean is null only when the expected FinderException was caught. Otherwise the
         // request and supplier rows may still exist, so they are removed here before removeAdds
         // runs.
         if (supplierBean != null)
         {
            // make sure this bean is gone...
            EJBHelper.removeNoThrow(bean);
            EJBHelper.removeNoThrow(supplierBean);
         }

         // Undoes everything recorded since trackAdds, whatever the outcome of the test.
         setup.removeAdds();
      }

   }
   /**
    * Test create to insure we can creat a new supplier request.
    * @throws Exception
    */
   public void testCreate() throws Exception
   {
      TestSite site1 = new TestSite();
      TransferRequest bean = null;
      TransferRequestSupplier supplierBean = null;
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bnc = new TestBibAndCopy();
      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(patron, site1);
         setup.add(bnc, site1);

         Timestamp now = TimestampHelper.getNow();

         bean = TransferRequest.create(setup.getSiteID(), bnc.getBibID(),
               new Long(1), now, patron.getUserID());
         // The four-argument create takes the transfer request ID, supplying site, copies
         // requested and user ID. The assertions below show the defaults it fills in: a non-null
         // lastUpdated, null copiesPromised, status OPEN and deletedBySupplier false.
         supplierBean = TransferRequestSupplier.create(bean
               .getTransferRequestID(), site1.getSiteID(), new Long(1),
               patron.getUserID());

         // need to find them...
         TransferRequestSupplierPK pk = new TransferRequestSupplierPK(bean
               .getTransferRequestID(), site1.getSiteID());

         assertEquals("invalid transfer request id", bean
               .getTransferRequestID(), supplierBean.getTransferRequestID());
         assertEquals("Invalid site", site1.getSiteID(), supplierBean
               .getSiteID());
         assertEquals("Invalid userid", patron.getUserID(), supplierBean
               .getUserID());
         assertNotNull("Invalid date added", supplierBean.getLastUpdated());
         assertEquals("wrong request count", new Long(1), supplierBean
               .getCopiesRequested());
         assertNull("no copies promised", supplierBean.getCopiesPromised());
         assertEquals("status is still open",
               TransferRequestStatus.OPEN, supplierBean.getStatus());
         assertFalse("not deleted by sending site", supplierBean.isDeletedBySupplier());

         // now remove the user
         setup.remove(patron);
         // After the patron is removed, the stored row must have lost its user ID while still
         // being found by key.
         supplierBean = TransferRequestSupplier.findByPrimaryKey(pk);
         assertNull("Should not get a user id", supplierBean.getUserID());

         // now remove the bib...
         setup.remove(bnc);
         try
         {
            // Once the bib is removed, the row must no longer be found. The expected
            // FinderException sets supplierBean to null, which skips the explicit removals in
            // finally.
            TransferRequestSupplier.findByPrimaryKey(pk);
            fail("Found transfer request supplier record for " + pk);
         }
         catch (FinderException ex)
         {
            // this is ok
            supplierBean = null;
         }
      }
      finally
      {
         if (supplierBean != null)
         {
            // make sure this bean is gone...
            EJBHelper.removeNoThrow(bean);
            EJBHelper.removeNoThrow(supplierBean);
         }

         setup.removeAdds();
      }

   }

   /**
    * findBySiteID selects on the supplying site. trs1 and trs2 are supplied by site1 while trs3 is
    * supplied by the setup site, so querying site1 must return exactly two rows.
    */
   public void testFindBySiteID() throws Exception
   {
      TestSite site1 = new TestSite();
      TestBibAndCopy bnc = new TestBibAndCopy();
      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(bnc, site1);
         
         // create transfer requests
         TestTransferRequest ttr1 = TestTransferRequest.getInstance(setup.getSiteID(), bnc.getBibID());
         TestTransferRequest ttr2 = TestTransferRequest.getInstance(setup.getSiteID(), bnc.getBibID());
         // ttr2's needed-by date is yesterday, and the order check below expects ttr2's supplier
         // row before ttr1's.
         ttr2.setNeededBy(TimestampHelper.getYesterday());
         
         TestTransferRequest ttr3 = TestTransferRequest.getInstance(site1.getSiteID(), bnc.getBibID());
         
         // persist the ttr's
         setup.add(ttr1);
         setup.add(ttr2);
         setup.add(ttr3);
         
         // create 2 requests to site 1
         TestTransferRequestSupplier trs1 = TestTransferRequestSupplier.getInstance(ttr1.getTransferRequestID(), site1.getSiteID(), 3L);
         TestTransferRequestSupplier trs2 = TestTransferRequestSupplier.getInstance(ttr2.getTransferRequestID(), site1.getSiteID(), 3L);
         TestTransferRequestSupplier trs3 = TestTransferRequestSupplier.getInstance(ttr3.getTransferRequestID(), setup.getSiteID(), 3L);
         
         setup.add(trs1);
         setup.add(trs2);
         setup.add(trs3);
         
         Collection<TransferRequestSupplier> coll = TransferRequestSupplier.findBySiteID(site1.getSiteID());
         
         assertEquals("expected 2", 2, coll.size());
         
         Iterator<TransferRequestSupplier> iter = coll.iterator();
         
         // Order matters here. The first row must belong to ttr2 and the second to ttr1, even
         // though trs1 was added first.
         assertEquals("req2", ttr2.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("req1", ttr1.getTransferRequestID(), iter.next().getTransferRequestID());
      }
      finally
      {
         setup.removeAdds();
      }
      
   }
   
   /**
    * findByAllByTransferRequestID selects by transfer request. trs1 and trs1a both belong to ttr1,
    * supplied by site1 and the setup site respectively, while trs3 belongs to ttr3, so two rows
    * are expected.
    */
   public void testFindAllByTransferRequest() throws Exception
   {
      TestSite site1 = new TestSite();
      TestBibAndCopy bnc = new TestBibAndCopy();
      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(bnc, site1);
         
         // create transfer requests
         TestTransferRequest ttr1 = TestTransferRequest.getInstance(setup.getSiteID(), bnc.getBibID());
         TestTransferRequest ttr2 = TestTransferRequest.getInstance(setup.getSiteID(), bnc.getBibID());
         
         TestTransferRequest ttr3 = TestTransferRequest.getInstance(site1.getSiteID(), bnc.getBibID());
         
         // persist the ttr's
         setup.add(ttr1);
         setup.add(ttr2);
         setup.add(ttr3);
         
         // create 2 requests to site 1
         TestTransferRequestSupplier trs1 = TestTransferRequestSupplier.getInstance(ttr1.getTransferRequestID(), site1.getSiteID(), 3L);
         TestTransferRequestSupplier trs1a = TestTransferRequestSupplier.getInstance(ttr1.getTransferRequestID(), setup.getSiteID(), 3L);
         TestTransferRequestSupplier trs3 = TestTransferRequestSupplier.getInstance(ttr3.getTransferRequestID(), site1.getSiteID(), 3L);
         
         setup.add(trs1);
         setup.add(trs1a);
         setup.add(trs3);
         
         Collection<TransferRequestSupplier> coll = TransferRequestSupplier.findByAllByTransferRequestID(ttr1.getTransferRequestID());
         
         assertEquals("expected 2", 2, coll.size());
         
         Iterator<TransferRequestSupplier> iter = coll.iterator();
         
         assertEquals("req1", ttr1.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("req1a", ttr1.getTransferRequestID(), iter.next().getTransferRequestID());

         // A second iterator over the same collection must give the rows in the same order: the
         // setup site's row first and site1's second, although trs1 for site1 was added before
         // trs1a.
         iter = coll.iterator();
         
         assertEquals("req1", setup.getSiteID(), iter.next().getSiteID());
         assertEquals("req1a", site1.getSiteID(), iter.next().getSiteID());

      }
      finally
      {
         setup.removeAdds();
      }
      
   }
   
   /**
    * Runs this class on its own: logging is configured through DestinyConfigurator before
    * DestinyTestRunner receives the class name.
    */
   public static void main(String args[]) throws Exception
   {
      DestinyConfigurator.configure();

      final String testCaseName[] = { TransferRequestSupplierTest.class
            .getName() };

      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the suite and publishes the shared setup. The suite starts with testCreateWithVO
    * alone, so its count is 1. It is therefore replaced by getSpecificTestMethods only when the
    * test_type system property is set; without that property only testCreateWithVO runs.
    */
   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      newSuite.addTest(new TransferRequestSupplierTest("testCreateWithVO"));
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(TransferRequestSupplierTest.class);
      }

      // Wrap the test case in a TestSetup class that
      // handles n-time setUp and tearDown
      setup = new EntityTestSetup(newSuite);

      // Returning the wrapper rather than newSuite makes the runner go through EntityTestSetup.
      // The test methods reach that same object through the static field.
      return setup;
   }
}
