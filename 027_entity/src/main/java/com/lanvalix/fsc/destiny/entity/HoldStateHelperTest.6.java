package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Timestamp;

/**
 * <p>
 * Unit tests of the methods on the HoldStateHelper interface.
 * </p>
 *
 */
public class HoldStateHelperTest extends DestinyTestCase
{
   /**
    * Shared by every test method; each method calls trackAdds first and removeAdds in a finally
    * block, so no test leaves its entities behind for the next.
    */
   private static EntityTestSetup setup = null;

   /**
    * SINGLE adds the patron only to the destination site. MULTI also links the same patron to
    * setup.getSiteID() through a TestSitePatron, so each scenario runs once with one site
    * association and once with two.
    */
   private enum Association {
      SINGLE,
      MULTI,
   }

   /**
    * Builds a ready ILL hold marked auto-fulfill, with the copy at one library site and the patron
    * at another. Passes if every add succeeds and no exception escapes.
    */
   private void implAdd_TestHoldILL_Ready_AutoFulfill(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;

      try {
         // Everything added after this point is undone by removeAdds in the finally block, even
         // when an add part-way through throws.
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         // Sites go in first because the bib/copy, patron and hold below are each added against
         // one of them.
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         // In MULTI mode the patron gets a second site link, so the hold add must also work for a
         // patron tied to more than one site.
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createReady(patron, bibCopy).andMakeAutoFulfill();
         // The hold is added last because it refers to both the patron and the copy. It goes to
         // the source site, where the copy lives, not the patron's destination site.
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Runs the scenario in both association modes. Each run builds and removes its own sites and
    * patron, so the MULTI run does not see SINGLE data.
    */
   public void testAdd_TestHoldILL_EnRoute() throws Exception
   {
      implAdd_TestHoldILL_EnRoute(Association.SINGLE);
      implAdd_TestHoldILL_EnRoute(Association.MULTI);
   }

   private void implAdd_TestHoldILL_EnRoute(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      // Taken once so the en-route hold gets a single fixed ship date.
      final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createEnRoute(patron, bibCopy, DATE_SHIPPED);
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_EnRoute_AutoFulfill() throws Exception
   {
      implAdd_TestHoldILL_EnRoute_AutoFulfill(Association.SINGLE);
      implAdd_TestHoldILL_EnRoute_AutoFulfill(Association.MULTI);
   }

   private void implAdd_TestHoldILL_EnRoute_AutoFulfill(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createEnRoute(patron, bibCopy, DATE_SHIPPED).andMakeAutoFulfill();
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_EnRouteLost() throws Exception
   {
      implAdd_TestHoldILL_EnRouteLost(Association.SINGLE);
      implAdd_TestHoldILL_EnRouteLost(Association.MULTI);
   }

   private void implAdd_TestHoldILL_EnRouteLost(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      final Timestamp DATE_SHIPPED = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createEnRouteLost(patron, bibCopy, DATE_SHIPPED);
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_Received() throws Exception
   {
      implAdd_TestHoldILL_Received(Association.SINGLE);
      implAdd_TestHoldILL_Received(Association.MULTI);
   }

   private void implAdd_TestHoldILL_Received(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      // Shipped yesterday and received now keeps the ship date before the receive date.
      final Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
      final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createReceived(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED);
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_Received_AutoFulfill() throws Exception
   {
      implAdd_TestHoldILL_Received_AutoFulfill(Association.SINGLE);
      implAdd_TestHoldILL_Received_AutoFulfill(Association.MULTI);
   }

   private void implAdd_TestHoldILL_Received_AutoFulfill(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      final Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
      final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createReceived(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED).andMakeAutoFulfill();
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_CheckedOut() throws Exception
   {
      implAdd_TestHoldILL_CheckedOut(Association.SINGLE);
      implAdd_TestHoldILL_CheckedOut(Association.MULTI);
   }

   private void implAdd_TestHoldILL_CheckedOut(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      // Due 14 days ahead, later than both the ship and receive dates.
      final Timestamp DATE_DUE = TimestampHelper.addDaysToNow(14);
      final Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
      final Timestamp DATE_RECEIVED = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createCheckedOut(patron, bibCopy, DATE_DUE, DATE_SHIPPED, DATE_RECEIVED);
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_CheckedBackIn() throws Exception
   {
      implAdd_TestHoldILL_CheckedBackIn(Association.SINGLE);
      implAdd_TestHoldILL_CheckedBackIn(Association.MULTI);
   }

   private void implAdd_TestHoldILL_CheckedBackIn(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      // Dates run shipped at now-10 days, received at now-5, checked in now, so each step comes
      // after the one before it.
      final Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
      final Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
      final Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createCheckedBackIn(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED, DATE_CHECKED_IN);
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   public void testAdd_TestHoldILL_CheckedBackInLost() throws Exception
   {
      implAdd_TestHoldILL_CheckedBackInLost(Association.SINGLE);
      implAdd_TestHoldILL_CheckedBackInLost(Association.MULTI);
   }

   private void implAdd_TestHoldILL_CheckedBackInLost(Association association) throws Exception
   {
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      final TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
      final TestBibAndCopy bibCopy = new TestBibAndCopy();
      final TestPatron patron = TestPatron.getInstance();
      TestHoldILL holdILL = null;
      // Same ordered dates as the checked-back-in case; only the final lost state differs.
      final Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
      final Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
      final Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(destinationLibrarySite);

         // Add bib/copy.
         setup.add(bibCopy, sourceLibrarySite);

         // Add patron.
         setup.add(patron, destinationLibrarySite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron hold.
         holdILL = TestHoldILL.createCheckedBackInLost(patron, bibCopy, DATE_SHIPPED, DATE_RECEIVED, DATE_CHECKED_IN);
         setup.add(holdILL, sourceLibrarySite);
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Hold ILLs may only be added to library sites. Library and combo sites must accept all ten
    * states, and textbook, asset and media sites must reject every one.
    */
   public void testAdd_TestHoldILL_CanOnlyAddToLibrarySite() throws Exception
   {
      implAdd_TestHoldILL_CanOnlyAddToLibrarySite(Association.SINGLE);
      implAdd_TestHoldILL_CanOnlyAddToLibrarySite(Association.MULTI);
   }

   private void implAdd_TestHoldILL_CanOnlyAddToLibrarySite(Association association) throws Exception
   {
      // Index r runs over the same ten states in the library holds, the combo holds and
      // theStateDescriptions. All three must stay the same length and in the same order.
      final int NUMBER_OF_HOLD_ILLS = 10;
      final int NUMBER_OF_INVALID_SITES = 3;
      final TestSiteBase[] invalidSites = new TestSiteBase[NUMBER_OF_INVALID_SITES];
      // These three indexes fill invalidSites and must stay below NUMBER_OF_INVALID_SITES.
      final int INVALID_SITE_TEXTBOOK = 0;
      final int INVALID_SITE_ASSET = 1;
      final int INVALID_SITE_MEDIA = 2;
      final TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
      // A combo site built with createCombo_ALL is expected to accept ILL holds just as a plain
      // library site does.
      final TestSite sourceComboSite = TestSite.createCombo_ALL();
      final TestSiteLibrary destinationSite = new TestSiteLibrary();
      final TestPatron patron = TestPatron.getInstance();
      final TestBibAndCopy[] libraryBibCopies = TestBibAndCopy.createArray(NUMBER_OF_HOLD_ILLS);
      final TestBibAndCopy[] comboBibCopies = TestBibAndCopy.createArray(NUMBER_OF_HOLD_ILLS);
      final TestHoldILL[] librarySiteHoldILLs = new TestHoldILL[NUMBER_OF_HOLD_ILLS];
      final TestHoldILL[] comboSiteHoldILLs = new TestHoldILL[NUMBER_OF_HOLD_ILLS];
      // Used only in failure messages. Entry r names the state built at index r below, and a
      // shorter array would throw ArrayIndexOutOfBoundsException inside the failing loops.
      final String[] theStateDescriptions = {
         "declined",
         "pending",
         "to-be-pulled",
         "ready",
         "en-route",
         "lost en-route",
         "received",
         "checked out",
         "checked back in",
         "checked back in lost",
      };
      // One instant serves every date argument, so these holds check which site types are allowed,
      // not how dates are ordered.
      final Timestamp TODAY = TimestampHelper.getNow();

      try {
         setup.trackAdds();

         // Add sites.
         setup.add(sourceLibrarySite);
         setup.add(sourceComboSite);
         setup.add(destinationSite);

         // Add bib/copies.
         setup.add(libraryBibCopies, sourceLibrarySite);
         setup.add(comboBibCopies, sourceComboSite);

         // Add patron.
         setup.add(patron, destinationSite);
         if (association != Association.SINGLE) {
            final TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
            setup.add(sitePatron, setup.getSiteID());
         }

         // Add ILL patron holds.
         librarySiteHoldILLs[0] = TestHoldILL.createDeclined(patron, libraryBibCopies[0], TODAY);
         comboSiteHoldILLs[0] = TestHoldILL.createDeclined(patron, comboBibCopies[0], TODAY);
         librarySiteHoldILLs[1] = TestHoldILL.createPending(patron, libraryBibCopies[1], (long)2);
         comboSiteHoldILLs[1] = TestHoldILL.createPending(patron, comboBibCopies[1], (long)1);
         librarySiteHoldILLs[2] = TestHoldILL.createToBePulled(patron, libraryBibCopies[2], (long)0);
         comboSiteHoldILLs[2] = TestHoldILL.createToBePulled(patron, comboBibCopies[2], (long)1);
         librarySiteHoldILLs[3] = TestHoldILL.createReady(patron, libraryBibCopies[3]);
         comboSiteHoldILLs[3] = TestHoldILL.createReady(patron, comboBibCopies[3]);
         librarySiteHoldILLs[4] = TestHoldILL.createEnRoute(patron, libraryBibCopies[4], TODAY);
         comboSiteHoldILLs[4] = TestHoldILL.createEnRoute(patron, comboBibCopies[4], TODAY);
         librarySiteHoldILLs[5] = TestHoldILL.createEnRouteLost(patron, libraryBibCopies[5], TODAY);
         comboSiteHoldILLs[5] = TestHoldILL.createEnRouteLost(patron, comboBibCopies[5], TODAY);
         librarySiteHoldILLs[6] = TestHoldILL.createReceived(patron, libraryBibCopies[6], TODAY, TODAY);
         comboSiteHoldILLs[6] = TestHoldILL.createReceived(patron, comboBibCopies[6], TODAY, TODAY);
         librarySiteHoldILLs[7] = TestHoldILL.createCheckedOut(patron, libraryBibCopies[7], TODAY, TODAY, TODAY);
         comboSiteHoldILLs[7] = TestHoldILL.createCheckedOut(patron, comboBibCopies[7], TODAY, TODAY, TODAY);
         librarySiteHoldILLs[8] = TestHoldILL.createCheckedBackIn(patron, libraryBibCopies[8], TODAY, TODAY, TODAY);
         comboSiteHoldILLs[8] = TestHoldILL.createCheckedBackIn(patron, comboBibCopies[8], TODAY, TODAY, TODAY);
         librarySiteHoldILLs[9] = TestHoldILL.createCheckedBackInLost(
                     patron,
                     libraryBibCopies[9],
                     TODAY,
                     TODAY,
                     TODAY);
         comboSiteHoldILLs[9] = TestHoldILL.createCheckedBackInLost(patron, comboBibCopies[9], TODAY, TODAY, TODAY);
         invalidSites[INVALID_SITE_TEXTBOOK] = new TestSiteTextbook();
         invalidSites[INVALID_SITE_ASSET] = new TestSiteAsset();
         invalidSites[INVALID_SITE_MEDIA] = new TestSiteMedia();
         // The invalid sites must exist before the loops below try to add holds to them. Otherwise
         // a failure could come from a missing site rather than the site type.
         setup.add(invalidSites);

         // Test: Add LIBRARY hold ILLs to LIBRARY sites (OK).
         for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
            // Each hold is removed right after it is added, so the next add starts without it. The
            // same library hold objects are added again to the invalid sites below.
            setup.add(librarySiteHoldILLs[r], sourceLibrarySite);
            EntityTestSetup.remove(librarySiteHoldILLs[r]);
         }

         // Test: Add COMBO hold ILLs to COMBO sites (OK).
         for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
            setup.add(comboSiteHoldILLs[r], sourceComboSite);
            EntityTestSetup.remove(comboSiteHoldILLs[r]);
         }

         // Test: Add LIBRARY hold ILLs to TEXTBOOK sites (FAILS).
         for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
            // Only the library holds are tried against invalid sites; the combo holds are checked
            // only against the combo site.
            try {
               setup.add(librarySiteHoldILLs[r], invalidSites[INVALID_SITE_TEXTBOOK]);
               // In JUnit, fail() throws an Error rather than an Exception. The empty catch
               // therefore swallows only the expected rejection and lets an unexpected success
               // fail the test.
               fail("adding a '"
                  + theStateDescriptions[r]
                  + "' TestHoldILL to a textbook site should have thrown an exception");
            } catch (Exception ex) {
            }
         }

         // Test: Add LIBRARY hold ILLs to MEDIA sites (FAILS).
         for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
            try {
               setup.add(librarySiteHoldILLs[r], invalidSites[INVALID_SITE_MEDIA]);
               fail("adding a '" + theStateDescriptions[r] + "' TestHoldILL to a media site should have thrown an exception");
            } catch (Exception ex) {
            }
         }

         // Test: Add LIBRARY hold ILLs to ASSET sites (FAILS).
         for (int r = 0; r < NUMBER_OF_HOLD_ILLS; r++) {
            try {
               setup.add(librarySiteHoldILLs[r], invalidSites[INVALID_SITE_ASSET]);
               fail("adding a '" + theStateDescriptions[r] + "' TestHoldILL to an asset site should have thrown an exception");
            } catch (Exception ex) {
            }
         }
      } finally {
         // Also clears the invalid sites and whatever the add loops left registered.
         setup.removeAdds();
      }
   }

   /**
    * Runs the auto-fulfill state check in both association modes.
    */
   public void testAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates() throws Exception
   {
      implAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates(Association.SINGLE);
      implAdd_TestHoldILL_MakeAutoFulfillOnlyValidInSomeStates(Association.MULTI);
   }

}
