/*
 * Serves the authentication interface at /destinyauthapi by handing the credentials to the login
 * facade. It also offers a static mapper that turns authentication exceptions into HTTP 500
 * responses with an XML body.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.authapi.data.AuthAPIException;
import com.lanvalix.fsc.destiny.authapi.data.AuthenticationResult;
import com.lanvalix.fsc.destiny.authapi.interfaces.AuthAPIInterface;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacade;
import com.lanvalix.fsc.destiny.session.common.ejb.LoginFacadeBean;
import com.lanvalix.fsc.destiny.util.EJBFactory;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import javax.ws.rs.Path;
import javax.ws.rs.core.Response;
import javax.ws.rs.ext.Provider;

import org.jboss.logging.Logger;

@Path("/destinyauthapi")
@Provider
public class DestinyAuthService implements AuthAPIInterface {

	private static Logger logger = Logger.getLogger(DestinyAuthService.class);

	/**
	 * @param userName
	 * @param password
	 * @param host
	 * @param sessionID
	 */
	public AuthenticationResult getAuthenticate(String userName, String password, String host, String sessionID) throws AuthAPIException {
		// The facade is looked up on every call and its result is returned as is, and any
		// AuthAPIException it throws propagates to the caller.
		AuthenticationResult result = null;

		LoginFacade loginFacade = (LoginFacade) EJBFactory.lookup(LoginFacadeBean.class);
		result = loginFacade.authenticateUser(userName, password, host, sessionID);
	
		return result;
	}

	/**
	 * @param t
	 * @return server error response for an AuthAPIException, otherwise null
	 */
	public static Response mapException(Throwable t) {
		Response response = null;

		AuthAPIException aae = null;

		// unwrap exception
		if (t instanceof AuthAPIException) {
			aae = (AuthAPIException) t;
		} else if (t.getCause() instanceof AuthAPIException) {
			aae = (AuthAPIException) t.getCause();
		}

		if (aae != null) {
			Response.ResponseBuilder ab = Response.serverError();
			// The entity is the exception serialized as XML by WebServiceUtils.
			ab.entity(WebServiceUtils.serializeExceptionToXML(aae, true));
			ab.status(500);
			response = ab.build();
		}
		return response;
	}

}
