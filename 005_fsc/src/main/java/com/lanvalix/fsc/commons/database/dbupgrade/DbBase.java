package com.lanvalix.fsc.commons.database.dbupgrade;

import com.lanvalix.fsc.commons.CommonsException;
import com.lanvalix.fsc.commons.database.SQLHelper;
import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.ResourceHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

/**
 * Static helpers run SQL Server scripts and server-level queries. The instance methods change
 * server configuration and expect an SA connection.
 */
public class DbBase
{
    private static final Logger logger = Logger.getLogger(DbBase.class);

    
    /**
     * A line that is exactly GO after trimming, in any case, ends a batch. The marker line itself
     * is never sent to the server. "GO;" or "GO 5" do not match and are appended as SQL.
     */
    private static final String STREAM_MARKER = "GO";
    
    /**
     * Matched against the upper-cased line, so the marker can appear in any case and anywhere in
     * the line.
     */
    private static final String AUTOREMOVE_FOR_UNIT_TESTS = "-- AUTOREMOVE FOR UNIT TESTS";

    /**
     * @param conn a SQL Server Connection (probably an SA connection).
     * @param database name of database to check for existance on SQL Server.
     * @return true if database exists, false otherwise.
     */
    public static boolean databaseExists(Connection conn, String database)
    {
        boolean exists= false;
        String sql = "SELECT name FROM master.dbo.sysdatabases WHERE name = ";
        // With a null name the WHERE clause is left without a value. The resulting SQL error is
        // logged and false is returned.
        if (database != null)
        {
            // Doubling single quotes keeps the name inside the N'' Unicode literal, e.g. O'Hara
            // becomes N'O''Hara'.
            sql += " N'" + StringHelper.stringReplace(database, "'", "''") + "' ";
        }
        Statement stmt = null;
        ResultSet rs = null;
                
        try 
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(sql);
            // Any row means the database exists. A failure also gives false, so false covers both
            // "absent" and "could not check".
            exists = rs.next();
        }
        catch (Exception ex)
        {
            logger.error("Failure checking for existance of " + database, ex);
        }
        finally
        {
            SQLHelper.closeNoThrow(rs,stmt,null);
        }

