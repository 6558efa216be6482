/*
 * Stand-in for Request of the Scribe 0.x OAuth library (org.scribe), which Maven Central does not
 * serve: an HTTP request that a Scribe signs and that is then sent with HttpURLConnection.
 */
package org.scribe.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

    public enum Verb { GET, POST, PUT, DELETE }

    private final Verb verb;
    private final String url;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public Request(Verb verb, String url) {
        this.verb = verb;
        this.url = url;
    }

    public Verb getVerb() {
        return verb;
    }

    public String getUrl() {
        return url;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /** Sends the request; the response is read from its connection. */
    public Response send() throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(verb.name());
        for (Map.Entry<String, String> header : headers.entrySet()) {
            connection.setRequestProperty(header.getKey(), header.getValue());
        }
        connection.connect();
        connection.getResponseCode();
        return new Response(connection);
    }
}
