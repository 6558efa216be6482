/*
 * Exercises DbUtilCommon against a live SQL Server at localhost port 1433, database destiny, and
 * also provides public static helpers for building and fragmenting a scratch table. Before each
 * test, setUp opens a fresh connection with the admin login constants, which the version, edition
 * and MSDE tests read. The fragmentation helpers share one fixed table layout.
 * createTestTableAndIndexForFragTests builds the table and its tableName_idx index,
 * increaseFragmentationOnTestTable churns rows until getDefragmentPriorityForTestTable reports a
 * target priority, and cleanupTestTableNoThrow drops the table. Random keys and strings come from
 * BaseRandomHelper.
 */
package com.lanvalix.fsc.common;

import com.lanvalix.fsc.commons.database.FragResults;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * begin-user-doc An automated JUnit test for DbUtilCommon
 * end-user-doc
 */
public final class DbUtilCommonTest extends TestCase {
	
	/**
	 * Debug output from the fragmentation helpers goes here; main raises this logger to DEBUG so
	 * each churn round reports its priority gain.
	 */
	private static Logger logger = Logger.getLogger(DbUtilCommonTest.class);

	public static final String TEST_ALL_TEST_TYPE = "UNIT";

	/**
	 * Opened anew by setUp for every test method, and read directly by the instance tests.
	 */
	private Connection conn; 
	
