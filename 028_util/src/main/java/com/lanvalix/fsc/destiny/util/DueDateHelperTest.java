/*
 * Exercises DueDateHelper against a per-site calendar stored in the database. It covers daily,
 * fixed and hourly due dates, overdue and grace status, counting and stepping over open days,
 * ceiling dates, and calendar open and close times. suite() builds the test list and wraps it in a
 * DueDateHelperTestSetup kept in the static setup field. Before each test, setUp copies the
 * connection and site ID from that object and creates calendar rows for the current and next year;
 * tearDown deletes them again. Tests that flip single days open or closed save the old state first
 * and write it back in finally blocks. Several tests read the wall clock and return early at times
 * of day where their expected values cannot hold.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 style test case. suite() must run before any test, because setUp dereferences the static
 * setup field that only suite() assigns. Many expected values assume the calendar that setUp
 * creates has Saturday and Sunday closed and weekdays open: Friday maps to itself and a weekend
 * day maps to the next Monday.
 */
public class DueDateHelperTest extends DestinyTestCase {

	/**
	 * Read when the instance is built. JUnit builds one instance per test method, so each test
	 * sees the year at its own construction. setUp and several date-building tests use it.
	 */
	private int currentYear = Calendar.getInstance().get(Calendar.YEAR);
	
	public final static String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Shared fixture for every test. It is assigned only in suite(), so it is null until the suite
     * has been built.
     */
    private static DueDateHelperTestSetup setup = null;
    /**
     * Refreshed from setup at the start of every test. Some tests pass it to DueDateHelper, while
     * others call setup.getConnection() directly.
     */
    private static Connection con              = null;
    /**
     * Site whose Calendar rows setUp creates, tests read and flip, and tearDown deletes.
     */
    public static Long testSiteID = null;

    /**
     * The name is the test method that TestCase runs by reflection; suite() passes
     * "testGetFirstMondayOfYear" this way.
     */
    public DueDateHelperTest(String Name_) {
    	super(Name_);
    }

    protected void setUp() throws Exception {
        super.setUp();
        // Copies the shared connection and site into the static fields each time, so tests that
        // use con or testSiteID always see the fixture's current values.
        DueDateHelperTest.con = setup.getConnection();
        DueDateHelperTest.testSiteID = setup.getSiteID();
        // The next year is created as well, because ceiling dates a year ahead and day-stepping
        // near December 31 look up days past the end of the current year.
        setup.createYear(setup.getConnection(), testSiteID, currentYear);
        setup.createYear(setup.getConnection(), testSiteID, currentYear + 1);
	}

	protected void tearDown() throws Exception {
        Statement stmt = null;

        try {
            stmt = setup.getConnection().createStatement();
            // Removes every Calendar row for the test site. The next setUp therefore rebuilds the
            // two years from scratch, and any day a test left flipped does not carry over.
            stmt.execute("DELETE FROM Calendar WHERE SiteID=" + setup.getSiteID());
        } finally {
            // Runs even if the DELETE throws, so the statement is closed on both paths.
            DbUtilCommon.closeNoThrow(stmt);
        }
		super.tearDown();
	}

    /**
     * Uses a separate site so that its all-days-open calendar cannot disturb the shared test
     * site's weekend pattern. The finally block removes that site again.
     */
    public void testGetOverdueStatusForHourlyCheckouts() throws Exception {
        Long siteID2 = null;
        try {
            siteID2 = setup.addSite("Yea", "yea");
            // Passes true, the same flag setCalendarDay uses for an open day, so no closed day can
            // shift the hour-based late counts below.
            setup.changeAllCalendarDays(siteID2, true);
            Timestamp now = TimestampHelper.getNow();
            long minutes = TimestampHelper.getMinutesOfDay(now);
            // Subtracting one or 25 hours from a time in the first hour of the day would move the
            // due date across an extra midnight. The day counts asserted below are only valid when
            // that does not happen.
            if (minutes < 61) {
                // If we're in the first hour of the day, don't run this test.
                return;
            }
            OverdueStatus status = null;
            int gracePeriod = 0;
            Timestamp dueDate = null;
            Timestamp dateReturned = null;

            // One hour late is asserted as one full day late. This shows that any part of a day
            // counts as a whole day, and a one-day grace covers it.
            dueDate = TimestampHelper.addHours(now, -1);
            dateReturned = now;
            gracePeriod = 1;
            status = DueDateHelper.getOverdueStatus(con, siteID2, dueDate, dateReturned, gracePeriod);
            assertTrue(status.isOverdue());
            assertEquals(1, status.getDaysLate()); // 1 hour late = 1 day
            assertTrue(status.isWithinGrace());

            dueDate = TimestampHelper.addHours(now, -1);
            dateReturned = now;
            // With zero grace the late count is still one day. Only the overdue flag and the count
            // are checked here.
            gracePeriod = 0;
            status = DueDateHelper.getOverdueStatus(con, siteID2, dueDate, dateReturned, gracePeriod);
            assertTrue(status.isOverdue());
            assertEquals(1, status.getDaysLate()); // 1 hour late = 1 day

            // 25 hours spans more than one day, so it rounds up to 2 days late. That exceeds the
            // one-day grace, so isWithinGrace is asserted false.
            dueDate = TimestampHelper.addHours(now, -25);
            dateReturned = now;
            gracePeriod = 1;
            status = DueDateHelper.getOverdueStatus(con, siteID2, dueDate, dateReturned, gracePeriod);
            assertTrue(status.isOverdue());
            assertEquals(2, status.getDaysLate()); // 25 hours late = 2 days
            assertEquals(false, status.isWithinGrace());

            dueDate = TimestampHelper.addHours(now, -25);
            dateReturned = now;
            gracePeriod = 0;
            status = DueDateHelper.getOverdueStatus(con, siteID2, dueDate, dateReturned, gracePeriod);
            assertTrue(status.isOverdue());
            assertEquals(2, status.getDaysLate()); // 25 hours late = 2 days
        } finally {
            setup.removeSiteBackDoor(siteID2);
        }
    }

    public void testGetOverdueStatus() throws Exception {
        Timestamp dueDate = null;
        Timestamp dateReturned = null;
        int gracePeriod = 0;
        // Midnight at the start of the coming Monday. Most cases below use 23:59:59 of this day as
        // the due time and midnight of a later day as the return time.
        Timestamp aMonday = TimestampHelper.truncToDay(TimestampHelper.getNextMonday());

        //----------------------------------------------------------------------
        // Check where _dueDay is null, but grace period not an issue
        // This should result in the item not being overdue as we just don't have enough
        // information to make a determination.

        OverdueStatus status = null;
        dueDate = null;
        dateReturned = aMonday;
        gracePeriod = 1;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("null due date", ! status.isOverdue());

        //----------------------------------------------------------------------
        // Check where _dateReturned is null, but grace period not an issue
        // This should result in the item not being overdue as we just don't have enough
        // information to make a determination.

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        dateReturned = null;
        gracePeriod = 1;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("null return date", ! status.isOverdue());

        //----------------------------------------------------------------------
        // Check where _gracePeriod is less than zero

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        // Returned at Tuesday 00:00, one second after the Monday 23:59:59 due time, so the item is
        // overdue by one day. Negative grace must give no grace at all.
        dateReturned = TimestampHelper.addDays(aMonday, 1);
        gracePeriod = -1;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("negative grace period", status.isOverdue());
        assertTrue("negative grace period", ! status.isWithinGrace());

        //----------------------------------------------------------------------
        // check where _gracePeriod is zero

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        dateReturned = TimestampHelper.addDays(aMonday, 1);
        gracePeriod = 0;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("grace period of zero", status.isOverdue());
        assertTrue("grace period of zero", ! status.isWithinGrace());

        //----------------------------------------------------------------------
        // check where _gracePeriod is large

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        dateReturned = TimestampHelper.addDays(aMonday, 1);
        // A very large grace still marks the item overdue, but within grace. Overdue and
        // within-grace are independent flags.
        gracePeriod = 500;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("grace period of 500", status.isOverdue());
        assertTrue("grace period of 500", status.isWithinGrace());

        //----------------------------------------------------------------------
        // check where _dateReturned is before _dueDay

        dueDate = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDays(aMonday, 1));
        // Due at the end of Tuesday and returned at the start of Monday. A return before the due
        // date is never overdue, whatever the grace.
        dateReturned = aMonday;
        gracePeriod = 1;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("date returned is before date due", ! status.isOverdue());

