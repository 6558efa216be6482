package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.destiny.client.rest.DistrictInterceptor;
import com.lanvalix.fsc.destiny.client.rest.EntityTables;
import com.lanvalix.fsc.destiny.client.rest.RestWebApp;
import com.lanvalix.fsc.destiny.client.rest.ServerFixture;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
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
import java.sql.Statement;
import java.util.Properties;

import junit.framework.TestCase;

/**
 * AASP sends the user back to the district after signing in (/aasp/1/sso/validate?token=..): an LTI
 * launch of a user of the site logs the user in at the site (the session's, named by ?site=) and goes
 * on to the launch URL; a user the district doesn't know goes back to the launching system with an
 * error, and a token AASP doesn't accept leaves the user a guest on the welcome page.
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

    private ServerFixture server;
    private EntityTables entities;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("ssoservice", "district");
        entities = new EntityTables(server, "ssoservice", Users.class, Patron.class, SitePatron.class, ConfigSite.class);
        Statement stmt = server.db.createStatement();
        stmt.execute("INSERT INTO ConfigSite (SiteID, SiteShortName) VALUES (1, 'NORTH')");
        stmt.execute("INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey) VALUES (100, 'kate', 'KATE')");
        stmt.execute("INSERT INTO Patron (PatronID, UserID, FirstName, LastName) VALUES (1000, 100, 'Kate', 'Jackson')");
        stmt.execute("INSERT INTO SitePatron (SiteID, PatronID) VALUES (1, 1000)");
        stmt.close();
        Properties sso = new Properties();
        sso.setProperty("authentication.strategies", AaspLoginStrategy.NAME);
        sso.setProperty(AaspLoginStrategy.NAME + ".implementation.class", TestTokenStrategy.class.getName());
        ConsumerConfiguration.forceReloadOfProperties("district", true);
        ConsumerConfiguration.getInstance("district", new Object[] {sso});
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        RestWebApp.bind(LoginFacadeBean.class, new LoginFacadeBean());
        webApp = new RestWebApp(server.baseDir, SSOService.class.getName(), DistrictInterceptor.class.getName());
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        ConsumerConfiguration.forceReloadOfProperties("district", true);
        ConsumerConfiguration.getInstance("district", new Object[] {new Properties()});
        entities.close();
        server.close();
    }

    /** @return where the user is sent on */
    private String validate(String token) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(webApp.url("/aasp/1/sso/validate?site=NORTH&validationStatus=ok&token=" + token))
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
