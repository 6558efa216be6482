package com.lanvalix.fsc.destiny.client.apps.upgrade2.data.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.Upgrade;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.UpgradeCheck;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.RecoverProperties;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests reading, saving and deleting the recover properties.
 * */
public final class RecoverPropertiesTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true;

    static BaseTestSetup setup = null;

    // constructor
    public RecoverPropertiesTest(String testName)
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
     * Tests the RecoverProperties.getProperty methods
     */
    public void testGetProperty() throws Exception
    {
        // Property keys are the simple class name followed by the key. The first assertion expects
        // that key to be absent before put.
        RecoverProperties prop = UpgradeInfo.getRecoverProperties();
        
        assertEquals( null, prop.getProperty( RecoverPropertiesTest.class, null, "key" ) );

        prop.put( "RecoverPropertiesTest.key", "test" );

        assertEquals( "test", prop.getProperty( RecoverPropertiesTest.class, null, "key" ) );

        prop.put( "RecoverPropertiesTest.dbname.key", "test" );

        // With a Database named "dbname" the lookup is expected to find the key with the database
        // name placed between class name and key.
        Database db = new Database();
        db.setDbName( "dbname" );

        assertEquals( "test", prop.getProperty( RecoverPropertiesTest.class, db, "key" ) );
    }


    /**
     *  - Verifies that for the Upgrade version of RecoverProperties, when you save it creates the file
     * 
     * - verifies that for the Upgrade version of RecoverProperties when delete is called it deletes the file
     * */
    public void testSaveAndDelete_Upgrade() throws Exception 
    {
        RecoverProperties prop = UpgradeInfo.getRecoverProperties();
        prop.put( "test", "test" );
        
        // - Verifies that for the Upgrade version of RecoverProperties, when you save it creates the file
        new File( "recover.properties" ).delete();
        // The file was deleted just before, so the first check starts from no file. The finally
        // block removes it again if an assertion fails before delete().
        try 
        {
            assertEquals( false, new File( "recover.properties" ).exists() );        
            
            // The running class must be set before save(). The Upgrade and UpgradeCheck tests
            // expect opposite results from the same save call.
            UpgradeInfo.setRunningClass( new Upgrade( false ) );
            
            prop.save();
            
            assertEquals( true, new File( "recover.properties" ).exists() );
            
            
            //Verifies that for the Upgrade version of RecoverProperties when delete is called it deletes the file
            
            prop.delete();
            assertEquals( false, new File( "recover.properties" ).exists() );
        }
        finally 
        {
            // Removes the file so later tests and runs in the same working directory start without
            // it.
            FileHelper.deleteNoThrow( "recover.properties" );
        }        
    }
    
    
    /**
     *  - Verifies that for the UpgradeCheck version of RecoverProperties, saving does not create the file and
     *  deleting leaves no file behind.
     * */
    public void testSaveAndDelete_UpgradeChecker() throws Exception 
    {
        RecoverProperties prop = UpgradeInfo.getRecoverProperties();
        prop.put( "test", "test" );
        
        new File( "recover.properties" ).delete();
        
        // The file was deleted just before, so a leftover from an earlier run cannot fail the
        // first assertion.
        try 
        {          
            assertEquals( false, new File( "recover.properties" ).exists() );
            // With UpgradeCheck as the running class, save() is expected to write no file and
            // delete() to leave none.
            UpgradeInfo.setRunningClass( new UpgradeCheck( false ) );
            
            prop.save();
            //there should be no recover.properties for upgrade check
            assertEquals( false, new File( "recover.properties" ).exists() );
            
            prop.delete();
            
            assertEquals( false, new File( "recover.properties" ).exists() );
        }
        finally  
        {
            // Removes any file left behind if an assertion failed, keeping the working directory
            // clear for the other test.
            FileHelper.deleteNoThrow( "recover.properties" );
        }
    }

    public static void main( String[] args )
    {
        // Logging is configured before the runner receives this class name.
        DestinyConfigurator.configure();

        String[] testCaseName = { RecoverPropertiesTest.class.getName() };

        DestinyTestRunner.main( testCaseName );
    }


    public static Test suite()
    {
        String testType = System.getProperty( "test_type" );

        TestSuite newSuite = new TestSuite();

        // newSuite starts empty, so every test method is always gathered here regardless of
        // test_type.
        if( testType != null || newSuite == null || newSuite.countTestCases() < 1 )
        {
            newSuite = DestinyTestCase.getSpecificTestMethods( RecoverPropertiesTest.class );
        }

        // The static setup is replaced each time suite() is called.
        setup = new BaseTestSetup( newSuite );
        return setup;
    }


}
