/*
 * Serves the patron's own information under /v2/district by overriding the base myinfo endpoint so
 * that it returns the richer MyInfoResults2. The site short name from the request is resolved to a
 * site ID, and a session store proxy is bound to the caller's HTTP session for that site. The
 * logged-in patron's details are then loaded, and their library checkouts are marked for
 * renewability before being wrapped. Every business or finder failure is logged and rethrown as
 * the API exception, with unauthorized access reported as an authentication error.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.client.rest.data.MyInfoResults2;
import com.lanvalix.fsc.destiny.session.backoffice.data.PatronInfoValue;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacade;
import com.lanvalix.fsc.destiny.session.backoffice.ejb.PatronSitePatronFindFacadeBean;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversation;
import com.lanvalix.fsc.destiny.session.circulation.ejb.CircConversationBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3FinderException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import javax.ejb.FinderException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

@Path("/v2/district")
@Provider
public class DistrictService2 extends DistrictService
{
    /**
     * Returns the logged in patron's information for the given site.
     * @param request
     * @param contextName
     * @param site short name of the site
     * @return the patron information
     * @throws CogniteAPIException 
     */
    @GZIP
    @GET
    @Path("/myinfo")
    @Produces({"text/xml","application/json"})
    @Override
    public MyInfoResults2 myinfo(
            @Context HttpServletRequest request,
            @QueryParam("contextName") String contextName,
            @QueryParam("site") String site) throws CogniteAPIException {
        try {
            ConfigDistrictFacade configDistrictLocal = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
            Long siteID = configDistrictLocal.getSiteIDforSiteShortName(site);
            // The proxy ties the HTTP session to this site; the patron lookup and the result
            // object both read the logged-in patron and site state from it, so it must exist
            // first.
            SessionStoreProxy proxy = SessionStoreProxy.getSessionStore(request.getSession(), siteID);
            PatronSitePatronFindFacade patronFind = (PatronSitePatronFindFacade) EJBFactory.lookup(PatronSitePatronFindFacadeBean.class);
            PatronInfoValue elemValue = patronFind.getPatronInformation(proxy, proxy.getLoggedInPatronID(), null, true);
            CircConversation circConversationLocal = (CircConversation) EJBFactory.lookup(CircConversationBean.class);
            // Runs before the result is built so the checkouts wrapped into MyInfoResults2 already
            // carry their renewable flags.
            circConversationLocal.setCopyIsRenewableFlagOnCopyInfoBeans(proxy, elemValue.getLibraryCheckouts(), true, true);
            return new MyInfoResults2(proxy, elemValue);
        } catch (BaseException ex) {
            logger.error("Unable to find my info", ex);
            CogniteAPIException.CogniteAPIErrorCode code = CogniteAPIException.CogniteAPIErrorCode.Unknown;
            // Unauthorized access is the only case mapped to AuthenticationError; every other
            // BaseException becomes Unknown, keeping the original message.
            if(ex instanceof UnauthorizedAccessException) {
                code = CogniteAPIException.CogniteAPIErrorCode.AuthenticationError;
            }
            throw new CogniteAPIException(code, ex.getMessage());
        } catch (EJB3FinderException ex) {
            logger.error("Unable to find my info", ex);
            throw new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getMessage());
        } catch (FinderException ex) {
            logger.error("Unable to find my info", ex);
            throw new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.Unknown, ex.getMessage());
        }
    }
}
