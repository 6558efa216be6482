package com.lanvalix.fsc.common;

import com.lanvalix.fsc.common.consortium.ConnectionWrapper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.common.synchronization.DestinyCollator;
import com.lanvalix.fsc.commons.database.FragResults;
import com.lanvalix.fsc.commons.database.MSSQLHelper;
import com.lanvalix.fsc.commons.database.SQLHelper;
import com.lanvalix.fsc.commons.security.EncryptionHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.net.URLClassLoader;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

public class DbUtilCommon {
    /**
     * Static helpers only. The constructor is protected so subclasses can extend the class, but it
     * cannot be instantiated from outside.
     */
    protected DbUtilCommon() {
    }

    private static DestinyLogger logger = new DestinyLogger("DbUtilCommon", DbUtilCommon.class);
    public static final String PROPERTY_JDBC_URL                  = "jdbc.url";
    public static final String PROPERTY_JDBC_DRIVER               = "jdbc.driver";
    public static final String PROPERTY_JDBC_DRIVER_CLASSID       = "JDBC_DRIVER_CLASSID";
    public static final String PROPERTY_DB_HOST                   = "db.host";
    public static final String PROPERTY_DB_INSTANCE               = "db.instance";
    public static final String PROPERTY_DB_NAME                   = "db.name";
    public static final String SERVER_PROPERTY_DB_NAME            = "DB_NAME";
    public static final String SERVER_PROPERTY_JDBC_URL           = "JDBC_URL";
    public static final String SERVER_PROPERTY_DB_USER            = "DB_USER";
    public static final String SERVER_PROPERTY_DB_PASSWORD        = "DB_PASSWORD";
    public static final String SERVER_PROPERTY_SA_PASSWORD        = "SA_PASSWORD";
    public static final String SERVER_PROPERTY_READONLY_PASSWORD  = "READONLY_PASSWORD";
    public static final String SERVER_PROPERTY_DB_IDENTIFIER      = "DB_IDENTIFIER";
    // Suffix and prefix placed around the driver class id to derive the password decryption key.
    public static final String ES7SUFFIX = "<key-suffix>";
    public static final String RI9PREFIX = "<key-prefix>";
    public static final String PROPERTY_CIRCCATADMIN_LOGIN        = "db.login";
    public static final String PROPERTY_CIRCCATADMIN_PASSWORD     = "db.password";
    public static final String PROPERTY_READONLYUSER_LOGIN        = "db.readonly.login";
    public static final String PROPERTY_READONLYUSER_PASSWORD     = "db.readonly.password";
    public static final String PROPERTY_SQL_SA_PASSWORD           = "db.sa.password";
    public static final String PROPERTY_DB_MASTER                 = "db.master";
    public static final String JDBC_PROTOCOL             = "jdbc:jtds:sqlserver:";
    public static String MSSQL_LOCAL = buildMSQL_LOCAL();
    public static final String DB_USER = "CircCatAdmin";
    /**
     * The login resolves in this order: DB_USER, then db.login, then "CircCatAdmin". Like the
     * other System.getProperty constants, it is fixed when the class loads.
     */
    public static final String CIRCCATADMIN_LOGIN        = System.getProperty(SERVER_PROPERTY_DB_USER, System.getProperty(PROPERTY_CIRCCATADMIN_LOGIN, DB_USER));
    public static final String CIRCCATADMIN_PASSWORD     = System.getProperty(SERVER_PROPERTY_DB_PASSWORD, System.getProperty(PROPERTY_CIRCCATADMIN_PASSWORD, "<db-password>"));
    public static final String READONLYUSER_PASSWORD_DEFAULT = "<readonly-password>";
    public static final String READONLYUSER_PASSWORD         = System.getProperty(SERVER_PROPERTY_READONLY_PASSWORD, System.getProperty(PROPERTY_READONLYUSER_PASSWORD, READONLYUSER_PASSWORD_DEFAULT));
    public static final String SQL_SA_LOGIN              = "sa";
    public static final String SQL_SA_PASSWORD           = System.getProperty(PROPERTY_SQL_SA_PASSWORD, "<sa-password>");
    public static final String DB_HOST                   = System.getProperty(PROPERTY_DB_HOST, "127.0.0.1");
    public static final String DB_INSTANCE               = System.getProperty(PROPERTY_DB_INSTANCE, "");
    public static final String DB_NAME = System.getProperty(SERVER_PROPERTY_DB_NAME, System.getProperty(PROPERTY_DB_NAME, "destiny"));
    public static final String SQL_DEVELOPER_EDITION ="Developer Edition";
    public static final String SQL_DEVELOPER_EDITION_64_BIT ="Developer Edition (64-bit)";
    public static final String SQL_DESKTOP_ENGINE        = "Desktop Engine";
    public static final String SQL_ENTERPRISE_EDITION    = "Enterprise Edition";
    public static final String SQL_ENTERPRISE_EVAL_EDITION    = "Enterprise Evaluation Edition";
    public static final String SQL_PERSONAL_EDITION      = "Personal Edition";
    public static final String SQL_STANDARD_EDITION      = "Standard Edition";
    public static final String DB_MASTER                 = System.getProperty(PROPERTY_DB_MASTER, "MASTER");
    /**
     * getSQLStringForRange appends this character to upper bounds.
     */
    public static final char MAX_UNICODE_CHAR = '\uD7A3';
    public static final String MAX_UNICODE_STRING = "\uD7A3";

    /**
     * MSSQL_LOCAL is computed once at class load. Call this after changing JDBC_URL, jdbc.url,
     * DB_NAME or db.name at runtime. The final DB_NAME constant is not recomputed.
     */
    public static void refreshMSQL_LOCAL() {
        MSSQL_LOCAL = buildMSQL_LOCAL();
    }

    private static String buildMSQL_LOCAL() {
        // The database name resolves in this order: DB_NAME, then db.name, then "destiny".
        String result = JDBC_PROTOCOL + "//127.0.0.1:1433/"
                + System.getProperty(SERVER_PROPERTY_DB_NAME, System.getProperty(PROPERTY_DB_NAME, "destiny"));
        // System properties override the default URL; jdbc.url takes precedence over JDBC_URL.
        result = System.getProperty("JDBC_URL", result);
        result = System.getProperty(PROPERTY_JDBC_URL, result);

        return result;
    }

