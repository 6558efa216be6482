package com.lanvalix.fsc.ws.ssl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL sockets for {@link SSLMode#AUTH}: the server's certificate must chain to one in the given
 * trust store (remote.trustStorePath or remote.trustStoreURL), and the client presents the key in
 * the given key store, if any. A missing store falls back to the JVM's own. The certificate must
 * name the host connected to.
 */
public class AuthSSLProtocolSocketFactory extends StrictSSLProtocolSocketFactory {

    private final URL keystoreUrl;
    private final String keystorePassword;
    private final URL truststoreUrl;
    private final String truststorePassword;

    public AuthSSLProtocolSocketFactory(ClientConfiguration config, URL keystoreUrl, String keystorePassword, URL truststoreUrl, String truststorePassword) {
        super(config);
        this.keystoreUrl = keystoreUrl;
        this.keystorePassword = keystorePassword;
        this.truststoreUrl = truststoreUrl;
        this.truststorePassword = truststorePassword;
    }

    @Override
    protected SSLContext createSSLContext() throws GeneralSecurityException, IOException {
        KeyManager[] keyManagers = null;
        TrustManager[] trustManagers = null;
        if (keystoreUrl != null) {
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(loadKeyStore(keystoreUrl, keystorePassword), keystorePassword == null ? null : keystorePassword.toCharArray());
            keyManagers = kmf.getKeyManagers();
        }
        if (truststoreUrl != null) {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(loadKeyStore(truststoreUrl, truststorePassword));
            trustManagers = tmf.getTrustManagers();
        }
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, trustManagers, new SecureRandom());
        return context;
    }

    private static KeyStore loadKeyStore(URL url, String password) throws GeneralSecurityException, IOException {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        InputStream is = url.openStream();
        try {
            keyStore.load(is, password == null ? null : password.toCharArray());
        } finally {
            is.close();
        }
        return keyStore;
    }
}
