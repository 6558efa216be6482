package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

/** 811 Series Added Entry - Meeting Name: the name as in 111, the series title ($t) and its volume ($v). */
public class BibSubfieldTag811 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag811(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag811(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(811, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $x and $3 give no keywords. */
    @Override
    protected String getNonKeywordSubfieldCodes() {
        return "x3";
    }
}