    // JDBC driver, loaded once and then reused for every connection.
    private static Driver jdbcDriver = null;

    public static final String JDBC_DRIVER_NAME         = System.getProperty(PROPERTY_JDBC_DRIVER, "net.sourceforge.jtds.jdbc.Driver");
    public static final String JDBC_DRIVER_ALTERNATE_LOCATION = DbUtilCommon.class.getName() + ".alternateJDBCLocation";
    public static final String SUPPORTED_JDBC_DRIVER_NAME    = "jTDS Type 4 JDBC Driver for MS SQL Server and Sybase";
    public static final String SUPPORTED_JDBC_DRIVER_VERSION = "1.3.1";
    public static final String DB_RECOVERY_SIMPLE = "SIMPLE";
    public static final String DB_RECOVERY_FULL = "FULL";

    // Query to get indexes.
    static final String QUERY_GET_INDEXES =
            "SELECT ObjectName, IndexName, LogicalFrag,  ScanDensity, CountPages, " +
                    "((100-CAST(ROUND(ScanDensity, 0)as BIGINT) + CAST(ROUND(LogicalFrag, 0)as BIGINT)) * " +
                    "((CAST(CountPages as BIGINT)*1000)/1+(SELECT SUM(CountPages) FROM #FragList WHERE INDEXPROPERTY (ObjectId, " +
                    "IndexName, 'IndexDepth') > 0 ))) as defragmentPriority " +
                    "FROM #fraglist  WHERE INDEXPROPERTY (ObjectId, IndexName, 'IndexDepth') > 0 " +
                    "ORDER BY defragmentPriority DESC, scanDensity";

    /**
     * Must run on the same connection that declared the cursor named "tables" and created
     * #fraglist. Otherwise the CLOSE, DEALLOCATE or DROP fails.
     */
    static final String QUERY_CLEANUP =
        "CLOSE tables DEALLOCATE tables DROP TABLE #fraglist SET NOCOUNT OFF ";

    /**
     * Get the number of records for a count query
     * where the only column returned is the record count.
     * @param myQuery The query to use.
     * @return The record count
     * @throws SQLException
     */
    public static long getQueryCount(Connection conn, String myQuery) throws SQLException
    {
        return SQLHelper.getQueryCount(conn, myQuery);
    }

