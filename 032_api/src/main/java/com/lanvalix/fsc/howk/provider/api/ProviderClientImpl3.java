/*
 * Adds the version 3 operations, the conversion of app primary keys to document IDs and the
 * history lookup, and forwards both unchanged to the ProviderInterface3 delegate.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the Provider client v3 interface that
 * applies local caching of gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface3}.
 * <p>
 * <b>Why:</b> Ensures that the new methods are properly delegated.
 * <p>
 * <b>How:</b> The new methods are passed to the private {@code delegate} field typed
 * as {@link ProviderInterface3}.
 * 
 */
public class ProviderClientImpl3 extends ProviderClientImpl2 implements ProviderInterface3 {
	
	/**
	 * Refers to the same object as the superclass delegates, typed as ProviderInterface3.
	 */
	private ProviderInterface3 delegate;

	public ProviderClientImpl3() {
		super(null,null);
	}
	
	/**
	 * The signature must stay (ProviderInterface3, CacheInterface) for the factory's reflective
	 * getConstructor lookup.
	 */
	public ProviderClientImpl3(ProviderInterface3 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}

	@Override
	public UDAppPrimaryKeyResponseVO_v3 convertAppPrimaryKeysToDocumentIDs_v3(String locationID, UDAppPrimaryKeyRequestVO_v3 appPrimaryKeys, String token)
	throws UniversalDiscoveryServiceException {
		return delegate.convertAppPrimaryKeysToDocumentIDs_v3(locationID, appPrimaryKeys, token);
	}
	
	@Override
	public UDBookbagHistoryItemsVO_v3 getHistory_v3(String locationID, String userGuid, String token, Integer limit)
	throws UniversalDiscoveryServiceException {
		// The limit is passed through as given, including null.
		return delegate.getHistory_v3(locationID, userGuid, token, limit);
	
	}

}
