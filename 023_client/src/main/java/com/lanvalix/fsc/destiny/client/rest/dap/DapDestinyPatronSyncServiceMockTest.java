/*
 * Mockito tests for DapDestinyPatronSyncService.validateToken, each building one scenario of DAP
 * endpoint, AASP registration and OAuth2 token state. Each test checks either that the call
 * returns normally or that it throws DAPDestinyServiceException with FORBIDDEN and a specific
 * message. Every test spies on a real service and stubs its lookupAaspHelper and
 * lookupDistrictContext methods, so validateToken reaches a mocked AaspHelperFacade. The OAuth2
 * interface is swapped in through the static AaspClientFactory.setMockOAuth2Interface, and
 * tearDown calls AaspClientFactory.reset after every test.
 */
package com.lanvalix.fsc.destiny.client.rest.dap;

import static org.mockito.Mockito.doReturn;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.spy;

import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyServiceException;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import javax.ws.rs.core.Response;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.mockito.Mockito;

public class DapDestinyPatronSyncServiceMockTest extends DestinyTestCase {
    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String TEST_MODE = "DISTRICT";

    public DapDestinyPatronSyncServiceMockTest(String testName) {
        super(testName);
    }

    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    @Override
    public void tearDown() throws Exception {
        super.tearDown();
        // Each test installs a mock OAuth2 interface through a static method of AaspClientFactory,
        // and reset is called once per test, after the base tearDown.
        AaspClientFactory.reset();
    }

    /**
     * Happy path: the endpoint appId, the token's consumer id and the expected consumer are all
     * testConsumerAppId, and the state is valid. The test passes only if validateToken returns
     * without throwing, since it makes no assertions.
     */
    public void testValidateToken_Valid() throws Exception {
        final String siteGUID = "mockSiteGuid";
        final String token = "testAccessToken";
        String providerAppId = "testProviderAppId";
        String consumerAppId = "testConsumerAppId";

        // The doReturn(...).when(spy) form is used instead of when(spy.method()), because the
        // latter would invoke the real method on the spy while stubbing.
        DapDestinyPatronSyncService service = spy(new DapDestinyPatronSyncService());
        AaspHelperFacade aaspHelper = mock(AaspHelperFacade.class);
        ServiceEndpointInfo dapEndpoint = new ServiceEndpointInfo();
        dapEndpoint.setAppId(consumerAppId);
        DistrictContext dc = UserContext.getMyThreadUserContext().getDistrictContext();
        Oauth2ServiceInterface mockOauth2 = Mockito.mock(Oauth2ServiceInterface.class);
        AaspClientFactory.setMockOAuth2Interface(mockOauth2);

        RegistrationInfo ri = new RegistrationInfo();
        ri.setAppId(providerAppId);
        TokenState ts = new TokenState();
        ts.setTokenState("valid");
        ts.setConsumerId(consumerAppId);

        doReturn(dapEndpoint).when(aaspHelper).lookupDapServiceEndpoint();
        doReturn(aaspHelper).when(service).lookupAaspHelper();
        // The district context returned for the site is simply the current thread's own, fetched
        // above from UserContext.
        doReturn(dc).when(service).lookupDistrictContext(siteGUID);
        // Stubs match exact arguments: the registration is looked up by the current context name,
        // and the token state by the registration's appId (testProviderAppId) plus the token.
        // Calls with any other arguments get Mockito's default null.
        doReturn(ri).when(aaspHelper).lookupRegistration(UserContext.getMyContextName());
        doReturn(ts).when(mockOauth2).getAccessTokenState(providerAppId, token);

        service.validateToken(siteGUID, token);
    }

