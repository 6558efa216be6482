/*
 * Exercises SSOAuthorizationService.serviceVerifyUser inside the server against the thread's real
 * district context. Each test installs a test AASP registration, puts an endpoint in the default
 * district context and adds a patron. It then encrypts a PrincipalWithClaims with the
 * registration's signing secret, sends it with the no-op token, and decrypts the reply with the
 * same secret before asserting on status and claims. setUp starts a MockAaspSsoServer, builds a
 * consumer configuration pointed at it and disables the registration joblet for this context;
 * tearDown undoes both. The static setup is assigned only in suite(), so the tests need suite() or
 * main() to run.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.AaspRegistrationJoblet;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.test.ServerSideTest;
import com.lanvalix.fss.aasp.api.data.AaspEncryptedPayload;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.enums.InstanceType;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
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

@ServerSideTest
public class SSOAuthorizationServiceServerSideTest extends DestinyTestCase {

   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";

   /**
    * Shared fixture that wraps the whole suite; every test reads the site ID from it and uses
    * trackAdds/removeAdds to undo what it added.
    */
   private static BaseTestSetup setup = null;

   /**
    * Per-test fixtures rebuilt in setUp; ssoServer is shut down and cleared in tearDown.
    */
   private AaspLoginStrategy strategy = null;
   private MockAaspSsoServer ssoServer = null;
   private ConsumerConfiguration config = null;

   public static final String APP_RETURNTO = "https://localhost:8443/sso/validate";
   /**
    * Used both as the consumer's aasp.app.id and as the app ID of each test registration.
    */
   public static final String APP_ID = "testid";
   public static final String APP_PASSWORD = "secret";


   /**
    * Create a new test case, with the supplied name.
    * @param testName test case name
    */
   public SSOAuthorizationServiceServerSideTest( String testName )
   {
      super( testName );
   }

   @Override
   protected void setUp() throws Exception {
      super.setUp();
      // Ensure the AaspRegistrationJoblet does not cause us any issues.
      AaspRegistrationJoblet.disableForMyContext();
      // The mock server is created before the properties because its host and port are copied into
      // them.
      ssoServer = new MockAaspSsoServer();
      // A fresh random name for each test means getInstance is never asked for a name an earlier
      // test used.
      String uniqueId = UUID.randomUUID().toString();
      Properties props = new Properties();
      props.put( "aasp.app.id", APP_ID );
      props.put( "aasp.app.password", APP_PASSWORD );
      props.put( "aasp.server.host", ssoServer.getServer().getHostName() );
      props.put( "aasp.server.port", String.valueOf( ssoServer.getServer().getPort() ) );
      // Limits the consumer to the single "aasp" strategy.
      props.put( "authentication.strategies", "aasp" );
      config = ConsumerConfiguration.getInstance(uniqueId, props);
      strategy = new AaspLoginStrategy();
      strategy.setConfiguration( config );

   }

   @Override
   protected void tearDown() throws Exception {
      // Releases the mock server before the joblet is re-enabled and the base teardown runs.
      ssoServer.shutdown();
      ssoServer = null;
      // Re-enable the registration joblet.
      AaspRegistrationJoblet.enableForMyContext();
      super.tearDown();
   }


   // ===============================================================================================================
   //                                                   wsi Test Cases
   // ===============================================================================================================

   public void testServiceVerifyUser_badUser() throws Exception {
      // Negative case: the patron's district ID is "test" but the request claims "toast", so no
      // patron matches. The service must answer NOT_AUTHENTICATED_CREDENTIALS, add no claims (size
      // stays 1) and keep "toast" as the local identifier.
      Long siteID = setup.getSiteID();
      RegistrationInfo oldInfo = null;
      try {
         setup.trackAdds();

         RegistrationInfo info = new RegistrationInfo();
         info.setAppId(APP_ID);
         info.setAppPassword("testid");
         info.setInstanceType(InstanceType.PRODUCTION);
         info.setServiceEndpointVerified(true);
         info.setSigningSecret("secret");
         DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
         // The registration is stored in the thread's district context and also installed through
         // the test-only setter below.
         context.putObject("aasp.registration", info);

         // The setter returns the previous registration so finally can put it back; if anything
         // throws before this line, oldInfo stays null and no restore happens.
         oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);
         ServiceEndpointInfo endPointInfo = new ServiceEndpointInfo();
         endPointInfo.setAppId("123");
         ContextManager contextManager = ContextManager.getContextManager();
         DistrictContext consortiumContext = contextManager.getDefaultDistrictContext();          //default
         // The endpoint goes into the default district context, not the thread's own context.
         consortiumContext.putObject("aasp.endpoint", endPointInfo);

         AaspHelperFacade ahf = (AaspHelperFacade) EJBFactory.lookup(AaspHelperFacadeBean.class);
         // The registration read back through the facade supplies the signing secret for both
         // encrypting the request and decrypting the reply, so both sides use the same key.
         RegistrationInfo destinyAaspRegistration = ahf.lookupRegistration(context.getContextName());

         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         // Added after trackAdds, so removeAdds in finally deletes the patron again.
         setup.add(patron, siteID);

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim = new Claim(ProductFieldMapping.DistrictID.name(), "toast");
         claims.add(claim);

         // The local identifier claim is the DistrictID name, the same name as the one claim in
         // the list, so the service searches by district ID with the value "toast".
         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATED, claims, ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifierClaim(ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifier("toast");

         AaspEncryptedPayload encryptedPwC = new AaspEncryptedPayload(pwc,destinyAaspRegistration.getSigningSecret());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         // Passing SSOServiceHelper.NO_OP_TOKEN lets the call run without a real caller token.
         AaspEncryptedPayload result = ssoAS.serviceVerifyUser(SSOServiceHelper.NO_OP_TOKEN, encryptedPwC);
         // The reply is decrypted with the same signing secret before its claims can be read.
         pwc = (PrincipalWithClaims) result.decrypt(PrincipalWithClaims.class, destinyAaspRegistration.getSigningSecret());

         assertEquals("Status", AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS, pwc.getStatus());
         // One claim in, one claim out: a failed match must not enrich the principal.
         assertEquals("We should only have the claims we started with", 1, pwc.getClaims().size());
         assertEquals("Make sure we still have our search value", "toast", pwc.getLocalIdentifier());
      }
      finally {
         if (oldInfo != null) {
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);

         }
         // Runs whether or not the assertions passed, so the test patron never outlives the test.
         setup.removeAdds();
      }
   }

   /**
    * Logs in with FSS claims instead of a district ID: the patron's login ID, its password and the
    * site's GUID as location ID. The service must authenticate and return GUID, first name, last
    * name and patron type claims that match the added patron.
    */
   public void testServiceVerifyFSSUser() throws Exception {
      Long siteID = setup.getSiteID();
      RegistrationInfo oldInfo = null;
      try {
         setup.trackAdds();

         RegistrationInfo info = new RegistrationInfo();
         info.setAppId(APP_ID);
         info.setAppPassword("testid");
         info.setInstanceType(InstanceType.PRODUCTION);
         info.setServiceEndpointVerified(true);
         info.setSigningSecret("secret");
         DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
         context.putObject("aasp.registration", info);

         oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);
         ServiceEndpointInfo endPointInfo = new ServiceEndpointInfo();
         endPointInfo.setAppId("123");
         ContextManager contextManager = ContextManager.getContextManager();
         DistrictContext consortiumContext = contextManager.getDefaultDistrictContext();          //default
         consortiumContext.putObject("aasp.endpoint", endPointInfo);

         AaspHelperFacade ahf = (AaspHelperFacade) EJBFactory.lookup(AaspHelperFacadeBean.class);
         RegistrationInfo destinyAaspRegistration = ahf.lookupRegistration(context.getContextName());

         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, siteID);
         List<Claim> claims = new ArrayList<Claim>();
         ConfigSite cs = ConfigSite.findByPrimaryKey(siteID);
         // The location ID the service expects is the GUID of the site that holds the patron.
         String LOCATION_ID = cs.getGuid();

         // Claim names here are ClaimType URIs, while the local identifier claim below is set with
         // the enum's name().
         Claim claim = new Claim(ClaimType.FSS_USERNAME.getUri(), patron.getLoginID());
         claims.add(claim);
         claim = new Claim(ClaimType.FSS_USERPSWD.getUri(), patron.getPassword());
         claims.add(claim);
         claim = new Claim(ClaimType.FSS_LOCATION_ID.getUri(), LOCATION_ID);
         claims.add(claim);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATED, claims,
            ClaimType.FSS_USERNAME.name());
         pwc.setLocalIdentifierClaim(ClaimType.FSS_USERNAME.name());
         pwc.setLocalIdentifier(patron.getLoginID());

         AaspEncryptedPayload encryptedPwC = new AaspEncryptedPayload(pwc, destinyAaspRegistration.getSigningSecret());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         AaspEncryptedPayload result = ssoAS.serviceVerifyUser(SSOServiceHelper.NO_OP_TOKEN, encryptedPwC);
         // The reply replaces pwc, so every lookup below reads the claims the service returned.
         pwc = (PrincipalWithClaims) result.decrypt(PrincipalWithClaims.class, destinyAaspRegistration.getSigningSecret());

         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, pwc.getStatus());

         // Each enriched claim is first checked for presence so a missing claim fails with a clear
         // message instead of a null dereference.
         Claim resultClaim = pwc.findClaim(ClaimType.FSS_USER_GUID);
         assertNotNull("Claim should exist", resultClaim);
         assertEquals("User GUIDs should match", patron.getGuid(), resultClaim.getValue());

         resultClaim = pwc.findClaim(ClaimType.FSS_USER_FIRSTNAME);
         assertNotNull("Claim should exist", resultClaim);
         assertEquals("FirstNames should match", patron.getFirstName(), resultClaim.getValue());

         resultClaim = pwc.findClaim(ClaimType.FSS_USER_LASTNAME);
         assertNotNull("Claim should exist", resultClaim);
         assertEquals("LastNames should match", patron.getLastName(), resultClaim.getValue());
         
         resultClaim = pwc.findClaim(ClaimType.FSS_USER_PATRONTYPE);
         assertNotNull("Claim should exist", resultClaim);
         // The patron type claim is expected to carry the literal "Student" for the patron
         // TestPatron.getInstance() creates.
         assertEquals("PatronTypes should match", "Student",
            resultClaim.getValue());
      }
      finally {
         if (oldInfo != null) {
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);

         }
         // Deletes the patron added after trackAdds, even on failure.
         setup.removeAdds();
      }

   }
   /**
    * Positive district-ID case: the patron's district ID and the claimed value are both "test", so
    * the service must authenticate and add an FSS_USER_GUID claim equal to the patron's GUID. This
    * registration sets no instance type or endpoint-verified flag, and its app password is
    * "secret".
    */
   public void testServiceVerifyUser() throws Exception {
      Long siteID = setup.getSiteID();
      RegistrationInfo oldInfo = null;
      try {
         setup.trackAdds();

         RegistrationInfo info = new RegistrationInfo();
         info.setAppId(APP_ID);
         info.setAppPassword("secret");
         info.setSigningSecret("secret");
         DistrictContext context = UserContext.getMyThreadUserContext().getDistrictContext();
         context.putObject("aasp.registration", info);

         oldInfo = AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), info);
         ServiceEndpointInfo endPointInfo = new ServiceEndpointInfo();
         endPointInfo.setAppId("123");
         ContextManager contextManager = ContextManager.getContextManager();
         DistrictContext consortiumContext = contextManager.getDefaultDistrictContext();          //default
         consortiumContext.putObject("aasp.endpoint", endPointInfo);

         AaspHelperFacade ahf = (AaspHelperFacade) EJBFactory.lookup(AaspHelperFacadeBean.class);
         RegistrationInfo destinyAaspRegistration = ahf.lookupRegistration(context.getContextName());

         TestPatron patron = TestPatron.getInstance();
         patron.setDistrictID("test");
         // The district ID is set before the patron is added, so the stored patron carries "test".
         setup.add(patron, siteID);

         List<Claim> claims = new ArrayList<Claim>();
         Claim claim = new Claim(ProductFieldMapping.DistrictID.name(), "test");
         claims.add(claim);

         PrincipalWithClaims pwc = new PrincipalWithClaims(AuthenticationStatus.AUTHENTICATED, claims, ProductFieldMapping.DistrictID.name());
         pwc.setLocalIdentifierClaim(ProductFieldMapping.DistrictID.name());
         // The local identifier "test" is the value the service looks up among patrons' district
         // IDs.
         pwc.setLocalIdentifier("test");

         AaspEncryptedPayload encryptedPwC = new AaspEncryptedPayload(pwc,destinyAaspRegistration.getSigningSecret());
         SSOAuthorizationService ssoAS = new SSOAuthorizationService();
         AaspEncryptedPayload result = ssoAS.serviceVerifyUser(SSOServiceHelper.NO_OP_TOKEN, encryptedPwC);
         pwc = (PrincipalWithClaims) result.decrypt(PrincipalWithClaims.class, destinyAaspRegistration.getSigningSecret());

         assertEquals("Status", AuthenticationStatus.AUTHENTICATED, pwc.getStatus());

         Claim resultClaim = pwc.findClaim(ClaimType.FSS_USER_GUID);
         assertEquals("User GUIDs should match", patron.getGuid(), resultClaim.getValue());
      }
      finally {
         if (oldInfo != null) {
            // Restores whatever registration was in place before this test.
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), oldInfo);
         }
         setup.removeAdds();
      }
   }


   //=================================================================================================================
   //=================================================================================================================
   // The main() + suite() methods

   /**
    * Runs this test case from the command line.
    */
   public static void main(String[] args)
   {
      // Logging is configured before the runner starts so server-side output is set up for the
      // run.
      String[] testCaseName = { SSOAuthorizationServiceServerSideTest.class.getName() };
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * This suite() method should be the ONLY place that setup is assigned statically.
    */
   public static Test suite()
   {
      // The system property test_type is read only to choose how the suite is built.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A freshly created TestSuite holds no tests, so this condition is always true and the suite
      // always comes from getSpecificTestMethods, whatever test_type is.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(SSOAuthorizationServiceServerSideTest.class);
      }
      // Wrapping the suite in BaseTestSetup is what gives setup its value before any test method
      // runs.
      setup = new BaseTestSetup(newSuite);

      return setup;

   }
}
