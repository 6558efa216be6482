package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.BibMaster;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.List;

/**
 * Exercises MarcKeyword indexing: offline indexing, indexing and deleting single documents, and
 * full rebuilds with varying batch sizes and thread counts, checking search counts after each
 * step.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

    private static EntityTestSetup setup = null;

    private MarcKeyword mkRemote;
    private Long siteID; 

    public void testIndexOfflineBibMasters() throws Exception {
        Long[] bibIDs = new Long[3];

        try { 
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            
            // Later counts are checked against this baseline, so matching bibs already in the
            // database do not affect the assertion.
            int numAtStart = results.getPrimaryKeys().size();
            
            int i = 0;
            bibIDs[0] = setup.addBib(setup.getSiteID(), "Fish", "ME", 2);
            bibIDs[1] = setup.addBib(setup.getSiteID(), "Frog", "ME", 2);
            bibIDs[2] = setup.addBib(setup.getSiteID(), "Dog", "ME", 2);
            
            BibMaster[] bibs = new BibMaster[3];
            for (i = 0; i<bibIDs.length; i++) {
                BibMaster bib = BibMaster.findByPrimaryKey(bibIDs[i]);
                bibs[i] = bib;
            }
            // After the loop i equals bibIDs.length, so this passes a count of 3 and covers every
            // element of bibs.
            mkRemote.indexOffline(bibs, i);

            
            // now check to see that these docs are in the index.
            while (mkRemote.getOfflineJobCount() > 0) {
                Thread.currentThread().sleep(250);
            }
            
            // The query is built again with the same settings, so the second count is comparable
            // with numAtStart.
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+3, returnStuff.size());
        } finally {
            TestBibHelper.removeBib(bibIDs[2]);
            TestBibHelper.removeBib(bibIDs[1]);
            TestBibHelper.removeBib(bibIDs[0]);
        } 
    }

    // this isn't really a test - it's to get some idea on rebuild time with and without using a ramwriter
    public void ramWriterIndexTiming() throws Exception {
        int NUM_BIBS = 500;
        Long[] bibIDs = new Long[NUM_BIBS];
        long startTime = 0;
        long endTime = 0;
        boolean ramWriter = false;
        Long siteID = null;
        // Indexing is turned off so that adding bibs does not index them, which leaves only the
        // indexOffline call inside the timed span.
        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

        // Kept so the finally block can put it back; when it was unset, the last value written,
        // "0", stays in place.
        String origThreshold = System.getProperty("THRESHOLD_FOR_RAM_WRITER");
        
        try {
            for (int loop = 0; loop<2; loop++) {

                // Pass 0 sets the threshold to 510 (500 bibs plus 10), above the number of bibs
                // indexed, and flags ramWriter false. Pass 1 sets it to 0 and flags it true.
                if (loop == 1) {
                    ramWriter = true;
                    System.setProperty("THRESHOLD_FOR_RAM_WRITER", "0");
                } else {
                    ramWriter = false;
                    System.setProperty("THRESHOLD_FOR_RAM_WRITER", ""+(bibIDs.length+10));
                }

                System.out.println("\n ****************************\nramWRiter: "+ramWriter+" number of bibs: "+bibIDs.length);
                
                startTime = System.currentTimeMillis();
                // Each pass adds a new site and overwrites siteID and bibIDs, so siteID ends up
                // holding the second pass's site, which is the one the finally block removes.
                siteID = TestSiteHelper.addSite("rebuildIndex"+ RandomHelper.getChars(4));;
                for (int i = 0; i<bibIDs.length; i++) {
                    // add these docs one at a time so we can pass in a site
                    bibIDs[i] = setup.addBib(siteID, "searchTitle"+i, "searchAuthor"+i, 2);
                    System.out.print(".");
                }
    
                endTime = System.currentTimeMillis();
                // Integer division truncates to whole seconds, so 1999 ms prints as 1.
                System.out.println("Total setup time in seconds: "+(endTime - startTime)/1000);
                
                
                
                startTime = System.currentTimeMillis();                    
                mkRemote.indexOffline(bibIDs);               
                // now wait until all the jobs are done.
                while (mkRemote.getOfflineJobCount() > 0) {
                    Thread.currentThread().sleep(250);
                }
                endTime = System.currentTimeMillis();
                System.out.println("Index time in seconds: "+(endTime - startTime)/1000);
            }
        } finally {
            if (origThreshold != null) {
                System.setProperty("THRESHOLD_FOR_RAM_WRITER", origThreshold);
            }
            // Rebuilding after the site is removed brings the index back in line with the bibs
            // that remain, using 5000 docs per writer and 6 threads.
            setup.removeSiteBackDoor(siteID);
            mkRemote.rebuildEntireIndex(5000, 6, null);
        }
    }
    

    /**
     * Times only the rebuild call. The BibMaster count is taken beforehand and used only in the
     * printed line, and the elapsed time is truncated to whole seconds.
     */
    private static void doRebuildBibKeywordsTiming(MarcKeyword mkRemote, int docsPerRamWriter, int numThreads) throws Exception {
        long numDocs = DbUtilCommon.getQueryCount(setup.getConnection(),
                "SELECT COUNT(*) "
                + "FROM BibMaster");

        long startTime = 0;
        long endTime = 0;
        
        startTime = System.currentTimeMillis();        
        mkRemote.rebuildEntireIndex(docsPerRamWriter, numThreads, null);
        endTime = System.currentTimeMillis();
        System.out.println("ReIndex time ("+numDocs+" bibs, "+docsPerRamWriter+" docs at a time, "+numThreads+" threads) in seconds: "+(endTime-startTime)/1000);
        
    }
    
    public void testRebuildEntireIndex() throws Exception {
        List returnStuff = null;
        Long[] bibIDs = new Long[4];
        Long[] extraBIDs = new Long[6];
        
        // Fails the test outright when BibMaster holds 200 or more rows, since the steps below run
        // eight full index rebuilds.
        assertTrue("DUH - skipping this test because too many titles in the database - will take forever", DbUtilCommon.getQueryCount(setup.getConnection(), "SELECT count(*) FROM BibMaster") < 200);
        
        
        Long siteID = setup.getSiteID();
        
        try {
            // Two rebuilds run before the baseline search, so numAtStart reflects a freshly
            // rebuilt index.
            doRebuildBibKeywordsTiming(mkRemote, 5000, 1);

            doRebuildBibKeywordsTiming(mkRemote, 5000, 2);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            
            int numAtStart = results.getPrimaryKeys().size();
            System.out.println("\n\n--->>> numAtStart:marc = "+numAtStart);
            
            
            
            
            bibIDs[0] = setup.addBib(siteID, "Fish", "ME", 2);
            bibIDs[1] = setup.addBib(siteID, "Frog", "ME", 2);
            bibIDs[2] = setup.addBib(siteID, "Dog", "ME", 2);
    
            // Each new bib is indexed directly so that all three count toward the next assertion.
            mkRemote.index(bibIDs[0]);
            mkRemote.index(bibIDs[1]);
            mkRemote.index(bibIDs[2]);
            
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+3, returnStuff.size());
            
            
                        
            // Only the index entry is removed; the bib row stays, so the rebuild below restores it
            // and the count goes back to numAtStart+3.
            mkRemote.deleteDocument(bibIDs[0]);
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+2, returnStuff.size());
            
            
            
            // now re-create all keywrods
            
            doRebuildBibKeywordsTiming(mkRemote, 5000, 1);
    
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());
            
            
            // do this with multiple batches of 1 
            
            doRebuildBibKeywordsTiming(mkRemote, 1, 1);
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());

            
            
            // lets try for lots of threads
            
            
            
            doRebuildBibKeywordsTiming(mkRemote, 5000, 6);
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());

            
            
            // add more docs, then try it with one doc per writer and with lots of threads.
            for (int i = 0; i<extraBIDs.length; i++) {
                // These titles match none of the query terms, so the expected count stays at
                // numAtStart+3 while the rebuild has more bibs to spread over its batches.
                extraBIDs[i] = setup.addBib(siteID, "asdfasdfasdf asdf", "author", 2);
            }
            
            doRebuildBibKeywordsTiming(mkRemote, 1, 6);
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());
            
            
            
            doRebuildBibKeywordsTiming(mkRemote, 2, 2);

            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());
            
            
            
            // One more non-matching bib changes the total handled in batches of 2 without changing
            // the expected match count.
            bibIDs[3] = setup.addBib(siteID, "whatever title", "whatever", 2);

            
            doRebuildBibKeywordsTiming(mkRemote, 2, 2);

            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Fish OR Frog OR Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
    
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("Not right number of documents - if this came back non-zero, it might just have been that your keywords were already messed up in your database", numAtStart+3, returnStuff.size());

            
        } finally {
            // Removes the bibs from both arrays even when an assertion above fails part way
            // through.
            TestBibHelper.removeBibs(bibIDs);
            TestBibHelper.removeBibs(extraBIDs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
              
        }
    }
    
    /**
     * Keyword indexing is turned off first, so the records added here stay out of the index until
     * the rebuild with 2 docs per writer across 3 threads. Each kind of record is searched before
     * the rebuild, expecting 0 hits, and after it, expecting 1.
     */
    public void testRebuildEntireIndex_MultiThread() throws Exception {
        try { 
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            TestSite site = TestSite.createCombo_ALL();
            setup.add(site);
            
            TestSiteMedia mediaSite = new TestSiteMedia();
            setup.add(mediaSite);
            
            setup.trackAdds();
            
            TestBibAndCopy lib = new TestBibAndCopy();
            setup.add(lib,site);
            
            TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
            setup.add(txt,site);
        
            TestAssetAndItem ast = new TestAssetAndItem();
            setup.add(ast,site);

            TestBibAndCopy med = new TestBibAndCopy();
            setup.add(med,mediaSite);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = lib.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Library title should not be keyworded", 0, results.getPrimaryKeys().size());
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = med.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 2;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Media title should not be keyworded", 0, results.getPrimaryKeys().size());
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = txt.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 1;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = ast.getAssetName();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());
            
            // now re-create all keywrods
            
            mkRemote.rebuildEntireIndex(2, 3, null);
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = lib.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Library title should be keyworded", 1, results.getPrimaryKeys().size());
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = med.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 2;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Media title should be keyworded", 1, results.getPrimaryKeys().size());
            
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = txt.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 1;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Textbook title should not be keyworded", 1, results.getPrimaryKeys().size());

            asqd = new AdvancedSearchQueryData();
            asqd.search1 = ast.getAssetName();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
            assertEquals("Asset title should not be keyworded", 1, results.getPrimaryKeys().size());

        } finally {
            setup.removeAdds();
        }
    }

}
