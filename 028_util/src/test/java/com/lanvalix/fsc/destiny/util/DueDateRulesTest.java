package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;

import junit.framework.TestCase;

/**
 * Due dates and overdue status (DueDateHelper) over a site's calendar in the district database
 * (H2 in memory, set by the module's build): the week of Monday 5 January 2026, closed on the
 * weekend; days without a calendar row follow the site's default week.
 */
public class DueDateRulesTest extends TestCase {
    private static final Long SITE = Long.valueOf(9101);
    private Connection conn;

    protected void setUp() throws Exception {
        ContextManager.setContextManager_TEST_ONLY(ContextManagerImpl.createContextManager_TEST_ONLY(false));
        UserContext.setMyThreadUserContext(UserContext.createUserContext());
        conn = DbUtil.getCircCatAdminConnectionForTesting();
        String[] ddl = {
            "SET NON_KEYWORDS DAY", // the Calendar's column Day (SQL Server's name), a keyword of H2
            "CREATE TABLE IF NOT EXISTS ConfigSite (SiteID BIGINT PRIMARY KEY, SiteName VARCHAR(100), SiteShortName VARCHAR(40), SiteTypeID BIGINT, AllowDistrictCircs BOOLEAN)",
            "ALTER TABLE ConfigSite ADD COLUMN IF NOT EXISTS DefaultDaysOpen VARCHAR(7)",
            "CREATE TABLE IF NOT EXISTS Calendar (SiteID BIGINT, Day TIMESTAMP, DayOfWeek INT, IsOpen BOOLEAN, OpeningTime TIMESTAMP, ClosingTime TIMESTAMP)",
            "DELETE FROM Calendar WHERE SiteID = " + SITE,
            "MERGE INTO ConfigSite (SiteID, SiteName, DefaultDaysOpen) KEY (SiteID) VALUES (" + SITE + ", 'Due date school', 'COOOOOC')",
        };
        for (String sql : ddl) {
            DbUtil.executeUpdate(conn, sql);
        }
        PreparedStatement insert = conn.prepareStatement("INSERT INTO Calendar (SiteID, Day, IsOpen) VALUES (?, ?, ?)");
        for (int day = 5; day <= 18; day++) {
            Timestamp date = at(day, "00:00:00");
            insert.setLong(1, SITE.longValue());
            insert.setTimestamp(2, date);
            insert.setBoolean(3, day != 10 && day != 11 && day != 17 && day != 18);
            insert.executeUpdate();
        }
        insert.close();
    }

    protected void tearDown() throws Exception {
        DbUtil.closeNoThrow(conn);
    }

    private static Timestamp at(int januaryDay, String time) {
        return Timestamp.valueOf(String.format("2026-01-%02d %s", Integer.valueOf(januaryDay), time));
    }

    /** Lateness counts open days (or started 24 hours for an hourly loan); the grace period covers that many. */
    public void testOverdueStatusCountsOpenDaysAndGrace() throws Exception {
        Timestamp dueMonday = at(5, "23:59:59");
        OverdueStatus week = DueDateHelper.getOverdueStatus(conn, SITE, dueMonday, at(12, "00:00:00"), 4);
        assertTrue(week.isOverdue());
        assertEquals("Tuesday to Friday; the weekend is closed", 4, week.getDaysLate());
        assertTrue(week.isWithinGrace());
        assertFalse(DueDateHelper.getOverdueStatus(conn, SITE, dueMonday, at(12, "00:00:00"), 3).isWithinGrace());

        OverdueStatus nextMorning = DueDateHelper.getOverdueStatus(conn, SITE, dueMonday, at(6, "00:00:00"), 0);
        assertTrue(nextMorning.isOverdue());
        assertFalse("no grace period", nextMorning.isWithinGrace());
        assertFalse(DueDateHelper.getOverdueStatus(conn, SITE, dueMonday, at(5, "09:00:00"), 0).isOverdue());
        assertFalse("unknown return", DueDateHelper.getOverdueStatus(conn, SITE, dueMonday, null, 1).isOverdue());

        // due on the closed Saturday: it comes due at the end of Monday
        assertFalse(DueDateHelper.getOverdueStatus(conn, SITE, at(10, "00:00:00"), at(12, "10:00:00"), 0).isOverdue());

        OverdueStatus hourly = DueDateHelper.getOverdueStatus(conn, SITE, at(6, "10:00:00"), at(7, "11:00:00"), 1);
        assertEquals("25 hours late", 2, hourly.getDaysLate());
        assertFalse(hourly.isWithinGrace());
    }

    /** A loan comes due at the end of its day, moved to the next open day, and no later than the ceiling. */
    public void testDailyDueDateSkipsClosedDaysUpToTheCeiling() throws Exception {
        Timestamp due = new Timestamp(0);
        assertFalse("Saturday is closed", DueDateHelper.getTrueDailyDueDate(conn, SITE, at(5, "12:00:00"), 5, 0, null, due));
        assertEquals(at(12, "23:59:59"), due);

        assertTrue(DueDateHelper.getTrueDailyDueDate(conn, SITE, at(5, "12:00:00"), 5, 0, at(7, "12:00:00"), due));
        assertEquals("the ceiling", at(7, "23:59:59"), due);

        DueDateHelper.getDueDate(conn, SITE, at(8, "08:00:00"), 2, DueDateHelper.DUE_DATE_OPEN_DAYS, null, due);
        assertEquals("Friday and Monday are the two open days", at(12, "23:59:59"), due);
        assertEquals(4, DueDateHelper.countOpenDaysBetween(conn, SITE, at(5, "10:00:00"), at(12, "10:00:00")));
    }

    /** A day that the calendar lacks follows the site's default week. */
    public void testDayWithoutCalendarRowFollowsTheDefaultWeek() throws Exception {
        Timestamp saturday = Timestamp.valueOf("2031-01-11 23:59:59");
        assertFalse(DueDateHelper.dateExistsInDatabase(conn, SITE, saturday));
        assertEquals(Timestamp.valueOf("2031-01-13 23:59:59"), DueDateHelper.getNextOpenDay(conn, SITE, saturday));
    }
}
