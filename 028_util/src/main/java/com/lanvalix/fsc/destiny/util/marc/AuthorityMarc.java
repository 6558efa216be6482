package com.lanvalix.fsc.destiny.util.marc;

import java.util.ArrayList;
import java.util.List;

/**
 * An authority MARC record. Its authorized heading is the 1XX; 008/14, /15 and /16 say whether the
 * heading may be used as a main or added entry, a subject, or a series; the tracings (4XX, 5XX) are
 * the headings that lead to it.
 */
public class AuthorityMarc extends Marc {

    private static final long serialVersionUID = 1L;

    /** getTracingTags(): name and title headings (main and added entries). */
    public static final int TRACING_MAIN_ENTRY = 2;
    /** getTracingTags(): subject headings. */
    public static final int TRACING_SUBJECT = 3;
    /** getTracingTags(): series headings. */
    public static final int TRACING_SERIES = 4;

    public AuthorityMarc() {
        super();
    }

    /** Parses the stored XML form. */
    public AuthorityMarc(String xml) {
        super(xml);
    }

    @Override
    protected String defaultLeader() {
        return "     nz  a22     n  4500";
    }

    /** The authorized headings (1XX) of names, titles and subjects, and (last) of subdivisions. */
    private static final int[] AUTHORIZED_TAGS = {100, 110, 111, 130, 148, 150, 151, 155, 180, 181, 182, 185};
    private static final int HEADING_TAG_COUNT = 8;
    /** The kinds (last two digits) of the headings a tracing may have. */
    private static final int[] TRACING_KINDS = {0, 10, 11, 30, 48, 50, 51, 55};
    /** The tags outside 001-010 and 1XX that an authority record holds once. */
    private static final int[] NONREPEATABLE_TAGS = {40, 42, 43, 45, 66, 73, 788};

    @Override
    protected SubfieldTag makeSubfieldTag(int tagNumber, char ind1, char ind2) {
        int kind = tagNumber % 100;
        int block = tagNumber / 100;
        if (block == 1 || block == 4 || block == 5) {
            if (kind == 0) {
                return new AuthoritySubfieldTagPersonalName(tagNumber, ind1, ind2);
            }
            if (kind == 80 || kind == 81 || kind == 82 || kind == 85) {
                return new AuthoritySubfieldTagSubdivision(tagNumber, ind1, ind2);
            }
        }
        return new AuthoritySubfieldTag(tagNumber, ind1, ind2);
    }

    private static boolean contains(int[] list, int n, int count) {
        for (int i = 0; i < count; i++) {
            if (list[i] == n) {
                return true;
            }
        }
        return false;
    }

    /** @return whether a record may hold the tag more than once: not the control fields and 010, a 1XX, 040, 042, 043, 045, 066, 073, 788. */
    public static boolean isTagRepeatable(int tagNumber) {
        return tagNumber > 10 && tagNumber / 100 != 1 && !contains(NONREPEATABLE_TAGS, tagNumber, NONREPEATABLE_TAGS.length);
    }

    /** @return an independent copy (tags and tagIDs alike). */
    public AuthorityMarc copyAuthorityMarc() {
        return new AuthorityMarc(toString());
    }

    /** An authority record is read without a heading too; {@link #validate(List)} tells of it. */
    @Override
    protected boolean hasRequiredTitle() {
        return true;
    }

    /** Leader/06 of an authority record: 'z', authority data. */
    @Override
    public char getExpectedLeader6Char() {
        return 'z';
    }

    @Override
    protected boolean isRecordTypeAccepted(char typeOfRecord) {
        return typeOfRecord == getExpectedLeader6Char();
    }

    /** @return the authorized heading (the first 1XX of a name, title, subject or subdivision), or null. */
    public AuthoritySubfieldTag getAuthorizedTag() {
        return authorizedTag(AUTHORIZED_TAGS.length);
    }

    /** @return the authorized heading that bib headings are made from (a subdivision is none), or null. */
    public AuthoritySubfieldTag getAuthorizedTagForHeadings() {
        return authorizedTag(HEADING_TAG_COUNT);
    }

    private AuthoritySubfieldTag authorizedTag(int count) {
        for (Tag t : tags) {
            if (contains(AUTHORIZED_TAGS, t.getTagNumber(), count) && t instanceof AuthoritySubfieldTag) {
                return (AuthoritySubfieldTag) t;
            }
        }
        return null;
    }

