package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * Adds retrieveAvailability. The path variable is locationId, while ProviderClientImpl9 names its
 * argument locationID. Only the PathParam name matters for binding.
 */
@ClientPath("/ud/v9")
public interface ProviderInterface9 extends ProviderInterface8
{
   /**
    * Retrieves availability for the title identified by the user scope key.
    * 
    * @param locationId - The location id of the location we would like to query.
    * @param userScopeKey - The userScopeKey identifying the title.
    * @param token - The api session token.
    * @return the availability for the title.
    * @throws UniversalDiscoveryServiceException when the call fails.
    */
   @GET
   @Path("/locations/{locationId}/availability/userScopes/{userScopeKey}")
   @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
   public abstract UDAvailabilityVO_v9 retrieveAvailability(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "userScopeKey") String userScopeKey,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;

   

}
