package com.lanvalix.fsc.destiny.util.marc.validators;

import java.text.ParseException;
import java.text.SimpleDateFormat;

import com.lanvalix.fsc.destiny.util.marc.FixedMarcField;

/** A date as YYMMDD (008/00-05, date entered on file): six digits of a real date. */
public class DateYYMMDDValidator extends FixedMarcFieldValidator {

    @Override
    protected String check(FixedMarcField field, String value) {
        if (value == null || value.length() != 6) {
            return "Invalid number of digits in date";
        }
        SimpleDateFormat f = new SimpleDateFormat("yyMMdd");
        f.setLenient(false);
        try {
            if (!value.matches("\\d{6}")) {
                throw new ParseException(value, 0);
            }
            f.parse(value);
        } catch (ParseException e) {
            return "Invalid date format";
        }
        return null;
    }
}
