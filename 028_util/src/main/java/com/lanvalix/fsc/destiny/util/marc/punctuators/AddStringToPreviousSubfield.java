package com.lanvalix.fsc.destiny.util.marc.punctuators;

import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsSubfieldCodeEqualTo;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsSubfieldSecondIndicatorEqualTo;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsTagFirstSubfieldCodeEqualTo;

/**
 * Puts a string (the ISBD mark that precedes a subfield) at the end of the subfield before each
 * subfield of a code, after dropping the given trailing characters, and the mark, from it. The objectors look at
 * that previous subfield; the current objectors at the subfield of the code.
 */
public class AddStringToPreviousSubfield extends SubfieldPunctuator {

    private static final ISubfieldObjector ENDING_PUNCT = ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT;
    private static final ISubfieldObjector CODE_N = IsSubfieldCodeEqualTo.N;
    private static final ISubfieldObjector CODE_NOT_N = IsSubfieldCodeEqualTo.NOT_N;
    private static final ISubfieldObjector IND2_ZERO = IsSubfieldSecondIndicatorEqualTo.ZERO;
    private static final ISubfieldObjector IND2_NOT_ZERO = IsSubfieldSecondIndicatorEqualTo.NOT_ZERO;
    private static final ISubfieldObjector ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN = new DoesSubfieldMatch("[.\\-)]$");
    private static final ISubfieldObjector WRAPPED_WITHIN_PARENS = new DoesSubfieldMatch("^\\s*\\(.*\\)[.,;:]?\\s*$");

