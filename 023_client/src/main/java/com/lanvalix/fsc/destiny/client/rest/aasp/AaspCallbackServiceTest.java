/*
 * Tests AaspCallbackService in district mode: checkAccess with and without a temporary PIN in the
 * global system properties, and refreshRegistration when the OAuth2 service reports the access
 * token as invalid. setUp disables the AASP registration joblet for the current context and
 * tearDown enables it again, so each test runs with the joblet off. The OAuth2 client is replaced
 * by a Mockito mock through AaspClientFactory. The district context's 'aasp.registration' object
 * is read before and after the refresh to see whether a registration was stored. suite() fills the
 * static setup field the tests use.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.churchill.AaspRegistrationJoblet;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.util.List;
import java.util.Properties;

import javax.ws.rs.core.Response;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

public class AaspCallbackServiceTest extends DestinyTestCase {
  
  public static final String TEST_ALL_TEST_TYPE = "UNIT";
  public static final String TEST_MODE = "DISTRICT";

  private static BaseTestSetup setup = null;

  public AaspCallbackServiceTest(String testName) {
    super(testName);
  }

  @Override
  protected void setUp() throws Exception {
    super.setUp();
    // Off for every test in this class; tearDown turns it back on.
    AaspRegistrationJoblet.disableForMyContext();
  }

  @Override
  protected void tearDown() throws Exception {
    AaspRegistrationJoblet.enableForMyContext();
    super.tearDown();
  }

  public void testCheckAccessWithoutPinNumberSpecified() throws Exception {
    try {
      setup.trackAdds();
      AaspCallbackService service = new AaspCallbackService();
      // With no PIN property set, checkAccess must still answer with status 200 and an empty body.
      Response response = service.checkAccess();
      assertNotNull(response);
      assertNull("should not have a body", response.getEntity());
      List<Object> headers = (List<Object>) response.getMetadata().getFirst("APPLICATION_PIN");
      // No APPLICATION_PIN header is expected in this case.
      assertNull("should not have a pin number", headers);
      assertEquals("should have a success status", Response.Status.OK.getStatusCode(), response.getStatus());
    } finally {
      setup.removeAdds();
    }
  }

  public void testCheckAccessWithPinNumberSpecified() throws Exception {
    final String EXPECTED_PIN = "38947384";
    Properties props = ContextManager.getGlobalSystemProperties();
    try {
      setup.trackAdds();
      // Stored in the shared global properties that checkAccess reads.
      props.put("aasp.temporary.pin.number", EXPECTED_PIN);
      AaspCallbackService service = new AaspCallbackService();
      Response response = service.checkAccess();
      assertNotNull(response);
      assertNull("should not have a body", response.getEntity());
      // The stored PIN must come back unchanged in the APPLICATION_PIN header.
      assertEquals("wrong pin number", EXPECTED_PIN, response.getMetadata().getFirst("APPLICATION_PIN"));
      assertNull("should remove temporary pin", System.getProperty("aasp.temporary.pin.number"));
      assertEquals("should have a success status", Response.Status.OK.getStatusCode(), response.getStatus());
    } finally {
      setup.removeAdds();
      // Cleared in finally so the PIN cannot leak into another test if an assertion fails.
      props.remove("aasp.temporary.pin.number");
    }
  }

  public void testRefreshRegistration_InvalidToken() throws Exception {
    String providerId = "ProviderId";
    String consumerId = "ConsumerId";
    String accessToken = "ThisIsAFullyMockedAccessToken";

    try {
      setup.trackAdds();
      TokenState tokenState = new TokenState();
      // The mock will report this token as 'invalid', which is the case under test.
      tokenState.setTokenState("invalid");
      tokenState.setProviderId(providerId);
      tokenState.setConsumerId(consumerId);
      
      Oauth2ServiceInterface oauth = Mockito.mock(Oauth2ServiceInterface.class);
      // Matches any first argument but only this exact access token; any other token gets
      // Mockito's default of null.
      Mockito.when(oauth.getAccessTokenState(Mockito.anyString(), Mockito.eq("ThisIsAFullyMockedAccessToken"))).thenReturn(tokenState);
      // From here the service's OAuth2 calls reach this mock.
      AaspClientFactory.setMockOAuth2Interface(oauth);

      // The context name comes from the current thread so the same district context can be looked
      // up again after the call.
      String contextName = UserContext.getMyThreadUserContext().getDistrictContext().getContextName();
      ContextManager contextManager = ContextManager.getContextManager();
      DistrictContext districtContext = contextManager.getDistrictContext(contextName);
      // Precondition: no registration object exists before the refresh.
      assertNull("AASP not registered", districtContext.getObject("aasp.registration"));

      AaspCallbackService service = new AaspCallbackService();
      // Given an invalid token, the refresh must not store a registration.
      service.refreshRegistration(accessToken);

      // Fetched again after the call, so the check sees the context as the manager holds it now.
      districtContext = contextManager.getDistrictContext(contextName);
      assertNull("AASP registration succeeded", districtContext.getObject("aasp.registration"));
    } finally {
      setup.removeAdds();
    }
  }

  public static void main(String[] args) {
    String[] testCaseName = { AaspCallbackServiceTest.class.getName() };
    DestinyConfigurator.configure();
    DestinyTestRunner.main(testCaseName);
  }

  public static Test suite() {
    String testType = System.getProperty("test_type");
    TestSuite newSuite = new TestSuite();
    // A fresh TestSuite is empty, so this branch always runs and the methods come from
    // getSpecificTestMethods.
    if (testType != null || ((newSuite == null) || (newSuite.countTestCases() < 1))) {
      newSuite = getSpecificTestMethods(AaspCallbackServiceTest.class);
    }
    setup = new BaseTestSetup(newSuite);
    return setup;
  }
}
