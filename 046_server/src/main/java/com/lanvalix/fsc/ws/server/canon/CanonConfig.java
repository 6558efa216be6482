package com.lanvalix.fsc.ws.server.canon;

import java.util.HashMap;
import java.util.Map;

import javax.ws.rs.core.CacheControl;

/**
 * Wrapper class to hold settings for Canonized Web Service handling.
 *
 */
public class CanonConfig {
    private static final String PACKAGE = "com.lanvalix.fsc.ws.server";
    private static String DEFAULT_NAME  = "default";

    public static final String CATEGORY_CACHE_CONTROL = "cacheControl";
    public static final String PROPERTY_MAX_AGE = "maxAge";
    public static final String PROPERTY_REDIRECT_DISABLED = "disableRedirect";
    public static final String DEFAULT_REDIRECT_CACHE_SECONDS = "60";
    // Upper limit for max-age, about one year in seconds.
    public static final int MAX_REDIRECT_CACHE_SECONDS = 31556926;

    private static Map<String, CanonConfig> configurations = new HashMap<String, CanonConfig>();

    // Used to hold the last time a system wide operation occurred.  Set this if
    // the technique used to canonize the data changes.  For instance, adding a sorting
    // algorithm for data returned in the redirect.
    private static long systemWideTimestamp = 0;

    private CacheControl cacheControl;
    private String configName;

    /**
     * The max-age is read from system properties once, here. Later property changes reach this
     * instance only through the reset/set methods, or through a new instance after destroyAll.
     */
    public CanonConfig(String configName) {
        setConfigName(configName);
        cacheControl = buildDefaultCacheControl();
    }

    /**
     * Accessor for the current cached cacheControl settings.
     * @return cacheControl settings to apply.
     */
    public CacheControl getCacheControl() {
        return cacheControl;
    }

    /**
     * A null argument restores the property-driven default instead of leaving the cache control
     * empty.
     */
    public void setCacheControl(CacheControl newCacheControl) {
        if (null == newCacheControl) {
            newCacheControl = buildDefaultCacheControl();
        }
        cacheControl = newCacheControl;
    }

    public void resetCacheControlWithNoCache() {
        CacheControl newCacheControl = new CacheControl();
        newCacheControl.setNoCache(true);
        cacheControl = newCacheControl;
    }

    /**
     * Zero or negative seconds produce no-cache. Larger values are capped, e.g. 40000000 becomes
     * 31556926.
     */
    public void resetCacheControlWithMaxAge(int seconds) {
        if (seconds < 1) {
            // No max-age means same as no-cache.
            resetCacheControlWithNoCache();
        } else {
            CacheControl newCacheControl = new CacheControl();
            // Set the cacheControl.maxAge to the smallest value between the new age and the max age allowed.
            newCacheControl.setMaxAge(Math.min(MAX_REDIRECT_CACHE_SECONDS, seconds));
            cacheControl = newCacheControl;
        }
    }

    // Determine the settings for cacheControl.
    private CacheControl buildDefaultCacheControl() {
        CacheControl result = new CacheControl();
        // For config "search" this reads com.lanvalix.fsc.ws.server.search.cacheControl.maxAge,
        // then com.lanvalix.fsc.ws.server.default.cacheControl.maxAge, then "60". A non-numeric
        // value makes parseInt throw NumberFormatException, so construction fails.
        result.setMaxAge(Integer.parseInt(getProperty(DEFAULT_REDIRECT_CACHE_SECONDS,
                CATEGORY_CACHE_CONTROL,
                PROPERTY_MAX_AGE)));
        return result;
    }

    /**
     * The config-specific property wins over the "default" one, and defaultValue is used only when
     * neither is set. For the "default" config both lookups use the same name.
     */
    public String getProperty(String defaultValue, String... categories) {
        // Check to see if the system properties contains the config specific property.
        // if not, reset it to calling getProperty again with "default" set as the configName.
        String value = System.getProperty(getPropertyName(false, categories));
        if (value == null) {
            // Next check to see if a default property exists.
            value = System.getProperty(getPropertyName(true, categories), defaultValue);
        }
        return value;
    }

    /**
     * Categories are joined with dots in the given order. With no categories the name ends at the
     * config name.
     */
    String getPropertyName(boolean global, String... categories) {
        StringBuilder builder = new StringBuilder();
        builder.append(PACKAGE).append(".");
        if (global) {
            builder.append(DEFAULT_NAME);
        } else {
            builder.append(configName);
        }
        for (String category : categories) {
            builder.append ('.').append(category);
        }
        return builder.toString();
    }

    /**
     * Boolean.valueOf is true only for "true", ignoring case. Any other value, including a
     * misspelling, leaves the redirect enabled.
     */
    public boolean isRedirectDisabled() {
        // Check to see if the system properties contains the config specific property.
        // if not, reset it to calling getProperty again with "default" set as the configName.
        return Boolean.valueOf(getProperty("false", PROPERTY_REDIRECT_DISABLED));
    }

    /**
     * @return the configName
     */
    public String getConfigName() {
        return configName;
    }

    /**
     * @param configName the configName to set
     */
    public void setConfigName(String configName) {
        this.configName = configName;
    }

    /**
     * Cached instances are dropped, so the next getConfig builds a fresh one that re-reads
     * properties. References already held keep their old settings.
     */
    public static synchronized void destroyAll() {
        configurations.clear();
    }

    public static CanonConfig getDefaultConfig() {
        return getConfig(DEFAULT_NAME);
    }

    /**
     * @return the systemWideTimeStamp
     */
    public static synchronized long getSystemWideTimestamp() {
        return systemWideTimestamp;
    }

    /**
     * @param timestamp the systemWideTimeStamp to set
     */
    public static synchronized void setSystemWideTimestamp(long timestamp) {
        CanonConfig.systemWideTimestamp = timestamp;
    }

    /**
     * Synchronized so concurrent callers asking for the same name share one instance. Entries are
     * only removed by destroyAll.
     */
    public static synchronized CanonConfig getConfig(String configName) {
        CanonConfig config = null;
        config = configurations.get(configName);
        if (null == config) {
            config = new CanonConfig(configName);
            configurations.put(configName, config);
        }
        return config;
    }
}
