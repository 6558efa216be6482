package com.lanvalix.fsc.dcpi.api;

import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVO;
import com.lanvalix.fsc.dcpi.api.data.LargeObjectClientVOs;
import com.lanvalix.fsc.dcpi.api.data.MemberClientVO;
import com.lanvalix.fsc.dcpi.api.data.MemberCollectionsClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordClientVO;
import com.lanvalix.fsc.dcpi.api.data.MetaRecordsClientVO;
import com.lanvalix.fsc.dcpi.api.data.SearchResultClientVO;
import com.lanvalix.fsc.dcpi.api.data.StringClientVO;
import com.lanvalix.fsc.dcpi.api.data.StringClientVOs;
import com.lanvalix.fsc.dcpi.api.data.TagClientVO;
import com.lanvalix.fsc.dcpi.api.data.TagTypesClientVO;
import com.lanvalix.fsc.dcpi.api.interfaces.SearchInterface;
import com.lanvalix.fsc.dcpi.api.interfaces.SearchServiceInterface;
import com.lanvalix.fsc.shelfapi.data.ShelfAPIException;
import com.lanvalix.fsc.shelfapi.data.ShelfAvailabilityTitleVO;
import com.lanvalix.fsc.shelfapi.data.ShelfAvailabilityVO;
import com.lanvalix.fsc.shelfapi.impl.ShelfAPIFactory;
import com.lanvalix.fsc.shelfapi.interfaces.ShelfAPIInterface;
import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientFactory;
import com.lanvalix.fsc.ws.client.WebServiceException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Search operations backed by the "dcpi" web service. Each call obtains a fresh service proxy from
 * ClientFactory and passes WebServiceException to DCPIException.wrapWebServiceException.
 */
public class SearchImpl implements SearchInterface {

