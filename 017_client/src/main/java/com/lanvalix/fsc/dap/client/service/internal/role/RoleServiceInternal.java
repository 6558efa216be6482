/*
 * Declares the REST contract for role operations under /internalonly/role. RoleServiceInternalImpl
 * implements it by forwarding each call to a ClientFactory proxy of this same interface, and these
 * annotations set each request's HTTP method, path, parameter names and media types.
 */
package com.lanvalix.fsc.dap.client.service.internal.role;

import com.lanvalix.fsc.dap.client.data.RoleCollectionVO;
import com.lanvalix.fsc.dap.client.data.RoleVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/internalonly/role")
public interface RoleServiceInternal {
	
	@PUT
	@Consumes({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@GZIP
	@RequiresGuest
	public RoleVO save(RoleVO vo);

	@POST
	@Path("/deleteAndReplace")
	@RequiresGuest
	public void deleteAndReplace(@FormParam("roleId") Long roleId, @FormParam("replacementRoleId") Long replacementRoleId, @FormParam("newDefaultRoleId") Long newDefaultRoleId);

	@GET
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@GZIP
	@RequiresGuest
	@Path("/findByName")
	public RoleCollectionVO find(@QueryParam("divisionId") Integer divisionId, @QueryParam("customerNumber") String customerNumber, @QueryParam("roleName") String roleName);

	/**
	 * This overload shares the name find with the one above and is told apart only by its path and
	 * its single roleID query parameter.
	 */
	@GET
	@Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
	@GZIP
	@RequiresGuest
	@Path("/findByID")
	public RoleVO find(@QueryParam("roleID") Long roleID);
}
