/*
 * Provides static helpers for RSA and AES encryption, key generation and string encoding of keys,
 * hashing, HMACs, RSA-SHA1 signatures, certificate fingerprints and a machine fingerprint built
 * from the working directory and MAC addresses. String inputs become UTF-8 bytes and pass through
 * the private encryptData or decryptData with one of the two transformation constants, and the
 * results travel as base-64 text produced by FSCBase64. encryptDataWithRSA either RSA-encrypts
 * short input directly or wraps a fresh AES key and joins "wrappedKey*cipherText".
 * decryptDataWithRSA tells the two forms apart by splitting on KEY_DATA_SEPARATOR. Checked
 * failures are rethrown as EncryptionException. The only shared state is the RANDOM generator and
 * system properties read once when the class loads.
 */
package com.lanvalix.fsc.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * A collection of convenience methods for performing various cryptographic operations.
 */
public class EncryptionUtil {

    /**
     * The part before the first "/" is also the KeyFactory algorithm name: split("\\/")[0] yields
     * "RSA" wherever keys are encoded or decoded.
     */
    private static final String RSA_TRANSFORMATION = "RSA/ECB/PKCS1Padding";
    /**
     * Used for every AES encrypt and decrypt path, including the second step of the hybrid RSA
     * form. Both directions must use the same transformation or the padding will not be
     * recognized.
     */
    private static final String AES_TRANSFORMATION = "AES/ECB/PKCS5Padding";

    /**
     * The name of the character encoding to use when converting between Strings and bytes.
     */
    public static final String UTF_8_ENCODING = "UTF-8";

    /** The delimiter used to separate AES keys and encrypted data values stored in a single String */
    public static final String KEY_DATA_SEPARATOR = "*";

    /**
     * Encrypted in place of null or zero-length arrays, so that decryptArrayWithAES can detect it
     * and return an empty array.
     */
    private static final String EMPTY_ARRAY_TOKEN = "!*EMPTYARRAY*!";

    // Use this value (paired with the DISABLE_MAC_ADDRESS_LOOKUP flag) to enable the Developer
    // Credentials override for development work
    public static final String DEVELOPMENT_DUMMY_MAC_ADDRESS = "[B@3d4be8c5";
    /**
     * Name of a system property read by Boolean.getBoolean in getAllMacAddresses. When it is
     * "true", the bytes of DEVELOPMENT_DUMMY_MAC_ADDRESS replace the network lookup.
     */
    public static final String DISABLE_MAC_ADDRESS_LOOKUP = "DISABLE_MAC_ADDRESS_LOOKUP";

    /**
     * Every member is static. The protected constructor blocks direct construction outside the
     * package while still allowing subclasses.
     */
    protected EncryptionUtil() {
        super();
    }

