package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 520 Summary, Etc.: $a summary, $b expansion; it ends with a period, also after a closing quotation mark */
public class BibSubfieldTag520 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The ISBD punctuation rules, in the order they apply. */
    private static final SubfieldPunctuator[] PUNCTUATORS = {
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN};

    public BibSubfieldTag520(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag520(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(520, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
