package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.destiny.client.rest.RestWebApp;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fsc.destiny.util.PooledConnection;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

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
 * The AASP server's calls back to the district (/aasp/1/callback): the access check hands out the
 * temporary pin once, and a registration update loads the registration that ConfigDistrict holds as
 * confirmed, but only on a token that AASP calls valid once the district is registered.
 */
public class AaspCallbackServiceTest extends TestCase {

    private Connection db;
    private File baseDir;
    private RestWebApp webApp;
    private ContextManager previousContextManager;

    @Override
    protected void setUp() throws Exception {
        db = DriverManager.getConnection("jdbc:h2:mem:aaspcallback;DB_CLOSE_DELAY=-1");
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigDistrict (AaspID VARCHAR(50), AaspSecrets VARCHAR(50), AaspServiceFlag INT)");
        stmt.execute("INSERT INTO ConfigDistrict VALUES ('district-app', 'secret', 2)");
        stmt.close();
        PooledConnection.setCachedConnectionForTestingPurposes(db);
        // one district, whose context the server's threads work in
        ContextManager contextManager = ContextManagerImpl.createContextManager_TEST_ONLY(false);
        contextManager.getOrCreateDistrictContext("district");
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(contextManager);
        baseDir = Files.createTempDirectory("restwebapp").toFile();
        webApp = new RestWebApp(baseDir, AaspCallbackService.class.getName(), "");
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        AaspClientFactory.reset();
        ContextManager.getGlobalSystemProperties().remove("aasp.temporary.pin.number");
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
        PooledConnection.setCachedConnectionForTestingPurposes(null);
        db.createStatement().execute("DROP ALL OBJECTS");
        db.close();
        FileUtils.deleteQuietly(baseDir);
    }

    private HttpURLConnection call(String method, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url("/aasp/1/callback" + path)).openConnection();
        conn.setRequestMethod(method);
        assertTrue(path + ": " + conn.getResponseCode(), conn.getResponseCode() < 300);
        return conn;
    }

    private RegistrationInfo registration() {
        return (RegistrationInfo) ContextManager.getContextManager().getDefaultDistrictContext().getObject(AaspHelperSpecs.REGISTRATION_KEY);
    }

    public void testCheckAccessHandsOutThePinOnce() throws Exception {
        assertNull(call("GET", "/checkaccess").getHeaderField("APPLICATION_PIN"));
        ContextManager.getGlobalSystemProperties().put("aasp.temporary.pin.number", "38947384");
        assertEquals("38947384", call("GET", "/checkaccess").getHeaderField("APPLICATION_PIN"));
        assertNull("the pin is handed out once", call("GET", "/checkaccess").getHeaderField("APPLICATION_PIN"));
    }

    public void testRefreshRegistration() throws Exception {
        // not registered yet: any token starts the update, which loads the confirmed registration
        call("POST", "/refreshregistration?token=first");
        assertEquals("district-app", registration().getAppId());
        assertEquals("secret", registration().getSigningSecret());

        db.createStatement().execute("UPDATE ConfigDistrict SET AaspServiceFlag = 1");
        AaspClientFactory.setMockOAuth2Interface(new Oauth2ServiceInterface() {
            public TokenState getAccessTokenState(String appId, String token) {
                return new TokenState("district-app".equals(appId) && "good".equals(token) ? "valid" : "invalid");
            }
        });
        call("POST", "/refreshregistration?token=bad");
        assertNotNull("a token AASP doesn't accept changes nothing", registration());
        call("POST", "/refreshregistration?token=good");
        assertNull("a registration no longer confirmed is dropped", registration());
    }

    public void testRegisteredDistrictNeedsTheAaspService() throws Exception {
        call("POST", "/refreshregistration?token=first");
        db.createStatement().execute("UPDATE ConfigDistrict SET AaspServiceFlag = 0");
        // no AASP OAuth 2 service: no token of a registered district can be checked
        call("POST", "/refreshregistration?token=good");
        assertNotNull(registration());
    }
}
