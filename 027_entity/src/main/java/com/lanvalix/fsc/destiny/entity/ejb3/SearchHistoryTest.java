/*
 * Integration tests for the SearchHistory entity, run against a database: each test registers a
 * TestPatron and often TestSearchHistory rows with the shared EntityTestSetup, then exercises
 * create, remove, store, search-date update or a finder. Results are checked through entity
 * getters, by re-finding the entity, or by direct SQL counts. suite() builds the tests and wraps
 * them in the EntityTestSetup kept in the static field, so every test depends on suite() having
 * run first. Each test calls trackAdds before any add and removeAdds in a finally block, so
 * removeAdds runs even when an assertion or an entity call fails.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSearchHistory;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.Collection;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * @see SearchHistory
 */
public final class SearchHistoryTest extends DestinyTestCase {

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE  = "DISTRICT";

    /**
     * Assigned only in suite(); every test dereferences it, so running a test method without going
     * through suite() throws NullPointerException.
     */
    private static EntityTestSetup setup;


    /**
     * DON'T REMOVE -- needed for testing framework.
     * @param name The name of the test to be run.
     */
    public SearchHistoryTest(String name) {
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
     * Checks that create copies each argument into the entity unchanged and starts the revision at
     * 1, then creates a second row for the same user.
     */
    public void testCreate()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        try {
            setup.trackAdds();
            setup.add(patron);

            SearchHistory sh = SearchHistory.create(
                patron.getUserID(), new Integer(1), new Integer(1),
                "detail", "description", new Long(6), "additional");
            assertEquals(patron.getUserID(), sh.getUserID());
            assertEquals(1, sh.getSearchGroup().longValue());
            assertEquals(1, sh.getSearchType().longValue());
            assertEquals("detail", sh.getSearchDetail());
            assertEquals("description", sh.getSearchDescription());
            assertEquals(6, sh.getFixedLimiters().longValue());
            assertEquals("additional", sh.getAdditionalLimiters());
            assertEquals(1, sh.getRevision().longValue());

            // Same user, group, type and limiters as the first row but a different detail and
            // description; the create must still succeed for the user.
            SearchHistory sh2 = SearchHistory.create(
                 patron.getUserID(), new Integer(1), new Integer(1),
                "detail 2", "description 2", new Long(6), "additional");
            assertEquals(patron.getUserID(), sh2.getUserID());

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Same flow as testCreate, but with oversized description and additional-limiter values, to
     * pin the 256-character cap on those two fields.
     */
    public void testCreateExceedsMax()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        try {
            setup.trackAdds();
            setup.add(patron);

            //description and additional limiters longer than 256 characters
            //are expected to be truncated to 256 characters
            String bigDescription = RandomHelper.getChars(261);
            // At 261 characters each value is 5 past the cap; the asserts below expect exactly the
            // first 256 characters to be kept, while detail stays unchanged.
            String bigAdditionalLimiters = RandomHelper.getChars(261);

            SearchHistory sh = SearchHistory.create(
                patron.getUserID(), new Integer(1), new Integer(1),
                "detail", bigDescription, new Long(6),
                bigAdditionalLimiters);
            assertEquals(patron.getUserID(), sh.getUserID());
            assertEquals(1, sh.getSearchGroup().longValue());
            assertEquals(1, sh.getSearchType().longValue());
            assertEquals("detail", sh.getSearchDetail());

            assertEquals(bigDescription.substring(0, 256),
                sh.getSearchDescription());
            assertEquals(6, sh.getFixedLimiters().longValue());
            assertEquals(bigAdditionalLimiters.substring(0, 256),
                sh.getAdditionalLimiters());
            assertEquals(1, sh.getRevision().longValue());

            // A normal-sized create after the truncated one must still work for the same user.
            SearchHistory sh2 = SearchHistory.create(
                 patron.getUserID(), new Integer(1), new Integer(1),
                "detail 2", "description 2", new Long(6), "additional");
            assertEquals(patron.getUserID(), sh2.getUserID());

        } finally {
            setup.removeAdds();
        }
    }


    public void testRemove()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        TestSearchHistory hist = TestSearchHistory.getInstance(true);
        try {
            setup.trackAdds();
            setup.add(patron);

            // TestPatron supplies only the patron ID, so the Patron entity is loaded to get the
            // user ID the history row must carry before it is added.
            Patron pat = Patron.findByPrimaryKey(patron.getPatronID());
            hist.setUserID(pat.getUserID());
            setup.add(hist);

            // Here the key is cast to SearchHistoryPK from getPK(); the other tests use
            // getPrimaryKey().
            SearchHistory sh = SearchHistory.findByPrimaryKey(
                (SearchHistoryPK)hist.getPK());
            // The count query below filters only on userid. The patron is new to this test, so any
            // row still found for that user can only be the one just removed.
            sh.remove();

            //need to verify the record is gone
            assertEquals("Search History Still there", 0,
                DbUtil.getQueryCount(setup.getConnection(),
                    "select Count(*) from searchhistory where userid = " +
                        pat.getUserID()));

        } finally {
            setup.removeAdds();
        }
    }