        //----------------------------------------------------------------------
        // check where _dateReturned is exactly the same as _dueDay

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        // Returned at 00:00 on the due Monday, before the 23:59:59 due time on that same day, so
        // not overdue.
        dateReturned = aMonday;
        gracePeriod = 1;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("date returned is on the date due", ! status.isOverdue());

        //----------------------------------------------------------------------
        // check basic overdue and basic grace period

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        // Returned at midnight one week later. Grace values of 4, 5 and 10 are all asserted as
        // within grace, so the late count for this span is at most 4 with weekends closed.
        dateReturned = TimestampHelper.addDays(aMonday, 7);
        gracePeriod = 5;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("return date = 7 + now and grace period = 7", status.isOverdue());
        assertTrue("return date = 7 + now and grace period = 7", status.isWithinGrace());

        //----------------------------------------------------------------------
        // check basic overdue and basic grace period

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        dateReturned = TimestampHelper.addDays(aMonday, 7);
        gracePeriod = 10;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("return date is 7 + now and grace period is 10", status.isOverdue());
        assertTrue("return date is 7 + now and grace period is 10", status.isWithinGrace());

        //----------------------------------------------------------------------
        // check basic overdue and basic grace period

        dueDate = TimestampHelper.setToLastSecondOfDay(aMonday);
        dateReturned = TimestampHelper.addDays(aMonday, 7);
        gracePeriod = 4;
        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
        assertTrue("return date is 7 + now and grace period is 4", status.isOverdue());
        assertTrue("return date is 7 + now and grace period is 4", status.isWithinGrace());
        //----------------------------------------------------------------------
        // check that closed day is taken into account 

        dueDate = TimestampHelper.truncToDay(TimestampHelper.getTomorrow());
        dateReturned = TimestampHelper.truncToDay(TimestampHelper.addDays(TimestampHelper.getTomorrow().getTime(), 1));
        gracePeriod = 0;

        // Saved before the try so that finally can put both days back exactly as they were, even
        // when an assertion fails.
        boolean savedCalDay1 = setup.isOpenCalendarDay(dueDate);
        boolean savedCalDay2 = setup.isOpenCalendarDay(dateReturned);
        try {
        	setup.setCalendarDay(dueDate, true);
        	setup.setCalendarDay(dateReturned, true);
        	
	        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
	        assertTrue("return date is tomarrow with no grace peroid and should be overdue", status.isOverdue());
	        assertTrue("return date is tomarrow with no grace peroid and should be overdue", ! status.isWithinGrace());
	        
            dueDate    = TimestampHelper.truncToDay(TimestampHelper.getTomorrow());
            dateReturned   = TimestampHelper.truncToDay(TimestampHelper.addDays(TimestampHelper.getTomorrow().getTime(), 1));
            gracePeriod   = 0;
            
        	// With only the due day closed, the item returned the next day is expected to be
        	// neither overdue nor in grace. A closed due day therefore does not produce a late
        	// day.
        	setup.setCalendarDay(dueDate, false);
        	setup.setCalendarDay(dateReturned, true);
	        status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
	        assertTrue("return date is tomorrow which is closed with no grace peroid and should NOT be overdue", ! status.isOverdue());
	        assertTrue("return date is tomorrow which is closed with no grace peroid and should NOT be overdue", ! status.isWithinGrace());
        } finally {
        	setup.setCalendarDay(dueDate, savedCalDay1);
        	setup.setCalendarDay(dateReturned, savedCalDay2);
        }
            
        //----------------------------------------------------------------------
        // check that when the closed day is in the grace period then item loses one
        // day of grace.

         gracePeriod = 1;
        // Due at the end of today. The next three days are computed from that instant, so each one
        // is 23:59:59 of its day, and the return lands at 23:59:59 three days later.
        dueDate = TimestampHelper.setToLastSecondOfDay(TimestampHelper.truncToDay(TimestampHelper.getNow()));
        Timestamp dayAtereDue = TimestampHelper.addDays(dueDate.getTime(), 1);
        Timestamp secondDayOfterDue = TimestampHelper.addDays(dueDate.getTime(), 2);
        dateReturned = TimestampHelper.addDays(dueDate.getTime(), 3);

