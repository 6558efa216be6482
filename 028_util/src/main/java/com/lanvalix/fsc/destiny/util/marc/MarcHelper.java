package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.lanvalix.fsc.common.StringHelper;
import com.lanvalix.fsc.destiny.util.DestinySystemProperties;
import com.lanvalix.fsc.destiny.util.ExtentVO;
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

    /** The Lexile codes that may stand before (or instead of) a measure. */
    public static final String[] lexileCodes = {"BR", "AD", "NP", "GN", "HL", "IG", "NC"};

    /** Comma-separated 035 $a prefixes (e.g. "(OCoLC)") whose system control numbers are indexed. */
    public static final String VALID_SYSTEM_CONTROL_PREFIXES = "VALID_SYSTEM_CONTROL_PREFIXES";

    /** The note a record gets when it is linked to its e-book on the maker's shelf. */
    public static final String LANVALIX_SHELF_NOTE = "Available as an e-book on Lanvalix Shelf.";

    private static final Pattern KTSID_NOTE = Pattern.compile("Ktsid\\((\\d{1,18})\\)", Pattern.CASE_INSENSITIVE);
    private static final Pattern KTSID_URL = Pattern.compile("[?&]ktsid=(\\d{1,18})", Pattern.CASE_INSENSITIVE);

    private static final String UNIT_NUMBER = "\\[?(\\d+(?:\\.\\d+)?(?:\\s+\\d+/\\d+)?)\\]?\\s*";
    private static final Pattern EXTENT_HOURS = Pattern.compile(UNIT_NUMBER + "(?:hours?|hrs?)(?![a-z])", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXTENT_MINUTES = Pattern.compile(UNIT_NUMBER + "(?:minutes?|mins?|m)(?![a-z])", Pattern.CASE_INSENSITIVE);
    private static final Pattern EXTENT_PAGES = Pattern.compile(UNIT_NUMBER + "(?:pages?|pp?)(?![a-z])", Pattern.CASE_INSENSITIVE);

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

    /** @return whether c may stand as an indicator: a letter or digit (ASCII), a blank, or '_' (read as a blank). */
    public static boolean isValidIndicator(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_';
    }

    /** @return the data of the first subfield with the code in the first tag with the number, or null. */
    public static String getSubfieldData(Marc marc, int tagNumber, char code) {
        return marc.getSubfieldData(tagNumber, code);
    }

    /** @return the data of every subfield with the code in every tag with the number, in record order. */
    public static List<String> getSubfieldDataList(Marc marc, int tagNumber, char code) {
        List<String> l = new ArrayList<String>();
        for (Tag t : marc.getAllTags(tagNumber)) {
            if (t instanceof SubfieldTag) {
                for (Subfield s : ((SubfieldTag) t).getSubfields(code)) {
                    l.add(s.getData());
                }
            }
        }
        return l;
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

    // ----- search keys

    public static String buildKeyForStartsWithSearch(String text, String wordDelimiter, int maxChars) {
        return buildKeyForStartsWithSearch(text, wordDelimiter, maxChars, Boolean.FALSE);
    }

    /**
     * @param keepWildcards TRUE to keep the search wildcards '*' and '?'
     * @return the key a starts-with search matches: the words' sort keys joined by wordDelimiter
     *         (one token for the index), cut to maxChars; "" when there are no words
     */
    public static String buildKeyForStartsWithSearch(String text, String wordDelimiter, int maxChars, Boolean keepWildcards) {
        if (text == null) {
            return "";
        }
        boolean wild = keepWildcards != null && keepWildcards.booleanValue();
        StringBuilder b = new StringBuilder();
        for (String w : text.trim().split("\\s+")) {
            StringBuilder word = new StringBuilder();
            for (char c : w.toCharArray()) {
                if (Character.isLetterOrDigit(c) || (wild && (c == '*' || c == '?'))) {
                    word.append(c);
                }
            }
            String key = word.length() == 0 ? "" : (wild ? word.toString().toUpperCase() : buildSortKey(word.toString()).replace(" ", ""));
            if (key.length() == 0) {
                continue;
            }
            if (b.length() > 0) {
                b.append(wordDelimiter);
            }
            b.append(key);
            if (b.length() >= maxChars) {
                break;
            }
        }
        return b.length() > maxChars ? b.substring(0, maxChars) : b.toString();
    }

    /**
     * @param withoutPrefixes also list each number without its prefix
     * @return the 035 $a system control numbers whose prefix is one of VALID_SYSTEM_CONTROL_PREFIXES
     */
    public static List<String> getConfiguredSystemControlData(BibMarc marc, boolean withoutPrefixes) {
        List<String> l = new ArrayList<String>();
        String setting = DestinySystemProperties.getStringSystemProperty(VALID_SYSTEM_CONTROL_PREFIXES, "(OCoLC)");
        List<String> prefixes = new ArrayList<String>();
        for (String p : setting.split(",")) {
            if (p.trim().length() > 0) {
                prefixes.add(p.trim());
            }
        }
        for (SubfieldTag t : marc.<SubfieldTag>getAllTags(35)) {
            for (Subfield a : t.getSubfields('a')) {
                String data = a.getData().trim();
                for (String p : prefixes) {
                    if (data.startsWith(p) && data.length() > p.length()) {
                        l.add(data);
                        if (withoutPrefixes) {
                            l.add(data.substring(p.length()).trim());
                        }
                        break;
                    }
                }
            }
        }
        return l;
    }

    /**
     * @param rda true for the RDA form: "rda" before the control number when the record is RDA
     * @return the alliance server's heading for the record: its 001 control number; "" when none
     */
    public static String getAwolLeader(BibMarc marc, boolean rda) {
        Tag t = marc.getTag(1);
        String data = t == null ? null : t.getTagData();
        if (data == null || data.trim().length() == 0) {
            return "";
        }
        return (rda && marc.doesConformToRda() ? "rda" : "") + data.trim();
    }

    // ----- e-books on the maker's shelf

    private static Long findKtsid(SubfieldTag t, Pattern pattern, char code) {
        for (Subfield s : t.getSubfields(code)) {
            Matcher m = pattern.matcher(s.getData());
            if (m.find()) {
                return Long.valueOf(m.group(1));
            }
        }
        return null;
    }

    /**
     * @return the shelf title ID (ktsid) of an e-book or sound recording: an 856 $x "Ktsid(n)", else
     *         an 856 $u "...ktsid=n"; null when none or another material type
     */
    public static Long findLanvalixShelfKtsid(BibMarc marc) {
        int type = marc.getMaterialType();
        if (type != 4 && type != 16) {
            return null;
        }
        List<SubfieldTag> links = marc.getAllTags(856);
        for (SubfieldTag t : links) {
            Long id = findKtsid(t, KTSID_NOTE, 'x');
            if (id != null) {
                return id;
            }
        }
        for (SubfieldTag t : links) {
            Long id = findKtsid(t, KTSID_URL, 'u');
            if (id != null) {
                return id;
            }
        }
        return null;
    }

    /** @return whether the 856 links to the maker's e-books (by domain) or names a shelf ktsid. */
    public static boolean hasLanvalixEbookDomainAndOrKtsid(SubfieldTag tag) {
        if (tag instanceof BibSubfieldTag856 && ((BibSubfieldTag856) tag).isLanvalixEBook()) {
            return true;
        }
        return findKtsid(tag, KTSID_NOTE, 'x') != null || findKtsid(tag, KTSID_URL, 'u') != null;
    }

    /** Removes the 856 tags that name a shelf ktsid. */
    public static void removeAllLanvalixShelfTags(BibMarc marc) {
        for (SubfieldTag t : marc.<SubfieldTag>getAllTags(856)) {
            if (findKtsid(t, KTSID_NOTE, 'x') != null || findKtsid(t, KTSID_URL, 'u') != null) {
                marc.deleteTag(t);
            }
        }
    }

    /** Adds a 500 note that the record's e-book is on the maker's shelf, when the record has none; returns the record. */
    public static BibMarc addLanvalixShelfNoteTag(BibMarc marc) {
        for (SubfieldTag t : marc.<SubfieldTag>getAllTags(500)) {
            if (LANVALIX_SHELF_NOTE.equals(t.getSubfieldData('a'))) {
                return marc;
            }
        }
        marc.addTag(marc.createSubfieldTag(500, ' ', ' ', 'a', LANVALIX_SHELF_NOTE));
        return marc;
    }

    /**
     * A resold record keeps its web links as 956 tags whose $5 holds the 856's two indicators; this
     * turns them back into 856 tags. Other 956 tags stay. Returns the record.
     */
    public static BibMarc restoreResoldMarcWebLinks(BibMarc marc) {
        for (SubfieldTag t : marc.<SubfieldTag>getAllTags(956)) {
            String ind = t.getSubfieldData('5');
            if (ind == null || ind.length() != 2) {
                continue;
            }
            SubfieldTag link = marc.createSubfieldTag(856, ind.charAt(0), ind.charAt(1));
            for (Subfield s : t.getAllSubfields()) {
                if (s.getCode() != '5') {
                    link.addSubfield(s.clone());
                }
            }
            marc.updateTag(t.tagID, link);
        }
        return marc;
    }

    // ----- extent (300 $a)

    private static double number(String text) {
        String[] parts = text.trim().split("\\s+");
        double n = Double.parseDouble(parts[0]);
        if (parts.length > 1) {
            String[] frac = parts[1].split("/");
            n += Double.parseDouble(frac[0]) / Double.parseDouble(frac[1]);
        }
        return n;
    }

    /**
     * @return the playing time in minutes (hours and minutes added) when the extent gives one, else
     *         the number of pages; quantity 0 and no unit when it gives neither
     */
    public static ExtentVO parseExtentInfo(String extent) {
        if (extent == null) {
            return new ExtentVO(0, null);
        }
        double minutes = 0;
        boolean timed = false;
        Matcher m = EXTENT_HOURS.matcher(extent);
        if (m.find()) {
            minutes += number(m.group(1)) * 60;
            timed = true;
        }
        m = EXTENT_MINUTES.matcher(extent);
        if (m.find()) {
            minutes += number(m.group(1));
            timed = true;
        }
        if (timed) {
            return new ExtentVO((int) Math.round(minutes), ExtentVO.UNIT_MINUTE);
        }
        m = EXTENT_PAGES.matcher(extent);
        if (m.find()) {
            return new ExtentVO((int) Math.round(number(m.group(1))), ExtentVO.UNIT_PAGE);
        }
        return new ExtentVO(0, null);
    }

    // ----- RDA

    /** RDA content, media and carrier type (336, 337, 338 $a) of each material type number. */
    private static final String[][] RDA_TYPES = {
        null,
        {"three-dimensional form", "unmediated", "object"},
        {"text", "unmediated", "volume"},
        {"computer program", "computer", "computer disc"},
        {"text", "computer", "online resource"},
        {"two-dimensional moving image", "video", "videodisc"},
        {"still image", "unmediated", "sheet"},
        {"other", "unmediated", "other unmediated carrier"},
        {"text", "unmediated", "volume"},
        {"cartographic image", "unmediated", "sheet"},
        {"other", "unmediated", "other unmediated carrier"},
        {"notated music", "unmediated", "volume"},
        {"text", "unmediated", "volume"},
        null,
        {"performed music", "audio", "audio disc"},
        null,
        {"spoken word", "audio", "audio disc"},
        {"three-dimensional form", "unmediated", "object"}};

    /**
     * Describes the record by RDA: leader/18 'i' and 040 $e "rda", the 260 as a 264 (second
     * indicator 1), no 245 $h, and a 336, 337 and 338 for its material type where it has none.
     * @return the record
     */
    public static BibMarc convertRecordToRda(BibMarc marc) {
        marc.setLeaderChar(18, 'i');
        SubfieldTag t040 = (SubfieldTag) marc.getTag(40);
        if (t040 == null) {
            marc.addTag(marc.createSubfieldTag(40, ' ', ' ', 'e', "rda"));
        } else if (!"rda".equals(t040.getSubfieldData('e'))) {
            t040.addSubfield(new Subfield('e', "rda"));
        }
        SubfieldTag title = marc.getMainTitleTag();
        if (title != null) {
            title.removeSubfields('h');
        }
        for (SubfieldTag t260 : marc.<SubfieldTag>getAllTags(260)) {
            SubfieldTag t264 = marc.createSubfieldTag(264, ' ', '1');
            for (Subfield s : t260.getAllSubfields()) {
                t264.addSubfield(s.clone());
            }
            marc.updateTag(t260.tagID, t264);
        }
        int type = marc.getMaterialType();
        String[] types = type < RDA_TYPES.length ? RDA_TYPES[type] : null;
        int[] tags = {336, 337, 338};
        RDASpecsParser specs = RDASpecsManager.getRdaSpecsParser();
        for (int i = 0; i < tags.length && types != null; i++) {
            if (marc.getTag(tags[i]) != null) {
                continue;
            }
            RDATagElement vocabulary = specs.findByTagnumber(tags[i]);
            RDAEntryElement term = vocabulary.findByDescription(types[i]);
            SubfieldTag t = marc.createSubfieldTag(tags[i], ' ', ' ', 'a', term.getDesc());
            t.addSubfield(new Subfield('b', term.getCode()));
            t.addSubfield(new Subfield('2', vocabulary.getSource()));
            marc.addTag(t);
        }
        return marc;
    }
}
