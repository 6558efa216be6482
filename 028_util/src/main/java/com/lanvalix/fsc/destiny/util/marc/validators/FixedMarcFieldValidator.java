package com.lanvalix.fsc.destiny.util.marc.validators;

import java.util.ArrayList;
import java.util.List;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** Checks the value of an element of a fixed-length field; the messages tell why the last check failed. */
public abstract class FixedMarcFieldValidator {

    private final List<String> errorMessages = new ArrayList<String>();

    /** @return whether the field's value is valid; the messages of the failure are kept. */
    public boolean validate(FixedMarcField field) {
        errorMessages.clear();
        String error = check(field, field.getValue());
        if (error != null) {
            errorMessages.add(error);
        }
        return error == null;
    }

    /** @return the error message for the value, or null when it is valid. */
    protected abstract String check(FixedMarcField field, String value);

    public List<String> getErrorMessages() {
        return errorMessages;
    }

    /** @return whether the code is one of the field's options (their second element), or the field offers none. */
    static boolean isOption(FixedMarcField field, String code) {
        String[][] options = field.getOptions();
        if (options == null) {
            return true;
        }
        for (String[] o : options) {
            if (o.length > 1 && code.equals(o[1])) {
                return true;
            }
        }
        return false;
    }
}
