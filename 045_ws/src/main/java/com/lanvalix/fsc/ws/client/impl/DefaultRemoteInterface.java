/*
 * Sends a ClientRequest over Apache Commons HttpClient and turns the reply into a ServerResponse,
 * guarded by a cooldown that blocks calls after repeated communication failures. invoke first
 * checks the shared cooldown state under cooldownToken. It then builds the HTTP method with
 * methodFor, which also adds headers and cookies, and attaches a byte, stream or file body that
 * may be compressed. It runs the method on an HttpClient cached per host, port and SSL mode, and
 * builds the response from the decoded body, headers and cookies. configure must be called before
 * invoke or getHttpClient, since both read config; a failure raises the error count, and any
 * response clears it.
 */
package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.MultiValuedMapImpl;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.ssl.AuthSSLProtocolSocketFactory;
import com.lanvalix.fsc.ws.ssl.EasySSLProtocolSocketFactory;
import com.lanvalix.fsc.ws.ssl.SSLMode;
import com.lanvalix.fsc.ws.ssl.StrictSSLProtocolSocketFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpConnectionManager;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.ByteArrayRequestEntity;
import org.apache.commons.httpclient.methods.DeleteMethod;
import org.apache.commons.httpclient.methods.EntityEnclosingMethod;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.HeadMethod;
import org.apache.commons.httpclient.methods.InputStreamRequestEntity;
import org.apache.commons.httpclient.methods.OptionsMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.PutMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.params.HttpClientParams;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.protocol.DefaultProtocolSocketFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of {@link RemoteInterface}.  This implementation delegates its requests using
 * the Apache HttpClient network library.
 * 
 */
public class DefaultRemoteInterface implements RemoteInterface {

    private static final Logger logger = LoggerFactory.getLogger(DefaultRemoteInterface.class);

    /**
     * Maximum number of simultaneous connections
     */
    public static final String PROPERTY_MAX_HTTP_CONNECTIONS = "maxConnections";

    /**
     * Default maximum number of simultaneous connections
     */
    public static final int DEFAULT_MAX_HTTP_CONNECTIONS = 2;
    
    /**
     * Number of times to transparently retry a method.
     */
    public static final String PROPERTY_RETRY_COUNT = "retryCount";
    
    /**
     * Use stale connection checking.
     */
    public static final String PROPERTY_USE_STALE_CONNECTION_CHECKING = "useStaleConnectionChecking";
    
    /**
     * Default policy of whether to check for stale connections
     */
    public static final boolean DEFAULT_USE_STALE_CONNECTION_CHECKING = true;
    
    /**
     * Default number of times to transparently retry a method.
     */
    public static final int DEFAULT_RETRY_COUNT = 3;

    /**
     * Content encoding whereby compression is performed using the gzip format.
     */
    public static final String CONTENT_ENCODING_GZIP = "gzip";
    
    /**
     * Content encoding whereby compression is performed using the deflate format.
     */
    public static final String CONTENT_ENCODING_DEFLATE = "deflate";
    
    /**
     * Content encoding whereby compression is not attempted.
     */
    public static final String CONTENT_ENCODING_IDENTITY = "identity";
	
	/**
	 * Set only by configure; every request and every client build reads it, so it must be non-null
	 * before use.
	 */
	private ClientConfiguration config = null;
	/**
	 * Cache of clients keyed "host:port:sslMode", one client and connection manager per key;
	 * access is guarded by locking the map itself.
	 */
	private Map<String,HttpClient> clients = new HashMap<String,HttpClient>();
	/**
	 * Set by destroy and only reported by isDestroyed; invoke does not consult it.
	 */
	private boolean destroyed = false;
	
    /**
     * Failures since the last request that produced a response; it reaches zero again only in
     * invoke's finally block.
     */
    private int consecutiveErrors = 0;
    /**
     * -1 means no cooldown window is open; otherwise it holds the millisecond time at which
     * failures first reached the limit.
     */
    private long coolDownWindowBegin = -1;
    /**
     * While a window is open, it lets a single request through as a probe; it is cleared at the
     * end of every invoke.
     */
    private boolean coolDownWindowRecoveryCheckInProgress = false;    
    /**
     * Lock object for the cooldown fields; a private instance, so no outside code can synchronize
     * on it.
     */
    private final Object cooldownToken = new Serializable() { private static final long serialVersionUID = 1L; };
	
	/**
	 * Default constructor.
	 */
	public DefaultRemoteInterface() {
		super();
	}
	
