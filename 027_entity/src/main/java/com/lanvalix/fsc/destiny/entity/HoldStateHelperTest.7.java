package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestBooking;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Timestamp;

/**
 * Tests which hold and booking states can be added at which kinds of site. Every scenario is
 * written once as a private impl method and run twice, once per Association value.
 */
public class HoldStateHelperTest extends DestinyTestCase {

  private static EntityTestSetup setup = null;
  
  /**
   * SINGLE ties the patron only to the site it was added at. MULTI also adds a TestSitePatron
   * linking the same patron to a second site.
   */
  private enum Association {SINGLE, MULTI};
  
  public void testStateTransitions_TestHoldILL() throws Exception
  {
  }
  
  
  /**
   * Adds an ILL hold in each of seven states at the lending site, removing each before the next is
   * built. The last four blocks expect the rejection from createXxx(...).andMakeAutoFulfill()
   * itself, since they never call setup.add.
   */
  private void implAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates(Association association)  throws Exception
  {
    TestSiteLibrary  lendingSite    = new TestSiteLibrary();
    TestSiteLibrary  requestingSite = new TestSiteLibrary();
    TestPatron       patron         = TestPatron.getInstance();
    TestBibAndCopy   bibCopy        = new TestBibAndCopy();
    TestHoldILL      holdILL        = null;
    
    // One instant serves every date argument below, so dates passed to the same factory are equal,
    // not ordered.
    Timestamp TODAY = TimestampHelper.getNow();

    try 
    {
      // Starts recording adds so the finally block can undo all of them, even when an assertion or
      // an unexpected exception ends the run early.
      setup.trackAdds();
    
      setup.add(lendingSite);
      setup.add(requestingSite);
        
      // The patron belongs to the requesting site and the copy to the lending site. Both sites
      // must be added first because these adds take a site.
      setup.add(patron, requestingSite);
      setup.add(bibCopy, lendingSite);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        setup.add(sitePatron, setup.getSiteID());
      }
      
      // STATE = Unapproved
      holdILL = TestHoldILL.createUnapproved(patron, bibCopy).andMakeAutoFulfill();
      // Each hold uses the same patron and copy, so it is removed right after the add. At most one
      // hold from this sequence exists at a time.
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


      // STATE = Declined
      holdILL = TestHoldILL.createDeclined(patron, bibCopy, TODAY);
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


      // STATE = Pending
      holdILL = TestHoldILL.createPending(patron, bibCopy, 1L);
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


      // STATE = To Be Pulled
      holdILL = TestHoldILL.createToBePulled(patron, bibCopy, 2L);
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


      // STATE = Ready
      holdILL = TestHoldILL.createReady(patron, bibCopy);
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


      // STATE = En-route
      holdILL = TestHoldILL.createEnRoute(patron, bibCopy, TODAY);
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


      // STATE = Received
      holdILL = TestHoldILL.createReceived(patron, bibCopy, TODAY, TODAY);
      setup.add(holdILL, lendingSite);  EntityTestSetup.remove(holdILL);


    
      // States in which auto-fulfill must be rejected
      try
      {
        // En-route-Lost
        holdILL = TestHoldILL.createEnRouteLost(patron, bibCopy, TODAY).andMakeAutoFulfill();
        // Reached only if the factory and andMakeAutoFulfill both returned without throwing.
        fail("Marking an en-route lost hold ILL as auto-fulfill should have thrown an exception");
      }
      catch (Exception ex) { /* Expected */ }
      
    
      try
      {
        // Checked out
        holdILL = TestHoldILL.createCheckedOut(patron, bibCopy, TODAY, TODAY, TODAY).andMakeAutoFulfill();
        fail("Marking a checked out hold ILL as auto-fulfill should have thrown an exception");
      }
      catch (Exception ex) { /* Expected */ }
      
      try
      {
        // Checked back in
        holdILL = TestHoldILL.createCheckedBackIn(patron, bibCopy, TODAY, TODAY, TODAY).andMakeAutoFulfill();
        fail("Marking a checked back in hold ILL as auto-fulfill should have thrown an exception");
      }
      catch (Exception ex) { /* Expected */ }

      try
      {
        // Checked back in Lost
        holdILL = TestHoldILL.createCheckedBackInLost(patron, bibCopy, TODAY, TODAY, TODAY).andMakeAutoFulfill();
        fail("Marking a checked back in lost hold ILL as auto-fulfill should have thrown an exception");
      }
      catch (Exception ex) { /* Expected */ }
      
    }
    finally
    {
      // Cleanup runs in finally so the MULTI run starts without the SINGLE run's sites, patrons
      // and copies.
      setup.removeAdds();
    }
    
  }


  
  /**
   * The wrapper methods below all follow this shape: the same scenario with both associations,
   * SINGLE first.
   */
  public void testAdd_TestBooking_CanOnlyAddToMediaSite() throws Exception
  {    
    implAdd_TestBooking_CanOnlyAddToMediaSite(Association.SINGLE);
    implAdd_TestBooking_CanOnlyAddToMediaSite(Association.MULTI);
  }
  
  
  /**
   * Each site type gets its own bib copy and requestor, so a rejection can only come from the site
   * the booking is added to. The picked booking at the media site is the one add expected to
   * succeed.
   */
  private void implAdd_TestBooking_CanOnlyAddToMediaSite(Association association) throws Exception
  {
    final TestSiteLibrary   librarySite      = new TestSiteLibrary();
    final TestSiteTextbook  textbookSite     = new TestSiteTextbook();
    final TestSiteMedia     mediaSite        = new TestSiteMedia();
    final TestSiteMedia     otherMediaSite   = new TestSiteMedia();
    final TestSiteAsset     assetSite        = new TestSiteAsset();
    
    final TestBibAndCopy librarySiteBibCopy  = new TestBibAndCopy();
    final TestBibAndCopy textbookSiteBibCopy = new TestBibAndCopy();
    final TestBibAndCopy mediaSiteBibCopy    = new TestBibAndCopy();
    final TestBibAndCopy assetSiteBibCopy    = new TestBibAndCopy();
      
    final TestPatron librarySiteRequestor      = TestPatron.getInstance();
    final TestPatron textbookSiteRequestor     = TestPatron.getInstance();
    final TestPatron mediaSiteRequestor        = TestPatron.getInstance();
    final TestPatron assetSiteRequestor        = TestPatron.getInstance();
    
    TestBooking dueBooking        = null;
    TestBooking declinedBooking   = null;
    TestBooking unavailableBooking = null;
    TestBooking pickedBooking      = null;
    
    // The booking window opens 7 days from now and closes 14 days from now, a 7 day span wholly in
    // the future.
    final Timestamp BOOKING_START   = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END     = TimestampHelper.addDaysToNow(14);
    final Timestamp DECLINED_DATE   = TimestampHelper.getNow();
    final Timestamp UNAVAILABLE_DATE = TimestampHelper.getNow();
      
    
    try
    {
      setup.trackAdds();

      setup.add(librarySite);
      setup.add(textbookSite);
      setup.add(mediaSite);
      setup.add(otherMediaSite);
      setup.add(assetSite);
    
      setup.add(librarySiteBibCopy, librarySite);
      setup.add(textbookSiteBibCopy, textbookSite);
      setup.add(mediaSiteBibCopy, mediaSite);
      setup.add(assetSiteBibCopy, assetSite);
      
      setup.add(librarySiteRequestor, librarySite);
      setup.add(textbookSiteRequestor, textbookSite);
      setup.add(mediaSiteRequestor, mediaSite);
      setup.add(assetSiteRequestor, assetSite);
      
      if (association == Association.MULTI)
      {
        setup.add(TestSitePatron.getInstance(librarySiteRequestor), setup.getSiteID());
        setup.add(TestSitePatron.getInstance(textbookSiteRequestor), setup.getSiteID());
        // Only the media requestor's extra link goes to the second media site. The others use
        // setup.getSiteID().
        setup.add(TestSitePatron.getInstance(mediaSiteRequestor), otherMediaSite);
        setup.add(TestSitePatron.getInstance(assetSiteRequestor), setup.getSiteID());
      }
      // CANNOT add booking in the pending state with textbook source site
      {
        // Each block pairs a different state with a different non-media site. Each block checks
        // one state against one site type, not every state against every site.
        dueBooking  = TestBooking.createPending(textbookSiteRequestor, textbookSiteBibCopy, BOOKING_START, BOOKING_END, 1L);
      
        try
        {
          // The addition must throw an exception
          setup.add(dueBooking, textbookSite); 
          fail("adding a TestBooking to a textbook site should have thrown an exception");
        }
        catch (Exception ex) { /* Expected */ }
      }
      
      // CANNOT add booking in the declined state with library source site
      {
        declinedBooking = TestBooking.createDeclined(librarySiteRequestor, librarySiteBibCopy, BOOKING_START, BOOKING_END, 1L,
                                                     DECLINED_DATE, "A declined note");
      
        try
        {
          // The addition must throw an exception
          setup.add(declinedBooking, librarySite); 
          fail("adding a TestBooking to a library site should have thrown an exception");
        }
        catch (Exception ex) { /* Expected */ }
      }
            
      // CANNOT add booking in the unavailable state with asset source site
      {
        // Built from the library site's requestor and copy, but added to the asset site. The
        // exception is expected from this add.
        unavailableBooking = TestBooking.createUnavailable(librarySiteRequestor, librarySiteBibCopy, BOOKING_START, BOOKING_END, 1L,
                                                           UNAVAILABLE_DATE);
      
        try
        {
          // The addition must throw an exception
          setup.add(unavailableBooking, assetSite); 
          fail("adding a TestBooking to an asset site should have thrown an exception");
        }
        catch (Exception ex) { /* Expected */ }
      }
            
      // CAN  add booking in the picked state to media source site
      {
        // This add has no try block. Any exception fails the test, so picked bookings at a media
        // site must be accepted.
        pickedBooking = TestBooking.createPicked(mediaSiteRequestor, mediaSiteBibCopy, BOOKING_START, BOOKING_END, 1L);
        setup.add(pickedBooking, mediaSite);            
      }
    }
    finally
    {
      setup.removeAdds();
    }
  }

  
  public void testAdd_TestBooking_Pending() throws Exception
  {
    implAdd_TestBooking_Pending(Association.SINGLE);
    implAdd_TestBooking_Pending(Association.MULTI);
  }
  
  
  /**
   * Adds a single pending booking, then a group of one and a group of two, all at the media site.
   * None is removed in between.
   */
  private void implAdd_TestBooking_Pending(Association association) throws Exception
  {
    TestSiteMedia mediaSite        = new TestSiteMedia();
    TestSiteMedia otherMediaSite   = new TestSiteMedia();
    TestBibAndCopy bibCopy          = new TestBibAndCopy();
    TestPatron     patron           = TestPatron.getInstance();
    
    TestBooking   singleBooking          = null;
    TestBooking[] bookingGroupWithOne    = null;
    TestBooking[] bookingGroupWithMany   = null;
    
    // Each group gets its own group id so the one-booking and two-booking groups stay separate.
    final long HOLD_GROUP_ID_1 = 997L;
    final long HOLD_GROUP_ID_2 = 998L;
    
    final Timestamp BOOKING_START  = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END    = TimestampHelper.addDaysToNow(14);
    
    try
    {
      setup.trackAdds();

      setup.add(mediaSite);
      setup.add(otherMediaSite);
      
      // The copy and patron must be at the media site the bookings are added to. The MULTI link
      // goes to the other media site.
      setup.add(bibCopy,  mediaSite); 
      setup.add(patron,   mediaSite);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        setup.add(sitePatron, otherMediaSite);
      }
      
      // All three adds use the same patron and copy and none is removed first. Several pending
      // bookings on one copy must therefore be accepted together.
      singleBooking = TestBooking.createPending(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
      setup.add(singleBooking, mediaSite);           
    
      // The count argument, 1 here and 2 below, sets how many bookings the group holds. It matches
      // the array names.
      bookingGroupWithOne  = TestBooking.createPendingGroup(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, 1, HOLD_GROUP_ID_1);
      setup.add(bookingGroupWithOne, mediaSite);  
      
      bookingGroupWithMany = TestBooking.createPendingGroup(patron, bibCopy, BOOKING_START, BOOKING_END, 1L, 2, HOLD_GROUP_ID_2);
      setup.add(bookingGroupWithMany, mediaSite);      
    }
    finally
    {
      setup.removeAdds();
    }
  }

  
  public void testAdd_TestBooking_Declined() throws Exception
  {
    implAdd_TestBooking_Declined(Association.SINGLE);
    implAdd_TestBooking_Declined(Association.MULTI);
  }

  
  /**
   * Same shape as the pending scenario, with a declined date and note passed to every booking.
   */
  private void implAdd_TestBooking_Declined(Association association) throws Exception
  {
    TestSiteMedia mediaSite        = new TestSiteMedia();
    TestSiteMedia otherMediaSite   = new TestSiteMedia();
    TestBibAndCopy bibCopy          = new TestBibAndCopy();
    TestPatron     patron           = TestPatron.getInstance();
    
    TestBooking   singleBooking          = null;
    TestBooking[] bookingGroupWithOne    = null;
    TestBooking[] bookingGroupWithMany   = null;
    
    final long HOLD_GROUP_ID_1 = 997L;
    final long HOLD_GROUP_ID_2 = 998L;
    
    final Timestamp BOOKING_START  = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END    = TimestampHelper.addDaysToNow(14);
    final Timestamp DECLINED_DATE  = TimestampHelper.getNow();
    final String     DECLINED_NOTE = "HoldStateHelperTest Note";
    
    try
    {
      setup.trackAdds();

      setup.add(mediaSite);
      setup.add(otherMediaSite);
      
      setup.add(bibCopy,  mediaSite); 
      setup.add(patron,   mediaSite);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        setup.add(sitePatron, otherMediaSite);
      }
      
      // Every booking here shares one declined date and note, so they differ only in grouping.
      singleBooking = TestBooking.createDeclined(patron, bibCopy, BOOKING_START, BOOKING_END, 
                                                 1L, DECLINED_DATE, DECLINED_NOTE);  
      setup.add(singleBooking, mediaSite);           
    
      bookingGroupWithOne  = TestBooking.createDeclinedGroup(patron, bibCopy, 
                                                             BOOKING_START, BOOKING_END, 
                                                             1L, DECLINED_DATE, DECLINED_NOTE, 
                                                             1, HOLD_GROUP_ID_1);
                                                             
      setup.add(bookingGroupWithOne, mediaSite);  
      
      bookingGroupWithMany = TestBooking.createDeclinedGroup(patron, bibCopy, 
                                                             BOOKING_START, BOOKING_END, 
                                                             1L, DECLINED_DATE, DECLINED_NOTE, 
                                                             2, HOLD_GROUP_ID_2);
      
      setup.add(bookingGroupWithMany, mediaSite);      
    }
    finally
    {
      setup.removeAdds();
    }
  }
  
  
  public void testAdd_TestBooking_Unavailable() throws Exception
  {
    implAdd_TestBooking_Unavailable(Association.SINGLE);
    implAdd_TestBooking_Unavailable(Association.MULTI);
  }

  
  /**
   * Same shape as the pending scenario, with one unavailable date shared by every booking.
   */
  private void implAdd_TestBooking_Unavailable(Association association) throws Exception
  {
    TestSiteMedia mediaSite        = new TestSiteMedia();
    TestSiteMedia otherMediaSite   = new TestSiteMedia();
    TestBibAndCopy bibCopy          = new TestBibAndCopy();
    TestPatron     patron           = TestPatron.getInstance();
    
    TestBooking   singleBooking          = null;
    TestBooking[] bookingGroupWithOne    = null;
    TestBooking[] bookingGroupWithMany   = null;
    
    final long HOLD_GROUP_ID_1 = 997L;
    final long HOLD_GROUP_ID_2 = 998L;
    
    final Timestamp BOOKING_START     = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END       = TimestampHelper.addDaysToNow(14);
    final Timestamp UNAVAILABLE_DATE  = TimestampHelper.getNow();
    
    try
    {
      setup.trackAdds();

      setup.add(mediaSite);
      setup.add(otherMediaSite);
      
      setup.add(bibCopy,  mediaSite); 
      setup.add(patron,   mediaSite);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        setup.add(sitePatron, otherMediaSite);
      }
      
      singleBooking = TestBooking.createUnavailable(patron, bibCopy, BOOKING_START, BOOKING_END,
                                                    1L,  UNAVAILABLE_DATE);  
      setup.add(singleBooking, mediaSite);           
    
      bookingGroupWithOne  = TestBooking.createUnavailableGroup(patron, bibCopy, 
                                                                BOOKING_START, BOOKING_END, 
                                                                1L, UNAVAILABLE_DATE, 
                                                                1, HOLD_GROUP_ID_1);
                                                             
      setup.add(bookingGroupWithOne, mediaSite);  
      
      bookingGroupWithMany = TestBooking.createUnavailableGroup(patron, bibCopy, 
                                                                BOOKING_START, BOOKING_END, 
                                                                1L, UNAVAILABLE_DATE, 
                                                                2, HOLD_GROUP_ID_2);
      
      setup.add(bookingGroupWithMany, mediaSite);      
    }
    finally
    {
      setup.removeAdds();
    }
  }
  

  public void testAdd_TestBooking_Picked() throws Exception
  {
    implAdd_TestBooking_Picked(Association.SINGLE);
    implAdd_TestBooking_Picked(Association.MULTI);
  }

  
  /**
   * Unlike the other states, each picked group is built on a bib whose copy count equals the group
   * size: one copy for the group of one, two for the group of two. Only the single booking uses
   * bibCopy.
   */
  private void implAdd_TestBooking_Picked(Association association) throws Exception
  {
    TestSiteMedia mediaSite        = new TestSiteMedia();
    TestSiteMedia otherMediaSite   = new TestSiteMedia();
    TestBibAndCopy bibCopy          = new TestBibAndCopy();
    TestPatron     patron           = TestPatron.getInstance();
    
    TestBooking   singleBooking          = null;
    TestBooking[] bookingGroupWithOne    = null;
    TestBooking[] bookingGroupWithMany   = null;
    
    // use the 'create(integer)' factory method so that a Bib is created with
    // a prescribed number of copies
    TestBibAndCopies bibWithOneCopy     = TestBibAndCopies.create(1);
    TestBibAndCopies bibWithTwoCopies    = TestBibAndCopies.create(2);
    
    final Timestamp BOOKING_START  = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END    = TimestampHelper.addDaysToNow(14);
    
    final long HOLD_GROUP_ID_1 = 997L;
    final long HOLD_GROUP_ID_2 = 998L;
    
    try
    {
      setup.trackAdds();

      setup.add(mediaSite);
      setup.add(otherMediaSite);
      
      setup.add(bibCopy,  mediaSite); 
      // All three bibs must be at the media site before any picked booking refers to them.
      setup.add(bibWithOneCopy, mediaSite);
      setup.add(bibWithTwoCopies, mediaSite);
  
      setup.add(patron,   mediaSite);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        setup.add(sitePatron, otherMediaSite);
      }
      
      singleBooking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
      setup.add(singleBooking, mediaSite);           
    
      bookingGroupWithOne  = TestBooking.createPickedGroup(patron, bibWithOneCopy, BOOKING_START, BOOKING_END, 1L, 1, HOLD_GROUP_ID_1);  
      setup.add(bookingGroupWithOne, mediaSite);      
      
      bookingGroupWithMany = TestBooking.createPickedGroup(patron, bibWithTwoCopies, BOOKING_START, BOOKING_END, 1L, 2, HOLD_GROUP_ID_2);  
      setup.add(bookingGroupWithMany, mediaSite);      
    }
    finally
    {
      setup.removeAdds();
    }
  }
 
  
  public void testAdd_TestBooking_Picked_AutomaticallySetsCopyStatus() throws Exception
  {
    implAdd_TestBooking_Picked_AutomaticallySetsCopyStatus(Association.SINGLE);
    implAdd_TestBooking_Picked_AutomaticallySetsCopyStatus(Association.MULTI);
  }

  
  /**
   * Checks that adding a picked booking changes the copy's stored status without the test setting
   * it.
   */
  private void implAdd_TestBooking_Picked_AutomaticallySetsCopyStatus(Association association) throws Exception
  {
    TestSiteMedia mediaSite        = new TestSiteMedia();
    TestSiteMedia otherMediaSite   = new TestSiteMedia();
    TestBibAndCopy bibCopy          = new TestBibAndCopy();
    TestPatron     patron           = TestPatron.getInstance();
    
    TestBooking   booking         = null;
    
    final Timestamp BOOKING_START     = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END       = TimestampHelper.addDaysToNow(14);
    
    try
    {
      setup.trackAdds();

      setup.add(mediaSite);
      setup.add(otherMediaSite);
      
      setup.add(bibCopy,  mediaSite); 
      setup.add(patron,   mediaSite);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        setup.add(sitePatron, otherMediaSite);
      }
  
      // status 0 = available, 101 = on hold
      Copy theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
      // Confirms the starting status, so the later check shows a change caused by the add.
      assertEquals("copy should be available", 0L, theCopy.getStatus());
      
      booking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
      setup.add(booking, mediaSite);           
      
      // Looked up again after the add, since theCopy was read before the booking was stored.
      theCopy = Copy.findByPrimaryKey(bibCopy.getCopyID());
      assertEquals("copy should be on hold", 101L, theCopy.getStatus());
    }
    finally
    {
      setup.removeAdds();
    }
  }
 
  
  public void testAdd_TestBooking_Picked_SourceSiteMismatch() throws Exception
  {
    implAdd_TestBooking_Picked_SourceSiteMismatch(Association.SINGLE);
    implAdd_TestBooking_Picked_SourceSiteMismatch(Association.MULTI);
  }

  
  /**
   * The copy and patron are at mediaSite1, but the booking is added at mediaSite2 and must be
   * rejected.
   */
  private void implAdd_TestBooking_Picked_SourceSiteMismatch(Association association) throws Exception
  {
    TestSiteMedia mediaSite1        = new TestSiteMedia();
    TestSiteMedia mediaSite2        = new TestSiteMedia();
    TestBibAndCopy bibCopy         = new TestBibAndCopy();
    TestPatron     patron          = TestPatron.getInstance();
    
    TestBooking   booking         = null;
    
    final Timestamp BOOKING_START     = TimestampHelper.addDaysToNow(7);
    final Timestamp BOOKING_END       = TimestampHelper.addDaysToNow(14);
    
    try
    {
      setup.trackAdds();

      setup.add(mediaSite1);
      setup.add(mediaSite2);
      
      setup.add(bibCopy,  mediaSite1); 
      setup.add(patron,   mediaSite1);
      
      if (association == Association.MULTI)
      {
        TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
        // In MULTI the patron is also linked to mediaSite2, so the add is still rejected when the
        // patron is tied to the target site. The copy stays at mediaSite1.
        setup.add(sitePatron, mediaSite2);
      }
      
      booking = TestBooking.createPicked(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);  
      try
      {
        setup.add(booking, mediaSite2);  // boom!
        fail("a mismatch in the source site should have thrown an exception");
      }
      catch (Exception expected) { /* expected */ }
      
    }
    finally
    {
      setup.removeAdds();
    }
  }
 
  
  public void testAdd_TestBooking_PickedMadeUnavailable() throws Exception
  {
    implAdd_TestBooking_PickedMadeUnavailable(Association.SINGLE);
    implAdd_TestBooking_PickedMadeUnavailable(Association.MULTI);
  }

}
