/*
 * Hands out auth API clients. A mock set through setMockInterface is returned first. Otherwise the
 * client configuration for SCOPE is set up once, then a client is built for the given host and
 * port.
 */
package com.lanvalix.fsc.destiny.authapi.impl;

import com.lanvalix.fsc.destiny.authapi.interfaces.AuthAPIInterface;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;

public class AuthAPIFactory
{
  public static String SCOPE = "destinyauthapi";
  private static AuthAPIInterface mockInterface = null;
  private static boolean configured = false;
  
  public static AuthAPIInterface getInterface(String host, String port)
  {
    AuthAPIInterface result = null;
    if (mockInterface != null)
    {
      result = mockInterface;
    }
    else
    {
      if (!configured)
        configure();
      // The port must be a decimal string such as "8443"; anything else makes Integer.parseInt
      // throw NumberFormatException.
      result = (AuthAPIInterface) ClientFactory.getInterface(SCOPE, AuthAPIInterface.class, host, Integer.parseInt(port));
    }
    return result;
  }
  
  /**
   * Passing null clears the mock, so later calls build real clients again.
   */
  public static void setMockInterface(AuthAPIInterface mock)
  {
    mockInterface = mock;
  }
  
  public static void configure()
  {
    ClientConfiguration config = ClientFactory.getConfiguration(SCOPE);
    config.setProperty("false", "config", "requireAppIdentity");
    config.setProperty("/rest", "remote", "rootPath");
    config.setSSLMode(SSLMode.STRICT);
    config.setRefIDRequired(false);
    configured = true;
  }
}
