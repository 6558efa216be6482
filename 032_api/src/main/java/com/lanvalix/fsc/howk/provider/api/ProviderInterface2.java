/*
 * The version-two contract adds bookbag reads for checkouts and holds, copy renewal, and a
 * document-id lookup by ktsid. It also adds a plain-text shelf URL. Its bookbag paths put the user
 * before the location.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ClientPath("/ud/v2")
public interface ProviderInterface2 extends ProviderInterface
{
   /**
    * GET with user then location in the path; the result is a single UDBookbagCheckoutsVO_v2 for
    * that pair.
    */
   @GET
   @Path("/bookbag/checkouts/{userGuid}/{locationID}")
   @Produces(MediaType.APPLICATION_JSON)
   public UDBookbagCheckoutsVO_v2 getCheckouts_v2(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * A POST with no request body; the copy to renew is named only by the copyID path segment.
    */
   @POST
   @Path("/bookbag/renewals/{userGuid}/{locationID}/{copyID}")
   @Produces(MediaType.APPLICATION_JSON)
   public UDRenewalVO_v2 doRenew_v2(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "copyID") String copyID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Maps a ktsid to a document id within a location and returns it as plain text; no user appears
    * in the path.
    */
   @GET
   @Path("/reference/docid/{locationID}/{ktsid}")
   @Produces(MediaType.TEXT_PLAIN)
   public String getDocumentID_v2(
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "ktsid") String ktsid,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Mirrors getCheckouts_v2 in path shape and parameters, but reads holds instead of checkouts.
    */
   @GET
   @Path("/bookbag/holds/{userGuid}/{locationID}")
   @Produces(MediaType.APPLICATION_JSON)
   public UDBookbagHoldsVO_v2 getHolds_v2(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Returns text/plain, so the caller receives the URL as a raw String.
    */
   @Path("/lanvalixShelfURL/{userGuid}/{locationID}")
   @GET
   @Produces(MediaType.TEXT_PLAIN)
   public String getLanvalixShelfURL(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
}
