/*
 * Adapts an Infinispan cache to the Cache API and adds group invalidation through a second cache
 * of Long counters keyed by InvalidationGroup. put stamps a value with the current counters of the
 * key's groups. invalidate increments one group's counter. get and remove compare the stored
 * stamps with the current counters, and a missing or lower stamp marks the value as stale. The
 * key's getInvalidationGroups result drives both stamping and checking.
 */
package com.lanvalix.fsc.cache.impl.infinispan;

import com.lanvalix.fsc.cache.api.Cache;
import com.lanvalix.fsc.cache.api.CacheKey;
import com.lanvalix.fsc.cache.api.InvalidationGroup;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

class InfinispanCacheWrapper<KEY extends CacheKey, VALUE extends Serializable> implements Cache<KEY, VALUE> {

  private final org.infinispan.Cache<Object, Object> wrappedCache;
  /**
   * When null, put stores values unwrapped and containsKey skips the staleness check.
   */
  private final org.infinispan.Cache<Object, Object> invalidationGroups;

  InfinispanCacheWrapper(org.infinispan.Cache<Object, Object> wrappedCache, org.infinispan.Cache<Object, Object> invalidationGroups) {
    this.wrappedCache = wrappedCache;
    this.invalidationGroups = invalidationGroups;
  }
  
  @Override
  public void put(KEY key, VALUE value) {

    // The two-argument put defaults to an asynchronous write and discards any previous value.
    put(key, value, true);
  }

  @Override
  public VALUE put(KEY key, VALUE value, boolean allowAsync) {

    Object objectToCache = value;
    VALUE result = null;

    InvalidationGroup[] groups = null;
    // Keys with no invalidation groups store the raw value.
    if (invalidationGroups != null && (groups = key.getInvalidationGroups()) != null) {
      objectToCache = wrapObjectInVersionWrapperIfNeeded(key, value, groups);
    }
    
    if(allowAsync){
      // The asynchronous path leaves result null, so the previous value is never reported.
      wrappedCache.putAsync(key, objectToCache);
    } else {
      // Stale removal is off because the entry was just overwritten; a stale previous value comes
      // back as null.
      result = unwrapObjectIfNeeded(key, wrappedCache.put(key, objectToCache), false);
    }
      
    return result;
  }

  @Override
  public boolean containsKey(KEY key) {

    if (invalidationGroups == null) {

      return wrappedCache.containsKey(key);

    } else {

      // we can't just call containsKey cuz we have to look at the cache value
      // to see if it is invalidated.
      return this.get(key) != null;
    }

  }

  @Override
  public VALUE get(KEY key) {

    // This overload removes stale entries, so a read that finds an invalidated value also deletes
    // it.
    return unwrapObjectIfNeeded(key, wrappedCache.get(key));

  }

  @Override
  public void invalidate(InvalidationGroup group) {

    // Counters start absent. The first invalidate stores 1 and each later one adds 1, so values
    // stamped before that call then compare as older.
    Long value = (Long) invalidationGroups.get(group);

    Long newValue = value == null ? 1L : value + 1L;

    invalidationGroups.put(group, newValue);

  }

  @Override
  public VALUE remove(KEY key) {

    // A value that was stale when removed is returned as null rather than as its old content.
    return unwrapObjectIfNeeded(key, wrappedCache.remove(key));
  }

  private Object wrapObjectInVersionWrapperIfNeeded(KEY key, VALUE objectToWrap, InvalidationGroup[] groups) {

    Object result = objectToWrap;
    Map<InvalidationGroup, Long> groupVersions = null;

    for (int i = 0; i < groups.length; i++) {
      InvalidationGroup g = groups[i];

      Long version = (Long) invalidationGroups.get(g);

      // Only groups that already have a counter are stamped. The map is allocated lazily, and if
      // no group has a counter the value is stored unwrapped.
      if(version != null){
      
        if (groupVersions == null) {
          groupVersions = new HashMap<>();
        }
  
        groupVersions.put(g, version);
      }
    }
    
    if(groupVersions != null) {
      result = new InvalidationValueWrapper(objectToWrap, groupVersions);
    }

    return result;
  }

  private VALUE unwrapObjectIfNeeded(KEY key, Object objectFromCache) {

    return unwrapObjectIfNeeded(key, objectFromCache, true);
  }

  @SuppressWarnings("unchecked")
  private VALUE unwrapObjectIfNeeded(KEY key, Object objectFromCache, boolean removeStale) {

    VALUE result = null;

    if (objectFromCache != null) {

      InvalidationGroup[] groups = null;

      // The staleness check uses the key's groups at read time, not the ones present when the
      // value was stored.
      if ((groups = key.getInvalidationGroups()) != null) {

        boolean obsoleteVersion = false;
        InvalidationValueWrapper wrapper = null;

        if (objectFromCache instanceof InvalidationValueWrapper) {
          wrapper = (InvalidationValueWrapper) objectFromCache;
        }
        
        
        // The loop stops at the first group that proves the value stale.
        for (int i = 0; i < groups.length && !obsoleteVersion; i++) {

          InvalidationGroup g = groups[i];

          Long version = (Long) invalidationGroups.get(g);

          if (version != null) {

            // A raw value whose group now has a counter predates every invalidation of that group,
            // so it counts as stale.
            if (wrapper == null) {
              // no group version existed when the value was cached
              obsoleteVersion = true;
            } else { // we know we have a wrapper

              Long objectVersion = wrapper.groupVersions.get(g);

              // Example: the value was stamped with {g=2}, then invalidate(g) raised the counter
              // to 3; 2 < 3, so the value is stale. A group missing from the stamp also counts as
              // stale.
              if (objectVersion == null || objectVersion < version) {
                obsoleteVersion = true;
              }
            }
          }
        }

        if (!obsoleteVersion) {
          result = (VALUE) (wrapper != null ? wrapper.cachedObject : objectFromCache);
        } else {
          // Stale entries are removed on read when requested, and the caller gets null.
          if (removeStale) {
            wrappedCache.remove(key);
          }
        }
      } else {
        // Without groups on the key, the stored object is returned uninspected.
        result = (VALUE) objectFromCache;
      }
    }

    return result;
  }
  
  org.infinispan.Cache<Object, Object> getWrappedCache_TESTONLY() {    
    return wrappedCache;
  }

  /**
   * Pairs a cached value with the group counters that held when it was stored.
   */
  private static final class InvalidationValueWrapper {

    final Object cachedObject;
    final Map<InvalidationGroup, Long> groupVersions;

    InvalidationValueWrapper(Object cachedObject, Map<InvalidationGroup, Long> groupVersions) {
      this.cachedObject = cachedObject;
      this.groupVersions = groupVersions;
    }

  }
}
