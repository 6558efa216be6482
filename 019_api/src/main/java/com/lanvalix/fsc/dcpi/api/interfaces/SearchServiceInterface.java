package com.lanvalix.fsc.dcpi.api.interfaces;

import com.lanvalix.fsc.dcpi.api.DCPIException;
import com.lanvalix.fsc.dcpi.api.DCPIObjectNotFoundException;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVOs;
import com.lanvalix.fsc.dcpi.api.data.MemberClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordClientVO;
import com.lanvalix.fsc.dcpi.api.data.SearchResultClientVO;
import com.lanvalix.fsc.dcpi.api.data.StringClientVOs;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.ws.client.ClientCache;
import com.lanvalix.fsc.ws.client.ClientPath;
import com.lanvalix.fsc.ws.client.canon.Canonized;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;

import org.jboss.resteasy.annotations.GZIP;

/**
 * Services for searching the metadata store.
 */

@ClientPath("/search")
public interface SearchServiceInterface {

    /**
     * Returns the tag types available to this exporter.
     * @param limitToRequiredTags  If <b>true</b>, only the required tags will be returned
     *                          If <b>false</b>, all tag types available to the exporter will be returned, even if they are
     *                          not required by the exporter configuration.
     * @return the tag types.
     */
    @GET
    @Produces("text/xml")
    @Path("supportedTagTypes")
    @GZIP
    @Canonized
    @ClientCache(scope = "small")
    public TagTypesClientVO getTagTypes(@QueryParam("limitToSystemTags") boolean limitToRequiredTags);

    /**
     * Perform a search.
     *
     * @param luceneQuery  The query to perform.  The query syntax is Lucene.
     * Details about Lucene query syntax can be found at the
     * <a href="http://lucene.apache.org" target="_blank">Lucene search engine web site</a>.
     * The tag names in the query are case-insensitive and are unique for the DCPI customer.
     * The list of tag types that can be used in the system can be obtained using
     * {@link #getTagTypes(boolean)}.
     *
     * The list of tags which:
     * <ol>
     * <li>can be queried</li>
     * <li>are available in individual records</li>
     * </ol>
     * are available from {@link #getTagTypes(boolean)} with limitToSystemTags set to <b>true</b>
     *
     * @param memberGUID The member that the user is part of.
     * @param collectionGUIDs  Limit the search to the collections specified here. If the list is empty,
     * all the collections the user has access to will be searched.
     * @param tagsToReturn The tags to return or null to return all tags.
     * @return the result of the search.
     * @throws DCPIException
     */
    @GET
    @Produces("text/xml")
    @Path("luceneSearch")
    @GZIP
    @Canonized
    @ClientCache(scope = "large")
    public SearchResultClientVO doSearch(@QueryParam("luceneQuery") String luceneQuery,
                                         @QueryParam("memberGuid") String memberGUID,
                                         @QueryParam("collectionGuids") String[] collectionGUIDs,
                                         @QueryParam("tagsToReturn") String... tagsToReturn) throws DCPIException;

    /**
     * Returns metadata records.
     * @param memberGUID The member that the user is part of.
     * @param recordGUID The ID of the record requested.
     * @param tagsToReturn The names of the individual tags to return
     * @return the metadata records
     * @throws DCPIException
     */
    @GET
    @Produces("text/xml")
    @Path("record/{recordGUID}")
    @GZIP
    @Canonized
    @ClientCache(scope = "large")
    public MetaRecordClientVO getRecord(@QueryParam("memberGUID") String memberGUID,
                                        @PathParam("recordGUID") String recordGUID,
                                        @QueryParam("tagsToReturn") String... tagsToReturn) throws DCPIException;

    /**
     * Retrieve the IDs of all of the {@link MemberCollectionClientVO} that a user has access to.
     * @param memberGUID The member that the user is part of.
     * @return the IDs of collections a user has access to
     * @throws DCPIException
     */
    @GET
    @Produces("text/xml")
    @Path("subscribedCollections")
    @GZIP
    @Canonized
    @ClientCache(scope = "large")
    public StringClientVOs getSubscribedCollections(@QueryParam("memberGUID") String memberGUID) throws DCPIException;

    /**
     * The member GUID goes in the query string and the collection GUID in the path. One collection
     * is returned per call. The result is canonized and cached with the "medium" scope, as
     * getMember is.
     */
    @GET
    @Produces("text/xml")
    @Path("collection/{collectionGUID}")
    @GZIP
    @Canonized
    @ClientCache(scope = "medium")
    public MemberCollectionClientVO getMemberCollection(@QueryParam("memberGUID") String memberGUID,
                                                        @PathParam("collectionGUID") String collectionGUID) throws DCPIException;

    /** Returns the {@link MemberClientVO} object used when setting up your user for searching.
     *
     * @param memberGUID The id of the member.
     * @return
     * @throws com.lanvalix.fsc.dcpi.api.DCPIObjectNotFoundException
     */
    @GET
    @Produces("text/xml")
    @Path("member/{memberGUID}")
    @GZIP
    @Canonized
    @ClientCache(scope = "medium")
    public MemberClientVO getMember(@PathParam("memberGUID") String memberGUID) throws DCPIObjectNotFoundException;

    /** Returns a URL which forwards to the main URL associated with the record.
     *
     * @param memberGUID The id of the member to use when searching.
     * @param collectionGUID The Id of the collection to use when searching.
     * @param recordGUID The id of the object we want to forward to.
     * @return
     * @throws com.lanvalix.fsc.dcpi.api.DCPIException
     */
    @GET
    @Produces("text/plain")
    @Path("recordURL")
    @GZIP
    public String getMetaRecordURL(@QueryParam("memberGUID") String memberGUID,
                                   @QueryParam("collectionGUID") String collectionGUID,
                                   @QueryParam("recordGUID") String recordGUID) throws DCPIException;

    /** Returns a list of all attachment's whose reference objects are used by the given user.
     *
     * @param memberGUID The id of the member to use when searching.
     * @param referenceGUIDs The IDs of the reference objects that the attachments' reference.
     * @return
     * @throws com.lanvalix.fsc.dcpi.api.DCPIException
     */
    @GET
    @Produces("text/xml")
    @Path("attachment/reference")
    @GZIP
    @Canonized
    public LargeObjectClientVOs getAttachmentReferences(@QueryParam("memberGUID") String memberGUID,
                                                        @QueryParam("referenceGUIDs") String... referenceGUIDs) throws DCPIException;

    @GET
    @Produces("text/plain")
    @Path("urlparameter")
    @GZIP
    public String getUrlParameterValue(@QueryParam("memberGUID") String memberGUID,
                                       @QueryParam("metaRecordGUID") String metaRecordGUID,
                                       @QueryParam("urlParameterName") String urlParameterName) throws DCPIException;
}
