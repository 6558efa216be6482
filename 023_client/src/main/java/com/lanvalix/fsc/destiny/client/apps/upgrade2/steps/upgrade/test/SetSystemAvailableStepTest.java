/*
 * Unit test for SetSystemAvailableStep's crippled check, driven by the shared UpgradeInfo state
 * that setUp resets before each test. A database is registered so that only the
 * "detected.destiny.server.up" upgrade property decides the outcome. The test expects the step to
 * be crippled when that property is "false" and usable when it is "true".
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.SetSystemAvailableStep;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class SetSystemAvailableStepTest 
        extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true; 
    /**
     * Assigned in suite() to the BaseTestSetup that wraps this class's tests.
     */
    public static BaseTestSetup setup = null;

    public SetSystemAvailableStepTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        UpgradeInfo.reset();
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
    }
    
    public void testIsCrippled_DestinyNotRunning() throws Exception {
        // Need a database. Otherwise this step is considered crippled.
        UpgradeInfo.addDatabase(new Database());
        SetSystemAvailableStep step = new SetSystemAvailableStep();
        // With the server reported down the step must be crippled; the same step object is then
        // checked again after the flag flips.
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "false");
        assertTrue(step.isCrippled());
        
        UpgradeInfo.getUpgradeProperties().setProperty("detected.destiny.server.up", "true");
        // The same step changes answer once the flag is "true", so the check reads the property on
        // each call.
        assertFalse(step.isCrippled());
    }
    
    
    public static void main(String args[]) {
        DestinyConfigurator.configure();

        String[] testCaseName = { SetSystemAvailableStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // If running as part of the entire test, return the entire test suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null || newSuite == null ||
                newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(SetSystemAvailableStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    
    }
    
}
