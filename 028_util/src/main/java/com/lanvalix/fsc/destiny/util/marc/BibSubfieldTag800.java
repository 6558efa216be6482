package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.EncloseSubfieldInMatchedPairOfCharacters;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 800 Series Added Entry - Personal Name: the name as in 100, the series title ($t) and its volume ($v). */
public class BibSubfieldTag800 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(new SubfieldPunctuator[] {EncloseSubfieldInMatchedPairOfCharacters.SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD},
        BibSubfieldTag100.NAME_RULES, BibSubfieldTag700.TITLE_RULES, new SubfieldPunctuator[] {AddStringToPreviousSubfield.SUBFIELD_V_AND_SPACE_AND_SEMICOLON},
        BibSubfieldTag100.CLOSING_RULES);

    public BibSubfieldTag800(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag800(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(800, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $w (record control number) and $x (ISSN) take no punctuation. */
    @Override
    public String getUnpunctuatedSubfieldCodes() {
        return "wx";
    }

    /** $w, $x and $3 give no keywords. */
    @Override
    protected String getNonKeywordSubfieldCodes() {
        return "wx3";
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
