/*
 * Builds one outgoing HTTP request for the web-service client, either from a URL string
 * (optionally following an earlier request, as on a redirect) or by reflecting over an annotated
 * JAX-RS interface method and its arguments. The constructors fill host, port, SSL mode, path and
 * the query, form, path and header parameter maps. The reflective constructor also derives the
 * HTTP verb, path template, cookies, compression mode and a marshalled body. prepareForExecute
 * must then be called before sending: it adds the User-Agent and content headers and turns the
 * maps into the query string, form string and two cache keys, which read as empty or null until
 * then.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.CompressionMode;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.annotation.Annotation;
import java.lang.reflect.AnnotatedElement;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ws.rs.CookieParam;
import javax.ws.rs.DELETE;
import javax.ws.rs.FormParam;
import javax.ws.rs.HEAD;
import javax.ws.rs.HeaderParam;
import javax.ws.rs.MatrixParam;
import javax.ws.rs.OPTIONS;
import javax.ws.rs.POST;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * Holds mutable per-request state; setters may be used between construction and prepareForExecute,
 * but changes made after that call are not reflected in the query string, form string or cache
 * keys it already built.
 */
public class ClientRequest {

    /**
     * Query parameter name carrying a per-request reference id; setRefID stores a random UUID
     * under it when the configuration requires one, and the static block excludes it from cache
     * keys so otherwise identical requests share a key.
     */
    public static final String PARAM_REF_ID = "refID";

    //Used for parameters that can change from one request to another, but should not be taken into consideration for the
    //cache key.
    private static Set<String> EXCLUDE_CACHE_KEYS = new HashSet<>();

    private String host = null;
    /**
     * -1 means no port chosen; the constructors copy the configured port, and a URL with an
     * explicit port replaces it.
     */
    private int port = -1;
    private SSLMode sslMode = null;
    private String characterEncoding = null;
    private MediaType mediaType = null;
    private MediaType acceptMediaType = null;
    private String httpMethod = null;
    private String uriPath = null;
    private String canonicalPath = null;
    /**
     * Names whose values are appended without character encoding, filled from Encode(false)
     * parameter annotations and consulted by buildParamString for every map.
     */
    private final Set<String> doNotEncodeParams = new HashSet<>();
    private final MultivaluedMap<String, String> queryParams = new MultiValuedMapImpl<>();
    private final MultivaluedMap<String, String> formParams = new MultiValuedMapImpl<>();
    /**
     * Not final because buildCanonicalPath replaces it with the referring request's own map object
     * when a redirect keeps the same path, so both requests then share path parameters.
     */
    private MultivaluedMap<String, String> pathParams = new MultiValuedMapImpl<>();
    private final MultivaluedMap<String, String> headerParams = new MultiValuedMapImpl<>();
    /**
     * Replaced wholesale by buildCookies in the reflective constructor; addCookie appends to
     * whichever collection is current.
     */
    private Collection<Cookie> cookies = new ArrayList<>();
    private byte[] body = null;
    private File fileBody = null;
    private InputStream streamBody = null;
    /**
     * -1 means unknown, and buildContentLengthHeader then sends no Content-Length; only the three
     * body setters change it.
     */
    private long contentLength = -1;
    /**
     * Empty until prepareForExecute builds it, so getRequestString omits the query before that
     * call.
     */
    private String queryString = "";
    private String formString = "";
    /**
     * Both cache keys stay null until prepareForExecute calls buildCacheKeys.
     */
    private String canonicalCacheKey = null;
    private String redirectCacheKey = null;
    private CompressionMode compressionMode = null;

    private ClientConfiguration config = null;

    /**
     * Matches a path template placeholder such as {id}; \w* also admits an empty {}, which
     * buildURIPath copies through unchanged.
     */
    private static Pattern pathingPattern;

    static {
        // The refID parameter is the only name excluded from cache keys.
        EXCLUDE_CACHE_KEYS.add(PARAM_REF_ID);
        pathingPattern = Pattern.compile("\\{(\\w*)\\}");
    }

    public ClientRequest(ClientConfiguration config, String requestURL) throws WebServiceException {
        this(config, requestURL, null);
    }

