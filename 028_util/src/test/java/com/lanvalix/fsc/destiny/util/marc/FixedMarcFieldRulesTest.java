package com.lanvalix.fsc.destiny.util.marc;

import com.lanvalix.fsc.destiny.util.marc.validators.CheckBoxValidator;

import junit.framework.TestCase;

/** Validation of the elements of fixed-length fields. */
public class FixedMarcFieldRulesTest extends TestCase {

    private static FixedMarcField field(String validator, int start, int end, String value) {
        FixedMarcField f = new FixedMarcField();
        f.setDescription("Element");
        f.setStartPos(start);
        f.setEndPos(end);
        f.setLogicalValidator(validator);
        f.setValue(value);
        return f;
    }

    private static String error(FixedMarcField f) {
        return f.getValidator().validate(f) ? null : f.getValidator().getErrorMessages().get(0);
    }

    public void testDates() {
        assertNull(error(field("DateYYYYValidator", 7, 10, "19uu")));
        assertEquals("Invalid Date 2", error(field("DateYYYYValidator", 11, 14, "1u8u")));
        assertEquals("Invalid number of digits in date", error(field("DateYYYYValidator", 7, 10, "199")));
        assertEquals("Invalid date format", error(field("DateYYMMDDValidator", 0, 5, "990230")));
        assertNull(error(field("DateYYMMDDValidator", 0, 5, "000229")));
        assertNull(error(field("DateCCYYMMValidator", 1, 6, "19----")));
        assertEquals("Invalid date format", error(field("DateCCYYMMValidator", 1, 6, "201513")));
    }

    public void testChoicesNumbersAndUndefinedPositions() {
        FixedMarcField f = field("CheckBoxValidator", 24, 27, "ab");
        assertTrue(f.getValidator() instanceof CheckBoxValidator);
        f.setOptions(new String[][] {{"Bibliographies", "b"}, {"Catalogs", "c"}});
        assertNotNull("a is no option", error(f));
        f.setValue("bc");
        assertNull(error(f));
        f.setValue("bcbcb");
        assertEquals("Too many checkboxes selected for field: Element", error(f));
        assertEquals("Invalid digit type", error(field("NumberValidator", 18, 20, "1a2")));
        assertNull(error(field("NumberValidator", 18, 20, "nnn")));
        assertEquals("Invalid character in Undefined field: Element", error(field("UndefinedValidator", 1, 2, "a|")));
        assertNull(field("NoSuchValidator", 0, 0, null).getValidator());
    }
}
