package com.lanvalix.fsc.destiny.util.testhttpserver;

/**
 * Returns the bytes a TestHttpServer sends back for a request, already wrapped as an HTTP
 * response; null gives a 404.
 */
public interface TestHttpServerRequestProcessor {

    byte[] processRequest(TestHttpServerRequest request);
}
