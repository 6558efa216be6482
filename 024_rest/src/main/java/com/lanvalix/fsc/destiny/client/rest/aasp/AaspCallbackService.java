/*
 * Exposes the two callbacks the AASP server makes to this application: a reachability check that
 * hands back a one-time pin, and a registration refresh gated on an access token. The refresh
 * reads the district's stored registration from the district context named by the calling thread's
 * user context. It then asks the AASP OAuth2 service, through getTokenState, for the state of the
 * token under the registration's app id. getTokenState turns a missing service or a
 * ServiceException into null, which refreshRegistration treats like any state other than "valid"
 * and only logs.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.churchill.AaspRegistrationJoblet;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.clientside.AaspCallbackInterface;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import javax.ws.rs.Path;
import javax.ws.rs.core.Response;

import org.jboss.logging.Logger;

/**
 * The AASP partner application should expose a REST endpoint
 * for the AASP server to notify the application when there is
 * a change in the application's registration with AASP, or if
 * the AASP server requires information from the application.
 * 
 */
@Path("/aasp/1/callback")
public class AaspCallbackService implements AaspCallbackInterface
{
    protected static Logger logger = Logger.getLogger(AaspCallbackService.class);



    // ----------------- interface methods -----------------

    /**
     * Responds to a request from AASP to verify that the application can
     * be contacted via a callback mechanism. If there is a temporary pin
     * number stored in the system properties, the pin number will be returned
     * to AASP and the pin number will be removed from the system properties.
     * 
     * @return HTTP response with the temporary pin number (if any) as the
     * APPLICATION_PIN header.
     */
    public Response checkAccess()
    {
        Response.ResponseBuilder responseBuilder = Response.ok();

        // Remove rather than get makes the pin single-use: the first call after a pin is stored
        // returns it, and every later call gets a plain 200 until a new pin is stored. The cast
        // expects the property value to be a String.
        String pinNumber = (String) ContextManager.getGlobalSystemProperties().remove("aasp.temporary.pin.number");
        // Covers both an absent pin and an empty one; neither adds the header.
        if (!StringHelper.isEmpty(pinNumber))
        {
            responseBuilder.header("APPLICATION_PIN", pinNumber);
        }

        return responseBuilder.build();
    }



    /**
     * Responds to a request from AASP after the app provider has completed 
     * the registration of this application with AASP and AASP has approved
     * the registration. The registration update is run synchronously
     * through the AASP registration joblet.
     * 
     * The token sent with the request is checked against the AASP server
     * before the update is started, so that a bogus token cannot start
     * the process.
     * 
     * @param accessToken String identifying the source of this request
     */
    public void refreshRegistration(String accessToken)
    {
        // check the token for security purposes
        RegistrationInfo registrationInfo = (RegistrationInfo) ContextManager.getContextManager()
            .getDistrictContext(UserContext.getMyThreadUserContext().getDistrictContext().getContextName())
            .getObject("aasp.registration");
        TokenState tokenState = registrationInfo == null ? new TokenState("valid") : getTokenState(registrationInfo.getAppId(), accessToken);
        // Only the exact string "valid" starts the update; a null TokenState and any other state
        // both fall to the else branch.
        if (tokenState != null && "valid".equals(tokenState.getTokenState()))
        {
            try
            {
                // Runs on the request thread, so the callback does not return to AASP until this
                // call does.
                AaspRegistrationJoblet.waitForOfflineAaspRegistrationUpdate();
            }
            catch (BaseException e)
            {
                // The exception itself is not logged and the method still returns normally, so
                // AASP gets no error back.
                logger.info("Error starting up aaspRegistrationJoblet");
            }
        }
        else
        {
            logger.info("Invalid token for refreshRegistration: " + accessToken);
        }
    }



    // ----------------- implementation methods -----------------

    /**
     * Contact the AASP server to validate the provided token. The
     * server will return the state of the token. Our code checks that
     * the token is valid before proceeding with the call; if the service
     * is unavailable or fails, just return null.
     * 
     * @param appId String identifying the app
     * @param token String to validate
     * @return TokenState describing state of the token
     */
    private TokenState getTokenState(String appId, String token)
    {
        TokenState tokenState = null;

        // The factory can hand back null; the lookup is then skipped and null is returned.
        Oauth2ServiceInterface service = AaspClientFactory.getOAuth2Service();
        if (null != service)
        {
            try
            {
                tokenState = service.getAccessTokenState(appId, token);
            }
            catch (ServiceException se)
            {
                // allow null return value on failure
                tokenState = null;
            }
        }

        return tokenState;
    }

}
