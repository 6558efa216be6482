/*
 * Stand-in for Response of the Scribe 0.x OAuth library (org.scribe), which Maven Central does not
 * serve: the answer to a sent Request, read through its HTTP connection.
 */
package org.scribe.http;

import java.net.HttpURLConnection;

public class Response {

    private final HttpURLConnection connection;

    Response(HttpURLConnection connection) {
        this.connection = connection;
    }

    public HttpURLConnection getConnection() {
        return connection;
    }
}