	/**
	 * Order matters: cooldown check, method build, body, timeout, client lookup, execute, and then
	 * response assembly. Any exception in between becomes COMMUNICATION_FAILED and counts toward
	 * the cooldown.
	 */
	public ServerResponse invoke(ClientRequest request) throws WebServiceException {
		
        /*-------------------------------------------------------------------------------------
         * Cooldown logic
         *-------------------------------------------------------------------------------------*/
        int maxAllowedErrors = config.getCommunicationFailed_ConsecutiveErrors();
        
        synchronized (cooldownToken) {
            
            // A limit of -1 turns the cooldown off entirely. With limit 3, the check starts
            // applying once the third consecutive failure has been counted.
            if (   maxAllowedErrors != -1 
                && consecutiveErrors >= maxAllowedErrors) {
            	
                // Example: window began 10000 ms ago with a 30000 ms cooldown period, so remaining
                // is 20000 and the request is still inside the window.
                long coolDownDuration  = System.currentTimeMillis() - coolDownWindowBegin;
                long coolDownRemaining = config.getCommunicationFailed_CoolDownPeriodMillis() - coolDownDuration;
                
                // There is a cool down window and the cool down window has not yet expired;
                if (coolDownRemaining > 0) {
                    
                    // if a recovery check attempt is already in progress. 
                    if (coolDownWindowRecoveryCheckInProgress) {
                        // Inside an open window, only one probe at a time may run; every other
                        // caller fails fast without touching the network.
                        throw new WebServiceException(
                                WebServiceException.Reason.COMMUNICATION_FAILED_COOLDOWN,
                                "Access blocked to URL " + request.getRequestString() 
                              + " due to " + consecutiveErrors 
                              + " communication failures.  Cool down window will expire in " 
                              + coolDownRemaining + " millis." );
                    }
                    
                    // This caller becomes the probe; its success in the finally block closes the
                    // window, and its failure keeps the window open.
                    coolDownWindowRecoveryCheckInProgress = true;
                    
                }
                
                // There is a cool down period and the cool down period has expired.
                // Reset the cool down window and allow this request to proceed.
                else {
                    // The window expired, so requests flow again, but consecutiveErrors is kept;
                    // the next failure still meets the limit and opens a fresh window at the
                    // current time.
                    coolDownWindowBegin = -1;
                }
            }
            
        }

		// Stays null on every failure path; the finally block uses a non-null response to decide
		// that the call succeeded.
		ServerResponse response = null;
		// Holds only a request stream or a file stream opened here, and is closed in finally
		// whatever the outcome.
		InputStream fis = null;
        HttpClient client = null;
        HttpMethod method = null;
        InputStream is = null;
		try {
			// Returns a method whose URI, query string, headers and cookies are already set; the
			// body is attached below.
			method = methodFor(request);

			if (method instanceof EntityEnclosingMethod) {
				EntityEnclosingMethod enclosingMethod = (EntityEnclosingMethod) method;
				RequestEntity requestEntity = null;
				
				byte[] body = request.getBody();
				// Body precedence is a non-empty byte array first, then the request stream, then
				// the file; an empty byte array falls through to the stream.
				if(body != null && body.length > 0) {
					requestEntity = new ByteArrayRequestEntity(body);
				} else {
					fis = request.getStreamBody();
					if(fis == null) {
						File fileBody = request.getFileBody();
						if (fileBody != null) {
							// The file is opened here, so its stream is owned and closed by this
							// method through fis.
							fis = new FileInputStream(fileBody);
						}
					}
						
					if (fis != null) {
						MediaType mediaType = request.getMediaType();
						String contentType = mediaType == null ? null : mediaType.toString();
						// The declared content length and media type are taken from the request as
						// given; with no media type the content type is null.
						requestEntity = new InputStreamRequestEntity(fis, request.getContentLength(), contentType);
					}
				}
					
				if (requestEntity != null) {
					CompressionMode compressionMode = request.getCompressionMode();
					
					// Wrapping happens for any mode except null and IDENTITY; the content length
					// is narrowed to int for the wrapper.
					if (compressionMode != null && compressionMode != CompressionMode.IDENTITY) {
						requestEntity = new CompressableRequestEntity(
								config,
								requestEntity, 
								compressionMode,
								(int) request.getContentLength());
					}
					
					enclosingMethod.setRequestEntity(requestEntity);
				}
			}

			// Configure read socket timeout (if configured)
			int timeout = config.getProperty(-1, "remote", request.getCanonicalPath(), "readTimeoutMillis");
			if (timeout > 0) {
				// Sets HttpClient's socket read timeout for this one method only.
				method.getParams().setParameter("http.socket.timeout", new Integer(timeout));
			}

			// Reuses or lazily creates the client for this exact host, port and SSL mode
			// combination.
			client = getHttpClient(
                    request.getHost(), 
                    request.getPort(), 
                    request.getSSLMode());

			// Any HTTP status code, 4xx and 5xx included, comes back as a value; those codes still
			// produce a response and so reset the cooldown counters.
			int returnCode = client.executeMethod(method);

			// On success the method's connection is not released here, because the body stream
			// handed to ServerResponse still reads from it.
			response = new ServerResponse(returnCode, 
                    config, 
                    getResponseBodyAsStream(method), 
					getResponseHeaders(method), 
                    getResponseCookies(method));
			
		}
        catch (Exception ex) {
            WebServiceUtils.closeNoThrow(is);
            // Frees the pooled connection, so a failed call does not hold one of the limited
            // per-host connections.
            if (method != null) {
                method.releaseConnection();
            }
            // Counted outside the cooldown lock.
            consecutiveErrors++;
            // Opens a window only at the point where the count reaches the limit; with limit 3,
            // the third failure records the current time, and later failures keep that start.
            if (consecutiveErrors >= maxAllowedErrors && maxAllowedErrors != -1 && coolDownWindowBegin == -1) {
                coolDownWindowBegin = System.currentTimeMillis();
            }
            // The original exception is kept as the cause; callers see only COMMUNICATION_FAILED,
            // whatever step failed.
            throw new WebServiceException (
                    WebServiceException.Reason.COMMUNICATION_FAILED, 
                    "Failed to communicate with server via URL '" 
                            + request.getRequestString() +"'",
                    ex);
        }
		finally {
            // Runs on both paths: a response resets the count and the window, and the probe flag
            // is always cleared so a later request may probe again.
            synchronized (cooldownToken) {
                if (response != null) {
                    consecutiveErrors = 0;
                    coolDownWindowBegin = -1;
                }                
                coolDownWindowRecoveryCheckInProgress = false;
            }
			
			// Only the request-side stream is closed; the response body stream stays open for the
			// caller.
			WebServiceUtils.closeNoThrow(fis);
		}
		
		return response;
		
	}
	

	
	/**
	 * Wraps the raw body in a decoder chosen from the Content-Encoding header, which may be absent
	 * and so null.
	 */
	private InputStream getResponseBodyAsStream(HttpMethod method) throws IOException {
		InputStream is = method.getResponseBodyAsStream();
		Header header = method.getResponseHeader("Content-Encoding");
        
		return CompressableRequestEntity.getInputStream(config, is, header);
	}

