package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.lucenehelper.SearchResults;

public final class MarcKeywordTest
	extends EntityDestinyTestCase {

	private MarcKeyword mkRemote;
	private Long siteID;	

	/**
	 * Shared by both tests. It supplies the site ID and undoes the adds it tracked.
	 */
	private static EntityTestSetup setup = null;

	/**
	 * Test search for AR documents. Only element in ISBN list of quiz is,
	 * tested. Title, author and subject are not tested. 
	 */	
	public void testSearchDocuments_AR_AdvancedSearch() throws Exception {
		
		// Declared outside the try block so the finally block can remove whatever was added. Slots
		// not reached before a failure stay null.
		Long[] bibID = new Long[5];
		
		Long siteID = setup.getSiteID();
			
		// These standard numbers get reading program values from the
		// test quiz data, which is added below. 
		String ISBN1 = "0-345-35145-2"; 
		// Each string is passed both to a bib and to the quiz made from it. Change both together,
		// or the quiz no longer reaches that bib.
		String LCCN2 = "86-15445";
		String ISSN3 = "1087-6944";
		String ISBN4 = "0-8053-5340-2";  
	
		try {

			// Tracking starts before the first add so that removeAdds in the finally block can
			// undo what this test adds.
			setup.trackAdds();
			
			// Indexing is turned on before any bib is added so the titles can be found by keyword.
			// The finally block turns it off whatever the outcome.
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();				
						
			// Every title begins with "ABC ", so a startwith search on "ABC" can reach all five
			// bibs. bibID[0] has no standard number, so it can appear only in the unfiltered
			// search.
			bibID[0] = setup.addBib(siteID, "ABC "+RandomHelper.getTitle(), RandomHelper.getAuthorFemale(),2);
			bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
								RandomHelper.getAuthorFemale(),2,20,ISBN1);
			bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
							RandomHelper.getAuthorFemale(),2,10,LCCN2);
			bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
							RandomHelper.getAuthorFemale(),2,22,ISSN3);
			bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
							RandomHelper.getAuthorFemale(),2,20,ISBN4);
				 
			// Each quiz attaches to the bib whose standard number it carries, so bibID[1] to
			// bibID[4] get quizzes 234 to 237 and bibID[0] gets none. The third value is checked
			// against the point range and the fourth against the level range, as the assertions
			// below show: quiz 234 has points 110 and level 5. Quiz 237 is made with 2 as its
			// first value, unlike the others, while these searches use readingProgramSearchType 1.
			TestQuiz[] quiz = new TestQuiz[] {
				TestQuiz.makeFABQuiz(1L,
					"234",110L,5L,null, null, null,new StandardNumber[]{new ISBN(ISBN1)} ),
				TestQuiz.makeFABQuiz(1L,
					"235",4L,13L,null, null, null,new StandardNumber[]{new LCCN(LCCN2)} ), 
				TestQuiz.makeFABQuiz(1L,
					"236",0L,0L,null, null, null,new StandardNumber[]{new ISSN(ISSN3)} ), 
				TestQuiz.makeFABQuiz(2L,
					"237", 1300L, 200L, null, null, null, new StandardNumber[]{new ISBN(ISBN4)} ), 
				};
			setup.add(quiz);
			// Searches start only after a one-second pause following the quiz adds. The counts
			// below rely on the quiz values being visible to searchDocuments.
			Thread.sleep(1000L);
			
			AdvancedSearchQueryData queryData = null;
			SearchResults hits = null;

			//
			// check AR query return values without level and points specified.
			//
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			// Type 0 applies no reading-program filter, so all five bibs count, including
			// bibID[0], which has no quiz.
			queryData.readingProgramSearchType = 0;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;

			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("no AR",5,hits.getPrimaryKeys().size()); //Search ALL.
		
			// check search string returns "proper" count with matching level and points 
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			queryData.readingProgramLevelFrom = 5L;
			queryData.readingProgramLevelTo = 5L;
			queryData.readingProgramPointValueFrom = 110L;
			queryData.readingProgramPointValueTo = 110L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: exact match: invalid count",1,hits.getPrimaryKeys().size());
			// The count is asserted first, so next() here runs only when exactly one key came
			// back.
			assertEquals("AR: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());
	
			// check search string returns "proper" count when range contains searched for data 
			// and exact level/points are specified.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			// Level 13 with points 3 to 5 holds only quiz 235 (points 4, level 13), hence
			// bibID[2].
			queryData.readingProgramLevelFrom = 13L;
			queryData.readingProgramLevelTo = 13L;
			queryData.readingProgramPointValueFrom = 3L;
			queryData.readingProgramPointValueTo = 5L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: exact level, range points: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("AR: exact level, range points: wrong bib ID",bibID[2],hits.getPrimaryKeys().iterator().next());
		
			// check search string returns empty count when range does not contains searched for data 
			// and exact level/points are specified.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			queryData.readingProgramLevelFrom = 13L;
			queryData.readingProgramLevelTo = 13L;
			// With the points range moved to 5 to 6, points 4 drops out, so nothing matches.
			queryData.readingProgramPointValueFrom = 5L;
			queryData.readingProgramPointValueTo = 6L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: exact level, out of range points",0,hits.getPrimaryKeys().size());
		
			// check search string returns "proper" count with a level range 
			// and exact points specified  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			// Level 0 to 200 with points 0 matches only quiz 236 (points 0, level 0). Quiz 237
			// reaches level 200 but has points 1300.
			queryData.readingProgramLevelFrom = 0L;
			queryData.readingProgramLevelTo = 200L;
			queryData.readingProgramPointValueFrom = 0L;
			queryData.readingProgramPointValueTo = 0L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: range level, exact points: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("AR: range level, exact points: wrong bib ID",bibID[3],hits.getPrimaryKeys().iterator().next());
			
			// check search string returns "proper" count when range does not contains searched for data 
			// level and exact points specified.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			// Quiz 234 fits the level range (level 5) but not points 4, and quiz 235 fits points 4
			// but not the level range (level 13). Zero hits shows that both ranges must hold for
			// the same quiz.
			queryData.readingProgramLevelFrom = 1L;
			queryData.readingProgramLevelTo = 12L;
			queryData.readingProgramPointValueFrom = 4L;
			queryData.readingProgramPointValueTo = 4L; 
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: out of range level, exact points: invalid count",0,hits.getPrimaryKeys().size());
			
			// check search string returns "proper" count when range does not contains searched for data 
			// level and point ranges.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			// Quiz 234 has level 5, inside 1 to 12, but points 110, outside 5 to 12. Quizzes 235
			// and 236 fall outside on level.
			queryData.readingProgramLevelFrom = 1L;
			queryData.readingProgramLevelTo = 12L;
			queryData.readingProgramPointValueFrom = 5L;
			queryData.readingProgramPointValueTo = 12L; 
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: out of range level and points: invalid count",0,hits.getPrimaryKeys().size());
		
			
			// check search string returns EMPTY count  when there is no match with keyword   
			// but there is matching level and points. 
			
			queryData = new AdvancedSearchQueryData();
			// Level and points match quiz 234 exactly, so the empty result shows the keyword must
			// still match.
			queryData.search1 = "CDE";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 1;
			queryData.readingProgramLevelFrom = 5L;
			queryData.readingProgramLevelTo = 5L;
			queryData.readingProgramPointValueFrom = 110L;
			queryData.readingProgramPointValueTo = 110L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("AR: exact match, no keyword: invalid count",0,hits.getPrimaryKeys().size());
		
		} finally {
	    	// Runs even when an assertion fails, so the quizzes, bibs and indexing setting from
	    	// this test do not carry into other tests.
	    	setup.removeAdds();
	    	
	    	TestBibHelper.removeBibs(bibID);
	    	
	    	TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
	 
	}

