/*
 * Declares routes under /enlight/user for the current user's info, the server time as plain text,
 * reading and saving preferences, and the user record at the root path. None of these methods
 * takes a user id.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.PreferenceCollectionVO;
import com.lanvalix.fsc.dap.client.data.UserInfoVO;
import com.lanvalix.fsc.dap.client.data.UserVO;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@Path("/enlight/user")
public interface UserService
{
	@GET
	@Path("/info")
	@Produces(MediaType.APPLICATION_JSON)
	public UserInfoVO findUserInfo();

	@GET
	@Path("/time")
	@Produces(MediaType.TEXT_PLAIN)
	public String getTime();
	
	/**
	 * The preferences arrive as the raw request body, with no declared media type.
	 */
	@POST
	@Path("/preferences")
	public Response updateUserPreferences(PreferenceCollectionVO preferences);
	
	@GET
	@Path("/findPreferences")
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP	
	public PreferenceCollectionVO findByUser();

	@GET
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	public UserVO getUser();
	
}
