package com.lanvalix.fsc.commons.synchronization;

/**
 * A reentrant lock with a timeout, built on this object's monitor. lockDepth counts nested get
 * calls by the owner.
 */
public class WaitLock {
    private volatile Thread lockOwner = null;
    private volatile int lockDepth = 0;
    private long TIMEOUT_PERIOD;

    public WaitLock() {
        super();
        this.TIMEOUT_PERIOD = 0L;
    }
    /**
     * @param timeoutMillis default wait used by get(); 0 implies infinite wait
     */
    public WaitLock(long timeoutMillis) {
        super();
        TIMEOUT_PERIOD = timeoutMillis;
    }

    /**
     * @param tsLockStart
     * @return TRUE if should keep looping
     */
    protected boolean continueWaiting(long tsLockStart) {
        return continueWaiting(tsLockStart, TIMEOUT_PERIOD);
    }
    /**
     * @param tsLockStart
     * @param waitMillis
     * @return TRUE if should keep looping
     */
    protected boolean continueWaiting(long tsLockStart, long waitMillis) {
        if (waitMillis > 0L) {
            return (System.currentTimeMillis() - tsLockStart) <= waitMillis;
        }
        else {
            // waits indefinitely
            return true;
        }
    }

    /**
     * @param tsLockStart
     * @param waitMillis 0 implies infinite wait
     */
    protected void waitForLock(long tsLockStart, long waitMillis) {
        try {
            if (waitMillis == 0L) {
                wait();
            }
            else {
                // The time left in the wait: with 5000 and 1200 ms elapsed, this waits 3800.
                long sleepPeriod = waitMillis - (System.currentTimeMillis() - tsLockStart);
                if (sleepPeriod > 0L) wait(sleepPeriod);
            }
        }
        catch (InterruptedException e) {
            // without a timeout the wait never ends on its own, so restore the interrupt flag for
            // get to stop waiting and callers to see it; a timed wait goes on until its timeout
            if (waitMillis == 0L) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * @return TRUE if a lock for this thread was granted.  FALSE on timeout, will return TRUE if current thread already holds the lock from
     *         get() call.
     */
    public boolean get() {
        return get(TIMEOUT_PERIOD);
    }
    public synchronized boolean get(long waitMillis) {
        Thread currentThread = Thread.currentThread();
        long tsLockStart = System.currentTimeMillis();
        // The condition is rechecked after every wake, which covers spurious wakeups and another
        // thread taking the lock first; an interrupt ends a wait without a timeout.
        while (isLocked() && !isLockedByThread(currentThread) && continueWaiting(tsLockStart, waitMillis)
                && !(waitMillis == 0L && currentThread.isInterrupted())) {
            waitForLock(tsLockStart, waitMillis);
        }

        // After a timeout with another thread still holding the lock, neither branch runs and
        // false is returned.
        if (!isLocked()) {
            lockOwner = currentThread;
            lockDepth = 1;
        }
        else if (isLockedByThread(currentThread)) {
            lockDepth++;
        }
        return currentThread.equals(lockOwner);
    }

    /**
     * Releases one level of the current thread's lock; wakes a waiting thread once fully released.
     */
    public synchronized void release() {
        Thread currentThread = Thread.currentThread();
        // A release from a thread that is not the owner is ignored.
        if (currentThread.equals(lockOwner)) {
            lockDepth--;
            if (lockDepth <= 0) {
                lockOwner = null;
                // notify wakes a single waiter. The others keep waiting until their timeout or a
                // later release.
                notify();
            }
        }
    }

    public int getLockDepth() {
        return lockDepth;
    }

    public boolean isLocked() {
        return (lockOwner != null);
    }

    public boolean isLockedByThread(Thread thread) {
        return thread.equals(lockOwner);
    }
}
