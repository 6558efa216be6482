package com.lanvalix.fsc.commons.string;

import com.ibm.icu.text.Normalizer;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SortKeyHelper
{
    protected SortKeyHelper() {
        super();
    }


    /**
     * Normalize the string for viewing, sorting, comparing,
     * or searching. Numbers are zero padded to 10 digits and the result is
     * truncated to maxSizeCap characters.
     * Empties and trims 'title' and returns a String that is all UPPER CASE.
     *
     */
    public static String makeSortKey(String title, int maxSizeCap) {
        // Padding to 10 digits makes numbers sort by value: "12" becomes "0000000012" and so sorts
        // after "0000000009". Truncation runs after padding, so a long padded number can be cut
        // off.
        title = makeSortKeyWithMaxPadding(title, 10);
        title = StringHelper.truncate(title, maxSizeCap, false);
        return title;
    }

    public static String makeSortKeyNoNumericPadding(String title) {
        // A null title stays null here, while makeSortKeyWithMaxPadding turns it into an empty
        // string. A padding length of 0 adds no zeros.
        return (title == null) ? null : StringHelper.removeWhitespace(makeSortKeyWithMaxPadding(title, 0));
    }
    /**
     * See comments for makeSortKey(String title, int maxSizeCap)
     *
     */
    public static String makeSortKeyWithMaxPadding(String title, int maxPaddingLength) {
        String origTitle = "";
        if (title != null) {
            origTitle = Normalizer.normalize(title, Normalizer.NFKD, 65536);
        }

        StringBuilder sb = new StringBuilder();
        StringBuilder number = new StringBuilder();

        // A null or empty title skips the scan and leaves sb empty.
        if (!StringHelper.isEmpty(title)) {
            char c;
            int padding;
            int iStart = 0;
            int end = origTitle.length();
            boolean loopNumber;
            while (iStart < end) {
                c = origTitle.charAt(iStart++);
                // A hyphen becomes a space, so the parts of a hyphenated word become separate
                // words.
                if (c == '-') {
                    sb.append(' ');
                }
                else if (Character.isDigit(c)) {
                    padding = 0;
                    number.setLength(0);
                    number.append(c);
                    loopNumber = true;
                    while (loopNumber) {
                        if (iStart < end) {
                            c = origTitle.charAt(iStart++);
                            // A dot inside a digit run is dropped, but padding is fixed from the
                            // digits read so far. With 10, "3.25" pads 9 zeros before "325",
                            // giving "000000000325". If there are several dots, the last one wins.
                            if (c == '.') {
                                padding = maxPaddingLength - number.length();
                            }
                            else if (Character.isDigit(c)) {
                                number.append(c);
                            }
                            else {
                                loopNumber = false;
                                // Step back so the outer loop handles this non-digit character.
                                iStart--;
                            }
                        }
                        else {
                            loopNumber = false;
                        }
                    }
                    // Zero means no dot set the padding, so pad from the full digit count: "42"
                    // gives "0000000042". A number longer than maxPaddingLength gets no zeros.
                    if (padding == 0) {
                        padding = maxPaddingLength - number.length();
                    }
                    while (padding > 0) {
                        sb.append('0');
                        padding--;
                    }
                    sb.append(number.toString());
                }
                else if (c != '.') {
                    sb.append(c);
                }
            }
        }

        title = sb.toString();
        title = title.toUpperCase();
        title = StringHelper.removePunctuation(title);
        return StringHelper.removeExtraWhiteSpace(title).trim();
    }

    /**
     * Compiled once and shared, because each call makes its own Matcher.
     */
    static final Pattern match_whitespace_regex = Pattern.compile("\\s+");

    /**
     * Creates a string to be used in a Lucene query. The string is UPPERCASE and only letters, numbers,
     * and spaces.
     * @param keyword
     * @param parseHyphenated If true then the components of hyphenated words are also appended, separated by spaces.
     * @return the normalized keyword, or an empty string if keyword is null
     */
    public static String normalizeKeywordForLucene(String keyword, boolean parseHyphenated) {
        String normalizedKeyword = "";
        if (null != keyword) {
            keyword = Normalizer.normalize(keyword, Normalizer.NFKD, 65536);

            StringBuilder sb = new StringBuilder();
            boolean needToParseHyphenated = false;
            char c;
            for (int i = 0; i < keyword.length(); i++) {
                c = keyword.charAt(i);
                // The hyphen is dropped from the main text, so "e-mail" becomes "email". With
                // parseHyphenated, the parts are appended as well, giving "EMAIL E MAIL".
                if (c == '-') {
                    needToParseHyphenated = true;
                }
                else if ((c == '-') || (!Character.isLetterOrDigit(c) && !Character.isWhitespace(c))) {
                    // characters other than letters, digits and whitespace are dropped
                }
                else {
                    sb.append(c);
                }
            }
            if (needToParseHyphenated && parseHyphenated) {
                // This splits the NFKD form on spaces only, so a tab does not separate words here.
                StringTokenizer st = new StringTokenizer(keyword, " ");
                while (st.hasMoreElements()) {
                    String nextWord = (String)st.nextElement();
                    if (StringHelper.contains(nextWord, "-")) {
                        StringTokenizer hyphened = new StringTokenizer(nextWord, "-");
                        while (hyphened.hasMoreElements()) {
                            String hyphenedText = StringHelper.formatOnlyLettersNumbersAndSpaces((String)hyphened.nextElement());
                            if (!StringHelper.isEmpty(hyphenedText)) {
                                sb.append(" ").append(hyphenedText);
                            }
                        }

                    }
                }
            }
            // Runs of whitespace, including the appended parts, collapse to single spaces before
            // uppercasing.
            Matcher matcher = match_whitespace_regex.matcher(sb.toString());
            normalizedKeyword = matcher.replaceAll(" ").toUpperCase().trim();
        }
        return normalizedKeyword;
    }
}