	/**
	 * Copies the request's header map onto the method, one header per name, with multiple values
	 * joined.
	 */
	private void addRequestHeaders(ClientRequest request, HttpMethod method) {
		MultivaluedMap<String, String> headers = request.getHeaderParams();
        
		Iterator<String> itr = headers.keySet().iterator();
		while (itr.hasNext()) {
           
		    String header = itr.next();
           
            if (header != null) {
                
                // If the client is instructed to compress the request content on the fly,
                // the "Content-Length" request header is not passed on, since the
                // compressed entity determines the actual length.
                
                if (   request.getCompressionMode() == null 
                    || ! "Content-Length".equals(header)) {

                    List<String> values = headers.get(header);
                    if (values != null && values.size() > 0) {
                        // Special case the "Host" header
                        if ("Host".equals(header)) {
                            // A Host value sets the virtual host from its first value; the header
                            // is still added below as well.
                            method.getParams().setVirtualHost(values.get(0));
                        }
                        
                        Iterator<String> valueItr = values.iterator();
                        // Joins non-null values with commas, e.g. ["a", null, "b"] becomes "a,b";
                        // if every value is null, no header is added.
                        StringBuilder b = new StringBuilder();
                        while (valueItr.hasNext()) {
                            String value = valueItr.next();
                            if (value != null) {
                                if (b.length() > 0) {
                                    b.append(",");
                                }
                                b.append(value);
                            }
                        }
                        if (b.length() > 0) {
                            method.addRequestHeader(header, b.toString());
                        }

                    }
                }
           }
		}

	}
	
	/**
	 * Sends one separate Cookie header per cookie, using each cookie's toString form.
	 */
	private void addRequestCookies(HttpMethod method, Collection<Cookie> cookies) {
		Iterator<Cookie> itr = cookies.iterator();
		while (itr.hasNext()) {
			Cookie cookie = itr.next();
			method.addRequestHeader("Cookie", cookie.toString());
		}
	}

