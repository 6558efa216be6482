package com.lanvalix.fsc.sif.testing.testobjects;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class UUID {
    private UUID() {} /* don't allow instances */

    static byte session = 0;
    static byte[] shiftmask = {0, 8, 16, 24, 32, 40, 48, 56};
    /**
     * Shared by all calls, but reseeded on every call below.
     */
    static Random rnd = new Random(System.currentTimeMillis());

    /**
     * Generate a GUID
     * @return a string of 32 upper-case hex digits
     */

    public static String getUUID() {
        // Returns 32 hex digits built from 16 bytes. Bytes 0 to 9 come from a hash of random bytes
        // mixed with the time, and bytes 10 to 15 from a hash of the host address.
        byte[] buf = new byte[8];
        byte[] guid1 = new byte[16];
        byte[] guid2 = new byte[16];

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            // Replaces the seed with the hash code of the new digest object on every call.
            rnd.setSeed(md5.hashCode());
        } catch (NoSuchAlgorithmException nae) {
            // Without MD5, every call returns this same constant string.
            return "00000000000000000000000000000000";
        }

        /* generate random bytes */

        rnd.nextBytes(buf);

        /* xor with the current time */

        long dt = System.currentTimeMillis();
        int i;
        for (i = 0; i < 8; i++)
            buf[i] = (byte) (buf[i] ^ ((byte) ((dt >>> shiftmask[7 - i]) & 0xff)));

        /* calculate the first MD5 hash */

        guid1 = md5.digest(buf);
        // Keeps the low four bits and sets the high four to 4, e.g. 0xA7 becomes 0x47.
        guid1[8] = (byte) ((guid1[8] & 0x0f) | 0x40);
        // Per-JVM counter. A byte, so it wraps from 127 to -128 and repeats after 256 calls.
        guid1[9] = session++;

        /* set the tail of the id from a hash of the local host address */

        try {
            InetAddress na = InetAddress.getLocalHost();
            // If the host lookup fails, buf still holds the mixed random bytes, and the tail is
            // hashed from those instead.
            buf = na.getAddress();
        } catch (UnknownHostException uhe) {
            /* no action necessary */
        }

        guid2 = md5.digest(buf);
        // Only the first 6 bytes of the second hash are used, filling positions 10 to 15.
        System.arraycopy(guid2, 0, guid1, 10, 6);

        /*
         * pad with leading 0's so both halves are 16 characters long
         */

        long l = 0;

        for (i = 0; i < 8; i++) {
            // Packs bytes 0 to 7 big-endian into a long. The mask drops the sign extension of
            // negative bytes, so byte -1 adds only 0xFF at its slot.
            l = l | (((long) guid1[7 - i]) << shiftmask[i]) & (0xffl << (shiftmask[i]));
        }

        // toHexString drops leading zeros, so pad and keep the last 16 characters: 0x1a becomes
        // "000000000000001a".
        String str1 = "0000000000000000" + Long.toHexString(l);
        String str = str1.substring(str1.length() - 16);
        l = 0;

        // Same packing for bytes 8 to 15, giving the second 16 characters.
        for (i = 0; i < 8; i++) {
            l = l | (((long) guid1[15 - i]) << shiftmask[i])
                    & (0xffl << (shiftmask[i]));
        }

        str1 = "0000000000000000" + Long.toHexString(l);
        str += str1.substring(str1.length() - 16);

        return str.toUpperCase();
    }
}
