package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestHomeHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.ConcurrencyException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a JUnit-compatible Unit Test for the HomeHeader EJB3 Entity.
 * <P>
 * This test class uses the EntityTestSetup, which wraps the suite and provides
 * the test site and database connection used by the tests.
 */
public final class HomeHeaderTest extends DestinyTestCase {
    /** default test type of this test class */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** private member that holds reference to this test suite */
    private static EntityTestSetup setup = null;

    /** constructor */
    public HomeHeaderTest(String name) {
        super(name);
    }

    /** per test case SetUp: invoked by JUnit framework before each test. */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
    }

    @Override
    protected void tearDown() throws Exception {
        super.tearDown();
    }

    /** This tests 2 things: can we create, lookup and delete a HomeHeader? */
    public void testCreate() throws Exception {
        // Declared outside the try so the finally block can remove it. It is still null if create
        // throws.
        HomeHeader hh = null;
        try {
            hh = HomeHeader.create(setup.getSiteID(), "Title", "Body");
            // Looked up again by primary key so the checks read the stored row, not the object
            // create returned.
            HomeHeader lookup = HomeHeader.findByPrimaryKey(hh.getHeaderID());
            assertNotNull("Couldn't find created home header", lookup);
            assertEquals(setup.getSiteID(), lookup.getSiteID());
            assertEquals("Title", lookup.getTitle());
            assertEquals("Body", lookup.getBody());
        } finally {
            // Removed in finally so a failed assertion leaves no row behind. The count below
            // expects zero HomeHeader rows on the shared test site once this one is gone.
            EJBHelper.removeNoThrow(hh);
        }

        // make sure tests cleaned up after themselves
        assertEquals(0L, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM HOMEHEADER WHERE SITEID = " + setup.getSiteID()));
    }//end test create

    /** This tests updating of the values and tests length fixing logic */
    public void testUpdate() throws Exception {
        HomeHeader hh = null;
        try {
            hh = HomeHeader.create(setup.getSiteID(), "title", "body");

            HomeHeader lookup = HomeHeader.findByPrimaryKey(hh.getHeaderID());
            // The values contain a single quote, which must come back unchanged.
            lookup.setTitle("Tit'le 2");
            lookup.setBody("Bo'dy 2");
            // The object update returns replaces lookup, and later changes are made on it.
            lookup = EJBHelper.update(lookup);

            lookup = HomeHeader.findByPrimaryKey(lookup.getHeaderID());
            assertEquals("Tit'le 2", lookup.getTitle());
            assertEquals("Bo'dy 2", lookup.getBody());

            //test that setters do correct length fix on the data.
            String massiveChars = RandomHelper.getChars(1024);
            // 1024 characters is past the title limit. Only the leftmost 256 are expected back.
            lookup.setTitle(massiveChars);

            lookup = EJBHelper.update(lookup);
            lookup = HomeHeader.findByPrimaryKey(lookup.getHeaderID());
            assertEquals(StringHelper.leftMost(massiveChars, 256), lookup.getTitle());

        } finally {
            EJBHelper.removeNoThrow(hh);
        }
    }//end test update

    /** tests the special find by siteID which only returns one header */
    public void testFindBySiteID() throws Exception {
        HomeHeader hh = null;
        try {
            hh = HomeHeader.create(setup.getSiteID(), "title", "body");
            // findBySiteID yields a single header, so the site must hold only the header created
            // here for the IDs to match.
            HomeHeader lookup = HomeHeader.findBySiteID(setup.getSiteID());
            assertEquals(hh.getHeaderID(), lookup.getHeaderID());
        } finally {
            EJBHelper.removeNoThrow(hh);
        }
    }//end test find by site id



    /**
     * tests deleting a site from ConfigSite causes a cascade delete of the home
     * header, home groups and home links!
     */
    public void testDeleteSiteDeletesGroups() throws Exception {
        // Stays null until addSite succeeds. The finally block passes whatever it holds to
        // removeSiteBackDoor.
        Long siteID = null;
        HomeGroup hg = null;
        try {
            //these first actions are to initialize site data on a new site
            //so that deleting the site has home data to cascade.
            siteID = TestSiteHelper.addSite();
            HomeHeader.create(siteID, "title", "body");
            hg = HomeGroup.create(siteID, 3, "Desc");
            HomeLink.create(hg.getGroupID(), "desc", "uril");
            Long saveHGID = hg.getGroupID(); //created before site deletion, track it

            // the site and its dependent data are deleted with direct SQL
            String psql = null;

            // This removes CIRCPOLICY rows with PatronTypeID of 100 or more on every site, not
            // only the new one.
            setup.executeSimpleSQL(setup.getConnection(),
                    "DELETE FROM CIRCPOLICY WHERE PatronTypeID >=100");
            setup.executeSimpleSQL(setup.getConnection(),
                    "DELETE FROM CIRCTYPE WHERE SITEID = " + siteID);
            // Patrons are chosen through SitePatron, so this must run before the SitePatron rows
            // are deleted.
            psql = "DELETE FROM Patron WHERE PatronID IN ("
                    + "SELECT p.PatronID FROM Patron p "
                    + " JOIN SitePatron sp ON sp.PatronID = p.PatronID "
                    + " AND sp.SiteID = " + siteID + " )";
            setup.executeSimpleSQL(setup.getConnection(), psql);
            setup.executeSimpleSQL(setup.getConnection(),
                    "DELETE FROM SitePatron WHERE siteID = " + siteID);
            setup.executeSimpleSQL(setup.getConnection(),
                    "DELETE FROM PATRONTYPE WHERE SITEID = " + siteID);

            // CONFIGSITE goes last, after the rows deleted above. No home rows are deleted
            // directly, so the zero counts below can only come from the cascade.
            setup.executeSimpleSQL(setup.getConnection(),
                    "DELETE FROM CONFIGSITE WHERE SITEID = " + siteID);

            assertEquals(0L,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM HomeHeader WHERE SITEID = " + siteID));
            assertEquals(0L,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM HomeGroup WHERE SITEID = " + siteID));
            // Reached only when both counts are zero. If an assertion above fails, siteID is still
            // set and finally removes the site.
            siteID = null; // prevent from cleaning up

            // Links are counted by the group ID saved before the delete.
            assertEquals(0L,
                    DbUtilCommon.getQueryCount(setup.getConnection(),
                            "SELECT COUNT(*) FROM HomeLink WHERE GROUPID = " + saveHGID));
        } finally {
            setup.removeSiteBackDoor(siteID);
        }
    }//end test delete site deletes groups



    /**
     * tests deleting a ConfigSite causes a cascade delete of its HomeHeader!
     */
    public void testCascadeDeleteFromConfigSite() throws Exception {
        Long homeHeaderID = null;
        Long siteID = setup.getSiteID();
        try {
            ConfigSite cs = ConfigSite.create(RandomHelper.getChars(10), RandomHelper.getChars(5));//unique site - needed for tests
            siteID = cs.getSiteID();
            homeHeaderID = TestHomeHelper.addHomeHeader(siteID, RandomHelper.getChars(10), RandomHelper.getChars(10));
            String sql = "SELECT COUNT(*) FROM HomeHeader WHERE HeaderID = " + homeHeaderID;
            // Loads the header before the site is removed, so the lookup after the delete checks
            // that this already-loaded header is not still returned.
            HomeHeader header = HomeHeader.findByPrimaryKey(homeHeaderID);
            header.getHeaderID();
            assertEquals(1L, DbUtilCommon.getQueryCount(setup.getConnection(),
                    sql));

            //delete the site!
            ConfigSite.findByPrimaryKey(siteID).remove();
            //see if it was cascaded deleted out of the database.
            assertEquals(0L, DbUtilCommon.getQueryCount(setup.getConnection(),
                    sql));
            // fail throws an Error, which catch (Exception) does not catch. Only a missing-row
            // exception counts as success.
            try {
                header = HomeHeader.findByPrimaryKey(homeHeaderID);
                fail("Should not have found bean");
            } catch (Exception fex) {
                if (ConcurrencyException.isFromMissingDatabaseRow(fex)) {
                    homeHeaderID = null;//prevent cleanup as it was cascaded out
                } else {
                    fail("Row should not be found");
                }
            }

        } finally {
            // Gets null once the cascade was confirmed.
            TestHomeHelper.removeHomeHeader(homeHeaderID);
            setup.removeSiteBackDoor(siteID);
        }
    }//end test cascade delete from ConfigSite



    /** this just sets up and kicks off the runner */
    public static void main(String[] args) {
        //configure logging before running the tests
        DestinyConfigurator.configure();
        //only other line is to kick off the runner passing in the class name
        String[] testCaseName = { HomeHeaderTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * creates a test suite which includes each method, or a selected set of
     * methods.
     */
    public static Test suite() {
        // find list of specific test methods to call.
        String testType = System.getProperty("test_type");
        // A new TestSuite holds no tests, so the condition below is always true. The suite always
        // comes from getSpecificTestMethods.
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(HomeHeaderTest.class);
        }
        // Tests read the static setup for the site and connection, so they need suite() to have
        // run first.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}//end HomeHeaderTest
