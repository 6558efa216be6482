package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

/** 810 Series Added Entry - Corporate Name: the name as in 110, the series title ($t) and its volume ($v). */
public class BibSubfieldTag810 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag810(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag810(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(810, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $w, $x and $3 give no keywords. */
    @Override
    protected String getNonKeywordSubfieldCodes() {
        return "wx3";
    }
}
