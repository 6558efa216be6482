/*
 * Per-token ownership record used by SyncManager. It tracks the owning thread, a reentrancy count,
 * the number of waiting threads and an absolute time after which other threads may take the lock
 * over. waitFor waits on the syncToken monitor and release notifies it, so callers must hold that
 * monitor for both calls, as Java requires for wait and notifyAll. The fields have no locking of
 * their own and rely on that caller-held monitor.
 */
package com.lanvalix.fsc.jbosshelper.sync;

import org.apache.log4j.Logger;

public final class Lock {
    private static Logger logger = Logger.getLogger(Lock.class);
    private Thread owner = null;
    private int nestLevel = 0;
    private int waitingThreadCount = 0;
    /**
     * Absolute wall-clock milliseconds, not a duration.
     */
    private long lockExpiresTime = 0;
    
    public Lock(long lockExpiresMillis) {
        super();
        changeOwner(lockExpiresMillis);
    }

    public Thread getOwner() {
        return this.owner;
    }
    
    /**
     * Taking over resets the nest level to 1 and restarts the hold period from now; for example, a
     * 1000 ms hold taken at time T expires at T+1000.
     */
    public void changeOwner(long lockExpiresMillis) {
        this.lockExpiresTime = System.currentTimeMillis() + lockExpiresMillis;
        this.owner = Thread.currentThread();
        this.nestLevel = 1;
    }
    
    /**
     * Leaves nestLevel and the expiry unchanged. notifyAll wakes threads blocked in waitFor so
     * they see a null owner and leave their loop.
     */
    public void release(Object syncToken) {
        this.owner = null;
        if (this.waitingThreadCount > 0) {
            syncToken.notifyAll();
        }
    }
    
    public int getNestLevel() {
        return this.nestLevel;
    }
    
    public void incrementNestLevel() {
        this.nestLevel++;
    }
    
    /**
     * Never goes below zero; a call at zero only logs a warning and returns 0.
     */
    public int decrementNestLevel() {
        if (this.nestLevel > 0) {
            this.nestLevel--;
        } else {
            this.nestLevel = 0;
            logger.warn(Thread.currentThread().getName() + " attempted to decrement nest level on lock " + this.toString() + " that was already zero.");
        }
        
        return this.nestLevel;
    }
    
    public boolean isExpired() {
        return System.currentTimeMillis() >= this.lockExpiresTime;
    }
    
    public boolean waitFor(Object syncToken, long lockWaitTimeoutMillis) {
        boolean timedOut = false;
        
        try {
            this.waitingThreadCount++;
            long waitExpiresTime = System.currentTimeMillis() + lockWaitTimeoutMillis;
            // Stops when the lock is freed, the wait period has passed or the owner's hold has
            // expired. Example: with a 1000 ms wait timeout and a hold expiring in 300 ms, it
            // waits 300 ms, then isExpired is true and it returns false.
            while ((this.owner != null) && (!timedOut) && !this.isExpired()) {
                long now = System.currentTimeMillis();
                long waitExpiresRemaining = waitExpiresTime - now;
                long lockExpiresRemaining = this.lockExpiresTime - now;
                long actualWait = Math.min(waitExpiresRemaining, lockExpiresRemaining);
                if (actualWait > 0) {
                    try {
                        // An interrupt is swallowed and the loop simply re-checks its conditions.
                        syncToken.wait(actualWait);
                    } catch (InterruptedException ex) {
                        //do nothing
                    }
                }
                timedOut = System.currentTimeMillis() >= waitExpiresTime;
            }
        } finally {
            this.waitingThreadCount--;
        }
                
        return timedOut;
    }
    
    public boolean hasWaitingThreads() {
        return this.waitingThreadCount > 0;
    }

    @Override
    public String toString() {
        StringBuilder str = new StringBuilder();
        str.append("Lock(owner=").append(this.owner);
        str.append(", nestLevel=").append(this.nestLevel);
        str.append(", waitingThreadCount=").append(this.waitingThreadCount);
        str.append(", lockExpiresTime=").append(this.lockExpiresTime);
        str.append(")");
        return str.toString();
    }
    
}
