/*
 * Spreads a suite's tests over several ThreadedTestRunner threads and runs them in parallel. The
 * constructor sizes the runner pool from system properties, addTest deals tests round-robin to the
 * runners, and run starts every runner with the shared TestResult and then waits for each. A
 * runner can ask spawnReplacementThread to move its remaining tests to a fresh runner, up to a
 * cap. Counting, indexing and enumeration present the runners' queues as one flat sequence in
 * runner order.
 */
package com.lanvalix.fsc.test;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestResult;
import junit.framework.TestSuite;

public class MultiThreadedTestSuite extends TestSuite
{
    private List<ThreadedTestRunner> testRunners;
    /**
     * Round-robin cursor for addTest. It only grows and is reduced modulo the runner count when
     * used.
     */
    private int runnerIndex = 0;
    /**
     * Kept from run so that replacement runners report into the same result.
     */
    private TestResult result;
    private String[] databaseLocations;
    private int databaseLocationIndex;
    /**
     * Upper bound on total runners, the configured count plus 20: with 4 threads at most 24
     * runners can exist.
     */
    private int threadMaxThreshold;

    public MultiThreadedTestSuite()
    {
        final String threadCountStr = System.getProperty("TEST_THREAD_COUNT", "1");
        final String databaseLocationsStr = System.getProperty("TEST_DATABASE_LOCATIONS");
        if (databaseLocationsStr != null)
        {
            databaseLocations = databaseLocationsStr.split(",");
        }
        int threadCount = Integer.parseInt(threadCountStr);
        // Any value of this property forces a single thread.
        if (System.getProperty("FSC_RUN_LOCALIZATION_WALKTHROUGH_TESTS") != null)
        {
            threadCount = 1;
        }
        threadMaxThreshold = threadCount + 20;
        if (threadCount > 0)
        {
            // More than one thread requires consortium mode; a single thread is accepted in any
            // mode.
            if (threadCount > 1 && !ContextManager.getContextManager().isInConsortiumMode())
            {
                throw new RuntimeException("Multithreaded testing is only allowed in consortium mode.  Fix build property TEST_THREAD_COUNT");
            }
            testRunners = new ArrayList<ThreadedTestRunner>();
            for (int i = 0; i < threadCount; i++)
            {
                // Each runner takes the next database location, and respawning is allowed only
                // when more than one thread is configured.
                testRunners.add(new ThreadedTestRunner(this, "Test Thread " + i, getNextDatabaseLocation(), threadCount > 1));
            }
        }
    }

    @Override
    public void run(final TestResult result)
    {
        this.result = result;
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        boolean randomizeTests = Boolean.getBoolean("RANDOMIZE_TEST_RUN");
        cleanFailureDumpPath();
        if (testRunners.size() > 0)
        {
            System.err.println("Running test suite accross " + testRunners.size() + " threads");
            for (int i = 0; i < testRunners.size(); i++)
            {
                testRunners.get(i).start(result, randomizeTests);
            }

            // The size is re-read on every pass, so runners appended by spawnReplacementThread
            // before this loop ends are waited on too.
            for (int i = 0; i < testRunners.size(); i++)
            {
                testRunners.get(i).waitFor();
            }
        }
        else
        {
            throw new RuntimeException("No configured test threads");
        }
    }

    public void spawnReplacementThread(ThreadedTestRunner runner)
    {
        if (testRunners.size() < threadMaxThreshold)
        {
            // The replacement inherits the old runner's respawn flag and takes all of its queued
            // tests before starting, without randomizing their order.
            ThreadedTestRunner newRunner = new ThreadedTestRunner(this, "Test Thread " + testRunners.size(), getNextDatabaseLocation(), runner.isAllowRespawn());
            System.err.println("Spawning new thread " + newRunner.getName() + " to replace thread " + runner.getName() + ".  Offloading tests to new thread now.");

            Test test = runner.removeNextTest();
            while (test != null)
            {
                newRunner.addTest(test);
                test = runner.removeNextTest();
            }

            testRunners.add(newRunner);
            newRunner.start(result, false);
        }
        else
        {
            System.err.println("Maximum thread safety threshold met.  There are serious problems that will likely prevent this test run from completing.");
        }
    }

