/*
 * A test HTTP server that serves canned responses keyed by request, over a plain or TLS server
 * socket. Each constructor binds the socket and starts a background thread running run, which
 * accepts connections and gives each one to a RequestThread that calls processSocket on its own
 * thread. processSocket parses the request line, headers and body into a MockRequest.
 * processRequest looks that request up among the responses registered by mapRequest or
 * failRequest, and the bytes built by wrapInHttpResponse are written back, or the socket is simply
 * closed. Request and concurrency counters are shared by all request threads, and tearDown ends
 * the accept loop.
 */
package com.lanvalix.fsc.ws.client.mock;

import com.lanvalix.fsc.ws.client.WebServiceUtils;
import com.lanvalix.fsc.ws.client.impl.CompressionMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.net.ServerSocketFactory;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.ws.rs.core.Cookie;
import javax.ws.rs.core.NewCookie;

import org.apache.commons.httpclient.ChunkedInputStream;
import org.apache.commons.httpclient.HttpStatus;

/**
 * A web server that is used for testing.
 *
 */
public class MockWebServer implements Runnable {
    /**
     * Default port for the no-argument constructor and the initial value of port; the constructors
     * bind the socket to whatever port they are given.
     */
    public static final int STARTING_PORT = 8085;

    /**
     * Flag used to indicate that the socket should be closed.
     */
    private static final byte[] CLOSE_SOCKET_MARKER = {123};


    /**
     * Keystore name for the TLS constructor, resolved by getKeystoreStream first as a classpath
     * resource and then as a file path.
     */
    public static final String DEFAULT_TEST_KEYSTORE = "test.jks";

    public static final String DEFAULT_TEST_KEYSTORE_PASSWORD = "testPassword";

    /**
     * Self-signed keystore.
     */
    public static final String DEFAULT_TEST_KEYSTORE_SELF_SIGNED = "test-self-signed.jks";
    /**
     * Password paired with DEFAULT_TEST_KEYSTORE_SELF_SIGNED when a test loads that keystore.
     */
    public static final String DEFAULT_TEST_KEYSTORE_PASSWORD_SELF_SIGNED = "changeit";

    private ServerSocket serverSocket;
    private Thread thread = null;
    /**
     * Checked by the accept loop before and after each accept; set by tearDown() and by an
     * SSLException in run.
     */
    private boolean tearDown = false;
    /**
     * Null or empty means processRequest adds no Host header to replies.
     */
    private String hostName = "";

    private int port = STARTING_PORT;
    /**
     * Incremented once per processRequest call, outside the syncToken lock.
     */
    private int requestCount = 0;
    /**
     * These three counters are changed only inside syncToken blocks in processRequest.
     * currentConcurrentConnections counts requests inside processRequest, not open sockets, so
     * maxConcurrentConnections records how many requests were handled at the same time.
     */
    private int totalConnections = 0;
    private int maxConcurrentConnections = 0;
    private int currentConcurrentConnections = 0;

    /**
     * Lock object guarding the connection counters.
     */
    private final Object syncToken = new Serializable() {
        private static final long serialVersionUID = 1L;
    };

    /**
     * Canned replies. Lookup is responses.get(request), so whether an incoming request matches
     * depends on how MockRequest defines equals and hashCode.
     */
    private final Map<MockRequest, MockResponse> responses = new HashMap<MockRequest, MockResponse>();

    /**
     * Shared by all instances: the first TLS constructor to run creates and seeds it, and later
     * instances reuse the same generator.
     */
    private static SecureRandom random = null;

    public MockWebServer() throws Exception {
        this(STARTING_PORT);
    }

    public MockWebServer(int port) throws Exception {
        this(null, null, port);
    }

