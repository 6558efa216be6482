package com.lanvalix.fsc.destiny.util.testhttpserver;

import java.util.HashMap;

/**
 * A request a TestHttpServer expects and the response it gives: com.lanvalix.fsc.commons.mock's
 * pair under the name the destiny tests use.
 */
public class RequestResponsePair extends com.lanvalix.fsc.commons.mock.RequestResponsePair {

    public RequestResponsePair(String queryString, byte[] responseBody) {
        super(queryString, responseBody);
    }

    public RequestResponsePair(String queryString, byte[] responseBody, HashMap<String, String> headers) {
        super(queryString, responseBody, headers);
    }

    public RequestResponsePair(String queryString, boolean postMethod, String requestBody, byte[] responseBody) {
        super(queryString, postMethod, requestBody, responseBody);
    }
}
