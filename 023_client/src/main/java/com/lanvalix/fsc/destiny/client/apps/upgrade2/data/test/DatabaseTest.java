package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.MockResultSet;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.ResultSet;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DatabaseTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static BaseTestSetup setup = null;

    // constructor
    public DatabaseTest(String testName)
    {
        super(testName);
    }


    /**
     * Called before every test case method to ensure that the database contains the required test fixture data.
     */
    public void setUp()
            throws Exception
    {
        super.setUp();
    }


    /**
     * Called after every test case method to clean up any test fixture data.
     */
    public void tearDown()
            throws Exception
    {
        super.tearDown();
    }
    
    /**
     * Only the row whose name matches the file's dbName should be used. Its 50 against 1000 bytes
     * gives the expected 500, while the DestinyConsortium row's 25 would give 250.
     */
    public void testPopulateLogSpaceUsed() throws Exception
    {
        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setDbName( "destiny" );
        dbFile.setSizeInBytes( 1000 );
        
        ResultSet rset = new MockResultSet(
            new Object[][]{ 
                { "DestinyConsortium", new Float(0.9921875), new Float(25), new Integer(0) }, 
                { "destiny", new Float(0.001), new Float(50), new Integer(0) } //this is the row to grab
            } 
        );
        
        Database db = new Database();
        db.populateLogSpaceUsed( dbFile, rset );
        assertEquals( "space actually used", 500, dbFile.getSizeActuallyUsed() );
    }


    /**
     * Tests that we can successfully connect to a destiny database and retrieve the site count from it.
     * 
     * @throws Exception  an error occurs
     */
    public void testUpdateSiteCount() throws Exception
    {
        // This test needs the live connection held by the static setup, which only suite()
        // assigns. It is reached only when test_type is set, since otherwise suite() holds just
        // testPopulateLogSpaceUsed.
        TestSite site = new TestSite();

        // Adds are tracked before the site is inserted, so the finally block removes it even when
        // an assertion fails.
        try
        {
            //
            //set up the test
            //
            setup.trackAdds();

            //
            //call the code we are testing and make assertions
            //
            Database db = new Database();
            db.setConnection_TestingOnly( setup.getConnection() );
            // The starting count of 1 assumes the fixture database holds exactly one site.
            assertEquals( "Site count", 1, db.getSiteCount() );

            setup.add( site );
            assertEquals( "Site count", 2, db.getSiteCount() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Provides a static starting point for JUnit
     *
     * @param args The command line arguments
     */
    public static void main( String[] args )
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { DatabaseTest.class.getName() };

        DestinyTestRunner.main( testCaseName );
    }


    /**
     * Gets the test suite.
     *
     * @return An instance of a test suite.
     */
    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );
        
        TestSuite newSuite = new TestSuite();
        // With one test already added the count check is false. Without test_type only
        // testPopulateLogSpaceUsed runs.
        newSuite.addTest(new DatabaseTest("testPopulateLogSpaceUsed"));

        if( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( DatabaseTest.class );
        }

        setup = new BaseTestSetup( newSuite );
        return setup;
    }


}
