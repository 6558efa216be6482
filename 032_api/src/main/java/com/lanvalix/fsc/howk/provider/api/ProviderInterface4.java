/*
 * The version-four contract adds the reverse mapping, turning document ids into app primary keys
 * for a location.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ClientPath("/ud/v4")
public interface ProviderInterface4 extends ProviderInterface3
{
   /**
    * The inverse of convertAppPrimaryKeysToDocumentIDs_v3; the location is in the path and the id
    * list is the JSON body.
    */
   @POST
   @Path("/reference/appprimarykeys/{locationID}/documentids")
   @Produces({ MediaType.APPLICATION_JSON })
   @Consumes({ MediaType.APPLICATION_JSON })
   public UDDocumentIDResponseVO_v4 convertDocumentIDsToAppPrimaryKeys_v4(
      @PathParam(value = "locationID") String locationID, 
      UDDocumentIDRequestVO_v4 request,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
}
