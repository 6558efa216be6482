/*
 * Drives REST calls from test code against the local server. doLogin builds the district login
 * URL, sends any known JSESSIONID cookie and reads the body. On a 2xx or 3xx status it copies the
 * returned session cookie and hashKey header into the RestSession so later calls can reuse them.
 * On any other status it builds a CogniteAPIException from the JSON or XML error body and throws
 * it. parseResult and parseLoginResults map a successful body onto a data class, using the same
 * jsonMediaType flag that chose the Accept header.
 */
package com.lanvalix.fsc.destiny.client.rest;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.client.rest.data.LoginResults;
import com.lanvalix.fsc.destiny.util.HttpTestUtil;
import com.lanvalix.fsc.destiny.util.URLHelper;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.ws.rs.core.MediaType;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.digester.Digester;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

public class BaseRestServiceTestHelper {
	public static String doLogin(RestSession session, boolean jsonMediaType, 
			String context, String siteShortName, String username, String password, 
			boolean useHTTPS) 
			throws Exception {
        
		HttpURLConnection resource = null; 
		
		String urlStr = "";
		if (useHTTPS)
			urlStr = "https://" + HttpTestUtil.getLocalHostWithHttpsProtocol();
		else
			urlStr = "http://" + HttpTestUtil.getLocalHostNoProtocol();
			
		String urlStr_login = urlStr + "/rest/" + session.getVersionPath() + "district/login";
		
		urlStr_login = URLHelper.addHREFParam(urlStr_login, "contextName", context);
		String HREF = URLHelper.addHREFParam(urlStr_login, "site", siteShortName);
		
		if (username != null)
			HREF = URLHelper.addHREFParam(HREF, "userName", username);
		if (password != null)
			HREF = URLHelper.addHREFParam(HREF, "password", password);
		
		URL url_login = new URL(HREF);

		resource = (HttpURLConnection) url_login.openConnection();
		
		if (session != null && !StringHelper.isEmpty(session.getSessionID()))
			resource.setRequestProperty("Cookie", "JSESSIONID=" + session.getSessionID());
		
		if(jsonMediaType)
			resource.setRequestProperty("Accept",MediaType.APPLICATION_JSON);
		
		// The body is read before the status check so it can serve either as the return value or
		// as the input to error parsing.
		String responseBody = URLHelper.parseHttpURLConnectionBodyContents(resource);
		// Only statuses 200 through 399 count as success, so an error body such as one sent with
		// 401 is never returned to the caller.
		if(resource.getResponseCode() >= 200 && resource.getResponseCode() < 400)
		{
			if(session != null) {
				setSessionCookieFromResponse(resource, session);
			}
		}
		else
		{
			throw parseCogniteError(responseBody,jsonMediaType);
		}
		return responseBody;
	}

	/**
	 * Maps the body onto cls with Jackson for JSON or with JAXB for XML.
	 */
	public static <T> T parseResult(String responseBody, boolean jsonMediaType, Class<T> cls) throws JAXBException, JsonParseException, JsonMappingException, IOException {
		
		JAXBContext jaxbContext = null;
		Object result = null;
		
		if(jsonMediaType) {
			
			ObjectMapper mapper = new ObjectMapper();
			result =  mapper.readValue(responseBody, cls);
			
		} else {
			
			jaxbContext = JAXBContext.newInstance(cls);
			try{
				result =jaxbContext.createUnmarshaller().unmarshal(new ByteArrayInputStream(responseBody.getBytes("UTF-8")));
			}
			catch (JAXBException e) {
				throw e;
			}
		}
		// cls.cast throws ClassCastException if the deserialized object is not an instance of cls.
		return cls.cast(result);
	}

