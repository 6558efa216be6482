package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.database.types.DBType;
import com.lanvalix.fsc.commons.database.types.Oid;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.ibm.icu.util.Calendar;

import java.math.BigDecimal;
import java.sql.Blob;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * <p>Static utility methods for working with SQL and JDBC objects.
 * 
 */
@SuppressWarnings("deprecation")
public class SQLHelper {
	private static final Logger logger = Logger.getLogger(SQLHelper.class);
	public static final int SHA1_LENGTH = 20;
	public static final int SHA256_LENGTH = 32;

	/**
	 * Not to be instantiated. This class just contains some static methods that
	 * are utility methods to help work with SQL.
	 */
	protected SQLHelper() {

	}

	/**
	 * Close the connection / statement / result set. Any null objects are
	 * skipped and any exceptions that may be thrown closing the objects are
	 * caught and logged. Calls other closeNoThrow methods for each input.
	 * 
	 * @param rs
	 *            a java.sql.ResultSet object
	 * @param stmt
	 *            a java.sql.Statement object
	 * @param conn
	 *            a java.sql.Connection
	 */
	public static void closeNoThrow(ResultSet rs, Statement stmt, Connection conn) {

		// Closes in dependency order, result set before statement before connection. Each close
		// catches its own failure, so one failing close never stops the others.
		closeNoThrow(rs);
		closeNoThrow(stmt);
		closeNoThrow(conn);

	}

	/**
	 * A null pool is skipped. A failure from releaseAll is logged at error level and not rethrown.
	 */
	public static void closeNoThrow(IConnectionPool connectionPool) {
		if (connectionPool != null) {
			try {
				connectionPool.releaseAll();
			} catch (Exception ex) {
				logger.error("Error release connection pool", ex);
			}
		}
	}

	/**
	 * Close the connection. If it is not possible to close the connection, it
	 * will log the exception and swallow it so that it won't be passed up the
	 * call chain.
	 * 
	 * @param conn
	 *            a java.sql.Connection object
	 */
	public static void closeNoThrow(Connection conn) {

		try {
			if (conn != null)
				conn.close();
		} catch (Exception e) {
			logger.error("Error closing connection", e);
		}
	}

	/**
	 * Close a driver statement and swallow any exception that might be thrown.
	 * It is legal to pass in a null statement and this method will do nothing.
	 * Any exceptions that are thrown are logged to the log4j logger.
	 * 
	 * @param stmt
	 *            a java.sql.Statement object
	 */
	public static void closeNoThrow(Statement stmt) {

		try {
			if (stmt != null)
				stmt.close();
		} catch (Exception e) {
			logger.error("Error closing statement", e);
		}
	}

	/**
	 * Close a result set and handle any exceptions thrown: log them rather than
	 * let them propagate up the call stack.
	 * 
	 * @param rs
	 *            the result set to close
	 */
	public static void closeNoThrow(ResultSet rs) {

		try {
			if (rs != null)
				rs.close();
		} catch (Exception e) {
			logger.error("Error closing result set", e);
		}
	}

