package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.commons.cache.DestinyLRUCache;
import com.lanvalix.fsc.commons.cache.DestinyLRUCacheProvider;

import org.perfmon4j.instrument.SnapShotCounter;
import org.perfmon4j.instrument.SnapShotProvider;
import org.perfmon4j.instrument.SnapShotRatio;
import org.perfmon4j.instrument.SnapShotRatios;
import org.perfmon4j.instrument.SnapShotString;

/**
 * PerfMon4j Snap shot for monitoring cache hits and requests. <br><br>
 * The counters returned are based on lookups of the LRU
 * cache instances in {@link DestinyLRUCacheProvider}.<br><br>
 * 
 * When a region name is given, the matching cache is looked up until it is found.
 * When no region name is given, all caches are monitored, and the set of caches is
 * looked up again only after the interval from {@link #getLookupCacheIntervalMillis()} has expired.
 */
@SnapShotProvider(type=SnapShotProvider.Type.FACTORY)
@SnapShotRatios	({
	// hitRatio is cacheHits over totalRequests; for example, 3 hits out of 4 requests shows 75%.
	@SnapShotRatio(name="hitRatio", numerator="cacheHits", denominator="totalRequests", displayAsPercentage=true)}
)

public class DestinyLRUCacheSnapShot
{
	/** 
	 * Name of the system property that specifies the interval of time
	 * to not look up the caches currently contained in the cache provider
	 */
	public static final String PROPERTY_LOOKUP_LRU_CACHES_MILLIS = "PERFMON4J_LOOKUP_LRU_CACHES_MILLIS";

	/**
	 * Region name specified on the factory method accessors {@link #getInstance()}
	 * or {@link #getInstance(String)}
	 */
	private final String regionName;
	
	/**
	 * Caches found that correspond to the regionName in the snapshot instance
	 */
	private DestinyLRUCache[] foundCaches = null;
	
	/**
	 * Last time the caches were looked up. See {@link #getLookupCacheIntervalMillis getLookupCacheIntervalMillis()}
	 */	
	private long lastCacheLookup = 0;

	/**
	 * Default empty ctor. When specified instructs the snapshot to monitor all 
	 * available DestinyLRUCache instances. 
	 * @see #getInstance()
	 */
	public DestinyLRUCacheSnapShot()
	{
		this(null);
	}
	
	/**
	 * @param regionName - the name of the region of the cache to monitor. If the regionName is
	 *                     null, then the statistics will indicate all currently available 
	 *                     {@link DestinyLRUCache} instances.
	 * @see #getInstance(String)
	 */
	public DestinyLRUCacheSnapShot(String regionName)
	{
		this.regionName = regionName;
	}
	
	@SnapShotString
	public String getMonitorName()
	{
		// A named region yields at most one cache, so the "All LRU caches" branch covers only the
		// all-caches case.
		String result = null;
		DestinyLRUCache[] caches = getMonitoredCaches();
		
		if (caches.length == 0)
		{
			result = "No LRU caches found";
		} else if (caches.length == 1)
		{
			result = caches[0].getRegionName(); 
		} else if (this.regionName == null)
		{
			result = "All LRU caches";
		}
		return result;
	}
	
	@SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
	public int getTotalRequests()
	{
		int totalRequests = 0;

		DestinyLRUCache[] caches = getMonitoredCaches();
		for (int i = 0; i < caches.length; i++)
		{
			totalRequests += caches[i].getTotalRequests();
		}
		return totalRequests;
	}
	
	@SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
	public int getCacheHits()
	{
		int cacheHits = 0;

		DestinyLRUCache[] caches = getMonitoredCaches();
		for (int i = 0; i < caches.length; i++)
		{
			cacheHits += caches[i].getCacheHits();
		}
		return cacheHits;
	}
	
	private DestinyLRUCache[] getMonitoredCaches()
	{
		if (this.regionName == null)
		{ // If no region name was specifed, we consider all Caches
			// The list is refreshed at most once per interval, so a cache created in between is
			// not counted until the interval expires. The first call always looks up, because
			// lastCacheLookup starts at 0.
			if (isLookupCacheIntervalExpired())
			{
				foundCaches = DestinyLRUCacheProvider.getAllCaches();
				lastCacheLookup = System.currentTimeMillis();
			}
		} else if (foundCaches == null || foundCaches.length == 0)
		{ // Lazy load the cache - note that we are not checking for cache removal
			DestinyLRUCache cache = DestinyLRUCacheProvider.getCache(regionName);
			if (cache != null)
			{
				foundCaches = new DestinyLRUCache[]{cache};
			} else
			{
				// An empty array rather than null lets callers loop zero times and report 0.
				foundCaches = new DestinyLRUCache[]{};
			}
		}
		
		return foundCaches;
	}

	/**
	 * Calculate if interval from {@link #lastCacheLookup} is expired. 
	 * 
	 */
	public boolean isLookupCacheIntervalExpired()
	{
		// For example, a lookup at 10,000 ms with the default 60,000 ms interval allows the next
		// lookup only after 70,000 ms.
		return System.currentTimeMillis() > (lastCacheLookup + getLookupCacheIntervalMillis());
	}
	
	/**
	 * To avoid looking up the DestinyLRUCache(s) each time getTotalRequests or getCacheHits is calculated,
	 * this method returns the value of the system property {@link #PROPERTY_LOOKUP_LRU_CACHES_MILLIS}
	 * to indicate how long to hold the cache instances retrieved from {@link DestinyLRUCacheProvider}. The default value
	 * is 60,000 ms (1 minute). 
	 * 
	 * @return the lookup interval in milliseconds
	 */
	public long getLookupCacheIntervalMillis()
	{
		// The property is read on every call, so a change applies at the next check. A missing or
		// non-numeric value gives 60,000.
		return Long.getLong(PROPERTY_LOOKUP_LRU_CACHES_MILLIS, (long)(1000 * 60));
	}
	
	String getRegionName()
	{
		return regionName;
	}

	public static DestinyLRUCacheSnapShot getInstance()
	{
		return new DestinyLRUCacheSnapShot();
	}
	
	/**
	 * Creates a snapshot for the given region name.
	 * @param regionName the region of the cache to monitor
	 * @return a new snapshot
	 */
	public static DestinyLRUCacheSnapShot getInstance(String regionName)
	{
		return new DestinyLRUCacheSnapShot(regionName);
	}
}
