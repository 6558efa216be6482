/*
 * The version-one REST contract for the discovery service is declared here with JAX-RS
 * annotations. Each method binds to an HTTP verb and a URL template, and the braces in the
 * template are filled from the @PathParam arguments. Every method here passes its session token as
 * the "token" query parameter. The body type (query, document list or credentials) is the one
 * parameter without an annotation and is sent as JSON. Every later numbered interface extends this
 * one, directly or through the chain, so these methods stay part of each later contract.
 */
package com.lanvalix.fsc.howk.provider.api;

import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

/**
 * The ClientPath value tags this contract as "/ud/v1"; each extending interface carries its own
 * value, such as "/ud/v2".
 */
@ClientPath("/ud/v1")
public interface ProviderInterface
{
   /**
    * Binding goes by the annotation value, not the Java name, so udLaunchGUID fills {userGuid} and
    * udLaunchLocID fills {locationID}.
    */
   @GET
   @Path("/launchUDparams/{userGuid}/{locationID}")
   @Produces(MediaType.APPLICATION_JSON)
   public UDLaunchParams launchUDparams(
      @PathParam(value = "userGuid") String udLaunchGUID, 
      @PathParam(value = "locationID") String udLaunchLocID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * The ProviderQueryVO is the JSON request body; userGuid "u1" and locationID "L2" produce the
    * path /search/u1/L2, and the token goes in the query string.
    */
   @POST
   @Path("/search/{userGuid}/{locationID}")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   public UDSearchResult search(
      ProviderQueryVO pquery,
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Unlike most methods here, locationID travels as a query parameter and the path names no user;
    * the document list is the JSON body.
    */
   @POST
   @Path("/marc")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   public UDMarcData retrieveMarcRecord(
      UDDocumentListVO documentList,
      @QueryParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Takes the same document-list body as retrieveMarcRecord, but the user and location are in the
    * path instead of the query string.
    */
   @POST
   @Path("/siteMarc/{userGuid}/{locationID}")
   @Produces(MediaType.APPLICATION_JSON)
   @Consumes(MediaType.APPLICATION_JSON)
   public UDSiteMarcInfo retrieveMarcRecordSiteInfo(
      UDDocumentListVO documentList,
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * This is the only method in this contract that accepts and produces XML as well as JSON; the
    * content type is negotiated through the request headers.
    */
   @POST
   @Path("/permissions/{userGuid}/{locationID}")
   @Produces({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
   @Consumes({ MediaType.APPLICATION_JSON, MediaType.APPLICATION_XML })
   public UDPermissions retrievePermissions(
      UDDocumentListVO documentList,
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * No body is sent; the user, location and document are all path segments, and only the token is
    * in the query string.
    */
   @GET
   @Path("/titleDetails/{userGuid}/{locationID}/{documentID}")
   @Produces(MediaType.APPLICATION_JSON)
   public UDTitleDetails retrieveTitleDetails(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "documentID") String documentID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * The credentials go in a JSON POST body rather than the URL, and the result type is the same
    * UDLaunchParams that launchUDparams returns.
    */
   @Path("/user/{locationID}")
   @POST
   @Consumes(MediaType.APPLICATION_JSON)
   @Produces(MediaType.APPLICATION_JSON)
   public UDLaunchParams validateUser(
      LoginCredentialsVO udLoginCreds,
      @PathParam(value = "locationID") String locationID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * A PUT with no request body; the hold is identified entirely by the user, location and
    * document segments in the path.
    */
   @Path("/addHold/{userGuid}/{locationID}/{documentID}")
   @PUT
   @Produces(MediaType.APPLICATION_JSON)
   public UDHoldResult addHold(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "documentID") String documentID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * The DELETE counterpart of addHold, with the same path shape, parameters and UDHoldResult
    * result.
    */
   @Path("/removeHold/{userGuid}/{locationID}/{documentID}")
   @DELETE
   @Produces(MediaType.APPLICATION_JSON)
   public UDHoldResult removeHold(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "documentID") String documentID,
      @QueryParam(value = "token") String token
   ) throws UniversalDiscoveryServiceException;
   /**
    * Produces text/plain, so the result is the raw response body as a String rather than a mapped
    * object.
    */
   @Path("/openURL/{userGuid}/{locationID}/{documentID}")
   @GET
   @Produces(MediaType.TEXT_PLAIN)
   public String getOpenURL(
      @PathParam(value = "userGuid") String userGuid,
      @PathParam(value = "locationID") String locationID,
      @PathParam(value = "documentID") String documentID,
      @QueryParam(value = "token") String token
   )
   throws UniversalDiscoveryServiceException;
}
