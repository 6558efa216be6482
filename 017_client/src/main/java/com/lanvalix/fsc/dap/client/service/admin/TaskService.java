/*
 * Declares internal task endpoints at /admin/task. One records a task run in history, and two are
 * declared to produce text/csv reports of title usage and ownership.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import java.io.IOException;
import java.util.Date;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

/**
 * This Interface represents the Services for internal task history and reports.
 *
 *
 */
@Path("/admin/task")
@SkipDeviceGuidCheck
public interface TaskService
{
    /**
     * success is a primitive boolean, so an absent parameter binds as false; started and ended are
     * converted from query strings.
     */
    @POST
    @Path("/addToTaskHistoryInternalOnly")
    @GZIP
    void addToTaskHistoryInternalOnly(
        @QueryParam("taskName") String taskName,
        @QueryParam("success") boolean success,
        @QueryParam("started") Date started,
        @QueryParam("ended") Date ended);

    /**
     * startDate and endDate are optional query values that bind as null when omitted; the method
     * is declared void and may throw IOException.
     */
    @GET
    @Produces("text/csv")
    @Path("/getTitleUsageInternalOnly")
    @GZIP
    void getTitleUsageInternalOnly(
        @QueryParam("startDate") Date startDate,
        @QueryParam("endDate") Date endDate)
        throws IOException;

    /**
     * Takes no parameters; like the usage report it is declared void, produces text/csv and may
     * throw IOException.
     */
    @GET
    @Produces("text/csv")
    @Path("/getTitleOwnershipInternalOnly")
    @GZIP
    void getTitleOwnershipInternalOnly() throws IOException;
}
