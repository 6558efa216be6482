package com.lanvalix.fsc.commons.database.dbupgrade;

import com.lanvalix.fsc.commons.database.BasicConnectionPool;
import com.lanvalix.fsc.commons.database.SQLHelper;
import com.lanvalix.fsc.commons.database.types.DBType;
import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.string.StringHelper;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.TreeMap;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;

/**
 * Runs the upgrade tasks of one database in ascending version order, reading its connection
 * settings from system properties and storing each reached version in the version table.
 */
public abstract class DbUpgradeBase extends DbBase {
    private static final Logger logger = Logger.getLogger(DbUpgradeBase.class);
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("M/d/yyyy h:mm a");

    static {
        // Only appenders attached directly to this logger are checked, so a console appender is
        // added once, when none was attached before this class loaded.
        if (!logger.getAllAppenders().hasMoreElements()) {
            logger.addAppender(new ConsoleAppender(new PatternLayout("%d %-5p [%c{1}] %m%n")));
        }
    }

    protected static final int STATUS_SUCCESS = 0;
    protected static final int STATUS_FAIL = 1;

    /**
     * Stays -1 until a task is seen; with no tasks the final comparison in doIt never writes a
     * version.
     */
    private double newDbVersion = -1;

    private String userName;
    private String password;
    private String saPassword;
    private String dbName;
    private String dbServerAddress;
    private String port;
    private String dbServerInstance;
    private String dbServerDomain;
    private DBType dbType;

    /**
     * Data structure to hold the database names and columns in the database.
     */
    public class VersionTableDescriptor {
        String versionTableName;
        String versionTableColumnName;

        public VersionTableDescriptor(String versionTableName, String versionTableColumnName) {
            this.versionTableName = versionTableName;
            this.versionTableColumnName = versionTableColumnName;
        }

        public String getVersionTableName() {
            return versionTableName;
        }

        public String getVersionTableColumnName() {
            return versionTableColumnName;
        }
    };

    /**
     * Subclasses name the table and column that hold the version; both are put into the SQL text
     * as given, without quoting.
     */
    public abstract VersionTableDescriptor getVersionTableDescriptor();

    protected boolean isSkipViews() {
        return false;
    };

    /**
     * Update database version convenience method.
     *
     * @param conn
     *      the database connection
     * @param newDbVersionToUse
     */
    protected void updateDatabaseVersion(Connection conn, double newDbVersionToUse) throws DBUpgradeException {
        Statement stmt = null;
        // There is no WHERE clause, so every row of the version table gets the new value, written
        // as quoted text, e.g. 3.5 becomes '3.5'.
        String sql = " UPDATE " + getVersionTableDescriptor().getVersionTableName() + " SET " +
                getVersionTableDescriptor().getVersionTableColumnName() + " = " + "'" + String.valueOf(newDbVersionToUse) + "'";
        try {
            stmt = conn.createStatement();
            stmt.executeUpdate(sql);
        } catch (SQLException ex) {
            throw new DBUpgradeException("Unable to update the version info for the " + dbName + " database", ex);
        } finally {
            SQLHelper.closeNoThrow(stmt);
        }
    }

    /**
     * Gets the current database version number.
     *
     * @param conn
     *      the database connection
     * @return
     *      the database version
     * @throws DBUpgradeException
     */
    public double getDatabaseVersion(Connection conn) throws DBUpgradeException {
        Statement stmt = null;
        ResultSet rs = null;
        // 0.0 is returned for an empty table or a value that does not parse as a double, so every
        // task with a positive version will then run.
        double databaseVersion = 0.0;

        try {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(" SELECT " + getVersionTableDescriptor().getVersionTableColumnName() +
                    " FROM " + getVersionTableDescriptor().getVersionTableName());

            // we want to grab the first row, and only the first row
            if (rs.next()) {
                String s = rs.getString(getVersionTableDescriptor().getVersionTableColumnName());
                try {
                    databaseVersion = Double.parseDouble(s);
                } catch (NumberFormatException ex) {
                    databaseVersion = 0.0;
                }
            }

            // technically the version record column is unconstrainted and so we
            // might find multiple rows. If you find a row log this row.
            if (rs.next()) {
                logger.warn("Multiple rows found in the version table.  That's unhealthy.");
            }
        } catch (SQLException ex) {
            throw new DBUpgradeException("Error getting current database version number", ex);
        } finally {
            SQLHelper.closeNoThrow(rs, stmt, null);
        }
        return databaseVersion;
    }

