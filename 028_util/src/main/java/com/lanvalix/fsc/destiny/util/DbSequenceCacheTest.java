/*
 * Stress-tests DbSequenceCache.getInstance() from ten threads for about five seconds while the
 * cache entry is repeatedly removed from each thread's district context. The workers share a
 * static KEY guarded by a static lock. A worker that finds KEY unchanged since its previous pass
 * removes the cache entry and increments KEY, otherwise it records the current KEY. Each worker
 * counts the exceptions from getInstance(), and the test requires the total to be zero once every
 * worker has been stopped and joined. suite() returns the bare suite, with no UtilTestSetup
 * wrapper.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.Serializable;

import junit.framework.Test;
import junit.framework.TestSuite;

public class DbSequenceCacheTest extends DestinyTestCase {

    public DbSequenceCacheTest(String name) {
        super(name);
    }
    /**
     * JUnit standard method that gets called before each test case. Performs
     * all of the setup steps required for those test cases.
     *
     */
    public void setUp() throws Exception {
        super.setUp();
        // Fills in the system properties before each test.
        DestinyTestRunner.setupSystemProperties();
        DestinyTestRunner.isServerRunningInConsortiumMode();
    }

    public void tearDown() throws Exception {
        super.tearDown();
    }

    public void testGetDbSequenceCache_Concurrency()
        throws Exception
    {
        final int THREAD_COUNT = 10;
        DbSequenceTokenThrasher[] thrashers = new DbSequenceTokenThrasher[THREAD_COUNT];
        for (int i = 0; i < thrashers.length; i++) {
            thrashers[i] = new DbSequenceTokenThrasher();
            new Thread(thrashers[i]).start();
        }
        // The workers run concurrently for five seconds before being stopped.
        Thread.sleep(5000L);
        
        int errorCount = 0;
        for (int i = 0; i < thrashers.length; i++) {
            // finish() joins the worker first, so its errorCount is complete when it is added to
            // the total.
            thrashers[i].finish();
            errorCount += thrashers[i].errorCount;            
        }
        
        assertEquals("some threads have failed", 0, errorCount);
        
    }

    private static final class DbSequenceTokenThrasher implements Runnable
    {
        /**
         * Static, so all ten workers lock the same object when reading or replacing KEY.
         */
        private static final Object syncToken = new Serializable() {
        };
        /**
         * Replaced by a new Long on each increment. Comparisons use equals, so a worker's
         * currentKey matches only while no worker has incremented KEY since it was recorded.
         */
        private static Long KEY = new Long(0);
        private Long        currentKey = null;
        private int         errorCount = 0;
        /**
         * Volatile so the worker loop sees the flag that finish() sets from the test thread.
         */
        private volatile boolean finished = false;
        private Thread      thread = null;
        
        
        public DbSequenceTokenThrasher()
        {
        }
        
        public void run()
        {
            thread = Thread.currentThread();
            while (!finished) {
                synchronized (syncToken) {
                    // Example: a worker first records currentKey 0. If KEY is still 0 on its next
                    // pass, it removes the cache entry and KEY becomes 1. Another worker holding 0
                    // then sees a mismatch and records 1 instead of removing the entry again.
                    if ((currentKey != null)
                        && KEY.equals(currentKey))
                    {
                        DistrictContext districtContext = UserContext.getMyThreadUserContext().getDistrictContext();
                        districtContext.removeObject(DbSequenceCache.CACHE_NAME);
                        KEY = new Long(KEY.longValue() + 1);
                    } else {
                        currentKey = KEY;
                    }
                }
                try {
                    // Runs outside the lock, so these calls overlap with other workers removing
                    // the entry.
                    DbSequenceCache.getInstance();
                } catch (Exception ex) {
                    ex.printStackTrace();
                    errorCount++;
                }
                
                // Busy-wait for a random number (0 to 999) of iterations.
                int loopCount = (int)(Math.random() * 1000.0);
                for (int i = 0; i < loopCount; i++)
                {
                    // this tight loop is only used while testing
                    // to make sure that this function is thread safe.
                }
            } // while (!finished)
            thread = null;
        } // run()
        
        public void finish()
        {
            finished = true;
            // If run() has not stored its thread yet, no join happens. The loop then exits at once
            // because finished is already true.
            if (thread != null) {
                try {
                    thread.join();
                } catch (InterruptedException ex) {
                    // ignore
                }
            }
        }
    }
    
    /**
     * JUnit standard method that provides for easy invocation of the suite of
     * test cases.
     */
    public static void main(String[] args) {
        DestinyConfigurator.configure();
        String[] testCaseName = { DbSequenceCacheTest.class
                .getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // The suite starts empty, so countTestCases() is 0 and getSpecificTestMethods always
        // supplies the tests.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) newSuite = getSpecificTestMethods(DbSequenceCacheTest.class);

        return newSuite;
    }

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

}
