package com.lanvalix.fsc.commons.cache;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.CacheProvider;
import org.hibernate.cache.Timestamper;

/**
 * Class that implements Hibernate's Cache provider mechanism.  This is configured in
 * hibernate.cfg.xml as:
 *
 * <pre>
 * &lt;property name="hibernate.cache.provider_class"&gt;com.lanvalix.fsc.commons.cache.DestinyLRUCacheProvider&lt;/property&gt;
 * </pre>
 *
 * And uses the Apache Commons LRUMap to implement the actual cache collections.  The cache
 * is populated such that when cache size maximums are exceeded, the LRU is used to prune the contents of the
 * cache.
 *
 * Additionally, cache regions can be configured by defining system properties that follow this naming convention:
 *
 * <pre>
 *    com.example.SampleVO               CACHE_OVERRIDE_SAMPLEVO_MAX_AGE_MILLIS=10000
 *    com.example.SampleVO.items         CACHE_OVERRIDE_SAMPLEVO_ITEMS_MAX_AGE_MILLIS=10000
 *    com.example.SampleVO.items         CACHE_OVERRIDE_SAMPLEVO_ITEMS_SCOPE=foo
 * </pre>
 *
 *
 * Uses annotations to determine if there are caching rules on a per entity basis.  Annotations can specify small, medium, large types and
 * if present, the maximum capacity of the cache will be governed by size parameters for each cache type.
 *
 */
