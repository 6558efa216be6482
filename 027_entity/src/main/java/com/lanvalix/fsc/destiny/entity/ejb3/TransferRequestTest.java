/*
 * Exercises the TransferRequest entity. The tests cover creation from an argument list and from a
 * value object, nulling of the requesting user when that user is removed, and removal of the
 * request together with its bib. Two site-based finders are checked both for which rows appear and
 * for their order. Fixtures go through the static EntityTestSetup between trackAdds() and a
 * removeAdds() in finally. Requests built directly with create are removed in finally only when
 * the finder still found them. suite() assigns the shared setup, so the tests must be run through
 * it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestTransferRequest;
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
 * The test suite for TransferRequest.
 */
public final class TransferRequestTest
      extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";

   /**
    * Shared fixture helper, assigned only by suite(); every test dereferences it on its first line
    * inside try.
    */
   private static EntityTestSetup setup = null;

   public TransferRequestTest(String name)
   {
      super(name);
   }

   public void setUp() throws Exception
   {
      super.setUp();
   }

   public void tearDown() throws Exception
   {
      super.tearDown();
   }
   
   /**
    * After the district user who made a request is removed, re-reading the request by primary key
    * must show a null requesting user ID instead of the old one.
    */
   public void testDeleteDistrictUserFlushesTheCache() throws Exception
   {
      TestDistrictUser du = TestDistrictUser.createTextbook();
      TestTextbook txt = new TestTextbook();
      try
      {
         setup.trackAdds();
         setup.add(du);
         setup.add(txt);
         
         TestTransferRequest ttr = TestTransferRequest.getInstance(new Long(0), txt.getBibID(), du.getUserID());
         setup.add(ttr);
         
         setup.remove(du);
         
         assertNull(TransferRequest.findByPrimaryKey(ttr.getTransferRequestID()).getRequestedByUserID());
      }
      finally
      {
         setup.removeAdds();
      }
   }
   
   /**
    * findAllRequestsBySiteID is queried for two requesting sites. The setup site has ttr1 and
    * ttr2, neither flagged deleted, so two rows are expected for it.
    */
   public void testFindAllRequestsBySiteID() throws Exception
   {
      TestTextbook txt = new TestTextbook();
      TestSiteTextbook tst = new TestSiteTextbook();
      try
      {
         setup.trackAdds();
         setup.add(txt);
         setup.add(tst);
         
         TestTransferRequest ttr1 = TestTransferRequest.getInstance(setup.getSiteID(), txt.getBibID());
         TestTransferRequest ttr2 = TestTransferRequest.getInstance(setup.getSiteID(), txt.getBibID());
         // ttr2's needed-by date is a week ago, and the first query expects it ahead of ttr1.
         ttr2.setNeededBy(TimestampHelper.gimmeAWeekAgo());
         TestTransferRequest ttr3 = TestTransferRequest.getInstance(tst.getSiteID(), txt.getBibID());
         ttr3.setNeededBy(TimestampHelper.getYesterday());
         // ttr3 is flagged deleted by the district and ttr4 deleted by the requesting site. For
         // tst's site only ttr3 is expected, so the finder leaves out the request its site deleted
         // but keeps the district-deleted one.
         ttr3.setDeletedByDistrict(true);
         TestTransferRequest ttr4 = TestTransferRequest.getInstance(tst.getSiteID(), txt.getBibID());
         ttr4.setDeletedByRequestingSite(true);
         
         setup.add(ttr1);
         setup.add(ttr2);
         setup.add(ttr3);
         setup.add(ttr4);
         
         Collection<TransferRequest> vals = TransferRequest.findAllRequestsBySiteID(setup.getSiteID());
         
         assertEquals("wrong number of requests", 2, vals.size());
         
         Iterator<TransferRequest> iter = vals.iterator();
         
         assertEquals("", ttr2.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("", ttr1.getTransferRequestID(), iter.next().getTransferRequestID());
         
         vals = TransferRequest.findAllRequestsBySiteID(tst.getSiteID());
         
         assertEquals("wrong number of requests", 1, vals.size());
         
         iter = vals.iterator();
         
         assertEquals("ttr3", ttr3.getTransferRequestID(), iter.next().getTransferRequestID());
         
      }
      finally
      {
         setup.removeAdds();
      }

   }
   
   /**
    * findAllRequests is checked with site ID 0 and with tst's site. The deletion flags are swapped
    * compared with the previous test: ttr3 is deleted by its requesting site and ttr4 by the
    * district.
    */
   public void testFindAllRequests() throws Exception
   {
      TestTextbook txt = new TestTextbook();
      TestSiteTextbook tst = new TestSiteTextbook();
      try
      {
         setup.trackAdds();
         setup.add(txt);
         setup.add(tst);
         
         TestTransferRequest ttr1 = TestTransferRequest.getInstance(setup.getSiteID(), txt.getBibID());
         TestTransferRequest ttr2 = TestTransferRequest.getInstance(setup.getSiteID(), txt.getBibID());
         ttr2.setNeededBy(TimestampHelper.gimmeAWeekAgo());
         TestTransferRequest ttr3 = TestTransferRequest.getInstance(tst.getSiteID(), txt.getBibID());
         ttr3.setNeededBy(TimestampHelper.getYesterday());
         ttr3.setDeletedByRequestingSite(true);
         TestTransferRequest ttr4 = TestTransferRequest.getInstance(tst.getSiteID(), txt.getBibID());
         ttr4.setDeletedByDistrict(true);
         
         setup.add(ttr1);
         setup.add(ttr2);
         setup.add(ttr3);
         setup.add(ttr4);
         
         // this will get all requests (site ID 0)
         Collection<TransferRequest> vals = TransferRequest.findAllRequests(new Long(0));
         
         // With site ID 0, three of the four come back. ttr4, deleted by the district, is left
         // out, and the order is ttr2 (a week ago), ttr3 (yesterday), then ttr1.
         assertEquals("wrong number of requests", 3, vals.size());
         
         Iterator<TransferRequest> iter = vals.iterator();
         
         assertEquals("req2", ttr2.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("req3", ttr3.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("req1", ttr1.getTransferRequestID(), iter.next().getTransferRequestID());
         
         vals = TransferRequest.findAllRequests(tst.getSiteID());
         
         // With tst's site there are again three rows, but a different set. ttr3, deleted by that
         // requesting site, drops out while the district-deleted ttr4 is included, in the order
         // ttr2, ttr1, ttr4.
         assertEquals("wrong number of requests", 3, vals.size());
         
         iter = vals.iterator();
         
         assertEquals("req2", ttr2.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("req1", ttr1.getTransferRequestID(), iter.next().getTransferRequestID());
         assertEquals("req4", ttr4.getTransferRequestID(), iter.next().getTransferRequestID());
         
      }
      finally
      {
         setup.removeAdds();
      }

   }
   
   public void testCreate() throws Exception
   {
      TestSite site1 = new TestSite();
      TransferRequest bean = null;
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bnc = new TestBibAndCopy();
      Long transferID = null;
      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(patron, site1);
         setup.add(bnc, site1);

         Timestamp now = TimestampHelper.getNow();

         // The five-argument create takes requesting site, bib, copies requested, needed-by
         // timestamp and requesting user. The assertions show it also assigns an ID, a lastUpdated
         // value, status OPEN and both deletion flags false.
         bean = TransferRequest.create(site1.getSiteID(), bnc.getBibID(),
               new Long(1), now, patron.getUserID());
         // The ID is kept apart from bean because bean is replaced by the finder result and later
         // nulled once the request is gone.
         transferID = bean.getTransferRequestID();

         assertNotNull("id bad", bean.getTransferRequestID());
         assertEquals("Invalid site", site1.getSiteID(), bean
               .getRequestingSiteID());
         assertEquals("Invalid bib", bnc.getBibID(), bean.getBibID());
         assertEquals("Invalid submittedBy", patron.getUserID(), bean
               .getRequestedByUserID());
         assertNotNull("Invalid create date", bean.getLastUpdated());
         assertEquals("Invalid status", TransferRequestStatus.OPEN, bean
               .getStatus());
         assertEquals("requested", new Long(1), bean.getCopiesRequested());
         assertFalse("deletedByDistrict", bean.isDeletedByDistrict());
         assertFalse("deletedBySite", bean.isDeletedByRequestingSite());
         assertEquals("NeededBy", now, bean.getNeededBy());

         // now remove the user
         setup.remove(patron);
         // Re-read by key after removing the patron; the request must survive with a null
         // requesting user.
         bean = TransferRequest.findByPrimaryKey(transferID);
         assertNull("Should not get a user id", bean.getRequestedByUserID());

         // now remove the bib
         setup.remove(bnc);
         try
         {
            // Removing the bib must also remove the request, so FinderException is the passing
            // outcome. It sets bean to null, which skips the explicit removal in finally.
            TransferRequest.findByPrimaryKey(transferID);
            fail("Found transfer request record for " + transferID);
         }
         catch (FinderException ex)
         {
            // this is ok
            bean = null;
         }
      }
      finally
      {
         if (bean != null)
         {
            // make sure this bean is gone...
            EJBHelper.removeNoThrow(bean);
         }

         setup.removeAdds();
      }

   }

   public void testCreateWithVO() throws Exception
   {
      TestSite site1 = new TestSite();
      TransferRequest bean = null;
      TestPatron patron = TestPatron.getInstance();
      TestBibAndCopy bnc = new TestBibAndCopy();
      Long transferID = null;
      final Timestamp now = TimestampHelper.getNow();
      try
      {
         setup.trackAdds();
         setup.add(site1);
         setup.add(patron, site1);
         setup.add(bnc, site1);

         // Only five fields are set on the value object. Status, deletion flags, ID and
         // lastUpdated are left to create(vo), and the same expectations as in testCreate must
         // hold.
         TransferRequestVO vo = TransferRequestVO.getInstance();
         vo.setRequestingSiteID(site1.getSiteID());
         vo.setBibID(bnc.getBibID());
         vo.setCopiesRequested(new Long(1));
         vo.setNeededBy(now);
         vo.setRequestedByUserID(patron.getUserID());

         bean = TransferRequest.create(vo);
         transferID = bean.getTransferRequestID();

         assertNotNull("id bad", bean.getTransferRequestID());
         assertEquals("Invalid site", site1.getSiteID(), bean
               .getRequestingSiteID());
         assertEquals("Invalid bib", bnc.getBibID(), bean.getBibID());
         assertEquals("Invalid submittedBy", patron.getUserID(), bean
               .getRequestedByUserID());
         assertNotNull("Invalid create date", bean.getLastUpdated());
         assertEquals("Invalid status", TransferRequestStatus.OPEN, bean
               .getStatus());
         assertEquals("requested", new Long(1), bean.getCopiesRequested());
         assertFalse("deletedByDistrict", bean.isDeletedByDistrict());
         assertFalse("deletedBySite", bean.isDeletedByRequestingSite());
         assertEquals("NeededBy", now, bean.getNeededBy());

         // now remove the user
         setup.remove(patron);
         bean = TransferRequest.findByPrimaryKey(transferID);
         assertNull("Should not get a user id", bean.getRequestedByUserID());

         // now remove the bib
         setup.remove(bnc);
         try
         {
            TransferRequest.findByPrimaryKey(transferID);
            fail("Found transfer request record for " + transferID);
         }
         catch (FinderException ex)
         {
            // this is ok
            bean = null;
         }
      }
      finally
      {
         if (bean != null)
         {
            // make sure this bean is gone...
            EJBHelper.removeNoThrow(bean);
         }

         setup.removeAdds();
      }

   }

   /**
    * Runs this class on its own: logging is configured first, then DestinyTestRunner receives the
    * class name.
    */
   public static void main(String args[]) throws Exception
   {
      DestinyConfigurator.configure();

      final String testCaseName[] = { TransferRequestTest.class.getName() };

      DestinyTestRunner.main(testCaseName);
   }

   public static Test suite()
   {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // newSuite starts empty, so its count is 0 and getSpecificTestMethods always supplies the
      // tests, whether or not test_type is set.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = getSpecificTestMethods(TransferRequestTest.class);
      }

      // Wrap the test case in a TestSetup class that
      // handles n-time setUp and tearDown
      setup = new EntityTestSetup(newSuite);

      // Returns the EntityTestSetup wrapper, the same object the test methods use through the
      // static field.
      return setup;
   }
}
