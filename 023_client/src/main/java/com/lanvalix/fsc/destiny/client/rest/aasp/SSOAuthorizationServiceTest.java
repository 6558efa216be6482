/*
 * Tests SSOAuthorizationService through its two entry points. serviceVerifyUser takes an access
 * token and an encrypted PrincipalWithClaims. getUserInfo takes a plain PrincipalWithClaims and
 * returns one with a status and a rebuilt claim list. Each test creates patrons, roles, site types
 * and district or site settings through the shared static setup between trackAdds and removeAdds,
 * sends a set of incoming claims, then checks the returned status, single claim values through
 * verifyClaim, and the exact claim count. setUp starts a mock SSO server and disables the
 * registration joblet for the current context, and tearDown undoes both; the static setup is
 * assigned only by suite().
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelper;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelperTest;
import com.lanvalix.fsc.destiny.entity.data.TestConfigDistrict;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestDistrictUser;
import com.lanvalix.fsc.destiny.entity.data.TestHomeroom;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.data.TestRole;
import com.lanvalix.fsc.destiny.entity.data.TestSitePatron;
import com.lanvalix.fsc.destiny.entity.data.TestSiteType;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigDistrictSpecs;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.helpers.TestSiteHelper;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.AaspRegistrationJoblet;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.PatronDataTestObject;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fsc.destiny.util.RandomHelper;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.ThirdPartyVendorSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.enums.InstanceType;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
import com.lanvalix.fss.aasp.api.enums.RequestingParty;
import com.lanvalix.fss.aasp.api.token.TokenFSS1;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.consumer.aasp.mock.MockAaspSsoServer;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * JUnit test cases for SSO Authorization service class
 *
 */
public class SSOAuthorizationServiceTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";
   /**
    * Shared fixture for every test. It stays null until suite() wraps the suite in a
    * BaseTestSetup, so the tests only work when run through that suite. Every test reads its site
    * ID from it and registers created rows with it.
    */
   private static BaseTestSetup setup = null;
   /**
    * Rebuilt in every setUp against the host and port of that test's own mock server, so no test
    * sees another test's server.
    */
   private AaspLoginStrategy strategy = null;
   /**
    * A new mock server is started per test; tearDown shuts it down and sets the field back to
    * null.
    */
   private MockAaspSsoServer ssoServer = null;
   private ConsumerConfiguration config = null;
   /**
    * Consumer identifier written into the access token that the bad-token test builds.
    */
   private static final String CONSUMER_ID = "aasp-2cf";

   /**
    * A random UUID with its four hyphens removed, which leaves 32 hex characters. It is computed
    * once when the class loads, so every test in one run shares the same value.
    */
   private static final String PRINCIPAL_ID = UUID.randomUUID().toString().replace("-", "");
   /**
    * Comma-separated grant list written into the access token as it stands.
    */
   private static final String PRINCIPAL_GRANTS = "read,post";
   public static final String APP_RETURNTO = "https://localhost:8443/sso/validate";
   /**
    * Used as the consumer's configured app id. It is also used as both the app id and the app
    * password of the registrations installed by the two serviceVerifyUser tests.
    */
   public static final String APP_ID = "testid";
   /**
    * The consumer's configured app password. The test registrations use the same value as their
    * signing secret, which is the key the encrypted payloads are built with.
    */
   public static final String APP_PASSWORD = "secret";

   /**
    * JUnit 3 style constructor; the base test case uses the name to pick the test method to run.
    */
   public SSOAuthorizationServiceTest(String testName) {
      super(testName);
   }

   /**
    * The base setup runs first. The joblet switch and the mock server below are then undone by
    * tearDown in the reverse order.
    */
   @Override
   protected void setUp() throws Exception {
      super.setUp();
      // Keeps the registration joblet from running for this context while the test runs; tearDown
      // re-enables it.
      AaspRegistrationJoblet.disableForMyContext();
      // Starts the mock SSO server whose host name and port are copied into the consumer
      // properties below.
      ssoServer = new MockAaspSsoServer();
      // A new random id on every setUp gives ConsumerConfiguration.getInstance a fresh key, so a
      // configuration from an earlier test, pointing at a server already shut down, is not picked
      // up.
      String uniqueId = UUID.randomUUID().toString();
      Properties props = new Properties();
      props.put("aasp.app.id", APP_ID);
      props.put("aasp.app.password", APP_PASSWORD);
      props.put("aasp.server.host", ssoServer.getServer().getHostName());
      props.put("aasp.server.port", String.valueOf(ssoServer.getServer().getPort()));
      // Names aasp as the authentication strategy whose settings are the aasp.* entries above.
      props.put("authentication.strategies", "aasp");
      config = ConsumerConfiguration.getInstance(uniqueId, props);
      // The strategy gets its settings only through setConfiguration, so it is wired after the
      // configuration has been built from the properties.
      strategy = new AaspLoginStrategy();
      strategy.setConfiguration(config);
   }

   /**
    * Shuts the server down first, re-enables the joblet next and calls the base tearDown last, the
    * reverse of setUp.
    */
   @Override
   protected void tearDown() throws Exception {
      ssoServer.shutdown();
      ssoServer = null;
      AaspRegistrationJoblet.enableForMyContext();
      super.tearDown();
   }

   /**
    * Encrypts the incoming payload with a key that differs from the registered signing secret and
    * calls serviceVerifyUser with the no-op token. The test passes only if decrypting the returned
    * payload with the registered secret throws EncryptionException.
    */
   public void testServiceVerifyUser_badEncryptedPayload() throws Exception {
      Long siteID = setup.getSiteID();
      // Holds the registration that gets replaced below. If setRegistration_TestOnly returns null,
      // the finally block has nothing to restore and leaves the test registration in place.
      RegistrationInfo oldInfo = null;
      try {
         // Called inside try so removeAdds in finally still runs when an assertion fails or the
         // service throws.
         setup.trackAdds();
         RegistrationInfo info = new RegistrationInfo();
         info.setAppId(APP_ID);
         // The app password is set to APP_ID and the signing secret to APP_PASSWORD. The signing
         // secret is the key this test encrypts and decrypts payloads with.
         info.setAppPassword(APP_ID);
         info.setInstanceType(InstanceType.PRODUCTION);
         info.setServiceEndpointVerified(true);
         info.setSigningSecret(APP_PASSWORD);
         // The registration goes into the district context under a fixed key and also into
         // AaspHelperSpecs for this context name. The previous AaspHelperSpecs entry is returned
         // and kept for the finally block.
         DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
         context.putObject("aasp.registration", info);
         oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);
         // Reads the registration back through the facade bean. From here on, its signing secret
         // rather than the local info object is used for all encryption and decryption.
         AaspHelperFacade ahf = (AaspHelperFacade) EJBFactory.lookup(AaspHelperFacadeBean.class);
         RegistrationInfo destinyAaspRegistration = ahf.lookupRegistration(context.getContextName());

         // The patron's district ID "test" is the same value the DistrictID claim and the local
         // identifier carry below.
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         // The claim is keyed by the DistrictID mapping's enum name rather than a URI, with the
         // value "test".
         List<Claim> claims = new ArrayList<Claim>();
         Claim claim = new Claim(ProductFieldMapping.DistrictID.name(), "test");
         claims.add(claim);

         // Sent already marked AUTHENTICATED, with the DistrictID mapping as both the identifying
         // claim and the local identifier claim.
         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATED, claims,
               ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifierClaim(ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifier("test");
         // Appending "xx" makes the encryption key differ from the registered secret. If the
         // lookup returns the registration set above, "secret" becomes "secretxx".
         AaspEncryptedPayload encryptedPwC = new AaspEncryptedPayload(pwc, destinyAaspRegistration.getSigningSecret() + "xx");

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         // The no-op token gets past the access-token step, so the encryption key is the only
         // thing that differs from a good request.
         AaspEncryptedPayload result = ssoAS.serviceVerifyUser(SSOServiceHelper.NO_OP_TOKEN, encryptedPwC);
         try {
            // Decrypting with the registered secret must throw. Reaching fail means the service
            // returned a payload that the registered secret can read.
            result.decrypt(PrincipalWithClaims.class, destinyAaspRegistration.getSigningSecret());
            fail("This should not pass");
         } catch (EncryptionException ex) {
            assertTrue("The new payload should still fail", true);
         }
      } finally {
         // Puts back the registration that was active before the test, after the test has run and
         // whether it passed or failed.
         if (oldInfo != null) {
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
         }
         setup.removeAdds();
      }
   }

   /**
    * The payload is encrypted with the registered secret, but the token's app id does not match
    * the registration. The service must still answer with a payload readable under the signing
    * secret, and its status must come back NOT_AUTHENTICATED_CREDENTIALS rather than the UNKNOWN
    * that was sent.
    */
   public void testServiceVerifyUser_badAccessToken() throws Exception {
      Long siteID = setup.getSiteID();
      RegistrationInfo oldInfo = null;
      try {
         setup.trackAdds();
         // Same registration as in the bad-payload test, installed and restored the same way.
         RegistrationInfo info = new RegistrationInfo();
         info.setAppId(APP_ID);
         info.setAppPassword(APP_ID);
         info.setInstanceType(InstanceType.PRODUCTION);
         info.setServiceEndpointVerified(true);
         info.setSigningSecret(APP_PASSWORD);
         DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
         context.putObject("aasp.registration", info);
         oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);
         AaspHelperFacade ahf = (AaspHelperFacade) EJBFactory.lookup(AaspHelperFacadeBean.class);
         RegistrationInfo destinyAaspRegistration = ahf.lookupRegistration(context.getContextName());

         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim = new Claim(ProductFieldMapping.DistrictID.name(), "test");
         claims.add(claim);

         // The status sent in is UNKNOWN, so the NOT_AUTHENTICATED_CREDENTIALS checked below can
         // only have been set by the service.
         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims,
               ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifierClaim(ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifier("test");
         // Encrypted with the unchanged registered secret, so any failure comes from the token
         // alone.
         AaspEncryptedPayload encryptedPwC = new AaspEncryptedPayload(pwc, destinyAaspRegistration.getSigningSecret());
         // The expiry string comes from the shared helper, so the token's age is not what the
         // service rejects.
         String expiry = SSOServiceHelperTest.buildExpiry(60);
         // The signing secret matches the registration, but the app id gets an "xx" suffix:
         // "testid" becomes "testidxx". Consumer id, principal id and grants come from the class
         // constants.
         TokenFSS1 token = new TokenFSS1(destinyAaspRegistration.getAppId() + "xx", destinyAaspRegistration.getSigningSecret(), CONSUMER_ID, "DESTINY", expiry, PRINCIPAL_ID, PRINCIPAL_GRANTS);
         // The token's string form is what serviceVerifyUser receives as the access token.
         String accessToken = token.asString();
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         AaspEncryptedPayload result = ssoAS.serviceVerifyUser(accessToken, encryptedPwC);
         // Here decryption must succeed. An EncryptionException would mean the service answered
         // under some other key.
         try {
            PrincipalWithClaims resultPwc = (PrincipalWithClaims) result.decrypt(PrincipalWithClaims.class, destinyAaspRegistration.getSigningSecret());
            assertEquals("status should still be unknown", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, resultPwc.getStatus());
         } catch (EncryptionException ex) {
            fail("This should not exception");
         }
      } finally {
         if (oldInfo != null) {
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
         }
         setup.removeAdds();
      }
   }

   /**
    * Enables a district-level vendor integration with website, authentication-name and library
    * settings "w", "n" and "l". It then signs a patron in by username and password with a
    * third-party app id and expects the full patron and location claim set plus three vendor
    * claims that carry those settings.
    */
   public void testServiceVerifyUserForOverdrive_validUser() throws Exception {
      Long siteID = setup.getSiteID();
      // The 16 standard claims verified below plus the 3 vendor URI claims give 16 + 3 = 19. All
      // 19 verified types are distinct, so the incoming password claim is not among the claims
      // returned.
      final int EXPECTED_COUNT = 19;

      try {
         setup.trackAdds();

         // Changes the current district's settings and registers the changed record with
         // setup.add, like the other fixtures.
         TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
         cd.setOverdriveIntegrationEnabled(true);
         cd.setOverdriveWebsiteID("w");
         cd.setOverdriveAuthenticationName("n");
         cd.setOverdriveLibraryID("l");
         cd.setAaspID("destiny-001");
         setup.add(cd);

         // Middle name, grade, email and a random 5-character district ID are set so that each of
         // those claims has a known value to compare.
         TestPatron patron = TestPatron.getInstance();
         patron.setMiddleName("middle");
         patron.setGradeLevel("grade");
         patron.setDistrictID(RandomHelper.getChars(5));
         patron.setEmailAddress1("email");
         setup.add(patron, siteID);

         // A new site type attached to the test site is the source of the location-type claim.
         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         // The request carries four claims: username, password, app id and requesting party
         // THIRDPARTY.
         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_APPID.getUri(), "overdrive-0001-0001");
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim4);

         // The status starts as UNKNOWN. The enum name of FSS_USERNAME is given as the identifying
         // claim.
         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         // The stored site record supplies the GUID expected in the location-id claim.
         ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
         claims = result.getClaims();
         verifyClaim(claims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(claims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(claims, ClaimType.FSS_USER_MIDDLENAME, patron.getMiddleName());
         verifyClaim(claims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(claims, ClaimType.FSS_USER_EMAIL, patron.getEmailAddress1());
         verifyClaim(claims, ClaimType.FSS_USER_DISTRICT_ID, patron.getDistrictID());
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(claims, ClaimType.FSS_LOCATION_ID, cs.getGuid());
         verifyClaim(claims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(claims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(claims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(claims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(claims, ClaimType.FSS_USER_BARCODE, patron.getPatronBarcodeDisplayable());
         verifyClaim(claims, ClaimType.FSS_APPID, "overdrive-0001-0001");
         verifyClaim(claims, ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name());
         // The vendor claims are keyed by full URI strings that have no ClaimType, so they go
         // through the String overload of verifyClaim.
         verifyClaim(claims, "http://overdrive.com/claims/libraryId", "l");
         verifyClaim(claims, "http://overdrive.com/claims/websiteId", "w");
         verifyClaim(claims, "http://overdrive.com/claims/authenticationName", "n");

         // The exact count catches extra claims that the single-value checks above would not
         // notice.
         assertEquals("wrong claims count", EXPECTED_COUNT, claims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Enables a different vendor integration and fills the three settings that produced vendor
    * claims in the previous test with "ignored". The expected count of 16 shows those three claims
    * are not added when only this integration is on.
    */
   public void testServiceVerifyUserForMackin_validUser() throws Exception {
      Long siteID = setup.getSiteID();
      final int EXPECTED_COUNT = 16;

      try {
         setup.trackAdds();

         TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
         cd.setMackinIntegrationEnabled(true);
         cd.setOverdriveAuthenticationName("ignored");
         cd.setOverdriveLibraryID("ignored");
         cd.setOverdriveWebsiteID("ignored");
         cd.setAaspID("destiny-001");
         setup.add(cd);

         TestPatron patron = TestPatron.getInstance();
         patron.setMiddleName("middle");
         patron.setGradeLevel("grade");
         patron.setDistrictID(RandomHelper.getChars(5));
         patron.setEmailAddress1("email");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         // The app id sent comes from ThirdPartyVendorSpecs, but the check below compares it with
         // a fixed literal, so the two must stay equal for this test to pass.
         Claim claim3 = new Claim(ClaimType.FSS_APPID.getUri(), ThirdPartyVendorSpecs.Vendor.getMackinAppID());
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim4);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());

         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         claims = result.getClaims();
         verifyClaim(claims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(claims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(claims, ClaimType.FSS_USER_MIDDLENAME, patron.getMiddleName());
         verifyClaim(claims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(claims, ClaimType.FSS_USER_EMAIL, patron.getEmailAddress1());
         verifyClaim(claims, ClaimType.FSS_USER_DISTRICT_ID, patron.getDistrictID());
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(claims, ClaimType.FSS_LOCATION_ID, cs.getGuid());
         verifyClaim(claims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(claims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(claims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(claims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(claims, ClaimType.FSS_USER_BARCODE, patron.getPatronBarcodeDisplayable());
         verifyClaim(claims, ClaimType.FSS_APPID, "mackin-0001-0001");
         verifyClaim(claims, ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name());
         // 16 distinct types are verified, matching the count, so the result holds no
         // vendor-setting claims and no password claim.
         assertEquals("wrong claims count", EXPECTED_COUNT, claims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Neither the site switch nor a role permission for this vendor is set up, so the request
    * fails. The status is NOT_AUTHENTICATED_CREDENTIALS, and of the four claims sent only
    * username, app id and requesting party come back, 3 in all.
    */
   public void testServiceVerifyUserForBiblionasium_notEnabled() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         TestPatron patron = TestPatron.getInstance();
         patron.setMiddleName("middle");
         patron.setGradeLevel("grade");
         patron.setDistrictID(RandomHelper.getChars(5));
         patron.setEmailAddress1("email");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_APPID.getUri(), ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID());
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim4);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("Status", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, result.getStatus());
         claims = result.getClaims();
         verifyClaim(claims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(claims, ClaimType.FSS_APPID, ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM.getAppID());
         verifyClaim(claims, ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name());
         // The count of 3 confirms the password claim that was sent is not echoed back and no
         // patron details are added.
         assertEquals("wrong claims count", 3, claims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The site enables the vendor, and the patron's role holds the vendor permission with identity
    * 1. The patron keeps patron type "Student" but gets the vendor role claim "Teacher".
    */
   public void testServiceVerifyUserForBiblionasium_Staff() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         // This site-level switch is the setting the not-enabled test leaves off.
         TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
         cs.setUseBiblionasium(true);
         setup.add(cs);

         // The role gets both the vendor permission and identity 1, which comes back as "Teacher".
         TestRole staff = TestRole.getInstance();
         staff.addPermission(Permission.CAT_USE_BIBLIONASIUM);
         staff.setBiblionasiumIdentity(1);
         setup.add(staff);

         // getInstance(staff) creates the patron with the role above instead of a default one.
         TestPatron patron = TestPatron.getInstance(staff);
         patron.setMiddleName("middle");
         patron.setGradeLevel("grade");
         patron.setDistrictID(RandomHelper.getChars(5));
         patron.setEmailAddress1("email");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_APPID.getUri(), ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID());
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim4);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         claims = result.getClaims();
         verifyClaim(claims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(claims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(claims, ClaimType.FSS_USER_MIDDLENAME, patron.getMiddleName());
         verifyClaim(claims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(claims, ClaimType.FSS_USER_EMAIL, patron.getEmailAddress1());
         verifyClaim(claims, ClaimType.FSS_USER_DISTRICT_ID, patron.getDistrictID());
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_LOCATION_ID, cs.getGuid());
         verifyClaim(claims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(claims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(claims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(claims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(claims, ClaimType.FSS_USER_BARCODE, patron.getPatronBarcodeDisplayable());
         verifyClaim(claims, ClaimType.FSS_APPID, ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM.getAppID());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_ROLE, "Teacher");
         // The checks above cover 16 distinct types, with grade checked twice. The count of 17
         // means the result holds one more claim whose value this test does not compare.
         assertEquals("wrong claims count", 17, claims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Builds a student whose vendor identity 0 gives the role "Student", plus two staff patrons.
    * The one named librarian is the site's supervisor and must come back as TEACHER1; the one
    * named supervisor owns the student's homeroom and must come back as TEACHER2. Each teacher
    * gets email, first name, user GUID, last name and username claims.
    */
   public void testServiceVerifyUserForBiblionasium_Student() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         // Staff role with identity 1, shared by the two teacher patrons.
         TestRole staff = TestRole.getInstance();
         staff.addPermission(Permission.CAT_USE_BIBLIONASIUM);
         staff.setBiblionasiumIdentity(1);
         setup.add(staff);

         // Student role with identity 0; both roles hold the vendor permission.
         TestRole studentRole = TestRole.getInstance();
         studentRole.addPermission(Permission.CAT_USE_BIBLIONASIUM);
         studentRole.setBiblionasiumIdentity(0);
         setup.add(studentRole);

         // The librarian is added before the site settings because the site's supervisor field is
         // filled from the librarian's patron ID.
         TestPatron librarian = TestPatron.getInstance();
         librarian.setRole(staff);
         librarian.setEmailAddress1("librarian_email");
         setup.add(librarian);

         // The site enables the vendor and names the librarian as supervisor, which is the source
         // of the TEACHER1 claims.
         TestConfigSite cs = TestConfigSite.getCurrentSite(setup.getSiteID());
         cs.setUseBiblionasium(true);
         cs.setBiblionasiumSupervisor(librarian.getPatronID());
         setup.add(cs);

         // A second staff patron with its own email, so that TEACHER1 and TEACHER2 values can be
         // told apart.
         TestPatron supervisor = TestPatron.getInstance();
         supervisor.setRole(staff);
         supervisor.setEmailAddress1("supervisor_email");
         setup.add(supervisor);

         // The homeroom points at the supervisor patron, which links that patron to the student as
         // TEACHER2.
         TestHomeroom hr = TestHomeroom.getInstance();
         hr.setPatronID(supervisor.getPatronID());
         setup.add(hr);

         // The homeroom is set on the student after it has been added, so that the student belongs
         // to it.
         TestPatron patron = TestPatron.getInstance(studentRole);
         patron.setMiddleName("middle");
         patron.setGradeLevel("grade");
         patron.setDistrictID(RandomHelper.getChars(5));
         patron.setEmailAddress1("email");
         patron.setHomeroom(hr);
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_APPID.getUri(), ThirdPartyVendorSpecs.Vendor.getBiblionasiumAppID());
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim4);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);
         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         claims = result.getClaims();
         verifyClaim(claims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(claims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(claims, ClaimType.FSS_USER_MIDDLENAME, patron.getMiddleName());
         verifyClaim(claims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(claims, ClaimType.FSS_USER_EMAIL, patron.getEmailAddress1());
         verifyClaim(claims, ClaimType.FSS_USER_DISTRICT_ID, patron.getDistrictID());
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_LOCATION_ID, cs.getGuid());
         verifyClaim(claims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(claims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(claims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(claims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(claims, ClaimType.FSS_USER_BARCODE, patron.getPatronBarcodeDisplayable());
         verifyClaim(claims, ClaimType.FSS_APPID, ThirdPartyVendorSpecs.Vendor.BIBLIONASIUM.getAppID());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_ROLE, "Student");
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER1_USEREMAIL, librarian.getEmailAddress1());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER1_USERFIRSTNAME, librarian.getFirstName());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER1_USERGUID, librarian.getUserGUID());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER1_USERLASTNAME, librarian.getLastName());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER1_USERNAME, librarian.getLoginName());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER2_USEREMAIL, supervisor.getEmailAddress1());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER2_USERFIRSTNAME, supervisor.getFirstName());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER2_USERGUID, supervisor.getUserGUID());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER2_USERLASTNAME, supervisor.getLastName());
         verifyClaim(claims, ClaimType.BIBLIONASIUM_TEACHER2_USERNAME, supervisor.getLoginName());
         // 16 distinct standard and role types plus 10 teacher claims make 26 verified. As in the
         // staff test, the count of 27 leaves one returned claim whose value is not compared.
         assertEquals("wrong claims count", 27, claims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Enables a vendor integration whose SIS field setting is the district-ID option. The vendor
    * identifier claim must therefore equal the patron's district ID, and 16 standard claims plus
    * that one give the expected 17.
    */
   public void testServiceVerifyUserForBakerAndTaylor_validUser() throws Exception {
      Long siteID = setup.getSiteID();
      final int EXPECTED_COUNT = 17;
      // One random value serves both as the patron's district ID and as the expected vendor
      // identifier, so the match shows which field was read.
      final String ID = RandomHelper.getChars(5);

      try {
         setup.trackAdds();

         TestConfigDistrict cd = TestConfigDistrict.getCurrentDistrict();
         cd.setBakerAndTaylorIntegrationEnabled(true);
         cd.setAaspID("destiny-001");
         // Stores the persisted ID of the DISTRICT_ID option, which selects the patron field
         // copied into the vendor identifier.
         cd.setBakerAndTaylorSISField(ConfigDistrictSpecs.Axis360IDField.DISTRICT_ID.getPersistedID());
         setup.add(cd);

         TestPatron patron = TestPatron.getInstance();
         patron.setMiddleName("middle");
         patron.setGradeLevel("grade");
         patron.setDistrictID(ID);
         patron.setEmailAddress1("email");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_APPID.getUri(), ThirdPartyVendorSpecs.Vendor.getBakerAndTaylorAppID());
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim4);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         ConfigSite cs = ConfigSite.findByPrimaryKey(setup.getSiteID());
         claims = result.getClaims();
         verifyClaim(claims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(claims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(claims, ClaimType.FSS_USER_MIDDLENAME, patron.getMiddleName());
         verifyClaim(claims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(claims, ClaimType.FSS_USER_EMAIL, patron.getEmailAddress1());
         verifyClaim(claims, ClaimType.FSS_USER_DISTRICT_ID, patron.getDistrictID());
         verifyClaim(claims, ClaimType.FSS_USER_GRADE, patron.getGradeLevel());
         verifyClaim(claims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(claims, ClaimType.FSS_USER_BARCODE, patron.getPatronBarcodeDisplayable());
         verifyClaim(claims, ClaimType.FSS_LOCATION_ID, cs.getGuid());
         verifyClaim(claims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(claims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(claims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(claims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(claims, ClaimType.FSS_APPID, ThirdPartyVendorSpecs.Vendor.getBakerAndTaylorAppID());
         verifyClaim(claims, ClaimType.FSS_REQUESTING_PARTY, RequestingParty.THIRDPARTY.name());
         verifyClaim(claims, ClaimType.FSS_VENDOR_IDENTIFIER, ID);
         assertEquals("wrong claims count", EXPECTED_COUNT, claims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Walks the list in order and checks only the first claim whose type equals the given string,
    * then returns. Null entries are skipped, later claims of the same type are never looked at,
    * and the test fails if no type matches. So two claims of one type pass as long as the first
    * carries the expected value.
    */
   public static void verifyClaim(List<Claim> list, String claimTypeThingy, String value) {
      // Both the list and the type must be non-null before the scan.
      assertNotNull("empty list", list);
      assertNotNull("claimType", claimTypeThingy);
      for (Claim claim : list) {
         if (claim != null && claim.getType().equals(claimTypeThingy)) {
            assertEquals("claim value", value, claim.getValue());
            return;
         }
      }
      fail("Claim not found: " + claimTypeThingy);
   }

   /**
    * Matches on the ClaimType's URI. Claims stored under a plain name, such as a
    * ProductFieldMapping enum name, need the String overload instead.
    */
   public static void verifyClaim(List<Claim> list, ClaimType claimType, String value) {
      verifyClaim(list, claimType.getUri(), value);
   }

   /**
    * An app id that matches no vendor still gives AUTHENTICATED and the standard patron claims, 14
    * in all. These are the echoed app id and requesting party plus 12 patron, district and
    * location claims. Email, grade and vendor claims do not appear.
    */
   public void testGetUserInfo_3rdPartyVendor_IDNotSupported() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();
         // The site GUID is read before any fixture is added and is compared with the location-id
         // claim at the end.
         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim3);

         Claim claim4 = new Claim(ClaimType.FSS_APPID.getUri(), "bogus-00000-1");
         claims.add(claim4);

         // The DistrictID mapping is named as the identifying claim, while the claims identify the
         // patron by username and password.
         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.DistrictID.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         assertEquals("number of claims", 14, returnedClaims.size());
         verifyClaim(returnedClaims, ClaimType.FSS_APPID.getUri(), "bogus-00000-1");
         verifyClaim(returnedClaims, ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_MIDDLENAME, patron.getMiddleName());
         // Compared with getBarcode here, where the vendor tests above use the displayable
         // barcode.
         verifyClaim(returnedClaims, ClaimType.FSS_USER_BARCODE, patron.getBarcode());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_DISTRICT_ID, "test");
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         // No location claim was sent, yet the location id comes back as the bare site GUID,
         // unlike the composite form in the SSO requests without a location.
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Without an app id claim the third-party request is refused with
    * NOT_AUTHENTICATED_CREDENTIALS, and only 2 claims come back out of the 3 sent.
    */
   public void testGetUserInfo_3rdPartyVendor_IDNotProvided() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_REQUESTING_PARTY.getUri(), RequestingParty.THIRDPARTY.name());
         claims.add(claim3);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ClaimType.FSS_USERNAME.name());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();

         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, result.getStatus());
         assertEquals("number of claims", 2, result.getClaims().size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * An SSO-style request with no password. The patron is identified by the DistrictID mapping
    * with the patron's district ID as local identifier, and the location claim holds the bare site
    * GUID. All nine returned claims are checked, including the identifier echoed under the
    * mapping's enum name.
    */
   public void testGetUserInfo_SSO_UsingDistrictID_RequestHasLocationID() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> initialClaims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         initialClaims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), siteGuid);
         initialClaims.add(claim2);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, initialClaims, ProductFieldMapping.DistrictID.name());
         // The local identifier is the value looked up under the DistrictID mapping, here "test".
         pwc.setLocalIdentifier(patron.getDistrictID());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         assertEquals("number of claims", 9, returnedClaims.size());
         // The identifier comes back under ProductFieldMapping.DistrictID.name(), not a URI, so
         // the String overload is used.
         verifyClaim(returnedClaims, ProductFieldMapping.DistrictID.name(), patron.getDistrictID());

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Same request without a location claim. The location id then comes back in composite form, and
    * location type and location name are missing, which leaves 7 claims.
    */
   public void testGetUserInfo_SSO_UsingDistrictID_RequestHasNoLocationID() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifier(patron.getDistrictID());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         verifyClaim(returnedClaims, ProductFieldMapping.DistrictID.name(), patron.getDistrictID());

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         // The composite form is "context:" + context name + "|site:" + site GUID. For example,
         // context "ctx" and GUID "g1" give "context:ctx|site:g1".
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, "context:" + UserContext.getMyContextName() + "|site:" + siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         assertEquals("number of claims", 7, returnedClaims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Same as the district-ID request with a location, but identified through the LoginID mapping
    * with the patron's login ID as local identifier. It expects the same nine claims, with the
    * identifier under the LoginID enum name.
    */
   public void testGetUserInfo_SSO_UsingUserName_RequestHasLocationID() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         Claim claim2 = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), siteGuid);
         claims.add(claim2);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.LoginID.name());
         pwc.setLocalIdentifier(patron.getLoginID());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         verifyClaim(returnedClaims, ProductFieldMapping.LoginID.name(), patron.getLoginID());

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         assertEquals("number of claims", 9, returnedClaims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Login-ID request without a location claim. Like the district-ID case, it returns the
    * composite location id and 7 claims, with no location type or name.
    */
   public void testGetUserInfo_SSO_UsingUserName_RequestHasNoLocationID() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.LoginID.name());
         pwc.setLocalIdentifier(patron.getLoginID());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         verifyClaim(returnedClaims, ProductFieldMapping.LoginID.name(), patron.getLoginID());

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, "context:" + UserContext.getMyContextName() + "|site:" + siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         assertEquals("number of claims", 7, returnedClaims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The location claim is already in composite form, built here from the database name. It comes
    * back unchanged, and the site's type and name are still supplied, giving 9 claims.
    */
   public void testGetUserInfo_SSO_UsingDistrictID_RequestHasCompositeLocationID() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         setup.add(patron, siteID);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         // Uses getMyDbName, while the expected composite value in the no-location tests uses
         // getMyContextName.
         String locationID = "context:" + UserContext.getMyDbName() + "|site:" + siteGuid;
         Claim claim2 = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), locationID);
         claims.add(claim2);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifier(patron.getDistrictID());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         verifyClaim(returnedClaims, ProductFieldMapping.DistrictID.name(), patron.getDistrictID());

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, locationID);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.user.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         assertEquals("number of claims", 9, returnedClaims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The administrator account from the base setup signs in with username, password and a
    * composite location. The result reduces the location id to the bare site GUID, carries a fixed
    * GUID literal, uses the login ID as first name, and has 8 claims with no last name.
    */
   public void testGetUserInfo_DestinyAdmin_UserNameAndPassword() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         PatronDataTestObject da = BaseTestSetup.getDestinyAdmin();
         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         TestSiteHelper.attachSiteToSiteType(setup.getSiteID(), siteType.getSiteTypeID());

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), da.getLoginID());
         claims.add(claim1);

         String locationID = "context:" + UserContext.getMyDbName() + "|site:" + siteGuid;
         Claim claim2 = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), locationID);
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_USERPSWD.getUri(), da.getPassword());
         claims.add(claim3);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.LoginID.name());
         // The local identifier is the login name, while the LoginID claim returned is checked
         // against the login ID.
         pwc.setLocalIdentifier(da.getLoginName());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();
         // 8 distinct types are verified below, so these are all the claims returned.
         assertEquals("number of claims", 8, returnedClaims.size());

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, "destinyadministrator");
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, da.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, da.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(returnedClaims, ProductFieldMapping.LoginID.name(), da.getLoginID());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * A district user created with TestDistrictUser.createAll signs in with username, password and
    * a composite location. No site type is attached in this test, and the 7 claims returned
    * include no location type.
    */
   public void testGetUserInfo_DistrictUser_UserNameAndPassword() throws Exception {
      Long siteID = setup.getSiteID();

      try {
         setup.trackAdds();

         String siteGuid = ConfigSite.findByPrimaryKey(siteID).getGuid();
         TestDistrictUser du = TestDistrictUser.createAll();
         setup.add(du, siteID);

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), du.getLoginID());
         claims.add(claim1);

         String locationID = "context:" + UserContext.getMyDbName() + "|site:" + siteGuid;
         Claim claim2 = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), locationID);
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_USERPSWD.getUri(), du.getPassword());
         claims.add(claim3);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.LoginID.name());
         pwc.setLocalIdentifier(du.getLoginName());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, du.getUserGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, du.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(setup.getSiteID()));
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, du.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         verifyClaim(returnedClaims, ProductFieldMapping.LoginID.name(), du.getLoginID());
         // All 7 returned types are checked above, with the login ID doubling as first name and
         // the bare site GUID as location id.
         assertEquals("number of claims", 7, returnedClaims.size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * The patron's home site is site1, and a site-patron record links it to site2. The request
    * names site2's GUID, and location type and name must come from site2, the only site given the
    * new site type. All 10 returned claims are checked.
    */
   public void testGetUserInfo_MultiSitePatron_UserNameAndPassword() throws Exception {
      try {
         setup.trackAdds();
         // Two new library sites, so the request's location can differ from the patron's home
         // site.
         TestSiteLibrary site1 = TestSiteLibrary.getInstance();
         setup.add(site1);
         TestSiteLibrary site2 = TestSiteLibrary.getInstance();
         setup.add(site2);

         TestSiteType siteType = TestSiteType.getInstance();
         setup.add(siteType);
         // Only site2 gets the site type, so a location-type match shows the service used site2.
         TestSiteHelper.attachSiteToSiteType(site2.getSiteID(), siteType.getSiteTypeID());

         String siteGuid = ConfigSite.findByPrimaryKey(site2.getSiteID()).getGuid();
         TestPatron patron = TestPatron.getInstance();
         // The patron's home record is at site1.
         setup.add(patron, site1);

         // The site-patron record makes the same patron known at site2 as well.
         TestSitePatron sp = TestSitePatron.getInstance(patron);
         setup.add(sp, site2);

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim1 = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim1);

         String locationID = siteGuid;
         Claim claim2 = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), locationID);
         claims.add(claim2);

         Claim claim3 = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim3);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.UNKNOWN, claims, ProductFieldMapping.LoginID.name());
         pwc.setLocalIdentifier(patron.getLoginName());

         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         PrincipalWithClaims result = ssoAS.getUserInfo(pwc);

         assertEquals("should be not authenticated", AuthenticationStatus.AUTHENTICATED, result.getStatus());
         List<Claim> returnedClaims = result.getClaims();

         verifyClaim(returnedClaims, ClaimType.FSS_USER_GUID, patron.getGuid());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_FIRSTNAME, patron.getFirstName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_LASTNAME, patron.getLastName());
         verifyClaim(returnedClaims, ClaimType.FSS_USER_PATRONTYPE, "Student");
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_ID, siteGuid);
         verifyClaim(returnedClaims, ClaimType.FSS_USERNAME, patron.getLoginID());
         verifyClaim(returnedClaims, ProductFieldMapping.LoginID.name(), patron.getLoginID());
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_TYPE, siteType.getSiteTypeDescription());
         verifyClaim(returnedClaims, ClaimType.FSS_DISTRICT_NAME, BaseTestSetup.getDistrictName());
         // The location name must be site2's, not the name of the shared setup site or of site1.
         verifyClaim(returnedClaims, ClaimType.FSS_LOCATION_NAME, setup.getSiteName(site2.getSiteID()));
         assertEquals("number of claims", 10, result.getClaims().size());
      } finally {
         setup.removeAdds();
      }
   }

   /**
    * Configures logging first, then runs this class by its name through the project's test runner.
    */
   public static void main(String[] args) {
      String[] testCaseName = {SSOAuthorizationServiceTest.class.getName()};
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * Builds the suite that JUnit runs and stores it, wrapped in BaseTestSetup, in the static setup
    * field the tests rely on.
    */
   public static Test suite() {
      // System property read as is; the condition below also holds when it is unset.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A freshly created TestSuite has 0 test cases, so this condition holds whatever test_type
      // is, and the suite always comes from getSpecificTestMethods.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
         newSuite = DestinyTestCase.getSpecificTestMethods(SSOAuthorizationServiceTest.class);
      }
      // The wrapper is returned to JUnit and also kept in the static field, so the tests and the
      // runner share one setup.
      setup = new BaseTestSetup(newSuite);
      return setup;
   }
}
