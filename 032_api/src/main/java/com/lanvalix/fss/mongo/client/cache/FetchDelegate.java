package com.lanvalix.fss.mongo.client.cache;

import java.util.List;

/**
 * Fetches from the remote source the entries that the cache could not give.
 */
public interface FetchDelegate<R, E extends Exception> {

	/** Fetches the entries for the given ids. */
	R fetch(List<String> documentsToFetch) throws E;

	/** A result with no entries, used when the cache held them all. */
	R emptyResults();
}