    /**
     * A null keystoreName gives a plain socket. Otherwise a JKS keystore is loaded and a TLS
     * context is built with SunX509 key managers and null trust managers, which selects the
     * default trust managers. Binding happens here, so a busy port fails the constructor before
     * any thread starts.
     */
    public MockWebServer(String keystoreName, String keystorePassword, int port) throws Exception {
        this.port = port;
        // initialize a server socket
        if (keystoreName != null) {
            // A null or blank name makes is null. KeyStore.load(null, ...) then creates an empty
            // keystore, so the server has no key to present.
            InputStream is = getKeystoreStream(keystoreName);

            // Seed material is an MD5 digest over two timestamps and a random UUID. It is fed to a
            // SHA1PRNG generator, and the eight bytes drawn afterwards are discarded.
            if (random == null) {
                long tm = System.currentTimeMillis();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(Long.toString(tm).getBytes());
                md5.update(java.util.UUID.randomUUID().toString().getBytes());
                tm = System.currentTimeMillis();
                md5.update(Long.toBinaryString(tm).getBytes());
                random = SecureRandom.getInstance("SHA1PRNG");
                random.setSeed(md5.digest());
                byte[] buf = new byte[8];
                random.nextBytes(buf);
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore ks = KeyStore.getInstance("JKS");
            // keystorePassword must be non-null here, or toCharArray throws NullPointerException.
            ks.load(is, keystorePassword.toCharArray());
            kmf.init(ks, keystorePassword.toCharArray());
            ctx.init(kmf.getKeyManagers(), null, random);

            ServerSocketFactory ssocketFactory = ctx.getServerSocketFactory();
            SSLServerSocket sslServerSocket = (SSLServerSocket) ssocketFactory.createServerSocket(port);
            WebServiceUtils.limitSSLProtocols(sslServerSocket, "TLS");
            serverSocket = sslServerSocket;
            serverSocket.setReuseAddress(true);
            ((SSLServerSocket) serverSocket).setEnabledCipherSuites(((SSLServerSocket) serverSocket).getSupportedCipherSuites());
        }
        else {
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
        }

        // The accept loop starts as soon as construction finishes, so tests can send requests
        // right away; mappings added later are seen by later requests.
        thread = new Thread(this, "Mock Web Server");
        thread.start();
    }

    /**
     * @deprecated - in favor of MockWebServer(String keystoreName, String keystorePassword, int port)
     */
    @Deprecated
    public MockWebServer(int port, String keyStoreName, String keyStorePassword) throws Exception {
        // Same as the three-argument constructor except for how the keystore is found. It also
        // sets JVM-wide SSL system properties, including SSL debug output, and these stay set for
        // the rest of the process, even after tearDown.
        this.port = port;
        // configure the SSLServerSocket to use the designated keyStore file
        if (keyStoreName != null) {
            System.setProperty("javax.net.ssl.keyStore", WebServiceUtils.findKeyStoreFromClassPath(getClass(), keyStoreName));
            System.setProperty("javax.net.ssl.keyStorePassword", keyStorePassword);
            System.setProperty("java.protocol.handler.pkgs", "com.sun.net.ssl.internal.www.protocol");
            System.setProperty("javax.net.debug", "ssl");

            if (random == null) {
                long tm = System.currentTimeMillis();
                MessageDigest md5 = MessageDigest.getInstance("MD5");
                md5.update(Long.toString(tm).getBytes());
                md5.update(java.util.UUID.randomUUID().toString().getBytes());
                tm = System.currentTimeMillis();
                md5.update(Long.toBinaryString(tm).getBytes());
                random = SecureRandom.getInstance("SHA1PRNG");
                random.setSeed(md5.digest());
                byte[] buf = new byte[8];
                random.nextBytes(buf);
            }
            SSLContext ctx = SSLContext.getInstance("TLS");
            KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
            KeyStore ks = KeyStore.getInstance("JKS");
            // The path comes from WebServiceUtils.findKeyStoreFromClassPath and is opened as a
            // file rather than as a classpath stream.
            String keystorePath = WebServiceUtils.findKeyStoreFromClassPath(getClass(), keyStoreName);
            ks.load(new FileInputStream(keystorePath), keyStorePassword.toCharArray());
            kmf.init(ks, keyStorePassword.toCharArray());
            ctx.init(kmf.getKeyManagers(), null, random);

            ServerSocketFactory ssocketFactory = ctx.getServerSocketFactory();
            SSLServerSocket sslServerSocket = (SSLServerSocket) ssocketFactory.createServerSocket(port);
            WebServiceUtils.limitSSLProtocols(sslServerSocket, "TLS");
            serverSocket = sslServerSocket;
            serverSocket.setReuseAddress(true);
            ((SSLServerSocket) serverSocket).setEnabledCipherSuites(((SSLServerSocket) serverSocket).getSupportedCipherSuites());
        }
        else {
            // initialize a server socket
            serverSocket = new ServerSocket(port);
            serverSocket.setReuseAddress(true);
        }

        thread = new Thread(this, "Mock Web Server");
        thread.start();
    }

    /**
     * Tries getResourceAsStream first, which resolves names relative to this class's package
     * unless they start with '/', then falls back to a file path. A missing file throws
     * FileNotFoundException; a null or blank name returns null.
     */
    InputStream getKeystoreStream(String keystoreName) throws IOException {
        InputStream is = null;
        if (keystoreName != null && keystoreName.trim().length() > 0) {
            is = getClass().getResourceAsStream(keystoreName);
            if (is == null) {
                is = new FileInputStream(keystoreName);
            }
        }
        return is;
    }

    /**
     * Stop this instance of the MockServer and release the port.
     */
    public void tearDown() {
        // The flag is set before the socket is closed so the loop sees it when accept fails and
        // exits instead of retrying.
        tearDown = true;
        try {
            // Closing the server socket unblocks the pending accept with a SocketException, which
            // run treats as shutdown.
            serverSocket.close();
        }
        catch (IOException ex) {
            //ignore...assume we dont care because we are shutting things down at this point
        }
        // join waits only for the accept thread; request threads already started are not waited
        // for.
        thread.interrupt();
        try {
            thread.join();
        }
        catch (InterruptedException ex) {
            //ignore
        }
    }

    /**
     * Accept loop. Each connection is served on a new thread, so slow or delayed responses do not
     * block further accepts.
     */
    public void run() {
        try {
            while (!tearDown) {
                // own this socket...
                Socket socket = null;
                try {
                    if (!tearDown) {
                        socket = serverSocket.accept();
                        // Checked again after accept so a connection that arrives during shutdown
                        // is not dispatched.
                        if (!tearDown) {
                            RequestThread requestThread = new RequestThread(socket, this);
                            new Thread(requestThread).start();
                        }
                    }
                }
                catch (javax.net.ssl.SSLException ex) {
                    //something happened..kill the thread.
                    ex.printStackTrace();
                    // Any SSLException from accept ends the loop for good, and the finally block
                    // closes the server socket.
                    tearDown = true;
                }
                catch (IOException ex) {
                    // The message from closing the socket during tearDown is matched
                    // case-insensitively so normal shutdown prints no trace.
                    if (!"socket closed".equalsIgnoreCase(ex.getMessage())) {
                        ex.printStackTrace();
                    }
                }
            }
        }
        finally {
            try {
                serverSocket.close();
            }
            catch (IOException ex) {

            }
        }
    }

    /**
     * Serves exactly one request per connection. The socket is closed in finally, matching the
     * Connection: close header that combineHeaders adds. Any exception becomes a 500 reply whose
     * body is the exception message in UTF-8, or empty when there is none.
     */
    void processSocket(Socket socket) {
        try {
            // get the input stream of this socket...
            InputStream inputStream = socket.getInputStream();
            MockRequest request = null;
            // read in the request stream
            String line = readLine(inputStream);
            // An empty or one-token request line makes StringTokenizer throw
            // NoSuchElementException, which the catch turns into a 500 reply.
            request = parseFirstLine(line);
            line = readLine(inputStream);
            //pull the headers out
            while (line != null && line.length() > 0) {
                // Splits at the first colon only, so "Host: localhost:8085" yields name "Host" and
                // value "localhost:8085".
                String[] parts = line.split("\\:", 2);
                if (parts.length > 1) {
                    String headerName = parts[0].trim();
                    String headerValue = parts[1].trim();
                    // Each Cookie header becomes a single cookie through
                    // WebServiceUtils.parseCookie and goes to the cookie list, not the header map.
                    if ("Cookie".equalsIgnoreCase(headerName)) {
                        //parse the header value into a cookie
                        NewCookie cookie = WebServiceUtils.parseCookie(headerValue);
                        request.addCookie(cookie.toCookie());
                    }
                    else {
                        // Name matching here is case-sensitive. A second Content-Length, arriving
                        // once getContentLength already reports a positive value, aborts the
                        // request and produces a 500 whose body is the exception text.
                        if ("Content-Length".equals(headerName) && request.getContentLength() > 0) {
                            //if we end up with two Content-Length headers we should blowup. Something likely got rewritten
                            //strangely and we really want to barf here
                            throw new Exception("Attempted to rewrite content-length header twice");
                        }
                        request.addHeader(headerName, headerValue);
                    }
                }
                else {
                    System.err.println("I dont know what " + line + " is.");
                }
                line = readLine(inputStream);
            }

            if (line != null) {
                //pull the body off if there is one...

                int contentLength = request.getContentLength();
                if (contentLength > 0) {
                    byte[] body = new byte[contentLength];
                    int totalRead = 0;
                    // read may return fewer bytes than asked, so the loop continues from
                    // totalRead. If the stream ends early, the unread tail stays zero: with a
                    // length of 100 and EOF after 60 bytes, the last 40 bytes are zeros.
                    while (totalRead < contentLength) {
                        int count = inputStream.read(body, totalRead, contentLength - totalRead);
                        if (count < 0) {
                            break;
                        }
                        totalRead += count;
                    }
                    request.setBody(body);
                }
                else {
                    //try to see if there is transport encoding specified
                    String transportEncoding = request.getHeader("TRANSFER-ENCODING");
                    if ("chunked".equalsIgnoreCase(transportEncoding)) {
                        inputStream = new ChunkedInputStream(inputStream);
                        ByteArrayOutputStream bos = new ByteArrayOutputStream();
                        WebServiceUtils.pipeStreams(null, inputStream, bos);
                        request.setBody(bos.toByteArray());
                    }
                }
            }

            // process the response...
            byte[] response = processRequest(request);
            // This is a reference comparison, so only the shared marker array stored by
            // failRequest closes the socket; a mapped body that merely has the same byte is sent
            // normally.
            if (response == CLOSE_SOCKET_MARKER) {
                // we are to fail the request...by simply closing
                // the connection.
                socket.close();
            }
            else {
                // write out the response stream
                OutputStream os = socket.getOutputStream();
                os.write(response);
                os.flush();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            try {
                String message = ex.getMessage();
                byte[] body = null;
                if (message != null) {
                    body = message.getBytes("UTF-8");
                }
                socket.getOutputStream().write(wrapInHttpResponse(body, HttpStatus.SC_INTERNAL_SERVER_ERROR, null));
            }
            catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        finally {
            try {
                //close the socket...
                socket.close();
            }
            catch (IOException ex) {

            }
        }
    }

    /**
     * Reads byte by byte, drops every CR and stops at LF or end of stream. Each byte is cast
     * directly to a char, so non-ASCII bytes become Latin-1 characters. At end of stream it
     * returns an empty string, which ends the header loop.
     */
    private String readLine(InputStream is) throws IOException {
        StringBuilder builder = new StringBuilder();
        int ch;
        for (ch = is.read(); ch != '\n' && ch != -1; ch = is.read()) {
            if (ch != '\r') {
                builder.append((char) ch);
            }

        }
        return builder.toString();
    }

    /**
     * "GET /svc/a?x=1&y=2 HTTP/1.1" gives method GET, path "/svc/a" and query "x=1&y=2". The HTTP
     * version token is ignored, and text after a second '?' is dropped.
     */
    private MockRequest parseFirstLine(String line) {
        //extract the request method and pull out the path.
        StringTokenizer tokenizer = new StringTokenizer(line);
        String method = tokenizer.nextToken();
        String path = tokenizer.nextToken();
        String[] parts = path.split("\\?");
        MockRequest request = new MockRequest(method, parts[0]);
        if (parts.length > 1) {
            request.setQueryParams(parts[1]);
        }
        return request;
    }

    /**
     * UTF-8 is a charset every Java platform must support, so the platform-default fallback is
     * defensive.
     */
    public void mapRequest(MockRequest request, String responseBody) {
        byte[] body = null;
        try {
            body = responseBody.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException ex) {
            body = responseBody.getBytes();
        }
        mapRequest(request, new MockResponse(body));
    }

    /**
     * Registering an equal request again replaces its earlier response.
     */
    public void mapRequest(MockRequest request, MockResponse response) {
        responses.put(request, response);
    }

    /**
     * For a given request, add one that causes the web server to return a
     * failure. This will cause the connection to be closed for this request.
     *
     * @param request - Request to treat as a failure.
     */
    public void failRequest(MockRequest request) {
        // Stores the shared marker instance itself, which processRequest and processSocket
        // recognise by identity.
        responses.put(request, new MockResponse(CLOSE_SOCKET_MARKER));
    }

    public int getPort() {
        return port;
    }

    /**
     * Returns the full reply bytes: the marker array for failed mappings, a 404 for unknown
     * requests, or a 500 with a stack trace if anything throws. That includes an interrupt during
     * the configured delay.
     */
    public byte[] processRequest(MockRequest request) {
        byte[] result = new byte[0];
        synchronized (syncToken) {
            currentConcurrentConnections++;
            totalConnections++;
            if (currentConcurrentConnections > maxConcurrentConnections) {
                maxConcurrentConnections = currentConcurrentConnections;
            }
        }
        try {
            requestCount++;
            MockResponse response = responses.get(request);
            if (response != null) {
                byte[] body = response.getBody();
                if (body == CLOSE_SOCKET_MARKER) {
                    // we are failing this one...
                    result = body;
                }
                else {
                    long delay = response.getReadDelay();
                    // A delay of -1 means no pause. The sleep holds the request inside the counted
                    // region, so two clients hitting a 500 ms mapping together push
                    // maxConcurrentConnections to 2.
                    if (delay != -1) {
                        Thread.sleep(delay);
                    }
                    // Headers are copied into a new map so the Set-Cookie and Host entries added
                    // below go only into this reply.
                    Map<String, String> combinedHeaders = new HashMap<String, String>();
                    combinedHeaders.putAll(response.getHeaders());
                    List<NewCookie> cookies = response.getCookies();
                    Iterator<NewCookie> itr = cookies.iterator();
                    String setCookie = null;
                    while (itr.hasNext()) {
                        Cookie cookie = itr.next();
                        // Header lines end in bare LF, so each cookie is written as its own
                        // Set-Cookie line.
                        setCookie = (setCookie == null ? "" : setCookie + "\nSet-Cookie: ") + cookie.toString();
                    }
                    // For cookies a=1 and b=2 the value is "a=1\nSet-Cookie: b=2".
                    // wrapInHttpResponse writes it after "Set-Cookie: ", which produces two header
                    // lines.
                    if (setCookie != null) {
                        combinedHeaders.put("Set-Cookie", setCookie);
                    }
                    //stuff the host in here if we have one
                    if (hostName != null && !hostName.isEmpty()) {
                        combinedHeaders.put("Host", hostName);
                    }
                    result = wrapInHttpResponse(body, response.getHttpCode(), combinedHeaders);
                }
            }
            else {
                // Unmapped requests get a 404 with an empty body and the default headers.
                result = getHttpNotFoundResponse();
            }
        }
        catch (Throwable th) {
            StringWriter writer = new StringWriter();
            th.printStackTrace(new PrintWriter(writer));
            result = wrapInHttpResponse(writer.toString().getBytes(), HttpStatus.SC_INTERNAL_SERVER_ERROR, new HashMap<String, String>());
        }
        finally {
            // Decremented in finally so the count stays balanced even when the reply fails.
            synchronized (syncToken) {
                currentConcurrentConnections--;
            }
        }
        return result;
    }

    /**
     * Read without taking syncToken.
     */
    public int getTotalConnections() {
        return totalConnections;
    }

    public int getMaxConcurrentConnections() {
        return maxConcurrentConnections;
    }

    public static byte[] getHttpNotFoundResponse() {
        return wrapInHttpResponse(null, HttpStatus.SC_NOT_FOUND, null);
    }

    public static byte[] wrapInHttpOKResponse(byte[] body, HashMap<String, String> headers) {
        return wrapInHttpResponse(body, HttpStatus.SC_OK, headers);
    }

    /**
     * The status line, every header and the blank separator line end in a bare LF, and header
     * order follows HashMap iteration. For body "ok" and code 200 the reply starts "HTTP/1.1 200
     * OK\n", includes "Content-Length: 2\n", then "\n" and "ok".
     */
    public static byte[] wrapInHttpResponse(byte[] body, int httpResponseCode, Map<String, String> headers) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(("HTTP/1.1 " + httpResponseCode + " " + getResponseCodeString(httpResponseCode) + '\n').getBytes());
            Map<String, String> map = combineHeaders(body, headers);
            Iterator<String> iter = map.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                bos.write(key.getBytes());
                bos.write(": ".getBytes());
                bos.write(map.get(key).toString().getBytes());
                bos.write("\n".getBytes());
            }
            bos.write("\n".getBytes());
            if (body != null) {
                bos.write(body);
            }
        }
        catch (IOException ex) {
            ex.printStackTrace();
            //won't happen with a ByteArrayOutputStream?
        }
        return bos.toByteArray();
    }

