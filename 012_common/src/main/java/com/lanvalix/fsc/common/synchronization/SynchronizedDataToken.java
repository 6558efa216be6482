package com.lanvalix.fsc.common.synchronization;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * An encapsulated, expirable data wrapper that provides both data sharing and data sharing synchronization. 
 * 
 * <p>This class is never instantiated directly by clients. It is constructed by
 * <code>SynchronizedDataProvider<KEY, VALUE></code> when clients ask for the data associated with keys. To obtain
 * data from a <code>SynchronizedDataToken</code>, the caller invokes one of <code>getData</code>'s variants.
 * Similarly, to provide data to any <code>SynchronizedDataToken</code>,
 * the client must invoke <code>provideData(VALUE data)</code>.
 * When <code>SynchronizedDataToken.getData</code> is invoked, the caller 
 * may wait indefinitely, or time-out and return some default data.
 */
public class SynchronizedDataToken<VALUE> 
{
    /**
     * Synchronization counting latch used to release threads waiting for the provided data
     * once it has been provided. 
     */
    private final CountDownLatch dataReadyLatch = new CountDownLatch(1);
    
    /**
     * The thread invoking the initial <code>SynchronizedDataProvider.getObject</code>.
     * 
     * <p>This instance is created for a particular provider thread.
     */
    private final Thread providerThread = Thread.currentThread();
    
    /**
     * The creation time associated with this data.
     */
    private final long creationTime = System.currentTimeMillis();
    
    /** 
     * A particular data object and its field values.
     */
    private VALUE data = null;
    
    /**
     * Package-level access only. This object should <b>not</b> be created directly.
     */
    SynchronizedDataToken()
    {
    }
    
    /**
     * Example: a token created at 1000 with maxDataLife 500 is still live at 1500 and expired at
     * 1501.
     */
    boolean isExpired(final long maxDataLife)
    {
        // Long.MAX_VALUE skips the clock read and never expires.
        if (maxDataLife != Long.MAX_VALUE)
        {
            return (System.currentTimeMillis() - creationTime) > maxDataLife;
        }
        return false;
    }

    /**
     * Predicate determining if the current thread is the thread that originally 
     * requested the token and the data has not yet been provided.
     * @return True if the current thread originally requested this token and data is still pending, false otherwise.
     */
    public boolean threadIsProvider()
    {
        // The count drops to zero on the first provideData, after which no thread counts as the
        // provider.
        return this.dataReadyLatch.getCount() > 0 && Thread.currentThread().equals(this.providerThread);
    }

    /**
     * Returns the provided VALUE data, or blocks until the data is available.
     * @return The provided VALUE data.
     * @throws InterruptedException If the current thread is interrupted while waiting for the data.
     */
    public VALUE getData() throws InterruptedException
    {
        // This blocks indefinitely until some thread calls provideData.
        this.dataReadyLatch.await();
        
        return this.data;
    } 

    /**
     * Returns the provided VALUE data, or <code>timeoutData</code> after <code>waitMillis</code>
     * milliseconds.
     * @param waitMillis Number of milliseconds to wait for the provider to provide data.
     * @param timeoutData The data to return after <code>waitMillis</code> expires without the 
     * provider having provided data.
     * @return The data if it arrives in time, or <code>timeoutData</code> otherwise.
     * @throws InterruptedException If the current thread is interrupted while waiting for the data.
     */
    public VALUE getData(final long waitMillis, final VALUE timeoutData) throws InterruptedException
    {
        // A waitMillis of zero or less does not wait. It returns the data only if it was already
        // provided.
        if (dataReadyLatch.await(waitMillis, TimeUnit.MILLISECONDS))
        {
            return this.data;
        }
        else
        {
            return timeoutData;
        }
    }

    /**
     * Provides VALUE <code>data</code> to the requesting callers 
     * (of <code>getData</code>).
     * @param data The particular data object and its field values.
     */
    public void provideData(final VALUE data)
    {
        // The data must be written before countDown. A write made before countDown is visible to
        // every thread returning from await.
        this.data = data;
        
        // Synchronize the threads relying on getData().
        this.dataReadyLatch.countDown(); 
    }
}
