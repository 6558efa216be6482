/*
 * Unit tests for how DatabaseFile.getExtraSpaceNeeded depends on file type, total size and size
 * actually used. Each test builds a fresh DatabaseFile, sets its type first and then pairs of
 * sizes, and checks the result after each pair. suite() wraps the chosen test methods in a
 * BaseTestSetup kept in the static setup field, and main configures logging before handing the
 * class name to the runner.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DatabaseFileTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static BaseTestSetup setup = null;

    // constructor
    public DatabaseFileTest(String testName)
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


    public void testGetSpaceNeeded_LOG() throws Exception
    {
        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setType( DatabaseFile.Type.LOG );
        
        dbFile.setSizeInBytes( 10 );
        dbFile.setSizeActuallyUsed( 2 );
        // With the total fixed at 10 bytes, the LOG expectation moves from 0 to 6 when only the
        // used size rises from 2 to 8, so usage drives the result for this type.
        assertEquals( 0, dbFile.getExtraSpaceNeeded() );
        
        dbFile.setSizeInBytes( 10 );
        dbFile.setSizeActuallyUsed( 8 );
        assertEquals( 6, dbFile.getExtraSpaceNeeded() );
    }
    
    public void testGetSpaceNeeded_DATA() throws Exception
    {
        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setType( DatabaseFile.Type.DATA );
        
        dbFile.setSizeInBytes( 10 );
        dbFile.setSizeActuallyUsed( 2 );
        // For DATA both used sizes give the same expected value of 1, so only the total size and
        // type matter here.
        assertEquals( "This is a datafile so we should ignore size actually used", 1, dbFile.getExtraSpaceNeeded() );
        
        dbFile.setSizeInBytes( 10 );
        dbFile.setSizeActuallyUsed( 8 );
        assertEquals( "This is a datafile so we should ignore size actually used", 1, dbFile.getExtraSpaceNeeded() );
    }
    
    public void testGetSpaceNeeded_BACKUP() throws Exception
    {
        DatabaseFile dbFile = new DatabaseFile();
        dbFile.setType( DatabaseFile.Type.BACKUP );
        
        dbFile.setSizeInBytes( 10 );
        dbFile.setSizeActuallyUsed( 2 );
        // For BACKUP the expected value equals the full 10 bytes whatever the used size is.
        assertEquals( "This is a datafile so we should ignore size actually used", 10, dbFile.getExtraSpaceNeeded() );
        
        dbFile.setSizeInBytes( 10 );
        dbFile.setSizeActuallyUsed( 8 );
        assertEquals( "This is a datafile so we should ignore size actually used", 10, dbFile.getExtraSpaceNeeded() );
    }
    

    /**
     * Provides a static starting point for JUnit
     *
     * @param args The command line arguments
     */
    public static void main( String[] args )
    {
        // Logging is configured before the runner starts so test output is logged from the first
        // test.
        DestinyConfigurator.configure();

        String[] testCaseName = { DatabaseFileTest.class.getName() };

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

        // newSuite is freshly created and empty, so countTestCases() is below 1 and this branch is
        // taken on every call, whatever the test_type property holds.
        if( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( DatabaseFileTest.class );
        }

        // The returned suite is the BaseTestSetup wrapper rather than the bare suite, and the same
        // instance is kept in the static setup field.
        setup = new BaseTestSetup( newSuite );
        return setup;
    }


}
