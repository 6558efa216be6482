/*
 * Wraps a Cache and forwards each put, containsKey, get, remove and invalidate call to the
 * delegate, then bumps the matching counter in a CacheSnapShot.CacheDataImpl held in
 * CacheSnapShot's static map. Each counter is raised only after the delegate returns, so a call
 * that throws is not counted.
 */
package com.lanvalix.fsc.cache.impl.perfmon4j;

import com.lanvalix.fsc.cache.api.Cache;
import com.lanvalix.fsc.cache.api.CacheKey;
import com.lanvalix.fsc.cache.api.InvalidationGroup;

import java.io.Serializable;

public class Perfmon4jCacheDecorator<KEY extends CacheKey, VALUE extends Serializable> implements Cache<KEY, VALUE>{
	private final String cacheName;
    private final Cache<KEY, VALUE> delegate;
    private final CacheSnapShot.CacheDataImpl cacheData;
    
    public Perfmon4jCacheDecorator(String cacheName, Cache<KEY, VALUE> delegate) {
    	this.cacheName = cacheName;
        this.delegate = delegate;
        // Decorators built with the same cache name share one counter object, and a new name also
        // rebuilds the composite totals.
        this.cacheData = CacheSnapShot.getOrCreateCacheData(cacheName);
    }

	@Override
	public void put(KEY key, VALUE value) {
        delegate.put(key, value);
        cacheData.incPutCount();
	}
	
	@Override
	public VALUE put(KEY key, VALUE value, boolean allowAsync) {
        VALUE result  = delegate.put(key, value, allowAsync);
        cacheData.incPutCount();
	    return result;
	}
	
	@Override
	public boolean containsKey(KEY key) {
	    boolean result = delegate.containsKey(key);
	    cacheData.incContainsKeyCount();
	    return result;
	}

	@Override
	public VALUE get(KEY key) {
        VALUE result = delegate.get(key);
        cacheData.incGetCount();
        // A null result counts as a miss: the snapshot derives misses as gets minus hits, so 10
        // gets with 7 non-null results give 3 misses.
        if (result != null) {
            cacheData.incHitCount();
        }
        return result;
	}

	@Override
	public VALUE remove(KEY key) {
        VALUE result  = delegate.remove(key);
        cacheData.incRemoveCount();
        return result;
	}

	@Override
	public void invalidate(InvalidationGroup invalidationKey) {
        delegate.invalidate(invalidationKey);
        cacheData.incInvalidationCount();
	}

    public String getCacheName() {
        return cacheName;
    }

    public Cache<KEY, VALUE> getDelegate() {
        return delegate;
    }
}
