package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.client.rest.exceptionmappers.ApplicationExceptionMapper;
import com.lanvalix.fsc.destiny.client.rest.exceptionmappers.ThrowableExceptionMapper;
import com.lanvalix.fsc.destiny.client.rest.dap.DapDestinyVersionService;
import com.lanvalix.fsc.destiny.client.rest.ud.UniversalDiscoveryVersionService;

import junit.framework.TestCase;

import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;

/**
 * The version resources (the API's, the Universal Discovery provider's and the DAP sync's) and the error path of the REST API (TestService and the two exception
 * mappers), run through RESTEasy's dispatcher as the web app registers them.
 */
public class VersionServiceTest extends TestCase {

    private Dispatcher dispatcher;

    @Override
    protected void setUp() throws Exception {
        dispatcher = MockDispatcherFactory.createDispatcher();
        dispatcher.getRegistry().addPerRequestResource(VersionService.class);
        dispatcher.getRegistry().addPerRequestResource(TestService.class);
        dispatcher.getRegistry().addPerRequestResource(UniversalDiscoveryVersionService.class);
        dispatcher.getRegistry().addPerRequestResource(DapDestinyVersionService.class);
        dispatcher.getProviderFactory().registerProvider(ApplicationExceptionMapper.class);
        dispatcher.getProviderFactory().registerProvider(ThrowableExceptionMapper.class);
    }

    private MockHttpResponse get(String uri, String accept) throws Exception {
        MockHttpRequest request = MockHttpRequest.get(uri).accept(accept);
        MockHttpResponse response = new MockHttpResponse();
        dispatcher.invoke(request, response);
        return response;
    }

    public void testVersion() throws Exception {
        MockHttpResponse response = get("/version/", "text/xml");
        assertEquals(200, response.getStatus());
        assertTrue(response.getContentAsString(),
            response.getContentAsString().contains("<version><version>" + VersionService.CURRENT_API_VERSION + "</version></version>"));
    }

    public void testProviderVersions() throws Exception {
        MockHttpResponse ud = get("/ud/version", "application/json");
        assertEquals(ud.getContentAsString(), 200, ud.getStatus());
        assertEquals("11", ud.getContentAsString());
        MockHttpResponse dap = get("/dap/version", "text/plain");
        assertEquals(200, dap.getStatus());
        assertEquals("1", dap.getContentAsString());
    }

    public void testGoodResult() throws Exception {
        MockHttpResponse response = get("/test/test?type=0", "text/xml");
        assertEquals(200, response.getStatus());
        assertEquals("Good Result!", response.getContentAsString());
    }

    public void testCogniteErrorCarriesItsCode() throws Exception {
        MockHttpResponse xml = get("/test/test?type=1", "text/xml");
        assertEquals(500, xml.getStatus());
        assertTrue(xml.getContentAsString(), xml.getContentAsString().contains("<CODE>2</CODE>"));
        assertTrue(xml.getContentAsString().contains("test invalid param"));

        MockHttpResponse json = get("/test/test?type=1", "application/json");
        assertEquals(500, json.getStatus());
        assertTrue(json.getContentAsString(), json.getContentAsString().contains("\"code\":\"2\""));
    }

    public void testServiceExceptionKeepsItsMessage() throws Exception {
        MockHttpResponse response = get("/test/test?type=3", "text/xml");
        assertEquals(500, response.getStatus());
        assertTrue(response.getContentAsString(), response.getContentAsString().contains("Testing FSCServiceException"));
        assertFalse(response.getContentAsString().contains("<CODE>"));
    }

    public void testUnexpectedErrorsBecomeUnknown() throws Exception {
        for (String type : new String[] { "2", "4", "" }) {
            MockHttpResponse response = get("/test/test?type=" + type, "text/xml");
            assertEquals(500, response.getStatus());
            assertTrue(type + ": " + response.getContentAsString(), response.getContentAsString().contains("<CODE>-1</CODE>"));
            assertFalse(response.getContentAsString().contains("Testing"));
        }
    }
}
