/*
 * Keeps a synchronized map from JNDI name to a holder for a JBoss EntityContainer, and flushes
 * those containers' instance caches on request, either whole or for chosen primary keys.
 * Containers enter through addContainer and leave through removeContainer. Each public
 * invalidateCache overload looks up the holder by name, or walks a snapshot of all holders, and
 * hands it to a holder-level method. That method locks the holder's own token while flushing.
 * Names that are not registered are ignored without an error. The per-key path casts the
 * container's cache to DestinyEntityInstanceCache, so only containers using that cache type can
 * take it.
 */
package com.lanvalix.fsc.jbosshelper;

import com.lanvalix.fsc.jbosshelper.cache.DestinyEntityInstanceCache;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.management.JMException;

import org.apache.log4j.Logger;
import org.jboss.ejb.EntityCache;
import org.jboss.ejb.EntityContainer;
import org.jboss.system.ServiceMBeanSupport;

/**
 * Provides methods to invalidate the entity instance caches of the
 * registered entity containers in the JBoss application server.
 * Containers are registered under their JNDI names. Invalidated
 * entities are reloaded from the database on their next use.
 * <p>
 */
public class BulkCacheInvalidator extends ServiceMBeanSupport implements BulkCacheInvalidatorMBean 
{
    private static final Logger logger = 
    	Logger.getLogger(BulkCacheInvalidator.class);

    /**
     * Single get, put and remove calls are atomic. Compound steps lock the map object itself,
     * which is the monitor that Collections.synchronizedMap uses: the snapshot in invalidateCache
     * and the remove-then-put in addContainer.
     */
    private Map<String,ContainerHolder> map = 
    	Collections.synchronizedMap(new HashMap<String,ContainerHolder>());

    /**
     * Returns the map's live key view, not a copy, so later registrations and removals show up in
     * it.
     */
    public Set getContainerSet()
    {
    	return map.keySet();
    }
    
    
    /**
     * Invalidates all cached objects for all containers.  This is a fairly
     * resource intensive operation. Cached entities are recreated on
     * demand so it will affect the performance of your app while
     * results are reloaded.
     */
    public void invalidateCache()
    	throws JMException
    {
    	// Copy the holders while holding the map lock so that the
    	// iteration below cannot run into a ConcurrentModificationException
    	// when containers are added or removed meanwhile.
    	Collection holders = null;
    	synchronized (map)
    	{
    		holders = new ArrayList<ContainerHolder>(map.values());
    	}
    	
    	// Flushing happens outside the map lock, so registrations are not blocked during a long
    	// flush. A container removed after the snapshot was taken is still flushed in this pass.
    	for (Iterator<ContainerHolder> itr = holders.iterator(); itr.hasNext(); )
    	{
    		ContainerHolder holder = itr.next();
    		invalidateCache(holder);
    	}
    }

    
    /**
     * Invalidates all cached objects for the container specified by
     * the given JNDI name.  This is a fairly
     * resource intensive operation. Cached entities are recreated on
     * demand so it will affect the performance of your app while
     * results are reloaded.
     */
    public void invalidateCache(final String beanJNDIName)
    	throws JMException
    {
    	ContainerHolder holder = lookupContainer(beanJNDIName);
    	// An unknown name gives null and the call does nothing, even though the signature allows
    	// JMException.
    	if (holder != null)
    	{
    		invalidateCache(holder);
    	}
    }       
        
    
     /**
     * Reloads the entity for the specified primary key in the
     * container specified by the given JNDI name.
     */
    
