package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAssetAndItem;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSite;
import com.lanvalix.fsc.destiny.util.TestTextbookBibAndCopy;
import com.lanvalix.fsc.lucenehelper.SearchResults;

/**
 * Tests for rebuilding the MarcKeyword search index. Each test adds one title per collection,
 * checks that none can be found, rebuilds, and counts the hits for each title. The assertions
 * expect exactly 0 or 1 hits, so each test title must be found only by a search on its own title.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

   /**
    * Shared by every test in the class and used without a null check, so it has to be assigned
    * before any test method runs.
    */
   private static EntityTestSetup setup = null;

   /**
    * Used for the rebuild calls. Searches go through a bean looked up inside each test, so both
    * must work against the same index for the counts to match.
    */
   private MarcKeyword mkRemote;
   private Long siteID;

   /**
    * Checks that re-keywording limited by collection type keywords only the
    * titles of the limited type.
    * @throws Exception
    */
   public void testRebuildSelectedIndex_LimitToCollectionType_MultiThread() throws Exception {
       // The finally block removes the titles added after trackAdds, even when an assertion fails
       // partway through.
       try {
           // Must run before any title is added. Otherwise the adds below could be keyworded when
           // they are created, and the first round of zero-hit checks would fail.
           TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

           // Create test data
           TestSite site = TestSite.createCombo_ALL();
           // The sites are added before trackAdds, so removeAdds leaves them in place and only the
           // titles are cleaned up.
           setup.add(site);

           TestSiteMedia mediaSite = new TestSiteMedia();
           // The media title goes on this separate site, but it is still searched with the
           // MY_LIBRARY site type like the others.
           setup.add(mediaSite);

           // Track what is added from here on so it is removed afterwards
           setup.trackAdds();

           // Search codes paired with the titles throughout: 0 for lib, 1 for txt, 2 for med, 4
           // for ast. The last argument to rebuildSelectedIndex uses the same numbers.
           TestBibAndCopy lib = new TestBibAndCopy();
           setup.add(lib, site);

           TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
           setup.add(txt, site);

           TestAssetAndItem ast = new TestAssetAndItem();
           setup.add(ast, site);

           TestBibAndCopy med = new TestBibAndCopy();
           setup.add(med, mediaSite);

           // Make sure unkeyworded titles are not in Lucene
           AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
           // Integer.MAX_VALUE keeps the limit from cutting the hit count short.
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

           // The media query object is reused here. Every field the other queries set is assigned
           // again.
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

           // Re-keyword library collection only
           mkRemote.rebuildSelectedIndex(2, 3, null, 0);

           // At this point Lucene should contain only library titles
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
           assertEquals("Textbook title should not be keyworded", 0, results.getPrimaryKeys().size());

           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

           // Re-keyword textbook collection only
           mkRemote.rebuildSelectedIndex(2, 3, null, 1);

           // At this point Lucene should contain only library and textbook titles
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
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should not be keyworded", 0, results.getPrimaryKeys().size());

           // Re-keyword asset collection only
           mkRemote.rebuildSelectedIndex(2, 3, null, 4);

           // At this point Lucene should contain only library, textbook, and asset titles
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
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());

           // Remove the library titles
           EntityTestSetup.remove(lib);
           EntityTestSetup.remove(med);

           // Re-keyword library collection
           mkRemote.rebuildSelectedIndex(2, 3, null, 0);

           // At this point the library collection should be empty, while the textbooks and assets should not
           asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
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
           assertEquals("Textbook title should be keyworded", 1, results.getPrimaryKeys().size());

           asqd = new AdvancedSearchQueryData();
           asqd.search1 = ast.getAssetName();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 4;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           results = mk.searchDocuments(asqd, Integer.MAX_VALUE, false);
           assertEquals("Asset title should be keyworded", 1, results.getPrimaryKeys().size());
       } finally {
           // Runs whether or not the assertions passed. lib and med were already removed above.
           setup.removeAdds();
       }
   }
   /**
    * test that all documents were added to Lucene on one thread.
    *
    * @throws Exception
    */
   public void testRebuildEntireIndex_SingleThread() throws Exception {
       try {
           // Must run before any title is added, so that the zero-hit checks see an index without
           // the new titles.
           TestKeywordHelper.turnOffKeywordIndexingForTheseTests();

           // Create test data
           TestSite site = TestSite.createCombo_ALL();
           // The sites are added before trackAdds, so only the four titles are removed in the
           // finally block.
           setup.add(site);

           TestSiteMedia mediaSite = new TestSiteMedia();
           setup.add(mediaSite);

           // Track what is added from here on so it is removed afterwards
           setup.trackAdds();

           TestBibAndCopy lib = new TestBibAndCopy();
           setup.add(lib, site);

           TestTextbookBibAndCopy txt = new TestTextbookBibAndCopy();
           setup.add(txt, site);

           TestAssetAndItem ast = new TestAssetAndItem();
           setup.add(ast, site);

           TestBibAndCopy med = new TestBibAndCopy();
           setup.add(med, mediaSite);

           // Make sure unkeyworded titles are not in Lucene
           AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
           asqd.search1 = lib.getTitle();
           asqd.searchPhrasing1 = "all";
           asqd.siteID = null;
           asqd.limitToCollectionType = 0;
           asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

           // Searches use this bean while the rebuild uses mkRemote. Both must see the same index.
           MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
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

           // Re-keyword all library titles
           mkRemote.rebuildEntireIndex(2, 1, null);

           // Make sure keyworded titles are in Lucene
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
           // Removes the four titles added after trackAdds, even when an assertion above failed.
           setup.removeAdds();
       }
   }
}
