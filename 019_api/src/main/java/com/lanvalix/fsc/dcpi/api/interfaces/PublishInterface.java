/*
 * Declares the publishing service contract: registering access control, then creating, reading,
 * updating and deleting members, meta records, member collections, attachments, subscriber tags
 * and subscriptions. Apart from register, every method takes an access control GUID and a private
 * key as its first two arguments, and most address stored objects by GUID strings, with the data
 * itself carried in the client VO types from the data package. Each method carries the same
 * JavadocLocation base path, and the parameters of every method but register carry TestInterface
 * labels, with every boolean flag marked as a checkbox input. Several methods declare
 * DCPIObjectNotFoundException and DCPISecurityException alongside DCPIException, while others
 * declare only DCPIException.
 */
package com.lanvalix.fsc.dcpi.api.interfaces;

import com.lanvalix.fsc.dcpi.api.DCPIException;
import com.lanvalix.fsc.dcpi.api.DCPIObjectNotFoundException;
import com.lanvalix.fsc.dcpi.api.DCPISecurityException;
import com.lanvalix.fsc.dcpi.api.PublishImpl;
import com.lanvalix.fsc.dcpi.api.data.AccessControlClientVO;
import com.lanvalix.fsc.dcpi.api.data.DeletedCollectionsAndRecordsClientVO;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionSubscriptionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagsClientVO;
import com.lanvalix.fsc.ws.servlet.JavadocLocation;
import com.lanvalix.fsc.ws.servlet.TestInterface;
import com.lanvalix.fsc.ws.servlet.impl.InputType;

import java.io.File;

/**
 * The interface holds no session state: the access control GUID and private key pair travel as
 * arguments on each call rather than being set once.
 */
public interface PublishInterface {

    // Publishing Access Control
    public static final String REGISTER_ACCESS_ID = "***AC***";
    /**
     * Paired by name with REGISTER_ACCESS_ID above. As a static final String initialised from a
     * literal it is a compile-time constant, inlined into the classes that reference it, so
     * changing it means recompiling those callers.
     */
    public static final String REGISTER_PRIVATE_KEY = "REGISTER_PRIVATE_KEY_PLACEHOLDER";

