package com.lanvalix.fss.mongo.client;

import com.lanvalix.fsc.cache.api.Cacheable;
import com.lanvalix.fss.mongo.client.cache.CacheInterface;
import com.lanvalix.fss.mongo.client.cache.CacheableCollection;
import com.lanvalix.fss.mongo.client.cache.FetchDelegate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Time stamps to the minute, and fetches that take what they can from a cache.
 */
public class MongoDbHelper {

	public static Date getTimeNow_DownToMinute() {
		return getTimeOffset_DownToMinute(0);
	}

	/**
	 * The time now plus the given minutes (minus, when negative), with seconds and milliseconds
	 * cleared.
	 */
	public static Date getTimeOffset_DownToMinute(int minutes) {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MINUTE, minutes);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	/**
	 * Takes the entries for the ids from the cache (those stored at or after expires, when it is
	 * not null), fetches the rest through the delegate, stores what was fetched (stamped with
	 * timestamp, or the current minute), and returns the fetched result with the cached entries
	 * added. Without a cache every id is fetched.
	 */
	public static <T extends Cacheable, R extends CacheableCollection<T>, E extends Exception> R performCachedFetch(
		CacheInterface cache, List<String> ids, String qualifier, Class<T> type, Date expires, Date timestamp,
		FetchDelegate<R, E> delegate) throws E
	{
		Map<String, T> cached = null;
		List<String> toFetch = new ArrayList<String>();
		if (cache != null) {
			cached = cache.find(type, qualifier, ids, expires);
		}
		for (String id : ids) {
			if (cached == null || !cached.containsKey(id)) {
				toFetch.add(id);
			}
		}
		R results = null;
		if (!toFetch.isEmpty()) {
			results = delegate.fetch(toFetch);
			if (results != null && cache != null && results.getCacheableResults() != null) {
				cache.store(type, qualifier, results.getCacheableResults(),
					(timestamp != null) ? timestamp : getTimeNow_DownToMinute());
			}
		}
		if (results == null) {
			results = delegate.emptyResults();
		}
		if (cached != null && !cached.isEmpty()) {
			results.addCachedResults(cached.values());
		}
		return results;
	}
}
