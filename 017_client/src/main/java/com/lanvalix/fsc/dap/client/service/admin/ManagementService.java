/*
 * Declares two monitoring endpoints under /admin/manage, marked RequiresGuest: a busy-thread count
 * and an XML server statistics object.
 */
package com.lanvalix.fsc.dap.client.service.admin;

import com.lanvalix.fsc.dap.client.data.ServerMgmtStatsVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@ClientPath("/admin/manage")
public interface ManagementService
{
    /**
     * No Produces is declared here, so the media type of the Integer is left to content
     * negotiation.
     */
    @GET
    @Path("/busyThreads")
    @RequiresGuest
    Integer getBusyThreadCount();

    @GET
    @Path("/serverStats")
    @RequiresGuest
    @Produces(MediaType.TEXT_XML)
    ServerMgmtStatsVO getServerStats();
}
