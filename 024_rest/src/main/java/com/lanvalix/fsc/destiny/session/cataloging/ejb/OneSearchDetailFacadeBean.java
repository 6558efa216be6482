package com.lanvalix.fsc.destiny.session.cataloging.ejb;

import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.destiny.entity.AdvancedSearchQueryData;
import com.lanvalix.fsc.destiny.session.cataloging.data.OneSearchResultsDetailValue;
import com.lanvalix.fsc.destiny.session.common.SessionStoreProxy;
import com.lanvalix.fsc.destiny.util.BaseException;
import com.lanvalix.fsc.destiny.util.SessionBase;
import com.lanvalix.fsc.destiny.util.URLHelper;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchDatabaseElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchNextPageElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchProcess;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchProcessParams;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultElement;
import com.lanvalix.fsc.destiny.util.onesearch.OneSearchSearchResultEntryElement;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

/**
 * The OneSearch server is an outside service: its address is the ONESEARCH_URL setting and the databases a site may
 * search are ONESEARCH_DATABASES (comma separated). It answers a search with the RESULTSETS XML that
 * OneSearchSearchProcess reads.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.SUPPORTS)
public class OneSearchDetailFacadeBean extends SessionBase implements OneSearchDetailFacade, OneSearchDetailFacadeLocal
{
    public static final String URL_PROPERTY = "ONESEARCH_URL";
    public static final String DATABASES_PROPERTY = "ONESEARCH_DATABASES";
    private static final String RESULTS = "OneSearch.results.";
    private static final String LAST_ID = "OneSearch.lastSearchID";

    @Override
    public Object getOneSearchSearchDatabases(SessionStoreProxy store) throws BaseException
    {
        List<OneSearchDatabaseElement> databases = new ArrayList<OneSearchDatabaseElement>();
        for (String db : System.getProperty(DATABASES_PROPERTY, "").split(",")) {
            if (db.trim().length() > 0) {
                OneSearchDatabaseElement element = new OneSearchDatabaseElement();
                element.setName(db.trim());
                element.setValue(db.trim());
                element.setChecked(true);
                databases.add(element);
            }
        }
        return databases;
    }

    @Override
    public Long startOneSearchSearch(SessionStoreProxy store, AdvancedSearchQueryData query) throws BaseException
    {
        OneSearchSearchProcessParams params = new OneSearchSearchProcessParams();
        params.setTerm1(query.search1);
        params.setCheckedDatabases(query.selectedOneSearchDatabases);
        params.setCustomerNumber(store.getSiteCustomerNumber());
        StringBuilder url = new StringBuilder(serverURL()).append("?term1=").append(encode(query.search1)).append("&subnumber=")
            .append(encode(params.getCustomerNumber()));
        if (query.selectedOneSearchDatabases != null) {
            for (Object db : query.selectedOneSearchDatabases) {
                url.append("&database=").append(encode(String.valueOf(db)));
            }
        }
        return fetch(store, new OneSearchSearchProcess(true, params), url.toString());
    }

    private static String serverURL() throws BaseException
    {
        String url = System.getProperty(URL_PROPERTY);
        if (StringHelper.isEmptyOrWhitespace(url)) {
            throw new BaseException("The OneSearch server's address (" + URL_PROPERTY + ") is not set");
        }
        return url;
    }

    private static String encode(String s)
    {
        try {
            return URLEncoder.encode(s == null ? "" : s, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** Asks the OneSearch server and keeps its result sets in the session under a new search ID. */
    private static Long fetch(SessionStoreProxy store, OneSearchSearchProcess process, String url) throws BaseException
    {
        process.parseSearchResultsFromString(new StringReader(URLHelper.downloadFromURLToString(url, "UTF-8", 1)));
        synchronized (store) {
            Long last = (Long) store.getProperty(LAST_ID);
            Long searchID = Long.valueOf(last == null ? 1 : last.longValue() + 1);
            store.setProperty(LAST_ID, searchID);
            store.setProperty(RESULTS + searchID, new ArrayList<OneSearchSearchResultElement>(process.getOneSearchResultList()));
            return searchID;
        }
    }

    @SuppressWarnings("unchecked")
    private static List<OneSearchSearchResultElement> results(SessionStoreProxy store, Long searchID) throws BaseException
    {
        List<OneSearchSearchResultElement> results = (List<OneSearchSearchResultElement>) store.getProperty(RESULTS + searchID);
        if (results == null) {
            throw new BaseException("No OneSearch search " + searchID + " in this session");
        }
        return results;
    }

    @Override
    public OneSearchResultsDetailValue getOneSearchResults(SessionStoreProxy store, Long searchID) throws BaseException
    {
        OneSearchResultsDetailValue value = new OneSearchResultsDetailValue();
        value.getResults().addAll(results(store, searchID));
        value.setListComplete(true);
        return value;
    }

    private static OneSearchSearchResultElement resultSet(SessionStoreProxy store, Long searchID, Long showID) throws BaseException
    {
        List<OneSearchSearchResultElement> results = results(store, searchID);
        int i = showID == null ? -1 : showID.intValue();
        if (i < 0 || i >= results.size()) {
            throw new BaseException("No result set " + showID + " in OneSearch search " + searchID);
        }
        return results.get(i);
    }

    @Override
    public Object getOneSearchNextSearchID(SessionStoreProxy store, Long searchID, Long showID, String linkName)
        throws BaseException
    {
        for (Object o : resultSet(store, searchID, showID).getNextPageEntries()) {
            OneSearchSearchNextPageElement next = (OneSearchSearchNextPageElement) o;
            if (linkName == null || linkName.equals(next.getLinkName())) {
                OneSearchSearchProcessParams params = new OneSearchSearchProcessParams();
                params.setSearchID(searchID);
                params.setNextSetLink(next.getLinkHref());
                return fetch(store, new OneSearchSearchProcess(false, params), next.getLinkHref());
            }
        }
        return searchID;
    }

    @Override
    public int addToBookList(SessionStoreProxy store, Long searchID, Long showID, Long itemID) throws BaseException
    {
        List<OneSearchSearchResultEntryElement> entries = resultSet(store, searchID, showID).getResults();
        int i = itemID == null ? -1 : itemID.intValue();
        if (i < 0 || i >= entries.size()) {
            return 0;
        }
        OneSearchSearchResultEntryElement entry = entries.get(i);
        Long listID = BookListFacadeBean.stickyList(store);
        if (!CatalogSql.query("SELECT ListID FROM OnlineResourcesListDetail WHERE ListID = ? AND OnlineResourceType = ? AND Title = ?"
            + " AND URL = ?", VopacFacadeBean.rowLong(1), listID, Integer.valueOf(BookListFacade.RESOURCE_ONESEARCH), entry.getTitle(),
            entry.getLinkHref()).isEmpty()) {
            return 0;
        }
        BookListFacadeBean.insertResource(listID, BookListFacade.RESOURCE_ONESEARCH, entry.getTitle(), entry.getLinkHref(),
            entry.getDescription(), null, null, null, false, false, false);
        return 1;
    }
}