    /**
     * Gets the highest database version.
     */
    private double getHighestDbVersion() {
        // Starts at 0, so with no tasks or only non-positive versions the result is 0.
        double dbVersion = 0;
        DbUpgradeTask[] tasks = getDBUpgradeTaskManager().getDbUpgradeTasks();
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getVersion() > dbVersion) {
                dbVersion = tasks[i].getVersion();
            }
        }
        return dbVersion;
    }

    /**
     * Returns the DB user name.
     *
     * @return
     *      user name
     */
    public String getUsername() {
        return this.userName;
    }

    protected Collection<DbUpgradeTask> getListOfUpgradeTasks() throws DBUpgradeException {
        // Keyed by version, so tasks come out in ascending order whatever the registration order,
        // e.g. 2.0 then 1.5 yields 1.5 then 2.0.
        TreeMap<Double, DbUpgradeTask> map = new TreeMap<Double, DbUpgradeTask>();
        DbUpgradeTask[] tasks = getDBUpgradeTaskManager().getDbUpgradeTasks();
        for (DbUpgradeTask task : tasks) {
            // even if people add tasks out of order we will sort them by version
            DbUpgradeTask potentialDuplicateTask = map.get(new Double(task.getVersion()));
            if (potentialDuplicateTask != null) {
                // but if you have the same version for an upgrade you're doing something wrong
                throw new DBUpgradeException("DbUpgrade tasks '" + task.getClass().getName() +
                        "' and '" + potentialDuplicateTask.getClass().getName() +
                        "' both share version number " + task.getVersion());
            }
            map.put(new Double(task.getVersion()), task);
        }
        return map.values();
    }

    public abstract DBUpgradeTaskManager getDBUpgradeTaskManager();

    /**
     * Returns STATUS_SUCCESS; failures leave as exceptions, so STATUS_FAIL is set but never
     * returned.
     */
    protected int run() throws Exception {
        int status = STATUS_SUCCESS;

        Connection saConn = null;
        Connection conn = null;
        BasicConnectionPool saConnPool = null;

        // One connection per pool. The port must be numeric: new Integer throws
        // NumberFormatException here, before the try, so nothing is logged or closed.
        BasicConnectionPool connPool = new BasicConnectionPool(1, dbType,
                dbServerAddress, new Integer(port), dbName, userName,
                password, dbServerInstance, dbServerDomain);

        String dbURL = connPool.getConnectionString();

        try {
            logger.info("***********************************************************");
            logger.info("* Running DbUpgrade:  " + DATE_FORMAT.format(TimestampHelper.getNow()));
            logger.info("* JDBC URL:  " + dbURL);
            logger.info("* Login:  " + userName + " Database: " + dbName);
            logger.info("***********************************************************");

            conn = connPool.getRawConnection();
            if (conn == null){
                throw new DBUpgradeException("Can not get " + dbName + " DB connection for URL: " + dbURL);
            }

            // Only the text "true", in any case, turns on test mode.
            boolean runningTestDbUpgradeProperty="true".equalsIgnoreCase(System.getProperty("dbupgrade.testing"));

            // Without an sa password saConn stays null and tasks receive null for it.
            if (!StringHelper.isEmptyOrWhitespace(saPassword)) {
                saConnPool = new BasicConnectionPool(1,dbType, dbServerAddress,
                        new Integer(this.port), dbName, "sa", saPassword, dbServerInstance, dbServerDomain);

                saConn = saConnPool.getRawConnection();
            }
            doIt(saConn, conn, runningTestDbUpgradeProperty, dbName, dbURL, password, saPassword, logger);
        } catch (SQLException ex) {
            status = STATUS_FAIL;
            // Every SQLException from this block, including ones thrown by tasks, is reported
            // through the bad-login message for user "sa".
            logger.error(DbBase.buildBadLoginMessage("Database Upgrade", dbURL, "sa", ex));
            throw new DBUpgradeException(DbBase.buildBadLoginMessage("Database Upgrade", dbURL, "sa", ex));
        } finally {
            SQLHelper.closeNoThrow(conn);
            SQLHelper.closeNoThrow(connPool);

            // saConnPool is closed only when a connection was taken from it.
            if (saConn != null) {
                SQLHelper.closeNoThrow(saConn);
                SQLHelper.closeNoThrow(saConnPool);
            }
        }

        return status;
    }

    /**
     * @param saConn
     *      database connection with sa privilege
     * @param conn
     *      normal database connection
     * @param isRunningTestDBUpgrade
     *      flag determines whether this is in testing environment
     * @param databaseName
     *        name of database
     * @param jdbcUrl
     *        url of connection
     * @param userPassword
     *        password of user being used to connect to database
     * @param passwordForSAUser
     *        password of sa user
     * @param localLogger
     *      logger for consistent logging
     * @throws DBUpgradeException
     * @throws SQLException
     */
    public void doIt(Connection saConn, Connection conn, boolean isRunningTestDBUpgrade, String databaseName, String jdbcUrl, String userPassword, String passwordForSAUser, Logger localLogger) throws DBUpgradeException, SQLException {
        // get the database version
        double curDbVersion = getDatabaseVersion(conn);
        // A failing task ends the run; versions of the tasks before it are already stored, so a
        // rerun resumes after the last success.
        localLogger.info("The " + databaseName + " database is currently at " + curDbVersion);

        Collection<DbUpgradeTask> tasks = getListOfUpgradeTasks();
        if (tasks != null) {
            // Each task receives the credentials and URL before the version check, so skipped
            // tasks get them too.
            for (DbUpgradeTask task : tasks) {
                task.setUserPassword(userPassword);
                task.setSaPassword(passwordForSAUser);
                task.setJdbcURL(jdbcUrl);
                // check if we're on that task version yet and don't run it if we are
                if (curDbVersion < task.getVersion()) {
                    localLogger.info("Running " + task.getDescription() + " for " + task.getVersion());
                    if (localLogger.isDebugEnabled()) {
                        localLogger.debug("Current DB_Name for conn: " + SQLHelper.getQueryString(conn, "SELECT DB_NAME()"));
                        if (saConn != null) {
                            localLogger.debug("Current DB_Name for saConn: " + SQLHelper.getQueryString(saConn, "SELECT DB_NAME()"));
                        }
                    }

                    task.invoke(localLogger, this, conn, saConn, isRunningTestDBUpgrade, databaseName);
                    // tasks don't have to tell us what version they're at. Instead they can just define their version
                    // and we can assume that when the task runs without failure that that's the version that it
                    // establishes
                    newDbVersion = task.getVersion();
                    // Stored after every task, not once at the end, so progress survives a later
                    // failure.
                    updateDatabaseVersion(conn, newDbVersion);
                } else {
                    localLogger.info("Skipping " + task.getDescription() + " for " + task.getVersion());
                    // Only update the upgrade version on newDbVersion for skipped tasks if there is actually a
                    // database update available. If you don't have this double check you'll update the db to the
                    // wrong version.
                    newDbVersion = task.getVersion();
                }
            }
        }
        // Update the database to the new version if there was one.
        if (newDbVersion > curDbVersion) {
            // update the database to the highest version among those assumed by the available tasks
            // rather than updating the database to the version assumed by the last run task.
            newDbVersion = getHighestDbVersion();
            // Example: DB at 2.0, tasks 1.0, 2.0, 3.0: only 3.0 runs and is stored, then 3.0 is
            // written again here. DB at 5.0 with tasks up to 3.0: newDbVersion ends at 3.0, not
            // above 5.0, so nothing is written.
            updateDatabaseVersion(conn, newDbVersion);
        }
        // Reports the greater of the stored and the reached version, so a database ahead of all
        // tasks still shows its own version.
        localLogger.info("The " + databaseName + " database is now at " + (curDbVersion > newDbVersion ? curDbVersion : newDbVersion));
    }

    protected void processProps() throws DBUpgradeException {
        dbName = System.getProperty(DbUpgradeConstants.PROPERTY_DB_NAME);

        // A null type is rejected below.
        dbType = DBType.getDBType(System.getProperty(DbUpgradeConstants.PROPERTY_DB_TYPE,
                DBType.MS_SQLSERVER_JTDS.getDescription()));

        dbServerAddress = System.getProperty(DbUpgradeConstants.PROPERTY_DB_HOST, "127.0.0.1");

        port = System.getProperty(DbUpgradeConstants.PROPERTY_DB_PORT, "1433");
        userName = System.getProperty(DbUpgradeConstants.PROPERTY_LOGIN);
        password = System.getProperty(DbUpgradeConstants.PROPERTY_PASSWORD);
        saPassword = System.getProperty(DbUpgradeConstants.PROPERTY_SQL_SA_PASSWORD);
        dbServerInstance = System.getProperty(DbUpgradeConstants.PROPERTY_DB_INSTANCE, "");
        dbServerDomain = System.getProperty(DbUpgradeConstants.PROPERTY_DOMAIN);

        if (StringHelper.isEmpty(dbName)) {
            throw new DBUpgradeException("Database name is unknown - cannot run dbupgrade");
        } else if (dbType == null) {
            throw new DBUpgradeException("Database type is unknown - cannot run dbupgrade");
        } else if (StringHelper.isEmpty(dbServerAddress)) {
            throw new DBUpgradeException("database address unknown - cannot run dbupgrade");
        } else if (StringHelper.isEmpty(port)) {
            throw new DBUpgradeException("database port unknown - cannot run dbupgrade");
        } else {
            // When a domain is set, user name and password may be empty.
            if (StringHelper.isEmpty(dbServerDomain)) {
                if (StringHelper.isEmpty(userName)) {
                    throw new DBUpgradeException("database user name unknown - cannot run dbupgrade");
                } else if (StringHelper.isEmpty(password)) {
                    throw new DBUpgradeException("Database user password is unknown - cannot run dbupgrade");
                }
            }
        }
    }
}
