/*
 * Maps enrollment-status codes to constants, matching case-insensitively and defaulting to
 * UNDEFINED.
 */
package com.lanvalix.fsc.destiny.datatransfer.enums;

public enum EnrollStatus {

    UNDEFINED(null),
    ENROLLED("Enrolled"),
    /**
     * The code differs from the constant name: find("unenrolled") returns WITHDRAWN, whereas
     * find("Withdrawn") returns UNDEFINED.
     */
    WITHDRAWN("Unenrolled");    

    private String code;

    private EnrollStatus(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public static EnrollStatus find(String code) {

        for (int i = 0; i < values().length; i++) {
            // UNDEFINED has no code
            if (values()[i].code != null && values()[i].code.equalsIgnoreCase(code)) {
                return values()[i];
            }
        }

        return UNDEFINED;
    }    
}
