package com.lanvalix.fsc.common.sif;

import com.lanvalix.fsc.common.FileHelper;
import com.lanvalix.fsc.common.MiscHelper;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

//------------------------------------------------------------------------------

public class Connection_SIF {
    //
    // Request types for sendRequest()
    public static final int REQUEST_TYPE_NORMAL       = 0;
    /**
     * EXPECT sends headers only, with an Expect header. PAYLOAD_ONLY sends the bare payload with
     * no header.
     */
    public static final int REQUEST_TYPE_EXPECT       = 1;
    public static final int REQUEST_TYPE_PAYLOAD_ONLY = 2;
    //
    // Miscellaneous constants
    public static final int MAX_MSG_SIZE = 4000000;     // Maximum RX message size
    /**
     * This is shared by all instances and seeded once when the class loads.
     */
    public static SecureRandom random = null;
    //
    // Default request headers
    public static final String REQ_CONTENT_TYPE = "application/xml;charset=\"utf-8\"";
    public static final String REQ_METHOD = "POST";
    public static final String REQ_VERSION = "HTTP/1.1";
    //
    // Default response headers
    public static final String RES_CODE = "200";
    public static final String RES_CONTENT_TYPE = "application/xml;charset=\"utf-8\"";
    public static final String RES_MSG = "OK";
    public static final String RES_SERVER = "FSC SIF-ToolKit v1.0";
    public static final String RES_VERSION = "HTTP/1.1";
    //
    // Members
    private SimpleDateFormat sdf;
    private String reqPath = "/";
    public boolean debug = false;                       // Prints HTTP Headers to System.out
    public boolean keepAlive = true;                    // Keep connection open between messages
    public Socket socket = null;
    protected boolean isClosed = true;                  // Indicates if connection is closed
    /**
     * This is set by receiveRequest() from the client's Connection header and consumed by
     * sendResponse().
     */
    protected boolean requestedClose = false;           // Used by server-side classes 
    protected boolean secure = false;                   // Create SSL connection
    protected int port;
    protected InputStream inp = null;                   // Conn as an InputStream
    protected OutputStream out = null;                  // Conn as an OutputStream
    protected String host;                              // Remote host (maybe null)
    protected String keystoreName;                      // Full path to keystore file
    protected String keystorePW;                        // Password for keystore file
    protected String truststoreName;                    // Full path to trust store file
    protected String truststorePW;                      // Password for trust store file

    // Static Initializer
    static {
        // The seed mixes two clock readings and the class name through MD5. setSeed adds to the
        // SecureRandom's own seeding rather than replacing it.
        try {
            // Setup secure random used for SSL
            long tm = System.currentTimeMillis();
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(Long.toString(tm).getBytes());
            md5.update("Connection_SIF".getBytes());
            tm = System.currentTimeMillis();
            md5.update(Long.toBinaryString(tm).getBytes());
            random = new SecureRandom();
            random.setSeed(md5.digest());
            // Force some random data before we need it
            byte[] buf = new byte[8];
            random.nextBytes(buf);
        } catch (NoSuchAlgorithmException nsae) { /* Doesn't happen */ }
    }

    /**
    * Creates a Connection_SIF object for outbound connections.
    */
    public Connection_SIF() {
        // This is the HTTP date layout, always rendered in GMT. Each instance has its own
        // formatter, and every send formats the current time.
        sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
    }

    /**
    * Closes the currently open socket (if any).
    *
    * @throws IOException if closing the socket fails.
    */
    public void close() throws IOException {
        // With no socket, the NullPointerException is also rethrown as an IOException. The finally
        // block still marks the object closed either way.
        try {
            socket.close();
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        } finally {
            // Clean up socket related datas
            socket = null;
            inp = null;
            out = null;
            isClosed = true;
        }
    }

    /**
    * Initializes the object for use with outbound connections (to keep connections
    * alive).
    *
    * @param host Hostname or IP address 
    * @param port Port number of remote host
    * @param uri The URI to append to the POST request line
    * @param truststoreName Full path to an existing JKS trust store file
    * @param truststorePW Password of existing trust store file
    * @param keystoreName Full path to an existing JKS key store file
    * @param keystorePW Password of existing key store file
    */
    public void initialize(String host, int port, String uri,
        String truststoreName, String truststorePW, String keystoreName, String keystorePW)
    {
        this.host = host;
        this.port = port;
        // Only a truststore turns on SSL. A keystore given without a truststore is ignored, and a
        // plain socket is used.
        this.secure = (truststoreName != null);
        this.keystoreName = keystoreName;
        this.keystorePW = keystorePW;
        this.truststoreName = truststoreName;
        this.truststorePW = truststorePW;
        this.reqPath = uri;
    }