    /**
     * The only method without the GUID and key arguments and without TestInterface labels; it
     * takes an AccessControlClientVO, returns one, and declares only DCPIException.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    AccessControlClientVO register(AccessControlClientVO accessControl) throws DCPIException;

    /**
     * Takes the whole MemberClientVO and returns a String. Later member calls take a Member GUID
     * string instead, except updateMember, which takes the VO again.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    String createMember(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                        @TestInterface(name = "Private Key") String privateKey,
                        @TestInterface(name = "Member") MemberClientVO member) throws DCPIException;

    /**
     * Returns nothing and declares only DCPIException, so any failure it declares reaches the
     * caller as that exception rather than as a return value.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void updateMember(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                      @TestInterface(name = "Private Key") String privateKey,
                      @TestInterface(name = "Member") MemberClientVO member) throws DCPIException;

    /**
     * The Cascade Delete checkbox is the cascadeDelete parameter; labels are attached per
     * parameter, so keep each label on the parameter it describes when reordering.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void deleteMember(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                      @TestInterface(name = "Private Key") String privateKey,
                      @TestInterface(name = "Member GUID") String memberGuid,
                      @TestInterface(name = "Cascade Delete", inputType = InputType.CHECKBOX) boolean cascadeDelete) throws DCPIException;

    /**
     * Lookup by GUID. Unlike the create, update and delete member calls, it also declares
     * DCPIObjectNotFoundException and DCPISecurityException, so callers must handle those types as
     * well.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    MemberClientVO retrieveMember(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                  @TestInterface(name = "Private Key") String privateKey,
                                  @TestInterface(name = "Member GUID") String memberGuid) throws DCPIObjectNotFoundException,
                                                                                         DCPIException,
                                                                                         DCPISecurityException;

    /**
     * Same return type and exceptions as retrieveMember, but the third argument is the member's
     * name rather than its GUID.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    MemberClientVO retrieveMemberByName(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                        @TestInterface(name = "Private Key") String privateKey,
                                        @TestInterface(name = "Member Name") String memberName) throws DCPIObjectNotFoundException,
                                                                                               DCPIException,
                                                                                               DCPISecurityException;

    /**
     * removeDuplicateTagValues is a plain boolean shown as a checkbox. The same flag appears on
     * updateMetaRecord and updateSubscriberTagsForMetaRecord, so a change to it touches all three
     * signatures.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    String createMetaRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                            @TestInterface(name = "Private Key") String privateKey,
                            @TestInterface(name = "Record") MetaRecordClientVO record,
                            @TestInterface(name = "removeDuplicateTagValues", inputType = InputType.CHECKBOX) boolean removeDuplicateTagValues) throws DCPIException;

    /**
     * Returns the MetaRecordClientVO for a GUID and declares the not-found and security exceptions
     * in addition to DCPIException.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    MetaRecordClientVO retrieveMetaRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                          @TestInterface(name = "Private Key") String privateKey,
                                          @TestInterface(name = "MetaRecord GUID") String metaRecordGuid) throws DCPIObjectNotFoundException,
                                                                                                         DCPIException,
                                                                                                         DCPISecurityException;

    /**
     * Takes the record VO itself rather than a GUID, together with the duplicate tag flag, and
     * declares only DCPIException.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void updateMetaRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                          @TestInterface(name = "Private Key") String privateKey,
                          @TestInterface(name = "Record") MetaRecordClientVO record,
                          @TestInterface(name = "removeDuplicateTagValues", inputType = InputType.CHECKBOX) boolean removeDuplicateTagValues) throws DCPIException;

    /**
     * Unlike deleteMember and deleteMemberCollection, this delete takes no boolean options and
     * declares the not-found and security exceptions.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void deleteMetaRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                          @TestInterface(name = "Private Key") String privateKey,
                          @TestInterface(name = "Meta Record GUID") String metaRecordGuid) throws DCPIObjectNotFoundException,
                                                                                          DCPIException,
                                                                                          DCPISecurityException;

    /**
     * Takes a MemberCollectionClientVO and returns a String; unlike the meta record create, it has
     * no removeDuplicateTagValues flag.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    String createMemberCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                  @TestInterface(name = "Private Key") String privateKey,
                                  @TestInterface(name = "Collection") MemberCollectionClientVO memberCollection) throws DCPIException;

    /**
     * The parameter named deleteAttachments carries the Cascade Delete label, and
     * deleteOrphanedRecords carries the Delete Orphaned Records label. The two booleans are
     * independent, so callers can pass any of four combinations.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void deleteMemberCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                @TestInterface(name = "Private Key") String privateKey,
                                @TestInterface(name = "Member Collection GUID") String memberCollectionGuid,
                                @TestInterface(name = "Cascade Delete", inputType = InputType.CHECKBOX) boolean deleteAttachments,
                                @TestInterface(name = "Delete Orphaned Records", inputType = InputType.CHECKBOX) boolean deleteOrphanedRecords) throws DCPIException;

    /**
     * Unlike retrieveMemberCollection, the lookup by name also takes a Member GUID, so the
     * collection name is always given together with a member.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    MemberCollectionClientVO retrieveMemberCollectionByName(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                                            @TestInterface(name = "Private Key") String privateKey,
                                                            @TestInterface(name = "Member GUID") String memberGuid,
                                                            @TestInterface(name = "Collection Name") String memberCollectionName) throws DCPIObjectNotFoundException,
                                                                                                                                 DCPIException,
                                                                                                                                 DCPISecurityException;

    /**
     * Looks a collection up by its GUID alone and declares the not-found and security exceptions.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    MemberCollectionClientVO retrieveMemberCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                                      @TestInterface(name = "Private Key") String privateKey,
                                                      @TestInterface(name = "Collection GUID") String memberCollectionGuid) throws DCPIObjectNotFoundException,
                                                                                                                            DCPIException,
                                                                                                                            DCPISecurityException;

    /**
     * The VO parameter is named record, although its type is MemberCollectionClientVO. Unlike
     * updateMember and updateMetaRecord, this update declares the not-found and security
     * exceptions.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void updateMemberCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                @TestInterface(name = "Private Key") String privateKey,
                                @TestInterface(name = "Collection") MemberCollectionClientVO record) throws DCPIObjectNotFoundException,
                                                                                                    DCPIException,
                                                                                                    DCPISecurityException;

    /**
     * Takes the collection GUID before the record GUID, in the same order as detach, and reports
     * the outcome as a boolean.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    boolean attachMetaRecordToMemberCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                               @TestInterface(name = "Private Key") String privateKey,
                                               @TestInterface(name = "Member Collection GUID") String memberCollectionGuid,
                                               @TestInterface(name = "Meta Record GUID") String metaRecordGuid) throws DCPIObjectNotFoundException,
                                                                                                                DCPIException,
                                                                                                                DCPISecurityException;

    /**
     * Mirrors the attach call: same argument order, same declared exceptions and also a boolean
     * result.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    boolean detachMetaRecordFromMemberCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                                 @TestInterface(name = "Private Key") String privateKey,
                                                 @TestInterface(name = "Member Collection GUID") String memberCollectionGuid,
                                                 @TestInterface(name = "Meta Record GUID") String metaRecordGuid) throws DCPIObjectNotFoundException,
                                                                                                                  DCPIException,
                                                                                                                  DCPISecurityException;

    /**
     * Requires both a Member GUID and a Meta Record GUID and returns a TagsClientVO.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    TagsClientVO retrieveSubscriberTagsForRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                                 @TestInterface(name = "Private Key") String privateKey,
                                                 @TestInterface(name = "Member GUID") String memberGuid,
                                                 @TestInterface(name = "Meta Record GUID") String metaRecordGuid) throws DCPIObjectNotFoundException,
                                                                                                                  DCPIException,
                                                                                                                  DCPISecurityException;

    /**
     * The read counterpart takes a record GUID, while this write takes a full MetaRecordClientVO
     * along with the Member GUID and the duplicate tag flag.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void updateSubscriberTagsForMetaRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                           @TestInterface(name = "Private Key") String privateKey,
                                           @TestInterface(name = "Member GUID") String memberGuid,
                                           @TestInterface(name = "MetaRecord VO") MetaRecordClientVO metaRecord,
                                           @TestInterface(name = "removeDuplicateTagValues", inputType = InputType.CHECKBOX) boolean removeDuplicateTagValues) throws DCPIObjectNotFoundException,
                                                                                                                                                                                    DCPIException,
                                                                                                                                                                                    DCPISecurityException;

    /**
     * Takes the attachment as a java.io.File plus a free-form Extra Info string, names the member
     * by GUID, and returns a String.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    String createAttachmentForMember(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                     @TestInterface(name = "Private Key") String privateKey,
                                     @TestInterface(name = "Member GUID") String memberGuid,
                                     @TestInterface(name = "Extra Info") String extraInfo,
                                     @TestInterface(name = "Attachment File") File attachment) throws DCPIObjectNotFoundException,
                                                                                               DCPIException,
                                                                                               DCPISecurityException;

    /**
     * Deletes by a reference GUID plus an Extra Info string rather than by attachment GUID; the
     * same Extra Info label appears on both attachment create calls.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    void deleteAttachmentByOwnerReference(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                          @TestInterface(name = "Private Key") String privateKey,
                                          @TestInterface(name = "Reference GUID") String referenceGuid,
                                          @TestInterface(name = "Extra Info") String extraInfo) throws DCPIObjectNotFoundException,
                                                                                               DCPIException,
                                                                                               DCPISecurityException;

    /**
     * Same shape as createAttachmentForMember, with a Meta Record GUID in place of the Member
     * GUID.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    String createAttachmentForMetaRecord(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                         @TestInterface(name = "Private Key") String privateKey,
                                         @TestInterface(name = "Meta Record GUID") String metaRecordGuid,
                                         @TestInterface(name = "Extra Info") String extraInfo,
                                         @TestInterface(name = "Attachment File") File attachment) throws DCPIObjectNotFoundException,
                                                                                                   DCPIException,
                                                                                                   DCPISecurityException;

    /**
     * Returns a LargeObjectClientVO for an attachment GUID; it is the only call here that returns
     * that type.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    LargeObjectClientVO retrieveAttachment(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                           @TestInterface(name = "Private Key") String privateKey,
                                           @TestInterface(name = "Attachment GUID") String attachmentGuid) throws DCPIObjectNotFoundException,
                                                                                                          DCPIException,
                                                                                                          DCPISecurityException;

    /**
     * Takes a member GUID and a collection GUID and returns a
     * MemberCollectionSubscriptionClientVO, the same type that configureSubscription accepts as
     * input.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    MemberCollectionSubscriptionClientVO checkSubscription(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                                           @TestInterface(name = "Private Key") String privateKey,
                                                           @TestInterface(name = "Member GUID") String memberGuid,
                                                           @TestInterface(name = "MemberCollection GUID") String memberCollectionGuid) throws DCPIObjectNotFoundException,
                                                                                                                                          DCPIException,
                                                                                                                                          DCPISecurityException;

    /**
     * Takes the same member and collection GUID pair as checkSubscription but returns only a
     * boolean.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    boolean unSubscribeCollection(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                  @TestInterface(name = "Private Key") String privateKey,
                                  @TestInterface(name = "Member GUID") String memberGuid,
                                  @TestInterface(name = "MemberCollection GUID") String memberCollectionGuid) throws DCPIObjectNotFoundException,
                                                                                                             DCPIException,
                                                                                                             DCPISecurityException;

    /**
     * Needs only the GUID and key pair and returns a TagTypesClientVO, the tagTypeList wrapper; it
     * declares no DCPIObjectNotFoundException.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    TagTypesClientVO retrieveTagTypes(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                      @TestInterface(name = "Private Key") String privateKey) throws DCPIException,
                                                                                             DCPISecurityException;

    /**
     * The first parameter is named registrationGuid but carries the Access Control GUID label. The
     * return type is nested in PublishImpl, so this interface depends on that class, and changing
     * the nested type changes the contract.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    public PublishImpl.ConfigureSubscriptionResult configureSubscription(@TestInterface(name = "Access Control GUID") String registrationGuid,
                                                             @TestInterface(name = "Private Key") String privateKey,
                                                             @TestInterface(name = "MemberCollectionSubscriptionClientVO") MemberCollectionSubscriptionClientVO collectionClientVO) throws DCPIObjectNotFoundException,
                                                                                                                                                                                    DCPIException,
                                                                                                                                                                                    DCPISecurityException;

    /**
     * Takes a member GUID plus district and site customer numbers, all as strings, and returns a
     * String.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    String getConfigurationGUILink(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                   @TestInterface(name = "Private Key") String privateKey,
                                   @TestInterface(name = "Member GUID") String memberGuid,
                                   @TestInterface(name = "District Customer Number") String districtCustomerNumber,
                                   @TestInterface(name = "Site Customer Number") String siteCustomerNumber) throws DCPIObjectNotFoundException,
                                                                                                           DCPIException,
                                                                                                           DCPISecurityException;

    /**
     * Returns a boxed Long rather than a primitive long, and needs a Member GUID beyond the access
     * pair.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    Long getSystemTime(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                       @TestInterface(name = "Private Key") String privateKey,
                       @TestInterface(name = "Member GUID") String memberGuid) throws DCPIException,
                                                                              DCPISecurityException;

    /**
     * The cutoff is a boxed Long labelled as a date, and the result is a
     * DeletedCollectionsAndRecordsClientVO; only DCPIException and DCPISecurityException are
     * declared.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    DeletedCollectionsAndRecordsClientVO deleteMetaRecordsAndCollectionsByUpdateTime(@TestInterface(name = "Access Control GUID") String accessControlGuid,
                                                                                     @TestInterface(name = "Private Key") String privateKey,
                                                                                     @TestInterface(name = "Member GUID") String memberGuid,
                                                                                     @TestInterface(name = "Remve before this date") Long date) throws DCPIException,
                                                                                                                                                    DCPISecurityException;
}
