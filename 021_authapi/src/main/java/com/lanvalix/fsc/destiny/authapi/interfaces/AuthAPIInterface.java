/*
 * Contract for the remote authentication call, shared by the client proxy and the implementing
 * class. The annotations fix the request path, query parameters and XML unmarshaller.
 */
package com.lanvalix.fsc.destiny.authapi.interfaces;

import com.lanvalix.fsc.destiny.authapi.data.AuthAPIException;
import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fsc.ws.client.Unmarshaller;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

@Unmarshaller
(
  "com.lanvalix.fsc.ws.client.impl.DefaultUnmarshaller"
)
@ClientPath("/destinyauthapi")
public interface AuthAPIInterface
{
  // Issues a GET to /destinyauthapi/authenticate with the four arguments as query parameters, and
  // maps the text/xml reply into AuthenticationResult.
  @GET
  @Path("/authenticate")
  @Produces("text/xml")
  public AuthenticationResult getAuthenticate(@QueryParam("context") final String context, @QueryParam("siteShortName") final String siteShortName, @QueryParam("username") final String username, @QueryParam("password") final String password) throws AuthAPIException;
}
