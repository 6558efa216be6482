package com.lanvalix.fsc.commons.util;

/**
 * Base64 (RFC 4648) of byte arrays, handed on to java.util.Base64.
 */
public class Base64
{
    protected Base64() {
        super();
    }

    public static byte[] encode(byte[] data) {
        return java.util.Base64.getEncoder().encode(data);
    }

    /** Decodes data; line breaks and other whitespace in it are skipped. */
    public static byte[] decode(byte[] data) {
        return java.util.Base64.getMimeDecoder().decode(data);
    }
}
