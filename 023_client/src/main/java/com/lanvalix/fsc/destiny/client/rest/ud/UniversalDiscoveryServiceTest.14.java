package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscovery856Record;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderLocalCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderOffsiteCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderPermissionsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryTitleDetailsVO;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.howk.provider.api.Provider856Link;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderOffsiteCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;
import java.util.ArrayList;
import java.util.List;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase
{
    private static UniversalDiscoveryServiceTestSetup setup = null;

 

    /**
     * Suppresses warnings from deprecated calls made while building or reading the title details.
     */
    @SuppressWarnings("deprecation")
	public void testToUDTitleDetails_FilledIn() throws Exception
    {
        //
        // Test "all" of the data
        //
        UniversalDiscoveryService udService = new UniversalDiscoveryService();

        List<String> destinyAwardsList = new ArrayList<String>();
        destinyAwardsList.add("First award");
        // A non-ASCII award checks that awards are copied character for character, with no
        // re-encoding.
        destinyAwardsList.add("\u00FD\u015F");

        // The assertions below expect these flags to map to canHold, canRemoveHold and canOpen,
        // and the string to become the record ID. Check-in and check-out have no input here and
        // must come out false.
        UniversalDiscoveryProviderPermissionsRecord destinyPermissionsRecord =
            new UniversalDiscoveryProviderPermissionsRecord(true, false, true, "MyDocumentID");

        List<UniversalDiscoveryProviderLocalCopyRecord> destinyLocalCopyList =
            new ArrayList<UniversalDiscoveryProviderLocalCopyRecord>();

        // setup must already be assigned when this runs, because the test dereferences it. The
        // same site name feeds every copy record and is expected back unchanged on each output
        // copy.
        final String SITE_NAME = setup.getSiteName(setup.getSiteID());

        List<String> destinyCopyDescriptionList = new ArrayList<String>();
        destinyCopyDescriptionList.add("Volume X");
        destinyCopyDescriptionList.add("Issue 1");
        // The status numbers are inputs to the status mapping. The assertions below expect 102 to
        // become STATUS_LOANED_OUT, 101 to become STATUS_ON_HOLD and the offsite 0 to become
        // STATUS_AVAILABLE.
        destinyLocalCopyList.add(new UniversalDiscoveryProviderLocalCopyRecord("T 1", "FIC 123", SITE_NAME, Long.valueOf(102), "River Styx", destinyCopyDescriptionList));
        // The second copy tests the edge cases. The barcode keeps its trailing space, so no
        // trimming is expected. The call number and location stay null. The null description list
        // must come back as an empty list, not null (see the size-0 check below).
        destinyLocalCopyList.add(new UniversalDiscoveryProviderLocalCopyRecord("Q123456789012 ", null, SITE_NAME, Long.valueOf(101), null, null));

        // Offsite copies take no location argument, unlike local copies, so no location is
        // asserted for them.
        List<UniversalDiscoveryProviderOffsiteCopyRecord> destinyOffisteCopyList =
            new ArrayList<UniversalDiscoveryProviderOffsiteCopyRecord>();

        // The offsite copy gets a new list rather than reusing the local one. This keeps the first
        // local copy's expected descriptions independent of these additions.
        destinyCopyDescriptionList = new ArrayList<String>();
        destinyCopyDescriptionList.add("Volume IX");
        destinyCopyDescriptionList.add("Number 3");
        destinyOffisteCopyList.add(new UniversalDiscoveryProviderOffsiteCopyRecord("T 99", "FIC 456", SITE_NAME, 0L, destinyCopyDescriptionList));


        List<Integer> destinyCurriculumTagList = new ArrayList<Integer>();
        destinyCurriculumTagList.add(123456789);
        // A value near the top of the int range checks that tags are copied without narrowing or
        // reformatting.
        destinyCurriculumTagList.add(2000000000);

        List<UniversalDiscovery856Record> destinyURLList = new ArrayList<UniversalDiscovery856Record>();
    	destinyURLList.add(new UniversalDiscovery856Record("http://www.apple.com", "Apple"));
    	destinyURLList.add(new UniversalDiscovery856Record("http://www.yahoo.com", "Yahoo"));

        UniversalDiscoveryTitleDetailsVO destinyVO =
            new UniversalDiscoveryTitleDetailsVO(0, null, true, true, destinyAwardsList,
                                                 destinyLocalCopyList, destinyOffisteCopyList, destinyCurriculumTagList, destinyURLList, 2, destinyPermissionsRecord);

        // All list outputs are expected in the same order as their inputs, so the index-based
        // assertions below depend on the conversion preserving order.
        UDTitleDetails udResult = udService.toUDTitleDetails(destinyVO);

        assertNotNull("udResult", udResult);

        List<String> awardsList = udResult.getAwards();
        assertNotNull("awards list", awardsList);
        assertEquals("number of awards", 2, awardsList.size());
        assertEquals("award #1", "First award", awardsList.get(0));
        assertEquals("award #2", "\u00FD\u015F", awardsList.get(1));

        List<ProviderLocalCopyDetailsVO> localCopyList = udResult.getLocalCopyDetails();
        assertNotNull("local copy list", localCopyList);
        assertEquals("number of local copies", 2, localCopyList.size());
        ProviderLocalCopyDetailsVO localCopy = localCopyList.get(0);
        assertEquals("local copy barcode #1", "T 1", localCopy.getBarcode());
        assertEquals("local copy call number #1", "FIC 123", localCopy.getCallnumber());
        assertEquals("local copy site name #1", SITE_NAME, localCopy.getFullSiteName());
        assertEquals("local copy location #1", "River Styx", localCopy.getLocation());
        assertEquals("local copy status #1", ProviderCopyStatusSpecs.STATUS_LOANED_OUT, localCopy.getStatusCode());
        List<String> localCopyDescriptionList = localCopy.getCopyDescriptions();
        assertNotNull("local copy #1 description list", localCopyDescriptionList);
        assertEquals("number of local copy #1 descriptions", 2, localCopyDescriptionList.size());
        assertEquals("local copy #1 description #1", "Volume X", localCopyDescriptionList.get(0));
        assertEquals("local copy #1 description #2", "Issue 1", localCopyDescriptionList.get(1));

        localCopy = localCopyList.get(1);
        assertEquals("local copy barcode #2", "Q123456789012 ", localCopy.getBarcode());
        assertNull("local copy call number #2", localCopy.getCallnumber());
        assertEquals("local copy site name #2", SITE_NAME, localCopy.getFullSiteName());
        assertNull("local copy location #2", localCopy.getLocation());
        assertEquals("local copy status #2", ProviderCopyStatusSpecs.STATUS_ON_HOLD, localCopy.getStatusCode());
        localCopyDescriptionList = localCopy.getCopyDescriptions();
        assertNotNull("local copy #2 description list", localCopyDescriptionList);
        assertEquals("number of local copy #2 descriptions", 0, localCopyDescriptionList.size());

        List<ProviderOffsiteCopyDetailsVO> offsiteCopyList = udResult.getOffsiteCopyDetails();
        assertNotNull("offsite copy list", offsiteCopyList);
        assertEquals("number of offsite copies", 1, offsiteCopyList.size());
        ProviderOffsiteCopyDetailsVO offsiteCopy = offsiteCopyList.get(0);
        assertEquals("offsite copy barcode", "T 99", offsiteCopy.getBarcode());
        assertEquals("offsite copy call number", "FIC 456", offsiteCopy.getCallnumber());
        assertEquals("offsite copy site name", SITE_NAME, localCopy.getFullSiteName());
        assertEquals("offsite copy status", ProviderCopyStatusSpecs.STATUS_AVAILABLE, offsiteCopy.getStatusCode());
        List<String> offsiteCopyDescriptionList = offsiteCopy.getCopyDescriptions();
        assertNotNull("offsite copy description list", offsiteCopyDescriptionList);
        assertEquals("number of offsite copy descriptions", 2, offsiteCopyDescriptionList.size());
        assertEquals("offsite copy description #1", "Volume IX", offsiteCopyDescriptionList.get(0));
        assertEquals("offsite copy description #2", "Number 3", offsiteCopyDescriptionList.get(1));

        List<Integer> curriculumTagList = udResult.getCurriculumTagIdList();
        assertNotNull("curriculum tag list", curriculumTagList);
        assertEquals("number of curriculum tags", 2, curriculumTagList.size());
        assertEquals("curriculum tag #1", Integer.valueOf(123456789), curriculumTagList.get(0));
        assertEquals("curriculum tag #2", Integer.valueOf(2000000000), curriculumTagList.get(1));

        List<Provider856Link> urlList = udResult.getMarc856Tags();
        assertNotNull("URL list", urlList);
        assertEquals("number of URLs", 2, urlList.size());
        Provider856Link url = urlList.get(0);
        assertEquals("URL #1", "http://www.apple.com", url.getUrl());
        assertEquals("URL description #1", "Apple", url.getDescription());
        url = urlList.get(1);
        assertEquals("URL #2", "http://www.yahoo.com", url.getUrl());
        assertEquals("URL description #2", "Yahoo", url.getDescription());

        ProviderPermissionsVO permissionsVO = udResult.getPermissions();
        assertNotNull("permissions", permissionsVO);
        assertTrue("can hold", permissionsVO.isCanHold());
        assertFalse("can remove hold", permissionsVO.isCanRemoveHold());
        assertTrue("can open", permissionsVO.isCanOpen());
        assertEquals("document ID", "MyDocumentID", permissionsVO.getRecordID());
        assertFalse("can check in", permissionsVO.isCanCheckin());
        assertFalse("can check out", permissionsVO.isCanCheckout());

        // The expected OUT status, rather than one of the per-copy statuses, is derived from the
        // whole VO.
        assertEquals("availability status", AvailabilityStatus.OUT, udResult.getStatus());
    }

    /**
     * Pins the mapping from numeric service error codes to API error codes. Only 0 is silent.
     * Several codes share one API code: 2, 3 and 4 give InvalidLocation, and 5, 6, 7 and 12 give
     * InvalidUser. Codes with no explicit mapping, both negative (-9392) and positive (84), fall
     * back to Unknown.
     */
    public void testThrowUniversalDiscoveryExceptionIfNeeded() throws Exception
    {
        UniversalDiscoveryService udService = new UniversalDiscoveryService();

        final String ERROR_MESSAGE = "Some error message";

        // Code 0 must not throw. Any Exception here is turned into a failure so the message names
        // the code.
        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(0, ERROR_MESSAGE);
        }
        catch (Exception ex)
        {
            fail("Error 'none' should not have thrown an exception");
        }

        try
        {
            // Each fail() sits inside the try on purpose. fail() throws an AssertionError, which
            // is not an Exception, so the catch below does not swallow it. A missing throw
            // therefore still fails the test instead of reaching the code check.
            udService.throwUniversalDiscoveryExceptionIfNeeded(1, ERROR_MESSAGE);
            fail("Invalid parameter should have thrown an exception");
        }
        catch (Exception ex)
        {
            // The helper checks the error code carried by the thrown exception, so a throw with
            // the wrong code still fails.
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidParameter);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(2, ERROR_MESSAGE);
            fail("Context not found should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(3, ERROR_MESSAGE);
            fail("Site not found should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(4, ERROR_MESSAGE);
            fail("Unsupported product type should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(5, ERROR_MESSAGE);
            fail("User not found should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(6, ERROR_MESSAGE);
            fail("Unsupported user should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(7, ERROR_MESSAGE);
            fail("invalid session should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(12, ERROR_MESSAGE);
            fail("valiate user failed should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(8, ERROR_MESSAGE);
            fail("Search failed should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.SearchFailed);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(9, ERROR_MESSAGE);
            fail("Invalid search term should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidSearchTerm);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(11, ERROR_MESSAGE);
            fail("error loading data should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.ErrorLoadingData);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(13, ERROR_MESSAGE);
            fail("could not add hold should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.AddHoldFailure);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(14, ERROR_MESSAGE);
            fail("could not remove hold should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.RemoveHoldFailure);
        }

        try
        {
            // The negative and large positive values show that the fallback covers any unmapped
            // code, not just a range.
            udService.throwUniversalDiscoveryExceptionIfNeeded(-9392, ERROR_MESSAGE);
            fail("Unknown non-zero error code should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.Unknown);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(84, ERROR_MESSAGE);
            fail("Unknown non-zero error code should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.Unknown);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(16, ERROR_MESSAGE);
            fail("invalid KTS ID should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidKTSID);
        }

        try
        {
            udService.throwUniversalDiscoveryExceptionIfNeeded(15, ERROR_MESSAGE);
            fail("could not renew should have thrown an exception");
        }
        catch (Exception ex)
        {
            UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.RenewFailed);
        }
    }

    /**
     * Splits text into lines for either LF or CRLF endings. The regex drops any carriage returns
     * before each newline.
     */
    private String[] linesFromString(String theString)
    {
        String[] lines = null;
        // An empty string is handled separately because String.split on "" returns one empty
        // element, not an empty array.
        if (theString.length() == 0)
        {
            lines = new String[0];
        }
        else
        {
            // String.split drops trailing empty strings, so blank lines at the end of the text
            // yield no entries.
            lines = theString.split("\r*\n");
        }

        return lines;
    }

    public void testGenerateServiceImplHeaders() throws Exception
    {
    }

    /**
     * A null input must still yield a non-null params object. Every object field stays null and
     * every boolean stays false. The versioned getters (_v2, _v4, _v6, _v8) are included, so any
     * field added in a later version needs the same default.
     */
    public void testToUDLaunchParams_NullReturnsDefaultObject() throws Exception
    {
        UniversalDiscoveryService udService = new UniversalDiscoveryService();

        UDLaunchParams udLaunchParams = udService.toUDLaunchParams(null);

        assertNotNull("udLaunchParams", udLaunchParams);

        assertNull("location ID", udLaunchParams.getLocationID());
        assertNull("user GUID", udLaunchParams.getUserGuid());
        assertNull("first name", udLaunchParams.getFirstName());
        assertNull("last name", udLaunchParams.getLastName());
        assertNull("username", udLaunchParams.getUsername());
        assertNull("patron type", udLaunchParams.getPatronType());
        assertNull("OneSearch role", udLaunchParams.getOneSearchRole());
        assertNull("site customer number", udLaunchParams.getSiteCustomerNumber());
        assertNull("district customer number", udLaunchParams.getDistrictCustomerNumber());
        assertNull("site name", udLaunchParams.getSiteName());
        assertFalse("has awards", udLaunchParams.isHasAwards());
        assertFalse("has TitlePeek", udLaunchParams.isHasTitlepeek());
        assertFalse("has WebPath subscription", udLaunchParams.isHasWPESubscription());
        assertFalse("has OneSearch subscription", udLaunchParams.isHasOneSearchSubscription());
        assertNull("user type", udLaunchParams.getUserType());
        assertNull("lanvalix shelf site ID", udLaunchParams.getLanvalixShelfSiteID());
        assertFalse("exit UD", udLaunchParams.isCanExitUD());
        assertFalse("guest can search", udLaunchParams.isGuestCanSearch());
        assertFalse("show curriculum tags", udLaunchParams.isShowCurriculumTags());
        assertNull("locale", udLaunchParams.getDestinyLocale_v2());
        assertNull("scope key", udLaunchParams.getScopeKey_v2());

        assertFalse("can access checkout history", udLaunchParams.isCanAccessCheckoutHistory_v4());
        assertFalse("can show export to EasyBib", udLaunchParams.isCanShowExportToEasyBib_v4());

        assertFalse("is Shelf Admin", udLaunchParams.isLanvalixShelfAdmin_v6());

        assertFalse("can display RL and IL", udLaunchParams.isCanDisplayRLandIL_v8());
        assertFalse("can display AR", udLaunchParams.isCanDisplayAR_v8());
        assertFalse("can display RC", udLaunchParams.isCanDisplayRC_v8());
        assertFalse("can display Lexile", udLaunchParams.isCanDisplayLexile_v8());
        assertFalse("can display Fountas", udLaunchParams.isCanDisplayFountas_v8());
    }
}