	/**
	 * Builds the response header map. Date keeps its original name and whole value, because its
	 * value contains a comma. Set-Cookie is left to getResponseCookies.
	 */
	private MultivaluedMap<String, String> getResponseHeaders(HttpMethod method) { 
		MultivaluedMap<String, String> map = new MultiValuedMapImpl<String, String>();
		
		Header[] headers = method.getResponseHeaders();
		for(int i=0; i<headers.length; i++) {
			Header header = headers[i];
			String headerName = header.getName();
			String headerValue = header.getValue();
			
			if ("Date".equalsIgnoreCase(headerName)) {
				map.add(headerName, headerValue);
			} else if ("Set-Cookie".equalsIgnoreCase(headerName)) {
				// ignore it
			} else {
				// Other headers are split on commas, trimmed and uppercased; e.g. "Cache-Control:
				// no-cache, no-store" gives CACHE-CONTROL with values no-cache and no-store, and
				// empty pieces are dropped.
				String[] args = headerValue.split(",");
				for (int j=0; j<args.length; j++) {
					String value = args[j];
					value = value.trim();
					if (value != null && value.length() > 0) {
						map.add(headerName.toUpperCase(), value);
					}
				}
				
			}
		}
		
		return map;

	}

	/**
	 * Parses each Set-Cookie header into a NewCookie; the defaults are the request path and the
	 * response Host header, or "localhost" when that header is absent.
	 */
	private Collection<NewCookie> getResponseCookies(HttpMethod method) {
	    
        Collection<NewCookie> cookies = new ArrayList<NewCookie>();
		Header[] headers = method.getResponseHeaders();
		
		for(int i=0; i<headers.length; i++) {
			Header header = headers[i];
			String headerName = header.getName();
			String headerValue = header.getValue();
			
			if ("Set-Cookie".equalsIgnoreCase(headerName)) {
				String defaultPath = method.getPath();
				String defaultDomain = null;
				
				if (defaultDomain == null) {					
					Header hostHeader = method.getResponseHeader("Host");
					
					if (hostHeader != null) {
						defaultDomain = hostHeader.getValue();
					}
				}
				
				if (defaultDomain == null) {
					defaultDomain = "localhost";  // fallback
				}
				
				NewCookie cookie = WebServiceUtils.parseCookie(headerValue, defaultDomain, defaultPath);
				cookies.add(cookie);
			}
		}
		
		return cookies;

	}

	
	private HttpMethod methodFor(ClientRequest request) throws Exception {
		HttpMethod m = null;
		
		String path = request.getURIPath();
		String methodStr = request.getHttpMethod();
		
		// The true flag tells HttpClient that the path is already escaped, so it is not encoded a
		// second time; the request's character encoding is used for it.
		URI uri = new URI(path, true, request.getCharacterEncoding());

		if ("GET".equals(methodStr)) { 
			m = new GetMethod();
		}
        else if ("POST".equals(methodStr)) { 
			PostMethod postMethod = new PostMethod();
			
			// Form parameters are sent only for POST; each non-null value becomes its own
			// parameter, so a repeated key yields several entries.
			MultivaluedMap<String, String> params = request.getFormParams();
			Iterator<String> itr = params.keySet().iterator();
			while (itr.hasNext()) {
				String key = itr.next();
				if (params.get(key) != null) {
					List<String> values = params.get(key);
					if (values != null) {
						Iterator<String> valueItr = values.iterator();
						while (valueItr.hasNext()) {
							String value = valueItr.next();
							if (value != null) {
								postMethod.addParameter(key, value);
							}
						}
					}
				}
			}
			
			m = postMethod;
		}
        else if ("PUT".equals(methodStr)) { 
			m = new PutMethod();
		}
        else if ("DELETE".equals(methodStr)) { 
			m = new DeleteMethod();
		}
        else if ("HEAD".equals(methodStr)) { 
			m = new HeadMethod();
		}
        else if ("OPTIONS".equals(methodStr)) { 
			m = new OptionsMethod();
		}
		
		// A method string other than the six handled ones leaves m null at this point.
		m.setURI(uri);
		// Redirects are not followed, so a 3xx status comes back to the caller as the response.
		m.setFollowRedirects(false);
		m.setQueryString(request.getQueryString());
		addRequestHeaders(request, m);
		addRequestCookies(m, request.getCookies());

		return m;
	}

