/*
 * Tests VopacSearchHelper.getBacoForBibID against a live test database: given one bib, a site ID
 * and a result limit, which other bib IDs come back, and in what order. Most tests build patrons
 * and bibs with MARC heading tags through the shared static EntityTestSetup, record checkouts
 * through TestCircHelper, call the helper, and assert the size and order of the returned
 * List<Long>. Every test calls setup.trackAdds() inside a try and setup.removeAdds() in its
 * finally block, so cleanup runs even when an assertion or a setup step throws. suite() is the
 * only place the static setup is assigned, so it must run before any test.
 */
package com.lanvalix.fsc.destiny.entity.vopac;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test methods follow the JUnit 3 convention of public void methods whose names start with test,
 * and are run in the suite built by suite(). In the MARC 21 tags used throughout, 440 and 490 are
 * series statements, 600, 650 and 651 are personal-name, topical and geographic subject headings,
 * 100 and 111 are main entries, and 700 and 711 are added entries.
 */
public class VopacSearchHelperTest extends DestinyTestCase
{
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    
    /**
     * Shared fixture that supplies the site ID, the database connection, the site admin and
     * add/remove tracking for every test; it is null until suite() has run.
     */
    private static EntityTestSetup setup;

    /**
     * Constructors
     * 
     * @param Name_
     */
    public VopacSearchHelperTest(String Name_)
    {
        super(Name_);
    }

    /**
     * setup()
     * 
     * @throws Exception
     */
    @Override
    public void setUp() throws Exception
    {
        // Only delegates to the base class; each test creates its own data inside its try block
        // rather than here.
        super.setUp();
    }

    /**
     * teardown()
     */
    @Override
    public void tearDown() throws Exception
    {
        // Test data is not removed here but in each test's own finally block through
        // setup.removeAdds().
        super.tearDown();
    }

    /**
     * 
     * Excludes the given bib
     */
    public void testGetBACO_ExcludesBibPassedIn() throws Exception
    {
        // Builds the four-bib fixture that several later tests repeat. tbc[0] is the bib queried
        // for. Compared with tbc[0], tbc[1] shares the 440 "Series 1", the 600 and the 651 values,
        // while tbc[2] and tbc[3] share only the 600 value, and tbc[3] carries exactly the same
        // tags as tbc[2]. Only the result count is asserted here, not the order.
        try
        {
            // Starts the tracking that removeAdds in the finally block relies on; every setup.add
            // in this test comes after this call.
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            TestPatron p3 = TestPatron.getInstance();
            setup.add(p3, siteID);
            
            // createArray(4) gives four bib-and-copy pairs; tags are attached to each pair's
            // testBib before setup.add(tbc, siteID) stores the whole array, the order every test
            // in this class uses.
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4);
            // One BibMarc instance serves only as a factory for subfield tags; the same instance
            // builds tags for every bib in the array.
            BibMarc marc = new BibMarc();
            
            // Each createSubfieldTag call takes the tag number, two blank indicators, the subfield
            // code 'a' and the subfield text.
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            // Stores all four bibs and their copies at the setup site in one call, after all of
            // their tags are in place.
            setup.add(tbc, siteID);
            
            // Checkout counts in this test: tbc[0] twice (by p1 and p2), tbc[1] once, tbc[2] once,
            // tbc[3] not at all.
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p3.getPatronID());
            
