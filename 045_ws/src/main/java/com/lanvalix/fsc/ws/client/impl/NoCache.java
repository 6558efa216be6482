package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.plugin.CacheInterface;

import java.util.Collection;
import java.util.Collections;

/**
 * The cache of methods without {@code @ClientCache}: it keeps nothing, so every call goes to the
 * server. ClientInvocationHandler skips the cache steps altogether for this class.
 */
public class NoCache implements CacheInterface {

    private int minSize = 0;
    private int maxSize = 0;
    private long maxAgeMillis = 0;
    private boolean destroyed = false;

    public void configure(ClientConfiguration config, String cacheName, int minSize, int maxSize, long maxAgeMillis) {
        this.minSize = minSize;
        this.maxSize = maxSize;
        this.maxAgeMillis = maxAgeMillis;
    }

    public ServerResponse get(String cacheKey) {
        return null;
    }

    public ServerResponse put(String cacheKey, ServerResponse response) {
        return response;
    }

    public ServerResponse put(String cacheKey, ServerResponse response, long customMaxAgeMillis) {
        return response;
    }

    public boolean contains(String cacheKey) {
        return false;
    }

    public Collection<String> getKeys() {
        return Collections.emptyList();
    }

    public void flush() {
    }

    public void flush(String cacheKey) {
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

    public void destroy() {
        destroyed = true;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
