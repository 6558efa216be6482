package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.MockConsortiumContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;

/**
 * JobWrapper Unit Tests
 *
 */
public class JobWrapperTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";

    private com.lanvalix.fsc.common.consortium.ContextManager contextManager = null;

    private static Logger logger = Logger.getLogger(JobWrapperTest.class);

    public JobWrapperTest(String name) {
        super(name);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
        contextManager = ContextManager.getContextManager();
    }

    @Override
    public void tearDown() throws Exception {
        //wait for any remaining threads to die off
        Thread.sleep(500);
        //make sure all threads are done before we end
        if (JobWrapper.getWrapperActiveThreadCount() > 0)
            throw new Exception("test left open running jobs... This can be a problem for future test");

        super.tearDown();
    }

    /**
     * Test a wrapper start up when no job exists
     * @throws java.lang.Exception
     */
    public void testStartWithNoJobAvailable() throws Exception {
        JobStore jobStore = new TestJobStoreWithNoJobs();
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);
        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(200); //let it run...
        // 200 ms is assumed to be enough for the wrapper to find no job and end.
        assertNull("Should not have job to run", wrapper.getJob());
        assertTrue("Wrapper thread should be done", wrapper.isDone());
    }

    /**
     * Test a wrapper start up when a job exists
     * @throws java.lang.Exception
     */
    public void testJobRegisteredWithJobMonitor() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        // This limits the store to one job in total, so the finished wrapper cannot start a second
        // one.
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...
        assertNotNull("Should have a running job", wrapper.getJob());
        assertTrue("Wrapper thread should NOT be done", !wrapper.isDone());
        // While its job runs, the wrapper is expected to be registered with the monitor.
        assertEquals("Should have a running JobWrapper Registered with the JobMonitor", 1, jobMonitor.getRunningJobCount());

        //next test is the wrapper will unregister itself when the job completes
        jobStore.signalJob();
        Thread.sleep(300); //let it run...
        assertNotNull("Should have a job", wrapper.getJob());
        assertTrue("Wrapper thread should be done", wrapper.isDone());
        // Once the job completes, the wrapper is expected to remove itself from the monitor.
        assertEquals("Job is complete should have been unregistered", 0, jobMonitor.getRunningJobCount());
    }

    /**
     * Test the job status changes while a job runs and completes
     * @throws java.lang.Exception
     */
    public void testJobStatusLifeCycleForRunningJob() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...
        assertNotNull("Started time", jobStore.job.getJobStartTime());
        assertNull("Ending time", jobStore.job.getJobEndTime());
        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job tearDown should NOT have been called yet", 0, jobStore.job.tearDownCount);
        // Status 2 means running, as the assertion message says.
        assertEquals("Job state should be running", ChurchillJob.JOB_STATUS_RUNNING, wrapper.getJob().getJobStatus());
        assertEquals("Job status should have been updated to running with the jobStore", 1, jobStore.stateChangedToRunning);

        //let the job complete
        jobStore.signalJob();
        Thread.sleep(300); //let it run...
        assertNotNull("Ending time", jobStore.job.getJobEndTime());
        assertEquals("Job state should be complete", ChurchillJob.JOB_STATUS_COMPLETE, wrapper.getJob().getJobStatus());
        assertEquals("Job status should have been updated to complete with the jobStore", 1, jobStore.stateChangedToComplete);
        assertEquals("Job tearDown should have been called", 1, jobStore.job.tearDownCount);
    }


    /**
     * Test a job that throws an exception during setup
     * @throws java.lang.Exception
     */
    public void testExceptionDuringJobSetup() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobStore.waitForSignalInTeardown = true;
        jobStore.throwExceptionInSetup = true;
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...

        //allow job to finish
        jobStore.signalJob();
        Thread.sleep(300); //let it run...

        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job run should not be called since setup failed", 0, jobStore.job.runCount);
        assertEquals("Teardown should be called even though setup failed", 1, jobStore.job.tearDownCount);
        assertTrue("Wrapper should be done", wrapper.isDone());
        // A setup failure must skip run and mark the job 6, but tearDown still runs. The wait flag
        // holds tearDown until signalJob, so the 134 signal releases tearDown, not setup.
        assertEquals("Job should be set to failed", ChurchillJob.JOB_STATUS_FAILED, jobStore.job.getJobStatus());
        assertEquals("Job status should have been updated to failed with the jobStore", 1, jobStore.stateChangedToFailed);

        //do it again for a runtime exception
        jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobStore.waitForSignalInTeardown = true;
        jobMonitor = new TestJobMonitor(jobStore);
        jobStore.throwExceptionInSetup = true;
        jobStore.throwRuntimeException = true;

        wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...

        //allow job to finish
        jobStore.signalJob();
        Thread.sleep(300); //let it run...

        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job run should not be called since setup failed", 0, jobStore.job.runCount);
        assertEquals("Teardown should be called even though setup failed", 1, jobStore.job.tearDownCount);
        assertTrue("Wrapper should be done", wrapper.isDone());
        assertEquals("Job should be set to failed", ChurchillJob.JOB_STATUS_FAILED, jobStore.job.getJobStatus());
        assertEquals("Job status should have been updated to failed with the jobStore", 1, jobStore.stateChangedToFailed);
    }

    /**
     * Test a job that throws an exception during run
     * @throws java.lang.Exception
     */
    public void testExceptionDuringJobRun() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);
        // Run fails at once instead of waiting. The only signal is then used to release tearDown.
        jobStore.waitForSignalInRun = false;
        jobStore.throwExceptionInRun = true;
        jobStore.waitForSignalInTeardown = true;

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...

        //allow job to finish
        jobStore.signalJob();
        Thread.sleep(300); //let it run...

        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job run should have been called", 1, jobStore.job.runCount);
        assertEquals("Teardown should be called even though run failed", 1, jobStore.job.tearDownCount);
        assertTrue("Wrapper should be done", wrapper.isDone());
        assertEquals("Job should be set to failed", ChurchillJob.JOB_STATUS_FAILED, jobStore.job.getJobStatus());
        assertEquals("Job status should have been updated to failed with the jobStore", 1, jobStore.stateChangedToFailed);

        //do it again for a runtime exception
        jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobMonitor = new TestJobMonitor(jobStore);
        jobStore.waitForSignalInRun = false;
        jobStore.throwExceptionInRun = true;
        jobStore.throwRuntimeException = true;
        jobStore.waitForSignalInTeardown = true;

        wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...

        //allow job to finish
        jobStore.signalJob();
        Thread.sleep(300); //let it run...

        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job run should have been called", 1, jobStore.job.runCount);
        assertEquals("Teardown should be called even though run failed", 1, jobStore.job.tearDownCount);
        assertTrue("Wrapper should be done", wrapper.isDone());
        assertEquals("Job should be set to failed", ChurchillJob.JOB_STATUS_FAILED, jobStore.job.getJobStatus());
        assertEquals("Job status should have been updated to failed with the jobStore", 1, jobStore.stateChangedToFailed);
    }


    /**
     * Test a job that throws an exception during tearDown
     * @throws java.lang.Exception
     */
    public void testExceptionDuringJobTearDown() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);
        jobStore.throwExceptionInTearDown = true;

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(300); //let it run...

        //allow job to finish
        jobStore.signalJob();
        Thread.sleep(300); //let it run...

        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job run should be called", 1, jobStore.job.runCount);
        assertEquals("Teardown should be called", 1, jobStore.job.tearDownCount);
        assertTrue("Wrapper should be done", wrapper.isDone());
        // An exception in tearDown after a successful run still leaves the job complete (5), not
        // failed.
        assertEquals("Job should be set to complete", ChurchillJob.JOB_STATUS_COMPLETE, jobStore.job.getJobStatus());
        assertEquals("Job status should have been updated to complete with the jobStore", 1, jobStore.stateChangedToComplete);


        //do it again for a runtime exception
        jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobMonitor = new TestJobMonitor(jobStore);
        jobStore.throwExceptionInTearDown = true;
        jobStore.throwRuntimeException = true;

        wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        Thread.sleep(200); //let it run...

        //allow job to finish
        jobStore.signalJob();
        Thread.sleep(200); //let it run...

        assertEquals("Job setup should have been called", 1, jobStore.job.setupCount);
        assertEquals("Job run should be called", 1, jobStore.job.runCount);
        assertEquals("Teardown should be called", 1, jobStore.job.tearDownCount);
        assertTrue("Wrapper should be done", wrapper.isDone());
        assertEquals("Job should be set to complete", ChurchillJob.JOB_STATUS_COMPLETE, jobStore.job.getJobStatus());
        assertEquals("Job status should have been updated to complete with the jobStore", 1, jobStore.stateChangedToComplete);
    }


    /**
     * The job store is hung during a getNextJobToRun call.  Make sure
     * we are controlling the number of threads as expected
     * @throws java.lang.Exception
     */
    public void testHungJobStore() throws Exception {
        TestJobStoreHungInGetJob jobStore = new TestJobStoreHungInGetJob();
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        //set the max for the job wrapper to 2
        int originalMax = JobWrapper.getMaximumConcurrentJobWrappers();
        try {
            JobWrapper.setMaximumConcurrentJobWrappers(2);
            JobWrapper wrapper1 = new JobWrapper(jobMonitor, jobStore);
            JobWrapper wrapper2 = new JobWrapper(jobMonitor, jobStore);
            JobWrapper wrapper3 = new JobWrapper(jobMonitor, jobStore);
            JobWrapper wrapper4 = new JobWrapper(jobMonitor, jobStore);
            JobWrapper wrapper5 = new JobWrapper(jobMonitor, jobStore);

            wrapper1.start();
            wrapper2.start();
            wrapper3.start();
            wrapper4.start();
            wrapper5.start();

            //the hang period is 1 sec... wait past it so the allowed wrappers reach the job store
            Thread.sleep(1250);

            // The store's first call sleeps SLEEP_PERIOD (1000 ms) while holding its lock. With
            // the limit at 2, only two wrappers may reach it: one returns after about 1000 ms and
            // the second right after, so after 1250 ms the count is 2. Without the limit, all five
            // queued callers would be counted.
            assertEquals("Number of threads launched", 2, jobStore.jobToRunCount);
        } finally {
            // The limit is static and shared by all wrappers, so it is restored even when an
            // assertion fails.
            JobWrapper.setMaximumConcurrentJobWrappers(originalMax);
        }
    }

    /**
     * Stop a job that notices the stop signal and stops
     * @throws java.lang.Exception
     */
    public void testSimpleStopJob() throws Exception {
        TestJobStoreInfiniteJob jobStore = new TestJobStoreInfiniteJob(true);
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);
        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);

        wrapper.start();
        Thread.sleep(400); //let it run...
        wrapper.stop();
        assertEquals("Make sure jobStore was notified of the stopping job", 1, jobStore.stoppingCount);
        // stop() is expected to set status 3 and save it before returning, since this is checked
        // with no pause.
        assertEquals("Job should be stopping", ChurchillJob.JOB_STATUS_STOPPING, wrapper.getJob().getJobStatus());

        // This skips the job's extra 1000 ms delay, so the 1000 ms wait below is enough for status
        // 4.
        jobStore.allowJobToStop();

        //wait for the wrapper to recognize the job stop...
        Thread.sleep(1000);

        assertTrue("Wrapper should be done", wrapper.isDone());
        assertEquals("Job should be stopped", ChurchillJob.JOB_STATUS_STOPPED, wrapper.getJob().getJobStatus());
        assertEquals("Make sure jobStore was notified of the stopped job", 1, jobStore.stoppedCount);
    }

    /**
     * Make sure if a job has already finished and stop() is called on the wrapper
     * we take no action
     * @throws java.lang.Exception
     */
    public void testStopJobAlreadyFinished() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobStore.waitForSignalInSetup = false;
        jobStore.waitForSignalInRun = true;
        jobStore.waitForSignalInTeardown = false;

        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = null;
        try {
            wrapper = new JobWrapper(jobMonitor, jobStore);
            wrapper.start();
            Thread.sleep(500); //let it run...
            jobStore.signalJob();
            Thread.sleep(500); //let it complete
            assertEquals("Job Should be complete", ChurchillJob.JOB_STATUS_COMPLETE, wrapper.getJob().getJobStatus());
            wrapper.stop();
            assertEquals("Job Should still be complete", ChurchillJob.JOB_STATUS_COMPLETE, wrapper.getJob().getJobStatus());
            // Status is set to 4 and then 6 directly, to check that stop() leaves every finished
            // state unchanged.
            wrapper.getJob().setJobStatus(ChurchillJob.JOB_STATUS_STOPPED);
            wrapper.stop();
            assertEquals("Job Should still be complete", ChurchillJob.JOB_STATUS_STOPPED, wrapper.getJob().getJobStatus());
            wrapper.getJob().setJobStatus(ChurchillJob.JOB_STATUS_FAILED);
            wrapper.stop();
            assertEquals("Job Should still be complete", ChurchillJob.JOB_STATUS_FAILED, wrapper.getJob().getJobStatus());
        } finally {
            //kill the thread
            wrapper.stop();
            Thread.sleep(1000); //let all threads unwind.
        }
    }


    /**
     * Kill a job but job doesn't stop... The hard stop period has
     * been reached and the job is marked stopped
     * @throws java.lang.Exception
     */
    public void testStopUnstoppableJob() throws Exception {
        TestJobStoreInfiniteJob jobStore = new TestJobStoreInfiniteJob(false);
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        int oldHardStopMax = JobWrapper.getHardStopDelaySeconds();
        try {
            // The job ignores its status, so only the 1 s hard stop can end it. The 2000 ms wait
            // covers that period.
            JobWrapper.setHardStopDelaySeconds(1);
            wrapper.start();
            Thread.sleep(300); //let it run...
            wrapper.stop();
            assertEquals("Job should be stopping", ChurchillJob.JOB_STATUS_STOPPING, wrapper.getJob().getJobStatus());
            assertEquals("Make sure jobStore was notified of the stopping job", 1, jobStore.stoppingCount);
            jobStore.allowJobToStop();

            //wait for the wrapper to recognize the job stop...
            Thread.sleep(2000);

            assertTrue("Wrapper should be done", wrapper.isDone());
            assertEquals("Job should be stopped", ChurchillJob.JOB_STATUS_STOPPED, wrapper.getJob().getJobStatus());
            assertEquals("Make sure jobStore was notified of the stopped job", 1, jobStore.stoppedCount);
        } finally {
            //kill the thread ...
            jobStore.allowJobToStop();
            //reset the previous hardStopDelay
            JobWrapper.setHardStopDelaySeconds(oldHardStopMax);
        }
    }

    /**
     * Take a job that will not stop and force a hard stop after switching the
     * thread's district context. The job must be saved in the context it was
     * started in, not the current one.
     * @throws java.lang.Exception
     */
    public void testStopUnstoppableJob_ContextAware() throws Exception {
        //shorten the thread stop delay for the test
        System.setProperty("churchillThreadStopDelay", "1");

        MockConsortiumJobStore mockStore = new MockConsortiumJobStore();
        try {
            JobMonitorInterface jobMonitor = new TestJobMonitor(mockStore);
            UserContext userContext = UserContext.getMyThreadUserContext();
            DistrictContext contextA = contextManager.getOrCreateDistrictContext("contextA");
            DistrictContext contextB = contextManager.getOrCreateDistrictContext("contextB");
            userContext.setDistrictContext(contextA);

            JobWrapper wrapper = new JobWrapper(jobMonitor, mockStore);
            wrapper.start();
            Thread.sleep(300); //let it run...
            // The context is switched only after the wrapper thread has started, so the two
            // contexts differ when the stop happens.
            userContext.setDistrictContext(contextB);
            wrapper.getJob().setJobStatus(ChurchillJob.JOB_STATUS_STOPPING);
            wrapper.stopNowAndIReallyMeanIt();
            // The job was started while contextA was set on this thread. The save during the
            // forced stop must use that context, not contextB, which is current at the moment of
            // the stop.
            assertEquals("wrong context name", contextA.getContextName(), mockStore.getContextNameSaveJobWasCalledIn());
        } finally {
            //kill the thread ...
            mockStore.forceJobToFinish();
            Thread.sleep(2000);
            // The property is cleared so later tests run with the default stop delay.
            System.getProperties().remove("churchillThreadStopDelay");
        }
    }


    /**
     * A Job Store that records the context name saveJob was called in...
     */
    private static final class MockConsortiumJobStore extends JobStore {

        //the name of the context we were in when saveJob was called
        private String contextNameSaveJobWasCalledIn = null;

        //the test job we are working with
        private TestInfiniteJob job = null;

        public ChurchillJob getNextJobToRun() {
            TestInfiniteJob jobToRun = null;
            // The job field is never cleared, so only one job is ever handed out.
            if (job == null) {
                //construct a job that can be forced to finish
                jobToRun = new TestInfiniteJob(false);
                job = jobToRun;
            }
            return jobToRun;
        }

        public void saveJob(ChurchillJob job) {
            // The name is read from the user context of whichever thread calls saveJob.
            contextNameSaveJobWasCalledIn = UserContext.getMyContextName();
        }

        public String getContextNameSaveJobWasCalledIn () {
            return contextNameSaveJobWasCalledIn;
        }

        public void forceJobToFinish() {
            if (job != null)
                job.setAllowJobToStop(true);
        }
    }


    /**
     * Kill a job but job doesn't stop... The ThreadDeath goes unnoticed
     * @throws java.lang.Exception
     */
    public void testStopJobWithThreadDeathMysteriouslyEaten() throws Exception {
        TestJobStoreEatsThreadDeath jobStore = new TestJobStoreEatsThreadDeath();
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        int oldHardStopMax = JobWrapper.getHardStopDelaySeconds();
        // This shortens the stop delay only for this test. The property is not cleared afterwards.
        System.setProperty("churchillThreadStopDelay", "500"); //shorten the thread stop delay for the test
        try {
            JobWrapper.setHardStopDelaySeconds(1);
            wrapper.start();
            Thread.sleep(300); //let it run...
            wrapper.stop();
            assertEquals("Job should be stopping", ChurchillJob.JOB_STATUS_STOPPING, wrapper.getJob().getJobStatus());
            assertEquals("Job should still be running", 1, jobMonitor.getRunningJobCount());
            assertTrue("Job should have saved", jobStore.isJobSaved());
            jobStore.clearJobSaved();

            //hard stop period is 1sec, and the job is 'eating' ThreadDeath exceptions
            Thread.sleep(2000);

            assertTrue("Wrapper should not be done", !wrapper.isDone());
            // After the 1 s hard stop period, the job is still looping because it swallows
            // ThreadDeath. The test expects status 8, the wrapper not done, and the job still
            // counted as running.
            assertEquals("Job should be considered out of control", ChurchillJob.JOB_STATUS_STOPPING_ABANDONED, wrapper.getJob().getJobStatus());
            assertEquals("Job should still be running", 1, jobMonitor.getRunningJobCount()); //still in running job list
            assertTrue("Job should have saved", jobStore.isJobSaved());
            jobStore.clearJobSaved();

            //regain control of the job and complete it now in an error state
            ((TestThreadDeathEatingJob)wrapper.getJob()).stopAndThrowError(); //sets stop to true and throws an exception
            Thread.sleep(100); //allow job to finish expected throw error
            assertTrue("Wrapper should be done", wrapper.isDone());
            assertEquals("Job should be become stopped", ChurchillJob.JOB_STATUS_STOPPED, wrapper.getJob().getJobStatus());
            assertEquals("Job should still be running", 0, jobMonitor.getRunningJobCount()); //removed from running job list
            assertTrue("Job should have saved", jobStore.isJobSaved());
        } finally {
            //kill the thread ...
            JobWrapper.setHardStopDelaySeconds(oldHardStopMax);
            ((TestThreadDeathEatingJob)wrapper.getJob()).stop();
            Thread.sleep(100); //allow job to finish
        }

    }


    /**
     * Stop the job while it is still in setup...
     * @throws java.lang.Exception
     */
    public void testStopJobWhileInSetup() throws Exception {
        TestJobStoreLongSetupJob jobStore = new TestJobStoreLongSetupJob();
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);


        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();
        // Setup sleeps 1000 ms, so the stop at about 100 ms arrives while the job is still in
        // setup.
        Thread.sleep(100); //let it run - don't allow to finish ---
        wrapper.stop();
        assertEquals("Job should be stopping", ChurchillJob.JOB_STATUS_STOPPING, wrapper.getJob().getJobStatus());
        assertEquals("Make sure jobStore was notified of the stopping job", 1, jobStore.stoppingCount);

        //wait for the wrapper to recognize the job stop...
        Thread.sleep(1000);

        assertTrue("Wrapper should be done", wrapper.isDone());
        assertEquals("Job should be stopped", ChurchillJob.JOB_STATUS_STOPPED, wrapper.getJob().getJobStatus());
        assertEquals("Make sure jobStore was notified of the stopped job", 1, jobStore.stoppedCount);
        Thread.sleep(1000); //let it run...

    }

    /**
     * Make sure the same wrapper launches another wrapper in a separate
     * thread since it is complete...
     * @throws java.lang.Exception
     */
    public void testWrapperSpawnsAnotherWrapper() throws Exception {
        TestJobStoreHandOut2Jobs jobStore = new TestJobStoreHandOut2Jobs();
        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);

        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);
        wrapper.start();

        // Each job sleeps 1000 ms. jobCount rises at handout, so at 1250 ms the second job counts
        // even though it is still running. A count of 2 means the finished wrapper asked for
        // another job.
        Thread.sleep(TestJobStoreHandOut2Jobs.SLEEP_PERIOD + 250); //first thread completes, second thread completes

        assertEquals("Job launch count", 2, jobStore.jobCount);
    }

    /**
     * Teardown should be called before the job is marked complete in the jobStore
     * @throws java.lang.Exception
     */
    public void testTeardownCalledBeforeStoreUpdatedToComplete() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobStore.waitForSignalInSetup = false;
        jobStore.waitForSignalInRun = false;
        jobStore.waitForSignalInTeardown = true;

        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);
        JobWrapperInterface wrapper = new JobWrapper(jobMonitor, jobStore);

        wrapper.start();
        Thread.sleep(300); //let it run...

        assertEquals("Job status should be complete", ChurchillJob.JOB_STATUS_COMPLETE, jobStore.job.getJobStatus());
        // The job is held inside tearDown. The status already reads 5, but no save with status 5
        // may have reached the store yet.
        assertEquals("Job should not have told jobstore it is complete until after tearDown", 0, jobStore.stateChangedToComplete);
        //KILL
        jobStore.signalJob();
    }

    /**
     * make sure wrapper can be used to do a direct run onto a job
     * @throws java.lang.Exception
     */
    public void testWrapperForStandaloneRun() throws Exception {
        TestDoNothingJob job = new TestDoNothingJob();
        // A direct run executes on the calling thread, so the counts can be checked with no sleep.
        JobWrapper wrapper = JobWrapper.getWrapperForDirectRun(job);
        wrapper.run();

        assertEquals("setup called", 1, job.setupCount);
        assertEquals("run called", 1, job.runCount);
        assertEquals("tearDown called", 1, job.tearDownCount);
    }


    /**
     * When a wrapper completes its job it attempts to start another job
     * @throws java.lang.Exception
     */
    public void testWrapperStartsNextJobWhenJobComplete() throws Exception {
        TestJobStoreWithSignalJob jobStore = new TestJobStoreWithSignalJob();
        jobStore.totalNumberOfJobsToHandout = 1; //only one job at a time please
        jobStore.waitForSignalInRun = false;
        jobStore.waitForSignalInTeardown = true; //hold the job in tearDown until signaled

        JobMonitorInterface jobMonitor = new TestJobMonitor(jobStore);
        JobWrapper wrapper = new JobWrapper(jobMonitor, jobStore);

        wrapper.start();
        Thread.sleep(300); //let it run...

        // The counter is reset after the first job was handed out, so only calls made once the job
        // finishes are counted. By then totalNumberOfJobsToHandout is 0, so the expected single
        // call gets null and the wrapper chain stops.
        jobStore.getNextJobToRunCount = 0;
        //Now allow job to finish... and see if it launches another job
        jobStore.signalJob();
        Thread.sleep(300); //let it run...

        assertEquals("When the wrapper completes it should attempt to launch another job", 1, jobStore.getNextJobToRunCount);

    }


