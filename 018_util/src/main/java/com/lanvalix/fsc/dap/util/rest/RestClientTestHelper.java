/*
 * Sends HTTP requests through one shared, pooled Apache HttpClient and turns each reply into a
 * JAX-RS Response, and adds JAXB and Jettison helpers for XML and JSON bodies. Each doGet, doPost,
 * doPut and doDelete overload builds a request with headers and an optional body, then funnels
 * into doHTTPMethod. That method executes the request with the static client and httpContext,
 * reads or copies the body, releases the connection, and copies the status and headers into the
 * Response. The client, pool and context are static state shared by all callers: resetConnection
 * rebuilds the first two, and setClient and setHttpContext replace them. Session-token and
 * device-GUID values become headers through getHeaderRequestMapForReaderAuth or the create*Header
 * helpers.
 */
package com.lanvalix.fsc.dap.util.rest;

import com.lanvalix.fsc.commons.datetime.TimestampHelper;
import com.lanvalix.fsc.commons.util.Base64;
import com.lanvalix.fsc.dap.util.BaseException;
import com.lanvalix.fsc.dap.util.JsonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.Response;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.io.IOUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.codehaus.jettison.mapped.MappedNamespaceConvention;
import org.jboss.resteasy.plugins.providers.jaxb.json.JettisonMappedContext;
import org.jboss.resteasy.plugins.providers.jaxb.json.JettisonMappedMarshaller;
import org.xml.sax.InputSource;

public class RestClientTestHelper {
	/**
	 * Pool backing the shared client; it is kept so resetConnection can shut it down before init
	 * replaces it.
	 */
	private static PoolingClientConnectionManager connMan;
	private static HttpClient client;
	/**
	 * Passed to every execute call. It stays null until setHttpContext is called, and init never
	 * touches it, so a context survives resetConnection.
	 */
	private static HttpContext httpContext;
	
	static{
		// Runs once at class load, so the client exists before any static request method runs.
		init();
	}
	
	/**
	 * Creates a fresh pool and client. The pool allows 20 connections in total and 20 per route,
	 * so a 21st concurrent request waits for a connection to be released.
	 */
	private static void init(){
	    connMan = new PoolingClientConnectionManager();
	    connMan.setDefaultMaxPerRoute(20);
	    connMan.setMaxTotal(20);
		client = new DefaultHttpClient(connMan);
		
		HttpProtocolParams.setContentCharset(client.getParams(), "UTF-8");
	}
	
	/**
	 * Shuts down the old pool, closing its connections, then builds a new pool and client; a
	 * client injected through setClient is discarded here. Synchronized so two resets cannot
	 * interleave.
	 */
	public static synchronized void resetConnection(){
		if(connMan != null){
			connMan.shutdown();
		}
		init();
	}
	
	/**
	 * Casts the static client, so it requires the current client to be a DefaultHttpClient; a
	 * client of another type passed to setClient fails here with ClassCastException.
	 */
	public static void clearCookies(){
		((DefaultHttpClient)client).getCookieStore().clear();
	}
	
	/**
	 * Sends a POST with no headers and no body: null token and GUID yield an empty header map, and
	 * null form data sets no entity.
	 */
	public static Response doPost( String url ) throws BaseException{
		return doPost(url, (String)null, (String)null);
	}
	
	public static Response doPost( String url, String sessionToken, String deviceGuid ) throws BaseException{
		return doPost(url, sessionToken, deviceGuid, (Map<String, String>)null);
	}
	
	/**
	 * Resolves to the header-map overload with a null output stream, so the reply body comes back
	 * as the Response entity.
	 */
	public static Response doPost(String url, String sessionToken, String deviceGuid, Map<String,String> formData) throws BaseException{
	    return doPost(url, getHeaderRequestMapForReaderAuth(sessionToken, deviceGuid), formData, null);
	}
	
	/**
	 * The two nulls select the token/GUID overload, which turns them into an empty header map.
	 */
	public static Response doPost( String url, Map<String,String> formData) throws BaseException{
		return doPost(url, null, null, formData);
	}
	
	public static Response doPost( String url, Map<String,String> requestHeaders, Map<String,String> formData ) throws BaseException{
		return doPost(url, requestHeaders, formData, null);
	}
	
