/*
 * JUnit tests for the Users entity against a live database, covering creation through EJBHelper,
 * password hashing and the passwordUpdated timestamp, case-insensitive login lookup, rejection of
 * duplicate logins, and deletes that cascade into list, forecast and patron data. Every test uses
 * the static EntityTestSetup built in suite(), which supplies the site ID and the JDBC connection
 * and tracks added test data, so suite() must run before any test. Each test removes what it
 * created in a finally block, so a failed assertion still leaves the database tidy.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictForecast;
import com.lanvalix.fsc.destiny.entity.data.TestForecast;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Statement;
import java.sql.Timestamp;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit Test Case for Users.
 */
public final class UsersTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * Assigned only in suite(); a test method run without going through suite() finds this null
     * and fails on its first use of setup.
     */
    private static EntityTestSetup setup = null;

    private final String PASSWORD = "password";

    /**
     * Reused by several tests, so each must delete its user before the next creates one with the
     * same login; the duplicate test depends on two creates sharing this value.
     */
    private final String LOGIN_ID = "TestGuy";

    public UsersTest(final String name)
    {
        super(name);
    }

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

    /**
     * Deleting a user must also remove that user's MyListDetail rows: the count of detail rows for
     * the user goes from 1 to 0 across the delete.
     */
    public void testTriggerDeleteIntoBookcartDetail() throws Exception
    {
        Long siteID = setup.getSiteID();

        TestPatron p = TestPatron.getInstance();
        TestBibAndCopy tb = new TestBibAndCopy();
        try {

            setup.add(p);
            TestBibAndCopyHelper.addBibAndCopy(siteID, tb);

            // Puts exactly one bib on the patron's list, which is why the first count expects 1.
            TestMyList.addBibToBookList(setup.getConnection(), p.user.getUserID(), tb.getBibID());

            // The detail table has no user column, so rows are reached through their parent MyList
            // by listID.
            String sqlBL = "SELECT COUNT(*) FROM MyListDetail mld " +
                           "JOIN MyList ml ON mld.listID = ml.listID " +
                           "WHERE ml.userID = " + p.user.getUserID();
            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sqlBL));

            // Delete the patron's user data
            EJBHelper.delete(Users.class, p.user.getUserID());

            assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sqlBL));

        } finally {
            // The bib and copy are removed before the patron that the list entries referred to.
            EntityTestSetup.remove(tb);
            EntityTestSetup.remove(p);
        }

    }



    /** Test Create and delete Users */
    public void testCreateUsers() throws Exception
    {
        // Passes if create, forceWrite and delete all run without throwing; there are no
        // assertions.
        Users u = null;
        try {
            u = new Users();
            u.setLoginID("hi4");
            u.setPasswordAndEncrypt("hi");
            u = EJBHelper.create(u);
            EJBHelper.forceWrite();

        } finally {
            EJBHelper.delete(u);
        }
    }

    
    
    /** Test an addition to the user's bookcart where the real user represented by this user has been deleted. */
    public void testAddToBookcartWithNoTrueUser() throws Exception
    {
        // Adds a throwaway bib to the setup's site for the snapshot row to point at.
        Long bibID = EntityTestSetup.addBib(setup.getSiteID(), "sdf", "seadf", 2);

        // A fresh sequence value that no Users row has, so the snapshot row below refers to a user
        // that does not exist; the test passes if the insert and delete both succeed.
        Long userID = DbUtil.getNextSEQ("sUserID");

        Statement stmt = null;
        try {
            stmt = setup.getConnection().createStatement();

            // add the bib to this user's MyList snapshot
            stmt.executeUpdate("INSERT INTO MyListSnapshot (bibID, userID) VALUES (" + bibID + ", " + userID + ")");

            // Removes the snapshot row so that only the bib is left to clean up.
            stmt.execute("DELETE FROM MyListSnapshot WHERE userID = " + userID);
        } finally {
            DbUtilCommon.closeNoThrow(stmt);
            TestBibHelper.removeBib(bibID);
        }
    }

    
    
    /** findByLoginID is doing a case insensitive lookup so make sure it does */
    public void testFindByLoginIDNotCaseSensative() throws Exception
    {
        Users u = null;

        try {
            u = new Users();
            u.setLoginID(LOGIN_ID);
            u.setPasswordAndEncrypt(PASSWORD);
            u = EJBHelper.create(u);

            // Looking up "testguy" must return the user stored as "TestGuy".
            u = Users.findByLoginID(LOGIN_ID.toLowerCase());
            assertNotNull(u);

        } finally {
            EJBHelper.delete(u);
        }
    } // end testFindByLoginIDNotCaseSensative


    /** Two users cant have same loginID, so test it. */
    public void testDuplicateLoginIDFails() throws Exception
    {
        Users u = null;
        Users u2 = null;

        // Only u is deleted in finally; u2 is expected never to reach the database.
        try {
            u = new Users();
            u.setLoginID(LOGIN_ID);
            u.setPasswordAndEncrypt(PASSWORD);
            u = EJBHelper.create(u);

            try {
            	
                u2 = new Users();
                u2.setLoginID(LOGIN_ID);
                u2.setPasswordAndEncrypt(PASSWORD);
                u2 = EJBHelper.create(u2);

                // fail() throws an Error rather than an Exception, so it passes through the catch
                // below and is not mistaken for the expected duplicate failure.
                fail("Did not catch a CreateException on duplicate login id");

            } catch (Exception ex) {
            	// Any exception other than a duplicate-key failure fails the test.
            	assertTrue("should be a duplicate exception", DbUtil.isDuplicateException(ex));
                
            }
        } finally {
            EJBHelper.delete(u);
        }

    } // end testDuplicateLoginIDFails



    /** Make sure the userProperty work */
    public void testUserProperty() throws Exception
    {
        Users u = null;

        try {
            u = new Users();
            u.setLoginID("hi4");
            u.setPasswordAndEncrypt("hi");
            u = EJBHelper.create(u);
            u.setUserProperty("Howdy");
            u = EJBHelper.update(u);
            // Reloads by primary key so the assertion checks the value read back after update, not
            // just the field set in memory.
            u = (Users)EJBHelper.findByPK(Users.class, u.getUserID());

            assertEquals("Howdy", u.getUserProperty());
        } finally {
            EJBHelper.delete(u);
        }
    }

    public void testCascadeDeleteFromPatron() throws Exception
    {
    	TestPatron tp = TestPatron.getInstance();
        Users userEJB = null;
        try {
            // Random 10-character credentials keep this patron from clashing with logins used by
            // other tests.
            tp.user.setLoginID(RandomHelper.getLoginname(10));
            tp.user.setPassword(RandomHelper.getPassword(10));

            setup.add(tp);

            String sqlUser = "SELECT COUNT(*) FROM Users WHERE UserID = " + tp.user.getUserID();

            userEJB = (Users)EJBHelper.findByPK(Users.class, tp.user.getUserID());
            userEJB.getUserID(); // force read of attributes
            assertEquals(1, DbUtilCommon.getQueryCount(setup.getConnection(), sqlUser));

            // Deleting the patron must also delete its Users row, taking the count from 1 to 0.
            EJBHelper.deleteNoThrow(tp);
            assertEquals(0, DbUtilCommon.getQueryCount(setup.getConnection(), sqlUser));


            try {
                EJBHelper.findByPK(Users.class, userEJB.getUserID());
                fail("Should not have found bean");
            } catch (Exception fex) {
                // Only an exception caused by the missing database row counts as success; any
                // other exception is printed and fails the test.
                if (!ConcurrencyException.isFromMissingDatabaseRow(fex)) {
                    fex.printStackTrace();
                    fail("Row should not be found");

                }
            }
        } finally {
            EntityTestSetup.remove(tp);

        }
    }


    /**
     * If the password is null it should be saved null and the passwordUpdated should
     * be null.
     */
    public void testCreateWithNullPassword() throws Exception
    {
        Users u = null;
        try {

            u = new Users();
            u.setLoginID("TestGuy");
            // A null password must leave both the stored password and passwordUpdated null.
            u.setPasswordAndEncrypt(null);
            u = EJBHelper.create(u);

            u = (Users)EJBHelper.findByPK(Users.class, u.getUserID());
            assertNull("User password was not null.", u.getPassword());
            assertNull("User passwordUpdated was not null.", u.getPasswordUpdated());
            assertEquals("TestGuy", u.getLoginID());

        } finally {
            EJBHelper.delete(u);
        }
    } // end testCreateWithNullPassword

    /**
     * If the password is not null it should be saved encrypted and the passwordUpdated should
     * be updated to the current time.
     */
    public void testCreateWithNonNullPassword() throws Exception
    {
        Users u = null;

        try {

            // Taken before create so the stored passwordUpdated can be compared with it.
            Timestamp now = TimestampHelper.getNow();

            u = new Users();
            u.setLoginID("TestGuy");
            u.setPasswordAndEncrypt("Smokie98");
            u = EJBHelper.create(u);

            u = (Users)EJBHelper.findByPK(Users.class, u.getUserID());
            // The stored value is the hash of the upper-cased plain text, so "Smokie98" is stored
            // as the hash of "SMOKIE98".
            assertEquals(EncryptionHelper.hashToString("Smokie98".toUpperCase()), u.getPassword());
            // passwordUpdated must lie within 5000 ms of the time taken just before create.
            assertEquals(true, TimestampHelper.within(now, u.getPasswordUpdated(), 5000L));
            assertEquals("TestGuy", u.getLoginID());

        } finally {
            EJBHelper.delete(u);
        }
    } // end testCreateWithNonNullPassword


    /**
     * Updating a user must not encrypt the already encrypted password again.
     */
    public void testPasswordsDoNotDoubleEncrypt() throws Exception
    {
        Users u = null;
        Users u2 = null;

        try {
            u = new Users();
            u.setLoginID("Login");
            u.setPasswordAndEncrypt("TESTPASSWORD");
            u = EJBHelper.create(u);
            u2 = (Users)EJBHelper.findByPK( Users.class, u.getUserID() );
            assertEquals(EncryptionHelper.hashToString("TESTPASSWORD".toUpperCase()), u2.getPassword());
            // An update with no password change must keep the same hash; hashing again would store
            // a hash of the hash and fail this check.
            u2 = EJBHelper.update(u2);
            assertEquals(EncryptionHelper.hashToString("TESTPASSWORD".toUpperCase()), u2.getPassword());
            
        } finally {
            EJBHelper.delete(u2);
            // Also clears anything the setup tracked, on top of deleting u2.
            setup.removeAdds();
        }
    }
    
    
    /**
     * The last login date can be set and reset through the Users entity.
     */
    public void testCreateWithLastLoginDate() throws Exception
    {
        Users u = null;
        try {

            Timestamp now = TimestampHelper.getNow();

            u = new Users();
            u.setLoginID("TestGuy");
            u.setPasswordAndEncrypt("Smokie98");
            u = EJBHelper.create(u);
            // The Users cache is invalidated before each reload so that every findByPK below reads
            // the values written by the previous create or update.
            EJBHelper.invalidateEntityCache(Users.class);

            u = (Users)EJBHelper.findByPK(Users.class, u.getUserID());

            assertNull("lastLoginDate should be null when user created.", u.getLastLoginDate());

            u.setLastLoginDate(now);
            u = EJBHelper.update(u);
            EJBHelper.invalidateEntityCache(Users.class);
            u = (Users)EJBHelper.findByPK(Users.class, u.getUserID());
            assertEquals("User should have a lastLoginDate.", now, u.getLastLoginDate());

            // Clearing the date must persist as null, not keep the earlier timestamp.
            u.setLastLoginDate(null);
            u = EJBHelper.update(u);
            EJBHelper.invalidateEntityCache(Users.class);
            u = (Users)EJBHelper.findByPK(Users.class, u.getUserID());
            assertNull("lastLoginDate should be null.", u.getLastLoginDate());

        } finally {
            EJBHelper.delete(u);
        }
    } // end testCreateWithLastLoginDate
    
    public void testDeleteUserRefreshesForecastTable() throws Exception
    {
    	TestForecast tf = TestForecast.getInstance();
    	TestDistrictForecast tdf = TestDistrictForecast.getInstance();
    	TestPatron tp = TestPatron.getInstance();
    	try {
    		// Tracking starts before the adds so that removeAdds in finally deletes the patron and
    		// both forecasts.
    		setup.trackAdds();
    		setup.add(tp);
    		tdf.setUserID(tp.getUserID());
    		setup.add(tdf);
    		tf.setUserID(tp.getUserID());
    		setup.add(tf);
    		// Deleting the user must leave both forecast rows in place but set their userID to
    		// null.
    		EJBHelper.delete(Users.class, tp.getUserID());
    		Forecast fc = Forecast.findByPrimaryKey(tf.getForecastID());
    		assertNull(fc.getUserID());
    		DistrictForecast dfc = DistrictForecast.findByPrimaryKey(tdf.getDistrictForecastID());
    		assertNull(dfc.getUserID());
    	} finally {
    		setup.removeAdds();
    	}
    }
    
    public void testChangingPasswordUpdatesPasswordUpdated() throws Exception
    {
    	TestPatron tp = TestPatron.getInstance();
    	Users u = null;
    	try {
    		setup.trackAdds();
    		setup.add(tp);
    		u = (Users)EJBHelper.findByPK(Users.class, tp.getUserID());
    		String oldPass = tp.getPassword();
    		Timestamp lastUpdated = u.getPasswordUpdated();
    		
    		// Re-setting the same password must not move passwordUpdated; the pause ensures a new
    		// timestamp would have differed.
    		Thread.sleep(500);
    		u.setPasswordAndEncrypt(oldPass);
    		u = EJBHelper.update(u);
    		assertEquals("The last updated shouldn't have changed", 
    					 lastUpdated, u.getPasswordUpdated());
    		
    		// The 1000 ms pauses make any new timestamp strictly later, so before() can detect the
    		// change.
    		Thread.sleep(1000);
    		u.setPasswordAndEncrypt("my new password");
    		u = EJBHelper.update(u);
    		assertTrue("The password updated should have been updated", 
    				   lastUpdated.before(u.getPasswordUpdated()));
    		
    		lastUpdated = u.getPasswordUpdated(); 
    		Thread.sleep(1000);
    		// An empty password still counts as a change and moves passwordUpdated forward.
    		u.setPasswordAndEncrypt("");
    		u = EJBHelper.update(u);
    		assertTrue("The password updated should have been updated", 
    				   lastUpdated.before(u.getPasswordUpdated()));    		
    	} finally {
    		EJBHelper.delete(u);
    		setup.removeAdds();
    	}
    }
    
    /**
     * Deleting the user must remove its MyList, so looking the list up by its ID has to throw
     * FinderException.
     */
    public void testDeleteUserRefreshesMyListTable() throws Exception
    {
    	TestMyList tml = TestMyList.getInstance();
    	TestPatron tp = TestPatron.getInstance();
    	try {
    		setup.trackAdds();
    		setup.add(tp);
    		tml.setUserID(tp.getUserID());
    		setup.add(tml);
    		EJBHelper.delete(Users.class, tp.getUserID());
    		try {
    			// Any exception other than FinderException propagates and fails the test.
    			MyList.findByPrimaryKey(tml.getListID());
    			fail("Cache wasn't refreshed");
    		} catch (FinderException fex) {
    			// expected: the list was removed with the user
    		}
    	} finally {
    		setup.removeAdds();
    	}
    }
    
    /**
     * Configures logging first, then runs this class through DestinyTestRunner as a standalone
     * program.
     */
    public static void main(final String[] args) throws Exception
    {
    	DestinyConfigurator.configure();
        final String[] testCaseName = new String[] { UsersTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /** Returns all tests within the class file */
    public static Test suite()
    {
        
        // get sysproperty of specific test type(s) to run for the specific test mode(s)
        String testType = System.getProperty("test_type");
        
        // now create a regular suite of tests
        TestSuite newSuite = new TestSuite();
        
        // check the test_type sysproperty for specific tests and add them if we found them
        if (testType != null || (newSuite == null || newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(UsersTest.class);
        }

        // The suite is wrapped so EntityTestSetup can set up its shared data around the tests, and
        // the wrapper is kept in the static field that every test reads.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
