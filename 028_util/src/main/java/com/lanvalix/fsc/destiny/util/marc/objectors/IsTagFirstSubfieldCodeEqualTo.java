package com.lanvalix.fsc.destiny.util.marc.objectors;

/** Objects when the tag's first subfield code is (or, for the NOT_ forms, is not) the given one. */
public class IsTagFirstSubfieldCodeEqualTo implements ISubfieldObjector {

    public static final IsTagFirstSubfieldCodeEqualTo T = new IsTagFirstSubfieldCodeEqualTo('t', true);
    public static final IsTagFirstSubfieldCodeEqualTo NOT_T = new IsTagFirstSubfieldCodeEqualTo('t', false);

    private final char code;
    private final boolean equal;

    public IsTagFirstSubfieldCodeEqualTo(char code, boolean equal) {
        this.code = code;
        this.equal = equal;
    }

    public boolean isObjectionable(char firstSubfieldCode, char firstIndicator, char secondIndicator, char subfieldCode, String data) {
        return (firstSubfieldCode == code) == equal;
    }
}
