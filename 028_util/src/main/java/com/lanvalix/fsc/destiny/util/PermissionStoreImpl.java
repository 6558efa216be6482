package com.lanvalix.fsc.destiny.util;

/**
 * A PermissionStore whose answers are set one by one (all false at first).
 */
public class PermissionStoreImpl implements PermissionStore {

    private boolean librarySite;
    private boolean textbookSite;
    private boolean assetSite;
    private boolean mediaSite;
    private boolean mediaSitesPresent;
    private boolean destinyAdmin;
    private boolean districtUser;
    private boolean districtCataloger;
    private boolean districtTextbookCataloger;
    private boolean districtAssetCataloger;
    private boolean districtPatronizer;
    private boolean districtReporter;
    private boolean librarySitesInDistrict;
    private boolean textbookSitesInDistrict;
    private boolean assetSitesInDistrict;
    private boolean mediaSiteInDistrict;
    private Long siteID;
    private Long loggedInPatronID;

    public boolean isLibrarySite() {
        return librarySite;
    }

    public void setLibrarySite(boolean librarySite) {
        this.librarySite = librarySite;
    }

    public boolean isTextbookSite() {
        return textbookSite;
    }

    public void setTextbookSite(boolean textbookSite) {
        this.textbookSite = textbookSite;
    }

    public boolean isAssetSite() {
        return assetSite;
    }

    public void setAssetSite(boolean assetSite) {
        this.assetSite = assetSite;
    }

    public boolean isMediaSite() {
        return mediaSite;
    }

    public void setMediaSite(boolean mediaSite) {
        this.mediaSite = mediaSite;
    }

    public boolean isMediaSitesPresent() {
        return mediaSitesPresent;
    }

    public void setMediaSitesPresent(boolean mediaSitesPresent) {
        this.mediaSitesPresent = mediaSitesPresent;
    }

    public boolean isDestinyAdmin() {
        return destinyAdmin;
    }

    public void setDestinyAdmin(boolean destinyAdmin) {
        this.destinyAdmin = destinyAdmin;
    }

    public boolean isDistrictUser() {
        return districtUser;
    }

    public void setDistrictUser(boolean districtUser) {
        this.districtUser = districtUser;
    }

    public boolean isDistrictCataloger() {
        return districtCataloger;
    }

    public void setDistrictCataloger(boolean districtCataloger) {
        this.districtCataloger = districtCataloger;
    }

    public boolean isDistrictTextbookCataloger() {
        return districtTextbookCataloger;
    }

    public void setDistrictTextbookCataloger(boolean districtTextbookCataloger) {
        this.districtTextbookCataloger = districtTextbookCataloger;
    }

    public boolean isDistrictAssetCataloger() {
        return districtAssetCataloger;
    }

    public void setDistrictAssetCataloger(boolean districtAssetCataloger) {
        this.districtAssetCataloger = districtAssetCataloger;
    }

    public boolean isDistrictPatronizer() {
        return districtPatronizer;
    }

    public void setDistrictPatronizer(boolean districtPatronizer) {
        this.districtPatronizer = districtPatronizer;
    }

    public boolean isDistrictReporter() {
        return districtReporter;
    }

    public void setDistrictReporter(boolean districtReporter) {
        this.districtReporter = districtReporter;
    }

    public boolean isLibrarySitesInDistrict() {
        return librarySitesInDistrict;
    }

    public void setLibrarySitesInDistrict(boolean librarySitesInDistrict) {
        this.librarySitesInDistrict = librarySitesInDistrict;
    }

    public boolean isTextbookSitesInDistrict() {
        return textbookSitesInDistrict;
    }

    public void setTextbookSitesInDistrict(boolean textbookSitesInDistrict) {
        this.textbookSitesInDistrict = textbookSitesInDistrict;
    }

    public boolean isAssetSitesInDistrict() {
        return assetSitesInDistrict;
    }

    public void setAssetSitesInDistrict(boolean assetSitesInDistrict) {
        this.assetSitesInDistrict = assetSitesInDistrict;
    }

    public boolean isMediaSiteInDistrict() {
        return mediaSiteInDistrict;
    }

    public void setMediaSiteInDistrict(boolean mediaSiteInDistrict) {
        this.mediaSiteInDistrict = mediaSiteInDistrict;
    }

    public Long getSiteID() {
        return siteID;
    }

    public void setSiteID(Long siteID) {
        this.siteID = siteID;
    }

    public Long getLoggedInPatronID() {
        return loggedInPatronID;
    }

    public void setLoggedInPatronID(Long loggedInPatronID) {
        this.loggedInPatronID = loggedInPatronID;
    }
}
