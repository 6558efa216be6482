/*
 * Tests URLThrottledDownloader.downloadFromURL against in-process HTTP servers, covering response
 * bodies, request and response headers, POST payloads, response caching, and the global and
 * per-host connection limits. Each test starts a TestServer that counts its requests and replies
 * with "test" followed by the request path and query, so the access count shows whether a call
 * reached the server or was answered from cache. Each test tunes behaviour with TestSystemProperty
 * objects that it adds before starting the server and removes in a finally block. setUp keeps
 * caching switched on, and tearDown drops the localhost cache and the global and localhost
 * semaphore objects so one test's state does not reach the next. The concurrency tests start
 * URLReaderThread instances, poll them with waitForThreads, and then inspect each thread's
 * response or exception.
 */
package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.data.CachedObjectHelperBase;
import com.lanvalix.fsc.destiny.util.log4j.DestinyConfigurator;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServer;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServerRequest;
import com.lanvalix.fsc.destiny.util.testhttpserver.TestHttpServerRequestProcessor;
import com.lanvalix.fsc.destiny.util.testwrapper.TestSystemProperty;
import com.lanvalix.fsc.test.DestinyTestCase;
import com.lanvalix.fsc.test.DestinyTestRunner;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.httpclient.methods.multipart.ByteArrayPartSource;

