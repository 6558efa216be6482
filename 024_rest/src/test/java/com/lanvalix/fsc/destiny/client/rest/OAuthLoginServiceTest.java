package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.destiny.client.common.oauth.RequestToken;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;

import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Statement;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;
import org.jboss.resteasy.auth.oauth.OAuthConsumer;
import org.jboss.resteasy.auth.oauth.OAuthException;
import org.jboss.resteasy.auth.oauth.OAuthMemoryProvider;
import org.jboss.resteasy.auth.oauth.OAuthRequestToken;

/**
 * An OAuth client's user logs in (/oauthentication/verify): a patron's login and password at a site
 * authorise the client's request token for that user and give the verifier; a wrong password, or a
 * district user who is no patron, is refused and the token stays unauthorised.
 */
public class OAuthLoginServiceTest extends TestCase {

    /**
     * The web app's OAuth provider (the server's keeps its consumers and tokens in the database):
     * one consumer with one request token, which the provider authorises with a verifier.
     */
    public static class OneTokenProvider extends OAuthMemoryProvider {
        static RequestToken token;

        @Override
        public OAuthRequestToken getRequestToken(String consumerKey, String requestToken) throws OAuthException {
            if (!token.getConsumer().getKey().equals(consumerKey) || !token.getToken().equals(requestToken)) {
                throw new OAuthException(401, "token_rejected");
            }
            return token;
        }

        @Override
        public String authoriseRequestToken(String consumerKey, String requestToken) throws OAuthException {
            return "verifier-of-" + ((RequestToken) getRequestToken(consumerKey, requestToken)).getUserID();
        }
    }

    private ServerFixture server;
    private EntityTables entities;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("oauthlogin", "district");
        entities = new EntityTables(server, "oauthlogin", Users.class, Patron.class, SitePatron.class, ConfigSite.class);
        Statement stmt = server.db.createStatement();
        stmt.execute("INSERT INTO ConfigSite (SiteID, SiteShortName) VALUES (1, 'NORTH')");
        stmt.execute("INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (100, 'kate', 'KATE', '"
            + EncryptionHelper.hashToString("SECRET") + "'), (101, 'admin', 'ADMIN', '" + EncryptionHelper.hashToString("ADMIN") + "')");
        stmt.execute("INSERT INTO Patron (PatronID, UserID, FirstName, LastName) VALUES (1000, 100, 'Kate', 'Jackson')");
        stmt.execute("INSERT INTO SitePatron (SiteID, PatronID) VALUES (1, 1000)");
        stmt.close();
        OneTokenProvider.token = new RequestToken("request-token", "token-secret", "oob", null, null, 60000,
            new OAuthConsumer("consumer", "consumer-secret", "Reading app", null));
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        RestWebApp.bind(LoginFacadeBean.class, new LoginFacadeBean());
        RestWebApp.parameter("oauth.provider.provider-class", OneTokenProvider.class.getName());
        webApp = new RestWebApp(server.baseDir, OAuthLoginService.class.getName(), OAuthLoginService.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        entities.close();
        server.close();
    }

    private String verify(String username, String password) {
        return webApp.url("/oauthentication/verify?requestToken=request-token&site=NORTH&consumerKey=consumer&contextName=district&username="
            + username + "&password=" + password);
    }

    public void testVerifyUser() throws Exception {
        assertEquals("AuthenticationError", "3", CirculationTables.getErrorCode(verify("kate", "guess"), null));
        assertEquals("a district user may not log in so", "3", CirculationTables.getErrorCode(verify("admin", "admin"), null));
        assertNull(OneTokenProvider.token.getUserID());

        HttpURLConnection conn = (HttpURLConnection) new URL(verify("kate", "secret")).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        assertEquals(200, conn.getResponseCode());
        assertEquals("<verifier>verifier-of-100</verifier>", IOUtils.toString(conn.getInputStream(), "UTF-8"));
        assertEquals("the token is the user's", Long.valueOf(100), OneTokenProvider.token.getUserID());
    }
}
