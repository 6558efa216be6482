package com.lanvalix.fsc.destiny.client.common.oauth;

import org.jboss.resteasy.auth.oauth.OAuthConsumer;
import org.jboss.resteasy.auth.oauth.OAuthRequestToken;

/**
 * An OAuth request token that also records which user authorised it, once the user has logged in.
 */
public class RequestToken extends OAuthRequestToken
{
    private Long userID;

    public RequestToken(String token, String secret, String callback, String[] scopes, String[] permissions,
        long timeToLive, OAuthConsumer consumer)
    {
        super(token, secret, callback, scopes, permissions, timeToLive, consumer);
    }

    public Long getUserID()
    {
        return userID;
    }

    public void setUserID(Long userID)
    {
        this.userID = userID;
    }
}
