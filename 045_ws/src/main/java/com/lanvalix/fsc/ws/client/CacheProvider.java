/*
 * Creates, shares and tears down the response caches for web service calls, one per canonical
 * path. getCache returns a softly referenced CacheImpl. When none exists or the garbage collector
 * has cleared it, constructCache builds one by layering settings: redirect defaults or the
 * method's or class's ClientCache annotation come first, then configuration overrides under
 * "cache", the annotation scope and the canonical path. It then instantiates the named
 * CacheInterface class. A cache may also be registered under an alias name, which the flush
 * methods accept in place of the path. Access to both maps synchronizes on the caches map;
 * destroyCache removes an entry and destroys its plugin.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.LRUMemCache;
import com.lanvalix.fsc.ws.client.impl.NoCache;
import com.lanvalix.fsc.ws.client.plugin.CacheInterface;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;

import java.lang.ref.SoftReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a cache factory and manager to alow multiple client threads to
 * share cached response objects.
 * 
 */
public class CacheProvider
{
	private static final Logger logger = LoggerFactory.getLogger(CacheProvider.class);
	
    /** A unique name for the cache used for redirect processing */
    public static final String REDIRECT_CACHE = "redirect_cache";
    
    /**
     * Property names looked up in the configuration beneath "cache", optionally with a scope or
     * canonical path in between, for example {"cache", "/books", "maxSize"}.
     */
    public static final String PROPERTY_CLASS_NAME = "className";
    public static final String PROPERTY_MIN_SIZE = "minSize";
    public static final String PROPERTY_MAX_SIZE = "maxSize";
    public static final String PROPERTY_MAX_AGE_MILLIS = "maxAgeMillis";
    public static final String PROPERTY_CANONICAL_KEYS = "canonicalKeys";
    public static final String PROPERTY_CACHE_NAME = "cacheName";
    
    /**
     * Starting values for the cache at REDIRECT_CACHE: the LRUMemCache class, sizes 50 and 1000,
     * and a maximum age of 1000 * 60 = 60000 ms.
     */
    public static final String DEFAULT_REDIRECT_CLASS_NAME = LRUMemCache.class.getName();
    public static final int DEFAULT_REDIRECT_MIN_SIZE = 50;
    public static final int DEFAULT_REDIRECT_MAX_SIZE = 1000;
    public static final int DEFAULT_REDIRECT_MAX_AGE_MILLIS = 1000 * 60;
    /**
     * Class used for any path that is not the redirect cache and sets no annotation or configured
     * class name.
     */
    public static final String DEFAULT_CLASS_NAME = NoCache.class.getName();
    public static final int DEFAULT_MIN_SIZE = 10;
    public static final int DEFAULT_MAX_SIZE = 500;
    public static final long DEFAULT_MAX_AGE_MILLIS = 10 * 60 * 1000; 
    public static final String CATEGORY = "cache";
    public static final String DEFAULT_CANONICAL_KEYS = "";
    public static final String DEFAULT_CACHE_NAME = "";
    
    //Use me for your MaxAgeMillis property to cache forever.
    public static final long MAX_AGE_FOREVER = -1L;
    
    /**
     * Values are soft references, so the JVM may clear a cache under memory pressure; getCache
     * then builds a fresh, empty one for that path.
     */
    private Map<String, SoftReference<CacheImpl>> caches = new HashMap<String, SoftReference<CacheImpl>>();
    /**
     * Maps an alias name to its canonical path; a cache whose name equals its path gets no entry
     * here.
     */
    private Map<String, String> aliases = new HashMap<String, String>();
    private ClientConfiguration config = null;
    private boolean destroyed = false;

    public CacheProvider(ClientConfiguration config)
    {
        this.config = config;
    }

