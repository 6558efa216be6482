/*
 * Hands out caches, either a default one or one chosen by name, typed by the caller's key and
 * value.
 */
package com.lanvalix.fsc.cache.api;

import java.io.Serializable;

public interface CacheProvider
{
    <KEY extends CacheKey, VALUE extends Serializable> Cache<KEY, VALUE> getDefaultCache();

    <KEY extends CacheKey, VALUE extends Serializable> Cache<KEY, VALUE> getCache(final String name);
}
