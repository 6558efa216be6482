package com.lanvalix.fsc.ws.servlet.impl;

import java.util.Collection;

import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.MultivaluedMap;

/**
 * One HTTP exchange made during a test invocation, as the test console shows it.
 */
public class RequestStat
{
    private String method = null;
    private String url = null;
    private int status = 0;
    private Payload request = null;
    private Payload response = null;

    public String getMethod()
    {
        return method;
    }

    public void setMethod(String method)
    {
        this.method = method;
    }

    public String getUrl()
    {
        return url;
    }

    public void setUrl(String url)
    {
        this.url = url;
    }

    public int getStatus()
    {
        return status;
    }

    public void setStatus(int status)
    {
        this.status = status;
    }

    public Payload getRequest()
    {
        return request;
    }

    public void setRequest(Payload request)
    {
        this.request = request;
    }

    public Payload getResponse()
    {
        return response;
    }

    public void setResponse(Payload response)
    {
        this.response = response;
    }

    /**
     * What one side of the exchange carried.
     */
    public static class Payload
    {
        private final MediaType mediaType;
        private final String encoding;
        private final Collection<Cookie> cookies;
        private final MultivaluedMap<String, String> headers;
        private final byte[] body;

        public Payload(MediaType mediaType, String encoding, Collection<Cookie> cookies, MultivaluedMap<String, String> headers, byte[] body)
        {
            this.mediaType = mediaType;
            this.encoding = encoding;
            this.cookies = cookies;
            this.headers = headers;
            this.body = body;
        }

        public MediaType getMediaType()
        {
            return mediaType;
        }

        public String getEncoding()
        {
            return encoding;
        }

        public Collection<Cookie> getCookies()
        {
            return cookies;
        }

        public MultivaluedMap<String, String> getHeaders()
        {
            return headers;
        }

        public byte[] getBody()
        {
            return body;
        }
    }
}
