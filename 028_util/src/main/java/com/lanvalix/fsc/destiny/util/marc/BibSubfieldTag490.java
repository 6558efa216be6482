package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 490 Series Statement: $a series, $l call number (in parentheses), $v volume (after " ;"), $x ISSN (after ","). */
public class BibSubfieldTag490 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    static final SubfieldPunctuator[] PUNCTUATORS = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_V,
        RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD,
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_L_AND_PARENS,
        AddStringToPreviousSubfield.SUBFIELD_V_AND_SPACE_AND_SEMICOLON,
        AddStringToPreviousSubfield.SUBFIELD_X_AND_COMMA};

    public BibSubfieldTag490(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag490(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(490, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $3 (materials specified) gives no keywords. */
    @Override
    protected String getNonKeywordSubfieldCodes() {
        return "3";
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
