/*
 * Declares the remote publisher calls under /internalonly/phc, each taking its ids as query
 * parameters. The three calls returning value objects produce XML or JSON and carry @GZIP. The two
 * plain-text calls return a String and a Boolean, and the one PUT records a stat and returns
 * nothing.
 */
package com.lanvalix.fsc.dap.client.service.internal.phc;

import com.lanvalix.fsc.dap.client.data.PHCPublisherEverythingCollectionVO;
import com.lanvalix.fsc.dap.client.data.PHCPublisherEverythingVO;
import com.lanvalix.fsc.dap.client.data.PHCPublisherVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/phc")
public interface PHCServiceInternal {

	@GET
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	@Path("/publisher")
	PHCPublisherVO getPublisherByPrimaryKey(@QueryParam("id") Long id);

	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@RequiresGuest
	@Path("/prettyPublishers")
	String getPrettyPublishersForSite(@QueryParam("siteID") Long siteID);

	@GET
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	@Path("/publishers")
	PHCPublisherEverythingCollectionVO getPublishersForSite(@QueryParam("siteID") Long siteID);

	/**
	 * The Boolean is parsed from a text/plain body, not from XML or JSON.
	 */
	@GET
	@Produces(MediaType.TEXT_PLAIN)
	@RequiresGuest
	@Path("/hasPublishers")
	Boolean hasPublishers(@QueryParam("siteID") Long siteID);

	@GET
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	@Path("/publisherForSite")
	PHCPublisherEverythingVO getPublisherForSite(
			@QueryParam("siteID") Long siteID,
			@QueryParam("publisherID") Long publisherID);

	@PUT
	@RequiresGuest
	@Path("/stat")
	void addPHCPublisherStat(@QueryParam("userID") Long userID,
			@QueryParam("publisherID") Long publisherID,
			@QueryParam("siteID") Long siteID,
			@QueryParam("flrID") String flrID);

}
