/*
 * Checks that ValidateDatabasesStep is crippled while the server is marked down and usable once it
 * is marked up, the reverse of the store and upgrade steps. The test needs a live connection from
 * BaseTestSetup, which suite() creates and keeps in the static setup field. setUp clears the
 * static UpgradeInfo before each test so databases and properties from earlier tests do not carry
 * in.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RebuildStep;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.ValidateDatabasesStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit Tests for the ValidateDatabasesStep class.
 * 
 */
public final class ValidateDatabasesStepTest extends DestinyTestCase {
	/** Determine what Group of tests this class should run. 
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public static final boolean RUNS_STANDALONE = true;
	
    public ValidateDatabasesStepTest(String testName) {
		super(testName);
	}
    
    /**
     * Only suite() assigns this field; a test method run without going through suite() finds it
     * null, and setup.getConnection() then throws NullPointerException.
     */
    public static BaseTestSetup setup = null;
    
	/**
	 * reset() runs before the superclass setUp, so that setup sees an empty UpgradeInfo.
	 */
	public void setUp() throws Exception {
		// These tests require a prepared database.
		UpgradeInfo.reset();
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
	
		
    public void testIsCrippled_DestinyIsDown() throws Exception {
        Database db = new Database();
        // The Database gets the connection owned by the shared BaseTestSetup rather than opening
        // its own.
        db.setConnection_TestingOnly(setup.getConnection());
        
        UpgradeInfo.addDatabase(db);
        
        // Add the step.
        new RebuildStep(db).addStepExecutedToRecoverProperties_TestingOnly();
        
        // A RebuildStep has just been recorded as executed in the recover properties; with that
        // record and the server marked down, the step is expected to be crippled.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
        
        ValidateDatabasesStep step = new ValidateDatabasesStep();
        
        assertTrue("Destiny is down step should be crippled.", step.isCrippled());
        
        // Flip it
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
        
        // This is the same instance as above, so the flipped property must be read again on this
        // call.
        assertFalse("Destiny is up, step should not be crippled.", step.isCrippled());
    }
    
    public static void main(String[] args) {
    	DestinyConfigurator.configure();
        String[] testCaseName = { ValidateDatabasesStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
    	String testType = System.getProperty("test_type");
    	
    	TestSuite newSuite = new TestSuite();
    	// One named test is added, so countTestCases() is 1; getSpecificTestMethods replaces the
    	// list only when test_type is set.
    	newSuite.addTest(new ValidateDatabasesStepTest("testIsCrippled_DestinyIsDown"));
    	
    	if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
    		// If the test_type system variable is set execute package tests
    		newSuite = DestinyTestCase.getSpecificTestMethods(ValidateDatabasesStepTest.class);
    	}
    	
    	// The wrapper is stored in the static field so the test methods can reach its connection.
    	setup = new BaseTestSetup(newSuite);
    	
    	
    	return setup;
    }
}
