package com.lanvalix.fsc.ws.client.impl;

import com.lanvalix.fsc.ws.client.WebServiceException;
import com.lanvalix.fsc.ws.client.plugin.CipherKey;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;

/**
 * CipherKey implementation for the PlainText signature method: the signature is the key itself,
 * whatever the content, so it only proves that the sender knows the key (over SSL). Encrypting
 * leaves the content as it is.
 */
public class PlainTextCipherKey extends CipherKey {

    /**
     * Algorithm for the digital signature
     */
    public static final String SIGNATURE_METHOD = "PlainText";

    private final String key;

    public PlainTextCipherKey(String publicKey) {
        if (publicKey == null) {
            throw new WebServiceException(WebServiceException.Reason.INVALID_ARGUMENT, "The key is required");
        }
        this.key = publicKey;
    }

    @Override
    public String sign(String unsignedString) throws WebServiceException {
        return key;
    }

    /**
     * Compares the signature with the key in constant time.
     */
    @Override
    public boolean verify(String data, String clearTextSignature) {
        boolean result = false;
        if (clearTextSignature != null) {
            try {
                result = MessageDigest.isEqual(key.getBytes("UTF-8"), clearTextSignature.getBytes("UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new WebServiceException(WebServiceException.Reason.UNSUPPORTED_ENCODING, "Error decoding digital signature", e);
            }
        }
        return result;
    }

    @Override
    public byte[] encrypt(byte[] bytes) throws WebServiceException {
        return bytes;
    }

    @Override
    public byte[] decrypt(byte[] bytes) throws WebServiceException {
        return bytes;
    }

    @Override
    public String encrypt(String value) throws WebServiceException {
        return value;
    }

    @Override
    public String decrypt(String base64bytes) throws WebServiceException {
        return base64bytes;
    }

    /**
     * @return The String "PlainText".
     */
    @Override
    public String getSignatureMethod() {
        return SIGNATURE_METHOD;
    }
}
