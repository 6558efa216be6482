/*
 * The version-three contract adds a reading-history query and a conversion from app primary keys
 * to document ids. The conversion method is marked deprecated.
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

@ClientPath("/ud/v3")
public interface ProviderInterface3 extends ProviderInterface2
{
   /**
    * The path puts the location before the user, which is the reverse of the v2 bookbag paths.
    * limit is a boxed Integer, so a caller can pass null.
    */
   @GET
   @Path("/bookbag/history/{locationID}/{userGuid}")
   @Produces(MediaType.APPLICATION_JSON)
   public UDBookbagHistoryItemsVO_v3 getHistory_v3(
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "userGuid") String userGuid,
      @QueryParam(value = "token") String token,
      @QueryParam(value = "limit") Integer limit // optional
   ) throws UniversalDiscoveryServiceException;

   /**
    * The location is a path segment and the request object is the JSON body; the v10 method
    * retrieveDocumentIdsAndTitleStatus_v10 takes the same request type with a user segment added.
    */
   @POST
   @Path("/reference/docids/{locationID}/appprimarykeys")
   @Produces({MediaType.APPLICATION_JSON})
   @Consumes({MediaType.APPLICATION_JSON})
   @Deprecated
   public UDAppPrimaryKeyResponseVO_v3 convertAppPrimaryKeysToDocumentIDs_v3(
      @PathParam(value = "locationID") String locationID,
      UDAppPrimaryKeyRequestVO_v3 request,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
}
