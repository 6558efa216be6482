package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;

import com.lanvalix.fsc.common.StringHelper;

/** A variable field of a bibliographic record. */
public class BibSubfieldTag extends SubfieldTag {

    private static final long serialVersionUID = 1L;

    /**
     * The subfields that make a heading of a tag: the codes it indexes, those of them that may
     * repeat, and for a series added entry (800 to 811) the codes of its series title heading.
     */
    public static final class SubfieldCodeInfo {

        private final int tagNumber;
        private final String indexedCodes;
        private final String repeatableCodes;
        private final String seriesCodes;
        private final String seriesRepeatableCodes;

        SubfieldCodeInfo(int tagNumber, String indexedCodes, String repeatableCodes, String seriesCodes, String seriesRepeatableCodes) {
            this.tagNumber = tagNumber;
            this.indexedCodes = indexedCodes;
            this.repeatableCodes = repeatableCodes;
            this.seriesCodes = seriesCodes;
            this.seriesRepeatableCodes = seriesRepeatableCodes;
        }

        public int getTagNumber() {
            return tagNumber;
        }

        public String getIndexedCodes() {
            return indexedCodes;
        }

        public String getRepeatableCodes() {
            return repeatableCodes;
        }
    }

    private static final String SUBJECT = "avxyz";
    private static final String SUBJECT_REPEATS = "vxyz";
    private static final String SERIES_TITLE = "tklnp";
    private static final String SERIES_TITLE_REPEATS = "knp";

    private static final SubfieldCodeInfo[] SUBFIELD_CODE_INFO = {
        info(130, "adklmnps", "dkmnp"), info(222, "ab", ""), info(240, "adklmnps", "dkmnp"), info(245, "abnp", "np"),
        info(246, "abnp", "np"), info(247, "abnp", "np"), info(730, "adklmnps", "dkmnp"), info(740, "anp", "np"),
        info(41, "a", "a"), info(534, "abcefklmnptxz", "fknxz"),
        info(100, "abcdjq", "cj"), info(110, "abcdn", "bdn"), info(111, "acden", "en"),
        info(700, "abcdjq", "cj"), info(710, "abcdn", "bdn"), info(711, "acden", "en"),
        info(600, "abcdejklmnpqtvxyz", "cejkmnpvxyz"), info(610, "abcdklmnptvxyz", "bdkmnpvxyz"),
        info(611, "acdeklnptvxyz", "eknpvxyz"), info(630, "adklmnpsvxyz", "dkmnpvxyz"),
        info(648, SUBJECT, SUBJECT_REPEATS), info(650, SUBJECT, SUBJECT_REPEATS), info(651, SUBJECT, SUBJECT_REPEATS),
        info(655, SUBJECT, SUBJECT_REPEATS), info(657, SUBJECT, SUBJECT_REPEATS), info(658, "ab", "b"),
        info(690, SUBJECT, SUBJECT_REPEATS), info(691, SUBJECT, SUBJECT_REPEATS), info(692, SUBJECT, SUBJECT_REPEATS),
        info(693, SUBJECT, SUBJECT_REPEATS), info(694, SUBJECT, SUBJECT_REPEATS), info(695, SUBJECT, SUBJECT_REPEATS),
        info(696, SUBJECT, SUBJECT_REPEATS), info(697, SUBJECT, SUBJECT_REPEATS), info(698, SUBJECT, SUBJECT_REPEATS),
        info(699, SUBJECT, SUBJECT_REPEATS),
        info(400, "abcdklnpt", "cknp"), info(410, "abcdklnpt", "bdknp"), info(411, "acdklnpt", "knp"), info(440, "anp", "np"),
        info(490, "a", "a"),
        new SubfieldCodeInfo(800, "abcdjklmnpqt", "cjkmnp", SERIES_TITLE, SERIES_TITLE_REPEATS),
        new SubfieldCodeInfo(810, "abcdklnpt", "bdknp", SERIES_TITLE, SERIES_TITLE_REPEATS),
        new SubfieldCodeInfo(811, "acdeklnpt", "eknp", SERIES_TITLE, SERIES_TITLE_REPEATS),
        info(830, "adklnp", "dknp")};

    private static SubfieldCodeInfo info(int tagNumber, String indexedCodes, String repeatableCodes) {
        return new SubfieldCodeInfo(tagNumber, indexedCodes, repeatableCodes, null, null);
    }

    /** @return the heading subfields of the tags that make headings. */
    public static SubfieldCodeInfo[] getSubfieldCodeInfo() {
        return SUBFIELD_CODE_INFO;
    }

    private SubfieldCodeInfo codeInfo() {
        for (SubfieldCodeInfo i : SUBFIELD_CODE_INFO) {
            if (i.tagNumber == tagNumber) {
                return i;
            }
        }
        return null;
    }

    @Override
    public String getIndexedSubfieldCodes() {
        SubfieldCodeInfo i = codeInfo();
        return i == null ? super.getIndexedSubfieldCodes() : i.indexedCodes;
    }

