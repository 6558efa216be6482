package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.marc.punctuators.AddStringToLastSubfield;
import com.lanvalix.fsc.destiny.util.marc.punctuators.SubfieldPunctuator;

import java.util.List;

/**
 * A subject heading (600, 610, 611, 630, 648, 650, 651, 655): its thesaurus is told by the second
 * indicator, and for 7 by the source in $2.
 */
public class BibSubfieldTagSubjectHeadings extends BibSubfieldTag {

    private static final long serialVersionUID = 1L;

    /** The tag numbers of subject headings. */
    static final int[] SUBJECT_HEADING_TAGS = {600, 610, 611, 630, 648, 650, 651, 655};

    public BibSubfieldTagSubjectHeadings(int tagNumber, char firstIndicator, char secondIndicator) {
        super(tagNumber, firstIndicator, secondIndicator);
    }

    public BibSubfieldTagSubjectHeadings(int tagNumber, int tagID, int type, char firstIndicator, char secondIndicator,
        List<Subfield> subfields) {
        super(tagNumber, tagID, type, firstIndicator, secondIndicator, subfields);
    }

    static boolean isSubjectHeadingTag(int tagNumber) {
        for (int n : SUBJECT_HEADING_TAGS) {
            if (n == tagNumber) {
                return true;
            }
        }
        return false;
    }

    /** @return whether the second indicator is 7 and the $2 source names the word */
    private boolean isSourceIn2(String word) {
        String source = getSubfieldData('2');
        return secondIndicator == '7' && source != null && source.toLowerCase().contains(word);
    }

    public boolean isSears() {
        return isSourceIn2("sears");
    }

    public boolean isLocal() {
        return isSourceIn2("local");
    }

    public boolean isLibraryOfCongress() {
        return secondIndicator == '0';
    }

    public boolean isLibraryOfCongressChildrensLiterature() {
        return secondIndicator == '1';
    }

    /** @return whether the heading is Canadian (5) or its French form (6) */
    public boolean isCanadian() {
        return secondIndicator == '5' || secondIndicator == '6';
    }

    /** @return whether the heading is of none of the thesauri above */
    public boolean isOther() {
        return !isSears() && !isLocal() && !isLibraryOfCongress() && !isLibraryOfCongressChildrensLiterature()
            && !isCanadian();
    }

    /** A subject heading ends with a period unless it ends with another closing mark, a hyphen or a closing parenthesis. */
    private static final SubfieldPunctuator[] PUNCTUATORS = {
        AddStringToLastSubfield.PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN};

    @Override
    protected SubfieldPunctuator[] getPunctuators() {
        return PUNCTUATORS;
    }
}
