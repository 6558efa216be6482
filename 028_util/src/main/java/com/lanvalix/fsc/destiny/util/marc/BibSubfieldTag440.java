package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 440 Series Statement/Added Entry - Title (obsolete): punctuated as a 490, with the number of a part ($n) after "." and its name ($p) after "," (after "." with no number) */
public class BibSubfieldTag440 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(BibSubfieldTag490.PUNCTUATORS,
        new SubfieldPunctuator[] {
            AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
            AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N, AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N});

    public BibSubfieldTag440(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag440(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(440, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
