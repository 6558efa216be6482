/*
 * Declares the REST contract that fetches a user's permissions under /internalonly/ud/role.
 * RoleServiceUDInternalImpl calls it through ClientFactory.
 */
package com.lanvalix.fsc.dap.client.service.internal.role.ud;

import com.lanvalix.fsc.dap.client.data.UDDapUserPermissionVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/ud/role")
public interface RoleServiceUDInternal {

	/**
	 * A GET to /userPermissions with customer number, division id and user GUID as query
	 * parameters. The reply comes in versioned vendor media types, XML or JSON.
	 */
	@GET
	@Path("/userPermissions")
	@Produces({ "application/vnd.lanvalix.fsc.dap.udDapUserPermission-v1+xml", "application/vnd.lanvalix.fsc.dap.udDapUserPermission-v1+json" })
	@GZIP
	@RequiresGuest
	UDDapUserPermissionVO getPermissionsForUser(@QueryParam("customerNumber") String customerNumber, @QueryParam("divisionId") Integer divisionId,
			@QueryParam("userGuid") String userGuid);


}
