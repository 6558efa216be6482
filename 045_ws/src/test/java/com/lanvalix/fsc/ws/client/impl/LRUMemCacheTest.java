package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.CacheProvider;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ServerResponse;

import javax.ws.rs.core.MediaType;

import junit.framework.TestCase;

/**
 * The eviction and expiry rules of the default client cache.
 */
public class LRUMemCacheTest extends TestCase {

	private LRUMemCache cache(int minSize, int maxSize, long maxAgeMillis) {
		LRUMemCache cache = new LRUMemCache();
		cache.configure(ClientConfiguration.getInstance(), "test", minSize, maxSize, maxAgeMillis);
		return cache;
	}

	private static ServerResponse response(String body) {
		return new ServerResponse(200, body, MediaType.TEXT_PLAIN_TYPE);
	}

	public void testLeastRecentlyUsedEntryGoesAboveMaxSize() throws Exception {
		LRUMemCache cache = cache(0, 2, CacheProvider.MAX_AGE_FOREVER);
		assertEquals("a", new String(cache.put("a", response("a")).getBody(), "UTF-8"));
		cache.put("b", response("b"));
		assertEquals("a", new String(cache.get("a").getBody(), "UTF-8"));
		cache.put("c", response("c"));
		assertFalse(cache.contains("b"));
		assertTrue(cache.contains("a"));
		assertTrue(cache.contains("c"));
		assertEquals(2, cache.getKeys().size());
		// each get answers from the stored copy again
		assertEquals("c", new String(cache.get("c").getBody(), "UTF-8"));
		assertEquals("c", new String(cache.get("c").getBody(), "UTF-8"));
	}

	public void testExpiredEntriesAreNotServed() throws Exception {
		LRUMemCache cache = cache(0, 10, 60000);
		cache.put("short", response("s"), 1);
		cache.put("configured", response("c"), -1);
		cache.put("zero", response("z"), 0);
		Thread.sleep(20);
		assertNull(cache.get("short"));
		assertFalse(cache.contains("zero"));
		assertEquals("c", new String(cache.get("configured").getBody(), "UTF-8"));
		cache.flush("configured");
		assertNull(cache.get("configured"));
	}
}
