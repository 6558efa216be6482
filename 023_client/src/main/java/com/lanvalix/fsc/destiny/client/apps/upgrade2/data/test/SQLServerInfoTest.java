/*
 * Tests the static SQLServerInfo queries (server version, local drives, server name, backup
 * location and date, user options, transfer and site counts) against a live SQL Server database.
 * SQLServerInfo reads shared static state held by UpgradeInfo: the sa connection, upgrade and
 * recover properties, and registered Database objects. Each test fills that state first, and
 * tearDown calls UpgradeInfo.reset() so one test's values do not carry into the next. suite()
 * wraps the tests in a BaseTestSetup kept in the static setup field, which later tests use for
 * connections and for tracking the rows they add, so suite() must run before them.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.DefaultConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.apps.common.data.SQLServerUserOptions;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.ComputerDriveInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.SQLServerInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeProperties;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Copy;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test harness for concrete class.
 */
public final class SQLServerInfoTest extends BaseAnyDestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    /**
     * Assigned only in suite(); tests that call setup.getConnection() or setup.add() get a
     * NullPointerException if the class runs without going through suite().
     */
    static BaseTestSetup setup = null;

    /**
     * Constructs a test case with the given name.
     */
    public SQLServerInfoTest(String testName) {
        super(testName);
    }

    /**
     * Sets up the test fixture. (Called before every test case method.)
     */
    @Override
    public void setUp()
    throws Exception {
        super.setUp();
    }

    /**
     * Tears down the test fixture. (Called after every test case method.)
     */
    @Override
    public void tearDown()
    throws Exception {
        // Reset comes before super.tearDown() so the connection, properties and databases a test
        // stored in UpgradeInfo are cleared before the next test sets its own.
        UpgradeInfo.reset();
        super.tearDown();
    }


    public void testGetVersion() throws Exception {
        // The version is derived from the "sql.found.version" property, so the test sets that
        // property directly rather than querying the server; the connection is only set so
        // UpgradeInfo has one.
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "8.00.00");
        // Expected mapping by major version: 8 gives 1, 9 gives 2 and 10 gives 3, whatever the
        // minor digits ("8.90.00" still gives 1).
        assertEquals("SQL 2000", 1, SQLServerInfo.getSQLServerVersion());

        UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "8.90.00");
        assertEquals("SQL 2000", 1, SQLServerInfo.getSQLServerVersion());

        UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "9.00.00");
        assertEquals("SQL 2005", 2, SQLServerInfo.getSQLServerVersion());

        UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "9.90.00");
        assertEquals("SQL 2005", 2, SQLServerInfo.getSQLServerVersion());

        // A four-part string with a one-digit minor part ("10.0.1600.22") must map the same as
        // "10.00.1442.32", so parsing must not depend on a fixed field width.
        UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "10.0.1600.22");
        assertEquals("SQL 2008", 3, SQLServerInfo.getSQLServerVersion());

        UpgradeInfo.getUpgradeProperties().setProperty("sql.found.version", "10.00.1442.32");
        assertEquals("SQL 2008", 3, SQLServerInfo.getSQLServerVersion());
    }

    public void testGetLocalDrives() throws Exception {
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        ComputerDriveInfo drives = SQLServerInfo.getLocalDrives();
        assertNotNull("No drives? We've got issues Jimmy.", drives.getDrives());
        assertTrue("There should be drives on this server! If not, we've got problems!!", drives.getDrives().size() > 0);

        // Guards the override check below: if drive C already reported 1024, the later assertion
        // would pass without proving the property was used.
        assertTrue("Did not expect override already", drives.getDrive("C").getSpaceAvailable() != 1024L);

        // Test the override
        UpgradeProperties props = new UpgradeProperties();
        // The property key holds the drive letter in lower case ("c") while getDrive is called
        // with "C", so the override lookup must match across case.
        props.setProperty("detected.space.on.db.drive.c", "1024");
        // This replaces the whole properties object, so only the override set here is present for
        // the next call.
        UpgradeInfo.setUpgradeProperties(props);

        drives = SQLServerInfo.getLocalDrives();
        assertEquals("Should have taken override", 1024L, drives.getDrive("C").getSpaceAvailable());
    }

    public void testGetSQLServerName() throws Exception {
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        assertNotNull("We should have a server name", SQLServerInfo.getSQLServerName());

        // Test the override
        UpgradeProperties props = new UpgradeProperties();
        // With "detected.db.server.name" set, getSQLServerName() must return that value instead of
        // the name read through the sa connection.
        props.setProperty("detected.db.server.name", "SAMPLESERVER");
        UpgradeInfo.setUpgradeProperties(props);

        assertEquals("Should have taken override", "SAMPLESERVER", SQLServerInfo.getSQLServerName());
    }

    public void testGetLastBackupLocation_InvalidFile() throws Exception {
        UpgradeInfo.setSaConn(setup.getConnection());
        // The stored location has no drive letter or colon, and getLastBackupLocation must reject
        // it by returning null rather than passing it on.
        UpgradeInfo.getRecoverProperties().setProperty("db.backup.location.DBNAME", "laksjdlaksjdalksdj");
        assertEquals(null, SQLServerInfo.getLastBackupLocation("DBNAME"));
    }

    public void testGetLastBackupLocation_LengthInvalid() throws Exception {
        UpgradeInfo.setSaConn(setup.getConnection());
        // A single-character value "C" is too short to be a drive path, so null is expected.
        UpgradeInfo.getRecoverProperties().setProperty("db.backup.location.DBNAME", "C");
        assertEquals(null, SQLServerInfo.getLastBackupLocation("DBNAME"));
    }

    public void testGetLastBackupLocation_InvalidDriveLetter() throws Exception {
        UpgradeInfo.setSaConn(setup.getConnection());
        // "{" before the colon is not a letter, so the value fails the drive-letter check and null
        // is expected.
        UpgradeInfo.getRecoverProperties().setProperty("db.backup.location.DBNAME", "{:ASDASD");
        assertEquals(null, SQLServerInfo.getLastBackupLocation("DBNAME"));
    }

    // The backup location must not contain forward slashes
    public void testGetLastBackupLocationDoesNotHaveForwardSlash() throws Exception {
        UpgradeInfo.setSaConn(setup.getConnection());
        // The slash check runs only when the server is in consortium mode, using the global
        // DB_NAME property; otherwise the call below only has to complete without throwing.
        if (BaseTestSetup.isDestinyServerRunningConsortium()) {
            String path = SQLServerInfo.getLastBackupLocation(DefaultConsortiumContextManager.getGlobalSystemProperties().getProperty("DB_NAME"));
            if (path != null && path.indexOf("/") != -1) {
                fail("Found a '/' in " + path);
            }
        }
        SQLServerInfo.getLastBackupLocation(UserContext.getMyDbName());
    }

    public void testGetLastBackupDate() throws Exception {
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        Connection conn = DbUtil.getSaConnectionForTesting();
        String databaseName = UserContext.getMyDbName();
        // The same statement runs before the test and again in finally, so the backup history ends
        // with no finish date either way.
        String sqlResetLastBackup = "UPDATE msdb..backupset set backup_finish_date = NULL where database_name = N'" + databaseName + "'";

        String backupFile = null;
        try {
            // Set the last backup date to NULL
            DbUtil.executeUpdate(conn, sqlResetLastBackup);
            // With every backupset finish date for this database cleared, getLastBackupDate must
            // report an empty value.
            assertTrue("Last backup of this database should be empty", StringHelper.isEmpty(SQLServerInfo.getLastBackupDate(databaseName)));

            // Kick off a new backup
            Statement stmt = null;
            ResultSet rs = null;
            try {
                stmt = conn.createStatement();
                // Find the location of the database mdf file
                String sqlLoc = "exec [" + databaseName + "]..sp_helpfile";
                rs = stmt.executeQuery(sqlLoc);
                // Only the first row of sp_helpfile is read; its "filename" column gives the full
                // path whose folder is reused for the backup.
                rs.next();
                String location = rs.getString("filename");
                // Chop off the file name
                File f = new File(location);
                String backupPath = f.getParent();
                // Create a backup somewhere
                backupFile = backupPath + "\\testBackup.bak";
                String sql = "BACKUP DATABASE [" + databaseName + " ] "
                        + "TO DISK = N'" + backupFile + "' WITH INIT, NOUNLOAD, "
                        + "NAME=N'Destiny Upgrade', SKIP, STATS=10, DESCRIPTION=N'Backup of Destiny', NOFORMAT";
                stmt = conn.createStatement();
                stmt.executeUpdate(sql);
            } finally {
                DbUtil.closeNoThrow(rs, stmt, null);
            }

            // Compare with today's date in the format expected
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Only the yyyy-MM-dd part is compared, so a returned value with a time after the date
            // still matches through startsWith.
            String dateOnly = sdf.format(new Date());

            // Run the test
            String lastBackup = SQLServerInfo.getLastBackupDate(databaseName);
            assertTrue("Expected " + lastBackup + " to contain today's date", StringHelper.startsWith(lastBackup, dateOnly));

        } finally {
            // Reset the last backup date to NULL
            DbUtil.executeUpdate(conn, sqlResetLastBackup);
            // Kill the backup file
            if (backupFile != null) {
                // Save the original value of xp_cmdshell
                String currentXPCmdShellConfig = DbUtil.getSQLServerConfigurationOption(DbUtil.getSaConnectionForTesting(), "xp_cmdshell");

                // Turn on xp_cmdshell if it was off
                if ("0".equals(currentXPCmdShellConfig)) {
                    // xp_cmdshell is turned on only when its saved setting is "0"; sp_configure
                    // alone does not apply the change, which is why RECONFIGURE follows.
                    DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "EXEC sp_configure 'xp_cmdshell', 1");
                    DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "RECONFIGURE");
                }

                try {
                    // The backup file lives on the database server's disk, so it is deleted by a
                    // shell command run through the server.
                    DbUtil.executeUpdate(conn, "EXEC master..xp_cmdshell 'del " + backupFile + "'");
                } finally {
                    // Turn xp_cmdshell back off if it was off
                    if ("0".equals(currentXPCmdShellConfig)) {
                        DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "EXEC sp_configure 'xp_cmdshell', 0");
                        DbUtil.executeUpdateNoThrow(DbUtil.getSaConnectionForTesting(), "RECONFIGURE");
                    }
                }
            }
        }
    }

    public void testGetUserOptions() throws Exception {
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        Connection conn = DbUtil.getSaConnectionForTesting();
        String databaseName = UserContext.getMyDbName();
        // Both database settings are read before any change so the finally block can put each back
        // to its earlier value.
        boolean isQuotedIndentifierOn = DbUtil.getQueryBoolean(conn, "SELECT DATABASEPROPERTYEX ('" + databaseName + "', 'IsQuotedIdentifiersEnabled')");
        boolean isArithAbort = DbUtil.getQueryBoolean(conn, "SELECT DATABASEPROPERTYEX ('" + databaseName + "', 'IsArithmeticAbortEnabled')");
        try {
            // Forcing QUOTED_IDENTIFIER off and ARITHABORT on gives known values for the
            // assertions below.
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET QUOTED_IDENTIFIER OFF");
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET ARITHABORT ON");

            Database db = new Database();
            db.setConnection_TestingOnly(DbUtil.getSaConnectionForTesting());
            db.setDbName(databaseName);
            db.setDisplayName(BaseTestSetup.getDistrictName());
            db.setContextName(UserContext.getMyContextName());
            // Registering the Database gives getUserOptions a database and connection to read; the
            // expected options match what the ALTER statements above set, with NOCOUNT expected
            // off.
            UpgradeInfo.addDatabase(db);
            SQLServerUserOptions sso = SQLServerInfo.getUserOptions();
            assertFalse("Wrong options", sso.isNoCountOn());
            assertFalse("Wrong options", sso.isQuotedIdentifierOn());
            assertTrue("Wrong options", sso.isArithmeticAbortOn());
        } finally {
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET QUOTED_IDENTIFIER " + (isQuotedIndentifierOn ? "ON" : "OFF"));
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET ARITHABORT " + (isArithAbort ? "ON" : "OFF"));
        }
    }

    public void testSetQuotedIdentifiers() throws Exception {
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        Connection conn = DbUtil.getSaConnectionForTesting();
        String databaseName = UserContext.getMyDbName();
        boolean isQuotedIndentifierOn = DbUtil.getQueryBoolean(conn, "SELECT DATABASEPROPERTYEX ('" + databaseName + "', 'IsQuotedIdentifiersEnabled')");
        try {
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET QUOTED_IDENTIFIER OFF");

            Database db = new Database();
            db.setConnection_TestingOnly(DbUtil.getSaConnectionForTesting());
            db.setDbName(databaseName);
            db.setDisplayName(BaseTestSetup.getDistrictName());
            db.setContextName(UserContext.getMyContextName());
            UpgradeInfo.addDatabase(db);
            SQLServerUserOptions sso = SQLServerInfo.getUserOptions();
            assertFalse("Wrong options", sso.isQuotedIdentifierOn());
            // Each setQuotedIdentifier call is followed by a fresh getUserOptions read, so the
            // test checks the change reached the database, both on and off.
            SQLServerInfo.setQuotedIdentifier(true);
            sso = SQLServerInfo.getUserOptions();
            assertTrue("Wrong options", sso.isQuotedIdentifierOn());
            SQLServerInfo.setQuotedIdentifier(false);
            sso = SQLServerInfo.getUserOptions();
            assertFalse("Wrong options", sso.isQuotedIdentifierOn());
        } finally {
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET QUOTED_IDENTIFIER " + (isQuotedIndentifierOn ? "ON" : "OFF"));
        }
    }

    public void testSetArithAbort() throws Exception {
        UpgradeInfo.setSaConn(DbUtil.getSaConnectionForTesting());
        Connection conn = DbUtil.getSaConnectionForTesting();
        String databaseName = UserContext.getMyDbName();
        boolean isArithAbortOn = DbUtil.getQueryBoolean(conn, "SELECT DATABASEPROPERTYEX ('" + databaseName + "', 'IsArithmeticAbortEnabled')");
        try {
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET ARITHABORT OFF");

            Database db = new Database();
            db.setConnection_TestingOnly(DbUtil.getSaConnectionForTesting());
            db.setDbName(databaseName);
            db.setDisplayName(BaseTestSetup.getDistrictName());
            db.setContextName(UserContext.getMyContextName());
            UpgradeInfo.addDatabase(db);
            SQLServerUserOptions sso = SQLServerInfo.getUserOptions();
            assertFalse("Wrong options", sso.isArithmeticAbortOn());
            // Same round trip as the quoted-identifier test: off from the ALTER, then on, then off
            // again, each read back through getUserOptions.
            SQLServerInfo.setArithAbort(true);
            sso = SQLServerInfo.getUserOptions();
            assertTrue("Wrong options", sso.isArithmeticAbortOn());
            SQLServerInfo.setArithAbort(false);
            sso = SQLServerInfo.getUserOptions();
            assertFalse("Wrong options", sso.isArithmeticAbortOn());
        } finally {
            DbUtil.executeUpdate(conn, "ALTER DATABASE " + databaseName + " SET ARITHABORT " + (isArithAbortOn ? "ON" : "OFF"));
        }
    }

    public void testGetNumberOfTransfersForCollectionType_Textbooks() throws Exception {
        TestTextbookBibAndCopy[] textCopy = TestTextbookBibAndCopy.createArray(5);
        try {
            // trackAdds is called before add so removeAdds in finally deletes the five copies even
            // if an assertion fails.
            setup.trackAdds();
            setup.add(textCopy);

            // Newly added copies are not in transit
            assertEquals("Wrong number of textbooks in transit", 0L, SQLServerInfo.getNumberOfTransfersForCollectionType(setup.getConnection(), 1));

            // Status 105 marks the copy as in transit
            Copy copy = Copy.findByPrimaryKey(textCopy[2].getCopyID());
            copy.setStatus(105L);
            EJBHelper.update(copy);

            // Changing one copy's status raises the count from 0 to 1, and the second change below
            // raises it to 2, so each copy is counted once.
            assertEquals("Wrong number of textbooks in transit", 1L, SQLServerInfo.getNumberOfTransfersForCollectionType(setup.getConnection(), 1));

            copy = Copy.findByPrimaryKey(textCopy[1].getCopyID());
            copy.setStatus(105L);
            EJBHelper.update(copy);

            assertEquals("Wrong number of textbooks in transit", 2L, SQLServerInfo.getNumberOfTransfersForCollectionType(setup.getConnection(), 1));

            EJBHelper.update(copy);
        } finally {
            setup.removeAdds();
        }
    }

    public void testGetNumberOfTransfersForCollectionType_Assets() throws Exception {
        TestAssetAndItem[] assetItem = TestAssetAndItem.createArray(5);
        try {
            setup.trackAdds();
            setup.add(assetItem);

            // Newly added items are not in transit
            assertEquals("Wrong number of assets in transit", 0L, SQLServerInfo.getNumberOfTransfersForCollectionType(setup.getConnection(), 4));

            // Status 105 marks the item as in transit
            Copy copy = Copy.findByPrimaryKey(assetItem[2].getCopyID());
            copy.setStatus(105L);
            EJBHelper.update(copy);

            assertEquals("Wrong number of assets in transit", 1L, SQLServerInfo.getNumberOfTransfersForCollectionType(setup.getConnection(), 4));

            copy = Copy.findByPrimaryKey(assetItem[1].getCopyID());
            copy.setStatus(105L);
            EJBHelper.update(copy);

            assertEquals("Wrong number of assets in transit", 2L, SQLServerInfo.getNumberOfTransfersForCollectionType(setup.getConnection(), 4));
        } finally {
            setup.removeAdds();
        }
    }

    public void testGetNumberOfLibraryTextbookSites() throws Exception {
        try {
            setup.trackAdds();

            TestSite site1 = new TestSite();
            TestSite site2 = new TestSite();
            TestSite site3 = new TestSite();
            TestSite site4 = new TestSite();
            TestSite site5 = new TestSite();

            site1.setLibrarySite(true);
            site1.setTextbookSite(false);
            site1.setAssetSite(false);
            setup.add(site1);

            site2.setLibrarySite(false);
            site2.setTextbookSite(true);
            site2.setAssetSite(false);
            setup.add(site2);

            site3.setLibrarySite(false);
            site3.setTextbookSite(true);
            site3.setAssetSite(true);
            setup.add(site3);

            site4.setLibrarySite(true);
            site4.setTextbookSite(true);
            site4.setAssetSite(true);
            setup.add(site4);

            site5.setLibrarySite(true);
            site5.setTextbookSite(true);
            site5.setAssetSite(false);
            setup.add(site5);

            // Only site4 and site5 are both library and textbook sites, so 2 of the five count;
            // site3 shows textbook plus asset does not count, and site4 shows an asset flag does
            // not stop a site counting.
            int numberOfSites = 2;
            // One of the sites returned in the getNumberOfLibraryTextbookSites will be loaded as
            //the currentSite in the UserContext, add that to the count.
            TestConfigSite tcs = TestConfigSite.getCurrentSite(setup.getSiteID());
            // The current site already in the database is counted too when it has both flags, so
            // the expected total is 2 or 3.
            if (tcs.isLibrarySite() && tcs.isTextbookSite()) {
                numberOfSites++;
            }

            assertEquals("Incorrect number of sites", numberOfSites, SQLServerInfo.getNumberOfLibraryTextbookSites(setup.getConnection()));
        } finally {
            setup.removeAdds();
        }

    }

    public static void main(String[] args) {
        // Logging is configured before the runner starts so the tests run with the project's log
        // setup.
        DestinyConfigurator.configure();
        String[] testCaseName = {SQLServerInfoTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // When test_type is set, collect the test methods of this class ourselves.
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and
        // getSpecificTestMethods builds the suite whether or not test_type is set.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(SQLServerInfoTest.class);
        }

        // The BaseTestSetup wrapper is kept in the static field so test methods can reach its
        // connection and tracked-add helpers.
        setup = new BaseTestSetup(newSuite);
        return setup;
    }
}
