/*
 * Runs a daemon worker thread that a test steers through volatile flags. doGetLock and
 * doReleaseLock set a flag, interrupt the worker's sleep so it acts at once, and then pause the
 * caller for one sleep period. On each pass the worker loop runs the subclass's acquire attempt
 * first and its release attempt second. It records whether an acquire is still under way and
 * whether the last one succeeded. doStop ends the loop and joins the thread for a bounded time.
 */
package com.lanvalix.fsc.common.synchronization;

import com.lanvalix.fsc.common.MiscHelper;

abstract class TestLockThread extends Thread
{
    long sleepTimeMillis = 200;
    volatile boolean done = false;
    volatile boolean aquireLock = false;
    volatile boolean releaseLock = false;

    volatile boolean inGetLock = false;
    volatile boolean gotTheLockInLastAttempt = false;

    /**
     * When non-null, the acquire step passes this value to the timed attemptToAquireLock overload
     * instead of calling the untimed one.
     */
    Long overrideGetLockMillis = null;

    void setOverrideGetLockMillis(final Long newVal)
    {
        overrideGetLockMillis = newVal;
    }

    TestLockThread()
    {
        // The worker is a daemon, so one left running does not keep the JVM alive; starting it
        // here means its loop runs as soon as the object is built.
        setDaemon(true);
        start();
    }

    public void run()
    {
        while (!done)
        {
            try
            {
                // The interrupt sent by doGetLock, doReleaseLock or doStop cuts this sleep short;
                // the exception is swallowed so the loop just goes on to check the flags.
                sleep(sleepTimeMillis);
            }
            catch (InterruptedException ie)
            {
            }

            if (aquireLock)
            {
                // inGetLock stays true for the whole attempt, so isInGetLock reports a worker
                // still blocked waiting for the lock.
                inGetLock = true;

                if (overrideGetLockMillis != null)
                {
                    gotTheLockInLastAttempt = attemptToAquireLock(overrideGetLockMillis);
                }
                else
                {
                    gotTheLockInLastAttempt = attemptToAquireLock();
                }

                inGetLock = false;
                // Clearing the flag after the attempt means each doGetLock call triggers exactly
                // one acquire attempt.
                aquireLock = false;
            }

            if (releaseLock)
            {
                attemptToReleaseLock();
                releaseLock = false;
            }
        }
    }

    boolean doGetLock()
    {
        this.aquireLock = true;
        this.interrupt();

        try
        {
            sleep(sleepTimeMillis);
        }
        catch (InterruptedException ie)
        {
        }

        // True only if the attempt finished within one sleep period; with the default 200 ms, an
        // acquire still blocked after 200 ms leaves inGetLock set and this returns false.
        return !inGetLock;
    }

    void doReleaseLock()
    {
        this.releaseLock = true;
        this.interrupt();

        try
        {
            sleep(sleepTimeMillis);
        }
        catch (InterruptedException ie)
        {
        }
    }

    void doStop()
    {
        // Ask thread to stop
        done = true;
        interrupt();

        // Attempt to make sure that it has actually been stopped.
        try
        {
            // join returns after five seconds even if the worker has not ended, so doStop never
            // blocks longer than that.
            join(5000);
        }
        catch (InterruptedException ie)
        {
        }
    }

    boolean isInGetLock()
    {
        return inGetLock;
    }

    void setSleepTimeMillis(final long newValue)
    {
        sleepTimeMillis = newValue;
    }

    // Overrideable methods for implementing the test.

    protected abstract boolean attemptToAquireLock();

    /**
     * Called only when overrideGetLockMillis is set; this default returns false, so a subclass
     * that uses the override has to supply its own version.
     */
    protected boolean attemptToAquireLock(final long waitTime)
    {
        System.out.print("\n\nWEe'd better never get here...\n\n");
        return false;
    }

    protected abstract void attemptToReleaseLock();

    /**
     * Null-tolerant stop for cleanup code.
     */
    public static void stopNoThrow(final TestLockThread thread)
    {
        if (thread != null)
        {
            thread.doStop();
        }
    }

    /**
     * Schedules to have <code>lockThread.doReleaseLock()</code> run after <code>waitMillis</code>
     * milliseconds. This is used in mock test cases.
     * @param lockThread The lock thread.
     * @param waitMillis The number of milliseconds after which to release the lock.
     */
    public static void scheduleAutoStop(final TestLockThread lockThread, final int waitMillis)
    {
        new AutoStopTask(lockThread, waitMillis);
    }

    private static class AutoStopTask extends Thread
    {
        private final TestLockThread lockThread; 
        private final int waitMillis;
        private AutoStopTask(final TestLockThread lockThread, final int waitMillis)
        {
            this.lockThread = lockThread;
            this.waitMillis = waitMillis;
            this.setDaemon(true);
            this.start();
        }
        public void run()
        {
            // After the pause it only requests a release through doReleaseLock; the worker thread
            // keeps running.
            MiscHelper.sleep(waitMillis);
            lockThread.doReleaseLock();
        }
    }
}
