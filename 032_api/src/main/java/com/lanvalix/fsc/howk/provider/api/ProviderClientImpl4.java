/*
 * Adds the version 4 conversion of document IDs to app primary keys, forwarded unchanged to the
 * ProviderInterface4 delegate; everything else is inherited.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the Provider client v4 interface that
 * applies local caching of gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface4}.
 * <p>
 * <b>Why:</b> Ensures that the new methods are properly delegated.
 * <p>
 * <b>How:</b> The new methods are passed to the private {@code delegate} field typed
 * as {@link ProviderInterface4}.
 * 
 */
public class ProviderClientImpl4 extends ProviderClientImpl3 implements ProviderInterface4 {
	
	/**
	 * Same object as the superclass delegates, typed as ProviderInterface4.
	 */
	private ProviderInterface4 delegate;

	public ProviderClientImpl4() {
		super(null,null);
	}
	
	/**
	 * The factory finds this constructor through its exact (ProviderInterface4, CacheInterface)
	 * parameter types.
	 */
	public ProviderClientImpl4(ProviderInterface4 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}

	@Override
	public UDDocumentIDResponseVO_v4 convertDocumentIDsToAppPrimaryKeys_v4(String locationID, UDDocumentIDRequestVO_v4 documentIDs, String token)
	throws UniversalDiscoveryServiceException {
		return delegate.convertDocumentIDsToAppPrimaryKeys_v4(locationID, documentIDs, token);
	}

}
