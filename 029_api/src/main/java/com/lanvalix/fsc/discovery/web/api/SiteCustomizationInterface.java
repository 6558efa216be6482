/*
 * Declares a JAX-RS resource contract under the client path customization, with three GET
 * operations that take all input as query parameters: one reads a site's customization as gzipped,
 * uncached JSON, and two change state, linking a subscriber to a provider by customer number and
 * division, and switching a division's provider status.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.ExternalToShelf;
import com.lanvalix.fsc.discovery.web.api.data.SiteCustomizationResult;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("customization")
public interface SiteCustomizationInterface {

    public static final String CONFIGURATION_SCOPE = "discovery.shelf";

    /**
     * A request without siteID binds null here, since the parameter is a boxed Long.
     */
    @GET
    @Produces("application/json")
    @Path("/site")
    @GZIP
    @NoCache
    public SiteCustomizationResult getSiteCustomization(@QueryParam("siteID") Long siteID); 

    @GET
    @Produces("application/xml")
    @Path("/updateSiteAssociation")
    @NoCache
	@ExternalToShelf	
	public void updateSiteAssociation(@QueryParam("subscriberCustNum") final String subscriberCustNum,
			@QueryParam("subscriberDiv") final Long subscriberDiv,
			@QueryParam("providerCustNum") final String providerCustNum,
			@QueryParam("providerDiv") final Long providerDiv);

	/**
	 * A request without makeProvider binds false, because the parameter is a primitive boolean;
	 * failures reach callers as DiscoveryAPIException.
	 */
	@GET
	@Produces("application/json")
	@Path("/setproviderstatus")
	@NoCache
	@ExternalToShelf
	@GZIP
	public void setProviderStatus(@QueryParam("customerNumber") final String customerNumber,
			@QueryParam("divisionID") final Long divisionId, @QueryParam("makeProvider") final boolean makeProvider)
			throws DiscoveryAPIException;
}