	/**
	 * Converts the form map into name/value pairs in the map's iteration order. A null map stays
	 * null, so no entity is set, while an empty map produces an empty form entity.
	 */
	public static Response doPost( String url, Map<String,String> requestHeaders, Map<String,String> formData, OutputStream outputStream ) throws BaseException{
	    List<NameValuePair> formparams = null;
	    if(formData != null){
	        formparams = new ArrayList<NameValuePair>();
	        for(String paramName : formData.keySet()){
	            formparams.add(new BasicNameValuePair(paramName, formData.get(paramName)));
	        }
	    }
		return doPost(url, requestHeaders, formparams, outputStream);
	}
	
    /**
     * addHeader appends rather than replaces, so each map key becomes one header. The form is
     * URL-encoded as UTF-8; e.g. {q: "a b"} gives the body q=a+b.
     */
    public static Response doPost( String url, Map<String,String> requestHeaders, List<NameValuePair> formData, OutputStream outputStream) throws BaseException{
        
        HttpPost post = new HttpPost(url);
        if(requestHeaders != null){
            for(String headerKey : requestHeaders.keySet()){
                post.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        try{
            if(formData != null){
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(formData, "UTF-8");
                post.setEntity(form);
            }
        }catch(UnsupportedEncodingException ex){
            throw new BaseException(ex);
        }
        return doHTTPMethod(url, post, outputStream);
    }
    
    public static Response doPost(String url, String sessionToken, String deviceGuid, List<NameValuePair> formData, OutputStream outputStream) throws BaseException{
        return doPost(url, getHeaderRequestMapForReaderAuth(sessionToken, deviceGuid), formData, outputStream);
    }
    
    
    /**
     * Chains through the output-stream overload with null, so the reply body comes back as a
     * String entity.
     */
    public static Response doPost(String url, String sessionToken, String deviceGuid, HttpEntity requestEntity) throws BaseException{
        return doPost(url, sessionToken, deviceGuid, requestEntity, null);
    }
    
    public static Response doPost(String url, String sessionToken, String deviceGuid, HttpEntity requestEntity, OutputStream outputStream) throws BaseException{
        return doPost(url, getHeaderRequestMapForReaderAuth(sessionToken, deviceGuid), requestEntity, outputStream);
    }
    
    public static Response doPostWithEntity(String url, Map<String,String> requestHeaders, HttpEntity requestEntity) throws BaseException {
        return doPost(url, requestHeaders, requestEntity, null);
    }
    
    /**
     * The entity is sent as given, so the caller sets its content type and encoding; a null entity
     * leaves the POST without a body.
     */
    public static Response doPost(String url, Map<String,String> requestHeaders, HttpEntity requestEntity, OutputStream outputStream) throws BaseException {
        HttpPost post = new HttpPost(url);
        if(requestHeaders != null){
            for(String headerKey : requestHeaders.keySet()){
                post.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        if(requestEntity != null){
            post.setEntity(requestEntity);
        }
        return doHTTPMethod(url, post, outputStream);
    }
	
	/**
	 * The casts pick between overloads of the same arity. Each chain ends in the three-argument
	 * doGet, with a null stream and null headers where they are not given.
	 */
	public static Response doGet( String url ) throws BaseException{
		return doGet(url, (Map<String, String>)null);
	}
	
	public static Response doGet( String url, String sessionToken, String deviceGuid) throws BaseException{
		return doGet(url, (OutputStream)null, sessionToken, deviceGuid);
	}
	
	public static Response doGet( String url, Map<String, String> requestHeaders) throws BaseException{
		return doGet(url, (OutputStream)null, requestHeaders);
	}
	
	public static Response doGet( String url, OutputStream outputStream) throws BaseException{
		return doGet(url, outputStream, (Map<String,String>)null);
	}
	
	/**
	 * The helper map holds only the non-null values of token and GUID.
	 */
	public static Response doGet( String url, OutputStream outputStream, String sessionToken, String deviceGuid) throws BaseException{
		return doGet(url, outputStream, getHeaderRequestMapForReaderAuth(sessionToken, deviceGuid));
	}
	
	
    public static Response doGet( String url, OutputStream outputStream, Map<String,String> requestHeaders) throws BaseException {
        
        HttpGet get = new HttpGet(url);

        if(requestHeaders != null){
            for(String headerKey : requestHeaders.keySet()){
                get.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        return doHTTPMethod(url, get, outputStream);
    }
    
    /**
     * Both headers are added together, and only when sessionToken is non-null. A null GUID with a
     * token still yields a deviceGuid header whose value is null, while a null token drops both
     * headers.
     */
    public static Response doDelete(String url, String sessionToken, String deviceGuid) throws BaseException{
    	
    	HttpDelete delete = new HttpDelete(url);
    	
    	if(sessionToken != null){
    		delete.addHeader(createSessionTokenHeader(sessionToken));
    		delete.addHeader(createDeviceGuidHeader(deviceGuid));
    	}

    	return doHTTPMethod(url, delete);
    }
    
    public static Response doDelete(String url) throws BaseException{        
        return doDelete(url, null, null);
    }
    
    /**
     * Appends each entry as &key=value, adding ? first only when the URL has none; keys are
     * appended as is and values are URL-encoded. E.g. /items with {id: "a b"} becomes
     * /items?&id=a+b, and /items?x=1 becomes /items?x=1&id=a+b.
     */
    public static Response doDelete(String url, Map<String,String> paramMap) throws BaseException{
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        if(paramMap != null){
        	if(!url.contains("?")){
        		urlBuilder.append("?");
        	}
            for(Map.Entry<String,String> entry : paramMap.entrySet()){
                urlBuilder.append("&");
                urlBuilder.append(entry.getKey());
                urlBuilder.append("=");
                urlBuilder.append(encode(entry.getValue()));
            }
        }
        
        String fullUrl = urlBuilder.toString();
        
        // Echoes the final URL to standard output on every call.
        System.out.println(fullUrl);
        
        HttpDelete delete = new HttpDelete(fullUrl);
        
        return doHTTPMethod(fullUrl, delete);
    }
    
    /**
     * Returns null for null input, otherwise form-style UTF-8 encoding, where spaces become + and
     * reserved characters become %XX escapes.
     */
    private static String encode(String val){
        String encodedVal = null;
        if(val != null){
            try{
                encodedVal = URLEncoder.encode(val, "UTF-8");
            }catch(UnsupportedEncodingException e){
                
            }
        }
        
        return encodedVal;
    }
    
	/**
	 * Sends a PUT with no headers and no body.
	 */
	public static Response doPut(String url) throws BaseException{
		
		HttpPut put = new HttpPut(url);
		
        return doHTTPMethod(url, put);
	}
	
	public static Response doPut(String url, String sessionToken, String deviceGuid) throws BaseException{
		
		HttpPut put = new HttpPut(url);
		
		if(sessionToken != null){
    		put.addHeader(createSessionTokenHeader(sessionToken));
    		put.addHeader(createDeviceGuidHeader(deviceGuid));
    	}

        return doHTTPMethod(url, put);
	}
	
	/**
	 * Sets the entity even when it is null, which leaves the PUT without a body.
	 */
	public static Response doPut(String url, String sessionToken, String deviceGuid, HttpEntity requestEntity) throws BaseException{
		
		HttpPut put = new HttpPut(url);
		
		if(sessionToken != null){
    		put.addHeader(createSessionTokenHeader(sessionToken));
    		put.addHeader(createDeviceGuidHeader(deviceGuid));
    	}
		
		put.setEntity(requestEntity);

        return doHTTPMethod(url, put);
	}
	
    public static Response doPut(String url, Map<String,String> requestHeaders, HttpEntity requestEntity) throws BaseException {
        
        HttpPut put = new HttpPut(url);

        if(requestHeaders != null){
            for(String headerKey : requestHeaders.keySet()){
                put.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        if(requestEntity != null){
            put.setEntity(requestEntity);
        }
        return doHTTPMethod(url, put);
    }
    
    /**
     * Token and GUID go through the map helper here, so each header appears only when its own
     * value is non-null, unlike the three- and four-argument PUT overloads above.
     */
    public static Response doPut(String url, String sessionToken, String deviceGuid, Map<String, String> formData) throws BaseException{
		return doPut(url, getHeaderRequestMapForReaderAuth(sessionToken, deviceGuid), formData, null);
	}
    
    /**
     * Turns the form map into pairs as the POST variant does; the List static type of formparams
     * then selects the public form PUT overload.
     */
    private static Response doPut(String url, Map<String, String> requestHeaders, Map<String, String> formData, OutputStream outputStream){
		List<NameValuePair> formparams = null;
	    if(formData != null){
	        formparams = new ArrayList<NameValuePair>();
	        for(String paramName : formData.keySet()){
	            formparams.add(new BasicNameValuePair(paramName, formData.get(paramName)));
	        }
	    }
		return doPut(url, requestHeaders, formparams, outputStream);
	}
    
    public static Response doPut( String url, Map<String,String> requestHeaders, List<NameValuePair> formData, OutputStream outputStream) throws BaseException{
        
        HttpPut put = new HttpPut(url);
        
        if(requestHeaders != null){
            for(String headerKey : requestHeaders.keySet()){
                put.addHeader(headerKey, requestHeaders.get(headerKey));
            }
        }
        
        try{
            if(formData != null){
                UrlEncodedFormEntity form = new UrlEncodedFormEntity(formData, "UTF-8");
                put.setEntity(form);
            }
        }catch(UnsupportedEncodingException ex){
            throw new BaseException(ex);
        }
        return doHTTPMethod(url, put, outputStream);
    }
	
	/**
	 * Always passes a null stream, so the reply body becomes the Response entity.
	 */
	public static Response doHTTPMethod( String url, HttpRequestBase method) throws BaseException{
		return doHTTPMethod(url, method, null);
	}
	
	/**
	 * Executes the request and builds a Response from the status code, the body and every reply
	 * header. If outputStream is given, the body is copied there and the Response entity stays
	 * null; otherwise the body is read fully and decoded as UTF-8 into a String entity. Protocol
	 * or I/O failures during execute, and I/O failures while reading, become BaseException.
	 */
	public static Response doHTTPMethod( String url, HttpRequestBase method, OutputStream outputStream) throws BaseException{
		String responseString = null;

		HttpResponse methodResponse = null;
		Header[] responseHeaders = null;
		
		try {
			try {
	            methodResponse = client.execute(method, httpContext);
	            responseHeaders = methodResponse.getAllHeaders();
	        }catch (ClientProtocolException e) {
				throw new BaseException("Error executing post for: " + url, e);
			}catch (IOException e) {
				throw new BaseException("Error executing post for: " + url, e);
			}
			
			try {
			    HttpEntity entity = methodResponse.getEntity();
			    // A reply without an entity leaves is null, so the Response entity is null as
			    // well.
			    InputStream is = entity == null ? null : entity.getContent();

			    if (is != null) {
			        try {
	                    if (outputStream != null) {
	                        IOUtils.copy(is, outputStream);
	                    } else {
	                        // Read the response until we hit end of input.
	                        ByteArrayOutputStream str = new ByteArrayOutputStream(2048);
	                        // Reads one byte at a time into a buffer that starts at 2048 bytes and
	                        // grows as needed. The whole buffer is decoded at once, so multi-byte
	                        // UTF-8 characters are never split.
	                        int c = 0;
	                        while ((c = is.read()) != -1) {
	                            str.write(c);
	                        }
	                        responseString = str.toString("UTF-8");
	                    }
			        } finally {
			            // Consumes whatever is left of the entity and closes its stream, ignoring
			            // errors, whether the copy succeeded or threw.
			            EntityUtils.consumeQuietly(entity);
			        }
			    }
			} catch (IOException e) {
	            throw new BaseException("Error reading response body: " + url, e);
	        }
		}
		finally{
			// Runs even when execute or reading throws, so the pooled connection returns to the
			// pool; with only 20 connections, skipping it would soon block further requests.
			method.releaseConnection();
		}
		
		// Reached only when no exception escaped the try, so methodResponse is non-null here.
		Response response = Response.status(methodResponse.getStatusLine().getStatusCode()).entity(responseString).build();
		
		if(responseHeaders != null){
			// Headers are added, not set, so repeated headers such as several Set-Cookie lines
			// keep every value in order.
			MultivaluedMap<String,Object> incomingHeaders = response.getMetadata();
			for ( int i = 0; i < responseHeaders.length; i++){
		        incomingHeaders.add(responseHeaders[i].getName(), responseHeaders[i].getValue());
		    }
		}
		
		return response;
	}

	/**
	 * Builds an Authorization header whose value is BASIC followed by the encoded credentials;
	 * e.g. user a and password b are encoded from the string a:b.
	 */
	public static Header createAuthHeader(String userName, String password) {
        String param = "Authorization";
        String value = "BASIC " + createAuthValue(userName, password);
        return new BasicHeader(param, value);
    }
    
	private static String createAuthValue(String userName, String password) {
		String s = userName + ":" + password;
		// getBytes uses the platform default charset for the user and password, and the encoded
		// bytes are turned back into a String as UTF-8.
		byte[] hash = Base64.encode(s.getBytes());
		try {
			return new String(hash, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

    /**
     * The value is passed as given, so a null token gives a header with a null value.
     */
    public static Header createSessionTokenHeader(String sessionToken) {
        String param = "sessionToken";
        String value = sessionToken;
        return new BasicHeader(param, value);
    }
    
    public static Header createDeviceGuidHeader(String deviceGuid) {
        String param = "deviceGuid";
        String value = deviceGuid;
        return new BasicHeader(param, value);
    }
    
    /**
     * Returns a new map, never null. A null argument only omits its entry, so two nulls give an
     * empty map that adds no headers.
     */
    private static Map<String,String> getHeaderRequestMapForReaderAuth(String sessionToken, String deviceGuid){
        Map<String, String> headerRequests = new HashMap<String, String>();
        if(sessionToken != null){
            headerRequests.put("sessionToken", sessionToken);
        }
        if(deviceGuid != null){
            headerRequests.put("deviceGuid", deviceGuid);
        }
        
        return headerRequests;
	}
	
	/**
	 * Creates a new JAXB context for the runtime class of obj on every call, so obj must not be
	 * null. The default mapped convention writes the JAXB tree as JSON text into the StringWriter.
	 */
	public static String marshalJSONJettison(Object obj) throws JAXBException{
		StringWriter stringWriter = new StringWriter();
		JAXBContext jc = JettisonMappedContext.newInstance(obj.getClass());
		MappedNamespaceConvention c = new MappedNamespaceConvention();
		JettisonMappedMarshaller marshaller = new JettisonMappedMarshaller(jc,c);
		marshaller.marshal(obj, stringWriter);
		
		return stringWriter.toString();
	}

	/**
	 * Encodes the text as UTF-8 bytes and unmarshals through an InputSource. The result is cast
	 * unchecked to T, so a root of another type surfaces as ClassCastException in the caller.
	 */
	public static<T> T unmarshalXML(String response, Class<T> clazz) throws JAXBException, UnsupportedEncodingException {
		JAXBContext context = JAXBContext.newInstance(clazz);
		Unmarshaller unmarshaller = context.createUnmarshaller();
		ByteArrayInputStream bis = new ByteArrayInputStream(response.getBytes("UTF-8"));
		InputSource source = new InputSource(bis);
		return (T)unmarshaller.unmarshal(source);
	}
	
	/**
	 * Marshals with a context built from clazz rather than from obj's class, then decodes the
	 * buffer with the platform default charset.
	 */
	public static String marshalXML(Object obj, Class clazz) throws JAXBException, UnsupportedEncodingException {
		JAXBContext context = JAXBContext.newInstance(clazz);
		Marshaller marshaller = context.createMarshaller();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		marshaller.marshal(obj, bos);
		return bos.toString();
	}

	/**
	 * Delegates to JsonUtils with the type first and the object second.
	 */
	public static<T> String marshalJSON(T obj, Class<T> clazz) throws JAXBException, UnsupportedEncodingException {
		return JsonUtils.marshalJettison(clazz, obj);
	}

	public static<T> T unmarshalJSON(String response, Class<T> clazz) throws JAXBException {
		return JsonUtils.unmarshalJettison(clazz, response);
	}
	
	/**
	 * Takes two strings that represent a java.sql.Timestamp and compares them
	 * for equality at the millisecond level.
	 */
	public static boolean compareTimeStrings(String time1, String time2) throws Exception{
		// Timestamp.valueOf needs the form yyyy-[m]m-[d]d hh:mm:ss[.f...] and throws
		// IllegalArgumentException for any other text.
		Timestamp t1 = Timestamp.valueOf(time1);
		Timestamp t2 = Timestamp.valueOf(time2);
		return TimestampHelper.compareTimestamps(t1, t2, 3);
	}

	/**
	 * Replaces the client used by all later requests; connMan stays as it was, and a later
	 * resetConnection discards this client and builds a new one.
	 */
	public static void setClient(HttpClient client) {
		RestClientTestHelper.client = client;
	}

	public static HttpContext getHttpContext() {
		return httpContext;
	}

	/**
	 * The context is shared by every later request, for example to carry a cookie store or
	 * authentication state across calls.
	 */
	public static void setHttpContext(HttpContext httpContext) {
		RestClientTestHelper.httpContext = httpContext;
	}
	
	
}
