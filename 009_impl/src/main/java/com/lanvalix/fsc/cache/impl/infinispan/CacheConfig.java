/*
 * Reads per-cache settings from JVM system properties named "cache.<cacheName>.<key>". get()
 * returns one of two forms. If the alias property is non-empty, the result only names another
 * cache. If lifespanMillis is set, the result holds sizing and expiry values, with defaults for
 * the other keys. Otherwise get() returns null. Each constructor fills one form and leaves the
 * other form's fields at null or -1, and toString picks its layout by whether alias is null.
 */
package com.lanvalix.fsc.cache.impl.infinispan;

public final class CacheConfig {

  public final static String PROPERTY_KEY_LIFESPAN_MILLIS = "lifespanMillis";
  public final static String PROPERTY_KEY_REAPER_MILLIS = "reaperMillis";
  public final static long DEFAULT_REAPER_MILLIS = 30000;
  public final static String PROPERTY_KEY_MAX_SIZE = "maxSize";
  public final static int DEFAULT_MAX_SIZE = 50000;
  public final static String PROPERTY_KEY_MAX_INVALIDATION_GROUPS = "maxInvalidationGroups";
  public final static int DEFAULT_MAX_INVALIDATION_GROUPS = 10000;

  public final static String PROPERTY_KEY_ALIAS = "alias";

  private String name = null;

  private String alias = null;

  /**
   * -1 marks an unset value; alias-form configs keep -1 in all four numeric fields.
   */
  private long lifespanMillis = -1;
  private long reaperMillis = -1;
  private int maxSize = -1;
  private int maxInvalidationGroups = -1;

  public CacheConfig(String name, String alias) {
    this.name = name;
    this.alias = alias;
  }

  public CacheConfig(String name, long lifespanMillis, long reaperMillis, int maxSize, int maxInvalidationGroups) {
    this.name = name;
    this.lifespanMillis = lifespanMillis;
    this.reaperMillis = reaperMillis;
    this.maxSize = maxSize;
    this.maxInvalidationGroups = maxInvalidationGroups;
  }

  public long getLifespanMillis() {
    return lifespanMillis;
  }

  public long getReaperMillis() {
    return reaperMillis;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public int getMaxInvalidationGroups() {
    return maxInvalidationGroups;
  }

  public String getName() {
    return name;
  }

  public String getAlias() {
    return alias;
  }

  @Override
  public String toString() {

    String result;

    if (getAlias() != null) {
      result = name + "(alias=" + getAlias() + ")";
    } else {

      result =
          name + "(maxSize=" + getMaxSize() + ",lifespanMillis=" + getLifespanMillis() + ",reaperMillis="
              + getReaperMillis() + ",maxInvalidationGroups=" + getMaxInvalidationGroups() + ")";
    }

    return result;
  }

  public static CacheConfig get(String cacheName) {

    CacheConfig config = null;

    // For cacheName "orders" the alias key becomes "cache.orders.alias" and the lifespan key
    // "cache.orders.lifespanMillis".
    String prefix = "cache." + cacheName + ".";

    String alias = System.getProperty(prefix + PROPERTY_KEY_ALIAS);

    // An empty alias string counts as absent, so control falls through to the numeric settings.
    if (alias != null && !alias.isEmpty()) {
      config = new CacheConfig(cacheName, alias);
    }

    else {
      // Long.getLong yields null when the property is missing or not a parsable long, and then
      // get() returns null even if the other keys are set.
      Long lifespanMillis = Long.getLong(prefix + PROPERTY_KEY_LIFESPAN_MILLIS);

      if (lifespanMillis != null) {
        // Missing or unparsable values fall back to the defaults, so only lifespanMillis decides
        // whether a sized config is produced.
        Long reaperMillis = Long.getLong(prefix + PROPERTY_KEY_REAPER_MILLIS, DEFAULT_REAPER_MILLIS);
        Integer maxSize = Integer.getInteger(prefix + PROPERTY_KEY_MAX_SIZE, DEFAULT_MAX_SIZE);
        Integer maxInvalidationGrups =
            Integer.getInteger(prefix + PROPERTY_KEY_MAX_INVALIDATION_GROUPS, DEFAULT_MAX_INVALIDATION_GROUPS);

        // The Integer values are auto-unboxed here and cannot be null, because getInteger was
        // given non-null defaults.
        config =
            new CacheConfig(cacheName, lifespanMillis.longValue(), reaperMillis.longValue(), maxSize, maxInvalidationGrups);
      }
    }

    return config;
  }
}
