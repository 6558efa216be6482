/*
 * Reads and edits site information for a shelf, including an image. Callers get the current info,
 * post multipart form data to preview or save changes, and fetch or delete the image. Preview and
 * save take the raw multipart input, so whoever implements the interface must parse the individual
 * parts.
 */
package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.fssadmin.SiteInfoVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.jboss.resteasy.annotations.GZIP;
import org.jboss.resteasy.plugins.providers.multipart.MultipartFormDataInput;

@ClientPath("/fssadmin/siteinfo")
public interface SiteInfoService {

   @GET
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:shelf:read")
   @SkipDeviceGuidCheck
   SiteInfoVO getSiteInfo();

   @GET
   @GZIP
   @Path("/preview/image/url")
   @RequiresPermissions("fssadmin:shelf:read")
   @SkipDeviceGuidCheck
   @Produces(MediaType.TEXT_PLAIN)
   String getPreviewImageUrl();
   
   @POST
   @Consumes(MediaType.MULTIPART_FORM_DATA)
   @GZIP
   @Path("/preview")
   @RequiresPermissions("fssadmin:shelf:update")
   @SkipDeviceGuidCheck
   Response previewInfo(MultipartFormDataInput input);

   @POST
   @Path("/save")
   @Consumes(MediaType.MULTIPART_FORM_DATA)
   @GZIP
   @RequiresPermissions("fssadmin:shelf:update")
   @SkipDeviceGuidCheck
   Response saveInfo(MultipartFormDataInput input);
   
   /**
    * The {name} path segment binds to imagePath and the body comes back as an octet stream.
    * libraryShelfId travels as a query parameter.
    */
   @GET
   @Path("/image/{name}")
   @Produces(MediaType.APPLICATION_OCTET_STREAM)
   @GZIP
   @RequiresPermissions("fssadmin:shelf:read")
   @SkipDeviceGuidCheck
   Response getImage(@PathParam("name") String imagePath, @QueryParam("libraryShelfId") Long libraryShelfId);

   /**
    * Unlike getImage, this path has no name segment, so the call does not name an image.
    */
   @DELETE
   @Path("/image")
   @RequiresPermissions("fssadmin:shelf:update")
   @SkipDeviceGuidCheck
   Response deleteImage();

}