public class DestinyLRUCacheProvider
    implements CacheProvider
{
    /**
     * Mapping of a logical region name to cache instances.
     */
    private static Map<String, DestinyLRUCache> caches = new HashMap<String, DestinyLRUCache>();

    /**
     * Lock guarding the caches map.
     */
    private static Object syncToken = new Serializable(){};

    /**
     * Called by Hibernate to build the cache for a region.
     */
    public Cache buildCache(String regionName, Properties properties)
        throws CacheException
    {
        // Hibernate regions get no annotation, so only override properties, class annotations and
        // defaults configure them.
        return getOrCreateCache(regionName);
    }

    public long nextTimestamp()
    {
        return Timestamper.next();
    }

    /**
     * Nothing to do on start.
     */
    public void start(Properties properties)
        throws CacheException

    {
    }

    public void stop()
    {
        // This only forgets the instances; a later lookup of the same region builds a fresh cache.
        clearAllCaches();
    }

    public boolean isMinimalPutsEnabledByDefault()
    {
        return false;
    }

    /**
     * Get the cache associated with a given name, creating it if needed.
     * @param regionName String    The logical name associated
     * to the class or type being cached.
     * @return Cache    The cache.
     */
    public static DestinyLRUCache getOrCreateCache(String regionName)
    {
        return getOrCreateCache(regionName, null);
    }

    /**
     * Optional override of the cache implementation class, looked up once from
     * a system property.
     */
    private static boolean hasLookedUpOverride = false;
    /**
     * The override class needs a public (String, Cached) constructor, because getConstructor finds
     * only public ones.
     */
    private static Constructor<? extends DestinyLRUCache> overrideConstructor = null;

    // For tests only.
    static void resetOverrideFlags_ForTestPurposesOnly()
    {
        hasLookedUpOverride = false;
        overrideConstructor = null;
    }

    /**
     * Get the cache associated with a given name, creating it if needed.
     * @param regionName String    The logical name associated
     * to the class or type being cached.
     * @return Cache    The cache.
     */
    public static DestinyLRUCache getOrCreateCache(String regionName, Cached annotation)
    {
        DestinyLRUCache cache = null;
        // The flag is set before the lookup, so a bad class name throws only on the first call,
        // and later calls build plain DestinyLRUCache instances. The property is read once unless
        // resetOverrideFlags_ForTestPurposesOnly is called.
        synchronized (syncToken)
        {
        if (!hasLookedUpOverride)
        {
            hasLookedUpOverride = true;
            String overrideClassName = System.getProperty(DestinyLRUCache.PROPERTY_DESTINY_LRU_CACHE_IMPL);
            if (overrideClassName != null)
            {
                Class clazz = null;
                try
                {
                    clazz = Class.forName(overrideClassName, true, Thread.currentThread().getContextClassLoader());
                    overrideConstructor = clazz.getConstructor(new Class[] {String.class, Cached.class});
                }
                catch (Exception e)
                {
                    throw new RuntimeException("Cannot instantiate DestinyLRUCache class '"+overrideClassName+"'", e);
                }
            }
        }
        }
        // Lookup and creation share one lock, so a region name maps to a single instance at a
        // time.
        synchronized (syncToken)
        {
            cache = caches.get(regionName);
            if (cache == null)
            {
                if (overrideConstructor == null)
                {
                    cache = new DestinyLRUCache(regionName, annotation);
                }
                else
                {
                    try
                    {
                        // Reflection wraps constructor failures, such as a bad override property,
                        // in InvocationTargetException, which is rethrown here as a
                        // RuntimeException.
                        cache = overrideConstructor.newInstance(new Object[] {regionName, annotation});
                    }
                    catch (Exception e)
                    {
                        throw new RuntimeException("Cannot construct DestinyLRUCache instance '"+overrideConstructor.getDeclaringClass().getName()+"'", e);
                    }
                }
                caches.put(regionName, cache);
            }
        }
        return cache;
    }

    /**
     * Get the cache associated with a given name, if it exists.
     * @param regionName String    The logical name associated
     * to the class or type being cached.
     * @return Cache    The cache, or null if not present.
     */
    public static DestinyLRUCache getCache(String regionName)
    {
        DestinyLRUCache cache = null;
        synchronized (syncToken)
        {
            // This never creates a cache; the invalidate methods rely on the null result to skip
            // unknown regions.
            cache = caches.get(regionName);
        }
        return cache;
    }

    /**
     * Get all of the caches currently known.  Useful for logging.
     *
     * @return DestinyLRUCache []    The caches.
     */
    public static DestinyLRUCache [] getAllCaches()
    {
        DestinyLRUCache [] foundCaches = null;
        synchronized (syncToken)
        {
            // The array is filled under the lock, so callers get a snapshot that later additions
            // don't change.
            foundCaches = new DestinyLRUCache[caches.size()];
            Iterator<DestinyLRUCache> itr = caches.values().iterator();
            int i = 0;
            while (itr.hasNext())
            {
                foundCaches[i++] = itr.next();
            }
        }
        return foundCaches;
    }

    /**
     * Clear the cache for a specified region.
     *
     * @param regionName   The name of the region whose contents should be removed.
     */
    public static void invalidateCache(String regionName)
    {
        DestinyLRUCache cache = getCache(regionName);
        if (cache != null)
        {
            cache.clear();
        }
    }

    /**
     * Remove a single cache entry.
     *
     * @param regionName The name of the region.
     * @param key The cache key.
     */
    public static void invalidateCache(String regionName, Object key)
    {
        DestinyLRUCache cache = getCache(regionName);
        if (cache != null)
        {
            cache.remove(key);
        }
    }

    /**
     * Clear the cache for a specified entity class.
     *
     * @param entityClass  The entity class to clear the cache for.
     */
    public static void invalidateCache(Class entityClass)
    {
        // The fully qualified class name is used as the region name.
        invalidateCache(entityClass.getName());
    }

    /**
     * Clear the cache for a specified entity class and key.
     *
     * @param entityClass  The entity class to remove the cache key from.
     * @param key The cache key to remove relating to the entity class.
     */
    public static void invalidateCache(Class entityClass, Object key)
    {
        invalidateCache(entityClass.getName(), key);
    }

    /**
     * Clear the cache for a specified entity class and method.
     *
     * @param methodClass  The entity class to remove the cache key from.
     * @param methodName   The method that owns the cache entry to be cleared.
     */
    public static void invalidateCache(Class methodClass, String methodName)
    {
        // This builds the same "class.method" name that the interceptor uses for methods without
        // an explicit regionName.
        invalidateCache(methodClass.getName() + "." + methodName);
    }

    /**
     * Clear the cache for a specified entity class, method and key.
     *
     * @param methodClass  The entity class to remove the cache key from.
     * @param methodName   The method that owns the cache entry to be cleared.
     * @param key          The key for the class.method.
     */
    public static void invalidateCache(Class methodClass, String methodName, Object key)
    {
        invalidateCache(methodClass.getName() + "." + methodName, key);
    }

    /**
     * Remove all region caches from the provider.
     */
    public static void clearAllCaches()
    {
        synchronized (syncToken)
        {
            caches.clear();
        }
    }
}
