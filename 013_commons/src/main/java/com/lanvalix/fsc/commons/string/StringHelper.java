package com.lanvalix.fsc.commons.string;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

import com.lanvalix.fsc.commons.security.PasswordHelper;

/**
 * String helpers shared by all parts. The sort-key methods come from SortKeyHelper.
 */
public class StringHelper extends SortKeyHelper
{
    /** Longest patron display name before the first and middle names are cut to an initial. */
    private static final int MAX_PATRON_NAME_LENGTH = 46;

    protected StringHelper() {
        super();
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    public static boolean isEmptyOrWhitespace(String str) {
        return str == null || str.trim().length() == 0;
    }

    public static String convertNullToBlank(String str) {
        return str == null ? "" : str;
    }

    public static String ifNotEmptyElse(String str, String otherwise) {
        return isEmpty(str) ? otherwise : str;
    }

    public static String leftMost(String str, int count) {
        if (str == null || str.length() <= count) {
            return str;
        }
        return str.substring(0, Math.max(count, 0));
    }

    public static String rightMost(String str, int count) {
        if (str == null || str.length() <= count) {
            return str;
        }
        return str.substring(str.length() - Math.max(count, 0));
    }

    /**
     * Cuts str to at most maxLength characters. With addEllipses the cut string ends in "..."
     * within the same length.
     */
    public static String truncate(String str, int maxLength, boolean addEllipses) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        if (addEllipses && maxLength > 3) {
            return str.substring(0, maxLength - 3) + "...";
        }
        return str.substring(0, Math.max(maxLength, 0));
    }

    public static String truncateAddingEllipsesWithoutExceedingMaxChar(String str, int maxLength) {
        return truncate(str, maxLength, true);
    }

    /** Cuts str at the last word boundary within maxLength characters. */
    public static String truncateToWordBoundry(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        int cut = str.lastIndexOf(' ', maxLength);
        if (cut <= 0) {
            cut = maxLength;
        }
        return str.substring(0, cut).trim();
    }

    /** Cuts str at a word boundary so that it and the added "..." fit in maxLength characters. */
    public static String truncateToWordAddingEllipses(String str, int maxLength) {
        if (str == null || str.length() <= maxLength) {
            return str;
        }
        return truncateToWordBoundry(str, Math.max(maxLength - 3, 0)) + "...";
    }

    public static boolean contains(String str, String find) {
        return str != null && find != null && str.indexOf(find) >= 0;
    }

    public static boolean contains(String str, String find, boolean caseSensitive) {
        return find(str, find, !caseSensitive) >= 0;
    }

    /** True if str holds any of the characters of chars. */
    public static boolean containsSome(String str, String chars) {
        return containsSome(str, chars, true);
    }

    public static boolean containsSome(String str, String chars, boolean caseSensitive) {
        if (str == null || chars == null) {
            return false;
        }
        if (!caseSensitive) {
            str = str.toLowerCase();
            chars = chars.toLowerCase();
        }
        for (int i = 0; i < chars.length(); i++) {
            if (str.indexOf(chars.charAt(i)) >= 0) {
                return true;
            }
        }
        return false;
    }

    /** Index of find in str, or -1. */
    public static int find(String str, String find, boolean ignoreCase) {
        if (str == null || find == null) {
            return -1;
        }
        return ignoreCase ? str.toLowerCase().indexOf(find.toLowerCase()) : str.indexOf(find);
    }

