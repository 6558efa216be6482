/*
 * Unit test checking when the upgrade's warning step decides to show the SIF warning, based on the
 * SIF_START_SERVER entry in the config properties of a Database registered in the shared
 * UpgradeInfo state. setUp clears that shared state before each test and reads the static setup,
 * so suite() must build setup first. Of the values tried, only the exact string "true" is expected
 * to turn the warning on.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.DisplayWarningMessagesStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class DisplayWarningMessagesStepTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final boolean RUNS_STANDALONE = true;
    
    /**
     * Built by suite(); setUp dereferences it, so a test method run without going through suite()
     * fails on a null reference.
     */
    public static BaseTestSetup setup = null;
     
    /** 
     * @param name The name of the test we wish to run. 
     */
    public DisplayWarningMessagesStepTest(String name) {
        super(name);
    }
    
    public void setUp() throws Exception {
        UpgradeInfo.reset();
        // Distributed mode is the negation of the setup's district mode: a district-mode run sets
        // it false, any other run sets it true.
        UpgradeInfo.setDistributedMode(!setup.isTestRunningInDistrictMode());
        super.setUp();    
    }
    
    public void tearDown() throws Exception {
        super.tearDown();
    }    
    
    public void testIsDisplaySIFWarningMessage() {
        Database db = new Database();
        Properties props = new Properties();
        // The props object is kept and edited in place below, and every assertion uses the same
        // step instance, so each edit is expected to be seen without rebuilding the step.
        db.setConfigProperties(props);
        
        UpgradeInfo.addDatabase(db);
        
        DisplayWarningMessagesStep step = new DisplayWarningMessagesStep();
        
        // With no SIF_START_SERVER entry at all, the warning is expected to stay off.
        assertEquals(false, step.isDisplaySIFWarningMessage());
        props.setProperty("SIF_START_SERVER", "true");
        assertEquals(true, step.isDisplaySIFWarningMessage());
        
        // Other spellings that might read as true, such as yes, 1 and words in other languages,
        // are all expected to leave the warning off.
        props.setProperty("SIF_START_SERVER", "yes");
        assertEquals(false, step.isDisplaySIFWarningMessage());
        
        props.setProperty("SIF_START_SERVER", "1");
        assertEquals(false, step.isDisplaySIFWarningMessage());
        
        props.setProperty("SIF_START_SERVER", "asdf");
        assertEquals(false, step.isDisplaySIFWarningMessage());
        
        props.setProperty("SIF_START_SERVER", "ja");
        assertEquals("Deutsch ist nicht gut", false, step.isDisplaySIFWarningMessage());
        
        props.setProperty("SIF_START_SERVER", "stimmt");
        assertEquals("Deutsch ist nicht gut", false, step.isDisplaySIFWarningMessage());
    }
    
    /** This method allows the test to be called from the
     * command line.
     */
    public static void main ( String[] args ) {
        // Configure the log4j logging mechanism
        DestinyConfigurator.configure();
        
        // Run the test
        String[] testCaseName = {
            DisplayWarningMessagesStepTest.class.getName()
        };
        DestinyTestRunner.main( testCaseName );
    }
    // end of main()
    
    
    /** This method creates a suite of the tests to be run 
     */
    public static Test suite() {
        String testType = System.getProperty("test_type");
        
        TestSuite newSuite = new TestSuite();
        
        // A new TestSuite holds zero tests, so this condition is met on every call and the suite
        // always comes from getSpecificTestMethods, whatever test_type holds.
        if ( testType != null ||
                newSuite == null ||
                newSuite.countTestCases() < 1 ) {
            newSuite =
                DestinyTestCase.getSpecificTestMethods(DisplayWarningMessagesStepTest.class );
        }
        
        // Wrapping the suite in BaseTestSetup and storing it in the static field is what gives
        // setUp its setup object.
        setup = new BaseTestSetup( newSuite );
        return setup;
    } // end of suite()
} // end of class
