/*
 * Reads key material from a keystore of the JVM's default keystore type, given as a classpath
 * resource, a file or an open stream. The resource and file overloads only open the stream and
 * pass it to the InputStream overload, which loads the keystore, closes the stream and looks up
 * the alias. getLocalKeyPair pairs the alias's private key with the public key of its certificate;
 * getRemotePublicKey needs only the certificate. Load and lookup failures are logged and rethrown,
 * while a file that cannot be opened yields null.
 */
package com.lanvalix.fsc.destiny.bcconnector.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeystoreUtil
{
	private static final Logger logger = LoggerFactory.getLogger(KeystoreUtil.class);

	public static KeyPair getLocalKeyPair(String keystoreName, String keystorePass, String alias, String aliasPass) throws
			Exception
	{
		// getResourceAsStream resolves the name relative to this class's package unless it starts
		// with "/".
		InputStream is = KeystoreUtil.class.getResourceAsStream(keystoreName);
		return getLocalKeyPair(is, keystorePass, alias, aliasPass);
	}

	public static KeyPair getLocalKeyPair(File keystore, String keystorePass, String alias, String aliasPass) throws
			Exception
	{
		InputStream is = null;
		try {
			is = new FileInputStream(keystore);
		} catch (IOException ex) {
			// A file that cannot be opened is logged and answered with null, not an exception, so
			// callers must check for null.
			logger.error("Cannot open keystore file: " + keystore.getAbsolutePath(), ex);
			return null;
		}

		return getLocalKeyPair(is, keystorePass, alias, aliasPass);
	}

	public static KeyPair getLocalKeyPair(InputStream is, String keystorePass, String alias, String aliasPass) throws
			Exception
	{
		KeyPair keyPair = null;
		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			// keystorePass and aliasPass must be non-null because toCharArray is called on them.
			keystore.load(is, keystorePass.toCharArray());
			is.close();
			Key key = keystore.getKey(alias, aliasPass.toCharArray());
			// If the alias holds no key, or a key that is not a PrivateKey, no pair is built and
			// null is returned.
			if (key instanceof PrivateKey) {
				Certificate cert = keystore.getCertificate(alias);
				PublicKey publicKey = cert.getPublicKey();

				keyPair = new KeyPair(publicKey, (PrivateKey) key);
			}
		} catch (UnrecoverableKeyException e) {
			// Each catch logs a message for its exception type and rethrows the same exception;
			// the last catch takes every other exception, I/O failures included.
			logger.error("Cannot recover key from keystore", e);
			throw e;
		} catch (NoSuchAlgorithmException e) {
			logger.error("JVM does not support this algorithm", e);
			throw e;
		} catch (KeyStoreException e) {
			logger.error("Error processing data from keystore", e);
			throw e;
		} catch (FileNotFoundException e) {
			logger.error("Keystore file not found", e);
			throw e;
		} catch (CertificateException e) {
			logger.error("Cannot process certificate data", e);
			throw e;
		} catch (Exception e) {
			logger.error("I/O error reading keystore file", e);
			throw e;
		}

		return keyPair;
	}

	public static PublicKey getRemotePublicKey(String keystoreName, String keystorePass, String alias) throws
			Exception
	{
		InputStream is = KeystoreUtil.class.getResourceAsStream(keystoreName);
		return getRemotePublicKey(is, keystorePass, alias);
	}

	public static PublicKey getRemotePublicKey(File keystore, String keystorePass, String alias) throws Exception
	{
		InputStream is = null;
		try {
			is = new FileInputStream(keystore);
		} catch (IOException ex) {
			logger.error("Cannot open keystore file: " + keystore.getAbsolutePath(), ex);
			return null;
		}

		return getRemotePublicKey(is, keystorePass, alias);
	}

	public static PublicKey getRemotePublicKey(InputStream is, String keystorePass, String alias) throws Exception
	{
		PublicKey publicKey = null;
		try {
			KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
			keystore.load(is, keystorePass.toCharArray());
			is.close();

			// No key password is needed here. An alias without a certificate makes getCertificate
			// return null, so the next line throws NullPointerException, which the last catch logs
			// and rethrows.
			Certificate cert = keystore.getCertificate(alias);
			publicKey = cert.getPublicKey();

		} catch (NoSuchAlgorithmException e) {
			logger.error("JVM does not support this algorithm", e);
			throw e;
		} catch (KeyStoreException e) {
			logger.error("Error processing data from keystore", e);
			throw e;
		} catch (FileNotFoundException e) {
			logger.error("Keystore file not found", e);
			throw e;
		} catch (CertificateException e) {
			logger.error("Cannot process certificate data", e);
			throw e;
		} catch (Exception e) {
			logger.error("I/O error reading keystore file", e);
			throw e;
		}

		return publicKey;
	}
}
