package com.lanvalix.fsc.cache.impl.perfmon4j;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.perfmon4j.instrument.SnapShotCounter;
import org.perfmon4j.instrument.SnapShotInstanceDefinition;
import org.perfmon4j.instrument.SnapShotProvider;
import org.perfmon4j.instrument.SnapShotRatio;
import org.perfmon4j.instrument.SnapShotRatios;
import org.perfmon4j.instrument.SnapShotString;
import org.perfmon4j.instrument.snapshot.CacheSnapShotData;
import org.perfmon4j.instrument.snapshot.CacheSnapShotSQLWriter;

/**
 * CacheSnapShot is the PerfMon4j SnapShot that we
 * grab to monitor cache statistics.<p>
 * 
 * We do this by keeping a static map with the CacheData for each
 * and every cache that we wish to monitor.<p>
 * 
 * Then in Perfmon4jCacheDecorator, we populate the data
 * <p>
 */
@SnapShotProvider(type=SnapShotProvider.Type.FACTORY,
                  dataInterface=CacheSnapShotData.class,
                  sqlWriter=CacheSnapShotSQLWriter.class)

@SnapShotRatios( 
        @SnapShotRatio(name="hitRatio", numerator="HitCount", denominator="GetCount", displayAsPercentage=true)
        )
public class CacheSnapShot {
    /**
     * Keyed by cache name. Entries are only ever added, never removed, so a name stays listed once
     * any decorator has registered it.
     */
    private static final Map<String, CacheDataImpl> CACHE_DATA_MAP = new HashMap<>();
    /**
     * All-zero sentinel. Every count reads 0 until real data is found.
     */
    private static final CacheDataImpl NULL_CACHE_DATA = new CacheDataImpl();
    /**
     * Replaced as a whole each time a new cache name is registered. Until then the composite
     * snapshot reports zeros.
     */
    private static CacheData compositeData = NULL_CACHE_DATA;
 
    private final String instanceName;
    /**
     * Stays the sentinel until the named cache registers. Kept per instance so the map lookup
     * stops once it succeeds.
     */
    private CacheData data = NULL_CACHE_DATA;
 
    private CacheSnapShot() {
        instanceName = null;
    }
 
