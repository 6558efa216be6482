package com.lanvalix.fsc.dcpi.api;

import com.lanvalix.fsc.dcpi.api.interfaces.PublishInterface;
import com.lanvalix.fsc.dcpi.api.interfaces.SearchInterface;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.impl.LRUMemCache;

import java.io.Serializable;
import java.util.HashSet;

/**
 *  <p>This class is a factory for creating a new instance of the
 *  {@link com.lanvalix.fsc.dcpi.api.interfaces.PublishInterface} and the
 *  {@link com.lanvalix.fsc.dcpi.api.interfaces.SearchInterface}. It is a 'root' object
 *  in the API, providing access to the interfaces.
 *  This class also provides access to, and reset of, the client configuration
 *  and includes the ability to set mock interfaces for the
 *  {@link com.lanvalix.fsc.dcpi.api.interfaces.SearchInterface} and
 *  {@link com.lanvalix.fsc.dcpi.api.interfaces.PublishInterface} classes to facilitate testing.</p>
 *  <h4>Usage Notes</h4>
 *  <p>
 *  This class uses a lazy initialization implementation,
 *  meaning that the interface object is created only when needed.</p>
 *
 */
public class DCPIFactory {
    /** Cache identifier - Small cache size. */
    private static final String CACHE_CATEGORY_SMALL = "small";
    /** Cache identifier - Medium cache size. */
    private static final String CACHE_CATEGORY_MEDIUM = "medium";
    /** Cache identifier - Large cache size. */
    private static final String CACHE_CATEGORY_LARGE = "large";
    /** Default number of entries retained in cache when small cache is cleared. */
    private static final String DEFAULT_SMALL_CACHE_MIN_SIZE = "10";
    /** Default maximum cache size before small cache purges to minimum cache size. */
    private static final String DEFAULT_SMALL_CACHE_MAX_SIZE = "100";
    /** Default maximum cache entry age, in milliseconds. */
    private static final String DEFAULT_SMALL_CACHE_MAX_AGE_MILLIS = String.valueOf(1000 * 60 * 60 * 4); //4 hrs
    /** Default number of entries retained in cache when medium cache is cleared. */
    private static final String DEFAULT_MEDIUM_CACHE_MIN_SIZE = "100";
    /** Default maximum cache size before medium cache is cleared. */
    private static final String DEFAULT_MEDIUM_CACHE_MAX_SIZE = "500";
    /** Default maximum cache entry age, in milliseconds. */
    private static final String DEFAULT_MEDIUM_CACHE_MAX_AGE_MILLIS = String.valueOf(1000 * 60 * 60 * 4); //4 hrs
    /** Default number of entries retained in cache when large cache is cleared. */
    private static final String DEFAULT_LARGE_CACHE_MIN_SIZE = "1000";
    /** Default maximum cache size before large cache is cleared.*/
    private static final String DEFAULT_LARGE_CACHE_MAX_SIZE = "3000";
    /** Default maximum cache entry age, in milliseconds. */
    private static final String DEFAULT_LARGE_CACHE_MAX_AGE_MILLIS = String.valueOf(1000 * 60 * 60 * 4);  //4hrs

    /** Flag to indicate if reference IDs should be auto-generated if null for Search
     * and Publish operations. */
    public static final boolean DEFAULT_ENABLE_REFERENCE_ID_VALUE = true;

    /** Instance of the search interface. */
    private static volatile SearchInterface searchInterface = null;
    /** Instance of the publish interface. */
    private static volatile PublishInterface publishInterface = null;
    /** Instance of a mock search implementation for testing that, when not null,
     * is returned instead of the internal search instance. */
    private static SearchInterface mockSearchInterface = null;
    /** Instance of a mock publish implementation for testing that, when not null,
     * is returned instead of the internal publish instance. */
    private static PublishInterface mockPublishInterface = null;
    /** The scopes for which the cache defaults have been configured. */
    /* package private */ static HashSet<String> cacheDefaultsConfiguredForScope = new HashSet<String>();
    /** Sync token that is used for the lazy instantiation of the search and publish
     * interfaces.*/
    private static final Object syncToken = new Serializable() {
        // Only the identity of this object matters: it is the monitor for lazy creation, reset and
        // the scope set.
        private static final long serialVersionUID = 1L;
    };

