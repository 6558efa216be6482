package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCBase64;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyPair;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;

/**
 * CipherKey implementation used to sign and verify using asymmetric keys, using
 * the SHA1withRSA signature method.
 * <p>
 * RSACipherKey must be configured with a RSA PublicKey, RSA PrivateKey, or both.
 * A PrivateKey must be provided in order to sign using signature method SHA1withRSA.
 * A PublicKey must be provided in order to verify the signature using signature method
 * SHA1withRSA.
 *
 */
public class RSACipherKey extends CipherKey {

    /**
     * Algorithm for the the digital signature
     */
    public static final String SIGNATURE_METHOD = "SHA1withRSA";

    /**
     * Each key stays null when that half was not supplied. Signing and decrypting need privateKey,
     * and verifying and encrypting need publicKey. Each of those methods checks its key first and
     * throws SECURITY_VIOLATION when it is null.
     */
    PrivateKey privateKey = null;
    PublicKey publicKey = null;

    /**
     * Construct a RSACipherKey from a PrivateKey. This constructor will result
     * in a CipherKey capable of signing but not verifying signatures.
     *
     * @param privateKey
     */
    public RSACipherKey(PrivateKey privateKey) {

        // A null key is rejected here rather than at first use, so an instance built this way can
        // always attempt to sign.
        if(privateKey != null) {
            this.privateKey = privateKey;
        } else {
            throw new WebServiceException(
                WebServiceException.Reason.INVALID_ARGUMENT,
                "The private key is required"
            );
        }
    }

    /**
     * Construcrt a RSACipherKey from a PublicKey. This constructor will result in
     * a CipherKey capable of verifying signatures but not signing.
     *
     * @param publicKey The public RSA key used to verify a signature.
     */
    public RSACipherKey(PublicKey publicKey) {
        if(publicKey!=null) {
            this.publicKey = publicKey;
        } else {
            throw new WebServiceException(
                WebServiceException.Reason.INVALID_ARGUMENT,
                "The public key is required"
            );
        }
    }

