package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.lucenehelper.BadKeywordSearchException;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.List;

/**
 * Integration tests for MARC keyword indexing and advanced search. They cover starts-with, exact,
 * any and wildcard phrasing, plus offline indexing that tolerates bad records.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

   public void testStartsWithAdvancedFunctionality() throws Exception {
      BibMarc marcRecord = null;
      // Entries stay null if setup fails partway through, which is why the indexing loop skips
      // nulls. The finally block receives the array as it stands.
      final Long bibID[] = new Long[7];
      final String TEST_KEY = "ahsd asrad fesdd hfidgjrkt jhdsej X";
      // The whitespace-free key is exactly 30 characters: ahsd(4) + asrad(5) + fesdd(5) +
      // hfidgjrkt(9) + jhdsej(6) + X(1) = 30. The three-result expectations for the full-key
      // searches depend on this length matching the starts-with limit, so this check fails first
      // if that limit changes.
      assertEquals("Change test to deal with new MarcKeywordSpecs.STARTS_WITH_TRUNCATION_LIMITER of 30",
         StringHelper.removeWhitespace(TEST_KEY).length(), 30);
      try {
         marcRecord = new BibMarc(2);
         marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
            new Subfield('a', "Gooze, Lars E.")));
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
            new Subfield('a', "The bookabc of Lars E. Gooze")));
         marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
            new Subfield('a', "Redefg castlesbhj")));
         marcRecord.addTag(marcRecord.createSubfieldTag(440, ' ', '0',
            new Subfield('a', "Stuff Red")));
         bibID[0] = setup.addBib(setup.getSiteID(), marcRecord);
         marcRecord = new BibMarc(2);
         marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
            new Subfield('a', "Tiberius, Lars E.")));
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
            new Subfield('a', "The bookabc of Lars E. Gooze")));
         marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
            new Subfield('a', "The redefg barndab and blue castlesbhj")));
         marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
            new Subfield('a', "A civiltuv war")));
         bibID[1] = setup.addBib(setup.getSiteID(), marcRecord);
         marcRecord = new BibMarc(2);
         marcRecord.addTag(marcRecord.createSubfieldTag(100, '0', '0',
            new Subfield('a', "Echoxyz, Jakemno A.")));
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
            new Subfield('a', "The Indianabc Echoxyz Cavernsdef")));
         marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
            new Subfield('a', "Cavernsdef and stalagtitesghi")));
         marcRecord.addTag(marcRecord.createSubfieldTag(650, ' ', '4',
            new Subfield('a', "Stalagtitesghi and stalagnitesjkl")));
         bibID[2] = setup.addBib(setup.getSiteID(), marcRecord);
         // Create a book whose title has extra, non-indexed text after
         // the test key
         marcRecord = new BibMarc(2);
         // The 245 second indicator of 4 makes the leading "The " non-filing. The expected counts
         // show that title starts-with searches match both with and without "the".
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
            new Subfield('a', TEST_KEY + " and some non indexed data")));
         bibID[3] = setup.addBib(setup.getSiteID(), marcRecord);
         // Create another book with more characters directly after the
         // last character of the test key
         marcRecord = new BibMarc(2);
         // No space separates the key from the extra text here, so "X" runs straight into "other".
         // The full-key search still expects three title hits, so only the first 30 non-whitespace
         // characters take part in the starts-with comparison.
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4', 
            new Subfield('a', TEST_KEY + "other non indexed data")));
         bibID[4] = setup.addBib(setup.getSiteID(), marcRecord);
         // Create one with only the test key
         marcRecord = new BibMarc(2);
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4', 
            new Subfield('a', TEST_KEY)));
         bibID[5] = setup.addBib(setup.getSiteID(), marcRecord);
         // Create one with only the first third of the test key
         marcRecord = new BibMarc(2);
         marcRecord.addTag(marcRecord.createSubfieldTag(245, '1', '4',
            new Subfield('a', TEST_KEY.substring(0, TEST_KEY.length() / 3))));
         bibID[6] = setup.addBib(setup.getSiteID(), marcRecord);
         // Index all the books we just added
         for (int i = 0; i < bibID.length; i++) {
            if (bibID[i] != null) {
               mkRemote.index(bibID[i]);
            }
         }
         // Standard query to start with just basic functionality
         AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
         // "bookabc" occurs in the titles of the first two records only, so exactly two hits are
         // expected.
         asqd.search1 = "bookabc";
         asqd.searchPhrasing1 = "all";
         asqd.siteID = null;
         asqd.limitToCollectionType = 0;
         asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
         SearchResults results =
            mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
         List returnStuff = results.getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals(2, returnStuff.size());
         // Now use various queries with the STARTS_WITH index items
         final String[] SEARCH_TERMS = {"the bookabc", 
            "bookabc", 
            "Lars", 
            "redefg", 
            "castlesbhj", 
            "tiberius",
            "barndab",
            "the redefg barndab",
            "redefg barndab",
            "",
            "civiltuv war",
            "a civiltuv",
            "the civiltuv",
            "indianabc echoxyz cavernsdef",
            "stalagtitesghi",
            "echoxyz",
            TEST_KEY.substring(0, TEST_KEY.length() / 2),
            TEST_KEY + " meaningless non indexed data",
            TEST_KEY};
         // Expected results when those search terms use the STARTS_WITH 
         // operator on the TITLE
         final int[] TITLE_RESULTS = {
            2, 
            2, 
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            1, // indianabc echoxyz cavernsdef
            0,
            0,
            3, // all of our long title books
            3,
            3
         };
         // TITLE_RESULTS, AUTHOR_RESULTS and SUBJECT_RESULTS run parallel to SEARCH_TERMS. They
         // must have the same length and order, or the loop below compares counts against the
         // wrong term or runs off the end of an array.
         final int[] AUTHOR_RESULTS = {
            0,
            0,
            0,
            0,
            0,
            1, 
            0, 
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            0,
            1, // echoxyz, jakemno a.
            0, 
            0,
            0
         };
         final int[] SUBJECT_RESULTS = {
            0,
            0,
            0,
            2, // # of records with redefg
            0,
            0,
            0,
            1, // # records start with redefg barndab
            1,
            0,
            1,
            1,
            0,
            0,
            1, // stalagtitesghi
            0,
            0,
            0,
            0
         };
         int index;
         AdvancedSearchQueryData queryData = new AdvancedSearchQueryData();
         // Each term is run three times on fresh query objects: search type 1 is title, 2 is
         // author and 3 is subject. The index and term go into each assertion message to pinpoint
         // a failing row.
         for (index = 0; index < SEARCH_TERMS.length; index++) {
            // Start with a search on the title only.
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = SEARCH_TERMS[index];
            queryData.searchType1 = 1;
            queryData.searchPhrasing1 = "startwith";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
               queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(index + " title - " + SEARCH_TERMS[index], 
               TITLE_RESULTS[index], returnStuff.size());
               
            // Now a search on the Author
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = SEARCH_TERMS[index];
            queryData.searchType1 = 2;
            queryData.searchPhrasing1 = "startwith";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
               queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(index + " author - " + SEARCH_TERMS[index],  
               AUTHOR_RESULTS[index], returnStuff.size());
            
            // Now a search on the Subject
            queryData = new AdvancedSearchQueryData();
            queryData.search1 = SEARCH_TERMS[index];
            queryData.searchType1 = 3;
            queryData.searchPhrasing1 = "startwith";
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            queryData.siteID = null;
            returnStuff = mkRemote.searchDocuments(
               queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(index + " subject - " + SEARCH_TERMS[index], 
               SUBJECT_RESULTS[index], returnStuff.size());
         }
         // Lets start playing games with the phrasing options (exact, any)
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = "bookab";
         queryData.searchType1 = 1;
         queryData.searchPhrasing1 = "startwith";
         queryData.search2 = "gooz";
         queryData.searchType2 = 2;
         queryData.searchPhrasing2 = "startwith";
         queryData.search3 = "redef";
         queryData.searchType3 = 3;
         queryData.searchPhrasing3 = "startwith";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         // Lines are combined with AND. "bookab" matches both Gooze books by title and "redef"
         // matches both by subject, but only the first book's author starts with "gooz", so one
         // record remains.
         assertEquals("bookab, gooz, redef", 1, returnStuff.size());
         queryData.search2 = "xxx";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("bookab, xxx, redef", 0, returnStuff.size());
         queryData.search2 = "gooze";
         // Switching only line 1 to exact makes the partial word "bookab" match nothing. The full
         // word "bookabc" on the next search restores the single match.
         queryData.searchPhrasing1 = "exact";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("EXACT bookab, gooze, redef", 0, returnStuff.size());
         queryData.search1 = "bookabc";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("EXACT bookabc, gooze, redef", 1, returnStuff.size());
         queryData.search2 = "lars";
         // With "any", "lars" matches anywhere in the author, so both "Gooze, Lars E." and
         // "Tiberius, Lars E." count. A starts-with author search for "Lars" finds none.
         queryData.searchPhrasing2 = "any";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("EXACT bookabc, ANY lars, redef", 2, returnStuff.size());
         queryData.search3 = "stuf";
         // Search type 4 is expected to match "Stuff Red", which appears only in tag 440 of the
         // first record.
         queryData.searchType3 = 4;
         queryData.searchPhrasing3 = "startwith";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("EXACT bookabc, ANY lars, redef, stuf", 1, returnStuff.size());
         queryData.search3 = "sstuf";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY; 
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("EXACT bookabc, ANY lars, redef, sstuf", 0, returnStuff.size());
         // "?" stands for one character, so "s?uf" still matches the start of "Stuff". The extra
         // leading "s" in the previous search does not.
         queryData.search3 = "s?uf";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("EXACT bookabc, ANY lars, redef, s?uf", 1, returnStuff.size());
         queryData.search1 = "book*";
         queryData.searchPhrasing1 = "startwith";
         // "*" is expected to span the space between "Stuff" and "Red".
         queryData.search3 = "stuf*red";
         queryData.searchType3 = 4;
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("book*, ANY lars, redef, stuf*red", 1, 
            returnStuff.size());
         queryData = new AdvancedSearchQueryData();
         queryData.search1 = "bookab*";
         queryData.searchType1 = 1;
         queryData.searchPhrasing1 = "startwith";
         queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         queryData.siteID = null;
         returnStuff = mkRemote.searchDocuments(
            queryData, Integer.MAX_VALUE, true).getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals("bookab*", 2, returnStuff.size());
      }
      finally {
         TestBibHelper.removeBibs(bibID);
         TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
      }
   }

   /**
    * Searches that must fail with a BadKeywordSearchException.
    */
   public void testBadKeywordSearchExceptionSearchDocuments() throws Exception
   {
      // A bare operator with no operand must be rejected with BadKeywordSearchException rather
      // than returning results.
      final String[] badSearches = {"AND"};
      for (int i = 0; i < badSearches.length; i++) {
         try {
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = badSearches[i];
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk = 
               (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results =
               mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            results.getPrimaryKeys();
            fail("We should have gotten a BadKeywordSearchException on " +
               "search: " + badSearches[i]);
         }
         catch (BadKeywordSearchException ex) {
            // Expect exception to be thrown
         }
      }   
   }
   
   public void testFormerlyBadKeywordSearchNoLongerException()
      throws Exception
   {
      // These searches pass if no exception is thrown. Their result counts are never checked.
      final String[] fixedSearches = new String[] {
         "TITLE: a OR b",
         "TITLE: (on the title Catcher in the rye. The first title " +
            "displayed was in french xxxxxxxxxxxxxx, however it appears " +
            "the the character after the beginning L might be a spacing " +
            "character rather than the normal character denoting a " +
            "contraction. This is causing a display issue in Internet " +
            "Explorer. We were curious d asdf)",
         "TITLE: (a OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b)",
         "a OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b OR b ORb OR b OR b OR b OR b OR b"
      };
      for (int i = 0; i < fixedSearches.length; i++) {
         AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
         asqd.search1 = fixedSearches[i];
         asqd.searchPhrasing1 = "all";
         asqd.siteID = null;
         asqd.limitToCollectionType = 0;
         asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         MarcKeyword mk = 
            (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
         SearchResults results =
            mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
         results.getPrimaryKeys();
      }
   }
   public void testIndexOfflineMultipleBibIDs() throws Exception {
      Long bibIDs[] = new Long[3];
      try {
         // Count the matching records before adding any
         AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
         asqd.search1 = "Fish OR Frog OR Dog";
         asqd.searchPhrasing1 = "all";
         asqd.siteID = null;
         asqd.limitToCollectionType = 0;
         asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         MarcKeyword mk =
            (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
         SearchResults results =
            mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
         // Other records may already match these words, so the test checks growth from this
         // baseline rather than an absolute count.
         final int numAtStart = results.getPrimaryKeys().size();
         bibIDs[0] = setup.addBib(setup.getSiteID(), "Fish", "ME", 2);
         bibIDs[1] = setup.addBib(setup.getSiteID(), "Frog", "ME", 2);
         bibIDs[2] = setup.addBib(setup.getSiteID(), "Dog", "ME", 2);
         // Offline indexing only queues the work and returns the number of records it could not
         // queue or process.
         int numFailures = mkRemote.indexOffline(bibIDs);
         assertEquals(0, numFailures);
         // Searching before the queue drains would miss records. This loop has no time limit and
         // keeps waiting as long as any offline job remains.
         while (mkRemote.getOfflineJobCount() > 0) {
            Thread.currentThread().sleep(250);
         }
         asqd = new AdvancedSearchQueryData();
         asqd.search1 = "Fish OR Frog OR Dog";
         asqd.searchPhrasing1 = "all";
         asqd.siteID = null;
         asqd.limitToCollectionType = 0;
         asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         results = mk.searchDocuments(
            asqd, Integer.MAX_VALUE, true);
         List returnStuff = results.getPrimaryKeys();
         assertNotNull(returnStuff);
         assertEquals(numAtStart + 3, returnStuff.size());
      }
      finally {
         TestBibHelper.removeBib(bibIDs[2]);
         TestBibHelper.removeBib(bibIDs[1]);
         TestBibHelper.removeBib(bibIDs[0]);
      }
   }   
   
   public void testIndexOfflineBadBibDoesntBlowItUp() throws Exception {
      TestBib[] bibs = TestBib.createArray(5);
      final Long[] bibIDs = new Long[5];
      final Long siteID = setup.getSiteID();
      // A random nine-character title keeps the search below from matching records other than
      // these five.
      final String TITLE = RandomHelper.getChars(9);
      try {
         // Add several good bibs, marc records
         for (int i = 0; i < bibs.length; i++) {
            bibs[i].title = TITLE;
         }
         setup.addBibs(siteID, bibs);
         for (int i = 0; i < bibs.length; i++) {
            bibIDs[i] = bibs[i].ID;
         }
         // Put a totally bogus marc record in there with the bad tags
         DbUtilCommon.executeUpdate(setup.getConnection(),
            "UPDATE BibMaster SET marcDATA ='<sdf> ,,.....>>><<asdfasd' " +
            "WHERE BibID = " + bibs[2].ID);
         // First minimal test is that we don't blow up when indexing it.
         EJBHelper.invalidateEntityCache(BibMaster.class);
         int failedCount = mkRemote.indexOffline(bibIDs);
         // Should not raise any exceptions
         assertEquals("should have indexed all the bibs that didn't fail " +
            "- should not blow up", 1, failedCount);
         // But wait for the offload to run before we continue to more 
         // detailed tests
         while (mkRemote.getOfflineJobCount() > 0) {
            Thread.currentThread().sleep(250);
         }
         // Finally ensure that we can search for all the good ones, 
         // but not find the bad one
         AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
         asqd.search1 = TITLE;
         asqd.searchPhrasing1 = "all";
         asqd.siteID = null;
         asqd.limitToCollectionType = 0;
         asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
         MarcKeyword mk =
            (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
         SearchResults results =
            mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
         List returnStuff = results.getPrimaryKeys();
         assertNotNull(returnStuff);
         // Five records share the random title, and one of them failed to index, so the search
         // finds 5 - 1 = 4.
         assertEquals("the good records should have been indexed, " +
            "only the bad one should not be in the list", 4, 
            returnStuff.size());
      }
      finally {
         TestBibHelper.removeBibs(bibs);
      }
   }
   
   private static EntityTestSetup setup = null;
   private MarcKeyword mkRemote;
   private Long siteID;
}
