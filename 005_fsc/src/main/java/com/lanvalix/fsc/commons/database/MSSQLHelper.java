package com.lanvalix.fsc.commons.database;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.Hex;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * SQLHelper derivative for Microsoft SQL Server default driver.
 *
 */
public class MSSQLHelper extends SQLHelper {

	private static final Logger logger = Logger.getLogger(MSSQLHelper.class);
	
	/**
	 * Earliest date that the MSSQL server can handle.
	 */
	public static final Timestamp EARLIEST_MSSQL_SERVER_DATE  = TimestampHelper.makeTimestamp(1753, 0, 1, 0, 0, 0);

	/**
	 * Latest date that the MSSQL server can handle.
	 */
	public static final Timestamp LATEST_MSSQL_SERVER_DATE    = TimestampHelper.makeTimestamp(9999, 11, 31, 23, 59, 59);
	
	
	/**
	 * Constant for use if problem obtaining version.
	 */
	public static final int SQL_SERVER_UNKNOWN = -1;
	
	/**
	 * Version 1 is MSDE/2000
	 */
	public static final int SQL_SERVER_2000 = 1;
	
	/**
	 * Version 2 is SQL Server 2005
	 */
	public static final int SQL_SERVER_2005 = 2;
	
	/**
	 * Version 3 is SQL Server 2008
	 */
	public static final int SQL_SERVER_2008 = 3;
	
	/**
	 * Constant for Developer edition of Server
	 */
	public static final String SQL_DEVELOPER_EDITION 	= "Developer Edition";

	/**
	 * Constant for 64-bit Developer edition of Server
	 */
	public static final String SQL_DEVELOPER_EDITION_64_BIT 	= SQL_DEVELOPER_EDITION + " (64-bit)";

	
	/**
	 * Constant for version of MSDE
	 */
	public static final String SQL_DESKTOP_ENGINE 	= "Desktop Engine";

	/**
	 * Constant for version of Server
	 */
	public static final String SQL_ENTERPRISE_EDITION = "Enterprise Edition";

	/**
	 * Constant for version of Server
	 */
	public static final String SQL_ENTERPRISE_EVAL_EDITION = "Enterprise Evaluation Edition";
	
	/**
	 * Constant for version of SQL Express prior to 2005.
	 */
	public static final String SQL_PERSONAL_EDITION = "Personal Edition";
	
	/**
	 * Constant for version of Server
	 */
	public static final String SQL_STANDARD_EDITION = "Standard Edition";

	/**
	 * Constant for version of SQL Express 2005
	 */
	public static final String SQL_EXPRESS_EDITION = "Express Edition with Advanced Services";
	
	/**
	 * Constant for SQL Server recovery mode.
	 */
	public static final String DB_RECOVERY_SIMPLE = "SIMPLE";
	
	public static final String DB_RECOVERY_FULL = "FULL";
	
	/**
	 * Constant for FOREIGN KEY
	 */
	private static final String XTYPE_FOREIGN_KEY = "F";
	/**
	 * Constant for CHECK 
	 */
	private static final String XTYPE_CHECK_CONSTRAINT = "C";
	/**
	 * Constant for DEFAULT 
	 */
	private static final String XTYPE_DEFAULT_CONSTRAINT = "D";

	
	/**
	 * Constant for SQL Server sysobjects xtype in stored functions.
	 * FN: sQL scalar function, IF: In-lined table-function, TF: Table function
	 */
	private static final String XTYPE_FUNCTION_SCALAR = "FN";
	private static final String XTYPE_FUNCTION_INLINE_TABLE = "IF";
	private static final String XTYPE_FUNCTION_TABLE = "TF";

	/**
	 * Constant for SQL Server sysobjects xtype for procedure.
	 */
	private static final String XTYPE_PROC = "P";

	/**
	 * Constant for SQL Server sysobjects xtype for trigger.
	 */
	private static final String XTYPE_TRIGGER = "TR";

	/**
	 * Constant for SQL Server sysobjects xtype for table.
	 */
	private static final String XTYPE_TABLE = "U";

	/**
	 * Constant for SQL Server sysobjects xtype for view.
	 */
	private static final String XTYPE_VIEW = "V";
	
	/**
	 * SQL Server error code returned when permission is denied.
	 */
	public static final int  SQL_SERVER_ERROR_PERMISSION_DENIED = 15247;
	
	
	/**
	 * The class has only static methods and is never instantiated.
	 */
	private MSSQLHelper() {
		super();
	}
		
	
	/**
	 * Requires SA Connection!
     * If the recovery mode for the database is FULL, change it to SIMPLE.
     *
     * @return true if the recovery mode was FULL and has been changed to SIMPLE; false otherwise.
	 * @param saConn SA Connection.
	 * @param dbName Database name.
	 * @throws SQLException on failure.
	 */
	public static boolean changeToSimpleRecovery(Connection saConn, String dbName) throws SQLException {
		boolean result = false;
		
		String recoveryMode = MSSQLHelper.getRecoveryMode(saConn, dbName);

		// Only FULL is switched. SIMPLE, BULK_LOGGED, or a null mode for an unknown database leave
		// the database as it is and return false.
		if (DB_RECOVERY_FULL.equals(recoveryMode)) {
			// If the ALTER below throws, the exception propagates, so true is only returned after
			// the switch succeeded.
			result = true;
			MSSQLHelper.setRecoveryMode(saConn, dbName, MSSQLHelper.DB_RECOVERY_SIMPLE);
		}



		return result;
	}
	
	
	/**
	 * This method gets the current server time. For MSSQL Server, this method
	 * invokes getDate().
	 * 
	 * @param conn Database connection to use.
	 * @return The current server time as a Timestamp.
	 * @throws SQLException on SQL error.
	 */
	public static Timestamp getDatabaseServerTime(Connection conn) throws SQLException {
		Statement stmt    = null;
		Timestamp resultTime = null;
		ResultSet rs    = null;

		try {
			stmt = conn.createStatement();
			String sql = "SELECT getDate() AS Date";
			sql = conn.nativeSQL(sql);
			rs = stmt.executeQuery(sql);

			if (rs.next()) {
				resultTime = rs.getTimestamp(1);
			}
		} finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}

