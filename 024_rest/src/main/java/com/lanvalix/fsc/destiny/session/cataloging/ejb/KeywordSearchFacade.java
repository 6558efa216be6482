package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.session.cataloging.data.MarcKeywordList;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import java.rmi.RemoteException;

import javax.ejb.Remote;

/**
 * Keyword searches of the catalog. See also {@link KeywordSearchFacadeLocal}.
 */
@Remote
public interface KeywordSearchFacade extends EJB3SessionInterface
{
    /**
     * @param controlNumber a system control number (035 $a), with or without its prefix and leading zeros
     * @return the ID of the library bib that has it under one of the VALID_SYSTEM_CONTROL_PREFIXES; null when none
     */
    public Long performSystemControlNumberSearch(String controlNumber) throws BaseException;

    /** @return the ten titles of the site checked out most, most first */
    public MarcKeywordList getTopTenTitlesList(SessionStoreProxy store, boolean patronView) throws BaseException, RemoteException;

    /**
     * Searches the digital resources: those the district holds (search types 1 and 4) and, for search types 1 and 3,
     * the outside providers'.
     *
     * @return the hits from the offset on, at most pageSize of them
     */
    public MarcKeywordList getKeywordList(SessionStoreProxy store, AdvancedSearchQueryData query, int offset, int pageSize,
        int sortType, boolean descending, Object searchState) throws BaseException;

    /** Counts a search in the site's search statistics. */
    public void writeBasicSearchStatistics(SessionStoreProxy store, int searchSource, Long siteID, String searchTerm,
        int searchType, Long hitCount, String limiters, String searchDetail, int clientType) throws BaseException, RemoteException;
}