	public void configure(ClientConfiguration config) {
		this.config = config;
	}

	/**
	 * sslMode must be non-null here, because its toString builds the cache key, e.g.
	 * "host1:8443:STRICT".
	 */
	HttpClient getHttpClient(String host, int port, SSLMode sslMode) {
		String key = host + ":" + port + ":" + sslMode.toString();

		HttpClient client = null;
		// Locking the map makes sure that concurrent first calls for one key build only a single
		// client.
		synchronized (clients) {
			client = clients.get(key);
			if (client == null) {
				client = configureHttpClient(config, host, port, sslMode);
				clients.put(key, client);
			}
			
		}
		
		return client;
	}

	/**
	 * Reads the "remote" properties, falling back to the defaults, and builds a client with its
	 * own multi-threaded connection manager for one host.
	 */
	private HttpClient configureHttpClient(ClientConfiguration config, 
	        String host, 
	        int port, 
	        SSLMode sslMode) {
	    
		int maxConnections = config.getProperty(DEFAULT_MAX_HTTP_CONNECTIONS, "remote", PROPERTY_MAX_HTTP_CONNECTIONS);
		int connectTimeout = config.getProperty(DEFAULT_CONNECT_TIMEOUT_MILLIS, "remote", "connectTimeoutMillis");
		int readTimeout = config.getProperty(DEFAULT_READ_TIMEOUT_MILLIS, "remote", "readTimeoutMillis");
		int retryCount = config.getProperty(DEFAULT_RETRY_COUNT, "remote", PROPERTY_RETRY_COUNT);
		boolean useStaleConnectionChecking = config.getProperty(DEFAULT_USE_STALE_CONNECTION_CHECKING, "remote", PROPERTY_USE_STALE_CONNECTION_CHECKING);

		HttpConnectionManager connectionManager = new MultiThreadedHttpConnectionManager();
		HttpClient client = new HttpClient(connectionManager);

		HttpClientParams clientParams = client.getParams();
		// Pass in our desired retry handler instead of our default handler
		clientParams.setParameter(HttpMethodParams.RETRY_HANDLER, 
		        new DefaultHttpMethodRetryHandler(retryCount, false));
		
		Protocol protocol = null;		
		// Plain HTTP when sslMode is null or NONE; otherwise HTTPS through a socket factory chosen
		// by the mode. The explicit port passed to setHost below is the one used.
		if (sslMode == null || sslMode == SSLMode.NONE) {
			ProtocolSocketFactory factory = new DefaultProtocolSocketFactory();
			protocol = new Protocol("http", 
			        factory, 
			        80);		
		}
        else {
			ProtocolSocketFactory factory = buildSecureSSLProtocolSocketFactory(config, sslMode);
			protocol = new Protocol("https", 
			        factory, 
			        443);
		}
		HostConfiguration hc = client.getHostConfiguration();
		hc.setHost(host, port, protocol);
		
		String proxyHost = config.getProxyHost();
		
		// An empty or null proxy host means a direct connection.
		if (proxyHost != null && proxyHost.length() > 0) {
			
			int proxyPort = config.getProxyPort();
			hc.setProxy(proxyHost, proxyPort);

			String proxyUser = config.getProxyUser();
			String proxyPassword = config.getProxyPassword();

			if (proxyUser != null && proxyUser.length() > 0) {
				
				// Credentials apply to any realm at that proxy host and port, and are sent
				// preemptively, without waiting for a challenge.
				AuthScope scope = new AuthScope(proxyHost, 
				        proxyPort, 
				        AuthScope.ANY_REALM);
				
				UsernamePasswordCredentials creds = new UsernamePasswordCredentials(proxyUser, proxyPassword);
				HttpState state = client.getState();
				state.setProxyCredentials(scope, creds);
				client.getParams().setAuthenticationPreemptive(true);
			}
		}
		
		HttpConnectionManagerParams httpConnectionManagerParams = connectionManager.getParams();
		httpConnectionManagerParams.setConnectionTimeout(connectTimeout);
		httpConnectionManagerParams.setSoTimeout(readTimeout);
		httpConnectionManagerParams.setMaxTotalConnections(maxConnections);
		// Since each client serves one host, the per-host limit equals the total limit; e.g. the
		// default 2 allows two concurrent requests to that host.
		httpConnectionManagerParams.setMaxConnectionsPerHost(hc, maxConnections);
		httpConnectionManagerParams.setStaleCheckingEnabled(useStaleConnectionChecking);
		
		
		if (logger.isInfoEnabled()) {
			if (proxyHost != null && proxyHost.length() > 0) {
				logger.info("Configured to use proxy configuration " + proxyHost + ":" + config.getProxyPort());
			}
			
			logger.info("Configuring connection for domain " + config.getDomain() + "(host=" + host + ", port=" + port + ", sslMode=" + sslMode + ", maxConnections=" + maxConnections + ", connectTimeout= " + connectTimeout + ", readTimeout=" + readTimeout + ", useStaleConnectionChecking=" + useStaleConnectionChecking + ")");
		}
		
		return client;
	}