    /** @return the heading subfield codes that may repeat, null when the tag makes no heading. */
    public String getRepeatableSubfieldCodes() {
        SubfieldCodeInfo i = codeInfo();
        return i == null ? null : i.repeatableCodes;
    }

    /**
     * @return the headings of the tag: its indexed subfields (a code that may not repeat only its
     *         first time), a subject's subdivisions after " --"; a series added entry with a title
     *         ($t) also gives the heading of its series title
     */
    @Override
    public List<String> getHeadingDisplayable() {
        SubfieldCodeInfo i = codeInfo();
        if (i == null) {
            return super.getHeadingDisplayable();
        }
        List<String> l = new ArrayList<String>();
        addHeading(l, i.indexedCodes, i.repeatableCodes, null);
        if (i.seriesCodes != null && getSubfield('t') != null) {
            addHeading(l, i.seriesCodes, i.seriesRepeatableCodes, getSubfield('t'));
        }
        return l;
    }

    /** Adds the heading of the subfields with the codes, the lead subfield (if any) first. */
    private void addHeading(List<String> l, String codes, String repeatable, Subfield lead) {
        boolean subject = tagNumber >= 600 && tagNumber <= 699;
        StringBuilder b = new StringBuilder();
        StringBuilder seen = new StringBuilder();
        List<Subfield> ordered = new ArrayList<Subfield>(subfields);
        if (lead != null) {
            ordered.remove(lead);
            ordered.add(0, lead);
        }
        for (Subfield s : ordered) {
            char c = s.getCode();
            String d = s.getData().trim();
            if (codes.indexOf(c) < 0 || d.length() == 0 || (seen.indexOf(String.valueOf(c)) >= 0 && repeatable.indexOf(c) < 0)) {
                continue;
            }
            seen.append(c);
            if (b.length() > 0) {
                b.append(subject && "vxyz".indexOf(c) >= 0 ? " -- " : " ");
            }
            b.append(d);
        }
        String text = MarcHelper.removeTrailingPunctuation(b.toString());
        if (text.length() > 0) {
            l.add(text);
        }
    }

    /** Sets the first subfield with the subfield's code to its data, or adds the subfield. */
    public void addOrReplaceSubfield(Subfield sub) {
        Subfield held = getSubfield(sub.getCode());
        if (held == null) {
            addSubfield(sub);
        } else {
            held.setData(sub.getData());
        }
    }

    /**
     * @param sortable the sort form (upper case, numbers zero-padded) rather than the display form
     * @param withTagID append the tagID (a sort form that keeps each tag apart)
     * @return a local subject: the first $a, then the other subfields in order (control subfields
     *         left out), joined by " -- " for display
     */
    public String buildLocalSubject(boolean sortable, boolean withTagID) {
        List<String> parts = new ArrayList<String>();
        Subfield a = getSubfield('a');
        if (a != null) {
            parts.add(a.getData().trim());
        }
        for (Subfield s : subfields) {
            if (s != a && !Character.isDigit(s.getCode()) && s.getData().trim().length() > 0) {
                parts.add(s.getData().trim());
            }
        }
        StringBuilder b = new StringBuilder();
        for (String p : parts) {
            if (b.length() > 0) {
                b.append(sortable ? " " : " -- ");
            }
            b.append(p);
        }
        String text = sortable ? StringHelper.makeSortKey(b.toString(), 9999) : b.toString();
        return withTagID ? text + tagID : text;
    }

    /** @return whether this is a local subject (690 to 699) with a $a, which a $5 may keep for one site. */
    private boolean isLocalSubject() {
        return tagNumber >= 690 && tagNumber <= 699 && getSubfield('a') != null;
    }

    /** @return the short name of the site a local subject is kept for ($5 "DestinyShortSiteName(...)"), or null. */
    public String getSiteSpecificSiteShortName() {
        if (!isLocalSubject()) {
            return null;
        }
        for (Subfield s : getSubfields('5')) {
            String name = s.getSiteSpecificSiteShortName();
            if (name != null) {
                return name;
            }
        }
        return null;
    }

    public BibSubfieldTag(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** A tag with the tagID and subfields; type is the tag's type, which its number decides. */
    public BibSubfieldTag(int tagNumber, int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        this(tagNumber, firstIndicator, secondIndicator);
        this.tagID = tagID;
        addSubfields(subfields);
    }

    /** @return a new tag of the number's class (e.g. {@link BibSubfieldTag856}) with the tagID and subfields; type is the tag's type, which its number decides */
    public static BibSubfieldTag createBibSubfieldTag(int tagNumber, int tagID, int type, char ind1, char ind2, List<Subfield> subfields) {
        BibSubfieldTag t = (BibSubfieldTag) new BibMarc().createSubfieldTag(tagNumber, ind1, ind2, subfields);
        t.tagID = tagID;
        return t;
    }

    /** @return the site a local subject is kept for (its first $5 "Destiny(&lt;site ID&gt;)"), or null. */
    public Long getSiteSpecificSiteID() {
        if (!isLocalSubject()) {
            return null;
        }
        for (Subfield s : getSubfields('5')) {
            Long id = s.getSiteSpecificSiteID();
            if (id != null) {
                return id;
            }
        }
        return null;
    }
}
