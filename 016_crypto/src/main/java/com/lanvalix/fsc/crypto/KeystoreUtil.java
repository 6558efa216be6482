package com.lanvalix.fsc.crypto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.Key;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.util.Enumeration;

/**
 * Essentially a "cookbook" of simple methods used in creating, using, and exporting java keystores, which are
 * crucial in SSL communication work.
 * 
 * The methods here internally handle errors using the {@link EncryptionException} class. This allows a common
 * exception that can be internationalized.
 * 
 *
 */
public class KeystoreUtil {

    /**
     * True for testing, false for production. 
     * 
     * If true, keystores converted to base64 are stored without a password, making testing easier. 
     * If false, they are stored with the given password.
     * 
     * DO NOT CHECK THIS AS TRUE IN, EXCEPT FOR TEMPORARY TESTING!!!
     */
    static boolean testmode = false;

    /**
     * Read the java key store file using the keystore password, and add the given certificate using the
     * given alias, and rewrite it.
     * 
     * @param keystoreFile the file to write to
     * @param password the valid password of the keystore file
     * @param alias the alias to identify the added certificate
     * @param cert the cert to add
     * @throws EncryptionException
     */
    public static void addToKeyStore(File keystoreFile, String password, String alias, Certificate cert) //
            throws EncryptionException {
        // Checks run in this order, so the first missing argument decides which message key is
        // reported.
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }
        if (EncryptionException.isNullOrEmpty(alias)) {
            throw new EncryptionException("security.alias.required");
        }
        if (cert == null) {
            throw new EncryptionException("security.cert.required");
        }

