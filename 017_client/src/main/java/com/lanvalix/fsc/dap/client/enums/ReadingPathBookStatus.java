/*
 * Maps three reading-path book states to display names and one-character codes, with a reverse
 * lookup from code.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum ReadingPathBookStatus {
    NOT_STARTED("Not Started", 'N'), OPEN("Open", 'O'), CLOSED("Closed", 'C');

    private final String name;
    private final char code;

    private ReadingPathBookStatus(String name, char code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for any code other than 'N', 'O' or 'C'. Matching is case-sensitive, so 'n' is
     * not found.
     */
    public static ReadingPathBookStatus getByDatabaseCode(char databaseCode) {
        for (ReadingPathBookStatus type : ReadingPathBookStatus.values()) {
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
