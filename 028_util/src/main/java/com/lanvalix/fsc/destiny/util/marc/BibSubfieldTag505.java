package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToCurrentSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.ReplaceString1WithString2AtEndOfLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 505 Formatted Contents Note: $a contents, $g miscellaneous, $r responsibility (after " /"), $t title (entries separated by " --"); first indicator 1 is incomplete contents, which ends open. */
public class BibSubfieldTag505 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = {
        RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO,
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G,
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN,
        AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T,
        AddStringToPreviousSubfield.SUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T,
        AddStringToPreviousSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T,
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN,
        AddStringToCurrentSubfield.SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_CODE_T,
        AddStringToLastSubfield.PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.PERIOD_DBLQUOTE_PERIOD_WITH_PERIOD_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.QUESTION_MARK_DBLQUOTE_PERIOD_WITH_QUESTION_MARK_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.EXCLAMATION_POINT_DBLQUOTE_PERIOD_WITH_EXCLAMATION_POINT_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.HYPHEN_DBLQUOTE_PERIOD_WITH_HYPHEN_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE,
        ReplaceString1WithString2AtEndOfLastSubfield.SPACE_HYPHEN_HYPHEN_WITH_EMPTY_STRING_UNLESS_IND1_IS_NOT_ONE};

    public BibSubfieldTag505(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag505(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(505, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $u (a URI) takes no punctuation. */
    @Override
    public String getUnpunctuatedSubfieldCodes() {
        return "u";
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
