package com.lanvalix.fsc.commons.cache;

import org.perfmon4j.instrument.SnapShotCounter;
import org.perfmon4j.instrument.SnapShotProvider;
import org.perfmon4j.instrument.SnapShotRatio;
import org.perfmon4j.instrument.SnapShotRatios;
import org.perfmon4j.instrument.SnapShotString;

/**
 * This SnapShot provides statistics on one or more underlying DestinyLRUCaches.
 * By instantiating with no arguments it will attempt to monitor all LRU cache regions. However,
 * you can just instantiate for a single region by passing the region name to the constructor.
 * 
 * <p>
 * To enable DestinyLRUCache monitor add the following code to your perfmon.xml.
 * 
 * <p>
 * {@code<mbean name="ALL_LRU_CACHE" fqon="DestinyLRUCacheSnapShot" >
 *   <params>
 *     <param name="monitorName" dataType="String" value="" isInputParam="true" />
 *   </params>
 * </mbean>
 * }
 * 
 * <p>
 * Or alternatively if you only wanted to monitor say the ALT_ID Like cache the xml might look like:
 * <p>
 * {@code<mbean name="LRU_CACHE_ALT_ID" fqon="DestinyLRUCacheSnapShot" >
 *   <params>
 *     <param name="monitorName" dataType="String" value="com.lanvalix.fsc.db.AltIdLike" isInputParam="true" />
 *   </params>
 * </mbean>
 * }
 * 
 * When instrumenting ALL caches, the caches must be looked up periodically in order to detect
 * newly created caches. How often this happens can be controlled with a system property
 * 
 * <ul>
 *  <li>(JAVA_OPT) -DPERFMON4J_LOOKUP_LRU_CACHES_MILLIS=n 
 * </ul>  
 * 
 * Where n is the number of milliseconds between lookups. The default value is 60000 (one minute).
 * 
 * If instrumenting a single cache, only the lookup of this single cache is triggered. If 
 * monitoring *ALL* caches (the default constructor), the underlying CacheProvider returns a list
 * of ALL caches. Each time the lookup interval expires, the list is fetched anew, ensuring that
 * we actually have a list of ALL and any newly created caches.
 */
@SnapShotProvider(type = SnapShotProvider.Type.FACTORY)
@SnapShotRatios({
	// For example, 30 cacheHits over 120 totalRequests shows as a hitRatio of 25%.
	@SnapShotRatio(name="hitRatio", 
			numerator="cacheHits", 
			denominator="totalRequests", 
			displayAsPercentage=true)
})
public class DestinyLRUCacheSnapShot {

	public static final String PROPERTY_LOOKUP_LRU_CACHES_MILLIS = "PERFMON4J_LOOKUP_LRU_CACHES_MILLIS";
	private final String regionName;
	private long lastCacheLookup = 0;
	private DestinyLRUCache[] foundCaches = null;

	/**
	 * Instantiate a snapshot that monitors *ALL* LRU caches. @see getInstance(String regionName)
	 * for an option to monitor a single cache.
	 */
	public DestinyLRUCacheSnapShot() {
		// A null region name selects monitoring of all caches in getMonitoredCaches.
		this(null);
	}
	
	/**
	 * Instantiate a snapshot that monitors a single cache region.
	 * @param regionName The name of the region to monitor.
	 */
	public DestinyLRUCacheSnapShot(String regionName) {
		this.regionName = regionName;
	}
	
	@SnapShotString
	public String getMonitorName() {
		String result = null;
		DestinyLRUCache[] caches = getMonitoredCaches();
		if (caches.length == 0) {
			result = "No LRU caches found";
		} else if (caches.length == 1) {
			result = caches[0].getRegionName();
		} else if (regionName == null) {
			result = "All LRU caches";
		}
		return result;
	}
	
	// The sum covers every monitored cache, and the display shows its change per minute.
	@SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
	public int getTotalRequests() {
		
		int totalRequests = 0;
		DestinyLRUCache[] caches = getMonitoredCaches();
		for (int i = 0; i < caches.length; i++) {
			totalRequests += caches[i].getTotalRequests();
		}
		return totalRequests;
	}

	@SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
	public int getCacheHits() {
		int cacheHits = 0;
		DestinyLRUCache[] caches = getMonitoredCaches();
		for (int i = 0; i < caches.length; i++) {
			cacheHits += caches[i].getCacheHits();
		}
		return cacheHits;
	}
	
	private DestinyLRUCache[] getMonitoredCaches() {
		if (regionName == null) {
			if (isLookupCacheIntervalExpired()) {
				// The whole array is replaced, so caches created since the last lookup appear
				// within one interval.
				foundCaches = DestinyLRUCacheProvider.getAllCaches();
				lastCacheLookup = System.currentTimeMillis();
			}
		} else {
			// A named region is looked up again on every call while nothing has been found, so a
			// cache created later is still picked up. Once found, that instance is kept and never
			// looked up again.
			if (foundCaches == null || foundCaches.length == 0) {
				DestinyLRUCache cache = DestinyLRUCacheProvider.getCache(regionName);
				if (cache != null) {
					foundCaches = new DestinyLRUCache[] {cache};
				} else {
					foundCaches = new DestinyLRUCache[0];
				}
			}
		}
		return foundCaches;		
	}
	
	public boolean isLookupCacheIntervalExpired() {
		// lastCacheLookup starts at 0, so the first check normally finds the interval expired and
		// loads the caches straight away.
		return System.currentTimeMillis() > lastCacheLookup + getLookupCacheIntervalMillis();
	}
	
	public long getLookupCacheIntervalMillis() {
		// The property is read on every check, so changing it takes effect at the next check. A
		// missing or non-numeric value gives 60000.
		return Long.getLong(PROPERTY_LOOKUP_LRU_CACHES_MILLIS, 60000);
	}
	
	String getRegionName() {
		return regionName;
	}
	
	public static DestinyLRUCacheSnapShot getInstance() {
		return new DestinyLRUCacheSnapShot();
	}

	public static DestinyLRUCacheSnapShot getInstance(String regionName) {
		return new DestinyLRUCacheSnapShot(regionName);
	}
}
