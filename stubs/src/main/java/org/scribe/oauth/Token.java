/*
 * Stand-in for Token of the Scribe 0.x OAuth library (org.scribe), which Maven Central does not
 * serve (its releases there start at 1.0.6, with another API): an OAuth token and its secret.
 */
package org.scribe.oauth;

public class Token {

    private final String token;
    private final String secret;

    public Token(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }

    public String getToken() {
        return token;
    }

    public String getSecret() {
        return secret;
    }
}
