/*
 * Extends the base client with the version 2 operations: renewals, checkouts, holds, the document
 * ID lookup and the shelf URL. Each is forwarded unchanged to the ProviderInterface2 delegate
 * without caching, and the cached MARC lookups are inherited as they are.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the Provider client v2 interface that
 * applies local caching of gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface2}.
 * <p>
 * <b>Why:</b> Ensures that the new methods are properly delegated.
 * <p>
 * <b>How:</b> The new methods are passed to the private {@code delegate} field typed
 * as {@link ProviderInterface2}.
 * 
 */
public class ProviderClientImpl2 extends ProviderClientImpl implements ProviderInterface2 {
	
	/**
	 * Hides the base delegate field. Both refer to the argument of the two-argument constructor,
	 * so base and version 2 calls reach the same remote proxy.
	 */
	private ProviderInterface2 delegate;

	public ProviderClientImpl2() {
		// Leaves the base delegate, the cache and this field all null.
		super(null,null);
	}
	
	/**
	 * The factory locates this constructor by reflection through its exact (ProviderInterface2,
	 * CacheInterface) parameter types, so that signature must not change.
	 */
	public ProviderClientImpl2(ProviderInterface2 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}

	@Override
	public UDRenewalVO_v2 doRenew_v2(String userGuid, String locationID, String copyID, String token) 
	throws UniversalDiscoveryServiceException
	{
		return delegate.doRenew_v2(userGuid, locationID, copyID, token);
	}

	
	@Override
	public UDBookbagCheckoutsVO_v2 getCheckouts_v2(String userGuid, String locationID, String token) 
	throws UniversalDiscoveryServiceException
	{
		return delegate.getCheckouts_v2(userGuid, locationID, token);
	}
	

	@Override
	public String getDocumentID_v2(String locationID, String ktsid, String token)
	throws UniversalDiscoveryServiceException {
		return delegate.getDocumentID_v2(locationID, ktsid, token);
	}

	
	@Override
	public UDBookbagHoldsVO_v2 getHolds_v2(String userGuid, String locationID, String token)
	throws UniversalDiscoveryServiceException
	{
		return delegate.getHolds_v2(userGuid, locationID, token);
	}
	
	@Override
	public String getLanvalixShelfURL(String userGuid, String locationID, String token) throws UniversalDiscoveryServiceException {
		return delegate.getLanvalixShelfURL(userGuid, locationID, token);
	}
}
