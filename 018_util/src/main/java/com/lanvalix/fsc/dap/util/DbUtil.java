package com.lanvalix.fsc.dap.util;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
* This a helper class to perform some common database operations
*/
public final class DbUtil {

    /**
     * A script line whose trimmed, upper-cased text equals this marker ends a batch, so "go" and "
     * Go  " also count.
     */
    private static final String STREAM_MARKER = "GO";

    /**
      * create a connection using the specified classloader.
      * @param loader the classloader use when loading the jdbc driver.
      * @param params the connection parameters (url, name, password)
      * @return Connection
      * @throws SQLException
      */
    public static Connection getConnection(ClassLoader loader, SQLParams params) throws SQLException {
        Connection conn = null;
        // A null params or null loader falls back to a default SQLParams and the thread context
        // classloader.
        if (params == null) {
            params = new SQLParams();
        }
        if (loader == null) {
            loader = Thread.currentThread().getContextClassLoader();
        }

        // Instantiate the driver class from the given classloader and connect through it directly
        // rather than using DriverManager.
        Driver driver = null;
        String driverClass = params.getJdbcDriver();
        try {
            Class<?> class1 = loader.loadClass(params.getJdbcDriver());
            // The driver class needs an accessible no-argument constructor. Any load or
            // instantiation failure is reported as SQLException with the cause attached.
            Object object = class1.newInstance();
            driver = (Driver) object;
        } catch (Exception ex) {
            throw new SQLException("Failed to load driver class " + driverClass, ex);
        }

        // Since we connect through the driver ourselves, the username and password
        // have to be supplied as properties.
        Properties info = new Properties();
        // Properties rejects null values, so the user and the password must both be non-null.
        info.setProperty("user", params.getJdbcUser());
        info.setProperty("password", params.getJdbcPassword());

        // Driver.connect returns null when the driver does not accept the URL, so the result can
        // be null here rather than an exception.
        conn = driver.connect(params.getJdbcURL(), info);
        return conn;
    }

    /**
     * get the results of a query as a String
     * @param conn an established connection
     * @param query the query to execute.
     * @return String the result, will be null if no results.
     * @throws SQLException
     */
    public static String getQueryString(Connection conn, String query) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        String result = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            // Only column 1 of the first row is read and further rows are ignored. The result is
            // null both for no rows and for SQL NULL.
            if (rs.next()) {
                result = rs.getString(1);
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return result;
    }

