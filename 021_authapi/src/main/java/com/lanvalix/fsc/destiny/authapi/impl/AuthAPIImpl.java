/*
 * Server-side class for the authentication path. It forwards each call to the remote service
 * through a freshly obtained client proxy and turns transport failures into AuthAPIException.
 */
package com.lanvalix.fsc.destiny.authapi.impl;

import com.lanvalix.fsc.destiny.authapi.data.AuthAPIException;
import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.authapi.interfaces.AuthAPIInterface;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;

import javax.ws.rs.Path;

@Path("/destinyauthapi")
public class AuthAPIImpl implements AuthAPIInterface
{
  public static String SCOPE = "destinyauthapi";

  private final String host;
  private final int port;
 
  public AuthAPIImpl(String host, String port)
  {
    this.host = host;
    // The port is parsed here, so a bad value fails when the object is built rather than on the
    // first call.
    this.port = Integer.parseInt(port);
  }

  @Override
  public AuthenticationResult getAuthenticate(final String context, final String siteShortName, final String username, final String password) throws AuthAPIException
  {
    try
    {
      // Uses whatever configuration is registered under SCOPE. This class does not call
      // AuthAPIFactory.configure itself.
      AuthAPIInterface interfaceGuy = (AuthAPIInterface) ClientFactory.getInterface(SCOPE, AuthAPIInterface.class, host, port);
      return interfaceGuy.getAuthenticate(context, siteShortName, username, password);
    }
    catch (WebServiceException e)
    {
      // Only WebServiceException is wrapped, and it always gets COULD_NOT_CONNECT. An
      // AuthAPIException raised by the proxy passes through unchanged.
      throw new AuthAPIException("Could not authenticate.", e, AuthAPIException.COULD_NOT_CONNECT);
    }
  }
}
