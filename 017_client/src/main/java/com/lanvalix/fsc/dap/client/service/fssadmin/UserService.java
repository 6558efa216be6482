/*
 * Covers site-user administration over REST: searching, fetching, adding, updating and deleting
 * single users, batch deletes, CSV uploads, and lookups of homeroom, grade-level and user-defined
 * values. Single-user calls hang off the {siteUserId} path, while fixed segments such as homeroom,
 * gradelevel and barcode sit at the same depth. JAX-RS matching prefers those literal paths over
 * the template, so a GET on /homeroom never reaches findBySiteUserId. The CSV upload and batch
 * delete return a JobVO instead of user data.
 */
package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.JobVO;
import com.lanvalix.fsc.dap.client.data.PatronBatchDeleteJobRequestVO;
import com.lanvalix.fsc.dap.client.data.PatronValuesCollectionVO;
import com.lanvalix.fsc.dap.client.data.UserCollectionVO;
import com.lanvalix.fsc.dap.client.data.UserRequestVO;
import com.lanvalix.fsc.dap.client.data.UserVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.SiteUserDeleteCollectionVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.SiteUsersUploadForm;
import com.lanvalix.fsc.dap.client.data.fssadmin.UserBarcodeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.UserResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.annotations.providers.multipart.MultipartForm;

@ClientPath("/fssadmin/user")
public interface UserService {

   @GET
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:read")
   @SkipDeviceGuidCheck
   UserCollectionVO find(@QueryParam("searchString") String searchString);
   
   /**
    * Looks up by the libraryShelfId query parameter and returns the id as a text/plain body rather
    * than JSON.
    */
   @GET
   @Path("/guestSiteUser")
   @Produces(MediaType.TEXT_PLAIN)
   @GZIP
   @RequiresPermissions("fssadmin:user:read")
   @SkipDeviceGuidCheck
   Long findGuestSiteUserID(@QueryParam("libraryShelfId")Long libraryShelfId);

   @GET
   @Path("/{siteUserId}")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:read")
   @SkipDeviceGuidCheck
   UserVO findBySiteUserId(@PathParam("siteUserId") Long siteUserId);


   /**
    * Shares its path with findBySiteUserId and deleteSiteUser, and PUT selects this one. The id
    * comes from the path and the changes from the JSON body.
    */
   @PUT
   @Path("/{siteUserId}")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:update")
   @SkipDeviceGuidCheck
   UserResponseVO updateSiteUser(@PathParam("siteUserId") Long siteUserId, UserRequestVO userToUpdate);

   @POST
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:update")
   @SkipDeviceGuidCheck
   UserResponseVO addSiteUser(UserRequestVO userToAdd);
   
   @DELETE
   @Path("/{siteUserId}")
   @GZIP
   @RequiresPermissions("fssadmin:user:delete")
   @SkipDeviceGuidCheck
   void deleteSiteUser(@PathParam("siteUserId") Long siteUserId);
   
   /**
    * Removes several users named in one JSON collection posted to /delete, whereas deleteSiteUser
    * takes a single id by DELETE.
    */
   @POST
   @Path("/delete")
   @Consumes(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:delete")
   @SkipDeviceGuidCheck
   void deleteSiteUsers(SiteUserDeleteCollectionVO siteUserIds);

   @GET
   @Path("/homeroom")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:read")
   @SkipDeviceGuidCheck
   PatronValuesCollectionVO getHomeroomNames();
   
   @GET
   @Path("/gradelevel")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:read")
   @SkipDeviceGuidCheck
   PatronValuesCollectionVO getGradeLevelValues();

   /**
    * Unlike the other lookups, this one can answer in XML or JSON, picked from the request's
    * Accept header. It carries a shelf permission instead of a user one.
    */
   @GET
   @Path("/udvalues")
   @Produces({ MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON })
   @GZIP
   @RequiresPermissions("fssadmin:shelf:read")
   @SkipDeviceGuidCheck
   PatronValuesCollectionVO getUserDefinedValuesByLabel(@QueryParam("udValueName") String labelName);

   @GET
   @Path("/barcode")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:read")
   @SkipDeviceGuidCheck
   UserBarcodeResponseVO getUserBarcode();

   /**
    * MultipartForm binds the multipart parts onto SiteUsersUploadForm fields. No GZIP tag is set
    * on this call.
    */
   @POST
   @Path("/upload")
   @Consumes(MediaType.MULTIPART_FORM_DATA)
   @Produces(MediaType.APPLICATION_JSON)
   @RequiresPermissions("fssadmin:user:update")
   @SkipDeviceGuidCheck
   JobVO uploadSiteUsersCSV(@MultipartForm SiteUsersUploadForm form);

   /**
    * Posts a filter object and gets a JobVO back, like the CSV upload.
    */
   @POST
   @Path("/batch/delete")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:user:delete")
   @SkipDeviceGuidCheck
   JobVO deleteBatchSiteUsers(PatronBatchDeleteJobRequestVO patronDeleteRequestFilter);  

   /**
    * Takes no arguments and returns its boolean result as text/plain.
    */
   @POST
   @Path("/deleteSharedAccount")
   @Produces(MediaType.TEXT_PLAIN)
   @GZIP
   @RequiresPermissions("fssadmin:user:delete")
   @SkipDeviceGuidCheck
   boolean deleteSharedAccount();
   
}
