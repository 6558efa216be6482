package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchTooComplexException;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.ArrayList;
import java.util.List;

public final class MarcKeywordTest extends EntityDestinyTestCase {

    private static EntityTestSetup setup = null;

    private MarcKeyword mkRemote;

    private Long siteID;

    /**
     * Three bibs, each with one copy on a different site; the search spans the district and all
     * library types, so only the call number range and the hidden circ type can exclude a bib.
     */
    public void testLimitSearchOnCallNumberDistrictToRespectsHidden() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib[] bibs = new TestBib[3];
            bibs[0] = new TestBib("Fred Jones");
            setup.add(bibs[0]);

            bibs[1] = new TestBib("Fred Smith");
            setup.add(bibs[1]);

            bibs[2] = new TestBib("Fred Walker");
            setup.add(bibs[2]);

            TestSiteType[] types = new TestSiteType[2];
            types[0] = TestSiteType.getInstance("Type 1", 30);
            setup.add(types[0]);

            types[1] = TestSiteType.getInstance("Type 2", 35);
            setup.add(types[1]);

            TestSiteLibrary[] sites = new TestSiteLibrary[2];
            sites[0] = new TestSiteLibrary();
            sites[0].setSiteTypeID(types[0].getSiteTypeID());
            setup.add(sites[0]);

            sites[1] = new TestSiteLibrary();
            sites[1].setSiteTypeID(types[1].getSiteTypeID());
            setup.add(sites[1]);

            // This circ type is hidden from patrons and only copies[0] uses it, so bibs[0] must be
            // dropped even though its call number 410 falls inside the range.
            TestCircType h = TestCircType.getInstance();
            h.setHideFromPatron(true);
            setup.add(h);

            TestCopy[] copies = new TestCopy[3];
            copies[0] = new TestCopy();
            copies[0].setCallNumber("410");
            copies[0].setCircTypeID(h.getCircTypeID());
            TestCopyHelper.addCopy(setup.getSiteID(), bibs[0], copies[0]);

            copies[1] = new TestCopy();
            copies[1].setCallNumber("310");
            TestCopyHelper.addCopy(sites[0].getSiteID(), bibs[1], copies[1]);

