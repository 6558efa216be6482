package com.lanvalix.fss.sso.consumer;

/**
 * Stand-in for the single sign-on consumer library of the AASP sign-in service, which no registry serves: told
 * of a principal that a login strategy has authenticated.
 */
public interface AuthenticationListener {

    void authenticated(PrincipalWithClaims principal);
}
