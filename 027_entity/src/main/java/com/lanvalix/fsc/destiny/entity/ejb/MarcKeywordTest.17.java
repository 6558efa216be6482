package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.KeywordUtil;
import com.lanvalix.fsc.destiny.entity.MediaSearchOptions;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixAudioBook;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestSiteMedia;
import com.lanvalix.fsc.destiny.entity.ejb3.BibLibrary;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.dcpi.data.DigitalProviderClientVO;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tests keyword indexing and searching through MarcKeyword. Most tests switch keyword indexing on,
 * add test data, and undo both in a finally block so later tests start from the same state.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase {
    private static EntityTestSetup setup = null;
    private MarcKeyword mkRemote;
    private Long siteID;

	public void testIndexDocument_SubjectStartsWith() throws Exception {
		BibMarc marc = new BibMarc();
		
		SubfieldTag tag650 = marc.createSubfieldTag(650,' ',' ','a',"Subject StartsWith First Term");
		marc.addTag(tag650);
		
		SubfieldTag anotherTag650 = marc.createSubfieldTag(650,' ',' ','a',"Second Term Subject StartsWith");
		marc.addTag(anotherTag650);
		
		SubfieldTag tag245 = marc.createSubfieldTag(245,'0','0','a',"Mushu Ishi");
		marc.addTag(tag245);
		marc.setMaterialType(9);
		
		Long bibID = null;

		try {
            bibID = setup.addBib(siteID, marc);
            mkRemote.indexDocument(bibID, marc, 0, 0);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
             // Searches on the second 650 heading with starts-with phrasing. Exactly one hit shows
             // that every subject heading is indexed for starts-with, not only the first one.
             asqd.search1 = "Second Term Subject StartsWith"; 
    		 asqd.searchType1 = 3; 
    	     asqd.searchPhrasing1 = "startwith";
    		 asqd.siteID = null;
    		 asqd.limitToCollectionType = 0;
    		 asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;

    		 MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);
             // Integer.MAX_VALUE as the limit, so no result cap can hide the expected bib.
             SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

             List returnStuff = results.getPrimaryKeys();
             assertNotNull(returnStuff);
             assertEquals(1,returnStuff.size());
             Iterator iter = returnStuff.iterator() ;
             
             assertEquals(bibID,iter.next());
		
		} finally {
		    // The index entry is removed before the bib row, in both this test and the last one.
		    mkRemote.deleteDocument(bibID);
		    TestBibHelper.removeBib(bibID);
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}
	
	
	
	
	
	public void testTooManyTermsPreventAlternateTerms() throws Exception {
	    TestBib bib = new TestBib();
	    // Saved here and restored in the finally block, so turning did-you-mean on for this test
	    // does not carry over to later tests.
	    boolean oldDidYouMeanEnabled = mkRemote.isDidYouMeanEnabled();
        try {
            setup.trackAdds();
    	    TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
    	    mkRemote.setDidYouMeanEnabled_TESTONLY(true);
    	    // Clearing every bib first makes the one bib below the only possible hit, so the
    	    // suggestions can come only from its title words.
    	    setup.removeAllBibs();
    	    
    	    bib.setTitle("The world of warcraft, blizzard, diablo, and other really great games.");
    	    setup.add(bib);
    	    KeywordUtil.indexMarc(bib.getBibID());
        
    	    AdvancedSearchQueryData query = new AdvancedSearchQueryData();
    	    query.search1 = "world of warcraft blizzard diablo";
    	    query.basicSearch = true;
    	    query.searchType1 = 0;
    	    
    	    SearchResults results = mkRemote.searchDocuments(query,10,false);
    	    assertEquals(1,results.getPrimaryKeys().size());
    	    
    	    // Five-word query with four misspellings: no exact hits, and exactly five alternate
    	    // terms are expected.
    	    query.search1="werld of wercraft blizard diabla";
            results = mkRemote.searchDocuments(query,10,false);
            assertEquals(0,results.getPrimaryKeys().size());
            assertEquals(5,results.getAlternateTerms().size()); 
            
            // Six misspelled words, against four above, must give no suggestions at all; the
            // result is null, not an empty list.
            query.search1="werld wercraft blizard diabla grett gamez";
            results = mkRemote.searchDocuments(query,10,false);
            assertEquals(0,results.getPrimaryKeys().size());
            assertNull("Should not have alternate Terms", results.getAlternateTerms());
            
            
    	} finally {
    	    setup.removeAdds();
    	    TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
    	    mkRemote.setDidYouMeanEnabled_TESTONLY(oldDidYouMeanEnabled);
    	}
	}
	
	public void testSearchDocuments_AdvancedSearchMaterialType_NoSearchTerm() throws Exception {
		TestBib[] bib = TestBib.createArray(2);
		Long siteID = setup.getSiteID();
		AdvancedSearchQueryData queryData = null;
		// A local bean that hides the mkRemote field; ejbCreate is called by hand because no
		// container creates this instance.
		com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean mkRemote = new com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean() ;
		mkRemote.ejbCreate() ;
		
		try {

			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			bib[0].author = "Snigger" ;
			bib[0].bibType = 2 ;
			setup.addBib(siteID, bib[0]) ;
			bib[1].author = bib[0].author ;
			bib[1].bibType = 6;
			setup.addBib(siteID, bib[1]) ;			
			
			queryData = new AdvancedSearchQueryData() ;
			// Empty term with "all" phrasing, so the material type limit alone decides the hits.
			queryData.search1 = "";
			queryData.searchType1 = 0;
			queryData.searchPhrasing1 = "all"; 
			queryData.siteID = siteID;
			
			queryData.materialType = 0;
			queryData.materialType = 6;
			// With materialType 6, only bib[1] (bibType 6) may match, not bib[0] (bibType 2).
			SearchResults results = mkRemote.searchDocuments(queryData,1000,true);
			
			assertEquals("Should only find the Graphic bib",1,results.getPrimaryKeys().size()) ;
			findInList(results, bib[1].ID) ;
			
			// 9 matches neither bib type, so nothing may come back.
			queryData.materialType = 9;
			results = mkRemote.searchDocuments(queryData,1000,true);
			assertEquals("Shouldn't find any of the bibs", 0,results.getPrimaryKeys().size()) ;
			
		} finally {
			TestBibHelper.removeBibs(bib);
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}

	public void testPerformDatabaseSearch_PlaysNiceWithDigitalContent() throws Exception {
		try {
		    setup.trackAdds();
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance();
			setup.add(tdcp);
			TestDigitalContentProvider tdcp2 = TestDigitalContentProvider.getInstance();
			tdcp2.setBibType(17);
			setup.add(tdcp2);

			com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean mkRemote = new com.lanvalix.fsc.destiny.entity.ejb.MarcKeywordBean() ;
			mkRemote.ejbCreate();
			
			TestBib tb = new TestBib();
			tb.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
			tb.setTitle("JohnJohn");
			tb.setBibType(5);
			setup.add(tb);

			TestBib tb2 = new TestBib();
			tb2.setDigitalContentProviderID(tdcp2.getDigitalContentProviderID());
			tb2.setTitle("JohnJohn");
			tb2.setBibType(17);
			setup.add(tb2);

			TestBib tb3 = new TestBib();
			tb3.setTitle("JohnJohn");
			// tb3 has no provider and is the only bib that is not digital content.
			setup.add(tb3);
			
			//Test Keyword Search all
			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
			queryData.search1 = tb.getTitle();
			queryData.searchType1 = 0;
			queryData.searchPhrasing1 = "all"; 
			queryData.siteID = siteID;
			
			queryData.materialType = 0;
			// searchType 0 returns all three bibs, 2 returns only non-digital ones and 1 only
			// digital ones, as the assertions below show.
			queryData.searchType = 0;
			
			SearchResults results = mkRemote.searchDocuments(queryData,1000,true);
			assertEquals("Should get both",3,results.getPrimaryKeys().size()) ;
			
			//Test Only NotDigitalContentFilter
			queryData.searchType = 2;
			results = mkRemote.searchDocuments(queryData,1000,true);
			assertEquals("Should get non media",1,results.getPrimaryKeys().size()) ;
			findInList(results, tb3.ID) ;

			//Test Only DigitalContent
			queryData.searchType = 1;
			results = mkRemote.searchDocuments(queryData,1000,true);
			assertEquals("Should get media only",2,results.getPrimaryKeys().size()) ;
			findInList(results, tb.ID) ;
			findInList(results, tb2.ID) ;
			
			//Test Only DigitalContent from select providers
			List<DigitalProviderClientVO> provs = new ArrayList<DigitalProviderClientVO>() ;
			provs.add(tdcp2.getDigitalProviderClientVO());
			// searchType is still 1. The provider list further limits digital results to tdcp2, so
			// only tb2 remains.
			queryData.digitalResourceProviders = provs ;
						
			results = mkRemote.searchDocuments(queryData,1000,true);
			assertEquals("Should get limited media only",1,results.getPrimaryKeys().size()) ;
			findInList(results, tb2.ID) ;
		} finally {
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		    setup.removeAdds();		
		}
	}	

	public void testSearchDocumentsAREnterprise_PlaysNiceWithDigitalContentSearches() throws Exception {
        try {
            setup.trackAdds();
        
            TestBib bib = new TestBib();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            setup.add(bib);
            
            AdvancedSearchQueryData queryData = null;
            SearchResults hits = null;

            queryData = new AdvancedSearchQueryData();
            queryData.search1 = "" ;
            queryData.searchType1 = 1 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;
            queryData.siteID = setup.getSiteID() ;
            queryData.siteIDUser = setup.getSiteID();
            // Empty term with the non-digital filter must return nothing, even though one bib
            // exists.
            queryData.searchType = 2;

            hits = mkRemote.searchDocuments(queryData, 100, false);

            assertEquals("should 0 hits",0,hits.getPrimaryKeys().size());
            
        } finally {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
   }
    
    
    
    
    /**
     * Tests that an award limit combines with the digital content filter.
     * @throws Exception
     */
    public void testLimitSearchOnAwards_PlaysNiceWithDigitalContent() throws Exception {
        TestAwards awards =new TestAwards() ;
        String ISBN1 = RandomHelper.getISBN();
        TestBib[] bibs = TestBib.createArray(5);
        
        try {
            setup.trackAdds();
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
            
            TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance();
            setup.add(tdcp);
            
            for (int x=0; x<bibs.length; x++) {
                bibs[x].setTitle("Red Title " + x);
                // Every bib gets the provider's bib type, so only the award and digital filters
                // set them apart.
                bibs[x].setBibType(tdcp.getBibType());
            }
            
            // bibs[1] and bibs[3] share ISBN1, so the ISBN award at 293 covers both. Only bibs[1]
            // becomes digital content.
            bibs[1].isbn = ISBN1 ;
            bibs[1].makeDigitalContent(tdcp.getDigitalContentProviderID(), tdcp.getBibType());
            bibs[3].isbn = ISBN1 ;
            setup.add(bibs);
            
            awards.addAward("Test Group", "Test Name", new ISBN(ISBN1));
            // Right group but wrong name (bibs[0]) and right name but wrong group (bibs[2]) must
            // both be left out.
            awards.addAward("Test Group", "Some Other Award", bibs[0]);
            awards.addAward("Some Other Group", "Test Name", bibs[2]);
            setup.add(awards);
            
            
            Long groupID = awards.getAwardGroupID("Test Group");
            Long nameID = awards.getAwardNameID("Test Group", "Test Name");
            
            
            AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
            
            queryData.searchType1 = 0 ;
            queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;
            queryData.siteID = siteID ;
            queryData.awardGroupID = groupID ;
            queryData.awardNameID = nameID ;
            queryData.searchType = 2;
            
            SearchResults hits = mkRemote.searchDocuments(queryData, 100, false);
            // Non-digital filter: of the two award bibs only bibs[3] is left.
            assertEquals(1, hits.getPrimaryKeys().size());
            assertEquals(bibs[3].getBibID(), hits.getPrimaryKeys().get(0));
            
            queryData.searchType = 1;
            // Digital filter: only bibs[1] is left.
            hits = mkRemote.searchDocuments(queryData, 100, false);
            assertEquals(1, hits.getPrimaryKeys().size());
            assertEquals(bibs[1].getBibID(), hits.getPrimaryKeys().get(0));
            
            
        } finally {
            setup.removeAdds();
        }
    }
      	
	public void testLimitMaterialTypes_PlaysNiceWithMediaSites() throws Exception {
		try {
		    setup.trackAdds();
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			TestSiteMedia tsm = new TestSiteMedia() ;
			setup.add(tsm);
	
			//the media site
			TestBib tbMedia = new TestBib();
			// Added to the media site, unlike bib below.
			setup.add(tbMedia, tsm);
			
			//not the media site
			TestBib bib = new TestBib();
			setup.add(bib) ;
			
			
			MediaSearchOptions mso = MediaSearchOptions.getDistrictMediaSearch();
			
			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
			queryData.searchType1 = 0 ;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
			queryData.materialType = 2;
			queryData.siteID = null ;
			queryData.mediaSearch = mso;
			
			// The district media search includes the media site bib, giving both bibs.
			SearchResults hits = mkRemote.searchDocuments(queryData,100,false) ;
			assertEquals(2,hits.getPrimaryKeys().size()) ;
			
			queryData.mediaSearch = MediaSearchOptions.getNoMediaSearch();
			// Without media search only the bib outside the media site matches.
			hits = mkRemote.searchDocuments(queryData,100, false) ;
			assertEquals(1,hits.getPrimaryKeys().size()) ;
			assertEquals(bib.getBibID(), hits.getPrimaryKeys().get(0)) ;						
			
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testLimitMaterialTypes_OnlyLanvalixEbooksAndAudiobooks() throws Exception {
		try {
			setup.trackAdds();
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			// Customer number, district integrated-shelf flag and site shelf ID are set before the
			// integrated books are added.
			setup.setSiteCustomerNumber(siteID, "1234567");
			setup.add(TestConfigDistrict.getInstance().andSetOnIntegratedLanvalixShelf(true));
			
			TestConfigSite configSite = TestConfigSite.getCurrentSite(siteID);
			configSite.setLanvalixShelfID("1234");
			setup.add(configSite);
			
			TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(new Long(123)).andAddCopies(setup.getSite(), 1);
			setup.add(eBook);
			
			TestIntegratedLanvalixAudioBook aBook = TestIntegratedLanvalixAudioBook.getInstance(new Long(123)).andAddCopies(setup.getSite(), 1);
			aBook.setTitle("aaa");
			setup.add(aBook);
			
			TestBib tbMedia = new TestBib();
			tbMedia.setBibType(4);
			setup.add(tbMedia);
			
			TestBib tbAudio = new TestBib();
			tbAudio.setBibType(16);
			tbAudio.setTitle("bbb");
			setup.add(tbAudio);
			
			
			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
			queryData.searchType1 = 0 ;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
			queryData.materialType = 4;
			queryData.siteID = null ;
			
			// Material type 4 matches the integrated ebook and tbMedia (bibType 4).
			SearchResults hits = mkRemote.searchDocuments(queryData,100,false) ;
			assertEquals(2,hits.getPrimaryKeys().size()) ;
			
			// A fresh query object, so no field from the previous search carries over.
			queryData = new AdvancedSearchQueryData() ;
			queryData.searchType1 = 0 ;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
			queryData.materialType = 4;
			queryData.siteID = null ;
			// Limiting to the Lanvalix shelf leaves only the integrated ebook.
			queryData.searchLanvalixShelfOnly = true ;
			
			hits = mkRemote.searchDocuments(queryData,100,false) ;
			assertEquals(1,hits.getPrimaryKeys().size()) ;
			assertEquals(eBook.getBibID(), hits.getPrimaryKeys().get(0));
			
			// Type 16 limited to the shelf gives only the integrated audiobook. Without the limit,
			// tbAudio (bibType 16) is found as well.
			queryData.materialType = 16;
			queryData.searchLanvalixShelfOnly = true ;
			
			hits = mkRemote.searchDocuments(queryData,100,false) ;
			assertEquals(1,hits.getPrimaryKeys().size()) ;
			assertEquals(aBook.getBibID(), hits.getPrimaryKeys().get(0));
			
			
			queryData.materialType = 16;
			queryData.searchLanvalixShelfOnly = false ;
			
			hits = mkRemote.searchDocuments(queryData,100,false) ;
			assertEquals(2,hits.getPrimaryKeys().size()) ;
			assertTrue("abook should be in list",hits.getPrimaryKeys().contains(aBook.getBibID()));
			assertTrue("tbAudio should be in list",hits.getPrimaryKeys().contains(tbAudio.getBibID()));
			
			
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testLimitDigitalContent_PlaysNiceWithMediaSites() throws Exception {
		try {
			setup.trackAdds();
			TestKeywordHelper.turnOnKeywordIndexingForTheseTests();
			
			TestSiteMedia tsm = new TestSiteMedia() ;
			setup.add(tsm);
			
			TestDigitalContentProvider tdcp = TestDigitalContentProvider.getInstance();
			tdcp.setBibType(5);
			setup.add(tdcp);
	
			//the media site
			TestBib tbMedia = new TestBib();
			tbMedia.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
			// Both bibs use the provider's bib type 5, which matches materialType 5 below.
			// searchType 1 keeps only digital content.
			tbMedia.setBibType(tdcp.getBibType());
			setup.add(tbMedia, tsm);
			
			//not the media site
			TestBib bib = new TestBib();
			bib.setDigitalContentProviderID(tdcp.getDigitalContentProviderID());
			bib.setBibType(tdcp.getBibType());
			setup.add(bib) ;
			
			
			MediaSearchOptions mso = MediaSearchOptions.getDistrictMediaSearch();
			
			AdvancedSearchQueryData queryData = new AdvancedSearchQueryData() ;
			queryData.searchType1 = 0 ;
			queryData.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_ALL_LIBRARIES ;
			queryData.materialType = 5;
			queryData.siteID = null ;
			queryData.mediaSearch = mso;
			queryData.searchType = 1;
			
			SearchResults hits = mkRemote.searchDocuments(queryData,100,false) ;
			// The media search adds the media site bib to the regular one.
			assertEquals(2,hits.getPrimaryKeys().size()) ;
			
			queryData.mediaSearch = MediaSearchOptions.getNoMediaSearch();
			hits = mkRemote.searchDocuments(queryData,100, false) ;
			// Without media search only the bib outside the media site is found.
			assertEquals(1,hits.getPrimaryKeys().size()) ;
			assertEquals(bib.getBibID(), hits.getPrimaryKeys().get(0)) ;
			
		} finally {
			setup.removeAdds();
		}
	}
	
	// Only the bib linked to a digital content provider should count as digital content.
	public void testIndexDocument_DigitalContentFlag() throws Exception {
		BibMarc marc = new BibMarc();
		
		// Despite the variable name, this builds a 110 tag with subfield a.
		SubfieldTag tag300 = marc.createSubfieldTag(110,'0','0');
		Subfield sub = new Subfield('a', "Something");
		tag300.addSubfield(sub);
		marc.addTag(tag300);
		
		SubfieldTag tag245 = marc.createSubfieldTag(245,'0','0');
		sub = new Subfield('a', "Mushu Ishi");
		tag245.addSubfield(sub);
		marc.addTag(tag245);
		marc.setMaterialType(9);
		
		Long bibID1 = null;
		Long bibID2 = null;

		try {
			// Indexing stays off so addBib does not index the bibs itself. Both are indexed at 523
			// only after bibID1 gets its provider link, so the index sees that link.
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
            // Both bibs come from the same MARC record, so the provider link is the only thing
            // that sets them apart.
            bibID1 = setup.addBib(siteID, marc);
            bibID2 = setup.addBib(siteID, marc);
            
            List<DigitalProviderClientVO> providers = new ArrayList<DigitalProviderClientVO>();
            TestDigitalContentProvider provider = TestDigitalContentProvider.getInstance();
            setup.add(provider);
            // The client VO is filled from the stored provider's fields so the provider filter at
            // 532 refers to that provider.
            DigitalProviderClientVO mockDcpiProvider = new DigitalProviderClientVO();
            mockDcpiProvider.setDescription(provider.getDescription());
            mockDcpiProvider.setName(provider.getName());
            mockDcpiProvider.setId(provider.getDigitalContentProviderID().toString());
            mockDcpiProvider.setProviderType(2);
            providers.add(mockDcpiProvider);
            
            
            BibLibrary bl = BibLibrary.findByPrimaryKey(bibID1);
            bl.setDigitalContentProviderID(provider.getDigitalContentProviderID());
            // Forced write so the provider ID is stored before indexDocument reads the bib.
            EJBHelper.updateAndForceWriteTestOnly(bl);
            
            mkRemote.indexDocument(bibID1, marc, 0, 0);
            mkRemote.indexDocument(bibID2, marc, 0, 0);
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
             asqd.search1 = "mushu"; 
    	     asqd.searchPhrasing1 = "all";
    		 asqd.siteID = null;
    		 asqd.limitToCollectionType = 0;
    		 asqd.siteTypeID = SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY ;
    		 asqd.searchType = 1;
    		 asqd.digitalResourceProviders = providers;

    		 MarcKeyword mk = (MarcKeyword)EJBFactory.lookup(MarcKeywordBean.class);

    		 SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);

             List returnStuff = results.getPrimaryKeys();
             assertNotNull(returnStuff);
             // Digital filter: only bibID1, the bib linked to the provider, is expected.
             assertEquals(1,returnStuff.size());
             Iterator iter = returnStuff.iterator() ;
             
             assertEquals(bibID1,iter.next());
  		
             // The non-digital filter must now return exactly one bib, the one without a provider.
             asqd.searchType = 2;
             results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true);
             returnStuff = results.getPrimaryKeys();            
             assertNotNull(returnStuff);
             assertEquals(1,returnStuff.size());
		} finally {
		    mkRemote.deleteDocument(bibID1);
		    mkRemote.deleteDocument(bibID2);
		    TestBibHelper.removeBib(bibID1);
		    TestBibHelper.removeBib(bibID2);
			TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
		}
	}

}
