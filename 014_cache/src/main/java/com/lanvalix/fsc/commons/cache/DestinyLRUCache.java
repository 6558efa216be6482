package com.lanvalix.fsc.commons.cache;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.map.LRUMap;
import org.hibernate.cache.Cache;
import org.hibernate.cache.CacheException;
import org.hibernate.cache.Timestamper;
import org.jboss.logging.Logger;

/**
 * This implementation of hibernate's Cache interface provides the underlying
 * support for an in-memory entity cache for Destiny.  The cache implementation
 * is based on Apache Commons Collections LRUMap class.  The cache is based on
 * an LRU method of removing cache key-value pairs when the cache is full.
 * In addition, a reaping thread is configured to proactively remove items from
 * the cache that have existed for the maximum age allowed.
 *
 * The cache can be configured through properties supplied to DESTINY at startup
 * time.
 *
 */
public class DestinyLRUCache
    implements Cache
{

    /**
     * Logger for all cache debugging messages
     */
    private static final Logger logger = Logger.getLogger(DestinyLRUCache.class);

    /**
     * The name of the hibernate cache region.
     * This is also the key name used for the Map of all cache regions.
     */
    private final String regionName;

    /**
     * Scope denotes which users will be able to see the entries in each cache.
     * This is implementation specific and currently not used.
     */
    private String scope = null;

    /**
     * Defines the maximum number of key-value pairs allowed in the cache.
     */
    private int maxSize = -1;

    /**
     * Defines the time in milliseconds that a key-value pair is allowed to exist
     * in the cache before being removed.
     */
    private long maxAgeMillis = -1;

    /**
     * Implements the backing mechanism for the cache.
     */
    private LRUMap cache = null;

    /**
     * Reaper thread that removes items from the cache that are expired.
     */
    private Reaper reaper = null;

    /**
     * CacheHit instrumentation for the cache.  Keep track of the totalRequests (get calls).
     */
    private int totalRequests;

    /**
     * CacheHit instrumentation for the cache.  Keep track of the total number of cache hits.
     */
    private int cacheHits;

    /**
     * System property names used to select the cache implementation and to override
     * the configuration of individual caches.
     */
    public static final String PROPERTY_DESTINY_LRU_CACHE_IMPL = "DESTINY_LRU_CACHE_IMPL";
    /**
     * Override property names are the prefix, then a name derived from the region, then one of
     * these suffixes; getConfigOverride tries several name forms.
     */
    private static final String CACHE_OVERRIDE_PREFIX = "CACHE_OVERRIDE_";
    private static final String CACHE_OVERRIDE_MAX_CAPACITY_SUFFIX = "_MAX_CAPACITY";
    private static final String CACHE_OVERRIDE_MAX_AGE_SUFFIX = "_MAX_AGE_MILLIS";
    private static final String CACHE_OVERRIDE_SCOPE_SUFFIX = "_SCOPE";

    /**
     * These constants provide defaults for configuration system properties.
     */
    public static final String PROPERTY_UNSPECIFIED_CACHE_SIZE = "UNSPECIFIED_CACHE_MAX_CAPACITY";
    public static final String PROPERTY_UNSPECIFIED_MAX_AGE_MILLIS = "UNSPECIFIED_CACHE_MAX_AGE_MILLIS";
    public static final String PROPERTY_UNSPECIFIED_SCOPE = "UNSPECIFIED_CACHE_SCOPE";
    public static final String PROPERTY_SMALL_CACHE_SIZE = "SMALL_ENTITY_MAX_CAPACITY";
    public static final String PROPERTY_MEDIUM_CACHE_SIZE = "MEDIUM_ENTITY_MIN_CAPACITY";
    public static final String PROPERTY_LARGE_CACHE_SIZE = "LARGE_ENTITY_MIN_CAPACITY";
    /**
     * The UNSPECIFIED fallbacks apply only when no constructor argument, override property or
     * annotation has set the value.
     */
    public static final int DEFAULT_UNSPECIFIED_CACHE_SIZE = 100;
    public static final int DEFAULT_UNSPECIFIED_MAX_AGE_MILLIS = 0;// 0 millisconds means infinite time (or cache capacity will determine when entity gets removed).
    public static final String DEFAULT_UNSPECIFIED_SCOPE = "";
    public static final int DEFAULT_SMALL_CACHE_SIZE = 100;
    public static final int DEFAULT_MEDIUM_CACHE_SIZE = 1024;
    public static final int DEFAULT_LARGE_CACHE_SIZE = 5120;

    /**
     * Creates a new cache instance.
     */
    protected DestinyLRUCache(String regionName)
    {
        this(regionName, null);
    }

    /**
     * This constructor is used by the DestinyLRUCacheProvider when creating a cache that has an associated
     * annotation.  This is used to allow caches to be configured by annotations that specify their maxSize, maxAgeMillis, and scope.
     */
    public DestinyLRUCache(String regionName, Cached annotation)
    {
        // -1 and null are the unset markers, so every setting here comes from override properties,
        // annotations or defaults.
        this(regionName, null, -1, -1L, annotation);
    }

    /**
     * Creates a new cache instance, full specification.
     */
    protected DestinyLRUCache(String regionName, String scope, int maxSize, long maxAgeMillis)
    {
        // Values passed here other than the unset markers (-1 for size and age, null for scope)
        // win over every property and annotation.
        this.regionName = regionName;
        this.scope = scope;
        this.maxSize = maxSize;
        this.maxAgeMillis = maxAgeMillis;
        this.totalRequests = 0;
        this.cacheHits = 0;
        // Configuration must finish before the map is built, because LRUMap fixes its capacity
        // when constructed and rejects a size below 1. Changing maxSize later does not resize the
        // map.
        configure();
        cache = new LRUMap(this.maxSize);
        // The reaper starts last because its thread reads the map and maxAgeMillis.
        startReaper();
    }

    /**
     * Creates a new cache instance, full specification, plus annotation configuration.
     */
    public DestinyLRUCache(String regionName, String scope, int maxSize, long maxAgeMillis,
            Cached annotation)
    {
        this.regionName = regionName;
        this.scope = scope;
        this.maxSize = maxSize;
        this.maxAgeMillis = maxAgeMillis;
        this.totalRequests = 0;
        this.cacheHits = 0;
        configure(annotation);
        cache = new LRUMap(this.maxSize);
        // Start the reaper
        startReaper();
    }

    /**
     * Get the name of the cache (the name of the entity whose contents are being cached).
     * @return String    The entity name.
     */
    public String getRegionName()
    {
        return this.regionName;
    }

    /**
     * Called by Hibernate to lookup a cache entry.
     * @param key  The cache key to lookup.
     * @return Object    The value for the cache key, or null if not present.
     * @throws CacheException
     */
    public synchronized Object read(Object key)
        throws CacheException
    {
        return get(key);
    }

    /**
     * Called by Hibernate to lookup a cache entry.
     *
     * @throws CacheException
     */
    public Object get(Object key)
        throws CacheException
    {
        return get(key, System.currentTimeMillis());
    }

    private static String debugKeyContextName()
    {
        return "NOCONTEXT";
    }

    /**
     * Looks up a cache entry; package visible so tests can supply the time value.
     *
     * @param key A cache key.
     * @param entryTime A time value in milliseconds.
     * @return The cached value, or null if not present.
     * @throws CacheException
     */
    synchronized Object get(Object key, long entryTime)
        throws CacheException
    {
        // Entry age is not checked here, so an expired entry is still returned until the reaper
        // removes it.
        Object value = null;
        // Every key goes through buildCacheKey, so get, put and remove all compare the same
        // wrapped form.
        SoftReference ref = (SoftReference)cache.get(buildCacheKey(key));
        // A missing entry and a soft reference already cleared by the garbage collector both count
        // as a miss.
        if (ref != null)
        {
            // A cache hit
            CacheValue holder = (CacheValue)ref.get();
            if (holder != null)
            {
                value = holder.getValue();
            }
        }
        // A stored null also counts as a miss, so misses are totalRequests - cacheHits; for
        // example, 10 requests with 7 hits means 3 misses.
        totalRequests++;
        if (value != null)
        {
            cacheHits++;
            if (logger.isDebugEnabled())
            {
                logger.debug("CACHE HIT(" + debugKeyContextName() + "|" + key + ")");
            }
        }
        else
        {
            if (logger.isDebugEnabled())
            {
                logger.debug("CACHE MISS(" + debugKeyContextName() + "|" + key + ")");
            }
        }
        return value;
    }

    public int getTotalRequests()
    {
        return this.totalRequests;
    }

    public int getCacheHits()
    {
        return this.cacheHits;
    }

    /**
     * Called by Hibernate to update the cache.
     * @param key  The cache key to update.
     * @param value A value associated with the cache key.
     * @throws CacheException
     */
    public synchronized void update(Object key, Object value)
        throws CacheException
    {
        put(key, value);
    }

    /**
     * Called for TestCases to put a key and value. Use
     * instead of overriding the put method.
     * @param key The cache key to put.
     * @param value A value for the cache key.
     * @throws CacheException
     */
    synchronized void put_TEST_ONLY_DO_NOT_CALL(Object key, Object value)
            throws CacheException
    {
        cache.put(buildCacheKey(key), new SoftReference(value));
    }

    /**
     * Called to add an entry to the cache.
     * @param key  The cache key to update.
     * @param value A value associated with the cache key.
     * @throws CacheException
     */
    public synchronized void put(Object key, Object value)
        throws CacheException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("CACHE PUT(" + debugKeyContextName() + "|" + key + ")");
        }
        // The SoftReference lets the garbage collector drop values under memory pressure. A
        // cleared entry still takes up a slot until LRU eviction, remove or clear. When the map is
        // full, LRUMap evicts the least recently used entry to admit this one.
        cache.put(buildCacheKey(key), buildCacheValue(value, System.currentTimeMillis()));
    }

    /**
     * This method is overridden for testing purposes.  Because caches can expire based on time,
     * the ability to inject a now time val allows for simulation of timeouts.
     *
     * @param key A cache key.
     * @param value The value to be associated with the cache key.
     * @param entryTime A time value in milliseconds.
     * @throws CacheException
     */
    synchronized void put(Object key, Object value, long entryTime)
        throws CacheException
    {
        if (logger.isDebugEnabled())
        {
            logger.debug("CACHE PUT(" + debugKeyContextName() + "|" + key + ")");
        }
        // Same as put, but the caller supplies the creation time, so tests can backdate entries
        // for reapExpiredEntries.
        cache.put(buildCacheKey(key), buildCacheValue(value, entryTime));
    }

    /**
     * Called to remove an entry from the cache.
     * @param key  The cache key to remove.
     * @throws CacheException
     */
    public synchronized void remove(Object key)
        throws CacheException
    {
        // The map holds SoftReferences, so this logs a hit even if the referenced value was
        // already cleared.
        Object found = cache.remove(buildCacheKey(key));
        if (logger.isDebugEnabled())
        {
            if (found != null)
            {
                logger.debug("CACHE REMOVE HIT(" + debugKeyContextName() + "|" + key + ")");
            }
            else
            {
                logger.debug("CACHE REMOVE MISS(" + debugKeyContextName() + "|" + key + ")");
            }
        }
    }

    /**
     * Called to clear the entire cache.
     * @throws CacheException
     */
    public synchronized void clear()
        throws CacheException
    {
        cache.clear();
    }

    /**
     * Called during SessionFactory shutdown/destroy.
     * @throws CacheException
     */
    public void destroy()
        throws CacheException
    {
        // destroy must stay unsynchronized. stop() joins the reaper thread, and that thread needs
        // this object's lock in reapExpiredEntries, so holding the lock here would deadlock.
        if (reaper != null)
        {
            reaper.stop();
            reaper = null;
        }
        clear();
    }

    public void lock(Object key)
        throws CacheException
    {
        throw new UnsupportedOperationException("locking is not supported by this cache");
    }

    public void unlock(Object key)
        throws CacheException
    {
        throw new UnsupportedOperationException("locking is not supported by this cache");
    }

    /**
     * Called by Hibernate to get the cache timeout.
     * @return int  A fixed timeout value.
     */
    public int getTimeout()
    {
        return 245760000;
    }

    public long nextTimestamp()
    {
        return Timestamper.next();
    }

    public long getSizeInMemory()
    {
        // The size in memory is not tracked.
        return -1;
    }

    public synchronized long getElementCountInMemory()
    {
        // This count includes entries whose soft references have been cleared.
        return cache.size();
    }

    public long getElementCountOnDisk()
    {
        return 0;
    }

    public Map toMap()
    {
        return null;
    }

    /**
     * Get the maximum key-value pairs allowed in the cache.
     * @return int  The max size of the cache collections.
     */
    public int getMaxSize()
    {
        return maxSize;
    }

    /**
     * Configure the maximum size of the cache.  If the max size is
     * already set, then this method has no effect.
     */
    void configureMaxSize(int maxSize)
    {
        // If max size already set or configured, then don't over ride it.
        if (this.maxSize <= 0)
        {
            // Any value of 0 or less counts as unset here, while age and scope treat only -1 and
            // null as unset.
            this.maxSize = maxSize;
        }
        return;
    }

    /**
     * Get the number of key-value pairs currently stored in the cache.
     * @return int  The number of cache entries.
     */
    public int size()
    {
        return cache.size();
    }

    /**
     * Get the maximum number of milliseconds that a cache k-v pair is allowed to exist.
     * @return long    The maximum number of milliseconds allowed for a cached entry.
     */
    public long getMaxAgeMillis()
    {
        return this.maxAgeMillis;
    }

    /**
     * Configure the maximum duration in milliseconds that a k-v pair can reside in the cache.
     */
    void configureMaxAgeMillis(long maxAgeMillis)
    {
        // If max age already set or configured, then don't over ride it.
        if (this.maxAgeMillis == -1)
        {
            // An annotation's maxAgeMillis of 0 sticks here, so the unspecified age default is
            // then not applied.
            this.maxAgeMillis = maxAgeMillis;
        }
        return;
    }

    /**
     * Get the currently configured scope/visibility of the cache entry.
     * @return String    Current scope string.
     */
    public String getScope()
    {
        return scope;
    }

    /**
     * Configure the scope of the cache.
     */
    void configureScope(String scope)
    {
        // If scope already set or configured, then don't over ride it.
        if (this.scope == null)
        {
            // The default scope of an annotation counts as set, so the unspecified scope property
            // applies only when no annotation was found.
            this.scope = scope;
        }
        return;
    }

    /**
     * Describe the configuration of the cache.
     * @return String    The region name, max size, max age and scope.
     */
    public String toString()
    {
        return "(RegionName='" + regionName + "', MaxSize="
            + maxSize + ", MaxAgeMillis=" + maxAgeMillis +
            ", Scope=" + scope + ")";
    }

    /**
     * See if any configuration is specified through the system environment, and if so, apply
     * any available configuration.
     *
     * @return int The max size of the cache.
     */
    public int configure()
    {
        return configure(null);
    }
    
    /**
     * See if any configuration is specified through the system environment, and if so, apply
     * any available configuration.
     *
     * @return int The max size of the cache.
     */
    public int configure(Cached annotation)
    {
        // See if there are any system properties that configure the cache.
        String maxSizeStr = getConfigOverride(regionName, CACHE_OVERRIDE_MAX_CAPACITY_SUFFIX);
        // The order of these steps sets priority: constructor arguments, then override properties,
        // then the class annotation, then the method annotation, then the UNSPECIFIED defaults.
        // Each configure call only fills a value that is still unset.
        if (maxSizeStr != null && maxSizeStr.length() > 0)
        {
            // A non-numeric property value throws NumberFormatException out of the constructor.
            configureMaxSize(Integer.parseInt(maxSizeStr));
        }
        String maxAgeMillisStr = getConfigOverride(regionName, CACHE_OVERRIDE_MAX_AGE_SUFFIX);
        if (maxAgeMillisStr != null && maxAgeMillisStr.length() > 0)
        {
            configureMaxAgeMillis(Long.parseLong(maxAgeMillisStr));
        }
        String scopeStr = getConfigOverride(regionName, CACHE_OVERRIDE_SCOPE_SUFFIX);
        if (scopeStr != null && scopeStr.length() > 0)
        {
            configureScope(scopeStr);
        }

        // Lookup and configure from class or method annotations.
        if (!configureFromClassAnnotation(regionName))
        {
            // The method annotation is consulted only when no @EntityCache class annotation was
            // found.
            configureFromMethodAnnotation(regionName, annotation);
        }
        
        // Check for default values from configuration.
        if (maxSize == -1)
        {
            // Integer.getInteger falls back to the default when the property is missing or is not
            // a valid integer.
            maxSize = Integer.getInteger(PROPERTY_UNSPECIFIED_CACHE_SIZE, DEFAULT_UNSPECIFIED_CACHE_SIZE);
        }
        if (maxAgeMillis == -1)
        {
            maxAgeMillis = Long.getLong(PROPERTY_UNSPECIFIED_MAX_AGE_MILLIS,
                    DEFAULT_UNSPECIFIED_MAX_AGE_MILLIS);
        }
        if (scope == null)
        {
            scope = System.getProperty(PROPERTY_UNSPECIFIED_SCOPE, DEFAULT_UNSPECIFIED_SCOPE);
        }

        logger.info("Configuring cache " + this.toString());

        return maxSize;
    }

    private boolean configureFromClassAnnotation(String regionName)
    {
        boolean found = false;
        String className = getClassName(regionName);
        if (className != null)
        {
            // A region name that is not a loadable class yields null here.
            EntityCache classAnnotation = getClassLevelAnnotation(className);
            if (classAnnotation != null)
            {
                found = true;
                configureMaxSize(getMaxSizeFromCacheType(classAnnotation.type()));
                configureMaxAgeMillis(classAnnotation.maxAgeMillis());
                configureScope(classAnnotation.scope());
            }
        }
        return found;
    }

    private boolean configureFromMethodAnnotation(String regionName, Cached annotation)
    {
        boolean found = false;
        Cached methodAnnotation = null;
        // A supplied annotation wins. Otherwise the region name is split into class and method,
        // e.g. "com.example.Foo.bar" gives class "com.example.Foo" and method "bar".
        if (annotation == null)
        {
            String className = getClassName(regionName);
            // The last part of the region name is taken as the method name,
            // the rest as the declaring class name.
            String methodName = getLastName(className);
            // A region name without a dot has no method part, so no annotation is looked up.
            if (methodName != null)
            {
                // This drops the method name plus its dot: 19 - (3 + 1) = 15 characters, which
                // leaves "com.example.Foo".
                className = className.substring(0, className.length() - (methodName.length() + 1));
                methodAnnotation = getMethodLevelAnnotation(className, methodName);
            }
        }
        else
        {
            methodAnnotation = annotation;
        }
        if (methodAnnotation != null)
        {
            found = true;
            configureMaxSize(getMaxSizeFromCacheType(methodAnnotation.type()));
            configureMaxAgeMillis(methodAnnotation.maxAgeMillis());
            configureScope(methodAnnotation.scope());
        }
        return found;
    }

    private String getConfigOverride(String regionName, String suffix)
    {
        String prop = null;
        String className = getClassName(regionName);
        // Lookup order: CACHE_OVERRIDE_<LAST_NAME><suffix>, then
        // CACHE_OVERRIDE_<SHORT_CLASS_NAME>_<METHOD_NAME><suffix> with the last
        // part of the name taken as the method name, and finally the whole
        // region name with dots replaced by underscores.
        String lastName = getLastName(className);
        // For region "com.example.SampleVO.items" and suffix _SCOPE, the names tried are
        // CACHE_OVERRIDE_ITEMS_SCOPE, then CACHE_OVERRIDE_SAMPLEVO_ITEMS_SCOPE, then
        // CACHE_OVERRIDE_COM_EXAMPLE_SAMPLEVO_ITEMS_SCOPE.
        if (lastName != null && lastName.length() > 0)
        {
            prop = System.getProperty(DestinyLRUCache.CACHE_OVERRIDE_PREFIX
                + lastName.toUpperCase() + suffix);
        }
        // An empty property value is treated like a missing one and falls through to the next name
        // form.
        if (prop == null || prop.length() == 0)
        {
            String methodName = lastName;
            if (methodName != null)
            {
                className = className.substring(0, className.length() - (methodName.length() + 1));
                lastName = getLastName(className);
                if (lastName != null && lastName.length() > 0)
                {
                    prop = System.getProperty(DestinyLRUCache.CACHE_OVERRIDE_PREFIX
                        + lastName.toUpperCase() + "_" + methodName.toUpperCase() + suffix);
                }
            }
        }
        if (prop == null || prop.length() == 0)
        {
            // This last form uses the full region name, including any text before ",default.".
            regionName = regionName.replace('.', '_');
            prop = System.getProperty(DestinyLRUCache.CACHE_OVERRIDE_PREFIX
                + regionName.toUpperCase() + suffix);
        }
        return prop;
    }

    private String getClassName(String regionName)
    {
        String className = null;
        // ",default." is 9 characters long, so index + 9 starts just after it:
        // "x,default.com.example.Foo" gives "com.example.Foo".
        int index = regionName.indexOf(",default.");
        if (index != -1)
        {
            className = regionName.substring(index + 9);
        }
        else
        {
            className = regionName;
        }
        return className;
    }

    private String getLastName(String className)
    {
        String shortClassName = null;
        // Returns null, not the whole string, when there is no dot.
        int lastIndex = className.lastIndexOf(".");
        if (lastIndex != -1)
        {
            shortClassName = className.substring(lastIndex+1);
        }
        return shortClassName;
    }

    private EntityCache getClassLevelAnnotation(String className)
    {
        EntityCache annotation = null;
        try
        {
            // Loading with initialize set to true runs static initializers; any failure yields
            // null.
            Class clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            annotation = (EntityCache)clazz.getAnnotation(EntityCache.class);
        }
        catch (Exception ex)
        {
            // Caller will handle the null value.
        }
        return annotation;
    }

    private Cached getMethodLevelAnnotation(String className, String methodName)
    {
        Cached annotation = null;
        try
        {
            Class clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            annotation = findMethodAnnotation(clazz, methodName);
            if (annotation == null)
            {
                // Try all interfaces until one is found that has the declared method and annotation isn't null.
                Class[] interfaces = clazz.getInterfaces();
                for (int i=0; annotation==null && i<interfaces.length; i++)
                {
                    annotation = findMethodAnnotation(interfaces[i], methodName);
                }
            }
        }
        catch (Exception ex)
        {
            // Caller will handle the null value.
        }
        return annotation;
    }

    private Cached findMethodAnnotation(Class clazz, String methodName)
    {
        Cached cacheable = null;
        Class currentClass = clazz;
        // Navigate up the class hierarchy until the annotation is found or
        // until the superclass hierarchy has been exhausted.
        while (cacheable == null && currentClass != null)
        {
            Method[] methods = currentClass.getDeclaredMethods();
            for (int i=0; i<methods.length && cacheable==null; i++)
            {
                Method m = methods[i];
                // Methods match by name only, so among overloads the first one found carrying
                // @Cached wins. getDeclaredMethods returns methods in no defined order.
                if (m.getName().equals(methodName))
                {
                    cacheable = m.getAnnotation(Cached.class);
                }
            }
            // An unannotated override does not stop the search, so the annotation on the
            // superclass method is still found.
            currentClass = currentClass.getSuperclass();
        }
        return cacheable;
    }

    private int getMaxSizeFromCacheType(CacheType type)
    {
        int maxSize = -1;
        // A null type leaves -1, so the size stays unset.
        if (type != null)
        {
            switch (type)
            {
                case SMALL:
                {
                    maxSize = Integer.getInteger(PROPERTY_SMALL_CACHE_SIZE, DEFAULT_SMALL_CACHE_SIZE);
                    break;
                }
                case MEDIUM:
                {
                    maxSize = Integer.getInteger(PROPERTY_MEDIUM_CACHE_SIZE, DEFAULT_MEDIUM_CACHE_SIZE);
                    break;
                }
                case LARGE:
                {
                    maxSize = Integer.getInteger(PROPERTY_LARGE_CACHE_SIZE, DEFAULT_LARGE_CACHE_SIZE);
                    break;
                }
            }
        }
        return maxSize;
    }

    protected CacheKey buildCacheKey(Object key)
    {
        // Every entry shares the same context name, so keys match on the caller's key alone. A
        // null key throws NullPointerException when CacheKey computes its hash.
        return new CacheKey("", key);
    }

    private SoftReference buildCacheValue(Object value, long entryTime)
    {
        return new SoftReference(new CacheValue(value, entryTime));
    }

    /*
     * This method removes expired cache entries.  This method is designed
     * to be called by the Reaper thread, but is exposed for test purposes.
     */
    synchronized void reapExpiredEntries(long now)
    {
        // LRU list maintains most recent key-values first and least recently used last.
        // We only need to traverse the cache until we find entries that are not expired.
        // Old entries will be near the end of the collection.
        boolean finished = false;
        // Entries are visited in LRUMap iteration order, and the pass stops at the first live
        // entry younger than maxAgeMillis. Expired entries after that one wait for a later pass.
        // Entries whose soft reference was cleared are skipped, not removed.
        Set<Map.Entry<CacheKey, SoftReference>> entries = cache.entrySet();
        Iterator<Map.Entry<CacheKey, SoftReference>> itr = entries.iterator();
        while (itr.hasNext() && !finished)
        {
            Map.Entry<CacheKey, SoftReference> entry = itr.next();
            SoftReference ref = entry.getValue();
            if (ref != null)
            {
                CacheValue val = (CacheValue)ref.get();
                if (val != null)
                {
                    // The bound is inclusive: an entry created at 1000 with maxAgeMillis 500 is
                    // removed when now is 1500.
                    if (now - val.getCacheCreatedTime() >= maxAgeMillis)
                    {
                        // Remove this one!
                        itr.remove();
                    }
                    else
                    {
                        finished = true;
                    }
                }
            }
        }
    }

    /**
     * Start the reaper.
     */
    private void startReaper()
    {
        // A maxAgeMillis of 0 means no age limit, so no reaper thread is created.
        if (maxAgeMillis > 0)
        {
            // The reaper runs a pass every half max age; for example, 10000 gives a pass every
            // 5000 ms. The thread is not a daemon, so it runs until destroy() stops it.
            reaper = new Reaper(this, maxAgeMillis/2);
            // Start the reaper thread.
            new Thread(reaper).start();


        }
    }

    /**
     * Called by the GC during finalize of the cache.
     */
    protected void finalize()
    {
        destroy();
    }

    /**
     * Composite cache key made of a context name and the caller's key.
     *
     * Accurately implments equals() and hashCode() for consistent
     * instance identity in hashmap collections.
     */
    protected static final class CacheKey
    {
        private String contextName;
        private Object key;
        private int hashCode;

        public CacheKey(String contextName, Object key)
        {
            this.contextName = contextName;
            this.key = key;
            // The hash is computed once, so a key object must not change its hashCode while it is
            // in the cache.
            this.hashCode = contextName.hashCode() * 31 + key.hashCode() + 1;
        }

        public boolean equals(Object obj)
        {
            CacheKey otherKey = (CacheKey)obj;
            return contextName.equals(otherKey.contextName) &&
                key.equals(otherKey.key);
        }

        public int hashCode()
        {
            return hashCode;
        }

        public String toString()
        {
            return "(ContextName: " + contextName +
                ", Key: " + key.toString() + ")";
        }
    }

    private static final class CacheValue
    {
        private Object value;
        private long cacheCreatedTime;

        public CacheValue(Object value, long cacheCreatedTime)
        {
            this.value = value;
            this.cacheCreatedTime = cacheCreatedTime;
        }

        public Object getValue()
        {
            return value;
        }

        public long getCacheCreatedTime()
        {
            return cacheCreatedTime;
        }

        public void setCacheCreatedTime(long cacheCreatedTime)
        {
            this.cacheCreatedTime = cacheCreatedTime;
        }

        public String toString()
        {
            return "(Value: " + value + ", cacheCreatedTime: " + cacheCreatedTime + ")";
        }
    }

    /**
     * Reaper thread that proactively removes expired cache entries from a cache.
     * If the cache's maxAgeMillis value is set, then when items expire, they will
     * be removed from the least recently used end of the LRU map.
     *
     * When the cache is created, the reaper is hooked to the cache, and then
     * runs in a separate thread, waking up at intervals to reap the cache
     * until it is stopped.
     */
    private static final class Reaper
        implements Runnable
    {
        private DestinyLRUCache cache = null;
        private long sleepIntervalMillis = -1;
        private Thread thread = null;
        private boolean running = true;

        public Reaper(DestinyLRUCache cache, long sleepIntervalMillis)
        {
            this.cache = cache;
            this.sleepIntervalMillis = sleepIntervalMillis;
        }

        /**
         * Wake up at specified intervals and reap expired cache entries.
         * Use snapshot of time for entire iteration.
         */
        public void run()
        {
            // stop() has nothing to interrupt until this line has run.
            this.thread = Thread.currentThread();
            while (running)
            {
                try
                {
                    // An interrupt from stop() ends the sleep early, and one more reap pass runs
                    // before running is checked again.
                    Thread.sleep(sleepIntervalMillis);
                }
                catch (InterruptedException ex)
                {
                    // Interrupted by stop().
                }
                try
                {
                    cache.reapExpiredEntries(System.currentTimeMillis());
                }
                catch (Throwable th)
                {
                    // Failures are logged and the loop continues, so one failing pass does not end
                    // the thread.
                    logger.error("Failed in reaper thread of cache " + cache.getRegionName(), th);
                }
            }
        }

        public void stop()
        {
            if (thread != null)
            {
                running = false;
                thread.interrupt();
                try
                {
                    // join waits for any current pass to finish, so no reap runs after stop()
                    // returns.
                    thread.join();
                }
                catch (InterruptedException ex)
                {
                    // Ignored.
                }
            }
        }
    }

}
