/*
 * Gives tests static calls that hit the district REST endpoints on the local server and return
 * parsed result objects. Each call builds the URL from the local host, "/rest/", the session's
 * version path and the endpoint, then adds query parameters. It sends the session ID as a
 * JSESSIONID cookie, optionally asks for JSON and reads the body. Error statuses become exceptions
 * through the inherited error parser, the session cookie is refreshed from the response, and the
 * body is parsed into the expected class. The varargs doListSites derives the product type filter
 * from test sites and then delegates to the string version.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.data.CheckoutHistoryResults;
import com.lanvalix.fsc.destiny.client.rest.data.DistrictResults;
import com.lanvalix.fsc.destiny.client.rest.data.MyInfoResults;
import com.lanvalix.fsc.destiny.client.rest.data.MyInfoResults2;
import com.lanvalix.fsc.destiny.client.rest.data.SiteResults;
import com.lanvalix.fsc.destiny.entity.ejb3.SiteTypeSpecs;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.TestSiteBase;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

public class DistrictServiceTestHelper extends BaseRestServiceTestHelper{
    /**
     * sends a request to myinfo
     * @param session
     * @param acceptJson
     * @param contextName
     * @param site
     * @return the parsed results
     * @throws Exception 
     */
    public static MyInfoResults getMyInfo(
            RestSession session,
            boolean acceptJson,
            String contextName,
            String site)
                throws Exception {
        // The version path is joined straight to "district/", so it has to end with a slash for
        // the URL to reach the versioned service.
        String urlStr = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "district/myinfo";
        urlStr = URLHelper.addHREFParam(urlStr, "contextName", contextName);
        urlStr = URLHelper.addHREFParam(urlStr, "site", site);
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        // Without a non-empty session ID the request carries no cookie at all.
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (acceptJson) {
            con.setRequestProperty("Accept", "application/json");
        }
        // The body is read before the status check so an error response's body is available to
        // build the thrown exception.
        String results = URLHelper.parseHttpURLConnectionBodyContents(con);
        // Statuses from 200 to 399 pass; for example 302 is accepted while 404 or 500 throws the
        // parsed error.
        if (con.getResponseCode() < 200 || con.getResponseCode() >= 400) {
            throw parseCogniteError(results, acceptJson);
        }
        if (session != null) {
            // Done only after a successful status, so a failed call never reaches this update.
            setSessionCookieFromResponse(con, session);
        }
        MyInfoResults myInfo = null;
        // Version 2 and above use MyInfoResults2 because DistrictService2 returns it and the v3 to
        // v5 services inherit that method; for example version 3 parses as MyInfoResults2, version
        // 1 as MyInfoResults.
        if (session.getVersion() >= 2) {
            myInfo = parseResult(results, acceptJson, MyInfoResults2.class);
        } else {
            myInfo = parseResult(results, acceptJson, MyInfoResults.class);
        }
        return myInfo;
    }
    
    /**
     * Sends a request to /myinfo/checkouthistory
     * @param session
     * @param acceptJson
     * @param contextName
     * @param site
     * @param pageNumber
     * @param pageSize
     * @param checkoutType
     * @return the parsed results
     * @throws Exception 
     */
    public static CheckoutHistoryResults getCheckoutHistory(
            RestSession session,
            boolean acceptJson,
            String contextName,
            String site,
            int pageNumber,
            int pageSize,
            int checkoutType) 
                throws Exception {
        // Unlike getMyInfo, this always parses into one class, whatever the session version.
        String urlStr = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "district/myinfo/checkouthistory";
        urlStr = URLHelper.addHREFParam(urlStr, "contextName", contextName);
        urlStr = URLHelper.addHREFParam(urlStr, "site", site);
        urlStr = URLHelper.addHREFParam(urlStr, "pageNumber", String.valueOf(pageNumber));
        urlStr = URLHelper.addHREFParam(urlStr, "pageSize", String.valueOf(pageSize));
        // The checkoutType argument travels as the collectionType query parameter; the numbers go
        // out as their decimal text, e.g. page 2 of size 25 adds pageNumber=2 and pageSize=25.
        urlStr = URLHelper.addHREFParam(urlStr, "collectionType", String.valueOf(checkoutType));
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (acceptJson) {
            con.setRequestProperty("Accept", "application/json");
        }
        String results = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() < 200 || con.getResponseCode() >= 400) {
            throw parseCogniteError(results, acceptJson);
        }
        if (session != null) {
            setSessionCookieFromResponse(con, session);
        }
        return parseResult(results, acceptJson, CheckoutHistoryResults.class);
    }

    /**
     * sends a request for a list of districts to /district/list
     * @param session
     * @param acceptJson
     * @throws Exception 
     */
    public static DistrictResults doListDistricts(RestSession session, boolean acceptJson)
            throws Exception {
        // The district list takes no query parameters, only the session cookie and Accept header.
        String urlStr = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "district/list";
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (acceptJson) {
            con.setRequestProperty("Accept", "application/json");
        }
        String results = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() < 200 || con.getResponseCode() >= 400) {
            throw parseCogniteError(results, acceptJson);
        }
        if (session != null) {
            setSessionCookieFromResponse(con, session);
        }
        return parseResult(results, acceptJson, DistrictResults.class);
    }

    /**
     * GETs /district/site/list
     * @param session
     * @param contextName
     * @param acceptJson
     * @return the parsed results
     * @throws Exception 
     */
    public static SiteResults doListSitesForQuest(
            RestSession session,
            String contextName, 
            boolean acceptJson)
                throws Exception {
        // Only contextName is sent; this endpoint has no product type filter.
        String urlStr = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "district/site/list";
        urlStr = URLHelper.addHREFParam(urlStr, "contextName", contextName);
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (acceptJson) {
            con.setRequestProperty("Accept", "application/json");
        }
        String results = URLHelper.parseHttpURLConnectionBodyContents(con);
        // The status is checked only for XML; with JSON every response body, error or not, goes
        // straight to parseResult.
        if (!acceptJson) {
            if (con.getResponseCode() < 200 || con.getResponseCode() >= 400) {
                throw parseCogniteError(results, acceptJson);
            }
        }
        if (session != null) {
            setSessionCookieFromResponse(con, session);
        }
        return parseResult(results, acceptJson, SiteResults.class);
    }
    
    /**
     * GETs to /district/sites
     * @param session
     * @param contextName
     * @param acceptJson
     * @param productTypes comma separated product types, or null for all
     * @return the parsed results
     * @throws Exception 
     */
    public static SiteResults doListSites(
            RestSession session,
            String contextName, 
            boolean acceptJson,
            String productTypes)
                throws Exception {
        String urlStr = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "district/sites";
        urlStr = URLHelper.addHREFParam(urlStr, "contextName", contextName);
        // A null filter omits the parameter so the server lists every site; a non-null value is
        // sent as given.
        if (productTypes != null) {
            urlStr = URLHelper.addHREFParam(urlStr, "productTypes", productTypes);
        }
        URL url = new URL(urlStr);
        HttpURLConnection con = (HttpURLConnection)url.openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (acceptJson) {
            con.setRequestProperty("Accept", "application/json");
        }
        String results = URLHelper.parseHttpURLConnectionBodyContents(con);
        // As in doListSitesForQuest, a JSON request skips the status check.
        if (!acceptJson) {
            if (con.getResponseCode() < 200 || con.getResponseCode() >= 400) {
                throw parseCogniteError(results, acceptJson);
            }
        }
        if (session != null) {
            setSessionCookieFromResponse(con, session);
        }
        return parseResult(results, acceptJson, SiteResults.class);
    }
    
    /**
     * Generates the productTypes list from the given sites and GETs /district/sites
     * @param session
     * @param contextName
     * @param acceptJson
     * @param sites
     * @return the parsed results
     * @throws Exception 
     */
    public static SiteResults doListSites(
            RestSession session,
            String contextName, 
            boolean acceptJson,
            TestSiteBase ... sites)
                throws Exception {
        // A null sites array keeps productTypes null, which omits the filter and asks for all
        // sites.
        String productTypes = null;
        if (sites != null) {
            // A set collapses duplicates, e.g. two textbook sites add "textbook" once; its order
            // is unspecified, which the server ignores since it only tests membership.
            Set<String> productTypeList = new HashSet<String>();
            // Each site may add several types, e.g. a library-and-textbook site adds both
            // "library" and "textbook".
            for (int i=0;i<sites.length;i++) {
                TestSiteBase site = sites[i];
                // Library sites of the district-media type count as media instead, mirroring the
                // server rule that media sites are not reported as library sites.
                if (site.isLibrarySite() && site.getSiteTypeID() != SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                    productTypeList.add("library");
                }
                if (site.isTextbookSite()) {
                    productTypeList.add("textbook");
                }
                if (site.isAssetSite()) {
                    productTypeList.add("asset");
                }
                if (site.isLibrarySite() && site.getSiteTypeID() == SiteTypeSpecs.SITE_TYPE_ID_DISTRICT_MEDIA) {
                    productTypeList.add("media");
                }
            }
            // The joined set is stripped of square brackets; any spaces around commas are harmless
            // because the server trims each token.
            productTypes = StringHelper.collectionToString(productTypeList);
            productTypes = StringHelper.removeChars(productTypes, "[]");
        }
        return doListSites(session, contextName, acceptJson, productTypes);
    }
}
