/*
 * Tests SSOService.validate without a running web layer. Mockito mocks stand in for the request,
 * response and headers, and SSOMockTestHelper stubs the session store, SSO configuration, Destiny
 * login and the identity provider's returned principal. Each test checks for a 307 redirect, its
 * Location and, where relevant, a flag written to the session store. MockSSOService injects the
 * mocks into SSOService's own fields. setUp records the context's SSO quiet-mode setting; tearDown
 * writes it back or removes it and forces the consumer properties to reload. The LTI case adds a
 * real site and patron through the static setup, which only suite() assigns.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelper;
import com.lanvalix.fsc.destiny.entity.data.TestPatron;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.util.TestSiteLibrary;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
import com.lanvalix.fss.aasp.api.enums.RequestingParty;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

public class SSOServiceTest  extends DestinyTestCase
{
   public static final String TEST_ALL_TEST_TYPE = "UNIT";
   public static final String TEST_MODE = "DISTRICT";

   /**
    * Quiet-mode setting captured in setUp so tearDown can return the district context to it.
    */
   private boolean prevQuietMode = false;

   /**
    * Assigned only by suite(); only the LTI test reads it, to add and later remove a site and
    * patron.
    */
   static BaseTestSetup setup;

   /**
    * Create a new test case, with the supplied name.
    * @param testName test case name
    */
   public SSOServiceTest( String testName )
   {
      super( testName );
   }


   @Override
   protected void setUp() throws Exception {
      // Read before the base setUp so the value reflects the context as it was before this test.
      prevQuietMode = SSOServiceHelper.isSSOQuietMode();
      super.setUp();
   }

   @Override
   protected void tearDown() throws Exception {
      super.tearDown();
      // Quiet mode lives in the thread's district context under "sso.quiet.mode.configured".
      DistrictContext dc = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName());
      // If quiet mode was on, the flag is written back as TRUE; otherwise the key is removed so
      // the next test starts without it.
      if (prevQuietMode) {
         dc.putObject("sso.quiet.mode.configured", new Boolean(prevQuietMode));
      } else {
         dc.removeObject("sso.quiet.mode.configured");
      }
      // Forces the consumer configuration for this context to be reloaded, so the next test reads
      // the restored setting.
      ConsumerConfiguration.forceReloadOfProperties(UserContext.getMyContextName(), true);
   }

   // ===============================================================================================================
   //                                                   wsi Test Cases
   // ===============================================================================================================

   public void testSSO_PeekAttempt_NotAuthenticatedCredentials() throws Exception {
      // The identity provider reports NOT_AUTHENTICATED_CREDENTIALS, so validate must mark the
      // session to continue as a guest and redirect with 307 to the return path "/test/foo".
      HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
      HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
      HttpHeaders headers = Mockito.mock(HttpHeaders.class);
      SSOService service = new MockSSOService(request, response, headers);
      // The stubbed store is kept so the test can verify which session property validate set.
      SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, new Long(100));
      SSOMockTestHelper.configureSSO(request, true);
      SSOMockTestHelper.configureForIDPReturnValidation(request, AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS,
         null, null, null, "/test/foo");
      Response validateResponse = service.validate();
      Mockito.verify(store).setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);
      assertEquals("wrong status", 307, validateResponse.getStatus());
      assertEquals("wrong path", "/test/foo", validateResponse.getMetadata().getFirst("Location").toString());
   }

   /**
    * Destiny login is stubbed to know district ID "1234" while the identity provider returns
    * "1235", so the user is not found. validate must set the force-auth flag for the next attempt
    * and redirect to "/test/foo" with property_sso_login_error=1 appended.
    */
   public void testSSO_ForcedAttempt_AuthenticatedCredentials_NotFoundInDestiny() throws Exception {
      HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
      HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
      HttpHeaders headers = Mockito.mock(HttpHeaders.class);
      LoginFacade facade = SSOMockTestHelper.configureDestinyLogin(request, ProductFieldMapping.DistrictID, "1234", true);
      SSOService service = new MockSSOService(request, response, headers, facade);
      SessionStoreProxy store = SSOMockTestHelper.configureSessionStore(request, new Long(100));
      SSOMockTestHelper.configureSSO(request, true);
      SSOMockTestHelper.configureForIDPReturnValidation(request, AuthenticationStatus.AUTHENTICATED, ProductFieldMapping.DistrictID,
         "1235", null, "/test/foo");
      Response validateResponse = service.validate();
      Mockito.verify(store).setProperty("ssoForceAuthLoginNextLoginAttempt", Boolean.TRUE);
      assertEquals("wrong status", 307, validateResponse.getStatus());
      assertEquals("wrong path", "/test/foo?property_sso_login_error=1", validateResponse.getMetadata().getFirst("Location").toString());
   }

   // ===============================================================================================================
   // PureLTI Test Cases
   // ===============================================================================================================
   public void testLTI_NotFoundInDestiny_WithLocationID() throws Exception {
      try {
         // Starts tracking before anything is added so removeAdds in finally removes the site and
         // patron.
         setup.trackAdds();

         TestSiteLibrary site = TestSiteLibrary.getInstance();
         setup.add(site);
         TestPatron patron = TestPatron.getInstance();
         setup.add(patron, site);


         // The location claim must name a real site, so its GUID is read from the site just added.
         String locationID = ConfigSite.findByPrimaryKey(site.getSiteID()).getGuid();

         HttpServletRequest request = Mockito.mock(HttpServletRequest.class);
         final String returnURL = "/test/foo";
         // The request URL is stubbed to the return path the service builds redirects from.
         Mockito.when(request.getRequestURL()).thenReturn(new StringBuffer(returnURL));

         HttpServletResponse response = Mockito.mock(HttpServletResponse.class);
         HttpHeaders headers = Mockito.mock(HttpHeaders.class);
         final String errorURL = "/error/foo";
         // The stub is set up for district ID "1235" with the error and return URLs, and the final
         // false marks a login that does not succeed.
         LoginFacade facade = SSOMockTestHelper.configureDestinyLogin(request, ProductFieldMapping.DistrictID, "1235", null, errorURL, returnURL, false);
         SSOService service = new MockSSOService(request, response, headers, facade);

         SSOMockTestHelper.configureSessionStore(request, new Long(100));
         SSOMockTestHelper.configureSSO(request, true);
         // Claims telling the service the request comes from LTI, which site it targets, and where
         // to send the user on failure.
         List<Claim> clams = new ArrayList<>();
         clams.add(new Claim(ClaimType.FSS_REQUESTING_PARTY, RequestingParty.LTI.name()));
         clams.add(new Claim(ClaimType.FSS_LOCATION_ID, locationID));
         clams.add(new Claim(ClaimType.FSS_RETURNTO_URL, errorURL));
         SSOMockTestHelper.configureForIDPReturnValidation(request, AuthenticationStatus.AUTHENTICATED, ProductFieldMapping.DistrictID, "1235", clams, returnURL);

         Response validateResponse = service.validate();
         assertEquals("wrong status", 307, validateResponse.getStatus());
         // The failure is reported on the LTI return URL rather than the normal path, with the
         // message form-encoded so its spaces become "+".
         assertEquals("wrong path", errorURL + "?lti_errormsg=User+not+found",
            validateResponse.getMetadata().getFirst("Location").toString());
      }
      finally {
         setup.removeAdds();
      }
   }


   //=================================================================================================================
   //=================================================================================================================
   // MockSSOService

   private static final class MockSSOService extends SSOService {
      /**
       * For tests that never reach a Destiny login; it delegates with a null LoginFacade.
       */
      MockSSOService(HttpServletRequest request, HttpServletResponse response, HttpHeaders headers) {
         this(request, response, headers, null);
      }
      MockSSOService(HttpServletRequest request, HttpServletResponse response, HttpHeaders headers, LoginFacade loginFacade) {
         // Assigns SSOService's own fields directly, so validate() works against the Mockito mocks
         // instead of a container request.
         this.request = request;
         this.response = response;
         this.headers = headers;
         this.loginFacade = loginFacade;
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
      // Logging is configured before the runner starts this class.
      String[] testCaseName = { SSOServiceTest.class.getName() };
      DestinyConfigurator.configure();
      DestinyTestRunner.main(testCaseName);
   }

   /**
    * This suite() method should be the ONLY place that setup is assigned statically.
    */
   public static Test suite()
   {
      // test_type is read only to decide how the suite is built.
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();
      // A new TestSuite is always empty, so the suite always comes from getSpecificTestMethods
      // regardless of test_type.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
      {
         newSuite = DestinyTestCase.getSpecificTestMethods(SSOServiceTest.class);
      }
      // This assignment is what lets the LTI test use setup; run any other way, the field stays
      // unset.
      setup = new BaseTestSetup(newSuite);

      return setup;

   }
}