    private CacheSnapShot(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * Returns the SnapShot object used to monitor the total of all caches.
     */
    public static CacheSnapShot getInstance() {
        return new CacheSnapShot();
    }
 
    /**
     * Returns the SnapShot object used to monitor a specific instance of a cache
     * 
     * @param instanceName Name of the individual cache to monitor.
     */
    public static CacheSnapShot getInstance(String instanceName) {
        return new CacheSnapShot(instanceName);
    }

    /**
     * Return the CacheData to use.
     * 
     * If we are monitoring all caches, we return the compositeData 
     * - else we just return the data for a specific cache.
     *  
     * @return CacheData to use for monitoring.
     */
    private CacheData getCacheData() {
        // A null name marks the composite snapshot created by getInstance().
        if (instanceName == null) {
            return compositeData;
        }
        // A snapshot can be created before its cache exists. Keep looking it up on each read until
        // it appears. After that, the found data is kept for good.
        if (data == NULL_CACHE_DATA) {
            CacheData tmp = CACHE_DATA_MAP.get(instanceName);
            if (tmp != null) {
                data = tmp;
            }
        }
        return data;
    }
 
    @SnapShotString(isInstanceName=true)
    public String getInstanceName() {
        String result = instanceName;
        // Lists every registered cache. For caches "a" and "b" this gives Composite("a", "b"), in
        // HashMap iteration order rather than registration order. With none registered it gives
        // Composite().
        if (instanceName == null) {
            boolean firstPass = true;
            result = "Composite(";
            for (String cacheInstance : CACHE_DATA_MAP.keySet()) {
                if (!firstPass) {
                    result += ", ";
                }
                firstPass = false;
                result += ("\"" + cacheInstance + "\"");
            }
            result +=  ")";
        }
        return result;
    }
 
    /**
     * Returns a list of all of the cache instances that we can monitor.
     */
    @SnapShotInstanceDefinition
    public static String[] getInstanceNames() {
        // Copied into a fresh array, so callers never see the live key set.
        List<String> result = new ArrayList<>();
        for (String key : CACHE_DATA_MAP.keySet()) {
            result.add(key);
        }
        return result.toArray(new String[0]);
    }

    @SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
    public long getPutCount() {
        return getCacheData().getPutCount();
    }
    
    @SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
    public long getContainsKeyCount() {
        return getCacheData().getContainsKeyCount();
    }
    
    @SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
    public long getGetCount() {
        return getCacheData().getGetCount();
    }
    
    @SnapShotString
	public String getCacheType() {
    	return "FSC-Infinispan";
    }
    
    @SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
    public long getMissCount() {
        // Gets and hits are read at different moments, and in the composite case they are separate
        // sums. Hits read later can exceed gets read earlier, so the result is clamped at 0. For
        // example, 10 gets and 7 hits give 3.
        return Math.max(0, getGetCount() - getHitCount());
    }
    
    @SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
	public long getHitCount() {
		return getCacheData().getHitCount();
	}

    @SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
    public long getRemoveCount() {
        return getCacheData().getRemoveCount();
    }
    
	@SnapShotCounter(preferredDisplay=SnapShotCounter.Display.DELTA_PER_MIN)
	public long getInvalidationCount() {
		return getCacheData().getInvalidationCount();
	}

    /**
     * Lazily creates the cache data so that we can get multiple
     * snapshots for different caches, and rebuilds the composite data
     * whenever a new cache is added.<p>
     * 
     * @param cacheName
     */
    static synchronized CacheDataImpl getOrCreateCacheData(String cacheName) {
        // A repeated name returns the existing data, so all decorators with the same name share
        // one set of counters.
        CacheDataImpl result = CACHE_DATA_MAP.get(cacheName);
		if (result == null) {
			result = new CacheDataImpl();
			CACHE_DATA_MAP.put(cacheName, result);
			// The new composite holds a fixed array of every current entry, including the one just
			// added. Composites built earlier keep their old array and are simply replaced.
			List<CacheData> cacheElements = new ArrayList<CacheData>();
			for (CacheData data : CACHE_DATA_MAP.values()) {
				cacheElements.add(data);
			}
			compositeData = new CompositeCacheDataImpl(cacheElements.toArray((new CacheData[0])));
		}
		return result;
	}

    /**
     * Data that is contained in each individual cache.<p>
     * 
     * It is via this data we get access to the
     * statistics for a specific cache.
     */
	static class CacheDataImpl implements CacheData {
        /**
         * Plain counters that only ever increase. Readers report them as deltas per minute.
         */
        private long putCount = 0;
        private long containsKeyCount = 0;
        private long getCount = 0;
        private long hitCount = 0;
        private long removeCount = 0;
        private long invalidationCount = 0;

        @Override
        public long getPutCount() {
            return putCount;
        }

        void incPutCount() {
            putCount++;
        }

        public long getContainsKeyCount() {
			return containsKeyCount;
		}
        
        void incContainsKeyCount() {
            containsKeyCount++;
        }
        
        public long getGetCount() {
            return getCount;
        }

        void incGetCount() {
            getCount++;
        }

        public long getHitCount() {
			return hitCount;
		}
        
        void incHitCount() {
            hitCount++;
        }

        public long getRemoveCount() {
            return removeCount;
        }

        void incRemoveCount() {
            removeCount++;
        }

		@Override
		public long getInvalidationCount() {
			return invalidationCount;
		}

		void incInvalidationCount() {
			invalidationCount++;
		}
    }
	
	/**
	 * Used to gather statistics by adding up the statistics for all caches
	 */
	static class CompositeCacheDataImpl implements CacheData {
		/**
		 * Fixed when the composite is built. A cache registered later appears only in the next
		 * composite. An empty array makes every sum 0.
		 */
		final CacheData[] cacheInfo;

		CompositeCacheDataImpl(CacheData[] cacheInfo) {
			this.cacheInfo = cacheInfo;
		}

		@Override
		public long getPutCount() {
	    	long result = 0;
	    	for (CacheData cache : cacheInfo) {
	    		result += cache.getPutCount();
	    	}
			return result;
		}

		@Override
		public long getContainsKeyCount() {
	    	long result = 0;
	    	for (CacheData cache : cacheInfo) {
	    		result += cache.getContainsKeyCount();
	    	}
			return result;
		}

		@Override
		public long getGetCount() {
	    	long result = 0;
	    	for (CacheData cache : cacheInfo) {
	    		result += cache.getGetCount();
	    	}
			return result;
		}

		@Override
		public long getHitCount() {
	    	long result = 0;
	    	for (CacheData cache : cacheInfo) {
	    		result += cache.getHitCount();
	    	}
			return result;
		}

		@Override
		public long getRemoveCount() {
	    	long result = 0;
	    	for (CacheData cache : cacheInfo) {
	    		result += cache.getRemoveCount();
	    	}
			return result;
		}

		@Override
		public long getInvalidationCount() {
	    	long result = 0;
	    	for (CacheData cache : cacheInfo) {
	    		result += cache.getInvalidationCount();
	    	}
			return result;
		}
	}
	
	interface CacheData {
        public long getPutCount();
        public long getContainsKeyCount();
        public long getGetCount();
        public long getHitCount();
        public long getRemoveCount();
		public long getInvalidationCount();
	}
}
