package com.lanvalix.fsc.destiny.client.rest.dap;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyPatronSyncService;
import com.lanvalix.fsc.dap.client.service.destiny.DAPDestinyVersionService;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyPatronVO;
import com.lanvalix.fsc.dap.client.service.destiny.data.DestinyRosterVO;
import com.lanvalix.fsc.destiny.client.rest.BaseRestServiceTestHelper;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.ws.client.ApplicationIdentity;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Test-side clients that call the DAP endpoints on the local server, either through the typed
 * client or raw HTTP.
 */
public class DapDestinyServiceTestHelper {
    public static final int API_VERSION_LATEST = 1;

    /**
     * The "test" configuration is shared. Each call overwrites host, port and path, so the last
     * call wins. The port comes from TOMCAT_PORT, default 80.
     */
    private static void configureDefaultClient() {
        ClientConfiguration config = ClientConfiguration.getInstance("test");
        config.setHost("127.0.0.1");
        config.setPort(Integer.valueOf(System.getProperty("TOMCAT_PORT", "80")));
        config.setRootPath("/rest");
        ApplicationIdentity.setMyIdentity("destiny", "1.0", "eng");
    }

    private static void configureContextClient(String contextName) {
        ClientConfiguration config = ClientConfiguration.getInstance("test");
        config.setHost("127.0.0.1");
        config.setPort(Integer.valueOf(System.getProperty("TOMCAT_PORT", "80")));
        // Example: context "east" gives root path "destiny/context/east/rest".
        config.setRootPath("destiny/context/" + contextName + "/rest");
        ApplicationIdentity.setMyIdentity("destiny", "1.0", "eng");
    }

    /**
     * The client is reconfigured on every call to match the current consortium mode and context.
     */
    public static Integer doGetApiVersion() throws Exception {
        ContextManager ctxMgr = ContextManager.getContextManager();
        if (ctxMgr.isInConsortiumMode()) {
            configureContextClient(UserContext.getMyContextName());
        } else {
            configureDefaultClient();
        }
        DAPDestinyVersionService service = ClientFactory.getInterface(
                "test", DAPDestinyVersionService.class);
        return service.getVersion();
    }

    /**
     * @param apiVersion the client API version to be used in the test
     * @param accessToken the "accessToken" to use as the query parameter
     * @param siteGuid the GUID of the site
     * @return the DestinyRosterVO
     * 
     * WARNING - DO NOT CALL THIS FUNCTION FROM PRODUCTION CODE
     * IT SIMULATES A SPECIFIC API VERSION
     */
    public static DestinyRosterVO simulateGetRoster_VERSION_TESTING_ONLY(int apiVersion, String accessToken, String siteGuid) throws Exception {
        DestinyRosterVO result = null;
        ContextManager ctxMgr = ContextManager.getContextManager();
        if (ctxMgr.isInConsortiumMode()) {
            configureContextClient(UserContext.getMyContextName());
        } else {
            configureDefaultClient();
        }
        // Only version 1 is known. Any other version throws instead of calling the server.
        switch(apiVersion) {
        case 1:
            {
                DAPDestinyPatronSyncService service = ClientFactory.getInterface(
                        "test", DAPDestinyPatronSyncService.class);
                result = service.getRoster(accessToken, siteGuid);
            }
            break;
            
        default:
            throw new Exception("No API 'getRoster' found in version " + apiVersion);
        }
        return result;
    }

