/*
 * Static helpers for message digests and for passphrase-based AES encryption. The hashToBytes
 * overloads all funnel into hashToBytes(String, byte[]), which uses MD5 when the algorithm is null
 * and returns null when the algorithm is unavailable; the hex and digit-string methods only format
 * that result. The md5DigestStringOf methods stream input through a single MD5 digest in chunks.
 * encrypt Base64-encodes the AES/ECB/PKCS5Padding ciphertext and wraps it in "$ENC{" and "}",
 * while decrypt unwraps and decrypts only text that isEncrypted recognises and returns anything
 * else unchanged. Both directions derive the key from the passphrase the same way, so a value
 * decrypts only with the passphrase it was encrypted with.
 */
package com.lanvalix.fsc.commons.security;

import com.lanvalix.fsc.commons.io.file.FileHelper;
import com.lanvalix.fsc.commons.string.StringHelper;
import com.lanvalix.fsc.commons.util.Base64;
import com.lanvalix.fsc.commons.util.Hex;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

public class EncryptionHelper  {

	/**
	 * Shared logger, used only in hashToBytes to report a digest algorithm that is not available.
	 */
	private static Logger logCat = Logger.getLogger(EncryptionHelper.class);
	
	/**
	 * The marker pair that wraps encrypted values. decrypt strips exactly their lengths (5 and 1
	 * characters), and the regex in isEncrypted must agree with them.
	 */
	private static final String MD5_CHAR_CODE_PREFIX = "$ENC{";
	private static final String MD5_CHAR_CODE_POSTFIX = "}";
	private static final String ENCRYPTION_ALGORITHM = "AES";
	private static final String ENCRYPTION_ALGORITHM_MODE = ENCRYPTION_ALGORITHM + "/ECB/PKCS5Padding";
	
	public static final String ALGORITHM_MD5 = "MD5";
	public static final String ALGORITHM_SHA_256 = "SHA-256";								
	/**
	 * Chunk size read per call in md5DigestStringOf; it limits memory per read, not the length of
	 * the input.
	 */
	public static final int MD5_DIGEST_BUFFER_SIZE = 65536;		

	/**
	 * The EncryptionHelper constructor is made protected to prevent instantiation but still allow this
	 * class to be used in an object-oriented fashion.
	 */
	protected EncryptionHelper() {
	}

	
	
	/*
	 * Translate byte buffer to a string of three-character groups, one group per byte.
	 */
	private static String translateByteBuffer(byte[] arr)  {

		int nTerm = arr.length;
		StringBuffer clsBuffer = new StringBuffer();
		for (int nLoop = 0; nLoop < nTerm; nLoop++) {
			// Java bytes are signed (-128..127), so a negative value is adjusted before it is
			// formatted and appended as one group.
			int n = arr[nLoop];
			if (n < 0)
				n += 127 + ( 0 - n);
			clsBuffer.append(StringHelper.leftMost("00" + n, 3));
		}
		return clsBuffer.toString();
	}


	

	/**
	 * Converts a string to a secure, irreversible MD5 hash value represented as a string of "digits".
	 * Note: a null or empty input value gives a null output value.
	 * @param strPassword the input string to be hashed
	 * @return the hash digit string for the input string
	 */
	public static String hashToString(String strPassword) {

		String rtn = null;

		if (!StringHelper.isEmpty(strPassword)) {
			rtn = translateByteBuffer(hashToBytes(strPassword));
		}

		return rtn;
	}    	
	

    /**
     * Converts a string to an MD5 hash string value represented in hexadecimal format (lower case).
     * Note: this algorithm is identical to what you get from a PHP call of md5([string]).
     */
    public static String hashToHexString(String str)
    {
        return hashToHexString(null, str);
    }
	
