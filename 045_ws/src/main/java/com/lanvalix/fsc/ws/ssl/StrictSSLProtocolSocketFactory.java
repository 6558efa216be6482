package com.lanvalix.fsc.ws.ssl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;
import com.lanvalix.fsc.ws.client.WebServiceUtils;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.GeneralSecurityException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * SSL sockets for {@link SSLMode#STRICT}: the server's certificate must chain to a CA the JVM
 * trusts and must name the host connected to. The protocols are limited to TLS (or to the
 * configured remote.allowedSSLProtocols), and the SNI host name is sent when configured.
 */
public class StrictSSLProtocolSocketFactory implements SecureProtocolSocketFactory {

    protected final ClientConfiguration config;
    private SSLContext sslContext = null;

    public StrictSSLProtocolSocketFactory(ClientConfiguration config) {
        this.config = config;
    }

    /**
     * The context whose trust (and key) managers check the connection; built once.
     */
    protected SSLContext createSSLContext() throws GeneralSecurityException, IOException {
        return SSLContext.getDefault();
    }

    /**
     * Whether the certificate must name the host connected to.
     */
    protected boolean verifyHostName() {
        return true;
    }

    private synchronized SSLSocketFactory getSocketFactory() throws IOException {
        if (sslContext == null) {
            try {
                sslContext = createSSLContext();
            } catch (GeneralSecurityException ex) {
                throw new AuthSSLInitializationError("Failed to initialize the SSL context: " + ex.getMessage());
            }
        }
        return sslContext.getSocketFactory();
    }

    private Socket configure(Socket socket) {
        SSLSocket sslSocket = (SSLSocket) socket;
        WebServiceUtils.configureSSLProtocols(config, sslSocket, WebServiceUtils.TLS_PROTOCOL_PREFIX);
        if (verifyHostName()) {
            SSLParameters params = sslSocket.getSSLParameters();
            params.setEndpointIdentificationAlgorithm("HTTPS");
            sslSocket.setSSLParameters(params);
        }
        return sslSocket;
    }

    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException, UnknownHostException {
        return configure(getSocketFactory().createSocket(host, port, localAddress, localPort));
    }

    /**
     * Honours the connection timeout of the parameters; 0 means none.
     */
    public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException, UnknownHostException, ConnectTimeoutException {
        int timeout = (params == null) ? 0 : params.getConnectionTimeout();
        Socket socket = null;
        if (timeout == 0) {
            socket = getSocketFactory().createSocket(host, port, localAddress, localPort);
        } else {
            socket = getSocketFactory().createSocket();
            socket.bind(new InetSocketAddress(localAddress, localPort));
            try {
                socket.connect(new InetSocketAddress(host, port), timeout);
            } catch (java.net.SocketTimeoutException ex) {
                socket.close();
                throw new ConnectTimeoutException("Connecting to " + host + ":" + port + " timed out after " + timeout + " ms");
            }
        }
        return configure(socket);
    }

    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return configure(getSocketFactory().createSocket(host, port));
    }

    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
        return configure(getSocketFactory().createSocket(socket, host, port, autoClose));
    }
}
