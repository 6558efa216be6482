package com.lanvalix.fsc.commons.database.dbupgrade;

import java.sql.Connection;
import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * One upgrade step. Versions must be unique within a task manager, or the run fails before any
 * task; a task runs only when the stored version is below its own.
 */
public interface DbUpgradeTask {

    /**
     * Execute a database upgrade operation.
     *
     * @param logger
     *      logger that must be used when logging something
     * @param dbUpgrade
     *      the DBUpgrade class's runner instance
     * @param conn
     *      the database connection
     * @param saConn
     *      the database connection with sa privilege
     * @param isRunningTestDBUpgrade
     *      flag determines whether this is in testing environment
     * @param databaseName
     *      the name of the database
     * @throws SQLException
     */
    public void invoke(Logger logger, DbUpgradeBase dbUpgrade, Connection conn, Connection saConn, boolean isRunningTestDBUpgrade, String databaseName) throws SQLException;

    /**
     * Get a description of the task it is performing. This should be human readable text. It'll be written to the
     * log as part of the upgrade process.
     *
     * @return
     *      the task description
     */
    public String getDescription();

    /**
     * Get the database upgrade version described by this task. This is not the version of the task itself but rather
     * the version of the database that this task will change things to. After invoke() executes without an exception
     * the database version is assumed to match the value returned by getVersion().
     *
     * @return
     *      the database version number at which this task is targeted
     */
    public double getVersion();

    /**
     * Called on every task before the version check, whether it runs or is skipped.
     */
    public void setJdbcURL(String string);

    public boolean isUsingSAConnection();

    public void setUserPassword(String userPassword);

    public void setSaPassword(String saPassword);
}
