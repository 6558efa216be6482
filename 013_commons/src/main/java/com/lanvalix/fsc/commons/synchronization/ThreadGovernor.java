package com.lanvalix.fsc.commons.synchronization;

import java.util.HashSet;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Generic object that can be used for thread governing using a single shared instance
 * that gives out timed access passes based on what permits are available.
 *
 * A null check should be made on the result of getAccessPass.  If the method returns non-null then
 * the pass has been claimed, and if null then no pass is available.  A thread that already holds a
 * pass from this governor receives a nested pass, which needs no permit.
 */
public class ThreadGovernor {

    /**
     * Serial numbers tell governors apart in each thread's owner set.
     */
    private static int nextSerialNumber = 0;

    private final Semaphore semaphore;
    private final int maxThreadsToQueue;
    private final Integer serialNumber;

    /**
     * Builds a ThreadGovernor allowing a certain number of concurrent threads, fairly decided between all others using this as a lock.
     *
     * @param maxThreads
     */
    public ThreadGovernor(int maxThreads) {
        this(maxThreads, -1); // no limit on number queued
    }
    /**
     * Builds a ThreadGovernor allowing a certain number of concurrent threads, fairly decided between all others using this as a lock.
     *
     * @param maxThreads
     * @param maxThreadsToQueue 0 or less for no limit, otherwise size of queue.
     */
    public ThreadGovernor(int maxThreads, int maxThreadsToQueue) {
        // Fair mode hands out permits to waiting threads in arrival order.
        this.semaphore = new Semaphore(maxThreads, true); // fairly parsed
        this.maxThreadsToQueue = maxThreadsToQueue;
        this.serialNumber = Integer.valueOf(++nextSerialNumber);
    }

    /**
     * Attempts to obtain a pass for the given time.  Will immediately return with a nested pass
     * if this thread already holds one, otherwise will timeout after given waitTime.
     *
     * @return AccessPass, null if no pass could be obtained, else your pass.
     *         Due to semantics within should only call within running thread.
     */
    public AccessPass getAccessPass(int timeoutMillis) {
    	// A reentering thread gets the shared nested pass, which uses no permit. Its release does
    	// nothing, so only the outermost pass frees the permit.
    	if (isCurrentThreadPassOwner())
    		return nestedAccessPass;
        try {
            // The queue limit is checked before waiting, and a full queue returns null at once.
            if ((maxThreadsToQueue > 0) && (semaphore.getQueueLength() >= maxThreadsToQueue)) {
                return null;
            }
            if (semaphore.tryAcquire(1, timeoutMillis, TimeUnit.MILLISECONDS)) {
            	addCurrentThreadToPassOwners();
                return new AccessPass(Thread.currentThread());
            }
            else {
                return null;
            }
        }
        catch (InterruptedException ie) {
            // Interruption returns null, and the thread's interrupt status is cleared.
            return null;
        }
    }

    public void releasePass(AccessPass pass) {
        if (pass != null) {
        	if (pass.isNestedPass())
        		return;
        	Thread currentThread = Thread.currentThread();
        	// Only the acquiring thread may release the pass. Any other thread gets
        	// IllegalReleaseException, and the permit stays taken.
        	if (!currentThread.equals(pass.thread))
        		throw new IllegalReleaseException();
        	semaphore.release(1);
        	removeCurrentThreadFromPassOwners();
        }
    }


    /* ********* PASS ************/

    /**
     * Shared pass handed out to a thread that already holds a pass from this governor.
	 */
    private final static AccessPass nestedAccessPass = new AccessPass();

    /**
     * A null thread marks the nested pass.
     */
    public static class AccessPass {
        private final Thread thread;
        private AccessPass() {
        	this(null);
        }
        private AccessPass(Thread thread) {
            this.thread = thread;
        }
        public boolean isNestedPass() {
        	return (thread == null);
        }
    }

    public static class IllegalReleaseException extends RuntimeException {
		private static final long serialVersionUID = 1L;
		private IllegalReleaseException() {
        	super("Originating thread must release it's own AccessPass");
        }
    }

    boolean isFair() {
        return semaphore.isFair();
    }
    
    /**
     * Serial numbers of the governors whose pass the current thread holds.
     */
    private static ThreadLocal passOwnerSet = new ThreadLocal() {
		// Each thread has its own set, so the ownership checks need no lock.
		protected synchronized Object initialValue() {
			return new HashSet();
		}
    };
    @SuppressWarnings("unchecked")
	private boolean isCurrentThreadPassOwner() {
    	return ((HashSet)passOwnerSet.get()).contains(serialNumber);
    }
    @SuppressWarnings("unchecked")
	private void addCurrentThreadToPassOwners() {
        ((HashSet)passOwnerSet.get()).add(serialNumber);
    }
    @SuppressWarnings("unchecked")
	private void removeCurrentThreadFromPassOwners() {
        ((HashSet)passOwnerSet.get()).remove(serialNumber);
    }
}