    public static List<Long> getQueryRowsAsListOfLongs(Connection conn, String myQuery) throws SQLException {
       ResultSet rs = null;
       Statement stmt = null;
       List<Long> resultsList = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(myQuery);
            while (rs.next()) {
                // getLong reads SQL NULL as 0, so NULL ids appear in the list as 0.
                long id = rs.getLong(1);
                resultsList.add(new Long(id));
            }
        }
        finally {
            // Passing a null connection closes only the statement and result set. The caller still
            // owns the connection and must close it.
            closeNoThrow(rs, stmt, null);
        }
        return resultsList;
    }

    public static List<String> getQueryRowsAsListOfStrings(Connection conn, String myQuery) throws SQLException {
       ResultSet rs = null;
       Statement stmt = null;
       List<String> resultsList = new ArrayList<String>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(myQuery);
            while (rs.next()) {
                String stringData = rs.getString(1);
                resultsList.add(stringData);
            }
        }
        finally {
            closeNoThrow(rs, stmt, null);
        }
        return resultsList;
    }

   /**
     * Gets the named column for each row returned by the query.  The
     * column must be type long.
     * @param conn the connection
     * @param myQuery the query
     * @param columnName the columnName
     * @exception SQLException if an error occurs
     * @return a List of the Longs
     */
    public static List<Long> getQueryRowsAsListOfLongs(Connection conn, String myQuery, String columnName) throws SQLException {
        ResultSet rs = null;
        Statement stmt = null;
        List<Long> resultsList = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(myQuery);
            while (rs.next()) {
                long id = rs.getLong(columnName);
                resultsList.add(new Long(id));
            }
        }
        finally {
            closeNoThrow(rs, stmt, null);
        }
        return resultsList;
    }

    /**
     * Get a single string from the first column of the first row of a query.
     * @param myQuery The query to use.
     * @return The string result, or null if there are no rows
     * @throws SQLException
     */
    public static String getQueryString(Connection conn, String myQuery) throws SQLException {
        return getQueryString(conn, myQuery, null);
    }

    /**
     * Gets the String results of a query for a named column name.
     * @param conn the connection
     * @param myQuery the query
     * @param columnName the name of the column in the result set to select, or null for the first column
     * @exception SQLException If a db error occurs
     */
    public static String getQueryString(Connection conn, String myQuery, String columnName) throws SQLException {
        String result = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(myQuery);
            // Only the first row is read and any others are ignored. The result is null both for
            // no rows and for a SQL NULL.
            if(rs.next()) {
                if(columnName == null) {
                    result = rs.getString(1);
                } else {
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
     * Runs an sql query and fills the result set into an array list.  Each object
     * within the array list will be a String[] of all the columns requested.
     * @param conn the connection
     * @param myQuery the query
     * @exception SQLException throws an exception on error
     * @return a populated array list
     */
    public static List<String[]> getQueryRowsAsList(Connection conn, String myQuery) throws SQLException {
        ResultSet rs = null;
        Statement stmt = null;
        List<String[]> resultsList = new ArrayList<String[]>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(myQuery);
            // The column count is read once from the metadata. Each row gets its own array, and
            // SQL NULLs stay null.
            int colCount = rs.getMetaData().getColumnCount();
            while (rs.next()) {
                String[] row = new String[colCount];
                for (int i = 0; i < row.length; i++) {
                    row[i] = rs.getString(i + 1);
                }
                resultsList.add(row);
            }
        }
        finally {
            closeNoThrow(rs, stmt, null);
        }
        return resultsList;
    }

   /**
    * Determines if there is at least one record for a query.
    * @param myQuery The query to use.
    * @throws SQLException
    * @return boolean Boolean indicating whether query has any records
    */
   public static boolean getQueryHasNext(Connection conn, String myQuery) throws SQLException {
        boolean result = false;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(myQuery);
            result = rs.next();
        } finally {
            closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * Execute an update query and dispose of the results.
     * @param conn a valid DB connection
     * @param myQuery The update statement as a String.
     * @throws SQLException If any of the db operations fail
     */
    public static void executeUpdate(Connection conn, String myQuery) throws SQLException {
        Statement stmt = null;
        try {
            stmt = conn.createStatement();
            // execute() accepts statements that return result sets too; any results are discarded.
            stmt.execute(myQuery);
        } finally {
            closeNoThrow(stmt);
        }
    }

    /**
     * Execute an update query and return the result count.
     * @param conn a valid DB connection
     * @param myQuery The update statement as a String.
     * @throws SQLException If any of the db operations fail
     * @return the Result count
     */
    public static int executeUpdateWithCount(Connection conn, String myQuery) throws SQLException {
        Statement stmt = null;
        int updateCount = 0;
        try {
            stmt = conn.createStatement();
            // Under the JDBC contract, executeUpdate throws if the statement returns a result set.
            updateCount = stmt.executeUpdate(myQuery);
        } finally {
            closeNoThrow(stmt);
        }
        return updateCount;
    }

    /**
     * Execute an update query and dispose of the results.  Failures are only
     * logged at debug level.
     * @param conn a valid DB connection
     * @param myQuery The update statement as a String.
     */
    public static void executeUpdateNoThrow(Connection conn, String myQuery) {
        try {
            executeUpdate(conn, myQuery);
        } catch (SQLException ex) {
            // Failures are invisible unless debug logging is on.
            if( logger.isDebugEnabled() )
            logger.debug("executeUpdateNoThrow threw an exception executing the query '" + myQuery + "'", ex);
        }
    }

    /**
     * Return a wrapped connection to user specified connection parameters.
     * @param URL defaults to MSSQL_LOCAL if not specified.
     * @return Connection to the Destiny Database.
     * @throws SQLException If the connection fails to be setup.
     */
    public static synchronized Connection getConnection(final String URL, final String user, final String password) throws SQLException {
        // A null class loader means the context class loader is used, unless the alternate driver
        // location property is set.
        return getConnection(null, URL, user, password);
    }

    /**
     * Return a connection without a wrapper to user specified connection parameters.
     * @param URL defaults to MSSQL_LOCAL if not specified.
     * @return Connection to the Destiny Database.
     * @throws SQLException If the connection fails to be setup.
     */
    public static synchronized Connection getConnectionNoWrapper(final ClassLoader classLoader, final String URL, final String user, final String password) throws SQLException {
        return getConnectionNoWrapper(classLoader, URL, user, password, true);
    }

    /**
     * Return a connection without a wrapper to user specified connection parameters.
     * @param URL defaults to MSSQL_LOCAL if not specified.
     * @param logErrors - If set to false, failed attempts are not logged.
     * @return Connection to the Destiny Database.
     * @throws SQLException If the connection fails to be setup.
     */
    public static synchronized Connection getConnectionNoWrapper(final ClassLoader classLoader, final String URL, final String user, final String password, final boolean logErrors) throws SQLException {
        return getConnectionNoWrapper(classLoader, URL, user, password, logErrors, 3);
    }

    /**
     * Return a connection without a wrapper to user specified connection parameters.
     * @param URL defaults to MSSQL_LOCAL if not specified.
     * @param logErrors - If set to false, failed attempts are not logged.
     * @param maxAttempts - Max number of attempts to try and connect.
     * @return Connection to the Destiny Database.
     * @throws SQLException If the connection fails to be setup.
     */
    public static synchronized Connection getConnectionNoWrapper(final ClassLoader classLoader, final String URL, final String user, final String password, final boolean logErrors, final int maxAttempts) throws SQLException {
        Connection conn = null;

        String dbURL = URL;

        if (dbURL == null) {
            dbURL = MSSQL_LOCAL;
        }

        try {
            // The driver is loaded once, on the first call, and kept in a static field. Later
            // calls ignore their classLoader argument and the alternate location property. The
            // method is synchronized, so two first calls cannot both load it.
            if (jdbcDriver == null) {
                final String alternateJDBCPath = System.getProperty(JDBC_DRIVER_ALTERNATE_LOCATION);
                if (alternateJDBCPath != null) {
                    logger.info("Using alternate JDBC location at '" + alternateJDBCPath + "'");
                    final File msbaseJar = new File(alternateJDBCPath + "/msbase.jar");
                    final File msutilJar = new File(alternateJDBCPath + "/msutil.jar");
                    final File mssqlserverJar = new File(alternateJDBCPath + "/mssqlserver.jar");

                    // The three jars are resolved under the alternate directory, for example
                    // "/opt/jdbc/msbase.jar", with the context class loader as parent.
                    // JDBC_DRIVER_NAME must be loadable from them or from that parent.
                    final URLClassLoader loader = new URLClassLoader(new URL[]{msbaseJar.toURI().toURL(),
                            msutilJar.toURI().toURL(), mssqlserverJar.toURI().toURL()}, Thread.currentThread().getContextClassLoader());
                    jdbcDriver = (Driver) Class.forName(JDBC_DRIVER_NAME, true, loader).newInstance();
                } else if (classLoader != null)  {
                    jdbcDriver = (Driver) Class.forName(JDBC_DRIVER_NAME, true, classLoader).newInstance();
                } else {
                    jdbcDriver = (Driver) Thread.currentThread().getContextClassLoader().loadClass(JDBC_DRIVER_NAME).newInstance();
                }
            }
        } catch (final ClassNotFoundException ex) {
            logger.fatal("Could not locate SQL Server driver", ex);
        } catch (final Exception mex) {
            logger.fatal("Could not locate alternate URL for jdbc driver", mex);
        }

        if (jdbcDriver == null) {
            throw new SQLException("No suitable driver loaded by application");
        }
        final Properties props = new Properties();

        // Properties.setProperty rejects a null user with a NullPointerException, so callers must
        // always pass a login.
        props.setProperty("user", user);

        try {
            // The password argument is expected in encrypted form. The key is a hash of RI9PREFIX,
            // the JDBC_DRIVER_CLASSID system property (empty when unset) and ES7SUFFIX, so the
            // same property value must be present when connecting as when encrypting.
            final String passKey =
                new String(EncryptionHelper.hashToBytes(RI9PREFIX + System.getProperty(DbUtilCommon.PROPERTY_JDBC_DRIVER_CLASSID, "") + ES7SUFFIX));
            props.setProperty("password", EncryptionHelper.decrypt(password, passKey));
        } catch (final Exception ex) {
            // The password could not be decrypted; no password property is set.
        }

        int numAttempts = 0;
        // The loop retries only while connect() returns null or throws. With the default
        // maxAttempts of 3, the first two SQLExceptions are logged and retried, and the third is
        // rethrown to the caller. A maxAttempts of 0 or less skips the loop and ends in the
        // generic "Failed to connect" exception.
        while (conn == null && numAttempts < maxAttempts) {
            ++numAttempts;
            try {
                // JDBC drivers return null rather than throw when they do not accept the URL form.
                // In that case every attempt returns null without logging, and the caller gets the
                // generic exception after maxAttempts tries.
                conn = jdbcDriver.connect(dbURL, props);
            } catch (final SQLException ex) {
                if(logErrors) {
                    logger.error("Error getting connection: Attempt" + numAttempts + ";" + ex.getMessage(), ex);
                }
                if (numAttempts < maxAttempts) {
                    continue;
                } else {
                    throw ex;
                }
            }
        }
        if (conn == null) {
            throw new SQLException("Failed to connect to sql server.  Check URL, UserName and Password.");
        }
        return conn;
    }

    /**
     * Return a connection with a wrapper to user specified connection parameters.
     * @param URL defaults to MSSQL_LOCAL if not specified.
     * @return Connection to the Destiny Database.
     * @throws SQLException If the connection fails to be setup.
     */
    public static synchronized Connection getConnection(final ClassLoader classLoader, final String URL, final String user, final String password) throws SQLException {
        // The wrapper is created only after a connection succeeds. Connection failures propagate
        // unwrapped.
        return new ConnectionWrapper(getConnectionNoWrapper(classLoader, URL, user, password));
    }

    /**
     * Close a ResultSet and log errors.
     * @param rs The ResultSet to close.
     */
    public static void closeNoThrow(ResultSet rs) {
        try {
            if (rs != null)
                rs.close();
        }
        catch (Exception ex) {
            logger.error("Error closing result set", ex);
        }
    }

    /**
     * Close a Statement and log errors.
     * @param stmt The Statement to close.
     */
    public static void closeNoThrow(Statement stmt) {
        try {
            if (stmt != null)
                stmt.close();
        }
        catch (Exception ex) {
            logger.error("Error closing statement", ex);
        }
    }

    /**
     * Closes a connection and logs errors.
     * @param con The connection to close.
     */
    public static void closeNoThrow(Connection con) {
        try {
            if (con != null)
                con.close();
        }
        catch (Exception ex) {
            logger.error("Error closing connection", ex);
        }
    }

    /**
     * Close a ResultSet, Statement and connection.  
     * @param rs
     * @param stmt
     * @param conn
     */
    public static void closeNoThrow(ResultSet rs, Statement stmt, Connection conn) {
        // Closes in the reverse order of creation. Null arguments are skipped, and each failure is
        // logged without stopping the remaining closes.
        closeNoThrow(rs);
        closeNoThrow(stmt);
        closeNoThrow(conn);
    }

    /**
     * Get the maximum length of the specified column.
     * @param table - The name of the table.
     * @param column - The name of the column to get the length for.
     * @return The maximum length.
     */
    public static long getColumnLength(String table, String column) throws SQLException {
        // This opens its own default connection with the CircCatAdmin credentials and closes it in
        // the finally block, independent of any caller connection.
        Connection conn = getConnection((String)null, CIRCCATADMIN_LOGIN, CIRCCATADMIN_PASSWORD);

        long length = 0;
        ResultSet rs = null;
        try {
            DatabaseMetaData md = conn.getMetaData();
            // NOTE: tablename and columnname are case sensitive.
            rs = md.getColumns(null,
                    "CircCatAdmin",
                    table.toUpperCase(),
                    column.toUpperCase());
            rs.next();
            length = rs.getInt("COLUMN_SIZE");
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(conn);
        }
        return length;
    }

    public static String getNTextFromResultSet(ResultSet rs, String field) throws SQLException, IOException {
        // A SQL NULL column returns null rather than an empty string. The text is read one
        // character at a time into a buffer that starts at 4096 characters and grows as needed.
        Reader tempReader = rs.getCharacterStream(field);

        if (tempReader != null) {
            Reader reader = new BufferedReader(tempReader);

            StringBuffer contents = new StringBuffer(4096);
            int ch = reader.read();
            while (ch != -1) {
                contents.append((char)ch);
                ch = reader.read();
            }

            return contents.toString();
        }
        return null;
    }

    public static Timestamp getDatabaseServerTime(Connection conn) throws SQLException {
        Statement stmt = null;
        Timestamp resultTime = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            // The time comes from the database server clock, not the JVM. The result is null if no
            // row comes back.
            String sql = conn.nativeSQL("select getDate() AS Date");
            rs = stmt.executeQuery(sql);
            if (rs.next()) {
                resultTime = rs.getTimestamp(1);
            }
        } finally {
            DbUtilCommon.closeNoThrow(rs);
            DbUtilCommon.closeNoThrow(stmt);
        }
        return resultTime;
    }

    public static String getJDBCVersion(Connection conn) {
        // On failure this returns the error text, not null. validateJDBCDriver then sees a version
        // mismatch.
        String version = "Error getting JDBC Version.";
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            version = metaData.getDriverVersion();
        } catch (SQLException sex) {
            logger.warn("Error getting JDBC Version.", sex);
        }
        return version;
    }

    public static String getJDBCDriverName(Connection conn) {
        String driverName = "Error getting JDBC Driver Name.";
        try {
            DatabaseMetaData metaData = conn.getMetaData();
            driverName = metaData.getDriverName();
        } catch (SQLException sex) {
            logger.warn("Error getting JDBC Driver Name.", sex);
        }
        return driverName;
    }

    public static String getSQLServerVersion(Connection conn) {
        String sqlVersion = "Error getting SQL Version.";
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT CAST((SELECT serverproperty('productVersion')) AS NVARCHAR(100)) + CAST((SELECT serverproperty('productLevel')) AS NVARCHAR(100))");
            rs.next();
            sqlVersion = rs.getString(1);
        } catch (SQLException sex) {
            logger.warn("Error getting SQL Version.", sex);
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
        return sqlVersion;
    }

    /**
     * These codes rise with each release, so callers compare them with < and >. SQL_SERVER_UNKNOWN
     * (-1) sorts below all of them.
     */
    public static final int SQL_SERVER_UNKNOWN = -1;
    public static final int SQL_SERVER_2000 = 1;
    public static final int SQL_SERVER_2005 = 2;
    public static final int SQL_SERVER_2008 = 3;
    public static final int SQL_SERVER_2008_R2 = 4;
    public static final int SQL_SERVER_2012 = 5;
    public static final int SQL_SERVER_2014 = 6;
    public static final int SQL_SERVER_2008_R2_MINOR_VERSION = 50;

    /**
     * Checks if SQL Server is 2005 or a newer version.  An unrecognised version
     * is assumed to be newer.
     *
     * @param conn
     * @return
     * @throws SQLException
     */
    public static boolean isSQL2005OrNewer(Connection conn) throws SQLException {
        boolean result;
        int version = getSQLServerMajorVersion(conn);
        switch (version){
            case SQL_SERVER_2005: result = true;break;
            case SQL_SERVER_2008: result = true;break;
            case SQL_SERVER_2008_R2: result = true;break;
            case SQL_SERVER_2012: result = true;break;
            case SQL_SERVER_2014: result = true;break;
            default: result = false;
        }
        // SQL_SERVER_UNKNOWN, which also covers a missing or dotless productversion, is treated as
        // newer. Only SQL_SERVER_2000 gives false.
        if(version == SQL_SERVER_UNKNOWN){
            logger.error("Found unexpected SQL productversion, assuming newer than 2005.");
            result = true;
        }
        return result;
    }

    /**
     * Gets the sql server version or -1 if getting the version fails.
     *
     * @return one of the SQL_SERVER_* constants
     */
    public static int getSQLServerMajorVersionNoThrow(Connection conn)
    {
        return getSQLServerMajorVersionNoThrow(conn, null);
    }

    /**
     * Returns -1 when the query fails. That is the same value as SQL_SERVER_UNKNOWN, so callers
     * cannot tell a failure from an unrecognised version.
     */
    public static int getSQLServerMajorVersionNoThrow(Connection conn, String versionOverride) {
        int result = -1;
        try {
            result = getSQLServerMajorVersion(conn, versionOverride);
        } catch (SQLException ex)
		{
            logger.warn("Error getting SQL Version.", ex);
        }
        return result;
    }

    /**
     * Gets the sql server version queried from the server.
     *
     * @return one of the SQL_SERVER_* constants
     */
    public static int getSQLServerMajorVersion(Connection conn) throws SQLException
    {
        return getSQLServerMajorVersion(conn, null);
    }
    
    /**
     * Gets the sql server version from the given version string, or from the server
     * if the string is null.
     *
     * @return one of the SQL_SERVER_* constants, SQL_SERVER_UNKNOWN if the version is not recognised
     */
    public static int getSQLServerMajorVersion(Connection conn, String versionOverride) throws SQLException {
    	int result = -1;
        Statement stmt = null;
        ResultSet rset = null;
        String productversion = versionOverride;
        if(versionOverride == null){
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
        if (productversion != null ) {
        	// Only the part before the first dot is parsed as the major version. Input without a
        	// dot, or a null version, leaves -1, which equals SQL_SERVER_UNKNOWN. A non-numeric
        	// major part throws NumberFormatException, which is not a SQLException.
        	int index = productversion.indexOf(".");
        	if(index != -1){
        		String versionToken = productversion.substring(0,index);
        		int majorVersion = Integer.parseInt(versionToken);
        		switch (majorVersion){
        		case 8: result = SQL_SERVER_2000;break;
        		case 9: result = SQL_SERVER_2005;break;
        		// Major 10 covers two releases. "10.50.1600.1" has minor 50 and maps to
        		// SQL_SERVER_2008_R2. "10.0.5500.0" maps to SQL_SERVER_2008, and so does a missing
        		// or non-numeric minor part.
        		case 10: {
                    //R2 versions have a minor version of 50
                    final String[] versionInfo = productversion.split("\\.");
                    int minorVersion = 0;
                    if (versionInfo.length >= 2 && StringHelper.isNumber(versionInfo[1])) {
                        minorVersion = Integer.parseInt(versionInfo[1]);
                    }
                    logger.warn("2008 or R2: productVersion: " + productversion + ", versionToken: " + versionToken + ", minorVersion: " + minorVersion);
                    if (SQL_SERVER_2008_R2_MINOR_VERSION == minorVersion) {
                        //10.50 is R2
                        result = SQL_SERVER_2008_R2;
                    } else {
                        result = SQL_SERVER_2008;
                    }
                    break;
                }
        		case 11: result = SQL_SERVER_2012;break;
                case 12: result = SQL_SERVER_2014;break;
        		default: result = SQL_SERVER_UNKNOWN;break;
        		}
        	}
        }
        return result;
    }
    
    public static String getSQLServereEdition(Connection conn) {
        String sqlVersion = "Error getting SQL Edition.";
        Statement stmt = null;
        ResultSet rs = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("SELECT CAST((SELECT serverproperty('edition')) AS NVARCHAR(100))");
            rs.next();
            sqlVersion = rs.getString(1);
        } catch (SQLException sex) {
            logger.warn("Error getting SQL Edition.", sex);
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
        return sqlVersion;
    }

    // If edition is Desktop (MSDE)
    public static boolean isRunningMSDE(Connection conn) {
        // Returns false when the edition cannot be read, because the error text never equals
        // SQL_DESKTOP_ENGINE.
        return SQL_DESKTOP_ENGINE.equals(getSQLServereEdition(conn));
    }

    /**
     * Validates the version of the installed driver.  If the installed version is good,
     * then null is returned.  Otherwise, an error message is returned indicating the
     * version problem.
     */
    public static String validateJDBCDriver(Connection conn) {
        String result = null;
        String version = DbUtilCommon.getJDBCVersion(conn);
        // This requires an exact string match with "1.3.1". The result is null when the versions
        // match and an error message otherwise.
        if (!SUPPORTED_JDBC_DRIVER_VERSION.equals(version)) {
            result = "Incompatible JDBC Driver version.\r\n" +
                     "Expected version:  " + SUPPORTED_JDBC_DRIVER_NAME + " " + SUPPORTED_JDBC_DRIVER_VERSION + "\r\n" +
                     "Installed version: " + DbUtilCommon.getJDBCDriverName(conn) + " " + version;
        }
        return result;
    }

    /**
     * Sets db server max and min memory values.  If either value is invalid,
     * then no update is done.  "awe enabled" is set if max >= 2048 Mbytes
     * on servers reporting a version older than SQL Server 2012.
     * @param conn the connection
     * @param minMemoryMegs the min memory setting
     * @param maxMemoryMegs the max memory setting
     * @return a boolean indicating whether or not we were succesful.
     */

    public static boolean setSQLServerMemory(Connection conn, String minMemoryMegs, String maxMemoryMegs) {
        boolean success = false;
        Statement stmt = null;
        ResultSet rs = null;
        int max = -1;
        int min = -1;
        // Every 'm' is removed before parsing, so "4096m" reads as 4096. Any value that does not
        // parse leaves min or max at -1, and the range check below rejects it.
        maxMemoryMegs = StringHelper.removeChars(maxMemoryMegs, 'm');
        minMemoryMegs = StringHelper.removeChars(minMemoryMegs, 'm');
        try {
            max = Integer.parseInt(maxMemoryMegs);
            min = Integer.parseInt(minMemoryMegs);
        } catch (NumberFormatException nex) {
            // eat the exception, make sure of max and min later
        }
        // Requires max > 0, 0 <= min <= max. For example, min "512" and max "256" are rejected and
        // the server configuration is left unchanged.
        if (max > 0 && min >=0 && max >= min) {
            try {
            	stmt = conn.createStatement();
                /* Show Advanced options must be enabled before
                 * it is possible to change the 'awe enabled' and
                 * min and max server memory configuration options
                 */
                if ("0".equals(getSQLServerConfigurationOption(conn, "show advanced option"))) {

                    stmt.executeUpdate("sp_configure 'show advanced option', 1");
                    stmt.executeUpdate("RECONFIGURE");
                }

                // An unknown version (-1) is treated as newer, so 'awe enabled' is not attempted
                // for it.
                if (max >= 2048) {
                    int majorVersion = getSQLServerMajorVersion(conn);
                    if (majorVersion != SQL_SERVER_UNKNOWN && majorVersion < DbUtilCommon.SQL_SERVER_2012) {
                        stmt.executeUpdate("sp_configure 'awe enabled', 1");
                    }
                }

                // Set max and min server memory
                stmt.executeUpdate("sp_configure 'max server memory', " + max);
                stmt.executeUpdate("sp_configure 'min server memory', " + min);
                // The new min and max values take effect only after this RECONFIGURE. If an
                // earlier statement fails, the options already run by sp_configure may still be
                // pending.
                stmt.executeUpdate("RECONFIGURE");
                success = true;
            } catch (SQLException ex) {
                // Permission failures (SQL Server error 15247) are logged without a stack trace.
                // All other failures are logged with one. Either way the method returns false.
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
            logger.error("Invalid SQL Server memory configuration settings " +
            "MIN: (" + minMemoryMegs + ") MAX: (" + maxMemoryMegs + ")." +
            "  Retaining current configuration instead.");
        }
        return success;
    }

    /**
     * return the value for the min server memory property
     * @param conn
     * @return
     */

    public static String getSQLServerMinMemory(Connection conn) {
        // This turns on 'show advanced option' on the server as a side effect, and it is not
        // turned back off. Without it, sp_configure does not report the memory options.
        if ("0".equals(getSQLServerConfigurationOption(conn, "show advanced option"))) {
            try {
                executeUpdate(conn, "sp_configure 'show advanced option', 1");
                executeUpdate(conn, "RECONFIGURE");
            } catch (SQLException ex) {
                if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
                    logger.error("Permission denied to access SQL Server configuration option 'show advanced option'.");
                } else {
                    logger.error("Could not access SQL Server configuration option 'show advanced option'.", ex);
                }
            }
        }
        return getSQLServerConfigurationOption(conn, "min server memory");
    }

    /**
     * return the value for the max server memory property
     * @param conn
     * @return
     */
    public static String getSQLServerMaxMemory(Connection conn) {
        if ("0".equals(getSQLServerConfigurationOption(conn, "show advanced option"))) {
            try {
                executeUpdate(conn, "sp_configure 'show advanced option', 1");
                executeUpdate(conn, "RECONFIGURE");
            } catch (SQLException ex) {
                if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
                    logger.error("Permission denied to access SQL Server configuration option 'show advanced option'.");
                } else {
                    logger.error("Could not access SQL Server configuration option 'show advanced option'.", ex);
                }
            }
        }
        return getSQLServerConfigurationOption(conn, "max server memory");
    }

    /**
     * Returns config_value from the first row. Returns null when the option has no row or the
     * query fails; failures are logged, not thrown.
     */
    public static String getSQLServerConfigurationOption(Connection conn, String option) {
        String retValue =null;
        Statement stmt = null;
        ResultSet rs = null;
        // escape single quotes so the option stays inside the string literal
        String safeOption = option == null ? null : option.replace("'", "''");
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery("sp_configure '" + safeOption + "'");
            if (rs.next()) {
                retValue = rs.getString("config_value");
            }
        } catch (SQLException ex) {
            if (SQL_SERVER_ERROR_PERMISSION_DENIED == ex.getErrorCode()) {
                logger.error("Permission denied to access SQL Server configuration option '"+ option +"'.");
            } else {
                logger.error("Could not access SQL Server configuration option '"+ option +"'.", ex);
            }
        } finally {
            closeNoThrow(rs);
            closeNoThrow(stmt);
        }
        return retValue;
    }

    private static final int SQL_SERVER_ERROR_PERMISSION_DENIED = 15247;

    /**
     * For example, {a=1} gives
     * "<properties><property><name>a</name><value>1</value></property></properties>". A null map
     * gives null, and an empty map gives "<properties></properties>". propertyNames() also
     * includes defaults.
     */
    public static String serializeProperties(Properties map) {
        String result = null;
        if (map != null) {
            result = "<properties>";
            Enumeration elem = map.propertyNames();
            while (elem.hasMoreElements()) {
                String name = (String)elem.nextElement();
                result += "<property><name>" + name + "</name>";
                result += "<value>" + map.getProperty(name) + "</value>";
                result += "</property>";
            }
            result += "</properties>";
        }
        return result;
    }

    /**
     * Null or empty input gives an empty Properties object. The offset carries the scan position
     * between getElement calls, and the single buffer is reused for each element. A repeated name
     * keeps the last value.
     */
    public static Properties deserializeProperties(String xml) {
        Properties result = new Properties();
        StringBuffer buffer = new StringBuffer();
        Offset offset = new Offset();
        if (xml != null && xml.length() > 0) {
            while (XML.getElement(xml, "property", buffer, offset)) {

                String nestedXML = buffer.toString();
                XML.getElementBody(nestedXML, "name", buffer);
                String name = buffer.toString();

                XML.getElementBody(nestedXML, "value", buffer);
                String value = buffer.toString();

                result.setProperty(name, value);
            }
        }
        return result;
    }

    public static String getSQLStringForTimestampRange(String fieldName, Timestamp from, Timestamp to) {
        StringBuffer result = new StringBuffer(128);
        Timestamp tempFrom = from;
        Timestamp tempTo = to;

        // order timestamps
        if (from != null && to != null && from.after(to)) {
            tempFrom = to;
            tempTo = from;
        }

        // Bump the end of the day to the very last second
        // to ensure records totally within the last day are included in the
        // query results
        tempTo = TimestampHelper.setToLastSecondOfDay(tempTo);

        String literalFrom = TimestampHelper.makeLiteralForDatabase(tempFrom);
        String literalTo = TimestampHelper.makeLiteralForDatabase(tempTo);

        // add the >= where clause to the sql
        if (tempFrom != null) {
            result.append(fieldName);
            result.append(" >= ");
            result.append(literalFrom);
        }

        // add the <= where clause to the sql
        if (tempTo != null) {
            if (result.length() > 0) {
                result.append(" AND ");
            }
            result.append(fieldName);
            result.append(" <= ");
            result.append(literalTo);
        }

        // add the is not null where clause to the sql if there's only
        // a from value or a tovalue
        if ((tempFrom == null || tempTo == null) && result.length() > 0) {
            result.append(" AND ");
            result.append(fieldName);
            result.append(" IS NOT NULL");
        }
        return result.toString();
    }

    public static String getSQLStringForRange(String fieldName, String from, String to) {
        final String REMOVE_CHARS = "'=";
        String tempFrom, tempTo;

        logger.logEnter("getSQLStringForRange(fieldName="+fieldName+",from="+from+",to="+to+")");    

        StringBuffer result = new StringBuffer(128);
        // Single quotes and '=' are stripped from both bounds before they are quoted into the SQL.
        // For example, "O'Neil" becomes "ONeil".
        tempFrom= StringHelper.removeChars(from,REMOVE_CHARS);
        tempTo  = StringHelper.removeChars(to,REMOVE_CHARS);
        // swap the bounds if they are out of order
        if (!StringHelper.isEmpty(from) && !StringHelper.isEmpty(to)) {
            DestinyCollator.getInstance();
            if ( DestinyCollator.compareStrings(from.toUpperCase(), to.toUpperCase()) > 0 ){
                String temp;
                temp=tempTo;
                tempTo=tempFrom;
                tempFrom=temp;
            }
        }
        // place single quotes around input strings
        if (!StringHelper.isEmpty(tempFrom)) {
            tempFrom = "'" + tempFrom + "'";
        }

        //bump to to the next string value
        if (!StringHelper.isEmpty(tempTo)) {
            tempTo = "N'" + tempTo + MAX_UNICODE_CHAR + "'" ;
        }

        // add the >= where clause to the sql
        if (!StringHelper.isEmpty(tempFrom)) {
            result.append(fieldName).append(" >= ");
            result.append(tempFrom);
        }

        // add the <= where clause to the sql
        if (!StringHelper.isEmpty(tempTo)) {
            if (result.length() > 0) {
                result.append(" AND ");
            }
            result.append(fieldName).append(" <= ");
            result.append(tempTo);
        }

        String resultstring = result.toString();
        if (logger.isEntryExitEnabled()) {
            logger.logExit("getSQLStringForRange(result="+resultstring+")");
        }
        return resultstring;
    }

    /**
     * Gets the RECOVERY mode for the specified database.  This can return one of the 
     * following values DB_RECOVERY_SIMPLE, DB_RECOVERY_FULL, or null if it
     * cannot be determined.
     * @param saConn a connection to SQL Server with sa authority
     * @param dbName the name of the db, e.g. from DB_NAME
     * @return a String indicating the recovery mode or null
     */
    public static String getRecoveryMode(Connection saConn, String dbName) throws SQLException {
        String result = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            // The database name is passed as a bound parameter. A result of null means no row or a
            // SQL NULL.
            stmt = saConn.prepareStatement("SELECT DATABASEPROPERTYEX(?, N'RECOVERY')");
            stmt.setString(1, dbName);
            rs = stmt.executeQuery();
            if (rs.next()) {
                result = rs.getString(1);
            }
        } finally {
            closeNoThrow(rs, stmt, null);
        }
        return result;
    }

    /**
     * Sets the RECOVERY mode for the specified database.
     * @param saConn a connection to SQL Server with sa authority
     * @param dbName the name of the db, e.g. from DB_NAME
     * @param recoveryMode the recovery mode to set
     */
    public static void setRecoveryMode(Connection saConn, String dbName, String recoveryMode) throws SQLException {
        Statement stmt = null;
        // escape closing brackets so the name stays a single identifier
        String safeDbName = dbName == null ? null : dbName.replace("]", "]]");
        try {
            stmt = saConn.createStatement();
            // The bracket escaping turns "a]b" into "[a]]b]". recoveryMode is inserted as given,
            // so it should be one of the DB_RECOVERY_* values.
            stmt.execute("ALTER DATABASE[" + safeDbName + "] SET RECOVERY " + recoveryMode);
        } finally {
            closeNoThrow(stmt);
        }
    }

    /**
     * Sets the RECOVERY mode for the specified database to SIMPLE
     * @param saConn a connection to SQL Server with sa authority
     * @param dbName the name of the db, e.g. from DB_NAME
     * @return a boolean indicating whether or not the RECOVERY mode was changed
     */
    public static boolean changeToSimpleRecovery(Connection saConn, String dbName) throws SQLException {
        // Only FULL is switched to SIMPLE; any other mode, or null, is left unchanged. True means
        // the database was in FULL mode before the change was attempted. A failure in
        // setRecoveryMode still propagates.
        boolean result = false;
        String recoveryMode = DbUtilCommon.getRecoveryMode(saConn, dbName);
        if (DbUtilCommon.DB_RECOVERY_FULL.equals(recoveryMode)) {
            result = true;
            setRecoveryMode(saConn, dbName, DbUtilCommon.DB_RECOVERY_SIMPLE);
        }
        return result;
    }

    /**
     * Builds the jdbc url given the pieces.
     * @param host - The host name
     * @param port - the port to use
     * @param instance - the instance to use
     * @param dbName - the db name, omitted when empty
     *
     * @return the jdbc url
     * @throws NullPointerException if host is null or empty
     */
    public static String buildJDBCURL(String host, String port, String instance, String dbName) {
        return buildJDBCURL(host, port, instance, dbName, null);
    }
    /**
     * Builds the jdbc url given the pieces.
     * @param host - The host name
     * @param port - the port to use
     * @param instance - the instance to use
     * @param dbName - the db name, omitted when empty
     * @param dbIdentifier - the application name, omitted when empty
     *
     * @return the jdbc url
     * @throws NullPointerException if host is null or empty
     */
    public static String buildJDBCURL(String host, String port, String instance, String dbName,
                                      String dbIdentifier) {
        if (StringHelper.isEmpty(host)) {
            throw new NullPointerException("Must specify host");
        }
        //jdbc:jtds:sqlserver://<host>[:<port>][/<database>][;<property>[;...]]
        StringBuffer jdbcURL = new StringBuffer(DbUtilCommon.JDBC_PROTOCOL);
        jdbcURL.append("//").append(host);
        if (port!= null) port = port.trim();
        if (!StringHelper.isEmpty(port)) {
            jdbcURL.append(":").append(port);
        }
        if (dbName != null) dbName = dbName.trim();
        if (!StringHelper.isEmpty(dbName)) {
            jdbcURL.append("/").append(dbName);
        }
        if (instance != null) instance = instance.trim();

        // The instance key is always written, even when the instance is empty.
        jdbcURL.append(";instance=");
        if (!StringHelper.isEmpty(instance)) {
            jdbcURL.append(instance);
        }
        if (!StringHelper.isEmpty(dbIdentifier)) {
            jdbcURL.append(";appName=").append(dbIdentifier);
        }

        return jdbcURL.toString();
    }

    public static final String getDbName() {
        // Name of the db for the district of the current thread's user context
        UserContext context = UserContext.getMyThreadUserContext();
        // Requires a user context on the current thread. The name comes from that district
        // context, not from the DB_NAME constant.
        return context.getDistrictContext().getDbName();
    }

    /**
     * Gets the total scan density of the indexes in the given schema.
     */
    public static long getSumOfScanDensity(Connection conn, String tableSchema) throws Exception {
        List list = getIndexesAndFragPercent(conn, tableSchema);
        // This sums ScanDensity over the rows returned by getIndexesAndFragPercent for the schema.
        return FragResults.addTotalScanDensity(list);
    }

    public static List getIndexesAndFragPercent(Connection conn, String  tableSchema) throws Exception {
        return MSSQLHelper.getIndexesAndFragPercent(conn, tableSchema);
    }

    /**
     * Rebuild an index on a specific object/table and index.
     * @param conn a valid connection
     * @param objectName the name of the object (table)
     * @param indexName the name of the index on the object
     */
    public static void lockTableAndRebuildIndex(Connection conn, String objectName,
            String indexName) throws Exception {
        MSSQLHelper.lockTableAndRebuildIndex(conn, objectName, indexName);
    }

    public static boolean isConnectionAlive(Connection conn) throws SQLException {
        return SQLHelper.isConnectionAlive(conn);
    }

    /**
     * Builds a parenthesised, comma separated list of N'...' string literals
     * from the iterated values, or null if there are none.
     * @param itr
     * @return
     */
    public static String buildStringArrayFromCol(Iterator itr) {
        return buildArrayFromCol(itr, true);
    }
    
    public static String buildArrayFromCol(Iterator itr) {
        return buildArrayFromCol(itr, false);
    }
    
    /**
     * Returns null, not "()", for an empty iterator, so callers must handle null before building
     * an IN list. For example, strings a and b give "(N'a', N'b')" and the numbers 1 and 2 give
     * "(1, 2)". A null element throws a NullPointerException when toString() is called on it.
     */
    private static String buildArrayFromCol(Iterator itr, boolean isString){
        StringBuffer retValBuf = new StringBuffer();
        String retVal = null;
        while(itr.hasNext()){
            if( retValBuf.length() > 0 )
                retValBuf.append(", ");
            Object obj = itr.next();
            if(isString)
                retValBuf.append("N'");
            retValBuf.append(QueryBuffer.makeSafeSQLString(obj.toString()));
            if(isString)
                retValBuf.append("'");
        }
        if(retValBuf.length() > 0){
            retValBuf.insert(0,'(');
            retValBuf.append(")");
            retVal = retValBuf.toString();
        }
        return retVal;
    }
}
