/*
 * Stateful counterpart of the list-caching pair in the stateless testing bean. lookupListFromCache
 * returns a new empty list under @Cached. addToListInCache appends to whatever list a container
 * lookup of this bean returns, so a later lookup shows the value only if the list was served from
 * cache.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.Cached;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateful;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.log4j.Logger;

@Stateful
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SecondLevelCacheTestingFacadeStatefulBean extends SessionBase implements SecondLevelCacheTestingFacadeStateful, SecondLevelCacheTestingFacadeStatefulLocal {

    private static Logger logger = Logger.getLogger(SecondLevelCacheTestingFacadeStatefulBean.class);

    
    @Cached(type=CacheType.SMALL)
    public List<String> lookupListFromCache(final Long key) {
        return new ArrayList<String>();
	}
    
    public void addToListInCache(final Long key, final String value) {
        // Uses an EJBFactory lookup instead of this, so the call passes through the container and
        // its @Cached handling.
        SecondLevelCacheTestingFacadeStateful facade = (SecondLevelCacheTestingFacadeStateful)EJBFactory.lookup(SecondLevelCacheTestingFacadeStatefulBean.class);
        
        facade.lookupListFromCache(key).add(value);
	}
    
    
}
