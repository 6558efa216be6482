package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.DbUtilCommon;
import com.lanvalix.fsc.common.QueryBuffer;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A call number split into its prefix ("FIC"), its Dewey number (three digits and decimals, the
 * first such group) and the rest, and its sortable form: prefix and Dewey each padded to 20
 * characters (a missing Dewey sorts as 20 nines when text follows), then the rest with cutter
 * numbers padded so they compare digit by digit.
 */
public class CallNumber {

    public static final int SORT_SLOT_LENGTH = 20;
    public static final int MAX_PREFIX_LENGTH = 30;
    public static final int CUTTER_DIGITS = 8;

    private static final String NO_DEWEY = "99999999999999999999";
    private static final Pattern CUTTER = Pattern.compile("([A-Z]+)([0-9]+)([A-Z]*)");
    private static final Pattern LETTER_DOT_NUMBER = Pattern.compile("([A-Z])\\.([0-9]+)");

    private final String callNumber;
    private String prefix;
    private String deweyNumber;
    private String beforeDewey = "";
    private String afterDewey = "";

    public CallNumber(String callNumber) {
        this.callNumber = callNumber;
        parse();
    }

    private static boolean isDigit(String s, int i) {
        return i < s.length() && Character.isDigit(s.charAt(i));
    }

    private void parse() {
        if (callNumber == null || callNumber.trim().length() == 0) {
            return;
        }
        String s = callNumber.trim();
        int deweyStart = -1;
        int deweyEnd = -1;
        StringBuilder dewey = new StringBuilder();
        // a Dewey number starts a token (after blank, '/' or the start) with exactly three digits
        for (int i = 0; i < s.length() && deweyStart < 0; i++) {
            boolean tokenStart = i == 0 || Character.isWhitespace(s.charAt(i - 1)) || s.charAt(i - 1) == '/';
            if (!tokenStart || !isDigit(s, i) || !isDigit(s, i + 1) || !isDigit(s, i + 2) || isDigit(s, i + 3)) {
                continue;
            }
            deweyStart = i;
            dewey.append(s, i, i + 3);
            int j = i + 3;
            boolean decimals = false;
            while (j < s.length()) {
                char c = s.charAt(j);
                if (c == '.' && !decimals) {
                    decimals = true;
                    dewey.append('.');
                    j++;
                } else if (Character.isDigit(c) && decimals) {
                    dewey.append(c);
                    j++;
                } else if (c == '/' && (j + 1 < s.length())
                           && (decimals ? Character.isDigit(s.charAt(j + 1)) : s.charAt(j + 1) == '.')) {
                    j++;
                } else {
                    break;
                }
            }
            deweyEnd = j;
        }
        String firstToken = s.split("\\s+")[0];
        if (deweyStart >= 0) {
            while (dewey.charAt(dewey.length() - 1) == '.') {
                dewey.setLength(dewey.length() - 1);
            }
            deweyNumber = dewey.length() > SORT_SLOT_LENGTH ? dewey.substring(0, SORT_SLOT_LENGTH) : dewey.toString();
            beforeDewey = s.substring(0, deweyStart);
            afterDewey = s.substring(deweyEnd);
            if (deweyStart == 0) {
                firstToken = "";
            } else if (deweyStart <= firstToken.length()) {
                firstToken = s.substring(0, deweyStart - 1);
            }
        } else {
            beforeDewey = firstToken;
            afterDewey = s.substring(firstToken.length());
        }
        firstToken = stripBrackets(firstToken);
        if (firstToken.length() > 0) {
            prefix = firstToken.toUpperCase();
            if (prefix.length() > MAX_PREFIX_LENGTH) {
                prefix = prefix.substring(0, MAX_PREFIX_LENGTH);
            }
        }
    }

    public String getCallNumber() {
        return callNumber;
    }

    /** @return the first word (before a Dewey number), upper case, null when there is none. */
    public String getCallNumberPrefix() {
        return prefix;
    }

    /** @return the Dewey number, null when there is none. */
    public String getDeweyNumber() {
        return deweyNumber;
    }

