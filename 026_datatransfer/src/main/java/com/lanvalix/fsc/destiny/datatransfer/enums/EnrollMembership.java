/*
 * Maps enrollment-membership codes to constants; find matches case-insensitively and falls back to
 * UNDEFINED.
 */
package com.lanvalix.fsc.destiny.datatransfer.enums;

public enum EnrollMembership {

    UNDEFINED(null),
    CONCURRENT("Concurrent"),
    HOME("Home");    

    private String code;

    private EnrollMembership(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * For example, find("home") gives HOME, while null or unlisted text such as "Guest" gives
     * UNDEFINED.
     */
    public static EnrollMembership find(String code) {

        for (int i = 0; i < values().length; i++) {
            // UNDEFINED has no code
            if (values()[i].code != null && values()[i].code.equalsIgnoreCase(code)) {
                return values()[i];
            }
        }

        return UNDEFINED;
    }    
}