//-----------------------------------------------------------------------------

    static class TestLongSetupJob extends ChurchillJob {

        public TestLongSetupJob() {

        }

        public void setup() throws JobException {
            //sleep for 1000 ms
            try {
                // Interruption is ignored, so setup always takes about the full second.
                Thread.sleep(1000);
            } catch (InterruptedException ex) {
            }
        }

        public void run() throws JobException {
        //do nothing...
            
        }

        public void configureLocale() {
        }
        
        public JobProgressInfo getInProgressInfo() {
            return null; 
        }

    }

    static class TestJobStoreLongSetupJob extends JobStore {

        ChurchillJob job = null;
        int stoppingCount = 0;
        int stoppedCount = 0;

        /**
         * Hands out a single long setup job.
         *
         * @return the job on the first call, null afterwards.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            if (job == null) {
                job = new TestLongSetupJob();
                return job;
            }

            return null;
        }

        /**
         * Counts saves of stopping and stopped jobs.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {

            // Only statuses 3 and 4 are counted. Other saves are ignored.
            if (ChurchillJob.JOB_STATUS_STOPPING == job.getJobStatus())
                stoppingCount++;
            else if (ChurchillJob.JOB_STATUS_STOPPED == job.getJobStatus())
                stoppedCount++;
        }
        
    }

    static class TestInfiniteJob extends ChurchillJob {

        boolean checkJobState = true;
        boolean forceJobFinish = false;

        TestInfiniteJob() {
        }

        TestInfiniteJob(boolean checkJobState) {
            this.checkJobState = checkJobState;
        }

        public void configureLocale() {
        //do nothing
        }

        public void run() throws JobException {
           // With checkJobState, the loop runs only while the status is 2, so a stop that changes
           // the status ends it. Without it, the loop never ends on its own. Catching Exception
           // swallows interrupts, but a ThreadDeath from a hard stop still ends the job.
           while (checkJobState ? getJobStatus() == ChurchillJob.JOB_STATUS_RUNNING : true ) {
            try {
                Thread.sleep(100);
            } catch (Exception ex) {
                //eat it
            }
        }
            // After leaving the loop, the job lingers another 1000 ms unless
            // setAllowJobToStop(true) was called. This delay is what the stop tests wait through.
            if (!forceJobFinish) {
            try {
                Thread.sleep(1000);
            } catch (Exception ex) {
            }
        }
        }

        /**
         * lets the job finish without the extra delay once it leaves its loop
         */
        public void setAllowJobToStop (boolean forceJobFinish) {
            this.forceJobFinish = forceJobFinish;
        }
        
        public JobProgressInfo getInProgressInfo() {
            return null;
        }

    }

    static class TestJobStoreInfiniteJob extends JobStore {

        TestInfiniteJob job = null;
        int stoppingCount = 0;
        int stoppedCount = 0;
        boolean checkJobState = true;

        TestJobStoreInfiniteJob() {
        }

        TestJobStoreInfiniteJob(boolean checkJobState) {
            this.checkJobState = checkJobState;
        }

        /**
         * Hands out a single infinite job.
         *
         * @return the job on the first call, null afterwards.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            if (job == null) {
                job = new TestInfiniteJob(checkJobState);
                return job;
            }
            return null;
        }

        /**
         * Counts saves of stopping and stopped jobs.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {

            // Only statuses 3 and 4 are counted. Other saves are ignored.
            if (ChurchillJob.JOB_STATUS_STOPPING == job.getJobStatus())
                stoppingCount++;
            else if (ChurchillJob.JOB_STATUS_STOPPED == job.getJobStatus())
                stoppedCount++;
        }

        public void allowJobToStop() {
            job.setAllowJobToStop(true);
        }
    }


    static class TestSimpleDelayJob extends ChurchillJob {

        private int delay;

        TestSimpleDelayJob(int delay) {
            this.delay = delay;
        }

        /**
         * Configure the locale for the job.
         */
        public void configureLocale() {
            //do nothing
        }

        /**
         * Sleeps for the configured delay.
         * @throws JobException never thrown here.
         */
        public void run() throws JobException {
            try {
                Thread.sleep(delay);
            } catch (Exception ex) {
            }
        }
        
        public JobProgressInfo getInProgressInfo() {
            return null; 
        }
        
    }

    static class TestThreadDeathEatingJob extends ChurchillJob {

        private boolean stop = false;
        private boolean throwError = false;
        private Thread thread = null;

        public TestThreadDeathEatingJob() {
        }

        /**
         * Configure the locale for the job.
         */
        public void configureLocale() {
        //do nothing
        }

        /**
         * Loops until told to stop, swallowing ThreadDeath.
         * @throws JobException if told to throw an error when stopping.
         */
        public void run() throws JobException {
            // The running thread is kept so stop() can interrupt the 1000 ms sleep. Without it,
            // stopping could take up to a second.
            this.thread = Thread.currentThread();

            while (!stop) {
                try {
                    //loop until told to die...
                    Thread.sleep(1000);
                } catch (InterruptedException ex) {
                    //eat it
                } catch (ThreadDeath th) {
                    //eat it.. You can't kill me
                    System.err.println("Eating a ThreadDeath exception.");
                }
            }
            if (throwError)
                throw new JobException("I was told to do this");
        }

        public void stop() {
            stop = true;
            // The thread is null until run() has started.
            if (thread != null)
                thread.interrupt();
        }

        public void stopAndThrowError() {
            throwError = true;
            stop();
        }
        
        public JobProgressInfo getInProgressInfo() {
            return null; 
        }

    }

    static class TestJobStoreEatsThreadDeath extends JobStore {

        private int jobCount = 0;
        private boolean jobSaved = false;

        /**
         * Hands out a single ThreadDeath eating job.
         *
         * @return the job on the first call, null afterwards.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            //only return one job
            if (++jobCount == 1)
                return new TestThreadDeathEatingJob();
            return null;
        }

        /**
         * Records that a save happened.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {
            jobSaved = true;
        }

        public boolean isJobSaved() {
            return jobSaved;
        }

        public void clearJobSaved() {
            jobSaved = false;
        }
    }

    static class TestJobStoreHandOut2Jobs extends JobStore {

        static final int SLEEP_PERIOD = 1000;
        int jobCount = 0;

        /**
         * Hands out two delay jobs.
         *
         * @return a job for the first two calls, null afterwards.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            // Exactly two jobs are handed out. Every later call returns null, so the chain of
            // wrappers ends.
            if (jobCount < 2) {
                jobCount++;
                return new TestSimpleDelayJob(SLEEP_PERIOD);
            }

            return null;
        }

        /**
         * Does nothing.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {

            //do nothing - unit test job store

        }
    }

    static class TestJobStoreHungInGetJob extends JobStore {

        static final int SLEEP_PERIOD = 1000;
        int jobToRunCount = 0;
        TestSignalJob job = null;

        /**
         * Hangs on the first call, then counts calls; never hands out a job.
         *
         * @return always null.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            //this is a synchronized method we are testing. Make sure a few threads queue up
            //so the test doesn't think it succeeded incorrectly in throttling
            if (jobToRunCount == 0) {
                //sleep for 1000 ms
                try {
                    // Sleeping inside the synchronized method keeps the lock held, so every other
                    // wrapper that gets this far queues on it. Only the first call sleeps, and
                    // interruption is ignored, so that call always lasts about the full period.
                    Thread.sleep(SLEEP_PERIOD);
                } catch (InterruptedException ex) {
                }
            }
            jobToRunCount++;
            return null;
        }

        /**
         * Does nothing.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {

            //do nothing - unit test job store
        }

    }

    /**
     * A JobMonitor bound to the given test job store, so tests don't share
     * the standard JobMonitor.
     */
    public static class TestJobMonitor extends JobMonitor {

        TestJobMonitor() {
        }

        TestJobMonitor(JobStore jobStore) {
            // Each test binds its own store, so monitors do not share job state between tests.
            setJobStore(jobStore);
        }
    }

    static class TestJobStoreWithNoJobs extends JobStore {

        /**
         * Never has a job to hand out.
         *
         * @return always null.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            return null;
        }


        /**
         * Does nothing.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {

            //do nothing - unit test job store

        }

    }

//-----------------------------------------------------------------------------

    static class TestDoNothingJob extends ChurchillJob {

        int setupCount = 0;
        int tearDownCount = 0;
        int runCount = 0;

        public TestDoNothingJob() {
            super();
        }

        public void setup() throws JobException {
            ++setupCount;
        }

        public void tearDown() throws JobException {
            ++tearDownCount;
        }

        public void configureLocale() {
        }

        public void run() throws JobException {
            ++runCount;
        }

        public JobProgressInfo getInProgressInfo()
        {
            return null; 
        }

    }

    static class TestSignalJob extends ChurchillJob {

        boolean signaled = false;
        int setupCount = 0;
        int tearDownCount = 0;
        int runCount = 0;
        TestJobStoreWithSignalJob jobStore;

        public TestSignalJob(TestJobStoreWithSignalJob jobStore) {
            this.jobStore = jobStore;
        }

        public void setup() throws JobException {
            ++setupCount;
            // The exception is thrown before signaled is reset, so a failing phase returns at once
            // and never waits for a signal.
            if (jobStore.throwExceptionInSetup) {
                if (jobStore.throwRuntimeException)
                    throw new NullPointerException("FORCING a teardown exception for unit test");
                // These exceptions only mark the failure; the test checks the counts and the
                // status, not the message.
                throw new JobException("FORCING a teardown exception for unit test");
            }
            // Each phase resets signaled from its own wait flag, so a signal sent during an
            // earlier phase does not carry over. A job that waits in two phases needs one
            // signalJob() per phase.
            signaled = !jobStore.waitForSignalInSetup;
            while (!signaled) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                //eat it
                }
            }
        }

        public void tearDown() throws JobException {
            ++tearDownCount;
            if (jobStore.throwExceptionInTearDown) {
                if (jobStore.throwRuntimeException)
                    throw new NullPointerException("FORCING a teardown exception for unit test");
                throw new JobException("FORCING a teardown exception for unit test");
            }
            signaled = !jobStore.waitForSignalInTeardown;
            while (!signaled) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                //eat it
                }
            }
        }

        public void configureLocale() {
        //do nothing
        }

        public void run() throws JobException {
            ++runCount;
            if (jobStore.throwExceptionInRun) {
                if (jobStore.throwRuntimeException)
                    throw new NullPointerException("FORCING a teardown exception for unit test");
                throw new JobException("FORCING a teardown exception for unit test");
            }
            signaled = !jobStore.waitForSignalInRun;
            while (!signaled) {
                try {
                    Thread.sleep(100);
                } catch (Exception ex) {
                //eat it
                }
            }
        }
        
        public JobProgressInfo getInProgressInfo() {
            return null; 
        }
    }

    static class TestJobStoreWithSignalJob extends JobStore {

        TestSignalJob job = null;
        boolean canHandoutJob = true;
        int stateChangedToRunning = 0;
        int stateChangedToComplete = 0;
        int stateChangedToFailed = 0;
        int getNextJobToRunCount = 0;
        /**
         * MAX_VALUE acts as no limit on the number of jobs handed out.
         */
        int totalNumberOfJobsToHandout = Integer.MAX_VALUE;
        boolean throwExceptionInSetup = false;
        boolean throwExceptionInRun = false;
        boolean throwExceptionInTearDown = false;
        boolean throwRuntimeException = false;
        /**
         * By default, only run waits for a signal. Setup and tearDown go straight through.
         */
        boolean waitForSignalInRun = true;
        boolean waitForSignalInSetup = false;
        boolean waitForSignalInTeardown = false;

        /**
         * Hands out a signal job when the previous one has finished and the
         * handout limit is not yet reached.
         *
         * @return a new job, or null if none may be handed out.
         * @throws JobException never thrown here.
         */
        public synchronized ChurchillJob getNextJobToRun() throws JobException {
            ++getNextJobToRunCount;
            if (canHandoutJob) {
                if (totalNumberOfJobsToHandout > 0) {
                    --totalNumberOfJobsToHandout;
                    // Only one job may be outstanding at a time. Handout is re-enabled only when
                    // saveJob sees status 5 or 6, and totalNumberOfJobsToHandout also caps the
                    // total count.
                    canHandoutJob = false;
                    job = new TestSignalJob(this);
                    return job;
                }
            }
            return null;
        }


        /**
         * Counts status changes of the saved job.
         *
         * @param job The job to save.
         * @throws JobException never thrown here.
         */
        public void saveJob(ChurchillJob job) throws JobException {

            if (job.getJobStatus() == ChurchillJob.JOB_STATUS_RUNNING)
                ++stateChangedToRunning;
            else if (job.getJobStatus() == ChurchillJob.JOB_STATUS_COMPLETE) {
                ++stateChangedToComplete;
                // A completed or failed save frees the store to hand out the next job. A save with
                // status 2 does not.
                canHandoutJob = true;
            } else if (job.getJobStatus() == ChurchillJob.JOB_STATUS_FAILED) {
                ++stateChangedToFailed;
                canHandoutJob = true;
            }
        }

        /**
         * This acts only on the most recently handed out job.
         */
        public void signalJob() {
            job.signaled = true;
        }

    }

    public static void main(String[] args) {

        // The mock manager must be installed before any test runs, because setUp fetches the
        // installed context manager.
        ContextManager.setContextManager_TEST_ONLY(new MockConsortiumContextManager());

        BasicConfigurator.configure();

        String[] testCaseName = {JobWrapperTest.class.getName()};

        DestinyTestRunner.main(testCaseName);
    }


    /**
     * The suite method is called by the TestRunner to obtain the list of tests.
     */
    public static Test suite() {

        String testType = System.getProperty("test_type");

        // add tests methods using introspection
        TestSuite newSuite = new TestSuite();
        // A freshly created suite holds no tests, so this branch is always taken.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
            newSuite = getSpecificTestMethods(JobWrapperTest.class);

        return newSuite;
    }

}
