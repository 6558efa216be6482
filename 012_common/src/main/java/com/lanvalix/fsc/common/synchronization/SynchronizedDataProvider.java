package com.lanvalix.fsc.common.synchronization;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

/**
 * A shared cache of "data provided by a thread" to any number of threads wishing to
 * access the data once the data is provided.
 * 
 * <p>Any threads wishing to request the data call <code>getObject</code> which will
 * always return a <code>SynchronizedDataToken</code>. Each <code>SynchronizedDataToken</code>
 * allows both synchronization and data sharing across threads. The thread providing the
 * data calls <code>SynchronizedDataToken.provideData</code>. The <code>SynchronizedDataToken.getData()</code>
 * method (or one of its variants) is a blocking call that must be used to obtain 
 * the data contained within the corresponding <code>SynchronizedDataToken</code>. 
 * If the data is not yet provided, the current thread will block until
 * it is provided.
 * 
 * <p>Notes: <ol>
 * <li>The size of the cache (number of keys) and the data expiration period are set at 
 * construction time.
 * <li>Cache eviction is FIFO.
 * <li>A token is cached as soon as <code>getObject</code> is called for a key.
 * </ol>
 */
public class SynchronizedDataProvider<KEY, VALUE>
{
    /**
     * Lock token for the internal synchronized blocks guarding the map and queue.
     */
    private final Object lockToken = new Object();

    /**
     * A collection of data tokens, keyed by the requested key.
     */
    private final Map<KEY, SynchronizedDataToken> map = new HashMap();

    /** A queue of keys used to determine the FIFO cache entries. */
    private final Queue<KEY> fifoQueue = new LinkedList();

    /**
     * Once this many keys are cached, each new key evicts the oldest one.
     */
    private final int maxQueueSize;

    /**
     * Long.MAX_VALUE means tokens never expire.
     */
    private final long dataTimeoutMillis;

    public SynchronizedDataProvider(final int maxQueueSize, final long dataTimeoutMillis)
    {
        this.maxQueueSize = maxQueueSize;
        this.dataTimeoutMillis = dataTimeoutMillis;
    }

    /**
     * Returns the <code>SynchronizedDataToken</code> that has already been cached (as
     * a result of a call to <code>getObject</code>) corresponding to <code>key</code> (if one exists).
     * <p>
     * The semantics of this method are very similar to that of 
     * <code>getObject</code>, but it differs by allowing the caller to 
     * distinguish (via a null return value) between a cache that does not currently
     * hold a token for <code>key</code> and one that does. Expired tokens are removed.
     * 
     * @return null if <code>key</code> has not yet been obtained via
     * <code>getObject</code> from this cache or has expired, the previously requested <code>SynchronizedDataToken</code>
     * for <code>key</code> otherwise. 
     */
    public SynchronizedDataToken<VALUE> peekObject(final KEY key)
    {
        synchronized (lockToken)
        {
            SynchronizedDataToken synchronizedDataToken = map.get(key);
            // Expiry is only checked when a key is looked up. Expired tokens are not swept in the
            // background.
            if (synchronizedDataToken != null && synchronizedDataToken.isExpired(dataTimeoutMillis))
            {
                map.remove(key);
                // LinkedList.remove(Object) scans the whole queue, so it costs time linear in the
                // number of cached keys.
                fifoQueue.remove(key);
                synchronizedDataToken = null;
            }
            return synchronizedDataToken;
        }
    }

    /**
     * Subject to FIFO ordering and cache item expiration, returns the 
     * <code>SynchronizedDataToken</code> holding the VALUE data provided by some 
     * other thread.
     * <p>
     * The semantics of this method are very similar to that of 
     * <code>peekObject</code>, but it differs by always returning 
     * a <code>SynchronizedDataToken</code> object (for <code>key</code>). 
     * <code>getObject(key)</code> will either return the previously 
     * requested <code>SynchronizedDataToken</code>
     * for <code>key</code> or a new <code>SynchronizedDataToken</code>.
     * 
     * @return The <code>SynchronizedDataToken</code> holding the VALUE data provided by some 
     * other thread as mapped by <code>key</code>.
     */
    public SynchronizedDataToken<VALUE> getObject(final KEY key)
    {
        synchronized (lockToken)
        {
            // peekObject takes the same monitor again, which is allowed because monitors are
            // reentrant. Calling it also drops an expired token first.
            SynchronizedDataToken synchronizedDataToken = peekObject(key);
            if (synchronizedDataToken == null)
            {
                // With maxQueueSize 3 and three keys cached, a fourth key evicts the oldest one.
                // If maxQueueSize is zero or less, removing from the empty queue throws
                // NoSuchElementException.
                if (fifoQueue.size() >= maxQueueSize)
                {
                    final Object keyToRemove = fifoQueue.remove();
                    // Threads already holding the evicted token can still call getData and
                    // provideData on it.
                    map.remove(keyToRemove);
                }
                // The token records the calling thread as its provider, so the first requester of
                // a key is the one expected to provide the data.
                synchronizedDataToken = new SynchronizedDataToken<VALUE>();
                map.put(key, synchronizedDataToken);
                fifoQueue.add(key);
            }
            return synchronizedDataToken;
        }
    }

    /** Clears the FIFO cache. */
    public void clearCache()
    {
        synchronized (lockToken)
        {
            fifoQueue.clear();
            map.clear();
        }
    }

    /** Returns the underlying max size of the FIFO cache. */
    public int getMaxQueueSize()
    {
        return maxQueueSize;
    }
}
