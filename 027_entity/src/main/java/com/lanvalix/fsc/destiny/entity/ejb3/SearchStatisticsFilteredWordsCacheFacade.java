/*
 * Declares a remote EJB business view whose one method returns a list of strings for a given site
 * ID.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

@Remote
public interface SearchStatisticsFilteredWordsCacheFacade extends EJB3SessionInterface {

	public List<String> loadFilteredWordsForAutoSuggest(Long siteID);

}