    /**
     * Returns an instance of the search interface.
     *
     * @return the search interface.
     */
    public static SearchInterface getSearchInterface() {
        SearchInterface result = null;

        // A mock takes precedence and skips lazy creation entirely, so configureDefaults does not
        // run for this scope while a mock is set.
        if (mockSearchInterface != null) {
            result = mockSearchInterface;
        } else {
            // The outer check avoids taking the lock once the instance exists; the inner check
            // stops two threads that both saw null from each creating an instance.
            if (searchInterface == null) {
                synchronized (syncToken) {
                    if (searchInterface == null) {
                        // Defaults are written before the implementation is constructed, and under
                        // syncToken, which configureDefaults relies on because its HashSet is not
                        // synchronized.
                        DCPIFactory.configureDefaults(DCPIServerSpecs.SCOPE_NAME_SEARCH);
                        searchInterface = new SearchImpl();
                    }
                }
            }
            result = searchInterface;
        }
        return result;
    }

    /**
     * Returns an initialized instance of the publish interface.
     *
     * @return the initialized publish interface.
     */
    public static PublishInterface getPublishInterface() {
        PublishInterface result = null;
        if (mockPublishInterface != null) {
            result = mockPublishInterface;
        } else {
            if (publishInterface == null) {
                synchronized (syncToken) {
                    if (publishInterface == null) {
                        // Same order as for search: apply the publish scope defaults first, then
                        // create the instance.
                        DCPIFactory.configureDefaults(DCPIServerSpecs.SCOPE_NAME_PUBLISH);
                        publishInterface = new PublishImpl();
                    }
                }
            }
            result = publishInterface;
        }
        return result;
    }

    /**
     * Explicitly sets the mock search instance. Only used for the case of unit testing. This method
     * can be used to inject a mock SearchInterface implementation into
     * objects that use this factory method to acquire the instance of SearchInterface.
     *
     * @param mock the mock
     */
    public static void setMockSearchInterface(SearchInterface mock) {
        // Passing null makes the getter return the real instance again; the real instance is
        // neither created nor replaced here.
        mockSearchInterface = mock;
    }

    /**
     * Explicitly sets the mock publish instance. Only to be used during
     * unit testing.This method can be used to inject a mock
     * {@link com.lanvalix.fsc.dcpi.api.interfaces.PublishInterface} implementation into
     * objects that use this factory method to acquire the instance of
     * {@link com.lanvalix.fsc.dcpi.api.interfaces.PublishInterface} .

     * @param mock the mock.
     */
    public static void setMockPublishInterface(PublishInterface mock) {
        mockPublishInterface = mock;
    }

   /**-----------------------------------------------------------------------------------------------------------------------------------------
    *
    * Gets the ClientConfiguration instance for the given scope, which is
    * initialized if necessary.
    *
    * @param scopeName the scope name; different scope names can be used to hold
    *           different client configurations.
    *
    * @return the initialized client configuration.
    */
    public static ClientConfiguration getClientConfiguration(String scopeName) {
        // Each scope name has its own configuration, so search and publish settings do not affect
        // each other.
        return ClientConfiguration.getInstance(scopeName);
    }

