/*
 * Declares two XML endpoints under /admin/findaway that return audiobook metadata, one for a
 * single book id and one for a batch of ids. No permission annotations are declared on either
 * method.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.FindawayBookMetadataVO;
import com.lanvalix.fsc.dap.client.data.FindawayBookMetadataVOs;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * This interface represents the services that return metadata
 * for Findaway Audiobooks.
 *
 *
 */
@Path("/admin/findaway")
@SkipDeviceGuidCheck
public interface FindawayMetaDataService
{
    /**
     * bookID binds to a primitive long, so when the query parameter is absent JAX-RS supplies 0
     * rather than null.
     */
    @GET
    @Path("/audiobook")
    @Produces(MediaType.TEXT_XML)
    FindawayBookMetadataVO getFindawayBookMetadataVO(
        @QueryParam("bookID") long bookid);

    /**
     * The ids come from repeated ktsIDs form fields, each field adding one element to the varargs
     * array, e.g. ktsIDs=5&ktsIDs=9 gives {5, 9}.
     */
    @POST
    @Path("/audiobooks")
    @Produces(MediaType.TEXT_XML)
    FindawayBookMetadataVOs getFindawayBookMetadataVOs(
        @FormParam("ktsIDs") Long ... bookids);



}
