package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.sql.Connection;
import java.sql.DriverManager;

import javax.ejb.EJBException;

import junit.framework.TestCase;

/**
 * The cached lookups: the words a site keeps out of auto-suggest, loaded by the cache facade bean as
 * the search pages call it; on an in-memory H2 database.
 */
public class SearchStatisticsFilteredWordsCacheFacadeBeanTest extends TestCase {

    private Connection conn;

    protected void setUp() throws Exception {
        conn = DriverManager.getConnection("jdbc:h2:mem:filteredwords", "sa", "");
        conn.createStatement().execute("CREATE TABLE SearchStatistics_FilteredWords (SiteID BIGINT, SearchTerm VARCHAR(100))");
        conn.createStatement().execute("INSERT INTO SearchStatistics_FilteredWords VALUES (5, 'zebra'), (5, 'apple'), (6, 'mango')");
        PooledConnection.setCachedConnectionForTestingPurposes(conn);
    }

    protected void tearDown() throws Exception {
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        conn.createStatement().execute("DROP ALL OBJECTS");
        conn.close();
    }

    public void testASiteGetsItsOwnWordsInOrder() throws Exception {
        SearchStatisticsFilteredWordsCacheFacadeBean bean = new SearchStatisticsFilteredWordsCacheFacadeBean();
        assertEquals("[apple, zebra]", bean.loadFilteredWordsForAutoSuggest(Long.valueOf(5)).toString());
        assertEquals(0, bean.loadFilteredWordsForAutoSuggest(Long.valueOf(7)).size());
    }

    public void testADatabaseFailureIsAnEJBException() throws Exception {
        conn.createStatement().execute("DROP TABLE SearchStatistics_FilteredWords");
        try {
            new SearchStatisticsFilteredWordsCacheFacadeBean().loadFilteredWordsForAutoSuggest(Long.valueOf(5));
            fail("no table");
        } catch (EJBException expected) {
        }
    }
}
