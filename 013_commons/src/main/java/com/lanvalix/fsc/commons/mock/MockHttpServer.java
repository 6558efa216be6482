package com.lanvalix.fsc.commons.mock;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * In-process HTTP server for tests on this machine: each request goes to the request processor,
 * whose bytes are the whole response.
 */
public class MockHttpServer implements Runnable
{
    private static final Logger logger = Logger.getLogger(MockHttpServer.class);

    /** Ports tried from the starting port on when one is in use. */
    private static final int PORTS_TO_TRY = 100;

    private final int startingPort;
    private final int readTimeoutMillis;
    private final int backlog;
    private ServerSocket serverSocket;
    private Thread thread;
    private volatile boolean stopped;
    private MockHttpServerRequestProcessor requestProcessor;

    /**
     * @param startingPort the first port tried; the next ones are tried while a port is in use
     * @param readTimeoutMillis how long a request may take to arrive, 0 for no limit
     * @param backlog how many connections may wait, 0 for the system's default
     */
    public MockHttpServer(int startingPort, int readTimeoutMillis, int backlog) {
        this.startingPort = startingPort;
        this.readTimeoutMillis = readTimeoutMillis;
        this.backlog = backlog;
    }

    public void setRequestProcessor(MockHttpServerRequestProcessor requestProcessor) {
        this.requestProcessor = requestProcessor;
    }

    /** Binds to 127.0.0.1 on the first free port and serves requests on its own thread. */
    public synchronized void startServer() throws IOException {
        for (int port = startingPort; serverSocket == null; port++) {
            try {
                serverSocket = new ServerSocket(port, backlog, InetAddress.getByName("127.0.0.1"));
            }
            catch (BindException e) {
                if (port >= startingPort + PORTS_TO_TRY) {
                    throw e;
                }
            }
        }
        stopped = false;
        thread = new Thread(this, "MockHttpServer:" + getPort());
        thread.setDaemon(true);
        thread.start();
    }

    public synchronized void stopServer() {
        stopped = true;
        if (serverSocket != null) {
            try {
                serverSocket.close();
            }
            catch (IOException e) {
                logger.warn("Closing the server socket failed", e);
            }
            serverSocket = null;
        }
    }

    public int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    public String getServerURL() {
        return "http://127.0.0.1:" + getPort();
    }

    public void run() {
        ServerSocket ss = serverSocket;
        while (!stopped) {
            try {
                Socket socket = ss.accept();
                try {
                    socket.setSoTimeout(readTimeoutMillis);
                    serve(socket);
                }
                finally {
                    socket.close();
                }
            }
            catch (SocketException e) {
                if (!stopped) {
                    logger.error("MockHttpServer stopped", e);
                }
                return;
            }
            catch (IOException e) {
                logger.error("MockHttpServer request failed", e);
            }
        }
    }

    /** Reads one request (request line, headers, a Content-Length body) and writes its response. */
    private void serve(Socket socket) throws IOException {
        InputStream in = new BufferedInputStream(socket.getInputStream());
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.length() == 0) {
            return;
        }
        String[] parts = requestLine.split(" ");
        String method = parts[0].toUpperCase();
        String target = parts.length > 1 ? parts[1] : "/";

        HashMap<String, String> headers = new HashMap<String, String>();
        for (String line = readLine(in); line != null && line.length() > 0; line = readLine(in)) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toUpperCase(), line.substring(colon + 1).trim());
            }
        }
        String body = null;
        if (headers.containsKey("CONTENT-LENGTH")) {
            byte[] bytes = new byte[Integer.parseInt(headers.get("CONTENT-LENGTH"))];
            int read = 0;
            while (read < bytes.length) {
                int n = in.read(bytes, read, bytes.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
            body = new String(bytes, 0, read, "ISO-8859-1");
        }

        MockHttpServerRequest request = new MockHttpServerRequest(target, body, method.equals("POST"), method.equals("HEAD"), this);
        request.setRequestHeaders(headers);
        byte[] response = requestProcessor == null ? null : requestProcessor.processRequest(request);
        if (response == null) {
            response = wrapInHttpResponse(null, 404, null);
        }
        OutputStream out = socket.getOutputStream();
        out.write(response);
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return (c < 0 && line.size() == 0) ? null : line.toString("ISO-8859-1");
    }

    public static byte[] wrapInHttpOKResponse(byte[] body, HashMap<String, String> headers) {
        return wrapInHttpResponse(body, 200, headers);
    }

    /** A whole HTTP/1.1 response: status line, the headers with Content-Length, and the body. */
    public static byte[] wrapInHttpResponse(byte[] body, int httpResponseCode, Map<String, String> headers) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        all.put("Content-Length", String.valueOf(body == null ? 0 : body.length));
        all.put("Connection", "close");
        if (headers != null) {
            all.putAll(headers);
        }
        StringBuilder head = new StringBuilder("HTTP/1.1 ").append(httpResponseCode).append(' ')
                .append(httpResponseCode < 400 ? "OK" : "Error").append("\r\n");
        for (Map.Entry<String, String> header : all.entrySet()) {
            head.append(header.getKey()).append(": ").append(header.getValue()).append("\r\n");
        }
        head.append("\r\n");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(head.toString().getBytes("ISO-8859-1"));
            if (body != null) {
                out.write(body);
            }
        }
        catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