    public CacheImpl getCache(String canonicalPath, Method method) throws WebServiceException
    {
        CacheImpl cache = null;
        
        synchronized (caches)
        {
            // A cleared reference and a missing entry are treated alike: a new cache is
            // constructed and registered while the lock is still held.
            SoftReference<CacheImpl> reference = caches.get(canonicalPath);
            
            if (reference != null)
            {
                cache = reference.get();
            }
            
            if (cache == null)
            {
                cache = constructCache(canonicalPath, method);
                addCache(cache);
            }
        }
        
        return cache;
    }
    
    void addCache(CacheImpl cache)
    {
        String canonicalPath = cache.getCanonicalPath();
        
        synchronized (caches)
        {
            // Aliasing runs first and can throw, in which case the cache is never stored.
            aliasCache(cache.getName(), canonicalPath);
            caches.put(canonicalPath, new SoftReference<CacheImpl>(cache));
        }
    }

    CacheInterface lookupCache(String nameOrPath)
    {
        CacheImpl cache = null;
        synchronized (caches)
        {
            // Tries the argument as an alias first, then as a canonical path; returns null when
            // neither leads to a live cache.
            String canonicalPath = aliases.get(nameOrPath);
            if (canonicalPath == null)
                canonicalPath = nameOrPath;
            SoftReference<CacheImpl> reference = caches.get(canonicalPath);
            if (reference != null)
            {
                cache = reference.get();
            }
        }         
        return (cache != null) ? cache.getInterface() : null;
    }

    /**
     * Stores a name alias for a specfic canonical path.  If the two
     * match, then no alias is made.
     * If the alias duplicates another another canonical path it will
     * throw an exception.
     *  
     * @param name valid alternative name
     * @param canonicalPath associated canonical path
     */
    private void aliasCache(String name, String canonicalPath)
    {
        // For example, name "books" on path "/books" becomes an alias; it fails if "books" is
        // already some cache's path or already aliases a different path, while re-aliasing to the
        // same path is accepted.
        if (!canonicalPath.equals(name))
        {
            //Make sure this wouldn't overlap with another canonical path:
            if (caches.containsKey(name))
            {
                throw new WebServiceException(WebServiceException.Reason.CONFIGURE_CACHE_FAILED, "Cache \"" + name + "\" cannot have a name that duplicates the canonicalPath of another cache");
            }
            
            String foundPath = aliases.get(name);
            if (foundPath != null && !foundPath.equals(canonicalPath))
            {
                throw new WebServiceException(WebServiceException.Reason.CONFIGURE_CACHE_FAILED, "Cache \"" + name + "\" is named the same as another cache configured at canonical path \"" + foundPath + "\"");
            }
            
            aliases.put(name, canonicalPath);
        }
    }
    
    public void flushCacheByPartialMatch(String nameOrPath, String partial)
    {
        // A null or blank partial does nothing; an empty string would otherwise match every key,
        // since indexOf("") returns 0.
        if(partial != null && partial.trim().length() > 0)
        {
            CacheInterface cache = lookupCache(nameOrPath); 
            if (cache != null)
            {
                Collection<String> keys = cache.getKeys();
                // All matching keys are chosen before any flush runs. Matching is by substring, so
                // partial "id=12" also flushes a key containing "id=123".
                List<String> keysToFlush = new ArrayList<String>();
                for (String key : keys)
                {
                    if(key.indexOf(partial) != -1)
                        keysToFlush.add(key);
                }
                for (String key : keysToFlush)
                {
                    cache.flush(key);
                }
            }
        }
    }

    public void flushCache(String nameOrPath, String key)
    {
        CacheInterface cache = lookupCache(nameOrPath); 
        if (cache != null)
        {
            // Flushes one key; an unknown name or path is ignored silently.
            cache.flush(key);
        }
    }

    public void flushCache(String nameOrPath)
    {
        CacheInterface cache = lookupCache(nameOrPath); 
        if (cache != null)
        {
            // Empties the whole cache but leaves it registered with this provider.
            cache.flush();
        }
    }