    /**
     * @param apiVersion the client API version to be used in the test
     * @param accessToken the "accessToken" to use as the query parameter
     * @param siteGuid the GUID of the site
     * @param patronGuid the GUID of the patron
     * @param teacher the "teacher" boolean to use as the query parameter (or null if omitted)
     * @return the DestinyPatronVO
     * 
     * WARNING - DO NOT CALL THIS FUNCTION FROM PRODUCTION CODE
     * IT SIMULATES A SPECIFIC API VERSION
     */
    public static DestinyPatronVO simulateGetPatron_VERSION_TESTING_ONLY(
            int apiVersion, String accessToken, String siteGuid, String patronGuid, Boolean teacher) throws Exception {
        DestinyPatronVO result = null;
        ContextManager ctxMgr = ContextManager.getContextManager();
        if (ctxMgr.isInConsortiumMode()) {
            configureContextClient(UserContext.getMyContextName());
        } else {
            configureDefaultClient();
        }
        switch(apiVersion) {
        case 1:
            {
                DAPDestinyPatronSyncService service = ClientFactory.getInterface(
                        "test", DAPDestinyPatronSyncService.class);
                result = service.getPatron(accessToken, siteGuid, patronGuid, teacher);
            }
            break;
            
        default:
            throw new Exception("No API 'getPatron' found in version " + apiVersion);
        }
        return result;
    }

    /**
     * @param apiVersion the client API version to be used in the test
     * @param accessToken the "accessToken" to use as the query parameter
     * @param siteGuid the GUID of the site
     * @param patronGuid the GUID of the patron
     * @param teacher the "teacher" boolean to use as the query parameter (or null if omitted)
     * @return the DestinyPatronVO
     */
    public static DestinyPatronVO doGetPatron(
            int apiVersion, String accessToken, String siteGuid, String patronGuid, Boolean teacher) throws Exception {
        // Example: version 1, site "abc", patron "p1" gives
        // ".../rest/dap/v1/sync/destiny/abc/patron/p1".
        String urlString = HttpTestUtil.getLocalHost() + "/rest" + "/dap/v" + apiVersion + "/sync/destiny/" + siteGuid + "/patron/" + patronGuid;
        urlString = URLHelper.addHREFParam(AaspHelperSpecs.injectContextNameIntoURL(urlString), "accessToken", accessToken);
        // A null teacher is sent as the literal text "null", not omitted.
        String t = teacher == null ? "null" : teacher.toString();
        urlString = URLHelper.addHREFParam(urlString, "teacher", t);
        URL myURL = new URL(urlString);
        HttpURLConnection urlConn = (HttpURLConnection)myURL.openConnection();
        // The body is read before the status check, so a failure message can include it.
        String xmlResult = URLHelper.parseHttpURLConnectionBodyContents(urlConn);
        // Codes 200 through 399 count as success, so redirects are not treated as failures.
        if (urlConn.getResponseCode() < 200 || urlConn.getResponseCode() >= 400) {
            throw new Exception("Rest failure, responseCode=" + urlConn.getResponseCode() + ", result=" + xmlResult);
        }
        return BaseRestServiceTestHelper.parseResult(xmlResult, true, DestinyPatronVO.class);
    }

    /**
     * @param apiVersion the client API version to be used in the test
     * @param accessToken the "accessToken" to use as the query parameter
     * @param siteGuid the GUID of the site
     * @return the DestinyRosterVO
     */
    public static DestinyRosterVO doGetRoster(int apiVersion, String accessToken, String siteGuid) throws Exception {
        String urlString = HttpTestUtil.getLocalHost() + "/rest" + "/dap/v" + apiVersion + "/sync/destiny/" + siteGuid + "/patron";
        urlString = URLHelper.addHREFParam(AaspHelperSpecs.injectContextNameIntoURL(urlString), "accessToken", accessToken);
        URL myURL = new URL(urlString);
        HttpURLConnection urlConn = (HttpURLConnection)myURL.openConnection();
        String xmlResult = URLHelper.parseHttpURLConnectionBodyContents(urlConn);
        if (urlConn.getResponseCode() < 200 || urlConn.getResponseCode() >= 400) {
            throw new Exception("Rest failure, responseCode=" + urlConn.getResponseCode() + ", result=" + xmlResult);
        }
        return BaseRestServiceTestHelper.parseResult(xmlResult, true, DestinyRosterVO.class);
    }
}
