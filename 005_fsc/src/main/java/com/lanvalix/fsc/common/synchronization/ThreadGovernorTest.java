package com.lanvalix.fsc.common.synchronization;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import junit.framework.TestCase;
import junit.textui.TestRunner;

/**
 * Drives ThreadGovernor from helper threads that hold passes, so the main thread can check when a
 * pass is granted, refused or released.
 */
public class ThreadGovernorTest extends TestCase {

    public ThreadGovernorTest(String name) {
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


    public void testLockContention() throws Exception {

        int MAX_THREADS = 2;

        ThreadGovernorTestThread thread1 = null;
        ThreadGovernorTestThread thread2 = null;

        try {
            // Two permits: thread1 takes one and the main thread the other.
            ThreadGovernor governor = new ThreadGovernor(MAX_THREADS);

            thread1 = new ThreadGovernorTestThread(governor);

            thread1.doGetLock();
            assertTrue(thread1.gotTheLockInLastAttempt);

            // getAccessPass returns null when no pass is granted within the wait, given in
            // milliseconds.
            ThreadGovernor.AccessPass pass = governor.getAccessPass(500);
            assertNotNull("Only 1 thread has access we should have succeeded",
                          pass);

            // for cleanliness release our access pass.  At this point
            // thread1 has the only permit in this governor.
            governor.releasePass(pass);

            // now make sure we can't get a pass from the main thread while
            // other threads have our pass
            thread2 = new ThreadGovernorTestThread(governor);
            thread2.doGetLock();
            assertTrue(thread2.gotTheLockInLastAttempt);

            // Both permits are now held by helper threads, so this waits the full 500 ms and
            // returns null.
            pass = governor.getAccessPass(500);
            assertNull("We should not have been allowed access... Two threads are already working...",
                       pass);


        } finally {
            TestLockThread.stopNoThrow(thread1);
            TestLockThread.stopNoThrow(thread2);
        }

    }

    public void testWeWillGetPassWhenThreadReleasesIt() throws Exception {

        int MAX_THREADS = 1;

        ThreadGovernorTestThread thread1 = null;


        try {
            ThreadGovernor governor = new ThreadGovernor(MAX_THREADS);

            thread1 = new ThreadGovernorTestThread(governor);

            thread1.doGetLock();
            assertTrue(thread1.gotTheLockInLastAttempt);

            // The helper gives up its pass after 500 ms, well inside the 1000 ms wait below.
            TestLockThread.scheduleAutoStop(thread1, 500);

            ThreadGovernor.AccessPass pass = governor.getAccessPass(1000);
            assertNotNull("We waited long enough for thread to stop using pass... We should have got it",
                          pass);

            // for cleanliness release our access pass
            governor.releasePass(pass);

        } finally {
            TestLockThread.stopNoThrow(thread1);
        }

    }


    public void testThreadMustReleaseItsOwnPass() throws Exception {

        int MAX_THREADS = 1;

        ThreadGovernorTestThread thread1 = null;

        try {
            // The second argument is the queue limit, as in testMaxThreadsToQueue.
            ThreadGovernor governor = new ThreadGovernor(MAX_THREADS, 1);

            thread1 = new ThreadGovernorTestThread(governor);

            // grab our pass
            thread1.doGetLock();

            // main test thread should not be able to release thread1's pass
            try {
                // Releasing from any thread other than the owner must throw
                // IllegalReleaseException.
                governor.releasePass(thread1.pass);
                fail("Owning thread must release it's own pass... Expected an exception");
            } catch (ThreadGovernor.IllegalReleaseException e) {
                //expect this here
            }

        } finally {
            TestLockThread.stopNoThrow(thread1);
        }

    }



    public void testNestedPermits() throws Exception {

        int MAX_THREADS = 1;

        ThreadGovernorTestThread thread1 = null;

        try {
            ThreadGovernor governor = new ThreadGovernor(MAX_THREADS, 1);

            thread1 = new ThreadGovernorTestThread(governor);
            ThreadGovernor.AccessPass passOriginal = null;
            ThreadGovernor.AccessPass passNested = null;


            // With one permit, the main thread takes it; a second request from the same thread
            // returns a nested pass instead of waiting.
            passOriginal = governor.getAccessPass(1000);
            assertFalse("Should NOT be a nested pass", passOriginal.isNestedPass());
            assertNotNull("Should be able to get first lock", passOriginal);

            passNested = governor.getAccessPass(1000);
            assertTrue("Should have gotten a nested pass", passNested.isNestedPass());
            assertNotNull("Should be able to get nested lock for thread",
                          passNested);


            // try to obtain lock from our other thread
            thread1.doGetLock();
            // Each attempt by thread1 waits its default 500 ms before giving up.
            assertFalse("Should not be able to get lock", thread1.gotTheLockInLastAttempt);

            // release nested lock and make sure we still can't get
            // other locks.  the original lock is still held
            governor.releasePass(passNested);
            // Releasing the nested pass does not return the permit; only releasing the original
            // pass does.
            thread1.doGetLock();
            assertFalse("Still Should not be able to get lock because we only released a nested lock",
                        thread1.gotTheLockInLastAttempt);

            // now we release original lock
            governor.releasePass(passOriginal);

            thread1.doGetLock();
            assertTrue("Main thread released original lock... Lock should now be available",
                       thread1.gotTheLockInLastAttempt);

        } finally {
            TestLockThread.stopNoThrow(thread1);
        }

    }


    public void testMaxThreadsToQueue() throws Exception {

        int MAX_THREADS = 1;
        int MAX_THREADS_TO_QUEUE = 1;

        ThreadGovernorTestThread threadWithPass = null;
        ThreadGovernorTestThread queuedThread = null;

        try {
            // One permit and room for one waiting thread.
            ThreadGovernor governor = new ThreadGovernor(MAX_THREADS, MAX_THREADS_TO_QUEUE);
            threadWithPass = new ThreadGovernorTestThread(governor);

            threadWithPass.doGetLock();
            assertTrue(threadWithPass.gotTheLockInLastAttempt);

            // schedule a stop for 1 second in the future
            TestLockThread.scheduleAutoStop(threadWithPass, 1000);

            // now we start a thread that has to wait
            queuedThread = new ThreadGovernorTestThread(governor);
            queuedThread.doGetLock();
            assertFalse("Should not allow lock... But we are queued up",
                        queuedThread.gotTheLockInLastAttempt);
            TestLockThread.scheduleAutoStop(queuedThread, 2000);

            // now we try to get a lock in the main thread...
            // The lock should not be granted
            ThreadGovernor.AccessPass pass = governor.getAccessPass(5000);
            // The 5000 ms wait outlasts both auto-stops at 1000 and 2000 ms, so null here comes
            // from the queue limit, not from too short a wait.
            assertNull("We are willing to wait long enough... But we should not be allowed in the queue",
                       pass);


        } finally {
            TestLockThread.stopNoThrow(threadWithPass);
            TestLockThread.stopNoThrow(queuedThread);
        }


    }


    /**
     * Checks that the ThreadGovernor only uses a fair semaphore when a fair semaphore does not
     * hang on repeated timed acquire attempts.
     */
    public void testFairSemaphoreDoesNotWork() throws Exception {

        ThreadTestFairSemaphore fairSemaphore = new ThreadTestFairSemaphore();
        try {
            fairSemaphore.start();

            // give our thread some time to run
            Thread.currentThread();
            // 500 ms is enough for the probe's two 100 ms attempts if they do not hang.
            Thread.sleep(500);

            // The governor's isFair choice must agree with what the probe thread found on this
            // JVM.
            ThreadGovernor testGovernor = new ThreadGovernor(1);

            if (fairSemaphore.fairWorked) {
                // the fair semaphore did not hang, so the governor should be fair
                assertTrue("Sun defect 6241823 is fixed the ThreadGovernor should use a fair semaphore",
                           testGovernor.isFair());
            } else {
                // the fair semaphore hung, so the governor must not be fair
                assertFalse(
                        "Sun defect 6241823 exist the ThreadGovernor should NOT use a fair semaphore since it could hang",
                        testGovernor.isFair());

            }


        } finally {

            if (fairSemaphore.isAlive()) {
                // A probe that hung is still alive; it is stopped here so it does not outlast the
                // test.
                fairSemaphore.stop();
            }
        }

    }


    private static class ThreadTestFairSemaphore extends Thread {

        boolean fairWorked = false;

        @Override
        public void run() {
            try {

                // No permits, so both timed acquires must fail after 100 ms; fairWorked is set
                // only if the second one also returns instead of hanging.
                Semaphore sem = new Semaphore(0, true);
                sem.tryAcquire(100, TimeUnit.MILLISECONDS);

                sem.tryAcquire(100, TimeUnit.MILLISECONDS);
                fairWorked = true;

            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }


    }


    private static class ThreadGovernorTestThread extends TestLockThread {

        private final ThreadGovernor governor;
        final int lockWaitTime;
        ThreadGovernor.AccessPass pass = null;

        ThreadGovernorTestThread(ThreadGovernor governor) {
            // Default wait for each attempt is 500 ms.
            this(governor, 500);
        }

        ThreadGovernorTestThread(ThreadGovernor governor,
                                 int lockWaitTime) {
            this.governor = governor;
            this.lockWaitTime = lockWaitTime;
        }

        @Override
        protected boolean attemptToAquireLock() {
            // The pass is kept in a field so a test can try to release it from another thread.
            pass = governor.getAccessPass(lockWaitTime);
            return (pass != null);
        }

        @Override
        protected void attemptToReleaseLock() {
            if (pass != null) {
                governor.releasePass(pass);
                // Cleared after release so a second release attempt does nothing.
                pass = null;
            }
        }

    }

    ////////////////////////////////////////////////////
    // main method to run this test case
    ////////////////////////////////////////////////////
    public static void main(String[] args) throws Exception {
        // Runs the suite with the text runner.
        TestRunner.run(ThreadGovernorTest.class);
    }


}
