/*
 * Holds the shared state of the AES encryptor and decryptor: a key, a version, a flag for
 * hardware-fingerprint keys and a sorted map of name=value parameters. Callers fill the map
 * through put or the named setters, and buildParameterUri turns it into a URL-encoded query
 * string, while ingestParameterURI parses such a string back into a map. The key is derived lazily
 * by resolveKey and cached, so setVersion and setUseAESKeyFromHardwareFingerprint must be called
 * before the first resolveKey to have any effect.
 */
package com.lanvalix.fsc.crypto;

import java.security.Key;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Parent of attempts to share base code.
 *
 */
class FSCEncryptionBase {

    // Selects which key derivation approach to use.
    public static final int VERSION_1 = 1;
    /**
     * resolveKey treats this value and any value other than VERSION_1 alike, so an unknown version
     * derives its key the VERSION_2 way.
     */
    public static final int VERSION_2 = 2;

    static final String PARAMETER_AASP_SIGNING_KEY = "aaspSigningKey";
    static final String PARAMETER_AASP_APP_PASSWORD = "aaspAppPassword";
    static final String PARAMETER_USER_NAME = "userName";
    static final String PARAMETER_USER_PASSWORD = "userPassword";

    // Support for simple data integrity check
    static final String CHECKSUM_CHARS = "<valid>";
    /**
     * Callers split on this with a leading backslash because a bare | is regex alternation and
     * would split between every character.
     */
    static final String SEPARATOR_CHAR = "|";

    /**
     * Stays null until set by a constructor or setKey, or derived on the first resolveKey; once
     * non-null it is returned unchanged.
     */
    private Key key = null;
    private boolean useAESKeyFromHardwareFingerprint = false;

    // The set of name=value parameters of the encrypted data. 
    protected Map<String, String> params = new TreeMap<String, String>();

    // TreeMap is simply sorted by keyset so we don't get different order of items.

    protected int version = VERSION_1;

    /**
     * Default constructor without a key.
     */
    public FSCEncryptionBase() {
        // There is no default key, it is resolved later or set by {@link FSCEncryptionBase#setKey(Key)}.
    }

    /**
     * Constructor which takes an existing key.
     * @param fscKey
     */
    public FSCEncryptionBase(Key fscKey) {
        this.key = fscKey;
    }

    public void setUseAESKeyFromHardwareFingerprint(boolean useAESKeyFromHardwareFingerprint) {
        this.useAESKeyFromHardwareFingerprint = useAESKeyFromHardwareFingerprint;
    }

    /**
     * Derives the key only when none is held, then keeps it, so later calls ignore changes to
     * version or the fingerprint flag. With the flag set, version 1 derives from
     * generateMachineFingerprint_1 and every other version from generateMachineFingerprint_2;
     * without it both use the no-argument generateAESKey.
     */
    protected Key resolveKey() throws EncryptionException {
        if (key == null) {
            switch (version) {
                case VERSION_1: {
                    if (useAESKeyFromHardwareFingerprint) {
                        key = EncryptionUtil.generateAESKey(EncryptionUtil.generateMachineFingerprint_1());
                    }
                    else {
                        key = EncryptionUtil.generateAESKey();
                    }

                    break;
                }

                case VERSION_2:
                default: {
                    if (useAESKeyFromHardwareFingerprint) {
                        key = EncryptionUtil.generateAESKey(EncryptionUtil.generateMachineFingerprint_2());
                    }
                    else {
                        key = EncryptionUtil.generateAESKey();
                    }

                    break;
                }
            }
        }

        return key;
    }

    public Key getKey() {
        return key;
    }

    public void setKey(Key key) {
        this.key = key;
    }

    public String get(String name) {
        return params.get(name);
    }

    /**
     * Rejects null, empty or whitespace-only names and values, so put("userName", "  ") throws;
     * otherwise returns the value previously stored under that name, or null.
     */
    public String put(String name, String value) {
        if (name == null || name.length() == 0 || value == null || value.length() == 0 //
                || isOnlyWhitespace(name) || isOnlyWhitespace(value)) {
            throw new IllegalArgumentException("name or value cannot be null, blank or only whitespace");
        }
        return params.put(name, value);
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getAaspSigningKey() {
        return get(PARAMETER_AASP_SIGNING_KEY);
    }

    public void setAaspSigningSecret(String signingKey) {
        put(PARAMETER_AASP_SIGNING_KEY, signingKey);
    }

    public String getAaspAppPassword() {
        return get(PARAMETER_AASP_APP_PASSWORD);
    }

    public void setAaspAppPassword(String appPassword) {
        put(PARAMETER_AASP_APP_PASSWORD, appPassword);
    }

    public String getUserName() {
        return get(PARAMETER_USER_NAME);
    }

    public void setUserName(String userName) {
        put(PARAMETER_USER_NAME, userName);
    }

    public String getPassword() {
        return get(PARAMETER_USER_PASSWORD);
    }

    public void setPassword(String password) {
        put(PARAMETER_USER_PASSWORD, password);
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }

    /**
     * Returns true for an empty string, but put tests length first, so an empty value is rejected
     * before this runs.
     */
    private boolean isOnlyWhitespace(String str) {
        boolean whitespace = true;
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                whitespace = false;
                break;
            }
        }
        return whitespace;
    }

    /**
     * Joins entries in the map's iteration order, so a TreeMap holding b=2 and a=1 gives
     * "a=1&b=2". Names and values are URL-encoded so that an & or = inside them cannot break the
     * later split.
     */
    static String buildParameterUri(Map<String, String> params) {
        StringBuilder uri = new StringBuilder();
        for (String key : params.keySet()) {
            String value = params.get(key);
            if (uri.length() > 0) {
                uri.append("&");
            }
            uri.append(EncryptionUtil.encodeURL_UTF_8(key)).append("=").append(EncryptionUtil.encodeURL_UTF_8(value));
        }
        return uri.toString();
    }

    /**
     * Keeps only pieces that split into exactly two non-empty parts: "a=1&b=&c=d=e" yields just
     * a=1. A repeated name keeps its last value, and the result is a HashMap, so it has no sorted
     * order.
     */
    static Map<String, String> ingestParameterURI(String uri) {
        Map<String, String> params = new HashMap<String, String>();
        if (uri != null) {

            String[] paramStrings = uri.split("\\&");

            for (String param : paramStrings) {
                String[] parts = param.split("\\=");
                if (parts.length == 2 && parts[0].length() > 0 && parts[1].length() > 0) {
                    params.put(EncryptionUtil.decodeURL_UTF_8(parts[0]), EncryptionUtil.decodeURL_UTF_8(parts[1]));
                }
            }
        }
        return params;
    }
}
