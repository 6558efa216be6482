package com.lanvalix.fsc.ws.server.security.plugin;

import com.lanvalix.fsc.ws.client.plugin.CipherKey;

/**
 * T is whatever lookupSecret returns and createCipherKey consumes. SecurityFilter calls
 * createCipherKey only after lookupSecret returned non-null, and calls verifyTimestampAndNonce
 * only after the signature has verified, so requests with bad signatures never reach nonce
 * storage.
 */
public interface SecurityVerifier<T> {
	
	/**
	 * Returns the secret matching the supplied credentials.  If the 
	 * credentials are invalid, this should result in returning null.
	 * 
	 * @param requestingIdentity The identity requesting a secure connection
	 */
	public T lookupSecret(String requestingIdentity);
	
	/**
	 * Creates a CipherKey implementation as per the provided parameters.
	 * 
	 * @param signatureMethod The signature method to be supported by the cipher
	 * @param secret The secret to use in support of the cipher.
	 * @return The CipherKey created
	 */
	public CipherKey createCipherKey(String signatureMethod, T secret);
	
	/**
	 * Verifies the data provided is valid.  
	 * 
	 * SecurityFilter calls this method on each timestampAndNonce and
	 * expects the method to return true/false if timestamp and nonce is valid.
	 * As part of the contract, it is the responsibility of this method 
	 * to immediately store the timestamp/nonce if it is valid.  The storage 
	 * needs to be aware of two things: 
	 * 
	 * 1. duplicate nonce values that occur within the time interval and  
	 * 2. provide a mechanism for purging old nonce values as time goes by.
	 * @param timestamp The timestamp supplied with the request
	 * @param nonce The nonce supplied with the request
	 * @return true if the timestamp and nonce are valid
	 */
	public boolean verifyTimestampAndNonce(long timestamp, String nonce);
}
