package com.lanvalix.fsc.destiny.util;

import com.lanvalix.fsc.common.consortium.ContextManager;
import com.lanvalix.fsc.common.consortium.DefaultDistrictContextManager;
import com.lanvalix.fsc.destiny.util.filters.BarcodeFilterFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Properties;

import junit.framework.TestCase;

/** A site's barcode filter files: the two kinds of rules, and the original copy of the library filter. */
public class BarcodeFilterRulesTest extends TestCase {

    private static final Long SITE = Long.valueOf(7);
    private File home;
    private ContextManager previousContextManager;

    protected void setUp() throws Exception {
        previousContextManager = ContextManager.setContextManager_TEST_ONLY(new DefaultDistrictContextManager());
        home = File.createTempFile("fsc", "");
        home.delete();
        new File(home, "jboss").mkdirs();
        URLHelper.setJBossHomeDir_TEST_ONLY(new File(home, "jboss").getPath());
        new File(URLHelper.getBarcodeFilterFilePath(0, SITE)).getParentFile().mkdirs();
        BarcodeFilterFactory.clearCache();
    }

    protected void tearDown() throws Exception {
        URLHelper.setJBossHomeDir_TEST_ONLY(null);
        BarcodeFilterFactory.clearCache();
        ContextManager.setContextManager_TEST_ONLY(previousContextManager);
    }

    private void write(int type, String... keysAndValues) throws Exception {
        Properties rules = new Properties();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            rules.setProperty(keysAndValues[i], keysAndValues[i + 1]);
        }
        OutputStream out = new FileOutputStream(URLHelper.getBarcodeFilterFilePath(type, SITE));
        rules.store(out, null);
        out.close();
        BarcodeFilterFactory.clearCache();
    }

    /** Skip 3, keep 8, drop letters and leading zeros, for 14-character barcodes only; then with a prefix. */
    public void testCharacterRules() throws Exception {
        assertNull(BarcodeFilterFactory.filter("ABC00000018bjh", SITE, 0));
        write(0, "14.skip", "3", "14.use", "8", "14.removeNonNumeric", "true", "14.removeLeadingZeros", "true");
        assertEquals("18", BarcodeFilterFactory.filter("ABC00000018bjh", SITE, 0));
        assertEquals("1321", BarcodeFilterFactory.filter("ABC001ab321bjh", SITE, 0));
        assertNull("no rule for 8 characters", BarcodeFilterFactory.filter("ABC1320h", SITE, 0));
        assertFalse(BarcodeFilterFactory.isFilteringOn(SITE, 1));

        write(0, "14.skip", "3", "14.use", "8", "14.removeNonNumeric", "true", "14.prefix", "MJH");
        assertEquals("MJH000021", BarcodeFilterFactory.filter("ABC000ab021bjh", SITE, 0));
    }

    /** Only the B positions of the mask are kept; inner zeros stay. The library filter leaves an original copy. */
    public void testMaskRules() throws Exception {
        write(1, "kind", "Spectrum", "removeLeadingZeros", "true", "14.filter", "ILLBBFFBBFFBBF");
        assertEquals("880077", BarcodeFilterFactory.filter("AAA88BB00CC77D", SITE, 1));
        assertEquals("807", BarcodeFilterFactory.filter("00000000880077", SITE, 1));
        assertFalse(new File(URLHelper.getOrginalBarcodeFilterFilePath(1, SITE)).exists());

        write(0, "kind", "Spectrum", "14.filter", "LLLBBBBBBBBFFF");
        assertEquals("000ab021", BarcodeFilterFactory.filter("ABC000ab021bjh", SITE, 0));
        assertTrue(new File(URLHelper.getOrginalBarcodeFilterFilePath(0, SITE)).exists());
    }
}
