package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** A number over the element's whole length, or all '-' (unknown) or all 'n' (not applicable). */
public class NumberValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.trim().length() != field.getLength()) {
            return "Invalid number of digits";
        }
        if (!value.matches("[0-9]+|-+|n+")) {
            return "Invalid digit type";
        }
        return null;
    }
}
