package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.session.cataloging.data.MarcKeywordList;
import com.lanvalix.fsc.destiny.session.cataloging.data.TitleDetailsVopacValue;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VisualShelfBrowseResult;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiter;
import com.lanvalix.fsc.destiny.session.cataloging.ejb.data.VopacLimiterSet;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.util.List;

import javax.ejb.Remote;

/**
 * The catalog (OPAC) as a site's patrons see it: searches kept in the session's search state (paged, sorted and
 * narrowed without searching again), title details, new arrivals, the shelf around a call number and search
 * suggestions. See also {@link VopacFacadeLocal}.
 */
@Remote
public interface VopacFacade extends EJB3SessionInterface
{
    /**
     * @return the details of the bib at the session's site
     * @throws BaseException when there is no such bib
     */
    public TitleDetailsVopacValue getVopacTitleDetails(SessionStoreProxy store, Long bibID) throws BaseException;

    /** @return the titles whose first copy at the site came in last, newest first */
    public MarcKeywordList getNewArrivals(SessionStoreProxy store) throws BaseException;

    /**
     * Searches the catalog and keeps the search as the session's search state.
     *
     * @return the hits from the offset on, at most pageSize of them
     */
    public MarcKeywordList performVopacSearch(SessionStoreProxy store, AdvancedSearchQueryData query, int offset, int pageSize,
        int sortType, boolean descending, boolean keepLimiters) throws BaseException;

    /** @return ten hits of the session's search from the offset on */
    public MarcKeywordList performCachedVopacSearchPaging(SessionStoreProxy store, int offset) throws BaseException;

    /** @return the first page of the session's search sorted again */
    public MarcKeywordList performCachedVopacSearchSorting(SessionStoreProxy store, int sortType, boolean descending)
        throws BaseException;

    /** @return the first page of the session's search narrowed by the limiter */
    public MarcKeywordList performCachedVopacSearchNarrowing(SessionStoreProxy store, VopacLimiter limiter) throws BaseException;

    /** @return the first page of the session's search without the narrowing at the index and those after it */
    public MarcKeywordList performRemoveNarrowingElement(SessionStoreProxy store, int index) throws BaseException;

    /** @return the limiters of the session's search's hits, the one of the type ready to display */
    public VopacLimiterSet getVopacLimiterSet(SessionStoreProxy store, int type) throws BaseException;

    /** @return the titles on the site's shelf around the call number (the copy's place among them) */
    public VisualShelfBrowseResult performVisualShelfBrowse(SessionStoreProxy store, String callNumber, Long copyID, int bibType)
        throws BaseException;

    /** @return title words that start with the text, with the number of titles holding each (the lookup's ID) */
    public List getAutoSuggestTerms(String text, Long siteID, Long userSiteID) throws BaseException;
}
