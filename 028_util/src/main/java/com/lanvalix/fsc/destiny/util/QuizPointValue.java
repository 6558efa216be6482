package com.lanvalix.fsc.destiny.util;

/**
 * A reading program quiz's point value, kept in tenths ("0.5" is 5).
 */
public class QuizPointValue {

    private final Long tenths;

    public QuizPointValue(Long tenths) {
        this.tenths = tenths;
    }

    /**
     * @param text a point value such as "2.0"; null or blank is no value
     * @throws NumberFormatException when the text is no number
     */
    public QuizPointValue(String text) throws NumberFormatException {
        this.tenths = QuizReadingLevel.parseTenths(text);
    }

    public Long getAsLong() {
        return tenths;
    }

    /** @return the points with one decimal ("2.0"), empty for none. */
    public String getAsString() {
        return QuizReadingLevel.formatTenths(tenths);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
