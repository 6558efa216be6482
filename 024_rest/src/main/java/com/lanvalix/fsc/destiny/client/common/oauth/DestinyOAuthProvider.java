package com.lanvalix.fsc.destiny.client.common.oauth;

import com.lanvalix.fsc.common.EJBHelperBase;
import com.lanvalix.fsc.common.TimestampHelper;
import com.lanvalix.fsc.crypto.oauth.RandomGenerator;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUser;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUserVO;
import com.lanvalix.fsc.destiny.entity.ejb3.Users;
import com.lanvalix.fsc.destiny.util.EJBHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.ejb.FinderException;
import javax.transaction.TransactionManager;

import org.apache.log4j.Logger;
import org.jboss.ejb3.tx.TxUtil;
import org.jboss.resteasy.auth.oauth.OAuthConsumer;
import org.jboss.resteasy.auth.oauth.OAuthException;
import org.jboss.resteasy.auth.oauth.OAuthProvider;
import org.jboss.resteasy.auth.oauth.OAuthToken;
import org.jboss.resteasy.util.HttpResponseCodes;

/**
 * The server's OAuth provider, the one the web app's oauth.provider.provider-class context
 * parameter names. The consumers and the users' access tokens are kept in the district database
 * (OAuthConsumer, OAuthUser); a request token lives in memory until it is exchanged for an access
 * token. A request token is authorised for the user set on it (OAuthLoginService sets the user who
 * logged in).
 */
public class DestinyOAuthProvider implements OAuthProvider
{
    private static final Logger logger = Logger.getLogger(DestinyOAuthProvider.class);

    /** How many days an access token is good for. */
    private static final int ACCESS_TOKEN_DAYS = 90;

    private final Map<String, RequestToken> requestTokens = Collections.synchronizedMap(new HashMap<String, RequestToken>());

    /** The last timestamp checked for each token. */
    private final Map<String, Long> timestamps = Collections.synchronizedMap(new HashMap<String, Long>());

    public String getRealm()
    {
        return "default";
    }

    public OAuthConsumer getConsumer(String consumerKey) throws OAuthException
    {
        return toOAuthConsumer(findConsumer(consumerKey));
    }

    public RequestToken makeRequestToken(String consumerKey, String callback) throws OAuthException
    {
        return makeRequestToken(consumerKey, callback, null, null);
    }

    public RequestToken makeRequestToken(String consumerKey, String callback, String[] scopes, String[] permissions)
        throws OAuthException
    {
        RequestToken token = new RequestToken(newKey(), newKey(), callback, scopes, permissions, -1, getConsumer(consumerKey));
        requestTokens.put(token.getToken(), token);
        return token;
    }

