package com.lanvalix.fsc.destiny.util.marc.objectors;

/** Objects when the subfield's code is (or, for the NOT_ forms, is not) the given one. */
public class IsSubfieldCodeEqualTo implements ISubfieldObjector {

    public static final IsSubfieldCodeEqualTo G = new IsSubfieldCodeEqualTo('g', true);
    public static final IsSubfieldCodeEqualTo N = new IsSubfieldCodeEqualTo('n', true);
    public static final IsSubfieldCodeEqualTo T = new IsSubfieldCodeEqualTo('t', true);
    public static final IsSubfieldCodeEqualTo NOT_F = new IsSubfieldCodeEqualTo('f', false);
    public static final IsSubfieldCodeEqualTo NOT_G = new IsSubfieldCodeEqualTo('g', false);
    public static final IsSubfieldCodeEqualTo NOT_I = new IsSubfieldCodeEqualTo('i', false);
    public static final IsSubfieldCodeEqualTo NOT_N = new IsSubfieldCodeEqualTo('n', false);

    private final char code;
    private final boolean equal;

    public IsSubfieldCodeEqualTo(char code, boolean equal) {
        this.code = code;
        this.equal = equal;
    }

    public boolean isObjectionable(char firstSubfieldCode, char firstIndicator, char secondIndicator, char subfieldCode, String data) {
        return (subfieldCode == code) == equal;
    }
}