            // The limit of 50 is far above the number of bibs, so it does not cut the result;
            // three results from four created bibs is what shows one bib is left out, and the test
            // name says it is the queried tbc[0].
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 3 copies", 3, bibCol.size());
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Once a bib has hit any critera it shows in the list only once.
     */
    public void testGetBACO_EachBibInListOnlyOnce() throws Exception
    {
        // All three bibs carry identical 440, 490 and 700 values, so tbc[1] and tbc[2] match
        // tbc[0] on every heading and differ only in checkout counts. tbc[1] is checked out three
        // times and tbc[2] twice, and each is still expected exactly once in the result.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            
            // Three bibs: tbc[0] is the queried bib and the other two are the only candidates.
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(3);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            setup.add(tbc, siteID);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            // The same patron p1 checks out tbc[1]'s copy twice, then p2 once, giving tbc[1] three
            // checkouts from two patrons.
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            
            // Queried for tbc[0]; with only two other bibs stored, a result of two means neither
            // repeats despite several checkouts each.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get each once", 2, bibCol.size());
            // tbc[1], with three checkouts, is expected ahead of tbc[2], with two.
            assertEquals("Expected to get each once", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("Expected to get each once", tbc[2].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Checkouts by patrons of another site are included.
     */
    public void testGetBACOIncludesBibsWithOffisteCheckouts() throws Exception
    {
        // Repeats the four-bib fixture at the setup site and adds a fifth bib, tbc4, whose tags
        // match tbc[2]'s and whose only checkout is by a patron belonging to a second site
        // library. The result is expected to hold four of the five bibs, with tbc[1] first and
        // tbc4 second, so tbc4's single off-site checkout places it ahead of tbc[2] (one local
        // checkout) and tbc[3] (none).
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            
            // A second site library; the off-site patron below is attached to it rather than to
            // siteID.
            TestSiteLibrary tsl2 = new TestSiteLibrary();
            setup.add(tsl2);
            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            TestPatron p3 = TestPatron.getInstance();
            // p3 is added without a site argument, unlike p1 and p2.
            setup.add(p3);
            
            TestPatron offsitePatron = TestPatron.getInstance();
            // This add overload takes the TestSiteLibrary object itself rather than a site ID.
            setup.add(offsitePatron, tsl2);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            setup.add(tbc, siteID);
            
            // tbc4 is stored by itself after the array, at the same site ID, so its bib sits at
            // the local site even though only an off-site patron borrows it.
            TestBibAndCopy tbc4 = new TestBibAndCopy();
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            setup.add(tbc4, siteID);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p3.getPatronID());
            
            // The off-site patron borrows tbc4 and also the queried bib tbc[0], so both bibs have
            // circulation from the other site.
            TestCircHelper.checkOutCopy(tbc4.getCopyID(), offsitePatron.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), offsitePatron.getPatronID());
            
            // Queried for tbc[0] at the first site with a limit of 50, well above the five bibs
            // present.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 4 copies", 4, bibCol.size());
            assertEquals("Expected Bib 2 back", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("Expected Bib 4 back", tbc4.getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * 
     * Make sure we only get _site_ bibs X of them
     */
    public void testGetBACORespectsSiteIDpassedIn() throws Exception
    {
        // Stores two bibs at the setup site, two more (tbc2) at a second site library, and tbc4 at
        // the setup site; all five carry only the 440 "Series 1" tag and p1 checks out each copy
        // once. Querying for tbc4 with a limit of 5 is expected to return exactly tbc[0] and
        // tbc[1]; the two tbc2 bibs share the series and have the same patron's checkouts but
        // belong to the other site. Since 5 exceeds the four other bibs, the count of 2 comes from
        // the site filter and not from the limit.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            
            TestSiteLibrary tsl2 = new TestSiteLibrary();
            setup.add(tsl2);
            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(2);
            // tbc2 is a second array whose bibs are stored at tsl2 rather than siteID.
            TestBibAndCopy[] tbc2 = TestBibAndCopy.createArray(2);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc2[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc2[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            
            setup.add(tbc, siteID);
            // Stores the second pair at the other site library.
            setup.add(tbc2, tsl2);
            
            TestBibAndCopy tbc4 = new TestBibAndCopy();
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            setup.add(tbc4, siteID);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p1.getPatronID());
            
            // The local patron p1 also borrows the other site's copies, so those bibs have
            // circulation linked to a local patron.
            TestCircHelper.checkOutCopy(tbc2[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc2[1].getCopyID(), p1.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc4.getCopyID(), p1.getPatronID());
            
            // The queried bib is tbc4 here, not tbc[0], so both tbc[0] and tbc[1] are candidates.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc4.getBibID(), siteID, 5);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            // The order of the two results is not asserted; each assertTrue accepts the expected
            // ID at either position 0 or position 1.
            assertTrue("Expected bibs only from our site back", tbc[1].getBibID().equals(bibCol.get(0)) || tbc[1].getBibID().equals(bibCol.get(1)));
            assertTrue("Expected bibs only from our site back", tbc[0].getBibID().equals(bibCol.get(0)) || tbc[0].getBibID().equals(bibCol.get(1)));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * 
     * Checkouts of library scoped site (district, media, etc)
     */
    public void testGetBACOIncludesOnlyLibraryBibs() throws Exception
    {
        // First builds a combined site (TestSite.createCombo_ALL) and a media site, then stores a
        // textbook bib and copy and an asset item at the combined site and a plain bib at the
        // media site, all borrowed by districtPatron. It then repeats the off-site test's five
        // bibs at the combined site's ID, and districtPatron also borrows tbc[0]. The assertions
        // expect the same count of four and the same leading pair, tbc[1] then tbc4, as the
        // off-site test, with these extra records in place.
        try
        {
            setup.trackAdds();
            
            // createCombo_ALL builds the combined site whose ID becomes siteID below; it and the
            // media site are both added through setup, so removeAdds covers them.
            TestSite allSite = TestSite.createCombo_ALL();
            TestSiteMedia mediaSite = new TestSiteMedia();
            
            setup.add(allSite);
            setup.add(mediaSite);
            
            TestPatron districtPatron = TestPatron.getInstance();
            // districtPatron is added without a site argument.
            setup.add(districtPatron);
            TestTextbookBibAndCopy txtBC = new TestTextbookBibAndCopy();
            TestAssetAndItem assetItem = new TestAssetAndItem();
            TestBibAndCopy mediaBC = new TestBibAndCopy();
            
            // The textbook bib and the asset item go to the combined site and the plain bib to the
            // media site.
            setup.add(txtBC, allSite);
            setup.add(assetItem, allSite);
            
            setup.add(mediaBC, mediaSite);
            // This checkOutCopy overload takes the test objects directly instead of copy and
            // patron IDs.
            TestCircHelper.checkOutCopy(txtBC, districtPatron);
            TestCircHelper.checkOutCopy(assetItem, districtPatron);
            TestCircHelper.checkOutCopy(mediaBC, districtPatron);
            
            TestSiteLibrary tsl2 = new TestSiteLibrary();
            setup.add(tsl2);
            
            // siteID here is the combined site's ID, not setup.getSiteID(), so p1 to p3 and all
            // bibs below belong to the combined site.
            Long siteID = allSite.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            TestPatron p3 = TestPatron.getInstance();
            setup.add(p3, siteID);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            setup.add(tbc, siteID);
            
            TestBibAndCopy tbc4 = new TestBibAndCopy();
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc4.testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            setup.add(tbc4, siteID);
            
            TestPatron offsitePatron = TestPatron.getInstance();
            setup.add(offsitePatron, tsl2);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            // districtPatron's checkout of tbc[0] lands on the queried bib itself, not on a
            // candidate.
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), districtPatron.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p3.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc4.getCopyID(), offsitePatron.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), offsitePatron.getPatronID());
            
            // Queried for tbc[0] at the combined site with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 4 copies", 4, bibCol.size());
            assertEquals("Expected Bib 2 back", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("Expected Bib 4 back", tbc4.getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * 
     * Once a bib has hit any critera it shows in the list only once.
     */
    public void testGetBACOReturnsDistinctBibsWhereCheckedOutMoreThanOnce() throws Exception
    {
        // Uses three tagged bibs from a four-element array; tbc[3] gets no added tags and no
        // checkouts. tbc[1] is borrowed twice by the same patron p2, and tbc[2] once by p3.
        // Exactly two results are expected with tbc[1] first, so two checkouts of one copy by one
        // patron still yield a single entry for that bib.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            TestPatron p3 = TestPatron.getInstance();
            setup.add(p3, siteID);
            
            // Four pairs are created but only indexes 0 to 2 get tags below; tbc[3] is stored with
            // whatever a plain TestBibAndCopy carries.
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            setup.add(tbc, siteID);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            // The same patron borrows the same copy twice; the assertions expect one entry for
            // tbc[1].
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p3.getPatronID());
            
            // Queried for tbc[0] at the setup site with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("Expected Bib 2 back", tbc[1].getBibID(), bibCol.get(0));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Once a bib has hit any critera it shows in the list only once.
     */
    public void testGetBACOReturnsDistinctBibsWhereMultipleHeadingsMatch() throws Exception
    {
        // Every bib carries the same tags, including two 440 tags, so each candidate matches
        // tbc[0] on several headings at once. The candidates differ only in checkouts: tbc[1] has
        // two (both by p2) and tbc[2] has one. Two results are expected, each bib once, with
        // tbc[1] first because of its extra checkout.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(3);
            BibMarc marc = new BibMarc();
            
            //2 Series and an author  Have 1 circ of bib 0
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            // A second 440 tag on the same bib, so the bib has two series headings that both match
            // the other bibs.
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "AuthorMatch"));
            
            //2 Series and an author  Have 2 circs of bib 1
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "AuthorMatch"));
            
            //2 Series and an author  Have 1 circ of bib 2
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "AuthorMatch"));
            
            setup.add(tbc, siteID);
            
            // tbc[0] is borrowed by p1 and p2; these checkouts are on the queried bib and do not
            // place it in the result.
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            // p2 borrows tbc[1] twice, which gives tbc[1] the higher count that the first-position
            // assertion below depends on.
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            
            // Queried for tbc[0] at the setup site with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back both, but only once", 2, bibCol.size());
            assertEquals("Expected Bib 1 back first - 2 circs", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("Expected Bib 2 back 2nd - 1 circ", tbc[2].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * 
     * Make sure we exclude deleted bibs
     */
    public void testGetBACOExcludesDeletedBibs() throws Exception
    {
        // siteID is read before the try, outside the tracked block; reading it does not add any
        // records.
        Long siteID = setup.getSiteID();
        
        // Builds the four-bib fixture, adds a checkout of tbc[3], then deletes tbc[3]'s bib
        // through TestBibHelper before querying. Of the three other bibs, tbc[3] is the one
        // expected to be missing, so two results are expected, with tbc[1] first. The deletion
        // happens after the checkout, so the removed bib still has circulation tied to it.
        try
        {
            setup.trackAdds();
            
            TestPatron p1 = TestPatron.getInstance();
            // Patrons here are added without a site argument.
            setup.add(p1);
            
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            
            TestPatron p3 = TestPatron.getInstance();
            setup.add(p3);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            // The array is stored without a site argument, while the query below uses
            // setup.getSiteID().
            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p3.getPatronID());
            
            // tbc[3] gets a checkout so that it would have circulation of its own before being
            // removed.
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID());
            
            //delete bib3
            TestBibHelper.removeBib(tbc[3].getBibID());
            
            // Queried for tbc[0] with a limit of 50, after tbc[3]'s bib has been removed.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("Expected Bib 2 back", tbc[1].getBibID(), bibCol.get(0));
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /*
     * 
     * Test that older baco is NOT returned
     */
    public void testGetBACOIncludesOnlyBibsCheckoutInThePastYear() throws Exception
    {
        // siteID is read before the try, outside the tracked block.
        Long siteID = setup.getSiteID();
        // Four bibs where tbc[3] now shares tbc[0]'s 700 value as well as the 600 value, while
        // tbc[2] shares only the 600 value. tbc[3]'s only checkout is backdated 900 days; the
        // other checkouts use the default overload. The expected order is tbc[1], tbc[3], tbc[2],
        // so tbc[3] still appears despite having no recent checkout, and it comes ahead of tbc[2],
        // which has one recent checkout but one fewer shared heading.
        try
        {
            setup.trackAdds();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            
            TestPatron p3 = TestPatron.getInstance();
            setup.add(p3);
            
            // createArray takes a second argument here as well as the count.
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4, 2);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            // This 700 value matches tbc[0]'s 700 value, unlike tbc[2]'s, which is otherwise
            // tag-for-tag the same as tbc[3].
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p3.getPatronID());
            
            // The two extra arguments are both 900 days before now, well outside the past year
            // named in the test name; every other checkout in this test uses the two-argument
            // overload.
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID(),
                                        TimestampHelper.addDaysToNow(-900),
                                        TimestampHelper.addDaysToNow(-900));
            
            // Queried for tbc[0] with a limit of 50, well above the three results expected.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 3 copies", 3, bibCol.size());
            assertEquals("Expected Bib 2 back", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("Expected Bib 4 back", tbc[3].getBibID(), bibCol.get(1));
            assertEquals("Expected Bib 3 back", tbc[2].getBibID(), bibCol.get(2));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Assert that result size expected is respected
     */
    public void testGetBACOReturnsCorrectNumberOfResults() throws Exception
    {
        // Checks that the last argument caps the result size. With a limit of 2 and three other
        // bibs present, tbc[1] (one checkout; shares the 440, 600 and 651 values) comes first and
        // tbc[2] (no checkout; shares the 600 and 700 values) second, while tbc[3], which carries
        // only the shared 700 tag, is cut off.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            // Patrons here are added without a site argument.
            setup.add(p1);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            TestPatron p3 = TestPatron.getInstance();
            setup.add(p3);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(4);
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            //fewer matching headings than the other bibs, so the limit cuts it off
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            // The array is stored without a site argument, while the query uses setup.getSiteID().
            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            // Only tbc[0] and tbc[1] are borrowed; tbc[2] reaches the result through shared
            // headings alone.
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            //Test the size of bibcol
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 2);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("BibID", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("BibID", tbc[2].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Add another bib to the mix and make sure it's not included
     */
    public void testGetBACOReturnsOnlyRelaventBibs() throws Exception
    {
        // Five pairs are created but only tbc[0], tbc[1] and tbc[3] receive heading tags; tbc[2]
        // and tbc[4] keep whatever a plain TestBibAndCopy carries. tbc[2] is borrowed yet is not
        // expected in the result. tbc[3] and tbc[1] each have one checkout; tbc[3] shares the 440,
        // 600 and 651 values with tbc[0] while tbc[1] shares only the 600 value, and tbc[3] is
        // expected first.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(5);
            // The author values given to tbc[0] and tbc[1] differ only in the case of one letter.
            tbc[0].setAuthor("Foobar McFoo");
            tbc[1].setAuthor("Foobar Mcfoo");
            
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            // Tags are attached to tbc[3] before tbc[1]; the index, not this order, is what the
            // assertions refer to.
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            // tbc[2] is borrowed but never got heading tags; the assertions expect it absent from
            // the result.
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());//skipped
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID());
            
            // Queried for tbc[0] with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("Expected to get back bib 3", tbc[3].getBibID(), bibCol.get(0));
            assertEquals("Expected to get back bib 1", tbc[1].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Assert that bigger matches get sorted first - use short headings
     */
    public void testGetBACOReturnsExpectedRelaventOrderUsesShortHeading() throws Exception
    {
        // Both tbc[0] and tbc[1] receive four author tags (700, 711, 100, 111) that share the same
        // 'a' value and differ in their second subfield. tbc[3] shares the 440, 600, 650 and 651
        // values with tbc[0] and has two checkouts; tbc[1] shares the 600 value and the four
        // author tags and has one checkout. tbc[1] is expected first and tbc[3] second, the
        // reverse of the next test, where no author tags are added.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            
            //Use an author code that's a short heading 
            char AUTHOR_CODES[] = new char[] { 'a', 'd' };
            String AUTHOR = "Something";
            
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(5);
            tbc[0].setAuthor("Foobar McFoo");
            tbc[1].setAuthor("Foobar Mcfoo");
            
            //Add 1 entry for all 4 author headings to bib 0
            tbc[0].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(700, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1945" }));
            tbc[0].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(711, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1946" }));
            tbc[0].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(100, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1947" }));
            tbc[0].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(111, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1948" }));

            // The BibMarc instance is created only here, after the static calls, since those need
            // no instance.
            BibMarc marc = new BibMarc();
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            
            //All 4 of the authors on bib 1.  They're Authors, so it should count for 1
            tbc[1].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(700, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1957" }));
            tbc[1].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(711, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1956" }));
            tbc[1].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(100, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1957" }));
            tbc[1].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(111, ' ', ' ', AUTHOR_CODES, new String[] { AUTHOR, "1958" }));

            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            
            // tbc[3] gets two checkouts to tbc[1]'s one, so the expected order does not follow
            // checkout count alone.
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID());
            
            // Queried for tbc[0] with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("Expected to get back bib 1", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("Expected to get back bib 3", tbc[3].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * 
     * Assert that bigger matches get sorted first
     */
    public void testGetBACOReturnsExpectedRelaventOrder() throws Exception
    {
        // Same layout as the relevance test above, except that tbc[3] also shares the 650 value
        // with tbc[0] and is borrowed twice. Traced against tbc[0]: tbc[3] shares four values
        // (440, 600, 650, 651) and has two checkouts; tbc[1] shares only the 600 value and has
        // one. tbc[3] is expected first, tbc[1] second, and tbc[2], borrowed but untagged, not at
        // all.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1, siteID);
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2, siteID);
            
            // tbc[2] and tbc[4] receive no heading tags in this test.
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(5);
            tbc[0].setAuthor("Foobar McFoo");
            tbc[1].setAuthor("Foobar Mcfoo");
            
            BibMarc marc = new BibMarc();
            
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series A"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series B"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Stinky Cheese"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Paris, FR"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 2"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(490, ' ', ' ', 'a', "Series C"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(650, ' ', ' ', 'a', "Bologna"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(651, ' ', ' ', 'a', "Cincinnatti, OH"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID());
            // The second checkout of tbc[3] gives it two to tbc[1]'s one.
            TestCircHelper.checkOutCopy(tbc[3].getCopyID(), p2.getPatronID());
            
            // Queried for tbc[0] with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("Expected to get back bib 3", tbc[3].getBibID(), bibCol.get(0));
            assertEquals("Expected to get back bib 1", tbc[1].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * 
     * Bibs whose copies are hidden from patrons are not suggested.
     */
    public void testGetSuggestedTitles_DoesNotReturnHiddenBibs() throws Exception
    {
        // The test objects are built before the try, but all database adds happen inside it, after
        // trackAdds.
        TestPatron p1 = TestPatron.getInstance();
        TestPatron p2 = TestPatron.getInstance();
        TestBibAndCopy tbc = new TestBibAndCopy();
        TestBibAndCopy suggestedBib = new TestBibAndCopy();
        TestCircType hidden = TestCircType.getInstance();
        // Sets up one queried bib and one candidate that shares the 440 tag and has two checkouts,
        // but whose copy uses a circ type flagged as hidden from patrons. An empty list, not null,
        // is expected, since the hidden candidate is the only other bib.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            
            setup.add(p1, siteID);
            setup.add(p2, siteID);
            
            // The hide flag is set before the circ type is stored.
            hidden.setHideFromPatron(true);
            setup.add(hidden);
            
            // getCircTypeID is read only after setup.add(hidden), and suggestedBib is stored after
            // receiving it.
            suggestedBib.setCircTypeID(hidden.getCircTypeID());
            
            BibMarc marc = new BibMarc();
            tbc.testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            suggestedBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(440, ' ', ' ', 'a', "Series 1"));
            setup.add(tbc);
            setup.add(suggestedBib);
            
            TestCircHelper.checkOutCopy(tbc.getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc.getCopyID(), p2.getPatronID());
            // The candidate's two checkouts would otherwise give it circulation to be ranked on;
            // the expected empty result shows they do not bring it in.
            TestCircHelper.checkOutCopy(suggestedBib.getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(suggestedBib.getCopyID(), p2.getPatronID());
            
            // Queried for tbc with a limit of 50; only suggestedBib shares a heading with it.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc.getBibID(), siteID, 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("only hidden copies, nothing should come back", 0, bibCol.size());
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Include non-checked out bibs with correct heading level
     */
    public void testGetSuggestedTitles_IncludesBibsWithoutCheckoutsWithMatchingHeadings() throws Exception
    {
        // Three bibs that share only the 440 tag and have no checkouts at all. Two results are
        // expected, tbc[2] then tbc[1], so bibs are suggested on shared headings alone, without
        // any circulation.
        TestBibAndCopy[] tbc = TestBibAndCopy.createArray(3, 2);
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            
            // Every pair, including the queried tbc[0], gets the same single series tag.
            for (TestBibAndCopy bibCopy : tbc)
            {
                bibCopy.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'a', "Series 1"));
            }
            
            setup.add(tbc);
            
            // Queried for tbc[0] with a limit of 50; no checkouts exist in this test.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back - force the SQL to run, were getting exception", bibCol);
            assertEquals("The bib list should be empty", 2, bibCol.size());
            assertEquals("BibID", tbc[2].getBibID(), bibCol.get(0));
            assertEquals("BibID", tbc[1].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Include non-checked out bibs, sorted by the number of matching headings
     */
    public void testGetSuggestedTitles_IncludesBibsWithoutCheckoutsWithMatchingHeadings_SortsByHeadingCount() throws Exception
    {
        // Like the test above, three unborrowed bibs share the 440 tag, but tbc[0] and tbc[1] also
        // share a 600 tag. Against tbc[0], tbc[1] now shares two headings and tbc[2] one, and
        // tbc[1] is expected first, the reverse of the order above, where both shared only one
        // heading.
        TestBibAndCopy[] tbc = TestBibAndCopy.createArray(3, 2);
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            
            for (TestBibAndCopy bibCopy : tbc)
            {
                bibCopy.testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(440, ' ', ' ', 'a', "Series 1"));
            }
            
            // The extra shared 600 tag is what separates tbc[1] from tbc[2] in this test.
            tbc[0].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, ' ', ' ', 'a', "Subject 1"));
            tbc[1].testBib.addSubfieldTagToList(BibMarc.createNewSubFieldTag(600, ' ', ' ', 'a', "Subject 1"));
            
            setup.add(tbc);
            
            // Queried for tbc[0] with a limit of 50.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 50);
            
            assertNotNull("We should get something back - force the SQL to run, were getting exception", bibCol);
            assertEquals("The bib list should be empty", 2, bibCol.size());
            assertEquals("BibID", tbc[1].getBibID(), bibCol.get(0));
            assertEquals("BibID", tbc[2].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Handle bibs w/o headings, should return nothing
     */
    public void testGetSuggestedTitles_IgnoresBibWithoutHeadings() throws Exception
    {
        TestBibAndCopy tbc = new TestBibAndCopy();
        // The connection is obtained before the try and is used for the DELETE statement below.
        Connection conn = setup.getConnection();
        // Stores one bib, has the site admin borrow its copy, then deletes every BibHeadings row
        // for that bib with plain SQL. With no headings left the query is expected to return an
        // empty list, not null.
        try
        {
            setup.trackAdds();
            
            Long siteID = setup.getSiteID();
            
            setup.add(tbc);
            
            // The borrower here is the site admin from the setup rather than a TestPatron.
            TestCircHelper.checkOutCopy(tbc, setup.getSiteAdmin());
            
            //Clear out all the headings
            DbUtil.executeUpdate(conn, "DELETE FROM BibHeadings WHERE BibID=" + tbc.getBibID());
            
            // The DELETE above runs after the add and the checkout, so any heading rows those
            // steps wrote are gone before this query.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc.getBibID(), siteID, 50);
            
            assertNotNull("We should get something back - force the SQL to run, were getting exception", bibCol);
            assertEquals("The bib list should be empty", 0, bibCol.size());
            
        }
        finally
        {
            setup.removeAdds();
        }
        
    }
    
    /**
     * 
     * The query can be replaced through a system property
     */
    public void testGetBACO_UsesSystemProperty() throws Exception
    {
        // Stores a system property holding replacement SQL and expects the helper to run it in
        // place of its own query. No bibs exist in this test, so the one row holding 99 can come
        // only from the replacement statement.
        try
        {
            setup.trackAdds();
            //the replacement query takes the same three parameters
            String sql = "Select 99 as BibID WHERE ? = ? AND 1 = ?";
            
            // The property name is the key the helper reads; the value is the full SQL text.
            TestSystemProperty newSQL = new TestSystemProperty("PROPERTY_BACO_FOR_BIBID_SQL_STRING", sql);
            
            setup.add(newSQL);
            
            // Bib ID 1 and site ID 1 are passed, and no such records are created by this test.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), new Long(1), new Long(1), 50);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 1 row", 1, bibCol.size());
            // The BibID column is expected back as a Long, matching the List<Long> element type.
            assertEquals("Expected the number 99", new Long(99), bibCol.get(0));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * 
     * Verify the number of headings checked is limited by a system property
     */
    public void testGetBACOLimitsToTopHeadingsMatchesBySystemProperty() throws Exception
    {
        // siteID is read before the try, outside the tracked block.
        Long siteID = setup.getSiteID();
        // Five bibs each carry the same 600 value; tbc[3] and tbc[4] also share tbc[0]'s 700
        // value, while tbc[1] and tbc[2] have different 700 values. tbc[1] and tbc[2] have four
        // checkouts each; tbc[3] and tbc[4] have none. With a limit of 3 the first query expects
        // tbc[2], tbc[1], tbc[4]. After PROPERTY_BACO_TOP_X_HEADINGS is set to 2, the same query
        // expects only tbc[4] and tbc[3], two results under a limit of 3.
        try
        {
            setup.trackAdds();
            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            
            TestPatron p2 = TestPatron.getInstance();
            setup.add(p2);
            
            // createArray is again called with a second argument alongside the count of five.
            TestBibAndCopy[] tbc = TestBibAndCopy.createArray(5, 2);
            
            BibMarc marc = new BibMarc();
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[0].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[1].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Else Here"));
            
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[2].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Really Else Here"));
            
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[3].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            tbc[4].testBib.addSubfieldTagToList(marc.createSubfieldTag(600, ' ', ' ', 'a', "Foobar McFoo"));
            tbc[4].testBib.addSubfieldTagToList(marc.createSubfieldTag(700, ' ', ' ', 'a', "Something Here"));
            
            setup.add(tbc);
            
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(tbc[0].getCopyID(), p2.getPatronID());
            
            // Four checkouts each for tbc[1] and tbc[2], by the same patron, against none for
            // tbc[3] and tbc[4].
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[1].getCopyID(), p2.getPatronID());
            
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            TestCircHelper.checkOutCopy(tbc[2].getCopyID(), p2.getPatronID());
            
            // First query, run before the property exists; the limit of 3 leaves tbc[3] out.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 3);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 3 copies", 3, bibCol.size());
            assertEquals("BibID", tbc[2].getBibID(), bibCol.get(0));
            assertEquals("BibID", tbc[1].getBibID(), bibCol.get(1));
            assertEquals("BibID", tbc[4].getBibID(), bibCol.get(2));
            
            // The cast passes a long value rather than the String form used for the SQL property
            // above; the property is added through setup inside the tracked block.
            TestSystemProperty topHeadingsProp = new TestSystemProperty("PROPERTY_BACO_TOP_X_HEADINGS", (long) 2);
            setup.add(topHeadingsProp);
            
            // Same call and arguments as before; only the newly stored property differs between
            // the two queries.
            bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), tbc[0].getBibID(), siteID, 3);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("BibID", tbc[4].getBibID(), bibCol.get(0));
            assertEquals("BibID", tbc[3].getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Three bibs share the same author and series, set through setAuthor and the testBib's series
     * field rather than through tags, and differ in title. The queried bnc1 is borrowed once, bnc2
     * once plus five in-library scans, and bnc3 twice. bnc3 is expected first and bnc2 second:
     * counting bnc2's scans would give it six events to bnc3's two, so the expected order matches
     * checkouts only, one against two.
     */
    public void testGetBacoForBibIDExcludesInLibraryCircs() throws Exception
    {
        Long siteID = setup.getSiteID();
        try
        {
            setup.trackAdds();
            
            TestBibAndCopy bnc1 = new TestBibAndCopy();
            bnc1.setTitle("XXX");
            bnc1.setAuthor("Li, Li");
            // The series is set directly on the public field of the test bib, not through a MARC
            // tag.
            bnc1.getTestBib().series = "RAWR n Stuff";
            setup.add(bnc1);
            
            TestBibAndCopy bnc2 = new TestBibAndCopy();
            bnc2.setTitle("AAA");
            bnc2.setAuthor("Li, Li");
            bnc2.getTestBib().series = "RAWR n Stuff";
            setup.add(bnc2);
            
            TestBibAndCopy bnc3 = new TestBibAndCopy();
            bnc3.setTitle("DDD");
            bnc3.setAuthor("Li, Li");
            bnc3.getTestBib().series = "RAWR n Stuff";
            setup.add(bnc3);
            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            
            TestCircHelper.checkOutCopy(bnc1.getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(bnc2.getCopyID(), p1.getPatronID());
            
            // FORCE all "in-library" checkouts
            for (int i = 0; i < 5; i++)
            {
                TestCircHelper.scanCopyForInLibraryUse(bnc2.getCopyID());
            }
            
            TestCircHelper.checkOutCopy(bnc3.getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(bnc3.getCopyID(), p1.getPatronID());
            
            // flush the pending audit records
            setup.flushAllPendingAuditRecords();
            
            // Queried for bnc1 with a limit of 5, above the two candidates present.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), bnc1.getBibID(), siteID, 5);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("BibID", bnc3.getBibID(), bibCol.get(0));
            assertEquals("BibID", bnc2.getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Same three bibs as the in-library test, but bnc2's extra events are five renewals by p1
     * instead of scans. bnc3, with two checkouts, is expected ahead of bnc2, with one checkout and
     * five renewals, so the expected order matches counting only the checkouts, one against two.
     */
    public void testGetBacoForBibIDExcludesRenewalsCircs() throws Exception
    {
        Long siteID = setup.getSiteID();
        try
        {
            setup.trackAdds();
            
            TestBibAndCopy bnc1 = new TestBibAndCopy();
            bnc1.setTitle("XXX");
            bnc1.setAuthor("Li, Li");
            // Author and series are again set through the test objects' own setters and field, not
            // through tags.
            bnc1.getTestBib().series = "RAWR n Stuff";
            setup.add(bnc1);
            
            TestBibAndCopy bnc2 = new TestBibAndCopy();
            bnc2.setTitle("AAA");
            bnc2.setAuthor("Li, Li");
            bnc2.getTestBib().series = "RAWR n Stuff";
            setup.add(bnc2);
            
            TestBibAndCopy bnc3 = new TestBibAndCopy();
            bnc3.setTitle("DDD");
            bnc3.setAuthor("Li, Li");
            bnc3.getTestBib().series = "RAWR n Stuff";
            setup.add(bnc3);
            
            TestPatron p1 = TestPatron.getInstance();
            setup.add(p1);
            
            TestCircHelper.checkOutCopy(bnc1.getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(bnc2.getCopyID(), p1.getPatronID());
            
            // FORCE all "renewal" checkouts
            for (int i = 0; i < 5; i++)
            {
                // Each renewal passes a due time one week ahead and a renewal time of now, on
                // bnc2's copy for the same patron that borrowed it.
                TestCircHelper.renewCopy(bnc2.getCopyID(), p1.getPatronID(), TimestampHelper.getNextWeek(), TimestampHelper.getNow());
            }
            
            TestCircHelper.checkOutCopy(bnc3.getCopyID(), p1.getPatronID());
            TestCircHelper.checkOutCopy(bnc3.getCopyID(), p1.getPatronID());
            
            // flush the pending audit records
            setup.flushAllPendingAuditRecords();
            
            // Queried for bnc1 with a limit of 5.
            List<Long> bibCol = VopacSearchHelper.getBacoForBibID(setup.getConnection(), bnc1.getBibID(), siteID, 5);
            
            assertNotNull("We should get something back", bibCol);
            assertEquals("Expected to get back 2 copies", 2, bibCol.size());
            assertEquals("BibID", bnc3.getBibID(), bibCol.get(0));
            assertEquals("BibID", bnc2.getBibID(), bibCol.get(1));
            
        }
        finally
        {
            setup.removeAdds();
        }
        
    }
    
    /**
     * junit test-case starter
     * 
     * @param args
     */
    public static void main(String[] args)
    {
        // Sets up logging through DestinyConfigurator from the util.log4j package before any test
        // runs.
        DestinyConfigurator.configure();
        // The runner receives only this class's fully qualified name as its argument.
        String[] testCaseName =
        { VopacSearchHelperTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }
    
    public static Test suite()
    {
        // Reads the test_type system property; a non-null value is one of three ways into the
        // branch below.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        
        // A TestSuite created just above starts empty, so countTestCases() is 0 and the third test
        // holds; the branch therefore runs whether or not test_type is set.
        if (
          (testType != null)||
          (newSuite == null)||
          (newSuite.countTestCases() < 1)
        )
        {
          // The suite is replaced by what getSpecificTestMethods returns for this class.
          newSuite = getSpecificTestMethods(VopacSearchHelperTest.class);
        }
        
        // Wraps the suite in EntityTestSetup and stores it in the static field, the only
        // assignment of setup; every test reads its site, connection and tracking from this
        // object.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
    
}