	/**
	 * Return the long value in the first column of the first row of a SQL
	 * query. The statement and result set opened here are closed; the
	 * connection is left open.
	 * 
	 * @param conn
	 *            a connection
	 * @param myQuery
	 *            a SQL query returning a count
	 * @return the value of the first column of the first row
	 */
	public static long getQueryCount(Connection conn, String myQuery) throws SQLException {
		long count = 0;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(myQuery);
			// The result of next() is not checked here, unlike getQueryCountNoThrow. A query with
			// no rows reaches getLong without a current row instead of yielding 0. A SQL NULL
			// value gives 0.
			rs.next();
			count = rs.getLong(1);
		}
		/* clean up */
		finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		return count;
	}

	/**
	 * Return the first column of the first row of a SQL query as a BigDecimal.
	 * The statement and result set opened here are closed; the connection is
	 * left open.
	 * 
	 * @param conn
	 *            a connection
	 * @param myQuery
	 *            a SQL query
	 * @return the BigDecimal result if exists, null if none
	 */
	public static BigDecimal getQueryResultAsBigDecimal(Connection conn, String myQuery) throws SQLException {
		BigDecimal count = null;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(myQuery);
			if (rs.next()) {
				// getBigDecimal gives null for SQL NULL, so a null return means either no rows or
				// a NULL first column.
				count = rs.getBigDecimal(1);
			}
		}
		/* clean up */
		finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		return count;
	}

	/**
	 * Get the count of a query. Returns 0 if the query returns no rows.
	 * SQLExceptions are passed on to the caller. The statement and result set
	 * opened here are closed; the connection is left open.
	 * 
	 * @param conn
	 *            the passed in connection
	 * @param myQuery
	 *            the query to count
	 * @return the count of the query
	 */
	public static long getQueryCountNoThrow(Connection conn, String myQuery) throws SQLException {
		long count = 0;
		Statement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(myQuery);
			if (rs.next()) {
				// Returns 0 both for an empty result and for a SQL NULL first column, so the two
				// cases cannot be told apart.
				count = rs.getLong(1);
			}
		}
		/* clean up */
		finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		return count;
	}

	/**
	 * Execute the passed-in SQL update. This handles the case where the string
	 * passed in is actually multiple MS SQL updates (the delimiter in this case
	 * is GO).
	 * 
	 * @param conn
	 *            the connection
	 * @param sql
	 *            one or more SQL statements
	 */
	public static void executeUpdate(Connection conn, String sql) throws SQLException {
		Statement stmt = null;
		// The script is split before any statement is created. A blank script splits into nothing
		// and executes nothing.
		String[] sql2 = splitSqlOnGo(sql);
		try {
			stmt = conn.createStatement();
			for (String s : sql2) {
				// Parts run in order on one Statement. A failing part stops the rest, and parts
				// already run are not undone here.
				stmt.execute(s);
			}
		}
		/* clean up */
		finally {
			closeNoThrow(stmt);
		}
	}

	/**
	 * Splits a script on lines starting with GO and drops empty parts.
	 * 
	 * @param sql
	 *            the script
	 * @return the trimmed, non-empty statements
	 */
	protected static String[] splitSqlOnGo(String sql) {
		// With (?m), ^ matches at every line start. A separator is GO (any case, extra O's
		// allowed) followed directly by one or more line breaks. So "a\nGO\nb" splits into "a\n"
		// and "b". A GO on the last line with no line break after it, or with trailing spaces, is
		// not a separator and stays in the text.
		String[] statements = sql.split("(?m)^\\b[gG][oO]+[\\r\\n]+");
		List<String> list = new ArrayList<String>();
		for (String cur : statements) {
			// Trimming first lets parts left by consecutive GO lines or surrounding blank lines be
			// dropped.
			if (!StringHelper.isEmptyOrWhitespace(cur.trim())) {
				list.add(cur.trim());
			}
		}
		return list.<String> toArray(new String[list.size()]);
	}

	/**
	 * Execute the passed-in SQL update. This does not handle the case where the
	 * string passed in is actually multiple MS SQL updates (the delimiter in
	 * this case is GO). It will only execute a single update. The statement
	 * opened here is closed; the connection is left open.
	 * 
	 * @param conn
	 *            the connection
	 * @param sql
	 *            a SQL statement
	 * @return the number of rows updated
	 */
	public static int executeUpdateWithCount(Connection conn, String sql) throws SQLException {
		Statement stmt = null;
		int updateCount = 0;
		try {
			stmt = conn.createStatement();
			updateCount = stmt.executeUpdate(sql);
		}
		/* clean up */
		finally {
			closeNoThrow(stmt);
		}
		return updateCount;
	}

	/**
	 * This method is just like executeUpdate except that it swallows any
	 * SQLException. Such exceptions will be logged at the debug level with a
	 * log4j logger.
	 * 
	 * @param conn
	 *            the connection
	 * @param sql
	 *            one or more SQL statements
	 */
	public static void executeUpdateNoThrow(Connection conn, String sql) {
		try {
			executeUpdate(conn, sql);
		} catch (SQLException ex) {
			// The guard skips building the message. With debug logging off, a failure leaves no
			// trace at all.
			if (logger.isDebugEnabled()) {
				logger.debug("executeUpdateNoThrow threw an exception executing the query '" + sql + "'", ex);
			}
		}
	}

	/**
	 * Check to see if a connection is still alive. This makes a query to the
	 * database.
	 * 
	 * @param conn
	 *            the connection
	 * @return true if alive, false if not
	 */
	public static boolean isConnectionAlive(Connection conn) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		// A closed connection is reported dead without sending a query. Any SQLException from
		// isClosed itself still reaches the caller.
		boolean alive = !conn.isClosed();
		try {
			if (alive) {
				try {
					stmt = conn.createStatement();
					rs = stmt.executeQuery("SELECT 1");
					alive = rs.next();
				} catch (SQLException ex) {
					// Only failures of the probe query become false.
					alive = false;
				}
			}
		} finally {

			// The connection is passed as null so the caller's connection is left open.
			closeNoThrow(rs, stmt, null);
		}
		return alive;
	}

	/**
	 * Create and fill a JDBC prepared statement with an arbitrary number of
	 * parameters. The parameters are bound in the order they are passed into
	 * the varargs parameter. See {@link #fillPreparedStatement} for the
	 * supported parameter types.
	 * 
	 * @param conn
	 *            a non-null Connection
	 * @param sql
	 *            a non-null, non-empty, valid, prepared statement in '?'
	 *            notation
	 * @param parms
	 *            the Objects which will become the contents of the
	 *            statement's parameters
	 * @return a filled PreparedStatement
	 * @throws SQLException
	 */
	public static PreparedStatement createPreparedStatement(Connection conn, String sql, Object... parms)
			throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		fillPreparedStatement(ps, parms);
		return ps;
	}

	/**
	 * Fill a JDBC prepared statement with an arbitrary number of parameters.
	 * The parameters are bound in the order they are passed into the varargs
	 * parameter. It is up to the caller to ensure that the number of
	 * parameters matches the prepared statement.
	 * 
	 * <p />
	 * Supported parameter types (other types throw an
	 * IllegalArgumentException):
	 * <li>null (bound via setNull as INTEGER)
	 * <li>String
	 * <li>java.sql.Timestamp
	 * <li>Integer, Long, Short, Byte
	 * <li>Boolean
	 * <li>Float, Double
	 * <li>BigDecimal
	 * <li>java.sql.Blob
	 * <li>Oid (bound as its long value)
	 * <li>byte[]
	 * 
	 * @param ps
	 *            a valid PreparedStatement in '?' notation
	 * @param parms
	 *            the Objects which will become the contents of the
	 *            statement's parameters
	 * @throws SQLException
	 */
	public static void fillPreparedStatement(PreparedStatement ps, Object... parms) throws SQLException {
		// JDBC parameter indexes start at 1.
		int index = 1;
		for (Object obj : parms) {
			if (obj == null) {
				// A null carries no type of its own, so every null is bound as INTEGER.
				ps.setNull(index++, Types.INTEGER);
			} else if (obj instanceof String) {
				ps.setString(index++, (String) obj);
			} else if (obj instanceof java.sql.Timestamp) {
				ps.setTimestamp(index++, (java.sql.Timestamp) obj);
			} else if (obj instanceof Integer) {
				ps.setInt(index++, (Integer) obj);
			} else if (obj instanceof Long) {
				ps.setLong(index++, (Long) obj);
			} else if (obj instanceof Short) {
				ps.setShort(index++, (Short) obj);
			} else if (obj instanceof Byte) {
				ps.setByte(index++, (Byte) obj);
			} else if (obj instanceof Boolean) {
				ps.setBoolean(index++, (Boolean) obj);
			} else if (obj instanceof Float) {
				ps.setFloat(index++, (Float) obj);
			} else if (obj instanceof Double) {
				ps.setDouble(index++, (Double) obj);
			} else if (obj instanceof BigDecimal) {
				ps.setBigDecimal(index++, (BigDecimal) obj);
			} else if (obj instanceof Blob) {
				ps.setBlob(index++, (Blob) obj);
			} else if (obj instanceof Oid) {
				ps.setLong(index++, ((Oid) obj).longValue());
			} else if (obj instanceof byte[]) {
				ps.setBytes(index++, (byte[]) obj);
			} else {
				// The index in the message is the 1-based parameter position.
				throw new IllegalArgumentException("Object of type "
						+ obj.getClass().getSimpleName()
						+ " at index " + index + " is not a supported statement parameter");
			}
		}

	}

	/**
	 * Makes an object safe for use in SQL. A java.lang.String is wrapped as a
	 * national string literal (N'...') with single quotes doubled; any other
	 * object's toString value has its single quotes doubled but is not quoted.
	 * 
	 * <p/>
	 * Illustration: the String "This is Bill's Place" becomes:
	 * 
	 * <pre>
	 * 
	 *      N'This is Bill''s Place'
	 * </pre>
	 * 
	 * If the object passed in is null, null is returned.
	 * 
	 * @param obj
	 *            the object to scrub
	 * @return the scrubbed value, or null if obj is null
	 */
	public static String makeSafeString(Object obj) {
		return makeSafeNullableString(obj, true);
	}

	/**
	 * Makes an object safe for use in SQL. A java.lang.String is wrapped as a
	 * national string literal (N'...') with single quotes doubled; any other
	 * object's toString value has its single quotes doubled but is not quoted.
	 * 
	 * <p/>
	 * If the object passed in is null then the string "NULL" (without quotes)
	 * is returned.
	 * 
	 * @param obj
	 *            the object to scrub
	 * @return the scrubbed value, or "NULL" if obj is null
	 */
	public static String makeSafeNullableString(Object obj) {
		return makeSafeNullableString(obj, false);
	}

	/**
	 * Makes an object safe for use in SQL. A java.lang.String is wrapped as a
	 * national string literal (N'...') with single quotes doubled; any other
	 * object's toString value has its single quotes doubled but is not quoted.
	 * 
	 * @param obj
	 *            the object to scrub
	 * @param returnNull
	 *            if true, a null object gives null; otherwise the string "NULL"
	 * @return the scrubbed value
	 */
	private static String makeSafeNullableString(Object obj, boolean returnNull) {
		String result = null;
		if (obj != null) {
			if (obj instanceof String) {
				// The N prefix makes a national (Unicode) literal on SQL Server. Doubling quotes
				// keeps the text inside one literal: Bill's becomes N'Bill''s'.
				result = "N'" + obj.toString().replace("'", "''") + "'";
			} else {
				// Non-strings are not quoted, so numbers stay numeric literals. Any text in their
				// toString is emitted bare.
				result = obj.toString().replace("'", "''");
			}
		} else {
			result = returnNull ? null : "NULL";
		}
		return result;
	}

	/**
	 * Escape LIKE wildcard characters so they will search for the literal
	 * character. Without escaping, they have the following meaning:
	 * <ul>
	 * <li>to represent any string of zero or more characters: %</li>
	 * <li>to represent any single character: _</li>
	 * <li>to represent any character out of a set: '[' + chars / range + ']'.
	 * ie: '[abc]', '[a-z]'.
	 * </ul>
	 * 
	 * @param term
	 *            a possibly null String
	 * @param usingPreparedStatement
	 *            if false, single quotes are also escaped
	 * 
	 * @return term, with wildcard characters escaped, or null if term is null
	 */
	public static String makeSafeLIKEString(String term, boolean usingPreparedStatement) {
		String result = null;

		if (term != null) {

			// The bracket is escaped first. Otherwise the brackets added for % and _ would be
			// escaped again. Example: "5%_[" becomes "5[%][_][[]".
			result = term.replace("[", "[[]");
			result = result.replace("%", "[%]");
			result = result.replace("_", "[_]");

			// With a prepared statement the driver binds the quote itself, and doubling it would
			// search for two quotes.
			if (!usingPreparedStatement) {
				result = result.replace("'", "''");
			}
		}
		return result;
	}

	/**
	 * Converts a select statement to include the 'top' statement in the
	 * select statement. The 'top' statement allows you to limit the number
	 * of returned records from a query. Only MS SQL Server is handled; MySQL
	 * is rejected and other types are returned unchanged.
	 * 
	 * @param sql
	 *            The SELECT statement to be converted.
	 * @param dbType
	 *            The database type to create the query for.
	 * @param numberOfRowsToSelect
	 *            The number of rows to select.
	 * 
	 * @return The query statement with 'TOP' included.
	 */
	public static String convertSQLSelectQueryToSelectTopQuery(String sql, DBType dbType, int numberOfRowsToSelect) {
		// A null or empty query, or a row count of zero or less, is returned unchanged.
		if (!StringHelper.isEmpty(sql) && numberOfRowsToSelect > 0) {
			StringBuilder sb = new StringBuilder(sql.trim());
			String select = sb.substring(0, 6);
			if ("SELECT".equalsIgnoreCase(select)) {

				// TODO Add support for oracle and mysql statements
				if (DBType.MS_SQLSERVER_JTDS
						.equals(dbType) || DBType.MS_SQLSERVER.equals(dbType)) {
					String afterSelectString = sb.substring(6, sb.length()).trim();
					String first3chars = afterSelectString.substring(0, 3);
					// A query that already has TOP is returned unchanged.
					if (!"TOP".equalsIgnoreCase(first3chars)) {
						boolean isDistinct = false;
						if ("DIS".equalsIgnoreCase(first3chars)) {
							String distinct = afterSelectString.substring(0, 8).trim();
							if ("DISTINCT".equalsIgnoreCase(distinct)) {
								isDistinct = true;
								// TOP has to follow DISTINCT
								String lcString = sb.toString().toLowerCase();
								// The first "distinct" in the whole text is the keyword, because
								// it directly follows SELECT here.
								int distinctIdx = lcString.indexOf("distinct");
								// Example: "SELECT DISTINCT a FROM t" with 10 becomes "SELECT
								// DISTINCT TOP 10  a FROM t".
								sb.insert(distinctIdx + 8, " TOP " + numberOfRowsToSelect + " ");
								sql = sb.toString();
							}
						}
						if (!isDistinct) {
							// Add TOP after the SELECT
							sb.insert(7, " TOP " + numberOfRowsToSelect + " ");
							sql = sb.toString();
						}
					}
				} else if (DBType.MYSQL.equals(dbType)) {

					// Only MySQL is rejected. Every type other than SQL Server and MySQL gets the
					// query back unchanged.
					throw new UnsupportedOperationException("This method currently does not support MySQL.");
				}
			}
		}
		return sql;
	}

	/**
	 * Gets the string in the first column of the first row of a query. The
	 * statement and result set opened here are closed; the connection is left
	 * open.
	 * 
	 * @param conn
	 *            the connection to send the query
	 * @param myQuery
	 *            the literal, unprepared query
	 * @return the String in the first column of the first row, or null if
	 *         there are no rows
	 * @throws SQLException
	 */
	public static String getQueryString(Connection conn, String myQuery) throws SQLException {
		return getQueryString(conn, myQuery, null);
	}

	/**
	 * Overloaded to allow a named column.
	 * 
	 * @param conn
	 *            the connection to send the query
	 * @param myQuery
	 *            the literal, unprepared query
	 * @param columnName
	 *            the name of the column with the result you expect, or null
	 *            for the first column
	 * @return the String from the first row, or null if there are no rows
	 * @throws SQLException
	 */
	public static String getQueryString(Connection conn, String myQuery, String columnName) throws SQLException {
		String result = null;
		Statement stmt = null;
		ResultSet rs = null;
		/* get the result */
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery(myQuery);
			if (rs.next()) {
				if (columnName == null) {
					result = rs.getString(1);
				} else {
					// A named column is looked up by label in the first row only.
					result = rs.getString(columnName);
				}
			}

		} finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		return result;
	}

	/**
	 * Returns a JDBC escape timestamp literal from a Timestamp object. The
	 * resulting string will look like this: <br>
	 * <code>
	 * {ts '2002-01-01 15:22:33.012'}
	 * </code>
	 * <br>
	 * The time is in 24-hour notation; trailing zeros of the milliseconds are
	 * dropped.
	 * 
	 * @param t
	 *            the java.sql.Timestamp to display in the JDBC escape format
	 * @return a JDBC escape timestamp literal representation of t
	 */
	public static String makeTimestampSQLString(Timestamp t) {
		StringBuilder sb = new StringBuilder("{ts '");
		// The calendar uses the JVM default time zone, so the literal shows local wall-clock time.
		Calendar cal = Calendar.getInstance();
		cal.setTime(t);
		// MONTH is zero-based, hence the +1. The year is not padded.
		sb.append(cal.get(Calendar.YEAR) + "-" + twoDigit(cal.get(Calendar.MONTH) + 1) + "-"
				+ twoDigit(cal.get(Calendar.DAY_OF_MONTH)) + " " + twoDigit(cal.get(Calendar.HOUR_OF_DAY)) + ":"
				+ twoDigit(cal.get(Calendar.MINUTE)) + ":" + twoDigit(cal.get(Calendar.SECOND)) + "."
				+ milliDigit(cal.get(Calendar.MILLISECOND)));
		sb.append("'}");
		return sb.toString();
	}

	/**
	 * Pads only values below 10. Example: 7 gives "07", 15 gives "15".
	 */
	private static String twoDigit(int i) {
		if (i < 10) {
			return "0" + i;
		}
		return "" + i;
	}

	/**
	 * Formats milliseconds as a fraction of a second without trailing zeros.
	 */
	private static String milliDigit(int i) {
		// Zero milliseconds give an empty fraction, so the literal ends in a bare point, as in
		// "15:22:33.".
		if (i == 0) {
			return "";
		} else if (i < 10) {
			// Example: 5 ms gives "005", i.e. .005 seconds.
			return "00" + i;
		} else if (i < 100) { // 10 or 40 -> .01 or .04
			if (i % 10 == 0) {
				return "0" + (i / 10);
			} else {
				return "0" + i;
			}
		} else { // 100 or 410 -> .1 or .41
			if (i % 100 == 0) {
				// Each step drops trailing zeros. Examples: 100 gives "1", 410 gives "41", 412
				// gives "412".
				return "" + (i / 100);
			} else if (i % 10 == 0) {
				return "" + (i / 10);
			} else {
				return "" + i;
			}
		}
	}

	/**
	 * Return a List of a List of Objects given a query. At the top level, each
	 * entry represents a row of a ResultSet, and the List at that position
	 * holds the row's column values as returned by getObject.
	 * 
	 * @param conn
	 *            the Connection to use for pulling the ResultSet of the query
	 * @param query
	 *            the query to send to the server for getting data
	 * @return the rows of the query, or an empty list if the connection is null
	 *         or the query is empty
	 * @throws SQLException
	 */
	public static List<List<Object>> getResultSetAsList(Connection conn, String query) throws SQLException {
		List<List<Object>> resultList = new ArrayList<List<Object>>();
		// A null connection or a blank query returns an empty list without touching the database.
		if ((conn != null) && !StringHelper.isEmptyOrWhitespace(query)) {
			Statement stmt = null;
			ResultSet rs = null;
			try {
				stmt = conn.createStatement();
				rs = stmt.executeQuery(query);
				while (rs.next()) {
					ResultSetMetaData rsmd = rs.getMetaData();
					ArrayList<Object> colList = new ArrayList<Object>(rsmd.getColumnCount());
					for (int i = 1; i <= rsmd.getColumnCount(); i++) {
						// Values are whatever Java type the driver maps each column to. SQL NULL
						// becomes a null element.
						colList.add(rs.getObject(i));
					}
					resultList.add(colList);
				}
			} finally {

				closeNoThrow(rs, stmt, null);

			}
		}
		return resultList;
	}

}
