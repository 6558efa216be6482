package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DatabaseFile;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.DriveInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DriveInfoTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static BaseTestSetup setup = null;

    // constructor
    public DriveInfoTest(String testName)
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
     * Tests the space needed on a drive for its log file.
     */
    public void testGetDrive() throws Exception
    {
        DriveInfo cDrive = new DriveInfo();
        
        DatabaseFile file;
        
        file = new DatabaseFile();
        file.setType( DatabaseFile.Type.LOG );
        // 400 used of 1000 is expected to need nothing on the drive.
        file.setSizeActuallyUsed(400);
        file.setSizeInBytes(1000);
        cDrive.addFile( file );
        assertEquals("Should be zero", 0, cDrive.getSpaceNeeded() );
        
        file.setSizeActuallyUsed(800);
        // The same file object now reports 800 used. clearFiles runs before re-adding so the
        // expected 600 is for one file, matching twice 800 minus 1000.
        cDrive.clearFiles();
        cDrive.addFile( file );
        assertEquals( "Should be 600",  600, cDrive.getSpaceNeeded() );
    }

    /**
     * Provides a static starting point for JUnit
     *
     * @param args The command line arguments
     */
    public static void main( String[] args )
    {
        DestinyConfigurator.configure();

        String[] testCaseName = { DriveInfoTest.class.getName() };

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
        
        // The suite starts empty, so the count check always passes and getSpecificTestMethods
        // supplies every test method.
        TestSuite newSuite = new TestSuite();

        if( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( DriveInfoTest.class );
        }

        setup = new BaseTestSetup( newSuite );
        return setup;
    }


}
