package com.lanvalix.fsc.destiny.client.common;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;

import org.apache.log4j.Logger;

/**
 * Single sign-on through the AASP identity service, as the district's users' requests see it.
 */
public class SSOServiceHelper
{
    private static final Logger logger = Logger.getLogger(SSOServiceHelper.class);

    /**
     * The token a caller sends when there is no AASP OAuth 2 service to issue a real one. It is
     * accepted only while no such service is available; the payload it comes with is then vouched for
     * by its encryption with the registration's signing secret alone.
     */
    public static final String NO_OP_TOKEN = "NO_OP_TOKEN";

    /** District context object that turns on SSO quiet mode (signing in without showing a login page). */
    public static final String QUIET_MODE_KEY = "sso.quiet.mode.configured";

    /** Who sent a token that is to be checked. */
    public enum APISender
    {
        AASP
    }

    private SSOServiceHelper()
    {
    }

    /**
     * @return whether the current district signs its users in through single sign-on: its SSO
     *         configuration names at least one login strategy, and the district is registered with
     *         AASP, the identity provider
     */
    public static boolean isSSOConfigured()
    {
        ConsumerConfiguration configuration = ConsumerConfiguration.getInstance(UserContext.getMyContextName(), new Object[0]);
        if (StringHelper.isEmpty(configuration.getProperty("authentication.strategies")))
        {
            return false;
        }
        AaspHelperFacade aaspHelperFacade = EJBFactory.lookup(AaspHelperFacadeBean.class);
        return aaspHelperFacade.lookupRegistration(UserContext.getMyContextName()) != null;
    }

    /**
     * @return whether SSO quiet mode is configured for the current district
     */
    public static boolean isSSOQuietMode()
    {
        Object quietMode = ContextManager.getContextManager().getDistrictContext(UserContext.getMyContextName()).getObject(QUIET_MODE_KEY);
        return Boolean.TRUE.equals(quietMode);
    }

    /**
     * Checks a token that the sender sent with a call, with the AASP OAuth 2 service, for the
     * current district's AASP registration.
     *
     * @return whether the token is valid; {@link #NO_OP_TOKEN} is valid only while the OAuth 2
     *         service is not available
     */
    public static boolean validateToken(APISender sender, String token)
    {
        Oauth2ServiceInterface service = AaspClientFactory.getOAuth2Service();
        if (service == null)
        {
            return NO_OP_TOKEN.equals(token);
        }
        AaspHelperFacade aaspHelperFacade = EJBFactory.lookup(AaspHelperFacadeBean.class);
        RegistrationInfo registrationInfo = aaspHelperFacade.lookupRegistration(UserContext.getMyContextName());
        if (registrationInfo == null)
        {
            logger.error("Can't check a token from " + sender + ": the district is not registered with AASP");
            return false;
        }
        try
        {
            TokenState tokenState = service.getAccessTokenState(registrationInfo.getAppId(), token);
            return tokenState != null && "valid".equals(tokenState.getTokenState());
        }
        catch (ServiceException e)
        {
            logger.error("Can't check a token from " + sender, e);
            return false;
        }
    }
}
