/*
 * Unit tests for RunningJobsStep, which counts running jobs in the databases registered in the
 * shared UpgradeInfo. setUp and tearDown both reset that static state so databases and properties
 * set by one test do not reach the next. The counting test points a Database at the test
 * connection from the suite's BaseTestSetup, inserts one job at a time with a given status, and
 * checks the count the step reports. Other tests check that run() succeeds when forced to fail
 * early, and that counting throws when the database has no connection.
 */
package com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.test;

import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.Database;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.data.UpgradeInfo;
import com.lanvalix.fsc.destiny.client.apps.upgrade2.steps.upgrade.RunningJobsStep;
import com.lanvalix.fsc.destiny.entity.data.TestJobEntry;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

public final class RunningJobsStepTest 
        extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final boolean RUNS_STANDALONE = true; 
    /**
     * Assigned in suite(); testGetNumRunningJobs takes its database connection and its tracked
     * inserts from it, so that test needs the suite to have run.
     */
    public static BaseTestSetup setup = null;

    public RunningJobsStepTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        UpgradeInfo.reset();
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        UpgradeInfo.reset();
        super.tearDown();
    }

    public void testRun_NoJobs() throws Exception {

        UpgradeInfo.setFscDestinyPath("D:/deploy/FSC-Destiny/");
        // Sets the forcefail property that the step is expected to honour, and run() must still
        // return true.
        UpgradeInfo.getUpgradeProperties().setProperty("StartDestinyService.forcefail","true");
        RunningJobsStep step = new RunningJobsStep();
        assertEquals(true, step.run());
    }

    public void testGetNumRunningJobs() throws Exception {
        
        // Job status codes and the number of running jobs expected for each
        final int[] JOB_STATUSES = new int[]{ 5, 6, 1, 7, 2, 4, 3, 8, 0 };
        
        // Paired by index with JOB_STATUSES: status 7 expects one running job, status 5 expects
        // none.
        final int[] EXPECTED_JOB_RUNNING_COUNT = new int[]{ 0,0,0, 1,1,0, 1,1,0 };
        
        RunningJobsStep step = new RunningJobsStep();
        try {
            // Records every row added through setup so the finally block can remove them even if
            // an assertion fails.
            setup.trackAdds();
            // Setup
            List<Database> dbList = new ArrayList<Database>();
            Database db = new Database();
            db.setConnection_TestingOnly(setup.getConnection());
            dbList.add(db);
            UpgradeInfo.setDatabases(dbList);
            
            for(int index = 0; index < JOB_STATUSES.length; index++) {
                TestJobEntry job = TestJobEntry.getInstance();
                job.setJobStatus(JOB_STATUSES[index]);
                setup.add(job);
                assertEquals("Status: " + JOB_STATUSES[index], EXPECTED_JOB_RUNNING_COUNT[index], step.getNumRunningJobs());
                // Each job is removed right after its check, so every count sees exactly one job
                // and the expected value is 0 or 1.
                BaseTestSetup.remove(job);
            }
            
        } finally {
            setup.removeAdds();
        }
    }
    
    public void testGetNumRunningJobs_ThrowsException() throws Exception {
        RunningJobsStep step = new RunningJobsStep();
        
        try {
            List<Database> dbList = new ArrayList<Database>();
            // This Database is given no connection, so getNumRunningJobs has nothing to query and
            // must throw.
            dbList.add(new Database());

            UpgradeInfo.setDatabases(dbList);
            
            step.getNumRunningJobs();
            // fail() throws an Error, not an Exception, so the catch below does not swallow it and
            // the test fails if nothing was thrown.
            fail("Should have thrown Exception");
        } catch (Exception ex) {}
    }
    
    
    public static void main(String args[]) {
        DestinyConfigurator.configure();

        String[] testCaseName = { RunningJobsStepTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        // If running as part of the entire test, return the entire test suite.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        if (testType != null || newSuite == null ||
                newSuite.countTestCases() < 1) {
            newSuite = DestinyTestCase.getSpecificTestMethods(RunningJobsStepTest.class);
        }
        setup = new BaseTestSetup(newSuite);
        return setup;
    
    }
    
}
