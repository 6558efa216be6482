package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.ReplaceString1WithString2AtEndOfLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 100 Main Entry - Personal Name: $a name, $b numeration, $c titles, $d dates, $e relator, $j attribution qualifier, $q fuller form (in parentheses). */
public class BibSubfieldTag100 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The punctuation of a personal name: $b, $c, $d, $e, $j; a fuller form ($q) is enclosed apart. */
    static final SubfieldPunctuator[] NAME_RULES = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD,
        AddStringToPreviousSubfield.SUBFIELD_C_AND_COMMA_UNLESS_D_ENDING_HYPHEN_AND_CURRENT_OBJECTIONS_C_WRAPPED_WITHIN_PARENS,
        AddStringToPreviousSubfield.SUBFIELD_D_AND_COMMA,
        AddStringToPreviousSubfield.SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN};

    /** The closing period of a name heading; a closing parenthesis takes none. */
    static final SubfieldPunctuator[] CLOSING_RULES = {
        AddStringToLastSubfield.PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT,
        ReplaceString1WithString2AtEndOfLastSubfield.CLOSE_PAREN_PERIOD_WITH_CLOSE_PAREN};

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS =
        SubfieldPunctuator.rules(new SubfieldPunctuator[] {EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA}, NAME_RULES, CLOSING_RULES);

    public BibSubfieldTag100(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag100(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(100, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
