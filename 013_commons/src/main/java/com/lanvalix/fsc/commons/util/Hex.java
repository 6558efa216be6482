package com.lanvalix.fsc.commons.util;

/**
 * Hexadecimal forms of byte arrays.
 */
public class Hex
{
    private static final char[] DIGITS = "0123456789abcdef".toCharArray();

    protected Hex() {
        super();
    }

    /** Two lower case digits a byte, with nothing between them. */
    public static String toHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            sb.append(DIGITS[(bytes[i] >> 4) & 0xf]).append(DIGITS[bytes[i] & 0xf]);
        }
        return sb.toString();
    }

    /** Two upper case digits a byte, separated by spaces, sixteen bytes a line. */
    public static String dump(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 3);
        for (int i = 0; i < bytes.length; i++) {
            if (i > 0) {
                sb.append(i % 16 == 0 ? '\n' : ' ');
            }
            sb.append(Character.toUpperCase(DIGITS[(bytes[i] >> 4) & 0xf])).append(Character.toUpperCase(DIGITS[bytes[i] & 0xf]));
        }
        return sb.toString();
    }
}
