package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.helpers.TestUserHelper;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class UsersDPOTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";

    /**
     * Assigned only in suite(), so the tests need to run through suite() for setup to be non-null.
     */
    private static EntityTestSetup setup;

    public UsersDPOTest(final String name)
    {
        super(name);
    } // end constructor

    @Override
    public void setUp() throws Exception
    {
        super.setUp();

    } // end setup

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    } // end tearDown

    public void testTriggerDeleteFromDistrictUser() throws Exception
    {
        TestDistrictUser du = TestDistrictUser.getInstance(true, true, true, false, false);
        Long userID = null;
        Users innerUser = null;

        try {
            setup.add(du);

            DistrictUsers duInstance = DistrictUsers.findByPrimaryKey(du.getUserID());
            userID = duInstance.getUserID();

            String sqlUser = "SELECT COUNT(*) FROM Users WHERE UserID = " + userID;

            // The Users bean is loaded while its row still exists, so the lookup after the delete
            // shows a missing row rather than a failed first read.
            innerUser = (Users)EJBHelper.findByPK(Users.class, userID);
            innerUser.getUserID(); // force read of attributes

            // Precondition: exactly one Users row exists before the district user is removed.
            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sqlUser));

            //Delete the district user
            DistrictUsers.findByPrimaryKey(du.getUserID()).remove();

            //No Users in table
            assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sqlUser));

            // The Users row is already gone, so the finally block passes null to removeUser
            // instead of an id with no row behind it.
            userID = null;
            
            //Check that the innerUser no longer exists in the DB
            try {
                EJBHelper.findByPK(Users.class, innerUser.getUserID());
                fail("Should not have found bean");
            } catch (Exception fex) {
                // The only accepted outcome is the missing-row failure; any other exception fails
                // the test.
                if (!ConcurrencyException.isFromMissingDatabaseRow(fex)) {
                    fail("Row should not be found");
                }
            }

        } finally {
            // Runs even when an assertion above fails, so the district user does not stay in the
            // database.
            EntityTestSetup.remove(du);
            TestUserHelper.removeUser(userID);
        }


    }

    // Main method used to run the test on the specified test install either by running
    // this java file as an ordinary application (.java -> .class) or from Eclipse
    public static void main(final String[] args) throws Exception
    {
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] { UsersDPOTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    } // end main

    /** Returns all tests within the class file */
    public static Test suite()
    {
        // get sysproperty of specific test type(s) to run for the specific test mode(s)
        String testType = System.getProperty("test_type");

        // now create a regular suite of tests
        TestSuite newSuite = new TestSuite();

        // check the test_type sysproperty for specific tests and add them if we found them
        if (testType != null || (newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(UsersDPOTest.class);
        } // end if

        setup = new EntityTestSetup(newSuite);
        return setup;

    } // end suite
} // end UsersDPOTest