    /**
     * Parses requestURL against the configured endpoint: each part the URL carries (scheme, host,
     * port, path, query) overrides the configured value. A referringRequest, as on a redirect,
     * lends its canonical path and path parameters when the path is unchanged, and always passes
     * on its compression mode.
     */
    public ClientRequest(ClientConfiguration config, String requestURL, ClientRequest referringRequest) throws WebServiceException {
        this.config = config;

        // URL-built requests always start as GET; callers change the verb with setHttpMethod.
        httpMethod = "GET";

        this.host = config.getHost();
        this.port = config.getPort();
        this.sslMode = config.getSSLMode();
        // Set before parsing so populateParamsMap below decodes the query with the configured
        // encoding.
        setCharacterEncoding(config.getCharacterEncoding());

        // A null URL is treated as empty, which parses to an empty path that becomes "/" below
        // while the configured host and port stay.
        if (requestURL == null) {
            requestURL = "";
        }

        try {
            URI uri = new URI(requestURL);
            String scheme = uri.getScheme();
            // An https URL on a plain client upgrades to EASY SSL mode and port 443; an explicit
            // port in the URL still wins below. The opposite, http on an SSL client, is refused.
            if ("https".equalsIgnoreCase(scheme) && this.sslMode == SSLMode.NONE) {
                this.sslMode = SSLMode.EASY;
                this.port = 443;
            } else if ("http".equalsIgnoreCase(scheme) && this.sslMode != SSLMode.NONE) {
                throw new WebServiceException(WebServiceException.Reason.URL_SIGNATURE_INVALID, "Cannot downgrade scheme from what is configured in the client via redirect URL: " + uri.toString());
            }

            String newHost = uri.getHost();
            // Relative URLs carry no host or port, so the configured ones stay in those cases.
            if (newHost != null) {
                this.host = newHost;
            }

            int newPort = uri.getPort();
            if (newPort > -1) {
                this.port = newPort;
            }

            uriPath = uri.getRawPath(); //Do not use getPath!!! It decodes the path!
            // Forces a leading slash, so a raw path of "users/7" becomes "/users/7".
            if (!uriPath.startsWith("/")) {
                uriPath = "/" + uriPath;
            }
            String queryString = uri.getRawQuery();
            if (queryString != null) {
                // Existing query pairs go into queryParams so they are part of the rebuilt query
                // string and of the cache key.
                WebServiceUtils.populateParamsMap(queryString, queryParams, characterEncoding);
            }
        } catch (URISyntaxException ex) {
            throw new WebServiceException(WebServiceException.Reason.URL_SIGNATURE_INVALID, "Failed to build HTTP request for URL '" + requestURL + "'", ex);
        }

        // Must run after uriPath is set, since it compares that path with the referring request's
        // path.
        canonicalPath = buildCanonicalPath(uriPath, config, null, referringRequest);

        if (referringRequest != null) {
            compressionMode = referringRequest.getCompressionMode();
        }
    }

    /**
     * Builds the request for calling method with the given arguments. Order matters: parameters
     * are collected before the path template is filled, the canonical path is computed before the
     * compression lookup and body marshalling, which both look settings up by it, and form
     * parameters must exist before buildRequestBody chooses between a form body and a marshalled
     * one.
     */
    public ClientRequest(ClientConfiguration config, Method method, Object instance, String alternateRootPath, Object... args) throws Throwable {
        this.config = config;
        httpMethod = httpMethodFor(method);
        this.host = config.getHost();
        this.port = config.getPort();
        this.sslMode = config.getSSLMode();
        setCharacterEncoding(config.getCharacterEncoding());

        // Set before populateParams, so an argument annotated with the same query name adds a
        // second value rather than replacing this one.
        if (config.isRefIDRequired()) {
            setRefID(UUID.randomUUID().toString());
        }

        populateParams(method, args);

        // tempPath keeps the {name} placeholders: "/api/users/{id}" with id 7 gives uriPath
        // "/api/users/7", while the canonical path comes from the template and so is the same for
        // every argument value.
        String tempPath = buildPath(config, method, instance, alternateRootPath);
        uriPath = buildURIPath(tempPath, pathParams);
        canonicalPath = buildCanonicalPath(tempPath, config, alternateRootPath, null);

        compressionMode = lookupCompressionMode(instance, method);
        cookies = buildCookies(method, args);

        buildRequestBody(method, args);
    }

    /**
     * This method must be called before initiating the HTTP request.
     *
     * This method is responsible for building the query string and form string.
     *
     * @param cacheKeyNames If specified, the unique cache key will only include these parameters. (can be null to include all parameters)
     */
    public void prepareForExecute(LinkedHashSet<String> cacheKeyNames) {
        // Repeated here so form parameters added through setFormParam after construction also
        // switch the media type.
        if (formParams.size() > 0) {
            //TODO: Needs to be thought about how a developer might adjust what content type to use when passing form params
            setMediaType(MediaType.APPLICATION_FORM_URLENCODED_TYPE);
        }

        // Runs first because it may add appID, appVersion and appLanguage query parameters, which
        // must be present when the query string and cache keys are built next. It is skipped once
        // a User-Agent header exists, so a second call does not add those parameters again.
        buildUserAgentHeader();
        buildQueryString();
        buildFormString();
        // Cache keys read the parameter maps directly, not the strings built above.
        buildCacheKeys(cacheKeyNames);
        // Content headers come last, after any form media type was set and after the body setters
        // fixed contentLength.
        buildContentTypeHeader();
        buildContentLengthHeader();
        buildContentEncodingHeaders();
    }

