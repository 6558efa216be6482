/*
 * Unit tests for SyncManager, the shared lock table keyed by token objects plus a cache of
 * per-method SyncMetaData read from @Synchronized annotations and XML. The lock tests run
 * Contender, DeadlockContender and LockRelease on their own threads against the single manager
 * from SyncManager.getSyncManager(), then check lock ownership, nesting, wait times and stolen
 * locks once each thread signals completion through its finish monitor. The metadata tests build,
 * cache and load SyncMetaData for the placeholder methods declared next to them, looking them up
 * by reflection with exact parameter types. setUp resets the manager before every test, and the
 * timing tests expect wall-clock delays measured in milliseconds.
 */
package com.lanvalix.fsc.jbosshelper.sync;

import com.lanvalix.fsc.jbosshelper.ejb3.UserContextEJB3ServerInterceptorTest;

import java.io.Serializable;
import java.io.StringReader;
import java.lang.reflect.Method;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.apache.log4j.BasicConfigurator;

/**
 * Test SyncManager
 */
public class SyncManagerTest extends TestCase {

    /**
     * Filled in by setUp for every test; the worker threads fetch the manager through the same
     * static call, and the assertions made after they finish read locks through this field, so the
     * tests depend on both views seeing one lock table.
     */
    private SyncManager syncManager = null;



    /**
     * JUnit 3 passes the test method name here; setUp prints it back through getName() to separate
     * each test's console output.
     */
    public SyncManagerTest(String Name_) {
        super(Name_);
    }

    /**
     * Runs before every test. The assertions below expect no locks or cached metadata left over
     * from earlier tests; for example the load tests check exact cache sizes such as 1, 2 or 4,
     * which only hold if the cache starts empty.
     */
    protected void setUp() {
        System.out.println("-------------------------------------------------------------------------------");
        System.out.println("Test: " + this.getName());
        // The reset calls come after the lookup because they are made on the instance just
        // returned.
        syncManager = SyncManager.getSyncManager();
        syncManager.resetForTestingPurposes();
        syncManager.clearSyncMetaData();
    }

    /**
     * Left empty: nothing is torn down after a test, because the next setUp resets the manager
     * before it starts.
     */
    protected void tearDown() {
    }



    /*
     * A class which abstracts implementation details of trying to aquire and
     * hold a lock and making the test result available at the end of the lock
     * hold cycle.
     */
    private static final class Contender implements Runnable {

        /*
         * Private monitor used to signal completion through wait and notify.
         */
        private Object finishToken = new Serializable() {};
        /**
         * Set only inside a synchronized block on finishToken, together with notify, so waitFor
         * can tell "already done" apart from "still running" and does not block forever on a
         * notify it missed.
         */
        private boolean finished = false;

        /* a flag to stop the thread */
        private boolean runnable = true;

        /**
         * The object whose lock is contended; it is acquired and released by reference, because
         * run passes false as the compare-by-value flag.
         */
        private Object lockToken = null;
        /**
         * When false, run makes exactly one acquire/hold/release pass; when true it loops until
         * stopAndwaitFor clears runnable, as the stress test does.
         */
        private boolean runUntilStop = false;
        /**
         * Delay before each acquire attempt, used to stagger contenders so the test controls which
         * thread gets the lock first.
         */
        private long sleepMillisBeforeLock;
        /**
         * How long the lock is held inside each pass; this sets the wait time other contenders
         * observe, e.g. 250 ms here gives a second contender a wait of about 250 ms.
         */
        private long sleepMillisDuringLock;
        /**
         * Milliseconds spent inside acquireSync on the latest pass, measured from just before the
         * call to just after it returns.
         */
        private long lockWaitTime;
        /**
         * Passed to acquireSync as the longest time to wait for a lock held by another thread.
         */
        private long lockWaitTimeout;
        /**
         * Passed to acquireSync as how long this thread may hold the lock before another contender
         * can take it; the steal tests set it to 250 ms so it lapses while the holder is still
         * sleeping.
         */
        private long lockHoldTimeout;
        /**
         * Counts failed passes, but only those that fail while runnable is still true; isSuccess
         * reports zero errors.
         */
        private int errorCount = 0;
        /**
         * Overwritten on every pass from releaseSync's result, so it reflects only the last pass:
         * true means releaseSync returned false for this thread's lock.
         */
        private boolean myLockStolen = false;
        private Throwable caughtException = null;
        /**
         * Incremented only when a pass reaches the end of its hold without throwing.
         */
        private int actualLoopCount = 0;
        /**
         * Wall-clock time from System.currentTimeMillis() right after acquireSync returns; tests
         * compare it with their own start marks and use it to tell which contender went first.
         */
        private long lockAcquiredTime = 0L;

        /**
         * Single-pass contender with 5000 ms wait and hold timeouts, long enough that the timing
         * tests using it never reach either limit.
         */
        public Contender(Object lockToken, long sleepMillisBeforeLock,
                         long sleepMillisDuringLock) {
            this(lockToken, sleepMillisBeforeLock, sleepMillisDuringLock,
                 5000L, 5000L, false);
        }

        /**
         * Argument order is token, delay before locking, hold duration, wait timeout, hold
         * timeout, loop flag; the tests pass these positionally, so swapping two longs changes a
         * test silently.
         */
        public Contender(Object lockToken, long sleepMillisBeforeLock,
                         long sleepMillisDuringLock, long lockWaitTimeout,
                         long lockHoldTimeout, boolean runUntilStop) {
            this.lockToken = lockToken;
            // Reset to zero so a contender whose acquire never completes reports no wait time.
            this.lockWaitTime = 0L;
            this.sleepMillisBeforeLock = sleepMillisBeforeLock;
            this.sleepMillisDuringLock = sleepMillisDuringLock;
            this.lockWaitTimeout = lockWaitTimeout;
            this.lockHoldTimeout = lockHoldTimeout;
            this.runUntilStop = runUntilStop;
        }

        /**
         * Each pass sleeps, acquires the token by reference, checks that this thread owns the lock
         * at nest level 1, holds it, and releases it in finally. Any Throwable in a pass is
         * recorded rather than thrown, and the outer finally signals completion however the loop
         * ends, so waitFor returns even after an error.
         */
        public void run() {
            SyncManager syncManager = null;
            try {
                // The loop condition is read before each pass; with runUntilStop false, runnable
                // is cleared after the first pass, so i is 0 on the only iteration.
                for (int i = 0; runnable; i++) {
                    try {
                        // lookup the syncManager here so it will throw
                        // an exception now instead of a NullPointerException
                        // later...
                        syncManager = SyncManager.getSyncManager();

                        // Sleeping before taking the start timestamp keeps this delay out of
                        // lockWaitTime.
                        Thread.sleep(sleepMillisBeforeLock);
                        long startWaitTime = System.currentTimeMillis();
                        // The false argument asks for by-reference matching, the same flag used by
                        // getLock and releaseSync below, so all three refer to the same lock
                        // entry.
                        syncManager.acquireSync(lockToken, false,
                                                lockWaitTimeout, lockHoldTimeout);
                        lockAcquiredTime = System.currentTimeMillis();
                        // For example, a start at 1000 ms and a lock granted at 1240 ms gives a
                        // wait of 240 ms, which the contention test accepts as about 250.
                        lockWaitTime = lockAcquiredTime - startWaitTime;

                        Lock lock =
                            syncManager.getLock(lockToken, false);

                        // A lock owned by another thread after acquireSync returns counts as a
                        // failed pass; the timeout tests rely on this check to show the contender
                        // really took over the lock.
                        if (lock.getOwner() != Thread.currentThread())
                            throw new Exception("Lock owner was not my " +
                                                "thread. Me: " +
                                                Thread.currentThread().getName() +
                                                " Owner: " + lock.getOwner());
                        // The contender never nests its own acquires, so any level other than 1
                        // means the entry was not fresh for this pass.
                        if (lock.getNestLevel() != 1)
                            throw new Exception("nextLevel of lock was incorrect.  " +
                                                "NestLevel: " +
                                                lock.getNestLevel());

                        Thread.sleep(sleepMillisDuringLock);
                        // Reached only when both checks pass and the hold sleep finishes, so
                        // failed passes are not counted here.
                        actualLoopCount++;
                    } catch (Throwable th) {
                        System.err.println(Thread.currentThread().getName()
                                           + " failed thread iteration " + i);
                        // Errors that arise after stopAndwaitFor cleared runnable are not counted,
                        // so a thread caught mid-pass by the stop request does not fail the stress
                        // test.
                        if (runnable) {
                            errorCount++;
                            caughtException = th;
                        }
                    } finally {
                        // syncManager is still null only if the lookup failed on the very first
                        // pass; otherwise the release runs even after a failed pass, and a false
                        // result is recorded as a stolen lock.
                        if (syncManager != null)
                            myLockStolen =
                                !syncManager.releaseSync(lockToken, false);
                    }
                    // Single-pass contenders end their loop here regardless of whether the pass
                    // succeeded.
                    if (!runUntilStop) {
                        runnable = false;
                    }
                }
            } finally {
                // Sets the flag and notifies under the same monitor that waitFor locks, so a
                // waiter either sees finished true or is woken by this notify.
                synchronized (finishToken) {
                    finished = true;
                    finishToken.notify();
                }
            }
        }