    /**
     * A null or IDENTITY mode, or a null body, returns the input unchanged. GZIP and DEFLATE
     * compress through an 8192-byte buffer. Any other mode leaves os null and returns an empty
     * array.
     */
    static byte[] compress(byte[] body, CompressionMode compressionMode) throws IOException {
        byte[] result = body;
        if (compressionMode != null && compressionMode != CompressionMode.IDENTITY && body != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            OutputStream os = null;
            try {
                switch (compressionMode) {
                    case GZIP:
                        os = new GZIPOutputStream(bos, 8192);
                        break;
                    case DEFLATE:
                        os = new DeflaterOutputStream(bos, new Deflater(), 8192);
                        break;
                }
                if (os != null) {
                    os.write(body, 0, body.length);
                    // close finishes the compressed stream, writing its trailer, before bos is
                    // read; without it the output would be truncated. The later closeNoThrow then
                    // closes an already closed stream.
                    os.close();
                }
                result = bos.toByteArray();
            }
            finally {
                WebServiceUtils.closeNoThrow(os);
            }
        }
        return result;
    }

    /**
     * Applies the same pass-through rules as compress. GZIPInputStream reads the gzip header in
     * its constructor, so input that is not gzip throws IOException here.
     */
    static byte[] decompress(byte[] body, CompressionMode compressionMode) throws IOException {
        byte[] result = body;
        if (compressionMode != null && compressionMode != CompressionMode.IDENTITY && body != null) {
            ByteArrayInputStream bis = new ByteArrayInputStream(body);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            InputStream is = null;
            try {
                switch (compressionMode) {
                    case GZIP:
                        is = new GZIPInputStream(bis, 8192);
                        break;
                    case DEFLATE:
                        is = new InflaterInputStream(bis, new Inflater(), 8192);
                        break;
                }
                if (is != null) {
                    WebServiceUtils.pipeStreams(null, is, bos);
                    is.read(body, 0, body.length);
                    is.close();
                }
                result = bos.toByteArray();
            }
            finally {
                WebServiceUtils.closeNoThrow(is);
                WebServiceUtils.closeNoThrow(bos);
            }
        }
        return result;
    }