	/**
	 * Every cookie in every Set-Cookie header is checked for JSESSIONID, and the last match wins;
	 * with none, the session ID stays as it was. Only the first hashKey header value is kept.
	 */
	public static void setSessionCookieFromResponse(
			HttpURLConnection resource, RestSession session) {
        Map headers = resource.getHeaderFields();

	    List<String> cookies = (List<String>) headers.get("Set-Cookie");

	    if (cookies != null)
	    {
	    	Iterator<String> itCookies = cookies.iterator();
	    	while(itCookies.hasNext()) {
	    		String cookieString = itCookies.next();
	    		List<HttpCookie> cookieValues = HttpCookie.parse(cookieString);
	    		if(cookieValues != null)
    			{
		    		Iterator<HttpCookie> itCookieValues = cookieValues.iterator();
		    		while(itCookieValues.hasNext())
		    		{
		    			HttpCookie cookie = itCookieValues.next();
		    			if("JSESSIONID".equals(cookie.getName()))
		    				session.setSessionID(cookie.getValue());
		    		}
		    	}
    		}	
	    }
	    
	    List<String> hashKeyValues = (List<String>) headers.get("hashKey");
	    
	    if(hashKeyValues != null)
	    {
	  	    session.setHashKey(hashKeyValues.get(0));
	    }

	}

	public static LoginResults parseLoginResults(String responseBody, boolean jsonMediaType) throws Exception {
		return parseResult(responseBody, jsonMediaType, LoginResults.class);
	}
	
	 /**
	  * Reads the whole body as UTF-8 in 65536-character chunks, from the input stream for statuses
	  * 200 through 399 and from the error stream otherwise. The loop ends only when read returns
	  * -1, and a read of 0 just repeats. IOException is rethrown unchecked.
	  */
	 public static String parseHttpURLConnectionBodyContents(HttpURLConnection con)
	 {
		try
		 {
			 char data[] = new char[65536];
	         StringBuilder strResponse = new StringBuilder();
	         Reader responseReader = null;
	         
	 		if(con.getResponseCode() >= 200 && con.getResponseCode() < 400)
	 			responseReader = new InputStreamReader(con.getInputStream(),"UTF-8");
	 		else
	 			responseReader = new InputStreamReader(con.getErrorStream(),"UTF-8");
	         int count = 0;
	         
	         do{
	             count = responseReader.read(data, 0, data.length);
	             if(count > 0)
	                 strResponse.append(data, 0, count);
	         } while(count >= 0);
	         responseReader.close();
	         return strResponse.toString();
		 }
		 catch(IOException ex)
		 {
			 throw new RuntimeException("Error while reading response body", ex);
		 }
	}

	  /**
	   * Returns the exception described by an error body without throwing it. A JSON body must be
	   * an object whose code and message are strings. For XML, the Digester rules create a wrapper
	   * for the ERROR element and call createException with the text of its CODE and MESSAGE
	   * children, so CODE 5 with MESSAGE Bad becomes createException("5", "Bad").
	   */
	  protected static CogniteAPIException parseCogniteError(String responseBody, boolean jsonMediaType) throws Exception {
			CogniteAPIExceptionWrapper jaxbError = null;
			if(jsonMediaType) {
				 JSONParser parser=new JSONParser();
				 JSONObject object =(JSONObject) parser.parse(responseBody);
				 jaxbError = new CogniteAPIExceptionWrapper();
				 jaxbError.createException((String)object.get("code"), (String)object.get("message"));
			} else {
				Digester digester = new Digester();
				// reject DOCTYPE declarations so external entities are never resolved
				digester.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			    digester.addObjectCreate("ERROR", CogniteAPIExceptionWrapper.class);
			    digester.addCallMethod("ERROR", "createException", 2);
				digester.addCallParam("ERROR/CODE", 0);
				digester.addCallParam("ERROR/MESSAGE", 1);
				jaxbError = (CogniteAPIExceptionWrapper) digester.parse(new StringReader(responseBody));
			}
			return jaxbError.getException();
		}
	  
	  /**
	   * Both error formats fill this wrapper; Digester instantiates it by reflection and calls
	   * createException, and the JSON branch calls the same method directly.
	   */
	  public static class CogniteAPIExceptionWrapper 
		{
			private CogniteAPIException exception;
			
			public void createException(String code, String message)
			{
				// The code must be a decimal integer string: "5" becomes 5 before the enum lookup,
				// while "abc" raises NumberFormatException.
				int errVal = Integer.parseInt(code);
				exception = new CogniteAPIException(CogniteAPIException.CogniteAPIErrorCode.valueOf(errVal),message);
			}

			public CogniteAPIException getException()
			{
				// Null until createException has run.
				return exception;
			}
		}
}