    /**
     * Sets the second indicator of each 130 (uniform title) to the number of characters that the
     * leading article of its $a takes, which filing skips ('0' when none).
     */
    public void fixLeadingArticles() {
        for (Tag t : getAllTags(130)) {
            if (t instanceof SubfieldTag) {
                SubfieldTag tag = (SubfieldTag) t;
                int skip = Math.min(MarcHelper.getArticleSize(tag.getSubfieldData('a')), 9);
                tag.setSecondIndicator(Character.forDigit(skip, 10));
            }
        }
        dirty = true;
    }

    /** The kinds of heading (last two digits of the 1XX) of the authority templates 0 to 7. */
    static final int[] TEMPLATE_KINDS = {0, 10, 11, 50, 51, 55, 48, 30};

    /** @return the template of the kind of heading: 0 personal name ... 7 uniform title; 0 for an unknown kind. */
    static int templateOfKind(int kind) {
        for (int i = 0; i < TEMPLATE_KINDS.length; i++) {
            if (TEMPLATE_KINDS[i] == kind) {
                return i;
            }
        }
        return 0;
    }

    /**
     * Puts an 008 for a new heading of the template in place of the record's 008 (or adds one):
     * entered today, an established heading under AACR2 and LC subject headings, fully established
     * and usable. Names (templates 0 personal, 1 corporate, 2 meeting) may be used as main or added
     * entries and as subjects; subjects (3 topical, 4 geographic, 5 genre/form, 6 chronological)
     * as subjects only; uniform titles (7) as series only, which then are monographic series.
     */
    public FixedTag add008Tag(int template) {
        boolean name = template <= 2;
        boolean series = template == 7;
        StringBuilder b = new StringBuilder(new java.text.SimpleDateFormat("yyMMdd").format(new java.util.Date()));
        b.append("nn ac").append('a');
        b.append(series ? 'a' : 'n').append('n');
        b.append(name ? 'a' : 'b').append(name || !series ? 'a' : 'b').append(series ? 'a' : 'b');
        b.append('n').append("          ").append(' ').append('a').append(' ').append('a');
        b.append(template == 0 ? 'a' : 'n').append('a').append("    ").append(' ').append('d');
        FixedTag tag = createFixedTag(8, b.toString());
        replaceTag(tag);
        return tag;
    }

    /** Writes 008/14-16: whether the heading may be used as a main or added entry, a subject, a series. */
    public void setHeadingUse(boolean author, boolean subject, boolean series) {
        FixedTag f008 = (FixedTag) getTag(8);
        if (f008 == null) {
            AuthoritySubfieldTag heading = getAuthorizedTag();
            f008 = add008Tag(templateOfKind(heading == null ? 0 : heading.getTagNumber() % 100));
        }
        f008.setPositions(14, (author ? "a" : "b") + (subject ? "a" : "b") + (series ? "a" : "b"));
    }

    /** @return every tracing (4XX, 5XX) in record order. */
    public List<AuthoritySubfieldTag> getAllTracingTags() {
        List<AuthoritySubfieldTag> l = new ArrayList<AuthoritySubfieldTag>();
        for (Tag t : tags) {
            if (t.getTagNumber() >= 400 && t.getTagNumber() < 600 && t instanceof AuthoritySubfieldTag) {
                l.add((AuthoritySubfieldTag) t);
            }
        }
        return l;
    }

    private boolean usage(int pos) {
        Tag f008 = getTag(8);
        return f008 instanceof FixedTag && ((FixedTag) f008).getPositions(pos, pos).charAt(0) == 'a';
    }

    /** 008/14 is 'a': the heading may be used as a main or added entry. */
    public boolean isMainEntryCrossReference() {
        return usage(14);
    }

    /** 008/15 is 'a': the heading may be used as a subject. */
    public boolean isSubjectEntryCrossReference() {
        return usage(15);
    }

    /** 008/16 is 'a': the heading may be used as a series. */
    public boolean isSeriesEntryCrossReference() {
        return usage(16);
    }

