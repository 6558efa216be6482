/*
 * Runs database-backed JUnit checks on the static finders of Hold that select one site's media
 * bookings by state, and on how pick-list rows are removed when a site and its holds are removed.
 * Each test adds a media site, bibs with copies, a patron and bookings through the shared
 * EntityTestSetup. It then calls one finder with the site ID and walks the returned Collection in
 * order, matching hold IDs and delivery methods against its fixtures. The asserted order is part
 * of the contract, so any change to a finder's sort shows up here. suite() must run before any
 * test because it creates the EntityTestSetup that every test reads from the static field, and
 * each test cleans up in a finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBooking;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPickList;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestCalendarHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Each test method inserts its own rows and expects to see only those rows for its fresh site, so
 * tests do not depend on each other's data.
 */
public final class HoldMediaTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";

    /**
     * Shared by every test method. It stays null until suite() assigns the EntityTestSetup that
     * wraps the suite, so a test run without suite() throws NullPointerException at its first
     * setup call.
     */
    private static EntityTestSetup setup = null;

    /**
     * Constructs a test case with the given name.
     */
    public HoldMediaTest(String name) {
        // Under JUnit 3 the name picks the test method that this instance runs.
        super(name);
    }
    
    /**
     * Only delegates; each test builds its own fixtures inside its try block instead of here.
     */
    protected void setUp() throws Exception {
        super.setUp();
    }

    /**
     * Only delegates; row cleanup happens in each test's finally block, not here.
     */
    protected void tearDown() throws Exception {
        super.tearDown();
    }



    /**
     * Checks findMediaBookingsPending with no cutoff, a seven-day cutoff and a cutoff of now,
     * expecting bookings ordered by start date.
     */
    public void testFindMediaBookingsPending() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(4, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[4];
        // The start and end dates are taken once, so all four bookings share one reference point;
        // the seven-day cutoff used later is computed separately.
        final Timestamp TOMORROW = TimestampHelper.getTomorrow();
        final Timestamp FIVE_DAYS = TimestampHelper.addDaysToNow(5);
        final Timestamp TEN_DAYS = TimestampHelper.addDaysToNow(10);

        try {
            // trackAdds comes before any add, and removeAdds sits in finally, so the cleanup call
            // is reached even when an assertion throws.
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            // Called after the site is added because it needs the site ID; only today and tomorrow
            // are opened in this test.
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), TOMORROW);
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), TimestampHelper.getNow());
            
            // Starts are +5 days, tomorrow, +10 days and tomorrow for indexes 0 to 3. They are
            // created out of start order, so the finder's sort, not the insertion order, has to
            // produce the asserted order.
            bookings[0] = TestBooking.createPending(patron, bibsWithCopy[3], FIVE_DAYS, TimestampHelper.addDays(TOMORROW, 3), 1L);
            bookings[1] = TestBooking.createPending(patron, bibsWithCopy[0], TOMORROW, TimestampHelper.addDays(TOMORROW, 7), 2L);
            bookings[2] = TestBooking.createPending(patron, bibsWithCopy[1], TEN_DAYS, TimestampHelper.addDays(TEN_DAYS, 8), 1L);
            bookings[3] = TestBooking.createPending(patron, bibsWithCopy[2], TOMORROW, TimestampHelper.addDays(TOMORROW, 5), 2L);
            setup.add(bookings, mediaSite);

            // A null cutoff and a 0 third argument are expected to return all four pending
            // bookings.
            Collection c = Hold.findMediaBookingsPending(mediaSite.getSiteID(), null, 0);
            assertEquals("number of bookings", 4, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            // Expected order: [1] and [3] (both start tomorrow, [1] first), then [0] at +5 days,
            // then [2] at +10 days. [1] ends after [3], so the tie is not broken by end date.
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[3].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[3].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            
            // With a cutoff seven days out, [2], which starts at +10 days, drops out and the other
            // three keep the same order.
            c = Hold.findMediaBookingsPending(mediaSite.getSiteID(), TimestampHelper.addDaysToNow(7), 0);
            assertEquals("number of bookings", 3, c.size());
            
            iter = c.iterator();

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[3].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[3].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            
            // Every booking starts tomorrow or later, so a cutoff of now is expected to match
            // none.
            c = Hold.findMediaBookingsPending(mediaSite.getSiteID(), TimestampHelper.getNow(), 0);
            assertEquals("number of bookings", 0, c.size());

        } finally {
            // Runs on success or failure, undoing the adds recorded since trackAdds.
            setup.removeAdds();
        }

    }

    /**
     * Checks that bookings sharing a hold group ID come back as a single entry next to an
     * ungrouped booking.
     */
    public void testFindMediaBookingsPendingRespectsHoldGroupID() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopies bibWithCopies = TestBibAndCopies.create(3);
        TestPatron patron = TestPatron.getInstance();
        TestBooking singleBooking = null;
        TestBooking multipleBooking[] = null;
        final Timestamp BOOKING_START = TimestampHelper.getTomorrow();
        final Timestamp BOOKING_END = TimestampHelper.getNextWeek();
        // Arbitrary group ID shared by both members of the grouped booking below.
        final long HOLD_GROUP_ID = 857L;

        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibWithCopies,mediaSite);
            setup.add(patron, mediaSite);
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), BOOKING_START);
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), TimestampHelper.getNow());
            
            // One ungrouped booking on the same bib and dates as the group.
            singleBooking = TestBooking.createPending(patron, bibWithCopies, BOOKING_START, BOOKING_END, 1L);
            setup.add(singleBooking, mediaSite);

            // Creates two bookings with the same HOLD_GROUP_ID. One single booking plus one entry
            // for the group gives the expected count of 2, not 3.
            multipleBooking = TestBooking.createPendingGroup(patron, bibWithCopies, BOOKING_START, BOOKING_END, 2L, 2, HOLD_GROUP_ID);
            setup.add(multipleBooking, mediaSite);


            Collection c = Hold.findMediaBookingsPending(mediaSite.getSiteID(), null, 0);
            assertEquals("number of bookings", 2, c.size());

            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();  
            assertEquals("holdID", singleBooking.getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", singleBooking.getDeliveryMethod(), item.getDeliveryMethod());

            // The group is expected to be represented by its second element, multipleBooking[1].
            item = (Hold) iter.next();  
            assertEquals("holdID", multipleBooking[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", multipleBooking[1].getDeliveryMethod(), item.getDeliveryMethod());

        } finally {
            setup.removeAdds();
        }
    }

    
    /**
     * Checks that findMediaBookingsPendingForBib returns only the pending bookings on the given
     * bib.
     */
    public void testFindMediaBookingsPendingForBib() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[3];
        final Timestamp BOOKING_START = TimestampHelper.getTomorrow();
        final Timestamp BOOKING_END = TimestampHelper.getNextWeek();

        try {
            setup.trackAdds();
            // Lead time is set on the fixture before the site is added, and all calendar days are
            // opened after it is added.
            mediaSite.setReserveLeadTime(new Integer(0));
            setup.add(mediaSite);
            setup.openAllDays(mediaSite);
            setup.add(bibCopy,mediaSite);
            setup.add(bibWithCopies,mediaSite);
            setup.add(patron, mediaSite);
            
            // Two bookings go on bibWithCopies and one on bibCopy, all with identical dates, so
            // the bib ID is the only thing separating them.
            bookings[0] = TestBooking.createPending(patron, bibWithCopies, BOOKING_START, BOOKING_END, 1L);
            bookings[1] = TestBooking.createPending(patron, bibWithCopies, BOOKING_START, BOOKING_END, 2L);
            bookings[2] = TestBooking.createPending(patron, bibCopy, BOOKING_START, BOOKING_END, 1L);
            setup.add(bookings, mediaSite);

            // Expected to return the two bookings on bibWithCopies, [0] then [1]; the bibCopy
            // booking is excluded.
            Collection c = Hold.findMediaBookingsPendingForBib(mediaSite.getSiteID(), bibWithCopies.getBibID(), 0);
            assertEquals("number of bookings", 2, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            
            // The other bib gives back just its own single booking.
            c = Hold.findMediaBookingsPendingForBib(mediaSite.getSiteID(), bibCopy.getBibID(), 0);
            assertEquals("number of bookings", 1, c.size());
            
            iter = c.iterator();

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            
        } finally {
            setup.removeAdds();
        }
        
    }

    /**
     * Checks the third argument of findMediaBookingsPendingForBib: raising it is expected to drop
     * bookings that start too soon.
     */
    public void testFindMediaBookingsPendingRespectsLeadTime() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopies bibWithCopies = TestBibAndCopies.create(3);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[3];

        try {
            setup.trackAdds();
            mediaSite.setReserveLeadTime(new Integer(0));
            setup.add(mediaSite);
            setup.openAllDays(mediaSite);
            setup.add(bibWithCopies,mediaSite);
            setup.add(patron, mediaSite);
            
            // Starts are tomorrow, +2 days and +5 days for indexes 0, 1 and 2, all on the same
            // bib.
            bookings[0] = TestBooking.createPending(patron, bibWithCopies, TimestampHelper.getTomorrow(), 
                TimestampHelper.getNextWeek(), 1L);
            bookings[1] = TestBooking.createPending(patron, bibWithCopies, TimestampHelper.addDaysToNow(2), 
                TimestampHelper.addDaysToNow(10), 2L);
            bookings[2] = TestBooking.createPending(patron, bibWithCopies, TimestampHelper.addDaysToNow(5), 
                TimestampHelper.addDaysToNow(15), 1L);
            setup.add(bookings, mediaSite);

            // With 0, all three are returned in start order.
            Collection c = Hold.findMediaBookingsPendingForBib(mediaSite.getSiteID(), bibWithCopies.getBibID(), 0);
            assertEquals("number of bookings", 3, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            // With 2, the booking that starts tomorrow drops out; the +2 and +5 days bookings
            // remain. A start exactly two days ahead is kept.
            c = Hold.findMediaBookingsPendingForBib(mediaSite.getSiteID(), bibWithCopies.getBibID(), 2);
            assertEquals("number of bookings", 2, c.size());

            iter = c.iterator();

            item = (Hold) iter.next();  
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            
            // With 3, the +2 days booking drops out as well, leaving only the +5 days booking.
            c = Hold.findMediaBookingsPendingForBib(mediaSite.getSiteID(), bibWithCopies.getBibID(), 3);
            assertEquals("number of bookings", 1, c.size());

            iter = c.iterator();

            item = (Hold) iter.next();  
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
        } finally {
            setup.removeAdds();
        }
        
    }





    /**
     * Checks that findMediaBookingsPicked returns picked bookings with the earliest start first.
     */
    public void testFindMediaBookingsPicked() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(3, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[3];
        final Timestamp NOW = TimestampHelper.getNow();

        try {
            setup.trackAdds();
            mediaSite.setReserveLeadTime(new Integer(0));
            setup.add(mediaSite);
            setup.openAllDays(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            bookings[0] = TestBooking.createPicked(patron, bibsWithCopy[0], NOW, TimestampHelper.getNextWeek(), 1L);
            bookings[1] = TestBooking.createPicked(patron, bibsWithCopy[1], NOW, TimestampHelper.getNextWeek(), 2L);
            // Created last but starting a week ago, so it must sort ahead of the two bookings that
            // start now.
            bookings[2] = TestBooking.createPicked(patron, bibsWithCopy[2], TimestampHelper.gimmeAWeekAgo(), 
                    TimestampHelper.getNextWeek(), 1L);
            setup.add(bookings, mediaSite);

            // Expected order: [2] (a week ago), then [0] and [1], which both start now and come
            // back in creation order.
            Collection c = Hold.findMediaBookingsPicked(mediaSite.getSiteID());
            assertEquals(3, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();  
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getHoldID(), item.getHoldID());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
        } finally {
            // Bookings are removed explicitly before the tracked adds are undone.
            EntityTestSetup.remove(bookings);            
            setup.removeAdds();
        }
    }

    /**
     * Checks that members of one hold group in different states are counted under different
     * finders.
     */
    public void testFindMediaBookingsPickedAndUnavailable() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
        TestPatron patron = TestPatron.getInstance();
        TestBooking multipleBooking[] = null;
        final long HOLD_GROUP_ID = 837L;

        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibWithCopies,mediaSite);
            // The patron is added without a site here, unlike most other tests.
            setup.add(patron);
            // Creates a picked group of two bookings sharing HOLD_GROUP_ID.
            multipleBooking = TestBooking.createPickedGroup(patron, bibWithCopies, TimestampHelper.getNow(), 
                    TimestampHelper.getNextWeek(), 1L, 2, HOLD_GROUP_ID);
            // The second member is marked unavailable before the group is added on the next line.
            multipleBooking[1].andMakeUnavailable(TimestampHelper.getNow());
            
            setup.add(multipleBooking, mediaSite);

            // The group is split by state: one member is expected under unavailable and the other
            // under picked.
            Collection col = Hold.findMediaBookingsUnavailable(mediaSite.getSiteID());
            assertEquals("wrong number of unavailable", 1, col.size());

            col = Hold.findMediaBookingsPicked(mediaSite.getSiteID());
            assertEquals("wrong number of picked", 1, col.size());

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Checks that findMediaBookingsDueToday returns today's pending bookings in order and leaves
     * out an unavailable one.
     */
    public void testFindMediaBookingsDueToday_Sorting() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(3, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[3];
        final Timestamp BOOKING_START = TimestampHelper.getNow();
        final Timestamp BOOKING_END = TimestampHelper.getNextWeek();

        try {
            setup.add(mediaSite);            
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            // Only today is opened on the calendar for this site.
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), BOOKING_START);
            
            bookings[0] = TestBooking.createPending(patron, bibsWithCopy[0], BOOKING_START, BOOKING_END, 1L);
            // An unavailable booking on the same copy as [0] and with the same dates; it is
            // expected to be absent from the result.
            bookings[1] = TestBooking.createUnavailable(patron, bibsWithCopy[0], BOOKING_START,
                    BOOKING_END, 1L, TimestampHelper.getNow());
            bookings[2] = TestBooking.createPending(patron, bibsWithCopy[2], BOOKING_START, BOOKING_END, 2L);
            setup.add(bookings, mediaSite);

            // Expected 2: [0] then [2], the pending bookings starting today.
            Collection c = Hold.findMediaBookingsDueToday(mediaSite.getSiteID(), 0);
            assertEquals(2, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("holdID", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
        } finally {
            EntityTestSetup.remove(bookings);            
        }
    }
    /**
     * Checks that the second argument of findMediaBookingsDueToday moves the due day forward by
     * that many days.
     */
    public void testFindMediaBookingsDueTodayRespectsLeadTime() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[2];

        try {
            setup.trackAdds();
            mediaSite.setReserveLeadTime(new Integer(0));
            setup.add(mediaSite);
            setup.openAllDays(mediaSite);
            setup.add(bibWithCopies,mediaSite);
            setup.add(patron, mediaSite);
            
            // [0] starts now and [1] starts tomorrow.
            bookings[0] = TestBooking.createPending(patron, bibWithCopies, TimestampHelper.getNow(), 
                TimestampHelper.getNextWeek(), 1L);
            bookings[1] = TestBooking.createPending(patron, bibWithCopies, TimestampHelper.getTomorrow(), 
                TimestampHelper.addDaysToNow(10), 2L);
            setup.add(bookings, mediaSite);

            // With 0, only the booking that starts today is due.
            Collection c = Hold.findMediaBookingsDueToday(mediaSite.getSiteID(), 0);
            assertEquals("number of bookings", 1, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            
            
            // With 1, only the booking that starts tomorrow is returned; today's booking is no
            // longer reported.
            c = Hold.findMediaBookingsDueToday(mediaSite.getSiteID(), 1);
            assertEquals("number of bookings", 1, c.size());

            iter = c.iterator();

            item = (Hold) iter.next();  
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
        } finally {
            setup.removeAdds();
        }
        
    }

    /**
     * Checks findMediaBookingsDueToday with a lead of 1 when tomorrow is a closed calendar day.
     */
    public void testFindMediaBookingsDueTodayRespectsLeadTimeWithClosedDay() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(2);
        TestPatron patron = TestPatron.getInstance();
        TestBooking dueTomorrow = null;
        TestBooking dueNextDay = null;

        try {
            setup.trackAdds();
            mediaSite.setReserveLeadTime(new Integer(0));
            setup.add(mediaSite);
            setup.openAllDays(mediaSite);
            
            // Done after openAllDays; the test relies on tomorrow being closed while the day after
            // stays open.
            TestCalendarHelper.closeCalendarDay(mediaSite.getSiteID(), TimestampHelper.getTomorrow());
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            // dueTomorrow starts on the closed day and dueNextDay starts two days out on an open
            // day.
            dueTomorrow = TestBooking.createPending(patron, bibsWithCopy[0], TimestampHelper.getTomorrow(), 
                TimestampHelper.getNextWeek(), 1L);
            setup.add(dueTomorrow, mediaSite);
            dueNextDay = TestBooking.createPending(patron, bibsWithCopy[1], TimestampHelper.addDaysToNow(2), 
                TimestampHelper.getNextWeek(), 1L);
            setup.add(dueNextDay, mediaSite);

            // With a lead of 1, the expected single result is dueNextDay, not the booking that
            // starts on the closed day.
            Collection c = Hold.findMediaBookingsDueToday(mediaSite.getSiteID(), 1);            
            assertEquals(1, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", dueNextDay.getHoldID(), item.getHoldID());
            
        } finally {
            setup.removeAdds();
        }
        
    }


    /**
     * Checks that findMediaBookingsPastDue returns pending bookings whose start has passed and
     * whose end has not.
     */
    public void testFindMediaBookingsPastDue() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(6, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[6];
        // The index names give each booking's role, but every booking is created with
        // createPending; the roles differ only by their dates.
        final int PAST_DUE_1 = 0;
        final int EXPIRED = 1;
        final int PAST_DUE_3 = 2;
        final int UNAVAILABLE = 3;
        final int PICKED = 4;
        final int PAST_DUE_2 = 5;

        final Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek();
        final Timestamp TODAY = TimestampHelper.getNow();
        final Timestamp YESTERDAY = TimestampHelper.getYesterday();
        

        try {
            setup.trackAdds();            
            setup.add(mediaSite);
            
            // Only today and yesterday are opened on the calendar.
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), TODAY);
            TestCalendarHelper.openCalendarDay(mediaSite.getSiteID(), YESTERDAY);

            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            // PAST_DUE_1 and PAST_DUE_3 start last week, PAST_DUE_2 starts yesterday, EXPIRED
            // starts and ends last week, and UNAVAILABLE and PICKED start today.
            bookings[PAST_DUE_1] = TestBooking.createPending(patron, bibsWithCopy[0], LAST_WEEK, 
                    NEXT_WEEK, 1L);
            bookings[PAST_DUE_2] = TestBooking.createPending(patron, bibsWithCopy[2], YESTERDAY, NEXT_WEEK,
                    1L);
            bookings[PAST_DUE_3] = TestBooking.createPending(patron, bibsWithCopy[5], LAST_WEEK, NEXT_WEEK,
                    2L);
            bookings[UNAVAILABLE] = TestBooking.createPending(patron, bibsWithCopy[3], TODAY, 
                    NEXT_WEEK, 1L);
            bookings[EXPIRED] = TestBooking.createPending(patron, bibsWithCopy[1], LAST_WEEK, LAST_WEEK, 1L);
            bookings[PICKED] = TestBooking.createPending(patron, bibsWithCopy[4], TODAY, NEXT_WEEK, 1L);
            
            setup.add(bookings, mediaSite);

            // With 0, the expected 3 are [0] and [2] (last week, in creation order) and then [5]
            // (yesterday). The booking that ended last week and the two starting today are
            // excluded.
            Collection c = Hold.findMediaBookingsPastDue(mediaSite.getSiteID(), 0);
            assertEquals(3, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[5].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[5].getDeliveryMethod(), item.getDeliveryMethod());
            
            
        } finally {
            setup.removeAdds();
        }
        
    }

    /**
     * Checks that a lead of 1 makes bookings starting today count as past due.
     */
    public void testFindMediaBookingsPastDueRespectsLeadTime() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(4, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[4];

        final Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek();
        // No calendar days are opened in this test.
        final Timestamp TODAY = TimestampHelper.getNow();
        

        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            // Creation order is 1, 3, 0, 2. [1] and [3] start last week, and [0] and [2] start
            // today.
            bookings[1] = TestBooking.createPending(patron, bibsWithCopy[1], LAST_WEEK, 
                    NEXT_WEEK, 2L);
            bookings[3] = TestBooking.createPending(patron, bibsWithCopy[3], LAST_WEEK, TODAY,
                    1L);
            bookings[0] = TestBooking.createPending(patron, bibsWithCopy[0], TODAY, TODAY, 1L);
            bookings[2] = TestBooking.createPending(patron, bibsWithCopy[2], TODAY, NEXT_WEEK, 1L);
            setup.add(bookings, mediaSite);

            // With 1, all four are returned: [1], [3], [0], [2]. That is start order with ties in
            // creation order; it is not end order, since [3] ends today but follows [1], which
            // ends next week.
            Collection c = Hold.findMediaBookingsPastDue(mediaSite.getSiteID(), 1);            
            assertEquals(4, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[3].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[3].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            
        } finally {
            setup.removeAdds();
        }
        
    }

    
    /**
     * Checks that findMediaBookingsUnavailable returns unavailable bookings whose period has not
     * ended.
     */
    public void testFindMediaBookingsUnavailable() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(4, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[4];

        final Timestamp LAST_MONTH = TimestampHelper.addMonths(TimestampHelper.getNow(), -1);
        final Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek();
        final Timestamp YESTERDAY = TimestampHelper.getYesterday();
        final Timestamp TODAY = TimestampHelper.getNow();
        // Every booking below is marked unavailable as of now.
        final Timestamp UNAVAILABLE_DATE = TimestampHelper.getNow();
        

        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            // Created in the order 2, 1, 3, 0; starts are yesterday, today, today and last month.
            bookings[2] = TestBooking.createUnavailable(patron, bibsWithCopy[2], YESTERDAY, 
                    NEXT_WEEK, 2L, UNAVAILABLE_DATE);
            bookings[1] = TestBooking.createUnavailable(patron, bibsWithCopy[1], TODAY, NEXT_WEEK,
                    1L, UNAVAILABLE_DATE);
            bookings[3] = TestBooking.createUnavailable(patron, bibsWithCopy[3], TODAY, 
                    NEXT_WEEK, 2L, UNAVAILABLE_DATE);
            bookings[0] = TestBooking.createUnavailable(patron, bibsWithCopy[0], LAST_MONTH, 
                    LAST_WEEK, 1L, UNAVAILABLE_DATE);
            setup.add(bookings, mediaSite);

            // Expected 3. [0], which ended last week, is excluded, and the rest come back as [2]
            // (yesterday), then [1] and [3] (today, in creation order).
            Collection c = Hold.findMediaBookingsUnavailable(mediaSite.getSiteID());
            assertEquals(3, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[3].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[3].getDeliveryMethod(), item.getDeliveryMethod());
            
            
        } finally {
            setup.removeAdds();
        }
        
    }

    /**
     * Checks that findMediaBookingsExpired returns both a pending booking that ended last week and
     * a picked one that ended yesterday.
     */
    public void testFindMediaBookingsExpiredYesterday() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(2, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[2];

        final Timestamp LAST_MONTH = TimestampHelper.addMonths(TimestampHelper.getNow(), -1);
        final Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final Timestamp YESTERDAY = TimestampHelper.getYesterday();
        
        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            bookings[1] = TestBooking.createPending(patron, bibsWithCopy[1], LAST_MONTH, 
                LAST_WEEK, 1L);
            bookings[0] = TestBooking.createPicked(patron, bibsWithCopy[0], LAST_WEEK, YESTERDAY,
                2L);

            setup.add(bookings, mediaSite);

            // [1], which started last month, is expected ahead of [0], which started last week.
            Collection c = Hold.findMediaBookingsExpired(mediaSite.getSiteID());
            assertEquals("size", 2, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());

            item = (Hold) iter.next();
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
        } finally {
            setup.removeAdds();
        }
        
    }


    /**
     * Checks that findMediaBookingsExpired covers pending, picked and declined bookings whose end
     * date has passed.
     */
    public void testFindMediaBookingsExpired() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(3, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[3];

        final Timestamp LAST_MONTH = TimestampHelper.addMonths(TimestampHelper.getNow(), -1);
        final Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final Timestamp YESTERDAY = TimestampHelper.getYesterday();
        

        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            // Created in the order 0, 2, 1. [0] and [2] run from last month to last week, and the
            // declined [1] runs from last week to yesterday.
            bookings[0] = TestBooking.createPending(patron, bibsWithCopy[0], LAST_MONTH, LAST_WEEK, 1L);
            bookings[2] = TestBooking.createPicked(patron, bibsWithCopy[2], LAST_MONTH, LAST_WEEK, 2L);
            bookings[1] = TestBooking.createDeclined(patron, bibsWithCopy[1], LAST_WEEK, YESTERDAY, 1L, YESTERDAY, "just a note");
            setup.add(bookings, mediaSite);

            // All three are expected: [0] and [2] (same dates, in creation order), then [1].
            Collection c = Hold.findMediaBookingsExpired(mediaSite.getSiteID());
            assertEquals(3, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();  
            assertEquals("holdID", bookings[0].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[0].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            
        } finally {
            setup.removeAdds();
        }
        
    }
    
    /**
     * Checks that findMediaBookingsDeclined returns declined bookings whose period has not ended.
     */
    public void testFindMediaBookingsDeclined() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBibAndCopy[] bibsWithCopy = TestBibAndCopy.createArray(4, 1);
        TestPatron patron = TestPatron.getInstance();
        TestBooking[] bookings = new TestBooking[4];

        final Timestamp LAST_WEEK = TimestampHelper.gimmeAWeekAgo();
        final Timestamp NEXT_WEEK = TimestampHelper.getNextWeek();
        final Timestamp NOW = TimestampHelper.getNow();
        final Timestamp DECLINE_DATE = TimestampHelper.getNow();
        final String DECLINE_NOTE = "just a note";

        try {
            setup.trackAdds();
            setup.add(mediaSite);
            setup.add(bibsWithCopy,mediaSite);
            setup.add(patron, mediaSite);
            
            // Created in the order 2, 1, 3, 0; all four share the decline date and note.
            bookings[2] = TestBooking.createDeclined(patron, bibsWithCopy[2], LAST_WEEK, 
                    NEXT_WEEK, 1L, DECLINE_DATE, "just a note");
            bookings[1] = TestBooking.createDeclined(patron, bibsWithCopy[1], NOW, NEXT_WEEK,
                    1L, DECLINE_DATE, "just a note");
            bookings[3] = TestBooking.createDeclined(patron, bibsWithCopy[3], NOW, 
                    NEXT_WEEK, 2L, DECLINE_DATE, "just a note");
            bookings[0] = TestBooking.createDeclined(patron, bibsWithCopy[0], LAST_WEEK, 
                    LAST_WEEK, 1L, DECLINE_DATE, "just a note");
            setup.add(bookings, mediaSite);

            // Expected 3. [0] ended last week and is excluded; the rest come back as [2] (started
            // last week), then [1] and [3] (start now, in creation order).
            Collection c = Hold.findMediaBookingsDeclined(mediaSite.getSiteID());
            assertEquals(3, c.size());
            
            Iterator iter = c.iterator();
            Hold item;

            item = (Hold) iter.next();  
            assertEquals("holdID", bookings[2].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[2].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[1].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[1].getDeliveryMethod(), item.getDeliveryMethod());
            
            item = (Hold) iter.next();
            assertEquals("holdID", bookings[3].getHoldID(), item.getHoldID());
            assertEquals("Delivery Method", bookings[3].getDeliveryMethod(), item.getDeliveryMethod());
            
            
        } finally {
            setup.removeAdds();
        }
    }

    
    /**
     * Checks that removing a media site also removes its dependent holds and pick lists.
     * @throws Exception
     */
    public void testMediaSiteWithHolds() throws Exception{
        TestSiteMedia tms = new TestSiteMedia();
        // The pick list is added under tms before any bookings exist.
        TestPickList tpl = TestPickList.getInstance(1L);
        TestBooking booking1 = null;
        TestBooking booking2 = null;
        TestBibAndCopy tbc = new TestBibAndCopy();
        TestPatron tp = TestPatron.getInstance();

        try {
            setup.trackAdds();
            setup.add(tms);
            setup.add(tpl, tms);
            setup.add(tbc, tms);
            
            setup.add(tp);
            // Both bookings are pending on the same copy with the same dates.
            booking1 = TestBooking.createPending(tp, tbc, TimestampHelper.getNow(), 
                    TimestampHelper.getNextWeek(), 1L);
            setup.add(booking1, tms);
            booking2 = TestBooking.createPending(tp, tbc, TimestampHelper.getNow(), 
                    TimestampHelper.getNextWeek(), 1L);
            setup.add(booking2, tms);
                        
            
            /// Add bookings to PickList
            tpl.addHoldToPickList(setup.getConnection(), booking1);
            // After this, picklistholdjoin holds one row for each booking on this pick list.
            tpl.addHoldToPickList(setup.getConnection(), booking2);

            // Removing one booking is expected to delete only its own join row; booking2's row
            // must survive.
            EntityTestSetup.remove(booking1);

            // The query string concatenates numeric IDs, counting join rows for booking2 on this
            // pick list; 1 is expected.
            assertEquals(1L, 
                DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM picklistholdjoin where holdID = " + 
                    booking2.getHoldID()
                    + " AND " + "picklistid = " + tpl.getPickListID()));
            assertEquals(0L, 
                DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM picklistholdjoin where holdID = " + 
                    booking1.getHoldID()
                    + " AND " + "picklistid = " + tpl.getPickListID()));
            
            // Copy, pick list and site are then removed, dependants before the site.
            EntityTestSetup.remove(tbc);
            // The ID is saved before tpl is removed, and the count queries below use this saved
            // value.
            Long picklistID = tpl.getPickListID();
            EntityTestSetup.remove(tpl);
            EntityTestSetup.remove(tms);
            
            // No join row may remain for the removed pick list.
            assertEquals(0L, 
                    DbUtil.getQueryCount(setup.getConnection(), 
                            "SELECT COUNT(*) FROM " +
                    "picklistholdjoin where " +
                    "picklistid = " + 
                    picklistID));
            
            // The pick list row itself must be gone as well.
            assertEquals(0L, 
                    DbUtil.getQueryCount(setup.getConnection(), 
                           "SELECT COUNT(*) FROM " +
                    		"picklist where picklistID = " + 
                    		picklistID));
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Checks that a booking starting on a closed day is not reported as due today with a lead of 1
     * or 2.
     */
    public void testFindMediaBookingsDueToday_StartsOnClosedDayBecomesPastDue() throws Exception{
        TestSiteMedia tms = new TestSiteMedia();
        TestBooking booking = null;
        TestBibAndCopy tbc = new TestBibAndCopy();
        TestPatron tp = TestPatron.getInstance();

        try {
            setup.add(tms);
            // Every calendar day of the site is set first, and then the day two days out is closed
            // on the next line.
            setup.changeAllCalendarDays(tms.getSiteID(), true);
            TestCalendarHelper.closeCalendarDay(tms.getSiteID(), TimestampHelper.addDaysToNow(2));
            setup.add(tbc, tms);
            
            setup.add(tp);
            // The booking starts exactly on the closed day.
            booking = TestBooking.createPending(tp, tbc, 
                    TimestampHelper.addDaysToNow(2), 
                    TimestampHelper.getNextWeek(), 1L);
            setup.add(booking, tms);
            
            // A lead of 1 targets tomorrow, when the booking has not started; a lead of 2 targets
            // the closed day. Both are expected to return nothing.
            assertEquals(0, Hold.findMediaBookingsDueToday(tms.getSiteID(), 1).size());
            assertEquals(0, Hold.findMediaBookingsDueToday(tms.getSiteID(), 2).size());
        } finally {
            // This test does not use trackAdds, so each fixture is removed by hand, the site last.
            EntityTestSetup.remove(booking);
            EntityTestSetup.remove(tbc);
            EntityTestSetup.remove(tp);
            EntityTestSetup.remove(tms);
        }
    }
    
    /* findReadyMediaBookingsForPatronPickup should not return an item to pickup if a picklist
     * has already been created for it or if its expired.  
     */
    public void testFindReadyMediaBookingsForPatronPickup() throws Exception {
        TestSiteMedia mediaSite = new TestSiteMedia();
        TestBooking[] bookings = new TestBooking[4];
        TestBibAndCopy bibsWithCopy[] = TestBibAndCopy.createArray(4);
        TestPatron patron = TestPatron.getInstance();
        TestPickList pickedPickList = TestPickList.getInstance(2L);
        // Both pick lists are built with the same argument; each gets one hold below.
        TestPickList expiredPickList = TestPickList.getInstance(2L);
        
        // Each index names a case. Only PICKED_WITHOUT_PICKLIST is neither expired nor already on
        // a pick list.
        final int PICKED_WITH_PICKLIST = 0;
        final int PICKED_WITHOUT_PICKLIST = 1;
        final int PICKED_EXPIRED_WITH_PICKLIST = 2;
        final int PICKED_EXPIRED_WITHOUT_PICKLIST = 3;
        
        final Timestamp PICKED_START = TimestampHelper.getNow();
        final Timestamp PICKED_END = TimestampHelper.addDaysToNow(10);
        // The expired bookings ran from ten to five days ago; the current ones run from now to ten
        // days out.
        final Timestamp EXPIRED_START = TimestampHelper.addDaysToNow(-10);
        final Timestamp EXPIRED_END = TimestampHelper.addDaysToNow(-5);
        try {
            setup.trackAdds();            
            mediaSite.setReserveLeadTime(new Integer(0));
            setup.add(mediaSite);
            setup.add(patron, mediaSite);
            setup.add(bibsWithCopy, mediaSite);
            
            bookings[PICKED_WITH_PICKLIST] = TestBooking.createPicked(patron, bibsWithCopy[PICKED_WITH_PICKLIST],
                                                PICKED_START, 
                                                PICKED_END, 2L);
            bookings[PICKED_WITHOUT_PICKLIST] = 
                TestBooking.createPicked(patron, bibsWithCopy[PICKED_WITHOUT_PICKLIST], 
                                                        PICKED_START, PICKED_END, 2L);
            bookings[PICKED_EXPIRED_WITH_PICKLIST] = 
                TestBooking.createPicked(patron, bibsWithCopy[PICKED_EXPIRED_WITH_PICKLIST],
                                                 EXPIRED_START, EXPIRED_END, 2L);
            bookings[PICKED_EXPIRED_WITHOUT_PICKLIST] =
                TestBooking.createPicked(patron, bibsWithCopy[PICKED_EXPIRED_WITHOUT_PICKLIST], 
                                                         EXPIRED_START, EXPIRED_END, 2L);
            
            setup.add(bookings, mediaSite);
            // The pick lists are added after the bookings, because the joins on the following
            // lines need both to exist.
            setup.add(pickedPickList, mediaSite);
            setup.add(expiredPickList, mediaSite);
            
            pickedPickList.addHoldToPickList(setup.getConnection(), bookings[PICKED_WITH_PICKLIST]);
            expiredPickList.addHoldToPickList(setup.getConnection(), bookings[PICKED_EXPIRED_WITH_PICKLIST]);
            
            // Of the four picked bookings, one is on a pick list, two are expired, and one is
            // both, so exactly one should be ready.
            assertEquals("should only find our ready booking for patron pickup", 1, 
                Hold.findReadyMediaBookingsForPatronPickup(mediaSite.getSiteID()).size());                                              
        } finally {            
            setup.removeAdds();
        }
        
    }

    /**
     * Lets the class run outside a build: logging is configured first, then the runner gets this
     * class's name.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { HoldMediaTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The suite method returns the list of tests to be performed.
     * 
     * @see junit.framework.TestCase
     * @see junit.framework.TestSuite
     */
    public static Test suite() {
        // The test_type system property is read only for the null check below.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A fresh TestSuite holds no tests, so countTestCases() is below 1 and this branch is
        // taken on every call.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            //just use all the test methods in this class
            newSuite = getSpecificTestMethods(HoldMediaTest.class);
        }
        
        // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
        // every test method its setup instance.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
