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
 * Due date arithmetic over a site's Calendar (one row a day: SiteID, Day, IsOpen, OpeningTime,
 * ClosingTime). A day with no Calendar row follows the site's default week (ConfigSite
 * DefaultDaysOpen, seven letters from Sunday, C for closed), and is open when the site has none.
 */
public final class DueDateHelper {

    /** The opening and closing time of a day that has no Calendar row (or no time in it). */
    public static final int DEFAULT_OPENING_MINUTES = 8 * 60;
    public static final int DEFAULT_CLOSING_MINUTES = 16 * 60;

    /** getDueDate: the loan period counts calendar days, or open days. */
    public static final int DUE_DATE_CALENDAR_DAYS = 0;
    public static final int DUE_DATE_OPEN_DAYS = 1;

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

    /** @return whether the site is open that day (see the class comment for a day without a Calendar row). */
    public static boolean isOpenDay(Connection conn, Long siteID, Timestamp day) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT IsOpen FROM Calendar WHERE SiteID = ? AND Day = ?");
            stmt.setLong(1, siteID.longValue());
            stmt.setTimestamp(2, startOfDay(day));
            rs = stmt.executeQuery();
            if (rs.next()) {
                return rs.getBoolean(1);
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return isOpenByDefault(conn, siteID, day);
    }

    /** The site's default week: its DefaultDaysOpen letter for the day's weekday ('C' closed). */
    private static boolean isOpenByDefault(Connection conn, Long siteID, Timestamp day) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT DefaultDaysOpen FROM ConfigSite WHERE SiteID = ?");
            stmt.setLong(1, siteID.longValue());
            rs = stmt.executeQuery();
            String week = rs.next() ? rs.getString(1) : null;
            if (week == null || week.length() < 7) {
                return true;
            }
            Calendar cal = new GregorianCalendar();
            cal.setTime(day);
            return Character.toUpperCase(week.charAt(cal.get(Calendar.DAY_OF_WEEK) - 1)) != 'C';
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    public static boolean isOpenDate(Connection conn, Long siteID, Timestamp day) throws SQLException {
        return isOpenDay(conn, siteID, day);
    }

    /** @return whether the site's Calendar has a row for the day */
    public static boolean dateExistsInDatabase(Connection conn, Long siteID, Timestamp day) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT 1 FROM Calendar WHERE SiteID = ? AND Day = ?");
            stmt.setLong(1, siteID.longValue());
            stmt.setTimestamp(2, startOfDay(day));
            rs = stmt.executeQuery();
            return rs.next();
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    /** Opens or closes the day in the site's Calendar. */
    public static void setDate(Connection conn, Long siteID, Timestamp day, boolean open) throws SQLException {
        updateDay(conn, "UPDATE Calendar SET IsOpen = ? WHERE SiteID = ? AND Day = ?", Boolean.valueOf(open), siteID, day);
    }

    public static void setOpenDate(Connection conn, Long siteID, Timestamp day) throws SQLException {
        setDate(conn, siteID, day, true);
    }

    /** The site opens at the time of the timestamp on its day. */
    public static void setOpenTimeForDate(Connection conn, Long siteID, Timestamp time) throws SQLException {
        updateDay(conn, "UPDATE Calendar SET OpeningTime = ? WHERE SiteID = ? AND Day = ?", time, siteID, time);
    }

    /** The site closes at the time of the timestamp on its day. */
    public static void setCloseTimeForDate(Connection conn, Long siteID, Timestamp time) throws SQLException {
        updateDay(conn, "UPDATE Calendar SET ClosingTime = ? WHERE SiteID = ? AND Day = ?", time, siteID, time);
    }

