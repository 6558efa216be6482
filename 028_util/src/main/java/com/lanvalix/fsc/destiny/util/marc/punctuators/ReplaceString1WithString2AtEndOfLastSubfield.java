package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;
import com.lanvalix.fsc.destiny.util.marc.objectors.IsSubfieldFirstIndicatorEqualTo;

/** Replaces one ending of the tag's last subfield with another (a doubled or misplaced closing mark). */
public class ReplaceString1WithString2AtEndOfLastSubfield extends SubfieldPunctuator {

    public static final ReplaceString1WithString2AtEndOfLastSubfield CLOSE_PAREN_PERIOD_WITH_CLOSE_PAREN = of(").", ")", null);
    public static final ReplaceString1WithString2AtEndOfLastSubfield CLOSE_SQUARE_BRACKET_PERIOD_WITH_CLOSE_SQUARE_BRACKET = of("].", "]", null);
    public static final ReplaceString1WithString2AtEndOfLastSubfield EXCLAMATION_POINT_DBLQUOTE_PERIOD_WITH_EXCLAMATION_POINT_DBLQUOTE = of("!\".", "!\"", null);
    public static final ReplaceString1WithString2AtEndOfLastSubfield HYPHEN_DBLQUOTE_PERIOD_WITH_HYPHEN_DBLQUOTE = of("-\".", "-\"", null);
    public static final ReplaceString1WithString2AtEndOfLastSubfield PERIOD_DBLQUOTE_PERIOD_WITH_PERIOD_DBLQUOTE = of(".\".", ".\"", null);
    public static final ReplaceString1WithString2AtEndOfLastSubfield QUESTION_MARK_DBLQUOTE_PERIOD_WITH_QUESTION_MARK_DBLQUOTE = of("?\".", "?\"", null);
    public static final ReplaceString1WithString2AtEndOfLastSubfield SPACE_HYPHEN_HYPHEN_WITH_EMPTY_STRING_UNLESS_IND1_IS_NOT_ONE =
        of(" --", "", objectors(IsSubfieldFirstIndicatorEqualTo.NOT_ONE));
    public static final ReplaceString1WithString2AtEndOfLastSubfield SPACE_HYPHEN_HYPHEN_WITH_PERIOD_UNLESS_IND1_IS_ONE =
        of(" --", ".", objectors(IsSubfieldFirstIndicatorEqualTo.ONE));

    private final String string1;
    private final String string2;

    public ReplaceString1WithString2AtEndOfLastSubfield(String string1, String string2, ISubfieldObjector[] objectors) {
        super(objectors);
        this.string1 = string1;
        this.string2 = string2;
    }

    private static ReplaceString1WithString2AtEndOfLastSubfield of(String string1, String string2, ISubfieldObjector[] objectors) {
        return new ReplaceString1WithString2AtEndOfLastSubfield(string1, string2, objectors);
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        Subfield last = lastSubfield(tag);
        if (last != null && last.getData().endsWith(string1) && !objects(objectors, tag, last)) {
            String data = last.getData();
            last.setData(data.substring(0, data.length() - string1.length()) + string2);
        }
    }
}
