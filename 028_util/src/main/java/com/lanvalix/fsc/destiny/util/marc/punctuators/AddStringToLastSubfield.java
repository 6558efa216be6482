package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsSubfieldFirstIndicatorEqualTo;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsSubfieldSecondIndicatorEqualTo;

/** Puts a string (the closing mark of the field) at the end of the tag's last subfield. */
public class AddStringToLastSubfield extends SubfieldPunctuator {

    private static final ISubfieldObjector ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA =
        DoesSubfieldMatch.ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA;

    public static final AddStringToLastSubfield PERIOD_UNLESS_D_AND_HYPEN_OR_Q_AND_CLOSE_PAREN_OR_C_AND_CLOSE_PAREN_OR_E_AND_HYPHEN_OR_E_AND_CLOSE_PAREN_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        new AddStringToLastSubfield(".", objectors(D_ENDING_HYPHEN, Q_ENDING_CLOSE_PAREN, new DoesSubfieldMatch('c', "\\)$"),
            new DoesSubfieldMatch('e', "[-)]$"), new DoesSubfieldMatch(ELIPSIS_QUESTION_SNGLQUOTE_DBLQUOTE_EXCLAMATION)));
    public static final AddStringToLastSubfield PERIOD_UNLESS_A_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_ELIPSIS_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        new AddStringToLastSubfield(".", objectors(new DoesSubfieldMatch('a', INITIAL_AND_PERIOD),
            new DoesSubfieldMatch(ELIPSIS_QUESTION_SNGLQUOTE_DBLQUOTE_EXCLAMATION)));
    public static final AddStringToLastSubfield PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA =
        new AddStringToLastSubfield(".", objectors(ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA));
    public static final AddStringToLastSubfield PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_CLOSE_PAREN =
        new AddStringToLastSubfield(".", objectors(new DoesSubfieldMatch("[.!?\\-)]$")));
    public static final AddStringToLastSubfield PERIOD_UNLESS_IND2_IS_FOUR_OR_ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA =
        new AddStringToLastSubfield(".", objectors(IsSubfieldSecondIndicatorEqualTo.FOUR,
            ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA));
    public static final AddStringToLastSubfield PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE =
        new AddStringToLastSubfield(".", objectors(new DoesSubfieldMatch("[.?!\\-]\"?$")));
    public static final AddStringToLastSubfield PERIOD_UNLESS_IND1_IS_ONE_OR_ENDING_WITH_GREATER_THAN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_HYPHEN_OR_SAME_FOLLOWED_BY_DBLQUOTE =
        new AddStringToLastSubfield(".", objectors(IsSubfieldFirstIndicatorEqualTo.ONE, new DoesSubfieldMatch("[>?!\\-]\"?$")));
    public static final AddStringToLastSubfield PERIOD_UNLESS_ENDING_WITH_PERIOD_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_GREATER_THAN_OR_EXCLAMATION_POINT_OR_QUESTION_MARK_OR_HYPHEN_OR_DBLQUOTE =
        new AddStringToLastSubfield(".", objectors(new DoesSubfieldMatch("[.)\\]>!?\\-\"]$")));
    public static final AddStringToLastSubfield PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET =
        new AddStringToLastSubfield(".", objectors(new DoesSubfieldMatch("[-;?'\"!)\\]]$")));

    private final String add;

    /** @param add the string put at the end of the last subfield unless an objector objects to it */
    public AddStringToLastSubfield(String add, ISubfieldObjector[] objectors) {
        super(objectors);
        this.add = add;
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        Subfield last = lastSubfield(tag);
        if (last == null || objects(objectors, tag, last)) {
            return;
        }
        String data = last.getData();
        if (data.length() > 0 && !data.endsWith(add)) {
            last.setData(data + add);
        }
    }
}
