/*
 * Drives a test entity stored in the Vendor table through create, update, delete and find. It
 * checks that the names the tests expect to trigger a ConfigDistrict update from a lifecycle
 * callback make the whole operation fail with the flush-in-progress error, while the same
 * operations with other names succeed. suite() must run before any test, because it builds the
 * static EntityTestSetup that every test and setUp/tearDown take their JDBC connection from. setUp
 * saves ConfigDistrict's admin email as a SQL literal and tearDown writes it back. Each test
 * records the rows it adds and removes them in its finally block.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.ExceptionHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This test mainly tests the HIBERNATE_FLUSH_IN_PROGRESS UserContext
 */
public class CallbackTestEntity_FORTESTINGONLY_Test
extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Shared by every test instance and assigned only in suite(); until suite() has run it is
     * null, and setUp would fail on setup.getConnection().
     */
    private static EntityTestSetup setup = null;
    /**
     * Holds a ready-to-embed SQL literal rather than the raw value; JUnit 3 builds a new instance
     * per test method, so it starts null for each test.
     */
    private String origEmail;
    
    /**
     * Construct a new instance of this test case.
     * 
     * @param name the name of the test case
     */
    public CallbackTestEntity_FORTESTINGONLY_Test(String name) 
    {
        super(name);
    }
    
    public void setUp() throws Exception
    {
        super.setUp();
        String value = DbUtil.getQueryString(setup.getConnection(), "SELECT destinyAdminEmail FROM ConfigDistrict");
        // When the column is NULL, origEmail stays null and tearDown's string concatenation
        // produces "SET destinyAdminEmail = null", which writes SQL NULL back; a stored value ab'c
        // becomes the literal N'ab''c'.
        if(value != null)
        {
            // quotes in the stored value are doubled so it can be written back as a SQL literal
            origEmail = "N'"+value.replace("'", "''")+"'";
        }
    }
    
    public void tearDown() throws Exception
    {
        super.tearDown();
        // Restores the email saved by setUp, so a callback write that slipped through cannot leak
        // into later tests.
        DbUtil.executeUpdate(setup.getConnection(), "UPDATE ConfigDistrict SET destinyAdminEmail = " + origEmail);
        // The direct SQL write bypasses the entity layer, so cached ConfigDistrict entities are
        // invalidated to stop them from holding the old value.
        EJBHelper.invalidateEntityCache(ConfigDistrict.class);
    }
    /**
     * Test Calling updates of ConfigDistrict on PRE_PERSIST, PRE_UPDATE and PRE_REMOVE
     */
    public void testPreCallbacksCanNotUpdatesOtherEntities() throws Exception
    {
        // One object is carried through every step; each successful create or update returns the
        // managed copy, which is assigned back so later steps use its vendorID.
        CallbackTestEntity_FORTESTINGONLY cte = new CallbackTestEntity_FORTESTINGONLY();
        // Set to true only after every assertion passes; finally uses it to decide whether the
        // entity still has to be removed.
        boolean isSuccess = false;
        try
        {
            // Paired with removeAdds in finally so rows added during the test are cleaned up
            // whether or not it passes.
            setup.trackAdds();
            //will call ConfigDistrict update in PRE_PERSIST it should fail
            cte.setName("PREPERSIST");
            try
            {
                // Expected to throw, so cte keeps the unsaved object and the next create starts
                // from it with only the name changed.
                cte = EJBHelper.create(cte);
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                // The error may surface wrapped in other exceptions, so the helper searches the
                // exception and its chain of causes for the message rather than comparing ex's own
                // message.
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
            // No row with the trigger name may exist, which shows that the failing create left no
            // vendor behind.
            assertEquals("should have 0 PREPERSIST", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE name = 'PREPERSIST'"));
            // These assertions assume no ConfigDistrict row has a non-null email at the start; a
            // count of 1 would mean the callback's write reached the database.
            assertEquals("should have 0 configDistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            //save cte
            cte.setName("GOODPERSIST");
            cte = EJBHelper.create(cte);
            // vendorID is filled in by the successful create and is used by every later query to
            // target this one row.
            assertEquals("should have 1 vendor", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODPERSIST'"));
            assertEquals("should have 0 configDistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            // ========= UPDATE ===========
            cte.setName("GOODUPDATE");
            // A plain rename is expected to pass through the callbacks without error, replacing
            // GOODPERSIST with GOODUPDATE in the row.
            cte = EJBHelper.update(cte);
            assertEquals("should have 0 vendor with GOODPERSIST", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODPERSIST'"));
            assertEquals("should have 1 vendor with GOODUPDATE", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODUPDATE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));

            // The trigger name is set on the object only; the failed update must leave the stored
            // name as GOODUPDATE.
            cte.setName("PREUPDATE");
            try
            {
                cte = EJBHelper.update(cte);
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
            // Because the update threw, nothing was written: PREUPDATE is absent and GOODUPDATE is
            // still in the row.
            assertEquals("should have 0 vendor with PREUPDATE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'PREUPDATE'"));
            assertEquals("should have 1 vendor with GOODUPDATE", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODUPDATE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            
            // ============ REMOVE =========
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE Vendor SET name = 'PREREMOVE' WHERE vendorID = " + cte.getVendorID());
            // The row is renamed directly in SQL and the object is given the same name, so the
            // delete runs on an entity whose stored and in-memory names are both the trigger
            // value.
            cte.setName("PREREMOVE");
            try
            {
                EJBHelper.delete(cte);
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
            // The row still exists with the trigger name, which shows the failed delete removed
            // nothing.
            assertEquals("should have 1 vendor with PREREMOVE", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'PREREMOVE'"));
            assertEquals("should have 0 vendor with GOODUPDATE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODUPDATE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            // Gives the row and the object an ordinary name so that the next delete is expected to
            // succeed.
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE Vendor SET name = 'GOODREMOVE' WHERE vendorID = " + cte.getVendorID());
            cte.setName("GOODREMOVE");
            EJBHelper.delete(cte);
            // After the successful delete, no row with this vendorID remains under either name.
            assertEquals("should have 0 vendor with GOODREMOVE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODREMOVE'"));
            assertEquals("should have 0 vendor with PREREMOVE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'PREREMOVE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            isSuccess = true;
        }
        finally
        {
            setup.removeAdds();
            // On failure the entity may still exist in the database, so it is removed without
            // letting a second exception hide the original assertion error.
            if(!isSuccess)
            {
                EJBHelper.removeNoThrow(cte);
            }
            // Runs on every path to put the default vendor rows back, since this test wrote to the
            // Vendor table.
            EntityTestSetup.resetDefaultVendors(setup.getConnection());
        }
    }
    /**
     * Test Calling updates of ConfigDistrict on POST_PERSIST, POST_UPDATE and POST_REMOVE
     */
    public void testPostCallbacksCanNotUpdatesOtherEntities() throws Exception
    {
        // Same sequence as the PRE test, but with names that the test expects to trigger the
        // update from the POST callbacks. It expects the same error and the same unchanged rows
        // after each failure.
        CallbackTestEntity_FORTESTINGONLY cte = new CallbackTestEntity_FORTESTINGONLY();
        boolean isSuccess = false;
        try
        {
            setup.trackAdds();
            //will call ConfigDistrict update in POST_PERSIST it should fail
            cte.setName("POSTPERSIST");
            try
            {
                // Even though the callback runs after the persist, the create is expected to fail
                // and leave no POSTPERSIST row, as the next assertion checks.
                cte = EJBHelper.create(cte);
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
            assertEquals("should have 0 vendors", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE name = 'POSTPERSIST'"));
            assertEquals("should have 0 configDistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            cte.setName("GOODPERSIST");
            cte = EJBHelper.create(cte);
            assertEquals("should have 1 vendor", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODPERSIST'"));
            assertEquals("should have 0 configDistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));

            // ========= UPDATE ===========
            cte.setName("GOODUPDATE");
            cte = EJBHelper.update(cte);
            assertEquals("should have 0 vendor with GOODPERSIST", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODPERSIST'"));
            assertEquals("should have 1 vendor with GOODUPDATE", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODUPDATE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            cte.setName("POSTUPDATE");
            try
            {
                // The rename to POSTUPDATE must not reach the database; the row keeps GOODUPDATE.
                cte = EJBHelper.update(cte);
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
            assertEquals("should have 0 vendor with POSTUPDATE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'POSTUPDATE'"));
            assertEquals("should have 1 vendor with GOODUPDATE", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODUPDATE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            // ============ REMOVE =========
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE Vendor SET name = 'POSTREMOVE' WHERE vendorID = " + cte.getVendorID());
            // The database row and the object are both set to the trigger name before the delete,
            // as in the PRE test.
            cte.setName("POSTREMOVE");
            try
            {
                EJBHelper.delete(cte);
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
            // The row survives the failed delete with the trigger name still stored.
            assertEquals("should have 1 vendor with POSTREMOVE", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'POSTREMOVE'"));
            assertEquals("should have 0 vendor with GOODUPDATE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODUPDATE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            DbUtil.executeUpdate(setup.getConnection(), "UPDATE Vendor SET name = 'GOODREMOVE' WHERE vendorID = " + cte.getVendorID());
            cte.setName("GOODREMOVE");
            // Uses the ordinary name, so this delete is expected to succeed and the row to
            // disappear.
            EJBHelper.delete(cte);
            assertEquals("should have 0 vendor with GOODREMOVE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'GOODREMOVE'"));
            assertEquals("should have 0 vendor with POSTREMOVE", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'POSTREMOVE'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            isSuccess = true;
        }
        finally
        {
            setup.removeAdds();
            if(!isSuccess)
            {
                EJBHelper.removeNoThrow(cte);
            }
            EntityTestSetup.resetDefaultVendors(setup.getConnection());
        }
    }
    
    /**
     * This mainly tests the HIBERNATE_FLUSH_IN_PROGRESS UserContext
     * @throws Exception
     */
    public void testPostLoadCallbackCanNotUpdatesOtherEntities() throws Exception
    {
        CallbackTestEntity_FORTESTINGONLY cte = new CallbackTestEntity_FORTESTINGONLY();
        // Kept outside the try so that finally can delete the row by its key with plain SQL,
        // without going through the entity layer.
        Long vendorID = null;
        try
        {
            setup.trackAdds();
            //will call ConfigDistrict update in POST_LOAD it should fail
            cte.setName("BLAH");
            // BLAH is an ordinary name, so create and the first lookup succeed.
            cte = EJBHelper.create(cte);
            vendorID = cte.getVendorID();
            assertEquals("should have 1 vendor", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'BLAH'"));
            assertEquals("should have 0 configDistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            // ========= UPDATE ===========
            cte = CallbackTestEntity_FORTESTINGONLY.findByPrimaryKey(cte.getVendorID());
            // The first find loads the BLAH row without error, so the POST_LOAD path does not fail
            // for this name.
            assertEquals("BLAH", cte.getName());
            cte.setName("LOAD");
            // Stores LOAD in the row; the next lookup loads an entity with that name.
            cte = EJBHelper.update(cte);
            assertEquals("should have 0 vendor with LOAD", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'BLAH'"));
            assertEquals("should have 1 vendor with LOAD", 1, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM Vendor WHERE vendorID = " + cte.getVendorID() + " AND name = 'LOAD'"));
            assertEquals("should have 0 configdistricts", 0, DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM ConfigDistrict WHERE destinyAdminEmail IS NOT NULL"));
            
            // Prints the current HIBERNATE_FLUSH_IN_PROGRESS transient value as a diagnostic
            // before the failing load.
            System.out.println("0000: " + UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS"));
            try
            {
                // Loading the row now named LOAD is expected to fail with the flush-in-progress
                // error.
                cte = CallbackTestEntity_FORTESTINGONLY.findByPrimaryKey(cte.getVendorID());
                fail("should throw runtime exception because of attempted ConfigDistrict update");
            }
            catch(RuntimeException ex)
            {
                assertEquals("wrong runtime", true, ExceptionHelper.isExceptionOrCauseContainingMessage(ex, "EntityManager access is forbidden while flush is in progress."));
            }
        }
        finally
        {
            UserContext.getMyTransientObject("HIBERNATE_FLUSH_IN_PROGRESS");
            setup.removeAdds();
            // vendorID is null only if create never returned, in which case there is no row to
            // delete.
            if(vendorID != null)
            {
                // Direct SQL removes the row without loading the entity, since loading the LOAD
                // row through the entity layer throws.
                DbUtil.executeUpdate(setup.getConnection(), "DELETE FROM Vendor WHERE vendorID = " + vendorID);
            }
            EntityTestSetup.resetDefaultVendors(setup.getConnection());
        }
    }
    

    /**
     * Runs the tests of this class from the command line.
     */
    public static void main(String[] args) throws Exception
    {        
        // Names this class so that the runner builds its tests through suite().
        String[] testCaseName = {CallbackTestEntity_FORTESTINGONLY_Test.class.getName()};
        // Logging is configured before the runner starts, so output from the tests is routed
        // through the project's log4j setup.
        DestinyConfigurator.configure();

        // run the tests
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * This method is called by the test framework to generate tests to
     * run.  If test_type is not set and the suite already has tests, then
     * normal eclipse JUnit behavior will occur
     */
    public static Test suite()
    {
        // The test_type system property chooses how tests are collected.
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        
        if (testType == null && newSuite.countTestCases() >= 1)
        {
            // if eclipse, go ahead and use the eclipse JUnit test runner unmodified
        }
        else
        {
            // get the tests to add in a more complicated way for 
            // command line build
            newSuite = getSpecificTestMethods(CallbackTestEntity_FORTESTINGONLY_Test.class);
        }

        // Wrapping the suite in EntityTestSetup and storing it in the static field is what gives
        // the test instances their connection and add tracking.
        setup = new EntityTestSetup(newSuite);

        // The setup wrapper is returned instead of the bare suite, so the runner executes the
        // tests through it.
        return setup;
    }

}