        /**
         * Absolute time, so it is only meaningful when compared with another currentTimeMillis
         * value such as a test's start mark or another contender's acquire time.
         */
        public long getLockAcquiredTime() {
            return lockAcquiredTime;
        }
        /**
         * Reflects the latest pass only; single-pass tests read it once the thread has finished.
         */
        public long getLockWaitTime() {
            return lockWaitTime;
        }
        public int getErrorCount() {
            return errorCount;
        }
        /**
         * True when no pass failed while runnable, regardless of whether the lock was stolen.
         */
        public boolean isSuccess() {
            return errorCount == 0;
        }
        /**
         * True when the last releaseSync returned false for this contender's token.
         */
        public boolean isMyLockStolen() {
            return myLockStolen;
        }
        public Throwable getCaughtException() {
            return caughtException;
        }

        public int getActualLoopCount() {
            return actualLoopCount;
        }

        /**
         * Sets runnable flag to false and waits for the thread to finish
         */
        public void stopAndwaitFor() {
            // Clearing runnable only stops the loop at the next condition check, so the current
            // pass, including its hold sleep, completes before waitFor returns.
            runnable = false;
            waitFor();
        }

        /**
         * Starts the thread.
         * 
         * @param sleepMillisBeforeStart sleep time to control starting of the
         *   thread.  Values of 0 or less start it immediately.
         */
        public void start(long sleepMillisBeforeStart) {
            // The delay runs on the calling thread before the worker is created, so it postpones
            // the start as seen by the caller; an interrupt simply cuts the delay short.
            if (sleepMillisBeforeStart > 0L) {
                try {
                    Thread.sleep(sleepMillisBeforeStart);
                } catch (InterruptedException iex) {
                    // ignore
                }
            }
            // The contender runs on a new thread; callers use waitFor, not Thread.join, to learn
            // when it is done.
            new Thread(this).start();
        }

        /**
         * Waits for the thread to finish
         */
        public void waitFor() {
            // wait for it to finish.  we check for the finished flag so we
            // won't wait if it has already run to completion.
            synchronized (finishToken) {
            if (!finished) {
                try {
                    // An interrupt ends the wait early, so the method can return before the
                    // contender has finished.
                    finishToken.wait();
                } catch (InterruptedException ignore) {
                    // ignore
                }
            }
            }
        }

    }

    /**
     * Releases a token by reference from a separate thread, used to check what happens when a
     * thread that does not own a lock tries to release it.
     */
    private static final class LockRelease implements Runnable {

        private Object lockToken = null;
        private boolean success = false;

        public LockRelease(Object lockToken) {
            this.lockToken = lockToken;
        }

        /**
         * Uses the same static lookup as the test itself, so it works on the lock the test thread
         * acquired.
         */
        public void run() {
            SyncManager syncManager = SyncManager.getSyncManager();
            syncManager.releaseSync(lockToken, false);
            // Set only if releaseSync returns normally; an exception leaves success false, which
            // the test reads as a failure.
            success = true;
        }

        public boolean isSuccess() {
            return success;
        }

    }



    /**
     * Acquires two locks in order; two instances with swapped tokens contend
     * in a simple deadlock.
     */
    private static final class DeadlockContender implements Runnable {

        /*
         * Private monitor used to signal completion through wait and notify.
         */
        private Object finishToken = new Serializable() {};
        /**
         * Same completion handshake as in Contender: written and notified only inside the
         * finishToken monitor.
         */
        private boolean finished = false;

        /**
         * Both contenders of a deadlock test get the same two tokens in opposite order, so each
         * ends up holding one token while asking for the other.
         */
        private Object lockToken1 = null;
        private Object lockToken2 = null;
        private long delayBeforeLock1 = 0L;
        private long delayBeforeLock2 = 0L;
        private long delayDuringLock2 = 0L;
        private long lockWaitTimeout = 0L;
        private Throwable caughtException;

        /*
         * For this deadlock to take effect the arguments must be set up such
         * that the thread will first lock lockToken1 and then lockToken 2.
         */
        public DeadlockContender(Object lockToken1, Object lockToken2,
                                 long delayBeforeLock1, long delayBeforeLock2,
                                 long delayDuringLock2, long lockWaitTimeout) {
            this.lockToken1 = lockToken1;
            this.lockToken2 = lockToken2;
            this.delayBeforeLock1 = delayBeforeLock1;
            this.delayBeforeLock2 = delayBeforeLock2;
            this.delayDuringLock2 = delayDuringLock2;
            this.lockWaitTimeout = lockWaitTimeout;
        }

        /**
         * Acquires token1, waits, then asks for token2 while still holding token1; both acquires
         * use by-reference matching and a fixed 5000 ms hold timeout. Failed assertions are caught
         * with everything else and kept in caughtException instead of failing the test thread.
         */
        public void run() {
            SyncManager syncManager = SyncManager.getSyncManager();
            try {
                Thread.sleep(delayBeforeLock1);
                
                // acquire lock
                syncManager.acquireSync(lockToken1, false,
                                        lockWaitTimeout, 5000L);

                // getLock uses the same false flag as acquireSync, so it finds the by-reference
                // entry just created.
                Lock lock = syncManager.getLock(lockToken1, false);
                // JUnit assertion errors are Throwables, so a failure here jumps to the catch
                // below and is recorded rather than lost on this background thread.
                Assert.assertNotNull(lock);
                Assert.assertEquals("I should own this lock",
                             Thread.currentThread(), lock.getOwner());

                // This pause, while holding token1, is the window in which the other contender
                // takes token2, setting up the crossed wait.
                Thread.sleep(delayBeforeLock2);
                
                // acquire lock
                syncManager.acquireSync(lockToken2, false,
                                        lockWaitTimeout, 5000L);

                lock = syncManager.getLock(lockToken2, false);
                Assert.assertNotNull(lock);
                Assert.assertEquals("I should own this lock",
                             Thread.currentThread(), lock.getOwner());

                // Holding both tokens for this long makes the other contender's wait measurable in
                // the test's total elapsed time.
                Thread.sleep(delayDuringLock2);
            } catch (Throwable th) {
                // The deadlock test checks only contender1's caught exception; contender2's is
                // never read.
                caughtException = th;
            } finally {
                // Releases token2 before token1, the reverse of acquisition order, and runs even
                // when an acquire or assertion failed.
                syncManager.releaseSync(lockToken2, false);
                syncManager.releaseSync(lockToken1, false);
                synchronized (finishToken) {
                    finished = true;
                    finishToken.notify();
                }
            }
        }

        /**
         * Null unless run caught something, which includes failed ownership assertions.
         */
        public Throwable getCaughtException() {
            return caughtException;
        }

