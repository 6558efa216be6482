package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

/** A variable field of a bibliographic record. */
public class BibSubfieldTag extends SubfieldTag {

    private static final long serialVersionUID = 1L;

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
