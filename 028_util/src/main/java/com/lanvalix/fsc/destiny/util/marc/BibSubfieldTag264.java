package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 264 Production, Publication, Distribution, Manufacture, and Copyright Notice (RDA): $a place, $b name, $c date; second indicator 4 is a copyright date, which takes no closing period. */
public class BibSubfieldTag264 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(BibSubfieldTag260.IMPRINT_RULES, new SubfieldPunctuator[] {
        AddStringToLastSubfield.PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA});

    public BibSubfieldTag264(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag264(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(264, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
