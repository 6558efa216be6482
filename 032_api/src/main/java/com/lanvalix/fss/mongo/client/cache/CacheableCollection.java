package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.Collection;
import java.util.List;

/**
 * A fetched result whose entries can be cached one by one (by their cache id) and merged back in.
 */
public interface CacheableCollection<T extends Cacheable> {

	/** The entries of this result that go into the cache. */
	List<T> getCacheableResults();

	/** Adds entries taken from the cache to this result. */
	void addCachedResults(Collection<T> cachedResults);
}
