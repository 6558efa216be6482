/*
 * Holds one HTTP response on the client side: the status code, headers, cookies and a body that is
 * either a live stream or a byte array wrapped in a ByteArrayInputStream. Constructors build it
 * from a server reply, a cached reply, raw bytes, a string encoded as UTF-8, or a Throwable turned
 * into an XML error body with status 500. The header accessors upper-case the name before every
 * lookup or write, so callers can use any case as long as the map was filled through these
 * methods. The body can be read only once: getBody consumes the stream and close discards it,
 * after which both body getters return null.
 */
package com.lanvalix.fsc.ws.client;

import com.lanvalix.fsc.ws.client.WebServiceException.Reason;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.ws.rs.core.CacheControl;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;

/**
 * The response received from the server.  Contains the status code and response body, if any.
 * 
 *
 */
public class ServerResponse {
	//Client configuration that was used to initiate the request
	private ClientConfiguration config = null; 
	
	//HTTP status code returned by the server
	private int httpCode;
	
	//The response body - may be streamed directly from the server, or
	//wrapped in a ByteArrayInputStream
	private InputStream inputStream = null;
	
	//Response headers, keyed by upper-cased header name
	private MultivaluedMap<String, String> headers = new MultiValuedMapImpl<String, String>();
	/**
	 * Starts empty so that addCookie works without a null check; the stream constructor replaces
	 * it only when it is given a non-null collection.
	 */
	private Collection<NewCookie> cookies = new ArrayList<NewCookie>();
	
