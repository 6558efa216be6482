/*
 * Declares routes under /enlight/session to end a session, log a reader in with a site id,
 * username and password, and register a device against a session token. It also sets cookies from
 * a token plus client version details, and starts a session through two overloads that return a
 * String.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.ReaderLoginResponseVO;
import com.lanvalix.fsc.dap.client.data.RegisterResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Path("/enlight/session")
public interface SecurityService
{
	@POST
	@Path("/destroy")	
	public Response destroySession();

	/**
	 * The credentials arrive as form fields in the POST body, and the result is written as XML or
	 * JSON depending on what the request accepts.
	 */
	@POST
	@Path("/readerLogin")	
	@Produces({MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@RequiresGuest	
	public ReaderLoginResponseVO createFromLanvalixShelfSiteIDAndUsernameAndPassword(@FormParam("siteID") Long siteID, @FormParam("username") String username, @FormParam("password") String password);

	@POST
	@Path("/registerDevice")	
	@Produces({MediaType.TEXT_XML, MediaType.APPLICATION_JSON})
	@RequiresGuest	
	public RegisterResponseVO registerDevice(@FormParam("sessionToken") String sessionToken, @FormParam("deviceGuid") String deviceGuid, @FormParam("deviceDescription") String deviceDescription);
	
	/**
	 * A GET whose query carries the session token, device guid and client version fields; it
	 * returns a raw text/plain Response.
	 */
	@GET	
	@Path("/cookies")
	@Produces(MediaType.TEXT_PLAIN)
	public Response setCookies(@QueryParam("sessionToken") String sessionToken, @QueryParam("deviceGuid") String deviceGuid, @QueryParam("readerAppVersion") String readerAppVersion, @QueryParam("readerJsVersion") String readerJsVersion, @QueryParam("readerPlatform") String readerPlatform);

	/**
	 * Overloaded: one form takes no segment and the other takes account_id as a trailing String
	 * segment.
	 */
	@GET
	@Path("/startFindawaySession")
	@RequiresGuest	
	public String startFindawaySession();	

	@GET
	@Path("/startFindawaySession/{account_id}")
	@RequiresGuest	
	public String startFindawaySession(@PathParam("account_id") String accountID);	
}
