package com.lanvalix.fsc.destiny.entity;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReserveILL;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;

/**
 * Each test builds one interlibrary loan reserve state and runs twice, once per Association value.
 * Each run adds a single reserve, a group of one and a group of two to the same source library
 * site.
 */
public class HoldStateHelperTest extends DestinyTestCase {

    private static EntityTestSetup setup = null;
    
    /**
     * SINGLE skips the extra TestSitePatron add that MULTI makes, so the same setup runs with and
     * without that record.
     */
    private enum Association {SINGLE, MULTI};

    /**
     * The reserve dates lie in the future here and the source site's reserve lead time is left
     * unchanged, unlike the other setups, which set it to 0.
     */
    private void implAdd_TestReserveILL_ToBePulled(Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        
        TestPatron patron = TestPatron.getInstance();
        
        // The single reserve and the two groups are built one after another in the same run, so
        // one run covers both the single and the grouped form of the state.
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // The two groups get distinct fixed hold group IDs, so the group of one and the group of
        // two never share an ID.
        final long HOLD_GROUP_ID_1 = 997;
        final long HOLD_GROUP_ID_2 = 998;
        
        // Start is 7 days from now and end is 14 days from now. Both are read once, so every
        // reserve in this run gets the same window.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.addDaysToNow(7);
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(14);

        // trackAdds comes first inside the try and removeAdds sits in finally, so the clean-up
        // call is reached even if an add throws part way. The MULTI run then starts after the
        // SINGLE run's clean-up.
        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            // Both sites must be added before the copy and patron adds below, because those adds
            // take a site as their target.
            setup.add(destinationLibrarySite);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            // The patron belongs to the destination site while the copies and reserves go to the
            // source site, so each reserve spans two libraries.
            setup.add(patron, destinationLibrarySite);
            
            // In MULTI the patron is also added under setup.getSiteID(), on top of the
            // destination-site add above.
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            // The single reserve and both groups share one bibCopy here. The other setups give
            // each its own copy entry.
            singleReserveILL = TestReserveILL.createToBePulled(
                    patron, bibCopy, RESERVE_START, RESERVE_END);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createToBePulledGroup(
                    patron, bibCopy, RESERVE_START, RESERVE_END, 1, HOLD_GROUP_ID_1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createToBePulledGroup(
                    patron, bibCopy, RESERVE_START, RESERVE_END, 2, HOLD_GROUP_ID_2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            // This runs whether or not the try block completed.
            setup.removeAdds();
        }
    }
        
    public void testAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup()
            throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup(Association.SINGLE);
        implAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup(Association.MULTI);        
    }
    
    /**
     * A ready reserve for patron pickup starts now and ends 10 days from now.
     */
    private void implAdd_TestReserveILL_Ready_DeliveryMethod_PatronPickup(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        // Entry 0 serves the group of one and entry 1 the group of two, so neither group reuses
        // the copy of the single reserve.
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();
        
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Start equals now, so the window is already open when the reserve is added.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.getNow();
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        
        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);

