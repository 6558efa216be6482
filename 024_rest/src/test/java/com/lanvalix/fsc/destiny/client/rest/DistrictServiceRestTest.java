package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * The district resources (/district, /v3/district): the sites of the district by the products
 * they run, a patron's login and what is only a logged-in patron's (my info, checkout history), and the interceptor
 * that times a site's session out. On the server as it starts, on the example seed and two more
 * sites: the district media center (a media site) and the book depot (textbooks).
 */
public class DistrictServiceRestTest extends TestCase {

    private static StartedServer server;
    private static Connection db;

    public static Test suite() {
        return new TestSetup(new TestSuite(DistrictServiceRestTest.class)) {
            @Override
            protected void setUp() throws Exception {
                server = new StartedServer(StartedServer.EXAMPLE_SEED);
                db = server.db();
                db.createStatement().execute("INSERT INTO ConfigSite (SiteID, SiteName, SiteShortName, LibrarySite, AssetSite, TextbookSite, SiteTypeID)"
                    + " VALUES (3, 'District Media Center', 'DMC', TRUE, FALSE, FALSE, 4), (4, 'Book Depot', 'BD', FALSE, FALSE, TRUE, 1)");
            }

            @Override
            protected void tearDown() throws Exception {
                db.close();
                server.stop();
            }
        };
    }

    private String url(String path) {
        return server.url("/rest" + path);
    }

    private List<String> shortNames(Map<String, Object> sites) {
        List<String> names = new ArrayList<String>();
        for (Object site : (List<?>) sites.get("siteList")) {
            names.add((String) ((Map<?, ?>) site).get("siteShortName"));
        }
        return names;
    }

    public void testSitesByProduct() throws Exception {
        assertEquals("[BD, DMC, NH, SE]", shortNames(CirculationTables.getJson(url("/v3/district/sites?contextName=district"), null)).toString());
        assertEquals("a media site is no library site", "[NH, SE]",
            shortNames(CirculationTables.getJson(url("/v3/district/sites?contextName=district&productTypes=library"), null)).toString());
        assertEquals("[DMC, NH]", shortNames(CirculationTables.getJson(url("/v3/district/sites?contextName=district&productTypes=media,%20asset"), null)).toString());
        assertEquals("[NH, SE]", shortNames(CirculationTables.getJson(url("/district/site/list?contextName=district"), null)).toString());
    }

    private List<String> districts() throws Exception {
        List<String> districts = new ArrayList<String>();
        for (Object district : (List<?>) CirculationTables.getJson(url("/district/list"), null).get("districtList")) {
            districts.add(((Map<?, ?>) district).get("contextName") + "=" + ((Map<?, ?>) district).get("districtName"));
        }
        return districts;
    }

    public void testDistrictList() throws Exception {
        ContextManager.getContextManager().getDistrictContext("district").setDistrictName("Unified");
        assertEquals("[district=Unified]", districts().toString());

        // a consortium lists its districts that are not disabled
        ContextManager consortium = ContextManagerImpl.createContextManager_TEST_ONLY(true);
        consortium.getOrCreateDistrictContext("district");
        consortium.getOrCreateDistrictContext("north").setDistrictName("North District");
        consortium.getOrCreateDistrictContext("south").setDistrictName("South District");
        ContextManager previous = ContextManager.setContextManager_TEST_ONLY(consortium);
        try {
            db.createStatement().execute("INSERT INTO ConsortiumMember (MemberID, ContextName, MemberDisabled) VALUES (1, 'south', FALSE), (2, 'north', FALSE), (3, 'old', TRUE)");
            assertEquals("[north=North District, south=South District]", districts().toString());
        } finally {
            ContextManager.setContextManager_TEST_ONLY(previous);
        }
    }

    public void testPatronsOwnInfoNeedsALogin() throws Exception {
        assertEquals("AuthenticationError", "3", CirculationTables.getErrorCode(url("/v3/district/myinfo?site=NH"), null));
        assertEquals("3", CirculationTables.getErrorCode(url("/district/myinfo/checkouthistory?site=NH&pageSize=5&collectionType=0"), null));
    }

    public void testPatronLogsInAndSeesHisInfo() throws Exception {
        HttpURLConnection login = (HttpURLConnection) new URL(url("/district/login?contextName=district&site=SE&userName=kate&password=SECRET"))
            .openConnection();
        login.setRequestProperty("Accept", "application/json");
        Map<?, ?> answer = new ObjectMapper().readValue(login.getInputStream(), Map.class);
        assertEquals(Boolean.TRUE, answer.get("success"));
        assertEquals("Kate", answer.get("firstName"));
        assertNotNull("the role's permissions", answer.get("permissions"));
        String cookie = login.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals("P300", CirculationTables.getJson(url("/v3/district/myinfo?site=SE"), cookie).get("barcode"));
    }

    public void testInterceptorTimesOutAnIdleSession() throws Exception {
        db.createStatement().execute("UPDATE Role SET SessionTimeoutMillis = 300 WHERE RoleID = 1");
        // a district that no identity provider (AASP) signs in
        db.createStatement().execute("UPDATE ConfigDistrict SET AaspServiceFlag = 0");
        String url = url("/district/site/list?contextName=district&site=NH");
        HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, first.getResponseCode());
        String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
        assertNotNull(CirculationTables.getJson(url, cookie).get("siteList"));
        Thread.sleep(600);
        assertEquals("SessionTimeout", "8", CirculationTables.getErrorCode(url, cookie));
        assertNotNull("the next call starts afresh", CirculationTables.getJson(url, cookie).get("siteList"));
        assertNotNull("a call naming no site is not checked", CirculationTables.getJson(url("/district/site/list?contextName=district"), cookie)
            .get("siteList"));
    }
}
