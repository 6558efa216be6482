/*
 * Checks SynchronizedDataProvider, a bounded cache in which the first getObject caller for a key
 * receives a token marking it as provider and must call provideData. Later callers read the value
 * through getData, waiting for the provider if needed. Going by the tests, the first constructor
 * argument caps how many keys are kept and the second is how many milliseconds a value stays
 * fresh. WaitThread holds the provider role on another thread so that the main thread's blocking
 * and timed reads can be measured.
 */
package com.lanvalix.fsc.common.synchronization;

import java.util.concurrent.CountDownLatch;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

/**
 * This is the unit test for the synchronized data provider
 */
public class SynchronizedDataProviderTest extends TestCase {

    public SynchronizedDataProviderTest(String name) {
        super(name);
    }

    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    ////////////////////////////////////////////////////
    // tests
    ////////////////////////////////////////////////////

    public void testPeekData() throws Exception {

        SynchronizedDataProvider<int[], Integer> sumArray
                = new SynchronizedDataProvider<>(1, 1000);
        int[] sumValues = new int[]{1, 2, 3};

        assertNull("data should not exist", sumArray.peekObject(sumValues));
        // getObject alone makes peekObject non-null, even though no data has been provided yet.
        sumArray.getObject(sumValues);
        assertNotNull("data should now exist", sumArray.peekObject(sumValues));


    }

    public void testProvideAndGetData() throws Exception {

        SynchronizedDataProvider<int[], Integer> sumArray
                = new SynchronizedDataProvider<>(1, 1000);
        int[] sumValues = new int[]{1, 2, 3};

        SynchronizedDataToken<Integer> token = sumArray.getObject(sumValues);
        assertTrue("Should inform our thread that we must provide data", token.threadIsProvider());

        // Providing 6 fills the entry, so the next getObject for the same key finds data and
        // returns a non-provider token.
        token.provideData(new Integer(6));

        // see if we can get stored data
        token = sumArray.getObject(sumValues);
        assertFalse("Data is already available... We don't need to provided it",
                    token.threadIsProvider());
        assertEquals("Should return our previous value", 6, token.getData().intValue());
    }

    public void testTimeout() throws Exception {

        SynchronizedDataProvider<int[], Integer> sumArray
                = new SynchronizedDataProvider<>(1, 100);
        int[] sumValues = new int[]{1, 2, 3};

        SynchronizedDataToken<Integer> token = sumArray.getObject(sumValues);
        assertTrue("Should inform our thread that we must provide data", token.threadIsProvider());

        token.provideData(new Integer(6));

        // now wait for our data to go stale
        Thread.sleep(150);

        // see if data has gone stale
        token = sumArray.getObject(sumValues);
        assertTrue("Data has timed out... It should inform us we need to provide data",
                   token.threadIsProvider());


    }

    public void testMaxQueueSize() throws Exception {

        SynchronizedDataProvider<int[], Integer> sumArray
                = new SynchronizedDataProvider<>(2, 5000);

        int[] sumValuesA = new int[]{1, 2, 3};
        int[] sumValuesB = new int[]{2, 2, 2};
        int[] sumValuesC = new int[]{1, 1, 4};

        SynchronizedDataToken<Integer> token = sumArray.getObject(sumValuesA);
        token.provideData(new Integer(6));
        token = sumArray.getObject(sumValuesB);
        token.provideData(new Integer(6));
        token = sumArray.getObject(sumValuesC);
        token.provideData(new Integer(6));


        // for the sake of this test it is assumed that the most recently
        // added data will be cached  (for B and C)... A should be booted
        // out of cache

        assertFalse("array b should still be in cache", sumArray.getObject(sumValuesB).threadIsProvider());
        assertFalse("array c should still be in cache", sumArray.getObject(sumValuesC).threadIsProvider());
        // A is checked last because its getObject call adds it back and, with only two slots,
        // could push out B or C before they were checked.
        assertTrue("array a should be bumped out of the cache", sumArray.getObject(sumValuesA).threadIsProvider());
    }

    public void testWaitForProvider() throws Exception {
        SynchronizedDataProvider<int[], Integer> sumArray
                = new SynchronizedDataProvider<>(2, 5000);
        final int[] sumValues = new int[]{1, 2, 3};

        // The constructor returns only after the helper has become provider for sumValues, so the
        // getObject below finds a pending entry and gets a non-provider token.
        new WaitThread(sumArray, sumValues, 250);

        long start = System.currentTimeMillis();

        SynchronizedDataToken token = sumArray.getObject(sumValues);
        assertFalse("Data should be available", token.threadIsProvider());
        // getData blocks until the helper provides data after its 250 ms sleep, which is the wait
        // the duration check measures.
        token.getData();
        long duration = System.currentTimeMillis() - start;
        assertTrue("Did not seem to wait long enough duration=" + duration, duration >= 250);

    }

    public void testWaitForProviderWithTimeout() throws Exception {
        SynchronizedDataProvider<int[], Integer> sumArray
                = new SynchronizedDataProvider<>(2, 5000);
        final int[] sumValues = new int[]{1, 2, 3};
        final Integer timeoutValue = new Integer(-1);

        Thread thread = new WaitThread(sumArray, sumValues, 250);

        long start = System.currentTimeMillis();

        SynchronizedDataToken token = sumArray.getObject(sumValues);
        assertFalse("Data should be available", token.threadIsProvider());
        // The timed getData gives up after 100 ms, before the helper provides at 250 ms, and
        // returns the supplied default; the identity check proves that exact object came back.
        final Integer result = (Integer) token.getData(100, timeoutValue);
        long duration = System.currentTimeMillis() - start;
        assertTrue("Should wait for our timeout - duration=" + duration, duration >= 100);
        assertTrue("But not until the data was available - duration=" + duration, duration < 250);
        assertTrue("Should have returned our timeout value", result == timeoutValue);

        thread.join();

    }

    private static class WaitThread extends Thread {
        private final CountDownLatch runningLatch = new CountDownLatch(1);
        private final SynchronizedDataProvider provider;
        private final Object key;
        private final long sleepMillis;


        /**
         * Starts itself and then waits on runningLatch, which run counts down only after getObject
         * returns, so the caller never races the helper for the provider role.
         */
        WaitThread(SynchronizedDataProvider provider, Object key, long sleepMills)
                throws InterruptedException {
            this.provider = provider;
            this.key = key;
            this.sleepMillis = sleepMills;
            start();

            // synchronize startup of the thread since we want
            // the thread to grab the lock before we continue so that
            // we get a predictable test
            runningLatch.await();
        }


        @Override
        public void run() {
            try {
                SynchronizedDataToken token = provider.getObject(key);
                runningLatch.countDown();
                Thread.sleep(sleepMillis);
                token.provideData(new Object());
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }
    }


    ////////////////////////////////////////////////////
    // main method to run this test case
    ////////////////////////////////////////////////////
    public static void main(String[] args) {
        // Sets up log4j console output for standalone runs.
        BasicConfigurator.configure();
        String[] testCaseName = new String[]{SynchronizedDataProviderTest.class.getName()};
        TestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Both branches end with the full suite: with no test_type the suite becomes null,
        // otherwise it stays empty, and either way the rebuild below runs.
        if (testType == null) {
            newSuite = null;
        }
        if (newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(SynchronizedDataProviderTest.class);
        }
        return newSuite;
    }


}
