/*
 * Returns the first Accept header value from JAX-RS request headers, or null when the headers
 * object is null or holds no Accept entry.
 */
package com.lanvalix.fsc.destiny.client.rest;

import java.util.List;

import javax.ws.rs.core.HttpHeaders;

public class FSCServiceHelper
{
    static public String getAcceptHeader(HttpHeaders headers)
    {
        String acceptHeader = null;
        if(headers != null)
        {
            List<String> acceptHeaders = headers.getRequestHeader(HttpHeaders.ACCEPT);
            if(acceptHeaders != null && acceptHeaders.size() > 0)
            {
                acceptHeader = acceptHeaders.get(0);
            }
        }
        
        return acceptHeader;
    }
}
