package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.helpers.TestHomeHelper;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * This is a JUnit-compatible Unit Test for the HomeLink EJB3 Entity.  See the
 * HomeHeaderTest documentation for details on this paradigm.
 */
public final class HomeLinkTest extends DestinyTestCase {
    /** default test type of this test class */
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    /** private member that holds reference to this test suite */
    private static EntityTestSetup setup = null;

    /** constructor */
    public HomeLinkTest(String name) {
        super(name);
    }

    /**
     * A fresh group for each test, made in setUp and removed in tearDown.
     */
    private HomeGroup group = null;

    /** per test case SetUp: invoked by JUnit framework before each test. */
    @Override
    protected void setUp() throws Exception {
        super.setUp();
        // Every link in these tests hangs off this group on the shared test site.
        group = HomeGroup.create(setup.getSiteID(), 30, "Hi");
    }

    @Override
    protected void tearDown() throws Exception {
        // JUnit calls tearDown even when the test fails, so the group is removed either way.
        EJBHelper.removeNoThrow(group);
        group = null;
        super.tearDown();
    }

    /** This tests 2 things: can we create, lookup and delete a HomeLink? */
    public void testCreate() throws Exception {
        HomeLink h = null;
        try {
            h = HomeLink.create(group.getGroupID(), "Description", "http://www.farts.com");
            HomeLink lookup = HomeLink.findByPrimaryKey(h.getLinkID());
            assertEquals(group.getGroupID(), lookup.getGroupID());
            assertEquals("Description", lookup.getDescription());
            // The sortable form is the upper-cased description: "Description" becomes
            // "DESCRIPTION".
            assertEquals("DESCRIPTION", lookup.getDescriptionSortable());
            assertEquals("http://www.farts.com", lookup.getUrl());
        } finally {
            // The group is new for each test, so zero rows means this link was removed.
            EJBHelper.removeNoThrow(h);
        }

        // make sure tests cleaned up after themselves
        assertEquals(0L, DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) FROM HOMELINK WHERE GROUPID = " + group.getGroupID()));
    }//end test create


    /** This tests updating of the values and tests length fixing logic */
    public void testUpdate() throws Exception {
        HomeLink h = null;
        try {
            h = HomeLink.create(group.getGroupID(), "Description", "http://www.farts.com");

            HomeLink lookup = HomeLink.findByPrimaryKey(h.getLinkID());
            // The values contain single quotes, which must come back unchanged.
            lookup.setDescription("Des'cription X");
            lookup.setUrl("http://www.comma's.com");
            lookup = EJBHelper.update(lookup);

            lookup = HomeLink.findByPrimaryKey(lookup.getLinkID());
            assertEquals("Des'cription X", lookup.getDescription());
            // The sortable form drops the quote as well as upper-casing: "Des'cription X" becomes
            // "DESCRIPTION X".
            assertEquals("DESCRIPTION X", lookup.getDescriptionSortable());
            assertEquals("http://www.comma's.com", lookup.getUrl());

            //test that setters do correct length fix on the data.
            String massiveChars = RandomHelper.getChars(1124);
            // 1124 characters is past both limits. The description is expected cut to 256 and the
            // URL to 1024.
            lookup.setDescription(massiveChars);
            lookup.setUrl(massiveChars);

            lookup = EJBHelper.update(lookup);
            lookup = HomeLink.findByPrimaryKey(lookup.getLinkID());
            assertEquals(StringHelper.leftMost(massiveChars, 256), lookup.getDescription());
            assertEquals(StringHelper.leftMost(massiveChars, 1024), lookup.getUrl());

        } finally {
            EJBHelper.removeNoThrow(h);
        }
    }//end test update


    /**
     * tests deleting a HomeGroup causes a cascade delete of its HomeLinks!
     */
    public void testCascadeDeleteFromHomeGroup() throws Exception {
        Long siteID = setup.getSiteID();
        Long homeID = null;
        Long homeLinkID = null;

        try {
            homeID = TestHomeHelper.addHomeGroup(siteID, RandomHelper.getChars(10), 0);


            homeLinkID = TestHomeHelper.addHomeLink(homeID, "whatever", "www.whatever.com");
            // Loads the link before the group is removed, so the later lookup checks that a loaded
            // link does not outlive the cascade.
            HomeLink homeLink = HomeLink.findByPrimaryKey(homeLinkID);
            homeLink.getDescription();

            String SQL = "SELECT COUNT(*) FROM HomeLink WHERE linkID = " + homeLinkID;
            assertEquals("Pretest - make sure there so not there test later is valid", 1L,
                    DbUtilCommon.getQueryCount(setup.getConnection(), SQL));

            // Removing the group must remove its link rows as well.
            HomeGroup.findByPrimaryKey(homeID).remove();

            assertEquals("Row should be gone from table", 0L,
                    DbUtilCommon.getQueryCount(setup.getConnection(), SQL));

            // Here any Exception counts as not found. fail throws an Error and is not caught
            // below.
            try {
                HomeLink.findByPrimaryKey(homeLinkID);
                fail("Should not have found homelink - should cascade delete out of jboss cache");
            } catch (Exception fex) {
                // Both rows are already gone, so cleanup is skipped.
                homeID = null;
                homeLinkID = null;
            }
        } finally {
            // The link is removed before its group while the IDs are still set.
            TestHomeHelper.removeHomeLink(homeLinkID);
            TestHomeHelper.removeHomeGroup(homeID);
        }
    }//end test cascade delete



    /** this just sets up and kicks off the runner */
    public static void main(String[] args) {
        //configure logging before running the tests
        DestinyConfigurator.configure();
        //only other line is to kick off the runner passing in the class name
        String[] testCaseName = { HomeLinkTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * creates a test suite which includes each method, or a selected set of
     * methods.
     */
    public static Test suite() {
        // find list of specific test methods to call.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Always true for the same reason as in HomeHeaderTest: a new TestSuite holds no tests.
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(HomeLinkTest.class);
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}//end HomeLinkTest