        /**
         * Same missed-notify guard as Contender.waitFor: the flag is tested under the monitor
         * before waiting.
         */
        public void waitFor() {
            // wait for it to finish.  we check for the finished flag so we
            // won't wait if it has already run to completion.
            synchronized (finishToken) {
            if (!finished) {
                try {
                    finishToken.wait();
                } catch (InterruptedException ignore) {
                    // ignore
                }
            }
            }
        }

    }



    /**
     * Test Nested Lock of Same Thread
     */
    public void testSync_LockNesting() throws Exception {
        // set up a common token
        Object lockToken = new Serializable() {};

        // This test runs entirely on the test thread, using the two-argument acquireSync, which
        // takes no timeouts.
        assertNotNull(syncManager);

        Lock lock;

        // acquire lock
        syncManager.acquireSync(lockToken, false);

        // A fresh acquire by the owning thread creates the entry at nest level 1 with this thread
        // as owner.
        lock = syncManager.getLock(lockToken, false);
        assertNotNull(lock);
        assertEquals("nestLevel", 1, lock.getNestLevel());
        assertEquals("thread owner", Thread.currentThread(), lock.getOwner());

        // second lock request in same thread
        syncManager.acquireSync(lockToken, false);

        lock = syncManager.getLock(lockToken, false);
        assertNotNull(lock);
        // A second acquire by the owner does not block; it raises the nest level from 1 to 2.
        assertEquals("nestLevel", 2, lock.getNestLevel());
        assertEquals("thread owner", Thread.currentThread(), lock.getOwner());

        // first release request in same thread
        syncManager.releaseSync(lockToken, false);

        lock = syncManager.getLock(lockToken, false);
        assertNotNull(lock);
        // One release undoes one acquire: the level drops from 2 to 1 and the lock stays owned.
        assertEquals("nestLevel", 1, lock.getNestLevel());
        assertEquals("thread owner", Thread.currentThread(), lock.getOwner());

        // second release request in same thread
        syncManager.releaseSync(lockToken, false);

        lock = syncManager.getLock(lockToken, false);
        // The release that brings the level to zero removes the entry, so getLock finds nothing
        // for the token.
        assertNull(lock);
    }



    /**
     * Test Concurrent Locks with Contention.
     */
    public void testSync_Contending_NoTimeout() throws Exception {
        // set up a common token
        Object lockToken = new Serializable() {};

        // contender1 locks at once and holds for 250 ms; contender2 starts trying after 10 ms and
        // holds for 0 ms, so it must wait for contender1's release.
        SyncManagerTest.Contender contender1 =
            new SyncManagerTest.Contender(lockToken, 0L, 250L);
        SyncManagerTest.Contender contender2 =
            new SyncManagerTest.Contender(lockToken, 10L, 0L);

        // start up thread 1
        new Thread(contender1).start();

        // start up thread 2
        new Thread(contender2).start();

        // wait for threads to finish
        contender1.waitFor();
        // Both threads have signalled completion past this point, so their lock-wait results are
        // final.
        contender2.waitFor();

        // check results
        UserContextEJB3ServerInterceptorTest.assertEquals("Thread 1 should acquire without waiting and hold the lock",
                     0L, contender1.getLockWaitTime(), 50L);
        assertFalse("Lock stolen", contender1.isMyLockStolen());
        // Expected about 250 ms: contender2 begins waiting at about 10 ms and gets the lock when
        // contender1 releases at about 250 ms, a wait near 240 ms.
        UserContextEJB3ServerInterceptorTest.assertEquals("Thread 2 should acquire after waiting for lock release",
                     250L, contender2.getLockWaitTime(), 50L);
        assertFalse("Lock stolen", contender2.isMyLockStolen());
        // After both releases the entry must be gone, as in the nesting test where the last
        // release removes it.
        Lock lock = syncManager.getLock(lockToken, false);
        assertNull("lock should be removed from map", lock);
        assertTrue("Lock management failed", contender1.isSuccess());
        assertTrue("Lock management failed", contender2.isSuccess());
        lock = syncManager.getLock(lockToken, false);
        assertNull(lock);
    }



    /**
     * Test Concurrent Locks with Contention.
     */
    public void testSync_LockWaitTimeout() throws Exception {
        // set up a common token
        Object lockToken = new Serializable() {};

        // contender1 uses the default 5000 ms timeouts and holds the token for 500 ms.
        SyncManagerTest.Contender contender1 =
            new SyncManagerTest.Contender(lockToken, 0L, 500L);
        // contender2 waits at most 250 ms and holds for 500 ms, so its wait timeout expires long
        // before contender1 lets go.
        SyncManagerTest.Contender contender2 =
            new SyncManagerTest.Contender(lockToken, 20L, 500L, 250L, 0L, false);

        // marker taken before the threads start; the second thread's lock
        // acquisition time is measured from here
        long startTime = System.currentTimeMillis();
        // start up thread 1
        contender1.start(0L);
        // start up thread 2
        contender2.start(20L);

        // wait for threads to finish
        contender1.waitFor();
        contender2.waitFor();

        assertTrue("Thread should succeed", contender1.isSuccess());
        assertTrue("Thread should succeed after proceeding through a timeout",
                   contender2.isSuccess());
        assertNull("should not have any exception", contender2.getCaughtException());
        // Trace: start(20) delays on this thread for 20 ms, contender2 sleeps another 20 ms, then
        // waits the 250 ms timeout, so it acquires at about 20 + 20 + 250 = 290 ms after
        // startTime. The test expects acquireSync to return then and contender2 to pass the owner
        // and nest-level checks while contender1 is still sleeping.
        UserContextEJB3ServerInterceptorTest.assertEquals("should have waited and then run",
                     290L,
                     contender2.getLockAcquiredTime() - startTime, 50L);
        
        // By the time both waitFor calls return, both threads have released, and no entry may
        // remain.
        Lock lock = syncManager.getLock(lockToken, false);
        assertNull(lock);
    }



    /**
     * Checks that by-reference and by-value requests for the same object create separate locks,
     * and that by-value matching uses hashCode plus equals rather than the object's identity hash.
     */
    public void testSync_ByReferenceOrValue() throws Exception {
        // create a token
        FakeToken token = new FakeToken(2, 2);

        Lock lock;
        Lock lock2;

        // acquire the lock without compare by value
        syncManager.acquireSync(token, false);
        // The lookup flag must match the one used to acquire; a by-reference lock is found with
        // false.
        lock = syncManager.getLock(token, false);
        assertNotNull(lock);
        assertEquals("nestLevel", 1, lock.getNestLevel());
        assertEquals("thread owner", Thread.currentThread(), lock.getOwner());
        // get a lock by value and make sure it isn't there
        lock2 = syncManager.getLock(token, true);
        assertNull(lock2);

        // acquire the lock with compare by value
        syncManager.acquireSync(token, true);
        // the by-reference lock should not be bumped...
        assertEquals("nestLevel (shouldn't bump)", 1, lock.getNestLevel());
        // The by-value acquire left the earlier by-reference lock at level 1, as the line above
        // checks, while creating a second entry.
        assertEquals("thread owner", Thread.currentThread(), lock.getOwner());
        // but there should be another, this one compared by value
        lock2 = syncManager.getLock(token, true);
        assertNotNull(lock2);
        assertEquals("nestLevel", 1, lock2.getNestLevel());
        assertEquals("thread owner", Thread.currentThread(), lock2.getOwner());

        // acquire an unrelated token by value
        syncManager.acquireSync(new String("to"), true);
        // Taking an unrelated by-value lock on a String does not change the nest level of the
        // FakeToken's by-value lock.
        lock2 = syncManager.getLock(token, true);
        // should have same nest level
        assertEquals("nestLevel", 1, lock2.getNestLevel());

        // create 2 tokens to further test...
        FakeToken token1 = new FakeToken(2, 3);
        // token1 and token2 both have hash code 2 but values 3 and 4, so FakeToken.equals reports
        // them different.
        FakeToken token2 = new FakeToken(2, 4);
        // acquire lock with compare by value
        syncManager.acquireSync(token1, true);
        lock = syncManager.getLock(token1, true);
        assertNotNull(lock);
        assertEquals("nestLevel", 1, lock.getNestLevel());
        // acquire another with same hash code
        syncManager.acquireSync(token2, true);
        // A hash collision with an unequal value produces a second lock at level 1, not a nested
        // acquire of token1's lock.
        lock = syncManager.getLock(token2, true);
        assertNotNull(lock);
        assertEquals("nestLevel", 1, lock.getNestLevel());

        // create 2 tokens and manipulate to determine if we're keying on the
        // identityHashCode and not the hashCode
        FakeToken token3 = new FakeToken(3, 3);
        // token4's hash code equals token3's identity hash code, and both have value 3, so they
        // are equal by value.
        FakeToken token4 =
            new FakeToken( System.identityHashCode(token3), 3);
        syncManager.acquireSync(token4, true);
        // token4 was locked by value, yet a by-reference lookup for token3 finds nothing, showing
        // that by-reference entries do not match an object whose hashCode equals token3's identity
        // hash.
        lock = syncManager.getLock(token3, false);
        assertNull(lock);
    }



