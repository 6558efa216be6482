/*
 * Declares the JSON web contract for OneSearch database searches, WebPath searches with limiters,
 * and the choice of OneSearch data sources. Each method is mapped to an HTTP verb and path through
 * JAX-RS annotations, every one is marked @NoCache and @GZIP, and every one declares
 * DiscoveryAPIException for failures. No method takes a user or site identifier.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacOneSearchDatabaseInfo;
import com.lanvalix.fsc.discovery.web.api.data.GenericBooleanWithMessageResult;
import com.lanvalix.fsc.discovery.web.api.data.LimiterLinkItemResult;
import com.lanvalix.fsc.discovery.web.api.data.OLSDataSourceList;
import com.lanvalix.fsc.discovery.web.api.data.OSDatabaseDetail;
import com.lanvalix.fsc.discovery.web.api.data.OSDatabaseList;
import com.lanvalix.fsc.discovery.web.api.data.ServiceAuthorizationVO;
import com.lanvalix.fsc.discovery.web.api.data.WebPathSearchResults;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("ols")
public interface OLSInterface {

	/**
	 * As an interface field this is implicitly public, static and final, and it holds the same
	 * "discovery.shelf" value as the other discovery web interfaces.
	 */
	static final String CONFIGURATION_SCOPE = "discovery.shelf";

	/**
	 * newSearch is a primitive boolean, so a request that omits it binds false, while a missing
	 * searchTerm binds null.
	 */
	@GET
	@NoCache
	@Path("/onesearch")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	OSDatabaseList oneSearch(@QueryParam("searchTerm") String searchTerm, @QueryParam("newSearch") boolean newSearch)
			throws DiscoveryAPIException;

	/**
	 * searchOrder is a primitive long and becomes 0 when absent, but next is a boxed Boolean and
	 * stays null, so an absent flag can be told apart from an explicit false.
	 */
	@GET
	@NoCache
	@Path("/onesearch/detail")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	OSDatabaseDetail oneSearchDetail(@QueryParam("searchOrder") long searchOrder, @QueryParam("next") Boolean next)
			throws DiscoveryAPIException;

	/**
	 * This GET and selectDataSources share the /datasources path, and JAX-RS chooses between them
	 * by HTTP verb alone.
	 */
	@GET
	@NoCache
	@Path("/datasources")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	VopacOneSearchDatabaseInfo getDataSources() throws DiscoveryAPIException;

	/**
	 * The JSON request body is read into OLSDataSourceList, and because the method returns void a
	 * successful call answers 204 No Content.
	 */
	@POST
	@NoCache
	@Path("/datasources")
	@Produces(MediaType.APPLICATION_JSON)
	@Consumes(MediaType.APPLICATION_JSON)
	@GZIP
	void selectDataSources(OLSDataSourceList selectedDataSources) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/authorization")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	ServiceAuthorizationVO checkServiceAuthorizations() throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/webpath")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	WebPathSearchResults webPathSearch(@QueryParam("searchTerm") String searchTerm, @QueryParam("newSearch") boolean newSearch)
			throws DiscoveryAPIException;

	/**
	 * limiterID is boxed and binds null when omitted, and displayableName travels as a separate
	 * query parameter beside it.
	 */
	@GET
	@NoCache
	@Path("/webpath/narrow")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	WebPathSearchResults webPathNarrow(@QueryParam("limiterID") Long limiterID, @QueryParam("displayableName") String displayableName)
			throws DiscoveryAPIException;

	/**
	 * Both int parameters bind 0 when missing, with the same query names as
	 * SearchInterface.getLinkItemLimiters.
	 */
	@GET
	@NoCache
	@Path("/webpath/linklimiters")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	LimiterLinkItemResult getLinkItemLimiters(@QueryParam("limiterType") int limiterType, 
			@QueryParam("sortOption") int sortOption) 
					throws DiscoveryAPIException;

	/**
	 * indexToRemove is a plain int, so leaving it out binds 0 rather than failing the request.
	 */
	@GET
	@NoCache
	@Path("/webpath/removeLimiter")
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP
	GenericBooleanWithMessageResult removeWPELimiter(@QueryParam("indexToRemove") int indexToRemove) throws DiscoveryAPIException;

}
