package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** An element of check boxes: each position holds one chosen option code; none chosen is valid. */
public class CheckBoxValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        if (value.length() > field.getLength()) {
            return "Too many checkboxes selected for field: " + field.getDescription();
        }
        for (char c : value.toCharArray()) {
            if (!isOption(field, String.valueOf(c))) {
                return "Invalid value '" + c + "' for field: " + field.getDescription();
            }
        }
        return null;
    }
}
