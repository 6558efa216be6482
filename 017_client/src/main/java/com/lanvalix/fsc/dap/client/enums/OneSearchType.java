/*
 * Four modes, each with a capitalized description returned by getDescription, for example "Staff"
 * for STAFF.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum OneSearchType {
    OFF("Off"),
    STUDENT("Student"),
    STAFF("Staff"),
    GUEST("Guest");

    private String description;

    private OneSearchType(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }
}
