/*
 * Integration tests for the Department entity covering lookup by name, lookup by primary key, and
 * what survives a department's removal. suite() builds the test suite and wraps it in an
 * EntityTestSetup stored in a static field. setUp reads the site ID from that wrapper, so suite()
 * must run before any test method. Each test creates its own departments through the setup object
 * and removes them in a finally block, so a failed assertion still cleans up its rows.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestDepartment;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DepartmentTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); if a test runs without going through suite(), this stays null and
     * setUp throws NullPointerException.
     */
    private static EntityTestSetup setup = null;
    private Long siteID;

    /**
     * Create the test case
     *
     * @param testName name of the test case
     */
    public DepartmentTest(String testName)
    {
        super(testName);
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#setUp()
     */
    public void setUp() throws Exception {
        super.setUp();

        // Read fresh before every test so each add call places the department under the fixture's
        // site.
        siteID = setup.getSiteID();
    }

    /* (non-Javadoc)
     * @see junit.framework.TestCase#tearDown()
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testFindByNameWorksWhenSortKeyIsDifferentThanName()
        throws Exception
    {
        TestDepartment department = TestDepartment.getInstance();

        // Change name to force sortKey to be different
        department.setName("ALKSJDHKAWUFHA/ALSKJOZ");

        // The finally block removes the department even when the lookup or assertion fails,
        // keeping later tests free of leftover rows.
        try
        {
            setup.add(department, siteID);

            // Find by name exercises sortKey not name
            Department bean = Department.findByName(department.getName());
            assertEquals(department.getDepartmentID(), bean.getDepartmentID());
        }
        finally
        {
            EntityTestSetup.remove(department);
        }
    }

    public void testFindByNameWorksAbove50Chars()
        throws Exception
    {
        TestDepartment department = TestDepartment.getInstance();

        // Sixty random digits give a name longer than the 50-character boundary this test checks,
        // and it is unlikely to collide with existing names.
        String chars60 = RandomHelper.getDigits(60);
        
        department.setName(chars60);

        try
        {
            setup.add(department, siteID);

            Department bean = Department.findByName(chars60);
            assertEquals("Should be able to find by original long name",
                department.getDepartmentID(),
                bean.getDepartmentID());
            
            // The first 50 characters of the same name must resolve to the same department ID as
            // the full 60-character name.
            bean = Department.findByName(StringHelper.leftMost(chars60, 50));
            assertEquals("Should be able to find by truncated name",
                department.getDepartmentID(),
                bean.getDepartmentID());
        }
        finally
        {
            EntityTestSetup.remove(department);
        }        
        
    }


    public void testFindByName()
        throws Exception
    {
        TestDepartment department = TestDepartment.getInstance();
        // Two departments make sure each lookup picks out the matching row rather than any
        // existing department.
        TestDepartment department2 = TestDepartment.getInstance();
        try
        {
            setup.add(department, siteID);
            setup.add(department2, siteID);

            Department bean = Department.findByName(department.getName());
            assertEquals(department.getDepartmentID(), bean.getDepartmentID());
            bean = Department.findByName(department2.getName());
            assertEquals(department2.getDepartmentID(), bean.getDepartmentID());
        }
        finally
        {
            EntityTestSetup.remove(department);
            EntityTestSetup.remove(department2);
        }
    }

    public void testFindByPrimaryKey()
        throws Exception
    {
        TestDepartment department = TestDepartment.getInstance();
        TestDepartment department2 = TestDepartment.getInstance();
        try
        {
            setup.add(department, siteID);
            setup.add(department2, siteID);

            Department bean = Department.findByPrimaryKey(
                department.getDepartmentID());
            assertEquals(department.getDepartmentID(), bean.getDepartmentID());
            bean = Department.findByPrimaryKey(
                department2.getDepartmentID());
            assertEquals(department2.getDepartmentID(), bean.getDepartmentID());
        }
        finally
        {
            EntityTestSetup.remove(department);
            EntityTestSetup.remove(department2);
        }
    }
    
    public void testKeepsDepartmentReferenceOnRemove()
        throws Exception
    {
        TestDepartment department = TestDepartment.getInstance();
        TestAssetAndItem assetItem = new TestAssetAndItem();
        // The same connection runs the raw COUNT queries that check the Audit and archive tables
        // directly.
        Connection conn = setup.getConnection();
        Audit audit = null;
        
        try
        {
            // Starts recording everything added from here on, so removeAdds in the finally block
            // can undo the department and the asset/item together.
            setup.trackAdds();
            setup.add(department);
            setup.add(assetItem);

            // check out using explicit department
            Copy copy = Copy.findByPrimaryKey(assetItem.getCopyID());
            SiteDeptJoin sdj = SiteDeptJoin.findByPrimaryKey(
                department.getSiteDeptID());
            
            // Creates a check-out audit tied to this department's site-department join, so the
            // audit refers to the department that is removed below.
            audit = Audit.createAuditCheckOutUsingExplicitDepartment(
                sdj, copy, copy.getStatus(), false, TimestampHelper.getNow(), null);

            assertEquals("should have an audit with dept",
                1L, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM Audit WHERE checkoutsitedeptid = " +
                    sdj.getSiteDeptID() + " and auditid = " + audit.getAuditID()));
                
            Department td = Department.findByPrimaryKey(
                department.getDepartmentID());
            // The department is removed while the audit still refers to its site-department join;
            // the following assertions check what happens to that reference.
            td.remove();

            assertEquals("should not clear department from Audit", 1L,
                DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM Audit WHERE checkoutsitedeptid = " +
                    sdj.getSiteDeptID() + " and auditid = " + audit.getAuditID()));

            // ensure the SiteDeptJoin was moved to the archive
            assertEquals("Should have moved SiteDeptJoin to SiteDeptArchive",
                1L, DbUtilCommon.getQueryCount(conn,
                    "SELECT COUNT(*) FROM SiteDeptArchive WHERE sitedeptid = " +
                    sdj.getSiteDeptID()));
        }
        finally
        {
            // The audit was created directly rather than through setup.add, so it is removed
            // separately; removeNoThrow lets cleanup continue, and audit is still null if creation
            // never happened.
            EJBHelper.removeNoThrow(audit);
            setup.removeAdds();
        }
    }
    
    
    /**
     * Main method useful for testing and debugging
     *
     * @param args the command line arguments
     */
    public static void main(String[] args)
        throws Exception
    {
        String testCaseName[] = {
            DepartmentTest.class.getName()
        };
        // Hands this class's name to the project test runner, so the suite can run from a command
        // line or debugger.
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Create the test case suite
     *
     * @return The test suite to run
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();

        // A newly built TestSuite has zero test cases, so the second condition is always true and
        // getSpecificTestMethods runs whether or not test_type is set.
        if (testType != null ||
            (newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(DepartmentTest.class);
        }

        // Wrapping the suite lets EntityTestSetup prepare shared state before the tests run, and
        // keeping it in the static field gives setUp and the tests access to it.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
