/*
 * Stateless bean that returns one site's search terms from the SearchStatistics_FilteredWords
 * table, sorted in ascending order. The method carries @Cached with a small, named region, so the
 * list it returns is subject to that caching. Each database failure is wrapped in an EJBException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.commons.cache.CacheType;
import com.lanvalix.fsc.commons.cache.Cached;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fsc.destiny.util.SessionBase;

import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.REQUIRED)
public class SearchStatisticsFilteredWordsCacheFacadeBean extends SessionBase implements SearchStatisticsFilteredWordsCacheFacade, 
SearchStatisticsFilteredWordsCacheFacadeLocal {

	private static final DestinyLogger logger = new DestinyLogger("filteredWordsForAutoSuggest", SearchStatisticsFilteredWordsCacheFacadeBean.class);
	
	
	/**
	 * Builds the query, then reads the SearchTerm column of every row in order into a new list; a
	 * site with no rows yields an empty list, not null.
	 */
	@Cached(type = CacheType.SMALL, regionName = "SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest")
	public List<String> loadFilteredWordsForAutoSuggest(Long siteID) {
		 logger.logEnter("loadFilteredWordsForAutoSuggest");
		
		 List<String> filteredWords = new ArrayList<String>();

	        PooledConnection conn = null;
	        Statement stmt = null;
	        ResultSet rs = null;

	        StringBuilder sql = new StringBuilder();

	        sql.append("SELECT SearchTerm ")
	        .append(" FROM SearchStatistics_FilteredWords ")
	        .append("WHERE SiteID = ").append(siteID)
	        .append(" ORDER BY SearchTerm ASC");     
	        
	        // Any failure, including a checked SQLException, becomes an EJBException carrying the
	        // site ID and the query text; under EJB rules this is a system exception and rolls
	        // back the transaction.
	        try {
	            conn = new PooledConnection();
	            stmt  = conn.createStatement();
	            rs = stmt.executeQuery(sql.toString());

	            while (rs.next()) {
	            	filteredWords.add(rs.getString("SearchTerm"));
	            }
	        } catch (Exception ex) {
	            throw new EJBException("Error getting filtered auto suggest words from SearchStatistics_FilteredWords for siteID = " + siteID + " : " + sql, ex);
	        } finally {
	            // Closes the result set, statement and pooled connection whether the loop finished
	            // or threw.
	            DbUtil.closeNoThrow(rs, stmt, conn);
	        }
	        
	        // Because it sits after the try block, this exit log is skipped when an exception
	        // escapes.
	        logger.logExit("loadFilteredWordsForAutoSuggest");
		
		
		return filteredWords;
	}
}
