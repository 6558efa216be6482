package com.lanvalix.fsc.churchill;

import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.SingletonContextData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.management.ObjectName;

import junit.framework.TestCase;

/**
 * The job service as the server runs it: started, handed jobs by its job store, each job run in a wrapper thread.
 */
public class ChurchillServiceTest extends TestCase
{
    static {
        // a single-district server
        DefaultDistrictContextManager.useAsContextManager();
    }

    private TestService service;

    protected void setUp() throws Exception
    {
        // the joblet manager looks for due joblets every 200 ms instead of every 30 s
        System.setProperty(JobletManager.PROPERTY_JOBLETS_NEXT_RUNTIME_DELAY_MILLIS, "200");
        service = new TestService();
        service.start();
    }

    protected void tearDown() throws Exception
    {
        service.stop();
    }

    public void testLaunchedJobsRunToTheirEndStatus() throws Exception
    {
        assertEquals("Started", service.getState());
        TestJob good = new TestJob(1L, false);
        TestJob bad = new TestJob(2L, true);
        service.store.add(good);
        service.store.add(bad);

        service.launchJob();
        waitForEnd(good);
        waitForEnd(bad);

        assertTrue("the job ran", good.ran);
        assertEquals(ChurchillJob.JOB_STATUS_COMPLETE, good.getJobStatus());
        assertEquals("a job that throws has failed", ChurchillJob.JOB_STATUS_FAILED, bad.getJobStatus());
        assertTrue("tearDown runs after a failure too", bad.tornDown);
        // saved when it starts, when it runs and when it ends
        assertEquals("[7, 2, 5]", service.store.savedStatuses(good).toString());
        assertNotNull(good.getJobEndTime());
    }

    public void testStopEndsARunningJob() throws Exception
    {
        TestJob endless = new TestJob(3L, false);
        endless.endless = true;
        service.store.add(endless);
        service.launchJob();
        for (int i = 0; i < 100 && !endless.ran; i++) {
            Thread.sleep(50);
        }
        assertEquals(1, service.getRunningJobCount());

        service.stopJob(3L);
        waitForEnd(endless);
        assertEquals(ChurchillJob.JOB_STATUS_STOPPED, endless.getJobStatus());
    }

    public void testRegisteredJobletRunsOnItsScheduleWhileEnabled() throws Exception
    {
        String name = CountingJoblet.class.getName();
        service.registerJoblet(name, 1);
        try {
            service.registerJoblet(name, 1);
            fail("a joblet class registers once");
        }
        catch (JobException expected) {
        }

        for (int i = 0; i < 200 && CountingJoblet.scheduledRuns == 0; i++) {
            Thread.sleep(50);
        }
        assertTrue("scheduled run", CountingJoblet.scheduledRuns > 0);

        service.setJobletEnabledForMyContext(name, false);
        Thread.sleep(300);
        int scheduled = CountingJoblet.scheduledRuns;
        Thread.sleep(1500);
        assertEquals("a disabled joblet is not scheduled", scheduled, CountingJoblet.scheduledRuns);
        // run now (the MBean operation) runs it all the same
        service.runJobletNowForTest(name);
        assertEquals(1, CountingJoblet.manualRuns);
        service.unregisterJoblet(name);
    }

    public void testARunNowDuringACycleLeavesTheJobletRunning() throws Exception
    {
        String name = BlockingJoblet.class.getName();
        service.registerJoblet(name, 1);
        assertTrue("scheduled cycle started", BlockingJoblet.started.await(10, TimeUnit.SECONDS));
        // skipped: the cycle is still in progress
        service.runJobletNowForTest(name);
        assertTrue("still running", service.isJobletRunning(name));
        BlockingJoblet.release.countDown();
        service.unregisterJoblet(name);
    }

    public void testJobletsRunAgainAfterTheManagerRestarts() throws Exception
    {
        JobletManager manager = new JobletManager();
        manager.start();
        manager.stop();
        manager.start();
        CountingJoblet.scheduledRuns = 0;
        manager.registerJoblet(CountingJoblet.class.getName(), 1);
        for (int i = 0; i < 200 && CountingJoblet.scheduledRuns == 0; i++) {
            Thread.sleep(50);
        }
        manager.stop();
        assertTrue("scheduled run after the restart", CountingJoblet.scheduledRuns > 0);
    }

    private static void waitForEnd(TestJob job) throws InterruptedException
    {
        for (int i = 0; i < 200 && job.getJobEndTime() == null; i++) {
            Thread.sleep(50);
        }
        assertNotNull("job " + job.getJobID() + " ended", job.getJobEndTime());
    }

    static class TestService extends ChurchillService
    {
        final ListJobStore store = new ListJobStore();

        protected JobStore getJobStore()
        {
            return store;
        }

        protected void initJobStore()
        {
        }

        protected void deinitJobStore()
        {
        }

        public ObjectName getObjectName()
        {
            return null;
        }

        public SingletonContextData createDefaultSingletonContextData(DistrictContext districtContext)
        {
            return null;
        }

        public boolean isEnabled(DistrictContext districtContext)
        {
            return true;
        }
    }

    /** Hands out the jobs added to it, in order, and remembers each status it is asked to save. */
    static class ListJobStore extends JobStore
    {
        private final LinkedList<ChurchillJob> pending = new LinkedList<ChurchillJob>();
        private final List<Object[]> saved = Collections.synchronizedList(new ArrayList<Object[]>());

        synchronized void add(ChurchillJob job)
        {
            pending.add(job);
        }

        public synchronized ChurchillJob getNextJobToRun()
        {
            return pending.isEmpty() ? null : pending.removeFirst();
        }

        public void saveJob(ChurchillJob job)
        {
            saved.add(new Object[] {job, job.getJobStatus()});
        }

        List<Integer> savedStatuses(ChurchillJob job)
        {
            List<Integer> result = new ArrayList<Integer>();
            synchronized (saved) {
                for (Object[] entry : saved) {
                    if (entry[0] == job) {
                        result.add((Integer) entry[1]);
                    }
                }
            }
            return result;
        }
    }

    public static class CountingJoblet extends ChurchillJoblet
    {
        static volatile int scheduledRuns;
        static volatile int manualRuns;

        public CountingJoblet() throws Exception
        {
        }

        public void run(boolean scheduledRun)
        {
            if (scheduledRun) {
                scheduledRuns++;
            }
            else {
                manualRuns++;
            }
        }
    }

    public static class BlockingJoblet extends ChurchillJoblet
    {
        static final CountDownLatch started = new CountDownLatch(1);
        static final CountDownLatch release = new CountDownLatch(1);

        public BlockingJoblet() throws Exception
        {
        }

        public void run(boolean scheduledRun) throws JobException
        {
            started.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            }
            catch (InterruptedException e) {
            }
        }
    }

    static class TestJob extends ChurchillJob
    {
        private final boolean fail;
        volatile boolean ran;
        volatile boolean tornDown;
        volatile boolean endless;

        TestJob(Long id, boolean fail)
        {
            setJobID(id);
            this.fail = fail;
        }

        public void run() throws JobException
        {
            ran = true;
            while (endless && getJobStatus() == JOB_STATUS_RUNNING) {
                try {
                    Thread.sleep(20);
                }
                catch (InterruptedException e) {
                    return;
                }
            }
            if (fail) {
                throw new JobException("told to fail");
            }
        }

        public void tearDown() throws JobException
        {
            tornDown = true;
        }

        public void configureLocale()
        {
        }

        public JobProgressInfo getInProgressInfo()
        {
            return null;
        }
    }
}
