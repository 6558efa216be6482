package com.lanvalix.fsc.jbosshelper.cache;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.cache.Cached;

import org.hibernate.util.StringHelper;

/**
 * Creates a cache key - optionally using the context name.<br>
 * Application scoped caches use the default district context name,
 * all others use the current user's context name.
 */
public class DestinyLRUCache extends com.lanvalix.fsc.commons.cache.DestinyLRUCache 
{
	/**
	 * Constructor used when a cache is defined by an annotation.
	 * 
	 * @param regionName The region name
	 * @param annotation The annotation
	 */
	public DestinyLRUCache( final String regionName, final Cached annotation ) 
	{
		super(regionName, annotation);
	}
	
	/**
	 * Constructor used when a cache is defined by an annotation
	 * with explicit scope, size and expiration attributes.
	 * 
	 * @param regionName The region name
	 * @param scope The region's scope
	 * @param maxSize The maximum size of the cache
	 * @param maxAgeMillis The milliseconds to retain an item in cache
	 * @param annotation The annotation
	 */
	public DestinyLRUCache(String regionName, String scope, 
			int maxSize, long maxAgeMillis, Cached annotation) 
	{
		super(regionName, scope, maxSize, maxAgeMillis, annotation);
	}

	/**
	 * Constructor used when a cache is defined with explicit
	 * scope, size and expiration attributes.
	 * 
	 * @param regionName The region name
	 * @param scope The region's scope
	 * @param maxSize The maximum size of the cache
	 * @param maxAgeMillis The milliseconds to retain an item in cache
	 */
	public DestinyLRUCache(String regionName, String scope, 
			int maxSize, long maxAgeMillis) 
	{
		super(regionName, scope, maxSize, maxAgeMillis);
	}	

	protected DestinyLRUCache( final String regionName )
	{
		super(regionName);
	}
	
	//Keys the entry by the context name that matches the cache's scope.
  protected CacheKey buildCacheKey(Object key) 
  {
  	String contextName = null;

		String scope = getScope();
  	// APPLICATION regions key every entry by the default district's name, so all contexts share
  	// one entry per key. Any other scope, including an empty one, uses the caller's context name.
  	// For example, key 5 read from two contexts gives two entries, or one entry under APPLICATION.
  	if( !StringHelper.isEmpty( scope) && CacheScope.APPLICATION.equals(scope))
  	{
  		contextName = ContextManager.getContextManager().getDefaultDistrictContext().getContextName();
  	}else
  	{
  		contextName = UserContext.getMyContextName();
  	}
  	
    return new CacheKey(contextName, key);
  }
	
}
