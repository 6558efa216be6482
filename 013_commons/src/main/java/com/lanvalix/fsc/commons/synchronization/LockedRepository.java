package com.lanvalix.fsc.commons.synchronization;

import java.util.HashMap;

/**
 * Maps keys to values, each guarded by a reentrant WaitLock. lockToken guards both maps, and
 * waiting on a WaitLock happens outside it, so one busy key does not stall the others.
 */
public class LockedRepository
{
    public static final long DEFAULT_MAX_WAIT_MILLIS = 5000L;
    private final long maxWaitMillis;
    
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private HashMap mapLocks = new HashMap();
    @SuppressWarnings({ "rawtypes", "unchecked" })
    private HashMap mapValuesToKey = new HashMap();
    private Object lockToken = new Object();
    
    public LockedRepository() {
        this.maxWaitMillis = DEFAULT_MAX_WAIT_MILLIS;
    }
    
    public LockedRepository(long maxWaitMillis) {
        this.maxWaitMillis = maxWaitMillis;
    }

    /**
     * Creates a resource using the default implementation if none exists for the key, adds it to the repository,
     * and tries to lock it for the current thread.  maxWaitMillis as defined in constructor
     * is used.
     *  
     * @param key
     * @return
     */
    public Object obtainOrCreateResource(Object key) {
        return obtainOrCreateResource(key, this.maxWaitMillis);
    }


    /**
     * Creates a resource using the default implementation if none exists for the key, adds it to the repository,
     * and tries to lock it for the current thread.
     * 
     * The contains-->add flow runs synchronized on the lock token.  There will be no 'missed add' from 
     * contains-->add flow.
     * 
     * @param key The identifier for the resource.
     * @param waitMillis 
     * @return the resource's value if it was acquired within waitMillis, else null.
     */
    public Object obtainOrCreateResource(Object key, long waitMillis) {
        // Check and add happen under one lock, so two threads never both create a default. The
        // obtain step runs after the block is left.
        synchronized (lockToken) {
            if (!contains(key)) {
                addObject(key, createDefaultResource(key));
            }
        }
        return obtainResource(key, waitMillis);
    }

    /**
     * Acquires a resource based on a key value. null will be returned if another thread keeps the 
     * resource acquired past the wait or it does not exist.  maxWaitMillis as defined in constructor is used.
     * @param key
     * @return Resulting value of the resource with the associated key.
     */
    public Object obtainResource(Object key) {
        return obtainResource(key, maxWaitMillis);
    }
    public Object obtainResource(Object key, long waitMillis) {
        Object result = null;
        WaitLockWithPayload lock = null;
        synchronized (lockToken) {
            lock = (WaitLockWithPayload)mapLocks.get(key);
        }
        // Returns null when the key is absent or the wait times out. The same thread obtaining
        // again deepens its hold and needs one release per obtain.
        if (lock != null && lock.get(waitMillis)) {
            result = lock.getPayload();
        }
        return result;
    }

    /**
     * Releases the current thread's lock on the resource holding the given value.
     *
     * @param value
     */
    public void releaseResource(Object value) {
        Object key = null;
        synchronized (lockToken) {
            key = mapValuesToKey.get(value);
        }
        // A value with no entry gives a null key, and the release is then skipped.
        releaseResourceViaKey(key);
    }
    /**
     * !!! NEVER call this method unless an outside mechanism is used to prohibit the data from being
     * updated while the resource remains acquired.
     *
     * @param key
     */
    public void releaseResourceViaKeyDoNotCall(Object key) {
        releaseResourceViaKey(key);
    }
    /**
     * Releasing from a thread that does not own the lock has no effect.
     */
    void releaseResourceViaKey(Object key) {
        WaitLockWithPayload lock = null;
        synchronized (lockToken) {
            if (key != null) {
                lock = (WaitLockWithPayload)mapLocks.get(key);
            }
        }
        if (lock != null) {
            lock.release();
        }
    }

    /**
     * Removes the resource.  Tries acquisition, then removes the resource from the access map,
     * and returns its value.
     * @param key
     * @return the removed value, or null if the resource could not be acquired
     */
    public Object removeObject(Object key) {
        // Removal happens only after acquiring, so no other thread holds the resource. A null
        // result leaves the maps unchanged.
        Object result = obtainResource(key);
        if (result != null) {
            synchronized (lockToken) {
                mapLocks.remove(key);
                mapValuesToKey.remove(result);
            }
        }
        return result;
    }


    public void addObject(Object key, Object value) {
        // Any existing entry for the key is replaced by a fresh, unlocked lock with the
        // constructor's timeout.
        WaitLockWithPayload lock = new WaitLockWithPayload(value, maxWaitMillis);
        synchronized (lockToken) {
            mapLocks.put(key, lock);
            mapValuesToKey.put(value, key);
        }
    }

    public boolean contains(Object key) {
        synchronized (lockToken) {
            return mapLocks.containsKey(key);
        }
    }

    /**
     * Override to provide a default value, as in an empty data table, for associated resources.
     *
     * This is called within this class while the lockToken is grabbed. Behavior can be undefined if this method locks.
     *
     * @param key
     * @return
     */
    protected Object createDefaultResource(Object key) {
        // The default resource is the key itself.
        return key;
    }

    private static class WaitLockWithPayload extends WaitLock {
        private final Object payload;
        public WaitLockWithPayload(Object payload, long timeoutMillis) {
            super(timeoutMillis);
            this.payload = payload;
        }
        public Object getPayload() {
            return payload;
        }
    }
}
