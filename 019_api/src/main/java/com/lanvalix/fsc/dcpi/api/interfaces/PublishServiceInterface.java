/*
 * Declares the client view of a publishing web service mounted under "/publish", through which
 * callers create, read, update and delete members, member collections, meta records and
 * attachments, and manage subscriber tags and collection subscriptions. The class-level @Secured
 * names the "accessControlGUID" header as the caller identity and lists the allowed SSL modes, and
 * most methods receive that header as their first parameter, named serialNumber. Only register
 * declares its own @Secured and is identified by a different header. Request and response entities
 * are XML value objects, and create calls return their result as a plain-text string.
 */
package com.lanvalix.fsc.dcpi.api.interfaces;

import com.lanvalix.fsc.dcpi.api.DCPIException;
import com.lanvalix.fsc.dcpi.api.DCPIObjectNotFoundException;
import com.lanvalix.fsc.dcpi.api.DCPISecurityException;
import com.lanvalix.fsc.dcpi.api.PublishImpl;
import com.lanvalix.fsc.dcpi.api.data.AccessControlClientVO;
import com.lanvalix.fsc.dcpi.api.data.DeletedCollectionsAndRecordsClientVO;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVO;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectReferenceType;
import com.lanvalix.fsc.dcpi.api.data.MemberClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionSubscriptionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagsClientVO;
import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fsc.ws.client.Secured;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.File;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Expose the ability to configure a publisher to the built in functionality.
 */

@ClientPath("/publish")
@Secured(
        identity = "accessControlGUID",
        restrictSSL = {SSLMode.EASY, SSLMode.AUTH, SSLMode.STRICT})
public interface PublishServiceInterface {

    // Interface fields are implicitly public static final, so this String is a compile-time
    // constant: classes that reference it get the value inlined when they are compiled, and
    // changing it means recompiling them.
    String REGISTER_PUBLIC_KEY = "AJ1cJ73edCKvjHvg3FG7v9635SFYUbIxpm3CCmQRl4r4DxskimCjsoO9uAFWOkZrmbj4W3qNOO1kmQlqbVqyi-jIHFQqpc9L1FpBdbSusXppvEmIbi6HrHCGUSfs_Gr2eb-tOav6hZ7hEN-2qR3T1zW1GmFovlukZ7x8al29Wi9r*AQAB";

    // The method-level @Secured replaces the class-level identity with the "secure_sf" header.
    // Register is therefore identified by that header rather than accessControlGUID, and the value
    // arrives in the parameter named testName.
    @POST
    @Consumes("application/xml")
    @Produces("text/plain")
    @Secured(
            identity = "secure_sf",
            restrictSSL = { SSLMode.EASY, SSLMode.AUTH, SSLMode.STRICT })
    @Path("register")
    String register(
            @HeaderParam("secure_sf") String testName,
            AccessControlClientVO accessClientVO)
            throws DCPIException;

    // Fetches one member by the GUID in the path. The response is XML and may be gzip-compressed,
    // and a lookup that finds nothing can end in DCPIObjectNotFoundException.
    @GET
    @Produces("application/xml")
    @Path("member/{memberGUID}")
    @GZIP
    MemberClientVO retrieveMember(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("memberGUID") String memberGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // The literal segment "byName" does not collide with "member/{memberGUID}". JAX-RS ranks
    // templates with more literal characters first, so GET member/byName?memberName=x reaches this
    // method rather than retrieveMember with memberGUID "byName".
    @GET
    @Produces("application/xml")
    @Path("member/byName")
    @GZIP
    MemberClientVO retrieveMemberByName(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberName") String name)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Creates a member from the XML body and returns a plain-text string. Unlike the retrieve
    // calls it declares only DCPIException.
    @POST
    @Consumes("application/xml")
    @Produces("text/plain")
    @Path("member")
    String createMember(
            @HeaderParam("accessControlGUID") String serialNumber,
            MemberClientVO memberClientVO)
            throws DCPIException;

    // Shares the "member" path with createMember, and only the HTTP verb (PUT rather than POST)
    // selects this method. Nothing is returned, so no @Produces is given.
    @PUT
    @Consumes("application/xml")
    @Path("member")
    void updateMember(
            @HeaderParam("accessControlGUID") String serialNumber,
            MemberClientVO memberClientVO)
            throws DCPIException;

    // deleteCascade is a primitive boolean query parameter. If a request omits it, JAX-RS supplies
    // false, so a plain DELETE member/{guid} is a non-cascading delete.
    @DELETE
    @Path("member/{memberGUID}")
    void deleteMember(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("memberGUID") String memberGUID,
            @QueryParam("deleteCascade") boolean deleteCascade)
            throws DCPIException;

    // Creates a collection from the XML body at "collection" and returns the plain-text result.
    // updateMemberCollection uses the same path with PUT.
    @POST
    @Consumes("application/xml")
    @Produces("text/plain")
    @Path("collection")
    String createMemberCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            MemberCollectionClientVO memberCollectionClientVO)
            throws DCPIException;

    // Both flags are primitive booleans that default to false when omitted. For example,
    // ?deleteCascade=true alone leaves deleteOrphanedRecords false.
    @DELETE
    @Path("collection/{memberCollectionGUID}")
    void deleteMemberCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("memberCollectionGUID") String memberCollectionGUID,
            @QueryParam("deleteCascade") boolean deleteCascade,
            @QueryParam("deleteOrphanedRecords") boolean deleteOrphanedRecords)
            throws DCPIException;

