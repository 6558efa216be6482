/*
 * Acts as the dynamic-proxy handler that turns each interface method call into a remote
 * web-service request and converts the reply into the method's return value. invoke merges the
 * method's configured interceptor with the thread's interceptor and builds a ClientRequest with
 * any alternate host, port, root path or SSL mode. It then runs the request through
 * processRequest, which secures it, checks a redirect cache and a response cache, calls the remote
 * interface, follows 302/303 replies recursively and rejects unexpected status codes. Cookies in a
 * private or shared map are sent before each call and captured after it. Interceptor and tracker
 * callbacks bracket each phase, and an optional static timer measures calls but is aborted for
 * cache hits.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.impl.NoCache;
import com.lanvalix.fsc.ws.client.plugin.CacheInterface;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTimerInterface;
import com.lanvalix.fsc.ws.client.plugin.InvocationTrackerInterface;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.client.plugin.SecurityInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.impl.DelegatingClientInterceptor;
import com.lanvalix.fsc.ws.ssl.SSLMode;

import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.Produces;
import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;
import javax.ws.rs.core.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class ClientInvocationHandler implements InvocationHandler {

    private static final Logger logger = LoggerFactory.getLogger(ClientInvocationHandler.class);

    /**
     * Converts a Cache-Control max-age, given in seconds, to the milliseconds passed to the cache
     * in addToCache.
     */
    private static final long MILLIS_IN_SECOND = 1000;

    /**
     * Replaced inside invoke when the configuration has been destroyed, so later calls on the same
     * proxy use a fresh instance for the same domain.
     */
    private ClientConfiguration config = null;
    /**
     * Null unless the CipherKey constructor is used; it is handed to the security interface in
     * prepareRequest.
     */
    private CipherKey digitalKey = null;

    /**
     * Overrides for the configured endpoint: a null host, a port of -1, a null root path or a null
     * SSL mode each keep the configuration's value.
     */
    private String alternateHost = null;
    private int alternatePort = -1;
    private String alternateRootPath = null;

    private SSLMode alternateSSLMode = null;

    /**
     * Keyed by name|domain from CookieHolder. This is either the configuration's shared map or a
     * private insertion-ordered map, and every access synchronizes on the map itself.
     */
    private Map<String, CookieHolder> cookies = null;

    /**
     * Shared by all handlers; while it is null, calls run with the no-op NULL_TIMER.
     */
    private static InvocationTimerInterface invocationTimer;

    static {
        // The timer implementation is loaded only when the perfmon4j timer class is on the
        // classpath. If either class is missing, or the instance cannot be created (which is only
        // logged), no timer is installed.
        Class<?> clazz = null;
        try {
            Class.forName("org.perfmon4j.PerfMonTimer");
            clazz = Class.forName("com.lanvalix.fsc.ws.timer.InvocationTimerImpl");
        } catch (ClassNotFoundException ignored) {
        }
        if (clazz != null) {
            try {
                invocationTimer = (InvocationTimerInterface) clazz.newInstance();
            } catch (Exception ex) {
                logger.warn("Unable to instantiate InvocationTimer", ex);

            }
        }
    }

    /**
     * With useSharedCookies, cookies received through this handler are also sent by every other
     * handler that uses the same configuration's shared map.
     */
    public ClientInvocationHandler(ClientConfiguration config, String alternateHost, int alternatePort, String alternateRootPath, SSLMode alternateSSLMode, boolean useSharedCookies) {
        this.config = config;
        this.alternateHost = alternateHost;
        this.alternatePort = alternatePort;
        this.alternateRootPath = alternateRootPath;
        this.alternateSSLMode = alternateSSLMode;
        if (useSharedCookies) {
            cookies = config.getSharedCookies();
        } else {
            cookies = new LinkedHashMap<String, CookieHolder>();
        }
    }

    public ClientInvocationHandler(ClientConfiguration config, CipherKey digitalKey, String alternateHost, int alternatePort, String alternateRootPath, SSLMode alternateSSLMode) {
        // Delegates with useSharedCookies false, so a handler built with a key always keeps its
        // own cookies.
        this(config, alternateHost, alternatePort, alternateRootPath, alternateSSLMode, false);
        this.digitalKey = digitalKey;
    }

    /**
     * Runs one proxied call. It installs the interceptor, starts the callbacks, builds and sends
     * the request, and turns the reply into the return value. It always finishes the callbacks and
     * restores the thread's interceptor.
     */
    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;

        // Lets a proxy outlive a configuration reload by looking up the current instance for the
        // same domain.
        if (config.isDestroyed()) {
            config = ClientConfiguration.getInstance(config.getDomain());
        }

        WebServiceThreadLocal threadLocal = WebServiceThreadLocal.get();

        ClientInterceptorInterface clientInterceptor = null;

        // The caller's interceptor is kept and the method's configured one is combined with it.
        // When both are present they are wrapped in a DelegatingClientInterceptor; otherwise
        // whichever is non-null is used. Putting it on the thread-local lets unmarshall and nested
        // proxy calls find it.
        ClientInterceptorInterface originalInterceptor = threadLocal.getClientInterceptor();

        ClientInterceptorInterface configInterceptor = config.getClientInterceptorProvider().getClientInterceptor(config, method);
        if (configInterceptor != null && originalInterceptor != null) {
            clientInterceptor = new DelegatingClientInterceptor(configInterceptor, originalInterceptor);
        } else if (configInterceptor != null) {
            clientInterceptor = configInterceptor;
        } else {
            clientInterceptor = originalInterceptor;
        }
        threadLocal.setClientInterceptor(clientInterceptor);

        // Interceptor start runs before tracker start; the finally block finishes them in the
        // opposite order.
        if (clientInterceptor != null) {
            clientInterceptor.startingMethodInvocation(method, proxy, args);
        }

        InvocationTrackerInterface tracker = threadLocal.getInvocationTracker();
        Object trackMethodRef = null;
        if (tracker != null) {
            trackMethodRef = tracker.startingMethodInvocation(method, proxy, args);
        }

        ClientRequest request = null;
        ServerResponse response = null;

        try {
            request = new ClientRequest(config, method, proxy, alternateRootPath, args);
            // Sends only unexpired cookies and removes expired ones from the map before the
            // request goes out.
            prepareCookies(request);

            // Host, port and SSL mode are set after construction, while the root path goes into
            // the constructor.
            if (alternateHost != null) {
                request.setHost(alternateHost);
            }
            if (alternatePort != -1) {
                request.setPort(alternatePort);
            }
            if (alternateSSLMode != null) {
                request.setSSLMode(alternateSSLMode);
            }

            // Set to true only for a cached response, so cache hits abort the timer instead of
            // being recorded. An exception leaves it false, so failed calls are stopped and
            // counted.
            boolean abortTimer = false;

            InvocationTimerInterface.Timer timer = startTimer(request, method);
            try {
                response = processRequest(clientInterceptor, tracker, request, method);
                if (response != null) {
                    abortTimer = response.isFromCache();
                    storeCookies(response);
                    result = unmarshall(request, response, proxy, method, args);
                }
            } finally {
                if (abortTimer) {
                    timer.abort();
                } else {
                    timer.stop();
                }
            }
        }
        catch (Throwable th) {
            // response is non-null only after processRequest has returned. A failure while storing
            // cookies or unmarshalling therefore closes the reply before the same Throwable is
            // rethrown.
            if (response != null) {
                response.close();
            }
            throw th;
        }
        finally {
            // The inner finally restores the caller's interceptor on the thread even when a
            // finished callback throws.
            try {
                if (tracker != null) {
                    tracker.finishedMethodInvocation(trackMethodRef, method, proxy, args);
                }
                if (clientInterceptor != null) {
                    clientInterceptor.finishedMethodInvocation(method, proxy, args);
                }
            } finally {
                threadLocal.setClientInterceptor(originalInterceptor);
            }
        }
        return result;
    }

    /**
     * Returns the Cookie values of live entries without pruning expired ones from the map, unlike
     * prepareCookies.
     */
    public Collection<Cookie> getActiveCookies() {
        Collection<Cookie> activeCookies = new ArrayList<Cookie>();
        if (cookies != null) {
            synchronized (cookies) {
                for (CookieHolder holder : cookies.values()) {
                    if (holder.getExpires() > System.currentTimeMillis()) {
                        activeCookies.add(holder.getCookie());
                    }
                }
            }
        }
        return activeCookies;
    }

    /**
     * Wrapping in a NewCookie gives max-age -1, so an added cookie never expires. It replaces any
     * stored cookie with the same name and domain.
     */
    public void addCookie(Cookie cookie) {
        CookieHolder holder = new CookieHolder(new NewCookie(cookie));
        synchronized (cookies) {
            cookies.put(holder.getKey(), holder);
        }
    }

    /**
     * Each Set-Cookie overwrites the entry with its name|domain key. One with max-age 0 expires at
     * the current time, so the next prepareCookies drops it, which acts as a deletion.
     */
    private void storeCookies(ServerResponse response) {
        Collection<NewCookie> newCookies = response.getCookies();
        if (newCookies != null && newCookies.size() > 0) {
            synchronized (cookies) {
                for (NewCookie newCookie : newCookies) {
                    CookieHolder holder = new CookieHolder(newCookie);
                    cookies.put(holder.getKey(), holder);
                }
            }
        }
    }

    /**
     * Uses the iterator's remove so expired entries can be dropped while walking the map. An entry
     * whose expiry equals the current millisecond counts as expired.
     */
    private void prepareCookies(ClientRequest request) {
        if (cookies != null) {
            synchronized (cookies) {
                Iterator<CookieHolder> itr = cookies.values().iterator();
                while (itr.hasNext()) {
                    CookieHolder holder = itr.next();
                    long expires = holder.getExpires();
                    if (expires > System.currentTimeMillis()) {
                        request.addCookie(holder.getCookie());
                    } else {
                        itr.remove();
                    }
                }
            }
        }
    }

    /**
     * Chooses the result by declared return type. A JAX-RS Response is rebuilt from the reply, a
     * ServerResponse is returned as is and left open for the caller, and any other type is decoded
     * from the body.
     */
    private Object unmarshall(ClientRequest request, ServerResponse response, Object proxy, Method method, Object[] args) throws Throwable {
        Object result = null;
        if (Response.class.isAssignableFrom(method.getReturnType())) {
            result = buildJaxResponseFromServerResponse(response);
        } else if (ServerResponse.class.isAssignableFrom(method.getReturnType())) {
            result = response;
        } else {
            long contentLength = response.getContentLength();
            InputStream document = response.getBodyAsStream();
            // A 204 status, a void method, or a missing or zero-length body closes the reply and
            // returns null. A length of -1 (unknown) still counts as a body.
            if (isNoContentMediaType(response) || isVoidReturnType(method) || isEmptyDocument(document, response.getContentLength())) {
                response.close();
            } else {
                MediaType mediaType = response.getMediaType();

                // Without a Content-Type, the type falls back to the first @Produces type that
                // matches the request's accept type, and then to text/xml.
                if (mediaType == null) {
                    Produces anno = method.getAnnotation(Produces.class);
                    if (anno != null) {
                        Set<MediaType> supportedmediaTypes = WebServiceUtils.getMediaTypesFromAnnotationValue(request.getAcceptMediaType(), anno.value());
                        if (supportedmediaTypes.isEmpty() == false) {
                            mediaType = supportedmediaTypes.iterator().next();
                        }
                    }
                }


                if (mediaType == null) {
                    mediaType = MediaType.TEXT_XML_TYPE;
                }

                // Reads the interceptor that invoke installed on the thread-local, which may be
                // the delegating wrapper.
                ClientInterceptorInterface clientInterceptorInterface = WebServiceThreadLocal.get().getClientInterceptor();
                InvocationTrackerInterface tracker = WebServiceThreadLocal.get().getInvocationTracker();
                Object trackingRef = null;

                try {
                    if (clientInterceptorInterface != null) {
                        clientInterceptorInterface.startingUnmarhsall(request, response);
                    }

                    if (tracker != null) {
                        trackingRef = tracker.startingUnmarhsall(request, response);
                    }
                    UnmarshallerProvider provider = config.getUnmarshallerProvider();
                    UnmarshallerInterface unmarshaller = provider.get(request.getCanonicalPath(), method, mediaType);

                    // The response's charset wins; the configuration's encoding is used only when
                    // the reply names none.
                    String charSet = response.getCharacterEncoding();
                    if (charSet == null) {
                        charSet = config.getCharacterEncoding();
                    }
                    result = unmarshaller.unmarshall(document, contentLength, mediaType, charSet);
                } finally {
                    // The finished callbacks run even when decoding throws, and receive a null
                    // result in that case.
                    if (tracker != null) {
                        tracker.finishedUnmarshall(trackingRef, request, response, result);
                    }
                    if (clientInterceptorInterface != null) {
                        clientInterceptorInterface.finishedUnmarshall(request, response, result);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Copies the status, each header key with its value list, all cookies and the body into a new
     * JAX-RS Response.
     */
    protected static Response buildJaxResponseFromServerResponse(ServerResponse response) throws URISyntaxException {
        Response.ResponseBuilder builder = Response.status(response.getHttpCode());
        MultivaluedMap<String, String> map = response.getHeaders();
        for (String key : map.keySet()) {
            builder.header(key, map.get(key));
        }
        for (NewCookie cookie : response.getCookies()) {
            builder.cookie(cookie);
        }
        builder.entity(response.getBody());
        return builder.build();
    }

    private boolean isNoContentMediaType(ServerResponse response) {
        return response.getHttpCode() == Response.Status.NO_CONTENT.getStatusCode();
    }

    private boolean isVoidReturnType(Method method) {
        return void.class.isAssignableFrom(method.getReturnType());
    }

    private boolean isEmptyDocument(InputStream document, long contentLength) {
        return document == null || contentLength == 0;
    }

    /**
     * The request is secured and finalized before any cache lookup. A stored redirect for it is
     * followed first; otherwise the response cache is tried, and only a miss goes to the remote
     * interface.
     */
    private ServerResponse processRequest(ClientInterceptorInterface clientInterceptor, InvocationTrackerInterface tracker, ClientRequest request, Method method) throws Throwable {
        ServerResponse response = null;
        prepareRequest(request, method);

        // Redirects are cached under the pseudo-path "redirect_cache". A hit builds a new request
        // for the stored Location and processes it recursively, which prepares and caches that
        // request in turn.
        ServerResponse redirectResponse = queryFromCache(clientInterceptor, tracker, method, "redirect_cache", request, true);
        if (redirectResponse != null) {
            request = new ClientRequest(config, redirectResponse.getLocationHeader(), request);
            response = processRequest(clientInterceptor, tracker, request, method);
        } else {
            response = queryFromCache(clientInterceptor, tracker, method, request.getCanonicalPath(), request, false);
            if (response == null) {
                response = performRequest(clientInterceptor, tracker, request);
                if (response != null) {
                    int code = response.getHttpCode();
                    // With automatic redirects on, a 302 or 303 reply is stored in the redirect
                    // cache and the interceptor and tracker are told of it. A forwarded request
                    // for its Location is then processed, and the final response is whatever that
                    // nested call returns.
                    if (config.isAllowAutomaticRedirectProcessing() && (code == Response.Status.SEE_OTHER.getStatusCode() || code == Response.Status.FOUND.getStatusCode())) {
                        String location = response.getLocationHeader();
                        response = addToCache(tracker, method, "redirect_cache", request, response, true);

                        ClientRequest forwardedRequest = new ClientRequest(config, location, request);
                        if (clientInterceptor != null) {
                            clientInterceptor.notifyRedirect(request, response, location);
                        }
                        if (tracker != null) {
                            tracker.notifyRedirect(request, response, location);
                        }
                        response = processRequest(clientInterceptor, tracker, forwardedRequest, method);
                        if (response != null) {
                            code = response.getHttpCode();
                        }
                    } else if (isValidStatusCode(request.getHttpMethod(), code)) {
                        if (response != null) {
                            response = addToCache(tracker, method, request.getCanonicalPath(), request, response, false);
                        }
                    } else {
                        if (logger.isDebugEnabled()) {
                            logger.debug("Unexpected error from request '" + request.toString() + "' HTTP Code: " + code);
                        }
                        // Any other status, such as 201 for a DELETE, becomes the exception built
                        // from the reply, and that reply is not cached.
                        throw WebServiceUtils.createExceptionForResponse(config, response, request.getRefID());
                    }
                }
            }
        }
        return response;
    }

    /**
     * Accepted codes by HTTP method: PUT and POST allow 200, 201, 202 and 204; DELETE allows 200,
     * 202 and 204; GET allows 200, 204, 302 and 303. Any other method, such as HEAD, allows only
     * 200. Method names compare case-insensitively.
     */
    private boolean isValidStatusCode(String method, int status) {
        boolean good = false;
        if ("PUT".equalsIgnoreCase(method) || "POST".equalsIgnoreCase(method)) {
            good = status == Response.Status.OK.getStatusCode() || status == Response.Status.NO_CONTENT.getStatusCode() || status == Response.Status.ACCEPTED.getStatusCode()
                    || status == Response.Status.CREATED.getStatusCode();
        } else if ("DELETE".equalsIgnoreCase(method)) {
            good = status == Response.Status.OK.getStatusCode() || status == Response.Status.NO_CONTENT.getStatusCode() || status == Response.Status.ACCEPTED.getStatusCode();
        } else if ("GET".equalsIgnoreCase(method)) {
            good = status == Response.Status.OK.getStatusCode() || status == Response.Status.NO_CONTENT.getStatusCode() || status == Response.Status.SEE_OTHER.getStatusCode() || status == Response.Status.FOUND.getStatusCode();
        } else {
            good = status == Response.Status.OK.getStatusCode();
        }
        return good;
    }

    /**
     * The cache is chosen by path and method. If it is a NoCache, no key is built, no callbacks
     * run and null is returned, so the caller goes remote. The false flag marks a lookup rather
     * than a store, and the finished callbacks learn whether it hit.
     */
    private ServerResponse queryFromCache(ClientInterceptorInterface clientInterceptor, InvocationTrackerInterface tracker, Method method, String canonicalCachePath, ClientRequest request, boolean redirect) throws WebServiceException {
        ServerResponse response = null;
        CacheImpl impl = config.getCacheProvider().getCache(canonicalCachePath, method);
        CacheInterface cache = impl.getInterface();
        if (NoCache.class.isAssignableFrom(cache.getClass()) == false) {
            String key = getCacheKey(request, redirect);
            if (clientInterceptor != null) {
                clientInterceptor.startingCacheQuery(request, impl, key, false);
            }
            Object trackerRef = null;
            if (tracker != null) {
                trackerRef = tracker.startingCacheQuery(request, impl, key, false);
            }
            try {
                response = cache.get(key);
            } finally {
                if (tracker != null) {
                    tracker.finishedCacheQuery(trackerRef, request, impl, key, false, (response != null));
                }

                if (clientInterceptor != null) {
                    clientInterceptor.finishedCacheQuery(request, impl, key, false, (response != null));
                }
            }
        }
        return response;
    }

    /**
     * Only the tracker, not the interceptor, is told of stores. Returns the value of cache.put
     * when it is non-null, and otherwise the response passed in, including when caching is off.
     */
    private ServerResponse addToCache(InvocationTrackerInterface tracker, Method method, String canonicalCachePath, ClientRequest request, ServerResponse response, boolean redirect) throws WebServiceException {
        ServerResponse newResponse = null;
        CacheImpl impl = config.getCacheProvider().getCache(canonicalCachePath, method);
        CacheInterface cache = impl.getInterface();
        if (NoCache.class.isAssignableFrom(cache.getClass()) == false) {
            String key = getCacheKey(request, redirect);
            Object trackerRef = null;
            try {
                if (tracker != null) {
                    trackerRef = tracker.startingCacheQuery(request, impl, key, true);
                }
                CacheControl control = response.getCacheControl();
                long maxAge = -1L;

                // Nothing is stored under no-cache or no-store. Otherwise max-age seconds become
                // milliseconds, so max-age=60 is stored for 60000 ms, while -1 is passed through
                // unchanged. Without a Cache-Control header, the cache's put without an age is
                // used.
                if (control != null) {
                    //CacheControl indicates not to store...
                    if (!control.isNoCache() && !control.isNoStore()) {
                        maxAge = control.getMaxAge();
                        if (maxAge != -1) {
                            maxAge = maxAge * MILLIS_IN_SECOND;
                        }
                        newResponse = cache.put(key, response, maxAge);
                    }
                } else {
                    newResponse = cache.put(key, response);
                }

            } finally {
                if (tracker != null) {
                    tracker.finishedCacheQuery(trackerRef, request, impl, key, true, (response != null));
                }
            }
        }
        if (newResponse == null) {
            newResponse = response;
        }
        return newResponse;
    }

    /**
     * Redirect keys come straight from the request. Ordinary keys get an alternate host:port
     * prefix when the target differs, so replies from different servers do not share an entry. For
     * example, a null host with port 8443 against a configured 443 puts "null:8443|" before the
     * key.
     */
    private String getCacheKey(ClientRequest request, boolean redirect) {
        String key = null;

        if (redirect) {
            key = request.getRedirectCacheKey();
        } else {
            key = request.getCanonicalCacheKey();
            if (isAlternateHost()) {
                key = alternateHost + ":" + alternatePort + "|" + key;
            }
        }
        return key;
    }

    /**
     * Host comparison ignores case, and a port of -1 or one equal to the configured port never
     * counts as different.
     */
    private boolean isAlternateHost() {
        return (alternateHost != null && !alternateHost.equalsIgnoreCase(config.getHost())) || (alternatePort != -1 && alternatePort != config.getPort());
    }

    /**
     * Key names come from the cache chosen for this canonical path and method, the same lookup
     * queryFromCache uses for ordinary responses.
     */
    private LinkedHashSet<String> getCanonicalCacheKeyNames(ClientRequest request, Method method) {
        CacheImpl impl = config.getCacheProvider().getCache(request.getCanonicalPath(), method);
        return impl.getKeyNames();
    }

    /**
     * Exceptions from the remote call are not caught. The finished callbacks still run, seeing a
     * null response, and the exception then propagates.
     */
    private ServerResponse performRequest(ClientInterceptorInterface clientInterceptor, InvocationTrackerInterface tracker, ClientRequest request) {
        ServerResponse response = null;
        Object trackerRef = null;
        try {
            if (clientInterceptor != null) {
                clientInterceptor.startingRemoteRequest(request);
            }
            if (tracker != null) {
                trackerRef = tracker.startingRemoteRequest(request);
            }


            if (logger.isDebugEnabled()) {
                logger.debug("Invoking web service '" + request.toString() + "'");
            }

            RemoteInterface remoteInterface = config.getRemoteInterface();
            response = remoteInterface.invoke(request);
        } finally {

            if (tracker != null) {
                tracker.finishedRemoteRequest(trackerRef, request, response);
            }

            if (clientInterceptor != null) {
                clientInterceptor.finishedRemoteRequest(request, response);
            }
        }
        return response;
    }

    /**
     * The app identity is added first, so its URL params are signed too; then the request is
     * secured with digitalKey (null unless passed to the constructor), then finalized with the
     * cache key names for this path and method.
     */
    private void prepareRequest(ClientRequest request, Method method) {
        SecurityProvider provider = config.getSecurityProvider();
        // The security interface is picked per canonical path and method, so different endpoints
        // can be secured differently.
        SecurityInterface security = provider.getSecurityInterface(request.getCanonicalPath(), method);
        request.buildUserAgentHeader();
        security.secureRequest(request, digitalKey);
        request.prepareForExecute(getCanonicalCacheKeyNames(request, method));
    }

    /**
     * Replaces the timer for every handler, since the field is static, and returns the previous
     * one so the caller can restore it. Passing null turns timing off.
     */
    public static InvocationTimerInterface registerInvocationTimer(InvocationTimerInterface timer) {
        InvocationTimerInterface last = invocationTimer;
        invocationTimer = timer;
        return last;
    }

    /**
     * A no-op timer, so invoke can call stop or abort without a null check.
     */
    private static final InvocationTimerInterface.Timer NULL_TIMER = new InvocationTimerInterface.Timer() {
        @Override
        public void stop() {
        }

        @Override
        public void abort() {
        }
    };

    /**
     * Delegates to the registered timer when there is one, and otherwise returns NULL_TIMER.
     */
    private static InvocationTimerInterface.Timer startTimer(ClientRequest request, Method method) {
        InvocationTimerInterface.Timer result = NULL_TIMER;
        if (invocationTimer != null) {
            return invocationTimer.startTimer(request, method);
        }
        return result;
    }
}
