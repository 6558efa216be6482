package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Due date arithmetic over a site's Calendar (one row a day: SiteID, Day, IsOpen). A day with no
 * Calendar row counts as open.
 */
public final class DueDateHelper {

    private DueDateHelper() {
    }

    private static Timestamp startOfDay(Timestamp ts) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(ts);
        return TimestampHelper.truncToDay(cal);
    }

    private static Timestamp addDays(Timestamp ts, int days) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(ts);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new Timestamp(cal.getTimeInMillis());
    }

    /** @return whether the site is open that day; a day without a Calendar row is open. */
    public static boolean isOpenDay(Connection conn, Long siteID, Timestamp day) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT IsOpen FROM Calendar WHERE SiteID = ? AND Day = ?");
            stmt.setLong(1, siteID.longValue());
            stmt.setTimestamp(2, startOfDay(day));
            rs = stmt.executeQuery();
            return !rs.next() || rs.getBoolean(1);
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    /** @return the date itself when the site is open that day, else the next open day (same time of day). */
    public static Timestamp getNextOpenDay(Connection conn, Long siteID, Timestamp date) throws SQLException {
        Timestamp day = date;
        for (int i = 0; i < 366 && !isOpenDay(conn, siteID, day); i++) {
            day = addDays(day, 1);
        }
        return day;
    }

    /** @return the n-th open day after the date (same time of day). */
    public static Timestamp goForwardNOpenDays(Connection conn, Long siteID, int n, Timestamp date) throws SQLException {
        return walkOpenDays(conn, siteID, n, date, 1);
    }

    /** @return the n-th open day after today. */
    public static Timestamp goForwardNOpenDays(Connection conn, Long siteID, int n) throws SQLException {
        return goForwardNOpenDays(conn, siteID, n, TimestampHelper.getNow());
    }

    /** @return the n-th open day before today. */
    public static Timestamp goBackNOpenDays(Connection conn, Long siteID, int n) throws SQLException {
        return walkOpenDays(conn, siteID, n, TimestampHelper.getNow(), -1);
    }

    private static Timestamp walkOpenDays(Connection conn, Long siteID, int n, Timestamp date, int step) throws SQLException {
        Timestamp day = date;
        int found = 0;
        for (int i = 0; found < n && i < 3660; i++) {
            day = addDays(day, step);
            if (isOpenDay(conn, siteID, day)) {
                found++;
            }
        }
        return day;
    }

    /**
     * A patron type's ceiling due date must be a day the site is open: a closed day moves back to
     * the last open day before it. Null stays null.
     */
    public static Timestamp correctPatronTypeCeilingDate(Connection conn, Long siteID, Timestamp ceiling) throws SQLException {
        if (ceiling == null) {
            return null;
        }
        Timestamp day = ceiling;
        for (int i = 0; i < 366 && !isOpenDay(conn, siteID, day); i++) {
            day = addDays(day, -1);
        }
        return TimestampHelper.setToLastSecondOfDay(day);
    }

    /**
     * @param statMonth the month (1-12) a site's statistics year starts in
     * @return the end of the statistics year that runs now: the last second of the day before
     *         the next start of statMonth
     */
    public static Timestamp getEndDateForDefaultSystemDate(Connection conn, Long siteID, int statMonth) throws SQLException {
        Calendar now = new GregorianCalendar();
        now.setTime(TimestampHelper.getNow());
        int year = now.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) + 1 >= statMonth) {
            year++;
        }
        Calendar start = new GregorianCalendar(year, statMonth - 1, 1);
        start.add(Calendar.DAY_OF_MONTH, -1);
        return TimestampHelper.setToLastSecondOfDay(new Timestamp(start.getTimeInMillis()));
    }
}
