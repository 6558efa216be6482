package com.lanvalix.fsc.crypto.oauth;

/**
 * This class encapsulates many of the options that can be used for customizing the behavior of the OAuth validator
 *
 *
 */
public class ValidationOptions {

    /**
     * Even though the default is 5 minutes, you can change this though a system property
     */
    public static final int DEFAULT_TIMESTAMP_WINDOW_MINUTES = Integer.getInteger(ValidationOptions.class.getName() + ".DEFAULT_TIMESTAMP_WINDOW_MINUTES", 5);

    public static enum NonceHandling {
        /**
         * Do not perform nonce handling
         */
        NONE,
        /**
         * Strictly enforce one-time usage of nonce-timestamp pair
         */
        STRICT,
        /**
         * Allow loose nonce handling - i.e., the same nonce can be used multiple times within
         * a small window of time after its first use
         */
        LOOSE;

        @Override
        public String toString() {
            // These labels appear in the validator's debug string. Every constant has a case, so
            // "Unknown" is never returned.
            String result = "Unknown";
            switch (this) {
                case NONE : result = "None";
                            break;
                case STRICT : result = "Strict";
                                break;
                case LOOSE : result = "Loose";
                                break;
                default : break;
            }
            return result;
        }
        
    };

    private final NonceHandling nonceHandling;
    private final boolean strictSignatureMatching;
    private final int timestampWindowMinutes;

    /**
     * These defaults need a registered CacheProvider because nonce handling is LOOSE, and they
     * allow loose signature matching.
     */
    public ValidationOptions() {
        this(NonceHandling.LOOSE, false, DEFAULT_TIMESTAMP_WINDOW_MINUTES);
    }

    /**
     * A timestamp window of zero or less turns the timestamp check off. A null nonce handling is
     * treated like STRICT by the validator.
     */
    public ValidationOptions(NonceHandling nonceHandling, boolean strictSignatureMatching, int timestampWindowMinutes) {
        this.nonceHandling = nonceHandling;
        this.strictSignatureMatching = strictSignatureMatching;
        this.timestampWindowMinutes = timestampWindowMinutes;
    }

    public NonceHandling getNonceHandling() {
        return nonceHandling;
    }

    /**
     * Whether or not to require a strict signature match
     *
     * @return
     */
    public boolean isStrictSignatureMatching() {
        return strictSignatureMatching;
    }

    /**
     * How many minutes the timestamp of an OAuth request can be off from the "now" on the server
     *
     * @return
     */
    public int getTimestampWindowMinutes() {
        // The validator multiplies this by 60 and checks both directions, so 5 allows a timestamp
        // up to 300 seconds early or late.
        return timestampWindowMinutes;
    }
}
