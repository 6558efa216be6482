package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.destiny.client.rest.StartedServer;
import com.lanvalix.fss.aasp.api.enums.RequestingParty;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.consumer.aasp.AaspSsoException;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * AASP sends the user back to the district after signing in (/aasp/1/sso/validate?token=..): an LTI
 * launch of a user of the site logs the user in at the site (the session's, named by ?site=) and goes
 * on to the launch URL; a user the district doesn't know goes back to the launching system with an
 * error, and a token AASP doesn't accept leaves the user a guest on the welcome page. On the server as
 * it starts, on the example seed (Kate Jackson, login kate, at South Elementary).
 */
public class SSOServiceTest extends TestCase {

    /** The AASP sign-in strategy, with the AASP server's answers to the test's tokens. */
    public static class TestTokenStrategy extends AaspLoginStrategy {
        @Override
        protected PrincipalWithClaims redeemToken(String host, String port, String token) throws AaspSsoException {
            if (!token.endsWith("-lti")) {
                return super.redeemToken(host, port, token);
            }
            PrincipalWithClaims principal = new PrincipalWithClaims();
            principal.setStatus(AuthenticationStatus.AUTHENTICATED);
            principal.setLocalIdentifierClaim(ProductFieldMapping.LoginID.name());
            principal.setLocalIdentifier(token.substring(0, token.length() - "-lti".length()));
            principal.getClaims().add(new Claim(ClaimType.FSS_REQUESTING_PARTY, RequestingParty.LTI.name()));
            principal.getClaims().add(new Claim(ClaimType.FSS_LAUNCH_URL, "http://tool.example/launch"));
            principal.getClaims().add(new Claim(ClaimType.FSS_RETURNTO_URL, "http://lms.example/return"));
            return principal;
        }
    }

    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED);
        Properties sso = new Properties();
        sso.setProperty("authentication.strategies", AaspLoginStrategy.NAME);
        sso.setProperty(AaspLoginStrategy.NAME + ".implementation.class", TestTokenStrategy.class.getName());
        ConsumerConfiguration.forceReloadOfProperties("district", true);
        ConsumerConfiguration.getInstance("district", new Object[] {sso});
    }

    @Override
    protected void tearDown() throws Exception {
        ConsumerConfiguration.forceReloadOfProperties("district", true);
        ConsumerConfiguration.getInstance("district", new Object[] {new Properties()});
        server.stop();
    }

    /** @return where the user is sent on */
    private String validate(String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest/aasp/1/sso/validate?site=SE&validationStatus=ok&token=" + token))
            .openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(307, conn.getResponseCode());
        return conn.getHeaderField("Location");
    }

    public void testValidate() throws Exception {
        assertEquals("http://tool.example/launch", validate("kate-lti"));
        assertEquals("http://lms.example/return?lti_errormsg=User+not+found", validate("nobody-lti"));
        assertTrue(validate("refused").endsWith("/common/welcome.jsp"));
    }
}
