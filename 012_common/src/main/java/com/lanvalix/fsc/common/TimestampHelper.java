package com.lanvalix.fsc.common;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import junit.framework.Assert;

/**
 * The timestamp helpers under the name the server code uses, with the members that only it offers.
 */
public class TimestampHelper extends com.lanvalix.fsc.commons.datetime.TimestampHelper
{
    /** The range of dates that SQL Server stores. */
    public static final Timestamp EARLIEST_SQL_SERVER_DATE = EARLIEST_MSSQL_SERVER_DATE;
    public static final Timestamp LATEST_SQL_SERVER_DATE = LATEST_MSSQL_SERVER_DATE;

    /** Format of dates written to and read from conversion files. */
    private static final String CONVERSION_FORMAT_DATE = "MM/dd/yyyy";
    private static final String CONVERSION_FORMAT_DATETIME = "MM/dd/yyyy HH:mm:ss";

    /** Month (zero based) and day on which a state inventory is scheduled to end. */
    private static final int STATE_INVENTORY_END_MONTH = Calendar.AUGUST;
    private static final int STATE_INVENTORY_END_DAY = 31;

    protected TimestampHelper() {
        super();
    }

    public static Timestamp addDaysToNow(int days) {
        return addDays(days);
    }

    public static Timestamp addDaysToNow(int days, boolean setToLastSecondOfDay) {
        return addDays(days, setToLastSecondOfDay);
    }

    public static Timestamp gimmeAWeekAgo() {
        return getLastWeek();
    }

    public static Timestamp gimmeAWeekAgo(boolean setToLastSecondOfDay) {
        return getLastWeek(setToLastSecondOfDay);
    }

    public static Timestamp getNextMonday() {
        return gimmeNextMonday();
    }

