package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** An undefined element: blanks or fill characters ('|') over its whole length, or nothing. */
public class UndefinedValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        if (value.length() != field.getLength()) {
            return "Incorrect length in Undefined field: " + field.getDescription();
        }
        if (!value.matches("[ |]*")) {
            return "Invalid character in Undefined field: " + field.getDescription();
        }
        return null;
    }
}
