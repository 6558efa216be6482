package com.lanvalix.fsc.destiny.bcconnector.enums;

/**
 * The kind of hold, by Destiny's hold type code: 0 for a title hold, 1 for a copy hold.
 */
public enum HoldType {

    TITLE(0),
    COPY(1);

    private int code;

    private HoldType(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives null for a code that is no hold type.
     */
    public static HoldType find(int code) {
        for (HoldType type : values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
