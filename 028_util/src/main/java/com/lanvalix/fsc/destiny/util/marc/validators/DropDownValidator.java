package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** An element chosen from a list: the value is one option code; none chosen is valid. */
public class DropDownValidator extends CheckBoxValidator {

    @Override
    protected String findInvalidChoice(FixedMarcField field, String value) {
        return isOption(field, value) ? null : value;
    }
}
