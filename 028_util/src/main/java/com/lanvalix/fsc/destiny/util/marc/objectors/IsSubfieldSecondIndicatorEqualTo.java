package com.lanvalix.fsc.destiny.util.marc.objectors;

/** Objects when the tag's second indicator is (or, for the NOT_ forms, is not) the given one. */
public class IsSubfieldSecondIndicatorEqualTo implements ISubfieldObjector {

    public static final IsSubfieldSecondIndicatorEqualTo ZERO = new IsSubfieldSecondIndicatorEqualTo('0', true);
    public static final IsSubfieldSecondIndicatorEqualTo FOUR = new IsSubfieldSecondIndicatorEqualTo('4', true);
    public static final IsSubfieldSecondIndicatorEqualTo NOT_ZERO = new IsSubfieldSecondIndicatorEqualTo('0', false);

    private final char indicator;
    private final boolean equal;

    public IsSubfieldSecondIndicatorEqualTo(char indicator, boolean equal) {
        this.indicator = indicator;
        this.equal = equal;
    }

    public boolean isObjectionable(char firstSubfieldCode, char firstIndicator, char secondIndicator, char subfieldCode, String data) {
        return (secondIndicator == indicator) == equal;
    }
}
