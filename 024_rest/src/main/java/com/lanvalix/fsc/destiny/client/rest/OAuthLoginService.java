/*
 * Completes the user-authorization step of an OAuth request-token flow. A GET with site,
 * credentials, consumer key and request token resolves the site's ID from its short name and opens
 * that site's session store. It then checks the password, binds the user's ID to the stored
 * request token, authorises the token and returns the verifier wrapped in a verifier element.
 * Every failure along the way is rethrown as a CogniteAPIException. The class is also registered
 * as a provider mapping any Throwable to an error response whose format follows the Accept header.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.common.oauth.RequestToken;
import com.lanvalix.fsc.destiny.client.rest.CogniteAPIException.CogniteAPIErrorCode;
import com.lanvalix.fsc.destiny.session.common.LoginFailureException;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.OAuthLoginReturnVO;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;

import javax.ejb.FinderException;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.ExceptionMapper;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.auth.oauth.OAuthException;
import org.jboss.resteasy.auth.oauth.OAuthProvider;
import org.jboss.resteasy.auth.oauth.OAuthUtils;

@Path("/oauthentication")
@Provider
public class OAuthLoginService implements ExceptionMapper<Throwable>
{ 
  private static Logger logger = Logger.getLogger(OAuthLoginService.class);
  @Context
  private HttpHeaders headers;
   
  @GET
  @Path("/verify")
  @Produces({ MediaType.TEXT_XML , MediaType.APPLICATION_JSON })
  public String verifyUser(@Context HttpServletRequest request, @QueryParam("requestToken") String requestToken,
      @QueryParam("site") String site, @QueryParam("consumerKey") String consumerKey, @QueryParam("username") String username, @QueryParam("password") String password, @QueryParam("contextName") String contextName) throws CogniteAPIException
  {
    UserContext ctx = UserContext.getMyThreadUserContext();
    StringBuilder response = new StringBuilder();

    // The context name goes onto this thread's user context before any facade lookup, and it is
    // still set when the method returns.
    ctx.setContextName(contextName);

    
    ConfigDistrictFacade facade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
    Long siteID = null;
    try
    {
      siteID = facade.getSiteIDforSiteShortName(site);
    }
    catch (BaseException e)
    {
      // Any BaseException from the short-name lookup is reported as a bad site parameter, so the
      // caller sees the site and context it sent.
      throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, "site: " + site + " not found in Context: " + contextName);
    }
    
    ServletContext servletContext = request.getSession().getServletContext();
    String verifier = null;
    
    try
    {
      
      SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(null, siteID);
      
      // The SSL check runs before the token or credentials are touched, so a plain-HTTP request to
      // an SSL-only site never reaches the login.
      if (sessionStore.isSSLEnabled() && !request.isSecure())
      {
        throw new CogniteAPIException(
            CogniteAPIErrorCode.SecurityError,
            "SSL Required"            
            );
      }
      
      OAuthProvider oAuthProvider = OAuthUtils.getOAuthProvider(servletContext);
      // The cast to RequestToken is needed so the user ID can be attached later; an unknown
      // consumer key or token surfaces as an OAuthException and becomes an AuthenticationError.
      RequestToken oauthToken = (RequestToken) oAuthProvider.getRequestToken(consumerKey, requestToken);
      
      
      
      LoginFacade loginFacade = (LoginFacade) EJBFactory.lookup(LoginFacadeBean.class);
      
      OAuthLoginReturnVO vo = new OAuthLoginReturnVO(loginFacade.loginUser(sessionStore, siteID, username, password));
      
      // This check runs after loginUser and before the success check, so a district account is
      // refused even when its password is correct.
      if (sessionStore.isDistrictUser())
      {
        throw new CogniteAPIException(CogniteAPIErrorCode.AuthenticationError, "District login access is not allowed.");             
      }
      
      
      if (!vo.isSuccess()) {
        throw new CogniteAPIException(CogniteAPIErrorCode.AuthenticationError, vo.getMessage());
      }
      // A FinderException here means the login ID has no user row; it is reported as an invalid
      // parameter rather than an authentication error.
      Long userID = loginFacade.findUserIDByLoginID(username);
      oauthToken.setUserID(userID);
      
      
      // Authorisation comes only after setUserID, so the token the provider marks as authorised
      // already carries the user; the provider returns the verifier the client must present next.
      verifier = oAuthProvider.authoriseRequestToken(consumerKey,requestToken);
    }
    catch (FinderException e)
    {
      throw new CogniteAPIException(CogniteAPIErrorCode.InvalidParameterValue, "UserID " + username + " not found in Context: " + contextName);
    }
    catch (OAuthException e)
    {
      throw new CogniteAPIException(CogniteAPIErrorCode.AuthenticationError, e.getMessage());
    }
    catch (LoginFailureException e)
    {
      throw new CogniteAPIException(CogniteAPIErrorCode.AuthenticationError, e.getMessage());
    }
    catch (ServletException e)
    {
      throw new CogniteAPIException(CogniteAPIErrorCode.Unknown, e.getMessage());
    }
    
    
    // The same element-wrapped string is returned whichever of the two declared media types is
    // negotiated.
    response.append("<verifier>");
    response.append(verifier);
    response.append("</verifier>");
    return (response.toString());
  }
  
  
  
  /**
   * Only one level of cause is unwrapped: a CogniteAPIException nested two levels deep is logged
   * and reported as an Unknown error.
   */
  public Response toResponse(Throwable e)
  {
    CogniteAPIException ex = null;
    if (e instanceof CogniteAPIException)
    {
      ex = (CogniteAPIException)e;
    }
    else if (e.getCause() != null && e.getCause() instanceof CogniteAPIException)
    {
      ex = (CogniteAPIException)e.getCause();
    }

    if (ex == null)
    {
      logger.error("An unexpected error has occurred", e);
      ex = new CogniteAPIException(CogniteAPIErrorCode.Unknown,"Unknown Error");
    }

    return ex.toResponse(logger, FSCServiceHelper.getAcceptHeader(headers));
  }
}
