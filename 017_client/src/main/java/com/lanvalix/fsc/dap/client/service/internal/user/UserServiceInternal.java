package com.lanvalix.fsc.dap.client.service.internal.user;

import com.lanvalix.fsc.dap.client.StripInvalidXml;
import com.lanvalix.fsc.dap.client.data.FindSiteUsersRequestVO;
import com.lanvalix.fsc.dap.client.data.FindSiteUsersResponseVO;
import com.lanvalix.fsc.dap.client.data.InternalUserVO;
import com.lanvalix.fsc.dap.client.data.InternalUsersVO;
import com.lanvalix.fsc.dap.client.data.PatronValuesCollectionVO;
import com.lanvalix.fsc.dap.client.data.SaveInternalUserRequestVO;
import com.lanvalix.fsc.dap.client.data.UserCollectionVO;
import com.lanvalix.fsc.dap.client.data.UserGuidSearchRequestVO;
import com.lanvalix.fsc.dap.client.data.UserPreferencesRequestVO;
import com.lanvalix.fsc.dap.client.data.UserPreferencesResponseVO;
import com.lanvalix.fsc.dap.client.data.UserRequestVO;
import com.lanvalix.fsc.dap.client.data.UserSearchRequestVO;
import com.lanvalix.fsc.dap.client.data.UserVO;
import com.lanvalix.fsc.dap.client.data.internal.UserImportRecordsRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.UserImportRecordsResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.UserResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.UserVerifyDeleteVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

/**
 * This interface is to allow user management without having to log in.
 */
@ClientPath("/internalonly/user")
public interface UserServiceInternal {

    /**
     * Creates and saves a user with the supplied credentials and returns the created userId.
     *
     * @param createUserRequest				The VO encapsulating all of the parameters for creating a new user.
     * @return									The VO of the newly created user.
     */
	@POST
	@Path("/create")
	@Consumes({"application/xml", "application/json"})
	@Produces({"application/xml", "application/json"})
	@GZIP
	@RequiresGuest
	public UserResponseVO createUser(
		UserRequestVO createUserRequest
	);

    /**
     * Creates a new user or updates an existing user with the supplied credentials and returns the created userId.
     *
     * @param createUserRequest		The VO encapsulating all of the parameters for creating or updating a user.
     * @return									The VO of the newly created  or updated user.
     */
	@POST
	@Path("/")
	@Consumes({"application/xml", "application/json"})
	@Produces({"application/xml", "application/json"})
	@GZIP
	@RequiresGuest
	public UserResponseVO createOrUpdateUser(
		UserRequestVO createUserRequest
	);

	/**
	 * Saves an internal user
	 * 
	 * @param request The VO encapsulating all of the parameters for creating a new internal user.
	 * @return The VO of the created internal user
	 */
	@POST
	@Path("/internal")
    @Consumes({"application/xml", "application/json"})
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
	public InternalUserVO saveInternalUser(final SaveInternalUserRequestVO request);

    /**
     * This method identifies if a user may be deleted.
     *
     * @param userId			The id of the user to verify.
     * @param customerNumber	The customerNumber of the user to verify.
     * @param divisionId		The division id of the user to verify.
     * @return UserVerifyDeleteVO	The result of the verification.
     */
    @GET
    @Path("/verifyDelete")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserVerifyDeleteVO verifySiteUserDelete(
        @QueryParam("userId") Long userId,
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionId") Integer divisionId
    );

    /**
     * This overloads the three-argument verifySiteUserDelete but maps to a different path. Java
     * chooses between them by argument list, so passing only a Long calls /verifySiteUserDelete
     * with siteUserID, and passing Long, String and Integer calls /verifyDelete with userId,
     * customerNumber and divisionId. findSiteUser is overloaded in the same way, with /findByID
     * for one Long and /findByName for a name, customer number and division.
     */
    @GET
    @Path("/verifySiteUserDelete")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserVerifyDeleteVO verifySiteUserDelete(
        @QueryParam("siteUserID") Long siteUserID
    );

    /**
     * This method removes a user from the system.
     *
     * @param userGuid		The guid of the user to delete.
     * @param customerNumber The customerNumber of the user being removed.
     * @param divisionId	The division id of the user being removed.
     */
    @POST
    @Path("/delete")
    @RequiresGuest
    void deleteUser(
    	@FormParam("userGuid") String userGuid,
    	@FormParam("customerNumber") String customerNumber,
       	@FormParam("divisionId") Integer divisionId
    );

