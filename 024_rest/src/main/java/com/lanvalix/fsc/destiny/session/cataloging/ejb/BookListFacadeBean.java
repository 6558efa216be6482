package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.ejb3.MyListVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.KeywordSearchRecord;
import com.lanvalix.fsc.destiny.session.cataloging.data.MyListRowVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.CatalogSql.BibFacts;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListSummary;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.OnlineResourcesListValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacWPECachedRecord;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJBHelper;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResultElement;
import com.lanvalix.fsc.webpath.clientjar.WPEImageData;
import com.lanvalix.fsc.webpath.clientjar.WPESearchResultElement;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class BookListFacadeBean extends SessionBase implements BookListFacade, BookListFacadeLocal
{
    private static final String LIST_COLUMNS = "l.ListID, l.Name, l.UserID, l.PublicList,"
        + " (SELECT COUNT(*) FROM MyListOwnershipJoin o WHERE o.ListID = l.ListID)";
    private static final String RESOURCE_COLUMNS = "OnlineResourcesListDetailID, ListID, OnlineResourceType, Title, URL, Synopsis,"
        + " Topic, ImageDataID, ImageDataURL, GradeLevel3to5, GradeLevel6to8, GradeLevel9to12";

    /** @return the session's sticky list, made (as the user's "My List") when the session has none */
    static Long stickyList(SessionStoreProxy store) throws BaseException
    {
        Long listID = store.getStickyListID();
        if (listID == null) {
            listID = CatalogSql.nextID("sMyListID");
            CatalogSql.update("INSERT INTO MyList (ListID, Name, NameSortKey, UserID, Updated, PublicList, DistrictPublic)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?)", listID, "My List", "my list", store.getLoggedInUserID(),
                new Timestamp(System.currentTimeMillis()), Boolean.FALSE, Boolean.FALSE);
            store.setStickyListID(listID);
        }
        return listID;
    }

    @Override
    public int addTitles(SessionStoreProxy store, List<Long> bibIDs) throws BaseException
    {
        Long listID = stickyList(store);
        int added = 0;
        for (Long bibID : bibIDs) {
            List<Long> collection = CatalogSql.query("SELECT CollectionType FROM BibMaster WHERE BibID = ?", VopacFacadeBean.rowLong(1), bibID);
            if (!collection.isEmpty() && CatalogSql.query("SELECT BibID FROM MyListDetail WHERE ListID = ? AND BibID = ?",
                VopacFacadeBean.rowLong(1), listID, bibID).isEmpty()) {
                added += CatalogSql.update("INSERT INTO MyListDetail (ListID, BibID, CollectionType) VALUES (?, ?, ?)", listID, bibID,
                    Integer.valueOf(collection.get(0).intValue()));
            }
        }
        touch(listID);
        return added;
    }

    @Override
    public BookListResult addDigitalResources(SessionStoreProxy store, Long listID, List<String> dcpiRecordGUIDs, String note)
        throws BaseException
    {
        Long list = listID != null ? listID : stickyList(store);
        BookListResult result = new BookListResult();
        for (String guid : dcpiRecordGUIDs) {
            if (!StringHelper.isEmptyOrWhitespace(guid) && CatalogSql.query("SELECT ListID FROM OnlineResourcesListDetail"
                + " WHERE ListID = ? AND OnlineResourceType = ? AND URL = ?", VopacFacadeBean.rowLong(1), list,
                Integer.valueOf(RESOURCE_DIGITAL), guid).isEmpty()) {
                insertResource(list, RESOURCE_DIGITAL, guid, guid, note, null, null, null, false, false, false);
                result.setTitlesAdded(result.getTitlesAdded() + 1);
            }
        }
        touch(list);
        return result;
    }

    static void insertResource(Long listID, int type, String title, String url, String synopsis, String topic, String imageDataID,
        String imageDataURL, boolean grade3to5, boolean grade6to8, boolean grade9to12) throws BaseException
    {
        CatalogSql.update("INSERT INTO OnlineResourcesListDetail (" + RESOURCE_COLUMNS + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)",
            CatalogSql.nextID("sOnlineResourcesListDetail"), listID, Integer.valueOf(type), title, url, synopsis, topic,
            imageDataID, imageDataURL, Boolean.valueOf(grade3to5), Boolean.valueOf(grade6to8), Boolean.valueOf(grade9to12));
    }

    private static void touch(Long listID) throws BaseException
    {
        CatalogSql.update("UPDATE MyList SET Updated = ? WHERE ListID = ?", new Timestamp(System.currentTimeMillis()), listID);
    }

    @Override
    public void removeTitle(SessionStoreProxy store, Long bibID) throws BaseException
    {
        CatalogSql.update("DELETE FROM MyListDetail WHERE ListID = ? AND BibID = ?", stickyList(store), bibID);
    }

    @Override
    public void removeDigitalResourceFromList(SessionStoreProxy store, String dcpiRecordGUID) throws BaseException
    {
        CatalogSql.update("DELETE FROM OnlineResourcesListDetail WHERE ListID = ? AND OnlineResourceType = ? AND URL = ?",
            stickyList(store), Integer.valueOf(RESOURCE_DIGITAL), dcpiRecordGUID);
    }

    @Override
    public void removeOnlineResourceFromList(SessionStoreProxy store, Long resourceID) throws BaseException
    {
        CatalogSql.update("DELETE FROM OnlineResourcesListDetail WHERE ListID = ? AND OnlineResourcesListDetailID = ?",
            stickyList(store), resourceID);
    }

    @Override
    public void removeOnlineResourceFromList(SessionStoreProxy store, int resourceType, String title, String url)
        throws BaseException
    {
        CatalogSql.update("DELETE FROM OnlineResourcesListDetail WHERE ListID = ? AND OnlineResourceType = ? AND Title = ? AND URL = ?",
            stickyList(store), Integer.valueOf(resourceType), title, url);
    }

    private static final CatalogSql.RowMapper<MyListRowVO> LIST_ROW = new CatalogSql.RowMapper<MyListRowVO>() {
        public MyListRowVO map(ResultSet rs) throws SQLException
        {
            MyListRowVO vo = new MyListRowVO();
            vo.setListID(Long.valueOf(rs.getLong(1)));
            vo.setName(rs.getString(2));
            long owner = rs.getLong(3);
            vo.setOwnerUserID(rs.wasNull() ? null : Long.valueOf(owner));
            vo.setPublicList(rs.getBoolean(4));
            vo.setHasCoOwners(rs.getLong(5) > 0);
            return vo;
        }
    };

    @Override
    public MyListVO getList(Long listID) throws BaseException, FinderException
    {
        List<MyListRowVO> lists = CatalogSql.query("SELECT " + LIST_COLUMNS + " FROM MyList l WHERE l.ListID = ?", LIST_ROW, listID);
        if (lists.isEmpty()) {
            throw new FinderException("No list " + listID);
        }
        MyListVO vo = EJBHelper.getVO(MyListVO.class);
        vo.setListID(lists.get(0).getListID());
        vo.setName(lists.get(0).getName());
        vo.setUserID(lists.get(0).getOwnerUserID());
        vo.setPublicList(lists.get(0).isPublicList());
        return vo;
    }

    @Override
    public Collection<MyListRowVO> getMyLists(SessionStoreProxy store, int sortType, boolean ascending) throws BaseException
    {
        Long userID = store.getLoggedInUserID();
        if (userID == null) {
            return new ArrayList<MyListRowVO>();
        }
        return CatalogSql.query("SELECT " + LIST_COLUMNS + " FROM MyList l WHERE l.UserID = ? OR l.ListID IN"
            + " (SELECT o.ListID FROM MyListOwnershipJoin o WHERE o.UserID = ?) ORDER BY l.Name " + (ascending ? "ASC" : "DESC")
            + ", l.ListID", LIST_ROW, userID, userID);
    }

    @Override
    public Collection<MyListRowVO> getPublicMyListsIncludingMine(SessionStoreProxy store, int sortType, boolean ascending)
        throws BaseException
    {
        Long userID = store.getLoggedInUserID();
        return CatalogSql.query("SELECT " + LIST_COLUMNS + " FROM MyList l WHERE l.PublicList = ? OR l.UserID = ?"
            + " ORDER BY l.Name " + (ascending ? "ASC" : "DESC") + ", l.ListID", LIST_ROW, Boolean.TRUE,
            userID == null ? Long.valueOf(Long.MIN_VALUE) : userID);
    }

    @Override
    public boolean doesUserOwnList(Long userID, Long listID) throws BaseException
    {
        return userID != null && !CatalogSql.query("SELECT ListID FROM MyList WHERE ListID = ? AND UserID = ? UNION"
            + " SELECT ListID FROM MyListOwnershipJoin WHERE ListID = ? AND UserID = ?", VopacFacadeBean.rowLong(1), listID, userID,
            listID, userID).isEmpty();
    }

    @Override
    public BookListResult getTitles(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType, boolean descending,
        int collectionType, boolean includeCopyInfo) throws BaseException
    {
        List<Long> ids = CatalogSql.query("SELECT BibID FROM MyListDetail WHERE ListID = ? AND CollectionType = ?",
            VopacFacadeBean.rowLong(1), listID, Integer.valueOf(collectionType));
        List<BibFacts> titles = CatalogSql.loadBibs(store, ids, null);
        VopacFacadeBean.sort(titles, sortType, descending);
        BookListResult result = new BookListResult();
        result.setTotalCount(titles.size());
        for (int i = Math.max(0, offset); i < titles.size() && i < offset + pageSize; i++) {
            KeywordSearchRecord r = titles.get(i).record;
            r.setInUsersBookList(listID.equals(store.getStickyListID()));
            result.getResults().add(r);
        }
        return result;
    }

    private static List<OnlineResourcesListValue> resources(Long listID, int type) throws BaseException
    {
        return CatalogSql.query("SELECT " + RESOURCE_COLUMNS + " FROM OnlineResourcesListDetail WHERE ListID = ? AND OnlineResourceType = ?"
            + " ORDER BY Title, OnlineResourcesListDetailID", new CatalogSql.RowMapper<OnlineResourcesListValue>() {
                public OnlineResourcesListValue map(ResultSet rs) throws SQLException
                {
                    OnlineResourcesListValue v = new OnlineResourcesListValue();
                    v.setResourceID(Long.valueOf(rs.getLong(1)));
                    v.setListID(Long.valueOf(rs.getLong(2)));
                    v.setOnlineResourceType(rs.getInt(3));
                    v.setTitle(rs.getString(4));
                    v.setUrl(rs.getString(5));
                    v.setUrlDisplayable(rs.getString(5));
                    v.setSynopsis(rs.getString(6));
                    v.setTopic(rs.getString(7));
                    v.setImageDataID(rs.getString(8));
                    v.setImageDataURL(rs.getString(9));
                    v.setGradeLevel3to5(rs.getBoolean(10));
                    v.setGradeLevel6to8(rs.getBoolean(11));
                    v.setGradeLevel9to12(rs.getBoolean(12));
                    return v;
                }
            }, listID, Integer.valueOf(type));
    }

    private static BookListResult page(List<?> all, int offset, int pageSize)
    {
        BookListResult result = new BookListResult();
        result.setTotalCount(all.size());
        for (int i = Math.max(0, offset); i < all.size() && i < offset + pageSize; i++) {
            result.getResults().add(all.get(i));
        }
        return result;
    }

    @Override
    public BookListResult getDigitalResources(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType,
        boolean descending, boolean includeExpired) throws BaseException
    {
        List<KeywordSearchRecord> records = new ArrayList<KeywordSearchRecord>();
        for (OnlineResourcesListValue v : resources(listID, RESOURCE_DIGITAL)) {
            KeywordSearchRecord r = new KeywordSearchRecord(v.getResourceID(), v.getTitle(), 0);
            r.setDcpiRecordGUID(v.getUrl());
            r.setDigitalMediaRecord(true);
            r.setSummary(v.getSynopsis());
            r.setInUsersBookList(listID.equals(store.getStickyListID()));
            records.add(r);
        }
        return page(records, offset, pageSize);
    }

    @Override
    public BookListResult getWebSites(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType, boolean descending)
        throws BaseException
    {
        List<KeywordSearchRecord> records = new ArrayList<KeywordSearchRecord>();
        for (OnlineResourcesListValue v : resources(listID, RESOURCE_WEBPATH)) {
            KeywordSearchRecord r = new KeywordSearchRecord(v.getResourceID(), v.getTitle(), 0);
            r.setElectronicResource(v.getUrl());
            r.setElectronicResourceDisplayable(v.getUrl());
            r.setSummary(v.getSynopsis());
            records.add(r);
        }
        return page(records, offset, pageSize);
    }

    @Override
    public BookListResult getOnlineResources(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType,
        boolean descending, boolean selected, int source) throws BaseException
    {
        List<VopacWPECachedRecord> records = new ArrayList<VopacWPECachedRecord>();
        for (OnlineResourcesListValue v : resources(listID, RESOURCE_WEBPATH)) {
            WPESearchResultElement e = new WPESearchResultElement();
            e.setUrl(v.getUrl());
            e.setDisplayURL(v.getUrl());
            e.setTitle(v.getTitle());
            e.setDescription(v.getSynopsis());
            if (v.getTopic() != null) {
                List<String> headings = new ArrayList<String>();
                headings.add(v.getTopic());
                e.setHeadings(headings);
            }
            if (v.getImageDataID() != null || v.getImageDataURL() != null) {
                WPEImageData image = new WPEImageData();
                image.setImageDataID(v.getImageDataID());
                image.setImageDataURL(v.getImageDataURL());
                e.setImageData(image);
            }
            e.setGrade3_5(v.isGradeLevel3to5() ? 1 : 0);
            e.setGrade6_8(v.isGradeLevel6to8() ? 1 : 0);
            e.setGrade9_12(v.isGradeLevel9to12() ? 1 : 0);
            WebPathResultElement element = WebPathResultElement.convertFromClientJar(e);
            element.setInSelectedList(listID.equals(store.getStickyListID()));
            records.add(new VopacWPECachedRecord(element));
        }
        return page(records, offset, pageSize);
    }

    @Override
    public BookListResult getOneSearch(SessionStoreProxy store, Long listID, int offset, int pageSize) throws BaseException
    {
        return page(resources(listID, RESOURCE_ONESEARCH), offset, pageSize);
    }

    @Override
    public MyListSummary getListSummary(Long listID) throws BaseException
    {
        return summary("ListID = ?", listID);
    }

    @Override
    public MyListSummary getListSummaryByUserID(Long userID) throws BaseException
    {
        return summary("ListID IN (SELECT ListID FROM MyList WHERE UserID = ?)", userID);
    }

    /** Counts the entries of the lists the condition picks; the lists hold no Safari items here. */
    private static MyListSummary summary(String lists, Long id) throws BaseException
    {
        MyListSummary summary = new MyListSummary();
        if (id == null) {
            return summary;
        }
        summary.setLibraryItemCount(CatalogSql.query("SELECT COUNT(*) FROM MyListDetail WHERE " + lists, VopacFacadeBean.rowLong(1), id)
            .get(0).intValue());
        summary.setDigitalResourcesCount(resourceCount(lists, id, RESOURCE_DIGITAL));
        summary.setWebsitesCount(resourceCount(lists, id, RESOURCE_WEBPATH));
        summary.setOneSearchCount(resourceCount(lists, id, RESOURCE_ONESEARCH));
        return summary;
    }

    private static int resourceCount(String lists, Long id, int type) throws BaseException
    {
        return CatalogSql.query("SELECT COUNT(*) FROM OnlineResourcesListDetail WHERE OnlineResourceType = ? AND " + lists,
            VopacFacadeBean.rowLong(1), Integer.valueOf(type), id).get(0).intValue();
    }
}
