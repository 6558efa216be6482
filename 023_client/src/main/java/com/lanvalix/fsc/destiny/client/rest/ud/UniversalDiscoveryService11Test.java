/*
 * Tests for the universal discovery service: document IDs with title status, third-party launch
 * URLs, ISBN search and material-type mapping. Calls go through
 * UniversalDiscoveryServiceTestHelper, and failures are checked with
 * validateUniversalDiscoveryExceptionHasCode against an expected error code. All test methods
 * share the static setup fixture, which suite() creates. Each test that adds data calls
 * setup.trackAdds() first and setup.removeAdds() in a finally block, so records it created are
 * removed even when an assertion fails. suite() must run before any test, because until then setup
 * is null and the tests would fail on their first use of it.
 */
package com.lanvalix.fsc.destiny.client.rest.ud;

import static com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken;
import static com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation;
import static com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter;
import static com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestCircType;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestUniversalDiscovery;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.howk.provider.api.UDAppPrimaryKeyRequestVO_v3;
import com.lanvalix.fsc.howk.provider.api.UDDocumentIdsAndTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.UDIdListVO;
import com.lanvalix.fsc.howk.provider.api.UDIsbnSearchResultVO_v11;
import com.lanvalix.fsc.howk.provider.api.UDProviderResponse;
import com.lanvalix.fsc.howk.provider.api.UDTitleRetrievalStatus_v10;
import com.lanvalix.fsc.howk.provider.api.UDTitleStatusVO_v10;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

