package com.lanvalix.fsc.destiny.util.testhttpserver;

import com.lanvalix.fsc.destiny.util.BaseException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import com.lanvalix.fsc.commons.mock.MockHttpServer;
import com.lanvalix.fsc.commons.mock.MockHttpServerRequest;
import com.lanvalix.fsc.commons.mock.MockHttpServerRequestProcessor;

/**
 * In-process HTTP server on 127.0.0.1 for tests (com.lanvalix.fsc.commons.mock's server). By
 * default it answers each request with the response of the first added pair whose query (path and
 * parameters), method and, for a POST, body match; else with the no-response result, if set, else
 * 404. A subclass or another processor set by setRequestProcessor may answer instead.
 */
public class TestHttpServer extends MockHttpServer implements TestHttpServerRequestProcessor {

    /** The first port tried by the no-argument constructor. */
    public static final int DEFAULT_PORT = 7080;

    private final List<RequestResponsePair> pairs = new ArrayList<RequestResponsePair>();

    private RequestResponsePair noResponseResult;

    public TestHttpServer() {
        this(DEFAULT_PORT, 0, 0);
    }

    /**
     * @param startingPort the first port tried; the next ones are tried while a port is in use
     * @param readTimeoutMillis how long a request may take to arrive, 0 for no limit
     * @param backlog how many connections may wait, 0 for the system's default
     */
    public TestHttpServer(int startingPort, int readTimeoutMillis, int backlog) {
        super(startingPort, readTimeoutMillis, backlog);
        setRequestProcessor(this);
    }

    /** Starts listening; a port that cannot be opened is a BaseException. */
    @Override
    public synchronized void startServer() throws BaseException {
        try {
            super.startServer();
        } catch (IOException ex) {
            throw new BaseException("Could not start the test HTTP server", ex);
        }
    }

    public void setRequestProcessor(final TestHttpServerRequestProcessor processor) {
        super.setRequestProcessor(new MockHttpServerRequestProcessor() {
            public byte[] processRequest(MockHttpServerRequest request) {
                return processor.processRequest(new TestHttpServerRequest(request));
            }
        });
    }

    public void addRequestResponsePair(RequestResponsePair pair) {
        synchronized (pairs) {
            pairs.add(pair);
        }
    }

    public void clearRequestResponsePairs() {
        synchronized (pairs) {
            pairs.clear();
        }
    }

    /** The pair whose response answers a request that no pair matches; null gives a 404. */
    public void setNoResponseResult(RequestResponsePair noResponseResult) {
        this.noResponseResult = noResponseResult;
    }

    public byte[] processRequest(TestHttpServerRequest request) {
        synchronized (pairs) {
            for (Iterator<RequestResponsePair> it = pairs.iterator(); it.hasNext();) {
                RequestResponsePair pair = it.next();
                if (matches(pair, request)) {
                    if (pair.isRemoveFromListAfterUse()) {
                        it.remove();
                    }
                    return pair.wrapInHttpOKResponse();
                }
            }
        }
        return noResponseResult == null ? null : noResponseResult.wrapInHttpOKResponse();
    }

    private static boolean matches(RequestResponsePair pair, TestHttpServerRequest request) {
        if (pair.getQueryString() == null || !decode(pair.getQueryString()).equals(request.getQuery())
                || pair.isPostMethod() != request.isPost()) {
            return false;
        }
        return !pair.isPostMethod() || pair.getRequestBody() == null || pair.getRequestBody().equals(request.getBody());
    }

    /** The query as the request reports it: URL-decoded. */
    private static String decode(String query) {
        try {
            return URLDecoder.decode(query, "UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            return query;
        }
    }
}
