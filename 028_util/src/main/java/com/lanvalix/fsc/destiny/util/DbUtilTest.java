/*
 * Runs the static helpers of DbUtil against a live SQL Server database and checks their results:
 * connections, SQL fragment builders, sequences, metadata, server settings, backups, temp-table
 * queries and exception sniffing. A static setup object, created in suite() and wrapping the whole
 * suite, gives tests their shared connection and fixture ids such as bib1 and the site id. Most
 * tests create their own tables or server state and undo it in a finally block, so one failing
 * test leaves the next one a clean database. Tests that change logins, memory, recovery mode or
 * backup history open a separate sa connection, and several read the DB_NAME system property to
 * name the target database.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilFacadeBean;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.lang.reflect.UndeclaredThrowableException;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.DuplicateKeyException;
import javax.ejb.EJBException;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.Logger;

/**
 * Each test runs between the base class's setUp and tearDown. The overrides here only add work on
 * top of those calls and always defer to them.
 */
public final class DbUtilTest extends DestinyTestCase {
    /**
     * One log4j logger for the class, used for debug output about result types and for errors that
     * removeUserAndLogin logs instead of throwing.
     */
    private static Logger logCat = Logger.getLogger(DbUtilTest.class);

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Constructor for DbUtilTest.
     *
     * @param Name_
     */
    public DbUtilTest(String Name_) {
        super(Name_);
    }

    /*
     * @see TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    public void tearDown() throws Exception {
        // Opens and closes a statement on the shared connection. closeNoThrow and super.tearDown
        // sit in the finally block, so the base cleanup still runs if createStatement throws.
        Statement stmt = null;
        Connection con = setup.getConnection();
        try {
            stmt = con.createStatement();
        } finally {
            DbUtil.closeNoThrow(stmt);
            super.tearDown();
        }
    }

    /**
     * @todo - How do we make this guaranteed to find a user in any other test
     *       configuration?
     * @todo - call this function with a biblio db name property instead of null
     */
    public static void testGetDBConnection() {
        // con starts as null and is reassigned by each attempt, so each finally block closes only
        // what that attempt opened; closeNoThrow is given null when getConnection threw.
        Connection con = null;

        String existingUser = DbUtil.CIRCCATADMIN_LOGIN;
        String existingPassword = DbUtil.CIRCCATADMIN_PASSWORD;

        // username, password and DB are invalid
        try {
            // All three arguments are nonsense, so getConnection must throw SQLException; reaching
            // fail means a connection was handed back for a bogus URL and login.
            con = DbUtil.getConnection("asdf", "asdf", "asdf");
            fail("no exception on bogus URL, user, and password");
        } catch (SQLException e) {
        } finally {
            DbUtil.closeNoThrow(con);
        }
        // valid username and password
        try {
            // A null first argument makes getConnection pick its own database; the failure message
            // ties that choice to the DB_NAME system property, which must be set when the test
            // starts.
            con = DbUtil.getConnection(null, existingUser, existingPassword);
        } catch (SQLException e) {
            fail("Eclipse does not read the config.properties file, so the the system property DB_NAME is not set.\n" +
                "failed to log in to user/pw that should exist: " + existingUser + "/" + existingPassword);
        } finally {
            DbUtil.closeNoThrow(con);
        }
    }

    public void testBuildStringArrayFromCol() throws Exception
    {
        // Both the null case and the joined case are checked on the same list, first while empty
        // and then after five items are added.
        ArrayList<String> theList = new ArrayList<String>();
        String expectedStr = "(N'1', N'2', N'3', N'4', N'5')";

        // An empty iterator must yield null rather than "()", so callers have to test for null
        // before putting the result into an IN clause.
        assertNull("The string be null", DbUtil.buildStringArrayFromCol(theList.iterator()));
        theList.add("1");
        theList.add("2");
        theList.add("3");
        theList.add("4");
        theList.add("5");

        // Each value is wrapped as a Unicode literal N'x', joined with ", " and enclosed in
        // parentheses, so "1".."5" become (N'1', N'2', N'3', N'4', N'5').
        assertEquals("The string should match", expectedStr, DbUtil.buildStringArrayFromCol(theList.iterator()));
    }

    public void testBuildArrayFromCol() throws Exception
    {
        ArrayList<String> theList = new ArrayList<String>();
        String expectedStr = "(1, 2, 3, 4, 5)";

        // The unquoted variant follows the same null-on-empty rule but emits the values bare,
        // giving (1, 2, 3, 4, 5), which suits numeric IN lists.
        assertNull("The string be null", DbUtil.buildArrayFromCol(theList.iterator()));
        theList.add("1");
        theList.add("2");
        theList.add("3");
        theList.add("4");
        theList.add("5");

        assertEquals("The string should match", expectedStr, DbUtil.buildArrayFromCol(theList.iterator()));
    }