    /**
     * The redirect key embeds the canonical key, so it must be built second.
     */
    private void buildCacheKeys(LinkedHashSet<String> keyNames) {
        canonicalCacheKey = makeCanonicalCacheKey(keyNames);
        redirectCacheKey = makeRedirectCacheKey(canonicalCacheKey);
    }

    /**
     * Joins the per-map parameter strings with '&', in query, form, path order, or only the names
     * in keyNames when given; refID is always left out and values are encoded as form parameters
     * in both cases.
     */
    private String makeCanonicalCacheKey(LinkedHashSet<String> keyNames) {
        StringBuilder builder = new StringBuilder();

        // An empty set is treated like null. Named keys are looked up across all four maps, so
        // header values can only enter a cache key this way.
        if (keyNames != null && keyNames.size() != 0) { //If param is specified, then JUST use these as part of cache key.
            //Used parameters that can change, but should not be taken into consideration for the cache key. (refID for example)
            appendParamStrings(builder, buildParamString(keyNames, EXCLUDE_CACHE_KEYS, true));
        } else { //Use ALL parameters as a part of the cache key.
            appendParamStrings(builder, buildParamString(queryParams.keySet(), EXCLUDE_CACHE_KEYS, true));
            appendParamStrings(builder, buildParamString(formParams.keySet(), EXCLUDE_CACHE_KEYS, true));
            appendParamStrings(builder, buildParamString(pathParams.keySet(), EXCLUDE_CACHE_KEYS, true));
        }

        return builder.toString();
    }

    /**
     * Example: host "h", port 8080, uriPath "/users/7" and canonical key "q=1" give
     * "h:8080/users/7?q=1".
     */
    private String makeRedirectCacheKey(String canonicalCacheKey) {
        StringBuilder builder = new StringBuilder();
        builder.append(host).append(":").append(port).append(uriPath);
        // An empty parameter key leaves off the '?', giving just "h:8080/users/7".
        if (canonicalCacheKey.length() > 0) {
            builder.append("?");
            builder.append(canonicalCacheKey);
        }
        return builder.toString();
    }

    private void buildQueryString() {
        // Unlike the cache keys, the query string keeps refID (no exclusions) and is built with
        // formParameters false.
        queryString = buildParamString(queryParams.keySet(), null, false);
    }

    /**
     * Any name also present in queryParams takes its values from there, per the lookup order in
     * getCanonicalParamValues.
     */
    private void buildFormString() {
        formString = buildParamString(formParams.keySet(), null, true);
    }

    void buildUserAgentHeader() {
        // Skipped when the caller or an earlier call already set a User-Agent header.
        if (getHeader("User-Agent") == null) {
            StringBuilder agentString = new StringBuilder(WebServiceUtils.getClientAgentString(config));

            ApplicationIdentity identity = config.getAppIdentity();
            if (identity == null) {
                // A missing identity is otherwise allowed and only the base agent string is sent;
                // with the requireAppIdentity property on, the request fails before anything goes
                // out.
                if (config.getProperty(true, "config", "requireAppIdentity")) {
                    throw new WebServiceException(WebServiceException.Reason.APPLICATION_IDENTITY_REQUIRED, "Application identity must be configured before using FSC-WebServices");
                }
            } else {
                agentString.append(" ").append(identity.toUserAgentString());
                // add appends, so identity values are kept alongside any same-named query values
                // already present.
                if (config.isIncludeAppIdentityOnURL()) {
                    addQueryParamArrayValue("appID", identity.getAppID());
                    addQueryParamArrayValue("appVersion", identity.getAppVersion());
                    addQueryParamArrayValue("appLanguage", identity.getAppLanguage());
                }
            }

            setHeaderParam("User-Agent", agentString.toString());
        }
    }

