package com.lanvalix.fsc.commons.util;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.LRUMap;
import org.apache.log4j.Logger;

/**
 * A synchronized least-recently-used cache implementation.
 * 
 */
public class LRUCache
{
    private static Logger logger = Logger.getLogger(LRUCache.class);

    /**
     * Override property names are built as prefix + region name (dots turned into underscores,
     * upper-cased) + suffix. For example, region "a.b" reads CACHE_OVERRIDE_A_B_MAX_CAPACITY and
     * CACHE_OVERRIDE_A_B_MAX_AGE_MILLIS.
     */
    private static final String CACHE_OVERRIDE_PREFIX = "CACHE_OVERRIDE_"; //$NON-NLS-1$
    private static final String CACHE_OVERRIDE_MAX_CAPACITY_SUFFIX = "_MAX_CAPACITY"; //$NON-NLS-1$
    private static final String CACHE_OVERRIDE_MAX_AGE_SUFFIX = "_MAX_AGE_MILLIS"; //$NON-NLS-1$

    /** system property for default size of unspecified caches */
    public static final String PROPERTY_UNSPECIFIED_CACHE_SIZE = "UNSPECIFIED_CACHE_MAX_CAPACITY"; //$NON-NLS-1$
    /** system property for default lifespan of unspecified caches (in millis) */
    public static final String PROPERTY_UNSPECIFIED_MAX_AGE_MILLIS = "UNSPECIFIED_CACHE_MAX_AGE_MILLIS"; //$NON-NLS-1$
    /** system property for unsupported cache scope */
    public static final String PROPERTY_UNSPECIFIED_SCOPE = "UNSPECIFIED_CACHE_SCOPE"; //$NON-NLS-1$

    /** system property for size of caches for small entities */
    public static final String PROPERTY_SMALL_CACHE_SIZE = "SMALL_ENTITY_MAX_CAPACITY"; //$NON-NLS-1$
    /** system property for size of caches for medium entities */
    public static final String PROPERTY_MEDIUM_CACHE_SIZE = "MEDIUM_ENTITY_MIN_CAPACITY"; //$NON-NLS-1$
    /** system property for size of caches for large entities */
    public static final String PROPERTY_LARGE_CACHE_SIZE = "LARGE_ENTITY_MIN_CAPACITY"; //$NON-NLS-1$

    // default values when not supplied through constructor parameters
    static final int DEFAULT_UNSPECIFIED_CACHE_SIZE = 100;
    /**
     * 0 means entries never expire by age, and startReaper() then starts no reaper thread.
     */
    static final int DEFAULT_UNSPECIFIED_MAX_AGE_MILLIS = 0;
    static final String DEFAULT_UNSPECIFIED_SCOPE = "DISTRICT";

    // default cache sizes

    /** default cache size for small entities */
    static final int DEFAULT_SMALL_CACHE_SIZE = 100;
    /** default cache size for medium entities */
    static final int DEFAULT_MEDIUM_CACHE_SIZE = 1024;
    /** default cache size for large entities */
    static final int DEFAULT_LARGE_CACHE_SIZE = 1024 * 5;

    // ********************************************
    // * Cache fields
    // ********************************************

    /** the cache of stored values */
    protected LRUMap cache = null;

    /** the cache's name */
    protected final String regionName;

    /** the maximum capacity of this cache */
    protected int maxSize = -1;

    /** amount of time an element can live in cache before expiring */
    protected long maxAgeMillis = -1;

    /** separates the job of discarding expired entries */
    protected Reaper reaper = null;

    /** counter of the cache requests */
    protected int totalRequests;

    /** counter of the number of cache hits */
    protected int cacheHits;


    /**
     * Constructs a LRUCache with the supplied name and default settings.
     *
     * @param regionName The cache's name.
     */
    public LRUCache( String regionName )
    {
	// -1 marks both settings as unset, so configure() fills them from the region override or the
	// global system property.
	this( regionName, -1, -1 );
    }