    /**
     * Find users by friendly partial name.
     *
     * @param searchString			The friendly name to search for partial matches.
     * @param customerNumber 					The customerNumber of the user being searched.
     * @param divisionId 					The division id of the user being searched.
     * @return UserCollectionVO collection	The VO containing found users.
     */
    @GET
    @Path("/find")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserCollectionVO findUser(
        @QueryParam("searchString") String searchString,
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionId") Integer divisionId
    );

    /**
     * Gets the default user for the customer and division.
     *
     * @param customerNumber					The customerNumber of the user being used as default.
     * @param divisionId 					The division id of the user being used as default.
     * @return UserVO userVO					The UserVO of the matching user.
     */
    @GET
    @Path("/default")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserVO getDefaultUser(
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionId") Integer divisionId
    );

    /**
     * Gets user by ID.
     *
     * @param siteUserID					The id of the user to retrieve.
     * @return UserVO userVO					The UserVO of the matching user.
     */
    @GET
    @Path("/findByID")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    @StripInvalidXml
    public UserVO findSiteUser(
        @QueryParam("siteUserID") Long siteUserID
    );

    /**
     * Gets users by user IDs.
     *
     * @param request	The VO containing the ids of the users to retrieve.
     * @return FindSiteUsersResponseVO		The VO containing the matching users.
     */
    @POST
    @Path("/findByIDs")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public FindSiteUsersResponseVO findSiteUsers(FindSiteUsersRequestVO request);

    /**
     * Gets user by user ID.
     *
     * @param siteUserID					The id of the user to retrieve.
     * @param customerNumber					The customerNumber of the user to retrieve.
     * @param divisionId						The divisionId of the user to retrieve.
     * @return UserVO userVO					The UserVO of the matching user.
     */
    @GET
    @Path("/findByUserID")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserVO findSiteUserByUserId(
    	@QueryParam("userID") Long siteUserID,
        @QueryParam("customerNumber") String customerNumber, 
        @QueryParam("divisionId") Integer divisionId
    );

    /**
     * Gets user by GUID.
     *
     * @param userGuid					The guid of the user to retrieve.
     * @param customerNumber					The customerNumber of the user to retrieve.
     * @param divisionID						The divisionId of the user to retrieve.
     * @return UserVO userVO					The UserVO of the matching user.
     */
    @GET
    @Path("/findByGuid")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserVO findSiteUserByGuid(
    	@QueryParam("userGuid") String userGuid,
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionID") Integer divisionID
    );
    
    /**
     * Gets multiple users by GUIDs.
     * 
     * @param request A UserGuidSearchRequestVO containing the GUIDs of the users to retrieve.
     * 
     * @return A UserCollectionVO containing the resulting users.
     */
    @POST
    @Path("/findByGuids")
    @Consumes({"application/xml", "application/json"})
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserCollectionVO findSiteUserByGuids(final UserGuidSearchRequestVO request);

    /**
     * Gets user by friendly exact partial name.
     *
     * @param exactPartialName						The friendly name to search for exact matches
     * @param customerNumber					The customerNumber of the user to retrieve.
     * @param divisionID						The divisionId of the user to retrieve.
     * @return UserVO userVO					The UserVO of the matching user.
     */
    @GET
    @Path("/findByName")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserVO findSiteUser(
        @QueryParam("userName") String exactPartialName,
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionID") Integer divisionID
    );

    /**
     * Find users by Barcode.
     *
     * @param searchString			The barcode to search for.
     * @param customerNumber 					The customerNumber of the user being searched.
     * @param divisionId 					The division id of the user being searched.
     * @return UserCollectionVO collection	The VO containing found users.
     */
    @GET
    @Path("/findByBarcode")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserCollectionVO findUserByBarcode(
        @QueryParam("searchString") String searchString,
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionId") Integer divisionId
    );

    /**
	 * Gets a list of users based on the passed-in userSearchRequest.
	 *
	 * @param userSearchRequest The VO containing search parameters.
	 * @return A VO encapsulating the list of users matching the search request.
	 */
	@POST
	@Path("/findBySearchRequest")
	@Consumes({"application/xml", "application/json"})
	@Produces({"application/xml", "application/json"})
	@GZIP
	@RequiresGuest
	public UserCollectionVO findUsers(UserSearchRequestVO userSearchRequest);

    /**
     * Updates user with the supplied credentials and returns the updated userId.
     *
     * @param updateUserRequest The VO encapsulating all of the parameters for creating/updating a user.
     * @return The VO of the updated user.
     */
    @POST
    @Path("/update")
    @Consumes({"application/xml", "application/json"})
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserResponseVO updateUser(
        UserRequestVO updateUserRequest
    );

