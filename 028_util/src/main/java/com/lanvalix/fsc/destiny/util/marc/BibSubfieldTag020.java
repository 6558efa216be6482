package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.commons.marc.stdnum.ISBN;

/** 020 International Standard Book Number: $a the ISBN (with qualifiers such as "(pbk.)"), $z a cancelled one. */
public class BibSubfieldTag020 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    public BibSubfieldTag020(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    /** @return the $a ISBN as a 13-digit sort key, or null when $a holds no valid ISBN. */
    public String getSortableExtended() {
        ISBN isbn = MarcHelper.parseISBN(getSubfieldData('a'));
        return isbn == null ? null : isbn.getSortableExtended();
    }
}
