/*
 * Defines Infinispan caches and hands out monitored Cache views by logical name. The constructor
 * defines the default cache. getCache resolves a logical name to a defined cache name through
 * getCacheType. That lookup checks configuredCaches first, then CacheConfig system properties. It
 * then defines a new Infinispan cache, follows an alias, or falls back to the default cache. Each
 * defined cache X may get a companion "XIG" cache that holds invalidation-group counters. The
 * wrapper receives both caches and is then wrapped in Perfmon4jCacheDecorator. The methods that
 * map and define caches synchronize on the provider instance.
 */
package com.lanvalix.fsc.cache.impl.infinispan;

import com.lanvalix.fsc.cache.api.Cache;
import com.lanvalix.fsc.cache.api.CacheKey;
import com.lanvalix.fsc.cache.api.CacheProvider;
import com.lanvalix.fsc.cache.impl.perfmon4j.Perfmon4jCacheDecorator;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.infinispan.configuration.cache.Configuration;
import org.infinispan.configuration.cache.ConfigurationBuilder;
import org.infinispan.eviction.EvictionStrategy;
import org.infinispan.manager.DefaultCacheManager;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InfinispanCacheProvider implements CacheProvider {
  
  private static final Logger logger = LoggerFactory.getLogger(InfinispanCacheProvider.class);
  
  /**
   * Each provider instance owns its own manager, and every cache defined here lives in it.
   */
  final DefaultCacheManager CACHE_MANAGER = new DefaultCacheManager();

  /**
   * Maps a logical cache name to the defined Infinispan cache name it uses. It is read and written
   * only inside synchronized methods.
   */
  protected final Map<String, String> configuredCaches = new HashMap<String, String>();

  /**
   * 1 * 1000 * 60 * 60 = 3,600,000 ms.
   */
  public static final int ONE_HOUR = (1 * 1000 * 60 * 60);
  
  public static final String DEFAULT_CACHE_NAME = System.getProperty("InfinispanCacheProvider.DEFAULT_CACHE_NAME", "default");

  
  /**
   * Read as int and widened to long; a property value that does not parse as an int, including one
   * beyond int range, yields the default.
   */
  public static final long DEFAULT_CACHE_REAPER_WAKEUP_MILLIS = Integer.getInteger("InfinispanCacheProvider.REAPER_WAKE_UP_MILLIS", 30000);
  public static final long DEFAULT_CACHE_LIFESPAN_MILLIS = Integer.getInteger("InfinispanCacheProvider.LIFE_SPAN_MILLIS", ONE_HOUR);
  public static final int DEFAULT_CACHE_MAX_ENTRIES = Integer.getInteger("InfinispanCacheProvider.MAX_ENTRIES", 50000);
  public static final int DEFAULT_CACHE_MAX_INVALIDATION_GROUPS = Integer.getInteger("InfinispanCacheProvider.MAX_INVALIDATION_GROUPS", 10000);
  
  
  /**
   * initializeCaches must run only once per instance; a second call would find the default cache
   * defined and throw IllegalStateException.
   */
  public InfinispanCacheProvider() {
    initializeCaches();
  }

  public void initializeCaches() {
    
    defineInfinispanCache(DEFAULT_CACHE_NAME, DEFAULT_CACHE_MAX_ENTRIES, DEFAULT_CACHE_REAPER_WAKEUP_MILLIS, DEFAULT_CACHE_LIFESPAN_MILLIS, DEFAULT_CACHE_MAX_INVALIDATION_GROUPS);

  }

  @SuppressWarnings("unchecked")
  @Override
  public <KEY extends CacheKey, VALUE extends Serializable> Cache<KEY, VALUE> getDefaultCache() {

    return getCache(DEFAULT_CACHE_NAME);

  }

  @Override
  public <KEY extends CacheKey, VALUE extends Serializable> Cache<KEY, VALUE> getCache(String cacheName) {
      
    // On first use of a name, this may define new Infinispan caches as a side effect.
    String cacheType = getCacheType(cacheName);

    // The companion cache is found only by the "IG" suffix convention used in
    // defineInfinispanCache.
    @SuppressWarnings("unchecked")
    Cache<KEY, VALUE> delegate =
        new InfinispanCacheWrapper<>(InfinispanCacheProvider.this.<Object, Object> getInfinispanCache(cacheType),
            CACHE_MANAGER.<Object, Object> getCache(cacheType + "IG"));

    // Each call builds a fresh wrapper and decorator over the same shared Infinispan caches.
    return new Perfmon4jCacheDecorator<KEY, VALUE>(cacheName, delegate);
  }

  public synchronized void mapCacheNameToDefinedCache(String cacheName, String cacheType) {

    configuredCaches.put(cacheName, cacheType);

  }

  public synchronized String getCacheType(String cacheName) {
    
    // A name resolved earlier returns here without touching system properties.
    String cacheType = configuredCaches.get(cacheName);
    
    if(cacheType == null){      
      
      CacheConfig config = CacheConfig.get(cacheName);
      
      if(config != null){
        
        logger.info("Configuring cache " + config.toString());
        
        if(config.getAlias() != null){
          
          // The alias goes through this same lookup, so an alias to an unconfigured name ends at
          // the default cache.
          String aliasType = getCacheType(config.getAlias());
          
          mapCacheNameToDefinedCache(config.getName(), aliasType);
          
          cacheType = aliasType;
          
        } else {                
          
          // defineInfinispanCache also records cacheName -> cacheName, so later lookups hit the
          // map; the nested synchronized call re-enters the same lock.
          defineInfinispanCache(cacheName, config.getMaxSize(), config.getReaperMillis(), config.getLifespanMillis(), config.getMaxInvalidationGroups());
          
          cacheType = cacheName;
        }
        
      } else {
        
        // The fallback is recorded in the map, so this message is logged once per name.
        logger.info("Explicit mapping for Cache \"" + cacheName + "\" not found.  Will be mapped to the default cache.");
        
        cacheType = DEFAULT_CACHE_NAME;
        
        mapCacheNameToDefinedCache(cacheName, cacheType);
      }
    }
    
    return cacheType;
    
  }
  
  @SuppressWarnings("unchecked")
  protected <KEY, VALUE> org.infinispan.Cache<KEY, VALUE> getInfinispanCache(String cacheName) {
    
    // Passing false keeps an undefined cache from being created here; callers get an exception
    // instead of an unconfigured cache.
    org.infinispan.Cache<KEY, VALUE> result = (org.infinispan.Cache<KEY, VALUE>)CACHE_MANAGER.getCache(cacheName, false);
    
    if(result == null){
      throw new IllegalStateException("Must configure cache, with defineInfinispanCache, prior to use");
    }
    
    return result;
  }

  protected synchronized void defineInfinispanCache(String cacheName, int maxEntries, long reaperWakeUpMillis, long lifeSpanMillis, int maxInvalidationGroups) {

    // Defining a name twice is rejected, including the default name.
    if (CACHE_MANAGER.cacheExists(cacheName)) {
      throw new IllegalStateException("Cache already defined for cacheName: " + cacheName);
    }

    // Entries are evicted LRU beyond maxEntries, expire lifeSpanMillis after being written, and
    // are purged by a reaper every reaperWakeUpMillis.
    Configuration config = new ConfigurationBuilder().eviction().strategy(EvictionStrategy.LRU)
            .maxEntries(maxEntries).expiration().wakeUpInterval(reaperWakeUpMillis).lifespan(lifeSpanMillis).reaperEnabled(true).build();

    CACHE_MANAGER.defineConfiguration(cacheName, config);
    // Starting the cache now makes cacheExists report it, which the duplicate check above relies
    // on.
    CACHE_MANAGER.getCache(cacheName, true);    
    
    // Zero or a negative count defines no companion cache for group counters.
    if (maxInvalidationGroups > 0) {
      // Counters live one second longer than entries (for example 3,601,000 ms against 3,600,000
      // ms). A counter therefore does not expire before entries stamped at the same moment, which
      // would make those entries pass the staleness check.
      Configuration configInvalidationGroup = new ConfigurationBuilder().eviction().strategy(EvictionStrategy.LRU)
              .maxEntries(maxInvalidationGroups).expiration().wakeUpInterval(reaperWakeUpMillis).lifespan(lifeSpanMillis + 1000).build();
      String cacheNameIG = cacheName + "IG";
      CACHE_MANAGER.defineConfiguration(cacheNameIG, configInvalidationGroup);
      CACHE_MANAGER.getCache(cacheNameIG, true);

    }
    
    mapCacheNameToDefinedCache(cacheName, cacheName);

  }

}
