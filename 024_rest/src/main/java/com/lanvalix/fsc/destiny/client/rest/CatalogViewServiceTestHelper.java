/*
 * Test-side client for the catalog REST endpoints of a locally running server. The request methods
 * build a GET URL from HttpTestUtil.getLocalHost(), "/rest/" and the session's version path, then
 * add query parameters. They attach the session's JSESSIONID cookie when one is set, and most add
 * an Accept: application/json header when fromJson is true. A status from 200 through 399 is
 * treated as success: the session is usually passed to setSessionCookieFromResponse and the body
 * goes to parseResult with the target class. Any other status throws the exception the inherited
 * error parser builds from the body. Every searchTitles overload ends in doSearchTitlesDownload,
 * and loginSession stores a session ID that later calls send as their cookie.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.consortium.UserContext;
import com.lanvalix.fsc.destiny.client.rest.data.BooklistUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchLimiter;
import com.lanvalix.fsc.destiny.client.rest.data.CatalogSearchResults;
import com.lanvalix.fsc.destiny.client.rest.data.DCPIRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.LanvalixShelfRedirectResponse;
import com.lanvalix.fsc.destiny.client.rest.data.LimiterValue;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetail;
import com.lanvalix.fsc.destiny.client.rest.data.ListDetailOnlineResource;
import com.lanvalix.fsc.destiny.client.rest.data.ListRecord;
import com.lanvalix.fsc.destiny.client.rest.data.MyLists;
import com.lanvalix.fsc.destiny.client.rest.data.NewArrivalsResults;
import com.lanvalix.fsc.destiny.client.rest.data.PublicLists;
import com.lanvalix.fsc.destiny.client.rest.data.RenewResult;
import com.lanvalix.fsc.destiny.client.rest.data.SearchOneSearchResponse;
import com.lanvalix.fsc.destiny.client.rest.data.SearchSuggestions;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfBrowseResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfDetailResults;
import com.lanvalix.fsc.destiny.client.rest.data.ShelfUpdateResults;
import com.lanvalix.fsc.destiny.client.rest.data.SuggestedTitleRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TitleDetailRecord;
import com.lanvalix.fsc.destiny.client.rest.data.TopTenResults;
import com.lanvalix.fsc.destiny.client.rest.data.WPESearchResults;
import com.lanvalix.fsc.destiny.entity.data.TestConfigSite;
import com.lanvalix.fsc.destiny.entity.data.TestOAuthUser;
import com.lanvalix.fsc.destiny.entity.ejb3.ConfigSite;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthConsumer;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUser;
import com.lanvalix.fsc.destiny.entity.ejb3.OAuthUserPK;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.ObjectHelper;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.StringReader;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import org.apache.commons.digester.Digester;
import org.apache.commons.digester.SetNestedPropertiesRule;
import org.hibernate.util.StringHelper;
import org.scribe.http.Request;
import org.scribe.oauth.Scribe;
import org.scribe.oauth.Token;

/**
 * Every member is static, so the class keeps no state of its own; what carries over between calls
 * is the RestSession passed in. Its session ID is sent as the cookie, and successful responses are
 * handed back to setSessionCookieFromResponse with it. The version path is concatenated directly
 * before "catalog/", so a version path of v2/ gives /rest/v2/catalog/titles, and an empty one
 * gives /rest/catalog/titles.
 */
public class CatalogViewServiceTestHelper extends BaseRestServiceTestHelper {

    /**
     * Returns search results from the current site for the current Context.
     */
    public static CatalogSearchResults searchTitles(RestSession session, String searchString, int pageNumber, int sortBy) throws Exception {
        // Uses the thread's current context name and fills every optional filter with its empty
        // value: no page size, reading program type 0 (so none of the level or points parameters
        // reaches the URL), no digital search type, no local-site flag and an empty dewey array,
        // which becomes an empty list and is then left out of the URL.
        return searchTitles(session, UserContext.getMyContextName(), searchString, pageNumber, null, sortBy,
                0, null, null, null, null, null, null, new String[]{});

    }

    /**
     * Same defaults as the form above, but pageSize is passed through; a non-null pageSize is the
     * only case in which doSearchTitlesDownload adds a pageSize parameter, so this is the overload
     * for a test that needs a specific page length.
     */
    public static CatalogSearchResults searchTitles(RestSession session, String searchString, int pageNumber, Integer pageSize, int sortBy) throws Exception {
        return searchTitles(session, UserContext.getMyContextName(), searchString, pageNumber, pageSize, sortBy,
                0, null, null, null, null, null, null, new String[]{});

    }

    /**
     * Returns a list of results for the given context, instead of the
     * current one
     */
    public static CatalogSearchResults searchTitles(RestSession session, String contextName, String searchString, int pageNumber, int sortBy) throws Exception {
        // Identical defaults, but contextName replaces UserContext.getMyContextName(), so a test
        // can search another context while the thread's own context stays unchanged.
        return searchTitles(session, contextName, searchString, pageNumber, null, sortBy,
                0, null, null, null, null, null, null, new String[]{});
    }

    /**
     * Returns search results for the given context with the default sort.
     */
    public static CatalogSearchResults searchTitles(RestSession session, String contextName, String searchString) throws Exception {
        // Fixes page 0 and sort value 1 so callers need only the context and search string; what
        // sort value 1 means is left to the server.
        return searchTitles(session, contextName, searchString, 0, null, 1,
                0, null, null, null, null, null, null, new String[]{});
    }

    /**
     * Returns search results for the given context with the given digital
     * search type.
     */
    public static CatalogSearchResults searchTitles(RestSession session, String contextName, String searchString, String digitalSearchType) throws Exception {
        // Same page 0 and sort 1 as the three-argument form; the digital search type is forwarded,
        // and the full overload sets it on the request only when it is non-empty, so passing null
        // or "" behaves like the form without it.
        return searchTitles(session, contextName, searchString, 0, null, 1,
                0, null, null, null, null, digitalSearchType, null, new String[]{});
    }

