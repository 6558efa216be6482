package com.lanvalix.fsc.commons.cache;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * For use with the DestinyLRUCache.  Annotating a method with <code>@Cached</code>
 * inidicates that the Destiny LRU cache should be used to store and lookup method
 * results from a cache.
 *
 */
@Target({ElementType.METHOD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Cached
{
    CacheType type();
    String regionName() default "";
    // Argument index used as the cache key; an out-of-range index turns caching off for that call.
    int paramIndex() default 0;
    // Zero means entries never expire by age.
    long maxAgeMillis() default 0;
    String scope() default "";
}