    /**
     * Same setup as the valid case, except the DAP endpoint appId is DapAppID. That differs from
     * the token's consumer id testConsumerAppId, so the call must fail with FORBIDDEN.
     */
    public void testValidateToken_NotFromDAP() throws Exception {
        final String siteGUID = "mockSiteGuid";
        final String token = "testAccessToken";
        String providerAppId = "testProviderAppId";
        String consumerAppId = "testConsumerAppId";

        DapDestinyPatronSyncService service = spy(new DapDestinyPatronSyncService());
        AaspHelperFacade aaspHelper = mock(AaspHelperFacade.class);
        ServiceEndpointInfo dapEndpoint = new ServiceEndpointInfo();
        dapEndpoint.setAppId("DapAppID");
        DistrictContext dc = UserContext.getMyThreadUserContext().getDistrictContext();
        Oauth2ServiceInterface mockOauth2 = Mockito.mock(Oauth2ServiceInterface.class);
        AaspClientFactory.setMockOAuth2Interface(mockOauth2);

        RegistrationInfo ri = new RegistrationInfo();
        ri.setAppId(providerAppId);
        TokenState ts = new TokenState();
        ts.setTokenState("valid");
        ts.setConsumerId(consumerAppId);

        doReturn(dapEndpoint).when(aaspHelper).lookupDapServiceEndpoint();
        doReturn(aaspHelper).when(service).lookupAaspHelper();
        doReturn(dc).when(service).lookupDistrictContext(siteGUID);
        doReturn(ri).when(aaspHelper).lookupRegistration(UserContext.getMyContextName());
        doReturn(ts).when(mockOauth2).getAccessTokenState(providerAppId, token);

        try {
            service.validateToken(siteGUID, token);
            fail("Should have generated an exception - invalid DAP appID");
        } catch (DAPDestinyServiceException dse) {
            // getErrorCode is compared with the JAX-RS enum value Response.Status.FORBIDDEN, the
            // status every failure test in this class expects.
            assertEquals("status", Response.Status.FORBIDDEN, dse.getErrorCode());
            // The expected message names both ids, so changing either fixture value above means
            // changing this string too.
            assertTrue("Message", dse.getMessage().contains("Consumer Identifer testConsumerAppId does not match DAP appId DapAppID"));
        }

    }

    public void testValidateToken_NotRegisteredWithAASP() throws Exception {
        final String siteGUID = "mockSiteGuid";
        final String token = "testAccessToken";
        String providerAppId = "testProviderAppId";
        String consumerAppId = "testConsumerAppId";

        DapDestinyPatronSyncService service = spy(new DapDestinyPatronSyncService());
        AaspHelperFacade aaspHelper = mock(AaspHelperFacade.class);
        ServiceEndpointInfo dapEndpoint = new ServiceEndpointInfo();
        dapEndpoint.setAppId("DapAppID");
        DistrictContext dc = UserContext.getMyThreadUserContext().getDistrictContext();
        Oauth2ServiceInterface mockOauth2 = Mockito.mock(Oauth2ServiceInterface.class);
        AaspClientFactory.setMockOAuth2Interface(mockOauth2);

        // A null registration stands for a district not yet registered with AASP. The other stubs
        // stay as in the other tests, so this one input decides the expected failure message.
        RegistrationInfo ri = null;
        TokenState ts = new TokenState();
        ts.setTokenState("valid");
        ts.setConsumerId(consumerAppId);

        doReturn(dapEndpoint).when(aaspHelper).lookupDapServiceEndpoint();
        doReturn(aaspHelper).when(service).lookupAaspHelper();
        doReturn(dc).when(service).lookupDistrictContext(siteGUID);
        doReturn(ri).when(aaspHelper).lookupRegistration(UserContext.getMyContextName());
        doReturn(ts).when(mockOauth2).getAccessTokenState(providerAppId, token);

        try {
            service.validateToken(siteGUID, token);
            fail("Should have generated an exception - invalid DAP appID");
        } catch (DAPDestinyServiceException dse) {
            assertEquals("status", Response.Status.FORBIDDEN, dse.getErrorCode());
            assertTrue("Message:" + dse.getMessage(), dse.getMessage().contains("Cannot validate token because district is not registered with AASP yet."));
        }

    }

