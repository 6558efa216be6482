/*
 * Declares a JAX-RS resource under /ils for library data: sites, patron accounts, checkouts,
 * holds, fines, authority, bib and copy records, and admin calls. Every endpoint returns a
 * DataConnectorResult as XML, GZIP-compressed through RESTEasy's annotation. All but two bind a
 * {token} path segment as the first argument, and patron calls add an accountToken. Auth, bib and
 * copy records each get the same set of calls: the highest id, all ids, ids in a range, and ids
 * changed since a date. These sit beside a POST that fetches full records for a list of ids.
 */
package com.lanvalix.fsc.destiny.bcconnector.interfaces;

import com.lanvalix.fsc.destiny.bcconnector.data.DataConnectorResult;
import com.lanvalix.fsc.destiny.bcconnector.enums.EmailType;

import java.util.Date;

import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

@Path("/ils")
public interface DataConnectorInterface {
    
    /**
     * Header names share a bc- prefix. Interface fields are implicitly public static final, so
     * these explicit modifiers and their absence on the constants below make no difference.
     */
    public static final String HEADER_SIG = "bc-sig";
    public static final String HEADER_DATETIME = "bc-datetime";
    public static final String HEADER_INSTANCE = "bc-instance";
    public static final String HEADERS_RESPONSE = "bc-responseHeaders";
    public static final String HEADERS_REQUEST = "bc-requestHeaders";

    /**
     * Most of these strings equal the name of a method declared in this interface.
     * setConfiguration and setParticipants have no matching constant.
     */
    String METHOD_GET_SITES = "getLibrarySites";

    String METHOD_PATRON_BY_BC = "getPatronAccountByBarcode";
    String METHOD_PATRON_BY_ID = "getPatronAccountById";
    String METHOD_PATRON_CANCEL_HOLDS = "cancelHolds";
    String METHOD_PATRON_PLACE_TITLE_HOLD = "placeTitleHold";
    String METHOD_PATRON_GET_HASH = "getPatronHash";
    String METHOD_PATRON_GET_MESSAGES = "setPatronMessages";
    String METHOD_PATRON_GET_SAVEDBIBS = "getSavedBibs";
    String METHOD_PATRON_GET_CHECKOUTS = "getCheckouts";
    String METHOD_PATRON_GET_EXPIRED_HOLDS = "getExpiredHolds";
    String METHOD_PATRON_GET_FINES = "getFines";
    String METHOD_PATRON_GET_HOLDS = "getHolds";
    String METHOD_PATRON_GET_RETURNED_ITEMS = "getReturnedItems";
    String METHOD_PATRON_RENEW_ITEMS = "renewItems";
    String METHOD_PATRON_SET_EMAIL = "setPatronEmail";
    String METHOD_PATRON_SET_HOLDS_EXPIRATION = "setHoldsExpiration";
    String METHOD_PATRON_SET_PASSWORD = "setPatronPassword";

    String METHOD_AUTH_GET = "getAuths";
    String METHOD_AUTH_GET_IDMAX = "getAuthIdMax";
    String METHOD_AUTH_GET_IDS = "getAuthIds";
    String METHOD_AUTH_GET_IDS_BY_RANGE = "getAuthIdsByRange";
    String METHOD_AUTH_GET_IDS_UPDATED = "getAuthIdsUpdated";

    String METHOD_BIB_GET = "getBibs";
    String METHOD_BIB_GET_IDMAX = "getBibIdMax";
    String METHOD_BIB_GET_IDS = "getBibIds";
    String METHOD_BIB_GET_IDS_BY_RANGE = "getBibIdsByRange";
    String METHOD_BIB_GET_IDS_UPDATED = "getBibIdsUpdated";

    String METHOD_COPY_GET = "getCopies";
    String METHOD_COPY_GET_IDMAX = "getCopyIdMax";
    String METHOD_COPY_GET_IDS = "getCopyIds";
    String METHOD_COPY_GET_IDS_BY_RANGE = "getCopyIdsByRange";
    String METHOD_COPY_GET_IDS_UPDATED = "getCopyIdsUpdated";
    String METHOD_COPY_GET_BY_BIBID = "getCopiesByBibId";
    String METHOD_COPY_GET_BY_BIBIDS = "getCopiesByBibIds";
    String METHOD_COPY_GET_BY_BIB_RANGE = "getCopiesByBibIdRange";
    String METHOD_UPDATE_PARTICIPANTS = "updateParticipants";
    