public class URLThrottledDownloaderTest 
    extends DestinyTestCase 
{

    public static final String TEST_ALL_TEST_TYPE = "UNIT";
    /**
     * Holds the UtilTestSetup that the static suite() builds, so the wrapper outlives the call
     * that created it.
     */
    static UtilTestSetup setup;

    /**
     * Created in setUp and removed in tearDown, so the property exists only for the length of a
     * single test.
     */
    TestSystemProperty enableCaching = null;
    
    public URLThrottledDownloaderTest(String Name_)
    {
        super(Name_);
    }

    protected void setUp() 
        throws Exception
    {
        super.setUp();

        // Sets HTTP_HTTP_DISABLE_CACHING to "false" so caching stays on. Every test that counts
        // server accesses to tell cached from uncached replies depends on this.
        enableCaching = new TestSystemProperty("HTTP_HTTP_DISABLE_CACHING", "false");
        enableCaching.add();
    }

    public void tearDown() 
        throws Exception
    {
        // Drops responses cached for localhost. Without this, a test that reuses a URL such as
        // ?x=100 could be answered from an earlier test's cache and see a lower access count than
        // it expects.
        CachedObjectHelperBase.removeContextAndGlobalCache("localhost");
        // Removes the global and localhost semaphore objects. Later tests, which may set different
        // connection limits through properties, then do not pick up these objects.
        URLThrottledDownloader.removeGlobalSystemPropertyObject("GLOBAL_HTTP_SEMAPHORE");
        URLThrottledDownloader.removeGlobalSystemPropertyObject("HOST_HTTP_SEMAPHORE_localhost");

        enableCaching.remove();
        
        super.tearDown();
    }


    /**
     * Acts as its own request processor, because the constructor registers this instance. It
     * records the last request's headers and body in package-visible fields that the tests read
     * directly.
     */
    class TestServer
        extends TestHttpServer
        implements TestHttpServerRequestProcessor
    {
        /**
         * Milliseconds to sleep before answering. Tests set it to keep connections open long
         * enough to run into the connection limits.
         */
        private int     readDelay       = 0;
        /**
         * Prefix of every reply body. When it is null, processRequest returns null instead of a
         * wrapped reply.
         */
        private byte[]  response        = null;
        /**
         * Incremented once per request before the delay, so the count includes requests that are
         * still sleeping. The caching tests compare it to tell whether a download reached the
         * server.
         */
        private int     accesses        = 0;
        /**
         * Headers and body of the most recent request only; each request overwrites both.
         */
        HashMap<String, String> headers = null;
        String body;
        
        public TestServer(int readDelay, byte[] response)
        {
            this.readDelay = readDelay;
            this.response = response;

            setRequestProcessor(this);
        }

        public String getURL()
        {
            // Root URL on the server's port; tests append query strings such as ?x=100.
            return "http://localhost:" + getPort();
        }

        public int getAccesses()
        {
            return accesses;
        }
        
        public byte[] processRequest(TestHttpServerRequest request)
        {
            byte[] result = null;
            
            accesses++;
            
            // An interruption during the delay is only logged, so the request answers early
            // instead of failing.
            if (readDelay > 0)
            {
                try
                {
                    Thread.sleep(readDelay);
                }
                catch (InterruptedException ex)
                {
                    System.err.println("TestServer interrupted");
                }
            }

            // Captured after the delay, so under concurrent requests these hold whichever request
            // finished sleeping last.
            headers = request.getRequestHeaders();
            body = request.getBody();

            if (response != null)
            {
                // The reply text is the configured bytes plus whatever getQuery returns. The test
                // expectations show that value includes the path: "test/" for the bare URL and
                // "test/?x=100" for a ?x=100 request.
                String data = new String(response);
                if (request.getQuery() != null)
                    data += request.getQuery();
                
                // Every reply carries the extra header HOWDY: DO. testGetResponse_responseHeaders
                // looks for it among the returned headers, including when the reply comes from
                // cache.
                HashMap<String, String> dummyHeaders = new HashMap<String, String>();
                dummyHeaders.put("HOWDY", "DO");

                
                try
                {
                    // If the ASCII encoding is unsupported, the error is only logged and the
                    // method returns null.
                    result = wrapInHttpOKResponse(data.getBytes("ASCII"), dummyHeaders);
                }
                catch (UnsupportedEncodingException ex)
                {
                    System.err.println("TestServer invalid encoding");
                }
            }
            
            return result;
        }
    }
    
    /**
     * Runs one downloadFromURL GET on its own thread so several requests can be in flight at once.
     * It keeps the response or the BaseException for the test thread to read once isDone turns
     * true.
     */
    class URLReaderThread
        extends Thread
    {
        private String url = null;
        private int timeout = 0;
        private byte[] response;
        private BaseException exception;
        /**
         * Set in finally, so the thread counts as finished whether the download returned or threw.
         */
        private boolean done = false;
        private long timeReadStart = 0;
        private long timeReadComplete = 0;
        
        public URLReaderThread(String url, int timeout)
        {
            this.url = url;
            this.timeout = timeout;
        }
        
        public void run()
        {
            super.run();
            
            try
            {
                timeReadStart = System.currentTimeMillis();
                // Uses the same arguments as the plain GET tests, except that the timeout comes
                // from the constructor.
                response = URLThrottledDownloader.downloadFromURL(
                    url,
                    1,
                    1, 
                    timeout, 
                    null,
                    null,
                    null,
                    false
                );
            }
            catch(BaseException ex)
            {
                // Only BaseException is kept. Any other exception ends run with both response and
                // exception still null, although done is still set.
                exception = ex;
            }
            finally
            {
                timeReadComplete = System.currentTimeMillis();
                done = true;
            }
        }        
        
        public long getTimeReadStart() { return timeReadStart; }
        public long getTimeReadComplete() { return timeReadComplete; }
        public boolean isDone() { return done; }
        public byte[] getResponse() { return response; }
        public BaseException getException() { return exception; }
    }
    
    /**
     * Plain GET with no query. The path part appended by the server makes the expected text
     * "test/".
     */
    public void testGetResponseSimple()
        throws Exception
    {
        TestServer server = null;
        
        try
        {
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            // Positional arguments used throughout the file: URL, 1, 1, a 30000 timeout, null
            // payload, null request headers, null response-header list, and false. Later tests
            // vary only the second argument, the payload, the request headers or the header list.
            byte[] response = URLThrottledDownloader.downloadFromURL(
                    server.getURL(),
                    1,
                    1, 
                    30000, 
                    null,
                    null,
                    null,
                    false
                );

            String result = new String(response);
            
            assertEquals("test/", result);
        }
        finally
        {
            if (server != null)
                server.stopServer();
        }

    }

    /**
     * Checks three things. Repeated GETs of one URL inside the staleness window come from cache. A
     * different query is a separate entry. An entry expires once the window has passed.
     */
    public void testGetResponseCached()
        throws Exception
    {
        TestServer server = null;

        // Staleness window of 5000 ms for the host localhost; the l suffix makes the value a long.
        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 5000l);
        
        try
        {
            localhostStaleness.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 1, 1, 30000, null, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            // Same URL again, and accesses stays 1, so this reply came from cache.
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 1, 1, 30000, null, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            // The query ?x=200 differs, so this is a new entry and the server count rises to 2.
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=200", 1, 1, 30000, null, null, null, false));
            assertEquals("test/?x=200", result);
            assertEquals("accesses", 2, server.getAccesses());

            // 6500 ms is longer than the 5000 ms window, so the ?x=100 entry is stale and the next
            // call reaches the server (count 3).
            Thread.sleep(6500);
            
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 1, 1, 30000, null, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 3, server.getAccesses());
            
        }
        finally
        {
            localhostStaleness.remove();
            
            if (server != null)
                server.stopServer();
        }
    }
    
    /**
     * Polls every 100 ms until all threads report done or the timeout in milliseconds passes, then
     * fails the test unless every thread finished. Whenever it returns, the returned count
     * therefore equals threads.length.
     */
    private int waitForThreads(URLReaderThread[] threads, long timeout)
        throws Exception
    {
        // Turns the relative timeout into an absolute deadline; for example, 5000 becomes the
        // current time plus 5000.
        timeout += System.currentTimeMillis();
        
        int completeds = 0;
        while ( (System.currentTimeMillis() < timeout) && (completeds < threads.length) )
        {
            // Recounted from zero on every pass because isDone only ever moves from false to true.
            // The count from the last pass decides the assertion.
            completeds = 0;
            for (int i = 0; i < threads.length; i++)
            {
                if (threads[i].isDone())
                    completeds++;
            }

            // Also sleeps on the pass that finds every thread done, so every call takes at least
            // 100 ms.
            Thread.sleep(100);
        }
        
        assertEquals("all threads completed", threads.length, completeds);

        return completeds;
    }
    
    /**
     * Sends 200 concurrent GETs that alternate between two URLs, and the server must see only 2
     * requests. Readers of the same URL must therefore share one fetch or its cached result
     * instead of each calling the server.
     */
    public void testGetResponseMultipleWaitForSame()
        throws Exception
    {
        // The 3000 ms server delay keeps the first fetch of each URL open while the remaining
        // threads start. READ_TIMEOUT is both each thread's download timeout and the wait allowed
        // for all threads.
        final int SERVER_DELAY = 3000;
        final int READ_TIMEOUT = 10000;
        final int MAX_THREADS = 200;

        TestServer server = null;
        URLReaderThread[] threads = new URLReaderThread[MAX_THREADS];
        
        try
        {
            server = new TestServer(SERVER_DELAY, "test".getBytes("ASCII"));
            server.startServer();

            for (int i = 0; i < threads.length; i++)
            {
                // i & 0x1 is 0 for even i and 1 for odd i; for example, i=5 requests ?x=10x1.
                threads[i] = new URLReaderThread(server.getURL() + "?x=10x" + (i & 0x1), READ_TIMEOUT);
                threads[i].start();
            }        

            waitForThreads(threads, READ_TIMEOUT);
            
            for (int i = 0; i < threads.length; i++)
            {
                assertEquals("exception", null, threads[i].getException());
                assertEquals("expected response", "test/?x=10x" + (i & 0x1), new String(threads[i].getResponse()));
            }
            
            assertEquals("unique URL accesses", 2, server.getAccesses());
        }
        finally
        {
            if (server != null)
                server.stopServer();
        }
    }

    /**
     * Request headers are passed as a flat array of name, value, name, value.
     */
    public void testGetResponse_sendRequestHeaders()
        throws Exception
    {
        TestServer server = null;
        
        try
        {
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            byte[] response = URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=1001",
                    1,
                    1, 
                    30000, 
                    null,
                    new String[] { "header1", "  value1", "header2", "value2  " },
                    null,
                    false
                );

            String result = new String(response);
            
            assertEquals("test/?x=1001", result);

            // Values keep their leading and trailing spaces, and the names are looked up in upper
            // case in the map the test server collected.
            assertEquals("header 1", "  value1", server.headers.get("HEADER1"));
            assertEquals("header 2", "value2  ", server.headers.get("HEADER2"));
        }
        finally
        {
            if (server != null)
                server.stopServer();
        }
    }

    /**
     * Passes 2 as the second argument and a StringRequestEntity in the payload array. The server
     * must receive exactly POST_DATA as the body, embedded newline included.
     */
    public void testGetResponse_postData()
        throws Exception
    {
        TestServer server = null;
        final String POST_DATA = "post data payload\ntwo lines";
        
        try
        {
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            byte[] response = URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=1002",
                    2,
                    1, 
                    30000, 
                    new Object[] {
                        new StringRequestEntity(POST_DATA) },
                    null,
                    null,
                    false
                );
        
            String result = new String(response);
            
            assertEquals("test/?x=1002", result);

            assertEquals("post payload", POST_DATA, server.body);
        }
        finally
        {
            if (server != null)
                server.stopServer();
        }
    }    
        
    /**
     * Passes an empty list for the call to fill with response headers. The second, identical call
     * is answered from cache (the access count stays 1), yet it must still put HOWDY: DO into the
     * cleared list, so cached entries keep their headers.
     */
    public void testGetResponse_responseHeaders()
        throws Exception
    {
        TestServer server = null;
        
        try
        {
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            List<Header> responseHeaders = new ArrayList<>();
            
            byte[] response = URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=1002",
                    1,
                    1, 
                    30000, 
                    null,
                    null,
                    responseHeaders,
                    false
                );

            String result = new String(response);
            
            assertEquals("test/?x=1002", result);

            assertTrue("headers", responseHeaders.size() > 0);
            assertTrue("HOWDY header", responseHeaders.contains(new Header("HOWDY", "DO")));
            assertEquals("accesses", 1, server.accesses);

            // Cleared so that the assertion after the next call proves that call filled the list.
            responseHeaders.clear();
            response = URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=1002",
                    1,
                    1, 
                    30000, 
                    null,
                    null,
                    responseHeaders,
                    false
                );

            assertEquals("accesses", 1, server.accesses);
            assertTrue("HOWDY header", responseHeaders.contains(new Header("HOWDY", "DO")));
        }
        finally
        {
            if (server != null)
                server.stopServer();
        }
    }    

    /**
     * Sets a global limit of 2 connections and sends 10 concurrent requests to distinct URLs
     * (?x=2010 to ?x=2019), so caching cannot merge them. The other 8 requests must fail with a
     * message naming GLOBAL_HTTP_SEMAPHORE.
     */
    public void testMaxGlobalConnectionsHonored()
        throws Exception
    {
        TestSystemProperty maxGlobalConn = new TestSystemProperty("HTTP_MAX_GLOBAL_CONNECTIONS", 2L);
        TestServer server = null;
        URLReaderThread[] threads = new URLReaderThread[10];
        
        try
        {
            maxGlobalConn.add();
            
            // The 4000 ms server delay keeps the admitted requests busy while the rest arrive.
            server = new TestServer(4000, "test".getBytes("ASCII"));
            server.startServer();

            for (int i = 0; i < threads.length; i++)
            {
                threads[i] = new URLReaderThread(server.getURL() + "?x=201" + i, 5000);
                threads[i].start();
            }

            // The 5000 ms wait matches each thread's read timeout.
            assertEquals(threads.length, waitForThreads(threads, 5000));

            int exceptions = 0;
            for (int i = 0; i < threads.length; i++)
            {
                BaseException exc = threads[i].getException();
            
                if (exc != null)
                {
                    exceptions++;
                    assertTrue(
                            "invalid exception, got '" + exc.getMessage() + "'",
                            exc.getMessage().indexOf("Exceeded maximum 'GLOBAL_HTTP_SEMAPHORE'") >= 0
                            );
                }
            }
            // 10 threads minus the 2 allowed connections gives 8 failures.
            assertEquals("should have failed read due to exceeding maximum connections", 8, exceptions);
        }
        finally
        {
            maxGlobalConn.remove();

            if (server != null)
                server.stopServer();
        }
    }

    /**
     * Same pattern per host: 4 connections allowed for localhost and 8 distinct requests, so 4
     * must fail with a message naming HOST_HTTP_SEMAPHORE_localhost.
     */
    public void testMaxHostConnectionsHonored()
        throws Exception
    {
        TestSystemProperty maxHostConn = new TestSystemProperty("HTTP_MAX_HOST_CONNECTIONS_localhost", 4L);
        // The override property is set to -1 and removed in finally. The expected count of 4
        // failures depends on the localhost value of 4 setting the limit.
        TestSystemProperty maxHostConnOverride = new TestSystemProperty("HTTP_MAX_HOST_OVERRIDE_CONNECTIONS", -1L);
        TestServer server = null;
        URLReaderThread[] threads = new URLReaderThread[8];

        try
        {
            maxHostConn.add();
            maxHostConnOverride.add();
            
            server = new TestServer(2000, "test".getBytes("ASCII"));
            server.startServer();

            for (int i = 0; i < threads.length; i++)
            {
                threads[i] = new URLReaderThread(server.getURL() + "?x=201" + i, 5000);
                threads[i].start();
            }

            assertEquals(threads.length, waitForThreads(threads, 5000));

            int exceptions = 0;
            for (int i = 0; i < threads.length; i++)
            {
                BaseException exc = threads[i].getException();
                if (exc != null)
                {
                    assertTrue(
                            "incorrect exception, got '" + exc.getMessage() + "'",
                            exc.getMessage().indexOf("Exceeded maximum 'HOST_HTTP_SEMAPHORE_localhost'") >= 0);
                    exceptions++;
                }
            }

            // 8 requests minus the 4 allowed connections gives 4 failures.
            assertEquals("should have failed read due to exceeding maximum connections", 4, exceptions);
        }
        finally
        {
            maxHostConn.remove();
            maxHostConnOverride.remove();

            if (server != null)
                server.stopServer();
        }
    }

    /**
     * A POST whose payload pairs the name "tempfile" with a File reaches the server both times,
     * even with a 60000 ms staleness window, so this payload is not served from cache.
     */
    public void testPostWithFileNotCached()
        throws Exception
    {
        TestServer server = null;

        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 60000l);
        
        File tempFile = FileHelper.createTempFile("dummyfile", ".tmp");
        // Includes non-ASCII characters, written to the file as UTF-8. The test then only checks
        // that the body the server received contains this text.
        final String FILE_PAYLOAD = "dummydata\u00fd\u015f";

        try
        {
            FileHelper.write(FILE_PAYLOAD.getBytes("UTF-8"), tempFile, false);
        
            localhostStaleness.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(
                    URLThrottledDownloader.downloadFromURL(
                        server.getURL() + "?x=100",
                        2,
                        1,
                        30000,
                        new Object[] {
                            "tempfile", tempFile },
                        null,
                        null,
                        false
                    )
                );

            assertEquals("test/?x=100", result);
            
            String payload = new String(server.body);
            assertTrue("incorrect file payload '" + payload + "'",
                    StringHelper.contains(payload, FILE_PAYLOAD));
            assertEquals("accesses", 1, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=100",
                    2,
                    1,
                    30000,
                    new Object[] {
                        "tempfile", tempFile },
                    null,
                    null,
                    false
                    ));
            
            assertEquals("test/?x=100", result);
            // The request is identical, yet the count is 2, so the first reply was not reused.
            assertEquals("accesses", 2, server.getAccesses());
        }
        finally
        {
            localhostStaleness.remove();
            
            if (server != null)
                server.stopServer();
            
            FileHelper.deleteNoThrow(tempFile);
        }
    }

    /**
     * With a 1 KB threshold, a 1024-character string body is cached: the repeat leaves the count
     * at 1. A 1025-character body is not cached: the count goes to 2, then 3.
     */
    public void testPostWithLargeDataNotCached()
        throws Exception
    {
        TestServer server = null;

        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 60000l);
        TestSystemProperty postThreshold = new TestSystemProperty("HTTP_POST_PAYLOAD_THRESHOLD_FOR_CACHE_KB", 1L);

        // The two lengths sit one character apart on either side of the threshold set above.
        final String THRESHOLD = RandomHelper.getASCII7String(1024);
        final String THRESHOLD_PLUS_1 = RandomHelper.getASCII7String(1025);
        
        try
        {
            localhostStaleness.add();
            postThreshold.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD_PLUS_1)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD_PLUS_1)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 3, server.getAccesses());
            
        }
        finally
        {
            localhostStaleness.remove();
            postThreshold.remove();
            
            if (server != null)
                server.stopServer();
        }
    }

    /**
     * Form parameters passed as a NameValuePair are not cached: the identical second POST still
     * reaches the server.
     */
    public void testPostWithNameValuePairsDataNotCached()
        throws Exception
    {
        TestServer server = null;

        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 60000l);
        
        try
        {
            localhostStaleness.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new NameValuePair("param", "value")
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new NameValuePair("param", "value")
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());
        }
        finally
        {
            localhostStaleness.remove();
            
            if (server != null)
                server.stopServer();
        }
    }

    /**
     * Name and value pairs against the 1 KB threshold. Values of 512 and 512 characters are
     * cached, while 512 and 513 are not. Neither value alone exceeds 1024, so the check is against
     * the values' combined size.
     */
    public void testPostWithLargeMultipartDataNotCached()
        throws Exception
    {
        TestServer server = null;

        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 60000l);
        TestSystemProperty postThreshold = new TestSystemProperty("HTTP_POST_PAYLOAD_THRESHOLD_FOR_CACHE_KB", 1L);

        final String THRESHOLD_512 = RandomHelper.getASCII7String(512);
        final String THRESHOLD_513 = RandomHelper.getASCII7String(513);
        
        try
        {
            localhostStaleness.add();
            postThreshold.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=100",
                    2,
                    1,
                    30000,
                    new Object[] {
                        "field1",
                        THRESHOLD_512,
                        "field2",
                        THRESHOLD_512
                    },
                    null,
                    null,
                    false
                ));

            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                        "field1",
                        THRESHOLD_512,
                        "field2",
                        THRESHOLD_512                        
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            
             // One more character in field2 pushes the total to 1025, so this call and the repeat
             // below both reach the server.
             result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                        "field1",
                        THRESHOLD_512,
                        "field2",
                        THRESHOLD_513                        
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());
            
             result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                        "field1",
                        THRESHOLD_512,
                        "field2",
                        THRESHOLD_513                        
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 3, server.getAccesses());
        }
        finally
        {
            localhostStaleness.remove();
            postThreshold.remove();
            
            if (server != null)
                server.stopServer();
        }
    }

    /**
     * A ByteArrayPartSource value keeps the POST out of the cache even though its payload is far
     * below the 1 KB threshold.
     */
    public void testPostWithByteArrayPartSourceMultipartDataNotCached()
        throws Exception
    {
        TestServer server = null;
        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 60000l);
        TestSystemProperty postThreshold = new TestSystemProperty("HTTP_POST_PAYLOAD_THRESHOLD_FOR_CACHE_KB", 1L);

        ByteArrayPartSource BAPS = new ByteArrayPartSource("tempFile", "baps payload".getBytes("UTF-8"));
        
        try
        {
            localhostStaleness.add();
            postThreshold.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(URLThrottledDownloader.downloadFromURL(
                    server.getURL() + "?x=100",
                    2,
                    1,
                    30000,
                    new Object[] {
                        "field1",
                        BAPS
                    },
                    null,
                    null,
                    false
                ));

            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                        "field1",
                        BAPS
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());
        }
        finally
        {
            localhostStaleness.remove();
            postThreshold.remove();
            
            if (server != null)
                server.stopServer();
        }
    }

    /**
     * The cache entry depends on the POST body. Two different 1024-character bodies are separate
     * entries (count 1, then 2). Repeating either body, including THRESHOLD1_CLONE with the same
     * text, is served from cache and leaves the count at 2.
     */
    public void testPostGeneratesUniqueKey()
        throws Exception
    {
        TestServer server = null;
        
        TestSystemProperty localhostStaleness = new TestSystemProperty("HTTP_CACHE_MILLIS_localhost", 60000l);
        TestSystemProperty postThreshold = new TestSystemProperty("HTTP_POST_PAYLOAD_THRESHOLD_FOR_CACHE_KB", 1L);

        final String THRESHOLD1 = RandomHelper.getASCII7String(1024);
        // Runtime concatenation yields a new String with the same text as THRESHOLD1, so a cache
        // hit shows the entry is matched by content rather than by object identity.
        final String THRESHOLD1_CLONE = "" + THRESHOLD1;
        final String THRESHOLD2 = RandomHelper.getASCII7String(1024);
        
        try
        {
            localhostStaleness.add();
            postThreshold.add();
            
            server = new TestServer(0, "test".getBytes("ASCII"));
            server.startServer();

            String result;
            
            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD1)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 1, server.getAccesses());
            assertTrue("incorrect payload '" + server.body + "'",
                    StringHelper.contains(server.body, THRESHOLD1));

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD2)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());
            assertTrue("incorrect payload '" + server.body + "'",
                    StringHelper.contains(server.body, THRESHOLD2));

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD1_CLONE)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());

            result = new String(URLThrottledDownloader.downloadFromURL(server.getURL() + "?x=100", 2, 1, 30000, new Object[] {
                    new StringRequestEntity(THRESHOLD2)
            }, null, null, false));
            assertEquals("test/?x=100", result);
            assertEquals("accesses", 2, server.getAccesses());
        }
        finally
        {
            localhostStaleness.remove();
            postThreshold.remove();
            
            if (server != null)
                server.stopServer();
        }
    }

    public void testIncrementConnectionCounts_doesntBlockAllWhenOneHostBlocks()
        throws Exception
    {
        TestSystemProperty maxHostQueueOverride = new TestSystemProperty("HTTP_MAX_HOST_OVERRIDE_QUEUE", -1L);
        TestSystemProperty maxHostConnOverride = new TestSystemProperty("HTTP_MAX_HOST_OVERRIDE_CONNECTIONS", -1L);
        TestSystemProperty maxHostConn = new TestSystemProperty("HTTP_MAX_HOST_CONNECTIONS_127.0.0.1", 1L);
        TestSystemProperty maxHostQue = new TestSystemProperty("HTTP_MAX_HOST_QUEUE_127.0.0.1", 2L);
        
        TestServer server = null;
        TestServer server2 = null;

        final int MAX_ELAPSED = 1000;
        
        try
        {
            maxHostConnOverride.add();
            maxHostQueueOverride.add();
            maxHostConn.add();
            maxHostQue.add();
            
            // A delay of 1 ms, so thread1's elapsed time reflects waiting inside the downloader
            // rather than in the server.
            server = new TestServer(1, "test".getBytes("ASCII"));
            server.startServer();

            server2 = new TestServer(2000, "test2".getBytes("ASCII"));
            server2.startServer();

            URLReaderThread thread1 = new URLReaderThread(server.getURL() + "?x=201za", 500);
            URLReaderThread thread2 = new URLReaderThread("http://127.0.0.1:" + server2.getPort() + "?x=201zb", 3000);
            URLReaderThread thread3 = new URLReaderThread("http://127.0.0.1:" + server2.getPort() + "?x=201zc", 3000);
            
            thread2.start();
            Thread.sleep(50);
            thread3.start();
            Thread.sleep(50);

            // Timing starts just before thread1, so elapsed covers its download plus the at least
            // 100 ms that waitForThreads spends polling.
            long startTime = System.currentTimeMillis();
            thread1.start();
            assertEquals(1, waitForThreads(new URLReaderThread[] { thread1 }, 4000));
            long elapsed = System.currentTimeMillis() - startTime;
            // Waiting for thread2 and thread3 before the checks keeps the servers running until
            // their slower reads finish.
            assertEquals(1, waitForThreads(new URLReaderThread[] { thread2 }, 4000));
            assertEquals(1, waitForThreads(new URLReaderThread[] { thread3 }, 4000));

            assertTrue("should have taken less than " + MAX_ELAPSED + " ms, took " + elapsed, elapsed < MAX_ELAPSED);

            assertEquals("exception thread1", null, thread1.getException());
            assertEquals("exception thread2", null, thread2.getException());
            assertEquals("exception thread3", null, thread3.getException());
        }
        finally
        {
            maxHostConn.remove();
            maxHostQue.remove();
            maxHostConnOverride.remove();
            maxHostQueueOverride.remove();

            if (server != null)
                server.stopServer();
            if (server2 != null)
                server2.stopServer();
        }
    }
    
    /**
     * Runs this class on its own through DestinyTestRunner after calling
     * DestinyConfigurator.configure().
     */
    public static void main(String args[])
    {
        DestinyConfigurator.configure();
        String[] testCaseName = { URLThrottledDownloaderTest.class.getName() };
        DestinyTestRunner.main(testCaseName);
    }

    public static Test suite()
    {
      String testType = System.getProperty("test_type");
      TestSuite newSuite = new TestSuite();

      // Select specific test methods when a test type is given or nothing is enabled.
      if (testType != null || newSuite == null || newSuite.countTestCases() < 1) {
        // A freshly created TestSuite holds no tests, so countTestCases is 0 and this branch runs
        // whether or not test_type is set.
        newSuite = getSpecificTestMethods(URLThrottledDownloaderTest.class);
      }

      // Add all the test methods into the TestSetup class so they can be invoked.
      setup = new UtilTestSetup(newSuite);
      // The wrapper is also kept in the static setup field before being returned to JUnit.
      return setup;
    }
}
