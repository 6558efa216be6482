package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

/** 534 Original Version Note: $p introductory phrase, $a main entry, $t title, $b edition, $c publication, $e physical description, $f series, $k key title, $l location, $m material details, $n note, $o other identifier, $x ISSN, $z ISBN. */
public class BibSubfieldTag534 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag534(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag534(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(534, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $o (other resource identifier) gives no keywords. */
    @Override
    protected String getNonKeywordSubfieldCodes() {
        return "o";
    }
}
