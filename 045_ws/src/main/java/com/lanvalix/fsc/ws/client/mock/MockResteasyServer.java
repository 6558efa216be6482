package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.ext.ExceptionMapper;

import org.apache.commons.httpclient.HttpStatus;
import org.jboss.resteasy.core.Dispatcher;
import org.jboss.resteasy.mock.MockDispatcherFactory;
import org.jboss.resteasy.mock.MockHttpRequest;
import org.jboss.resteasy.mock.MockHttpResponse;
import org.jboss.resteasy.plugins.server.resourcefactory.POJOResourceFactory;
import org.jboss.resteasy.plugins.server.resourcefactory.SingletonResource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Test server that routes each request through an in-process RESTEasy dispatcher to the registered
 * endpoint classes and singletons. Requests that match no resource go to a proxy server when one
 * is configured.
 */
public class MockResteasyServer extends MockWebServer {

private static final Logger logger = LoggerFactory.getLogger(MockResteasyServer.class);

	private static final String SCOPE_RESTEASY_MOCK = "MockResteasyServerTest";

	private final List<Class<?>> mockEndpoints = new ArrayList<Class<?>>();

	private final List<SingletonWrapper> singletonResources = new ArrayList<SingletonWrapper>();

	// optional configuration for forwarding requests that no mock endpoint handles to another server
	private ClientConfiguration proxyConfiguration = null;

	private Dispatcher dispatcher = null;

	
	// this configuration represents a mechanism to avoid having to add a base path to the request url 
	//		e.g. if the request urls are in the form of /RA/api/ServerTime/get and I wanted to avoid having to develop the endpoints like /RA/ServerTime/get
	//		I can configure an endpoint to the class so that /api/ServerTime/get is mapped by cutting /RA off of the request and passing along the /api/ServerTime/get to the resteasy runtime
	private String rootPath = null;

	public static final String QUERY_PARAMETER_CLASS_NAME = "className";
	public static final String QUERY_PARAMETER_SEARCH_DOMAIN = "searchDomain";

	
	/**
	 * Without a proxy host, unmatched requests get RESTEasy's not-found error instead of being
	 * forwarded.
	 */
	public MockResteasyServer(int port) throws Exception {
		this(port, null, -1, null);
	}

	public MockResteasyServer(int port, String keyStoreName, String keyStorePassword) throws Exception {
		// The bound port can differ from the one asked for: it is the first free port from port to
		// port+9.
		super(keyStoreName, keyStorePassword, findOpenPort(port, 10));
		dispatcher = MockDispatcherFactory.createDispatcher();
	}
	
	public MockResteasyServer(int port, String proxyHostName, int proxyPort, String proxyRootPath) throws Exception {
		super(findOpenPort(port, 10));
		// A proxy is set up only when a host name is given; port and root path are used only in
		// that case.
		if (proxyHostName != null) {
			this.proxyConfiguration = ClientConfiguration.getInstance(SCOPE_RESTEASY_MOCK);
			this.proxyConfiguration.setHost(proxyHostName);
			this.proxyConfiguration.setPort(proxyPort);
			this.proxyConfiguration.setRootPath(proxyRootPath);
		}
		
		dispatcher = MockDispatcherFactory.createDispatcher();
	}
	
