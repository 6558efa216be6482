package com.lanvalix.fsc.Z3950.server.authenticate;

import junit.framework.TestCase;

/**
 * The rules a Z39.50 init passes through: anonymous logon, the password and the IP pattern.
 */
public class StandardAuthenticationTest extends TestCase {

    private StandardAuthentication auth(String password, String ip) {
        UserCredentials creds = new UserCredentials();
        creds.setGroup("lib");
        creds.setUserName("bob");
        creds.setPassword(password);
        creds.setIpAddress(ip);
        StandardAuthentication auth = new StandardAuthentication();
        auth.setUser(creds);
        return auth;
    }

    public void testAnonymousLogonSkipsTheUserCheck() {
        StandardAuthentication auth = auth("secret", null);
        assertFalse(auth.authenticate(null, "nobody", null, "127.0.0.1"));
        auth.setAllowAnonymous(true);
        assertTrue(auth.authenticate(null, "nobody", null, "127.0.0.1"));
    }

    public void testPasswordMustMatchWhenOneIsSet() {
        StandardAuthentication auth = auth("secret", null);
        assertTrue(auth.authenticate("lib", "bob", "secret", "10.1.2.3"));
        assertFalse(auth.authenticate("lib", "bob", "wrong", "10.1.2.3"));
        assertFalse(auth.authenticate("lib", "bob", null, "10.1.2.3"));
        assertFalse("unknown group", auth.authenticate("other", "bob", "secret", "10.1.2.3"));
        assertTrue("no password set", auth(null, null).authenticate("lib", "bob", null, "10.1.2.3"));
    }

    public void testIpPatternMatchesTokenByToken() {
        StandardAuthentication auth = auth(null, "10.1.*.*");
        assertTrue(auth.authenticate("lib", "bob", null, "10.1.2.3"));
        assertFalse(auth.authenticate("lib", "bob", null, "10.2.2.3"));
        assertFalse("fewer tokens than the pattern", auth.authenticate("lib", "bob", null, "10.1.2"));
        assertFalse("no client address", auth.authenticate("lib", "bob", null, null));
    }
}
