package com.lanvalix.fsc.destiny.util.marc.objectors;

import java.util.regex.Pattern;

/**
 * Objects when the subfield's data matches a pattern (found anywhere; anchor it as needed), for a
 * subfield of any code or only of the given one.
 */
public class DoesSubfieldMatch implements ISubfieldObjector {

    public static final DoesSubfieldMatch ENDING_WITH_HYPHEN_OR_QUESTION_MARK_OR_EXCLAMATION_POINT_OR_COLON_OR_SEMICOLON_OR_CLOSE_PAREN_OR_GREATER_THAN_OR_CLOSE_SQUARE_BRACKET_OR_COMMA =
        new DoesSubfieldMatch("[-?!:;)>\\],]$");

    private static final char ANY_CODE = 0;

    private final char code;
    private final Pattern pattern;

    public DoesSubfieldMatch(String regex) {
        this(ANY_CODE, regex);
    }

    public DoesSubfieldMatch(char code, String regex) {
        this.code = code;
        this.pattern = Pattern.compile(regex);
    }

    public boolean isObjectionable(char firstSubfieldCode, char firstIndicator, char secondIndicator, char subfieldCode, String data) {
        return (code == ANY_CODE || code == subfieldCode) && data != null && pattern.matcher(data).find();
    }
}