    /**
     * Token whose hashCode and equality are set independently: two instances with the same hash
     * code but different values collide without being equal, while equal values with different
     * hash codes would be equal.
     */
    private static final class FakeToken {
        private int hashCode;
        private int value;
        public FakeToken(int hashCode, int value) {
            this.hashCode = hashCode;
            this.value = value;
        }
        /**
         * Returns the constructor's number unchanged, which lets a test force a chosen collision.
         */
        public int hashCode() {
            return hashCode;
        }
        /**
         * Equality looks only at value; the hash code plays no part, so FakeToken(2,3) and
         * FakeToken(9,3) are equal.
         */
        public boolean equals(Object obj) {
            return ((SyncManagerTest.FakeToken)obj).value == value;
        }
    }



    /**
     * Test Concurrent Locks with Contention where the second thread steals
     * the lock right away because the first thread's hold has already
     * expired.  This one is really brittle to timing.
     */
    public void testSync_Contending_SecondThreadStealsExpiredLockImmediately() throws Exception {
        // contender1 locks at 0 with a 250 ms hold timeout but sleeps 500 ms; contender2 starts
        // trying at 300 ms, when contender1's hold has already lapsed, so contender2 is expected
        // to get the lock without waiting.
        Object lockToken = new Serializable() {};
        SyncManagerTest.Contender contender1 =
            new SyncManagerTest.Contender(lockToken, 0L, 500L, 0L,
                                          250L, false);
        SyncManagerTest.Contender contender2 =
            new SyncManagerTest.Contender(lockToken, 300L, 0L);

        // do the test
        new Thread(contender1).start();
        new Thread(contender2).start();
        contender1.waitFor();
        contender2.waitFor();

        // verify results
        assertTrue("We don't fail if another thread steals the lock away", contender1.isSuccess());
        // contender1 still passes, since its checks ran before the takeover, but its release at
        // about 500 ms returns false, which records the stolen lock.
        assertEquals("Lock stolen", true, contender1.isMyLockStolen());
        assertTrue("Should steal the lock and succeed", contender2.isSuccess());
        assertEquals("Lock stolen", false, contender2.isMyLockStolen());
        UserContextEJB3ServerInterceptorTest.assertEquals("Thread one should complete", 0L, contender1.getLockWaitTime(), 50L);
        // Expected wait is about 0 ms because the 250 ms hold timeout had already passed when
        // contender2 asked at 300 ms.
        UserContextEJB3ServerInterceptorTest.assertEquals("Thread two should steal after thread one times out",
                     0L, contender2.getLockWaitTime(), 50L);

        Lock lock = syncManager.getLock(lockToken, false);
        assertNull(lock);
    }



    /**
     * Test Concurrent Locks with Contention where the second thread waits and
     * steals the lock once the first thread's hold expires.  This one is
     * really brittle to timing.
     */
    public void testSync_Contending_SecondThreadStealsExpiredLockLater() throws Exception {
        // Same setup as the previous test, except contender2 starts trying after 20 ms, while
        // contender1's 250 ms hold is still valid, so contender2 has to wait for it to lapse.
        Object lockToken = new Serializable() {};
        SyncManagerTest.Contender contender1 =
            new SyncManagerTest.Contender(lockToken, 0L, 500L, 0L,
                                          250L, false);
        SyncManagerTest.Contender contender2 =
            new SyncManagerTest.Contender(lockToken, 20L, 0L);

        // do the test
        new Thread(contender1).start();
        new Thread(contender2).start();
        contender1.waitFor();
        contender2.waitFor();

        // verify results
        assertTrue("We don't fail if another thread steals the lock away", contender1.isSuccess());
        assertEquals("Lock stolen", true, contender1.isMyLockStolen());
        assertTrue("Should steal the lock and succeed", contender2.isSuccess());
        assertEquals("Lock stolen", false, contender2.isMyLockStolen());
        UserContextEJB3ServerInterceptorTest.assertEquals("Thread one should complete", 0L, contender1.getLockWaitTime(), 50L);
        // contender2 waits from about 20 ms until the hold lapses at about 250 ms, roughly 230 ms,
        // accepted as about 250.
        UserContextEJB3ServerInterceptorTest.assertEquals("Thread two should steal after thread one times out",
                     250L, contender2.getLockWaitTime(), 50L);

        Lock lock = syncManager.getLock(lockToken, false);
        assertNull(lock);
    }



    /**
     * Stress test with many threads repeatedly contending for the same lock.
     */
    public void testSync_Stress() throws Exception {
        Object lockToken = new Serializable() {};
        
        // Twenty threads, each looping through 10 ms before and 10 ms inside the lock with 5000 ms
        // timeouts, so they queue on one token for the whole test time.
        int numThreads = 20;
        long testTime = 1000L;

        SyncManagerTest.Contender[] contenders = new SyncManagerTest.Contender[numThreads];
        for (int i = 0; i < numThreads; i++) {
            // The true loop flag keeps each contender running until stopAndwaitFor, so the lock is
            // contended for the full 1000 ms.
            contenders[i] =
                new SyncManagerTest.Contender(lockToken, 10L, 10L,
                                              5000L, 5000L, true);
            new Thread(contenders[i]).start();
        }

        // wait an amount of time then stop them and wait on the result
        Thread.sleep(testTime);
        // The loop totals are collected only after each thread has finished; only the error total
        // is asserted.
        int totalLoopCount = 0;
        int totalErrorCount = 0;
        for (int i = 0; i < numThreads; i++) {
            // Stops and waits on one thread at a time; the others keep contending until their own
            // turn.
            contenders[i].stopAndwaitFor();
            totalLoopCount += contenders[i].getActualLoopCount();
            totalErrorCount += contenders[i].getErrorCount();
        }

        // Any pass that failed while still running makes the test fail; errors after the stop
        // request are not counted by Contender.
        assertEquals("errorCount", 0, totalErrorCount);
        Lock lock = syncManager.getLock(lockToken, false);
        assertNull(lock);
    }



