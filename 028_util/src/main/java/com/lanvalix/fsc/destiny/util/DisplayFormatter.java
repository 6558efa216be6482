package com.lanvalix.fsc.destiny.util;

/**
 * Formats names and labels for display.
 */
public final class DisplayFormatter {

    private static final String[] HOLD_PRIORITIES = {"Lowest", "Low", "Standard", "High", "Urgent", "Reserved"};

    private DisplayFormatter() {
    }

    /** @return "Last, First Middle"; missing parts are left out with their separators. */
    public static String formatPatronName(String first, String middle, String last) {
        return formatPatronName(first, middle, last, true);
    }

    /**
     * @param lastNameFirst true for "Last, First Middle", false for "First Middle Last"
     */
    public static String formatPatronName(String first, String middle, String last, boolean lastNameFirst) {
        String given = join(first, middle);
        if (!lastNameFirst) {
            return join(given, last);
        }
        if (isEmpty(last)) {
            return given;
        }
        return isEmpty(given) ? last : last + ", " + given;
    }

    private static String join(String a, String b) {
        if (isEmpty(a)) {
            return isEmpty(b) ? "" : b;
        }
        return isEmpty(b) ? a : a + " " + b;
    }

    private static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** @return the hold priority names, lowest first. */
    public static String[] getHoldPriorityStrings() {
        return HOLD_PRIORITIES.clone();
    }

    public static String getHoldPriority_Lowest() {
        return HOLD_PRIORITIES[0];
    }

    public static String getHoldPriority_Low() {
        return HOLD_PRIORITIES[1];
    }

    public static String getHoldPriority_Standard() {
        return HOLD_PRIORITIES[2];
    }

    public static String getHoldPriority_High() {
        return HOLD_PRIORITIES[3];
    }

    public static String getHoldPriority_Urgent() {
        return HOLD_PRIORITIES[4];
    }

    public static String getHoldPriority_Reserved() {
        return HOLD_PRIORITIES[5];
    }

    /** @return part / whole as a percentage times 100, rounded (1/3 gives 3333), 0 for a zero whole. */
    public static Long getPercentageAsLong(double part, double whole) {
        if (whole == 0.0) {
            return Long.valueOf(0L);
        }
        return Long.valueOf(Math.round(part / whole * 10000.0));
    }
}