    /** Midnight of the first day of this month. */
    public static Timestamp gimmeStartDayOfMonth() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, 1);
        return setToFirstSecondOfDay(new Timestamp(cal.getTimeInMillis()));
    }

    /** The last second of the last day of this month. */
    public static Timestamp gimmeEndDayOfMonth() {
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return setToLastSecondOfDay(new Timestamp(cal.getTimeInMillis()));
    }

    /** A JDBC escape literal, "{ts 'yyyy-MM-dd HH:mm:ss.SSS'}", or null for null. */
    public static String makeLiteralForDatabase(Timestamp ts) {
        return makeLiteralForDatabase(ts, false);
    }

    /** As makeLiteralForDatabase(Timestamp); with truncateToDay the time is midnight. */
    public static String makeLiteralForDatabase(Timestamp ts, boolean truncateToDay) {
        if (ts == null) {
            return null;
        }
        if (truncateToDay) {
            ts = truncToDay(ts);
        }
        return "{ts '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(ts) + "'}";
    }

    public static String convertDateToString(Timestamp ts, String pattern) {
        return ts == null ? null : new SimpleDateFormat(pattern).format(ts);
    }

    /**
     * Parses value by pattern. Dashes stand for slashes, a four digit year passes a "yy" pattern,
     * and fields out of range or dates SQL Server cannot store are a ParseException. Null or
     * empty gives null.
     */
    public static Timestamp convertStringToDateTime(String value, String pattern) throws ParseException {
        if (value == null || value.trim().length() == 0) {
            return null;
        }
        value = value.trim().replace('-', '/');
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        ParsePosition pos = new ParsePosition(0);
        java.util.Date date = format.parse(value, pos);
        if (date == null || pos.getIndex() != value.length()) {
            throw new ParseException("Not a date of the form " + pattern + ": " + value, pos.getErrorIndex());
        }
        Timestamp result = new Timestamp(date.getTime());
        if (result.before(EARLIEST_SQL_SERVER_DATE) || result.after(LATEST_SQL_SERVER_DATE)) {
            throw new ParseException("Date outside the range SQL Server stores: " + value, 0);
        }
        return result;
    }

    /** MARC tag 005 form, yyyyMMddHHmmss.0. */
    public static String convertDateToStringForTag005(Timestamp ts) {
        return convertDateToString(ts, STORAGE_FORMAT_MARC_TRANSACTION_DATE);
    }

    /** MARC tag 008 form, yyMMdd. */
    public static String convertDateToStringForTag008(Timestamp ts) {
        return convertDateToString(ts, STORAGE_FORMAT_MARC_YYMMDD_FORMAT);
    }

    /** Date of a conversion file, MM/dd/yyyy, with " HH:mm:ss" when includeTime. */
    public static String convertDateToStringForConversion(Timestamp ts, boolean includeTime) {
        return convertDateToString(ts, includeTime ? CONVERSION_FORMAT_DATETIME : CONVERSION_FORMAT_DATE);
    }

    public static Timestamp convertStringToDateForConversion(String value, boolean includeTime) throws ParseException {
        return convertStringToDateTime(value, includeTime ? CONVERSION_FORMAT_DATETIME : CONVERSION_FORMAT_DATE);
    }

    /** A M/d/yyyy date for tests, which know it is valid. */
    public static Timestamp dateStringToTimestamp_TEST_ONLY(String value) {
        try {
            return convertStringToDateTime(value, DISPLAY_FORMAT_DATEONLY2K);
        }
        catch (ParseException e) {
            throw new IllegalArgumentException(e.getMessage());
        }
    }

    public static void assertSameDay(String message, Timestamp expected, Timestamp actual) {
        Assert.assertEquals(message, truncToDay(expected), truncToDay(actual));
    }

    /**
     * Start of the statistics year that holds ts; a statistics year begins on the first day of
     * startMonth (zero based).
     */
    public static Timestamp gimmeStartOfStatYear(Timestamp ts, int startMonth) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(ts);
        int year = cal.get(Calendar.YEAR);
        if (cal.get(Calendar.MONTH) < startMonth) {
            year--;
        }
        return makeTimestamp(year, startMonth, 1, 0, 0, 0);
    }

    public static Timestamp gimmeStartOfStatYear(int startMonth) {
        return gimmeStartOfStatYear(getNow(), startMonth);
    }

    public static Timestamp gimmeStartOfNextStatYear(Timestamp ts, int startMonth) {
        return addYears(gimmeStartOfStatYear(ts, startMonth), 1);
    }

    public static Timestamp gimmeStartOfLastStatYear(Timestamp ts, int startMonth) {
        return addYears(gimmeStartOfStatYear(ts, startMonth), -1);
    }

    public static Timestamp gimmeStartOfLastStatYear(int startMonth) {
        return gimmeStartOfLastStatYear(getNow(), startMonth);
    }

    /** Last second of the statistics year that holds ts. */
    public static Timestamp gimmeEndOfStatYear(Timestamp ts, int startMonth) {
        return setToLastSecondOfDay(addDays(gimmeStartOfNextStatYear(ts, startMonth), -1));
    }

    /** Last day of the statistics year before the one that holds ts. */
    public static Timestamp gimmeEndOfLastStatYear(Timestamp ts, int startMonth) {
        return addDays(gimmeStartOfStatYear(ts, startMonth), -1);
    }

    /** August 31 at 23:59:59 of the year of ts, or of the next year from that day on. */
    public static Timestamp getDefaultScheduledEndDateForStateInventory(Timestamp ts) {
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(ts);
        int year = cal.get(Calendar.YEAR);
        Timestamp end = makeTimestamp(year, STATE_INVENTORY_END_MONTH, STATE_INVENTORY_END_DAY, 23, 59, 59);
        if (!truncToDay(ts).before(truncToDay(end))) {
            end = makeTimestamp(year + 1, STATE_INVENTORY_END_MONTH, STATE_INVENTORY_END_DAY, 23, 59, 59);
        }
        return end;
    }
}
