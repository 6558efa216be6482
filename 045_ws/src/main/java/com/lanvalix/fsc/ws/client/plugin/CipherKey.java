package com.lanvalix.fsc.ws.client.plugin;

import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.impl.HMACCipherKey;
import com.lanvalix.fsc.ws.client.impl.PlainTextCipherKey;
import com.lanvalix.fsc.ws.client.impl.RSACipherKey;

import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;

/**
 * Classes that extend this class provide basic encryption and decryption
 * services and digital signature validation.
 *
 * <p>See
 * {@link RSACipherKey},
 * {@link HMACCipherKey}, and
 * {@link PlainTextCipherKey}
 * for the concrete implementations created by the factory methods of this class.
 *
 * <p>You can use the provided implementations or create your own.
 */
public abstract class CipherKey {

	/**
	 * Creates a signature for the given string.
	 *
	 * @param unsignedString The string to authenticate
	 * @return The signature of the string
	 */
	public abstract String sign(final String unsignedString) throws WebServiceException;

	/**
	 * Verify a digital signature.
	 *
	 * @param data The data that was signed.
	 * @param clearTextSignature The signature to check against {@code data}.
	 * @return {@code true} if the signature is valid for the data.
	 */
	public abstract boolean verify(final String data, final String clearTextSignature);

	/**
	 * Encrypt an array of bytes.
	 *
	 * @param bytes The byte array to be encrypted.
	 * @return The encrypted bytes.
	 */
	public abstract byte[] encrypt(final byte[] bytes) throws WebServiceException;

	/**
	 * Decrypt an array of bytes.
	 *
	 * @param bytes The byte array to be decrypted. The result of this function is the
	 *              plain text that was originally used in a call to {@code encrypt()}
	 *              to generate the ciphered text {@code bytes}.
	 * @return The decoded bytes.
	 */
	public abstract byte[] decrypt(final byte[] bytes) throws WebServiceException;

	/**
	 * Encrypt a string.
	 *
	 * @param value The plain text value to be encrypted.
	 * @return The encrypted value as a string.
	 */
	public abstract String encrypt(final String value) throws WebServiceException;

	/**
	 * Decrypt a string produced by {@link #encrypt(String)}.
	 *
	 * @param base64bytes The ciphertext.
	 * @return The decrypted plain text.
	 */
	public abstract String decrypt(final String base64bytes) throws WebServiceException;

	/**
	 * This method needs to return null, if no signature method can be supported
	 * by the implementation in which case no signature can be supplied.
	 *
	 * @return The algorithm name of the signature method used by this cipher key.
	 */
	public abstract String getSignatureMethod();

	/**
	 * Creates a CipherKey implementation that uses the given {@code KeyPair} parameter.
	 *
	 * @param keyPair The key pair to be used for this cipher key.
	 * @return The RSA cipher key.
	 */
	public static CipherKey RSA(final KeyPair keyPair) {
		// Each call returns a new instance built from this key pair. Under RSA, signing and
		// decrypting need the private half and verifying and encrypting the public half.
		return new RSACipherKey(keyPair);
	}

	/**
	 * Creates a CipherKey implementation that uses the given {@code PrivateKey} key.
	 *
	 * @param privateKey The private key used by this cipher key.
	 * @return The RSA cipher key.
	 */
	public static CipherKey RSA(final PrivateKey privateKey) {
		// With only a private key, RSA allows at most signing and decrypting. Operations that need
		// the public half cannot succeed with this instance.
		return new RSACipherKey(privateKey);
	}

	/**
	 * Creates a CipherKey implementation that uses the given {@code PublicKey} key.
	 *
	 * @param publicKey The public key used by this cipher key.
	 * @return The RSA cipher key.
	 */
	public static CipherKey RSA(final PublicKey publicKey) {
		// With only a public key, RSA allows at most verifying signatures and encrypting. Signing
		// and decrypting need the private key, which this instance does not have.
		return new RSACipherKey(publicKey);
	}

	/**
	 * Creates a CipherKey implementation using HMAC.
	 *
	 * @param privateKey The shared secret used by this cipher key.
	 * @return The HMAC cipher key.
	 */
	public static CipherKey HMAC(final String privateKey) {
		// HMAC is symmetric, so both sides must use the same secret string. Otherwise verify will
		// not accept signatures made by the other side.
		return new HMACCipherKey(privateKey);
	}

	/**
	 * Creates a CipherKey implementation that uses a plain text key.
	 *
	 * @param publicKey The plain text key.
	 * @return The plain text cipher key.
	 */
	public static CipherKey plainText(final String publicKey) {
		// Returns a new PlainTextCipherKey holding the given string. Which operations it supports
		// is decided by that class.
		return new PlainTextCipherKey(publicKey);
	}
}