    private void buildContentTypeHeader() {
        // An explicit Content-Type header wins over mediaType; with no media type, as for a GET
        // without a body, no Content-Type is sent.
        if (!headerParams.containsKey("Content-Type") && mediaType != null) {
            headerParams.putSingle("Content-Type", WebServiceUtils.buildContentTypeHeader(mediaType, characterEncoding));
        }

        // Overwrites acceptMediaType and any Accept header set earlier whenever the configuration
        // yields a type for this canonical path; a null result leaves the header alone but still
        // clears the field.
        acceptMediaType = WebServiceUtils.getAcceptMediaType(config, canonicalPath);
        if (acceptMediaType != null) {
            headerParams.putSingle("Accept", WebServiceUtils.buildContentTypeHeader(acceptMediaType, null));
        }
    }

    private void buildContentLengthHeader() {
        // Stream bodies passed with length -1 therefore get no Content-Length header.
        if (contentLength != -1) {
            setHeaderParam("Content-Length", String.valueOf(contentLength));
        }
    }

    private void buildContentEncodingHeaders() {
        if (compressionMode != null) {
            setHeaderParam("Accept-Encoding", compressionMode.getAcceptEncoding());
            // Accept-Encoding is sent whenever a mode is set, Content-Encoding only when some kind
            // of body is present.
            if ((body != null) || (streamBody != null) || (fileBody != null)) {
                setHeaderParam("Content-Encoding", compressionMode.toHeaderValue());
            }
        }
    }

    /**
     * Strips everything up to and including the first occurrence of the normalized root path, then
     * normalizes the rest. Example: path "/api/users/{id}" with normalized root "api" finds index
     * 1 and keeps "/users/{id}" before Normalizer.buildCanonicalPath. A root found at index 0 or
     * not at all leaves the whole path. With a referring request on the same uriPath, its
     * canonical path and path-parameter map are reused instead.
     */
    private String buildCanonicalPath(String path, ClientConfiguration config, String alternateRootPath, ClientRequest referringRequest) {
        String canonicalPath = null;

        if ((referringRequest != null) && referringRequest.getURIPath().equals(getURIPath())) {
            canonicalPath = referringRequest.getCanonicalPath();
            pathParams = referringRequest.getPathParams();
        } else {
            String rootPath = alternateRootPath;
            if (rootPath == null) {
                rootPath = config.getRootPath();
            }
            rootPath = Normalizer.normalizeURLPathElement(rootPath);

            if (rootPath != null && rootPath.length() > 0) {
                int index = path.indexOf(rootPath);
                if (index > 0) {
                    //Keep only the part of the path that follows the root path.
                    canonicalPath = path.substring(index + rootPath.length());
                }
            }

            if (canonicalPath == null) {
                canonicalPath = path;
            }

            canonicalPath = Normalizer.buildCanonicalPath(canonicalPath);
        }

        return canonicalPath;
    }

    public String getHttpMethod() {
        return httpMethod;
    }

    public void setHttpMethod(String httpMethod) {
        this.httpMethod = httpMethod;
    }

    public String getURIPath() {
        return uriPath;
    }

    public String getCanonicalPath() {
        return canonicalPath;
    }

    public CompressionMode getCompressionMode() {
        return compressionMode;
    }

    public void setCompressionMode(CompressionMode compressionMode) {
        this.compressionMode = compressionMode;
    }

    public MediaType getMediaType() {
        return mediaType;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType;
    }

    public MediaType getAcceptMediaType() {
        return acceptMediaType;
    }

    public void setAcceptMediaType(MediaType acceptMediaType) {
        this.acceptMediaType = acceptMediaType;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public SSLMode getSSLMode() {
        return sslMode;
    }

    public void setSSLMode(SSLMode sslMode) {
        this.sslMode = sslMode;
    }

    public String getCharacterEncoding() {
        return characterEncoding;
    }

    public void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
        // An empty array keeps the previous contentLength, so it sends no Content-Length unless an
        // earlier body set one.
        if (body != null && body.length > 0) {
            this.contentLength = body.length;
        }
    }

    public File getFileBody() {
        return fileBody;
    }

    public void setFileBody(File fileBody) {
        this.fileBody = fileBody;
        if (fileBody != null) {
            // File.length() is 0 for a missing file, which then becomes a Content-Length of 0.
            this.contentLength = fileBody.length();
        }
    }

    public InputStream getStreamBody() {
        return streamBody;
    }

    public void setStreamBody(InputStream streamBody, long contentLength) {
        this.streamBody = streamBody;
        // Passing -1 keeps the length unknown; a null stream leaves the previous length in place.
        if (streamBody != null) {
            this.contentLength = contentLength;
        }
    }

    public Collection<Cookie> getCookies() {
        return cookies;
    }

    public MultivaluedMap<String, String> getHeaderParams() {
        return headerParams;
    }

