package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.DbUtilCommon;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

import junit.framework.Test;

/**
 * The set-up of DueDateHelperTest: the test site's calendar, a year at a time, with the default
 * week (closed on Sundays and Saturdays, open 08:00 to 16:00).
 */
public class DueDateHelperTestSetup extends UtilTestSetup {

    /** Seven letters from Sunday: C closed, O open. */
    public static final String DEFAULT_WEEK = "COOOOOC";

    public DueDateHelperTestSetup(Test test) {
        super(test);
    }

    /** Makes the site's calendar of the year (if it has none) and gives the site that default week. */
    public void createYear(Connection conn, Long siteID, int year) throws SQLException {
        CalendarHelper.createYear(conn, siteID, year, DEFAULT_WEEK, DEFAULT_OPENING_TIME, DEFAULT_CLOSING_TIME);
        update(conn, "UPDATE ConfigSite SET DefaultDaysOpen = ? WHERE SiteID = ? AND DefaultDaysOpen IS NULL", DEFAULT_WEEK, siteID);
    }

    /** Opens (or closes) every day of the site's calendar. */
    public void changeAllCalendarDays(Long siteID, boolean open) throws SQLException {
        update(getConnection(), "UPDATE Calendar SET IsOpen = ? WHERE SiteID = ?", Boolean.valueOf(open), siteID);
    }

    /** @return whether the test site is open that day */
    public boolean isOpenCalendarDay(Timestamp day) throws Exception {
        return DueDateHelper.isOpenDay(getConnection(), getSiteID(), day);
    }

    /** Opens or closes the test site that day. */
    public void setCalendarDay(Timestamp day, boolean open) throws Exception {
        DueDateHelper.setDate(getConnection(), getSiteID(), day, open);
    }

    private static void update(Connection conn, String sql, Object value, Long siteID) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setObject(1, value);
            stmt.setLong(2, siteID.longValue());
            stmt.executeUpdate();
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
        }
    }
}
