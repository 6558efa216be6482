/*
 * The version-seven contract redeclares six version-five methods with the same HTTP verbs, paths
 * and media types. Each redeclaration renames the credential query parameter from "accessToken" to
 * "token". Because the Java signatures match, each declaration overrides its version-five
 * counterpart. The annotations given here are what distinguish the two versions.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@SuppressWarnings("deprecation")
@ClientPath("/ud/v7")
public interface ProviderInterface7 extends ProviderInterface6
{

   /**
    * Same location-only path as in v5; only the credential query name changes to "token".
    */
   @Override
   @GET
   @Path("/digitalLinks/{locationId}")
   @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
   public abstract DigitalLinksVO_v5[] retrieveDigitalLinks_v5(
      @PathParam(value = "locationId") String locationId,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
  
   /**
    * Keeps userGuid as an optional query parameter, as in v5; only the credential query name
    * differs.
    */
   @Override
   @GET
   @Path("/reviews/ratings/{locationId}/{ktsId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public abstract UDRatingVO_v5 lookupRating_v5(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "ktsId") String ktsId,
      @QueryParam(value = "userGuid") String userGuid,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
   
   /**
    * offset and numComments remain primitive ints as in v5, so both are always sent; the
    * credential is now "token".
    */
   @Override
   @GET
   @Path("/reviews/comments/{locationId}/{ktsId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public abstract UDCommentVO_v5[] lookupComments_v5(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "ktsId") String ktsId,
      @QueryParam(value = "userGuid") String userGuid,
      @QueryParam(value = "offset") int offset,
      @QueryParam(value = "numComments") int numComments,
      @QueryParam(value = "token") String token
      
   )
   throws UniversalDiscoveryServiceException;
   
   /**
    * The same Java-order versus path-order mismatch as in v5 applies: the arguments are
    * locationId, ktsId, userGuid, while the path is locationId/userGuid/ktsId.
    */
   @Override
   @PUT
   @Path("/reviews/{locationId}/{userGuid}/{ktsId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public abstract UDStatusVO_v5 applyReview_v5(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "ktsId") String ktsId,
      @PathParam(value = "userGuid") String userGuid,
      @QueryParam(value = "rating") Integer rating,
      @QueryParam(value = "comment") String comment,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
   
   /**
    * Same settings path as in v5, with the credential carried as "token".
    */
   @Override
   @GET
   @Path("/settings/sites/{locationId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public abstract UDSiteSettingsVO_v5 getSiteSettings_v5(
      @PathParam(value = "locationId") String locationId,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
   
   /**
    * Customer, division and user still travel as query parameters; only the last one is renamed,
    * from accessToken to token.
    */
   @Override
   @GET
   @Path("/userPermissions/{locationId}")
   @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
   public abstract UDDAPUserPermissionVO_v5 getPermissionsForUser_v5(
      @PathParam(value = "locationId") String locationId,
      @QueryParam(value = "customerNumber") String customerNumber,
      @QueryParam(value = "divisionId") Integer divisionId,
      @QueryParam(value = "userGuid") String userGuid,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
}
