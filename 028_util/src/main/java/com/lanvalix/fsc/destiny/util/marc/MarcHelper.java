package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.commons.marc.stdnum.ISBN;
import com.lanvalix.fsc.commons.marc.stdnum.ISSN;
import com.lanvalix.fsc.commons.marc.stdnum.LCCN;

/** MARC rules shared by the records: tag types, sort keys, articles, punctuation, standard numbers. */
public class MarcHelper {

    /** Tag types, as the bib index tables store them. */
    public static final int TAG_TYPE_OTHER = 0;
    public static final int TAG_TYPE_TITLE = 1;
    public static final int TAG_TYPE_AUTHOR = 2;
    public static final int TAG_TYPE_SUBJECT = 3;
    public static final int TAG_TYPE_SERIES = 4;
    public static final int TAG_TYPE_LANGUAGE = 6;

    /** Fountas and Pinnell level codes by level number (1 is "A" ... 26 is "Z"); index 0 is no level. */
    public static final String[] fountasPinnellCodes = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
        "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    public static final Pattern patternPublicationYear = Pattern.compile("(\\d{4})");

    /** Leading articles skipped when titles are sorted (with their following blank; elided forms without). */
    private static final String[] ARTICLES = {"the ", "a ", "an ", "le ", "la ", "les ", "el ", "los ", "las ", "der ", "die ", "das ", "d'", "l'"};

    private static final String TRAILING_PUNCTUATION = " .,:;/=";

    protected MarcHelper() {
    }

    /** @return the tag type of the tag number: 1 title, 2 author, 3 subject, 4 series, 6 language, 0 other. */
    public static int getTagType(int tagNumber) {
        switch (tagNumber) {
            case 100: case 110: case 111: case 700: case 710: case 711:
                return TAG_TYPE_AUTHOR;
            case 130: case 210: case 222: case 240: case 242: case 243: case 245: case 246: case 247: case 730: case 740:
                return TAG_TYPE_TITLE;
            case 400: case 410: case 411: case 440: case 490: case 800: case 810: case 811: case 830:
                return TAG_TYPE_SERIES;
            case 41:
                return TAG_TYPE_LANGUAGE;
            default:
                return tagNumber >= 600 && tagNumber <= 699 ? TAG_TYPE_SUBJECT : TAG_TYPE_OTHER;
        }
    }

    /** @return the sort key of a heading or title. */
    public static String buildSortKey(String text) {
        return StringHelper.makeSortKey(text == null ? "" : text, 9999);
    }

    /** @return the keyword form that the index stems and searches. */
    public static String buildKeyForStemming(String keyword) {
        return StringHelper.normalizeKeywordForLucene(keyword == null ? "" : keyword, false);
    }

    /** Adds the words of text (split at blanks and punctuation) to list. */
    static void addKeywords(List<String> list, String text) {
        if (text == null) {
            return;
        }
        for (String w : text.split("[\\s\\p{Punct}&&[^'&]]+")) {
            if (w.length() > 0) {
                list.add(w);
            }
        }
    }

    /** @return text without the ISBD punctuation (" /", " :", ".", ",", ";", "=") at its end. */
    public static String removeTrailingPunctuation(String text) {
        if (text == null) {
            return null;
        }
        int end = text.length();
        while (end > 0 && TRAILING_PUNCTUATION.indexOf(text.charAt(end - 1)) >= 0) {
            // keep the period of an initial or abbreviation ("Jr.", "J.")
            if (text.charAt(end - 1) == '.' && end >= 3 && Character.isUpperCase(text.charAt(end - 2)) && text.charAt(end - 3) == ' ') {
                break;
            }
            end--;
        }
        return text.substring(0, end);
    }

    /** @return the number of characters that the leading article and blanks take (the non-filing count), 0 when none. */
    public static int getArticleSize(String title) {
        if (title == null) {
            return 0;
        }
        int lead = 0;
        while (lead < title.length() && title.charAt(lead) == ' ') {
            lead++;
        }
        String rest = title.substring(lead).toLowerCase();
        for (String a : ARTICLES) {
            if (rest.startsWith(a) && rest.length() > a.length()) {
                int n = lead + a.length();
                while (n < title.length() && title.charAt(n) == ' ') {
                    n++;
                }
                return n;
            }
        }
        return 0;
    }

    public static boolean hasLeadingArticle(String title) {
        return getArticleSize(title) > 0;
    }

    /** @return the title without its leading article (and leading blanks). */
    public static String removeLeadingArticle(String title) {
        if (title == null) {
            return null;
        }
        int n = getArticleSize(title);
        return n > 0 ? title.substring(n) : title;
    }

    /** @return the year that pattern finds in text (its group 1), or null. */
    public static Integer parseYear(String text, Pattern pattern) {
        if (text == null) {
            return null;
        }
        Matcher m = pattern.matcher(text);
        return m.find() ? Integer.valueOf(m.group(1)) : null;
    }

    /** @return the ISBN at the start of an 020 $a ("0306406152 (pbk.)"), or null when none is valid. */
    public static ISBN parseISBN(String data) {
        if (data == null) {
            return null;
        }
        String first = data.trim().split("[\\s(]")[0];
        ISBN isbn = new ISBN(first);
        return isbn.isValid() ? isbn : null;
    }

