package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToPreviousSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 830 Series Added Entry - Uniform Title: the title as in 730 and its volume ($v, after " ;"). */
public class BibSubfieldTag830 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = SubfieldPunctuator.rules(BibSubfieldTag730.UNIFORM_TITLE_RULES, new SubfieldPunctuator[] {
        AddStringToPreviousSubfield.SUBFIELD_V_AND_SPACE_AND_SEMICOLON,
        AddStringToPreviousSubfield.SUBFIELD_X_AND_COMMA,
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET});

    public BibSubfieldTag830(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag830(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(830, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    /** $f, $t, $x and $3 give no keywords. */
    @Override
    protected String getNonKeywordSubfieldCodes() {
        return "ftx3";
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
