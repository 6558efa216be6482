/*
 * Exposes named string fields to encrypt and accepts them back after decryption.
 */
package com.lanvalix.fsc.crypto.service;

import java.util.Map;

public interface Encryptable {
    Map<String, String> getEncryptFields();
    void setEncryptFields(Map<String, String> params);
}