    public RequestToken getRequestToken(String consumerKey, String requestToken) throws OAuthException
    {
        findConsumer(consumerKey);
        RequestToken token = requestTokens.get(requestToken);
        if (token == null || !token.getConsumer().getKey().equals(consumerKey))
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "token_rejected");
        }
        return token;
    }

    public String authoriseRequestToken(String consumerKey, String requestToken) throws OAuthException
    {
        RequestToken token = getRequestToken(consumerKey, requestToken);
        if (token.getVerifier() != null)
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "token_used");
        }
        if (token.getUserID() == null)
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "permission_unknown");
        }
        String verifier = newKey();
        token.setVerifier(verifier);
        return verifier;
    }

    /**
     * Stores the user's new access token, which takes the place of any the user had for the
     * consumer.
     */
    public AccessToken makeAccessToken(String consumerKey, String requestToken, String verifier) throws OAuthException
    {
        RequestToken token = getRequestToken(consumerKey, requestToken);
        if (token.getVerifier() == null || !token.getVerifier().equals(verifier))
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "verifier_invalid");
        }
        requestTokens.remove(requestToken);
        timestamps.remove(requestToken);
        // inside the server, OAuthServlet asks outside any transaction: the token is then stored in one of its own
        TransactionManager tm = EJBHelperBase.isRunningInAppServer() ? TxUtil.getTransactionManager() : null;
        boolean own = false;
        try
        {
            own = tm != null && tm.getTransaction() == null;
            if (own)
            {
                tm.begin();
            }
            Users.findByPrimaryKey(token.getUserID());
            OAuthUserVO vo = OAuthUser.getBlankVO();
            vo.setConsumerID(findConsumer(consumerKey).getConsumerID());
            vo.setUserID(token.getUserID());
            vo.setAccessKey(newKey());
            vo.setSecret(newKey());
            vo.setExpires(TimestampHelper.addDaysToNow(ACCESS_TOKEN_DAYS));
            try
            {
                OAuthUser user = OAuthUser.findByPrimaryKey(vo.getPK());
                vo.merge(user);
                EJBHelper.update(user);
            }
            catch (FinderException ex)
            {
                OAuthUser.create(vo);
            }
            if (own)
            {
                tm.commit();
            }
            return new AccessToken(vo.getAccessKey(), vo.getSecret(), token.getConsumer(), vo.getUserID());
        }
        catch (Exception ex)
        {
            try
            {
                if (own && tm.getTransaction() != null)
                {
                    tm.rollback();
                }
            }
            catch (Exception rollbackEx)
            {
                logger.error("Failed to roll back the access token of user " + token.getUserID(), rollbackEx);
            }
            logger.error("Failed to make the access token of user " + token.getUserID() + " for consumer " + consumerKey, ex);
            throw new OAuthException(HttpResponseCodes.SC_INTERNAL_SERVER_ERROR, "unexpected_error");
        }
    }

    public AccessToken getAccessToken(String consumerKey, String accessToken) throws OAuthException
    {
        com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer consumer = findConsumer(consumerKey);
        OAuthUser user = null;
        try
        {
            user = OAuthUser.findByAccessKey(accessToken);
        }
        catch (FinderException ex)
        {
            // no such access token
        }
        if (user == null || !user.getConsumerID().equals(consumer.getConsumerID()))
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "token_rejected");
        }
        if (user.getExpires() != null && user.getExpires().before(TimestampHelper.getNow()))
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "token_expired");
        }
        return new AccessToken(user.getAccessKey(), user.getSecret(), toOAuthConsumer(consumer), user.getUserID());
    }

    /**
     * A token's timestamps may not go back; a request token's may not repeat either.
     */
    public void checkTimestamp(OAuthToken token, long timestamp) throws OAuthException
    {
        synchronized (timestamps)
        {
            Long last = timestamps.get(token.getToken());
            if (last != null && (timestamp < last.longValue() || (timestamp == last.longValue() && token instanceof RequestToken)))
            {
                throw new OAuthException(HttpResponseCodes.SC_BAD_REQUEST, "timestamp_refused");
            }
            timestamps.put(token.getToken(), Long.valueOf(timestamp));
        }
    }

    public Set<String> convertPermissionsToRoles(String[] permissions)
    {
        return Collections.emptySet();
    }

    /** Consumers are set up in the district database, not registered by OAuth clients. */
    public OAuthConsumer registerConsumer(String consumerKey, String displayName, String connectURI) throws OAuthException
    {
        throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "permission_denied");
    }

    public void registerConsumerScopes(String consumerKey, String[] scopes) throws OAuthException
    {
        throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "permission_denied");
    }

    public void registerConsumerPermissions(String consumerKey, String[] permissions) throws OAuthException
    {
        throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "permission_denied");
    }

    private static com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer findConsumer(String consumerKey) throws OAuthException
    {
        com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer consumer = null;
        try
        {
            consumer = com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer.findByConsumerKey(consumerKey);
        }
        catch (FinderException ex)
        {
            // no such consumer
        }
        if (consumer == null)
        {
            throw new OAuthException(HttpResponseCodes.SC_UNAUTHORIZED, "consumer_key_unknown");
        }
        return consumer;
    }

    private static OAuthConsumer toOAuthConsumer(com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer consumer)
    {
        return new OAuthConsumer(consumer.getConsumerKey(), consumer.getSecret(), consumer.getName(), null);
    }

    private static String newKey()
    {
        return RandomGenerator.generateURLSafeNonce(24);
    }
}
