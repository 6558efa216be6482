package com.lanvalix.fsc.dap.util;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtil {
    
    /**
     * Strip the time from a date object.
     * 
     * @param date
     * @return Date
     */
    public static Date stripTime(Date date) {
        if (date == null) {
            return null;
        }

        // Midnight is taken in the JVM default time zone, so the same instant can strip to
        // different days on servers in different zones.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);

        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);

        return cal.getTime();
    }
    
    /**
     * Add the number of days to the given date and return the result.      
     * 
     * @param date
     * 
     * @param addDays
     *    The number of days to add.  If a negative value the days will
     *    be subtracted.
     *   
     * @return Date 
     */
    public static Date addDays(Date date, int addDays) {
        if (date == null) {
            return null;
        }
        
        // A zero count returns the caller's own instance. Every other count returns a new Date.
        if (addDays == 0) {
            return date;    
        }
        
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        
        // add() carries into larger fields, so 31 December plus 1 gives 1 January of the next
        // year, and 1 March minus 1 gives the last day of February.
        cal.add(Calendar.DAY_OF_YEAR, addDays);

        return cal.getTime();      
    }
    
    /**
     * Determine is the given date is part of a weekend. 
     * 
     * @param date
     * @return boolean - true or false
     */
    public static boolean isWeekendDay(Date date) {
      // date must not be null. The weekday is evaluated in the default time zone.
      GregorianCalendar cal = new GregorianCalendar();
      cal.setTime(date);
      
      int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
      if (dayOfWeek == Calendar.SATURDAY || dayOfWeek == Calendar.SUNDAY) {
        return true;    
      }
      
      return false;
    }
    
    public static boolean compareDates(Date date1, Date date2, int acceptableDifferenceSeconds) {
      // The bound is inclusive: with a tolerance of 5, dates 5000 ms apart match and dates 5001 ms
      // apart do not. Keep the tolerance at or below 2147483 seconds so the int product stays in
      // range.
      if ((Math.abs(date1.getTime() - date2.getTime())) <= (acceptableDifferenceSeconds * 1000)) {
         return true;
      }
      else {
         return false;
      }
    }
    
    /**
     * Given an array of dates find the latest. 
     * 
     * @param dates
     * @return Date.  The latest date found or NULL
     */
    public static Date getLatest(Date[] dates) {
        Date latest = null;
        
        // Null entries are skipped, and an empty or all-null array returns null. Because after()
        // is strict, the first of several equal latest dates is kept.
        for (Date current: dates) {
            if (latest == null && current != null) {
                latest = current;
            }
            else if (latest != null && current != null) {
                if (current.after(latest)) {
                    latest = current;
                }
            }
        }
        
        return latest;
    }
    
    /**
     * Determine wether the 2 given dates are the same.  For the purpose of this
     * function a null date is considered the same.
     *
     * @param date1
     * @param date2
     * @return boolean
     */
    public static boolean isDatesSame(Date date1, Date date2) {
        if (date1 == null && date2 == null) {
            return true;
        }
        else if (date1 != null && date2 == null) {
            return false;
        }
        else if (date1 == null && date2 != null) {
            return false;
        }

        // Both dates are cut to local midnight, so 09:00 and 23:59 on the same day compare as the
        // same.
        Date strippedDate1 = stripTime(date1);
        Date strippedDate2 = stripTime(date2);

        return strippedDate1.equals(strippedDate2);
    }
    
    public static Date convertFromUTC(Date utcDate) {
        // The offset is read at the given instant. For example, with a default zone of UTC+2, the
        // millisecond value moves forward by 7,200,000. The result is a shifted instant, not the
        // same moment, and utcDate must not be null.
        long offset = TimeZone.getDefault().getOffset(utcDate.getTime());
        return new Date(utcDate.getTime() + offset);
    }

    public static Date convertToUTC(Date localDate) {
        // This is the inverse shift of convertFromUTC, with the offset read at the local value's
        // instant.
        long offset = TimeZone.getDefault().getOffset(localDate.getTime());
        return new Date(localDate.getTime() - offset);
    }

	/**
	 * Returns the start of the current statistical year. If this year's start
	 * still lies in the future, the previous year's start is returned.
	 */
	public static Date getStatisticalYearStart() {
		Timestamp startDate = TimestampHelper.makeTimestamp(TimestampHelper.getCurrentYear(), 7, 1, 0, 0, 0);
		// Steps back one year whenever this year's start lies after addMinutes(0), so the result
		// is never later than that reference.
		if(startDate.after(TimestampHelper.addMinutes(0))) {
			startDate = TimestampHelper.addYears(startDate, -1);
		}
		return new Date(startDate.getTime());
	}
    
    
}
