/*
 * Client contract for publisher lookups under /epublisher, returning XML value objects either
 * singly or as collections. Lookups go by code, numeric id, a list of ids, or K12 search fields,
 * and several of them take includeInactive or includeImprints flags.
 */
package com.lanvalix.fsc.evault.client.service;

import com.lanvalix.fsc.evault.client.data.PublisherCollectionVO;
import com.lanvalix.fsc.evault.client.data.PublisherVO;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * PUBLISHER SERVICE, this service will enable clients to search for publishers.
 */
@Path("/epublisher")
public interface PublisherService {

	/**
	 * The methods below take type as a String, not as this enum; passing a constant's name() gives
	 * the matching text.
	 */
	public enum PublisherType {
		FHEG, K12, FVC, ALL
	}

	@GET
	@Produces(MediaType.TEXT_XML)
	@GZIP
	PublisherCollectionVO findAll(@QueryParam("includeInactive") Boolean includeInactive, @QueryParam("type") String type, @QueryParam("includeImprints") Boolean includeImprints);

	/**
	 * On a JAX-RS server the literal /findById, /findByIds and /searchK12 paths are matched ahead
	 * of this template.
	 */
	@GET
	@Path("/{fhegCode}")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	PublisherVO findByFhegCode(@PathParam("fhegCode") String fhegCode, @QueryParam("includeInactive") Boolean includeInactive);

	@GET
	@Path("/findById")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	PublisherVO findById(@QueryParam("id") Long id, @QueryParam("includeInactive") Boolean includeInactive,
			@QueryParam("type") String type);

	@GET
	@Path("/findByIds")
	@Produces(MediaType.TEXT_XML)
	@GZIP
	PublisherCollectionVO findByIds(@QueryParam("ids") Long[] ids);

    @GET
    @Produces(MediaType.TEXT_XML)
    @Path("/searchK12")
    @GZIP
    PublisherCollectionVO searchK12(@QueryParam("purchPubId") String purchPubId, @QueryParam("name") String name, @QueryParam("includeImprints") Boolean includeImprints);

}
