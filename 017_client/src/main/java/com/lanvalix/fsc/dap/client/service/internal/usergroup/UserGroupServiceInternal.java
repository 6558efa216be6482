/*
 * Declares the REST contract for two internal user-group lookups under /internalonly/usergroup,
 * which UserGroupServiceInternalImpl obtains as a proxy from ClientFactory. Both are GZIP-encoded
 * GET requests taking the same three query parameters and returning UserGroupsVO as XML or JSON;
 * they differ only in their path, belongsto versus owns.
 */
package com.lanvalix.fsc.dap.client.service.internal.usergroup;

import com.lanvalix.fsc.dap.client.data.UserGroupsVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/usergroup")
public interface UserGroupServiceInternal {
	
	@GET
	@Path("/belongsto")
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public UserGroupsVO getUserGroupsUserBelongsTo(@QueryParam("customerNumber") String customerNumber, 
	                                               @QueryParam("divisionID") Integer divisionID,
	                                               @QueryParam("userGuid") String userGuid);

	@GET
	@Path("/owns")
	@Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
	@GZIP
	@RequiresGuest
	public UserGroupsVO getUserGroupsOwnedByUser(@QueryParam("customerNumber") String customerNumber, 
	                                             @QueryParam("divisionID") Integer divisionID,
	                                             @QueryParam("userGuid") String userGuid);
}
