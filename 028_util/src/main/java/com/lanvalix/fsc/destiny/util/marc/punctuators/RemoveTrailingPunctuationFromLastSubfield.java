package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;

/** Drops the trailing punctuation (and blanks) of the tag's last subfield. */
public class RemoveTrailingPunctuationFromLastSubfield extends SubfieldPunctuator {

    private static final String PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_SAME_FOLLOWED_BY_DBLQUOTE = "[.?!\\-]\"?$";

    public static final RemoveTrailingPunctuationFromLastSubfield UNLESS_CODE_A_AND_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_SPACE_COLON_OR_SPACE_SLASH_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_PERIOD_OR_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        new RemoveTrailingPunctuationFromLastSubfield(objectors(new DoesSubfieldMatch('a', INITIAL_AND_PERIOD),
            new DoesSubfieldMatch("( :| /|[\\]).?'\"!])$")));
    public static final RemoveTrailingPunctuationFromLastSubfield UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_INITIAL_AND_PERIOD =
        new RemoveTrailingPunctuationFromLastSubfield(objectors(new DoesSubfieldMatch("[>)\\]}]$"), ENDING_WITH_INITIAL_AND_PERIOD));
    public static final RemoveTrailingPunctuationFromLastSubfield UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN =
        new RemoveTrailingPunctuationFromLastSubfield(objectors(new DoesSubfieldMatch("[>)\\]}]$"),
            new DoesSubfieldMatch(PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_SAME_FOLLOWED_BY_DBLQUOTE)));
    public static final RemoveTrailingPunctuationFromLastSubfield UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET =
        new RemoveTrailingPunctuationFromLastSubfield(objectors(ENDING_WITH_INITIAL_AND_PERIOD, new DoesSubfieldMatch("[-;?})'\"!\\]]$")));
    public static final RemoveTrailingPunctuationFromLastSubfield UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_FOLLOWED_BY_DBLQUOTE_OR_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN =
        new RemoveTrailingPunctuationFromLastSubfield(objectors(new DoesSubfieldMatch(PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_SAME_FOLLOWED_BY_DBLQUOTE)));

    public RemoveTrailingPunctuationFromLastSubfield(ISubfieldObjector[] objectors) {
        super(objectors);
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        Subfield last = lastSubfield(tag);
        if (last != null && !objects(objectors, tag, last)) {
            last.setData(stripTrailing(last.getData(), TRAILING_PUNCTUATION));
        }
    }
}