    /**
     * Every Cipher lookup goes through this method, so an unknown transformation, mode or padding
     * surfaces as EncryptionException instead of a provider-specific checked exception.
     */
    static Cipher getCipherInstance(String transformation) throws EncryptionException {
        try {
            return Cipher.getInstance(transformation);
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Transform an AES key into an encrypted String using the RSA algorithm
     *
     * @param rsaKey an RSA public or private key
     * @param aesKey an AES key
     * @return a base-64 encoded String of the ecrypted AES key
     */
    static String ecryptAESKey(Key rsaKey, Key aesKey) throws EncryptionException {

        try {

            // Init cipher for RSA
            Cipher cipher = getCipherInstance(RSA_TRANSFORMATION);
            // WRAP_MODE RSA-encrypts the AES key's encoded bytes under PKCS#1 padding. The base-64
            // result becomes the part before the separator in encryptDataWithRSA output.
            cipher.init(Cipher.WRAP_MODE, rsaKey);

            byte[] wrappedKey = cipher.wrap(aesKey);
            return encodeBase64(wrappedKey);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Transform an RSA-encrypted AES key String back into an AES key.
     *
     * @param rsaKey an RSA public or private key
     * @param base64Key a base-64 encoded String of the ecrypted AES key
     * @return an AES key
     */
    static Key decryptAESKey(Key rsaKey, String base64Key) throws EncryptionException {

        try {

            // Init cipher for RSA
            Cipher cipher = getCipherInstance(RSA_TRANSFORMATION);
            // Unwrapping only succeeds with the key that pairs with the one used in ecryptAESKey.
            // The unwrapped bytes are rebuilt as a secret key of algorithm "AES".
            cipher.init(Cipher.UNWRAP_MODE, rsaKey);

            byte[] keyBytes = decodeBase64(base64Key);
            return cipher.unwrap(keyBytes, "AES", Cipher.SECRET_KEY);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Encrypt a String of data with an RSA key.
     *
     * @param message the non-null String to encrypt
     * @param rsaKey either an RSA public or private key to use to encrypt the message
     * @return a String of the encrypted data
     */
    public static String encryptDataWithRSA(String message, Key rsaKey) throws EncryptionException {

        // Stays null when the direct RSA path is skipped or fails, and that null is what triggers
        // the hybrid path below.
        String cipherText = null;

        // 1024-bit key: 128 bytes, less 11 bytes for PKCS#1 padding
        final int MAX_BYTES_TO_TRY_RSA_ENCRYPTION = 117;

        byte[] input;
        try {
            // The limit applies to UTF-8 bytes, not characters. For example, 60 characters that
            // each take two bytes give 120 bytes, which exceeds 117 and goes straight to the
            // hybrid path.
            input = message.getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new EncryptionException(ex);
        }

        // First try to encrypt using RSA encryption directly. If successful, return the result.
        // Otherwise, use a 2-step process (fall back to)
        if (input.length <= MAX_BYTES_TO_TRY_RSA_ENCRYPTION) {
            try {
                // The direct form must not contain KEY_DATA_SEPARATOR, because decryptDataWithRSA
                // treats a single part after splitting as direct RSA cipher text.
                cipherText = encryptData(input, rsaKey, RSA_TRANSFORMATION);
            } catch (EncryptionException ex) {
                // something must be wrong with this key; we'll need to create a random AES key, which will be
                // used to actually encrypt the data. We'll then encrypt the AES key using the RSA key.
                // cipherText will remain null
            }
        }

        // If we could not use RSA encryption directly, do the 2-step process described above
        if (cipherText == null) {
            // A new random 128-bit key is created on every call, so encrypting the same message
            // twice yields different key parts. For example, a 200-byte message always lands here.
            Key aesKey = generateAESKey(128); // default length
            // The wrapped key comes first and the separator follows, which matches the indexes 0
            // and 1 that decryptDataWithRSA reads.
            cipherText = ecryptAESKey(rsaKey, aesKey) + KEY_DATA_SEPARATOR;
            cipherText += encryptData(input, aesKey, AES_TRANSFORMATION);
        }

        return cipherText;
    }

    /**
     * Decrypt an encrypted String with an RSA key.
     *
     * @param cipherText the non-null String to decrypt
     * @param rsaKey a non-null Key to use to decrypt the message
     * @return a String of the decrypted data
     */
    public static String decryptDataWithRSA(String cipherText, Key rsaKey) throws EncryptionException {

        String message = null;
        // The backslash is needed because split takes a regular expression and a bare "*" is an
        // invalid pattern that would throw PatternSyntaxException.
        String[] keyAndData = cipherText.split("\\" + KEY_DATA_SEPARATOR);
        // No separator means a single direct RSA block. Otherwise only the first two parts are
        // read, as the wrapped key and the AES cipher text.
        if (keyAndData.length == 1) {

            // For backward compatibility reasons (and just because we are nice folks, we can also
            // handle case where single-step RSA encryption was used)
            message = decryptData(cipherText, rsaKey, RSA_TRANSFORMATION);

        } else {

            // Fails with EncryptionException unless rsaKey is the counterpart of the key that
            // wrapped the AES key.
            Key aesKey = decryptAESKey(rsaKey, keyAndData[0]);
            message = decryptDataWithAES(keyAndData[1], aesKey);
        }

        return message;
    }

    /**
     * Create an RSA Key pair with a key length of 1024 bits
     *
     * @see {@link #getPrivateKey(KeyPair)} and {@link #getPublicKey(KeyPair)}
     */
    public static KeyPair generateRSAKeyPair() throws EncryptionException {
        // Uses a 1024-bit modulus, which is where the 117-byte direct-encryption limit in
        // encryptDataWithRSA comes from (128 bytes less 11 bytes of padding).
        return generateRSAKeyPair(1024, null);
    }

    public static KeyPair generateRSAKeyPair(int keySize, String randomSeed) throws EncryptionException {

        try {
            SecureRandom secureRandom = new SecureRandom();
            if (randomSeed != null) {
                // The seed string is converted with the platform default charset, because getBytes
                // is called with no argument, and is applied before the generator is initialized.
                secureRandom.setSeed(randomSeed.getBytes());
            }
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(keySize, secureRandom);
            return gen.generateKeyPair();
        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Convenience method that simply casts the private key from a KeyPair to an RSAPrivateKey
     *
     * @param keyPair a valid KeyPair that contains an RSAPrivateKey
     * @return the casted RSAPrivateKey
     */
    public static RSAPrivateKey getPrivateKey(KeyPair keyPair) {
        // Throws ClassCastException if the pair holds a non-RSA private key.
        return (RSAPrivateKey) keyPair.getPrivate();
    }

    /**
     * Convenience method that simply casts the public key from a KeyPair to an RSAPublicKey
     *
     * @param keyPair a valid KeyPair that contains an RSAPublicKey
     * @return the casted RSAPublicKey
     */
    public static RSAPublicKey getPublicKey(KeyPair keyPair) {
        // Throws ClassCastException if the pair holds a non-RSA public key.
        return (RSAPublicKey) keyPair.getPublic();
    }

    /**
     * Generate an AES key based on a password. The AES key is generated using a 128 bit length. This
     * method uses a predefined salt value when creating the key.
     *
     * @param password a non-null, non-empty String to use to create the AES key; password.length()
     *            is expected to be > 0.
     * @return an AES Key that is generated from the source password.
     */
    public static Key generateAESKey(String password) throws EncryptionException {
        // PASSWORD_ENCODING_SALT is read from a system property when the class loads, so a
        // different property value derives a different key from the same password.
        return generateAESKey(password, PASSWORD_ENCODING_SALT);
    }

    /**
     * Generate an AES key based on a password. The AES key is generated using a 128 bit length.
     *
     * @param password a non-null, non-empty String to use to create the AES key; password.length()
     *            is expected to be > 0.
     * @param salt a non-null, non-empty String to use as a "salt" when generating the AES
     *            key; salt.length() is expected to be > 0. Do not change!
     * @return an AES Key that is generated from the source password.
     */
    public static Key generateAESKey(String password, String salt) throws EncryptionException {

        // Null and empty strings are rejected up front, so a blank password never reaches the
        // digest.
        if (password == null || password.length() == 0) {
            throw new EncryptionException("password is required");
        }

        if (salt == null || salt.length() == 0) {
            throw new EncryptionException("salt is required");
        }

        byte[] passwordBytes;
        try {
            // The salt is digested before the password, and swapping them would change every key.
            // MD5 output is 16 bytes, exactly an AES-128 key, so resizePasswordBuffer returns it
            // unchanged.
            MessageDigest d = MessageDigest.getInstance(MD5_DIGEST_ALGORITHM);
            d.update(salt.getBytes(UTF_8_ENCODING));
            d.update(password.getBytes(UTF_8_ENCODING));
            passwordBytes = d.digest();
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
        // Delegates to the byte overload, which turns the 16-byte digest into an AES key spec.
        return generateAESKey(passwordBytes);
    }

    /**
     * Generate an AES key based on a password. It uses the known weakness in the old version of
     * EncryptionUtil causes the construcited private key to be janky
     */
    public static Key generateLegacyAESKey(String password) throws EncryptionException {
        // The password's raw bytes in LEGACY_ENCODING (CP1252 unless overridden) become the key
        // after being padded or cut to 16 bytes. For example, "secret" gives 6 bytes followed by
        // ten bytes of 63.
        byte[] passwordBytes = getBytesFromString(password, LEGACY_ENCODING);
        return generateAESKey(passwordBytes);
    }

    /**
     * Generates an AES key. If the supplied password is longer than 16 bytes, only the first 16
     * will be used
     *
     * @deprecated
     * @param passwordBytes the bytes representing the password
     * @return an AES key
     */
    @Deprecated
    public static Key generateAESKey(byte[] passwordBytes) {

        Key key = null;

        // A null input yields a null key rather than an exception.
        if (passwordBytes != null) {

            // set generated padChar values to 63 ("?") to match the backend PLSQL
            passwordBytes = resizePasswordBuffer(passwordBytes, 16);
            // After resizing the array is always 16 bytes, so the key is AES-128.
            key = new SecretKeySpec(passwordBytes, "AES");
        }

        return key;
    }

    /**
     * Create a new AES Key that is 128 bits in length.
     *
     * @see {@link #generateAESKey(int)}
     */
    public static Key generateAESKey() throws EncryptionException {
        // Delegates with a 128-bit size and no seed.
        return generateAESKey(128, null);
    }

    /**
     * Delegates with no seed. keySize is in bits, so 128 gives a 16-byte key.
     */
    public static Key generateAESKey(int keySize) throws EncryptionException {
        return generateAESKey(keySize, null);
    }

    public static Key generateAESKey(int keySize, String randomSeed) throws EncryptionException {

        try {
            SecureRandom secureRandom = new SecureRandom();
            if (randomSeed != null) {
                // As in generateRSAKeyPair, the seed bytes come from the platform default charset.
                secureRandom.setSeed(randomSeed.getBytes());
            }
            KeyGenerator gen = KeyGenerator.getInstance("AES");
            // keySize must be a size the AES provider accepts, such as 128, 192 or 256.
            gen.init(keySize, secureRandom);
            return gen.generateKey();
        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptionException("Unable to generate AES Key", ex);
        }
    }

    /**
     * Encrypt an array of String data using the AES algorithm and the provided key.
     *
     * @param message a non-null Array whose content will be converted to a String and then encrypted
     * @param aesKey an AES key to use to encrypt the message
     * @return an encrypted String
     */
    public static String encryptArrayWithAES(String[] message, Key aesKey) throws EncryptionException {

        String contents = null;

        // Null and empty input both become the token, so after decryption a null array comes back
        // as a zero-length array.
        if (message == null || message.length == 0) {
            contents = EMPTY_ARRAY_TOKEN;
        } else {
            // encode the entries into a single String
            contents = FSCBase64.encodeStringArray(message);
        }

        return encryptDataWithAES(contents, aesKey);
    }

    /**
     * Convert an AES-encrypted String back into an array.
     *
     * @param cipherText the non-null String to decrypt
     * @param aesKey an AES key to use to decrypt the message
     * @return the resulting decrypted String[]
     */
    public static String[] decryptArrayWithAES(String cipherText, Key aesKey) throws EncryptionException {

        String contents = decryptDataWithAES(cipherText, aesKey);

        // The token is checked after decryption and before array decoding, because the token is
        // not in the packed-array format.
        if (EMPTY_ARRAY_TOKEN.equals(contents)) {
            return new String[0];
        } else {
            // re-create the string array from the encoded String
            return FSCBase64.decodeToStringArray(contents);
        }
    }

    /**
     * Encrypt a String of data using the AES algorithm and the provided key.
     *
     * @param message a non-null String to encrypt
     * @param aesKey an AES key to use to encrypt the message
     * @return a base-64 encoded String of the resulting encrypted message
     */
    public static String encryptDataWithAES(String message, Key aesKey) throws EncryptionException {

        byte[] input;
        try {
            // UTF-8 here pairs with the UTF-8 used in decryptData, which keeps non-ASCII text
            // intact across a round trip.
            input = message.getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new EncryptionException(ex);
        }
        return encryptData(input, aesKey, AES_TRANSFORMATION);
    }

    /**
     * Convert an AES-encrypted String back into its original String value.
     *
     * @param cipherText the non-null String to decrypt
     * @param aesKey an AES key to use to decrypt the message
     * @return the resulting decrypted String
     */
    public static String decryptDataWithAES(String cipherText, Key aesKey) throws EncryptionException {
        // Expects base-64 text from encryptDataWithAES and the same key. A wrong key usually fails
        // the padding check and throws EncryptionException.
        return decryptData(cipherText, aesKey, AES_TRANSFORMATION);
    }

    /**
     * Converts a PrivateKey to a String that can be persisted easily. The current implementation of
     * this method is only useful to transport an RSAPrivateKey.It is implemented by extracting the
     * RSAPrivateKey's <code>modulus</code> and <code>privateExponent</code> values, concatenating
     * the base64-encoded, string representations of those values using the
     * {@link EncryptionUtil#KEY_DATA_SEPARATOR}, and then returning the result.
     *
     * @param rsaKey a non-null RSA private key.
     * @return a non-null String representation of the provided RSA key.
     */
    public static String encodeRSAKeyToString(PrivateKey rsaKey) throws EncryptionException {
        try {
            StringBuilder result = new StringBuilder();
            // getKeySpec throws InvalidKeySpecException, which is wrapped below, when the key
            // cannot be expressed as an RSAPrivateKeySpec.
            KeyFactory factory = KeyFactory.getInstance(RSA_TRANSFORMATION.split("\\/")[0]);
            RSAPrivateKeySpec spec = factory.getKeySpec(rsaKey, RSAPrivateKeySpec.class);

            BigInteger modulus = spec.getModulus();
            BigInteger exponent = spec.getPrivateExponent();

            // toByteArray is big-endian two's complement and adds a leading zero byte when the top
            // bit is set. A 1024-bit modulus with its top bit set therefore gives 129 bytes, and
            // new BigInteger(bytes) in the decoder reads it back as positive.
            result.append(encodeBase64(modulus.toByteArray()));
            result.append(KEY_DATA_SEPARATOR);
            result.append(encodeBase64(exponent.toByteArray()));

            return result.toString();

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Converts a PublicKey to a String that can be persisted easily. The current implementation of
     * this method is only useful to transport an RSAPublicKey.It is implemented by extracting the
     * RSAPublicKey's <code>modulus</code> and <code>publicExponent</code> values, concatenating the
     * base64-encoded, string representations of those values using the
     * {@link EncryptionUtil#KEY_DATA_SEPARATOR}, and then returning the result.
     *
     * @param rsaKey a non-null RSA public key.
     * @return a non-null String representation of the provided RSA key.
     */
    public static String encodeRSAKeyToString(PublicKey rsaKey) throws EncryptionException {
        try {
            StringBuilder result = new StringBuilder();
            // Same KeyFactory lookup as the private-key overload, but the spec read here is
            // RSAPublicKeySpec.
            KeyFactory factory = KeyFactory.getInstance(RSA_TRANSFORMATION.split("\\/")[0]);
            RSAPublicKeySpec spec = factory.getKeySpec(rsaKey, RSAPublicKeySpec.class);

            BigInteger modulus = spec.getModulus();
            BigInteger exponent = spec.getPublicExponent();

            result.append(encodeBase64(modulus.toByteArray()));
            result.append(KEY_DATA_SEPARATOR);
            // For a public exponent of 65537, toByteArray gives three bytes: 01 00 01.
            result.append(encodeBase64(exponent.toByteArray()));

            return result.toString();

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Convert a String that was created by the {@link EncryptionUtil#encodeRSAKeyToString(PrivateKey)}
     * method back into an RSA private key.
     *
     * @param encodedKey a String representation of a private RSA key
     * @return an RSA private key
     */
    public static PrivateKey decodeRSAPrivateKeyFromString(String encodedKey) throws EncryptionException {

        // split drops trailing empty strings, so "abc*" yields one part and is rejected. "a*b*c"
        // yields three parts and is rejected too.
        String[] parts = encodedKey == null ? null : encodedKey.split("\\" + KEY_DATA_SEPARATOR);
        if (parts == null || parts.length != 2) {
            throw new EncryptionException("Unable to find separator in encoded key");
        }

        try {
            // The byte array is read as two's complement, and the sign byte that toByteArray may
            // add keeps both values positive.
            BigInteger modulus = new BigInteger(decodeBase64(parts[0]));
            BigInteger exponent = new BigInteger(decodeBase64(parts[1]));

            // Only the modulus and private exponent are stored, so the rebuilt key has no CRT
            // parameters.
            RSAPrivateKeySpec spec = new RSAPrivateKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(RSA_TRANSFORMATION.split("\\/")[0]);

            return factory.generatePrivate(spec);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Convert a String that was created by the {@link EncryptionUtil#encodeRSAKeyToString(PublicKey)}
     * method back into an RSA public key.
     *
     * @param encodedKey a String representation of a public RSA key
     * @return an RSA public key
     */
    public static PublicKey decodeRSAPublicKeyFromString(String encodedKey) throws EncryptionException {

        String[] parts = encodedKey == null ? null : encodedKey.split("\\" + KEY_DATA_SEPARATOR);
        if (parts == null || parts.length != 2) {
            throw new EncryptionException("Unable to find separator in encoded key");
        }

        try {
            BigInteger modulus = new BigInteger(decodeBase64(parts[0]));
            BigInteger exponent = new BigInteger(decodeBase64(parts[1]));

            RSAPublicKeySpec spec = new RSAPublicKeySpec(modulus, exponent);
            KeyFactory factory = KeyFactory.getInstance(RSA_TRANSFORMATION.split("\\/")[0]);

            return factory.generatePublic(spec);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Converts a Key to a String using base-64 encoding that can be persisted easily.
     *
     * @param aesKey an AES (private) Key
     * @return a String representation of the provided AES key
     */
    public static String encodeKeyAESToString(Key aesKey) {
        // Only the raw key bytes are encoded and the algorithm name is not, which is why
        // decodeAESKeyFromString always assumes AES.
        return encodeBase64(aesKey.getEncoded());
    }

    /**
     * Convert a String that was created by the {@link EncryptionUtil#encodeKeyAESToString(Key)}
     * method back into an AES key.
     *
     * @param encodedKey a String representation of an AES key created.
     * @return an AES key
     */
    public static Key decodeAESKeyFromString(String encodedKey) {
        byte[] keyBytes = decodeBase64(encodedKey);
        // Any byte length is accepted here. A length that is not 16, 24 or 32 fails only later,
        // when a cipher is initialized with the key.
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * Convert a base-64 encoded String back into an RSA key.
     *
     * @param encodedKey a base-64 String representation of a key.
     * @return an RSA key
     */
    public static Key decodeRSAKeyFromString(String encodedKey) {
        // The bytes are tried first as an X.509 SubjectPublicKeyInfo, then as PKCS#8 private key
        // data.
        byte[] keyBytes = decodeBase64(encodedKey);
        try {
            KeyFactory factory = KeyFactory.getInstance(RSA_TRANSFORMATION.split("\\/")[0]);
            try {
                return factory.generatePublic(new X509EncodedKeySpec(keyBytes));
            } catch (InvalidKeySpecException ex) {
                // If PKCS#8 parsing also fails, its InvalidKeySpecException is a
                // GeneralSecurityException, so the outer catch handles it.
                return factory.generatePrivate(new PKCS8EncodedKeySpec(keyBytes));
            }
        } catch (GeneralSecurityException ex) {
            // As a last resort the raw bytes are returned as a SecretKeySpec labelled "RSA". This
            // method itself never throws for undecodable key bytes.
            return new SecretKeySpec(keyBytes, "RSA");
        }
    }

    private static String encodeBase64(byte[] bytes) {
        return FSCBase64.encode(bytes);
    }

    private static byte[] decodeBase64(String str) {
        return FSCBase64.decode(str);
    }

    /**
     * Despite the parameter name, this also runs RSA encryption, since the key and transformation
     * are chosen by the caller.
     */
    private static String encryptData(byte[] input, Key aesKey, String transformation) throws EncryptionException {

        try {

            Cipher cipher = getCipherInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, aesKey);

            // getOutputSize is an upper bound. With AES/PKCS5, 20 input bytes give 32, and with a
            // 1024-bit RSA key it is 128.
            byte[] output = new byte[cipher.getOutputSize(input.length)];
            int ctLength = cipher.update(input, 0, input.length, output);
            // doFinal writes after whatever update produced. For RSA, update usually returns 0 and
            // doFinal writes the whole block.
            ctLength += cipher.doFinal(output, ctLength);
            if (ctLength < output.length) {
                // The buffer is trimmed so that unused trailing zero bytes are not base-64 encoded
                // into the cipher text.
                output = Arrays.copyOf(output, ctLength);
            }

            return encodeBase64(output);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    private static String decryptData(String cipherText, Key aesKey, String transformation) throws EncryptionException {

        try {

            byte[] data = decodeBase64(cipherText);
            Cipher cipher = getCipherInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, aesKey);
            // For decryption the size bound includes the padding. For example, 32 cipher bytes
            // from a 20-byte plaintext give a 32-byte buffer and ctLength 20.
            byte[] output = new byte[cipher.getOutputSize(data.length)];
            int ctLength = cipher.update(data, 0, data.length, output);
            ctLength += cipher.doFinal(output, ctLength);
            // Only the first ctLength bytes are decoded, so the unused bytes at the end of the
            // buffer do not appear as NUL characters.
            return new String(output, 0, ctLength, UTF_8_ENCODING);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Read once when the class loads, so the property must be set before first use. If the charset
     * is unsupported, getBytesFromString falls back to UTF-8.
     */
    public static final String LEGACY_ENCODING = System.getProperty("EncryptionUtil.Legacy.Encoding", "CP1252");
    /**
     * Also read once when the class loads. A different value changes every key from
     * generateAESKey(String), and data encrypted under the previous value can no longer be
     * decrypted.
     */
    public static final String PASSWORD_ENCODING_SALT = System.getProperty("EncryptionUtil.Password.Encoding.Salt", "NEVER_CHANGE_THIS!.EncryptionUtil.Default.Salt");
    public static final String MD5_DIGEST_ALGORITHM = "MD5"; // Yes, this is insecure, but we need to support existing key generation, so we can't change it...
    public static final String SHA256_DIGEST_ALGORITHM = "SHA-256";
    public static final String SHA1_DIGEST_ALGORITHM = "SHA-1";
    public static final String HMAC_MD5_ALGORITHM = "HmacMD5";
    public static final String HMAC_SHA1_ALGORITHM = "HmacSHA1";
    public static final String HMAC_SHA256_ALGORTHM = "HmacSHA256";
    public static final String RSA_SHA1_SIGNATURE_ALGORITHM = "SHA1withRSA";

    private static byte[] resizePasswordBuffer(byte[] buffer, int size) {

        int originalLength = buffer.length;
        // Longer buffers are cut to size. Shorter ones grow to the next multiple of size, which
        // for a length below size is exactly size. For example, length 6 gives 6 + (16 - 6) = 16,
        // length 0 gives 16, and length 20 gives 16.
        int newSize = originalLength >= size ? size : originalLength + (size - (originalLength % size));

        if (originalLength != newSize) {

            // copyOf both truncates and zero-extends. The loop then replaces only the extended
            // bytes, never the original ones.
            buffer = Arrays.copyOf(buffer, newSize);
            for (int i = originalLength; i < newSize; i++) {

                // set generated padChar values to 63 ("?") to match the backend PLSQL
                buffer[i] = 63;
            }
        }
        return buffer;
    }

    private static byte[] getBytesFromString(String str, String preferredEncoding) throws EncryptionException {

        byte[] result;

        try {
            // Attempt to use the preferred encoding first, falling back to UTF-8.
            result = str.getBytes(preferredEncoding);

        } catch (UnsupportedEncodingException ex) {

            // If UTF-8 itself was the preferred encoding, there is nothing to fall back to, so the
            // error is rethrown.
            if (UTF_8_ENCODING.equals(preferredEncoding)) {
                throw new EncryptionException(ex);
            }

            try {

                result = str.getBytes(UTF_8_ENCODING);

            } catch (UnsupportedEncodingException exception) {
                throw new EncryptionException(exception);
            }
        }

        return result;
    }

    /**
     * Returns a String representation of a byte[] converted to a Hex String with two characters
     * per byte.
     *
     * @param bytes a non-null byte[] to convert to a Hex String
     * @return a non-null Hex String.
     */
    public static String bytesToHexString(byte[] bytes) {

        StringBuilder result = new StringBuilder(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {

            // The 0xF0 mask stops sign extension of negative bytes. For example, byte -1 gives hi
            // 15 and lo 15, which is "ff", and 0x0A gives "0a".
            int hi = (bytes[i] & 0xF0) >> 4; // get the 4 high order bits and shift them into LSB.
            int lo = bytes[i] & 0xF; // get the 4 low order bits

            // always two hex digits per byte
            result.append(Integer.toHexString(hi));
            // Each nibble is 0 to 15 and becomes one lowercase hex character, so the output length
            // is always twice the byte count.
            result.append(Integer.toHexString(lo));
        }
        return result.toString();
    }

    /**
     * Generate an MD5 hash for the given byte array.
     *
     * @param bytes a non-null byte array
     * @return a MD5 hash of the bytes
     * @see EncryptionUtil#generateHash(byte[], String)
     */
    public static byte[] generateMD5Hash(byte[] bytes) throws EncryptionException {
        return generateHash(bytes, MD5_DIGEST_ALGORITHM);
    }

    /**
     * Generate an SHA1 hash for the given byte array.
     *
     * @param bytes a non-null byte array
     * @return an SHA1 hash of the bytes
     * @see EncryptionUtil#generateHash(byte[], String)
     */
    public static byte[] generateSHA1Hash(byte[] bytes) throws EncryptionException {
        return generateHash(bytes, SHA1_DIGEST_ALGORITHM);
    }

    /**
     * Generate an SHA-256 hash for the given byte array.
     *
     * @param bytes a non-null byte array
     * @return an SHA-256 hash of the bytes
     * @see EncryptionUtil#generateHash(byte[], String)
     */
    public static byte[] generateSHA256Hash(byte[] bytes) throws EncryptionException {
        return generateHash(bytes, SHA256_DIGEST_ALGORITHM);
    }

    /**
     * Generate a hash for the given byte array using the MD5, SHA-1, or SHA-256 algorithms.
     *
     * @param bytes a non-null byte array
     * @param digestAlgorithm MUST be one of {@link #SHA256_DIGEST_ALGORITHM},
     *            {@link #SHA1_DIGEST_ALGORITHM}, or {@link #MD5_DIGEST_ALGORITHM}
     * @return a hash of the bytes.
     */
    public static byte[] generateHash(byte[] bytes, String digestAlgorithm) throws EncryptionException {

        try {
            // Any name MessageDigest accepts works here, not only the three constants. Unknown
            // names are wrapped as EncryptionException.
            MessageDigest d = MessageDigest.getInstance(digestAlgorithm);
            d.update(bytes);
            return d.digest();

        } catch (NoSuchAlgorithmException ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Generate an HMAC (Hash-based Message Authentication Code) signature for a message using the
     * given secret (shared) key and the given algorithm.
     *
     * @param message the non-null message for which to generate an HMAC
     * @param secret the non-null secret key that should be used to generate the HMAC
     * @param hmacAlgorithm MUST be one of the known algorithms of {@link #HMAC_MD5_ALGORITHM},
     *            {@link #HMAC_SHA1_ALGORITHM}, or {@link #HMAC_SHA256_ALGORTHM}
     * @return a Base64 String of the generated HMAC signature
     * @see {@link #generateHMACSignature(byte[], byte[], String)}
     */
    public static String generateHMACSignature(String message, String secret, String hmacAlgorithm) throws EncryptionException {

        byte[] messageBytes;
        byte[] secretBytes;

        try {
            // Use UTF-8 for this
            messageBytes = message.getBytes(UTF_8_ENCODING);
            // Both strings are converted to UTF-8, so the same text always produces the same bytes
            // for the byte-array overload.
            secretBytes = secret.getBytes(UTF_8_ENCODING);
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }

        return generateHMACSignature(messageBytes, secretBytes, hmacAlgorithm);
    }

    /**
     * Generate an HMAC (Hash-based Message Authentication Code) signature for a message using the
     * given secret (shared) key and the given algorithm.
     *
     * @param message the non-null message for which to generate an HMAC
     * @param secret the non-null secret key that should be used to generate the HMAC
     * @param hmacAlgorithm MUST be one of the known algorithms of {@link #HMAC_MD5_ALGORITHM},
     *            {@link #HMAC_SHA1_ALGORITHM}, or {@link #HMAC_SHA256_ALGORTHM}
     * @return a Base64 String of the generated HMAC signature
     * @see {@link #generateHMACSignature(String, String, String)} Note that this method doesn't
     *      encrypt anything (amazingly), but encoding it this way makes more sense than using hex.
     */
    public static String generateHMACSignature(byte[] message, byte[] secret, String hmacAlgorithm) throws EncryptionException {

        Mac mac;

        try {

            // SecretKeySpec throws IllegalArgumentException for an empty secret, which the catch
            // turns into EncryptionException. The key algorithm label and the Mac algorithm are
            // the same string.
            SecretKeySpec secretKey = new SecretKeySpec(secret, hmacAlgorithm);
            mac = Mac.getInstance(hmacAlgorithm);
            mac.init(secretKey);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }

        // The MAC runs over the whole message in one doFinal call. The result is encoded with the
        // same FSCBase64 form that generateRSASignature uses.
        return FSCBase64.encode(mac.doFinal(message), false);
    }

    /**
     * Verify an RSA-SHA1 Signature using the given signature, message, and RSA key.
     *
     * @param signature a non-null Signature to verify (Base64 encoded)
     * @param message a String with which the signature was created
     * @param key an RSA Public Key matching the key used to sign the message
     * @return true if valid.
     */
    public static boolean verifyRSASignature(String signature, String message, PublicKey key) throws EncryptionException {

        // The signature is decoded from base-64 and the message converted to UTF-8, which matches
        // how generateRSASignature(String, PrivateKey) builds its input.
        byte[] signatureBytes = FSCBase64.decode(signature);

        byte[] messageBytes;
        try {
            messageBytes = message.getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new EncryptionException(ex);
        }
        return verifyRSASignature(signatureBytes, messageBytes, key);
    }

    /**
     * Verify an RSA-SHA1 Signature using the given signature, message, and RSA key.
     *
     * @param signature a non-null Signature to verify
     * @param message a byte[] with which the signature was created
     * @param key an RSA Public Key matching the key used to sign the message
     * @return true if valid.
     */
    public static boolean verifyRSASignature(byte[] signature, byte[] message, PublicKey key) throws EncryptionException {

        try {

            Signature sig = Signature.getInstance(RSA_SHA1_SIGNATURE_ALGORITHM);
            sig.initVerify(key);
            sig.update(message);
            // A signature that does not match returns false, while malformed signature bytes can
            // raise SignatureException, which is wrapped below.
            return sig.verify(signature);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Generate an RSA-SHA1 Signature for a message using the given RSA key.
     *
     * @param message a String message for which a signature should be generated
     * @param key an RSA Private Key used to generate the signature
     * @return the Base64 String of the generated signature
     */
    public static String generateRSASignature(String message, PrivateKey key) throws EncryptionException {

        byte[] messageBytes;
        try {
            messageBytes = message.getBytes(UTF_8_ENCODING);
        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
        return generateRSASignature(messageBytes, key);
    }

    /**
     * Generate an RSA-SHA1 Signature for a message using the given RSA key.
     *
     * @param message a byte[] message for which a signature should be generated
     * @param key an RSA Private Key used to generate the signature
     * @return the Base64 String of the generated signature
     */
    public static String generateRSASignature(byte[] message, PrivateKey key) throws EncryptionException {

        try {

            Signature sig = Signature.getInstance(RSA_SHA1_SIGNATURE_ALGORITHM);
            sig.initSign(key);
            sig.update(message);
            // A new Signature object is created on every call, so no signing state is shared
            // between threads or calls.
            return FSCBase64.encode(sig.sign(), false);

        } catch (Exception ex) {
            throw new EncryptionException(ex);
        }
    }

    /**
     * Convert a String into a byte[]. The data is converted into the byte[] using UTF-8 encoding.
     *
     * @param str the non-null String to convert to a byte[]
     * @return the byte[] value of that String
     */
    static byte[] getBytes_UTF_8(String str) {
        try {
            // Every Java platform must support UTF-8, so the RuntimeException branch is not
            // expected to run.
            return str.getBytes(UTF_8_ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("The system does not seem to support UTF-8 encoding", ex);
        }
    }

    /**
     * Escape URL data in UTF-8 style, meaning that any characters NOT in the 'unreserved' character
     * set should be converted
     *
     * @param str the String to escape
     * @return a String representing the escaped URL data
     */
    static String encodeURL_UTF_8(String str) {
        try {
            // This is form encoding: "a b" becomes "a+b" and "é" becomes "%C3%A9".
            return URLEncoder.encode(str, UTF_8_ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("The system does not seem to support UTF-8 encoding", ex);
        }
    }

    /**
     * Unescape URL data in UTF-8 style
     *
     * @param str the String to unescape
     * @return a String representing the unescaped URL data
     */
    static String decodeURL_UTF_8(String str) {
        try {
            // Reverses encodeURL_UTF_8, so "+" decodes to a space.
            return URLDecoder.decode(str, UTF_8_ENCODING);
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException("The system does not seem to support UTF-8 encoding", ex);
        }
    }

    // Generate a local machine specific "fingerprint" given a local path and the MAC address
    static byte[] generateMachineFingerprint_1() {
        // "." resolves against the process working directory, so launching from a different
        // directory changes the fingerprint.
        return generateMachineFingerprint_1(new File("."));
    }

    static byte[] generateMachineFingerprint_1(File cwd) {

        byte[] path;

        // first, get the canonical path of the execution directory
        try {
            // The canonical path resolves "." and symbolic links. The absolute path used on
            // failure may keep them, which can change the resulting fingerprint.
            path = getBytes_UTF_8(cwd.getCanonicalPath());
        } catch (IOException ex) {
            // fall back to the absolute path
            path = getBytes_UTF_8(cwd.getAbsolutePath());
        }

        // next, get all of the relevant MAC addresses and sort them in ascending order
        ByteBuffer[] macAddresses = getAllMacAddresses();

        // combine in to one byte array
        ByteArrayOutputStream fingerprint = new ByteArrayOutputStream(1024);
        try {
            // The path bytes and then each MAC's bytes in sorted order are concatenated with no
            // separators. For example, "/app" (4 bytes) plus two 6-byte MACs gives 16 bytes.
            fingerprint.write(path);
            for (ByteBuffer macAddress : macAddresses) {
                // array() returns the whole backing array. This equals the MAC bytes because
                // getAllMacAddresses builds each buffer with ByteBuffer.wrap.
                fingerprint.write(macAddress.array());
            }
        } catch (IOException ex) {
            // can't happen
        }

        return fingerprint.toByteArray();
    }

    static String generateMachineFingerprint_2() {
        return generateMachineFingerprint_2(new File("."));
    }

    static String generateMachineFingerprint_2(File cwd) {
        // Passing the MAC list as a parameter in the next overload lets callers supply addresses
        // instead of querying the network interfaces.
        return generateMachineFingerprint_2(cwd, getAllMacAddresses());
    }

    static String generateMachineFingerprint_2(File cwd, ByteBuffer[] macAddresses) {

        String path;

        // first, get the canonical path of the execution directory
        try {
            // Same canonical-then-absolute path fallback as the byte form.
            path = cwd.getCanonicalPath();
        } catch (IOException ex) {
            // fall back to the absolute path
            path = cwd.getAbsolutePath();
        }

        // combine into one String
        StringBuilder fingerprint = new StringBuilder();
        fingerprint.append(path);

        for (ByteBuffer macAddress : macAddresses) {

            byte[] macData = macAddress.array();
            for (byte seg : macData) {
                // Each byte is masked to 0..255 and written as ":" plus hex without zero padding.
                // For example, bytes 00 1A 05 after "/app" give "/app:0:1a:5".
                fingerprint.append(":").append(Integer.toHexString(seg & 0xFF));
            }
        }

        return fingerprint.toString();
    }

    /**
     * Retrieve all of the local machine's non-loopback MAC addresses. Values are returned in an
     * array that is sorted in ascending order.
     *
     * @return a ByteBuffer[] of all of the MAC addresses of the local machine.
     */
    public static ByteBuffer[] getAllMacAddresses() {

        List<ByteBuffer> macAddresses = new ArrayList<>();
        // Boolean.getBoolean is true only when the system property exists and equals "true",
        // ignoring case.
        boolean overrride = Boolean.getBoolean(DISABLE_MAC_ADDRESS_LOOKUP);

        if (overrride) {
            // The dummy String's bytes, in the platform default charset, stand in for a single
            // address.
            macAddresses.add(ByteBuffer.wrap(DEVELOPMENT_DUMMY_MAC_ADDRESS.getBytes()));
            System.out.println("Using Developer Override for getAllMacAddresses()");
        }

        else {
            try {
                Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
                while (nics.hasMoreElements()) {
                    NetworkInterface nic = nics.nextElement();
                    // Loopback interfaces are skipped, as are interfaces with no hardware address
                    // (null or empty). A SocketException on any interface ends the loop, keeping
                    // the addresses gathered so far.
                    if (!nic.isLoopback()) {

                        byte[] mac = nic.getHardwareAddress();
                        if (mac != null && mac.length > 0) {
                            macAddresses.add(ByteBuffer.wrap(mac));
                        }
                    }
                }
            } catch (SocketException ex) {
                // ignore; use whatever addresses were found
            }
        }

        // sort the MAC addresses in ascending order, since the order in which
        // the interfaces are reported cannot be relied on
        ByteBuffer[] macArray = macAddresses.toArray(new ByteBuffer[0]);
        // ByteBuffer ordering compares the remaining bytes lexicographically as signed values, so
        // an address starting 0x80 sorts before one starting 0x00.
        Arrays.sort(macArray);
        return macArray;
    }

    /**
     * Returns the MD5/SHA-1/SHA-256 fingerprint from a base-64 encoded (DER) certificate
     *
     * @param cert the certificate
     * @param algorithm Must be one of:
     *            <ul>
     *            <li>{@link EncryptionUtil#MD5_DIGEST_ALGORITHM}</li>
     *            <li>{@link EncryptionUtil#SHA256_DIGEST_ALGORITHM}</li>
     *            <li>{@link EncryptionUtil#SHA1_DIGEST_ALGORITHM}</li>
     *            </ul>
     * @param delimiter the delimiter to use between hex values. null results in no delimiter.
     * @return the resulting fingerprint
     */
    public static String getFingerprint(String cert, String algorithm, String delimiter) throws EncryptionException {

        String fingerprint = null;

        // A null certificate or algorithm returns null instead of throwing.
        if (cert != null && algorithm != null) {

            // The certificate text is base-64 decoded to DER before hashing, so the hash covers
            // the binary certificate, not the text.
            byte[] bytes = generateHash(FSCBase64.decode(cert), algorithm);
            String hash = bytesToHexString(bytes);

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < hash.length(); i++) {

                // A delimiter goes before every even index except 0, which puts it between byte
                // pairs. An MD5 hash with ":" gives 32 hex digits and 15 colons, 47 characters in
                // all.
                if (i > 0 && i % 2 == 0) {
                    sb.append(delimiter == null ? "" : delimiter);
                }

                sb.append(hash.charAt(i));
            }

            fingerprint = sb.toString();
        }

        return fingerprint;
    }

    /**
     * Returns the MD5/SHA-1/SHA-256 fingerprint of the passed in certificate
     *
     * @param cert the certificate
     * @param algorithm must be one of:
     *            <ul>
     *            <li>{@link EncryptionUtil#MD5_DIGEST_ALGORITHM}</li>
     *            <li>{@link EncryptionUtil#SHA256_DIGEST_ALGORITHM}</li>
     *            <li>{@link EncryptionUtil#SHA1_DIGEST_ALGORITHM}</li>
     *            </ul>
     * @param delimiter the delimiter to use between hex values. null results in no delimiter.
     * @return the resulting fingerprint
     */
    public static String getFingerprint(X509Certificate cert, String algorithm, String delimiter) throws EncryptionException {

        String fingerprint = null;

        if (cert != null && algorithm != null) {

            try {
                // getEncoded returns the DER bytes. The catch below also rewraps any
                // EncryptionException thrown by generateHash.
                byte[] bytes = generateHash(cert.getEncoded(), algorithm);
                String hash = bytesToHexString(bytes);

                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < hash.length(); i++) {

                    if (i > 0 && i % 2 == 0) {
                        // Same pairing rule as the String overload, so both overloads give
                        // identical text for the same certificate.
                        sb.append(delimiter == null ? "" : delimiter);
                    }

                    sb.append(hash.charAt(i));
                }

                fingerprint = sb.toString();

            } catch (Exception ex) {
                throw new EncryptionException(ex);
            }
        }

        return fingerprint;
    }

    /**
     * One generator is shared by every generateSalt call.
     */
    private static final Random RANDOM = new SecureRandom();

    /**
     * Generate a random String of hex characters.
     *
     * @param length the length of the String
     * @return a random String of hex characters
     */
    public static String generateSalt(int length) throws EncryptionException {

        StringBuilder salt = new StringBuilder();
        // Each character is one of 16 hex digits and carries 4 random bits, so length 8 gives 32
        // bits. Zero or negative length returns an empty String.
        for (int i = 0; i < length; i++) {
            salt.append(Integer.toHexString(RANDOM.nextInt(16)));
        }
        return salt.toString();
    }

    /**
     * Convert a base64 String into an X.509 Certificate object
     *
     * @param base64 the base-64 encoding of the X.509 certificate
     * @return an X.509 certificate
     */
    public static X509Certificate StringToX509Certificate(String base64) throws EncryptionException {

        X509Certificate cert = null;
        // A null input returns null. Malformed certificate data raises CertificateException, which
        // is wrapped below.
        if (base64 != null) {

            try {
                ByteArrayInputStream bais = new ByteArrayInputStream(FSCBase64.decode(base64));
                CertificateFactory cf = CertificateFactory.getInstance("X.509");
                // The factory reads DER from the decoded bytes, and the result is cast because
                // generateCertificate is declared to return a plain Certificate.
                cert = (X509Certificate) cf.generateCertificate(bais);

            } catch (CertificateException ex) {
                throw new EncryptionException(ex);
            }
        }

        return cert;
    }

    /**
     * Convert an X.509 certificate into a base-64 String
     *
     * @param cert the X.509 certificate to encode
     * @return the base-64 string
     */
    public static String X509CertificateToString(X509Certificate cert) throws EncryptionException {

        String b64 = null;
        if (cert != null) {

            try {

                // Encodes the DER form, which StringToX509Certificate and getFingerprint(String,
                // ...) both decode back from base-64.
                b64 = FSCBase64.encode(cert.getEncoded());

            } catch (Exception ex) {
                throw new EncryptionException(ex);
            }
        }

        return b64;
    }
}
