package com.lanvalix.fsc.dap.util.enums;

/**
 * Status of a user; the ordinal is used as the status code.
 * 
 */

public enum UserStatus {

    /**
     * Declaration order fixes the codes: INACTIVE 0, PENDING 1, ACTIVE 2. Reordering changes every
     * code.
     */
    INACTIVE("Inactive"), PENDING("Pending"), ACTIVE("Active");

    private String name;

    UserStatus(final String name) {
        this.name = name;
    }

    public int getStatus() {
        return ordinal();
    }

    public String getName() {
        return this.name;
    }

    /**
     * A code outside 0 to 2 throws ArrayIndexOutOfBoundsException.
     */
    public static UserStatus getUserStatus(final int code) {
        return values()[code];
    }

}
