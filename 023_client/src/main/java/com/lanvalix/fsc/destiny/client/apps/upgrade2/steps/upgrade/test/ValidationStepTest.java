/*
 * Tests ValidationStep: how it reads SECURITY_ENABLED, that it is crippled when the latest DB
 * version property is changed, and that run() still returns true for a database with no connection
 * set. As in the other database tests, suite() builds a BaseTestSetup and keeps it in a static
 * field the tests draw connections from. setUp resets the static UpgradeInfo before each test.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.ValidationStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Unit Tests for the ValidationStep class.
 * 
 */
public final class ValidationStepTest extends DestinyTestCase {
	/** Determine what Group of tests this class should run. 
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public static final boolean RUNS_STANDALONE = true;
	
    public ValidationStepTest(String testName) {
		super(testName);
	}
    
    /**
     * suite() assigns this field; tests read it for a connection, so they must be run through
     * suite().
     */
    public static BaseTestSetup setup = null;
    
	/**
	 * The static UpgradeInfo is cleared first so databases and properties added by an earlier test
	 * are gone before the superclass setup runs.
	 */
	public void setUp() throws Exception {
		// These tests require a prepared database.
		UpgradeInfo.reset();
		super.setUp();
	}

	public void tearDown() throws Exception {
		super.tearDown();
	}
		
    /**
     * Each setProperty replaces the previous value for SECURITY_ENABLED, so each assertion sees
     * only the latest value.
     */
    public void testIsSecurityEnabled() throws Exception {
        Database db = new Database();
        db.setConnection_TestingOnly(setup.getConnection());
        
        Properties props = new Properties();
        db.setConfigProperties(props);
        
        UpgradeInfo.addDatabase(db);
        
        ValidationStep step = new ValidationStep(db);

        // With an empty Properties and no SECURITY_ENABLED key, the expected result is false.
        assertEquals(false, step.isSecurityEnabled());  
        
        db.getConfigProperties().setProperty("SECURITY_ENABLED", "OOGA");

        // An unrecognised value such as "OOGA" is expected to count as false.
        assertEquals(false, step.isSecurityEnabled());  
        
        db.getConfigProperties().setProperty("SECURITY_ENABLED", "true");
        
        assertEquals(true, step.isSecurityEnabled());  
        
        db.getConfigProperties().setProperty("SECURITY_ENABLED", "yes");
        
        // "yes" and "YES" both count as true, so the match is case-insensitive for yes; "NO" and
        // "FALSE" below count as false.
        assertEquals(true, step.isSecurityEnabled());  
        
        db.getConfigProperties().setProperty("SECURITY_ENABLED", "YES");
        
        assertEquals(true, step.isSecurityEnabled());  
        
        db.getConfigProperties().setProperty("SECURITY_ENABLED", "NO");

        assertEquals(false, step.isSecurityEnabled());
        
        db.getConfigProperties().setProperty("SECURITY_ENABLED", "FALSE");

        assertEquals(false, step.isSecurityEnabled());
        
    }
    
    /**
     * With the server marked up, the test expects the changed detected.latest.db.version value to
     * make the step crippled.
     */
    public void testIsCrippled_NotLatestDBVersion() throws Exception {
        Database db = new Database();
        db.setConnection_TestingOnly(setup.getConnection());
        
        UpgradeInfo.addDatabase(db);
        
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");

        // Mess with the prop.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.latest.db.version", "385");
        
        ValidationStep step = new ValidationStep(db);
        
        assertTrue("Destiny is not on the latest DB Upgrade, step should be crippled.", step.isCrippled());
    }
    
    /**
     * Unlike the other tests, no connection is set on this Database and it gets an arbitrary name;
     * run() is still expected to return true, with failures only logged.
     */
    public void testCatchesAllExceptions_LoggingOnly() throws Exception {
        Database db = new Database();
        db.setDbName("porkulus");
        
        UpgradeInfo.addDatabase(db);  
        
        ValidationStep step = new ValidationStep(db);
        
        assertTrue("Validation should not fail. All exceptions are logged.", step.run());
    }
    
    /**
     * Configures logging, then runs this class through DestinyTestRunner rather than the plain
     * JUnit text runner.
     */
    public static void main(String[] args) {
    	DestinyConfigurator.configure();
        String[] testCaseName = { ValidationStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * The new suite starts empty, so countTestCases() is 0 and getSpecificTestMethods always fills
     * it.
     */
    public static Test suite() {
    	String testType = System.getProperty("test_type");
    	
    	TestSuite newSuite = new TestSuite();
    	
    	if(testType != null || newSuite == null || newSuite.countTestCases() < 1) {
    		// If the test_type system variable is set execute package tests
    		newSuite = DestinyTestCase.getSpecificTestMethods(ValidationStepTest.class);
    	}
    	
    	// The suite is wrapped in BaseTestSetup and the wrapper is kept in the static field,
    	// because the tests take their connection from it.
    	setup = new BaseTestSetup(newSuite);
    	
    	
    	
    	return setup;
    }
}
