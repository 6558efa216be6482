/*
 * Checks that DbInit seeds the district-wide roles, those with a null SiteID, and their asset
 * template groups. The single test first deletes every district-wide role, then calls the two
 * DbInit methods and counts the resulting rows with SQL queries. Its connection comes from the
 * static UtilTestSetup that suite() builds around the suite, so the test needs to run through
 * suite().
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.database.DbInit;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DBInitTest extends DestinyTestCase {
    /**
     * Assigned only in suite(). If the test is run without going through suite(), this stays null
     * and the getConnection() call fails.
     */
    private static UtilTestSetup setup = null;

    public DBInitTest(String name) {
        super(name);
    }

    /**
     * JUnit standard method that gets called before each test case. Performs
     * all of the setup steps required for those test cases.
     *
     */
    protected void setUp() throws Exception {
        super.setUp();

    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testAddTemplateGroups() throws Exception {
        Connection conn = setup.getConnection();
        // Clears every district-wide role so the counts after DbInit reflect only what it inserts.
        // The next assertion confirms the baseline is zero.
        DbUtil.executeUpdate(conn, "DELETE Role WHERE SiteID IS NULL");
        assertEquals("Wrong number of roles", 0, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL"));
        
        // Roles are added before template groups. The later group assertions find groups only by
        // joining to Role on RoleID with a null SiteID.
        DbInit.addDefaultDistrictRoles(conn);
        DbInit.addDefaultDistrictAssetTemplateGroups(conn);
        
        // A total of 8 matches the eight names checked one by one below, each expected exactly
        // once, so any extra or duplicate district-wide role fails the test.
        assertEquals("Wrong number of roles", 8, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL"));
        assertEquals("Missing role(Administrator)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Administrator'"));
        assertEquals("Missing role(Resource Administrator)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Resource Administrator'"));
        assertEquals("Missing role(Guest)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Guest'"));
        assertEquals("Missing role(Library Administrator)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Library Administrator'"));
        assertEquals("Missing role(Patron)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Patron'"));
        assertEquals("Missing role(Staff)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Staff'"));
        assertEquals("Missing role(Teacher)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Teacher'"));
        assertEquals("Missing role(Textbook Administrator)", 1, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM Role WHERE SiteID IS NULL AND RoleName = 'Textbook Administrator'"));
        // Counts group rows tied to district-wide roles. The next query shows that all eight of
        // them are named 'Unlimited'.
        assertEquals("Wrong number of roles", 8, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM AssetTemplateGroup atg "
            + "JOIN Role r ON atg.RoleID = r.RoleID WHERE r.SiteID IS NULL"));
        assertEquals("Wrong number of roles", 8, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM AssetTemplateGroup atg "
            + "JOIN Role r ON atg.RoleID = r.RoleID WHERE r.SiteID IS NULL "
            + "AND atg.GroupName = 'Unlimited'"));
        // Also requires each 'Unlimited' group to be linked to AssetTemplateID 1 through
        // AssetTemplateGroupJoin. A group with two such link rows would be counted twice and break
        // the total of 8.
        assertEquals("Wrong number of roles", 8, DbUtil.getQueryCount(conn, "SELECT COUNT(*) FROM AssetTemplateGroup atg "
            + "JOIN Role r ON atg.RoleID = r.RoleID "
            + "JOIN AssetTemplateGroupJoin atgj ON atg.AssetTemplateGroupID = atgj.AssetTemplateGroupID "
            + "WHERE atgj.AssetTemplateID = 1 AND r.SiteID IS NULL AND atg.GroupName = 'Unlimited'"));
    }

    /**
     * JUnit standard method that provides for easy invocation of the suite of
     * test cases.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { DBInitTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * JUnit standard method that declares all of the methods in this class
     * which are "test cases" (ie. the test_ methods) to be executed.
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Exactly one test is added here, so the suite is replaced by getSpecificTestMethods only
        // when the test_type system property is set.
        newSuite.addTest(new DBInitTest(
        "testAddTemplateGroups"));
        

        if ((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1))
            newSuite = getSpecificTestMethods(DBInitTest.class);

        // The wrapper is stored in the static field the test reads its connection from, and it is
        // returned in place of the bare suite so the test runs inside it.
        DBInitTest.setup = new UtilTestSetup(newSuite);

        return DBInitTest.setup;
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
}
