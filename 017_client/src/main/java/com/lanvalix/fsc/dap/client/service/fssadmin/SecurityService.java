/*
 * Defines session calls on one base path, told apart by HTTP method: POST creates a session from
 * form-encoded credentials, shelf id and device GUID, GET looks one up by token, and DELETE ends
 * one. It uses the standard JAX-RS Path for its base rather than ClientPath.
 */
package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.fssadmin.FssSecurityVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@Path("/fssadmin/session")
public interface SecurityService {

   @POST
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @RequiresGuest
   @GZIP
   FssSecurityVO createSession(@FormParam("username") String username,
         @FormParam("password") String password,
         @FormParam("libraryShelfId") Long libraryShelfId,
         @FormParam("deviceGuid") String deviceGuid);

   @GET
   @Produces(MediaType.APPLICATION_JSON)
   @RequiresGuest
   @GZIP
   FssSecurityVO getSession(@QueryParam("sessionToken") String sessionToken);

   /**
    * Takes no token argument, so the call itself does not name the session to end.
    */
   @DELETE
   @Produces(MediaType.TEXT_PLAIN)
   @SkipDeviceGuidCheck
   Response destroySession();

}
