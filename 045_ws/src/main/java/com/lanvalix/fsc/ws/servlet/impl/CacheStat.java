package com.lanvalix.fsc.ws.servlet.impl;

/**
 * One cache access made during a test invocation.
 */
public class CacheStat
{
    public enum AccessType { HIT, MISS, STORE }

    private final String canonicalPath;
    private final String key;
    private final AccessType accessType;

    public CacheStat(String canonicalPath, String key, AccessType accessType)
    {
        this.canonicalPath = canonicalPath;
        this.key = key;
        this.accessType = accessType;
    }

    public String getCanonicalPath()
    {
        return canonicalPath;
    }

    public String getKey()
    {
        return key;
    }

    public AccessType getAccessType()
    {
        return accessType;
    }
}
