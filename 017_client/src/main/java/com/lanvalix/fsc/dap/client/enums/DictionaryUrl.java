/*
 * Associates three constants with the integer codes 2, 3 and 4 and looks them up by code.
 */
package com.lanvalix.fsc.dap.client.enums;

public enum DictionaryUrl {
    ELEMENTARY(2),MIDDLE(3),SCHOOL(4);
    private final int code;

    private DictionaryUrl(int code){
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * Any other code, such as 1, returns null.
     */
    public static DictionaryUrl getByCode(int code){
        for (DictionaryUrl type : DictionaryUrl.values()) {
            if (type.code == code) {
                return type;
            }
        }
        return null;
    }
}