    /**
     * @return the tracings (4XX, 5XX of names, uniform titles and subjects) for the use
     *         ({@link #TRACING_MAIN_ENTRY}, {@link #TRACING_SUBJECT}, {@link #TRACING_SERIES}); none
     *         without an 008. A tracing whose $w/3 is 'a' (reference not displayed) is left out; one
     *         whose $w/1 restricts it (a name, b subject, c series, d name and subject, e name and
     *         series, f subject and series, g all) counts for those uses; else 008/14-16 decide.
     */
    public List<AuthoritySubfieldTag> getTracingTags(int use) {
        List<AuthoritySubfieldTag> l = new ArrayList<AuthoritySubfieldTag>();
        if (getTag(8) == null) {
            return l;
        }
        boolean allowed = use == TRACING_MAIN_ENTRY ? isMainEntryCrossReference()
            : use == TRACING_SUBJECT ? isSubjectEntryCrossReference()
            : use == TRACING_SERIES && isSeriesEntryCrossReference();
        String restrictions = use == TRACING_MAIN_ENTRY ? "adeg" : use == TRACING_SUBJECT ? "bdfg" : use == TRACING_SERIES ? "cefg" : "";
        for (Tag t : tags) {
            int n = t.getTagNumber();
            if ((n / 100 != 4 && n / 100 != 5) || !contains(TRACING_KINDS, n % 100, TRACING_KINDS.length)
                || !(t instanceof AuthoritySubfieldTag)) {
                continue;
            }
            String w = ((SubfieldTag) t).getSubfieldData('w');
            if (w != null && w.length() > 3 && w.charAt(3) == 'a') {
                continue;
            }
            char restriction = w != null && w.length() > 1 ? w.charAt(1) : 'n';
            boolean restricted = "abcdefg".indexOf(restriction) >= 0;
            if (restricted ? restrictions.indexOf(restriction) >= 0 : allowed) {
                l.add((AuthoritySubfieldTag) t);
            }
        }
        return l;
    }

    /**
     * Takes over the other record's tags that this one lacks: control fields, non-repeatable tags
     * and the authorized heading only when this record has none of the number; other tags unless
     * this record holds one of the number with the same sort key and $w.
     */
    public void merge(AuthorityMarc other) {
        dirty = true;
        for (Tag t : other.getAllTags()) {
            int n = t.getTagNumber();
            boolean add;
            if (!isTagRepeatable(n)) {
                add = getTag(n) == null;
            } else {
                add = true;
                for (Tag mine : getAllTags(n)) {
                    add &= !mergeKey(mine).equals(mergeKey(t));
                }
            }
            if (add) {
                Tag copy = t.clone();
                copy.tagID = 0;
                addTag(copy);
            }
        }
    }

    private static String mergeKey(Tag t) {
        String w = t instanceof SubfieldTag ? ((SubfieldTag) t).getSubfieldData('w') : null;
        return t.getSortable() + "|" + (w == null ? "" : w);
    }

    /**
     * Checks the record before it is saved, telling each problem in messages: a record without
     * exactly one authorized heading, or whose heading has no $a, is refused; what the import left
     * out is told; a record without an 008 gets one (usable for nothing), and a record usable for
     * nothing is told that no cross-references can be made of it.
     * @return whether the record may be saved
     */
    public boolean validate(List<String> messages) {
        List<AuthoritySubfieldTag> headings = new ArrayList<AuthoritySubfieldTag>();
        for (Tag t : tags) {
            if (contains(AUTHORIZED_TAGS, t.getTagNumber(), HEADING_TAG_COUNT) && t instanceof AuthoritySubfieldTag) {
                String sortable = t.getSortable();
                if (sortable != null && sortable.trim().length() > 0) {
                    headings.add((AuthoritySubfieldTag) t);
                }
            }
        }
        if (headings.size() != 1) {
            messages.add("Authority heading: Unknown");
            messages.add(headings.isEmpty() ? "Record contains no Main Entry" : "Record contains multiple main entries");
            return false;
        }
        AuthoritySubfieldTag heading = headings.get(0);
        String a = heading.getSubfieldData('a');
        if (a == null || a.trim().length() == 0) {
            messages.add("Tag " + heading.getTagNumberString() + " does not contain a primary entry (subfield a)");
            return false;
        }
        messages.addAll(getImportWarnings());
        if (getTag(8) == null) {
            StringBuilder b = new StringBuilder(com.lanvalix.fsc.common.StringHelper.get6DigitDate()).append('n');
            b.append("       ").append("bbb").append("           ").append(" 0 0 0     d");
            addTag(createFixedTag(8, b.toString()));
            messages.add("Record did not contain a 008 tag. 008 tag was created with default values");
        }
        if (!isMainEntryCrossReference() && !isSubjectEntryCrossReference() && !isSeriesEntryCrossReference()) {
            messages.add("No cross-references can be generated.");
        }
        return true;
    }
}
