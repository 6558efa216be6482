package com.lanvalix.fsc.destiny.bcconnector.enums;

/**
 * A patron's gender, by the one-letter code that Destiny stores ("M", "F", "U").
 */
public enum Gender {

    MALE("M"),
    FEMALE("F"),
    UNKNOWN("U");

    private String code;

    private Gender(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    /**
     * The match ignores case; a null or unknown code gives UNKNOWN.
     */
    public static Gender find(String code) {
        for (Gender gender : values()) {
            if (gender.code.equalsIgnoreCase(code)) {
                return gender;
            }
        }
        return UNKNOWN;
    }
}