        return exists;
    }

    /**
     * 
     * @param conn a Connection (probably an SA connection).
     * @return collation on the server; like "Latin1_General_BIN2"
     */
    public static String getSQLServerCharacterSet(Connection conn)
    {
        String results = null;
        try
        {
            // Same query, but an SQLException becomes a logged error and a null result.
            results = getSQLServerCharacterSet_Throw(conn);
        }
        catch (SQLException ex)
        {
            logger.error("Failure checking the SQL Server character set", ex);
        }

        return results;
    }
            
    /**
     * 
     * @param conn a Connection (probably an SA connection).
     * @return collation on the server; like "Latin1_General_BIN2"
     * @throws SQLException if anything unexpected with the SQL.
     */
    public static String getSQLServerCharacterSet_Throw(Connection conn) 
    throws SQLException
    {
        Statement stmt = null;
        ResultSet rs = null;
        // Returned when the query yields no row.
        String results = "Could not locate collation property";
        try
        {
            stmt = conn.createStatement();
            // A CAST to VARCHAR with no length is limited to 30 characters in SQL Server. Longer
            // collation names would come back truncated.
            rs = stmt.executeQuery("SELECT CAST(SERVERPROPERTY(N'collation') AS VARCHAR) AS Collation;");
            if (rs.next())
            {
                results = rs.getString("Collation");
            }
        }
        
        finally
        {
            SQLHelper.closeNoThrow(rs,stmt,null);
        }

        return results;
    }
    
    /**
     * @param collation name of collation; like "Latin1_General_BIN2"
     * @return true if the given collation is case insensitive.
     */
    public static boolean isCollationCaseInsensitive(String collation)
    {
        // Requires underscores on both sides. Latin1_General_CI_AS gives true; Latin1_General_BIN2
        // gives false.
        return StringHelper.contains(collation,"_CI_");
    }

    /**
     * Process a sql script on the specified connection
     * @param conn - Connection that is already opened to the server
     * @param script - resource path of our sql script
     * @param args - a list of replacable variables
     * @param runThroughMessageFormat - if the replacable variables will be used or not
     * @param stopOnError - whether the upgrade will stop on an exception or not.
     * @return a string containing any warnings reported while processing the script
     * @throws DBUpgradeException if the script cannot be located or processed
     */
    public static String processScript(
            Connection conn, 
            String script,
            String[] args, 
            boolean runThroughMessageFormat,
            boolean stopOnError)
    throws DBUpgradeException
    {
        URL url = null;
        File file = null;
        try
        {            
            url = ResourceHelper.locateResource(DbBase.class, script);
            // The resource must resolve to a plain file. File(URI) rejects a non-file URI, such as
            // a jar entry, with an IllegalArgumentException, which is not caught here.
            file = new File(url.toURI());
        }
        catch (URISyntaxException ex)
        {
            logger.error("Proplem parsing URL: " + url, ex);
            throw new DBUpgradeException("Proplem parsing URL: " + url, ex);
        }
        catch (CommonsException ex)
        {
            throw new DBUpgradeException(ex.getMessage(), ex);
        }
        
        return processScriptFromFile(conn, file.getAbsolutePath(), args, runThroughMessageFormat, stopOnError);        
    }
    
    /**
     * Process a sql script resource through a copy of it in the destination folder (a resource in
     * a jar is no file). The copy is deleted once the script ran, and kept when it failed.
     */
    public static String processScript(Connection conn, String script, String[] args, String destinationFolder,
                                       boolean runThroughMessageFormat, boolean stopOnError)
    throws DBUpgradeException
    {
        File copy = null;
        try
        {
            URL url = ResourceHelper.locateResource(DbBase.class, script);
            String name = new File(script).getName();
            int dot = name.lastIndexOf('.');
            copy = File.createTempFile(dot > 0 ? name.substring(0, dot) : name, dot > 0 ? name.substring(dot) : ".sql",
                                       new File(destinationFolder));
            java.io.InputStream in = url.openStream();
            try
            {
                java.nio.file.Files.copy(in, copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            finally
            {
                in.close();
            }
        }
        catch (CommonsException ex)
        {
            throw new DBUpgradeException(ex.getMessage(), ex);
        }
        catch (IOException ex)
        {
            throw new DBUpgradeException("Failed to copy '" + script + "' to " + destinationFolder, ex);
        }
        String message = processScriptFromFile(conn, copy.getAbsolutePath(), args, runThroughMessageFormat, stopOnError);
        copy.delete();
        return message;
    }

    /**
     * Process a sql script resource whose {0} names the collation to use.
     * @return the messages the script printed
     */
    public static String replaceCollationAndProcessScript(Connection conn, String script, String collation)
    throws DBUpgradeException
    {
        return processScript(conn, script, new String[] { collation }, true, true);
    }

    /**
     * Process a sql script from a file.
     * 
     * @param conn
     * @param absoluteFileName
     * @param args
     * @param runThroughMessageFormat
     * @param stopOnError
     * @return
     * @throws DBUpgradeException
     */
    public static String processScriptFromFile(
            Connection conn, 
            String absoluteFileName,
            String[] args, 
            boolean runThroughMessageFormat,
            boolean stopOnError) 
    throws DBUpgradeException
    {                
        BufferedReader reader = null;
        String returnMessage = null;
        try
        {
            if (runThroughMessageFormat)
            {
            	// Scripts are always read as windows-1252.
            	String fromFile = FileHelper.getStringContentsFromFile(absoluteFileName, "windows-1252");
            	// MessageFormat treats a single quote as a quoting character, so every quote is
            	// doubled first and formatting turns it back. For example, N'abc' becomes N''abc''
            	// and is sent as N'abc'.
            	String afterReplacingTicks = StringHelper.replaceAll(fromFile, "'", "''");
            	
            	//if we run through the message format, we have to allow for '{' and '}' to exist in our sql.
            	//So, lets first remove all block comments to remove most of the possible culprits.
            	//then the rest will have to look for "-- {" and "-- }"
            	afterReplacingTicks = removeBlockComments(afterReplacingTicks);
            	
            	// Lines starting with -- are dropped by the reader before formatting. Any other {
            	// or } left in the SQL is parsed by MessageFormat as an argument.
            	reader = new BufferedReader( new StringReader( afterReplacingTicks ) );
            }
            else 
            {
	            // Without formatting, the text is passed through with quotes and braces untouched.
	            reader = FileHelper.getNewBufferedReader(absoluteFileName, "windows-1252");
            }
        	
            returnMessage = processScriptFromReader(conn, reader, args, runThroughMessageFormat, stopOnError);
            
        }
        catch (IOException ex)
        {
            throw new DBUpgradeException("Failed to access '" + absoluteFileName + "'",ex);
        }
        finally
        {
            FileHelper.closeNoThrow(reader);
        }
        return returnMessage;
    }

    /**
     * loads in script file, useful for testing.
     * @param path
     * @throws DBUpgradeException
     * @throws IOException
     * @return String contents of path.
     */
    public static String loadScriptFile(String path)
    throws DBUpgradeException,IOException{
        URL url   = null;
        File file = null;
        try
        {            
            url = ResourceHelper.locateResource(DbBase.class, path);
            file = new File(url.toURI());
        }
        catch (URISyntaxException ex)
        {
            logger.error("Proplem parsing URL: " + url, ex);
            throw new DBUpgradeException("Proplem parsing URL: " + url, ex);
        }
        catch (CommonsException ex)
        {
            throw new DBUpgradeException(ex.getMessage(), ex);
        }
        return loadScriptFileFromFile(file.getAbsolutePath());
    }

    /**
     * loads in script file, useful for testing.
     * @param fileName
     * @throws IOException
     * @return String contents of fileName.
     */
    public static String loadScriptFileFromFile(String fileName) throws IOException {
        return FileHelper.getStringContentsFromFile(fileName, "windows-1252");
    }
    
    public static String removeBlockComments(String data)
    {
    	StringBuffer result = new StringBuffer(data);
    	int index = -1;
    	int endIndex = -1;
    	do 
		{
    		index = result.indexOf("/*");
    		endIndex = result.indexOf("*/");
    		if ( index != -1 ) 
    		{
    			result.delete(index, endIndex+2);
    		}
		} while (index != -1);
    	return result.toString();
    }

    /**
     * Process scripts from a buffered reader
     * @param conn
     * @param reader
     * @param args
     * @param runThroughMessageFormat
     * @param stopOnError
     * @return
     * @throws DBUpgradeException
     * @throws IOException
     */
    public static String processScriptFromReader(
            Connection conn, 
            BufferedReader reader,
            String[] args, 
            boolean runThroughMessageFormat,
            boolean stopOnError) 
    throws DBUpgradeException,IOException
    {
        Statement stmt = null;

        StringBuilder query = new StringBuilder();
        String returnValue = "";
            
        // Autoremove lines are skipped unless the TEST_FOR_RELEASE system property is set.
        boolean doAUTOREMOVEForUnitTests = System.getProperty("TEST_FOR_RELEASE") == null;
        
        
        try
        {            
            stmt = conn.createStatement();

            // loop through the lines of the script and execute each GO-terminated batch
            String line;             
            while ((line = reader.readLine()) != null)
            {                
                String compare = line.toUpperCase().trim();
                if ( doAUTOREMOVEForUnitTests && compare.indexOf(AUTOREMOVE_FOR_UNIT_TESTS) >= 0)
                    continue;
                if (STREAM_MARKER.equals(compare))
                {
                    
                    try
                    {
                        // apply the args to the query before executing it
                        //
                        if (runThroughMessageFormat)
                        {
                        	// Arguments are applied to each batch separately, just before it runs;
                        	// {0} takes args[0].
                        	query = new StringBuilder(MessageFormat.format(query.toString(), (Object[])args));
                        }
                        
                        // execute the query
                        //
                        stmt.execute(query.toString());
                        
                        // check for any warnings
                        //
                        SQLWarning warn = stmt.getWarnings();
                        // Warnings from every batch are collected, one per line, in script order.
                        while(warn != null){
                            if(warn.getMessage() != null)
                            {
                                returnValue += warn.getMessage() + "\n";
                            }
                            warn = warn.getNextWarning();
                        }
                    }
                    catch(SQLException ex)
                    {
                        // With stopOnError false, the failing batch and its message go to stderr
                        // and the next batch still runs. With it true, the exception is rewrapped
                        // below together with the batch text.
                        if(stopOnError)
                        {
                        	throw ex;
                        }
                        else
                        {
                            System.err.println();
                            System.err.println("**************Failure within query*************");
                            System.err.println(query);
                            System.err.println(ex.getMessage());
                        }
                    }
                    // The buffer is cleared after every GO, whether the batch succeeded or not.
                    query.setLength(0);                    
                    
                    continue;
                }
                
                // append the current line to the query, skipping comment lines
                //
                if (line.length() >= 2 && line.substring(0,2).equals("--"))
                    continue;

                query.append(line);
                // Keeping the newline stops an inline -- comment from swallowing the next line.
                query.append('\n');
            }
            
            String afterGoText = StringHelper.removeWhitespace(query.toString());
            // Non-whitespace text after the last GO is never executed and is reported as an error.
            // DBUpgradeException is an SQLException, so it is rewrapped by the catch below.
            if(afterGoText.length()>0){
            	throw new DBUpgradeException("Some data was found after the last known GO command in stream.  Please double check your script. Following data ="+afterGoText);            
            }
            
        }
        catch (SQLException ex)
        {
            throw new DBUpgradeException("Database Server failure while processing script\n" +
                    "Failure on sql '"+query.toString()+"'",ex);
        }
        finally
        {
            SQLHelper.closeNoThrow(stmt);
        }

        returnValue = returnValue.trim();
        // Returns null rather than an empty string when there were no warnings.
        if (returnValue.length() == 0) 
        {
            returnValue = null;
        }
        
        return returnValue;
    }


    
    
    /**
     * kill all users and then drop the specified database.
     * @param conn SA connection to SQL Server.
     * @param dbName database to drop.
     * @return true if dropped, false otherwise.
     */
    public static boolean dropDatabase(
        Connection conn, 
        String dbName)
    {
        boolean success = false;
        
        if (dbName != null)
        {
            // Quotes are doubled for the literals in the batch below.
            dbName = StringHelper.stringReplace(dbName, "'", "''");
        }
                    
        StringBuffer dropQuery = new StringBuffer();
        dropQuery.append( "IF EXISTS (SELECT * FROM master.dbo.sysdatabases WHERE Name like N'"+dbName+"') BEGIN \r\n" );
        
        
        dropQuery.append( "SET NOCOUNT ON "                                          );
        dropQuery.append( "DECLARE LoginCursor CURSOR "                              );
        dropQuery.append( "READ_ONLY FOR "                                           );
        // Every non-background session using the database is killed first; otherwise DROP DATABASE
        // fails while connections are open.
        dropQuery.append( "SELECT spid FROM master.dbo.sysprocesses WHERE DBid = db_id('"+dbName+"')  AND status <> 'background' " );
        dropQuery.append( "DECLARE @spid varchar(10) "                               );
        dropQuery.append( "OPEN LoginCursor "                                        );
        dropQuery.append( "FETCH NEXT FROM LoginCursor INTO @spid "                  );
        dropQuery.append( "WHILE (@@fetch_status <> -1) "                            );
        dropQuery.append( "  BEGIN "                                                 );
        dropQuery.append( "    EXEC ('KILL ' + @spid) "                              );
        dropQuery.append( "    FETCH NEXT FROM LoginCursor INTO  @spid "             );
        dropQuery.append( "  END "                                                   );
        dropQuery.append( "CLOSE LoginCursor "                                       );
        dropQuery.append( "DEALLOCATE LoginCursor "                                  );
        dropQuery.append( "SET NOCOUNT OFF "                                         );
        dropQuery.append( " DROP DATABASE ["+dbName+"]\n");    
        
        dropQuery.append("END");
                  
        Statement stmt = null;
                
        try 
        {
            stmt = conn.createStatement();        
            // attempt to drop the database up to 5 times
            success = false;
            // Up to 5 attempts, back to back with no delay. Only the last error is logged, and
            // failure is reported as false, not thrown.
            int numTries = 5;
            Exception lastException = null;
            while (numTries-- > 0 && success == false)
            {
                try
                {
                    stmt.execute(dropQuery.toString());
                    success = true;
                }
                catch(SQLException ex)
                {
                    lastException = ex;
                }
            }
            
            if (success == false)
            {
                if (lastException != null)
                {
                    logger.error("Could not drop database " + dbName, lastException);
                }
                else 
                {
                    logger.error("Could not drop database " + dbName);                    
                }
            }
            else
            {
                success = true;
            }
        }
        catch(SQLException ex)
        {
            logger.error("Failure attempting to drop database", ex);
        }
        finally
        {
            SQLHelper.closeNoThrow(stmt);
        }
        

        return success;
    }

    /**
     * @param conn SA connection to SQL Server.
     * @return true if success, false otherwise.
     */
    public static boolean deleteTempTables(Connection conn)
    {
        Statement stmt = null;
                        
        boolean success = true;
        
        // drop every table whose name starts with TEMP_
        String query = " DECLARE @Name VARCHAR(50); " +
            " DECLARE clean_tables_cursor CURSOR LOCAL STATIC READ_ONLY" +
            " FOR SELECT Name FROM SysObjects WHERE NAME LIKE 'TEMP/_%' ESCAPE '/'; " +
            " OPEN clean_tables_cursor "+
            " FETCH NEXT FROM clean_tables_cursor INTO @Name "+
            " WHILE (@@FETCH_STATUS <> -1) "+
            " BEGIN "+
            "   EXEC ('DROP TABLE ' + @Name); "+
            "   FETCH NEXT FROM clean_tables_cursor INTO @Name "+
            " END "+
            " CLOSE clean_tables_cursor "+
            " DEALLOCATE clean_tables_cursor";
        
        try 
        {
            stmt = conn.createStatement();        
            stmt.execute(query);                        
        }
        catch(SQLException ex)
        {
            System.err.println("Failure cleaning database.");
            ex.printStackTrace();
            
            // The only failure path is an SQLException, which is printed to stderr.
            success = false;
        }
        finally
        {
            SQLHelper.closeNoThrow(stmt);
        }

        return success;
    }

    
    public static String buildBadLoginMessage(
            String operation,  
            String url, String login, Exception ex)
    {
        String MSG =     "\n\n*****************************************************************************\n" +
                         "* #OPERATION# was not successful\n" +
                         "*   CAUSE: #CAUSE#\n" +
                         "*      URL=#URL#\n" +
                         "*      login=#LOGIN#\n" +
                         "*      password=#PASSWORD#\n" +
                         "*****************************************************************************\n";
        
        String msg = MSG;
        msg = StringHelper.replaceAll(msg, "#URL#",      url);
        // The password is always masked, whatever the caller has.
        msg = StringHelper.replaceAll(msg, "#PASSWORD#", "*****");
        msg = StringHelper.replaceAll(msg, "#LOGIN#",    login);

        msg = StringHelper.replaceAll(msg, "#OPERATION#", operation);
        
        // Only this exact driver text counts as a login failure. Any other text is treated as
        // another exception and its full trace is appended.
        String LOGIN_ERR_MSG = 
                "java.sql.SQLException: [Microsoft][SQLServer 2000 Driver for JDBC][SQLServer]Login failed for user '"+login+"'";
        String exMsg = StringHelper.exceptionToString(ex);
        if (StringHelper.contains(exMsg,LOGIN_ERR_MSG))
        {
            msg = StringHelper.replaceAll(msg, "#CAUSE#", "Database Login failed");
        }
        else
        {
            msg = StringHelper.replaceAll(msg, "#CAUSE#", "Database Login attempt caused other exception");
            msg = msg + 
                    StringHelper.exceptionToString(ex) +
                    "\n******************************************************\n\n";
        }

        return msg;
    }

    
    /**
     * 'EXEC sp_configure 'show advanced options', 1' (no quote characters in SQL.)
     * @param saConn database connection w/ SA privileges.
     */
    protected void setShowAdvancedOptions(Connection saConn)
    {
        logger.info("Setting 'show advanced options' on SQL Server");
        try 
        {
            // SQL Server only allows advanced options such as max degree of parallelism to be
            // changed after this option is 1. A result of -1 (no row) also triggers the update.
            if (getCurrentRunValueOnSQLServer(saConn, "show advanced options") != 1)
            {
            	SQLHelper.executeUpdate(saConn, "master.dbo.sp_configure 'show advanced options', 1");
                // Makes the new value the running value without a restart.
                SQLHelper.executeUpdate(saConn, "reconfigure with override");
            }
            else
            {
                logger.info("'show advanced options' already set to 1");
            }
            
        }
        catch (SQLException sex)
        {
            // Errors are logged, not thrown. The finished message is logged even after a failure.
            logger.error("Error setting 'show advanced options'", sex);
        }        
        finally
        {
            logger.info("Finished setting 'show advanced options'");
        }
    }
    
    protected void setMaxDegreeOfParallelismToOne(Connection saConn)
    {
        logger.info("Setting 'max degree of parallelism' on SQL Server");
        try 
        {
            if (getCurrentRunValueOnSQLServer(saConn, "max degree of parallelism") != 1)
            {
            	// A value of 1 restricts each query to a single processor.
            	SQLHelper.executeUpdate(saConn, "master.dbo.sp_configure 'max degree of parallelism', '1'");
                SQLHelper.executeUpdate(saConn, "reconfigure with override");
            }
            else
            {
                logger.info("'max degree of parallelism' already set to 1");
            }
            
        }
        catch (SQLException sex)
        {
            logger.error("Error setting 'max degree of parallelism'", sex);
        }        
        finally
        {
            logger.info("Finished setting 'max degree of parallelism'");
        }
    }
    

    /**
     * Turn off auto close for the model database.
     * @param saConn database connection w/ SA privileges.
     */
    protected void turnSQLAutoCloseOffForModelDB(Connection saConn)
    {
        // New databases are created from model, so they inherit AUTO_CLOSE OFF.
        turnSQLAutoCloseOffForDB(saConn, "model");
    }
    
    /**
     * Turn off auto close for the specified database (set to FALSE)
     * @param saConn database connection w/ SA privileges.
     */
    protected void turnSQLAutoCloseOffForDB(Connection saConn, String dbName)
    {
        logger.info("Turning off AutoClose for [" + dbName + "] on SQL Server");
        try 
        {
            // dbName goes between the brackets exactly as given.
            SQLHelper.executeUpdate(saConn, "ALTER DATABASE [" + dbName + "] SET AUTO_CLOSE OFF");
        }
        catch (SQLException sex)
        {
            logger.error("Error turning AutoClose off for [" + dbName + "]", sex);
        }        
        finally
        {
            logger.info("Finished turning AutoClose off [" + dbName + "]");
        }
    }
    
    protected int getCurrentRunValueOnSQLServer(Connection saConn, String name) throws SQLException
    {
        // Stays -1 when sp_configure returns no row. run_value is the value currently in effect.
        int result = -1;
        Statement stmt = null;
        ResultSet rset = null;
        try 
        {
            logger.info("Getting value on server for '" + name + "'");
            stmt = saConn.createStatement();
            
            rset = stmt.executeQuery("master.dbo.sp_configure '" + name + "'");
            if (rset.next()) {
                result = rset.getInt("run_value");
                logger.info("run_value is set to '" + result + "'");
            }
        }
        finally
        {
            SQLHelper.closeNoThrow(rset, stmt, null);
        }
        return result;
    }
}
