package com.lanvalix.fsc.destiny.bcconnector.enums;

/**
 * Whether a hold is ready for pickup, by Destiny's code: 0 not ready, 1 ready.
 */
public enum HoldStatus {

    NOT_READY(0),
    READY(1);

    private int code;

    private HoldStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives null for a code that is no hold status.
     */
    public static HoldStatus find(int code) {
        for (HoldStatus status : values()) {
            if (status.code == code) {
                return status;
            }
        }
        return null;
    }
}