    /**
     * SLF4J Logging framework.
     */
    private static final Logger logger = LoggerFactory.getLogger(SearchImpl.class);

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public TagTypesClientVO getTagTypes(boolean limitToRequiredTags) throws DCPIException {
        TagTypesClientVO result = null;
        try {
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            result = si.getTagTypes(limitToRequiredTags);
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public SearchResultClientVO doSearch(String memberGuid, String luceneQuery, String[] collectionGuids, String... tagsToReturn) throws DCPIException {
        SearchResultClientVO result = null;
        try {
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            // The service takes the query before the member GUID, the reverse of this method's
            // parameters.
            result = si.doSearch(luceneQuery, memberGuid, collectionGuids, tagsToReturn);
            // The results are enriched and tag-filtered in place before they are returned.
            getLanvalixShelfTrueStatus(memberGuid, result.getRecords(), tagsToReturn);
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public MetaRecordsClientVO getRecords(String memberGUID, String[] recordGUIDS, String... tagsToReturn) throws DCPIException {
        MetaRecordsClientVO vo = new MetaRecordsClientVO(); // the result with found records and recordsNotFound lists.
        Set<String> uniqueGuids = new HashSet<String>(); // a collection to hold the unique record guids.
        try {
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            // Each GUID is fetched, even a repeated one. Only the first found copy is kept, but a
            // GUID that is not found is listed once per occurrence.
            for (int i = 0; i < recordGUIDS.length; i++) {
                try {
                    String guid = recordGUIDS[i];
                    MetaRecordClientVO record = si.getRecord(memberGUID, guid, tagsToReturn);
                    if (!uniqueGuids.contains(guid)) {
                        vo.addRecord(record);
                        uniqueGuids.add(guid);
                    }
                } catch (DCPIObjectNotFoundException ex) {
                    vo.addRecordNotFound(recordGUIDS[i]);
                }
            }
            // Enrichment is skipped when nothing was found.
            if (!vo.getRecords().isEmpty()) {
                getLanvalixShelfTrueStatus(memberGUID, vo.getRecords(), tagsToReturn);
            }
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return vo;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public MemberCollectionsClientVO getSubscribedCollections(String memberGUID) throws DCPIException {
        MemberCollectionsClientVO result = null;
        try {
            StringClientVOs guids = new StringClientVOs();
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            guids = si.getSubscribedCollections(memberGUID);
            // The subscribed GUIDs are copied in service order. An empty subscription yields an
            // empty result rather than an error.
            String[] collectionGUID = new String[guids.getVos().size()];
            int x = 0;
            for (StringClientVO guid : guids.getVos()) {
                collectionGUID[x++] = guid.getString();
            }
            result = getMemberCollections(memberGUID, collectionGUID);
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public MemberCollectionsClientVO getMemberCollections(String memberGUID, String... collectionGUID) throws DCPIException {
        MemberCollectionsClientVO result = new MemberCollectionsClientVO();
        try {
            Set<String> uniqueGuids = new HashSet<String>(); // a collection to hold the unique collection guids.
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            for (int i = 0; i < collectionGUID.length; i++) {
                // A repeated collection GUID is fetched only once.
                if (uniqueGuids.add(collectionGUID[i])) // only process the guids successfully added to the unique guid set.
                {
                    try {
                        result.addCollection(si.getMemberCollection(memberGUID, collectionGUID[i]));
                    } catch (DCPIException ex) {
                        // Any DCPIException for one collection marks only that GUID as not found,
                        // and the loop continues with the rest.
                        result.addCollectionNotFound(collectionGUID[i]);
                    }
                }
            }
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public MemberClientVO getMember(String memberGUID) throws DCPIObjectNotFoundException, DCPIException {
        MemberClientVO result = new MemberClientVO();
        try {
            // A blank or whitespace GUID is reported as not found without calling the service.
            if (DCPIUtils.isEmptyOrWhitespace(memberGUID)) {
                throw new DCPIObjectNotFoundException("Member not found: '" + memberGUID + "'");
            }
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            try {
                result = si.getMember(memberGUID);
            } catch (DCPIException e) {
                // Every DCPIException from the service becomes "not found", and the original
                // reason is not kept.
                throw new DCPIObjectNotFoundException("Member not found: '" + memberGUID + "'");
            }
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public String getMetaRecordURL(String memberGUID, String collectionGUID, String recordGUID) throws DCPIException {
        String result = null;
        try {
            // All blank-argument messages are collected first, so one exception reports every
            // problem at once.
            StringBuilder errors = new StringBuilder();
            if (DCPIUtils.isEmptyOrWhitespace(memberGUID)) {
                errors.append("Member GUID cannot be blank.  ");
            }
            if (DCPIUtils.isEmptyOrWhitespace(collectionGUID)) {
                errors.append("Collection GUID cannot be blank.  ");
            }
            if (DCPIUtils.isEmptyOrWhitespace(recordGUID)) {
                errors.append("Record GUID cannot be blank.  ");
            }
            if (errors.length() > 0) {
                // trim drops the trailing spaces left by the last appended message.
                throw new DCPIException(DCPIException.Reason.ILLEGAL_ARGUMENT, errors.toString().trim());
            }
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            result = si.getMetaRecordURL(memberGUID, collectionGUID, recordGUID);
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return result;
    }

    /**
     * {@inheritDoc}
     * <p>
     * This implementation invokes the method on the web service.
     */
    @Override
    public LargeObjectClientVOs getAttachmentReferences(String memberGUID, String... referenceGUIDs) throws DCPIException {
        LargeObjectClientVOs lobvos = new LargeObjectClientVOs();
        try {
            PublishImpl.validateMustBeValid(null, "memberGUID", memberGUID);
            // Null or empty GUID lists are rejected before any service call.
            if (referenceGUIDs == null || referenceGUIDs.length == 0) {
                throw new DCPIException(DCPIException.Reason.ILLEGAL_ARGUMENT, "Reference GUIDs must be valid.");
            }
            for (String refGUID : referenceGUIDs) {
                PublishImpl.validateMustBeValid(null, "referenceGUID", refGUID);
            }
            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            lobvos = si.getAttachmentReferences(memberGUID, referenceGUIDs);

            // Resolve the URLs.
            ClientConfiguration cc = ClientFactory.getConfiguration("dcpi");
            for (LargeObjectClientVO lobVO : lobvos.getLargeObjectList()) {
                String url = lobVO.getURL();
                if (url == null) {
                    url = "http://" + cc.getHost() + ":" + cc.getPort() + lobVO.getRelativeBinaryDataURL();
                    lobVO.setURL(url);
                }
            }
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return lobvos;
    }

    /**
     * Adds an "FS True Status" tag to Lanvalix Shelf eBook records when the caller asked for it,
     * then trims each record's tags to those requested. The records are changed in place and the
     * same collection is returned.
     */
    static Collection<MetaRecordClientVO> getLanvalixShelfTrueStatus(String memberGUID, Collection<MetaRecordClientVO> records, String... tagsToReturn) throws DCPIException {
        /*
         * The search results are enriched with true FS availability
         * only if the caller requested the custom tag "FS True Status" (or "ALL").
         */
        Collection<MetaRecordClientVO> result = records;
        boolean needsFSAvailabilityTag = false;
        if (tagsToReturn != null && tagsToReturn.length > 0) {
            for (int i = 0; i < tagsToReturn.length; i++) {
                // The match ignores case but not surrounding spaces, while the later tag filter
                // trims names.
                if ("ALL".equalsIgnoreCase(tagsToReturn[i]) || "FS True Status".equalsIgnoreCase(tagsToReturn[i])) {
                    needsFSAvailabilityTag = true;
                }
            }
        }
        // Enrichment must run before filtering, because the filter may remove the "Provider
        // Control Number" tag that setLanvalixShelfStatus needs to match records.
        if (needsFSAvailabilityTag) {
            // if FS True Status was requested,
            // we'll need to make a call to LanvalixShelf to get true availability, correlated
            // by Provider Control Number
            // and we need to be able to interrogate a tag "Provider Control Number"
            // the presence of this indicating that we can link this Lanvalix Shelf Metarecord
            // with KTS items
            String siteIDStr = null;
            StringBuilder kts_ids = new StringBuilder();
            for (MetaRecordClientVO record : records) {
                if (record != null) {
                    List<TagClientVO> tags = record.getTags();
                    if (TagClientVO.isLanvalixShelfEBook(tags)) {
                        List<TagClientVO> pcn = TagClientVO.findTagsByName(tags, "Provider Control Number");
                        // Records with zero or several PCN tags are left out here and get no
                        // status tag later.
                        if (pcn.size() == 1) {
                            // PCN is matched against the KTS ID
                            kts_ids.append(kts_ids.length() > 0 ? "," : "").append(pcn.get(0).getValue());
                            // The site ID is looked up once, on the first eligible record. If that
                            // lookup fails, the next eligible record tries again.
                            if (siteIDStr == null) {
                                try {
                                    SearchInterface si = DCPIFactory.getSearchInterface();
                                    siteIDStr = si.getUrlParameterValue(memberGUID, record.getGUID(), "SITEID");
                                } catch (DCPIException ex) {
                                    logger.error("could not get shelf ID parameter for record:" + record.getGUID() + " member: " + memberGUID, ex);
                                }
                            }
                        }
                    }
                }
            }
            if (kts_ids.length() > 0) {
                // we have FS eBooks whose availability we need to check
                // and we have to recycle this availabilityrequest for all the records
                ShelfAvailabilityVO aVO = null;
                // Without a site ID, aVO stays null, so every eligible record is tagged "UNKNOWN".
                if (siteIDStr != null) {
                    // A non-numeric site ID throws NumberFormatException, which this method does
                    // not catch.
                    Long siteID = new Long(siteIDStr);

                    ShelfAPIInterface sapi = ShelfAPIFactory.getInterface();
                    try {
                        aVO = sapi.getAvailability(siteID, kts_ids.toString());
                    } catch (WebServiceException e) {
                        logger.error("failed to obtain availability from Lanvalix Shelf", e);
                    } catch (ShelfAPIException e) {
                        logger.error("failed to obtain availability from Lanvalix Shelf", e);
                    }
                }
                // Lookup failures are only logged, so a Shelf outage still returns the search
                // results.
                setLanvalixShelfStatus(memberGUID, records, aVO);
            }
        }
        /*
         * filter out tag types which the caller did not request
         */
        filterOutTagTypesIfNotRequested(records, tagsToReturn);

        return result;
    }

    /**
     * process (in place) the request for tags on each record.
     * <p>
     * if the tagsToReturn collection contains
     * the string "ALL", then no filtering needs to be done. Otherwise, filter out
     * any tags which are not in the tagsToReturn collection.
     *
     * @param records       A collection of search results whose tags are filtered. <b> WARNING - the
     *                      tag lists will be modified inline</b>
     * @param tagsToReturn  the names of the tags to keep; null keeps all tags
     */
    private static void filterOutTagTypesIfNotRequested(Collection<MetaRecordClientVO> records, String... tagsToReturn) {
        for (MetaRecordClientVO record : records) {
            if (record != null) {
                List<TagClientVO> tags = filterOutTagTypesIfNotRequested(record.getTags(), tagsToReturn);
                record.setTags(tags);
            }
        }
    }

    /**
     * process (in place) the request for tags.
     * <p>
     * if the tagsToReturn collection contains
     * the string "ALL", then no filtering needs to be done. Otherwise, filter out
     * any tags which are not in the tagsToReturn collection.
     *
     * @param tags          A list of tags to filter. <b> WARNING - this list
     *                      will be modified inline</b>
     * @param tagsToReturn  the names of the tags to keep; null keeps all tags
     * @return the filtered list of tags
     */
    private static List<TagClientVO> filterOutTagTypesIfNotRequested(List<TagClientVO> tags, String... tagsToReturn) {
        // A null tagsToReturn keeps every tag. An empty array keeps none, because the name set
        // stays empty. Null entries are skipped.
        HashSet<String> normalized = new HashSet<String>();
        boolean all = false;
        if (tagsToReturn == null) {
            all = true;
        } else {
            for (int i = 0; i < tagsToReturn.length; i++) {
                String norm = tagsToReturn[i];
                if (norm != null) {
                    norm = norm.trim().toUpperCase();
                    if ("ALL".toUpperCase().equals(norm)) {
                        all = true;
                        // Once "ALL" is seen, the remaining names no longer matter.
                        break;
                    }
                    normalized.add(norm);
                }
            }
        }
        if (!all) {
            Iterator iterator = tags.iterator();
            while (iterator.hasNext()) {
                TagClientVO tag = (TagClientVO) iterator.next();
                // Names are compared trimmed and upper-cased, so " fs true status" keeps "FS True
                // Status".
                if (!normalized.contains(tag.getName().trim().toUpperCase())) {
                    iterator.remove();
                }
            }
        }
        return tags;
    }

    /**
     * Tags every eligible record in place. With a null aVO the tag is "UNKNOWN". Otherwise only a
     * record whose PCN exactly equals a title's KTS ID text gets a tag, and the first matching
     * title wins.
     */
    private static void setLanvalixShelfStatus(String memberGUID, Collection<MetaRecordClientVO> records, ShelfAvailabilityVO aVO) {
        for (MetaRecordClientVO record : records) {
            if (record == null) {
                continue;
            }
            List<TagClientVO> tags = record.getTags();
            if (TagClientVO.isLanvalixShelfEBook(tags)) {
                List<TagClientVO> pcns = TagClientVO.findTagsByName(tags, "Provider Control Number");
                if (pcns.size() == 1) {
                    String pcn = pcns.get(0).getValue();
                    if (aVO == null) {
                        // status unknown
                        tags.add(new TagClientVO("FS True Status", "UNKNOWN", memberGUID));
                    } else {
                        // match this record with the PCN
                        for (ShelfAvailabilityTitleVO vo : aVO.getTitles()) {
                            // Records with no matching title get no "FS True Status" tag at all.
                            if (vo.getKtsID().toString().equals(pcn)) {
                                tags.add(new TagClientVO("FS True Status", getAvailabilityString(vo.getAvailability()), memberGUID));
                                break;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * converts a LanvalixShelf Availability integer to a string.
     *
     * @param code the availability code
     * @return "IN", "INUSE", "OUT" or "UNKNOWN"
     */
    private static String getAvailabilityString(Integer code) {
        // Null or unrecognised codes map to "UNKNOWN". Calling equals on the constant means a null
        // code does not fail.
        String result = "UNKNOWN";
        if (ShelfAvailabilityTitleVO.AVAILABILITY_IN.equals(code)) {
            result = "IN";
        } else if (ShelfAvailabilityTitleVO.AVAILABILITY_IN_USE.equals(code)) {
            result = "INUSE";
        } else if (ShelfAvailabilityTitleVO.AVAILABILITY_OUT.equals(code)) {
            result = "OUT";
        }
        return result;
    }

    @Override
    public String getUrlParameterValue(String memberGUID, String metaRecordGUID, String urlParameterName) throws DCPIException {
        String paramValue = null;
        try {
            // metaRecordGUID is not validated here and is passed to the service as given.
            PublishImpl.validateMustBeValid(null, "memberGUID", memberGUID);
            PublishImpl.validateMustBeValid(null, "urlParameterName", urlParameterName);

            SearchServiceInterface si = (SearchServiceInterface) ClientFactory.getInterface("dcpi", SearchServiceInterface.class);
            paramValue = si.getUrlParameterValue(memberGUID, metaRecordGUID, urlParameterName);
        } catch (WebServiceException ex) {
            DCPIException.wrapWebServiceException(ex);
        }
        return paramValue;
    }

}
