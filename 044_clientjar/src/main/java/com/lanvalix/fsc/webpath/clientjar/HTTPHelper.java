/*
 * Performs HTTP GET requests with Apache Commons HttpClient and returns the body text with a cache
 * lifetime taken from Cache-Control. executeServerGet retries on socket timeouts, rejects non-2xx
 * statuses, reads the body through getEncodedStreamIfNecessary and takes the lifetime from
 * setupCacheTimeLimit. All calls share one pooled connection manager configured at class load from
 * system properties, and each call must release its connection. A static flag and queue let tests
 * return preset payloads instead of going to the network.
 */
package com.lanvalix.fsc.webpath.clientjar;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HeaderElement;
import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.MultiThreadedHttpConnectionManager;
import org.apache.commons.httpclient.URI;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.mockito.Mockito;

public class HTTPHelper {

	
	public static boolean mockResult = false;

	/**
	 * Consumed front to back; the mocks stub only getPayload, so their getTimeoutInMillis returns
	 * 0.
	 */
	private static LinkedList<HttpClientReturn> mockResultQueue = new LinkedList<HttpClientReturn>();

	/**
	 * Multiplies by 3, and _dehashCustomerNumber divides by 3, so 7 maps to 21 and back to 7; 22
	 * would come back as 7 because integer division truncates.
	 */
	public static long _hashCustomerNumber(long customerNumber) {
		return customerNumber * 3;
	}

	public static long _dehashCustomerNumber(long hashedNumber) {
		return hashedNumber / 3;
	}
	
	public static String PROPERTY_DO_NOT_UNGZIP = "DO_NOT_UNGZIP"; 	// instructs the WPE client not to decode GZipped http response streams

	private static final long DEFAULT_CACHE_LIVE_TIME_MILLIES = 18000000L; // 5 hours


	/**
	 * Appends one mock per string in list order, behind any entries still queued from earlier
	 * calls.
	 */
	public static void setMocKResult(List<String> results) {
		mockResult = true;
		for(String res : results) {
			HttpClientReturn ret = Mockito.mock(HttpClientReturn.class);
			Mockito.when(ret.getPayload()).thenReturn(res);
			mockResultQueue.add(ret);		
		}
	}


	public static void unsetMockResult() {
		mockResult = false;
		mockResultQueue.clear();
	}

	/**
	 * 
	 * In the event that the server is gzipping its response stream, this will deliver a stream that decodes it.  Otherwise, this will
	 * deliver the plain stream.
	 * 
	 *
	 * @param method
	 *            execute method that has been returned from the server and whose payload we want to decode.
	 * @return the InputStream from the server for consumption.  This may return a GZipInputStream or a regular InputStream depending on the situation.
	 * @throws IOException
	 */
	private static InputStream getEncodedStreamIfNecessary(HttpMethodBase method) throws IOException {
		InputStream is = method.getResponseBodyAsStream();
		Header encHeader = method.getResponseHeader("Content-Encoding");
		String encoding = (encHeader == null) ? null : encHeader.getValue();
		// Decoding needs both the DO_NOT_UNGZIP system property to be absent and Content-Encoding
		// to equal gzip ignoring case; any other encoding comes back undecoded.
		boolean gzipped = (System.getProperty(PROPERTY_DO_NOT_UNGZIP) == null) && ("gzip".equalsIgnoreCase(encoding));
		return gzipped ? new GZIPInputStream(is) : is;
	}


	public static String PROPERTY_DO_NOT_USE_GZIP = "DO_NOT_USE_GZIP";  // instructs the WPE client not to ask for GZipped http response streams


	/**
	 * 
	 * Retrieves the time we should cache the information received from the server based on the max-age header. If the server
	 * has not exposed the header then we retrieve the default cache time.
	 * 
	 *
	 * @param method
	 *            execute method that has been returned from the server.
	 * @return time we can cache the information received from the server as it stands in this moment as the returned value will 
	 * be used by Destiny to keep track of non-changed information.
	 */
	private static long setupCacheTimeLimit(HttpMethodBase method){
		long cacheTimeLimitInMillies = DEFAULT_CACHE_LIVE_TIME_MILLIES;

		Header myHeader = method.getResponseHeader("Cache-Control");
		if (myHeader != null) {
			HeaderElement helm[] = myHeader.getElements();
			if (helm != null) {
				for (int x = 0; x < helm.length; x++) {
					if ((helm[x] != null) && ("max-age".equals(helm[x].getName()))) {
						try {
							// max-age is in seconds, so max-age=600 gives 600 * 1000 = 600000 ms;
							// only the first max-age element counts, since both paths break out of
							// the loop.
							cacheTimeLimitInMillies = Long.valueOf(helm[x].getValue()) * 1000L;
							break;
						}
						catch(NumberFormatException nfex) {
							// an unparsable max-age keeps the default
							break;
						}
					}
				}
			}
		}
		return cacheTimeLimitInMillies;
	}

	static String addHREFParam(String url, String paramName, Object paramVal){
		char ch = url.contains("?") ? '&' : '?';
		String paramValue = paramVal != null? paramVal.toString() : "";
		return url + ch+encodeURL(paramName)+"="+encodeURL(paramValue);

	}

	// Character encoding used for URL parameters.
	static final String ENCODE_DECODE_LEVEL_SUPPORTED_FOR_DESTINY = "UTF-8";

