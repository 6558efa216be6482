/*
 * Declares three JSON preview searches, for eBooks, OneSearch and WebPath, that share one
 * parameter shape: a search term and a wanted result count. Each is a non-cacheable, gzip-capable
 * GET that declares DiscoveryAPIException.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.discovery.web.api.data.OSDatabaseList;
import com.lanvalix.fsc.discovery.web.api.data.SearchResult;
import com.lanvalix.fsc.discovery.web.api.data.WebPathSearchResults;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("preview")
public interface PreviewAreaInterface {

	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	/**
	 * The wire name searchTerm binds to the Java parameter queryFilter, and resultsWanted is a
	 * primitive int, so an omitted count binds 0; the same holds for the two methods below.
	 */
	@GET
	@NoCache
	@Path("/ebooks")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	SearchResult eBookPreview(@QueryParam("searchTerm") String queryFilter, @QueryParam("resultsWanted") int resultsWanted) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/oneSearch")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	OSDatabaseList oneSearchPreview(@QueryParam("searchTerm") String queryFilter, @QueryParam("resultsWanted") int resultsWanted) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/webPath")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	WebPathSearchResults webPathPreview(@QueryParam("searchTerm") String queryFilter, @QueryParam("resultsWanted") int resultsWanted) throws DiscoveryAPIException;
}
