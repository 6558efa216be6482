package com.lanvalix.fsc.commons.database.dbupgrade;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * A repeatable task that upgrades the db.
 * 
 */
public abstract class AbstractDbUpgradeTask implements DbUpgradeTask
{

    protected boolean usingSAConnection;

    protected DbUpgradeBase dbUpgrade;

    protected String dbName;
    
    protected String userPassword;

    protected String saPassword;

    protected String jdbcURL;

    boolean runInAllProductTypeModesWhenTesting;

    
    /**
     * Must implement.
     */
    public abstract void precondition(Logger logger, Connection conn, Connection saConn) throws SQLException;
    
    /**
     * Must implement.
     */
    public abstract void upgrade(Logger logger, Connection conn, Connection saConn) throws SQLException;

    /**
     * Must implement.
     */
    public abstract void postcondition(Logger logger, Connection conn, Connection saConn) throws SQLException;

    /**
     * Must implement.
     */
    public abstract String getDescription();
    
    /**
     * Must implement.
     * @return the version.
     */
    public abstract double getVersion();
    
    
    /**
     * Constructor with {@link #usingSAConnection} set to <code>false</code>.
     */
    public AbstractDbUpgradeTask()
    {
        // Default for tasks that only need the normal user connection.
        this.usingSAConnection = false;
    }
    
    /**
     * @param usingSAConnection set to true if this class needs a server administration
     * connection (like if the DB needs to be dropped or created).
     */
    public AbstractDbUpgradeTask(boolean usingSAConnection)
    {
        // Pass true when the task must drop or create the database through the server
        // administration connection.
        this.usingSAConnection = usingSAConnection;
    }    

    /**
     * Stores the upgrade and database name before any hook runs, so subclasses can read them in
     * precondition, upgrade and postcondition. Only upgrade runs in every mode; precondition,
     * postcondition and cleanup run only when runningTestDbUpgrade is true.
     */
    public void invoke(
            Logger logger,
            DbUpgradeBase dbUpgrade,
            Connection conn, 
            Connection saConn, 
            boolean runningTestDbUpgrade,
            String databaseName) 
    throws SQLException
    {
        this.dbUpgrade = dbUpgrade;
        this.dbName = databaseName;
        try
        {
            // only run the precondition for the unit tests
            if (runningTestDbUpgrade) 
            {
                // precondition
                //
                precondition(logger, conn, saConn);
            }
            
            // upgrade
            //
            upgrade(logger, conn, saConn);
            
            // only run the postcondition for the unit tests
            if (runningTestDbUpgrade) 
            {             
                // postcondition
                //
                postcondition(logger, conn, saConn);
            }
        }
        catch (Throwable t)
        {
            // Catching Throwable means runtime exceptions and errors are also logged here and come
            // out as DBUpgradeException. Callers therefore only deal with SQLException.
            logger.error("**************Failure within upgrade*************", t);
            throw new DBUpgradeException("**************Failure within upgrade*************", t);
        }
        finally
        {
            // cleanup
            //run for the otherUnit Tests
            if (runningTestDbUpgrade) 
            {             

                // This runs from finally, so in test mode cleanup also runs after a failed
                // upgrade. An exception thrown by cleanup replaces the DBUpgradeException already
                // in flight.
                cleanup(logger, conn, saConn);
            }
            
        }
    }
    
    
    
    /**
     * @return {@link #usingSAConnection}
     * @see com.lanvalix.fsc.commons.database.dbupgrade.DbUpgradeTask#isUsingSAConnection()
     */
    public boolean isUsingSAConnection()
    {
        return usingSAConnection;
    }
    
    /**
     * @throws SQLException never.
     */
    public void cleanup(Logger logger, Connection conn, Connection saConn)
            throws SQLException
    {
        //nothing to do here
    }
    
    /**
     * 
     * @return - get the userPassword
     */
    public String getUserPassword()
    {
        return userPassword;
    }
    /**
     * set the user password when running the test case
     * @param string
     */
    public void setUserPassword(String string)
    {
        userPassword = string;
    }

    /**
     * 
     * @return the jdbcURL
     */
    public String getJdbcURL()
    {
        return jdbcURL;
    }
    /**
     * setting the JDBCUrl
     * @param string
     */
    public void setJdbcURL(String string)
    {
        jdbcURL = string;
    }

    /**
     * 
     * @return the getSaPassword()
     */
    public String getSaPassword()
    {
        return saPassword;
    }
    /**
     * 
     * @param s
     */
    public void setSaPassword(String s)
    {
        saPassword = s;
    }
}