//
//	=========   Reading Counts Tests (AR tests are above).  ===================
//	
    
	/**
	 * Test search for RC documents. Only element in ISBN list of quiz is,
	 * tested. Title, author and subject are not tested. 
	 */	
	public void testSearchDocuments_RC_AdvancedSearch() throws Exception {
		
		Long[] bibID = new Long[5];
		
		Long siteID = setup.getSiteID();
			
		// Same values as the AR test. Each string must match between its bib and its quiz.
		String ISBN1 = "0-345-35145-2"; 
		String LCCN2 = "86-15445";
		String ISSN3 = "1087-6944";
		String ISBN4 = "0-8053-5340-2";  
	
		try {

			// Tracking starts before the first add so that removeAdds in the finally block can
			// undo what this test adds.
			setup.trackAdds();
			
			// Indexing is turned on before any bib is added and turned off in the finally block
			// whatever the outcome.
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();				
						
			// As in the AR test, every title starts with "ABC " and bibID[0] gets no quiz, so it
			// counts only in the unfiltered search.
			bibID[0] = setup.addBib(siteID, "ABC "+RandomHelper.getTitle(), RandomHelper.getAuthorFemale(),2);
			bibID[1] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
								RandomHelper.getAuthorFemale(),2,20,ISBN1);
			bibID[2] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
							RandomHelper.getAuthorFemale(),2,10,LCCN2);
			bibID[3] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
							RandomHelper.getAuthorFemale(),2,22,ISSN3);
			bibID[4] = TestBibHelper.addBibWithStandardNumber(siteID, "ABC "+RandomHelper.getTitle(), 
							RandomHelper.getAuthorFemale(),2,20,ISBN4);
				 
			
				// All four quizzes are made with 2, matching readingProgramSearchType 2 in the
				// searches below. Points, levels and standard numbers mirror the AR test, so the
				// same bibs are expected.
				TestQuiz[] quiz = new TestQuiz[] {
				TestQuiz.makeFABQuiz(2L,
					"456",110L,5L,null, null, null,new StandardNumber[]{new ISBN(ISBN1)} ),
				TestQuiz.makeFABQuiz(2L,
					"457",4L,13L,null, null, null,new StandardNumber[]{new LCCN(LCCN2)} ), 
				TestQuiz.makeFABQuiz(2L,
					"458",0L,0L,null, null, null,new StandardNumber[]{new ISSN(ISSN3)} ), 
				TestQuiz.makeFABQuiz(2L,
					"459", 1300L, 200L, null, null, null, new StandardNumber[]{new ISBN(ISBN4)} ), 
				};
			setup.add(quiz);
			// Searches start only after a one-second pause following the quiz adds.
			Thread.sleep(1000L);
			
			AdvancedSearchQueryData queryData = null;
			SearchResults hits = null;

			//
			// check RC query return values without level and points specified.
			//
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 0;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;

			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("no RC",5,hits.getPrimaryKeys().size()); //Search ALL.
		
			// check search string returns "proper" count with matching level and points 
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			queryData.readingProgramLevelFrom = 5L;
			queryData.readingProgramLevelTo = 5L;
			queryData.readingProgramPointValueFrom = 110L;
			queryData.readingProgramPointValueTo = 110L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: exact match: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("RC: exact match: wrong bib ID",bibID[1],hits.getPrimaryKeys().iterator().next());
	
			// check search string returns "proper" count when range contains searched for data 
			// and exact level/points are specified.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			// Level 13 with points 3 to 5 holds only quiz 457 (points 4, level 13), hence
			// bibID[2].
			queryData.readingProgramLevelFrom = 13L;
			queryData.readingProgramLevelTo = 13L;
			queryData.readingProgramPointValueFrom = 3L;
			queryData.readingProgramPointValueTo = 5L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: exact level, range points: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("RC: exact level, range points: wrong bib ID",bibID[2],hits.getPrimaryKeys().iterator().next());
		
			// check search string returns empty count when range does not contains searched for data 
			// and exact level/points are specified.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			queryData.readingProgramLevelFrom = 13L;
			queryData.readingProgramLevelTo = 13L;
			queryData.readingProgramPointValueFrom = 5L;
			queryData.readingProgramPointValueTo = 6L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: exact level, out of range points",0,hits.getPrimaryKeys().size());
		
			// check search string returns "proper" count with a level range 
			// and exact points specified  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			queryData.readingProgramLevelFrom = 0L;
			queryData.readingProgramLevelTo = 200L;
			queryData.readingProgramPointValueFrom = 0L;
			queryData.readingProgramPointValueTo = 0L; 
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: range level, exact points: invalid count",1,hits.getPrimaryKeys().size());
			assertEquals("RC: range level, exact points: wrong bib ID",bibID[3],hits.getPrimaryKeys().iterator().next());
			
			// check search string returns "proper" count when range does not contains searched for data 
			// level and exact points specified.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			// Quiz 456 fits the level range but not points 4, and quiz 457 fits points 4 but not
			// level 13, so nothing matches.
			queryData.readingProgramLevelFrom = 1L;
			queryData.readingProgramLevelTo = 12L;
			queryData.readingProgramPointValueFrom = 4L;
			queryData.readingProgramPointValueTo = 4L; 
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: out of range level, exact points: invalid count",0,hits.getPrimaryKeys().size());
			
			// check search string returns "proper" count when range does not contains searched for data 
			// level and point ranges.  
			
			queryData = new AdvancedSearchQueryData();
			queryData.search1 = "ABC";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			queryData.readingProgramLevelFrom = 1L;
			queryData.readingProgramLevelTo = 12L;
			queryData.readingProgramPointValueFrom = 5L;
			queryData.readingProgramPointValueTo = 12L; 
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: out of range level and points: invalid count",0,hits.getPrimaryKeys().size());
		
			
			// check search string returns EMPTY count when there is no match with keyword   
			// but there is matching level and points. 
			
			queryData = new AdvancedSearchQueryData();
			// Level and points match quiz 456 exactly, so the empty result shows the keyword must
			// still match.
			queryData.search1 = "DCE";
			queryData.searchType1 = 1;
			queryData.searchPhrasing1 = "startwith";
			queryData.readingProgramSearchType = 2;
			queryData.readingProgramLevelFrom = 5L;
			queryData.readingProgramLevelTo = 5L;
			queryData.readingProgramPointValueFrom = 110L;
			queryData.readingProgramPointValueTo = 110L;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
			queryData.siteID = siteID;
	
			hits = mkRemote.searchDocuments(queryData, 100, true);
			assertEquals("RC: exact match, no keyword: invalid count",0,hits.getPrimaryKeys().size());
		
		} finally {
	    	setup.removeAdds();
	    	
	    	TestBibHelper.removeBibs(bibID);
	    	
	    	TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
	 
	}
}
