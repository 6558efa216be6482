package com.lanvalix.fsc.commons.util;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

public class UUID
{
    protected UUID()
    {
    }

    /**
     * Incremented on every call. As a byte it wraps after 256 calls, so the value repeats.
     */
    static byte session = 0;
    /**
     * Bit shifts for byte positions 0 to 7 within a long.
     */
    static byte shiftmask[] = {0, 8, 16, 24, 32, 40, 48, 56};
    static Random rnd = new Random( System.currentTimeMillis() );

    /**
     * Generates a GUID as a string of 32 uppercase hex characters.
     * The first 16 characters come from an MD5 digest of random bytes mixed
     * with the system clock, with a variant marker in byte 8 and a running
     * session sequence byte in byte 9. The remaining bytes come from an MD5
     * digest of the local host address.
     * 
     * @return Generated guid string
     */
    public static String getUUID()
    {
	byte[] buf = new byte[8];
	byte[] guid1 = new byte[16];
	byte[] guid2 = new byte[16];
	MessageDigest md5 = null;
	long l;
	String str, str1;
	int i;

	try
	{
	    md5 = MessageDigest.getInstance( "MD5" ); //$NON-NLS-1$
	    rnd.setSeed( md5.hashCode() );
	} catch ( NoSuchAlgorithmException nae )
	{
	    // MD5 is not available
	    return "00000000000000000000000000000000"; //$NON-NLS-1$
	}

	rnd.nextBytes( buf );

	long dt = System.currentTimeMillis();
	// XORs the clock into the random bytes, most significant byte first: i = 0 uses shift 56.
	for ( i = 0; i < 8; i++ )
	{
	    long pow = shiftmask[7 - i];
	    long msk = dt >>> pow;
	    buf[i] = (byte) (msk & 0xff ^ buf[i]);
	}
	guid1 = md5.digest( buf );

	// set the variant field
	guid1[8] = (byte) ((0x40) | (guid1[8] & 0x0f));
	guid1[9] = session;
	session++;

	// mix in the local host address (the random bytes are kept if it is unknown)
	try
	{
	    InetAddress na = InetAddress.getLocalHost();
	    // This replaces buf with the address bytes: 4 for IPv4, 16 for IPv6.
	    buf = na.getAddress();
	} catch ( UnknownHostException uhe )
	{
	}

	guid2 = md5.digest( buf );
	// The first 6 bytes of the address digest fill bytes 10 to 15.
	System.arraycopy( guid2, 0, guid1, 10, 6 );

	l = 0;
	for ( i = 0; i < 8; i++ )
	{
	    byte o = guid1[7 - i];
	    // Packs bytes 0 to 7 big-endian into a long. The mask strips sign extension, so byte 0xFF
	    // at shift 0 adds 0xFF, not -1.
	    l = l | ((long) o << shiftmask[i] & (0xffL << shiftmask[i]));
	}
	// Long.toHexString drops leading zeros, so the value is left-padded to 16 digits. For example,
	// "ab" becomes "00000000000000ab".
	str1 = "0000000000000000" + Long.toHexString( l ); //$NON-NLS-1$
	str = str1.substring( str1.length() - 16 );

	l = 0;
	for ( i = 0; i < 8; i++ )
	{
	    byte o = guid1[15 - i];
	    l = l | ((long) o << shiftmask[i] & (0xffL << shiftmask[i]));
	}
	str1 = "0000000000000000" + Long.toHexString( l ); //$NON-NLS-1$
	str = str + str1.substring( str1.length() - 16 );
	return str.toUpperCase();

    }
}
