package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/**
 * A year (008/07-10 Date 1, 008/11-14 Date 2): four digits, digits then 'u' for unknown ones
 * ("19uu"), four blanks or four fill characters.
 */
public class DateYYYYValidator extends FixedMarcFieldValidator {

    private static final String[] VALID_FORMS = {"####", "###u", "##uu", "#uuu", "uuuu", "    ", "||||"};

    /** Position of Date 2 in the 008. */
    private static final int DATE_2_START = 11;

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.length() != 4) {
            return "Invalid number of digits in date";
        }
        String form = convertDigitsToPounds(value);
        for (String f : VALID_FORMS) {
            if (f.equals(form)) {
                return null;
            }
        }
        return field.getStartPos() == DATE_2_START ? "Invalid Date 2" : "Invalid Date 1";
    }

    /** @return the text with each digit replaced by '#'. */
    public static String convertDigitsToPounds(String text) {
        return text == null ? null : text.replaceAll("[0-9]", "#");
    }
}
