package com.lanvalix.fsc.crypto;

import java.security.Key;

/**
 * Decryptor class for Lanvalix Security Credentials integration.
 * 
 * After creating the decryptor, you must ensure it is valid. 
 * 
 * The decryption is validated by checking the known marker strings surrounding the decrypted data.
 * 
 * @see com.lanvalix.fsc.crypto.FSCEncryptorAES
 */
public class FSCDecryptorAES extends FSCEncryptionBase {

    /**
     * Holds the result of the last decryption attempt. Once params are filled, isValid stops
     * decrypting and keeps returning this value.
     */
    private boolean valid = false;

    private String encrypted = null;

    /**
     * Creates a decryptor with the string representing encrypted, 
     * base-64 encoded data. 
     * 
     * No key is given; it is resolved when decrypting unless set beforehand.
     * 
     * @param encrypted
     * @see com.lanvalix.fsc.crypto.FSCDecryptorAES#isValid()
     */
    public FSCDecryptorAES(String encrypted) {
        // The key stays null here. resolveKey derives it on first decryption from the version read
        // out of the data and from the hardware fingerprint flag.
        this(null, encrypted);
    }

    /**
     * Create a decryptor with the necessary parts to create the decryption key.
     * 
     * @param encryptedData encoded with {@link com.lanvalix.fsc.crypto.FSCEncryptorAES}
     * @param passPhrase the pass-phrase from the publisher
     * @param salt the salt from the publisher
     * @throws EncryptionException if the key cannot be generated.
     */
    public FSCDecryptorAES(String encryptedData, String passPhrase, String salt) throws EncryptionException {
        super(EncryptionUtil.generateAESKey(passPhrase, salt));
        this.encrypted = encryptedData;
    }

    /**
     * Create a decryptor with the decryption key.
     * @param incomingKey
     * @param encrypted
     */
    public FSCDecryptorAES(Key incomingKey, String encrypted) {
        super(incomingKey);
        this.encrypted = encrypted;
    }

    /**
     * Validate that the string being decrypted is valid.
     * 
     * @return valid indication
     */
    public boolean isValid() {
        // Decryption runs only while params is empty and there is input. A failed attempt leaves
        // params empty, so each later call tries again.
        if (params.isEmpty() && encrypted != null && encrypted.length() > 0) {
            try {
                String decoded = FSCBase64.decodeToString(encrypted);
                // Split takes a regex, so the "|" must be escaped. The outer layer is
                // "<ciphertext>|<version>", e.g. "abc|2".
                String[] parts = decoded.split("\\" + SEPARATOR_CHAR);

                if (parts.length > 0) {
                    // The version is set only when exactly two parts are present, and it must be
                    // set before decrypt. Otherwise the current version is kept, VERSION_1 unless
                    // setVersion was called.
                    if (parts.length == 2) {
                        try {
                            // A suffix that is not a number leaves the version unchanged.
                            this.version = Integer.parseInt(parts[1]);
                        }
                        catch (NumberFormatException e) {
                            // Ignore;
                        }
                    }

                    valid = decrypt(parts[0]);
                }
            }
            catch (EncryptionException e) {
                valid = false;
            }

        }

        return valid;
    }

    /**
     * Decrypt the data contained in the encryptedData string.
     * 
     * @param encryptedData the data to decrypt
     * @return true if the data could be decrypted and validated,
     * 
     * @throws EncryptionException 
     */
    private boolean decrypt(String encryptedData) throws EncryptionException {
        boolean result = false;

        // The key is cached once resolved, so a version read after this point would not change it.
        Key key = resolveKey();

        // All versions currently share the same decryption scheme.
        switch (version) {
        default: {
            String decrypted = EncryptionUtil.decryptDataWithAES(encryptedData, key);
            String[] checksumParts = decrypted.split("\\" + SEPARATOR_CHAR);
            // The plaintext must split into exactly "<valid>", the parameters and "<valid>". Any
            // other part count leaves params empty.
            if (checksumParts.length == 3) {
                if (CHECKSUM_CHARS.equals(checksumParts[0]) && CHECKSUM_CHARS.equals(checksumParts[2])) {
                    params = ingestParameterURI(checksumParts[1]);
                }
            }

            // The data counts as valid only if at least one name=value pair survived parsing.
            result = (params.size() > 0);

            break;
        }
        }

        return result;
    }

    /**
     * Create a decryptor for aasp details.
     * 
     * @param encrypted the encrypted string
     * 
     * @return the decryptor for later interrogation
     */
    public static final FSCDecryptorAES forAaspRegistration(String encrypted) {
        FSCDecryptorAES decryptor = new FSCDecryptorAES(encrypted);
        decryptor.setUseAESKeyFromHardwareFingerprint(true);
        return decryptor;
    }
}
