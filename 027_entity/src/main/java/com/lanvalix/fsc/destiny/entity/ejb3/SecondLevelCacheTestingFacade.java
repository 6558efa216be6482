/*
 * Declares the remote EJB contract for a session bean with eleven methods, each keyed by a site
 * key or id. Seven declare throws Exception, so callers must handle checked failures. The last
 * four read or change per-id values without checked exceptions.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SecondLevelCacheTestingFacade extends EJB3SessionInterface{

	/**
	 * Only the first two methods return a boolean. The other methods that throw Exception return
	 * nothing, so callers see their outcome through whether they throw.
	 */
	public boolean testLevelTwoCache_InvalidateWithinTransaction_DeferUntilEnd(Long siteKey, String origName, String changedName) throws Exception;

	public boolean testLevelTwoCache_setRollbackOnly_RollbackCache(Long siteKey, String newSiteName) throws Exception;

	public void testLevelTwoCache_TransactionTimeout_RollbackCache(Long siteKey, String newSiteName) throws Exception;

	public void testLevelTwoCache_ThrowUncheckedException_RollbackCache(Long siteKey, String newValue) throws Exception;

	public void testLevelTwoCache_ThrowApplicationException_NoRollback_DoesNotRollbackCache(Long siteKey, String newValue) throws Exception;

	public void testLevelTwoCache_ThrowApplicationException_WithRollback_RollbackCache(Long siteKey, String newValue) throws Exception;

	public void doWorkerThread(Long siteKey, boolean isTestingUsingEntityFacade) throws Exception;
	
	public List<String> lookupListFromCache(Long id);
	
	public void addToListInCache(Long id, String newEntry);
	
	/**
	 * Both number getters return a primitive long, so a caller never receives null from them.
	 */
	public long getRandomCachedNumber(Long id);
	
	public long getAnotherRandomCachedNumber(Long id);

}