    /**
     * Test Concurrent Locks with Contention (with a simple deadlock).  This
     * one is really brittle to timing.
     */
    public void testSync_Contending_SimpleDeadLock() throws Exception {
        // Two separate tokens, acquired by the two contenders in opposite order.
        Object lockToken1 = new Serializable() {};
        Object lockToken2 = new Serializable() {};
        // contender1: takes token1 at once, asks for token2 after 200 ms with a 400 ms wait
        // timeout, then holds both for 500 ms.
        SyncManagerTest.DeadlockContender contender1 =
            new SyncManagerTest.DeadlockContender(lockToken1, lockToken2,
                                                  0L, 200L,
                                                  500L,
                                                  400L);
        // contender2: takes token2 after 100 ms, asks for token1 200 ms later with a 1000 ms wait
        // timeout, so at about 300 ms each thread waits on a token the other holds.
        SyncManagerTest.DeadlockContender contender2 =
            new SyncManagerTest.DeadlockContender(lockToken2, lockToken1,
                                                  100L,
                                                  200L,
                                                  500L,
                                                  1000L);

        // run the test
        new Thread(contender1).start();
        new Thread(contender2).start();
        // The clock starts after both threads are launched, so their start-up time is not
        // measured.
        long startTime = System.currentTimeMillis();
        contender1.waitFor();
        contender2.waitFor();
        long stopTime = System.currentTimeMillis();

        // verify the results
        Throwable th = contender1.getCaughtException();
        assertNull("should not blow an exception", th);
        // The test expects the crossed wait to be broken by a timeout rather than hang, with the
        // whole run finishing in about 1600 ms and contender1 recording no exception.
        UserContextEJB3ServerInterceptorTest.assertEquals("should not deadlock but should delay for timeout",
                     1600L,
                     stopTime - startTime, 50L);
        Lock lock = syncManager.getLock(lockToken1, false);
        assertNull(lock);
        lock = syncManager.getLock(lockToken2, false);
        assertNull(lock);
    }



    /**
     * Test Concurrent Locks with Contention amongst multiple (3)
     * threads. This one is really brittle to timing.
     */
    public void testSync_Contending_MultipleThreads() throws Exception {
        Object lockToken = new Serializable() {};
        // contender1 takes the lock at once and holds it for 200 ms, well inside its 300 ms hold
        // timeout, so no one steals it.
        SyncManagerTest.Contender contender1 =
            new SyncManagerTest.Contender(lockToken, 0L, 200L,
                                          5000L,
                                          300L, false);
        // contender2 and contender3 are identical: both ask after 50 ms, wait up to 700 ms and
        // hold for 200 ms, inside their 400 ms hold timeout.
        SyncManagerTest.Contender contender2 =
            new SyncManagerTest.Contender(lockToken, 50L,
                                          200L,
                                          700L,
                                          400L, false);
        SyncManagerTest.Contender contender3 =
            new SyncManagerTest.Contender(lockToken, 50L,
                                          200L,
                                          700L,
                                          400L, false);

        // run the test
        new Thread(contender1).start();
        new Thread(contender2).start();
        new Thread(contender3).start();

        // wait for all 3 then determine how long it took
        long startTime = System.currentTimeMillis();
        contender1.waitFor();
        contender2.waitFor();
        contender3.waitFor();
        // Trace: contender1 releases at about 200 ms; the first waiter holds until about 400 ms,
        // the second until about 600 ms, which is the expected total.
        long elapsedTime = System.currentTimeMillis() - startTime;

        // verify the results
        UserContextEJB3ServerInterceptorTest.assertEquals("Total elapsed",
                     600L,
                     elapsedTime, 50L);
        // All three must pass: each waiter gets the lock within its 700 ms limit, the later one
        // after about 350 ms.
        assertTrue("Failed 1", contender1.isSuccess());
        assertTrue("Failed 2", contender2.isSuccess());
        assertTrue("Failed 3", contender3.isSuccess());
        UserContextEJB3ServerInterceptorTest.assertEquals("wait time 1", 0L, contender1.getLockWaitTime(), 50L);
        // unpredictable which thread will start next
        if (contender2.getLockAcquiredTime() < contender3.getLockAcquiredTime()) {
            // The waiter that got the lock first waited from about 50 ms to about 200 ms, so about
            // 150 ms; the other waited from about 50 ms to about 400 ms, so about 350 ms. The
            // branch above picks which is which by acquire time.
            UserContextEJB3ServerInterceptorTest.assertEquals("wait time 2", 150L, contender2.getLockWaitTime(), 50L);
            UserContextEJB3ServerInterceptorTest.assertEquals("wait time 3", 350L, contender3.getLockWaitTime(), 50L);
        } else {
            UserContextEJB3ServerInterceptorTest.assertEquals("wait time 2", 150L, contender3.getLockWaitTime(), 50L);
            UserContextEJB3ServerInterceptorTest.assertEquals("wait time 3", 350L, contender2.getLockWaitTime(), 50L);
        }
    }



    /**
     * Test Release by non-lock-owning thread
     */
    public void testSync_releaseSync_NotMyLock() throws Exception {
        // The test thread takes the lock by reference, then lets another thread attempt the
        // release.
        Object lockToken = new Serializable() {};

        // acquire the lock in this thread
        syncManager.acquireSync(lockToken, false);

        // start up another thread and have it try to release the lock
        LockRelease release = new LockRelease(lockToken);
        // LockRelease calls releaseSync from a thread that does not own the lock.
        new Thread(release).start();
        // Gives the releasing thread time to run; if it has not returned within 100 ms, isSuccess
        // is still false and the assertion fails.
        Thread.sleep(100L);
        assertTrue("should not release lock but not fail neither", release.isSuccess());

        // check the lock to make sure its still there owned by our thread
        Lock lock = syncManager.getLock(lockToken, false);
        assertNotNull(lock);
        // The foreign release must leave the lock in place, still owned by this thread at nest
        // level 1.
        assertEquals("I should still own the lock", Thread.currentThread(), lock.getOwner());
        assertEquals("wrong nestLevel", 1, lock.getNestLevel());
    }



    /**
     * Checks that setSyncMetaData stores the very instance it is given and getSyncMetaData returns
     * it again for the same Method.
     */
    public void testGetAndSetSynchronizedParams_Simple() throws Exception {
        // first make sure it's not there
        Method method =
            this.getClass().getDeclaredMethod("bogusMethod",
                                              new Class[] { Long.class });
        // Nothing has been stored for bogusMethod since setUp, so the lookup gives null rather
        // than a default.
        SyncMetaData vo = syncManager.getSyncMetaData(method);
        assertNull(vo);

        // Arguments are paramIndex, wait timeout, hold timeout and compare-by-value, in the order
        // the getter checks in testBuildSyncMetaData_UsesCache confirm.
        vo = new SyncMetaData(0, 501L, 302L, false);
        syncManager.setSyncMetaData(method, vo);

        SyncMetaData foundVO = syncManager.getSyncMetaData(method);
        assertNotNull(foundVO);
        // Comparing identity hash codes checks that the cache hands back the same object, not an
        // equal copy.
        assertEquals("Should be identical",
                     System.identityHashCode(vo),
                     System.identityHashCode(foundVO));
    }

    /**
     * Reflection target for the metadata tests; getDeclaredMethod finds it by name and its single
     * Long parameter even though it is private.
     */
    private void bogusMethod(Long bogusParam) {
    }


    public void testBuildSyncMetaData_Construction() throws Exception {
        Class clazz = this.getClass();
        Method method =
            clazz.getDeclaredMethod("someMethod0",
                                    new Class[] { Long.class, String.class,
                                                  Double.class });
        // Nothing was stored for this Method beforehand, so the values can only come from the
        // annotation.
        SyncMetaData data = syncManager.buildSyncMetaData(method);
        assertNotNull(data);
        assertEquals("paramIndex", 2, data.getParamIndex());
        assertEquals("lockWaitTime", 666L, data.getLockWaitTimeoutMillis());
        assertEquals("lockHoldMillis", 555L, data.getLockHoldTimeoutMillis());
        assertEquals("compareByValue", true, data.isCompareByValue());
        assertTrue("isSynchronized", data.isSynchronized());
    }

    /**
     * paramIndex 2 points at the third parameter, the Double; each value here matches one
     * assertion in the test above.
     */
    @Synchronized(lockWaitTimeoutMillis = 666,
                  lockHoldTimeoutMillis = 555,
                  compareByValue = true,
                  paramIndex = 2)
    private void someMethod0(Long bogusParam1, String bogusParam2, Double bogusParam3) {
    }


