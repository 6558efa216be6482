/*
 * Checks that a PatronType can be created and then updated through EJBHelper, confirming each step
 * with a raw SQL count against the PatronType table. setUp first makes sure a seqtable row named
 * sPatronTypeID exists. suite() must run before the tests, because it sets the static
 * UtilTestSetup they use.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;

import junit.framework.Test;
import junit.framework.TestSuite;

public class HibernateRequirementTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    /**
     * Set only in suite(); setUp and the test read its connection and site ID.
     */
    private static UtilTestSetup setup = null;

    public HibernateRequirementTest(String name) {
        super(name);
    }

    protected void setUp() throws Exception {
        super.setUp();
        // The sequence row is inserted only when this count is 0, so running setUp many times
        // never adds a second row.
        long count = DbUtil.getQueryCount(setup.getConnection(), "select count(*) from circcatadmin.seqtable where seqname='sPatronTypeID'");
        if (count ==0)
            DbUtil.executeUpdate(setup.getConnection(),"insert into seqtable values('sPatronTypeID', 500) ");
    }

    protected void tearDown() throws Exception {
        super.tearDown();
    }

    public void testHibernate_EJB3Session_CreateNewEntity() throws Exception
    {

        Connection conn = setup.getConnection();
        // Declared outside the try so the finally block can delete whichever instance the last
        // create or update returned.
        PatronType patronType = new PatronType();
        try
        {
            patronType.setSiteID(setup.getSiteID());
            patronType.setPatronTypeDescription("HibernateRocks");
            patronType.setMaxCheckouts(3L);
            patronType.setMaxHolds(2L);
            patronType.setSifType(0L);
            // The returned instance replaces the local one, so its generated PatronTypeID is
            // available for the query below.
            patronType = EJBHelper.create(patronType);
            assertNotNull(patronType);
            // The expected sort key is the description in upper case: "HibernateRocks" gives
            // HIBERNATEROCKS. The N prefix marks the string literals as Unicode in the SQL.
            assertEquals("should have created entity", 1L, 
                    DbUtil.getQueryCount(conn,
                            new StringBuilder()
                            .append("SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = ").append(patronType.getPatronTypeID()).append(" ")
                            .append("AND PatronTypeDescription = N'HibernateRocks' ")
                            .append("AND PatronTypeSortKey = N'HIBERNATEROCKS' ")
                            .append("AND MaxCheckouts = 3 ")
                            .append("AND MaxHolds = 2")
                            .toString()
                    ));

            patronType.setPatronTypeDescription("pt2");
            // After the update, the same row must show the new description, with its sort key
            // recomputed through StringHelper.makeSortKey("pt2", 30) rather than written out.
            patronType = EJBHelper.update(patronType);
            assertNotNull(patronType.getPatronTypeID());
            assertEquals("should have created entity", 1L,
                    DbUtil.getQueryCount(conn,
                            new StringBuilder()
                            .append("SELECT COUNT(*) FROM PatronType WHERE PatronTypeID = ").append(patronType.getPatronTypeID()).append(" ")
                            .append("AND PatronTypeDescription = N'pt2' ")
                            .append("AND PatronTypeSortKey = N'").append(StringHelper.makeSortKey("pt2", 30)).append("' ")
                            .append("AND MaxCheckouts = 3 ")
                            .append("AND MaxHolds = 2")
                            .toString()
                    ));
        }
        finally
        {
            // Runs whether or not an assertion failed, so the row made here does not outlive the
            // test.
            EJBHelper.delete(patronType);
        }
    }

    public void testHibernate_VersioningHibernateDoesntOverwriteSQLChange() throws Exception
    {

    }

    public void testHibernate_VersioningHibernateDoesntOverwriteHibernateChange() throws Exception
    {

    }

    public static Test suite() {

        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // With these three tests added, countTestCases() is 3, so the suite is replaced only when
        // test_type is set.
        newSuite.addTest(new HibernateRequirementTest("testHibernate_EJB3Session_CreateNewEntity"));
        newSuite.addTest(new HibernateRequirementTest("testHibernate_VersioningHibernateDoesntOverwriteSQLChange"));
        newSuite.addTest(new HibernateRequirementTest("testHibernate_VersioningHibernateDoesntOverwriteHibernateChange"));

        if((testType != null) || (newSuite.countTestCases() < 1)){

           newSuite = getSpecificTestMethods(HibernateRequirementTest.class);
        }

        // The UtilTestSetup wrapper is also stored in the static setup field that setUp reads.
        setup = new UtilTestSetup(newSuite);
        return setup;
    }

    public static void main(String[] args) {
        // Runs only this class through DestinyTestRunner.
        String testCaseName[] = {HibernateRequirementTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

}
