package com.lanvalix.fsc.destiny.client.common.oauth;

import java.security.Principal;

import org.jboss.resteasy.auth.oauth.OAuthConsumer;
import org.jboss.resteasy.auth.oauth.OAuthToken;

/**
 * An OAuth access token of a user: its principal's name is the user's ID.
 */
public class AccessToken extends OAuthToken
{
    private final Principal principal;

    public AccessToken(String token, String secret, OAuthConsumer consumer, final Long userID)
    {
        super(token, secret, null, null, -1, consumer);
        this.principal = new Principal()
        {
            public String getName()
            {
                return userID.toString();
            }
        };
    }

    public Principal getPrincipal()
    {
        return principal;
    }
}
