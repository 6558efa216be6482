package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 521 Target Audience Note. First indicator 0 is a reading grade level, 2 an interest grade level,
 * 8 (with $b) another measure: a Lexile ($b "Lexile", $a e.g. "820L" or a code such as "AD") or a
 * Fountas and Pinnell guided reading level ($b "Fountas and Pinnell" or "Guided Reading", $a "A" to "Z").
 */
public class BibSubfieldTag521 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public static final String LEXILE = "Lexile";
    public static final String FOUNTAS_AND_PINNELL = "Fountas and Pinnell";
    public static final String GUIDED_READING = "Guided Reading";

    private static final Pattern LEXILE_PATTERN = Pattern.compile("^\\s*([A-Za-z]{2})?\\s*(\\d{1,4})?\\s*L?\\s*[.,;]?\\s*$");
    private static final Pattern GRADE_RANGE = Pattern.compile("^\\s*(P|PK|K|\\d{1,2})\\s*(?:-\\s*(P|PK|K|\\d{1,2}))?\\s*[.,;]?\\s*$", Pattern.CASE_INSENSITIVE);
    private static final Pattern READING_LEVEL = Pattern.compile("^\\s*(\\d{1,2}(?:\\.\\d)?)\\s*[.,;]?\\s*$");

    public BibSubfieldTag521(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag521(int tagNumber, int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(tagNumber, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** A new 521 holding the Lexile value. */
    public static BibSubfieldTag521 createLexile(String lexile) {
        BibSubfieldTag521 t = new BibSubfieldTag521(521, '8', ' ');
        t.setLexile(lexile);
        return t;
    }

    private String source() {
        String b = getSubfieldData('b');
        return b == null ? "" : MarcHelper.removeTrailingPunctuation(b).trim();
    }

    // ----- Lexile

    public boolean isLexile() {
        return source().equalsIgnoreCase(LEXILE);
    }

    public boolean isWellFormedLexile() {
        return isLexile() && (getLexileMeasure() != null || getLexileCode() != null);
    }

    /** @return whether this is a Fountas and Pinnell level that can be read. */
    public boolean isWellFormedFountasAndPinnell() {
        return isFountasAndPinnell() && getFountasAndPinnell() != null;
    }

    /** @return whether this is an interest grade level (first indicator 2) whose range can be read. */
    public boolean isWellFormedInterestGradeLevel() {
        return firstIndicator == '2' && getGradeLevelRange() != null;
    }

    /** @return whether this is an interest grade level (first indicator 2) of no other scheme ($b Lexile) whose range can be read. */
    public boolean isInterestGradeLevel() {
        return isWellFormedInterestGradeLevel() && !isLexile();
    }

    /** @return whether this is a reading grade level (first indicator 0) of no other scheme ($b Lexile) whose range can be read. */
    public boolean isReadingGradeLevel() {
        return isWellFormedReadingGradeLevel() && !isLexile();
    }

    /** @return whether this is a reading grade level (first indicator 0) whose range can be read. */
    public boolean isWellFormedReadingGradeLevel() {
        return firstIndicator == '0' && getGradeLevelRange() != null;
    }

    public void setLexile(String lexile) {
        subfields.clear();
        addSubfield(new Subfield('a', lexile));
        addSubfield(new Subfield('b', LEXILE));
    }

    private Matcher lexile() {
        String a = getSubfieldData('a');
        if (a == null) {
            return null;
        }
        Matcher m = LEXILE_PATTERN.matcher(a);
        return m.matches() && (m.group(1) != null || m.group(2) != null) ? m : null;
    }

    /** @return the Lexile measure as written (e.g. "820" of "820L"), null when $a holds a code. */
    public String getLexileMeasure() {
        Matcher m = lexile();
        return m == null || m.group(1) != null || m.group(2) == null ? null : m.group(2);
    }

    /** @return the Lexile code (e.g. "BR", "AD"), upper case, or null. */
    public String getLexileCode() {
        Matcher m = lexile();
        return m == null || m.group(1) == null ? null : m.group(1).toUpperCase();
    }

    public String getLexileDisplayable() {
        String code = getLexileCode();
        if (code != null) {
            Matcher m = lexile();
            return m.group(2) == null ? code : code + m.group(2);
        }
        String measure = getLexileMeasure();
        return measure == null ? "" : measure;
    }

    public String getLexileSortable() {
        return getLexileSortable(getLexileDisplayable());
    }

    /** @return the sort key of a Lexile text: its measure zero-padded to 4 digits, or its code. */
    public static String getLexileSortable(String lexile) {
        if (lexile == null) {
            return "";
        }
        Matcher m = LEXILE_PATTERN.matcher(lexile);
        if (!m.matches()) {
            return lexile.trim().toUpperCase();
        }
        String code = m.group(1) == null ? "" : m.group(1).toUpperCase();
        String measure = m.group(2) == null ? "" : String.format("%04d", Integer.parseInt(m.group(2)));
        return code + measure;
    }

    // ----- Fountas and Pinnell

    public boolean isFountasAndPinnell() {
        String s = source();
        return s.equalsIgnoreCase(FOUNTAS_AND_PINNELL) || s.equalsIgnoreCase(GUIDED_READING);
    }

    public void setFountasAndPinnell(String level) {
        subfields.clear();
        addSubfield(new Subfield('a', level));
        addSubfield(new Subfield('b', FOUNTAS_AND_PINNELL));
    }

    public void setFountasAndPinnellUsingGuidedReading(String level) {
        subfields.clear();
        addSubfield(new Subfield('a', level));
        addSubfield(new Subfield('b', GUIDED_READING));
    }

    /** @return the level letter(s) of $a, upper case, or null when not one letter A to Z (or a range such as "A-C"). */
    public String getFountasAndPinnell() {
        String a = getSubfieldData('a');
        if (a == null) {
            return null;
        }
        String level = MarcHelper.removeTrailingPunctuation(a).trim().toUpperCase();
        return getFountasAndPinnellSortable(level) > 0 ? level : null;
    }

    /**
     * @return the Fountas and Pinnell code that $a ends with, after any prefix up to a colon
     *         (e.g. "Fountas and Pinnell guided reading level: M."), as written in
     *         {@link MarcHelper#fountasPinnellCodes}; null when $a holds no such code
     */
    public String getParsedLevelCode() {
        String a = getSubfieldData('a');
        if (a == null) {
            return null;
        }
        String code = a.substring(a.lastIndexOf(':') + 1).trim();
        if (code.endsWith(".")) {
            code = code.substring(0, code.length() - 1).trim();
        }
        for (String c : MarcHelper.fountasPinnellCodes) {
            if (c.length() > 0 && c.equalsIgnoreCase(code)) {
                return c;
            }
        }
        return null;
    }

    public Integer getFountasAndPinnellSortable() {
        String level = getFountasAndPinnell();
        return level == null ? null : Integer.valueOf(getFountasAndPinnellSortable(level));
    }

    /** @return 1 for level A to 26 for Z (the first letter of a range), 0 when the text is no level. */
    public static int getFountasAndPinnellSortable(String level) {
        if (level == null) {
            return 0;
        }
        String l = level.trim().toUpperCase();
        if (l.matches("[A-Z](\\s*-\\s*[A-Z])?")) {
            return l.charAt(0) - 'A' + 1;
        }
        return 0;
    }

    // ----- grade levels

    /** @return grade number: P(re-K) -1, K 0, 1 to 12; null when no grade. */
    static Integer grade(String g) {
        if (g == null) {
            return null;
        }
        String s = g.toUpperCase();
        if (s.equals("P") || s.equals("PK")) {
            return Integer.valueOf(-1);
        }
        if (s.equals("K")) {
            return Integer.valueOf(0);
        }
        int n = Integer.parseInt(s);
        return n <= 12 ? Integer.valueOf(n) : null;
    }

    /** @return {from, to} of the grade range in $a, or null when $a is no grade range. */
    public Integer[] getGradeLevelRange() {
        String a = getSubfieldData('a');
        if (a == null) {
            return null;
        }
        Matcher m = GRADE_RANGE.matcher(a);
        if (m.matches()) {
            Integer from = grade(m.group(1));
            Integer to = m.group(2) == null ? from : grade(m.group(2));
            return from == null || to == null || to < from ? null : new Integer[] {from, to};
        }
        if (firstIndicator == '0' && READING_LEVEL.matcher(a).matches()) {
            return new Integer[] {0, 0};
        }
        return null;
    }

    public void setInterestGradeLevel(String level) {
        firstIndicator = '2';
        subfields.clear();
        addSubfield(new Subfield('a', level));
    }

    public void setReadingGradeLevel(String level) {
        firstIndicator = '0';
        subfields.clear();
        addSubfield(new Subfield('a', level));
    }

    public Integer getInterestGradeLevelFromSortable() {
        Integer[] r = getGradeLevelRange();
        return r == null ? Integer.valueOf(0) : r[0];
    }

    public Integer getInterestGradeLevelToSortable() {
        Integer[] r = getGradeLevelRange();
        return r == null ? Integer.valueOf(0) : r[1];
    }

    /** @return $a without trailing punctuation, e.g. "3-5". */
    public String getInterestGradeLevelDisplayable() {
        String a = getSubfieldData('a');
        return a == null ? "" : MarcHelper.removeTrailingPunctuation(a).trim();
    }

    /** @return $a without trailing punctuation, as written (e.g. ".7"). */
    public String getReadingGradeLevelDisplayable() {
        return getInterestGradeLevelDisplayable();
    }

    /** @return the grade range zero-padded ("03-05") for the keyword index. */
    public String getInterestGradeLevelForLucene() {
        Integer[] r = getGradeLevelRange();
        return r == null ? "" : String.format("%02d-%02d", r[0] + 1, r[1] + 1);
    }

    /** @return the reading grade level of $a (e.g. "4.5"), without punctuation. */
    public String getReadingGradeLevel() {
        String a = getSubfieldData('a');
        if (a == null) {
            return null;
        }
        Matcher m = READING_LEVEL.matcher(a);
        if (m.matches()) {
            return m.group(1);
        }
        Integer[] r = getGradeLevelRange();
        return r == null ? null : String.valueOf(Math.max(0, r[0]));
    }
}
