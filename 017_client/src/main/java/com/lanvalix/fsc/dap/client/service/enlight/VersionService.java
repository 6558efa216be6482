/*
 * Declares a single POST route at /enlight/version that takes the appVersion, jsVersion and
 * platform form fields and returns a JSON version-check result.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.CheckVersionResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;

import javax.ws.rs.FormParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("/enlight/version")
public interface VersionService
{
	@POST
	@Path("/")
	@Produces(MediaType.APPLICATION_JSON)
	@RequiresGuest
	public CheckVersionResponseVO checkVersion(@FormParam("appVersion") String appVersion, @FormParam("jsVersion") String jsVersion, @FormParam("platform") String platform);
}
