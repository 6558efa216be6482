package com.lanvalix.fsc.destiny.util.testhttpserver;

import java.util.HashMap;

import com.lanvalix.fsc.commons.mock.MockHttpServerRequest;

/**
 * One request a TestHttpServer received: the query (path and parameters), body, method and
 * headers of com.lanvalix.fsc.commons.mock's request.
 */
public class TestHttpServerRequest extends MockHttpServerRequest {

    private final MockHttpServerRequest request;

    TestHttpServerRequest(MockHttpServerRequest request) {
        super(null, request.getBody(), request.isPost(), request.isHead(), request.getServer());
        this.request = request;
    }

    /** The decoded request target, e.g. "/T2/search.cgi?isbn=1"; the path and parameter helpers read it. */
    @Override
    public String getQuery() {
        return request.getQuery();
    }

    @Override
    public HashMap<String, String> getRequestHeaders() {
        return request.getRequestHeaders();
    }

    @Override
    public String getRequestHeader(String headerName) {
        return request.getRequestHeader(headerName);
    }
}
