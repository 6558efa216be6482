package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

/**
 * This defines API for launching Lanvalix's Shelf Admin UI.
 */
public interface FssAdminLaunchService {
    /**
     * Gets the path to the Lanvalix's Shelf Admin resource.
     */
    String PATH = "/fssadmin";

    /**
     * Path to the Lanvalix's Shelf Admin launch resource.
     */
    String LAUNCH = "/launch";

    /**
     * Launches Lanvalix's Shelf Admin UI using the Lanvalix's Shelf Admin session specified by the given guid and
     * auth token.
     * @param userGuid The guid of the user making the request.
     * @param sessionToken The token for the session making the request.
     * @param launchPath The relative path to where Lanvalix's Shelf Admin client will load its initial page.
     * @return {From: 200 - If login successful, 204 - No Content if unable to login}
     */
    @GET
    @Path(LAUNCH)
    @RequiresGuest
    @SkipDeviceGuidCheck
    Response launchFssAdmin(@QueryParam("userGuid") String userGuid,
            @QueryParam("sessionToken") String sessionToken,
            @QueryParam("launchPath") String launchPath);
}
