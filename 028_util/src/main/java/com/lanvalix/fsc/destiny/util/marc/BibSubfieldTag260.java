package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 260 Publication, Distribution, etc. (Imprint): $a place, $b publisher, $c date; $e $f $g manufacture. */
public class BibSubfieldTag260 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The punctuation of place ($a, after " ;"), name ($b, after " :") and date ($c, after ","); an initial keeps its period. */
    static final SubfieldPunctuator[] IMPRINT_RULES = {
        AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD};

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(IMPRINT_RULES, new SubfieldPunctuator[] {
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F,
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA});

    public BibSubfieldTag260(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag260(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(260, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