	//Indicates that this response was built from a cached response
	private final boolean fromCache;
	
	
	/**
	 * Instantiate the response from a cached response.
	 * 
	 * @param config
	 * @param cachedResponse
	 */
	public ServerResponse(ClientConfiguration config, CachedResponse cachedResponse) {
		this (config, cachedResponse, true);
	}
	
	
	/**
	 * Copies the code, headers and cookies from the cached entry and wraps a non-null body in a
	 * new stream, so each response built from the same entry reads the body from its start.
	 * Content-Length is not set here and comes only from the cached headers.
	 */
	public ServerResponse(ClientConfiguration config, CachedResponse cachedResponse, boolean fromCache) {
		this.httpCode = cachedResponse.getHttpCode();
		this.config = config;
		this.cookies = cachedResponse.getCookies();
		
		this.headers = cachedResponse.getHeaders();
		this.fromCache = fromCache;
		
		byte[] body = cachedResponse.getBody();
		if (body != null) {
			this.inputStream = new ByteArrayInputStream(cachedResponse.getBody());
		}
	}
	
	
	/**
	 * Encapsulates the exception within the server response.  
	 * This is used when returning exceptions back to the client.
	 * 
	 * @param exception
	 */
	public ServerResponse (Throwable exception) {
		// Status 500 with the exception serialized as XML; the String constructor below encodes it
		// as UTF-8 and sets Content-Type and Content-Length.
		this(HttpURLConnection.HTTP_INTERNAL_ERROR, WebServiceUtils.serializeExceptionToXML(exception, true), MediaType.TEXT_XML_TYPE);
	}
	
	
	public ServerResponse (int httpCode) {
		this.httpCode = httpCode;
		this.fromCache = false;
	}
	
	
	public ServerResponse (int httpCode, byte[] body) {
		this.httpCode = httpCode;
		this.fromCache = false;
		
		if (body != null) {
			this.inputStream = new ByteArrayInputStream(body);
			// Content-Length is set from the array so that getBody can pass the exact size to
			// readStream.
			setContentLength(body.length);
		}
	}
	
	
	/**
	 * Takes the live server stream as is; null headers or cookies leave the empty defaults in
	 * place, so later setHeader and addCookie calls still work.
	 */
	public ServerResponse (int httpCode, ClientConfiguration config, InputStream is, 
							MultivaluedMap<String, String> headers, Collection<NewCookie> cookies) throws IOException {
		this.config = config;
		this.httpCode = httpCode;
		this.inputStream = is;
		this.fromCache = false;
		
		if (headers != null) {
			this.headers = headers;
		}
		
		if (cookies != null) {
			this.cookies = cookies;
		}
	}
	
	
	public ServerResponse(int httpCode, byte[] body, MediaType mediaType, String characterEncoding) {
		this (httpCode, body);
		setContentType(mediaType, characterEncoding);
	}
	
	
	public ServerResponse(int httpCode, String document, MediaType mediaType) {
		
		try {
			// Content-Length counts encoded bytes, not characters: the one-character string "é"
			// becomes 2 bytes in UTF-8, so the header reads 2.
			byte[] body = document.getBytes("UTF-8");
			
			this.httpCode = httpCode;
			this.inputStream = new ByteArrayInputStream(body);
			// Every field, including the final fromCache, is assigned inside the try; if encoding
			// fails the constructor throws, so no half-built object is returned.
			this.fromCache = false;
			
			setContentLength(body.length);
			setContentType(mediaType, "UTF-8");
			
		} catch (UnsupportedEncodingException ex) {
			throw new WebServiceException(Reason.UNSUPPORTED_ENCODING, "Failed to encode server response into UTF-8", ex);
		}
	}
	
	
	/**
	 * Returns the response body.  
	 * @return
	 * @throws WebServiceException
	 */
	public byte[] getBody() throws WebServiceException {
		// A missing or non-numeric Content-Length gives -1, which is passed to readStream as the
		// size hint.
		int contentLength = (int)getContentLength();
		byte[] body = null;
		
		if (inputStream != null) {
			try {
				body = WebServiceUtils.readStream(config, inputStream, contentLength);
				
			} catch (IOException ex) {
				throw new WebServiceException(Reason.COMMUNICATION_FAILED, "Could not retrieve body from server response", ex);
				
			} finally {
				// The stream is closed and set to null whether or not the read succeeds, so a
				// second call returns null instead of the body.
				close();
			}
		}
		return body;
	}
	
	
	public void setBodyAsStream(InputStream is) {
		this.inputStream = is;
	}
	
	
	public InputStream getBodyAsStream() throws WebServiceException {
		return inputStream;
	}
	
	
	/**
	 * Returns the charset sent by the server.
	 * @return
	 */
	public String getCharacterEncoding() {
		String characterEncoding = null;
		
		String contentTypeStr = getHeader(HttpHeaders.CONTENT_TYPE);
		if (contentTypeStr != null) {
			characterEncoding = WebServiceUtils.getCharacterEncoding(contentTypeStr);
		}
		
		return characterEncoding;
	}
	
	
	/**
	 * Returns the media type sent by the server.
	 * @return
	 */
	public MediaType getMediaType() {
		MediaType mediaType = null;
		
		String mediaTypeStr = getHeader(HttpHeaders.CONTENT_TYPE);
		if (mediaTypeStr != null) {
			mediaType = WebServiceUtils.getMediaType(mediaTypeStr);
		}
		
		return mediaType;
	}
	
	
	public void setContentType(MediaType mediaType, String characterEncoding) {
		String contentType = WebServiceUtils.buildContentTypeHeader(mediaType, characterEncoding);
		setHeader(HttpHeaders.CONTENT_TYPE, contentType);
	}
	
	
	public long getContentLength() {
		// Parsed as an int: a missing header, a non-numeric value or one too large for an int,
		// such as 3000000000, all give -1.
		int length = -1;
		String lengthStr = getHeader(HttpHeaders.CONTENT_LENGTH);
		
		if (lengthStr != null ) {
			try {
				length = Integer.parseInt(lengthStr);
			} catch (NumberFormatException ignore) {//non-numeric length, return -1;
			}
		}
		
		return length;
	}
	
	
	public void setContentLength(long contentLength) {
		setHeader(HttpHeaders.CONTENT_LENGTH, String.valueOf(contentLength));
	}
	
	
	/**
	 * Returns the HTTP status code
	 * @return
	 */
	public int getHttpCode() {
		return httpCode;
	}
	
	
	public void setHttpCode(int httpCode) {
		this.httpCode = httpCode;
	}
	
	
	public Collection<NewCookie> getCookies() {
		return cookies;
	}
	
	
	public void addCookie(NewCookie cookie) {
		cookies.add(cookie);
	}
	
	
	public MultivaluedMap<String, String> getHeaders() {
		return headers;
	}
	
	
	public String getHeader(String name) {
		String result = null;
		List<String> values = getHeaderArray(name);
		
		// Only the first value is returned; null when the header is absent or has no values.
		if (values != null && values.size() > 0) {
			result = values.get(0);
		}
		return result;
	}
	
	
	public List<String> getHeaderArray(String name) {
		// Names are upper-cased here and in both setters, so "content-type" and "Content-Type"
		// reach the same entry.
		return headers.get(name.toUpperCase());
	}
	
	
	public void setHeader(String name, String value) {
		headers.putSingle(name.toUpperCase(), value);
	}
	
	
	public void addHeaderArrayValue(String name, String value) {
		headers.add(name.toUpperCase(), value);
	}
	
	
	public String getLocationHeader() {
		return getHeader(HttpHeaders.LOCATION);
	}
	
	
	public CacheControl getCacheControl() {
		CacheControl cacheControl = null;
		String cacheControlStr = null;
		
		List<String> cacheControlChunks = getHeaderArray(HttpHeaders.CACHE_CONTROL);
		if (cacheControlChunks != null) {
			
			// Several Cache-Control values are joined with commas before parsing; for example,
			// ["no-cache", "max-age=60"] becomes "no-cache,max-age=60". A missing header gives
			// null.
			if (cacheControlChunks.size() == 1) {
				cacheControlStr = cacheControlChunks.get(0);
				
			} else {
				StringBuilder builder = new StringBuilder();
				for (String chunk : cacheControlChunks) {
					if (builder.length() > 0) {
						builder.append(",");
					}
					builder.append(chunk);
				}
				cacheControlStr = builder.toString();
			}
		}
		
		if (cacheControlStr != null) {
			cacheControl = CacheControl.valueOf(cacheControlStr);
		}
		
		return cacheControl;
	}
	
	
	public void close() {
		WebServiceUtils.closeNoThrow(inputStream);
		// Cleared so that later reads see no body instead of using a closed stream.
		inputStream = null;
	}
	
	
	public boolean isFromCache() {
		return fromCache;
	}
}