    /**
     * Constructs a LRUCache with the supplied settings.
     *
     * @param regionName The cache's name.
     * @param maxSize the maximum capacity of this cache
     * @param maxAgeMillis amount of time an element can live in cache before
     *                     expiring.
     */
    public LRUCache( String regionName, int maxSize, long maxAgeMillis )
    {
	this.regionName = regionName;
	this.maxSize = maxSize;
	this.maxAgeMillis = maxAgeMillis;
	totalRequests = 0;
	cacheHits = 0;

	// Order matters here. configure() must resolve maxSize before the LRUMap is sized with it, and
	// startReaper() reads the resolved maxAgeMillis and needs the map to exist.
	configure();
	this.cache = new LRUMap( this.maxSize );
	startReaper();
    }


    /**
     * Returns the region name of this cache instance.
     *
     * @return The region name.
     */
    public String getRegionName()
    {
	return regionName;
    }


    // ******************************************************************
    // * Cache Methods
    // ******************************************************************

    /**
     * Returns the object with the supplied key that is in the cache.
     *
     * @param key The key of the object whose value is to be returned.
     * @return The value of the object in the cache with the supplied key.
     */
    public synchronized Object read( Object key )
    {
	// This is reentrant. get(key, time) takes the same monitor again.
	return get( key );
    }


    /**
     * Returns the object with the supplied key that is in the cache.
     *
     * @param key The key of the object whose value is to be returned.
     * @return The value of the object in the cache with the supplied key.
     */
    public Object get( Object key )
    {
	// The current time becomes the entry's new last-access stamp, which the reaper measures age
	// from.
	return get( key, System.currentTimeMillis() );
    }


