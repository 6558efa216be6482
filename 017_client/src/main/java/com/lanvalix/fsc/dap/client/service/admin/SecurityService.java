/*
 * Declares the session endpoints at /admin/session. createSession trades form credentials for a
 * SecurityVO, and destroySession acts on the session token named in a header. The remaining GETs
 * run a named task, reset stored counts, or return a Response for an external service, all marked
 * RequiresGuest.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.SecurityVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

/**
 * This Interface represents the Services for managing Sessions.
 *
 *
 */
@Path("/admin/session")
@SkipDeviceGuidCheck
public interface SecurityService
{
    /**
     * divisionId is an Integer, so it stays null when the form omits it, while the three String
     * fields likewise bind as null.
     */
    @POST
    @Path("/new")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    @GZIP
    SecurityVO createSession(
        @FormParam("username") String username,
        @FormParam("password") String password,
        @FormParam("customerNumber") String customerNumber,
        @FormParam("divisionId") Integer divisionId);


    /**
     * The token is read from the sessionToken request header rather than from a query or body, and
     * the result is a raw Response.
     */
    @GET
    @Path("/destroy")
    Response destroySession(
        @HeaderParam("sessionToken") String sessionToken);

    /**
     * Both taskName and addlInfo are plain query strings, passed through as given, and the answer
     * comes back as text/plain.
     */
    @GET
    @Path("/runTaskInternalOnly")
    @Produces(MediaType.TEXT_PLAIN)
    @GZIP
    @RequiresGuest
    String runTaskInternalUseOnly(
        @QueryParam("taskName") String taskName,
        @QueryParam("addlInfo") String addlInfo);

    /**
     * All three selectors are optional query values, and any that are omitted bind as null.
     */
    @GET
    @Path("/resetMetadataCounts")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    String resetTitleUserMetadataCounts(
        @QueryParam("siteID") Long siteID,
        @QueryParam("ktsID") Long ktsID,
        @QueryParam("username") String username);

    /**
     * totalCopies is a String while totalUses is an Integer, so a non-numeric totalUses fails
     * conversion and JAX-RS answers 404 before the method runs.
     */
    @GET
    @Path("/resetLimitedUseCounts")
    @Produces(MediaType.TEXT_PLAIN)
    @RequiresGuest
    String resetLimitedUseShelfTitleCounts(
        @QueryParam("siteID") Long siteID,
        @QueryParam("ktsID") Long ktsID,
        @QueryParam("totalCopies") String totalCopies,
        @QueryParam("totalUses") Integer totalUses);


    /**
     * Returns a raw Response and declares Exception, so callers of the client proxy must handle a
     * checked exception.
     */
    @GET
    @Path("/gotoExternal")
    @RequiresGuest
    Response goToExternalService(
        @QueryParam("libraryShelfId") Long libraryShelfId,
        @QueryParam("districtSiteUserId") Long districtSiteUserId,
        @QueryParam("ltiLaunchRequestType") String ltiLaunchRequestType)
            throws Exception;
}