    /**
     * Returns search results for the given context with the given digital
     * search type and sort parameter.
     */
    public static CatalogSearchResults searchTitles(RestSession session, String contextName, String searchString, String digitalSearchType, int sortBy) throws Exception {
        // Like the four-argument form with the digital search type, but the caller chooses the
        // sort value instead of the fixed 1.
        return searchTitles(session, contextName, searchString, 0, null, sortBy,
                0, null, null, null, null, digitalSearchType, null, new String[]{});
    }

    /**
     * Returns search results from the current site with the specified scoping
     *
     * @param searchString
     * @param sortBy
     * @param readingProgramFilterType
     * @param readingLevelFrom
     * @param readingLevelTo
     * @param pointsFrom
     * @param pointsTo
     * @param deweys
     */
    public static CatalogSearchResults searchTitles(RestSession session, String searchString, int pageNumber, int sortBy, int readingProgramFilterType, String readingLevelFrom,
            String readingLevelTo, String pointsFrom, String pointsTo, String... deweys) throws Exception {
        // Scoped search on the current context. The reading-level and points bounds reach the URL
        // only when readingProgramFilterType is non-zero; with type 0 they are dropped. The deweys
        // varargs are forwarded as the array itself, so calling with no trailing arguments gives
        // an empty array and no deweys parameter.
        return searchTitles(session, UserContext.getMyContextName(), searchString, pageNumber, null, sortBy,
                readingProgramFilterType, readingLevelFrom, readingLevelTo, pointsFrom, pointsTo, null, null, deweys);
    }

    /**
     * Returns search results for the given context, with the specified
     * scoping
     */
    public static CatalogSearchResults searchTitles(RestSession session, String contextName, String searchString, int pageNumber, Integer pageSize, int sortBy, int readingProgramFilterType, String readingLevelFrom,
            String readingLevelTo, String pointsFrom, String pointsTo, String digitalSearchType, Boolean localSiteOnly, String... deweys) throws Exception {
        // Every searchTitles overload above arrives here. The site comes from the session rather
        // than from an argument, and the filled request runs through the request-based
        // searchTitles with fromJson false, so these overloads always parse a non-JSON body.
        SearchTitlesRequest request = new SearchTitlesRequest(session.getSiteID(), searchString);
        request.setContextName(contextName);
        request.setPageNumber(pageNumber);
        request.setPageSize(pageSize);
        request.setSortHelper_SortBy(sortBy);
        request.setReadingProgramType(readingProgramFilterType);
        request.setReadingLevelFrom(readingLevelFrom);
        request.setReadingLevelTo(readingLevelTo);
        request.setPointsFrom(pointsFrom);
        request.setPointsTo(pointsTo);
        request.setLocalSiteOnly(localSiteOnly);
        // Guarded with isEmpty so an empty string never becomes a digitalResourceSearch parameter;
        // doSearchTitlesDownload itself sends any non-null value, including "".
        if (!StringHelper.isEmpty(digitalSearchType)) {
            request.setDigitalSearchType(digitalSearchType);
        }
        // Only an explicit null array skips this. Arrays.asList wraps the array without copying
        // it, so later changes to the caller's array would show through the request's list.
        if (deweys != null) {
            request.setDeweys(Arrays.asList(deweys));
        }
        return searchTitles(session, request, false);
    }

    public static CatalogSearchResults searchTitlesPaging(RestSession session, int pageNumber) throws Exception {
        // The request carries only the site ID, so the search string, sort and context are
        // whatever SearchTitlesRequest starts with. Sending newSearch=false together with the
        // session cookie is what separates this URL from a fresh search, so it belongs after a
        // searchTitles call made with the same session.
        SearchTitlesRequest request = new SearchTitlesRequest(session.getSiteID());
        request.setNewSearch(false);
        request.setPageNumber(pageNumber);
        return searchTitles(session, request, false);
    }

    public static ShelfBrowseResults shelfBrowse(RestSession session, String contextName, Long site, Long bibID, Long copyID) throws Exception {
        // The endpoint takes the site short name, so the numeric ID is looked up through
        // TestConfigSite; from the session only the version path is used, and no cookie or Accept
        // header is set.
        TestConfigSite currentSite = TestConfigSite.getCurrentSite(site);
        String href = URLHelper.addHREFParam(HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/shelfbrowse", "bibID", bibID);
        // copyID is optional; without it the URL carries only bibID, site and contextName.
        if (copyID != null) {
            href = URLHelper.addHREFParam(href, "copyID", copyID);
        }
        href = URLHelper.addHREFParam(href, "site", currentSite.getSiteShortName());
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        String json = parseHttpURLConnectionBodyContents(con);
        // Statuses 200 through 399 count as success, so a 302 is parsed as a result while a 404 or
        // 500 goes to the error parser, whose returned exception is thrown here. Parsing is fixed
        // to non-JSON, matching the absence of an Accept header.
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            return parseShelfBrowse(json, false);
        } else {
            throw parseCogniteError(json, false);
        }
    }

    /**
     * Thin wrapper over parseResult fixed to ShelfBrowseResults; it does no status check, so the
     * body passed in must already be a success body.
     */
    public static ShelfBrowseResults parseShelfBrowse(String body, boolean fromJson) throws Exception {
        return parseResult(body, fromJson, ShelfBrowseResults.class);
    }

    /**
     * Runs the given search request and parses the results.
     */
    public static CatalogSearchResults searchTitles(RestSession session, SearchTitlesRequest request, boolean fromJson) throws Exception {
        // The same fromJson flag drives both the Accept header in the download and the parser
        // here, so the requested format and the expected format stay in step. An error status
        // never reaches the parser because the download throws first.
        String responseBody = doSearchTitlesDownload(session, request, fromJson);
        return parseCatalogSearchResults(responseBody, fromJson);
    }

