/*
 * Unit tests for RunCountStep, which keeps a per-step run counter in the shared UpgradeInfo
 * recover properties and saves them to a "recover.properties" file in the working directory. Each
 * test starts from UpgradeInfo.reset() and a deleted recover file, so no counter survives from an
 * earlier test. The tests cover counting up across two executions, the crippled state when the
 * recover properties are null or hold a non-numeric count, and recover() repairing both cases.
 * main and suite let the class run alone or inside the larger test run through BaseTestSetup.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.Upgrade;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RunCountStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test to verify functionality of the RunCountStep.  Basic sanity tests
 *  
 */
public final class RunCountTest 
        extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    public static final boolean RUNS_STANDALONE = true; 
    /**
     * Set by suite() to the BaseTestSetup wrapping this class's tests, so shared setup is
     * reachable from static context.
     */
    public static BaseTestSetup setup = null;

    public RunCountTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        // Clears the static upgrade state and removes any recover file left in the working
        // directory, so testRun can assert the file is absent before its first execute().
        UpgradeInfo.reset();
        FileHelper.deleteNoThrow("recover.properties");
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testRun() throws Exception {
        RunCountStep step = new RunCountStep();
        // Verify that the recover file does not exist yet
        
        File f = null;
        try {
            f = new File("recover.properties");
            assertEquals("recover.properties file should not exist", false, f.exists());
            // execute() needs a running Upgrade registered in UpgradeInfo, so one is set before
            // the step runs.
            UpgradeInfo.setRunningClass(new Upgrade(false));
            step.execute();
            
            // Step advances the run count
            assertEquals("recover.properties file should exist", true, f.exists());
            Properties prop = new Properties();
            prop.load(new FileInputStream(f));
            // The counter is stored under the step's recover key name plus ".runCount", so the
            // first run yields the string "1".
            assertEquals("run count should be 1", "1", prop.get(step.getRecoverKeyName() + "." + "runCount"));
            
            // Step advances the run count a second time
            step.execute();
            // Loading into the same Properties replaces the earlier value of the key, so the
            // second read sees "2", not a leftover "1".
            prop.load(new FileInputStream(f));
            assertEquals("run count should be 2", "2", prop.get(step.getRecoverKeyName() + "." + "runCount"));
        } finally { 
            // Delete recover file
            FileHelper.deleteNoThrow(f);
        }
    }
    
    public void testIsCrippled_NullRecoverProperties() throws Exception {
        RunCountStep step = new RunCountStep();
        UpgradeInfo.setRecoverProperties(null);
        // With no recover properties at all there is no count to read, and the step must report
        // itself crippled.
        assertTrue(step.isCrippled());
    }
    
    public void testRecover_NullRecoverProperties() throws Exception {
        RunCountStep step = new RunCountStep();
        UpgradeInfo.setRecoverProperties(null);
        
        // recover() must rebuild the recover properties, after which the step is no longer
        // crippled.
        step.recover();
        
        assertNotNull(UpgradeInfo.getRecoverProperties());
        assertFalse(step.isCrippled());
    }
    
    public void testIsCrippled_BadRunCount() throws Exception {
        RunCountStep step = new RunCountStep();
        // This relies on reset() in setUp leaving a non-null recover Properties object, or put
        // would fail. A count of "asdf" does not parse as a number, which must cripple the step.
        UpgradeInfo.getRecoverProperties().put(step.getRecoverKeyName() + "." + "runCount", "asdf");
        assertTrue(step.isCrippled());
    }
    
    public void testRecover_BadRunCount() throws Exception {
        RunCountStep step = new RunCountStep();
        
        // Set run count to something bad, and recover
        UpgradeInfo.getRecoverProperties().put("TestProp", "asdf");
        step.addRecoverProperty("runCount", "asdf");
        // recover() returns true here once it has dealt with the bad count.
        assertTrue(step.recover());
        
        // Run count should have been removed
        String val = step.getRecoverProperty("runCount");
        assertEquals("Should have removed bad property value", null, val);
        
        // Run count was not the only property
        val = (String) UpgradeInfo.getRecoverProperties().get("TestProp");
        assertEquals("Should not have deleted our other properties", "asdf", val);
    }
    
    public static void main(String args[]) {
        // Configures logging before the runner starts.
        DestinyConfigurator.configure();

        String[] testCaseName = { RunCountTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite() {
        // If running as part of the entire test, return the entire test suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null || newSuite == null ||
                newSuite.countTestCases() < 1) {
            // Builds the suite from this class's test methods through the shared test base.
            newSuite = DestinyTestCase.getSpecificTestMethods(RunCountTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    
    }
}