            // Lead time is set to 0 only after the site is added, since it needs the site ID, and
            // before any reserve is created at that site.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);
            
            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);
            // The copies are added to the source site before the patron and reserves that point at
            // them.
            setup.add(patron, destinationLibrarySite);
            
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createReady(
                    patron, bibCopy, RESERVE_START, RESERVE_END);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            // The last argument is the group size, 1 here and 2 below. No hold group ID is passed,
            // unlike the to-be-pulled case.
            reserveILLGroupWithOne = TestReserveILL.createReadyGroup(
                    patron, bibCopies[0], RESERVE_START, RESERVE_END, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createReadyGroup(
                    patron, bibCopies[1], RESERVE_START, RESERVE_END, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserveILL_EnRoute()
            throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_EnRoute(Association.SINGLE);
        implAdd_TestReserveILL_EnRoute(Association.MULTI);        
    }

    /**
     * En route means the reserve window has already begun and the item has a ship date.
     */
    private void implAdd_TestReserveILL_EnRoute(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();

        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Start is yesterday and end is 10 days from now, so shipping today falls inside the
        // window.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.getYesterday();
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);

            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);
            
            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);
            
            setup.add(patron, destinationLibrarySite);
            
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createEnRoute(
                    patron, bibCopy, RESERVE_START, RESERVE_END, DATE_SHIPPED);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createEnRouteGroup(
                    patron, bibCopies[0], RESERVE_START, RESERVE_END, DATE_SHIPPED, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createEnRouteGroup(
                    patron, bibCopies[1], RESERVE_START, RESERVE_END, DATE_SHIPPED, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }

    public void testAdd_TestReserveILL_EnRouteLost()
            throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_EnRouteLost(Association.SINGLE);
        implAdd_TestReserveILL_EnRouteLost(Association.MULTI);        
    }

    /**
     * A lost-in-transit reserve takes only a ship date, with no reserve start or end.
     */
    public void implAdd_TestReserveILL_EnRouteLost(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();
        
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Shipped now is the only date these records get.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);
            
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);
            setup.add(patron, destinationLibrarySite);
            
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createEnRouteLost(
                    patron, bibCopy, DATE_SHIPPED);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createEnRouteLostGroup(
                    patron, bibCopies[0], DATE_SHIPPED, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createEnRouteLostGroup(
                    patron, bibCopies[1], DATE_SHIPPED, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }
    
    public void testAdd_TestReserveILL_Received() throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_Received(Association.SINGLE);
        implAdd_TestReserveILL_Received(Association.MULTI);        
    }

    /**
     * Received adds a receive date after the ship date.
     */
    private void implAdd_TestReserveILL_Received(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();
        
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Shipped yesterday and received now keeps shipped before received. Start is yesterday and
        // end is 10 days from now, so both dates fall inside the window.
        final java.sql.Timestamp RESERVE_START = TimestampHelper.getYesterday();
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);
            
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);

            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);
            
            setup.add(patron, destinationLibrarySite);
            
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createReceived(
                    patron, bibCopy, RESERVE_START, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createReceivedGroup(
                    patron, bibCopies[0], RESERVE_START, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createReceivedGroup(
                    patron, bibCopies[1], RESERVE_START, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }
    
    public void testAdd_TestReserveILL_CheckedOut() throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CheckedOut(Association.SINGLE);
        implAdd_TestReserveILL_CheckedOut(Association.MULTI);        
    }

    /**
     * Checked out takes a reserve end and the ship and receive dates, but no reserve start.
     */
    private void implAdd_TestReserveILL_CheckedOut(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();
        
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // End is 10 days from now, after shipped yesterday and received now.
        final java.sql.Timestamp RESERVE_END = TimestampHelper.addDaysToNow(10);
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.getYesterday();
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);

            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);
            
            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);
            
            setup.add(patron, destinationLibrarySite);
            
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createCheckedOut(
                    patron, bibCopy, RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createCheckedOutGroup(
                    patron, bibCopies[0], RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createCheckedOutGroup(
                    patron, bibCopies[1], RESERVE_END,
                    DATE_SHIPPED, DATE_RECEIVED, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }
    
    public void testAdd_TestReserveILL_CheckedBackIn() throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CheckedBackIn(Association.SINGLE);
        implAdd_TestReserveILL_CheckedBackIn(Association.MULTI);        
    }

    /**
     * Checked back in passes no reserve window, only the three transfer dates.
     */
    private void implAdd_TestReserveILL_CheckedBackIn(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();
        
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Dates run shipped at minus 10 days, received at minus 5 and checked in now, so each step
        // comes after the one before it.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
        final java.sql.Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);

            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);
            
            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);
            
            setup.add(patron, destinationLibrarySite);
            
            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createCheckedBackIn(
                    patron, bibCopy, DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createCheckedBackInGroup(
                    patron, bibCopies[0], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createCheckedBackInGroup(
                    patron, bibCopies[1], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }
    
    public void testAdd_TestReserveILL_CheckedBackInLost()
            throws Exception {
        
        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CheckedBackInLost(Association.SINGLE);
        implAdd_TestReserveILL_CheckedBackInLost(Association.MULTI);        
    }

    /**
     * Same dates and order as the checked-back-in case, but built with the lost variants of the
     * create methods.
     */
    private void implAdd_TestReserveILL_CheckedBackInLost(
            Association association) throws Exception {
        
        TestSiteLibrary sourceLibrarySite = new TestSiteLibrary();
        TestSiteLibrary destinationLibrarySite = new TestSiteLibrary();
        
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies [] bibCopies = TestBibAndCopies.createArray(2, new int[] {1, 2});
        
        TestPatron patron = TestPatron.getInstance();
        
        TestReserveILL singleReserveILL = null, reserveILLGroupWithOne[] = null,
            reserveILLGroupWithMany[] = null;

        // Shipped at minus 10 days, received at minus 5 and checked in now keeps the steps in
        // order.
        final java.sql.Timestamp DATE_SHIPPED = TimestampHelper.addDaysToNow(-10);
        final java.sql.Timestamp DATE_RECEIVED = TimestampHelper.addDaysToNow(-5);
        final java.sql.Timestamp DATE_CHECKED_IN = TimestampHelper.getNow();

        try {
            setup.trackAdds();

            // create site

            setup.add(sourceLibrarySite);
            setup.add(destinationLibrarySite);
            // Lead time 0 is set right after the site exists and before any reserve is created for
            // it.
            TestSiteHelper.setReserveLeadTimeInDays(sourceLibrarySite.getSiteID(), 0);
            
            // association
            setup.add(bibCopy, sourceLibrarySite);
            setup.add(bibCopies, sourceLibrarySite);

            setup.add(patron, destinationLibrarySite);

            if (association == Association.MULTI) {
                TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
                setup.add(sitePatron, setup.getSiteID());
            }
            
            singleReserveILL = TestReserveILL.createCheckedBackInLost(
                    patron, bibCopy, DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN);
            setup.add(singleReserveILL, sourceLibrarySite);
            
            reserveILLGroupWithOne = TestReserveILL.createCheckedBackInLostGroup(
                    patron, bibCopies[0], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 1);
            setup.add(reserveILLGroupWithOne, sourceLibrarySite);

            reserveILLGroupWithMany = TestReserveILL.createCheckedBackInLostGroup(
                    patron, bibCopies[1], DATE_SHIPPED,
                    DATE_RECEIVED, DATE_CHECKED_IN, 2);
            setup.add(reserveILLGroupWithMany, sourceLibrarySite);

        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * This runs the library-site-only case once per Association value, like the other tests.
     */
    public void testAdd_TestReserveILL_CanOnlyAddToLibrarySite() throws Exception {

        // this tests the multi-site and single-site case
        implAdd_TestReserveILL_CanOnlyAddToLibrarySite(Association.SINGLE);
        implAdd_TestReserveILL_CanOnlyAddToLibrarySite(Association.MULTI);        
    }

}
