package com.lanvalix.fsc.destiny.util.marc.validators;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** A date as CCYYMM: six digits, month 01 to 12; '-' stands for an unknown digit. */
public class DateCCYYMMValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.length() != 6) {
            return "Invalid number of digits in date";
        }
        if (!value.matches("[0-9-]{6}")) {
            return "Invalid date format";
        }
        String month = value.substring(4);
        if (month.matches("\\d\\d") && (Integer.parseInt(month) < 1 || Integer.parseInt(month) > 12)) {
            return "Invalid date format";
        }
        return null;
    }
}
