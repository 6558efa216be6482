/*
 * Tests the BibWishList entity against the database. It creates entries through BibWishListVO or
 * the TestBibWishList helper, updates them and re-reads them by primary key, and stores a
 * requested title, author and ISBN when no bib is given. It also checks that a patron archive is
 * created, that entries are deleted when their site or bib goes, and the site and site-plus-bib
 * finders. Each test calls trackAdds() on the static EntityTestSetup built in suite() and
 * removeAdds() in a finally block. Changes are confirmed by re-reading through a finder after
 * EJBHelper.update, and absence by expecting FinderException.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestBibWishList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;

import javax.ejb.FinderException;

import junit.framework.Test;
import junit.framework.TestSuite;

public class BibWishListTest
    extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";

    /**
     * Assigned only in suite() and read by every test; a test run without suite() would hit a null
     * setup.
     */
    private static EntityTestSetup setup;

    public BibWishListTest(String name)
    {
        super(name);
    }

    /**
     * Only delegates to the superclass; test data is tracked inside each test instead.
     */
    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception
    {
        super.tearDown();
    }

    /**
     * Changes the comments and the viewed flag after creation, updates, and re-reads by primary
     * key to show both reached the database.
     */
    public void testUpdate() throws Exception
    {
        TestSite site = new TestSite();
        TestBib tb = new TestBib();
        try
        {
            setup.trackAdds();
            setup.add(site);
            setup.add(tb, site);

            // Eleven positional arguments: the site ID first, the bib ID third, comments fifth and
            // viewed false seventh, with the rest null here.
            BibWishListVO value = BibWishListVO.getInstance(site.getSiteID(),
                    null, tb.getBibID(), null, "These are comments", null,
                    false, null, null, null, null);
            BibWishList wishList = BibWishList.create(value);
            wishList.setComments("another comment");
            wishList.setViewed(true);
            // update returns the entity to keep using, so wishList is reassigned before its key is
            // read.
            wishList = EJBHelper.update(wishList);

            // re-read it
            wishList = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
            assertEquals("Comments", "another comment", wishList.getComments());
            assertTrue("Viewed", wishList.isViewed());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    // A wish list entry with no bib carries its own title, author and ISBN.
    public void testCreateWithoutBib() throws Exception
    {
        TestSite site = new TestSite();
        try
        {
            setup.trackAdds();
            setup.add(site);

            // With a null bib ID the requested fields describe the entry; as the assertions below
            // show, "abc" in the eighth place is the title, "123" in the tenth is the ISBN and
            // "ME" in the eleventh is the author.
            BibWishListVO value = BibWishListVO.getInstance(site.getSiteID(),
                    null, null, null, "These are comments", null, false, "abc",
                    null, "123", "ME");
            BibWishList wishList = BibWishList.create(value);
            wishList.setComments("another comment");
            wishList = EJBHelper.update(wishList);

            // re-read it
            wishList = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
            assertEquals("Comments", "another comment", wishList.getComments());
            assertEquals("title", "abc", wishList.getRequestedTitle());
            // The sort key is expected to be the title in upper case, e.g. "abc" becomes "ABC",
            // and after the change "xyz" becomes "XYZ".
            assertEquals("titleSortable", "ABC",
                    wishList.getRequestedTitleSortKey());
            assertEquals("AUTHOER", "ME", wishList.getRequestedAuthor());
            assertEquals("isbn", "123", wishList.getRequestedISBN());

            // change values
            wishList.setRequestedTitle("xyz");
            wishList.setRequestedAuthor("EM");
            wishList.setRequestedISBN("321");
            wishList = EJBHelper.update(wishList);

            // re-read it
            wishList = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
            assertEquals("Comments", "another comment", wishList.getComments());
            assertEquals("title", "xyz", wishList.getRequestedTitle());
            assertEquals("titleSortable", "XYZ",
                    wishList.getRequestedTitleSortKey());
            assertEquals("AUTHOER", "EM", wishList.getRequestedAuthor());
            assertEquals("isbn", "321", wishList.getRequestedISBN());

            // Setting all three requested fields to null must clear them and the derived title
            // sort key as well.
            wishList.setRequestedTitle(null);
            wishList.setRequestedAuthor(null);
            wishList.setRequestedISBN(null);
            wishList = EJBHelper.update(wishList);

            // re-read it
            wishList = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
            assertEquals("Comments", "another comment", wishList.getComments());
            assertNull("title", wishList.getRequestedTitle());
            assertNull("titleSortable", wishList.getRequestedTitleSortKey());
            assertNull("AUTHOER", wishList.getRequestedAuthor());
            assertNull("isbn", wishList.getRequestedISBN());

        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Adding a wish list entry for a patron should create a patron archive.
     * 
     * @throws Exception
     */
    public void testInsertingReviewCreatesPatronArchive() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            // The same SQL string runs before and after the wish list entry is added, so the
            // change from 0 to 1 comes only from that insert.
            String sql = "SELECT count(*) FROM PatronArchive WHERE patronID = "
                    + patron.getPatronID();
            Connection conn = setup.getConnection();
            long count = DbUtil.getQueryCount(conn, sql);
            assertEquals("Should have no patron archive... yet", 0, count);

            // now, create a wish list entry for the patron
            TestBibWishList wishList = TestBibWishList.getInstance(bib.getBibID(),
                    patron.getPatronID());
            // Adding the entry tied to the patron is the step expected to create the archive row.
            setup.add(wishList);

            count = DbUtil.getQueryCount(conn, sql);
            assertEquals("Should have one patron archive now", 1, count);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Builds a separate site so it can be deleted; its wish list entry must go with it, and the
     * finder must then throw FinderException.
     */
    public void testWishListsDeletedWhenSiteRemoved() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestSite site2 = new TestSite();
            setup.add(site2);
            TestBib bib = new TestBib();
            setup.add(bib, site2);

            TestBibWishList wishList = TestBibWishList.getInstance(bib.getBibID());
            setup.add(wishList, site2);

            BibWishList wl = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
            assertEquals("Could not find bib review", wishList.getBibID(), wl.getBibID());

            // remove the site
            EntityTestSetup.remove(site2);
            // The BibWishList entity cache is invalidated after the site is removed, so the entity
            // loaded before the removal cannot satisfy the lookup that must now fail.
            EJBHelper.invalidateEntityCache(BibWishList.class);

            // Only FinderException counts as success; any other exception propagates and fails the
            // test.
            try
            {
                wl = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
                fail("Bib WishList should have been removed when site was removed");
            }
            catch (FinderException fe)
            {
                // yup, it was removed... good.
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Removes the bib through its BibMaster entity and expects the wish list entry to be deleted
     * along with it.
     */
    public void testWishListsDeletedWhenBibRemoved() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            TestBibWishList wishList = TestBibWishList.getInstance(bib.getBibID());
            setup.add(wishList);

            BibWishList wl = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
            assertEquals("Could not find bib review", wishList.getBibID(), wl.getBibID());

            // kill the bib
            BibMaster bm = BibMaster.findByPrimaryKey(bib.getBibID());
            bm.remove();

            try
            {
                wl = BibWishList.findByPrimaryKey(wishList.getBibWishListID());
                fail("Bib WishList should have been removed when bib was removed");
            }
            catch (FinderException fe)
            {
                // yup, it was removed... good.
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Two entries go to the setup's default site and one to a library-only site, so the finder
     * must return 2 for the first site and 1 for the second.
     */
    public void testFindBySiteID() throws Exception
    {

        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            TestBib bib2 = new TestBib();
            setup.add(bib);
            setup.add(bib2);
            // make lists for this site

            TestSiteLibrary tsl = new TestSiteLibrary("Library Only Site");
            setup.add(tsl);

            TestBibWishList wishList1 = TestBibWishList.getInstance(bib.getBibID());
            TestBibWishList wishList2 = TestBibWishList.getInstance(bib.getBibID());
            // setup.add without a site puts these entries at setup.getSiteID(), the site queried
            // first.
            setup.add(wishList1);
            setup.add(wishList2);

            TestBibWishList wishListForTSL = TestBibWishList.getInstance(bib2.getBibID());
            setup.add(wishListForTSL, tsl);

            Collection<BibWishList> coll = BibWishList.findBySiteID(setup.getSiteID());

            // Expects exactly 2, so the default site must hold no other wish list entries.
            assertEquals("wrong number of wish list items", 2, coll.size());

            coll = BibWishList.findBySiteID(tsl.getSiteID());

            assertEquals("wrong number of wish list items", 1, coll.size());

            assertEquals("Wrong bibID for this wish list item", bib2.getBibID(),
                    coll.iterator().next().getBibID());

        }
        finally
        {
            // be sure to get rid of test data
            setup.removeAdds();
        }

    }

    /**
     * Filters on both site and bib: bib ends up with one entry at each site and bib2 with one at
     * the default site, so each query for bib returns 1.
     */
    public void testFindBySiteIDAndBibID() throws Exception
    {

        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            TestBib bib2 = new TestBib();
            setup.add(bib);
            setup.add(bib2);
            Collection<BibWishList> coll = BibWishList.findBySiteIDAndBibID(
                    setup.getSiteID(), bib.getBibID());

            // Nothing has been added for bib yet, so the finder is expected to return an empty
            // collection rather than throw.
            assertEquals("wrong number of wish list items", 0, coll.size());

            TestSiteLibrary tsl = new TestSiteLibrary("Library Only Site");
            setup.add(tsl);

            TestBibWishList wishList1 = TestBibWishList.getInstance(bib.getBibID());
            TestBibWishList wishList2 = TestBibWishList.getInstance(bib2.getBibID());
            setup.add(wishList1);
            setup.add(wishList2);

            TestBibWishList wishListForTSL = TestBibWishList.getInstance(bib.getBibID());
            setup.add(wishListForTSL, tsl);

            coll = BibWishList.findBySiteIDAndBibID(setup.getSiteID(),
                    bib.getBibID());

            // wishList2 is for bib2, so only wishList1 matches the default site and bib.
            assertEquals("wrong number of wish list items", 1, coll.size());

            coll = BibWishList.findBySiteIDAndBibID(tsl.getSiteID(),
                    bib.getBibID());

            assertEquals("wrong number of wish list items", 1, coll.size());

            assertEquals("Wrong bibID for this wish list item", bib.getBibID(),
                    coll.iterator().next().getBibID());

        }
        finally
        {
            // be sure to get rid of test data
            setup.removeAdds();
        }

    }

    /**
     * Runs this test case.
     */
    public static void main(String[] args) throws Exception
    {
        // Hands this class name to DestinyTestRunner so the tests can be run directly.
        String testCaseName[] = { BibWishListTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Suite for unit testing.
     */
    public static Test suite()
    {
        // When test_type is set or the new suite has no tests, getSpecificTestMethods supplies
        // this class's test methods; the result is wrapped in an EntityTestSetup that is also kept
        // in the static field.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null
                || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(BibWishListTest.class);
        }
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
