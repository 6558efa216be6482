package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** Takes any value. */
public class PassValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        return null;
    }
}
