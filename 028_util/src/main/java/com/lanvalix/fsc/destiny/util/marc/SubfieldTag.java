package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;

import com.lanvalix.fsc.commons.marc.stdnum.StandardNumberFactory;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;
import com.lanvalix.fsc.destiny.util.xml.XMLData;

/** A MARC variable field (010-999): two indicators and a list of subfields. */
public class SubfieldTag extends Tag {

    private static final long serialVersionUID = 1L;

    public static final char SUBFIELD_DELIMITER = '\u001F';

    protected char firstIndicator;
    protected char secondIndicator;
    protected List<Subfield> subfields = new ArrayList<Subfield>();

    public SubfieldTag(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber);
        this.firstIndicator = firstIndicator;
        this.secondIndicator = secondIndicator;
    }

    public char getFirstIndicator() {
        return firstIndicator;
    }

    public void setFirstIndicator(char c) {
        firstIndicator = c;
    }

    public char getSecondIndicator() {
        return secondIndicator;
    }

    public void setSecondIndicator(char c) {
        secondIndicator = c;
    }

    public void addSubfield(Subfield sub) {
        if (sub != null) {
            subfields.add(sub);
        }
    }

    public void addSubfields(List<Subfield> subs) {
        if (subs != null) {
            for (Subfield s : subs) {
                addSubfield(s);
            }
        }
    }

    /** Adds the subfields of their stored form (a run of &lt;subfield code="x"&gt;...&lt;/subfield&gt;). */
    public void addSubfields(String xml) {
        int p = 0;
        while (true) {
            int ss = xml.indexOf("<subfield", p);
            if (ss < 0) {
                break;
            }
            int se = xml.indexOf("</subfield>", ss);
            addSubfield(new Subfield(xml.substring(ss, se + 11)));
            p = se + 11;
        }
    }

    /** @return the order the subfields of the tag take, by code (none by default: a new code goes last). */
    protected String getSubfieldOrder() {
        switch (tagNumber) {
            case 245: return "afgkhbcnps";
            case 260: case 264: return "abc";
            default: return "";
        }
    }

    /**
     * Sets the first subfield with the subfield's code to its data; a new code goes before the
     * first subfield whose code the tag's order puts after it, else last.
     */
    public void addModifySubfieldWithProperOrder(Subfield sub) {
        Subfield held = getSubfield(sub.getCode());
        if (held != null) {
            held.setData(sub.getData());
            return;
        }
        String order = getSubfieldOrder();
        int rank = order.indexOf(sub.getCode());
        if (rank >= 0) {
            for (int i = 0; i < subfields.size(); i++) {
                if (order.indexOf(subfields.get(i).getCode()) > rank) {
                    subfields.add(i, sub);
                    return;
                }
            }
        }
        subfields.add(sub);
    }

    /** @return the tag on one line as MicroLIF shows it: number, indicators, then _ and code before each subfield's data. */
    public String getDisplayableQuasiMicrolif() {
        StringBuilder b = new StringBuilder(getTagNumberString()).append(' ').append(firstIndicator).append(secondIndicator);
        for (Subfield s : subfields) {
            b.append('_').append(s.getCode()).append(s.getData());
        }
        return b.toString();
    }

    /** @return whether c is punctuation (no letter, digit or blank) that is not one of the marks to keep. */
    public static boolean isPunctuationToStrip(char c, String keep) {
        return !Character.isLetterOrDigit(c) && !Character.isWhitespace(c) && keep.indexOf(c) < 0;
    }

    /** @return the text without its last character when that is a blank or punctuation. */
    public static String stripTrailingPuncuation(String text) {
        if (text == null || text.length() == 0) {
            return text;
        }
        char last = text.charAt(text.length() - 1);
        return Character.isWhitespace(last) || isPunctuationToStrip(last, "") ? text.substring(0, text.length() - 1) : text;
    }

    /** Adds the subfields; @return how many were added. */
    public int addAllSubfields(List<Subfield> subs) {
        addSubfields(subs);
        return subs == null ? 0 : subs.size();
    }

    /** Puts the subfield back in its place in the tag (the same object), or adds it. */
    public void updateSubfield(Subfield sub) {
        for (int i = 0; i < subfields.size(); i++) {
            if (subfields.get(i) == sub) {
                subfields.set(i, sub);
                return;
            }
        }
        addSubfield(sub);
    }

    /** Removes the subfield (the same object). */
    public void deleteSubfield(Subfield sub) {
        for (int i = 0; i < subfields.size(); i++) {
            if (subfields.get(i) == sub) {
                subfields.remove(i);
                return;
            }
        }
    }

    public void deleteSubfields(char code) {
        removeSubfields(code);
    }

    /** Sets the first subfield with the code, adding it when absent. */
    public void addEditSubfield(char code, String data) {
        setSubfieldData(code, data);
    }

    public void removeSubfield(Subfield sub) {
        subfields.remove(sub);
    }

    /** Removes every subfield with the code. */
    public void removeSubfields(char code) {
        for (int i = subfields.size() - 1; i >= 0; i--) {
            if (subfields.get(i).getCode() == code) {
                subfields.remove(i);
            }
        }
    }

    public List<Subfield> getAllSubfields() {
        return subfields;
    }

    /** @return the first subfield with the code, or null. */
    public Subfield getSubfield(char code) {
        for (Subfield s : subfields) {
            if (s.getCode() == code) {
                return s;
            }
        }
        return null;
    }

    /** @return the subfields with the code, in tag order. */
    public List<Subfield> getSubfields(char code) {
        List<Subfield> l = new ArrayList<Subfield>();
        for (Subfield s : subfields) {
            if (s.getCode() == code) {
                l.add(s);
            }
        }
        return l;
    }

    /** @return the subfields whose code is one of codes, in tag order. */
    public List<Subfield> getSubfields(String codes) {
        List<Subfield> l = new ArrayList<Subfield>();
        for (Subfield s : subfields) {
            if (codes.indexOf(s.getCode()) >= 0) {
                l.add(s);
            }
        }
        return l;
    }

    /** @return the data of the first subfield with the code, or null. */
    public String getSubfieldData(char code) {
        Subfield s = getSubfield(code);
        return s == null ? null : s.getData();
    }

    /** Sets the first subfield with the code, adding it when absent. */
    public void setSubfieldData(char code, String data) {
        Subfield s = getSubfield(code);
        if (s == null) {
            addSubfield(new Subfield(code, data));
        } else {
            s.setData(data);
        }
    }

    /** @return the subfield codes that the keyword index reads for this tag, null when it reads none. */
    public String getIndexedSubfieldCodes() {
        switch (tagNumber) {
            case 100: return "abcdjq";
            case 110: return "abcdn";
            case 111: return "acden";
            case 130:
            case 240: return "adklmnps";
            case 245:
            case 246:
            case 247: return "abnp";
            default: return null;
        }
    }

    /** @return the subfields' data joined by blanks. */
    @Override
    public String getTagData() {
        return join(subfields);
    }

    /** @return the data of the subfields with the given codes joined by blanks. */
    public String getTagData(String codes) {
        return join(getSubfields(codes));
    }

    /**
     * @return the field as read by a person: the subfields' data joined by single blanks; a subject (6XX)
     *         as its heading, subdivisions after " --"
     */
    public String getDisplayable() {
        if (tagNumber >= 600 && tagNumber <= 699) {
            List<String> heading = getHeadingDisplayable();
            return heading.isEmpty() ? "" : heading.get(0);
        }
        String text = stripTrailing(getTagData().replaceAll("\\s+", " "), INVERTED_MARKS);
        // a " /" that would lead to a statement of responsibility is not shown
        return text.endsWith(" /") ? text.substring(0, text.length() - 2) : text;
    }

    /** Spanish opening marks, which mean nothing at the end of a field. */
    private static final String INVERTED_MARKS = "\u00A1\u00BF";

    private static String stripTrailing(String text, String chars) {
        int end = text.length();
        while (end > 0 && chars.indexOf(text.charAt(end - 1)) >= 0) {
            end--;
        }
        return text.substring(0, end);
    }

    /**
     * @param level 2 for the short form (a title's $a$b$n$p, a name's $a$b$c$d$q, else the indexed
     *        subfields), any other level for every subfield
     * @param keepTrailingPunctuation false to drop the ISBD punctuation at the end
     * @return the field as displayed, blanks collapsed
     */
    public String getDisplayable(int level, boolean keepTrailingPunctuation) {
        String codes = level == 2 ? getShortDisplayCodes() : null;
        String text = (codes == null ? getTagData() : getTagData(codes)).replaceAll("\\s+", " ").trim();
        return keepTrailingPunctuation ? text : MarcHelper.removeTrailingPunctuation(text);
    }

    private String getShortDisplayCodes() {
        switch (tagNumber) {
            case 100: case 600: case 700: return "abcdq";
            case 110: case 610: case 710: return "abcdn";
            case 111: case 611: case 711: return "acden";
            case 245: case 246: case 247: return "abnp";
            case 130: case 240: case 730: return "anp";
            default: return getIndexedSubfieldCodes();
        }
    }

    /**
     * @param codes the subfields to take, in tag order
     * @param partCodes those of them that start a new part (after ". ")
     * @return the subfields' data as displayed, trailing punctuation dropped; null when the tag holds
     *         none of the codes
     */
    public String buildDisplayable(String codes, String partCodes) {
        StringBuilder b = new StringBuilder();
        for (Subfield s : getSubfields(codes)) {
            String d = s.getData().trim();
            if (d.length() == 0) {
                continue;
            }
            if (b.length() > 0) {
                if (partCodes.indexOf(s.getCode()) >= 0) {
                    b.setLength(MarcHelper.removeTrailingPunctuation(b.toString()).length());
                    b.append(". ");
                } else {
                    b.append(' ');
                }
            }
            b.append(d);
        }
        return b.length() == 0 ? null : MarcHelper.removeTrailingPunctuation(b.toString());
    }

    /** @return the sort key of {@link #buildDisplayable(String, String)}, non-filing characters skipped; null when none. */
    public String buildSortable(String codes, String partCodes) {
        String text = buildDisplayable(codes, partCodes);
        if (text == null) {
            return null;
        }
        int skip = nonFilingCharacters();
        if (skip > 0 && skip < text.length() && getSubfield('a') == getSubfields(codes).get(0)) {
            text = text.substring(skip);
        }
        return MarcHelper.buildSortKey(text);
    }

    /** @return all subfields, in tag order. */
    public List<Subfield> getSubfields() {
        return subfields;
    }

    /** @return the heading as displayed: the subfields' data, subdivisions ($v $x $y $z) after " -- "; empty when the tag holds no data. */
    public List<String> getHeadingDisplayable() {
        StringBuilder b = new StringBuilder();
        for (Subfield s : subfields) {
            String d = s.getData().trim();
            if (d.length() == 0 || Character.isDigit(s.getCode())) {
                continue;
            }
            if (b.length() > 0) {
                b.append("vxyz".indexOf(s.getCode()) >= 0 ? " -- " : " ");
            }
            b.append(d);
        }
        List<String> l = new ArrayList<String>();
        String text = MarcHelper.removeTrailingPunctuation(b.toString());
        if (text.length() > 0) {
            l.add(text);
        }
        return l;
    }

    /** @return the sort keys of {@link #getHeadingDisplayable()}. */
    public List<String> getHeadingSortKey() {
        List<String> l = new ArrayList<String>();
        if (isStandardNumberTag()) {
            l.add(getSortable());
            return l;
        }
        for (String d : getHeadingDisplayable()) {
            l.add(MarcHelper.buildSortKey(d));
        }
        return l;
    }

    /** @return a sort key: upper case, punctuation dropped, the non-filing characters of a title skipped. */
    public String getSortable() {
        if (isStandardNumberTag()) {
            String n = StandardNumberFactory.create(tagNumber, getSubfieldData('a')).getSortable();
            if (tagNumber == 10 && n != null && n.matches("\\d+")) {
                // the MARC LCCN form: a blank prefix before 8 digits (3 wide) or 10 digits (2 wide)
                StringBuilder b = new StringBuilder(n);
                while (b.length() < (n.length() <= 8 ? 11 : 12)) {
                    b.insert(0, ' ');
                }
                n = b.toString();
            }
            return n;
        }
        String text = getTagData();
        int skip = nonFilingCharacters();
        if (skip > 0 && skip < text.length()) {
            text = text.substring(skip);
        }
        return MarcHelper.buildSortKey(text);
    }

    /** @return whether this is an LCCN (010), ISBN (020) or ISSN (022) tag with a $a, sorted by the number's rules. */
    protected boolean isStandardNumberTag() {
        return (tagNumber == 10 || tagNumber == 20 || tagNumber == 22) && getSubfieldData('a') != null;
    }

    /** @return the number of leading characters to skip when sorting (the title tags' indicator). */
    protected int nonFilingCharacters() {
        char ind;
        if (tagNumber == 130 || tagNumber == 630 || tagNumber == 730 || tagNumber == 740) {
            ind = firstIndicator;
        } else if (tagNumber == 240 || tagNumber == 242 || tagNumber == 243 || tagNumber == 245 || tagNumber == 440 || tagNumber == 830) {
            ind = secondIndicator;
        } else {
            return 0;
        }
        return Character.isDigit(ind) ? ind - '0' : 0;
    }

    static String join(List<Subfield> subs) {
        StringBuilder b = new StringBuilder();
        for (Subfield s : subs) {
            String d = s.getData().trim();
            if (d.length() == 0) {
                continue;
            }
            if (b.length() > 0) {
                b.append(' ');
            }
            b.append(d);
        }
        return b.toString();
    }

    @Override
    public String getExportData() {
        StringBuilder b = new StringBuilder();
        b.append(firstIndicator).append(secondIndicator);
        for (Subfield s : subfields) {
            b.append(SUBFIELD_DELIMITER).append(s.getCode()).append(s.getData());
        }
        return b.toString();
    }

    /** Replaces indicators and subfields with those of other (same tag number). */
    public void updateTag(SubfieldTag other) {
        firstIndicator = other.firstIndicator;
        secondIndicator = other.secondIndicator;
        subfields = new ArrayList<Subfield>();
        for (Subfield s : other.subfields) {
            subfields.add(s.clone());
        }
    }

    /** @return the codes of the subfields that take no punctuation (such as a URI); none by default. */
    public String getUnpunctuatedSubfieldCodes() {
        return "";
    }

    /** @return the codes of the subfields that give no keywords (none by default). */
    protected String getNonKeywordSubfieldCodes() {
        return "";
    }

    /** @return the keyword form of each subfield's data (but those of {@link #getNonKeywordSubfieldCodes()}), joined by blanks. */
    public String getKeywords() {
        return getKeywords(true);
    }

    /**
     * @param withSubjectSource false to leave out a local subject's source ($2) and site ($5)
     * @return the keyword form of each subfield's data (but those of {@link #getNonKeywordSubfieldCodes()}),
     *         joined by blanks; a title's leading article is a word of its own
     */
    public String getKeywords(boolean withSubjectSource) {
        StringBuilder b = new StringBuilder();
        String skip = getNonKeywordSubfieldCodes();
        if (!withSubjectSource && tagNumber >= 690 && tagNumber <= 699) {
            skip = skip + "25";
        }
        Subfield first = getSubfield('a');
        for (Subfield s : subfields) {
            if (skip.indexOf(s.getCode()) >= 0) {
                continue;
            }
            String data = s.getData();
            int article = s == first ? nonFilingCharacters() : 0;
            if (tagNumber == 245 && article > 0 && article < data.length()) {
                data = data.substring(0, article) + " " + data.substring(article);
            }
            String k = MarcHelper.buildKeyForStemming(data).trim();
            if (k.length() > 0) {
                if (b.length() > 0) {
                    b.append(' ');
                }
                b.append(k);
            }
        }
        return b.toString();
    }

    /** @return the keyword form of the data of the subfields with the code, joined by blanks. */
    public String getKeywordsFromSubfield(char code) {
        StringBuilder b = new StringBuilder();
        for (Subfield s : getSubfields(code)) {
            String k = MarcHelper.buildKeyForStemming(s.getData()).trim();
            if (k.length() > 0) {
                b.append(b.length() > 0 ? " " : "").append(k);
            }
        }
        return b.toString();
    }

    /** @return the punctuation rules of the tag, applied in order by {@link #punctuateMe()}; none by default. */
    protected SubfieldPunctuator[] getPunctuators() {
        return new SubfieldPunctuator[0];
    }

    /** Trims the subfields and drops the empty ones, then applies the tag's ISBD punctuation rules. */
    public void punctuateMe() {
        for (int i = subfields.size() - 1; i >= 0; i--) {
            Subfield s = subfields.get(i);
            if (s.getData() == null || s.getData().trim().length() == 0) {
                subfields.remove(i);
            } else {
                s.setData(s.getData().trim());
            }
        }
        for (SubfieldPunctuator p : getPunctuators()) {
            p.punctuate(this);
        }
        if (tagNumber == 10) {
            // an LCCN is a number: it takes no punctuation
            for (Subfield s : subfields) {
                s.setData(s.getData().replaceAll("[^\\p{L}\\p{N}]+$", ""));
            }
        }
    }

    /** @return the tag as a line of text: number, indicators and each subfield as $code data. */
    public String asSubfieldDump() {
        StringBuilder b = new StringBuilder(getTagNumberString()).append(' ').append(firstIndicator).append(secondIndicator);
        for (Subfield s : subfields) {
            b.append(" $").append(s.getCode()).append(s.getData());
        }
        return b.toString();
    }

    /** Tags are equal when number, indicators and subfields (code and data, in order) are. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof SubfieldTag)) {
            return false;
        }
        SubfieldTag t = (SubfieldTag) o;
        return tagNumber == t.tagNumber && firstIndicator == t.firstIndicator && secondIndicator == t.secondIndicator
            && subfields.equals(t.subfields);
    }

    @Override
    public int hashCode() {
        return tagNumber * 31 + subfields.hashCode();
    }

    @Override
    public SubfieldTag clone() {
        SubfieldTag t = Marc.newSubfieldTag(getClass(), tagNumber, firstIndicator, secondIndicator);
        t.tagID = tagID;
        for (Subfield s : subfields) {
            t.subfields.add(s.clone());
        }
        return t;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("<tag number=\"").append(tagNumber).append("\" indicator1=\"").append(XMLData.escape(String.valueOf(firstIndicator)))
            .append("\" indicator2=\"").append(XMLData.escape(String.valueOf(secondIndicator))).append("\" tagID=\"").append(tagID).append("\">");
        for (Subfield s : subfields) {
            b.append(s);
        }
        b.append("</tag>");
        return b.toString();
    }
}
