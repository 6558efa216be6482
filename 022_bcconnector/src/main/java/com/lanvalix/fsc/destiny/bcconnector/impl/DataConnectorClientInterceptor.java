/*
 * Carries HTTP headers between application code and the web-service client through two
 * MultivaluedMap attributes on WebServiceThreadLocal, "bc-requestHeaders" and
 * "bc-responseHeaders". Before each remote request, any headers queued in the request map are
 * copied onto the outgoing request and the map is emptied. At the same point the response map is
 * cleared, and once the request finishes it is refilled from the server response.
 * DataConnectorFactory registers this class by name as the client interceptor, and every other
 * hook does nothing.
 */
package com.lanvalix.fsc.destiny.bcconnector.impl;

import com.lanvalix.fsc.ws.client.CacheImpl;
import com.lanvalix.fsc.ws.client.ClientRequest;
import com.lanvalix.fsc.ws.client.ServerResponse;
import com.lanvalix.fsc.ws.client.WebServiceThreadLocal;
import com.lanvalix.fsc.ws.client.plugin.ClientInterceptorInterface;
import com.lanvalix.fsc.ws.client.plugin.MarshallerInterface;
import com.lanvalix.fsc.ws.client.plugin.RemoteInterface;
import com.lanvalix.fsc.ws.client.plugin.UnmarshallerInterface;

import java.lang.reflect.Method;
import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * Only startingRemoteRequest and finishedRemoteRequest act; all other methods are required by
 * ClientInterceptorInterface and are left empty.
 */
public class DataConnectorClientInterceptor implements ClientInterceptorInterface {
    
    public void startingMethodInvocation(Method method,  Object returnValue,  Object... args) {
        // no-op
    }
    
    public void finishedMethodInvocation(Method method,  Object returnValue,  Object... args) {
        // no-op
    }
    
    public void notifyRemoteInterfaceConfigured(RemoteInterface remoteInterface) {
        // no-op
    }

    public void startingRemoteRequest(ClientRequest request) {
        // COPY ALL existing headers into request
        
        // if the requestHeaders map was set in our ThreadLocal attributes, transfer the entries into our request
        final MultivaluedMap<String, String> requestHeaders =  (MultivaluedMap<String, String>) WebServiceThreadLocal.get().getAttribute("bc-requestHeaders");
        if (requestHeaders != null) {
            for (final String key : requestHeaders.keySet()) {
                // Map.put replaces any header list the request already had under the same key
                // rather than merging with it. The raw List cast adapts the value type to the
                // request's header map.
                request.getHeaderParams().put(key, (List) requestHeaders.get(key));
            }
            // Emptying the map keeps these headers from being sent again on the next request made
            // through the same thread-local state.
            requestHeaders.clear();
        }
        
        // If the responseHeaders map was in our ThreadLocal attributes, clear it now.
        final MultivaluedMap<String, String> responseHeaders =  (MultivaluedMap<String, String>) WebServiceThreadLocal.get().getAttribute("bc-responseHeaders");
        if (responseHeaders != null) {
            // Clearing here means a request that fails before finishedRemoteRequest leaves no
            // stale headers from an earlier call for the caller to read.
            responseHeaders.clear();
        }
    }
    
    public void finishedRemoteRequest(ClientRequest request, ServerResponse response) {
        // if the responseHeaders map was in our ThreadLocal attributes, copy the headers from the response into that map
        final MultivaluedMap<String, String> responseHeaders =  (MultivaluedMap<String, String>) WebServiceThreadLocal.get().getAttribute("bc-responseHeaders");
        if (responseHeaders != null) {
            // Cleared again before copying so only this response's headers remain; when the
            // response or its header map is null, the caller sees an empty map.
            responseHeaders.clear();
            if (response != null && response.getHeaders()!=null) {
                for (final String key : response.getHeaders().keySet()) {
                    responseHeaders.put(key, (List) response.getHeaders().get(key));
                }
            }
        }
    }
    
    public void notifyCacheConfigured(Method method, CacheImpl cacheImpl) {
        // no-op
    }
    
    public void startingCacheQuery(ClientRequest request, CacheImpl cacheImpl, String namespace, boolean cacheForDepartment) {
        // no-op
    }
    
    public void finishedCacheQuery(ClientRequest request, CacheImpl cacheImpl, String namespace, boolean cacheForDepartment, boolean foundInCache) {
        // no-op
    }
    
    public void notifyMarshallerConfigured(String contentType, Method method, MarshallerInterface marshaller) {
        // no-op
    }
    
    public void notifyUnmarshallerConfigured(String contentType, Method method, UnmarshallerInterface unmarshaller) {
        // no-op
    }
    
    public void startingUnmarhsall(ClientRequest request, ServerResponse response) {
        // no-op
    }
    
    public void finishedUnmarshall(ClientRequest request, ServerResponse response, Object output) {
        // no-op
    }
    
    public void notifyRedirect(ClientRequest request, ServerResponse response, String newLocation) {
        // no-op
    }
}
