/*
 * The version-five contract adds browsing, digital links, ratings and comments, review submission,
 * site settings and user permissions. Apart from browse_v5, these new methods send their
 * credential as an "accessToken" query parameter rather than "token". Version seven redeclares six
 * of them under "token".
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

@ClientPath("/ud/v5")
public interface ProviderInterface5 extends ProviderInterface4
{
   /**
    * A POST with no request body; cacheVersion is a boxed Long in the query string, so it can be
    * left null.
    */
   @POST
   @Path("/browse/{userGuid}/{locationID}")
   @Produces({ MediaType.APPLICATION_JSON })
   public UDBrowseResult_v5 browse_v5(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "cacheVersion") Long cacheVersion,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;

   /**
    * Returns an array of DigitalLinksVO_v5 in JSON or XML, keyed only by the location.
    */
   @GET
   @Path("/digitalLinks/{locationId}")
   @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
   public DigitalLinksVO_v5[] retrieveDigitalLinks_v5(
      @PathParam(value = "locationId") String locationId, 
      @QueryParam(value = "accessToken") String accessToken
   ) throws UniversalDiscoveryServiceException;
   
   /**
    * userGuid is a query parameter rather than a path segment, so the same path serves lookups
    * with or without a user.
    */
   @GET
   @Path("/reviews/ratings/{locationId}/{ktsId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public UDRatingVO_v5 lookupRating_v5(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "ktsId") String ktsId,
      @QueryParam(value = "userGuid") String userGuid,
      @QueryParam(value = "accessToken") String accessToken
   ) throws UniversalDiscoveryServiceException;
   
   /**
    * offset and numComments are primitive ints and can never be null, so a value is always bound,
    * for example 0 and 10 for the first ten comments.
    */
   @GET
   @Path("/reviews/comments/{locationId}/{ktsId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public UDCommentVO_v5[] lookupComments_v5(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "ktsId") String ktsId,
      @QueryParam(value = "userGuid") String userGuid,
      @QueryParam(value = "offset") int offset,
      @QueryParam(value = "numComments") int numComments,
      @QueryParam(value = "accessToken") String accessToken
      
   ) throws UniversalDiscoveryServiceException;
   
   /**
    * The path order is locationId/userGuid/ktsId while the Java order is locationId, ktsId,
    * userGuid; binding goes by name, so callers must pass the arguments in Java order. rating and
    * comment go in the query string.
    */
   @PUT
   @Path("/reviews/{locationId}/{userGuid}/{ktsId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public UDStatusVO_v5 applyReview_v5(
      @PathParam(value = "locationId") String locationId,
      @PathParam(value = "ktsId") String ktsId,
      @PathParam(value = "userGuid") String userGuid,
      @QueryParam(value = "rating") Integer rating,
      @QueryParam(value = "comment") String comment,
      @QueryParam(value = "accessToken") String accessToken
   ) throws UniversalDiscoveryServiceException;
   
   /**
    * A read-only GET of one location's settings, in JSON or XML.
    */
   @GET
   @Path("/settings/sites/{locationId}")
   @Produces({MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML})
   public UDSiteSettingsVO_v5 getSiteSettings_v5(
      @PathParam(value = "locationId") String locationId,
      @QueryParam(value = "accessToken") String accessToken
   ) throws UniversalDiscoveryServiceException;
   
   /**
    * customerNumber and divisionId are query parameters here, whereas the v10 checkout method puts
    * them in the path.
    */
   @GET
   @Path("/userPermissions/{locationId}")
   @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
   public UDDAPUserPermissionVO_v5 getPermissionsForUser_v5(
      @PathParam(value = "locationId") String locationId,
      @QueryParam(value = "customerNumber") String customerNumber,
      @QueryParam(value = "divisionId") Integer divisionId,
      @QueryParam(value = "userGuid") String userGuid,
      @QueryParam(value = "accessToken") String accessToken
   ) throws UniversalDiscoveryServiceException;
}