	/**
	 * begin-user-doc Constructor end-user-doc
	 */
	public DbUtilCommonTest(String Name_) {
		super(Name_);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		// The same URL form is built again in the encrypted-connection test.
		String url = DbUtilCommon.buildJDBCURL("localhost", "1433", "", "destiny");
		// If this throws, setUp fails and JUnit reports every test of the class as an error rather
		// than a failure.
		conn = DbUtilCommon.getConnectionNoWrapper(null, url, DbUtilCommon.CIRCCATADMIN_LOGIN,
				DbUtilCommon.CIRCCATADMIN_PASSWORD);
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	public void testGetSQLServerMajorVersionWithMinor() throws Exception
	{
	    // Expected codes: major 8 maps to 1, 9 to 2, 10 to 3, 11 to 5 and 12 to 6. Only the major
	    // part decides, so trailing parts may be non-numeric or absent, as in "9.asf.0.1",
	    // "9.415465" or "10.", and still map.
	    assertEquals("Should be 2005.", 2, DbUtilCommon.getSQLServerMajorVersion(conn, "9.0.0.1"));
	    assertEquals("Should be 2005.", 2, DbUtilCommon.getSQLServerMajorVersion(conn, "9.121.0.1"));
	    assertEquals("Should be 2005.", 2, DbUtilCommon.getSQLServerMajorVersion(conn, "9.asf.0.1"));
	    assertEquals("Should be 2005.", 2, DbUtilCommon.getSQLServerMajorVersion(conn, "9.415465"));
        assertEquals("Should be 2000.", 1, DbUtilCommon.getSQLServerMajorVersion(conn, "8.0.0.1"));
        assertEquals("Should be 2008.", 3, DbUtilCommon.getSQLServerMajorVersion(conn, "10.0.0.1"));
        assertEquals("Should be 2008.", 3, DbUtilCommon.getSQLServerMajorVersion(conn, "10."));
        assertEquals("Should be 2008.", 3, DbUtilCommon.getSQLServerMajorVersion(conn, "10.0"));
        assertEquals("Should be 2008.", 3, DbUtilCommon.getSQLServerMajorVersion(conn, "10.asdf.asfd.34"));
        assertEquals("Should be 2008 R2.", 4, DbUtilCommon.getSQLServerMajorVersion(conn, "10.50.0.1"));
        assertEquals("Should be 2008 R2.", 4, DbUtilCommon.getSQLServerMajorVersion(conn, "10.50.ad.adsf"));
        assertEquals("Should be 2008 R2.", 4, DbUtilCommon.getSQLServerMajorVersion(conn, "10.50"));
        assertEquals("Should be 2012.", 5, DbUtilCommon.getSQLServerMajorVersion(conn, "11.0"));
        assertEquals("Should be 2012.", 5, DbUtilCommon.getSQLServerMajorVersion(conn, "11.7"));
        assertEquals("Should be 2014.", 6, DbUtilCommon.getSQLServerMajorVersion(conn, "12.0.2000.8"));
        assertEquals("Should be 2014.", 6, DbUtilCommon.getSQLServerMajorVersion(conn, "12.0.asdf.asdf"));
	}

	public void testGetSQLServerMajorVersion() throws Exception
	{
	    // The one-argument overload reads the version from the live connection; the assertion
	    // treats -1 as unknown.
	    int r = DbUtilCommon.getSQLServerMajorVersion(conn);
	    assertTrue("result should not be unknown", r != -1);
	}

	public void testGetConnectionNoWrapperEncrypted() throws Exception
	{
	    // System properties are JVM-wide, so the prior value is saved and put back at the end for
	    // later tests.
	    String oldKey = System.getProperty("JDBC_DRIVER_CLASSID");
	    String propertyKey = "<JDBC_DRIVER_CLASSID_KEY>";

	    System.setProperty("JDBC_DRIVER_CLASSID", propertyKey);
	    // The key is made by hashing the property value wrapped in a fixed prefix and suffix, then
	    // turning the hash bytes into a String with the platform charset. The test expects
	    // getConnectionNoWrapper to accept a password encrypted under this key only while the
	    // property still holds the same value.
	    String passKey = new String(EncryptionHelper.hashToBytes("<SALT_PREFIX>" + propertyKey + "<SALT_SUFFIX>"));
	    String password = EncryptionHelper.encrypt(DbUtilCommon.SQL_SA_PASSWORD, passKey);
	    String url = DbUtilCommon.buildJDBCURL("localhost", "1433", "", "destiny");
	    // This local conn shadows the field, so the setUp connection is left alone; it is closed
	    // right after the null check.
	    Connection conn = DbUtilCommon.getConnectionNoWrapper(null, url, "sa", password);
	    assertNotNull("Connection should not be null", conn);
	    DbUtilCommon.closeNoThrow(conn);
	    
	    // Verify that if the key is NOT used to encrypt the password, it will error.
        System.setProperty("JDBC_DRIVER_CLASSID", "junk");
	    try
	    {
            // With the property changed, the same encrypted password must make the connection
            // attempt throw SQLException. If it does not, fail throws AssertionFailedError, which
            // the SQLException catch does not swallow.
            conn = DbUtilCommon.getConnectionNoWrapper(null, url, "sa", password);
            DbUtilCommon.closeNoThrow(conn);
            fail("should have errored out");
	    }
	    catch (SQLException e)
	    {
	    }

        // Puts back the earlier value, or removes the property when none was set, so later tests
        // see the JVM state they started with.
        if (oldKey != null)
        {
        	System.setProperty("JDBC_DRIVER_CLASSID", oldKey);
        }
        else
        {
        	System.clearProperty("JDBC_DRIVER_CLASSID");
        }
	}
	
	public void testGeteSQLEdition() throws Exception
	{
	    // The edition is trimmed and must then match one of the listed names exactly, so any other
	    // edition string fails the test.
	    String edition = DbUtilCommon.getSQLServereEdition(conn).trim();
	    boolean found = "Developer Edition".equals(edition)
	            ||  "Developer Edition (64-bit)".equals(edition)
	            ||  "Enterprise Edition".equals(edition)
	            ||  "Desktop Engine".equals(edition)
	            ||  "Enterprise Evaluation Edition".equals(edition)
	            ||  "Personal Edition".equals(edition)
	            ||  "Standard Edition".equals(edition);
	    assertTrue("SQL Server edition " + edition + " not found", found);
	}

	
	/**
	 * Public static pass-through to FragResults that picks the entry for the named index from a
	 * list such as getIndexesAndFragPercent returns.
	 */
	public static FragResults getLogicalFragForIndex(String index, List list)
	{
        return FragResults.getLogicalFragForIndex(index, list);
	}
	
    private static String getRandomString(int maxLength)
    {
        String chars = "abcdefghijklmnopqrstuvwxyz";
        StringBuilder result = new StringBuilder();
        // The length is drawn by BaseRandomHelper between maxLength / 2 and maxLength, e.g. 75 to
        // 150 for COLUMN_C_LENGTH, so row widths vary.
        maxLength = BaseRandomHelper.getInteger(maxLength / 2, maxLength);
        for (int i = 0; i < maxLength; i ++)
        {
            // Each character is one of the 26 lowercase letters; chars.length() - 1, which is 25,
            // is the last valid index.
            result.append(chars.charAt(BaseRandomHelper.getInteger(0, chars.length() - 1)));
        }
        return result.toString();
    }

	/**
	 * Width of ColumnC, shared by the table definition and by both row generators so that
	 * generated strings fit the column.
	 */
	private static int COLUMN_C_LENGTH = 150;
	public static void createTestTableAndIndexForFragTests(Connection conn, String tableName) throws SQLException
	{
	    String TABLE_CREATE = "CREATE TABLE " + tableName + " ("
	            + " ColumnA INT," 
	            + " ColumnB INT," 
	            + " ColumnC nvarchar (" + COLUMN_C_LENGTH + ")," 
                +  ")";

	    // The index name tableName + "_idx" is exactly what getDefragmentPriorityForTestTable
	    // searches for, so renaming one side breaks the lookup. ColumnA leads the key, and it is
	    // the column the later updates and deletes change.
	    String INDEX_CREATE = "CREATE INDEX " + tableName + "_idx ON " + tableName
	            + "(" + "ColumnA, ColumnC, ColumnB)";

	    // The table is created first, then the index, so the index already exists when the inserts
	    // arrive.
	    DbUtilCommon.executeUpdate(conn, TABLE_CREATE);
	    DbUtilCommon.executeUpdate(conn, INDEX_CREATE);

	    final int ROWS_TO_INSERT = 500;
	    PreparedStatement stmt = null;
	    try
	    {
	        stmt = conn.prepareStatement("INSERT INTO " + tableName + " (ColumnA, ColumnB, ColumnC) VALUES (?,?,?)");
	        for (int i = 0; i < ROWS_TO_INSERT; i++)
	        {
	            // ColumnA gets 0 to 499 in order, so the index starts from sequential keys;
	            // ColumnB and ColumnC are random.
	            stmt.setInt(1, i);
	            stmt.setInt(2, BaseRandomHelper.getInteger());
	            stmt.setString(3, getRandomString(COLUMN_C_LENGTH));
	            stmt.addBatch();
	        }
	        // All 500 inserts go in one batch, and the finally block closes the statement even
	        // when the batch throws.
	        stmt.executeBatch();
	    }
	    finally
	    {
	        DbUtilCommon.closeNoThrow(stmt);
	    }
	}

	public static void cleanupTestTableNoThrow(Connection conn, String tableName)
	{
	    try
	    {
	        // Swallows every exception, e.g. when the table does not exist, so callers never see a
	        // failure from the drop.
	        DbUtilCommon.executeUpdate(conn, "DROP TABLE " + tableName);
	    }
	    catch (Exception ex)
	    {
	        // Ignore Exceptions
	    }
	}

    /**
     * ====PROCEDURE===========================================================
     * 
     * @param targetDefragmentPriority
     * @throws Exception
     * 
     * Notes: NOTE: if targetDefragmentPriority is really high, and the seed random
     * data wasn't great, it can take a while...
     * ========================================================================
     */
    public static long increaseFragmentationOnTestTable(Connection conn, String tableName,
            long targetDefragmentPriority) throws Exception, SQLException
    {
        int i = 0;
        // Read once up front; if it already meets the target, no rows change and this value is
        // returned.
        long defragmentPriority = getDefragmentPriorityForTestTable(conn, tableName);
        while (defragmentPriority < targetDefragmentPriority)
        {
            // The counter is checked before it grows, so at most 10000 rounds run before the loop
            // throws.
            if (i++ >= 10000)
            {
                throw new Exception("Bailing out of increaseFragmentationOnTestTable - possible infinite loop");
            }
            long newDefragmentPriority = increaseFragmentationOnTestTable(conn, tableName);
            // A round that fails to raise the priority aborts at once instead of looping on; for
            // example, old 40 and new 38 throws with both values in the message.
            if (newDefragmentPriority <= defragmentPriority)
            {
                throw new Exception("IncreaseFragmentationOnTestTable did not increase defragmentPriority - oldValue: " 
                            + defragmentPriority  + " newValue: " + newDefragmentPriority);
            }
            logger.debug("Increased defragmentPriority by: " + (newDefragmentPriority - defragmentPriority) + " to " + newDefragmentPriority);
            defragmentPriority = newDefragmentPriority;
        }
        // The result is at least targetDefragmentPriority and may overshoot it by up to one
        // round's gain.
        return defragmentPriority;
    }
    
    private static Integer[] getRandomColumnAValue(Connection conn, String tableName, int desiredCount) throws Exception
    {
        List<Integer> result = new ArrayList<Integer>(desiredCount);
        // MOD is random within BaseRandomHelper's 1 to 10 range, and its parity picks the sort
        // direction. For example, MOD 4 sorts ascending, so keys with ColumnA % 4 == 0 come first,
        // while MOD 3 sorts descending, so remainder 2 comes first. This varies which keys are
        // chosen from call to call.
        final int MOD = BaseRandomHelper.getInteger(1, 10);
        final boolean ASC = (MOD % 2) == 0;
        // TOP caps the count: the array is shorter than desiredCount when the table has fewer
        // rows, and TOP 0 yields an empty array.
        String SQL = "SELECT TOP " + (desiredCount) + " ColumnA"
                + " FROM " + tableName
                + " ORDER BY ColumnA % " + MOD + " " + (ASC ? "ASC" : "DESC");
        Statement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.createStatement();
            rs = stmt.executeQuery(SQL);
            while (rs.next())
            {
                result.add(new Integer(rs.getInt(1)));
            }
        }
        finally
        {
            DbUtilCommon.closeNoThrow(rs, stmt, null);
        }
        return result.toArray(new Integer[0]);
        
    }

