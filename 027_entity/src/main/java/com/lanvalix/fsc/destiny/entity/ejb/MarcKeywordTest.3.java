package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestAsset;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestFountasExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestLexileExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookInstructionalClassification;
import com.lanvalix.fsc.destiny.entity.data.TestTextbookSubject;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Each test adds a bib, indexes it through mkRemote, searches through a fresh MarcKeyword lookup,
 * then undoes its work in finally. Every assert expects an exact hit count, so each search term
 * must match nothing else in the index.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {

    /**
     * Shared by every test and dereferenced without a null check, so it must be assigned before
     * any test runs.
     */
    private static EntityTestSetup setup = null;
    /**
     * Used for indexing and for deleting index documents in finally. Searches go through a
     * separate EJBFactory lookup.
     */
    private MarcKeyword mkRemote;
    private Long siteID;

    /**
     * Checks that Safari Montage records are still found when the special
     * Safari search flag is set, even though the site's Safari display flag is 0.
     */
    public void testIndexDocument_SafariMontage_DisplayNeither_SpecialSafariSearchFlag() throws Exception {
        // Starts as null so finally can still run if addBib throws. In that case deleteDocument
        // gets a null ID.
        Long bibID = null;
        try {
            // Tracking must start before the first setup.add, or removeAdds in finally will not
            // undo the site change and the provider.
            setup.trackAdds();

            TestConfigSite cs = TestConfigSite.getCurrentSite(siteID);
            // With the display flag at 0, only the special Safari flag set below can let the
            // record show up. Without this line the test would pass either way.
            cs.setSafariDisplayFlag(0);
            setup.add(cs);

            TestDigitalContentProvider tdcp = TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            DigitalProviderClientVO vo = tdcp.getDigitalProviderClientVO();

            List<DigitalProviderClientVO> providers = new ArrayList<DigitalProviderClientVO>();
            providers.add(vo);

            BibMarc bm = new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245, '0', '0', 'a', "Dog"));
            // The match tag links the bib to the provider created above, which is also the only
            // entry in the providers list passed to the search.
            bm.addTag(tdcp.createMatchTag());
            bibID = EntityTestSetup.addBib(siteID,bm);

            mkRemote.indexDocument(bibID, bm, 0,0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Dog";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = siteID;
            asqd.siteIDUser = siteID;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.searchType = 1;

            asqd.digitalResourceProviders = providers;

            // This flag is the only thing under test here. The assert below needs it to override
            // the display flag of 0 set above.
            asqd.showSafariAsDigitalResourcesRegardlessOfConfigSiteSetting = true;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // Integer.MAX_VALUE keeps any result limit from hiding hits, so the size asserts see
            // every match.
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            // Delete the index entry before removeAdds, while the bib and site data still exist.
            mkRemote.deleteDocument(bibID);
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Test searching on an expired fountas sitejoin.
     */
    public void testIndexDocument_ExpiredFountas() throws Exception {
        BibMarc marc = new BibMarc();

        // Despite the variable name, this builds tag 110, not 300.
        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a',"Jimmy PinkPaws");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);
        Long bibID = null;
        try {
            setup.trackAdds();
            bibID = EntityTestSetup.addBib(siteID,marc);
            // Level "D" lies inside the "B" to "E" range searched below. The assert expects the
            // bib to be found through this expired join.
            TestFountasExpiredSiteJoin fsj = TestFountasExpiredSiteJoin.getInstance(bibID, siteID, "D");
            setup.add(fsj);
            mkRemote.indexDocument(bibID, marc, 0, 0);

            //Now we do a search on the fountas specification.
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.siteID = siteID;
            asqd.fountasPinnellFrom = "B";
            asqd.fountasPinnellTo = "E";

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            // The index entry and the bib are removed first. Then indexing is turned off, and the
            // tracked join is removed last.
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * Test searching on an expired lexile sitejoin.
     */
    public void testIndexDocument_ExpiredLexile() throws Exception {
        BibMarc marc = new BibMarc();

        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a',"Jimmy PinkPaws");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);

        Long bibID = null;
        try {
            setup.trackAdds();
            bibID = EntityTestSetup.addBib(siteID,marc);
            // The code searched below comes from the same "BR" string, so the join and the query
            // stay in step.
            TestLexileExpiredSiteJoin lsj = TestLexileExpiredSiteJoin.getInstance(bibID, 1, "BR");
            setup.add(lsj);
            mkRemote.indexDocument(bibID, marc, 0, 0);

            //Now we do a search on the lexile specifications
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.siteID = siteID;
            asqd.lexileCode = AdvancedSearchQueryData.getLexileCode("BR");
            asqd.lexileMeasureFrom = 0;
            asqd.lexileMeasureTo = 7;
            // This uses setup.getSiteID(), not the siteID field that the join and the bib were
            // added under.
            asqd.siteIDUser = setup.getSiteID();

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            setup.removeAdds();
        }
    }

    /**
     * We want to test stemming on this set.
     */
    public void testIndexDocument_Stemming() throws Exception {
        BibMarc marc = new BibMarc();

        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        // This title is built to test stemming. "billi" should match "Billy" and "Billies", and
        // "Satirizing" should match "Satire". "Biller" must not match.
        sub = new Subfield('a',"The Satire of Billy and all the other Billies");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);
        Long bibID = null;
        // No trackAdds here. The bib is cleaned up only by removeBib in finally.
        try {
            bibID = EntityTestSetup.addBib(siteID,marc);

            mkRemote.indexDocument(bibID, marc, 0, 0);


            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "billi";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());

            //Now search for satirizing
            asqd.search1 = "Satirizing";
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());

            //Now search for a word that should not match
            asqd.search1 = "Biller";
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * We want to test wildcards for lucene.
     */
    public void testWildcard() throws Exception {
        // This local siteID hides the field, so the bib is added under setup's site.
        Long siteID = setup.getSiteID();

        BibMarc marc = new BibMarc();

        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a',"Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        // The title starts with a RandomHelper prefix so that prefix + "*" should match only this
        // bib, as the exact count of 1 requires.
        String titlePart = RandomHelper.getChars(8);
        sub = new Subfield('a',titlePart + "asdf");
        tag245.addSubfield(sub);
        marc.addTag(tag245);

        marc.setMaterialType(9);
        Long bibID = null;
        try {
            bibID = EntityTestSetup.addBib(siteID,marc);

            mkRemote.indexDocument(bibID, marc, 0, 0);


            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = titlePart + "*";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("wildcard search did not work", 1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * Indexes more than 1024 terms sharing one prefix, so that a wildcard
     * search on that prefix expands to more than 1024 boolean clauses, and
     * checks that the search still works.
     */
    public void testWildcardLuceneMoreThan1024BooleanClausesBuilt() throws Exception {
        Long siteID = setup.getSiteID();
        Long bibID = null;

        BibMarc marc = new BibMarc();
        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        // The title gives one term starting with PREFIX, and the loop below adds 1025 more.
        // Searching PREFIX + "*" can expand to about 1026 terms, past the 1024 boolean clauses
        // that Lucene's BooleanQuery allows by default.
        String PREFIX = RandomHelper.getChars(5);
        Subfield sub = new Subfield('a', PREFIX + "title");
        tag245.addSubfield(sub);
        marc.addTag(tag245);
        marc.setMaterialType(9);

        // This must stay above 1024, or the wildcard no longer builds more clauses than the
        // default limit and the test proves nothing.
        int NUM_TERMS_STARTING_WITH_AAA = 1025;
        for (int i = 0; i < NUM_TERMS_STARTING_WITH_AAA; ++i) {
            SubfieldTag authorTag = marc.createSubfieldTag(100, '0', ' ', 'a', PREFIX + RandomHelper.getChars(9));
            marc.addTag(authorTag);
        }
        try {
            bibID = EntityTestSetup.addBib(siteID,marc);

            mkRemote.indexDocument(bibID, marc, 0, 0);

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = PREFIX + "*";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals("even if a ton of terms start with a, search should work",
                    1, returnStuff.size());
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
        } finally {
            mkRemote.deleteDocument(bibID);
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * Indexes a bib by its ID and checks that it becomes searchable.
     */
    public void testIndexBibMaster() throws Exception {
        Long bibID = null;
        try {
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "yoyoma";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            // The count is taken first because "yoyoma" may already be in the index. After
            // indexing, exactly one more hit is expected.
            int numAtStart = results.getPrimaryKeys().size();


            bibID = EntityTestSetup.addBib(setup.getSiteID(), "YoYoMa", "ME", 2);
            // Unlike the other bib tests, this indexes by ID alone, without passing the MARC
            // record.
            mkRemote.index(bibID);


            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "yoyoma";
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 0;
            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(numAtStart+1, returnStuff.size());
        } finally {
            // If addBib threw, bibID is still null here.
            TestBibHelper.removeBib(bibID);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAsset() throws Exception {
        TestAsset asset = TestAsset.getInstance();
        try {
            setup.trackAdds();
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = asset.getTitle();
            asqd.searchPhrasing1 = "all";
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAssetTextbookAuthorSearch() throws Exception {
        try {
            setup.trackAdds();

            TestAsset asset = TestAsset.getInstance();
            asset.setTextbookAsset(true);
            asset.setAuthor("Bobo");
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "all";
            asqd.searchType1 = 2;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAssetTextbookSubjectSearch() throws Exception {
        // Tracking starts before both adds, so removeAdds removes both the subject and the asset.
        try {
            setup.trackAdds();

            TestTextbookSubject sub = TestTextbookSubject.getInstance();
            sub.setName("Bobo");
            // The subject is added first so its primary key exists when it is linked to the asset
            // below.
            setup.add(sub);

            TestAsset asset = TestAsset.getInstance();
            asset.setTextbookAsset(true);
            asset.setTextbookSubjectID(sub.getPrimaryKey());
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "all";
            asqd.searchType1 = 11;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /*
     * Test asset indexing
     */
    public void testIndexAssetTextbookInstructionalClassificationSearch() throws Exception {
        try {
            setup.trackAdds();

            TestTextbookInstructionalClassification ttic = TestTextbookInstructionalClassification.getInstance();
            ttic.setName("Bobo Gronk");
            // It is added before the asset, which needs its primary key.
            setup.add(ttic);

            TestAsset asset = TestAsset.getInstance();
            asset.setTextbookAsset(true);
            asset.setTextbookInstructionalClassificationID(ttic.getPrimaryKey());
            setup.add(asset);

            mkRemote.index(asset.getBibID());

            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Bobo";
            asqd.searchPhrasing1 = "any";//doesn't make sense to just phrase it
            asqd.searchType1 = 7;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            List returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());

            //Perform a search on the second word of the name.
            asqd = new AdvancedSearchQueryData();
            asqd.search1 = "Gronk";
            asqd.searchPhrasing1 = "any";//doesn't make sense to just phrase it
            asqd.searchType1 = 7;
            asqd.siteID = null;
            asqd.limitToCollectionType = 4;

            asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;

            // This reuses the MarcKeyword looked up for the first search.
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
            returnStuff = results.getPrimaryKeys();
            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
}