    /**
     * putSingle drops all earlier values for the name, whereas addHeaderParamArrayValue appends
     * one.
     */
    public void setHeaderParam(String name, String value) {
        headerParams.putSingle(name, value);
    }

    public void addHeaderParamArrayValue(String name, String value) {
        headerParams.add(name, value);
    }

    public MultivaluedMap<String, String> getQueryParams() {
        return queryParams;
    }

    public void setQueryParam(String name, String value) {
        queryParams.putSingle(name, value);
    }

    /**
     * Appends a value, so repeated calls produce repeated name=value pairs in the query string.
     */
    public void addQueryParamArrayValue(String name, String value) {
        queryParams.add(name, value);
    }

    /**
     * Returns the live map, which a follow-up request on the same path may share through
     * buildCanonicalPath.
     */
    public MultivaluedMap<String, String> getPathParams() {
        return pathParams;
    }

    public MultivaluedMap<String, String> getFormParams() {
        return formParams;
    }

    public void setFormParam(String name, String value) {
        formParams.putSingle(name, value);
    }

    public void addFormParamArrayValue(String name, String value) {
        formParams.add(name, value);
    }

    /**
     * Returns only the first value, or null when the header is absent.
     */
    public String getHeader(String name) {
        return headerParams.getFirst(name);
    }

    public void addCookie(Cookie cookie) {
        cookies.add(cookie);
    }

    public String getRequestString() {
        String scheme = (getSSLMode() != SSLMode.NONE) ? "https" : "http";
        StringBuilder builder = new StringBuilder(scheme + "://");
        builder.append(host).append(":").append(port);

        if (!uriPath.startsWith("/")) {
            builder.append("/");
        }
        builder.append(uriPath);

        String queryString = getQueryString();
        if (queryString.length() > 0) {
            builder.append("?").append(queryString);
        }

        return builder.toString();
    }

    /**
     * Pre-call to executing, queryString must be built via prepareForExecute().
     */
    public String getQueryString() throws WebServiceException {
        return queryString;
    }

    /**
     * Pre-call to executing, formString must be built via prepareForExecute().
     */
    public String getFormString() throws WebServiceException {
        return formString;
    }

    /**
     * Returns a String of named parameters that are used as part of the requests's cache key. <br>
     * This must be passed in the {@code cacheKeyNames} parameter in the method - prepareForExecute(). <br>
     * Not likely to use this unless you are interacting with the caching framework directly. @see prepareForExecute
     */
    public String getCanonicalCacheKey() {
        return canonicalCacheKey;
    }

    /**
     * Returns the cache key built from the host, port, URI path and the canonical cache key.
     */
    public String getRedirectCacheKey() {
        return redirectCacheKey;
    }

    public ClientConfiguration getConfig() {
        return config;
    }

    public long getContentLength() {
        return contentLength;
    }

    @Override
    public String toString() {
        return getRequestString();
    }

    /**
     * False whenever no media type is set.
     */
    public boolean hasMediaType(MediaType mediaType) {
        MediaType foundMediaType = getMediaType();
        return foundMediaType != null && foundMediaType.equals(mediaType);
    }

    private void appendParamStrings(StringBuilder builder, String params) {
        // Adds '&' only between two non-empty parts, so empty maps leave no stray separators.
        if (builder.length() > 0 && params.length() > 0) {
            builder.append("&");
        }
        builder.append(params);
    }

    /**
     * Form parameters win: they force the form media type and no marshalled body is built.
     * Otherwise only POST and PUT with at least one argument and no form media type already set go
     * to the marshaller chosen for this canonical path and method. All arguments are passed to it,
     * including those already used as query, path, header or cookie values.
     */
    private void buildRequestBody(Method method, Object[] params) throws Throwable {
        if (formParams.size() > 0) {
            //TODO: Needs to be thought about how a developer might adjust what content type to use when passing form params
            setMediaType(MediaType.APPLICATION_FORM_URLENCODED_TYPE);
        } else if (("POST".equals(httpMethod) || "PUT".equals(httpMethod))
                       && hasMediaType(MediaType.APPLICATION_FORM_URLENCODED_TYPE) == false
                       && params != null && params.length > 0) {
            MarshallerProvider provider = config.getMarshallerProvider();
            MarshallerInterface marshaller = provider.get(getCanonicalPath(), method, null);
            if (marshaller != null) {
                MarshalledValue value = marshaller.marshall(characterEncoding, params);
                if (value != null) {
                    // Setters run in body, file, stream order and each replaces contentLength only
                    // when its value is present, so with several present the stream length set
                    // last wins.
                    setBody(value.getBody());
                    setFileBody(value.getFileBody());
                    setStreamBody(value.getStreamBody(), value.getContentLength());
                    setMediaType(value.getMediaType());
                    // A null encoding from the marshaller keeps the configured one.
                    if (value.getCharacterEncoding() != null) {
                        setCharacterEncoding(value.getCharacterEncoding());
                    }
                }
            }
        }
    }

