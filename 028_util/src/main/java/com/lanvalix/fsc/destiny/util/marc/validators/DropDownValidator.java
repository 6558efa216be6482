package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** An element chosen from a list: the value is one option code; none chosen is valid. */
public class DropDownValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.length() == 0) {
            return null;
        }
        if (value.length() > field.getLength()) {
            return "Too many checkboxes selected for field: " + field.getDescription();
        }
        if (!isOption(field, value)) {
            return "Invalid value '" + value + "' for field: " + field.getDescription();
        }
        return null;
    }
}
