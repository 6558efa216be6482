/*
 * Maps three reading-path states to display names and one-character codes, with reverse lookups by
 * code and by display name.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum ReadingPathStatus {
    NOT_STARTED("Not Started", 'N'), STARTED("Started", 'S'), COMPLETED("Completed", 'C');

    private final String name;
    private final char code;

    private ReadingPathStatus(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public static ReadingPathStatus getByDatabaseCode(char databaseCode) {
        for (ReadingPathStatus type : ReadingPathStatus.values()) {
            if (type.code == databaseCode) {
                return type;
            }
        }
        return null;
    }

    /**
     * Matches the display name while ignoring case, so "not started" finds NOT_STARTED but
     * "NOT_STARTED", with its underscore, does not. Null or unknown names return null.
     */
    public static ReadingPathStatus getByName(String name) {
        for (ReadingPathStatus type : ReadingPathStatus.values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }

    public char getDatabaseCode() {
        return this.code;
    }
}