    public static final AddStringToPreviousSubfield SUBFIELD_A_AND_COLON_UNLESS_SUBFIELD_CODE_NOT_I = of('a', ":", objectors(IsSubfieldCodeEqualTo.NOT_I));
    public static final AddStringToPreviousSubfield SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_COMMA_AND_COLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('a', " ;", ",: ", objectors(NOT_ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_A_AND_SPACE_SEMICOLON_REMOVE_PERIOD_AND_COMMA_AND_COLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('a', " ;", ".,: ", objectors(ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_B_AND_SPACE_COLON = of('b', " :", null);
    public static final AddStringToPreviousSubfield SUBFIELD_B_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('b', " :", ",; ", objectors(NOT_ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_B_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('b', " :", ".,; ", objectors(ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_C_AND_COMMA_REMOVE_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('c', ",", ":; ", objectors(NOT_ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_C_AND_COMMA_REMOVE_PERIOD_AND_COLON_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('c', ",", ".:; ", objectors(ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_C_AND_COMMA_UNLESS_D_ENDING_HYPHEN_AND_CURRENT_OBJECTIONS_C_WRAPPED_WITHIN_PARENS =
        new AddStringToPreviousSubfield('c', ",", "", objectors(D_ENDING_HYPHEN), objectors(WRAPPED_WITHIN_PARENS));
    public static final AddStringToPreviousSubfield SUBFIELD_C_AND_SPACE_SEMICOLON = of('c', " ;", null);
    public static final AddStringToPreviousSubfield SUBFIELD_D_AND_COMMA = of('d', ",", null);
    public static final AddStringToPreviousSubfield SUBFIELD_E_AND_COMMA_UNLESS_D_ENDING_HYPHEN = of('e', ",", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_E_AND_SPACE_PLUS_SIGN = of('e', " +", null);
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD =
        of('f', ",", objectors(NOT_ENDING_WITH_INITIAL_AND_PERIOD));
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_COMMA_UNLESS_NOT_ENDING_WITH_QUESTION_MARK_OR_CLOSE_CURLY_BRACKET_OR_CLOSE_PAREN_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT_OR_CLOSE_SQUARE_BRACKET =
        of('f', ",", objectors(new DoesSubfieldMatch("[^?})'\"!\\]]$|^$")));
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_PERIOD = of('f', ".", null);
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('f', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('f', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_SPACE_COLON_REMOVE_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_NOT_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('f', " :", ",; ", objectors(NOT_ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_F_AND_SPACE_COLON_REMOVE_PERIOD_AND_COMMA_AND_SEMICOLON_AND_SPACE_UNLESS_ENDING_WITH_INITIAL_AND_PERIOD =
        new AddStringToPreviousSubfield('f', " :", ".,; ", objectors(ENDING_WITH_INITIAL_AND_PERIOD), null);
    public static final AddStringToPreviousSubfield SUBFIELD_G_AND_COMMA_UNLESS_SUBFIELD_CODE_NOT_F = of('g', ",", objectors(IsSubfieldCodeEqualTo.NOT_F));
    public static final AddStringToPreviousSubfield SUBFIELD_G_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('g', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_H_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('h', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_H_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('h', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_J_AND_COMMA_UNLESS_D_ENDING_HYPHEN = of('j', ",", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_K_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('k', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_K_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('k', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_L_AND_PERIOD = of('l', ".", null);
    public static final AddStringToPreviousSubfield SUBFIELD_L_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('l', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_L_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('l', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_M_AND_COMMA = of('m', ",", null);
    public static final AddStringToPreviousSubfield SUBFIELD_M_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('m', ",", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_M_AND_COMMA_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('m', ",", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_N_AND_COMMA_UNLESS_SUBFIELD_CODE_N = of('n', ",", objectors(CODE_N));
    public static final AddStringToPreviousSubfield SUBFIELD_N_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('n', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_N_AND_PERIOD_UNLESS_G_ENDING_CLOSE_PAREN_OR_H_ENDING_CLOSE_SQUARE_BRACKET =
        of('n', ".", objectors(new DoesSubfieldMatch('g', "\\)$"), new DoesSubfieldMatch('h', "\\]$")));
    public static final AddStringToPreviousSubfield SUBFIELD_N_AND_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N = of('n', ".", objectors(CODE_NOT_N));
    public static final AddStringToPreviousSubfield SUBFIELD_O_AND_SEMICOLON = of('o', ";", null);
    public static final AddStringToPreviousSubfield SUBFIELD_P_AND_COMMA_REMOVE_PERIOD_UNLESS_SUBFIELD_CODE_NOT_N =
        new AddStringToPreviousSubfield('p', ",", ".", objectors(CODE_NOT_N), null);
    public static final AddStringToPreviousSubfield SUBFIELD_P_AND_COMMA_UNLESS_NOT_CODE_N = of('p', ",", objectors(CODE_NOT_N));
    public static final AddStringToPreviousSubfield SUBFIELD_P_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('p', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N = of('p', ".", objectors(CODE_N));
    public static final AddStringToPreviousSubfield SUBFIELD_P_AND_PERIOD_UNLESS_CODE_N_OR_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('p', ".", objectors(CODE_N, ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_R_AND_COMMA = of('r', ",", null);
    public static final AddStringToPreviousSubfield SUBFIELD_R_AND_COMMA_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('r', ",", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_R_AND_SPACE_SLASH_UNLESS_FIRST_SUBFIELD_NOT_T = of('r', " /", objectors(IsTagFirstSubfieldCodeEqualTo.NOT_T));
    public static final AddStringToPreviousSubfield SUBFIELD_R_AND_SPACE_SLASH_UNLESS_IND2_ZERO = of('r', " /", objectors(IND2_ZERO));
    public static final AddStringToPreviousSubfield SUBFIELD_R_AND_SPACE_SLASH_UNLESS_SUBFIELD_CODE_T = of('r', " /", objectors(IsSubfieldCodeEqualTo.T));
    public static final AddStringToPreviousSubfield SUBFIELD_S_AND_PERIOD = of('s', ".", null);
    public static final AddStringToPreviousSubfield SUBFIELD_S_AND_PERIOD_UNLESS_CODE_D_AND_ENDING_HYPHEN = of('s', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_S_AND_PERIOD_UNLESS_ENDING_WITH_HYPHEN_OR_SEMICOLON_OR_QUESTION_MARK_OR_SNGLQUOTE_OR_DBLQUOTE_OR_EXCLAMATION_POINT =
        of('s', ".", objectors(ENDING_PUNCT));
    public static final AddStringToPreviousSubfield SUBFIELD_T_AND_PERIOD_UNLESS_D_ENDING_HYPHEN = of('t', ".", objectors(D_ENDING_HYPHEN));
    public static final AddStringToPreviousSubfield SUBFIELD_T_AND_PERIOD_UNLESS_IND2_NOT_ZERO_OR_SUBFIELD_NOT_G_OR_FIRST_SUBFIELD_T_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN =
        of('t', ".", objectors(IND2_NOT_ZERO, IsSubfieldCodeEqualTo.NOT_G, IsTagFirstSubfieldCodeEqualTo.T, ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN));
    public static final AddStringToPreviousSubfield SUBFIELD_T_AND_PERIOD_UNLESS_IND2_ZERO_OR_SUBFIELD_NOT_G_OR_ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN =
        of('t', ".", objectors(IND2_ZERO, IsSubfieldCodeEqualTo.NOT_G, ENDING_WITH_PERIOD_OR_HYPHEN_OR_CLOSE_PAREN));
    public static final AddStringToPreviousSubfield SUBFIELD_T_AND_SPACE_HYPHEN_HYPEN_UNLESS_IND2_ZERO_OR_SUBFIELD_G =
        of('t', " --", objectors(IND2_ZERO, IsSubfieldCodeEqualTo.G));
    public static final AddStringToPreviousSubfield SUBFIELD_T_AND_SPACE_HYPHEN_HYPHEN_UNLESS_IND2_NOT_ZERO_OR_FIRST_SUBFIELD_NOT_T =
        of('t', " --", objectors(IND2_NOT_ZERO, IsTagFirstSubfieldCodeEqualTo.NOT_T));
    public static final AddStringToPreviousSubfield SUBFIELD_V_AND_SPACE_AND_SEMICOLON = of('v', " ;", null);
    public static final AddStringToPreviousSubfield SUBFIELD_X_AND_COMMA = of('x', ",", null);

    private final char code;
    private final String add;
    private final String remove;
    private final ISubfieldObjector[] currentObjectors;

    /**
     * @param code the subfield whose previous subfield is punctuated
     * @param add the string put at the end of the previous subfield
     * @param remove the characters first dropped from the end of the previous subfield
     * @param objectors judge the previous subfield
     * @param currentObjectors judge the subfield of the code
     */
    public AddStringToPreviousSubfield(char code, String add, String remove, ISubfieldObjector[] objectors,
        ISubfieldObjector[] currentObjectors) {
        super(objectors);
        this.code = code;
        this.add = add;
        this.remove = remove == null ? "" : remove;
        this.currentObjectors = currentObjectors == null ? new ISubfieldObjector[0] : currentObjectors;
    }

    private static AddStringToPreviousSubfield of(char code, String add, ISubfieldObjector[] objectors) {
        return new AddStringToPreviousSubfield(code, add, "", objectors, null);
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        List<Subfield> subs = tag.getAllSubfields();
        for (int i = 0; i < subs.size(); i++) {
            Subfield current = subs.get(i);
            if (current.getCode() != code) {
                continue;
            }
            Subfield prev = previousSubfield(subs, i);
            if (prev == null || objects(objectors, tag, prev) || objects(currentObjectors, tag, current)) {
                continue;
            }
            // a subfield that already ends with the mark keeps it; the mark is not doubled
            // either: "Pa:" before a " :" becomes "Pa :"
            if (!prev.getData().endsWith(add)) {
                prev.setData(stripTrailing(prev.getData(), remove + add.trim()) + add);
            }
        }
    }
}
