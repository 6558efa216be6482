package com.lanvalix.fsc.common.synchronization;

import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Governs the number of threads concurrently performing an operation. Also
 * optionally limits the number of threads waiting to enter the gate.
 * 
 * <p>
 * Governor's must be <b>strictly managed</b>. That is, 
 * a thread may only release a governor pass it obtained from <code>getAccessPass</code>
 * in the current thread. Failure to adhere to this protocol can leave one or
 * more threads waiting indefinitely.
 * <p>
 * The underlying semaphore uses a fair ordering policy.
 */
public class ThreadGovernor
{
    /**
     * Used to issue unique identifiers for this object.
     * <p>
     * This object is not thread-safe, and therefore this issuing serial numbers
     * must be sequential and only from within this class.
     */
    private static int nextSerialNumber = 0;

    /**
     * Fair blocking semaphore implementation.
     */
    private final Semaphore semaphore;

    /**
     * Maximum number of threads allowed to be waiting on this governor in order
     * to consume it. Defaults to unlimited (negative 1).
     */
    private final int maxThreadsToQueue;

    /**
     * Serial number identifying this governor in the per-thread set of
     * governors whose passes the thread currently owns.
     */
    private final Integer serialNumber;

    /**
     * Construct a relatively unlimited ThreadGovernor (queue size) with a set
     * number of possible parallel threads.
     * 
     * @param maxThreads
     *            Maximum number of simultaneous threads.
     */
    public ThreadGovernor(final int maxThreads)
    {
        // A queue limit of -1, or any value of zero or less, means the queue is unlimited.
        this(maxThreads, -1);
    }

    /**
     * Construct a max-queue limited ThreadGovernor with a set number of
     * possible parallel threads.
     * 
     * @param maxThreads
     *            Maximum number of simultaneous threads. Setting this to
     *            <code>1</code>, means that it <i>effects</i> the same as
     *            syncrhonizing on a WaitLock or using a java synchronized
     *            {...} block.
     * @param maxThreadsToQueue
     *            Maximum number of threads waiting to enter the governor. If
     *            this number is reached, then neither the queue order nor the
     *            maximum time that <code>getAccessPass</code> was called will
     *            be honored. <code>null</code> will be returned immediately.
     *            Note that not suppliying this argument, the first version of
     *            the constructor, will always allow the theread to enter the
     *            queue.
     */
    public ThreadGovernor(final int maxThreads, final int maxThreadsToQueue)
    {
        // maxThreads permits may be held at once. Fairness makes waiting threads acquire in
        // arrival order.
        this.semaphore = new Semaphore(maxThreads, true);
        this.maxThreadsToQueue = maxThreadsToQueue;
        // Each governor gets its own serial number so a thread's pass ownership can be tracked per
        // governor.
        this.serialNumber = new Integer(++nextSerialNumber);
    }

    /**
     * Requests to be permitted access to the governed code.
     * 
     * <p>
     * Though thread-safe in its implementation, a thread should only
     * <i>release</i> passes issued to itself.
     *
     * @param timeoutMillis
     *            Maximum wait time for a pass before returning a <b>null</b>
     *            pass.
     * @return Relinquishable access pass (that must be released). If
     *         <b>null</b> is returned then the gate was closed. If the object
     *         is non-<b>null</b> then the caling thread <i>owns</i> the pass
     *         and <b>must</b> call <code>releasePass</code> in a finally
     *         block.
     */
    public AccessPass getAccessPass(final int timeoutMillis)
    {
        // If the current thread has already been granted a pass from this
        // governor, then it is within a nested call and the original
        // semaphore count is being maintained. Ownership is tracked per
        // governor, not per thread in general.
        if (this.isCurrentThreadPassOwner())
        {
            // This one shared pass has no thread. Releasing it does nothing, so only the outermost
            // pass gives back the permit.
            return nestedAccessPass;
        }

        try
        {
            // If there is a maximum number of threads to queue and that many
            // are already in the queue, then get out now cheaply.
            if (this.maxThreadsToQueue > 0 &&
                this.semaphore.getQueueLength() >= this.maxThreadsToQueue)
            {
                // Example: with maxThreadsToQueue 2 and two threads already waiting, a third gets
                // null without waiting. The queue length is an estimate, so the limit is
                // approximate.
                return null; 
            }
            else if (this.semaphore.tryAcquire(1, timeoutMillis, TimeUnit.MILLISECONDS))
            {
                // Ownership is recorded only after a permit is actually acquired. Nested calls
                // from this thread then get the shared nested pass.
                this.addCurrentThreadToPassOwners();
                return new AccessPass(Thread.currentThread());
            }
            else
            {
                return null;
            }
        }
        catch (InterruptedException ie)
        {
            // An interrupt while waiting gives the same null as a timeout, and the thread's
            // interrupt status is not restored.
            return null;
        }
    }

