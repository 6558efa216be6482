package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.discovery.web.api.data.DistrictPushTitlesClientParams;
import com.lanvalix.fsc.discovery.web.api.data.DistrictPushTitlesResult;
import com.lanvalix.fsc.discovery.web.api.data.KtsidInfo;
import com.lanvalix.fsc.discovery.web.api.data.ResoldContentInfoVO;
import com.lanvalix.fsc.discovery.web.api.data.ScauResult;
import com.lanvalix.fsc.discovery.web.api.data.SiteIdCollection;
import com.lanvalix.fsc.ws.client.ClientPath;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("lanvalixShelfSync")
public interface LanvalixShelfSyncInterface {

	/**
	 * Same scope string as every sibling interface in this package. Fields declared in an
	 * interface are implicitly public, static and final.
	 */
	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	/**
	 * The method name and the "/ktsids" path are spelled differently. Only the path and the
	 * "shelfSiteID" query name reach the wire, and an absent shelfSiteID binds as null.
	 */
	@GET
	@NoCache
	@Path("/ktsids")
	@Produces("application/xml")
	KtsidInfo getKsidsOwnershipDetails(@QueryParam("shelfSiteID") Long shelfSiteID);
	
	/**
	 * Returns the record as raw bytes with no character set applied.
	 */
	@GET
	@NoCache
	@Path("/marc")
	@Produces("application/octet-stream")
	byte[] getMarcRecord(@QueryParam("ktsID") Long ktsID);
	
	
	/**
	 * Fetch the IDs and global resold status for resold content of the given ShelfSite.
	 * @param shelfSiteID the database ID for the ShelfSite
	 */
	@GET
	@NoCache
	@Path("/follettids")
	@Produces("application/xml")
	ResoldContentInfoVO getResoldContentOwnershipDetails(@QueryParam("shelfSiteID") Long shelfSiteID)
			throws LanvalixShelfSyncAPIException;
	
	/**
	 * Fetch the MARC record for the specified Lanvalix resold content ID.
	 */
	@GET
	@NoCache
	@Path("/resoldmarc")
	@Produces("application/octet-stream")
	byte[] getResoldContentMarcRecord(@QueryParam("lanvalixID") String lanvalixID) throws LanvalixShelfSyncAPIException;

	/**
	 * Run on-demand Lanvalix Shelf SCAU processing for the given sites.
	 *
	 * @param siteIDs - provide a list of the referenced sites which should have SCAU processing executed against them.
	 */
	@POST
	@NoCache
	@Path("/manualScau")
	@Produces(MediaType.APPLICATION_XML)
	@Consumes(MediaType.APPLICATION_XML)
	@GZIP
	ScauResult manuallyRunScau(SiteIdCollection siteIDs) throws LanvalixShelfSyncAPIException;
	
	
	/**
	 * Takes the whole request as one XML body, unlike the query-parameter POSTs below.
	 */
	@POST
	@NoCache
	@Path("/manualPushTitles")
	@Produces(MediaType.APPLICATION_XML)
	@Consumes(MediaType.APPLICATION_XML)
	@GZIP
	DistrictPushTitlesResult manuallyPushTitles(DistrictPushTitlesClientParams params) throws LanvalixShelfSyncAPIException;

	/**
	 * Each ID is sent by repeating its query parameter, so ktsID=1&ktsID=2 binds [1, 2]. The ktsID
	 * and flrID lists bind independently of each other.
	 */
	@POST
	@NoCache
	@Path("/hideTitles")
	@GZIP
	Response hideTitles(@QueryParam("lanvalixShelfID") Long lanvalixShelfID,
			@QueryParam("ktsID") ArrayList<Long> ktsIDList, @QueryParam("flrID") ArrayList<String> flrIDList)
			throws LanvalixShelfSyncAPIException;

	/**
	 * Same parameters as hideTitles. Keep both signatures in step so either call is built the same
	 * way.
	 */
	@POST
	@NoCache
	@Path("/showTitles")
	@GZIP
	Response showTitles(@QueryParam("lanvalixShelfID") Long lanvalixShelfID,
			@QueryParam("ktsID") ArrayList<Long> ktsIDList, @QueryParam("flrID") ArrayList<String> flrIDList)
			throws LanvalixShelfSyncAPIException;
	
	@POST
	@NoCache
	@Path("/resetIPs")
	@GZIP
	Response resetIPs() throws LanvalixShelfSyncAPIException;


	//Runs through a given customers bibs and removes a bib if the site does not own a copy of that bib, also removes junction table and library locations rows.

	@POST
	@NoCache
	@Path("/removeSiteBibs")
	@GZIP
    Response removeSiteBibs(@QueryParam("lanvalixShelfID") Long lanvalixShelfID,
    		@QueryParam("ktsIDs") List<Long> ktsIDs)
            throws LanvalixShelfSyncAPIException;
	
}
