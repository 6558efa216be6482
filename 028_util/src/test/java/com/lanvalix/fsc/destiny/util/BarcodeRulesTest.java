package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.ContextManagerImpl;
import com.lanvalix.fsc.common.consortium.UserContext;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * The barcode rules of circulation and the barcode tools (BarcodeHelper): the type a scanned
 * barcode is of, the Dolphin 7600 labels, validation and check digits, and the free barcodes of a
 * site in the district database (H2 in memory, set by the module's build).
 */
public class BarcodeRulesTest extends TestCase {

    /** The classic letter decides: P patron, X textbook, T a copy unless it was taken for a textbook. */
    public void testBarcodeTypeComesFromTheClassicLetter() {
        assertEquals(Barcode.BARCODETYPE_PATRON, BarcodeHelper.getBarcodeType("P 50", Barcode.BARCODETYPE_COPY));
        assertEquals(Barcode.BARCODETYPE_TEXTBOOKCOPY, BarcodeHelper.getBarcodeType("X751", Barcode.BARCODETYPE_COPY));
        assertEquals(Barcode.BARCODETYPE_COPY, BarcodeHelper.getBarcodeType("T 3", Barcode.BARCODETYPE_ASSETITEM));
        assertEquals(Barcode.BARCODETYPE_TEXTBOOKCOPY, BarcodeHelper.getBarcodeType("T1515", Barcode.BARCODETYPE_TEXTBOOKCOPY));
        assertEquals("no letter", Barcode.BARCODETYPE_UNKNOWN, BarcodeHelper.getBarcodeType("98", Barcode.BARCODETYPE_PATRON));
        assertEquals(Barcode.BARCODETYPE_UNKNOWN, BarcodeHelper.getBarcodeType("SDE00000000001", Barcode.BARCODETYPE_COPY));
        assertEquals(Barcode.BARCODETYPE_UNKNOWN, BarcodeHelper.getBarcodeType(" \r\n", Barcode.BARCODETYPE_COPY));
    }

    /** The scanner's Codabar and Label Code IV/V readings turn into classic barcodes; anything else stays. */
    public void testDolphinLabelsBecomeClassicBarcodes() {
        assertEquals("P 12345", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("3123450"));
        assertEquals("T $:/.+", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("-$:/.+0"));
        assertEquals("3A23456", BarcodeHelper.lanvalixCodabarConversion_ForDolphin7600UseOnly("3A23456"));
        assertEquals("T 317", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("00317"));
        assertEquals("65536", BarcodeHelper.lanvalixLabelCodeIVConversion_ForDolphin7600UseOnly("65536"));
        assertEquals("P 65535", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("458751"));
        assertEquals("458752", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("458752"));
        assertEquals("0000000", BarcodeHelper.lanvalixLabelCodeVConversion_ForDolphin7600UseOnly("0000000"));
    }

    /** A barcode is valid in its symbology, with the site's prefix and the right check character. */
    public void testValidationAndCheckDigits() throws Exception {
        assertEquals("P 1", BarcodeHelper.getBarcodeIfValid("P 1", 1, 0, null, 1, null).getDisplayable());
        assertNull("X is no patron letter", BarcodeHelper.getBarcodeIfValid("X 1", 1, 0, null, 1, null));
        assertNotNull(BarcodeHelper.getBarcodeIfValid("00000000000018", 3, 4, "0000", 1, null));
        assertNull("Mod 43 check fails", BarcodeHelper.getBarcodeIfValid("00000000000018", 2, 4, "0000", 1, null));
        assertNull("another prefix", BarcodeHelper.getBarcodeIfValid("ADCDEF00000005", 4, 3, "XXX", 2, null));

        assertEquals('4', BarcodeHelper.getCode39Mod10CheckDigit("0000028973"));
        try {
            BarcodeHelper.getCode39Mod10CheckDigit("69FSC00000052");
            fail("letters have no Mod 10 check digit");
        } catch (NumberFormatException expected) {
        }
        assertTrue(BarcodeHelper.isValidMod10Barcode("40751000071068"));
        assertFalse(BarcodeHelper.isValidMod10Barcode("6920100000a092"));
        assertTrue(BarcodeHelper.isValidCode39Mod43Barcode("4123400040802S", 5));
        assertFalse("item after the prefix is no number", BarcodeHelper.isValidCode39Mod43Barcode("11110000AE", 4));
        assertFalse("item 0", BarcodeHelper.isValidCode39GenericBarcode("692010", 5, 0));
        assertTrue("copies may be longer than 14", BarcodeHelper.isValidCode39GenericBarcode("692010234154321", 5, 2));
        assertFalse(BarcodeHelper.isValidCode39GenericBarcode("692010234154321", 5, 0));
    }

    /** Lists of new barcodes leave out the taken ones, and a site's free barcode skips its vendors' ranges. */
    public void testFreeBarcodesSkipTakenAndReservedOnes() throws Exception {
        Barcode start = new Barcode("69001000000001", 3, "T ", 5, 4);
        List<Barcode> list = BarcodeHelper.getBarcodeListWithoutConflicts(start, Arrays.asList("69001000000002 ", "69001000000003"), 2);
        assertEquals("69001000000001", list.get(0).getDisplayable());
        assertEquals("69001000000004", list.get(1).getDisplayable());
        assertEquals(3, BarcodeHelper.getBarcodeListWithoutIncrementException(new Barcode("XYZ9999997", 1, null, 3, 4),
                                                                               new Barcode("P 1", 1, null)).size());

        ContextManager.setContextManager_TEST_ONLY(ContextManagerImpl.createContextManager_TEST_ONLY(false));
        UserContext.setMyThreadUserContext(UserContext.createUserContext());
        Connection conn = DbUtil.getCircCatAdminConnectionForTesting();
        try {
            String[] ddl = {
                "CREATE TABLE IF NOT EXISTS SitePatron (SiteID BIGINT, PatronID BIGINT)",
                "ALTER TABLE SitePatron ADD COLUMN IF NOT EXISTS PatronBarcodeSortable VARCHAR(40)",
                "CREATE TABLE IF NOT EXISTS Copy (CopyID BIGINT PRIMARY KEY, SiteID BIGINT, BibID BIGINT)",
                "ALTER TABLE Copy ADD COLUMN IF NOT EXISTS SortableCopyBarcode VARCHAR(40)",
                "ALTER TABLE Copy ADD COLUMN IF NOT EXISTS CollectionType INT",
                "CREATE TABLE IF NOT EXISTS LibraryVendor (VendorID BIGINT, SiteID BIGINT, SortableStartingBarcode VARCHAR(40), SortableEndingBarcode VARCHAR(40))",
                "DELETE FROM SitePatron WHERE SiteID = 9201",
                "DELETE FROM Copy WHERE SiteID = 9201",
                "DELETE FROM LibraryVendor WHERE SiteID = 9201",
                "INSERT INTO SitePatron (SiteID, PatronID, PatronBarcodeSortable) VALUES (9201, 1, 'XYZ9999998')",
                "INSERT INTO Copy (CopyID, SiteID, SortableCopyBarcode, CollectionType) VALUES (92011, 9201, 'T0010101', 0)",
                "INSERT INTO LibraryVendor (VendorID, SiteID, SortableStartingBarcode, SortableEndingBarcode) VALUES (1, 9201, 'T0010102', 'T0010202')",
                "INSERT INTO LibraryVendor (VendorID, SiteID) VALUES (2, 9201)",
            };
            for (String sql : ddl) {
                DbUtil.executeUpdate(conn, sql);
            }
            Long site = Long.valueOf(9201);
            ArrayList<Barcode> unused = BarcodeHelper.getUnusedPatronBarcodes(conn, site, new Barcode("XYZ9999996", 1, null, 3, 4), 110);
            assertEquals("9999996, 9999997 and 9999999: the barcodes run out", 3, unused.size());
            try {
                BarcodeHelper.getUnusedPatronBarcodes(conn, site, null, 0);
                fail("none asked for");
            } catch (BarcodeIncrementException expected) {
            }
            assertEquals(1, BarcodeHelper.getVendorBarcodeRanges(conn, site).size());
            Barcode free = BarcodeHelper.getNextAvailableCopyBarcode(conn, site, Barcode.createLanvalixClassicWithItemNumber(2, null, 10101), 0);
            assertEquals("T 10203", free.getDisplayable());
        } finally {
            DbUtil.closeNoThrow(conn);
        }
    }
}
