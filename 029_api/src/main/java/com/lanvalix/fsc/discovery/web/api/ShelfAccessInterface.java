/*
 * Declares queries about a customer's shelf setup, students, users, publisher statistics, titles
 * not pushed to a subscriber site, and a site's title details and publishers. Five methods
 * identify the customer by a customer number plus a division ID, and the other two by a site ID.
 * All are non-cacheable GETs, and every one except getShelfAccess can answer in either XML or
 * JSON.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.discovery.web.api.data.ShelfAccessVO;
import com.lanvalix.fsc.discovery.web.api.data.StudentSearchResultClientCollectionVO;
import com.lanvalix.fsc.discovery.web.api.data.TitleDetailListVO;
import com.lanvalix.fsc.discovery.web.api.data.TitlesNotPushedResult;
import com.lanvalix.fsc.discovery.web.api.data.UserInfoClientVO;
import com.lanvalix.fsc.discovery.web.api.data.WBBPublisherListVO;
import com.lanvalix.fsc.discovery.web.api.data.WBBPublisherStatsClientCollectionVO;
import com.lanvalix.fsc.ws.client.ClientPath;

import java.util.Date;

import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.cache.NoCache;

/**
 * Summary reports and queries for customer access information.
 */
@ClientPath("/shelfAccess")
public interface ShelfAccessInterface
{
	/**
	 * Holds the same "discovery.shelf" scope value as the other discovery web interfaces.
	 */
	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	/**
	 * Provides information about how a customer is set up to use the Lanvalix Shelf.
	 *
	 * @param pinsietCustomerNumber	the Pinsiet representation of the customer number
	 * @param divisionId the division id
	 */
	@GET
	@NoCache
	@Path("/shelfAccess")
	@Produces("application/xml")
	ShelfAccessVO getShelfAccess(@QueryParam("customerNumber") String pinsietCustomerNumber, @QueryParam("divisionId") Integer divisionId);

	/**
	 * With both XML and JSON listed, the caller's Accept header picks the format; divisionId is a
	 * boxed Integer and binds null when omitted.
	 */
	@GET
	@NoCache
	@Path("/findStudents")
	@Produces({"application/xml","application/json"})
	StudentSearchResultClientCollectionVO findStudents(@QueryParam("customerNumber") String pinsietCustomerNumber, @QueryParam("divisionId") Integer divisionId, @QueryParam("q") String query);

	@GET
	@NoCache
	@Path("/userInfo")
	@Produces({"application/xml","application/json"})
	UserInfoClientVO getUserInfo(@QueryParam("customerNumber") String pinsietCustomerNumber, @QueryParam("divisionId") Integer divisionId, @QueryParam("userGuid") String userGuid);

	@GET
	@NoCache
	@Path("/publisherStats")
	@Produces({"application/xml","application/json"})
	WBBPublisherStatsClientCollectionVO getPublisherStatsForSite(@QueryParam("customerNumber") String pinsietCustomerNumber, @QueryParam("divisionId") Integer divisionId, @QueryParam("fromDate") Date fromInclusive, @QueryParam("toDate") Date toExclusive, @DefaultValue("false") @QueryParam("includeSubscriberSites") boolean includeSubscriberSites);

	@GET
	@NoCache
	@Path("/titlesNotPushed")
	@Produces({"application/xml","application/json"})
	TitlesNotPushedResult getTitlesNotPushedToSubscriberSite(@QueryParam("customerNumber") String pinsietCustomerNumber, @QueryParam("divisionId") Integer divisionId);

	/**
	 * Takes a numeric site ID under the wire name siteId instead of the customer number and
	 * division pair used above, and a missing value binds null.
	 */
	@GET
	@NoCache
	@Path("/titleDetails")
	@Produces({"application/xml","application/json"})
	TitleDetailListVO getTitleDetailsForSite(@QueryParam("siteId") Long customerSiteID);
	
	@GET
	@NoCache
	@Path("/sitePublishersLink")
	@Produces({"application/xml","application/json"})
	WBBPublisherListVO getAllPublishersForSite(@QueryParam("siteId") Long customerSiteID);

}
