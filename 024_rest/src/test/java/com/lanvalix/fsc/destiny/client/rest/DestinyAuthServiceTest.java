package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.authapi.impl.AuthAPIFactory;
import com.lanvalix.fsc.destiny.authapi.interfaces.AuthAPIInterface;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.net.URL;

import junit.framework.TestCase;

/**
 * Another product signs its users in with their accounts here (/destinyauthapi/authenticate),
 * through the authentication API's own client: a patron's login and password at a site of the
 * district give the patron's GUID, names and patron type; a wrong password or a site the patron
 * doesn't belong to give only an error. On the server as it starts, on the example seed (Kate
 * Jackson, kate / SECRET, a teacher at South Elementary).
 */
public class DestinyAuthServiceTest extends TestCase {

    private StartedServer server;

    @Override
    protected void setUp() throws Exception {
        server = new StartedServer(StartedServer.EXAMPLE_SEED);
    }

    @Override
    protected void tearDown() throws Exception {
        server.stop();
    }

    private AuthenticationResult authenticate(String site, String username, String password) throws Exception {
        AuthAPIFactory.configure();
        // the server here speaks plain HTTP
        ClientFactory.getConfiguration(AuthAPIFactory.SCOPE).setSSLMode(SSLMode.NONE);
        AuthAPIInterface api = AuthAPIFactory.getInterface("127.0.0.1", String.valueOf(new URL(server.url("/")).getPort()));
        return api.getAuthenticate("district", site, username, password);
    }

    public void testAuthenticate() throws Exception {
        AuthenticationResult result = authenticate("SE", "kate", "secret");
        assertNull(result.getError());
        assertEquals("patron-guid-3", result.getUserGUID());
        assertEquals("Kate", result.getPatronFirstName());
        assertEquals("Jackson", result.getPatronLastName());
        assertEquals("Teacher", result.getPatronTypeDescription());

        AuthenticationResult wrongPassword = authenticate("SE", "kate", "guess");
        assertEquals(LoginFacadeBean.ERROR_INVALID_LOGIN, wrongPassword.getError());
        assertNull(wrongPassword.getUserGUID());
        assertEquals(LoginFacadeBean.ERROR_NOT_AT_SITE, authenticate("NH", "kate", "secret").getError());
    }
}
