package com.lanvalix.fsc.common.synchronization;

import java.util.HashMap;

/**
 * Repository of objects protected via a thread synchronization lock.
 * <p>
 * This class builds upon the 'WaitLock' class to provide a collection of object
 * indexed locks. These locks are used as guarding mechanisms for the objects
 * that they wrap. This prevents multiple threads from accessing code while
 * within scope of a resource.
 * <p>
 * This class provides a more granular lock mechanism than a general purpose
 * class-level synchronization lock for objects that are expensive to construct
 * or have some other reason to limit access to only one thread at a time.
 * <p>
 * This class is intended to act similarly to the Collection<T> interface.
 */
public class LockedRepository
{
    /**
     * Default value for maxWaitMillis to be used when none is supplied by a
     * constructor.
     */
    public static final long DEFAULT_MAX_WAIT_MILLIS = 5000; // 5 seconds

    /**
     * Maximum time to wait for a thread lock to be acquired.
     */
    private final long maxWaitMillis;

    /**
     * Internal collection of locks.
     */
    private HashMap mapLocks = new HashMap();

    /**
     * Secondary collection mapping of values to keys.
     * <p>
     * This HashMap must always be maintained in parallel with the <code>mapLocks</code>
     * collection such that it is impossible to add or remove objects to one
     * without adding or removing it to the other.
     */
    private HashMap mapValuesToKey = new HashMap();

    /**
     * Lock token for any internal synchronized blocks that must be accessed by
     * attached threads.
     */
    private Object lockToken = new Object();

    /**
     * Initializes default wait timeout values.
     */
    public LockedRepository()
    {
        // This defaults to DEFAULT_MAX_WAIT_MILLIS, which is 5000 ms.
        this.maxWaitMillis = DEFAULT_MAX_WAIT_MILLIS;
    }

    public LockedRepository(final long maxWaitMillis)
    {
        this.maxWaitMillis = maxWaitMillis;
    }

    /**
     * Attempts to return an Object associated with a key. If the object does
     * not exist, then a default resource is created via the createDefaultResource
     * method to act as the object. This lock is then returned.
     * 
     * @param key
     *            Object to use as the key index to obtain a lock
     * 
     * @return Locked object, or NULL if the lock timed-out.
     */
    public Object obtainOrCreateResource(final Object key)
    {
        return obtainOrCreateResource(key, maxWaitMillis);
    }

    /**
     * Attempts to return an Object associated with a key. If the object does
     * not exist, then a default resource is created via the createDefaultResource
     * method to act as the object. This lock is then returned.
     * 
     * @param key
     *            Object to use as the key index to obtain a lock
     * @param waitMillis
     *            Maximum amount of time to wait for a lock.
     * 
     * @return Locked object, or NULL if the lock timed-out.
     */
    public Object obtainOrCreateResource(final Object key, final long waitMillis)
    {
        // Ensure a resource exists for this lock.
        synchronized (lockToken)
        {
            // The check and the creation happen under lockToken, so concurrent callers create only
            // one lock per key.
            if (!contains(key))
            {
                addObject(key, createDefaultResource(key));
            }
        }

        // Obtain the lock for the resource.
        return obtainResource(key, waitMillis);
    }

    /**
     * Attempts to return an Object associated with a key, waiting up to the
     * default maximum wait time.
     * 
     * @param key
     *            Object to use as the key index to obtain a lock
     * 
     * @return Locked object, or NULL if the lock timed-out or did not exist.
     */
    public Object obtainResource(final Object key)
    {
        return obtainResource(key, maxWaitMillis);
    }

