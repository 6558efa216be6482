package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.destiny.client.rest.RestWebApp;
import com.lanvalix.fsc.destiny.client.rest.ServerFixture;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperSpecs;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * The AASP server's calls back to the district (/aasp/1/callback): the access check hands out the
 * temporary pin once, and a registration update loads the registration that ConfigDistrict holds as
 * confirmed, but only on a token that AASP calls valid once the district is registered.
 */
public class AaspCallbackServiceTest extends TestCase {

    private Connection db;
    private ServerFixture server;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("aaspcallback", "district");
        db = server.db;
        Statement stmt = db.createStatement();
        stmt.execute("CREATE TABLE ConfigDistrict (AaspID VARCHAR(50), AaspSecrets VARCHAR(50), AaspServiceFlag INT)");
        stmt.execute("INSERT INTO ConfigDistrict VALUES ('district-app', 'secret', 2)");
        stmt.close();
        // one district, whose context the server's threads work in
        webApp = new RestWebApp(server.baseDir, AaspCallbackService.class.getName(), "");
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        AaspClientFactory.reset();
        ContextManager.getGlobalSystemProperties().remove("aasp.temporary.pin.number");
        server.close();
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