public class UniversalDiscoveryService11Test extends BaseAnyDestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/**
	 * Token value the tests expect the service to accept. The string "INVALID_TOKEN" is the one
	 * they expect to be rejected with InvalidAASPToken. Several methods declare a local TOKEN with
	 * the same value, which shadows this field inside them.
	 */
	private final String TOKEN = "VALID_TOKEN";
	
	/**
	 * Shared by every test method and assigned only in suite(), which wraps the whole suite in
	 * this fixture. Tests use it to add, track and remove data, and to get the site, the site ID
	 * and the database connection.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;


	public UniversalDiscoveryService11Test(String testName) {
		super(testName);
	}

	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Runs after the base setUp for every test, so each service call is made under the same
		// application identity whatever ran before.
		ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
	}

	@Override
	public void tearDown() throws Exception {
		super.tearDown();
	}

	// ============================================================================
	// ================= retrieveDocumentIdsAndTitleStatus() ====================
	// ============================================================================

	public void testRetrieveDocumentIdsAndTitleStatus_MalformedLocationID() throws Exception {
		// The outer try ensures removeAdds runs even if a nested call throws something other than
		// the exceptions the inner blocks catch.
		try {
		setup.trackAdds();
		
		// CREATE PATRON
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron);	
			
		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		UDAppPrimaryKeyRequestVO_v3 bibIDs = new UDAppPrimaryKeyRequestVO_v3();

		String userGUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
		// missing location ID should trigger a bad request
		try {
			// A null location ID is expected to fail parameter validation with InvalidParameter.
			// The request body is an empty key list, since the location check is meant to reject
			// the call before the keys matter.
			UniversalDiscoveryServiceTestHelper.retrieveDocumentIdsAndTitleStatus(bibIDs, null, userGUID, TOKEN);
			// fail() throws a JUnit assertion error, which is an Error and not an Exception. So
			// the catch below does not swallow it, and a call that wrongly succeeds still fails
			// the test.
			fail("malformed locationID should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidParameter);
		}
		
		// malformed location ID should trigger a bad request
		try {
			// A location ID that is present but badly formed is also expected to fail with
			// InvalidParameter, the same code as a missing one.
			String locationID = UniversalDiscoverySpecs.malformedLocationID_TEST_ONLY();
			UniversalDiscoveryServiceTestHelper.retrieveDocumentIdsAndTitleStatus(bibIDs, locationID, userGUID, TOKEN);
			fail("malformed userGuid should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidParameter);
		}
		
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testRetrieveDocumentIdsAndTitleStatus_All_3_Status() throws Exception {
		// Declared outside the try so the finally block can remove the circulation type after
		// removeAdds, because that type is created directly rather than through setup.
		Long CIRC_TYPE_HIDDEN = null;
		try {
		setup.trackAdds();
		
		// GET SITE
		Long siteID = setup.getSiteID();

		// CREATE PATRON WITHOUT PERMISSION TO VIEW HIDDEN MATERIALS
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron, siteID);
		// Taking this permission away from the patron's role is what makes the copy with the
		// hidden circulation type come back as HIDDEN_FROM_USER instead of SUCCESS.
		setup.removePermission(patron.getRoleID(), Permission.CAT_SHOW_HIDDEN_MATERIALS);

		CIRC_TYPE_HIDDEN = TestCircType.addCircType(siteID, "hidden", true);
		// Creates two bib-and-copy records. Only bib[0] gets the hidden circulation type, so the
		// two bibs plus one missing ID cover all three statuses.
		TestBibAndCopy[] bib = TestBibAndCopy.createArray(2);
		bib[0].setCircTypeID(CIRC_TYPE_HIDDEN);
		setup.add(bib, siteID);

		// CREATE INPUT NEEDED FOR THIS TEST
		String locationID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteID);
		String userGUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);

		// The returned list follows the order of the array passed in, so index 0 belongs to bib[0]
		// and index 1 to bib[1]. The assertions below rely on this order.
		List<String> DOCUMENT_IDS = UniversalDiscoverySpecs.documentIDsForBibs_TEST_ONLY(setup.getConnection(), new TestBib[] {
				bib[0].getTestBib(), bib[1].getTestBib() });
		// The test relies on bib ID 1 having no record, so that this key produces the
		// TITLE_NOT_FOUND entry.
		Long bibIDNotFound = 1L;
		List<String> bibids = Arrays.asList(bib[0].getBibID().toString(),
				bib[1].getBibID().toString(), bibIDNotFound.toString());
		UDAppPrimaryKeyRequestVO_v3 primaryKeys = new UDAppPrimaryKeyRequestVO_v3(bibids);

		// CALL DESTINY
		UDDocumentIdsAndTitleStatusVO_v10 result = UniversalDiscoveryServiceTestHelper.retrieveDocumentIdsAndTitleStatus(primaryKeys,
				locationID, userGUID, TOKEN);

		// CHECK FOR CONCEPTUAL CORRECTNESS
		assertNotNull("result", result);

		Map<String, UDTitleStatusVO_v10> resultMap = result.getResults();
		// Every requested key, found or not, gets its own entry. Three IDs are sent, so exactly
		// three results are expected.
		assertEquals("should have 3 records, one for each status", 3, resultMap.size());

		// VALIDATE RESULTS ARE KEYED BY THE BIB IDS PASSED IN
		String bibIDKey_hidden = bib[0].getBibID().toString();
		String bibIDKey_success = bib[1].getBibID().toString();
		String bibIDKey_notFound = bibIDNotFound.toString();
		assertTrue("bibID hidden string", resultMap.containsKey(bibIDKey_hidden));
		assertTrue("bibID success string", resultMap.containsKey(bibIDKey_success));
		assertTrue("bibID not found string", resultMap.containsKey(bibIDKey_notFound));

		// VALIDATE EACH RECORD RETURNED
		UDTitleStatusVO_v10 udts = resultMap.get(bibIDKey_success);
		assertEquals("documentID", DOCUMENT_IDS.get(1), udts.getDocumentId());

		assertEquals("status", UDTitleRetrievalStatus_v10.SUCCESS, udts.getStatus());
		
		udts = resultMap.get(bibIDKey_hidden);
		assertEquals("documentID", DOCUMENT_IDS.get(0), udts.getDocumentId());
		assertEquals("status", UDTitleRetrievalStatus_v10.HIDDEN_FROM_USER, udts.getStatus());
		
		udts = resultMap.get(bibIDKey_notFound);
		// A key with no matching bib still gets an entry in the map, but its document ID is null
		// and only its status tells the caller why.
		assertNull("documentID should be null, doesn't exist", udts.getDocumentId());
		assertEquals("status", UDTitleRetrievalStatus_v10.TITLE_NOT_FOUND, udts.getStatus());

		} finally {
			setup.removeAdds();
			TestCircType.removeCircType(CIRC_TYPE_HIDDEN);
		}
	}
	// ============================================================================
	// ================= getThirdPartyLaunchUrl_v11() ===========================
	// ============================================================================

	public void testGetThirdPartyLaunchUrl_v11_LocationNotFound() throws Exception {
		try {
		setup.trackAdds();
		
		// CREATE PATRON
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron);	
			
		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
		String TOKEN = "VALID_TOKEN";

		try {
			// The location is checked before the app ID and the two other optional arguments, so
			// passing null for them still leads to InvalidLocation rather than a parameter error.
			UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, USER_GUID, null, null, null, TOKEN);
			fail("Location not found should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidLocation);
		}
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testGetThirdPartyLaunchUrl_v11_MalformedLocation() throws Exception {
		try {
		setup.trackAdds();

		// CREATE PATRON
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron);
		
		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
		String TOKEN = "VALID_TOKEN";

		// a malformed location id should trigger a bad parameter exception
		try {
			UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, USER_GUID, null, null, null, TOKEN);
			fail("Malformed location should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidParameter);
		}
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testGetThirdPartyLaunchUrl_v11_MalformedUser() throws Exception {
		try {
		setup.trackAdds();

		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		// A malformed user GUID is reported as InvalidUser, unlike a malformed location, which is
		// reported as InvalidParameter.
		String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
		String TOKEN = "VALID_TOKEN";

		// a malformed user GUID should trigger an invalid user exception
		try {
			UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, USER_GUID, null, null, null, TOKEN);
			fail("Malformed user should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidUser);
		}
		} finally {
			setup.removeAdds();
		}
	}
	public void testGetThirdPartyLaunchUrl_v11_UserNotFound() throws Exception {
		try {
		setup.trackAdds();

		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		String TOKEN = "VALID_TOKEN";

		try {
			// A fixed literal that is expected to match no patron, which the service must report
			// as InvalidUser.
			UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", null, null, null, TOKEN);
			fail("User not found should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidUser);
		}
		} finally {
			setup.removeAdds();
		}
	}
	
	/**
	 * Builds a full working context: a librarian set as supervisor of a site that has the vendor
	 * flag on, a patron role with search and renew permissions, a patron at that site, and a
	 * stubbed vendor response. With all of that in place, the token is the only thing that changes
	 * between the failing call and the succeeding one.
	 */
	public void testGetThirdPartyLaunchUrl_v11_TokenHandling() throws Exception {
		try {
		setup.trackAdds();

		// VENDOR SETUP
		String APPID = ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID();

		// LIBRARIAN SETUP
		TestPatron librarian = TestPatron.getInstance();
		// A random login name keeps this librarian from sharing a fixed name with other patrons
		// the tests create.
		librarian.setLoginName(RandomHelper.getLoginname());
		setup.add(librarian);

		TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
		librarySite.setUseBiblionasium(true);
		librarySite.setBiblionasiumSupervisor(librarian.getPatronID());
		setup.add(librarySite);

		// PATRON SETUP
		TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
		role.addPermission(Permission.CAT_UD_SEARCH);
		role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
		setup.add(role, librarySite);

		TestPatron patron = TestPatron.getInstance();
		patron.setRole(role);
		setup.add(patron, librarySite);

		// SET UP VENDOR RESPONSE
		TestUniversalDiscovery tud = TestUniversalDiscovery.getInstance();
		// Registers the URL the stubbed vendor returns for this app ID. The successful call below
		// must hand back exactly this string.
		tud.addVendorResponse(APPID, "http://test.com");
		setup.add(tud, librarySite);

		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);

		try {
			// Identical to the successful call below except for the token, so the InvalidAASPToken
			// error can only come from token validation.
			UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, USER_GUID, APPID, null, null, "INVALID_TOKEN");
			fail("expected invalid token to throw an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidAASPToken);
		}

		String result = UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, USER_GUID, APPID, null, null, "VALID_TOKEN");
		assertEquals("renewal message", "http://test.com", result);

		} finally {
			setup.removeAdds();
		}
	}

	public void testGetThirdPartyLaunchUrl_v11_ReturnsURL() throws Exception {
		RegistrationInfo oldInfo = null;
		
		try {
		setup.trackAdds();
		
		// SETUP LIBRARIAN
		TestPatron librarian = TestPatron.getInstance();
		librarian.setLoginName(RandomHelper.getLoginname());
		setup.add(librarian);

		TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
		librarySite.setUseBiblionasium(true);
		librarySite.setBiblionasiumSupervisor(librarian.getPatronID());
		setup.add(librarySite);

		// SETUP PATRON
		TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
		role.addPermission(Permission.CAT_UD_SEARCH);
		role.addPermission(Permission.CIRC_RENEW_OWN_ITEMS);
		setup.add(role, librarySite);

		TestPatron patron = TestPatron.getInstance();
		patron.setRole(role);
		// This patron gets a fixed login name, while the librarian gets a random one.
		patron.setLoginName("patron");
		setup.add(patron, librarySite);

		// VENDOR SETUP
		String APPID = ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID();

		// SET UP VENDOR RESPONSE
		TestUniversalDiscovery tud = TestUniversalDiscovery.getInstance();
		tud.addVendorResponse(APPID, "http://test.com");
		setup.add(tud, librarySite);

		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
		String TOKEN = "VALID_TOKEN";
		// The returned URL should be the one registered through tud for APPID, which shows the
		// service passes the vendor's response through unchanged.
		String url = UniversalDiscoveryServiceTestHelper.getThirdPartyLaunchUrl_v11(LOCATION_ID, USER_GUID, APPID, null, null, TOKEN);

		assertEquals("URL", "http://test.com", url);
		} finally {
			if(oldInfo != null) {
				AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
			}
			setup.removeAdds();
		}
	}
	// ============================================================================
	// ================= searchByISBN_v11() =====================================
	// ============================================================================

	public void testSearchByISBN_v11_LocationNotFound() throws Exception {
		try {
		setup.trackAdds();
		
		// CREATE PATRON
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron);	
			
		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
		String TOKEN = "VALID_TOKEN";

		// An empty ID list is enough here, because the location lookup is expected to fail before
		// any search takes place.
		UDIdListVO ids = new UDIdListVO();
		try {
			UniversalDiscoveryServiceTestHelper.searchByISBN_v11(ids, LOCATION_ID, USER_GUID, TOKEN);
			fail("Location not found should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidLocation);
		}
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testSearchByISBN_v11_MalformedLocation() throws Exception {
		try {
		setup.trackAdds();

		// CREATE PATRON
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron);
		
		// CREATE ONLY INPUT NEEDED FOR THIS TEST
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
		String TOKEN = "VALID_TOKEN";

		UDIdListVO ids = new UDIdListVO();

		// a malformed location id should trigger a bad parameter exception
		try {
			UniversalDiscoveryServiceTestHelper.searchByISBN_v11(ids, LOCATION_ID, USER_GUID, TOKEN);
			fail("Malformed location should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidParameter);
		}
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testSearchByISBN_v11_TokenHandling() throws Exception {
		try {
		setup.trackAdds();
		
		TestPatron librarian = TestPatron.getInstance();
		librarian.setLoginName(RandomHelper.getLoginname());
		setup.add(librarian);
		
		TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
		librarySite.setUseBiblionasium(true);
		librarySite.setBiblionasiumSupervisor(librarian.getPatronID());
		setup.add(librarySite);
			
		TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
		role.addPermission(Permission.CAT_UD_SEARCH);
		setup.add(role, librarySite);
		
		TestPatron patron = TestPatron.getInstance();
		patron.setRole(role);
		setup.add(patron, librarySite);
		
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
		UDIdListVO ids = new UDIdListVO();
		
	
		// an invalid token should be rejected and a valid one accepted
		try {
			// The user GUID is null in both calls. The test isolates the token check and expects
			// the invalid token to be rejected with InvalidAASPToken.
			UniversalDiscoveryServiceTestHelper.searchByISBN_v11(ids, LOCATION_ID, null, "INVALID_TOKEN");
			fail("expected invalid token to throw an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, InvalidAASPToken);
		}
		
		// No assertion follows this call. The test passes as long as the valid token is accepted
		// and no exception propagates.
		UniversalDiscoveryServiceTestHelper.searchByISBN_v11(ids, LOCATION_ID, null, "VALID_TOKEN");
		
		} finally {
			setup.removeAdds();
		}
	}
	
	public void testSearchByISBN_v11_EmptyISBNList() throws Exception {
		try {
		setup.trackAdds();
		
		TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
		librarySite.setUseBiblionasium(true);
		// The patron is added without passing this site, so it lands wherever setup.add places
		// patrons by default. Only the location ID comes from librarySite.
		setup.add(librarySite);
		
		TestPatron patron = TestPatron.getInstance();
		setup.add(patron);
		
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
		String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
		String TOKEN = "VALID_TOKEN";

		UDIdListVO ids = new UDIdListVO();
		UDProviderResponse<UDIsbnSearchResultVO_v11> results = UniversalDiscoveryServiceTestHelper.searchByISBN_v11(ids, LOCATION_ID, USER_GUID, TOKEN);

		// An empty ISBN list must produce a response with an empty list of results, not an error.
		assertEquals("Result list should be empty", 0, results.getUdIdListVOs().size());
		} finally {
			setup.removeAdds();
		}
	}
	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_AudiobookDigital() throws Exception {
		// Calls the mapping directly on a new UniversalDiscoveryService9 instance. No fixture data
		// is added, so there is no trackAdds/removeAdds pair.
		UniversalDiscoveryService udService = new UniversalDiscoveryService9();
		// The assertion message says an audiobook keyword should override the bib type and
		// subtype. With a material type of 16, a sub-type of 161, a keyword material type of -1
		// and a null keyword sub-type, the expected result is GENERIC_AUDIO_BOOK_V4.
		assertEquals("'audiobook' should override bib type and subtype",
				UDMaterialType.GENERIC_AUDIO_BOOK_V4, udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
										16, // Destiny Material Type
										Long.valueOf(161L), // Destiny Sub Material Type ID
										-1, // Keyword Material Type
										null)); // Keyword Sub Material Type ID
	}
	// ============================================================================
	// ================= TEST RUNNER ============================================
	// ============================================================================

	public static void main(String[] args) {
		// Set before the runner starts, so the test framework sees this system property for the
		// whole run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");

		String testCaseName[] = new String[] { UniversalDiscoveryService11Test.class.getName() };
		// Logging is configured before the runner starts so output from test setup is captured.
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		// The system property test_type is read here, but after this point only whether it is
		// non-null is checked.
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		// newSuite was just created empty, so countTestCases() is 0 and this branch always runs.
		// The methods to run come from getSpecificTestMethods.
		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryService11Test.class);
		}

		// The suite is wrapped in the fixture and also stored in the static field. The runner
		// therefore runs every test inside this fixture, and the test methods reach it through
		// setup.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}
}
