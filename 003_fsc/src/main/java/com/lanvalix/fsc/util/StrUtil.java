/*
 * Static string helpers with no shared state: decoding of '+' and %XX escapes, encoding through
 * URLEncoder, escaping and partial unescaping of HTML special characters, plus padding, truncation
 * and substring replacement. The four markup methods turn a null argument into "" by catching the
 * NullPointerException from its first use; the other methods have no such guard. toEncodedMarkup
 * and fromEncodedMarkup both rely on the platform default charset, while toSafeMarkup and
 * fromSafeMarkup only partly reverse each other.
 */
package com.lanvalix.fsc.util;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.StringTokenizer;

public class StrUtil {

    /**
     * Decodes '+' to a space and each %XX pair to one byte, so "a%20b+c" becomes "a b c". Null
     * input gives "". Bad input gives a BAD MARKUP message instead of throwing.
     */
    public static final String fromEncodedMarkup(String strMarkup) {
        StringBuffer sb = null;
        try {
            int len = strMarkup.length();
            sb = new StringBuffer(len);
            // quick negation
            if ((strMarkup.indexOf('%') != -1) || (strMarkup.indexOf('+') != -1)) {
                for (int j = 0;j < len;j++) {
                    char k = strMarkup.charAt(j);
                    switch (k) {
                    case '+':
                        sb.append(' ');
                        break;
                    case '%':
                        // A '%' near the end, as in "ab%4", leaves fewer than two digits and
                        // reaches the OUT_OF_BOUNDS branch. A run of %XX pairs is one byte
                        // sequence, decoded in the platform default charset that
                        // toEncodedMarkup encodes with.
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        while (j < len && strMarkup.charAt(j) == '%') {
                            bytes.write(Integer.parseInt(
                                           strMarkup.substring(j + 1,
                                                               j + 3), 16));
                            j += 3;
                        }
                        // The inner loop leaves j on the first char after the last pair; stepping
                        // back one lets the for loop's j++ land on it. For "%41b", j goes from 0
                        // to 3, back to 2, then to 3, so 'b' is read.
                        j--;
                        sb.append(new String(bytes.toByteArray()));
                        break;
                    default:
                        sb.append(k);
                    }
                }
            } else {
                sb.append(strMarkup);
            }
        } catch (NumberFormatException e) {
            // parseInt throws when the two chars after a '%' are not hex, as in "%zz"; partial
            // output is dropped so only the message is returned.
            sb.setLength(0); // clear
            sb.append("BAD MARKUP (INVALID_HEX)");
        } catch (IndexOutOfBoundsException e) {
            sb.setLength(0); // clear
            sb.append("BAD MARKUP (OUT_OF_BOUNDS)");
        } catch (NullPointerException e) {
            // Reached only for null input: length() fails before sb is assigned, so no buffer
            // exists yet.
            sb = new StringBuffer("");
        }
        return sb.toString();
    }

    /**
     * Single pass, so "&amp;lt;" decodes to "&lt;" and not to "<". Unknown entities keep their
     * '&'. Null gives "".
     */
    public static final String fromSafeMarkup(String strMarkup) {
        StringBuffer sb = null;
        try {
            int len = strMarkup.length();
            sb = new StringBuffer(len);
            // quick negation
            if (strMarkup.indexOf('&') != -1) {
                for (int j = 0;j < len;j++) {
                    char k = strMarkup.charAt(j);
                    if (k == '&') {
                        // Each entity is matched as a prefix of the rest of the string, so a match
                        // needs the full name and its ';'.
                        String subStr = strMarkup.substring(j);
                        if (subStr.startsWith("&amp;")) {
                            k = '&';
                            // Skip the rest of the entity. The loop's j++ covers its last char:
                            // "&amp;" is 5 chars, so add 4.
                            j += 4;
                            sb.append(k);
                        } else if (subStr.startsWith("&apos;")) {
                            k = '\'';
                            j += 5;
                            sb.append(k);
                        } else if (subStr.startsWith("&lt;")) {
                            k = '<';
                            j += 3;
                            sb.append(k);
                        } else if (subStr.startsWith("&gt;")) {
                            k = '>';
                            j += 3;
                            sb.append(k);
                        } else if (subStr.startsWith("&quot;")) {
                            k = '"';
                            j += 5;
                            sb.append(k);
                        } else {
                            // Unrecognised entity: the '&' is copied and later iterations copy the
                            // following chars one by one, so "&copy;" comes out unchanged.
                            sb.append(k);
                        }
                    } else {
                        sb.append(k);
                    }
                }
            } else {
                sb.append(strMarkup);
            }
        } catch (NullPointerException e) {
            sb = new StringBuffer("");
        }
        return sb.toString();
    }

