package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.ReplaceString1WithString2AtEndOfLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 246 Varying Form of Title: $i display text, $a title, $b remainder, $f date, $g miscellaneous (in parentheses), $h medium (in square brackets), $n number and $p name of part. */
public class BibSubfieldTag246 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_I,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET,
        RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET,
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD,
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I,
        AddStringToPreviousSubfield.SUBFIELD_B_AND_SPACE_COLON,
        AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET,
        AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET,
        AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N,
        AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N,
        ReplaceString1WithString2AtEndOfLastSubfield.CLOSE_SQUARE_BRACKET_PERIOD_WITH_CLOSE_SQUARE_BRACKET,
        ReplaceString1WithString2AtEndOfLastSubfield.CLOSE_PAREN_PERIOD_WITH_CLOSE_PAREN};

    public BibSubfieldTag246(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag246(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(246, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