    /**
     * Updates the password for the specified user.
     *
     * @param siteUserID		The id of the user to update.
     * @param newPassword		The new password.
     */
    @POST
    @Path("/update/password")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public void updateUserPassword(
        @QueryParam("siteUserID") Long siteUserID,
        @QueryParam("newPassword") String newPassword
    );

    /**
     * Updates the preferences for the specified user.
     *
     * @param userPreferenceRequestVO The VO containing the parameters to update a user's preferences.
     * @return A VO containing the result of the operation.
     */
    @POST
    @Path("/preferences")
    @Consumes({"application/xml", "application/json"})
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public UserPreferencesResponseVO updateUserPreferences(
    	UserPreferencesRequestVO userPreferenceRequestVO
	);

    /**
     * Imports a list of users.
     *
     * @param userImportRequest The VO containing the parameters to import users.
     * @return A VO encapsulating the result of the import.
     */
	@POST
	@Path("/import")
	@Consumes({"application/xml", "application/json"})
	@Produces({"application/xml", "application/json"})
	@GZIP
	@RequiresGuest
    public UserImportRecordsResponseVO importUsers(
		final UserImportRecordsRequestVO userImportRequest
	);

    /***
     * Get an internal users collection.
     *
     * @return A VO that encapsulates the internal users collection.
     */
	@GET
	@Path("/internal")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public InternalUsersVO getInternalUsers();

    /***
     * Retrieves an internal user based on its ID.
     * 
	 * @param followettShelfUserId			The ID of the internal user to get.
     * @return A VO that encapsulates the internal user information.
     */
	@GET
	@Path("/internal/{id}")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
    public InternalUserVO getInternalUser(
    		@PathParam("id") Long followettShelfUserId
    );

    /***
     * Deletes an internal user.
     * 
	 * @param followettShelfUserId			The ID of the internal user to delete.
     */
	@DELETE
	@Path("/internal/{id}")
    @GZIP
    @RequiresGuest
    public void deleteInternalUser(
    		@PathParam("id") Long followettShelfUserId
    );

    /**
     * Method to get the next user barcode, given the customerNumber and divisionId.
     *
     * @param customerNumber			The customerNumber of the user to search for.
     * @param divisionId			The divisionId of the user to search for.
     * @return String				The next available User barcode.
     */
    @GET
    @Path("/barcode")
    @GZIP
    @RequiresGuest
    public String getNextUserBarcode(
        @QueryParam("customerNumber") String customerNumber,
        @QueryParam("divisionId") Integer divisionId
    );

    /**
     * Method to validate a password for the specified user.
     *
     * @param siteUserID		The id of the user to check.
     * @param password		The password to validate.
     * @return Boolean		Whether the password is valid.
     */
    @GET
    @Path("/validate/password")
    @Produces("text/plain")
    @GZIP
    @RequiresGuest
    public Boolean isPasswordValid(
        @QueryParam("siteUserID") Long siteUserID,
        @QueryParam("password") String password
    );

    /**
     * This method removes all users associated to the site from the system.
     *
     * @param customerNumber		The customerNumber of the site whose users we want to remove.
     * @param divisionId 					The division id of the site whose users we want to remove.
     * @return Integer number of records deleted
     */
    @DELETE
    @Path("/internal/deleteall")
    @GZIP
    @RequiresGuest
    public Integer deleteAllSiteUsersFromShelf(
        @QueryParam("customerNumber") String customerNumber,
       	@QueryParam("divisionId") Integer divisionId
    );

    /**
     * Collection of homeroom names for customer and division.
     *
     * @param customerNumber
     * @param divisionId
     */
	@GET
	@Path("/homeroom")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
	public PatronValuesCollectionVO getHomeroomNames(
	        @QueryParam("customerNumber") String customerNumber,
	       	@QueryParam("divisionId") Integer divisionId
	);

    /**
     * return a collection of patron user defined values for customer and division
     *
     * @param customerNumber
     * @param divisionId
     * @param udValueName
     */
	@GET
	@Path("/udvalues")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
	public PatronValuesCollectionVO getUserDefinedValuesByLabel(
	        @QueryParam("customerNumber") String customerNumber,
	       	@QueryParam("divisionId") Integer divisionId,
	       	@QueryParam("udValueName") String udValueName
	);

    /**
     * Collection of grade levels for customer and division.
     *
     * @param customerNumber
     * @param divisionId
     */
	@GET
	@Path("/gradelevel")
    @Produces({"application/xml", "application/json"})
    @GZIP
    @RequiresGuest
	public PatronValuesCollectionVO getGradeLevelValues(
	        @QueryParam("customerNumber") String customerNumber,
	       	@QueryParam("divisionId") Integer divisionId
	);
}
