/*
 * Links ProviderInterface8 into the client chain without adding methods. Every call is inherited
 * from ProviderClientImpl7, so site info stays uncached.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the provider client v8 interface that
 * applies local caching of Gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface8}.
 * <p>
 * <b>How:</b> Keeps the {@link ProviderInterface8} delegate in a package private field; all
 * methods are inherited from {@link ProviderClientImpl7}.
 * 
 */
public class ProviderClientImpl8 extends ProviderClientImpl7 implements ProviderInterface8 {
	
	/**
	 * Package-private, typed as ProviderInterface8, and pointing to the object passed to super.
	 */
	ProviderInterface8 delegate;
	
	public ProviderClientImpl8() {
		super(null, null);
	}
	
	/**
	 * The factory locates this constructor by its (ProviderInterface8, CacheInterface) parameter
	 * types when API version 8 is requested.
	 */
	public ProviderClientImpl8(ProviderInterface8 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}
    
}
