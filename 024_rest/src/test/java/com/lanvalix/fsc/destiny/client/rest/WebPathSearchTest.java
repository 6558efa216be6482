package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.webpath.server.WebPathServer;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;

import junit.framework.TestCase;

import org.apache.commons.io.IOUtils;

/**
 * A WebPath Express search of the catalog (/catalog/search/wpe) finds the web sites that match it, and a hit goes to
 * the session's list (/catalog/booklist/wpe/add) with its grade levels. On the server as it starts, on the example
 * seed, with the WebPath Express stand-in (stubs' WebPathServer) that its settings WEBPATH_URL and WEBPATH_PORT name.
 */
public class WebPathSearchTest extends TestCase {

    public void testSearchAndAddToList() throws Exception {
        WebPathServer webPath = WebPathServer.start(0);
        StartedServer server = new StartedServer(StartedServer.EXAMPLE_SEED, "WEBPATH_URL=localhost", "WEBPATH_PORT=" + webPath.getPort());
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
        try {
            String hits = get(server, "/rest/catalog/search/wpe?contextName=district&site=NH&searchString=earthquakes&pageNumber=0&pageSize=10");
            assertTrue(hits, hits.contains("<titleCount>1</titleCount>"));
            assertTrue(hits, hits.contains("<title>Earthquake Hazards Program</title>"));
            assertTrue(hits, hits.contains("<url>https://earthquake.usgs.gov/</url>"));
            String added = get(server, "/rest/catalog/booklist/wpe/add?contextName=district&site=NH&searchID=1&id=0");
            assertTrue(added, added.contains("<success>true</success>"));
            // the session's new list, the first on the seed
            String list = get(server, "/rest/catalog/lists/wpe/detail?contextName=district&site=NH&listID=1&pageNumber=0&pageSize=10");
            assertTrue(list, list.contains("<title>Earthquake Hazards Program</title>") && list.contains("<grade6to8>true</grade6to8>"));
        } finally {
            server.stop();
            webPath.stop();
        }
    }

    private static String get(StartedServer server, String path) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(server.url(path)).openConnection();
        conn.setRequestProperty("Accept", "text/xml");
        assertEquals(path, 200, conn.getResponseCode());
        return IOUtils.toString(conn.getInputStream(), "UTF-8");
    }
}