    /** @return the Dewey number as a number, null when there is none. */
    public BigDecimal getDeweyNumberAsBigDecimal() {
        return deweyNumber == null ? null : new BigDecimal(deweyNumber);
    }

    /**
     * @return true when stored call number fields differ from the ones this call number yields
     */
    public boolean isDifferent(String storedCallNumber, String storedSortable, String storedPrefix, BigDecimal storedDewey) {
        BigDecimal dewey = getDeweyNumberAsBigDecimal();
        boolean sameDewey = dewey == null ? storedDewey == null : storedDewey != null && dewey.compareTo(storedDewey) == 0;
        return !same(callNumber, storedCallNumber) || !same(getSortableCallNumber(), storedSortable)
            || !same(prefix, storedPrefix) || !sameDewey;
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /** @return the form stored in SortableCallNumber ("" for no call number). */
    public String getSortableCallNumber() {
        if (callNumber == null || callNumber.trim().length() == 0) {
            return "";
        }
        StringBuilder sortable = new StringBuilder(pad(prefixSlot()));
        String rest = normalizeRest(afterDewey);
        if (deweyNumber != null) {
            sortable.append(pad(deweyNumber));
        } else if (rest.length() > 0) {
            sortable.append(NO_DEWEY);
        }
        return sortable.append(rest).toString();
    }

    /** @return the sortable form up to the Dewey slot: prefix and Dewey (or the nines of none), without what follows. */
    public String getSortableCallNumberWithoutCutter() {
        String sortable = getSortableCallNumber();
        return sortable.length() > 2 * SORT_SLOT_LENGTH ? sortable.substring(0, 2 * SORT_SLOT_LENGTH) : sortable;
    }

    /**
     * @param prefix the new prefix: one word, no Dewey number; "" takes the prefix away
     * @param replacePrefixIfNonDeweyCallNumber whether a call number of a Dewey number alone gets the
     * prefix, and whether one of a prefix alone is kept when the prefix is taken away (else null)
     * @return the call number with the new prefix in place of its first word
     */
    public static CallNumber replaceCallNumberPrefix(CallNumber callNumber, String prefix,
                                                     boolean replacePrefixIfNonDeweyCallNumber) throws BaseException {
        if (prefix == null) {
            throw new BaseException("Call number prefix cannot be null.");
        }
        if (prefix.indexOf(' ') >= 0) {
            throw new BaseException("Call number prefix cannot include a space.");
        }
        if (prefix.length() > 0 && new CallNumber(prefix).getDeweyNumber() != null) {
            throw new BaseException("Call number prefix cannot be a Dewey number.");
        }
        String text = callNumber.getCallNumber() == null ? "" : callNumber.getCallNumber().trim();
        if (callNumber.getCallNumberPrefix() == null) {
            return prefix.length() > 0 && replacePrefixIfNonDeweyCallNumber ? new CallNumber(prefix + " " + text) : callNumber;
        }
        String rest = text.substring(text.split("\\s+")[0].length()).trim();
        if (prefix.length() == 0) {
            if (callNumber.getDeweyNumber() != null) {
                return new CallNumber(rest);
            }
            return replacePrefixIfNonDeweyCallNumber ? callNumber : null;
        }
        return new CallNumber(rest.length() == 0 ? prefix : prefix + " " + rest);
    }

    /** @return the text before the Dewey number as the prefix slot sorts it: brackets and a closing '/' dropped. */
    private String prefixSlot() {
        String slot = stripBrackets(beforeDewey).trim();
        if (deweyNumber != null && slot.endsWith("/")) {
            slot = slot.substring(0, slot.length() - 1).trim();
        }
        return slot.replaceAll("\\s+", " ").toUpperCase();
    }

    private static String stripBrackets(String text) {
        return text.replaceAll("[\\[\\](){}]", "");
    }

    /**
     * @return a bound that sorts after every sortable call number with this prefix and a Dewey
     * number starting with this one: the Dewey slot filled with 9s (after a '.'), the rest with the
     * highest character; without a Dewey number both slots hold the highest character
     */
    public String getSortableCallNumberForUpperLimitQuery() {
        StringBuilder bound = new StringBuilder(pad(prefixSlot()));
        int fill = SORT_SLOT_LENGTH;
        if (deweyNumber != null) {
            StringBuilder dewey = new StringBuilder(deweyNumber.indexOf('.') < 0 ? deweyNumber + "." : deweyNumber);
            while (dewey.length() < SORT_SLOT_LENGTH) {
                dewey.append('9');
            }
            bound.append(dewey);
        } else {
            fill += SORT_SLOT_LENGTH;
        }
        for (int i = 0; i < fill; i++) {
            bound.append(DbUtilCommon.MAX_UNICODE_STRING);
        }
        return bound.toString();
    }

    /** Call numbers are equal when they sort alike. */
    @Override
    public boolean equals(Object o) {
        return o instanceof CallNumber && getSortableCallNumber().equals(((CallNumber) o).getSortableCallNumber());
    }

    @Override
    public int hashCode() {
        return getSortableCallNumber().hashCode();
    }

    @Override
    public String toString() {
        return "Call Number( normalized prefix:[" + prefix + "], dewey number:[" + deweyNumber + "], suffix:["
            + normalizeRest(afterDewey) + "], sortable:[" + getSortableCallNumber() + "])";
    }

    /** @return true when both bounds are given and the first sorts after the second. */
    public static boolean requiresSwapping(String from, String to) {
        if (from == null || to == null) {
            return false;
        }
        return new CallNumber(from).getSortableCallNumber().compareTo(new CallNumber(to).getSortableCallNumber()) > 0;
    }

    /**
     * @param alias the SQL alias of the table with the SortableCallNumber column
     * @param leadingAnd start the condition with " AND "
     * @return the SQL condition that the call number is in the range; an empty bound leaves that end open
     */
    public static String buildCallNumberRangeLimiterClause(String from, String to, String alias, boolean leadingAnd) {
        StringBuilder clause = new StringBuilder(leadingAnd ? " AND " : "");
        String column = alias + ".SortableCallNumber";
        boolean hasFrom = from != null && from.trim().length() > 0;
        boolean hasTo = to != null && to.trim().length() > 0;
        if (hasFrom) {
            clause.append(column).append(" >= N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(from).getSortableCallNumber())).append("'");
        }
        if (hasTo) {
            clause.append(hasFrom ? " AND " : "").append(column).append(" <= N'")
                .append(QueryBuffer.makeSafeSQLString(new CallNumber(to).getSortableCallNumberForUpperLimitQuery())).append("'");
        }
        if (!hasFrom && !hasTo) {
            clause.append("1 = 1");
        }
        return clause.append("\r\n").toString();
    }

    /** @return the Dewey number plus one unit in its last written place, 0 without a Dewey number. */
    public double getDeweyUpperLimit() {
        if (deweyNumber == null) {
            return 0;
        }
        BigDecimal value = new BigDecimal(deweyNumber);
        return value.add(BigDecimal.ONE.movePointLeft(value.scale())).doubleValue();
    }

    private static String pad(String text) {
        StringBuilder padded = new StringBuilder(text.length() > SORT_SLOT_LENGTH ? text.substring(0, SORT_SLOT_LENGTH) : text);
        while (padded.length() < SORT_SLOT_LENGTH) {
            padded.append(' ');
        }
        return padded.toString();
    }

    private static String normalizeRest(String rest) {
        List<String> parts = new ArrayList<String>();
        for (String token : rest.trim().toUpperCase().split("\\s+")) {
            if (token.length() == 0) {
                continue;
            }
            Matcher cutter = CUTTER.matcher(token);
            Matcher numbered = LETTER_DOT_NUMBER.matcher(token);
            if (cutter.matches()) {
                StringBuilder digits = new StringBuilder(cutter.group(2));
                while (digits.length() < CUTTER_DIGITS) {
                    digits.append('0');
                }
                token = cutter.group(1) + digits + cutter.group(3);
            } else if (numbered.matches()) {
                StringBuilder digits = new StringBuilder(numbered.group(2));
                while (digits.length() < CUTTER_DIGITS) {
                    digits.insert(0, '0');
                }
                token = numbered.group(1) + digits;
            }
            parts.add(token);
        }
        return String.join(" ", parts);
    }
}
