package com.lanvalix.fsc.destiny.util.cache;

import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache that lives on the current thread between initialize() and deinitialize() (one request
 * or one job). Entries are kept per district and per class, so districts served by the same
 * thread never see each other's entries. While the cache is off (not initialized, or the system
 * property "ThreadLocalCache.enabled" is "false" at initialize) put does nothing and get and
 * remove return null.
 */
public final class ThreadLocalCache {

    /** System property that turns the cache off when "false". */
    public static final String ENABLED_PROPERTY = "ThreadLocalCache.enabled";

    private static final ThreadLocal<Map<String, Object>> CACHE = new ThreadLocal<Map<String, Object>>();

    private ThreadLocalCache() {
    }

    /** Starts the cache on this thread; keeps the entries already there. */
    public static void initialize() {
        if ("false".equalsIgnoreCase(System.getProperty(ENABLED_PROPERTY))) {
            return;
        }
        if (CACHE.get() == null) {
            CACHE.set(new HashMap<String, Object>());
        }
    }

    /** Drops the cache and its entries from this thread. */
    public static void deinitialize() {
        CACHE.remove();
    }

    /** @return "district|class name|key"; a null class or key throws NullPointerException. */
    public static String computeCacheKey(Class<?> clazz, String key) {
        if (key == null) {
            throw new NullPointerException("key is required");
        }
        return UserContext.getMyDbName() + "|" + clazz.getName() + "|" + key;
    }

    public static Object get(Class<?> clazz, String key) {
        Map<String, Object> map = CACHE.get();
        return map == null ? null : map.get(computeCacheKey(clazz, key));
    }

    public static void put(Class<?> clazz, String key, Object value) {
        Map<String, Object> map = CACHE.get();
        if (map != null) {
            map.put(computeCacheKey(clazz, key), value);
        }
    }

    /** @return the entry removed, or null. */
    public static Object remove(Class<?> clazz, String key) {
        Map<String, Object> map = CACHE.get();
        return map == null ? null : map.remove(computeCacheKey(clazz, key));
    }
}
