package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.lucenehelper.SearchResults;

/**
 * Tests for keyword searches, including how they are limited by awards, call
 * number ranges, site types, and sites.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase
{

    /**
     * Shared by every test in this class; each test undoes its own adds through trackAdds and
     * removeAdds.
     */
    private static EntityTestSetup setup = null;

    private MarcKeyword mkRemote;

    /**
     * The library searched in testLimitSearchOnAwards, used together with the "my library" site
     * type.
     */
    private Long siteID;

    /**
     * Tests limiting the keyword search by site type, award group and name,
     * and reading program level.
     *
     * @throws Exception
     */
    public void testLimitSearchOnAwards()
            throws Exception
    {
        TestAwards awards = new TestAwards();
        String ISBN1 = RandomHelper.getISBN();
        TestBib[] bibs = TestBib.createArray(5);
        try
        {
            // This must run before the first add so that every record created here is recorded and
            // later removed by removeAdds.
            setup.trackAdds();
            // The searches below read the keyword index, so indexing is switched on before any
            // record is added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            for (int x = 0; x < bibs.length; x++)
            {
                // Every title contains "Red", so the unrestricted search finds all five.
                bibs[x].setTitle("Red Title " + x);
            }
            // Two bibs share one ISBN so that a single ISBN-based award or quiz matches two
            // records.
            bibs[1].isbn = ISBN1;
            bibs[3].isbn = ISBN1;

            setup.add(bibs);
            // This award is tied to the ISBN rather than to a bib, so it reaches both bibs[1] and
            // bibs[3], which share ISBN1.
            awards.addAward("Test Group", "Test Name", new ISBN(ISBN1));
            awards.addAward("Test Group", "Some Other Award", bibs[0]);
            // Same award name but a different group. nameID is looked up under "Test Group", so
            // the name limit never counts bibs[2]; it is found only when no award limit is set.
            awards.addAward("Some Other Group", "Test Name", bibs[2]);

            setup.add(awards);

            Long groupID = awards.getAwardGroupID("Test Group");

            Long nameID = awards.getAwardNameID("Test Group", "Test Name");

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Red";
            queryData.searchType1 = 0;
            // Limits the search to the single library in siteID, so the baseline count covers only
            // the bibs added here.
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(5, hits.getPrimaryKeys().size());

            queryData.awardGroupID = groupID;
            queryData.awardNameID = nameID;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Group plus name keeps only the two ISBN1 bibs.
            assertEquals(2, hits.getPrimaryKeys().size());

            queryData.awardNameID = null;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // With only the group set, bibs[0] joins through its "Some Other Award" entry, so 2 +
            // 1 = 3.
            assertEquals(3, hits.getPrimaryKeys().size());

            queryData.awardGroupID = null;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Clearing both limits must bring back all five "Red" titles, which shows the earlier
            // limits leave nothing behind on the query.
            assertEquals(5, hits.getPrimaryKeys().size());

            // The quiz is keyed by ISBN1, so only bibs[1] and bibs[3] can meet the reading program
            // limit below.
            TestQuiz quiz = TestQuiz.makeFABQuiz(1l, "234", 110l, 5l, null, null, null, new StandardNumber[] {new ISBN(ISBN1)});
            setup.add(quiz);

            // awardNameID is still null here, so the group limit admits bibs[0], bibs[1] and
            // bibs[3]. The level range then drops bibs[0], which has no quiz, leaving 2.
            queryData.awardGroupID = groupID;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = 5L;
            queryData.readingProgramLevelTo = 15L;

            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(2, hits.getPrimaryKeys().size());
        }
        finally
        {
            // This runs in finally so that records from a failed assertion are still removed and
            // do not show up in later tests' searches.
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have both call number from and to and you
     * restrict by site type.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTypeFromAndTo()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(site1, bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // All three copies go to site1, whose type is st1, so the site-type limit keeps every
            // copy and only the call number range filters. st2 and site2 hold no copies.
            TestCopyHelper.addCopy(site1, bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();
            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Only 410 falls between 400 and 500; 310 is below the range and 510 is above it.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number from and you restrict by
     * site type.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTypeFrom()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(site1, bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // All copies are on site1, so with the site type limited to st1 only the lower bound
            // filters.
            TestCopyHelper.addCopy(site1, bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();
            queryData.setCallNumberRangeFrom("400");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // With only a lower bound, 410 and 510 pass and 310 is left out.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number to and you restrict by
     * site type.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTypeTo()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(site1, bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1, bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // All copies are on site1, so with the site type limited to st1 only the upper bound
            // filters.
            TestCopyHelper.addCopy(site1, bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteTypeID = st1.getSiteTypeID();
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // With only an upper bound, 310 and 410 pass and 510 is left out.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have both call number from and to and you
     * restrict by site.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteFromAndTo()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            // The copies go to the setup site rather than site1 so that they match
            // queryData.siteID below. The site types and sites made above hold no copies in this
            // test.
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();
            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // 410 is the only call number inside 400 to 500 on the searched site.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number from and you restrict by
     * site.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteFrom()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            // The copies go to the setup site, the same one the query limits on, so only the lower
            // bound filters.
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();
            queryData.setCallNumberRangeFrom("400");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // The lower bound alone keeps 410 and 510.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number to and you restrict by
     * site.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberSiteTo()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            // The copies go to the setup site, the same one the query limits on, so only the upper
            // bound filters.
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(setup.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            TestCopyHelper.addCopy(setup.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = setup.getSiteID();
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // The upper bound alone keeps 310 and 410.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertTrue("expected bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have both call number from and to and you
     * restrict by district.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberDistrictFromAndTo()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add bibs
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // The copies sit on three different sites: the setup site, site1 and site2. The
            // district search has to span all of them, so only the call number range decides the
            // result.
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            // District scope with all site types covers every site that holds a copy.
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            queryData.setCallNumberRangeFrom("400");
            queryData.setCallNumberRangeTo("500");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Only the 410 copy on the setup site falls in range, even though the district search
            // reaches all three sites.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertFalse("Did not expect bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * Makes sure searches work if you have call number from and you restrict by
     * district.
     *
     * @throws Exception
     */
    public void testLimitSearchOnCallNumberDistrictFrom()
            throws Exception
    {
        try
        {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add bibs
            TestBib bib = new TestBib("Fred Jones");
            setup.add(bib);

            TestBib bib2 = new TestBib("Fred Smith");
            setup.add(bib2);

            TestBib bib3 = new TestBib("Fred Walker");
            setup.add(bib3);

            TestSiteType st1 = TestSiteType.getInstance("Type 1",
                    30);
            setup.add(st1);
            TestSiteType st2 = TestSiteType.getInstance("Type 2",
                    35);
            setup.add(st2);

            TestSiteLibrary site1 = new TestSiteLibrary();
            site1.setSiteTypeID(st1.getSiteTypeID());
            setup.add(site1);
            TestSiteLibrary site2 = new TestSiteLibrary();
            site2.setSiteTypeID(st2.getSiteTypeID());
            setup.add(site2);

            // add copies
            TestCopy copy = new TestCopy();
            copy.setCallNumber("410");
            TestCopyHelper.addCopy(setup.getSiteID(), bib, copy);
            copy = new TestCopy();
            copy.setCallNumber("310");
            TestCopyHelper.addCopy(site1.getSiteID(), bib2, copy);
            copy = new TestCopy();
            copy.setCallNumber("510");
            // bibs[2] is on site2, which has the second site type, and is still expected. The
            // district search must not drop it by site type.
            TestCopyHelper.addCopy(site2.getSiteID(), bib3, copy);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            queryData.setCallNumberRangeFrom("400");
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // The lower bound keeps 410 on the setup site and 510 on site2; 310 on site1 is left
            // out.
            assertEquals(2, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]",
                    hits.getPrimaryKeys().contains(bib.getBibID()));
            assertFalse("Did not expect bibs[1]",
                    hits.getPrimaryKeys().contains(bib2.getBibID()));
            assertTrue("expected bibs[2]",
                    hits.getPrimaryKeys().contains(bib3.getBibID()));
        }
        finally
        {
            setup.removeAdds();
        }
    }
}
