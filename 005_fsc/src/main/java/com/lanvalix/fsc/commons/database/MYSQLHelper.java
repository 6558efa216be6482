package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * MySQL specific database helper methods.
 */
public class MYSQLHelper extends SQLHelper
{
    public static final Timestamp EARLIEST_MYSQL_SERVER_DATE = TimestampHelper.makeTimestamp(1000, 0, 1, 0, 0, 0);
    public static final Timestamp LATEST_MYSQL_SERVER_DATE = TimestampHelper.makeTimestamp(9999, 11, 31, 23, 59, 59);

    protected MYSQLHelper()
    {
        super();
    }

    /**
     * Returns the MySQL Server's time.
     *
     * @param conn a valid MySQL connection
     * @return the server's time or null if the time could not be obtained
     * @throws SQLException
     */
    public static Timestamp getDatabaseServerTime(Connection conn) throws SQLException
    {
        Statement stmt = null;
        Timestamp resultTime = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            // NOW() is evaluated by the server, so the result reflects the database clock rather
            // than the JVM clock.
            final String sql = conn.nativeSQL("SELECT NOW() AS Date");
            rs = stmt.executeQuery(sql);
            // An empty result set leaves resultTime null, and null is returned.
            if (rs.next())
            {
                resultTime = rs.getTimestamp(1);
            }
        }
        finally
        {
            // The result set is closed before the statement that produced it.
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
        return resultTime;
    }

    /**
     * Returns a string representation of a MySQL TIMESTAMP. Will chop
     * off time to the second.
     *
     * @param timeStamp the Timestamp to convert
     * @return a String representation of timeStamp that is appropriate for a MySQL TIMESTAMP
     */
    public static String makeLiteralForDatabase(Timestamp timeStamp)
    {
        return makeLiteralForDatabase(timeStamp, true);
    }

    /**
     * Returns a string representation of a MySQL TIMESTAMP, clamped to the range
     * the server supports.
     *
     * @param timeStamp the Timestamp to convert
     * @param truncateToSec whether or not to chop off time beyond the second.
     * @return a String representation of timestamp that is appropriate for a MySQL TIMESTAMP
     */
    public static String makeLiteralForDatabase(Timestamp timeStamp, boolean truncateToSec)
    {
        String result = null;
        // A null timestamp yields a null result.
        if (timeStamp != null)
        {
            // The no-argument GregorianCalendar uses the JVM default time zone, so the fields
            // below are local-time fields of the instant.
            final GregorianCalendar cal = new GregorianCalendar();
            // Values outside the range of the two bounds are replaced by the nearest bound, so an
            // earlier value is written as the earliest bound.
            if (timeStamp.before(EARLIEST_MYSQL_SERVER_DATE))
            {
                cal.setTime(EARLIEST_MYSQL_SERVER_DATE);
            }
            else if (timeStamp.after(LATEST_MYSQL_SERVER_DATE))
            {
                cal.setTime(LATEST_MYSQL_SERVER_DATE);
            }
            else
            {
                cal.setTime(timeStamp);
            }
            final StringBuffer buf = new StringBuffer();
            int tempInt = 0;
            tempInt = cal.get(Calendar.YEAR);
            buf.append(tempInt + "-");
            // Calendar.MONTH is zero-based, so one is added. For example, March is stored as 2 and
            // written as "03".
            tempInt = cal.get(Calendar.MONTH) + 1;
            // Each field below the year is zero-padded to two digits, for example 9 becomes "09".
            buf.append((tempInt < 10 ? "0" : "") + tempInt + "-");
            tempInt = cal.get(Calendar.DAY_OF_MONTH);
            buf.append((tempInt < 10 ? "0" : "") + tempInt + " ");
            tempInt = cal.get(Calendar.HOUR_OF_DAY);
            buf.append((tempInt < 10 ? "0" : "") + tempInt + ":");
            tempInt = cal.get(Calendar.MINUTE);
            buf.append((tempInt < 10 ? "0" : "") + tempInt + ":");
            tempInt = cal.get(Calendar.SECOND);
            // Fractional seconds are written to the millisecond only when truncateToSec is false. A
            // value of 2024-03-05 09:07:04.250 is written as "2024-03-05 09:07:04" or
            // "2024-03-05 09:07:04.250".
            buf.append((tempInt < 10 ? "0" : "") + tempInt);
            if (!truncateToSec)
            {
                tempInt = cal.get(Calendar.MILLISECOND);
                buf.append("." + (tempInt < 100 ? "0" : "") + (tempInt < 10 ? "0" : "") + tempInt);
            }

            result = buf.toString();
        }
        return result;
    }
}
