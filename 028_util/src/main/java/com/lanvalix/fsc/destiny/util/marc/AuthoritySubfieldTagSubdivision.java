package com.lanvalix.fsc.destiny.util.marc;

/**
 * A subdivision heading of an authority record (180 general, 181 geographic, 182 chronological,
 * 185 form subdivision, and their tracings): its heading is the subdivisions $v $x $y $z alone.
 */
public class AuthoritySubfieldTagSubdivision extends AuthoritySubfieldTag {

    private static final long serialVersionUID = 1L;

    public AuthoritySubfieldTagSubdivision(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** @return the sort key of the subdivisions; null when the tag holds none ($a is not indexed). */
    @Override
    public String getSortable() {
        return buildSortable("vxyz", "");
    }
}
