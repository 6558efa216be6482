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
