/*
 * Opens or closes single days in a site's Calendar table for tests using direct SQL; each change
 * opens and closes its own admin connection.
 */
package com.lanvalix.fsc.destiny.entity.helpers;

import com.lanvalix.fsc.common.CalendarHelper;
import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;

import java.sql.Connection;
import java.sql.Statement;
import java.sql.Timestamp;

public class TestCalendarHelper 
{
	public static void changeCalendarDay( Long siteID,
	        Timestamp day, boolean isOpen) throws Exception {
		Statement stmt = null ;
		String st = null ;
		Connection conn = null; 
		try {
		    conn = DbUtil.getCircCatAdminConnectionForTesting();
			stmt = conn.createStatement();
			int i = 0;
			if ( isOpen ) {
				i = 1;
			}
			// Next year calendar entries might not exist.
			// If they don't exist, add the calendar for the next year
			long doesExists = DbUtil.getQueryCount( conn, "SELECT COUNT(*) "
			        + "FROM Calendar WHERE SiteID="+siteID+" AND Day="
			        + TimestampHelper.makeLiteralForDatabase( TimestampHelper.truncToDay( day ) ) );
			// When no row exists for the day, the whole year after the current year is created
			// with weekly pattern COOOOOC and the default hours before the update runs; a day
			// outside that year still has no row, so the update then changes nothing.
			if (doesExists == 0)
			{
				CalendarHelper.createYear( conn, 
					siteID,
					TimestampHelper.getCurrentYear() + 1, 
				        "COOOOOC",
					UtilTestSetup.DEFAULT_OPENING_TIME, 
					UtilTestSetup.DEFAULT_CLOSING_TIME);
			}
			// IsOpen is written as 1 for open and 0 for closed, matching the row for the given day
			// after truncToDay.
			st = "UPDATE Calendar " +
					"SET IsOpen=" + i
					+ " WHERE SiteID=" + siteID + " AND "
                    + "Day="
                    + TimestampHelper.makeLiteralForDatabase( TimestampHelper.truncToDay( day ) );
			stmt.execute( st );
		}
		finally {
            DbUtilCommon.closeNoThrow( null, stmt, conn );
        }

	}
	
	public static void closeCalendarDay( Long siteID,
	        Timestamp day) throws Exception {
		changeCalendarDay( siteID, day, false  );
	}

	public static void setCloseCalendarDayOfWeek( Long siteID,
	        Timestamp dayOfWeek ) throws Exception {
		// After the given day, the loop closes seven more, i from 1 to 7: for a Monday D this
		// touches D+7 through D+49, eight Mondays in all counting D.
		closeCalendarDay( siteID, dayOfWeek );
		// Close the same weekday for the following weeks
		for (int i=1; i < 8; i++ ) {
			Timestamp day = TimestampHelper.addDays( dayOfWeek, (i*7) );
			closeCalendarDay( siteID, day );
		}
	}

	public static void openCalendarDay( Long siteID,
	        Timestamp day) throws Exception {
		changeCalendarDay( siteID, day, true );
	}

}