    /**
    * Initializes the object using a pre-existing socket connection.  Useful
    * for server-side code.  Note that the socket must already be open and 
    * connected.
    *
    * @param socket Socket used for connection.
    * @param uri The URI to append to the POST request line
    * @param secure Flag indicating if connection is SSL connection
    */
    public void initializeUsingSocket(Socket socket, String uri, boolean secure) {
        this.host = null;
        this.port = 0;
        this.reqPath = uri;
        this.secure = secure;
        this.socket = socket;
        // If the streams cannot be obtained, both are null while isOpen() still returns true.
        if (socket != null) {
            isClosed = false;
            try {
                inp = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (IOException ioe) {
                inp = null;
                out = null;
            }
        }
    }

    /**
    * Does this object currently have an open socket connection.
    *
    * @return True if the connection is open.
    */
    public boolean isOpen() {
        return !isClosed;
    }

    /**
    * Opens a socket connection to the remote host using the host and port number
    * specified in the call to initialize().
    *
    * @exception IOException on error
    */
    public void open() throws IOException {
        // Reopening always discards any current socket first.
        if (isOpen()) close();                  // If object is already open, close it first
        // With no host, for example after initializeUsingSocket(), nothing is opened and the
        // object stays closed.
        if (host != null) {                     // If we know from previous init() values
            try {
                if (secure) {
                    SSLSocketFactory factory = null;
                    if (keystoreName != null) {
                        try {
                            SSLContext ctx = SSLContext.getInstance("TLS");
                            //
                            // KEYSTORE
                            KeyManagerFactory kmf =
                                KeyManagerFactory.getInstance("SunX509");
                            KeyStore ks = KeyStore.getInstance("JKS");
                            ks.load(new FileInputStream(keystoreName),
                                keystorePW.toCharArray());
                            kmf.init(ks, keystorePW.toCharArray());
                            // 
                            // TRUSTSTORE
                            TrustManagerFactory tmf =
                                TrustManagerFactory.getInstance("SunX509");
                            KeyStore ts = KeyStore.getInstance("JKS");
                            ts.load(new FileInputStream(truststoreName),
                                truststorePW.toCharArray());
                            tmf.init(ts);
                            // INIT
                            ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), random);
                            factory = ctx.getSocketFactory();
                        } catch (Exception e) {
                            throw new IOException(e.getMessage());
                        }
                    } else {            // Trust store only (no keystore)
                        try {
                            SSLContext ctx = SSLContext.getInstance("TLS");
                            TrustManagerFactory tmf =
                                TrustManagerFactory.getInstance("SunX509");
                            KeyStore ts = KeyStore.getInstance("JKS");
                            ts.load(new FileInputStream(truststoreName),
                                truststorePW.toCharArray());
                            tmf.init(ts); 
                            ctx.init(null, tmf.getTrustManagers(), random);
                            factory = ctx.getSocketFactory();
                        } catch (Exception e) {
                            throw new IOException(e.getMessage());
                        }
                    }
                    // factory is non-null here, because both branches either assign it or throw.
                    socket = factory.createSocket(host, port);
                } else {
                    socket = new Socket(host, port);
                }
                isClosed = false;
                inp = socket.getInputStream();
                out = socket.getOutputStream();
            } catch (UnknownHostException uhe) {
                throw new IOException("Host (" + host + ") is unknown.");
            }
        }
    }

    /**
    * Blocks the caller until a message is received over the existing connection.
    * Use of this method requires initialize() or initializeUsingSocket() be
    * called first with the appropriate values.
    *
    * @return The raw payload byte array, or null if connection is closed.
    * @exception IOException on error
    */
    public byte[] receiveRequest() throws IOException {
        HTTP_Request request = new HTTP_Request();
        receiveRequest(request);
        return request.payload;
    }

    /**
    * Blocks the caller until a message is received over the existing connection.
    * Use of this method requires initialize() or initializeUsingSocket() be
    * called first with the appropriate values.  Stuffs the message information
    * into the passed in HTTP_Request object (the payload is filled in as a byte
    * array).  The socket is not automatically closed.  Use isOpen() to check
    * this condition.
    *
    * @exception IOException on error
    */
    public void receiveRequest(HTTP_Request request) throws IOException {
        boolean closeConn = false;
        boolean isOneOne = true;
        boolean isSocketClosed = false;
        InputStream is = new BufferedInputStream(inp);
        byte[] buf = null;
        int offset = 0;
        int read = 0;
        int contentLength = 0;
        String line = "";
        StringBuffer rawBuf = new StringBuffer();
        int i = -1,j = -1,colon;
        //
        // Get the Start Line
        do {
            line = FileHelper.readLineFromISO8859_1(is);
            isSocketClosed = (line == null);
            if (debug) {
                rawBuf.append(line + "\r\n");
            }
        } while (!isSocketClosed && line.equals(""));
        if (isSocketClosed) {
            return;
        }
        i = line.indexOf(" ");
        request.headers.put("METHOD", line.substring(0, i));
        j = line.indexOf(" ",i+1);
        String URI = "";
        // A leading slash is dropped from the URI, e.g. "POST /sif/zone HTTP/1.1" stores
        // "sif/zone" under "URI".
        if ((i != -1) && (j != -1)) {
            if (line.charAt(i+1) == '/') {
                URI = line.substring(i+2,j);
            } else {
                URI = line.substring(i+1,j);
            }
        }
        request.headers.put("URI", URI);
        // Only an exact "HTTP/1.1" anywhere on the line counts as 1.1. Anything else is handled
        // with 1.0 keep-alive rules.
        isOneOne = (line.indexOf("HTTP/1.1") != -1);
        i = line.indexOf("HTTP/");
        j = line.indexOf(" ",i+1);
        if (i != -1) {
            String version = "";
            if (j != -1) {
                version = line.substring(i+5,j);
            } else {
                version = line.substring(i+5);
            }
        }
        //
        // Get the headers
        if (!isSocketClosed) {
            line = FileHelper.readLineFromISO8859_1(is);
            isSocketClosed = (line == null);
            if (debug) {
                rawBuf.append(line + "\r\n");
            }
        }
        while (!isSocketClosed && !line.equals("")) {
            colon = line.indexOf(":");
            // Lines with no colon, or with an empty name, are ignored. Names are stored
            // lowercased, and a repeated header replaces the earlier value.
            if (colon > 0) {
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon+1).trim();
                request.headers.put(name.toLowerCase(), value);
            }
            line = FileHelper.readLineFromISO8859_1(is);
            isSocketClosed = (line == null);
            if (debug) {
                rawBuf.append(line + "\r\n");
            }
        }
        //
        // Check keep-alive
        String str = (String)(request.headers.get("connection"));
        // Under 1.1 only "close" ends the connection. Under 1.0 anything but "Keep-Alive" does.
        // requestedClose changes only when a Connection header is present and is read later by
        // sendResponse().
        if (str != null) {
            closeConn = str.equalsIgnoreCase("close");
            if (!isOneOne && !str.equalsIgnoreCase("Keep-Alive")) {
                closeConn = true;
            }
            requestedClose = closeConn;
        }
        //
        // Get the Body
        if (!isSocketClosed) {
            str = (String)(request.headers.get("content-length"));
            // The body length is clamped to 0..MAX_MSG_SIZE. A Content-Length of 5000000 reads
            // only 4000000 bytes.
            contentLength = MiscHelper.toInt(str, 0);
            if (contentLength < 0) {
                contentLength = 0;
            }
            if (contentLength > MAX_MSG_SIZE) {
                contentLength = MAX_MSG_SIZE;
            }
            read = 0;
            offset = 0;
            buf = new byte[contentLength];
            // read() may return fewer bytes than asked for, so it loops until the body is
            // complete. A negative count means the peer closed mid-body.
            while (offset < contentLength) {
                read = is.read(buf, offset, contentLength - offset);
                if (read < 0) {
                    isSocketClosed = true;
                    break;
                } else {
                    offset += read;
                }
            }
            request.payload = buf;
            if (debug) {
                rawBuf.append(new String(buf));
            }
        }
        if (debug) {
            System.out.println("\r\n\r\nINCOMING REQUEST:\r\n" + rawBuf.toString());
        }
        // A close before the body was complete discards the partial payload. The parsed headers
        // are kept.
        if (isSocketClosed) {
            rawBuf = null;
            request.payload = null;
        }
    }

    /**
    * Blocks the caller until a message is received over the existing connection.
    * Use of this method requires initialize() or initializeUsingSocket() be
    * called first with the appropriate values.
    *
    * @return The raw response payload byte array
    * @exception IOException on error
    */
    public byte[] receiveResponse() throws IOException {
        HTTP_Response response = new HTTP_Response();
        receiveResponse(response);
        return response.payload;
    }

    /**
    * Blocks the caller until a message is received over the existing connection.
    * Use of this method requires initialize() or initializeUsingSocket() be
    * called first with the appropriate values.  Stuffs the message information
    * into the passed in HTTP_Response object.  The socket is closed
    * automatically if requested by the server or if keepAlive is false.
    *
    * @exception IOException on error
    */
    public void receiveResponse(HTTP_Response response) throws IOException {
        boolean closeConn = false;
        InputStream is = new BufferedInputStream(inp);
        byte[] buf = null;
        int offset = 0;
        int read = 0;
        int contentLength = 0;
        String line = "";
        StringBuffer rawBuf = new StringBuffer();
        boolean isSocketClosed;
        int i = -1, j = -1, colon;
        String str;
        //
        // Get the Start Line
        do {
            line = FileHelper.readLineFromISO8859_1(is);
            isSocketClosed = (line == null);
            if (debug) {
                rawBuf.append(line + "\r\n");
            }
        } while (!isSocketClosed && line.equals(""));
        if (isSocketClosed) {
            return;
        }
        // Status line example: "HTTP/1.1 200 OK" gives "200 OK", then code 200. If the code is not
        // numeric, -1 is passed as the default.
        i = line.indexOf(' ');
        str = line.substring(i).trim();
        i = str.indexOf(' ');
        response.code = MiscHelper.toInt((i != -1) ? str.substring(0,i) : str, -1);
        boolean isOneOne = (line.indexOf("HTTP/1.1") != -1);
        i = line.indexOf("HTTP/");
        j = line.indexOf(" ",i+1);
        if (i != -1) {
            if (j != -1) {
                str = line.substring(i+5,j);
            } else {
                str = line.substring(i+5);
            }
        }
        //
        // Get the headers
        if (!isSocketClosed) {
            line = FileHelper.readLineFromISO8859_1(is);
            isSocketClosed = (line == null);
            if (debug) {
                rawBuf.append(line + "\r\n");
            }
        }
        while (!isSocketClosed && !line.equals("")) {
            colon = line.indexOf(":");
            if (colon > 0) {
                String name = line.substring(0, colon).trim();
                String value = line.substring(colon+1).trim();
                response.headers.put(name.toLowerCase(), value);
            }
            line = FileHelper.readLineFromISO8859_1(is);
            isSocketClosed = (line == null);
            if (debug) {
                rawBuf.append(line + "\r\n");
            }
        }
        //
        // Check keep-alive
        str = (String)(response.headers.get("connection"));
        if (str != null) {
            closeConn = str.equalsIgnoreCase("close");
            if (!isOneOne && !str.equalsIgnoreCase("Keep-Alive")) {
                closeConn = true;
            }
        }
        //
        // Get the Body
        if (!isSocketClosed) {
            str = (String)(response.headers.get("content-length"));
            contentLength = MiscHelper.toInt(str, 0);
            if (contentLength < 0) {
                contentLength = 0;
            }
            if (contentLength > MAX_MSG_SIZE) {
                contentLength = MAX_MSG_SIZE;
            }
            read = 0;
            offset = 0;
            buf = new byte[contentLength];
            while (offset < contentLength) {
                read = is.read(buf, offset, contentLength - offset);
                if (read < 0) {
                    isSocketClosed = true;
                    break;
                } else {
                    offset += read;
                }
            }
            response.payload = buf;
            if (debug) {
                rawBuf.append(new String(buf));
            }
        }
        if (debug) {
            System.out.println("\r\n\r\nINCOMING RESPONSE:\r\n" + rawBuf.toString());
        }
        if (isSocketClosed) {
            rawBuf = null;
            response.payload = null;
        }
        // The connection is closed when the server asked for it or keepAlive is off, even when the
        // payload was discarded.
        if (closeConn || !keepAlive) {
            close();
        }
    }

    /**
    * Client-side routine; sends the passed in message over the connection specified
    * by the call to initialize().  If the object is not open on entry, the method will
    * first open the connection as necessary.  If useExpect it true, 100-Continue
    * mode is used.  The connection is closed if the server requests close via
    * keep-alive status or if keepAlive is false.
    *
    * @param payload The raw byte array of the message payload to be sent
    * @param useExpect True if 100-Continue mode should be used
    * @return The response payload.
    * @exception IOException on error
    */
    public byte[] sendMessage(byte[] payload, boolean useExpect) throws IOException {
        HTTP_Response response = new HTTP_Response();
        sendMessage(payload, useExpect, response);
        return response.payload;
    }

    /**
    * Client-side routine; sends the passed in message over the connection specified
    * by the call to initialize().  If the object is not open on entry, the method will
    * first open the connection as necessary.  If useExpect it true, 100-Continue
    * mode is used.  The connection is closed if the server requests close via
    * keep-alive status or if keepAlive is false.
    *
    * @param payload The raw byte array of the message payload to be sent
    * @param useExpect True if 100-Continue mode should be used
    * @param response The message response.
    * @exception IOException on error
    */
    public void sendMessage(byte[] payload, boolean useExpect, HTTP_Response response)
        throws IOException
    {
        try {
            //
            // Make sure there is an open connection
            if (isClosed) {
                open();
            }
            //
            // Send the message
            if (useExpect) {
                // The Expect exchange must keep the socket open so the payload can follow the
                // interim reply. Forcing keepAlive on keeps "Connection: close" out of the headers
                // and stops receiveResponse() from closing after the 100 reply.
                boolean fSavedKeepAlive = keepAlive;
                keepAlive = true;
                try {
                    try {
                        sendRequest(payload, REQUEST_TYPE_EXPECT);
                    } catch (IOException ioe) {
                        // A failed first send counts as a stale kept-alive connection. State is
                        // cleared directly rather than through close(), so open() builds a fresh
                        // socket. The request is retried once, and a second failure propagates.
                        socket = null;
                        inp = null;
                        out = null;
                        isClosed = true;
                        open();
                        sendRequest(payload, REQUEST_TYPE_EXPECT);
                    }
                    
                    // If the server answers 100 Continue, send the payload itself.
                    receiveResponse(response);
                    if (response.code == 100) {
                        // The caller's keepAlive is restored before the payload is sent, so the
                        // final request and the final response honour it.
                        keepAlive = fSavedKeepAlive;
                        try {
                            sendRequest(payload, REQUEST_TYPE_PAYLOAD_ONLY);
                        } catch (IOException ioe) {
                            socket = null;
                            inp = null;
                            out = null;
                            isClosed = true;
                            open();
                            sendRequest(payload, REQUEST_TYPE_PAYLOAD_ONLY);
                        }
                    }
                } catch (IOException ioe) {
                    keepAlive = fSavedKeepAlive;
                    throw ioe;
                }
                keepAlive = fSavedKeepAlive;
            } else {
                try {
                    sendRequest(payload, REQUEST_TYPE_NORMAL);
                } catch (IOException ioe) {
                    socket = null;
                    inp = null;
                    out = null;
                    isClosed = true;
                    open();
                    sendRequest(payload, REQUEST_TYPE_NORMAL);
                }
            }
            //
            // Read the response (if we need to)
            if ((!useExpect) || (response.code == 100)) {
                receiveResponse(response);
            }
        } catch (IOException ioe) {
            // Make sure we clear out the socket data
            socket = null;
            inp = null;
            out = null;
            isClosed = true;
            throw ioe;            
        }
    }
    
    /**
    * Sends the passed in payload as an HTTP request to the remote host.  The
    * method does not wait for the response.
    */
    public void sendRequest(byte[] payload, int nRequestType) throws IOException {
        // With a null payload, no Content-Type or Content-Length header is sent and there is no
        // body.
        int payloadLength = (payload != null) ? payload.length : 0;
        String now = sdf.format(new Date());    // GMT format
        StringBuffer header = new StringBuffer();
        // PAYLOAD_ONLY writes no header at all, only the raw payload bytes that follow an earlier
        // Expect request.
        if ((nRequestType == REQUEST_TYPE_NORMAL) || (nRequestType == REQUEST_TYPE_EXPECT)) {
            header.append(REQ_METHOD + " " + reqPath + " " + REQ_VERSION + "\r\n");
            header.append("Host: " + host + "\r\n");
            if (!keepAlive) {
                header.append("Connection: close\r\n");
            }
            if (payload != null) {
                header.append("Content-Type: " + REQ_CONTENT_TYPE + "\r\n");
                header.append("Content-Length: " + payload.length + "\r\n");
            }
            header.append("Date: " + now + "\r\n");
            if (nRequestType == REQUEST_TYPE_EXPECT) {
                header.append("Expect: 100-continue\r\n");
                // The Expect request carries the real Content-Length but no body. The body goes
                // out later as PAYLOAD_ONLY.
                payloadLength = 0;
            }
            header.append("\r\n");
        }
        // The header text becomes bytes through the platform default charset.
        byte[] hdr = header.toString().getBytes();
        byte[] buf = new byte[hdr.length + payloadLength];
        // Copy header and payload into one buffer so they are written together
        System.arraycopy(hdr, 0, buf, 0, hdr.length);
        if (payloadLength > 0) {
            System.arraycopy(payload, 0, buf, hdr.length, payloadLength);
        }
        if (debug) {
            System.out.print("\r\n\r\nOUTGOING REQUEST:\r\n" + new String(buf));
        }
        out.write(buf);
        out.flush();
    }
    
    /**
    * Sends the passed in payload as an HTTP response to the remote host.  The
    * HTTP status code and phrase are taken to be 200 and OK, respectively.
    * The connection is automatically closed if the keepAlive flag is false or
    * if the client requested closing.
    * 
    * @param payload HTTP response payload (null is OK)
    * @see sendResponse(String code, String msg, byte[] payload)
    */
    public void sendResponse(byte[] payload) throws IOException {
        sendResponse("200", "OK", payload);
    }
    
    /**
    * Sends the passed in payload as an HTTP response to the remote host.  The
    * HTTP status code and phrase are specified in the method call.
    * The connection is automatically closed if the keepAlive flag is false or
    * if the client requested closing.
    * 
    * @param code HTTP status code
    * @param msg HTTP status phrase
    * @param payload HTTP response payload (null is OK)
    */
    public void sendResponse(String code, String msg, byte[] payload) throws IOException {
        int payloadLength;
        //
        // Construct reponse
        String now = sdf.format(new Date());    // GMT format
        StringBuffer header = new StringBuffer();
        header.append(RES_VERSION + " " + code + " " + msg + "\r\n");
        // requestedClose comes from the last receiveRequest() on this object.
        if (requestedClose || !keepAlive) {
            header.append("Connection: close\r\n");
        }
        if (payload != null) {
            payloadLength = payload.length;
            header.append("Content-Type: " + RES_CONTENT_TYPE + "\r\n");
            header.append("Content-Length: " + payload.length + "\r\n");
        } else {
            payloadLength = 0;
        }
        header.append("Date: " + now + "\r\n");
        header.append("Server: " + RES_SERVER + "\r\n");
        header.append("\r\n");
        byte[] hdr = header.toString().getBytes();
        // Write out header with payload
        byte[] buf = new byte[hdr.length + payloadLength];
        System.arraycopy(hdr, 0, buf, 0, hdr.length);
        if (payload != null) {
            System.arraycopy(payload, 0, buf, hdr.length, payload.length);
        }
        if (debug) {
            System.out.print("\r\n\r\nOUTGOING RESPONSE:\r\n" + new String(buf));
        }
        out.write(buf);
        out.flush();
        // Close socket if requested or not keeping open
        if (requestedClose || !keepAlive) {
            close();
            // Cleared after closing so a reused object does not close its next connection on the
            // client's old request.
            requestedClose = false;         // Reset this value if we're gonna use the object again
        }
    }

    public boolean isDebug() {
        return debug;
    }
    
    public void setDebug(boolean debug) {
        this.debug = debug;
    }
}

//------------------------------------------------------------------------------
