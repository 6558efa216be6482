/*
 * Declares the JAX-RS client contract for circulation policy administration: patron types, circ
 * types, policies looked up by customer, division, title, user or by a circ type and patron type
 * ID pair, and a push call that takes a provider site ID with subscriber and patron type ID
 * arrays. Each method maps to an HTTP GET or POST whose path is appended to the ClientPath base,
 * with arguments sent as path, query or form parameters or as an XML or JSON request body, and
 * results read back as XML or JSON. Every method is marked RequiresGuest.
 */
package com.lanvalix.fsc.dap.client.service.internal.follettshelf;

import com.lanvalix.fsc.dap.client.data.internal.CircPolicyCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.CircPolicyVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeCreateResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypesForFlrIdsRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.CircTypesForKtsIdsRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.DeleteCircTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.DeletePatronTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.DeletePatronTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.GetCircTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.GetPatronTypeResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.KtsIdsToIncludeRequestVO;
import com.lanvalix.fsc.dap.client.data.internal.KtsIdsToIncludeVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronPushResponseCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeCollectionVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeCreateResponseVO;
import com.lanvalix.fsc.dap.client.data.internal.PatronTypeVO;
import com.lanvalix.fsc.dap.client.data.internal.UpdateResponseVO;
import com.lanvalix.fsc.dap.client.security.RequiresGuest;
import com.lanvalix.fsc.ws.client.ClientPath;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.MediaType;

import org.jboss.resteasy.annotations.GZIP;

/**
 * ClientPath sets the base that each method's Path is added to, so getCircType with ID 7 targets
 * /internalonly/circpolicy/circtype/7.
 */
@ClientPath("/internalonly/circpolicy")
public interface CircPolicyManagementServiceInternal {

    /**
     * The VO is sent as the XML or JSON request body; one endpoint serves both create and update,
     * and nothing in this signature says which happens.
     */
    @POST
    @Path("/patrontype")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public PatronTypeCreateResponseVO createOrUpdatePatronType(PatronTypeVO patronTypeVO);

    /**
     * patronTypeID is written into the URL path, so 42 becomes /patrontype/42 rather than a query
     * key.
     */
    @GET
    @Path("/patrontype/{patronTypeID}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public GetPatronTypeResponseVO getPatronType(
            @PathParam("patronTypeID") Long patronTypeID);

