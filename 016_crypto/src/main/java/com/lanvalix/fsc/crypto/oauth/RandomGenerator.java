package com.lanvalix.fsc.crypto.oauth;

import com.lanvalix.fsc.crypto.FSCBase64;

import java.security.SecureRandom;

/**
 * This class is used to generate random values that are used by OAuth.
 * 
 *
 */
public class RandomGenerator {

    private static SecureRandom secureRandom = new SecureRandom();

    /**
     * How many bytes of nonce to generate by default
     */
    public static int DEFAULT_NONCE_NUMBER_OF_BYTES = 8;
    
    /**
     * Generates a URL-safe String suitable for use as a nonce or secret key
     * @return
     */
    public static String generateURLSafeNonce() {
        return generateURLSafeNonce(DEFAULT_NONCE_NUMBER_OF_BYTES);
    }

    /**
     * Generates a URL-safe nonce String suitable for use as a nonce or secret key
     * @param numberOfBytes
     * @return
     */
    public static String generateURLSafeNonce(int numberOfBytes) {
        String result = null;
        // A negative count throws NegativeArraySizeException.
        byte[] bytes = new byte[numberOfBytes];
        secureRandom.nextBytes(bytes);
        result = FSCBase64.encode(bytes, true);
        return result;
    }
    
    // characters allowed in a secret - no vowels and no easily confused characters
    private static String SAFE_SECRET_CHARACTERS = "BCDFGHJKLMNPRSTVWXZ23456789";
    public static String generateSecret() {
        StringBuilder result = new StringBuilder();
        // 24 bytes will produce ~32 characters 
        String temp = generateURLSafeNonce(24).toUpperCase();
        // Uppercasing first lets lower-case letters from the encoding fall into the safe set.
        for (int i=0; i<temp.length(); i++) {
            char ch = temp.charAt(i);
            if (i > 0 && ((i % 4) == 0)) {
                result.append("-"); // add dash every 4 characters
            }
            // Each character outside the 27 safe ones is replaced by a random safe one, so the
            // length matches the encoded text. A 32-character encoding yields 8 groups of 4 joined
            // by 7 dashes, 39 characters in all.
            if (SAFE_SECRET_CHARACTERS.indexOf(ch) >= 0) {
                result.append(ch); // append safe characters as-is 
            } else {
                // replace vowels and problematic characters with a safe alternative
                result.append(SAFE_SECRET_CHARACTERS.charAt(secureRandom.nextInt(SAFE_SECRET_CHARACTERS.length())));
            }
        }
        return result.toString();
    }
    
}
