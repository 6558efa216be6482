package com.lanvalix.fsc.destiny.client.rest.ud;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.ITestSite;
import com.lanvalix.fsc.destiny.util.PatronDataTestObject;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.DocumentReference;
import com.lanvalix.fsc.howk.provider.api.LoginCredentialsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderQueryVO;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UDSearchResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.OneSearchRole;
import com.lanvalix.fsc.howk.provider.api.enums.SearchType;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;
import java.util.List;

/**
 * Tests for the Universal Discovery REST API,
 * see {@link UniversalDiscoveryService}
 *
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

	public static final String TEST_ALL_TEST_TYPE = "UNIT";
	public static final String TEST_MODE = "DISTRICT";

	/** my setup */
	private static UniversalDiscoveryServiceTestSetup setup = null;

	public UniversalDiscoveryServiceTest(String testName) {
		super(testName);
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase#setUp()
	 */
	@Override
	public void setUp() throws Exception {
		super.setUp();
		// Set after super.setUp() so every call made during the test runs under this application
		// identity.
		ApplicationIdentity.setMyIdentity("destiny_test", "0.0", "eng");
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase#tearDown()
	 */
	@Override
	public void tearDown() throws Exception {
		// The AASP mocks are static settings on the factory, so each is cleared here; one left set
		// would carry into the next test.
		AaspClientFactory.setMockApplicationInterface(null);
		AaspClientFactory.setMockLti1Interface(null);
		AaspClientFactory.setMockOAuth2Interface(null);
		// Reset before super.tearDown() so the next test starts from the default helper
		// configuration.
		UniversalDiscoveryServiceTestHelper.resetConfiguration();
		super.tearDown();
	}
	
	/**
	 * Set whether guests can search for resources in all sites from in UD.
	 * 
	 * @param testSite the test site where the guest should do the search
	 * @param canSearchAllSites true if guested can search all sites with UD,
	 *   tflase otherwise
	 * 
	 * @throws Exception
	 */
	private void setGuestCanSearchAllSitesForUniversalDiscovery(ITestSite testSite, boolean canSearchAllSites) throws Exception {
		// This changes the guest role of the given site, so it affects every guest search on that
		// site, not just one call.
		Long guestRoleID = setup.getGuestRoleID(testSite.getSiteID());
		if (canSearchAllSites) {
			setup.addPermissionToRole(guestRoleID, Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
		} else {
			setup.removePermission(guestRoleID, Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
		}
	}
	
	/**
	 * Test the API versioning
	 */
	public void testVersioning() throws Exception {
		
		// WARNING: Tests that verify API versioning call methods that are *NOT* part
		// of the API, and it is possible that those methods may be removed in the 
		// future.  This should no necessarily cause the "versioning" test to fail.
		
		try {
			// track our adds
			setup.trackAdds();
			
			// create a bib and make it searchable (which will seed the doc collection)
			TestBib bib = TestBib.getInstance();
			// The bib must be added before the location ID, document ID and query are built from
			// it, or the search has nothing to return.
			setup.add(bib);

			// get the location ID (which doesn't really matter because all we are
			// mocking the "search" method)
			String LOCATION_ID =
				UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			
			// get the document ID
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);

			// define our token (which we should be stable, but doesn't really matter)
			String TOKEN = "VALID_TOKEN";
			
			// create a query
			ProviderQueryVO queryVO =
				new ProviderQueryVO(
					SearchType.ALL, bib.getTitle());
			
			// get results for guest using version 1
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.simulateSpecificSearchVersion_VERSION_TESTING_ONLY(1, queryVO, 
				"guest", LOCATION_ID, TOKEN);
			assertNotNull("result", result);
			List<DocumentReference> docRefList = result.getDocumentReferences();
			assertNotNull("docRefList", docRefList);
			// Exactly one hit is expected, so the search by this bib's title must match no other
			// document.
			assertEquals("number of documents", 1, docRefList.size());
			DocumentReference ref = docRefList.get(0);
			assertEquals("document ID", DOCUMENT_ID, ref.getDocumentID());

			// get results for guest using version 2
			result = UniversalDiscoveryServiceTestHelper.simulateSpecificSearchVersion_VERSION_TESTING_ONLY(2, queryVO, 
				"guest", LOCATION_ID, TOKEN);
			docRefList = result.getDocumentReferences();
			assertNotNull("docRefList", docRefList);
			assertEquals("number of documents", 1, docRefList.size());
			ref = docRefList.get(0);
			assertEquals("document ID", DOCUMENT_ID, ref.getDocumentID());

			// assert that exception thrown when calling non-existant API in an
			// interface
			try {
				// call pseudo-fake API
				UniversalDiscoveryServiceTestHelper.doProofOfConcept_VERSION_TESTING_ONLY(2, "guest", LOCATION_ID, TOKEN);
				// fail() raises an assertion error, which is not an Exception, so the catch below
				// does not trap it and the test still fails.
				fail("calling non-existant API in interface should have thrown exception");
			}  catch (Exception ex) {
				// Compared word for word, so any change to the message wording in the version
				// lookup breaks this test.
				assertEquals("exception message",
					"No API 'proofOfConcept' found in version 2", ex.getMessage());
			}

			// get changed results for guest using version 999
			result = UniversalDiscoveryServiceTestHelper.simulateSpecificSearchVersion_VERSION_TESTING_ONLY(999, queryVO, "guest",
				LOCATION_ID, TOKEN);
			assertNotNull("result", result);
			docRefList = result.getDocumentReferences();
			assertNotNull("docRefList", docRefList);
			assertEquals("number of documents", 1, docRefList.size());
			ref = docRefList.get(0);
			// Version 999 returns a made-up ID instead of a real document, e.g. location "L1" and
			// token "VALID_TOKEN" give "search_guest_L1_VALID_TOKEN".
			assertEquals("document ID", 
				"search_guest"+"_"+
				LOCATION_ID+"_"+
				TOKEN,
				ref.getDocumentID());

			// now call "proofOfConcept" method for highest version
			result = UniversalDiscoveryServiceTestHelper.doProofOfConcept_VERSION_TESTING_ONLY(999, "guest", LOCATION_ID,
				TOKEN);
			assertNotNull("result", result);
			docRefList = result.getDocumentReferences();
			assertNotNull("docRefList", docRefList);
			assertEquals("number of documents", 1, docRefList.size());
			ref = docRefList.get(0);
			// Same pattern with a "proof_of_concept_" prefix, showing the call missing from
			// version 2 is reached in version 999.
			assertEquals("document ID", 
				"proof_of_concept_guest"+"_"+
				LOCATION_ID+"_"+
				TOKEN,
				ref.getDocumentID());
			
		} finally {
			// cleanup
			setup.removeAdds();
		}		
		
	}
		
	/**
	 * Test destinySearchTypeForUniversalDiscoverySearchType()
	 */
	public void testDestinySearchTypeForUniversalDiscoverySearchType() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		
		assertEquals("title search type", UniversalDiscoverySpecs.SearchType.TITLE,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.TITLE.getId()));
		assertEquals("author search type", UniversalDiscoverySpecs.SearchType.AUTHOR,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.AUTHOR.getId()));
		assertEquals("subject search type", UniversalDiscoverySpecs.SearchType.SUBJECT,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.SUBJECT.getId()));
		assertEquals("series search type", UniversalDiscoverySpecs.SearchType.SERIES,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.SERIES.getId()));
		assertEquals("notes search type", UniversalDiscoverySpecs.SearchType.NOTES,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.NOTES.getId()));
		assertEquals("ISBN search type", UniversalDiscoverySpecs.SearchType.ISBN,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.ISBN.getId()));
		assertEquals("all search type", UniversalDiscoverySpecs.SearchType.ALL,
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				SearchType.ALL.getId()));
		// Any ID with no mapping, negative or large, must fall back to ALL rather than throw.
		assertEquals("unknown search type maps to all", UniversalDiscoverySpecs.SearchType.ALL, 
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				-9383));
		assertEquals("unknown search type maps to all", UniversalDiscoverySpecs.SearchType.ALL, 
			udService.destinySearchTypeForUniversalDiscoverySearchType(
				60933));
		// Unlike unknown IDs, this type maps to its own value, so each new search type needs its
		// own mapping or it silently becomes ALL.
		assertEquals("material type search type", UniversalDiscoverySpecs.SearchType.EBOOKS_RIBBON_V2,
				udService.destinySearchTypeForUniversalDiscoverySearchType(
					SearchType.EBOOKS_RIBBON_V2.getId()));
	}	
	
	/**
	 * Test launchUDParams() token handling
	 */
	public void testLaunchUDParams_TokenHandling() throws Exception {		
		try {
			// track our adds
			setup.trackAdds();

			// create a patron and make them searchable
			TestPatron patron = TestPatron.getInstance();
			// The patron is added before its user GUID is looked up, because the GUID comes from
			// the stored patron.
			setup.add(patron);
			
			// get the location ID
			String LOCATION_ID =
				UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		
			// get the user GUID
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);	
	
			// define the right token
			String TOKEN = "VALID_TOKEN";
			
			// call launchUDParams() with the right token, we should not get an exception
			UDLaunchParams result = 
				UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, USER_GUID, TOKEN);
			assertNotNull("result", result);
			assertEquals("first name", patron.getFirstName(), result.getFirstName());
			assertEquals("last name", patron.getLastName(), result.getLastName());

			// define the wrong, invalid token
			String INVALID_TOKEN = "INVALID_TOKEN";
			
			// call launchUDParams() with the wrong parameters, we should
			// get an exception
			try {
				// Only the token differs from the call above, so the failure can only come from
				// token checking.
				UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, USER_GUID, INVALID_TOKEN);
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, 
					UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
				
		} finally {
			// cleanup
			setup.removeAdds();
		}		
	}
	
	/**
	 * Test launchUDParams() CAT_UD_SEARCH permission for Patron users;
	 * actually the same as testValidateUser_Patron().
	 */
	public void testLaunchUDParams_Patron() throws Exception {
		// Each public test is one mode and user-type pair; both modes must give the same result
		// for the same user.
		impl_testLaunchUDParams(
			IMPL_LAUNCH_PARAMS_MODE_NORMAL,
			USER_TYPE_PATRON);
	}
	
	/**
	 * Test validateUser() CAT_UD_SEARCH permission for Patron users;
	 * actually the same as testLaunchUDParams_Patron().
	 */	
	public void testValidateUser_Patron() throws Exception {
		impl_testLaunchUDParams(
			IMPL_LAUNCH_PARAMS_MODE_VALIDATE_USER,
			USER_TYPE_PATRON);
	}
		
	/**
	 * Test launchUDParams() CAT_UD_SEARCH permission for District users;
	 * actually the same as testValidateUser_DistrictUser().
	 */
	public void testLaunchUDParams_DistrictUser() throws Exception {
		impl_testLaunchUDParams(
			IMPL_LAUNCH_PARAMS_MODE_NORMAL,
			USER_TYPE_DISTRICT_USER);
	}
		
	/**
	 * Test validateUser() CAT_UD_SEARCH permission for District users;
	 * actually the same as testLaunchUDParams_DistrictUser().
	 */	
	public void testValidateUser_DistrictUser() throws Exception {
		impl_testLaunchUDParams(
			IMPL_LAUNCH_PARAMS_MODE_VALIDATE_USER,
			USER_TYPE_DISTRICT_USER);
	}
		
	/**
	 * Test launchUDParams() CAT_UD_SEARCH permission for Destiny Administrator users;
	 * actually the same as testValidateUser_DestinyAdmin().
	 */
	public void testLaunchUDParams_DestinyAdmin() throws Exception {
		impl_testLaunchUDParams(
			IMPL_LAUNCH_PARAMS_MODE_NORMAL,
			USER_TYPE_DESTINY_ADMIN);
	}
		
	/**
	 * Test validateUser() CAT_UD_SEARCH permission for Destiny Administrator users;
	 * actually the same as testLaunchUDParams_DestinyAdmin().
	 */	
	public void testValidateUser_DestinyAdmin() throws Exception {
		impl_testLaunchUDParams(
			IMPL_LAUNCH_PARAMS_MODE_VALIDATE_USER,
			USER_TYPE_DESTINY_ADMIN);
	}
		
	private static final int USER_TYPE_GUEST = 0;
	private static final int USER_TYPE_PATRON = 1;
	private static final int USER_TYPE_DISTRICT_USER = 2;
	private static final int USER_TYPE_DESTINY_ADMIN = 3;

	private static final int IMPL_LAUNCH_PARAMS_MODE_NORMAL = 0;
	private static final int IMPL_LAUNCH_PARAMS_MODE_VALIDATE_USER = 1;

	/**
	 * Implementation of testLaunchUDParams_* methods.
	 * 
	 * @param implLaunchParamsMode - a IMPL_LAUNCH_PARAMS_MODE_* constant
	 * @param implLaunchParamsUserType - a USER_TYPE_* constant
	 */
	private void impl_testLaunchUDParams(
		int implLaunchParamsMode,
		int implLaunchParamsUserType
	) throws Exception {
		
		try {
			// track our adds for Dynamic tear down
			setup.trackAdds();

			//
			// Setup 
			//
			
			// You Library site
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			// These site defaults are checked first because the final assertions expect every
			// reading and interest level display flag to be false; if a default changes, the
			// failure shows up here.
			setup.add(librarySite);
			// Ensure the levels are disabled for reading level and interest level
			assertFalse("Reading Level / Interest Level", librarySite.isAllowReadingLevelAndInterestLevelSearches());
			assertNull("Accelerated Reader", librarySite.getUseAcceleratedReader());
			assertNull("Reading Counts", librarySite.getUseReadingCounts());
			assertNull("Lexile", librarySite.getUseLexile());
			assertFalse("Fountas", librarySite.isUseFountasAndPinnell());			

			// A Role, Patron Type, Patron, and a District User
			TestRole role = null;
			TestPatronType patronType = null;
			TestPatron patron = null;
			TestDistrictUser districtUser = null;
			
			// 	Only Patrons use roles and types.
			if (implLaunchParamsUserType == USER_TYPE_PATRON) {
				// The Patron Role, with the UD search and curriculum tag permissions
				role = TestRole.getInstance(Permission.PATRON_ROLE);
				// Without these two permissions the patron could not search, and
				// isShowCurriculumTags() below would not be true.
				role.addPermission(Permission.CAT_UD_SEARCH);
				role.addPermission(Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
				setup.add(role, librarySite);
				
				// The Patron Type
				patronType = TestPatronType.getInstance();
				setup.add(patronType, librarySite);
				
				// create the Patron
				patron = TestPatron.getInstance();
				patron.setRole(role);
				patron.setPatronType(patronType);
				setup.add(patron, librarySite);
			}
			
			// The DistrictUser
			if (implLaunchParamsUserType == USER_TYPE_DISTRICT_USER) {
				// create DistrictUserAdmin
				districtUser = TestDistrictUser.getInstance();
				// Site access plus the admin role give the district-wide scope key expected below.
				districtUser.setAllowSiteAccess(true);
				districtUser.setRoleID(setup.getAdminRoleID());
				
				setup.add(districtUser);
			}
			
			// Ensure that all Guest accounts can't do the Universal Discovery Seach
			Long librarySiteGuestRoleID = setup.getGuestRoleID(librarySite);
			// The guest role loses both permissions so that isGuestCanSearch() is false and the
			// result reflects only the account's own permissions.
			setup.removePermission(librarySiteGuestRoleID, Permission.CAT_UD_SEARCH);
			setup.removePermission(librarySiteGuestRoleID, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
			
			//
			// Invoke implementation under test
			//
			
			// get the location ID
			String LOCATION_ID =
				UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);

			// define our token (which we should be stable, but doesn't really matter)
			String TOKEN = "VALID_TOKEN";
			
			// Get the Site GUID which should be part of the Scope Key
			String SITE_GUID = UniversalDiscoveryServiceTestHelper.siteGUIDForSite(librarySite);
			
			// Get the relevant UserGUIDs/Usernames/Passwords/expected Scope Key
			String USER_GUID = null;
			String username = null;
			String password = null;
			String expectedScopeKey = null;
			// Both modes reach the same assertions: one logs in with username and password, the
			// other passes the user GUID directly.
			switch (implLaunchParamsUserType) {
				case USER_TYPE_PATRON:
					// Patron - their own site 
					USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
					username = patron.getLoginName();
					password = patron.getPassword();
					// only their site and no local hiddens
					expectedScopeKey = SITE_GUID + "_LocalHiddensNO";
					break;
					
				case USER_TYPE_DISTRICT_USER:
					// District User - breadth of all sites
					USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(districtUser);
					username = districtUser.getLoginName();
					password = districtUser.getPassword();
					// All sites, local hiddens but no offsite hiddens
					expectedScopeKey = "District_LocalHiddensYES_OffsiteHiddensNO";
					break;
					
				case USER_TYPE_DESTINY_ADMIN:
					// Destiny Administrator - all sites, local and offsite hiddens
					USER_GUID = "destinyadministrator";
					PatronDataTestObject destinyAdmin = UniversalDiscoveryServiceTestSetup.getDestinyAdmin();
					username = destinyAdmin.getLoginName();
					password = destinyAdmin.getPassword();
					expectedScopeKey = "District_LocalHiddensYES_OffsiteHiddensYES";
					break;				
			}
					
			// call the implementation under test, based on the implementation being tested
			UDLaunchParams result = null;
			if (implLaunchParamsMode == IMPL_LAUNCH_PARAMS_MODE_VALIDATE_USER) {
				// Get a LoginCredentialsVO from the username and password
				LoginCredentialsVO loginCredentialsVO = new LoginCredentialsVO(
					username,
					password
				);
				// validateUser must return the same launch parameters as launchUDParams for the
				// same user.
				result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginCredentialsVO, TOKEN);
				
			} else {
				// implLaunchParamsMode == IMPL_LAUNCH_PARAMS_MODE_NORMAL
				result = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, USER_GUID, TOKEN);
				
			}
					
			//
			// Assert result of implementation under test
			//

			// Assert the basic things like:
			// LOCATION_ID, USER_GUID, and CAN_EXIT_UD are correct
			assertNotNull("result", result);
			assertEquals("location ID", LOCATION_ID, result.getLocationID());
			assertEquals("user GUID", USER_GUID, result.getUserGuid());
			assertEquals("user type", UDLaunchParams.UserType.Account, result.getUserType());
			// Only account users, not guests, are expected to be able to exit.
			assertTrue("can exit", result.isCanExitUD());
			
			// Do the basic: guest can not search, true show the curriculum tags and get the locale correct
			assertFalse("guest can search", result.isGuestCanSearch());
			assertTrue("show curriculum tags", result.isShowCurriculumTags());		
			// The exact string, including the trailing comma and space, must match.
			assertEquals("locale", "en,US, ", result.getDestinyLocale_v2()); // default in test environment

			// Assert that the correct Scope Key is returned based on the User Type
			assertEquals("scope key", expectedScopeKey, result.getScopeKey_v2());

			// Assert the Patron / District User / Destiny Administrator specific properties:
			// 	Username, First Name, Last Name, Patron Type
			switch (implLaunchParamsUserType) {
				case USER_TYPE_PATRON :
					assertEquals("login ID", patron.getLoginID(), result.getUsername());
					assertEquals("first name", patron.getFirstName(), result.getFirstName());
					assertEquals("last name", patron.getLastName(), result.getLastName());
					assertEquals("patron type description", 
						patronType.getPatronTypeDescription(), result.getPatronType());
					// Patrons are STUDENT; district users and the administrator are STAFF.
					assertEquals("one search identity", OneSearchRole.STUDENT, result.getOneSearchRole());
					break;
				case USER_TYPE_DISTRICT_USER :
					assertEquals("login ID", districtUser.getLoginID(), result.getUsername());
					// Only patrons carry names here; the other two accounts return null names and
					// a fixed patron type label.
					assertNull("first name", result.getFirstName());
					assertNull("last name", result.getLastName());
					assertEquals("patron type description", "District User", result.getPatronType());
					assertEquals("one search identity", OneSearchRole.STAFF, result.getOneSearchRole());
					break;
				case USER_TYPE_DESTINY_ADMIN:
					assertEquals("login ID", UniversalDiscoveryServiceTestSetup.getDestinyAdmin().getLoginName(),
						result.getUsername());
					assertNull("first name", result.getFirstName());
					assertNull("last name", result.getLastName());
					assertEquals("patron type description", "Destiny Administrator", result.getPatronType());
					assertEquals("one search identity", OneSearchRole.STAFF, result.getOneSearchRole());
					break;
			}

			// Light Assertion: The defaults are good enough for the Reading Level / Interest Levels
			//	Accelerated Reader, Reading Counts, Lexile, and Fountas levels
			assertFalse("can display RL and IL", result.isCanDisplayRLandIL_v8());
			assertFalse("can display AR", result.isCanDisplayAR_v8());
			assertFalse("can display RC", result.isCanDisplayRC_v8());
			assertFalse("can display Lexile", result.isCanDisplayLexile_v8());
			assertFalse("can display Fountas", result.isCanDisplayFountas_v8());
			
		} finally {
			// cleanup
			setup.removeAdds();
		}		
	}

	
	/**
	 * Test launchUDParams() locationID error handling -- malformed location
	 */
	public void testLaunchUDParams_MalformedLocation() throws Exception {		
		try {
			// track our adds
			setup.trackAdds();

			// get a malformed location ID
			String LOCATION_ID =
				UniversalDiscoveryServiceTestHelper.malformedLocationID();
		
			// the user GUID doesn't matter here, so we just pass the guest user GUID
			String USER_GUID = "guest";
	
			// the token doesn't matter here, so we just pass a valid token
			String TOKEN = "VALID_TOKEN";
			
			// call launchUDParams() with the malformed location ID,
			// we should get an exception
			try {
				// A malformed ID must fail with InvalidParameter, while a well-formed but unknown
				// ID fails with InvalidLocation; the two tests keep those cases apart.
				UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, USER_GUID, TOKEN);
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				// assert the error code is InvalidParameter
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
				
		} finally {
			// cleanup
			setup.removeAdds();
		}		
	}

	/**
	 * Test launchUDParams() locationID error handling -- location not found
	 */
	public void testLaunchUDParams_LocationNotFound() throws Exception {		
		try {
			// track our adds
			setup.trackAdds();

			// create a patron and make them searchable
			TestPatron patron = TestPatron.getInstance();
			// The patron is real, so the only thing wrong in the call is the location.
			setup.add(patron);
			
			// get a location ID that will never be found
			String LOCATION_ID =	UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
		
			// get the user GUID
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);	

			// define our token (which we should be stable, but doesn't really matter)
			String TOKEN = "VALID_TOKEN";
			
			// call launchUDParams() with a location that will never be found, we should get an exception
			try {
				UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, USER_GUID, TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				// assert the error code is InvalidLocation
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
				
		} finally {
			// cleanup
			setup.removeAdds();
		}		
	}

  /**
   * Test launchUDParams() handling of locationID with or without a context name prefix
   */
  public void testLaunchUDParams_HandlesLocationID_WithOrWithoutAContextPrefix() throws Exception {    
    String siteName = "";
    
    try {
      // track our adds
      setup.trackAdds();

      UDLaunchParams launchParams = new UDLaunchParams();
      
      Long siteID = setup.getSiteID();
      siteName = setup.getSiteName(siteID);
      
      // Get a location ID with a context prefix
      String LOCATION_ID_ORIGINAL_FORM = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
      
      // Get a location ID made up of the Site GUID only
      String LOCATION_ID_SITE_GUID_ONLY = UniversalDiscoveryServiceTestHelper.siteGUIDForSite(setup.getSite());
      
      String USER_GUID = "guest";
      
      String CONTEXT_NAME = UserContext.getMyContextName();
      
      String TOKEN = "VALID_TOKEN";
      
      // a location ID with a context name prefix should give back the original site
      try {
        launchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID_ORIGINAL_FORM, USER_GUID, TOKEN);
        // The assertion sits inside the try, but its failure is an assertion error, not an
        // Exception, so it is reported as a failure and not turned into the message below.
        assertEquals("We should get back the original site name", siteName, launchParams.getSiteName());
      }
      catch (Exception ex) {
        fail("Should not get an exception with location ID with prefix");
      }
      
      // a location ID built from the customer number and the Site GUID should give back the original site
      try {
        // The second form joins the context name to the bare site GUID; both forms must resolve to
        // the same site.
        launchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParamsWithCustomerNumberLocationID(CONTEXT_NAME, LOCATION_ID_SITE_GUID_ONLY, USER_GUID, TOKEN);
        assertEquals("We should get back the original site name", siteName, launchParams.getSiteName());
      }
      catch (Exception ex) {
        fail("Should not get an exception with location ID made up of a site GUID");
      }
    } finally {
      // cleanup
      setup.removeAdds();
    }
  }
}