    @Override
    public void addTest(Test test)
    {
        // Deals tests in turn: with 3 runners, five added tests go to runners 0, 1, 2, 0, 1.
        testRunners.get(runnerIndex++ % testRunners.size()).addTest(test);
    }

    @Override
    public Enumeration tests()
    {
        return new ConsortiumEnumeration(testRunners);
    }

    public int testCount()
    {
        int testCount = 0;
        for (int i = 0; i < testRunners.size(); i++)
        {
            testCount += testRunners.get(i).testCount();
        }
        return testCount;
    }

    /**
     * Maps a flat index onto a runner by subtracting each runner's count. With counts 3 and 2,
     * index 4 becomes index 1 of the second runner. Returns null when the index is past the total.
     */
    @Override
    public Test testAt(int index)
    {
        Test test = null;
        for (int i = 0; i < testRunners.size() && test == null; i++)
        {
            ThreadedTestRunner testRunner = testRunners.get(i);
            int testCount = testRunner.testCount();
            if (index < testCount)
            {
                test = testRunner.testAt(index);
            }
            else
            {
                index -= testCount;
            }
        }
        return test;
    }

    /**
     * Asks the runners in list order and returns the first non-null next test.
     */
    public Test getNextTest()
    {
        Test test = null;
        for (int i = 0; i < testRunners.size() && test == null; i++)
        {
            test = testRunners.get(i).getNextTest();
        }
        return test;
    }

    private void cleanFailureDumpPath()
    {
        String dumpPath = System.getProperty("FAILED_AT_RESPONSE_DUMP_LOCATION");
        if (dumpPath != null)
        {
            File file = new File(dumpPath);
            // getParentFile is null for a drive root and also for a single-name relative path, so
            // both are rejected before anything is deleted.
            if (file.getParentFile() == null)
            {
                throw new UnsupportedOperationException("Property FAILED_AT_RESPONSE_DUMP_LOCATION cannot point to the root of any drive.");
            }
            // Empties the dump directory and then recreates it, so each run starts without old
            // dumps.
            FileHelper.deleteDirectoryAndContents(dumpPath, false);
            new File(dumpPath).mkdir();
        }
    }

    /**
     * Cycles through the configured locations after trimming: with "a, b" the calls return "a",
     * "b", "a". Returns null when none are configured.
     */
    private String getNextDatabaseLocation()
    {
        String databaseLocation = null;
        if (databaseLocations != null && databaseLocations.length > 0)
        {
            databaseLocation = databaseLocations[databaseLocationIndex++].trim();
            databaseLocationIndex %= databaseLocations.length;
        }
        return databaseLocation;
    }

    /**
     * Enumerates the runners' tests in runner order, moving to the next runner once the current
     * one's index reaches its count.
     */
    private static final class ConsortiumEnumeration implements Enumeration
    {
        private List<ThreadedTestRunner> testRunners;
        private int runnerIndex;
        private int testIndex;

        public ConsortiumEnumeration(List<ThreadedTestRunner> testRunners)
        {
            this.testRunners = testRunners;
            runnerIndex = 0;
            testIndex = 0;
        }

        @Override
        public boolean hasMoreElements()
        {
            return runnerIndex < testRunners.size() && testRunners.get(runnerIndex).testCount() > testIndex;
        }

        @Override
        public Object nextElement()
        {
            ThreadedTestRunner testRunner = testRunners.get(runnerIndex);
            Object result = testRunner.testAt(testIndex++);
            if (testIndex == testRunner.testCount())
            {
                runnerIndex++;
                testIndex = 0;
            }
            return result;
        }
    }
}
