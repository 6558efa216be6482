package com.lanvalix.fsc.destiny.util.marc.objectors;

/** Objects when the tag's first indicator is (or, for the NOT_ forms, is not) the given one. */
public class IsSubfieldFirstIndicatorEqualTo implements ISubfieldObjector {

    public static final IsSubfieldFirstIndicatorEqualTo ONE = new IsSubfieldFirstIndicatorEqualTo('1', true);
    public static final IsSubfieldFirstIndicatorEqualTo NOT_ONE = new IsSubfieldFirstIndicatorEqualTo('1', false);

    private final char indicator;
    private final boolean equal;

    public IsSubfieldFirstIndicatorEqualTo(char indicator, boolean equal) {
        this.indicator = indicator;
        this.equal = equal;
    }

    public boolean isObjectionable(char firstSubfieldCode, char firstIndicator, char secondIndicator, char subfieldCode, String data) {
        return (firstIndicator == indicator) == equal;
    }
}