    public void testStore()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        TestSearchHistory hist = TestSearchHistory.getInstance();
        try {
            setup.trackAdds();
            setup.add(patron);

            Patron pat = Patron.findByPrimaryKey(patron.getPatronID());
            hist.setUserID(pat.getUserID());
            setup.add(hist);

            //need to change fields
            SearchHistory sh = SearchHistory.findByPrimaryKey(hist.getPrimaryKey());

            sh.setAdditionalLimiters("new additional limiters");
            sh.setFixedLimiters(new Long(10));
            sh.setSearchDescription("new description");
            sh.setSearchDetail("new detail");
            // The result of EJBHelper.update is kept in sh and used from here on, not the instance
            // the setters were called on.
            sh = EJBHelper.update(sh);

            // Clears the cached SearchHistory entities so the following findByPrimaryKey has to
            // return the stored values, not the in-memory copy that was just edited.
            EJBHelper.invalidateEntityCache(SearchHistory.class);

            //check they changed
            sh = SearchHistory.findByPrimaryKey(hist.getPrimaryKey());
            assertEquals("additional limiters",
                "new additional limiters", sh.getAdditionalLimiters());
            assertEquals("fixed limiters",
                new Long(10), sh.getFixedLimiters());
            assertEquals("description",
                "new description", sh.getSearchDescription());
            assertEquals("detail", "new detail", sh.getSearchDetail());

        } finally {
            setup.removeAdds();
        }
    }


    public void testUpdateSearchDate()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        TestSearchHistory hist = TestSearchHistory.getInstance();
        try {
            setup.trackAdds();
            setup.add(patron);

            Patron pat = Patron.findByPrimaryKey(patron.getPatronID());
            hist.setUserID(pat.getUserID());
            setup.add(hist);

            //need to change the search date
            SearchHistory sh = SearchHistory.findByPrimaryKey(hist.getPrimaryKey());
            // Taken before the update so the re-found row can be compared with it.
            Timestamp oldSearchDate = sh.getSearchDate();

            // The update alone is not enough: the change is pushed through EJBHelper.update and
            // the cache is cleared before the row is re-read. The assert then needs the new date
            // to be strictly later than oldSearchDate.
            sh.updateSearchDate();
            sh = EJBHelper.update(sh);

            EJBHelper.invalidateEntityCache(SearchHistory.class);

            //check it changed
            sh = SearchHistory.findByPrimaryKey(hist.getPrimaryKey());
            assertTrue("search dates should not match",
                sh.getSearchDate().compareTo(oldSearchDate) > 0);

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Two patrons each get two history rows. The finder for the first user must return exactly
     * that user's two rows and none of the second user's.
     */
    public void testFindByUserID()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        TestSearchHistory[] hist = TestSearchHistory.createArray(2);
        TestSearchHistory[] hist2 = TestSearchHistory.createArray(2);
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(patron2);

            Patron pat = Patron.findByPrimaryKey(patron.getPatronID());
            Patron pat2 = Patron.findByPrimaryKey(patron2.getPatronID());
            hist[0].setUserID(pat.getUserID());
            hist[1].setUserID(pat.getUserID());
            hist2[0].setUserID(pat2.getUserID());
            hist2[1].setUserID(pat2.getUserID());
            setup.add(hist);
            setup.add(hist2);

            Collection<SearchHistory> col = SearchHistory.findByUserID(pat.getUserID());
            assertEquals("did not find the right number of records", 2,
                col.size());

            // recordFound[i] is set when a returned element's key matches hist[i]; the inner loop
            // stops at the first match. With a size of 2 and both flags set, the result is exactly
            // hist[0] and hist[1].
            boolean[] recordFound = new boolean[2];
            for (SearchHistory element : col) {
                for (int i = 0; i < recordFound.length; i++) {
                    if (element.getPrimaryKey().equals(hist[i].getPrimaryKey())) {
                        recordFound[i] = true;
                        break;
                    }
                }
            }

            assertTrue("A record was not found",
                recordFound[0] && recordFound[1]);

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Groups are 1 and 2 for the first patron and 1 and 3 for the second. Finding (first user,
     * group 1) must exclude both the same group under the other user and the other group under the
     * same user, leaving only hist[0].
     */
    public void testFindBySearchGroup()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        TestSearchHistory[] hist = TestSearchHistory.createArray(2);
        TestSearchHistory[] hist2 = TestSearchHistory.createArray(2);
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(patron2);

            Patron pat = Patron.findByPrimaryKey(patron.getPatronID());
            Patron pat2 = Patron.findByPrimaryKey(patron2.getPatronID());
            hist[0].setUserID(pat.getUserID());
            hist[0].setSearchGroup(1);
            hist[1].setUserID(pat.getUserID());
            hist[1].setSearchGroup(2);
            hist2[0].setUserID(pat2.getUserID());
            hist2[0].setSearchGroup(1);
            hist2[1].setUserID(pat2.getUserID());
            hist2[1].setSearchGroup(3);
            setup.add(hist);
            setup.add(hist2);

            Collection col = SearchHistory.findBySearchGroup(
                pat.getUserID(), new Integer(1));
            assertEquals("did not find the rignt number of records", 1, col.size());

            SearchHistory sh = (SearchHistory)col.iterator().next();
            assertTrue("Wrong record", hist[0].getPrimaryKey().equals(sh.getPrimaryKey()));

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * patron2 is added but gets no history row. The stored detail contains a quote and other
     * punctuation, yet the finder is given only user, group and type.
     */
    public void testFindByUserGroupTypeDetail()
            throws Exception {

        TestPatron patron = TestPatron.getInstance();
        TestPatron patron2 = TestPatron.getInstance();
        TestSearchHistory hist = TestSearchHistory.getInstance();
        try {
            setup.trackAdds();
            setup.add(patron);
            setup.add(patron2);

            Patron pat = Patron.findByPrimaryKey(patron.getPatronID());
            hist.setUserID(pat.getUserID());
            hist.setSearchGroup(1);
            hist.setSearchType(1);
            hist.setSearchDetail("'xxx>?");
            setup.add(hist);

            Collection col = null;
            // Type 2 does not match the stored type 1, so the result must be empty.
            col = SearchHistory.findByUserGroupType(pat.getUserID(),
                new Integer(1), new Integer(2));
            assertEquals("should be empty", 0, col.size());

            // Matching user, group and type. If nothing is returned, iterator().next() throws
            // NoSuchElementException instead of failing with an assertion message.
            col = SearchHistory.findByUserGroupType(pat.getUserID(),
                new Integer(1), new Integer(1));
            SearchHistory sh = (SearchHistory)col.iterator().next();
            assertTrue("Wrong record", hist.getPrimaryKey().equals(sh.getPrimaryKey()));

        } finally {
            setup.removeAdds();
        }
    }


    /**
     * Configures logging first, then hands this class name to DestinyTestRunner.
     */
    public static void main(String[] args) throws Exception {
        DestinyConfigurator.configure();
        String[] testCaseName = new String[] { SearchHistoryTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {

        // Read from the system properties; null when test_type is not set.
        final String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        //if this isn't a production run,
        //check and see whether there are any specific tests to run
        if (testType != null || newSuite.countTestCases() < 1) {

            // newSuite was just created empty, so countTestCases() is 0 and this branch runs
            // whatever test_type holds; the test methods always come from getSpecificTestMethods.
            newSuite = getSpecificTestMethods(
                SearchHistoryTest.class);
        }

        // The suite is wrapped and also stored in the static field the tests use. Returning the
        // wrapper rather than newSuite is what lets the tests run inside the EntityTestSetup.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
