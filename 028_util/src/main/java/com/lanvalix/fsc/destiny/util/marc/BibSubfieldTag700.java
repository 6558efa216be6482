package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 700 Added Entry - Personal Name: the name as in 100, and the title of a work ($t, with $f $h $k $l $m $n $p $r $s). */
public class BibSubfieldTag700 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The punctuation of the title of a work after a name: $f, $h, $k, $l, $m, $n, $p, $r, $s, $t. */
    static final SubfieldPunctuator[] TITLE_RULES = {
        AddStringToPreviousSubfield.SUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N,
        AddStringToPreviousSubfield.SUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N,
        AddStringToPreviousSubfield.SUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN,
        AddStringToPreviousSubfield.SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN};

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(new SubfieldPunctuator[] {EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA},
        BibSubfieldTag100.NAME_RULES, TITLE_RULES, BibSubfieldTag100.CLOSING_RULES);

    public BibSubfieldTag700(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag700(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(700, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
