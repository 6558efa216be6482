/*
 * Unit tests for UniversalDiscoveryWelcomeForm covering its LTI launch verification, its
 * return-URL builder and its launch step, using Mockito mocks of the servlet request, response,
 * session, logger and LTI service. Each verifyLTI test first calls populateTestProfile. It then
 * swaps the form's static logger for a mock, registers test-only registration and endpoint data
 * through AaspHelperSpecs, and installs a mocked Lti1ServiceInterface in AaspClientFactory. A
 * finally block restores all of that, because it is static state that later tests would otherwise
 * see. The static setup wrapper built in suite() supplies the session store that
 * testLaunchUD_Success needs.
 */
package com.lanvalix.fsc.destiny.client.cataloging.servlet;

import static org.mockito.Mockito.any;
import static org.mockito.Mockito.eq;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.startsWith;
import static org.mockito.Mockito.times;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.common.DestinyLogger;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.BaseTestSetup;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fss.aasp.api.Lti1ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.TemplateNames;
import com.lanvalix.fss.aasp.api.data.LaunchData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationData;
import com.lanvalix.fss.aasp.api.data.LaunchVerificationResult;
import com.lanvalix.fss.aasp.api.data.NameValuePair;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.ServiceEndpointInfo;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Tests share instance fields that each test reassigns before use, so no test reads a value left
 * behind by another.
 */