    /** @return the displayable ISBN (first valid 020), else the ISSN (022 $a); "" when none. */
    public static String getDisplayableISBNOrISSN(BibMarc marc) {
        for (SubfieldTag t : marc.<SubfieldTag>getAllTags(20)) {
            ISBN isbn = parseISBN(t.getSubfieldData('a'));
            if (isbn != null) {
                return isbn.getDisplayable();
            }
        }
        String issn = marc.getSubfieldData(22, 'a');
        return issn == null ? "" : new ISSN(issn.trim()).getDisplayable();
    }

    /** @return the displayable LCCN (010 $a), "" when none. */
    public static String getDisplayableLCCN(BibMarc marc) {
        String lccn = marc.getSubfieldData(10, 'a');
        return lccn == null ? "" : new LCCN(lccn).getDisplayable();
    }

    /** @return the ISBN or ISSN, else the LCCN; "" when the record holds none. */
    public static String getDisplayablePreferredStandardNumber(BibMarc marc) {
        String s = getDisplayableISBNOrISSN(marc);
        return s.length() > 0 ? s : getDisplayableLCCN(marc);
    }

    /** @return the Fountas and Pinnell level number of a level text (A = 1 ... Z = 26), 0 when none. */
    public static int findFountasAndPinnell(String level) {
        return BibSubfieldTag521.getFountasAndPinnellSortable(level);
    }

    /** @return a reading grade level as "N.N" (".5" gives "0.5", "5" gives "5.0"); "" when not one. */
    public static String makeValidReadingGradeLevel(String level) {
        if (level == null) {
            return "";
        }
        Matcher m = Pattern.compile("^\\s*(\\d{0,2})(?:\\.(\\d)?)?\\s*$").matcher(level);
        if (!m.matches() || (m.group(1).length() == 0 && m.group(2) == null)) {
            return "";
        }
        int whole = m.group(1).length() == 0 ? 0 : Integer.parseInt(m.group(1));
        return whole + "." + (m.group(2) == null ? "0" : m.group(2));
    }

    /** @return the quiz lookup key: the title's sort key in 80 columns and the author's in 20. */
    public static String buildQuizTitleAuthor(String title, String author) {
        return StringHelper.resize(StringHelper.makeSortKey(title == null ? "" : title, 80), 80, ' ')
            + StringHelper.resize(StringHelper.makeSortKey(author == null ? "" : author, 20), 20, ' ');
    }

    /** @return the quiz lookup key of the record's 245 $a$b and main author. */
    public static String buildQuizTitleAuthor(BibMarc marc) {
        SubfieldTag t = marc.getMainTitleTag();
        String title = t == null ? "" : removeTrailingPunctuation(t.getTagData("ab"));
        return buildQuizTitleAuthor(title, marc.getAuthor());
    }

    private static final java.util.regex.Pattern EXTENT = java.util.regex.Pattern.compile(
        "\\[?(\\d+)\\]?\\s*(pages|page|pp|p|minutes|minute|min|m)\\b\\.?", java.util.regex.Pattern.CASE_INSENSITIVE);

    /**
     * @return the number before the first unit of pages ("245 p.", "xii, 32 pages") or minutes
     *         ("34 min.", "[43] m."), with that unit; quantity 0 and no unit when there is none
     */
    public static com.lanvalix.fsc.destiny.util.ExtentVO parseExtentInfo(String extent) {
        if (extent != null) {
            java.util.regex.Matcher m = EXTENT.matcher(extent);
            if (m.find()) {
                boolean pages = m.group(2).toLowerCase().startsWith("p");
                return new com.lanvalix.fsc.destiny.util.ExtentVO(Integer.parseInt(m.group(1)),
                    pages ? com.lanvalix.fsc.destiny.util.ExtentVO.UNIT_PAGE : com.lanvalix.fsc.destiny.util.ExtentVO.UNIT_MINUTE);
            }
        }
        return new com.lanvalix.fsc.destiny.util.ExtentVO(0, null);
    }

    /**
     * The key a starts-with search matches: the words of the text, lower case, joined by the word
     * delimiter, cut to maxChars characters.
     */
    public static String buildKeyForStartsWithSearch(String data, String wordDelimiter, int maxChars) {
        return buildKeyForStartsWithSearch(data, wordDelimiter, maxChars, Boolean.FALSE);
    }

    /** @param keepWildcards keep the wildcards '*' and '?' in the words */
    public static String buildKeyForStartsWithSearch(String data, String wordDelimiter, int maxChars, Boolean keepWildcards) {
        if (data == null) {
            return "";
        }
        String notWord = Boolean.TRUE.equals(keepWildcards) ? "[^\\p{L}\\p{N}*?]+" : "[^\\p{L}\\p{N}]+";
        StringBuilder key = new StringBuilder();
        for (String word : data.toLowerCase().split(notWord)) {
            if (word.length() > 0) {
                key.append(key.length() > 0 ? wordDelimiter : "").append(word);
            }
        }
        return key.length() > maxChars ? key.substring(0, maxChars) : key.toString();
    }
}