    public void testValidateToken_NoDapEndpoint() throws Exception {
        final String siteGUID = "mockSiteGuid";
        final String token = "testAccessToken";
        String providerAppId = "testProviderAppId";
        String consumerAppId = "testConsumerAppId";

        DapDestinyPatronSyncService service = spy(new DapDestinyPatronSyncService());
        AaspHelperFacade aaspHelper = mock(AaspHelperFacade.class);
        // A null endpoint is the only change from the valid case, and the test expects FORBIDDEN
        // with the endpoint-not-found message.
        ServiceEndpointInfo dapEndpoint = null;
        DistrictContext dc = UserContext.getMyThreadUserContext().getDistrictContext();
        Oauth2ServiceInterface mockOauth2 = Mockito.mock(Oauth2ServiceInterface.class);
        AaspClientFactory.setMockOAuth2Interface(mockOauth2);

        RegistrationInfo ri = new RegistrationInfo();
        ri.setAppId(providerAppId);
        TokenState ts = new TokenState();
        ts.setTokenState("valid");
        ts.setConsumerId(consumerAppId);

        doReturn(dapEndpoint).when(aaspHelper).lookupDapServiceEndpoint();
        doReturn(aaspHelper).when(service).lookupAaspHelper();
        doReturn(dc).when(service).lookupDistrictContext(siteGUID);
        doReturn(ri).when(aaspHelper).lookupRegistration(UserContext.getMyContextName());
        doReturn(ts).when(mockOauth2).getAccessTokenState(providerAppId, token);

        try {
            service.validateToken(siteGUID, token);
            fail("Should have generated an exception - no dap endpoint");
        } catch (DAPDestinyServiceException dse) {
            assertEquals("status", Response.Status.FORBIDDEN, dse.getErrorCode());
            assertTrue("Message", dse.getMessage().contains("DAP endpoint could not be found."));
        }
    }

    /**
     * Here the token state is expired and the endpoint appId DapAppID also differs from the
     * consumer id, so two checks could fail. The test expects the expired-state message, so
     * validateToken must report the token state before the id mismatch.
     */
    public void testValidateToken_TokenState() throws Exception {
        final String siteGUID = "mockSiteGuid";
        final String token = "testAccessToken";
        String providerAppId = "testProviderAppId";
        String consumerAppId = "testConsumerAppId";

        DapDestinyPatronSyncService service = spy(new DapDestinyPatronSyncService());
        AaspHelperFacade aaspHelper = mock(AaspHelperFacade.class);
        ServiceEndpointInfo dapEndpoint = new ServiceEndpointInfo();
        dapEndpoint.setAppId("DapAppID");
        DistrictContext dc = UserContext.getMyThreadUserContext().getDistrictContext();
        Oauth2ServiceInterface mockOauth2 = Mockito.mock(Oauth2ServiceInterface.class);
        AaspClientFactory.setMockOAuth2Interface(mockOauth2);

        RegistrationInfo ri = new RegistrationInfo();
        ri.setAppId(providerAppId);
        TokenState ts = new TokenState();
        ts.setTokenState("expired");
        ts.setConsumerId(consumerAppId);

        doReturn(dapEndpoint).when(aaspHelper).lookupDapServiceEndpoint();
        doReturn(aaspHelper).when(service).lookupAaspHelper();
        doReturn(dc).when(service).lookupDistrictContext(siteGUID);
        doReturn(ri).when(aaspHelper).lookupRegistration(UserContext.getMyContextName());
        doReturn(ts).when(mockOauth2).getAccessTokenState(providerAppId, token);

        try {
            service.validateToken(siteGUID, token);
            fail("Should have generated an exception - invalid DAP appID");
        } catch (DAPDestinyServiceException dse) {
            assertEquals("status", Response.Status.FORBIDDEN, dse.getErrorCode());
            assertTrue("Message", dse.getMessage().contains("Aasp token validation returned expired TokenState"));
        }

    }

    /**
     * Lets the class run on its own: the property and the configurator call come before
     * DestinyTestRunner.main, so both are in place when the tests start.
     */
    public static void main(String[] args) {
        System.setProperty("TEST_DETECT_LEFTOVER_DATA", "TRUE");
        String[] testCaseName = { DapDestinyPatronSyncServiceMockTest.class.getName() };
        DestinyConfigurator.configure();
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite() {
        String testType = System.getProperty("test_type");

        TestSuite newSuite = new TestSuite();
        // The new TestSuite is empty, so countTestCases() < 1 always holds, and the suite always
        // comes from getSpecificTestMethods whatever test_type is.
        if ((testType != null) || (newSuite == null) || (newSuite.countTestCases() < 1)) {
            newSuite = DestinyTestCase.getSpecificTestMethods(DapDestinyPatronSyncServiceMockTest.class);
        }
        return newSuite;
    }
}
