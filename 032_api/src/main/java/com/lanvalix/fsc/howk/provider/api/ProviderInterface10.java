/*
 * The version-ten contract extends version nine with a user-scoped lookup from app primary keys to
 * document ids and title status. It also adds a checkout query keyed by customer number and
 * division.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ClientPath("/ud/v10")
public interface ProviderInterface10 extends ProviderInterface9
{
   /**
    * Reuses UDAppPrimaryKeyRequestVO_v3 as the JSON body; unlike the v3 conversion method, its
    * path also carries the user after the appprimarykeys segment.
    */
   @POST
   @Path("/reference/docids/{locationID}/appprimarykeys/user/{userGuid}")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   public UDDocumentIdsAndTitleStatusVO_v10 retrieveDocumentIdsAndTitleStatus_v10(
      UDAppPrimaryKeyRequestVO_v3 request,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "userGuid") String userGuid,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Takes two credentials, sessionToken and accessToken, as separate query parameters; divisionId
    * is an Integer bound from a path segment.
    */
   @GET
   @Path("/customer/{customerNumber}/divisionId/{divisionId}/user/{userGuid}/checkouts")
   @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
   public UDCheckout_v10 getCheckoutsByUser_v10(
      @PathParam(value = "customerNumber") String customerNumber,
      @PathParam(value = "divisionId") Integer divisionId,
      @PathParam(value = "userGuid") String userGuid,
      @QueryParam(value = "sessionToken") String sessionToken,
      @QueryParam(value = "accessToken") String accessToken
   ) throws UniversalDiscoveryServiceException;
}
