package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.commons.security.EncryptionHelper;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.PooledConnection;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import junit.framework.TestCase;

import org.apache.commons.io.FileUtils;

/**
 * A call that names a site gets the hash of its session's ID in the "hashKey" header, the site
 * being found by its short name in ConfigSite.
 */
public class RestHeaderInterceptorTest extends TestCase {

    private Connection db;
    private File baseDir;
    private RestWebApp webApp;
    private ContextManager previousContextManager;

    @Override
    protected void setUp() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:configsite;DB_CLOSE_DELAY=-1");
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigSite (SiteID BIGINT PRIMARY KEY, SiteShortName VARCHAR(10))");
        stmt.execute("INSERT INTO ConfigSite VALUES (7, 'NorthElem')");
        stmt.close();
        PooledConnection.setCachedConnectionForTestingPurposes(db);
        // a single district, not a consortium
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(ContextManagerImpl.createContextManager_TEST_ONLY(false));
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        baseDir = Files.createTempDirectory("restwebapp").toFile();
        webApp = new RestWebApp(baseDir, VersionService.class.getName(), RestHeaderInterceptor.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        db.createStatement().execute("DROP ALL OBJECTS");
        db.close();
        FileUtils.deleteQuietly(baseDir);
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
