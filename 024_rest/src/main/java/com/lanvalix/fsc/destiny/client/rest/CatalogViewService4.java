/*
 * Adds hold placement and hold removal to the v3 catalog endpoints and narrows the availability
 * codes. Both hold endpoints follow the same order. They switch the consortium context when
 * needed, open the site's session store from the site short name, act through HoldController or
 * HoldFacade, and then return the title detail read after that change. A BaseException becomes a
 * CogniteAPIException, with AuthenticationError for unauthorized access, and the previous context
 * name is put back in finally.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.quest.controllers.HoldController;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.session.circulation.data.HoldForPatronValue;
import com.lanvalix.fsc.destiny.session.circulation.ejb.HoldFacade;
import com.lanvalix.fsc.destiny.session.circulation.ejb.HoldFacadeBean;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.QuestJSONObject;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.ext.Provider;

import org.jboss.resteasy.annotations.GZIP;

@Path("/v4/catalog")
@Provider
public class CatalogViewService4 extends CatalogViewService3
{
	/**
	 * Codes 1, 2, 3 and 5 pass through unchanged, and every other value becomes 0; for example, 4
	 * and -1 both return 0.
	 */
	@Override
	public int normalizedAvailability(int availability) {
		switch (availability) {
		case 1:
		case 2:
		case 3:
		case 5:
			return availability;
		default:
			return 0;
		}
	}

	/**
	 * When canHoldMultipleCopies is true, HoldController places the hold with a quantity, and its
	 * messages and errors are copied into the returned record. When the flag is false or missing,
	 * HoldFacade places a single hold, and this method sets no message or error lists.
	 */
	@GZIP
	@GET
	@Path("/holdmultiple")
	@Produces({"text/xml",MediaType.APPLICATION_JSON})
	public TitleDetailRecord addMultipleHold(
			@Context HttpServletRequest httpServletRequest,
			@QueryParam(value = "contextName") String cContext,
			@QueryParam(value = "site") String siteCode,
			@QueryParam(value = "bibID") Long bibID,
			@QueryParam(value = "canHoldMultipleCopies") Boolean hasMultipleCopies,
			@QueryParam(value = "quantity") Integer quantity
			) throws CogniteAPIException
	{
		String prevCtxName = null;
		TitleDetailRecord ret = null;
		try
		{
			if(ContextManager.getContextManager().isInConsortiumMode())
			{
				prevCtxName = UserContext.getMyContextName();
				UserContext.setMyContextName(cContext);
			}
			ConfigDistrictFacade facade = (ConfigDistrictFacade)EJBFactory.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = facade.getSiteIDforSiteShortName(siteCode);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(httpServletRequest.getSession(), siteID);
			if(hasMultipleCopies != null && hasMultipleCopies)
			{
				// A missing or non-positive quantity falls back to 1, so null, 0 and -2 all become
				// 1, while 3 stays 3 and is passed as the string "3".
				int holdQuantity = 1;
				if(quantity != null)
				{
					holdQuantity = quantity.intValue();
				}
				if(holdQuantity < 1)
					holdQuantity = 1;
				HoldController hc = new HoldController();
				hc.setStore(sessionStore);
				QuestJSONObject questJSON = hc.HoldGranter(bibID, String.valueOf(holdQuantity));
				// The title detail is fetched only after HoldGranter has returned, so it is read
				// after the hold attempt.
				ret = getTitleDetail(httpServletRequest, bibID, siteCode, cContext);
				@SuppressWarnings("unchecked")
				List<String> holdMessages = (List<String>)questJSON.get("holdMessage");
				@SuppressWarnings("unchecked")
				List<String> holdErrors = (List<String>)questJSON.get("errors");
				List<String> holdMessageList = new ArrayList<>();
				List<String> holdErrorList = new ArrayList<>();
				if(holdMessages != null)
				{
					Iterator<String> holdMsgIter = holdMessages.iterator();
					String s;
					while(holdMsgIter.hasNext())
					{
						s = holdMsgIter.next();
						// Each literal line-break tag in a message is replaced with a newline
						// character; errors get the same treatment below.
						s = StringHelper.replaceAll(s, "<br/>", "\n");
						holdMessageList.add(s);
					}
				}
				if(holdErrors != null)
				{
					Iterator<String> holdErrorIter = holdErrors.iterator();
					String s;
					while(holdErrorIter.hasNext())
					{
						s = holdErrorIter.next();
						s = StringHelper.replaceAll(s, "<br/>", "\n");
						holdErrorList.add(s);
					}
				}
				// These lists are empty, not null, when the controller sent no messages or errors.
				ret.setHoldMessageList(holdMessageList);
				ret.setHoldErrorList(holdErrorList);
			}
			else
			{
				HoldFacade holdFacade = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
				holdFacade.placeHoldForSelf(sessionStore, bibID, 0, 1);
				ret = getTitleDetail(httpServletRequest, bibID, siteCode, cContext);
			}
		}
		catch(BaseException ex)
		{
			logger.error("Unable to hold title",ex);
			CogniteAPIErrorCode errorCode = CogniteAPIErrorCode.Unknown;
			if(ex instanceof UnauthorizedAccessException)
				errorCode = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(errorCode, ex.getMessage());
		}
		finally
		{
			if(prevCtxName != null)
				UserContext.setMyContextName(prevCtxName);
		}
		return ret;
	}
	
	
	/**
	 * A hold is deleted only when it is among the patron's holds with both the given holdID and
	 * the given bibID. A hold on another title or a null holdID matches nothing, so nothing is
	 * deleted, but the title detail is still returned.
	 */
	@GZIP
	@GET
	@Path("/hold/removemultiple")
	@Produces({"text/xml",MediaType.APPLICATION_JSON})
	public TitleDetailRecord removeMultipleHold(
			@Context HttpServletRequest httpServletRequest,
			@QueryParam(value = "contextName") String cContext,
			@QueryParam(value = "site") String siteCode,
			@QueryParam(value = "bibID") Long bibID,
			@QueryParam(value = "holdID") Long holdID
			) throws CogniteAPIException
	{
		String prevCtxName = null;
		TitleDetailRecord ret = null;
		try
		{
			if(ContextManager.getContextManager().isInConsortiumMode())
			{
				prevCtxName = UserContext.getMyContextName();
				UserContext.setMyContextName(cContext);
			}
			ConfigDistrictFacade facade = (ConfigDistrictFacade)EJBFactory.lookup(ConfigDistrictFacadeBean.class);
			Long siteID = facade.getSiteIDforSiteShortName(siteCode);
			SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(httpServletRequest.getSession(), siteID);

			final HoldFacade holdFacade = (HoldFacade)EJBFactory.lookup(HoldFacadeBean.class);
			// The patron comes from the session rather than from a request parameter, so only
			// holds returned for that patron can be deleted.
			final Long patronID = sessionStore.getLoggedInPatronID();
			@SuppressWarnings("unchecked")
			List<HoldForPatronValue> holds = (List) holdFacade.getAllHoldsForPatron(sessionStore, patronID);
			for (HoldForPatronValue holdValue : holds) {
				if(holdValue.getHoldID().equals(holdID) && holdValue.getBibID().equals(bibID))
					holdFacade.deleteHold(sessionStore,holdID,true);
			}
			ret = getTitleDetail(httpServletRequest,bibID,siteCode,cContext);
		}
		catch(BaseException ex)
		{
			logger.error("Unable to hold title",ex);
			CogniteAPIErrorCode errorCode = CogniteAPIErrorCode.Unknown;
			if(ex instanceof UnauthorizedAccessException)
				errorCode = CogniteAPIErrorCode.AuthenticationError;
			throw new CogniteAPIException(errorCode, ex.getMessage());
		}
		finally
		{
			if(prevCtxName != null)
				UserContext.setMyContextName(prevCtxName);
		}
		return ret;
	}
}