    /**
     * get the results of a query as a Timestamp
     * @param conn an established connection
     * @param query the query to execute.
     * @return Timestamp
     * @throws SQLException
     */
    public static Timestamp getQueryTime(Connection conn, String query) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        Timestamp result = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                result = rs.getTimestamp(1);
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return result;
    }

    /**
     * get the results of a query as an array of String
     * @param conn an established connection
     * @param query the query to execute
     * @return String[] the result, with all String values in column 1 returned in a String array. Will be empty if no
     *         results.
     * @throws SQLException
     */
    public static String[] getQueryStrings(Connection conn, String query) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        // Create an arraylist to collect the values in
        List<String> resultList = new ArrayList<String>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                resultList.add(rs.getString(1));
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }

        // Create an array and return it.
        return resultList.toArray(new String[resultList.size()]);
    }

    /**
     * get the results of a query as an List of Long
     * @param conn an established connection
     * @param query the query to execute
     * @return List<Long> the result, with all Long values in column 1 returned in a Long List. Will be an empty List if
     *         no results.
     * @throws SQLException
     */
    public static List<Long> getQueryLongs(Connection conn, String query) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        // Create an arraylist to collect the values in
        List<Long> resultList = new ArrayList<Long>();
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            while (rs.next()) {
                // getLong returns 0 for SQL NULL, so NULL values appear as 0L in the list.
                resultList.add(Long.valueOf(rs.getLong(1)));
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }

        return resultList;
    }

    /**
     * get the results of a query as a Long
     * @param conn an established connection
     * @param query the query to execute.
     * @return the results of a query as a Long
     * @throws SQLException
     */
    public static Long getQueryLong(Connection conn, String query) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        Long result = null;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            if (rs.next()) {
                // A SQL NULL comes back as 0. null is returned only when the query yields no row.
                result = new Long(rs.getLong(1));
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return result;
    }

    /**
     * Return the last autocreated identity for the given connection.  This will
     * be null if there is no identity column on the table for the most last 
     * insert.
     * 
     * @param conn
     * @return Long
     * @throws SQLException
     */
    public static Long getLastInsertIdentity(Connection conn) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        Long result = null;
        try {
            stmt = conn.createStatement();
            // @@identity is the last identity value generated in this session in any scope,
            // including triggers. When it is NULL, getLong turns it into 0, so the result is 0,
            // not null.
            rs = stmt.executeQuery("select @@identity");
            if (rs.next()) {
                result = new Long(rs.getLong(1));
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return result;
    }

    /**
     * get the row count of a query
     * @param conn an established connection
     * @param query the query to execute.
     * @return the results of a query as an int
     * @throws SQLException
     */
    public static int getQueryCount(Connection conn, String query) throws SQLException {
        java.sql.Statement stmt = null;
        java.sql.ResultSet rs = null;
        int count = 0;
        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(query);
            // The query must return at least one row, e.g. a count(*); with no row, getInt throws
            // SQLException.
            rs.next();
            count = rs.getInt(1);
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
        return count;
    }

    /**
     * Execute an update statement.
     * @param conn an established connection
     * @param updateQuery the DDL or DML statement to execute.
     * @return int the number of rows affected. Will be 0 for ddl statements.
     * @throws SQLException
     */
    public static int executeUpdate(Connection conn, String updateQuery) throws SQLException {

        java.sql.Statement stmt = null;
        int rowCount = 0;
        try {
            stmt = conn.createStatement();
            rowCount = stmt.executeUpdate(updateQuery);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
        return rowCount;
    }

    /**
     * (used internally) get rid of any block comments within a string.
     * @param data the string to remove the comments from
     * @return the cleansed string
     */
    public static String removeBlockComments(String data) {
        // Use a string buffer so you don't recreate the whole string
        StringBuilder result = new StringBuilder(data);
        int index = -1;
        int endIndex = -1;

        // loop around while we still find /* */ pairs in the string
        do {
            // Find the first location of the start
            index = result.indexOf("/*");

            // Find the first location of the end after the start index, since the
            // first */ following the start signifies the end of the comment
            endIndex = index == -1 ? -1 : result.indexOf("*/", index + 2);

            // if we have a start, remove up to the end (or the rest if unterminated). . .
            if (index != -1) {
                result.delete(index, endIndex == -1 ? result.length() : endIndex + 2); // remove the comment
            }
            // continue looping until we're out of start/end tokens
        } while (index != -1);

        return result.toString();
    }

    /**
     * (used internally) execute a sql script from within a buffered reader
     * @param conn an established connection
     * @param reader the script source
     * @param args the args to use the string format the sql lines before.
     * @param excludeLinesWith any lines in the script containing this string will be skipped.
     * @param stopOnError true to stop execution on the first error, false to continue.
     * @return String any messages found in SQLWarnings
     * @throws SQLException
     * @throws IOException
     */
    public static String processScriptFromReader(Connection conn, java.io.BufferedReader reader, String[] args, String excludeLinesWith, boolean stopOnError) throws SQLException, IOException {
        java.sql.Statement stmt = null;

        StringBuilder query = new StringBuilder();
        String returnValue = "";

        long sqlTime = 0;
        long startTime = System.currentTimeMillis();

        try {

            String line;

            // create our own statement object. . .
            stmt = conn.createStatement();

            // now parse lines from the sql file
            while ((line = reader.readLine()) != null) {
                // simple check for lines we want to skip. . .
                if ((excludeLinesWith != null) && (line.indexOf(excludeLinesWith) != -1)) {
                    // Exclusion is tested before the GO check, so an excluded GO line does not end
                    // a batch.
                    continue;
                }

                // explicit check for go operator
                String compare = line.toUpperCase().trim();

                // Only lines starting with "--" in the first column are dropped. An indented "--"
                // line stays in the batch text.
                if (STREAM_MARKER.equals(compare) == false) {
                    // Skip comment lines and don't add them to the query string.
                    if (line.length() >= 2 && line.substring(0, 2).equals("--")) {
                        continue;
                    }

                    // Ok, line we are on wasn't a go operator, so we'll add it to the SQL and continue parsing.
                    query.append(line).append('\n');

                } else {
                    // this line is a go operation. . .so, execute the query. . .
                    try {
                        // first, format the query using the string args if some were passed in
                        query = new StringBuilder(MessageFormat.format(query.toString(), (Object[]) args));
                        // MessageFormat treats single quotes as escapes and braces as
                        // placeholders. Quotes must already be doubled, as processScriptFromString
                        // does, and a brace that does not form a valid placeholder makes format
                        // throw IllegalArgumentException.
                        long sqlStartTime = System.currentTimeMillis();
                        // and execute it
                        stmt.execute(query.toString());
                        sqlTime += (System.currentTimeMillis() - sqlStartTime);
                        // now, handle warnings.
                        for (SQLWarning warn = stmt.getWarnings(); warn != null; warn = warn.getNextWarning()) {
                            if (warn.getMessage() != null) {
                                returnValue += warn.getMessage() + "\n";
                            }
                        }

                    } catch (SQLException ex) {

                        // when an error occurs. . .display the failing query
                        System.err.println();
                        System.err.println("**************Failure within query*************");
                        System.err.println(query);
                        System.err.println(ex.getMessage());

                        // With stopOnError false, the failed batch is printed and discarded, and
                        // parsing continues with the next batch.
                        if (stopOnError == true) {
                            throw ex;
                        }
                    }

                    // Empty out the old command
                    query.setLength(0);
                }
            } // while line = readLine

            // Clean up the line and make sure it's actually empty. Any thing
            // left over was left not intentionally.
            String afterGoText = StringHelper.removeWhitespace(query.toString());
            // A script must end with GO. Text left after the last GO is never executed and raises
            // IllegalArgumentException, even though the earlier batches have already run. Lines
            // that are excluded or start with "--" do not count.
            if (afterGoText.length() > 0) {
                throw new IllegalArgumentException("Some data was found after the last known GO command in stream.  Please double check your script. Following data =" + afterGoText);
            }
        } finally {
            // Runs on success and failure alike; sqlTime covers only the time spent inside execute
            // calls.
            long duration = System.currentTimeMillis() - startTime;
            System.out.println("Duration processing script: " + duration + " SQL(" + sqlTime + ")");
            // Release our statement
            DbUtil.closeNoThrow(stmt);
        }

        returnValue = returnValue.trim();
        if (returnValue.length() == 0) {
            // An empty warning text is returned as null.
            returnValue = null;
        }
        return returnValue;
    }

    /**
     * process a script from a file. Will split it into blocks using "go" as a delimeter.
     * @param conn an established connection
     * @param absoluteFileName the path to a sql script file.
     * @param args the args to use the string format the sql lines before.
     * @param excludeLinesWith any lines in the script containing this string will be skipped.
     * @param stopOnError true to stop execution on the first error, false to continue.
     * @return String any messages found in SQLWarnings
     * @throws IOException
     * @throws SQLException
     */
    public static String processScriptFromFile(Connection conn, String absoluteFileName, String[] args, String excludeLinesWith, boolean stopOnError) throws IOException, SQLException {
        // The file is decoded as windows-1252 regardless of the platform default.
        String fromFile = FileHelper.getStringContentsFromFile(absoluteFileName, "windows-1252");
        return processScriptFromString(conn, fromFile, args, excludeLinesWith, stopOnError);
    }

    /**
     * process a script from a string. Will split it into blocks using "go" as a delimiter.
     * 
     * @param conn an established connection
     * @param contents SQL string
     * @param args the args to use the string format the sql lines before.
     * @param excludeLinesWith any lines in the script containing this string will be skipped.
     * @param stopOnError true to stop execution on the first error, false to continue.
     * @return String any messages found in SQLWarnings
     * @throws IOException
     * @throws SQLException 
     */
    public static String processScriptFromString(Connection conn, String contents, String[] args, String excludeLinesWith, boolean stopOnError) throws IOException, SQLException {
        BufferedReader reader = null;
        String returnMessage = null;

        // replace single tick with double single ticks, so they survive the MessageFormat step.
        contents = com.lanvalix.fsc.commons.string.StringHelper.replaceAll(contents, "\'", "\'\'");

        // remove any block comments from the script.
        contents = removeBlockComments(contents);

        try {
            // Create a reader that reads from a char array to allow us to loop
            // over individual lines.
            reader = new BufferedReader(new StringReader(contents));
            returnMessage = processScriptFromReader(conn, reader, args, excludeLinesWith, stopOnError);
        } finally {
            reader.close();
        }

        return returnMessage;
    }

    /**
     * Create a database on the given connection.
     *
     * @param conn DB connection.
     * @param dbName The datbase name to create. This is both the file name, the
     * database name.
     * @param dataFilePath File path to the directory where the MDF is stored.
     * @param logFilePath File path to the direcotry where the LDF is stored.
     * @throws SQLException
     * @throws IOException
     */
    public static void createDatabase(Connection conn, String dbName, File dataFilePath, File logFilePath) throws SQLException, IOException {
        // SIZE and FILEGROWTH default to megabytes, so the data file starts at 100 MB and grows by
        // 100 MB, and the log starts at 1 MB and grows by 1 MB. CI_AS is case-insensitive and
        // accent-sensitive. The backslash separator makes these paths Windows-style.
        String query = "CREATE DATABASE [" + dbName + "] " +
                " ON (NAME = N'" + dbName + "_Data', FILENAME = N'" + dataFilePath.getCanonicalPath() + "\\" + dbName + "_Data.MDF' , SIZE = 100, FILEGROWTH=100, MAXSIZE=UNLIMITED)" +
                " LOG ON (NAME = N'" + dbName + "_Log', FILENAME = N'" + logFilePath.getCanonicalPath() + "\\" + dbName + "_Log.LDF' , SIZE = 1, FILEGROWTH=1, MAXSIZE=UNLIMITED)" +
                " COLLATE SQL_Latin1_General_CP1_CI_AS";

        executeUpdate(conn, query);
    }

    /**
     * grant the given user full access on the database.
     * @param conn the db connection to use.  Note it must have rights to perform this update. 
     * @param dbName the database to grant access on
     * @param userName the db user to grant access to.
     * @throws SQLException
     */
    public static void grantDbAccess(Connection conn, String dbName, String userName) throws SQLException {
        // change db
        DbUtil.executeUpdate(conn, "USE [" + dbName + "]");   
        // add missing user 
        DbUtil.executeUpdate(conn, "EXEC sp_grantdbaccess N'" + userName + "', N'" + userName + "'");
        // and grant them permission. . .
        DbUtil.executeUpdate(conn, "GRANT ALL TO " + userName);
        
        
    }

    /**
     * Drop the specified database. This method does not wrap the request in a
     * try catch statement.
     *
     * @param conn DB connection.
     * @param dbName The datbase name to drop.
     * @throws SQLException
     * @throws IOException
     */
    public static void dropDatabase(Connection conn, String dbName) throws SQLException, IOException {
        String query = "DROP DATABASE [" + dbName + "]";
        executeUpdate(conn, query);
    }
    
    /**
     * create and return a connection to the database.
     * @param params the params used to build the connection
     * @return the connection to the database
     * @throws SQLException
     */
    public static Connection getConnection(SQLParams params) throws SQLException {
        return getConnection(null, params);
    }

    /**
     * create and return a connection to the database.
     * 
     * @return the connection to the database
     * @throws SQLException
     */
    public static Connection getConnection() throws SQLException {
        return getConnection(null);
    }

    /**
     * Get a connection using sysadmin credentials, without a database name in the url.
     * 
     * @return The system admin connection.
     * @throws SQLException
     */
    public static Connection getSAConnection() throws SQLException {
        SQLParams params = new SQLParams();
        params.setJdbcUser(System.getProperty("SA_USERNAME", "sa"));
        params.setJdbcPassword(System.getProperty("SA_PASSWORD", "<sa-password>"));
        String jdbcurl = params.getJdbcURL();
        // Everything from ";DatabaseName=" onward is cut, including any properties that follow it.
        // The match is case-sensitive, so other spellings leave the URL unchanged.
        int ptr = jdbcurl.indexOf(";DatabaseName=");
        if (ptr >= 0) {
            params.setJdbcURL(jdbcurl.substring(0, ptr));
            params.setJdbcDBName("");
        }
        return getConnection(params);
    }

    /**
     * close a connection. Will not rethrow exceptions.
     * 
     * @param conn to close, may be null.
     */
    public static void closeNoThrow(Connection conn) {
        try {
            if (conn != null) {
                // Any exception from close is swallowed, so a failed close cannot replace an
                // exception already propagating from the caller.
                conn.close();
            }
        } catch (Exception e) {
        } ;
    }

    /**
     * close a statement. Will not rethrow exceptions.
     * 
     * @param stmt to close, may be null.
     */
    public static void closeNoThrow(Statement stmt) {
        try {
            if (stmt != null) {
                stmt.close();
            }
        } catch (Exception e) {
        } ;
    }

    /**
     * close a result set. Will not rethrow exceptions.
     * 
     * @param rs to close, may be null.
     */
    public static void closeNoThrow(ResultSet rs) {
        try {
            if (rs != null) {
                rs.close();
            }
        } catch (Exception e) {
        } ;
    }

    /**
     * close a connection, statement, and result set. Will not rethrow exceptions, and will not close a null resource.
     * Resources are closed in order result set, statement, connection.
     * 
     * @param conn
     * @param stmt
     * @param rs
     */
    public static void closeNoThrow(Connection conn, Statement stmt, ResultSet rs) {
        // Dependent resources close first: the result set, then the statement, then the
        // connection.
        closeNoThrow(rs);
        closeNoThrow(stmt);
        closeNoThrow(conn);
    }
    
    /**
     * Lock the requested table in exclusive mode
     * @param connection DB connection
     * @param tableName Name of table to lock
     */
    public static void lockTable(Connection connection, String tableName) {
        /*
         * In SQL Server the with TABLOCKX option locks the table in exclusive mode
         * The HOLDLOCK option holds the lock for the duration of the transaction
         */
        PreparedStatement statement = null;
        ResultSet resultSet = null;
        // HOLDLOCK keeps the exclusive lock until the transaction ends. With auto-commit on, the
        // statement is its own transaction, so the lock is released as soon as it completes.
        String sql = "select count(*) from " + tableName + " with (TABLOCKX, HOLDLOCK)";   
        try {
            statement = connection.prepareStatement(sql);
            resultSet = statement.executeQuery();
            // A SQLException from the lock query is rethrown as BaseException.
            resultSet.next();
        }
        catch(SQLException e) {
            throw new BaseException(e);
        }
        finally {
           DbUtil.closeNoThrow(resultSet);
           DbUtil.closeNoThrow(statement);
        }        
    }
    
    

}