    /**
     * These are plain int codes. setPatronEmail takes an EmailType enum, so no parameter declared
     * here binds these values.
     */
    int EMAIL_PRIMARY = 1;
    int EMAIL_SECONDARY = 2;
    
    /**
     * Needs only the token and carries no query or form data.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/libraries")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getLibrarySites(@PathParam("token") String token);
    
    /**
     * wantDetail is a primitive boolean, so a request that omits the query parameter binds it as
     * false rather than failing.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/patron/barcode/{barcode}")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getPatronAccountByBarcode(@PathParam("token") String token, @PathParam("barcode") String barcode, @QueryParam("wantDetail") boolean wantDetail);
    
    /**
     * Unlike the barcode lookup, the id comes from a query parameter rather than a path segment. A
     * request without it binds null, since the type is String.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/patron/id")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getPatronAccountById(@PathParam("token") String token, @QueryParam("id") String id, @QueryParam("wantDetail") boolean wantDetail);
    
    /**
     * {data} is a single path segment, which by the JAX-RS default matches no slash. A value
     * containing '/' therefore does not reach this method unless the client encodes it.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/patron/hash/{data}")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getPatronHash(@PathParam("token") String token, @PathParam("data") String data);
    
    /**
     * No token argument is bound even though the path has a {token} segment. Identity comes from
     * the context and accountToken form fields, and emailType is converted from its form string
     * into the enum.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/patron/email")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult setPatronEmail(@FormParam("context") String context, @FormParam("accountToken") String accountToken, @FormParam("email") String email, @FormParam("emailType") EmailType emailType);
    
    /**
     * Patron reads share one shape: the token is in the path and accountToken is a query
     * parameter, so they can be sent as plain GETs.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/patron/messages")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getPatronMessages(@PathParam("token") String token, @QueryParam("accountToken") String accountToken);
    
    /**
     * Uses the same form-field pattern as setPatronEmail, with context and accountToken in the
     * POST body and no bound path token. This keeps the username and password out of the URL.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/patron/password")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult setPatronPassword(@FormParam("context") String context, @FormParam("accountToken") String accountToken, @FormParam("username") String username, @FormParam("password") String password);
    
    /**
     * A GET with the token in the path and the patron's accountToken as a query parameter.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/bib/saved")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getSavedBibs(@PathParam("token") String token, @QueryParam("accountToken") String accountToken);
    
    /**
     * The checked-out items live under /items; renewals and returns are sub-paths of it.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/items")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCheckouts(@PathParam("token") String token, @QueryParam("accountToken") String accountToken);
    
    /**
     * itemIds arrives as a form field mapped to an int array, so several items can be renewed in
     * one request.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/items/renew")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult renewItems(@PathParam("token") String token, @FormParam("accountToken") String accountToken, @FormParam("itemIds") int[] itemIds);
    
    /**
     * Same shape as getCheckouts, on the /items/returns sub-path.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/items/returns")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getReturnedItems(@PathParam("token") String token, @QueryParam("accountToken") String accountToken);
    
    /**
     * A GET with the token in the path and accountToken as a query parameter, like the other
     * patron reads.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/fines")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getFines(@PathParam("token") String token, @QueryParam("accountToken") String accountToken);
    
    /**
     * Lists holds. cancelHolds and setHoldsExpiration take ids in the same holdIds form field.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/holds")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getHolds(@PathParam("token") String token, @QueryParam("accountToken") String accountToken);
    
    /**
     * A POST with holdIds as an int array form field, so several holds can be cancelled in one
     * request.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/holds/cancel")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult cancelHolds(@PathParam("token") String token, @FormParam("accountToken") String accountToken, @FormParam("holdIds") int[] holdIds);
    
    /**
     * The form field is spelled bibid in lowercase while the Java parameter is bibId. Clients must
     * send the lowercase name.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/holds/place")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult placeTitleHold(@PathParam("token") String token, @FormParam("accountToken") String accountToken, @FormParam("bibid") int bibId);
    
    /**
     * The expires form value is converted to java.util.Date and applies to every id in holdIds.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/holds/expiration")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult setHoldsExpiration(@PathParam("token") String token, @FormParam("accountToken") String accountToken, @FormParam("holdIds") int[] holdIds, @FormParam("expires") Date expires);
    
    // -- Auth related data things
    
    @GZIP 
    @GET
    @Path("/bc/{token}/authIdMax")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getAuthIdMax(@PathParam("token") String token);
    
    /**
     * Returns all authority ids. The range and updated-since variants below narrow the set.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/authIds")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getAuthIds(@PathParam("token") String token);
    
    /**
     * start and end are primitive ints, so an omitted bound binds as 0. For example, a request
     * with only start=500 passes end=0.
     */
    @GZIP  
    @GET
    @Path("/bc/{token}/authIdsByRange")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getAuthIdsByRange(@PathParam("token") String token, @QueryParam("start") int start, @QueryParam("end") int end);
    
