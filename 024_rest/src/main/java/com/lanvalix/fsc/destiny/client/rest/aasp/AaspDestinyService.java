/*
 * Answers AASP's request for the library sites this installation offers for synchronization, but
 * only for a token the AASP OAuth2 service reports as "valid" for the registered app id. The
 * registration is read from the district context of the calling thread's user context.
 * getTokenState supplies the token state and returns null when the service is unavailable or
 * throws. With a valid token, every site from the district configuration facade is filtered to
 * library sites that are not media sites, and each becomes a DestinySiteInfoValue carrying its
 * name, customer number, shelf id, GUID, a location id, an optional subscription marker and a
 * guest-access flag. A missing registration or a token that is not valid gives a null result
 * rather than an error.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSiteVO;
import com.lanvalix.fsc.destiny.entity.helpers.UniversalDiscoverySpecs;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.Permission;
import com.lanvalix.fss.aasp.api.Oauth2ServiceInterface;
import com.lanvalix.fss.aasp.api.ServiceException;
import com.lanvalix.fss.aasp.api.clientside.DestinyInterface;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoVO;
import com.lanvalix.fss.aasp.api.data.DestinySiteInfoValue;
import com.lanvalix.fss.aasp.api.data.RegistrationInfo;
import com.lanvalix.fss.aasp.api.data.TokenState;
import com.lanvalix.fss.aasp.api.impl.AaspClientFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.Path;

import org.jboss.logging.Logger;

/**
 * The AASP partner application should expose a REST endpoint for AASP 
 * to communicate with the partner when registering new subscriptions.
 */
@Path("/destiny/v1")
public class AaspDestinyService implements DestinyInterface
{
    protected static Logger logger = Logger.getLogger(AaspDestinyService.class);



    // ----------------- interface methods -----------------

    /**
     * Allows the AASP server to retrieve a list of sites associated with 
     * this app, that are available for synchronization. This method
     * creates a list of DestinySiteInfoValue objects and adds them to a wrapper
     * object.
     * 
     * The access token received from AASP is checked first; the list is
     * only built if the token is valid.
     * 
     * @param accessToken String identifying the app calling
     * @return DestinySiteInfoVO wrapper object with list of DestinySiteInfoValue 
     *         objects describing sites associated with the app, or null if the
     *         token is not valid
     */
    public DestinySiteInfoVO getDestinySiteInfo(String accessToken)
    {
        logger.info("getDestinySiteInfo called from AASP");

        DestinySiteInfoVO destinySiteInfoVO = null;
        RegistrationInfo registrationInfo = (RegistrationInfo) ContextManager.getContextManager()
            .getDistrictContext(UserContext.getMyThreadUserContext().getDistrictContext().getContextName())
            .getObject("aasp.registration");
        // No registration means no token check at all and a null state, so the method returns
        // null.
        TokenState tokenState = registrationInfo == null ? null : getTokenState(registrationInfo.getAppId(), accessToken);
        if (tokenState != null && "valid".equals(tokenState.getTokenState()))
        {
            ConfigDistrictFacade districtFacade = EJBFactory.lookup(ConfigDistrictFacadeBean.class);

            // Wrapper for a list of sites
            destinySiteInfoVO = new DestinySiteInfoVO();
            // Filled separately and attached after the loop, so a valid token with no qualifying
            // sites still yields a wrapper holding an empty list.
            List<DestinySiteInfoValue> destinySiteInfoValueList = new ArrayList<DestinySiteInfoValue>();

            // All sites in all contexts
            Collection<ConfigSiteVO> sitesList = districtFacade.getListOfSites();

            // For each library site, add the name, number, isbrytewave(true) and shelf site id to the value and add to list
            // Also include site and location ids
            for (ConfigSiteVO site : sitesList)
            {
                // A site flagged as both library and media is left out.
                if (site.isLibrarySite() && !site.isMediaSite())
                {
                    // The third argument is TRUE for every listed site.
                    DestinySiteInfoValue value = new DestinySiteInfoValue(site.getSiteName(), site.getCustomerNumber(), Boolean.TRUE);
                    value.setShelfSiteId(site.getLanvalixShelfID());

                    // GUIDs of sites known by Destiny
                    value.setSiteGuid(site.getGuid());
                    // Taken from the thread's user context, so all sites in this response share
                    // the same context part of their location id and differ only by GUID.
                    String destinyContextName = UserContext.getMyContextName();
                    value.setLocationId(UniversalDiscoverySpecs.buildLocationID(destinyContextName, site.getGuid()));

                    // Biblionasium subscription value
                    value.setSubscriptionList(site.isUseBiblionasium() ? "biblionasium" : null);

                    try
                    {
                        // The session store is fetched for this site's id with a null first
                        // argument, and guest access is whether that store grants CAT_UD_SEARCH.
                        value.setGuestAccess(SessionStoreProxy.getSessionStore(null, site.getSiteID()).canDo(Permission.CAT_UD_SEARCH));
                    }
                    catch (BaseException be)
                    {
                        logger.error("Could not determine guest access to U.S.", be);
                        // A failure for one site does not stop the loop; that site is still
                        // listed, with guest access false.
                        value.setGuestAccess(Boolean.FALSE);
                    }

                    destinySiteInfoValueList.add(value);
                }
            }
            destinySiteInfoVO.setDestinySiteInfoList(destinySiteInfoValueList);
        }

        return destinySiteInfoVO;
    }



    // ----------------- implementation methods -----------------
    
    /**
     * Contact the AASP server to validate the provided token. The
     * server will return the state of the token. Our code checks that
     * the token is valid before proceeding with the response; if the
     * service is unavailable or fails, just return null.
     * 
     * @param appId String identifying the app
     * @param token String to validate
     * @return TokenState describing state of the token
     */
    private TokenState getTokenState(String appId, String token)
    {
        TokenState tokenState = null;

        // A null service skips the call, so the method returns null just as it does after a
        // ServiceException.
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
