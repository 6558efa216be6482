package com.lanvalix.fsc.commons.cache;

/**
 * Specifies the relative size of the Cache entry being tracked.
 * The relative size is set in properties when Destiny starts.
 * This allows reconfiguration of caches dynamically on server restart.
 *
 */
public enum CacheType
{
    /**
     * A constant with no case in getMaxSizeFromCacheType leaves the size unset, so the unspecified
     * default capacity applies.
     */
    SMALL,  // small, immutable, or commonly used entities such as language
    MEDIUM, // medium sized entities such as user and section table entries
    LARGE   // large entity types such as reference and plan tables
};
