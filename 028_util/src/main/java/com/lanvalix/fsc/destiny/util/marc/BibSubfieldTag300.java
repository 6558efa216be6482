package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 300 Physical Description: $a extent, $b other physical details (after " :"), $c dimensions (after " ;"), $e accompanying material (after " +"). */
public class BibSubfieldTag300 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_E_AND_PLUS_SIGN,
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON,
        AddStringToPreviousSubfield.SUBFIELD_C_AND_SPACE_SEMICOLON,
        AddStringToPreviousSubfield.SUBFIELD_E_AND_SPACE_PLUS_SIGN,
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN};

    public BibSubfieldTag300(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag300(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(300, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