    public static long increaseFragmentationOnTestTable(Connection conn, String tableName) throws Exception, SQLException
    {
        
        // The entry priority is computed only when debug logging is on, because it costs an extra
        // index query.
        if (logger.isDebugEnabled())
        {
            logger.debug("Enter fragmentation = " + getDefragmentPriorityForTestTable(conn, tableName));
        }
        // Rows are counted once and all three batch sizes derive from that count with integer
        // division; for example, 500 rows give 250 inserts, 250 update keys and 20 delete keys.
        final long rowsInTable = DbUtilCommon.getQueryCount(conn, "SELECT COUNT(*) FROM " + tableName);
        final long recordsToUpdate = rowsInTable / 2;
        final long recordsToInsert = rowsInTable / 2;
        final long recordsToDelete = rowsInTable / 25;
        // Both key lists are read before any change, so they come from rows present at entry and
        // never include the rows inserted below.
        Integer[] deleteValues = getRandomColumnAValue(conn, tableName, (int) recordsToDelete);
        Integer[] updateValues = getRandomColumnAValue(conn, tableName, (int) recordsToUpdate);
        
        PreparedStatement stmtInsert = null;
        try
        {
            String SQL = "INSERT INTO " + tableName + " (ColumnA, ColumnB, ColumnC) " + "VALUES (?, ?, ?)";
            stmtInsert = conn.prepareStatement(SQL);
            for (long i = 0; i < recordsToInsert; ++i)
            {
                // Inserted keys are random rather than sequential, so they land throughout the
                // ColumnA-led index.
                stmtInsert.setInt(1, BaseRandomHelper.getInteger());
                stmtInsert.setInt(2, BaseRandomHelper.getInteger());
                stmtInsert.setString(3, getRandomString(DbUtilCommonTest.COLUMN_C_LENGTH));
                stmtInsert.addBatch();
            }
            stmtInsert.executeBatch();
        }
        finally
        {
            DbUtilCommon.closeNoThrow(stmtInsert);
        }
        PreparedStatement stmtUpdate = null;
        try
        {
            // Each UPDATE rewrites every row that holds the given ColumnA value to one new random
            // key. After random inserts, a key may match several rows, or none at all.
            String SQL = "UPDATE " + tableName + " SET ColumnA=? WHERE ColumnA=?";
            stmtUpdate = conn.prepareStatement(SQL);
            for (int i = 0; i < updateValues.length; i++)
            {
                stmtUpdate.setInt(1, BaseRandomHelper.getInteger());
                stmtUpdate.setInt(2, updateValues[i].intValue());
                stmtUpdate.addBatch();
            }
            stmtUpdate.executeBatch();
        }
        finally
        {
            DbUtilCommon.closeNoThrow(stmtUpdate);
        }
        PreparedStatement stmtDelete = null;
        try
        {
            // Deletes run last. A delete key that the update step has already rewritten matches
            // nothing, and a key shared by several rows removes all of them.
            String SQL = "DELETE FROM " + tableName + " WHERE ColumnA=?";
            stmtDelete = conn.prepareStatement(SQL);
            for (int i = 0; i < deleteValues.length; i++)
            {
                stmtDelete.setInt(1, deleteValues[i].intValue());
                stmtDelete.addBatch();
            }
            stmtDelete.executeBatch();
        }
        finally
        {
            DbUtilCommon.closeNoThrow(stmtDelete);
        }
        
        // Measured after all three batches have run; the target-seeking overload compares it with
        // the previous round.
        long result = getDefragmentPriorityForTestTable(conn, tableName);
        if (logger.isDebugEnabled())
        {
            logger.debug("Exit fragmentation = " + getDefragmentPriorityForTestTable(conn, tableName));
        }
        return result;
    }
    
