package com.lanvalix.fsc.destiny.util;

/**
 * Test data for a site of any kinds. The combos are the sites that are more than one kind at once
 * (LM library media, TM textbook manager, RM resource manager: assets).
 */
public class TestSite extends TestSiteBase {

    /** A library site with a random name. */
    public TestSite() {
        this(RandomHelper.getSiteName());
    }

    /** A library site with the given name. */
    public TestSite(String siteName) {
        super(siteName, true, false, false);
    }

    public TestSite(boolean isLibrarySite, boolean isTextbookSite, boolean isAssetSite) {
        super(RandomHelper.getSiteName(), isLibrarySite, isTextbookSite, isAssetSite);
    }

    public static TestSite getInstance(boolean isLibrarySite, boolean isTextbookSite, boolean isAssetSite) {
        return new TestSite(isLibrarySite, isTextbookSite, isAssetSite);
    }

    /** @return a test site standing for the site that is already stored under this ID */
    public static TestSite toSite(Long siteID) {
        TestSite site = new TestSite();
        site.setSiteID(siteID);
        return site;
    }

    public static TestSite createCombo_ALL() {
        return new TestSite(true, true, true);
    }

    public static TestSite createCombo_LM_TM() {
        return new TestSite(true, true, false);
    }

    public static TestSite createCombo_LM_RM() {
        return new TestSite(true, false, true);
    }

    public static TestSite createCombo_TM_RM() {
        return new TestSite(false, true, true);
    }

    public static TestSite[] createArray(int numberOfItems) {
        TestSite[] sites = new TestSite[numberOfItems];
        for (int i = 0; i < sites.length; i++) {
            sites[i] = new TestSite();
        }
        return sites;
    }

    /** @return one site a name, named in the order given */
    public static TestSite[] createArray(String... siteNames) {
        TestSite[] sites = createArray(siteNames.length);
        for (int i = 0; i < sites.length; i++) {
            sites[i].setName(siteNames[i]);
        }
        return sites;
    }

    /**
     * @param createOption 1 names the sites "Site A", "Site B" ...; 2 "Site Z", "Site Y" ...; any
     *        other value keeps the random names
     */
    public static TestSite[] createArray(int numberOfItems, int createOption) {
        TestSite[] sites = createArray(numberOfItems);
        nameInOrder(sites, createOption);
        return sites;
    }

    /** Cuts the site's name to at most maxLength characters. */
    public TestSite andTruncateNameTo(int maxLength) {
        if (getName() != null && getName().length() > maxLength) {
            setName(getName().substring(0, maxLength));
        }
        return this;
    }

    protected static void nameInOrder(TestSiteBase[] sites, int createOption) {
        for (int i = 0; i < sites.length; i++) {
            if (createOption == 1) {
                sites[i].setName("Site " + (char) ('A' + i));
            }
            else if (createOption == 2) {
                sites[i].setName("Site " + (char) ('Z' - i));
            }
        }
    }
}
