package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiAccessControl;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiMember;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;

import java.sql.Connection;
import java.util.Arrays;
import java.util.List;

/**
 * Exercises the universal discovery search, title details and MARC retrieval calls. Each test that
 * adds records wraps them in trackAdds/removeAdds so the data is removed even when an assertion
 * fails.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

    private static UniversalDiscoveryServiceTestSetup setup = null;

    //
    // ========== doSearch testcases ==========
    //

    public void testSearch_DCPIRecordsWithoutMARCDoNotGetReturned() throws Exception {
        try {
            // Must run before the first add so that removeAdds in the finally block deletes
            // everything this test creates.
            setup.trackAdds();
            
            TestBib bib = new TestBib("Cat");
            setup.add(bib);
            
            TestConfigSite configSite = TestConfigSite.getCurrentSite(setup.getSiteID());
            configSite.setCustomerNumber("9999999");
            setup.add(configSite);
            
            TestDcpiAccessControl dcpiAccessControl = TestDcpiAccessControl.getInstance();
            setup.add(dcpiAccessControl);
            TestDcpiMember subscriber = TestDcpiMember.getInstance(dcpiAccessControl);
            setup.add(subscriber);
            TestDcpiProvider provider = TestDcpiProvider.getInstance(dcpiAccessControl, subscriber);
            setup.add(provider);
            
            // This DCPI record shares the title "Cat" and has a URL. The expected count of 1 shows
            // it is left out of the results and only the TestBib matches.
            TestDcpiRecord rec1 = TestDcpiRecord.getInstance(provider);
            rec1.setTitle("Cat");
            rec1.setBibType(5);
            rec1.setUrl("http://www.stuff.com");
            setup.add(rec1);
            
            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Cat");
            
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";
            
            Connection conn = setup.getConnection();
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
            // A bib with no copies reports UNKNOWN availability.
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib, AvailabilityStatus.UNKNOWN );
        }
        finally {
            // Runs even when an assertion fails, so later tests do not see this test's records.
            setup.removeAdds();
        }
    }
    
    public void testDoSearch_AvailabilityStatus() throws Exception {
        try {
            setup.trackAdds();
            
            // restrict the role so that the universal discovery call is going to assume 
            // THIS library only, not all libraries in the district
            TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
            patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(patronRole); 
            
            TestPatron patron = TestPatron.getInstance();
            patron.setRole(patronRole);
            setup.add(patron);
            
            // now create our testbibs...all containing the same title
            final String TITLE = RandomHelper.getChars(20);
            
            // one bib with no copies
                 TestBib bibNoCopies = TestBib.getInstance();
                 bibNoCopies.setTitle(TITLE);
                 setup.add(bibNoCopies);
            
            // one bib with a copy available for checkout, plus an extra bib with another title
                 TestBibAndCopy bibWithAvailableCopy = TestBibAndCopy.getInstance();
                 bibWithAvailableCopy.setTitle(TITLE);
                 bibWithAvailableCopy.getTestCopy().setStatus(0L);
                 setup.add(bibWithAvailableCopy);
                 
                 TestBibAndCopy extraBibWithCopyThatWillNotBeFound = TestBibAndCopy.getInstance();
                 extraBibWithCopyThatWillNotBeFound.setTitle("xyz");
                 // This copy has the same status as the lost copy below but a different title. Its
                 // absence from the results shows filtering is by title, not by copy status.
                 extraBibWithCopyThatWillNotBeFound.getTestCopy().setStatus(200L);
                 setup.add(extraBibWithCopyThatWillNotBeFound);
                 
                 // create and save a checkout record
                 TestBibAndCopy bibWithCheckedOutCopy = TestBibAndCopy.getInstance();
                 bibWithCheckedOutCopy.setTitle(TITLE);
                 setup.add(bibWithCheckedOutCopy);                 
                 // The checkout record is what makes this bib report OUT. Its copy status is left
                 // as created.
                 TestCircHelper.checkOutCopy(bibWithCheckedOutCopy, patron, TimestampHelper.getNextWeek(), TimestampHelper.getYesterday());
                 
                 TestBib extraBibThatWillNotBeFound = TestBib.getInstance();
                 extraBibThatWillNotBeFound.setTitle("abc");
                 setup.add(extraBibThatWillNotBeFound);
            
            // "lost"
                TestBibAndCopy bibWithLostCopy = TestBibAndCopy.getInstance();
                bibWithLostCopy.setTitle(TITLE);
                bibWithLostCopy.getTestCopy().setStatus(200L);
                setup.add(bibWithLostCopy);
            
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";
            
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, TITLE);
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            assertNotNull("result", result);
            
            Connection conn = setup.getConnection();
            UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 4);
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibNoCopies, AvailabilityStatus.UNKNOWN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithAvailableCopy, AvailabilityStatus.IN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCheckedOutCopy, AvailabilityStatus.OUT );
            // A lost copy is reported as OUT, the same status as a checked-out copy.
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithLostCopy, AvailabilityStatus.OUT );
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * With CAT_SEARCH_ALL_SITES_WITH_UD granted, the search spans both sites, so all 8 same-titled
     * ebooks come back. Only the librarySite ebooks that have a copy report IN. Other-site and
     * copyless ebooks report UNKNOWN whether or not they carry a URL, in both the search and the
     * title details calls.
     */
    public void testDoSearchAndTitleDetails_GenericEBookStatus() throws Exception {
        try {
            setup.trackAdds();
            
            // Setup Sites and Role/Patron
            TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
            setup.add(librarySite);
            
            TestSiteLibrary otherSite = TestSiteLibrary.getInstance();
            setup.add(otherSite);
            
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CAT_UD_SEARCH);
            role.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            // Role and patron belong to librarySite, and LOCATION_ID is built from librarySite, so
            // "local" below means librarySite and "other" means otherSite.
            setup.add(role, librarySite);
            
            TestPatron patron = TestPatron.getInstance(role);
            setup.add(patron, librarySite);
            
            // Create two ebooks (one with url and one without) at each site
            final String COMMON_TITLE = RandomHelper.getTitle();
            
            TestBibAndCopy localEbookWithURL = TestBibAndCopy.getInstance();
            localEbookWithURL.setTitle(COMMON_TITLE);
            localEbookWithURL.setBibType(4);
            setup.add(localEbookWithURL, librarySite);
            // Tag 856 gets the URL in subfield 'u' and the "Generic EBook" text in subfield 'z'.
            // The copy of this bib made later gets the same two subfields.
            TestBibHelper.addTagToBib(localEbookWithURL.getBibID(),
                    856, "http://www.localsite.com", 'u');
            TestBibHelper.addTagToBib(localEbookWithURL.getBibID(), 
                    856, "Generic EBook", 'z' );
            
            // Same title and type as above but no 856 tag, so the results show whether a URL
            // changes the status.
            TestBibAndCopy localEbookNoURL = TestBibAndCopy.getInstance();
            localEbookNoURL.setTitle(COMMON_TITLE);
            localEbookNoURL.setBibType(4);
            setup.add(localEbookNoURL, librarySite);
            
            TestBibAndCopy otherEbookWithURL = TestBibAndCopy.getInstance();
            otherEbookWithURL.setTitle(COMMON_TITLE);
            otherEbookWithURL.setBibType(4);
            setup.add(otherEbookWithURL, otherSite);
            TestBibHelper.addTagToBib(otherEbookWithURL.getBibID(),
                    856, "http://www.othersite.com", 'u');
            TestBibHelper.addTagToBib(otherEbookWithURL.getBibID(), 
                    856, "Generic EBook", 'z' );
            
            TestBibAndCopy otherEbookNoURL = TestBibAndCopy.getInstance();
            otherEbookNoURL.setTitle(COMMON_TITLE);
            otherEbookNoURL.setBibType(4);
            setup.add(otherEbookNoURL, otherSite);
            
            // Create a duplicate of each of the ebooks just created, but give them NO copies
            TestBib localEbookWithURL_noCopies = TestBib.getInstance();
            localEbookWithURL_noCopies.setTitle(COMMON_TITLE);
            localEbookWithURL_noCopies.setBibType(4);
            setup.add(localEbookWithURL_noCopies, librarySite);
            TestBibHelper.addTagToBib(localEbookWithURL_noCopies.getBibID(),
                    856, "http://www.localsite.com", 'u');
            TestBibHelper.addTagToBib(localEbookWithURL_noCopies.getBibID(), 
                    856, "Generic EBook", 'z' );
            
            TestBib localEbookNoURL_noCopies = TestBib.getInstance();
            localEbookNoURL_noCopies.setTitle(COMMON_TITLE);
            localEbookNoURL_noCopies.setBibType(4);
            setup.add(localEbookNoURL_noCopies, librarySite);
            
            TestBib otherEbookWithURL_noCopies = TestBib.getInstance();
            otherEbookWithURL_noCopies.setTitle(COMMON_TITLE);
            otherEbookWithURL_noCopies.setBibType(4);
            setup.add(otherEbookWithURL_noCopies, otherSite);
            TestBibHelper.addTagToBib(otherEbookWithURL_noCopies.getBibID(),
                    856, "http://www.othersite.com", 'u');
            TestBibHelper.addTagToBib(otherEbookWithURL_noCopies.getBibID(), 
                    856, "Generic EBook", 'z' );
            
            TestBib otherEbookNoURL_noCopies = TestBib.getInstance();
            otherEbookNoURL_noCopies.setTitle(COMMON_TITLE);
            otherEbookNoURL_noCopies.setBibType(4);
            setup.add(otherEbookNoURL_noCopies, otherSite);
            
            // Should Find 8 results
            // all Local - two with URL and two without 
            // all Other - two with URL and two without
            String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
            String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
            String TOKEN = "VALID_TOKEN";
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, COMMON_TITLE);
            UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
            
            // perform the search and verify the results
            assertNotNull("result", result);
            List<DocumentReference> documentReferences = result.getDocumentReferences();
            assertNotNull("documentReferences", documentReferences);
            assertEquals("number of results", 8, documentReferences.size());
            
            // validate each result
            // Expect availability status to be IN
            Connection conn = setup.getConnection();
            // Local ebooks with a copy report IN regardless of URL.
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, localEbookWithURL       , AvailabilityStatus.IN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, localEbookNoURL         , AvailabilityStatus.IN );
            // Expect availability status of these ebooks to be UNKNOWN
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, otherEbookWithURL       , AvailabilityStatus.UNKNOWN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, otherEbookNoURL         , AvailabilityStatus.UNKNOWN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, localEbookWithURL_noCopies, AvailabilityStatus.UNKNOWN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, localEbookNoURL_noCopies  , AvailabilityStatus.UNKNOWN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, otherEbookWithURL_noCopies, AvailabilityStatus.UNKNOWN );
            UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, otherEbookNoURL_noCopies  , AvailabilityStatus.UNKNOWN );
            
            // now, check how these all are returned to us in the title details call
            // document IDs for all 8 ebooks
            List<String> DOCUMENT_ID_LIST = UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(conn, localEbookWithURL, new ITestBib[] { 
                    localEbookNoURL, otherEbookWithURL, otherEbookNoURL, localEbookWithURL_noCopies, 
                    localEbookNoURL_noCopies, otherEbookWithURL_noCopies, otherEbookNoURL_noCopies });
            AvailabilityStatus[] EXPECTED_TITLE_DETAILS_STATUS = new AvailabilityStatus[] {
                // Local    Generic EBook With URL
                AvailabilityStatus.IN, 
                   // Local    Generic EBook No URL
                AvailabilityStatus.IN, 
                   // OTHER    Generic EBook With URL
                AvailabilityStatus.UNKNOWN, 
                   // OTHER    Generic EBook No URL
                AvailabilityStatus.UNKNOWN, 
                   // Local    Generic EBook With URL (NO COPIES)
                AvailabilityStatus.UNKNOWN, 
                   // Local    Generic EBook No URL   (NO COPIES)
                AvailabilityStatus.UNKNOWN, 
                   // OTHER    Generic EBook With URL (NO COPIES)
                AvailabilityStatus.UNKNOWN, 
                   // OTHER    Generic EBook No URL   (NO COPIES)
                AvailabilityStatus.UNKNOWN
            };

            // test the title details call for each result
            for (int i = 0; i < 8; i++) {
                UDTitleDetails titleDetailsResult = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(LOCATION_ID, USER_GUID, DOCUMENT_ID_LIST.get(i), "VALID_TOKEN");
                assertNotNull("titleDetailsResult", titleDetailsResult);
                // The message uses a 1-based position to match the comments in the expected array.
                assertEquals("availability status #" + String.valueOf(i+1), EXPECTED_TITLE_DETAILS_STATUS[i], titleDetailsResult.getStatus());
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    //
    // ========== retrieveMarcRecord testcases ==========
    //
    
    private ProviderResultVO providerResultVOForDocumentID(UDMarcData marcDataVO, String documentID) throws Exception {
        assertNotNull("marcDataVO", marcDataVO);
        assertNotNull("documentID", documentID);
        ProviderResultVO foundRecord = null;
        
        // loop through all records attempting to find one whose documentID matches
        List<ProviderResultVO> recordList = marcDataVO.getProviderResultVOs();
        if(recordList != null) {
            for(ProviderResultVO record:recordList) {
                // Calling equals on documentID, which is asserted non-null above, keeps a record
                // with a null document ID from throwing.
                if(documentID.equals(record.getDocumentID())) {
                    foundRecord = record;
                    break;
                }
            }
        }
        assertNotNull("Could not find VO for documentID: " + documentID, foundRecord);
        return foundRecord;
    }
    
    /**
     * The first call with a valid token proves the document list and location are accepted. The
     * later failure can then be attributed to the token alone.
     */
    public void testRetrieveMarcRecord_TokenHandling() throws Exception {
        try {
            setup.trackAdds();
            
            // setup
            TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy);
            
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibWithCopy, new ITestBib[0]);
            
            UDMarcData result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(LOCATION_ID, documentListVO, "VALID_TOKEN");
            assertNotNull("result", result);
            // The exception list must be present and empty, not null, for a successful call.
            List<String> exceptionsList = result.getExceptionList();
            assertNotNull("exceptions list", exceptionsList);
            assertEquals("number of exceptions", 0, result.getExceptionList().size());
            
            List<ProviderResultVO> voList = result.getProviderResultVOs();
            assertNotNull("voList", voList);
            assertEquals("number of items", 1, voList.size());
            ProviderResultVO providerVO = voList.get(0);
            // The single returned record must be the one for the requested bib.
            assertEquals("document ID", UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy), providerVO.getDocumentID());
            
            // The same request is repeated with only the token changed. It must fail with
            // InvalidAASPToken.
            try {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(LOCATION_ID, documentListVO, "INVALID_TOKEN");
                fail("expected invalid token to throw an exception");
            }
            catch(Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Nothing is added, so no trackAdds/removeAdds is needed. A null document list yields a
     * generic server 500 rather than a universal discovery error code.
     */
    public void testRetrieveMarcRecord_InvalidParameters() throws Exception {
        String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
        String TOKEN = "VALID_TOKEN";
        
        // null document ID
        try {
            UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(LOCATION_ID, null, "VALID_TOKEN");
            fail("null document ID VO should have thrown an exception");
        }
        catch(Exception ex) {
            UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
        }
        
    }
    
    /**
     * The bib is real, so only the location is wrong. A malformed location ID is rejected as
     * InvalidParameter, while a well-formed but unknown one gives InvalidLocation (see the next
     * test).
     */
    public void testRetrieveMarcRecord_MalformedLocation() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib, new ITestBib[0]);

            // try it
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
            final String TOKEN = "VALID_TOKEN";
            try {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(LOCATION_ID, documentListVO, "VALID_TOKEN");
                fail("Malformed location should have thrown an exception");
            }
            catch(Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Well-formed location that matches no site; expected error code is InvalidLocation, not
     * InvalidParameter.
     */
    public void testRetrieveMarcRecord_LocationNotFound() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib, new ITestBib[0]);

            // try it
            final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
            final String TOKEN = "VALID_TOKEN";
            try {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(LOCATION_ID, documentListVO, "VALID_TOKEN");
                fail("Location not found should have thrown an exception");
            }
            catch(Exception ex) {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
            }
        }
        finally {
            setup.removeAdds();
        }
    }
    
    public void testRetrieveMarcRecord_SingleResult() throws Exception {
        try {
            setup.trackAdds();
            
            TestBib bib = new TestBib();
            setup.add(bib);
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String TOKEN = "VALID_TOKEN";
            
            // now try it
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib, new ITestBib[0]);
            UDMarcData result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(LOCATION_ID, documentListVO, "VALID_TOKEN");
            
            assertNotNull("result", result);
            List<String> exceptionsList = result.getExceptionList();
            assertNotNull("exceptions list", exceptionsList);
            assertEquals("number of exceptions", 0, exceptionsList.size());
            
            List<ProviderResultVO> voList = result.getProviderResultVOs();
            assertNotNull("voList", voList);
            // One bib was requested, so exactly one record is expected.
            assertEquals("number of items", 1, voList.size());
            ProviderResultVO providerVO = voList.get(0);
            assertEquals("document ID", UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib), providerVO.getDocumentID());
            
            // should have exactly one MARC record in there which matches the one created at the beginning of this method
            byte[] expectedMarcData = UniversalDiscoveryServiceTestHelper.marcDataForTestBib(bib);
            // Arrays.equals compares byte contents. The MARC bytes returned must match those built
            // from the test bib exactly.
            assertTrue("marc data", Arrays.equals(expectedMarcData, providerVO.getMarcData()));
        }
        finally {
            setup.removeAdds();
        }
    }

}