    public void testIsRunningMSDE() throws Exception
    {
        // Checks only that the call completes without throwing; its result is not asserted.
        DbUtilCommon.isRunningMSDE(conn);
    }

    public static long getDefragmentPriorityForTestTable(Connection conn, String tableName) throws Exception
    {
        // Lists the indexes and their fragmentation for the "CircCatAdmin" argument, then picks
        // the entry named after the test table's index.
        List<FragResults> list = DbUtilCommon.getIndexesAndFragPercent(conn, "CircCatAdmin");

        FragResults results = getLogicalFragForIndex(tableName + "_idx", list);
        logger.debug(results);
        return results.getDefragmentPriority();
    }

    public void testgetSQLStringForRange() throws Exception
    {
        String result = DbUtilCommon.getSQLStringForRange("Joe", "Nerd", "far'");
        assertEquals("Joe >= 'far' AND Joe <= N'Nerd\ud7a3'", result);
    }
	
    /**
     * begin-user-doc Execute the test cases in console mode End-user-doc
     * 
     * @param args
     */
    public static void main(String[] args) {
        // BasicConfigurator attaches a console appender, and DEBUG on this class's logger makes
        // the fragmentation helpers print each round.
        BasicConfigurator.configure();
        Logger.getLogger(DbUtilCommonTest.class.getName()).setLevel(Level.DEBUG);

        String[] testCaseName = { DbUtilCommonTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * begin-user-doc Returns the test suite end-user-doc
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // The new suite is empty, so countTestCases() < 1 holds and the suite is always rebuilt
        // from every test method of the class, whatever test_type is.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(DbUtilCommonTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);
    }
}
