package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.FailoverConstants;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

public class ChurchillJobletTest extends DestinyTestCase {

    public final static String TEST_ALL_TEST_TYPE = "UNIT";
    public final static String TEST_MODE = "DISTRICT";

    private static Logger logger = Logger.getLogger(ChurchillJobletTest.class);
    private ContextManager contextManager = null;
    private JobletManager manager = null;

    public static class BogusWorkloadMonitor implements ServerMonitor {
        /**
         * These fields are static so tests can change the monitor's answers through the class.
         * setUp resets them, because the values would otherwise carry over to the next test.
         */
        public static int serverActivity = 0;
        public static boolean serverAvailable = true;

        public static void resetTestCounts() {
            serverActivity = 0;
            serverAvailable = true;
        }

        public int getPercentageOfServerActivity() {
            return serverActivity;
        }

        @Override
        public String getWorkloadMonitorInfo() {
            return null;
        }

        @Override
        public void addClassNameToOverrideList(String className) {}

        @Override
        public void clearOverrideList() {}

        @Override
        public List<String> getOverrideList() {
            return null;
        }

        @Override
        public boolean isServerAvailable(String className) {
            return serverAvailable;
        }

        @Override
        public void removeClassNameFromOverrideList(String className) {}
    }

    public static class TestJoblet extends ChurchillJoblet {
        static int oneTimeSleepMillisInRun = 0;
        static int setupCount = 0;
        static int runCount = 0;
        static int tearDownCount = 0;
        static boolean throwExceptionInSetup = false;
        /**
         * registerJoblet takes only a class name, so the constructor sets this field to give tests
         * a handle on the instance the manager creates.
         */
        static TestJoblet us = null;

        static void resetTestCounts() {
            setupCount = 0;
            runCount = 0;
            tearDownCount = 0;
            oneTimeSleepMillisInRun = 0;
            throwExceptionInSetup = false;
            us = null;
        }

        public TestJoblet() throws Exception {
            us = this;
        }

        @Override
        public void run(boolean scheduledRun) throws JobException {
            ++runCount;
            if (oneTimeSleepMillisInRun > 0) {
                int duration = oneTimeSleepMillisInRun;
                // This is cleared before sleeping so that only the next run sleeps. Later runs,
                // including the manager's scheduled ones, return at once.
                oneTimeSleepMillisInRun = 0;
                try {
                    Thread.sleep(duration);
                } catch (InterruptedException ignore) {
                }
            }
            // The truncation tests change the monitor or the limit and only then release the wait
            // loop, so this check has to come after the loop for the change to be seen.
            canKeepRunning();
        }

        @Override
        public void setup() throws JobException {
            ++setupCount;
            if (throwExceptionInSetup) {
                // This throws an Error rather than a JobException, so the manager has to survive a
                // non-Exception throwable. testHandleSetupException expects run() to be skipped
                // and tearDown() still to be called on every cycle.
                throw new Error();
            }
        }

        @Override
        public void tearDown() throws JobException {
            ++tearDownCount;
        }

        @Override
        public int getSkippedDueToServerUnavailableCount() {
            return super.getSkippedDueToServerUnavailableCount();
        }

        @Override
        void setSkippedDueToServerUnavailableCount(int skippedDueToServerUnavailableCount) {
            super.setSkippedDueToServerUnavailableCount(skippedDueToServerUnavailableCount);
        }
    }

    public static class TestShutdownJoblet extends ChurchillJoblet {

        private static int maxSleepCycles = 0;

        public TestShutdownJoblet() throws Exception {}