    /**
     * Resolves compression in three layers, each given the previous result as its first argument:
     * a GZIP annotation on the method, then the global remote compressionMode setting, then the
     * setting for this canonical path. CompressionMode.fromHeaderValue turns the final string into
     * the mode, and canonicalPath must already be built.
     */
    private CompressionMode lookupCompressionMode(Object instance, Method method) {
        String compression = null;

        boolean found = false;
        Annotation[] annotations = method.getAnnotations();
        for (int i = 0; i < annotations.length && !found; i++) {
            Annotation annotation = annotations[i];
            // Matches by simple name only and case-insensitively, so an annotation type called
            // GZIP in any package counts.
            found |= "GZIP".equalsIgnoreCase(annotation.annotationType().getSimpleName());
        }
        if (found) {
            compression = CompressionMode.GZIP.toHeaderValue();
        }

        compression = config.getProperty(compression, "remote", "compressionMode");
        compression = config.getProperty(compression, "remote", canonicalPath, "compressionMode");

        return CompressionMode.fromHeaderValue(compression);
    }

    /**
     * Flattens the values of keyNames into one string, one pair per value in list order, skipping
     * excluded names and names with no values in any map. formParameters is forwarded to
     * WebServiceUtils.appendParam: false for the query string, true for the form string and cache
     * keys.
     */
    private String buildParamString(Set<String> keyNames, Set<String> excludedNames, boolean formParameters)
        throws WebServiceException {
        StringBuilder builder = new StringBuilder();

        if (keyNames != null) {
            //Appends all the different params in the form params into a String format that can be used in a query string, or a POST form body.
            for (Iterator<String> itr = keyNames.iterator(); itr.hasNext(); ) {
                String key = itr.next();
                if (excludedNames != null && excludedNames.contains(key)) {
                    continue;
                }
                // Values are looked up in query, then form, then path, then header params. A name
                // present in more than one map always yields the query values.
                List<String> values = getCanonicalParamValues(key);
                if (values != null) {
                    for (Iterator<String> valueItr = values.iterator(); valueItr.hasNext(); ) {
                        String value = valueItr.next();
                        // Names marked by Encode(false) pass a null encoding instead of
                        // characterEncoding.
                        String encoding = doNotEncodeParams.contains(key) ? null : characterEncoding;
                        WebServiceUtils.appendParam(builder, key, value, encoding, formParameters);
                    }
                }
            }
        }

        return builder.toString();
    }

    private List<String> getCanonicalParamValues(String key) {
        //In order to support retrieving the query string, and form string, we will need to know which MultivaluedMap to get params from in order
        //to add them to the query string, or form string. This is because the proper URL encoding needs to be done for a query string or form string.
        //So we will need to get the param values from the proper MultivaluedMap before we can properly encode the parameter value.
        //Find the multi-valued map where we need to look for parameter values. We will search in the order of queryParams, formParams, pathParams, then headerParams.
        //NOTE: Header params are reached only by a cache key name (e.g. @ClientCache canonicalKeys), never by the query or form string.
        List<String> value = queryParams.get(key);
        if (value == null) {
            value = formParams.get(key);
        }
        if (value == null) {
            value = pathParams.get(key);
        }
        if (value == null) {
            value = headerParams.get(key);
        }

        return value;
    }

