package com.lanvalix.fsc.destiny.util.marc;

/** A variable field of a bibliographic record. */
public class BibSubfieldTag extends SubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** @return the site of a tag kept for one site only (its $5 "Destiny(&lt;site ID&gt;)"), or null. */
    public Long getSiteSpecificSiteID() {
        for (Subfield s : getSubfields('5')) {
            Long id = s.getSiteSpecificSiteID();
            if (id != null) {
                return id;
            }
        }
        return null;
    }
}
