package com.lanvalix.fsc.crypto;

import java.security.Key;

import junit.framework.TestCase;

/**
 * The README's encryption example: a config value encrypted with a pass phrase, and the
 * key/value payload of FSCEncryptorAES read back by FSCDecryptorAES.
 */
public class EncryptionExampleTest extends TestCase {

    public void testConfigValueRoundTrip() throws Exception {
        Key key = EncryptionUtil.generateAESKey("pass phrase");
        String encrypted = FSCBase64.encode(EncryptionUtil.encryptDataWithAES("db-password", key).getBytes("UTF-8"));
        assertFalse(encrypted.contains("db-password"));
        assertEquals("db-password", EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(encrypted), EncryptionUtil.generateAESKey("pass phrase")));
        try {
            EncryptionUtil.decryptDataWithAES(FSCBase64.decodeToString(encrypted), EncryptionUtil.generateAESKey("wrong phrase"));
            fail("a wrong key must not decrypt");
        } catch (EncryptionException expected) {
        }
    }

    public void testParameterPayloadRoundTrip() throws Exception {
        FSCEncryptorAES encryptor = new FSCEncryptorAES("phrase", "salt");
        encryptor.setUserName("ann");
        encryptor.setPassword("p|w=&");
        String payload = encryptor.encrypt();

        FSCDecryptorAES decryptor = new FSCDecryptorAES(EncryptionUtil.generateAESKey("phrase", "salt"), payload);
        assertTrue(decryptor.isValid());
        assertEquals("ann", decryptor.getUserName());
        assertEquals("p|w=&", decryptor.getPassword());
        assertFalse(new FSCDecryptorAES(EncryptionUtil.generateAESKey("phrase", "pepper"), payload).isValid());
    }

    public void testStringArraysKeepTheirEntries() throws Exception {
        String[] values = { "a,b", "", "ünï" };
        Key key = EncryptionUtil.generateAESKey("pass phrase");
        assertEquals(java.util.Arrays.asList(values), java.util.Arrays.asList(EncryptionUtil.decryptArrayWithAES(EncryptionUtil.encryptArrayWithAES(values, key), key)));
        assertEquals(-1, FSCBase64.encode(new byte[] { (byte) 0xfb, (byte) 0xff, 1 }, true).indexOf('+'));
    }
}
