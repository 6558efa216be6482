/*
 * Stateless bean whose methods each drive one scenario for checking how the entity second-level
 * cache behaves inside container transactions. Most of them load a ConfigSite by key, change its
 * site name, flush with EJBHelper.forceWrite, and then end the call in a chosen way: the rollback
 * flag, a long sleep, an unchecked exception, or an application exception with or without
 * rollback. A caller can then inspect the cache. doWorkerThread updates the row either through the
 * entity or by raw SQL plus explicit invalidation. The @Cached methods return fresh lists or
 * random numbers, so a repeated result shows that a value came from cache.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.QueryBuffer;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.Cached;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.ApplicationException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import junit.framework.Assert;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SecondLevelCacheTestingFacadeBean extends SessionBase implements SecondLevelCacheTestingFacade, SecondLevelCacheTestingFacadeLocal  {


    /**
     * Returns true only when both assertions pass; a failed assertion throws a JUnit assertion
     * error, which is an Error, out of the bean method.
     */
    public boolean testLevelTwoCache_InvalidateWithinTransaction_DeferUntilEnd(final Long siteID, final String oldSiteName, final String newSiteName) throws Exception {
        Connection conn = null;

        try {
            conn = new PooledConnection();

            // this looks up and caches the entity
            ConfigSite bm = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);

            // Precondition: oldSiteName must match the name currently stored for the site, or this
            // check fails before any update runs.
            Assert.assertEquals("old siteName", oldSiteName, bm.getSiteName());

            // this update the database but does not touch the cache
            DbUtil.executeUpdate(conn, "UPDATE ConfigSite SET SiteName = N'"+QueryBuffer.makeSafeSQLString(String.valueOf(newSiteName))+"' WHERE SiteID = " + siteID );

            // this invalidates the cache eventually, but we are still in a transaction
            EJBHelper.invalidateEntityCache(ConfigSite.class, siteID);

            // at this stage the cache should not have been invalidates since we are still
            // locked into the transaction
            bm = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);

            Assert.assertEquals("being locked in transaction it should not be invalidated yet", oldSiteName, bm.getSiteName());
            return true;
        }
        finally {
            // Releases the pooled connection even when an assertion has thrown.
            DbUtil.closeNoThrow(conn);
        }
    }

    /**
     * Marks the transaction rollback-only after the flush, so the container rolls back the written
     * name when the call returns; true is returned even though the work is undone.
     */
    public boolean testLevelTwoCache_setRollbackOnly_RollbackCache(final Long siteID, final String newSiteName) throws Exception {
        ConfigSite bm = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);

        bm.setSiteName(newSiteName);

        // Pushes the pending name change to the database before the transaction ends, so the later
        // rollback has a written row to undo.
        EJBHelper.forceWrite();

        sessionContext.setRollbackOnly();
        return true;
    }
    
    public void testLevelTwoCache_TransactionTimeout_RollbackCache(final Long siteID, final String newSiteName) throws Exception {
        ConfigSite bm = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);

        bm.setSiteName(newSiteName);

        EJBHelper.forceWrite();
        
        // Keeps the transaction open for 3000 ms after the flush, so any transaction timeout
        // shorter than that ends it with a rollback.
        Thread.sleep(3000);        
    }

    public void testLevelTwoCache_ThrowUncheckedException_RollbackCache(final Long siteID, final String newSiteName) throws Exception {
        ConfigSite bm = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);

        bm.setSiteName(newSiteName);

        EJBHelper.forceWrite();

        // A runtime exception is a system exception under EJB rules, so the container rolls back
        // the transaction, including the flushed update.
        throw new NullPointerException( "This is an uncheckedException" );
    }
    
    /**
     * Because of rollback=false, throwing this from a bean method leaves the transaction free to
     * commit, and the caller receives this exception itself.
     */
    @ApplicationException(rollback=false)
    static final class ApplicationExceptionNoRollback extends Exception {        
    }
    
    public void testLevelTwoCache_ThrowApplicationException_NoRollback_DoesNotRollbackCache(final Long siteID, final String newSiteName) throws Exception {
        ConfigSite cs = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);
        
        cs.setSiteName(newSiteName);
        
        EJBHelper.forceWrite();

        // The flushed name change commits despite this exception, because its class is marked
        // rollback=false.
        throw new ApplicationExceptionNoRollback();
    }

    /**
     * rollback=true makes the container roll the transaction back while still passing this checked
     * exception to the caller unwrapped.
     */
    @ApplicationException(rollback=true)
    static final class ApplicationExceptionWithRollback extends Exception {        
    }
    
    public void testLevelTwoCache_ThrowApplicationException_WithRollback_RollbackCache(final Long siteID, final String newSiteName) throws Exception {
        ConfigSite cs = (ConfigSite)EJBHelper.findByPK(ConfigSite.class, siteID);
        
        cs.setSiteName(newSiteName);
        
        EJBHelper.forceWrite();

        throw new ApplicationExceptionWithRollback();
    }    
    
    /**
     * With workWithEntity true, the name changes through the managed ConfigSite and the
     * transaction is held 20 ms longer, so concurrent callers overlap. Otherwise the row is
     * changed by raw SQL and the cache entry is invalidated by hand.
     */
    public void doWorkerThread(final Long siteID, boolean workWithEntity) throws Exception {
        if ( workWithEntity ) {
            ConfigSite cs = ConfigSite.findByPrimaryKey( siteID );
            cs.setSiteName( RandomHelper.getSiteName() );
            EJBHelper.update(cs);
            Thread.sleep( 20 );
        }
        else {            
            Connection conn = null;
            
            try {
                conn = new PooledConnection();
                
                DbUtil.executeUpdate( conn, "UPDATE ConfigSite SET SiteName = N'" + RandomHelper.getSiteName() + "' WHERE SiteID = " + siteID );
                // The raw UPDATE goes around the entity layer, so without this call the cache
                // would keep the old name.
                EJBHelper.invalidateEntityCache( ConfigSite.class, siteID );
            }
            finally {
                DbUtil.closeNoThrow( conn );
            }
        }
    }
    
    /**
     * Each real invocation returns a new empty list, so getting the same list instance twice for
     * one key shows the result came from cache.
     */
    @Cached(type=CacheType.SMALL)
    public List<String> lookupListFromCache(final Long key) {
        return new ArrayList<String>();
	}

    public void addToListInCache(final Long key, final String value) {
        SecondLevelCacheTestingFacade facade = (SecondLevelCacheTestingFacade)EJBFactory.lookup(SecondLevelCacheTestingFacadeBean.class);
        
        facade.lookupListFromCache(key).add(value);
	}
    

    /**
     * Returns a random non-negative long, so two equal results for the same pk show the value was
     * served from cache. This method names its cache region.
     */
    @Cached(regionName = "testSecondLevelCacheRegionName", type=CacheType.SMALL)
    public long getRandomCachedNumber(final Long pk) {
        return (long)(Math.random() * Long.MAX_VALUE);
	}
    
    /**
     * Same as getRandomCachedNumber but without a regionName, so the two can be compared.
     */
    @Cached(type=CacheType.SMALL)
    public long getAnotherRandomCachedNumber(final Long pk) {
        return (long)(Math.random() * Long.MAX_VALUE);
	}    
}
