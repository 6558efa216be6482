package com.lanvalix.fss.mongo.client.cache;

import com.lanvalix.fsc.cache.api.Cacheable;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands out one cache per database name. A cache set with setCache is used as given; otherwise the
 * factory creates one that keeps the entries in this JVM's memory, in place of the MongoDB
 * database that held them on the servers.
 */
public class MongoDbCacheFactory {

	private static final Map<String, CacheInterface> caches = new HashMap<String, CacheInterface>();

	public static synchronized CacheInterface getCache(String name) {
		CacheInterface cache = caches.get(name);
		if (cache == null) {
			cache = new MemoryCache();
			caches.put(name, cache);
		}
		return cache;
	}

	public static synchronized void setCache(String name, CacheInterface cache) {
		caches.put(name, cache);
	}

	/**
	 * Entries by type, qualifier and cache id, each with the time it was stored.
	 */
	static class MemoryCache implements CacheInterface {
		private final Map<String, Object[]> entries = new LinkedHashMap<String, Object[]>();

		private static String key(Class<?> type, String qualifier, String id) {
			return type.getName() + '|' + qualifier + '|' + id;
		}

		public synchronized <T extends Cacheable> Map<String, T> find(Class<T> type, String qualifier, Collection<String> ids, Date notBefore) {
			Map<String, T> found = new LinkedHashMap<String, T>();
			for (String id : ids) {
				Object[] entry = entries.get(key(type, qualifier, id));
				if (entry != null && (notBefore == null || !((Date) entry[1]).before(notBefore))) {
					found.put(id, type.cast(entry[0]));
				}
			}
			return found;
		}

		public synchronized <T extends Cacheable> void store(Class<T> type, String qualifier, Collection<T> toStore, Date timestamp) {
			for (T entry : toStore) {
				if (entry != null && entry.getCacheId() != null) {
					entries.put(key(type, qualifier, entry.getCacheId()), new Object[] { entry, timestamp });
				}
			}
		}

		public synchronized void destroy() {
			entries.clear();
		}
	}
}
