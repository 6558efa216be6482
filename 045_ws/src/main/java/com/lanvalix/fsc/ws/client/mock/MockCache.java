/*
 * Keeps cached responses in a static map of maps keyed by cache name, so every instance configured
 * with the same canonical name shares its entries, and tests can inspect them through getCache.
 * Each operation looks the map up by name again through getCache. Calling configure installs a new
 * empty map for that name. cleanup swaps out the whole outer map, after which the lookups that
 * check for null find nothing until configure runs again. Each entry pairs a CachedResponse with
 * the max age passed to put. The min size, max size and default age are kept only for their
 * getters.
 */
package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.CachedResponse;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.plugin.CacheInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Static caching not great for testing.  Use this instead.
 */
public class MockCache implements CacheInterface
{

   /**
    * This is static, so it outlives any one instance; tests call cleanup between runs to start
    * from an empty state.
    */
   private static Map<String, Map<String, MockCacheEntry>> caches = new HashMap<String, Map<String, MockCacheEntry>>();


   /**
    * The key into the static map; it is null until configure runs.
    */
   private String canonicalName = null;

   private int minSize = -1;

   private int maxSize = -1;

   private long maxAgeMillis = -1;

   private boolean destroyed = false;

   private ClientConfiguration config = null;


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#configure(com.lanvalix.fsc.ws.client.ClientConfiguration, java.lang.String, int, int, long)
    */
   @Override
   public void configure(ClientConfiguration config, String canonicalName, int minSize, int maxSize, long maxAgeMillis)
   {
      this.config = config;
      this.canonicalName = canonicalName;
      this.minSize = minSize;
      this.maxSize = maxSize;
      this.maxAgeMillis = maxAgeMillis;

      // Replaces any map already registered under this name, so a second configure with the same
      // name drops the entries stored earlier.
      caches.put(canonicalName, new HashMap<String, MockCache.MockCacheEntry>());

   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#destroy()
    */
   @Override
   public void destroy()
   {
      // Only marks the instance; the shared entries stay in the static map.
      this.destroyed = true;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#flush()
    */
   @Override
   public void flush()
   {
      // A null map, after cleanup or before configure, makes flush do nothing.
      Map<String, MockCacheEntry> cache = getCache(this.canonicalName);
      if (cache != null)
         cache.clear();

   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#flush(java.lang.String)
    */
   @Override
   public void flush(String token)
   {
      Map<String, MockCacheEntry> cache = getCache(this.canonicalName);
      if (cache != null)
         cache.remove(token);

   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#put(java.lang.String, com.lanvalix.fsc.ws.client.ServerResponse)
    */
   @Override
   public ServerResponse put(String token, ServerResponse payload)
   {
      // A max age of -1 is stored when no override is given.
      return put(token, payload, -1);
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#put(java.lang.String, com.lanvalix.fsc.ws.client.ServerResponse, long)
    */
   @Override
   public ServerResponse put(String token, ServerResponse payload, long maxAgeOverride)
   {
      // Unlike the read methods, this does not check for a null map, so configure must run after
      // any cleanup and before the first put.
      Map<String, MockCacheEntry> cache = getCache(this.canonicalName);
      CachedResponse clone = new CachedResponse(payload);
      // A put with an existing token replaces the earlier entry.
      cache.put(token,  new MockCacheEntry(clone, maxAgeOverride));
      // Returns a new ServerResponse built on the stored CachedResponse, not the payload passed
      // in.
      return new ServerResponse(config, clone, false);
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#get(java.lang.String)
    */
   @Override
   public ServerResponse get(String token)
   {
      ServerResponse result = null;
      Map<String, MockCacheEntry> cache = getCache(this.canonicalName);
      if (cache != null){
         MockCacheEntry entry = cache.get(token);

         if (entry != null)
            result = new ServerResponse(config, entry.getValue());
      }

      return result;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#getKeys()
    */
   @Override
   public Collection<String> getKeys()
   {
      Collection<String> keys = null;

      Map<String, MockCacheEntry> cache = getCache(this.canonicalName);
      if (cache != null)
         keys = cache.keySet();

      return keys;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#contains(java.lang.String)
    */
   @Override
   public boolean contains(String token)
   {
      boolean found = false;

      Map<String, MockCacheEntry> cache = getCache(this.canonicalName);
      if (cache != null)
         found = cache.containsKey(token);

      return found;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#getMinSize()
    */
   @Override
   public int getMinSize()
   {
      return minSize;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#getMaxSize()
    */
   @Override
   public int getMaxSize()
   {
      return maxSize;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#getMaxAgeMillis()
    */
   @Override
   public long getMaxAgeMillis()
   {
      return maxAgeMillis;
   }


   /* (non-Javadoc)
    * @see com.lanvalix.fsc.ws.client.plugin.CacheInterface#isDestroyed()
    */
   @Override
   public boolean isDestroyed()
   {
      return destroyed;
   }

   public static void cleanup() {
      // Swaps in a new outer map, so no cache name is registered afterwards, for every instance
      // alike.
      caches = new HashMap<String, Map<String,MockCacheEntry>>();
   }

   public static Map<String, MockCacheEntry> getCache(String canonicalCacheName) {
      return caches.get(canonicalCacheName);
   }

   /**
    * Holds the stored value and the max age given at put time, with -1 when none was given.
    */
   public static final class MockCacheEntry {
      private CachedResponse value;
      private long maxAge;
      public MockCacheEntry(CachedResponse value, long maxAge) {
         this.value = value;
         this.maxAge = maxAge;
      }
      public CachedResponse getValue() {
         return value;
      }
      public long getMaxAge() {
         return maxAge;
      }
   }
}
