/*
 * Links ProviderInterface6 into the client chain without adding methods. Every call is inherited
 * from ProviderClientImpl5, so site info stays uncached.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fss.mongo.client.cache.CacheInterface;

/**
 * Provides the wrapping for the Provider client v6 interface that
 * applies local caching of gloss data.
 * <p>
 * <b>What:</b>  Classic delegate pattern for wrapping the {@link ProviderInterface6}.
 * <p>
 * <b>How:</b> Keeps the {@link ProviderInterface6} delegate in a private field; all
 * methods are inherited from {@link ProviderClientImpl5}.
 * 
 */
public class ProviderClientImpl6 extends ProviderClientImpl5 implements ProviderInterface6 {
	
	/**
	 * Typed as ProviderInterface6 and pointing to the object passed to super.
	 */
	private ProviderInterface6 delegate;

	public ProviderClientImpl6() {
		super(null,null);
	}
	
	/**
	 * The factory locates this constructor by its (ProviderInterface6, CacheInterface) parameter
	 * types when API version 6 is requested.
	 */
	public ProviderClientImpl6(ProviderInterface6 delegate, CacheInterface cache) {
		super(delegate, cache);
		this.delegate = delegate;
	}
	
}
