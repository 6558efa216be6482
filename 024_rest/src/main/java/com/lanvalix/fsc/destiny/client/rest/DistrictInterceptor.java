/*
 * Checks session timeouts for REST calls before RESTEasy runs the resource method. When a request
 * carries a "site" parameter, it may first switch the consortium context to the "contextName"
 * parameter. It then resolves the site ID and checks that site's session store for a timeout.
 * Failures become error responses, and any context switch is undone in the finally block.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.client.common.SSOServiceHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacade;
import com.lanvalix.fsc.destiny.session.district.ejb.ConfigDistrictFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.destiny.util.TimeoutException;

import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;
import org.jboss.resteasy.annotations.interception.ServerInterceptor;
import org.jboss.resteasy.core.ResourceMethod;
import org.jboss.resteasy.core.ServerResponse;
import org.jboss.resteasy.spi.Failure;
import org.jboss.resteasy.spi.HttpRequest;
import org.jboss.resteasy.spi.interception.PreProcessInterceptor;

@Provider
@ServerInterceptor
public class DistrictInterceptor implements PreProcessInterceptor {

	/**
	 * Injected per request; supplies the "site" and "contextName" parameters and the HTTP session.
	 */
	@Context
	private HttpServletRequest servletRequest;

	/**
	 * Used only by toResponse to read the Accept header.
	 */
	@Context
	private HttpHeaders headers;

	private static Logger logger = Logger.getLogger(DistrictService.class);
	        	
	@Override
	public ServerResponse preProcess(HttpRequest req, ResourceMethod res) throws Failure, WebApplicationException {
		
		logger.info("preProcess");
		
		// Stays null unless the context was switched, so the finally block restores only what this
		// call changed.
		String originalContextName = null;

		try {

			ConfigDistrictFacade facade = (ConfigDistrictFacade) EJBFactory.lookup(ConfigDistrictFacadeBean.class);
			String siteShortName = servletRequest.getParameter("site");
			String contextName = servletRequest.getParameter("contextName");
			
			// Requests without a site parameter skip every check and go straight to the resource
			// method.
			if (!StringHelper.isEmpty(siteShortName)) {
				
				// The switch comes before the site lookup and session fetch, so both run with
				// contextName active.
				if (ContextManager.getContextManager().isInConsortiumMode()) {
					originalContextName = UserContext.getMyContextName();
					UserContext.setMyContextName(contextName);
				}
				
				Long siteIDforSiteShortName = facade.getSiteIDforSiteShortName(siteShortName);
				SessionStoreProxy sessionStore = SessionStoreProxy.getSessionStore(servletRequest.getSession(),siteIDforSiteShortName);

				// The timeout check is skipped for OAuth logins and whenever SSO is configured.
				if (!sessionStore.isOAuthLogin() && 
						!SSOServiceHelper.isSSOConfigured()) {
					sessionStore.checkTimeout();
				}


			}
			
		} catch (ServletException e) {
			// A timeout gets the SessionTimeout error code; other servlet failures are logged and
			// passed to toResponse.
			if (e instanceof TimeoutException) {
				return (ServerResponse) toResponse(new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.SessionTimeout, e.getMessage()));
			}
			logger.error("Session check failed", e);
			return (ServerResponse) toResponse(e);
		} finally {
			// restore the context that was active before the request switched it
			if (originalContextName != null) {
				UserContext.setMyContextName(originalContextName);
			}
		}
		
		// Returning null lets RESTEasy carry on to the resource method.
		return null;
		
		
	}

	/**
	 * Uses the exception itself or its direct cause if either is a CogniteAPIException, and
	 * otherwise builds an Unknown error.
	 */
	public Response toResponse(Throwable exception) {

		CogniteAPIException signUpAuthenticationException = null;

		if (exception instanceof CogniteAPIException) {
			signUpAuthenticationException = (CogniteAPIException) exception;
		} else if (exception.getCause() != null && exception.getCause() instanceof CogniteAPIException) {
			signUpAuthenticationException = (CogniteAPIException) exception.getCause();
		} else {
			signUpAuthenticationException = new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.Unknown,
					"Unknown Error");
		}

		String type = null;
		if (headers != null) {
			List<String> header = headers.getRequestHeader("Accept");
			// Only the first Accept entry is used; with no header the type stays null.
			if (header != null && header.size() > 0) {
				type = header.get(0);
			}
		}
		return signUpAuthenticationException.toResponse(logger, type);
	}
	
	
}
