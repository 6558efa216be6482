package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;

/** 245 Title Statement: $a title, $b remainder, $c statement of responsibility, $f $g dates, $h medium (in square brackets), $k form, $n number and $p name of part. */
public class BibSubfieldTag245 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** A mark that already ends the preceding element (parallel title, further title). */
    private static final ISubfieldObjector[] ENDING_WITH_MARK = {new DoesSubfieldMatch("(=|;|:|/)$")};

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET,
        RemoveTrailingPunctuationFromLastSubfield.UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON,
        new AddStringToPreviousSubfield('b', " :", " .,", ENDING_WITH_MARK, null),
        new AddStringToPreviousSubfield('c', " /", " .,", ENDING_WITH_MARK, null),
        new AddStringToPreviousSubfield('n', ".", " ", new ISubfieldObjector[] {new DoesSubfieldMatch("[.?!]$")}, null),
        AddStringToPreviousSubfield.SUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N,
        AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N,
        AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD,
        AddStringToLastSubfield.PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT};

    public BibSubfieldTag245(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag245(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(245, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
