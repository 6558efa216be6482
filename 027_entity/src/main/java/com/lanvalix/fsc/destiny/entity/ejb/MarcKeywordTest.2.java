package com.lanvalix.fsc.destiny.entity.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.entity.EntityDestinyTestCase;
import com.lanvalix.fsc.destiny.entity.EntityTestSetup;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestKeywordHelper;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibSubType;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.lucenehelper.SearchResults;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Tests for keyword indexing and advanced search: Lexile, publication date,
 * material type and sub type, and indexing with Safari Montage display settings.
 */
public final class MarcKeywordTest extends EntityDestinyTestCase
{
    private static EntityTestSetup setup=null;
    private MarcKeyword mkRemote;
    private Long siteID;
    
    /**
     * Lexiles 22 and 100 are chosen so that text order and number order disagree. As text, "100"
     * sorts between "1" and "21", and "22" sorts between "100" and "222". If lexiles were compared
     * as text, each query below would match the wrong bib, so the expected counts of 0 and 1 prove
     * a numeric comparison.
     */
    public void testSearchDocuments_AdvancedSearchBasicLexilesAreNotStringBased() throws Exception
    {
        TestBib[] bib=TestBib.createArray(2);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;
    
        try
        {
            // The searches below find these bibs without any indexDocument call, so indexing has
            // to be on before they are added. The finally block turns it back off.
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].lexile="22";
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].lexile="100";
            EntityTestSetup.addBib(siteID,bib[1]);


            queryData=new AdvancedSearchQueryData();
            queryData.lexileMeasureFrom=new Integer(1);
            queryData.lexileMeasureTo=new Integer(21);
            queryData.siteID=siteID;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            // The range 1..21 excludes both 22 and 100.
            assertEquals("None of the Lexiles should be found, as long as we're left-padding the numbers",0,results.getPrimaryKeys().size());

