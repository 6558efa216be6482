package com.lanvalix.fsc.common.synchronization;

/**
 * Provides a thread lock wrapper for generic java collections, or individual
 * object locks.
 * <p>
 * This class provides a 'lock' associated with a thread. This is a simplified
 * synchronization lock that allows non-Java synchronized locks to be acquired
 * and released. Locks are only held within the thread that is first successful
 * at initializing the wait operation. The lock is reentrant: the owning thread
 * may acquire it repeatedly and must release it as many times.
 * <p>
 * If a thread that does not own the lock attempts to release it, the request
 * is ignored and no exception is thrown.
 */

public class WaitLock
{
    /**
     * The fields are volatile so that the unsynchronized isLocked and getLockDepth read current
     * values.
     */
    private volatile Thread lockOwner = null;

    private volatile int lockDepth = 0;

    /**
     * A timeout of zero means get() waits indefinitely.
     */
    private long TIMEOUT_PERIOD;

    /**
     * Initializes a WaitLock to the default timeout period of 0 (zero)
     * milliseconds, meaning no timeout.
     */
    public WaitLock()
    {
        this.TIMEOUT_PERIOD = 0;
    }

    public WaitLock(final long timeoutMillis)
    {
        this.TIMEOUT_PERIOD = timeoutMillis;
    }

    /**
     * Method that determines if a thread should continue waiting after the lock
     * was not available.
     * 
     * @param tsLockStart
     *            System time that the original requested was made.
     * 
     * @return true if waiting should continue.
     */
    protected boolean continueWaiting(final long tsLockStart)
    {
        return continueWaiting(tsLockStart, TIMEOUT_PERIOD);
    }

    /**
     * Method that determines if a thread should continue waiting after the lock
     * was not available.
     * 
     * @param tsLockStart
     *            System time.
     * @param waitMillis
     *            Amount of time to wait for a lock.
     * 
     * @return true if waiting should continue.
     */
    protected boolean continueWaiting(final long tsLockStart, final long waitMillis)
    {
        // A limit of zero or less never times out.
        if (waitMillis > 0)
        {
            return (System.currentTimeMillis() - tsLockStart) <= waitMillis;
        }
        else
        {
            // No timeout: keep waiting.
            return true;
        }
    }

    /**
     * Method used for internal synchronization and thread pausing.
     * 
     * @param tsLockStart
     *            System time that the initial request was made.
     * @param waitMillis
     *            Maximum number of milliseconds to wait.
     */
    protected void waitForLock(final long tsLockStart, final long waitMillis)
    {
        try
        {
            // This is called from inside the synchronized get, so wait releases the monitor and
            // lets release run.
            if (waitMillis == 0)
            {
                this.wait();
            }
            else
            {
                // Example: with a start at 1000 and waitMillis 500, a wake-up at 1200 waits 300
                // more ms.
                final long sleepPeriod = waitMillis - (System.currentTimeMillis() - tsLockStart);

                if (sleepPeriod > 0)
                {
                    this.wait(sleepPeriod);
                }
            }
        }
        catch (InterruptedException e)
        {
            // Without a timeout the wait never ends on its own, so restore the interrupt flag for
            // get to stop waiting and callers to see it. A timed wait goes on until its timeout.
            if (waitMillis == 0)
            {
                Thread.currentThread().interrupt();
            }
        }

    }

    /**
     * Attempts to return ownership of the lock to the current thread.
     * <p>
     * This method simply wraps the default timeout period for one of the get
     * methods. With a timeout period of zero it waits indefinately.
     * 
     * @return true if the lock was received, false otherwise. Always check
     *         returned values.
     */
    public boolean get()
    {
        return get(TIMEOUT_PERIOD);
    }

    /**
     * Attempts to return ownership of the lock to the current thread.
     * 
     * @param waitMillis
     *            Number of milliseconds to wait for the lock.
     * 
     * @return true if the lock was received, false otherwise. Always check
     *         returned values.
     */
    public synchronized boolean get(final long waitMillis)
    {
        // The whole method holds this object's monitor except while inside wait.
        final Thread currentThread = Thread.currentThread();
        final long tsLockStart = System.currentTimeMillis();

        // Loop until the lock no longer exists, or time-out is exceeded.
        while (isLocked() && !isLockedByThread(currentThread) && continueWaiting(tsLockStart, waitMillis)
                && !(waitMillis == 0 && currentThread.isInterrupted()))
        {
            // The loop rechecks the lock after every wake-up, whether caused by notify, a timeout
            // or a spurious wake-up; a wait without a timeout stops once the thread is interrupted.
            waitForLock(tsLockStart, waitMillis);
        }

        // After a timeout, the lock is still held by another thread, and neither branch changes
        // anything.
        if (!isLocked())
        {
            // Lock the object to this thread
            lockOwner = currentThread;
            lockDepth = 1; // ==1 as this is the initial lock
        }
        else if (isLockedByThread(currentThread))
        {
            // Each reentrant get must be matched by a release before other threads can take the
            // lock.
            lockDepth++;
        }

        // Return the current lock status
        return (currentThread.equals(lockOwner));
    }

    /**
     * Releases ownership of the lock if given by the current thread.
     * <p>
     * Calling this method when the Thread is not the lock owner is ignored, so
     * it can safely be called from finally blocks.
     */
    public synchronized void release()
    {
        final Thread currentThread = Thread.currentThread();
        if (currentThread.equals(lockOwner))
        {
            // A release from a non-owner thread leaves the depth untouched.
            lockDepth--;

            if (lockDepth <= 0)
            {
                lockOwner = null;
                // One notify is enough because every waiter waits for the same condition, a free
                // lock.
                notify();
            }
        }
    }

    /**
     * Returns the number of lock requests held by the owning thread.
     * 
     * @return lockDepth The number of lock requests made by the owning thread.
     */
    public int getLockDepth()
    {
        return lockDepth;
    }

    /**
     * Returns TRUE if this lock is locked by ANY thread.
     * 
     * @return true if this lock is owned by a thread.
     */
    public boolean isLocked()
    {
        return lockOwner != null;
    }

    /**
     * Returns TRUE if this object is locked by the passed thread.
     * 
     * The thread being tested can be the current or any other alive or dead
     * thread.
     * 
     * @param thread
     *            Thread object to check against this lock.
     * 
     * @return true if the thread supplied owns the lock.
     */
    public boolean isLockedByThread(final Thread thread)
    {
        return thread.equals(lockOwner);
    }
}
