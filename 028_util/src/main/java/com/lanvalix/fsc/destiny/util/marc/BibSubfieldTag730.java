package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 730 Added Entry - Uniform Title: $a title, $d date of signing (in parentheses), $f date, $g miscellaneous, $h medium, $k form, $l language, $m medium of performance, $n number and $p name of part, $o arranged, $r key, $s version. */
public class BibSubfieldTag730 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The punctuation of a uniform title and its parts. */
    static final SubfieldPunctuator[] UNIFORM_TITLE_RULES = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_D,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_G,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_M,
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA,
        AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_O_AND_SEMICOLON,
        AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N,
        AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA,
        AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT};

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(UNIFORM_TITLE_RULES, new SubfieldPunctuator[] {
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET});

    public BibSubfieldTag730(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag730(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(730, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
