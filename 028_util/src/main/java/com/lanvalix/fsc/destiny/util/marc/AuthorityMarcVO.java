package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An authority record as the authority editor edits it: the authorized heading, the tracings of
 * the same kind of heading, and whether the heading may be used as an author (main or added
 * entry), a subject or a series (008/14-16). Tags it does not show (the 008's other positions,
 * tracings of other kinds, other tags) are kept when it is merged back into the record.
 */
public class AuthorityMarcVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private final int kind;
    private AuthorityMarcLineItem authorizedTag;
    private final ArrayList<AuthorityMarcLineItem> tracingTags = new ArrayList<AuthorityMarcLineItem>();
    private boolean author;
    private boolean subject;
    private boolean series;

    public AuthorityMarcVO(AuthorityMarc marc) {
        AuthoritySubfieldTag heading = marc.getAuthorizedTag();
        kind = heading == null ? 0 : heading.getTagNumber() % 100;
        if (heading != null) {
            authorizedTag = new AuthorityMarcLineItem(heading);
        }
        for (AuthoritySubfieldTag t : marc.getAllTracingTags()) {
            if (t.getTagNumber() % 100 == kind) {
                tracingTags.add(new AuthorityMarcLineItem(t));
            }
        }
        author = marc.isMainEntryCrossReference();
        subject = marc.isSubjectEntryCrossReference();
        series = marc.isSeriesEntryCrossReference();
    }

    public AuthorityMarcLineItem getAuthorizedTag() {
        return authorizedTag;
    }

    /** @return the tracings, which callers edit in place (remove one to delete its tag). */
    public ArrayList<AuthorityMarcLineItem> getTracingTags() {
        return tracingTags;
    }

    /** Adds a tracing at the end; one of no kind yet gets the record's. */
    public void addTracingTag(AuthorityMarcLineItem item) {
        item.setKind(kind);
        tracingTags.add(item);
    }

    /** Puts an empty "see from" tracing of the record's kind first. */
    public void addNewTracingTag() {
        AuthorityMarcLineItem item = new AuthorityMarcLineItem();
        item.setType(AuthorityMarcLineItem.TYPE_SEE);
        item.setKind(kind);
        tracingTags.add(0, item);
    }

    public boolean isAuthor() {
        return author;
    }

    public void setAuthor(boolean author) {
        this.author = author;
    }

    public boolean isSubject() {
        return subject;
    }

    public void setSubject(boolean subject) {
        this.subject = subject;
    }

    public boolean isSeries() {
        return series;
    }

    public void setSeries(boolean series) {
        this.series = series;
    }

    private List<AuthorityMarcLineItem> headings() {
        List<AuthorityMarcLineItem> l = new ArrayList<AuthorityMarcLineItem>();
        if (authorizedTag != null) {
            l.add(authorizedTag);
        }
        l.addAll(tracingTags);
        return l;
    }

    /**
     * @return a copy of the record with this VO's changes: the heading use in its 008, headings
     *         removed from the VO deleted, edited headings rewritten (a changed type moves a tracing
     *         between 4XX and 5XX), new ones added; unchanged tags stay as they were
     */
    public AuthorityMarc mergeWithAuthorityMarc(AuthorityMarc marc) {
        AuthorityMarc merged = new AuthorityMarc(marc.toString());
        merged.setHeadingUse(author, subject, series);
        List<AuthorityMarcLineItem> headings = headings();
        List<Tag> shown = new ArrayList<Tag>();
        if (merged.getAuthorizedTag() != null && merged.getAuthorizedTag().getTagNumber() % 100 == kind) {
            shown.add(merged.getAuthorizedTag());
        }
        for (AuthoritySubfieldTag t : merged.getAllTracingTags()) {
            if (t.getTagNumber() % 100 == kind) {
                shown.add(t);
            }
        }
        for (Tag t : shown) {
            boolean kept = false;
            for (AuthorityMarcLineItem h : headings) {
                kept |= h.getTagID() != null && h.getTagID().intValue() == t.getTagID();
            }
            if (!kept) {
                merged.deleteTag(t);
            }
        }
        for (AuthorityMarcLineItem h : headings) {
            Tag old = h.getTagID() == null ? null : merged.getTagByID(h.getTagID().intValue());
            if (old == null) {
                merged.addTag(h.toSubfieldTag(h.getTagNumber()));
            } else if (!h.equals(old)) {
                merged.updateTag(old.getTagID(), h.toSubfieldTag(h.getTagNumber()));
            }
        }
        return merged;
    }

    /** @return a new record of this VO alone: an 008 of its template with its heading use, then its headings. */
    public AuthorityMarc toMarc() {
        AuthorityMarc marc = new AuthorityMarc();
        marc.add008Tag(AuthorityMarc.templateOfKind(kind));
        marc.setHeadingUse(author, subject, series);
        for (AuthorityMarcLineItem h : headings()) {
            AuthoritySubfieldTag t = h.toSubfieldTag(h.getTagNumber());
            t.tagID = 0;
            marc.addTag(t);
        }
        return marc;
    }
}
