package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * CalendarHelper contains useful methods for working with calendar information
 *
 */
public class CalendarHelper
{
    /**
     * Only static methods; never instantiated.
     */
    private CalendarHelper()
    {
    }

    /**
     * Get the localized day names, starting with the first day of the week of the user's locale.
     *
     * @param longFormat Determines whether to return short (Monday -&gt; Mon) or long (Monday -&gt; Monday) format.
     * @return String[] Contains the day names
     */
    public static String[] getDays(boolean longFormat)
    {
        String[] retVal = new String[7];

        LocaleHelper localeHelper = UserContext.getMyContextLocaleHelper();

        String[] daysArray = localeHelper.localizedDayOfWeekNames(longFormat);
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(localeHelper.getLocale());

        int firstDay = calendar.getFirstDayOfWeek();

        //Take the names from the array, start on firstDay, end on the day before firstDay
        int daysReturned = 0;

        // Calendar numbers Sunday as 1, so this expects daysArray to start at Sunday. With
        // firstDay Monday (2) it starts at index 1 and wraps, giving Mon..Sat, Sun.
        int dayIndex = firstDay - 1;

        while (daysReturned < 7)
        {
            retVal[daysReturned] = daysArray[dayIndex];
            daysReturned++;
            dayIndex++;

            if (dayIndex >= 7)
            {
                dayIndex = 0;
            }
        }

        return retVal;
    }

    /**
     * Gets a Calendar based on current user Locale
     */
    public static GregorianCalendar getCalendar()
    {
        LocaleHelper localeHelper = UserContext.getMyContextLocaleHelper();
        return (GregorianCalendar) GregorianCalendar.getInstance(localeHelper.getLocale());
    }

