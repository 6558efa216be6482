package com.lanvalix.fsc.destiny.util;

/**
 * A reading program's reading level, kept in tenths ("4.5" is 45).
 */
public class QuizReadingLevel {

    private final Long tenths;

    public QuizReadingLevel(Long tenths) {
        this.tenths = tenths;
    }

    /**
     * @param text a level such as "4.5"; null or blank is no level
     * @throws NumberFormatException when the text is no number
     */
    public QuizReadingLevel(String text) throws NumberFormatException {
        this.tenths = parseTenths(text);
    }

    static Long parseTenths(String text) {
        if (text == null || text.trim().length() == 0) {
            return null;
        }
        return Long.valueOf(new java.math.BigDecimal(text.trim()).movePointRight(1)
                                .setScale(0, java.math.RoundingMode.HALF_UP).longValueExact());
    }

    static String formatTenths(Long tenths) {
        if (tenths == null) {
            return "";
        }
        return java.math.BigDecimal.valueOf(tenths.longValue(), 1).toPlainString();
    }

    public Long getAsLong() {
        return tenths;
    }

    /** @return the level with one decimal ("4.5"), empty for no level. */
    public String getAsString() {
        return formatTenths(tenths);
    }

    @Override
    public String toString() {
        return getAsString();
    }
}
