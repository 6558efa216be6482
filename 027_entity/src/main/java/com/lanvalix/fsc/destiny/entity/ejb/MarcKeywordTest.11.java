package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;

import java.sql.Connection;
import java.util.Set;

public final class MarcKeywordTest extends EntityDestinyTestCase
	{
	private static EntityTestSetup setup = null;
	private MarcKeyword mkRemote = null;
	/**
	 * Only testSearchDocuments_IncludesWPE reads this field. The other tests declare a local
	 * siteID that hides it.
	 */
	private Long siteID = null;
		
	public void testSearchDocuments_AllARRC_AdvancedSearch() throws Exception {
		// make sure that using MAJOR_REP:All properly searches for any MAJOR_REP
		Long bibID[] = null;
		bibID = new Long[5];
		Long siteID = setup.getSiteID();

		// The first three numbers are tied to reading program 1 in the quizzes below. nonAccelISBN
		// is tied to program 2.
		ISBN accelISBN = new ISBN("0-7356-0998-5");
		LCCN accelLCCN = new LCCN("86-15445");
		ISSN accelISSN = new ISSN("1087-6944");
		ISBN nonAccelISBN = new ISBN("0-695-62008-8");

		try {
			// Tracking makes removeAdds in the finally block delete the quizzes. The bibs are
			// removed separately.
			setup.trackAdds();

			// Indexing must be on before the bibs are added so they reach the keyword index. The
			// finally block turns it off again so later tests start the same way.
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// add bibs
			bibID[0] = setup.addBib(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);
			// The tag number has to fit the kind of standard number: 20 goes with the ISBNs, 10
			// with the LCCN, 22 with the ISSN.
			bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, accelISBN.getSortable());
			bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 10, accelLCCN.getSortable());
			bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 22, accelISSN.getSortable());
			bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, nonAccelISBN.getSortable());

			// add quiz
			TestQuiz quiz[] = new TestQuiz[] {
					TestQuiz.makeFABQuiz(1L, "234", 110L, 50L, null, null, null, new StandardNumber[] {accelISBN}),
					TestQuiz.makeFABQuiz(1L, "235", 40L, 13L, null, null, null, new StandardNumber[] {accelLCCN}),
					TestQuiz.makeFABQuiz(1L, "236", 0L, 0L, null, null, null, new StandardNumber[] {accelISSN}),
					TestQuiz.makeFABQuiz(2L, "237", 1300L, 200L, null, null, null, new StandardNumber[] {nonAccelISBN})
			};
			// Quizzes attach to bibs through their standard numbers. bibID[0] has none, so it gets
			// no reading program; that is why the counts below are 4, not 5.
			setup.add(quiz);

			// wait a second after the add before searching
			Thread.sleep(1000L);
			
			// search for the items
			AdvancedSearchQueryData queryData = null;
			SearchResults hits = null;

			// just search for all items with reading programs
			queryData = new AdvancedSearchQueryData();
			// 3 is the value these tests use for the all-programs search.
			queryData.readingProgramSearchType = 3;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			hits = mkRemote.searchDocuments(queryData, 100, true);
			// Hits are bibID[1] to bibID[4], the four bibs with a standard number tied to a quiz.
			assertEquals("all bibs with reading programs",4,hits.getPrimaryKeys().size());

			// TEST %ALL%
			
			// just search for all items with reading programs (via ABC search)
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 3;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("all bibs with reading programs",4,hits.getPrimaryKeys().size());
			
			// just search for all items with this reading program (exact match)
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			// Both ranges shrink to one value. Only the quiz built with 110 and 50 matches, and it
			// carries accelISBN, which belongs to bibID[1].
			queryData.readingProgramSearchType = 1;
			queryData.readingProgramLevelFrom = 50L;
			queryData.readingProgramLevelTo = 50L;
			queryData.readingProgramPointValueFrom = 110L;
			queryData.readingProgramPointValueTo = 110L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: exact match: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("AR: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());

			// repeat search with all attribute
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			// This is the same one-value range under the all-programs type 3. The level and point
			// filters must still narrow the hits to bibID[1].
			queryData.readingProgramSearchType = 3;
			queryData.readingProgramLevelFrom = 50L;
			queryData.readingProgramLevelTo = 50L;
			queryData.readingProgramPointValueFrom = 110L;
			queryData.readingProgramPointValueTo = 110L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("ALL: exact match: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("ALL: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());
		} finally {
			// clean up
			setup.removeAdds();
			TestBibHelper.removeBibs(bibID);
			
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}

	public void testSearchDocuments_IncludesWPE() throws Exception {
	    // make sure that web path express records are returned in search results

        // add our WPE bib
        Long bibID = null;
        final String TITLE = RandomHelper.getTitle();
        Connection conn = setup.getConnection();
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            // Web path express has to be allowed for the site before the bib is added and
            // searched.
            setup.setAllowWebPathExpress(conn, siteID, true);
            bibID = TestBibHelper.addWebPathExpressBib(TITLE, "url");
            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;
            
            // let's search for it
            queryData = new AdvancedSearchQueryData();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.search1 = TITLE;
            queryData.searchType1 = 1;
            queryData.siteID = siteID;
            System.out.println(queryData.asLuceneQuery());
            hits = mkRemote.searchDocuments(queryData, 100, true);
            assertEquals("Should find WPE record in our site search", 1, hits.getPrimaryKeys().size());
        } finally {
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }        
	}

	public void testSearchDocuments_Ignore526() throws Exception {
		// make sure that a 526 tag alone does not count as a reading program
		Long bibID[] = null;
		bibID = new Long[1];
		Long siteID = setup.getSiteID();

		BibMarc marc = null;
		
		try {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			// add a bib with 526
			marc = TestBibHelper.buildMarc(RandomHelper.getTitle(), RandomHelper.getAuthorMale(), 3, false);
			SubfieldTag tag = marc.createSubfieldTag(526, ' ', ' ', new Subfield('a', "Accelerated Reader"));
			tag.addSubfield(new Subfield('z', "123"));
			marc.addTag(tag);
			
			// library
			bibID[0] = setup.addBib(siteID, marc);

			// search for the items
			AdvancedSearchQueryData queryData = null;
			SearchResults hits = null;

			// just search for all items with reading programs
			queryData = new AdvancedSearchQueryData();
			// The level and point ranges are wide on purpose, so any real reading program would
			// match. Zero hits shows the 526 tag is not read as a program.
			queryData.readingProgramSearchType = 3;
			queryData.readingProgramLevelFrom = 0L;
			queryData.readingProgramLevelTo = 200L;
			queryData.readingProgramPointValueFrom = 0L;
			queryData.readingProgramPointValueTo = 200L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("all bibs with reading programs",0,hits.getPrimaryKeys().size());
		} finally {
			// clean up
			TestBibHelper.removeBibs(bibID);

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}

	public void testSearchDocuments_LimitResultsAdvancedSearch() throws Exception {
		// test bib limit
		Long bibID[] = null;
		bibID = new Long[5];
		Long siteID = setup.getSiteID();
		
		String ISBN = "0-7356-0998-5";

		try {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			// add bibs
			bibID[0] = setup.addBib(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2);
			// All four share one ISBN. Only the "ABC" title prefix matters to this search.
			bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);
			bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);
			bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);
			bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC " + RandomHelper.getTitle(), RandomHelper.getAuthorFemale(), 2, 20, ISBN);

			// search for the items
			AdvancedSearchQueryData queryData = null;
			SearchResults hits = null;

			// search for all items via ABC search
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			// Type 0 applies no reading-program filter, so bibID[0], which has no standard number,
			// is counted too.
			queryData.readingProgramSearchType = 0;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("all bibs with reading programs",5,hits.getPrimaryKeys().size());

			// ask for a limit on hits
			hits = mkRemote.searchDocuments(queryData, 3, true);
			assertEquals("all bibs with reading programs",3,hits.getPrimaryKeys().size());
		} finally {
			// clean up
			TestBibHelper.removeBibs(bibID);
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}

	public void indexTimingTest() throws Exception {
	    final int NUM_BIBS_START_RANGE = 500;
	    final int NUM_BIBS_INCREMENT = 1000;
	    final int NUM_BIBS_END_RANGE = 50000;
	    Long siteID = null;
	    mkRemote.rebuildEntireIndex(5000,6,null);
	    // Indexing is switched off so addBib does not index inline. Only the indexOffline batches
	    // below are timed.
	    TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    int mergeFactor[] = new int[] { 3, 3, 3};

	    // numBibs runs 500, 1500, 2500 … 49500. The next step, 50500, passes the 50000 end. Each
	    // size runs once per merge factor, so three times.
	    for (int numBibs = NUM_BIBS_START_RANGE; numBibs <= NUM_BIBS_END_RANGE; numBibs += NUM_BIBS_INCREMENT) {
	        for(int j = 0; j < mergeFactor.length; j++) { 
	            mkRemote.setOfflineMergeFactor(mergeFactor[j]);
	            Long bibIDs[] = new Long[numBibs];
	            try {
	                System.out.println("\n ****************************\nMerge factor: " + mergeFactor[j] + " number of bibs: " + numBibs); // NON-NLS-1$ // NON-NLS-2$
	                // set up the data
	                long startSetupTime = System.currentTimeMillis();   
	                // Each round uses a fresh site with a random name, so rounds never share bibs.
	                siteID = TestSiteHelper.addSite("indexTest" + RandomHelper.getChars(7));
	                int i;
	                for(i=0; i < numBibs; i++) {
	                    bibIDs[i] = setup.addBib(siteID, "searchTitle" + i, "searchAuthor" + i, 2); // NON-NLS-1$ // NON-NLS-2$
	                }
	                long endSetupTime = System.currentTimeMillis();
	                System.out.println("Total setup time in seconds: " + ((endSetupTime - startSetupTime) / 1000)); // NON-NLS-1$
	
	                // now build the index
	                long startIndexTime = System.currentTimeMillis();
	                final int INDEX_GROUP_SIZE = 500;
	                // Integer division, so numBibs must be a multiple of 500 or the last bibs are
	                // never indexed. Every value the outer loop produces is one: 500 gives 1
	                // group, 1500 gives 3.
	                int numGroups = numBibs / INDEX_GROUP_SIZE;
	                int curBib = 0;
	                for(int counter = 0; counter < numGroups; counter++) {
	                    Long tempBibIDs[] = new Long[INDEX_GROUP_SIZE];
	                    for(i=0; i < INDEX_GROUP_SIZE; i++) {
	                        tempBibIDs[i] = bibIDs[curBib];
	                        curBib++;
	                    }
	                    mkRemote.indexOffline(tempBibIDs);
	                }
	                // now wait for the job to get done
	                while(mkRemote.getOfflineJobCount() > 0) {
	                    Thread.currentThread();
	                    Thread.sleep(250);
	                }
	                long endIndexTime = System.currentTimeMillis();
	                System.out.println("Total index time in seconds: " + ((endIndexTime - startIndexTime) / 1000)); // NON-NLS-1$
	
	                
	            } finally {
	
	                
	                setup.removeSiteBackDoor(siteID);
	                // Rebuilding after the site is removed drops its bibs from the index before
	                // the next round.
	                mkRemote.rebuildEntireIndex(5000,6, null);
	            }
	        }
	    }
	
	}

	public void testBracketedKeyword() throws Exception {
		// make sure that using bracketed keywords on bibs works (exclosed in <>)
		Long siteID = setup.getSiteID();
		TestBib bib = new TestBib();		
		try {
			bib.title = "Title";
			setup.addBib(siteID, bib);
			// This test never switches keyword indexing on, so the bib is indexed directly before
			// searching.
			KeywordUtil.indexMarc(bib.ID);
			
			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
			// The title is wrapped in angle brackets to exercise the bracketed-keyword form.
			queryData.search1 = "<Title>";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "any";
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
			SearchResults res = mkRemote.searchDocuments(queryData, 10, true);
			assertEquals(1, res.getPrimaryKeys().size());
		} finally {
			TestBibHelper.removeBib(bib);
		}
	}
	
	public void testGetBibIDsForLuceneZSearch() throws Exception {
	    Long siteID = setup.getSiteID();
	    @SuppressWarnings("unused")
		TestBib bib = new TestBib();
	    TestBib bibs[] = TestBib.createArray(4);
	    final String MATCH_TITLE = RandomHelper.getChars(8);
	    final String NON_MATCH_TITLE = RandomHelper.getChars(8);
	    try {
	        TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
	
	        
	        bibs[0].title = MATCH_TITLE + " in the Rain"; // NON-NLS-1$
	        setup.addBib(siteID, bibs[0]);
	        bibs[1].title = MATCH_TITLE + " on the Bus"; // NON-NLS-1$
	        setup.addBib(siteID, bibs[1]);
	        bibs[2].title = MATCH_TITLE + " eating Brains"; // NON-NLS-1$
	        setup.addBib(siteID, bibs[2]);
	        bibs[3].title = NON_MATCH_TITLE + " in the Rain"; // NON-NLS-1$
	        setup.addBib(siteID, bibs[3]);
	        
	        // The random title is normalized the same way the index stores keywords, otherwise the
	        // field query would not match.
	        long results[] = mkRemote.getbibIDsForLuceneZSearch("TITLE:" + StringHelper.normalizeKeywordForLucene(MATCH_TITLE));	        
	        assertEquals("bad number of results", 3, results.length);
	        // Results are expected in the order the bibs were added, not just as the right set.
	        for(int i=0; i < results.length; i++) {
	            assertEquals("bad bibID", bibs[i].ID.longValue(), results[i]);	            
	        }
	        
	        // The match text is only in titles, so an author-field query must find nothing.
	        results = mkRemote.getbibIDsForLuceneZSearch("AUTHOR:" + StringHelper.normalizeKeywordForLucene(MATCH_TITLE));
	        assertEquals("bad number of results", 0, results.length);               
	        
	        // now delete a record and see what happens
	        TestBibHelper.removeBib(bibs[0]);
	        results = mkRemote.getbibIDsForLuceneZSearch("TITLE:" + StringHelper.normalizeKeywordForLucene(MATCH_TITLE));	        	        
	        assertEquals("should ignore deleted bib", 2, results.length);
	        
	    } finally {
	        TestBibHelper.removeBibs(bibs);
	        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
	}

	public void testGetBibIDsForStateStandardsSearch() throws Exception {
	    Long siteID = setup.getSiteID();
		TestBib bib = new TestBib();
		try {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			// test null and empty string handling
			Set results = MarcKeywordBean.getBibIDsByDewey((String[])null, null);
			assertEquals("null should be handled smoothly", 0, results.size());
			
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {}, null);
			assertEquals("empty list should be handled smoothly", 0, results.size());

			// add just a bib, no copies
			setup.addBib(siteID, bib);
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			assertEquals("should not find anything", 0, results.size());
			
			// now let's add a distractor. a copy with no call number
			TestCopy copyNoDewey = new TestCopy();
			copyNoDewey.setCallNumber(null);
			TestCopyHelper.addCopy(siteID, bib.ID, copyNoDewey);
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			assertEquals("should not find the copy cause no call number match", 0, results.size());

			// distractor number 2, empty call number
			copyNoDewey = new TestCopy();
			copyNoDewey.setCallNumber("");
			TestCopyHelper.addCopy(siteID, bib.ID, copyNoDewey);
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			assertEquals("should not find the copy cause no call number match", 0, results.size());

			// distractor number 3, FIC call number
			copyNoDewey = new TestCopy();
			copyNoDewey.setCallNumber("FIC");
			TestCopyHelper.addCopy(siteID, bib.ID, copyNoDewey);
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			assertEquals("should not find the copy cause no call number match", 0, results.size());

			// the last distractor - a valid number, but not matching
			TestCopy copyNoMatch = new TestCopy();
			// 301.3 shares the leading digits with 300 but is a different class, so it must not
			// match. The 300.1 copies below must match.
			copyNoMatch.setCallNumber("301.3");
			TestCopyHelper.addCopy(siteID, bib.ID, copyNoMatch);
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			assertEquals("should not find the copy cause no call number match", 0, results.size());

			TestCopy copiesThatMatch[] = TestCopy.createArray(2);
			copiesThatMatch[0].callNumber = "300.1";
			copiesThatMatch[1].callNumber = "300.1";
			TestCopyHelper.addCopies(siteID, bib.ID, copiesThatMatch);
			
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			// The result is a set of bib IDs. Two matching copies on one bib give one entry.
			assertEquals("should just find the 1 title even though it has 2 matching copies", 1, results.size());
		} finally {
			TestBibHelper.removeBib(bib);

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}
	
	public void testGetBibIDsForStateStandardsSearchBySite() throws Exception {
	    Long siteID = setup.getSiteID();
		TestBib bib = new TestBib();
		Long siteID2 = null;
		try {
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

			// add a second site
			siteID2 = TestSiteHelper.addSite();
			
			setup.addBib(siteID, bib);
			// add a copy at siteID2
			TestCopy copyNoMatch = new TestCopy();
			copyNoMatch.setCallNumber("300.3");
			TestCopyHelper.addCopy(siteID2, bib.ID, copyNoMatch);

			Set results;
			// The second argument limits matches to copies at that site. Null, as at the end,
			// means any site.
			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, siteID);
			assertEquals("should not find the copy cause not at my site", 0, results.size());

			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, siteID2);
			assertEquals("should be found at my site", 1, results.size());

			results = MarcKeywordBean.getBibIDsByDewey(new String[] {"300"}, null);
			assertEquals("should be found at any site", 1, results.size());
		} finally {
			TestBibHelper.removeBib(bib);
			// The second site is created by this test, so it is removed here along with the bib.
			setup.removeSiteBackDoor(siteID2);

			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}
	}