    /**
     * Attempts to return an Object associated with a key.
     * 
     * @param key
     *            Object to use as the key index to obtain a lock
     * @param waitMillis
     *            Maximum amount of time to wait for a lock.
     * 
     * @return Locked object, or NULL if the lock timed-out or did not exist.
     */
    public Object obtainResource(final Object key, final long waitMillis)
    {
        // Obtain the lock for the resource. It should already be there.
        Object result = null;
        WaitLockWithPayload lock = null;

        synchronized (lockToken)
        {
            // Only the map lookup is guarded. Waiting on the lock happens outside lockToken.
            lock = (WaitLockWithPayload) mapLocks.get(key);
        }

        // A missing key and a timed-out wait both give null.
        if (lock != null && lock.get(waitMillis))
        {
            result = lock.getPayload();
        }

        return result;
    }

    /**
     * Releases the thread lock held on the object represented by the passed
     * object.
     * 
     * @param value
     *            Obtained value acting as a resource key.
     */
    public void releaseResource(final Object value)
    {
        Object key = null;

        synchronized (lockToken)
        {
            // This reverse lookup relies on mapValuesToKey being kept in step with mapLocks. An
            // unknown value gives a null key, which releases nothing.
            key = mapValuesToKey.get(value);
        }

        releaseResourceViaKey(key);
    }

    /**
     * Releases the thread lock held on the object represented by a key object.
     * 
     * @param key
     *            Key representing a resource.
     */
    void releaseResourceViaKey(final Object key)
    {
        WaitLockWithPayload lock = null;

        synchronized (lockToken)
        {
            if (key != null)
            {
                lock = (WaitLockWithPayload) mapLocks.get(key);
            }
        }

        if (lock != null)
        {
            // WaitLock ignores a release from a thread that does not own it.
            lock.release();
        }
    }

    /**
     * Removes an object and it's associated lock from the resource container.
     * <p>
     * The obtaining, removing, and release of this lock, must be associated
     * with a single thread context.
     * 
     * @param key
     *            Object to use as the key index to remove a lock
     * 
     * @return Object associated with the key, or NULL if the object could not
     *         be locked by this thread, or if it did not exist.
     */
    public Object removeObject(final Object key)
    {
        // Obtain the lock first to ensure that nobody else is waiting
        // on this object/lock.
        final Object result = obtainResource(key);

        // If this thread could access the object, then remove it.
        if (result != null)
        {
            synchronized (lockToken)
            {
                mapLocks.remove(key);
                mapValuesToKey.remove(result);
            }
        }

        return result;
    }

    /**
     * Adds a object to the repository and associates a lock with it.
     * <p>
     * If the key already exists in this container, the existing object and lock
     * is replaced with the new one.
     * 
     * @param key
     *            Object to use as the key index to add a lock
     */
    public void addObject(final Object key, final Object value)
    {
        // Add the lock to it to the collection
        final WaitLockWithPayload lock = new WaitLockWithPayload(value, this.maxWaitMillis);

        synchronized (lockToken)
        {
            // This replaces any existing lock for the key. Threads already waiting on the old lock
            // stay with the old one.
            mapLocks.put(key, lock);
            // With the default resource, the value is the key itself, so this maps the key to
            // itself.
            mapValuesToKey.put(value, key);
        }
    }

    /**
     * Returns TRUE if the key exists in this collection.
     * 
     * @param key
     *            Key associated with object.
     */
    public boolean contains(final Object key)
    {
        synchronized (lockToken)
        {
            return mapLocks.containsKey(key);
        }
    }

    /**
     * Called by obtainOrCreate methods if no object exists for the key.
     * 
     * @param key
     *            Key associated with object attempted to obtain.
     */
    protected Object createDefaultResource(final Object key)
    {
        // Uses the key itself as the resource; derived classes may supply a
        // different default resource for the given key.
        return key;
    }

    /**
     * Wrapper object for associating payload data directly with a lock.
     */
    private static class WaitLockWithPayload extends WaitLock
    {
        private final Object payload;

        public WaitLockWithPayload(final Object payload, final long timeoutMillis)
        {
            super(timeoutMillis);

            this.payload = payload;
        }

        public Object getPayload()
        {
            return payload;
        }
    }
}
