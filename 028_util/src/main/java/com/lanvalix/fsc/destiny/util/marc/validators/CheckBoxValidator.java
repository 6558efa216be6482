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
        String bad = findInvalidChoice(field, value);
        return bad == null ? null : "Invalid value '" + bad + "' for field: " + field.getDescription();
    }

    /** @return the first chosen code that is no option of the field, or null. */
    protected String findInvalidChoice(FixedMarcField field, String value) {
        for (char c : value.toCharArray()) {
            if (!isOption(field, String.valueOf(c))) {
                return String.valueOf(c);
            }
        }
        return null;
    }
}
