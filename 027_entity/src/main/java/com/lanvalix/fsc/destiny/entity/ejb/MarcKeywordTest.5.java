package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacade;
import com.lanvalix.fsc.destiny.util.ejb.UtilTestFacadeBean;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.Iterator;
import java.util.List;

/**
 * Keyword search tests for MarcKeyword. Each test adds its own bibs, indexes them, checks hit
 * counts and removes the bibs in a finally block.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {
    
    /**
     * Must be set before any test runs, since every test calls setup.getSiteID() or
     * EntityTestSetup through it.
     */
    private static EntityTestSetup setup = null;
    
    /**
     * Must be set before any test runs; the tests index and search through it without a null
     * check.
     */
    private MarcKeyword mkRemote;
    
    private Long siteID;
    
    public void testMaxResultsReturned() throws Exception {
        // Three bibs, so a cap of 2 stays below the match count and Integer.MAX_VALUE returns all
        // three.
        Long[] bibID = new Long[3];
        Long siteID = setup.getSiteID();
        try {
            //creating new bib records
            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0', new Subfield('a', "Tolkien")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '0',
                        new Subfield('a', "testMaxResultsReturned")));
            // The same record is added three times, so all three bibs share the title word the
            // searches look for.
            bibID[0] = EntityTestSetup.addBib(siteID, marcRecord);
            bibID[1] = EntityTestSetup.addBib(siteID, marcRecord);
            bibID[2] = EntityTestSetup.addBib(siteID, marcRecord);

            mkRemote.indexOffline(bibID);
            
            //wait for the offline indexing jobs to finish
            while (mkRemote.getOfflineJobCount() > 0) {
		// Polls every 10 ms. The loop has no upper bound and exits only once the offline job count
		// reaches zero.
		Thread.currentThread();
		Thread.sleep(10L);
	    }
            
            //do the keyword search for phrase in the title
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
	    asqd.search1 = "testMaxResultsReturned";
	    asqd.searchPhrasing1 = "all";
	    asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;
            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            // The second argument caps the hits: three bibs match, the cap is 2, so 2 come back.
            SearchResults results = mk.searchDocuments(asqd,2,true);
            List returnStuff = results.getPrimaryKeys();
            int numAtStart = returnStuff.size();

	    assertEquals("Expected to find two bibs in our site",2, numAtStart);

	    asqd = new AdvancedSearchQueryData();
	    asqd.search1 = "testMaxResultsReturned";
	    asqd.searchPhrasing1 = "all";
	    asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;
            // With Integer.MAX_VALUE as the cap, all three matching bibs come back.
            results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE,true);
            returnStuff = results.getPrimaryKeys();
            numAtStart = returnStuff.size();

	    assertEquals("Expected to find three bibs in our site",3, numAtStart);

	    AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
	    queryData.search1 = "testMaxResultsReturned";
	    queryData.searchType1 = 1;
	    queryData.searchPhrasing1 = "any";
	    queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
	    queryData.siteID = null;
	    
	    // Same cap checks through mkRemote, with "any" phrasing and all libraries instead of "all"
	    // phrasing and my library.
	    returnStuff = mkRemote.searchDocuments(queryData,  2, true).getPrimaryKeys();
	    numAtStart = returnStuff.size();
	    
	    assertEquals("Expected to find two bibs in our site", 2, numAtStart);
	    
	    queryData.siteID = null;
	    returnStuff = mkRemote.searchDocuments(queryData, java.lang.Integer.MAX_VALUE,true).getPrimaryKeys();
	    numAtStart = returnStuff.size();
	    
	    assertEquals("Expected to find three bibs in our site", 3, numAtStart);

        } finally {
            // Runs even when an assertion fails. Leftover bibs with the same words would change
            // the exact counts that later searches expect.
            for (int i=0;i<bibID.length;i++) {
                TestBibHelper.removeBib(bibID[i]);
	    }

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test Exact search
     *
     */
    public void testExactBasicSearch() throws Exception {
        // Starts as null so the finally block can read it even if addBib throws before assignment.
        Long bibID = null;
        Long bibID2 = null;
        try {
            UtilTestFacade facade = (UtilTestFacade)EJBFactory.lookup(UtilTestFacadeBean.class);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "qwrrrrrrrrrrrrrrrrrrz";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            // Baseline count, so the later check (numAtStart + 2) still holds if other bibs
            // already contain this word.
            SearchResults results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
            List returnStuff = results.getPrimaryKeys();
            int numAtStart = returnStuff.size();

            //creating new bib records
            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0', new Subfield('a', "Gooze, MookieLars E.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The Qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "WurtOpzb OttosJacketAndMaryJane")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "Frisbeexx")));

            BibMarc marcRecord2 = new BibMarc(2);
            marcRecord2.addTag(marcRecord2.createSubfieldTag(100, '0', '0', new Subfield('a', "ExcuseLine, MookieLars E.")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "The WurtOpzb BeebaleeBob and blue OttosJacketAndMaryJane")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "A PipBeatsUpQuillAtTheBikeRack ZedBeatsUpHimselfAtTheBikeRack")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "xxxxx the yyyyy")));

            facade.debugLogOnServer("Starting to add bibs");
            bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
            bibID2 = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);
            facade.debugLogOnServer("Done adding bibs");
            facade.debugLogOnServer("Starting to index bibs");
            // Indexed without a wait loop, so the searches below rely on index() returning only
            // once the bib is searchable.
            mkRemote.index(bibID);
            mkRemote.index(bibID2);
            facade.debugLogOnServer("Done indexing bibs");

            //do the keyword search for phrase in the title
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "qwrrrrrrrrrrrrrrrrrrz";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            facade.debugLogOnServer("Starting to search after adding");
            results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
            facade.debugLogOnServer("Done search after adding");
            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            // One title has "Qwrr..." and the other "qwrr...". Both must match, so the keyword
            // match ignores case.
            assertEquals(numAtStart + 2, returnStuff.size());

            // Exact phrasing needs the words next to each other: "WurtOpzb blue" finds 0 although
            // both words are in the second record, and "xxxxx yyyyy" finds 0 because "the" sits
            // between them.
            String [] SEARCH_TERMS = {"the Qwrrrrrrrrrrrrrrrrrrz", "Qwrrrrrrrrrrrrrrrrrrz", "the WurtOpzb BeebaleeBob", "WurtOpzb BeebaleeBob", "", 
            "PipBeatsUpQuillAtTheBikePlace", "a PipBeatsUpQuillAtTheBikeRack", "WurtOpzb blue", "xxxxx yyyyy", "the PipBeatsUpQuillAtTheBikeRack"};
            // RESULTS[i] is the expected count for SEARCH_TERMS[i]. Both arrays must keep the same
            // length and order.
            int [] RESULTS = {2, 2, 1, 1, 0,
            0, 1, 0, 0, 1};

            for (int i=0; i<SEARCH_TERMS.length; i++) {
                //do the keyword search for phrase in the title
                asqd = new AdvancedSearchQueryData();
                asqd.search1 = SEARCH_TERMS[i];
                asqd.searchPhrasing1 = "exact";
                asqd.siteID = null;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

                results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
                returnStuff = results.getPrimaryKeys();
                assertNotNull(returnStuff);
                // The term is the message, so a failure names the search that broke.
                assertEquals(SEARCH_TERMS[i], RESULTS[i], returnStuff.size());
            }

        } finally {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test Any Of These search
     *
     */
    public void testAnyOfTheseBasicSearch() throws Exception {
        Long bibID = null;
        Long bibID2 = null;
        try {
            //creating new bib records
            BibMarc marcRecord = new BibMarc(2);
            marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0', new Subfield('a', "Gooze, MookieLars E.")));
            marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The Qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "WurtOpzb OttosJacketAndMaryJane")));
            marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "Frisbeexx")));

            BibMarc marcRecord2 = new BibMarc(2);
            marcRecord2.addTag(marcRecord2.createSubfieldTag(100, '0', '0', new Subfield('a', "ExcuseLine, MookieLars E.")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(245, '1', '4',
                        new Subfield('a', "The qwrrrrrrrrrrrrrrrrrrz of MookieLars E. Gooze")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "The WurtOpzb BeebaleeBob and blue OttosJacketAndMaryJane")));
            marcRecord2.addTag(marcRecord2.createSubfieldTag(650, ' ', '4',
                        new Subfield('a', "A PipBeatsUpQuillAtTheBikeRack ZedBeatsUpHimselfAtTheBikeRack")));

            bibID = EntityTestSetup.addBib(setup.getSiteID(), marcRecord);
            bibID2 = EntityTestSetup.addBib(setup.getSiteID(), marcRecord2);
            mkRemote.index(bibID);
            mkRemote.index(bibID2);

            //do the keyword search for phrase in the title
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "qwrrrrrrrrrrrrrrrrrrz";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            // Expects exactly 2 with no baseline, so no other bib in the site may hold this title
            // word.
            assertEquals(2, returnStuff.size());


            // "Wurtopzb" and "WurtOPzb" each find 2 (case is ignored).
            // "PipBeatsUpQuillAtTheBikeRack Frisbeexx" finds 2 because each word hits a different
            // record.
            String [] SEARCH_TERMS = {"the Qwrrrrrrrrrrrrrrrrrrz", "Qwrrrrrrrrrrrrrrrrrrz", "MookieLars", "Wurtopzb", "WurtOPzb",
                                                "OttosJacketAndMaryJane", "ExcuseLine", "BeebaleeBob", "the WurtOpzb BeebaleeBob", "WurtOpzb BeebaleeBob", "",
                                                "PipBeatsUpQuillAtTheBikeRack Frisbeexx", "a PipBeatsUpQuillAtTheBikeRack", "the PipBeatsUpQuillAtTheBikeRack"};
            // "the PipBeatsUpQuillAtTheBikeRack" expects 1, although the first record's title
            // begins with "The". So "the" must not count as a matching word on its own.
            int [] RESULTS = {2, 2, 2, 2, 2,
                                        2, 1, 1, 2, 2, 0,
                                        2, 1, 1};

            for (int i=0; i<SEARCH_TERMS.length; i++) {
                //do the keyword search for phrase in the title
                asqd = new AdvancedSearchQueryData();
                asqd.search1 = SEARCH_TERMS[i];
                asqd.searchPhrasing1 = "any";
                asqd.siteID = null;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

                results = mk.searchDocuments(asqd,java.lang.Integer.MAX_VALUE ,true);
                returnStuff = results.getPrimaryKeys();
                assertNotNull(returnStuff);
                assertEquals(SEARCH_TERMS[i], RESULTS[i], returnStuff.size());
            }

        } finally {
            TestBibHelper.removeBib(bibID);
            TestBibHelper.removeBib(bibID2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    /**
     * Fails the test unless refBibID is among the result's primary keys.
     */
    static void validateFindBibIDInListOfLongs(SearchResults res, Long refBibID) {
        boolean found = findInList(res, refBibID);
        assertTrue("Bib ID "+refBibID+" not found in results", found);
    }
    
    /**
     * Linear scan of the primary keys; an empty list gives false. refBibID must be non-null, and
     * every key must be a Long or the cast throws ClassCastException.
     */
    static boolean findInList(SearchResults res, Long refBibID) {
        List set = res.getPrimaryKeys();
        Iterator itr = set.iterator();
        boolean found = false;
        while (itr.hasNext()) {
            Long bibID = (Long) itr.next();
            if (refBibID.equals(bibID)) {
                found = true;
                break;
            }
        }
        return found;
    }
}
