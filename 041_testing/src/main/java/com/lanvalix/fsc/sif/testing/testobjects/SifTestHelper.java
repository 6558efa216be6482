/*
 * Static helpers for test code: they format a Timestamp as a fixed-width literal or as yyyyMMdd,
 * close JDBC objects without throwing, and move a Timestamp to the start or end of its day. The
 * calendar-based methods read fields in the JVM's default time zone, so "today" and the day
 * boundaries follow that zone.
 */
package com.lanvalix.fsc.sif.testing.testobjects;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class SifTestHelper
	{

	//  ***
	//  this is a replacement for a timestamp literal from the built-in
	//  timestamp.toString().  This binds the outputted literal to be consistent,
	//  with fractions of a second always padded to three digits.
	//  ***
	public static String makeLiteralForDatabase(Timestamp timeStamp, boolean truncateToSec)
		{
	    String result = null;
	    if ( timeStamp != null )  // a null timestamp gives a null string
	    {
		    StringBuffer buf = new StringBuffer();
		    // The calendar uses the default time zone, so the same Timestamp can produce different
		    // text on machines set to different zones.
		    GregorianCalendar cal = new GregorianCalendar();
		    cal.setTime(timeStamp);

		    int tempInt = 0;
		    tempInt = cal.get(Calendar.YEAR);
		    buf.append(tempInt + "-");

		    // Calendar.MONTH counts from 0, so March is read as 2 and printed as "03".
		    tempInt = cal.get(Calendar.MONTH) + 1;
		    buf.append(( tempInt < 10 ? "0" : "" ) + tempInt + "-");

		    tempInt = cal.get(Calendar.DAY_OF_MONTH);
		    buf.append(( tempInt < 10 ? "0" : "" ) + tempInt + " ");

		    tempInt = cal.get(Calendar.HOUR_OF_DAY);
		    buf.append(( tempInt < 10 ? "0" : "" ) + tempInt + ":");

		    tempInt = cal.get(Calendar.MINUTE);
		    buf.append(( tempInt < 10 ? "0" : "" ) + tempInt + ":");

		    tempInt = cal.get(Calendar.SECOND);
		    buf.append(( tempInt < 10 ? "0" : "" ) + tempInt + ".");

		    if ( ! truncateToSec ) {
		      tempInt = cal.get(Calendar.MILLISECOND);
		    } else {
		      tempInt = 0;
		    }
		    // Pads milliseconds to three digits: 7 gives "007", 45 gives "045", and 123 stays
		    // "123". With truncateToSec the dot after the seconds is still written and the
		    // fraction is "000", so 9:05:03 ends in "09:05:03.000".
		    buf.append(( tempInt < 100 ? "0" : "" ) + ( tempInt < 10 ? "0" : "" ) + tempInt );

		    result = buf.toString();
	      }
	    return result;

		}


	/**
	 * Closes the connection, then the statement, then the result set, each in its own try, so a
	 * null is skipped and a failure on one does not stop the others; every exception is discarded.
	 */
	public static void closeNoThrow(final Connection conn, final Statement stmt, final ResultSet rs)
		{
		try
			{
			if (null != conn)
				{
				conn.close();
				}
			}
		 catch(final Exception ignored)
            {
	        }

	        try
		        {
		        if (null != stmt)
			        {
				    	stmt.close();
				    }
			     }
		        catch(final Exception ignored1)
				    { /* ignored */ }

        try
	        {
	        if (null != rs)
		        {
				rs.close();
		        }
	        }
	        catch(final Exception ignored1)
				{ /* ignored */ }
		}

	/**
	 * Return a string formatted in YYYYMMDD.
	 */
	public static String TimestampToYYYYMMDD(Timestamp ts)
		{
		DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		// Returns an empty string for null, unlike makeLiteralForDatabase, which returns null; a
		// new SimpleDateFormat is built on each call.
		return ts!=null ? dateFormat.format(ts) : "";
		}

	public static Timestamp getFirstSecondOfToday()
		{
		return getFirstSecondOfDay(new Timestamp(System.currentTimeMillis()));

		}

	public static Timestamp getLastSecondOfToday()
		{
		return getLastSecondOfDay(new Timestamp(System.currentTimeMillis()));

		}

	/**
	 * Return a Timestamp of the first second of the same day.
	 */
	public static Timestamp getFirstSecondOfDay(Timestamp ts)
		{
	    Calendar cal = GregorianCalendar.getInstance();
	    // A null ts throws NullPointerException here, and the same holds in getLastSecondOfDay.
	    cal.setTimeInMillis(ts.getTime());
	    // The calendar minimums are all 0, so the result is 00:00:00.000 of the same day.
	    cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
		return new Timestamp(cal.getTimeInMillis());
		}

	/**
	 * Return a Timestamp of the last second of the same day.
	 */
	public static Timestamp getLastSecondOfDay(Timestamp ts)
		{
	    Calendar cal = GregorianCalendar.getInstance();
	    cal.setTimeInMillis(ts.getTime());
	    // The maximums are 23, 59, 59 and 999, so despite the name the result is the last
	    // millisecond of the day, 23:59:59.999.
	    cal.set(Calendar.HOUR_OF_DAY, cal.getMaximum(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, cal.getMaximum(Calendar.MINUTE));
		cal.set(Calendar.SECOND, cal.getMaximum(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, cal.getMaximum(Calendar.MILLISECOND));
		return new Timestamp(cal.getTimeInMillis());
		}

	}
