/*
 * Maps the fixed and flexible path types to the integer values 1 and 2.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum ReadingPathType {
    FIXED(1), FLEXIBLE(2);

    private final int type;

    private ReadingPathType(int aType) {
        type = aType;
    }

    public int getType() {
        return this.type;
    }

    /**
     * A null value skips the loop and returns null, as does an unmatched value such as 3; 2
     * returns FLEXIBLE.
     */
    public static ReadingPathType getByType(Integer value) {
        ReadingPathType enumVal = null;

        if (value != null) {
            for (ReadingPathType curType : ReadingPathType.values()) {
                if (curType.getType() == value.intValue()) {
                    enumVal = curType;
                    break;
                }
            }
        }

        return enumVal;
    }
}
