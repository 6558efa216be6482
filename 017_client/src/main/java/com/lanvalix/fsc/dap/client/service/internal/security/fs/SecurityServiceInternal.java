/*
 * Declares the REST session contract under /internalonly/reader/session. It starts a session,
 * resolves a session token to a user GUID, issues a preview token, and renews or destroys the
 * session. SecurityServiceInternalImpl implements it by forwarding to a ClientFactory proxy of
 * this interface.
 */
package com.lanvalix.fsc.dap.client.service.internal.security.fs;

import com.lanvalix.fsc.dap.client.data.LanvalixShelfUserVO;
import com.lanvalix.fsc.dap.client.data.GuidResponseVO;
import com.lanvalix.fsc.dap.client.data.TitlewavePreviewVO;
import com.lanvalix.fsc.dap.client.data.internal.SessionResponse;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/reader/session")
public interface SecurityServiceInternal {

	@GET
	@Path("/getuserguid")
	@Produces({ "application/vnd.lanvalix.fsc.dap.guidResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.guidResponse-v1+json" })
	@GZIP
	@RequiresGuest
	public GuidResponseVO getUserGuidFromToken(@QueryParam("sessionToken") String token);

	/**
	 * The user is accepted only in its XML form as the request body, while the session reply may
	 * come back as XML or JSON.
	 */
	@POST
	@Path("/start")
	@Consumes({ "application/vnd.lanvalix.fsc.dap.lanvalixShelfUser-v1+xml" })
	@Produces({ "application/vnd.lanvalix.fsc.dap.sessionResponse-v1+xml", "application/vnd.lanvalix.fsc.dap.sessionResponse-v1+json" })
	@GZIP
	@RequiresGuest
	public SessionResponse startSession(LanvalixShelfUserVO followtShelfUserVO);

	@POST
	@Path("/titlewave/preview")
	@Consumes({ MediaType.TEXT_XML })
	@Produces( { MediaType.TEXT_PLAIN })
	@GZIP
	@RequiresGuest
	public String getTitlewavePreviewToken(TitlewavePreviewVO titlewavePreviewVO);

	/**
	 * The renewal result travels as plain text and is read back as a boolean.
	 */
	@GET
	@Path("/keepAlive")
	@Produces( { MediaType.TEXT_PLAIN })
	@GZIP
	@RequiresGuest
	public boolean renewSession(@QueryParam("sessionToken") String token);

	/**
	 * Unlike the other token calls, the token goes in a request header rather than a query
	 * parameter. The raw Response is returned, with no declared media type.
	 */
	@GET
	@RequiresGuest
	@Path("/destroy")
	public Response destroySession(@HeaderParam("sessionToken") String token);

}
