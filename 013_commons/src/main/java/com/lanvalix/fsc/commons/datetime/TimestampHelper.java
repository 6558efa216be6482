package com.lanvalix.fsc.commons.datetime;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.ibm.icu.text.SimpleDateFormat;

import java.sql.Timestamp;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * The purpose of this class is to provide methods for easy creation and manipulation of java.sql.Timestamp objects.
 */
public class TimestampHelper
{
    //milliseconds in 1 unit of time
    public static final long  ONE_SECOND = 1000;
    public static final long  ONE_MINUTE = 60 * ONE_SECOND;
    public static final long  ONE_HOUR   = 60 * ONE_MINUTE;
    /**
     * 86,400,000 ms.
     */
    public static final long  ONE_DAY    = 24 * ONE_HOUR;

    public static final String DISPLAY_FORMAT_STANDARD_TIME = "h:mm a";
    
    public static final String DISPLAY_FORMAT_DATEONLY = "M/d/yy";
    public static final String DISPLAY_FORMAT_DATEONLY_MMDDYY = "MM/dd/yy";
    public static final String DISPLAY_FORMAT_DATEONLY2K = "M/d/yyyy";
    public static final String DISPLAY_FORMAT_DATETIME = "M/d/yyyy h:mm a";
    public static final String DISPLAY_FORMAT_DATETIME_MMDDYY = "MM/dd/yy h:mm a";
    public static final String DISPLAY_FORMAT_DATETIMESECS24 = "MM/dd/yyyy HH:mm:ss";
    /**
     * Pairs the 24-hour HH with an AM/PM marker, so 14:05:00 prints as 14:05:00 PM.
     */
    public static final String DISPLAY_FORMAT_DATETIMESECS24AMPM = "MM/dd/yyyy HH:mm:ss a";
    public static final String DISPLAY_FORMAT_DATESPELLEDOUT = "MMM d, yyyy";
    public static final String DISPLAY_FORMAT_DATETIMESPELLEDOUT = "MMM d, yyyy h:mm a";
    public static final String DISPLAY_FORMAT_SORTABLE = "yyyyMMdd";
    public static final String STORAGE_FORMAT_MARC_YYMMDD_FORMAT = "yyMMdd";
    /**
     * The ".0" is literal because digits are not pattern letters, so the output always ends in
     * ".0".
     */
    public static final String STORAGE_FORMAT_MARC_TRANSACTION_DATE = "yyyyMMddHHmmss.0";
    public static final String STORAGE_FORMAT_TO_MILLISECOND = "yyyyMMddHHmmss.SSS";
    public static final String DISPLAY_FORMAT_TIME_ONLY = "h:mm a";

    
    //disable instantiation of this class
    protected TimestampHelper ()
    {
        // The constructor is protected, not private, so subclasses can still be constructed.
        super ();
    }


    //***************************************************
    //***************************************************
    //********* Timestamp getter methods *************
    //***************************************************
    //***************************************************
    
    public static final Timestamp EARLIEST_MSSQL_SERVER_DATE = makeTimestamp (1753, 0, 1, 0, 0, 0);
    public static final Timestamp LATEST_MSSQL_SERVER_DATE = makeTimestamp (9999, 11, 31, 23, 59, 59);
    
       /**
    * Creates a java.sql.Timestamp object from the given values.
    * @param year 4 digit year
     * @param monthZeroBased 0 - 11
    * @param dayOneBased 01 - 31 (each month will validate)
    * @param hour 00 - 23 (24 hour clock)
    * @param minute 00 - 59
    * @param second 00 - 59
    */
    public static Timestamp makeTimestamp(int year, int monthZeroBased, int dayOneBased, int hour, int minute, int second)
    {
        // Milliseconds are zero. The calendar is lenient and uses the default time zone, so
        // out-of-range fields roll over instead of failing, e.g. month 12 becomes January of the
        // next year.
        GregorianCalendar c = new GregorianCalendar(year, monthZeroBased, dayOneBased, hour, minute, second);
        
        return new Timestamp (c.getTime ().getTime ());
    }
    
    
   /**
    * Parses a java.sql.Timestamp object from the given String based on the given pattern.
    * The pattern uses SimpleDateFormat syntax.
    * @throws ParseException if "timestamp" can't be parsed.
    * @param timestamp
    * @param pattern
    * @return java.sql.Timestamp
    */
    public static Timestamp parseTimestamp(String timestamp, String pattern) throws ParseException
    {
        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        
        Date date = formatter.parse (timestamp);

        return new Timestamp (date.getTime ());
    }

    /**
     * Converts a Timestamp to a string in the format HHmmss 
     * @param t
     * @return String in HHmmss format
     */
    public static String makeTimestampString (Timestamp t)
    {
    	return makeTimestampString(t, null);
    }

