/*
 * Tests keyword indexing and searching of catalog records through the MarcKeyword component. Some
 * tests call a component looked up with EJBFactory; others call MarcKeywordBean instances built
 * directly in this process. Each test uses the shared static EntityTestSetup to build sites, bibs,
 * quizzes, awards or assets. It gets them into the index by explicit index calls, offline jobs, or
 * by turning keyword indexing on and waiting, then fills an AdvancedSearchQueryData and asserts on
 * the primary keys returned. Most tests pair setup.trackAdds with setup.removeAdds, or remove rows
 * by hand, in a finally block so nothing leaks into the next test.
 * KeywordUtil.MAX_AWARDS_AND_RP_RESULTS and the keyword-indexing switch are process-wide state:
 * every test that lowers the cap resets it in finally, and tearDown always turns indexing off.
 */
package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplate;
import com.lanvalix.fsc.destiny.entity.data.TestAssetTemplateField;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestSiteAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.AssetTemplate;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMasterSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.BibAndCopyID;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestBibBase;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.TestSiteTextbook;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.destiny.util.UtilTestSetup;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.sql.Connection;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Tests keyword indexing and searching through MarcKeyword.
 */
public final class MarcKeywordDPOTest extends EntityDestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    public static final String TEST_MODE = "DISTRICT";
    /**
     * Fixture shared by every test method: it supplies the connection, the default site ID, the
     * add/remove tracking and the back-door site removal used throughout. It is static because
     * JUnit 3 creates a new instance of this class for each test method. It is assigned only in
     * suite(), so running a test method outside that suite leaves it null.
     */
    private static EntityTestSetup setup = null;
    /**
     * Keyword component obtained through EJBFactory in setUp for each test method. Some tests do a
     * second lookup into a local variable the same way and use both interchangeably; others bypass
     * the lookup and construct MarcKeywordBean directly.
     */
    private MarcKeyword mkRemote;

    /**
     * Creates JUnit test case.
     *
     * @param name - Name of creating test case.
     */
    public MarcKeywordDPOTest(String name) {
        // The name picks the single test method this instance runs, which suite() relies on when
        // it adds a test by its method name.
        super(name);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void setUp() throws Exception {
        // Parent fixture setup runs before the keyword component is looked up, keeping the usual
        // JUnit order of base fixture first.
        super.setUp();
        // A fresh lookup per test method, so no component reference is carried from one test to
        // the next.
        mkRemote = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void tearDown() throws Exception {
        // Turned off unconditionally, including for tests that never enabled it, so a test that
        // fails before reaching its own finally block cannot leave keyword indexing running for
        // the next test.
        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        super.tearDown();
    }

    /**
     * Checks that searchBibWithLimits caps an award-only search at
     * KeywordUtil.MAX_AWARDS_AND_RP_RESULTS and does not cap it once a keyword term is added. With
     * three awarded bibs and the cap lowered to 2, the award-only search yields 2 IDs and the same
     * search with "Red" yields all 3.
     */
    public void testSearchBibWithLimits_CapsTo500WithoutKeywordSearch_Awards()
            throws Exception {
        TestAwards awards = new TestAwards();
        // Three bibs are needed so that lowering the cap to 2 leaves one matching bib out, which
        // makes the capped branch visible.
        TestBib[] bibs = TestBib.createArray(3);

        // test logic
        try {
            // add each row to EntityTestSetup for removal upon test exit
            setup.trackAdds();

            // configure Bibs with data
            for (int i = 0; i < bibs.length; i++) {
                // Each bib gets its own random ISBN, and the same string is used below as the
                // award's standard number, which is the only link between the award group and the
                // bibs.
                String isbn = RandomHelper.getISBN();
                bibs[i].setIsbn(isbn);
                // The common "Red " prefix gives all three titles a shared word for the keyword
                // half of the test.
                bibs[i].setTitle("Red " + RandomHelper.getTitle());
                // All three awards share the group name "Literary" with random award names, so a
                // single award group ID selects all three bibs.
                awards.addAward("Literary", RandomHelper.getChars(10), new ISBN(isbn));
            }
            // Bibs and awards are added after trackAdds started, so removeAdds in finally deletes
            // both.
            setup.add(bibs);
            setup.add(awards);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            // The award group ID is generated when the awards are added, so it is read back by
            // name rather than fixed.
            asqd.awardGroupID = awards.getAwardGroupID("Literary");
            // Searching across all library sites keeps any one site's limits from hiding bibs, so
            // only the cap decides the result size.
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            // Precondition that the cap is at its default of 500 before the test lowers it; a
            // failure here means an earlier test left the static changed.
            assertEquals("Default awards / rp result size", 500, 
                    KeywordUtil.MAX_AWARDS_AND_RP_RESULTS);
            
            // Lowering the process-wide static to 2 makes three matches exceed the cap without
            // creating hundreds of records. Because every later search in this JVM sees the
            // change, finally puts the default back.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 2;

            // A directly constructed bean runs searchBibWithLimits in this process, where the
            // lowered static cap is in effect.
            MarcKeywordBean mkb = new MarcKeywordBean();
            Set results = mkb.searchBibWithLimits(asqd);
            
            // Traced: 3 award matches, cap 2, so 2 IDs come back.
            assertEquals("size", 2, results.size());
            
            asqd.search1 = "Red"; // Make this a keyword search
            
            // Same award limit plus a keyword term, so the cap must not apply and all 3 IDs come
            // back.
            results = mkb.searchBibWithLimits(asqd);
            
            assertEquals("size", 3, results.size());
        } finally { // remove all rows added to EntityTestSetup
            // Rows are removed before the cap is reset. The reset also runs if an assertion
            // failed, which keeps the 500 precondition in other tests true.
            setup.removeAdds();
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 
                DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS_DEFAULT;
        }
    }
    
    /**
     * An awards search on an ISBN shared by a textbook and a library bib
     * returns only the library bib.
     */
    public void testSearchBibWithLimits_DoesNotIncludeTextbooks() 
        throws Exception {
        // data
        TestAwards awards = new TestAwards();
        // The textbook and the library bib share one random ISBN, so the single award matches both
        // records by standard number and only the collection filtering can tell them apart.
        TestTextbook textbook = new TestTextbook();
        TestBib bib = new TestBib();

        // test logic
        try {
            // add each row to EntityTestSetup for removal upon test exit
            setup.trackAdds();

            // configure Bibs with data
            String isbn = RandomHelper.getISBN();
            
            textbook.setIsbn(isbn);
            // The textbook is added first and the bib second; both are tracked, so removeAdds
            // deletes both.
            setup.add(textbook);

            bib.setIsbn(isbn);
            setup.add(bib);
            
            // One award on the shared ISBN is enough to reach both records.
            awards.addAward("Literary", RandomHelper.getChars(10), new ISBN(isbn));
            setup.add(awards);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.awardGroupID = awards.getAwardGroupID("Literary");
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            // The cap is confirmed to be 500 so that the single result below cannot be explained
            // by the cap cutting off one of the two ISBN matches.
            assertEquals("Default awards / rp result size", 500, 
                    KeywordUtil.MAX_AWARDS_AND_RP_RESULTS);
            
            // Direct bean instance, so the search sees this process's KeywordUtil cap.
            MarcKeywordBean mkb = new MarcKeywordBean();
            Set results = mkb.searchBibWithLimits(asqd);
            
            // Two records carry the awarded ISBN, yet only one ID is expected, which shows the
            // textbook was filtered out.
            assertEquals("size", 1, results.size());
            
            // The remaining ID must be the library bib's, not the textbook's.
            assertEquals("Library bib missing", bib.getBibID(), 
                    results.iterator().next());
        } finally { // remove all rows added to EntityTestSetup
            setup.removeAdds();
        }
    }
    
    /**
     * Same cap check as the award-only test, but with both an award group and a reading program
     * range, so the capped path is exercised when the two limits are combined. Three bibs, each
     * with an award and a quiz, give 2 results under cap 2 and 3 once "Red" is searched.
     */
    public void testSearchBibWithLimits_CapsTo500WithoutKeywordSearch_AwardsAndRPCombo()
            throws Exception {
        TestAwards awards = new TestAwards();
        TestBib[] bibs = TestBib.createArray(3);

        // test logic
        try {
            // add each row to EntityTestSetup for removal upon test exit
            setup.trackAdds();

            // configure Bibs with data
            for (int i = 0; i < bibs.length; i++) {
                String isbn = RandomHelper.getISBN();
                bibs[i].setIsbn(isbn);
                bibs[i].setTitle("Red " + RandomHelper.getTitle());
                // Each bib is added inside the loop, before its quiz, because the quiz is built
                // from the bib.
                setup.add(bibs[i]);
                
                // Awards accumulate in one TestAwards object and are saved together after the
                // loop.
                awards.addAward("Literary", RandomHelper.getChars(10), new ISBN(isbn));
                
                // makeUserQuiz ties the quiz to this bib. The test expects each bib's quiz to fall
                // inside the level range 1–100 and point range 0–100 set below, since all three
                // bibs are counted in the keyword search.
                TestQuiz quiz = TestQuiz.makeUserQuiz(1L, 
                        RandomHelper.getChars(3), 10L, 10L, "A", bibs[i]);
                // Quizzes are tracked, so removeAdds deletes them along with the bibs and awards.
                setup.add(quiz);
            }
            setup.add(awards);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.awardGroupID = awards.getAwardGroupID("Literary");
            // Level and point ranges are kept wide so the reading program limit matches every quiz
            // created above and the cap alone decides the count.
            asqd.readingProgramLevelFrom = 1L;
            asqd.readingProgramLevelTo = 100L;
            asqd.readingProgramPointValueFrom = 0L;
            asqd.readingProgramPointValueTo = 100L;
            asqd.readingProgramSearchType = 1;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            // No single site is chosen; the site type alone scopes the search.
            asqd.siteID = null;
        	// Unlike the award-only test, no check of the 500 default runs before the cap is
        	// lowered here.
        	KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 2;
            
            MarcKeywordBean mkb = new MarcKeywordBean();
            Set results = mkb.searchBibWithLimits(asqd);
            
            // Award and reading program limits together, 3 matches and cap 2, give 2 IDs.
            assertEquals("size", 2, results.size());
            
            asqd.search1 = "Red"; // Make this a keyword search
            
            results = mkb.searchBibWithLimits(asqd);
            
            // With a keyword term added the cap no longer applies, so all 3 bibs are returned.
            assertEquals("size", 3, results.size());
        } finally { // remove all rows added to EntityTestSetup
            setup.removeAdds();
            // Resets the process-wide cap even when an assertion above failed.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 
                DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS_DEFAULT;
        }
    }
    
    /**
     * Reading-program-only version of the cap check: no award group is set, so only the quiz
     * ranges limit the search. Expected results are 2 under cap 2 and 3 with the keyword term.
     */
    public void testSearchBibWithLimits_CapsTo500WithoutKeywordSearch_RP()
    		throws Exception {
    	// data
    	TestBib[] bibs = TestBib.createArray(3);
    	
    	// test logic
    	try {
    		// Everything added after this point, bibs and quizzes alike, is deleted by removeAdds
    		// in finally.
    		setup.trackAdds();
    		
    		// configure Bibs with data
    		for (int i = 0; i < bibs.length; i++) {
    			String isbn = RandomHelper.getISBN();
    			bibs[i].setIsbn(isbn);
    			bibs[i].setTitle("Red " + RandomHelper.getTitle());
                // Each bib is saved before its quiz is made from it.
                setup.add(bibs[i]);
    			
    			TestQuiz quiz = TestQuiz.makeUserQuiz(1L, 
    					RandomHelper.getChars(3), 10L, 10L, "A", bibs[i]);
    			setup.add(quiz);
    		}
    		
    		// Quiz ranges are wide enough for the test to expect all three bibs to qualify.
    		AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
    		asqd.readingProgramLevelFrom = 1L;
    		asqd.readingProgramLevelTo = 100L;
    		asqd.readingProgramPointValueFrom = 0L;
    		asqd.readingProgramPointValueTo = 100L;
    		asqd.readingProgramSearchType = 1;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            asqd.siteID = null;
            
        	// Cap of 2 against 3 qualifying bibs.
        	KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 2;
    		
    		MarcKeywordBean mkb = new MarcKeywordBean();
    		Set results = mkb.searchBibWithLimits(asqd);
    		
    		// Traced: 3 reading program matches, cap 2, so 2 IDs come back.
    		assertEquals("size", 2, results.size());
    		
    		asqd.search1 = "Red"; // Make this a keyword search
    		
    		results = mkb.searchBibWithLimits(asqd);
    		
    		// The keyword term lifts the cap, so all 3 come back.
    		assertEquals("size", 3, results.size());
    	} finally {
    		setup.removeAdds();
            // Restores the cap so later tests start from the default.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 
                DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS_DEFAULT;
    	}
    }
    
    /**
     * Two library sites share one quiz that lists both bibs' ISBNs; bib1 is only at site 1 and
     * bib2 only at site 2. With the cap at 1, a My Library search from each site must return that
     * site's own bib. The single allowed result therefore cannot be taken up by the other site's
     * bib.
     */
    public void testSearchBibWithLimits_DoesNotExcludeGoodResult()
            throws Exception {
        // Raw connection used below to insert the second site's quiz join directly.
        Connection conn = setup.getConnection();
        
        try {
            setup.trackAdds();
            
            TestSiteLibrary tsl1 = new TestSiteLibrary();
            // Each library site is tracked so removeAdds deletes it after the records attached to
            // it.
            setup.add(tsl1);
    
            TestSiteLibrary tsl2 = new TestSiteLibrary();
            setup.add(tsl2);
    
            TestBib bib1 = new TestBib();
            TestBib bib2 = new TestBib();
            
            // One quiz lists the ISBNs of both bibs, so both bibs match the same reading program
            // data.
            TestQuiz quiz = TestQuiz.makeFABQuiz(2L,
                    new StandardNumber[] {
                            new ISBN(bib1.getIsbn()), new ISBN(bib2.getIsbn()) });
            // The quiz is added for site 1 through setup, and a join row then gives site 2 the
            // same quiz, so each site sees identical reading program data.
            setup.add(quiz, tsl1);
            TestQuiz.addQuizSiteJoin(conn, tsl2.getSiteID(), quiz.getQuizID());
    
            // Each bib is attached to a different site, which is what the per-site assertions
            // below depend on.
            setup.add(bib1, tsl1);
            setup.add(bib2, tsl2);
            
            // With a cap of one, any bib from the wrong site taking the slot would make the site's
            // own bib disappear.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 1;
            
            MarcKeywordBean mkb = new MarcKeywordBean();
            AdvancedSearchQueryData asq = new AdvancedSearchQueryData();
            // Only a reading program search type is set, with no level or point range.
            asq.readingProgramSearchType = 2;
            asq.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // My Library plus a site ID restricts the search to site 1.
            asq.siteID = tsl1.getSiteID();
            Set bibIDs = mkb.searchBibWithLimits(asq);
            assertEquals("size", 1, bibIDs.size());
            // Site 1 must get exactly bib1.
            assertEquals("Wrong bibID", bibIDs.iterator().next(), bib1.getBibID());

            // Only the site changes; the rest of the query object is reused.
            asq.siteID = tsl2.getSiteID();
            bibIDs = mkb.searchBibWithLimits(asq);
            assertEquals("size", 1, bibIDs.size());
            // Site 2 must get exactly bib2, showing the cap does not favour whichever bib the quiz
            // lists first.
            assertEquals("Wrong bibID", bibIDs.iterator().next(), bib2.getBibID());
        } finally {
            setup.removeAdds();
            // Resets the cap even when an assertion failed.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 
                DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS_DEFAULT;
        }
    }

    // Verifies that searches are limited by collection type.
    public void testIndexCollectionType() throws Exception {
        // A media site, a textbook and two bibs end up with the textbook's title, so the title
        // search matches all three records and only the collection limits separate them.
        TestSiteMedia tsm = new TestSiteMedia();
        TestTextbook textbook = new TestTextbook();
        TestBib bib2 = new TestBib();
        TestBib bib = new TestBib();

        try {
            // All three have the same title
            bib.title = bib2.title = textbook.title;
            
            // The media site is added first because bib2 is attached to it by its site ID.
            setup.add(tsm);
            setup.add(textbook);
            // bib2 lives at the media site, bib at the default site; nothing here uses trackAdds,
            // so finally removes each record by hand.
            setup.add(bib2, tsm.getSiteID());
            setup.add(bib);
            
            // Explicit index calls put all three records in the index without turning keyword
            // indexing on.
            mkRemote.index(textbook.ID);
            mkRemote.index(bib2.ID);
            mkRemote.index(bib.ID);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = bib.getTitle();
            asqd.searchPhrasing1 = "all";
            // No site ID and no user site, with collection type 0 and My Library.
            asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            // A second lookup made the same way as mkRemote; both references are used as the same
            // component.
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // Integer.MAX_VALUE as the maximum result count means no limit can hide a match. The
            // trailing true is the flag that testSearchDocumentsWPEEnabledDisabled shows switching
            // WPE records in or out.
            SearchResults sr = mk.searchDocuments(asqd, 
                    Integer.MAX_VALUE, true);
            List returnStuff = sr.getPrimaryKeys();

            assertNotNull(returnStuff);
            // Of the three same-title records only the default-site bib is expected under these
            // settings.
            assertEquals(1, returnStuff.size());
	        	assertEquals(bib.ID, returnStuff.get(0));
            
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();
            data.search1 = textbook.getTitle();
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";
            // Collection type 1 at the default site is expected to return only the textbook.
            data.limitToCollectionType = 1;
            data.siteID = setup.getSiteID();
    
            sr = mk.searchDocuments(data, 5, true);
            returnStuff = sr.getPrimaryKeys();
    
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            // The single hit must be the textbook's ID.
            assertEquals(textbook.ID, returnStuff.get(0));
    
            data.search1 = bib2.getTitle();
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";
            // Collection type 2 at the media site is expected to return only bib2.
            data.limitToCollectionType = 2;
            data.siteID = tsm.getSiteID();
    
            sr = mk.searchDocuments(data, 5, true);
            returnStuff = sr.getPrimaryKeys();
    
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            // The single hit must be bib2, the media site's record.
            assertEquals(bib2.ID, returnStuff.get(0));
        } finally {
            // Records are removed by hand in order, with the bibs before the media site that bib2
            // is attached to.
            setup.remove(textbook);
            setup.remove(bib2);
            setup.remove(bib);
            setup.remove(tsm);
        }

    }

    /**
     * Tests searching using advanced search for district level records
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocuments_DistrictAdvancedSearch() throws Exception {
        // data
        Long[] bibID = new Long[5];

        // test logic
        Long localSiteID = setup.getSiteID();
        
        // Starts null so finally can pass whatever value was reached to removeSiteBackDoor.
        Long districtSiteID = null;

        // These strings must match the literals passed when bibs 1–4 are created below, because
        // the quizzes find their bibs only by standard number.
        String ISBN1 = "0-345-35145-2";
        String LCCN2 = "86-15445";
        String ISSN3 = "1087-6944";
        String ISBN4 = "0-8053-5340-2";
        
        try {
            // Tracking covers the quizzes; the bibs are removed separately through removeBibs in
            // finally.
            setup.trackAdds();
            
            // Second site with a random name standing in for the district records.
            districtSiteID = TestSiteHelper.addSite(RandomHelper.getSiteName());
            
            // With keyword indexing on, the bibs and quizzes added next reach the index without
            // explicit index calls, which is why the test pauses before searching.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            // 0: neither is at local site, no ISBN, not in quiz
            bibID[0] = setup.addBib(districtSiteID, "ABC " + 
                                                    RandomHelper.getTitle(), 
                                                    RandomHelper.getAuthorFemale(), 
                                                    2);

            // 1: local site only
            bibID[1] = TestBibHelper.addBibWithStandardNumber(localSiteID,
                    "ABC " + RandomHelper.getTitle(),
                    RandomHelper.getAuthorFemale(),
                    2,
                    20,
                    "0-345-35145-2");

            // 2: local site only
            bibID[2] = TestBibHelper.addBibWithStandardNumber(localSiteID, 
                    "ABC " + RandomHelper.getTitle(), 
                    RandomHelper.getAuthorFemale(), 
                    2, 
                    10, 
                    "86-15445");

            // 3: local site only
            bibID[3] = TestBibHelper.addBibWithStandardNumber(localSiteID, 
                    "ABC " + RandomHelper.getTitle(), 
                    RandomHelper.getAuthorFemale(), 
                    2, 
                    22, 
                    "1087-6944");

            // 4: district site only
            bibID[4] = TestBibHelper.addBibWithStandardNumber(districtSiteID, 
                    "ABC " + RandomHelper.getTitle(), 
                    RandomHelper.getAuthorFemale(), 
                    2, 
                    20,
                    "0-8053-5340-2");

            // Add quizzes for all but first record
            TestQuiz[] quiz = new TestQuiz[] {
                    TestQuiz.makeFABQuiz(1L,
                            "234", 110L, 5L,
                            null, null, null, new StandardNumber[] {
                                    new ISBN(ISBN1)}),
    
                    TestQuiz.makeFABQuiz(1L,
                            "235", 4L, 13L,
                            null, null, null, new StandardNumber[] {
                                    new LCCN(LCCN2)}),
    
                    TestQuiz.makeFABQuiz(1L,
                            "236", 0L, 0L,
                            null, null, null, new StandardNumber[] {
                                    new ISSN(ISSN3)}),
                     
                    TestQuiz.makeFABQuiz(2L,
                            "237", 1300L, 200L,
                            null, null, null, new StandardNumber[] {
                                    new ISBN(ISBN4)})
            };
    
            // Four quizzes, one per standard number of bibs 1–4; bib 0 has none, and the reading
            // program search below relies on that.
            setup.add(quiz);
    
            Thread.sleep(2000); // Need to wait for DPO to put all records into index
    
            // Used as the maximum result count; 100 is far above the five records created here.
            final int RANDOM_HIGH_ID = 100;
    
            AdvancedSearchQueryData advsearchquery = null;
            SearchResults sr = null;
    
            // Get all bibs terms attached to our site
            advsearchquery = new AdvancedSearchQueryData();
                // "ABC" with "startwith" matches the start of all five titles, so the site
                // settings alone decide which bibs come back.
                advsearchquery.search1 = "ABC";
                advsearchquery.searchType1 = 1;
                advsearchquery.searchPhrasing1 = "startwith";
    
                // Reading program search type 0 with no range set.
                advsearchquery.readingProgramSearchType = 0;
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
                // Local site with My Library: only bibs 1, 2 and 3 are attached here.
                advsearchquery.siteID = localSiteID; 
    
                sr = mkRemote.searchDocuments(advsearchquery, RANDOM_HIGH_ID, true);
    
                // Traced: bibs 1–3 at the local site give 3.
                assertEquals("all bibs from local site", 3, sr.getPrimaryKeys().size());
                
                // findInList checks membership by bib ID in the search results, independent of
                // their order.
                assertTrue(MarcKeywordTest.findInList(sr, bibID[1]));
                assertTrue(MarcKeywordTest.findInList(sr, bibID[2]));
                assertTrue(MarcKeywordTest.findInList(sr, bibID[3]));
    
            // Get all bibs terms attached to district site
            advsearchquery = new AdvancedSearchQueryData();
                advsearchquery.search1 = "ABC";
                advsearchquery.searchType1 = 1;
                advsearchquery.searchPhrasing1 = "startwith";
    
                advsearchquery.readingProgramSearchType = 0;
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
                // Clearing the site ID under My Library widens the search to every site, so the
                // count includes bibs 0 and 4 from the other site.
                advsearchquery.siteID = null; 
    
                sr = mkRemote.searchDocuments(advsearchquery, RANDOM_HIGH_ID, true);
    
                // Traced: 3 local plus 2 at the second site give 5.
                assertEquals("all bibs from district site", 5, sr.getPrimaryKeys().size());
    
            // Find at least one fiction and a non fiction bib using any site.
            advsearchquery = new AdvancedSearchQueryData();
                advsearchquery.search1 = "ABC";
                advsearchquery.searchType1 = 1;
                advsearchquery.searchPhrasing1 = "startwith";
    
                // Reading program search type 3 across all libraries. Only bibs 1–4 have quizzes,
                // so bib 0 drops out.
                advsearchquery.readingProgramSearchType = 3;
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
    
                sr = mkRemote.searchDocuments(advsearchquery, RANDOM_HIGH_ID, true);
                // Traced: 5 ABC bibs minus bib 0, which has no quiz, give 4.
                assertEquals("all bibs from district site", 4, sr.getPrimaryKeys().size());
    
                assertTrue(MarcKeywordTest.findInList(sr, bibID[1]));
                assertTrue(MarcKeywordTest.findInList(sr, bibID[2]));
                assertTrue(MarcKeywordTest.findInList(sr, bibID[3]));
                // bib 4 is at the second site, showing the all-libraries search reaches beyond the
                // local site.
                assertTrue(MarcKeywordTest.findInList(sr, bibID[4]));
        } finally {
            // Tracked quizzes go first, then the bibs, then indexing is turned off, and the second
            // site is removed last after nothing is attached to it.
            setup.removeAdds();

            TestBibHelper.removeBibs(bibID);
            
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            
            setup.removeSiteBackDoor(districtSiteID);
        }
    }

    /**
     * Tests searching using advanced search limited by site type.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocuments_BySiteType() throws Exception {
        // data
        Long[] bibID = new Long[5];
        // Four sites, of which the loop below makes the last two elementary schools.
        Long[] siteIDs = new Long[4];

        // test logic
        
        String ISBN1 = "0-345-35145-2";
        String LCCN2 = "86-15445";
        String ISSN3 = "1087-6944";
        String ISBN4 = "0-8053-5340-2";
        
        try {
            // Each site is created with a random name; the index condition picks sites 2 and 3 (i
            // >= 4 - 2).
            for (int i = 0; i < siteIDs.length; i++) {
                // the last two sites are elementary sites
                siteIDs[i] = TestSiteHelper.addSite(RandomHelper.getSiteName());
                // Only the last two sites get the elementary site type; sites 0 and 1 keep none.
                if (i >= siteIDs.length - 2) {
                    TestSiteHelper.attachSiteToSiteType(siteIDs[i], 
                    setup.getSiteTypeIDDefaultElementarySchool());
                }
            }

            // Indexing is on before the bibs are added, so they reach the index without explicit
            // index calls.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // 0: first site, no ISBN, not in quiz
            bibID[0] = setup.addBib(siteIDs[0],
                "ABC " + RandomHelper.getTitle(),
                RandomHelper.getAuthorFemale(),
                2);

            // 1: not at an elementary site
            bibID[1] = TestBibHelper.addBibWithStandardNumber(siteIDs[1],
                "ABC " + RandomHelper.getTitle(),
                RandomHelper.getAuthorFemale(),
                2,
                20,
                "0-345-35145-2");

            // 2: at the first elementary site
            bibID[2] = TestBibHelper.addBibWithStandardNumber(siteIDs[2], 
                "ABC " + RandomHelper.getTitle(), 
                RandomHelper.getAuthorFemale(), 
                2, 
                10, 
                "86-15445");

            // 3: at the first elementary site
            bibID[3] = TestBibHelper.addBibWithStandardNumber(siteIDs[2],
                "ABC " + RandomHelper.getTitle(), 
                RandomHelper.getAuthorFemale(), 
                2, 
                22, 
                "1087-6944");

            // 4: at the second elementary site
            bibID[4] = TestBibHelper.addBibWithStandardNumber(siteIDs[3], 
                "ABC " + RandomHelper.getTitle(), 
                RandomHelper.getAuthorFemale(), 
                2, 
                20,
                "0-8053-5340-2");

            Thread.sleep(2000); // Need to wait for DPO to put all records into index

            // Maximum result count well above the five bibs.
            final int RANDOM_HIGH_ID = 100;

            AdvancedSearchQueryData advsearchquery = null;
            SearchResults sr = null;

            // Get all bibs terms attached to elementary site type
            advsearchquery = new AdvancedSearchQueryData();
                // "ABC" startwith matches all five titles.
                advsearchquery.search1 = "ABC";
                advsearchquery.searchType1 = 1;
                advsearchquery.searchPhrasing1 = "startwith";

                advsearchquery.readingProgramSearchType = 0;
                // Elementary site type with the site ID of site 0, which is not elementary; the
                // expected count shows the site type, not that site ID, decides the scope.
                advsearchquery.siteTypeID = setup.getSiteTypeIDDefaultElementarySchool();

                advsearchquery.siteID = siteIDs[0];

                sr = mkRemote.searchDocuments(advsearchquery, RANDOM_HIGH_ID, true);

                // Traced: bibs 2 and 3 at site 2 plus bib 4 at site 3 give 3; bibs 0 and 1 at
                // non-elementary sites are excluded.
                assertEquals("all bibs from elementary site type", 3, sr.getPrimaryKeys().size());
                
                assertTrue(MarcKeywordTest.findInList(sr, bibID[2]));
                assertTrue(MarcKeywordTest.findInList(sr, bibID[3]));
                assertTrue(MarcKeywordTest.findInList(sr, bibID[4]));
        } finally {
            // No trackAdds here, so bibs are removed by ID, indexing is turned off, and the four
            // sites are removed last.
            TestBibHelper.removeBibs(bibID);
            
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            
            setup.removeSitesBackDoor(siteIDs);
        }
    }

    /**
     * getSitesAttachedToBib returns a string of the bib's site IDs separated by a single space, in
     * the order checked here: local site, then second site. It returns "WPE" for a WPE bib.
     */
    public void testGetSitesAttachedToBib() throws Exception {
        Long localSiteID = setup.getSiteID();
        Long secondSiteID = null;
        Long bibID = null;
        // The WPE bib is created up front so finally can always pass it to setup.remove.
        TestBib wpeBib = TestBib.createWPE();
        
        try {
            // See if sites list is correct for bib attached to two sites
            secondSiteID = TestSiteHelper.addSite(RandomHelper.getSiteName());
            // New bib attached to the default site.
            bibID = setup.addBib(localSiteID);
            
            // Attaching the second site after the local one gives the order the expected string
            // uses.
            TestBibHelper.attachSiteToBib(bibID, secondSiteID);
            
            // The expected value is built by string concatenation of the two Long IDs with one
            // space between them.
            assertEquals(localSiteID + " " + secondSiteID, mkRemote.getSitesAttachedToBib(bibID));
            
            // Detach both sites from the bib
            TestBibHelper.detachSiteFromBib(bibID, localSiteID);
            // Both sites are detached before the WPE check, leaving the first bib with no sites.
            TestBibHelper.detachSiteFromBib(bibID, secondSiteID);
            
            setup.add(wpeBib);
            
            // A WPE bib reports the literal "WPE" instead of site IDs.
            assertEquals("WPE", mkRemote.getSitesAttachedToBib(wpeBib.ID));
            
        } finally {
            // The WPE bib, the first bib and the second site are each removed by hand; the default
            // site stays.
            setup.remove(wpeBib);
            
            TestBibHelper.removeBib(bibID);
            
            setup.removeSiteBackDoor(secondSiteID);
        }
    }

    public void testSearchDocumentsInMediaSite_IncludesWPE() throws Exception {
        // data
        Long bibID  = null;
        // Random title so the search matches only the WPE bib created here.
        String TITLE = RandomHelper.getTitle();
        Connection conn = setup.getConnection();
        // Media site that the WPE bib is attached to below.
        TestSiteMedia mediaSite = new TestSiteMedia();
        
        try {
            // The site must exist before WPE can be allowed for it and the bib attached.
            setup.add(mediaSite);
            
            // Indexing on so the WPE bib reaches the index as it is created and attached.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
    
            // configure WebPath Express
            setup.setAllowWebPathExpress(conn, mediaSite.getSiteID(), true);
            
            // add WebPath Express bib
            bibID = TestBibHelper.addWebPathExpressBib(TITLE, "url");
            // Attaching the WPE bib to the media site is what puts it in that site's scope.
            TestBibHelper.attachSiteToBib(bibID, mediaSite.getSiteID());
    
            AdvancedSearchQueryData advsearchquery = null;
                SearchResults sr = null;
    
            // test - no fiction, no nonfiction
            advsearchquery = new AdvancedSearchQueryData();
            advsearchquery.search1 = TITLE;
            advsearchquery.searchType1 = 1;
            advsearchquery.searchPhrasing1 = "all";
            
            // District media site type combined with the media site's ID.
            advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
            
            advsearchquery.siteID = mediaSite.getSiteID();
            
            // The trailing true keeps WPE records in the search.
            sr = mkRemote.searchDocuments(advsearchquery, 100, true);
            // Exactly one hit: the WPE bib found through the media site.
            assertEquals("Should find WPE record in our site search", 1, sr.getPrimaryKeys().size());
            
        } finally {
            // The bib is removed before its site, and indexing is turned off last.
            TestBibHelper.removeBib(bibID);
            setup.remove(mediaSite);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Tests that BIB_MASTER and SITE_BIB get updated in the index when modified
     * within destiny.
     * 
     * @throws Exception Thrown on error
     */
    public void testIndexedBibContainsSiteID() throws Exception {
        // data
        String TITLE = "testIndexedBibContainsSiteID";
        // Two separate bibs are made from the same MARC record, one per site.
        Long[] bibID = new Long[2];

        // test logic
        Long localSiteID = setup.getSiteID();
        // Starts null so finally can always pass it to removeSiteBackDoor.
        Long otherSiteID = null;

        try {
            // The second site is named with the test's title string.
            otherSiteID = TestSiteHelper.addSite(TITLE);

            // Create a new bib attached to both sites
            BibMarc localbib = new BibMarc(2);
            // The MARC record gets two tags built from subfields; the second carries the same word
            // that every search below looks for.
            localbib.addTag(localbib.createSubfieldTag(100, '0', '0',
                new Subfield('a', "Tolkien")));
            localbib.addTag(localbib.createSubfieldTag(245, '1', '0',
                new Subfield('a', "testIndexedBibContainsSiteID")));

            // attach rec to siteid -- records created via DPO get indexed
            bibID[0] = setup.addBib(localSiteID, localbib);

            // attach rec to otherSiteid -- records created via DPO get indexed
            bibID[1] = setup.addBib(otherSiteID, localbib);

            // Mark the bib as offline so it gets indexed
            mkRemote.indexOffline(bibID);
            // Polls the offline job count every 10 ms until the queue is empty, so the searches
            // below see both bibs in the index.
            while (mkRemote.getOfflineJobCount() > 0) {
                Thread.sleep(10);
            }

            {
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                // Every search below uses this single word with "all" phrasing, so only these two
                // bibs can match.
                asqd.search1 = "testIndexedBibContainsSiteID";
                asqd.searchPhrasing1 = "all";
                // Searched site and user site both local, collection type 0, My Library.
                asqd.siteID = localSiteID;
                asqd.siteIDUser = localSiteID;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                asqd.deweyNumberLimittingList = null;

                // Another lookup made the same way as mkRemote.
                MarcKeyword mk1 = (MarcKeyword) EJBFactory
                        .lookup(MarcKeywordBean.class);
                SearchResults sr = mk1.searchDocuments(asqd,
                        Integer.MAX_VALUE, true);

                final int numAtStart = sr.getPrimaryKeys().size();
                // Each bib is attached to one site, so only bibs[0] matches at the local site.
                assertEquals("Expected to find one bib in our site", 1,
                        numAtStart);
            }

            MarcKeyword mk = (MarcKeyword) EJBFactory
                    .lookup(MarcKeywordBean.class);

            {
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = "testIndexedBibContainsSiteID";
                asqd.searchPhrasing1 = "all";
                // Without a site ID the search covers every site; both bibs must appear, which is
                // why more than one hit is required.
                asqd.siteID = null;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

                SearchResults sr = mk.searchDocuments(asqd, Integer.MAX_VALUE,
                        true);

                final int numAtStart = sr.getPrimaryKeys().size();
                assertTrue("Expected to find multiple bibs in all sites",
                        numAtStart > 1);
            }

            {
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = "testIndexedBibContainsSiteID";
                asqd.searchPhrasing1 = "all";
                // Searching the other site must find only bibs[1].
                asqd.siteID = otherSiteID;
                asqd.siteIDUser = otherSiteID;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                asqd.deweyNumberLimittingList = null;

                SearchResults sr = mk.searchDocuments(asqd, Integer.MAX_VALUE,
                        true);

                final int numAtStart = sr.getPrimaryKeys().size();
                assertEquals("Expected to find one bib in the other site", 1,
                        numAtStart);
            }

            // Search the same but using new DPO interface
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            // The same word searched with search type 1 and "any" phrasing, checking the same
            // three site scopes again.
            queryData.search1 = "testIndexedBibContainsSiteID";
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "any";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            // Local site: one hit expected.
            queryData.siteID = localSiteID;

            int numAtStart = 0;

            // Search our site
            numAtStart = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, true)
                .getPrimaryKeys().size();
            
            // Only bibs[0] is at the local site.
            assertEquals("Expected to find one bib in our site", 1, numAtStart);

            // Search all sites
            queryData.siteID = null;

            // No site ID: both bibs are in scope.
            numAtStart = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, true)
                .getPrimaryKeys().size();
            
            // Both bibs must show up when no site is chosen.
            assertTrue("Expected to find multiple bibs in all sites", numAtStart > 1);

            // Search only the second site
            queryData.siteID = otherSiteID;

            // Other site only: bibs[1] alone.
            numAtStart = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, true)
                .getPrimaryKeys().size();
            
            // Only bibs[1] is attached to the other site.
            assertEquals("Expected to find one bib in the other site", 1, numAtStart);

            // Detach the bib
            {
                // Detach the bib
                BibMaster master = BibMaster.findByPrimaryKey(bibID[0]);
                // The local site is detached through the BibMaster entity with no explicit reindex
                // afterwards, so the next searches check that detaching alone updates the index.
                BibMasterSpecs.detachSite(master, localSiteID);
            }

            // Make sure the index still updates correctly
            {
                // Same local-site query as the first block, now expected to find nothing.
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = "testIndexedBibContainsSiteID";
                asqd.searchPhrasing1 = "all";
                asqd.siteID = localSiteID;
                asqd.siteIDUser = localSiteID;
                asqd.limitToCollectionType = 0;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                asqd.deweyNumberLimittingList = null;

                SearchResults sr = mk.searchDocuments(asqd, Integer.MAX_VALUE,
                        true);

                numAtStart = sr.getPrimaryKeys().size();
                // bibs[0] has no local site left and bibs[1] never had one, so the local search
                // finds 0.
                assertEquals("Expected to find nothing in our site", 0,
                        numAtStart);
            }

            // Check to make sure the bib is truly gone
            queryData.siteID = localSiteID;

            // The type 1 "any" query must agree with the "all" query that the local site has no
            // hit.
            numAtStart = mkRemote
                    .searchDocuments(queryData, Integer.MAX_VALUE, true)
                    .getPrimaryKeys().size();
            assertEquals("Expected to find nothing in our site", 0,
                    numAtStart);
        } finally {
            // Both bibs are removed by ID, including on failure, before the other site is removed.
            for (int i = 0; i < bibID.length; i++) {
                TestBibHelper.removeBib(bibID[i]);
            }

            setup.removeSiteBackDoor(otherSiteID);
        }
    }

    /**
     * One bib has the general subject "Henry", the site-specific subject "Cat Ajax" for site 0 and
     * "Dog Ajax" for site 1, and is attached to both sites. Subject searches (search type 1 set to
     * 3) at site 0 find "Cat", at site 1 do not, and at site 1 find "Ajax" through that site's own
     * subject.
     */
    public void testSearchDocumentsSiteSpecificSubjects_SubjectSearchSiteLevel()
    throws Exception {
        
        //data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        TestBib bib = new TestBib();
        SearchResults sr = null;
        
        //test
        try {
            setup.trackAdds();
            setup.add(site);
            // The general subject applies to every site.
            bib.subject = "Henry";
            // Tag 690 with a site ID makes each subject belong to one site only.
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            // Attached first to site 0, then to site 1, so both sites hold the bib.
            setup.add(bib, site[0]);
            TestBibHelper.attachSiteToBib(bib.getBibID(), site[1].getSiteID());
            // Explicit indexing after both attachments so the index sees both sites and both
            // subjects.
            mkRemote.index(bib.getBibID());
        
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Cat";
            queryData.siteID = site[0].getSiteID();
            queryData.siteIDUser = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            // The trailing false leaves WPE records out.
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Cat" is site 0's own subject, so site 0 finds the bib.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
        
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Cat";
            queryData.siteID = site[1].getSiteID();
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Site 1 cannot see site 0's "Cat" subject even though the bib is attached there.
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Ajax";
            queryData.siteID = site[1].getSiteID();
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Ajax" appears in site 1's own subject, so the bib is found there.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Same bib and sites as the subject-level test, searched with search type 0, the type the
     * method name ties to searching all fields. The general subject is found, each site finds its
     * own site-specific word, and site 1 does not find site 0's word.
     */
    public void testSearchDocumentsSiteSpecificSubjects_AllSearchSiteLevel()
    throws Exception {
        
        //data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        TestBib bib = new TestBib();
        SearchResults sr = null;
        
        //test
        try {
            setup.trackAdds();
            setup.add(site);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            setup.add(bib, site[0]);
            TestBibHelper.attachSiteToBib(bib.getBibID(), site[1].getSiteID());
            // Explicit index after both sites are attached.
            mkRemote.index(bib.getBibID());
            
            //test library site's index of library sites's standard subject
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Henry";
            // Only the searched site is set here, with no user site, and the general subject is
            // still expected to match.
            queryData.siteID = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            //test library site's index of library sites's site specific subject
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Cat";
            // Searched site and user site are both site 0, so site 0's own subject is in scope.
            queryData.siteID = site[0].getSiteID();
            queryData.siteIDUser = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Cat" from site 0's subject is found at site 0.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());            


            //test other site's index of first site's site specific subject
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Cat";
            // Site 1 as both searched and user site; site 0's subject is out of scope.
            queryData.siteID = site[1].getSiteID();
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // No hit: "Cat" exists only in site 0's site-specific subject.
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
     
            //test other site's index of its own site specific subject
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 0;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Dog";
            queryData.siteID = site[1].getSiteID();
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Dog" is site 1's own subject, so one hit.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * A bib with general subject "Henry" and a site-specific subject for the default site. A
     * single search must match both kinds of subject together, and changing the user site changes
     * the outcome.
     */
    public void testSearchDocumentsSiteSpecificSubjects_FindsGeneralAndSpecific()
    throws Exception {
        
        //data
        TestBib bib = new TestBib();
        SearchResults sr = null;
        
        //test
        try {
            setup.trackAdds();
            bib.subject = "Henry";
            // Site-specific subject for the default site, where the bib is added.
            bib.addSiteSpecificSubject(690, setup.getSiteID(), "Cat Ajax");
            setup.add(bib);
            // Explicit indexing so the subjects are searchable right away.
            mkRemote.index(bib.getBibID());
        
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            // The AND needs both terms, so it only matches if general and site-specific subjects
            // are searched together.
            queryData.search1 = "Henry AND Cat";
            queryData.siteID = setup.getSiteID();
            queryData.siteIDUser = setup.getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            // Two words without a connector are expected to behave like the AND above.
            queryData.search1 = "Henry Cat";
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            queryData.searchType1 = 3;
            queryData.search1 = "Henry AND Cat";
            // A user site ID of 0 takes the default site's site-specific subject out of scope, so
            // "Cat" cannot match and the AND fails.
            queryData.siteIDUser = new Long(0L);
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Traced: "Henry" matches, "Cat" is out of scope for user site 0, so AND gives 0.
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
            queryData.search1 = "Henry AND Cat";
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
            // Search type 0 with the user site restored brings "Cat" back into scope.
            queryData.searchType1 = 0;
            queryData.search1 = "Henry AND Cat";
            queryData.siteIDUser = setup.getSiteID();
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Both terms found again under search type 0.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            queryData.search1 = "Henry Cat";
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // The connector-free form also matches under search type 0.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * District-level subject search with no searched site, all libraries, and user site 0. The
     * general subject is found, but neither site's site-specific subject is, because user site 0
     * owns none.
     */
    public void testSearchDocumentsSiteSpecificSubjects_SubjectSearchDistrictLevelDistrictUser()
    throws Exception {
        
        //data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        TestBib bib = new TestBib();
        SearchResults sr = null;
        
        //test
        try {
            setup.trackAdds();
            setup.add(site);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            setup.add(bib, site[0]);
            TestBibHelper.attachSiteToBib(bib.getBibID(), site[1].getSiteID());
            // Indexed after both site attachments.
            mkRemote.index(bib.getBibID());
        
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Henry";
            queryData.siteID = null;
            // User site 0 matches no real site here.
            queryData.siteIDUser = new Long(0L);
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // The general subject is in scope for any user.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Cat";
            queryData.siteID = null;
            queryData.siteIDUser = new Long(0L);
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Cat" is only in site 0's subject, which user site 0 cannot see.
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Ajax";
            queryData.siteID = null;
            queryData.siteIDUser = new Long(0L);
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Ajax" is in both sites' subjects, yet neither is in scope for user site 0.
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * District-level subject search from a site user: with no searched site, the user site alone
     * decides which site-specific subjects are searched. Site 0's user finds "Cat" but not "Dog";
     * site 1's user finds "Dog".
     */
    public void testSearchDocumentsSiteSpecificSubjects_SubjectSearchDistrictLevelSiteUser()
    throws Exception {
        
        //data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        TestBib bib = new TestBib();
        SearchResults sr = null;
        
        //test
        try {
            setup.trackAdds();
            setup.add(site);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            setup.add(bib, site[0]);
            TestBibHelper.attachSiteToBib(bib.getBibID(), site[1].getSiteID());
            // Indexed after both sites are attached.
            mkRemote.index(bib.getBibID());
        
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Henry";
            queryData.siteID = null;
            // No searched site; the user site is site 0.
            queryData.siteIDUser = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // The general subject matches for any user.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Cat";
            queryData.siteID = null;
            queryData.siteIDUser = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Site 0's user sees site 0's "Cat Ajax".
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Dog";
            queryData.siteID = null;
            queryData.siteIDUser = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Site 0's user does not see site 1's "Dog Ajax".
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "all";
            queryData.search1 = "Dog";
            queryData.siteID = null;
            // Switching the user site to site 1 brings "Dog" into scope.
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Site 1's user finds its own "Dog" subject.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * "startwith" version of the site-level subject search: site 0 finds "Cat", site 1 does not,
     * and site 1 finds its own "Dog".
     */
    public void testSearchDocumentsSiteSpecificSubjectsStartsWith_SubjectSearchSiteLevel()
    throws Exception {
        
        //data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        TestBib bib = new TestBib();
        SearchResults sr = null;
        
        //test
        try {
            setup.trackAdds();
            setup.add(site);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            setup.add(bib, site[0]);
            TestBibHelper.attachSiteToBib(bib.getBibID(), site[1].getSiteID());
            // Explicit index after both site attachments.
            mkRemote.index(bib.getBibID());
        
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            // Starts-with phrasing instead of "all".
            queryData.searchPhrasing1 = "startwith";
            queryData.search1 = "Cat";
            queryData.siteID = site[0].getSiteID();
            queryData.siteIDUser = site[0].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Cat" starts site 0's subject, so site 0 finds the bib.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
        
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "startwith";
            queryData.search1 = "Cat";
            queryData.siteID = site[1].getSiteID();
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // Site 1 does not see site 0's subject under starts-with either.
            assertEquals("number of rows", 0, sr.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "startwith";
            queryData.search1 = "Dog";
            queryData.siteID = site[1].getSiteID();
            queryData.siteIDUser = site[1].getSiteID();
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            sr = mkRemote.searchDocuments(queryData, Integer.MAX_VALUE, false);
            // "Dog" starts site 1's own subject.
            assertEquals("number of rows", 1, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that site specific subjects are indexed in a field per site.
     * 
     * @throws Exception Thrown on error
     */
    public void testIndexedBibWithSiteSpecificSubject() throws Exception {
        // data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        // The bib is added to the default site only; the two library sites carry site-specific
        // subjects but are not attached to the bib.
        TestBib bib = new TestBib();
        
        // test logic
        try {
            setup.trackAdds();
            
            setup.add(site);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            // Only the default site is attached, yet the per-site fields below are still expected
            // to hold each site's subject.
            setup.add(bib);

            // Index the bib
            mkRemote.index(bib.getBibID());
            
            // Queries the index directly with a query string and a field name, bypassing
            // AdvancedSearchQueryData; search terms are written in upper case.
            SearchResults sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(SUBJECT:(HENRY))", 
                    "SUBJECT");
            
            // The general subject is indexed under SUBJECT.
            assertEquals("Expected to find one bib for subject search", 1, sr.getPrimaryKeys().size());
            
            // The per-site field name is "SUBSS" followed by the site ID; for site ID 42 it would
            // be "SUBSS42".
            String searchField = "SUBSS" + site[0].getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            Collection c = sr.getPrimaryKeys();
            assertEquals("Expected to find site specific subject in site specific search", 1, c.size());
            // The single hit must be this bib.
            assertEquals("Expected to find correcxt bib in site specific search", bib.getBibID(), c.iterator().next());

            // The other site's field, which holds only "Dog Ajax".
            searchField = "SUBSS" + site[1].getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // "CAT" does not occur in site 1's field, so 0 hits.
            assertEquals("Expected to find site specific subject in site specific search fro wrong site", 0, c.size());
            
            searchField = "SUBSS" + site[1].getSiteID();
            
            // Both words of site 1's subject searched in site 1's field.
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(AJAX DOG))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            assertEquals("Expected to find site specific subjects in site specific search", 1, c.size());
            // The hit is this bib, found through site 1's own field.
            assertEquals("Expected to find correct bib in site specific search", bib.getBibID(), c.iterator().next());
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * A library site and a media site each have a site-specific subject, and the bib is added at
     * the media site. Neither per-site field is expected to yield a hit, while the general subject
     * still does.
     */
    public void testIndexedBibDoesNotSiteSpecificIndexMediaSite() throws Exception {
        // data
        TestSiteLibrary ls = new TestSiteLibrary();
        TestSiteMedia ms = new TestSiteMedia();
        TestBib bib = new TestBib();
        
        // test logic
        try {
            setup.trackAdds();
            
            setup.add(ls);
            setup.add(ms);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, ls.getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, ms.getSiteID(), "Dog Ajax");
            // The bib is attached only to the media site.
            setup.add(bib, ms);

            // Index the bib
            mkRemote.index(bib.getBibID());
            
            SearchResults sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(SUBJECT:(HENRY))", 
                    "SUBJECT");
            
            // General subject indexing is unaffected.
            assertEquals("Expected to find one bib for subject search", 1, sr.getPrimaryKeys().size());
            
            // Field for the library site that owns "Cat Ajax".
            String searchField = "SUBSS" + ls.getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            Collection c = sr.getPrimaryKeys();
            // No hit in the library site's field for this bib.
            assertEquals("Expected to find site specific subject in site specific search", 0, c.size());

            // Field for the media site that owns "Dog Ajax".
            searchField = "SUBSS" + ms.getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(DOG))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // No hit in the media site's field either.
            assertEquals("Expected to find site specific subjects in site specific search", 0, c.size());
        } finally {
            setup.removeAdds();
        }
    }

    public void testIndexedBibDoesNotIndexNotExistenceSite() throws Exception {
        // data
        TestSiteLibrary ls = new TestSiteLibrary();
        // Bib added at the default site with one subject for a real site and one for an ID that no
        // site uses.
        TestBib bib = new TestBib();
        
        // test logic
        try {
            setup.trackAdds();
            
            setup.add(ls);
            // One above the newly added site's ID, which the test treats as a site that does not
            // exist.
            Long siteID = new Long(ls.getSiteID().longValue() + 1L);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, ls.getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, siteID, "Dog Ajax");
            setup.add(bib);

            // Index the bib
            mkRemote.index(bib.getBibID());
            
            SearchResults sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(SUBJECT:(HENRY))", 
                    "SUBJECT");
            
            // The general subject is indexed as usual.
            assertEquals("Expected to find one bib for subject search", 1, sr.getPrimaryKeys().size());
            
            String searchField = "SUBSS" + ls.getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            Collection c = sr.getPrimaryKeys();
            // The real site's field holds "Cat Ajax".
            assertEquals("Expected to find site specific subject in site specific search", 1, c.size());

            // Field name for the nonexistent site ID.
            searchField = "SUBSS" + siteID;
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(DOG))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // No field content for the site that does not exist.
            assertEquals("Expected to find site specific subjects in site specific search", 0, c.size());
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Four sites of different kinds each get the same site-specific subject "Cat". Only the
     * library site's per-site field is expected to produce a hit.
     */
    public void testIndexesSiteSpecificOnlyForLibrarySites() throws Exception {
        // data
        TestSiteLibrary ls = new TestSiteLibrary();
        TestSiteMedia ms = new TestSiteMedia();
        TestSiteTextbook ts = new TestSiteTextbook();
        TestSiteAsset as = new TestSiteAsset();
        TestBib bib = new TestBib();
        
        // test logic
        try {
            setup.trackAdds();
            
            setup.add(ls);
            setup.add(ms);
            setup.add(ts);
            setup.add(as);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, ls.getSiteID(), "Cat");
            bib.addSiteSpecificSubject(690, ms.getSiteID(), "Cat");
            bib.addSiteSpecificSubject(690, ts.getSiteID(), "Cat");
            bib.addSiteSpecificSubject(690, as.getSiteID(), "Cat");
            // The bib is added at the default site; none of the four sites is attached.
            setup.add(bib);

            // Index the bib
            mkRemote.index(bib.getBibID());
            
            String searchField = "SUBSS" + ls.getSiteID();
            
            SearchResults sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            Collection c = sr.getPrimaryKeys();
            // The library site's field holds "Cat".
            assertEquals("Expected to find site specific subject in site specific search", 1, c.size());

            searchField = "SUBSS" + ms.getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // The media site's field yields nothing.
            assertEquals("Expected to find site specific subject in site specific search", 0, c.size());
            
            searchField = "SUBSS" + ts.getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // The textbook site's field yields nothing.
            assertEquals("Expected to find site specific subject in site specific search", 0, c.size());
            
            searchField = "SUBSS" + as.getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // The asset site's field yields nothing.
            assertEquals("Expected to find site specific subject in site specific search", 0, c.size());
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Tests that site specific subjects are indexed in a starts with field
     * per site.
     * 
     * @throws Exception Thrown on error
     */
    public void testIndexedBibWithSiteSpecificSubjectStartsWith() throws Exception {
        // data
        TestSiteLibrary[] site = TestSiteLibrary.createArray(2);
        // Same data as the per-site subject test, checked against the starts-with fields SUBJECTSW
        // and "SUBSWSS" plus site ID, queried with trailing wildcards.
        TestBib bib = new TestBib();
        
        // test logic
        try {
            setup.trackAdds();
            setup.add(site);
            bib.subject = "Henry";
            bib.addSiteSpecificSubject(690, site[0].getSiteID(), "Cat Ajax");
            bib.addSiteSpecificSubject(690, site[1].getSiteID(), "Dog Ajax");
            setup.add(bib);

            // Index the bib
            mkRemote.index(bib.getBibID());
            
            // The query string names SUBJECTSW and ends in a wildcard, so "HENRY*" matches the
            // start of the general subject.
            SearchResults sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(SUBJECTSW:(HENRY*))", 
                    "SUBJECT");
            
            // One hit for the general subject in the starts-with field.
            assertEquals("Expected to find one bib for subject search", 1, sr.getPrimaryKeys().size());
            
            // For site ID 42 this builds "SUBSWSS42".
            String searchField = "SUBSWSS" + site[0].getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT*))", 
                    searchField);
            
            Collection c = sr.getPrimaryKeys();
            assertEquals("Expected to find site specific subject in site specific search", 1, c.size());
            // The hit is this bib.
            assertEquals("Expected to find correcxt bib in site specific search", bib.getBibID(), c.iterator().next());

            searchField = "SUBSWSS" + site[1].getSiteID();
            
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(CAT*))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            // Site 1's starts-with field has no term beginning "CAT".
            assertEquals("Expected to find site specific subject in site specific search fro wrong site", 0, c.size());
            
            searchField = "SUBSWSS" + site[1].getSiteID();
            
            // "DOG*" matches the start of site 1's subject.
            sr = mkRemote.doSearchDirectlyToLucene_FOR_TEST_ONLY(
                    "(" + searchField + ":(DOG*))", 
                    searchField);
            
            c = sr.getPrimaryKeys();
            assertEquals("Expected to find site specific subjects in site specific search", 1, c.size());
            // The hit is this bib, found through site 1's field.
            assertEquals("Expected to find correct bib in site specific search", bib.getBibID(), c.iterator().next());
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that WebPath Express bibs are indexed and found together with
     * site bibs.
     * 
     * @throws Exception Thrown on error
     */
    public void testIndexWebPathExpressBib() throws Exception {
        // data
        Long localSiteID = setup.getSiteID();
        // Starts null so finally can always pass it to removeSiteBackDoor.
        Long secondSiteID = null;
        // Four bib IDs, addressed by the index constants below: two WPE bibs, one at the local
        // site and one at the second site.
        Long[] bibs = new Long[4];

        final int WP1_IDX = 0;
        final int WP2_IDX = 1;
        final int SITEBIB_IDX = 2;
        final int DISTBIB_IDX = 3;
        
        // test logic
        try {
            // Second site for the bib that must stay out of local-site searches.
            secondSiteID = TestSiteHelper.addSite(RandomHelper.getSiteName());

            // Random suffix so the token matches only the four titles made here.
            String uniqueToken = "green" + RandomHelper.getChars(6);

            // title1 is used by the first WPE bib and the local site bib, title2 by the second WPE
            // bib and the second-site bib.
            String title1 = 
                "WebPath Express Results on The " + uniqueToken + " plant";
            // Create the WPE bibs
            bibs[WP1_IDX] = TestBibHelper.addWebPathExpressBib(title1, "URL1");

            String title2 = 
                "WebPath Express Results on " + uniqueToken + " eggs and ham";
            bibs[WP2_IDX] = TestBibHelper.addWebPathExpressBib(title2, "URL2");
            
            // attach rec to two different sites -- records created via DPO get indexed
            bibs[SITEBIB_IDX] = setup.addBib(localSiteID, title1, RandomHelper.getAuthor(), 
                    2);
            // The second-site bib stands in for a record at another site.
            bibs[DISTBIB_IDX] = setup.addBib(secondSiteID, title2, RandomHelper.getAuthor(), 
                    2);
            
            // Index the bibs
            mkRemote.index(bibs[SITEBIB_IDX]);
            mkRemote.index(bibs[DISTBIB_IDX]);

            mkRemote.index(bibs[WP1_IDX]);
            mkRemote.index(bibs[WP2_IDX]);

            // Search the same but using new DPO interface
            AdvancedSearchQueryData query = new AdvancedSearchQueryData();
            // Search type 1 for the unique token.
            query.search1 = uniqueToken;
            query.searchType1 = 1;
            query.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // My Library at the local site.
            query.siteID = localSiteID;

            // Search our site
            List returnStuff = mkRemote.searchDocuments(query, 100, true)
                    .getPrimaryKeys();
            assertNotNull(returnStuff);
            // Traced: two WPE bibs plus the local site bib give 3; the second-site bib is left
            // out.
            assertEquals(3, returnStuff.size());

            // All libraries, still from the local site.
            query.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            query.siteID = localSiteID;
            
            returnStuff = mkRemote.searchDocuments(query, 100, true)
                    .getPrimaryKeys();
            assertNotNull(returnStuff);
            // All four bibs are in scope across all libraries.
            assertEquals(4, returnStuff.size());

            // No site type with the local site ID.
            query.siteTypeID = null;
            query.siteID = localSiteID;

            returnStuff = mkRemote.searchDocuments(query, 100, true)
                    .getPrimaryKeys();
            assertNotNull(returnStuff);
            // Two hits expected with no site type set.
            assertEquals(2, returnStuff.size());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();

            AdvancedSearchQueryData asqd1 = new AdvancedSearchQueryData();
            // The unique token with "all" phrasing at the local site for both searched and user
            // site.
            asqd1.search1 = uniqueToken;
            asqd1.searchPhrasing1 = "all";
            asqd1.siteID = localSiteID;
            asqd1.siteIDUser = localSiteID;
            asqd1.limitToCollectionType = 0;
            asqd1.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd1.deweyNumberLimittingList = null;

            // Another lookup done the same way as mkRemote.
            MarcKeyword mk1 = (MarcKeyword) EJBFactory
                    .lookup(MarcKeywordBean.class);
            SearchResults sr = mk1.searchDocuments(asqd1, 
                    100, true);

            returnStuff = sr.getPrimaryKeys();
            assertNotNull(returnStuff);
            // Same three as the first My Library search: two WPE bibs and the local bib.
            assertEquals(3, returnStuff.size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = uniqueToken;
            asqd.searchPhrasing1 = "all";
            // No site ID under My Library widens the scope to every site.
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory
                    .lookup(MarcKeywordBean.class);
            sr = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            returnStuff = sr.getPrimaryKeys();
            assertNotNull(returnStuff);
            // All four bibs, including the one at the second site.
            assertEquals(4, returnStuff.size());
        } finally {
            // Site bibs are removed with removeBib, and WPE bibs need removeWebPathExpressBib.
            TestBibHelper.removeBib(bibs[SITEBIB_IDX]);
            TestBibHelper.removeBib(bibs[DISTBIB_IDX]);

            setup.removeWebPathExpressBib(bibs[WP1_IDX]);
            setup.removeWebPathExpressBib(bibs[WP2_IDX]);
            
            setup.removeSiteBackDoor(secondSiteID);
        }
    }

    /**
     * Tests reading program searches limited by site type.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocumentsReadingLevelsAdvancedSearchSiteTypes() throws Exception {
        // data
        BibAndCopyID[] bibCopyID = new BibAndCopyID[3];
        // Three quizzes are made in the loop, one per site, and two more are added later for site
        // 0.
        TestQuiz[] quiz = new TestQuiz[5];
        Long[] siteID = new Long[3];
        String[] ISBN1 = new String[3];

        // test logic
        siteID[0] = setup.getSiteID();
        // Starts null so finally can still run before the site exists.
        siteID[1] = null;
        // The default site's two reading program flags are saved so finally can restore them.
        boolean originalAR = TestSiteHelper.getUseAcceleratedReader(siteID[0]);
        boolean originalRC = TestSiteHelper.getUseReadingCounts(siteID[0]);
        
        final String TITLE_TERM = RandomHelper.getChars(7); // make this term be unique
        
        try {
            setup.trackAdds();
            
            // Site 1 is added before indexing is turned on, site 2 after.
            siteID[1] = TestSiteHelper.addSite(RandomHelper.getSiteName());
            
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            siteID[2] = TestSiteHelper.addSite(RandomHelper.getSiteName());
            
            // Enabled BOTH AR and RC program modes
            TestSiteHelper.setUseAcceleratedReader(siteID[0], true);
            // Both program modes are on so the site can see the reading program data added below.
            TestSiteHelper.setUseReadingCounts(siteID[0], true);
            
            // Sites 0 and 1 are high schools
            TestSiteHelper.attachSiteToSiteType(siteID[0], setup.getSiteTypeIDDefaultHighSchool());
            // Sites 0 and 1 become high schools; site 2 keeps no site type.
            TestSiteHelper.attachSiteToSiteType(siteID[1], setup.getSiteTypeIDDefaultHighSchool());
            
            // One bib and one quiz at each site
            for (int i = 0; i < 3; i++) {
                // Each bib gets a fresh ISBN so each quiz matches exactly one bib.
                ISBN1[i] = RandomHelper.getISBN();
                
                // Bib and copy at site i, titled with the shared random term plus the index.
                bibCopyID[i] = TestBibAndCopyHelper.addBibAndCopyWithStandardNumber(siteID[i], 
                        TITLE_TERM + " ISBN" + i, 
                        "author", 
                        2,
                        RandomHelper.getBarcodeCopy(), 
                        "FIC",
                        0L,
                        20,
                        ISBN1[i]);
                
                // Quiz keyed by bib i's ISBN.
                quiz[i] = TestQuiz.makeFABQuiz(1L, "234", 110L, 5L, null, null, null, 
                        new StandardNumber[]{new ISBN(ISBN1[i])});
                
                // Quiz i is added for site i, so each site initially has reading program data only
                // for its own bib.
                setup.add(quiz[i], siteID[i]);
            }
            
            // Pause so the newly added records reach the index before searching.
            Thread.sleep(1000);
            
            // test that bibs contain proper information for site type
            AdvancedSearchQueryData advsearchquery = new AdvancedSearchQueryData();
                // The random term matches all three titles.
                advsearchquery.search1 = TITLE_TERM;
                advsearchquery.searchType1 = 1;
                // Reading program search type 3 with point and level ranges wide enough for every
                // quiz.
                advsearchquery.readingProgramSearchType = 3;
                
                advsearchquery.readingProgramPointValueFrom = 0L;
                advsearchquery.readingProgramPointValueTo = 1000L;
                
                advsearchquery.readingProgramLevelFrom = 0L;
                advsearchquery.readingProgramLevelTo = 1000L;
                
                SearchResults sr = null;
    
                // Current SiteType test
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                // My Library at site 0.
                advsearchquery.siteID = siteID[0];
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Traced: only bib 0 is at site 0 and its quiz is site 0's, so 1.
                assertEquals(1, sr.getPrimaryKeys().size());
                 
                // District SiteType test
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
                advsearchquery.siteID = null;
                
                // Searched site cleared, user site set to site 0.
                advsearchquery.siteIDUser = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Across all libraries only one bib is expected, though all three have quizzes at
                // their own sites.
                assertEquals(1, sr.getPrimaryKeys().size());
                 
                // High school SiteType test
                advsearchquery.siteTypeID = setup.getSiteTypeIDDefaultHighSchool();
                // High school site type from site 0.
                advsearchquery.siteID = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // One hit expected while the other bibs' quizzes belong to other sites.
                assertEquals(1, sr.getPrimaryKeys().size());
                
                // Elementary SiteType test
                advsearchquery.siteTypeID = setup.getSiteTypeIDDefaultElementarySchool();
                // Elementary site type from site 0.
                advsearchquery.siteID = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // None of the sites is elementary, so 0.
                assertEquals(0, sr.getPrimaryKeys().size());
                
                // add quizzes for bibs 1 and 2 at site 0 and retest
                quiz[3] = TestQuiz.makeFABQuiz(1L, "234", 110L, 5L, null, null, null, 
                        new StandardNumber[]{new ISBN(ISBN1[1])});
                // Quizzes for bibs 1 and 2 are now also added for site 0.
                quiz[4] = TestQuiz.makeFABQuiz(1L, "234", 110L, 5L, null, null, null, 
                        new StandardNumber[]{new ISBN(ISBN1[2])});
                // Both new quizzes are tracked, so removeAdds deletes them.
                setup.add(quiz[3], siteID[0]);
                setup.add(quiz[4], siteID[0]);
                
                // My library
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                // My Library at site 0 again.
                advsearchquery.siteID = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Still 1: bibs 1 and 2 are not attached to site 0.
                assertEquals(1, sr.getPrimaryKeys().size());
                 
                // All libraries
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
                // All libraries from site 0.
                advsearchquery.siteID = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Site 0 now has quizzes for all three ISBNs, so all 3 bibs match.
                assertEquals(3, sr.getPrimaryKeys().size());
                
                // High school site type
                advsearchquery.siteTypeID = setup.getSiteTypeIDDefaultHighSchool();
                // High school site type from site 0.
                advsearchquery.siteID = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Traced: bibs at sites 0 and 1 are in high schools, bib 2 at site 2 is not, so 2.
                assertEquals(2, sr.getPrimaryKeys().size());
                
                // Elementary site type
                advsearchquery.siteTypeID = setup.getSiteTypeIDDefaultElementarySchool();
                // Elementary site type again.
                advsearchquery.siteID = siteID[0];
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Still no elementary sites, so 0.
                assertEquals(0, sr.getPrimaryKeys().size());
                 
        } finally {
            // Tracked quizzes go first, then the bib and copy records.
            setup.removeAdds();
            
            TestBibAndCopyHelper.removeBibAndCopies(bibCopyID);
            
            // Restores the default site's flags and removes the site types, since the default site
            // is kept while sites 2 and 1 are removed.
            TestSiteHelper.setUseAcceleratedReader(siteID[0], originalAR);
            TestSiteHelper.setUseReadingCounts(siteID[0], originalRC);
            TestSiteHelper.detachSiteFromSiteType(siteID[0]);
            TestSiteHelper.detachSiteFromSiteType(siteID[1]);
            
            setup.removeSiteBackDoor(siteID[2]);
            setup.removeSiteBackDoor(siteID[1]);
            
            // Indexing goes off last.
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Tests that reading program searches only find bibs attached to the
     * searched site.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocumentsReadingLevelsAdvancedSearchRestrictsToSite() throws Exception {
        // data
        
        TestQuiz quiz;

        // test logic
        Long siteID = setup.getSiteID();
        
        try {
            // Indexing is turned on right after tracking starts, so the site, bib and quiz added
            // next reach the index.
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            TestSite site = new TestSite();
            // A new site that owns the bib, apart from the default site.
            setup.add(site);
            
            // Add a bib that is not at the local site
            TestBib bib = new TestBib();
            // The bib is at the new site only.
            setup.add(bib, site);
            
            // add RP data
            quiz = TestQuiz.makeFABQuiz(1L, 
                    new StandardNumber[] {new ISBN(bib.isbn)});
            // Reading program data for the bib's ISBN is added for the default site, where the bib
            // is not yet attached.
            setup.add(quiz, siteID);
            
            // Pause so the records reach the index.
            Thread.sleep(1000);

            // test that bibs contain proper information for site type
            AdvancedSearchQueryData advsearchquery = new AdvancedSearchQueryData();
                // Empty term and search type 0, so only the reading program limits select records.
                advsearchquery.search1 = "";
                advsearchquery.searchType1 = 0;
                advsearchquery.readingProgramSearchType = 1;
                
                advsearchquery.readingProgramPointValueFrom = 0L;
                advsearchquery.readingProgramPointValueTo = 1000L;
                
                advsearchquery.readingProgramLevelFrom = 0L;
                advsearchquery.readingProgramLevelTo = 1000L;
                
                SearchResults sr = null;
    
                // Current SiteType test
                advsearchquery.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                // Default site under My Library.
                advsearchquery.siteID = siteID;
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // The quiz exists for this site but the bib is not attached here, so 0.
                assertEquals(0, sr.getPrimaryKeys().size());
                
                // Attaching the bib to the default site, with no explicit reindex or pause, must
                // be enough for the next search.
                TestBibHelper.attachSiteToBib(bib.getBibID(), siteID);
                
                sr = mkRemote.searchDocuments(advsearchquery, 100, true);
                // Now attached, the bib matches.
                assertEquals(1, sr.getPrimaryKeys().size());
                
        } finally {
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * Tests finding the sites of a site type.
     * 
     * @throws Exception Thrown on error
     */
    public void testFindBySiteTypeID() throws Exception {
        // data
        Long siteTypeID[] = new Long[2];
        // Three new sites spread over two new site types.
        Long[] siteID = new Long[3];
        
        // test logic
        try {
            // Site types get random names and random integers.
            siteTypeID[0] = TestSiteType.addSiteType(RandomHelper.getChars(5), RandomHelper.getInteger());
            siteTypeID[1] = TestSiteType.addSiteType(RandomHelper.getChars(5), RandomHelper.getInteger());
        
            for (int i = 0; i < siteID.length; i++) {
                // Sites created with no arguments.
                siteID[i] = TestSiteHelper.addSite();
            }
            
            TestSiteHelper.attachSiteToSiteType(siteID[0], siteTypeID[0]);
            TestSiteHelper.attachSiteToSiteType(siteID[1], siteTypeID[1]);
            // Type 0 gets site 0, type 1 gets sites 1 and 2.
            TestSiteHelper.attachSiteToSiteType(siteID[2], siteTypeID[1]);

            // Direct bean instance, calling findBySiteTypeID in this process.
            MarcKeywordBean mkb = new MarcKeywordBean();
            
            Collection c = mkb.findBySiteTypeID(siteTypeID[0]);
            // Exactly one site has type 0.
            assertEquals(1, c.size());
            assertTrue(c.contains(siteID[0]));

            c = mkb.findBySiteTypeID(siteTypeID[1]);
            // Type 1 has sites 1 and 2.
            assertEquals(2, c.size());
            assertTrue(c.contains(siteID[1]));
            assertTrue(c.contains(siteID[2]));

            // There's one leftover site from setup that has no site type. Make sure
            // we find it
            c = mkb.findBySiteTypeID(SiteTypeSpecs.SITE_TYPE_ID_UNASSIGNED);
            // Exactly one unassigned site is expected, so any other site left without a type in
            // the database would fail this check; the three new sites all have types.
            assertEquals(1, c.size());
            assertTrue(c.contains(setup.getSiteID()));
        } finally {
            // Sites are removed before the site types they use.
            setup.removeSitesBackDoor(siteID);
            
            TestSiteType.removeSiteTypes(siteTypeID);
        }
    }

    /**
     * Tests the list of site IDs a search is limited by for each site type.
     * 
     * @throws Exception Thrown on error
     */
    public void testGetSiteIDListToLimitBy() throws Exception {
        // data
        Long siteTypeID[] = new Long[2];
        // Same layout as testFindBySiteTypeID: one site for the first new type and two for the
        // second.
        Long[] siteID = new Long[3];
        
        // test logic
        try {
            siteID[0] = TestSiteHelper.addSite();
            siteID[1] = TestSiteHelper.addSite();
            siteID[2] = TestSiteHelper.addSite();
            
            siteTypeID[0] = TestSiteType.addSiteType(RandomHelper.getChars(5), RandomHelper.getInteger());
            siteTypeID[1] = TestSiteType.addSiteType(RandomHelper.getChars(5), RandomHelper.getInteger());
            
            TestSiteHelper.attachSiteToSiteType(siteID[0], siteTypeID[0]);
            TestSiteHelper.attachSiteToSiteType(siteID[1], siteTypeID[1]);
            TestSiteHelper.attachSiteToSiteType(siteID[2], siteTypeID[1]);

            // Direct bean instance for getSiteIDListToLimitBy.
            MarcKeywordBean mkb = new MarcKeywordBean();
            
            // A null site type yields an empty list.
            Collection c = mkb.getSiteIDListToLimitBy(null);
            assertEquals("searching a specific site (no specific site type ID) - no need for site list", 0, c.size());
            
            // The predefined site type IDs each yield an empty list, as the assertion messages
            // explain.
            c = mkb.getSiteIDListToLimitBy(SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY);
            assertEquals("searching a specific site - no need for site list", 0, c.size());
            
            c = mkb.getSiteIDListToLimitBy(SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES);
            assertEquals("searching all libraries - no need for site list", 0, c.size());
            
            c = mkb.getSiteIDListToLimitBy(SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA);
            assertEquals("District media type - we could limit by this, but we don't want to-much more efficient to limit using the collection type,", 0, c.size());
            
            // A real site type returns the IDs of its member sites.
            c = mkb.getSiteIDListToLimitBy(siteTypeID[0]);
            assertEquals(1, c.size());
            assertTrue(c.contains(siteID[0]));

            c = mkb.getSiteIDListToLimitBy(siteTypeID[1]);
            // Both members of type 1 are returned.
            assertEquals(2, c.size());
            assertTrue(c.contains(siteID[1]));
            assertTrue(c.contains(siteID[2]));
        } finally {
            // Sites go first, then the site types.
            setup.removeSitesBackDoor(siteID);
            
            TestSiteType.removeSiteTypes(siteTypeID);
        }
    }

    public void testSearchMediaDocuments() throws Exception {
        // Two media sites, each with one bib, both bibs sharing a random subject heading.
        TestSiteMedia mediaSite1 = new TestSiteMedia();
        TestSiteMedia mediaSite2 = new TestSiteMedia();
        
        TestBib mediaBib1 = new TestBib();
        TestBib mediaBib2 = new TestBib();

        // Random heading so only these two bibs match.
        final String SUBJECT_HEADING = RandomHelper.getChars(10);

        try {
            // Indexing on so the bibs reach the index as they are added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            mediaBib1.subject = SUBJECT_HEADING;
            mediaBib2.subject = SUBJECT_HEADING;

            // Media sites are added before the bibs attached to them.
            setup.add(mediaSite1);
            setup.add(mediaSite2);

            // Each bib goes to its own media site.
            setup.add(mediaBib1, mediaSite1);
            setup.add(mediaBib2, mediaSite2);

            // The default library site, which holds neither bib.
            Long siteID = setup.getSiteID();

            // Another lookup done the same way as mkRemote.
            MarcKeyword mk = (MarcKeyword) EJBFactory
                    .lookup(MarcKeywordBean.class);

            {
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = SUBJECT_HEADING;
                asqd.searchPhrasing1 = "all";
                asqd.siteID = siteID;
                asqd.siteIDUser = siteID;
                // Collection type 2 under My Library at the default site.
                asqd.limitToCollectionType = 2;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                asqd.deweyNumberLimittingList = null;

                SearchResults sr = mk.searchDocuments(asqd, 5000, true);

                // The default site holds neither bib, so 0.
                assertEquals("number of hits", 0, sr.getPrimaryKeys().size());
            }

            {
                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = SUBJECT_HEADING;
                asqd.searchPhrasing1 = "all";
                asqd.siteID = null;
                asqd.siteIDUser = null;
                asqd.limitToCollectionType = 2;
                // District media with no site ID spans every media site.
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                asqd.deweyNumberLimittingList = null;

                SearchResults sr = mk.searchDocuments(asqd, 5000, true);

                // Both media bibs are found.
                assertEquals("number of hits", 2, sr.getPrimaryKeys().size());
            }

            {
                Long siteID1 = mediaSite1.getSiteID();

                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = SUBJECT_HEADING;
                asqd.searchPhrasing1 = "all";
                // District media limited to the first media site.
                asqd.siteID = siteID1;
                asqd.siteIDUser = siteID1;
                asqd.limitToCollectionType = 2;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                asqd.deweyNumberLimittingList = null;

                SearchResults sr = mk.searchDocuments(asqd, 5000, true);

                // Only that site's bib.
                assertEquals("number of hits", 1, sr.getPrimaryKeys().size());

                // The hit is mediaBib1.
                assertTrue(MarcKeywordTest.findInList(sr, mediaBib1.ID));
            }

            {
                Long siteID2 = mediaSite2.getSiteID();

                AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
                asqd.search1 = SUBJECT_HEADING;
                asqd.searchPhrasing1 = "all";
                asqd.siteID = siteID2;
                asqd.siteIDUser = siteID2;
                asqd.limitToCollectionType = 2;
                asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                asqd.deweyNumberLimittingList = null;

                SearchResults sr = mk.searchDocuments(asqd, 5000, true);

                // Only the second media site's bib.
                assertEquals("number of hits", 1, sr.getPrimaryKeys().size());

                assertTrue(MarcKeywordTest.findInList(sr, mediaBib2.ID));
            }
        } finally {
            // Bibs are removed before their media sites; indexing goes off last.
            TestBibHelper.removeBib(mediaBib1);
            TestBibHelper.removeBib(mediaBib2);

            setup.remove(mediaSite1);
            setup.remove(mediaSite2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    /**
     * Same scenarios as testSearchMediaDocuments through mkRemote with search type 3: default site
     * 0 hits, district media 2, each media site its own bib.
     */
    public void testSearchMediaDocumentsQueryData() throws Exception {
        TestSiteMedia mediaSite1 = new TestSiteMedia();
        TestSiteMedia mediaSite2 = new TestSiteMedia();
        
        TestBib mediaBib1 = new TestBib();
        TestBib mediaBib2 = new TestBib();

        // Random heading so only these two bibs match.
        final String SUBJECT_HEADING = RandomHelper.getChars(10);

        try {
            // Indexing on so the bibs reach the index as they are added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            mediaBib1.subject = SUBJECT_HEADING;
            mediaBib2.subject = SUBJECT_HEADING;

            setup.add(mediaSite1);
            setup.add(mediaSite2);

            // Each bib goes to its own media site.
            setup.add(mediaBib1, mediaSite1);
            setup.add(mediaBib2, mediaSite2);

            {
                AdvancedSearchQueryData data = new AdvancedSearchQueryData();
                data.search1 = SUBJECT_HEADING;
                data.searchType1 = 3;
                data.searchPhrasing1 = "all";
                data.limitToCollectionType = 2;
                data.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                // Default library site, which holds neither bib.
                data.siteID = setup.getSiteID();


                SearchResults sr = mkRemote.searchDocuments(data, 5000, true);

                // No hits at the default site.
                assertEquals("number of hits", 0, sr.getPrimaryKeys().size());
            }

            {
                AdvancedSearchQueryData data = new AdvancedSearchQueryData();
                data.search1 = SUBJECT_HEADING;
                data.searchType1 = 3;
                data.searchPhrasing1 = "all";
                data.limitToCollectionType = 2;
                data.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                // No site, district media: both bibs.
                data.siteID = null;

                SearchResults sr = mkRemote.searchDocuments(data, 5000, true);
                // Both media bibs.
                assertEquals("number of hits", 2, sr.getPrimaryKeys().size());
            }

            {
                AdvancedSearchQueryData data = new AdvancedSearchQueryData();
                data.search1 = SUBJECT_HEADING;
                data.searchType1 = 3;
                data.searchPhrasing1 = "all";
                data.limitToCollectionType = 2;
                data.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                // First media site only.
                data.siteID = mediaSite1.getSiteID();


                SearchResults sr = mkRemote.searchDocuments(data, 5000, true);

                assertEquals("number of hits", 1, sr.getPrimaryKeys().size());
                // The hit is mediaBib1.
                assertTrue(MarcKeywordTest.findInList(sr, mediaBib1.ID));
            }

            {
                AdvancedSearchQueryData data = new AdvancedSearchQueryData();
                data.search1 = SUBJECT_HEADING;
                data.searchType1 = 3;
                data.searchPhrasing1 = "all";
                data.limitToCollectionType = 2;
                data.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                data.siteID = mediaSite2.getSiteID();


                SearchResults sr = mkRemote.searchDocuments(data, 5000, true);

                assertEquals("number of hits", 1, sr.getPrimaryKeys().size());
                // The hit is mediaBib2.
                assertTrue(MarcKeywordTest.findInList(sr, mediaBib2.ID));
            }
        } finally {
            // Bibs before sites, indexing off last.
            TestBibHelper.removeBib(mediaBib1);
            TestBibHelper.removeBib(mediaBib2);

            setup.remove(mediaSite1);
            setup.remove(mediaSite2);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    
    public void testSearchDocuments_MediaSiteWithWPEDocuments() throws Exception {
        // data
        TestSiteMedia mediaSite = new TestSiteMedia();
        Long bibID  = null;
        Connection conn = setup.getConnection();
        // The default site, whose WPE setting is changed and later restored.
        Long siteID = setup.getSiteID();
        String TITLE = RandomHelper.getTitle();
        // Saves the default site's WPE setting so finally can put it back.
        boolean isAllowWPE = setup.getAllowWebPathExpress(conn, siteID);

        // test logic
        try {
            // add media site
            setup.add(mediaSite);

            // Indexing on so the WPE bib reaches the index when created.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // configure library/media center to allow wpe
            setup.setAllowWebPathExpress(conn, siteID, true);
            
            // The WPE bib is created without being attached to any site.
            bibID = TestBibHelper.addWebPathExpressBib(TITLE, 
                    "http://www.google.com");

            // Search the same but using new DPO interface
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();
            data.search1 = TITLE;
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";
            // Collection type 2 under district media.
            data.limitToCollectionType = 2;
            
            data.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
  
            // configure media site
            setup.setAllowWebPathExpress(conn, mediaSite.getSiteID(), true);
            
            // query all librarires / media sites
            data.siteID = null;
            
            // No site ID and WPE included.
            SearchResults sr = mkRemote.searchDocuments(data, 10, true);
            
            // verify results
            assertEquals("number of hits", 1, sr.getPrimaryKeys().size());
            
            // verify record
            assertEquals("webpath record expected", bibID, 
                    sr.getPrimaryKeys().get(0));

            // query by site
            data.siteID = mediaSite.getSiteID();
            
            // The WPE bib is still found, though it was never attached to the media site.
            sr = mkRemote.searchDocuments(data, 10, true);
            
            // verify results
            assertEquals("number of hits", 1, sr.getPrimaryKeys().size());
            
            // verify record
            assertEquals("webpath record expected", bibID, 
                    sr.getPrimaryKeys().get(0));
        } finally {
            // The WPE bib and media site are removed, then the default site's WPE setting is
            // restored from the saved value.
            TestBibHelper.removeBib(bibID);
            setup.remove(mediaSite);
            setup.setAllowWebPathExpress(conn, siteID, isAllowWPE);

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Tests that "did you mean" finds no hits and suggests no terms from
     * records outside the searched media site.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocuments_DidYouMean_DoesntMatchOnExternalSites() throws Exception {
        // data
        TestSiteMedia mediaSite = new TestSiteMedia();
        // Five bib and copy records at the default site, titled "ADVENTURE COMPANY #0" to "#4".
        TestBibAndCopy[] bibAndCopy = TestBibAndCopy.createArray(5);
        
        // test logic
        try {
            // Tracking covers the records and the media site.
            setup.trackAdds();

            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            for (int i = 0; i < bibAndCopy.length; i++) {
                // Every title shares "ADVENTURE", the correct spelling of the term searched below.
                bibAndCopy[i].setTitle("ADVENTURE COMPANY #" + i);
            }
            setup.add(bibAndCopy);

            // The media site holds none of the five records.
            setup.add(mediaSite);
            
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();
            
                // A misspelling of the shared title word, searched as a basic search from the
                // media site.
                data.search1 = "ADVENCHURE";
                data.basicSearch = true;
                data.searchType1 = 0;
                data.searchPhrasing1 = "all";
                data.siteID = mediaSite.getSiteID(); 
            
            // The suggestion feature is switched on just for the next search and off again right
            // after it.
            mkRemote.setDidYouMeanEnabled_TESTONLY(true);
            
            SearchResults sr = mkRemote.searchDocuments(data, 10, false);
            
            mkRemote.setDidYouMeanEnabled_TESTONLY(false);
            
            // The media site holds none of the records, so no hits.
            assertEquals("number of hits", 0, sr.getPrimaryKeys().size());
            
            // No alternate terms either, so suggestions are not drawn from records outside the
            // searched site.
            assertEquals("alternate terms", 0, sr.getAlternateTerms().size());
            
        } finally {
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Tests that searching will not find a WPE record when WPE records are
     * not included in the search.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocumentsWPEEnabledDisabled() throws Exception {
        // data
        TestSite site = new TestSite();
        // Starts null so finally can always pass it to removeBib.
        Long bibID = null;
        // Random title so only the WPE bib matches.
        String TITLE = RandomHelper.getTitle();

        // test logic
        TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

        // Indexing is already on here, outside the try; finally turns it off.
        try {
            // add site
            setup.add(site);

            // add WPE bib
            bibID = TestBibHelper.addWebPathExpressBib(TITLE, 
                    "http://www.google.com");

            // Search the same but using new DPO interface
            AdvancedSearchQueryData data = new AdvancedSearchQueryData();
            data.search1 = TITLE;
            data.searchType1 = 1;
            data.searchPhrasing1 = "all";
            data.limitToCollectionType = 0;
            
            // All libraries with the new site's ID, collection type 0.
            data.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            data.siteID = site.getSiteID();
            
            // The trailing true includes WPE records.
            SearchResults sr = mkRemote.searchDocuments(data, 10, true);
            
            // verify results
            assertEquals("number of hits", 1, sr.getPrimaryKeys().size());
            
            // verify record
            assertEquals("webpath record expected", bibID, 
                    sr.getPrimaryKeys().get(0));

            // turn off 'include WPE' in search
            sr = mkRemote.searchDocuments(data, 10, false);
            
            // verify results
            assertEquals("number of hits", 0, sr.getPrimaryKeys().size());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            // No site ID under My Library, WPE included.
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory
                    .lookup(MarcKeywordBean.class);
            sr = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

            // The WPE bib is found this way too.
            assertEquals("number of hits", 1, sr.getPrimaryKeys().size());
            assertEquals("webpath record expected", bibID, 
                    sr.getPrimaryKeys().get(0));

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            // Same query with WPE excluded.
            sr = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);

            // No hit without WPE.
            assertEquals("number of hits", 0, sr.getPrimaryKeys().size());

           
        } finally {
            // The WPE bib goes before the site, and indexing goes off last.
            TestBibHelper.removeBib(bibID);
            setup.remove(site);
            
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            
        }
    }
    
    /**
     * Tests that record of given site is found and others are ignored.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocuments_SpecificSite() throws Exception {
        // data
        TestSiteAsset site = new TestSiteAsset();
        // Two assets that will share a random 40-character title prefix.
        TestAsset[] assets = TestAsset.createArray(2);
        String TITLE = RandomHelper.getChars(40);
        
        // test logic
        try {
            setup.trackAdds();
            
            // The asset site exists before assets[1] is attached to it.
            setup.add(site);
            
            // Give the assets a common title prefix
            for (int i = 0; i < assets.length; i++) {
                // Titles become the prefix plus " 0" or " 1", so a starts-with search on the
                // prefix matches both.
                assets[i].setTitle(TITLE + " " + i);
            }

            // Indexing on before the assets are added so both reach the index.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // assets[0] at the default site, assets[1] at the asset site.
            setup.add(assets[0]);
            setup.add(assets[1], site);

            // Waits for the offline indexing to finish instead of sleeping a fixed time.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;
                
            queryData = new AdvancedSearchQueryData();
                queryData.search1 = TITLE;
                queryData.searchType1 = 1;
                // Starts-with phrasing over the shared prefix.
                queryData.searchPhrasing1 = "startwith";
                queryData.readingProgramSearchType = 0;
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                // The asset site, collection type 4.
                queryData.siteID = site.getSiteID();
                queryData.limitToCollectionType = 4;
                
            hits = mkRemote.searchDocuments(queryData, 100, false);
                // Only the asset site's record, though both titles start with the prefix.
                assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            // The hit is assets[1].
            assertTrue(MarcKeywordTest.findInList(hits, assets[1].getBibID()));

        } finally {
            // Tracked rows go first, then indexing is switched off.
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Tests library, site media and district media searches.
     * 
     * @throws Exception Thrown on error
     */
    public void testBasicMediaSite() throws Exception {
        // data
        TestSiteMedia mediaSite = new TestSiteMedia();
        // Two media sites and three bib and copy records sharing the library record's title: one
        // per media site and one at the default library site.
        TestSiteMedia mediaSite2 = new TestSiteMedia();
        TestBibAndCopy tbcMedia = new TestBibAndCopy();
        TestBibAndCopy tbcMedia2 = new TestBibAndCopy();
        TestBibAndCopy tbcLibrary = new TestBibAndCopy();
        List results;
        Long rec;
        
        // test logic
        try {
            setup.trackAdds();
            
            // Indexing on so all three records reach the index as they are added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // Give all bibs the same title
            tbcMedia.setTitle(tbcLibrary.getTitle());
            // Both media records take the library record's title.
            tbcMedia2.setTitle(tbcLibrary.getTitle());
            
            setup.add(mediaSite);
            setup.add(mediaSite2);

            // Each media record goes to its own media site, and the library record to the default
            // site.
            setup.add(tbcMedia2, mediaSite2);
            setup.add(tbcMedia, mediaSite);
            setup.add(tbcLibrary);
            
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
                queryData.search1 = tbcLibrary.getTitle();
                queryData.searchType1 = 1;
                // Default site only, with no media search options set.
                queryData.siteID = setup.getSiteID();
            
            // assert that we got back only library document
            results = mkRemote.searchDocuments(queryData, 10, false).getPrimaryKeys();
            // Only the library record is expected.
            assertEquals(1, results.size());
            rec = (Long)results.get(0);
            // The single hit is the library record.
            assertEquals(tbcLibrary.getBibID(), rec);
         
            // Site media search for the first media site combined with My Library.
            queryData.setMediaSearch(MediaSearchOptions.getSiteMediaSearch(mediaSite.getSiteID()));
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            // assert that we got back both documents -- lib and med
            results = mkRemote.searchDocuments(queryData, 10, false).getPrimaryKeys();
            // The library record plus the first media site's record give 2.
            assertEquals(2, results.size());
            
            queryData.setMediaSearch(MediaSearchOptions.getSiteMediaSearch(mediaSite.getSiteID()));
            // Same site media search with SITE_TYPE_ID_NONE.
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_NONE;            
            
            // assert that we got back only med document
            results = mkRemote.searchDocuments(queryData, 10, false).getPrimaryKeys();
            // Only the media record now, the library record drops out.
            assertEquals(1, results.size());
            rec = (Long)results.get(0);
            // The hit is the first media site's record.
            assertEquals(tbcMedia.getBibID(), rec);
            
            // All media search
            queryData.setMediaSearch(MediaSearchOptions.getDistrictMediaSearch());
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            // assert that we got back all three documents
            results = mkRemote.searchDocuments(queryData, 10, false).getPrimaryKeys();
            // Traced: the library record plus both media records give 3.
            assertEquals(3, results.size());
            
            // All media search max results
            SearchResults sr = mkRemote.searchDocuments(queryData, 2, false);
            // Three matches against a maximum of 2 set the over-max flag.
            assertTrue("Over max results", sr.isOverMaxResults());
            // The result is cut to the maximum of 2.
            assertEquals(2, sr.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Tests that reindexing an asset reflects a change of the template's
     * composite title field.
     * 
     * @throws Exception Thrown on error
     */
    public void testIndexDocumentReflectTemplateDescriptionChange() 
        throws Exception {
        
        // data
        TestAsset ta = TestAsset.getInstance();
        // A new asset template field and an asset; the test later points the root template's first
        // composite field at the new field.
        TestAssetTemplateField tatf = TestAssetTemplateField.getInstance();
        
        final String OLD_TITLE = "OldTitle";
        final String NEW_TITLE = "NewTitle";
        // Holds the root template's original field ID for restoring in finally.
        Long originalComposite1FieldID = null;
        // Set only once the root template is about to change, so finally restores it only in that
        // case.
        boolean rootTemplateChanged = false;
        
        // test logic
        try {
            setup.trackAdds();
            // Indexing on so the asset reaches the index when added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // setup new field
            tatf.setDataType(0);
            tatf.setFieldName("NewField");
            tatf.setFieldType(0);
            tatf.setTemplateType(0);
            tatf.setImportance(0);
            
            // The new field hangs off the root template, the one whose composite field is changed
            // below.
            Long rootID = AssetTemplate.findRootNode().getAssetTemplateID();
            tatf.setAssetTemplateID(rootID);
            
            // The field must exist before the asset can set a value for it.
            setup.add(tatf);

            // setup asset
            ta.setComposite1Field(OLD_TITLE);
            ta.setFieldValue(tatf.getFieldName(), NEW_TITLE);
            setup.add(ta);
            
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
                queryData.search1 = OLD_TITLE;
                queryData.searchType1 = 1;
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
                queryData.siteID = setup.getSiteID();
                // All libraries, collection type 4.
                queryData.limitToCollectionType = 4;
            
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Before the change the asset is found by OLD_TITLE.
            assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            assertTrue(MarcKeywordTest.findInList(hits, ta.getBibID()));
            
            // change setting to renname title
            AssetTemplate at = AssetTemplate.findRootNode();
            // Reads the current field ID before overwriting it.
            originalComposite1FieldID = at.getComposite1FieldID();
            rootTemplateChanged = true;
            // Points the root template's first composite field at the new field, whose value is
            // NEW_TITLE.
            at.setComposite1FieldID(tatf.getAssetTemplateFieldID());
            // The updated template is saved.
            at = (AssetTemplate) EJBHelper.update(at);
            
            // Flush the bib master from the cache so it gets recreated from the database.
            EJBHelper.invalidateEntityCache(BibMaster.class, ta.getBibID());
            
            // Reloads the test asset from the entity after the cache was flushed.
            ta.reloadFromEntity();
            // Queues a reindex of the asset's bib.
            KeywordUtil.indexMarc(ta.getBibID());
            
            // Waits for the queued reindex to finish before searching.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();
            
            queryData = null;
            hits = null;
                
            queryData = new AdvancedSearchQueryData();
                queryData.search1 = OLD_TITLE;
                queryData.searchType1 = 1;
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
                queryData.siteID = setup.getSiteID();
                queryData.limitToCollectionType = 4;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // After reindexing, OLD_TITLE no longer finds the asset.
            assertEquals("expected new site's hit", 0, hits.getPrimaryKeys().size());
            
            queryData = new AdvancedSearchQueryData();
                queryData.search1 = NEW_TITLE;
                queryData.searchType1 = 1;
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
                queryData.siteID = setup.getSiteID();
                queryData.limitToCollectionType = 4;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // NEW_TITLE now finds the asset.
            assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            assertTrue(MarcKeywordTest.findInList(hits, ta.getBibID()));

        } finally {
            // Restores the root template's composite field only if it was changed; asset templates
            // other than the root are removed before the tracked rows.
            if (rootTemplateChanged) {
                AssetTemplate root = AssetTemplate.findRootNode();
                root.setComposite1FieldID(originalComposite1FieldID);
                EJBHelper.update(root);
            }
            TestAssetTemplate.removeAllAssetTemplatesExceptRoot();

            setup.removeAdds();
        }
    }

    /**
     * Tests "And", "Or" and "Not" searches.
     * 
     * @throws Exception Thrown on error
     */
    public void testSearchDocuments_SearchComplexBoolean() throws Exception {
        // data
        TestSiteLibrary site = new TestSiteLibrary();
        // One bib and copy with general subject "Tigers", site-specific subject "Lions" for the
        // site, and title "Cats and Dogs", searched with AND, NOT, OR and no connector.
        TestBibAndCopy bibCopy = new TestBibAndCopy();

        // test logic
        try {
            setup.trackAdds();
            
            // The site exists before the bib is added there.
            setup.add(site);
            
            // Indexing on so the record reaches the index when added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            // configure bib
            bibCopy.getTestBib().subject = "Tigers";
            // The site-specific subject belongs to the site the bib is added to.
            bibCopy.getTestBib().addSiteSpecificSubject(
                    690, site.getSiteID(), "Lions");
            bibCopy.setTitle("Cats and Dogs");
            setup.add(bibCopy, site);

            // Waits for indexing before searching.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;
                
            queryData = new AdvancedSearchQueryData();
                // General and site-specific subjects joined by AND.
                queryData.search1 = "Tigers AND Lions";
                queryData.searchType1 = 0;
                queryData.searchPhrasing1 = "all";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = site.getSiteID();
                // The user site is set, so the site-specific subject is in scope.
                queryData.siteIDUser = site.getSiteID();
                queryData.limitToCollectionType = 0;
            
            // Test 'and' connected words
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Both subjects are on the record, so one hit.
            assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            assertTrue(MarcKeywordTest.findInList(hits, bibCopy.getBibID()));

            // Test 'not' connected words
            queryData = new AdvancedSearchQueryData();
                // NOT excludes records with "Lions", which this record has.
                queryData.search1 = "Tigers NOT Lions";
                queryData.searchType1 = 0;
                queryData.searchPhrasing1 = "all";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = site.getSiteID();
                queryData.siteIDUser = site.getSiteID();
                queryData.limitToCollectionType = 0;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Excluded by NOT, so 0.
            assertEquals("expected new site's hit", 0, hits.getPrimaryKeys().size());
            
            // Test words without a connector
            queryData = new AdvancedSearchQueryData();
                // Two spaces and no connector; one hit is expected.
                queryData.search1 = "Tigers  Lions";
                queryData.searchType1 = 0;
                queryData.searchPhrasing1 = "all";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = site.getSiteID();
                queryData.siteIDUser = site.getSiteID();
                queryData.limitToCollectionType = 0;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            // The hit is the record.
            assertTrue(MarcKeywordTest.findInList(hits, bibCopy.getBibID()));

            // Test 'or' connected words
            queryData = new AdvancedSearchQueryData();
                // "frogs" is nowhere on the record, but OR needs only "Tigers".
                queryData.search1 = "Tigers  OR frogs";
                queryData.searchType1 = 0;
                queryData.searchPhrasing1 = "all";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = site.getSiteID();
                queryData.siteIDUser = site.getSiteID();
                queryData.limitToCollectionType = 0;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // One hit through OR.
            assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            assertTrue(MarcKeywordTest.findInList(hits, bibCopy.getBibID()));

            // Test 'and' with a word from the title
            queryData = new AdvancedSearchQueryData();
                // "dogs" is a title word, matched with search type 0.
                queryData.search1 = "Tigers  AND dogs";
                queryData.searchType1 = 0;
                queryData.searchPhrasing1 = "all";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = site.getSiteID();
                queryData.siteIDUser = site.getSiteID();
                queryData.limitToCollectionType = 0;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // The title word counts under search type 0, so one hit.
            assertEquals("expected new site's hit", 1, hits.getPrimaryKeys().size());
            assertTrue(MarcKeywordTest.findInList(hits, bibCopy.getBibID()));

            // A subject search does not match the title word
            queryData = new AdvancedSearchQueryData();
                queryData.search1 = "Tigers  AND dogs";
                // Search type 3, which the comment above calls a subject search.
                queryData.searchType1 = 3;
                queryData.searchPhrasing1 = "all";
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
                queryData.siteID = site.getSiteID();
                queryData.siteIDUser = site.getSiteID();
                queryData.limitToCollectionType = 0;
            
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // "dogs" is only in the title, so the subject search finds nothing.
            assertEquals("expected new site's hit", 0, hits.getPrimaryKeys().size());            
        } finally {
            // Tracked rows go first, then indexing is switched off.
            setup.removeAdds();

            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    /**
     * Tests that a district media awards search returns a bib only once.
     * 
     * @throws Exception Thrown on error
     */
    public void testLibAndMediaSearchWithAwardsDoesNotDupBibs() throws Exception {
        // data
        TestSiteMedia medSite = new TestSiteMedia();
        // One record at the default library site and one at a media site, both in the same award
        // group and award name.
        TestBibAndCopy libBib = new TestBibAndCopy();
        TestBibAndCopy medBib = new TestBibAndCopy();
        TestAwards awards = new TestAwards();
        
        // test logic
        try {
            setup.trackAdds();
            
            // The media site exists before medBib is attached to it.
            setup.add(medSite);
            
            setup.add(libBib);
                        
            setup.add(medBib, medSite);
            
            // Both records get the same award group and name, each tied to its own ISBN.
            awards.addAward("Fred", "Bob", new ISBN(libBib.getIsbn()));
            awards.addAward("Fred", "Bob", new ISBN(medBib.getIsbn()));
            
            // Awards are added after both records exist.
            setup.add(awards);
            
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
                // Empty term with search type 0, so only the award limits select records.
                queryData.search1 = "";
                queryData.searchType1 = 0;
                queryData.awardGroupID = awards.getAwardGroupID("Fred");
                // Award name ID -1 is used alongside the group ID.
                queryData.awardNameID = new Long(-1L);
                // District media site type plus the district media search options.
                queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA;
                queryData.setMediaSearch(MediaSearchOptions.getDistrictMediaSearch());
            
            SearchResults results = mkRemote.searchDocuments(queryData, 10, false);
            // Exactly one primary key is expected; the record must not come back twice.
            assertEquals("should only get 1 result", 1, results.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Library sites each holding one awarded bib from the same award group. With the cap at 1,
     * each site must still get its own bib, so the cap cannot hand the single slot to the other
     * site's bib.
     */
    public void testSearchBibWithLimits_DoesNotExcludeGoodAward()
            throws Exception {
        // data
        TestAwards awards = new TestAwards();

        // test logic
        try {
            setup.trackAdds();

            TestSiteLibrary tsl1 = new TestSiteLibrary();
            // Each library site is tracked so removeAdds deletes it.
            setup.add(tsl1);
    
            TestSiteLibrary tsl2 = new TestSiteLibrary();
            setup.add(tsl2);
    
            TestBib bib1 = new TestBib();
            TestBib bib2 = new TestBib();
            
            // Two awards in one group, one per bib ISBN, with random award names.
            awards.addAward("Literary", RandomHelper.getChars(10), new ISBN(bib1.getIsbn()));
            awards.addAward("Literary", RandomHelper.getChars(10), new ISBN(bib2.getIsbn()));
            
            // bib1 is only at site 1 and bib2 only at site 2.
            setup.add(bib1, tsl1);
            setup.add(bib2, tsl2);

    
            // Awards are added after the bibs.
            setup.add(awards);

            
            // Direct bean instance so the lowered static cap applies to searchBibWithLimits.
            MarcKeywordBean mkb = new MarcKeywordBean();
            AdvancedSearchQueryData asq = new AdvancedSearchQueryData();
            asq.awardGroupID = awards.getAwardGroupID("Literary");
            asq.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // One result allowed per search.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 1;
            
            asq.siteID = tsl1.getSiteID();
            // Site 1's search.
            Set bibIDs = mkb.searchBibWithLimits(asq);
            assertEquals("size", 1, bibIDs.size());
            // Site 1 must get bib1.
            assertEquals("Wrong bibid", bib1.getBibID(), bibIDs.iterator().next());

            asq.siteID = tsl2.getSiteID();
            bibIDs = mkb.searchBibWithLimits(asq);
            assertEquals("size", 1, bibIDs.size());
            // Site 2 must get bib2.
            assertEquals("Wrong bibid", bib2.getBibID(), bibIDs.iterator().next());
        } finally {
            setup.removeAdds();
            // Resets the cap even if an assertion failed.
            KeywordUtil.MAX_AWARDS_AND_RP_RESULTS = 
                DestinySystemProperties.MAX_AWARDS_AND_RP_RESULTS_DEFAULT;
        }
    }
    
    /**
     * Tests that a Quest search term may hold a Fountas and Pinnell level
     * range, e.g. "red fountaspinnell:[WB TO Z+]".
     * 
     * @throws Exception
     */
    public void testSearchDocuments_FountasServiceParses_Quest() 
        throws Exception {
        try {
            // Every site, bib and level record added below is tracked for removal.
            setup.trackAdds();

            TestSiteLibrary tsl1 = new TestSiteLibrary();
            // Both level flags are set before the site is added so the site is saved with them.
            tsl1.setAllowFountasAndPinnell(true);
            tsl1.setUseFountasAndPinnell(true);
            setup.add(tsl1);

            // Indexing on so the bib and its level reach the index as they are added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            TestBib bib1 = new TestBib();
            bib1.setTitle("Red dawn");
            // The title word "Red" is searched below along with the level range.
            setup.add(bib1, tsl1);

            // One level record per bib in the array.
            TestFountas[] tf = TestFountas.createArray(new TestBibBase[] {bib1});
            // Level "J" is the value the test expects the search's level range to accept.
            tf[0].setFountasLevel("J");
            setup.add(tf, tsl1);

            // Waits for offline indexing.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();

            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();

            // Free-text term plus a field-style range written inside the search string.
            queryData.search1 = "red fountaspinnell:[WB TO Z+]";
            // The Quest client type is the path under test.
            queryData.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
            queryData.searchType1 = 0;
            // Only the user site is set; no searched site.
            queryData.siteIDUser = tsl1.getSiteID();
            SearchResults hits = null;

            hits = mkRemote.searchDocuments(queryData, 100, false);
            // The bib is found, so "red" matches the title and level "J" falls inside the range as
            // parsed.
            assertEquals("Should be a result", 1, hits.getPrimaryKeys().size());
            // The hit is this bib.
            assertEquals(true, hits.getPrimaryKeys().contains(bib1.getBibID()));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * When using Quest, local site records should be first, but all records
     * are still returned.
     * @throws Exception
     */
    public void testSearchDocuments_LocalSiteShouldBeFirstOnlyForQuest() 
        throws Exception {
        // data
        TestSiteAsset site = new TestSiteAsset();
        // Three bibs whose titles all contain "Red", one of them at an asset site.
        TestBib[] bibs = TestBib.createArray(3);

        // test
        try {
            setup.trackAdds();
            // The asset site exists before bibs[1] is attached to it.
            setup.add(site);

            bibs[0].setTitle("Red badge of Courage");
            bibs[1].setTitle("Red snail of Courage");
            bibs[2].setTitle("Red trail of Courage");

            // Indexing on so all three bibs reach the index as they are added.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            setup.add(bibs[0]);
            // bibs[1] at the asset site; the other two at the default site.
            setup.add(bibs[1], site);
            setup.add(bibs[2]);

            // Waits for offline indexing.
            TestKeywordHelper.waitForOfflineMarcKeywordProcess();

            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            queryData = new AdvancedSearchQueryData();
            // "red" with search type 1 matches all three titles.
            queryData.search1 = "red";
            queryData.searchType1 = 1;
            // The user site is the asset site holding bibs[1].
            queryData.siteIDUser = site.getSiteID();

            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Without a client type all three are returned; only membership is checked, not order.
            assertEquals("Should be all results", 3, 
                hits.getPrimaryKeys().size());
            assertEquals(true, hits.getPrimaryKeys().contains(bibs[0].getBibID()));
            assertEquals(true, hits.getPrimaryKeys().contains(bibs[1].getBibID()));
            assertEquals(true, hits.getPrimaryKeys().contains(bibs[2].getBibID()));
            
            // Switching to the Quest client type.
            queryData.clientType = AdvancedSearchQueryData.CLIENT_TYPE_QUEST;
            hits = mkRemote.searchDocuments(queryData, 100, false);
            // Quest still returns all three records.
            assertEquals("Should be all results", 3, 
                hits.getPrimaryKeys().size());
            // Under Quest the user site's bib, bibs[1], comes first.
            assertEquals(bibs[1].getBibID(), hits.getPrimaryKeys().get(0));
            assertEquals(true, hits.getPrimaryKeys().contains(bibs[0].getBibID()));
            assertEquals(true, hits.getPrimaryKeys().contains(bibs[2].getBibID()));
        } finally {
            // Tracked rows go first, then indexing is switched off.
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Runs this class directly through DestinyTestRunner after setting the two system properties
     * and configuring logging.
     */
    public static void main(String[] args) {
        // Both properties are set before configure and the runner start, so code run from there
        // can read them.
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        // Points the connection property at the local-machine setting.
        System.setProperty("connection", UtilTestSetup.DESTINY_LOCAL_MACHINE);

        // Logging is configured before any test code runs.
        DestinyConfigurator.configure();

        String[] testCaseName = { 
                MarcKeywordDPOTest.class.getName()
        };
        // Hands only this class's name to the runner.
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * A suite of tests to run.
     * 
     * @return Suite containing a collection of tests.
     */
    public static Test suite() {
        // When test_type is set, the single named test below is replaced by the methods
        // getSpecificTestMethods selects.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        // Without test_type, the suite holds only the template-change test.
        newSuite.addTest(new MarcKeywordDPOTest(
                "testIndexDocumentReflectTemplateDescriptionChange"));
        // After one test has been added the count is at least 1, so in practice test_type decides
        // the replacement.
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = getSpecificTestMethods(MarcKeywordDPOTest.class);
        }
        // Wrapping the suite in EntityTestSetup also assigns the static field every test uses, so
        // the tests depend on this method being the entry point.
        setup = new EntityTestSetup(newSuite);
        return setup;
    }
}
