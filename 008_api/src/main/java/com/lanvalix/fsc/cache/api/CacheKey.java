package com.lanvalix.fsc.cache.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * Base of every key handed to a {@link Cache}. Two keys are equal when they are of the same class
 * and carry the same id. A key may name the invalidation groups its value belongs to.
 */
public abstract class CacheKey implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String id;

    protected CacheKey(final String id)
    {
        this.id = id;
    }

    /**
     * The groups whose invalidation makes this key's value stale; null when it belongs to none.
     */
    public InvalidationGroup[] getInvalidationGroups()
    {
        return null;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj != null && obj.getClass() == getClass() && Objects.equals(id, ((CacheKey) obj).id);
    }

    @Override
    public int hashCode()
    {
        return getClass().getName().hashCode() * 31 + Objects.hashCode(id);
    }

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "(" + id + ")";
    }
}
