/*
 * Exercises LockedRepository, a keyed store whose entries are locked per caller. Each test fills a
 * repository and lets a TestThread helper take an entry's lock. It then checks that obtain and
 * remove calls from the test thread return null while that lock is held and succeed once it is
 * released. The timing test treats the constructor argument and the second argument of
 * obtainResource as wait limits in milliseconds. The many-threads test contends for one key and
 * uses a shared volatile counter to detect two holders at once.
 */
package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.BaseRandomHelper;
import com.lanvalix.fsc.common.CommonUtilsTestSetup;
import com.lanvalix.fsc.common.MiscHelper;
import com.lanvalix.fsc.common.ThreadedTestRunner;
import com.lanvalix.fsc.common.TimestampHelper;

import java.sql.Timestamp;

import junit.awtui.TestRunner;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class LockedRepositoryTest extends TestCase {

    public LockedRepositoryTest(String name) {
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

    private static String VALUE = "value";
    private static String KEY = "key";

    public void testPutObject() throws Exception {
        LockedRepository repository = new LockedRepository();
        repository.addObject(KEY, VALUE);
        // With no other holder, the test thread obtains the entry it just added, and the entry is
        // still reported as contained afterwards.
        assertEquals("Get object", VALUE, repository.obtainResource(KEY));
        assertTrue(repository.contains(KEY));
    }

    public void testObtainAndReleaseResource() throws Exception {
        LockedRepository repository = new LockedRepository(100);
        TestThread thread = new TestThread(repository, KEY, VALUE);
        repository.addObject(KEY, VALUE);
        boolean hasLock = thread.doGetLock();
        assertTrue(hasLock);
        Object value = repository.obtainResource(KEY);
        assertNull(value);  // thread has the lock
        thread.doReleaseLock();
        value = repository.obtainResource(KEY);
        assertEquals(VALUE, value);  // should now be able to obtain value
    }

    public void testLockTime() throws Exception {
        // A 3000 ms default makes every blocked obtainResource call below wait about three seconds
        // before returning null, including this first one, so the test runs for roughly seven
        // seconds.
        LockedRepository repository = new LockedRepository(3000);
        TestThread thread = new TestThread(repository, KEY, VALUE);
        repository.addObject(KEY, VALUE);
        boolean hasLock = thread.doGetLock();
        assertTrue(hasLock);

        Object value = repository.obtainResource(KEY);
        assertNull("could not get lock", value);  // thread has the lock


        Timestamp time = TimestampHelper.getNow();
        value = repository.obtainResource(KEY);
        assertNull("Should not have gotten the object", value);
        assertEquals("Should have failed after 3 seconds",
                     "3 seconds",
                     TimestampHelper.getElapsedTime(time.getTime(), TimestampHelper.getNow().getTime(), false));


        time = TimestampHelper.getNow();
        // The explicit 1000 ms replaces the 3000 ms default for this call only, so the measured
        // wait drops to one second.
        value = repository.obtainResource(KEY, 1000);
        assertNull("Should not have gotten the object", value);
        assertEquals("Should have failed after 1 seconds this time since we overrode the timeout value",
                     "1 second",
                     TimestampHelper.getElapsedTime(time.getTime(), TimestampHelper.getNow().getTime(), false));

    }


    public void testRemoveResource() throws Exception {
        LockedRepository repository = new LockedRepository(100);
        TestThread thread = new TestThread(repository, KEY, VALUE);
        repository.addObject(KEY, VALUE);
        boolean hasLock = thread.doGetLock();
        assertTrue(hasLock);

        // removeObject honours the lock as well: while the helper holds it, the call returns null
        // and the entry stays in place.
        Object value = repository.removeObject(KEY);
        assertNull(value);  // thread has the lock
        assertTrue(repository.contains(KEY));  // resource still contained in repo

        thread.doReleaseLock();
        value = repository.removeObject(KEY);
        assertNotNull(value);  // now get object
        assertTrue(!repository.contains(KEY)); // resource no longer contained in repo
    }

    public void testObtainOrCreateResource() throws Exception {
        // here we create 5 distinct objects that are callable via
        // a key.  we then grab one of the objects and release it and
        // then test that it is available via another thread.
        Long siteID1 = new Long(100);
        Long siteID2 = new Long(101);
        Long siteID3 = new Long(102);
        Long siteID4 = new Long(103);
        Long siteID5 = new Long(104);
        String tokenObject = "OUR DEFAULT TOKEN";

        LockedRepository repository = new LockedRepository();
        // Each call creates a resource for a new key and leaves it held by the test thread; only
        // siteID4's resource is handed back, so only that key is free for the helper.
        repository.obtainOrCreateResource(siteID1);
        repository.obtainOrCreateResource(siteID2);
        repository.obtainOrCreateResource(siteID3);
        Object return4 = repository.obtainOrCreateResource(siteID4);
        repository.obtainOrCreateResource(siteID5);

        repository.releaseResource(return4);


        TestThread thread = new TestThread(repository, siteID4, tokenObject);
        boolean lockedByTestThread = thread.doGetLock();
        assertTrue("Site 4 should be available", lockedByTestThread);
    }

    public void testObtainOrCreateResourceWithOverridenCreateDefaultResource() throws Exception {

        Long siteID = new Long(100);
        TestUseCountRepository repository = new TestUseCountRepository();
        // The overridden createDefaultResource supplies a TestUseCount on first access; the second
        // lookup must return that same instance after release, which is why its count reads 1
        // rather than 0.
        TestUseCount counter = (TestUseCount) repository.obtainOrCreateResource(siteID);
        counter.count++;
        repository.releaseResource(counter);

        counter = (TestUseCount) repository.obtainOrCreateResource(siteID);
        assertEquals(1,
                     counter.count);


    }


    private static class TestUseCountRepository extends LockedRepository {

        @Override
        protected Object createDefaultResource(Object key) {
            return new TestUseCount();

        }
    }


    private volatile int testManyThreadsCount;
    /**
     * Runs on each worker thread, using one random delay between minDelay and maxDelay both as the
     * wait for the lock and as the time it is held. The counter changes only while the lock is
     * held, so any value other than 1 after incrementing means two threads held the key together.
     */
    public void threadTestManyThreads(LockedRepository repository, Long key, Integer minDelay, Integer maxDelay) {

        int DELAY = BaseRandomHelper.getInteger(minDelay.intValue(), maxDelay.intValue());

        Object lock = null;
        try {
            lock = repository.obtainOrCreateResource(key, DELAY);
            if (lock != null) {
                System.out.println(Thread.currentThread().getName() + "+");
                testManyThreadsCount++;
                assertEquals("If we got here more than once we are not locking too well!!",
                             1,
                             testManyThreadsCount);
                MiscHelper.sleep(DELAY);
            } else {
                System.out.print("-");
            }
        } finally {
            if (lock != null) {
                // Decrementing before releaseResource matters: if the lock were released first,
                // another worker could increment before this decrement and the assertion would see
                // 2 even with correct locking.
                testManyThreadsCount--;
                repository.releaseResource(lock);
            }
        }


    }

    public void testManyThreads() throws Exception {

        Long key = new Long(100);
        LockedRepository repository = new LockedRepository();

        testManyThreadsCount = 0;
        int MIN_DELAY = 20;
        int MAX_DELAY = 100;
        int NUM_THREADS = 20;
        int RUN_MILLIS = 5000;
        // The worker method is named by string, so the argument array must follow
        // threadTestManyThreads's parameter order: repository, key, then the 20 and 100 ms delay
        // bounds.
        ThreadedTestRunner.runTest(this,
                                   "threadTestManyThreads",
                                   new Object[]{repository, key, new Integer(MIN_DELAY), new Integer(MAX_DELAY)},
                                   NUM_THREADS,
                                   RUN_MILLIS);

    }

    private static class TestUseCount {
        int count = 0;
    }

    /**
     * Takes and gives back one repository entry through TestLockThread's doGetLock and
     * doReleaseLock; key selects the entry and value is the object handed to releaseResource.
     */
    private static class TestThread extends TestLockThread {

        LockedRepository repository;
        Object key;
        Object value;

        TestThread(LockedRepository repository, Object key, Object value) {this.repository = repository;
            this.key = key;
            this.value = value;
        }


        @Override
        protected boolean attemptToAquireLock() {
            // The obtained value is only checked for null; release uses the value given at construction, so it
            // must be the object stored under the key.
            return repository.obtainResource(key) != null;
        }

        @Override
        protected void attemptToReleaseLock() {
            repository.releaseResource(value);
        }
    }

    ////////////////////////////////////////////////////
    // main method to run this test case
    ////////////////////////////////////////////////////
    public static void main(String[] args) {
        String[] testCaseName = new String[]{LockedRepositoryTest.class.getName()};
        TestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // A new TestSuite holds no tests, so this condition is always true and every test method
        // of the class is run, whatever test_type is.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(LockedRepositoryTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);
    }


}
