/*
 * Adds the two version 10 operations to the client chain by forwarding them to a delegate typed as
 * ProviderInterface10. Inherited operations reach the same object through the superclass.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

public class ProviderClientImpl10 extends ProviderClientImpl9 implements ProviderInterface10
{
	/**
	 * Package-private field that hides the superclass delegate. The two-argument constructor sets
	 * it, and it stays null after the no-argument constructor.
	 */
	ProviderInterface10 delegate;

	public ProviderClientImpl10() {
		super(null, null);
	}

	/**
	 * The factory finds this constructor by its exact (ProviderInterface10, CacheInterface)
	 * parameter types.
	 */
	public ProviderClientImpl10(ProviderInterface10 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}

	@Override
	public UDDocumentIdsAndTitleStatusVO_v10 retrieveDocumentIdsAndTitleStatus_v10(UDAppPrimaryKeyRequestVO_v3 appPrimaryKeys,
			String locationID, String userGuid, String token) throws UniversalDiscoveryServiceException {
		return delegate.retrieveDocumentIdsAndTitleStatus_v10(appPrimaryKeys, locationID, userGuid, token);
	}

	@Override
	public UDCheckout_v10 getCheckoutsByUser_v10(String customerNumber, Integer divisionId, String userGuid,
			String sessionToken, String accessToken) throws UniversalDiscoveryServiceException {
		return delegate.getCheckoutsByUser_v10(customerNumber, divisionId, userGuid, sessionToken, accessToken);
	}
}
