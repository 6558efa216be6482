package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

/** One term of an RDA vocabulary: its code ($b of a 33X tag) and its description ($a). */
public class RDAEntryElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String desc;

    public RDAEntryElement(String code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    public String getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }
}
