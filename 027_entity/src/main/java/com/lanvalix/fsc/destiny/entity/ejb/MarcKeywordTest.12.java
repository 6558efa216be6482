package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibAndCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestTextbook;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

/**
 * Tests MarcKeywordBean: Dewey range lookups, keyword searches limited by a Dewey list, and the
 * chunked bib ID lists used for keywording.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {
    private static EntityTestSetup setup = null;
    
    private Long siteID;

    
    public void testGetBibIDsForStateStandardsSearchRangeChecking() throws Exception {
        
        TestBib[] bib = TestBib.createArray(5);
        TestCopy[] copies = TestCopy.createArray(5);
        Long siteID = setup.getSiteID();
        // Only 300.1009 and 300.1999 fall under "300.1"; 300.09 and 300.2 share digits with it but
        // fall outside. "404.4" covers 404.41 alone.
        String[] callNumbers = { 
            "300.09", "300.1009","300.1999", "300.2", "404.41"};
        try {
            // Indexing is switched on before any bib is added so the adds reach the keyword index;
            // the finally block switches it off even when an assert fails.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            //makes bibs
            setup.addBib(siteID, bib[0]);
            //makes copies
            copies[0].callNumber = callNumbers[0];
            TestCopyHelper.addCopy(siteID, bib[0], copies[0]);
            //nothing in range yet
            Set<Long> results = MarcKeywordBean.getBibIDsByDewey(new String[]{"300.1"}, null);
            assertEquals("should not find anything", 0, results.size());
            //adds remaining
            for (int i = 1; i < copies.length; i++) {
                setup.addBib(siteID, bib[i]);
                //makes copies
                copies[i].callNumber = callNumbers[i];
                TestCopyHelper.addCopy(siteID, bib[i], copies[i]);
            }
            
            results = MarcKeywordBean.getBibIDsByDewey(new String[]{"300.1"}, null);
            // 2 results: 300.1009 and 300.1999. 300.2 stays out.
            assertEquals("wrong number of copies found", 2, results.size());
            
            results = MarcKeywordBean.getBibIDsByDewey(new String[]{"300.1", "404.4"}, null);
            // Several prefixes form a union: the 2 from "300.1" plus 404.41 from "404.4" gives 3.
            assertEquals("wrong number of copies found", 3, results.size());
            
        } finally {
            // Copies are removed before the bibs they hang on.
            TestCopyHelper.removeCopies(copies);
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    
    public void testSearchDocumentsLimitedByDewey() throws Exception {
        Long siteID = setup.getSiteID();
        // Stays null until addSite succeeds, and the finally block passes it on as is.
        Long siteID2 = null;
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            bibCopy.setTitle("MH was here");
            bibCopy.setCallNumber("101.1");
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            
            //add another site with a similar title and the same dewey
            siteID2 = TestSiteHelper.addSite();
            TestBibAndCopy bibOtherSite = new TestBibAndCopy();
            bibOtherSite.setTitle("MH was here again");
            bibOtherSite.setCallNumber("101.1");
            TestBibAndCopyHelper.addBibAndCopy(siteID2, bibOtherSite);
            
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            
            // CASE no match on either
            asqd.search1 = "nomatchexpected";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // 101.2 shares a prefix with the copy's 101.1 but must not match it.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.2", "200"});
            
            SearchResults result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("neither dewey nor keyword matches", 0, result.getPrimaryKeys().size());
            
            
            
            // CASE dewey match, keyword does not
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "nomatchexpected";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.1", "200"});
            
            result = mk.searchDocuments(asqd, 5000, true);
            // Keyword and Dewey limits combine as AND, so a Dewey match alone returns nothing.
            assertEquals("dewey matches, but NOT keyword", 0, result.getPrimaryKeys().size());

            
            
            // CASE  keyword match, dewey does not
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.2", "200"});
            
            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("keyword matches, but NOT dewey", 0, result.getPrimaryKeys().size());
            
            // CASE  keyword match, dewey list is empty. should work!
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // An empty list means no Dewey limit at all. Compare the list holding only "FIC"
            // further down, which returns nothing.
            asqd.deweyNumberLimittingList = new ArrayList<String>();
            
            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("keyword matches, with empty dewey list won't limit by dewey at all", 1, result.getPrimaryKeys().size());
            

            // CASE both match
            asqd = new AdvancedSearchQueryData();
            // OR terms; only "MH" needs to hit.
            asqd.search1 = "MH OR whatever OR asdf";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"200", "101.1"});
            
            result = mk.searchDocuments(asqd, 5000, true);
            // 1, not 2: the bib on the second site has the same Dewey and a matching title but is
            // outside siteID.
            assertEquals("both match ", 1, result.getPrimaryKeys().size());
            
            
            // CASE both match but from other sites
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH OR whatever OR asdf";
            asqd.searchPhrasing1 = "any";
            // Null site IDs with the all-libraries site type widen the search to both sites, so
            // both bibs count.
            asqd.siteID = null;
            asqd.siteIDUser = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES;
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"200", "101.1"});
            
            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("copy from my site AND other site match ", 2, result.getPrimaryKeys().size());
            
            
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            setup.removeSiteBackDoor(siteID2);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }

    }
    
    public void testInvalidDeweysDontDetonate() throws Exception {
        Long siteID = setup.getSiteID();
        TestBibAndCopy bibCopy = new TestBibAndCopy();
        
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            bibCopy.setTitle("MH was here");
            // The "FIC " prefix must not stop the 101.1 part from matching, as the last case here
            // shows.
            bibCopy.setCallNumber("FIC 101.1");
            TestBibAndCopyHelper.addBibAndCopy(siteID, bibCopy);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Blank, punctuation-only, non-numeric and undotted entries sit next to one
            // non-matching Dewey. The search must not throw and must return 0.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"101.2", "", " ", ".", "$", "FIC", "1012"});
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("Dewey does not match", 0, result.getPrimaryKeys().size());
            
            
            //Only an invalid dewey: once it is removed the list is empty and nothing matches
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Unlike an empty list given directly, a list that is empty only after invalid entries
            // are dropped still limits the search and returns 0.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"FIC"});
            
            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("After removing invalid Dewey, list is empty.", 0, result.getPrimaryKeys().size());
            
            
            //An invalid dewey together with a valid one should still match
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "MH";
            asqd.searchPhrasing1 = "any";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // The invalid "FIC" is dropped, and the valid 101.1 still matches the "FIC 101.1"
            // copy.
            asqd.deweyNumberLimittingList = Arrays.asList(new String[] {"FIC", "101.1"});
            
            result = mk.searchDocuments(asqd, 5000, true);
            assertEquals("Dewey and keyword will match.", 1, result.getPrimaryKeys().size());
            
        } finally {
            TestBibAndCopyHelper.removeBibAndCopy(bibCopy);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    public void testGetLastBibIDForKeywording() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(4);
        
        try{
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            setup.addBibs(siteID, bibs);
            // Expects IDs to rise in add order, so the last bib added holds the largest ID.
            Long lastBibID = bibs[3].ID;
            
            MarcKeywordBean bean = new MarcKeywordBean();
            Long largestBibID = bean.getLastAddedTitleForKeywording();
            assertEquals("Did not get last title added.", lastBibID, largestBibID);
        
        } finally {
            TestBibHelper.removeBibs(bibs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
        
        
    }
    
    public void testGetNextBibListForKeywording() throws Exception {
        Long siteID = setup.getSiteID();
        TestBib[] bibs = TestBib.createArray(6);
        
        try {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            MarcKeywordBean bean = new MarcKeywordBean();
            
            setup.addBibs(siteID, bibs);
            // The upper bound is inclusive: bibs[4] is returned in the third chunk and bibs[5]
            // never is. With 6 bibs and a chunk size of 2 the calls return 2, 2, 1, then 0.
            Long lastBibID = bibs[bibs.length-2].ID; // will leave one out!
            
            // The start ID is exclusive: ID - 1 is passed so bibs[0] itself is included, and later
            // calls pass the last ID already returned.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bibs[0].ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bibs[0].ID, bibList.get(0));
            assertEquals(bibs[1].ID, bibList.get(1));
            
            bibList = bean.getNextChunkOfBibListsForKeywording(bibs[1].ID, lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bibs[2].ID, bibList.get(0));
            assertEquals(bibs[3].ID, bibList.get(1));
            
            
            bibList = bean.getNextChunkOfBibListsForKeywording(bibs[3].ID, lastBibID, 2, null);
            assertEquals(1, bibList.size());
            assertEquals(bibs[4].ID, bibList.get(0));
            
            bibList = bean.getNextChunkOfBibListsForKeywording(bibs[4].ID, lastBibID, 2, null);
            assertEquals(0, bibList.size());
            
        } finally {
            TestBibHelper.removeBibs(bibs);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
        
    }
    
    public void testGetNextTextbookBibListForKeywording() throws Exception {
        TestBib bib = new TestBib();
        TestTextbook[] texs = TestTextbook.createArray(2);
        
        try{ 
            // Everything passed to setup.add after trackAdds is undone by removeAdds in the
            // finally block.
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            setup.add(bib);
            MarcKeywordBean bean = new MarcKeywordBean();
            
            setup.add(texs);
            Long lastBibID = texs[texs.length-1].ID;
            
            // With filter 1 the plain bib is skipped even though it lies inside the ID range, and
            // both textbooks are returned.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, new Integer(1));
            assertEquals(2, bibList.size());
            assertEquals(texs[0].ID, bibList.get(0));
            assertEquals(texs[1].ID, bibList.get(1));
            
            // With a null filter, every type comes back in ID order, so the chunk of 2 is the bib
            // and the first textbook.
            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bib.ID, bibList.get(0));
            assertEquals(texs[0].ID, bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
        
    }
    
    public void testGetNextLibraryBibListForKeywording() throws Exception {
        TestTextbook txt = new TestTextbook();
        TestBib[] bibs = TestBib.createArray(2);
        
        try{ 
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            setup.add(txt);
            MarcKeywordBean bean = new MarcKeywordBean();
            
            setup.add(bibs);
            Long lastBibID = bibs[bibs.length-1].ID;
            
            // Filter 0 skips the textbook and returns only the two bibs added after it.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, new Integer(0));
            assertEquals(2, bibList.size());
            assertEquals(bibs[0].ID, bibList.get(0));
            assertEquals(bibs[1].ID, bibList.get(1));
            
            // Without a filter the textbook added first leads the chunk.
            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(txt.ID, bibList.get(0));
            assertEquals(bibs[0].ID, bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    public void testGetNextAssetBibListForKeywording() throws Exception {
        TestBib bib = new TestBib();
        TestAsset[] asts = TestAsset.createArray(2);
        
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            setup.add(bib);
            MarcKeywordBean bean = new MarcKeywordBean();
            
            setup.add(asts);
            // Assets are listed by the bib ID they carry, not by their own ID.
            Long lastBibID = asts[asts.length-1].getBibID();
            
            // Filter 4 skips the plain bib and returns only the asset bibs.
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, new Integer(4));
            assertEquals(2, bibList.size());
            assertEquals(asts[0].getBibID(), bibList.get(0));
            assertEquals(asts[1].getBibID(), bibList.get(1));
            
            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(bib.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(bib.ID, bibList.get(0));
            assertEquals(asts[0].getBibID(), bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    public void testGetNextMediaBibListForKeywording() throws Exception {
        TestTextbook txt = new TestTextbook();
        TestBib[] meds = TestBib.createArray(2);
        
        try{ 
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            setup.add(txt);
            MarcKeywordBean bean = new MarcKeywordBean();
            
            TestSiteMedia media = new TestSiteMedia();
            setup.add(media);
            // Bibs attached to a site media record are still returned under filter 0, like plain
            // library bibs.
            setup.add(meds, media);
            
            Long lastBibID = meds[meds.length-1].ID;
            
            List bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, new Integer(0));
            assertEquals(2, bibList.size());
            assertEquals(meds[0].ID, bibList.get(0));
            assertEquals(meds[1].ID, bibList.get(1));
            
            bibList = bean.getNextChunkOfBibListsForKeywording(new Long(txt.ID.longValue() - 1), lastBibID, 2, null);
            assertEquals(2, bibList.size());
            assertEquals(txt.ID, bibList.get(0));
            assertEquals(meds[0].ID, bibList.get(1));
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
}