    /**
     * Query keys are sent exactly as spelled, and the spelling varies across methods: divisionID
     * here, divisionId in the shelf-default and circ type lookups.
     */
    @GET
    @Path("/patrontype/shareduser")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public PatronTypeVO getSharedPatronTypeVO(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionID") Integer divisionID);    

    /**
     * Same customer and division keys as the shared-user lookup, with userGuid added to narrow the
     * result to one user.
     */
    @GET
    @Path("/patrontype/siteuser")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public PatronTypeVO getPatronTypeBySiteUser(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionID") Integer divisionID,
            @QueryParam("userGuid") String userGuid);

    /**
     * A read that uses POST with form fields rather than GET; GZIP marks the exchange for gzip
     * compression in RESTEasy.
     */
    @POST
    @Path("/patrontypes")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresGuest
    public PatronTypeCollectionVO getPatronTypes(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionID") Integer divisionID);
    
    /**
     * Builds its request from the same two form fields as getPatronTypes but returns a single
     * PatronTypeVO holding the defaults.
     */
    @POST
    @Path("/patrontype/default")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresGuest
    public PatronTypeVO getPatronTypeDefaults(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionID") Integer divisionID);

    /**
     * Deletion takes a request VO in the body and returns a response VO, not a bare status.
     */
    @POST
    @Path("/patrontype/delete")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public DeletePatronTypeResponseVO deletePatronType(DeletePatronTypeVO deletePatronTypeVO);

    @POST
    @Path("/circpolicy/update")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public UpdateResponseVO updateCircPolicy(CircPolicyVO value);

    /**
     * A GET returning the same response type as deletePatronType; the ID goes out as the
     * patronTypeId query key, not as a path segment as in getPatronType.
     */
    @GET
    @Path("/patrontype/deleteconfirm")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public DeletePatronTypeResponseVO confirmPatronTypeDelete(
            @QueryParam("patronTypeId") Long patronTypeId);

    /**
     * description is sent as a query value, so RESTEasy URL-encodes characters such as spaces
     * before the request leaves.
     */
    @GET
    @Path("/patrontype/bydescription")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public PatronTypeVO getPatronTypeByDescription(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionID") Integer divisionID,
            @QueryParam("description") String description);

    /**
     * The shelf-default lookups for patron types and circ types send identical customerNumber and
     * divisionId keys and differ only in path and return type.
     */
    @GET
    @Path("/patrontype/shelfdefault")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public PatronTypeVO getPatronTypeShelfDefault(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionId") Integer divisionId);

    @GET
    @Path("/circtype/shelfdefault")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircTypeVO getCircTypeShelfDefault(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionId") Integer divisionId);

    /**
     * Mirrors createOrUpdatePatronType for circ types: one POST body, one endpoint for both create
     * and update.
     */
    @POST
    @Path("/circtype")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircTypeCreateResponseVO createOrUpdateCircType(CircTypeVO circTypeVO);

    @GET
    @Path("/circtype/{circTypeID}")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public GetCircTypeResponseVO getCircType(@PathParam("circTypeID") Long circTypeID);

    /**
     * This is overloaded with the next method, which differs only in taking a String lanvalixID
     * instead of a Long ktsId. A call that passes a bare null in that position does not compile
     * without a cast. This one resolves to /internalonly/circpolicy/circpolicy.
     */
    @GET
    @Path("/circpolicy")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircPolicyVO getCircPolicy(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionId") Integer divisionId,
            @QueryParam("ktsId") Long ktsId,
            @QueryParam("userGuid") String userGuid);

    /**
     * Goes to the pushPolicies path instead of the circpolicy one, and its Java parameter
     * consumerNumber is sent under the customerNumber query key, the same key the ktsId overload
     * uses.
     */
    @GET
    @Path("/pushPolicies/byLanvalixID")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircPolicyVO getCircPolicy(
            @QueryParam("customerNumber") String consumerNumber,
            @QueryParam("divisionId") Integer divisionId,
            @QueryParam("lanvalixID") String lanvalixID,
            @QueryParam("userGuid") String userGuid);
    
     /**
      * Looks a policy up by the two IDs alone, with no customer or division keys in the query.
      */
     @GET
    @Path("/circpolicy/byid")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircPolicyVO getCircPolicyByID(
             @QueryParam("circTypeId") Long circTypeId,
            @QueryParam("patronTypeId") Long patronTypeId);

    /**
     * Takes one site user ID with no customer or division and returns a collection rather than a
     * single policy.
     */
    @GET
    @Path("/circPolicies/bySiteUserId")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircPolicyCollectionVO getCircPoliciesBySiteUserID(
            @QueryParam("siteUserId") Long siteUserId);

    /**
     * The IDs travel inside the body VO, unlike getCircTypeByKtsId, which puts a single ktsId in
     * the query string.
     */
    @POST
    @Path("/circtypes/byktsids")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircTypeCollectionVO getCircTypesForKtsIDs(CircTypesForKtsIdsRequestVO value);

    /**
     * Body-in, VO-out request whose filter criteria live entirely in KtsIdsToIncludeRequestVO.
     */
    @POST
    @Path("/circtypes/ktsidsToInclude")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public KtsIdsToIncludeVO getKtsIDsToInclude(KtsIdsToIncludeRequestVO value);

    @GET
    @Path("/circtype/byktsid")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircTypeVO getCircTypeByKtsId(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionId") Integer divisionId,
            @QueryParam("ktsId") Long ktsId);

    /**
     * Same customer and division keys as the by-ktsId lookup, with the description as the third
     * query value instead of an ID.
     */
    @GET
    @Path("/circtype/bydescription")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircTypeVO getCircTypeByDescription(
            @QueryParam("customerNumber") String customerNumber,
            @QueryParam("divisionId") Integer divisionId,
            @QueryParam("description") String description);

    /**
     * Same form fields as getPatronTypes, but this method carries no GZIP annotation.
     */
    @POST
    @Path("/circtypes")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public CircTypeCollectionVO getCircTypes(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionID") Integer divisionID);
    
    /**
     * Unlike getCircTypes just above, this defaults lookup does carry GZIP.
     */
    @POST
    @Path("/circtype/default")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresGuest
    public CircTypeVO getCircTypeDefaults(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionID") Integer divisionID);
   
    /**
     * Overloaded by the updateShelfTitleCircType below, which takes a String third argument and
     * posts to a different path; the call is chosen by that argument's type, so a Long ktsId lands
     * here.
     */
    @POST
    @Path("/circtype/updateshelftitle")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresGuest
    public UpdateResponseVO updateShelfTitleCircType(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionId") Integer divisionId,
            @FormParam("ktsId") Long ktsId,
            @FormParam("circTypeId") Long circTypeId);
   
    /**
     * Same form fields as the per-title update minus ktsId, so no single title is named in the
     * request.
     */
    @POST
    @Path("/circtype/updatelibraryshelf")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresGuest
    public UpdateResponseVO updateLibraryShelfCircType(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionId") Integer divisionId,
            @FormParam("circTypeId") Long circTypeId);

   
    /**
     * Same body-in, response-out shape as deletePatronType, applied to circ types.
     */
    @POST
    @Path("/circtype/delete")
    @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public DeleteCircTypeResponseVO deleteCircType(DeleteCircTypeVO deleteCircTypeVO);

    /**
     * Long arrays as form parameters go out as one repeated field per element, so
     * subscriberSiteIDs {3, 5} becomes subscriberSiteIDs=3&subscriberSiteIDs=5.
     */
    @POST
    @Path("/pushPolicies")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @RequiresGuest
    public PatronPushResponseCollectionVO pushPolicies(
            @FormParam("providerSiteID") Long providerSiteID,
            @FormParam("subscriberSiteIDs") Long[] subscriberSiteIDs,
            @FormParam("patronTypeIDsToPush") Long[] patronTypeIDsToPush);

   /**
    * The Java parameter is lanvalixId, but the form field sent is flrId.
    */
   @POST
    @Path("/circtype/updateshelftitleresource")
    @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
    @GZIP
    @RequiresGuest
    public UpdateResponseVO updateShelfTitleCircType(
            @FormParam("customerNumber") String customerNumber,
            @FormParam("divisionId") Integer divisionId,
            @FormParam("flrId") String lanvalixId,
            @FormParam("circTypeId") Long circTypeId);

         /**
          * String-ID counterpart of getCircTypesForKtsIDs, with the IDs carried in the request
          * body VO.
          */
         @POST
     @Path("/circtypes/byflrids")
     @Consumes({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
     @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
     @RequiresGuest
     public CircTypeCollectionVO getCircTypesForFlrIDs(CircTypesForFlrIdsRequestVO circTypesForFlrIdsRequestVO);

     /**
      * Uses flrCustomerNumber as its query key where the other lookups send customerNumber.
      */
     @GET
     @Path("/circPolicies/forshareduser")
     @Produces({MediaType.APPLICATION_XML, MediaType.APPLICATION_JSON})
     @RequiresGuest
     public CircPolicyCollectionVO getCircPoliciesForSharedUser(
             @QueryParam("flrCustomerNumber") String flrCustomerNumber,
             @QueryParam("divisionID")Integer divisionID);

}