    public static WPESearchResults searchWPE(RestSession session, SearchTitlesRequest request, boolean fromJson) throws Exception {
        // Collection type 3 is what makes doSearchTitlesDownload switch to the WPE endpoint. This
        // mutates the caller's request, so reusing the same object for a later searchTitles call
        // would also go to that endpoint.
        request.setCollectionType(3);
        String responseBody = doSearchTitlesDownload(session, request, fromJson);
        return parseWPESearchResults(responseBody, fromJson);
    }

    public static SearchOneSearchResponse searchOneSearch(RestSession session, String contextName, String site, String searchString, Long searchID, boolean fromJson) throws Exception {
        // Unlike searchTitles, the site arrives here as a ready short-name string and is not
        // looked up. The search string and search ID are each added only when non-null, so a call
        // can carry either, both or neither.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/search/onesearch";
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        if (searchString != null) {
            href = URLHelper.addHREFParam(href, "searchString", searchString);
        }
        if (searchID != null) {
            href = URLHelper.addHREFParam(href, "searchID", searchID);
        }

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        // The cookie is sent only for a non-null session with a non-empty ID; a session that has
        // not logged in makes the request without a cookie.
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        // Tying Accept to fromJson keeps the body format in line with what parseResult is told to
        // expect.
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        // The body is read before the status check, so it is available both to the success parser
        // and to the error parser. getResponseCode is then called twice; HttpURLConnection keeps
        // the code after the first call, so no second request is made.
        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                // The session is handed to setSessionCookieFromResponse only on success, so after
                // an error response the session ID is left as it was.
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, SearchOneSearchResponse.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static SearchOneSearchResponse searchOneSearchNextPage(RestSession session, String contextName, String site, Long searchID, Long showID, String linkName, boolean fromJson) throws Exception {
        // Paging form of the OneSearch call on the "onesearch/page" path. searchID, showID and
        // linkName are each optional and appended only when non-null. The cookie, header, status
        // and parsing steps match searchOneSearch.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/search/onesearch/page";
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        if (searchID != null) {
            href = URLHelper.addHREFParam(href, "searchID", searchID);
        }
        if (showID != null) {
            href = URLHelper.addHREFParam(href, "showID", showID);
        }
        if (linkName != null) {
            href = URLHelper.addHREFParam(href, "linkName", linkName);
        }

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, SearchOneSearchResponse.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    /**
     * No status check here; callers pass a body already accepted as a success, such as the output
     * of doSearchTitlesDownload.
     */
    public static CatalogSearchResults parseCatalogSearchResults(String body, boolean fromJson) throws Exception {
        return parseResult(body, fromJson, CatalogSearchResults.class);
    }

    /**
     * Same as parseCatalogSearchResults but typed for the WPE result shape that searchWPE expects.
     */
    public static WPESearchResults parseWPESearchResults(String body, boolean fromJson) throws Exception {
        return parseResult(body, fromJson, WPESearchResults.class);
    }

    public static String doSearchTitlesDownload(RestSession session, SearchTitlesRequest request, boolean fromJson)
            throws Exception {
        // Ordinary title searches use this path; collection type 3 replaces it with the WPE path
        // below.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/titles";
        // collection type 3 is searched through the WPE endpoint
        if (3 == request.getCollectionType()) {
            href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/search/wpe";
        }
        // Site is optional here: a request with no site ID produces a URL with no site parameter;
        // otherwise the numeric ID is turned into the short name through TestConfigSite.
        if (request.getSiteID() != null) {
            String siteShortName = TestConfigSite.getCurrentSite(request.getSiteID()).getSiteShortName();
            href = URLHelper.addHREFParam(href, "site", siteShortName);
        }
        // These four parameters are always appended; pageNumber and sortBy are turned into strings
        // with String.valueOf, so a value of 0 is sent as "0" rather than skipped.
        href = URLHelper.addHREFParam(href, "searchString", request.getSearchString());
        href = URLHelper.addHREFParam(href, "pageNumber", String.valueOf(request.getPageNumber()));
        href = URLHelper.addHREFParam(href, "sortBy", String.valueOf(request.getSortHelper_SortBy()));
        href = URLHelper.addHREFParam(href, "contextName", request.getContextName());

        // pageSize, client and clientVersion are optional: a null page size, or a null or empty
        // client string, leaves the parameter out.
        if (request.getPageSize() != null) {
            href = URLHelper.addHREFParam(href, "pageSize", request.getPageSize());
        }

        if (!StringHelper.isEmpty(request.getClientType())) {
            href = URLHelper.addHREFParam(href, "client", request.getClientType());
        }
        if (!StringHelper.isEmpty(request.getClientVersion())) {
            href = URLHelper.addHREFParam(href, "clientVersion", request.getClientVersion());
        }

        // Any non-null digital search type is sent here, including an empty string; only the
        // overload that builds the request filters out empty values first.
        if (request.getDigitalSearchType() != null) {
            href = URLHelper.addHREFParam(href, "digitalResourceSearch", request.getDigitalSearchType());
        }

        // Reading program type 0 skips the whole block, bounds included. For example, type 0 with
        // readingLevelFrom "2.0" sends no reading parameters, while type 1 with the same value
        // sends readingProgramType=1 and readingLevelFrom=2.0; each bound is still added only when
        // non-null.
        if (request.getReadingProgramType() != 0) {
            href = URLHelper.addHREFParam(href, "readingProgramType", String.valueOf(request.getReadingProgramType()));
            if (request.getReadingLevelFrom() != null) {
                href = URLHelper.addHREFParam(href, "readingLevelFrom", request.getReadingLevelFrom());
            }
            if (request.getReadingLevelTo() != null) {
                href = URLHelper.addHREFParam(href, "readingLevelTo", request.getReadingLevelTo());
            }
            if (request.getPointsFrom() != null) {
                href = URLHelper.addHREFParam(href, "pointsFrom", request.getPointsFrom());
            }
            if (request.getPointsTo() != null) {
                href = URLHelper.addHREFParam(href, "pointsTo", request.getPointsTo());
            }
        }

        // The dewey list is sent as one comma-joined value: ["500", "610"] becomes deweys=500,610,
        // and a null or empty list sends nothing.
        if (request.getDeweys() != null && request.getDeweys().size() > 0) {
            href = URLHelper.addHREFParam(href, "deweys", StringHelper.join(",", ObjectHelper.getIterator(request.getDeweys())));
        }

        // newSearch and localSiteOnly are Booleans where null means omit; only callers that set
        // them explicitly, such as searchTitlesPaging with false, put them in the URL.
        if (request.getNewSearch() != null) {
            href = URLHelper.addHREFParam(href, "newSearch", request.getNewSearch().toString());
        }

        if (request.getLocalSiteOnly() != null) {
            href = URLHelper.addHREFParam(href, "localSiteOnly", request.getLocalSiteOnly().toString());
        }

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        // Returns the raw body rather than a parsed object so searchTitles and searchWPE can parse
        // the same download into different result types.
        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return responseBody;
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    /**
     * Private, so it is reached only through getSearchSuggestions. contextName, site and
     * searchString are always appended, and the site is taken as a short-name string.
     */
    private static String doGetSearchSuggestions(RestSession session, String contextName, String site, String searchString, boolean fromJson) throws Exception {
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/search/suggestions";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "searchString", searchString);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return responseBody;
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    private static SearchSuggestions parseSearchSuggestions(String body, boolean fromJson) throws Exception {
        return parseResult(body, fromJson, SearchSuggestions.class);
    }

    public static SearchSuggestions getSearchSuggestions(RestSession session, String contextName, String site, String searchString, boolean fromJson) throws Exception {
        // Download and parse share one fromJson flag so the Accept header and the parser agree.
        String body = doGetSearchSuggestions(session, contextName, site, searchString, fromJson);
        return parseSearchSuggestions(body, fromJson);
    }

    public static String doGetTitleDetail(RestSession session, String contextName, Long site, Long bibID, boolean fromJson) throws Exception {
        // Title detail takes the numeric site ID and turns it into the short name itself, unlike
        // the methods below that receive the short name.
        TestConfigSite currentSite = TestConfigSite.getCurrentSite(site);
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/titledetail";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", currentSite.getSiteShortName());
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        // This body read goes through URLHelper directly. On success the body is returned without
        // passing the connection to setSessionCookieFromResponse, so the session ID is left as it
        // was.
        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            return responseBody;
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static TitleDetailRecord getTitleDetail(RestSession session, String contextName, Long site, Long bibID, boolean fromJson) throws Exception {
        // Fetches the raw body and then parses it, split so that tests can also work with the raw
        // body from doGetTitleDetail.
        String body = doGetTitleDetail(session, contextName, site, bibID, fromJson);
        return parseTitleDetail(body, fromJson);
    }

    public static TitleDetailRecord getTitleDetail(String contextName, Long site, Long bibID, boolean fromJson) throws Exception {
        // A new RestSession is built from the site for each call and dropped afterwards, so this
        // overload does not use any session a test has logged in.
        RestSession session = new RestSession(site);
        String body = doGetTitleDetail(session, contextName, site, bibID, fromJson);
        return parseTitleDetail(body, fromJson);
    }

    /**
     * No status check here; the body must come from a successful detail request.
     */
    public static TitleDetailRecord parseTitleDetail(String body, boolean fromJson) throws Exception {
        return parseResult(body, fromJson, TitleDetailRecord.class);
    }

    private static String downloadSuggestedTitles(RestSession session, String contextName, Long site, Long bibID) throws Exception {
        // The site is looked up with ConfigSite.findByPrimaryKey instead of TestConfigSite, but
        // both supply the short name for the site parameter. The download goes through
        // URLHelper.downloadFromURLToString with UTF-8, so this method sets no session cookie and
        // no Accept header.
        ConfigSite currentSite = ConfigSite.findByPrimaryKey(site);
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/suggestedtitles";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", currentSite.getSiteShortName());
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        return URLHelper.downloadFromURLToString(href, "UTF-8", 1);
    }

    public static List<SuggestedTitleRecord> getSuggestedTitles(RestSession session, String contextName, Long site, Long bibID) throws Exception {
        // Parses the XML body with Commons Digester into a plain list, one SuggestedTitleRecord
        // per suggestedTitleRecord element under suggestedTitles.
        String xml = downloadSuggestedTitles(session, contextName, site, bibID);
        List<SuggestedTitleRecord> list = new ArrayList<SuggestedTitleRecord>();
        // One SetNestedPropertiesRule instance is shared by the root pattern and the record
        // pattern. Allowing unknown child elements stops the parse from failing when a child
        // element has no matching property on SuggestedTitleRecord.
        SetNestedPropertiesRule rule = new SetNestedPropertiesRule();
        rule.setAllowUnknownChildElements(true);
        Digester digester = new Digester();
        // This parser feature makes any document that declares a DOCTYPE fail to parse, so no
        // external entity definitions are read from the body.
        digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // The list is pushed before parsing so it sits at the bottom of the object stack.
        // addSetNext later calls list.add(record) on it as each record element closes, and this
        // same list is returned after parsing.
        digester.push(list);
        digester.addRule("suggestedTitles", rule);
        // For each record element a new SuggestedTitleRecord is created and pushed, and the text
        // of its child elements is copied into matching properties. When the end tag is reached
        // the record is added to the list and popped. The object-create rule is registered before
        // the property and set-next rules, so the record exists before they act on it.
        digester.addObjectCreate("suggestedTitles/suggestedTitleRecord", SuggestedTitleRecord.class);
        digester.addRule("suggestedTitles/suggestedTitleRecord", rule);
        digester.addSetNext("suggestedTitles/suggestedTitleRecord", "add");
        // An empty suggestedTitles element yields an empty list; a body that is not well-formed
        // XML makes parse throw, and nothing is returned.
        digester.parse(new StringReader(xml));
        return list;
    }

    /**
     * Log in/Authenticate a RestSession using OAuth.
     *
     * The consumer and user must be set up for authentication beforehand.
     *
     * The session ID of the authenticated sessions will be saved in
     * session.sessionID.
     *
     * @param session
     * @param oathUser
     * @throws Exception
     */
    public static void loginSession(RestSession session, TestOAuthUser oathUser) throws Exception {
        // Loads the stored OAuth user by consumer ID and user ID; that row's access key and secret
        // become the token that signs the request, so they must already be set.
        OAuthUser user = OAuthUser.findByPrimaryKey(new OAuthUserPK(oathUser.getConsumerID(), oathUser.getUserID()));
        // The thread context name goes into the token URLs, while the signed request itself uses
        // UserContext.getMyContextName().
        String contextName = UserContext.getMyThreadUserContext().getContextName();
        String baseURL = HttpTestUtil.getTomcatURI();
        // The signed request targets the no-op catalog endpoint. Its site parameter is the raw
        // session site ID rather than the short name other methods look up, and the values are
        // concatenated without URL encoding.
        Request request = new Request(Request.Verb.GET, baseURL + "/rest/" + session.getVersionPath() + "catalog/noop?contextName=" + UserContext.getMyContextName() + "&site=" + session.getSiteID());
        OAuthConsumer consumer = OAuthConsumer.findByPrimaryKey(oathUser.getConsumerID());
        String consumerKey = consumer.getConsumerKey();
        String consumerSecret = consumer.getSecret();
        String requestTokenURL = baseURL + "/oauth/requestToken?context=" + contextName;
        String accessTokenURL = baseURL + "/oauth/accessToken?context=" + contextName;
        // Scribe reads its configuration from these properties. This method calls only signRequest
        // on it, so the token URLs and callback value are configuration only and no token exchange
        // runs here.
        Properties props = new Properties();
        props.setProperty("consumer.key", consumerKey);
        props.setProperty("consumer.secret", consumerSecret);
        props.setProperty("request.token.verb", "GET");
        props.setProperty("request.token.url", requestTokenURL);
        props.setProperty("access.token.verb", "GET");
        props.setProperty("access.token.url", accessTokenURL);
        props.setProperty("callback.url", "unused");
        Scribe scribe = new Scribe(props);
        // Signs with the stored access token; the consumer key and secret from the consumer row
        // complete the signature.
        scribe.signRequest(request, new Token(user.getAccessKey(), user.getSecret()));
        // Sends the request and reads every Set-Cookie header. The response status is not checked,
        // and when no such header is present the session ID is left unchanged.
        List<String> cookies = request.send().getConnection().getHeaderFields().get("Set-Cookie");
        if (cookies != null) {
            for (String cookie : cookies) {
                List<HttpCookie> httpCookies = HttpCookie.parse(cookie);
                if (httpCookies != null) {
                    for (HttpCookie httpCookie : httpCookies) {
                        // Each header may hold several cookies after HttpCookie.parse. Every
                        // JSESSIONID found overwrites the session ID, so if several appear the
                        // last one wins.
                        if ("JSESSIONID".equals(httpCookie.getName())) {
                            session.setSessionID(httpCookie.getValue());
                        }
                    }
                }
            }
        }
    }

    public static CatalogSearchLimiter getLimiter(RestSession session, String contextName, int collectionType) throws Exception {
        // Fetches the limiter data for one collection type and parses it as non-JSON; the
        // LimiterValue keys it returns are what the apply methods below take.
        String body = doGetLimiter(session, contextName, collectionType);
        return parseCatalogSearchLimiter(body, false);
    }

    private static String doGetLimiter(RestSession session, String contextName, int collType) throws Exception {
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/limiter";
        // The site parameter is added only when the session has a site ID, and it is converted to
        // the short name first.
        if (session.getSiteID() != null) {
            String siteShortName = TestConfigSite.getCurrentSite(session.getSiteID()).getSiteShortName();
            href = URLHelper.addHREFParam(href, "site", siteShortName);
        }
        // The collection type is sent as its decimal string under the name "type".
        href = URLHelper.addHREFParam(href, "type", String.valueOf(collType));
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        HttpURLConnection con = (HttpURLConnection) new URL(href)
                .openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        // Limiter requests never set an Accept header, which matches the false passed to the
        // parser and the error parser below.
        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return responseBody;
        } else {
            throw parseCogniteError(responseBody, false);
        }
    }

    private static CatalogSearchLimiter parseCatalogSearchLimiter(String body, boolean fromJson) throws Exception {
        return parseResult(body, fromJson, CatalogSearchLimiter.class);
    }

    /**
     * Each LimiterValue overload passes only the value's key, so a value read from getLimiter can
     * be applied directly.
     */
    public static CatalogSearchResults applyAuthorLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        return applyAuthorLimiter(session, contextName, value.getKey());
    }

    public static CatalogSearchResults applyAuthorLimiter(RestSession session, String contextName, String key) throws Exception {
        // Each typed apply method is doApplyLimiter with a fixed path segment. For example, key
        // "123" here gives .../catalog/limiter/author with contextName and key=123 as parameters,
        // plus site when the session has one.
        String body = doApplyLimiter(session, contextName, "author", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applySubjectLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        return applySubjectLimiter(session, contextName, value.getKey());
    }

    public static CatalogSearchResults applySubjectLimiter(RestSession session, String contextName, String key) throws Exception {
        // Subject limiter: same flow as author, with path segment "subject".
        String body = doApplyLimiter(session, contextName, "subject", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyGenreLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        return applyGenreLimiter(session, contextName, value.getKey());
    }

    public static CatalogSearchResults applyGenreLimiter(RestSession session, String contextName, String key) throws Exception {
        // Genre limiter: path segment "genre".
        String body = doApplyLimiter(session, contextName, "genre", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyAwardLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        return applyAwardLimiter(session, contextName, value.getKey());
    }

    public static CatalogSearchResults applyAwardLimiter(RestSession session, String contextName, String key) throws Exception {
        // Award limiter: path segment "award".
        String body = doApplyLimiter(session, contextName, "award", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyFormatLimiter(RestSession session, String contextName, String key) throws Exception {
        // Format limiter: path segment "format"; the LimiterValue overload below delegates here.
        String body = doApplyLimiter(session, contextName, "format", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyFormatLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        return applyFormatLimiter(session, contextName, value.getKey());
    }

    public static CatalogSearchResults applySeriesLimiter(RestSession session, String contextName, String key) throws Exception {
        // Series limiter: path segment "series".
        String body = doApplyLimiter(session, contextName, "series", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applySeriesLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        // The key is passed through toString before delegating, unlike the other LimiterValue
        // overloads.
        return applySeriesLimiter(session, contextName, value.getKey().toString());
    }

    public static CatalogSearchResults applyLanguageLimiter(RestSession session, String contextName, LimiterValue value) throws Exception {
        return applyLanguageLimiter(session, contextName, value.getKey());
    }

    public static CatalogSearchResults applyLanguageLimiter(RestSession session, String contextName, String key) throws Exception {
        // Language limiter: path segment "language".
        String body = doApplyLimiter(session, contextName, "language", key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyLimiter(RestSession session, String contextName, String type, String key) throws Exception {
        // Generic form: type becomes the path segment, so a limiter with no dedicated method can
        // be applied by name.
        String body = doApplyLimiter(session, contextName, type, key);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyExtentPagesLimiter(RestSession session, String contextName, String min, String max) throws Exception {
        // Range limiters share the limiter path but send min and max instead of key; the two range
        // names used are "extentpages" and "extentminutes".
        String body = doApplyRangeLimiter(session, contextName, "extentpages", min, max);
        return parseCatalogSearchResults(body, false);
    }

    public static CatalogSearchResults applyExtentMinutesLimiter(RestSession session, String contextName, String min, String max) throws Exception {
        String body = doApplyRangeLimiter(session, contextName, "extentminutes", min, max);
        return parseCatalogSearchResults(body, false);
    }

    /**
     * Here key is the path segment; min and max are both always appended as given strings.
     */
    private static String doApplyRangeLimiter(RestSession session, String contextName, String key, String min, String max) throws Exception {
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/limiter/" + key;
        if (session.getSiteID() != null) {
            String siteShortName = TestConfigSite.getCurrentSite(session.getSiteID()).getSiteShortName();
            href = URLHelper.addHREFParam(href, "site", siteShortName);
        }
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "min", min);
        href = URLHelper.addHREFParam(href, "max", max);
        HttpURLConnection con = (HttpURLConnection) new URL(href)
                .openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return responseBody;
        } else {
            throw parseCogniteError(responseBody, false);
        }
    }

    /**
     * Here the argument named key is the path segment, and val is what goes into the query
     * parameter called "key".
     */
    private static String doApplyLimiter(RestSession session, String contextName, String key, String val) throws Exception {
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/limiter/" + key;
        if (session.getSiteID() != null) {
            String siteShortName = TestConfigSite.getCurrentSite(session.getSiteID()).getSiteShortName();
            href = URLHelper.addHREFParam(href, "site", siteShortName);
        }
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "key", val);
        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        String responseBody = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return responseBody;
        } else {
            throw parseCogniteError(responseBody, false);
        }
    }

    /**
     * Removes a limiter by position; the index is sent as a decimal string and the response is the
     * refreshed search result, parsed as non-JSON. Which limiter an index refers to is decided by
     * the server.
     */
    public static CatalogSearchResults removeLimiter(RestSession session, String contextName, int index) throws Exception {
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/limiter/remove";
        if (session.getSiteID() != null) {
            String siteShortName = TestConfigSite.getCurrentSite(session.getSiteID()).getSiteShortName();
            href = URLHelper.addHREFParam(href, "site", siteShortName);
        }
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "index", String.valueOf(index));
        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        String body = parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseCatalogSearchResults(body, false);
        } else {
            throw parseCogniteError(body, false);
        }

    }

    public static TitleDetailRecord addReview(RestSession session, boolean fromJson, String contextName, String site, Long bibID, int rating, String comments) throws Exception {
        // rating is always sent as a decimal string and comments only when non-null. The success
        // and error steps go through DistrictServiceTestHelper's static helpers rather than the
        // inherited ones, and the result is a TitleDetailRecord.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/review";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        href = URLHelper.addHREFParam(href, "rating", String.valueOf(rating));
        if (comments != null) {
            href = URLHelper.addHREFParam(href, "comments", comments);
        }
        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                DistrictServiceTestHelper.setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, TitleDetailRecord.class);
        } else {
            throw DistrictServiceTestHelper.parseCogniteError(responseBody, fromJson);
        }
    }

    public static PublicLists doGetPublicLists(RestSession session, boolean fromJson, String contextName, String site) throws Exception {
        // Public lists for a context and site; site is taken as a ready short-name string.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/lists/public";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                DistrictServiceTestHelper.setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, PublicLists.class);
        } else {
            throw DistrictServiceTestHelper.parseCogniteError(responseBody, fromJson);
        }
    }

    public static BooklistUpdateResults addToBooklist(RestSession session, boolean fromJson, String contextName, String site, Long bibID, int collectionType, String dcpiRecordGUID) throws Exception {
        String href = null;
        // A null or empty GUID selects the bibID path; otherwise the dcpi path is used with the
        // GUID and bibID is not sent. For example, a GUID of null with bibID 42 gives
        // .../booklist/add with bibID=42, contextName, site and collectionType.
        if (StringHelper.isEmpty(dcpiRecordGUID)) {
            href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/booklist/add";
            href = URLHelper.addHREFParam(href, "bibID", bibID);
        } else {
            href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/booklist/dcpi/add";
            href = URLHelper.addHREFParam(href, "dcpiRecordGUID", dcpiRecordGUID);
        }

        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        // contextName, site and collectionType are appended on both paths, after the path-specific
        // parameter.
        href = URLHelper.addHREFParam(href, "collectionType", collectionType);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, BooklistUpdateResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    /**
     * Mirror of addToBooklist using the remove paths. The argument order differs: dcpiRecordGUID
     * comes before collectionType here.
     */
    public static BooklistUpdateResults removeFromBooklist(RestSession session, boolean fromJson, String contextName, String site, Long bibID, String dcpiRecordGUID, int collectionType) throws Exception {
        String href = null;
        if (StringHelper.isEmpty(dcpiRecordGUID)) {
            href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/booklist/remove";
            href = URLHelper.addHREFParam(href, "bibID", bibID);
        } else {
            href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/booklist/dcpi/remove";
            href = URLHelper.addHREFParam(href, "dcpiRecordGUID", dcpiRecordGUID);
        }

        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "collectionType", collectionType);
        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, BooklistUpdateResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static BooklistUpdateResults addToBooklistWPE(RestSession session, boolean fromJson, String contextName, String site, Long searchID, Long id) throws Exception {
        // WPE booklist add: searchID and id are each optional and appended only when non-null.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/booklist/wpe/add";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        if (searchID != null) {
            href = URLHelper.addHREFParam(href, "searchID", searchID);
        }
        if (id != null) {
            href = URLHelper.addHREFParam(href, "id", id);
        }

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, BooklistUpdateResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static BooklistUpdateResults removeFromBooklistWPE(RestSession session, boolean fromJson, String contextName, String site, String title, String url) throws Exception {
        // WPE items are removed by title and url rather than by ID; each is appended only when
        // non-null.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/booklist/wpe/remove";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        if (title != null) {
            href = URLHelper.addHREFParam(href, "title", title);
        }
        if (url != null) {
            href = URLHelper.addHREFParam(href, "url", url);
        }

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, BooklistUpdateResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ShelfUpdateResults addToShelf(RestSession session, boolean fromJson, String contextName, String site, Long bibID, Long shelfNumber) throws Exception {
        // Adds a title to a shelf chosen by shelfNumber; both bibID and shelfNumber are always
        // appended.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/shelf/add";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        href = URLHelper.addHREFParam(href, "shelfNumber", shelfNumber);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ShelfUpdateResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ShelfUpdateResults removeFromShelf(RestSession session, boolean fromJson, String contextName, String site, Long bibID) throws Exception {
        // Unlike addToShelf, no shelf number is sent; the title is identified only by bibID,
        // context and site.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/shelf/remove";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ShelfUpdateResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static TitleDetailRecord addHold(RestSession session, boolean fromJson, String contextName, String site, Long bibID) throws Exception {
        // Places a hold on a title; the response is parsed as a TitleDetailRecord rather than a
        // dedicated hold type.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/hold";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, TitleDetailRecord.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static TitleDetailRecord addMultipleHold(RestSession session, boolean fromJson, String contextName, String site, Long bibID, Boolean canHoldMultipleCopies, Long quantity) throws Exception {
        // Multiple-copy hold: canHoldMultipleCopies and quantity are appended as given, next to
        // the bibID, context and site.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/holdmultiple";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        href = URLHelper.addHREFParam(href, "canHoldMultipleCopies", canHoldMultipleCopies);
        href = URLHelper.addHREFParam(href, "quantity", quantity);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, TitleDetailRecord.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static TitleDetailRecord removeHold(RestSession session, boolean fromJson, String contextName, String site, Long bibID, Long holdID) throws Exception {
        // Removal needs both bibID and holdID; the response is the title detail.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/hold/remove";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        href = URLHelper.addHREFParam(href, "holdID", holdID);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, TitleDetailRecord.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static TitleDetailRecord removeMultipleHold(RestSession session, boolean fromJson, String contextName, String site, Long bibID, Long holdID) throws Exception {
        // Same parameters as removeHold sent to the "removemultiple" path.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/hold/removemultiple";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "bibID", bibID);
        href = URLHelper.addHREFParam(href, "holdID", holdID);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, TitleDetailRecord.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static NewArrivalsResults doGetNewArrivals(RestSession session, boolean fromJson, String contextName, String site) throws Exception {
        // New arrivals for a context and site; only those two parameters are sent.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/newarrivals";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, NewArrivalsResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static TopTenResults doGetTopTen(RestSession session, boolean fromJson, String contextName, String site) throws Exception {
        // Top-ten list; same parameters and flow as doGetNewArrivals, parsed as TopTenResults.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/top10";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, TopTenResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ShelfDetailResults doGetShelfDetail(RestSession session, boolean fromJson, String contextName, String site, int shelfNumber) throws Exception {
        // Shelf detail takes shelfNumber as an int and sends its decimal string.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/shelf/detail";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "shelfNumber", String.valueOf(shelfNumber));

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ShelfDetailResults.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static RenewResult renewCopy(RestSession session, boolean fromJson, String contextName, String site, Long copyID) throws Exception {
        // copyID goes through String.valueOf, so a null copyID is sent as the text "null" rather
        // than left out.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/renew";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "copyID", String.valueOf(copyID));

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, RenewResult.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ListDetail doGetListDetail(RestSession session, boolean fromJson, String contextName, String site, Long listID, int collectionType, int pageNumber, int pageSize) throws Exception {
        // List detail with paging: page number, page size and collection type are each sent as
        // decimal strings.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/lists/detail";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "listID", listID);
        href = URLHelper.addHREFParam(href, "pageNumber", String.valueOf(pageNumber));
        href = URLHelper.addHREFParam(href, "pageSize", String.valueOf(pageSize));
        href = URLHelper.addHREFParam(href, "collectionType", String.valueOf(collectionType));

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ListDetail.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ListDetailOnlineResource doGetListDetailWPE(RestSession session, boolean fromJson, String contextName, String site, Long listID, int pageNumber, int pageSize) throws Exception {
        // WPE form of list detail; no collection type is sent, and the body parses into
        // ListDetailOnlineResource.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/lists/wpe/detail";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "listID", listID);
        href = URLHelper.addHREFParam(href, "pageNumber", String.valueOf(pageNumber));
        href = URLHelper.addHREFParam(href, "pageSize", String.valueOf(pageSize));

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ListDetailOnlineResource.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ListDetailOnlineResource doGetListDetailOneSearch(RestSession session, boolean fromJson, String contextName, String site, Long listID, int pageNumber, int pageSize) throws Exception {
        // OneSearch form of list detail; same parameters as the WPE form and the same result type.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/lists/onesearch/detail";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "listID", listID);
        href = URLHelper.addHREFParam(href, "pageNumber", String.valueOf(pageNumber));
        href = URLHelper.addHREFParam(href, "pageSize", String.valueOf(pageSize));

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ListDetailOnlineResource.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static ListRecord doGetActiveMyList(RestSession session, boolean fromJson, String contextName, String site) throws Exception {
        // Fetches the session's active personal list, so the result depends on the session cookie
        // sent.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/lists/personal/active";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, ListRecord.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static DCPIRedirectResponse doGetDCPIRedirectURL(RestSession session, boolean fromJson, String contextName, String site, String dcpiRecordGUID, Long dcpiRecordOwningSiteID, Boolean isLanvalixShelf, Boolean fromMobileQuest, Boolean flrReaderInstalled) throws Exception {
        // Redirect lookup for a dcpi record: the GUID, owning site ID and three flags are all
        // appended as given.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/dcpi/redirect";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "dcpiRecordGUID", dcpiRecordGUID);
        href = URLHelper.addHREFParam(href, "dcpiRecordOwningSiteID", dcpiRecordOwningSiteID);
        href = URLHelper.addHREFParam(href, "isLanvalixShelf", isLanvalixShelf);
        href = URLHelper.addHREFParam(href, "fromMobileQuest", fromMobileQuest);
        href = URLHelper.addHREFParam(href, "flrReaderInstalled", flrReaderInstalled);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, DCPIRedirectResponse.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static LanvalixShelfRedirectResponse doGetLanvalixShelfRedirectURL(RestSession session, boolean fromJson, String contextName, String site, String ktsID, Long lanvalixEbookOwningSiteID, Boolean fromMobileQuest, Boolean flrReaderInstalled) throws Exception {
        // Redirect lookup by ktsID and owning site ID, with the same two client flags as the dcpi
        // redirect.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/follettshelf/redirect";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);
        href = URLHelper.addHREFParam(href, "ktsID", ktsID);
        href = URLHelper.addHREFParam(href, "lanvalixEbookOwningSiteID", lanvalixEbookOwningSiteID);
        href = URLHelper.addHREFParam(href, "fromMobileQuest", fromMobileQuest);
        href = URLHelper.addHREFParam(href, "flrReaderInstalled", flrReaderInstalled);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, LanvalixShelfRedirectResponse.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static LanvalixShelfRedirectResponse doBuildIntegratedGotoLanvalixShelfPath(RestSession session, boolean fromJson, String contextName, String site) throws Exception {
        // Link request that sends only context and site and reuses the redirect response type.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/follettshelf/link";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, LanvalixShelfRedirectResponse.class);
        } else {
            throw parseCogniteError(responseBody, fromJson);
        }
    }

    public static MyLists doGetMyLists(RestSession session, boolean fromJson, String contextName, String site) throws Exception {
        // Lists the session's personal lists; like addReview, this method calls
        // DistrictServiceTestHelper's static helpers for the cookie update and error parsing.
        String href = HttpTestUtil.getLocalHost() + "/rest/" + session.getVersionPath() + "catalog/lists/personal";
        href = URLHelper.addHREFParam(href, "contextName", contextName);
        href = URLHelper.addHREFParam(href, "site", site);

        HttpURLConnection con = (HttpURLConnection) new URL(href).openConnection();
        if (session != null && !StringHelper.isEmpty(session.getSessionID())) {
            con.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
        }
        if (fromJson) {
            con.setRequestProperty("Accept", "application/json");
        }

        String responseBody = URLHelper.parseHttpURLConnectionBodyContents(con);
        if (con.getResponseCode() >= 200 && con.getResponseCode() < 400) {
            if (session != null) {
                DistrictServiceTestHelper.setSessionCookieFromResponse(con, session);
            }
            return parseResult(responseBody, fromJson, MyLists.class);
        } else {
            throw DistrictServiceTestHelper.parseCogniteError(responseBody, fromJson);
        }
    }
}