    /**
     * Releases an access pass.
     *
     * @param pass
     *            An access pass from this governor.
     * @throws IllegalReleaseException
     *             if the AccessPass <code>pass</code>'s {@link com.lanvalix.fsc.common.synchronization.ThreadGovernor.AccessPass#thread}
     *             reference does not refer to the current thread.
     */
    public void releasePass(final AccessPass pass)
    {
        // Quickly exit if this pass was never granted.
        if (pass != null && !pass.isNestedPass())
        {
            final Thread currentThread = Thread.currentThread();
            if (currentThread.equals(pass.thread))
            {
                // The permit is returned and this thread's ownership cleared. After that, a new
                // getAccessPass here acquires a fresh permit.
                this.semaphore.release(1);
                this.removeCurrentThreadFromPassOwners();
            }
            else
            {
                // A real pass released from another thread throws, and the permit stays held.
                throw new IllegalReleaseException();
            }
        }
    }

    /**
     * This is shared by all governors, since a nested pass holds no state.
     */
    private static final AccessPass nestedAccessPass = new AccessPass();

    /**
     * Wrapping class for any access passes.
     * <p>
     * Instances of this class indicate that the holding thread <i>owns</i>
     * the pass and is therefore allowed to release it. Passes handed out to a
     * thread that already owns a pass are nested passes, and releasing them
     * has no effect.
     */
    public static class AccessPass
    {
        private final Thread thread;

        /**
         * Used to create the nested pass handed to threads re-entering the gate.
         */
        private AccessPass()
        {
            // A null thread is what marks a pass as nested.
            this(null);
        }

        /** Used to initialize a real-pass. */
        private AccessPass(final Thread thread)
        {
            this.thread = thread;
        }

        /** Predicate that returns <code>true</code> if this pass is a nested passs. */
        public boolean isNestedPass()
        {
            return this.thread == null;
        }
    }

    /** Exception that indicates a release pass call with a non-originating pass. */
    public static class IllegalReleaseException extends RuntimeException
    {
        private IllegalReleaseException()
        {
            super("Originating thread must release it's own AccessPass");
        }
    }

    /** For QA purposes only. */
    boolean isFair()
    {
        return this.semaphore.isFair();
    }

    // -------------------- ThreadLocal pass owners ---------------------

    private static ThreadLocal passOwnerSet = new ThreadLocal()
            {
        // Each thread gets its own set of governor serial numbers, so no synchronization is needed
        // on the set itself.
        protected synchronized Object initialValue()
        {
            return new HashSet();
        }
            };

            /**
             * Returns true if the current thread holds a pass from this governor.
             */
            private boolean isCurrentThreadPassOwner()
            {
                return ((HashSet) passOwnerSet.get()).contains(serialNumber);
            }

            private void addCurrentThreadToPassOwners()
            {
                ((HashSet) passOwnerSet.get()).add(serialNumber);
            }

            private void removeCurrentThreadFromPassOwners()
            {
                ((HashSet) passOwnerSet.get()).remove(serialNumber);
            }
}
