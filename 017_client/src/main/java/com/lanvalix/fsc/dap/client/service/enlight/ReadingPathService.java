/*
 * Declares routes under /enlight/readingpath to read one path, list paths, attach and detach user
 * groups, and set book and path status. Group membership uses one base path,
 * /{readingPathId}/usergroup: GET lists, POST adds from a form field, and DELETE removes by a
 * further path segment.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.ReadingPathCollectionVO;
import com.lanvalix.fsc.dap.client.data.ReadingPathVO;
import com.lanvalix.fsc.dap.client.data.UserGroupsVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;

import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@Path("/enlight/readingpath")
public interface ReadingPathService
{
	/**
	 * The explicit default of false matches what an absent primitive boolean would get anyway.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP    
	@Path("/{readingPathId}/usergroup")
	UserGroupsVO getReadingPathUserGroups(@PathParam("readingPathId") Long readingPathId, @DefaultValue("false") @QueryParam("unassigned") boolean unassigned);

	@POST
	@Path("/{readingPathId}/usergroup")
	public void addUserGroupToReadingPath(@PathParam("readingPathId") Long readingPathId, @FormParam("userGroupId") Long userGroupId);	

	@DELETE
	@Path("/{readingPathId}/usergroup/{userGroupId}")
	public void removeUserGroupFromReadingPath(@PathParam("readingPathId") Long readingPathId, @PathParam("userGroupId") Long userGroupId);	

	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @Path("/{readingPathId}")
	ReadingPathVO getReadingPath(@PathParam("readingPathId") Long readingPathId);	

	/**
	 * Filters come only from the query string. divisionID is an Integer, so omitting it passes
	 * null, while isReportInput falls back to false.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP
	@RequiresGuest
	ReadingPathCollectionVO getReadingPaths(@QueryParam("customerNumber") String customerNumber, @QueryParam("divisionID") Integer divisionID, @QueryParam("userGuid") String userGuid, @DefaultValue("false") @QueryParam("isReportInput") boolean isReportInput);	

	@POST
	@Path("/status")
	@RequiresGuest	
	public void setReadingPathBookStatus(@FormParam("ktsID") Long ktsID, @FormParam("userGuid") String userGuid, @FormParam("status") String status);
	
	/**
	 * Unlike setReadingPathBookStatus, which reads form fields, this POST reads all three values
	 * from the query string, so values sent in a form body arrive as null.
	 */
	@POST
	@Path("/update/status")
	@RequiresGuest	
	public void setReadingPathStatus(@QueryParam("readingPathID") Long readingPathID, @QueryParam("userGuid") String userGuid, @QueryParam("readingPathStatus") String readingPathStatus);	

}
