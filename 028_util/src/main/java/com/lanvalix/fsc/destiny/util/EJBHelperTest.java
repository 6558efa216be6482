package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import java.sql.Connection;

import javax.naming.CommunicationException;
import javax.naming.InitialContext;

import junit.framework.Test;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Tests EJBHelper: JNDI lookup, the Destiny on/off status, cache invalidation and SELECT column
 * lists.
 */
public class EJBHelperTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public EJBHelperTest(String name)
    {
        super(name);
    }

    public void testGetInitialContext() throws Exception
    {
        InitialContext context = EJBHelper.getInitialContext();
        assertNotNull("Did not get initial context", context);

        // The home interface class may not be available in whatever module is
        // executing this unit test, but looking up DestinyStatus is expected
        // to work in the initial context.
        try {
            // Any exception other than a CommunicationException caused by ClassNotFoundException
            // fails the test.
            context.lookup("com.lanvalix.fsc.destiny.DestinyStatus");
        } catch (CommunicationException cex) {
            // One option is to get a javax.naming.CommunicationException with a root
            // cause of java.lang.ClassNotFoundException when the requested home interface
            // class is not included in the executing app.  That is ok
            assertTrue("Its not a problem if we get a classnotfound exception for the home interface", 
                cex.getRootCause() instanceof ClassNotFoundException);
        } catch (Exception ex) {
            fail("Error looking up DestinyStatus interface: " + ex.getMessage());
        }
    }

    public void testDestinyStatus() throws Exception
    {
        try {
            EJBHelper.setDestinyStatus(true);
            assertTrue("Expected Destiny to be on", EJBHelper.getDestinyStatus());
            EJBHelper.setDestinyStatus(false);
            assertTrue("Expected Destiny to be off", ! EJBHelper.getDestinyStatus());
    
            // at one point it appeared the first call to getDestinyStatus()
            // always turned this on
            assertTrue("Expected Destiny to be off - at one point it appeared the first call to getDestinyStatus() always turned this on", ! EJBHelper.getDestinyStatus());
    
            // Setting the same value twice must leave it set, so the setter must not act as a
            // toggle.
            EJBHelper.setDestinyStatus(true);
            EJBHelper.setDestinyStatus(true);
            assertTrue("Expected Destiny to be on", EJBHelper.getDestinyStatus());
    
            EJBHelper.setDestinyStatus(false);
            EJBHelper.setDestinyStatus(false);
            assertTrue("Expected Destiny to be off", ! EJBHelper.getDestinyStatus());
        } finally {
            // Always leaves Destiny on, even after a failed assertion, so later tests do not run
            // with it off.
            EJBHelper.setDestinyStatus(true);
        }
    }

    public void testMakeSureWhenAddTableYouCoverItInInvalidateEntireCache() throws Exception
    {
        // Passes as long as invalidating the whole entity cache does not throw.
        EJBHelper.invalidateEntireEntityCacheForExtremePurposesOnly();
    }

    public void testGetSelectColumnsString() throws Exception
    {
        Connection conn = null;
        try
        {
            conn = new PooledConnection();
            String actual = EJBHelper.getSelectColumnsString("Version", "v");
            assertEquals("SELECT columns", "v.info, v.uid", actual);
            // A null or empty alias both give bare column names. The alias "v" gives "v.info,
            // v.uid".
            actual = EJBHelper.getSelectColumnsString("Version", null);
            assertEquals("SELECT columns", "info, uid", actual);
            actual = EJBHelper.getSelectColumnsString("Version", "");
            assertEquals("SELECT columns", "info, uid", actual);
        }
        finally
        {
            DbUtil.closeNoThrow(conn);
        }
    }


    public static void main(String[] args)
    {
        // set up logging.
        DestinyConfigurator.configure();

        // run the test
        String[] testCaseName = new String[1];
        testCaseName[0] = EJBHelperTest.class.getName();
        TestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        newSuite.addTest(new EJBHelperTest("testGetSelectColumnsString"));
      // newSuite already holds testGetSelectColumnsString, so it is replaced by
      // getSpecificTestMethods only when test_type is set.
      if (testType != null
        || newSuite.countTestCases() < 1)
        {            
            newSuite = getSpecificTestMethods(EJBHelperTest.class);
        }
        return newSuite;
    }
}
