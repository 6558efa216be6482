package com.lanvalix.fsc.destiny.entity.ejb;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.lucenehelper.SearchResults;

/**
 * Tests for MARC keyword indexing: rebuilding the keyword index for selected
 * collection types and basic keyword searches with result limits.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {
    
	private static EntityTestSetup setup = null;
	/**
	 * Used for rebuilds and offline indexing. The searches go through a bean looked up with
	 * EJBFactory inside each test.
	 */
	private MarcKeyword mkRemote;
    private Long siteID;

    /**
     * Test rebuilding the index limited to each collection type
     * @throws Exception
     */
    public void testRebuildSelectedIndex_LimitToCollectionType_SingleThread() throws Exception {
       
       //indexing _can't_ be running in the background during the tests
       try {
           
           // Background indexing must stay off so that new records are not keyworded until
           // rebuildSelectedIndex runs. If it were on, the "should not be keyworded" assertions
           // before the first rebuild could fail.
           TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
           
           //setup
           TestSite site = TestSite.createCombo_ALL();
           setup.add(site);
           
           TestSiteMedia mediaSite = new TestSiteMedia();
           setup.add(mediaSite);
           
           // Called after the two sites are added and before the records whose indexing is tested.
           // removeAdds in the finally block pairs with this call.
           setup.trackAdds();
           
           TestBibAndCopy lib = new TestBibAndCopy();
           setup.add(lib, site);
           
           TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
           setup.add(txt, site);
           
           TestAssetAndItem ast = new TestAssetAndItem();
           setup.add(ast, site);
           
           TestBibAndCopy med = new TestBibAndCopy();
           // Same record kind as lib, but on the media site. This is the only thing that places it
           // under collection type 2 in these searches.
           setup.add(med, mediaSite);
           
           //check search result as library
           AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           // The collection type values pair up with the comments above each block: 0 library, 2
           // media, 1 textbook, 4 asset. The rebuild calls below use 0, 1 and 4.
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
           // Integer.MAX_VALUE leaves the result count uncapped, so each assertion sees the true
           // hit count of 0 or 1 for one unique title.
           SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //run the keyword rebuild with library collection type
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   0);
          
           //run assertions
           //check search result as library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           // The media record is expected to be found after the type 0 rebuild as well. It is a
           // plain bib and copy, only placed on the media site, and is searched with
           // limitToCollectionType 2.
           assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           // A type 0 rebuild is expected to leave textbook and asset records unindexed.
           assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //run the keyword rebuild with textbook collection type
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   1);
          
           //run assertions
           //check search result as library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           // Entries from the earlier type 0 rebuild are expected to survive a later rebuild for
           // type 1. Each rebuild adds its own type without dropping the others.
           assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //run the keyword rebuild with asset collection type
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   4);
          
           //run assertions
           //check search result as library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //media
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());
           
           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());
          
           //now keyword rebuild with library collection type after removing the 
           //library titles and media from keywording
           EntityTestSetup.remove(lib);
           EntityTestSetup.remove(med);
           mkRemote.rebuildSelectedIndex(
                   2,
                   1,
                   null,
                   0);
           
           //library
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //media 
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = med.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 2;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());
           
           //textbook
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = txt.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 1;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           //asset
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());
           
       } finally {
           
           // Runs even when an assertion fails, so records created by this test do not leak into
           // later tests.
           setup.removeAdds();

       }
       
   }
    
   /**
    * Test that basic searches honor the maximum result count
    * @throws Exception
    */
    public void testSearchDocuments_MaxBasicSearch() throws Exception {
    	SearchResults res = null;
    	
    	//1. check that we get search results from basic search and limiter list
    	String TITLE = RandomHelper.getTitle();
    	
        // Declared outside the try so the finally block can pass it to removeBibs. There it may
        // still be null, or only partly filled if an addBib call threw.
        Long[] bibIDs = null;
    	
    	try {
    	
	    	bibIDs = new Long[5];
	    	Long siteID = setup.getSiteID();
	    	// All five titles share the random TITLE prefix. A search for TITLE with "all"
	    	// phrasing should match exactly these five and nothing left by other tests.
	    	bibIDs[0] = setup.addBib(
	    			siteID, 
	                TITLE + " aFish",
	                "ME",2);
	    	bibIDs[1] = setup.addBib(
	    			siteID, 
	                TITLE + " aFrog",
	                "ME",2);
	    	bibIDs[2] = setup.addBib(
	    			siteID, 
	                TITLE + " aDog",
	                "ME",2);
	    	bibIDs[3] = setup.addBib(
	    			siteID, 
	                TITLE + " aDogasdasdasd",
	                "ME",2);
	    	bibIDs[4] = setup.addBib(
	    			siteID, 
	                TITLE + " aDdasadasdog",
	                "ME",2);
	        
            
            //index offline
            mkRemote.indexOffline(bibIDs);
                
            //wait for indexing to finish
            while (mkRemote.getOfflineJobCount() > 0) {
                // Polls every 10 ms and only leaves the loop once the offline job count reaches 0.
                // Searching earlier could return fewer than five hits.
                Thread.currentThread().sleep(10);
            }
    		
    		AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // A limit of 100 is above the five matches, so all five are expected.
            res = mk.searchDocuments(asqd, 100, true);
            assertNotNull(res);
            assertEquals(5, res.getPrimaryKeys().size());
            
            //rerun the same search limited to three results
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = TITLE;
            asqd.searchPhrasing1 = "all";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = null;
            
            // Same query with a limit of 3, below the five matches. The result must be cut to
            // exactly 3, which shows the limit is applied to basic search.
            res = mk.searchDocuments(asqd, 3, true);
            assertNotNull(res);
            assertEquals(3, res.getPrimaryKeys().size());
    		
    	} finally {
            
        	//clean up
        	TestBibHelper.removeBibs(bibIDs);
        	
        	// Leaves keyword indexing off after cleanup, matching the state the first test sets,
        	// for whatever runs next.
        	TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        	
        }
    }
    
}