	/**
	 * Maps STRICT, EASY and AUTH to their socket factories; any other mode leaves the result null.
	 */
	private ProtocolSocketFactory buildSecureSSLProtocolSocketFactory(ClientConfiguration config, 
			SSLMode sslMode) {
		ProtocolSocketFactory factory = null;
		
		if (SSLMode.STRICT.equals(sslMode)) {
			factory = new StrictSSLProtocolSocketFactory(config);
		}
        else if (SSLMode.EASY.equals(sslMode)) {
            factory = new EasySSLProtocolSocketFactory(config);
        }
        else if (SSLMode.AUTH.equals(sslMode)) { 

			URL keyStoreURL = null;
			
			// For AUTH, a truststore file path takes precedence over a truststore URL; if neither
			// is set, the URL stays null.
			String keyStorePath = config.getProperty(null, "remote", "trustStorePath");			
			if (keyStorePath != null) {
			    try {
                    keyStoreURL = new File(keyStorePath).toURI().toURL();
                }
			    catch (MalformedURLException ex) {
			        throw new WebServiceException(
			                WebServiceException.Reason.COMMUNICATION_FAILED, 
			                "Failed to configure SSL", 
			                ex);
                }
			}
            else {
			    String keyStoreURLString = config.getProperty(null, "remote", "trustStoreURL");
			    if (keyStoreURLString != null) {
			        try {
                        keyStoreURL = new URL(keyStoreURLString);
                    }
			        catch (MalformedURLException e) {
                        throw new WebServiceException(
                                WebServiceException.Reason.COMMUNICATION_FAILED, 
                                "Failed to configure SSL", 
                                e);
                    }
			    }
			}
			
			String keyStorePassword = config.getProperty(null, "remote", "trustStorePassword");

			// Passes null for the two arguments ahead of the truststore URL and its password.
			factory = new AuthSSLProtocolSocketFactory(config, null, null, keyStoreURL, keyStorePassword);
		}
		
		return factory;
	}
	
    private void destroyClient(HttpClient client) {
        // An idle time of 0 closes every currently idle connection; connections in use, and the
        // client's map entry, are left in place.
        client.getHttpConnectionManager().closeIdleConnections(0L);
    }	
	
	/**
	 * Sets the flag and closes idle connections for each cached client; the cache itself is kept
	 * and not cleared.
	 */
	public void destroy() {
		destroyed = true;
        for (HttpClient client : clients.values()) {
            destroyClient(client);
        }
	}

	
    public boolean isDestroyed() {
		return destroyed;
	}
	

	public HttpClient getDefaultHttpClient() {
		// Client for the host, port and SSL mode in the configuration, taken from the same cache.
		return getHttpClient(config.getHost(), config.getPort(), config.getSSLMode());
	}

    //------------------------------------------------------------------------
    //            Cooldown Feature
    //------------------------------------------------------------------------
    
    public int getConsecutiveErrors() {
        // Read without the cooldown lock, so the value can lag behind a concurrent invoke.
        return consecutiveErrors;
    }

    /**
     * The setters are package-private, so only same-package code can set the cooldown state
     * directly.
     */
    void setConsecutiveErrors(int consecutiveErrors) {
        this.consecutiveErrors = consecutiveErrors;
    }

    public long getCoolDownWindowBegin() {
        return coolDownWindowBegin;
    }

    void setCooldownWindowBegin(long coolDownWindowBegin) {
        this.coolDownWindowBegin = coolDownWindowBegin;
    }

    boolean isCoolDownWindowRecoveryCheckInProgress() {
        return coolDownWindowRecoveryCheckInProgress;
    }

    void setCoolDownWindowRecoveryCheckInProgress(
            boolean coolDownWindowRecoveryCheckInProgress) {
        this.coolDownWindowRecoveryCheckInProgress = 
                coolDownWindowRecoveryCheckInProgress;
    }
}
