/*
 * Links ProviderInterface7 into the client chain without adding methods. Every call is inherited
 * from ProviderClientImpl6, and through it from ProviderClientImpl5.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the provider client v7 interface that
 * applies local caching of gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface7}.
 * <p>
 * <b>How:</b> Keeps the {@link ProviderInterface7} delegate in a package private field; all
 * methods are inherited from {@link ProviderClientImpl6}.
 * 
 */
public class ProviderClientImpl7 extends ProviderClientImpl6 implements ProviderInterface7 {
	
	/**
	 * Package-private, typed as ProviderInterface7, and pointing to the object passed to super.
	 */
	ProviderInterface7 delegate;
	
	public ProviderClientImpl7() {
		super(null, null);
	}
	
	/**
	 * The factory locates this constructor by its (ProviderInterface7, CacheInterface) parameter
	 * types when API version 7 is requested.
	 */
	public ProviderClientImpl7(ProviderInterface7 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}
    
}