            queryData.lexileMeasureFrom=new Integer(100);
            queryData.lexileMeasureTo=new Integer(222);
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // The range 100..222 holds only 100, because 22 falls below it.
            assertEquals("Only the 100 Lexile should be found, as long as we're left-padding the numbers",1,results.getPrimaryKeys().size());
            findInList(results,bib[1].ID);
        }
        finally
        {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }


    /**
     * The assertions pin down the pubYearRange codes: 0 ignores the year, 2 matches the exact
     * year, 3 matches years before it, and 1 matches years after it. The bib with a null pubDate
     * is found only when the range is 0.
     */
    public void testSearchDocuments_AdvancedSearchPubDates() throws Exception
    {
        TestBib[] bib=TestBib.createArray(3);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;
    
        try
        {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].pubDate="1988";
            bib[0].title="catching big fish";
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].pubDate="2000";
            bib[1].title="catching little fish";
            EntityTestSetup.addBib(siteID,bib[1]);

            bib[2].pubDate=null;
            bib[2].title="catching medium fish";
            EntityTestSetup.addBib(siteID,bib[2]);


            queryData=new AdvancedSearchQueryData();
            queryData.search1="fish";
            queryData.searchType1=1;
            queryData.searchPhrasing1="any";
            queryData.pubYear=new Integer(1987);
            // With range 0 all three bibs come back, including bib[2], which has no pub date.
            queryData.pubYearRange=0;
            queryData.siteID=siteID;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(3,results.getPrimaryKeys().size());


            queryData.pubYear=new Integer(1987);
            queryData.pubYearRange=2;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // No bib is dated exactly 1987.
            assertEquals(0,results.getPrimaryKeys().size());


            // pubYearRange stays 2 from above, so only the year changes.
            queryData.pubYear=new Integer(1988);
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(1,results.getPrimaryKeys().size());
            findInList(results,bib[0].ID);

            
            queryData.pubYear=new Integer(1987);
            queryData.pubYearRange=3;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // Nothing is dated before 1987.
            assertEquals(0,results.getPrimaryKeys().size());
                

            queryData.pubYear=new Integer(2);
            queryData.pubYearRange=3;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // Nothing is dated before year 2.
            assertEquals(0,results.getPrimaryKeys().size());
                

            // pubYear stays 2 from above. Both dated bibs come after it, and the undated bib is
            // left out.
            queryData.pubYearRange=1;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(2,results.getPrimaryKeys().size());
            findInList(results,bib[0].ID);
            findInList(results,bib[1].ID);


            queryData.pubYear=new Integer(1989);
            queryData.pubYearRange=3;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            // Only 1988 lies before 1989. Both 2000 and the undated bib are excluded.
            assertEquals(1,results.getPrimaryKeys().size());
            findInList(results,bib[0].ID);
        }
        finally
        {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    
    /**
     * Both bibs share an author and differ only in bibType (2 and 6). The author search alone
     * therefore returns both, and materialType alone decides which are kept.
     */
    public void testSearchDocuments_AdvancedSearchMaterialType() throws Exception
    {
        TestBib[] bib=TestBib.createArray(2);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;
    
        try
        {
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].author="Snigger";
            bib[0].bibType=2;
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].author=bib[0].author;
            bib[1].bibType=6;
            EntityTestSetup.addBib(siteID,bib[1]);

            queryData=new AdvancedSearchQueryData();
            queryData.search1=bib[0].author;
            queryData.searchType1=2;
            queryData.searchPhrasing1="all";
            queryData.siteID=siteID;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals(2,results.getPrimaryKeys().size());

            // materialType 0 applies no filter.
            queryData.materialType=0;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should still find both bibs",2,results.getPrimaryKeys().size());

            queryData.materialType=6;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should only find the Graphic bib",1,results.getPrimaryKeys().size());
            findInList(results,bib[1].ID);

            // Neither bib has type 9.
            queryData.materialType=9;
            queryData.siteID=siteID;

            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Shouldn't find any of the bibs",0,results.getPrimaryKeys().size());
        }
        finally
        {
            TestBibHelper.removeBibs(bib);
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }

    /**
     * All three bibs are bibType 5. bib[1] and bib[2] also carry a 926 tag and a sub type ID,
     * while bib[0] has neither. The type-5 search returns all three, and each sub type then
     * selects only its own bib.
     */
    public void testSearchDocuments_AdvancedSearchMaterialTypeAndSubType() throws Exception
    {
        TestBib[] bib=TestBib.createArray(3);
        Long siteID=MarcKeywordTest.setup.getSiteID();

        AdvancedSearchQueryData queryData=null;
        // These lookups run before the try block. If either sub type is missing for type 5, the
        // dereferences below throw.
        BibSubType subType1=BibSubType.findByBibTypeAndName(5, "HD-DVD");
        BibSubType subType2=BibSubType.findByBibTypeAndName(5, "DVD");
    
        try
        {
            // This is paired with removeAdds in the finally block, which runs even if an assertion
            // fails.
            setup.trackAdds();
            
            TestKeywordHelper.turnOnKeywordIndexingForTheseTests();

            bib[0].author="Snigger";
            bib[0].bibType=5;
            EntityTestSetup.addBib(siteID,bib[0]);

            bib[1].author=bib[0].author;
            bib[1].bibType=5;
            ArrayList subfields=new ArrayList();
            subfields.add(new Subfield('a',"Destiny Material Type"));
            subfields.add(new Subfield('b',"HD DVD"));
            SubfieldTag result = new BibMarc().createSubfieldTag(926, ' ', ' ', subfields);
            bib[1].addSubfieldTagToList(result);
            bib[1].setBibSubTypeID(subType1.getBibSubTypeIDAsLong());            
            EntityTestSetup.addBib(siteID,bib[1]);
            
            bib[2].author=bib[0].author;
            bib[2].bibType=5;
            subfields=new ArrayList();
            subfields.add(new Subfield('a',"Destiny Material Type"));
            subfields.add(new Subfield('b',"DVD"));
            result = new BibMarc().createSubfieldTag(926, ' ', ' ', subfields);
            bib[2].addSubfieldTagToList(result);
            bib[2].setBibSubTypeID(subType2.getBibSubTypeIDAsLong());            
            EntityTestSetup.addBib(siteID,bib[2]);
            
            queryData=new AdvancedSearchQueryData();
            queryData.search1=bib[0].author;
            queryData.searchType1=2;
            queryData.searchPhrasing1="all";
            queryData.siteID=siteID;
            queryData.materialType=5;

            SearchResults results=mkRemote.searchDocuments(queryData,1000,true);
            // The expected count is 3 because every bib is type 5.
            assertEquals("Should find both bibs",3,results.getPrimaryKeys().size());

            // materialType stays 5 and the sub type narrows within it. bib[0] has no sub type, so
            // it drops out.
            queryData.subMaterialType=subType1.getBibSubTypeID();
            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should only find the bib with a sub type",1,results.getPrimaryKeys().size());
            findInList(results,bib[1].ID);
            
            queryData.subMaterialType=subType2.getBibSubTypeID();
            results=mkRemote.searchDocuments(queryData,1000,true);
            assertEquals("Should only find the bib with a sub type",1,results.getPrimaryKeys().size());
            findInList(results,bib[2].ID);            
        }
        finally
        {
            setup.removeAdds();
            TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
        }
    }
    
    /**
     * A hand-built record is indexed directly and then found by a word from its 245 $a title.
     * siteID is null, so the search is limited only by the my-library site type.
     */
    public void testIndexDocument() throws Exception
    {
        BibMarc marc = new BibMarc();
        SubfieldTag tag300 = marc.createSubfieldTag(110, '0', '0');
        Subfield sub = new Subfield('a', "Something");
        tag300.addSubfield(sub);
        marc.addTag(tag300);

        SubfieldTag tag245 = marc.createSubfieldTag(245, '0', '0');
        sub = new Subfield('a', "Mushu Ishi");
        tag245.addSubfield(sub);
        marc.addTag(tag245);
        
        marc.setMaterialType(9);
        
        Long bibID = null;
        
        try
	    {
            bibID=EntityTestSetup.addBib(siteID,marc);
	
	        // This test never switches keyword indexing on, so the record is indexed here
	        // explicitly.
	        mkRemote.indexDocument(bibID, marc, 0, 0);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            // The lower-case "mushu" matches the title "Mushu Ishi", so matching ignores case.
            asqd.search1="mushu";
            asqd.searchPhrasing1="all";
            asqd.siteID=null;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            // Integer.MAX_VALUE keeps the result limit from cutting the count checked below.
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
	    }
	    finally
	    {
	        // indexDocument added the index entry directly, so it is removed separately from the
	        // bib.
	        mkRemote.deleteDocument(bibID);
	        TestBibHelper.removeBib(bibID);
	        
	        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
    }
    
    /**
     * The four Safari Montage tests index the same record: bibType 5, title "Dog", and the
     * provider's match tag. Only the site's display flag and asqd.searchType vary. With flag 1 the
     * record is found under searchType 1, with flag 2 under searchType 2, with flag 3 under both,
     * and with flag 0 under neither.
     */
    public void testIndexDocument_SafariMontage_DisplayDigital() throws Exception
    {
        Long bibID=null;
        
        try
	    {
            setup.trackAdds();
            
            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(1);
            // Adding the changed site config to setup puts it under removeAdds in the finally
            // block.
            setup.add(cs);
            
            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            
            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);
	
	        mkRemote.indexDocument(bibID, bm, 0, 0);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Flag 1 is checked only under searchType 1.
            asqd.searchType=1;
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
	    }
	    finally
	    {
	        mkRemote.deleteDocument(bibID);
	        setup.removeAdds();
	        
	        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
    }
    
    public void testIndexDocument_SafariMontage_DisplayTitles() throws Exception
    {
        Long bibID=null;
        
        try
	    {
            setup.trackAdds();
            
            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(2);
            setup.add(cs);
            
            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            
            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);
	
	        mkRemote.indexDocument(bibID, bm, 0, 0);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            // Flag 2 is checked only under searchType 2.
            asqd.searchType=2;
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
	    }
	    finally
	    {
	        mkRemote.deleteDocument(bibID);
	        setup.removeAdds();
	        
	        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
    }
    
    public void testIndexDocument_SafariMontage_DisplayBoth() throws Exception
    {
        Long bibID=null;
        
        try
	    {
            setup.trackAdds();
            
            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(3);
            setup.add(cs);
            
            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            
            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);
	
	        mkRemote.indexDocument(bibID, bm, 0, 0);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.searchType=2;
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            
            Iterator iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
            
            // The same query runs again with the other searchType, because flag 3 must find the
            // record both ways.
            asqd.searchType=1;
            
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(1, returnStuff.size());
            
            iter = returnStuff.iterator();
            assertEquals(bibID, iter.next());
	    }
	    finally
	    {
	        mkRemote.deleteDocument(bibID);
	        setup.removeAdds();
	        
	        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
    }
    
    public void testIndexDocument_SafariMontage_DisplayNeither() throws Exception
    {
        Long bibID=null;
        
        try
	    {
            setup.trackAdds();
            
            TestConfigSite cs=TestConfigSite.getCurrentSite(siteID);
            cs.setSafariDisplayFlag(0);
            setup.add(cs);
            
            TestDigitalContentProvider tdcp=TestDigitalContentProvider.createSafariMontage();
            setup.add(tdcp);
            
            BibMarc bm=new BibMarc(5);
            bm.addTag(bm.createSubfieldTag(245,'0','0','a',"Dog"));
            bm.addTag(tdcp.createMatchTag());

            bibID=EntityTestSetup.addBib(siteID,bm);
	
	        mkRemote.indexDocument(bibID, bm, 0, 0);
            
            AdvancedSearchQueryData asqd = new AdvancedSearchQueryData();
            asqd.search1="Dog";
            asqd.searchPhrasing1="all";
            asqd.siteID=siteID;
            asqd.siteIDUser=siteID;
            asqd.limitToCollectionType=0;
            asqd.siteTypeID=SiteTypeSpecs.SITE_TYPE_ID_MY_LIBRARY;
            asqd.searchType=2;
            
            MarcKeyword mk = (MarcKeyword) EJBFactory.lookup(MarcKeywordBean.class);
            SearchResults results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            List returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            // With flag 0 neither searchType finds the record, even though it was indexed above.
            assertEquals(0, returnStuff.size());
            
            asqd.searchType=1;
            
            results = mk.searchDocuments(asqd, Integer.MAX_VALUE, true); 
            returnStuff = results.getPrimaryKeys();

            assertNotNull(returnStuff);
            assertEquals(0, returnStuff.size());
	    }
	    finally
	    {
	        mkRemote.deleteDocument(bibID);
	        setup.removeAdds();
	        
	        TestKeywordHelper.turnOffKeywordIndexingForTheseTests();
	    }
    }
}
