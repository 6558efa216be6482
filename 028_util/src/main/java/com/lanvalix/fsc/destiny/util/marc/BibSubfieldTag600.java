package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 600 Subject Added Entry - Personal Name: the name as in 100, the title of a work ($t), and subdivisions ($v form, $x general, $y chronological, $z geographic) after " --" when displayed. */
public class BibSubfieldTag600 extends BibSubfieldTagSubjectHeadings {

    private static final long serialVersionUID = 1L;

    /** The subdivisions ($v $x $y $z) are shown after " --", so the subfield before each loses its closing mark. */
    private static final SubfieldPunctuator[] SUBDIVISION_RULES = {
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD,
        RemoveTrailingPunctuationFromPreviousSubfield.SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD};

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(SUBDIVISION_RULES,
        new SubfieldPunctuator[] {EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD}, BibSubfieldTag100.NAME_RULES, new SubfieldPunctuator[] {AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN},
        BibSubfieldTag100.CLOSING_RULES);

    public BibSubfieldTag600(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag600(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(600, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
