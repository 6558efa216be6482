package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.CacheProvider;
import com.lanvalix.fsc.ws.client.CachedResponse;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.plugin.CacheInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The default {@code @ClientCache} implementation: responses held in memory, least recently used
 * first out. Above maxSize the least recently used entry goes; above minSize expired entries go.
 * An expired entry is never returned. A max age of {@link CacheProvider#MAX_AGE_FOREVER} keeps
 * entries until they are pushed out.
 */
public class LRUMemCache implements CacheInterface {

    private ClientConfiguration config = null;
    private int minSize = CacheProvider.DEFAULT_MIN_SIZE;
    private int maxSize = CacheProvider.DEFAULT_MAX_SIZE;
    private long maxAgeMillis = CacheProvider.DEFAULT_MAX_AGE_MILLIS;
    private boolean destroyed = false;

    /** Entries by key; all access holds this object's monitor. */
    private final Map<String, CacheEntry<CachedResponse>> entries = new HashMap<String, CacheEntry<CachedResponse>>();
    /** Keys from least to most recently used. */
    private final LinkedEntries<String> order = new LinkedEntries<String>();

    public synchronized void configure(ClientConfiguration config, String cacheName, int minSize, int maxSize, long maxAgeMillis) {
        this.config = config;
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.maxAgeMillis = maxAgeMillis;
    }

    public synchronized ServerResponse get(String cacheKey) {
        ServerResponse result = null;
        CacheEntry<CachedResponse> entry = entries.get(cacheKey);
        if (entry != null) {
            if (entry.isExpired()) {
                remove(cacheKey, entry);
            } else {
                // now the most recently used
                order.moveToEnd(entry.getLinkedEntry());
                result = new ServerResponse(config, entry.getDocument());
            }
        }
        return result;
    }

    public ServerResponse put(String cacheKey, ServerResponse response) {
        return put(cacheKey, response, maxAgeMillis);
    }

    /**
     * A custom max age of -1 (no max-age from the server) falls back to the configured one.
     */
    public synchronized ServerResponse put(String cacheKey, ServerResponse response, long customMaxAgeMillis) {
        long age = (customMaxAgeMillis == -1) ? maxAgeMillis : customMaxAgeMillis;
        long expires = (age < 0) ? -1 : System.currentTimeMillis() + age;
        // The body stream of the response is read here, so the caller gets a fresh response over
        // the stored copy.
        CachedResponse document = new CachedResponse(response);
        CacheEntry<CachedResponse> old = entries.get(cacheKey);
        if (old != null) {
            remove(cacheKey, old);
        }
        entries.put(cacheKey, new CacheEntry<CachedResponse>(document, order.addEntry(cacheKey), expires));
        evict();
        return new ServerResponse(config, document, false);
    }

    private void evict() {
        if (entries.size() > minSize) {
            LinkedEntry<String> linked = order.getFirstEntry();
            while (linked != null && entries.size() > minSize) {
                LinkedEntry<String> next = linked.getNextEntry();
                CacheEntry<CachedResponse> entry = entries.get(linked.getValue());
                if (entry.isExpired()) {
                    remove(linked.getValue(), entry);
                }
                linked = next;
            }
        }
        while (maxSize > 0 && entries.size() > maxSize) {
            String oldest = order.getFirstEntry().getValue();
            remove(oldest, entries.get(oldest));
        }
    }

    private void remove(String cacheKey, CacheEntry<CachedResponse> entry) {
        entries.remove(cacheKey);
        order.removeEntry(entry.getLinkedEntry());
    }

    public synchronized boolean contains(String cacheKey) {
        CacheEntry<CachedResponse> entry = entries.get(cacheKey);
        return entry != null && !entry.isExpired();
    }

    public synchronized Collection<String> getKeys() {
        return new ArrayList<String>(entries.keySet());
    }

    public synchronized void flush() {
        entries.clear();
        order.clear();
    }

    public synchronized void flush(String cacheKey) {
        CacheEntry<CachedResponse> entry = entries.get(cacheKey);
        if (entry != null) {
            remove(cacheKey, entry);
        }
    }

    public int getMinSize() {
        return minSize;
    }

    public int getMaxSize() {
        return maxSize;
    }

    public long getMaxAgeMillis() {
        return maxAgeMillis;
    }

    public synchronized void destroy() {
        flush();
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
