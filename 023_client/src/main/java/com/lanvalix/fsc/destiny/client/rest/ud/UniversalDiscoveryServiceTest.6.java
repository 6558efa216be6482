package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.howk.provider.api.ProviderReadingProgramVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

/**
 * Tests the Universal Discovery service.
 *
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

    // *************************************************************************
    // Static Members

    private static UniversalDiscoveryServiceTestSetup setup = null;

    // *************************************************************************
    // Test Cases

    /**
     * Tests retrieving MARC record site info where several documentIDs match with several attached library sites,
     * but there are several document IDs that don't match any attached library site.
     *
     * @throws Exception
     */
    public void testRetrieveMarcRecordSiteInfo_MultipleRecords_SomeNotFound() throws Exception {
        try {
            // trackAdds comes before any add so everything added below is covered. removeAdds runs
            // in finally, so cleanup happens even when an assertion fails.
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            TestBib anotherBib = TestBib.getInstance();
            setup.add(anotherBib);

            TestBib yetAnotherBib = TestBib.getInstance();
            setup.add(yetAnotherBib);

            Connection conn = setup.getConnection();

            String DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
            String DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, yetAnotherBib);
            String DOCUMENT_ID_3 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, anotherBib);

            String BOGUS_DOCUMENT_ID_1 = "laskdg";
            String BOGUS_DOCUMENT_ID_2 = "9890Ds99L";

            ArrayList<String>documentIDs = new ArrayList<String>();
            // Valid and bogus IDs are interleaved. The three bib IDs are expected as provider
            // results and the two bogus ones in the exception list. Each is looked up by ID, not
            // by position.
            documentIDs.add(DOCUMENT_ID_3);
            documentIDs.add(BOGUS_DOCUMENT_ID_2);
            documentIDs.add(DOCUMENT_ID_1);
            documentIDs.add(DOCUMENT_ID_2);
            documentIDs.add(BOGUS_DOCUMENT_ID_1);

            // One version per document ID, kept the same length and order as documentIDs. Every
            // entry is null here.
            ArrayList<Long>versions = new ArrayList<Long>();
            versions.add(null);
            versions.add(null);
            versions.add(null);
            versions.add(null);
            versions.add(null);

            UDDocumentListVO documentListVO = new UDDocumentListVO(documentIDs, versions);
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String TOKEN = "VALID_TOKEN";

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, "guest", documentListVO, TOKEN);

            assertNotNull("result", result);

            List<ProviderSiteDetailsVO> providerResultList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerResultList", providerResultList);
            // Only the three bibs' IDs match an attached site.
            assertEquals("number of provider results", 3, providerResultList.size());

            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            // One exception per bogus ID.
            assertEquals("number of exceptions", 2, exceptionList.size());

            ProviderSiteDetailsVO vo = providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_1);
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());

            vo = providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_2);
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());

            vo = providerSiteDetailsVOForDocumentID(result, DOCUMENT_ID_3);
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());

            UniversalDiscoveryServiceTestHelper.validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_1);
            UniversalDiscoveryServiceTestHelper.validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_2);
        } finally {
            setup.removeAdds();
        }
    }

    /**
     * Test the Universal Discovery flow by searching for a copy at a non-local site, other than guest, specifying a valid locationID. KTS and FLR entities attached as well.
     * Verifies all values are correctly retrieved for local, offsite, kts and flr entities.
     *
     * @throws Exception
     */
    public void testRetrieveMarcRecordSiteInfo_PopulatesAllValues() throws Exception {
        try {
            // Every entity added below is removed in finally, even when an assertion fails.
            setup.trackAdds();

            ArrayList<SubfieldTag> subs = new ArrayList<SubfieldTag>();

            TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
            TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(101L), false);
            setup.add(shelfContainer);

            TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
            librarySite.setCustomerNumber("8675309");
            librarySite.setSiteShortName("bobo");
            // The site takes its Lanvalix Shelf ID, name and DCPI member GUID from the shelf member
            // created above, so both describe the same shelf.
            librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
            librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
            librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
            // Both reading programs are on for this site. Each of the three results is expected to
            // carry exactly one AR and one Reading Counts entry.
            librarySite.setUseAcceleratedReader(Boolean.TRUE);
            librarySite.setUseReadingCounts(Boolean.TRUE);
            setup.add(librarySite);

            TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
            // The patron searches with this role. The bib's site names are expected to include the
            // offsite copy's site as well as this library site.
            role.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
            setup.add(role, librarySite);

            TestPatron patron = TestPatron.getInstance();
            patron.setRole(role);
            setup.add(patron, librarySite);

            // Each item gets a distinct call number, so every best-call-number check shows which
            // copy supplied the value.
            final String CALL_NUMBER_LOCAL_COPY = "FIC ABC";
            final String CALL_NUMBER_OFFSITE_COPY = "FIC DEF";
            final String CALL_NUMBER_EBOOK = "FIC JKL";
            final String CALL_NUMBER_RESOLD = "FIC XYZ";

            // Both the copy from andAddCopies and the extra copy below get CALL_NUMBER_RESOLD, so
            // the best-call-number check holds whichever copy is picked. "FLR_XYZ" is expected
            // back as the FLR ID, and the non-musical recording type as
            // RESOLD_MATERIAL_TYPE_AUDIOBOOK.
            TestIntegratedLanvalixEBook resoldAudio = TestIntegratedLanvalixEBook.getInstanceOfResold("FLR_XYZ", 0).andAddCopies(librarySite, 1);
            resoldAudio.getTestBib().setBibType(BibType.Type.RECORDING_NON_MUSICAL);
            resoldAudio.getTestCopy(0).setCallNumber(CALL_NUMBER_RESOLD);
            resoldAudio.setTitle("Audio Book");
            setup.add(resoldAudio, librarySite);

            TestCopy resoldAudioCopy = new TestCopy(resoldAudio, 250L);
            resoldAudioCopy.setCallNumber(CALL_NUMBER_RESOLD);
            setup.add(resoldAudioCopy, librarySite);

            // The quiz arguments map as the assertions below expect. 1L yields the AR entry and 2L
            // the Reading Counts entry. The string after it is the quiz number, and the two longs
            // come back as points and reading level shown to one decimal. For example, 29L and 39L
            // are expected as "2.9" and "3.9". The last string is the interest level.
            TestQuiz tq5 = TestQuiz.makeUserQuiz(1L, "19", 29L, 39L, "49", resoldAudio.getTestBib());
            setup.add(tq5, librarySite);
            TestQuiz tq6 = TestQuiz.makeUserQuiz(2L, "59", 69L, 79L, "89", resoldAudio.getTestBib());
            setup.add(tq6, librarySite);

            TestBibAndCopy bib = TestBibAndCopy.getInstance();
            bib.setCallNumber(CALL_NUMBER_LOCAL_COPY);
            // The playaway material-type assertion for this bib depends on this type and subtype
            // pair.
            bib.setBibType(16);
            bib.getTestBib().setBibSubType(153);
            // This is expected back as the copy location for this bib only. The ebook and resold
            // results expect a null copy location.
            bib.getTestCopy().subLocation = "Hades";
            bib.getTestBib().subject = null;

            BibMarc bMarc = bib.getTestBib().getBibMarc();
            subs.add(bMarc.createSubfieldTag(600, '0', '0', 'a', "SUBJECT 600"));
            subs.add(bMarc.createSubfieldTag(610, '0', '0', 'a', "SUBJECT 610"));
            subs.add(bMarc.createSubfieldTag(630, '0', '0', 'a', "SUBJECT 630"));
            subs.add(bMarc.createSubfieldTag(650, '0', '0', 'a', "SUBJECT 650"));
            bib.getTestBib().setSubfieldTags(subs);
            // The subject is cleared and tags 600, 610, 630 and 650 are added above, yet only this
            // site's 690 subject is expected in the result's subject list, which has size 1.
            bib.getTestBib().addSiteSpecificSubject(690, librarySite.getSiteID(), "SITE SPECIFIC SUBJECT");
            setup.add(bib, librarySite);

            TestCopy offsiteCopy = new TestCopy();
            offsiteCopy.setCallNumber(CALL_NUMBER_OFFSITE_COPY);
            // This copy sits at setup's own site with a different call number. The best call
            // number is still expected to be the local copy's "FIC ABC", while this copy's site
            // supplies the second entry in the bib's site names.
            TestCopyHelper.addCopy(setup.getSiteID(), bib.getBibID(), offsiteCopy);

            // Quizzes for bib
            TestQuiz tq1 = TestQuiz.makeUserQuiz(1L, "10", 20L, 30L, "40", bib.getTestBib());
            setup.add(tq1, librarySite);
            TestQuiz tq2 = TestQuiz.makeUserQuiz(2L, "50", 60L, 70L, "80", bib.getTestBib());
            setup.add(tq2, librarySite);

            // 9876L is expected back as the KTS ID string "9876", with no FLR ID.
            TestIntegratedLanvalixEBook eBook = TestIntegratedLanvalixEBook.getInstance(9876L);
            setup.add(eBook, librarySite);

            // Quizzes for ebook
            TestQuiz tq3 = TestQuiz.makeUserQuiz(1L, "15", 25L, 35L, "45", eBook.getTestBib());
            setup.add(tq3, librarySite);
            TestQuiz tq4 = TestQuiz.makeUserQuiz(2L, "55", 65L, 75L, "85", eBook.getTestBib());
            setup.add(tq4, librarySite);

            TestCopy eBookCopy = new TestCopy(eBook, 250L);
            // This is the only copy given a call number for the ebook, and it is expected as its
            // best call number.
            eBookCopy.setCallNumber(CALL_NUMBER_EBOOK);
            setup.add(eBookCopy, librarySite);

            // The document list order is bib, eBook, then resoldAudio. The checks below read
            // entries 0, 1 and 2 and assume that order.
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib, new ITestBib[] {eBook, resoldAudio});
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, USER_GUID, documentListVO, TOKEN);

            assertNotNull("result", result);

            List<ProviderSiteDetailsVO> providerResultList = result.getProviderSiteDetailsVOs();
            assertNotNull("providerResultList", providerResultList);
            assertEquals("number of provider results", 3, providerResultList.size());

            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            // All three bibs resolve, so no exceptions are expected.
            assertEquals("number of exceptions", 0, exceptionList.size());

            // BIB AND COPY
            ProviderSiteDetailsVO vo = providerSiteDetailsVOForDocumentID(result, (String) documentListVO.getDocumentList().get(0));
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());
            assertEquals("Call Number", CALL_NUMBER_LOCAL_COPY, vo.getBestCallNumber());

            List<ProviderReadingProgramVO> arList = vo.getAcceleratedReader();
            assertNotNull("arList", arList);
            assertEquals("AR list size", 1, arList.size());

            ProviderReadingProgramVO arRec = arList.get(0);
            assertEquals("AR Interest", "40", arRec.getInterestLevel());
            assertEquals("AR points", "2.0", arRec.getPoints());
            assertEquals("AR quiz number", "10", arRec.getQuizNumber());
            assertEquals("AR reading level", "3.0", arRec.getReadingLevel());

            List<ProviderReadingProgramVO> rcList = vo.getReadingCounts();
            assertNotNull("rcList", rcList);
            assertEquals("RC list size", 1, rcList.size());

            ProviderReadingProgramVO rcRec = rcList.get(0);
            assertEquals("RC Interest", "80", rcRec.getInterestLevel());
            assertEquals("RC points", "6.0", rcRec.getPoints());
            assertEquals("RC quiz number", "50", rcRec.getQuizNumber());
            assertEquals("RC reading level", "7.0", rcRec.getReadingLevel());

            assertEquals("Material Type", UDMaterialType.RECORDING_NON_MUSICAL_PLAYAWAY, vo.getMaterialType());

            List<String> subjectsList = vo.getSubjects();
            assertNotNull("subjectsList", subjectsList);
            assertEquals("Subject List size", 1, subjectsList.size());

            List<String> subjects = vo.getSubjects();
            assertTrue("Subject: SITE SPECIFIC SUBJECT", subjects.contains("SITE SPECIFIC SUBJECT"));

            List<String> siteNamesList = vo.getSiteNames();
            assertNotNull("siteNamesList", siteNamesList);
            assertEquals("Site Names size", 2, siteNamesList.size());

            List<String> siteNames = vo.getSiteNames();
            assertTrue("Local Site", siteNames.contains(librarySite.getName()));
            assertTrue("Other Site", siteNames.contains(setup.getSiteName(setup.getSiteID())));

            assertNull("FLR ID", vo.getFlrId());
            assertNull("KTS ID", vo.getKtsId());

            assertEquals("Copy Location", "Hades", vo.getCopyLocation());

            // KTS EBOOK
            vo = providerSiteDetailsVOForDocumentID(result, (String) documentListVO.getDocumentList().get(1));
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());
            assertEquals("Call Number", CALL_NUMBER_EBOOK, vo.getBestCallNumber());

            arList = vo.getAcceleratedReader();
            assertNotNull("arList", arList);
            assertEquals("AR list size", 1, arList.size());

            arRec = arList.get(0);
            assertEquals("AR Interest", "45", arRec.getInterestLevel());
            assertEquals("AR points", "2.5", arRec.getPoints());
            assertEquals("AR quiz number", "15", arRec.getQuizNumber());
            assertEquals("AR reading level", "3.5", arRec.getReadingLevel());

            rcList = vo.getReadingCounts();
            assertNotNull("rcList", rcList);
            assertEquals("RC list size", 1, rcList.size());

            rcRec = rcList.get(0);
            assertEquals("RC Interest", "85", rcRec.getInterestLevel());
            assertEquals("RC points", "6.5", rcRec.getPoints());
            assertEquals("RC quiz number", "55", rcRec.getQuizNumber());
            assertEquals("RC reading level", "7.5", rcRec.getReadingLevel());

            assertEquals("Material Type", UDMaterialType.LANVALIX_EBOOK, vo.getMaterialType());

            subjectsList = vo.getSubjects();
            assertNotNull("subjectsList", subjectsList);
            assertEquals("Subject List size", 0, subjectsList.size());

            siteNamesList = vo.getSiteNames();
            assertNotNull("siteNamesList", siteNamesList);
            assertEquals("Site Names size", 1, siteNamesList.size());

            siteNames = vo.getSiteNames();
            assertTrue("Local Site", siteNames.contains(librarySite.getName()));

            assertNull("FLR ID", vo.getFlrId());
            assertEquals("KTS ID", "9876", vo.getKtsId());
            assertNull("Copy Location", vo.getCopyLocation());

            // FLR RESOLD
            vo = providerSiteDetailsVOForDocumentID(result, (String) documentListVO.getDocumentList().get(2));
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());
            assertEquals("Call Number", CALL_NUMBER_RESOLD, vo.getBestCallNumber());

            arList = vo.getAcceleratedReader();
            assertNotNull("arList", arList);
            assertEquals("AR list size", 1, arList.size());

            arRec = arList.get(0);
            assertEquals("AR Interest", "49", arRec.getInterestLevel());
            assertEquals("AR points", "2.9", arRec.getPoints());
            assertEquals("AR quiz number", "19", arRec.getQuizNumber());
            assertEquals("AR reading level", "3.9", arRec.getReadingLevel());

            rcList = vo.getReadingCounts();
            assertNotNull("rcList", rcList);
            assertEquals("RC list size", 1, rcList.size());

            rcRec = rcList.get(0);
            assertEquals("RC Interest", "89", rcRec.getInterestLevel());
            assertEquals("RC points", "6.9", rcRec.getPoints());
            assertEquals("RC quiz number", "59", rcRec.getQuizNumber());
            assertEquals("RC reading level", "7.9", rcRec.getReadingLevel());

            assertEquals("Material Type", UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK, vo.getMaterialType());

            subjectsList = vo.getSubjects();
            assertNotNull("subjectsList", subjectsList);
            assertEquals("Subject List size", 0, subjectsList.size());

            siteNamesList = vo.getSiteNames();
            assertNotNull("siteNamesList", siteNamesList);
            assertEquals("Site Names size", 1, siteNamesList.size());

            siteNames = vo.getSiteNames();
            assertTrue("Local Site", siteNames.contains(librarySite.getName()));

            assertEquals("FLR ID", "FLR_XYZ", vo.getFlrId());
            assertNull("KTS ID", vo.getKtsId());
            assertNull("Copy Location", vo.getCopyLocation());
        } finally {
            setup.removeAdds();
        }
    }
}
