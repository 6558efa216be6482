package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestNoticeEmailAddress;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;

import java.util.Collection;
import java.util.Iterator;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;


/**
 * Basic database access tests for NoticeEmailAddress.
 */
@ServerSideTest
public final class NoticeEmailAddressTest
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

    /**
     * Create a new NoticeEmailAddressTest. Wierd signature due to JUnit
     * requirements.
     *
     * @param name Name of this test
     */
    public NoticeEmailAddressTest(String name)
    {
        // JUnit hands each test method's name to this constructor.
        super(name);
    }

    // *************************************************************************
    // Public Methods
    // *************************************************************************

    /**
     * Setup for JUnit.
     *
     * @see junit.framework.TestCase#setUp()
     * @exception Exception thrown if there is trouble
     */
    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * Tear down the test.
     *
     * @see junit.framework.TestCase#tearDown()
     * @exception Exception thrown if there is trouble
     */
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Add and remove a NoticeEmailAddress Object to the database. Verify that
     * the findByPrimaryKey of the added object returns everything except what
     * was removed, then verify that the removed object fails to do the same)
     *
     * @exception Exception thrown if there is trouble
     */
    public void testAddRemoveTestNoticeEmailAddress() throws Exception
    {
        NoticeEmailAddress nea2;
        TestNoticeEmailAddress nea = TestNoticeEmailAddress.getInstance();

        try
        {
            // Every add after trackAdds is recorded, so removeAdds in the finally block deletes it
            // even when an assertion fails.
            setup.trackAdds();
            // The stored row must come back with this same site ID, the one belonging to the site
            // EntityTestSetup creates.
            setup.add(nea, setup.getSiteID());

            nea2 = NoticeEmailAddress.findByPrimaryKey(nea.getPrimaryKey());

            assertNotNull(nea2);
            assertEquals("siteID", setup.getSiteID(), nea2.getSiteID());
            assertEquals("name", nea.getName(), nea2.getName());
            assertEquals("email", nea.getEmailAddress(),
                    nea2.getEmailAddress());

            // Deletes the row directly, so the lookup below by the same primary key has to throw
            // FinderException. Reaching fail() means the row was still found.
            EntityTestSetup.remove(nea);
            nea.setSiteID(new Long(1));

            try
            {
                nea2 = NoticeEmailAddress
                        .findByPrimaryKey(nea.getPrimaryKey());
                fail("Finder exception expected");
            }
            catch (FinderException ex)
            {
                // This is expected
                // Consume all FinderExceptions
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Test the findBySiteID finder. One NoticeEmailAddress is assigned to
     * Destiny's siteID (created by setup). Two are assigned to another site.
     * Verify that the finder returns correct data for the siteIDs.
     *
     * @exception Exception thrown if there is trouble
     */
    public void testFindBySiteID() throws Exception
    {
        NoticeEmailAddress nea;
        Collection<NoticeEmailAddress> list;

        try
        {
            // Tracking starts before site2 is added, so the extra site is deleted along with its
            // rows.
            setup.trackAdds();

            // Create a second site.
            TestSiteLibrary site2 = new TestSiteLibrary();
            setup.add(site2);

            // Create two NoticeEmailAddresss for site2.
            TestNoticeEmailAddress nea1 = TestNoticeEmailAddress.getInstance();
            // The names make insertion order the reverse of name order: nea1 ("ZZZZ Name") is
            // added before nea2 ("AAAA Name"), yet the finder must return nea2 first.
            nea1.setName("ZZZZ Name");

            TestNoticeEmailAddress nea2 = TestNoticeEmailAddress.getInstance();
            nea2.setName("AAAA Name");

            setup.add(nea1, site2);
            setup.add(nea2, site2);

            // Create one NoticeEmailAddress for setup's site.
            TestNoticeEmailAddress neaSingle = TestNoticeEmailAddress
                    .getInstance();
            neaSingle.setSiteID(setup.getSiteID());
            // neaSingle copies nea1's name and email, so only its site ID sets it apart. A count
            // of 1 for setup's site shows the finder filters by site, not by name or address.
            neaSingle.setName(nea1.getName());
            neaSingle.setEmailAddress(nea1.getEmailAddress());
            setup.add(neaSingle, setup.getSiteID());

            // Retrieve all NoticeEmailAddresss for setup's site.
            list = NoticeEmailAddress.findBySiteID(setup.getSiteID());

            // Verify there is exactly one NoticeEmailAddress for setup's site.
            assertEquals("count", 1, list.size());
            nea = list.iterator().next();
            assertEquals("siteid", setup.getSiteID(), nea.getSiteID());
            assertEquals("name", neaSingle.getName(), nea.getName());
            assertEquals("email", neaSingle.getEmailAddress(),
                    nea.getEmailAddress());

            // Retrieve all NoticeEmailAddresss for site2.
            list = NoticeEmailAddress.findBySiteID(site2.getSiteID());

            // Verify that the two NoticeEmailAddresss have been
            // retrieved and that they were retrieved in the right order.
            assertEquals("count", 2, list.size());
            Iterator<NoticeEmailAddress> iter = list.iterator();
            // The first row must be the "AAAA Name" one even though it was added second.
            nea = iter.next();
            assertEquals("siteid", site2.getSiteID(), nea.getSiteID());
            assertEquals("name", nea2.getName(), nea.getName());
            assertEquals("email", nea2.getEmailAddress(), nea.getEmailAddress());
            nea = iter.next();
            assertEquals("siteid", site2.getSiteID(), nea.getSiteID());
            assertEquals("name", nea1.getName(), nea.getName());
            assertEquals("email", nea1.getEmailAddress(),
                    nea.getEmailAddress());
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
        // Configures the runtime before the runner starts, so the test can also be run on its own.
        DestinyConfigurator.configure();
        String[] testCaseName = {NoticeEmailAddressTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Return a suite of tests. (JUnit support).
     *
     * @return the test to run
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // newSuite is always a fresh, empty suite, so countTestCases() is 0 and the specific test
        // methods are always loaded, whether or not test_type is set.
        if ((testType != null) || (newSuite == null)
                || (newSuite.countTestCases() < 1))
        {
            newSuite = getSpecificTestMethods(NoticeEmailAddressTest.class);
        }

        // Tests read the static setup field, so they only work when run through this suite. setup
        // is null until suite() has run.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }

}
