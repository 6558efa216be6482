/*
 * Exercises RerunnableThreadPool with JUnit 3 tests built around TestRerunner, a Rerunnable that
 * counts its runs, records clock times, and then either sleeps or busy-waits for a set delay. Each
 * test creates a fresh pool with a chosen thread count and registers tasks. It then sleeps for a
 * fixed wall-clock window and checks run counts, completion flags and measured times against the
 * scheduling, rerun period, timeout, shutdown and unregister behaviour it expects. The results
 * rest on real elapsed time, so a test's delays, periods, sleeps and tolerances are tuned against
 * each other and must change together.
 */
package com.lanvalix.fsc.common.threadmanagement;

import com.lanvalix.fsc.common.CommonUtilsTestSetup;

import java.util.ArrayList;
import java.util.List;

import junit.framework.Assert;
import junit.framework.AssertionFailedError;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

public class RerunnableThreadPoolTest extends TestCase
{
    /** Just the test type constant that we're using to identify unit tests. */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /**
     * set up a test case with a name
     */
    public RerunnableThreadPoolTest(String name)
    {
        super(name);
    }
    
    /**
     * A zero delay and a 100 ms period give runs about every 100 ms, so 500 ms should produce
     * several runs; the message shows the count if it fails.
     */
    public void testRerunnableTaskReruns() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 0L, 100L);
        
        pool.registerAndStart(task1);
        Thread.sleep(500);
        
        assertTrue("counted "+task1.counter, task1.counter > 1);
    }
    
    public void testGetRegisteredRerunnables() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        assertEquals(0, pool.getRegisteredRerunnables().size());
        TestRerunner task1 = new TestRerunner("task1", 0L, 100L);
        
        pool.registerAndStart(task1);
        
        // The list is fetched twice; the size check uses a second call, and the element check uses
        // the first call's result.
        List<Rerunnable> runnables = pool.getRegisteredRerunnables();
        assertEquals(1, pool.getRegisteredRerunnables().size());
        Rerunnable r = runnables.get(0);
        assertEquals(task1, r);
    }
    
    /**
     * With one thread, both 100 ms single-shot tasks must queue. task2 should start no more than 1
     * ms before task1 ends, which is why the overlap must be at most 1.
     */
    public void testRerunnableTasksRunSequentiallyIfSingleThreadInPool() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 100L, -1L);
        TestRerunner task2 = new TestRerunner("task2", 100L, -1L);
        
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        Thread.sleep(300);
        
        
        assertEquals(1, task1.counter);
        assertEquals(1, task2.counter);
        long overlap = task1.getEndTime() - task2.getStartTime();
        assertTrue(overlap <= 1L);
    }
    
    /**
     * With two threads, both tasks start at about time 0 and task1 ends at about 100. The
     * end-minus-start gap should therefore be near 100 and above 50, proving that they ran side by
     * side.
     */
    public void testRerunnableTaskCanRunConcurrentlyIfEnoughThreads() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(2);
        TestRerunner task1 = new TestRerunner("task1", 100L, -1L);
        TestRerunner task2 = new TestRerunner("task2", 100L, -1L);
        
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        Thread.sleep(300);
        
        
        assertEquals(1, task1.counter);
        assertEquals(1, task2.counter);
        long overlap = task1.getEndTime() - task2.getStartTime();
        assertTrue(overlap > 50L);
    }
    
    /**
     * Index 1 of the recorded times is the end of the first run and index 2 is the start of the
     * second. Their gap therefore measures the period from one run's end to the next run's start.
     * For example, 100 ms of work plus a 150 ms period puts the second start near 250.
     */
    public void testRerunnableTaskHonorsRerunPeriod() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(2);
        TestRerunner task1 = new TestRerunner("task1", 100L, 150L);
        
        pool.registerAndStart(task1);
        Thread.sleep(400);
        
        assertTrue(task1.counter > 1);
        List<Long> times = task1.getStartEndTimes();
        long overlap = times.get(2) - times.get(1);
        
        assertEquals("Second iteration should have started 150 ms after first", 150L, overlap, 25L);
        
        // A 350 ms period puts the second start near 100 + 350 = 450, inside the 600 ms wait. The
        // first run's times are then at indexes 0 and 1, and the second start is at index 2.
        TestRerunner task2 = new TestRerunner("task2", 100L, 350L);
        
        pool.registerAndStart(task2);
        Thread.sleep(600);
        
        assertTrue(task2.counter > 1);
        times = task2.getStartEndTimes();
        overlap = times.get(2) - times.get(1);
        assertEquals("Second iteration should have started 350 ms after first", 350L, overlap, 25L);        
    }
    
    /**
     * Shutdown comes 100 ms into a 200 ms run. The test expects that run to finish normally by 300
     * ms and no second run to start despite the 100 ms period.
     */
    public void testRerunnableThreadPoolShutdown() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 200L, 100L);
        pool.registerAndStart(task1);
        Thread.sleep(100);
        assertFalse(task1.isComplete());
        pool.shutdown();
        int counter = task1.counter;
        assertTrue(counter == 1);
        Thread.sleep(300);
        assertTrue(task1.isComplete());
        assertEquals(counter, task1.counter);
    }
    
    /**
     * task2 sits queued behind task1 on the single thread when shutdown is called. The test
     * expects task1 to finish its full 200 ms and task2 never to run, which leaves task2's counter
     * and execution time at 0.
     */
    public void testRerunnableThreadPoolShutdownPendingQueue() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 200L, 100L);
        TestRerunner task2 = new TestRerunner("task2", 200L, 100L);
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        Thread.sleep(100);
        assertFalse(task1.isComplete());
        pool.shutdown();
        int counter = task1.counter;
        assertTrue(counter == 1);
        
        Thread.sleep(300);
        assertTrue(task1.isComplete());
        assertEquals(counter, task1.counter);
        assertEquals(200f, task1.getExecutionTime(), 25f);
        
        Thread.sleep(300);
        assertEquals("task2 shouldn't have run", 0, task2.counter);
        assertEquals(0L, task2.getExecutionTime());
        assertFalse(task2.isComplete());
    }
    
    /**
     * Unlike the plain shutdown case, the running task is expected not to complete. Its sleep ends
     * early, so run() exits through the Throwable handler with complete still false, and no rerun
     * follows.
     */
    public void testRerunnableThreadPoolShutdownNow() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 200L, 100L);
        pool.registerAndStart(task1);
        Thread.sleep(100);
        assertFalse(task1.isComplete());
        pool.shutdownNow();
        int counter = task1.counter;
        assertTrue(counter == 1);
        Thread.sleep(300);
        assertFalse(task1.isComplete());
        assertEquals(counter, task1.counter);
    }
    
    /**
     * The busy-wait run lasts 300 ms but has a 150 ms timeout. The test expects it to stop near
     * 150 ms with a throwable recorded. It then checks that the same single thread still runs a
     * fresh 100 ms task to normal completion.
     */
    public void testRerunnableTaskTimeout() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 300L, -1L);
        // The hang loop catches only Exception around its one-millisecond sleeps, so an interrupt
        // alone does not end it. Only a Throwable outside Exception can leave the loop early.
        task1.setTimeout(150L);
        task1.setHangLoop(true);
        pool.registerAndStart(task1);
        Thread.sleep(350);
        
        assertTrue("counted "+task1.counter, task1.counter==1);
        assertFalse(task1.isComplete());
        assertNotNull(task1.getThrowable());
        assertEquals("should have stopped around timeout", 150L, task1.getExecutionTime(), 25L);
        
        task1 = new TestRerunner("task2", 100L, -1L);
        pool.registerAndStart(task1);
        Thread.sleep(120);
        assertTrue("counted "+task1.counter, task1.counter==1);
        assertTrue(task1.isComplete());
        assertNull(task1.getThrowable());
        assertEquals("execution time", 100L, task1.getExecutionTime(), 20L);
    }
    
    /**
     * A task with a negative period runs once. After that run ends, unregister is expected to
     * return false, as the task is no longer registered.
     */
    public void testUnregisterTaskSingleShot() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 100L, -1L);
        pool.registerAndStart(task1);
        Thread.sleep(150);
        assertEquals(1, task1.counter);
        assertTrue(task1.isComplete());
        
        assertFalse(pool.unregister(task1, false));
    }
    
    /**
     * At 150 ms the first run (0 to 100) has ended and the next run is due at about 200.
     * Unregistering in this gap should cancel it, leaving the count at 1.
     */
    public void testUnregisterTaskPendingNextRun() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 100L, 100L);
        pool.registerAndStart(task1);
        Thread.sleep(150);
        assertEquals(1, task1.counter);
        assertTrue(pool.unregister(task1, false));
        Thread.sleep(300);
        assertEquals(1, task1.counter);
        assertTrue(task1.isComplete());
    }
    
    /**
     * Runs fall at 0 to 100 and 200 to 300, so at 250 the second run is in progress. A
     * non-forcible unregister should let it finish (complete becomes true) and block a third run.
     */
    public void testUnregisterTaskDuringNextRun() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 100L, 100L);
        pool.registerAndStart(task1);
        Thread.sleep(250);
        assertEquals(2, task1.counter);
        assertFalse(task1.isComplete());
        assertTrue(pool.unregister(task1, false));
        Thread.sleep(300);
        assertEquals(2, task1.counter);
        assertTrue(task1.isComplete());
    }
    
    /**
     * This is the same timing as the previous test, but with a forcible stop 50 ms into the second
     * run. The busy-wait keeps updating endTime, so the execution time should read about 250 - 200
     * = 50, with complete left false.
     */
    public void testUnregisterTaskForcibleStop() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 100L, 100L);
        task1.setHangLoop(true);
        pool.registerAndStart(task1);
        Thread.sleep(250);
        assertEquals(2, task1.counter);
        assertFalse(task1.isComplete());
        assertTrue(pool.unregister(task1, true));
        Thread.sleep(300);
        assertEquals(2, task1.counter);
        assertFalse(task1.isComplete());
        assertEquals(50f, task1.getExecutionTime(), 20f);
    }
    
    /**
     * Each task cycles in about 20 ms of work plus a 5 ms period, so roughly 8 runs fit in 200 ms.
     * After task2 is forcibly removed, its count must freeze, and the other two must keep gaining
     * at least 5 runs in the next 300 ms. This shows that only task2's thread was stopped.
     */
    public void testUnregisterTaskForcibleStopKillAppropriateThread() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(3);
        TestRerunner task1 = new TestRerunner("task1", 20L, 5L);
        TestRerunner task2 = new TestRerunner("task2", 20L, 5L);
        TestRerunner task3 = new TestRerunner("task3", 20L, 5L);
        task1.setHangLoop(true);
        task2.setHangLoop(true);
        task3.setHangLoop(true);
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        pool.registerAndStart(task3);
        Thread.sleep(200);
        assertTrue(task1.counter>4);
        assertTrue(task2.counter>4);
        assertTrue(task3.counter>4);
        
        assertTrue(pool.unregister(task2, true));
        // A second unregister of the same task is expected to return false.
        assertFalse(pool.unregister(task2, true));
        int loops1 = task1.counter;
        int loops2 = task2.counter;
        int loops3 = task3.counter;
        Thread.sleep(300);
        assertEquals(loops2, task2.counter);
        assertTrue("1 counter="+task1.counter+", old="+loops1, task1.counter>(loops1+4));
        assertTrue("3 counter="+task3.counter+", old="+loops3, task3.counter>(loops3+4));
    }
    /**
     * This test matches the forcible version but uses a non-forcible unregister. Each run is only
     * about 20 ms long, so task2 is expected to stop within the window and add no further runs.
     */
    public void testUnregisterTaskLazyStopKillAppropriateThread() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(3);
        TestRerunner task1 = new TestRerunner("task1", 20L, 5L);
        TestRerunner task2 = new TestRerunner("task2", 20L, 5L);
        TestRerunner task3 = new TestRerunner("task3", 20L, 5L);
        task1.setHangLoop(true);
        task2.setHangLoop(true);
        task3.setHangLoop(true);
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        pool.registerAndStart(task3);
        Thread.sleep(200);
        assertTrue("task1 "+task1.counter, task1.counter>4);
        assertTrue("task2 "+task2.counter, task2.counter>4);
        assertTrue("task3 "+task3.counter, task3.counter>4);
        
        assertTrue(pool.unregister(task2, false));
        assertFalse(pool.unregister(task2, false));
        int loops1 = task1.counter;
        int loops2 = task2.counter;
        int loops3 = task3.counter;
        Thread.sleep(300);
        assertEquals(loops2, task2.counter);
        assertTrue("1 counter="+task1.counter+", old="+loops1, task1.counter>(loops1+4));
        assertTrue("3 counter="+task3.counter+", old="+loops3, task3.counter>(loops3+4));
    }
    
    /**
     * At 100 ms task1 is mid-run and task2 is still waiting for the single thread. A forcible
     * unregister of task2 should drop it from the queue, leaving task1 to finish at about 200 ms
     * and task2 with no runs.
     */
    public void testUnregisterTaskForcibleStopRemovesQueuedUpTask() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 200L, -1L);
        TestRerunner task2 = new TestRerunner("task2", 200L, -1L);
        task1.setHangLoop(true);
        task2.setHangLoop(true);
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        Thread.sleep(100);
        
        assertTrue(pool.unregister(task2, true));
        assertFalse(pool.unregister(task2, true));
        Thread.sleep(150);
        
        assertEquals(1, task1.counter);
        assertEquals(200f, task1.getExecutionTime(), 25f);
        assertTrue(task1.isComplete());
        assertEquals("task2 shouldn't have run", 0, task2.counter);
        assertEquals(0L, task2.getExecutionTime());
        assertFalse(task2.isComplete());
    }
    
    /**
     * This is the same queue scenario with a non-forcible unregister, and the outcome is expected
     * to be the same: task1 finishes its 200 ms and task2 never starts.
     */
    public void testUnregisterTaskLazyStopRemovesQueuedUpTask() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 200L, -1L);
        TestRerunner task2 = new TestRerunner("task2", 200L, -1L);
        task1.setHangLoop(true);
        task2.setHangLoop(true);
        pool.registerAndStart(task1);
        pool.registerAndStart(task2);
        Thread.sleep(100);
        
        assertTrue(pool.unregister(task2, false));
        assertFalse(pool.unregister(task2, false));
        Thread.sleep(150);
        
        assertEquals(1, task1.counter);
        assertEquals(200f, task1.getExecutionTime(), 25f);
        assertTrue(task1.isComplete());
        assertEquals("task2 shouldn't have run", 0, task2.counter);
        assertEquals(0L, task2.getExecutionTime());
        assertFalse(task2.isComplete());
    }
    
    /**
     * The task holds a reference to the pool and unregisters itself inside its first run, so
     * despite a 0 ms period it should run exactly once. A later unregister from outside then
     * returns false.
     */
    public void testUnregisterTaskCanUnregisterSelf() throws Exception
    {
        RerunnableThreadPool pool = new RerunnableThreadPool(1);
        TestRerunner task1 = new TestRerunner("task1", 100L, 0L);
        task1.setRerunnableThreadPool(pool);
        pool.registerAndStart(task1);
        Thread.sleep(300);
        assertEquals(1, task1.counter);
        assertTrue(task1.isComplete());
        assertFalse(pool.unregister(task1, false));
        
    }

    /**
     * Rerunnable that counts its runs and records start and end times.
     */
    private static class TestRerunner implements Rerunnable
    {
        /**
         * The name is stored only; none of the shown methods read it.
         */
        private String id;
        /**
         * Reset to false at the start of every run and set to true only when the body finishes
         * without throwing, so it describes the latest run alone.
         */
        boolean complete = false;
        int counter = 0;
        /**
         * Milliseconds the run body takes, by sleeping or by busy-waiting. A value of 0 or below
         * skips the wait.
         */
        long delay = 0L;
        /**
         * Holds the last Throwable caught by run(); it is never cleared between runs.
         */
        Throwable throwable = null;
        long startTime = 0L;
        long endTime = 0L;
        /**
         * Returned to the pool as the rerun period. The tests pass -1 for single-shot tasks.
         */
        long rerunPeriod = 0L;
        /**
         * Holds start and end times of the first two runs only: start 1, end 1, start 2, end 2. In
         * the self-unregistering path only the end time is added.
         */
        List<Long> startEndTimes = new ArrayList<Long>();
        /**
         * Returned to the pool as the timeout; it stays 0 unless setTimeout is called.
         */
        long timeout = 0L;
        boolean hangLoop = false;
        /**
         * When set, run() unregisters itself instead of doing its timed work.
         */
        private RerunnableThreadPool threadPool;
        
        public TestRerunner(String id, long delay, long rerunPeriod)
        {
            this.id = id;
            this.rerunPeriod = rerunPeriod;
            this.delay = delay;
        }
        
        public void setRerunnableThreadPool(RerunnableThreadPool pool)
        {
            threadPool = pool;
        }

        public long getRerunPeriodMilliseconds()
        {
            return rerunPeriod;
        }
        
        public long getTimeoutMilliseconds()
        {
            return timeout;
        }
        
        public void setTimeout(long timeout)
        {
            this.timeout = timeout;
        }
        
        public void setHangLoop(boolean hangLoop)
        {
            this.hangLoop=hangLoop;
        }

        public void run()
        {
            // Cleared first so that a run stopped partway leaves the task marked as not complete.
            complete = false;
            try
            {
                // Zeroing endTime makes getExecutionTime report 0 while a sleeping run is still in
                // progress.
                endTime = 0;
                startTime = System.currentTimeMillis();
                // Counted before any waiting, so a run that is stopped or times out is still
                // counted once.
                counter = counter + 1;
                
                if (threadPool != null)
                {
                    threadPool.unregister(this, false);
                }
                else
                {
                    // counter is already incremented here, so counts 1 and 2 record; from the
                    // third run on nothing is added.
                    if (counter < 3) startEndTimes.add(new Long(startTime));
                    if (delay > 0)
                    {
                        if (hangLoop)
                        {
                            // The busy-wait ends at a fixed deadline of start plus delay, for
                            // example 1000 + 200 = 1200. Each pass stores the current time in
                            // endTime, so the last timestamp reached survives even if the loop is
                            // cut off.
                            long ender = startTime+delay;
                            while (System.currentTimeMillis()<ender)
                            {
                                try
                                {
                                    endTime = System.currentTimeMillis();
                                    Thread.sleep(1);
                                }
                                catch (Exception ex) 
                                {}
                            }
                        }
                        else
                        {
                            // A sleep can be cut short by an interrupt. The resulting
                            // InterruptedException goes to the Throwable handler and leaves
                            // complete false.
                            Thread.sleep(delay);
                        }
                    }
                }
                complete = true;
            }
            catch (Throwable ex)
            {
                throwable = ex;
            }
            finally
            {
                // Runs on every exit path, so endTime is the true finish time. For a busy-wait run
                // this overwrites the per-loop value.
                endTime = System.currentTimeMillis();
                if (counter < 3) startEndTimes.add(new Long(endTime));
            }
            
        }

        public boolean isComplete()
        {
            return complete;
        }
        
        public List<Long> getStartEndTimes()
        {
            return startEndTimes;
        }

        public Throwable getThrowable()
        {
            return throwable;
        }

        public long getStartTime()
        {
            return startTime;
        }

        public long getEndTime()
        {
            return endTime;
        }
        
        /**
         * Returns the end time minus the start time, or 0 when endTime is 0: before any run, or
         * while a sleeping run has not yet ended. For example, start 1000 and end 1200 give 200.
         */
        public long getExecutionTime()
        {
            long result = 0;
            long eTime = getEndTime();
            if (eTime > 0L)
            {
                result = eTime - getStartTime();
            }
            return result;
        }
        
        
    }
          
    /*
     * assert that the difference between expectedValue and actualValue
     * is less than or equal to deltaAllowed. if the difference is larger
     * than deltaAllowed then throw a test failed exception.
     */
    public static void assertEquals(String message, long expectedValue, long actualValue, long deltaAllowed) throws AssertionFailedError
    {
        long result;

        // Taking the absolute difference lets the actual value fall on either side of the expected
        // value.
        result = Math.abs( expectedValue - actualValue );
        if ( result > deltaAllowed )
        {
            Assert.fail( message + "\nExpected: " + expectedValue + "\nActual: " + actualValue + "\nallowed delta: " + deltaAllowed + "\nactual delta: " + result );
        }
    }

    /**
     * The main program for running the tests. 
     * @param args the command line arguments
     */
    public static void main (String[] args)
    {
        // Hands this class name to JUnit's text runner, which loads the tests the same way as when
        // they are run from the command line.
        String[] testCaseName = { RerunnableThreadPoolTest.class.getName() };
        TestRunner.main(testCaseName);
    }

    /**
     * Returns the test suite. This suite of tests is those included in this 
     * test case class.
     * @return the test suite
     */
    public static Test suite()
    {
    	// Reads the system property named by TEST_ALL_TEST_TYPE.
    	String testType =  System.getProperty(TEST_ALL_TEST_TYPE);
    	TestSuite newSuite = new TestSuite();
        //Check to see if the test types property has any values set
    	//If not just run all the tests
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1))
        {
	    	newSuite = new TestSuite(RerunnableThreadPoolTest.class);
        }
        // Wraps the suite in CommonUtilsTestSetup, which runs around the whole suite rather than
        // around each test.
        return new CommonUtilsTestSetup(newSuite);
    }
}
