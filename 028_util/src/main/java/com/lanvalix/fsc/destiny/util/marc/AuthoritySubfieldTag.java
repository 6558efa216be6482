package com.lanvalix.fsc.destiny.util.marc;

/** A variable field of an authority record: the authorized heading (1XX) or a tracing (4XX see-from, 5XX see-also). */
public class AuthoritySubfieldTag extends SubfieldTag {

    private static final long serialVersionUID = 1L;

    public AuthoritySubfieldTag(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** @return the tracing's control subfield $w (special relationship), or null. */
    public String getSpecialRelationship() {
        return getSubfieldData('w');
    }
}
