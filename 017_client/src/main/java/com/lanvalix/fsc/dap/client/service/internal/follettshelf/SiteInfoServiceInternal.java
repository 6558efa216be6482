/*
 * Declares the internal site info endpoints as a JAX-RS interface: two lookups, an image download
 * and a save.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.fssadmin.SiteInfoVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/siteinfo")
public interface SiteInfoServiceInternal {

    @GET
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    SiteInfoVO getSiteInfo(@QueryParam("libraryShelfId") Long libraryShelfId);

    @GET
    @Path("/findBySiteId")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    SiteInfoVO getSiteInfoBySiteId(@QueryParam("lanvalixShelfSiteId") Long lanvalixShelfSiteId);

    /**
     * Returns the raw Response for an octet-stream body, leaving the caller to read the image
     * bytes from it.
     */
    @GET
    @Path("/image")
    @Produces({"application/octet-stream"})
    @GZIP
    @RequiresGuest
    Response getSiteInfoImage(@QueryParam("libraryShelfId") Long libraryShelfId);

    /**
     * The SiteInfoVO goes in the request body as JSON or XML, and the service's SiteInfoVO comes
     * back.
     */
    @POST
    @Path("/save")
    @Produces({"application/xml", "application/json"})
    @Consumes({"application/json", "application/xml"})
    @GZIP
    @RequiresGuest
    SiteInfoVO saveInfo(SiteInfoVO siteInfoVO);
}
