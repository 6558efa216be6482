package com.lanvalix.fsc.ws.server.canon;

import com.lanvalix.fsc.ws.client.MultiValuedMapImpl;

import java.util.List;

import javax.ws.rs.core.MultivaluedMap;

/**
 * This is a simple context class that allows for optimization
 * between the pre-processing done in the interceptor and the actual
 * method being invoked.  We set the timestamp and the groups in the thread local
 * and then read it back in the actual resource method.
 */
public class CanonContext {
    public static CanonContext getThreadContext() {
        return threadContext.get();
    }

    /**
     * One context per thread. Pooled threads reuse it across requests, so each request must call
     * resetContext before using it.
     */
    private static final ThreadLocal<CanonContext> threadContext = new ThreadLocal<CanonContext>() {
        @Override
        public CanonContext initialValue() {
            return new CanonContext();
        }
    };

    private final MultiValuedMapImpl<String,String> queryParams =  new MultiValuedMapImpl<String, String>();
    private long timestamp = 0;

    // Private constructor.  Only the thread local context can create this...
    private CanonContext() {
    }

    public void addQueryParam(String paramName, String value) {
        queryParams.add(paramName, value);
    }

    public String getFirstQueryParam(String paramName) {
        return getQueryParams().getFirst(paramName);
    }

    public List<String> getQueryParamArray(String paramName) {
        return getQueryParams().get(paramName);
    }

    /**
     * This returns the live map, so callers' changes affect the context directly.
     */
    public MultivaluedMap<String, String> getQueryParams() {
        return queryParams;
    }

    /**
     * Only a larger value is kept, so several sources can report a timestamp and the newest wins.
     * Equal or older values are ignored.
     */
    public void updateTimestamp(long timestamp) {
        if (timestamp > this.timestamp) {
            this.timestamp = timestamp;
        }
    }

    long getTimestamp() {
        return timestamp;
    }

    /**
     * Clears state left by the previous request on this thread, so its params and timestamp do not
     * leak into the next request.
     */
    void resetContext() {
        timestamp = 0;
        queryParams.clear();
    }
}
