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
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.howk.provider.api.enums.AvailabilityStatus;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import java.sql.Connection;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.helpers.TestBibHelper;
import com.lanvalix.fsc.destiny.entity.helpers.TestCircHelper;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiAccessControl;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiMember;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiProvider;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestDcpiRecord;
import com.lanvalix.fsc.destiny.util.ITestBib;
import com.lanvalix.fsc.howk.provider.api.ProviderResultVO;
import com.lanvalix.fsc.howk.provider.api.UDDocumentListVO;
import com.lanvalix.fsc.howk.provider.api.UDMarcData;
import com.lanvalix.fsc.howk.provider.api.UDTitleDetails;
import java.util.Arrays;
import com.lanvalix.fsc.destiny.entity.UniversalDiscoveryMcFeelyVersionHelper;
import com.lanvalix.fsc.howk.provider.api.ProviderSiteDetailsVO;
import com.lanvalix.fsc.howk.provider.api.UDSiteMarcInfo;
import java.sql.Timestamp;
import java.util.ArrayList;
import com.lanvalix.fsc.destiny.entity.data.TestIntegratedLanvalixEBook;
import com.lanvalix.fsc.destiny.entity.data.TestQuiz;
import com.lanvalix.fsc.destiny.entity.helpers.TestCopyHelper;
import com.lanvalix.fsc.destiny.util.TestCopy;
import com.lanvalix.fsc.destiny.util.marc.BibMarc;
import com.lanvalix.fsc.destiny.util.marc.BibType;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.howk.provider.api.ProviderReadingProgramVO;
import com.lanvalix.fsc.howk.provider.api.enums.UDMaterialType;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumber;
import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.entity.data.TestLexile;
import com.lanvalix.fsc.destiny.entity.data.TestLexileExpiredSiteJoin;
import com.lanvalix.fsc.destiny.entity.ejb3.LexileData;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.howk.provider.api.LexileInfoVO_v3;
import com.lanvalix.fsc.destiny.entity.data.TestFountas;
import com.lanvalix.fsc.destiny.entity.data.TestFountasExpiredSiteJoin;
import com.lanvalix.fsc.howk.provider.api.enums.ProviderCopyStatusSpecs;
import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;
import com.lanvalix.fsc.howk.provider.api.Provider856Link;
import com.lanvalix.fsc.howk.provider.api.ProviderLocalCopyDetailsVO;
import com.lanvalix.fsc.destiny.entity.data.TestHoldILL;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestReserve;
import com.lanvalix.fsc.destiny.entity.data.TestSiteSpecificWebInfo;
import com.lanvalix.fsc.destiny.util.TestAwards;
import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.howk.provider.api.ProviderOffsiteCopyDetailsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.UDPermissions;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryDocumentReferenceRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderResultRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryFountasRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLexileRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderPermissionsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderReadingProgramRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderSiteDetailsRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryTitleDetailsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscovery856Record;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderLocalCopyRecord;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderOffsiteCopyRecord;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLaunchParamsVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryHoldVO;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.howk.provider.api.UDHoldResult;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import org.mockito.Mockito;
import com.lanvalix.fsc.destiny.util.TestBibAndCopies;
import com.lanvalix.fsc.destiny.entity.data.TestDigitalContentProvider;
import com.lanvalix.fsc.destiny.entity.data.TestThirdPartyVendorAcknowledgement;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestAaspClient;
import com.lanvalix.fss.aasp.api.data.SubscriptionStatusVO;
import com.lanvalix.fss.aasp.api.enums.InstanceType;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryServiceTestHelper.doLaunchUDParams;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite;
import static com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryServiceTestHelper.userGUIDForPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Role;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestRunner;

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

	public void testLaunchUDParams_PopulatesAllValues_Guest() throws Exception {
		try {
			setup.trackAdds();

			// Set up district flags
			final String DISTRICT_CUSTOMER_NUMBER = "1206579";  
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance();
			configDistrict.setCustomerNumber(DISTRICT_CUSTOMER_NUMBER);
			configDistrict.setAllowAwardWinners(false); // explicitly set a flag to false in order to enforce test.

			setup.add(configDistrict);

			// Set up details for a valid Lanvalix Shelf
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(101), false);
			setup.add(shelfContainer);

			// Set up details for a valid site
			final String SITE_CUSTOMER_NUMBER = "8675309";
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber(SITE_CUSTOMER_NUMBER);
			librarySite.setSiteShortName("bobo");
			// The site copies its Lanvalix Shelf fields from the shelf added above, so "lanvalix shelf
			// site ID" can be compared against the site's own value.
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			// Checked by "has titlepeek", and allowOneSearch by "has OneSearch".
			librarySite.setAllowTitlePeek(true);
			// The Guest role is still given CAT_WEB_PATH_EXPRESS_SEARCH below, yet "has WebPath" is
			// expected false. The site flag decides the subscription regardless of that role
			// permission.
			librarySite.setAllowWebpathExpressSearch(Boolean.FALSE);
			librarySite.setAllowOneSearch(true);

			setup.add(librarySite);

			// Set UD flags on the Guest role at the new site
			Long guestRoleID = setup.getGuestRoleID(librarySite);
			setup.addPermissionToRole(guestRoleID, Permission.CAT_GUEST_EXIT_UD);
			setup.addPermissionToRole(guestRoleID, Permission.CAT_UD_SEARCH);
			// Removing this permission is what makes "show curriculum tags" false. The exit and
			// search permissions map to "can exit UD" and "guest can search".
			setup.removePermission(guestRoleID, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
			setup.addPermissionToRole(guestRoleID, Permission.CAT_ONE_SEARCH);
			setup.addPermissionToRole(guestRoleID, Permission.CAT_WEB_PATH_EXPRESS_SEARCH);

			// The same value is the request's input and the expected location ID in the result.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
			final String SITE_GUID = UniversalDiscoveryServiceTestHelper.siteGUIDForSite(librarySite);
			UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");

			assertNotNull("result", result);
			assertEquals("location ID", LOCATION_ID, result.getLocationID());
			assertEquals("user GUID", "guest", result.getUserGuid());
			assertNull("first name", result.getFirstName());
			assertNull("last name", result.getLastName());
			assertNull("login ID", result.getUsername());
			assertNull("patron type description", result.getPatronType());
			assertEquals("one search identity", OneSearchRole.GUEST, result.getOneSearchRole());
			assertEquals("site customer number", SITE_CUSTOMER_NUMBER, result.getSiteCustomerNumber());
			assertEquals("district customer number", DISTRICT_CUSTOMER_NUMBER, result.getDistrictCustomerNumber());
			assertEquals("locale identifier", "en,US, ", result.getDestinyLocale_v2());
			assertEquals("site name", librarySite.getName(), result.getSiteName());
			assertFalse("has awards", result.isHasAwards());
			assertTrue("has titlepeek", result.isHasTitlepeek());
			assertTrue("has OneSearch", result.isHasOneSearchSubscription());
			assertFalse("has WebPath", result.isHasWPESubscription());
			assertEquals("user type", UDLaunchParams.UserType.Guest, result.getUserType());
			assertEquals("lanvalix shelf site ID", librarySite.getLanvalixShelfID(), result.getLanvalixShelfSiteID());

			assertTrue("can exit UD", result.isCanExitUD());
			assertTrue("guest can search", result.isGuestCanSearch());
			assertFalse("show curriculum tags", result.isShowCurriculumTags());
			assertEquals("locale", "en,US, ", result.getDestinyLocale_v2());
			// The scope key is the site GUID with a fixed suffix; a site GUID of "abc" gives
			// "abc_LocalHiddensNO".
			assertEquals("scope key", SITE_GUID + "_LocalHiddensNO", result.getScopeKey_v2());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_Guest() throws Exception {
		impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(0);
	}

	public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_Patron() throws Exception {
		impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(1);
	}

	public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_DistrictUser() throws Exception {
		impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(2);
	}

	public void testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs_DestinyAdministrator() throws Exception {
		impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(3);
	}

	/**
	 * userType 0 is a guest, 1 a patron, 2 a district user and 3 the Destiny administrator. Any
	 * other value leaves USER_GUID null.
	 */
	private void impl_testLaunchUDParams_WorksWithSiteCustomNumberLocationIDs(int userType) throws Exception {
		try {
			setup.trackAdds();

			// Seven random digits, for example "4051122", give the location ID
			// "SITECUSTOMERNUMBER:4051122" below.
			final String CUSTOMER_NUMBER = RandomHelper.getDigits(7);
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber(CUSTOMER_NUMBER);
			// All five reading-program flags are turned on, so each of the five v8 "can display"
			// flags is expected true for every user type.
			librarySite.setAllowReadingLevelAndInterestLevelSearches(true);
			librarySite.setUseAcceleratedReader(Boolean.TRUE);
			librarySite.setUseReadingCounts(Boolean.TRUE);
			librarySite.setUseLexile(Boolean.TRUE);
			librarySite.setUseFountasAndPinnell(true);

			setup.add(librarySite);

			// set up the patron/user/guest who will be doing the search
			String USER_GUID = null;

			TestRole role = null;
			TestPatron patron = null;
			TestDistrictUser districtUser = null;

			switch(userType) {
				case 0: {
					// "guest" and "destinyadministrator" are passed as literal user GUIDs, and no
					// records are added for them.
					USER_GUID = "guest";
					break;
				}

				case 1: {
					// The role and patron are added at the new site rather than the default one, so the
					// patron belongs to the site being launched.
					role = TestRole.getInstance(Permission.PATRON_ROLE);
					role.addPermission(Permission.CAT_UD_SEARCH);
					setup.add(role, librarySite);

					patron = TestPatron.getInstance();
					patron.setRole(role);
					setup.add(patron, librarySite);
					USER_GUID = UniversalDiscoverySpecs.userGUIDForPatron_TEST_ONLY(patron);
					break;
				}

				case 2: {
					// Given the admin role and site access so the district user can act at the new
					// site.
					districtUser = TestDistrictUser.getInstance();; //district-level user has all permissions
					districtUser.setAllowSiteAccess(true);
					districtUser.setRoleID(setup.getAdminRoleID());
					setup.add(districtUser);
					USER_GUID = UniversalDiscoverySpecs.userGUIDForUser_TEST_ONLY(districtUser);
					break;
				}

				case 3: {
					USER_GUID = "destinyadministrator";
					break;
				}
			}

			// The request names the site only by customer number. The result must still carry the
			// standard location ID computed on the next line, so the service has to resolve the
			// number to that site.
			final String LOCATION_ID_WITH_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:" + CUSTOMER_NUMBER;
			final String LOCATION_ID = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(librarySite);
			// The customer-number form carries no district context, so the context name is passed
			// separately.
			final String CONTEXT_NAME = UserContext.getMyContextName();
			final String TOKEN = "VALID_TOKEN";
			UDLaunchParams result = UniversalDiscoveryServiceTestHelper.
					doLaunchUDParamsWithCustomerNumberLocationID(CONTEXT_NAME, LOCATION_ID_WITH_CUSTOMER_NUMBER, USER_GUID, "VALID_TOKEN");

			assertNotNull("result", result);
			assertEquals("location ID", LOCATION_ID, result.getLocationID());
			assertEquals("user GUID", USER_GUID, result.getUserGuid());

			assertTrue("can display RL and IL", result.isCanDisplayRLandIL_v8());
			assertTrue("can display AR", result.isCanDisplayAR_v8());
			assertTrue("can display RC", result.isCanDisplayRC_v8());
			assertTrue("can display Lexile", result.isCanDisplayLexile_v8());
			assertTrue("can display Fountas", result.isCanDisplayFountas_v8());
		}
		finally {
			setup.removeAdds();
		}
	}

	public void testSearch_TokenHandling() throws Exception {
		try {
			setup.trackAdds();

			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			// This keeps the count at exactly one hit: only this site's copy can match.
			setGuestCanSearchAllSitesForUniversalDiscovery(setup.getSite(), false); // limit search to single site

			// Exactly one hit is expected, so the bib's title must match no other record at this
			// site.
			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, bibWithCopy.getTitle()); // search using bib's title         
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "guest", queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			// The copy added with the bib is expected to report availability IN.
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, bibWithCopy, AvailabilityStatus.IN);

			try{
				// Same search with a different token. The code check means any exception other than
				// InvalidAASPToken also fails the test.
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "guest", queryVO, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_InvalidQueryParameter() throws Exception {
		try {
			setup.trackAdds();

			TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
			// Without search-all-sites the patron's search is limited to a single site. The later
			// tests set up their patrons the same way.
			patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole);
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			try {
				// A null query object is expected to surface as a generic server 500. A query object
				// holding a null search value gives InvalidParameter instead, as checked next.
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, null, "VALID_TOKEN");
				fail("null query parameter should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
			}

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, null); // null search value
			try {
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
				fail("query parameter with null search query should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();

			TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole);
			setup.add(patron);

			// A location ID that cannot be parsed gives InvalidParameter. One that parses but matches
			// no site gives InvalidLocation, as in testSearch_LocationNotFound.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

			try {
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();

			TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole);
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

			try {
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_MalformedUser() throws Exception {
		try {
			setup.trackAdds();

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			// Malformed, unknown and null user GUIDs all yield the same InvalidUser code.
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

			try {
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
				fail("Malformed user should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_UserNotFound() throws Exception {
		try {
			setup.trackAdds();

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "cats");

			try {
				// The test expects this well-formed GUID to match no user.
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", queryVO, "VALID_TOKEN");
				fail("User not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_UnsupportedUser() throws Exception {
		try {
			setup.trackAdds();

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Cats");

			try {
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, null, queryVO, "VALID_TOKEN");
				fail("Bad search term should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_InvalidSearchTerm() throws Exception {
		try {
			setup.trackAdds();

			TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole);
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			// A lone "*" is rejected with InvalidSearchTerm and is not treated as match-all.
			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "*");

			try {
				UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
				fail("Bad search term should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidSearchTerm);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testSearch_NoResultsFound() throws Exception {
		try {
			setup.trackAdds();

			TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole);
			setup.add(patron);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "No Such Title");

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			// A search with no match returns a result with zero hits and does not throw.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 0);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * The user type codes have the same meaning as in the launch-param tests: 0 guest, 1 patron, 2
	 * district user, 3 Destiny administrator.
	 */
	public void testSearch_UserType_Guest() throws Exception {
		impl_testSearch_UserType(0);
	}

	public void testSearch_UserType_Patron() throws Exception {
		impl_testSearch_UserType(1);
	}

	public void testSearch_UserType_DistrictUser() throws Exception {
		impl_testSearch_UserType(2);
	}

	public void testSearch_UserType_DestinyAdmin() throws Exception {
		impl_testSearch_UserType(3);
	}

	/**
	 * Test Helper Method <p>
	 * 
	 * Test searching for a given type of user (guest, admin, patron, etc).
	 * 
	 * @param userType - 0 guest, 1 patron, 2 district user with the admin role, 3 Destiny administrator
	 * @throws Exception
	 */
	private void impl_testSearch_UserType(int userType) throws Exception {
		try {
			// Tracking starts before the first add, so removeAdds in the finally block can undo
			// everything added here even when an assertion fails partway.
			setup.trackAdds();

			// With guest all-sites search off for the setup site, a guest search is limited to
			// that site. The expected count of 3 depends on that scope.
			setGuestCanSearchAllSitesForUniversalDiscovery(setup.getSite(), false);

			// Setup test data
			TestBib bib1 = new TestBib("Happy Cats");
			setup.add(bib1);
			TestBib bib2 = new TestBib("Happy Dogs");
			setup.add(bib2);
			TestBib bib3 = new TestBib("Sad Cats");
			setup.add(bib3);
			// bib4's title has no "Cats"; only its author does. An ALL search is therefore
			// expected to match on author as well as title. "Happy Dogs" is the one bib that must
			// not match, giving 3 hits: bib1, bib3, bib4.
			TestBib bib4 = new TestBib("Something");
			bib4.setAuthor("Cats");
			setup.add(bib4);

			TestRole role = null;
			TestPatron patron = null;
			TestDistrictUser districtUser = null;

			String USER_GUID = null;

			// There is no default branch. A userType other than 0 to 3 leaves USER_GUID null and
			// passes it on to doSearch.
			switch(userType) {
				case 0: // guest
					USER_GUID = "guest";

					break;

				case 3: // Destiny administrator
					USER_GUID = "destinyadministrator";

					break;

				case 1: // patron
					// This role comes from getInstance() without a base role and only gains
					// CAT_UD_SEARCH.
					role = TestRole.getInstance();
					role.addPermission(Permission.CAT_UD_SEARCH);
					setup.add(role);

					patron = TestPatron.getInstance();
					patron.setRole(role);
					setup.add(patron);

					USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);

					break;

				case 2: // district user with the admin role
					// The district user is given site access and the setup's admin role before
					// being added, so its GUID is resolved from a stored record.
					districtUser = TestDistrictUser.getInstance();
					districtUser.setAllowSiteAccess(true);
					districtUser.setRoleID(setup.getAdminRoleID());
					setup.add(districtUser);

					USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);

					break;            
			}

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String TOKEN = "VALID_TOKEN";

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.ALL, "Cats");

			// Every userType runs the same query and expects the same three bibs, so the user kind
			// is not expected to change which records are found.
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");

			assertNotNull("result", result);

			Connection conn = setup.getConnection();

			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 3);
			// These bibs are added without copies and are expected to report UNKNOWN. The
			// TestBibAndCopy records in testSearch_SearchTypes expect IN.
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib3, AvailabilityStatus.UNKNOWN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib4, AvailabilityStatus.UNKNOWN);            
		} finally {
			setup.removeAdds();
		}

	}

	/**
	 * Almost completely foreign language search phrase
	 * 
	 * @throws Exception
	 */
	public void testSearch_Unicode() throws Exception {
		try {
			setup.trackAdds();

			// The title and the query use the same two non-ASCII characters, and exactly one hit
			// is expected.
			TestBib bib = new TestBib("\u00FD\u015F");
			setup.add(bib);

			// The patron role has CAT_SEARCH_ALL_SITES_WITH_UD removed, but the search below runs
			// as "guest", not as this patron.
			TestRole patronRole = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole);
			setup.add(patron);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "\u00FD\u015F");

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String TOKEN = "VALID_TOKEN";

			// Nothing in this test sets the guest all-sites flag, so the count of 1 relies on no
			// other record in scope having this title.
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, "guest", queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(setup.getConnection(), result, bib, AvailabilityStatus.UNKNOWN);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * All supported search types
	 * 
	 * @throws Exception
	 */
	public void testSearch_SearchTypes() throws Exception {
		// The random 5-character suffix makes each term unique to this run, so leftover records
		// from other tests or runs cannot add hits.
		String CATS = "Cats" + RandomHelper.getChars(5);
		String RATS = "Rats" + RandomHelper.getChars(5);
		String BATS = "Bats" + RandomHelper.getChars(5);
		String BIRDS = "Birds" + RandomHelper.getChars(5);
		String FISH = "Fish" + RandomHelper.getChars(5);

		try {
			setup.trackAdds();

			// The five terms are rotated across title, author, note, series and subject, so each
			// term sits in each field of exactly one bib. For CATS: title of bibWithCopy1, subject
			// of 2, series of 3, note of 4, author of 5. Each field-specific search therefore
			// finds exactly one bib, and ALL finds all five.
			TestBibAndCopy bibWithCopy1 = new TestBibAndCopy(CATS);
			bibWithCopy1.getTestBib().author = RATS;
			bibWithCopy1.getTestBib().note = BIRDS;
			bibWithCopy1.getTestBib().series = FISH;
			bibWithCopy1.getTestBib().subject = BATS;            
			setup.add(bibWithCopy1);

			TestBibAndCopy bibWithCopy2 = new TestBibAndCopy(RATS);
			bibWithCopy2.getTestBib().author = BIRDS;
			bibWithCopy2.getTestBib().note = FISH;
			bibWithCopy2.getTestBib().series = BATS;
			bibWithCopy2.getTestBib().subject = CATS;            
			setup.add(bibWithCopy2);

			TestBibAndCopy bibWithCopy3 = new TestBibAndCopy(BIRDS);
			bibWithCopy3.getTestBib().author = FISH;
			bibWithCopy3.getTestBib().note = BATS;
			bibWithCopy3.getTestBib().series = CATS;
			bibWithCopy3.getTestBib().subject = RATS;            
			setup.add(bibWithCopy3);

			TestBibAndCopy bibWithCopy4 = new TestBibAndCopy(FISH);
			bibWithCopy4.getTestBib().author = BATS;
			bibWithCopy4.getTestBib().note = CATS;
			bibWithCopy4.getTestBib().series = RATS;
			bibWithCopy4.getTestBib().subject = BIRDS;            
			setup.add(bibWithCopy4);

			TestBibAndCopy bibWithCopy5 = new TestBibAndCopy(BATS);
			bibWithCopy5.getTestBib().author = CATS;
			bibWithCopy5.getTestBib().note = RATS;
			bibWithCopy5.getTestBib().series = BIRDS;
			bibWithCopy5.getTestBib().subject = FISH;            
			setup.add(bibWithCopy5);

			Connection conn = setup.getConnection();

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String USER_GUID = "guest";
			String TOKEN = "VALID_TOKEN";

			// The flag is turned off after the data is added and before the first search, so every
			// search below is scoped to the setup site.
			setGuestCanSearchAllSitesForUniversalDiscovery(setup.getSite(), false);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, CATS);            
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			// These bibs have copies and are expected to report IN, unlike the copy-less TestBib
			// records elsewhere, which expect UNKNOWN.
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy1, AvailabilityStatus.IN);            

			queryVO = new ProviderQueryVO(SearchType.AUTHOR, CATS);
			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy5, AvailabilityStatus.IN);

			queryVO = new ProviderQueryVO(SearchType.NOTES, CATS);
			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy4, AvailabilityStatus.IN);

			queryVO = new ProviderQueryVO(SearchType.SERIES, CATS);
			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy3, AvailabilityStatus.IN);

			queryVO = new ProviderQueryVO(SearchType.SUBJECT, CATS);
			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy2, AvailabilityStatus.IN);

			// ALL must match CATS in any of the five fields, so every bib is a hit: 5 results.
			queryVO = new ProviderQueryVO(SearchType.ALL, CATS);
			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 5);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy1, AvailabilityStatus.IN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy2, AvailabilityStatus.IN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy3, AvailabilityStatus.IN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy4, AvailabilityStatus.IN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bibWithCopy5, AvailabilityStatus.IN);
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Searches each of two sites as a guest who may not search all sites and makes sure that each site
	 * returns only its own resources.
	 * 
	 * @throws Exception
	 */
	public void testSearch_SiteSpecfic_Guest() throws Exception {
		try {
			setup.trackAdds();

			// Setup test data
			TestSiteLibrary site_a = new TestSiteLibrary("Site A");
			// Two fresh sites keep these results apart from the setup site's own data.
			setup.add(site_a);

			TestSiteLibrary site_b = new TestSiteLibrary("Site B");
			setup.add(site_b);

			// Both titles contain "Calculus", so the only thing separating them in the results is
			// which site each was added to.
			TestBib bib1 = new TestBib("Calculus I");
			setup.add(bib1, site_a);

			TestBib bib2 = new TestBib("Calculus II");
			setup.add(bib2, site_b);

			// Both sites have the flag off, so each guest search should see only that site's bib.
			setGuestCanSearchAllSitesForUniversalDiscovery(site_a, false);
			setGuestCanSearchAllSitesForUniversalDiscovery(site_b, false);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");

			// site a
			String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);

			// site b
			String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

			String TOKEN = "VALID_TOKEN";

			Connection conn = setup.getConnection();

			// now search for same resources across 2 sites
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, "guest", queryVO, "VALID_TOKEN");
			// One hit means the other site's "Calculus II" was excluded.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);

			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, "guest", queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
		} finally {
			setup.removeAdds();
		}
	}    


	/**
	 * Searches each of two sites as a guest who may search all sites and makes sure that each site
	 * returns its own resources as well as those of the other site.
	 * 
	 * @throws Exception
	 */
	public void testSearch_District_Guest() throws Exception {
		try {
			setup.trackAdds();

			// Setup test data
			TestSiteLibrary site_a = new TestSiteLibrary("Site A");
			setup.add(site_a);

			TestSiteLibrary site_b = new TestSiteLibrary("Site B");
			setup.add(site_b);

			// The titles differ from the site-specific tests ("III"/"IV" rather than "I"/"II").
			// The count of 2 below still relies on those earlier bibs having been removed, because
			// "Calculus" matches them too.
			TestBib bib1 = new TestBib("Calculus III");
			setup.add(bib1, site_a);

			TestBib bib2 = new TestBib("Calculus IV");
			setup.add(bib2, site_b);

			// With the flag on for both sites, a guest at either location should see both sites'
			// bibs.
			setGuestCanSearchAllSitesForUniversalDiscovery(site_a, true);
			setGuestCanSearchAllSitesForUniversalDiscovery(site_b, true);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");

			// site a
			String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);

			// site b
			String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

			String TOKEN = "VALID_TOKEN";

			Connection conn = setup.getConnection();

			// now search for same resources across 2 sites
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, "guest", queryVO, "VALID_TOKEN");
			// 2 = this site's bib plus the other site's bib.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);

			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, "guest", queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
		} finally {
			setup.removeAdds();
		}
	}    


	/**
	 * Searches each of two sites as a patron of that site who may not search all sites and makes sure
	 * that each site returns only its own resources.
	 * 
	 * @throws Exception
	 */
	public void testSearch_SiteSpecfic_Patron() throws Exception {
		try {
			setup.trackAdds();

			// Setup test data
			TestSiteLibrary site_a = new TestSiteLibrary("Site A");
			setup.add(site_a);

			TestSiteLibrary site_b = new TestSiteLibrary("Site B");
			setup.add(site_b);

			TestBib bib1 = new TestBib("Calculus I");
			setup.add(bib1, site_a);

			TestBib bib2 = new TestBib("Calculus II");
			setup.add(bib2, site_b);

			// Each site gets its own patron role without CAT_SEARCH_ALL_SITES_WITH_UD, and each
			// patron is added to that site only.
			TestRole patronRole_a = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole_a.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole_a, site_a);

			TestPatron patron_a = TestPatron.getInstance();
			patron_a.setRole(patronRole_a);
			setup.add(patron_a, site_a);

			TestRole patronRole_b = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole_b.removePermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole_b, site_b);

			TestPatron patron_b = TestPatron.getInstance();
			patron_b.setRole(patronRole_b);
			setup.add(patron_b, site_b);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");

			// site a
			String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);

			// site b
			String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

			String USER_GUID_A = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron_a);
			String USER_GUID_B = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron_b);

			String TOKEN = "VALID_TOKEN";

			Connection conn = setup.getConnection();

			// now search for same resources across 2 sites
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, USER_GUID_A, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);

			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, USER_GUID_B, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 1);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
		} finally {
			setup.removeAdds();
		}
	}    


	/**
	 * Searches each of two sites as a patron who may search all sites and makes sure that each site
	 * returns its own resources as well as those of the other site.
	 * 
	 * @throws Exception
	 */
	public void testSearch_District_Patron() throws Exception {
		try {
			setup.trackAdds();

			// Setup test data
			TestSiteLibrary site_a = new TestSiteLibrary("Site A");
			setup.add(site_a);

			TestSiteLibrary site_b = new TestSiteLibrary("Site B");
			setup.add(site_b);

			TestBib bib1 = new TestBib("Calculus III");
			setup.add(bib1, site_a);

			TestBib bib2 = new TestBib("Calculus IV");
			setup.add(bib2, site_b);

			// Patron is in home site of site a
			TestRole patronRole_a = TestRole.getInstance(Permission.PATRON_ROLE);
			// The all-sites permission is added to the role at both sites. The patron's home role
			// at site a and its visitor role at site b both grant it.
			patronRole_a.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole_a, site_a);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(patronRole_a);
			setup.add(patron, site_a);

			// Patron is a visitor in site b
			TestRole patronRole_b = TestRole.getInstance(Permission.PATRON_ROLE);
			patronRole_b.addPermission(Permission.CAT_SEARCH_ALL_SITES_WITH_UD);
			setup.add(patronRole_b, site_b);

			// The same patron is linked to site b as a visitor with site b's role rather than
			// being added again as a new patron.
			TestSitePatron sitePatron = TestSitePatron.getInstance(patron);
			sitePatron.setRole(patronRole_b);
			setup.add(sitePatron, site_b);

			ProviderQueryVO queryVO = new ProviderQueryVO(SearchType.TITLE, "Calculus");

			// site a
			String LOCATION_ID_SITE_A = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_a);

			// site b
			String LOCATION_ID_SITE_B = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site_b);

			// One GUID is used for both locations, so the second search is the same patron
			// searching from the site where it is a visitor.
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);

			String TOKEN = "VALID_TOKEN";

			Connection conn = setup.getConnection();

			// now search for same resources across 2 sites
			UDSearchResult result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_A, USER_GUID, queryVO, "VALID_TOKEN");
			// Because the role grants all-sites search, both bibs are expected from either
			// location.
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);

			result = UniversalDiscoveryServiceTestHelper.doSearch(LOCATION_ID_SITE_B, USER_GUID, queryVO, "VALID_TOKEN");
			UniversalDiscoveryServiceTestHelper.validateNumberOfSearchResults(result, 2);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib1, AvailabilityStatus.UNKNOWN);
			UniversalDiscoveryServiceTestHelper.validateBibExistsInSearchResults(conn, result, bib2, AvailabilityStatus.UNKNOWN);
		} finally {
			setup.removeAdds();
		}
	}    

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


	public void testRetrieveMarcRecord_MultipleRecords_SomeNotFound() throws Exception {
		try {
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
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * An empty document list must yield empty, non-null result and exception lists instead of an
	 * error. Nothing is created here, so no add tracking or cleanup is needed.
	 */
	public void testRetrieveMarcRecord_NoResults() throws Exception {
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


	private ProviderSiteDetailsVO providerSiteDetailsVOForDocumentID(UDSiteMarcInfo siteMarcInfo, String documentID) throws Exception {
		assertNotNull("siteMarcInfo", siteMarcInfo);
		assertNotNull("documentID", documentID);

		ProviderSiteDetailsVO foundVO = null;

		List<ProviderSiteDetailsVO> recordList = siteMarcInfo.getProviderSiteDetailsVOs();
		if (recordList != null) {
			for (ProviderSiteDetailsVO record : recordList) {
				if (documentID.equals(record.getDocumentID())) {
					foundVO = record;
					break;
				}
			}
		}
		assertNotNull("Could not find VO for documentID: " + documentID, foundVO);
		return foundVO;
	}

	public void testRetrieveMarcRecordSiteInfo_TokenHandling() throws Exception {
		try {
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
			try {
				UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
						LOCATION_ID,
						"guest",
						documentListVO,
						"INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				// Checking the error code means an exception of any other kind still fails the
				// test.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A null document list does not get a coded Universal Discovery error. It must surface as a
	 * generic server 500.
	 */
	public void testRetrieveMarcRecordSiteInfo_InvalidParameters() throws Exception {
		String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
		String TOKEN = "VALID_TOKEN";

		try {
			UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
					LOCATION_ID,
					"guest",
					null,
					TOKEN);
			fail("null document ID VO should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
		}
	}

	public void testRetrieveMarcRecordSiteInfo_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			// A malformed location ID is rejected as InvalidParameter. A well-formed location that
			// does not exist gets InvalidLocation instead, as the next test checks.
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
						LOCATION_ID,
						"guest",
						documentListVO,
						TOKEN);
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex,
						UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveMarcRecordSiteInfo_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
						LOCATION_ID,
						"guest",
						documentListVO,
						TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveMarcRecordSiteInfo_VersionListNotMatching() throws Exception {
		try {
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
			try {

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
			} catch (Exception ex) {
				fail("bad document list (version list is null) should not have thrown an exception");
			}

			// An empty version list against one bib is a size mismatch and must be rejected with
			// InvalidParameter. A null list is exempt from the size rule; an empty one is not.
			documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bibs, new ArrayList<Long>());
			try {
				UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, USER_GUID, documentListVO, TOKEN);
				fail("bad document list (version list is different size than the bib list) should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex,
						UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveMarcRecordSiteInfo_MalformedUser() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			String TOKEN = "VALID_TOKEN";

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			try {
				UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID, USER_GUID, documentListVO, TOKEN);
				fail("Malformed user should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex,
						UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveMarcRecordSiteInfo_UserNotFound() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String TOKEN = "VALID_TOKEN";

			UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);

			try {
				// An unknown user GUID gets the same InvalidUser code as a malformed one, so this
				// test and the previous one do not tell the two cases apart.
				UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(
						LOCATION_ID,
						"FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF",
						documentListVO,
						TOKEN);
				fail("User not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
						ex,
						UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveMarcRecordSiteInfo_SingleResult() throws Exception {
		try {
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
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveMarcRecordSiteInfo_McFeelyVersion() throws Exception {
		try {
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
		} finally {
			setup.removeAdds();
		}


	}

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

	/**
	 * Fails unless some record matches both code and level. Position and extra records are
	 * ignored, and null arguments fail the test.
	 */
	private void validateLexileRecordListContainsLexile(List<LexileInfoVO_v3> lexileRecordList, String code, String level) throws Exception {
		boolean foundLexileRecord = false;
		assertNotNull("lexileRecordList", lexileRecordList);
		assertNotNull("code", code);
		assertNotNull("level", level);
		// look for a record with a matching code and level
		for (LexileInfoVO_v3 lexileRecord : lexileRecordList) {
			if (code.equals(lexileRecord.getLexileCode()) && level.equals(lexileRecord.getLexileLevel())) {
				foundLexileRecord = true;
				break;
			}
		}
		if (!foundLexileRecord) {
			fail("Lexile with code '" + code + "' and level '" + level + "' could not be found in the lexile record list.");
		}
	}

	/**
	 * Fails unless the list contains code exactly. Order and other entries are ignored.
	 */
	private void validateFountasRecordListContainsFountasValue(List<String> fountasValueList, String code) throws Exception {
		boolean foundFountasRecord = false;
		assertNotNull("fountasValueList", fountasValueList);
		assertNotNull("code", code);
		for (String fountasValue : fountasValueList) {
			if (code.equals(fountasValue)) {
				foundFountasRecord = true;
				break;
			}
		}
		if (!foundFountasRecord) {
			fail("Fountas with code '" + code + "' could not be found in the Fountas record list.");
		}
	}

	public void testRetrieveMarcRecordSiteInfo_Lexile() throws Exception {
		try {
			// Everything added after trackAdds is undone by removeAdds in the finally block, even
			// when an assertion fails.
			setup.trackAdds();

			// setup sites
			TestSiteLibrary siteWithLexileSubscription = TestSiteLibrary.getInstance();
			siteWithLexileSubscription.setCustomerNumber("1234567");
			siteWithLexileSubscription.setAllowLexile(true);
			siteWithLexileSubscription.setUseLexile(Boolean.TRUE);
			setup.add(siteWithLexileSubscription);

			TestSiteLibrary siteWithNoLexileSubscription = TestSiteLibrary.getInstance();
			// Both sites set useLexile TRUE, so the only Lexile difference between them is
			// allowLexile (and the customer number).
			siteWithNoLexileSubscription.setAllowLexile(false);
			siteWithNoLexileSubscription.setUseLexile(Boolean.TRUE);
			setup.add(siteWithNoLexileSubscription);

			// setup bib and lexiles for site with subscription
			TestBib title1 = TestBib.getInstance();
			title1.setTitle("Title 1");
			setup.add(title1, siteWithLexileSubscription);

			// makeLexile takes the level before the code, but the validators take the code before
			// the level. So A/1000 here is checked as ("A", "1000").
			TestLexile lexile_A = TestLexile.makeLexile(1000, "A", new StandardNumber[]{StandardNumberFactory.create(20, title1.getIsbn())});
			setup.add(lexile_A, siteWithLexileSubscription);

			// The expired join also takes the level before the code. It is linked by BibID and
			// site, not by ISBN.
			TestLexileExpiredSiteJoin expiredLexile_BR = TestLexileExpiredSiteJoin.getInstance(title1.getBibID(), 111, "BR");
			setup.add(expiredLexile_BR, siteWithLexileSubscription);

			TestLexile lexile_B = TestLexile.makeLexile(1001, "B", new StandardNumber[]{StandardNumberFactory.create(20, title1.getIsbn())});
			setup.add(lexile_B, siteWithLexileSubscription);

			String LOCATION_ID_HAS_LEXILE_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithLexileSubscription);

			// setup bib and lexiles for a site with no subscription
			TestBib title2 = TestBib.getInstance();
			title2.setTitle("Title 2");
			setup.add(title2, siteWithNoLexileSubscription);

			TestLexileExpiredSiteJoin expiredLexile_AD = TestLexileExpiredSiteJoin.getInstance(title2.getBibID(), 333, "AD");
			setup.add(expiredLexile_AD, siteWithNoLexileSubscription);

			TestLexile lexile_C = TestLexile.makeLexile(1002, "C", new StandardNumber[]{StandardNumberFactory.create(20, title2.getIsbn())});
			setup.add(lexile_C, siteWithNoLexileSubscription);

			TestLexileExpiredSiteJoin expiredLexile_A = TestLexileExpiredSiteJoin.getInstance(title2.getBibID(), 44, "A");
			setup.add(expiredLexile_A, siteWithNoLexileSubscription);

			TestLexile lexile_D = TestLexile.makeLexile(1003, "D", new StandardNumber[]{StandardNumberFactory.create(20, title2.getIsbn())});
			setup.add(lexile_D, siteWithNoLexileSubscription);

			String LOCATION_ID_NO_LEXILE_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithNoLexileSubscription);

			String TOKEN = "VALID_TOKEN";
			UDDocumentListVO documentListVO;
			UDSiteMarcInfo result;
			List<ProviderSiteDetailsVO> providerRecordList;
			ProviderSiteDetailsVO providerRecord;
			List<LexileInfoVO_v3> lexileRecordList;

			// test guest user, lexile subscription site
			documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), title1);
			result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_HAS_LEXILE_SUBSCRIPTION, "guest", documentListVO, TOKEN);
			assertNotNull("result", result);
			providerRecordList = result.getProviderSiteDetailsVOs();
			assertNotNull("providerRecordList", providerRecordList);
			assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
			providerRecord = providerRecordList.get(0);
			assertNotNull("providerRecord", providerRecord);
			lexileRecordList = providerRecord.getLexileInfo_v3();
			assertNotNull("lexileRecordList", lexileRecordList);
			// The subscribed site gets only the LexileData rows that match the bib's ISBN. The
			// expired join BR/111 added for it is not returned.
			assertEquals("number of lexile records", 2, lexileRecordList.size());
			validateLexileRecordListContainsLexile(lexileRecordList, "A", "1000");
			validateLexileRecordListContainsLexile(lexileRecordList, "B", "1001");

			// test guest user, no lexile subscription site
			documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), title2);
			result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_NO_LEXILE_SUBSCRIPTION, "guest", documentListVO, TOKEN);
			assertNotNull("result", result);
			providerRecordList = result.getProviderSiteDetailsVOs();
			assertNotNull("providerRecordList", providerRecordList);
			assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
			providerRecord = providerRecordList.get(0);
			assertNotNull("providerRecord", providerRecord);
			lexileRecordList = providerRecord.getLexileInfo_v3();
			assertNotNull("lexileRecordList", lexileRecordList);
			// The unsubscribed site gets only its expired-join rows, AD/333 and A/44. The
			// LexileData rows C and D for the same ISBN are not returned.
			assertEquals("number of lexile records", 2, lexileRecordList.size());
			validateLexileRecordListContainsLexile(lexileRecordList, "AD", "333");
			validateLexileRecordListContainsLexile(lexileRecordList, "A", "44");

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks the record at an exact position. A null expected value matches only a null actual
	 * value, and an out-of-range index fails instead of throwing.
	 */
	private void validateLexileRecordAtIndex(List<LexileInfoVO_v3> lexileRecordList,
															int index,
															String expectedCode_canBeNull,
															String expectedLevel_canBeNull) throws Exception {
		// validate parameters
		assertNotNull("lexileRecordList", lexileRecordList);
		int theNumberOfRecords = lexileRecordList.size();
		assertTrue("index must be in [0.." + theNumberOfRecords + ")", (index >= 0 && index < theNumberOfRecords));
		// get the actual information in the list
		LexileInfoVO_v3 theActualRecord = lexileRecordList.get(index);
		String theActualCode = theActualRecord.getLexileCode();
		String theActualLevel = theActualRecord.getLexileLevel();

		// test if the actual record matches the expected values (or are all null)
		boolean codeMatches = (expectedCode_canBeNull == null && theActualCode == null)
								|| (expectedCode_canBeNull != null && expectedCode_canBeNull.equals(theActualCode));
		// Same null rule as the code: null only matches null, otherwise String.equals.
		boolean levelMatches = (expectedLevel_canBeNull == null && theActualLevel == null)
								|| (expectedLevel_canBeNull != null && expectedLevel_canBeNull.equals(theActualLevel));
		if (!codeMatches || !levelMatches) { // fail
			String theExpectedString = (expectedCode_canBeNull != null ? expectedCode_canBeNull : "null")
									   + ", " + (expectedLevel_canBeNull != null ? expectedLevel_canBeNull :  "null");
			String theActualString = (theActualCode != null ? theActualCode : "null")
									   + ", " + (theActualLevel != null ? theActualLevel :  "null");
			fail("Expected lexile record at index " + index + " to be <" + theExpectedString + "> but was <" + theActualString + ">");
		}
	}

	/**
	 * expectedLevel must be non-null. A null actual value never equals it, so that fails with
	 * "null" in the message.
	 */
	private void validateFountasRecordAtIndex(List<String> fountasRecordList,
															int index,
															String expectedLevel) throws Exception {
		// validate parameters
		assertNotNull("fountasRecordList", fountasRecordList);
		assertNotNull("expectedLevel", expectedLevel);
		int theNumberOfRecords = fountasRecordList.size();
		assertTrue("index must be in [0.." + theNumberOfRecords + ")", (index >= 0 && index < theNumberOfRecords));
		// get the actual information in the list
		String theActualLevel = fountasRecordList.get(index);

		if (!expectedLevel.equals((theActualLevel))) {
			String theActualString = (theActualLevel != null ? theActualLevel : "null");
			fail("Expected fountas record at index " + index + " to be <" + expectedLevel + "> but was <" + theActualString + ">");
		}
	}

	public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_Guest() throws Exception {
		impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(0);
	}

	public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_Patron() throws Exception {
		impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(1);
	}

	public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_DistrictUser() throws Exception {
		impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(2);
	}

	public void testRetrieveMarcRecordSiteInfo_Lexile_Sorting_DestinyAdmin() throws Exception {
		impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(3);
	}

	// userType: 0 = guest, 1 = patron, 2 = district user, 3 = Destiny administrator
	private void impl_testRetrieveMarcRecordSiteInfo_Lexile_Sorting(int userType) throws Exception {
		// Runs the same data and assertions for each user type. The expected Lexile lists must not
		// depend on who asks.
		try {
			setup.trackAdds();

			// setup sites
			TestSiteLibrary siteWithSubscription = TestSiteLibrary.getInstance();
			siteWithSubscription.setCustomerNumber("1234567");
			siteWithSubscription.setAllowLexile(true);
			siteWithSubscription.setUseLexile(Boolean.TRUE);
			setup.add(siteWithSubscription);

			TestSiteLibrary siteWithoutSubscription = TestSiteLibrary.getInstance();
			siteWithoutSubscription.setAllowLexile(false);
			siteWithoutSubscription.setUseLexile(Boolean.TRUE);
			setup.add(siteWithoutSubscription);            

			// setup user and roles for the requested user type
			TestRole role = null;
			TestRole siteRole = null;
			TestPatron patron = null;
			TestSitePatron sitePatron = null;
			TestDistrictUser districtUser = null;
			String USER_GUID = null;

			// Any other userType leaves USER_GUID null.
			switch (userType) {
				case 0:
					USER_GUID = "guest";
					break;

				case 1:
					role = TestRole.getInstance();
					role.addPermission(Permission.CAT_UD_SEARCH);
					setup.add(role, siteWithSubscription);

					patron = TestPatron.getInstance();
					patron.setRole(role);
					setup.add(patron, siteWithSubscription);

					siteRole = TestRole.getInstance();
					siteRole.addPermission(Permission.CAT_UD_SEARCH);
					setup.add(siteRole, siteWithoutSubscription);

					// The patron is extended to the second site with its own role that also has
					// CAT_UD_SEARCH, because both site locations are queried with this GUID.
					sitePatron = TestSitePatron.getInstance(patron);
					sitePatron.setRole(siteRole);
					setup.add(sitePatron, siteWithoutSubscription);

					USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);     
					break;

				case 2:
					districtUser = TestDistrictUser.getInstance();
					// Site access plus the admin role lets this user query both site locations.
					districtUser.setAllowSiteAccess(true);
					districtUser.setRoleID(setup.getAdminRoleID()); // elevate to admin
					setup.add(districtUser);

					USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
					break;

				case 3:
					USER_GUID = "destinyadministrator";
					break;

				default:
					break;
			}


			// setup bib 
			TestBib bib = TestBib.getInstance();
			setup.add(bib, siteWithSubscription);
			// The one bib is held by both sites, so the same document list is used for both
			// location queries.
			TestBibHelper.attachSiteToBib(siteWithoutSubscription, bib);

			// setup some lexiles
			TestLexile lexile_NullLevel = TestLexile.makeLexile(0, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			// Level 0 here is replaced with NULL by the update further down. That makes this the
			// null-level B entry, which sorts first.
			setup.add(lexile_NullLevel);

			TestLexile lexile_A_7 = TestLexile.makeLexile(7, "A", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			setup.add(lexile_A_7);

			TestLexile lexile_B_8 = TestLexile.makeLexile(8, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			setup.add(lexile_B_8);

			// The empty code set here is replaced with NULL by the update further down. The
			// expected result therefore shows a null code at level 8.
			TestLexile lexile_NullCode = TestLexile.makeLexile(8, "", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			setup.add(lexile_NullCode);

			TestLexile lexile_B_7 = TestLexile.makeLexile(7, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			setup.add(lexile_B_7);

			TestLexile lexile_NC_7 = TestLexile.makeLexile(7, "NC", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			setup.add(lexile_NC_7);

			TestLexile lexile_A_3 = TestLexile.makeLexile(3, "A", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			setup.add(lexile_A_3);

			// duplicate code_level to test dedup
			TestLexile lexile_B_8_Duplicate = TestLexile.makeLexile(7, "B", new StandardNumber[]{StandardNumberFactory.create(20, bib.getIsbn())});
			// This has the same code and level (B/7) as lexile_B_7, so the expected list holds B/7
			// only once.
			setup.add(lexile_B_8_Duplicate);

			// setup some lexile expired site joins
			TestLexileExpiredSiteJoin expiredLexile_NC_1 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 1, "NC");
			setup.add(expiredLexile_NC_1, siteWithoutSubscription);

			TestLexileExpiredSiteJoin expiredLexile_NullLevel = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 0, "B");
			// Level 0 is replaced with NULL by the first update, which matches the only B-coded
			// expired join for this bib.
			setup.add(expiredLexile_NullLevel, siteWithoutSubscription);

			TestLexileExpiredSiteJoin expiredLexile_A_1 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 1, "A");
			setup.add(expiredLexile_A_1, siteWithoutSubscription);

			TestLexileExpiredSiteJoin expiredLexile_NullCode = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 3, "");
			// The empty code is replaced with NULL by the second update, so this becomes the
			// null/3 entry.
			setup.add(expiredLexile_NullCode, siteWithoutSubscription);

			TestLexileExpiredSiteJoin expiredLexile_C_4 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 4, "C");
			setup.add(expiredLexile_C_4, siteWithoutSubscription);

			TestLexileExpiredSiteJoin expiredLexile_D_4 = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 4, "D");
			setup.add(expiredLexile_D_4, siteWithoutSubscription);

			TestLexileExpiredSiteJoin expiredLexile_C_4_Duplicate = TestLexileExpiredSiteJoin.getInstance(bib.getBibID(), 4, "C");
			setup.add(expiredLexile_C_4_Duplicate, siteWithoutSubscription);

			// Force data to fit some tests. Null out some lexileLevels and lexileCodes
			// We want to test sorting and dedup
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE LexileExpiredSiteJoin SET LexileLevel = NULL WHERE LexileCode = N'B' AND BibID = " + bib.getBibID());
			// Only the level-3 expired join of this bib is hit here, so its empty code becomes
			// NULL. lexile_A_3 also has level 3, but it lives in LexileData and is untouched.
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE LexileExpiredSiteJoin SET LexileCode = NULL WHERE LexileLevel = 3 AND BibID = " + bib.getBibID());
			// These two updates are keyed by LexileID, so only lexile_NullLevel and
			// lexile_NullCode change. The cache invalidation below has to follow them, or the
			// service may read stale LexileData values.
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE LexileData SET LexileLevel = NULL WHERE LexileID = " + lexile_NullLevel.getLexileID());
			DbUtil.executeUpdate(setup.getConnection(),
					"UPDATE LexileData SET LexileCode = NULL WHERE LexileID = " + lexile_NullCode.getLexileID());
			EJBHelper.invalidateEntityCache(LexileData.class); // invalidate so that cached LexileData reflects the updated rows


			// consts
			String LOCATION_ID_WITH_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithSubscription);
			String LOCATION_ID_WITHOUT_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithoutSubscription);

			String TOKEN = "VALID_TOKEN";
			UDDocumentListVO documentListVO;
			UDSiteMarcInfo result;
			List<ProviderSiteDetailsVO> providerRecordList;
			ProviderSiteDetailsVO providerRecord;
			List<LexileInfoVO_v3> lexileRecordList;

			// test lexile subscription site
			documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(setup.getConnection(), bib);
			result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITH_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
			assertNotNull("result", result);
			providerRecordList = result.getProviderSiteDetailsVOs();
			assertNotNull("providerRecordList", providerRecordList);
			assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
			providerRecord = providerRecordList.get(0);
			assertNotNull("providerRecord", providerRecord);
			lexileRecordList = providerRecord.getLexileInfo_v3();
			assertNotNull("lexileRecordList", lexileRecordList);
			// The service dedups on code plus level and sorts by level ascending, with a null
			// level first, then by code, with a null code first. From the eight rows above, B/7
			// appears twice, which leaves 7 distinct values, so the order is B/null, A/3, A/7,
			// B/7, NC/7, null/8, B/8.
			assertEquals("number of lexile records", 7, lexileRecordList.size()); // num possible lexile values [code_level]
			validateLexileRecordAtIndex(lexileRecordList, 0, "B", null);
			validateLexileRecordAtIndex(lexileRecordList, 1, "A", "3");
			validateLexileRecordAtIndex(lexileRecordList, 2, "A", "7");
			validateLexileRecordAtIndex(lexileRecordList, 3, "B", "7");
			validateLexileRecordAtIndex(lexileRecordList, 4, "NC", "7");
			validateLexileRecordAtIndex(lexileRecordList, 5, null, "8");
			validateLexileRecordAtIndex(lexileRecordList, 6, "B", "8");

			// test no lexile subscription site
			result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITHOUT_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
			assertNotNull("result", result);
			providerRecordList = result.getProviderSiteDetailsVOs();
			assertNotNull("providerRecordList", providerRecordList);
			assertEquals("number of provider records", 1, providerRecordList.size()); // num bibs
			providerRecord = providerRecordList.get(0);
			assertNotNull("providerRecord", providerRecord);
			lexileRecordList = providerRecord.getLexileInfo_v3();
			assertNotNull("lexileRecordList", lexileRecordList);
			// The unsubscribed site gets only its own expired-join rows, not the LexileData rows.
			// The duplicate C/4 is dropped, which leaves 6 values in the same level-then-code
			// order as above.
			assertEquals("number of lexile records", 6, lexileRecordList.size()); // num site expired lexile values [code_level]
			validateLexileRecordAtIndex(lexileRecordList, 0, "B", null);
			validateLexileRecordAtIndex(lexileRecordList, 1, "A", "1");
			validateLexileRecordAtIndex(lexileRecordList, 2, "NC", "1");
			validateLexileRecordAtIndex(lexileRecordList, 3, null, "3");
			validateLexileRecordAtIndex(lexileRecordList, 4, "C", "4");
			validateLexileRecordAtIndex(lexileRecordList, 5, "D", "4");

		} finally {
			setup.removeAdds();
		}
	}

    public void testRetrieveMarcRecordSiteInfo_Fountas() throws Exception {
	   try {

		  setup.trackAdds();

		  TestSiteLibrary siteWithFountasSubscription = TestSiteLibrary.getInstance();
		  siteWithFountasSubscription.setCustomerNumber("1234567");
		  siteWithFountasSubscription.setAllowFountasAndPinnell(true);
		  siteWithFountasSubscription.setUseFountasAndPinnell(true);
		  setup.add(siteWithFountasSubscription);

		  TestSiteLibrary siteWithNoFountasSubscription = TestSiteLibrary.getInstance();
		  siteWithNoFountasSubscription.setAllowFountasAndPinnell(false);
		  // The use flag alone is not enough here: this site must come back with its expired
		  // joins (WB, A), not the TestFountas records made for its bib (K, L).
		  siteWithNoFountasSubscription.setUseFountasAndPinnell(true);
		  setup.add(siteWithNoFountasSubscription);

		  // Bib at the site with subscription
		  TestBib title1 = TestBib.getInstance();
		  title1.setTitle("Title 1");
		  setup.add(title1, siteWithFountasSubscription);

		  TestFountas fountas_I = TestFountas.makeFountas("Fountas I", "Author I", "Publisher I", "I", "Genre I", "Words I", false,
			 new StandardNumber[] { new ISBN(title1.getIsbn())});
		  setup.add(fountas_I, siteWithFountasSubscription);

		  TestFountasExpiredSiteJoin expiredFountas_ZPlus = TestFountasExpiredSiteJoin
			 .getInstance(title1.getBibID(), siteWithFountasSubscription.getSiteID(), "Z+");
		  setup.add(expiredFountas_ZPlus, siteWithFountasSubscription);

		  TestFountas fountas_J = TestFountas.makeFountas("Fountas J", "Author J", "Publisher J", "J", "Genre J", "Words J", true,
			 new StandardNumber[] { new ISBN(title1.getIsbn())});
		  setup.add(fountas_J, siteWithFountasSubscription);

		  String LOCATION_ID_HAS_FOUNTAS_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithFountasSubscription);

		  // Bib at the site without subscription
		  TestBib title2 = TestBib.getInstance();
		  title2.setTitle("Title 2");
		  setup.add(title2, siteWithNoFountasSubscription);

		  TestFountasExpiredSiteJoin expiredFountas_WB = TestFountasExpiredSiteJoin
			 .getInstance(title2.getBibID(), siteWithNoFountasSubscription.getSiteID(), "WB");
		  setup.add(expiredFountas_WB, siteWithNoFountasSubscription);

		  TestFountas fountas_K = TestFountas.makeFountas("Fountas K", "Author K", "Publisher K", "K", "Genre K", "Words K", true,
			 new StandardNumber[] { new ISBN(title2.getIsbn())});
		  setup.add(fountas_K, siteWithNoFountasSubscription);

		  TestFountasExpiredSiteJoin expiredFountas_A = TestFountasExpiredSiteJoin.getInstance(title2.getBibID(), siteWithNoFountasSubscription.getSiteID(),
			 "A");
		  setup.add(expiredFountas_A, siteWithNoFountasSubscription);

		  TestFountas fountas_L = TestFountas.makeFountas("Fountas L", "Author L", "Publisher L", "L", "Genre L", "Words L", false,
			 new StandardNumber[] { new ISBN(title2.getIsbn())});
		  setup.add(fountas_L, siteWithNoFountasSubscription);

		  String LOCATION_ID_NO_FOUNTAS_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithNoFountasSubscription);

		  String TOKEN = "VALID_TOKEN";

		  // The extra-bibs array is empty, so the document list holds only title1. That is why
		  // exactly one provider record is expected below.
		  UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(this.setup.getConnection(), title1, new ITestBib[] {});

		  // 1. Test sites with subscription
		  UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_HAS_FOUNTAS_SUBSCRIPTION, "guest", documentListVO,
			 TOKEN);
		  assertNotNull("result", result);
		  List<ProviderSiteDetailsVO> providerRecordList = result.getProviderSiteDetailsVOs();
		  assertNotNull("providerRecordList", providerRecordList);
		  assertEquals("number of provider records", 1, providerRecordList.size());
		  ProviderSiteDetailsVO providerRecord = providerRecordList.get(0);
		  assertNotNull("providerRecord", providerRecord);

		  List<String> fountasRecordList = providerRecord.getFountasInfo_v3();
		  assertNotNull("fountasRecordList", fountasRecordList);
		  assertEquals("number of Fountas records", 2, fountasRecordList.size());
		  this.validateFountasRecordListContainsFountasValue(fountasRecordList, "I");
		  this.validateFountasRecordListContainsFountasValue(fountasRecordList, "J");

		  // 2. Test site(s) without subscription
		  documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(this.setup.getConnection(), title2, new ITestBib[] {});

		  result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_NO_FOUNTAS_SUBSCRIPTION, "guest", documentListVO,
			 TOKEN);
		  assertNotNull("result", result);
		  providerRecordList = result.getProviderSiteDetailsVOs();
		  assertNotNull("providerRecordList", providerRecordList);
		  assertEquals("number of provider records", 1, providerRecordList.size());
		  providerRecord = providerRecordList.get(0);
		  assertNotNull("providerRecord", providerRecord);

		  fountasRecordList = providerRecord.getFountasInfo_v3();
		  assertNotNull("fountasRecordList", fountasRecordList);
		  assertEquals("number of Fountas records", 2, fountasRecordList.size());
		  // Only the expired joins of this site count here. The list must hold exactly WB and A,
		  // in any order.
		  this.validateFountasRecordListContainsFountasValue(fountasRecordList, "WB");
		  this.validateFountasRecordListContainsFountasValue(fountasRecordList, "A");
	   } finally {
		  setup.removeAdds();
	   }
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_Guest() throws Exception {
	   this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(0);
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_Patron() throws Exception {
	   this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(1);
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_DistrictUser() throws Exception {
	   this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(2);
    }

    public void testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting_DestinyAdmin() throws Exception {
	   this.impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(3);
    }

    /**
	* userType selects who runs the lookup: 0 guest, 1 patron, 2 district user, 3 Destiny
	* administrator. Any other value leaves USER_GUID null.
	*/
    private void impl_testDoRetrieveMarcRecordSiteInfo_Fountas_Sorting(final int userType)
		  throws Exception {

	   try {

		  // trackAdds must run before the first add, so removeAdds in the finally block deletes
		  // every row this test made, even when an assertion fails.
		  setup.trackAdds();

		  // One site with a Fountas/Pinnell subscription and one without; the same bib is
		  // attached to both and the returned Fountas records are checked for their order.
		  TestSiteLibrary siteWithSubscription = TestSiteLibrary.getInstance();
		  siteWithSubscription.setCustomerNumber("1234567");
		  siteWithSubscription.setAllowFountasAndPinnell(true);
		  siteWithSubscription.setUseFountasAndPinnell(true);
		  setup.add(siteWithSubscription);

		  TestSiteLibrary siteWithoutSubscription = TestSiteLibrary.getInstance();
		  siteWithoutSubscription.setAllowFountasAndPinnell(false);
		  siteWithoutSubscription.setUseFountasAndPinnell(true);
		  setup.add(siteWithoutSubscription);

		  TestRole role = null;
		  TestRole siteRole = null;
		  TestPatron patron = null;
		  TestSitePatron sitePatron = null;
		  TestDistrictUser districtUser = null;
		  String USER_GUID = null;

		  switch (userType) {
			 case 0: // Guest
				USER_GUID = "guest";
				break;
			 case 1: // Patron
				role = TestRole.getInstance();
				role.addPermission(Permission.CAT_UD_SEARCH);
				// The patron needs CAT_UD_SEARCH at both sites, because the same GUID queries
				// the subscribed and the unsubscribed location.
				setup.add(role, siteWithSubscription); // Permission assigned

				patron = TestPatron.getInstance();
				patron.setRole(role);
				setup.add(patron, siteWithSubscription);

				siteRole = TestRole.getInstance();
				siteRole.addPermission(Permission.CAT_UD_SEARCH);
				setup.add(siteRole, siteWithoutSubscription); // Permission assigned

				// The site patron links the same patron to the second site with its own role.
				// Without it the patron has no standing at siteWithoutSubscription.
				sitePatron = TestSitePatron.getInstance(patron);
				sitePatron.setRole(siteRole);
				setup.add(sitePatron, siteWithoutSubscription);

				USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
				break;
			 case 2: // District User
				districtUser = TestDistrictUser.getInstance();
				districtUser.setAllowSiteAccess(true);
				// The district user gets the admin role and site access, so it can reach both
				// locations.
				districtUser.setRoleID(setup.getAdminRoleID());
				setup.add(districtUser);

				USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser);
				break;
			 case 3: // Destiny Administrator
				USER_GUID = "destinyadministrator";
				break;
		  }

		  TestBib bib = TestBib.getInstance();
		  // The bib must belong to both sites, so one document list serves both lookups. The
		  // expired joins point at this bib ID.
		  setup.add(bib, siteWithSubscription); // Create bi-directional association
		  TestBibHelper.attachSiteToBib(siteWithoutSubscription, bib); // Create bi-directional
														   // association

		  // Active Fountas records
		  TestFountas fountas_ZPlus = TestFountas.makeFountas("Fountas Z+", "Author Z+", "Publisher Z+", "Z+", "Genre Z+", "Words Z+", true,
			 new StandardNumber[] { new ISBN(bib.getIsbn())});
		  // Active records are added without a site and are matched to the bib only through its
		  // ISBN.
		  setup.add(fountas_ZPlus);

		  TestFountas fountas_Z = TestFountas.makeFountas("Fountas Z", "Author Z", "Publisher Z", "Z", "Genre Z", "Words Z", false,
			 new StandardNumber[] { new ISBN(bib.getIsbn())});
		  setup.add(fountas_Z);

		  TestFountas fountas_WB = TestFountas.makeFountas("Fountas WB", "Author WB", "Publisher WB", "WB", "Genre WB", "Words WB", false,
			 new StandardNumber[] { new ISBN(bib.getIsbn())});
		  setup.add(fountas_WB);

		  // Any active or expired "Z" record that MATCHES another active "Z" record with the same
		  // code, name, author, publisher, & genre should be dismissed
		  TestFountas fountas_Z_Duplicate = TestFountas.makeFountas("Fountas Z", "Author Z", "Publisher Z", "Z", "Genre Z", "Words Z", false,
			 new StandardNumber[] { new ISBN(bib.getIsbn())});
		  setup.add(fountas_Z_Duplicate);

		  TestFountas fountas_E = TestFountas.makeFountas("Fountas E", "Author E", "Publisher E", "E", "Genre E", "Words E", true,
			 new StandardNumber[] { new ISBN(bib.getIsbn())});
		  setup.add(fountas_E);

		  // Expired "J" record
		  TestFountasExpiredSiteJoin expiredFountas_J = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "J");
		  setup.add(expiredFountas_J, siteWithoutSubscription);

		  // Expired "A" record
		  TestFountasExpiredSiteJoin expiredFountas_A = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "A");
		  setup.add(expiredFountas_A, siteWithoutSubscription);

		  // We only allow 1 expired "J" record to prevent duplicate records
		  TestFountasExpiredSiteJoin expiredFountas_J_Duplicate = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "J");
		  setup.add(expiredFountas_J_Duplicate, siteWithoutSubscription);

		  // Expired "LB" record
		  TestFountasExpiredSiteJoin expiredFountas_LB = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "LB");
		  setup.add(expiredFountas_LB, siteWithoutSubscription);

		  // Expired "Z+" record
		  TestFountasExpiredSiteJoin expiredFountas_ZPlus = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "Z+");
		  setup.add(expiredFountas_ZPlus, siteWithoutSubscription);

		  // Expired "F" record
		  TestFountasExpiredSiteJoin expiredFountas_F = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "F");
		  setup.add(expiredFountas_F, siteWithoutSubscription);

		  // Expired "Z" record
		  TestFountasExpiredSiteJoin expiredFountas_Z = TestFountasExpiredSiteJoin
			 .getInstance(bib.getBibID(), siteWithoutSubscription.getSiteID(), "Z");
		  setup.add(expiredFountas_Z, siteWithoutSubscription);

		  // Location IDs of both sites
		  String LOCATION_ID_WITH_SUBSCRIPTION = UniversalDiscoverySpecs.locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithSubscription);
		  String LOCATION_ID_WITHOUT_SUBSCRIPTION = UniversalDiscoverySpecs
			 .locationIDForCurrentDistrictContextAndSite_TEST_ONLY(siteWithoutSubscription);

		  String TOKEN = "VALID_TOKEN";

		  UDDocumentListVO documentListVO = UniversalDiscoveryServiceTestHelper.documentListVOForBibs(this.setup.getConnection(), bib, new ITestBib[] {});

		  // Setup completed. We now run the actual tests

		  // 1. Test sites with subscription
		  UDSiteMarcInfo result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITH_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
		  assertNotNull("result", result);
		  List<ProviderSiteDetailsVO> providerRecordList = result.getProviderSiteDetailsVOs();
		  assertNotNull("providerRecordList", providerRecordList);
		  assertEquals("number of provider records", 1, providerRecordList.size());
		  ProviderSiteDetailsVO providerRecord = providerRecordList.get(0);
		  assertNotNull("providerRecord", providerRecord);

		  List<String> fountasRecordList = providerRecord.getFountasInfo_v3();
		  assertNotNull("fountasRecordList", fountasRecordList);
		  // Five active records go in and one is a duplicate, so four come out: E, WB, Z, Z+.
		  // The order is exact, with Z before Z+.
		  assertEquals("number of fountas records", 4, fountasRecordList.size());
		  this.validateFountasRecordAtIndex(fountasRecordList, 0, "E");
		  this.validateFountasRecordAtIndex(fountasRecordList, 1, "WB");
		  this.validateFountasRecordAtIndex(fountasRecordList, 2, "Z");
		  // Both sites differ only in the allow flag and the customer number; the use flag is
		  // true on each. The split in results is what ties the Fountas source to the allow
		  // flag.
		  this.validateFountasRecordAtIndex(fountasRecordList, 3, "Z+");

		  // 2. Test site(s) without subscription
		  result = UniversalDiscoveryServiceTestHelper.doRetrieveMarcRecordSiteInfo(LOCATION_ID_WITHOUT_SUBSCRIPTION, USER_GUID, documentListVO, TOKEN);
		  assertNotNull("result", result);
		  providerRecordList = result.getProviderSiteDetailsVOs();
		  assertNotNull("providerRecordList", providerRecordList);
		  assertEquals("number of provider records", 1, providerRecordList.size());
		  providerRecord = providerRecordList.get(0);
		  assertNotNull("providerRecord", providerRecord);

		  fountasRecordList = providerRecord.getFountasInfo_v3();
		  assertNotNull("lexileRecordList", fountasRecordList);
		  // Seven expired joins go in and J is repeated, so six come out in a fixed order: A, F,
		  // J, LB, Z, Z+. LB sorts after J and before Z, and Z+ comes last.
		  assertEquals("number of lexile records", 6, fountasRecordList.size());
		  this.validateFountasRecordAtIndex(fountasRecordList, 0, "A");
		  this.validateFountasRecordAtIndex(fountasRecordList, 1, "F");
		  this.validateFountasRecordAtIndex(fountasRecordList, 2, "J");
		  this.validateFountasRecordAtIndex(fountasRecordList, 3, "LB");
		  this.validateFountasRecordAtIndex(fountasRecordList, 4, "Z");
		  this.validateFountasRecordAtIndex(fountasRecordList, 5, "Z+");

	   } finally {
		  setup.removeAdds();
	   }
    }

    /**
	* Destiny status codes map as follows: 1 IN, 2 OUT, -1 BLANK, 0 UNKNOWN, 3 and 4 OUT, 5
	* UNLIMITED. Any other code, negative or large, falls back to UNKNOWN.
	*/
    public void testUniversalDiscoveryAvailabilityStatusForDestinyStatus()
		  throws Exception {
	   final UniversalDiscoveryService udService = new UniversalDiscoveryService();

	   assertEquals("Destiny IN maps to Universal Discovery IN", AvailabilityStatus.IN,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(1));
	   assertEquals("Destiny OUT maps to Universal Discovery OUT", AvailabilityStatus.OUT,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(2));
	   assertEquals("Destiny BLANK maps to Universal Discovery BLANK", AvailabilityStatus.BLANK,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(-1));
	   assertEquals("Destiny ASK maps to Universal Discovery UNKNOWN", AvailabilityStatus.UNKNOWN,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(0));
	   assertEquals("Destiny INUSE maps to Universal Discovery OUT", AvailabilityStatus.OUT,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(4));
	   assertEquals("Destiny LOST maps to Universal Discovery OUT", AvailabilityStatus.OUT,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(3));
	   assertEquals("Destiny UNLIMITED maps to Universal Discovery UNLIMITED", AvailabilityStatus.UNLIMITED,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(5));
	   // The out-of-range values check the fallback on both sides of the known range.
	   assertEquals("unknow value #1 maps to Universal Discovery UNKNOWN", AvailabilityStatus.UNKNOWN,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(-87));
	   assertEquals("unknow value #2 maps to Universal Discovery UNKNOWN", AvailabilityStatus.UNKNOWN,
		  udService.universalDiscoveryAvailabilityStatusForDestinyStatus(320009));
    }

    /**
	* Copy status codes map as follows: 0 AVAILABLE, 100 CHECKED_OUT, 101 ON_HOLD, 102 LOANED_OUT,
	* 103 ON_ORDER, 104 OUT_FOR_REPAIRS, 105 IN_TRANSIT, 200 LOST. Anything else maps to UNKNOWN.
	*/
    public void testUniversalDiscoveryCopyStatusForDestinyStatus()
		  throws Exception {
	   final UniversalDiscoveryService udService = new UniversalDiscoveryService();

	   assertEquals("Destiny AVAILABLE maps to Universal Discovery AVAILABLE", ProviderCopyStatusSpecs.STATUS_AVAILABLE,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(0l)));
	   assertEquals("Destiny CHECKED_OUT maps to Universal Discovery CHECKED_OUT", ProviderCopyStatusSpecs.STATUS_CHECKED_OUT,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(100l)));
	   assertEquals("Destiny IN_TRANSIT maps to Universal Discovery IN_TRANSIT", ProviderCopyStatusSpecs.STATUS_IN_TRANSIT,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(105l)));
	   assertEquals("Destiny LOANED_OUT maps to Universal Discovery LOANED_OUT", ProviderCopyStatusSpecs.STATUS_LOANED_OUT,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(102l)));
	   assertEquals("Destiny LOST maps to Universal Discovery LOST", ProviderCopyStatusSpecs.STATUS_LOST,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(200l)));
	   assertEquals("Destiny ON_HOLD maps to Universal Discovery ON_HOLD", ProviderCopyStatusSpecs.STATUS_ON_HOLD,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(101l)));
	   assertEquals("Destiny ON_ORDER maps to Universal Discovery ON_ORDER", ProviderCopyStatusSpecs.STATUS_ON_ORDER,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(103l)));
	   assertEquals("Destiny OUT_FOR_REPAIRS maps to Universal Discovery OUT_FOR_REPAIRS",
		  ProviderCopyStatusSpecs.STATUS_OUT_FOR_REPAIRS,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(104l)));
	   assertEquals("unknow value #1 maps to Universal Discovery UNKNOWN", ProviderCopyStatusSpecs.STATUS_UNKNOWN,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(-87l)));
	   assertEquals("unknow value #2 maps to Universal Discovery UNKNOWN", ProviderCopyStatusSpecs.STATUS_UNKNOWN,
		  udService.universalDiscoveryCopyStatusForDestinyStatus(Long.valueOf(320009l)));
    }

    /**
	* This holds one bib type, an optional subtype and the expected UDMaterialType, with
	* description used as the assertion message.
	*/
    private class MaterialTypeValue {
	   private int bibType;
	   private Long bibSubTypeID;
	   private String description;
	   private UDMaterialType expectedUDMaterialType;

	   /**
	    * Without a subtype, bibSubTypeID stays null and is passed as null to the mapping.
	    */
	   public MaterialTypeValue(final String description, final int bibType, final UDMaterialType expectedUDMaterialType) {
		  super();
		  this.bibType = bibType;
		  this.bibSubTypeID = null;
		  this.description = description;
		  this.expectedUDMaterialType = expectedUDMaterialType;
	   }

	   public MaterialTypeValue(final String description, final int bibType, final int bibSubType, final UDMaterialType expectedUDMaterialType) {
		  super();
		  this.bibType = bibType;
		  // The int subtype is widened to long and boxed. A subtype of 0 is therefore passed as
		  // 0L, not as null.
		  this.bibSubTypeID = (long) bibSubType;
		  this.description = description;
		  this.expectedUDMaterialType = expectedUDMaterialType;
	   }

	   public void validate(final UniversalDiscoveryService service)
			 throws Exception {
		  // The third and fourth arguments are always -1 and null. Only the bib type and subtype
		  // vary between cases.
		  Assert.assertEquals(this.description, this.expectedUDMaterialType, service.universalDiscoveryMaterialTypeForDestinyMaterialType(this.bibType, this.bibSubTypeID, -1, null));
	   }
    }

	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_BibType()
			throws Exception {
		// Rows follow the descriptions, not the codes (17 sits between 4 and 5). Order does not matter
		// because each row is checked on its own.
		MaterialTypeValue[] MATERIAL_TYPE_VALUES = new MaterialTypeValue[] {
				new MaterialTypeValue("archive", 1, UDMaterialType.ARCHIVE),
				new MaterialTypeValue("book", 2, UDMaterialType.BOOK),
				new MaterialTypeValue("computer", 3, UDMaterialType.COMPUTER),
				new MaterialTypeValue("ebook", 4, UDMaterialType.EBOOK),
				new MaterialTypeValue("equipment", 17, UDMaterialType.EQUIPMENT),
				new MaterialTypeValue("film", 5, UDMaterialType.FILM),
				new MaterialTypeValue("graphic", 6, UDMaterialType.GRAPHIC),
				new MaterialTypeValue("kit", 7, UDMaterialType.KIT),
				new MaterialTypeValue("language", 8, UDMaterialType.LANGUAGE),
				new MaterialTypeValue("map", 9, UDMaterialType.MAP),
				new MaterialTypeValue("mixed", 10, UDMaterialType.MIXED),
				new MaterialTypeValue("music", 11, UDMaterialType.MUSIC),
				new MaterialTypeValue("netlibrary", 12, UDMaterialType.NETLIBRARY),
				new MaterialTypeValue("object", 13, UDMaterialType.OBJECT),
				new MaterialTypeValue("recording musical", 14,
						UDMaterialType.RECORDING_MUSICAL),
				new MaterialTypeValue("recording non-musical", 16,
						UDMaterialType.RECORDING_NON_MUSICAL),
				new MaterialTypeValue("serial", 15, UDMaterialType.SERIAL)
		};

		// A single service instance serves every row, since each call carries all of its inputs as
		// arguments.
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		for (MaterialTypeValue materialTypeValue : MATERIAL_TYPE_VALUES) {
			materialTypeValue.validate(udService);
		}
	}

	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_BibSubType()
			throws Exception {
		// Each subtype is paired with its parent bib type, e.g. 111 under 5 for Blu-ray. The loop
		// stops at the first mismatching row, so the rows after it go unchecked in that run.
		MaterialTypeValue[] MATERIAL_TYPE_VALUES = new MaterialTypeValue[] {
				new MaterialTypeValue("book braille", 2, 155,
						UDMaterialType.BOOK_BRAILLE),
				new MaterialTypeValue("book hardcover", 2, 137,
						UDMaterialType.BOOK_HARDCOVER),
				new MaterialTypeValue("book large print", 2, 154,
						UDMaterialType.BOOK_LARGE_PRINT),
				new MaterialTypeValue("book other", 2, 143,
						UDMaterialType.BOOK_OTHER),
				new MaterialTypeValue("book paperback", 2, 138,
						UDMaterialType.BOOK_PAPERBACK),
				new MaterialTypeValue("book picture book", 2, 139,
						UDMaterialType.BOOK_PICTURE_BOOK),
				new MaterialTypeValue("book reference dictionary", 2, 140,
						UDMaterialType.BOOK_REFERENCE_DICTIONARY),
				new MaterialTypeValue("book reference encyclopedia", 2, 141,
						UDMaterialType.BOOK_REFERENCE_ENCYCLOPEDIA),
				new MaterialTypeValue("book reference other", 2, 142,
						UDMaterialType.BOOK_REFERENCE_OTHER),
				new MaterialTypeValue("computer archive", 3, 101,
						UDMaterialType.COMPUTER_ARCHIVE),
				new MaterialTypeValue("computer doc", 3, 102,
						UDMaterialType.COMPUTER_DOCUMENT),
				new MaterialTypeValue("computer exe", 3, 103,
						UDMaterialType.COMPUTER_EXECUTABLE),
				new MaterialTypeValue("computer game", 3, 156,
						UDMaterialType.COMPUTER_GAME),
				new MaterialTypeValue("computer interactive", 3, 157,
						UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA),
				new MaterialTypeValue("computer media file", 3, 104,
						UDMaterialType.COMPUTER_MEDIA_FILE),
				new MaterialTypeValue("computer other", 3, 123,
						UDMaterialType.COMPUTER_OTHER),
				new MaterialTypeValue("film Blu-ray", 5, 111,
						UDMaterialType.FILM_BLURAY_DISC),
				new MaterialTypeValue("film DVD", 5, 112,
						UDMaterialType.FILM_DVD),
				new MaterialTypeValue("film film", 5, 124,
						UDMaterialType.FILM_FILM),
				new MaterialTypeValue("film filmstrip", 5, 113,
						UDMaterialType.FILM_FILMSTRIP),
				new MaterialTypeValue("film HD-DVD", 5, 114,
						UDMaterialType.FILM_HD_DVD),
				new MaterialTypeValue("film other", 5, 128,
						UDMaterialType.FILM_OTHER),
				new MaterialTypeValue("film playaway", 5, 158,
						UDMaterialType.FILM_PLAYAWAY_VIEW),
				new MaterialTypeValue("film podcast", 5, 160,
						UDMaterialType.FILM_PODCAST),
				new MaterialTypeValue("film SONY", 5, 125,
						UDMaterialType.FILM_SONY_PRODATA),
				new MaterialTypeValue("film streaming", 5, 159,
						UDMaterialType.FILM_STREAMING_VIDEO),
				new MaterialTypeValue("film transparency", 5, 126,
						UDMaterialType.FILM_TRANSPARENCY),
				new MaterialTypeValue("film VHS", 5, 115,
						UDMaterialType.FILM_VHS),
				new MaterialTypeValue("film vidcast", 5, 127,
						UDMaterialType.FILM_VIDCAST),
				new MaterialTypeValue("film video CD", 5, 116,
						UDMaterialType.FILM_VIDEO_CD),
				new MaterialTypeValue("map atlases", 9, 146,
						UDMaterialType.MAP_ATLASES),
				new MaterialTypeValue("map globes", 9, 145,
						UDMaterialType.MAP_GLOBES),
				new MaterialTypeValue("map maps", 9, 144,
						UDMaterialType.MAP_MAPS),
				new MaterialTypeValue("map other", 9, 147,
						UDMaterialType.MAP_OTHER),
				new MaterialTypeValue("musical cassette", 14, 117,
						UDMaterialType.RECORDING_MUSICAL_AUDIO_CASSETTE),
				new MaterialTypeValue("musical CD", 14, 118,
						UDMaterialType.RECORDING_MUSICAL_COMPACT_DISC),
				new MaterialTypeValue("musical DAT", 14, 119,
						UDMaterialType.RECORDING_MUSICAL_DIGITAL_AUDIO_TAPE),
				new MaterialTypeValue("musical DVD Audio", 14, 120,
						UDMaterialType.RECORDING_MUSICAL_DVD_A),
				new MaterialTypeValue("musical minidisc", 14, 121,
						UDMaterialType.RECORDING_MUSICAL_MINIDISC),
				new MaterialTypeValue("musical MP3", 14, 134,
						UDMaterialType.RECORDING_MUSICAL_MP3),
				new MaterialTypeValue("musical MP4", 14, 135,
						UDMaterialType.RECORDING_MUSICAL_MP4),
				new MaterialTypeValue("musical other", 14, 136,
						UDMaterialType.RECORDING_MUSICAL_OTHER),
				new MaterialTypeValue("musical podcast", 14, 133,
						UDMaterialType.RECORDING_MUSICAL_PODCAST),
				new MaterialTypeValue("musical super audio", 14, 122,
						UDMaterialType.RECORDING_MUSICAL_SUPER_AUDIO_CD),
				new MaterialTypeValue("non-musical cassette", 16, 105,
						UDMaterialType.RECORDING_NON_MUSICAL_AUDIO_CASSETTE),
				new MaterialTypeValue("non-musical CD", 16, 106,
						UDMaterialType.RECORDING_NON_MUSICAL_COMPACT_DISC),
				new MaterialTypeValue("non-musical DAT", 16, 107,
						UDMaterialType.RECORDING_NON_MUSICAL_DIGITAL_AUDIO_TAPE),
				new MaterialTypeValue("non-musical DVD Audio", 16, 108,
						UDMaterialType.RECORDING_NON_MUSICAL_DVD_A),
				new MaterialTypeValue("non-musical minidisc", 16, 109,
						UDMaterialType.RECORDING_NON_MUSICAL_MINIDISC),
				new MaterialTypeValue("non-musical MP3", 16, 130,
						UDMaterialType.RECORDING_NON_MUSICAL_MP3),
				new MaterialTypeValue("non-musical MP4", 16, 131,
						UDMaterialType.RECORDING_NON_MUSICAL_MP4),
				new MaterialTypeValue("non-musical other", 16, 132,
						UDMaterialType.RECORDING_NON_MUSICAL_OTHER),
				new MaterialTypeValue("non-musical playaway", 16, 153,
						UDMaterialType.RECORDING_NON_MUSICAL_PLAYAWAY),
				new MaterialTypeValue("non-musical podcast", 16, 129,
						UDMaterialType.RECORDING_NON_MUSICAL_PODCAST),
				new MaterialTypeValue("non-musical super audio", 16, 110,
						UDMaterialType.RECORDING_NON_MUSICAL_SUPER_AUDIO_CD),
				new MaterialTypeValue("serial journal", 15, 148,
						UDMaterialType.SERIAL_JOURNAL),
				new MaterialTypeValue("serial magazine", 15, 149,
						UDMaterialType.SERIAL_MAGAZINE),
				new MaterialTypeValue("serial newspaper", 15, 150,
						UDMaterialType.SERIAL_NEWSPAPER),
				new MaterialTypeValue("serial other", 15, 151,
						UDMaterialType.SERIAL_OTHER)

		};

		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		for (MaterialTypeValue materialTypeValue : MATERIAL_TYPE_VALUES) {
			materialTypeValue.validate(udService);
		}

	}

	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_UnknownValues()
			throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();

		// A bib type with no mapping, and no subtype, yields UNKNOWN.
		assertEquals("unknown value #1", UDMaterialType.UNKNOWN,
				udService.universalDiscoveryMaterialTypeForDestinyMaterialType(-45,
						null, -1, null));
		// A known bib type with an unknown subtype gives UNKNOWN rather than falling back to the
		// parent type: 2 with -98383 is not BOOK.
		assertEquals("unknown value #2", UDMaterialType.UNKNOWN,
				udService.universalDiscoveryMaterialTypeForDestinyMaterialType(2,
						Long.valueOf(-98383L), -1, null));
	}

	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_ResoldContent()
			throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();

		// With -1 the results equal the plain bib mappings tested above.
		assertEquals("'None' should not override bib type and subtype",
				UDMaterialType.BOOK,
				udService
						.universalDiscoveryMaterialTypeForDestinyMaterialType(
								2, null, -1, null));
		assertEquals("'None' should not override bib type and subtype",
				UDMaterialType.FILM_BLURAY_DISC,
				udService
						.universalDiscoveryMaterialTypeForDestinyMaterialType(
								5, Long.valueOf(111L), -1, null));

		// A resold value of 0 or 1 wins over the bib data, even over a valid subtype such as 5/111,
		// which would otherwise be FILM_BLURAY_DISC.
		assertEquals("'audiobook' should override bib type and subtype",
				UDMaterialType.RESOLD_MATERIAL_TYPE_AUDIOBOOK,
				udService
						.universalDiscoveryMaterialTypeForDestinyMaterialType(
								2, null, 0, null));
		assertEquals("'interactive' should override bib type and subtype",
				UDMaterialType.RESOLD_MATERIAL_TYPE_INTERACTIVE,
				udService
						.universalDiscoveryMaterialTypeForDestinyMaterialType(
								5, Long.valueOf(111L), 1, null));

		// these come before version 9, so it should remap to
		// COMPUTER_INTERACTIVE_MULTIMEDIA
		assertEquals(
				"'lightbox' should interactive media prior to version 9 API",
				UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA,
				udService
						.universalDiscoveryMaterialTypeForDestinyMaterialType(
								5, Long.valueOf(111L), 2, null));
		// Only -1 means "no resold type". Any other value, including negatives such as -8737 and
		// -90980, counts as an unrecognized resold type rather than an absent one.
		assertEquals("Interactive media default",
				UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA, // unknown resold
																												 // types fall back
																												 // to interactive
				udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
						2, null, -8737, null));
		assertEquals("Interactive media default",
				UDMaterialType.COMPUTER_INTERACTIVE_MULTIMEDIA,
				udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
						5, Long.valueOf(111L), -90980,
						null));
	}

	public void testUniversalDiscoveryMaterialTypeForDestinyMaterialType_LanvalixAudiobook()
			throws Exception {
		// A "Recording - Non Musical" bib with a KTS ID set is expected to map
		// to the Lanvalix Audio Book content type.

		UniversalDiscoveryService udService = new UniversalDiscoveryService();

		assertEquals("Generic sound recording non-musical should stay as-is",
				UDMaterialType.RECORDING_NON_MUSICAL,
				udService
						.universalDiscoveryMaterialTypeForDestinyMaterialType(
								16, null, -1, null));

		// Same bib type 16 as above; only the non-null fourth argument changes the result from
		// RECORDING_NON_MUSICAL.
		assertEquals("If a KTS ID is set, it should be a Lanvalix Audiobook",
				UDMaterialType.LANVALIX_AUDIO_BOOK,
				udService.universalDiscoveryMaterialTypeForDestinyMaterialType(
						16, null, -1, "someKTSID"));
	}

	public void testRetrieveTitleDetails_TokenHandling() throws Exception {
		try {
			// Tracking must start before the first add, so that removeAdds in the finally block deletes
			// everything this test created, even when an assertion fails partway through.
			setup.trackAdds(); // start tracking what we add

			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper
					.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
					.documentIDForBib(setup.getConnection(), bibWithCopy);

			// The same location and document are used for both calls, so the token is the only thing
			// that differs between the success and failure cases.
			UDTitleDetails result = UniversalDiscoveryServiceTestHelper
					.doRetrieveTitleDetails(LOCATION_ID, "guest", DOCUMENT_ID, "VALID_TOKEN");
			assertNotNull("result", result);
			java.util.List<ProviderLocalCopyDetailsVO> localCopyList = result
				.getLocalCopyDetails();
			assertNotNull("local copy list", localCopyList);
			// Exactly one copy is expected: the one added together with the bib above.
			assertEquals("number of local copies", 1, localCopyList.size());
			ProviderLocalCopyDetailsVO localCopy = localCopyList.get(0);
			assertEquals("barcode", bibWithCopy.getBarcode(), localCopy.getBarcode());

			try {
				UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
					LOCATION_ID, "guest", DOCUMENT_ID, "INVALID_TOKEN");
				// fail() throws an AssertionFailedError, which is an Error and not an Exception, so the
				// catch below cannot swallow it; a call that returns normally still fails the test.
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				// Checking the specific error code keeps the test from passing when the call fails for
				// some unrelated reason, such as a lookup or connection error.
				UniversalDiscoveryServiceTestHelper
						.validateUniversalDiscoveryExceptionHasCode(
								ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		} finally {
			// Runs whether the test passes or fails, so its records never reach later tests through the
			// shared static setup.
			setup.removeAdds();
		}
	}

	public void testRetrieveTitleDetails_MalformedLocation() throws Exception {
		try {
			setup.trackAdds(); // start tracking what we add

			// The bib is added so the document ID resolves, and the error can come only from the
			// location.
			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			// A real patron is added so the user GUID is well formed and exists, leaving the location as
			// the only bad input.
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper
					.malformedLocationID();
			String USER_GUID = UniversalDiscoveryServiceTestHelper
					.userGUIDForPatron(patron);
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
					.documentIDForBib(setup.getConnection(), bib);
			String TOKEN = "VALID_TOKEN";

			try {
				//CHECKSTYLE:OFF
				UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
					LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");
				//CHECKSTYLE:ON
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				// A location that cannot be parsed is reported as InvalidParameter. A well-formed location
				// that does not exist gets InvalidLocation instead (see the next test).
				UniversalDiscoveryServiceTestHelper
						.validateUniversalDiscoveryExceptionHasCode(
								ex, UniversalDiscoveryServiceException
						.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveTitleDetails_LocationNotFound() throws Exception {
		try {
			setup.trackAdds(); // start tracking what we add

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper
					.locationIDThatWillNeverBeFound();
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
					.documentIDForBib(setup.getConnection(), bib);
			String TOKEN = "VALID_TOKEN";

			try {
				//CHECKSTYLE:OFF
				UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
						LOCATION_ID, "guest", DOCUMENT_ID, "VALID_TOKEN");
				//CHECKSTYLE:ON
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper
						.validateUniversalDiscoveryExceptionHasCode(
								ex, UniversalDiscoveryServiceException
						.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveTitleDetails_MalformedUser() throws Exception {
		try {
			setup.trackAdds(); // start tracking what we add

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper
					.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String USER_GUID = UniversalDiscoveryServiceTestHelper
					.malformedUserGUID();
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
					.documentIDForBib(setup.getConnection(), bib);
			String TOKEN = "VALID_TOKEN";

			try {
				//CHECKSTYLE:OFF
				UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
						LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");
				//CHECKSTYLE:ON
				fail("Malformed user should have thrown an exception");
			} catch (Exception ex) {
				// A malformed GUID and a well-formed GUID with no matching user both give InvalidUser; the
				// two cases are not told apart.
				UniversalDiscoveryServiceTestHelper
						.validateUniversalDiscoveryExceptionHasCode(
								ex, UniversalDiscoveryServiceException
						.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveTitleDetails_UserNotFound() throws Exception {
		try {
			setup.trackAdds(); // start tracking what we add

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper
					.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper
					.documentIDForBib(setup.getConnection(), bib);
			String TOKEN = "VALID_TOKEN";

			try {
				//CHECKSTYLE:OFF
				UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
						LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", DOCUMENT_ID, "VALID_TOKEN");
				//CHECKSTYLE:ON
				fail("User not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper
						.validateUniversalDiscoveryExceptionHasCode(
								ex, UniversalDiscoveryServiceException
						.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * No bib is added here, so the document ID matches no record.
	 */
	public void testRetrieveTitleDetails_DocumentNotFound() throws Exception {
		try {
			setup.trackAdds(); // start tracking what we add

			String LOCATION_ID = UniversalDiscoveryServiceTestHelper
					.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String DOCUMENT_ID = "bogusDocumentID";
			String TOKEN = "VALID_TOKEN";

			try {
				//CHECKSTYLE:OFF
				UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(
						LOCATION_ID, "guest", "bogusDocumentID", "VALID_TOKEN");
				//CHECKSTYLE:ON
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				// An unknown document gives InvalidDocument, checked after location and user have both
				// been shown to be valid.
				UniversalDiscoveryServiceTestHelper
						.validateUniversalDiscoveryExceptionHasCode(ex,
						UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testRetrieveTitleDetails_CanHoldAndCanRemoveHold_Guest()
			throws Exception {
		impl_CanHoldAndCanRemoveHold_NonPatronUsers(1, 0);
	}

	public void testRetrieveTitleDetails_CanHoldAndCanRemoveHold_DistrictUser()
			throws Exception {
		impl_CanHoldAndCanRemoveHold_NonPatronUsers(1, 2);
	}

	public void testRetrieveTitleDetails_CanHoldAndCanRemoveHold_DestinyAdmin()
			throws Exception {
		impl_CanHoldAndCanRemoveHold_NonPatronUsers(1, 3);
	}

	// Fails unless urlList holds a record with both the expected URL and
	// the expected description.
	private void validateURLListContains(List<Provider856Link> urlList,
			String expectedURL, String expectedURLDescription) throws Exception {
		// Null inputs fail as assertions here instead of surfacing as a NullPointerException inside
		// the loop.
		assertNotNull("urlList", urlList);
		assertNotNull("expectedURL", expectedURL);
		assertNotNull("expectedURLDescription", expectedURLDescription);

		boolean found = false;

		for (Provider856Link urlRecord : urlList) {
			// Both values must match within one record. A URL found in one record and the description in
			// another does not count. Calling equals on the expected values keeps a null URL or
			// description in a record from throwing.
			if (expectedURL.equals(urlRecord.getUrl())
					&& expectedURLDescription.equals(urlRecord.getDescription())) {
				found = true;
				break;
			}
		}

		if (!found) {
			fail("Did not find a record with URL: '" + expectedURL
					+ "' and description: '" + expectedURLDescription + "'");
		}
	}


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


	/**
	 * Tests the behavior of the Retrieve Permissions web service when a request 
	 * is submitted and some of the specified records are not found.
	 * @throws Exception
	 */
	public void testRetrievePermissions_MultipleRecords_SomeNotFound() throws Exception {
		try {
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
		} finally {
			setup.removeAdds();
		}
	}


	/**
	 * Tests the behavior of the Retrieve Permissions web service when a request 
	 * is submitted and no records are found.
	 * @throws Exception
	 */
	public void testRetrievePermissions_NoResults() throws Exception {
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
	public void testRetrievePermissions_CanHoldAndCanRemoveHold_Guest() throws Exception {
		impl_CanHoldAndCanRemoveHold_NonPatronUsers(CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS, 0);
	}


	/**
	 * Tests the behavior of web service method "retrievePermissions" when can hold is false and 
	 * can remove hold is false and user is a district user.
	 */    
	public void testRetrievePermissions_CanHoldAndCanRemoveHold_DistrictUser() throws Exception {
		impl_CanHoldAndCanRemoveHold_NonPatronUsers(CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS, 2);
	}


	/**
	 * Tests the behavior of web service method "retrievePermissions" when can hold is false and 
	 * can remove hold is false and user is a destiny admin.
	 */     
	public void testRetrievePermissions_CanHoldAndCanRemoveHold_DestinyAdmin() throws Exception {
		impl_CanHoldAndCanRemoveHold_NonPatronUsers(CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_PERMISSIONS, 3);
	}


	private final static boolean GENERATE_SERVICE_IMPL_HEADERS = false;


	/**
	 * Shared body for the non-patron user tests. Each user type must get a permissions record for
	 * the document with both Can Hold and Can Remove Hold false. userType is 0 for guest, 2 for a
	 * district user and 3 for the Destiny administrator. Any other value leaves USER_GUID null.
	 */
	private void impl_CanHoldAndCanRemoveHold_NonPatronUsers(int canHoldCanRemoveHoldMode, int userType) throws Exception {
		try {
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

			switch (userType) {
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
			if (canHoldCanRemoveHoldMode == CAN_HOLD_CAN_REMOVE_HOLD_MODE_RETREIVE_TITLE_DETAILS) {
				UDTitleDetails result = UniversalDiscoveryServiceTestHelper.doRetrieveTitleDetails(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);

				assertNotNull("result", result);

				record = result.getPermissions();
			} else {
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
		}  finally {
			setup.removeAdds();
		}
	}

	/**
	 * Tests the behavior of the toUDDocumentReferenceList(...) method
	 * when supplied with a null document list.
	 * @throws Exception
	 */
	public void testToUDDocumentReferenceList_NullInputReturnsEmptyList() throws Exception {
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
	public void testToUDDocumentReferenceList() throws Exception {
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
	public void testToUDProviderResultVOList_NullInputReturnsEmptyList() throws Exception {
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
	public void testToUDProviderResultVOList() throws Exception {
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
	public void testToUDProviderSiteVOList_NullInputReturnsEmptyList() throws Exception {
		UniversalDiscoveryService   udService    = new UniversalDiscoveryService();
		List<ProviderSiteDetailsVO> udList       = null;

		// A null input must give an empty list, not null.
		udList = udService.toUDProviderSiteVOList(null);

		assertNotNull("udList", udList);
		assertEquals("number of items", 0, udList.size());
	}

	/**
	 * One call covers two extremes: a record with null fields and nothing added to its lists, and
	 * a record with every field set and several entries per list. Results are read back by index,
	 * so the conversion must keep input order.
	 */
	public void testToUDProviderSiteVOList() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();

		ArrayList<UniversalDiscoveryProviderSiteDetailsRecord> destinyList = new ArrayList<UniversalDiscoveryProviderSiteDetailsRecord>();
		UniversalDiscoveryProviderSiteDetailsRecord siteDetailsRecord;

		// check for a record with blank/null fields
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_1", "documentID_1");
		siteDetailsRecord.setBibType(2);
		// Every record in these tests passes -1 here. The material types expected below are only
		// shown to hold with that value.
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(null);
		siteDetailsRecord.setBestCallNumber(null);
		siteDetailsRecord.setCopyLocation(null);
		siteDetailsRecord.setFlrId(null);
		siteDetailsRecord.setKtsId(null);
		// The acquisition date is a free-form string, both "2016" and "March 1999" are used, and
		// each is expected back exactly as given.
		siteDetailsRecord.setAcquisitionDate_v2("2016");
		// The cache version and unmodified flag are expected to pass straight through. The second
		// record sets the opposite values so that neither can be a fixed constant.
		siteDetailsRecord.setCacheVersion(new Long(1));
		siteDetailsRecord.setUnModified(true);
		destinyList.add(siteDetailsRecord);

		// check for a record with values in all fields
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_2", "documentID_2");
		siteDetailsRecord.setBibType(5);
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(112L);
		siteDetailsRecord.setBestCallNumber("FIC 123");
		siteDetailsRecord.setCopyLocation("MyLocation");
		siteDetailsRecord.setFlrId("MYFLRID");
		siteDetailsRecord.setKtsId("MYKTSID");
		siteDetailsRecord.addAcceleratedReaderRecord(new UniversalDiscoveryProviderReadingProgramRecord("I1", "P3", "QUIZ098", "L2"));
		siteDetailsRecord.addAcceleratedReaderRecord(new UniversalDiscoveryProviderReadingProgramRecord("I8", "P4", "QUIZ084", "L55"));
		siteDetailsRecord.addReadingCountsRecord(new UniversalDiscoveryProviderReadingProgramRecord("I3", "P88", "QUIZ001", "L4"));
		siteDetailsRecord.addSubject("Math");
		siteDetailsRecord.addSubject("Linear Algebra");
		siteDetailsRecord.addSubject("\u00fd\u015f"); // use of non-ASCII characters is deliberate
		siteDetailsRecord.addSiteName("My Site");
		siteDetailsRecord.addSiteName("Your Site");
		siteDetailsRecord.setAcquisitionDate_v2("March 1999");
		siteDetailsRecord.addFountasRecord_v3(new UniversalDiscoveryFountasRecord("I"));
		siteDetailsRecord.addFountasRecord_v3(new UniversalDiscoveryFountasRecord("LB"));
		siteDetailsRecord.addLexileRecord_v3(new UniversalDiscoveryLexileRecord("A", "3"));
		siteDetailsRecord.addLexileRecord_v3(new UniversalDiscoveryLexileRecord("CC", "19"));
		siteDetailsRecord.setCacheVersion(new Long(2));
		siteDetailsRecord.setUnModified(false);
		destinyList.add(siteDetailsRecord);

		// test the method
		List<ProviderSiteDetailsVO> udList = udService.toUDProviderSiteVOList(destinyList);
		// Two records in must give two items out. A record is not dropped for having null fields.
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());

		// check first item
		ProviderSiteDetailsVO siteDetailsVO = udList.get(0);
		assertEquals("document ID #1", "documentID_1", siteDetailsVO.getDocumentID());
		assertEquals("location ID #1", "locationID_1", siteDetailsVO.getLocationID());
		// Null string fields are expected to stay null, not become empty strings.
		assertNull("best call number #1", siteDetailsVO.getBestCallNumber());
		assertNull("copy location #1", siteDetailsVO.getCopyLocation());
		assertNull("FLR ID #1", siteDetailsVO.getFlrId());
		assertNull("KTS ID #1", siteDetailsVO.getKtsId());
		// Bib type 2 is expected to map to BOOK.
		assertEquals("material type #1", UDMaterialType.BOOK, siteDetailsVO.getMaterialType());
		// Lists that were never added to must come back as empty lists, not null, so callers can
		// iterate them without a null check.
		List<ProviderReadingProgramVO> arVOList = siteDetailsVO.getAcceleratedReader();
		assertNotNull("arVOList #1", arVOList);
		assertEquals("number of AR records #1", 0, arVOList.size());
		List<ProviderReadingProgramVO> rcVOList = siteDetailsVO.getReadingCounts();
		assertNotNull("rcVOList #1", rcVOList);
		assertEquals("number of RC records #1", 0, rcVOList.size());
		List<String> subjectVOList = siteDetailsVO.getSubjects();
		assertNotNull("subjectVOList #1", subjectVOList);
		assertEquals("number of subject records #1", 0, subjectVOList.size());
		List<String> siteNameVOList = siteDetailsVO.getSiteNames();
		assertNotNull("siteNameVOList #1", siteNameVOList);
		assertEquals("number of site names #1", 0, siteNameVOList.size());
		assertEquals("acquisition date #1", "2016", siteDetailsVO.getAcquisitionDate_v2());
		List<String> fountasList = siteDetailsVO.getFountasInfo_v3();
		assertNotNull("fountasList", fountasList);
		assertEquals("number of fountas records", 0, fountasList.size());
		List<LexileInfoVO_v3> lexileList = siteDetailsVO.getLexileInfo_v3();
		assertNotNull("lexileList", lexileList);
		assertEquals("number of lexile records", 0, lexileList.size());
		// The first record is unmodified with cache version 1. The second record checks the
		// reverse.
		assertTrue("isUnmodified", siteDetailsVO.isUnmodified_v5());
		assertEquals("Cache Version", new Long(1), siteDetailsVO.getCacheVersion_v5());

		// check second item
		siteDetailsVO = udList.get(1);
		assertEquals("document ID #2", "documentID_2", siteDetailsVO.getDocumentID());
		assertEquals("location ID #2", "locationID_2", siteDetailsVO.getLocationID());
		assertEquals("best call number #2", "FIC 123", siteDetailsVO.getBestCallNumber());
		assertEquals("copy location #2", "MyLocation", siteDetailsVO.getCopyLocation());
		assertEquals("FLR ID #2", "MYFLRID", siteDetailsVO.getFlrId());
		assertEquals("KTS ID #2", "MYKTSID", siteDetailsVO.getKtsId());
		// Bib type 5 is expected to map to FILM_DVD.
		assertEquals("material type #2", UDMaterialType.FILM_DVD, siteDetailsVO.getMaterialType());
		arVOList = siteDetailsVO.getAcceleratedReader();
		assertNotNull("arVOList #2", arVOList);
		// Entries are expected in the order they were added, and each of the four reading program
		// fields must land in its own getter.
		assertEquals("number of AR records #2", 2, arVOList.size());
		ProviderReadingProgramVO readingProgramVO = arVOList.get(0);
		assertEquals("AR #1 interest level", "I1", readingProgramVO.getInterestLevel());
		assertEquals("AR #1 points", "P3", readingProgramVO.getPoints());
		assertEquals("AR #1 quiz number", "QUIZ098", readingProgramVO.getQuizNumber());
		assertEquals("AR #1 reading level", "L2", readingProgramVO.getReadingLevel());
		readingProgramVO = arVOList.get(1);
		assertEquals("AR #2 interest level", "I8", readingProgramVO.getInterestLevel());
		assertEquals("AR #2 points", "P4", readingProgramVO.getPoints());
		assertEquals("AR #2 quiz number", "QUIZ084", readingProgramVO.getQuizNumber());
		assertEquals("AR #2 reading level", "L55", readingProgramVO.getReadingLevel());
		rcVOList = siteDetailsVO.getReadingCounts();
		assertNotNull("rcVOList #2", rcVOList);
		assertEquals("number of RC records #2", 1, rcVOList.size());
		readingProgramVO = rcVOList.get(0);
		assertEquals("RC interest level", "I3", readingProgramVO.getInterestLevel());
		assertEquals("RC points", "P88", readingProgramVO.getPoints());
		assertEquals("RC quiz number", "QUIZ001", readingProgramVO.getQuizNumber());
		assertEquals("RC reading level", "L4", readingProgramVO.getReadingLevel());
		subjectVOList = siteDetailsVO.getSubjects();
		assertNotNull("subjectVOList #2", subjectVOList);
		assertEquals("number of subject records #2", 3, subjectVOList.size());
		assertEquals("subject #1", "Math", subjectVOList.get(0));
		assertEquals("subject #2", "Linear Algebra", subjectVOList.get(1));
		// This is an exact comparison, so any re-encoding or normalization of the subject text
		// during conversion would fail here.
		assertEquals("subject #3", "\u00fd\u015f", subjectVOList.get(2));
		siteNameVOList = siteDetailsVO.getSiteNames();
		assertNotNull("siteNameVOList #2", siteNameVOList);
		assertEquals("number of site names #2", 2, siteNameVOList.size());
		assertEquals("site name #1", "My Site", siteNameVOList.get(0));
		assertEquals("site name #2", "Your Site", siteNameVOList.get(1));
		assertEquals("acquisition date #2", "March 1999", siteDetailsVO.getAcquisitionDate_v2());
		fountasList = siteDetailsVO.getFountasInfo_v3();
		assertNotNull("fountasList", fountasList);
		// Each Fountas record turns into a plain string, and each Lexile record into a code and
		// level pair, again in the order added.
		assertEquals("number of fountas records", 2, fountasList.size());
		assertEquals("fountas record #1", "I", fountasList.get(0));
		assertEquals("fountas record #2", "LB", fountasList.get(1));
		lexileList = siteDetailsVO.getLexileInfo_v3();
		assertNotNull("lexileList", lexileList);
		assertEquals("number of lexile records", 2, lexileList.size());
		LexileInfoVO_v3 lexileRecord = lexileList.get(0);
		assertEquals("lexile code #1", "A", lexileRecord.getLexileCode());
		assertEquals("lexile level #1", "3", lexileRecord.getLexileLevel());
		lexileRecord = lexileList.get(1);
		assertEquals("lexile code #2", "CC", lexileRecord.getLexileCode());
		assertEquals("lexile level #2", "19", lexileRecord.getLexileLevel());
		assertFalse("isUnmodified", siteDetailsVO.isUnmodified_v5());
		assertEquals("Cache Version", new Long(2), siteDetailsVO.getCacheVersion_v5());		

	 }

	/**
	 * Both records use bib type 4 and differ only in KTS ID. A set KTS ID must give LANVALIX_EBOOK,
	 * and a null one EBOOK.
	 */
	public void testToUDProviderSiteVOList_EbooksAndLanvalixEbooks() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();

		ArrayList<UniversalDiscoveryProviderSiteDetailsRecord> destinyList = new ArrayList<UniversalDiscoveryProviderSiteDetailsRecord>();
		UniversalDiscoveryProviderSiteDetailsRecord siteDetailsRecord;

		// check for a record that has a KTS ID, expected to result in LANVALIX_EBOOK
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_1", "documentID_1");
		siteDetailsRecord.setBibType(4);
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(null);
		siteDetailsRecord.setFlrId(null);
		siteDetailsRecord.setKtsId("123");
		destinyList.add(siteDetailsRecord);

		// check for a record that has no KTS ID, expected to result in EBOOK
		siteDetailsRecord = new UniversalDiscoveryProviderSiteDetailsRecord("locationID_1", "documentID_2");
		siteDetailsRecord.setBibType(4);
		siteDetailsRecord.setResoldMaterialType(-1);
		siteDetailsRecord.setBibSubTypeID(null);
		siteDetailsRecord.setFlrId(null);
		siteDetailsRecord.setKtsId(null);
		destinyList.add(siteDetailsRecord);

		// test the method
		List<ProviderSiteDetailsVO> udList = udService.toUDProviderSiteVOList(destinyList);
		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());

		// check first item
		ProviderSiteDetailsVO siteDetailsVO = udList.get(0);
		assertEquals("material type #1", UDMaterialType.LANVALIX_EBOOK, siteDetailsVO.getMaterialType());

		// check second item
		siteDetailsVO = udList.get(1);
		assertEquals("material type #2", UDMaterialType.EBOOK, siteDetailsVO.getMaterialType());

	 }

	/**
	 * Null input must give an empty list, not null and not an exception.
	 */
	public void testToUDProviderPermissionsVOList_NullInputReturnsEmptyList() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		List<ProviderPermissionsVO> udList = udService.toUDProviderPermissionsVOList(null);
		assertNotNull("udList", udList);
		assertEquals("number of items", 0, udList.size());
	}

	public void testToUDProviderPermissionsVOList() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		List<UniversalDiscoveryProviderPermissionsRecord> destinyList = new ArrayList<UniversalDiscoveryProviderPermissionsRecord>();

		// Named constants keep the constructor calls readable. The order of its arguments is hold,
		// remove hold, open, then document ID.
		final boolean CAN_HOLD = true;
		final boolean CANNOT_HOLD = false;
		final boolean CAN_REMOVE_HOLD = true;
		final boolean CANNOT_REMOVE_HOLD = false;
		final boolean CAN_OPEN = true;
		final boolean CANNOT_OPEN = false;

		// The two records take opposite values for every flag, so a swapped argument or getter
		// fails at least one of the asserts below.
		destinyList.add(new UniversalDiscoveryProviderPermissionsRecord(CANNOT_HOLD, CAN_REMOVE_HOLD, CANNOT_OPEN, "documentID_1"));
		destinyList.add(new UniversalDiscoveryProviderPermissionsRecord(CAN_HOLD, CANNOT_REMOVE_HOLD, CAN_OPEN, "documentID_2"));
		List<ProviderPermissionsVO> udList = udService.toUDProviderPermissionsVOList(destinyList);

		assertNotNull("udList", udList);
		assertEquals("number of items", 2, udList.size());

		ProviderPermissionsVO availabilityVO = udList.get(0);
		assertEquals("document 1 ID", "documentID_1", availabilityVO.getRecordID());
		// Check-in and check-out are expected to be false for both records, since no value for
		// them is given to the constructor.
		assertFalse("document 1 can check in", availabilityVO.isCanCheckin());
		assertFalse("document 1 can check out", availabilityVO.isCanCheckout());
		assertFalse("document 1 can hold", availabilityVO.isCanHold());
		assertTrue("document 1 can remove hold", availabilityVO.isCanRemoveHold());
		assertFalse("document 1 can open", availabilityVO.isCanOpen());

		availabilityVO = udList.get(1);
		assertEquals("document 2 ID", "documentID_2", availabilityVO.getRecordID());
		assertFalse("document 2 can check in", availabilityVO.isCanCheckin());
		assertFalse("document 2 can check out", availabilityVO.isCanCheckout());
		assertTrue("document 2 can hold", availabilityVO.isCanHold());
		assertFalse("document 2 can remove hold", availabilityVO.isCanRemoveHold());
		assertTrue("document 2 can open", availabilityVO.isCanOpen());
	}

	/**
	 * A null title details input must still give a non-null result. Every list is empty,
	 * permissions stay null and the status is UNKNOWN.
	 */
	public void testToUDTitleDetails_Null() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		UDTitleDetails udResult = udService.toUDTitleDetails(null);
		assertNotNull("udResult", udResult);
		List<String> awardsList = udResult.getAwards();
		assertNotNull("awards list", awardsList);
		assertEquals("number of awards", 0, awardsList.size());
		List<ProviderLocalCopyDetailsVO> localCopyList = udResult.getLocalCopyDetails();
		assertNotNull("local copy list", localCopyList);
		assertEquals("number of local copies", 0, localCopyList.size());
		List<ProviderOffsiteCopyDetailsVO> offsiteCopyList = udResult.getOffsiteCopyDetails();
		assertNotNull("offsite copy list", offsiteCopyList);
		assertEquals("number of offsite copies", 0, offsiteCopyList.size());
		List<Integer> curriculumTagList = udResult.getCurriculumTagIdList();
		assertNotNull("curriculum tag list", curriculumTagList);
		assertEquals("number of curriculum tags", 0, curriculumTagList.size());
		assertNull("permissions" , udResult.getPermissions());
		assertEquals("availability status", AvailabilityStatus.UNKNOWN, udResult.getStatus() );
	}

	public void testToUDTitleDetails_DefaultValues() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		// A value object built from zeros, nulls and two true flags is expected to give the same
		// defaults as null input. This test also requires an empty, non-null 856 link list, which
		// the null-input test does not check.
		UniversalDiscoveryTitleDetailsVO destinyVO = new UniversalDiscoveryTitleDetailsVO(0, null, true, true,
			null, null, null, null, null, 0, null);
		UDTitleDetails udResult = udService.toUDTitleDetails(destinyVO);
	 assertNotNull("udResult", udResult);
	 List<String> awardsList = udResult.getAwards();
	 assertNotNull("awards list", awardsList);
	 assertEquals("number of awards", 0, awardsList.size());
	 List<ProviderLocalCopyDetailsVO> localCopyList = udResult.getLocalCopyDetails();
	 assertNotNull("local copy list", localCopyList);
	 assertEquals("number of local copies", 0, localCopyList.size());
	 List<ProviderOffsiteCopyDetailsVO> offsiteCopyList = udResult.getOffsiteCopyDetails();
	 assertNotNull("offsite copy list", offsiteCopyList);
	 assertEquals("number of offsite copies", 0, offsiteCopyList.size());
	 List<Integer> curriculumTagList = udResult.getCurriculumTagIdList();
	 assertNotNull("curriculum tag list", curriculumTagList);
	 assertEquals("number of curriculum tags", 0, curriculumTagList.size());
	 List<Provider856Link> urlList = udResult.getMarc856Tags();
	 assertNotNull("URL list", urlList);
	 assertEquals("number of URLs", 0, urlList.size());
	 assertNull("permissions" , udResult.getPermissions());
	 assertEquals("availability status", AvailabilityStatus.UNKNOWN, udResult.getStatus() );
	}



	/**
	 * Suppresses warnings from deprecated calls made while building or reading the title details.
	 */
	@SuppressWarnings("deprecation")
	public void testToUDTitleDetails_FilledIn() throws Exception {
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
	public void testThrowUniversalDiscoveryExceptionIfNeeded() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();

		final String ERROR_MESSAGE = "Some error message";

		// Code 0 must not throw. Any Exception here is turned into a failure so the message names
		// the code.
		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(0, ERROR_MESSAGE);
		} catch (Exception ex) {
			fail("Error 'none' should not have thrown an exception");
		}

		try {
			// Each fail() sits inside the try on purpose. fail() throws an AssertionError, which
			// is not an Exception, so the catch below does not swallow it. A missing throw
			// therefore still fails the test instead of reaching the code check.
			udService.throwUniversalDiscoveryExceptionIfNeeded(1, ERROR_MESSAGE);
			fail("Invalid parameter should have thrown an exception");
		} catch (Exception ex) {
			// The helper checks the error code carried by the thrown exception, so a throw with
			// the wrong code still fails.
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidParameter);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(2, ERROR_MESSAGE);
			fail("Context not found should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(3, ERROR_MESSAGE);
			fail("Site not found should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(4, ERROR_MESSAGE);
			fail("Unsupported product type should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(5, ERROR_MESSAGE);
			fail("User not found should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(6, ERROR_MESSAGE);
			fail("Unsupported user should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(7, ERROR_MESSAGE);
			fail("invalid session should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(12, ERROR_MESSAGE);
			fail("valiate user failed should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(8, ERROR_MESSAGE);
			fail("Search failed should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.SearchFailed);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(9, ERROR_MESSAGE);
			fail("Invalid search term should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidSearchTerm);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(11, ERROR_MESSAGE);
			fail("error loading data should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.ErrorLoadingData);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(13, ERROR_MESSAGE);
			fail("could not add hold should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.AddHoldFailure);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(14, ERROR_MESSAGE);
			fail("could not remove hold should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.RemoveHoldFailure);
		}

		try {
			// The negative and large positive values show that the fallback covers any unmapped
			// code, not just a range.
			udService.throwUniversalDiscoveryExceptionIfNeeded(-9392, ERROR_MESSAGE);
			fail("Unknown non-zero error code should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.Unknown);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(84, ERROR_MESSAGE);
			fail("Unknown non-zero error code should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.Unknown);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(16, ERROR_MESSAGE);
			fail("invalid KTS ID should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidKTSID);
		}

		try {
			udService.throwUniversalDiscoveryExceptionIfNeeded(15, ERROR_MESSAGE);
			fail("could not renew should have thrown an exception");
		} catch (Exception ex) {
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.RenewFailed);
		}
	}

	/**
	 * Splits text into lines for either LF or CRLF endings. The regex drops any carriage returns
	 * before each newline.
	 */
	private String[] linesFromString(String theString) {
		String[] lines = null;
		// An empty string is handled separately because String.split on "" returns one empty
		// element, not an empty array.
		if (theString.length() == 0) {
			lines = new String[0];
		} else {
			// String.split drops trailing empty strings, so blank lines at the end of the text
			// yield no entries.
			lines = theString.split("\r*\n");
		}

		return lines;
	}

	public void testGenerateServiceImplHeaders() throws Exception {
	}

	/**
	 * A null input must still yield a non-null params object. Every object field stays null and
	 * every boolean stays false. The versioned getters (_v2, _v4, _v6, _v8) are included, so any
	 * field added in a later version needs the same default.
	 */
	public void testToUDLaunchParams_NullReturnsDefaultObject() throws Exception {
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

	public void testToUDLaunchParams_FillsAllValues() throws Exception {

		//Grab data from the common launch param vo, but intentionally set values opposite of each other to ensure we're not
		//getting false positives when comparing results.

		//set some intentionally random Strings
		UniversalDiscoveryLaunchParamsVO destinyLaunchParams1 = new UniversalDiscoveryLaunchParamsVO(
				  0/*siteID*/,
				  null /*district*/
				, "MyLocationID"
				, "MyUserGUID"
				, "Kate"
				, "Jackson"
				, "kjackson"
				, "Staff"
				, 1
				, "SITECUSTNUM"
				, "DISTCUSTNUM"
				, "MySite"
				, true	//titlepeek
				, true	//wpe
				, true	//onesearch
				, true	//awards
				, true	//universalSearch = uds
				, "TheLanvalixShelfSiteID"
				, true
				, false
				, false
				, "en,US, "
				, "ScopeKeyOne"
				, false // showCheckoutHistory
				, true // showExportToEasyBib
				, true // showEbscoEContent
				, true // userSearch
				, true // canDisplayRLandIL
				, true // canDisplayAR 
				, true // canDisplayRC
				, true // canDisplayLexile
				, true // canDisplayFountas
				, true // canDisplayOerButton 
				, true // canDisplayBiblionasiumButton 
		);

		//execute the code being tested
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		// The three VOs use the same constructor. The boolean arguments are mostly flipped between
		// cases, so two arguments wired to the wrong fields would fail at least one case.
		UDLaunchParams udLaunchParams = udService.toUDLaunchParams(destinyLaunchParams1);

		//confirm results
		assertNotNull("udLaunchParams", udLaunchParams);
		assertEquals("location ID", "MyLocationID", udLaunchParams.getLocationID());
		assertEquals("user GUID", "MyUserGUID", udLaunchParams.getUserGuid());
		assertEquals("first name", "Kate", udLaunchParams.getFirstName());
		assertEquals("last name", "Jackson", udLaunchParams.getLastName());
		assertEquals("username", "kjackson", udLaunchParams.getUsername());
		assertEquals("patron type", "Staff", udLaunchParams.getPatronType());
		// The integer argument is 1 here and gives STAFF. In the second case 0 gives STUDENT.
		assertEquals("OneSearch role", OneSearchRole.STAFF, udLaunchParams.getOneSearchRole());
		assertEquals("site customer number", "SITECUSTNUM", udLaunchParams.getSiteCustomerNumber());
		assertEquals("district customer number", "DISTCUSTNUM", udLaunchParams.getDistrictCustomerNumber());
		assertEquals("site name", "MySite", udLaunchParams.getSiteName());
		assertTrue("has awards", udLaunchParams.isHasAwards());
		assertTrue("has TitlePeek", udLaunchParams.isHasTitlepeek());
		assertTrue("has WebPath subscription", udLaunchParams.isHasWPESubscription());
		assertTrue("has OneSearch subscription", udLaunchParams.isHasOneSearchSubscription());
		// Account here and in the second case, Guest only in the third. The third case is the only
		// one with null name fields and a false universalSearch flag.
		assertEquals("user type", UDLaunchParams.UserType.Account, udLaunchParams.getUserType());
		assertEquals("lanvalix shelf site ID", "TheLanvalixShelfSiteID", udLaunchParams.getLanvalixShelfSiteID());
		// The three unlabelled booleans after the shelf site ID are, in order, can exit UD, guest
		// can search and show curriculum tags. The second case labels them.
		assertTrue("can exit Universal Discovery", udLaunchParams.isCanExitUD());
		assertFalse("guest can search", udLaunchParams.isGuestCanSearch());
		assertFalse("show curriculum tags", udLaunchParams.isShowCurriculumTags());
		// The locale string comes through unchanged, trailing ", " included, so the mapping does
		// not parse or normalise it.
		assertEquals("locale identifier", "en,US, ", udLaunchParams.getDestinyLocale_v2());
		assertEquals("scope key", "ScopeKeyOne", udLaunchParams.getScopeKey_v2());
		// Checkout history is false here while most other flags are true, and the reverse in the
		// second case. This catches it being mapped from a neighbouring argument.
		assertFalse("can access checkout history", udLaunchParams.isCanAccessCheckoutHistory_v4());
		assertTrue("can export to EasyBib", udLaunchParams.isCanShowExportToEasyBib_v4());
		assertTrue("can user search", udLaunchParams.isCanUserSearch_v4());
		// Shelf admin follows the argument labelled showEbscoEContent: true, false and true across
		// the three cases.
		assertTrue("shelf admin", udLaunchParams.isLanvalixShelfAdmin_v6());

		// Each v8 flag mirrors the canDisplay argument of the same name.
		assertTrue("can display RL and IL", udLaunchParams.isCanDisplayRLandIL_v8());
		assertTrue("can display AR", udLaunchParams.isCanDisplayAR_v8());
		assertTrue("can display RC", udLaunchParams.isCanDisplayRC_v8());
		assertTrue("can display Lexile", udLaunchParams.isCanDisplayLexile_v8());
		assertTrue("can display Fountas", udLaunchParams.isCanDisplayFountas_v8());

		// The v11 flags come from canDisplayOerButton and canDisplayBiblionasiumButton.
		assertTrue("can access oer content", udLaunchParams.isCanAccessOerContent_v11());
		assertTrue("can access biblionasium", udLaunchParams.isCanAccessBiblionasium_v11());


		//Do all over again, with almost opposite values
		UniversalDiscoveryLaunchParamsVO destinyLaunchParams2 = new UniversalDiscoveryLaunchParamsVO(
				  0/*siteID*/,
				  null /*district*/
				, "OtherLocationID"
				, "OtherUserGUID"
				, "Honor"
				, "Blackman"
				, "hblackman"
				, "Alumni"
				, 0
				, "OTHERSITECUSTNUM"
				, "OTHERDISTCUSTNUM"
				, "OtherSite"
				, false //titlepeek
				, false //wpe
				, false //onesearch
				, false //awards
				, true	//universalSearch = uds
				, null //fsID
				, true //can exit UD
				, true //guest can search
				, true //show curriculum tags
				, "fr,FR, "
				, "ScopeKeyTwo"
				, true //showCheckoutHistory
				, false // showExportToEasyBib
				, false // showEbscoEContent
				, false // userSearch
				, false // canDisplayRLandIL
				, false // canDisplayAR 
				, false // canDisplayRC
				, false // canDisplayLexile
				, false // canDisplayFountas
				, false // canDisplayOerButton 
				, false // canDisplayBiblionasiumButton 
		);

		//execute the code being tested
		udLaunchParams = udService.toUDLaunchParams(destinyLaunchParams2);

		//confirm results
		assertNotNull("udLaunchParams", udLaunchParams);
		assertEquals("location ID", "OtherLocationID", udLaunchParams.getLocationID());
		assertEquals("user GUID", "OtherUserGUID", udLaunchParams.getUserGuid());
		assertEquals("first name", "Honor", udLaunchParams.getFirstName());
		assertEquals("last name", "Blackman", udLaunchParams.getLastName());
		assertEquals("username", "hblackman", udLaunchParams.getUsername());
		assertEquals("patron type", "Alumni", udLaunchParams.getPatronType());
		assertEquals("OneSearch role", OneSearchRole.STUDENT, udLaunchParams.getOneSearchRole());
		assertEquals("site customer number", "OTHERSITECUSTNUM", udLaunchParams.getSiteCustomerNumber());
		assertEquals("district customer number", "OTHERDISTCUSTNUM", udLaunchParams.getDistrictCustomerNumber());
		assertEquals("site name", "OtherSite", udLaunchParams.getSiteName());
		assertFalse("has awards", udLaunchParams.isHasAwards());
		assertFalse("has TitlePeek", udLaunchParams.isHasTitlepeek());
		assertFalse("has WebPath subscription", udLaunchParams.isHasWPESubscription());
		assertFalse("has OneSearch subscription", udLaunchParams.isHasOneSearchSubscription());
		assertEquals("user type", UDLaunchParams.UserType.Account, udLaunchParams.getUserType());
		// A null shelf site ID stays null rather than becoming an empty string.
		assertNull("lanvalix shelf site ID", udLaunchParams.getLanvalixShelfSiteID());
		assertTrue("can exit Universal Discovery", udLaunchParams.isCanExitUD());
		assertTrue("guest can search", udLaunchParams.isGuestCanSearch());
		assertTrue("show curriculum tags", udLaunchParams.isShowCurriculumTags());
		assertEquals("locale identifier", "fr,FR, ", udLaunchParams.getDestinyLocale_v2());
		assertEquals("scope key", "ScopeKeyTwo", udLaunchParams.getScopeKey_v2());
		assertTrue("can access checkout history", udLaunchParams.isCanAccessCheckoutHistory_v4());
		assertFalse("can export to EasyBib", udLaunchParams.isCanShowExportToEasyBib_v4());
		assertFalse("can user search", udLaunchParams.isCanUserSearch_v4());
		assertFalse("shelf admin", udLaunchParams.isLanvalixShelfAdmin_v6());

		assertFalse("can display RL and IL", udLaunchParams.isCanDisplayRLandIL_v8());
		assertFalse("can display AR", udLaunchParams.isCanDisplayAR_v8());
		assertFalse("can display RC", udLaunchParams.isCanDisplayRC_v8());
		assertFalse("can display Lexile", udLaunchParams.isCanDisplayLexile_v8());
		assertFalse("can display Fountas", udLaunchParams.isCanDisplayFountas_v8());

		assertFalse("can access oer content", udLaunchParams.isCanAccessOerContent_v11());
		assertFalse("can access biblionasium", udLaunchParams.isCanAccessBiblionasium_v11());

		//Again, but for guest
		UniversalDiscoveryLaunchParamsVO destinyLaunchParams3 = new UniversalDiscoveryLaunchParamsVO(
				  0/*siteID*/,
				  null /*district*/
				, "OtherLocationID"
				, "OtherUserGUID"
				, null
				, null
				, null
				, null
				, 0
				, "OTHERSITECUSTNUM"
				, "OTHERDISTCUSTNUM"
				, "OtherSite"
				, false //titlepeek
				, false //wpe
				, false //onesearch
				, false //awards
				, false	//universalSearch = uds
				, null //fsID
				, false
				, true
				, false
				, "fr,CA, "
				, "ScopeKeyThree"
				, false // showCheckoutHistory
				, false // showExportToEasyBib
				, true // showEbscoEContent
				, true // userSearch
				, true // canDisplayRLandIL
				, true // canDisplayAR 
				, true // canDisplayRC
				, true // canDisplayLexile
				, true // canDisplayFountas
				, true // canDisplayOerButton 
				, true // canDisplayBiblionasiumButton 
		);

		//execute the code being tested
		udLaunchParams = udService.toUDLaunchParams(destinyLaunchParams3);

		//confirm results
		assertNotNull("udLaunchParams", udLaunchParams);
		assertEquals("location ID", "OtherLocationID", udLaunchParams.getLocationID());
		assertEquals("user GUID", "OtherUserGUID", udLaunchParams.getUserGuid());
		// Null name, username and patron type pass through as null without an exception.
		assertNull("first name", udLaunchParams.getFirstName());
		assertNull("last name", udLaunchParams.getLastName());
		assertNull("username", udLaunchParams.getUsername());
		assertNull("patron type", udLaunchParams.getPatronType());
		// The same 0 that gave STUDENT in the second case gives GUEST here, so the role does not
		// depend on that number alone.
		assertEquals("OneSearch role", OneSearchRole.GUEST, udLaunchParams.getOneSearchRole());
		assertEquals("site customer number", "OTHERSITECUSTNUM", udLaunchParams.getSiteCustomerNumber());
		assertEquals("district customer number", "OTHERDISTCUSTNUM", udLaunchParams.getDistrictCustomerNumber());
		assertEquals("site name", "OtherSite", udLaunchParams.getSiteName());
		assertFalse("has awards", udLaunchParams.isHasAwards());
		assertFalse("has TitlePeek", udLaunchParams.isHasTitlepeek());
		assertFalse("has WebPath subscription", udLaunchParams.isHasWPESubscription());
		assertFalse("has OneSearch subscription", udLaunchParams.isHasOneSearchSubscription());
		assertEquals("user type", UDLaunchParams.UserType.Guest, udLaunchParams.getUserType());
		assertNull("lanvalix shelf site ID", udLaunchParams.getLanvalixShelfSiteID());
		assertFalse("can exit Universal Discovery", udLaunchParams.isCanExitUD());
		assertTrue("guest can search", udLaunchParams.isGuestCanSearch());
		assertFalse("show curriculum tags", udLaunchParams.isShowCurriculumTags());
		assertEquals("locale identifier", "fr,CA, ", udLaunchParams.getDestinyLocale_v2());
		assertEquals("scope key", "ScopeKeyThree", udLaunchParams.getScopeKey_v2());
		assertFalse("can access checkout history", udLaunchParams.isCanAccessCheckoutHistory_v4());
		assertFalse("can export to EasyBib", udLaunchParams.isCanShowExportToEasyBib_v4());
		// "Can user search" mirrors the userSearch argument even for a guest.
		assertTrue("can user search", udLaunchParams.isCanUserSearch_v4());
		// True because showEbscoEContent is true in this case, even though the user is a guest.
		assertTrue("shelf admin", udLaunchParams.isLanvalixShelfAdmin_v6());

		assertTrue("can display RL and IL", udLaunchParams.isCanDisplayRLandIL_v8());
		assertTrue("can display AR", udLaunchParams.isCanDisplayAR_v8());
		assertTrue("can display RC", udLaunchParams.isCanDisplayRC_v8());
		assertTrue("can display Lexile", udLaunchParams.isCanDisplayLexile_v8());
		assertTrue("can display Fountas", udLaunchParams.isCanDisplayFountas_v8());

		assertTrue("can access oer content", udLaunchParams.isCanAccessOerContent_v11());
		assertTrue("can access biblionasium", udLaunchParams.isCanAccessBiblionasium_v11());
	}

	/**
	 * A valid token must return the patron's launch params, and an invalid one must fail with
	 * InvalidAASPToken.
	 */
	public void testValidateUser_TokenHandling() throws Exception {
		try {
			//initialize
			setup.trackAdds();
			// The patron only has to supply a login name and password that authenticate.
			TestPatron patron = TestPatron.getInstance();//this patron's permissions do not apply - just have to be valid
			setup.add(patron);

			//build parameters to call our object under test
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			LoginCredentialsVO loginVO = new LoginCredentialsVO(patron.getLoginName(), patron.getPassword());

			//test valid token
			//  execute the logic being tested and validate results
			UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginVO, "VALID_TOKEN");
			// Only the names are checked here; the full field mapping is covered by
			// testValidateUser_Success.
			assertNotNull("result", result);
			assertEquals("first name", patron.getFirstName(), result.getFirstName());
			assertEquals("last name", patron.getLastName(), result.getLastName());

			//test invalid token
			try {
				//  execute the logic being tested
				result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginVO, "INVALID_TOKEN");
				// fail() throws an Error, not an Exception, so the catch below does not swallow it
				// and the test still fails when no exception is thrown.
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				//VERIFY: confirm we properly handled exception
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
		} finally {
			//cleanup
			setup.removeAdds();
		}
	}

	/**
	 * Confirm we properly validate the login credentials parameter.
	 * @throws Exception
	 */
	public void testValidateUser_InvalidCredentialsParameter() throws Exception {
		// Null credentials are expected to fail as a generic 500 server error, not with one of the
		// API error codes.
		try {
			//initialize
			setup.trackAdds();

			//build parameters to call our object under test
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String TOKEN = "VALID_TOKEN";

			//test null credentials
			try {
				//  execute the logic being tested and validate results
				UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, null, "VALID_TOKEN");
				fail("null query parameter should have thrown an exception");
			} catch (Exception ex) {
				//  null query parameter is expected to give a generic server error
				UniversalDiscoveryServiceTestHelper.validateGenericServer500Exception(ex);
			}
		} finally {
			//cleanup
			setup.removeAdds();
		}
	}

	/**
	 * Test validateUser: location ID that won't parse properly
	 * @throws Exception
	 */
	public void testValidateUser_MalformedLocation() throws Exception {
		// A location ID that cannot be parsed must fail with InvalidParameter. An ID that parses
		// but matches nothing fails with InvalidLocation in the next test.
		try {
			//initialize
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();//this patron's permissions do not apply - just have to be valid
			setup.add(patron);

			//build parameters to call our object under test
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			String TOKEN = "VALID_TOKEN";
			LoginCredentialsVO loginVO = new LoginCredentialsVO(patron.getLoginName(), patron.getPassword());

			try {
				//  execute the logic being tested and validate results
				UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginVO, "VALID_TOKEN");
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				//VERIFY: confirm we properly handled exception
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			//cleanup
			setup.removeAdds();
		}
	}

	/**
	 * The location ID is well formed, so the failure must come from the lookup, not from parsing.
	 */
	public void testValidateUser_LocationNotFound() throws Exception {
		try {
			//initialize
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();//this patron's permissions do not apply - just have to be valid
			setup.add(patron);

			//build parameters to call our object under test
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			String TOKEN = "VALID_TOKEN";
			LoginCredentialsVO loginVO = new LoginCredentialsVO(patron.getLoginName(), patron.getPassword());

			try {
				//  execute the logic being tested and validate results
				UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginVO, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				//VERIFY: confirm we properly handled exception
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			//cleanup
			setup.removeAdds();
		}
	}

	public void testValidateUser_Failure() throws Exception {
		try {
			//initialize
			setup.trackAdds();
			TestPatron patron = TestPatron.getInstance();//this patron's permissions do not apply - just have to be valid
			setup.add(patron);

			//build parameters to call our object under test
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			String TOKEN = "VALID_TOKEN";
			// Correct login name, wrong password: this must give InvalidUser, not a location or
			// token error.
			LoginCredentialsVO loginVO = new LoginCredentialsVO(patron.getLoginName(), "invalidpassword");

			try {
				//  execute the logic being tested and validate results
				UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginVO, "VALID_TOKEN");
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				//VERIFY: confirm we properly handled exception
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			//cleanup
			setup.removeAdds();
		}
	}

	public void testValidateUser_Success() throws Exception {
		try {
			//initialize
			setup.trackAdds();

			//build "Location" with all the proper features and settings, and required parameters
			String DISTRICT_CUSTOMER_NUMBER = "1206579";
			// This locale string is expected back unchanged from getDestinyLocale_v2 in the
			// result.
			TestConfigDistrict configDistrict = TestConfigDistrict.getInstance(/*localeIdentifier=*/"es,MX, ");
			configDistrict.setCustomerNumber(DISTRICT_CUSTOMER_NUMBER);
			// Award winners are disabled at district level. The result must then report no awards,
			// even though the site allows TitlePeek.
			configDistrict.setAllowAwardWinners(false);
			setup.add(configDistrict);

			//mock up shelf
			TestIntegratedLanvalixShelf shelfContainer = new TestIntegratedLanvalixShelf();
			// Shelf 101, not primary. Its site ID, name and member GUID are copied onto the site
			// below.
			TestIntegratedLanvalixShelfDataMember shelf = shelfContainer.addNewShelfObject(new Long(101), /*isPrimaryShelf=*/false);
			setup.add(shelfContainer);//make sure we track the config EJB

			String SITE_CUSTOMER_NUMBER = "8675309";
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber(SITE_CUSTOMER_NUMBER);
			librarySite.setSiteShortName("bobo");
			// The result's shelf site ID is checked against this value.
			librarySite.setLanvalixShelfID(shelf.getSiteID().toString());
			librarySite.setLanvalixShelfSiteName(shelf.getLanvalixShelfSiteName());
			librarySite.setLanvalixShelfDCPIMemberGUID(shelf.getDcpiMemberGuid());
			librarySite.setAllowTitlePeek(true);
			// WebPath is off at the site, so the result must report no WPE subscription even
			// though the role has the WebPath permission.
			librarySite.setAllowWebpathExpressSearch(Boolean.FALSE);
			librarySite.setAllowOneSearch(true);
			setup.add(librarySite);

			//mock up a patron
			TestPatronType patronType = TestPatronType.getInstance();
			setup.add(patronType, librarySite);

			//mock up a user role that would have the appropriate permissions for UD and OneSearch
			TestRole role = TestRole.getInstance();
			// Identity 1 must map to STAFF, the same as the integer 1 in
			// testToUDLaunchParams_FillsAllValues.
			role.setOneSearchIdentity(1);
			// UD search plus the curriculum tags permission make the result show curriculum tags.
			role.addPermission(Permission.CAT_UD_SEARCH);
			role.addPermission(Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);
			role.addPermission(Permission.CAT_ONE_SEARCH);
			role.addPermission(Permission.CAT_WEB_PATH_EXPRESS_SEARCH);
			setup.add(role, librarySite);

			//make sure guest role doesn't have UD permission
			Long guestRoleID = setup.getGuestRoleID(librarySite);
			setup.removePermission(guestRoleID, Permission.CAT_UD_SEARCH);
			setup.removePermission(guestRoleID, Permission.CAT_SEARCH_CURRICULUM_TAGS_UD);

			//finally, create a user to be used for test, and give that use the user role
			TestPatron patron = TestPatron.getInstance();
			patron.setPatronType(patronType);
			patron.setRole(role);
			setup.add(patron, librarySite);

			//build parameters to call our object under test
			String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(librarySite);
			String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			String TOKEN = "VALID_TOKEN";
			// Built from the login ID rather than the login name, and the result's username is
			// expected to equal that login ID.
			LoginCredentialsVO loginCredentialsVO = new LoginCredentialsVO(patron.getLoginID(), patron.getPassword());

			//execute the logic being tested
			UDLaunchParams result = UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID, loginCredentialsVO, "VALID_TOKEN");
			assertNotNull("result", result);
			assertEquals("location ID", LOCATION_ID, result.getLocationID());
			assertEquals("user GUID", USER_GUID, result.getUserGuid());
			assertEquals("first name", patron.getFirstName(), result.getFirstName());
			assertEquals("last name", patron.getLastName(), result.getLastName());
			assertEquals("login ID", patron.getLoginID(), result.getUsername());
			assertEquals("patron type description", patronType.getPatronTypeDescription(), result.getPatronType());
			assertEquals("one search identity", OneSearchRole.STAFF, result.getOneSearchRole());
			// These literals must match SITE_CUSTOMER_NUMBER and DISTRICT_CUSTOMER_NUMBER set
			// above.
			assertEquals("site customer number", "8675309", result.getSiteCustomerNumber());
			assertEquals("district customer number", "1206579", result.getDistrictCustomerNumber());
			assertEquals("locale", "es,MX, ", result.getDestinyLocale_v2());
			assertEquals("site name", librarySite.getName(), result.getSiteName());
			assertFalse("has awards", result.isHasAwards()); //district does not allow award winners, so even though site settings allow titlepeek, we should not see awards in the result
			assertTrue("has titlepeek", result.isHasTitlepeek());
			assertTrue("has OneSearch", result.isHasOneSearchSubscription());
			assertFalse("has WebPath", result.isHasWPESubscription());//site setting says false for webpath
			assertEquals("user type", UDLaunchParams.UserType.Account, result.getUserType());
			// The shelf ID stored on the site is the one returned, and it came from the mocked
			// shelf's site ID.
			assertEquals("lanvalix shelf site ID", librarySite.getLanvalixShelfID(), result.getLanvalixShelfSiteID());
			assertTrue("can exit UD", result.isCanExitUD());
			assertFalse("guest can search", result.isGuestCanSearch());
			assertTrue("show curriculum tags", result.isShowCurriculumTags());
		} finally {
			//cleanup
			setup.removeAdds();
		}
	}

	// ==========================================
	// Test validateToken
	// ==========================================

	public void testValidateAccessToken_CorrectUniversalDiscoveryInstance() throws Exception {
		RegistrationInfo oldInfo = null;
		ServiceEndpointInfo oldEndpoint = null;
		try {
			// Records added through setup from here on are undone by removeAdds in the finally
			// block, even when an assertion fails.
			setup.trackAdds();
			String providerId = "ProviderId";
			String consumerId = "ConsumerId";
			String appPassword = "myPassword";
			String accessToken = "ThisIsAFullyMockedAccessToken";
			ServiceEndpointInfo udEndpoint = new ServiceEndpointInfo();
			udEndpoint.setAppId(consumerId);
			// Keep the previous endpoint so the finally block can reinstate it.
			oldEndpoint = AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);
			RegistrationInfo info = new RegistrationInfo();
			info.setAppId(providerId);
			info.setAppPassword(appPassword);
			oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);

			// with AASP set up, we can now configure the expectation for the
			// Oauth2 getAccessTokenState call
			TokenState tokenState = new TokenState();
			// The token is accepted when its state is "valid", its provider ID equals the
			// registration's app ID, and its consumer ID equals the Universal Discovery endpoint's
			// app ID.
			tokenState.setTokenState("valid");
			tokenState.setProviderId(providerId);
			tokenState.setConsumerId(consumerId);
			Oauth2ServiceInterface oauth = Mockito.mock(Oauth2ServiceInterface.class);
			// The mock answers only this exact (providerId, accessToken) pair. Any other arguments
			// get Mockito's default null.
			Mockito.when(oauth.getAccessTokenState(providerId, accessToken)).thenReturn(tokenState);
			AaspClientFactory.setMockOAuth2Interface(oauth);

			// OK, now actually get the locationID, and we can pass the token
			String locationId = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			UniversalDiscoveryService.validateToken(locationId, accessToken);
			// we didn't throw anything, so we must have succeeded!
		} finally {
			// The setters return the value they replace, so passing back what was captured puts
			// the AASP registration and the Universal Discovery endpoint back for later tests. If
			// the try fails before a swap, the captured value is still null, and null is passed
			// back as it is.
			AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
			AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(oldEndpoint);
			setup.removeAdds();
		}
	}

	public void testValidateAccessToken_CorrectUniversalDiscoveryInstance_CustomNumberLocationIDs() throws Exception {
		RegistrationInfo oldInfo = null;
		ServiceEndpointInfo oldEndpoint = null;
		try {
			setup.trackAdds();
			// We'll do the most minimal set-up possible. Only set the customer number
			// on our config site.
			final String CUSTOMER_NUMBER = RandomHelper.getDigits(7);
			TestConfigSite configSite = TestConfigSite.getInstance(setup.getSiteID());
			configSite.setCustomerNumber(CUSTOMER_NUMBER);
			// Adding the config site through setup brings the customer number change under the
			// tracking started above.
			setup.add(configSite);

			// re-implement testValidateToken but substitute the location ID
			String providerId = "ProviderId";
			String consumerId = "ConsumerId";
			String appPassword = "myPassword";
			String accessToken = "ThisIsAFullyMockedAccessToken";
			ServiceEndpointInfo udEndpoint = new ServiceEndpointInfo();
			udEndpoint.setAppId(consumerId);
			oldEndpoint = AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);
			RegistrationInfo info = new RegistrationInfo();
			info.setAppId(providerId);
			info.setAppPassword(appPassword);
			oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);

			// with AASP set up, we can now configure the expectation for the
			// Oauth2 getAccessTokenState call
			TokenState tokenState = new TokenState();
			tokenState.setTokenState("valid");
			tokenState.setProviderId(providerId);
			tokenState.setConsumerId(consumerId);
			Oauth2ServiceInterface oauth = Mockito.mock(Oauth2ServiceInterface.class);
			Mockito.when(oauth.getAccessTokenState(providerId, accessToken)).thenReturn(tokenState);
			AaspClientFactory.setMockOAuth2Interface(oauth);

			// OK, now build the locationID, and we can pass the token
			String LOCATION_ID_WITH_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:" + CUSTOMER_NUMBER;
			UniversalDiscoveryService.validateToken(LOCATION_ID_WITH_CUSTOMER_NUMBER, accessToken);
			// we didn't throw anything, so we must have succeeded!
		} finally {
			AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
			AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(oldEndpoint);
			setup.removeAdds();
		}
	}

	public void testValidateAccessToken_IncorrectUniversalDiscoveryInstance() throws Exception {
		RegistrationInfo oldInfo = null;
		ServiceEndpointInfo oldEndpoint = null;
		try {
			setup.trackAdds();
			// re-implement testValidateToken but let the token carry the wrong consumer ID
			String consumerId = "consumerIdId";
			String wrongConsumerId = "wrongConsumerId";
			String providerId = "provierId";
			String appPassword = "myPassword";
			String accessToken = "ThisIsAFullyMockedAccessToken";
			ServiceEndpointInfo udEndpoint = new ServiceEndpointInfo();
			udEndpoint.setAppId(consumerId);
			oldEndpoint = AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);
			RegistrationInfo info = new RegistrationInfo();
			info.setAppId(providerId);
			info.setAppPassword(appPassword);
			oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);

			TokenState tokenState = new TokenState();
			tokenState.setTokenState("valid");
			tokenState.setProviderId(providerId);
			// Only the consumer ID differs from the endpoint's app ID set above, and the provider
			// ID still matches the registration. The rejection can therefore come only from the
			// consumer mismatch.
			tokenState.setConsumerId(wrongConsumerId);
			Oauth2ServiceInterface oauth = Mockito.mock(Oauth2ServiceInterface.class);
			Mockito.when(oauth.getAccessTokenState(providerId, accessToken)).thenReturn(tokenState);
			AaspClientFactory.setMockOAuth2Interface(oauth);

			// OK, now actually get the locationID, and we can pass the token
			String locationId = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			// The inner try keeps the expected exception from reaching the outer finally as a
			// failure, so the restore still runs after the assertion.
			try {
				UniversalDiscoveryService.validateToken(locationId, accessToken);
				fail("This should not be allowed");
			} catch (UniversalDiscoveryServiceException ex) {
				// A consumer mismatch is reported as InvalidAASPToken, the same code as any other
				// token rejection.
				assertEquals(UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken, ex.getErrorCode());
			}
		} finally {
			AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
			AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(oldEndpoint);
			setup.removeAdds();
		}
	}

	// ======================================
	// Test validateUser
	// ======================================

	public void testDoValidateUser_DoesNotWorkWithSiteCustomerNumberLocationIDs() throws Exception {
		try {
			setup.trackAdds();

			// prepare site, patron, etc
			final String CUSTOMER_NUMBER = "1206565";
			TestSiteLibrary librarySite = TestSiteLibrary.getInstance();
			librarySite.setCustomerNumber(CUSTOMER_NUMBER);
			setup.add(librarySite);
			TestPatron patron = TestPatron.getInstance();
			patron.setLoginName("samplepatron");
			patron.setPassword("samplePass1");
			// The patron is attached to the library site that carries the customer number.
			setup.add(patron, librarySite);

			// set up valid stuff
			String LOCATION_ID_WITH_CUSTOMER_NUMBER = "SITECUSTOMERNUMBER:1206565";
			String TOKEN = "VALID_TOKEN";
			LoginCredentialsVO loginCredentialsVO = new LoginCredentialsVO("samplepatron", "samplePass1");

			try {
				UniversalDiscoveryServiceTestHelper.doValidateUser(LOCATION_ID_WITH_CUSTOMER_NUMBER, loginCredentialsVO, TOKEN);
				fail("validateUser should not work with locationIDs containing customer numbers");
			} catch (Exception ex) {
				// The rejection is reported as InvalidParameter, and the message quotes the
				// location ID verbatim.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
						UniversalDiscoveryAPIErrorCode.InvalidParameter, "Invalid location ID 'SITECUSTOMERNUMBER:1206565'");
			}
		} finally {
			setup.removeAdds();
		}
	}

	// ====================================
	// Test results conversion
	// ====================================

	public void testToUDHoldResult_Null() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		// A null hold VO still yields a non-null result, with both the message and the permissions
		// null.
		UDHoldResult udResult = udService.toUDHoldResult(null);
		assertNotNull("udResult", udResult);
		assertNull("result message", udResult.getResultMessage());
		assertNull("permissions", udResult.getPermissionVO());
	}

	public void testToUDHoldResult_DefaultValues() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		// With no message and no permissions record, the VO maps the same way as a null VO.
		UniversalDiscoveryHoldVO destinyVO = new UniversalDiscoveryHoldVO(0, null, false, false, null, null, null);
		UDHoldResult udResult = udService.toUDHoldResult(destinyVO);
		assertNotNull("udResult", udResult);
		assertNull("result message", udResult.getResultMessage());
		assertNull("permissions", udResult.getPermissionVO());
	}

	public void testToUDHoldResult_FilledIn() throws Exception {
		UniversalDiscoveryService udService = new UniversalDiscoveryService();
		// The booleans map to canHold, canRemoveHold and canOpen in that order, and the string
		// becomes the record ID. Checkin and checkout are not carried by this record and stay
		// false.
		UniversalDiscoveryProviderPermissionsRecord destinyPermissionsRecord = new UniversalDiscoveryProviderPermissionsRecord(true, false, true, "MyDocumentID");
		UniversalDiscoveryHoldVO destinyVO = new UniversalDiscoveryHoldVO(0, null, true, true, "Hold was placed; you are first in the queue.", destinyPermissionsRecord,
				null);
		UDHoldResult udResult = udService.toUDHoldResult(destinyVO);
		assertNotNull("udResult", udResult);
		assertEquals("result message", "Hold was placed; you are first in the queue.", udResult.getResultMessage());
		ProviderPermissionsVO permissionsVO = udResult.getPermissionVO();
		assertNotNull("permissions", permissionsVO);
		assertTrue("can hold", permissionsVO.isCanHold());
		assertFalse("can remove hold", permissionsVO.isCanRemoveHold());
		assertTrue("can open", permissionsVO.isCanOpen());
		assertEquals("document ID", "MyDocumentID", permissionsVO.getRecordID());
		assertFalse("can check in", permissionsVO.isCanCheckin());
		assertFalse("can check out", permissionsVO.isCanCheckout());
	}

	// =====================================
	// Hold tests
	// =====================================

	public void testAddHold_TokenHandling() throws Exception {
		try {
			setup.trackAdds();
			// add a bib and a copy
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);
			// add a patron with a role that can place holds
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			setup.add(role);
			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);
			// get ready to add the hold
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			// use an invalid token to test that the token is being validated
			try {
				// A token of "INVALID_TOKEN" must fail with InvalidAASPToken before any hold is
				// written.
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}
			// check the db, this hold should not have been added
			Connection conn = setup.getConnection();
			final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bibWithCopy.getBibID();
			assertEquals("Number of holds (pre-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
			// now place the hold using a valid token, we don't get an exception
			UDHoldResult result = UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");
			assertNotNull("result", result);
			// the user can neither place another hold nor remove this one
			ProviderPermissionsVO permissionsVO = result.getPermissionVO();
			assertNotNull("permissionsVO", permissionsVO);
			// The patron now holds this title, and the role was given only
			// CIRC_PLACE_HOLD_FOR_SELF, so both hold actions come back false.
			assertFalse("can hold", permissionsVO.isCanHold());
			assertFalse("can remove hold (no permission to remove)", permissionsVO.isCanRemoveHold());
			// query to make sure hold is in db now
			assertEquals("Number of holds (post-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
			List<Long> holdIDList = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT HoldID FROM Hold WHERE BibID = " + bibWithCopy.getBibID());
			assertNotNull("holdIDList", holdIDList);
			assertEquals("number of holds", 1, holdIDList.size());
			// Check that the row state and its expiry come from the single hold found above.
			TestHoldTitle titleHold = TestHoldTitle.validateHoldRowState(holdIDList.get(0), 1001);
			// The date is taken from the stored expiry of the hold row, so the expected text
			// matches whatever date the service assigned.
			String theDateString = HttpTestUtil.timestampToLocalizedDateString(titleHold.getDateExpire());
			// For a title Moby Dick this builds "Moby Dick" is available now. Please pick up
			// before <date>. with the title in double quotes and a trailing period.
			final String EXPECTED_PLACED_MESSAGE = new StringBuilder()
					.append('\"')
					.append(bibWithCopy.getTitle())
					.append("\" is available now. Please pick up before ")
					.append(theDateString)
					.append('.')
					.toString();
			assertEquals("message", EXPECTED_PLACED_MESSAGE, result.getResultMessage());
		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();
			// add a bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			// add a patron
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// set up all the IDs
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();
			// add a bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			// add a patron
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// set up all the IDs
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_MalformedUser() throws Exception {
		try {
			setup.trackAdds();
			// add a bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			// set up all the IDs
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			// A malformed GUID and an unknown GUID, tested next, both surface as InvalidUser.
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Malformed user should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_UserNotFound() throws Exception {
		try {
			setup.trackAdds();
			// add a bib
			TestBib bib = TestBib.getInstance();
			setup.add(bib);
			// set up all the IDs
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", DOCUMENT_ID, TOKEN);
				fail("User not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_DocumentNotFound() throws Exception {
		try {
			setup.trackAdds();
			// add a patron
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);
			// set up all the IDs
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			// The unknown document ID yields InvalidDocument.
			final String DOCUMENT_ID = "bogusDocumentID";
			final String TOKEN = "VALID_TOKEN";
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, "bogusDocumentID", TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryAPIErrorCode.InvalidDocument);
			}
		} finally {
			setup.removeAdds();
		}
	}

	public void testDoAddHold_NonPatronUsersGeneratesAnError() throws Exception {
		try {
			setup.trackAdds();

			// Add a district admin user and make sure attempts to add a hold generate an error
			TestDistrictUser districtUser = TestDistrictUser.getInstance();
			// Site access and the admin role do not qualify the user, because the service rejects
			// every non-patron.
			districtUser.setAllowSiteAccess(true);
			districtUser.setRoleID(setup.getAdminRoleID());
			setup.add(districtUser);
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			// get ready to add the hold
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String TOKEN = "VALID_TOKEN";
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);
			final String EXPECTED_MESSAGE = "Only patrons can add holds.";

			// try placing the hold for a district admin user and validate that an error occurs
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser), DOCUMENT_ID, TOKEN);
				fail("District user hold should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
						ex, UniversalDiscoveryAPIErrorCode.InvalidUser, EXPECTED_MESSAGE);
			}

			// try placing the hold for the system admin user and validate that an error occurs
			try {
				// Built-in account names are passed where a user GUID is expected. They are
				// checked against the same message as the district user.
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, "destinyadministrator", DOCUMENT_ID, TOKEN);
				fail("Destiny administrator hold should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
						ex, UniversalDiscoveryAPIErrorCode.InvalidUser, EXPECTED_MESSAGE);
			}

			// test attempting to place the hold for the built in guest user
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, "guest", DOCUMENT_ID, TOKEN);
				fail("Guest hold should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
						ex, UniversalDiscoveryAPIErrorCode.InvalidUser, EXPECTED_MESSAGE);
			}

		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_SimpleCase_Pending() throws Exception {
		try {
			// Called first so the role, patron and bib added below are the ones removeAdds()
			// clears.
			setup.trackAdds();

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			// Both self-hold permissions are granted so the result can report canRemoveHold as
			// true right after the add.
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			// A bib with no copies, unlike the Ready case, so the new hold cannot be filled at
			// once.
			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			Connection conn = setup.getConnection();
			final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bib.getBibID();
			// Asserting zero first means the count of 1 checked after the call can only come from
			// this add, not from rows left by an earlier run.
			assertEquals("Number of holds (pre-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
			// Every test except testRemoveHold_TokenHandling passes this string, and there the
			// call with it succeeds while "INVALID_TOKEN" gets InvalidAASPToken.
			final String TOKEN = "VALID_TOKEN";

			UDHoldResult result = UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);

			assertNotNull("result", result);
			ProviderPermissionsVO permissionsVO = result.getPermissionVO();
			assertNotNull("permissionsVO", permissionsVO);
			// With a hold now in place the patron may not place another, but may remove the one
			// just made.
			assertFalse("can hold", permissionsVO.isCanHold());
			assertTrue("can remove hold", permissionsVO.isCanRemoveHold());

			assertEquals("Number of holds (post-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
			List<Long> holdIDList = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT HoldID FROM Hold WHERE BibID = " + bib.getBibID());
			assertNotNull("holdIDList", holdIDList);
			assertEquals("number of holds", 1, holdIDList.size());
			// 1000 is the row state this test expects for a hold on a title with no copies. The
			// Ready case below expects 1001.
			TestHoldTitle.validateHoldRowState(holdIDList.get(0), 1000);

			// The message quotes the bib title and must match exactly, escaped quotes included.
			assertEquals("message", 
						 "We have received your request for the next available copy of \"" + bib.getTitle() + "\".",
						 result.getResultMessage());

		} finally {
			setup.removeAdds();
		}
	}

	public void testAddHold_SimpleCase_Ready() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			// One bib with one copy, so the new hold can be filled straight away.
			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			Connection conn = setup.getConnection();
			final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bibWithCopy.getBibID();
			assertEquals("Number of holds (pre-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy);
			final String TOKEN = "VALID_TOKEN";

			UDHoldResult result = UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);

			assertNotNull("result", result);
			ProviderPermissionsVO permissionsVO = result.getPermissionVO();
			assertNotNull("permissionsVO", permissionsVO);
			assertFalse("can hold", permissionsVO.isCanHold());
			assertTrue("can remove hold", permissionsVO.isCanRemoveHold());

			assertEquals("Number of holds (post-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));
			List<Long> holdIDList = DbUtil.getQueryRowsAsListOfLongs(conn, "SELECT HoldID FROM Hold WHERE BibID = " + bibWithCopy.getBibID());
			assertNotNull("holdIDList", holdIDList);
			assertEquals("number of holds", 1, holdIDList.size());
			// 1001 is the state expected when a copy is available, and the returned hold carries
			// the expiry date used in the message.
			TestHoldTitle titleHold = TestHoldTitle.validateHoldRowState(holdIDList.get(0), 1001);
			// The expected date is formatted with the same helper the message relies on, so the
			// comparison does not depend on one fixed date format.
			String theDateString = HttpTestUtil.timestampToLocalizedDateString(titleHold.getDateExpire());

			assertEquals("message", 
						 "\"" + bibWithCopy.getTitle() + "\" is available now. Please pick up before " + theDateString + ".",
						 result.getResultMessage());

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * The role lacks CIRC_DELETE_HOLD_FOR_SELF, and the patron already has the only copy checked
	 * out. The add must be rejected with AddHoldFailure.
	 */
	public void testAddHold_BlockConditionsHonored() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			// Checking the copy out to this same patron is what sets up the block. Without it the
			// add would succeed and fail() would be reached.
			TestCircHelper.checkOutCopy(bibWithCopy, patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);
			final String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				// fail() must stay inside the try. It throws an Error, not an Exception, so the
				// catch below does not absorb it and the test still fails if no exception is
				// raised.
				fail("block condition on a hold should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure, "Your hold request could not be placed.");
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Even with CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF, a second hold on a title the patron already
	 * holds must be refused.
	 */
	public void testAddHold_OnlyAllowsSingleTitleLevelHold() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			role.addPermission(Permission.CIRC_HOLD_MULTIPLE_COPIES_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			// Two copies, so a free copy still exists and the refusal cannot be explained by a
			// lack of copies.
			TestBibAndCopies bibWithCopies = TestBibAndCopies.create(2);
			setup.add(bibWithCopies);

			// The existing hold is tied to copy 0 and created in the to-be-pulled state.
			TestHoldTitle existingTitleHold = TestHoldTitle.createToBePulled(patron, bibWithCopies.getTestBibAndCopy(0));
			setup.add(existingTitleHold);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopies);
			final String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("block condition on a hold should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.AddHoldFailure, "Your hold request could not be placed.");
			}

			// The failed add must leave the existing hold untouched: on reload it is still in
			// state 1001.
			existingTitleHold.reloadFromEntityAndValidate(1001);

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * An invalid token has to be rejected before any change, and the same request with a valid
	 * token then removes the hold.
	 */
	public void testRemoveHold_TokenHandling() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			TestHoldTitle hold = TestHoldTitle.createPending(patron, bib);
			setup.add(hold);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}

			Connection conn = setup.getConnection();
			// Counts by patron rather than bib, so any hold this patron has is included.
			final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE PatronID = " + patron.getPatronID();
			// Still 1 here, which shows the rejected call did not delete the hold.
			assertEquals("Number of holds (pre-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 

			UDHoldResult result = UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, "VALID_TOKEN");

			assertNotNull("result", result);
			ProviderPermissionsVO permissionsVO = result.getPermissionVO();
			assertNotNull("permissionsVO", permissionsVO);
			// After removal the flags flip: the patron may hold again and has nothing left to
			// remove.
			assertTrue("can hold", permissionsVO.isCanHold());
			assertFalse("can remove hold", permissionsVO.isCanRemoveHold());

			assertEquals("Number of holds (post-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A malformed location ID gives InvalidParameter, while a well-formed but unknown one gives
	 * InvalidLocation in the next test.
	 */
	public void testRemoveHold_MalformedLocation() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			// No role is set on this patron. The location check is expected to fail first.
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}

		} finally {
			setup.removeAdds();
		}
	}

	public void testRemoveHold_LocationNotFound() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A malformed user GUID is reported as InvalidUser, the same code as an unknown user in the
	 * next test.
	 */
	public void testRemoveHold_MalformedUser() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Malformed user should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}

		} finally {
			setup.removeAdds();
		}
	}

	public void testRemoveHold_UserNotFound() throws Exception {
		try {
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";

			try {
				// A literal GUID that no test patron is given.
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF", DOCUMENT_ID, TOKEN);
				fail("User not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * No bib is added, so the document ID refers to nothing and InvalidDocument is expected.
	 */
	public void testRemoveHold_DocumentNotFound() throws Exception {
		try {
			setup.trackAdds();

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = "bogusDocumentID";
			final String TOKEN = "VALID_TOKEN";

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, "bogusDocumentID", TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
			}

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Three non-patron identities are tried: a district user with the admin role and site access,
	 * and the literal names "destinyadministrator" and "guest". Each is expected to get
	 * InvalidUser with the text "Only patrons can remove holds."
	 */
	public void testDoRemoveHold_NonPatronUsersGeneratesAnError() throws Exception {
		try {
			setup.trackAdds();

			TestDistrictUser districtUser = TestDistrictUser.getInstance();
			// Site access and the admin role make this user valid for the site, so the rejection
			// rests only on not being a patron.
			districtUser.setAllowSiteAccess(true);
			districtUser.setRoleID(setup.getAdminRoleID());
			setup.add(districtUser);

			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String TOKEN = "VALID_TOKEN";
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bibWithCopy);

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID,
					UniversalDiscoveryServiceTestHelper.userGUIDForUser(districtUser),
					DOCUMENT_ID, TOKEN);
				fail("District user hold removal should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser, "Only patrons can remove holds.");
			}

			// A plain user name is passed in place of a GUID.
			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID,
					"destinyadministrator", DOCUMENT_ID, TOKEN);
				fail("Destiny administrator hold removal should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser, "Only patrons can remove holds.");
			}

			try {
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID,
					"guest", DOCUMENT_ID, TOKEN);
				fail("Guest hold removal should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
					ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser, "Only patrons can remove holds.");
			}

		} finally {
			setup.removeAdds();
		}
	}

	public void testRemoveHold_Pending() throws Exception {
		try {
			setup.trackAdds();

			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			// Only the delete permission is granted. Removal needs nothing more.
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			// A pending hold on a bib with no copies, matching the state produced by
			// testAddHold_SimpleCase_Pending.
			TestHoldTitle hold = TestHoldTitle.createPending(patron, bib);
			setup.add(hold);

			Connection conn = setup.getConnection();
			final String COUNT_HOLDS_SQL = "SELECT COUNT(*) FROM Hold WHERE BibID = " + bib.getBibID();
			// Exactly one hold before the call, so the zero checked afterwards proves this call
			// removed it.
			assertEquals("Number of holds (pre-check)", 1L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL)); 

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bib);
			final String TOKEN = "VALID_TOKEN";

			UDHoldResult result = UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);

			assertNotNull("result", result);
			ProviderPermissionsVO permissionsVO = result.getPermissionVO();
			assertNotNull("permissionsVO", permissionsVO);
			// canHold is asserted true after removal, even though this role was not given
			// CIRC_PLACE_HOLD_FOR_SELF.
			assertTrue("can hold", permissionsVO.isCanHold());
			assertFalse("can remove hold", permissionsVO.isCanRemoveHold());

			assertEquals("Number of holds (post-check)", 0L, DbUtil.getQueryCount(conn, COUNT_HOLDS_SQL));

		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A patron may not remove a hold that is already ready. The service must report
	 * RemoveHoldFailure with the user-facing message below.
	 */
	public void testRemoveHold_Ready() throws Exception {
		try {
			// ---------------------------------------------
			// Setup a ready hold.
			// ---------------------------------------------
			setup.trackAdds();

			// The role is given delete-hold-for-self, so the expected failure comes from the hold
			// being ready and not from a missing permission.
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			TestBibAndCopy bibWithCopy = TestBibAndCopy.getInstance();
			setup.add(bibWithCopy);

			Connection conn = setup.getConnection();
			// The hold is created in the ready state; this state is what makes the removal fail.
			TestHoldTitle hold = TestHoldTitle.createReady(patron, bibWithCopy);
			setup.add(hold);

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, bibWithCopy);
			// The helper calls accept this literal as a working token.
			// testGetOpenURL_TokenHandling shows that a different literal is rejected with
			// InvalidAASPToken.
			final String TOKEN = "VALID_TOKEN";
			try {
				// ---------------------------------------------
				// Removing this hold should throw exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doRemoveHold(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				// Reached only if the removal returned normally. The catch below then checks that
				// the error has the expected code and message.
				fail("Attempting to remove a ready hold should have thrown an exception");
			} catch (Exception ex) {
				// Both the code and the message text are checked, so changing the wording of the
				// service message breaks this test.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
																												 UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.RemoveHoldFailure,
																												 "Your hold could not be removed.");
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * An invalid token is rejected with InvalidAASPToken. A working token returns the URL from the
	 * first 856 tag when the bib has several.
	 */
	public void testGetOpenURL_TokenHandling() throws Exception {
		try {
			// ---------------------------------------------
			// Setup bib with multiple 856 tags.
			// (Setup should use URL from first tag.)
			// ---------------------------------------------
			setup.trackAdds();

			TestBibAndCopy genericEbook = TestBibAndCopy.getInstance();
			genericEbook.setBibType(4);
			setup.add(genericEbook);

			// The call order sets the expected result: the first 856 $u (MARC URI subfield) is the
			// URL asserted at the end. The $z calls add the public-note labels. Reordering these
			// calls changes which URL the service should return.
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "http://www.coolsite.com?query='abc'", 'u');
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "A Cool Site", 'z');
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "http://www.anothercoolsite.com?query='xyz'", 'u');
			TestBibHelper.addTagToBib(genericEbook.getBibID(), 856, "Another Cool Site", 'z');

			// ---------------------------------------------
			// Setup a pending hold.
			// ---------------------------------------------
			TestRole role = TestRole.getInstance(Permission.PATRON_ROLE);
			// Place and delete hold permissions let the patron hold a pending hold on the bib used
			// in both calls below.
			role.addPermission(Permission.CIRC_PLACE_HOLD_FOR_SELF);
			role.addPermission(Permission.CIRC_DELETE_HOLD_FOR_SELF);
			setup.add(role);

			TestPatron patron = TestPatron.getInstance();
			patron.setRole(role);
			setup.add(patron);

			TestHoldTitle hold = TestHoldTitle.createPending(patron, genericEbook);
			setup.add(hold);

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(),
																							genericEbook);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			// The invalid-token call uses the same location, user and document as the successful
			// call below, so the token is the only thing that differs between a failure and a
			// success.
			try {
				// ---------------------------------------------
				// Invalid tokens should throw exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, "INVALID_TOKEN");
				fail("expected invalid token to throw an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
																							   UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidAASPToken);
			}

			// ---------------------------------------------
			// Valid token should not throw exception.
			// ---------------------------------------------
			final String TOKEN = "VALID_TOKEN";

			String result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID,
																			 USER_GUID,
																			 DOCUMENT_ID,
																			 TOKEN);
			assertNotNull("result", result);
			// The URL must match the first $u exactly, including its quoted query value. Any
			// rewriting or encoding of the URL fails this assertion.
			assertEquals("URL", "http://www.coolsite.com?query='abc'", result);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A location ID the service cannot parse is reported as InvalidParameter. A well-formed ID
	 * that matches no location is reported as InvalidLocation instead (see
	 * testGetOpenURL_LocationNotFound).
	 */
	public void testGetOpenURL_MalformedLocation() throws Exception {
		try {
			// ---------------------------------------------
			// Setup.
			// ---------------------------------------------
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			// A real patron and bib are created so the location is the only bad argument.
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.malformedLocationID();
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			try {
				// ---------------------------------------------
				// Giving an invalid location ID should throw
				// exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Malformed location should have thrown an exception");
			} catch (Exception ex) {
				// The expected code here is InvalidParameter, not InvalidLocation; the two
				// location tests depend on this distinction.
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidParameter);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A well-formed location ID that matches nothing must give InvalidLocation.
	 */
	public void testGetOpenURL_LocationNotFound() throws Exception {
		try {
			// ---------------------------------------------
			// Setup.
			// ---------------------------------------------
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDThatWillNeverBeFound();
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String TOKEN = "VALID_TOKEN";

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			try {
				// ---------------------------------------------
				// Giving a location ID that won't be found
				// should throw exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Location not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
																							   UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidLocation);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A user GUID the service cannot parse is reported as InvalidUser, the same code used when the
	 * user is simply not found.
	 */
	public void testGetOpenURL_MalformedUser() throws Exception {
		try {
			// ---------------------------------------------
			// Setup.
			// ---------------------------------------------
			setup.trackAdds();

			// No patron is created, because the malformed GUID never refers to one. Only the
			// location and document are valid.
			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.malformedUserGUID();
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			try {
				// ---------------------------------------------
				// Giving an invalid user ID should throw
				// exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, DOCUMENT_ID, TOKEN);
				fail("Malformed user should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A user GUID that matches no user must give InvalidUser.
	 */
	public void testGetOpenURL_UserNotFound() throws Exception {
		try {
			// ---------------------------------------------
			// Setup.
			// ---------------------------------------------
			setup.trackAdds();

			TestBib bib = TestBib.getInstance();
			setup.add(bib);

			// No patron is created; the user GUID is a literal passed inline below, so no user
			// matches it.
			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(setup.getConnection(), bib);
			final String TOKEN = "VALID_TOKEN";

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			try {
				// ---------------------------------------------
				// Giving a user id that won't be found should
				// throw exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID,
																 "FFFFFFFF-FFFF-FFFF-FFFFFFFFFFFFFFFFF",
																 DOCUMENT_ID,
																 TOKEN);
				fail("User not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex, UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidUser);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * A document ID that matches no bib must give InvalidDocument.
	 */
	public void testGetOpenURL_DocumentNotFound() throws Exception {
		try {
			// ---------------------------------------------
			// Setup.
			// ---------------------------------------------
			setup.trackAdds();

			// A real patron is created so the user and location are valid and the document is the
			// only bad argument.
			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = "bogusDocumentID";
			final String TOKEN = "VALID_TOKEN";

			// ---------------------------------------------
			// Test.
			// ---------------------------------------------
			try {
				// ---------------------------------------------
				// Giving a document id that won't be found
				// should throw exception.
				// ---------------------------------------------
				UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID, USER_GUID, "bogusDocumentID", TOKEN);
				fail("Document not found should have thrown an exception");
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCode(ex,
																							   UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.InvalidDocument);
			}
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Returns the 856 $u URL of a bib tied to a digital content provider. The URL is returned
	 * unchanged, query string included.
	 */
	public void testGetOpenURL_Success() throws Exception {
		try {
			// ---------------------------------------------
			// Setup.
			// ---------------------------------------------
			setup.trackAdds();

			// The bib is linked to this provider by ID before the bib is added, so the provider
			// must be added first to have its ID.
			TestDigitalContentProvider safariProvider = TestDigitalContentProvider.createSafariMontage();
			safariProvider.setName("SAFARI Montage");
			setup.add(safariProvider);

			TestBibAndCopy safariBib = new TestBibAndCopy();
			safariBib.setBibType(5);
			safariBib.testBib.setDigitalContentProviderID(safariProvider.getDigitalContentProviderID());

			// These MARC tags are built on the in-memory bib before setup.add stores it. The
			// earlier test instead adds 856 tags to a bib that is already stored, by ID.
			BibMarc marc = new BibMarc();
			// 260 carries publisher ($b) and date ($c). 300, 520 and 538 carry extent, summary and
			// system details in $a. These give the record content beyond the link; the assertion
			// checks only the 856.
			safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(260, ' ', ' ',
																		  new Subfield[] {
																			  new Subfield('b',"Grant Publishing"), 
																			  new Subfield('c',"1996") 
																		  }
																		  ));
			safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(300, ' ', ' ',
																			 new Subfield('a',"1 streaming video file (ca.31 min.)")));
			safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(520, ' ', ' ',
																			 new Subfield('a',"Another record")));
			safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(538, ' ', ' ',
																			 new Subfield('a',"Mode of access: SAFARI Montage server")));

			// This 856 is built with the List form of createSubfieldTag. The other tags use the
			// array or single-subfield forms.
			List<Subfield> subfields = new ArrayList<Subfield>();
			subfields.add(new Subfield('u',"http://safarimontage.com/?m=1&d=02403aa&a=87213"));
			// Under MARC, indicators '4','0' mark an HTTP link to the resource itself. This $u is
			// the URL expected at the end.
			safariBib.testBib.addSubfieldTagToList(marc.createSubfieldTag(856, '4', '0', subfields));

			setup.add(safariBib);

			TestPatron patron = TestPatron.getInstance();
			setup.add(patron);

			Connection conn = setup.getConnection();

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(setup.getSite());
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String DOCUMENT_ID = UniversalDiscoveryServiceTestHelper.documentIDForBib(conn, safariBib);
			final String TOKEN = "VALID_TOKEN";

			// ---------------------------------------------
			// Get open URL should be successful.
			// ---------------------------------------------
			String result = UniversalDiscoveryServiceTestHelper.doGetOpenURL(LOCATION_ID,
																			 USER_GUID,
																			 DOCUMENT_ID,
																			 TOKEN);
			assertNotNull("result", result);
			// Exact match: the &-separated parameters must come back unchanged.
			assertEquals("URL",
						 "http://safarimontage.com/?m=1&d=02403aa&a=87213",
						 result);
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Creates no records, so it needs no trackAdds or removeAdds. It checks that an error thrown
	 * by the service arrives with code Unknown and a message that keeps its non-ASCII characters.
	 */
	public void testExceptionHandlingWithUnicode() throws Exception {
		final String TOKEN = "VALID_TOKEN";
		try {
			UniversalDiscoveryServiceTestHelper.doThrowException_TEST_ONLY(999, TOKEN);
			fail("Should have thrown an exception");
		} catch (Exception ex) {
			// The expected text holds non-ASCII characters. This check fails if the message is not
			// carried through with those characters intact.
			UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(ex,
																											 UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode.Unknown,
																											 "ýş");
		}
	}

	/**
	 * With Biblionasium enabled and subscribed for the site and the agreement acknowledged, access
	 * follows the CAT_USE_BIBLIONASIUM permission on the user's role. This holds for both patron
	 * instances created below.
	 */
	public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_DifferentAccessLevels() throws Exception {
		try {
			setup.trackAdds();
			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);
			// set up a subscription status object 
			SubscriptionStatusVO ssvo = new SubscriptionStatusVO();
			ssvo.setSubStatus("0");
			ssvo.setSiteCustomerNumber(site.getCustomerNumber());
			ssvo.setSubName("Biblionasium");
			ssvo.setStatusMsg("All is well");
			// set up Biblionasium as valid for that site
			TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
			// The subscription is registered under the site's customer number, the same number set
			// on the status object above.
			tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);
			ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
			// Enabling Biblionasium needs a supervisor, set here to the site admin. The result of
			// EJBHelper.update is kept in place of the object passed in.
			cs.setUseBiblionasium(true);
			cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
			cs = (ConfigSite)EJBHelper.update(cs);
			// add user acknowledgement of the usage agreement
			TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "TU", TimestampHelper.getNow());
			// The agreement and the client are added against the new site, not the default setup
			// site, so they apply to the location used below.
			setup.add(vendorAgreement, site);
			setup.add(tac, site);

			// The true and false instances serve as the teacher and student users below. Each gets
			// the permission on its own role.
			TestPatron patron = TestPatron.getInstance(true);
			setup.add(patron, site);
			setup.addPermissionToRole(patron.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);

			TestPatron student = TestPatron.getInstance(false);
			setup.add(student, site);
			setup.addPermissionToRole(student.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site);
			final String TEACHER_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(patron);
			final String STUDENT_USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(student);
			UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
																								 TEACHER_USER_GUID,
																								 "VALID_TOKEN");
			// Both users start with the permission, so both must be granted access.
			assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11());
			// we should be able to get the access also with a student as they have the permission
			udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
																				  STUDENT_USER_GUID,
																				  "VALID_TOKEN");
			assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11());
			// remove the permissions for the roles and recheck
			setup.removePermission(patron.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);
			setup.removePermission(student.getRoleID(), Permission.CAT_USE_BIBLIONASIUM);
			udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
																				  TEACHER_USER_GUID,
																				  "VALID_TOKEN");
			assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());
			// check again with the student
			udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
																				  STUDENT_USER_GUID,
																				  "VALID_TOKEN");
			assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());
		} finally {
			setup.removeAdds();
		}
	}

	/**
	 * Site configuration matches the previous test. The false result at the end is therefore
	 * specific to a district user, even one given the admin role and site access.
	 */
	public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_DistrictUser() throws Exception {
		try {
			setup.trackAdds();
			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);
			// set up a subscription status object 
			SubscriptionStatusVO ssvo = new SubscriptionStatusVO();
			ssvo.setSubStatus("0");
			ssvo.setSiteCustomerNumber(site.getCustomerNumber());
			ssvo.setSubName("Biblionasium");
			ssvo.setStatusMsg("All is well");
			// set up Biblionasium as valid for that site
			TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
			tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);
			ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
			cs.setUseBiblionasium(true);
			cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
			cs = (ConfigSite)EJBHelper.update(cs);
			// add user acknowledgement of the usage agreement
			TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "TU", TimestampHelper.getNow());
			setup.add(vendorAgreement, site);
			setup.add(tac, site);

			TestDistrictUser tdu = TestDistrictUser.getInstance();
			tdu.setAllowSiteAccess(true);
			// The admin role is used so the expected denial does not come from a weaker role.
			tdu.setRoleID(setup.getAdminRoleID());
			setup.add(tdu);

			final String LOCATION_ID = UniversalDiscoveryServiceTestHelper.locationIDForCurrentDistrictContextAndSite(site);
			// userGUIDForPatron is used for the district user as well as for patrons.
			final String USER_GUID = UniversalDiscoveryServiceTestHelper.userGUIDForPatron(tdu);
			UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID,
																								 USER_GUID,
																								 "VALID_TOKEN");
			// Denied even though the site is fully configured for Biblionasium.
			assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());
		} finally {
			setup.removeAdds();
		}
	}

	public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_GuestUser() throws Exception {
		try {
			setup.trackAdds();

			// site must enable the biblionasium
			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);

			// Biblionasium also needs to be provisioned
			SubscriptionStatusVO ssvo = new SubscriptionStatusVO(); 
			ssvo.setSubStatus("0");
			ssvo.setSiteCustomerNumber(site.getCustomerNumber());
			ssvo.setSubName("Biblionasium");
			ssvo.setStatusMsg("All is well");

			// Provisioning, the site's use flag with a supervisor, and the vendor acknowledgement are
			// all set up below. The assertions need every one of them present so that the permission
			// decides the result.
			TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
			tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);

			ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
			cs.setUseBiblionasium(true);
			cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
			// update returns the stored entity. It is reassigned so any later change goes through the
			// returned instance.
			cs = (ConfigSite) EJBHelper.update(cs);

			TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "CK", TimestampHelper.getNow());
			setup.add(vendorAgreement, site);
			setup.add(tac, site);

			Long librarySiteGuestRoleID = setup.getGuestRoleID(site);

			// The permission is removed first so the first launch is false whatever the guest role's
			// default. Every other Biblionasium precondition is already in place, so only this
			// permission changes between the two launches.
			setup.removePermission(librarySiteGuestRoleID, Permission.CAT_USE_BIBLIONASIUM);

			String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
			// Guests are identified by the literal "guest" rather than a patron GUID.
			UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");

			assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11());         

			setup.addPermissionToRole(librarySiteGuestRoleID, Permission.CAT_USE_BIBLIONASIUM);

			udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");

			assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11());         

		} 
		finally {
			setup.removeAdds();
		}
	}

	/**  
	 * CanAccessOER Tests
	 * The following tests need to be verified 
	 *  
	 * OER Enabled at district 
	 *    Patron Teacher - can access OER within Epicenter (OER Content on), can access OER within Epicenter false (OER Content off)
	 *    Patron Student - can acces OER within Epicenter (OER Content on), can access OER Within Epicenter is false (OER Content off)
	 *  
	 * OER Disabled at district
	 *    Patron Teacher - can access OER within Epicenter will always be false.
	 *    Patron Student - can access OER within Epicenter will always be false.
	 *    
	 * SCENARIO: Administrator turns off "Catalog - Can search OER at library" permissions
	 */
	public void testUDLaunchParams_CanAccessOERSetProperly_OEREnabledAtDistrict()  throws Exception {
		try {
		setup.trackAdds();
		//OER Enabled at district 
		TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
		setup.add(tcd); // oer is enabled by default.

		//Site SETUP
		TestSiteLibrary site = TestSiteLibrary.getInstance();
		setup.add(site);

		TestPatron patron = TestPatron.getInstance(true);
		setup.add(patron, site);

		TestPatron student = TestPatron.getInstance(false);
		setup.add(student, site);

		String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
		String TEACHER_USER_GUID = userGUIDForPatron(patron);
		String STUDENT_USER_GUID = userGUIDForPatron(student);

		UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");

		assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());

		udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");

		assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11()); 


		//remove OER permissions on both roles
		setup.removePermission(patron.getRoleID(), Permission.CAT_SEARCH_OER);
		// Both roles are cleared so that each user's false result comes from their own role.
		setup.removePermission(student.getRoleID(), Permission.CAT_SEARCH_OER);

		udLaunchParams = doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		} finally {
			setup.removeAdds();
		}

	}

	public void testUDLaunchParams_CanAccessOERSetProperly_OERDisabledAtDistrict()  throws Exception {
		try {
		setup.trackAdds();
		//OER Disabled at district 
		TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
		// OER is turned off before any launch here. Both users are then expected to be false without
		// any change to role permissions.
		tcd.setOerEnabled(false);
		setup.add(tcd); 

		//Site SETUP
		TestSiteLibrary site = TestSiteLibrary.getInstance();
		setup.add(site);

		TestPatron patron = TestPatron.getInstance(true);
		setup.add(patron, site);

		TestPatron student = TestPatron.getInstance(false);
		setup.add(student, site);

		String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
		String TEACHER_USER_GUID = userGUIDForPatron(patron);
		String STUDENT_USER_GUID = userGUIDForPatron(student);

		UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");

		// With district OER off, both teacher and student must be false even though their roles
		// still hold CAT_SEARCH_OER.
		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11()); 

		} finally {
			setup.removeAdds();
		}

	}

	public void testUDLaunchParams_CanAccessOERSetProperly_OEREnabledAtDistrict_AdministratorTurnsOffPermissions()  throws Exception {
		try {
		setup.trackAdds();
		//OER Enabled at district 
		TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
		setup.add(tcd);

		//Site SETUP
		TestSiteLibrary site = TestSiteLibrary.getInstance();
		setup.add(site);

		Role bigAdminRole = Role.findByRoleName(site.getSiteID(), "Administrator", false);

		TestPatron bigAdmin = TestPatron.getInstance(bigAdminRole.getRoleID());
		setup.add(bigAdmin, site);
		//turn off the big admin patron's permissions to search OER
		setup.removePermission(bigAdmin.getRoleID(), Permission.CAT_SEARCH_OER);


		TestPatron patron = TestPatron.getInstance(true);
		setup.add(patron, site);

		TestPatron student = TestPatron.getInstance(false);
		setup.add(student, site);

		String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
		String TEACHER_USER_GUID = userGUIDForPatron(patron);
		String STUDENT_USER_GUID = userGUIDForPatron(student);
		String BIG_ADMIN_USER_GUID = userGUIDForPatron(bigAdmin);

		// Only the Administrator role lost CAT_SEARCH_OER, yet the teacher and student are expected
		// to be false too. This test ties their OER access to that site role's permission, not just
		// their own.
		UDLaunchParams udLaunchParams = UniversalDiscoveryServiceTestHelper.doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11()); 

		udLaunchParams = doLaunchUDParams(LOCATION_ID, BIG_ADMIN_USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		// Restoring the permission on the Administrator role alone must turn access back on for all
		// three users, with no change to the teacher or student roles.
		setup.addPermissionToRole(bigAdmin.getRoleID(), Permission.CAT_SEARCH_OER);

		udLaunchParams = doLaunchUDParams(LOCATION_ID, TEACHER_USER_GUID, "VALID_TOKEN");

		assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());

		udLaunchParams = doLaunchUDParams(LOCATION_ID, STUDENT_USER_GUID, "VALID_TOKEN");

		assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());

		udLaunchParams = doLaunchUDParams(LOCATION_ID, BIG_ADMIN_USER_GUID, "VALID_TOKEN");

		assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());


		} finally {
			setup.removeAdds();
		}

	}

	public void testUDLaunchParams_CanAccessOERSetProperly_DistrictUser()  throws Exception {
		try {
		setup.trackAdds();
		//OER Enabled at district 
		TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
		setup.add(tcd);

		//Site SETUP
		TestSiteLibrary site = TestSiteLibrary.getInstance();
		setup.add(site);

		TestDistrictUser tdu = TestDistrictUser.getInstance();
		tdu.setAllowSiteAccess(true);
		// The district user gets the admin role. Removing CAT_SEARCH_OER from that role below is the
		// only change between the two launches.
		tdu.setRoleID(setup.getAdminRoleID());
		setup.add(tdu);

		String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
		String USER_GUID = userGUIDForPatron(tdu);

		UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");

		assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());


	  //now turn oer off and test.
		setup.removePermission(tdu.getRoleID(), Permission.CAT_SEARCH_OER);


		udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");

		assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
		} finally {
			setup.removeAdds();
		}

	}

	public void testUDLaunchParams_CanAccessOERSetProperly_SiteAdmin() throws Exception {
		try {
			setup.trackAdds();

			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);

			// The existing site administrator is used rather than a new patron, so it is not passed
			// to setup.add.
			TestPatron siteAdmin = UniversalDiscoveryServiceTestSetup.getSiteAdminTestPatron(site);

			String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
			String USER_GUID = userGUIDForPatron(siteAdmin);
			UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");

			assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());


			//turn OER off on the site admin's role and test again, should be false.
			setup.removePermission(siteAdmin.getRoleID(), Permission.CAT_SEARCH_OER);

			udLaunchParams = doLaunchUDParams(LOCATION_ID, USER_GUID, "VALID_TOKEN");

			assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());
		} 
		finally {
			setup.removeAdds();
		}
	}

	public void testUDLaunchParams_CanAccessOERSetProperly_Guest() throws Exception {
		try {
			setup.trackAdds();

			//OER Enabled at district 
			TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
			setup.add(tcd); //oer enabled is default

			//site must enable search oer for guests/anon -- permission
			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);

			//turn on search oer for guests
			Long librarySiteGuestRoleID = setup.getGuestRoleID(site);

			// The permission is added explicitly so the first assertion does not depend on the guest
			// role's default.
			setup.addPermissionToRole(librarySiteGuestRoleID, Permission.CAT_SEARCH_OER);

			String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
			UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");

			assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11());

			// now let's turn it off
			setup.removePermission(librarySiteGuestRoleID, Permission.CAT_SEARCH_OER);

			udLaunchParams = doLaunchUDParams(LOCATION_ID, "guest", "VALID_TOKEN");

			assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		} 
		finally {
			setup.removeAdds();
		}
	}

	public void testUDLaunchParams_CanAccessOERSetProperly_DestinyAdmin() throws Exception {
		try {
			setup.trackAdds();

			TestConfigDistrict tcd = TestConfigDistrict.getCurrentDistrict();
			setup.add(tcd); 

			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);

			String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
			// "destinyadministrator" is passed as the user GUID. No role permission is touched in
			// this test, so only the district flag below changes the result.
			UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");

			assertTrue("can access oer should be true", udLaunchParams.isCanAccessOerContent_v11()); 

			// TURN OFF the district OER

			tcd.setOerEnabled(false);
			// tcd was already registered with setup.add, so this update is made directly on the
			// existing record.
			EJBHelper.update(tcd);

			udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");

			assertFalse("can access oer should be false", udLaunchParams.isCanAccessOerContent_v11());

		} 
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Tests that canAccessBiblionasium is set for the destiny administrator when the site
	 * uses a provisioned Biblionasium with a supervisor and a signed vendor agreement,
	 * and that it is cleared once the site stops using Biblionasium.
	 */
	public void testUDLaunchParams_CanAccessBiblionasiumSetProperly_DestinyAdmin() throws Exception {
		try {
			setup.trackAdds();

			// site must enable the biblionasium
			TestSiteLibrary site = TestSiteLibrary.getInstance();
			setup.add(site);

			// Biblionasium also needs to be provisioned
			SubscriptionStatusVO ssvo = new SubscriptionStatusVO(); 
			ssvo.setSubStatus("0");
			ssvo.setSiteCustomerNumber(site.getCustomerNumber());
			ssvo.setSubName("Biblionasium");
			ssvo.setStatusMsg("All is well");

			TestAaspClient tac = TestAaspClient.getInstance(InstanceType.PRODUCTION, true);
			tac.addBiblionasiumSubscription(site.getCustomerNumber(), ssvo);

			ConfigSite cs = ConfigSite.findByPrimaryKey(site.getSiteID());
			cs.setUseBiblionasium(true);
			cs.setBiblionasiumSupervisor(UniversalDiscoveryServiceTestSetup.getSiteAdmin(site.getSiteID()).getPatronID());
			// cs is reused below. Keeping the returned instance means the later
			// setUseBiblionasium(false) updates the stored row.
			cs = (ConfigSite) EJBHelper.update(cs);

			TestThirdPartyVendorAcknowledgement vendorAgreement = TestThirdPartyVendorAcknowledgement.getInstance("biblionasium", "CK", TimestampHelper.getNow());
			setup.add(vendorAgreement, site);
			setup.add(tac, site);

			String LOCATION_ID = locationIDForCurrentDistrictContextAndSite(site);
			UDLaunchParams udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");

			assertTrue("can access biblionasium should be true", udLaunchParams.isCanAccessBiblionasium_v11()); 

			// now lets turn off site subscription

			cs.setUseBiblionasium(false);
			EJBHelper.update(cs);

			udLaunchParams = doLaunchUDParams(LOCATION_ID, "destinyadministrator", "VALID_TOKEN");

			assertFalse("can access biblionasium should be false", udLaunchParams.isCanAccessBiblionasium_v11()); 

		} 
		finally {
			setup.removeAdds();
		}
	}

	/**
	 * Checks that the latest versioned service implementation class exists.
	 */
	public void testAllInterfacesImplemented() throws Exception {
		// The 11 matches the _v11 accessors asserted in the other tests. Class.forName throws
		// ClassNotFoundException when the class is absent, so that case fails here before
		// assertNotNull.
		String theLatestClassName = "com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryService" + String.valueOf(11);
		Class theClass = Class.forName(theLatestClassName);
		assertNotNull("Latest class implementation (" + theLatestClassName + ")", theClass);
	}

	public static void main(String[] args) {
		// Set before the runner starts so the property is already present when the tests run.
		System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
		String[] testCaseName = {UniversalDiscoveryServiceTest.class.getName()};

		// Configured before DestinyTestRunner.main so logging is in place for the whole run.
		DestinyConfigurator.configure();
		DestinyTestRunner.main(testCaseName);
	}

	public static Test suite() {
		String testType = System.getProperty("test_type");
		TestSuite newSuite = new TestSuite();

		if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
			newSuite = getSpecificTestMethods(UniversalDiscoveryServiceTest.class);
		}

		// The test methods all read the static setup, so the suite's decorator is stored there.
		setup = new UniversalDiscoveryServiceTestSetup(newSuite);
		return setup;
	}
}