        savedCalDay1 = setup.isOpenCalendarDay(dueDate);
        savedCalDay2 = setup.isOpenCalendarDay(dayAtereDue);
        boolean savedCalDay3 = setup.isOpenCalendarDay(secondDayOfterDue);
        boolean savedCalDay4 = setup.isOpenCalendarDay(dateReturned);
        try {
        	// The due day and the second day after it are closed, and the two other days are open.
        	// The assertions expect overdue but within a one-day grace, so closed days in the span
        	// do not use up grace.
        	setup.setCalendarDay(dueDate,			false);  // due date should be closed
        	setup.setCalendarDay(dayAtereDue,		true);
        	setup.setCalendarDay(secondDayOfterDue,	false);   // second day after due is closed to rob grace days
        	setup.setCalendarDay(dateReturned,		true);

        	status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, gracePeriod);
	        assertTrue("return date is tomarrow which is closed with 1 day grace period and closed date in the grace period and should NOT be overdue", status.isOverdue());
	        assertTrue("return date is tomarrow which is closed with 1 day grace period and closed date in the grace period and should NOT be overdue", status.isWithinGrace());
        } finally {
    		setup.setCalendarDay(dueDate, savedCalDay1);
    		setup.setCalendarDay(dayAtereDue, savedCalDay2);
    		setup.setCalendarDay(secondDayOfterDue, savedCalDay3);
    		setup.setCalendarDay(dateReturned, savedCalDay4);
        }

        //----------------------------------------------------------------------
        // check that chargin an item with no closed days results in an overdue
        // item.
        dueDate = TimestampHelper.setToLastSecondOfDay(TimestampHelper.addDays(System.currentTimeMillis(), -3));
        Timestamp date1 = TimestampHelper.addDays(System.currentTimeMillis(), -2);
        Timestamp date2 = TimestampHelper.addDays(System.currentTimeMillis(), -1);
        dateReturned    = TimestampHelper.getNow();
        // Holds the four prior open states in the order the finally block writes them back.
        boolean[] savedDays = new boolean[4];
        try {
        	savedDays[0] = setup.isOpenCalendarDay(dueDate);
        	savedDays[1] = setup.isOpenCalendarDay(date1);
        	savedDays[2] = setup.isOpenCalendarDay(date2);
        	savedDays[3] = setup.isOpenCalendarDay(dateReturned);
        	setup.setCalendarDay(dueDate,		true);
        	setup.setCalendarDay(date1,		true);
        	setup.setCalendarDay(date2,	true);
        	setup.setCalendarDay(dateReturned,		true);

        	// The grace of 3 is passed directly instead of through gracePeriod, which keeps its
        	// earlier value of 1.
        	status = DueDateHelper.getOverdueStatus(con, testSiteID, dueDate, dateReturned, 3);
	        assertTrue("return date is today with no closed days between due 3 days ago with 3 day grace period", status.isOverdue());
	        assertTrue("return date is today with no closed days between due 3 days ago with 3 day grace period", status.isWithinGrace());
        } finally {
    		setup.setCalendarDay(dueDate, savedDays[0]);
    		setup.setCalendarDay(date1, savedDays[1]);
    		setup.setCalendarDay(date2, savedDays[2]);
    		setup.setCalendarDay(dateReturned, savedDays[3]);
        }
    }

    public void testCountOpenDaysBetween() throws Exception {
    	// Start at today's midnight. The two middle days are the ones toggled, and the end day is
    	// three days later.
    	Timestamp startDate = TimestampHelper.truncToDay(TimestampHelper.getNow());
    	Timestamp closedDay1 = TimestampHelper.addDays(startDate.getTime(), 1);
    	Timestamp closedDay2 = TimestampHelper.addDays(startDate.getTime(), 2);
    	Timestamp endDate = TimestampHelper.addDays(startDate.getTime(), 3);
    	
    	boolean savedCalDay1 = setup.isOpenCalendarDay(closedDay1);
    	boolean savedCalDay2 = setup.isOpenCalendarDay(closedDay2);
    	
    	try { 
    		setup.setCalendarDay(closedDay1, true);
    		setup.setCalendarDay(closedDay2, true);
    		
    		// Same start and end gives zero. Passing the end before the start also gives zero
    		// rather than a negative count.
    		assertEquals("Wrong number of open days. ", 0 ,
    				DueDateHelper.countOpenDaysBetween(con, testSiteID, startDate, startDate));
    		assertEquals("Wrong number of open days. ", 0, 
    				DueDateHelper.countOpenDaysBetween(con, testSiteID, endDate, startDate));
    		// With both middle days open the expected count is 2. After both are closed it is 0,
    		// so the expected values move only with the days between the bounds.
    		assertEquals("Wrong number of open days. ", 2, 
    				DueDateHelper.countOpenDaysBetween(con, testSiteID, startDate, endDate));
    		
    		setup.setCalendarDay(closedDay1, false);
    		setup.setCalendarDay(closedDay2, false);
    		
    		assertEquals("Wrong number of open days. ", 0, 
    				DueDateHelper.countOpenDaysBetween(con, testSiteID, startDate, endDate));
    		
    	} finally {
    		setup.setCalendarDay(closedDay1, savedCalDay1);
    		setup.setCalendarDay(closedDay2, savedCalDay2);
    	}
    	
    }
    
	//----------------------------------------------------------------------

	public void testTrueDailyDueDates() throws SQLException {

        // Shadows the instance field of the same name with the year as read at this point.
        int currentYear = GregorianCalendar.getInstance().get(Calendar.YEAR);

        // Day of the month, in January, of the year's first Monday. The other days of that week
        // are reached by adding offsets to it.
        int FirstDayOfWeek = DueDateHelper.getFirstMondayOfYear(currentYear).get(Calendar.DAY_OF_MONTH);

        // Month 0 is January for makeTimestamp, as the inline comments note. A noon checkout time
        // shows that results are moved to 23:59:59 of the target day.
        Timestamp firstMondayNoon = TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek, 12, 0, 0); // January
        // getTrueDailyDueDate writes its computed date into this Timestamp. The boolean return
        // reports whether the plain target day was open; when it is false, the written date has
        // been moved to a later open day.
        Timestamp openDueDate = new Timestamp(0l);
        
        Timestamp tooFarInFutureToBeInTheCalendar = TimestampHelper.makeTimestamp(currentYear + 100, 0, 19, 12, 0, 0); // January
        
        // Subtracting the 1-to-7 weekday number always lands on a Saturday. A Sunday (1) goes back
        // one day, and a Saturday (7) goes back a whole week to the previous Saturday.
        int dayOfWeek = TimestampHelper.getDayOfWeek(tooFarInFutureToBeInTheCalendar); // get day of week, 1 to 7 for sunday through saturday
        tooFarInFutureToBeInTheCalendar = TimestampHelper.addDays(tooFarInFutureToBeInTheCalendar, -dayOfWeek);
        
        boolean isOpen = DueDateHelper.getTrueDailyDueDate(
             con,
			testSiteID,
            tooFarInFutureToBeInTheCalendar,
            0l,
            0,
            (Timestamp)null,
            openDueDate);
        // A Saturday a century ahead is expected to report closed.
        assertTrue(! isOpen);

        // A zero-day loan from the Monday returns that Monday at 23:59:59, and the day is open.
        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
            firstMondayNoon,
            0l,
            0,
            (Timestamp)null,
            openDueDate);
        
        assertTrue(isOpen);
        
        assertEquals("non-ceiling test a", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek, 23, 59, 59), openDueDate);

        //----------------------------------------------------------------------

        isOpen = DueDateHelper.getTrueDailyDueDate(
             con,
			testSiteID,
            firstMondayNoon,
            1l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("non-ceiling test b", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 1, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
            firstMondayNoon,
            2l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("non-ceiling test c", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 2, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
            firstMondayNoon,
            3l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("non-ceiling test d", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 3, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
             con,
			testSiteID,
            firstMondayNoon,
            4l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("non-ceiling test e", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 4, 23, 59, 59), openDueDate);

        // Five days from the Monday is Saturday and six is Sunday. Both report closed, and the
        // written due date moves to the following Monday, which is the first Monday plus 7.
        isOpen = DueDateHelper.getTrueDailyDueDate(
             con,
			testSiteID,
            firstMondayNoon,
            5l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(! isOpen);
        assertEquals("non-ceiling test f", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 7, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
             con,
			testSiteID,
            firstMondayNoon,
            6l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(! isOpen);
        assertEquals("non-ceiling test g", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 7, 23, 59, 59), openDueDate);

        // Seven days lands on the next Monday itself, which is open, so the result matches the
        // moved weekend results.
        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
            firstMondayNoon,
            7l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("non-ceiling test h", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 7, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
            firstMondayNoon,
            8l,
            0,
            (Timestamp)null,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("non-ceiling test i", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 8, 23, 59, 59), openDueDate);

        //----------------------------------------------------------------------

        Timestamp ceilingDate = TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 2, 12, 0, 0);
        // The same weekday date one year later, far enough ahead that none of the short loans
        // reach it.
        Timestamp ceilingDateNextYear = TimestampHelper.makeTimestamp(currentYear + 1, 0, FirstDayOfWeek + 2, 12, 0, 0);

        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
            firstMondayNoon,
            2l,
            0,
            ceilingDate,
            openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test a", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 2, 23, 59, 59), openDueDate);

        // Three days would reach Thursday, but the Wednesday ceiling caps it at Wednesday 23:59:59
        // while still reporting open.
        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           3l,
           0,
           ceilingDate,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test b", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 2, 23, 59, 59), openDueDate);

        //----------------------------------------------------------------------

        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           2l,
           0,
           ceilingDateNextYear,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test c", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 2, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           3l,
           0,
           ceilingDateNextYear,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test d", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 3, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           4l,
           0,
           ceilingDateNextYear,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test e", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 4, 23, 59, 59), openDueDate);

        // Starts from the first Monday, not a Sunday, and adds 300 days. Since 300 is 42 weeks
        // plus 6 days, a Monday plus 300 lands on a Sunday, so daysUntilFirstSunday300DaysHence
        // stays 300. The switch adds whatever days would be needed to reach a Sunday and keeps the
        // counter in step with the calendar.
        GregorianCalendar firstSunday300DaysHence = DueDateHelper.getFirstMondayOfYear(currentYear);
        firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 300);
        int daysUntilFirstSunday300DaysHence = 300;
        switch (firstSunday300DaysHence.get(Calendar.DAY_OF_WEEK)) {
        	case Calendar.MONDAY : 	daysUntilFirstSunday300DaysHence += 6;
        							firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 6);
        							break;
        	case Calendar.TUESDAY : daysUntilFirstSunday300DaysHence += 5;
									firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 5);
									break;
        	case Calendar.WEDNESDAY : daysUntilFirstSunday300DaysHence += 4;
									firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 4);
									break;
        	case Calendar.THURSDAY : daysUntilFirstSunday300DaysHence += 3;
									firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 3);
									break;
        	case Calendar.FRIDAY : daysUntilFirstSunday300DaysHence += 2;
        							firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 2);
									break;
        	case Calendar.SATURDAY : daysUntilFirstSunday300DaysHence += 1;
									firstSunday300DaysHence.add(Calendar.DAY_OF_MONTH, 1);
									break;
        	default:
        		//Sunday. No change.
        		break;
        }
        
        // Move to the last second of that Sunday
        firstSunday300DaysHence.add(Calendar.HOUR_OF_DAY, 23);
        firstSunday300DaysHence.add(Calendar.MINUTE, 59);
        firstSunday300DaysHence.add(Calendar.SECOND, 59);
        // A copy shifted one day forward, so the Sunday value is left unchanged. The following
        // Monday is where the closed-Sunday result should land.
        GregorianCalendar firstMonday301DaysHence = (GregorianCalendar)firstSunday300DaysHence.clone();
        firstMonday301DaysHence.add(Calendar.DAY_OF_MONTH, 1);
        // A loan ending on that closed Sunday reports closed and is moved to Monday. The ceiling,
        // in January of next year, lies beyond that date and does not cap it.
        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           daysUntilFirstSunday300DaysHence,
           0,
           ceilingDateNextYear,
           openDueDate);
      	assertTrue(! isOpen);
        // The year is currentYear, because a first Monday in the first week of January plus at
        // most 308 days still falls within the same year.
        assertEquals("ceiling test f", TimestampHelper.makeTimestamp(currentYear, firstMonday301DaysHence.get(Calendar.MONTH), firstMonday301DaysHence.get(Calendar.DAY_OF_MONTH), 23, 59, 59), openDueDate);

        // Repeats the ceiling checks after the long loan. This shows that the value left in the
        // reused openDueDate does not leak into later calls.
        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           2l,
           0,
           ceilingDateNextYear,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test g", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 2, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
            con,
			testSiteID,
           firstMondayNoon,
           3l,
           0,
           ceilingDateNextYear,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test h", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 3, 23, 59, 59), openDueDate);

        isOpen = DueDateHelper.getTrueDailyDueDate(
           con,
			testSiteID,
           firstMondayNoon,
           4l,
           0,
           ceilingDateNextYear,
           openDueDate);
        assertTrue(isOpen);
        assertEquals("ceiling test i", TimestampHelper.makeTimestamp(currentYear, 0, FirstDayOfWeek + 4, 23, 59, 59), openDueDate);
    }

    public void testFixedDueDates() {
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        // A fixed due date keeps the day and moves the time to 23:59:59. For example, 07:00 on
        // January 3 becomes 23:59:59 on January 3.
        assertEquals("fixed due date 1", TimestampHelper.makeTimestamp(year, 0, 3, 23, 59, 59), DueDateHelper.getFixedDueDate(TimestampHelper.makeTimestamp(year, 0, 3, 7, 0, 0)));

        // Uses the next leap year strictly after this year, since getNextLeapYear(2000) gives
        // 2004, so February 29 (month 1) exists and the end-of-day move is checked on a leap day.
        int leapYear = DueDateHelper.getNextLeapYear(year);
        assertEquals("fixed due date 2", TimestampHelper.makeTimestamp(leapYear, 1, 29, 23, 59, 59), DueDateHelper.getFixedDueDate(TimestampHelper.makeTimestamp(leapYear, 1, 29, 7, 0, 0)));
    }

    public void testGetDailyDueDateByCalendarDay() throws Exception {
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        // Checkout is January 3 at 08:00 with a one-day loan, so the expected due date is January
        // 4 at 23:59:59.
        Timestamp dateOfCheckout = TimestampHelper.makeTimestamp(year, 0, 3, 8, 0, 0);
        Timestamp dateDueDaily = TimestampHelper.makeTimestamp(year, 0, 4, 23, 59, 59);
        Timestamp dateDueFixed = TimestampHelper.makeTimestamp(year, 0, 14, 23, 59, 59);
        boolean closeDateOfCheckout = setup.isOpenCalendarDay(dateOfCheckout);
        boolean closeDateDueDaily = setup.isOpenCalendarDay(dateDueDaily);
        boolean closeDateDueFixed = setup.isOpenCalendarDay(dateDueFixed);
        // Output parameter that getDueDate overwrites.
        Timestamp realDueDate = new Timestamp(0l);
        
        try {
            // Setup the dates
            if (! setup.isOpenCalendarDay(dateOfCheckout)) {
                setup.setCalendarDay(dateOfCheckout, true);
                closeDateOfCheckout = true;
            }
            if (! setup.isOpenCalendarDay(dateDueDaily)) {
                setup.setCalendarDay(dateDueDaily, true);
                closeDateDueDaily = true;
            }
            if (! setup.isOpenCalendarDay(dateDueFixed)) {
                setup.setCalendarDay(dateDueFixed, true);
                closeDateDueFixed = true;
            }

            // Do the tests
            DueDateHelper.getDueDate(con, testSiteID, dateOfCheckout, 1, 0, (Timestamp)null, realDueDate);
            assertEquals("daily", dateDueDaily, realDueDate);
        } catch (Exception ex) {
            fail("Exception caught: " + ex.toString());
        } finally {
            // Cleanup
            try {
                setup.setCalendarDay(dateOfCheckout, closeDateOfCheckout);
                setup.setCalendarDay(dateDueDaily, closeDateDueDaily);
                setup.setCalendarDay(dateDueFixed, closeDateDueFixed);
            } catch (Exception ex) {
                fail("Exception caught: " + ex.toString());
            }
        }
    }

    public void testGetDailyDueDateByOpenDay() throws Exception {
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        // Checkout is January 3, January 4 is forced closed, and January 5 and 6 are forced open.
        // A two-day loan therefore differs between the two count types by exactly the skipped
        // closed day.
        Timestamp dateOfCheckout = TimestampHelper.makeTimestamp(year, 0, 3, 8, 0, 0);
        Timestamp dateDueClosed = TimestampHelper.makeTimestamp(year, 0, 4, 23, 59, 59);
        Timestamp dateDueCalendarType = TimestampHelper.makeTimestamp(year, 0, 5, 23, 59, 59);
        Timestamp dateDueOpenType = TimestampHelper.makeTimestamp(year, 0, 6, 23, 59, 59);
        // Each flag records whether this test changed a day, so the finally block reverses only
        // those changes and leaves days it did not touch alone.
        boolean closeDateOfCheckout = false;
        boolean openDateDueClosed = false;
        boolean closeDateDueOpenForCalendar = false;
        boolean closeDateDueOpenForOpen = false;
        
        Timestamp realDueDate = new Timestamp(0l);
        
        try {
            // Setup the dates
            if (! setup.isOpenCalendarDay(dateOfCheckout)) {
                setup.setCalendarDay(dateOfCheckout, true);
                closeDateOfCheckout = true;
            }
            if (setup.isOpenCalendarDay(dateDueClosed)) {
                setup.setCalendarDay(dateDueClosed, false);
                openDateDueClosed = true;
            }
            if (! setup.isOpenCalendarDay(dateDueCalendarType)) {
                setup.setCalendarDay(dateDueCalendarType, true);
                closeDateDueOpenForCalendar = true;
            }
            if (! setup.isOpenCalendarDay(dateDueOpenType)) {
                setup.setCalendarDay(dateDueOpenType, true);
                closeDateDueOpenForOpen = true;
            }
            // Do the tests
            DueDateHelper.getDueDate(con, testSiteID, dateOfCheckout, 2, 0, (Timestamp)null, realDueDate);
            // Counting calendar days includes the closed January 4, so the loan ends on January 5.
            assertEquals("Due Date based on calendar days", dateDueCalendarType, realDueDate);
            DueDateHelper.getDueDate(con, testSiteID, dateOfCheckout, 2, 1, (Timestamp)null, realDueDate);
            // Counting open days skips January 4, so two open days end on January 6.
            assertEquals("Due Date based on open days", dateDueOpenType, realDueDate);
        } catch (Exception ex) {
            fail("Exception caught: " + ex.toString());
        } finally {
            // Cleanup
            try {
                if (closeDateOfCheckout) {
                    setup.setCalendarDay(dateOfCheckout, false);
                }
                if (openDateDueClosed) {
                    setup.setCalendarDay(dateDueClosed, true);
                }
                if (closeDateDueOpenForCalendar) {
                    setup.setCalendarDay(dateDueCalendarType, false);
                }
                if (closeDateDueOpenForOpen) {
                    setup.setCalendarDay(dateDueOpenType, false);
                }
            } catch (Exception ex) {
                fail("Exception caught: " + ex.toString());
            }
        }
    }
    
    // Go back in time assuming Saturday and Sunday were off.
    private Timestamp goBackNDaysExcludingWeekends(Timestamp startDay, int days) {
        // Each loop step moves back one day. A Saturday moves one more day back and a Sunday two
        // more, so every step ends on a weekday and the count equals weekdays passed. For example,
        // Monday with one step goes to Sunday and then to Friday. The time of day is kept.
        Calendar c = Calendar.getInstance();
        c.setTime(startDay);
        for (int index = 0; index < days; index++) {
            c.add(Calendar.DAY_OF_YEAR, -1);
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                // Go to Friday
                c.add(Calendar.DAY_OF_YEAR, -1);
            } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // Go to Friday
                c.add(Calendar.DAY_OF_YEAR, -2);
            }
        }
        return new Timestamp(c.getTime().getTime());
    }
    
    // Go forward in time assuming Saturday and Sunday were off.  Skip them
    // from end destination date since they would not be a true open day.
    private Timestamp goForwardNDaysExcludingWeekends(Timestamp startDay, int days) {
        // Mirrors the backward version. A step landing on Saturday moves two more days and one
        // landing on Sunday one more, so Friday plus one step becomes Monday. The time of day is
        // kept.
        Calendar c = Calendar.getInstance();
        c.setTime(startDay);
        for (int index = 0; index < days; index++) {
            c.add(Calendar.DAY_OF_YEAR, 1);
            if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                // Go to Monday
                c.add(Calendar.DAY_OF_YEAR, 2);
            } else if (c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                // Go to Monday
                c.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
        return new Timestamp(c.getTime().getTime());
    }
    
    public void testGoBackNOpenDays() throws Exception {
        // Month 3 is April. April 30, 2004 is a Friday, and ten weekdays back is the Friday two
        // weeks earlier, April 16.
        Timestamp startDate = TimestampHelper.makeTimestamp(2004, 3, 30, 23, 59, 59);
        Timestamp expectedDailyDue = TimestampHelper.makeTimestamp(2004, 3, 16, 23, 59, 59);
        Timestamp ts = DueDateHelper.goBackNOpenDays(setup.getConnection(), setup.getSiteID(), 10, startDate);
        assertEquals(HttpTestUtil.timestampToLocalizedDateString(ts), expectedDailyDue.getTime(), ts.getTime());

        // A hundred open days back from January 14 reaches well into the previous year. The
        // expected value comes from the weekend-only local helper, so the calendar must hold no
        // other closed days in that span.
        startDate = TimestampHelper.makeTimestamp(currentYear, 0, 14, 0, 0, 0);
        expectedDailyDue = goBackNDaysExcludingWeekends(startDate, 100);
        ts = DueDateHelper.goBackNOpenDays(setup.getConnection(), setup.getSiteID(), 100, startDate);
        assertEquals(HttpTestUtil.timestampToLocalizedDateString(ts) + " Data = " + HttpTestUtil.timestampToLocalizedDateString(expectedDailyDue), expectedDailyDue.getTime(), ts.getTime());

        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        int FirstDayOfWeek = DueDateHelper.getFirstMondayOfYear(year).get(Calendar.DAY_OF_MONTH);
        // The Sunday and Monday closing the first full week. Going back two open days from either
        // one reaches the same Thursday, because the closed Sunday adds no open day.
        Timestamp sunday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 6, 23, 59, 59);
        Timestamp monday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 7, 23, 59, 59);
        Timestamp ts1 = DueDateHelper.goBackNOpenDays(setup.getConnection(), setup.getSiteID(), 2, sunday);
        Timestamp ts2 = DueDateHelper.goBackNOpenDays(setup.getConnection(), setup.getSiteID(), 2, monday);
        assertTrue(
        "Expect going back 2 days from a closed day to be same as 2 days from an open day. "
        	+ HttpTestUtil.timestampToLocalizedDateString(ts1) + " "
        	+ HttpTestUtil.timestampToLocalizedDateString(ts2),
        	ts1.equals(ts2));
    }
    
    public void testGoForwardNOpenDays() throws Exception {
        // Find the first open day in June starting on the 7th
        boolean isOpen = false;
        // Scans June (month 5) from the 7th until the calendar reports an open day. With weekends
        // closed the scan stops by the 9th at the latest.
        int nextOpenDay = 7;
        while (! isOpen) {
            if (setup.isOpenCalendarDay(TimestampHelper.makeTimestamp(currentYear, 5, nextOpenDay, 23, 59, 59))) {
                isOpen = true;
            } else {
                nextOpenDay++;
            }
        }
        Timestamp startDate = TimestampHelper.makeTimestamp(currentYear, 5, nextOpenDay, 23, 59, 59);
        // From an open weekday, five open days forward always cross exactly one weekend, so the
        // expected date is seven calendar days later.
        Timestamp expectedDailyDue = TimestampHelper.makeTimestamp(currentYear, 5, nextOpenDay + 7, 23, 59, 59);
        Timestamp ts = DueDateHelper.goForwardNOpenDays(setup.getConnection(), setup.getSiteID(), 5, startDate);
        assertEquals(HttpTestUtil.timestampToLocalizedDateString(ts) + " Data = " + HttpTestUtil.timestampToLocalizedDateString(expectedDailyDue), expectedDailyDue.getTime(), ts.getTime());

        // December 14 of next year (month 11), stepping 100 open days into the following year. The
        // expected value comes from the weekend-only local helper.
        startDate = TimestampHelper.makeTimestamp(currentYear + 1, 11, 14, 0, 0, 0);
        expectedDailyDue = goForwardNDaysExcludingWeekends(startDate, 100);
        ts = DueDateHelper.goForwardNOpenDays(setup.getConnection(), setup.getSiteID(), 100, startDate);
        assertEquals(HttpTestUtil.timestampToLocalizedDateString(ts) + " Data = " + HttpTestUtil.timestampToLocalizedDateString(expectedDailyDue), expectedDailyDue.getTime(), ts.getTime());
    }

    public void testGetNextOpenDay() throws Exception {
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        int FirstDayOfWeek = DueDateHelper.getFirstMondayOfYear(year).get(Calendar.DAY_OF_MONTH);
        // Friday through the following Monday of the week that starts on the year's first Monday.
        // An open day maps to itself and both weekend days map to that Monday.
        Timestamp friday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 4, 23, 59, 59);
        Timestamp saturday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 5, 23, 59, 59);
        Timestamp sunday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 6, 23, 59, 59);
        Timestamp monday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 7, 23, 59, 59);
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        assertEquals("Friday should return Friday", friday, DueDateHelper.getNextOpenDay(conn, siteID, friday));
        assertEquals("Saturday should return Monday",  monday, DueDateHelper.getNextOpenDay(conn, siteID, saturday));
        assertEquals("Sunday should return Monday", monday, DueDateHelper.getNextOpenDay(conn, siteID, sunday));
        assertEquals("Monday should return Monday", monday, DueDateHelper.getNextOpenDay(conn, siteID, monday));
    }

    public void testGetNextOpenDayInFutureYear() throws Exception {
        // Five years ahead, beyond the two years setUp creates, so the same weekday answers must
        // also hold for a year setUp did not create.
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR) + 5;
        int FirstDayOfWeek = DueDateHelper.getFirstMondayOfYear(year).get(Calendar.DAY_OF_MONTH);
        Timestamp friday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 4, 23, 59, 59);
        Timestamp saturday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 5, 23, 59, 59);
        Timestamp sunday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 6, 23, 59, 59);
        Timestamp monday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 7, 23, 59, 59);
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        assertEquals("Friday should return Friday", friday, DueDateHelper.getNextOpenDay(conn, siteID, friday));
        assertEquals("Saturday should return Monday",  monday, DueDateHelper.getNextOpenDay(conn, siteID, saturday));
        assertEquals("Sunday should return Monday", monday, DueDateHelper.getNextOpenDay(conn, siteID, sunday));
        assertEquals("Monday should return Monday", monday, DueDateHelper.getNextOpenDay(conn, siteID, monday));
    }

    public void testGetTrulyDueDate() throws Exception {
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        int FirstDayOfWeek = DueDateHelper.getFirstMondayOfYear(year).get(Calendar.DAY_OF_MONTH);
        Timestamp sunday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 6, 23, 59, 59);
        Timestamp monday = TimestampHelper.makeTimestamp(year, 0, FirstDayOfWeek + 7, 23, 59, 59);
        Timestamp result = new Timestamp(0l);
        // A zero-day loan that starts on a closed Sunday is moved to the next open day, Monday at
        // 23:59:59.
        DueDateHelper.getTrueDailyDueDate(setup.getConnection(), setup.getSiteID(), sunday, 0l, 0, (Timestamp)null, result);
        assertEquals("Sunday should return Monday", monday, result);
    }

    public void testDateExistsInDatabase() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        int year = GregorianCalendar.getInstance().get(Calendar.YEAR);
        Timestamp firstDayOfYear = TimestampHelper.makeTimestamp(year, 0, 1, 0, 0, 0);
        Timestamp lastDayOfLastYear = TimestampHelper.addDays(firstDayOfYear, -1);
        // setUp creates rows only from January 1 of the current year, so the day before is
        // expected to be absent for this site.
        assertTrue("Expect the first day of this year to exist in the database", DueDateHelper.dateExistsInDatabase(conn, siteID, firstDayOfYear));
        assertTrue("Expect the last day of last year to exist in the database", ! DueDateHelper.dateExistsInDatabase(conn, siteID, lastDayOfLastYear));
    }

    public void testGetFirstMondayOfYear() throws Exception {
    	GregorianCalendar cal = CalendarHelper.getCalendar();
		// Calendar.equals also compares settings such as the time zone, not just the instant. The
		// expected value therefore comes from CalendarHelper.getCalendar and is cleared to
		// midnight, including milliseconds.
		cal.set(2001, 0, 1, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2001 is the 1st", cal, DueDateHelper.getFirstMondayOfYear(2001));
    	cal = CalendarHelper.getCalendar();
		cal.set(2002, 0, 7, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2002 is the 7th", cal, DueDateHelper.getFirstMondayOfYear(2002));
    	cal = CalendarHelper.getCalendar();
		cal.set(2003, 0, 6, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2003 is the 6th", cal, DueDateHelper.getFirstMondayOfYear(2003));
    	cal = CalendarHelper.getCalendar();
		cal.set(2004, 0, 5, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2004 is the 5th", cal, DueDateHelper.getFirstMondayOfYear(2004));
    	cal = CalendarHelper.getCalendar();
		cal.set(2005, 0, 3, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2005 is the 3rd", cal, DueDateHelper.getFirstMondayOfYear(2005));
    	cal = CalendarHelper.getCalendar();
		cal.set(2006, 0, 2, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2006 is the 2nd", cal, DueDateHelper.getFirstMondayOfYear(2006));
    	cal = CalendarHelper.getCalendar();
		cal.set(2010, 0, 4, 0, 0, 0);
		cal.set(Calendar.MILLISECOND, 0);
    	assertEquals("First Monday of 2010 is the 4th", cal, DueDateHelper.getFirstMondayOfYear(2010));

    }

    public void testGetNextLeapYear() throws Exception {
    	// The result is strictly after the given year, so 2000 gives 2004. 2100 is divisible by
    	// 100 but not by 400, so 2099 skips it and gives 2104. 2400 is divisible by 400, so it
    	// counts.
    	assertEquals("First Monday of 2001 is the 1st", 2000, DueDateHelper.getNextLeapYear(1999));
    	assertEquals("First Monday of 2001 is the 1st", 2004, DueDateHelper.getNextLeapYear(2000));
    	assertEquals("First Monday of 2001 is the 1st", 2004, DueDateHelper.getNextLeapYear(2001));
    	assertEquals("First Monday of 2001 is the 1st", 2004, DueDateHelper.getNextLeapYear(2002));
    	assertEquals("First Monday of 2001 is the 1st", 2004, DueDateHelper.getNextLeapYear(2003));
    	assertEquals("First Monday of 2001 is the 1st", 2104, DueDateHelper.getNextLeapYear(2099));
    	assertEquals("First Monday of 2001 is the 1st", 2400, DueDateHelper.getNextLeapYear(2399));
    }

    public void testIsCeilingDate() throws Exception {
        Long siteID = setup.getSiteID();
        Timestamp newCeilingDate = TimestampHelper.getNextWeek();
        Long patronID = null;
        Long patronTypeID = null;
        // The due date is the very instant later written as the ceiling, so the ceiling check is
        // positive only once the ceiling is stored.
        Timestamp dueDate = newCeilingDate;
        Timestamp oldCeilingDate = null;
        Statement stmt = null;
        ResultSet rset = null;
        Connection conn = setup.getConnection();
        String sqlStr = null;
        Long roleID = null;

		try {
			stmt = setup.getConnection().createStatement();
			// IDs come from database sequences, so the rows inserted here do not collide with
			// existing ones. The finally block deletes the ones that were created.
			patronTypeID = DbUtil.getNextSEQ("sPatronTypeID");
			sqlStr = "INSERT INTO PatronType (SiteID, PatronTypeID, PatronTypeDescription, PatronTypeSortKey, CeilingDueDate, SIFType) VALUES (" + siteID + ","+patronTypeID+", 'aslkjdf', 'laskflkajsdf', null, '1')";
            stmt.executeUpdate(sqlStr);
            String roleName = RandomHelper.getChars(7);
            roleID = DbUtil.getNextSEQ("sRoleID");
            sqlStr = "INSERT INTO Role (SiteID, RoleID, RoleName, SortableRoleName) VALUES (" + siteID + "," + roleID +", '"+ roleName + "', '" + roleName + "')";
            stmt.executeUpdate(sqlStr);
            // Creates the patron linked to the new type and role through a SitePatron row. The
            // join below uses that link to reach the type's ceiling date.
            patronID = DbUpgradeHelper.addPatronWithSitePatron(conn, siteID, "jfjfhgoeoi", patronTypeID, roleID, true);
			rset = stmt.executeQuery("SELECT CeilingDueDate FROM PatronType, Patron  JOIN SitePatron ON SitePatron.patronID = Patron.patronID  WHERE PatronType.PatronTypeID=SitePatron.PatronTypeID AND Patron.PatronID = " + patronID);
			// Keeps the type's current ceiling, which starts as the null inserted above, and
			// closes the result set straight away so the statement can be reused.
			if (rset.next()) {
				oldCeilingDate = rset.getTimestamp("CeilingDueDate");
				DbUtilCommon.closeNoThrow(rset);
				rset = null;
			}

			// While the type has no ceiling date, no due date counts as a ceiling date.
			assertTrue(! DueDateHelper.isCeilingDate(conn, patronID, dueDate, null));
			stmt.executeUpdate("UPDATE PatronType SET CeilingDueDate=" +
					TimestampHelper.makeLiteralForDatabase(newCeilingDate) +
					" WHERE PatronTypeID=(SELECT PatronTypeID FROM Patron WHERE Patron.PatronID = " + patronID + ")");
			// Once the ceiling is set to next week, a due date equal to it is a ceiling date, and
			// the current time is not.
			assertTrue(DueDateHelper.isCeilingDate(conn, patronID, dueDate, null));
			assertTrue(!DueDateHelper.isCeilingDate(conn, patronID, TimestampHelper.getNow(), null));
		} finally {
			if (stmt != null) {
				if (patronID != null) {
                    sqlStr = "DELETE FROM Patron WHERE PatronID = " + patronID;
                    stmt.execute(sqlStr);
                }
				if (patronTypeID != null) {
                    sqlStr =  "DELETE FROM PatronType WHERE PatronTypeID = " + patronTypeID;
                    stmt.execute(sqlStr);
                }
                if (roleID != null) {
                    sqlStr =  "DELETE FROM Role WHERE RoleID = " + roleID;
                    stmt.execute(sqlStr);
                }
				stmt.executeUpdate("UPDATE PatronType SET CeilingDueDate=" +
						TimestampHelper.makeLiteralForDatabase(oldCeilingDate) +
						" WHERE PatronTypeID=(SELECT PatronTypeID FROM Patron WHERE Patron.PatronID = " + patronID + ")");
				DbUtilCommon.closeNoThrow(rset);
				DbUtilCommon.closeNoThrow(stmt);
			}
		}

    }

    public void testGetHourlyDueDate() throws Exception {
        Timestamp now = TimestampHelper.getNow();
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();

        // Today's stored open time. The finally block writes it back, since the test moves the
        // opening to the first second of the day.
        Timestamp original = DueDateHelper.getOpenTimeFromCalendar(conn, siteID, now);

		try {
            Timestamp start = TimestampHelper.setToFirstSecondOfDay(now);
            // Moving the opening to midnight ensures the current time is already after opening, so
            // only the closing time can cut the loan short.
            DueDateHelper.setOpenTimeForDate(conn, siteID, start);

			GregorianCalendar nowCal = new GregorianCalendar();
            nowCal.setTime(new Date(now.getTime()));
            // If we're between 10pm and midnight, our test won't work, so bail.
            if (nowCal.get(Calendar.HOUR_OF_DAY) >= 22) {
            	return;
            }
            // A one-hour loan ends one hour from now, truncated to the minute. The third argument
            // is the closing time the loan is checked against.
            Timestamp result = DueDateHelper.getHourlyCheckoutDueDate(1, now, TimestampHelper.getNow(true));
            Timestamp expected = TimestampHelper.addHours(now, 1);
            expected = TimestampHelper.truncToMinute(expected);
            assertEquals("Expected " + HttpTestUtil.timestampToLocalizedDateString(expected) + " but got " + HttpTestUtil.timestampToLocalizedDateString(result), expected, result);

            // 25 hours passes the given closing time, so the expected result is
            // TimestampHelper.getNow(true) rather than now plus 25 hours.
            result = DueDateHelper.getHourlyCheckoutDueDate(25, now, TimestampHelper.getNow(true));
            expected = TimestampHelper.getNow(true); 
            assertEquals("Expected " + HttpTestUtil.timestampToLocalizedDateString(expected) + " but got " + HttpTestUtil.timestampToLocalizedDateString(result), expected, result);

            // A closing time one hour away cuts off a two-hour loan, and the expected result is
            // again TimestampHelper.getNow(true).
            Timestamp closingTime = TimestampHelper.addHours(now, 1);
            result = DueDateHelper.getHourlyCheckoutDueDate(2, now, closingTime);
            expected = TimestampHelper.getNow(true); 
            assertEquals("Expected " + HttpTestUtil.timestampToLocalizedDateString(expected) + " but got " + HttpTestUtil.timestampToLocalizedDateString(result), expected, result);
		} finally {
            DueDateHelper.setOpenTimeForDate(conn, siteID, original);
		}
	}

	//------------------------------------------------------------------------------

	public void testGetHourlyDueDateConsidersOpeningTime() throws Exception {
        Timestamp now        = TimestampHelper.getNow();
		Long siteID          = setup.getSiteID();
        Connection conn      = setup.getConnection();
        Timestamp tsOriginal = DueDateHelper.getOpenTimeFromCalendar(conn, siteID, now);
		// Both the open flag and the open time for today are saved, because the test changes both
		// and the finally block restores them.
		boolean wasOpen = DueDateHelper.isOpenDate(conn, siteID, now);

		try {
			DueDateHelper.setOpenDate(conn, siteID, now);

			Timestamp oneHourFromNow = TimestampHelper.addHours(now, 1);
            // With opening set one hour ahead, the current time is before opening, and a one-hour
            // loan is expected to equal TimestampHelper.getNow(true).
            DueDateHelper.setOpenTimeForDate(conn, siteID, oneHourFromNow);

        	assertEquals (TimestampHelper.getNow(true), DueDateHelper.getHourlyDueDate(conn, siteID, 1, now));

		} finally {
            DueDateHelper.setOpenTimeForDate(conn, siteID, tsOriginal);
			DueDateHelper.setDate(conn, siteID, now, wasOpen);
		}
	}


    public void testGetClosedTimeFromCalendar() throws Exception {
        Timestamp result = DueDateHelper.getCloseTimeFromCalendar(setup.getConnection(), setup.getSiteID(), TimestampHelper.getNow());
        // The default close time is 16:00, which is 960 minutes. A date 720 days back, outside the
        // created years, is expected to give the same default.
        assertEquals(16 * 60, TimestampHelper.getMinutesOfDay(result));
        Timestamp tsNotInCalendar = TimestampHelper.addDays(System.currentTimeMillis(), -720);
        result = DueDateHelper.getCloseTimeFromCalendar(setup.getConnection(), setup.getSiteID(), tsNotInCalendar);
        assertEquals(16 * 60, TimestampHelper.getMinutesOfDay(result));
        Timestamp tsNow = TimestampHelper.getNow();
        // The changed close time is not restored here, because tearDown deletes this site's
        // calendar rows after the test.
        DueDateHelper.setCloseTimeForDate(setup.getConnection(), setup.getSiteID(), tsNow);
        result = DueDateHelper.getCloseTimeFromCalendar(setup.getConnection(), setup.getSiteID(), tsNow);
        assertEquals(TimestampHelper.getMinutesOfDay(tsNow), TimestampHelper.getMinutesOfDay(result));
    }

    public void testGetOpenTimeFromCalendar() throws Exception {
        Timestamp result = DueDateHelper.getOpenTimeFromCalendar(setup.getConnection(), setup.getSiteID(), TimestampHelper.getNow());
        // The default open time is 08:00, or 480 minutes, both for today and for a date outside
        // the created years.
        assertEquals(8 * 60, TimestampHelper.getMinutesOfDay(result));
        Timestamp tsNotInCalendar = TimestampHelper.addDays(System.currentTimeMillis(), -720);
        result = DueDateHelper.getOpenTimeFromCalendar(setup.getConnection(), setup.getSiteID(), tsNotInCalendar);
        assertEquals(8 * 60, TimestampHelper.getMinutesOfDay(result));
        Timestamp tsNow = TimestampHelper.getNow();
        DueDateHelper.setOpenTimeForDate(setup.getConnection(), setup.getSiteID(), tsNow);
        result = DueDateHelper.getOpenTimeFromCalendar(setup.getConnection(), setup.getSiteID(), tsNow);
        assertEquals(TimestampHelper.getMinutesOfDay(tsNow), TimestampHelper.getMinutesOfDay(result));
    }

    public void testGetDueDateMinutesFromNow() throws Exception {
        Timestamp begin = TimestampHelper.makeTimestamp(2000, Calendar.JUNE, 10, 4, 50, 27);
        Timestamp end = TimestampHelper.makeTimestamp(2001, Calendar.AUGUST, 17, 1, 23, 13);
        // From 2000-06-10 to 2001-08-17 is 433 days, or 623,520 minutes. The clock time is 3 h 27
        // min 14 s earlier at the end, which leaves 623,312 minutes and 46 seconds, and the spare
        // seconds are dropped.
        assertEquals(623312L, DueDateHelper.getDueDateMinutesBetween(begin, end));
    }

    public void testGetHourlyDueDateTotalPackage() throws Exception {
    	Long siteID = setup.getSiteID();
    	// Sets today's closing to the current time. The expected value then depends on whether
    	// that closing falls at or before now plus one hour.
    	DueDateHelper.setCloseTimeForDate(setup.getConnection(), siteID, TimestampHelper.getNow());
    	Timestamp calculatedResult = DueDateHelper.getHourlyDueDate(setup.getConnection(), siteID, 1, TimestampHelper.getNow());

    	assertNotNull(calculatedResult);
    	Timestamp closingTime = DueDateHelper.getCloseTimeFromCalendar(setup.getConnection(), siteID, TimestampHelper.getNow());
        Timestamp result = TimestampHelper.addHours(TimestampHelper.getNow(), 1);
        result = TimestampHelper.truncToMinute(result);

        long closingTimeInMinutes = TimestampHelper.getTimeInMinutes(closingTime);
        long resultTimeInMinutes = TimestampHelper.getTimeInMinutes(result);

        // Minutes are compared on both sides so that both branches agree with the helper's
        // minute-truncated result.
        if (closingTimeInMinutes <= resultTimeInMinutes) {
        	assertEquals(TimestampHelper.getNow(true), calculatedResult);
        } else {
        	assertEquals(result, calculatedResult);
        }

    }

    public void testHourlyDueDateCalcWorksForCloseDay() throws Exception {
        Connection conn = setup.getConnection();
        Long siteID = setup.getSiteID();
        Timestamp now = TimestampHelper.getNow();
        boolean wasOpen = DueDateHelper.isOpenDate(conn, siteID, now);

        try {
            // Marks today closed. A one-hour loan on a closed day is expected to equal
            // TimestampHelper.getNow(true). The finally block reopens the day only if it was open
            // before.
            DueDateHelper.setDate(conn, siteID, now, false);

            Timestamp result = DueDateHelper.getHourlyDueDate(conn, siteID, 1, now);
            assertEquals(TimestampHelper.getNow(true), result);
        } finally {
            if (wasOpen) {
                DueDateHelper.setOpenDate(conn, siteID, now);
            }
        }
    }

    //------------------------------------------------------------------------------

    public void testCalendarYearGetsCreated() throws Exception {
        Long siteID = null;
        try {
			siteID = setup.addSite("ya","ya");
        	// Clears the Calendar table for every site, so only 2005 exists for the new site when
        	// the due date is computed.
        	setup.executeUpdate("DELETE FROM CALENDAR");
			setup.createYear(setup.getConnection(), siteID, 2005);
			// December 29, 2005 is a Thursday. Two days reaches Saturday, December 31, which is
			// closed, so the result moves to Monday, January 2, 2006, a year that was not created
			// beforehand.
			Timestamp ts = TimestampHelper.makeTimestamp(2005, Calendar.DECEMBER, 29, 23,59,59);
			// Only an output holder; its starting value is overwritten. The comparison sets the
			// result to the end of its day first.
			Timestamp result = TimestampHelper.getNow();

			DueDateHelper.getTrueDailyDueDate(setup.getConnection(), siteID,  ts,  2l,  0,  null, result);
			Timestamp expected = TimestampHelper.makeTimestamp(2006, Calendar.JANUARY, 2, 23,59,59);
			assertEquals(expected, TimestampHelper.setToLastSecondOfDay(result));
        } finally {
			setup.removeSiteBackDoor(siteID);
        }
    }

    public void testCalendarYearGetsCreatedPart2() throws Exception {
        Long siteID = null;
        try {
			siteID = setup.addSite("ya","ya");
        	setup.executeUpdate("DELETE FROM CALENDAR");
			setup.createYear(setup.getConnection(), siteID, 2005);
			Timestamp ts = TimestampHelper.makeTimestamp(2005, Calendar.DECEMBER, 29, 23,59,59);
			Timestamp result = TimestampHelper.getNow();

			// Three days from Thursday reaches Sunday, January 1, 2006, which is also closed, so
			// the expected result is again Monday, January 2.
			DueDateHelper.getTrueDailyDueDate(setup.getConnection(), siteID,  ts,  3l,  0,  null, result);
			Timestamp expected = TimestampHelper.makeTimestamp(2006, Calendar.JANUARY, 2, 23,59,59);
			assertEquals(expected, TimestampHelper.setToLastSecondOfDay(result));
        } finally {
			setup.removeSiteBackDoor(siteID);
        }
    }
    
    public void testCorrectPatronTypeCeilingDate_ForDistrictMode() throws Exception {
        // Skipped on January 1. On any other day, a ceiling of January 1 this year is already past
        // and is expected to move to January 1 of next year at 23:59:59.
        if ((TimestampHelper.getCurrentMonth() != Calendar.JANUARY) || 
                         (TimestampHelper.getDayOfMonth(TimestampHelper.getNow()) != 1)) {
            Timestamp result = DueDateHelper.correctPatronTypeCeilingDate(setup.getConnection(), 
                     null, TimestampHelper.makeTimestamp(TimestampHelper.getCurrentYear(), 
                                        Calendar.JANUARY, 1, 23, 59, 59));
            Timestamp expected = TimestampHelper.makeTimestamp(TimestampHelper.getCurrentYear() + 1,
                                        Calendar.JANUARY, 1, 23, 59, 59);
            assertEquals(expected, result);
        }
    }
    
	public static void main(String[] args) {
		// Sets up logging with debug output before the runner executes this class's tests.
		DestinyConfigurator.configure();
		DestinyConfigurator.showDebug();

		String[] testCaseName = {DueDateHelperTest.class.getName()};
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// By default the suite holds only testGetFirstMondayOfYear. A test_type system property
		// replaces it with the list from getSpecificTestMethods.
		newSuite.addTest(new DueDateHelperTest("testGetFirstMondayOfYear"));

		if(testType != null || newSuite == null ||
		   newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(DueDateHelperTest.class);
		}
		// Stores the wrapper in the static setup field that setUp reads, and returns it as the
		// Test that JUnit runs.
		setup = new DueDateHelperTestSetup(newSuite);

		return setup;
	}
}