    public void invalidateCache(String beanJNDIName, Object primaryKey)
    	throws JMException
    {
    	// The single key is wrapped in a one-element array, so a null key is logged and skipped by
    	// the array path instead of failing.
    	invalidateCache(beanJNDIName, new Object[] {primaryKey});
    }
    

    
    /**
     * Reloads the entity for the specified primary key(s) in the
     * container specified by the given JNDI name.
     */
    public void invalidateCache(String beanJNDIName, Object[] primaryKeys)
    	throws JMException
    {
    	ContainerHolder holder = lookupContainer(beanJNDIName);
    	if (holder != null)
    	{
    		invalidateCache(holder, primaryKeys);
    	}
    }
    
    
    /**
     * Invalidates all cached objects for the specified container.  This is a fairly
     * resource intensive operation. Cached entities are recreated on
     * demand so it will affect the performance of your app while
     * results are reloaded.
     */
    private void invalidateCache(final ContainerHolder holder)
    {
		// Locking the holder's token makes flushes of one container run one at a time across
		// threads, while different containers can flush in parallel.
		synchronized (holder.lockToken)
    	{
			EntityCache cache = (EntityCache) holder.container.getInstanceCache();
			// A container without an instance cache has nothing to flush, but the debug line is
			// still written.
			if (cache != null)
			{
				cache.flush();
			}
			if (logger.isDebugEnabled())
			{
				logger.debug("Cache invalidated for: " 
						+ holder.container.getBeanMetaData().getJndiName());
			}
    	}
    }
        
    
    /**
     * Reloads the entity for the specified primary key(s) in the
     * container specified by the given container.
     */
    public void invalidateCache(ContainerHolder holder, Object[] primaryKeys)
    {
		// A null holder is ignored. primaryKeys must not be null, because its length is read
		// below.
		if (holder != null)
		{
			synchronized (holder.lockToken)
			{
				final String jndiName = holder.container.getBeanMetaData().getJndiName();
				
				DestinyEntityInstanceCache cache = (DestinyEntityInstanceCache) holder.container.getInstanceCache();
				if (cache != null)
				{
					for (int i = 0; i < primaryKeys.length; i++)
					{
						if (primaryKeys[i] != null)
						{
							// The cache's own createCacheKey builds the key each entry is flushed
							// under.
							cache.flush(cache.createCacheKey(primaryKeys[i]), true);
							
							if (logger.isDebugEnabled())
							{
								// The whole array is logged once for every non-null key, so three
								// keys give three identical lines.
								logger.debug("Cache invalidated for: " + jndiName 
										+ " " + arrayToString(primaryKeys));
							}
						}
						else
						{
							// A null entry is skipped and the remaining keys are still flushed.
							logger.debug("Null object passed in array to invalidateCache(Object[]) is ignored");
						}
					}
				}
				else
				{
					logger.debug("Null cache in invalidateCache(Object[]) is ignored");
				}
			}
		}
    }
    
    
    /**
     * Builds a bracketed list with String.valueOf, for example {7, null} becomes "[7, null]" and
     * an empty array becomes "[]".
     */
    private static String arrayToString(Object[] objects)
    {
    	String result = "[";
    	
    	for (int i = 0; i < objects.length; i++)
    	{
    		if (i > 0)
    		{
    			result += ", ";
    		}
    		
   			result += String.valueOf(objects[i]);
    	}
    	
    	return result += "]";
    }

    
    public void addContainer(String jndiName, EntityContainer container)
    {
    	// Removing and putting under the map lock means a lookup, which also locks the map, never
    	// sees the gap between the two steps. The name always ends up with a fresh holder and a
    	// new lock token.
    	synchronized (map)
    	{
    		// Clear the one that's with this name.
    		removeContainer(jndiName);
    		
    		// Now add the new one for this name to the map.
    		map.put(jndiName, new ContainerHolder(container));
    	}
    }
    
    
    private ContainerHolder lookupContainer(String beanJNDIName)
    {
    	return map.get(beanJNDIName);
    }
    
    
    /**
     * Removes the container registered under the given JNDI name
     * from the map.
     */
    public void removeContainer(String jndiName)
    {
    	// Removing a name that is not present does nothing. A flush already running on the removed
    	// holder carries on.
    	map.remove(jndiName);
    }

    
	/**
	 * Specifies the name of the service as required by the JBoss 
	 * server MBean Service system.
	 */
    public String getName()
    {
		// Same string as BulkCacheInvalidatorMBean.OBJECT_NAME.
		return "com.lanvalix.fsc.jbosshelper:service=BulkCacheInvalidator";
	}
    
    
    /**
     * Holds a registered container together with its own lock token.
     * <p>
     *
     * A dedicated object is used as the token instead of a String,
     * because Strings may be interned and thus shared.
     * <p>
     */
    private static final class ContainerHolder
    {
    	public EntityContainer container;
    	
    	// Has a unique object reference among all the system.
    	public Object lockToken = new Serializable() {};
    	
    	/**
    	 * Every holder gets its own token. A flush still running on the old holder for a name
    	 * therefore does not block one on the holder that replaced it.
    	 */
    	public ContainerHolder(EntityContainer container)
    	{
    		this.container = container;
    	}
    }
}
