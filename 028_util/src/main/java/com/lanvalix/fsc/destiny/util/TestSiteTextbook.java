package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a site that is a textbook site only.
 */
public class TestSiteTextbook extends TestSite {

    public TestSiteTextbook() {
        this(RandomHelper.getSiteName());
    }

    public TestSiteTextbook(String siteName) {
        super(siteName);
        setLibrarySite(false);
        setTextbookSite(true);
        setAssetSite(false);
    }

    public static TestSiteTextbook getInstance() {
        return new TestSiteTextbook();
    }

    public static TestSiteTextbook[] createArray(int numberOfItems) {
        TestSiteTextbook[] sites = new TestSiteTextbook[numberOfItems];
        for (int i = 0; i < sites.length; i++) {
            sites[i] = new TestSiteTextbook();
        }
        return sites;
    }

    public static TestSiteTextbook[] createArray(String... siteNames) {
        TestSiteTextbook[] sites = createArray(siteNames.length);
        for (int i = 0; i < sites.length; i++) {
            sites[i].setName(siteNames[i]);
        }
        return sites;
    }

    /** Takes the classic textbook barcode prefix ("T " or "X ") that the site prefers. */
    public void setPreferredLanvalixClassicTextbookPrefixString(String prefix) {
        setPreferredLanvalixClassicTextbookPrefix(BarcodeHelper.buildPreferredLanvalixClassicTextbookPrefixFlag(prefix));
    }
}
