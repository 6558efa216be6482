package com.lanvalix.fsc.crypto;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 text for the crypto code: keys, certificates, signatures, the encrypted payloads and the
 * URL-safe nonces of OAuth. Strings are taken as UTF-8.
 */
public class FSCBase64 {

    /** Joins the encoded entries of a String[]; it is no Base64 character. */
    private static final String ARRAY_SEPARATOR = ",";

    public static String encode(byte[] bytes) {
        return encode(bytes, false);
    }

    /**
     * @param urlSafe true for the URL and file name alphabet ('-' and '_') without '=' padding
     */
    public static String encode(byte[] bytes, boolean urlSafe) {
        return urlSafe ? Base64.getUrlEncoder().withoutPadding().encodeToString(bytes) : Base64.getEncoder().encodeToString(bytes);
    }

    public static String encode(String text) {
        return encode(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Line breaks in the text are skipped. */
    public static byte[] decode(String base64) {
        return Base64.getMimeDecoder().decode(base64);
    }

    public static String decodeToString(String base64) {
        return new String(decode(base64), StandardCharsets.UTF_8);
    }

    /** Each entry is encoded on its own, so an entry may hold any character, the separator too. */
    public static String encodeStringArray(String[] values) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                result.append(ARRAY_SEPARATOR);
            }
            result.append(encode(values[i]));
        }
        return result.toString();
    }

    public static String[] decodeToStringArray(String encoded) {
        String[] result = encoded.split(ARRAY_SEPARATOR, -1);
        for (int i = 0; i < result.length; i++) {
            result[i] = decodeToString(result[i]);
        }
        return result;
    }
}
