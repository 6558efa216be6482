package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

/** One defined value of an indicator, or one defined subfield code of a tag, with its text. */
public class MarcRulesLineEntryElement implements Serializable {

    private static final long serialVersionUID = 1L;

    private final char code;
    private final String text;

    public MarcRulesLineEntryElement(char code, String text) {
        this.code = code;
        this.text = text;
    }

    public char getCode() {
        return code;
    }

    public String getText() {
        return text;
    }
}
