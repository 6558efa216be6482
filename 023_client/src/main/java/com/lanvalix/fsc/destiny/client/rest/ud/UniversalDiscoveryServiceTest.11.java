package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestReserve;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSiteSpecificWebInfo;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.howk.provider.api.Provider856Link;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderOffsiteCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;
import java.util.ArrayList;
import java.util.List;

public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

	/**
	 * Shared by every test. Tests that create records wrap them in trackAdds()/removeAdds() so
	 * whatever one test adds is removed before the next runs.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;
	
	
	public void testRetrieveTitleDetails_FillsInAllValues() throws Exception {
		try {
			setup.trackAdds();

			// create site
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			setup.add(librarySite);
			setup.openAllDays(librarySite);
			
			// create bib and copy which looks like it's available
			TestBibAndCopy localBibWithCopy = new TestBibAndCopy();
			localBibWithCopy.setBibType(4);
			localBibWithCopy.setDescription1("Sequence");
			localBibWithCopy.setEnumeration1("V");
			localBibWithCopy.setDescription2("\u00FD\u015F"); // Unicode test to make sure we have UTF8 properly
			localBibWithCopy.setEnumeration2("ii");
			localBibWithCopy.setDescription3("something");
			localBibWithCopy.setEnumeration3("\u00FD\u015F"); // Unicode test
			
			// set a sub-location to check in the returned copy data
			localBibWithCopy.getTestCopy().subLocation = RandomHelper.getChars(10);
			
			// add 856s to bib
			BibMarc marc = new BibMarc();
			List<Subfield> subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://www.apple.com"));
			subfields.add(new Subfield('y', "Apple"));
			localBibWithCopy.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));
			subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u', "http://www.yahoo.com"));
			// missing $y
			localBibWithCopy.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));
			
			setup.add(localBibWithCopy, librarySite);

			// create copy at different site which looks like it's on hold
			TestCopy anOffsiteCopy = new TestCopy();
			anOffsiteCopy.setDescription1("Volume");
			anOffsiteCopy.setEnumeration1("6");
			anOffsiteCopy.setDescription2("Issue");
			anOffsiteCopy.setEnumeration2("43");
			anOffsiteCopy.setDescription3("Number");
			anOffsiteCopy.setEnumeration3("1");
			
			TestSiteLibrary anotherSite = new TestSiteLibrary();
			setup.add(anotherSite);
			// Adds a second copy of the same bib at another site, giving the bib exactly one copy
			// per site.
			TestCopyHelper.addCopy(anotherSite, localBibWithCopy, anOffsiteCopy);

			// create custom URLs
			TestSiteSpecificWebInfo localWebInfo = TestSiteSpecificWebInfo.getInstance(
					localBibWithCopy.getBibID(), 
					"http://ebooks.something.com/reader/primary", 
					"My custom URL at preferred site");
			// Custom URLs are per site. Each call should return only the one for the location it
			// asks about.
			setup.add(localWebInfo, librarySite);
			
			TestSiteSpecificWebInfo otherWebInfo = TestSiteSpecificWebInfo.getInstance(
					localBibWithCopy.getBibID(), 
					"http://ebooks.something.com/reader/bbb", 
					"Custom URL Site B");
			setup.add(otherWebInfo, anotherSite);
			
			// add an award for bib
			TestAwards awards = new TestAwards();
			// The award is matched to the bib through its ISBN.
			awards.addAward("MyAwardGroup", "MyAward", new ISBN(localBibWithCopy.getIsbn()));
			setup.add(awards, librarySite);			
			
			// add general patron
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron, librarySite);
			
			// create hold to be returned at offsite location
			TestHoldILL holdILL = TestHoldILL.createReady(
					patron.getPatronID(), 
					localBibWithCopy.getBibID(), 
					anOffsiteCopy.getCopyID());
			setup.add(holdILL, anotherSite);
			
			// create reserve at local location
			TestReserve reserve = TestReserve.createPending(
					patron, 
					localBibWithCopy, 
					TimestampHelper.addDaysToNow(10), 
					TimestampHelper.addDaysToNow(15));
			setup.add(reserve, librarySite);
			
			// create location ID and user GUID for call to UD Service
			String LOCATION_ID_1 = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
			String LOCATION_ID_2 = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(anotherSite);
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			// Document ID is derived from the bib through the database connection, so the bib must
			// be added first.
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), localBibWithCopy);
			String SITE_NAME_1 = setup.getSiteName(librarySite.getSiteID());
			String SITE_NAME_2 = setup.getSiteName(anotherSite.getSiteID());
			String TOKEN = "VALID_TOKEN";

			// scenario: two results, one "local" to site, one "offsite"
			
			// validate "local" result
			UDTitleDetails result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(LOCATION_ID_1, USER_GUID, DOCUMENT_ID, TOKEN);
			assertNotNull("result", result);
			
			// The copy at the requesting site is available, so the title reports IN. The future
			// reserve created above does not change this.
			assertEquals("availability status", AvailabilityStatus.IN, result.getStatus());
			List<String> awardsList = result.getAwards();
			assertNotNull("awardsList", awardsList);
			assertEquals("number of awards", 1, awardsList.size());
			// Award text is expected as "<group> - <award>".
			assertEquals("award", "MyAwardGroup - MyAward", awardsList.get(0));
						
			List<ProviderLocalCopyDetailsVO> localCopyList = result.getLocalCopyDetails();
			assertNotNull("localCopyList", localCopyList);
			assertEquals("number of local copies", 1, localCopyList.size());
			ProviderLocalCopyDetailsVO localCopy = localCopyList.get(0);
			assertEquals("local barcode", localBibWithCopy.getBarcode(), localCopy.getBarcode());
			assertEquals("local call number", localBibWithCopy.getCallNumber(), localCopy.getCallnumber());
			assertEquals("local site name", SITE_NAME_1, localCopy.getFullSiteName());
			assertEquals("local location", localBibWithCopy.getTestCopy().subLocation, localCopy.getLocation());
			assertEquals("local status", ProviderCopyStatusSpecs.STATUS_AVAILABLE, localCopy.getStatusCode());

			// note that these use UTF8 to test unicode characters
			List<String> copyDescriptions = localCopy.getCopyDescriptions();
			assertNotNull("local copyDescriptions", copyDescriptions);
			assertEquals("number of local copy descriptions", 3, copyDescriptions.size());
			// Each copy description is the description and its enumeration joined by one space,
			// e.g. "Sequence" + "V" gives "Sequence V". Order follows fields 1 to 3.
			assertEquals("local copy description #1", "Sequence V", copyDescriptions.get(0));
			// The non-ASCII text must come back unchanged, which only holds if UTF-8 survives the
			// round trip.
			assertEquals("local copy description #2", "\u00FD\u015F ii", copyDescriptions.get(1));
			assertEquals("local copy description #3", "something \u00FD\u015F", copyDescriptions.get(2));
			
			List<ProviderOffsiteCopyDetailsVO> offsiteCopyList = result.getOffsiteCopyDetails();
			assertNotNull("offsiteCopyList", offsiteCopyList);
			assertEquals("number of offsite copies", 1, offsiteCopyList.size());
			ProviderOffsiteCopyDetailsVO offsiteCopy = offsiteCopyList.get(0);
			assertEquals("offsite barcode", anOffsiteCopy.getBarcode(), offsiteCopy.getBarcode());
			assertEquals("offsite call number", anOffsiteCopy.getCallNumber(), offsiteCopy.getCallnumber());
			assertEquals("offsite site name", SITE_NAME_2, offsiteCopy.getFullSiteName());
			assertEquals("offsite status", ProviderCopyStatusSpecs.STATUS_ON_HOLD, offsiteCopy.getStatusCode());

			copyDescriptions = offsiteCopy.getCopyDescriptions();
			assertNotNull("offsite copyDescriptions", copyDescriptions);
			assertEquals("number of offsite copy descriptions", 3, copyDescriptions.size());
			assertEquals("offsite copy description #1", "Volume 6", copyDescriptions.get(0));
			assertEquals("offsite copy description #2", "Issue 43", copyDescriptions.get(1));
			assertEquals("offsite copy description #3", "Number 1", copyDescriptions.get(2));
			
			// The patron at the first site and the guest at the second are expected to get the
			// same flags here.
			ProviderPermissionsVO permissionVO = result.getPermissions();
			assertFalse("Can Hold", permissionVO.isCanHold());
			assertFalse("Can remove hold", permissionVO.isCanRemoveHold());
			assertTrue("Can open", permissionVO.isCanOpen());
			
			// check URL values
			List<Provider856Link> urlList = result.getMarc856Tags();
			assertNotNull("urlList", urlList);
			// Three links: the two 856 tags on the bib plus the custom URL of the requesting site
			// only. The other site's custom URL must not appear.
			assertEquals("number of URLs", 3, urlList.size());
			validateURLListContains(urlList, "http://www.apple.com", "Apple");
			// The second 856 has no $y, so the expected label falls back to the URL itself.
			validateURLListContains(urlList, "http://www.yahoo.com", "http://www.yahoo.com");
			validateURLListContains(urlList, "http://ebooks.something.com/reader/primary", "My custom URL at preferred site");
			
			// validate "offsite" result
			result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(LOCATION_ID_2, "guest", DOCUMENT_ID, TOKEN);
			assertNotNull("result", result);
			
			// From the second site the title reports OUT, because the copy at that site is on
			// hold. The available copy elsewhere does not make it IN.
			assertEquals("availability status", AvailabilityStatus.OUT, result.getStatus());
			awardsList = result.getAwards();
			assertNotNull("awardsList", awardsList);
			assertEquals("number of awards", 1, awardsList.size());
			assertEquals("award", "MyAwardGroup - MyAward", awardsList.get(0));
						
			// Local and offsite are relative to the requesting location, so the two copies swap
			// lists compared with the first call.
			localCopyList = result.getLocalCopyDetails();
			assertNotNull("localCopyList", localCopyList);
			assertEquals("number of local copies", 1, localCopyList.size());
			localCopy = localCopyList.get(0);
			assertEquals("local barcode", anOffsiteCopy.getBarcode(), localCopy.getBarcode());
			assertEquals("local call number", anOffsiteCopy.getCallNumber(), localCopy.getCallnumber());
			assertEquals("local site name", SITE_NAME_2, localCopy.getFullSiteName());
			// No sub-location was set on the second site's copy, so its location is expected to be
			// null rather than empty.
			assertNull("local location", localCopy.getLocation());
			assertEquals("local status", ProviderCopyStatusSpecs.STATUS_ON_HOLD, localCopy.getStatusCode());

			copyDescriptions = localCopy.getCopyDescriptions();
			assertNotNull("local copyDescriptions", copyDescriptions);
			assertEquals("number of local copy descriptions", 3, copyDescriptions.size());
			assertEquals("local copy description #1", "Volume 6", copyDescriptions.get(0));
			assertEquals("local copy description #2", "Issue 43", copyDescriptions.get(1));
			assertEquals("local copy description #3", "Number 1", copyDescriptions.get(2));
			
			offsiteCopyList = result.getOffsiteCopyDetails();
			assertNotNull("offsiteCopyList", offsiteCopyList);
			assertEquals("number of offsite copies", 1, offsiteCopyList.size());
			offsiteCopy = offsiteCopyList.get(0);
			assertEquals("offsite barcode", localBibWithCopy.getBarcode(), offsiteCopy.getBarcode());
			assertEquals("offsite call number", localBibWithCopy.getCallNumber(), offsiteCopy.getCallnumber());
			assertEquals("offsite site name", SITE_NAME_1, offsiteCopy.getFullSiteName());
			assertEquals("offsite status", ProviderCopyStatusSpecs.STATUS_AVAILABLE, offsiteCopy.getStatusCode());

			copyDescriptions = offsiteCopy.getCopyDescriptions();
			assertNotNull("offsite copyDescriptions", copyDescriptions);
			assertEquals("number of offsite copy descriptions", 3, copyDescriptions.size());
			assertEquals("offsite copy description #1", "Sequence V", copyDescriptions.get(0));

			// note that these use UTF8 to test unicode characters
			assertEquals("offsite copy description #2", "\u00FD\u015F ii", copyDescriptions.get(1));
			assertEquals("offsite copy description #3", "something \u00FD\u015F", copyDescriptions.get(2));
			
			permissionVO = result.getPermissions();
			assertFalse("Can Hold", permissionVO.isCanHold());
			assertFalse("Can remove hold", permissionVO.isCanRemoveHold());
			assertTrue("Can open", permissionVO.isCanOpen());

			// check URL values
			urlList = result.getMarc856Tags();
			assertNotNull("urlList", urlList);
			assertEquals("number of URLs", 3, urlList.size());
			validateURLListContains(urlList, "http://www.apple.com", "Apple");
			validateURLListContains(urlList, "http://www.yahoo.com", "http://www.yahoo.com");
			validateURLListContains(urlList, "http://ebooks.something.com/reader/bbb", "Custom URL Site B");
		}
		finally {
			// Runs in finally so the tracked records are removed even when an assertion fails
			// partway through.
			setup.removeAdds();
		}
	}
	
	
	// Test the handling of AASP tokens
	public void testRetrievePermissions_TokenHandling() throws Exception {
		try {
			setup.trackAdds();
			
			// create valid bib and copy
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			
			// create location ID for call to UD Service
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			// The document list holds only this bib, so one result is expected.
			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibWithCopy);

			UDPermissions result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, "guest", documentListVO, "VALID_TOKEN");
			assertNotNull("result", result);
			List<String> exceptionsList = result.getExceptionList();
			assertNotNull("exceptions list", exceptionsList);
			// A valid token with a valid location and bib must produce an empty, non-null
			// exception list.
			assertEquals("number of exceptions", 0, result.getExceptionList().size());
			List<ProviderPermissionsVO> voList = result.getProviderPermissionsVOs();
			assertNotNull("voList", voList);
			assertEquals("number of items", 1, voList.size());
			ProviderPermissionsVO providerVO = voList.get(0);
			// Exactly one permissions entry comes back for the one document requested, keyed by
			// the same document ID.
			assertEquals("document ID", UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy), providerVO.getRecordID());

			// A bad token must be rejected even though the same request just succeeded with a
			// valid one.
			try {
				UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, "guest", documentListVO, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			}
			catch (Exception ex) {
				// The check is on the specific error code, not only on an exception being thrown.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	
	// Test the handling of parameters
	public void testRetrievePermissions_InvalidParameters() throws Exception {
		// create location ID
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		String TOKEN = "VALID_TOKEN";
		
		// fail on null VO
		try {
			// A null document list is expected to surface as a generic server 500 rather than a UD
			// error code.
			UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, "guest", (UDDocumentListVO)null, "VALID_TOKEN");
			fail("null document ID VO should have thrown an exception");
		}
		catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
		}
	}
	
	// Test locations and their various problems
	public void testRetrievePermissions_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();
			// create valid bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			
			// create general patron
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			// create location ID and user GUID for call to UD Service
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			String TOKEN = "VALID_TOKEN";

			// fail on malformed location ID
			try {
				UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, USER_GUID, documentListVO, "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			}
			catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		}
		finally {
			setup.removeAdds();
		}
	}

	// Test locations and their various problems
	public void testRetrievePermissions_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();
			
			// create valid bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			
			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			// create location ID for call to UD Service
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			String TOKEN = "VALID_TOKEN";

			// fail on non-existent location
			try {
				UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, "guest", documentListVO, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			}
			catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	
	// Test the handling of malformed users
	public void testRetrievePermissions_MalformedUser() throws Exception {
		try {
			setup.trackAdds();
			
			// create valid bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			// create location ID and user GUID for call to UD Service
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			// A malformed user GUID is reported as InvalidUser, the same code as an unknown user
			// in the next test.
			String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			String TOKEN = "VALID_TOKEN";
			
			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			// fail on malformed user GUID
			try {
				UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, USER_GUID, documentListVO, "VALID_TOKEN");
				fail("Malformed user should have thrown an exception");
			}
			catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	
	
	// Test the handling of users
	public void testRetrievePermissions_UserNotFound() throws Exception {
		try {
			setup.trackAdds();
			
			// create valid bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String TOKEN = "VALID_TOKEN";

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			// fail on non-existent user GUID
			try {
				// No patron has this GUID. The expected code is InvalidUser, the same as for a
				// malformed GUID.
				UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", documentListVO, "VALID_TOKEN");
				fail("User not found should have thrown an exception");
			}
			catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		}
		finally {
			setup.removeAdds();
		}
	}
	

	// Test the actual permissions returned by the call
	// Simple scenario, one location with one copy, one user, role permissions make can't checkin/checkout, can hold already (records asked for / records returned are equal)
	public void testRetrievePermissions_SingleResult() throws Exception {
		try {
			setup.trackAdds();
			
			// create random bib and copy
			TestBibAndCopy bibWithCopy = new TestBibAndCopy();
			setup.add(bibWithCopy);
			
			// create random user with permissions to create/delete hold
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);
			
			// hold title, we'll test "RemoveHold" only
			TestHoldTitle titleHold = TestHoldTitle.createReady(patron, bibWithCopy);
			setup.add(titleHold);

			// create location ID and user GUID for call to UD Service
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			String TOKEN = "VALID_TOKEN";

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibWithCopy);

			UDPermissions result = UniversalDiscoveryServiceTestHelper.doRetrievePermissions(LOCATION_ID, USER_GUID, documentListVO, "VALID_TOKEN");
			assertNotNull("result", result);
			assertEquals("number of exceptions", 0, result.getExceptionList().size());
			List<ProviderPermissionsVO> voList = result.getProviderPermissionsVOs();
			assertNotNull("voList", voList);
			assertEquals("number of items", 1, voList.size());
			ProviderPermissionsVO providerVO = voList.get(0);
			// The record ID returned must equal the document ID sent for the bib.
			assertEquals("document ID", UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy), providerVO.getRecordID());
			// Check-in, check-out and open are expected false for this patron and copy.
			assertFalse("can check in", providerVO.isCanCheckin());
			assertFalse("can check out", providerVO.isCanCheckout());
			assertFalse("can hold", providerVO.isCanHold());
			assertTrue("can remove hold", providerVO.isCanRemoveHold());
			assertFalse("can open", providerVO.isCanOpen());
			
		}
		finally {
			setup.removeAdds();
		}
	}
	
}
