package com.lanvalix.fsc.crypto.oauth;

/**
 * Container for the consumer and token secrets that together are used to generate an OAuth 
 * signature. If a 3-Legged authentication scheme is not being used, then the token will be 
 * null and the token secret can be used to sign requests. Per OAuth 1.0a:
 * 
 * Security Considerations - Secret Independence
 * An OAuth client must not share secrets with any party other than the server with which it shares them. A server must avoid 
 * disclosing one client's secrets to other clients.
   Servers should not use a shared secret for their consumers. Each consumer should be issued separate secrets, in order to 
   prevent abusive clients from using their secrets to impersonate other clients.
 * 
 * This duplicates existing behavior where we take in multiple authentication methods. At least 
 * 2 and conceptually 3 are possible:
 * 
 * (1) Secret only
 * (2) Consumer and token secrets known
 * (3) (Conceptual) Consumer secret is actually a private key that the Resource Provider has only 
 * the public key to.
 * 
 */
public class OAuthSecret {
    /**
     * Either secret may be null; normalizeSecret then leaves that side of the '&' empty.
     */
    private final String consumerSecret;
    private final String tokenSecret;
    
    /**
     * Construct consumer-only secret. Leaves token secret as null.
     * @param consumerSecret
     */
    public OAuthSecret(String consumerSecret) {
        this.consumerSecret = consumerSecret;
        this.tokenSecret = null;
    }

    /**
     * Construct secret from both known secrets.
     * @param consumerSecret
     * @param tokenSecret
     */
    public OAuthSecret(String consumerSecret, String tokenSecret) {
        this.consumerSecret = consumerSecret;
        this.tokenSecret = tokenSecret;
    }

    public String getConsumerSecret() {
        return consumerSecret;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }
    
    /**
     * @param builder Message signature builder responsible for percent-encoding values using algorithm implementation.
     * @return Consumer secret and token secret encoded together with ampersand separator.
     */
    public String normalizeSecret(OAuthSignatureBuilder builder) {
        // Builds the OAuth 1.0 HMAC key: encoded consumer secret, '&', encoded token secret. The
        // '&' is always present, so consumer "a b" with no token gives "a%20b&", and both null
        // give "&".
        String result = "";
        if (consumerSecret!=null) {
            result = result +  builder.percentEncode(consumerSecret);
        }
        result = result + "&";
        if (tokenSecret!=null) {
            result = result +  builder.percentEncode(tokenSecret);
        }
        return result;
    }
}
