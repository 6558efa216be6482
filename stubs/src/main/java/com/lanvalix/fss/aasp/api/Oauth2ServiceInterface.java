package com.lanvalix.fss.aasp.api;

import com.lanvalix.fss.aasp.api.data.TokenState;

/**
 * Stand-in for the AASP client library, which no registry serves: the AASP server's OAuth 2 service, which
 * tells an application whether an access token that a caller sent it is still valid.
 */
public interface Oauth2ServiceInterface {

    /**
     * @param appId the registered application that received the token
     * @param token the access token to check
     * @return the token's state ("valid", "invalid", "expired" ...)
     */
    TokenState getAccessTokenState(String appId, String token) throws ServiceException;
}