public class UniversalDiscoveryWelcomeFormTest extends DestinyTestCase
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";

    public static final String FORWARD_BASIC_SEARCH_TO_SELF = "success";

    private HttpSession httpSession = null;
    private HttpServletRequest httpRequest = null;
    private HttpServletResponse httpResponse = null;
    /**
     * Holds the mock placed in the form's static logger so the error calls can be verified.
     */
    private DestinyLogger logger = null;

    /**
     * Registration for the calling application, filled by populateTestProfile; its app ID
     * 'appID-Destiny' is the first argument the verifyLtiWrapper stubs must receive.
     */
    private RegistrationInfo destiny = null;
    /**
     * Registration for the launched application; its app ID 'appID-UD' is copied into udEndpoint
     * and is the app ID the buildLtiWrapper stub matches.
     */
    private RegistrationInfo ud = null;

    /**
     * Endpoint registered through setUniversalDiscoveryEndpoint_TestOnly; each test builds a fresh
     * one with only its app ID set.
     */
    private ServiceEndpointInfo udEndpoint = null;

    /**
     * Static because suite() is static, and suite() is the only place it is assigned, so
     * testLaunchUD_Success depends on that wrapper having been built.
     */
    private static BaseTestSetup setup;

    public UniversalDiscoveryWelcomeFormTest(String testName)
    {
        super(testName);
    }

    @Override
    public void setUp() throws Exception
    {
        super.setUp();
    }

    /**
     * Test of verifyLTI - Success
     * 
     * 
     * @throws Exception
     */
    public void testVerifyLTI_successful() throws Exception
    {
        // The destiny and ud fields start null, so without this call the ud.getAppId() and
        // destiny.getAppId() calls below would throw a NullPointerException.
        populateTestProfile();

        // Mock Logger
        DestinyLogger prevLogger = UniversalDiscoveryWelcomeForm.logger;
        // The previous logger is kept so the finally block can put it back; the form's logger is a
        // static field, so a leftover mock would leak into other tests.
        logger = mock(DestinyLogger.class);
        UniversalDiscoveryWelcomeForm.logger = logger;

        // Properties only supplies an Enumeration of the names 1, 2 and 3 through propertyNames();
        // the list below pairs the same names with their values.
        Properties properties = new Properties();
        properties.setProperty("1", "ONE");
        properties.setProperty("2", "TWO");
        properties.setProperty("3", "THREE");
        List<NameValuePair> parameters = new ArrayList<NameValuePair>();
        parameters.add(new NameValuePair("1", "ONE"));
        parameters.add(new NameValuePair("2", "TWO"));
        parameters.add(new NameValuePair("3", "THREE"));

        try
        {
            httpSession = mock(HttpSession.class);

            httpRequest = mock(HttpServletRequest.class);
            // The stub returns this one Enumeration object on every call, so a second call to
            // getParameterNames() would get an Enumeration that is already used up.
            when(httpRequest.getParameterNames()).thenReturn(properties.propertyNames());
            when(httpRequest.getRequestURL()).thenReturn(new StringBuffer("/RequestURL"));
            when(httpRequest.getHeader("Authorization")).thenReturn("AuthorizationHeader");
            when(httpRequest.getMethod()).thenReturn("POST");

            // Registers destiny as this context's own registration; its app ID is what the
            // verifyLtiWrapper stub matches.
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), destiny);
            udEndpoint = new ServiceEndpointInfo();
            udEndpoint.setAppId(ud.getAppId());
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);

            httpResponse = mock(HttpServletResponse.class);

            Lti1ServiceInterface lti = mock(Lti1ServiceInterface.class);
            // The client factory hands out this mock in place of a real LTI client until reset()
            // runs in the finally block.
            AaspClientFactory.setMockLti1Interface(lti);

            LaunchVerificationData launchVerificationData = new LaunchVerificationData("/RequestURL", "AuthorizationHeader",
                    parameters);
            launchVerificationData.setMethod(httpRequest.getMethod());

            LaunchVerificationResult verificationResult = new LaunchVerificationResult();
            // The consumer ID is set to ud's app ID, the same app ID given to the registered
            // endpoint, and with this result verifyLTI is expected to return true.
            verificationResult.setConsumerId(ud.getAppId());
            // eq pins the first argument to destiny's app ID while any() accepts whatever
            // LaunchVerificationData the form builds, so the test does not depend on how the form
            // assembles it.
            when(lti.verifyLtiWrapper(eq(destiny.getAppId()), any(LaunchVerificationData.class))).thenReturn(verificationResult);

            UniversalDiscoveryWelcomeForm form = new UniversalDiscoveryWelcomeForm();
            assertTrue(form.verifyLTI(httpRequest, "logID"));
        }
        finally
        {
            // Undoes every static change so later tests start with the real logger, no test
            // registration or endpoint, and no mock LTI client.
            UniversalDiscoveryWelcomeForm.logger = prevLogger;
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), null);
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(null);
            AaspClientFactory.reset();
        }

    }

    /**
     * Test of verifyLTI - Bad Request
     * 
     * 
     * @throws Exception
     */
    public void testVerifyLTI_FailedBadRequest() throws Exception
    {
        populateTestProfile();

        // Mock Logger
        DestinyLogger prevLogger = UniversalDiscoveryWelcomeForm.logger;
        logger = mock(DestinyLogger.class);
        UniversalDiscoveryWelcomeForm.logger = logger;

        // An empty Properties makes getParameterNames() return an empty Enumeration, so the form
        // sees a request with no parameters.
        Properties properties = new Properties();

        try
        {
            httpSession = mock(HttpSession.class);

            httpRequest = mock(HttpServletRequest.class);
            when(httpRequest.getParameterNames()).thenReturn(properties.propertyNames());
            when(httpRequest.getRequestURL()).thenReturn(new StringBuffer("/RequestURL"));
            when(httpRequest.getHeader("Authorization")).thenReturn("AuthorizationHeader");
            when(httpRequest.getMethod()).thenReturn("POST");

            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), destiny);
            udEndpoint = new ServiceEndpointInfo();
            udEndpoint.setAppId(ud.getAppId());
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);

            httpResponse = mock(HttpServletResponse.class);

            Lti1ServiceInterface lti = mock(Lti1ServiceInterface.class);
            AaspClientFactory.setMockLti1Interface(lti);

            // A 400 status from the service is expected to be treated as an invalid launch.
            ServiceException serviceException = new ServiceException(Response.Status.BAD_REQUEST.getStatusCode(), "Blah");

            when(lti.verifyLtiWrapper(eq(destiny.getAppId()), any(LaunchVerificationData.class))).thenThrow(serviceException);

            UniversalDiscoveryWelcomeForm form = new UniversalDiscoveryWelcomeForm();
            assertFalse(form.verifyLTI(httpRequest, "logID"));

            // Both the exact text and a null throwable argument must match; the 400 case is logged
            // without its exception.
            verify(logger, times(1)).error("LTI Launch request was invalid.  Message: Blah logId: logID", null);
        }
        finally
        {
            UniversalDiscoveryWelcomeForm.logger = prevLogger;
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), null);
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(null);
            AaspClientFactory.reset();
        }

    }

    /**
     * Test of verifyLTI - Unauthorized
     * 
     * 
     * @throws Exception
     */
    public void testVerifyLTI_Unauthorized() throws Exception
    {
        populateTestProfile();

        // Mock Logger
        DestinyLogger prevLogger = UniversalDiscoveryWelcomeForm.logger;
        logger = mock(DestinyLogger.class);
        UniversalDiscoveryWelcomeForm.logger = logger;

        Properties properties = new Properties();

        try
        {
            httpSession = mock(HttpSession.class);

            httpRequest = mock(HttpServletRequest.class);
            when(httpRequest.getParameterNames()).thenReturn(properties.propertyNames());
            when(httpRequest.getRequestURL()).thenReturn(new StringBuffer("/RequestURL"));
            when(httpRequest.getHeader("Authorization")).thenReturn("AuthorizationHeader");
            when(httpRequest.getMethod()).thenReturn("POST");

            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), destiny);
            udEndpoint = new ServiceEndpointInfo();
            udEndpoint.setAppId(ud.getAppId());
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);

            httpResponse = mock(HttpServletResponse.class);

            Lti1ServiceInterface lti = mock(Lti1ServiceInterface.class);
            AaspClientFactory.setMockLti1Interface(lti);

            // A 401 status is expected to take the rejected branch instead of the invalid one.
            ServiceException serviceException = new ServiceException(Response.Status.UNAUTHORIZED.getStatusCode(), "Blah");

            when(lti.verifyLtiWrapper(eq(destiny.getAppId()), any(LaunchVerificationData.class))).thenThrow(serviceException);

            UniversalDiscoveryWelcomeForm form = new UniversalDiscoveryWelcomeForm();
            assertFalse(form.verifyLTI(httpRequest, "logID"));

            // Differs from the 400 case only in the word 'rejected'; the throwable argument is
            // again null.
            verify(logger, times(1)).error("LTI Launch request was rejected.  Message: Blah logId: logID", null);
        }
        finally
        {
            UniversalDiscoveryWelcomeForm.logger = prevLogger;
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), null);
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(null);
            AaspClientFactory.reset();
        }

    }

    /**
     * Test of verifyLTI - Other ServiceException
     * 
     * 
     * @throws Exception
     */
    public void testVerifyLTI_OtherException() throws Exception
    {
        populateTestProfile();

        // Mock Logger
        DestinyLogger prevLogger = UniversalDiscoveryWelcomeForm.logger;
        logger = mock(DestinyLogger.class);
        UniversalDiscoveryWelcomeForm.logger = logger;

        Properties properties = new Properties();

        try
        {
            httpSession = mock(HttpSession.class);

            httpRequest = mock(HttpServletRequest.class);
            when(httpRequest.getParameterNames()).thenReturn(properties.propertyNames());
            when(httpRequest.getRequestURL()).thenReturn(new StringBuffer("/RequestURL"));
            when(httpRequest.getHeader("Authorization")).thenReturn("AuthorizationHeader");
            when(httpRequest.getMethod()).thenReturn("POST");

            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), destiny);
            udEndpoint = new ServiceEndpointInfo();
            udEndpoint.setAppId(ud.getAppId());
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);

            httpResponse = mock(HttpServletResponse.class);

            Lti1ServiceInterface lti = mock(Lti1ServiceInterface.class);
            AaspClientFactory.setMockLti1Interface(lti);

            // A 403 is neither of the two statuses tested above, so it is expected to reach the
            // general branch, which also passes the exception to the logger.
            ServiceException serviceException = new ServiceException(Response.Status.FORBIDDEN.getStatusCode(), "Blah");

            when(lti.verifyLtiWrapper(eq(destiny.getAppId()), any(LaunchVerificationData.class))).thenThrow(serviceException);

            UniversalDiscoveryWelcomeForm form = new UniversalDiscoveryWelcomeForm();
            assertFalse(form.verifyLTI(httpRequest, "logID"));

            // The message is matched with eq character for character as the form writes it, while
            // the second argument is only checked by type.
            verify(logger, times(1)).error(
                    eq("Unexecpted error while attempting to validate LTI launch wrapper.  Message: Blah logId: logID"),
                    any(ServiceException.class));
        }
        finally
        {
            UniversalDiscoveryWelcomeForm.logger = prevLogger;
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), null);
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(null);
            AaspClientFactory.reset();
        }

    }

    /**
     * Tests verifyLTI when the client throws a WebServiceException instead of a ServiceException;
     * the form must still return false and log an error.
     */
    public void testVerifyLTI_WebServiceException() throws Exception
    {
        populateTestProfile();

        // Mock Logger
        DestinyLogger prevLogger = UniversalDiscoveryWelcomeForm.logger;
        logger = mock(DestinyLogger.class);
        UniversalDiscoveryWelcomeForm.logger = logger;

        Properties properties = new Properties();

        try
        {
            httpSession = mock(HttpSession.class);

            httpRequest = mock(HttpServletRequest.class);
            when(httpRequest.getParameterNames()).thenReturn(properties.propertyNames());
            when(httpRequest.getRequestURL()).thenReturn(new StringBuffer("/RequestURL"));
            when(httpRequest.getHeader("Authorization")).thenReturn("AuthorizationHeader");
            when(httpRequest.getMethod()).thenReturn("POST");

            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), destiny);
            udEndpoint = new ServiceEndpointInfo();
            udEndpoint.setAppId(ud.getAppId());
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);

            httpResponse = mock(HttpServletResponse.class);

            Lti1ServiceInterface lti = mock(Lti1ServiceInterface.class);
            AaspClientFactory.setMockLti1Interface(lti);

            // A WebServiceException carries a Reason rather than an HTTP status, and the expected
            // log text below differs from every ServiceException case.
            WebServiceException serviceException = new WebServiceException(WebServiceException.Reason.COMMUNICATION_FAILED, "Blah");

            when(lti.verifyLtiWrapper(eq(destiny.getAppId()), any(LaunchVerificationData.class))).thenThrow(serviceException);

            UniversalDiscoveryWelcomeForm form = new UniversalDiscoveryWelcomeForm();
            assertFalse(form.verifyLTI(httpRequest, "logID"));

            // startsWith lets the form add more text after the log ID, but the prefix up to and
            // including 'logID' must match exactly.
            verify(logger, times(1)).error(
                    startsWith("Unexpected error while attempting to validate LTI launch wrapper. logId: logID"),
                    any(WebServiceException.class));
        }
        finally
        {
            UniversalDiscoveryWelcomeForm.logger = prevLogger;
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), null);
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(null);
            AaspClientFactory.reset();
        }

    }

    /**
     * Builds destiny with 'appID-Destiny' and ud with 'appID-UD' and the UNIVERSAL_DISCOVERY
     * template; the tests read only these app IDs.
     */
    private void populateTestProfile() throws Exception
    {
        destiny = new RegistrationInfo();
        destiny.setAppId("appID-Destiny");
        destiny.setTemplate("DESTINY-11.5");
        destiny.setAppName("Destiny");
        destiny.setServiceEndpointUrl("http://destiny.com/rest");

        ud = new RegistrationInfo();
        ud.setAppId("appID-UD");
        ud.setTemplate(TemplateNames.UNIVERSAL_DISCOVERY);
        ud.setAppName("UD");
        ud.setServiceEndpointUrl("http://ud.com/rest");

        ServiceEndpointInfo udEndpoint = new ServiceEndpointInfo();
        udEndpoint.setAppId("appID-UD");
        udEndpoint.setTemplate(TemplateNames.UNIVERSAL_DISCOVERY);
        udEndpoint.setAppName("UD");
        udEndpoint.setServiceEndpointUrl("http://ud.com/rest");

    }

    /**
     * Tests the static builder that turns the incoming request URL, a target path and an optional
     * context into an absolute return URL. The expected results show the request's path being
     * dropped and replaced by the given path, while scheme, host and any explicit port are kept.
     */
    public void testGetReturnToDestinyURL() throws Exception
    {

        String path = "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do";
        try
        {
            URL url = new URL("http://www.foo.com/whatever");
            String returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("http://www.foo.com/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", returnURL);

            // A trailing slash on the request path makes no difference to the result.
            url = new URL("http://www.foo.com/whatever/");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("http://www.foo.com/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", returnURL);

            url = new URL("http://www.foo.com/whatever/");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);

            // With all three exit properties set, protocol, host and port are expected to come
            // from them instead of from the request.
            System.setProperty("UD_EXIT_PROTOCOL", "https");
            System.setProperty("UD_EXIT_HOSTNAME", "newname.com");
            System.setProperty("UD_EXIT_PORT", "8080");

            // Here ':81' is part of the path, not a port, so the URL carries no port; the expected
            // ':8080' comes only from UD_EXIT_PORT.
            url = new URL("https://www.foo.com/whatever:81");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("https://newname.com:8080/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", returnURL);
            // Cleared at once so the cases below see the request's own scheme, host and port.
            System.clearProperty("UD_EXIT_PROTOCOL");
            System.clearProperty("UD_EXIT_HOSTNAME");
            System.clearProperty("UD_EXIT_PORT");

            // An explicit port of 81 is copied into the result.
            url = new URL("http://www.foo.com:81/whatever");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("http://www.foo.com:81/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", returnURL);

            url = new URL("https://www.foo.com/whatever");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("https://www.foo.com/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", returnURL);

            // A non-default https port such as 444 is kept as well.
            url = new URL("https://www.foo.com:444/whatever");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("https://www.foo.com:444/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", returnURL);

            // For this host the expected result switches to https with an explicit ':443', even
            // though the request was plain http with no port.
            url = new URL("http://www.xxx.follettdestiny.com/whatever");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", null);
            assertEquals("https://www.xxx.follettdestiny.com:443/cataloging/servlet/presentuniversaldiscoverywelcomeform.do",
                    returnURL);

            // A non-null context is appended as a 'context' query parameter, here '?context=ctx'.
            url = new URL("http://www.xxx.follettdestiny.com/whatever");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do", "ctx");
            assertEquals(
                    "https://www.xxx.follettdestiny.com:443/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?context=ctx",
                    returnURL);

            // When the given path already has a query string, the context is joined with '&'
            // instead, giving '?test=test&context=ctx'.
            url = new URL("http://www.xxx.follettdestiny.com/whatever");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?test=test", "ctx");
            assertEquals(
                    "https://www.xxx.follettdestiny.com:443/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?test=test&context=ctx",
                    returnURL);

            // With the endpoint property ending in '/mediacatalog/rest', the expected result keeps
            // the request's '/mediacatalog' segment in front of the given path, and the host still
            // comes from the request.
            System.setProperty("aasp.serviceendpoint", "https://apps.district.example:443/mediacatalog/rest");
            url = new URL("https://www.requestdomain.k12.com/mediacatalog/cataloging/servlet/presentuniversaldiscoverywelcomeform.do");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?test=test", "ctx");
            assertEquals(
                    "https://www.requestdomain.k12.com/mediacatalog/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?test=test&context=ctx",
                    returnURL);

            // With an endpoint path of just '/rest', no extra segment is expected before the given
            // path.
            System.setProperty("aasp.serviceendpoint", "https://apps.district.example:443/rest");
            url = new URL("https://www.requestdomain.k12.com/cataloging/servlet/presentuniversaldiscoverywelcomeform.do");
            returnURL = UniversalDiscoveryWelcomeForm.getReturnToDestinyURL(url,
                    "/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?test=test", "ctx");
            assertEquals(
                    "https://www.requestdomain.k12.com/cataloging/servlet/presentuniversaldiscoverywelcomeform.do?test=test&context=ctx",
                    returnURL);

        }
        finally
        {
            // Clearing here also covers runs where an assertion fails between the setProperty
            // calls and the clearProperty calls above.
            System.clearProperty("UD_EXIT_PROTOCOL");
            System.clearProperty("UD_EXIT_HOSTNAME");
            System.clearProperty("UD_EXIT_PORT");
        }
    }

    /**
     * Test of LaunchUD
     * 
     * 
     * @throws Exception
     */
    public void testLaunchUD_Success() throws Exception
    {
        // Needed for ud's app ID, which the buildLtiWrapper stub matches, and for the destiny
        // registration set below.
        populateTestProfile();

        try
        {
            udEndpoint = new ServiceEndpointInfo();
            udEndpoint.setAppId(ud.getAppId());
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(udEndpoint);

            // The stubbed service answer is an HTML body holding the bytes of 'Success'; the test
            // later checks that exactly this text reaches the response writer.
            Response.ResponseBuilder mockResponse = Response.ok("Success".getBytes(), MediaType.TEXT_HTML_TYPE);

            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), destiny);
            Lti1ServiceInterface lti = mock(Lti1ServiceInterface.class);
            AaspClientFactory.setMockLti1Interface(lti);
            when(lti.buildLtiWrapper(eq(ud.getAppId()), any(LaunchData.class))).thenReturn(mockResponse.build());

            // A mocked PrintWriter lets the test verify what the form writes without a real output
            // stream.
            PrintWriter writer = mock(PrintWriter.class);

            httpResponse = mock(HttpServletResponse.class);
            when(httpResponse.getWriter()).thenReturn(writer);

            httpRequest = mock(HttpServletRequest.class);
            when(httpRequest.getRequestURL()).thenReturn(new StringBuffer("HTTP://127.0.0.1"));
            // setup is assigned only in suite(), so running this method without that wrapper
            // leaves setup null and fails here.
            SessionStoreProxy store = setup.getSiteAdminSessionStore();

            ActionMapping mapping = mock(ActionMapping.class);
            // An error forward is stubbed, but the success path is expected to return no forward
            // at all.
            when(mapping.findForward("gotouniversaldiscoveryerror")).thenReturn(new ActionForward("/Test"));

            HttpSession session = mock(HttpSession.class);
            // getSession() returns this mock so the test can verify that the form invalidates it.
            when(httpRequest.getSession()).thenReturn(session);

            UniversalDiscoveryWelcomeForm form = new UniversalDiscoveryWelcomeForm();
            // launchUD() takes no arguments, so the request, response, store and mapping are
            // injected first through these setters.
            form.setResponseForTestOnly(httpResponse);
            form.setRequestForTestOnly(httpRequest);
            form.setStoreForTestOnly(store);
            form.setMappingForTestOnly(mapping);

            // In Struts, a null forward means the action wrote the response itself, which the
            // writer check below confirms.
            assertNull(form.launchUD());

            verify(writer, times(1)).write("Success");
            // Launching is expected to end the local session: the HTTP session is invalidated
            // once, and the store no longer holds a logged-in user.
            verify(session, times(1)).invalidate();

            assertNull(store.getLoggedInUserID());

        }
        finally
        {
            // No logger is swapped in this test, so only the registration, the endpoint and the
            // LTI mock need undoing.
            AaspHelperSpecs.setRegistration_TestOnly(UserContext.getMyContextName(), null);
            AaspHelperSpecs.setUniversalDiscoveryEndpoint_TestOnly(null);
            AaspClientFactory.reset();
        }

    }

    /**
     * Runs this class on its own: logging is configured first, then the test runner receives this
     * class's name.
     */
    public static void main(String[] args)
    {
        DestinyConfigurator.configure();
        String[] testCaseName = {UniversalDiscoveryWelcomeFormTest.class.getName()};
        DestinyTestRunner.main(testCaseName);
    }

    /**
     * Wraps the suite in BaseTestSetup and keeps the wrapper in the static setup field that
     * testLaunchUD_Success reads.
     */
    public static Test suite()
    {
        // A new TestSuite holds no tests, so the count check takes the branch on every call, and
        // getSpecificTestMethods picks the methods whether or not test_type is set.
        String testType = System.getProperty("test_type");
        TestSuite newSuite = new TestSuite();
        if (testType != null || newSuite == null || newSuite.countTestCases() < 1)
        {
            newSuite = DestinyTestCase.getSpecificTestMethods(UniversalDiscoveryWelcomeFormTest.class);
        }

        setup = new BaseTestSetup(newSuite);
        return setup;
    }

}
