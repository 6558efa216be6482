package com.lanvalix.fsc.destiny.util.marc.punctuators;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;

/** Drops the trailing punctuation (and blanks) of the subfield before each subfield of a code. */
public class RemoveTrailingPunctuationFromPreviousSubfield extends SubfieldPunctuator {

    private static final ISubfieldObjector BRACKETISH_PAIR = new DoesSubfieldMatch("^\\s*[(\\[<{].*[)\\]>}]\\s*$");
    /** A period that ends an abbreviation ("ill.", "col."), as extents end. */
    private static final ISubfieldObjector ENDING_WITH_ABBREV_PERIOD = new DoesSubfieldMatch("\\p{L}\\.$");
    private static final ISubfieldObjector ENDING_WITH_CLOSE_PAREN = new DoesSubfieldMatch("\\)$");
    private static final ISubfieldObjector[] D_HYPHEN_OR_Q_CLOSE_PAREN_OR_INITIAL_PERIOD =
        objectors(D_ENDING_HYPHEN, Q_ENDING_CLOSE_PAREN, ENDING_WITH_INITIAL_AND_PERIOD);

    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_A = of('a', null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_B_AND_COLON = new RemoveTrailingPunctuationFromPreviousSubfield('b', " :", null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_B_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_COLON =
        of('b', objectors(BRACKETISH_PAIR, ENDING_WITH_ABBREV_PERIOD, ENDING_WITH_CLOSE_PAREN, new DoesSubfieldMatch("\\.\\s*:$")));
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_B_UNLESS_D_WITH_HYPHEN_OR_Q_WITH_CLOSE_PAREN_OR_ENDING_INITIAL_PERIOD =
        of('b', D_HYPHEN_OR_Q_CLOSE_PAREN_OR_INITIAL_PERIOD);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_C_AND_SEMICOLON = new RemoveTrailingPunctuationFromPreviousSubfield('c', " ;", null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_C_UNLESS_BRACKETISH_PAIR_OR_ENDING_WITH_ABBREV_PERIOD_OR_ENDING_WITH_CLOSE_PAREN_OR_ENDING_WITH_PERIOD_SEMICOLON =
        of('c', objectors(BRACKETISH_PAIR, ENDING_WITH_ABBREV_PERIOD, ENDING_WITH_CLOSE_PAREN, new DoesSubfieldMatch("\\.\\s*;$")));
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_D = of('d', null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_E_AND_PLUS_SIGN = new RemoveTrailingPunctuationFromPreviousSubfield('e', " +", null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_F_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD_OR_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET =
        of('f', objectors(ENDING_WITH_INITIAL_AND_PERIOD, new DoesSubfieldMatch("[?})'\"!\\]]$")));
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_G = of('g', null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_G_UNLESS_ENDING_WITH_GREATER_THAN_OR_CLOSE_PAREN_OR_CLOSE_SQUARE_BRACKET_OR_CLOSE_CURLY_BRACKET =
        of('g', objectors(new DoesSubfieldMatch("[>)\\]}]$")));
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_H_UNLESS_ENDING_WITH_CLOSE_SQUARE_BRACKET_OR_CLOSE_PAREN_OR_CLOSE_CURLY_BRACKET =
        of('h', objectors(new DoesSubfieldMatch("[)\\]}]$")));
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_I = of('i', null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_M = of('m', null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_V = of('v', null);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_V_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD =
        of('v', D_HYPHEN_OR_Q_CLOSE_PAREN_OR_INITIAL_PERIOD);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_X_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD =
        of('x', D_HYPHEN_OR_Q_CLOSE_PAREN_OR_INITIAL_PERIOD);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_Y_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD =
        of('y', D_HYPHEN_OR_Q_CLOSE_PAREN_OR_INITIAL_PERIOD);
    public static final RemoveTrailingPunctuationFromPreviousSubfield SUBFIELD_Z_UNLESS_CODE_D_AND_ENDING_HYPHEN_OR_CODE_Q_AND_ENDING_CLOSE_PAREN_OR_ENDING_WITH_INITIAL_AND_PERIOD =
        of('z', D_HYPHEN_OR_Q_CLOSE_PAREN_OR_INITIAL_PERIOD);

    private final char code;
    private final String remove;

    /**
     * @param code the subfield whose previous subfield loses its trailing punctuation
     * @param remove the characters dropped from the end of the previous subfield
     */
    public RemoveTrailingPunctuationFromPreviousSubfield(char code, String remove, ISubfieldObjector[] objectors) {
        super(objectors);
        this.code = code;
        this.remove = remove;
    }

    private static RemoveTrailingPunctuationFromPreviousSubfield of(char code, ISubfieldObjector[] objectors) {
        return new RemoveTrailingPunctuationFromPreviousSubfield(code, TRAILING_PUNCTUATION, objectors);
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        List<Subfield> subs = tag.getAllSubfields();
        for (int i = 0; i < subs.size(); i++) {
            if (subs.get(i).getCode() != code) {
                continue;
            }
            Subfield prev = previousSubfield(subs, i);
            if (prev != null && !objects(objectors, tag, prev)) {
                prev.setData(stripTrailing(prev.getData(), remove));
            }
        }
    }
}