    private static void updateDay(Connection conn, String sql, Object value, Long siteID, Timestamp day) throws SQLException {
        PreparedStatement stmt = conn.prepareStatement(sql);
        try {
            stmt.setObject(1, value);
            stmt.setLong(2, siteID.longValue());
            stmt.setTimestamp(3, startOfDay(day));
            stmt.executeUpdate();
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /** @return the time the site opens on the day (08:00 when the Calendar has none) */
    public static Timestamp getOpenTimeFromCalendar(Connection conn, Long siteID, Timestamp day) throws SQLException {
        return getTimeFromCalendar(conn, siteID, day, "OpeningTime", DEFAULT_OPENING_MINUTES);
    }

    /** @return the time the site closes on the day (16:00 when the Calendar has none) */
    public static Timestamp getCloseTimeFromCalendar(Connection conn, Long siteID, Timestamp day) throws SQLException {
        return getTimeFromCalendar(conn, siteID, day, "ClosingTime", DEFAULT_CLOSING_MINUTES);
    }

    private static Timestamp getTimeFromCalendar(Connection conn, Long siteID, Timestamp day, String column, int defaultMinutes)
        throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT " + column + " FROM Calendar WHERE SiteID = ? AND Day = ?");
            stmt.setLong(1, siteID.longValue());
            stmt.setTimestamp(2, startOfDay(day));
            rs = stmt.executeQuery();
            Timestamp time = rs.next() ? rs.getTimestamp(1) : null;
            if (time != null) {
                return time;
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return new Timestamp(startOfDay(day).getTime() + defaultMinutes * 60000L);
    }

    /** @return how many days the site is open after the day of start and before the day of end */
    public static int countOpenDaysBetween(Connection conn, Long siteID, Timestamp start, Timestamp end) throws SQLException {
        int count = 0;
        Timestamp last = startOfDay(end);
        for (Timestamp day = addDays(startOfDay(start), 1); day.before(last); day = addDays(day, 1)) {
            if (isOpenDay(conn, siteID, day)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Whether an item returned (or checked) at dateReturned was overdue. A due day that the site
     * is closed moves to the end of its next open day. A daily loan (due at the end of a day) is
     * late by the open days between its due day and the day it came back; any other (hourly) loan
     * by each started 24 hours. The grace period covers that many days late (none when zero or
     * less). With either date unknown the item is not overdue.
     */
    public static OverdueStatus getOverdueStatus(Connection conn, Long siteID, Timestamp dueDate, Timestamp dateReturned,
                                                 int gracePeriod) throws SQLException {
        if (dueDate == null || dateReturned == null) {
            return new OverdueStatus(false, 0, false);
        }
        Timestamp due = dueDate;
        if (!isOpenDay(conn, siteID, due)) {
            due = TimestampHelper.setToLastSecondOfDay(getNextOpenDay(conn, siteID, due));
        }
        if (!dateReturned.after(due)) {
            return new OverdueStatus(false, 0, false);
        }
        int daysLate;
        if (due.equals(TimestampHelper.setToLastSecondOfDay(due))) {
            daysLate = countOpenDaysBetween(conn, siteID, due, dateReturned);
        } else {
            long millisLate = dateReturned.getTime() - due.getTime();
            daysLate = (int) ((millisLate + DAY_MILLIS - 1) / DAY_MILLIS);
        }
        return new OverdueStatus(true, daysLate, gracePeriod > 0 && daysLate <= gracePeriod);
    }

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    /** @return midnight at the start of the year's first Monday */
    public static GregorianCalendar getFirstMondayOfYear(int year) {
        GregorianCalendar cal = com.lanvalix.fsc.common.CalendarHelper.getCalendar();
        cal.clear();
        cal.set(year, Calendar.JANUARY, 1, 0, 0, 0);
        while (cal.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            cal.add(Calendar.DAY_OF_MONTH, 1);
        }
        return cal;
    }

    /** @return the first leap year after the year */
    public static int getNextLeapYear(int year) {
        GregorianCalendar cal = new GregorianCalendar();
        int next = year + 1;
        while (!cal.isLeapYear(next)) {
            next++;
        }
        return next;
    }

    /** @return a fixed due date: the end of its day */
    public static Timestamp getFixedDueDate(Timestamp date) {
        return TimestampHelper.setToLastSecondOfDay(date);
    }

    /** @return the whole minutes from begin to end */
    public static long getDueDateMinutesBetween(Timestamp begin, Timestamp end) {
        return (end.getTime() - begin.getTime()) / 60000L;
    }

    /**
     * The due date of a daily loan of the days from checkout: the end of that day, but no later
     * than the ceiling's day; on a day the site is closed, the end of its next open day.
     *
     * @param dueDateType DUE_DATE_CALENDAR_DAYS, or DUE_DATE_OPEN_DAYS to count only open days
     * @param dueDate set to the due date
     * @return whether the day the loan came to was open (false when it moved)
     */
    public static boolean getTrueDailyDueDate(Connection conn, Long siteID, Timestamp checkout, long days, int dueDateType,
                                              Timestamp ceiling, Timestamp dueDate) throws SQLException {
        Timestamp day = dueDateType == DUE_DATE_OPEN_DAYS ? goForwardNOpenDays(conn, siteID, (int) days, checkout)
            : addDays(checkout, (int) days);
        if (ceiling != null && startOfDay(day).after(startOfDay(ceiling))) {
            day = ceiling;
        }
        boolean open = isOpenDay(conn, siteID, day);
        if (!open) {
            day = getNextOpenDay(conn, siteID, day);
        }
        dueDate.setTime(TimestampHelper.setToLastSecondOfDay(day).getTime());
        dueDate.setNanos(0);
        return open;
    }

    /** getTrueDailyDueDate for a loan of whole days. */
    public static boolean getDueDate(Connection conn, Long siteID, Timestamp checkout, int days, int dueDateType,
                                     Timestamp ceiling, Timestamp dueDate) throws SQLException {
        return getTrueDailyDueDate(conn, siteID, checkout, days, dueDateType, ceiling, dueDate);
    }

    /**
     * @return the due date of an hourly loan: the hours after checkout (to the minute), or the end
     *         of the checkout's day when that comes at or after closingTime
     */
    public static Timestamp getHourlyCheckoutDueDate(int hours, Timestamp checkout, Timestamp closingTime) {
        Timestamp due = TimestampHelper.truncToMinute(TimestampHelper.addHours(checkout, hours));
        if (closingTime != null && !due.before(closingTime)) {
            return TimestampHelper.setToLastSecondOfDay(checkout);
        }
        return due;
    }

    /**
     * @return the due date of an hourly loan at the site: the end of the day when the site is closed
     *         or not yet open, else getHourlyCheckoutDueDate with the day's closing time
     */
    public static Timestamp getHourlyDueDate(Connection conn, Long siteID, int hours, Timestamp checkout) throws SQLException {
        if (!isOpenDay(conn, siteID, checkout) || checkout.before(getOpenTimeFromCalendar(conn, siteID, checkout))) {
            return TimestampHelper.setToLastSecondOfDay(checkout);
        }
        return getHourlyCheckoutDueDate(hours, checkout, getCloseTimeFromCalendar(conn, siteID, checkout));
    }

    /**
     * @param siteID the site whose patron type counts, null for any
     * @return whether the due date falls on the ceiling due date of the patron's type
     */
    public static boolean isCeilingDate(Connection conn, Long patronID, Timestamp dueDate, Long siteID) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.prepareStatement("SELECT PatronType.CeilingDueDate FROM SitePatron JOIN PatronType"
                                         + " ON PatronType.PatronTypeID = SitePatron.PatronTypeID WHERE SitePatron.PatronID = ?"
                                         + (siteID == null ? "" : " AND SitePatron.SiteID = ?"));
            stmt.setLong(1, patronID.longValue());
            if (siteID != null) {
                stmt.setLong(2, siteID.longValue());
            }
            rs = stmt.executeQuery();
            while (rs.next()) {
                Timestamp ceiling = rs.getTimestamp(1);
                if (ceiling != null && dueDate != null && startOfDay(ceiling).equals(startOfDay(dueDate))) {
                    return true;
                }
            }
            return false;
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
        return goBackNOpenDays(conn, siteID, n, TimestampHelper.getNow());
    }

    /** @return the n-th open day before the date (same time of day). */
    public static Timestamp goBackNOpenDays(Connection conn, Long siteID, int n, Timestamp date) throws SQLException {
        return walkOpenDays(conn, siteID, n, date, -1);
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
     * A patron type's ceiling due date must lie ahead: one already past moves on a year at a time.
     * At a site it must also be a day the site is open: a closed day moves back to the last open
     * day before it. Null stays null.
     *
     * @param siteID null in district mode (no site calendar)
     */
    public static Timestamp correctPatronTypeCeilingDate(Connection conn, Long siteID, Timestamp ceiling) throws SQLException {
        if (ceiling == null) {
            return null;
        }
        Timestamp day = ceiling;
        Timestamp today = startOfDay(TimestampHelper.getNow());
        while (startOfDay(day).before(today)) {
            Calendar cal = new GregorianCalendar();
            cal.setTime(day);
            cal.add(Calendar.YEAR, 1);
            day = new Timestamp(cal.getTimeInMillis());
        }
        for (int i = 0; siteID != null && i < 366 && !isOpenDay(conn, siteID, day); i++) {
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
