package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateGroup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestUser2;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *  Unit test for <code>DistrictUsers</code>.
 *
 */
public final class DistrictUsersTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Only suite() assigns this, so the test methods need the suite built by suite(); run on their
     * own, every setup.add call would hit a null reference.
     */
    private static EntityTestSetup setup = null;

    /**
     * @param name  testcase name
     */
    public DistrictUsersTest(final String name) {
        super(name);
    }

    /**
     *  setUp() for this TestCase
     */
    public void setUp() throws Exception {
        super.setUp();
    }

    /**
     *  tearDown() for this TestCase
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     *  Tests the EJBHome Create method to make sure the FK constraint
     *  rejects a non-existant Role.
     */
    public void testCreateDistrictUserFKOnRoleID() throws Exception {
        DistrictUsers districtUser = null;
        TestUser2 user = new TestUser2();
        user.setLoginID(RandomHelper.getChars(5));
        user.setPassword("hi");

        try {
            //Create a User record.
            setup.add(user);
            Long userID = user.getUserID();
          
            // Create a District User Record.
            try {
                // The seventh argument is the role ID; 999999 is meant to match no role, so the
                // foreign key should reject the insert.
                districtUser = DistrictUsers.create(
                    userID, false, false, false, false, false, new Long(999999), null, false, null, false, 
                        false, false, false);
                                                            
                // This line runs only if create wrongly succeeds; it drops that row before fail()
                // reports it. fail() throws an Error, not an Exception, so the catch below does
                // not swallow it.
                districtUser.remove();
                fail("Should have thrown a constraint error.");

            } catch (final Exception expected_condition) {

               //Caught the expected exception.
            }
        } finally {
            //  Remove the User that we added for our test
            EntityTestSetup.remove(user);
        }
    }
    
    /**
     *  Tests the EJBHome Create method to make sure the FK constraint
     *  rejects a non-existant district warehouse Role.
     */
    public void testCreateDistrictUserFKOnDistrictWarehouseRoleID() throws Exception {
        DistrictUsers districtUser = null;
        TestUser2 user = new TestUser2();
        user.setLoginID(RandomHelper.getChars(5));
        user.setPassword("hi");

        try {
            //Create a User record.
            setup.add(user);
            Long userID = user.getUserID();
          
            // Create a District User Record.
            try {
                // Here the role ID is null and the tenth argument, the district warehouse role ID,
                // gets the unmatched value, so only that foreign key can reject the insert.
                districtUser = DistrictUsers.create(
                    userID, false, false, false, false, false, null, null, false, new Long(999999), false, false, 
                        false, false);
                                                            
                districtUser.remove();
                fail("Should have thrown a constraint error.");

            } catch (final Exception expected_condition) {

               //Caught the expected exception.
            }
        } finally {
            //  Remove the User that we added for our test
            EntityTestSetup.remove(user);
        }
    }

     /**
     *  Tests the EJBHome Create method to make sure we don't allow a user
     * to be created with only one of roleID and allowSiteAccess.
     */
    public void testCreateDistrictUserCheckRoleIDAndSiteAccess() throws Exception {

        TestUser2 user = new TestUser2();
        user.setLoginID(RandomHelper.getChars(5));
        user.setPassword("hi");
        DistrictUsers districtUser = null;
      
        TestRole role = TestRole.getInstance();

        try{
            // Every setup.add after this is undone by setup.removeAdds() in the finally block, so
            // user and role are cleaned up together even when an assert fails.
            setup.trackAdds();
            //Create a User record.
            setup.add(user);
            Long userID = user.getUserID();
            setup.add(role);   


            //create a district user with a roleID but without
            //allowSiteAccess.  Should be caught by the check constraint.
            try {
                // A role ID with allowSiteAccess false must fail. The same rule runs the other way
                // in the next block, so the two values have to be set together.
                districtUser = DistrictUsers.create(
                    userID, false, false, false, false, false,
                    role.getRoleID(), null, false, null, false, false, false, false);
                districtUser.remove();
                fail("Should have thrown a check constraint error.");

            } catch (final Exception expected_condition) {
                 //Caught the expected exception.
            }
                
            //Create a DistrictUser record with allowSiteAccess but without
            //a roleID.  Should throw an error caught by
            //the check constraint.
            try {
               districtUser = DistrictUsers.create(
                   userID, false, false, false, false, false, null, null, true, null, false, false, 
                       false, false);
               districtUser.remove();
                   fail("Should have thrown a check constraint error.");

            } catch (final Exception expected_condition) {
               //Caught the expected exception.
            }
        } finally {
          setup.removeAdds();
        }
    }

    /**
     * Checks that the asset template group ID is stored both when it is passed to create and when
     * it is set later and saved through an update.
     */
    public void testCreateDistrictUserAssetTemplateGroupID() throws Exception {
        TestUser2 user = new TestUser2();
        user.setLoginID(RandomHelper.getChars(5));
        user.setPassword("hi");
        DistrictUsers districtUser = null;
        TestRole role = TestRole.getInstance();
        try {
            setup.trackAdds();
            // Create a User record.
            setup.add(user);
            Long userID = user.getUserID();
            setup.add(role);
            // The group is built from the role's ID, so the role must be added first for that ID
            // to exist.
            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role.getRoleID(), false);
            setup.add(group);
            // create a district user with a roleID and asset template group
            districtUser = DistrictUsers.create(
                    userID, false, false, false, false, false, 
                    role.getRoleID(), group.getAssetTemplateGroupID(), true, null, false, false, 
                        false, false);
            // Reading the row again by key checks the stored value rather than the object that
            // create returned.
            districtUser = DistrictUsers.findByPrimaryKey(userID);
            assertEquals(group.getAssetTemplateGroupID(), districtUser.getAssetTemplateGroupID());
            // The user ID is the key, so this row must go before the next create reuses the same
            // userID.
            districtUser.remove();
            
            districtUser = DistrictUsers.create(
                userID, false, false, false, false, false, null, null, false, null, false, false, 
                    false, false);
            districtUser = DistrictUsers.findByPrimaryKey(userID);
            assertNull(districtUser.getAssetTemplateGroupID());
            // Role, asset template group and site access are set together; the constraint tests in
            // this class reject a role without the other two.
            districtUser.setRoleID(role.getRoleID());
            districtUser.setAssetTemplateGroupID(group.getAssetTemplateGroupID());
            districtUser.setAllowSiteAccess(true);
            // The update returns the entity to use from here on, so the reference is replaced.
            districtUser = EJBHelper.update(districtUser);
            // A fresh lookup confirms that the update reached the database.
            DistrictUsers districtUserFromDB = DistrictUsers.findByPrimaryKey(districtUser.getUserID());
            assertEquals(group.getAssetTemplateGroupID(), districtUserFromDB.getAssetTemplateGroupID());
            districtUser.remove();
        } finally {
          setup.removeAdds();
        }
    }

    /**
     * The asset template group ID and the role ID must be given together; a create with only one
     * of them must fail the check constraint.
     */
    public void testCreateDistrictUserAssetTemplateGroupIDRoleIDConstraint() throws Exception {
        TestUser2 user = new TestUser2();
        user.setLoginID(RandomHelper.getChars(5));
        user.setPassword("hi");
        TestRole role = TestRole.getInstance();
        try {
            setup.trackAdds();
            // Create a User record.
            setup.add(user);
            Long userID = user.getUserID();
            setup.add(role);
            TestAssetTemplateGroup group = TestAssetTemplateGroup.getInstance(role.getRoleID(), false);
            setup.add(group);
            // test asset template group without roleID
            try {
                // The result is not kept because create is expected to throw.
                DistrictUsers.create(
                        userID, false, false, false, false, false, 
                        null, group.getAssetTemplateGroupID(), false, null, false, 
                            false, false, false);
                fail("Should have thrown a check constraint error.");
            } catch (final Exception expected_condition) {
                 //Caught the expected exception.
            }
            // test roleID without asset template group
            try {
                // allowSiteAccess is true here, so only the missing asset template group can make
                // this create fail.
                DistrictUsers.create(
                        userID, false, false, false, false, false, 
                        role.getRoleID(), null, true, null, false, false, 
                            false, false);
                fail("Should have thrown a check constraint error.");
            } catch (final Exception expected_condition) {
                 // Caught the expected exception.
            }
        } finally {
          setup.removeAdds();
        }
    }
    
    /**
     *  Tests creating, updating and removing a DistrictUsers record
     *  through the EJBHome Create method.
     */
    public void testCreateDistrictUser() throws Exception {
        DistrictUsers districtUser = null;
        TestUser2 user = new TestUser2();
        user.setLoginID (RandomHelper.getChars(5));
        user.setPassword("hi");

        try {
        //Create a User record.
           setup.add(user);
           Long userID = user.getUserID();

            // Create a District User Record
            districtUser = DistrictUsers.create(
                userID, false, false, false, false, false, null, null, false, null, false, false, false, false);
            assertFalse(districtUser.isPatronAdmin());
            assertFalse(districtUser.isLibraryCopyAdmin());
            assertFalse(districtUser.isAllowCreateDistrictReports());
            assertFalse(districtUser.isTextbookCopyAdmin());
            assertFalse(districtUser.isAssetAdmin());
            assertFalse(districtUser.isDistrictBatchRequestor());
            districtUser.remove();

            // Create a DistrictUser record
            // Related User record should be created before district user record
            districtUser = DistrictUsers.create(
                userID, true, true, true, true, true,  null, null, false, null, false, false, false, true);
            assertTrue(districtUser.isPatronAdmin());
            assertTrue(districtUser.isLibraryCopyAdmin());
            assertTrue(districtUser.isAllowCreateDistrictReports());
            assertTrue(districtUser.isTextbookCopyAdmin());
            assertTrue(districtUser.isAssetAdmin());
            assertTrue(districtUser.isDistrictBatchRequestor());
            
            // NOW CHANGE THE VALUES AND EJBUPDATE THEM
            
            districtUser.setPatronAdmin(false);
            districtUser.setLibraryCopyAdmin(false);
            districtUser.setAllowCreateDistrictReports(false);
            districtUser.setTextbookCopyAdmin(false);
            districtUser.setAssetAdmin(false);
            // allowSiteAccess was already false at create; it is set here so the find below checks
            // every flag after the update.
            districtUser.setAllowSiteAccess(false);
            districtUser.setDistrictBatchRequestor(false);
            districtUser = EJBHelper.update(districtUser);
            
            // now test the results with a find
            districtUser = DistrictUsers.findByPrimaryKey(districtUser.getUserID());
            assertFalse(districtUser.isPatronAdmin());
            assertFalse(districtUser.isLibraryCopyAdmin());
            assertFalse(districtUser.isAllowCreateDistrictReports());
            assertFalse(districtUser.isTextbookCopyAdmin());
            assertFalse(districtUser.isAssetAdmin());
            assertFalse(districtUser.isAllowSiteAccess());            
            assertFalse(districtUser.isDistrictBatchRequestor());
            // REMOVE IT AND CONFIRM THAT THE RELATED USER RECORD HAS ALSO BEEN REMOVED
            districtUser.remove();
            // Removing the district user must also delete its Users row. Only FinderException
            // counts as success; any other error still fails the test.
            try {
                EJBHelper.findByPK(Users.class, userID);
                fail("User record should have been removed with the districtUser");
            } catch (final FinderException e) {
                // user should not be found
            }

        } finally {
            //Remove the User that we added for our test
            EntityTestSetup.remove(user);
        }
    }

    /**
     *  Test the EJBHome findByPrimaryKey method.
     */
    public void testFindByPrimaryKey() throws Exception {
        DistrictUsers districtUser = null;
       
        TestUser2 user = new TestUser2();
        // The login ID is fixed here, unlike the random IDs in the other tests.
        user.setLoginID("hi");
        user.setPassword("hi");

        try {
       
            // Create a new DistrictUser record
            setup.add(user);
            Long userID = user.getUserID();
            districtUser = DistrictUsers.create(
                    user.getUserID(), true, false, false, false, false, null, null, false, null, false,
                        false, false, false);

            // Use the EJB Find to get the DistrictUser we just added
            districtUser = DistrictUsers.findByPrimaryKey(userID);

            // Now do asserts on all the fields to makes sure that they got
            // added correctly
            assertEquals("isPatronAdmin", true, districtUser.isPatronAdmin());
            assertEquals("isCopyAdmin", false, districtUser.isLibraryCopyAdmin());
            assertEquals("textookcopyadmin", false, districtUser.isTextbookCopyAdmin());
            assertEquals("userID", userID, districtUser.getUserID());
            assertNull("roleID", districtUser.getRoleID());
            assertEquals("allowSiteAccess", false, districtUser.isAllowSiteAccess());
            assertNull("districtWarehouseRoleID", districtUser.getDistrictWarehouseRoleID());
            assertFalse(districtUser.isDisplayLibraryDashboard());
            assertFalse(districtUser.isDisplayAssetDashboard());
            assertFalse(districtUser.isDisplayTextbookDashboard());

        } finally {
            //  Remove the DistrictUser and User that we added for our test
            if (districtUser != null) { districtUser.remove(); }

            //  district user deletion should auto-delete the user.
            EntityTestSetup.remove(user);
        }
    }

    /**
    * Test the EJBHome findByGuid method.
    */
    public void testFindByUserGUID() throws Exception {
        try{
            setup.trackAdds();
            TestDistrictUser du = TestDistrictUser.getInstance();
            setup.add(du);
            String userGUID = du.getUserGuid();

            //Bogus Lookups - Ensure an error is thrown.
            try {
                // A null GUID and an unknown GUID must both raise FinderException rather than
                // return null.
                DistrictUsers.findByGuid(null);
                fail("Should have thrown finder exception");
            } catch (FinderException ignore) {}

            try {
                DistrictUsers.findByGuid("Bogus");
                fail("Should have thrown finder exception");
            } catch (FinderException ignore) {}
            DistrictUsers newdu = DistrictUsers.findByGuid(userGUID);
            assertNotNull(newdu);
            // The found entity is a separate object, so the primary keys are compared instead of
            // the references.
            assertEquals(du.getPK(), newdu.getPK());
        } finally {
            setup.removeAdds(); 
        }
    }

    /**
     * Run these tests directly through the TestRunner main().
     * @param args  an array of command-line arguments which are ignored
     */
    public static void main(final String[] args) throws Exception {

        // Logging is configured before the runner starts, so the tests log while they run.
        DestinyConfigurator.configure();

        // Set the test to run.
        final String[] testCaseName = { DistrictUsersTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     *  Create a Suite of Tests for this test class.
     *
     * @return    the suite of tests wrapped in an <code>EntityTestSetup</code>
     */
    public static Test suite() {
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        if ((null == testType)
            && (null != newSuite)
            && (newSuite.countTestCases() >= 1)) {

        } else {
            // When the test_type system property is set, getSpecificTestMethods picks which
            // methods of this class run.
            newSuite = getSpecificTestMethods(DistrictUsersTest.class);
        }

        // The suite is wrapped in EntityTestSetup and stored in the static field, so all test
        // methods share one setup instance.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
