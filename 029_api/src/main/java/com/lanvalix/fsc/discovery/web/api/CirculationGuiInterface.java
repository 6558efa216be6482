/*
 * Declares the reader-facing circulation endpoints under the "circgui" client path: whether a
 * title can be opened, checkout and checkin, holds, reading history, notifications, and textbook
 * and activation-code redemption. Titles are addressed by a Long bibID, sometimes in the query and
 * sometimes in the path. Most read calls carry @NoCache, so their responses are not reused from a
 * cache. DiscoveryAPIFactory.getCirculationGuiInterface configures the remote host before handing
 * out the WebServiceFactory instance.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.dap.client.data.UserNotificationCollectionVO;
import com.lanvalix.fsc.discovery.web.api.data.CheckinResult;
import com.lanvalix.fsc.discovery.web.api.data.CheckoutResult;
import com.lanvalix.fsc.discovery.web.api.data.GenericBooleanWithMessageResult;
import com.lanvalix.fsc.discovery.web.api.data.HoldsResult;
import com.lanvalix.fsc.discovery.web.api.data.SearchResult;
import com.lanvalix.fsc.discovery.web.api.data.TextBookInfo;
import com.lanvalix.fsc.discovery.web.api.data.TextbookListVO;
import com.lanvalix.fsc.discovery.web.api.data.TitleDetailInfo;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("circgui")
public interface CirculationGuiInterface {
	
	public final static String CONFIGURATION_SCOPE = "discovery.shelf";
	
	@GET
	@NoCache
	@Path("/canOpenBook")
	@Produces(value = {MediaType.APPLICATION_JSON})
	CheckoutResult canOpenBook(@QueryParam(value = "bibID") Long bibID) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/frcBookUrl")
	@Produces(value = {MediaType.APPLICATION_JSON})
	GenericBooleanWithMessageResult frcBookUrl(@QueryParam(value="bibID") Long bibID) throws DiscoveryAPIException;

	@POST
	@Path("/checkoutBook/{bibID}")
	CheckoutResult checkoutBook(@PathParam(value="bibID") Long bibID) throws DiscoveryAPIException;

	/**
	 * Unlike its neighbours, this declares no DiscoveryAPIException, and it performs checkin
	 * through a GET with bibID in the query.
	 */
	@GET
	@NoCache
	@Path("/checkin")
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	CheckinResult doCheckIn(@QueryParam(value = "bibID") Long bibID);

	@GET
	@NoCache
	@Path("/checkoutstats")
	@Produces(value = {MediaType.APPLICATION_JSON})
	SearchResult getReadingHistoryForBookbag() throws DiscoveryAPIException;

	/**
	 * Placing and removing a hold share the placehold resource: placing posts bibID as a query
	 * value, and removing sends a DELETE with it in the path.
	 */
	@POST
	@Path("/placehold")
	@Produces(value = {MediaType.APPLICATION_JSON})
	HoldsResult placeHold(@QueryParam(value = "bibID") Long bibID) throws DiscoveryAPIException;

	@DELETE
	@Path("/placehold/{bibID}")
	@Produces(value = {MediaType.APPLICATION_JSON})
	HoldsResult removeHold(@PathParam(value = "bibID") Long bibID) throws DiscoveryAPIException;
	
	@GET
	@NoCache
	@Path("/holds")
	@Produces(value = {MediaType.APPLICATION_JSON})
	SearchResult getHoldsByUser() throws DiscoveryAPIException;
	
	@GET
	@NoCache
	@Path("/notifications")
	@Produces(value = {MediaType.APPLICATION_JSON})
	UserNotificationCollectionVO getNotificationsByUser() throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/textbooks")
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	TextbookListVO getTextbooks() throws DiscoveryAPIException;

	@POST
	@NoCache
	@Path("/checkoutTextbook")
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	TextBookInfo checkoutTextbook(@QueryParam(value="redemptionCode") String redemptionCode) throws DiscoveryAPIException;


	@POST
	@NoCache
	@Path("/activateCambook")
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	TitleDetailInfo checkoutCambook(@QueryParam(value = "activationCode") String activationCode, @DefaultValue(value = "false") @QueryParam(value="activateCambook") boolean activateCambook) throws DiscoveryAPIException;


}
