package com.lanvalix.fsc.destiny.util;

/**
 * EncryptionHelper of the server: stored credentials (the Titlewave login and password) are kept
 * encrypted in their columns under a key named by their property.
 */
public class EncryptionHelper extends com.lanvalix.fsc.common.EncryptionHelper {

    protected EncryptionHelper() {
    }

    /** @return the value encrypted for its column ($ENC{...}), null for null. */
    public static String encryptTitlewaveField(String propertyName, String plainText) throws BaseException {
        if (plainText == null || isEncryptedField(plainText)) {
            return plainText;
        }
        try {
            return encrypt(plainText, propertyName);
        } catch (Exception ex) {
            throw new BaseException("Failed to encrypt " + propertyName, ex);
        }
    }

    /** @return the plain value of a column written by encryptTitlewaveField. */
    public static String decryptTitlewaveField(String propertyName, String storedText) throws BaseException {
        if (storedText == null || !isEncryptedField(storedText)) {
            return storedText;
        }
        try {
            return decrypt(storedText, propertyName);
        } catch (Exception ex) {
            throw new BaseException("Failed to decrypt " + propertyName, ex);
        }
    }

    private static boolean isEncryptedField(String text) {
        return isEncrypted(text);
    }
}