    /**
     * Routes each argument into one map by its first JAX-RS parameter annotation; arguments with
     * none of them, or with CookieParam or MatrixParam, add nothing here because buildCookies
     * handles cookies. Arrays and collections give one value per element. Any reflection failure,
     * including more arguments than annotation arrays, is rethrown as METHOD_SIGNATURE_INVALID.
     */
    private void populateParams(Method method, Object[] args) throws WebServiceException {
        Annotation[][] annotations = method.getParameterAnnotations();

        try {
            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    Annotation[] paramAnnotations = annotations[i];
                    Annotation paramAnnotation = null;
                    MultivaluedMap<String, String> params = null;
                    boolean doNotEncode = false;

                    // The scan stops at the first parameter-kind annotation, so an Encode
                    // annotation only takes effect when it comes earlier in the array.
                    for (int j = 0; j < paramAnnotations.length; j++) {
                        paramAnnotation = paramAnnotations[j];
                        if (QueryParam.class.isAssignableFrom(paramAnnotation.annotationType())) {
                            params = queryParams;
                            break;
                        } else if (FormParam.class.isAssignableFrom(paramAnnotation.annotationType())) {
                            params = formParams;
                            break;
                        } else if (PathParam.class.isAssignableFrom(paramAnnotation.annotationType())) {
                            params = pathParams;
                            break;
                        } else if (HeaderParam.class.isAssignableFrom(paramAnnotation.annotationType())) {
                            params = headerParams;
                            break;
                        } else if (CookieParam.class.isAssignableFrom(paramAnnotation.annotationType())
                                       || MatrixParam.class.isAssignableFrom(paramAnnotation.annotationType())) {
                            //These two are not handled here.
                            break;
                        } else if (Encode.class.isAssignableFrom(paramAnnotation.annotationType())) {
                            doNotEncode = Boolean.FALSE.equals(Encode.class.getMethod("value").invoke(paramAnnotation));
                        }
                    }

                    if (params != null) {
                        // paramAnnotation is still the annotation that stopped the loop; reading
                        // value() reflectively serves all four parameter types, so
                        // @QueryParam("q") gives the name q.
                        String name = paramAnnotation.getClass().getMethod("value").invoke(paramAnnotation).toString();
                        Object obj = args[i];

                        if (obj != null) { //A null argument is not added as a parameter.
                            Class<?> clazz = obj.getClass();
                            if (clazz.isArray()) {
                                // Null array elements are skipped.
                                for (int k = 0, length = Array.getLength(obj); k < length; k++) {
                                    String value = getStringValue(Array.get(obj, k));
                                    if (value != null) {
                                        params.add(name, value);
                                    }
                                }
                            } else if (Collection.class.isAssignableFrom(clazz)) {
                                Collection<?> col = (Collection<?>)obj;
                                for (Object element : col) {
                                    params.add(name, getStringValue(element));
                                }
                            } else {
                                params.add(name, getStringValue(obj));
                            }
                        }

                        // Marked even for a null argument, since the name comes from the
                        // annotation.
                        if (doNotEncode) {
                            doNotEncodeParams.add(name);
                        }
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebServiceException(WebServiceException.Reason.METHOD_SIGNATURE_INVALID, "Failed to build HTTP request for method signature '" + method.toString() + "'", ex);
        }
    }

    /**
     * Creates one cookie per CookieParam-annotated parameter: a Cookie argument is used unchanged,
     * and any other value becomes a Cookie named by the annotation with the argument's toString
     * value, or a null value for a null argument.
     */
    private Collection<Cookie> buildCookies(Method method, Object[] args) throws WebServiceException {
        Collection<Cookie> cookies = new ArrayList<>();
        Annotation[][] annotations = method.getParameterAnnotations();

        try {
            for (int i = 0; i < annotations.length; i++) {
                Annotation[] paramAnnotations = annotations[i];

                for (int j = 0; j < paramAnnotations.length; j++) {
                    Annotation paramAnnotation = paramAnnotations[j];

                    if (CookieParam.class.isAssignableFrom(paramAnnotation.annotationType())) {
                        CookieParam cookieParam = (CookieParam)paramAnnotation;
                        Object obj = args[i];
                        Cookie cookie = null;

                        if (obj instanceof Cookie) {
                            cookie = (Cookie)obj;
                        } else {
                            String paramValue = getStringValue(obj);
                            cookie = new Cookie(cookieParam.value(), paramValue);
                        }

                        cookies.add(cookie);
                    }
                }
            }
        } catch (Exception ex) {
            throw new WebServiceException(WebServiceException.Reason.METHOD_SIGNATURE_INVALID, "Failed to build HTTP request for method signature '" + method.toString() + "'", ex);
        }

        return cookies;
    }

    /**
     * Keeps null as null rather than the text "null", so callers can skip absent values.
     */
    private String getStringValue(Object obj) {
        String result = null;
        if (obj != null) {
            result = obj.toString();
        }

        return result;
    }

    /**
     * Replaces each {name} placeholder in the template with the first value of that path parameter
     * and copies everything else verbatim. Example: "/users/{id}/items" with id 7 gives
     * "/users/7/items". An unsupported characterEncoding throws out of the constructor.
     */
    private String buildURIPath(String path, MultivaluedMap<String, String> pathParams) throws UnsupportedEncodingException {
        String result = null;
        if (path != null) {
            StringBuilder builder = new StringBuilder();
            String value;

            int currentIndex = 0;
            Matcher matcher = pathingPattern.matcher(path);
            while (matcher.find(currentIndex)) {
                String group = matcher.group();
                // "{}" has length 2 and is copied through as literal text; only named placeholders
                // are replaced.
                if (group != null && group.length() > 2) {
                    String key = group.substring(1, group.length() - 1);
                    value = pathParams.getFirst(key);
                    if (value != null) {
                        // Example: "a b" URL-encoded with UTF-8 becomes "a+b" before
                        // normalization.
                        value = Normalizer.normalizeURLPathElement(URLEncoder.encode(value, characterEncoding));
                    } else {
                        // A missing path parameter is written as the literal text null, as in
                        // "/users/null".
                        value = "null";
                    }
                    builder.append(path.substring(currentIndex, matcher.start()));
                    builder.append(value);
                    currentIndex = matcher.end();
                } else {
                    builder.append(path.substring(currentIndex, matcher.end()));
                    currentIndex = matcher.end();
                }
            }

            // Copies the tail after the last placeholder, or the whole path when there was none.
            if (currentIndex < path.length()) {
                builder.append(path.substring(currentIndex, path.length()));
            }

            result = builder.toString();
        }

        return result;
    }

    /**
     * The first match in POST, PUT, DELETE, HEAD, OPTIONS order wins; methods with none of these,
     * GET-annotated ones included, yield GET.
     */
    private String httpMethodFor(Method method) {
        String httpMethod = "GET";
        if (method.getAnnotation(POST.class) != null) {
            httpMethod = "POST";
        } else if (method.getAnnotation(PUT.class) != null) {
            httpMethod = "PUT";
        } else if (method.getAnnotation(DELETE.class) != null) {
            httpMethod = "DELETE";
        } else if (method.getAnnotation(HEAD.class) != null) {
            httpMethod = "HEAD";
        } else if (method.getAnnotation(OPTIONS.class) != null) {
            httpMethod = "OPTIONS";
        }

        return httpMethod;
    }

    /**
     * Joins "/", the root, the interface-level path and the method-level path through
     * WebServiceUtils.appendPathElement. The interface is the first one declared directly by the
     * instance's class, falling back to the method's declaring class when instance is null or its
     * class declares none.
     */
    private String buildPath(ClientConfiguration config, Method method, Object instance, String alternateRootPath) {
        StringBuilder fullPath = new StringBuilder("/");

        String rootPath = alternateRootPath;
        if (rootPath == null) {
            rootPath = config.getRootPath();
        }
        WebServiceUtils.appendPathElement(fullPath, rootPath);

        Class<?> implementedInterface = null;
        if (instance != null) {
            Class<?>[] interfaces = instance.getClass().getInterfaces();
            if (interfaces != null && interfaces.length > 0) {
                implementedInterface = interfaces[0];
            }
        }
        if (implementedInterface == null) {
            implementedInterface = method.getDeclaringClass();
        }
        WebServiceUtils.appendPathElement(fullPath, findPathFor(implementedInterface));
        WebServiceUtils.appendPathElement(fullPath, pathFor(method));

        return fullPath.toString();
    }

    /**
     * Searches superinterfaces depth-first, in array order, until a non-empty path turns up;
     * returns the empty string when no type in the hierarchy has one.
     */
    private String findPathFor(Class<?> clazz) {
        String path = pathFor(clazz);

        if (path.length() == 0) {
            Class<?>[] interfaces = clazz.getInterfaces();
            if (interfaces.length > 0) {
                for (int i = 0; i < interfaces.length && path.length() == 0; i++) {
                    path = findPathFor(interfaces[i]);
                }
            }
        }

        return path;
    }

    /**
     * Path takes precedence over ClientPath; with neither, the empty string is normalized and
     * returned.
     */
    private String pathFor(AnnotatedElement element) {
        String path = "";

        Path annotation = element.getAnnotation(Path.class);
        if (annotation != null) {
            path = annotation.value();
        } else {
            ClientPath alternateAnnotation = element.getAnnotation(ClientPath.class);
            if (alternateAnnotation != null) {
                path = alternateAnnotation.value();
            }
        }

        return Normalizer.normalizeURLPathElement(path);
    }

    /**
     * Returns the first refID query value, or null when none is set.
     */
    public String getRefID() {
        List<String> refIDList = queryParams.get(PARAM_REF_ID);
        if (refIDList != null && refIDList.size() > 0) {
            return refIDList.get(0);
        }

        return null;
    }

    /**
     * Removing first keeps exactly one refID value in the query map.
     */
    private void setRefID(String refID) {
        queryParams.remove(PARAM_REF_ID);
        queryParams.add(PARAM_REF_ID, refID);
    }
}
