package com.lanvalix.fsc.destiny.util;

/**
 * Where a user works, as the permissions ask it: the products of the current site, the user's
 * district role and the products of the district's sites.
 */
public interface PermissionStore {

    boolean isLibrarySite();

    boolean isTextbookSite();

    boolean isAssetSite();

    boolean isMediaSite();

    /** @return true when the district has media sites. */
    boolean isMediaSitesPresent();

    boolean isDestinyAdmin();

    boolean isDistrictCataloger();

    boolean isDistrictTextbookCataloger();

    boolean isDistrictAssetCataloger();

    boolean isDistrictPatronizer();

    boolean isDistrictReporter();

    boolean isLibrarySitesInDistrict();

    boolean isTextbookSitesInDistrict();

    boolean isAssetSitesInDistrict();

    boolean isMediaSiteInDistrict();

    /** @return the patron who is logged in, null for none */
    Long getLoggedInPatronID();
}