    /**
     * since is a query parameter converted to java.util.Date; it selects ids changed after that
     * point.
     */
    @GZIP
    @GET
    @Path("/bc/{token}/authIdsUpdated")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getAuthIdsUpdated(@PathParam("token") String token, @QueryParam("since") Date since);
    
    /**
     * Uses POST so the id list travels in the form body rather than the URL, which lets large
     * batches be fetched in one request.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/auths")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getAuths(@PathParam("token") String token, @FormParam("ids") int[] ids);    
    
    // -- Bib related data things
    
    @GZIP 
    @GET
    @Path("/bc/{token}/bibIdMax")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getBibIdMax(@PathParam("token") String token);
    
    /**
     * Mirrors getAuthIds for bib records.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/bibIds")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getBibIds(@PathParam("token") String token);
    
    /**
     * As with authorities, a missing start or end binds as 0.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/bibIdsByRange")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getBibIdsByRange(@PathParam("token") String token, @QueryParam("start") int start, @QueryParam("end") int end);
    
    /**
     * Bib counterpart of getAuthIdsUpdated, taking the same since query parameter.
     */
    @GZIP
    @GET
    @Path("/bc/{token}/bibIdsUpdated")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getBibIdsUpdated(@PathParam("token") String token, @QueryParam("since") Date since);

    /**
     * A POST so that a long ids list stays in the form body.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/bibs")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getBibs(@PathParam("token") String token, @FormParam("ids") int[] ids);
    
    // -- Copy related data things
    
    @GZIP 
    @GET
    @Path("/bc/{token}/copyIdMax")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopyIdMax(@PathParam("token") String token);
    
    /**
     * Mirrors the auth and bib id listings for copy records.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/copyIds")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopyIds(@PathParam("token") String token);
    
    /**
     * Missing range bounds bind as 0, as in the other ByRange calls.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/copyIdsByRange")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopyIdsByRange(@PathParam("token") String token, @QueryParam("start") int start, @QueryParam("end") int end);
    
    /**
     * Copy counterpart of the updated-since calls above.
     */
    @GZIP
    @GET
    @Path("/bc/{token}/copyIdsUpdated")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopyIdsUpdated(@PathParam("token") String token, @QueryParam("since") Date since);

    /**
     * Fetches full copy records by copy id. The three calls that follow select copies by their bib
     * id instead.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/copies")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopies(@PathParam("token") String token, @FormParam("ids") int[] ids);
    
    /**
     * Takes one bib id from the lowercase bibid query parameter and returns that bib's copies.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/copiesByBibId")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopiesByBibId(@PathParam("token") String token, @QueryParam("bibid") int bibId);
    
    /**
     * The range is over bib ids, not copy ids, so it selects the copies of every bib whose id
     * falls between start and end.
     */
    @GZIP 
    @GET
    @Path("/bc/{token}/copiesByBibRange")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopiesByBibIdRange(@PathParam("token") String token, @QueryParam("start") int start, @QueryParam("end") int end);

    /**
     * The POST form of the per-bib lookup, reading several ids from the bibids field.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/copiesByBibIds")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult getCopiesByBibIds(@PathParam("token") String token, @FormParam("bibids") int[] bibIds);

    // -- Util

    @GZIP 
    @POST
    @Path("/bc/{token}/admin/config")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult setConfiguration(@PathParam("token") String token, @FormParam("config") String config);
    
    /**
     * participants is sent as one string form field, and this method does not parse it.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/admin/participants")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult setParticipants(@PathParam("token") String token, @FormParam("participants") String participants);
    
    /**
     * A POST whose only input is the path token, so it carries no form fields.
     */
    @GZIP 
    @POST
    @Path("/bc/{token}/admin/update")
    @Produces(MediaType.APPLICATION_XML)
    DataConnectorResult updateParticipants(@PathParam("token") String token);
    
}
