package com.lanvalix.fsc.common;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Unit test for {@link UnicodeHelper}
 */
public final class UnicodeHelperTest extends TestCase {
    public final static boolean RUNS_STANDALONE = true;
    public final static String TEST_ALL_TEST_TYPE = "UNIT";

    public UnicodeHelperTest(String name) {
        super(name);
    }

    /**
     * Checks whether {@link UnicodeHelper#determineEncodingType(String)} correctly guesses encoding type.
     * @throws Exception when there is an error
     */
    public void testDetermineEncodingType() throws Exception {
        assertEquals("UTF-8 should be part of Unicode family", 0,
                UnicodeHelper.determineEncodingType("UTF-8"));
        assertEquals("UTF-16 should be part of Unicode family", 0,
                UnicodeHelper.determineEncodingType("UTF-16"));
        assertEquals("UTF-16BE should be part of Unicode family", 0,
                UnicodeHelper.determineEncodingType("UTF-16BE"));
        assertEquals("UTF-16LE should be part of Unicode family", 0,
                UnicodeHelper.determineEncodingType("UTF-16LE"));
        assertEquals("UTF-7 should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("UTF-7"));
        assertEquals("UTF-32 should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("UTF-32"));
        assertEquals("UTF-32BE should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("UTF-32BE"));
        assertEquals("UTF-32LE should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("UTF-32LE"));
        assertEquals("windows-1252 should be non Unicode", 1, 
                UnicodeHelper.determineEncodingType("windows-1252"));
        assertEquals("cp1252 (non-recommended alias of windows-1252) should be non Unicode", 1, 
                UnicodeHelper.determineEncodingType("cp1252"));
        assertEquals("CP1252 (non-recommended alias of windows-1252) should be non Unicode", 1, 
                UnicodeHelper.determineEncodingType("CP1252"));
        assertEquals("ISO_8859-1 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-1"));
        assertEquals("ISO-8859-1 (non recommended alias of ISO_8859-1) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-1"));
        assertEquals("ISO_8859-2 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-2"));
        assertEquals("ISO-8859-2 (non recommended alias of ISO_8859-2) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-2"));
        assertEquals("ISO_8859-3 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-3"));
        assertEquals("ISO-8859-3 (non recommended alias of ISO_8859-3) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-3"));
        assertEquals("ISO_8859-4 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-4"));
        assertEquals("ISO-8859-4 (non recommended alias of ISO_8859-4) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-4"));
        assertEquals("ISO_8859-5 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-5"));
        assertEquals("ISO-8859-5 (non recommended alias of ISO_8859-5) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-5"));
        assertEquals("ISO_8859-6 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-6"));
        assertEquals("ISO-8859-6 (non recommended alias of ISO_8859-6) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-6"));
        assertEquals("ISO_8859-7 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-7"));
        assertEquals("ISO-8859-7 (non recommended alias of ISO_8859-7) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-7"));
        assertEquals("ISO_8859-8 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-8"));
        assertEquals("ISO-8859-8 (non recommended alias of ISO_8859-8) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-8"));
        assertEquals("ISO_8859-9 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-9"));
        assertEquals("ISO-8859-9 (non recommended alias of ISO_8859-9) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-9"));
        assertEquals("ISO-8859-11 (non recommended alias of ISO_8859-11) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-11"));
        assertEquals("ISO_8859-13 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-13"));
        assertEquals("ISO-8859-13 (non recommended alias of ISO_8859-13) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-13"));
        assertEquals("ISO_8859-15 should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO_8859-15"));
        assertEquals("ISO-8859-15 (non recommended alias of ISO_8859-15) should be non Unicode", 1,
                UnicodeHelper.determineEncodingType("ISO-8859-15"));
        assertEquals("ISO_8859-10 should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("ISO_8859-10"));
        assertEquals("ISO-8859-10 (non recommended alias of ISO_8859-10) should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("ISO-8859-10"));
        assertEquals("ISO_8859-11 should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("ISO_8859-11"));
        assertEquals("ISO_8859-12 should not be supported (spec abandoned)", 2,
                UnicodeHelper.determineEncodingType("ISO_8859-12"));
        assertEquals("ISO-8859-12 (non recommended alias of ISO_88591-2) should not be supported (spec abandoned)", 2,
                UnicodeHelper.determineEncodingType("ISO-8859-10"));
        assertEquals("ISO_8859-14 should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("ISO_8859-14"));
        assertEquals("ISO-8859-14 (non recommended alias of ISO_8859-14) should be not yet supportred", 2,
                UnicodeHelper.determineEncodingType("ISO-8859-14"));
        assertEquals("ISO_8859-16 should be not yet supported", 2,
                UnicodeHelper.determineEncodingType("ISO_8859-16"));
        assertEquals("ISO-8859-16 (non recommended alias of ISO_8859-16) should be not yet supportred", 2,
                UnicodeHelper.determineEncodingType("ISO-8859-16"));
        assertEquals("null encoding should be invalid", 2,
                UnicodeHelper.determineEncodingType(null));
        assertEquals("empty encoding should be invalid", 2,
                UnicodeHelper.determineEncodingType(""));
        assertEquals("bogus encoding should be invalid", 2,
                UnicodeHelper.determineEncodingType("bogus"));
        assertEquals("malformed supported encoding should be invalid", 2,
                UnicodeHelper.determineEncodingType("ISO88591"));
        assertEquals("malformed supported encoding should be invalid", 2,
                UnicodeHelper.determineEncodingType("windows1252"));
    }

    private static final String[] HEX_CHARACTERS = {
        "0",
        "1",
        "2",
        "3",
        "4",
        "5",
        "6",
        "7",
        "8",
        "9",
        "A",
        "B",
        "C",
        "D",
        "E",
        "F"
    };

    private String unicodeStringFromChar(char theChar) {
        int theCodePoint = (int)theChar;
        int nibble3 = theCodePoint / 0x1000;
        theCodePoint -= nibble3 * 0x1000;
        int nibble2 = theCodePoint / 0x100;
        theCodePoint -= nibble2 * 0x100;
        int nibble1 = theCodePoint / 0x10;
        theCodePoint -= nibble1 * 0x10;
        int nibble0 = theCodePoint;
        return "U+" + HEX_CHARACTERS[nibble3] + HEX_CHARACTERS[nibble2] + HEX_CHARACTERS[nibble1] + HEX_CHARACTERS[nibble0];
    }
    public void testIsValidParserXMLUnicodeCharacter() throws Exception {
        assertFalse("BOM (U+FFFE) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\uFFFE'));
        assertFalse("Invalid character (U+FFFF) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\uFFFF'));
        for (char c = '\u0001'; c <= '\u001A'; ++c) {
            if (c == '\t' || c == '\n' || c == '\r') {
                assertTrue("Tabs and new line characters should be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter(c));
            } else {
                assertFalse("Control-" + new String(new int[] {c + 0x40}, 0, 1) + " (" + unicodeStringFromChar(c) + ") should not be valid",
                        UnicodeHelper.isValidParserXMLUnicodeCharacter(c));
            }
        }
        assertFalse("ESCAPE (U+001B) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\u001B'));
        assertFalse("INFORMATION SEPARATOR FOUR (U+001C) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\u001C'));
        assertFalse("INFORMATION SEPARATOR THREE (U+001D) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\u001D'));
        assertFalse("INFORMATION SEPARATOR TWO (U+001E) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\u001E'));
        assertFalse("INFORMATION SEPARATOR ONE (U+001F) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\u001F'));
        assertFalse("Null (U+0000) should not be valid", UnicodeHelper.isValidParserXMLUnicodeCharacter('\u0000'));
        for (char c = '\u0020'; c <= '\uD7FF'; ++c) {
            if (!UnicodeHelper.isValidParserXMLUnicodeCharacter(c)) {
                fail(unicodeStringFromChar(c) + " should be valid");
            }
        }
        for (char c = '\uD800'; c <= '\uDBFF'; ++c) {
            if (UnicodeHelper.isValidParserXMLUnicodeCharacter(c)) {
                fail("High surrogate (" + unicodeStringFromChar(c) + ") should not be valid");
            }
        }
        for (char c = '\uDC00'; c <= '\uDFFF'; ++c) {
            if (UnicodeHelper.isValidParserXMLUnicodeCharacter(c)) {
                fail("Low surrogate (" + unicodeStringFromChar(c) + ") should not be valid");
            }
        }
    }

    /**
     * The main program for the UnicodeHelper
     * test
     *
     * @param args  the command-line arguments
     */
    public static void main(String args[]) {
        String[] testCaseName = {UnicodeHelperTest.class.getName()};
        TestRunner.main(testCaseName);
    }

    public static Test suite() {
        TestSuite newSuite = null;
        String testType = System.getProperty("test_type");

        // If test_type is set to build run all tests in this file.
        if (testType != null) {
            newSuite = new TestSuite(UnicodeHelperTest.class);
        }
        if (newSuite == null || newSuite.countTestCases() < 1) {
            newSuite = new TestSuite(UnicodeHelperTest.class);
        }
        return new CommonUtilsTestSetup(newSuite);
    }
}
