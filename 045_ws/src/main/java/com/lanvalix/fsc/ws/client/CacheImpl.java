package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.plugin.CacheInterface;

import java.util.LinkedHashSet;

/**
 * A cache instance that associates a cache interface plugin with a canonical path
 * on a particular web app/service method.
 * <pre class="code">
 * This is a lifecycle owner of the interface plugin implementation. When this object is garbage
 * collected, its finalizer asks the provider to destroy the cache and its plugin instance.
 * 
 * No guarantees are made that finalize() will be called in a timely manner, if at all.</pre>
 *
 */
public class CacheImpl
{
    private String name; 
    private String canonicalPath;
    /**
     * Keeps the configured key order and drops duplicates. getKeyNames returns this set itself,
     * not a copy.
     */
    private LinkedHashSet<String> keyNames = new LinkedHashSet<String>();
    private CacheInterface cache;
    private CacheProvider provider;

    public CacheImpl(String name, String canonicalPath, String[] keyNames, CacheInterface cache, CacheProvider provider)
    {
        this.name = name;
        this.canonicalPath = canonicalPath;
        this.cache = cache;
        this.provider = provider;
        
        if(keyNames != null)
        {
            for(int i=0; i<keyNames.length; i++)
            {
                this.keyNames.add(keyNames[i]);
            }
        }
    }

    public String getName()
    {
        return this.name;
    }
    
    public String getCanonicalPath()
    {
    	return this.canonicalPath;
    }
    
    public LinkedHashSet<String> getKeyNames()
    {
        return this.keyNames;
    }
    
    public CacheInterface getInterface()
    {
        return this.cache;
    }
    
    public int getMinSize()
    {
    	return this.cache.getMinSize();
    }
    
    public int getMaxSize()
    {
    	return this.cache.getMaxSize();
    }
    
    public long getMaxAgeMillis()
    {
    	return this.cache.getMaxAgeMillis();
    }
    
    /**
     * The provider holds this object only through a SoftReference, which is already cleared when
     * the finalizer runs. destroyCache then removes the alias and destroys the plugin, and it logs
     * an early-destroy warning unless the configuration is already destroyed.
     */
    @Override
    protected void finalize() throws Throwable
    {
        if (this.provider != null)
        {
            this.provider.destroyCache(this);
        }
        super.finalize();
    }
}
