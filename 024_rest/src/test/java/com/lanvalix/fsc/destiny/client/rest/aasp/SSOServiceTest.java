package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.destiny.client.rest.CirculationTables;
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

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Properties;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

import org.apache.commons.io.FileUtils;

/**
 * AASP sends the user back to the district after signing in (/aasp/1/sso/validate?token=..): an LTI
 * launch of a user of the site logs the user in at the site (the session's, named by ?site=) and goes
 * on to the launch URL; a user the district doesn't know goes back to the launching system with an
 * error, and a token AASP doesn't accept leaves the user a guest on the welcome page. With the server's
 * own settings, a token that the AASP server's token file lists for a user signs that user in and goes
 * back where the answer's relayState says. On the server as it starts, on the example seed (Kate
 * Jackson, login kate, at South Elementary).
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

    private static StartedServer server;

    /** One server for the class's tests (a JVM starts it once): on the server's settings first, then on the district's own. */
    public static Test suite() {
        TestSuite tests = new TestSuite();
        tests.addTest(TestSuite.createTest(SSOServiceTest.class, "testSignIn"));
        tests.addTest(TestSuite.createTest(SSOServiceTest.class, "testValidate"));
        return new TestSetup(tests) {
            @Override
            protected void setUp() throws Exception {
                server = new StartedServer(StartedServer.EXAMPLE_SEED, "AASP_TOKEN_FILE=fsc/bin/test-tokens.properties");
                FileUtils.writeStringToFile(new File(server.home(), "fsc/bin/test-tokens.properties"),
                    "token.sso-kate=district-app,ud-app,2099-12-31T23:59:59Z,kate\n", "UTF-8");
            }

            @Override
            protected void tearDown() throws Exception {
                server.stop();
            }
        };
    }

    /** @return the answer to AASP's sending the user back, not followed */
    private HttpURLConnection sendBack(String query) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest/aasp/1/sso/validate?site=SE&validationStatus=ok&" + query))
            .openConnection();
        conn.setInstanceFollowRedirects(false);
        assertEquals(307, conn.getResponseCode());
        return conn;
    }

    /** @return where the user is sent on */
    private String validate(String token) throws Exception {
        return sendBack("token=" + token).getHeaderField("Location");
    }

    public void testSignIn() throws Exception {
        HttpURLConnection kate = sendBack("token=sso-kate&relayState=http://app.example/home");
        assertEquals("http://app.example/home", kate.getHeaderField("Location"));
        String cookie = kate.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals("P300", CirculationTables.getJson(server.url("/rest/v3/district/myinfo?site=SE"), cookie).get("barcode"));
        assertTrue("no relayState: the welcome page", sendBack("token=sso-kate").getHeaderField("Location").endsWith("/common/welcome.jsp"));

        HttpURLConnection nobody = sendBack("token=nosuchtoken&relayState=http://app.example/home");
        assertEquals("http://app.example/home", nobody.getHeaderField("Location"));
        cookie = nobody.getHeaderField("Set-Cookie").split(";")[0];
        assertEquals("AuthenticationError", "3", CirculationTables.getErrorCode(server.url("/rest/v3/district/myinfo?site=SE"), cookie));
    }

    public void testValidate() throws Exception {
        Properties sso = new Properties();
        sso.setProperty("authentication.strategies", AaspLoginStrategy.NAME);
        sso.setProperty(AaspLoginStrategy.NAME + ".implementation.class", TestTokenStrategy.class.getName());
        ConsumerConfiguration.forceReloadOfProperties("district", true);
        ConsumerConfiguration.getInstance("district", new Object[] {sso});
        assertEquals("http://tool.example/launch", validate("kate-lti"));
        assertEquals("http://lms.example/return?lti_errormsg=User+not+found", validate("nobody-lti"));
        assertTrue(validate("refused").endsWith("/common/welcome.jsp"));
    }
}
