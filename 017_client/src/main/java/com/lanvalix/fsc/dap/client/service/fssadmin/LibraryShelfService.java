package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.LibraryShelfCollectionVO;
import com.lanvalix.fsc.dap.client.data.LibraryShelfVO;
import com.lanvalix.fsc.dap.client.data.RoleCollectionVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.DictionaryCollectionVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.FindLibraryShelfResponseCollectionVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.LibraryShelfAccessLevelsVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.LibraryShelfUserFieldsResponseVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.ShelfTitleReviewResponseCollectionVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.ShelfTitleReviewVO;
import com.lanvalix.fsc.dap.client.data.internal.AccessLevelsVO;
import com.lanvalix.fsc.dap.client.data.internal.NetworkConfigVO;
import com.lanvalix.fsc.dap.client.data.internal.NetworkConfigsVO;
import com.lanvalix.fsc.dap.client.data.internal.SaveNetworkConfigVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/fssadmin/libraryshelf")
public interface LibraryShelfService {

    /**
     * Finds library shelf by name. This is for display on the login page to tell whether the library shelf exists
     * or not.
     * @param shelfName The name of the library shelf to find.
     * @return The list of library shelves that match the name.
     */
    @GET
    @RequiresGuest
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    FindLibraryShelfResponseCollectionVO findByName(@QueryParam("name") String shelfName);

    /**
     * Finds the library shelf for the user.
     * @return The library shelf for the user.
     */
    @GET
    @Path("/find")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    LibraryShelfVO findLibraryShelf();

    /**
     * Gets the roles defined in the system.
     *
     * @return The list of roles.
     */
    @GET
    @Path("/roles")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:role:read")
    @SkipDeviceGuidCheck
    RoleCollectionVO getRoles();

    /**
     * Gets the shelf configs.
     *
     * @return Access levels defined for the library shelf.
     */
    @GET
    @Path("/accesslevels")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:accesslevels:read")
    @SkipDeviceGuidCheck
    AccessLevelsVO getAccessLevels();

    /**
     * Saves the access levels for this shelf.
     *
     * @param accessLevels Access levels being saved.
     * @return The saved access levels.
     */
    @POST
    @Path("/accesslevels")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:accesslevels:update")
    @SkipDeviceGuidCheck
    LibraryShelfAccessLevelsVO saveAccessLevels(LibraryShelfAccessLevelsVO accessLevels);

    /**
     * Gets the user fields.
     *
     * @return Contains all the available fields that can be attached to users along with all the fields that users are
     *         required to fill in.
     */
    @GET
    @Path("/userfields")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    LibraryShelfUserFieldsResponseVO getUserFields();

    /**
     * Updates the user fields for the library shelf, after validating the input user fields to ensure they are all one
     * of the available user fields.
     *
     * @param libraryShelfId Id of Library shelf to update.
     * @param libraryShelf VO containing user fields to update on the library shelf.
     *
     * @return The library shelf after it has been updated IE: showing what fields are moved to the required fields
     *         column.
     */
    @PUT
    @Path("/{libraryShelfId}/userfields")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:update")
    @SkipDeviceGuidCheck
    LibraryShelfVO updateLibraryShelfUserFields(@PathParam("libraryShelfId") Long libraryShelfId, LibraryShelfVO libraryShelf);

    /**
     * Saves the given network configuration for this shelf.
     *
     * @param config The network configuration being saved.
     * @return The saved network configuration.
     */
    @POST
    @Path("/networkconfigs")
    @Consumes(MediaType.APPLICATION_JSON)
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:accesslevels:update")
    @SkipDeviceGuidCheck
    SaveNetworkConfigVO saveNetworkConfig(NetworkConfigVO config);

    /**
     * Loads the network configurations for the library shelf.
     *
     * @return The network configurations.
     */
    @GET
    @Path("/networkconfigs")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:accesslevels:read")
    @SkipDeviceGuidCheck
    NetworkConfigsVO getNetworkConfigs();

    /**
     * Loads the network configuration for the library shelf.
     *
     * @param id The id of the network configuration.
     * @return The network configuration.
     */
    @GET
    @Path("/networkconfigs/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:accesslevels:read")
    @SkipDeviceGuidCheck
    NetworkConfigVO getNetworkConfig(@PathParam("id") Long id);

    /**
     * Delete a network configuration (network config filter or ip address filter).
     *
     * @param id Id of network filter to delete.
     * @return The network configuration.
     */
    @DELETE
    @Path("/networkconfigs/{id}")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:accesslevels:update")
    @SkipDeviceGuidCheck
    NetworkConfigVO deleteNetworkConfig(@PathParam("id") Long id);

    /**
     * Gets the library shelf's preferred dictionary.
     *
     * @return The library shelf's default dictionary or 0 if the default dictionary is not set.
     */
    @GET
    @Path("/dictionary")
    @Produces(MediaType.TEXT_PLAIN)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    int getDictionary();

    /**
     * Gets a list of the available dictionaries.
     *
     * @return The list of available dictionaries.
     */
    @GET
    @Path("/dictionaries")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    DictionaryCollectionVO getDictionaries();

    /**
     * Saves the given library shelf's default dictionary to the database.
     *
     * @param dictionaryCode The ID of the dictionary being saved.
     * @return 200 response to client if the save succeeds.
     */
    @POST
    @Path("/dictionary")
    @GZIP
    @RequiresPermissions("fssadmin:shelf:update")
    @SkipDeviceGuidCheck
    Response saveDictionary(@FormParam("dictionaryCode") int dictionaryCode);

    /**
     * Gets whether the user's library shelf has a classroom subscription.
     *
     * @return True if the library shelf has a classroom subscription and classroom is enabled, false if not.
     */
    @GET
    @Path("/subscriptions")
    @Produces(MediaType.TEXT_PLAIN)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    boolean isClassroomSubscriptionEnabled();

    /**
     * Finds the library shelf subscribers.
     *
     * @return The list of library shelf subscribers.
     */
    @GET
    @Path("/subscribers")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    LibraryShelfCollectionVO findSubscribers();

    /**
     * Gets all title reviews that are waiting for approval.
     *
     * @return All title reviews that are waiting for approval.
     */
    @GET
    @Path("/shelftitlereviews")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:read")
    @SkipDeviceGuidCheck
    ShelfTitleReviewResponseCollectionVO getReviewsPendingApproval();

    /**
     * Approves a user review on a title
     *
     * @param reviewID ID of the review to approve.
     * @return Approved review.
     */
    @PUT
    @Path("/shelftitlereviews/{ID}")
    @Produces(MediaType.APPLICATION_JSON)
    @GZIP
    @RequiresPermissions("fssadmin:shelf:update")
    @SkipDeviceGuidCheck
    ShelfTitleReviewVO approveReview(@PathParam("ID") Long reviewID);

    /**
     * Deletes a user review on a title
     *
     * @param reviewID ID of review to delete
     */
    @DELETE
    @Path("/shelftitlereviews/{ID}")
    @GZIP
    @RequiresPermissions("fssadmin:shelf:update")
    @SkipDeviceGuidCheck
    Response deleteReview(@PathParam("ID") Long reviewID);

}
