/*
 * Exercises the NotificationEmail entity against the database in three ways: creating and removing
 * a row directly, reading rows back by site, and reading one back by primary key to check the
 * stored fields. Each test uses the shared static EntityTestSetup built by suite(), which supplies
 * the default site and a JDBC connection and tracks added objects. Tests that call trackAdds()
 * register their test objects through setup.add and undo them in removeAdds() inside finally, so
 * suite() must have run before any test method.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestNotificationEmail;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.Iterator;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Runs as a JUnit 3 TestCase; the static setup field is assigned only in suite(), so a test method
 * run without going through suite() finds it null.
 */
public final class NotificationEmailTest
        extends DestinyTestCase
{

    // *************************************************************************
    // Public Constants
    // *************************************************************************

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    // *************************************************************************
    // Private Fields
    // *************************************************************************

    private static EntityTestSetup setup = null;

    // *************************************************************************
    // Constructors
    // *************************************************************************

    public NotificationEmailTest(String name)
    {
        super(name);
    }

    // *************************************************************************
    // Public Methods
    // *************************************************************************

    public void setUp() throws Exception
    {
        super.setUp();
    }

    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Creates the entity through NotificationEmail.create rather than setup.add, so nothing is
     * tracked and the test removes the row itself; the count-of-one check by siteID assumes the
     * setup site holds no other NotificationEmail rows.
     */
    public void testCreateAndDelete() throws Exception
    {
        Connection conn = setup.getConnection();
        try
        {
            NotificationEmail ne = NotificationEmail.create(setup.getSiteID(), true, false, false, "Site User", "site.user@mail.example", 0);

            // Verify that the entity was created.
            assertEquals(
                    1,
                    DbUtil.getQueryCount(
                            conn,
                            "SELECT COUNT(*) "
                            + "FROM NotificationEmail "
                            + "WHERE siteID = "
                            + setup.getSiteID()));

            // Removal is then checked by emailID rather than siteID, with the ID still read from
            // the removed object to build the query.
            ne.remove();

            // Verify that the entity was removed.
            assertEquals(
                    0,
                    DbUtil.getQueryCount(
                            conn,
                            "SELECT COUNT(*) "
                            + "FROM NotificationEmail "
                            + "WHERE emailID = "
                            + ne.getEmailID()));
        }
        finally
        {
        }
    }

    /**
     * A fresh combo site means findBySiteID sees only the two rows added here, and setup.add
     * registers each object so removeAdds() deletes them even when an assertion fails.
     */
    public void testFindBySiteIDReturnsAllEntries() throws Exception
    {
        try
        {
            setup.trackAdds();
            
            // Must use a new site to insure that there are no pre-existing entries.
            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);
            
            TestNotificationEmail tne = TestNotificationEmail.getInstance();
            tne.setEmailAddress("user1@mail.example");
            tne.setName("Willie Gates");
            tne.setLibrary(true);
            tne.setTextbook(true);
            setup.add(tne, site);

            TestNotificationEmail tne2 = TestNotificationEmail.getInstance();
            tne2.setEmailAddress("user2@mail.example");
            tne2.setName("Bill Gates");
            tne2.setLibrary(true);
            tne2.setTextbook(true);
            setup.add(tne2, site);

            // The assertions expect tne2, added second, to come back first; its name sorts
            // alphabetically before tne's, which is consistent with the finder ordering by name
            // rather than by insertion.
            Collection l = NotificationEmail.findBySiteID(site.getSiteID());
            assertEquals("Wrong number of entries", 2, l.size());
            Iterator i = l.iterator();
            
            NotificationEmail ne = (NotificationEmail) i.next();
            assertEquals("Wrong first entry", tne2.getEmailID(), ne.getEmailID());
            
            ne = (NotificationEmail) i.next();
            assertEquals("Wrong second entry", tne.getEmailID(), ne.getEmailID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Add a notification email entity and all fields are filled, then retrieve it to
     * verify that the data is actually persisted. To test all fields are
     * persisted correctly, we will only test non-null values, as that should be
     * sufficient.
     *
     * @throws Exception if there is trouble
     */
    public void testTestObjectAndFindByPopulateAllFields() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);
            
            TestNotificationEmail tne = TestNotificationEmail.getInstance();
            tne.setEmailAddress("user1@mail.example");
            tne.setName("Bill Gates");
            tne.setLibrary(true);
            tne.setTextbook(true);
            setup.add(tne, site);
            // The primary-key lookup below relies on setup.add having left a generated emailID on
            // the test object.
            assertNotNull(tne.getEmailID());

            NotificationEmail ne = NotificationEmail
                    .findByPrimaryKey(tne.getEmailID());

            assertEquals("email", tne.getEmailAddress(), ne.getEmailAddress());
            assertEquals("site", site.getSiteID(), ne.getSiteID());
            assertEquals("name", "Bill Gates", ne.getName());
            // The sortable name is never set by the test, so this checks that the entity derives
            // it as the upper-cased form of the name.
            assertEquals("sortable name", "BILL GATES", ne.getSortableName());

            assertTrue("library", ne.isLibrary());
            assertTrue("textbook", ne.isTextbook());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    // *************************************************************************
    // Static Methods
    // *************************************************************************

    /**
     * Run this test by itself. (JUnit support)
     *
     * @param args not used
     * @exception Exception thrown if there is trouble
     */
    public static void main(String[] args) throws Exception
    {
        // Hands only this class's name to DestinyTestRunner so it runs on its own.
        String[] testCaseName = {NotificationEmailTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Return a suite of tests.
     *
     * @return the test to run
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A freshly built TestSuite holds no tests, so countTestCases() is 0 and this branch
        // always runs, loading methods through getSpecificTestMethods whether or not test_type is
        // set.
        if ((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(NotificationEmailTest.class);
        }

        // Stores the wrapper in the static field the test methods read, then returns it so JUnit
        // runs the tests inside EntityTestSetup.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