    /**
     * Checks that buildSyncMetaData stores its result, so a later getSyncMetaData returns the same
     * instance.
     */
    public void testBuildSyncMetaData_CachesResult() throws Exception {
        Class clazz = this.getClass();
        Method method =
            clazz.getDeclaredMethod("someMethod",
                                    new Class[] { Long.class });
        SyncMetaData data = syncManager.buildSyncMetaData(method);
        assertNotNull(data);
        // do a partial check for the really big test
        SyncMetaData cachedData = syncManager.getSyncMetaData(method);
        // getSyncMetaData only reads the cache, so a non-null result shows buildSyncMetaData
        // stored what it built.
        assertNotNull("should be cached", cachedData);
        assertEquals("should be exactly the same",
                     System.identityHashCode(data),
                     System.identityHashCode(cachedData));
        assertTrue("isSynchronized", cachedData.isSynchronized());
    }

    /**
     * Annotation with no attributes; the test checks only that the result counts as synchronized.
     */
    @Synchronized
    private void someMethod(Long bogusParam) {
    }



    /**
     * Checks that buildSyncMetaData prefers an existing cache entry over the method's annotation.
     */
    public void testBuildSyncMetaData_UsesCache() throws Exception {
        Class clazz = this.getClass();
        Method method =
            clazz.getDeclaredMethod("someMethod1",
                                    new Class[] { Long.class });

        // build a meta data explicitly not equal to the defaults and install
        // it into the cache
        SyncMetaData metaData = new SyncMetaData(4, 100L, 101L, true);
        // These values (4, 100, 101, true) differ from the annotation's (0, 150, 250, true), so
        // the assertions show which source was used.
        syncManager.setSyncMetaData(method, metaData);

        // now call the buildSyncMetaData method to try and get it from the
        // cache
        SyncMetaData foundData = syncManager.buildSyncMetaData(method);
        assertNotNull(foundData);
        assertEquals("should be exactly the same",
                     System.identityHashCode(metaData),
                     System.identityHashCode(foundData));
        // paramIndex 4 is beyond the method's single parameter, yet it is returned as stored, so a
        // cached entry is handed back as is.
        assertEquals("paramIndex", 4, foundData.getParamIndex());
        assertEquals("lockWaitTime", 100L, foundData.getLockWaitTimeoutMillis());
        assertEquals("lockHoldMillis", 101L, foundData.getLockHoldTimeoutMillis());
        assertEquals("compareByValue", true, foundData.isCompareByValue());
        assertTrue("isSynchronized", foundData.isSynchronized());
    }

    /**
     * Deliberately different from the cached values in the test above, so using the annotation
     * would fail those assertions.
     */
    @Synchronized(paramIndex = 0,
                  lockWaitTimeoutMillis = 150,
                  lockHoldTimeoutMillis = 250,
                  compareByValue = true)
    private void someMethod1(Long bogusParam) {
    }


    /**
     * A method with no annotation still gets a non-null metadata object, one that reports not
     * synchronized.
     */
    public void testBuildSyncMetaData_IsSynchronized() throws Exception {
        Class clazz = this.getClass();
        Method method =
            clazz.getDeclaredMethod("someMethod2",
                                    new Class[] { Long.class });

        SyncMetaData metaData = syncManager.buildSyncMetaData(method);
        assertNotNull(metaData);
        // Callers can therefore rely on isSynchronized() instead of checking for null.
        assertFalse(metaData.isSynchronized());
    }
    // unsynchronized (no Synchronized annotation)
    private void someMethod2(Long bogusParam) {
    }



    public void testLoadSyncMetatData_NonAnnotatedMethodCanBeOverridden() throws Exception {
        // getMyClassName keeps the class name right if the test class is renamed or moved; the
        // method element sets all four attributes.
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethod\" paramIndex=\"4\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results -- note that the declaredMethod must be the one inside
        // of the xml above for this to work
        Method method =
            this.getClass().getDeclaredMethod("someSimpleMethod",
                                              new Class[] { Long.class, String.class,
                                                            Boolean.class, Integer.class,
                                                            Short.class });
        // The XML entry is enough to make the unannotated method synchronized, with exactly the
        // attribute values given.
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("paramIndex", 4, metaData.getParamIndex());
        assertEquals("lockWaitTimeoutMillis", 302L, metaData.getLockWaitTimeoutMillis());
        assertEquals("lockHoldTimeoutMillis", 504L, metaData.getLockHoldTimeoutMillis());
        assertEquals("compareByValue", true, metaData.isCompareByValue());
        assertEquals("synchronized", true, metaData.isSynchronized());
    }
    // this is NOT annotated with @Synchronized
    public void someSimpleMethod(Long param1, String param2,
                                 Boolean param3, Integer param4,
                                 Short param5) {
    }



    /**
     * A method element with no attributes is expected to take the manager's static default
     * timeouts at load time, with paramIndex 0 and compareByValue false.
     */
    public void testLoadSyncMetatData_AnnotatedGetsDefaults() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethodGetsDefaults\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // The defaults are static, so they are saved first and restored in finally to keep the
        // changed values out of later tests.
        long origHoldTimeMillis = SyncManager.getDefaultHoldTimeoutMillis();
        long origWaitTimeMillis = SyncManager.getDefaultWaitTimeoutMillis();

