package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.destiny.client.rest.data.SearchOneSearchDatabaseElement;
import com.lanvalix.fsc.destiny.client.rest.data.SearchOneSearchResponse;
import com.lanvalix.fsc.onesearch.server.OneSearchServer;

import com.sun.net.httpserver.HttpServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.sql.Connection;

import javax.xml.bind.JAXB;

import junit.framework.TestCase;

/**
 * A OneSearch search in the catalog (/catalog/search/onesearch) and the next page of a database's results
 * (/catalog/search/onesearch/page): the site's setting AllowOneSearch lets it search, and the OneSearch server (the
 * stand-in in stubs, at ONESEARCH_URL) finds the records of the databases ONESEARCH_DATABASES names. On the server as it
 * starts, on the example seed.
 */
public class OneSearchTest extends TestCase {

    private HttpServer oneSearch;
    private StartedServer server;
    private CookieHandler previousCookies;

    @Override
    protected void setUp() throws Exception {
        oneSearch = OneSearchServer.start(0);
        server = new StartedServer(StartedServer.EXAMPLE_SEED, "ONESEARCH_URL=http://127.0.0.1:" + oneSearch.getAddress().getPort()
            + "/onesearch", "ONESEARCH_DATABASES=science,history");
        Connection db = server.db();
        db.createStatement().execute("UPDATE ConfigSite SET AllowOneSearch = TRUE WHERE SiteShortName = 'NH'");
        db.close();
        previousCookies = CookieHandler.getDefault();
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    @Override
    protected void tearDown() throws Exception {
        CookieHandler.setDefault(previousCookies);
        server.stop();
        oneSearch.stop(0);
    }

    private SearchOneSearchResponse get(String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url("/rest/catalog/search/onesearch" + path
            + "&contextName=district&site=NH")).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        return JAXB.unmarshal(conn.getInputStream(), SearchOneSearchResponse.class);
    }

    public void testSearchAndNextPage() throws Exception {
        SearchOneSearchResponse found = get("?searchString=volcanoes");
        assertEquals("each database's results", 2, found.getDatabaseEntries().size());
        SearchOneSearchDatabaseElement science = found.getDatabaseEntries().get(0);
        assertEquals("Science Reference", science.getLinkName());
        assertEquals("4", science.getTotalRecords());
        assertEquals("a page of them", 3, science.getSearchResultEntries().size());
        assertEquals("Volcanoes: mountains of fire", science.getSearchResultEntries().get(0).getTitle());
        assertEquals("Krakatoa, 1883", found.getDatabaseEntries().get(1).getSearchResultEntries().get(0).getTitle());

        SearchOneSearchResponse next = get("/page?searchID=" + found.getSearchID() + "&showID=0&linkName=Next");
        assertEquals(1, next.getDatabaseEntries().size());
        assertEquals("4", next.getDatabaseEntries().get(0).getBeginningRecord());
        assertEquals("Measuring earthquakes", next.getDatabaseEntries().get(0).getSearchResultEntries().get(0).getTitle());
    }
}