    /**------------------------------------------------------------------------------------------------------------------------------------
     * Resets all publish and search interface factory methods and underlying WebServices configurations and connection pools to the initial state so that the
     * configuration variables can be changed and they will take effect.
     *
     */
    public static void reset() {
        // Holding syncToken keeps a reset from interleaving with a getter that is creating an
        // instance.
        synchronized (syncToken) {
            ClientFactory.destroy(DCPIServerSpecs.SCOPE_NAME_PUBLISH);
            ClientFactory.destroy(DCPIServerSpecs.SCOPE_NAME_SEARCH);
            searchInterface = null;
            // Mocks are cleared too, so a test must set its mock again after every reset.
            mockSearchInterface = null;
            publishInterface = null;
            // After the scope set is cleared below, the next getter call writes the defaults again
            // and overwrites any user overrides.
            mockPublishInterface = null;
            //cause config to be re-initialized for case where caches are to be initially configured:
            cacheDefaultsConfiguredForScope.clear();
        }
    }

    //------------------------------------------------------------------------------------------------------------------------------------
    /**
    * Sets defaults for cache behaviors and parameters. Users
    * can override this configuration if necessary, but the
    * changes are lost if {@code reset() } is called.
    * @param scopeName The scope used.
    */
    protected static void configureDefaults(String scopeName)  {
        // Only the first call for a scope writes the defaults; later calls leave user changes in
        // place until reset clears the set.
        if (cacheDefaultsConfiguredForScope.contains(scopeName)) {
        //noop - already configured
        } else {
            //synchronization is implemented in caller
            ClientConfiguration config = DCPIFactory.getClientConfiguration(scopeName);
            //set small cache parms:
            config.setProperty(LRUMemCache.class.getName(), new String[] {"cache", CACHE_CATEGORY_SMALL, "className"});
            // Values are stored as strings under the key path cache / category / field; the scope
            // is marked configured only after all three categories are written.
            config.setProperty(DEFAULT_SMALL_CACHE_MIN_SIZE, new String[] {"cache", CACHE_CATEGORY_SMALL, "minSize"});
            // The small cache grows to 100 entries and is then purged back to 10.
            config.setProperty(DEFAULT_SMALL_CACHE_MAX_SIZE, new String[] {"cache", CACHE_CATEGORY_SMALL, "maxSize"});
            // The age is 1000 * 60 * 60 * 4 = 14,400,000 ms, four hours, and all three categories
            // share it.
            config.setProperty(DEFAULT_SMALL_CACHE_MAX_AGE_MILLIS, new String[] {"cache", CACHE_CATEGORY_SMALL, "maxAgeMillis"});
            //set medium cache parms:
            config.setProperty(LRUMemCache.class.getName(), new String[] {"cache", CACHE_CATEGORY_MEDIUM, "className"});
            config.setProperty(DEFAULT_MEDIUM_CACHE_MIN_SIZE, new String[] {"cache", CACHE_CATEGORY_MEDIUM, "minSize"});
            // Medium purges from 500 entries down to 100.
            config.setProperty(DEFAULT_MEDIUM_CACHE_MAX_SIZE, new String[] {"cache", CACHE_CATEGORY_MEDIUM, "maxSize"});
            config.setProperty(DEFAULT_MEDIUM_CACHE_MAX_AGE_MILLIS, new String[] {"cache", CACHE_CATEGORY_MEDIUM, "maxAgeMillis"});
            //set large cache parms:
            config.setProperty(LRUMemCache.class.getName(), new String[] {"cache", CACHE_CATEGORY_LARGE, "className"});
            config.setProperty(DEFAULT_LARGE_CACHE_MIN_SIZE, new String[] {"cache", CACHE_CATEGORY_LARGE, "minSize"});
            // Large purges from 3000 entries down to 1000.
            config.setProperty(DEFAULT_LARGE_CACHE_MAX_SIZE, new String[] {"cache", CACHE_CATEGORY_LARGE, "maxSize"});
            config.setProperty(DEFAULT_LARGE_CACHE_MAX_AGE_MILLIS, new String[] {"cache", CACHE_CATEGORY_LARGE, "maxAgeMillis"});

            //Mark the cache as configured:
            cacheDefaultsConfiguredForScope.add(scopeName);
        }
    }
}
