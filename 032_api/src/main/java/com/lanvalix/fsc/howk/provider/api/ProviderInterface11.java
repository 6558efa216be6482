/*
 * The version-eleven contract adds a lookup for a third-party application's launch URL and a
 * search by ISBN list. Everything else is inherited through version ten.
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

@ClientPath("/ud/v11")
public interface ProviderInterface11 extends ProviderInterface10
{
   /**
    * Returns plain text; destinationURL and ssoToken are sent in the query string next to token,
    * so a URL-valued destination is carried as a query value.
    */
   @Path("/locations/{locationID}/users/{userGuid}/apps/{thirdPartyAppId}/launchurl")
   @GET
   @Produces(MediaType.TEXT_PLAIN)
   public String getThirdPartyLaunchUrl_v11(
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "thirdPartyAppId") String thirdPartyAppId,
      @QueryParam(value = "destinationURL") String destinationURL,
      @QueryParam(value = "ssoToken") String ssoToken,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   
   /**
    * The ISBN list is the JSON body, and the result comes wrapped in the generic
    * UDProviderResponse; the {userScope} segment is filled from userScope.
    */
   @POST
   @Path("/locations/{locationID}/users/{userScope}/isbns")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   public UDProviderResponse<UDIsbnSearchResultVO_v11> searchByISBN_v11(
      UDIdListVO isbnList,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "userScope") String userScope,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;

}
