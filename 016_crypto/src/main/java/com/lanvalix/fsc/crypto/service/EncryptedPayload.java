/*
 * Turns an Encryptable's named string fields into one encrypted string plus the salt it was made
 * with, and turns that pair back into a new Encryptable. The encrypting constructor makes a fresh
 * salt and fills an encryptor field by field. decrypt builds an instance of the requested class
 * and fills it with the decrypted fields. The empty constructor and setters let a stored salt and
 * ciphertext be loaded before decrypt.
 */
package com.lanvalix.fsc.crypto.service;

import com.lanvalix.fsc.crypto.EncryptionException;
import com.lanvalix.fsc.crypto.EncryptionUtil;
import com.lanvalix.fsc.crypto.FSCDecryptorAES;
import com.lanvalix.fsc.crypto.FSCEncryptorAES;

import java.util.Map;

public class EncryptedPayload {

    private String salt;
    private String encrypted;

    public EncryptedPayload() {}

    /**
     * Rejects a null encryptable or a null or empty key before a salt is made; a whitespace-only
     * key still passes.
     */
    public EncryptedPayload(Encryptable encryptable, String encryptionKey) throws EncryptionException {
        if (null == encryptable) {
            throw new EncryptionException("Encryptable cannot be null");
        }
        if (null == encryptionKey) {
            throw new EncryptionException("Encryption Key cannot be null");
        }
        if (encryptionKey.equals("")) {
            throw new EncryptionException("Encryption Key cannot be blank");
        }
        // The salt is kept with the ciphertext because decrypt must hand the same salt to the
        // decryptor.
        this.salt = EncryptionUtil.generateSalt(16);
        FSCEncryptorAES encryptor = new FSCEncryptorAES(encryptionKey, salt);
        Map<String,String> fields = encryptable.getEncryptFields();

        // Each map entry is passed in by its field name.
        for(String fieldname : fields.keySet()) {
            encryptor.put(fieldname, fields.get(fieldname));
        }
        this.encrypted = encryptor.encrypt();
    }

    /**
     * Needs salt and encrypted already set, either by the encrypting constructor or by the
     * setters; clazz must have an accessible no-argument constructor.
     */
    public <T extends Encryptable> T decrypt(Class<T> clazz, String encryptionKey) throws EncryptionException {
        Encryptable encryptable = null;
        if (null == encryptionKey) {
            throw new EncryptionException("Encryption Key cannot be null");
        }
        if (encryptionKey.equals("")) {
            throw new EncryptionException("Encryption Key cannot be blank");
        }

        try {
            encryptable = clazz.newInstance();
        } catch (NullPointerException e) {
            throw new EncryptionException(e);
        }catch (InstantiationException e) {
            throw new EncryptionException(e);
        }catch(IllegalAccessException e) {
            throw new EncryptionException(e);
        }

        FSCDecryptorAES decryptor = new FSCDecryptorAES(this.encrypted, encryptionKey, this.salt);
        // Fields reach the new instance only if the decryptor reports valid; otherwise the
        // instance is dropped and an EncryptionException is thrown.
        if(decryptor.isValid()) {
            encryptable.setEncryptFields(decryptor.getParams());
        } else {
            throw new EncryptionException("Encrypt Failed. Check for valid Payload.");
        }
        return (T) encryptable;
    }

    public String getEncrypted() { return this.encrypted; }

    public void setEncrypted(String value) { this.encrypted = value; }

    public String getSalt() { return this.salt; }

    public void setSalt(String value) { this.salt = value; }

}