	@Override
	public byte[] processRequest(MockRequest request) {

		byte[] response = null;
		
		MockHttpResponse mockResponse = new MockHttpResponse();
		
		try {

		    request.decompress();
			
			
			// Registration runs on every request, so endpoints added after startup are picked up
			// by the next request.
			for (Class<?> clazz : this.mockEndpoints) {
				// feed the components from the dispatcher to construct and inject the bean managed classes		
				dispatcher.getRegistry().addResourceFactory(new POJOResourceFactory(clazz));
			}
			
			for (SingletonWrapper singletonWrapper : this.singletonResources) {
				SingletonResource resource = new SingletonResource(singletonWrapper.getSingleton());
				// With a relative path, the singleton is mounted there under its runtime class;
				// otherwise it is registered by its own annotations.
				if (singletonWrapper.getRelativePath() != null) {
					dispatcher.getRegistry().addResourceFactory(resource, singletonWrapper.getRelativePath(), singletonWrapper.getServiceClass());
				} else {
					dispatcher.getRegistry().addResourceFactory(resource);
				}
			}
			
			
			// The path gets a leading slash so it can be compared with rootPath, which setRootPath
			// also slash-prefixes. Example: root "/RA" with path "RA/api/x" becomes "/RA/api/x",
			// then "/api/x".
			String path = prefixWithSlash(request.getPath());
			if (rootPath != null) {
				// The 404 text starts with the not-found prefix, so the proxy check below treats
				// an outside-root request like an unmatched resource.
				if (!path.startsWith(rootPath)) {
					// the request was not made against something that we are mocking
					mockResponse.sendError(HttpStatus.SC_NOT_FOUND, RESTEASY_RESOURCE_NOT_FOUND_PREFIX + path);
				} else {
					path = path.substring(rootPath.length());
				}
			}
			
			if (!mockResponse.isErrorSent()) {
				// don't do this if the request failed because when it failed it was not mapped to an endpoint that is a class that we know how to handle
				if (proxyConfiguration != null && path.startsWith(proxyConfiguration.getRootPath())) {
					path = path.substring(proxyConfiguration.getRootPath().length());
				}

				// only attempt to leverage the resteasy runtime if the request is going to work (attempts to support proxying will result in the RESTEASY_RESOURCE_NOT_FOUND_PREFIX error)
				
				StringBuilder uriBuilder = new StringBuilder();
				uriBuilder.append(path);

				String queryString = request.getQueryParams();
				if (queryString != null) {
					uriBuilder.append("?").append(queryString);
				}
				
				// mock the request in a way that the implement can understand
				MockHttpRequest mockRequest = MockHttpRequest.create(request.getHttpMethod(), uriBuilder.toString());

				// Each Accept header value is split on commas and each part is parsed as a media type for content negotiation.
				// Headers come from a map, so each name has a single value.
				List<MediaType> acceptMediaTypes = new ArrayList<MediaType>();
				
				// add the headers from the request
				for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
					String key = header.getKey();
					String value = header.getValue();
					if (HttpHeaders.ACCEPT.equalsIgnoreCase(key)) {
						for (String part : value.split(",")) {
							if (part.trim().length() > 0) {
								acceptMediaTypes.add(MediaType.valueOf(part.trim()));
							}
						}
					}
					mockRequest.header(key, value);
				}
				mockRequest.accept(acceptMediaTypes);

				// add the cookies from the request
				for (Cookie cookie : request.getCookies()) {
					mockRequest.cookie(cookie.getName(), cookie.getValue());
				}

				// add the content (if applicable)
				if (request.getBody() != null) {
					// Content type is set only when there is a body.
					mockRequest.contentType(WebServiceUtils.getMediaType(request.getHeader(HttpHeaders.CONTENT_TYPE)));
					mockRequest.content(request.getBody());
				}

				// invoke it, the output will get captured through the mock response
				dispatcher.invoke(mockRequest, mockResponse);
			}
			
			// Only not-found errors are proxied. Any other error status from an endpoint is
			// returned unchanged.
			if ((mockResponse.isErrorSent() && mockResponse.getErrorMessage().startsWith(RESTEASY_RESOURCE_NOT_FOUND_PREFIX)) && proxyConfiguration != null) {
				// no mock endpoint matched, forward to the proxy server
				response = proxyRequest(request);
			} else {
				if (mockResponse.isErrorSent()) {
					logger.error(request.getPath() + " " + mockResponse.getStatus() + ", " + mockResponse.getErrorMessage());			
					// The error message becomes the body, encoded with the platform default
					// charset.
					response = wrapInHttpResponse(mockResponse.getErrorMessage().getBytes(), mockResponse.getStatus(), convertMultiValuedHeaders(mockResponse.getOutputHeaders()));
				} else {
					logger.info(request.getPath() + " " + mockResponse.getStatus() + ", " + mockResponse.getOutputHeaders().get(HttpHeaders.CONTENT_TYPE) + ", " + mockResponse.getOutputHeaders().get(HttpHeaders.CONTENT_LENGTH) + " bytes");			
					response = wrapInHttpResponse(mockResponse.getOutput(), mockResponse.getStatus(), convertMultiValuedHeaders(mockResponse.getOutputHeaders()));
				}
			}
			
		} catch (Exception ex) {
			// Any failure is answered as a 500 whose body is the stack trace in UTF-8.
			StringWriter writer = new StringWriter();
			logger.debug("processRequest failed:", ex);
			ex.printStackTrace(new PrintWriter(writer));
			
			response = wrapInHttpResponse(convertStringToResponseBody(writer.toString()), HttpStatus.SC_INTERNAL_SERVER_ERROR, new HashMap<String, String>());
		}
		return response;
	}
	
	private byte[] proxyRequest(MockRequest mockRequest) {
		
		// The proxy gets the original path, before rootPath or the proxy root is stripped.
		ClientRequest request = new ClientRequest(proxyConfiguration, mockRequest.getPath());
		request.setBody(mockRequest.getBody());
		for (Map.Entry<String, String> header : mockRequest.getHeaders().entrySet()) {
			request.addHeaderParamArrayValue(header.getKey(), header.getValue());
		}
		for (Cookie cookie : mockRequest.getCookies()) {
			request.addCookie(cookie);
		}
		logger.info("PROXY-FORWARD->" + request.toString());
		
		RemoteInterface remoteInterface = proxyConfiguration.getRemoteInterface();
		ServerResponse response = remoteInterface.invoke(request);
		return wrapInHttpResponse(response.getBody(), response.getHttpCode(), convertMultiValuedHeaders(response.getHeaders()));
	}
	
	/**
	 * Only the first value of each header is kept, converted with toString.
	 */
	private Map<String, String> convertMultiValuedHeaders(MultivaluedMap<String, ?> originalHeaders) {
		Map<String, String> finalHeaders = new HashMap<String, String>();
		
		for (String headerName : originalHeaders.keySet()) {
			finalHeaders.put(headerName, originalHeaders.getFirst(headerName).toString());
		}
		
		return finalHeaders;
	}
	
	public void addEndpoint(Class<?> clazz) {
		this.mockEndpoints.add(clazz);
	}
	
	public void addSingletonResource(Object singleton) {
		this.singletonResources.add(new SingletonWrapper(singleton, null));
	}
	
	public void addSingletonResource(Object singleton, String relativePath) {
		this.singletonResources.add(new SingletonWrapper(singleton, relativePath));
	}

	
	public void addExceptionMapper(ExceptionMapper<?> exceptionMapper) {
		dispatcher.getProviderFactory().registerProviderInstance(exceptionMapper);
	}
	
	public void setRootPath(String rootPath) {
		// Slash-prefixed so processRequest can compare it directly; null disables root stripping.
		this.rootPath = prefixWithSlash(rootPath); 
	}
	
	private byte[] convertStringToResponseBody(String str) {
		byte[] body = null;
		try {
			body = str.getBytes("UTF-8");
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is a charset every Java platform must support, so this fallback is not
			// expected to run.
			body = str.getBytes();
		}
		return body;
	}

	/**
	 * Returns null for null input.
	 */
	private String prefixWithSlash(String path) {
		String result = null;
		
		if (path != null) {
			result = (path.startsWith("/"))?path:"/"+path; 
		}
		return result;
	}

    public static final String RESTEASY_RESOURCE_NOT_FOUND_PREFIX = "Could not find resource for relative :"; 
    
    /**
     * Pairs a singleton instance with an optional mount path; a null path means its own
     * annotations decide the path.
     */
    private final static class SingletonWrapper {
    	
    	private Object singleton;
    	private String relativePath;
    	
    	public SingletonWrapper(Object singleton, String relativePath) {
    		this.singleton = singleton;
    		this.relativePath = relativePath;
    	}
    	
    	public Object getSingleton() {
    		return singleton;
    	}
    	
    	public String getRelativePath() {
    		return relativePath;
    	}
    	
    	public Class<?> getServiceClass() {
    		return singleton.getClass();
    	}
    	
    }
    
    /**
     * Tries startingPort through startingPort+numTries-1, e.g. 8080 and 10 gives 8080..8089. The
     * socket is closed right away, so only the port number is returned, not a reservation.
     */
    private static int findOpenPort(int startingPort, int numTries) {
    	
    	int foundPort = -1;
		for (int i=0; i<numTries; i++) {
			ServerSocket socket = null;
			try {
				int tryPort = startingPort+i;
			    socket = new ServerSocket(tryPort);
				foundPort = tryPort;
				break;
			} catch (Exception ex) {
				
			} finally {
			    try {
			    	if (socket != null) {
			    		socket.close();
			    	}
			    } catch (IOException e) {
			        /* not much we can do. */
			    }
			}
		}
    	
		// Throws if every try failed, so callers always get a port that was bindable at check
		// time.
		if (foundPort == -1) {
			// fail hard if we can't find any port to bind to
			 throw new RuntimeException("Failed to find an available port satarting at " + startingPort);
		}
		
		return foundPort;
    }
}
