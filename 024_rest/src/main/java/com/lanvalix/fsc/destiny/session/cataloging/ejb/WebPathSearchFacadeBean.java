package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResult;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathResultElement;
import com.lanvalix.fsc.destiny.util.webpathsearch.WebPathSearchParams;
import com.lanvalix.fsc.webpath.clientjar.WPESearchParams;
import com.lanvalix.fsc.webpath.clientjar.WebPathManager;
import com.lanvalix.fsc.webpath.clientjar.WebPathManagerException;

import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * WebPath Express is an outside service, reached through the project's WebPath client at the WEBPATH_URL and
 * WEBPATH_PORT settings.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class WebPathSearchFacadeBean extends SessionBase implements WebPathSearchFacade, WebPathSearchFacadeLocal
{
    public static final String URL_PROPERTY = "WEBPATH_URL";
    public static final String PORT_PROPERTY = "WEBPATH_PORT";
    private static final String RESULTS = "WebPath.results.";
    private static final String LAST_ID = "WebPath.lastSearchID";

    @Override
    public WebPathResult getSearchResultsList(SessionStoreProxy store, WebPathSearchParams params, int searchMode, boolean newSearch)
        throws BaseException
    {
        String url = System.getProperty(URL_PROPERTY);
        if (StringHelper.isEmptyOrWhitespace(url)) {
            throw new BaseException("WebPath Express's address (" + URL_PROPERTY + ") is not set");
        }
        WebPathManager manager = new WebPathManager(url, System.getProperty(PORT_PROPERTY, "80"), "destiny", "1", null);
        WPESearchParams sp = new WPESearchParams();
        sp.setCustomerNumber(params.getCustomerNumber());
        sp.setSearchString(params.getSearchString());
        sp.setStart(params.getFirstRecord());
        sp.setMaxHits(params.getRecordCount());
        sp.setSearchMode(searchMode);
        WebPathResult result;
        try {
            result = WebPathResult.convertFromClientJar(manager.doSearch(sp));
        } catch (WebPathManagerException ex) {
            throw new BaseException("WebPath Express search failed: " + ex.getMessage(), ex);
        }
        synchronized (store) {
            Long last = (Long) store.getProperty(LAST_ID);
            Long searchID = Long.valueOf(last == null ? 1 : last.longValue() + 1);
            store.setProperty(LAST_ID, searchID);
            result.setSearchID(searchID);
            store.setProperty(RESULTS + searchID, result);
        }
        return result;
    }

    @Override
    public int addToBookList(SessionStoreProxy store, Long searchID, Long count, Long id) throws BaseException
    {
        WebPathResult result = (WebPathResult) store.getProperty(RESULTS + searchID);
        if (result == null) {
            throw new BaseException("No WebPath search " + searchID + " in this session");
        }
        List<WebPathResultElement> hits = result.getWebPathResultElements();
        int i = id == null ? -1 : id.intValue();
        if (i < 0 || i >= hits.size()) {
            return 0;
        }
        WebPathResultElement hit = hits.get(i);
        Long listID = BookListFacadeBean.stickyList(store);
        if (!CatalogSql.query("SELECT ListID FROM OnlineResourcesListDetail WHERE ListID = ? AND OnlineResourceType = ? AND URL = ?",
            VopacFacadeBean.rowLong(1), listID, Integer.valueOf(BookListFacade.RESOURCE_WEBPATH), hit.getUrl()).isEmpty()) {
            return 0;
        }
        BookListFacadeBean.insertResource(listID, BookListFacade.RESOURCE_WEBPATH, hit.getTitle(), hit.getUrl(), hit.getDescription(),
            hit.getTopic(), hit.getImageDataID(), hit.getImageDataURL(), hit.isGradeLevel3to5(), hit.isGradeLevel6to8(),
            hit.isGradeLevel9to12());
        hit.setInSelectedList(true);
        return 1;
    }
}
