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
}