    // Fetches a collection by the GUID in the path, with a possibly gzip-compressed XML response
    // and a not-found exception for unknown GUIDs.
    @GET
    @Produces("application/xml")
    @Path("collection/{memberCollectionGUID}")
    @GZIP
    MemberCollectionClientVO retrieveMemberCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("memberCollectionGUID") String memberCollectionGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Name lookup uses its own path "collectionbyname" rather than a segment under "collection/".
    // It takes both the member GUID and the collection name as query parameters.
    @GET
    @Produces("application/xml")
    @Path("collectionbyname")
    @GZIP
    MemberCollectionClientVO retrieveMemberCollectionByName(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            @QueryParam("collectionName") String collectionName)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Creates a meta record from the XML body at "record". removeDuplicateTagValues comes from the
    // query string and is false when absent.
    @POST
    @Consumes("application/xml")
    @Produces("text/plain")
    @Path("record")
    String createMetaRecord(
            @HeaderParam("accessControlGUID") String serialNumber,
            MetaRecordClientVO metaRecordClientVO,
            @QueryParam("removeDuplicateTagValues") boolean removeDuplicateTagValues)
            throws DCPIException;

    // Fetches a meta record by the GUID in the path. It can end in DCPIObjectNotFoundException
    // when no record matches.
    @GET
    @Produces("application/xml")
    @Path("record/{metaRecordGUID}")
    @GZIP
    MetaRecordClientVO retrieveMetaRecord(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("metaRecordGUID") String metaRecordGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Deletes the record named in the path. This is the same path template retrieveMetaRecord
    // uses, told apart by the DELETE verb, and it can also end in DCPIObjectNotFoundException.
    @DELETE
    @Path("record/{metaRecordGUID}")
    @GZIP
    void deleteMetaRecord(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("metaRecordGUID") String metaRecordGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // The PUT counterpart of createMemberCollection on the same "collection" path. The collection
    // to update is identified from the XML body, since there is no path or query GUID.
    @PUT
    @Consumes("application/xml")
    @Path("collection")
    void updateMemberCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            MemberCollectionClientVO memberCollectionClientVO)
            throws DCPIException;

    // Takes no body: both GUIDs travel as query parameters, and the boolean result is written as
    // plain text.
    @PUT
    @Produces("text/plain")
    @Path("collection/attachrecord")
    boolean attachMetaRecordToMemberCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberCollectionGUID") String memberCollectionGUID,
            @QueryParam("metaRecordGUID") String metaRecordGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Mirrors attachMetaRecordToMemberCollection with the same two query parameters, but on the
    // path "collection/recorddetach".
    @PUT
    @Produces("text/plain")
    @Path("collection/recorddetach")
    boolean detachMetaRecordFromMemberCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberCollectionGUID") String memberCollectionGUID,
            @QueryParam("metaRecordGUID") String metaRecordGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // The raw octet-stream body is bound to the File parameter. The query value for type is
    // converted to the LargeObjectReferenceType enum through its valueOf, so the string must match
    // a constant name exactly, or the request fails before the method runs.
    @POST
    @Consumes("application/octet-stream")
    @Produces("text/plain")
    @Path("attachment")
    @GZIP
    String createAttachment(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("attachToObjectType") LargeObjectReferenceType type,
            @QueryParam("attachToObjectGUID") String attachToObjectGUID,
            @QueryParam("extraInfo") String extraInfo,
            File attachment)
            throws DCPIException;

    // Selects attachments by referenceGUID and extraInfo rather than by the large-object GUID that
    // retrieveAttachment takes in its path.
    @DELETE
    @Path("attachment")
    void deleteAttachmentByOwnerReference(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("referenceGUID") String referenceGUID,
            @QueryParam("extraInfo") String extraInfo)
            throws DCPIException;

    // Returns the attachment's metadata as an XML LargeObjectClientVO, addressed by the
    // large-object GUID in the path.
    @GET
    @Produces("application/xml")
    @Path("attachment/{largeObjectGUID}")
    @GZIP
    LargeObjectClientVO retrieveAttachment(
            @HeaderParam("accessControlGUID") String serialNumber,
            @PathParam("largeObjectGUID") String largeObjectGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Returns the subscriber tags for one record as seen by one member. Both GUIDs are query
    // parameters, and the result is XML.
    @GET
    @Consumes("text/plain")
    @Produces("application/xml")
    @Path("record/subscribertags")
    @GZIP
    TagsClientVO retrieveSubscriberTagsForRecord(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            @QueryParam("metaRecordGUID") String metaRecordGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Combines a member GUID query parameter with a meta record XML body, so the subscriber tags
    // are updated for that member on the record carried in the body.
    @PUT
    @Consumes("application/xml")
    @Path("record/updatesubscribertags")
    void updateSubscriberTagsForMetaRecord(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            MetaRecordClientVO metaRecordClientVO,
            @QueryParam("removeDuplicateTagValues") boolean removeDuplicateTagValues)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Updates are sent to "record/update", not to the "record" path that createMetaRecord uses.
    // The record to change is identified from the XML body.
    @PUT
    @Consumes("application/xml")
    @Path("record/update")
    void updateMetaRecord(
            @HeaderParam("accessControlGUID") String serialNumber,
            MetaRecordClientVO metaRecordClientVO,
            @QueryParam("removeDuplicateTagValues") boolean removeDuplicateTagValues)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Looks up the subscription that links the given member to the given collection and returns it
    // as XML.
    @GET
    @Consumes("text/plain")
    @Produces("application/xml")
    @Path("subscriptions/check")
    @GZIP
    MemberCollectionSubscriptionClientVO checkSubscription(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            @QueryParam("memberCollectionGUID") String memberCollectionGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Reports the outcome as a plain-text boolean for the member and collection given as query
    // parameters.
    @GET
    @Consumes("text/plain")
    @Produces("text/plain")
    @Path("collection/unsubscribe")
    boolean unSubscribeCollection(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            @QueryParam("memberCollectionGUID") String memberCollectionGUID)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // The return type is a nested class of PublishImpl, so this interface compiles only alongside
    // that class. The subscription to configure arrives as an XML body.
    @PUT
    @Consumes("application/xml")
    @Produces("text/plain")
    @Path("subscriptions/update")
    @GZIP
    PublishImpl.ConfigureSubscriptionResult configureSubscription(
            @HeaderParam("accessControlGUID") String serialNumber,
            MemberCollectionSubscriptionClientVO memberCollectionSubscriptionClientVO)
            throws DCPIObjectNotFoundException, DCPIException, DCPISecurityException;

    // Needs only the access-control header and returns the tag type list as XML. It declares no
    // not-found case.
    @GET
    @Consumes("text/plain")
    @Produces("application/xml")
    @Path("tagtypes/retrieve")
    @GZIP
    TagTypesClientVO retrieveTagTypes(
            @HeaderParam("accessControlGUID") String serialNumber)
            throws DCPIException, DCPISecurityException;

    /** Return a URL string to configuration for the larger member record (using the guid or the combination of customer numbers in that order...
     * call will fail if user does not have required permission.
     *
     * @param serialNumber
     * @param memberGUID
     * @param districtCustomerNumber
     * @param siteCustomerNumber
     * @return
     * @throws DCPIException
     * @throws DCPISecurityException
     */
    @GET
    @Consumes("text/plain")
    @Produces("text/plain")
    @Path("config/guiLink")
    String getConfigurationGUILink(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            @QueryParam("districtCustomerNumber") String districtCustomerNumber,
            @QueryParam("siteCustomerNumber") String siteCustomerNumber
    ) throws DCPIException, DCPISecurityException;

    /** Return date on the DCPI server (given in milliseconds) so that different DCPI providers can compare their "last updates" to the DCPI server's time... there may be one time used.
     *
     * @param serialNumber
     * @return
     * @throws DCPIException
     */
    @GET
    @Consumes("text/plain")
    @Produces("text/plain")
    @Path("system/time")
    Long getSystemTime(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID
    ) throws DCPIException;

    /** Delete any records and collections which have been scheduled for deletion AND have a modification timestamp before the given time. */
    @GET
    @Consumes("text/plain")
    @Produces("application/xml")
    @Path("record/deletebytimeandmember")
    DeletedCollectionsAndRecordsClientVO deleteMetaRecordsAndCollectionsByUpdateTime(
            @HeaderParam("accessControlGUID") String serialNumber,
            @QueryParam("memberGUID") String memberGUID,
            @QueryParam("removeAllBeforeThisTime") Long timeInMillis
    ) throws DCPIException, DCPISecurityException;

}
