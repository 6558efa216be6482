package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentReferenceRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderResultRecord;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Tests for the Universal Discovery web service: the retrievePermissions and retrieveTitleDetails
 * calls, and the converters that turn internal records into provider VOs.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase
{
    /**
     * Shared by every test. Tests that add rows call trackAdds() first and removeAdds() in a
     * finally block, so their data is removed even when an assertion fails.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;
    
    
    /**
     * Tests the behavior of the Retrieve Permissions web service when a request 
     * is submitted and some of the specified records are not found.
     * @throws Exception
     */
    public void testRetrievePermissions_MultipleRecords_SomeNotFound() throws Exception
    {
        try 
        {
            setup.trackAdds();
            
            TestBib            bib            = TestBib.getInstance();
            TestBibAndCopy     genericEbook   = TestBibAndCopy.getInstance();
            TestBib            yetAnotherBib  = TestBib.getInstance();
            TestRole           role           = null;
            TestPatron         patron         = null;    
            TestHoldTitle      titleHold      = null;            
            UDDocumentListVO   documentListVO = null;
            ArrayList<String>  documentIDs    = null;
            String             DOCUMENT_ID_1  = null;
            String             DOCUMENT_ID_2  = null;
            String             DOCUMENT_ID_3  = null;
            String             BOGUS_DOCUMENT_ID_1 = null;
            String             BOGUS_DOCUMENT_ID_2 = null;
            UDPermissions      result         = null;
            Connection         conn           = null;
            List<ProviderPermissionsVO>     providerResultList = null;
            List<String>        exceptionList = null;  
            
            setup.add(bib);
            
            // bib type 4: digital product
            genericEbook.setBibType(4);
            setup.add(genericEbook);
            
            // Adds MARC 856 electronic-location fields to the e-book: the URL in subfield u and
            // the display text in subfield z.
            TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "http://www.somesite.com", 'u');
            TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "Generic EBook", 'z');
            
            setup.add(yetAnotherBib);
            
            role = TestRole.getInstance(Permission.PATRON_ROLE);
            
            // The patron role is given both self-hold permissions, so each document's hold flags
            // depend on the document's state.
            role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
            role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
            setup.add(role);
            
            patron = TestPatron.getInstance();
            
            patron.setRole(role);
            setup.add(patron);
            
            // A pending title hold by this patron on the first bib. It sets that bib's expected
            // flags apart from yetAnotherBib's.
            titleHold = TestHoldTitle.createPending(patron, bib);
            setup.add(titleHold);
                        
            conn = setup.getConnection();
            
            // Document IDs are looked up only after the bibs have been added through setup.
            DOCUMENT_ID_1  = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);     
            DOCUMENT_ID_2  = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, yetAnotherBib);
            DOCUMENT_ID_3  = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, genericEbook);           
            BOGUS_DOCUMENT_ID_1 = "laskdg";
            BOGUS_DOCUMENT_ID_2 = "9890Ds99L";
            
            documentIDs = new ArrayList<String>();
            
            // Real and bogus IDs are interleaved so that the checks below cannot rely on position.
            // Results are matched by document ID, not by index.
            documentIDs.add(DOCUMENT_ID_3);
            documentIDs.add(BOGUS_DOCUMENT_ID_2);
            documentIDs.add(DOCUMENT_ID_1);
            documentIDs.add(DOCUMENT_ID_2);
            documentIDs.add(BOGUS_DOCUMENT_ID_1);
            
            documentListVO = new UDDocumentListVO();
            documentListVO.setDocumentList(documentIDs);
                        
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID   = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN       = "VALID_TOKEN";
                                  
            result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, USER_GUID, documentListVO, TOKEN);
             
            assertNotNull("result", result);
            
            providerResultList = result.getProviderPermissionsVOs();
            
            assertNotNull("providerResultList", providerResultList);
            
            // Of the five IDs sent, the three real bibs come back as permission records and the
            // two bogus IDs go to the exception list. A bad ID does not fail the whole request.
            assertEquals("number of provider results", 3, providerResultList.size());
            
            exceptionList = result.getExceptionList();
                        
            assertNotNull("exceptionList", exceptionList);
            
            assertEquals("number of exceptions", 2, exceptionList.size());
            
            // The expected flags differ per document. This bib has the patron's pending hold,
            // DOCUMENT_ID_2 is a plain bib, and DOCUMENT_ID_3 is the e-book.
            UniversalDiscoveryServiceTestHelper.validatePermissionsResultContains(result, DOCUMENT_ID_1, false, true, false);
            
            UniversalDiscoveryServiceTestHelper.validatePermissionsResultContains(result, DOCUMENT_ID_2, true, false, false);
            
            UniversalDiscoveryServiceTestHelper.validatePermissionsResultContains(result, DOCUMENT_ID_3, false, false, true);
                        
            // Each bogus ID must appear in the exception list by its own value.
            UniversalDiscoveryServiceTestHelper.validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_1);
            
            UniversalDiscoveryServiceTestHelper.validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_2);
        }
        finally
        {
            setup.removeAdds();
        }
    }
    
    
    /**
     * Tests the behavior of the Retrieve Permissions web service when a request 
     * is submitted and no records are found.
     * @throws Exception
     */
    public void testRetrievePermissions_NoResults() throws Exception
    {
        UDDocumentListVO documentListVO = null;        
        UDPermissions result = null;
        List<ProviderPermissionsVO> providerResultList = null;
        List<String>                exceptionList      = null;        
        
        documentListVO = new UDDocumentListVO();
        // An empty list is sent, not a null one. Both result lists must come back empty rather
        // than null.
        documentListVO.setDocumentList(new ArrayList<String>());

        String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
        String TOKEN       = "VALID_TOKEN";        
        
        // The literal "guest" is used here in place of a real user GUID.
        result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, "guest", documentListVO, TOKEN);
        
        assertNotNull("result", result);
            
        providerResultList = result.getProviderPermissionsVOs();
        
        assertNotNull("providerResultList", providerResultList);
        
        assertEquals("number of provider results", 0, providerResultList.size());
        
        exceptionList = result.getExceptionList();
                    
        assertNotNull("exceptionList", exceptionList);
        
        assertEquals("number of exceptions", 0, exceptionList.size());   
    }
    
    
    /**
     * Selects the service call used by impl_CanHoldAndCanRemoveHold_NonPatronUsers: 0 calls
     * retrievePermissions and 1 calls retrieveTitleDetails.
     */
    private final int CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS     = 0;
    private final int CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_TITLE_DETAILS   = 1;
  
    
    /**
     * Tests the behavior of web service method "retrievePermissions" when can hold is false and 
     * can remove hold is false and user is a guest.
     */
    public void testRetrievePermissions_CanHoldAndCanRemoveHold_Guest() throws Exception
    {
        impl_CanHoldAndCanRemoveHold_NonPatronUsers(CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS, 0);
    }
    
    
    /**
     * Tests the behavior of web service method "retrievePermissions" when can hold is false and 
     * can remove hold is false and user is a district user.
     */    
    public void testRetrievePermissions_CanHoldAndCanRemoveHold_DistrictUser() throws Exception
    {
        impl_CanHoldAndCanRemoveHold_NonPatronUsers(CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS, 2);
    }
    
    
    /**
     * Tests the behavior of web service method "retrievePermissions" when can hold is false and 
     * can remove hold is false and user is a destiny admin.
     */     
    public void testRetrievePermissions_CanHoldAndCanRemoveHold_DestinyAdmin() throws Exception
    {
        impl_CanHoldAndCanRemoveHold_NonPatronUsers(CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS, 3);
    }
    
    
    private final static boolean GENERATE_SERVICE_IMPL_HEADERS = false;
    
    
    /**
     * Shared body for the non-patron user tests. Each user type must get a permissions record for
     * the document with both Can Hold and Can Remove Hold false. userType is 0 for guest, 2 for a
     * district user and 3 for the Destiny administrator. Any other value leaves USER_GUID null.
     */
    private void impl_CanHoldAndCanRemoveHold_NonPatronUsers(int canHoldCanRemoveHoldMode, int userType) throws Exception
    {
        try 
        {
            setup.trackAdds();
            
            TestSiteLibrary    librarySite       = null;
            TestBibAndCopy     bibWithCopy       = null;
            TestPatron         patron            = null;
            String             LOCATION_ID       = null;
            String             DOCUMENT_ID       = null;
            String             TOKEN             = null; 
            String             USER_GUID         = null;
            TestDistrictUser   districtUser      = null;
            ProviderPermissionsVO  record          = null;
            
            librarySite = TestSiteLibrary.getInstance();
            setup.add(librarySite);        

            bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy, librarySite);
            
            patron = TestPatron.getInstance();
            setup.add(patron, librarySite);
            
            // Checking the copy out to a patron leaves the title unavailable. Both hold flags are
            // still expected to be false for these users.
            TestCircHelper.checkOutCopy(bibWithCopy, patron);
            
            LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
            
            DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);
            
            TOKEN = "VALID_TOKEN";              
            
            USER_GUID = null;
            
            switch (userType)
            {
                case 0 : // guest
                {
                    USER_GUID = "guest";
                    
                    break;
                } 
                case 2 : // district staff
                {
                    districtUser = TestDistrictUser.getInstance();
                    
                    // A district user with site access and the admin role must still get neither
                    // hold flag.
                    districtUser.setAllowSiteAccess(true);
                    districtUser.setRoleID(setup.getAdminRoleID());
                    setup.add(districtUser);
                    
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
                    
                    break;
                } 
                case 3 : // district admin
                {
                    USER_GUID = "destinyadministrator";
                    
                    break;
                } 
            }
            
            // Title details return the permissions for the single document directly. The other
            // branch has to unpack the record from a one-document permissions list.
            if (canHoldCanRemoveHoldMode == CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_TITLE_DETAILS)
            {
                UDTitleDetails result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
                
                assertNotNull("result", result);
                
                record = result.getPermissions();
            }
            else
            {
                UDDocumentListVO         documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(DOCUMENT_ID);
                UDPermissions            result         = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, USER_GUID, documentListVO, TOKEN);
                List<ProviderPermissionsVO> permissionsRecordList = null;
                List<String>                exceptionList         = null;
                
                assertNotNull("result", result);
                
                permissionsRecordList = result.getProviderPermissionsVOs();
                
                assertNotNull("permissionsRecordList", permissionsRecordList);
                
                // One document ID was sent, so exactly one record and no exceptions are expected.
                assertEquals("number of records", 1, permissionsRecordList.size());
                
                exceptionList = result.getExceptionList();
                
                assertNotNull("exceptionList", exceptionList);
                
                assertEquals("number of exceptions", 0, exceptionList.size());
                
                record = permissionsRecordList.get(0);
            }
            
            assertNotNull("record", record);

            // The record must echo the requested document ID.
            assertEquals("document ID",    DOCUMENT_ID, record.getRecordID());
            assertFalse("Can Hold",        record.isCanHold());
            assertFalse("Can Remove Hold", record.isCanRemoveHold());
        } 
        finally 
        {
            setup.removeAdds();
        }
    }
    
    /**
     * Tests the behavior of the toUDDocumentReferenceList(...) method
     * when supplied with a null document list.
     * @throws Exception
     */
    public void testToUDDocumentReferenceList_NullInputReturnsEmptyList() throws Exception
    {
        UniversalDiscoveryService udService   = new UniversalDiscoveryService();
        List<DocumentReference>   udList      = null;
    
        // A null input must give an empty list, not null.
        udList = udService.toUDDocumentReferenceList(null);
        
        assertNotNull("udList", udList);
        assertEquals("number of items", 0, udList.size());
    }
    
    
    /**
     * Tests the behavior of the toUDDocumentReferenceList(...) method.
     * @throws Exception
     */
    public void testToUDDocumentReferenceList() throws Exception
    {
        UniversalDiscoveryService                    udService          = new UniversalDiscoveryService();
        DocumentReference                            documentRef        = null;
        ArrayList<UniversalDiscoveryDocumentReferenceRecord> destinyList = new ArrayList<UniversalDiscoveryDocumentReferenceRecord>();
        List<DocumentReference>                      udList             = null;
        
        // The arguments are the document ID, relevance, an availability code and the app primary
        // key. The assertions below map the codes as 1 -> IN, 5 -> UNLIMITED and 2 -> OUT.
        destinyList.add(new UniversalDiscoveryDocumentReferenceRecord("docID_45",   2.0F,   1, "100"));
        destinyList.add(new UniversalDiscoveryDocumentReferenceRecord("docID_1",    5.0F,   5, "203"));
        destinyList.add(new UniversalDiscoveryDocumentReferenceRecord("docID_7",    1.0F,   2, "17005"));

        udList = udService.toUDDocumentReferenceList(destinyList);
        
        assertNotNull("udList", udList);
        // Output order follows input order. The record with relevance 5.0 stays at index 1, so the
        // list is not sorted by relevance.
        assertEquals("number of items", 3, udList.size());
        
        documentRef = udList.get(0);
        assertEquals("document ID #1",      "docID_45",                   documentRef.getDocumentID());
        // The delta is 0 because the relevance must pass through unchanged.
        assertEquals("relevance #1",        2.0F,                         documentRef.getAdapterRelevance(), 0.0F);
        assertEquals("availability status #1", AvailabilityStatus.IN,     documentRef.getAvailabilityStatus());   
        assertEquals("app primary key #1", "100",                         documentRef.getAppPrimaryKey());   
        
        documentRef = udList.get(1);
        assertEquals("document ID #2",      "docID_1",                   documentRef.getDocumentID());
        assertEquals("relevance #2",        5.0F,                        documentRef.getAdapterRelevance(), 0.0F);  
        assertEquals("availability status #1", AvailabilityStatus.UNLIMITED,     documentRef.getAvailabilityStatus());           
        assertEquals("app primary key #2", "203",                         documentRef.getAppPrimaryKey());   
        
        documentRef = udList.get(2);
        assertEquals("document ID #3",      "docID_7",                   documentRef.getDocumentID());
        assertEquals("relevance #3",        1.0F,                        documentRef.getAdapterRelevance(), 0.0F);
        assertEquals("availability status #1", AvailabilityStatus.OUT,     documentRef.getAvailabilityStatus());            
        assertEquals("app primary key #3", "17005",                         documentRef.getAppPrimaryKey());   
    }
   
    
    /**
     * Tests the behavior of the toUDProviderResultVOList(...) method
     * when supplied with a null document list.
     * @throws Exception
     */
    public void testToUDProviderResultVOList_NullInputReturnsEmptyList() throws Exception
    {
        UniversalDiscoveryService   udService    = new UniversalDiscoveryService();
        List<ProviderResultVO> udList       = null;
    
        udList = udService.toUDProviderResultVOList(null);
        
        assertNotNull("list", udList);
        assertEquals("number of results", 0, udList.size());
    }
   
    
    /**
     * Tests the behavior of the toUDProviderResultVOList(...) method.
     * @throws Exception
     */
    public void testToUDProviderResultVOList() throws Exception
    {
        UniversalDiscoveryService                 udService     = new UniversalDiscoveryService();
        ProviderResultVO                       vo             = null;
        List<UniversalDiscoveryProviderResultRecord> destinyList   = new ArrayList<UniversalDiscoveryProviderResultRecord>();
        List<ProviderResultVO>                 udList        = null;
        byte[]                                    marcData_123  = {1, 2, 3};
        byte[]                                    marcData_456  = {4, 5, 6};          
        
        // Entries are added out of ID order so the test can show that the output keeps input order
        // rather than sorting by document ID.
        destinyList.add(new UniversalDiscoveryProviderResultRecord("docID_456",    marcData_456));
        destinyList.add(new UniversalDiscoveryProviderResultRecord("docID_123",    marcData_123));

        udList = udService.toUDProviderResultVOList(destinyList);
        
        assertNotNull("udList", udList);
        assertEquals("number of items", 2, udList.size());
        
        vo = udList.get(0);
        assertEquals("document ID #1",      "docID_456",                   vo.getDocumentID());
        // Arrays.equals compares contents, so this check passes whether the MARC bytes are copied
        // or shared.
        assertTrue("marc data #1",          Arrays.equals(marcData_456,             vo.getMarcData()));
 
        vo = udList.get(1);
        assertEquals("document ID #2",      "docID_123",                   vo.getDocumentID());
        assertTrue("marc data #2",          Arrays.equals(marcData_123,             vo.getMarcData()));
    }


    /**
     * Tests the behavior of the toUDProviderSiteVOList(...) method
     * when supplied with a null document list.
     * @throws Exception
     */
    public void testToUDProviderSiteVOList_NullInputReturnsEmptyList() throws Exception
    {
        UniversalDiscoveryService   udService    = new UniversalDiscoveryService();
        List<ProviderSiteDetailsVO> udList       = null;
    
        // A null input must give an empty list, not null.
        udList = udService.toUDProviderSiteVOList(null);
        
        assertNotNull("udList", udList);
        assertEquals("number of items", 0, udList.size());
    }
}
