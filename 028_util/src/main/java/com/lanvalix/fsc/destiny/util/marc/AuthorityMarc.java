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

    @Override
    protected SubfieldTag makeSubfieldTag(int tagNumber, char ind1, char ind2) {
        return new AuthoritySubfieldTag(tagNumber, ind1, ind2);
    }

    @Override
    protected boolean hasRequiredTitle() {
        return getAuthorizedTag() != null;
    }

    /** @return the authorized heading (the first 1XX), or null. */
    public AuthoritySubfieldTag getAuthorizedTag() {
        for (Tag t : tags) {
            if (t.getTagNumber() >= 100 && t.getTagNumber() < 200 && t instanceof AuthoritySubfieldTag) {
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
        FixedTag f008 = (FixedTag) getTag(8);
        return f008 != null && f008.getPositions(pos, pos).charAt(0) == 'a';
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
     * @return the tracings (4XX, 5XX) for the use: every tracing for subjects, the name and
     *         uniform-title tracings (X00, X10, X11, X30) for main entries and series; none when the
     *         008 does not allow the use.
     */
    public List<AuthoritySubfieldTag> getTracingTags(int use) {
        List<AuthoritySubfieldTag> l = new ArrayList<AuthoritySubfieldTag>();
        boolean allowed = use == TRACING_MAIN_ENTRY ? isMainEntryCrossReference()
            : use == TRACING_SUBJECT ? isSubjectEntryCrossReference()
            : use == TRACING_SERIES && isSeriesEntryCrossReference();
        if (!allowed) {
            return l;
        }
        for (Tag t : tags) {
            int n = t.getTagNumber();
            if (n < 400 || n >= 600 || !(t instanceof AuthoritySubfieldTag)) {
                continue;
            }
            int kind = n % 100;
            if (use == TRACING_SUBJECT || kind == 0 || kind == 10 || kind == 11 || kind == 30) {
                l.add((AuthoritySubfieldTag) t);
            }
        }
        return l;
    }
}