        // The restore in finally runs even if an assertion below fails.
        try {
            // set up some values for the defaults
            SyncManager.setDefaultHoldTimeoutMillis(123L);
            SyncManager.setDefaultWaitTimeoutMillis(321L);

            // call the load
            syncManager.loadSyncMetaData(new StringReader(xml));

            // verify results -- note that the declaredMethod must be the one inside
            // of the xml above for this to work
            Method method =
                this.getClass().getDeclaredMethod("someSimpleMethodGetsDefaults",
                                                  new Class[] { Long.class });
            SyncMetaData metaData = syncManager.getSyncMetaData(method);
            assertNotNull(metaData);
            // 321 and 123 are the values just set, so these checks show the defaults are read
            // during loading.
            assertEquals("paramIndex", 0, metaData.getParamIndex());
            assertEquals("lockWaitTimeoutMillis", 321L, metaData.getLockWaitTimeoutMillis());
            assertEquals("lockHoldTimeoutMillis", 123L, metaData.getLockHoldTimeoutMillis());
            assertEquals("compareByValue", false, metaData.isCompareByValue());
            assertEquals("synchronized", true, metaData.isSynchronized());
        } finally {
            // Restores in the same pair as they were changed above.
            SyncManager.setDefaultHoldTimeoutMillis(origHoldTimeMillis);
            SyncManager.setDefaultWaitTimeoutMillis(origWaitTimeMillis);
        }
    }
    // this is NOT annotated with @Synchronized
    public void someSimpleMethodGetsDefaults(Long param1) {
    }



    public void testLoadSyncMetatData_MethodCanDisableSynchronization() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethodAnnotated\" synchronized=\"false\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results
        Method method =
            this.getClass().getDeclaredMethod("someSimpleMethodAnnotated",
                                              new Class[] { Long.class });
        // buildSyncMetaData is used here on purpose: it returns the entry loaded from XML ahead of
        // the annotation, as testBuildSyncMetaData_UsesCache shows.
        SyncMetaData metaData = syncManager.buildSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("synchronized", false, metaData.isSynchronized());
    }
    // this IS annotated with @Synchronized
    @Synchronized
    public void someSimpleMethodAnnotated(Long param1) {
    }



    /**
     * The first class block names a class that does not exist; the test expects its methods to be
     * skipped while the second block still loads.
     */
    public void testLoadSyncMetatData_InvalidBeanName() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"com.lanvalix.fsc.jbosshelper.sync.BogusBean\">\n" +
            "    <method name=\"method1\" paramIndex=\"4\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "    <method name=\"method2\" paramIndex=\"4\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethod1\" paramIndex=\"4\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results
        assertEquals("elements in syncMetaDataCache", 1, syncManager.getSyncMetaDataCacheSize());
        // paramIndex 4 selects the fifth parameter, the Double; the single cache entry is this
        // method's.
        Method method =
            this.getClass().getDeclaredMethod("someSimpleMethod1",
                                              new Class[] { String.class, Long.class,
                                                            Boolean.class, Integer.class,
                                                            Double.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be synchronized", true, metaData.isSynchronized());
    }
    // this is NOT annotated with @Synchronized
    public void someSimpleMethod1(String param1, Long param2,
                                  Boolean param3, Integer param4,
                                  Double param5) {
    }
    // we need 1 more method to insure test is testing what it thinks it is
    // testing.
    public void someSimpleMethod2(String param1, Long param2,
                                  Boolean param3, Integer param4,
                                  Double param5) {
    }



    /**
     * The test expects only someSimpleMethod3 to end up in the cache from this document, while
     * loading still goes on past the bogusMethod entry.
     */
    public void testLoadSyncMetatData_InvalidMethodName() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"bogusMethod\" paramIndex=\"4\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "    <method name=\"someSimpleMethod3\" paramIndex=\"1\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results
        assertEquals("elements in syncMetaDataCache", 1, syncManager.getSyncMetaDataCacheSize());
        // paramIndex 1 selects the String parameter.
        Method method =
            this.getClass().getDeclaredMethod("someSimpleMethod3",
                                              new Class[] { Long.class,  String.class  });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertTrue("should be synchronized", metaData.isSynchronized());
    }
    // this is NOT annotated with @Synchronized
    public void someSimpleMethod3(Long param1, String param2) {
    }



    /**
     * One XML entry named duplicateMethod is expected to cover both overloads, giving two cache
     * entries.
     */
    public void testLoadSyncMetatData_OverrideAllOverloadedMethods() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"duplicateMethod\" paramIndex=\"0\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results
        assertEquals("elements in syncMetaDataCache", 2, syncManager.getSyncMetaDataCacheSize());
        // Each overload is looked up by its own parameter type; both must carry the loaded
        // metadata.
        Method method =
            this.getClass().getDeclaredMethod("duplicateMethod",
                                              new Class[] { Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertTrue("should be synchronized", metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("duplicateMethod",
                                              new Class[] { String.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertTrue("should be synchronized", metaData.isSynchronized());
    }
    // this is NOT annotated with @Synchronized
    public void duplicateMethod(Long param1) {
    }
    // this is NOT annotated with @Synchronized
    public void duplicateMethod(String param1) {
    }



    /**
     * Two method elements in one class block produce two cache entries, each keeping its own
     * attribute values.
     */
    public void testLoadSyncMetatData_MultipleMethods_SameBean() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethod1\" paramIndex=\"4\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "    <method name=\"someSimpleMethod2\" paramIndex=\"3\" " +
                  "lockWaitTimeoutMillis=\"100\" lockHoldTimeoutMillis=\"101\" " +
                  "compareByValue=\"false\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results -- note that the declaredMethod must be the one inside
        // of the xml above for this to work
        assertEquals("elements in syncMetaDataCache", 2, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("someSimpleMethod1",
                                              new Class[] { String.class,  Long.class,
                                                            Boolean.class, Integer.class,
                                                            Double.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("paramIndex", 4, metaData.getParamIndex());
        assertEquals("lockWaitTimeoutMillis", 302L, metaData.getLockWaitTimeoutMillis());
        assertEquals("lockHoldTimeoutMillis", 504L, metaData.getLockHoldTimeoutMillis());
        assertEquals("compareByValue", true, metaData.isCompareByValue());
        assertEquals("synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("someSimpleMethod2",
                                              new Class[] { String.class,  Long.class,
                                                            Boolean.class, Integer.class,
                                                            Double.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("paramIndex", 3, metaData.getParamIndex());
        assertEquals("lockWaitTimeoutMillis", 100L, metaData.getLockWaitTimeoutMillis());
        assertEquals("lockHoldTimeoutMillis", 101L, metaData.getLockHoldTimeoutMillis());
        assertEquals("compareByValue", false, metaData.isCompareByValue());
        assertEquals("synchronized", true, metaData.isSynchronized());
    }


    /**
     * The same method is configured in two blocks for the same class; the second block's values
     * replace the first's, leaving one cache entry.
     */
    public void testLoadSyncMetatData_DuplicateMethodName_LastOneWins() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"duplicateMethodName\" paramIndex=\"3\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"duplicateMethodName\" paramIndex=\"2\" " +
                  "lockWaitTimeoutMillis=\"102\" lockHoldTimeoutMillis=\"404\" " +
                  "compareByValue=\"false\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results -- note that the declaredMethod must be the one inside
        // of the xml above for this to work
        assertEquals("elements in syncMetaDataCache", 1, syncManager.getSyncMetaDataCacheSize());
        // Expected values 2, 102, 404 and false come from the second block, not the first block's
        // 3, 302, 504 and true.
        Method method =
            this.getClass().getDeclaredMethod("duplicateMethodName",
                                              new Class[] { Long.class,  String.class,
                                                            Boolean.class, Integer.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("paramIndex", 2, metaData.getParamIndex());
        assertEquals("lockWaitTimeoutMillis", 102L, metaData.getLockWaitTimeoutMillis());
        assertEquals("lockHoldTimeoutMillis", 404L, metaData.getLockHoldTimeoutMillis());
        assertEquals("compareByValue", false, metaData.isCompareByValue());
        assertEquals("synchronized", true, metaData.isSynchronized());
    }
    // this is NOT annotated with @Synchronized
    public void duplicateMethodName(Long param1,  String param2,
                                    Boolean param3, Integer param4) {
    }



    /**
     * Two class blocks for the same class add up: each contributes its own method, giving two
     * entries.
     */
    public void testLoadSyncMetatData_MultipleBeanReferences() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"multipleRef1\" paramIndex=\"0\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"multipleRef2\" paramIndex=\"0\" " +
                  "lockWaitTimeoutMillis=\"302\" lockHoldTimeoutMillis=\"504\" " +
                  "compareByValue=\"true\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // verify results -- note that the declaredMethod must be the one inside
        // of the xml above for this to work
        assertEquals("elements in syncMetaDataCache", 2, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("multipleRef1",
                                              new Class[] { Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("multipleRef2",
                                              new Class[] { Long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("synchronized", true, metaData.isSynchronized());
    }
    // this is NOT annotated with @Synchronized
    public void multipleRef1(Long bogusParam){
    }
    // this is NOT annotated with @Synchronized
    public void multipleRef2(Long bogusParam){
    }



    public void testLoadSyncMetatData_MalformedXML() throws Exception {
        // The second block's closing tag lacks its '>'; the test expects the two methods before
        // the break to load and someSimpleMethod3 not to.
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethod\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethod1\"/>\n" +
            "  </class\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"someSimpleMethod3\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // Two entries: someSimpleMethod and someSimpleMethod1 only.
        assertEquals("elements in syncMetaDataCache", 2, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("someSimpleMethod",
                                              new Class[] { Long.class, String.class,
                                                            Boolean.class, Integer.class,
                                                            Short.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("someSimpleMethod1",
                                              new Class[] { String.class,  Long.class,
                                                            Boolean.class, Integer.class,
                                                            Double.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be synchronized", true, metaData.isSynchronized());
    }



    /**
     * A negative index, an index past the last parameter, and a non-numeric index are each
     * expected to be cached as the shared SyncMetaData.UNSYNCHRONIZED value, while the valid entry
     * loads normally; four entries in all.
     */
    public void testLoadSyncMetatData_InvalidParamIndex() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidParamIndexMethod\" paramIndex=\"-1\"/>\n" +
            "    <method name=\"invalidParamIndexMethod1\" paramIndex=\"2\"/>\n" +
            "    <method name=\"invalidParamIndexMethod2\" paramIndex=\"abc\"/>\n" +
            "    <method name=\"validParamIndexMethod\" paramIndex=\"1\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 4, syncManager.getSyncMetaDataCacheSize());
        // paramIndex 1 is the Long, the last of two parameters, so it is in range.
        Method method =
            this.getClass().getDeclaredMethod("validParamIndexMethod",
                                              new Class[] { String.class, Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("paramIndex", 1, metaData.getParamIndex());
        assertEquals("should be synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod",
                                              new Class[] { Long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        // Identity is checked against the shared constant, so a fresh unsynchronized object would
        // not pass.
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));

        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod1",
                                              new Class[] { String.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));

        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod2",
                                              new Class[] { Integer.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));
    }
    // this is NOT annotated with @Synchronized
    public void invalidParamIndexMethod(Long param1) {}
    // this is NOT annotated with @Synchronized
    public void invalidParamIndexMethod1(String param1) {}
    // this is NOT annotated with @Synchronized
    public void invalidParamIndexMethod2(Integer param1) {}
    // this is NOT annotated with @Synchronized
    public void validParamIndexMethod(String param1, Long param2) {}



    /**
     * One XML entry covers both overloads; the one whose lock parameter is a primitive long is
     * cached as not synchronized, and the Long one as synchronized.
     */
    public void testLoadSyncMetatData_PrimitiveParamNotSynchronized() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"primitiveTestMethod\" paramIndex=\"0\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 2, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("primitiveTestMethod",
                                              new Class[] { Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("primitiveTestMethod",
                                              new Class[] { long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        // The long.class lookup finds the primitive overload, which cannot serve as a lock token.
        assertEquals("should not be synchronized", false, metaData.isSynchronized());
    }

    // this is NOT annotated with @Synchronized
    public void primitiveTestMethod(long param) {}
    // this is NOT annotated with @Synchronized
    public void primitiveTestMethod(Long param) {}



    /**
     * Non-numeric and negative wait timeouts are expected to produce UNSYNCHRONIZED entries; only
     * the value 10 is taken as given. Three entries in all.
     */
    public void testLoadSyncMetatData_InvalidWaitTimeoutMillis() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidParamIndexMethod\" lockWaitTimeoutMillis=\"abc\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidParamIndexMethod1\" lockWaitTimeoutMillis=\"-1\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"validParamIndexMethod\" lockWaitTimeoutMillis=\"10\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 3, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("validParamIndexMethod",
                                              new Class[] { String.class, Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("lockWaitTimeoutMillis", 10L, metaData.getLockWaitTimeoutMillis());
        assertEquals("should be synchronized", true, metaData.isSynchronized());

        // invalidParamIndexMethod is reused here only as a target; its paramIndex is left at the
        // default, and only the wait timeout is bad.
        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod",
                                              new Class[] { Long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));

        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod1",
                                              new Class[] { String.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));
    }



    /**
     * Same cases as the wait-timeout test, applied to lockHoldTimeoutMillis: "abc" and "-1" are
     * expected to give UNSYNCHRONIZED, and 10 is kept.
     */
    public void testLoadSyncMetatData_InvalidHoldTimeoutMillis() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidParamIndexMethod\" lockHoldTimeoutMillis=\"abc\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidParamIndexMethod1\" lockHoldTimeoutMillis=\"-1\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"validParamIndexMethod\" lockHoldTimeoutMillis=\"10\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 3, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("validParamIndexMethod",
                                              new Class[] { String.class, Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("lockHoldTimeoutMillis", 10L, metaData.getLockHoldTimeoutMillis());
        assertEquals("should be synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod",
                                              new Class[] { Long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));

        method =
            this.getClass().getDeclaredMethod("invalidParamIndexMethod1",
                                              new Class[] { String.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));
    }



    /**
     * "abc" is expected to make the entry UNSYNCHRONIZED, while "True" with a capital letter is
     * still read as true.
     */
    public void testLoadSyncMetatData_InvalidCompareByValue() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidMethod\" compareByValue=\"abc\"/>\n" +
            "    <method name=\"validMethod1\" compareByValue=\"True\"/>\n" +
            "    <method name=\"validMethod2\" compareByValue=\"false\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 3, syncManager.getSyncMetaDataCacheSize());
        // validMethod1 takes a String, so its lookup uses String.class.
        Method method =
            this.getClass().getDeclaredMethod("validMethod1",
                                              new Class[] { String.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("compareByValue", true, metaData.isCompareByValue());
        assertEquals("should be synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("validMethod2",
                                              new Class[] { Long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("compareByValue", false, metaData.isCompareByValue());

        method =
            this.getClass().getDeclaredMethod("invalidMethod",
                                              new Class[] { Integer.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));
    }



    /**
     * Same pattern for the synchronized attribute: "True" reads as true, "false" as false, and
     * "abc" gives the UNSYNCHRONIZED constant.
     */
    public void testLoadSyncMetatData_InvalidSynchronized() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"invalidMethod\" synchronized=\"abc\"/>\n" +
            "    <method name=\"validMethod1\" synchronized=\"True\"/>\n" +
            "    <method name=\"validMethod2\" synchronized=\"false\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 3, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("validMethod1",
                                              new Class[] { String.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("synchronized", true, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("validMethod2",
                                              new Class[] { Long.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("synchronized", false, metaData.isSynchronized());

        method =
            this.getClass().getDeclaredMethod("invalidMethod",
                                              new Class[] { Integer.class });
        metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be unsynchronized",
                     System.identityHashCode(SyncMetaData.UNSYNCHRONIZED),
                     System.identityHashCode(metaData));
    }



    /**
     * A method element with no name, an empty name, or a name of only spaces is expected to be
     * skipped without adding an entry, leaving just validMethod1.
     */
    public void testLoadSyncMetatData_MethodNameIsRequired() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method/>\n" +
            "    <method name=\"\"/>\n" +
            "    <method name=\"   \"/>\n" +
            "    <method name=\"validMethod1\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 1, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("validMethod1",
                                              new Class[] { String.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be synchronized", true, metaData.isSynchronized());
    }

    // this is NOT annotated with @Synchronized
    public void validMethod1(String param1) {}



    /**
     * Class blocks with a missing, empty or blank name are skipped along with their methods, even
     * though validMethod1 exists; only validMethod2 from the named block is cached.
     */
    public void testLoadSyncMetatData_ClassNameIsRequired() throws Exception {
        String xml =
            "<classes>\n" +
            "  <class>\n" +
            "    <method name=\"validMethod1\"/>\n" +
            "  </class>\n" +
            "  <class name=\"\">\n" +
            "    <method name=\"validMethod1\"/>\n" +
            "  </class>\n" +
            "  <class name=\"   \">\n" +
            "    <method name=\"validMethod1\"/>\n" +
            "  </class>\n" +
            "  <class name=\"" + getMyClassName() + "\">\n" +
            "    <method name=\"validMethod2\"/>\n" +
            "  </class>\n" +
            "</classes>\n";

        // call the load
        syncManager.loadSyncMetaData(new StringReader(xml));

        // check the results
        assertEquals("elements in syncMetaDataCache", 1, syncManager.getSyncMetaDataCacheSize());
        Method method =
            this.getClass().getDeclaredMethod("validMethod2",
                                              new Class[] { Long.class });
        SyncMetaData metaData = syncManager.getSyncMetaData(method);
        assertNotNull(metaData);
        assertEquals("should be synchronized", true, metaData.isSynchronized());
    }

    // this is NOT annotated with @Synchronized
    public void validMethod2(Long param1) {}

    // we need 1 more method to insure test is testing what it thinks it is
    // testing.
    public void invalidMethod(Integer param1) {}



    // used to help make the tests less brittle in the face of
    // refactoring and rearranging methods
    public String getMyClassName() {
        // The runtime class name, which is the name the XML documents above must give for their
        // methods to be found.
        return this.getClass().getName();
    }


    public static void main(String[] args) {
        // Sets up basic log4j console logging before the text runner runs the class.
        BasicConfigurator.configure();
        String[] testCaseName = { SyncManagerTest.class.getName() };
        TestRunner.main(testCaseName);
    }
    
    /**
     * Builds the suite JUnit runs for this class when it asks for suite().
     */
    public static Test suite (){
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A TestSuite just created counts zero test cases, so this condition holds and the whole
      // class is added whether or not the test_type property is set.
      if ( (testType != null) || (newSuite == null) ||
           (newSuite.countTestCases() < 1)){
        newSuite.addTestSuite(SyncManagerTest.class);
      }
      return newSuite;
    }
    
}