    /**
     * Returns the object with the supplied key that is in the cache.
     * @param key The key of the object whose value is to be returned.
     * @param entryTime The time the entry in the cache was accessed
     *
     * @return The value of the object in the cache with the supplied key.
     */
    synchronized Object get( Object key, long entryTime )
    {
	Object value = null;

	// Values are held through SoftReferences, so the collector may clear a holder under memory
	// pressure. A cleared holder is counted as a miss, as is a stored null value.
	SoftReference ref = (SoftReference) cache.get( buildCacheKey( key ) );
	if ( ref != null )
	{
	    CacheValue holder = (CacheValue) ref.get();
	    if ( holder != null )
	    {
        value = holder.getValue();

        // Refreshing the stamp on every hit keeps an entry that is still being read from being
        // reaped.
        holder.setLastAccessed( entryTime );
	    }
	}

	// Counters change only under the cache monitor. The getters read them without it.
	++totalRequests;
	if ( value != null )
	{
	    ++cacheHits;
        if (logger.isDebugEnabled()) {
            logger.debug("CACHE HIT(" + key + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}
	else
	{
        if (logger.isDebugEnabled()) {
            logger.debug("CACHE MISS(" + key + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }
	}
   
	return value;
    }


    /**
     * Gets the total number of objects requested from the cache.
     *
     * @return The total request count.
     */
    public int getTotalRequests()
    {
	return totalRequests;
    }
   

    /**
     * Gets the total number of objects requested from the cache that were
     * actually in the cache.
     *
     * @return The total number of hits.
     */
    public int getCacheHits()
    {
	return cacheHits;
    }

   
    /**
     * Updates the object in the cache with the supplied key to have the
     * supplied value.
     *
     * @param key The key of the object in the cache that needs a new value.
     * @param value The new value of the object.
     */
    public synchronized void update( Object key, Object value )
    {
	put( key, value );
    }

    /**
     * Test ONLY method. This method circumvents the cache timestamping mechanism.
     *
     * @param key
     * @param value
     */
    synchronized void put_TEST_ONLY_DO_NOT_CALL( Object key, Object value )
    {
	// Stores the value without a CacheValue holder, so no last-access time is recorded.
	cache.put(buildCacheKey( key), new SoftReference( value ) );
    }

    /**
     * Puts the supplied value into the cache with the supplied key.
     *
     * @param key The key of the object in the cache that needs a new value.
     * @param value The new value of the object.
     */
    public synchronized void put( Object key, Object value )
    {
        if (logger.isDebugEnabled()) {
            logger.debug("CACHE PUT(" + key + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }

	// A put under an existing key replaces the entry and resets its stamp to now. When the map is
	// full, LRUMap evicts its least recently used entry.
	cache.put( buildCacheKey( key ), buildCacheValue( value, System.currentTimeMillis() ) );
    }


    /**
     * Puts the supplied value into the cache with the supplied key.
     * @param key The key of the object in the cache that needs a new value.
     * @param value The new value of the object.
     * @param entryTime The time recorded as the entry's last access.
     */
    synchronized void put( Object key, Object value, long entryTime )
    {
        if (logger.isDebugEnabled()) {
            logger.debug("CACHE PUT(" + key + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        }

	// The caller supplies the stamp, so package code can place entries at chosen ages for
	// reapExpiredEntries.
	cache.put( buildCacheKey( key ), buildCacheValue( value, entryTime ) );
    }


    /**
     * Removes the object in the cache with the supplied key.
     */
    public synchronized void remove( Object key )
    {
	// found is the SoftReference, so a removal counts as a HIT even if its referent was already
	// cleared.
	Object found = cache.remove( buildCacheKey( key ) );

	if ( logger.isDebugEnabled() )
	{
	    if ( found != null )
	    {
		logger.debug("CACHE REMOVE HIT(" + key + ")");
	    }
	    else
	    {
		logger.debug("CACHE REMOVE MISS(" + key + ")");
	    }
	}
    }


    /**
     * Removes all of the objects in the cache.
     */
    public synchronized void clear()
    {
	cache.clear();
    }


    /**
     * Performs cleanup before this cache is shut down.
     */
    public void destroy()
    {
	// The reaper is stopped before clearing. stop() joins its thread, so no reaping pass is still
	// running when the map is emptied.
	if ( reaper != null )
	{
	    reaper.stop();
	    reaper = null;
	}

	clear();
    }


    /**
     * Gets the idle timeout of this cache, which is a fixed value.
     *
     * @return the idle timeout in milliseconds
     */
    public int getTimeout()
    {
	// Constant, independent of maxAgeMillis.
	return 60000;
    }


    /**
     * Returns the number of elements in the cache that are in memory.
     *
     * @return The size of memory.
     */
    public synchronized long getElementCountInMemory()
    {
	return cache.size();
    }


    /**
     * Returns the number of elements in the cache that are spooled to disk.
     *
     * @return The size of disk.
     */
    public long getElementCountOnDisk()
    {
	// Entries live only in memory, so this count is always 0.
	return 0;
    }


    /**
     * Gets the actual maximum elements that the cache can hold before additional
     * elements cause lesser-used elements to be removed.
     *
     * @return the maximum size of this cache
     */
    public int getMaxSize()
    {
	return maxSize;
    }


    /**
     * Configures the maximum size if no size was supplied in the constructor.
     *
     * @param localMaxSize The default maximum size of this cache.
     */
    void configureMaxSize( int localMaxSize )
    {
	// Any size of 0 or below counts as unset. This differs from configureMaxAgeMillis, where only
	// -1 is unset.
	if ( maxSize <= 0 )
	{
	    maxSize = localMaxSize;
	}
    }


    /**
     * Gets the size attribute of the LRUCache object.
     *
     * @return Size of the LRUCache.
     */
    public int size()
    {
	return cache.size();
    }


    /**
     * Gets the maximum age (in milliseconds) for which elements can remain
     * in the cache since their last access. Note that a value of 0 indicates
     * that the cache has no maximum age and no reaper is started.
     *
     * @return the maximum time to allow an element to live in this cache.
     */
    public long getMaxAgeMillis()
    {
	return maxAgeMillis;
    }


    /**
     * Configures the default maximum age of the cached element if no maximum
     * age was supplied in the constructor.
     *
     * @param localMaxAgeMillis The default maximum age of the cached element.
     */
    void configureMaxAgeMillis( long localMaxAgeMillis )
    {
	// Only -1 counts as unset. An explicit 0 is kept and means no expiry.
	if ( maxAgeMillis == -1 )
	{
	    maxAgeMillis = localMaxAgeMillis;
	}
    }


    /**
     * Returns a string representation of this instance for diagnostic purposes.
     *
     * @return The string representation of this instance for diagnostic purposes.
     */
    public String toString()
    {
	StringBuilder buf = new StringBuilder( 100 );
	buf.append( "(" );                    //$NON-NLS-1$
	buf.append( "RegionName='" );         //$NON-NLS-1$
	buf.append( regionName );
	buf.append( "', MaxSize=" );          //$NON-NLS-1$
	buf.append( maxSize );
	buf.append( ", MaxAgeMillis=" );      //$NON-NLS-1$
	buf.append( maxAgeMillis );
	buf.append( ")" );                    //$NON-NLS-1$
	return buf.toString();
    }


    // ********************************************
    // * CONFIGURATION OVERRIDE
    // ********************************************

    /**
     * Override the defaults from system properties. This gets called in the
     * constructor before any other methods are called. Parameters left unset
     * (-1) are filled from the overrides or the defaults.
     *
     * @return The max size of the cache.
     */
    public int configure()
    {
	// A region override applies only to settings left unset in the constructor. A non-numeric
	// override throws NumberFormatException out of the constructor.
	String maxSizeStr = getConfigOverride( regionName, CACHE_OVERRIDE_MAX_CAPACITY_SUFFIX );
	if ( maxSizeStr != null && maxSizeStr.length() > 0 )
	{
	    configureMaxSize( Integer.parseInt( maxSizeStr ) );
	}

	String maxAgeMillisStr = getConfigOverride( regionName, CACHE_OVERRIDE_MAX_AGE_SUFFIX );
	if ( maxAgeMillisStr != null && maxAgeMillisStr.length() > 0 )
	{
	    configureMaxAgeMillis( Long.parseLong( maxAgeMillisStr ) );
	}

	// Only the -1 marker reaches this global fallback. Other sizes of 0 or below from the
	// constructor stay as they are here.
	if ( maxSize == -1 )
	{
	    // Integer.getInteger falls back to the default when the property is absent or not a valid
	    // integer.
	    maxSize = Integer.getInteger( PROPERTY_UNSPECIFIED_CACHE_SIZE, DEFAULT_UNSPECIFIED_CACHE_SIZE ).intValue();
	}

	if ( maxAgeMillis == -1 )
	{
	    maxAgeMillis = Long.getLong( PROPERTY_UNSPECIFIED_MAX_AGE_MILLIS, DEFAULT_UNSPECIFIED_MAX_AGE_MILLIS ).longValue();
	}

	logger.info("Configuring cache " + toString());

	return maxSize;
    }


    /**
     * Returns the configuration override setting if defined.
     *
     * @param localRegionName The region name of the cache.
     * @param suffix The property suffix.
     * @return The configuration overriding property or null if not overridden.
     */
    protected String getConfigOverride( String localRegionName, String suffix )
    {
	String prop = null;

	if ( prop == null || prop.length() == 0 )
	{
	    // A null region name throws NullPointerException here.
	    localRegionName = localRegionName.replace( '.', '_' );
	    prop = System.getProperty( CACHE_OVERRIDE_PREFIX + localRegionName.toUpperCase() + suffix );
	}

	return prop;
    }


    // ********************************************
    // * SUBCLASS HOOKS
    // ********************************************

    /** Wrapper method to build the cache key. */
    protected CacheKey buildCacheKey( Object key )
    {
	// Subclasses may override this to change key identity. Keys must be non-null because CacheKey
	// hashes them at construction.
	return new CacheKey( key );
    }


    /** Wrapper method to build the cache value. */
    private SoftReference buildCacheValue( Object value, long lastAccessed )
    {
	// A cleared SoftReference stays in the map until it is overwritten, removed or evicted.
	return new SoftReference( new CacheValue( value, lastAccessed ) );
    }


    // ********************************************
    // * CACHE REAPER
    // ********************************************

    /**
     * Removes expired entries from the cache.
     *
     * @param now The current time.
     */
    synchronized void reapExpiredEntries( long now )
    {
	// Runs under the cache monitor, so no get or put interleaves with the iteration. LRUMap
	// iterates from least to most recently used.
	boolean finished = false;

	// use iterator to remove from inside loop
	Set entries = cache.entrySet();
	Iterator itr = entries.iterator();

	while ( itr.hasNext() && ! finished )
	{
	    Map.Entry entry = (Map.Entry)itr.next();
	    SoftReference ref = (SoftReference)entry.getValue();

	    if ( ref != null )
	    {
		CacheValue val = (CacheValue)ref.get();
		if ( val != null )
		{
		    // Worked example: with maxAgeMillis 1000, an entry stamped 5000 is removed at now =
		    // 6000, because 6000 - 5000 >= 1000.
		    if ( now - val.getLastAccessed() >= maxAgeMillis )
		    {
			// remove old value
			itr.remove();
		    }
		    else
		    {
			// entries are in quasi-LRU order, so stop at the first
			// one that has not expired yet; entries that were read
			// but not re-put may not be in exact order
			finished = true;
		    }
		}
	    }
	}
    }


    /** Sets up a background reaper thread to enforce the timeouts. */
    private void startReaper()
    {
	// Sleeping for half the max age means an entry can outlive maxAgeMillis by up to about one
	// interval. For example, 60000 ms gives a pass every 30000 ms.
	if ( maxAgeMillis > 0 )
	{
	    reaper = new Reaper( this, maxAgeMillis / 2 );
	    Thread reaperThread = new Thread( reaper );
	    reaperThread.setDaemon( true );
	    reaperThread.start();
	}
    }


    /** Finalizes the cache so threads are cleaned up. */
    protected void finalize()
    {
	// Runs destroy() so the reaper thread is stopped and the map is emptied.
	destroy();
    }


    // ********************************************
    // * INNER CLASSES
    // ********************************************

    /** The key of the cache. */
    protected final static class CacheKey
    {
	private Object key;
	private int hashCode;

	public CacheKey( Object key )
	{
	    this.key = key;
	    // The hash is computed once, so a key whose hashCode later changes will no longer be
	    // found. A null key throws NullPointerException here.
	    hashCode = key.hashCode();
	}


	public boolean equals( Object obj )
	{
	    // This compares only against other CacheKey instances.
	    CacheKey otherKey = (CacheKey) obj;
	    return key.equals( otherKey.key );
	}


	public int hashCode()
	{
	    return hashCode;
	}


	public String toString()
	{
	    return "(Key: " + key.toString() + ")";
	}
    }


    /** The value of the cache. */
    protected final static class CacheValue
    {
	private Object value;
	private long lastAccessed;

	public CacheValue( Object value, long lastAccessed )
	{
	    this.value = value;
	    this.lastAccessed = lastAccessed;
	}


	public Object getValue()
	{
	    return value;
	}


	public long getLastAccessed()
	{
	    return lastAccessed;
	}
        

	/**
	 * Called from get() while the cache monitor is held.
	 */
	public void setLastAccessed( long lastAccessed )
	{
	    this.lastAccessed = lastAccessed;
	}


	public String toString()
	{
	    return "(Value: " + value + ", LastAccessed: " + lastAccessed + ")";
	}
    }


    /**
     * Flushes old entries at an interval of half the max age of the cache.
     * This class holds a weak reference to the cache it reaps, so the cache can still be collected.
     */
    private final static class Reaper implements Runnable
    {
	private final WeakReference cacheRef;
	private long sleepIntervalMillis = -1;
	private Thread thread = null;
	/**
	 * Cleared by stop() so that the loop exits after its current pass.
	 */
	private boolean running = true;

	public Reaper( LRUCache cache, long sleepIntervalMillis )
	{
	    this.cacheRef = new WeakReference( cache );
	    this.sleepIntervalMillis = sleepIntervalMillis;
	}

	// implementation of Runnable interface
	public void run()
	{
	    // stop() acts only after this line has recorded the thread.
	    thread = Thread.currentThread();
	    while ( running )
	    {
		// wait for interval (unless interrupted)
		try
		{
		    // The first reap happens one full interval after start.
		    Thread.sleep( sleepIntervalMillis );
		}
		catch ( InterruptedException ex )
		{
		    // expected when stop() interrupts the sleep
		}

		LRUCache cache = (LRUCache) cacheRef.get();
		if ( cache == null )
		{
		    break;
		}

		// do the reaping
		try
		{
		    // Every Throwable is logged and swallowed, so one failing pass does not end the
		    // thread.
		    cache.reapExpiredEntries( System.currentTimeMillis() );
		}
		catch ( Throwable th )
		{
		    logger.error("Failed in reaper thread of cache " + cache.getRegionName(), th);
		}
	    }
	}

	public void stop()
	{
	    if ( thread != null )
	    {
		running = false;
		// The interrupt cuts the sleep short. The loop then does one final reap before it sees
		// running == false and exits.
		thread.interrupt();
		try
		{
		    // Blocks until run() returns.
		    thread.join();
		}
		catch ( InterruptedException ex )
		{
		}
	    }
	}
    }
}
