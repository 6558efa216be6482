/*
 * Declares a keyed store of serializable values, with operations to add, look up, test and remove
 * single entries, and to clear entries by invalidation group.
 */
package com.lanvalix.fsc.cache.api;

import java.io.Serializable;

public interface Cache<KEY extends CacheKey, VALUE extends Serializable>
{
    void put(final KEY key, final VALUE value);

    VALUE put(final KEY key, final VALUE value, final boolean asynchronous);

    boolean containsKey(final KEY key);

    VALUE get(final KEY key);

    VALUE remove(final KEY key);

    void invalidate(final InvalidationGroup invalidationGroup);
}
