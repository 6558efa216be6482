/*
 * Lists etextbooks and manages their reservations and early returns, with each textbook addressed
 * by its ktsId path segment. Reservations are created from a JSON body and deleted by the GUID in
 * the path. An early return is keyed by a user GUID query parameter. The report-list call returns
 * the same collection type as ReportService.getForms.
 */
package com.lanvalix.fsc.dap.client.service.fssadmin;

import com.lanvalix.fsc.dap.client.data.CircResponseVO;
import com.lanvalix.fsc.dap.client.data.TextbookResponseCollectionVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.CreateTextbookReservationVO;
import com.lanvalix.fsc.dap.client.data.fssadmin.report.ReportNameCollectionVO;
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

@ClientPath("/fssadmin/etextbook")
public interface TextbookReservationService {

  /**
   * Date pattern of two-digit month, two-digit day and four-digit year. As an interface field it
   * is implicitly public, static and final.
   */
  static final String DATE_FORMAT = "MM/dd/yyyy";

  @GET
  @Path("/")
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  @RequiresPermissions("fssadmin:book:read")
  @SkipDeviceGuidCheck
  TextbookResponseCollectionVO getTextboks();

  @POST
  @Path("/{ktsId}/reservation")
  @Consumes(MediaType.APPLICATION_JSON)
  @GZIP
  @RequiresPermissions("fssadmin:book:update")
  @SkipDeviceGuidCheck
  Response createTextbookReservation(@PathParam("ktsId") Long ktsId, CreateTextbookReservationVO request);
  
  @DELETE
  @Path("/{ktsId}/reservation/{reservationGuid}")
  @GZIP
  @RequiresPermissions("fssadmin:book:update")
  @SkipDeviceGuidCheck
  Response deleteTextbookReservation(@PathParam("ktsId") Long ktsId, @PathParam("reservationGuid") String reservationGuid);
  
  /**
   * Sends no request body, so the server receives only the path id and userGuid. The outcome comes
   * back as a JSON CircResponseVO.
   */
  @POST
  @Path("/{ktsId}/returnearly")
  @GZIP
  @RequiresPermissions("fssadmin:book:update")
  @Produces(MediaType.APPLICATION_JSON)
  @SkipDeviceGuidCheck
  CircResponseVO returnEarly(@PathParam("ktsId") Long ktsId, @QueryParam("userGuid") String userGuid);
  
  @GET
  @Path("/report/list")
  @Produces(MediaType.APPLICATION_JSON)
  @GZIP
  @RequiresPermissions("fssadmin:reports:read")
  @SkipDeviceGuidCheck
  ReportNameCollectionVO getReportForms();

}