    private static String getResponseCodeString(int code) {
        return HttpStatus.getStatusText(code);
    }

    /**
     * Builds the defaults first (Content-Type text/xml unless the caller has one in any case,
     * Content-Length, Server, Connection and Date), then applies the caller's entries. A null
     * value removes a default, so {"Connection": null} drops that header.
     */
    static Map<String, String> combineHeaders(byte[] responseBody, Map<String, String> headers) {
        HashMap<String, String> newSet = new HashMap<String, String>();
        boolean hasContentType = false;
        if (headers != null) {
            Iterator<String> iterator = headers.keySet().iterator();
            while (iterator.hasNext() && !hasContentType) {
                String name = iterator.next();
                if ("Content-Type".equalsIgnoreCase(name)) {
                    hasContentType = true;
                }
            }
        }
        if (!hasContentType) {
            newSet.put("Content-Type", "text/xml");
        }
        newSet.put("Content-Length", (responseBody == null ? "0" : String.valueOf(responseBody.length)));
        newSet.put("Server", "Webservices Client Mock Server");
        newSet.put("Connection", "close");
        newSet.put("Date", getHttpTodaysDate());
        if (headers != null && headers.size() > 0) {
            Iterator<String> iter = headers.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                String value = headers.get(key);
                if (value == null) {
                    newSet.remove(key);
                }
                else {
                    // Overrides replace a default only on an exact key match, so a caller key that
                    // differs from a default only in case is written as an extra header.
                    newSet.put(key, value);
                }
            }
        }
        return newSet;
    }

    /**
     * Inner class to handle the incoming request.
     */
    private static final class RequestThread implements Runnable {
        /**
         * Holds one accepted socket; a new thread is created for each connection, with no pool.
         */
        private Socket socket = null;
        MockWebServer server = null;

        public RequestThread(Socket socket, MockWebServer server) {
            this.socket = socket;
            this.server = server;
        }

        public void run() {
            server.processSocket(socket);
        }
    }

    public int getRequestCount() {
        return requestCount;
    }

    /**
     * Formats the current time in the JVM's default locale and time zone. The pattern gives a
     * numeric month and a 12-hour clock with no AM/PM marker.
     */
    private static String getHttpTodaysDate() {
        DateFormat dateFormat = new SimpleDateFormat("E, d MM yyyy hh:mm:ss z");
        return dateFormat.format(new Date());
    }

    public String getHostName() {
        return hostName;
    }

    /**
     * Read by processRequest on request threads for each later reply; null or empty turns the Host
     * header off.
     */
    public void setHostName(String hostName) {
        this.hostName = hostName;
    }
}