        @Override
        @SuppressWarnings({"StatementWithEmptyBody"})
        public void run(boolean scheduledRun) throws JobException {
            // This is reset at the start of each run so the count reflects only the latest run.
            maxSleepCycles = 0;
            // Pre-increment caps the wait at 99 sleeps of 10 ms, about one second. A stop after
            // about 500 ms leaves the count near 50, well under 100, so isTerminatedViaShutdown()
            // reports true only when the shutdown request ended the loop.
            while (!isShutdownRequested() && ++maxSleepCycles < 100) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException ignore) {
                }
            }
        }

        public static boolean isTerminatedViaShutdown() {
            return maxSleepCycles < 100;
        }

        public static int getMaxSleepCycles() {
            return maxSleepCycles;
        }
    }

    public static class TestAnotherJoblet extends ChurchillJoblet {
        static int runCount = 0;

        public TestAnotherJoblet() throws Exception {
            super();
        }

        static void resetTestCounts() {
            runCount = 0;
        }

        @Override
        public void run(boolean scheduledRun) throws JobException {
            ++runCount;
        }
    }

    public static class TestCanKeepRunningJoblet extends ChurchillJoblet {
        static int runCount = 0;
        static TestCanKeepRunningJoblet us = null;
        static boolean waitToContinueRun = false;

        public TestCanKeepRunningJoblet() throws Exception {
            us = this;
        }

        static void resetTestCounts() {
            runCount = 0;
            waitToContinueRun = false;
        }

        @Override
        public void run(boolean scheduledRun) throws JobException {
            ++runCount;
            // This polls every 250 ms, so run() may take up to 250 ms after release to go on. The
            // tests wait 500 ms before checking.
            while (waitToContinueRun) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ignore) {
                }
            }
            canKeepRunning();
        }
    }

    public static class TestWorkloadJoblet extends ChurchillJoblet {
        static int setupCount = 0;
        static int runCount = 0;
        static int tearDownCount = 0;
        static int defaultRunThreshold = 50;
        static TestWorkloadJoblet us = null;
        static boolean waitForRunToContinue = false;

        static void resetTestCounts() {
            setupCount = 0;
            runCount = 0;
            tearDownCount = 0;
            defaultRunThreshold = 50;
            us = null;
            waitForRunToContinue = false;
        }
        public TestWorkloadJoblet() throws Exception {
            // The threshold is read only when the manager builds the instance, so a test has to
            // set defaultRunThreshold before registerJoblet.
            setServerRunThreshold(defaultRunThreshold);
            us = this;
        }

        @Override
        public void run(boolean scheduledRun) throws JobException {
            ++runCount;
            while (waitForRunToContinue) {
                try {
                    Thread.sleep(250);
                } catch (InterruptedException ignore) {
                }
            }
            canKeepRunning();
        }

        @Override
        public void setup() throws JobException {
            ++setupCount;
        }

        @Override
        public void tearDown() throws JobException {
            ++tearDownCount;
        }
    }

    public ChurchillJobletTest(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        this.contextManager = MockConsortiumContextManager.useAsContextManager();
        // The joblet counters are static and shared by every test in this class, so they are reset
        // before each test.
        TestJoblet.resetTestCounts();
        TestAnotherJoblet.resetTestCounts();
        TestWorkloadJoblet.resetTestCounts();
        TestCanKeepRunningJoblet.resetTestCounts();
        BogusWorkloadMonitor.resetTestCounts();
        // Each test gets a fresh manager with a 1 s delay, so registrations from one test cannot
        // leak into another.
        this.manager = new JobletManager("Churchill", new BogusWorkloadMonitor());
        this.manager.setDelaySeconds(1);
        this.manager.start();

    }

    @Override
    public void tearDown() throws Exception {
        // Stopping the manager ends its threads, so no scheduled run from this test can change
        // counters in the next one.
        this.manager.stop();
        this.manager = null;
        // This restores the context manager that setUp replaced with the mock.
        MockConsortiumContextManager.useOriginalContextManager();
        super.tearDown();
    }


    /**
     *  Test with one Joblet.  Make sure Joblet is only run, setup, teardown once.  Then remove the Joblet and validate that no more runs occurr.
     * @throws Exception
     */
    public void testJobLet() throws Exception {
        this.manager.registerJoblet(TestJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        // need to sleep 2 seconds:
        //     1 second to trip the latch in the JobletMananger's timer
        //     1 second to run the job itself
        Thread.sleep(2 * 1000);
        assertEquals("run count", 1, TestJoblet.runCount);
        assertEquals("setup count", 1, TestJoblet.setupCount);
        assertEquals("tearDown count", 1, TestJoblet.tearDownCount);
        this.manager.unregisterJoblet(TestJoblet.class.getName());
        Thread.sleep(2 * 1000);
        assertEquals("run count", 1, TestJoblet.runCount);
        assertEquals("setup count", 1, TestJoblet.setupCount);
        assertEquals("tearDown count", 1, TestJoblet.tearDownCount);
    }

    /**
     *  Make sure the Joblet does not run when the server is not available
     * @throws Exception
     */
    public void testJobLetDoesntStartWithServerUnavailable() throws Exception {
        BogusWorkloadMonitor.serverAvailable = false;
        this.manager.registerJoblet(TestJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        // need to sleep 2 seconds:
        //     1 second to trip the latch in the JobletMananger's timer
        //     1 second to run the job itself
        Thread.sleep(2 * 1000);
        assertEquals("run count", 0, TestJoblet.runCount);
        assertEquals("setup count", 0, TestJoblet.setupCount);
        assertEquals("tearDown count", 0, TestJoblet.tearDownCount);
        // The instance exists even though setup never ran. Only the skip counter shows that the
        // manager checked the server.
        assertTrue("skipped count due to server unavailable", TestJoblet.us.getSkippedDueToServerUnavailableCount() > 0);
        this.manager.unregisterJoblet(TestJoblet.class.getName());
    }

    /**
     *  test that a job is truncated if the server goes into a critical state (but not fatal)
     * @throws Exception
     */
    public void testJobletTruncatedDueToServerUnavailable() throws Exception {
        TestCanKeepRunningJoblet.waitToContinueRun = true;
        this.manager.registerJoblet(TestCanKeepRunningJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        // need to sleep 2 seconds:
        //     1 second to trip the latch in the JobletMananger's timer
        //     1 second to run the job itself
        Thread.sleep(2 * 1000);
        BogusWorkloadMonitor.serverAvailable = false;
        TestCanKeepRunningJoblet.waitToContinueRun = false;
        Thread.sleep(500L);
        assertTrue("skipped count due to server unavailable", TestCanKeepRunningJoblet.us.getTruncatedDueToServerUnavailableCount() > 0);
        this.manager.unregisterJoblet(TestCanKeepRunningJoblet.class.getName());
    }

    /**
     *  Test that the job does not time out when the maximum run time is zero.
     * @throws Exception
     */
    public void testJobletRunTime_NoTimeout() throws Exception {
        TestCanKeepRunningJoblet.waitToContinueRun = true;
        this.manager.registerJoblet(TestCanKeepRunningJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        Thread.sleep(1 * 1000);    //just wait a bit, for job to show up in timeout thread - this only happens in the JobletManager at its next heartBeat.
        // A limit of zero means no limit. The held run stays well past 0 ms and still must not be
        // counted as timed out.
        TestCanKeepRunningJoblet.us.setMaxRunTimeMillis(0);
        TestCanKeepRunningJoblet.waitToContinueRun = false;
        Thread.sleep(500L);
        assertEquals("max run time exceeded", 0, TestCanKeepRunningJoblet.us.getTruncatedDueToMaxRunTimeExceededCount());
        this.manager.unregisterJoblet(TestCanKeepRunningJoblet.class.getName());
    }

    /**
     *  Test that the max duration setting is ignored in direct-run mode
     * @throws Exception
     */
    public void testJobletRunTime_TimeoutIgnoredForDirectRun() throws Exception {
        TestJoblet joblet = new TestJoblet();
        TestJoblet.oneTimeSleepMillisInRun = 500;
        // A 1 ms limit against a 500 ms sleep would be passed at once if it were enforced.
        // doRunCycle(false, ...) is a direct, non-scheduled cycle, where the limit must not apply.
        joblet.setMaxRunTimeMillis(1);
        joblet.doRunCycle(false, null);
        assertEquals("max run time should be ignored in direct run mode", 0, joblet.getTruncatedDueToMaxRunTimeExceededCount());
    }


    /**
     *  Test that the job is truncated when it exceeds the maximum run time.
     * @throws Exception
     */
    public void testJobletRunTime_TruncatedDueToTimeout() throws Exception {
        TestCanKeepRunningJoblet.waitToContinueRun = true;
        // The interval is 1 s and the limit 400 ms, while run() is held for about 2 s. The limit
        // is passed once, so the count is exactly 1.
        this.manager.registerJoblet(TestCanKeepRunningJoblet.class.getName(), 1); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        TestCanKeepRunningJoblet.us.setMaxRunTimeMillis(400);
        Thread.sleep(2 * 1000);
        TestCanKeepRunningJoblet.waitToContinueRun = false;
        Thread.sleep(500L);
        assertEquals("max run time exceeded", 1, TestCanKeepRunningJoblet.us.getTruncatedDueToMaxRunTimeExceededCount());
        this.manager.unregisterJoblet(TestCanKeepRunningJoblet.class.getName());
    }

    /**
     *  Test that the job does not timeout if it does not exceed the maximum run time.
     * @throws Exception
     */
    public void testJobletRunTime_DidNotExceedTimeout() throws Exception {
        TestCanKeepRunningJoblet.waitToContinueRun = true;
        this.manager.registerJoblet(TestCanKeepRunningJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        Thread.sleep(1 * 1000);    //just wait a bit, for job to show up in timeout thread - this only happens in the JobletManager at its next heartBeat.
        // 2000 ms is longer than the run is held here, so no timeout is expected.
        TestCanKeepRunningJoblet.us.setMaxRunTimeMillis(2000);
        TestCanKeepRunningJoblet.waitToContinueRun = false;
        Thread.sleep(500L);
        assertEquals("max run time exceeded", 0, TestCanKeepRunningJoblet.us.getTruncatedDueToMaxRunTimeExceededCount());
        this.manager.unregisterJoblet(TestCanKeepRunningJoblet.class.getName());
    }

    /**
     * Test that an error thrown in setup() skips run() but still calls tearDown(), on every cycle.
     */
    public void testHandleSetupException() throws Exception {
        TestJoblet.throwExceptionInSetup = true;
        this.manager.registerJoblet(TestJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        //sleep two seconds the initial timer plus one run
        Thread.sleep(2 * 1000);
        assertEquals("run count", 0, TestJoblet.runCount);
        assertEquals("setup count", 1, TestJoblet.setupCount);
        assertEquals("tearDown count", 1, TestJoblet.tearDownCount);
        //sleep another 3 seconds to see if the error thrown ends up in more than 1 run
        Thread.sleep(3 * 1000);
        assertEquals("run count", 0, TestJoblet.runCount);
        // With a 2 s interval, five seconds in total allow exactly two cycles. Each one calls
        // setup and tearDown and skips run.
        assertEquals("setup count", 2, TestJoblet.setupCount);
        assertEquals("tearDown count", 2, TestJoblet.tearDownCount);
    }

    /**
     * Run two Joblets. If exception in one does not halt the other from running.
     * @throws Exception
     */
    public void testRun2JobsInRunLoop() throws Exception {
        TestJoblet.throwExceptionInSetup = true;
        // should kick off every second
        this.manager.registerJoblet(TestJoblet.class.getName(), 1);
        // should kick off every two seconds and should be executed even if TestJoblet setup failed
        this.manager.registerJoblet(TestAnotherJoblet.class.getName(), 2);
        // 1.8 s is under the 2 s interval of TestAnotherJoblet, so each joblet gets at most one
        // cycle. That is why the setup count can be checked for exactly 1.
        Thread.sleep((long) (1000 * 1.8));
        assertEquals("setup count", 1, TestJoblet.setupCount);
        assertEquals("Second job still should have run", 1, TestAnotherJoblet.runCount);
    }

    /**
     * Test the direct run job api.
     * @throws Exception
     */
    public void testDirectRunOfJobClass() throws Exception {
        TestJoblet.runCount = 0;
        TestJoblet.setupCount = 0;
        TestJoblet.tearDownCount = 0;
        this.manager.registerJoblet(TestJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        // need to sleep 2 seconds:
        //     1 second to trip the latch in the JobletMananger's timer
        //     1 second to run the job itself
        Thread.sleep(2 * 1000);
        assertEquals("run count", 1, TestJoblet.runCount);
        assertEquals("setup count", 1, TestJoblet.setupCount);
        assertEquals("tearDown count", 1, TestJoblet.tearDownCount);
        TestJoblet.oneTimeSleepMillisInRun = 3000;
        // This call returns only after the run is done, 3 s sleep included, because the counts
        // below are checked straight after it with no wait.
        this.manager.runJobletNowForTest(TestJoblet.class.getName());
        // These directory run calls should always cause the run method to be invoked regardless of if the timer has expired
        assertEquals("run count", 2, TestJoblet.runCount);
        assertEquals("setup count", 2, TestJoblet.setupCount);
        assertEquals("tearDown count", 2, TestJoblet.tearDownCount);
    }

    public void testDisallowMultipleInstancesOfSameJoblet() throws Exception {
        this.manager.registerJoblet(TestJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        try {
            // Registering the same class a second time must throw JobException. Reaching fail()
            // means the duplicate was accepted.
            this.manager.registerJoblet(TestJoblet.class.getName(), 2); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
            fail("Should have blown up here");
        } catch (JobException ignore) {
        }
    }

    public void testShutdownJoblet() throws Exception {
        // This test uses its own manager, built without a workload monitor, because it stops the
        // manager itself in the middle of the test.
        JobletManager localManager = new JobletManager("Chuchill");
        localManager.setDelaySeconds(1);
        localManager.start();
        localManager.registerJoblet(TestShutdownJoblet.class.getName(), 2);
        // This is the only joblet registered on localManager, so index 0 is the
        // TestShutdownJoblet.
        ChurchillJoblet joblet = (ChurchillJoblet) localManager.joblets.get(0);
        Thread.sleep(500);          // give the joblet time to start up
        localManager.stop();
        // This waits for run() to return so the check below reads the final cycle count. The
        // joblet's own cap of about one second bounds this wait.
        while (joblet.isRunning()) {
            Thread.sleep(100);
        }
        assertTrue("joblet should have been stopped", TestShutdownJoblet.isTerminatedViaShutdown());
    }

    /**
     * A server monitor that should force the Job to run
     */
    public void testRunsWhenServerNotUnderLoad() throws Exception {
        TestWorkloadJoblet.defaultRunThreshold = 50;
        BogusWorkloadMonitor.serverActivity = 50;
        this.manager.setDelaySeconds(1);
        this.manager.registerJoblet(TestWorkloadJoblet.class.getName(), 1); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        // need to sleep 2 seconds:
        //     1 second to trip the latch in the JobletMananger's timer
        //     1 second to run the job itself
        Thread.sleep(2 * 1000);
        assertTrue("I should have ran at least once", TestWorkloadJoblet.runCount > 0);
        assertEquals("skipped count", 0, TestWorkloadJoblet.us.getSkippedCount());
        assertEquals("skipped due to server load count", 0, TestWorkloadJoblet.us.getSkippedDueToServerLoadCount());
        assertEquals("truncated count", 0, TestWorkloadJoblet.us.getTruncatedDueToServerLoadCount());
    }

    /**
     * A server monitor that should not force the Job to run
     */
    public void testDoesNotRunWhenServerOverLoad() throws Exception {
        TestWorkloadJoblet.defaultRunThreshold = 50;
        // The threshold is 50. Activity of 50 runs (see testRunsWhenServerNotUnderLoad) and 51 is
        // skipped, so only activity strictly above the threshold blocks a run.
        BogusWorkloadMonitor.serverActivity = 51;       // above threshold, should not run
        this.manager.setDelaySeconds(1);
        this.manager.registerJoblet(TestWorkloadJoblet.class.getName(), 1); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        // need to sleep 2 seconds:
        //     1 second to trip the latch in the JobletMananger's timer
        //     1 second to run the job itself
        Thread.sleep(2 * 1000);
        assertTrue("I should have skipped due to server load at least once", TestWorkloadJoblet.us.getSkippedDueToServerLoadCount() > 0);
        assertEquals("skipped count", 0, TestWorkloadJoblet.us.getSkippedCount());
        assertEquals("run count", 0, TestWorkloadJoblet.runCount);
        assertEquals("truncated count", 0, TestWorkloadJoblet.us.getTruncatedDueToServerLoadCount());
    }

    /**
     * Test if the threshold is 100 that we always execute regardless of how high the server activity is
     */
    public void testAlwaysRunWhenThresholdIs100() throws Exception {
        TestWorkloadJoblet.defaultRunThreshold = 100;
        // With a threshold of 100 even activity of 151 must not block the run.
        BogusWorkloadMonitor.serverActivity = 151;
        this.manager.setDelaySeconds(1);
        this.manager.registerJoblet(TestWorkloadJoblet.class.getName(), 1);
        Thread.sleep(2 * 1000);
        assertTrue("I should have ran at least once", TestWorkloadJoblet.runCount > 0);
        assertEquals("skipped count", 0, TestWorkloadJoblet.us.getSkippedCount());
        assertEquals("skipped due to server load count", 0, TestWorkloadJoblet.us.getSkippedDueToServerLoadCount());
    }

    public void testTruncatedJoblet() throws Exception {
        TestWorkloadJoblet.defaultRunThreshold = 50;
        TestWorkloadJoblet.waitForRunToContinue = true;
        BogusWorkloadMonitor.serverActivity = 50;
        this.manager.setDelaySeconds(1);
        this.manager.registerJoblet(TestWorkloadJoblet.class.getName(), 1); //NOTE: need to wait 2 seconds here because joblet will not run until a full interval boundary
        Thread.sleep(2 * 1000);    //need to wait 2 seconds for the joblet to start
        // The load is raised while run() is held in its wait loop. Once released, the joblet has
        // started but the load check fails, so it counts as truncated (1) and not as skipped (0).
        BogusWorkloadMonitor.serverActivity = 51;
        TestWorkloadJoblet.waitForRunToContinue = false;
        Thread.sleep(500);          //need to wait for the JobletMananger's heartbeat to run and the job to stop
        assertEquals("skipped due to server load", 0, TestWorkloadJoblet.us.getSkippedDueToServerLoadCount());
        assertEquals("skipped count", 0, TestWorkloadJoblet.us.getSkippedCount());
        assertEquals("truncated count", 1, TestWorkloadJoblet.us.getTruncatedDueToServerLoadCount());
    }

    /**
     * Test Churchill joblets are disabled (will not be executed) in passive mode.
     */
    public void testFailoverChurchillJobletInPassiveMode() throws Exception {
        // Enabling a joblet for "my context" needs a district context on this thread.
        UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getDefaultDistrictContext());
        try {
            assertEquals("number of joblet runs", 0, TestJoblet.runCount);
            // Passive mode is set both through the system property and through FailoverConstants.
            // The finally block removes the properties again.
            System.setProperty("FAILOVER_MODE", "passive");
            FailoverConstants.setActive(false);

            this.manager.setDelaySeconds(1);
            // An interval of 0 is used here. The enable flag decides whether the scheduled runs
            // happen.
            this.manager.registerJoblet(TestJoblet.class.getName(), 0);
            this.manager.setJobletEnabledForMyContext(TestJoblet.class.getName(), true);
            Thread.sleep(2 * 1000);
            // Jobs don't run in passive mode
            assertEquals("number of joblet runs while in passive mode", 0, TestJoblet.runCount);
            this.manager.runJobletNowForTest(TestJoblet.class.getName());
            // runNow still doesn't do anything in passive mode
            assertEquals("number of joblet runs while in passive mode", 0, TestJoblet.runCount);

            // switch to active mode
            FailoverConstants.setActive(true);
            Thread.sleep(3 * 1000);
            // Now that mode is active, jobs should run
            assertTrue("joblet should have executed", TestJoblet.runCount > 0);
            // The counters are reset so the check below counts only the forced run, not the
            // scheduled ones from active mode.
            TestJoblet.resetTestCounts();
            this.manager.runJobletNowForTest(TestJoblet.class.getName());
            assertTrue("joblet should have executed", TestJoblet.runCount > 0);
        } finally {
            System.getProperties().remove("FAILOVER_CURRENT_MODE");
            System.getProperties().remove("FAILOVER_MODE");
        }
    }

    public void testRunNowForTest() throws Exception {
        UserContext.getMyThreadUserContext().setDistrictContext(ContextManager.getContextManager().getDefaultDistrictContext());
        assertEquals("number of joblet runs", 0, TestJoblet.runCount);
        this.manager.setDelaySeconds(1);
        this.manager.registerJoblet(TestJoblet.class.getName(), 0);
        // The joblet is disabled, so only the forced run below may raise the count, to exactly 1.
        this.manager.setJobletEnabledForMyContext(TestJoblet.class.getName(), false);
        Thread.sleep(2 * 1000);
        // Jobs don't run when joblet is disabled
        assertEquals("number of joblet runs while in disabled", 0, TestJoblet.runCount);
        this.manager.runJobletNowForTest(TestJoblet.class.getName());
        // runNow takes precedence
        assertEquals("number of joblet runs while in disabled and force run", 1, TestJoblet.runCount);
    }

    // =================== boilerplate main * suite ===================
    public static void main(String[] args) {
        // BasicConfigurator sends log4j output to the console when the class is run on its own.
        BasicConfigurator.configure();
        String[] testCaseName = new String[]{ChurchillJobletTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // An empty TestSuite counts zero cases, so this branch is always taken and the suite
        // always comes from getSpecificTestMethods.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = getSpecificTestMethods(ChurchillJobletTest.class);
        }
        return newSuite;
    }

}
