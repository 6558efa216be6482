package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.EncryptionHelper;
import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.authapi.impl.AuthAPIFactory;
import com.lanvalix.fsc.destiny.authapi.interfaces.AuthAPIInterface;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.Patron;
import com.lanvalix.fsc.destiny.entity.ejb3.PatronType;
import com.lanvalix.fsc.destiny.entity.ejb3.SitePatron;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.net.URL;
import java.sql.Statement;

import junit.framework.TestCase;

/**
 * Another product signs its users in with their accounts here (/destinyauthapi/authenticate),
 * through the authentication API's own client: a patron's login and password at a site of the
 * district give the patron's GUID, names and patron type; a wrong password or a site the patron
 * doesn't belong to give only an error.
 */
public class DestinyAuthServiceTest extends TestCase {

    private ServerFixture server;
    private EntityTables entities;
    private RestWebApp webApp;

    @Override
    protected void setUp() throws Exception {
        server = new ServerFixture("destinyauth", "district");
        entities = new EntityTables(server, "destinyauth", Users.class, Patron.class, SitePatron.class, PatronType.class, ConfigSite.class);
        Statement stmt = server.db.createStatement();
        stmt.execute("INSERT INTO ConfigSite (SiteID, SiteShortName) VALUES (1, 'NORTH'), (2, 'SOUTH')");
        stmt.execute("INSERT INTO Users (UserID, LoginID, LoginIDUniqueKey, Password) VALUES (100, 'kate', 'KATE', '"
            + EncryptionHelper.hashToString("SECRET") + "')");
        stmt.execute("INSERT INTO Patron (PatronID, UserID, UserGUID, FirstName, LastName) VALUES (1000, 100, 'patron-guid-1', 'Kate', 'Jackson')");
        stmt.execute("INSERT INTO PatronType (PatronTypeID, PatronTypeDescription) VALUES (5, 'Student')");
        stmt.execute("INSERT INTO SitePatron (SiteID, PatronID, PatronTypeID) VALUES (1, 1000, 5)");
        stmt.close();
        RestWebApp.bind(ConfigDistrictFacadeBean.class, new ConfigDistrictFacadeBean());
        RestWebApp.bind(LoginFacadeBean.class, new LoginFacadeBean());
        webApp = new RestWebApp(server.baseDir, DestinyAuthService.class.getName(), "");
    }

    @Override
    protected void tearDown() throws Exception {
        webApp.stop();
        entities.close();
        server.close();
    }

    private AuthenticationResult authenticate(String site, String username, String password) throws Exception {
        AuthAPIFactory.configure();
        // the server here speaks plain HTTP
        ClientFactory.getConfiguration(AuthAPIFactory.SCOPE).setSSLMode(SSLMode.NONE);
        AuthAPIInterface api = AuthAPIFactory.getInterface("127.0.0.1", String.valueOf(new URL(webApp.url("/")).getPort()));
        return api.getAuthenticate("district", site, username, password);
    }

    public void testAuthenticate() throws Exception {
        AuthenticationResult result = authenticate("NORTH", "kate", "secret");
        assertNull(result.getError());
        assertEquals("patron-guid-1", result.getUserGUID());
        assertEquals("Kate", result.getPatronFirstName());
        assertEquals("Jackson", result.getPatronLastName());
        assertEquals("Student", result.getPatronTypeDescription());

        AuthenticationResult wrongPassword = authenticate("NORTH", "kate", "guess");
        assertEquals(LoginFacadeBean.ERROR_INVALID_LOGIN, wrongPassword.getError());
        assertNull(wrongPassword.getUserGUID());
        assertEquals(LoginFacadeBean.ERROR_NOT_AT_SITE, authenticate("SOUTH", "kate", "secret").getError());
    }
}
