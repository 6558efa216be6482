package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.EncryptionHelper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;

import junit.framework.TestCase;

import net.oauth.OAuth;
import net.oauth.OAuthAccessor;
import net.oauth.OAuthConsumer;
import net.oauth.OAuthMessage;

import org.apache.commons.io.IOUtils;

/**
 * An OAuth client's user logs in (/oauthentication/verify): a patron's login and password at a site
 * authorise the client's request token for that user and give the verifier, for which the client
 * gets the user's access token; a wrong password, or a district user who is no patron, is refused.
 * On the server as it starts, on the example seed (kate / SECRET at South Elementary), with one
 * consumer and a district user.
 */
public class OAuthLoginServiceTest extends TestCase {

    private StartedServer server;
    private Connection db;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED);
        db = server.db();
        db.createStatement().execute("INSERT INTO OAuthConsumer (ConsumerID, Name, ConsumerKey, Secret)"
            + " VALUES (1, 'Reading app', 'consumer', 'consumer-secret')");
        db.createStatement().execute("INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (101, 'admin', 'ADMIN', '"
            + EncryptionHelper.hashToString("ADMIN") + "')");
    }

    @Override
    protected void tearDown() throws Exception {
        db.close();
        server.stop();
    }

    /** @return the values that the OAuth servlet answers a GET signed as the client (with the token's secret) */
    private Map<String, String> oauth(String path, OAuthAccessor client, String... parameters) throws Exception {
        OAuthMessage message = client.newRequestMessage("GET", server.url("/oauth/" + path), OAuth.newList(parameters));
        InputStream in = new URL(OAuth.addParameters(message.URL, message.getParameters())).openStream();
        try {
            return OAuth.newMap(OAuth.decodeForm(IOUtils.toString(in, "UTF-8")));
        } finally {
            in.close();
        }
    }

    private String verify(String requestToken, String username, String password) {
        return server.url("/rest/oauthentication/verify?requestToken=" + requestToken
            + "&site=SE&consumerKey=consumer&contextName=district&username=" + username + "&password=" + password);
    }

    public void testVerifyUser() throws Exception {
        OAuthAccessor client = new OAuthAccessor(new OAuthConsumer(null, "consumer", "consumer-secret", null));
        Map<String, String> request = oauth("requestToken", client, "oauth_callback", "oob");
        String token = request.get("oauth_token");
        assertEquals("AuthenticationError", "3", CirculationTables.getErrorCode(verify(token, "kate", "guess"), null));
        assertEquals("a district user may not log in so", "3", CirculationTables.getErrorCode(verify(token, "admin", "admin"), null));

        HttpURLConnection conn = (HttpURLConnection) new URL(verify(token, "kate", "secret")).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        assertEquals(200, conn.getResponseCode());
        String verifier = IOUtils.toString(conn.getInputStream(), "UTF-8");
        assertTrue(verifier, verifier.matches("<verifier>[^<]+</verifier>"));

        client.tokenSecret = request.get("oauth_token_secret");
        String accessToken = oauth("accessToken", client, "oauth_token", token, "oauth_verifier",
            verifier.substring("<verifier>".length(), verifier.length() - "</verifier>".length())).get("oauth_token");
        PreparedStatement stmt = db.prepareStatement("SELECT UserID FROM OAuthUser WHERE AccessKey = ?");
        stmt.setString(1, accessToken);
        ResultSet rs = stmt.executeQuery();
        assertTrue(rs.next());
        assertEquals("the token is the user's", 100, rs.getLong(1));
    }
}
