/*
 * Exercises the CopyAssignedToJoin table through plain SQL on one shared JDBC connection. It
 * checks that inserting the same FromCopyID/ToCopyID pair again raises AssignmentCount instead of
 * adding a row, and that deletes count it back down before the row goes. It also checks that
 * removing a copy drops every join row naming it, and that copy IDs with no matching copy are
 * rejected. Each test registers its copies between trackAdds and removeAdds so finally can remove
 * them, while setUp and tearDown empty the table around every test.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.sql.SQLException;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class CopyAssignedToJoinTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    private static final String TABLE_NAME = "CopyAssignedToJoin";
    /**
     * Shared by every test and assigned only in suite(), so setUp calls getConnection on null when
     * a test runs without going through suite().
     */
    private static EntityTestSetup setup = null;
    /**
     * Connection for the current test, taken from setup in setUp and reused by tearDown for its
     * cleanup delete.
     */
    private Connection conn = null;

    /*
     * Constructor
     *
     */
    public CopyAssignedToJoinTest(String Name_)
    {
        // Name_ - name created by suite()

        super(Name_);

    } // end of CopyAssignedToJoinTest constructor

    /*
     * setUp
     *
     */
    public void setUp() throws Exception
    {
        super.setUp();
        conn = setup.getConnection();
        // Emptying the table first is what lets each test open by asserting zero join rows,
        // whatever earlier runs left behind.
        DbUtil.executeUpdateNoThrow(conn, "DELETE FROM " + TABLE_NAME);
    } // end of setUp method

    /*
     * tearDown
     *
     */
    public void tearDown() throws Exception
    {
        super.tearDown();
        // Runs after super.tearDown() on the same connection, so no join rows carry over into the
        // next test, even after a failed assertion.
        DbUtil.executeUpdateNoThrow(conn, "DELETE FROM " + TABLE_NAME);
    } // end of tearDown method
    
    public void testSingleInsert() throws Exception {
        TestAssetAndItem tai = new TestAssetAndItem();
        try {
            // Must come before add so the fixture is recorded and removeAdds in finally can delete
            // it.
            setup.trackAdds();
            setup.add(tai);
            
            assertEquals("shouldn't have any joins", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
            
            // The first insert leaves AssignmentCount out, and the next assertion expects it to
            // read 1.
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + tai.getCopyID() + ", " + tai.getCopyID() + ")");
            assertEquals("should have created the entry", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME + " WHERE AssignmentCount=1 AND FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID()));
            // Same pair again: the test expects still exactly one row, now with AssignmentCount 2,
            // rather than a second row.
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + tai.getCopyID() + ", " + tai.getCopyID() + ")");
            assertEquals("should have incremented the entry", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME + " WHERE AssignmentCount=2 AND FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testSingleDelete() throws Exception {
        TestAssetAndItem tai = new TestAssetAndItem();
        try {
            setup.trackAdds();
            setup.add(tai);
            
            assertEquals("shouldn't have any joins", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
            
            // Starts the row at count 2 explicitly so each DELETE can be seen stepping it down,
            // from 2 to 1 and then from 1 to no row.
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID, AssignmentCount) values(" + tai.getCopyID() + ", " + tai.getCopyID() + ", 2)");
            assertEquals("should have created the entry", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME + " WHERE AssignmentCount=2 AND FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID()));
            
            DbUtil.executeUpdate(conn, "DELETE FROM " + TABLE_NAME + " WHERE FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID());
            // The DELETE is expected to leave the row in place with its count lowered from 2 to 1.
            assertEquals("should have decremented the entry", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME + " WHERE AssignmentCount=1 AND FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID()));
            
            // With the count now at 1, this second DELETE is expected to remove the row and leave
            // the table empty.
            DbUtil.executeUpdate(conn, "DELETE FROM " + TABLE_NAME + " WHERE FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID());
            assertEquals("shouldn't have any joins", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testCopyRemoveDeletesSingleJoinRow() throws Exception {
        TestAssetAndItem tai = new TestAssetAndItem();
        try {
            setup.trackAdds();
            setup.add(tai);
            
            assertEquals("shouldn't have any joins", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
            
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + tai.getCopyID() + ", " + tai.getCopyID() + ")");
            assertEquals("should have created the entry", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME + " WHERE AssignmentCount=1 AND FromCopyID=" + tai.getCopyID() + " AND ToCopyID=" + tai.getCopyID()));
            
            // Removes the copy itself rather than the join row, and the join row is expected to
            // disappear with it.
            setup.remove(tai);
            assertEquals("should have removed the entry", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testCopyRemoveDeletesMultipleJoinRows() throws Exception {
        TestAssetAndItem[] tai = TestAssetAndItem.createArray(2);
        try {
            setup.trackAdds();
            setup.add(tai);
            
            assertEquals("shouldn't have any joins", 0, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
            
            // Builds three rows, (0,0), (1,1) and (0,1), naming copies by their array index.
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + tai[0].getCopyID() + ", " + tai[0].getCopyID() + ")");
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + tai[1].getCopyID() + ", " + tai[1].getCopyID() + ")");
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + tai[0].getCopyID() + ", " + tai[1].getCopyID() + ")");
            assertEquals("should have created the entry", 3, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
            
            // tai[0] appears in (0,0) on both sides and in (0,1) as FromCopyID, so both rows
            // should go and only (1,1) should remain, giving a count of 1.
            setup.remove(tai[0]);
            assertEquals("should have removed entries", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME));
            assertEquals("should have left the unaffected entry", 1, DbUtil.getQueryCount(conn, "SELECT count(*) FROM " + TABLE_NAME + " WHERE FromCopyID=" + tai[1].getCopyID() + " AND ToCopyID=" + tai[1].getCopyID()));
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testFromAndToCopyIDMustBeValid() throws Exception {
        
        // A random ID that no fixture added through setup, so the insert below is expected to fail
        // because both columns must name existing copies.
        Long rndCopyID = new Long(RandomHelper.getInteger());
        try {
            DbUtil.executeUpdate(conn, "INSERT INTO " + TABLE_NAME + " (FromCopyID, ToCopyID) values(" + rndCopyID + ", " + rndCopyID + ")");
            // fail() throws an assertion error, not SQLException, so the empty catch swallows only
            // the expected database error and a successful insert still fails the test.
            fail("Should have exceptioned out");
        } catch (SQLException ex) {}
        
    }
    
    /*
     * Main
     *
     */
    // static
    public static void main(String aArgs[]) throws Exception
    {
        // aArgs - string array of command line arguments

        // Run all test methods

        String[] testCaseName = { CopyAssignedToJoinTest.class.getName() };
        DestinyTestRunner.main(testCaseName);

    } // end of main method

    /*
     * Suite
     *
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();


        // newSuite is never null and starts empty, so countTestCases() < 1 always holds and the
        // suite comes from getSpecificTestMethods whatever test_type is.
        if( (testType != null) || (newSuite == null) ||
            (newSuite.countTestCases() < 1) )
        {
            newSuite = getSpecificTestMethods(CopyAssignedToJoinTest.class);
        } // if

        // Wraps the suite in EntityTestSetup and stores it in the static field that supplies each
        // test's connection and tracked adds.
        setup = new EntityTestSetup(newSuite);
        return setup;

    } // end of suite method


} // end of CopyAssignedToJoinTest class
