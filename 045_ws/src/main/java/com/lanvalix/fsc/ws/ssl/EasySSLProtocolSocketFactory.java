package com.lanvalix.fsc.ws.ssl;

import com.lanvalix.fsc.ws.client.ClientConfiguration;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * SSL sockets for {@link SSLMode#EASY}: the traffic is encrypted, but any certificate is accepted
 * (self-signed, expired, another host's), so the server is not authenticated. For test and
 * in-house servers only.
 */
public class EasySSLProtocolSocketFactory extends StrictSSLProtocolSocketFactory {

    public EasySSLProtocolSocketFactory(ClientConfiguration config) {
        super(config);
    }

    @Override
    protected SSLContext createSSLContext() throws java.security.GeneralSecurityException {
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[] { new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        } }, new SecureRandom());
        return context;
    }

    @Override
    protected boolean verifyHostName() {
        return false;
    }
}