    private CacheImpl constructCache(String canonicalPath, Method method) throws WebServiceException
    {
        // Values start at zero with the NoCache class, and each later source overrides them, so
        // the most specific source that sets a value wins.
        String className = DEFAULT_CLASS_NAME;
        String name = null;
        String scope = null; 
        String[] keys = null; 
        int minSize = 0;
        int maxSize = 0;
        long maxAgeMillis = 0;
        CacheInterface cache = null;
        CacheImpl impl = null;
        
        //Setup the base default:
        if (CacheProvider.REDIRECT_CACHE.equalsIgnoreCase(canonicalPath))
        {
            className = DEFAULT_REDIRECT_CLASS_NAME;
            minSize = DEFAULT_REDIRECT_MIN_SIZE;
            maxSize = DEFAULT_REDIRECT_MAX_SIZE;
            maxAgeMillis = DEFAULT_REDIRECT_MAX_AGE_MILLIS;
        }
        else
        {
            if (method != null)
            {
                // A method-level annotation takes precedence over one on the declaring class; with
                // a null method neither is read.
                ClientCache annotation = method.getAnnotation(ClientCache.class);
                if(annotation == null)
                {
                    annotation = method.getDeclaringClass().getAnnotation(ClientCache.class);
                }
                if(annotation != null)
                {
                	className = annotation.className();
                	minSize = annotation.minSize();
                	maxSize = annotation.maxSize();
                	maxAgeMillis = annotation.maxAgeMillis();
                    scope = annotation.scope();
                    name = annotation.name();
                    keys = annotation.canonicalKeys(); 
                }
            }
        }
        
        //Check for a default over-ride
        className = config.getProperty(className, new String[]{CATEGORY, PROPERTY_CLASS_NAME});
        // Like the className lookup above it, each getProperty passes the current value as its
        // default. For example, annotation maxSize 200 with cache.maxSize 300 and
        // cache./books.maxSize 400 ends at 400.
        minSize = config.getProperty(minSize, new String[]{CATEGORY, PROPERTY_MIN_SIZE});
        maxSize = config.getProperty(maxSize, new String[]{CATEGORY, PROPERTY_MAX_SIZE});
        maxAgeMillis = config.getProperty(maxAgeMillis, new String[]{CATEGORY, PROPERTY_MAX_AGE_MILLIS});

        //Check for a scope over ride:
        if(scope != null && scope.length()> 0)
        {
            // Scope settings apply only when an annotation supplied a non-empty scope; the
            // configuration cannot choose the scope itself.
            className = config.getProperty(className, new String[]{CATEGORY, scope, PROPERTY_CLASS_NAME});
            minSize = config.getProperty(minSize, new String[]{CATEGORY, scope, PROPERTY_MIN_SIZE});
            maxSize = config.getProperty(maxSize, new String[]{CATEGORY, scope, PROPERTY_MAX_SIZE});
            maxAgeMillis = config.getProperty(maxAgeMillis, new String[]{CATEGORY, scope, PROPERTY_MAX_AGE_MILLIS});
        }
        
        //Check for over-ride by canonical path
        className = config.getProperty(className, new String[]{CATEGORY, canonicalPath, PROPERTY_CLASS_NAME});
        // Path-specific settings come last, so they beat both the global and the scope values.
        minSize = config.getProperty(minSize, new String[]{CATEGORY, canonicalPath, PROPERTY_MIN_SIZE});
        maxSize = config.getProperty(maxSize, new String[]{CATEGORY, canonicalPath, PROPERTY_MAX_SIZE});
        maxAgeMillis = config.getProperty(maxAgeMillis, new String[]{CATEGORY, canonicalPath, PROPERTY_MAX_AGE_MILLIS});

        // Check for over-ride for canonical keys value
        String keyStr = config.getProperty(DEFAULT_CANONICAL_KEYS, new String[]{CATEGORY, canonicalPath, PROPERTY_CANONICAL_KEYS});
        // A non-empty comma-separated canonicalKeys setting replaces the annotation's keys
        // entirely rather than adding to them.
        if(keyStr != null && keyStr.length() > 0)
        {
        	keys = Normalizer.convertCSVToArray(keyStr);
        }
        
        // Check for over-ride for alias name
        name = config.getProperty(name, new String[]{CATEGORY, canonicalPath, PROPERTY_CACHE_NAME});
        // With no annotation or configured name, the cache is named after its own path, so
        // aliasCache creates no alias.
        if (name == null || name.length() == 0)
        	name = canonicalPath;

        //Construct our new class:
        try
        {
            // The class is loaded through the current thread's context class loader and created
            // with its no-argument constructor. Any failure, including a class that does not
            // implement CacheInterface, becomes CONFIGURE_CACHE_FAILED.
            Class<?> clazz = Class.forName(className, true, Thread.currentThread().getContextClassLoader());
            cache = (CacheInterface)clazz.newInstance();
            cache.configure(config,canonicalPath, minSize, maxSize, maxAgeMillis);
        }
        catch(Exception ex)
        {   
            throw new WebServiceException(WebServiceException.Reason.CONFIGURE_CACHE_FAILED,
                                          "Failed to create cache for method "+method, ex); 
        }
        
        // The CacheImpl keeps a reference to this provider so its finalizer can call destroyCache.
        impl = new CacheImpl(name, canonicalPath, keys, cache, this);
        
        //Notify side-loaded interceptor:
        ClientInterceptorInterface clientInterceptor = WebServiceThreadLocal.get().getClientInterceptor();
        // Both listeners come from the current thread's WebServiceThreadLocal and are notified
        // before getCache registers the cache.
        if (clientInterceptor != null)
        {
        	clientInterceptor.notifyCacheConfigured(method, impl);
        }
        
        InvocationTrackerInterface tracker = WebServiceThreadLocal.get().getInvocationTracker();
        if(tracker != null)
        	tracker.notifyCacheConfigured(method, impl);
        
        return impl;
    }
    