            copies[2] = new TestCopy();
            copies[2].setCallNumber("510");
            TestCopyHelper.addCopy(sites[1].getSiteID(), bibs[2], copies[2]);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Fred";
            queryData.searchType1 = 1;
            queryData.siteID = ConfigSiteSpecs.SITE_ID_MY_DISTRICT;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            // Only the upper bound is set, so 310 and 410 fall inside the range and 510 falls
            // above it; that leaves bibs[1] as the only hit.
            queryData.setCallNumberRangeTo("500");

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(1, hits.getPrimaryKeys().size());
            assertFalse("Did not expect bibs[0]", hits.getPrimaryKeys().contains(
                    bibs[0].getBibID()));
            assertTrue("expected bibs[1]", hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertFalse("Did not expect bibs[2]", hits.getPrimaryKeys().contains(
                    bibs[2].getBibID()));

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Five bibs, two of them moved off the default circ type. Filtering on the default alone gives
     * 3 hits (0, 1, 4); adding types[0] gives 4.
     */
    public void testLimitSearchOnCircTypes() throws Exception {
        TestBibAndCopy[] bibs = TestBibAndCopy.createArray(5);
        TestCircType[] types = TestCircType.createArray(2);
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(types);

            int x = 0;
            for (x = 0; x < bibs.length; x++) {
                bibs[x].setTitle("Red Title " + x);
            }

            // set some circTypes
            bibs[2].setCircTypeID(types[0].getCircTypeID());
            // types[1] is never put in the filter list, so bibs[3] stays out of both searches;
            // bibs[2] appears only once types[0] is added.
            bibs[3].setCircTypeID(types[1].getCircTypeID());

            setup.add(bibs);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "Red";
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            List circTypeIDs = new ArrayList();
            circTypeIDs.add(setup.getDefaultCircTypeID());
            queryData.circTypeIDs = circTypeIDs;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(3, hits.getPrimaryKeys().size());

            assertTrue("Expected bibs[0]", hits.getPrimaryKeys().contains(bibs[0].getBibID()));
            assertTrue("Expected bibs[1]", hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertTrue("Expected bibs[4]", hits.getPrimaryKeys().contains(bibs[4].getBibID()));

            // search with 2 circTypes
            circTypeIDs.add(types[0].getCircTypeID());
            // No reassignment is needed here: queryData.circTypeIDs holds the same list object, so
            // the add above widens the filter for this second search.
            hits = mkRemote.searchDocuments(queryData, 100, false);

            assertEquals(4, hits.getPrimaryKeys().size());
            assertTrue("Expected bibs[0]", hits.getPrimaryKeys().contains(bibs[0].getBibID()));
            assertTrue("Expected bibs[1]", hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertTrue("Expected bibs[4]", hits.getPrimaryKeys().contains(bibs[4].getBibID()));
            assertTrue("Expected bibs[2]", hits.getPrimaryKeys().contains(bibs[2].getBibID()));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * There are no assertions here. The test only checks that a search combining an award group ID
     * and a circ type ID completes without throwing, and neither ID is created by this test.
     */
    public void testLimitSearchOnMultipleCircTypesWithMultipleCopies() throws Exception {
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = "stuff";
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;
            queryData.awardGroupID = new Long(100);

            List circTypeIDs = new ArrayList();
            circTypeIDs.add(new Long(100));
            queryData.circTypeIDs = circTypeIDs;

            mkRemote.searchDocuments(queryData, 100, false);

        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Only one of the five copies gets the new circ type. The bib must still come back exactly
     * once, so a single matching copy is enough and extra copies do not add duplicate keys.
     */
    public void testLimitSearchOnCircTypesAndSomethingElse() throws Exception {
        TestBibAndCopies bib = TestBibAndCopies.create(5);
        TestCircType circType = TestCircType.getInstance();
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(circType);

            bib.copies[0].setCircTypeID(circType.getCircTypeID());

            setup.add(bib);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.search1 = bib.getTitle();
            queryData.searchType1 = 0;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = siteID;

            List circTypeIDs = new ArrayList();
            circTypeIDs.add(circType.getCircTypeID());
            queryData.circTypeIDs = circTypeIDs;

            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(1, hits.getPrimaryKeys().size());
            assertTrue("Expected bib", hits.getPrimaryKeys().contains(bib.getBibID()));

        } finally {
            setup.removeAdds();
        }

    }

    /**
     * An AR quiz and an RC quiz exist for the same ISBN. Search type 1 must find the bib, while
     * search type 2 is expected to find nothing on this site.
     */
    public void testSearchDocumentsAREnterprise() throws Exception {
        TestSite lib = new TestSite();
        lib.setAllowRPSSearch(Boolean.TRUE);
        lib.setAllowAREnterprise(Boolean.TRUE);
        lib.setUseAcceleratedReader(Boolean.TRUE);
        TestBib bib = new TestBib();
        TestQuiz quiz = TestQuiz.getInstance(1, new ISBN(bib
                .getIsbn()), false);
        quiz.setSiteID(new Long(0));
        TestQuiz rcQuiz = TestQuiz.getInstance(2, new ISBN(bib.getIsbn()),
                false);
        rcQuiz.setSiteID(new Long(0));
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // add a site and make its bib
            setup.add(lib);
            setup.add(bib, lib);

            // now once the bib is triggered this record should have ar scores
            setup.add(quiz);
            // add one for RC
            setup.add(rcQuiz);
            // This is a fixed one-second pause between adding the quizzes and the first search.
            // The first assertion depends on the quiz data being reflected by then.
            Thread.sleep(1000);

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "";
            queryData.searchType1 = 1;
            queryData.readingProgramSearchType = 1;
            queryData.readingProgramLevelFrom = quiz.getReadingLevel();
            queryData.readingProgramLevelTo = quiz.getReadingLevel();
            queryData.readingProgramPointValueFrom = quiz.getPoints();
            queryData.readingProgramPointValueTo = quiz.getPoints();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = lib.getSiteID();
            queryData.siteIDUser = lib.getSiteID();

            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("should get 1 ARE record", 1, hits.getPrimaryKeys().size());
            assertEquals(bib.getBibID(), hits.getPrimaryKeys().get(0));

            // now do the search by RC
            queryData.readingProgramSearchType = 2;
            queryData.readingProgramLevelFrom = rcQuiz.getReadingLevel();
            queryData.readingProgramLevelTo = rcQuiz.getReadingLevel();
            queryData.readingProgramPointValueFrom = rcQuiz.getPoints();
            queryData.readingProgramPointValueTo = rcQuiz.getPoints();
            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("should not get RC record", 0, hits.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Bibs 0 and 1 get level "A" and bib 2 gets "B". A..A gives 2 and A..B gives 3, so both ends
     * of the range are inclusive. Adding a title keyword cuts the results to 1, which shows the
     * level limit and the keyword are combined with AND.
     */
    public void testSearchDocuments_AdvancedSearchBasicFountasPinnellAreAnded() throws Exception {
        TestBib[] bib = TestBib.createArray(3);
        // This local variable hides the siteID field, so this test works on the setup's site.
        Long siteID = setup.getSiteID();
        AdvancedSearchQueryData queryData = null;
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // The random suffix gives this title a value the other bibs will not share. Only
            // bib[0] should match "freakin".
            bib[0].title = "freakin " + RandomHelper.getChars(7);
            bib[0].fountasPinnell = "A";
            // Bibs are added through the static addBib here rather than setup.add, so they are not
            // tracked; the finally block removes them with removeBibs instead of removeAdds.
            EntityTestSetup.addBib(siteID, bib[0]);

            bib[1].fountasPinnell = "A";
            EntityTestSetup.addBib(siteID, bib[1]);

            bib[2].fountasPinnell = "B";
            EntityTestSetup.addBib(siteID, bib[2]);

            queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "A";

            queryData.siteID = siteID;// site has the copies
            SearchResults results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(2, results.getPrimaryKeys().size());

            queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "B";

            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(3, results.getPrimaryKeys().size());

            queryData.search1 = "freakin";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "any";

            queryData.siteID = siteID;
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("should only find the one with a title match", 1, results
                    .getPrimaryKeys().size());

        } finally {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Only bib2 carries level "A" in its MARC, so the first search finds 1. The service record
     * added later matches bib by title, author and ISBN, which raises the count to 2.
     */
    public void testSearchDocuments_FountasPinnellServiceRecordsAreAdded() throws Exception {
        try {
            setup.trackAdds();
            // add a bib, make queryData to watch it only in the site's context

            TestConfigSite tcs = TestConfigSite.getCurrentSite(siteID);
            // The site must allow Fountas and Pinnell before searching; without this the service
            // record is not counted (see the NoServiceOnSite test).
            tcs.setAllowFountasAndPinnell(true);
            setup.add(tcs);

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib();
            setup.add(bib);
            // create a record with fountas in its MARC
            TestBib bib2 = new TestBib();
            bib2.fountasPinnell = "A";
            setup.add(bib2);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "A";
            // site stuff
            queryData.siteID = setup.getSiteID();
            queryData.siteIDUser = setup.getSiteID();

            SearchResults results = null;
            // search with only MARC records
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should have one result, fountas in MARC.", 1, results.getPrimaryKeys()
                    .size());

            // The ISBN, title and author are taken from bib so that the service record attaches to
            // that bib. Level "A" is what puts it inside the A..A query.
            TestFountas tf = TestFountas.makeFountas(bib.getTitle(), bib.getAuthor(), null, "A",
                    "NF", "2000", true, new StandardNumber[]{new ISBN(bib.getIsbn())});
            setup.add(tf);

            // we should now get a record from the service as well
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals(
                    "Should have two results, one from the service and one from the MARC", 2,
                    results.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * This is the same data as the test above, but the site flag is not set and siteIDUser is left
     * unset. The service record must not change the count from 1.
     */
    public void testSearchDocuments_FountasPinnellServiceRecordsAreAdded_NoServiceOnSite()
            throws Exception {
        try {
            setup.trackAdds();
            // add a bib, make queryData to watch it only in the site's context

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib = new TestBib();
            setup.add(bib);
            // create a record with fountas in its MARC
            TestBib bib2 = new TestBib();
            bib2.fountasPinnell = "A";
            setup.add(bib2);

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.fountasPinnellFrom = "A";
            queryData.fountasPinnellTo = "A";
            // site stuff
            queryData.siteID = setup.getSiteID();

            SearchResults results = null;
            // search with only MARC records
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should have one result, fountas in MARC.", 1, results.getPrimaryKeys()
                    .size());

            TestFountas tf = TestFountas.makeFountas(bib.getTitle(), bib.getAuthor(), null, "A",
                    "NF", "2000", true, new StandardNumber[]{new ISBN(bib.getIsbn())});
            setup.add(tf);

            // the site does not allow the service, so no record is added from it
            results = mkRemote.searchDocuments(queryData, 1000, true);
            assertEquals("Should have one result", 1, results.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Both bibs have "world" in the title and share an author. The order assertions check
     * positions 0 and 1, so "World of monkeys" must rank first.
     */
    public void testNewRelevanceSort_Title() throws Exception {
        TestBib[] bibs = TestBib.createArray(2);
        try {
            setup.trackAdds();
            // this should be second
            bibs[0].setTitle("Monkey world");
            bibs[0].setAuthor("Pemberton, Gus");

            // this should be first
            bibs[1].setTitle("World of monkeys");
            bibs[1].setAuthor("Pemberton, Gus");

            setup.add(bibs);

            // These tests index the bibs directly instead of turning on keyword indexing, so both
            // bibs must be indexed before the search.
            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());

            // word from the title
            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "world";
            query.basicSearch = true;
            query.searchType1 = 0;
            SearchResults results = mkRemote.searchDocuments(query, 10, false);
            assertEquals(2, results.getPrimaryKeys().size());
            assertEquals("World of monkeys should bubble to the top of the list", bibs[1]
                    .getBibID(), results.getPrimaryKeys().get(0));
            assertEquals("World of monkeys should not be on the bottom of the list", bibs[0]
                    .getBibID(), results.getPrimaryKeys().get(1));
        } finally {
            setup.removeAdds();
        }
    }

    public void testNewRelevanceSort_Author() throws Exception {
        assertTrue(
                "This order is no longer assured with Title relevancy changes, obsoleting test",
                true);
    }

    public void testNewRelevanceSort_Subject() throws Exception {
        assertTrue(
                "This order is no longer assured with Title relevancy changes, obsoleting test",
                true);
    }

    /**
     * Both words appear in bibs[0]'s title but only in bibs[1]'s author. A title match is expected
     * to outrank an author match.
     */
    public void testNewRelevanceSort_TitleBeforeAuthor() throws Exception {
        TestBib[] bibs = TestBib.createArray(2);
        try {
            setup.trackAdds();

            // this should be first, the match is in the title
            bibs[0].setTitle("Ned Harlow is cool");
            bibs[0].setAuthor("Pemberton, Gus");

            bibs[1].setTitle("I am not cool");
            bibs[1].setAuthor("Ned Harlow");

            setup.add(bibs);

            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "ned harlow";
            query.basicSearch = true;
            query.searchType1 = 0;
            SearchResults results = mkRemote.searchDocuments(query, 10, false);
            assertEquals(2, results.getPrimaryKeys().size());
            assertEquals("Ned Harlow (title) should bubble to the top of the list", bibs[0]
                    .getBibID(), results.getPrimaryKeys().get(0));
            assertEquals("Ned Harlow (title) should not be on the bottom of the list", bibs[1]
                    .getBibID(), results.getPrimaryKeys().get(1));

        } finally {
            setup.removeAdds();
        }
    }

    public void testNewRelevanceSort_AuthorBeforeSubject() throws Exception {
        TestBib[] bibs = TestBib.createArray(2);
        try {
            setup.trackAdds();

            // this should be second
            bibs[0].setAuthor("Pemberton, Gus");
            bibs[0].subject = "Ned Harlow";

            bibs[1].setAuthor("Ned Harlow");
            bibs[1].subject = "Pemberton, Gus";

            setup.add(bibs);

            KeywordUtil.indexMarc(bibs[0].getBibID());
            KeywordUtil.indexMarc(bibs[1].getBibID());

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            // The quotes make this a phrase search. The phrase sits in bibs[1]'s author and in
            // bibs[0]'s subject, and the author match must rank first.
            query.search1 = "\"ned harlow\"";
            query.basicSearch = true;
            query.searchType1 = 0;
            SearchResults results = mkRemote.searchDocuments(query, 10, false);
            assertEquals(2, results.getPrimaryKeys().size());
            assertEquals("Ned Harlow (author) should bubble to the top of the list", bibs[1]
                    .getBibID(), results.getPrimaryKeys().get(0));
            assertEquals("Ned Harlow (author) should not be on the bottom of the list", bibs[0]
                    .getBibID(), results.getPrimaryKeys().get(1));

        } finally {
            setup.removeAdds();
        }
    }

    public void testSearchDocumentsThrowsBadKeywordSearchExceptionOnSingleQuote() throws Exception {
        try {
            setup.trackAdds();
            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            // This has one opening double quote and no closing one, so the search must throw
            // rather than run.
            query.search1 = "\"red badge of";
            query.basicSearch = true;
            query.searchType1 = 0;
            try {
                mkRemote.searchDocuments(query, 10, false);
                fail("Expected BadKeywordSearchException when searching for " + query.search1);
            } catch (BadKeywordSearchException e) {
                // expected exception because of unclosed quote
            }
        } finally {
            setup.removeAdds();
        }
    }

    public void testExceedLuceneBooleanCompexityInBasicSearch() throws Exception {
        // Saved before the try so the finally block can put the limit back and later tests see the
        // original value.
        int originalBooleanClauseCount = TestKeywordHelper.getLuceneMaxBooleanClauseCount();
        try {
            setup.trackAdds();
            // With the limit lowered to 5, the expansion of "the*" must produce more than five
            // clauses; the test depends on the index holding more than five terms that start with
            // "the".
            TestKeywordHelper.setLuceneMaxBooleanClauseCount(5);

            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            query.search1 = "the*";
            query.basicSearch = true;
            query.searchType1 = 0;
            try {
                mkRemote.searchDocuments(query, 10, false);
                fail("Expected BadKeywordSearchTooComplexException when searching for "
                        + query.search1);
            } catch (BadKeywordSearchTooComplexException e) {
                // expected exception because the wildcard exceeds the boolean clause limit
            }
        } finally {
            setup.removeAdds();
            // The clause limit is reset after removeAdds so it holds even when the search or the
            // assertion fails.
            TestKeywordHelper.setLuceneMaxBooleanClauseCount(originalBooleanClauseCount);
        }
    }

}
