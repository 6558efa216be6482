/*
 * Maps the supported compression modes to Content-Encoding tokens and to Accept-Encoding values
 * that list the mode and weaker ones with falling weights.
 */
package com.lanvalix.fsc.ws.client.impl;

public enum CompressionMode {
    /**
     * gzip is preferred at q=0.3, then deflate at 0.2, then identity at 0.1.
     */
    GZIP("gzip;q=0.3, deflate;q=0.2, identity;q=0.1"),
    DEFLATE("deflate;q=0.2, identity;q=0.1"),
    IDENTITY("identity;q=0.1");

    private String acceptEncoding = null;

    CompressionMode(String acceptEncoding) {
        this.acceptEncoding = acceptEncoding;
    }

    public String getAcceptEncoding() {
        return acceptEncoding;
    }

    public String toHeaderValue() {
        // Lowercases the constant name, so GZIP gives "gzip", the token fromHeaderValue reads
        // back.
        return toString().toLowerCase();
    }

    /**
     * Matches whole tokens only, ignoring case; null, lists or values with parameters return null.
     */
    public static CompressionMode fromHeaderValue(String value) {
        CompressionMode compressionMode = null;
        if (value != null) {
            value = value.toLowerCase();
            if ("gzip".equalsIgnoreCase(value)) {
                compressionMode = GZIP;
            } else if ("deflate".equalsIgnoreCase(value)) {
                compressionMode = DEFLATE;
            } else if ("identity".equalsIgnoreCase(value)) {
                compressionMode = IDENTITY;
            }
        }
        return compressionMode;
    }
}
