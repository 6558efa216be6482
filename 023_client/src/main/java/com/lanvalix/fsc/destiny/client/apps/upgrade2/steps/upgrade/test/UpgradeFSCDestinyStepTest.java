/*
 * Checks that UpgradeFSCDestinyStep reports itself crippled while the detected.destiny.server.up
 * upgrade property is "true", and not once it is "false". The property lives on the static
 * UpgradeInfo, which also gets one blank Database added before the check. Nothing is reset, so
 * this state carries over to other tests in the same JVM.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.UpgradeFSCDestinyStep;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit Tests for the UpgradeFSCDestinyStep class.
 * 
 */
public final class UpgradeFSCDestinyStepTest extends TestCase {
	/** Determine what Group of tests this class should run. 
     */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public static final boolean RUNS_STANDALONE = true;
	
    public UpgradeFSCDestinyStepTest(String testName) {
		super(testName);
	}
		
    /**
     * The same step instance is queried twice, so the expected results show isCrippled reading the
     * property at call time rather than at construction.
     */
    public void testIsCrippled_DestinyIsRunning() throws Exception {
        UpgradeFSCDestinyStep step = new UpgradeFSCDestinyStep();
        
        UpgradeInfo.addDatabase(new Database());
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");         
        
        assertEquals("Step should be crippled because Destiny is running", true, step.isCrippled());
        
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");  
        
        assertEquals("Step should not be crippled", false, step.isCrippled());
    }
    
    /**
     * Sets up logging through DestinyConfigurator, then hands the class name to the JUnit text
     * runner.
     */
    public static void main(String[] args) {
    	DestinyConfigurator.configure();
        String[] testCaseName = { UpgradeFSCDestinyStepTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * The new suite is empty, so countTestCases() is 0 and getSpecificTestMethods always supplies
     * the test list, with or without test_type.
     */
    public static Test suite() {
    	String testType = System.getProperty("test_type");
    	
    	TestSuite newSuite = new TestSuite();
    	
    	if( testType != null || 
    	    newSuite == null || 
    	    newSuite.countTestCases() < 1 ) {
    		// if the test_type system variable is set execute package tests
    		newSuite = DestinyTestCase.getSpecificTestMethods(UpgradeFSCDestinyStepTest.class);
    	}
    	
    	return new CommonUtilsTestSetup(newSuite);
    }
}
