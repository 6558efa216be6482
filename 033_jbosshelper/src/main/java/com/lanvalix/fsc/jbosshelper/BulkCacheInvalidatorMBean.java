/*
 * Declares the management operations of the bulk cache invalidator service: flushing cached entity
 * instances of every registered container, of one container by JNDI name, or of chosen primary
 * keys, plus registering and removing containers. Extending ServiceMBean makes the implementation
 * take part in the JBoss service lifecycle. Every lookup is by JNDI name, and a name with no
 * registered container is simply ignored by the implementation.
 */
package com.lanvalix.fsc.jbosshelper;

import java.util.Set;

import javax.management.JMException;

import org.jboss.ejb.EntityContainer;
import org.jboss.system.ServiceMBean;

/**
 * Provides methods to invalidate the entity instance caches of the
 * registered entity containers in the JBoss application server.
 * Containers are registered under their JNDI names. Invalidated
 * entities are reloaded from the database on their next use.
 * <p>
 */
public interface BulkCacheInvalidatorMBean extends ServiceMBean
{

    /**
     * Same string that BulkCacheInvalidator.getName returns, so clients can build the service's
     * ObjectName from this constant.
     */
    public static final String OBJECT_NAME ="com.lanvalix.fsc.jbosshelper:service=BulkCacheInvalidator";
    
    /**
     * Raw Set of the registered JNDI names. The implementation returns its live key view, not a
     * copy.
     */
    public Set getContainerSet();
    
    
    /**
     * Invalidates all cached objects for all containers.  This is a fairly
     * resource intensive operation. Cached entities are recreated on
     * demand so it will affect the performance of your app while
     * results are reloaded.
     */
    public void invalidateCache()
    	throws JMException;

    
    /**
     * Invalidates all cached objects for the container specified by
     * the given JNDI name.  This is a fairly
     * resource intensive operation. Cached entities are recreated on
     * demand so it will affect the performance of your app while
     * results are reloaded.
     */
    public void invalidateCache(final String beanJNDIName)
    	throws JMException;
        
    
     /**
     * Reloads the entity for the specified primary key in the
     * container specified by the given JNDI name.
     */
    
    public void invalidateCache(String beanJNDIName, Object primaryKey)
    	throws JMException;
    

    
    /**
     * Reloads the entity for the specified primary key(s) in the
     * container specified by the given JNDI name.
     */
    public void invalidateCache(String beanJNDIName, Object[] primaryKeys)
    	throws JMException;
    
    
    /**
     * In the implementation, registering a name that is already present replaces the earlier
     * container and gives it a new lock.
     */
    public void addContainer(String jndiName, EntityContainer container);
    
    
    /**
     * Removes the container registered under the given JNDI name.
     */
    public void removeContainer(String jndiName);

}
