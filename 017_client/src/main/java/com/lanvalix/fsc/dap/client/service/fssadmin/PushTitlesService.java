/*
 * Declares the client-side REST contract for browsing titles, pushing chosen titles, and reading
 * or toggling an automatic push setting under one base path. Callers normally fetch filter choices
 * from getFilters, list matching titles page by page, then send a selection through pushTitles.
 * The list and push calls share the same path and are told apart only by GET versus POST.
 */
package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.fssadmin.PushTitlesBookListVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.PushTitlesRequestVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.report.FormInfoVO;
import com.lanvalix.fsc.dap.client.security.RequiresPermissions;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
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

@ClientPath("/fssadmin/pushtitles")
public interface PushTitlesService {

   @GET
   @Path("/")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:book:read")
   @SkipDeviceGuidCheck
   PushTitlesBookListVO getPushTitleBookList(@QueryParam("interestLevel") String interestLevel,
         @QueryParam("materialType") String materialType,
         @QueryParam("monthlyAccessTitlesOnly") Boolean monthlyAccesTitlesOnly,
         @QueryParam("unlimitedTitlesOnly") Boolean unlimitedTitlesOnly,
         @QueryParam("unpushedTitlesOnly") Boolean nonpushedTitlesOnly,
         @QueryParam("dateFrom") String dateFrom,
         @QueryParam("order") String order,
         @QueryParam("pageNum") Integer pageNumber,
         @QueryParam("pageSize") Integer pageSize);

   @GET
   @Path("/filters")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:book:read")
   @SkipDeviceGuidCheck
   FormInfoVO getFilters();

   @POST
   @Path("/")
   @Consumes(MediaType.APPLICATION_JSON)
   @GZIP
   @RequiresPermissions("fssadmin:book:update")
   @SkipDeviceGuidCheck
   void pushTitles(PushTitlesRequestVO data);

   /**
    * Returns the flag as a text/plain body. setAutoPush on the same path takes it back as a form
    * field named isAutoPush, and PUT versus GET selects between the two.
    */
   @GET
   @Path("/autopush")
   @Produces(MediaType.TEXT_PLAIN)
   @GZIP
   @RequiresPermissions("fssadmin:shelf:read")
   @SkipDeviceGuidCheck
   boolean isAutoPush();

   @PUT
   @Path("/autopush")
   @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
   @GZIP
   @RequiresPermissions("fssadmin:shelf:update")
   @SkipDeviceGuidCheck
   void setAutoPush(@FormParam("isAutoPush") Boolean isAutoPush);

}
