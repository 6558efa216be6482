package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.session.cataloging.data.OneSearchResultsDetailValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;

import javax.ejb.Remote;

/**
 * Searches of the outside article databases through the OneSearch server, kept in the session by search ID. See also
 * {@link OneSearchDetailFacadeLocal}.
 */
@Remote
public interface OneSearchDetailFacade extends EJB3SessionInterface
{
    /** @return the databases the site may search (a list of OneSearchDatabaseElement), each checked */
    public Object getOneSearchSearchDatabases(SessionStoreProxy store) throws BaseException;

    /** @return the ID of the new search, whose results the session keeps */
    public Long startOneSearchSearch(SessionStoreProxy store, AdvancedSearchQueryData query) throws BaseException;

    /** @return the result sets of the session's search, one a database */
    public OneSearchResultsDetailValue getOneSearchResults(SessionStoreProxy store, Long searchID) throws BaseException;

    /**
     * Follows the named next-page link of a database's result set.
     *
     * @return the ID of the search that holds the next page
     */
    public Object getOneSearchNextSearchID(SessionStoreProxy store, Long searchID, Long showID, String linkName)
        throws BaseException;

    /** @return 1 when the article (item of the database's result set) was added to the sticky list */
    public int addToBookList(SessionStoreProxy store, Long searchID, Long showID, Long itemID) throws BaseException;
}
