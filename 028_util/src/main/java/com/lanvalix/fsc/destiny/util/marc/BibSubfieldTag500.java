package com.lanvalix.fsc.destiny.util.marc;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.RemoveTrailingPunctuationFromLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.ReplaceString1WithString2AtEndOfLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

/** 500 General Note: $a the note; it ends with a period, inside closing quotation marks. */
public class BibSubfieldTag500 extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    private static final SubfieldPunctuator[] PUNCTUATORS = {
        RemoveTrailingPunctuationFromLastSubfield.UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN,
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.PERIOD_DBLQUOTE_PERIOD_WITH_PERIOD_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.QUESTION_MARK_DBLQUOTE_PERIOD_WITH_QUESTION_MARK_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.EXCLAMATION_POINT_DBLQUOTE_PERIOD_WITH_EXCLAMATION_POINT_DBLQUOTE,
        ReplaceString1WithString2AtEndOfLastSubfield.HYPHEN_DBLQUOTE_PERIOD_WITH_HYPHEN_DBLQUOTE};

    public BibSubfieldTag500(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTag500(int tagID, int type, char firstIndicator, char secondIndicator, List<Subfield> subfields) {
        super(500, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