        try {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            // A missing or zero-length file has length 0 and starts a new empty keystore. Any
            // other file must open with the given password.
            if (keystoreFile.length() > 0) {
                FileInputStream fis = new FileInputStream(keystoreFile);
                keystore.load(fis, password.toCharArray());
                fis.close();
            }
            else {
                // A keystore must be loaded, even with null, before entries can be set.
                keystore.load(null);
            }
            // An existing certificate entry under the same alias is replaced.
            keystore.setCertificateEntry(alias, cert);
            // The file is truncated only here, after it has been fully read.
            FileOutputStream fos = new FileOutputStream(keystoreFile);
            keystore.store(fos, password.toCharArray());
            fos.close();
        }
        catch (Exception e) {
            // Every failure, including a null file, reaches the caller wrapped in
            // EncryptionException.
            throw new EncryptionException(e);
        }
    }

    /**
     * Read the java key store file using the keystore password, and add the given certificate using the
     * given alias, and the private key to the keystore. Then rewrite it.
     * 
     * @param keystoreFile the file to write to
     * @param password the valid password of the keystore file
     * @param alias the alias to identify the added certificate
     * @param cert the cert to add
     * @param privateKey the private key
     * @param privateKeyPassword the password to save in the keystore
     * 
     * @throws EncryptionException
     */
    public static void addToKeyStoreWithPrivateKey(File keystoreFile, String password, String alias, Certificate cert, //
            PrivateKey privateKey, String privateKeyPassword) throws EncryptionException {
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }
        if (EncryptionException.isNullOrEmpty(alias)) {
            throw new EncryptionException("security.alias.required");
        }
        if (cert == null) {
            throw new EncryptionException("security.cert.required");
        }
        if (privateKey == null) {
            throw new EncryptionException("security.key.required");
        }
        if (EncryptionException.isNullOrEmpty(privateKeyPassword)) {
            throw new EncryptionException("security.key.password.required");
        }

        try {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            if (keystoreFile.length() > 0) {
                FileInputStream fis = new FileInputStream(keystoreFile);
                keystore.load(fis, password.toCharArray());
                fis.close();
            }
            else {
                keystore.load(null);
            }
            keystore.setCertificateEntry(alias, cert);
            // This replaces the certificate entry just set, leaving one key entry whose chain is
            // the certificate. The key is protected by privateKeyPassword; the store itself is
            // protected by password.
            keystore.setKeyEntry(alias, privateKey, privateKeyPassword.toCharArray(), new Certificate[] { cert });
            FileOutputStream fos = new FileOutputStream(keystoreFile);
            keystore.store(fos, password.toCharArray());
            fos.close();
        }
        catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Read the certificate from the given file that has the given certificate, using the alias to 
     * identify it.
     * 
     * @param keystoreFile the file to read from
     * @param password the valid password of the keystore file
     * @param alias the alias to identify the added certificate
     * @return the certificate requested
     * @throws EncryptionException
     */
    public static Certificate getCertificate(File keystoreFile, String password, String alias) //
            throws EncryptionException {
        if (keystoreFile == null) {
            throw new EncryptionException("security.keystore.required");
        }
        if (keystoreFile.exists() == false) {
            throw new EncryptionException("security.keystore.must.exist", keystoreFile.getAbsolutePath());
        }
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }
        if (EncryptionException.isNullOrEmpty(alias)) {
            throw new EncryptionException("security.alias.required");
        }

        Certificate cert = null;
        try {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis = new FileInputStream(keystoreFile);
            keystore.load(fis, password.toCharArray());
            fis.close();
            // KeyStore returns null for an unknown alias, and that null is returned as is.
            cert = keystore.getCertificate(alias);
        }
        catch (Exception e) {
            throw new EncryptionException(e);
        }

        return cert;
    }

    /**
     * Read the certificate from the given file that has the given certificate, using the alias to 
     * identify it, and return a KeyPair.
     * 
     * @param keystoreFile the file to read from
     * @param password the valid password of the keystore file
     * @param alias the alias to identify the added certificate
     * @param privateKeyPassword the private key password
     * @return the key pair of the certificate's public key and the private key
     * @throws EncryptionException
     */
    public static KeyPair getCertificateKeyPair(File keystoreFile, String password, String alias,
              String privateKeyPassword) throws EncryptionException {
        if (keystoreFile == null) {
            throw new EncryptionException("security.keystore.required");
        }
        if (keystoreFile.exists() == false) {
            throw new EncryptionException("security.keystore.must.exist", keystoreFile.getAbsolutePath());
        }
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }
        if (EncryptionException.isNullOrEmpty(alias)) {
            throw new EncryptionException("security.alias.required");
        }
        if (EncryptionException.isNullOrEmpty(privateKeyPassword)) {
            throw new EncryptionException("security.keystore.password.required");
        }

        KeyPair keyPair = null;
        try {
            KeyStore keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis = new FileInputStream(keystoreFile);
            keystore.load(fis, password.toCharArray());
            fis.close();
            // With an unknown alias the certificate is null, so getPublicKey fails and the failure
            // arrives as EncryptionException. A non-private key fails the cast the same way.
            Key key = keystore.getKey(alias, privateKeyPassword.toCharArray());
            Certificate cert = keystore.getCertificate(alias);
            PublicKey publicKey = cert.getPublicKey();
            keyPair = new KeyPair(publicKey, (PrivateKey) key);
        }
        catch (Exception e) {
            throw new EncryptionException(e);
        }

        return keyPair;
    }

    /**
     * Read the given pkcsFile standard 12 keystore formatted file and write a more normal java
     * keystore file using the given alias and password.
     * 
     * @param pkcsFile the PKCS file to read
     * @param ksFile the output java keystore file to write to
     * @param alias the alias to set for the key
     * @param password the password used both to read the .p12 file and to write the output keystore file.
     * @throws EncryptionException 
     */
    public static void convertPKSC12ToKeystore(File pkcsFile, File ksFile, String alias, String password) //
            throws EncryptionException {
        if (pkcsFile == null) {
            throw new EncryptionException("security.pkcs12.required");
        }
        if (pkcsFile.exists() == false) {
            throw new EncryptionException("security.pkcs12.required", pkcsFile.getAbsolutePath());
        }
        if (ksFile == null) {
            throw new EncryptionException("security.keystore.required");
        }
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }

        if (EncryptionException.isNullOrEmpty(alias)) {
            throw new EncryptionException("security.alias.required");
        }

        try {
            char[] cPassword = password.toCharArray();
            FileInputStream fis = new FileInputStream(pkcsFile);

            // Get keystore reference
            KeyStore inputKeyStore = KeyStore.getInstance("PKCS12");

            // Load keystore file
            inputKeyStore.load(fis, cPassword);
            fis.close();

            // New Keystore for output format
            KeyStore outputKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // The same password protects the output store and every key copied into it.
            outputKeyStore.load(null, cPassword);

            // Get Key Alias
            Enumeration<String> e = inputKeyStore.aliases();

            while (e.hasMoreElements()) {
                String keyAlias = e.nextElement();
                // Only key entries are copied; certificate-only entries are skipped. Every key is
                // written under the single given alias, so with several keys the last one
                // enumerated wins.
                if (inputKeyStore.isKeyEntry(keyAlias)) {

                    // Get key and certificate chain
                    Key key = inputKeyStore.getKey(keyAlias, cPassword);
                    Certificate[] certChain = inputKeyStore.getCertificateChain(keyAlias);

                    // Import raw key to new keystore
                    outputKeyStore.setKeyEntry(alias, key, cPassword, certChain);
                }
            }

            // Write new keystore
            FileOutputStream fos = new FileOutputStream(ksFile);
            outputKeyStore.store(fos, cPassword);
            fos.close();
        }
        catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * Read the keystore from the given file using the given password.
     * 
     * @param keystoreFile the file to read from
     * @param password the valid password of the keystore file
     * @return the keystore requested
     * @throws EncryptionException
     */
    public static KeyStore load(File keystoreFile, String password) //
            throws EncryptionException {
        if (keystoreFile == null) {
            throw new EncryptionException("security.keystore.required");
        }
        if (keystoreFile.exists() == false) {
            throw new EncryptionException("security.keystore.must.exist", keystoreFile.getAbsolutePath());
        }
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }

        KeyStore keystore = null;
        try {
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            FileInputStream fis = new FileInputStream(keystoreFile);
            keystore.load(fis, password.toCharArray());
            fis.close();
        }
        catch (Exception ex) {
            throw new EncryptionException(ex);
        }

        return keystore;
    }

    /**
     * Convert the given keystore to a base64 string for transport. No files need be made.
     * 
     * @param keystore the keystore to convert
     * @param password the password used when writing the keystore data
     *              
     * @throws EncryptionException if there is a problem.
     * 
     * @return the base64 representation of the keystore data (binary data)
     */
    public static String toBase64(KeyStore keystore, String password) //
            throws EncryptionException {
        if (keystore == null) {
            throw new EncryptionException("security.keystore.instance.required");
        }
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            // The password written here, or its absence in testmode, is what fromBase64 later has
            // to be given.
            keystore.store(baos, testmode ? null : password.toCharArray());
            baos.flush();
        }
        catch (Exception ex) {
            // Only the message key is passed on; the underlying exception is not attached.
            throw new EncryptionException("security.error.processing.keystore");
        }

        return FSCBase64.encode(baos.toByteArray());
    }

    /**
     * Load in the given keystore base64 data which should have been converted via {@link #toBase64(KeyStore, String)}, using
     * the given password to interrogate the data.
     * 
     * @param base64 the base64 representation of the keystore
     * @param password the password to use to load in and interrogate the data in the keystore
     * @return the converted keystore
     * @throws EncryptionException
     */
    public static KeyStore fromBase64(String base64, String password) //
            throws EncryptionException {
        if (EncryptionException.isNullOrEmpty(base64)) {
            throw new EncryptionException("security.base64.data.required");
        }
        if (EncryptionException.isNullOrEmpty(password)) {
            throw new EncryptionException("security.keystore.password.required");
        }
        KeyStore keystore = null;

        try {
            // Bad base64, a wrong password and unreadable data all end in the same message key.
            ByteArrayInputStream bais = new ByteArrayInputStream(FSCBase64.decode(base64));
            // The data is read back as the default keystore type, so toBase64 must have been given
            // a keystore of that type.
            keystore = KeyStore.getInstance(KeyStore.getDefaultType());
            keystore.load(bais, password.toCharArray());
        }
        catch (Exception ex) {
            throw new EncryptionException("security.error.processing.keystore.data");
        }

        return keystore;
    }
}
