package com.lanvalix.fsc.destiny.util.marc.punctuators;

import com.lanvalix.fsc.destiny.util.marc.Subfield;
import com.lanvalix.fsc.destiny.util.marc.SubfieldTag;
import com.lanvalix.fsc.destiny.util.marc.objectors.DoesSubfieldMatch;
import com.lanvalix.fsc.destiny.util.marc.objectors.ISubfieldObjector;

/**
 * Encloses each subfield of a code in a pair of characters (parentheses, square brackets); an
 * ending the rule allows (the mark before the next subfield) stays outside the pair.
 */
public class EncloseSubfieldInMatchedPairOfCharacters extends SubfieldPunctuator {

    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_D_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD =
        parens('d', ",", " ;", ".");
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_G_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD =
        parens('g', ",", " :", ":", ".");
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_COMMA_OR_SPACECOLON_OR_COLON_OR_PERIOD =
        new EncloseSubfieldInMatchedPairOfCharacters('h', '[', ']', new String[] {",", " :", ":", "."}, null);
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_H_AND_SQUARE_BRACKETS_CAN_END_WITH_SPACECOLON_OR_SPACESLASH_OR_PERIOD_OR_COMMA_UNLESS_ENDING_WITH_EQUAL_SIGN_OR_ENDING_WITH_SEMICOLON =
        new EncloseSubfieldInMatchedPairOfCharacters('h', '[', ']', new String[] {" :", " /", ".", ","}, objectors(new DoesSubfieldMatch("[=;]$")));
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_L_AND_PARENS = parens('l');
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA = parens('q', ",");
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_PERIOD = parens('q', ",", ".");
    public static final EncloseSubfieldInMatchedPairOfCharacters SUBFIELD_Q_AND_PARENS_CAN_END_WITH_COMMA_OR_SPACESEMICOLON_OR_PERIOD =
        parens('q', ",", " ;", ".");

    private final char code;
    private final char open;
    private final char close;
    private final String[] endings;

    public EncloseSubfieldInMatchedPairOfCharacters(char code, char open, char close, String[] endings, ISubfieldObjector[] objectors) {
        super(objectors);
        this.code = code;
        this.open = open;
        this.close = close;
        this.endings = endings == null ? new String[0] : endings;
    }

    private static EncloseSubfieldInMatchedPairOfCharacters parens(char code, String... endings) {
        return new EncloseSubfieldInMatchedPairOfCharacters(code, '(', ')', endings, null);
    }

    @Override
    public void punctuate(SubfieldTag tag) {
        for (Subfield s : tag.getAllSubfields()) {
            if (s.getCode() != code || objects(objectors, tag, s)) {
                continue;
            }
            String data = s.getData().trim();
            String ending = "";
            for (String e : endings) {
                if (data.endsWith(e) && e.length() > ending.length()) {
                    ending = e;
                }
            }
            String core = data.substring(0, data.length() - ending.length()).trim();
            if (core.length() == 0) {
                s.setData("");
                continue;
            }
            if (core.charAt(0) == open && core.charAt(core.length() - 1) == close) {
                continue;
            }
            s.setData(open + core + close + ending);
        }
    }
}
