/*
 * Exercises the top-patron ranking that TopPatronCacheFacade.loadTopPatron returns against real
 * entity data. Each test starts add tracking on the shared EntityTestSetup and creates patrons and
 * copies. It records circulations through TestCircHelper and fills a TopPatronPK with a day
 * window, site, grade level, patron type descriptions and, in one test, an inactive flag. It then
 * checks the returned LongLongLookup rows, each a patron ID with a count, in descending count
 * order. setUp and tearDown clear the loadTopPatron method cache, each test deletes its tracked
 * rows in a finally block, and suite() must run first because it builds the static setup that
 * setUp reads the site ID from.
 */
package com.lanvalix.fsc.destiny.entity.ejb3;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestFine;
import com.lanvalix.fsc.destiny.entity.data.TestHoldCopy;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestPatronHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.lookup.LongLongLookup;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit 3 test case. JUnit builds one instance per test method, so state shared across tests has
 * to live in static fields such as setup.
 */
public final class TopPatronTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Site that the tests create their patrons and copies on by default. It is refreshed from the
     * shared setup in setUp, so every query targets the same site the data was added to.
     */
    private Long                  siteID = null;
    /**
     * Shared fixture created in suite(). It is static so that the instance wrapping the suite is
     * reachable from every test-case instance. It stays null until suite() runs, and setUp would
     * then fail on getSiteID.
     */
    private static EntityTestSetup   setup = null;
    /**
     * Facade under test. It is looked up again before each test, so no instance carries over from
     * one test to the next.
     */
    TopPatronCacheFacade          facade = null;



    /**
     * JUnit 3 names each instance after the test method it is built to run.
     */
    public TopPatronTest(String name)
    {
        super(name);
    }



    protected void setUp() throws Exception
    {
        super.setUp();

        siteID = setup.getSiteID();
        // Clears cached loadTopPatron results before the test. Without this, a key equal to one
        // used by an earlier test could hand back that test's counts instead of querying the new
        // data.
        EJBHelper.invalidateMethodCache("TopPatronCacheFacadeBean.loadTopPatron");
        // Looked up by bean class and cast to the facade interface that the tests call.
        facade = (TopPatronCacheFacade) EJBFactory.lookup(TopPatronCacheFacadeBean.class);
    }



    protected void tearDown()
        throws Exception
    {
        // Deletes audit and archive records produced by the test's checkouts, renewals and patron
        // removals. This runs before the cache is cleared and before the base teardown.
        EntityTestSetup.removeAllAuditAndArchiveRecords();
        // Clears the cache again, so results loaded during this test cannot answer a later test's
        // equal key.
        EJBHelper.invalidateMethodCache("TopPatronCacheFacadeBean.loadTopPatron");
        // Base teardown runs last, after this class's own cleanup.
        super.tearDown();
    }

    /**
     * Collects the description of every patron type found for the site, in the order findBySiteID
     * yields them. Passing this full list makes the type filter admit every type, which is how the
     * tests ask for no type limit. A site without types gives an empty list.
     */
    private List<String> generatePatronTypesForSite(Long siteID){
        List<String> result = new ArrayList<String>();
        Iterator<PatronType> itr = PatronType.findBySiteID(siteID).iterator();
        while(itr.hasNext()){
            result.add(itr.next().getPatronTypeDescription());
        }
        return result;
    }


    /**
     * Baseline with default limiters: a 30-day window, all grade levels and every type of the
     * site. The patrons get 6, 3 and 1 checkouts, so the rows must come back as patrons[0]=6,
     * patrons[1]=3, patrons[2]=1. This shows the ranking is by count, descending, and mixes
     * faculty and student patrons.
     */
    public void testFindSpecifiedTopCirculatingPatronsWithDefaultLimiterValues()
    throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(3);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(10);
        TopPatronPK           patronPK = new TopPatronPK();

        try
        {
            // Starts recording added rows, so the finally block's removeAdds can delete them even
            // when an assertion fails midway.
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[1].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[2].setPatronTypeID(setup.getPatronTypeIDStudent());

            // Types are set on the test objects before they are added, so the stored patrons carry
            // them.
            setup.add(patrons);
            setup.add(books);

            // Each checkout counts as one circulation. Ten distinct copies keep each patron's
            // count independent of the others.
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());

            // Window in days back from now. Thirty days easily covers checkouts made moments ago.
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            // allGradeLevels is the grade value these tests use to mean no grade filter.
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);
            patronPK.siteID = siteID;

            // Each returned row is a LongLongLookup: getLongID is the patron ID and getLongVal the
            // circulation count.
            List patronCountList = facade.loadTopPatron(patronPK);

            // Three patrons circulated, so three rows. Patrons with no circulation in the window
            // get no row, as the other tests also show.
            assertEquals("Should have found 3 records.", 3, patronCountList.size());

            //First patron should have 6 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //Second patron should have 3 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(3),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
            //Third patron should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                           ((LongLongLookup) patronCountList.get(2)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Builds a second site with its own patron and copies. Only patrons of the queried site may
     * appear, yet a default-site patron's checkout of a copy held at the other site still counts
     * toward that patron.
     */
    public void testFindTopPatronsReturnsDataForPatronsBelongingToOurSiteOnly()
    throws Exception
    {
        try
        {
            setup.trackAdds();

            //create a second site
            TestSite site = new TestSite();
            // The second site has to exist before the patron and copies below are attached to it.
            setup.add(site);

            //create some patrons on the default site
            TestPatron[]              patrons = TestPatron.createArray(3);
            setup.add(patrons);

            //create some books on the default site
            TestBibAndCopy[]          books = TestBibAndCopy.createArray(10);
            setup.add(books);

            //create a patron on the second site
            TestPatron otherDude = TestPatron.getInstance();
            // otherDude belongs to the second site only. Its three checkouts below must not
            // produce a row.
            setup.add(otherDude, site);

            TestBibAndCopy otherBib = new TestBibAndCopy();
            // A bib and copy held at the second site, checked out only by otherDude.
            setup.add(otherBib, site);

            // A new copy of books[0]'s bib, placed at the second site. It is the cross-site copy
            // that patrons[2] checks out at the end.
            TestCopy copy = new TestCopy(books[0].testBib,0);
            setup.add(copy, site);

            //check out some of the books, making sure that the patrons
            //are split across sites
            //first patron will have 6 circs
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            //2nd patron will have 3 circs
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            //3rd patron will have 2 circs, one of them on a copy from the other site
            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());
            // These three checkouts by the other site's patron, one of them on a default-site
            // copy, are what the site filter has to exclude. The result must still hold exactly
            // three rows.
            TestCircHelper.checkOutCopy(otherBib.getCopyID(), otherDude.getPatronID());
            TestCircHelper.checkOutCopy( copy.getCopyID(),    otherDude.getPatronID());
            TestCircHelper.checkOutCopy(books[0].getCopyID(), otherDude.getPatronID());
            // Gives patrons[2] a second circulation: 1 from books[9] plus 1 from the other site's
            // copy = 2, which the third row must show.
            TestCircHelper.checkOutCopy(copy.getCopyID(), patrons[2].getPatronID());

            TopPatronPK patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            // If the site filter leaked, otherDude would appear with 3 circulations, tied with
            // patrons[1], and the row count would pass three.
            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 3 records.", 3, patronCountList.size());

            //first patron should have 6 checkouts
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );
            //second patron should have 3 checkouts
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(3),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
            //third patron should have 2 checkouts
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(2),
                                                                           ((LongLongLookup) patronCountList.get(2)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Shows that loadTopPatron answers from a cache that matches TopPatronPK by value rather than
     * by instance. A new key with equal fields gets the stale result back until
     * invalidateMethodCache is called with that key.
     */
    public void testFindTopPatronsCachesData() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestPatron[] patrons = TestPatron.createArray(3);
            setup.add(patrons);
            TestBibAndCopy[] books = TestBibAndCopy.createArray(10);
            setup.add(books);

            //first patron should have 6 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            TopPatronPK patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            // The first load sees only patrons[0] with 6 checkouts and stores this one-row result.
            List patronCountList = facade.loadTopPatron(patronPK);
            assertEquals("Should have found 1 records.", 1, patronCountList.size());
            Assert.assertEquals("Wrong patron ID returned.", patrons[0].getPatronID(), ((LongLongLookup) patronCountList.get(0)).getLongID());
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6), ((LongLongLookup) patronCountList.get(0)).getLongVal());

            // add new circulations
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());

            // this should return old cached value
            patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 1 records.", 1, patronCountList.size());

            // invalidate cache
            EJBHelper.invalidateMethodCache("TopPatronCacheFacadeBean.loadTopPatron", patronPK);

            // A third key, equal to the one just invalidated. It must miss the cache and trigger a
            // real load.
            patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            // this should return new loaded value
            patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 3 records.", 3, patronCountList.size());
            //first patron should have 6 checkouts
            Assert.assertEquals("Wrong patron ID returned.", patrons[0].getPatronID(),
                                ((LongLongLookup)patronCountList.get(0)).getLongID());
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                 ((LongLongLookup)patronCountList.get(0)).getLongVal());
            //Second patron should have 3 checkouts.
            Assert.assertEquals("Wrong patron ID returned.", patrons[1].getPatronID(),
                                ((LongLongLookup) patronCountList.get(1)).getLongID());
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(3),
                                ((LongLongLookup) patronCountList.get(1)).getLongVal());
            //Third patron should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.", patrons[2].getPatronID(),
                                ((LongLongLookup) patronCountList.get(2)).getLongID());
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                ((LongLongLookup) patronCountList.get(2)).getLongVal());
        }
        finally
        {
            setup.removeAdds();
        }

    }


    /**
     * Restricts patronTypeDescriptions to the single description "Faculty". The student
     * patrons[2], with 1 checkout, drops out, leaving patrons[0]=6 and patrons[1]=3.
     */
    public void testFindSpecifiedTopCirculatingPatronsWithSpecifiedPatronType()
    throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(3);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(10);
        TopPatronPK           patronPK = new TopPatronPK();

        try
        {
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[1].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[2].setPatronTypeID(setup.getPatronTypeIDStudent());

            setup.add(patrons);
            setup.add(books);

            //first patronf should have 6 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            //second patron should have 3 checkouts
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            //third patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());

            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            List<String> l = new ArrayList<String>();
            // The filter works on description text, so this depends on the setup's faculty type
            // being described exactly as "Faculty".
            l.add("Faculty");
            patronPK.patronTypeDescriptions = l;

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 2 records.", 2, patronCountList.size());

            //First patron should have 6 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //Second should have 3 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(3),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Filters by grade level. patrons[0] and patrons[2] share grade0 and patrons[1] has grade1, so
     * the rows must be patrons[0]=6 then patrons[2]=1, crossing both patron types.
     */
    public void testFindSpecifiedTopCirculatingPatronsWithSpecifiedGradeLevel()
        throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(3);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(10);
        TopPatronPK           patronPK = new TopPatronPK();

        // Random 30-character grades keep any other patron on the site from matching the filter by
        // chance.
        String grade0 = RandomHelper.getChars(30);
        String grade1 = RandomHelper.getChars(30);

        try
        {
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[0].setGradeLevel(grade0);
            patrons[1].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[1].setGradeLevel(grade1);
            patrons[2].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[2].setGradeLevel(grade0);

            setup.add(patrons);
            setup.add(books);

            //first patronf should have 6 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            //second patron should have 3 checkouts
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            //third patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());

            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            // The key carries the grade as a sort key built by StringHelper.makeSortKey with
            // argument 90, not as the raw string. The test expects that form to match patrons
            // whose grade was set to grade0.
            patronPK.gradeLevel = StringHelper.makeSortKey(grade0, 90);
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 2 records.", 2, patronCountList.size());

            //First patron should have 6 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //Second should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Gives the three patrons status 0, 1 and 2 and turns includeInactive off. The assertions
     * expect only patrons[1], status 1 with 3 checkouts, to be left out, leaving patrons[0]=6 and
     * patrons[2]=1.
     */
    public void testFindSpecifiedTopCirculatingPatronsWithSpecifiedStatii ()
        throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(3);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(10);
        TopPatronPK           patronPK = new TopPatronPK();

        try
        {
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[0].setStatus(0);

            patrons[1].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[1].setStatus(1);

            patrons[2].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[2].setStatus(2);

            setup.add(patrons);
            setup.add(books);

            //first patron should have 6 checkouts.
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            //Second patron should have 3 checkouts
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            //Third patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());

            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);
            // Only this test sets includeInactive. The others leave TopPatronPK's own value in
            // place.
            patronPK.includeInactive = false;

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 2 records.", 2, patronCountList.size());

            //First patron should have 6 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //Third patron should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Checks the day window. Six checkouts made now count, while four dated three days back fall
     * outside a two-day window, so only patrons[0]=6 comes back.
     */
    public void testFindSpecifiedTopCirculatingPatronsRespectsDateLimitations()
            throws Exception
    {
        try
        {
            setup.trackAdds();

            TestPatron[] patrons = TestPatron.createArray(3);
            setup.add(patrons);

            TestBibAndCopy[] books = TestBibAndCopy.createArray(10);
            setup.add(books);

            //check out first patron 6 books today - those should count
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            //check out 2nd  and 3rd patron 3 and 1 books 3 days ago -
            //those should not count because of date filtering
            //create data for dates
            Timestamp DATE_DUE = TimestampHelper.addDaysToNow(7, true);
            Timestamp THREE_DAYS_AGO = TimestampHelper.addDaysToNow(-3, true);


            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID(), DATE_DUE, THREE_DAYS_AGO);
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID(), DATE_DUE, THREE_DAYS_AGO);
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID(), DATE_DUE, THREE_DAYS_AGO);

            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID(), DATE_DUE, THREE_DAYS_AGO);

            TopPatronPK patronPK = new TopPatronPK();
            // A two-day window: three days ago lies outside it, so patrons[1] and patrons[2] have
            // no counted circulations and no row.
            patronPK.pastNumberOfDays = new Long(2);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 1 records.", 1, patronCountList.size());

            //first patron should have 6 checkouts
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                           ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Combines a two-day window, grade0 and the "Faculty" type. patrons[1] is a student with
     * grade1, dated two days back, so it fails several filters at once. patrons[2] is faculty with
     * grade0, dated yesterday and inside the window, so the rows must be patrons[0]=6 then
     * patrons[2]=1.
     */
    public void testFindSpecifiedTopCirculatingPatronsAllParametersSpecified ()
        throws Exception
    {
        String grade0 = RandomHelper.getChars(30);
        String grade1 = RandomHelper.getChars(30);

        try
        {
            setup.trackAdds();

            TestPatron[] patrons = TestPatron.createArray(3);
            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[0].setGradeLevel(grade0);
            patrons[1].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[1].setGradeLevel(grade1);
            patrons[2].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[2].setGradeLevel(grade0);

            setup.add(patrons);

            TestBibAndCopy[] books = TestBibAndCopy.createArray(10);
            setup.add(books);

            //first patron should have 6 checkouts.
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            Timestamp DATE_DUE = TimestampHelper.addDaysToNow(7, true);
            // Two days back sits at the edge of the two-day window. patrons[1] is excluded by type
            // and grade anyway, so the result does not depend on how that edge is treated.
            Timestamp TWO_DAYS_AGO = TimestampHelper.addDaysToNow(-2, true);
            Timestamp YESTERDAY = TimestampHelper.addDaysToNow(-1, true);

            //second patron should have 3 checkouts
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID(), DATE_DUE, TWO_DAYS_AGO);
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID(), DATE_DUE, TWO_DAYS_AGO);
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID(), DATE_DUE, TWO_DAYS_AGO);

            //third patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID(), DATE_DUE, YESTERDAY);

            TopPatronPK patronPK = new TopPatronPK();
            // Same two-day limit as the date test, now applied together with the grade and type
            // filters.
            patronPK.pastNumberOfDays = new Long(2);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = StringHelper.makeSortKey(grade0, 90);
            List<String> l = new ArrayList<String>();
            l.add("Faculty");
            patronPK.patronTypeDescriptions = l;

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 2 records.", 2, patronCountList.size());

            //First patron should have 6 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //Second should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Removes patrons[0] (5 checkouts) and patrons[2] (4 checkouts) after their circulations
     * exist. The ranking must drop them, leaving patrons[3]=5, patrons[1]=4 and patrons[4]=1.
     * patrons[5] never circulates, so it has no row.
     */
    public void testFindSpecifiedTopCirculatingPatronsWithDeletedPatrons()
        throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(6);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(5);

        try
        {
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[1].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[2].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[3].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[4].setPatronTypeID(setup.getPatronTypeIDFaculty());

            setup.add(patrons);
            setup.add(books);

            //first patronf should have 5 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());

            //second patron should have 4 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[1].getPatronID());

            //third patron should have 4 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[2].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[2].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[2].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[2].getPatronID());

            //fourth patron should have 5 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[3].getPatronID());

            //fifth patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[4].getPatronID());

            // Removal comes after the checkouts, so the circulations were recorded while the
            // patrons still existed.
            TestPatronHelper.removePatron(patrons[0]);
            TestPatronHelper.removePatron(patrons[2]);

            TopPatronPK patronPK = new TopPatronPK();
            // Every checkout here is made now, so a two-day window includes all of them.
            patronPK.pastNumberOfDays = new Long(2);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 3 records.", 3, patronCountList.size());

            //Fourth patron should have 5 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[3].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(5),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //Second should have 4 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(4),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );

            //Fifth should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[4].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    public void testFindSpecifiedTopCirculatingPatronsForLibraryCirculationsOnly()
            throws Exception
    {
        try
        {
            setup.trackAdds();

            TestPatron[] patrons = TestPatron.createArray(3);
            setup.add(patrons);

            TestBibAndCopy[] books = TestBibAndCopy.createArray(10);
            setup.add(books);

            //book for textbook circ
            TestTextbookBibAndCopy tb = new TestTextbookBibAndCopy();
            setup.add(tb);

            //first patron should have 6 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[5].getCopyID(), patrons[0].getPatronID());

            //second patron should have 3 checkouts
            TestCircHelper.checkOutCopy(books[6].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[7].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[8].getCopyID(), patrons[1].getPatronID());

            //third patron should have 1 checkouts
            TestCircHelper.checkOutCopy(books[9].getCopyID(), patrons[2].getPatronID());
            //textbook circ - should not count
            TestCircHelper.checkOutCopy(tb.getCopyID(), patrons[2].getPatronID());


            TopPatronPK patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 3 records.", 3, patronCountList.size());

            //first patron should have 6 checkouts
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                           ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(6),
                                                                           ((LongLongLookup) patronCountList.get(0)).getLongVal() );
            //second patron should have 3 checkouts
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(3),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
             //third pattron should have 1 circs - textbook circ does not count
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                           ((LongLongLookup) patronCountList.get(2)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Creates 55 patrons: the first 50 get two checkouts each and the last 5 get one. Exactly 50
     * rows must come back, all with count 2, so the result is capped at 50 and the cap cuts off
     * the lower counts.
     */
    public void testFindSpecifiedTopCirculatingPatronsReturnsMaximumNumber()
        throws Exception
    {
        TestPatron [] patrons = TestPatron.createArray(   55, 1);
        TestBibAndCopy[] bib  = TestBibAndCopy.createArray(2);
        try
        {
            setup.trackAdds();

            setup.add( patrons );
            setup.add( bib     );

            // Two copies are enough, because the same copies pass from patron to patron, and each
            // call adds one circulation for the named patron.
            for (int i = 0; i < 50; i++)
            {
                TestCircHelper.checkOutCopy(bib[0].getCopyID(), patrons[i].getPatronID());
                TestCircHelper.checkOutCopy(bib[1].getCopyID(), patrons[i].getPatronID());
            }
            for (int i = 50; i < 55; i++)
            {
                TestCircHelper.checkOutCopy(bib[0].getCopyID(), patrons[i].getPatronID());
            }

            TopPatronPK patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(2);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 50 records.", 50, patronCountList.size());

            // Every row ties at 2, so checking patrons[i] at position i relies on the query's tie
            // order lining up with the order in which the patrons were created.
            for (int i = 0; i < patronCountList.size(); i++)
            {
                Assert.assertEquals("Wrong patron ID returned.",               patrons[i].getPatronID(),
                                                                              ((LongLongLookup) patronCountList.get(i)).getLongID() );
                Assert.assertEquals("Wrong patron circulation count returned.", new Long(2),
                                                                              ((LongLongLookup) patronCountList.get(i)).getLongVal() );

            }
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Counts tie in pairs: 5 and 5, 4 and 4, 1 and 1. The expected order puts the later array
     * entry first within each tie: patrons[3] before [0], [2] before [1], [5] before [4].
     */
    public void testFindSpecifiedTopCirculatingPatronsWithPatronsHavingSameNumberOfCirculations()
        throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(6, 2);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(5);

        try
        {
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[1].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[2].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[3].setPatronTypeID(setup.getPatronTypeIDStudent());
            patrons[4].setPatronTypeID(setup.getPatronTypeIDFaculty());
            patrons[5].setPatronTypeID(setup.getPatronTypeIDFaculty());

            setup.add(patrons);
            setup.add(books);

            //first patron should have 5 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[0].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[0].getPatronID());

            //Second patron should have 4 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[1].getPatronID());

            //Third patron should have 4 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[2].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[2].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[2].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[2].getPatronID());

            //Fourth patron should have 5 checkouts
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[3].getCopyID(), patrons[3].getPatronID());
            TestCircHelper.checkOutCopy(books[4].getCopyID(), patrons[3].getPatronID());

            //Fifth patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[4].getPatronID());

            //Sixth patron should have 1 checkout
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[5].getPatronID());

            // All checkouts are made now, so the two-day window counts every one of them.
            TopPatronPK patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(2);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            List patronCountList = facade.loadTopPatron(patronPK);

            // All six patrons circulate and none is removed or filtered, so six rows come back.
            // The deleted-patron test uses the same counts for five of these patrons but drops two
            // of them.
            assertEquals("Should have found 6 records.", 6, patronCountList.size());

            //Fourth patron should have 5 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[3].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(5),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );

            //First patron should have 5 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(5),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );

            //Third patron should have 4 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[2].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(4),
                                                                          ((LongLongLookup) patronCountList.get(2)).getLongVal() );

            //Second patron should have 4 checkouts.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(3)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(4),
                                                                          ((LongLongLookup) patronCountList.get(3)).getLongVal() );
            //Sixth patron should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[5].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(4)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                          ((LongLongLookup) patronCountList.get(4)).getLongVal() );

            //Fifth patron should have 1 checkout.
            Assert.assertEquals("Wrong patron ID returned.",               patrons[4].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(5)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(1),
                                                                          ((LongLongLookup) patronCountList.get(5)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * Only checkouts and renewals count. patrons[1] has 2 checkouts plus 1 renewal = 3, and
     * patrons[0] has 1 checkout plus 1 renewal = 2. Check-ins, pending holds and fines add
     * nothing, so patrons[2], who has only fines, gets no row.
     */
    public void testFindTopCirculatingPatronsCountsCorrectTransactionTypes()
        throws Exception
    {
        TestPatron[]              patrons = TestPatron.createArray(3);
        TestBibAndCopy[]          books = TestBibAndCopy.createArray(5);
        // Three fines with the given amounts, tied to patrons[2] below. Because patrons[2] must
        // not appear, the amounts play no part in the ranking.
        TestFine[]                fine = TestFine.createArray( 3, new long[]{500,1000,1500} );

        try
        {
            setup.trackAdds();

            patrons[0].setPatronTypeID(setup.getPatronTypeIDFaculty());

            setup.add(patrons);
            setup.add(books);

            //first patron checks out 1 book
            TestCircHelper.checkOutCopy(books[0].getCopyID(), patrons[0].getPatronID());
            //second patron checks out 2
            TestCircHelper.checkOutCopy(books[1].getCopyID(), patrons[1].getPatronID());
            TestCircHelper.checkOutCopy(books[2].getCopyID(), patrons[1].getPatronID());
            //each of the patrons renews 1
            TestCircHelper.renewCopy(books[0].getCopyID(), patrons[0].getPatronID(), TimestampHelper.getNextWeek(), TimestampHelper.getNow());
            TestCircHelper.renewCopy(books[1].getCopyID(), patrons[1].getPatronID(), TimestampHelper.getNextWeek(), TimestampHelper.getNow());
            //check-ins do not count
            TestCircHelper.checkInCopy(books[3].getCopyID());
            TestCircHelper.checkInCopy(books[1].getCopyID());
            TestCircHelper.checkInCopy(books[1].getCopyID());
            //2nd patron puts holds - holds do not count
            TestHoldCopy.createPending(patrons[1], books[2]);
            TestHoldCopy.createPending(patrons[1], books[3]);
            TestHoldCopy.createPending(patrons[1], books[4]);

            //3rd patron has 3 fines
            fine[0].setPatron(patrons[2]);
            fine[1].setPatron(patrons[2]);
            fine[2].setPatron(patrons[2]);
            // Fines are added for the default site after their patron is set, so they are tracked
            // and removed with the other rows.
            setup.add(fine, siteID);

            //load the top patrons
            TopPatronPK patronPK = new TopPatronPK();
            patronPK.pastNumberOfDays = new Long(2);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            patronPK.patronTypeDescriptions = generatePatronTypesForSite(siteID);

            // Result order must be patrons[1]=3 then patrons[0]=2. The renewal is what separates
            // this from a count of checkouts alone, which would give 2 and 1.
            List patronCountList = facade.loadTopPatron(patronPK);

            //only two will make this list
            assertEquals("Should have found 2 records.", 2, patronCountList.size());

            //second patron has maximum of 3 - 2 checkouts, one renew
            Assert.assertEquals("Wrong patron ID returned.",               patrons[1].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(3),
                                                                          ((LongLongLookup) patronCountList.get(0)).getLongVal() );
            //1st patron has 2 - one checkouts and one renew
            Assert.assertEquals("Wrong patron ID returned.",               patrons[0].getPatronID(),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongID() );
            Assert.assertEquals("Wrong patron circulation count returned.", new Long(2),
                                                                          ((LongLongLookup) patronCountList.get(1)).getLongVal() );
        }
        finally
        {
            setup.removeAdds();
        }
    }


    /**
     * A faculty patron checks out a copy and is then switched to the student type. Querying
     * "Faculty" must return nothing, so the ranking follows the patron's current type rather than
     * the type held when the circulation happened.
     */
    public void testPatronCircsWithOnePatronTypeThenChangesPatronType()
        throws Exception
    {
        TestPatron        patron = TestPatron.getInstance();
        TestBibAndCopy    book   = new TestBibAndCopy();
        TopPatronPK patronPK = new TopPatronPK();

        try
        {
            setup.trackAdds();

            patron.setPatronTypeID(setup.getPatronTypeIDFaculty());
            setup.add(patron);
            setup.add(book);


            //create some circs for patron while they were faculty

            TestCircHelper.checkOutCopy(book.getCopyID(), patron.getPatronID());

            // Loads the patron's record for this site, which is where the patron type is changed
            // below.
            SitePatron sp = SitePatron.findByPrimaryKey(setup.getSiteID(), patron.getPatronID());

            //change them from faculty to student
            sp.setPatronTypeID(setup.getPatronTypeStudent());
            // The update result replaces sp. The change has to be stored before loadTopPatron
            // runs, or the query would still see the faculty type.
            sp = EJBHelper.update(sp);

            //try to get the list of top patrons  - should not have circ because this patron changed
            //patron type since circ was created
            patronPK.pastNumberOfDays = new Long(30);
            patronPK.siteID = siteID;
            patronPK.gradeLevel = "allGradeLevels";
            List<String> l = new ArrayList<String>();
            l.add("Faculty");
            patronPK.patronTypeDescriptions = l;

            // The type list holds only "Faculty". After the change the patron is a student, so its
            // one checkout is not counted and no row comes back.
            List patronCountList = facade.loadTopPatron(patronPK);

            assertEquals("Should have found 0 records.", 0, patronCountList.size());
        }
        finally
        {
            setup.removeAdds();
        }
    }




    /**
     * Runs this class on its own through DestinyTestRunner.
     */
    public static void main(String[] args) throws Exception
    {
        String[] testCaseName = {TopPatronTest.class.getName()};
        //set property to enable leftover data detection
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Builds the suite and wraps it in a new EntityTestSetup, storing that in the static setup
     * field the tests read.
     */
    public static Test suite()
    {
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();

        // A newly created TestSuite holds no tests, so countTestCases() is 0 and this branch is
        // taken whether or not test_type is set. The tests then come from getSpecificTestMethods.
        if(testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = getSpecificTestMethods(TopPatronTest.class);
        }

        // Wrapping puts EntityTestSetup around the whole suite. The static reference is how setUp
        // and the tests reach the site ID and patron-type IDs.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }



}