    /** Last index at or before fromIndex of any character of chars, or -1. */
    public static int reverseFindIndexOfAny(String str, String chars, int fromIndex) {
        if (str == null || chars == null) {
            return -1;
        }
        for (int i = Math.min(fromIndex, str.length() - 1); i >= 0; i--) {
            if (chars.indexOf(str.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    public static String findStringBetweenString(String str, String start, String end) {
        if (str == null) {
            return null;
        }
        int from = str.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = str.indexOf(end, from);
        return to < 0 ? null : str.substring(from, to);
    }

    public static int countNumberOfOccurances(String str, String find) {
        if (str == null || isEmpty(find)) {
            return 0;
        }
        int count = 0;
        for (int i = str.indexOf(find); i >= 0; i = str.indexOf(find, i + find.length())) {
            count++;
        }
        return count;
    }

    public static boolean startsWith(String str, String prefix) {
        return str != null && prefix != null && str.startsWith(prefix);
    }

    public static boolean startsWithIgnoresCase(String str, String prefix) {
        return str != null && prefix != null && str.regionMatches(true, 0, prefix, 0, prefix.length());
    }

    public static boolean endsWith(String str, String suffix) {
        return str != null && suffix != null && str.endsWith(suffix);
    }

    /** Replaces every occurrence of find, taken literally. */
    public static String replaceAll(String str, String find, String replaceWith) {
        if (str == null || isEmpty(find)) {
            return str;
        }
        return str.replace(find, replaceWith == null ? "" : replaceWith);
    }

    /** Replaces each find[i] with replaceWith[i], in order. */
    public static String replaceAll(String str, String[] find, String[] replaceWith) {
        for (int i = 0; i < find.length; i++) {
            str = replaceAll(str, find[i], replaceWith[i]);
        }
        return str;
    }

    public static String stringReplace(String str, String find, String replaceWith) {
        return replaceAll(str, find, replaceWith);
    }

    /** Replaces the first occurrence of find, taken literally. */
    public static String replaceFirst(String str, String find, String replaceWith) {
        if (str == null || isEmpty(find)) {
            return str;
        }
        int i = str.indexOf(find);
        if (i < 0) {
            return str;
        }
        return str.substring(0, i) + (replaceWith == null ? "" : replaceWith) + str.substring(i + find.length());
    }

    /**
     * Replaces each ${name} in value with the named property, resolving tokens inside the
     * property values as well. With useSystemProperties, names the properties lack are looked
     * up in the system properties. A token that refers back to itself is a ParseException.
     */
    public static String replaceTokensPropertiesHelper(String value, Properties props, boolean useSystemProperties,
            Set<String> seen) throws ParseException {
        if (value == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int pos = 0;
        int start;
        while ((start = value.indexOf("${", pos)) >= 0) {
            int end = value.indexOf('}', start);
            if (end < 0) {
                throw new ParseException("Unterminated token in " + value, start);
            }
            String name = value.substring(start + 2, end);
            String replacement = props.getProperty(name);
            if (replacement == null && useSystemProperties) {
                replacement = System.getProperty(name);
            }
            sb.append(value, pos, start);
            if (replacement == null) {
                sb.append(value, start, end + 1);
            }
            else {
                if (!seen.add(name)) {
                    throw new ParseException("Token " + name + " refers to itself", start);
                }
                sb.append(replaceTokensPropertiesHelper(replacement, props, useSystemProperties, seen));
                seen.remove(name);
            }
            pos = end + 1;
        }
        sb.append(value.substring(pos));
        return sb.toString();
    }

    public static String removeChars(String str, String chars) {
        if (str == null || chars == null) {
            return str;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            if (chars.indexOf(str.charAt(i)) < 0) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    public static String removeChars(String str, char c) {
        return removeChars(str, String.valueOf(c));
    }

    /** Drops every character that is not a letter, digit or whitespace. */
    public static String removePunctuation(String str) {
        return removePunctuation(str, new char[0]);
    }

    /** Drops every character that is not a letter, digit, whitespace or one of allowed. */
    public static String removePunctuation(String str, char[] allowed) {
        if (str == null) {
            return null;
        }
        String keep = new String(allowed);
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetterOrDigit(c) || Character.isWhitespace(c) || keep.indexOf(c) >= 0) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String formatOnlyLettersNumbersAndSpaces(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            if (Character.isLetterOrDigit(c) || c == ' ') {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public static String removeWhitespace(String str) {
        if (str == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(str.length());
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                sb.append(str.charAt(i));
            }
        }
        return sb.toString();
    }

    /** Collapses each run of whitespace to one space. */
    public static String removeExtraWhiteSpace(String str) {
        if (str == null) {
            return null;
        }
        return match_whitespace_regex.matcher(str).replaceAll(" ");
    }

    public static String trimEnds(String str) {
        return str == null ? null : str.trim();
    }

    /** Removes the characters of chars from both ends of str. */
    public static String trimEnds(String str, String chars) {
        if (str == null) {
            return null;
        }
        int start = 0;
        int end = str.length();
        while (start < end && chars.indexOf(str.charAt(start)) >= 0) {
            start++;
        }
        while (end > start && chars.indexOf(str.charAt(end - 1)) >= 0) {
            end--;
        }
        return str.substring(start, end);
    }

    public static String trimLeft(String str) {
        if (str == null) {
            return null;
        }
        int i = 0;
        while (i < str.length() && Character.isWhitespace(str.charAt(i))) {
            i++;
        }
        return str.substring(i);
    }

    public static String trimLeft(String str, char c) {
        if (str == null) {
            return null;
        }
        int i = 0;
        while (i < str.length() && str.charAt(i) == c) {
            i++;
        }
        return str.substring(i);
    }

    public static String trimRight(String str) {
        if (str == null) {
            return null;
        }
        int i = str.length();
        while (i > 0 && Character.isWhitespace(str.charAt(i - 1))) {
            i--;
        }
        return str.substring(0, i);
    }

    public static String trimRight(String str, char c) {
        if (str == null) {
            return null;
        }
        int i = str.length();
        while (i > 0 && str.charAt(i - 1) == c) {
            i--;
        }
        return str.substring(0, i);
    }

    /** Removes every trailing occurrence of suffix. */
    public static String trimRight(String str, String suffix) {
        if (str == null || isEmpty(suffix)) {
            return str;
        }
        while (str.endsWith(suffix)) {
            str = str.substring(0, str.length() - suffix.length());
        }
        return str;
    }

    public static String createString(char c, int count) {
        char[] chars = new char[Math.max(count, 0)];
        Arrays.fill(chars, c);
        return new String(chars);
    }

    /** Pads str on the left with fill to length; a longer str is returned unchanged. */
    public static String rightJustify(String str, int length, char fill) {
        str = convertNullToBlank(str);
        return str.length() >= length ? str : createString(fill, length - str.length()) + str;
    }

    /** Pads str on the right with fill to length; a longer str is returned unchanged. */
    public static String leftJustify(String str, int length, char fill) {
        str = convertNullToBlank(str);
        return str.length() >= length ? str : str + createString(fill, length - str.length());
    }

    /** Pads str on the right with fill, or cuts it, to exactly length characters. */
    public static String resize(String str, int length, char fill) {
        str = convertNullToBlank(str);
        return str.length() > length ? str.substring(0, length) : leftJustify(str, length, fill);
    }

    public static String makeFirstCharUpperCase(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return Character.toUpperCase(str.charAt(0)) + str.substring(1);
    }

    public static String makeUpperCaseFirstCharacter(String str) {
        return makeFirstCharUpperCase(str);
    }

    public static String makeFirstCharLowerCase(String str) {
        if (isEmpty(str)) {
            return str;
        }
        return Character.toLowerCase(str.charAt(0)) + str.substring(1);
    }

    /** An optional sign followed by digits only. */
    public static boolean isNumber(String str) {
        if (isEmpty(str)) {
            return false;
        }
        int start = (str.charAt(0) == '-' || str.charAt(0) == '+') ? 1 : 0;
        return start < str.length() && isNumericCharacters(str.substring(start));
    }

    /** True if str is non-empty and holds digits only. */
    public static boolean isNumericCharacters(String str) {
        if (isEmpty(str)) {
            return false;
        }
        for (int i = 0; i < str.length(); i++) {
            if (!Character.isDigit(str.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static boolean isASCII(String str) {
        if (str == null) {
            return true;
        }
        for (int i = 0; i < str.length(); i++) {
            if (str.charAt(i) > 127) {
                return false;
            }
        }
        return true;
    }

    public static boolean isStrongPassword(String password) {
        return PasswordHelper.isStrongPassword(password);
    }

    /** Sort key of a site short name: null stays null, numbers are not padded, no spaces. */
    public static String makeSiteShortNameSortKey(String shortName) {
        return makeSortKeyNoNumericPadding(shortName);
    }

    public static String normalizeKeywordForLucene(String keyword) {
        return normalizeKeywordForLucene(keyword, false);
    }

    /** Upper case letters and digits only, for matching values such as serial numbers. */
    public static String normalize(String str) {
        return normalize(str, false);
    }

    /**
     * Upper case letters and digits only. With keepWildcards the pattern characters '*' and '?'
     * stay too.
     */
    public static String normalize(String str, boolean keepWildcards) {
        if (str == null) {
            return null;
        }
        return removeWhitespace(removePunctuation(str.toUpperCase(), keepWildcards ? new char[] { '*', '?' } : new char[0]));
    }

    /** "Last, First Middle" cut to "Last, F." when it is longer than the display allows. */
    public static String truncatePatronLastFirstMiddleName(String name) {
        if (name == null || name.length() <= MAX_PATRON_NAME_LENGTH) {
            return name;
        }
        int comma = name.indexOf(',');
        if (comma < 0) {
            return name;
        }
        String first = name.substring(comma + 1).trim();
        String last = name.substring(0, comma);
        return first.length() == 0 ? last : last + ", " + first.charAt(0) + ".";
    }

    /** "First Middle Last" cut to "F. Last" when it is longer than the display allows. */
    public static String truncatePatronFirstMiddleLastName(String name) {
        if (name == null || name.length() <= MAX_PATRON_NAME_LENGTH) {
            return name;
        }
        String trimmed = name.trim();
        int lastSpace = trimmed.lastIndexOf(' ');
        if (lastSpace < 0) {
            return name;
        }
        return trimmed.charAt(0) + ". " + trimmed.substring(lastSpace + 1);
    }

    /** With asSingleUnit one unit with one decimal ("2.5 secs"), else days, hrs and mins. */
    public static String formatMillisToDisplayableTime(long millis, boolean asSingleUnit) {
        final long second = 1000L;
        final long minute = 60 * second;
        final long hour = 60 * minute;
        final long day = 24 * hour;
        if (asSingleUnit) {
            if (millis < second) {
                return millis + " ms";
            }
            long[] sizes = { day, hour, minute, second };
            String[] units = { "day", "hr", "min", "sec" };
            for (int i = 0; i < sizes.length; i++) {
                if (millis >= sizes[i]) {
                    String value = new DecimalFormat("0.0").format((double) millis / sizes[i]);
                    return value + " " + units[i] + (value.equals("1.0") ? "" : "s");
                }
            }
        }
        StringBuilder sb = new StringBuilder();
        long[] sizes = { day, hour, minute };
        String[] units = { "day", "hr", "min" };
        for (int i = 0; i < sizes.length; i++) {
            long count = millis / sizes[i];
            millis %= sizes[i];
            if (count > 0) {
                if (sb.length() > 0) {
                    sb.append(", ");
                }
                sb.append(count).append(' ').append(units[i]).append(count == 1 ? "" : "s");
            }
        }
        return sb.length() == 0 ? millis + " ms" : sb.toString();
    }

    /** "512 bytes", "1.5 KB", "2.0 MB", "1.2 GB". */
    public static String formatByteSizeDisplayable(long bytes) {
        String[] units = { "GB", "MB", "KB" };
        long[] sizes = { 1024L * 1024 * 1024, 1024L * 1024, 1024L };
        for (int i = 0; i < sizes.length; i++) {
            if (bytes >= sizes[i]) {
                return new DecimalFormat("0.0").format((double) bytes / sizes[i]) + " " + units[i];
            }
        }
        return bytes + " bytes";
    }

    public static String getHHMMSS() {
        return new SimpleDateFormat("HHmmss").format(new Date());
    }

    public static String get6DigitDate() {
        return new SimpleDateFormat("yyMMdd").format(new Date());
    }

    public static String get8DigitDate() {
        return new SimpleDateFormat("yyyyMMdd").format(new Date());
    }

    public static int getIntegerSystemProperty(String name, int defaultValue) {
        String value = System.getProperty(name);
        if (isEmptyOrWhitespace(value)) {
            return defaultValue;
        }
        try {
            return Integer.parseInt(value.trim());
        }
        catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public static String stackTraceToString(Throwable t) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        t.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    public static String stackTraceToString(StackTraceElement[] trace) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < trace.length; i++) {
            sb.append("\tat ").append(trace[i]).append("\r\n");
        }
        return sb.toString();
    }

    public static String exceptionToString(Throwable t) {
        return t == null ? "" : t.toString() + "\r\n" + stackTraceToString(t);
    }

    public static boolean stackTraceContains(Throwable t, String find) {
        return t != null && contains(stackTraceToString(t), find);
    }

    /** True if the UTF-8 text of file holds find. */
    public static boolean existsInFile(File file, String find) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "UTF-8"));
        try {
            StringBuilder sb = new StringBuilder();
            char[] buffer = new char[8192];
            int n;
            while ((n = reader.read(buffer)) > 0) {
                sb.append(buffer, 0, n);
            }
            return sb.indexOf(find) >= 0;
        }
        finally {
            reader.close();
        }
    }

    /** The items separated by spaces. */
    public static String convertListToString(Collection<?> list) {
        return convertListToStringWithSeparator(list, " ");
    }

    public static String convertListToStringWithSeparator(Collection<?> list, String separator) {
        if (list == null) {
            return "";
        }
        return join(separator, list.iterator());
    }

    public static String makeDelimited(Object[] items, String separator) {
        return convertListToStringWithSeparator(Arrays.asList(items), separator);
    }

    public static String join(String separator, Iterator<?> items) {
        StringBuilder sb = new StringBuilder();
        while (items.hasNext()) {
            sb.append(items.next());
            if (items.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }

    public static String collectionToString(Collection<?> items) {
        return items == null ? "null" : items.toString();
    }

    public static String arrayToString(Object[] items) {
        return Arrays.toString(items);
    }
}
