/*
 * Returns the shelf URL for an ebook title through a GET endpoint. It resolves the request to a
 * site session and defaults the owning site to that session's site. The shelf facade then builds
 * the URL from ktsID, and any failure is reported as a CogniteAPIException.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.client.rest.data.LanvalixShelfRedirectResponse;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacade;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.LanvalixShelfFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Adds the Lanvalix Shelf redirect endpoint to the v2 catalog endpoints.
 */
@Path("/v3/catalog")
@Provider
public class CatalogViewService3 extends CatalogViewService2
{
	/**
	 * In consortium mode, the request's contextName is made current for the call, and the earlier
	 * name is put back in finally even when an exception is thrown.
	 */
	@GZIP
	@GET
	@Path("/follettshelf/redirect")
	@Produces({"text/xml",MediaType.APPLICATION_JSON})
	public LanvalixShelfRedirectResponse getLanvalixShelfRedirectURL(
			@Context HttpServletRequest httpServletRequest,
			@QueryParam(value = "contextName") String contextName,
			@QueryParam(value = "site") String siteCode,
			@QueryParam(value = "ktsID") String ktsID, 
			@QueryParam(value = "lanvalixEbookOwningSiteID") String lanvalixEbookOwningSiteID,
			@QueryParam(value = "fromMobileQuest") Boolean fromMobileQuest,
			@QueryParam(value = "flrReaderInstalled") Boolean flrReaderInstalled
			) throws CogniteAPIException
	{
		LanvalixShelfRedirectResponse followResponse = new LanvalixShelfRedirectResponse();
		String prevCtxName = null;
		try
		{
			if(ContextManager.getContextManager().isInConsortiumMode())
			{
				prevCtxName = UserContext.getMyContextName();
				UserContext.setMyContextName(contextName);
			}
			ConfigDistrictFacade facade = (ConfigDistrictFacade)EJBFactory.lookup(ConfigDistrictFacadeBean.class);
			// The site short name selects the site ID under which the HTTP session's
			// SessionStoreProxy is opened.
			Long siteID = facade.getSiteIDforSiteShortName(siteCode);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(httpServletRequest.getSession(), siteID);
			
			// Without an owning site parameter, the session store's own site ID is used, so ktsID
			// is the only identifier the caller must send.
			if (lanvalixEbookOwningSiteID == null)
				lanvalixEbookOwningSiteID = String.valueOf(sessionStore.getSiteID());
				
			LanvalixShelfFacade shelfFacade = (LanvalixShelfFacade)EJBFactory.lookup(LanvalixShelfFacadeBean.class);
			String redirectURL = null;
			
			// A ktsID starting with FOL goes to the resold builder as text with the prefix
			// removed, so "FOL123" sends "123". Any other value must parse as a Long, so "456"
			// sends 456.
			if (StringHelper.startsWith(ktsID, "FOL")) {
				String resoldKtsId = ktsID.substring("FOL".length());
				redirectURL = shelfFacade.buildIntegratedResoldShelfTitleDetailsPath(sessionStore, Long.valueOf(lanvalixEbookOwningSiteID), resoldKtsId, flrReaderInstalled, fromMobileQuest);
			} else {
				redirectURL = shelfFacade.buildIntegratedShelfTitleDetailsPath(sessionStore, Long.valueOf(lanvalixEbookOwningSiteID), Long.valueOf(ktsID),flrReaderInstalled,fromMobileQuest);
			}
			
			followResponse.setUrl(redirectURL);
		}
		catch(BaseException ex)
		{
			logger.error("Unable to build Lanvalix Shelf redirect URL",ex);
			CogniteAPIErrorCode errorCode = CogniteAPIErrorCode.Unknown;
			if(ex instanceof UnauthorizedAccessException)
				errorCode = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(errorCode, ex.getMessage());
		}
		catch(NumberFormatException ex)
		{
			logger.error("Invalid parameters sent to build Lanvalix Shelf redirect URL",ex);
			CogniteAPIErrorCode errorCode = CogniteAPIErrorCode.Unknown;
			throw new CogniteAPIException(errorCode, ex.getMessage());
		}
		finally
		{
			if(prevCtxName != null)
				UserContext.setMyContextName(prevCtxName);
		}
		return followResponse;
	}
}
