package com.lanvalix.fsc.cache.api;

import java.io.Serializable;
import java.util.Objects;

/**
 * A named group of cached values that {@link Cache#invalidate(InvalidationGroup)} makes stale at once.
 * Groups with the same name are equal.
 */
public class InvalidationGroup implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final String name;

    public InvalidationGroup(final String name)
    {
        this.name = name;
    }

    @Override
    public boolean equals(final Object obj)
    {
        return obj instanceof InvalidationGroup && Objects.equals(name, ((InvalidationGroup) obj).name);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(name);
    }

    @Override
    public String toString()
    {
        return "InvalidationGroup(" + name + ")";
    }
}
