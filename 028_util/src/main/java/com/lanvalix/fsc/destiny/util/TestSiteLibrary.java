package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a site that is a library only.
 */
public class TestSiteLibrary extends TestSite {

    public TestSiteLibrary() {
        this(RandomHelper.getSiteName());
    }

    public TestSiteLibrary(String siteName) {
        super(siteName);
        setLibrarySite(true);
        setTextbookSite(false);
        setAssetSite(false);
    }

    public static TestSiteLibrary getInstance() {
        return new TestSiteLibrary();
    }

    public static TestSiteLibrary[] createArray(int numberOfItems) {
        TestSiteLibrary[] sites = new TestSiteLibrary[numberOfItems];
        for (int i = 0; i < sites.length; i++) {
            sites[i] = new TestSiteLibrary();
        }
        return sites;
    }
}
