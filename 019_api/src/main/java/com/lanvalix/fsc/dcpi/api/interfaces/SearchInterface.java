package com.lanvalix.fsc.dcpi.api.interfaces;

import com.lanvalix.fsc.dcpi.api.DCPIException;
import com.lanvalix.fsc.dcpi.api.DCPIObjectNotFoundException;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVOs;
import com.lanvalix.fsc.dcpi.api.data.MemberClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionsClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordsClientVO;
import com.lanvalix.fsc.dcpi.api.data.SearchResultClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.ws.servlet.JavadocLocation;
import com.lanvalix.fsc.ws.servlet.TestInterface;
import com.lanvalix.fsc.ws.servlet.impl.InputType;

/**
 * Services for searching the metadata store.
 */
@SuppressWarnings("UnnecessaryInterfaceModifier")
public interface SearchInterface {

    /**
     * Returns the tag types available to this exporter.
     * @param limitToRequiredTags  If <b>true</b>, only the tags that the exporter configuration requires will be returned
     *                          If <b>false</b>, all tag types available to the exporter will be returned, even if they are
     *                          not required by the exporter configuration.
     * @return the tag types.
     * @throws DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    public TagTypesClientVO getTagTypes(@TestInterface(name = "Limit to required tags", inputType = InputType.CHECKBOX)
                                         boolean limitToRequiredTags)
            throws DCPIException;

    /**
     * Returns metadata records.
     * @param memberGUID The member that the user is part of.
     * @param recordGUIDs The IDs of the records requested.
     * @param tagsToReturn The names of the individual tags to return
     * @return the metadata records
     * @throws DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = true)
    public MetaRecordsClientVO getRecords(@TestInterface(name = "Member GUID") String memberGUID,
                                          @TestInterface(name = "List of record GUIDs", inputType = InputType.MULTILINE)
                                          String[] recordGUIDs,
                                          @TestInterface(name = "List of tags to return", inputType = InputType.MULTILINE) String...
                                          tagsToReturn)
            throws DCPIException;

    /**
     * Perform a search.
     * @param memberGUID The member that the user is part of.
     * @param luceneQuery  The query to perform.  The query syntax is Lucene.
     * Details about Lucene query syntax can be found at the
     * <a href="http://lucene.apache.org" target="_blank">Lucene search engine web site</a>.
     * The tag names in the query are case-insensitive and are unique for the DCPI customer.
     * The list of tag types which can be used in the system can be obtained using {@link #getTagTypes(boolean)}.
     *
     * The list of tags which:
     * a) can be queried
     * b) are available in individual records
     * are available from {@link #getTagTypes(boolean)} with limitToRequiredTags set to <b>true</b>
     *
     * @param collectionGUIDs  Limit the search to the collections specified here. If the list is empty,
     * all the collections the user has access to will be searched.
     * @param tagsToReturn The tags to return or null to return all tags.
     * @return the result of the search.
     * @throws DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = true)
    public SearchResultClientVO doSearch(@TestInterface(name = "Member GUID") String memberGUID,
                                         @TestInterface(name = "Lucene Query", inputType = InputType.MULTILINE) String luceneQuery,
                                         @TestInterface(name = "Collection GUIDs", inputType = InputType.MULTILINE) String[] collectionGUIDs,
                                         @TestInterface(name = "List of tags to return", inputType = InputType.MULTILINE) String... tagsToReturn)
            throws DCPIException;

    /**
     * Retrieve the IDs of all of the {@link MemberCollectionClientVO} that a user has access to.
     * @param memberGUID The member that the user is part of.
     * @return the IDs of collections a user has access to
     * @throws DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs")
    public MemberCollectionsClientVO getSubscribedCollections(@TestInterface(name = "Member GUID") String memberGUID)
            throws DCPIException;

    /**
     *
     * @param memberGUID The member that the user is part of.
     * @param collectionGUIDs  Collection GUIDs of the collections to return, or empty to return
     *                         collections related to this exporter
     * @return the IDs of collections a user has access to
     * @throws DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = true)
    public MemberCollectionsClientVO getMemberCollections(@TestInterface(name = "Member GUID") String memberGUID,
                                                          @TestInterface(name = "Collection GUIDs", inputType = InputType.MULTILINE)
                                                          String... collectionGUIDs)
            throws DCPIException;

    /** Returns the {@link MemberClientVO} object used when setting up your user for searching.
     *
     * @param memberGUID The id of the member.
     * @return
     * @throws com.lanvalix.fsc.dcpi.api.DCPIObjectNotFoundException
     * @throws DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = true)
    public MemberClientVO getMember(@TestInterface(name = "Member GUID") String memberGUID)
            throws DCPIObjectNotFoundException, DCPIException;

    /** Returns a URL which forwards to the main URL associated with the record.
     *
     * @param memberGUID The id of the member to use when searching.
     * @param collectionGUID The Id of the collection to use when searching.
     * @param recordGUID The id of the object we want to forward to.
     * @return
     * @throws com.lanvalix.fsc.dcpi.api.DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = true)
    public String getMetaRecordURL(@TestInterface(name = "Member GUID", inputType = InputType.TEXT) String memberGUID,
                                   @TestInterface(name = "Collection GUID", inputType = InputType.TEXT) String collectionGUID,
                                   @TestInterface(name = "Record GUID", inputType = InputType.TEXT) String recordGUID)
            throws DCPIException;

    /** Returns a list of all attachment's whose reference objects are used by the given user.
     *
     * @param memberGUID The id of the member to use when searching.
     * @param referenceGUIDs The IDs of the reference objects that objects returned can reference.
     * @return
     * @throws com.lanvalix.fsc.dcpi.api.DCPIException
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = true)
    public LargeObjectClientVOs getAttachmentReferences(@TestInterface(name = "Member GUID", inputType = InputType.TEXT) String memberGUID,
                                                        @TestInterface(name = "Reference GUIDs", inputType = InputType.MULTILINE)
                                                        String... referenceGUIDs)
            throws DCPIException;


    /**
     * varArgs is false here because the last parameter is a single String, not a String... array
     * like the methods above.
     */
    @JavadocLocation(baseURL = "/dcpi/javadoc/apidocs", varArgs = false)
    public String getUrlParameterValue(@TestInterface(name = "Member GUID") String memberGUID,
                                       @TestInterface(name = "MetaRecord GUID") String metaRecordGUID,
                                       @TestInterface(name = "URL Parameter Name", inputType = InputType.TEXT) String urlParameterName)
        throws DCPIException;
}
