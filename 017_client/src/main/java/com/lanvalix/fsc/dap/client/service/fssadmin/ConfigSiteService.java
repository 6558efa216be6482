package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.fssadmin.DestinyConnectionTestResultVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.SiteInfoVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.SiteMaintenanceVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.URLResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/fssadmin/configsite")
public interface ConfigSiteService {

    /**
     * Gets the site configuration (destiny config, auth policy config, etc) for the user's library.
     *
     * @return The site configuration for the user's library.
     */
    @GET
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    SiteInfoVO getSiteConfig();

    /**
     * Creates or updates the site configuration.
     *
     * @param siteInfo The site configuration to save.
     * @return The created or updated site configuration.
     */
    @POST
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:shelf:update")
    @SkipDeviceGuidCheck
    SiteInfoVO createOrUpdateSiteConfig(SiteInfoVO siteInfo);

    /**
     * Runs pre-existing scripts to make bulk updates to titles for the site's library, as designated
     * in the passed in SiteMaintenanceVO.
     *
     * @param siteMaintenance Contains flags to indicate which update scripts to run
     * @return 200 response to client
     */
    @POST
    @Path("/maintenance")
    @Consumes(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:update")
    @SkipDeviceGuidCheck
    Response updateSiteMaintenance(SiteMaintenanceVO siteMaintenance);

    /**
     * Retrieves a formatted string of a URL that points to OneSearch.
     *
     * @param isDBConfig Whether to return a URL for a DB config page.
     * @return the OneSearch URL.
     */
    @GET
    @Path("/onesearchurl")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    URLResponseVO getOneSearchURL(@QueryParam("isDBConfig") Boolean isDBConfig);

    /**
     * Retrieves a formatted string of a URL that points to WPE.
     *
     * @return the WPE URL.
     */
    @GET
    @Path("/wpeediturl")
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    URLResponseVO getWPEEditURL();

    /**
     * Tests the provided Destiny connection info.
     *
     * @param siteInfo The Destiny connection info to test.
     * @return The result of the connection test.
     */
    @POST
    @Path("/destinytest")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    DestinyConnectionTestResultVO testDestinyConnection(SiteInfoVO siteInfo);
}