    public void testGetListFromResultSet() throws Exception
    {
        Statement stmt = null;
        ResultSet rs = null;
        HashMap<String, Object> map = null;
        try {
            // The fixture is expected to hold exactly one COPY row for setup.bib1 at the setup
            // site; the ids are concatenated straight into the SQL.
            String query = "SELECT CopyID, Status FROM COPY" + " where BibID=" + setup.bib1 + " AND SiteID=" + setup.getSiteID();
            stmt = setup.getConnection().createStatement();
            rs = stmt.executeQuery(query);
            // Each DbField pairs a column name with the Java class its value should be converted
            // to.
            DbField[] dbFields = { new DbField("CopyID", Long.class), new DbField("Status", Integer.class) };
            List<HashMap> list = DbUtil.getListFromResultSet(rs, dbFields);
            Iterator<HashMap> it = list.iterator();
            // Keys in the returned maps are looked up in upper case (STATUS, COPYID) even though
            // the DbFields name them in mixed case, so the helper is expected to upper-case column
            // names.
            map = it.next();
            assertNotNull("We did not find our only copy", map);
            assertTrue("Status should be a 'Integer'", map.get("STATUS") instanceof Integer);
            logCat.debug("copyid was instance of " + map.get("COPYID").getClass().toString());

            // COPYID must come back as Long because its DbField asked for Long.class, whatever
            // type the driver itself returns.
            assertTrue("Primary and Foreign Keys should be 'Integer'", map.get("COPYID") instanceof Long);
            // The iterator must be exhausted after one map, confirming one row per result-set row.
            assertTrue("We expect only one copy", !it.hasNext());
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    public void testGetNextSeq() throws Exception {
        final String TEST_ID = "sTestID";
        // The first call sets the baseline, since the sequence's current value depends on earlier
        // runs.
        Long first = DbUtil.getNextSEQ(TEST_ID);
        // With baseline N the loop expects N+1 up to N+101, so 101 more calls each have to add
        // exactly one.
        for (long i = first + 1; i < (first + 100 + 2); i++) {
            // Get the next value and validate that it is what we expect.
            Long seq = DbUtil.getNextSEQ(TEST_ID);
            assertEquals("Sequence did not increment as expected", i, seq.longValue());
        }
    }

    public void testGetSeqRange() throws Exception {
        final String TEST_ID = "sTestID";
        // If the first call returns N, reserving a range of 146 consumes N+1..N+146.
        Long first = DbUtil.getNextSEQ(TEST_ID);
        DbUtil.getNextSEQRange(TEST_ID, 146);
        // So the next single value must be N+147, and the loop checks N+147 through N+247 (101
        // calls) to prove the range was skipped as a block.
        for (long i = first + 147; i < (first + 100 + 148); i++) {
            // Get the next value and validate that it is what we expect.
            Long seq = DbUtil.getNextSEQ(TEST_ID);
            assertEquals("Sequence did not increment as expected", i, seq.longValue());
        }
    }

    public void testGetColumnLength() throws Exception {
        Connection conn = setup.getConnection();
        Statement stmt = null;
        try {
            stmt = conn.createStatement();

            // create table
            String CREATE_TABLE = "CREATE TABLE TEMP_TEST_GET_COLUMN_LENGTH (a INT, b VARCHAR(3), c NVARCHAR(6))";
            stmt.executeUpdate(CREATE_TABLE);

            // check column lengths
            assertEquals("INT column not right size", 10L, DbUtil.getColumnLength("TEMP_TEST_GET_COLUMN_LENGTH", "a"));
            assertEquals("VARCHAR column not right size", 3L, DbUtil.getColumnLength("TEMP_TEST_GET_COLUMN_LENGTH", "b"));
            assertEquals("NVARCHAR column not right size", 6L, DbUtil.getColumnLength("TEMP_TEST_GET_COLUMN_LENGTH", "c"));
        } finally {
            // Removing the table before closing the statement keeps the name free for the next
            // run, even when an assertion failed.
            setup.removeCustomTable("TEMP_TEST_GET_COLUMN_LENGTH");
            DbUtil.closeNoThrow(stmt);
        }
    }

    public void testGetDatabaseServerTime() throws Exception {
        Connection conn = setup.getConnection();
        // Only non-null is checked, because the server clock is not under the test's control.
        Timestamp serverTime = DbUtil.getDatabaseServerTime(conn);
        assertNotNull(serverTime);
    }

    public void testGetJDBCVersion() throws Exception {
        String jdbcVersion = DbUtil.getJDBCVersion(setup.getConnection());
        // Pins the driver version string to exactly "1.3.1"; moving to another driver build makes
        // this test fail.
        assertEquals("Not expected JDBC Version", "1.3.1", jdbcVersion);
    }

    public void testGetJDBCDriverName() throws Exception {
        String jdbcDriverName = "";
        jdbcDriverName = DbUtil.getJDBCDriverName(setup.getConnection());
        // Pins the driver name string reported by the connection metadata.
        assertEquals("Not expected JDBC Driver Name", "jTDS Type 4 JDBC Driver for MS SQL Server and Sybase", jdbcDriverName);
    }

    public void testValidateJDBCDriver() throws Exception {
        // Can only check our JDBC value.
        String value = DbUtil.validateJDBCDriver(setup.getConnection());
        // A null result means the helper accepted the connection's driver; a non-null value would
        // carry the reason it refused it.
        assertNull(value);
    }

    public void testDatabaseSupportsUnicode() throws Exception {
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        // Two non-ASCII characters that must survive an insert into and a select from an NVARCHAR
        // column unchanged.
        final String TEST_CHARACTERS = "\u00FD\u015F";
        try {
            stmt = conn.createStatement();

            // create table
            String CREATE_TABLE = "CREATE TABLE ##Dummy(Stuff NVARCHAR(1000))";
            stmt.execute(CREATE_TABLE);

            // insert data
            String INSERT_DATA = "INSERT INTO ##Dummy (Stuff) VALUES (N'\u00FD\u015F')";
            stmt.execute(INSERT_DATA);

            String SELECT_DATA = "SELECT Stuff FROM ##Dummy";
            rs = stmt.executeQuery(SELECT_DATA);
            // The result of next is not checked; a missing row makes getString throw, which still
            // fails the test.
            rs.next();
            String incoming = rs.getString("Stuff");
            assertEquals(TEST_CHARACTERS, incoming);
        } finally {
            if (stmt != null) {
                // The drop runs before the result set and statement are closed, since it needs the
                // open statement.
                stmt.execute("DROP TABLE ##Dummy");
                stmt = null;
            }
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }

    }

    public void testJBossHelperRollbackTransaction() throws Exception {
        Connection conn = setup.getConnection();
        Statement stmt = null;
        ResultSet rs = null;
        // The facade is looked up through EJBFactory, so the insert runs inside a container
        // transaction rather than on this test's connection.
        UtilTestFacade facade = (UtilTestFacade) EJBFactory.lookup(UtilTestFacadeBean.class);
        try {
            long rows = 0;
            stmt = conn.createStatement();

            // create table
            String CREATE_TABLE = "CREATE TABLE ##Dummy(Stuff NVARCHAR(10))";
            stmt.execute(CREATE_TABLE);

            final String SQL_INSERT = "INSERT INTO ##Dummy VALUES('bogus')";
            final String SQL_COUNT = "SELECT COUNT(*) FROM ##Dummy";
            final String SQL_DELETE = "DELETE FROM ##Dummy";
            try {
                // Throwing TestRollbackException out of the bean must roll back its insert, so the
                // count that follows has to be 0.
                facade.rollbackTestMethod(SQL_INSERT, new TestRollbackExceptions.TestRollbackException(), false);
            } catch (TestRollbackExceptions.TestRollbackException ex) {
                // expected
            }
            rows = DbUtil.getQueryCount(conn, SQL_COUNT);
            assertEquals("Transaction should have been rolled back", 0, rows);
            try {
                // TestNoRollbackException also leaves the bean, but its insert must stay
                // committed, giving a count of 1.
                facade.rollbackTestMethod(SQL_INSERT, new TestRollbackExceptions.TestNoRollbackException(), false);
            } catch (TestRollbackExceptions.TestNoRollbackException ex) {
                // expected
            }
            rows = DbUtil.getQueryCount(conn, SQL_COUNT);
            assertEquals("Transaction should NOT have been rolled back", 1, rows);
            // The table is emptied so the third case starts again from 0 rows.
            DbUtil.executeUpdate(conn, SQL_DELETE);
            // With the last argument true the call must return normally, with no catch here, and
            // the insert must remain, so the count is 1 again.
            facade.rollbackTestMethod(SQL_INSERT, new TestRollbackExceptions.TestRollbackException(), true);
            rows = DbUtil.getQueryCount(conn, SQL_COUNT);
            assertEquals("Transaction should NOT have been rolled back", 1, rows);
        } finally {
            if (stmt != null) {
                // Dropping ##Dummy here releases the global name whether or not the assertions
                // passed.
                stmt.execute("DROP TABLE ##Dummy");
                stmt = null;
            }
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    public void testChangePassword() throws Exception {
        // Creating logins and users needs the sa connection rather than the shared test
        // connection.
        Connection saConn = DbUtil.getSaConnectionForTesting();
        try {
            // Dropping first clears a tempuser left by an earlier aborted run, which would
            // otherwise make sp_addlogin fail.
            removeUserAndLogin(saConn, "tempuser");
            DbUtil.executeUpdate(saConn, "sp_addlogin 'tempuser', 'NewPass911'");
            // sp_adduser acts on the current database, so the sa connection is switched to the
            // test database first.
            DbUtil.executeUpdate(saConn, "USE " + DbUtil.getDbName());
            DbUtil.executeUpdate(saConn, "sp_adduser 'tempuser'");
            // The final false is the only difference from the PolicyCheckOff variant below, which
            // passes true.
            assertTrue("Error changing password", DbUtil.setPassword(saConn, "tempuser", "Pass&word12", false));
        } catch (SQLException e) {
            // SQLExceptions are turned into a failure that carries the full stack trace text; the
            // finally block still removes the login.
            fail(StringHelper.stackTraceToString(e));
        } finally {
            removeUserAndLogin(saConn, "tempuser");
            DbUtil.closeNoThrow(saConn);
        }
    }

    public void testChangePasswordPolicyCheckOff() throws Exception {
        Connection saConn = DbUtil.getSaConnectionForTesting();
        try {
            removeUserAndLogin(saConn, "tempuser");
            DbUtil.executeUpdate(saConn, "sp_addlogin 'tempuser', 'NewPass911'");
            DbUtil.executeUpdate(saConn, "USE " + DbUtil.getDbName());
            DbUtil.executeUpdate(saConn, "sp_adduser 'tempuser'");
            // Same steps as testChangePassword except that setPassword gets true as its last
            // argument.
            assertTrue("Error changing password", DbUtil.setPassword(saConn, "tempuser", "Pass&word12", true));
        } catch (SQLException e) {
            fail(StringHelper.stackTraceToString(e));
        } finally {
            removeUserAndLogin(saConn, "tempuser");
            DbUtil.closeNoThrow(saConn);
        }
    }

    /**
     * Drops the database user before the server login, and wraps each call separately so a missing
     * user does not stop the login from being dropped; errors are only logged, which lets it run
     * before the login exists.
     */
    private void removeUserAndLogin(Connection saConn, String userName) {
        try {
            DbUtil.executeUpdate(saConn, "sp_dropuser '" + userName + "'");
        } catch (SQLException ex) {
            logCat.error("Error executing 'sp_dropuser " + userName + "' statement");
        }
        try {
            DbUtil.executeUpdate(saConn, "sp_droplogin '" + userName + "'");
        } catch (SQLException ex) {
            logCat.error("Error executing 'sp_droplogin " + userName + "' statement");
        }
    }

    public void testConfigureSQLMemory() throws Exception {
        Connection conn = null;
        Connection saConn = null;
        String prevMin = null;
        String prevMax = null;
        try {
            // The current limits are read first, through sa, so the finally block can put them
            // back.
            saConn = DbUtil.getSaConnectionForTesting();
            prevMin = DbUtil.getSQLServerMinMemory(saConn);
            prevMax = DbUtil.getSQLServerMaxMemory(saConn);
            int dbVersion = DbUtil.getSQLServerMajorVersion(saConn);
            // Major versions 5 and 6 get the larger target and floor values; every other version
            // gets the smaller set.
            boolean isLaterDbVersion = (5 == dbVersion || 6 == dbVersion);
            String targetMin = (isLaterDbVersion ? "512" : "100");
            String targetMax = (isLaterDbVersion ? "1024" : "101");
            String absoluteMin = (isLaterDbVersion ? "128" : "32");
            String absoluteMax = (isLaterDbVersion ? "256" : "64");

            // Removing CircCatAdmin from the ServerAdmin role means a CircCatAdmin connection must
            // fail to set memory and leave both limits unchanged.
            DbUtil.executeUpdate(saConn, "sp_dropsrvrolemember 'CircCatAdmin', 'ServerAdmin'");
            conn = DbUtil.getConnection(DbUtil.getJDBCUrl(), DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, targetMin, targetMax));
            assertEquals("Min Memory", prevMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals("Max Memory", prevMax, DbUtil.getSQLServerMaxMemory(conn));
            DbUtil.executeUpdate(saConn, "sp_addsrvrolemember 'CircCatAdmin', 'ServerAdmin'");
            // After the role is restored the test closes the old CircCatAdmin connection and opens
            // a fresh one before it expects setSQLServerMemory to succeed.
            DbUtil.closeNoThrow(conn);
            conn = DbUtil.getConnection(DbUtil.getJDBCUrl(), DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);
            //we will now have permission to run the sp
            assertTrue("Error setting memory", DbUtil.setSQLServerMemory(conn, targetMin, targetMax));
            assertEquals(targetMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(targetMax, DbUtil.getSQLServerMaxMemory(conn));
            // Setting min to 0 with max at the old min shows that 0 is accepted as a minimum.
            assertTrue("Error setting memory", DbUtil.setSQLServerMemory(conn, "0", targetMin));
            assertEquals("0", DbUtil.getSQLServerMinMemory(conn));
            assertEquals(targetMin, DbUtil.getSQLServerMaxMemory(conn));

            // An "m" suffix is accepted and stripped, so "512m" is stored and read back as "512".
            assertTrue("Error setting memory", DbUtil.setSQLServerMemory(conn, targetMin + "m", targetMax + "m"));
            assertEquals(targetMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(targetMax, DbUtil.getSQLServerMaxMemory(conn));

            // From here on absoluteMin and absoluteMax are the baseline that every rejected call
            // below must leave in place.
            assertTrue("Error setting memory", DbUtil.setSQLServerMemory(conn, absoluteMin, absoluteMax));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
            // Each following pair is invalid: non-numeric text ("3a", "dhe"), a zero maximum,
            // negatives, and min above max (256 over 128); each must return false and change
            // nothing.
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, "3a", targetMin));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, "30", "dhe"));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, "0", "0"));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, "-1", "128"));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, "128", "-1"));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
            assertFalse("Error setting memory", DbUtil.setSQLServerMemory(conn, "256", "128"));
            assertEquals(absoluteMin, DbUtil.getSQLServerMinMemory(conn));
            assertEquals(absoluteMax, DbUtil.getSQLServerMaxMemory(conn));
        } finally {
            // The original limits are restored only if both were read; a failure before that point
            // skips the restore.
            if (prevMin != null && prevMax != null)
                DbUtil.setSQLServerMemory(conn, prevMin, prevMax);

            DbUtil.closeNoThrow(conn);
            DbUtil.closeNoThrow(saConn);
        }
    }

    public void testGetSQLStringForRange() throws Exception {
        // normal cases
        assertEquals("sql", "LastName >= 'aaa' AND LastName <= N'else\uD7A3'", DbUtil.getSQLStringForRange("LastName", "aaa", "else"));
        // Reversed bounds are swapped, producing the same clause as the call above.
        assertEquals("sql", "LastName >= 'aaa' AND LastName <= N'else\uD7A3'", DbUtil.getSQLStringForRange("LastName", "else", "aaa"));
        assertEquals("sql", "LastName >= 'aaa'", DbUtil.getSQLStringForRange("LastName", "aaa", null));
        // A null or empty bound is dropped and only the other comparison is emitted.
        assertEquals("sql", "LastName >= 'aaa'", DbUtil.getSQLStringForRange("LastName", "aaa", ""));
        assertEquals("sql", "LastName <= N'zzz\uD7A3'", DbUtil.getSQLStringForRange("LastName", null, "zzz"));
        assertEquals("sql", "LastName <= N'else\uD7A3'", DbUtil.getSQLStringForRange("LastName", null, "else"));
        assertEquals("sql", "LastName <= N'else\uD7A3'", DbUtil.getSQLStringForRange("LastName", "", "else"));

        // no range specified
        assertEquals("sql", "", DbUtil.getSQLStringForRange("LastName", null, null));
        assertEquals("sql", "", DbUtil.getSQLStringForRange("LastName", "", ""));

        // big to little and little to big
        assertEquals("sql", "LastName <= N'zzz\uD7A3'", DbUtil.getSQLStringForRange("LastName", "", "zzz"));
        // Quote and equals characters are removed from the bounds, so "aa'd" becomes 'aad' and
        // "ff='d" becomes 'ffd' before the range is built.
        assertEquals("sql", "LastName >= 'aad' AND LastName <= N'ffd\uD7A3'", DbUtil.getSQLStringForRange("LastName", "aa'd", "ff='d"));
    }

    /**
     * Test method for DbUtil#getSQLStringForTimestampRange(String, java.sql.Timestamp, java.sql.Timestamp)
     * @throws Exception
     */
    public void testGetSQLStringForTimestampRange() throws Exception {
        // Only entries 1 and 2 appear in the assertions; the array is indexed by the trailing
        // numbers in the comments.
        Timestamp[] timestamps = new Timestamp[] { TimestampHelper.makeTimestamp(1974, Calendar.JANUARY, 2, 0, 0, 0), //0
            TimestampHelper.makeTimestamp(1974, Calendar.SEPTEMBER, 16, 0, 0, 0), //1
            TimestampHelper.makeTimestamp(2001, Calendar.NOVEMBER, 14, 0, 0, 0), //2
            TimestampHelper.makeTimestamp(2004, Calendar.AUGUST, 24, 0, 0, 0), //3
        };

        String[] tsStrings = new String[4];

        for (int i = 0; i < timestamps.length; i++) {
            // Expected literals come from the same makeLiteralForDatabase call the helper is
            // expected to use, so the test does not depend on its exact format.
            tsStrings[i] = TimestampHelper.makeLiteralForDatabase(timestamps[i]);
        }
        // the upper bound literal is expected at the last second of its day
        timestamps[2] = TimestampHelper.setToLastSecondOfDay(timestamps[2]);
        tsStrings[2] = TimestampHelper.makeLiteralForDatabase(timestamps[2]);
        // Entry 2 goes back to midnight after its literal is taken, so passing a midnight upper
        // bound must produce the end-of-day literal.
        timestamps[2] = TimestampHelper.truncToDay(timestamps[2]);

        // normal case
        assertEquals("sql", "Timestamp >= " + tsStrings[1] + " AND Timestamp <= " + tsStrings[2], DbUtil.getSQLStringForTimestampRange(
            "Timestamp", timestamps[1], timestamps[2]));

        // reversed
        assertEquals("sql", "Timestamp >= " + tsStrings[1] + " AND Timestamp <= " + tsStrings[2], DbUtil.getSQLStringForTimestampRange(
            "Timestamp", timestamps[2], timestamps[1]));

        // only lower bound
        assertEquals("sql", "Timestamp >= " + tsStrings[1] + " AND Timestamp IS NOT NULL", DbUtil.getSQLStringForTimestampRange(
            "Timestamp", timestamps[1], null));

        // only upper bound
        assertEquals("sql", "Timestamp <= " + tsStrings[2] + " AND Timestamp IS NOT NULL", DbUtil.getSQLStringForTimestampRange(
            "Timestamp", null, timestamps[2]));

        // no range specified
        assertEquals("sql", "", DbUtil.getSQLStringForTimestampRange("Timestamp", null, null));
    }

    public void testRecoverySettingAndGetting() throws Exception {
        Connection saConn = null;
        // The database name comes from the DB_NAME system property; if it is unset, ddbName is
        // null and each recovery call gets null as the name.
        String ddbName = System.getProperties().getProperty("DB_NAME");
        boolean changedRecoveryMode = false;
        logCat.info("***RAS*** Database name being used is '" + ddbName + "'");
        try {
            saConn = DbUtil.getSaConnectionForTesting();

            // Records whether this call changed the mode, so the finally block restores FULL only
            // when the database was not already SIMPLE at the start.
            changedRecoveryMode = DbUtil.changeToSimpleRecovery(saConn, ddbName);

            DbUtil.setRecoveryMode(saConn, ddbName, "SIMPLE");
            assertEquals("Recovery Mode", "SIMPLE", DbUtil.getRecoveryMode(saConn, ddbName));
            DbUtil.setRecoveryMode(saConn, ddbName, "FULL");
            assertEquals("Recovery Mode", "FULL", DbUtil.getRecoveryMode(saConn, ddbName));

            // changeToSimpleRecovery returns true only when it had to switch from another mode.
            assertTrue("Should be changed to simple", DbUtil.changeToSimpleRecovery(saConn, ddbName));
            assertEquals("Recovery Mode", "SIMPLE", DbUtil.getRecoveryMode(saConn, ddbName));
            // A second call finds SIMPLE already set and must return false, so the return value
            // reports a change, not success.
            assertTrue("Should already be simple", !DbUtil.changeToSimpleRecovery(saConn, ddbName));

        } finally {
            if (changedRecoveryMode)
                DbUtil.setRecoveryMode(saConn, ddbName, "FULL");

            DbUtil.closeNoThrow(saConn);
        }
    }

    public void testRecoverySettingAndGettingExceptions() throws Exception {
        Connection saConn = null;
        String ddbName = System.getProperties().getProperty("DB_NAME");
        boolean changedRecoveryMode = false;
        try {
            saConn = DbUtil.getSaConnectionForTesting();

            changedRecoveryMode = DbUtil.changeToSimpleRecovery(saConn, ddbName);

            // bad mode
            try {
                // An unknown mode name must raise SQLException rather than be ignored.
                DbUtil.setRecoveryMode(saConn, ddbName, "BADMODE");
                fail("We should have exceptioned");
            } catch (SQLException ex) {
            }

            // bad database name
            try {
                // A database that does not exist must also raise SQLException from
                // setRecoveryMode.
                DbUtil.setRecoveryMode(saConn, "BadDBNAME", "SIMPLE");
                fail("We should have exceptioned");
            } catch (SQLException ex) {
            }

            // By contrast, the getter returns null and changeToSimpleRecovery returns false for a
            // missing database instead of throwing.
            assertNull("should return null", DbUtil.getRecoveryMode(saConn, "BadDBNAME"));
            assertTrue("Failure returns false", !DbUtil.changeToSimpleRecovery(saConn, "BadDBNAME"));

        } finally {
            if (changedRecoveryMode)
                DbUtil.setRecoveryMode(saConn, ddbName, "FULL");
            DbUtil.closeNoThrow(saConn);
        }
    }

    public void testGetLastBackupDate() throws Exception {
        String ddbName = System.getProperties().getProperty("DB_NAME");
        Connection saConn = null;
        Connection conn = setup.getConnection();
        // Backups go to TEST_DATABASE_LOCATION, with a backslash added if it lacks a trailing one,
        // or else to the JVM temp directory, which is used as is.
        String bkupDir = System.getProperty("TEST_DATABASE_LOCATION");
        if (bkupDir == null) {
            bkupDir = System.getProperty("java.io.tmpdir");
        } else if (!bkupDir.endsWith("\\")) {
            bkupDir = bkupDir + "\\";
        }
        String filenameForBackup = bkupDir + "temp.dbb";
        logCat.info("***RAS*** Database name being used is '" + ddbName + "'");
        try {
            saConn = DbUtil.getSaConnectionForTesting();

            // Clearing msdb's history for this database is what makes getDateOfLastBackup return
            // null before the backup is made.
            removeAllPreviousBackupsTestOnly(saConn, ddbName);
            Timestamp lastBackup = DbUtil.getDateOfLastBackup(conn, ddbName);
            assertNull(lastBackup);

            createBackupTestOnly(saConn, ddbName, filenameForBackup);
            lastBackup = DbUtil.getDateOfLastBackup(conn, ddbName);
            // Comparing localized date strings ignores time of day, so the backup only has to fall
            // on the same day as the current time.
            assertEquals("Should have been backed-up today", HttpTestUtil.timestampToLocalizedDateString(TimestampHelper.getNow()),
                HttpTestUtil.timestampToLocalizedDateString(lastBackup));
        } finally {
            DbUtil.closeNoThrow(saConn);
            // The backup file is deleted even when an assertion fails, so runs do not pile up
            // files on disk.
            FileHelper.deleteNoThrow(filenameForBackup);
        }
    }

    public void testGetSQLServerCompatibilityLevel() throws Exception {

        try {
            String dbName = System.getProperties().getProperty("DB_NAME");
            // Reads the real compatibility level for DB_NAME straight from master.dbo.sysdatabases
            // to compare with the bean's answer.
            String cmpLevel = DbUtil.getQueryString(setup.getConnection(), "SELECT cmptlevel FROM master.dbo.sysdatabases WHERE name = '"
                + dbName + "'");
            // The bean is instantiated directly instead of through EJBFactory, so its method runs
            // in this thread with no container around it.
            UtilFacade fakeBean = new UtilFacadeBean();
            // supported
            String result = fakeBean.getSQLServerCompatibilityLevel();
            checkSQLServerCompatibilityLevel(cmpLevel, result);

            // known compatibility levels
            cmpLevel = "80";
            checkSQLServerCompatibilityLevel(cmpLevel, result);

            cmpLevel = "90";
            checkSQLServerCompatibilityLevel(cmpLevel, result);

            cmpLevel = "100";
            checkSQLServerCompatibilityLevel(cmpLevel, result);

            cmpLevel = "110";
            checkSQLServerCompatibilityLevel(cmpLevel, result);

        } catch (Throwable e) {
            throw e;
        }
    }

    private void checkSQLServerCompatibilityLevel(String cmpLevel, String result) {

        // Levels 80, 90, 100 and 110 take the first branch; any other level requires result to
        // contain the level followed by " (Unsupported SQL Server Version)".
        if (cmpLevel.equals("80") || cmpLevel.equals("90") || cmpLevel.equals("100") || cmpLevel.equals("110")) {
            assertFalse(result, StringHelper.contains(cmpLevel, "Unsupported"));
        } else
            assertTrue(result, StringHelper.contains(result, cmpLevel + " (Unsupported SQL Server Version)"));
    }

    private void createBackupTestOnly(Connection saConn, String dbName, String fileName) throws SQLException {
        // The database name is passed through makeSafeSQLString before it goes inside brackets;
        // fileName is embedded in the quoted DISK clause as given.
        dbName = QueryBuffer.makeSafeSQLString(dbName);
        Statement stmt = null;

        try {
            stmt = saConn.createStatement();

            String fakeBackup = "BACKUP DATABASE [" + dbName + "] TO DISK = '" + fileName + "'";
            stmt.execute(fakeBackup);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    /**
     * This function removes all the different tables for an old backup,
     * The information tracked by the tables are manually tracked during a backup.
     * The backup (restore) UI uses this information.
     *
     * @param saConn user who can manipulate the SQL server system tables (msdb)
     * @throws SQLException
     */
    private void removeAllPreviousBackupsTestOnly(Connection saConn, String dbName) throws SQLException {
        // The name is escaped once here and then reused in every subquery below.
        dbName = QueryBuffer.makeSafeSQLString(dbName);
        // Rows are deleted from backupfile, restorefile, restorefilegroup, restorehistory and
        // backupfilegroup before backupset, because each of those deletes finds its rows through a
        // subquery or join on backupset; removing backupset first would leave them nothing to
        // match. Only full backups (type 'D') of this database are touched.
        String sql = (new StringBuilder())
            .append("DELETE \n")
            .append("FROM msdb..backupfile\n")
            .append(
                "WHERE backup_set_id in \n   (SELECT backup_set_id \n    FROM msdb..backupset \n    WHERE type = 'D' and database_name = N'")
            .append(dbName).append("'\n").append("   )\n")

            // This section removes anything that may have ever associated with
            // this backup
            .append("\n").append("DELETE \n")
            .append("FROM msdb..restorefile\n")
            .append("WHERE restore_history_id in \n")

            // Sub-select that finds historical entities
            .append("   (SELECT restore_history_id \n")
            .append(
                "    FROM msdb..restorehistory join msdb..backupset ON msdb..restorehistory.backup_set_id = msdb..backupset.backup_set_id\n")
            .append("    WHERE type = 'D' and database_name = N'").append(dbName).append("'\n").append("   )\n").append("\n")
            .append("DELETE \n").append("FROM msdb..restorefilegroup\n").append("WHERE restore_history_id in \n")

            // Sub-select that finds historical entities
            .append("   (SELECT restore_history_id \n")
            .append(
                "    FROM msdb..restorehistory join msdb..backupset ON msdb..restorehistory.backup_set_id = msdb..backupset.backup_set_id\n")
            .append("    WHERE type = 'D' and database_name = N'").append(dbName).append("'\n").append("   )\n").append("\n")

            .append("DELETE \n").append("FROM msdb..restorehistory\n").append("WHERE backup_set_id in \n")

            // Sub-select that finds the entities that need to be removed
            .append("   (SELECT backup_set_id \n").append("    FROM msdb..backupset \n")
            .append("    WHERE type = 'D' and database_name = N'").append(dbName).append("'\n").append("   )\n").append("\n")

            // This section removes any backup history
            .append("DELETE msdb..backupfilegroup\n")
            .append(
                "   FROM msdb..backupfilegroup bfg JOIN msdb..backupset bs ON bfg.backup_set_id = bs.backup_set_id \n")
            .append("   WHERE bs.type = 'D' and bs.database_name = N'").append(dbName).append("'\n").append("DELETE  \n")
            .append("FROM msdb..backupset \n").append("WHERE type = 'D' and database_name = N'").append(dbName).append("'").toString();

        Statement stmt = null;

        try {
            stmt = saConn.createStatement();
            // The whole script goes to the server as a single batch through one execute call.
            stmt.execute(sql);
        } finally {
            DbUtil.closeNoThrow(stmt);
        }
    }

    public void testBuildJDBCURL() throws Exception {
        // With all four parts given, the URL has the form host:port/database;instance=name.
        assertEquals("jdbc:jtds:sqlserver://whatever:1234/database;instance=instanceName", DbUtil.buildJDBCURL("whatever", "1234",
            "instanceName", "database"));
        try {
            // An empty host must throw NullPointerException, so callers cannot build a URL without
            // a server.
            DbUtil.buildJDBCURL("", "1234", "instanceName", "database");
            fail("cannot connect without a host");
        } catch (NullPointerException ex) {
        }

        // A null, empty or blank database name drops the /database segment and keeps the instance.
        assertEquals("jdbc:jtds:sqlserver://whatever:1234;instance=instanceName", DbUtil.buildJDBCURL("whatever", "1234",
            "instanceName", null));
        assertEquals("jdbc:jtds:sqlserver://whatever:1234;instance=instanceName", DbUtil.buildJDBCURL("whatever", "1234",
            "instanceName", ""));
        assertEquals("jdbc:jtds:sqlserver://whatever:1234;instance=instanceName", DbUtil.buildJDBCURL("whatever", "1234",
            "instanceName", "  "));

        // A null, empty or blank instance still emits instance= with nothing after it.
        assertEquals("jdbc:jtds:sqlserver://whatever:1234/destiny;instance=", DbUtil.buildJDBCURL("whatever", "1234", null, "destiny"));
        assertEquals("jdbc:jtds:sqlserver://whatever:1234/destiny;instance=", DbUtil.buildJDBCURL("whatever", "1234", "", "destiny"));
        assertEquals("jdbc:jtds:sqlserver://whatever:1234/destiny;instance=", DbUtil.buildJDBCURL("whatever", "1234", "  ", "destiny"));

        // A null, empty or blank port drops the :port part, leaving host/database.
        assertEquals("jdbc:jtds:sqlserver://whatever/destiny;instance=destiny", DbUtil.buildJDBCURL("whatever", null, "destiny",
            "destiny"));
        assertEquals("jdbc:jtds:sqlserver://whatever/destiny;instance=destiny", DbUtil.buildJDBCURL("whatever", "", "destiny", "destiny"));
        assertEquals("jdbc:jtds:sqlserver://whatever/destiny;instance=destiny", DbUtil.buildJDBCURL("whatever", "  ", "destiny",
            "destiny"));
    }

    public void testIsDuplicateException() throws Exception {

        // normal duplicate constraint
        Exception ex = new Exception("unique constraint");
        // Matching is by message text, so a plain Exception whose message mentions a unique
        // constraint, index or key counts as a duplicate.
        assertTrue("uniqueConstraint", DbUtil.isDuplicateException(ex));
        ex = new Exception("unique index");
        assertTrue("uniqueIndex", DbUtil.isDuplicateException(ex));
        ex = new Exception("unique key constraint");
        assertTrue("uniqueKeyConstraint", DbUtil.isDuplicateException(ex));
        // A message equal to DuplicateKeyException's class name also matches, as does an actual
        // DuplicateKeyException below.
        ex = new Exception(DuplicateKeyException.class.getName());
        assertTrue("uniqueKeyConstraint", DbUtil.isDuplicateException(ex));

        ex = null;
        // A null exception must return false rather than throw.
        assertFalse("uniqueKeyConstraint", DbUtil.isDuplicateException(ex));
        ex = new Exception("lnull;adskfja;lsdkfjklasdf");
        assertFalse("garbage", DbUtil.isDuplicateException(ex));
        DuplicateKeyException realException = new DuplicateKeyException();
        assertTrue("DuplicateKeyException", DbUtil.isDuplicateException(realException));

        // inner exceptions
        ex = new EJBException(new Exception("UniQue constraint"));
        assertTrue("InnerUniqueConstrainte", DbUtil.isDuplicateException(ex));
        ex = new RemoteException("RE", new Exception("UniQue constraint"));
        assertTrue("RemoteExceptionInnerUniqueConstrainte", DbUtil.isDuplicateException(ex));
        ex = new BaseException("BE", new Exception("UniQue constraint"));
        assertTrue("BaseExceptionInnerUniqueConstrainte", DbUtil.isDuplicateException(ex));
        ex = new UndeclaredThrowableException(new Exception("UniQue constraint"));
        assertTrue("UndeclaredThrowableExceptionInnerUniqueConstrainte", DbUtil.isDuplicateException(ex));
    }

    public void testChangeDatabase() throws Exception {
        Connection conn = setup.getConnection();
        // Switching to master, back to the test database and to master again must run without an
        // SQLException; the connection is left on master.
        DbUtil.executeUpdate(conn, "use master");
        DbUtil.executeUpdate(conn, "use " + DbUtil.getDbName());
        DbUtil.executeUpdate(conn, "use master");
    }

    /*
     * Not run automatically: the name lacks the "test" prefix and it takes a table name.
     */
    public void notAtestIsTableEmpty(String tableName) throws Exception {
        Connection conn = setup.getConnection();
        try {
            // SELECT INTO copies the named table's columns into a session-local # table, which is
            // then emptied so isTableEmpty can be checked on both sides.
            DbUtil.executeUpdate(conn, "SELECT * INTO #ISSEQTEMPTABLETESTONLY FROM " + tableName);
            DbUtil.executeUpdate(conn, "DELETE FROM #ISSEQTEMPTABLETESTONLY");
            assertTrue("#ISSEQTEMPTABLETESTONLY table should be empty", DbUtil.isTableEmpty(conn, "#ISSEQTEMPTABLETESTONLY"));
            DbUtil.executeUpdate(conn, "INSERT INTO #ISSEQTEMPTABLE VALUES ('testName', 100)");
            assertFalse("#ISSEQTEMPTABLETESTONLY table should not be empty", DbUtil.isTableEmpty(conn, "#ISSEQTEMPTABLETESTONLY"));

        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }

    public void testGetTableColumnMap() throws Exception {
        // The table is dropped in finally so a failed assertion does not leave SomeTable behind
        // for the next run.
        Connection conn = setup.getConnection();
        final String TABLE_CREATE = "CREATE TABLE SomeTable ( ColumnA INT, ColumnB INT, ColumnC INT,)";

        try {
            DbUtil.executeUpdate(conn, TABLE_CREATE);

            // The map is keyed by 1-based column position, and the expected names are lower case
            // although the table declares them in mixed case.
            Map<Integer, String> columns = DbUtil.getTableColumnMap(conn, "SomeTable");
            assertEquals("number of columns", 3, columns.size());
            assertEquals("column name", "columna", columns.get(new Integer(1)));
            assertEquals("column name", "columnb", columns.get(new Integer(2)));
            assertEquals("column name", "columnc", columns.get(new Integer(3)));

        } finally {
            DbUtil.executeUpdate(conn, "DROP TABLE SomeTable");
        }
    }

    public void testPrepareQueryWithTempTable() throws Exception {
        Connection conn = setup.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT ID FROM CircCatAdmin.RapidTable(?, ?, ?, ?, ?) ORDER BY InsertOrder";

        // Five rounds of 2000, 4000, 6000, 8000 and 10000 random ids, with the ORDER BY
        // InsertOrder results compared back to list order.
        for (int i = 1; i <= 5; i++) {
            int numIDs = 2000 * i;
            List<Long> randomIDs = new ArrayList<Long>(numIDs);
            for (int j = 0; j < numIDs; j++) {
                // Math.random() times Integer.MAX_VALUE, truncated to long, gives non-negative ids
                // below Integer.MAX_VALUE; duplicates are possible here.
                randomIDs.add(new Long((long) (Math.random() * Integer.MAX_VALUE)));
            }
            try {
                // The helper stores the ids in a temp table and returns the prepared query; the
                // loop expects rows in the same order as the list.
                stmt = DbUtil.prepareQueryWithTempTable(conn, query, randomIDs);
                rs = stmt.executeQuery();
                int expectedIndex = 0;
                while (rs.next()) {
                    long id = rs.getLong("ID");
                    assertEquals("wrong id", randomIDs.get(expectedIndex++).longValue(), id);
                }
            } finally {
                DbUtil.closeNoThrow(rs);
                DbUtil.closeNoThrow(stmt);
            }
        }
    }

    public void testPrepareQueryWithTempUnevenBoundry() throws Exception {
        Connection conn = setup.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT ID FROM CircCatAdmin.RapidTable(?, ?, ?, ?, ?) ORDER BY InsertOrder";

        // 2005 is not a multiple of the 2000-id steps used above, so this run covers a size that
        // does not split evenly.
        List<Long> randomIDs = new ArrayList<Long>(2005);
        for (int j = 0; j < 2005; j++) {
            randomIDs.add(new Long((long) (Math.random() * Integer.MAX_VALUE)));
        }
        try {
            stmt = DbUtil.prepareQueryWithTempTable(conn, query, randomIDs);
            rs = stmt.executeQuery();
            int expectedIndex = 0;
            // The loop calls next exactly 2005 times and ignores its result, so a short result set
            // fails on getLong instead of passing with fewer rows.
            while (expectedIndex < 2005) {
                rs.next();
                long id = rs.getLong("ID");
                assertEquals("wrong id", randomIDs.get(expectedIndex++).longValue(), id);
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    public void testPrepareQueryWithBibCopyTempTable() throws Exception {
        Connection conn = setup.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT BibID, CopyID FROM CircCatAdmin.RapidBibCopyTable(?, ?, ?, ?, ?, ?) ORDER BY Relevance";

        // Three rounds of 2000, 4000 and 6000 pairs; bib and copy lists are separate but must come
        // back paired at the same index.
        for (int i = 1; i <= 3; i++) {
            int numIDs = 2000 * i;
            List<Long> randomBibIDs = new ArrayList<Long>(numIDs);
            for (int j = 0; j < numIDs; j++) {
                randomBibIDs.add(new Long((long) (Math.random() * Integer.MAX_VALUE)));
            }
            List<Long> randomCopyIDs = new ArrayList<Long>(numIDs);
            for (int j = 0; j < numIDs; j++) {
                randomCopyIDs.add(new Long((long) (Math.random() * Integer.MAX_VALUE)));
            }
            try {
                // Both lists go to the helper in parallel, and ORDER BY Relevance is expected to
                // return pairs in list order.
                stmt = DbUtil.prepareQueryWithBibCopyTempTable(conn, query, randomBibIDs, randomCopyIDs);
                rs = stmt.executeQuery();
                int expectedIndex = 0;
                while (rs.next()) {
                    long bibID = rs.getLong("BibID");
                    long copyID = rs.getLong("CopyID");
                    assertEquals("wrong id", randomBibIDs.get(expectedIndex).longValue(), bibID);
                    assertEquals("wrong id", randomCopyIDs.get(expectedIndex).longValue(), copyID);
                    expectedIndex++;
                }
            } finally {
                DbUtil.closeNoThrow(rs);
                DbUtil.closeNoThrow(stmt);
            }
        }
    }
    
  /**
   * Returns a random non-negative id below Integer.MAX_VALUE; for example 0.5 maps to 1073741823.
   */
  private Long getRandomLong() {
    return new Long((long) (Math.random() * Integer.MAX_VALUE));
  }

    public void testPrepareQueryWithBibCopyTempTempUnevenBoundry() throws Exception {
        Connection conn = setup.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String query = "SELECT BibID, CopyID FROM CircCatAdmin.RapidBibCopyTable(?, ?, ?, ?, ?, ?) ORDER BY Relevance";

        List<Long> randomBibIDs = new ArrayList<Long>(2005);
        // The set rejects repeats: the inner loop draws again until add returns true, so all 2005
        // bib ids are distinct while copy ids may repeat.
        Set<Long> unique = new HashSet<Long>();
        for (int j = 0; j < 2005; j++) {
            boolean first = false;
            // generate UNIQUE ids.
            while (!first) {
                Long curBib = getRandomLong();
                if (unique.add(curBib)) {
                    first = true;
                    randomBibIDs.add(curBib);
                }
            }
        }
        List<Long> randomCopyIDs = new ArrayList<Long>(2005);
        for (int j = 0; j < 2005; j++) {
            randomCopyIDs.add(new Long((long) (Math.random() * Integer.MAX_VALUE)));
        }
        try {
            stmt = DbUtil.prepareQueryWithBibCopyTempTable(conn, query, randomBibIDs, randomCopyIDs);
            rs = stmt.executeQuery();
            int expectedIndex = 0;
            while (expectedIndex < 2005) {
                // As in the single-id uneven test, next is called a fixed 2005 times so missing
                // rows fail on read.
                rs.next();
                long bibID = rs.getLong("BibID");
                long copyID = rs.getLong("CopyID");
                assertEquals("wrong id", randomBibIDs.get(expectedIndex).longValue(), bibID);
                assertEquals("wrong id", randomCopyIDs.get(expectedIndex++).longValue(), copyID);
            }
        } finally {
            DbUtil.closeNoThrow(rs);
            DbUtil.closeNoThrow(stmt);
        }
    }

    public void testGetMyProcessID() throws SQLException {
        Connection conn = setup.getConnection();
        // The session's own spid must come back non-null.
        String spid = DbUtil.getMyProcessID(conn);
        assertNotNull(spid);
        // Reading the input buffer for your own spid shows the DBCC INPUTBUFFER command itself,
        // proving the helper issues that command for the given id.
        assertEquals("should see my own query", "DBCC INPUTBUFFER(" + spid + ")", DbUtil.getQueryInputBufferEventInfo(conn, spid));
    }

    public void testGetQueryInputBuffer() throws SQLException {
        Connection conn = setup.getConnection();
        // A second CircCatAdmin connection gives a separate session whose last query can be read
        // from the first.
        Connection conn1 = DbUtil.getConnection(null, DbUtil.CIRCCATADMIN_LOGIN, DbUtil.CIRCCATADMIN_PASSWORD);

        // Ten random characters make the query unique, so a match proves the buffer belongs to
        // conn1's session.
        String query = "SELECT N'" + RandomHelper.getChars(10) + "'";
        try {
            // A null, empty or non-numeric spid must return null rather than throw.
            assertNull(DbUtil.getQueryInputBufferEventInfo(conn, null));
            assertNull(DbUtil.getQueryInputBufferEventInfo(conn, ""));
            assertNull(DbUtil.getQueryInputBufferEventInfo(conn, "xxx"));

            // check for other sessions
            String spid1 = DbUtil.getMyProcessID(conn1);
            DbUtil.getQueryString(conn1, query);
            assertEquals("should match query from owner of this spid", query, DbUtil.getQueryInputBufferEventInfo(conn, spid1));
        } finally {
            DbUtil.closeNoThrow(conn1);
        }
    }

    /**
     * Test method for
     * {@link com.lanvalix.fsc.destiny.util.DbUtil#isCaseInsensitiveCollationProperty(java.lang.String)}.
     */
    public void testIsCaseInsensitiveCollationProperty() {
        // Collations marked BIN or CS must not count as case-insensitive.
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Cp437_BIN"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Cp437_CS_AS"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Cp850_BIN"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("Latin1_General_BIN"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("SQL_AltDiction_Cp850_CS_AS"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Cp437_BIN"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("SQL_Scandinavian_Cp850_CS_AS"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("Latin1_General_CS_AS"));
        assertFalse(DbUtil.isCaseInsensitiveCollationProperty("Turkish_BIN"));

        // Any collation name carrying CI, with AS or AI and with or without Pref, must count as
        // case-insensitive.
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Cp437_CI_AS"));
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Pref_CP437_CI_AS"));
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("SQL_Latin1_General_Cp437_CI_AI"));
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("SQL_AltDiction_Pref_CP850_CI_AS"));
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("SQL_Scandinavian_Cp850_CI_AS"));
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("Latin1_General_CI_AS"));
        assertTrue(DbUtil.isCaseInsensitiveCollationProperty("Japanese_CI_AS"));
    }

    public void testExecutePrepared() throws Exception {
        Connection conn = setup.getConnection();
        // Truncating to whole seconds lets the stored datetime match the literal built from the
        // same value in the count query.
        Timestamp now = TimestampHelper.truncToSecond(TimestampHelper.getNow());
        try {
            DbUtil.executeUpdate(conn, "CREATE TABLE #A(id int, data nvarchar(100), updated datetime)");

            String preparedQuery = "INSERT INTO #A VALUES (?, ?, ?)";
            // Parameters are bound in array order to the three ? marks, and the returned count is
            // rows affected.
            int count = DbUtil.executeUpdatePrepared(conn, preparedQuery, new Object[] { new Integer(1), "ABC", now });
            assertEquals("wrong number of affected rows", 1, count);
            assertEquals("row should exist", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM #A where id = 1 AND data = N'ABC' and updated = "
                    + TimestampHelper.makeLiteralForDatabase(now)));

        } finally {
            // #A is session-local, but it is dropped explicitly so a repeat on the same connection
            // can create it again.
            DbUtil.executeUpdate(conn, "DROP TABLE #A");
        }

    }

    public void testGetQueryLong() throws Exception {
        Connection conn = setup.getConnection();
        assertEquals(new Long(1), DbUtil.getQueryLong(conn, "select 1"));
        // A query with no rows returns null rather than zero.
        assertNull(DbUtil.getQueryLong(conn, "select 1 WHERE 1 = 0"));
        try {
            // A non-numeric value must raise SQLException; the assertNull is never reached.
            assertNull(DbUtil.getQueryLong(conn, "select 'ABC'"));
            fail("Should have gotten an exception on string value.");
        } catch (SQLException ex) {
            // expected
        }

    }
    
    public void testGetQueryBoolean() throws Exception {
      Connection conn = setup.getConnection();
      assertEquals(Boolean.TRUE, DbUtil.getQueryBoolean(conn, "select 1"));
      // 1 maps to TRUE and 0 to FALSE, while no row and SQL NULL both give null.
      assertEquals(Boolean.FALSE, DbUtil.getQueryBoolean(conn, "select 0"));
      assertNull(DbUtil.getQueryBoolean(conn, "select 1 WHERE 1 = 0"));
      assertNull(DbUtil.getQueryBoolean(conn, "select null"));
      // A string value such as 'ABC' gives FALSE instead of an exception, unlike getQueryLong.
      assertEquals(Boolean.FALSE, DbUtil.getQueryBoolean(conn, "select 'ABC'"));      
    }
    
  
    public void testGetSQLServerDate() throws Exception
    {
      Timestamp NOW = TimestampHelper.getNow();
      Timestamp SQL_TIME = DbUtil.getSQLServerDate();
      // The server and JVM clocks must agree within the tolerance of 2 passed to
      // compareTimestamps, so this fails on hosts whose clocks drift apart.
      assertTrue("SQl time: " + SQL_TIME + "  Java Time: " + NOW, TimestampHelper.compareTimestamps(NOW, SQL_TIME, 2));

    }
    
    public void testCleanUpTempTable() throws Exception {  
      String tempTable = "#TEMP";
      // The first cleanup runs before #TEMP exists and must not throw.
      Connection conn = setup.getConnection();
      // clean up table if it does not exists, this should do nothing
      DbUtil.cleanUpTempTable(conn, tempTable);
      // make a temp table
      DbUtil.executeUpdate(conn, "CREATE TABLE " + tempTable + " (aaa INT NOT NULL)"); 
      // A row is inserted so the cleanup is shown to drop a table that has data in it, not only an
      // empty one.
      DbUtil.executeUpdate(conn, "INSERT INTO " + tempTable + " (aaa) VALUES (1)");
      // clean up again
      DbUtil.cleanUpTempTable(conn, tempTable);
      // ensure that the table is gone
      try {
        // The insert must fail once cleanup has run, which shows the table was dropped and not
        // just emptied.
        DbUtil.executeUpdate(conn, "INSERT INTO " + tempTable + " (aaa) VALUES (2)");
        fail("Table should be gone");
      } catch (SQLException se) {}
    }
    
    public void testIsUniqueIdentifier() throws Exception {
      // null and a short non-GUID string are rejected.
      assertFalse(DbUtil.isUniqueIdentifier(null));
      assertFalse(DbUtil.isUniqueIdentifier("BADGUID"));

      // Accepted values have 8-4-4-4-12 hexadecimal groups separated by hyphens.
      assertTrue(DbUtil.isUniqueIdentifier("9183F799-BF94-4D18-BAEB-7F0C72343D6B"));
      assertTrue(DbUtil.isUniqueIdentifier("5EA4A562-4003-4F0A-8D8D-7FACB790FA3A"));
      assertTrue(DbUtil.isUniqueIdentifier("CE65D8E9-242B-41FD-A584-0607A78F3AAA"));
      
      // An extra leading or trailing character, or a non-hex H, must be rejected, so the whole
      // string is matched, not just part of it.
      assertFalse(DbUtil.isUniqueIdentifier("ACE65D8E9-242B-41FD-A584-0607A78F3AAA"));
      assertFalse(DbUtil.isUniqueIdentifier("CE65D8E9-242B-41FD-A584-0607A78F3AAAA"));
      assertFalse(DbUtil.isUniqueIdentifier("CE65D8E9-H42B-41FD-A584-0607A78F3AAA"));
    }
  
    public static void main(String[] args) {
        // Logging is set up before the runner so output from the tests goes through the configured
        // appenders.
        DestinyConfigurator.configure();
        String[] testCaseName = { DbUtilTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Set only by suite() and read by every test for its connection and fixture ids; a test run
     * without suite() finds it null.
     */
    static DbUtilTestSetup setup;

    public static Test suite() {
        String testType = System.getProperty("test_type");
        
        // A freshly built TestSuite holds no tests, so countTestCases() is below 1 and the suite
        // is always filled by getSpecificTestMethods.
        TestSuite newSuite = new TestSuite();
        
        if ( testType != null || newSuite == null || newSuite.countTestCases() < 1 ) {
          newSuite =  getSpecificTestMethods(DbUtilTest.class);
        }
        
        // The suite is wrapped in DbUtilTestSetup and that wrapper is both stored in the static
        // field and returned as the Test to run.
        setup = new DbUtilTestSetup(newSuite);

        return setup;
    }

}
