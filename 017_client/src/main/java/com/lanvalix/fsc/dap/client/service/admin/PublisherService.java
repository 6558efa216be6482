/*
 * Declares the publisher endpoints at /admin/publisher, which list all publishers, look one up by
 * id, and save one from query parameters.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.evault.client.data.PublisherCollectionVO;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@Path("/admin/publisher")
@SkipDeviceGuidCheck
public interface PublisherService
{
    @GET
    @Produces(MediaType.TEXT_XML)
    @GZIP
    PublisherCollectionVO findAllPublishers();

    /**
     * A lookup by a single id still returns a PublisherCollectionVO, the same type that
     * findAllPublishers returns.
     */
    @GET
    @Path("/{id}")
    @Produces(MediaType.TEXT_XML)
    @GZIP
    public PublisherCollectionVO findPublisherByID(
        @PathParam("id")
        String id);

    /**
     * This POST carries its data in query parameters rather than a body and returns nothing;
     * distributionRightsId is a Long, so it stays null when omitted.
     */
    @POST
    public void save(
        @QueryParam("id")
        String publisherId,
        @QueryParam("name")
        String publisherName,
        @QueryParam("distributionRightsId")
        Long distributionRightsId);
}
