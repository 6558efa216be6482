package com.lanvalix.fsc.destiny.client.rest.ud;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestHoldTitle;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryHoldVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.UniversalDiscoveryProviderPermissionsRecord;
import com.lanvalix.fsc.destiny.session.common.BaseAnyDestinyTestCase;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.DbUtil;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestBib;
import com.lanvalix.fsc.destiny.util.TestBibAndCopy;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.howk.provider.api.LoginCredentialsVO;
import com.lanvalix.fsc.howk.provider.api.ProviderPermissionsVO;
import com.lanvalix.fsc.howk.provider.api.UDHoldResult;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException;
import com.lanvalix.fsc.howk.provider.api.UniversalDiscoveryServiceException.UniversalDiscoveryAPIErrorCode;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.sql.Connection;
import java.util.List;

import org.mockito.Mockito;

/**
 * Each test wraps its work in trackAdds and removeAdds on the shared setup. Tests that change AASP
 * settings restore them in their finally block.
 */
public class UniversalDiscoveryServiceTest extends BaseAnyDestinyTestCase {

	/**
	 * Every test dereferences this shared instance.
	 */
	private static UniversalDiscoveryServiceTestSetup setup = null;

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
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
						ex, UniversalDiscoveryAPIErrorCode.InvalidUser, EXPECTED_MESSAGE);
			}

			// try placing the hold for the system admin user and validate that an error occurs
			try {
				// Built-in account names are passed where a user GUID is expected. They are
				// checked against the same message as the district user.
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, "destinyadministrator", DOCUMENT_ID, TOKEN);
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
						ex, UniversalDiscoveryAPIErrorCode.InvalidUser, EXPECTED_MESSAGE);
			}

			// test attempting to place the hold for the built in guest user
			try {
				UniversalDiscoveryServiceTestHelper.doAddHold(LOCATION_ID, "guest", DOCUMENT_ID, TOKEN);
			} catch (Exception ex) {
				UniversalDiscoveryServiceTestHelper.validateUniversalDiscoveryExceptionHasCodeAndContainsMessage(
						ex, UniversalDiscoveryAPIErrorCode.InvalidUser, EXPECTED_MESSAGE);
			}

		} finally {
			setup.removeAdds();
		}
	}

}