	/**
	 * The catch only returns the input unchanged; every Java runtime must support UTF-8, so it is
	 * not reached for this charset.
	 */
	static String encodeURL(String url){
		String result = url;
		try{
			result = URLEncoder.encode(url, ENCODE_DECODE_LEVEL_SUPPORTED_FOR_DESTINY);
		}catch(UnsupportedEncodingException ex){
			//ignore
		}
		return result;
	}

	private final static String PROPERTY_WPE_CONNECTION_TIMEOUT = "WPE_CONNECTION_TIMEOUT";
	private final static String PROPERTY_WPE_MAX_TOTAL_CONNECTIONS = "WPE_MAX_TOTAL_CONNECTIONS";

	private static final MultiThreadedHttpConnectionManager connectionManager= new MultiThreadedHttpConnectionManager();


	static {
		HttpConnectionManagerParams params = new HttpConnectionManagerParams( );
		// Runs once at class load, after connectionManager exists; defaults are 5000 ms and 10
		// connections, and the per-host limit reuses the total, so one host can take the whole
		// pool.
		params.setConnectionTimeout(Integer.valueOf(System.getProperty(PROPERTY_WPE_CONNECTION_TIMEOUT, "5000")));
		params.setMaxTotalConnections(Integer.valueOf(System.getProperty(PROPERTY_WPE_MAX_TOTAL_CONNECTIONS, "10")));
		params.setMaxConnectionsPerHost(HostConfiguration.ANY_HOST_CONFIGURATION, Integer.valueOf(System.getProperty(PROPERTY_WPE_MAX_TOTAL_CONNECTIONS, "10")));
		connectionManager.setParams(params);
	}


	/**
	 * 
	 * This method executes http call to WebPath server with given parameters and returns String format answer.
	 * 
	 *
	 * @param query
	 *            request string which will hit the WebPath server.
	 * @param creds
	 *            credentials to authenticate with, or null for none.
	 * @param timeoutInMillis
	 *            the max timeout the server request may take in order to prevent hanging the application.
	 * @param timesToTryOnTimeout
	 *            the times the call to the server will be repeated in the event of a timeout in order to allow the possibility of temporary conditions
	 * causing an error.
	 * @param logger
	 *            the logger Object to produce the logging for the call.
	 * @return the returned value from the WebPath server. This contains timeout information for caching and payload String .
	 */
	public static HttpClientReturn executeServerGet(String query,Credentials creds, int timeoutInMillis, int timesToTryOnTimeout, WPEIManagerLogger logger)
			throws Exception {

		// Ignores all arguments; LinkedList.remove throws NoSuchElementException once the queue is
		// empty.
		if(mockResult) {
			return mockResultQueue.remove();
		}
		String result = null;

		// The true flag marks query as already escaped, so callers pass encoded text such as
		// addHREFParam builds.
		URI uri = new URI(query, true);
		GetMethod method = null;
		HttpClient client = new HttpClient(connectionManager);
		try {
			method = new GetMethod();
			method.setURI(uri);
			if (creds != null) {
				// AuthScope.ANY applies the credentials to every host and realm, and preemptive
				// mode sends them with the first request rather than after a 401 challenge.
				client.getState().setCredentials(AuthScope.ANY, creds);
				method.setDoAuthentication(true);
				client.getParams().setAuthenticationPreemptive(true);
			}
			if (timeoutInMillis > 0) {
				method.getParams().setSoTimeout(timeoutInMillis);
			}
			client.getParams().setContentCharset("UTF-8");
			boolean done=false;
			// Only SocketTimeoutException leads to a retry; other exceptions leave at once. There
			// is always at least one attempt: with 3 tries the third timeout drops the count to 0
			// and throws, and with 1, as the overloads pass, the first timeout does.
			do {
				try {
					client.executeMethod(method);
					done=true;
				}
				catch (SocketTimeoutException stex) {
					timesToTryOnTimeout--;
					LoggerHelper.writeToLog(logger, WPEConstants.LOG_LEVEL_WARNING,  "Timed out trying to hit URL-->"+query);
					if (timesToTryOnTimeout < 1) {
						throw new WebPathManagerException("Request timed out to "+query);
					}
				}
			}while(!done);

			int status = method.getStatusCode();
			if (status < 200 || status >= 300) {
				throw new WebPathManagerException("Request to "+query+" returned status "+status);
			}

			long cache = setupCacheTimeLimit(method);

			InputStream is = getEncodedStreamIfNecessary(method);
			BufferedReader in = null;
			if (is != null) {
				try {
					in = new BufferedReader(new InputStreamReader(is, "UTF8"));
					StringBuilder sb = new StringBuilder();
					String temp;
					// readLine drops line terminators, so a body of "a\nb" comes back as "ab".
					while ((temp = in.readLine()) != null) {
						sb.append(temp);
					}
					result = sb.toString();
				} finally {
					// is.close still runs when creating the reader failed and in is still null.
					if (in != null) {
						in.close();
					}
					is.close();
				}
			}
			// The payload is null when the response had no body stream.
			return new HttpClientReturn(cache, result);
		} finally {
			if (method != null) {
				// Needed on every path, including thrown errors; otherwise the pool, 10
				// connections by default, runs dry and later calls wait for a free connection.
				method.releaseConnection();
			}		
		}
	}

	/**
	 * Makes one attempt, with the library default timeout, no credentials and no logger.
	 */
	public static HttpClientReturn executeServerGet(String query) throws Exception {

		return executeServerGet(query, null, -1, 1, null);
	}

	public static HttpClientReturn executeServerGet(String query,Credentials creds) throws Exception {

		return executeServerGet(query, creds, -1, 1, null);
	}

}
