/*
 * Stand-in for Scribe of the Scribe 0.x OAuth library (org.scribe), which Maven Central does not
 * serve: signs a request for OAuth 1.0 with HMAC-SHA1 (RFC 5849), with the consumer key and secret
 * of its properties ("consumer.key", "consumer.secret") and an access token, in an Authorization
 * header.
 */
package org.scribe.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.scribe.http.Request;

public class Scribe {

    private static final SecureRandom RANDOM = new SecureRandom();

    private final Properties properties;

    public Scribe(Properties properties) {
        this.properties = properties;
    }

    public void signRequest(Request request, Token accessToken) {
        Map<String, String> oauth = new TreeMap<String, String>();
        oauth.put("oauth_consumer_key", properties.getProperty("consumer.key"));
        oauth.put("oauth_token", accessToken.getToken());
        oauth.put("oauth_signature_method", "HMAC-SHA1");
        oauth.put("oauth_timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        oauth.put("oauth_nonce", Long.toHexString(RANDOM.nextLong()));
        oauth.put("oauth_version", "1.0");
        URI uri = URI.create(request.getUrl());
        List<String> parameters = new ArrayList<String>();
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            parameters.add(encode(entry.getKey()) + "=" + encode(entry.getValue()));
        }
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                int eq = pair.indexOf('=');
                String name = decode(eq < 0 ? pair : pair.substring(0, eq));
                String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
                parameters.add(encode(name) + "=" + encode(value));
            }
        }
        Collections.sort(parameters);
        StringBuilder normalized = new StringBuilder();
        for (String parameter : parameters) {
            normalized.append(normalized.length() == 0 ? "" : "&").append(parameter);
        }
        int port = uri.getPort();
        boolean defaultPort = port == -1 || ("http".equals(uri.getScheme()) && port == 80) || ("https".equals(uri.getScheme()) && port == 443);
        String baseURL = uri.getScheme().toLowerCase() + "://" + uri.getHost().toLowerCase() + (defaultPort ? "" : ":" + port) + uri.getRawPath();
        String baseString = request.getVerb().name() + "&" + encode(baseURL) + "&" + encode(normalized.toString());
        String key = encode(properties.getProperty("consumer.secret")) + "&" + encode(accessToken.getSecret() == null ? "" : accessToken.getSecret());
        oauth.put("oauth_signature", sign(key, baseString));
        StringBuilder header = new StringBuilder("OAuth ");
        for (Map.Entry<String, String> entry : oauth.entrySet()) {
            header.append(header.length() == 6 ? "" : ", ").append(encode(entry.getKey())).append("=\"").append(encode(entry.getValue())).append('"');
        }
        request.addHeader("Authorization", header.toString());
    }

    private static String sign(String key, String baseString) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA1"));
            return Base64.getEncoder().encodeToString(mac.doFinal(baseString.getBytes("UTF-8")));
        } catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    /** RFC 3986 percent encoding, as OAuth 1.0 requires. */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new IllegalStateException(ex);
        }
    }
}
