package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.ProviderReadingProgramVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {
    
    /**
     * Shared by all tests in the class. Each test that adds data brackets its adds with trackAdds
     * and removeAdds.
     */
    private static UniversalDiscoveryServiceTestSetup setup = null;

    // Checks the AR and Reading Counts quizzes returned for one bib, and that the
    // quizzes of another bib on the same site are not included.
    public void testRetrieveMarcRecordSiteInfo_EnterpriseQuizes() throws Exception {
        try {
            // Every add after trackAdds is undone by removeAdds in the finally block, even when an
            // assertion fails. This keeps one test's rows from reaching the next through the
            // shared setup.
            setup.trackAdds();

            //
            // Site Library with AR Enterprise, Accelerated Reader and Reading Counts enabled
            //
            TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
            librarySite.setCustomerNumber("8675309");
            librarySite.setSiteShortName("bobo");
            // AR and Reading Counts are both enabled for this site, matching the two lists checked
            // below.
            librarySite.setAllowAREnterprise(Boolean.TRUE);
            librarySite.setUseAcceleratedReader(Boolean.TRUE);
            librarySite.setUseReadingCounts(Boolean.TRUE);
            this.setup.add(librarySite);

            //
            // Add Patron access
            //
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            role.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            this.setup.add(role, librarySite);

            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            this.setup.add(patron, librarySite);

            // Add Bib and Copies
            // Add 4 Quizes (Book, BookRC, PerLocal, PerLocalRC)
            TestBibAndCopy book = TestBibAndCopy.getInstance();
            this.setup.add(book, librarySite);

            {
                // The first argument picks the program. As the assertions below show, quizzes made
                // with 1L land in the AR list and those made with 2L in the RC list. Points and
                // reading level are given in tenths, so 20L comes back as "2.0" and 43L as "4.3".
                TestQuiz tq_book = TestQuiz.makeFABQuiz(
                        1L, 
                        "1003",
                        20L, // 2 Points
                        43L, // Reading Level 4.3
                        "Nursery School", // Interest level
                        book.getAuthor(), book.getTitle(),
                        new StandardNumber[] { 
                                StandardNumberFactory.create(10, book.getLccn()),
                                StandardNumberFactory.create(20, book.getIsbn()) });
                this.setup.add(tq_book, librarySite);
    
                TestQuiz tq_book_rc = TestQuiz.makeFABQuiz(
                        2L, 
                        "1004", // Reading Level 9.9
                        30L, // 3 points
                        99L, // RC = 99
                        "Nursery School", // Interest level
                        book.getAuthor(), book.getTitle(),
                        new StandardNumber[] { 
                                StandardNumberFactory.create(10, book.getLccn()),
                                StandardNumberFactory.create(20, book.getIsbn()) });
                this.setup.add(tq_book_rc, librarySite);
    
                TestQuiz tq_local = TestQuiz.makeUserQuiz(
                        1L, 
                        "10", // Quiz
                        20L, // Points = 2.0
                        30L, // 3.0 Reading.Level == 30
                        "40", // Interest
                        book.getTestBib());
                this.setup.add(tq_local, librarySite);
    
                TestQuiz tq_local_rc = TestQuiz.makeUserQuiz(
                        2L, 
                        "50", // Quiz
                        60L, // Points = 6.0
                        70L, // Reading.Level = 7.0
                        "80", // Interest 80 reading counts
                        book.getTestBib());
                this.setup.add(tq_local_rc, librarySite);
            }

            //
            // Another bib with its own quizzes;
            // none of them should show up in the results for the first bib
            //
            {
                TestBibAndCopy otherBook = TestBibAndCopy.getInstance();
                this.setup.add(otherBook, librarySite);
    
                TestQuiz tq_otherBook = TestQuiz.makeFABQuiz(
                        1L, 
                        "1005",
                        20L, // 2 Points
                        43L, // Reading Level 4.3
                        "Nursery School", // Interest level
                        otherBook.getAuthor(), otherBook.getTitle(),
                        new StandardNumber[] { 
                                StandardNumberFactory.create(10, otherBook.getLccn()),
                                StandardNumberFactory.create(20, otherBook.getIsbn()) });
                this.setup.add(tq_otherBook, librarySite);
    
                TestQuiz tq_otherBook_rc = TestQuiz.makeFABQuiz(
                        2L, 
                        "1006",
                        40L, // 4 points
                        88L,
                        "Nursery School", // Interest level
                        otherBook.getAuthor(), otherBook.getTitle(),
                        new StandardNumber[] { 
                                StandardNumberFactory.create(10, otherBook.getLccn()),
                                StandardNumberFactory.create(20, otherBook.getIsbn()) });
                this.setup.add(tq_otherBook_rc, librarySite);
    
                TestQuiz tq_otherlocal = TestQuiz.makeUserQuiz(
                        1L, 
                        "11", // Quiz
                        21L, // Points = 2.1
                        31L, // Reading.Level = 3.1
                        "41", // Interest
                        otherBook.getTestBib());
                this.setup.add(tq_otherlocal, librarySite);
    
                TestQuiz tq_otherlocal_rc = TestQuiz.makeUserQuiz(
                        2L, 
                        "51", // Quiz
                        61L, // Points = 6.1
                        71L, // Reading.Level = 7.1
                        "81", // Interest 81 reading counts
                        otherBook.getTestBib());
                this.setup.add(tq_otherlocal_rc, librarySite);
            }

            //
            // okay copies are set up, patron is set up, quizes are set up
            // Site Library, let's get the location ID
            //
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), book, new ITestBib[] {});
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    USER_GUID,
                    documentListVO,
                    TOKEN);
    
            assertNotNull("result", result);
    
            List<ProviderSiteDetailsVO> providerResultList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerResultList", providerResultList);
            // One result, because only one bib is in the request.
            assertEquals("number of provider results", 1, providerResultList.size());
    
            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());
    
            ProviderSiteDetailsVO vo = providerSiteDetailsVOForDocumentID(result, (String) documentListVO.getDocumentList().get(0));
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());
    
            // Here is where the Quiz list gets validated
            List<ProviderReadingProgramVO> arList = vo.getAcceleratedReader();
            assertNotNull("quizList", arList);
            // Exactly two entries here and in the RC list also show that the four quizzes of
            // otherBook, on the same site, are not mixed in.
            assertEquals("AR list size", 2, arList.size());
    
            // The indices assume the service's ordering. In the AR list the local quiz "10" comes
            // before the FAB quiz "1003", while in the RC list below the FAB quiz comes first. A
            // change in ordering fails these checks even when the contents are right.
            ProviderReadingProgramVO arRec = arList.get(0);
            assertEquals("AR Interest", "40", arRec.getInterestLevel());
            assertEquals("AR points", "2.0", arRec.getPoints());
            assertEquals("AR quiz number", "10", arRec.getQuizNumber());
            assertEquals("AR reading level", "3.0", arRec.getReadingLevel());
    
            arRec = arList.get(1);
            assertEquals("AR Interest", "Nursery School", arRec.getInterestLevel());
            assertEquals("AR points", "2.0", arRec.getPoints());
            assertEquals("AR quiz number", "1003", arRec.getQuizNumber());
            assertEquals("AR reading level", "4.3", arRec.getReadingLevel());
    
            List<ProviderReadingProgramVO> rcList = vo.getReadingCounts();
            assertNotNull("rcList", rcList);
            assertEquals("RC list size", 2, rcList.size());
    
            ProviderReadingProgramVO rcRec = rcList.get(0);
            assertEquals("RC Interest", "Nursery School", rcRec.getInterestLevel());
            assertEquals("RC points", "3.0", rcRec.getPoints());
            assertEquals("RC quiz number", "1004", rcRec.getQuizNumber());
            assertEquals("RC reading level", "9.9", rcRec.getReadingLevel());
    
            rcRec = rcList.get(1);
            assertEquals("RC Interest", "80", rcRec.getInterestLevel());
            assertEquals("RC points", "6.0", rcRec.getPoints());
            assertEquals("RC quiz number", "50", rcRec.getQuizNumber());
            assertEquals("RC reading level", "7.0", rcRec.getReadingLevel());
        }
        finally {
            setup.removeAdds();
        }
    }
    
    /**
     * Each of these tests runs the same check for one user type. The number is the case taken in
     * the switch of the shared method.
     */
    public void testRetrieveMarcRecordSiteInfo_UserType_Guest() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_UserType(0);
    }
    
    public void testRetrieveMarcRecordSiteInfo_UserType_Patron() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_UserType(1);
    }

    public void testRetrieveMarcRecordSiteInfo_UserType_DistrictUser() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_UserType(2);
    }

    public void testRetrieveMarcRecordSiteInfo_UserType_DestinyAdmin() throws Exception {
        impl_testRetrieveMarcRecordSiteInfo_UserType(3);
    }

    // Retrieves site info for two bibs as the given user type:
    // 0 = guest, 1 = patron, 2 = district user, 3 = Destiny administrator
    private void impl_testRetrieveMarcRecordSiteInfo_UserType(int userType) throws Exception {
        try {
            this.setup.trackAdds();
            
            // Add Bibs
            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            
            // This bib is added but never requested. With three bibs present, getting exactly two
            // records back shows that the result follows the requested IDs only.
            TestBib anotherBib = TestBib.getInstance();
            setup.add(anotherBib);

            // Add YET ANOTHER bib since we will be requesting 2 of them
            TestBib yetAnotherBib = TestBib.getInstance();
            setup.add(yetAnotherBib);

            TestRole role = null;
            TestPatron patron = null;
            TestDistrictUser districtUser = null;
            String USER_GUID = null;
            
            //
            // Add user access
            //
            switch (userType) {
                case 0 :
                    // Guest access uses the fixed GUID "guest" rather than a created user.
                    USER_GUID = "guest";
                    break;
                    

                case 1 :
                    role = TestRole.getInstance();
                    role.addPermission(Permission.CAT_UD_SEARCH);
                    this.setup.add(role);
        
                    patron = TestPatron.getInstance();
                    patron.setRole(role);
                    this.setup.add(patron);
        
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
                    break;

                case 2 :
                    
                    districtUser = TestDistrictUser.getInstance();
                    districtUser.setAllowSiteAccess(true);
                    // The district user gets the setup's admin role and site access.
                    districtUser.setRoleID(setup.getAdminRoleID());
                    this.setup.add(districtUser);
        
                    USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
                    break;

                case 3 :
                    // Built-in administrator user
                    USER_GUID = "destinyadministrator";
                    break;

                // Any other value leaves USER_GUID null and adds no user.
                default :
                    break;
            }
            
            //
            // bibs and user are set up
            // let's get the location ID
            //
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String TOKEN = "VALID_TOKEN";

            Connection conn = setup.getConnection();
            String DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
            String DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, yetAnotherBib);
            // The first ID is passed on its own and the rest as an array, giving a request for two
            // documents.
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForDocumentIDs(DOCUMENT_ID_1, new String[] {DOCUMENT_ID_2});

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    USER_GUID,
                    documentListVO,
                    TOKEN);
    
            assertNotNull("result", result);
    
            List<ProviderSiteDetailsVO> providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            // Two records for two requested IDs. Each is then looked up by document ID, so the
            // order of this list does not matter.
            assertEquals("number of provider records", 2, providerRecordList.size());
    
            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());
    
            ProviderSiteDetailsVO record = this.providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_1);
            assertEquals("locationID", LOCATION_ID, record.getLocationID());

            record = this.providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_2);
            assertEquals("locationID", LOCATION_ID, record.getLocationID());
        }
        finally {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_NoResults() throws Exception {
        // An empty request must give empty lists, not null, and no exceptions. Nothing is added,
        // so this test needs no trackAdds or removeAdds.
        UDDocumentListVO documentListVO = new UDDocumentListVO(new ArrayList(), new ArrayList());
        String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
        String TOKEN = "VALID_TOKEN";

        UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                LOCATION_ID,
                "guest",
                documentListVO,
                TOKEN);

        assertNotNull("result", result);

        List<ProviderSiteDetailsVO> providerResultList = result.getProviderSiteDetailsVOs();
        assertNotNull("providerResultList", providerResultList);
        assertEquals("number of provider results", 0, providerResultList.size());

        List<String> exceptionList = result.getExceptionList();
        assertNotNull("exceptionList", exceptionList);
        assertEquals("number of exceptions", 0, exceptionList.size());
    }

    // Searches and retrieves site info for a title with copies on two sites;
    // the call number returned is the one of the searching site.
    public void testRetrieveMarcRecordSiteInfo_MultipleSites() throws Exception {
        try {
            this.setup.trackAdds();
            
            // Two Libraries/Sites
            TestSiteLibrary lib_a = new TestSiteLibrary("Site A");
            this.setup.add(lib_a);

            TestSiteLibrary lib_b = new TestSiteLibrary("Site B");
            this.setup.add(lib_b);
            
            // Add Bibs
            TestBib bib = new TestBib("Calculus");
            setup.add(bib);

            // Add Copies
            {
                TestCopy copy_a = new TestCopy();
                copy_a.setCallNumber("ABC");
                TestCopyHelper.addCopy(lib_a, bib, copy_a);

                TestCopy copy_b = new TestCopy();
                copy_b.setCallNumber("XYZ");
                TestCopyHelper.addCopy(lib_b, bib, copy_b);
            }

            //
            // copies are set up
            // Site Library, let's get the location ID
            //
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(lib_a);
            String USER_GUID = "guest";

            // Let the guest search all sites
            setGuestCanSearchAllSitesForUniversalDiscovery(lib_a, true);

            // Call Search
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");
            String TOKEN = "VALID_TOKEN";
            
            UDSearchResult searchResult = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, TOKEN);
            assertNotNull("searchResult", searchResult);

            List<DocumentReference> docReferneces = searchResult.getDocumentReferences();
            assertNotNull("docReferences", docReferneces);
            // One reference is expected even though the title has copies on two sites, because one
            // bib gives one document. Any other bib titled "Calculus" visible to the search would
            // change this count.
            assertEquals("number of doc references", 1, docReferneces.size());

            List<String> documentList = new ArrayList<>();
            List<Long> cacheVersions = new ArrayList<>();
            for (DocumentReference documentReference : docReferneces) {
                documentList.add(documentReference.getDocumentID());
                // cacheVersions is kept parallel to documentList, with one null version per
                // document ID.
                cacheVersions.add(null);
            }
            UDDocumentListVO documentListVO = new UDDocumentListVO(documentList, cacheVersions);

            UDSiteMarcInfo siteMarcResult = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    USER_GUID,
                    documentListVO,
                    TOKEN);
    
            assertNotNull("siteMarcResult", siteMarcResult);

            List<ProviderSiteDetailsVO> siteDetailsList = siteMarcResult.getProviderSiteDetailsVOs();
            assertNotNull("siteDetailsList", siteDetailsList);
            assertEquals("number of site details", 1, siteDetailsList.size());
            
            ProviderSiteDetailsVO siteVO = siteDetailsList.get(0);
            // Both sites hold a copy. "ABC" is site A's call number, so the best call number comes
            // from the requesting site's copy rather than from site B's "XYZ".
            assertEquals("call numbers", "ABC", siteVO.getBestCallNumber());
        }
        finally {
            setup.removeAdds();
        }
    }

    // A title held only on another site: its AR quizzes and copy location
    // must not be returned for the searching site.
    public void testRetrieveMarcRecordSiteInfo_OffsiteTitle() throws Exception {
        try {
            this.setup.trackAdds();
            
            // Two Libraries/Sites
            TestSiteLibrary lib_a = new TestSiteLibrary("Site A");
            this.setup.add(lib_a);

            TestSiteLibrary lib_b = new TestSiteLibrary("Site B");
            this.setup.add(lib_b);
            
            // Add Bibs
            TestBib bib = new TestBib("Calculus");
            setup.add(bib);

            // Only ONE Copy, which is on the B side
            {
                TestCopy copy_b = new TestCopy();
                copy_b.setCallNumber("XYZ");
                // The sub-location is set so that the null copy location checked below shows that
                // site B's location is left out, not merely blank.
                copy_b.subLocation = "Under Desk";
                TestCopyHelper.addCopy(lib_b, bib, copy_b);
            }

            {
                // B side has one AR quiz that we want to make sure is NOT included
                TestQuiz tq1 = TestQuiz.makeUserQuiz(1L, "10", 20L, 30L, "40", bib);
                setup.add(tq1, lib_b);
            }

            //
            // copy and quiz are set up
            // Site Library, let's get the location ID
            //
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(lib_a);
            String USER_GUID = "guest";

            // Let the guest search all sites
            setGuestCanSearchAllSitesForUniversalDiscovery(lib_a, true);

            // Call Search
            ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");
            String TOKEN = "VALID_TOKEN";
            
            UDSearchResult searchResult = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, TOKEN);
            assertNotNull("searchResult", searchResult);

            List<DocumentReference> docReferneces = searchResult.getDocumentReferences();
            assertNotNull("docReferences", docReferneces);
            assertEquals("number of doc references", 1, docReferneces.size());

            List<String> documentList = new ArrayList<>();
            List<Long> cacheVersions = new ArrayList<>();
            for (DocumentReference documentReference : docReferneces) {
                documentList.add(documentReference.getDocumentID());
                cacheVersions.add(null);
            }
            UDDocumentListVO documentListVO = new UDDocumentListVO(documentList, cacheVersions);

            UDSiteMarcInfo siteMarcResult = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    USER_GUID,
                    documentListVO,
                    TOKEN);
    
            assertNotNull("siteMarcResult", siteMarcResult);

            List<ProviderSiteDetailsVO> siteDetailsList = siteMarcResult.getProviderSiteDetailsVOs();
            assertNotNull("siteDetailsList", siteDetailsList);
            assertEquals("number of site details", 1, siteDetailsList.size());
            
            ProviderSiteDetailsVO siteVO = siteDetailsList.get(0);
            // Site A holds no copy, so the best call number falls back to site B's "XYZ". Site B's
            // quiz and copy location are still left out.
            assertEquals("call numbers", "XYZ", siteVO.getBestCallNumber());
            // The AR list must be an empty list here, not null, or this check throws.
            assertEquals("No AR records since they are on another site", 0, siteVO.getAcceleratedReader().size());
            assertNull("no Location ID since that is on another site", siteVO.getCopyLocation());

        }
        finally {
            setup.removeAdds();
        }
    }

    // Tests the acquisition date entry for UD/HOWK
    public void testRetrieveMarcRecordSiteInfo_AcquistionDate() throws Exception {
        try {
            this.setup.trackAdds();

            //
            // SITE 1
            //
            TestSiteLibrary site_a = TestSiteLibrary.getInstance();
            this.setup.add(site_a);

            //
            // SITE 2
            //
            TestSiteLibrary site_b = TestSiteLibrary.getInstance();
            this.setup.add(site_b);

            //
            // Add Patron access to SITE1
            //
            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            // The role gets both UD search and all-sites search. Bib B is held only on site B,
            // while the patron belongs to site A.
            role.addPermission(Permission.CAT_UD_SEARCH);
            role.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            this.setup.add(role, site_a);

            TestPatron patron = TestPatron.getInstance(role);
            this.setup.add(patron, site_a);

            //
            // Timestamp modifications here:
            // -we will create a BIB on SITE A, and SITE B
            // -we will change the dates on SITEBIB and BIBMASTER
            // -and try to get results in UD/HOWK
            //
            Timestamp DATE_ADDED_BIBMASTER_A = TimestampHelper.addDaysToNow(-15);
            Timestamp DATE_ADDED_BIBMASTER_B = TimestampHelper.addDaysToNow(-3);

            Timestamp DATE_ADDED_SITEBIB_A = TimestampHelper.addDaysToNow(-12);
            Timestamp DATE_ADDED_SITEBIB_B = TimestampHelper.addDaysToNow(-1);

            //
            // BIB A will have Copy and will be for SITE 1
            // BIB B will have Copy and will be for SITE 2
            //
            TestBibAndCopy bibWithCopy_a = TestBibAndCopy.getInstance();
            this.setup.add(bibWithCopy_a, site_a);

            TestBibAndCopy bibWithCopy_b = TestBibAndCopy.getInstance();
            this.setup.add(bibWithCopy_b, site_b);

            //
            // Now force the date_added to the values defined above
            Connection conn = setup.getConnection();
            // These updates need the bibs and site rows created by the adds above, so they must
            // come after them. The values then replace whatever date the adds stored.
            TestBibHelper.setBibMasterDateAdded(conn, bibWithCopy_a.getBibID(), DATE_ADDED_BIBMASTER_A);
            TestBibHelper.setBibMasterDateAdded(conn, bibWithCopy_b.getBibID(), DATE_ADDED_BIBMASTER_B);

            TestBibHelper.setSiteBibDateAdded(conn, site_a.getSiteID(), bibWithCopy_a.getBibID(), DATE_ADDED_SITEBIB_A);
            TestBibHelper.setSiteBibDateAdded(conn, site_b.getSiteID(), bibWithCopy_b.getBibID(), DATE_ADDED_SITEBIB_B);

            // The location is site A, so site A is the requesting site for both documents, and bib
            // B has no holdings there.
            String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(site_a);
            String USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
            String DOCUMENT_ID_A = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy_a);
            String DOCUMENT_ID_B = UniversalDiscoverySpecs.documentIDForBib_TEST_ONLY(conn, bibWithCopy_b);
            String TOKEN = "VALID_TOKEN";

            ArrayList<String> documentIDs = new ArrayList<>();
            documentIDs.add(DOCUMENT_ID_A);
            documentIDs.add(DOCUMENT_ID_B);

            ArrayList<Long> versions = new ArrayList<>();
            // One null version per document ID keeps the two lists the same length.
            versions.add(null);
            versions.add(null);
            UDDocumentListVO documentListVO = new UDDocumentListVO(documentIDs, versions);

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    USER_GUID,
                    documentListVO,
                    TOKEN);

            List<ProviderSiteDetailsVO> providerRecordList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerRecordList", providerRecordList);
            assertEquals("number of provider records", 2, providerRecordList.size());

            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 0, exceptionList.size());

            ProviderSiteDetailsVO record = this.providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_A);
            // Bib A is held on site A, the site of LOCATION_ID, so its acquisition date is
            // expected to be the site-level date from 12 days ago, not the bib master date from 15
            // days ago.
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(record.getAcquisitionDate_v2(), DATE_ADDED_SITEBIB_A);

            record = this.providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_B);
            // Bib B is held only on site B, so for site A the bib master date from 3 days ago is
            // expected, not site B's own date from 1 day ago.
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryNormalizedDate(record.getAcquisitionDate_v2(), DATE_ADDED_BIBMASTER_B);
        } finally {
            setup.removeAdds();
        }
    }
}
