/*
 * Declares the login, logout, password and e-reader preference endpoints under the
 * "authentication" client path. DiscoveryAPIFactory.getAuthenticationInterface obtains them from
 * WebServiceFactory after configuring the remote host. Shelf calls exchange JSON bodies, while
 * reader login takes form fields and replies in XML.
 */
package com.lanvalix.fsc.discovery.web.api;

import com.lanvalix.fsc.ExternalToShelf;
import com.lanvalix.fsc.discovery.web.api.data.EReaderPrefs;
import com.lanvalix.fsc.discovery.web.api.data.GenericBooleanWithMessageResult;
import com.lanvalix.fsc.discovery.web.api.data.Password;
import com.lanvalix.fsc.discovery.web.api.data.User;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.cache.NoCache;

@ClientPath("authentication")
public interface AuthenticationInterface {
	
	/**
	 * This holds the same value as CONFIGURATION_SCOPE in both circulation interfaces, so all
	 * three share one scope string.
	 */
	public final static String CONFIGURATION_SCOPE = "discovery.shelf";

	@POST
	@Path("/shelfLogin")
	@Consumes(value = {MediaType.APPLICATION_JSON})
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	User loginUser(User user) throws DiscoveryAPIException;
	
	@POST
	@Path("/readerLogin")
	@Produces(value = {MediaType.APPLICATION_XML})
	User loginReader(@FormParam(value = "userName") String userName, @FormParam(value = "password") String password, @FormParam(value = "domainPrefix") String domainPrefix) throws DiscoveryAPIException;

	@GET
	@Path("/shelfLogout")
	@ExternalToShelf
	void logoutUser();

	@POST
	@Path("/changePassword")
	@Consumes(value = {MediaType.APPLICATION_JSON})
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	GenericBooleanWithMessageResult changePassword(Password password) throws DiscoveryAPIException;	

	@POST
	@Path("/resetPassword")
	@Consumes(value = {MediaType.APPLICATION_JSON})
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	GenericBooleanWithMessageResult resetPassword(Password password) throws DiscoveryAPIException;

	/**
	 * Both values go in the query string of a GET, and no body comes back.
	 */
	@GET
	@Path("/resetPasswordLink")
	@GZIP
	void resetPasswordLink(@QueryParam(value = "userName") String userName, @QueryParam(value="siteID") Long siteID) throws DiscoveryAPIException;

	@GET
	@NoCache
	@Path("/eReaderPrefs")
	@Produces(value = {MediaType.APPLICATION_JSON})
	@GZIP
	EReaderPrefs getEreaderPrefs() throws DiscoveryAPIException;

	@POST
	@Path("/eReaderPrefs")
	@Consumes(value = {MediaType.APPLICATION_JSON})
	@GZIP
	void setEreaderPrefs(EReaderPrefs prefs) throws DiscoveryAPIException;
}