    /**
     * Construcrt a RSACipherKey from a PublicKey and PrivateKey. This CipherKey can be used
     * to sign or verify signatures.
     *
     * @param publicKey The public RSA key used to verify a signature.
     * @param privateKey The private RSA key used to sign a message or decrypt an encrypted message.
     */
    public RSACipherKey(PublicKey publicKey, PrivateKey privateKey) {
        if((publicKey != null) && (privateKey != null)) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        } else {
            throw new WebServiceException(
                WebServiceException.Reason.INVALID_ARGUMENT,
                "Both the public key and the private key are required"
            );
        }
    }

    /**
     * Construct a RSACipherKey from a JCA KeyPair.
     *
     * @param keyPair A JCA RSA public/private KeyPair.
     */
    public RSACipherKey(KeyPair keyPair) {
        // Unlike the other constructors, neither half is checked here. A missing half is only
        // reported when a method that needs it is called.
        this.privateKey = keyPair.getPrivate();
        this.publicKey = keyPair.getPublic();
    }

    /**
     * Sign the content using the RSA private key and the seciied signature method
     *
     * @param baseSignature The content to be signed
     * @return The digital signature as a FSCBase64 encoded String
     * @throws com.lanvalix.fsc.ws.client.WebServiceException Error during signing
     */
    @Override
    public String sign(String baseSignature)
        throws WebServiceException {

        if(privateKey == null) {
            throw new WebServiceException(
                WebServiceException.Reason.SECURITY_VIOLATION,
                "Can not sign without a PrivateKey"
            );
        }

        String result = null;
        try {

            // A new Signature is created on every call. A Signature object carries state between
            // init and sign/verify, so sharing one would let concurrent calls interfere.
            Signature sig = Signature.getInstance(SIGNATURE_METHOD);
            sig.initSign(privateKey);
            // The content is signed as UTF-8 bytes. verify must encode the same way, or signatures
            // over non-ASCII text will not match.
            sig.update(baseSignature.getBytes("UTF-8"));
            byte[] rsaFinal = sig.sign();
            // The raw signature bytes are returned as FSCBase64 text, and verify reverses this
            // with FSCBase64.decode.
            result = FSCBase64.encode(rsaFinal);

        } catch (UnsupportedEncodingException e) {
            throw new WebServiceException(
                WebServiceException.Reason.UNSUPPORTED_ENCODING,
                "Error encoding baseSignature for signing",
                e
            );
        } catch (NoSuchAlgorithmException e) {
            throw new WebServiceException(
                WebServiceException.Reason.UNSUPPORTED_SIGNATURE_METHOD,
                SIGNATURE_METHOD + " Signature method not supported",
                e
            );
        } catch (InvalidKeyException e) {
            throw new WebServiceException(
                WebServiceException.Reason.SECURITY_VIOLATION,
                "Invalid RSA private key",
                e
            );
        } catch (SignatureException e) {
            throw new WebServiceException(
                WebServiceException.Reason.UNSUPPORTED_SIGNATURE_METHOD,
                "Failed to digitally sign data",
                e
            );
        }

        return result;
    }

    /**
     *
     * Verify the content and digital signature using the specified signature method and the RSA public key.
     *
     * @param baseSignature The content to be signed
     * @param digitalSignature A digital signature
     * @return <code>true</code> if content is verified, otherwise <code>false</code>
     */
    @Override
    public boolean verify(String baseSignature, String digitalSignature) {

        boolean result = false;

        if(publicKey == null) {
            throw new WebServiceException(
                WebServiceException.Reason.SECURITY_VIOLATION,
                "Can not verify without a PublicKey"
            );
        }

        try {
            Signature sig = Signature.getInstance(SIGNATURE_METHOD);
            sig.initVerify(publicKey);
            sig.update(baseSignature.getBytes("UTF-8"));
            // A well-formed signature that does not match returns false. A malformed one makes
            // Signature.verify throw SignatureException, which is rethrown below instead of
            // returning false.
            result = sig.verify(FSCBase64.decode(digitalSignature));

        } catch (UnsupportedEncodingException ex) {
            throw new WebServiceException(
                WebServiceException.Reason.UNSUPPORTED_ENCODING,
                "Error decoding digital signature",
                ex
            );
        } catch (NoSuchAlgorithmException e) {
            throw new WebServiceException(
                WebServiceException.Reason.UNSUPPORTED_SIGNATURE_METHOD,
                SIGNATURE_METHOD + " signature method not supported",
                e
            );
        } catch (SignatureException e) {
            throw new WebServiceException(
                WebServiceException.Reason.UNSUPPORTED_SIGNATURE_METHOD,
                "Failed to digitally sign data",
                e
            );
        } catch (InvalidKeyException e) {
            throw new WebServiceException(
                WebServiceException.Reason.SECURITY_VIOLATION,
                "Invalid RSA public key",
                e
            );
        }

        return result;

    }

    /**
     * Encrypt the content using RSA
     *
     * @param content Data to be encrypted 
     * @return The encrypted data
     * @throws com.lanvalix.fsc.ws.client.WebServiceException Error during encryption
     */
    @Override
    public byte[] encrypt(byte[] content) throws WebServiceException {
        byte[] result = null;

        try {
            // The byte form round-trips through the String form. The input is read as UTF-8, so
            // byte sequences that are not valid UTF-8 are replaced before encryption. The returned
            // bytes are the UTF-8 encoding of the FSCBase64 text, not raw ciphertext.
            result = encrypt(new String(content,"UTF-8")).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new WebServiceException(WebServiceException.Reason.ENCRYPTION_FAILED,
                "Failed to encrypt",
                e);

        }

        return result;

    }

    /**
     * Decrypt the content using RSA
     *
     * @param content Encrypted data to be decrypted 
     * @return The decryted data
     * @throws com.lanvalix.fsc.ws.client.WebServiceException Error during decryption
     */
    @Override
    public byte[] decrypt(byte[] content) throws WebServiceException {
        byte[] result = null;
        try {
            // Expects the UTF-8 bytes of FSCBase64 text, as returned by encrypt(byte[]). The
            // decrypted string is returned re-encoded as UTF-8.
            result = decrypt(new String(content,"UTF-8")).getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new WebServiceException(WebServiceException.Reason.ENCRYPTION_FAILED,
                "Failed to decrypt", e);
        }
        return result;
    }

    /**
     * Encrypt the content using RSA
     *
     * @param content The content to be encrypted
     * @return A FSCBase64 encoded String containing the encrypted data
     * @throws com.lanvalix.fsc.ws.client.WebServiceException Error during encryption
     */
    @Override
    public String encrypt(String content) throws WebServiceException {
        String result = null;

        if(publicKey == null) {
            throw new WebServiceException(
                WebServiceException.Reason.SECURITY_VIOLATION,
                "Can not encrypt without a PublicKey"
            );
        }

        try {
            // Every failure from EncryptionUtil is wrapped as ENCRYPTION_FAILED, so callers only
            // need to handle WebServiceException.
            result = EncryptionUtil.encryptDataWithRSA(content, publicKey);
        } catch (Exception e) {
            throw new WebServiceException(WebServiceException.Reason.ENCRYPTION_FAILED,
                    "Failed to encrypt",
                    e);
        }

        return result;
    }

    /**
     *
     * Decrypt the content using RSA
     *
     * @param content FSCBase64 encoded encrypted data
     * @return The decrypted content
     * @throws com.lanvalix.fsc.ws.client.WebServiceException Error during decryption
     */
    @Override
    public String decrypt(String content) throws WebServiceException {

        String result = null;


        if(privateKey == null) {
            throw new WebServiceException(
                WebServiceException.Reason.SECURITY_VIOLATION,
                "Can not decrypt without a PrivateKey"
            );
        }

        try {
            // As with encrypt, any failure is reported as ENCRYPTION_FAILED.
            result = EncryptionUtil.decryptDataWithRSA(content, privateKey);
        } catch (Exception e) {
            throw new WebServiceException(WebServiceException.Reason.ENCRYPTION_FAILED,
                    "Failed to decrypt", e);
        }

        return result;
    }

    /**
     *
     * Returns the algorithm used to sign data.
     *
     * @return The String "SHA1withRSA".
     */
    @Override
    public String getSignatureMethod() {
        return SIGNATURE_METHOD;
    }

    public PrivateKey getPrivateKey() {
        return this.privateKey;
    }

    public PublicKey getPublicKey() {
        return this.publicKey;
    }

}
