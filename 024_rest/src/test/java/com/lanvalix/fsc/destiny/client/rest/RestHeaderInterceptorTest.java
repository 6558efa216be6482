package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.commons.security.EncryptionHelper;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * A call that names a site gets the hash of its session's ID in the "hashKey" header, the site
 * being found by its short name in ConfigSite.
 */
public class RestHeaderInterceptorTest extends TestCase {

    private Connection db;
    private ServerFixture server;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("configsite", null);
        db = server.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT PRIMARY KEY, SiteShortName VARCHAR(10))");
        stmt.execute("INSERT INTO ConfigSite VALUES (7, 'NorthElem')");
        stmt.close();
        // a single district, not a consortium
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        webApp = new RestWebApp(server.baseDir, VersionService.class.getName(), RestHeaderInterceptor.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        server.close();
    }

    private HttpURLConnection get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url(path)).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        if (conn.getResponseCode() != 200) {
            fail(conn.getResponseCode() + ": " + new String(conn.getErrorStream().readAllBytes(), "UTF-8"));
        }
        return conn;
    }

    public void testSiteCallGetsItsSessionHash() throws Exception {
        HttpURLConnection conn = get("/version/?site=NorthElem");
        String cookie = conn.getHeaderField("Set-Cookie");
        assertNotNull("the site's session store makes a session", cookie);
        String sessionID = cookie.substring("JSESSIONID=".length(), cookie.indexOf(';'));
        assertEquals(EncryptionHelper.hashToString(sessionID), conn.getHeaderField("hashKey"));
    }

    public void testNoHashWithoutAKnownSite() throws Exception {
        assertNull(get("/version/").getHeaderField("hashKey"));
        assertNull(get("/version/?site=Nowhere").getHeaderField("hashKey"));
    }
}
