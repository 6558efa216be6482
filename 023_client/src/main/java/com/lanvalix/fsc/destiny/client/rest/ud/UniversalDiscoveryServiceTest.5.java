package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;

import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase
{
	private static UniversalDiscoveryServiceTestSetup setup = null; // tracks all cleanup for the test class


    public void testRetrieveMarcRecord_MultipleRecords_SomeNotFound() throws Exception
    {
        try
        {
            // Records added after trackAdds are removed in the finally block, so they are cleaned
            // up even when an assertion fails.
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);
            TestBib anotherBib = TestBib.getInstance();
            setup.add(anotherBib);
            TestBib yetAnotherBib = TestBib.getInstance();
            setup.add(yetAnotherBib);

            Connection conn = setup.getConnection();
            // DOCUMENT_ID_2 belongs to yetAnotherBib and DOCUMENT_ID_3 to anotherBib. The MARC
            // checks below pair each ID with that same bib, so keep the pairings together when
            // changing these.
            String DOCUMENT_ID_1 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
            String DOCUMENT_ID_2 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, yetAnotherBib);
            String DOCUMENT_ID_3 = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, anotherBib);
            String BOGUS_DOCUMENT_ID_1 = "laskdg";
            String BOGUS_DOCUMENT_ID_2 = "9890Ds99L";

            String TOKEN = "VALID_TOKEN";

            // Valid and bogus IDs are interleaved and out of creation order. Results are matched
            // by document ID, not position, so the test does not depend on the service keeping
            // request order.
            ArrayList<String> documentIDs = new ArrayList<>();
            documentIDs.add(DOCUMENT_ID_3);
            documentIDs.add(BOGUS_DOCUMENT_ID_2);
            documentIDs.add(DOCUMENT_ID_1);
            documentIDs.add(DOCUMENT_ID_2);
            documentIDs.add(BOGUS_DOCUMENT_ID_1);

            UDDocumentListVO documentListVO = new UDDocumentListVO();
            documentListVO.setDocumentList(documentIDs);

            UDMarcData result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(
                    UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite()),
                    documentListVO,
                    TOKEN);

            assertNotNull("result", result);

            List<ProviderResultVO> providerResultList = result.getProviderResultVOs();
            assertNotNull("providerResultList", providerResultList);
            // Three real IDs give three results and the two bogus ones give two exception entries.
            // An unknown ID is reported in the result, not thrown.
            assertEquals("number of provider results", 3, providerResultList.size());

            List<String> exceptionList = result.getExceptionList();
            assertNotNull("exceptionList", exceptionList);
            assertEquals("number of exceptions", 2, exceptionList.size());

            ProviderResultVO vo = providerResultVOForDocumentID(result, DOCUMENT_ID_3);
            byte[] expectedMarcData = UniversalDiscoveryServiceTestHelper.marcDataForTestBib(anotherBib);
            byte[] actualMarcData = vo.getMarcData();
            assertNotNull("actualMarcData", actualMarcData);
            // The length check runs first so that a size mismatch shows both lengths before the
            // byte-by-byte comparison.
            assertEquals("marc data size", expectedMarcData.length, actualMarcData.length);
            assertTrue("marc data", Arrays.equals(expectedMarcData, actualMarcData));

            vo = providerResultVOForDocumentID(result, DOCUMENT_ID_1);
            expectedMarcData = UniversalDiscoveryServiceTestHelper.marcDataForTestBib(bib);
            actualMarcData = vo.getMarcData();
            assertNotNull("actualMarcData", actualMarcData);
            assertEquals("marc data size", expectedMarcData.length, actualMarcData.length);
            assertTrue("marc data", Arrays.equals(expectedMarcData, actualMarcData));

            vo = providerResultVOForDocumentID(result, DOCUMENT_ID_2);
            expectedMarcData = UniversalDiscoveryServiceTestHelper.marcDataForTestBib(yetAnotherBib);
            actualMarcData = vo.getMarcData();
            assertNotNull("actualMarcData", actualMarcData);
            assertEquals("marc data size", expectedMarcData.length, actualMarcData.length);
            assertTrue("marc data", Arrays.equals(expectedMarcData, actualMarcData));

            // Each bogus ID must appear in the exception list itself, not just be counted.
            UniversalDiscoveryServiceTestHelper.validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_1);
            UniversalDiscoveryServiceTestHelper.validateDocumentIDExistsInExceptionList(exceptionList, BOGUS_DOCUMENT_ID_2);
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * An empty document list must yield empty, non-null result and exception lists instead of an
     * error. Nothing is created here, so no add tracking or cleanup is needed.
     */
    public void testRetrieveMarcRecord_NoResults() throws Exception
    {
        UDDocumentListVO documentListVO = new UDDocumentListVO();
        documentListVO.setDocumentList(new ArrayList<String>());

        String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
        String TOKEN = "VALID_TOKEN";

        UDMarcData result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecord(
                LOCATION_ID,
                documentListVO,
                TOKEN);

        assertNotNull("result", result);

        List<ProviderResultVO> providerResultList = result.getProviderResultVOs();
        assertNotNull("providerResultList", providerResultList);
        assertEquals("number of provider results", 0, providerResultList.size());

        List<String> exceptionList = result.getExceptionList();
        assertNotNull("exceptionList", exceptionList);
        assertEquals("number of exceptions", 0, exceptionList.size());
    }


    private ProviderSiteDetailsVO providerSiteDetailsVOForDocumentID(UDSiteMarcInfo siteMarcInfo, String documentID) throws Exception
    {
        assertNotNull("siteMarcInfo", siteMarcInfo);
        assertNotNull("documentID", documentID);

        ProviderSiteDetailsVO foundVO = null;

        List<ProviderSiteDetailsVO> recordList = siteMarcInfo.getProviderSiteDetailsVOs();
        if (recordList != null)
        {
            for (ProviderSiteDetailsVO record : recordList)
            {
                if (documentID.equals(record.getDocumentID()))
                {
                    foundVO = record;
                    break;
                }
            }
        }
        assertNotNull("Could not find VO for documentID: " + documentID, foundVO);
        return foundVO;
    }

    public void testRetrieveMarcRecordSiteInfo_TokenHandling() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
            setup.add(bibWithCopy);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibWithCopy);

            // The "guest" user is accepted here in place of a patron GUID.
            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    "guest",
                    documentListVO,
                    "VALID_TOKEN");

            assertNotNull("result", result);

            List<String> exceptionsList = result.getExceptionList();
            assertNotNull("exceptions list", exceptionsList);
            assertEquals("number of exceptions", 0, result.getExceptionList().size());

            List<ProviderSiteDetailsVO> voList = result.getProviderSiteDetailsVOs();
            assertNotNull("voList", voList);
            assertEquals("number of items", 1, voList.size());

            ProviderSiteDetailsVO vo = voList.get(0);
            assertEquals("document ID",
                    UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy),
                    vo.getDocumentID());

            // This is the same request with only the token changed, so any failure here comes from
            // the token alone.
            try
            {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                        LOCATION_ID,
                        "guest",
                        documentListVO,
                        "INVALID_TOKEN");
                fail("expected invalid token to throw an exception");
            }
            catch (Exception ex)
            {
                // Checking the error code means an exception of any other kind still fails the
                // test.
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                    ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    /**
     * A null document list does not get a coded Universal Discovery error. It must surface as a
     * generic server 500.
     */
    public void testRetrieveMarcRecordSiteInfo_InvalidParameters() throws Exception
    {
        String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
        String TOKEN = "VALID_TOKEN";

        try
        {
            UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                    LOCATION_ID,
                    "guest",
                    null,
                    TOKEN);
            fail("null document ID VO should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
        }
    }

    public void testRetrieveMarcRecordSiteInfo_MalformedLocation() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

            // A malformed location ID is rejected as InvalidParameter. A well-formed location that
            // does not exist gets InvalidLocation instead, as the next test checks.
            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
            String TOKEN = "VALID_TOKEN";

            try
            {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                        LOCATION_ID,
                        "guest",
                        documentListVO,
                        TOKEN);
                fail("Malformed location should have thrown an exception");
            }
            catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                        ex,
                        UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_LocationNotFound() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
            String TOKEN = "VALID_TOKEN";

            try
            {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                        LOCATION_ID,
                        "guest",
                        documentListVO,
                        TOKEN);
                fail("Location not found should have thrown an exception");
            }
            catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                        ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_VersionListNotMatching() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            // A real patron's GUID is used here, unlike the "guest" user in the tests above.
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";

            List<ITestBib> bibs = new ArrayList<>();
            bibs.add(bib);

            // A null version list must be accepted, because the catch below turns any exception
            // into a test failure.
            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibs, null);
            try
            {

                // The same request is sent twice and only the second result is checked, so a
                // repeated request with a null version list must also succeed without exceptions.
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, USER_GUID, documentListVO, TOKEN);

                UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                                                    LOCATION_ID, 
                                                    USER_GUID, 
                                                    documentListVO, 
                                                    TOKEN);

                assertNotNull("result", result);

                assertEquals("number of exceptions", 0, result.getExceptionList().size());

                List<ProviderSiteDetailsVO> voList = result.getProviderSiteDetailsVOs();
                assertNotNull("voList", voList);
                assertEquals("number of items", 1, voList.size());
            }
            catch (Exception ex)
            {
                fail("bad document list (version list is null) should not have thrown an exception");
            }

            // An empty version list against one bib is a size mismatch and must be rejected with
            // InvalidParameter. A null list is exempt from the size rule; an empty one is not.
            documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibs, new ArrayList<Long>());
            try
            {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, USER_GUID, documentListVO, TOKEN);
                fail("bad document list (version list is different size than the bib list) should have thrown an exception");
            }
            catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                        ex,
                        UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_MalformedUser() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
            String TOKEN = "VALID_TOKEN";

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

            try
            {
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, USER_GUID, documentListVO, TOKEN);
                fail("Malformed user should have thrown an exception");
            }
            catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                        ex,
                        UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_UserNotFound() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = TestBib.getInstance();
            setup.add(bib);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String TOKEN = "VALID_TOKEN";

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

            try
            {
                // An unknown user GUID gets the same InvalidUser code as a malformed one, so this
                // test and the previous one do not tell the two cases apart.
                UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
                        LOCATION_ID,
                        "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF",
                        documentListVO,
                        TOKEN);
                fail("User not found should have thrown an exception");
            }
            catch (Exception ex)
            {
                UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
                        ex,
                        UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
            }
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_SingleResult() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";

            List<ITestBib> bibs = new ArrayList<>();
            bibs.add(bib);

            // One null entry for one bib keeps the version list the same size as the bib list.
            // Unlike an empty list, a list holding a null entry is accepted.
            List<Long> versions = new ArrayList<>();
            versions.add(null);

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(),
                                                                                                        bibs,
                                                                                                        versions);

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, 
                                                                                                     USER_GUID, 
                                                                                                     documentListVO, 
                                                                                                     TOKEN);

            assertNotNull("result", result);

            assertEquals("number of exceptions", 0, result.getExceptionList().size());

            List<ProviderSiteDetailsVO> voList = result.getProviderSiteDetailsVOs();
            assertNotNull("voList", voList);
            assertEquals("number of items", 1, voList.size());

            ProviderSiteDetailsVO vo = voList.get(0);
            assertEquals("document ID",
                    UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib),
                    vo.getDocumentID());
            // The result must echo the requested location ID.
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());
        }
        finally
        {
            setup.removeAdds();
        }
    }

    public void testRetrieveMarcRecordSiteInfo_McFeelyVersion() throws Exception
    {
        try
        {
            setup.trackAdds();

            TestBib bib = new TestBib();
            setup.add(bib);

            TestPatron patron = TestPatron.getInstance();
            setup.add(patron);

            String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
            String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
            String TOKEN = "VALID_TOKEN";

            // The stored version for the bib's SHA-1 is set before the request, while the caller
            // below sends a null version for that bib.
            UniversalDiscoveryMcFeelyVersionHelper.setMarcSiteInfoVersion(bib.getSha1(), new Long(1));

            List<ITestBib> bibs = new ArrayList<>();
            bibs.add(bib);

            List<Long> versions = new ArrayList<>();
            versions.add(null);

            UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(),
                    bibs,
                    versions);

            UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID,
                    USER_GUID,
                    documentListVO,
                    TOKEN);

            assertNotNull("result", result);

            assertEquals("number of exceptions", 0, result.getExceptionList().size());

            List<ProviderSiteDetailsVO> voList = result.getProviderSiteDetailsVOs();
            assertNotNull("voList", voList);
            assertEquals("number of items", 1, voList.size());

            ProviderSiteDetailsVO vo = voList.get(0);
            assertEquals("document ID",
                    UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib),
                    vo.getDocumentID());
            assertEquals("location ID", LOCATION_ID, vo.getLocationID());

            // With a null version from the caller, the record must come back as modified.
            assertFalse("isUnmodified", vo.isUnmodified_v5());

            // See if the version passed back (McFeely version) is close to the current time
            Long returnVersion = vo.getCacheVersion_v5();
            // java.sql.Timestamp takes epoch milliseconds, so the returned cache version is read
            // that way and must be within a tolerance of 5 of the current time. The value 1 stored
            // above would mean one millisecond after the epoch, so the check passes only if the
            // service returns a fresh version instead of the stored one. A null cache version
            // fails here with a NullPointerException on unboxing, not with an assertion message.
            assertTrue("McFeely version",
                    TimestampHelper.compareTimestamps(
                            TimestampHelper.getNow(),
                            new Timestamp(returnVersion),
                            5));
        }
        finally
        {
            setup.removeAdds();
        }


    }
}
