/*
 * Maps three authentication types to display names and to one-character codes that
 * getByDatabaseCode maps back to constants.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum AuthenticationType {
    IP("IP", 'I'), TOKENS("Tokens", 'T'), NONE("None", 'N');

    private final String name;
    private final char code;

    private AuthenticationType(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * Linear search over the constants; an unmatched code, such as 'X', returns null.
     */
    public static AuthenticationType getByDatabaseCode(char databaseCode) {
        for (AuthenticationType type : AuthenticationType.values()) {
            if (type.code == databaseCode) {
                return type;
            }
        }
        return null;
    }

    public char getDatabaseCode() {
        return this.code;
    }
}
