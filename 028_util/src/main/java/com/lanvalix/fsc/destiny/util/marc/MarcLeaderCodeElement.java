package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

/** One code that a position of a fixed field may hold (&lt;CODE code="a" text="..."&gt;), with its description. */
public class MarcLeaderCodeElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String code;
    private final String text;
    private String description;

    public MarcLeaderCodeElement(String code, String text) {
        this.code = code;
        this.text = text;
    }

    public String getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String getDescription() {
        return description;
    }

    void setDescription(String description) {
        this.description = description;
    }
}
