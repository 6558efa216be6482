/*
 * Builds Mockito mocks for the request, session, session store, login facade and SSO principal, so
 * that tests can drive the SSO validate flow without a live identity server. configureSSO must run
 * before configureForIDPReturnValidation on the same request, because the second method stubs the
 * mock principal that the first one placed in the session. Each validation setup stores the
 * principal the IdP should return under a random token in a static map. MockAASPLoginStrategy
 * later redeems that token from the map, which replaces the network call and decides the
 * authentication status the flow sees.
 */
package com.lanvalix.fsc.destiny.client.rest.aasp;

import static org.mockito.Mockito.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DistrictContext;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fss.aasp.api.enums.ProductFieldMapping;
import com.lanvalix.fss.sso.common.Claim;
import com.lanvalix.fss.sso.consumer.ConsumerConfiguration;
import com.lanvalix.fss.sso.consumer.PrincipalWithClaims;
import com.lanvalix.fss.sso.consumer.aasp.AaspLoginStrategy;
import com.lanvalix.fss.sso.consumer.aasp.AaspSsoException;
import com.lanvalix.fss.sso.enums.AuthenticationStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class SSOMockTestHelper
{


	/**
	 * Holds the principal for each token created by configureForIDPReturnValidation, for
	 * MockAASPLoginStrategy.redeemToken to read back. The map is static and nothing removes
	 * entries, so it keeps growing across tests in the same JVM.
	 */
	private static Map<String, PrincipalWithClaims> principalsByToken = new HashMap<String, PrincipalWithClaims>();

	


	
	
	/**
	 * Configure the supplied request to return the URL and parameter string
	 * @param request
	 * @param url
	 * @param parameters
	 */
	@SuppressWarnings("unchecked")
	public static void configureRequest(HttpServletRequest request, String url, Map<String, String> parameters) {
		
		when(request.getRequestURL()).thenReturn(new StringBuffer(url));
		when(request.getRequestURI()).thenReturn(url);
		
		// A null or empty map leaves getQueryString unstubbed, so the mock returns null.
		if((parameters != null) && (parameters.size() > 0)) {
			
			// Construct the query parms
			StringBuilder builder = new StringBuilder();
			for(Map.Entry<String, String> entry : parameters.entrySet()) {
				
				// Joins the pairs with '&'. For example, a=1 then b=2 gives "a=1&b=2", in the
				// map's iteration order and without encoding.
				if(builder.length() > 0) {
					builder.append("&");
				}
				builder.append(entry.getKey()).append("=").append(entry.getValue());
				
			}
			when(request.getQueryString()).thenReturn(builder.toString());
			
		}

		
	}
	
	
	

	/**
	 * Configure a mocked sessionStore, accessible via the session object
	 * 
	 * @param request
	 * @param siteId
	 * @return the mocked sessionStore
	 * @throws Exception
	 */
	@SuppressWarnings("restriction")
	public static SessionStoreProxy configureSessionStore(HttpServletRequest request, Long siteId) throws Exception {

		SessionStoreProxy sessionStore = mock(SessionStoreProxy.class);
		when(sessionStore.getSiteID()).thenReturn(siteId);
		
		// Stubs the sessionStoreProxyKey attribute of the mock session, so code that reads that
		// attribute gets this store and its site id.
		when(getSession(request).getAttribute("sessionStoreProxyKey")).thenReturn(sessionStore);

		return sessionStore;

	}

	

	/**
	 * Configure the destiny parts of the login lifecycle.
	 * Interception of these calls allow tests to follow COB scenarios, verifying
	 * the correct output url
	 * @param request
	 * @param mapping
	 * @param identifier
	 * @param loginSucceeds
	 * @throws Exception
	 */
	public static LoginFacade configureDestinyLogin(	HttpServletRequest request, 
		ProductFieldMapping mapping, 
		String identifier,
		boolean loginSucceeds) throws Exception {
		
		// Passing null for userid, returnToUrl and broadlauncherUrl selects the SSO stubbing
		// branch below, not the LTI one.
		return configureDestinyLogin(request, mapping, identifier, null, null, null, loginSucceeds);
		
	}
	
	/**
	 * Configure the destiny parts of the login lifecycle.
	 * Interception of these calls allow tests to follow COB scenarios, verifying
	 * the correct output url
	 * @param request
	 * @param mapping
	 * @param identifier
	 * @param loginSucceeds
	 * @throws Exception
	 */
	public static LoginFacade configureDestinyLogin(	HttpServletRequest request, 
			ProductFieldMapping mapping, 
			String identifier,
			String userid, 
			String returnToUrl,
			String broadlauncherUrl,
			boolean loginSucceeds) throws Exception {

		LoginFacade loginFacade = mock(LoginFacade.class);
		// The LTI branch is taken as soon as any of the three LTI values is non-null.
		if((userid == null) && (returnToUrl == null) && (broadlauncherUrl == null)) {
			when(loginFacade.loginUserForSSO(request, mapping.toString(), identifier)).thenReturn(Boolean.valueOf(loginSucceeds));					
		}
		else {
			if(loginSucceeds) {
				// Stubs match only on exactly these arguments, with autoLaunchUrl null. SSOService
				// passes a null userid and the auto-launch claim value, so the stub matches only
				// when userid is null and the principal has no launch URL claim. Unmatched calls
				// return null from the mock.
				when(loginFacade.loginUserForLTI(request, mapping.toString(), identifier, userid, returnToUrl, broadlauncherUrl, null)).thenReturn(broadlauncherUrl);
			}
			else {
				// On failure, a returnToUrl of "ret" yields "ret?lti_errormsg=User+not+found" as
				// the redirect target.
				when(loginFacade.loginUserForLTI(request, mapping.toString(), identifier, userid, returnToUrl, broadlauncherUrl, null)).thenReturn(returnToUrl + "?lti_errormsg=User+not+found");
			}
		}

		return loginFacade;

	}
	


	/**
	 * Configure the supplied request with a session.
	 * Reuse the session if it's already there.
	 * @param request
	 */
	@SuppressWarnings("unchecked")
	public static HttpSession getSession(HttpServletRequest request) {

		HttpSession httpSession = request.getSession();
		// Unstubbed mock getSession() returns null, so the first call creates a session and stubs
		// both getSession overloads. Later calls return that same session, which lets several
		// helpers stub attributes on one shared session.
		if(httpSession == null) {
			httpSession = mock(HttpSession.class);
			when(request.getSession()).thenReturn(httpSession);
			when(request.getSession(anyBoolean())).thenReturn(httpSession);
		}

		return httpSession;

	}

	

	/**
	 * Configure SSO processing.
	 * @param request
	 * @param quietMode
	 */
	public static void configureSSO(HttpServletRequest request, boolean quietMode) {

		// Context
		final DistrictContext districtContext = ContextManager.getContextManager().getDistrictContext(
				UserContext.getMyContextName());

		// Quiet mode is stored in the current district context and removed again when false, so a
		// value set by an earlier test does not carry over.
		if(quietMode) {
			districtContext.putObject("sso.quiet.mode.configured", Boolean.valueOf(quietMode));			
		}
		else {
			districtContext.removeObject("sso.quiet.mode.configured");
		}

		// Principal
		PrincipalWithClaims principal = mock(PrincipalWithClaims.class);
		when(getSession(request).getAttribute("PrincipalWithClaims")).thenReturn(principal);

		Properties props = new Properties();
		props.put("aasp.server.host", "127.0.0.1");
		props.put("aasp.server.port", "8889");

		props.put("authentication.strategies", "aasp");
		// The value is the binary name of the nested mock class, so the string must change if that
		// class is renamed or moved.
		props.put("aasp.implementation.class", "com.lanvalix.fsc.destiny.client.rest.aasp.SSOMockTestHelper$MockAASPLoginStrategy");
		
		// Configuration
		ConsumerConfiguration.forceReloadOfProperties(UserContext.getMyContextName(), true);
		// The reload flag is set first so that this getInstance call uses the properties above for
		// the current context.
		ConsumerConfiguration.getInstance(UserContext.getMyContextName(), new Object[] {
				props
		});

	}



	/**
	 * Expects configureSSO to have already placed a mock principal in the session. Otherwise the
	 * principal read below is null and stubbing it fails. The status becomes both the
	 * validationStatus parameter and the status of the principal that the token redeems to.
	 */
	public static void configureForIDPReturnValidation(HttpServletRequest httpRequest, 
			AuthenticationStatus status, 
			ProductFieldMapping fieldMapping, 
			String identifier, 
			List<Claim> claims, 
			String originallyRequestedUrl) throws BaseException {

		// HttpSession
		HttpSession httpSession = getSession(httpRequest);

		// Principal
		PrincipalWithClaims principal = (PrincipalWithClaims) httpSession.getAttribute("PrincipalWithClaims");

		if(fieldMapping != null) {
			when(principal.getLocalIdentifierClaim()).thenReturn(fieldMapping.toString());
			when(principal.getLocalIdentifier()).thenReturn(identifier);
		}
		when(principal.getStrategy()).thenReturn("aasp");
		
		// A random double such as "0.42..." serves as the token. It links the token request
		// parameter to the principal that redeemTokens later returns.
		String token = String.valueOf(Math.random());
		List<Claim> returnClaims = new ArrayList<Claim>();
		if(claims != null) {
			returnClaims.addAll(claims);			
		}

		PrincipalWithClaims returnPrincipal = new PrincipalWithClaims();
		returnPrincipal.setClaims(returnClaims);
		if(fieldMapping != null) {
			returnPrincipal.setLocalIdentifierClaim(fieldMapping.toString());
			returnPrincipal.setLocalIdentifier(identifier);
		}
		returnPrincipal.setStatus(status);
		principalsByToken.put(token, returnPrincipal);

		when(httpRequest.getMethod()).thenReturn("GET");
		when(httpRequest.getParameter("validationStatus")).thenReturn(status.toString());
		when(httpRequest.getParameter("token")).thenReturn(token);
		
		// With a null URL the attribute stays unstubbed and reads as null, which pushes SSOService
		// to its welcome.jsp fallback.
		if(originallyRequestedUrl != null) {
			when(httpSession.getAttribute("ssoConsumerReturnToUrl")).thenReturn(originallyRequestedUrl); 			
		}
		
	}



	public final static class MockAASPLoginStrategy extends AaspLoginStrategy {
		
		@Override
		protected  PrincipalWithClaims redeemToken(String host, String port, String token)
			throws AaspSsoException {
			
			// The host and port are ignored. An unknown token yields a fresh principal with
			// NOT_AUTHENTICATED_CREDENTIALS, which SSOService treats as a guest continuation.
			PrincipalWithClaims p = principalsByToken.get(token);
			if(p == null) {
				p = new PrincipalWithClaims();
				p.setStatus(AuthenticationStatus.NOT_AUTHENTICATED_CREDENTIALS);				
			}
			
			return p;
			
		}
		
	}

	
	
}
