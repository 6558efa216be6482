package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.ejb3.MyListVO;
import com.lanvalix.fsc.destiny.session.cataloging.data.MyListRowVO;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.MyListSummary;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.Collection;
import java.util.List;

import javax.ejb.FinderException;
import javax.ejb.Remote;

/**
 * My Lists: the lists of titles, digital resources and web sites that users keep. Additions and removals go to the
 * session's sticky list. See also {@link BookListFacadeLocal}.
 */
@Remote
public interface BookListFacade extends EJB3SessionInterface
{
    /** online resource type of a OneSearch article */
    int RESOURCE_ONESEARCH = 100;
    /** online resource type of a web site found through WebPath Express */
    int RESOURCE_WEBPATH = 300;
    /** online resource type of a digital resource (a DCPI record) */
    int RESOURCE_DIGITAL = 600;

    /** @return how many of the titles were added to the sticky list (a title in it already is not added again) */
    public int addTitles(SessionStoreProxy store, List<Long> bibIDs) throws BaseException;

    /** @return the result whose titles added count says how many of the digital resources were added */
    public BookListResult addDigitalResources(SessionStoreProxy store, Long listID, List<String> dcpiRecordGUIDs, String note)
        throws BaseException;

    public void removeTitle(SessionStoreProxy store, Long bibID) throws BaseException;

    public void removeDigitalResourceFromList(SessionStoreProxy store, String dcpiRecordGUID) throws BaseException;

    /** Removes the online resource of the sticky list that has the ID. */
    public void removeOnlineResourceFromList(SessionStoreProxy store, Long resourceID) throws BaseException;

    /** Removes the online resources of the type, title and URL from the sticky list. */
    public void removeOnlineResourceFromList(SessionStoreProxy store, int resourceType, String title, String url)
        throws BaseException;

    /**
     * @return the list
     * @throws FinderException when there is no such list
     */
    public MyListVO getList(Long listID) throws BaseException, FinderException;

    /** @return the lists the logged-in user owns or shares, by name */
    public Collection<MyListRowVO> getMyLists(SessionStoreProxy store, int sortType, boolean ascending) throws BaseException;

    /** @return the public lists and those of the logged-in user, by name */
    public Collection<MyListRowVO> getPublicMyListsIncludingMine(SessionStoreProxy store, int sortType, boolean ascending)
        throws BaseException;

    /** @return whether the user owns the list or shares its ownership */
    public boolean doesUserOwnList(Long userID, Long listID) throws BaseException;

    /** @return a page of the list's titles of the collection type */
    public BookListResult getTitles(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType, boolean descending,
        int collectionType, boolean includeCopyInfo) throws BaseException;

    /** @return a page of the list's digital resources, as titles */
    public BookListResult getDigitalResources(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType,
        boolean descending, boolean includeExpired) throws BaseException;

    /** @return a page of the list's web sites, as titles whose electronic resource is the site */
    public BookListResult getWebSites(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType,
        boolean descending) throws BaseException;

    /** @return a page of the list's web sites as WebPath hits */
    public BookListResult getOnlineResources(SessionStoreProxy store, Long listID, int offset, int pageSize, int sortType,
        boolean descending, boolean selected, int source) throws BaseException;

    /** @return a page of the list's OneSearch articles */
    public BookListResult getOneSearch(SessionStoreProxy store, Long listID, int offset, int pageSize) throws BaseException;

    /** @return the counts of the list's entries by kind; all 0 for no list */
    public MyListSummary getListSummary(Long listID) throws BaseException;

    /** @return the counts of the entries of all the lists the user owns, by kind */
    public MyListSummary getListSummaryByUserID(Long userID) throws BaseException;
}
