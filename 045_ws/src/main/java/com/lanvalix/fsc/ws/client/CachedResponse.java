/*
 * Holds an HTTP status code, body bytes, headers and cookies so that a reply can be kept in a
 * response cache and replayed. It is either taken from a ServerResponse or built from raw bytes
 * plus a media type.
 */
package com.lanvalix.fsc.ws.client;

import java.io.Serializable;
import java.util.Collection;

import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedHashMap;
import javax.ws.rs.core.MultivaluedMap;
import javax.ws.rs.core.NewCookie;

@SuppressWarnings("serial")
public class CachedResponse implements Serializable
{
    private static final long serialVersionUID = 1L;
    private int httpCode;
    private MultivaluedMap<String, String> headers = null;
    private Collection<NewCookie> cookies = null;
    byte[] body = null;
    
    public CachedResponse(ServerResponse response)
    {
        this.httpCode = response.getHttpCode();
        this.body = response.getBody();
        this.headers = response.getHeaders();
        this.cookies = response.getCookies();
    }

    public CachedResponse(int httpCode, byte[] body, MediaType mediaType, String characterEncoding)
    {
        this.httpCode = httpCode;
        this.body = body;
        this.headers = new MultivaluedHashMap<String, String>();
        // Header names are stored upper-cased, as CONTENT-TYPE and CONTENT-LENGTH. The length is
        // the body's byte count, so a null body throws NullPointerException. This constructor sets
        // no cookies, so getCookies returns null.
        this.headers.putSingle(HttpHeaders.CONTENT_TYPE.toUpperCase(), WebServiceUtils.buildContentTypeHeader(mediaType, characterEncoding));
        this.headers.putSingle(HttpHeaders.CONTENT_LENGTH.toUpperCase(), String.valueOf(body.length));
    }

    public byte[] getBody() throws WebServiceException
    {
        return this.body;
    }

    public int getHttpCode()
    {
        return this.httpCode;
    }

    public Collection<NewCookie> getCookies()
    {
        return this.cookies;
    }
    
    public MultivaluedMap<String, String> getHeaders()
    {
        return this.headers;
    }
}