    /**
     * Resolves the live cache for a path; a missing or already cleared reference leaves nothing to
     * destroy.
     */
    void destroyCache(String canonicalPath)
    {
        CacheImpl cache = null;
        
        synchronized (caches)
        {
            SoftReference<CacheImpl> reference = caches.get(canonicalPath);
            if (reference != null)
            {
                cache = reference.get();
            }
        }
        if (cache != null)
        {
            destroyCache(cache);
        }
    }

    void destroyCache(CacheImpl cache)
    {
        synchronized (caches)
        {
            String canonicalPath = cache.getCanonicalPath();
            // The warning is logged only when no entry remained for the path and the configuration
            // itself is not destroyed.
            if (caches.remove(canonicalPath) == null && !config.isDestroyed())
            {
                logger.warn("Cache " + canonicalPath + " was destroyed early.  This might be a JVM SoftReference cleanup indicating low available memory");
            }
            
            aliases.remove(cache.getName());
        }

        if (cache != null)
        {
            // The plugin's destroy runs after the lock is released.
            cache.getInterface().destroy();
        }
    }

    /**
     * Destroys each registered path through destroyCache(String), which skips any path whose
     * reference was already cleared.
     */
    void destroy() throws WebServiceException
    {
        synchronized (caches)
        {
            // Using a new list here to avoid a ConcurrentModificationException
            // since the keys are being removed from the map.
            List<String> cachesToDestroy = new ArrayList<String>(caches.keySet());
            Iterator<String> itr = cachesToDestroy.iterator();
            while (itr.hasNext())
            {
                destroyCache(itr.next());
            }
        }
        this.destroyed = true;
    }

    public boolean isDestroyed()
    {
        return this.destroyed;
    }
    
    /**
     * Returns a copy of the path map so callers can iterate without holding the lock; the
     * SoftReference objects themselves are shared.
     */
    public Map<String, SoftReference<CacheImpl>> getCaches()
    {
        Map<String, SoftReference<CacheImpl>> result = new HashMap<>();
        synchronized (caches)
        {
            result.putAll(caches);
        }
        return result;
    }
    
    Map<String, String> getAliasNames()
    {
    	return this.aliases;
    }
}