    public static final String padLeft(String strValue, int wMax) {
        return padLeft(strValue, wMax, ' ');
    }

    /**
     * Too-long values are cut to their first wMax chars. padLeft("7", 3, '0') gives "007";
     * padLeft("12345", 3, '0') gives "123". A negative wMax throws from the StringBuffer
     * constructor.
     */
    public static final String padLeft(String strValue, int wMax,
                                       char padChar) {
        StringBuffer sb = new StringBuffer(wMax);
        int wLen = strValue.length();
        if (wLen >= wMax) {
            sb.append(strValue.substring(0, wMax));
        } else {
            for (int x = wLen;x < wMax;x++) {
                sb.append(padChar);
            }
            sb.append(strValue);
        }
        return sb.toString();
    }

    public static final String padRight(String strValue, int wMax) {
        return padRight(strValue, wMax, ' ');
    }

    /**
     * Same cut as padLeft, with padding after the value: padRight("ab", 4, '.') gives "ab..".
     */
    public static final String padRight(String strValue, int wMax,
                                        char padChar) {
        StringBuffer sb = new StringBuffer(wMax);
        int wLen = strValue.length();
        if (wLen >= wMax) {
            sb.append(strValue.substring(0, wMax));
        } else {
            sb.append(strValue);
            for (int x = wLen;x < wMax;x++) {
                sb.append(padChar);
            }
        }
        return sb.toString();
    }

    public static final String replace(String strOrg, String strFrom,
                                       String strTo) {

        // Each match rebuilds the whole string. Because the search resumes past the inserted text,
        // replace("aa", "a", "aa") gives "aaaa": after the first match the string is "aaa" and the
        // search resumes at index 2.
        int i = strOrg.indexOf(strFrom);
        while (i != -1) {
            strOrg = new StringBuffer(
                             String.valueOf(
                                     String.valueOf(
                                             strOrg.substring(0, i)))).append(
                             strTo).append(
                             strOrg.substring(i + strFrom.length())).toString();
            // continue after the inserted text
            i = strOrg.indexOf(strFrom, i + strTo.length());
        }
        return strOrg;
    }

    public static String toEncodedMarkup(String strMarkup) {
        String str;
        try {
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into '+', both of which fromEncodedMarkup undoes.
            str = URLEncoder.encode(strMarkup);
        } catch (NullPointerException e) {
            str = "";
        }
        return new String(str);
    }

    /**
     * Apostrophes pass through unchanged and newlines become "<br>". fromSafeMarkup reverses
     * neither of these. An existing entity is escaped again, so "&lt;" becomes "&amp;lt;".
     */
    public static String toSafeMarkup(String strMarkup) {
        StringBuffer sb = null;
        try {
            int len = strMarkup.length();
            sb = new StringBuffer(len);
            for (int j = 0;j < len;j++) {
                char k = strMarkup.charAt(j);
                switch (k) {
                case '&':
                    sb.append("&amp;");
                    break;
                case '<':
                    sb.append("&lt;");
                    break;
                case '>':
                    sb.append("&gt;");
                    break;
                case '"':
                    sb.append("&quot;");
                    break;
                case '\n':
                    sb.append("<br>");
                    break;
                default:
                    sb.append(k);
                }
            }
        } catch (NullPointerException e) {
            sb = new StringBuffer("");
        }
        return sb.toString();
    }

    public static final String truncate(String strValue, int wMax) {
        // Keeps the first wMax chars with no marker that text was cut, unlike truncateElipsis.
        int wLen = strValue.length();
        return ((wLen > wMax) ? strValue.substring(0, wMax) : strValue);
    }

    public static final String truncateElipsis(String strValue, int wMax) {
        StringBuffer sb = new StringBuffer(wMax);
        // Three chars are reserved for the dots, so with wMax of 3 or less no text is kept and the
        // result is wMax dots.
        if (wMax > 3) {
            StringTokenizer tok = new StringTokenizer(strValue);
            while (tok.hasMoreTokens()) {
                String strToken = tok.nextToken();
                // Whole words plus a space are added while they stay under wMax - 3; the first
                // word that does not fit is appended and then cut so the text is exactly wMax - 3
                // chars.
                if (((sb.length() + strToken.length()) < (wMax - 3))) {
                    sb.append(strToken).append(' ');
                } else {
                    sb.append(strToken);
                    sb.setLength(wMax - 3);
                    break;
                }
            }
        }
        // Dots fill the rest up to wMax. For "hello big world" and 10: "hello " fits, "big" does
        // not, so "hello big" is cut to "hello b" and becomes "hello b...". If every word fits,
        // the trailing space stays, so "hi" and 10 give "hi " and seven dots.
        for (int x = sb.length();x < wMax;x++) {
            sb.append('.');
        }
        return sb.toString();
    }
}
