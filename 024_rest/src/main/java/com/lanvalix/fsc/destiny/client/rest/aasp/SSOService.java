/*
 * Handles the return leg from the identity provider at /aasp/1/sso/validate and always ends in a
 * temporary redirect. It takes the principal from the request, or resolves a login strategy from
 * the IdP response, and then branches. A logout return goes to relayState or a built welcome page.
 * A token return is authenticated and the user is logged into Destiny, through the LTI or the SSO
 * path chosen by the requesting-party claim. Any other outcome goes back to the originally
 * requested URL. Request, response and headers are injected per request, and loginFacade may be
 * preset, otherwise it is looked up through EJBFactory.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.data.AaspServerInfo;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.AaspHelperFacadeBean;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.UnauthorizedAccessException;
import com.lanvalix.fss.aasp.api.enums.RequestingParty;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.common.SsoException;
import com.lanvalix.fss.sso.consumer.AuthenticationListener;
import com.lanvalix.fss.sso.consumer.AuthenticationManager;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.LoginStrategy;
import com.lanvalix.fss.sso.consumer.Message;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;
import com.lanvalix.fss.sso.enums.ClaimType;

import java.net.URI;
import java.net.URL;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Path("/aasp/1/sso")
@Provider
public class SSOService 
{
	/** Logger for this class */
	private static final Logger logger = LoggerFactory.getLogger(SSOService.class);

	public static final String SERVICE_PATH = "/aasp/1/sso";
	public static final String HEADER_LOCATION = "Location";
	public static final String FORWARD_HOME = "/index.jsp";
	public static final String SITEID_CLAIM = "siteID";

	@Context 
	protected HttpHeaders headers;

	@Context
	protected HttpServletRequest request;

	@Context
	protected HttpServletResponse response;

	/**
	 * When left null, getLoginFacade does an EJB lookup on every call. Setting it lets a mock from
	 * SSOMockTestHelper take over.
	 */
	protected LoginFacade loginFacade = null;

	/**
	 * Returns null when the strategy cannot be built, after logging. validate then redirects
	 * straight to the originally requested URL.
	 */
	private static LoginStrategy getLoginStrategy(ConsumerConfiguration configuration, String strategyName) {
		LoginStrategy strategy = null;

		try
		{
			strategy = AuthenticationManager.getLoginStrategy(configuration, strategyName);
		}
		catch (SsoException e)
		{
			logger.error(Message.format("AuthenticationFilter.error.loginmanager", new Object[] { strategyName }), e);
		}

		return strategy;
	}

	@GET
	@Path("/validate")
	public Response validate() throws Exception
	{
		logger.info("Starting validate");
		String originallyRequestedUrl = null;
		Response resp = null;
		String contextName = UserContext.getMyContextName();

		ConsumerConfiguration configuration = ConsumerConfiguration.getInstance(contextName, new Object[0]);

		LoginStrategy strategy = null;
		// With no principal yet, the strategy comes from the IdP response and the principal is
		// read again afterwards. A principal that is still null falls through to the redirect at
		// the end.
		PrincipalWithClaims p = AuthenticationManager.getPrincipal(request);
		if (p == null) {
			strategy = LoginStrategy.fromIdpResponse(request, configuration);
			p = AuthenticationManager.getPrincipal(request);
			logger.info("Principal null, get strategy for LTI: " + (p != null ? p.getStrategy() : "null"));
		} else {
			String strategyName = p.getStrategy();
			logger.info("Principal not null, get strategy off request: " + strategyName);
			strategy = getLoginStrategy(configuration, strategyName);				
		}

		if (p != null) {           

			AuthenticationStatus status = p.getStatus();
			logger.debug("strategy = " + p.getStrategy() + "   status = " + (status != null ? status.name() :
					"null"));

			if (strategy == null) {
				originallyRequestedUrl = AuthenticationManager.getOriginallyRequestedUrl(request);
				resp = Response.temporaryRedirect(new URI(originallyRequestedUrl)).build();
			} else if (strategy.isIdpResponse(request)) {
				if (strategy.isLogoutReturn(request)) {
					// relayState from IdP, return there, else, return welcome.jsp
					logger.debug("logout handled");
					// A relayState parameter takes priority as the post-logout target.
					String desktopLandingPage = request.getParameter("relayState");
					if (desktopLandingPage == null) {
						// if no relay state,then go to standard Destiny PAC login page
						AaspHelperFacade ahf = (AaspHelperFacade) EJBFactory.lookup(AaspHelperFacadeBean.class);
						AaspServerInfo asi = ahf.loadAaspServerInfo();

						// An empty host from AaspServerInfo becomes "", and the scheme follows the
						// secure-protocol flag.
						String host = !StringHelper.isEmpty(asi.getDestinyHostName()) ? asi.getDestinyHostName() : "";
						int port = asi.getDestinyPort();
						String scheme = asi.isDestinySecureProtocol() ? "https" : "http";


						// if the site cookie is there, must include site=nnn as part of url

						String reqParms = "";

						Cookie[] cookies = request.getCookies();
						if (cookies != null) {
							for (Cookie cookie : cookies)
							{
								// Only the first siteIDCookie is used. For example, a value 12
								// with context ctx gives the path
								// /common/welcome.jsp?context=ctx&site=12 on the configured host
								// and port.
								if (cookie.getName().equals("siteIDCookie"))
								{
									String lastSelectedSite = cookie.getValue();

									reqParms = "&site=" + lastSelectedSite;
									break;
								}
							}
						}

						URL landingPage = new URL(scheme,
								host,
								port,
						"/common/welcome.jsp?context=" + contextName + reqParms);
						logger.debug("return URL = " + landingPage);
						desktopLandingPage = landingPage.toString();

					}
					resp = Response.temporaryRedirect(new URI(desktopLandingPage)).build();
				} else {
					// If authenticateToken throws, the session principal p is kept, so its
					// existing status drives the branches below.
					PrincipalWithClaims principal = p;
					try {              
						principal = strategy.authenticateToken(request, new AuthenticationListener[0]);
					} catch (Exception e) {
						logger.error("Error getting principal with claims");
					}
					Claim claim = null;

					if (AuthenticationStatus.AUTHENTICATED.equals(principal.getStatus())) {
						logger.info("Aasp authenticated: " + principal.getLocalIdentifier());
						// get info from IDP on the login 
						AuthenticationManager.setPrincipal(request, principal);
						String fieldName = principal.getLocalIdentifierClaim();
						String identifier = principal.getLocalIdentifier();
						LoginFacade loginFacade = getLoginFacade();
						String originallyRequestedURI = AuthenticationManager.getOriginallyRequestedUrl(request);
						String desktopReturnToUrl = originallyRequestedURI;
						try {
							claim = principal.findClaim(new ClaimType[] {ClaimType.FSS_REQUESTING_PARTY});
							// A requesting-party claim equal to RequestingParty.LTI's name selects
							// LTI login. A missing or different claim selects SSO login.
							if ((claim != null) && claim.getValue().equals(RequestingParty.LTI.name())) {
								logger.info("LTI launch");
								String returnToUrl = null;
                                Claim returnToUrlClaim  = principal.findClaim(new ClaimType[] {ClaimType.FSS_RETURNTO_URL});
                                if (returnToUrlClaim != null) {
                                	returnToUrl = returnToUrlClaim.getValue();
                                }

                                String autoLaunchUrl = null;
                                Claim autoLaunchUrlClaim  = principal.findClaim(new ClaimType[] {ClaimType.FSS_LAUNCH_URL});
                                if (autoLaunchUrlClaim != null) {
                                	autoLaunchUrl = autoLaunchUrlClaim.getValue();
                                }
                                
								// The current request URL is passed as the sixth argument and
								// userid is null. The returned string becomes the redirect target,
								// and null falls to welcome.jsp below.
								desktopReturnToUrl = loginFacade.loginUserForLTI(request, fieldName, identifier, null, returnToUrl, request.getRequestURL().toString(), autoLaunchUrl);
							}
							else {
								// The session store is fetched before login, so a failed login can
								// set the force-auth flag for the next attempt.
								SessionStoreProxy ss = SessionStoreProxy.getSessionStore(request);
								logger.info("SSO launch");
								boolean login_result = loginFacade.loginUserForSSO(request, fieldName, identifier);
								if (!login_result) {
									logger.error("Successful login at the IdP, no user found in Destiny - FieldName: " + fieldName + " - Identifier:" + identifier);
									// The redirect is built by URLHelper.addHREFParam from the
									// original URL with property_sso_login_error set to 1.
									desktopReturnToUrl = URLHelper.addHREFParam(originallyRequestedURI, "property_sso_login_error", "1");
								}
								if (!login_result && ss != null) {
									ss.setProperty("ssoForceAuthLoginNextLoginAttempt", Boolean.TRUE);
								}
							}
						} catch (UnauthorizedAccessException e) {
							logger.error("Successful login at the IdP, no user found in Destiny - FieldName: " +
									fieldName + " - Identifier:" + identifier);
							desktopReturnToUrl = URLHelper.addHREFParam(originallyRequestedURI, "property_sso_login_error", "1");
						} catch (BaseException e) {
							logger.error("Error with destiny login", e);
						}
						// The fallback keeps the request's protocol, host and port and replaces
						// the path with /common/welcome.jsp. A URL without an explicit port gives
						// -1, which the URL constructor omits.
						if (desktopReturnToUrl == null) {
							URL url = new URL(request.getRequestURL().toString());
							desktopReturnToUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/common/welcome.jsp").toString();
						}
                         resp = Response.temporaryRedirect(new URI(desktopReturnToUrl)).build();					
					} else if (AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS.equals(principal.getStatus())) {
						logger.debug("Login not authenticated credentials. strategy: " + principal.getStrategy());
						try {
							SessionStoreProxy ss = SessionStoreProxy.getSessionStore(request);
							if (ss != null) {
								// Marks the session so the user continues as a guest. A failure to
								// get the store is logged and does not stop the redirect.
								ss.setProperty("ssoContinueLoggedInAsGuest", Boolean.TRUE);
							}
						}
						catch (Exception e) {
							logger.error("could not get store for aasp unauthenticated user, maybe an LTI", e);
						}
						
						originallyRequestedUrl = AuthenticationManager.getOriginallyRequestedUrl(request);
						if(originallyRequestedUrl == null) {
							URL url = new URL(request.getRequestURL().toString());
							originallyRequestedUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/common/welcome.jsp").toString();
						}
					   resp = Response.temporaryRedirect(new URI(originallyRequestedUrl)).build();					
					}
					else {
						// Any status other than AUTHENTICATED or NOT_AUTHENTICATED_CREDENTIALS is
						// logged and sent back to the original URL, with the same welcome.jsp
						// fallback.
						logger.error("Error from AASP: " + principal.getStatus().name());
						originallyRequestedUrl = AuthenticationManager.getOriginallyRequestedUrl(request);
						if(originallyRequestedUrl == null) {
							URL url = new URL(request.getRequestURL().toString());
							originallyRequestedUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/common/welcome.jsp").toString();
						}
					   resp = Response.temporaryRedirect(new URI(originallyRequestedUrl)).build();					
					}
				}
			}
		} else {
			// Reached when no principal exists even after the IdP-response lookup.
			logger.error("Error getting principal with claims, possible timeout");
			originallyRequestedUrl = AuthenticationManager.getOriginallyRequestedUrl(request);
			if(originallyRequestedUrl == null) {
				URL url = new URL(request.getRequestURL().toString());
				originallyRequestedUrl = new URL(url.getProtocol(), url.getHost(), url.getPort(), "/common/welcome.jsp").toString();
			}
		   resp = Response.temporaryRedirect(new URI(originallyRequestedUrl)).build();					
		}

		logger.debug("Ending validate");
		return resp;
	}

	private LoginFacade getLoginFacade()
	{
		// The lookup result is not stored, so each call without a preset facade performs a new
		// lookup.
		LoginFacade loginFacade = this.loginFacade;
		if(loginFacade == null) {
			loginFacade = (LoginFacade)EJBFactory.lookup(LoginFacadeBean.class);
		}
		
		return loginFacade;
	}

	public static void configure() {

		// Loads the consumer configuration from /default-authentication.properties for the named
		// context.
		ConsumerConfiguration.getInstance("<destiny-context-name>", new Object[] { "/default-authentication.properties" });

	}

}
