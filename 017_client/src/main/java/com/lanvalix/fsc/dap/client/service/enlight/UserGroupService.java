/*
 * Declares routes under /enlight/usergroup to list, read, create, rename and delete user groups
 * and to add, list and remove the site users in a group. Users can be named one at a time by
 * siteUserId or picked in bulk by one filter set: scope, the repeated fields patronType, homeroom,
 * gradeLevel and ud1Value to ud5Value, a name range and a name search. The add, bulk-remove and
 * list methods declare that set under the same query names, so a change to one should be made in
 * all three.
 */
package com.lanvalix.fsc.dap.client.service.enlight;

import com.lanvalix.fsc.dap.client.data.UserGroupUserCollectionVO;
import com.lanvalix.fsc.dap.client.data.UserGroupVO;
import com.lanvalix.fsc.dap.client.data.UserGroupsVO;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@Path("/enlight/usergroup")
public interface UserGroupService
{
	/**
	 * includeUsers defaults to true, so users are included unless the caller sends false.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP    
	public UserGroupsVO getAllUserGroups(@DefaultValue("true") @QueryParam("includeUsers") boolean includeUsers);

	/**
	 * Returns the collection type UserGroupsVO even though it is addressed by one id.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP    
	@Path("/{userGroupId}")
	public UserGroupsVO getUserGroup(@PathParam("userGroupId") Long userGroupID, @DefaultValue("true") @QueryParam("includeUsers") boolean includeUsers);

	/**
	 * A POST to the root with the name as a form field creates a group, while a GET on the root
	 * lists all groups.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
    @GZIP    
	public UserGroupVO createUserGroup(@FormParam("userGroupName") String userGroupName);	

	/**
	 * promptForNameChange is a primitive boolean with no default, so leaving the field out sends
	 * false.
	 */
	@PUT
	@Consumes(MediaType.APPLICATION_FORM_URLENCODED)
	@Produces(MediaType.APPLICATION_JSON)
	@Path("/{userGroupId}")
	@GZIP	
	public UserGroupVO updateUserGroup(@PathParam("userGroupId") Long userGroupID, @FormParam("userGroupName") String newName, @FormParam("promptForNameChange") boolean promptForNameChange);
	
	@DELETE
	@Path("/{userGroupId}")
	public void deleteUserGroup(@PathParam("userGroupId") Long userGroupId);	
	
	/**
	 * siteUserId comes from the form body, while every filter comes from the query string. Each
	 * array gathers all repeated values of its name, so ?homeroom=A&homeroom=B gives two elements.
	 * How siteUserId combines with the filters is left to the implementation.
	 */
	@POST
	@Produces(MediaType.APPLICATION_JSON)
	@GZIP	
	@Path("/{userGroupId}/user")
	public void addSiteUsersToUserGroup(@PathParam("userGroupId") Long userGroupId, @FormParam("siteUserId") Long siteUserId, @QueryParam("scope") String scope, @QueryParam("patronType") String[] patronTypes, @QueryParam("homeroom") String[] homerooms, @QueryParam("gradeLevel") String[] gradeLevels, @QueryParam("ud1Value") String[] ud1Values, @QueryParam("ud2Value") String[] ud2Values, @QueryParam("ud3Value") String[] ud3Values, @QueryParam("ud4Value") String[] ud4Values, @QueryParam("ud5Value") String[] ud5Values, @QueryParam("nameFilterStart") String nameFilterStart, @QueryParam("nameFilterEnd") String nameFilterEnd, @QueryParam("nameSearch") String nameSearch);	

	/**
	 * Removes a single user named by path segment; the method below, whose path ends in a slash,
	 * removes users by filters instead.
	 */
	@DELETE
	@Path("/{userGroupId}/user/{siteUserId}")
	public void deleteSiteUserFromUserGroup(@PathParam("userGroupId") Long userGroupId, @PathParam("siteUserId") Long siteUserId);	

	@DELETE
	@Path("/{userGroupId}/user/")
	public void deleteSiteUsersFromUserGroup(@PathParam("userGroupId") Long userGroupId, @QueryParam("scope") String scope, @QueryParam("patronType") String[] patronTypes, @QueryParam("homeroom") String[] homerooms, @QueryParam("gradeLevel") String[] gradeLevels, @QueryParam("ud1Value") String[] ud1Values, @QueryParam("ud2Value") String[] ud2Values, @QueryParam("ud3Value") String[] ud3Values, @QueryParam("ud4Value") String[] ud4Values, @QueryParam("ud5Value") String[] ud5Values, @QueryParam("nameFilterStart") String nameFilterStart, @QueryParam("nameFilterEnd") String nameFilterEnd, @QueryParam("nameSearch") String nameSearch);	

	/**
	 * Paged through Integer pageNum and pageSize, both null when omitted; the remaining filters
	 * match the add and bulk-delete methods.
	 */
	@GET
	@Produces(MediaType.APPLICATION_JSON)
    @Path("/{userGroupId}/user")
    @GZIP    
	public UserGroupUserCollectionVO getSiteUsersForUserGroup(@PathParam("userGroupId") Long userGroupId, @QueryParam("pageNum") Integer pageNum, @QueryParam("pageSize") Integer pageSize, @QueryParam("scope") String scope, @QueryParam("patronType") String[] patronTypes, @QueryParam("homeroom") String[] homerooms, @QueryParam("gradeLevel") String[] gradeLevels, @QueryParam("ud1Value") String[] ud1Values, @QueryParam("ud2Value") String[] ud2Values, @QueryParam("ud3Value") String[] ud3Values, @QueryParam("ud4Value") String[] ud4Values, @QueryParam("ud5Value") String[] ud5Values, @QueryParam("nameFilterStart") String nameFilterStart, @QueryParam("nameFilterEnd") String nameFilterEnd, @QueryParam("nameSearch") String nameSearch);	

}