    /**
     * Converts a string to a hash string value represented in hexadecimal format (lower case),
     * using the given algorithm (MD5 if null).
     */
    public static String hashToHexString(String algorithm, String str)
    {
        String rtn = null;
        
        // A null string gives null. An unavailable algorithm also gives null, because hashToBytes
        // returns null in that case.
        if (str != null) {
            byte[] bytes = hashToBytes(algorithm, str);
            if (bytes != null) {
                // The Hex.dump output has all whitespace removed and is lowercased, so the result
                // is one unbroken lowercase run; the byte[] overload uses Hex.toHexString directly
                // instead.
                rtn = Hex.dump(bytes);
                rtn = StringHelper.removeWhitespace(rtn);
                rtn = rtn.toLowerCase();
            }
        }
        
        return rtn;
    }


    /**
     * Converts a byte array to a secure, irreversible MD5 hash value represented as a string
     * in hexadecimal representation (lower case).
     * @param strArray the byte input data to be hashed
     * @return the hash string value for the input byte array
     */
    public static String hashToHexString(byte[] strArray)
    {
        return hashToHexString(null, strArray);
    }
    
    /**
     * Converts a byte array to an irreversible hash value represented as a string
     * in hexadecimal representation, using the given algorithm (MD5 if null).
     * @param algorithm the digest algorithm, or null for MD5
     * @param strArray the byte input data to be hashed
     * @return the hash string value for the input byte array
     */
    public static String hashToHexString(String algorithm, byte[] strArray)
    {
        String rtn = null;
        
        if (strArray != null) {
            byte[] bytes = hashToBytes(algorithm, strArray);
            if (bytes != null) {
                rtn = Hex.toHexString(bytes);
            }
        }
        
        return rtn;
    }


	/**
	 * Converts a string to a secure, irreversible MD5 hash value represented as a byte array.
	 * @param str the input string to be hashed
	 * @return the hash value (byte array) for the input string
	 */
	public static byte[] hashToBytes(String str)
	{
	    return hashToBytes(null, str);
	}
	
	public static byte[] hashToBytes(String algorithm, String str)
	{
	    byte[] rtn = null;
	    if (str != null)
	    {
	        // The string is encoded with the platform default charset before hashing, so the
	        // digest of non-ASCII text depends on that charset.
	        rtn = hashToBytes(algorithm, str.getBytes());
	    }
	    
	    return rtn;
	}

	/**
	 * Converts a byte array to a secure, irreversible MD5 hash value represented as a byte array.
	 * @param bytes the byte array to be hashed
	 * @return the hash value (byte array) for the input byte array
	 */
	public static byte[] hashToBytes(byte[] bytes)
	{
	    return hashToBytes(null, bytes);
	}

	public static byte[] hashToBytes(String algorithm, byte[] bytes)
	{
		byte[] rtn = null;
				
		// A null algorithm means MD5, which is why every overload without an algorithm argument
		// hashes with MD5.
		if (algorithm == null)
		{
		    algorithm = ALGORITHM_MD5;
		}

		if (bytes != null) {
		    try
		    {
		        // A new MessageDigest is created on each call, so no digest state carries over
		        // between calls.
		        MessageDigest md = MessageDigest.getInstance(algorithm);
		        rtn = md.digest(bytes);
		    } catch (NoSuchAlgorithmException ex)
		    {
		        // The exception is logged but not rethrown; the caller gets null, and every
		        // overload that delegates here passes that null on.
		        logCat.error(algorithm + " algorithm not available", ex);
		    }
		}

		return rtn;
	}

																	
    
    public static String md5DigestStringOf(InputStream istream)
    													throws IOException, NoSuchAlgorithmException {
    	byte[] buf = new byte[MD5_DIGEST_BUFFER_SIZE];
    	MessageDigest digest = MessageDigest.getInstance(ALGORITHM_MD5);
     
    	int num_read;
    	// A read of 0 bytes is skipped and only -1 ends the loop. The stream is not closed here,
    	// so the caller owns it; the File overload closes its own.
    	do {
    		num_read = istream.read(buf);
    		if (num_read > 0) {
    			digest.update(buf, 0, num_read);
    		}
    	} while (num_read != -1);

    	// digest() completes the hash, and the 16-byte MD5 result is rendered with
    	// Hex.toHexString.
    	byte[] hash = digest.digest();
    	return Hex.toHexString(hash);
    }

    
    
