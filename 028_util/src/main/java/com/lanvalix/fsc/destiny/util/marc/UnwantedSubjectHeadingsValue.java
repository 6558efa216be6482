package com.lanvalix.fsc.destiny.util.marc;

import java.io.Serializable;

/**
 * Which subject heading thesauri a district leaves out of its records (ConfigDistrict's
 * IgnoreSubjectHeadings* columns): Sears, Library of Congress, LC children's (LCAC), Canadian,
 * local and other headings.
 */
public class UnwantedSubjectHeadingsValue implements Serializable {
    private static final long serialVersionUID = 1L;

    public boolean sears;
    public boolean lc;
    public boolean lcac;
    public boolean canadian;
    public boolean local;
    public boolean other;

    /** Keeps every heading. */
    public UnwantedSubjectHeadingsValue() {
    }

    /** A null flag keeps that thesaurus's headings, as false does. */
    public UnwantedSubjectHeadingsValue(Boolean sears, Boolean lc, Boolean lcac, Boolean canadian, Boolean local,
                                        Boolean other) {
        this.sears = Boolean.TRUE.equals(sears);
        this.lc = Boolean.TRUE.equals(lc);
        this.lcac = Boolean.TRUE.equals(lcac);
        this.canadian = Boolean.TRUE.equals(canadian);
        this.local = Boolean.TRUE.equals(local);
        this.other = Boolean.TRUE.equals(other);
    }
}
