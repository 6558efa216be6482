package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestPatronType;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelf;
import com.lanvalix.fsc.destiny.session.cataloging.data.TestIntegratedLanvalixShelfDataMember;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryLaunchParamsVO;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.LoginCredentialsVO;
import com.lanvalix.fsc.howk.provider.api.UDLaunchParams;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.enums.OneSearchRole;

/**
 * Tests for UniversalDiscoveryService: how a Destiny launch-params VO maps onto UDLaunchParams,
 * and how validateUser maps bad location, token, credential and password input to error codes.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {
	/**
	 * Shared across all tests. Each validateUser test calls trackAdds first and removeAdds in a
	 * finally block, so entities added by one test are removed even when an assertion fails.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;
	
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
}
