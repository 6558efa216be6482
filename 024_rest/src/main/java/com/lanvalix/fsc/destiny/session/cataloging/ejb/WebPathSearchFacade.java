package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.EJB3SessionInterface;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResult;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathSearchParams;

import javax.ejb.Remote;

/**
 * Web site searches through WebPath Express, kept in the session by search ID. See also {@link WebPathSearchFacadeLocal}.
 */
@Remote
public interface WebPathSearchFacade extends EJB3SessionInterface
{
    /** @return the hits of the search, under a search ID that the session keeps them by */
    public WebPathResult getSearchResultsList(SessionStoreProxy store, WebPathSearchParams params, int searchMode, boolean newSearch)
        throws BaseException;

    /** @return 1 when the hit (its index in the search's hits) was added to the sticky list */
    public int addToBookList(SessionStoreProxy store, Long searchID, Long count, Long id) throws BaseException;
}
