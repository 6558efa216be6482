package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.Collection;
import java.util.Date;
import java.util.Map;

/**
 * A store of cached entries, kept per entry type and qualifier (such as a location), each entry
 * under its cache id with the time it was stored.
 */
public interface CacheInterface {

	/**
	 * The entries stored for the given ids, by id. An entry stored before notBefore (when not null)
	 * is left out.
	 */
	<T extends Cacheable> Map<String, T> find(Class<T> type, String qualifier, Collection<String> ids, Date notBefore);

	/** Stores the entries, stamped with the given time. */
	<T extends Cacheable> void store(Class<T> type, String qualifier, Collection<T> entries, Date timestamp);

	/** Drops every entry. */
	void destroy();
}
