package com.lanvalix.fsc.destiny.util.marc;

/** A variable field of a bibliographic record. */
public class BibSubfieldTag extends SubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** @return the site of a local (9XX) tag kept for one site only: its $5, or null. */
    public Long getSiteSpecificSiteID() {
        String s = getSubfieldData('5');
        if (s == null) {
            return null;
        }
        try {
            return Long.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
