package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.util.Collection;

/**
 * Interface that is useful for implementing your own cache implementation to use
 * in Web Service Client.
 *
 * <p>To create your cache manually you will first need to create a class that implements
 * this interface and your own logic to cache server responses.
 */
public interface CacheInterface extends WebServiceComponent {

	/**
	 * This method is used by Web-Service-Client to configure your cache.
	 *
	 * <p>This method is called automatically by Web-Service-Client to configure
	 * a cache instance. You can use this method to get the configuration information
	 * such as the new size and age limits and apply them accordingly in your own
	 * cache implementation.
	 *
	 * @param clientConfiguration The configuration object
	 * @param cacheName The name of your cache so you can use a standard naming convention if desired.
	 *                  It is not guaranteed that any two caches will have unique names.
	 * @param minSize The minimum number of elements to be held in the cache before elements may be removed
	 *                based on age.
	 * @param maxSize The maximum number of elements to be held in the cache at any given time.
	 * @param maxAgeMillis Cache entries older than this will get removed.
	 * @throws WebServiceException If an error occurs configuring the cache.
	 */
	void configure(final ClientConfiguration clientConfiguration, final String cacheName, final int minSize, final int maxSize, final long maxAgeMillis) throws WebServiceException;

	/**
	 * This method is used by Web-Service-Client to get cached entries from your cache implementation.
	 *
	 * <p>This method should return the {@link ServerResponse} object that belongs to the
	 * specified cache key, or {@code null} if there is no response for that key.
	 *
	 * @param cacheKey The cache key. The only important thing is that the same cache key always
	 *                 maps to the same cache entry.
	 * @return The response from the cache or null if not found. You should
	 * use {@code contains(String)} to determine whether you have
	 * a null response as opposed to no response object.
	 */
	ServerResponse get(final String cacheKey);

	/**
	 * Adds a new entry to your cache at the specified key.
	 *
	 * <p>If there was already an entry at the specified key, it is replaced.
	 *
	 * @param cacheKey The cache key. The only important thing is that the same cache key always
	 *                 maps to the same cache entry.
	 * @param response The actual server response to be cached.
	 * @return The response you put into the cache.
	 */
	ServerResponse put(final String cacheKey, final ServerResponse response);

	/**
	 * Adds a new entry to your cache at the specified key with a custom max age in
	 * milliseconds.
	 *
	 * <p>If there was already an entry at the specified key, it is replaced.
	 *
	 * @param cacheKey The cache key. The only important thing is that the same cache key always
	 *                 maps to the same cache entry.
	 * @param response The actual server response to be cached.
	 * @param customMaxAgeMillis The maximum age (in milliseconds) before the response
	 *                         gets evicted from the cache.
	 * @return The response you put into the cache.
	 */
	ServerResponse put(final String cacheKey, final ServerResponse response, final long customMaxAgeMillis);

	/**
	 * Returns true if there is an entry in the cache at the specified cache key.
	 *
	 * <p>This distinguishes a cached {@code null} response from a missing entry,
	 * which {@code get()} alone cannot do.
	 *
	 * @param cacheKey The cache key under which we try to find a value.
	 * @return {@code true} if an entry exists for the key.
	 */
	boolean contains(final String cacheKey);

	/**
	 * This method is used by Web-Service-Client to get the list of all of your cache keys.
	 *
	 * @return The keys that are currently in your cache.
	 */
	Collection<String> getKeys();

	/**
	 * Flush your cache. Remove all entries from your cache.
	 */
	void flush();

	/**
	 * Remove the entry stored at the specified cache key.
	 *
	 * @param cacheKey The cache key of the entry to remove.
	 */
	void flush(final String cacheKey);

	/**
	 * Return the configured minimum cache size before entries can be evicted
	 * from the cache.
	 *
	 * <p>Your cache should try to remove old entries if there are more entries
	 * than the configured minimum entries in your cache.
	 *
	 * @return The minimum number of entries in your cache before old entries
	 * can be evicted by age.
	 */
	public int getMinSize();

	/**
	 * Returns the configured maximum cache size before entries will get removed.
	 *
	 * <p>If you have more entries in your cache than the specified maximum,
	 * {@code put()} should remove the oldest entries until you have less entries.
	 *
	 * @return The maximum number of entries allowed in your cache.
	 */
	public int getMaxSize();

	/**
	 * Return the configured maximum age for your cache entries. Cache entries
	 * that are older than this should be evicted from your cache.
	 *
	 * <p>You determine what to consider as the age of the cache entry. It may
	 * be the age relative to the server response, or relative to the time of
	 * putting it in the cache.
	 *
	 * @return The maximum age of cache entries before they should be removed
	 * from your cache.
	 */
	public long getMaxAgeMillis();

}