    public static String md5DigestStringOf(File fileToHash)
    							throws FileNotFoundException, IOException, NoSuchAlgorithmException {
        String md5 = null;
        InputStream in = null;
        // A missing file throws FileNotFoundException before anything is read. Otherwise the
        // stream is closed through FileHelper.closeNoThrow in the finally block, whether or not
        // hashing throws.
        try {
            in = new BufferedInputStream(new FileInputStream(fileToHash));
            md5 = md5DigestStringOf(in);
        } finally {
            FileHelper.closeNoThrow(in);
        }
        return md5;
     }
    
    
    
    public static String decrypt(String secretText, String passphrase) throws Exception  {
    	String result = secretText;
        // Only marker-wrapped values are decrypted. For example, "$ENC{abc=}" passes "abc=" to
        // decryptString, while "plain" is returned as it is. A null secretText fails inside
        // isEncrypted.
        if (isEncrypted(secretText)) {
        	result = decryptString(secretText.substring(MD5_CHAR_CODE_PREFIX.length(), 
        												secretText.length() - MD5_CHAR_CODE_POSTFIX.length()), 
        				passphrase);
        }
        return result;
    }


    public static boolean isEncrypted(String secretText) {
    	// The whole string must start with "$ENC{" and end with "}". Calling matches on a null
    	// reference throws NullPointerException.
    	return secretText.matches("^\\$ENC\\{.*\\}$");
    }
    
    
    
    public static String decryptString(String secretText, String passphrase)
    											throws Exception  {
        // Reverses encryptString: Base64-decode the text, AES-decrypt the bytes, then build a
        // String with the platform default charset.
        return new String(decryptBytes(Base64.decode(secretText.getBytes()), passphrase));
    }
    
    
    
    public static byte[] decryptBytes(byte[] secretText, String passphrase)
    											throws Exception  {
		
    	// 16 bytes = 128 bits
		passphrase = StringHelper.resize(passphrase, 16, '\u0080');
		
		// Key derivation must match encryptBytes exactly; with a different key, doFinal fails or
		// returns other bytes.
		SecretKeySpec secretKey = new SecretKeySpec(passphrase.getBytes(),
													ENCRYPTION_ALGORITHM );
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_MODE);
		// init throws InvalidKeyException if the key bytes are not a valid AES key length, and a
		// wrong passphrase usually surfaces from doFinal as a padding error. Both exceptions
		// propagate to the caller.
		cipher.init(Cipher.DECRYPT_MODE, secretKey);
		
		return cipher.doFinal(secretText);    
    }
    

    
    public static String encryptString(String plainText, String passphrase)
    											throws Exception  {
        // The result is the Base64 text of the ciphertext without the marker; encrypt adds the
        // marker.
        return new String(Base64.encode(encryptBytes(plainText.getBytes(), passphrase)));
    }
    

    
    public static byte[] encryptBytes(byte[] plainText, String passphrase)
    											throws Exception  {
		
		// 16 bytes = 128 bits
		passphrase = StringHelper.resize(passphrase, 16, '\u0080');
		
		SecretKeySpec secretKey = new SecretKeySpec(passphrase.getBytes(),
													ENCRYPTION_ALGORITHM);
		Cipher cipher = Cipher.getInstance(ENCRYPTION_ALGORITHM_MODE);
		cipher.init(Cipher.ENCRYPT_MODE, secretKey);
                
		return cipher.doFinal(plainText);
    }
    

    
    public static String encrypt(String plainText, String passphrase) throws Exception {
    	// The output is text that isEncrypted accepts, so decrypt(encrypt(p, k), k) returns p.
    	return MD5_CHAR_CODE_PREFIX
    				+ encryptString(plainText, passphrase)
    				+ MD5_CHAR_CODE_POSTFIX;
    }
    
    
    
}
