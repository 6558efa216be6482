/*
 * Adds the version 11 operations, the third-party launch URL and the ISBN search, and forwards
 * both unchanged to the ProviderInterface11 delegate. The factory builds this class for every API
 * version from 11 upward.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

public class ProviderClientImpl11 extends ProviderClientImpl10 implements ProviderInterface11 {

	/**
	 * Points to the same object passed to super, typed as ProviderInterface11 so the new methods
	 * can be called on it.
	 */
	private ProviderInterface11 delegate;

	public ProviderClientImpl11() {
		super(null, null);
	}
	
	/**
	 * Found by reflection through its exact (ProviderInterface11, CacheInterface) parameter types.
	 */
	public ProviderClientImpl11(ProviderInterface11 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}
    
	@Override
	public String getThirdPartyLaunchUrl_v11(String locationID, String userGuid, String thirdPartyAppId,
			String destinationURL, String ssoToken, String token) throws UniversalDiscoveryServiceException 
	{
		return delegate.getThirdPartyLaunchUrl_v11(locationID, userGuid, thirdPartyAppId, destinationURL, ssoToken, token);
	}
	
	@Override
	public UDProviderResponse<UDIsbnSearchResultVO_v11> searchByISBN_v11(UDIdListVO ids, String userGuid, String locationID, String token)
	throws UniversalDiscoveryServiceException {
		return delegate.searchByISBN_v11(ids, userGuid, locationID, token);
	}
}
