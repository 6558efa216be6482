/*
 * A remote EJB view whose two list methods repeat signatures from SecondLevelCacheTestingFacade,
 * declared here without inheriting from it.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SecondLevelCacheTestingFacadeStateful extends EJB3SessionInterface {

	public List<String> lookupListFromCache(Long id);
	
	public void addToListInCache(Long id, String newEntry);

}
