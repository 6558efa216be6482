package com.lanvalix.fsc.destiny.util;

import junit.framework.TestCase;

/** State textbook barcodes follow the state's format: its prefix and its length. */
public class StateTextbookBarcodeTest extends TestCase {

    protected void tearDown() {
        BarcodeHelper.configureStateTextbookSymbologyForTest(null, null, null, null);
    }

    public void testTheStateFormatDecides() throws Exception {
        BarcodeHelper.configureStateTextbookSymbologyForTest("4", "ABCDEF", "6", "14");
        assertTrue(BarcodeHelper.buildStateTextbookBarcode("ABCDEF00000005").isTextbookCopy());
        try {
            BarcodeHelper.buildStateTextbookBarcode("12345678");
            fail("no state prefix");
        } catch (BarcodeValidationException expected) {
        }
        try {
            BarcodeHelper.buildStateTextbookBarcode("ABCDEF0005");
            fail("too short");
        } catch (BarcodeValidationException expected) {
        }
        assertEquals(14 - 6, BarcodeHelper.getStateTextbookBarcodeTotalLength() - BarcodeHelper.getStateTextbookBarcodePrefixLength());

        BarcodeHelper.configureStateTextbookSymbologyForTest(null, null, null, null);
        assertEquals("", BarcodeHelper.getStateTextbookBarcodePrefix());
        assertEquals(BarcodeHelper.SYMBOLOGY_CODE39, BarcodeHelper.getStateTextbookBarcodeSymbology());
    }

    /** A scanned barcode is the state's when prefix (either case), length and Code 39 Mod 43 check fit; a space check may be cut off. */
    public void testScannedStateBarcodeIsRecognised() throws Exception {
        BarcodeHelper.configureStateTextbookSymbologyForTest(String.valueOf(BarcodeHelper.SYMBOLOGY_CODE39_MOD43), "ABC", "3", "14");
        String body = "ABC4567890126";
        assertEquals("the check character of this one is a space", ' ', BarcodeHelper.getCode39Mod43CheckDigit(body));
        assertTrue(BarcodeHelper.isStateTextbookBarcodeString(body + " "));
        assertTrue(BarcodeHelper.isStateTextbookBarcodeString(body.toLowerCase()));
        assertFalse("wrong check character", BarcodeHelper.isStateTextbookBarcodeString("ABC4567890127X"));
        assertFalse("Lanvalix classic", BarcodeHelper.isStateTextbookBarcode("T 0000012"));
        BarcodeHelper.configureStateTextbookSymbologyForTest(String.valueOf(BarcodeHelper.SYMBOLOGY_CLASSIC), "ABC", "3", "14");
        try {
            BarcodeHelper.isStateTextbookBarcodeString(body);
            fail("no state uses classic barcodes");
        } catch (BaseException expected) {
        }
    }
}
