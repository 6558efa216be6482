package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestFilteredWord;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests the filtered-word list that the cache facade returns for auto-suggest: filtering by site,
 * alphabetical order, apostrophe removal and method caching.
 */
public final class SearchStatisticsFilteredWordsTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE  = "DISTRICT";

    /**
     * Built in suite(). Every test reads it, including the static testCaching.
     */
    private static EntityTestSetup setup = null;

    /**
     * DON'T REMOVE -- needed for testing framework.
     * @param name The name of the test to be run.
     */
    public SearchStatisticsFilteredWordsTest(String name) {
        super(name);
    }

    /**
     * This is called before every testX method to set up the testing
     * environment.
     *
     * @throws Exception Thrown if any problems setup the testing environment
     */
    public void setUp() throws Exception {

        super.setUp();
        // The facade result is cached per method. Clearing it before each test stops a list cached
        // by one test from answering another test's lookup.
        EJBHelper.invalidateMethodCache(
            "SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest");
    }

    /**
     * This is called after every testX method to tear down the testing
     * environment.
     *
     * @throws Exception Thrown if any problems arise tearing down the testing
     *          environment.
     */
    public void tearDown() throws Exception {
        super.tearDown();
    }

    /**
     * This validates the word list facade method successfully returns
     * all filtered words for the current site.
     * @throws Exception caused by test
     */
    public void testGetFilterWordsForCurrentSite()
            throws Exception {

        // A second site whose words must not appear in the setup site's list.
        TestSite site = new TestSite();
        try {
            setup.trackAdds();
            setup.add(site);//add site for test setup

            // A starting count of 0 ensures that the 3 results expected below come only from this
            // test.
            validateFilteredWordCount(this.setup.getSiteID(), 0);
            // The words are inserted out of order as Z, A, M, so the later checks show that the
            // facade sorts them.
            TestFilteredWord filteredWord = TestFilteredWord.create(
                this.setup.getSiteID(), 3, new String[] {"Z", "A", "M"});
            setup.add(filteredWord, this.setup.getSiteID());
            validateFilteredWordCount(this.setup.getSiteID(), 3);

            //add filtered words for another site that should not be returned
            TestFilteredWord filteredWord2 = TestFilteredWord.create(site.getSiteID(), 2,
                new String[] {"D", "F"});
            setup.add(filteredWord2, site.getSiteID());
            validateFilteredWordCount(site.getSiteID(), 2);

            //clear out cache
            EJBHelper.invalidateEntityCache(ConfigSite.class,
                setup.getSiteID());

            //validate just the filtered words for the setup site are
            //accessible with the facade lookup method
            SearchStatisticsFilteredWordsCacheFacade facade =
                (SearchStatisticsFilteredWordsCacheFacade)
                EJBFactory.lookup(SearchStatisticsFilteredWordsCacheFacadeBean.class);
            // Only the three words of the setup site are expected; D and F belong to the other
            // site.
            List<String> result = facade.loadFilteredWordsForAutoSuggest(this.setup.getSiteID());

            //validate the words are returned in alphabetical order
            assertEquals("Should have 3 filter words", 3, result.size());
            // Only the leading letter is compared, so the stored words may hold more characters
            // than the given letters.
            assertTrue("First term in list should have started with an A: " + result.get(0),
                result.get(0).startsWith("A"));
            assertTrue("Second term in list should have started with an M: " + result.get(1),
                result.get(1).startsWith("M"));
            assertTrue("Third term in list should have started with an Z: " + result.get(2),
                result.get(2).startsWith("Z"));

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * This validates the word list facade method successfully returns
     * all filtered words for the current site and that a word containing
     * sql unsafe text is returned with the apostrophe removed.
     * @throws Exception caused by test
     */
    public void testGetFilterWordsForCurrentSite_NonSQLSafeTerm()
            throws Exception {

        TestSite site = new TestSite();
        try {
            setup.trackAdds();
            setup.add(site);//add site for test setup

            validateFilteredWordCount(this.setup.getSiteID(), 0);
            TestFilteredWord filteredWord = new TestFilteredWord(
                this.setup.getSiteID(), "don't");
            setup.add(filteredWord, this.setup.getSiteID());
            validateFilteredWordCount(this.setup.getSiteID(), 1);

            //clear out cache
            EJBHelper.invalidateMethodCache(
                "SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest",
                setup.getSiteID());

            //validate just the filtered words for the setup site are
            //accessible with the facade lookup method
            SearchStatisticsFilteredWordsCacheFacade facade =
                (SearchStatisticsFilteredWordsCacheFacade)
                EJBFactory.lookup(SearchStatisticsFilteredWordsCacheFacadeBean.class);
            List<String> result = facade.loadFilteredWordsForAutoSuggest(this.setup.getSiteID());

            //validate the word is returned without the apostrophe
            assertEquals("Should have 1 filter word", 1, result.size());
            // Removing the apostrophe from "don't" gives "dont"; no other character changes.
            assertEquals("Term in list should have been 'dont'", "dont",
                result.get(0));

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * This test verifies the method is called once and then returned from a cache
     * on each call after.
     * Tests the method indirectly through the lookup methods.
     */
    public static void testCaching()
            throws Exception {

        // Unlike the other tests, this one does not call trackAdds, so its rows are removed by
        // hand in the finally block.
        final Connection conn = setup.getConnection();

        final TestFilteredWord filteredWord = new TestFilteredWord(setup.getSiteID(), "abc");
        try {
            // This row makes the first, uncached lookup return exactly 1 word.
            setup.add(filteredWord);
            EJBHelper.invalidateMethodCache(
                "SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest",
                setup.getSiteID());

            SearchStatisticsFilteredWordsCacheFacade facade =
                (SearchStatisticsFilteredWordsCacheFacade)
                EJBFactory.lookup(SearchStatisticsFilteredWordsCacheFacadeBean.class);

            List<String> list = facade.loadFilteredWordsForAutoSuggest(setup.getSiteID());
            assertNotNull(list);
            assertEquals("number of words", 1, list.size());

            //insert the new record directly into the table
            DbUtil.executeUpdate(conn,
                "INSERT INTO SearchStatistics_FilteredWords(SiteID, SearchTerm) " +
                "VALUES(" + setup.getSiteID() + ", 'DEF')");

            //create another instance of the bean and see that the call returns
            //the same count as before indicating it was cached
            facade = (SearchStatisticsFilteredWordsCacheFacade)
                EJBFactory.lookup(SearchStatisticsFilteredWordsCacheFacadeBean.class);
            // A new facade instance still returns 1 word although the table now holds 2 rows, so
            // the cache lives outside the bean instance.
            list = facade.loadFilteredWordsForAutoSuggest(setup.getSiteID());
            assertNotNull(list);
            assertEquals("number of words", 1, list.size());

            //now undo the cache and see the new term is included in the count
            EJBHelper.invalidateMethodCache(
                "SearchStatisticsFilteredWordsCacheFacadeBean.loadFilteredWordsForAutoSuggest",
                setup.getSiteID());
            facade = (SearchStatisticsFilteredWordsCacheFacade)
                EJBFactory.lookup(SearchStatisticsFilteredWordsCacheFacadeBean.class);
            // After invalidation the query runs again and sees both abc and DEF.
            list = facade.loadFilteredWordsForAutoSuggest(setup.getSiteID());
            assertNotNull(list);
            assertEquals("number of words", 2, list.size());

        } finally {
            EntityTestSetup.remove(filteredWord); //cleanup self
            // DEF was inserted with SQL rather than through setup, so it needs its own DELETE.
            DbUtil.executeUpdate(conn,
                "DELETE FROM SearchStatistics_FilteredWords " +
                "WHERE SiteID = " + setup.getSiteID() + " AND SearchTerm = 'DEF'");
        }
    }

    /**
     * Counts rows with plain SQL, bypassing both the entity layer and the facade cache.
     */
    private void validateFilteredWordCount(Long siteID, long expectedCount)
        throws Exception {

        long count = DbUtil.getQueryCount(this.setup.getConnection(),
            "SELECT COUNT(*) FROM SearchStatistics_FilteredWords " +
            "WHERE siteID = " + siteID);

        assertEquals("There should be " + expectedCount + " filtered words for siteID: " + siteID,
            expectedCount, count);
    }

    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        final String[] testCaseName =
            new String[] {SearchStatisticsFilteredWordsTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }


    public static Test suite() {

        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // A new TestSuite is never null and holds no tests, so this branch always runs.
        if ((testType != null) || (newSuite == null) ||
                (newSuite.countTestCases() < 1) ) {

            newSuite = getSpecificTestMethods(
                SearchStatisticsFilteredWordsTest.class);
        }
        setup = new EntityTestSetup(newSuite);

        return setup;
    }

}
