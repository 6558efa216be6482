package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.AuditFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.consortium.ejb.ConsortiumFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import junit.framework.TestCase;

/**
 * The district resources (/district, /v3/district): the sites of the district by the products
 * they run, what is only a logged-in patron's (my info, checkout history), and the interceptor
 * that times a site's session out.
 */
public class DistrictServiceRestTest extends TestCase {

    private CirculationTables district;
    private Connection db;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        district = new CirculationTables("district");
        db = district.db;
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        RestWebApp.bind(PatronSitePatronFindFacadeBean.class, new PatronSitePatronFindFacadeBean());
        RestWebApp.bind(CircConversationBean.class, new CircConversationBean());
        RestWebApp.bind(AuditFacadeBean.class, new AuditFacadeBean());
        RestWebApp.bind(ConsortiumFacadeBean.class, new ConsortiumFacadeBean());
        webApp = district.start(DistrictService.class.getName() + "," + DistrictService3.class.getName(),
            DistrictService.class.getName() + "," + DistrictInterceptor.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        district.close();
    }

    private List<String> shortNames(Map<String, Object> sites) {
        List<String> names = new ArrayList<String>();
        for (Object site : (List<?>) sites.get("siteList")) {
            names.add((String) ((Map<?, ?>) site).get("siteShortName"));
        }
        return names;
    }

    public void testSitesByProduct() throws Exception {
        assertEquals("[BD, DMC, NH]", shortNames(CirculationTables.getJson(webApp.url("/v3/district/sites?contextName=district"), null)).toString());
        assertEquals("a media site is no library site", "[NH]",
            shortNames(CirculationTables.getJson(webApp.url("/v3/district/sites?contextName=district&productTypes=library"), null)).toString());
        assertEquals("[DMC, NH]", shortNames(CirculationTables.getJson(
            webApp.url("/v3/district/sites?contextName=district&productTypes=media,%20asset"), null)).toString());
        assertEquals("[NH]", shortNames(CirculationTables.getJson(webApp.url("/district/site/list?contextName=district"), null)).toString());
    }

    private List<String> districts() throws Exception {
        List<String> districts = new ArrayList<String>();
        for (Object district : (List<?>) CirculationTables.getJson(webApp.url("/district/list"), null).get("districtList")) {
            districts.add(((Map<?, ?>) district).get("contextName") + "=" + ((Map<?, ?>) district).get("districtName"));
        }
        return districts;
    }

    public void testDistrictList() throws Exception {
        ContextManager.getContextManager().getDistrictContext("district").setDistrictName("Unified");
        assertEquals("[district=Unified]", districts().toString());

        // a consortium lists its districts that are not disabled
        ContextManager consortium = ContextManagerImpl.createContextManager_TEST_ONLY(true);
        consortium.getOrCreateDistrictContext("north").setDistrictName("North District");
        consortium.getOrCreateDistrictContext("south").setDistrictName("South District");
        ContextManager.setContextManager_TEST_ONLY(consortium);
        db.createStatement().execute("CREATE TABLE ConsortiumMember (ContextName VARCHAR(50), MemberDisabled BOOLEAN)");
        db.createStatement().execute("INSERT INTO ConsortiumMember VALUES ('south', FALSE), ('north', FALSE), ('old', TRUE)");
        assertEquals("[north=North District, south=South District]", districts().toString());
    }

    public void testPatronsOwnInfoNeedsALogin() throws Exception {
        assertEquals("AuthenticationError", "3", CirculationTables.getErrorCode(webApp.url("/v3/district/myinfo?site=NH"), null));
        assertEquals("3", CirculationTables.getErrorCode(webApp.url("/district/myinfo/checkouthistory?site=NH&pageSize=5&collectionType=0"), null));
    }

    public void testInterceptorTimesOutAnIdleSession() throws Exception {
        db.createStatement().execute("INSERT INTO Role VALUES (1, 'Guest', 300)");
        String url = webApp.url("/district/site/list?contextName=district&site=NH");
        HttpURLConnection first = (HttpURLConnection) new URL(url).openConnection();
        assertEquals(200, first.getResponseCode());
        String cookie = first.getHeaderField("Set-Cookie").split(";")[0];
        assertNotNull(CirculationTables.getJson(url, cookie).get("siteList"));
        Thread.sleep(600);
        assertEquals("SessionTimeout", "8", CirculationTables.getErrorCode(url, cookie));
        assertNotNull("the next call starts afresh", CirculationTables.getJson(url, cookie).get("siteList"));
        assertNotNull("a call naming no site is not checked", CirculationTables.getJson(webApp.url("/district/site/list?contextName=district"), cookie)
            .get("siteList"));
    }
}
