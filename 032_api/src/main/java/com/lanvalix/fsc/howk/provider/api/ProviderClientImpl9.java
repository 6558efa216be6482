package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

public class ProviderClientImpl9
extends ProviderClientImpl8 implements ProviderInterface9
{
	/**
	 * Typed as ProviderInterface9 so retrieveAvailability can be forwarded. The super constructor
	 * receives the same object.
	 */
	ProviderInterface9 delegate;

	/**
	 *
	 * the no arg version calls the super constructor with nulls for both parameters
	 * 
	 */
	public ProviderClientImpl9() {
		// Leaves delegate null, so retrieveAvailability has nothing to forward to.
		super(null, null);
	}

	/**
	 * 
	 * @param delegate the interface providing the implementation of some of the methods.
	 * @param cache optional implementation of a cache.
	 */
	public ProviderClientImpl9(
		ProviderInterface9 delegate,
		CacheInterface cache
	){
		super(
			delegate,
			cache
		);
		this.delegate = delegate;
	}

   @Override
   public UDAvailabilityVO_v9 retrieveAvailability(
      String locationID, 
      String userScopeKey, 
      String token
   )
   throws UniversalDiscoveryServiceException
   {
	   // Forwarded unchanged. Exceptions from the delegate propagate as they are.
	   return delegate.retrieveAvailability(locationID, userScopeKey, token); 
   }
}
