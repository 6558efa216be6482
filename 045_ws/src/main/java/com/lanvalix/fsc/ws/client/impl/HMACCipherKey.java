package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * CipherKey implementation that signs and verifies with a secret shared by client and server,
 * using the HmacSHA1 signature method. It signs only: encrypting and decrypting are not supported.
 */
public class HMACCipherKey extends CipherKey {

    /**
     * Algorithm for the digital signature
     */
    public static final String SIGNATURE_METHOD = EncryptionUtil.HMAC_SHA1_ALGORITHM;

    private final String secret;

    /**
     * @param privateKey The shared secret.
     */
    public HMACCipherKey(String privateKey) {
        if (privateKey == null || privateKey.length() == 0) {
            throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "The shared secret is required");
        }
        this.secret = privateKey;
    }

    /**
     * @return The HmacSHA1 digest of the UTF-8 content, Base64 encoded.
     */
    @Override
    public String sign(String baseSignature) throws WebServiceException {
        try {
            return EncryptionUtil.generateHMACSignature(baseSignature, secret, SIGNATURE_METHOD);
        } catch (Exception e) {
            throw new WebServiceException(WebServiceException.Reason.UNSUPPORTED_SIGNATURE_METHOD, "Failed to digitally sign data", e);
        }
    }

    /**
     * Signs the data again and compares the two signatures in constant time.
     */
    @Override
    public boolean verify(String baseSignature, String digitalSignature) {
        boolean result = false;
        if (digitalSignature != null) {
            try {
                result = MessageDigest.isEqual(sign(baseSignature).getBytes("UTF-8"), digitalSignature.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new WebServiceException(WebServiceException.Reason.UNSUPPORTED_ENCODING, "Error decoding digital signature", e);
            }
        }
        return result;
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws WebServiceException {
        throw unsupported();
    }

    @Override
    public byte[] decrypt(byte[] bytes) throws WebServiceException {
        throw unsupported();
    }

    @Override
    public String encrypt(String value) throws WebServiceException {
        throw unsupported();
    }

    @Override
    public String decrypt(String base64bytes) throws WebServiceException {
        throw unsupported();
    }

    private WebServiceException unsupported() {
        return new WebServiceException(WebServiceException.Reason.UNSUPPORTED_ENCRYPTION_METHOD, SIGNATURE_METHOD + " can sign but not encrypt");
    }

    /**
     * @return The String "HmacSHA1".
     */
    @Override
    public String getSignatureMethod() {
        return SIGNATURE_METHOD;
    }
}