		// The result is null if the query returned no row. getDate() gives the server's local
		// time.
		return resultTime;
	}

	/**
	 * The method getRecoveryMode gets the database Recovery Mode for
	 * the database.
	 *
	 * @return recoveryMode Name of Recovery Mode sting.
	 * @throws SQLException
	 */
	public static String getRecoveryMode(Connection saConn, String dbName) throws SQLException {
		String result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			String query = "SELECT DATABASEPROPERTYEX(?, N'RECOVERY')";
			stmt = saConn.prepareStatement(query);
			stmt.setString(1, dbName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// DATABASEPROPERTYEX gives NULL for a name that is not a database, so the result
				// is null then.
				result = rs.getString(1);
			}
		} finally {
			closeNoThrow(rs, stmt, null);
		}

		return result;
	}

	/**
	 * Gets the default schema name of a SQL user.
	 * @param saConn SA connection.
	 * @param user Name of the SQL user.
	 * @return The default schema name, or null if the user was not found.
	 * @throws SQLException on SQL error.
	 */
	public static String getDefaultSchemaName(Connection saConn, String user) throws SQLException {
		String result = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;

		try {
			// The base query only lists principals of type 'S', which are SQL users. Any other
			// kind of user name therefore gives null, and only the first matching row is used.
			String query = QUERY_GET_DEFAULT_SCHEMA_NAMES + " AND name = ?";
			stmt = saConn.prepareStatement(query);
			stmt.setString(1, user);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getString("default_schema_name");
			}
		} finally {
			closeNoThrow(rs, stmt, null);
		}

		return result;
	}

	/**
	 * Sets the database Recovery Mode for the database to the given recoveryMode.
	 * @throws SQLException
	 */
	public static void setRecoveryMode(Connection saConn, String dbName, String recoveryMode) throws SQLException {

		Statement stmt = null;

		try {
			stmt = saConn.createStatement();
			// recoveryMode is appended as is and must be a recovery model keyword such as SIMPLE
			// or FULL. The database name is bracketed so names with spaces work.
			stmt.execute("ALTER DATABASE[" + dbName + "] SET RECOVERY " + recoveryMode);

		} finally {
			closeNoThrow(stmt);
		}
	}


	/**
	 * Sets MSSQL min and max memory and, if necessary, enables AWE configuration
	 * options for account with SA privileges.
	 * @param conn SA connection
	 * @param minMemoryMegs Memory in megabytes, 'm' characters are removed.
	 * 				Example: "512m".
	 * @param maxMemoryMegs Memory in megabytes, 'm' characters are removed.
	 *     			Invalid values cause the current MSSQL config values
	 *     			to be retained. Example: "512m".
	 * @return boolean denoting success
	 */
	public static boolean setSQLServerMemory (Connection conn, String minMemoryMegs, String maxMemoryMegs) {
		
		boolean success = false;
		Statement stmt    = null;
		ResultSet  rs     = null;
		
		int max = -1;
		int min = -1;		
		
		maxMemoryMegs = StringHelper.removeChars(maxMemoryMegs, 'm');
		minMemoryMegs = StringHelper.removeChars(minMemoryMegs, 'm');

		try {
			// max is parsed first. An unparsable min therefore leaves max set but min at -1, which
			// still fails the check below.
			max = Integer.parseInt(maxMemoryMegs);
			min = Integer.parseInt(minMemoryMegs);
		} catch (NumberFormatException nex) {
			// Just do nothing, the max and min variables remains as -1 
		}
		
		// Rules: max must be above zero, min must be zero or more, and min must be no larger than
		// max. For example, "0m"/"512m" is applied. "1024m"/"512m" or any unparsable value is only
		// logged, and the server keeps its settings.
		if ( max > 0 && min >= 0 && max >= min) {
			
			try {
				stmt = conn.createStatement();
	
				// If needed, first enable to modification of advanced configuration options
				if ("0".equals(getSQLServerConfigurationOption(conn, "show advanced option"))) {
					// getSQLServerConfigurationOption returns null on any error, which skips this
					// step. The sp_configure calls below then report the failure instead.
					stmt.executeUpdate("sp_configure 'show advanced option', 1");
					stmt.executeUpdate("RECONFIGURE");		
				}
				
				// If needed, enable AWE
				if (max >= 2048) {
					// A max of 2048 MB or more also turns on AWE. The setting, like the memory
					// values, takes effect with the RECONFIGURE below.
					stmt.executeUpdate("sp_configure 'awe enabled', 1");
				}
				
				// Set the Min/Max values
				stmt.executeUpdate("sp_configure 'max server memory', " + max);
				stmt.executeUpdate("sp_configure 'min server memory', " + min);
				stmt.executeUpdate("RECONFIGURE");
				// This line is reached only after every statement ran. If one fails part way,
				// earlier changes stay applied. In particular, 'show advanced option' may already
				// be 1 because of the RECONFIGURE above.
				success = true;
			} catch (SQLException ex) {
				// Error 15247 is logged without a stack trace, and any other SQLException is
				// logged with one. Neither is rethrown, so callers only see false.
				if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
					logger.error("Permission denied to configure SQL Server memory.");
				} else {
				logger.error("Could not configure SQL Server Memory", ex);
				}
			} finally {
				closeNoThrow(rs);
				closeNoThrow(stmt);
			}
		} else {
			logger.error("Invalid SQL Server memory configuration settings MIN: (" + minMemoryMegs + ") MAX: (" + maxMemoryMegs + ").  Retaining current configuration instead.");
		}
		
		return success;
	
	}


	/**
	 * Gets the configured SQL Server minimum memory.
	 * @param conn Database connection.
	 * @return The 'min server memory' configuration value, or null on failure.
	 */
	public static String getSQLServerMinMemory(Connection conn) {
		
		// If needed, first enable to modification of advanced configuration options
		if ("0".equals(getSQLServerConfigurationOption(conn, "show advanced option"))) {
			try {
				// This getter can change server configuration. It turns on 'show advanced option'
				// and leaves it on.
				executeUpdate (conn, "sp_configure 'show advanced option', 1");
				executeUpdate(conn, "RECONFIGURE");
			} catch (SQLException ex) {
				if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
					logger.error("Permission denied to access SQL Server configuration option 'show advanced option'.");
				} else {
					logger.error("Could not access SQL Server configuration option 'show advanced option'.", ex);
				}			
		}			
		}
		
		// Read even if enabling advanced options failed. Any error here is logged and gives null.
		return getSQLServerConfigurationOption (conn, "min server memory");
	}

	
	/**
	 * Gets the configured SQL Server maximum memory.
	 * @param conn Database connection.
	 * @return The 'max server memory' configuration value, or null on failure.
	 */
	public static String getSQLServerMaxMemory(Connection conn) {
		
		// If needed, first enable to modification of advanced configuration options
		if ("0".equals(getSQLServerConfigurationOption(conn, "show advanced option"))) {
			try {
				executeUpdate (conn, "sp_configure 'show advanced option', 1");
				executeUpdate(conn, "RECONFIGURE");
			} catch (SQLException ex) {
				if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
					logger.error("Permission denied to access SQL Server configuration option 'show advanced option'.");
				} else {
					logger.error("Could not access SQL Server configuration option 'show advanced option'.", ex);
				}			
		}			
		}
		
		return getSQLServerConfigurationOption (conn, "max server memory");
	}

	
	/**
	 * Gets a SQL Server configuration option value using sp_configure.
	 * @param conn Database connection.
	 * @param option Name of the configuration option.
	 * @return The config_value of the option, or null on failure.
	 */
	public static String getSQLServerConfigurationOption(Connection conn, String option) {
		
		String retValue  = null;
		Statement stmt    = null;
		ResultSet rs     = null;

		try {
			stmt = conn.createStatement();
			// sp_configure accepts a unique prefix of an option name, which is why 'show advanced
			// option' matches 'show advanced options'.
			rs = stmt.executeQuery ("sp_configure '" + option + "'");
			
			if (rs.next()) {
				// config_value is the configured value, which can differ from run_value until
				// RECONFIGURE runs. The result is null if no row matched or the query failed, and
				// this method never throws.
				retValue = rs.getString("config_value");
			}
		} catch (SQLException ex) {	
			if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
				logger.error("Permission denied to access SQL Server configuration option '" + option + "'.");
			} else {
				logger.error("Could not access SQL Server configuration option '" + option + "'.", ex);
			}
		} finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);			
		}

		return retValue;
	}
	
	
	/**
	 * Gets SQL Server product version.
	 * @param conn Database connection.
	 * @return Product version and level, or an error text on failure.
	 */
	public static String getSQLServerVersion (Connection conn) {
		
		String sqlVersion = "Error getting SQL Version.";
		Statement stmt    = null;
		ResultSet rs     = null;

		try {
			stmt = conn.createStatement();
			// Version and level are joined with no separator, so "9.00.3042.00" and "SP2" give
			// "9.00.3042.00SP2". On failure the error text is returned, so callers must not parse
			// the result as a version.
			rs = stmt.executeQuery(
					"SELECT CAST((SELECT serverproperty('productVersion')) AS NVARCHAR(100)) + CAST((SELECT serverproperty('productLevel')) AS NVARCHAR(100))");
			rs.next();
			sqlVersion = rs.getString(1);
		} catch (SQLException sex) {
			//Ignore error here...we don't really care if we can't get the version.
			logger.warn("Error getting SQL Version.", sex);
		} finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		
		return sqlVersion;
	}
	
	/**
	 * Gets the SQL Server major version as one of the SQL_SERVER_* constants.
	 * If there is an SQLException or unexpected value encountered, -1 is returned.
	 * @param conn Database connection.
	 * @return One of the SQL_SERVER_* constants.
	 */
	public static int getSQLServerMajorVersionNoThrow (Connection conn) {		
		return getSQLServerMajorVersionNoThrow(conn, null);	
	}
	
	public static int getSQLServerMajorVersionNoThrow (Connection conn, String versionOverride) {
		
		int result = SQL_SERVER_UNKNOWN;

		try {			
			// Any SQLException becomes SQL_SERVER_UNKNOWN with a warning.
			result = getSQLServerMajorVersion(conn, versionOverride);
		} catch (SQLException ex) {
			//Ignore error because we don't care if it fails here.
			logger.warn("Error getting SQL Version.", ex);
		}

		return result;
	}
	/**
	 * Gets the SQL Server major version as one of the SQL_SERVER_* constants.
	 * If there is an SQLException than an SQLException is thrown. If the result cannot
	 * be parsed as expected, the value -1 is returned.
	 * If an override is passed in, no SQL query is made to the database.
	 * @param conn Database connection.
	 * @return One of the SQL_SERVER_* constants.
	 * @throws SQLException 
	 */
	public static int getSQLServerMajorVersion (Connection conn) throws SQLException {

		return getSQLServerMajorVersion(conn, null);

	}	
	
	public static int getSQLServerMajorVersion (Connection conn, String versionOverride) throws SQLException {

		int result = SQL_SERVER_UNKNOWN;
		Statement stmt = null;
		ResultSet rset = null;
		
		// With an override the database is not queried.
		String productversion  = versionOverride;

		if (versionOverride==null)
		{
			try {			
				stmt = conn.createStatement();
	
				rset = stmt.executeQuery("SELECT serverproperty('productversion')");
				if (rset.next()) {
					productversion = rset.getString(1);
				} 
			} finally {
				closeNoThrow(rset);
				closeNoThrow(stmt);
			}
		}
		
		// Only the text before the first dot is used. "10.50.1600.1" gives 10 and so maps to
		// SQL_SERVER_2008, while "11.0.2100.60" maps to SQL_SERVER_UNKNOWN. A value with no dot is
		// also unknown.
		int index = productversion.indexOf(".");
		if (index != -1) {
			String versionToken = productversion.substring(0, index);					
			// A non-numeric prefix throws NumberFormatException. Neither this method nor the
			// NoThrow variant catches it.
			int majorVersion = Integer.parseInt(versionToken);
			
			switch (majorVersion) {
			  case 8:
				  result = SQL_SERVER_2000;
			      break;
			  case 9:
				  result = SQL_SERVER_2005;
			      break;
			  case 10:
				  result = SQL_SERVER_2008;
			      break;		
			  default:
				result = SQL_SERVER_UNKNOWN;
			}
		}

		return result;
	}
	
	/**
	 * Gets SQL Server edition.
	 * @param conn Database connection.
	 * @return The edition name, or an error text on failure.
	 */
	public static String getSQLServerEdition(Connection conn) {
		
		String sqlVersion = "Error getting SQL Edition.";
		Statement stmt    = null;
		ResultSet rs     = null;

		try {
			stmt = conn.createStatement();
			// The edition comes back as text such as "Standard Edition" or "Developer Edition
			// (64-bit)", in the form of the SQL_*_EDITION constants.
			rs = stmt.executeQuery("SELECT CAST((SELECT serverproperty('edition')) AS NVARCHAR(100))");
			rs.next();
			sqlVersion = rs.getString(1);
		} catch (SQLException sex) {
			//Ignore error here...we don't really care if we can't get the version.
			logger.warn("Error getting SQL Edition.", sex);
		} finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		
		return sqlVersion;
		
	}
	
    /**
     * Are we running MSDE?
     * @param conn Database connection.
     * @return true if the edition is the Desktop Engine.
     */
    public static boolean isRunningMSDE (Connection conn) {
    	// This is an exact comparison. The error text returned on failure never equals the
    	// constant, so a failed lookup gives false.
    	return SQL_DESKTOP_ENGINE.equals(getSQLServerEdition(conn));
    }
    
    
    /**
     * Determines if SQL version is SQL 2005 or more recent.  If SQL 2000/MSDE or prior versions
     * this will return false. An unknown version is assumed to be newer.
     * @param conn Database connection.
     * @return true if version is SQL 2005 or more recent.
     * @throws SQLException 
     */
    public static boolean isSQL2005OrNewer (Connection conn) throws SQLException {
        
    	int version = MSSQLHelper.getSQLServerMajorVersion(conn);
    	
    			    	
    	boolean result =  (version == SQL_SERVER_2005 || version == SQL_SERVER_2008);
    	
		// SQL_SERVER_UNKNOWN covers both major versions above 10 and unparsable values, and both
		// count as 2005 or newer.
		if (version == SQL_SERVER_UNKNOWN) {
			logger.error ("Found unexpected SQL product version, assuming newer than 2005.");
			result = true;
		}

    	return result;
    }
    
	/** 
     * Return the sum of all scan density values for database table indexes.
     * @param conn Database connection.
     * @param tableSchema Name of data table schema.
     * @return The sum of the scan density values.
     * @throws Exception if there is a problem running query.
     * 
     * A lower scandensity means a more fragmented file.
     * In case of index fragmentation, a higher logicalFragmentation and extentFragmentation means
     * a more fragmented file. If the indexDepth is higher than 1, the logicalFragmentation value is 
     * useless, as it only shows fragmentation of the lowest level of the index.
     * Indexes with a high indexDepth value or a low pageDensity value are more affected by updates.
     * 
     * 
     */
    public static long getSumOfScanDensity(Connection conn, String tableSchema) throws Exception {
    	List<FragResults> list = getIndexesAndFragPercent(conn, tableSchema);
    	
    	return FragResults.addTotalScanDensity(list);
    }
	
	/**
	 * In case of index fragmentation, a higher logicalFragmentation and extentFragmentation means
	 * a more fragmented file. If the indexDepth is higher than 1, the logicalFragmentation value is 
	 * useless, as it only shows fragmentation of the lowest level of the index.
	 * Indexes with a high indexDepth value or a low pageDensity value are more affected by updates.
	 * @param conn Database connection.
	 * @param tableSchema Name of database table schema.
	 * @return A list of tables with scan density values (and other information).
	 * @throws Exception if there is a problem running query.
	 */
	public static List<FragResults> getIndexesAndFragPercent(Connection conn, String tableSchema) throws Exception {


		// The text is rebuilt on every call because tableSchema is placed inside it. INSERT ...
		// EXEC fills #fraglist by column position, so its columns must keep the count and order of
		// the DBCC SHOWCONTIG TABLERESULTS output.
		final String QUERY_FRAG_INFO = new StringBuilder()
        .append(" SET NOCOUNT ON")
        .append(" CREATE TABLE #fraglist (")
        .append("   ObjectName CHAR (255),")
        .append("   ObjectId INT,")
        .append("   IndexName CHAR (255),")
        .append("   IndexId INT,")
        .append("   Lvl INT,")
        .append("   CountPages INT,")
        .append("   CountRows INT,")
        .append("   MinRecSize INT,")
        .append("   MaxRecSize INT,")
        .append("   AvgRecSize INT,")
        .append("   ForRecCount INT,")
        .append("   Extents INT,")
        .append("   ExtentSwitches INT,")
        .append("   AvgFreeBytes INT,")
        .append("   AvgPageDensity INT,")
        .append("   ScanDensity DECIMAL,")
        .append("   BestCount INT,")
        .append("   ActualCount INT,")
        .append("   LogicalFrag DECIMAL,")
        .append("   ExtentFrag DECIMAL)")
        .append(" DECLARE tables CURSOR FOR")
        .append(" SELECT name FROM dbo.sysobjects")
        .append(" WHERE name in ")
        .append("    (")
        .append("       SELECT table_name ")
        .append("       FROM information_schema.views")
        .append("       WHERE table_schema = '").append(tableSchema).append("'")
        .append("    ) ")
        .append("    OR name in")
        .append("    (")
        .append("       SELECT table_name  ")
        .append("       FROM information_schema.tables")
        .append("       WHERE table_schema = '").append(tableSchema).append("'")
        .append("    )")
        .append(" OPEN tables")
        .append(" DECLARE @tablename VARCHAR (128)")
        .append(" FETCH NEXT")
        .append("    FROM tables")
        .append("    INTO @tablename")
        .append(" WHILE @@FETCH_STATUS = 0")
        .append(" BEGIN")
        .append("    IF EXISTS(")
        .append("       SELECT 1 ")
        .append("       FROM dbo.sysobjects so JOIN dbo.sysindexes si on so.id = si.id  ")
        .append("       WHERE so.name = @tableName")
        .append("    )")
        .append("    BEGIN")
        .append("       INSERT INTO #fraglist ")
        .append("       EXEC ('DBCC SHOWCONTIG (''' + @tablename + ''') ")
        .append("          WITH FAST, TABLERESULTS, ALL_INDEXES, NO_INFOMSGS')")
        .append("    END")
        .append("   FETCH NEXT")
        .append("      FROM tables")
        .append("      INTO @tablename")
        .append(" END").toString();

	    String sql = null;

        Statement stmt = null;
        List<FragResults> results = new ArrayList<FragResults>();
        ResultSet rs = null;

        try {
        	// The batch creates the session temp table #fraglist and the cursor tables, fills the
        	// table from DBCC SHOWCONTIG and leaves both open. QUERY_GET_INDEXES and QUERY_CLEANUP
        	// can only see them because they run on this same connection.
        	sql = QUERY_FRAG_INFO;
            executeUpdate(conn, sql);

            stmt = conn.createStatement();

            // Reads the #fraglist filled by the batch above. Rows come out with the highest
            // defragmentation priority first, and ties are ordered by ascending scan density.
            sql = QUERY_GET_INDEXES;
            rs = stmt.executeQuery(sql);

            while (rs.next()) {
            	// ObjectName and IndexName are CHAR(255) columns, so values come back blank-padded
            	// to 255 characters and have to be trimmed.
            	String objectName	= rs.getString(1).trim();
            	String indexName	= rs.getString(2).trim();
            	long logicalFragmentation = rs.getLong(3);
            	long scanDensity 	= rs.getLong(4);
            	long pages 			= rs.getLong(5);
            	long defragmentPriority = rs.getLong(6);

            	FragResults fr = new FragResults(objectName, indexName, logicalFragmentation, scanDensity, pages, defragmentPriority);
            	results.add(fr);
            }
            if (logger.isDebugEnabled()) {
                logger.debug(FragResults.toString(results));
            }
        } catch (SQLException ex) {
        	// sql shows which step failed: the batch that fills #fraglist or the read through
        	// QUERY_GET_INDEXES. Rows already read are discarded.
        	throw new Exception("Problem getting information on index fragmentation. SQL: " + sql, ex);
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
            // Cleanup runs even when a step fails, so a later call on the same connection can
            // create #fraglist and declare the cursor again. It never throws, so an error here
            // cannot hide the exception being wrapped above.
            executeUpdateNoThrow(conn, QUERY_CLEANUP);
        }
        return results;
	}
	
	/**
	 * Drops all constraints, triggers, procedures, views, functions and tables owned by the
	 * specified user in the specified database.
	 * @param conn Active connection to database.
	 * @param userName Name of user owning the objects to be dropped.
	 * @param dbName Name of database to clean up.
	 * @throws SQLException thrown from JDBC methods.
	 */
	public static void emptyDatabase (Connection conn, String userName, String dbName) throws SQLException {
		
		//Force the connection to use the correct initial database.
		SQLHelper.executeUpdate(conn, "USE [" + dbName + "]");
		
		//DEPENDENT ON TABLE: Delete all check constraints.  If not,
		//constraints are attached to table and block deletion.
		dropDependentObjects(conn, userName, "ALTER TABLE {0} DROP CONSTRAINT {1}", XTYPE_CHECK_CONSTRAINT);

		//INDEPENDENT: Delete all triggers.
		dropObjects		  (conn, userName, "DROP TRIGGER ", XTYPE_TRIGGER);

		//INDEPENDENT: Delete all procedures.
		dropObjects		  (conn, userName, "DROP PROC ", XTYPE_PROC);
		
		//DEPENDENT ON TABLE: Delete foreign keys so referenced tables can be dropped.
		dropDependentObjects(conn, userName, "ALTER TABLE {0} DROP CONSTRAINT {1}", XTYPE_FOREIGN_KEY);

		//DEPENDENT ON TABLE: Delete default constraints.
		dropDependentObjects(conn, userName, "ALTER TABLE {0} DROP CONSTRAINT {1}", XTYPE_DEFAULT_CONSTRAINT);
		
		//DEPENDENT ON TABLE: Delete all views.
		dropObjects		  (conn, userName, "DROP VIEW ", XTYPE_VIEW);
		
		//DEPENDENT ON TABLE: Delete SQL Server functions.
		dropObjects       (conn, userName, "DROP FUNCTION ", XTYPE_FUNCTION_SCALAR);
		// Each function xtype is listed and dropped separately because getObjectList filters on
		// one xtype at a time.
		dropObjects       (conn, userName, "DROP FUNCTION ", XTYPE_FUNCTION_INLINE_TABLE);
		dropObjects       (conn, userName, "DROP FUNCTION ", XTYPE_FUNCTION_TABLE);

		//DEPENDENT ON VIEWS: Delete tables.
		dropObjects		  (conn, userName, "DROP TABLE ", XTYPE_TABLE);

	}
	
	
	/**
	 * Drops objects given an xtype and a user name. (e.g. type: 'P' means procedure)
	 * @param conn Active connection to database.
	 * @param userName Name of user owning the objects.
	 * @param sql SQL string that is common to drop type (e.g. "DROP PROC ").
	 * @param type Type of object to be deleted (e.g. "P" for procedure).
	 * @throws SQLException This is thrown from JDBC calls.
	 */
	private static void dropObjects(Connection conn, String userName, String sql, String type) throws SQLException {

		Statement stmt = null;
		String name    = null;

		try {
			stmt = conn.createStatement();

			// The whole name list is read, and its result set closed, before the first drop runs.
			List<String> triggerNames = getObjectList(conn, userName, type);

			Iterator<String> iter = triggerNames.iterator();

			while (iter.hasNext()) {
				name = iter.next();
				stmt.execute(sql + " " + name);
			}
		} catch (SQLException ex) {
			// name holds the object being dropped when the error occurred, or null if listing
			// failed. Drops that already ran are not undone here.
			throw new SQLException ("Error deleting object of type " + type + " and name " + name, ex);
		} finally {
			closeNoThrow(stmt);
		}
	}

	
	/**
	 * Drops objects dependent on other associated parent objects given an xtype and a user name. (e.g. type: 'F' means foreign key).
	 * This is like the dropObjects() but it's more complicated because we must get the parent in order to perform the drop
	 * command.
	 * @param conn Active connection to database.
	 * @param userName Name of user owning the objects.
	 * @param sql SQL string to drop-- uses a MessageFormat string with args (parentTable, constraint) (e.g.
	 * "ALTER TABLE {0} DROP CONSTRAINT {1}").
	 * @param type Type of object to be deleted (e.g. "F" for foreign key).
	 * @throws SQLException This is thrown from JDBC calls.
	 */
	private static void dropDependentObjects(Connection conn, String userName, String sql, String type) throws SQLException {

		PreparedStatement parentFinder = null;
		
		String parentFinderSQL = 
			"SELECT parentsList.name AS parentName " +
			"FROM Sysobjects AS parentsList, " +
			" Sysobjects AS childList " +
			"WHERE parentsList.id = childList.parent_obj " + //link parent obj id to child id.
			"AND childList.name = ?";
		
		ResultSet rs = null;
		Statement stmt = null;
		String   name = null;

		try {
			stmt = conn.createStatement();
			// Prepared once and rebound for every dependent object.
			parentFinder = conn.prepareStatement(parentFinderSQL);

			List<String> triggerNames = getObjectList(conn, userName, type);

			Iterator<String> iter = triggerNames.iterator();

			while (iter.hasNext()) {
				name = iter.next();
				
				parentFinder.setString(1, name); //bind-name of the dependent object.
				
				try {
					rs = parentFinder.executeQuery();
					// When no parent row is found, the object is skipped without an error.
					if (rs.next()) {
						// MessageFormat puts the parent table at {0} and the dependent object at
						// {1}. It treats single quotes in the pattern as quoting, so a pattern
						// passed here must not contain unescaped quotes.
						String[] args = {rs.getString("parentName"), name};
						stmt.execute(MessageFormat.format(sql, (Object[]) args));
					}
				} finally {
					// Each result set is closed before the statement is rebound and run for the
					// next name.
					closeNoThrow(rs);
				}
			}
		} catch (SQLException ex) {
			throw new SQLException ("Error deleting dependent object of type " + type + " and name " + name, ex);
		} finally {
			closeNoThrow(stmt);
			closeNoThrow(parentFinder);
		}
	}
	

	/**
	 * Gets list of object names for an xtype. For lists of values for xtype see SQL Server Books Online: sysobjects.
	 * @param conn SQL connection object.
	 * @param userName Name of user owning the objects.
	 * @param xtype xtype to filter records by.
	 * @return List of objects of a given xtype.
	 * @throws SQLException This is thrown from ResultSet methods.
	 */
	private static List<String> getObjectList(Connection conn, String userName, String xtype) throws SQLException {
		
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// USER_ID yields NULL for an unknown user name, and uid = NULL matches no row. An unknown
		// owner therefore gives an empty list, and nothing is dropped. ORDER BY name keeps the
		// drop order the same between runs.
		String sql = "SELECT name FROM Sysobjects WHERE xtype = ? AND uid = USER_ID(?) " +
			"ORDER BY name";
		List<String> result = new ArrayList<String>();
		
		
		try {
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, xtype);
			stmt.setString(2, userName);
			rs = stmt.executeQuery();
			
			//Load list
			while (rs.next()) {
				result.add(rs.getString("name"));
			}
		} catch (SQLException ex) {
			throw new SQLException ("Error getting sysobjects of type " + xtype, ex);
		} finally {
			closeNoThrow(rs);
			closeNoThrow(stmt);
		}
		
		return result;
	}
		

	/**
	 * This method executes the command to lock and rebuild the index specified.
	 * 
	 * @param conn Database connection.
	 * @param objectName Name of data table.
	 * @param indexName Name of index to rebuild.
	 * @throws Exception if there is a problem running query.
	 */
	public static void lockTableAndRebuildIndex(Connection conn, String objectName, String indexName) throws Exception {
		final String QUERY_LOCK_REINDEX_P1 = "DBCC DBREINDEX('";
		final String QUERY_LOCK_REINDEX_P2 = "', '";
		final String QUERY_LOCK_REINDEX_P3 = "', 0) WITH NO_INFOMSGS";

		String sql = null;
		try {
			logger.info("Start Rebuild Index on table: " + objectName + " and index: " + indexName);
			// Example: "DBCC DBREINDEX('Orders', 'PK_Orders', 0) WITH NO_INFOMSGS". A fill factor
			// of 0 keeps the fill factor each index was created with.
			sql = QUERY_LOCK_REINDEX_P1 + objectName + QUERY_LOCK_REINDEX_P2 + indexName + QUERY_LOCK_REINDEX_P3;
			executeUpdate(conn, sql);
			logger.info("Done Rebuild Index on table: " + objectName + " and index: " + indexName);
		} catch (SQLException ex) {
			throw new Exception("Unable to lock and reindex. SQL: " + sql, ex);
		}
	}

	/**
	 * Use for entering a literal Timestamp into a database. All time information is truncated
	 * to the second.
	 * <b>This is a SQL Server specific</b> timestamp literal.
	 * If the value is null, null is returned.
	 * If the Timestamp is before the earliest date accepted by Microsoft SQL Server, the earliest
	 * Microsoft SQL Server date is substituted for the reminder of this literal processing.
	 * If the Timestamp is after the latest date accepted by Microsoft SQL Server, the latest
	 * Microsoft SQL Server date is substituted for the reminder of this literal processing.
	 *
	 * @param timeStamp Timestamp to convert to format to enter as a literal in the database.
	 * @return literalTimeStamp format to enter as a literal in the database.
	 */
	public static String makeLiteralForDatabase(Timestamp timeStamp) {
		return makeLiteralForDatabase(timeStamp, true);
	}

	/**
	 * Use for entering a literal Timestamp into a database.
	 * <b>This is a SQL Server specific</b> timestamp literal.
	 * If the value is null, null is returned.
	 * If the Timestamp is before the earliest date accepted by Microsoft SQL Server, the earliest
	 * Microsoft SQL Server date is substituted for the reminder of this literal processing.
	 * If the Timestamp is after the latest date accepted by Microsoft SQL Server, the latest
	 * Microsoft SQL Server date is substituted for the reminder of this literal processing.
	 *
	 * @param timeStamp Timestamp to convert to format to enter as a literal in the database.
	 * @param truncateToSec whether or not to truncate the time information to seconds.
	 * @return literalTimeStamp format to enter as a literal in the database.
	 */
	public static String makeLiteralForDatabase(Timestamp timeStamp, boolean truncateToSec) {
				
		String result = null;
		
		if (timeStamp != null) {
			
			// The calendar uses the JVM default time zone, so the literal shows the instant as
			// local wall-clock time.
			GregorianCalendar cal = new GregorianCalendar();
			// Values outside the server's datetime range are clamped. For example, a timestamp in
			// the year 1700 becomes 1753-01-01 00:00:00.000. Because of this the year always has
			// four digits and needs no padding.
			if (timeStamp.before(EARLIEST_MSSQL_SERVER_DATE)) {
				cal.setTime(EARLIEST_MSSQL_SERVER_DATE);				
			} else if (timeStamp.after(LATEST_MSSQL_SERVER_DATE)) {
				cal.setTime(LATEST_MSSQL_SERVER_DATE);				
			} else {
				cal.setTime(timeStamp);
			}
			
			// {ts '...'} is the JDBC timestamp escape, which the driver turns into SQL Server
			// syntax.
			StringBuffer buf = new StringBuffer("{ts '");
			
			// Add the year.
			int tempInt = cal.get(Calendar.YEAR);
			buf.append(tempInt + "-");
		
			// Add the month (+ 1 since January is 0)
			tempInt = cal.get(Calendar.MONTH) + 1;
			buf.append((tempInt < 10 ? "0" : "") + tempInt + "-");
		
			// Add the date
			tempInt = cal.get(Calendar.DAY_OF_MONTH);
			buf.append((tempInt < 10 ? "0" : "") + tempInt + " ");
		
			// Add the hours.
			tempInt = cal.get(Calendar.HOUR_OF_DAY);
			buf.append((tempInt < 10 ? "0" : "") + tempInt + ":");
		
			// Add the minutes.
			tempInt = cal.get(Calendar.MINUTE);
			buf.append((tempInt < 10 ? "0" : "") + tempInt + ":");
		
			// Add the seconds.
			tempInt = cal.get(Calendar.SECOND);
			buf.append((tempInt < 10 ? "0" : "") + tempInt + ".");
			
			//Add the milliseconds, unless we're explicitly truncating at seconds.
			if (!truncateToSec) {
				tempInt = cal.get(Calendar.MILLISECOND);
			} else {
				tempInt = 0; //Not elegant, but gets the trick done.
			}
			// Milliseconds are padded to three digits: 7 gives "007" and 45 gives "045". A full
			// result looks like {ts '2008-03-05 09:07:02.000'}.
			buf.append((tempInt < 100 ? "0" : "") + (tempInt < 10 ? "0" : "") + tempInt);

			buf.append("'}");
			
			result = buf.toString();
		}
		
		return result;
	}
	

	
	/**
	 * Returns a SQL-friendly byte representation of a SHA-1 hash for use in SQL statements. For example: "CONVERT(binary(20), 0xb736b45ee98872da7de42219983a0f43dca32df9)"
	 * Valid hash lengths are 20 (for SHA-1), or 32 (for SHA-256)
	 * @param data Valid result of MessageDigest.digest or similar hash function
	 * @return Passed bytes in a SQL-friendly format
	 * @throws IllegalStateException If the hash length doesn't equal what it should.
	 * @see #makeSQLSafeHashForBytes_SHA256(byte[]) 
	 */
	public static StringBuilder makeSQLSafeHashForBytes_SHA1(byte[] data) {
		return makeSQLSafeHashForBytes(20, data);
	}
	
	/**
	 * Returns a SQL-friendly byte representation of a SHA-256 hash for use in SQL statements, in the form "CONVERT(binary(32), 0x...)"
	 * Valid hash lengths are 20 (for SHA-1), or 32 (for SHA-256)
	 * @param data Valid result of MessageDigest.digest or similar hash function
	 * @return Passed bytes in a SQL-friendly format
	 * @throws IllegalStateException If the hash length doesn't equal what it should.
	 * @see #makeSQLSafeHashForBytes_SHA1(byte[])
	 */
	public static StringBuilder makeSQLSafeHashForBytes_SHA256(byte[] data) {
		return makeSQLSafeHashForBytes(32, data);
	}
		
	/**
	 * Returns the builder so callers can keep appending to it.
	 */
	private static StringBuilder makeSQLSafeHashForBytes(int len, byte[] data) {
		StringBuilder sb = new StringBuilder("CONVERT(binary(" + len + "), 0x");
		// The length must equal the digest size: 20 bytes for SHA-1, 32 for SHA-256. A 20-byte
		// digest yields "CONVERT(binary(20), 0x" followed by 40 hex digits and ")". A null array
		// throws NullPointerException.
		if (data.length != len) {
			throw new IllegalStateException("Invalid length for hash. Expected " + len + " but got " + data.length);
		}
		sb.append(Hex.toHexString(data));
		sb.append(")");
		return sb;
	}
	
	
	/**
	 * Query returns table and index information with scan density values, ordered by a
	 * defragmentation priority.
	 */
	private final static String QUERY_GET_INDEXES = 
		"SELECT ObjectName, " +
		"IndexName, " +
		"LogicalFrag, " +
		" ScanDensity," +
		" CountPages," +
		
		// The priority combines fragmentation with the relative number of pages,
		// so that small indexes are not given precedence for defragmentation.
		
		" ((100-CAST(ROUND(ScanDensity, 0) as BIGINT) + CAST(ROUND(LogicalFrag, 0)as BIGINT)) * " +
		
		
		"((CAST(CountPages as BIGINT)*1000)/1+(SELECT SUM(CountPages) FROM #FragList WHERE INDEXPROPERTY (ObjectId, IndexName, 'IndexDepth') > 0 ))) " +
		"as defragmentPriority " +
		"FROM #fraglist  WHERE INDEXPROPERTY (ObjectId, IndexName, 'IndexDepth') > 0 " +
		
		"ORDER BY defragmentPriority DESC, scanDensity";
	
	/**
	 * Query returns SQL users with their default schema names.
	 */
	private final static String QUERY_GET_DEFAULT_SCHEMA_NAMES = 
		"SELECT name, " +
		"default_schema_name \r\n" + 
	    "   FROM sys.database_principals WHERE type = 'S'";
		
	
	/**
	 * Command to close cursors and drop temporary table to clean up after QUERY_FRAG_INFO call.
	 */
	private static final String QUERY_CLEANUP =   "CLOSE tables " +
	"DEALLOCATE tables " +
	"DROP TABLE #fraglist " +
	"SET NOCOUNT OFF ";


}