    /**
     * Get the current year as an Integer
     */
    public static Integer getCurrentYear()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        int year = calendar.get(Calendar.YEAR);
        return new Integer(year);
    }

    /**
     * Get the current month as an Integer
     */
    public static Integer getCurrentMonth()
    {
        GregorianCalendar calendar = new GregorianCalendar();
        // Zero-based: January is 0, December is 11.
        int month = calendar.get(Calendar.MONTH);
        return new Integer(month);
    }

    /**
     * Get the current day as an Integer
     */
    public static Integer getCurrentDay()
    {
        LocaleHelper localeHelper = UserContext.getMyContextLocaleHelper();
        GregorianCalendar calendar = (GregorianCalendar) GregorianCalendar.getInstance(localeHelper.getLocale());
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        return new Integer(day);
    }

    /**
     * Removes a year from the calendar
     *
     * @param con
     * @param siteID
     * @param year
     *
     * @throws SQLException
     */
    public static void deleteYear(Connection con, Long siteID, int year) throws SQLException
    {
        // Deletes every row of the site whose Day falls in the year. The statement is closed even
        // if execute throws.
        Statement stmt = con.createStatement();

        try
        {
            //Perform the update
            String query = "DELETE from Calendar WHERE SiteID=" + siteID + " AND DATEPART(yyyy,Day)='" + year + "'";
            stmt.execute(query);
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Creates the days of the given year for the site, unless that year
     * already exists, and then sets which days of the week are open.
     *
     * @param con
     * @param siteID
     * @param year
     * @param defaultDaysOpen one character for each day starting at Sunday,
     * 'C' (either case) means the day is closed, any other character means open
     * @param defaultOpeningTime only the hour and minute are used
     * @param defaultClosingTime only the hour and minute are used
     * @throws SQLException
     */
    public static void createYear(Connection con, Long siteID, int year, String defaultDaysOpen, Timestamp defaultOpeningTime, Timestamp defaultClosingTime) throws SQLException
    {
        //Convert the opening/closing times to minutes after midnight.
        GregorianCalendar cal = new GregorianCalendar();
        // Only hour and minute are kept, in the default time zone: 08:30 gives 510 and 17:00 gives
        // 1020.
        cal.setTime(defaultOpeningTime);
        int defaultOpeningMinutes = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);
        cal.setTime(defaultClosingTime);
        int defaultClosingMinutes = (cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE);

        Statement stmt = con.createStatement();

        // The loop runs @n from 0 to this value inclusive, giving 365 days, or 366 in a leap year.
        int numDaysZeroBased = new GregorianCalendar().isLeapYear(year) ? 365 : 364;

        // Sets Jan 1 but keeps the current time of day, which truncToDay then removes.
        Calendar firstOfYear = new GregorianCalendar();
        firstOfYear.set(Calendar.YEAR, year);
        firstOfYear.set(Calendar.MONTH, Calendar.JANUARY);
        firstOfYear.set(Calendar.DAY_OF_MONTH, 1);

        // Truncated to midnight so it matches the Day stored for 'Jan 1' in the existence check.
        Timestamp truncatedDate = TimestampHelper.truncToDay(new Timestamp(firstOfYear.getTime().getTime()));

        String firstOfYearLiteral = TimestampHelper.makeLiteralForDatabase(truncatedDate);

        try
        {
            //First, create the year in the proper siteid (if it does not already exist).
            String createYearQuery = "SET TRANSACTION ISOLATION LEVEL SERIALIZABLE" +
                    " BEGIN TRANSACTION " +
                    " IF NOT EXISTS(SELECT * FROM Calendar WHERE SiteID = " + siteID + " AND Day = " + firstOfYearLiteral + ")" +
                    "  BEGIN" +
                    "  DECLARE" +
                    " \t@n SMALLINT," +
                    "   @basedate DATETIME " +
                    "   BEGIN" +
                    "     SET NOCOUNT ON;" +
                    "     SET @basedate = 'Jan 1, " + year + "'" +
                    "     SET @n=0 " +
                    "     while(@n<=" + numDaysZeroBased + ")" +
                    "     BEGIN " +
                    "     \t INSERT INTO Calendar ( SiteID, Day, DayOfWeek, IsOpen, OpeningTime, ClosingTime ) " +
                    "       VALUES ( " + siteID + ", @basedate, 0, 1," +
                    "           DateAdd(Minute, " + defaultOpeningMinutes + ", @basedate)," +
                    "           DateAdd(Minute, " + defaultClosingMinutes + ", @basedate) );" +
                    "       SET @n = @n+1" +
                    "       SET @basedate = DateAdd(Day, 1, @basedate)" +
                    "     END " +
                    "     SET NOCOUNT OFF;" +
                    "   END" +
                    "  END " +
                    "COMMIT TRANSACTION " +
                    "SET TRANSACTION ISOLATION LEVEL READ UNCOMMITTED ";

            stmt.execute(createYearQuery);
            //Set whether each day is open and the day of the week
            //NOTE: Sun (1) to Sat (7)
            for (int day = 1; day <= 7; day++)
            {
                // defaultDaysOpen needs at least seven characters. "OOOOOOC" closes only Saturday
                // (day 7). Lower-case 'c' also closes a day.
                int isOpen = (defaultDaysOpen.toUpperCase().charAt(day-1) == 'C') ? 0 : 1;

                String query = "UPDATE Calendar SET IsOpen=" + isOpen + ", DayOfWeek="
                        + day + " WHERE SiteID=" + siteID + " AND DATEPART(yyyy,Day)='"
                        + year + "' AND DATEPART(dw,Day)='" + day + "'";

                stmt.execute(query);
            }
        }
        finally
        {
            stmt.close();
        }
    }

    /**
     * Return a string which shows all of the days of the week in days closed,
     * concatenated as an enumeration.
     *
     * @param daysClosed seven characters, one for each day of the week;
     * 'C' marks a closed day.
     * @return the enumeration, or an empty string if no day is closed
     */
    public static String concatenateDaysClosed(String daysClosed)
    {
        String result = "";

        String[] days = formatDaysClosed(daysClosed);

        // MessageHelper is only called when at least one day is closed.
        if (days.length > 0)
        {
            result = MessageHelper.formatEnumeration(days);
        }

        return result;
    }

    public static String[] formatDaysClosed(String daysClosed)
    {
        List selectedDays = new ArrayList();

        LocaleHelper localeHelper = UserContext.getMyContextLocaleHelper();
        String[] daysLongArray = localeHelper.localizedDayOfWeekNames(true);

        // Anything but exactly seven characters gives an empty array. Only upper-case 'C' counts
        // here, unlike createYear.
        if ( !com.lanvalix.fsc.commons.string.StringHelper.isEmpty(daysClosed) && daysClosed.length() == 7)
        {
            for (int index=0; index<7; index++)
            {
                if (daysClosed.charAt(index) == 'C')
                {
                    // Position i maps to name i, so "COOOOOC" selects the first and seventh
                    // localized names.
                    selectedDays.add(daysLongArray[index]);
                }
            }
        }

        return (String[]) selectedDays.toArray(new String[0]);
    }

}
