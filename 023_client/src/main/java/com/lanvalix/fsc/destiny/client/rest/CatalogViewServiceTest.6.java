package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.SuggestedTitleRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleRecord;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestMyList;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteBib;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiCollection;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.common.DCPITestSetup;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.dcpi.DcpiSpecs;
import com.lanvalix.fsc.test.DestinyTestCase;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Tests for the REST catalog views: title details, suggested titles and title searches, including
 * digital-resource searches. Each test records what it adds through setup and removes it in a
 * finally block, so its data is gone even when an assertion fails.
 */
public class CatalogViewServiceTest extends DestinyTestCase {
    
    private static DCPITestSetup setup = null;
    private TestConfigSite cs;
    
    public void testTitleDetails_ShelfNumber() throws Exception{
        try {
            // This must run before the first setup.add, so that removeAdds in the finally block
            // undoes everything the test creates.
            setup.trackAdds();
            
            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);
            
            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);
            
            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            // Only tbac goes on the patron's shelf. tbac2 stays off every shelf, so its detail
            // record is expected to carry no shelf number.
            TestBibHelper.addBibToShelf(setup, tbac, pat, 0);

            RestSession session = new RestSession(setup.getSiteID());
            // The details are fetched as this patron. Shelf placement and booklist membership are
            // checked against the logged-in user.
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), 
                    setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);
            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);
            
            // A title on shelf 0 must come back as 0, not null. Null is kept for a title on no
            // shelf, so a zero shelf must not be treated as absent.
            assertEquals("Shelf number", Integer.valueOf(0), rec.getShelfNumber());
            
            rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
            assertEquals("Shelf number", null, rec.getShelfNumber());
        } finally {
            setup.removeAdds();
        }
    }

    public void testTitleDetails_InBookList() throws Exception {
        try {
            setup.trackAdds();

            TestPatron pat = TestPatron.getInstance();
            setup.add(pat);

            TestBibAndCopy tbac = new TestBibAndCopy();
            setup.add(tbac);

            TestBibAndCopy tbac2 = new TestBibAndCopy();
            setup.add(tbac2);

            TestMyList list = TestMyList.getInstance(pat.getUserID());
            // The bib is put on the list before the list is added, so the stored list already
            // contains tbac. tbac2 is left out as the negative case.
            list.addBibToMyList(tbac);
            setup.add(list);

            RestSession session = new RestSession(setup.getSiteID());
            DistrictServiceTestHelper.doLogin(session, false, UserContext.getMyContextName(), 
                    setup.getSiteShortName(setup.getSiteID()), pat.getLoginID(), "PASSWORD", false);
            TitleDetailRecord rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac.getBibID(), false);

            assertEquals("In book list", true, rec.isInUsersBooklist());

            rec = CatalogViewServiceTestHelper.getTitleDetail(session, UserContext.getMyContextName(), setup.getSiteID(), tbac2.getBibID(), false);
            assertEquals("In book list", false, rec.isInUsersBooklist());
        } finally {
            setup.removeAdds();
        }
    }
    
    /**
     * You May Also Like
     */
    public void testGetYouMayAlsoLike() throws Exception 
    {
        try {
            setup.trackAdds();
            setup.setSiteCustomerNumber(setup.getSiteID(), "9999999");
            
            TestBibAndCopy bib = new TestBibAndCopy();
            TestBibAndCopy [] suggestedBibs = TestBibAndCopy.createArray(5);
            
            setup.add(bib);
            setup.add(suggestedBibs);
            
            // The five suggestion slots are filled in order 1 to 5. The service must return them
            // in that same slot order.
            SiteBib sb = SiteBib.findByNewPrimaryKey(setup.getSiteID(), bib.getBibID());
            sb.setSuggestedBibID1( suggestedBibs[0].getBibID() );
            sb.setSuggestedBibID2( suggestedBibs[1].getBibID() );
            sb.setSuggestedBibID3( suggestedBibs[2].getBibID() );
            sb.setSuggestedBibID4( suggestedBibs[3].getBibID() );
            sb.setSuggestedBibID5( suggestedBibs[4].getBibID() );
            // The stored suggestions carry a timestamp 14 days in the past, and the test expects
            // them to be returned exactly as stored.
            sb.setSuggestionsLastUpdated( TimestampHelper.addDaysToNow( -14 ) );
            sb = (SiteBib) EJBHelper.update( sb );
            
            // A fresh session with no login is used here; suggestions are requested without a
            // patron.
            List<SuggestedTitleRecord> recs = CatalogViewServiceTestHelper.getSuggestedTitles(
                    new RestSession(setup.getSiteID()),
                    UserContext.getMyContextName(),
                    setup.getSiteID(),
                    bib.getBibID());
            
            assertEquals("wrong size", 5, recs.size() );
            // Bib IDs come back as strings, so the expected IDs are compared via toString.
            assertEquals("wrong bib", suggestedBibs[0].getBibID().toString(), recs.get(0).getBibID() );
            assertEquals("wrong bib", suggestedBibs[1].getBibID().toString(), recs.get(1).getBibID() );
            assertEquals("wrong bib", suggestedBibs[2].getBibID().toString(), recs.get(2).getBibID() );
            assertEquals("wrong bib", suggestedBibs[3].getBibID().toString(), recs.get(3).getBibID() );
            assertEquals("wrong bib", suggestedBibs[4].getBibID().toString(), recs.get(4).getBibID() );
                        
        } finally {
            setup.removeAdds();
        }
    }
        
    /**
     * The statistics counts below are cumulative within this test. Each search adds one row. The
     * mode 0 count stays at 1 after the first plain search, and the mode 3 count rises by one per
     * search that sets a digital type: LOCAL gives 1, EXTERNAL gives 2, ALL gives 3.
     */
    public void testSearchDCPI_OptionDigitalResourceSearch() throws Exception 
    {
        try {
            setup.trackAdds();
            
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            cs.setCustomerNumber("1206579");
            EJBHelper.update(cs);
            // The reset runs only after the new customer number has been saved.
            setup.resetDcpiSubscriberAndAccessControl();
            
            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);
            
            TestBib tbLocal = new TestBib();
            tbLocal.setTitle("title");
            setup.add(tbLocal);
            
            
            TestBib tbLocalDCPI = new TestBib();
            // The title "title A" also matches the search term "title". The provider's bib type,
            // match tag and provider ID mark this bib as a local digital resource.
            tbLocalDCPI.setTitle(tbLocal.getTitle()+ " A");
            tbLocalDCPI.setBibType(localProvider.getBibType());
            tbLocalDCPI.addSubfieldTagToList(localProvider.createMatchTag());
            tbLocalDCPI.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());
            setup.add(tbLocalDCPI);
            
            
            TestDcpiProvider provider = TestDcpiProvider.getInstance( setup.getDcpiAccessControl(), setup.getSubscriber() );
            setup.add( provider );
            
        
            TestDcpiRecord rec = TestDcpiRecord.getInstance( provider );
            setup.add( rec );
            
            // The external record is returned only for this site and this exact term, sorted by
            // title, from collection 0. A search with any other term will not get it back.
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch( setup.getSiteID(), tbLocal.getTitle() ), 
                    DcpiSpecs.SortType.TITLE, 
                    provider.getCollection( 0 ),
                    new TestDcpiRecord [] { rec });
            
            
            // With no digital search type set, only the plain local bib is expected. The digital
            // bib and the mocked external record must both be left out.
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            assertEquals("wrong size", 1, recs.size() );
            TitleRecord record = recs.iterator().next();
            assertEquals("wrong record", tbLocal.getTitle(), record.getTitle() );
            
            long count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have no media search stat.", 0L, count);
            
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);
            
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            // LOCAL returns only the local digital bib, not the plain bib or the external record.
            request.setDigitalSearchType("LOCAL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();

            assertEquals("wrong size", 1, recs.size() );
            record = recs.iterator().next();
            assertEquals("wrong record", tbLocalDCPI.getTitle(), record.getTitle() );
            
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have one media search stat.", 1L, count);
            
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);
            
            
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            // EXTERNAL returns only the mocked external record.
            request.setDigitalSearchType("EXTERNAL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            assertEquals("wrong size", 1, recs.size() );
            record = recs.iterator().next();
            assertEquals("wrong record", rec.getTitle(), record.getTitle() );
            
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have two media search stat.", 2L, count);
            
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);
            
            
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setDigitalSearchType("ALL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            // ALL returns both digital results, with the local one first and the external one
            // second. Both must report a relative electronic-resource URL.
            assertEquals("wrong size", 2, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();
            
            record = itr.next();
            assertEquals("wrong record", tbLocalDCPI.getTitle(), record.getTitle() );
            assertTrue("electronicResourceURLIsRelative", record.isElectronicResourceIsRelative());
            
            record = itr.next();
            assertEquals("wrong record", rec.getTitle(), record.getTitle() );
            assertTrue("electronicResourceURLIsRelative", record.isElectronicResourceIsRelative());
                        
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 3" );
            assertEquals("Should have three media search stat.", 3L, count);
            
            
            count = DbUtil.getQueryCount(setup.getConnection(), "SELECT COUNT(*) FROM SearchStatistics_SearchOccurance WHERE OccuranceSearchMode = 0" );
            assertEquals("Should have one basic search stat.", 1L, count);   
        } finally {
            setup.removeAdds();
        }        
    }
    
    
    public void testSearchDCPI_Paging() throws Exception 
    {
        try {
            setup.trackAdds();
            
            ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
            cs.setCustomerNumber("1206579");
            EJBHelper.update(cs);
            setup.resetDcpiSubscriberAndAccessControl();
            
            TestDigitalContentProvider localProvider = TestDigitalContentProvider.createSafariMontage();
            setup.add(localProvider);
            
            String commonTerm = "Bob";
            TestBib [] bibs = TestBib.createArray(12);
            for (TestBib bib : bibs) {
                // Every title is prefixed with the common term so all twelve match one query. The
                // generated title after the prefix keeps them distinct.
                bib.setTitle(commonTerm + " " +bib.getTitle());
                bib.setBibType(localProvider.getBibType());
                bib.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());

            }
            setup.add(bibs);
            
            // One session is reused for every page so that the later requests continue the same
            // search.
            RestSession session = new RestSession(setup.getSiteID());
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), commonTerm);
            request.setDigitalSearchType("ALL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("3");
            
            // ok, view first page
            request.setPageNumber(0);
            request.setNewSearch(Boolean.TRUE);
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    session, 
                    request,
                    false).getTitles();
            // Twelve matching bibs with 10 per page: page 0 holds 10 and page 1 the remaining 2.
            assertEquals("should have 10 recs", 10, recs.size());
            
            // now view second page
            request.setPageNumber(1);
            request.setNewSearch(Boolean.FALSE);
            recs = CatalogViewServiceTestHelper.searchTitles(
                    session, 
                    request,
                    false).getTitles();
            assertEquals("should have 2 recs", 2, recs.size());      
            
            // new search flag set again while still on the second page
            request.setNewSearch(Boolean.TRUE);
            recs = CatalogViewServiceTestHelper.searchTitles(
                    session, 
                    request,
                    false).getTitles();
            assertEquals("should have 2 recs", 2, recs.size());
        } finally {
            setup.removeAdds();
        }        
    }
    
    
    /**
     * No customer number is set and no external mock is registered here. Only local bibs can
     * match.
     */
    public void testSearchDCPI_OptionDigitalResourceSearch_ignoreCase() throws Exception 
    {
        try {
            setup.trackAdds();
                        
            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);
            
            TestBib tbLocal = new TestBib();
            tbLocal.setTitle("title");
            setup.add(tbLocal);
            
            
            TestBib tbLocalDCPI = new TestBib();
            tbLocalDCPI.setTitle(tbLocal.getTitle()+ " AAA");
            tbLocalDCPI.setBibType(localProvider.getBibType());
            tbLocalDCPI.addSubfieldTagToList(localProvider.createMatchTag());
            tbLocalDCPI.setDigitalContentProviderID(localProvider.getDigitalContentProviderID());
            setup.add(tbLocalDCPI);
            
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            assertEquals("wrong size", 1, recs.size() );
            TitleRecord record = recs.iterator().next();
            assertEquals("wrong record", tbLocal.getTitle(), record.getTitle() );
            
            
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            // The lowercase type must still be honoured, which shows the digital search type is
            // matched without regard to case.
            request.setDigitalSearchType("ALL".toLowerCase());
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            // No external result is mocked in this test, so ALL yields only the local digital bib.
            assertEquals("wrong size", 1, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();
            
            record = itr.next();
            assertEquals("wrong record", tbLocalDCPI.getTitle(), record.getTitle() );
        } finally {
            setup.removeAdds();
        }        
    }
    
    /**
     * This test has no local digital bib, so a search with ALL can only return the external
     * record. It must come back with its title mapped.
     */
    public void testSearchDCPI_OptionDigitalResourceSearch_AllFieldsMapped() throws Exception 
    {
        try {
            setup.trackAdds();
         
            TestDigitalContentProvider localProvider = TestDigitalContentProvider.getInstance();
            setup.add(localProvider);
            
            TestBib tbLocal = new TestBib();
            tbLocal.setTitle("title");
            setup.add(tbLocal);
                        
            
            TestDcpiProvider provider = TestDcpiProvider.getInstance( setup.getDcpiAccessControl(), setup.getSubscriber() );
            setup.add( provider );
            
        
            TestDcpiRecord rec = TestDcpiRecord.getInstance( provider );
            setup.add( rec );
            
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch( setup.getSiteID(), tbLocal.getTitle() ), 
                    DcpiSpecs.SortType.TITLE, 
                    provider.getCollection( 0 ),
                    new TestDcpiRecord [] { rec });
            
            
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            assertEquals("wrong size", 1, recs.size() );
            TitleRecord record = recs.iterator().next();
            assertEquals("wrong record", tbLocal.getTitle(), record.getTitle() );
            
            
            request = new SearchTitlesRequest(setup.getSiteID(), tbLocal.getTitle());
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            request.setDigitalSearchType("ALL".toLowerCase());
            recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            // One result: the mocked external record, not the plain local bib.
            assertEquals("wrong size", 1, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();
            
            record = itr.next();
            assertEquals("wrong record", rec.getTitle(), record.getTitle() );
        } finally {
            setup.removeAdds();
        }        
    }

    
    public void testSearchDCPI_LinksDCPIRedirector() throws Exception 
    {
        try {
            setup.trackAdds();
                        
            TestDcpiProvider provider = TestDcpiProvider.getInstance( setup.getDcpiAccessControl(), setup.getSubscriber() );
            setup.add( provider );
        
            // Two external records are created with an empty collection array, and both are
            // returned by the mocked search for "bears".
            TestDcpiRecord [] tbs = TestDcpiRecord.createArray( 2, provider, 1, new TestDcpiCollection [] {} );
            setup.add( tbs );
            
            TestDcpiHelper.addMockSearchResult(
                    setup.getSubscriber(), 
                    TestDcpiHelper.createQueryDataForDCPISearch( setup.getSiteID(), "bears" ), 
                    DcpiSpecs.SortType.TITLE, 
                    provider.getCollection( 0 ),
                    tbs );
            
            
            SearchTitlesRequest request = new SearchTitlesRequest(setup.getSiteID(), "bears");
            request.setDigitalSearchType("ALL");
            request.setClientType(DcpiSpecs.ClientType.COGNITE.toString());
            request.setClientVersion("69");
            Collection<TitleRecord> recs = CatalogViewServiceTestHelper.searchTitles(
                    new RestSession(setup.getSiteID()), 
                    request,
                    false).getTitles();
            
            assertEquals("wrong size", 2, recs.size() );
            Iterator<TitleRecord> itr = recs.iterator();
            
            TitleRecord record = itr.next();
            assertEquals("wrong record", tbs[0].getRecordGUID(), record.getDcpiRecordGUID() );
            // External digital results must carry an empty title-details link, not null, since
            // they have no local title to open.
            assertEquals("digital resource search should not contain link to title details in destiny", "", record.getTitleDetailsLink() );
            // Both image links must be routed through the passthrough path rather than pointing
            // straight at the provider.
            assertTrue("content image link", record.getContentImageLink().startsWith("/passthrough?image=") );
            
            assertTrue("provider icon link", record.getProviderIconLink().startsWith("/passthrough?image=") );
        } finally {
            setup.removeAdds();
        }        
    }
}