    /**
     * Converts a Timestamp to a string in the format HHmmss, or to only the
     * hour, minute or second part as indicated by the parameter "timePart"
     * @param t
     * @return String 
     */
    public static String makeTimestampString (Timestamp t, String timePart)
    {
        // A null t returns null.
        String result = null;
        
        if (t != null)
        {
            StringBuffer buf = new StringBuffer ();
                    
            GregorianCalendar cal = new GregorianCalendar ();
            cal.setTime (t);
            
            // With no timePart the result is six zero-padded digits, e.g. 09:05:03 gives "090503".
            if (StringHelper.isEmpty(timePart))
            {
                int n = cal.get( Calendar.HOUR_OF_DAY);
                buf.append ((n < 10 ? "0" : "") + n);
                
                n = cal.get (Calendar.MINUTE);
                buf.append ((n < 10 ? "0" : "") + n);
                
                n =  cal.get (Calendar.SECOND);
                buf.append ((n < 10 ? "0" : "") + n);
            }
            else
            {
                // Upper-casing makes "h" and "hh" work. Here "M" means minute, not month. A
                // timePart that matches no branch yields an empty string, not null.
                timePart = timePart.toUpperCase(); 
                if (timePart.equals("H") || timePart.equals("HH"))
                {
                    int n = cal.get( Calendar.HOUR_OF_DAY);
                    if (timePart.length() > 1)
                    	//padding
                    	buf.append ((n < 10 ? "0" : "") + n);
                    else
                    	buf.append(n);
                } 
                else if (timePart.equals("M") || timePart.equals("MM"))
                {
                    int n = cal.get (Calendar.MINUTE);
                    if (timePart.length() > 1)
                    	//padding
                    	buf.append ((n < 10 ? "0" : "") + n);
                    else
                    	buf.append(n);
                } 
                else if (timePart.equals("S")||timePart.equals("SS"))
                {
                	int n =  cal.get (Calendar.SECOND);
                	if (timePart.length() > 1)
                    	//padding
                    	buf.append ((n < 10 ? "0" : "") + n);
                    else
                    	buf.append(n);
                }
            }

            result = buf.toString();
        }
        
        return result;
    }

    
   /**
    * Truncates the given Calendar's time to the day only. 
    * For example, the time "1/1/2000 09:12:23" would become "1/1/2000 00:00:00".
    * @param cal
    */
    public static Timestamp truncToDay(Calendar cal)
    {
        return TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
                                              cal.get (Calendar.MONTH),
                                              cal.get( Calendar.DATE ),
                                              0,
                                              0,
                                              0);
    }

   /**
    * Truncates the given Calendar's time to the nearest second (eliminates milliseconds). 
    * For example, the time "1/1/2000 09:12:23.456" would become "1/1/2000 09:12:23".
    * @param cal
    */
    public static Timestamp truncToSecond(Calendar cal)
    {
        // This changes the caller's calendar as well as building the result.
        cal.set (Calendar.MILLISECOND, 0);
        return new Timestamp (cal.getTime ().getTime ());
    }
    
    public static Timestamp truncToSecond(Timestamp ts)
    {
        Calendar cal = new GregorianCalendar ();
        cal.setTime (ts);
        
        return truncToSecond (cal);
    }
    
    /**
     * Gives timestamp for yesterday w/ time set to Now
     * @return
     */
    public static Timestamp getYesterday()
    {
        // The cast holds only where Calendar.getInstance yields a GregorianCalendar for the
        // default locale.
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        // Adding to DAY_OF_YEAR rolls across year boundaries, so Jan 1 minus one day is Dec 31 of
        // the previous year.
        theDate.add(Calendar.DAY_OF_YEAR, -1);

        return TimestampHelper.truncToSecond (theDate);
    }
    public static Timestamp getYesterday(boolean setToLastSecondOfDay)
    {
        if (setToLastSecondOfDay)
            return setToLastSecondOfDay(getYesterday());
        else
            return getYesterday();
    }
    
    public static Timestamp getNow()
    {
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        
        return TimestampHelper.truncToSecond (theDate);
    }
    
    /**
     * Gives timestamp for now with the optional setting to the last second of the day
     * @return
     */
    public static Timestamp getNow(boolean setToLastSecondOfDay)
    {
        if (setToLastSecondOfDay)
            return setToLastSecondOfDay(getNow());
        else
            return getNow();
    }
    
    public static Timestamp getNowWithMillis()
    {
    	// Keeps milliseconds, unlike getNow.
    	return new Timestamp(GregorianCalendar.getInstance().getTimeInMillis());
    }

    /**
     * Gives timestamp for tomorrow w/ time set to Now
     * @return
     */
    public static Timestamp getTomorrow()
    {
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        theDate.add(Calendar.DAY_OF_YEAR, 1);
        
        return TimestampHelper.truncToSecond (theDate);    
    }
    
    /**
     * Gives timestamp for tomorrow with the optional setting to the last second of the day
     * @return
     */
    public static Timestamp getTomorrow(boolean setToLastSecondOfDay)
    {
        if (setToLastSecondOfDay)
            return setToLastSecondOfDay(getTomorrow());
        else
            return getTomorrow();
    }
    
    /**
     * Gives timestamp for a week ago w/ time set to NOW
     * @return
     */
    public static Timestamp getLastWeek()
    {
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        theDate.add(Calendar.DAY_OF_YEAR, -7);
        
        // Converting to a Timestamp first gives the same result as passing the calendar directly.
        return TimestampHelper.truncToSecond (new Timestamp(theDate.getTime ().getTime ()));    
    }
    /**
     * Gives timestamp for lastWeek with the optional setting to last second of day
     * @return
     */
    public static Timestamp getLastWeek(boolean setToLastSecondOfDay)
    {
        if (setToLastSecondOfDay)
            return setToLastSecondOfDay(getLastWeek());
        else
            return getLastWeek();
    }
    
    public static Timestamp getNextWeek()
    {
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        theDate.add(Calendar.DAY_OF_YEAR, 7);

        return TimestampHelper.truncToSecond (theDate);
    }
    /**
     * Gives timestamp for NextWeek with the optional setting to last second of day
     * @return
     */
    public static Timestamp getNextWeek(boolean setToLastSecondOfDay)
    {
        if (setToLastSecondOfDay)
            return setToLastSecondOfDay(getNextWeek());
        else
            return getNextWeek();
    }

    /** Gets the hour (12 hour format) of the specified time (0 to 11).
    * @param time
   */
   public static int getHours (Timestamp time)
   {
       Calendar cal = new GregorianCalendar ();
       cal.setTime (time);
       
       // HOUR is the 12-hour field, so noon and midnight both give 0.
       return cal.get (Calendar.HOUR);
   }
   
   /** Gets the minute of the specified time (0 to 59).
    * @param time
   */
   public static int getMinutes (Timestamp time)
   {
       Calendar cal = new GregorianCalendar ();
       cal.setTime (time);
       
       return cal.get (Calendar.MINUTE);
   }
   public static int getSeconds(Timestamp time)
   {
       Calendar cal = new GregorianCalendar ();
       cal.setTime (time);
       
       return cal.get (Calendar.SECOND);
   }

  /** Gets millisecond of time specified (0 to 999).
   * @param time
  */
  public static int getNanos (Timestamp time)
  {
      Calendar cal = new GregorianCalendar ();
      cal.setTime (time);
      
      // Returns the millisecond field (0 to 999), not the value of Timestamp.getNanos().
      return cal.get (Calendar.MILLISECOND);
  }
  
    /** Gets month (0 to 11) of time specified.
     * @param ts
   */
   public static int getMonth (Timestamp ts)
   {
       GregorianCalendar cal = new GregorianCalendar ();
       cal.setTime (new Date (ts.getTime ()));
       
       return cal.get (Calendar.MONTH);
   }
   
   /** Gets day of month (1 to 31) of time specified.
    * @param ts
   */
  public static int getDayOfMonth(Timestamp ts)
  {
      GregorianCalendar cal = new GregorianCalendar ();
      cal.setTime (new Date (ts.getTime ()));

      return cal.get (Calendar.DAY_OF_MONTH);
  }
  
 /** Gets the year of the specified time.
  * @param ts
 */
  public static int getYear(Timestamp ts)
  {
      GregorianCalendar cal = new GregorianCalendar ();
      cal.setTime (new Date (ts.getTime ()));

      return cal.get (Calendar.YEAR);
  }
   
   /**
    * Add minutes to the current time
    *
    */
    public static Timestamp addMinutes(int minutesToAdd)
    {
        return addMinutes(getNow(), minutesToAdd);
    }
       
    /**
     * Add minutes to a time
     * @param datetime
     * @param minutesToAdd
     * @return
     */
    public static Timestamp addMinutes(Timestamp datetime, int minutesToAdd)
    {
        Timestamp result = null;
        if (datetime != null)
        {
            GregorianCalendar cal = new GregorianCalendar ();
            cal.setTime (new Date (datetime.getTime ()));
            cal.add(Calendar.MINUTE, minutesToAdd);
            // Rebuilding through makeTimestamp drops the milliseconds.
            result = TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
                                                    cal.get (Calendar.MONTH),
                                                    cal.get (Calendar.DAY_OF_MONTH),
                                                    cal.get (Calendar.HOUR_OF_DAY),
                                                    cal.get (Calendar.MINUTE),
                                                    cal.get (Calendar.SECOND));
        }
        
        return result;
    }
    
    /**
     * Add hours to the current time
     *
     */
     public static Timestamp addHours(int hoursToAdd)
     {

         return addHours(getNow(), hoursToAdd);
     }
        
     /**
      * Add hours to a time
      * @param datetime
      * @param hoursToAdd
      * @return
      */
     public static Timestamp addHours(Timestamp datetime, int hoursToAdd)
     {
         Timestamp result = null;
         if (datetime != null)
         {
             GregorianCalendar cal = new GregorianCalendar ();
             cal.setTime (new Date (datetime.getTime ()));
             // Adding to HOUR moves by whole hours, the same as HOUR_OF_DAY would.
             cal.add(Calendar.HOUR, hoursToAdd);
             
             result = TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
                                                     cal.get (Calendar.MONTH),
                                                     cal.get (Calendar.DAY_OF_MONTH),
                                                     cal.get (Calendar.HOUR_OF_DAY),
                                                     cal.get (Calendar.MINUTE),
                                                     cal.get (Calendar.SECOND));
         }
         
         return result;
     }
     
     /** Add days to the current date.
     * @param days
     */
     public static Timestamp addDays(int days)
     {
         return addDays(getNow(), days);
     }
     
     /** Add days to the current date.
     * @param days
     * @param setToLastSecondOfDay
     */
     public static Timestamp addDays(int days, boolean setToLastSecondOfDay)
     {
        if (setToLastSecondOfDay)
            return addDays(getNow(true), days);
        else
            return addDays(getNow(), days);        
     }

    /**
     * Add days to a time
     * @param ts
     * @param days
     * @return
     */
    public static Timestamp addDays(Timestamp ts, int days)
    {
        // Unlike addMinutes and addHours, a null ts is not accepted here.
        return addDays(ts.getTime (), days);
    }
     
     /**
     * Add days to a time
     * @param millis
     * @param days
     * @return
     */
    public static Timestamp addDays(long millis, int days)
    {
        GregorianCalendar cal = new GregorianCalendar ();
        cal.setTime (new Date (millis));
        cal.add (Calendar.DAY_OF_YEAR, days);
        
        // The milliseconds of the input are kept.
        return new Timestamp (cal.getTime ().getTime ());
    }
    
  /** Add months to the current date.
    * @param months
    */
    public static Timestamp addMonths(int months)
    {
        return addMonths(getNow ().getTime (), months);
    }
    
  /** Add months to the given date.
    * @param ts
    * @param months
    */
    public static Timestamp addMonths(Timestamp ts, int months)
    {
        return addMonths (ts.getTime(), months);
    }

    public static Timestamp addMonths(long millis, int months)
    {

         GregorianCalendar cal = new GregorianCalendar ();
         cal.setTime (new Date (millis));
         // Calendar.add clamps the day to the target month: Jan 31 plus one month gives Feb 28 or
         // 29.
         cal.add (Calendar.MONTH, months);
         
         return new Timestamp (cal.getTime ().getTime ());
    }

    /** Add years to the current date.
    * @param years
    */
    public static Timestamp addYears(int years)
    {
        return addYears(getNow ().getTime (), years);
    }

   /** Add years to the given date.
    * @param ts
    * @param years
    */
    public static Timestamp addYears(Timestamp ts, int years)
    {
        return addYears(ts.getTime(), years);
    }

   /** Add years to the given date.
    * @param millis
    * @param years
    */
    public static Timestamp addYears(long millis, int years)
    {
         GregorianCalendar cal = new GregorianCalendar ();
         cal.setTime (new Date (millis));
         // Feb 29 plus one year gives Feb 28.
         cal.add (Calendar.YEAR, years);
         
         return new Timestamp (cal.getTime ().getTime ());
    }
    
    
   /** Get the time that is 'length' 'amount' time units larger than 'theDate'. What "time units" are is
    * determined by what constants were used for 'length' and 'amount'; examples would be
    * 'length' = ONE_DAY, 'amount' = 30 to get 30 days later, or 'length' = ONE_MINUTE, 'amount' = 90,
    * to get 90 minutes later, or 'length' = ONE_HOUR, 'amount' = 15 to get 15 hours later.
    * @param theDate
    * @param length
    * @param amount
   */
  public static Timestamp addTime (Timestamp theDate, long length, long amount)
  {
    Timestamp result = new Timestamp (0);
    // This is plain millisecond arithmetic. Across a daylight saving change, ONE_DAY * 1 shifts
    // the wall-clock time by an hour, unlike addDays. The product is not checked for overflow.
    result.setTime (theDate.getTime () + length * amount);
    return result;
  }
   
   /**
    * Returns the time in minutes, e.g.
    * 11:00 = 660 minutes
    * 9:00 = 540 minutes
    * 1:30 = 90 minutes
    * 0:04 = 4 minutes
    * @param ts
    * @return
    */
    public static long getTimeInMinutes(Timestamp ts)
    {
        GregorianCalendar calc = new GregorianCalendar ();
        calc.setTime (new Date (ts.getTime ()));
        
        // Example: 13:30 gives 13 * 60 + 30 = 810.
        return (calc.get (Calendar.HOUR_OF_DAY) * 60) + calc.get (Calendar.MINUTE);
    }

   /** Gets the minutes of the hour for the specified time (0 to 59).
    * @param time
   */
   public static int getMinutesPastHour (Timestamp time)
   {
       Calendar cal = new GregorianCalendar ();
       cal.setTime (time);
       
       return cal.get (Calendar.MINUTE);
   }
   
   public static int getMinutesOfDay (Timestamp time)
   {
       Calendar cal = new GregorianCalendar ();
       cal.setTime (time);
       
       return (cal.get (Calendar.HOUR_OF_DAY) * 60) + cal.get (Calendar.MINUTE);
   }

   
   //***************************************************
   //***************************************************
   //********* Methods returning "MEANINGFUL" dates ****
   //***************************************************
   //***************************************************
    
    
   /**
    * Returns the current date w/ hour, min, sec, and milli-sec set to
    * first date of year (Jan. 1, 12:00:00.000AM)
    * @return
    */
    public static Timestamp gimmeStartOfThisYear()
    {
        return makeTimestamp (getCurrentYear(), 
		  					  0, 
							  1, 
		  					  0, 
							  0, 
							  0);
    }
    

    public static Timestamp gimmeEndOfThisYear()
    {
        // This is Dec 31 at 00:00:00, so later times on that day fall after this value.
        return makeTimestamp (getCurrentYear(), 
        		  11, 
        		  31, 
        		  0, 
        		  0, 
        		  0);
        
    }
    

    public static Timestamp gimmeStartOfNextYear()
    {
        return makeTimestamp (getCurrentYear() + 1, 
		  					  0, 
							  1, 
		  					  0, 
							  0, 
							  0);
    }
    
    /**
     * Returns the first date of the next month for now
     * @return Timestamp
     */
    public static Timestamp gimmeStartOfNextMonth()
    {
        // In December this month is 12, which works because GregorianCalendar is lenient by
        // default and rolls it into January of the next year.
        return makeTimestamp (getCurrentYear(), 
		  					  getCurrentMonth() + 1, 
							  1, 
		  					  0, 
							  0, 
							  0);  
    }
    
    /**
     * Returns the first date of the the month after next month for now
     * @return Timestamp
     */
    public static Timestamp gimmeStartOfMonthAfterNextMonth()
    {
        // Likewise 12 or 13 rolls into the next year, e.g. November plus 2 gives January 1.
        return makeTimestamp (getCurrentYear(), 
		  					  getCurrentMonth() + 2, 
							  1, 
		  					  0, 
							  0, 
							  0);  
    }
           
    /**
     * Returns the current date w/ hour, min, sec, and milli-sec set to
     * first date of last year (Jan. 1, 12:00:00.000AM)
     * @return Timestamp
     */
    public static Timestamp gimmeStartOfLastYear()
    {
        return makeTimestamp (getCurrentYear() - 1, 
		  					  0, 
							  1, 
		  					  0, 
							  0, 
							  0);  
    }
    
    /**
     * Returns the current date w/ hour, min, sec, and milli-sec set to
     * last day of last year (Dec. 31, 12:00:00.000AM)
     * @return Timestamp
     */
    public static Timestamp gimmeEndOfLastYear()
    {
        return makeTimestamp (getCurrentYear () - 1,
        					  11,
        					  31,
        					  0,
        					  0,
        					  0);    
    }
    
    /**
     * 
     * @param date
     * @return Timestamp, hr, min, sec set to 12:00:00am
     */
    public static Timestamp gimmeStartOfMonth(Timestamp date)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);

        return makeTimestamp (cal.get(Calendar.YEAR),
		  					  cal.get(Calendar.MONTH), 
							  1, 
		  					  0, 
							  0, 
							  0);      
    }
    
    /**
     * 
     * @param date
     * @return Timestamp, hr, min, sec set to 12:00:00am
     */
    public static Timestamp gimmeStartOfYear(Timestamp date)
    {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        
        return makeTimestamp (cal.get(Calendar.YEAR),
		 		 		      0, 
							  1, 
		  					  0, 
							  0, 
							  0);
    }
    
    /**
     * Returns the current date w/ hour, min, sec, and milli-sec set to
     * first date of last month (Jan. 1, 12:00:00.000AM)
     * @return Timestamp
     */
    public static Timestamp gimmeStartOfLastMonth()
    {
       // January wraparound is handled by hand here, unlike gimmeStartOfNextMonth, which relies on
       // the lenient calendar.
       int nYear = getCurrentYear();
       int nMonth = getCurrentMonth() ;
       
       nMonth--;
       
       if (nMonth < 0)
       {
           nMonth = 11;
           nYear--;
       }
        
       return makeTimestamp(nYear,
				   			nMonth,
				   			1, 
							0, 
				   			0, 
				   			0);    
    }
    
    /**
     * Returns the current date w/ hour, min, sec, and milli-sec set to
     * last date of last month (Dec. 31, 12:00:00.000AM)
     * @return Timestamp
     */
    public static Timestamp gimmeEndOfLastMonth()
    {
        Calendar calendar = new GregorianCalendar();
        // Going to the 1st and back one day lands on the last day of the previous month, whatever
        // its length. makeTimestamp then drops the time of day.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.DATE, -1);
 
        return makeTimestamp(calendar.get(Calendar.YEAR),
				   			 calendar.get(Calendar.MONTH),
				   			 calendar.get(Calendar.DATE),
				   			 0, 
				             0, 
				             0);    
    }
    
    /**
     * Returns the first date of this month for now
     * @return Timestamp
     */
     public static Timestamp gimmeStartOfThisMonth()
     {
         return makeTimestamp (getCurrentYear(), 
 		  					   getCurrentMonth(), 
 							   1, 
 		  					   0, 
 							   0, 
 							   0);  
     }
     
     /**
      * Returns the last second of this month for now
      * @return Timestamp
      */
      public static Timestamp gimmeEndOfThisMonth()
      {
          // One second before next month's start is 23:59:59 on this month's last day, with zero
          // milliseconds.
          Timestamp result = gimmeStartOfNextMonth();
          Calendar cal = new GregorianCalendar ();
          cal.setTime (result);
          cal.add (Calendar.SECOND, -1);
          
          result = new Timestamp (cal.getTime ().getTime ());
          
          return result;
      }
      
      /**
       * Returns last day of the month indicated by a timestamp
       * @return Timestamp
       */
       public static Timestamp gimmeEndOfMonth(Timestamp ts)
       {
    	   final int SUBTRACT_ONE_DAY = -1;

    	   // Unlike gimmeEndOfThisMonth, the result is the last day at 00:00:00, not 23:59:59. A
    	   // month + 1 of 12 rolls into the next year.
    	   int month = TimestampHelper.getMonth (ts);
           int year = TimestampHelper.getYear (ts);

           //get first of nextMonth
           Timestamp result =  TimestampHelper.makeTimestamp (year,
	  					 month+1, 
						 1, 
	  					 0, 
						 0, 
						 0);
                  
           //subtract a day to get the last day of current month
           result = TimestampHelper.addDays (result, SUBTRACT_ONE_DAY);

           return result;
       }
     
    
   /**
    * Returns current date with hours, min, sec, and mill-sec set to 0
    * @return
    */
    public static Timestamp gimmeStartOfThisDay()
    {
        return makeTimestamp (getCurrentYear(), 
		  					  getCurrentMonth(), 
							  getCurrentDay(), 
		  					  0, 
							  0, 
							  0);    
    }
    
    /**
     * TEST METHOD - while the current second is later than (60 - maxSecsToWait), waits for the start of the next minute.
     * @param maxSecsToWait
     * @throws Exception
     */
    public static void waitUntilStartOfNextMinuteForUpTo_TESTONLY(int maxSecsToWait) throws Exception
    {
    	Calendar cal = new GregorianCalendar ();
		cal.setTime (TimestampHelper.getNow());
		
		int secs = cal.get (Calendar.SECOND);
		// With maxSecsToWait 10 this waits while the second is 51 to 59. A value of 0 or less
		// never waits.
		while (secs > 60-maxSecsToWait)
		{
			System.err.print(secs + "...");
			cal.setTime (TimestampHelper.getNow());
			secs = cal.get(Calendar.SECOND);
			// The sleep follows the read, so the method returns about a second after the new
			// minute is first seen.
			Thread.sleep(ONE_SECOND);
		}
    }
    
  /** Trunctates the hours, minutes, seconds, and milliseconds from a timestamp.
    * @param date
   */
   public static Timestamp truncToDay (Timestamp date)
   {
       Calendar cal = new GregorianCalendar ();
       cal.setTime (date);
    
       return truncToDay (cal);
   }
   
   /**
    * Counts by day number the number of days between 2 dates. If the 2 dates are the same,
    * returns 0; if they're one day apart returns 1 (Jan 1, 2002 and Jan 2, 2002), etc.
    * Although Jan 1, 2002 3:42pm and Jan 2, 2002 3:41pm are not a complete day apart,
    * these methods look only at the day numbers of the 2 dates.
    * @param earlierDate
    * @param laterDate
    * @return
    */
   public static int getNumberOfDaysInclusive(long earlierDate, long laterDate)
   {
       GregorianCalendar earlierCal = new GregorianCalendar();
       GregorianCalendar laterCal = new GregorianCalendar();
       earlierCal.setTime(new Date(earlierDate));
       laterCal.setTime(new Date(laterDate));
       return getNumberOfDaysInclusive(earlierCal, laterCal);
   }
   
  /**
  * Counts by day number the number of days between 2 dates. If the 2 dates are the same,
  * returns 0; if they're one day apart returns 1 (Jan 1, 2002 and Jan 2, 2002), etc.
  * Although Jan 1, 2002 3:42pm and Jan 2, 2002 3:41pm are not a complete day apart,
  * these methods look only at the day numbers of the 2 dates.
  * @param earlierCal
  * @param laterCal
  * @return
  */
  public static int getNumberOfDaysInclusive(GregorianCalendar earlierCal, GregorianCalendar laterCal)
  {
      // Both branches overwrite this starting value, so it is never returned.
      int result = -99999; 
      
      int year1 = earlierCal.get(Calendar.YEAR);
      int day1 = earlierCal.get(Calendar.DAY_OF_YEAR);
      
      int year2 = laterCal.get(Calendar.YEAR);
      int day2 = laterCal.get(Calendar.DAY_OF_YEAR);
      
      if(year1 == year2)
      {
          // In the same year the day-of-year numbers are subtracted directly, so a laterCal
          // earlier in that year already gives a negative count without the swap below.
          result = (day2 - day1);
      }
      else
      {
          int y1 = year1;
          int y2 = year2;
          int d1 = day1;
          int d2 = day2;
          
          // When the years are reversed, the count is built from the earlier year forward and
          // negated at the end, so the result is always laterCal minus earlierCal in days.
          if(year2 < year1)
          {
              y1 = year2;
              y2 = year1;
              d1 = day2;
              d2 = day1;
          }
          
          // Example: Dec 31, 2001 (day 365) to Jan 2, 2002 (day 2) gives 365 - 365 = 0 days left,
          // no years in between, plus 2, so 2.
          int daysLeftInFirstYear = (earlierCal.isLeapYear (y1) ? 366 : 365) -
				  d1; 
          
          int daysInSandwichYears = 0;
          // Counts only the whole years strictly between y1 and y2; for 2000 to 2003 it adds 2001
          // and 2002, 730 days.
          for(int year = 1; year < (y2 - y1); year++)
          {
        	  daysInSandwichYears += ( earlierCal.isLeapYear( y1 + year) ? 366 : 365 );     
          }
          
          result = daysLeftInFirstYear + daysInSandwichYears + d2;
          
          if(year2 < year1)
              result = 0 - result;
      }
      
      return result;
  }
   
   /**
    * Gets date of next Monday, based on the inputted date. If inputted date is a sunday, returns
    * the following day.
    * Time is set to 23:59:59.
    * @return
    */
    public static Timestamp gimmeNextMonday(Calendar currentDate)
    {
        GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
        Timestamp nextMonday;
        // The day offset comes from currentDate's weekday and is applied to theDate, which is set
        // to currentDate's time; the Sunday branch also works from currentDate itself.
        if(currentDate.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY)
        {
            // SATURDAY is the highest DAY_OF_WEEK value, so this is 0 to 5 here and two more days
            // reaches Monday. Example: Wednesday gives 3 + 2 = 5, Saturday gives 0 + 2 = 2.
            int daysUntilSaturday = Calendar.SATURDAY - currentDate.get(Calendar.DAY_OF_WEEK);
            theDate.setTimeInMillis(currentDate.getTimeInMillis());
            theDate.add(Calendar.DAY_OF_YEAR, daysUntilSaturday + 2);
            nextMonday = new Timestamp (theDate.getTime ().getTime ());
        }
        else
        {
          nextMonday = TimestampHelper.addDays(new Timestamp(currentDate.getTimeInMillis()), 1);
        }
        
        return setToLastSecondOfDay(nextMonday);
    }
    /**
     * Gets date of next Monday.
     * Time is set to 23:59:59.
     * @return
     */
     public static Timestamp gimmeNextMonday()
     {
        return gimmeNextMonday(Calendar.getInstance());
     }
     
     
     /**
      * Gets date of next Monday. 
      * The time will be set to the given hours and minutes.
      * @return
      */
     public static Timestamp gimmeNextMondayAtCurrentTime(Calendar currentDate, int hours, int minutes)
     {
    	 //get next Monday dated correctly (from the inputted currentDate)
    	 Timestamp nextMonday = gimmeNextMonday(currentDate);
         
    	 //replace the time-portion of nextMonday with the given time
         Calendar cal = Calendar.getInstance();
    	 cal.setTime(nextMonday);
         // Only hour, minute and second are replaced. Milliseconds are already zero because
         // setToLastSecondOfDay builds its value through makeTimestamp.
         cal.set(Calendar.HOUR_OF_DAY, hours);
         cal.set(Calendar.MINUTE, minutes);
         cal.set(Calendar.SECOND, 0);
  	 	 
         nextMonday = new Timestamp(cal.getTime().getTime()); 
         
         //if nextMonday was based on CURRENT CLOCK DATE (NOT inputted currentDate), 
         //AND currentDate is "BACKDATED" to a previous day for TESTING (ie. currentDate= SATURDAY, due to a testcase)
         //and current date is a Monday MORNING BEFORE the specified time, 
         //then it is possible that inputed currentDate will "TRICK" gimmeNextMonday() to give 
         //us NEXT MONDAY,BUT NOT THIS MONDAY's date, when in fact this monday's time is still in the future.
         //...in that case, subtract 7 days to correct.
         if (getDayOfWeek(TimestampHelper.getNow())==Calendar.MONDAY && getMinutesOfDay(TimestampHelper.getNow())<(hours * 60 + minutes))
         {
        	 nextMonday = addDays(nextMonday, -7);
         }
         
 		 return nextMonday; 
     }
     public static Timestamp gimmeNextMondayAtCurrentTime(int hours, int minutes)
     {
    	 Calendar c = Calendar.getInstance();
    	 return gimmeNextMondayAtCurrentTime(c, hours, minutes);
     }

    /**
     * Gets date of the next Saturday (a week from today if today is Saturday)
     * Time is set to 00:00:00.
     * @return
     */
     public static Timestamp gimmeNextSaturday()
     {
         GregorianCalendar theDate = (GregorianCalendar) GregorianCalendar.getInstance();
         
         Calendar c = Calendar.getInstance();
         // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7), so the difference is 0 to 6; Monday
         // gives 5. Only Saturday itself gives 0, which the next step turns into a full week.
         int daysUntilSaturday = Calendar.SATURDAY - c.get(Calendar.DAY_OF_WEEK);
         if(daysUntilSaturday==0) {
        	 // because today is Saturday, we make "this" day's saturday the FUTURE, with the following:
        	 daysUntilSaturday = 7;
         }
         
         theDate.add (Calendar.DAY_OF_YEAR, daysUntilSaturday);
         Timestamp nextSaturday = new Timestamp (theDate.getTime ().getTime ());
         return TimestampHelper.setToFirstSecondOfDay(nextSaturday);
     }

   /**
    * Returns String representing current year in 4-digit format.
    * @return
    */
   public static String gimmeCurrentYearAsString()
   {
       Calendar cal = Calendar.getInstance();
       return Integer.toString(cal.get(Calendar.YEAR));
   }

   /**
    * Is timestamp's year a leap year?
    * @param ts
    * @return
    */
    public static boolean isLeapYear(Timestamp ts)
    {
        GregorianCalendar cal = new GregorianCalendar ();
        
        // GregorianCalendar.isLeapYear applies Julian rules to years before the Gregorian cutover.
        return cal.isLeapYear (getYear (ts));    
}
    
    public static int getNumberOfDaysInMonth(Timestamp ts)
    {
        return getNumberOfDaysInMonth(ts.getTime ()); 
    }
    
    public static int getNumberOfDaysInMonth(long millis)
    {
        GregorianCalendar cal = new GregorianCalendar ();
        cal.setTime (new Date(millis));
        
        // 28 to 31, depending on month and year.
        return cal.getActualMaximum(Calendar.DAY_OF_MONTH); 
    
}
    
    /**
     * compares 2 timestamps
     * @param ts1
     * @param ts2
     * @return true if ts1 = ts2
     */
    public static boolean timestampsMatch(Timestamp ts1, Timestamp ts2)
    {
        if (ts1 == null)
        {
            return ts2 == null;
        }

        // Timestamp.equals(Timestamp) also compares nanoseconds, so values that differ below one
        // millisecond do not match. A null ts2 gives false.
        if (ts1 != ts2)
        {
            return ts1.equals(ts2);
        }

        return true;
    }
    
    /**
     * Returns the elapsed time between two values of System.currentTimeMillis ().
     * @param startTime - value of System.currentTimeMillis()
     * @param endTime - value of System.currentTimeMillis()
     * @param includeMilliseconds whether milliseconds are displayed
     */
    public static String getElapsedTime(long startTime, long endTime, boolean includeMilliseconds)
    {
        long elapsed = endTime - startTime;
        return TimestampHelper.getElapsedTime(elapsed, includeMilliseconds);
    }
    
    /**
     * Returns the given length of time as readable text.
     * @param lengthOfTimeInMillis
     * @param includeMilliseconds whether milliseconds are displayed
     */
    public static String getElapsedTime(long lengthOfTimeInMillis, boolean includeMilliseconds)
    {
        final int MILLIS_PER_SEC  = 1000;
      final int SECS_PER_MIN  = 60;
      final int MINS_PER_HOUR = 60;
      final int HOURS_PER_DAY   = 24;
      
        int days = 0;
        int hours = 0;
        int minutes = 0;
        int seconds = 0;
        int milliseconds = 0;
      
        String result = "";
         
        // Example: 90,061,001 ms splits into 1 day, 1 hour, 1 minute, 1 second and 1 millisecond.
        // A negative length gives negative parts, because % keeps the sign of the dividend. They
        // print with a minus sign and plural units, e.g. -1500 gives "-1 seconds".
        milliseconds = (int) (lengthOfTimeInMillis % MILLIS_PER_SEC );
  
        lengthOfTimeInMillis /= MILLIS_PER_SEC;
        seconds = (int) ( lengthOfTimeInMillis % SECS_PER_MIN );
  
        lengthOfTimeInMillis /= SECS_PER_MIN;
        minutes = (int) ( lengthOfTimeInMillis % MINS_PER_HOUR );
  
        lengthOfTimeInMillis /= MINS_PER_HOUR;
        hours = (int) ( lengthOfTimeInMillis % HOURS_PER_DAY );
      
        lengthOfTimeInMillis /= HOURS_PER_DAY;
        days = (int) lengthOfTimeInMillis;
      
        if (days != 0)
        {
                if (days == 1)
                    result += days + " day";
                else
                    result += days + " days";
        }
        
        if (hours != 0)
        {
            if (!result.equals(""))
                result += ", ";
            
            if (hours == 1)
                result += hours + " hour";
            else
                result += hours + " hours";
        }
      
        if (minutes != 0)
        {
            if (!result.equals(""))
                result += ", ";
            
            if (minutes == 1)
                result += minutes + " minute";
            else
                result += minutes + " minutes";
        }
      
        if (seconds != 0)
        {
            if (!result.equals(""))
                result += ", ";
            
            if (seconds == 1)
                result += seconds + " second";
            else
                result += seconds + " seconds";
        }
        
        if (includeMilliseconds)
        {
            if (milliseconds != 0)
            {
                if (!result.equals(""))
                    result += ", ";
                
                // Millisecond units end with a trailing space, unlike the other units.
                if (milliseconds == 1)
                    result += milliseconds + " millisecond ";
                else
                    result += milliseconds + " milliseconds ";
            }
        }
        // This is also reached when the only nonzero part is milliseconds and includeMilliseconds
        // is false, e.g. 500 ms gives "0 seconds".
        if (StringHelper.isEmpty(result))
            result = "0 seconds";
        
        return result;
    }
    
    public static int getDayOfWeek(Timestamp t)
    {
    	GregorianCalendar c = new GregorianCalendar();
    	c.setTime(new Date(t.getTime()));
    	
    	return c.get(Calendar.DAY_OF_WEEK);
    }
    
    public static int getCurrentYear()
    {
        return new GregorianCalendar().get(Calendar.YEAR);
    }
    
    public static int getCurrentMonth()
    {
        return new GregorianCalendar().get(Calendar.MONTH);
    }
    
    public static int getCurrentDay()
    {
        return new GregorianCalendar().get(Calendar.DAY_OF_MONTH);
    }
    
    /**
     * @return current hour (12 hour format) (0 through 11), from current Gregorian calendar.
     */
    public static int getCurrentHour_12Hour()
    {
        return getCurrentHour_12Hour(new GregorianCalendar());
    }
    
    /**
     * @return current hour (12 hour format) (0 through 11)
     */
    public static int getCurrentHour_12Hour(Calendar cal)
    {
        return cal.get(Calendar.HOUR);
    }
    
    /**
     * @return current hour (24 hour military format) (0 through 23), calculated from current Gregorian calendar.
     */
    public static int getCurrentHour_24Hour()
    {
        return getCurrentHour_24Hour(new GregorianCalendar());
    }
    
    /**
     * @return current hour (24 hour military format) (0 through 23)
     */
    public static int getCurrentHour_24Hour(Calendar cal)
    {
        return cal.get(Calendar.HOUR_OF_DAY);
    }
    
    /**
     * Tells whether two timestamps are approximately the same, where "same" means
     * "difference between them < millis"
     * @param t1
     * @param t2
     * @param millis
     * @return
     */
    public static boolean within(Timestamp t1, Timestamp t2, long millis)
    {
        return within(t1.getTime(), t2.getTime(), millis);
    }
    
    public static boolean within(long t1, long t2, long millis)
    {
        // The comparison is strict: a difference exactly equal to millis is not "within".
        return Math.abs(t1 - t2) < millis;
    }
    
    /**
     * Sets the hours, minutes, and seconds of a time <B>datetime</B> to 23:59:59
     * @param datetime
     * @return
     */
    public static Timestamp setToLastSecondOfDay(Timestamp datetime)
	{
	    return setTime(datetime, 23, 59, 59);
	}
    
    /**
     * Sets the hours, minutes, and seconds of a time <B>datetime</B> to 00:00:00
     * @param datetime
     * @return
     */
    public static Timestamp setToFirstSecondOfDay(Timestamp datetime)
    {
        return setTime(datetime, 0, 0, 0);
    }
    
    /**
     * Sets the hours, minutes, and seconds of a time
     * @param datetime
     * @return
     */
    public static Timestamp setTime(Timestamp datetime, int hour, int minute, int second)
    {
        Timestamp ts = null;
        if (datetime != null)
        {
            GregorianCalendar cal = new GregorianCalendar ();
            cal.setTime (new Date (datetime.getTime ()));
            
             // Milliseconds end up zero.
             ts = TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
                                             		   cal.get (Calendar.MONTH),
                                             		   cal.get (Calendar.DATE),
                                             		   hour,
                                             		   minute,
                                             		   second);
        }
        
        return ts;
    }
    
    /**
	 * Is a time at 23:59:59?
	 * @param datetime
	 * @return
	 */
	public static boolean isEndOfDay(Timestamp datetime)
	{
	    boolean endOfDay = false;
	    if (datetime != null)
	    {
	        GregorianCalendar cal = new GregorianCalendar ();
	      cal.setTime (new Date (datetime.getTime ()));
	        
	        final int hours = cal.get(Calendar.HOUR_OF_DAY);
	        final int minutes = cal.get(Calendar.MINUTE);
	        final int seconds = cal.get(Calendar.SECOND);

	        // Milliseconds are ignored, so 23:59:59.500 also counts.
	        endOfDay = (hours==23 && minutes==59 && seconds==59);
	    }
	    
	    return endOfDay;
	}
   
	/**
	 * Truncates seconds and milliseconds
	 * @param datetime
	 * @return
	 */
	public static Timestamp truncToMinute(Timestamp datetime)
	{

	    Timestamp result = null;
	    if (datetime != null)
	    {
	        GregorianCalendar cal = new GregorianCalendar ();
	      cal.setTime (new Date (datetime.getTime ()));
	      
	      // Seconds and milliseconds end up zero.
	      result = TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
	                                              cal.get (Calendar.MONTH),
	                                              cal.get (Calendar.DATE),
	                                              cal.get (Calendar.HOUR_OF_DAY),
	                                              cal.get (Calendar.MINUTE),
	                                              0);
	    }
	    
	    return result;
	}
	
	/**
	 * truncates a timestamp 'date' to the hour of the day.
	 */
	public static Timestamp truncToHourOfDay(Timestamp date)
	{
	    Calendar cal = new GregorianCalendar ();
	    cal.setTime (date);
	    
	    return truncToHourOfDay(cal);
	}
	
	public static Timestamp truncToHourOfDay(Calendar cal)
	{
	    return TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
            								  cal.get (Calendar.MONTH),
            								  cal.get (Calendar.DATE),
	    									  cal.get (Calendar.HOUR_OF_DAY),
	                                          0,
	                                          0);
	}
	 
   /**
    * Returns the hour (0 - 23) portion of a Timestamp, or -1 if it is null
    * @return
    */
   public static int getHoursOfDay(Timestamp datetime)
   {
       // -1 marks a null input.
       int hours = -1;
       if (datetime != null)
       {
           GregorianCalendar cal = new GregorianCalendar ();
           cal.setTime (datetime);
           
           return cal.get(Calendar.HOUR_OF_DAY);
       }
       return hours;
   }
   
    /**
    * Returns a timestamp truncated at the HOUR level
    *
    * @param datetime
    * The Timestamp to be truncated
    *
    * @return
    * A truncated timestamp, all lower precision units of time
    * are zeroed
    */
   public static Timestamp truncToHour(Timestamp datetime)
   {
       Timestamp result = null;
       if (datetime != null)
       {
            GregorianCalendar cal = new GregorianCalendar ();
            cal.setTime (new Date (datetime.getTime ()));
            
            result = TimestampHelper.makeTimestamp (cal.get (Calendar.YEAR),
            										cal.get (Calendar.MONTH),
            										cal.get (Calendar.DATE),
            										cal.get (Calendar.HOUR_OF_DAY),
            										0,
            										0);
       }
       
       return result;
   }

   /**
    * Ensures that the start time is before (or possibly equal to) the end time,
    * flipping the two if necessary
    * @param start
    * @param end
    * @return
    */
   public static boolean checkStartEndRangeFlipWhenNecessary(Timestamp start, Timestamp end)
   {
       boolean result = false;
       
       // Both arguments are changed in place, so callers see the swapped values in their own
       // objects. Equal timestamps are left as they are and return false. Neither argument may be
       // null.
       if (start.after(end))
       {
           // A copy of start is needed because start is overwritten before end is set.
           Timestamp ts = new Timestamp(start.getTime());
           
           start.setTime(end.getTime());
           end.setTime(ts.getTime());
           
           result = true;
       }
       
       return result;
   }

   
   
	/**
	 * Compares 2 timestamps to see if they are "equal" okay within the acceptable difference
	 * (such as we are trying to compare a "now" time against a db persisted time
	 * that should be "nearly the same").
	 * @param t1
	 * @param t2
	 * @param acceptableDifferenceInSeconds
	 * @return
	 */
	public static boolean compareTimestamps (Timestamp t1, Timestamp t2, int acceptableDifferenceInSeconds)
	{
	  long t1MilliSeconds = t1.getTime();
	  long t2MilliSeconds = t2.getTime();
	  // The long literal makes the multiplication 64-bit, so large second counts do not overflow
	  // int.
	  long acceptableMilliSeconds = acceptableDifferenceInSeconds * 1000L;
	  
	  long difference = t1MilliSeconds > t2MilliSeconds? (t1MilliSeconds - t2MilliSeconds) : (t2MilliSeconds - t1MilliSeconds);
	  
	  // The bound is inclusive, unlike within(), which needs a strictly smaller difference.
	  return difference <= acceptableMilliSeconds;
	}

	public static float getUTCOffset(TimeZone timezone)
	{  
	    double offset = 0;
	    
	    double totalMillis = timezone.getRawOffset();
	    // Daylight time is judged at the current moment, not at any given date, so for zones with
	    // DST the result changes across the year.
	    if (timezone.inDaylightTime(TimestampHelper.getNow()))
	    	totalMillis += timezone.getDSTSavings();
	    	
	    // Converts to hours and keeps fractions: a raw offset of -18,000,000 ms gives -5.0, and
	    // 19,800,000 ms gives 5.5.
	    offset = totalMillis / ONE_HOUR;
	    
	    return (float) offset;
	}
	
	/**
	 * Creates a new Timestamp with the day month and year of the timestamp passed in and the time 
	 * passed in as well.
	 * @param timestampWithDayToUse timestamp from which date will be taken
	 * @param hour24hourclock
	 * @param minute
	 * @return
	 */
	public static Timestamp getTimestampWithTime(Timestamp timestampWithDayToUse, int hour24hourclock, int minute  )
	{
        Calendar cal = new GregorianCalendar(
                TimestampHelper.getYear(timestampWithDayToUse),
                TimestampHelper.getMonth(timestampWithDayToUse),
                TimestampHelper.getDayOfMonth(timestampWithDayToUse),
                hour24hourclock,
                minute);
        
        // Seconds and milliseconds are zero.
        return new Timestamp(cal.getTimeInMillis());    
	}
	
	public static Timestamp gimmeEndOfXMonthsAgo(Timestamp startDate, int monthsAgo)
	{
	    Timestamp result = startDate;
	    
	    for (int x=0; x<monthsAgo; x++)
	    {
	        // Each pass moves to the day before the first of the month, at 00:00:00. Example: Mar
	        // 15 with monthsAgo 2 gives Feb 28 (29 in a leap year), then Jan 31. A monthsAgo of
	        // zero or less returns startDate itself.
	        result = TimestampHelper.addDays(TimestampHelper.gimmeStartOfMonth(result), -1);
	    }
	    
	    return result;
	}
	
	/**
	 * Is a Timestamp <B>ts</B> within a lowVal and and a highVal, inclusive.
	 * @param ts
	 * @param lowValue
	 * @param highValue
	 * @return
	 */
	public static boolean inRange(Timestamp ts, Timestamp lowValue, Timestamp highValue)
	{
	    boolean result = false;
	    
	    // Reversed bounds are swapped locally so the range works either way round. Any null
	    // argument makes the result false.
	    if (lowValue != null && highValue != null && lowValue.after(highValue))
	    {
	        Timestamp tsSave = lowValue;
	        lowValue = highValue;
	        highValue = tsSave;
	    }

	    if (ts != null && lowValue != null && highValue != null)
	    {
		    result = !ts.before(lowValue) && !ts.after(highValue);
	    }
	    
	    return result;
	}
	
	public static boolean isSameDay(Timestamp expectedDate, Timestamp actualDate)
	{
		Timestamp tt1 = TimestampHelper.truncToDay (expectedDate);
		Timestamp tt2 = TimestampHelper.truncToDay (actualDate);
		
		// Both sides are cut to midnight in the default zone, so any two times on the same
		// calendar day match.
		return tt1.equals (tt2);
	}

} //end of TimestampHelper class
