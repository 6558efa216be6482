/*
 * Maps named report forms to REST calls: list the form names, fetch a form's description by name,
 * fetch an etextbook form filtered by posted data, and post filled-in form data back. None of
 * these methods carries a RequiresPermissions tag.
 */
package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.fssadmin.report.FormDataVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.report.FormInfoVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.report.ReportNameCollectionVO;
import com.lanvalix.fsc.dap.client.security.SkipDeviceGuidCheck;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@ClientPath("/fssadmin/report")
public interface ReportService {

   @GET
   @Path("/list")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @SkipDeviceGuidCheck
   ReportNameCollectionVO getForms();

   @GET
   @Path("/{name}")
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @SkipDeviceGuidCheck
   FormInfoVO getFormInfo(@PathParam("name") String name);

   /**
    * Overloads getFormInfo. The literal etextbook segment keeps this POST apart from
    * processFormData, which posts to a single-segment name.
    */
   @POST
   @Path("/etextbook/{name}")
   @Consumes(MediaType.APPLICATION_JSON)
   @Produces(MediaType.APPLICATION_JSON)
   @GZIP
   @SkipDeviceGuidCheck
   FormInfoVO getFormInfo(FormDataVO getReportWithFilter, @PathParam("name") String name);

   @POST
   @Consumes(MediaType.APPLICATION_JSON)
   @Path("/{name}")
   @SkipDeviceGuidCheck
   void processFormData(FormDataVO object, @PathParam("name") String name);
}
