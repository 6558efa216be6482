package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.LocaleHelper;
import com.lanvalix.fsc.common.MessageHelper;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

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

    /** @return "First Middle Last", the login name when there is no name part. */
    public static String formatUserName(String first, String middle, String last, String login) {
        String name = formatPatronName(first, middle, last, false);
        return isEmpty(name) ? login : name;
    }

    /**
     * @return the address lines: street, suite, and "City, ST Zip"; missing parts are left out
     * with their separators (no lines for no parts)
     */
    public static List<String> formatAddress(String street, String suite, String city, String state, String zip) {
        List<String> lines = new ArrayList<String>();
        if (!isEmpty(street)) {
            lines.add(street);
        }
        if (!isEmpty(suite)) {
            lines.add(suite);
        }
        String stateZip = join(state, zip);
        String last = isEmpty(city) ? stateZip : isEmpty(stateZip) ? city : city + ", " + stateZip;
        if (!isEmpty(last)) {
            lines.add(last);
        }
        return lines;
    }

    private static final String WRAP_CHARACTERS = " .,-";

    /**
     * @return the text in lines of at most lineSize characters, broken after a space, '.', ',' or
     * '-' where one is in reach (spaces at a break are dropped), else cut hard
     */
    public static List<String> wrapString(String text, int lineSize) {
        List<String> lines = new ArrayList<String>();
        if (text == null || lineSize <= 0) {
            return lines;
        }
        String rest = stripLeadingSpaces(text);
        if (rest.length() == 0) {
            lines.add("");
        }
        while (rest.length() > 0) {
            if (rest.length() <= lineSize) {
                lines.add(rest);
                break;
            }
            int cut = -1;
            for (int i = lineSize; i > 0; i--) {
                char c = rest.charAt(i - 1);
                if (rest.charAt(i) == ' ') {
                    cut = i;
                    break;
                }
                if (WRAP_CHARACTERS.indexOf(c) >= 0) {
                    cut = i;
                    break;
                }
            }
            if (cut <= 0) {
                cut = lineSize;
            }
            lines.add(rest.substring(0, cut).trim());
            rest = stripLeadingSpaces(rest.substring(cut));
        }
        return lines;
    }

    private static String stripLeadingSpaces(String text) {
        int i = 0;
        while (i < text.length() && text.charAt(i) == ' ') {
            i++;
        }
        return text.substring(i);
    }

    /** @return as wrapString, each line of the text ("\n", "\r\n" or "\r") wrapped on its own. */
    public static List<String> wrapStringHonorNewLine(String text, int lineSize) {
        List<String> lines = new ArrayList<String>();
        if (text == null || lineSize <= 0) {
            return lines;
        }
        String[] parts = text.replace("\r\n", "\n").replace('\r', '\n').split("\n", -1);
        int count = parts.length;
        if (count > 1 && parts[count - 1].length() == 0) {
            count--;
        }
        for (int i = 0; i < count; i++) {
            lines.addAll(wrapString(parts[i], lineSize));
        }
        return lines;
    }

    /**
     * @param selected seven flags, the first for the first day of the week of the user's locale
     * @return the short names of the selected days joined by the enumeration separator
     */
    public static String formatSelectedDaysOfWeek(boolean[] selected) {
        LocaleHelper lh = UserContext.getMyContextLocaleHelper();
        String[] names = lh.localizedDayOfWeekNames(false);
        int first = Calendar.getInstance(lh.getLocale()).getFirstDayOfWeek() - Calendar.SUNDAY;
        List<String> days = new ArrayList<String>();
        for (int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                days.add(names[(first + i) % 7]);
            }
        }
        return MessageHelper.formatEnumeration(days.toArray(new String[days.size()]));
    }
}
