package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookBudgetCategory;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.List;

/**
 * Integration tests for keyword searches through mkRemote. Every test asserts exact hit counts, so
 * each one tracks its additions and removes them in a finally block; a record left over from one
 * test would change the counts in the next.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase
{
   /**
    * Static, so one setup is shared by every test method in the class.
    */
   private static EntityTestSetup setup = null;
   private MarcKeyword mkRemote;
   private Long siteID;

   public void testSearchDocuments_NoTerm_AR_WithPubYear_MatType() throws Exception 
   {
      Long siteID = MarcKeywordTest.setup.getSiteID();
      TestBib bibs[] = TestBib.createArray(4);
      
      try
      {
         // turn on additions tracking
         MarcKeywordTest.setup.trackAdds();
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
      
         
         // bibs[0] and bibs[3] share bibType 2, which is why the materialType 2 queries below
         // expect exactly those two.
         bibs[0].bibType = 2;
         // The years are two apart (1995, 1997, 1999, 2001), so the single pivot year 1997 splits
         // them into before, equal and after for the pubYearRange cases.
         bibs[0].pubDate = "1995";
         
         bibs[1].bibType = 17;
         bibs[1].pubDate = "1997";
         
         bibs[2].bibType = 11;
         bibs[2].pubDate = "1999";
         
         bibs[3].bibType = 2;
         bibs[3].pubDate = "2001";
         
         // save titles
         MarcKeywordTest.setup.add(bibs, siteID);
         
         // save quizzes
         TestQuiz[] quiz = new TestQuiz[]
                  {TestQuiz.makeFABQuiz(1L, "234", 5L, 10L, null, null, null, new StandardNumber[] { new ISBN(bibs[0].isbn) }),
                   TestQuiz.makeFABQuiz(1L, "235", 5L, 12L, null, null, null, new StandardNumber[] { new ISBN(bibs[1].isbn) }),
                   TestQuiz.makeFABQuiz(1L, "236", 5L, 10L, null, null, null, new StandardNumber[] { new ISBN(bibs[2].isbn) }),
                   TestQuiz.makeFABQuiz(1L, "237", 5L, 12L, null, null, null, new StandardNumber[] { new ISBN(bibs[3].isbn) })};
         // The quizzes are tied to the bibs by ISBN. The quizzes for bibs[0] and bibs[2] have 10L
         // where those for bibs[1] and bibs[3] have 12L, and the last query relies on that
         // difference.
         MarcKeywordTest.setup.add(quiz);
         
         // give the keyword index time to catch up
         Thread.sleep(1000);              
         
         AdvancedSearchQueryData queryData = null;
         SearchResults results = null;
         
         // zero term, AR, material type
         queryData = new AdvancedSearchQueryData();
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.readingProgramSearchType = 1;
         queryData.readingProgramLevelFrom = 5L;
         queryData.readingProgramLevelTo = 15L;
         // With pubYearRange 0 no pubYear is set. The expected count of 2 shows that no year
         // filter is applied.
         queryData.pubYearRange = 0;
         queryData.materialType = 2;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertEquals("no AR", 2, results.getPrimaryKeys().size());
         validateFindBibIDInListOfLongs(results,bibs[0].ID);
         validateFindBibIDInListOfLongs(results,bibs[3].ID);
   
         // zero term, AR, pub year
         queryData = new AdvancedSearchQueryData();
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.readingProgramSearchType = 1;
         queryData.readingProgramLevelFrom = 5L;
         queryData.readingProgramLevelTo = 15L;
         // The expected hits from 1997, 1999 and 2001 show that range 1 keeps years on or after
         // pubYear.
         queryData.pubYearRange = 1;
         queryData.pubYear = new Integer(1997);
         queryData.materialType = 0;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertEquals("no AR", 3, results.getPrimaryKeys().size());
         validateFindBibIDInListOfLongs(results,bibs[1].ID);
         validateFindBibIDInListOfLongs(results,bibs[2].ID);
         validateFindBibIDInListOfLongs(results,bibs[3].ID);

         // zero term, AR, pub year
         queryData = new AdvancedSearchQueryData();
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.readingProgramSearchType = 1;
         queryData.readingProgramLevelFrom = 5L;
         queryData.readingProgramLevelTo = 15L;
         // The expected hits from 1995 and 1997 show that range 3 keeps years on or before
         // pubYear.
         queryData.pubYearRange = 3;
         queryData.pubYear = new Integer(1997);
         queryData.materialType = 0;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertEquals("no AR", 2, results.getPrimaryKeys().size());
         validateFindBibIDInListOfLongs(results,bibs[0].ID);
         validateFindBibIDInListOfLongs(results,bibs[1].ID);
         
         // zero term, AR, pub year
         queryData = new AdvancedSearchQueryData();
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.readingProgramSearchType = 1;
         queryData.readingProgramLevelFrom = 5L;
         queryData.readingProgramLevelTo = 15L;
         // Only the 1997 bib is expected, so range 2 keeps the exact year.
         queryData.pubYearRange = 2;
         queryData.pubYear = new Integer(1997);
         queryData.materialType = 0;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertEquals("no AR", 1, results.getPrimaryKeys().size());
         validateFindBibIDInListOfLongs(results,bibs[1].ID);         
         
         
         // zero term, AR, pub year, material type
         queryData = new AdvancedSearchQueryData();
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.readingProgramSearchType = 1;
         // bibs[0] and bibs[3] both pass material type 2 and years after 1994. The level floor of
         // 11 is therefore what must drop bibs[0], whose quiz has 10L where the quiz for bibs[3]
         // has 12L.
         queryData.readingProgramLevelFrom = 11L;
         queryData.readingProgramLevelTo = 15L;
         queryData.pubYearRange = 1;
         queryData.pubYear = new Integer(1994);
         queryData.materialType = 2;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertEquals("no AR", 1, results.getPrimaryKeys().size());
         validateFindBibIDInListOfLongs(results,bibs[3].ID);  
      }
      finally
      {
         // remove from the database:
         MarcKeywordTest.setup.removeAdds();
         MarcKeywordTest.setup.remove(bibs);
            
         TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
      }
   }

   /**
    * Checks that three terms are joined left to right, with the first two combined before the
    * third.
    */
   public void testSearchDocuments_AdvancedSearchEvaluatesFirstTwoTerms() throws Exception 
   {
      TestBib bib = new TestBib();
      Long siteID = setup.getSiteID();
      AdvancedSearchQueryData queryData = null;
           
      try
      {
         // turn on additions tracking
         MarcKeywordTest.setup.trackAdds();
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         
         // Set up for common test data
         bib.title = "Zeta";
         bib.author = "Zeta";
         bib.subject = "Gamma";
         
         // save titles
         setup.add(bib);

   
         // valid search one (true)
         queryData = new AdvancedSearchQueryData();
         // Alpha cannot match, so the single hit shows that andOrNot 1 joins the terms as OR.
         queryData.search1 = "Alpha";
         queryData.searchType1 = 1;
         queryData.andOrNot1 = 1;
         queryData.search2 = "Zeta";
         queryData.searchType2 = 2;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         SearchResults results = mkRemote.searchDocuments(queryData, 100, true);
         assertNotNull(results);
         assertEquals(1, results.getPrimaryKeys().size());
   
   
         // valid three (true)
         queryData = new AdvancedSearchQueryData();
         // Alpha AND Beta is false, so the hit can only come from OR Gamma. This shows the third
         // term is reached and that Gamma matches under searchType 3.
         queryData.search1 = "Alpha";
         queryData.searchType1 = 1;
         queryData.andOrNot1 = 0;
         queryData.search2 = "Beta";
         queryData.searchType2 = 2;
         queryData.andOrNot2 = 1;
         queryData.search3 = "Gamma";
         queryData.searchType3 = 3;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertNotNull(results);
         assertEquals(1, results.getPrimaryKeys().size());        
   
         
         // invalid three (false)
         queryData = new AdvancedSearchQueryData();
         // Read left to right, (Gamma OR Beta) AND Alpha is false. If AND bound first, Gamma alone
         // would give a hit, so the expected 0 proves left-to-right evaluation.
         queryData.search1 = "Gamma";
         queryData.searchType1 = 3;
         queryData.andOrNot1 = 1;
         queryData.search2 = "Beta";
         queryData.searchType2 = 2;
         queryData.andOrNot2 = 0;
         queryData.search3 = "Alpha";
         queryData.searchType3 = 1;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertNotNull(results);
         assertEquals(0, results.getPrimaryKeys().size());
         
         
         // valid twice (true)
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = "Zeta";
         queryData.searchType1 = 1;
         queryData.andOrNot1 = 0;
         queryData.search2 = "Zeta";
         queryData.searchType2 = 2;
         // This case expects 1 and the next case expects 0, and the two differ only in the third
         // term. Together they show that andOrNot 2 excludes records matching the third term.
         queryData.andOrNot2 = 2;
         queryData.search3 = "Zeta";
         queryData.searchType3 = 3;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertNotNull(results);
         assertEquals(1, results.getPrimaryKeys().size()); 
   
         
         // invalid twice (false)
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = "Zeta";
         queryData.searchType1 = 1;
         queryData.andOrNot1 = 0;
         queryData.search2 = "Zeta";
         queryData.searchType2 = 2;
         queryData.andOrNot2 = 2;
         queryData.search3 = "Gamma";
         queryData.searchType3 = 3;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertNotNull(results);
         assertEquals(0, results.getPrimaryKeys().size());   
   
   
         // invalid once (false)
         queryData = new AdvancedSearchQueryData();
         // Alpha AND Beta is already false, so NOT cannot bring a hit back.
         queryData.search1 = "Alpha";
         queryData.searchType1 = 1;
         queryData.andOrNot1 = 0;
         queryData.search2 = "Beta";
         queryData.searchType2 = 2;
         queryData.andOrNot2 = 2;
         queryData.search3 = "Zeta";
         queryData.searchType3 = 3;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         results = mkRemote.searchDocuments(queryData, 100, true);
         assertNotNull(results);
         assertEquals(0, results.getPrimaryKeys().size());   
         
      }
      finally
      {       
         // remove from the database:
         setup.removeAdds();
         
      }
   }
   
   /**
    * Checks that a textbook's additional info and its budget category name are both keyword
    * searchable, and that searchType 6 covers the additional info only.
    */
   public void testSearchDocuments_AdditionalInformation() throws Exception 
   {
      TestTextbook textbook = new TestTextbook();
      TestTextbookBudgetCategory bc = TestTextbookBudgetCategory.getInstance();
      AdvancedSearchQueryData queryData = null;
         
      try
      {
         // turn on additions tracking
         setup.trackAdds();
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         
         // Set up for common test data
         bc.setName("TestBC");
         // The category is added before its ID is read onto the textbook.
         setup.add(bc);
         textbook.title = "Zeta";
         textbook.author = "Zeta";
         textbook.setAdditionalInfo("AdditionalInformationShouldAppear");
         textbook.textbookBudgetCategoryID = bc.getTextbookBudgetCategoryID();
         
         // save titles
         setup.add(textbook);
         // Textbook indexing runs offline. Searching before this wait could miss the new record.
         TestKeywordHelper.waitForOfflineMarcKeywordProcess();

         // Textbook Addl Info - valid search one (true)
         queryData = new AdvancedSearchQueryData();
         // Upper-casing the stored text checks that matching ignores case.
         queryData.search1 = textbook.getAdditionalInfo().toUpperCase();
         queryData.searchType1 = 0;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
         queryData.limitToCollectionType = 1;
         queryData.siteID = siteID;
         
         SearchResults results = mkRemote.searchDocuments(queryData, 100, false);
         assertNotNull(results);
         assertEquals(1, results.getPrimaryKeys().size());        

         // Textbook BC - valid search one (true)
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = bc.getName().toUpperCase();
         queryData.searchType1 = 0;
         queryData.limitToCollectionType = 1;
         
         results = mkRemote.searchDocuments(queryData, 100, false);
         assertNotNull(results);
         assertEquals(1, results.getPrimaryKeys().size());        
         
         // Textbook Addl Info - valid search one (true)
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = textbook.getAdditionalInfo().toUpperCase();
         queryData.searchType1 = 6;
         queryData.limitToCollectionType = 1;
         
         results = mkRemote.searchDocuments(queryData, 100, false);
         assertNotNull(results);
         assertEquals(1, results.getPrimaryKeys().size());        

         // Textbook BC - not found in additional info (false)
         queryData = new AdvancedSearchQueryData();
         // The category name matched under searchType 0 above. The expected 0 here shows that
         // searchType 6 does not look at it.
         queryData.search1 = bc.getName().toUpperCase();
         queryData.searchType1 = 6;
         queryData.limitToCollectionType = 1;
         
         results = mkRemote.searchDocuments(queryData, 100, false);
         assertNotNull(results);
         assertEquals(0, results.getPrimaryKeys().size());        
         
      }
      finally
      {       
         // remove from the database:
         setup.removeAdds();
         
      }
   }

   /**
    * A search made of nothing but the wildcard must be rejected, not run.
    */
   public void testSearchDocuments_AdvancedSearchWildcardOnlyBlowsExceptionBasedOn00983() throws Exception 
   {
      TestBib bib = new TestBib();
      Long siteID = setup.getSiteID();
      AdvancedSearchQueryData queryData = null;
            
      try
      {
         setup.trackAdds();
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         
         // Set up for common test data
               
         setup.add(bib);
   
         // a wildcard-only search must be rejected
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = "*";
         queryData.searchPhrasing1 = "startwith";
         queryData.searchType1 = 3;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = siteID;
         
         try {
            mkRemote.searchDocuments(queryData, 100, true);
            // fail throws an assertion error, which the BadKeywordSearchException catch below does
            // not swallow. A search that returns normally therefore fails the test.
            fail("expected BadKeywordSearchException");
         }
         catch(BadKeywordSearchException ex) {}
         
      }
      finally
      {       
         TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
         setup.removeAdds();
         
      }
   }
   
   public void testSearchFindsTitleWithDecimalPoint() throws Exception 
   {
      TestBib bib = new TestBib();
      
      try {
         setup.trackAdds();
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         // The decimal point must not stop "1.5" from matching this title. Exactly one hit is
         // expected, so no other indexed record may contain that term.
         bib.title = "1.5 by '75, progress & golden opportunities";
         setup.add(bib);
         
         AdvancedSearchQueryData qData = new AdvancedSearchQueryData();
         qData.search1 = "1.5";
         qData.basicSearch = true;
         qData.siteID = setup.getSiteID();

         
         SearchResults results = mkRemote.searchDocuments(qData, 25, false);
         
         assertEquals("Didn't get our hit", 1, results.getPrimaryKeys().size());
         assertEquals("Wrong record", bib.ID, results.getPrimaryKeys().get(0));
         
      }
      finally {
   
         setup.removeAdds();      
      }
   }
   
   public void testSearchFindsTitleFromHyphenated() throws Exception 
   {
      TestBib bib = new TestBib();
      
      try {
         setup.trackAdds();
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         // "Polo" appears only joined to another word by a hyphen, so the hyphenated word must be
         // searchable by its parts.
         bib.title = "Playing Water-Polo with Real Horses";
         setup.add(bib);
         
         AdvancedSearchQueryData qData = new AdvancedSearchQueryData();
         qData.search1 = "Polo";
         qData.basicSearch = true;
         qData.siteID = setup.getSiteID();
      
         SearchResults results = mkRemote.searchDocuments(qData, 25, false);
         
         assertEquals("Didn't get our hit", 1, results.getPrimaryKeys().size());
         assertEquals("Wrong record", bib.ID, results.getPrimaryKeys().get(0));
         
      }
      finally {

         setup.removeAdds();      
      }
   }
   
   /**
    * Checks alternate term suggestions and the did-you-mean setting, and checks that words found
    * only in a textbook produce no suggestions.
    */
   public void testSearchAndReturnAlternateTermWithValidQueryIgnoresOtherCollectionTypes() throws Exception {
      final String[] TITLES = new String[] {
            "harry potter and the mud people.",
            "harry potter and the crashes the car.",
            "harry potter and the dope.",
            "harry potter and the kills time.",
            "harry potter and the end of the world.",
            "harry potter and them thar idiots.",
            "harry potter and the high people.",
            "harry potter and the crashes the moknk.",
            "harry potter and the dope fiend.",
            "harry potter and the kills time.",
            "harry potter and the end of the world.",
            "harry potter and them thar idiots.",
            "Potash recipes : Making gunpowder for fun and profit.",
            "Your friend potash.",
            "Potash and the birds of Swahili.",
            "Who moved my potash?.",
            "Steal this potash!."   
      };
      TestTextbook ttxt = new TestTextbook();
      // The setting lives on mkRemote and outlasts this test, so the old value is restored in
      // finally.
      boolean oldDidYouMeanEnabled = mkRemote.isDidYouMeanEnabled();
      
      try {
         setup.trackAdds();
         mkRemote.setDidYouMeanEnabled_TESTONLY(true);
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         for (int i = 0; i < TITLES.length; ++i) {
            // Twelve titles contain "potter" and five contain "potash", so the index holds both
            // words for the suggestions to choose between.
            this.setup.add(new TestBib(TITLES[i], "Fred"));  
         }         
         
         ttxt.setTitle("pimp my potter");
         this.setup.add(ttxt);
         AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
         queryData.basicSearch = true;
         // "pimp" and "my" appear only in the textbook title, and no alternate terms are expected
         // for this query.
         queryData.search1 = "pimp my potesh";
         queryData.searchType1 = 0;
         queryData.readingProgramSearchType = 0;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = setup.getSiteID();
         
         SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
         assertEquals("Should have alt terms", 0, hits.getAlternateTerms().size());
         queryData.search1 = "harry potash";
         hits = mkRemote.searchDocuments(queryData, 100, false);
         // One list is expected per query word, and each list is checked by its first entry.
         assertEquals("Should have alt terms", 2, hits.getAlternateTerms().size());
         List altTermList = hits.getAlternateTerms();
         List firstTermList    = (List)altTermList.get(0);
         List secondTermList = (List)altTermList.get(1);
         // "potash" is in the index, yet "potter", which appears in more titles (12 against 5), is
         // expected first for the second word.
         assertEquals("bad alt terms", "harry", (String)firstTermList.get(0));
         assertEquals("bad alt terms", "potter", (String)secondTermList.get(0));

         
         // disable alternate terms and search
         mkRemote.setDidYouMeanEnabled_TESTONLY(false);
         queryData.search1 = "harry potash";
         hits = mkRemote.searchDocuments(queryData, 100, false);
         // With the setting off, the result holds null rather than an empty list, so callers must
         // check for null.
         assertNull(hits.getAlternateTerms());
      }
      finally {
         mkRemote.setDidYouMeanEnabled_TESTONLY(oldDidYouMeanEnabled);
         setup.removeAdds();      
      }      

   }
   
   
   
   /**
    * A query containing a colon must give no hits and no alternate terms, even with did-you-mean
    * on.
    */
   public void testSearchDoesNotReturnAlternateTermsForDQL() throws Exception {
      final String[] TITLES = new String[] {
            "harry potter and the mud people.",
            "harry potter and the crashes the car.",
            "harry potter and the dope.",
            "harry potter and the kills time.",
            "harry potter and the end of the world.",
            "harry potter and them thar idiots.",
            "harry potter and the high people.",
            "harry potter and the crashes the moknk.",
            "harry potter and the dope fiend.",
            "harry potter and the kills time.",
            "harry potter and the end of the world.",
            "harry potter and them thar idiots.",
            "Potash recipes : Making gunpowder for fun and profit.",
            "Your friend potash.",
            "Potash and the birds of Swahili.",
            "Who moved my potash?.",
            "Steal this potash!."   
      };
      boolean oldDidYouMeanEnabled = mkRemote.isDidYouMeanEnabled();
      
      try {
         setup.trackAdds();
         mkRemote.setDidYouMeanEnabled_TESTONLY(true);
         
         TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
         
         for (int i = 0; i < TITLES.length; ++i) {
            this.setup.add(new TestBib(TITLES[i], "Fred"));  
         }         
         
         AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
         queryData.basicSearch = true;
         queryData.search1 = "harry pot:er";
         queryData.searchType1 = 0;
         queryData.readingProgramSearchType = 0;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = setup.getSiteID();
         
         SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
         assertEquals("Should not have results", 0, hits.getPrimaryKeys().size());
         // Here too the expected value is null, not an empty list.
         assertNull("Should not have alt terms", hits.getAlternateTerms());
      }
      finally {
         mkRemote.setDidYouMeanEnabled_TESTONLY(oldDidYouMeanEnabled);
         setup.removeAdds();      
      }      

   }
}
