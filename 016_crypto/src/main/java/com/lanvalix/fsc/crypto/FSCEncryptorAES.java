package com.lanvalix.fsc.crypto;

import java.security.Key;

/**
 * Builds the base64 string that FSCDecryptorAES takes apart. Both sides must derive or share the
 * same key.
 */
public class FSCEncryptorAES extends FSCEncryptionBase {
    /**
     * Default constructor without a key.
     */
    public FSCEncryptorAES() {
        // There is no default key, it is resolved later or set by {@link FSCEncryptionBase#setKey(Key)}.
    }

    /**
     * Constructor which takes an existing key.
     * @param fscKey
     */
    public FSCEncryptorAES(Key fscKey) {
        super(fscKey);
    }

    /**
     * Constructor which resolves key from provided parameters.
     * @param passPhrase Publisher provided pass phrase
     * @param salt Publisher provided salt string.
     * @throws EncryptionException If things don't work out.
     */
    public FSCEncryptorAES(String passPhrase, String salt) throws EncryptionException {
        super(EncryptionUtil.generateAESKey(passPhrase, salt));
    }

    /**
     * Encrypt the given data into a format suitable for decryption using {@link FSCDecryptorAES}, given
     * the data was made with the same key as its key
     * </p>
     * This method only works for working with parameters needed to link to the correct Local Database
     * tenant or other pieces of data in the set {@link #PARAMETER_AASP_APP_PASSWORD}, {@link #PARAMETER_AASP_SIGNING_KEY},
     * {@link #PARAMETER_USER_NAME} or {@link #PARAMETER_USER_PASSWORD}.
     * 
     * @return the base64 encoded encrypted result.
     * 
     * @throws EncryptionException
     */
    public String encrypt() throws EncryptionException {
        String encrypted = null;
        // Empty params are refused, so an encrypted string always carries at least one pair.
        if (params.isEmpty() == false) {
            // Without a preset key, the key comes from the current version, so setVersion must
            // come before this call.
            Key key = resolveKey();
            switch (version) {
                default: {
                    // Delivered string will be 
                    //    <valid>|aaspSigningKey=theKey&aaspAppPassword=thePassword|<valid>
                    String parameterUri = CHECKSUM_CHARS + SEPARATOR_CHAR + buildParameterUri(params) + SEPARATOR_CHAR + CHECKSUM_CHARS;

                    encrypted = EncryptionUtil.encryptDataWithAES(parameterUri, key);
                    // The version is appended outside the ciphertext so the decryptor can pick the
                    // key derivation before decrypting. For example, ciphertext "X" with version 2
                    // encodes "X|2".
                    encrypted = FSCBase64.encode(encrypted + SEPARATOR_CHAR + version);
                    break;
                }
            }
        }
        else {
            throw new EncryptionException("Must have at least one parameter to encrypt");
        }

        return encrypted;
    }

    /**
     * Creates an encryptor for aasp details.
     * @param aaspSigningSecret the aasp signing secret
     * @param aaspAppPassword the aasp app password
     * 
     * @return the encryptor for later interrogation
     */
    public static final FSCEncryptorAES forAaspRegistration(String aaspSigningSecret, String aaspAppPassword) {
        FSCEncryptorAES encryptor = new FSCEncryptorAES();
        // Version 2 goes in the output suffix, which makes the decryptor pick the same fingerprint
        // derivation.
        encryptor.setVersion(VERSION_2);
        encryptor.setUseAESKeyFromHardwareFingerprint(true);
        // put throws IllegalArgumentException here if the secret or password is null or blank.
        encryptor.setAaspSigningSecret(aaspSigningSecret);
        encryptor.setAaspAppPassword(aaspAppPassword);

        return encryptor;
    }
}
