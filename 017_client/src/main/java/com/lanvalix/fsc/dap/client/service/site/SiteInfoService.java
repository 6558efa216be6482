/*
 * Declares a JAX-RS endpoint that answers GET /site/info/image with a site image chosen by a
 * library shelf id.
 */
package com.lanvalix.fsc.dap.client.service.site;

import com.lanvalix.fsc.dap.client.security.RequiresGuest;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;

@Path("/site/info")
public interface SiteInfoService {
	
	/**
	 * A request without the libraryShelfId query parameter reaches this method with null.
	 */
	@GET
    @Path("/image")
    @RequiresGuest
    public Response getSiteImage(@QueryParam("libraryShelfId") Long libraryShelfId);

}
